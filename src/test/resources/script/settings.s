# settings a story or shop script changes; each command saves the buy record at once
:set
main.setMoneyMultiple(3)
main.setExpMultiple(2)
main.setDropMultiple(4)
event.setSaveLabel(7, 12)
end
