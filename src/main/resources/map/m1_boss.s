# the wolf king (enemy.db row 2) of m1 is dead (judgeEnemyHp in m1.s): his treasure box appears where he stood
:main
map.setBossDead(2)
map.addBossBox(1, "/kdw.sprite", "/kdw.png", 168, 288)
map.toMapCue("狼王倒下了！")
end
