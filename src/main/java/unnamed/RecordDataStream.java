/*
 * Keeps record 1 of a record store as an in-memory byte buffer and reads or writes big-endian
 * integers, booleans and length-prefixed modified UTF-8 strings at a cursor within it, in the same
 * byte layout as java.io's DataInput and DataOutput. open loads the record and sets the mode.
 * Reads and writes move position, while size marks the end of valid data. close writes the first
 * size bytes back as record 1 and resets every field. Mode bit 1 allows reads, bit 2 allows writes
 * and bit 4 creates the store if it is missing; each store name gets a 0 appended.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordDataStream
{
	private String				storeName;
	private RecordStore			store;
	private int					mode;
	/**
	 * Holds the record contents; it may be longer than size, and only the first size bytes are
	 * data.
	 */
	private byte[]				buffer;
	private int					position;
	private int					size;
	private static Hashtable	openStores	= new Hashtable();

	public final boolean open(final String name, final int mode)
	{
		// Closing first writes back any store this object already had open before switching to the
		// new one.
		close();
		// The appended 0 must match delete, which builds the store name the same way.
		this.storeName = name + 0;
		this.mode = mode;
		try
		{
			if ((mode & 4) != 0)
			{
				store = RecordStore.openRecordStore(storeName, true);
				if (store.getNumRecords() > 0)
				{
					// a record closed with nothing written comes back as null
					if ((buffer = store.getRecord(1)) == null)
					{
						buffer = new byte[0];
					}
					size = buffer.length;
				}
				else
				{
					buffer = new byte[1024];
					// A new store gets record 1 holding a single byte so that close has a record
					// to overwrite with setRecord; size stays 0, so that byte is not counted as
					// data.
					store.addRecord(buffer, 0, 1);
				}
			}
			else
			{
				// Without bit 4, a missing store or a missing record 1 throws a
				// RecordStoreException subclass, which is reported as false.
				store = RecordStore.openRecordStore(storeName, false);
				if ((buffer = store.getRecord(1)) == null)
				{
					buffer = new byte[0];
				}
				size = buffer.length;
			}
			return true;
		}
		catch (RecordStoreException rse)
		{
			return false;
		}
	}

	public final void close()
	{
		if (store != null)
		{
			try
			{
				if (store != null)
				{
					// Runs for every mode, so even an open without bit 2 rewrites record 1 with
					// its unchanged contents.
					store.setRecord(1, buffer, 0, size);
				}
			}
			catch (InvalidRecordIDException irie)
			{
				irie.printStackTrace();
			}
			catch (RecordStoreNotOpenException rsno)
			{
				rsno.printStackTrace();
			}
			catch (RecordStoreException rse)
			{
				rse.printStackTrace();
			}
			try
			{
				// Failures are printed rather than thrown, and the fields below are cleared even
				// if closing failed.
				store.closeRecordStore();
				store = null;
			}
			catch (RecordStoreNotOpenException rsno)
			{
				rsno.printStackTrace();
			}
			catch (RecordStoreException rse)
			{
				rse.printStackTrace();
			}
		}
		storeName = null;
		mode = 0;
		buffer = null;
		position = 0;
		size = 0;
	}

	public static boolean delete(final String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name + 0);
			return true;
		}
		catch (RecordStoreException rse)
		{
			return false;
		}
	}

	private int read() throws IOException
	{
		// Every read needs an open store and mode bit 1; past size it returns -1, which the typed
		// readers turn into EOFException.
		if ((store == null) || ((mode & 0x1) == 0))
		{
			throw new IOException();
		}
		if (position >= size)
		{
			return -1;
		}
		return buffer[position++] & 0xFF;
	}

	public final boolean readBoolean() throws IOException
	{
		final int ch;
		if ((ch = read()) < 0)
		{
			throw new EOFException();
		}
		if (ch != 0)
		{
			return true;
		}
		return false;
	}

	public final byte readByte() throws IOException
	{
		final int ch;
		if ((ch = read()) < 0)
		{
			throw new EOFException();
		}
		return (byte) ch;
	}

	public final short readShort() throws IOException
	{
		return (short) readUnsignedShort();
	}

	private int readUnsignedShort() throws IOException
	{
		final int ch1 = read();
		final int ch2 = read();
		if ((ch1 | ch2) < 0)
		{
			throw new EOFException();
		}
		// Example: bytes 0x01 0x2C give 256 + 44 = 300.
		return (ch1 << 8) + (ch2);
	}

	public final int readInt() throws IOException
	{
		final int ch1 = read();
		final int ch2 = read();
		final int ch3 = read();
		final int ch4 = read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
		{
			throw new EOFException();
		}
		// The first byte lands in the sign bit, so bytes FF FF FF FE give -2.
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	public final String readUTF() throws IOException
	{
		// The two-byte prefix counts encoded bytes, not characters, so chararr is sized for the
		// worst case of one char per byte.
		final int utflen = readUnsignedShort();
		final char[] chararr = new char[utflen];
		final byte[] bytearr = new byte[utflen];
		int c;
		int char2;
		int char3;
		int count = 0;
		int chararrCount = 0;
		if ((store == null) || ((mode & 0x1) == 0))
		{
			throw new IOException();
		}
		if ((utflen < 0) || (utflen > bytearr.length))
		{
			throw new IndexOutOfBoundsException();
		}
		if (utflen != 0)
		{
			// The whole encoded string must lie within size, else EOFException is thrown before
			// any decoding.
			if ((size - position) < utflen)
			{
				throw new EOFException();
			}
			System.arraycopy(buffer, position, bytearr, 0, utflen);
			position += utflen;
		}
		while (count < utflen)
		{
			c = bytearr[count] & 0xFF;
			switch (c >> 4)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				/* 0xxxxxxx */
				count++;
				chararr[chararrCount++] = (char) c;
				break;
			case 12:
			case 13:
				/* 110x xxxx 10xx xxxx */
				count += 2;
				if (count > utflen)
				{
					throw new UTFDataFormatException();
				}
				char2 = bytearr[count - 1];
				if ((char2 & 0xC0) != 0x80)
				{
					throw new UTFDataFormatException();
				}
				chararr[chararrCount++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
				break;
			case 14:
				/* 1110 xxxx 10xx xxxx 10xx xxxx */
				count += 3;
				if (count > utflen)
				{
					throw new UTFDataFormatException();
				}
				char2 = bytearr[count - 2];
				char3 = bytearr[count - 1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
				{
					throw new UTFDataFormatException();
				}
				chararr[chararrCount++] = (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
				break;
			default:
				/* 10xx xxxx, 1111 xxxx */
				throw new UTFDataFormatException();
			}
		}
		return new String(chararr, 0, chararrCount);
	}

	public final void writeByte(final int b) throws IOException
	{
		if ((store == null) || ((mode & 0x2) == 0))
		{
			throw new IOException();
		}
		// When the cursor reaches the buffer end, the buffer grows to position + 1024 bytes, and
		// only the first size bytes are copied over.
		if (position >= buffer.length)
		{
			final byte[] newBuffer = new byte[position + 1024];
			System.arraycopy(buffer, 0, newBuffer, 0, size);
			buffer = newBuffer;
		}
		buffer[position++] = (byte) (b);
		// size tracks the furthest byte written, so it only grows.
		if (position > size)
		{
			size = position;
		}
	}

	public final void writeBoolean(final boolean v) throws IOException
	{
		writeByte(v ? 1 : 0);
	}

	public final void writeUnsignedByte(final int v) throws IOException
	{
		writeByte(v);
	}

	public final void writeShort(final int v) throws IOException
	{
		// High byte first: 0x1234 is written as 0x12 then 0x34.
		writeByte((v >>> 8) & 0xFF);
		writeByte((v) & 0xFF);
	}

	public final void writeInt(final int v) throws IOException
	{
		writeByte(v >>> 24);
		writeByte((v >>> 16) & 0xFF);
		writeByte((v >>> 8) & 0xFF);
		writeByte((v) & 0xFF);
	}

	public final void writeUTF(final String str) throws IOException
	{
		final int strlen = str.length();
		int utflen = 0;
		final char[] chararr = new char[strlen];
		str.getChars(0, strlen, chararr, 0);
		int c;
		int count = 0;
		for (int i = 0; i < strlen; i++)
		{
			c = chararr[i];
			// Character 0 falls outside 1..0x7F and so takes two bytes (C0 80), which keeps zero
			// bytes out of the encoded form; chars above 0x7FF take three.
			if ((c >= 0x0001) && (c <= 0x007F))
			{
				utflen++;
			}
			else
			{
				if (c > 0x07FF)
				{
					utflen += 3;
				}
				else
				{
					utflen += 2;
				}
			}
		}
		// The length must fit in the two-byte prefix.
		if (utflen > 65535)
		{
			throw new UTFDataFormatException();
		}
		final byte[] bytearr = new byte[utflen + 2];
		bytearr[count++] = (byte) ((utflen >>> 8));
		bytearr[count++] = (byte) ((utflen) & 0xFF);
		int i;
		// Leading ASCII characters are copied one byte each; the second loop takes over at the
		// first other char.
		for (i = 0; i < strlen; i++)
		{
			c = chararr[i];
			if (!((c >= 0x0001) && (c <= 0x007F)))
			{
				break;
			}
			bytearr[count++] = (byte) (c);
		}
		for (; i < strlen; i++)
		{
			c = chararr[i];
			if ((c >= 0x0001) && (c <= 0x007F))
			{
				bytearr[count++] = (byte) (c);
			}
			else
			{
				if (c > 0x07FF)
				{
					bytearr[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
					bytearr[count++] = (byte) (0x80 | ((c >> 6) & 0x3F));
					bytearr[count++] = (byte) (0x80 | ((c) & 0x3F));
				}
				else
				{
					bytearr[count++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
					bytearr[count++] = (byte) (0x80 | ((c) & 0x3F));
				}
			}
		}
		final int len = bytearr.length;
		if ((store == null) || ((mode & 0x2) == 0))
		{
			throw new IOException();
		}
		if ((len < 0) || (len > bytearr.length))
		{
			throw new IndexOutOfBoundsException();
		}
		if (len != 0)
		{
			// Growth uses >=, so a string ending exactly at the buffer end still enlarges it; for
			// example position 1000, len 30 and length 1024 give a new buffer of 1000 + 1024 =
			// 2024 bytes.
			if ((position + len) >= buffer.length)
			{
				final byte[] newBuffer = new byte[position + (1024 > len ? 1024 : len)];
				System.arraycopy(buffer, 0, newBuffer, 0, size);
				buffer = newBuffer;
			}
			// The prefix and the encoded bytes are copied in one step, then size is extended the
			// same way as in writeByte.
			System.arraycopy(bytearr, 0, buffer, position, len);
			position += len;
			if (position > size)
			{
				size = position;
			}
		}
	}
}
