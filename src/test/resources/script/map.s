# scripts for MapCommandsTest, run on the first map m0 (24x30 tiles) through the "map" listener;
# each sets event label 190 as it goes so that the test sees how far it got
:camera
map.setTeachKey("5", 1, false)
event.setLabel(190, 1)
map.setCameraSpeed(8)
map.setViewToGrid(5, 25)
event.setLabel(190, 2)
map.setBlackScreen(true, true, 160, 16)
map.setViewToPlayer(true)
map.tremorScreen(20, 3, 3)
map.playFlash("ffffff", 40)
map.setShowArea(2, 2, 20, 27)
event.setLabel(190, 3)
map.setBlackScreen(true, false, 160, 16)
map.backShowArea()
event.setLabel(190, 4)
main.toEffect(4)
main.toEffect(5)
event.setLabel(190, 5)
map.3_drawEffect("/effect1.sprite", "/effect1.png", 0, 100, 100, 1)
event.setLabel(190, 6)
end

# an NPC (key 7) at tile 8,8 walks two tiles right and one down, holding the script; it is placed, turned,
# looks, acts; the hero is placed, acts, walks a route and searches his way to a tile, holding the script
:npc
map.addNpc(7, "/actor2.sprite", "/actor2.png", "/script/map.s", 8, 8, 1)
map.setNpcRoute("R2D1", true, false, -1, 7)
event.setLabel(190, 1)
map.setNpcSite(7, 3, 6)
map.setNpcDir(7, 2)
map.setNpcLook(7, 1)
map.closeNpcLook(7)
map.setNpcCartoon(7, 0, 0)
map.moveNpcTo(7)
map.setControl(false)
map.setPlayerSite(88, 112)
map.setPlayerAction(0)
event.setLabel(190, 2)
map.setPlayerRoute("R2", true, false, -1)
event.setLabel(190, 3)
map.searchWay(0, 88, 176, 0)
event.setLabel(190, 4)
map.setControl(true)
end

# a building (key 9) at (72,80): addItemSpec takes the values as kind, key, sprite, png, label, x, y,
# action, range bottom (the names runCommand reads them under differ); its x is given back, then it goes;
# a script tile three tiles right of the hero (tile.s) runs when he walks onto it
:bldg
map.addBldg(0, 9, "/box.sprite", "/box.png", "", 72, 80, 0, 80)
map.getBldgX(9)
if 72 goto found
goto none
:found
event.setLabel(190, 1)
map.removeBldg(9)
map.addScriptTile("/script/tile.s", 8, 5)
map.setPlayerSite(88, 96)
map.setControl(true)
event.setLabel(190, 2)
:none
end

# fire: a 2x1 area of fire items (key 31) at tiles 4..5,8, then waves at the hero: code 21 (effect 2, the next in
# 10 frames), 31 (effect 3); tile.s as more script tiles (9..11,6), then (those gone) at "main" as a touch script (9,6)
:fire
map.addFireArea(31, "/gc.sprite", "/gc.png", 4, 8, 5, 8, 0, -1)
map.addFire(0, 0, "2131")
map.addMoreScript("/script/tile.s", 9, 6, 11, 6)
map.setPlayerSite(88, 112)
map.setControl(true)
event.setLabel(190, 1)
end
:unfire
map.removeBldg(31)
map.delectScriptTile("/script/tile.s")
end
:touch
map.delectScriptTile("/script/tile.s")
map.setTouchName("/script/tile.s")
map.addTouchScript("main", 9, 6, 9, 6)
map.setPlayerSite(88, 112)
map.setControl(true)
event.setLabel(190, 1)
end

# the judges, each running judge.s when its condition holds: two wolves (enemy.db row 1, keys 21, 22) far from
# the hero; the last wolf at half hp; one wolf left; the hero at half hp; a 信物 (category 4, task) picked up
:judgeHp
map.addEnemy(1, 21, 2, 27, 0, false)
map.addEnemy(1, 22, 21, 27, 0, false)
map.judgeEnemyHp(1, 50, "/script/judge.s")
end
:judgeNum
map.judgeEnemyNum(1, "/script/judge.s")
map.removeEnemy(1)
end
:judgePlayer
map.judgePlayerHp(50, "/script/judge.s")
end
:judgeProp
map.judgeProp(4, "/script/judge.s")
map.setPlayerSite(88, 96)
map.addGoods(1, 88, 96, 3)
map.setControl(true)
end
:judged
map.removeEnemy(1)
end
