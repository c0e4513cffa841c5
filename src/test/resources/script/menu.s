# scripts for GameMenuTest: each opens a page of the panel; the point after the close shows the script went on
:shop
main.toBuyMenu(0, 1, 100, false)
map.3_addArchivesPoint(1)
end

:depot
main.toDepotMenu(false)
map.3_addArchivesPoint(10)
end

:enhance
map.3_toStrengThen(0)
end

:mission
map.addMission(1, "猎人的信物", "猎人在林子里丢了两件信物。", "在森林边缘找到两件信物", "把信物交给猎人")
map.addMissionProp(1, 3, 2)
main.toNoteMenu()
end
