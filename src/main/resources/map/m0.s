# map m0 (森林边缘): run at "main" (temp.loadMapScript) by whoever loads the map, after loadMap and the hero's
# place (the menu script's newGame, the link script m1_m0.s); NPCs, enemies and boxes of this map go here,
# before showMap; the script ends with returnScript so that its caller goes on
:main
main.showMap()
map.setBlackScreen(true, false, 160, 10)
map.showMapName("森林边缘")
map.setControl(true)
temp.returnScript()
end
