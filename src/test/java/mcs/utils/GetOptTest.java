/*
 * Steps GetOpt.getopt through SMC's option string. Its state is static and resets only when a
 * different array is passed, so each test uses its own array.
 */
package mcs.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetOptTest
{
	static final String SMC_OPTIONS = "A:a:cde:hH:i:K:mn:o:P:p:RS:Tvwx";

	@Test
	public void readsGroupedFlagsAndArgumentsInBothForms()
	{
		// "-mv" yields m then v. "-i2" takes its argument from the rest of the word, and "-P"
		// takes the next word. Options stop at "rest", whose index is 6.
		String[] args = {"-mv", "-i2", "-P", "pub.txt", "-R", "-x", "rest"};
		assertEquals('m', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals('v', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals('i', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals("2", GetOpt.optarg);
		assertEquals('P', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals("pub.txt", GetOpt.optarg);
		assertEquals('R', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals('x', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals('\uffff', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals(6, GetOpt.optind);
	}

	@Test
	public void endsAtDoubleDashAndAtTheLastWord()
	{
		String[] args = {"-w", "--", "-x"};
		assertEquals('w', GetOpt.getopt(args, SMC_OPTIONS));
		// "--" is consumed, leaving optind at 2, the word "-x", which is not read as an option.
		assertEquals('\uffff', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals(2, GetOpt.optind);
		String[] none = {};
		assertEquals('\uffff', GetOpt.getopt(none, SMC_OPTIONS));
	}

	@Test
	public void reportsAnUnknownLetterAndAMissingArgument()
	{
		String[] args = {"-qw", "-i"};
		// The unknown q gives '?' but the word is kept, so w is still read. "-i" with no word
		// after it gives '?' for the missing argument.
		assertEquals('?', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals('w', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals('?', GetOpt.getopt(args, SMC_OPTIONS));
		assertEquals('\uffff', GetOpt.getopt(args, SMC_OPTIONS));
	}
}
