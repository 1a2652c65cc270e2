package mcs.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Reads the items of the problem files one at a time: a token of a StringTokenizer (the callers
 * split on "\n\r", so a token is a line) or the next line of a RandomAccessFile.
 */
public class Utils
{
	/**
	 * The next item, trimmed; null at the end of the input.
	 */
	public static String getString(Object in)
	{
		String s = null;
		if (in instanceof StringTokenizer)
		{
			StringTokenizer st = (StringTokenizer)in;
			if (st.hasMoreTokens()) s = st.nextToken();
		}
		else
		{
			try
			{
				s = ((RandomAccessFile)in).readLine();
			}
			catch (IOException e)
			{
				throw new RuntimeException("Exception:" + e);
			}
		}
		if (s == null) return null;
		return s.trim();
	}

	/**
	 * The next item parsed as an int.
	 */
	public static int getInt(Object in)
	{
		return Integer.parseInt(getString(in));
	}
}
