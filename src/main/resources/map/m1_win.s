# the last wave of m1 (setRepetition in m1.s) is beaten
:main
map.getRepetitionWin()
if true goto win
end
:win
map.toMapCue("狼群被击退了！")
end
