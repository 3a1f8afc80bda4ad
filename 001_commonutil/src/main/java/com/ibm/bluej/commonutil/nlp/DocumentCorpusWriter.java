/*
 * Writes each string item verbatim through a PrintStream into the file named by its relative path,
 * adding no separator between items.
 */
package com.ibm.bluej.commonutil.nlp;

import java.io.OutputStream;
import java.io.PrintStream;

public class DocumentCorpusWriter extends CorpusWriter<String,PrintStream> {
    
    public DocumentCorpusWriter(String root) {
        super(root);
    }

    @Override
    protected PrintStream createOS(OutputStream os) {
        return new PrintStream(os);
    }

    @Override
    protected void writeOS(PrintStream os, String item) {
        os.print(item);
    }

}
