/*
 * Writes small tables byte by byte into target/test-tables and makes them loadable as resources.
 * It then checks that DataTable.load reads rows by key and a column as an array, and returns null
 * on a wrong header or a missing file.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.classloader.MIDletClassLoader;

@RunWith(EmulatorRunner.class)
public class DataTableTest
{
	private static final File DIR = new File("target/test-tables");

	/** A table in DataTable's layout, big-endian: key column 0 (short), then a byte, an int and a string column. */
	private static String write(String name, int magic, int version, int encoding) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header: the magic as a big-endian short, then the version and encoding bytes that load
		// checks.
		out.write(magic >> 8);
		out.write(magic);
		out.write(version);
		out.write(encoding);
		out.write(new byte[4]);
		// Column count 4, then row count 2, each a big-endian short matching the types loop and
		// the rows below.
		out.write(0);
		out.write(4);
		out.write(0);
		out.write(2);
		int[] types = { 2, 1, 3, 4 };
		for (int t : types)
		{
			out.write(t);
			string(out, "c" + t);
		}
		writeShort(out, 7);
		out.write(200);
		// The int column 00 01 00 00 reads back as 65536; the second row's FF FF FF FE reads back
		// as -2.
		out.write(new byte[] { 0, 1, 0, 0 });
		string(out, "剑");
		// 40000 overflows a signed short, so the expected key "40000" shows the key is read
		// unsigned.
		writeShort(out, 40000);
		out.write(1);
		out.write(new byte[] { -1, -1, -1, -2 });
		string(out, "盾");
		DIR.mkdirs();
		FileOutputStream file = new FileOutputStream(new File(DIR, name));
		file.write(out.toByteArray());
		file.close();
		((MIDletClassLoader) DataTableTest.class.getClassLoader()).addURL(DIR.toURI().toURL());
		return "/" + name;
	}

	private static void writeShort(ByteArrayOutputStream out, int v)
	{
		out.write(v >> 8);
		out.write(v);
	}

	private static void string(ByteArrayOutputStream out, String s)
	{
		// A byte length, two per char, then each char as a big-endian UTF-16 unit.
		writeShort(out, s.length() * 2);
		for (int i = 0; i < s.length(); i++)
		{
			writeShort(out, s.charAt(i));
		}
	}

	@Test
	public void readsRowsByKey() throws Exception
	{
		DataTable table = DataTable.load(write("good.db", 0x4442, 1, 1));
		assertArrayEquals(new String[] { "7", "200", "65536", "剑" }, table.getRow("7"));
		assertArrayEquals(new String[] { "40000", "1", "-2", "盾" }, table.getRow("40000"));
		assertNull(table.getRow("8"));
		assertArrayEquals(new byte[] { (byte) 200, 1 }, (byte[]) table.getColumn(1));
	}

	@Test
	public void rejectsWrongMagicVersionOrEncoding() throws Exception
	{
		assertNull(DataTable.load(write("magic.db", 0x4443, 1, 1)));
		assertNull(DataTable.load(write("version.db", 0x4442, 2, 1)));
		assertNull(DataTable.load(write("encoding.db", 0x4442, 1, 2)));
		assertNull(DataTable.load("/missing.db"));
	}
}
