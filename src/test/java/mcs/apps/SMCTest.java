/*
 * Runs the example's three SMC processes, each on a free loopback port taken from a rewritten
 * public file. The tests check that every process prints the same "label = value" lines. The last
 * test calls SMC.main directly with standard output and standard error captured, and checks the
 * help text.
 */
package mcs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The README example's SMC runs, three processes connected directly on loopback ports.
 */
public class SMCTest
{
	static void assertAllPrint(String expected, String[] printed)
	{
		// The process's whole output serves as the failure message, so a failing run shows what
		// that participant printed.
		for (int i = 0; i < printed.length; i++)
			assertEquals(printed[i], expected, Participants.results(printed[i]));
	}

	@Test
	public void computesTheSumAndProductOfTheSecretInputs() throws Exception
	{
		// inputs 5, 7 and 11
		assertAllPrint("Sum = 23\nProduct = 385\n", Participants.smc(
				Participants.publicFile("functions.txt"), "functions", new String[0]));
	}

	/**
	 * With x != 0 public, c1 (per-tuple lines, (1,2) a constant 1) and c2 = T2(x,y)*V3(y) leave
	 * (x,y) = (1,2) alone: outputs value+1.
	 */
	@Test
	public void solvesTheDisWCSPWithTheFirstSolutionAlgorithm() throws Exception
	{
		assertAllPrint("x = 2\ny = 3\n", Participants.smc(Participants.publicFile("csp.txt"), "csp",
				new String[] {"-A", "examples/first-solution.alg"}));
	}

	@Test
	public void solvesTheDisWCSPShuffledThroughTheMixnet() throws Exception
	{
		// Same problem and expected result as the first-solution run, but with the mixnet
		// algorithm and the "mixnet" expression.
		assertAllPrint("x = 2\ny = 3\n", Participants.smc(Participants.publicFile("csp.txt"), "csp",
				new String[] {"-A", "examples/mixnet.alg", "-e", "mixnet"}));
	}

	/**
	 * x != y (participant 1), y != 0 (2) and x + y == 2 (3) leave (0,2) alone.
	 */
	@Test
	public void solvesTheDisCSPOfThePrivateProblems() throws Exception
	{
		// -w selects the DisCSP mode, where each participant's secrets file holds a private
		// constraint.
		assertAllPrint("x = 1\ny = 3\n", Participants.smc(Participants.publicFile("discsp.txt"),
				"discsp", new String[] {"-w", "-A", "examples/first-solution.alg"}));
	}

	@Test
	public void printsTheHelpAskedForAndAfterAnUnknownOption() throws Exception
	{
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(reported, true));
		// The streams are restored in finally, so a failing call does not leave later tests
		// writing into these buffers.
		try
		{
			SMC.main(new String[] {"-h"});
			SMC.main(new String[] {"-q"});
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		String help = printed.toString();
		assertTrue(help, help.indexOf("\nUse: java <SMC> [-w] [-x] [-h]") >= 0);
		assertTrue(help, help.indexOf("\t-A <alg> The file with the algorithm") >= 0);
		assertTrue(help, help.trim().endsWith("\t-x No encryption"));
		// This holds when -h writes the help to standard output and -q writes "Error: ?" followed
		// by the same help to standard error.
		assertEquals("Error: ?\n" + help, reported.toString());
	}
}
