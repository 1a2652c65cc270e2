/*
 * Drives PaillierPKC's command line and captures what it prints. The test generates a 64-bit key
 * and parses P, Q and G from the output. It then encrypts with n = P·Q, decrypts with P and Q, and
 * checks the "t" command against a product off by one.
 */
package mcs.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * PaillierPKC's command line, as a user runs it.
 */
public class PaillierPKCTest
{
	static String run(String[] argv) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			PaillierPKC.main(argv);
		}
		finally
		{
			System.setOut(out);
		}
		// Trimming drops the trailing line break, so outputs can be compared whole.
		return printed.toString().trim();
	}

	@Test
	public void decryptsWithANewKeyWhatItEncryptsAndTellsAWrongProduct() throws Exception
	{
		String key = run(new String[] {"k", "64"});
		Matcher m = Pattern.compile("Generated P is(\\d+) and generated Q is (\\d+)\\s+Generated G is(\\d+)")
				.matcher(key);
		assertTrue(key, m.matches());
		String p = m.group(1), q = m.group(2), g = m.group(3);
		// The public modulus for the "e" command is the product of the printed primes.
		String n = new BigInteger(p).multiply(new BigInteger(q)).toString();

		String c = run(new String[] {"e", "12345", "7", n, g});
		assertFalse(c.equals("12345"));
		assertEquals("12345", run(new String[] {"d", c, p, q, g}));

		String notN = new BigInteger(n).add(BigInteger.ONE).toString();
		// With n + 1 given as the product, the command prints the true product q·p and then
		// "Different".
		assertEquals(n + "\nDifferent", run(new String[] {"t", q, p, notN}));
	}
}
