# the hero fell and was not revived by an item (Enemy.triggerTouchScript, "touch"): he wakes where m1 begins
:touch
map.relivePlayer()
map.setPlayerTo(10, 4, false)
map.setPlayerDir(1)
map.toMapCue("你在林间空地的入口醒来。")
end
