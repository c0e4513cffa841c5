# the hunter (npc 2 on m0): gives mission 1 (two 信物, item 3 of physic.db, which he puts down then); finish.s rewards it; label 11: 1 given, 2 done; every way out ends with main.return(), which gives the hero back to the player
:touch
event.getLabel(11)
if 1 goto given
if 2 goto thanks
main.say("我丢了两件信物，就在这片林子里。", 2, 0)
main.toSelect("帮他找,不管")
main.getSelect()
if 1 goto no
map.addMission(1, "猎人的信物", "猎人在林子里丢了两件信物。", "在森林边缘找到两件信物", "把信物交给猎人")
map.addMissionProp(1, 3, 2)
event.setLabel(11, 1)
map.addGoods(1, 80, 160, 3)
map.addGoods(1, 48, 208, 3)
map.toMapCue("接受任务：猎人的信物")
main.return()
end
:no
main.say("唉，那算了。", 2, 0)
main.return()
end
:given
map.missionIsOver(1)
if true goto over
main.say("信物找到了吗？一共两件。", 2, 0)
main.return()
end
:over
main.say("就是它们！谢谢你。", 2, 0)
main.removeProp(4, 3, 2)
map.removeMission(1)
event.setLabel(11, 2)
main.return()
end
:thanks
main.say("多亏了你。", 2, 0)
main.return()
end
