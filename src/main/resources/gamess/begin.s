# boot: logos, the music question, then the main menu
:main
main.toLogo()
main.setLogoBgColor(0, 0, 0)
main.addG()
main.addImageLogo("/logo_2.png", 35, 1002)
main.toMenu("/gamess/menu.s")
end
