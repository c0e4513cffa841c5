/*
 * Runs script-call events. loadMapScript and toScript read a script name from the calling actor,
 * clear that actor's `consumed` flag, push a frame that pairs the actor with the loaded script,
 * and start that script at "main". returnScript pops the newest frame and sets its actor's
 * `consumed` back to true; with an empty stack it does nothing. Only loadMapScript records the
 * name in lastScript. The stack is static, and each new ScriptManager replaces it with an empty
 * one.
 */
package unnamed;

import java.util.Vector;

public final class ScriptManager
  implements Listener
{
  public static String lastScript = "";
  public static Vector scriptStack;

  public ScriptManager()
  {
    scriptStack = new Vector();
  }

  public final void onEvent(Actor actor, String name)
  {
    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>temp callApi:" + name);
    MenuListenerStub frame;
    if (name.equals("loadMapScript"))
    {
      String script = actor.readString();
      lastScript = script;
      actor.consumed = false;
      frame = new MenuListenerStub();
      frame.leftMenu = actor;
      frame.rightMenu = Gfx.loadScript(script, frame);
      scriptStack.addElement(frame);
      frame.rightMenu.jump("main");
      return;
    }

    if (name.equals("toScript"))
    {
      String script = actor.readString();
      actor.consumed = false;
      frame = new MenuListenerStub();
      frame.leftMenu = actor;
      frame.rightMenu = Gfx.loadScript(script, frame);
      scriptStack.addElement(frame);
      frame.rightMenu.jump("main");
      return;
    }

    if (name.equals("returnScript"))
    {
      int size = scriptStack.size();
      if (size < 1)
      {
        frame = null;
      }
      else
      {
        frame = (MenuListenerStub) scriptStack.elementAt(size - 1);
        scriptStack.removeElementAt(size - 1);
      }
      if (frame != null)
      {
        frame.leftMenu.consumed = true;
      }
    }
  }
}
