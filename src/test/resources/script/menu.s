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
