# a judge's script for MapCommandsTest (run at "main" when its condition holds)
:main
event.setLabel(191, 1)
end
