# scripts for ScriptEngineTest
:args
t.take(1, "二, 三", true, -4)
t.rest(7, 8, 9)
t.left()
end

:hold
t.log("a")
t.hold()
t.log("b")
end

:branch
t.echo(2)
if 1 goto wrong
if 2 goto two
:wrong
t.log("wrong")
end
:two
t.flag(true)
if false goto wrong
t.name("x")
if "x" goto named
goto wrong
:named
log("owner")
