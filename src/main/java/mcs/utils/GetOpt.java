package mcs.utils;

/**
 * POSIX getopt over a Java argument array: a letter followed by ':' in optstring takes an
 * argument (the rest of the word or the next word), flags may be grouped, '\uffff' ends the
 * options and '?' reports an unknown letter or a missing argument.
 */
public class GetOpt
{
	public static String optarg;
	/**
	 * The index of the next word to read: once getopt returns '\uffff', the first word after the
	 * options.
	 */
	public static int optind = 0;
	private static int nextChar = 0;
	private static String[] lastArgs;

	public static char getopt(String[] args, String optstring)
	{
		if (args != lastArgs)
		{
			lastArgs = args;
			optind = 0;
			nextChar = 0;
		}
		optarg = null;
		if (nextChar == 0)
		{
			if (optind >= args.length || args[optind].length() < 2 || args[optind].charAt(0) != '-')
				return '\uffff';
			if (args[optind].equals("--"))
			{
				optind++;
				return '\uffff';
			}
			nextChar = 1;
		}
		String word = args[optind];
		char c = word.charAt(nextChar++);
		int at = optstring.indexOf(c);
		boolean takesArg = at >= 0 && at + 1 < optstring.length() && optstring.charAt(at + 1) == ':';
		if (nextChar >= word.length() || takesArg)
		{
			optind++;
			if (takesArg)
			{
				if (nextChar < word.length())
					optarg = word.substring(nextChar);
				else if (optind < args.length)
					optarg = args[optind++];
				else
					c = '?';
			}
			nextChar = 0;
		}
		if (at < 0 || c == ':')
			return '?';
		return c;
	}
}
