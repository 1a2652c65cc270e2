/*
 * Starts one Hub JVM for the whole class on a free port and destroys it after the last test. The
 * SMC test runs three processes through it. The other two tests run participant 1 in this JVM as
 * an applet solver thread, with SMC processes as participants 2 and 3, and compare the thread's
 * reported results with what a process printed.
 */
package mcs.apps;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mcs.crypto.PKC;
import mcs.crypto.PaillierPKC;
import mcs.csp.WCSP;
import mcs.csp.WConstraint;
import mcs.mpc.ComputationResult;
import mcs.mpc.MPComputation;
import mcs.mpc.ProgressReporter;

/**
 * Computations through the Hub stand-in (stubs/Hub.java): the README example's SMC processes, and
 * participant 1 as the applets run it with SMC processes as participants 2 and 3.
 */
public class HubTest
{
	static Process hub;
	static String port;

	@BeforeClass
	public static void startHub() throws Exception
	{
		port = "" + Participants.freePort();
		File out = File.createTempFile("hub", ".txt");
		out.deleteOnExit();
		hub = Participants.start(new String[] {"stubs/Hub.java", port}, out);
		// Tries a connection until one succeeds. Because the sleep is the loop's update step, it
		// also runs once after the successful attempt, before the exit check.
		for (boolean up = false; !up; Thread.sleep(200))
		{
			try
			{
				new Socket("localhost", Integer.parseInt(port)).close();
				up = true;
			}
			catch (Exception e)
			{
			}
		}
	}

	@AfterClass
	public static void stopHub()
	{
		hub.destroy();
	}

	@Test
	public void runsTheExampleThroughTheHub() throws Exception
	{
		// The -H and -p options make each of the three SMC processes connect through the Hub
		// rather than to each other directly.
		String[] printed = Participants.smc("examples/csp.txt", "csp", new String[] {"-H", "localhost",
			"-p", port, "-A", "examples/first-solution.alg"});
		for (int i = 0; i < 3; i++)
			assertEquals(printed[i], "x = 2\ny = 3\n", Participants.results(printed[i]));
	}

	/**
	 * Keeps the results that the solver thread reports.
	 */
	static class Reporter implements ProgressReporter
	{
		ComputationResult[] results;

		public void reportProgress(String message, int progress)
		{
		}

		public void reportProgress(String message, double progress)
		{
		}

		public void reportResults(ComputationResult[] results)
		{
			this.results = results;
		}

		String text()
		{
			String s = "";
			// If the thread never reported, results stays null and the text is empty, so the
			// test's assertion fails instead of throwing.
			for (int i = 0; results != null && i < results.length; i++)
				s += results[i].name + " = " + results[i].result + "\n";
			return s;
		}
	}

	static PKC key1() throws Exception
	{
		BufferedReader r = new BufferedReader(new FileReader("examples/sk1.txt"));
		// The key file's first three lines are read as the three BigIntegers of participant 1's
		// Paillier key.
		return new PaillierPKC(new java.math.BigInteger(r.readLine()),
				new java.math.BigInteger(r.readLine()), new java.math.BigInteger(r.readLine()));
	}

	static String text(String file) throws Exception
	{
		return new String(Files.readAllBytes(new File(file).toPath()));
	}

	static String algorithm(String file) throws Exception
	{
		// Loads the algorithm file into a throwaway computation, only to return the algorithm text
		// the thread needs for connect.
		MPComputation c = new MPComputation("algorithm");
		c.algFile = file;
		SMC.loadAlgFile(c);
		return c.algorithm;
	}

	/**
	 * Runs participant 1's thread while SMC runs participants 2 and 3 with options.
	 */
	static String[] solveWithPeers(Thread participant1, String publics, String secrets,
			String[] options) throws Exception
	{
		// Slots 0 and 1 hold participants 2 and 3. For i = 2 this gives "-K examples/sk2.txt -P
		// publics -S examples/<secrets>2.txt -i 2 -H localhost -p port", followed by the extra
		// options.
		String[][] args = new String[2][];
		for (int i = 2; i <= 3; i++)
		{
			String[] a = {"-K", "examples/sk" + i + ".txt", "-P", publics, "-S",
				"examples/" + secrets + i + ".txt", "-i", "" + i, "-H", "localhost", "-p", port};
			args[i - 2] = new String[a.length + options.length];
			System.arraycopy(a, 0, args[i - 2], 0, a.length);
			System.arraycopy(options, 0, args[i - 2], a.length, options.length);
		}
		participant1.start();
		// Blocks until both processes end or 120 seconds pass for each. The join after it also
		// returns after its timeout even if the thread is still running.
		String[] printed = Participants.run("mcs.apps.SMC", args);
		participant1.join(120000);
		return printed;
	}

	@Test
	public void appletSolverThreadSolvesTheDisCSPWithSMCPeers() throws Exception
	{
		Reporter gui = new Reporter();
		WCSP wcsp = new WCSP("examples/discsp1.txt", 1);
		AppletSolverThread th = new AppletSolverThread(gui, "localhost", Integer.parseInt(port), 1,
				text("examples/discsp.txt"), wcsp, key1(), "My stand-alone computation",
				algorithm("examples/first-solution.alg"), 3, 0);
		String[] printed = solveWithPeers(th, "examples/discsp.txt", "discsp",
				new String[] {"-w", "-A", "examples/first-solution.alg"});
		assertEquals("x = 1\ny = 3\n", gui.text());
		// printed[0] is participant 2's output.
		assertEquals(printed[0], "x = 1\ny = 3\n", Participants.results(printed[0]));
	}

	@Test
	public void appletDisWCSPSolverThreadSolvesWithTheTablesAsInputs() throws Exception
	{
		Reporter gui = new Reporter();
		WCSP wcsp = new WCSP();
		// participant 1's table T1, as the applet's constraint table over x and y
		wcsp.addConstraint(WConstraint.make(new int[] {0, 1}, new int[][] {{1, 0, 1}, {0, 1, 0}}, 1, 0,
				true, 2));
		AppletDisWCSPSolverThread th = new AppletDisWCSPSolverThread(null, gui, "localhost",
				Integer.parseInt(port), 1, text("examples/csp.txt"), wcsp, key1(),
				"My stand-alone computation", algorithm("examples/first-solution.alg"), 3, 0);
		String[] printed = solveWithPeers(th, "examples/csp.txt", "csp",
				new String[] {"-A", "examples/first-solution.alg"});
		assertEquals("x = 2\ny = 3\n", gui.text());
		// printed[1] is participant 3's output.
		assertEquals(printed[1], "x = 2\ny = 3\n", Participants.results(printed[1]));
	}
}
