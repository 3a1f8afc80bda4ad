/*
 * Writes corpus items as text, one item per line, through a print stream wrapped around each
 * output stream.
 */
package com.ibm.bluej.commonutil.nlp;

import java.io.OutputStream;
import java.io.PrintStream;

public class LineCorpusWriter extends CorpusWriter<String, PrintStream>
{
	public LineCorpusWriter(String root)
	{
		super(root);
	}

	protected PrintStream createOS(OutputStream os)
	{
		return new PrintStream(os);
	}

	protected void writeOS(PrintStream os, String item)
	{
		// println adds the line separator, which matches LineCorpus reading one line per item.
		os.println(item);
	}
}
