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

:copy
map.3_initCopyDate(1)
map.3_toCopyView()
event.setLabel(190, 1)
end
