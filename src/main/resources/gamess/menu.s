# the main menu (StartScreen, listener "menu"): init when it opens, main on confirm, newGame after the role choice
:init
menu.setMenuNum(6)
menu.setHelp("方向键或2/4/6/8键移动，5键或确定键攻击，3、7、9、0、#键施放快捷栏技能（1键切换），左软键打开菜单。")
menu.setExitUrl("http://localhost/")
menu.setState(1)
end

:main
menu.getSelect()
if 0 goto start
if 1 goto help
if 2 goto about
if 3 goto sound
if 4 goto more
if 5 goto exit
end
:start
menu.setState(3)
end
:help
menu.setText("方向键或2/4/6/8键移动，5键或确定键攻击。\n3、7、9、0、#键施放快捷栏技能（1键切换）。\n左软键打开游戏菜单，右软键返回。")
end
:about
menu.setText("一款角色扮演游戏。\n选择战士或魔统士，踏上冒险之旅。")
end
:sound
menu.setState(8)
end
:more
menu.setMore("http://localhost/", true)
end
:exit
menu.setState(5)
end

:newGame
menu.clearMenu()
main.initGame()
map.3_openArchives(true)
main.subtitles("很久以前，魔物从北方的深渊涌出，吞没了一座又一座城镇。\n摩根的年轻人拿起武器，踏上了寻找深渊之源的旅途。\n你的冒险，从这片森林的边缘开始。")
map.loadMap("/map/m0.m")
map.setPlayerTo(5, 5, false)
map.setPlayerDir(1)
temp.loadMapScript("/map/m0.s")
end
