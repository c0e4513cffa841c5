# link point of m0 (stage2 trigger at tile 8,20 of m0.m, run at "main" when the hero walks onto it): to m1,
# the hero enters below m1's link back (tile 10,4) facing down; m1.s opens the curtain and gives control back
:main
map.setBlackScreen(true, true, 160, 16)
map.loadMap("/map/m1.m")
map.setPlayerTo(10, 4, false)
map.setPlayerDir(1)
temp.loadMapScript("/map/m1.s")
end
