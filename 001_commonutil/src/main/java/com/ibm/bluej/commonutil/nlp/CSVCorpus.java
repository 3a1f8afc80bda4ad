/*
 * Reads corpus files line by line and serves each line as an array of fields split on the
 * separator; a null at end of file makes the base iterator move to the next file.
 */
package com.ibm.bluej.commonutil.nlp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CSVCorpus extends Corpus<String[],BufferedReader> {

    String separator;
    
	public CSVCorpus(String root, String separator) {
		super(root);
		this.separator = separator;
	}
	
	@Override
	protected BufferedReader createIS(InputStream is) {
		return new BufferedReader(new InputStreamReader(is));
	}

	@Override
	protected String[] readIS(BufferedReader is) throws IOException {
	    String line = is.readLine();
	    if (line == null) return null;
	    // The separator is a regular expression for String.split, and trailing empty fields are
	    // dropped.
	    return line.split(separator);
	}

}
