/*
 * Checks the parser the way testlex drives it. Each program is written to a temporary file, its
 * name is set as sourceFilename, and parse is called. Whatever the parser and lexer write to
 * standard error during the parse is captured and returned.
 */
package mcs.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The parser as testlex drives it: sourceFilename, then parse.
 */
public class ParserTest
{
	static String parse(String program) throws Exception
	{
		File f = File.createTempFile("program", ".smc");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(program);
		w.close();
		return parseFile(f.getPath());
	}

	static String parseFile(String sourceFilename) throws Exception
	{
		parser p = new parser();
		p.sourceFilename = sourceFilename;
		PrintStream err = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reported, true));
		try
		{
			p.parse();
		}
		finally
		{
			System.setErr(err);
		}
		return reported.toString();
	}

	@Test
	public void parsesAProgramWithEveryConstruct() throws Exception
	{
		// An empty report means the example program parsed with no error messages.
		assertEquals("", parseFile("examples/program.smc"));
	}

	@Test
	public void reportsAMisplacedToken() throws Exception
	{
		try
		{
			// The missing operand after '+' is an error the parser can't recover from, so parse
			// throws with a message containing "recover".
			parse("BODY { x = (1 + ; }");
			fail("no syntax error");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage().indexOf("recover") >= 0);
		}
	}

	@Test
	public void reportsAnUnknownCharacter() throws Exception
	{
		// The lexer reports '$' through the parser's error routine and skips it, so parse returns
		// normally and the message is found in the captured output.
		String reported = parse("BODY { x = 1 $; }");
		assertTrue(reported, reported.indexOf("Illegal character: '$'") >= 0);
	}
}
