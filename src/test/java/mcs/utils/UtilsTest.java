/*
 * Utils.getString trims each item and returns null at the end, both for a tokenizer split on line
 * breaks and for a RandomAccessFile read line by line.
 */
package mcs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import org.junit.Test;

public class UtilsTest
{
	@Test
	public void readsTrimmedItemsOfATokenizerUntilTheEnd()
	{
		// Adjacent delimiters such as "\n\r" yield no empty token. The line holding only a space
		// trims to "".
		StringTokenizer st = new StringTokenizer(" GENERIC_V2 \n\r 3\n \nEOF", "\n\r");
		assertEquals("GENERIC_V2", Utils.getString(st));
		assertEquals(3, Utils.getInt(st));
		assertEquals("", Utils.getString(st));
		assertEquals("EOF", Utils.getString(st));
		assertNull(Utils.getString(st));
	}

	@Test
	public void readsTheLinesOfAFileUntilTheEnd() throws Exception
	{
		File f = File.createTempFile("utils", ".txt");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Unlike the tokenizer, the file reader returns the blank line as "". The final line break
		// adds no item.
		w.write("GENERIC_V1\n  12 \n\nx\n");
		w.close();
		RandomAccessFile in = new RandomAccessFile(f, "r");
		assertEquals("GENERIC_V1", Utils.getString(in));
		assertEquals(12, Utils.getInt(in));
		assertEquals("", Utils.getString(in));
		assertEquals("x", Utils.getString(in));
		assertNull(Utils.getString(in));
		in.close();
	}
}
