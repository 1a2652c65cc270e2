package mcs.apps;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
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

	static String file(String text) throws Exception
	{
		File f = File.createTempFile("problem", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/**
	 * Two participants share with threshold 1. PROD over the single index 2 with a true condition
	 * is a1, and over the decreasing range 3..1 it is the public 1.
	 */
	@Test
	public void computesTheFunctionsOfTwoParticipants() throws Exception
	{
		String outputs = "4\nSum\nsum\nProduct\nproduct\nSingle\nsingle\nEmpty\nempty\n";
		String publics = file("GENERIC_DISWCSP_V1\nMODULUS\n1000003\nPARTICIPANTS\n2\nINPUTS\n"
			+ "1\na1\nI\na1\nSecret of 1\n1\na2\nI\na2\nSecret of 2\nINTERMEDIARY-OUTPUTS\n4\n"
			+ "sum=+(a1,a2)\nproduct=*(a1,a2)\nsingle=PROD(k,2,2,a1,1)\nempty=PROD(k,3,1,a2)\n"
			+ "OUTPUTS\n" + outputs + outputs);
		assertEquals("[A1 Empty=1, A1 Product=35, A1 Single=5, A1 Sum=12, A2 Empty=1, A2 Product=35, "
			+ "A2 Single=5, A2 Sum=12]", results(new String[] {publics,
			file("GENERIC_DISWCSP_V2\n1\na1\n5\n"), file("GENERIC_DISWCSP_V2\n1\na2\n7\n")}));
	}

	/**
	 * The example with a third variable z and OPTIMIZE with bound 3, every value of x, y and z
	 * costing 1 publicly: each assignment costs 3, so (0,2) is the first solution.
	 */
	@Test
	public void keepsTheAssignmentsWithinTheOptimizationBound() throws Exception
	{
		String text = new String(Files.readAllBytes(new File("examples/csp.txt").toPath()));
		text = text.replace("VARIABLES\n2\nx\n2\ny\n3\n", "VARIABLES\n3\nx\n2\ny\n3\nz\n2\n").replace(
			"PUBLIC-CONSTRAINTS\n1\n1\nx\n0\n1\n", "PUBLIC-CONSTRAINTS\n3\n1\nx\n1\n1\n1\ny\n1\n1\n1\n1\nz\n"
			+ "1\n1\nOPTIMIZE\n0\n3\n");
		assertEquals("[A1 x=1, A1 y=3, A2 x=1, A2 y=3, A3 x=1, A3 y=3]", results(new String[] {"-A",
			"examples/first-solution.alg", file(text), "examples/csp1.txt", "examples/csp2.txt", "examples/csp3.txt"}));
	}
}
