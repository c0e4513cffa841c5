# map m0 (森林边缘): run at "main" (temp.loadMapScript) by whoever loads the map, after loadMap and the hero's
# place (the menu script's newGame, the link script m1_m0.s); NPCs, enemies and boxes of this map go here,
# before showMap; the script ends with returnScript so that its caller goes on
:main
# the elder (talk, story label, a called script), the hunter (a mission of collecting, walks a route),
# a box (chest.db row 1), money on the ground (only the first time: label 12); the merchant (shop, depot, enhance);
# hunter.s puts the two tokens down when he gives his mission; while it runs (label 11 is 1) a reload of the map
# puts down again only those not yet in the bag, so there are never more than two
map.addNpc(1, "/actor2.sprite", "/actor2.png", "/npc/elder.s", 3, 5, 3)
map.addNpc(2, "/actor2.sprite", "/actor2.png", "/npc/hunter.s", 2, 12, 1)
map.addNpcSaunter(2, "R2", -30, 0, 1)
map.addNpc(3, "/actor2.sprite", "/actor2.png", "/npc/merchant.s", 2, 7, 1)
map.addBox(1, 0, "/npc/box.s", 6, 2)
event.getLabel(12)
if 1 goto placed
event.setLabel(12, 1)
map.addGoods(1, 96, 128, 5)
:placed
event.getLabel(11)
if 1 goto tokens
goto shown
:tokens
main.getPropNum(4, 3)
if 2 goto shown
if 1 goto one
map.addGoods(1, 80, 160, 3)
:one
map.addGoods(1, 48, 208, 3)
:shown
main.showMap()
map.setBlackScreen(true, false, 160, 10)
map.showMapName("森林边缘")
map.setControl(true)
temp.returnScript()
end
