# run when a mission's targets are all done: "mission" for the main mission (id 0), "exMission" for the others
:mission
map.toMapCue("主线任务完成")
main.addMoney(200)
map.addExp(50)
end
:exMission
map.toMapCue("任务完成：奖励100金")
main.addMoney(100)
map.addExp(20)
end
