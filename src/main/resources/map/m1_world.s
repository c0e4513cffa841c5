# the world-map tile of m1 (addScriptTile in m1.s, run at "main" when the hero steps on it): shows the two
# places, puts the cursor on this one and opens the world map (world.s); the keys go to the world map
:main
map.3_setWorldMapType(0, 1)
map.3_setWorldMapType(1, 1)
map.3_setWorldSelect(1)
map.3_toWorldMap("/map/world.s")
map.setControl(true)
end
