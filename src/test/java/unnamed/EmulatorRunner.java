package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class inside MicroEmulator as its headless launcher sets it up for a MIDlet: the game's
 * 240x320 device, in-memory record stores, and the classes loaded through MicroEmulator's MIDletClassLoader,
 * which routes Class.getResourceAsStream to the MIDlet's resources.
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner
{
	public EmulatorRunner(Class<?> test) throws Exception
	{
		super(load(test));
	}

	private static Class<?> load(Class<?> test) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common common = (Common) field.get(new Headless());
		List<String> params = new ArrayList<String>();
		params.add("--rms");
		params.add("memory");
		params.add("--resizableDevice");
		params.add("240");
		params.add("320");
		common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader())
		{
			public boolean classLoadByParent(String name)
			{
				return super.classLoadByParent(name) || !name.startsWith("unnamed.") && !name.startsWith("basic.");
			}
		};
		loader.addURL(new File("target/classes").toURI().toURL());
		loader.addURL(new File("target/test-classes").toURI().toURL());
		MIDletResourceLoader.classLoader = loader;
		return loader.loadClass(test.getName());
	}
}
