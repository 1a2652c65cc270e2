package mcs.apps;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The README example's three participants in one process.
 */
public class NetSimulatorTest
{
	/**
	 * Each participant's "A<i>: label==result" lines as "A<i> label=value", sorted.
	 */
	static String results(String[] args) throws Exception
	{
		String printed = Participants.run("mcs.apps.NetSimulator", new String[][] {args})[0];
		Matcher m = Pattern.compile("(A\\d): (\\w+)==\\{CR (-?\\d+) ").matcher(printed);
		TreeSet lines = new TreeSet();
		while (m.find())
			lines.add(m.group(1) + " " + m.group(2) + "=" + m.group(3));
		return lines.toString();
	}

	@Test
	public void solvesTheDisWCSPOfTheSecretInputs() throws Exception
	{
		assertEquals("[A1 x=2, A1 y=3, A2 x=2, A2 y=3, A3 x=2, A3 y=3]", results(new String[] {"-A", "examples/first-solution.alg",
			"examples/csp.txt", "examples/csp1.txt", "examples/csp2.txt", "examples/csp3.txt"}));
	}

	@Test
	public void solvesTheDisCSPOfThePrivateProblemsThroughTheMixnet() throws Exception
	{
		assertEquals("[A1 x=1, A1 y=3, A2 x=1, A2 y=3, A3 x=1, A3 y=3]", results(new String[] {"-w", "-A", "examples/mixnet.alg",
			"-e", "mixnet", "examples/discsp.txt", "examples/discsp1.txt", "examples/discsp2.txt",
			"examples/discsp3.txt"}));
	}
}
