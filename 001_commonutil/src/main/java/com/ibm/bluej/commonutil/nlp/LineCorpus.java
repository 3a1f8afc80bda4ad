/*
 * A corpus whose items are single lines of text, read through a buffered reader wrapped around
 * each input stream.
 */
package com.ibm.bluej.commonutil.nlp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LineCorpus extends Corpus<String, BufferedReader>
{
	public LineCorpus(String root)
	{
		super(root);
	}

	protected BufferedReader createIS(InputStream is)
	{
		return new BufferedReader(new InputStreamReader(is));
	}

	protected String readIS(BufferedReader is) throws IOException
	{
		// readLine drops the line terminator and returns null at end of stream.
		return is.readLine();
	}
}
