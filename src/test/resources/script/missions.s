# for NpcTest, two missions at once: mission 2, given while mission 1 is held, asks for two different things (a 信物, item 3, and a 复活十字, item 4), put down on the map
:main
map.addMission(1, "甲", "甲", "甲", "甲")
map.addMission(2, "乙", "乙", "乙", "乙")
map.addMissionProp(2, 3, 1)
map.addMissionProp(2, 4, 1)
map.addGoods(1, 80, 160, 3)
map.addGoods(1, 48, 208, 4)
end
