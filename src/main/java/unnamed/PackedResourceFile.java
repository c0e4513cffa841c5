/*
 * Reads named entries out of one packed archive resource through a single open stream. open reads
 * a 16-byte header: two magic bytes, a version byte, an options byte whose top bit picks the byte
 * order and whose low nibble holds a type, then three 32-bit fields, the third being the entry
 * count. It then reads every name hash, followed by every offset, size and flags triple, which
 * leaves the stream at the data area. readEntry probes the hashes for the upper-cased name, then
 * skips forward to the entry's data, or resets or reopens the stream when the data lies behind the
 * current position.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class PackedResourceFile
{
	public static Hashtable		cache		= new Hashtable();
	/**
	 * Selects the hashed lookup in readBytes; when false, entry names are loaded as standalone
	 * resources instead.
	 */
	private static boolean		useIndex	= true;
	/**
	 * Shared by all instances: once one reset fails, every later backward seek reopens the
	 * resource instead of trying reset.
	 */
	private static boolean		resetSupported;
	private int					entryCount;
	private int[]				nameHashes;
	private int[]				dataOffsets;
	private int[]				dataSizes;
	private int[]				entryFlags;
	private String				resourceName;
	private InputStream			stream;
	/**
	 * Offset of the stream from the start of the data area, where open leaves it; readBytes
	 * compares entry offsets against it to choose between skipping forward and rewinding.
	 */
	private int					position;
	static
	{
		resetSupported = true;
	}

	private PackedResourceFile()
	{}

	public static PackedResourceFile open(final String resName) throws IOException
	{
		// Names shorter than two characters, and resources that are not found, give null rather
		// than an exception.
		if ((resName == null) || (resName.length() < 2))
		{
			return null;
		}
		InputStream file = null;
		if ((file = resName.getClass().getResourceAsStream(resName)) == null)
		{
			return null;
		}
		try
		{
			final int magic = (readByte(file) << 8) | readByte(file);
			final int version = readByte(file);
			final int options = readByte(file);
			// Bit 7 of options sets the byte order for every later readInt32 (0 big-endian, 1
			// little-endian); bits 0-3 hold the type, which must be 1.
			final int endianness = (options & 0x80) >> 7;
			final int type = options & 0x0F;
			// two header fields that are not used
			readInt32(file, endianness);
			readInt32(file, endianness);
			// All header fields are read before any is checked, so a short stream throws
			// EOFException before a wrong magic could return null.
			final int count = readInt32(file, endianness);
			if (magic != 0x5243) // "RC" in ASCII
			{
				file.close();
				return null;
			}
			if (type != 1)
			{
				file.close();
				return null;
			}
			if (version != 1)
			{
				file.close();
				return null;
			}
			final int[] offsets = new int[count];
			final int[] sizes = new int[count];
			final int[] flags = new int[count];
			final int[] hashes = new int[count];
			for (int i = 0; i < count; i++)
			{
				hashes[i] = readInt32(file, endianness);
			}
			for (int i = 0; i < count; i++)
			{
				offsets[i] = readInt32(file, endianness);
				sizes[i] = readInt32(file, endianness);
				flags[i] = readInt32(file, endianness);
			}
			PackedResourceFile res;
			(res = new PackedResourceFile()).entryCount = count;
			res.nameHashes = hashes;
			res.dataOffsets = offsets;
			res.dataSizes = sizes;
			res.entryFlags = flags;
			res.resourceName = resName;
			res.stream = file;
			res.position = 0;
			return res;
		}
		catch (Exception e)
		{
			// The stream is closed before the failure is passed up, so a truncated index does not
			// leave it open.
			file.close();
			throw e;
		}
	}

	public final void close() throws IOException
	{
		// A null name marks an already closed file, making a second close a no-op.
		if (resourceName == null)
		{
			return;
		}
		nameHashes = null;
		dataOffsets = null;
		dataSizes = null;
		entryFlags = null;
		resourceName = null;
		position = 0;
		if (stream != null)
		{
			stream.close();
		}
		stream = null;
	}

	public final byte[] readEntry(final String entryName) throws IOException
	{
		return readBytes(entryName, useIndex);
	}

	private byte[] readBytes(final String name, final boolean indexed) throws IOException
	{
		if (indexed)
		{
			// open addressing with linear probing over the name hashes
			final int hash = name.toUpperCase().hashCode();
			// Masking off the sign bit keeps the start in 0..entryCount-1; for example hash -7
			// masks to 2147483641, which with 10 entries starts at slot 1. With zero entries the
			// modulo throws ArithmeticException.
			final int start = (hash & Integer.MAX_VALUE) % entryCount;
			int index = start;
			while (true)
			{
				// Each pass checks the current slot, steps one slot, and checks again; arriving
				// back at start without a match gives -1. Different names with equal hashes
				// resolve to whichever is met first.
				if (nameHashes[index] != hash)
				{
					index = (index + 1) % entryCount;
					if (nameHashes[index] != hash)
					{
						if (index == start)
						{
							index = -1;
							break;
						}
						continue;
					}
				}
				break;
			}
			System.out.println("name     " + name);
			System.out.println("index     " + index);
			if (index == -1)
			{
				return null;
			}
			final int dataOffs = dataOffsets[index];
			final int dataSize = dataSizes[index];
			int bytesToSkip;
			// A negative distance means the data lies behind the stream, which only moves forward,
			// so the stream is rewound to the file start and skipped past the 16-byte header and
			// the index.
			if ((bytesToSkip = dataOffs - position) < 0)
			{
				try
				{
					if ((resourceName != null) && (stream != null))
					{
						if (resetSupported)
						{
							try
							{
								stream.reset();
							}
							catch (IOException ioe)
							{
								resetSupported = false;
								stream.close();
								// reset failed, so the resource is opened again from its
								// beginning.
								stream = resourceName.getClass().getResourceAsStream(resourceName);
								if (stream == null)
								{
									throw new IOException();
								}
							}
						}
						else
						{
							if (stream != null)
							{
								stream.close();
								stream = null;
							}
							stream = resourceName.getClass().getResourceAsStream(resourceName);
							if (stream == null)
							{
								throw new IOException();
							}
						}
						// skip the 16 byte header and 16 bytes per index entry
						skipFully(stream, 16 + (entryCount << 4));
						position = 0;
					}
					// The stream is now at the start of the data area with position 0, so the full
					// offset is skipped.
					skipFully(stream, dataOffs);
					position = dataOffs;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				position = position + bytesToSkip;
				skipFully(stream, bytesToSkip);
			}
			final byte[] data = new byte[dataSize];
			// position is advanced by the full size before reading; a short read returns null.
			position = position + dataSize;
			if (readFully(stream, data) != dataSize)
			{
				return null;
			}
			return data;
		}
		final InputStream file;
		// Unindexed mode reads a standalone resource, sized by what available() reports right
		// after opening.
		if ((file = name.getClass().getResourceAsStream(name)) == null)
		{
			return null;
		}
		final byte[] data = new byte[file.available()];
		readFully(file, data);
		file.close();
		return data;
	}

	private static int readByte(final InputStream f) throws IOException
	{
		final int b;
		if ((b = f.read()) < 0)
		{
			throw new EOFException();
		}
		return b;
	}

	// skip may pass fewer bytes than asked; a stream that skips none is read a byte at a time
	private static void skipFully(final InputStream f, long n) throws IOException
	{
		while (n > 0)
		{
			final long skipped = f.skip(n);
			if (skipped > 0)
			{
				n -= skipped;
			}
			else
			{
				readByte(f);
				n--;
			}
		}
	}

	// a stream may return fewer bytes than asked in one read
	private static int readFully(final InputStream f, final byte[] data) throws IOException
	{
		int read = 0;
		int n;
		// Stops at end of stream, so the returned count is below data.length only when the stream
		// ran out.
		while ((read < data.length) && ((n = f.read(data, read, data.length - read)) > 0))
		{
			read += n;
		}
		return read;
	}

	private static int readInt32(final InputStream f, final int endianness) throws IOException
	{
		final int b1 = f.read();
		final int b2 = f.read();
		final int b3 = f.read();
		final int b4 = f.read();
		// The OR of the four read results is negative only if some read hit end of stream (-1), so
		// one check covers all four. Example: bytes 00 00 01 02 give 258 with endianness 0 and
		// 0x02010000 with endianness 1.
		int i = b1 | b2 | b3 | b4;
		if (i < 0)
		{
			throw new EOFException();
		}
		if (endianness == 0)
		{
			i = ((b1 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 8) | (b4 & 0xFF);
		}
		else
		{
			i = (b1 & 0xFF) | ((b2 & 0xFF) << 8) | ((b3 & 0xFF) << 16) | ((b4 & 0xFF) << 24);
		}
		return i;
	}
}
