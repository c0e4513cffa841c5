# link point of m1 (stage2 trigger at tile 10,2 of m1.m): back to m0, the hero enters above m0's link (tile 8,18) facing up
:main
map.setBlackScreen(true, true, 160, 16)
map.loadMap("/map/m0.m")
map.setPlayerTo(8, 18, false)
map.setPlayerDir(0)
temp.loadMapScript("/map/m0.s")
end
