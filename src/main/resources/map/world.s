# the world map, loaded by 3_toWorldMap (m1_world.s): "init" runs when a place is chosen with fire (its
# description), "main" once the way in is chosen; it closes the world map and travels: 摩根 (point 0) is
# m0, 暮色森林 (point 1) is m1, each entered at its link as its link script does
:init
map.3_getWorldSelect()
if 1 goto init1
map.3_setCurWorldMapDes("摩根：森林边缘的小镇，冒险从这里开始。")
end
:init1
map.3_setCurWorldMapDes("暮色森林：林间空地，通往森林深处。")
end
:main
map.3_closeWorldMap()
map.setBlackScreen(true, true, 160, 16)
map.3_getWorldSelect()
if 1 goto m1
map.loadMap("/map/m0.m")
map.setPlayerTo(8, 18, false)
map.setPlayerDir(0)
temp.loadMapScript("/map/m0.s")
end
:m1
map.loadMap("/map/m1.m")
map.setPlayerTo(10, 4, false)
map.setPlayerDir(1)
temp.loadMapScript("/map/m1.s")
end
