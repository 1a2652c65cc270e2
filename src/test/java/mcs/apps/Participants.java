package mcs.apps;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs programs of the README example as separate JVMs, its three participants on free loopback
 * ports.
 */
class Participants
{
	static String location(Class c) throws Exception
	{
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	static int freePort() throws IOException
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * A copy of the example's public file whose ports 7001..7003 are free ones.
	 */
	static String publicFile(String example) throws IOException
	{
		String text = new String(Files.readAllBytes(new File("examples/" + example).toPath()));
		for (int i = 1; i <= 3; i++)
			text = text.replace("\n700" + i + "\n", "\n" + freePort() + "\n");
		File f = File.createTempFile("public", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/**
	 * Starts java with the project's classes; what it prints goes to out.
	 */
	static Process start(String[] javaArgs, File out) throws Exception
	{
		List command = new ArrayList();
		command.add("java");
		command.add("-cp");
		command.add(location(SMC.class) + File.pathSeparator + location(java_cup.runtime.Symbol.class));
		command.addAll(Arrays.asList(javaArgs));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
	}

	/**
	 * Runs one process per argument list at once and returns what each printed.
	 */
	static String[] run(String mainClass, String[][] args) throws Exception
	{
		Process[] processes = new Process[args.length];
		File[] outs = new File[args.length];
		for (int i = 0; i < args.length; i++)
		{
			outs[i] = File.createTempFile("out", ".txt");
			outs[i].deleteOnExit();
			String[] javaArgs = new String[args[i].length + 1];
			javaArgs[0] = mainClass;
			System.arraycopy(args[i], 0, javaArgs, 1, args[i].length);
			processes[i] = start(javaArgs, outs[i]);
		}
		String[] printed = new String[args.length];
		for (int i = 0; i < args.length; i++)
		{
			if (!processes[i].waitFor(120, TimeUnit.SECONDS)) processes[i].destroyForcibly().waitFor();
			printed[i] = new String(Files.readAllBytes(outs[i].toPath()));
		}
		return printed;
	}

	/**
	 * The example's three SMC processes: keys sk<i>.txt, secrets <secrets><i>.txt.
	 */
	static String[] smc(String publics, String secrets, String[] options) throws Exception
	{
		String[][] args = new String[3][];
		for (int i = 1; i <= 3; i++)
		{
			List a = new ArrayList(Arrays.asList(new String[] {"-K", "examples/sk" + i + ".txt",
				"-P", publics, "-S", "examples/" + secrets + i + ".txt", "-i", "" + i}));
			a.addAll(Arrays.asList(options));
			args[i - 1] = (String[])a.toArray(new String[0]);
		}
		return run("mcs.apps.SMC", args);
	}

	/**
	 * The "label = value" lines that a participant printed, in order, one a line.
	 */
	static String results(String printed)
	{
		StringBuffer sb = new StringBuffer();
		String[] lines = printed.split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].matches("\\w+\t=\t-?\\d+"))
				sb.append(lines[i].replace("\t", " ")).append("\n");
		return sb.toString();
	}
}
