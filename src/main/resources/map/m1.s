# map m1 (林间空地): run at "main" (temp.loadMapScript) by the link script m0_m1.s after loadMap and the hero's place
:main
# the world map (m1_world.s) at tile 10,12
map.addScriptTile("/map/m1_world.s", 10, 12)
main.showMap()
map.setBlackScreen(true, false, 160, 10)
map.showMapName("林间空地")
map.setControl(true)
temp.returnScript()
end
