# scripts for CombatTest (run on the map scene, "map" = GameScreen)
:mission
map.addMission(9, "杀狼", "打倒两只野狼。", "林间空地", "野狼")
map.addMissionEnemy(9, 1, 2)
main.setExpMultiple(2)
main.setDropMultiple(2)
end

# the hero carries a revive cross (physic.db row 4) and is left with a sliver of HP
:fall
map.3_addProp(4, 1)
map.revertHp(-97)
end

# the wolf king (enemy.db row 2) is left with a sliver of HP
:king
map.addEnemyHp(2, -99)
end

# every enemy on the map falls at once
:clear
map.minusEnemyHp(100)
end
