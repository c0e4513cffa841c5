# the elder's story, called with temp.toScript from elder.s; returnScript goes back to it
:main
main.say("传说深渊之源藏在北方的群山之中。", 1, 0)
main.say("去找猎人吧，他知道进山的路。", 1, 0)
temp.returnScript()
end
