# a script tile's script for MapCommandsTest (run at "main" when the hero steps on it)
:main
event.setLabel(191, 1)
map.setControl(true)
end
