/*
 * Checks and clears bit masks against one static int that every caller shares, so a change made
 * through any method is seen by all the others; bit 0x01 has two checks of its own.
 */
package unnamed;

public final class BitFlags
{
	public static int[]	table;
	public static int	bits	= 0;

	public static boolean isSet(final int mask)
	{
		if ((bits & mask) == 0)
		{
			return false;
		}
		return true;
	}

	public static boolean testAndClear(final int mask)
	{
		final boolean b = (bits & mask) != 0;
		bits &= ~mask;
		return b;
	}

	public static boolean isFirstBitClear()
	{
		if ((bits & 0x01) == 0)
		{
			return true;
		}
		return false;
	}

	public static boolean clearIfMultiValued()
	{
		if ((bits != 0x01) && (bits != 0x00))
		{
			bits = 0x00;
			return true;
		}
		return false;
	}
}
