# the merchant (npc 3 on m0): run at "touch"; offers the shop (强化石, physic.db row 25, at 50 each), the depot and the
# enhance page; every way out ends with main.return(), which gives the hero back to the player
:touch
main.say("要买强化石、存放东西，还是强化装备？", 3, 0)
main.toSelect("商店,仓库,强化,离开")
main.getSelect()
if 0 goto shop
if 1 goto depot
if 2 goto enhance
main.return()
end
:shop
main.toBuyMenu(0, 25, 50, false)
main.return()
end
:depot
main.toDepotMenu(false)
main.return()
end
:enhance
map.3_toStrengThen(0)
main.return()
end
