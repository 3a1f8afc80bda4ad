package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.FunST;

import java.io.File;
import java.io.IOException;

/**
 * Rewrites the items of one corpus into a new corpus, file by file.
 *
 * @param <S> Original Corpus object type
 * @param <T> New Corpus object type
 */
public class CorpusRewriter<S,T> {

    public String renameExtension;
	
    /**
     * Check to see if two directory names are compatible
     * @param corpusRoot
     * @param corpusWriterRoot
     */
	public static void verifyDirectories(File corpusRoot, File corpusWriterRoot) {
	    // Guards against reading and writing the same tree, where rewriting would overwrite or
	    // reread its own output.
	    try {
    		if (corpusRoot.exists()) {
    			String from = FileUtil.ensureSlash(corpusRoot.getCanonicalPath());
    			String to = FileUtil.ensureSlash(corpusWriterRoot.getCanonicalPath());
    			if (from.equals(to)) throw new IllegalArgumentException(from+" same as "+to);
    			// Both paths end in a slash, so "/a/b/" and "/a/bc/" are not taken as nested.
    			if (from.startsWith(to) || to.startsWith(from))
    				throw new IllegalArgumentException("One is a subdirectory of the other: "+from+", "+to);
    		}
    		else {
    			throw new IllegalArgumentException("File or directory does not exist: "+corpusRoot.toString());
    		}
	    }
        catch (IOException ioe) { throw new IllegalArgumentException("Bad directory names: "+ioe.toString()); }
	}
	
	private Corpus<S,?> corpus;
	private CorpusWriter<T,?> corpusWriter;
	private FunST<S,T> funST;
	/**
	 * Exactly one of funST and funSCT is set, depending on which constructor was used.
	 */
	private FunST<S,? extends Iterable<T>> funSCT;
	
	public CorpusRewriter(Corpus<S,?> corpus, CorpusWriter<T,?> corpusWriter, FunST<S,T> funST) {
		this.corpus = corpus;
		this.corpusWriter = corpusWriter;
		verifyDirectories(corpus.root,new File(corpusWriter.root));
		this.funST = funST;
	}
	
	/**
	 * Sets both the corpus and the writer to use compressed files.
	 */
	public void bothCompressed() {
	    corpus.compressed = true;
	    corpusWriter.compressed = true;
	}

	public CorpusRewriter(FunST<S,? extends Iterable<T>> funSCT, Corpus<S,?> corpus, CorpusWriter<T,?> corpusWriter) {
		this.corpus = corpus;
		this.corpusWriter = corpusWriter;
		verifyDirectories(corpus.root,new File(corpusWriter.root));
		this.funSCT = funSCT;
	}

	/**
	 * Add a filter to the {@link corpus} so that files with the same name don't overwrite
	 */
    public void noOverwrite() {
        corpus.fileFilter =new Corpus.FileFilter() {
            public boolean shouldProcess(File f) {
                // The writer root ends in a slash, so the relative path is simply appended.
                return !new File(corpusWriter.root + getRelativeTarget(f)).exists();
            }
        };
    }
	
    private String getRelativeTarget(File corpusFile) {
        String relative = corpus.getRelativePath(corpusFile);
        if (renameExtension != null) {
            int dot = relative.lastIndexOf('.');
            // For example "d/x.txt" with "xml" becomes "d/x.xml", and "d/x" becomes "d/x.xml"; a
            // dot in a directory name does not count.
            if (dot == -1 || dot < relative.lastIndexOf(File.separatorChar)) relative += "."+renameExtension;
            else relative = relative.substring(0,dot+1)+renameExtension;
        }
        
        return relative;
    }

    private long itemCount = 0;
	  public void rewrite() {
		Corpus<S,?>.CorpusIterator it = corpus.iterator();
		while (it.hasNext()) {
		    itemCount++;
			S item = it.next();
			File f = it.getLastObjectId().first;
			String relative = getRelativeTarget(f);
			if (itemCount % 50000 == 0) System.out.println("On item "+itemCount+" at "+relative);
			if (funST != null) {
				T x = funST.f(item);
				// A null result writes nothing, so a source file whose items all give null
				// produces no output file.
				if (x == null) System.err.println("Nothing for "+relative);
	    		else corpusWriter.write(relative, x);
			}
			else {
				for (T ni : funSCT.f(item)) {
					corpusWriter.write(relative, ni);
				}
			}
		}
		// Closing flushes the last file, and compressed output is incomplete without it.
		corpusWriter.close();
	}
	
	
}
