/*
 * Loads ini files through Config and checks that getInt returns the values read from a file, and
 * falls back to the caller's default when the file is missing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ConfigTest
{
	@Test
	public void readsKeyValueLines()
	{
		Config config = new Config();
		config.load("/config/test.ini");
		assertEquals(0, config.getInt("isSay", 1));
		assertEquals(7, config.getInt("isDead", 1));
		assertEquals(1, config.getInt("isMinus", 1));
	}

	@Test
	public void missingFileGivesDefaults()
	{
		Config config = new Config();
		config.load("/config/none.ini");
		assertEquals(1, config.getInt("isSay", 1));
		assertEquals(5, config.getInt("isDead", 5));
	}
}
