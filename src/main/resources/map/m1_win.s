# the last wave of m1 (setRepetition in m1.s) is beaten
:main
map.getRepetitionWin()
if true goto win
end
:win
map.toMapCue("狼群被击退了！")
# the challenge's result view (copy.db row 1, m1.s): fire gives the rank's reward, fire again closes it
map.3_toCopyView()
end
