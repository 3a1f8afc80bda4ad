package com.ibm.bluej.commonutil.nlp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * A corpus where each file is read as a single document string
 */
public class DocumentCorpus extends Corpus<String,BufferedReader> {

    private String charset;
    
	public DocumentCorpus(String root) {
		super(root);
	}

	/**
	 * @param charset the charset used to read in the files ("UTF-8", excluding quotes, would be the most common)
	 */
    public DocumentCorpus(String root, String charset) {
        super(root);
        this.charset = charset;
    }
    
	@Override
	protected BufferedReader createIS(InputStream is) {
	    try {
            return charset == null ? new BufferedReader(new InputStreamReader(is)) : new BufferedReader(new InputStreamReader(is,charset));
        } catch (UnsupportedEncodingException e) {
            throw new Error(e);
        }
	}

	@Override
	protected String readIS(BufferedReader is) throws IOException {
	    StringBuffer fStr = new StringBuffer();
	    try {
            String line = null;
            while ((line = is.readLine()) != null) {
                fStr.append(line).append("\n");
            }
            // Closing the reader makes the next read throw, which moves the iterator on to the
            // next file.
            is.close();
        } catch (IOException e) {
            // An I/O error is treated as the end of the file.
            return null;
        }
        return fStr.toString();
	}

}
