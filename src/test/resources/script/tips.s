# NpcTest: a timed tip that holds the script until it has gone, then a map notice
:main
main.toCue("小心脚下。", 1500, 200, false)
map.toMapCue("前方是林间空地")
end

# NpcTest: a talk line that ends on a colour code
:colour
main.say("天色不早了\\2", 1, 0)
main.return()
end
