/*
 * Writes several typed values to a named record store and reads them back in the same order, then
 * checks that a deleted store no longer opens. A second test checks that a store closed with
 * nothing written can be opened again both to read and to write. Each store is opened with 6
 * before writing and with 1 before reading.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class RecordDataStreamTest
{
	@Test
	public void writesARecordAndReadsItBack() throws Exception
	{
		RecordDataStream out = new RecordDataStream();
		// open reports success as a boolean, so each assertTrue fails the test at once if the
		// store can't be opened.
		assertTrue(out.open("test_record", 6));
		out.writeBoolean(true);
		out.writeByte(-3);
		out.writeShort(-1234);
		out.writeInt(123456789);
		// Mixing CJK and ASCII text checks that multi-byte characters survive writeUTF and
		// readUTF.
		out.writeUTF("勇者 hero");
		out.close();

		RecordDataStream in = new RecordDataStream();
		// Reads follow the write order and types one for one.
		assertTrue(in.open("test_record", 1));
		assertTrue(in.readBoolean());
		assertEquals(-3, in.readByte());
		assertEquals(-1234, in.readShort());
		assertEquals(123456789, in.readInt());
		assertEquals("勇者 hero", in.readUTF());
		in.close();

		// The second test shows that an empty store still opens for reading. A false result here
		// therefore means delete removed the store, not just its contents.
		assertTrue(RecordDataStream.delete("test_record"));
		assertFalse(new RecordDataStream().open("test_record", 1));
	}

	/** A store closed with nothing written opens again, to read (empty) and to write. */
	@Test
	public void opensAStoreClosedEmpty() throws Exception
	{
		RecordDataStream store = new RecordDataStream();
		assertTrue(store.open("test_empty", 6));
		store.close();
		assertTrue(store.open("test_empty", 1));
		store.close();
		assertTrue(store.open("test_empty", 6));
		store.writeInt(5);
		store.close();
		assertTrue(store.open("test_empty", 1));
		assertEquals(5, store.readInt());
		store.close();
	}
}
