# box 1 on m0: gives chest.db row 1 once (box label 1 = opened); a full bag keeps it shut; every way out ends with main.return(), which gives the hero back to the player
:main
event.getBoxLabel(1)
if 1 goto empty
main.bagIsFull()
if true goto full
map.3_addChest(1)
map.openBox(1, 1)
map.toMapCue("获得：旧木匣")
main.return()
end
:empty
map.toMapCue("箱子是空的")
main.return()
end
:full
main.toCue("背包已满，打不开箱子。", 2000, 200, true)
main.return()
end
