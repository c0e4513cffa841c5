# map m1 (林间空地): run at "main" (temp.loadMapScript) by the link script m0_m1.s after loadMap and the hero's place
# enemies: addEnemy(enemy.db row, key, tile x, tile y, revives, emerge); two wolves, the wolf king (boss) in the south,
# standing (setBossState puts him in action 0 at once, which would leave an emerging boss buried);
# m1_boss.s runs when the boss dies, then two waves of wolves come once the map is clear (m1_win.s after the last);
# the map is a challenge (copy.db row 1): a hero felled here is offered his revive cross, else /npc/mfcsz.s
:main
# the world map (m1_world.s) at tile 10,12
map.addScriptTile("/map/m1_world.s", 10, 12)
map.addEnemy(1, 1, 5, 9, 1, false)
map.addEnemy(1, 2, 15, 9, 1, false)
map.addEnemy(2, 3, 10, 18, 0, false)
map.3_initCopyDate(1)
map.setBossState(2, 0, 0)
map.judgeEnemyHp(2, 0, "/map/m1_boss.s")
map.setRepetitionSite(5, 12, 0, 15, 12, 0, 2)
map.setRepetitionId(1, 1)
map.setRepetition(2, 50, "/map/m1_win.s")
# a revive cross (physic.db row 4) on the ground by the entrance, the first time only (label 13)
event.getLabel(13)
if 1 goto placed
event.setLabel(13, 1)
map.addGoods(1, 200, 96, 4)
:placed
main.showMap()
map.setBlackScreen(true, false, 160, 10)
map.showMapName("林间空地")
map.setControl(true)
temp.returnScript()
end
