# SaveTest: save the game to the slot chosen in the main menu, then continue it if the slot holds one
:save
map.saveRMS()
end
:load
map.isHaveRMS(0)
if true goto have
end
:have
map.loadRMS(0)
end
