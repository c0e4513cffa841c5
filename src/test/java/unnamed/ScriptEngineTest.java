/*
 * Tests the script engine against /script/test.s using a listener that records each command it
 * handles. Before each test, the manager is cleared and two listeners are registered under the
 * name t. The second of these is the one the tests inspect, and the script is loaded with a
 * separate owner listener. Each test jumps to a label, drives the script with SceneManager.tick
 * and compares the logged text. The tests cover argument order, holding and releasing a script,
 * branching on a result, when execution starts, and a missing file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ScriptEngineTest
{
	/** A listener as the game's are: it pops its arguments, may give a result, may hold the script. */
	static class Log implements Listener
	{
		/**
		 * Every handled command appends its values and a ';', so one string records both the
		 * values and the call order.
		 */
		final StringBuffer log = new StringBuffer();
		Actor held;

		public void onEvent(Actor a, String cmd)
		{
			// Arguments come off last first. The script's last argument is read into last, so for
			// args the logged line "1|二, 三|true|-4" lists them in script order.
			if (cmd.equals("take"))
			{
				int last = a.readInt();
				boolean b = a.readBoolean();
				String s = a.readString();
				log.append(a.readInt()).append('|').append(s).append('|').append(b).append('|').append(last).append(';');
			}
			else if (cmd.equals("rest"))
				log.append(a.readInt()).append(';');
			else if (cmd.equals("left"))
			{
				// Reading past the arguments throws, and that is logged as none. The args test
				// expects "9;none;", so whatever rest left unread doesn't carry over to left.
				try
				{
					log.append(a.readInt()).append(';');
				}
				catch (RuntimeException empty)
				{
					log.append("none;");
				}
			}
			else if (cmd.equals("log"))
				log.append(a.readString()).append(';');
			else if (cmd.equals("hold"))
			{
				// Clearing consumed keeps the script waiting on this command. The test resumes it
				// by setting held.consumed back to true.
				held = a;
				a.consumed = false;
			}
			else if (cmd.equals("echo"))
				a.setResult(a.readInt());
			else if (cmd.equals("flag"))
				a.returnBoolean(a.readBoolean());
			else if (cmd.equals("name"))
			{
				// name fills reply directly to give a text result, while echo and flag use the
				// Actor helpers.
				a.reply.kind = 2;
				a.reply.text = a.readString();
			}
		}
	}

	private final Log t = new Log();
	private final Log owner = new Log();
	private Actor script;

	@Before
	public void load() throws IOException
	{
		SceneManager.clear();
		SceneManager.getInstance().register(new Log(), "t");
		SceneManager.getInstance().register(t, "t");
		script = SceneManager.getInstance().loadScript("/script/test.s", owner);
	}

	@Test
	public void argumentsArePoppedLastFirstAndLeftoversDropped()
	{
		script.jump("args");
		SceneManager.tick();
		assertEquals("1|二, 三|true|-4;9;none;", t.log.toString());
	}

	@Test
	public void heldScriptGoesOnAtTheNextCommandAfterRelease()
	{
		script.jump("hold");
		SceneManager.tick();
		// A second tick while the script is held adds nothing; b runs only on the tick after
		// release.
		SceneManager.tick();
		assertEquals("a;", t.log.toString());
		t.held.consumed = true;
		SceneManager.tick();
		assertEquals("a;b;", t.log.toString());
	}

	@Test
	public void branchesOnTheLastResult()
	{
		script.jump("branch");
		SceneManager.tick();
		// The branch sends its call to the owner listener, so t's log stays empty.
		assertEquals("", t.log.toString());
		assertEquals("owner;", owner.log.toString());
	}

	@Test
	public void startsAtTheLabelAndOnlyOnTick()
	{
		script.jump("hold");
		assertEquals("", t.log.toString());
		SceneManager.tick();
		assertEquals("a;", t.log.toString());
	}

	@Test
	public void missingScriptFails()
	{
		try
		{
			// A path with no script must throw IOException. If loadScript returns instead, fail()
			// ends the test.
			SceneManager.getInstance().loadScript("/script/none.s", owner);
			fail();
		}
		catch (IOException expected)
		{
		}
	}
}
