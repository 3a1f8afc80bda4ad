package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes items into files under a root, keeping one file open at a time.
 */
public abstract class CorpusWriter<T,OS extends Closeable> {
    
    public boolean compressed = false;

    protected String root;

    public CorpusWriter(String root) {
        this.root = FileUtil.ensureSlash(root);
    }
    
    /**
     * Creates an output stream from the generic OutputStream that this class
     * is managed in
     * @param os
     */
    protected abstract OS createOS(OutputStream os);

    /**
     * Writes to the current output stream
     */
    protected abstract void writeOS(OS is, T item);

    private OS currentOS;
    
    private String currentRelative;
    
    public void write(String relativePath, T item) {

        // Consecutive writes to the same path append; returning to an earlier path reopens that
        // file and truncates it.
        if (currentRelative != null && currentRelative.equals(relativePath)) {
            // no change
            writeOS(currentOS, item);
        }
        else {
            close();
            // need to open a new file
            currentRelative = relativePath;
            currentOS = makeOS(new File(root+currentRelative));
            writeOS(currentOS, item);
        }
    }

    public void close() {
        // A later write opens its file afresh.
        currentRelative = null;
        if (currentOS != null) {
            try {
                currentOS.close();
            }
            catch (Exception e) {
                throw new Error(e);
            }
            finally {
                currentOS = null;
            }
        }
    }

    private OS makeOS(File file) {
        // Called before opening so that the file can be created in its directory.
        FileUtil.ensureWriteable(file);
        try {
            OutputStream os = new FileOutputStream(file);
            if (compressed) {
                os = new GZIPOutputStream(os);
            }
            return createOS(os);
        }
        catch (Exception e) {
            throw new Error(e);
        }
    }

}
