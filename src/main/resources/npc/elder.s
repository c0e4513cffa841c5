# the elder (npc 1 on m0): run at "touch"; label 10 is 1 once he has told his story; every way out ends with main.return(), which gives the hero back to the player
:touch
event.getLabel(10)
if 1 goto again
main.say("年轻人，你终于醒了。", 1, 0)
main.sayUp("这片森林最近不太平，魔物越来越多。", 0, 0)
main.toSelectSay("要听听森林的传说吗？", "听,不听")
main.getSelect()
if 0 goto legend
main.say("那就多加小心吧。", 1, 0)
goto done
:legend
temp.toScript("/npc/legend.s")
:done
event.setLabel(10, 1)
main.toCue("提示：走到别人跟前就能和他交谈。", 2000, 200, true)
main.return()
end
:again
main.say("又见面了，路上小心。", 1, 0)
main.return()
end
