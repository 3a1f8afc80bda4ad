package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * A CompositeCorpusMaker lets you extend a corpus at a per object level. All work is done through
 * iteration, so you don't need to store everything in memory.
 */
public class CompositeCorpusMaker {
	
	/**
	 * The composite corpus whose items are extended.
	 */
	CompositeCorpus compCorpus;

 	/**
 	 * A function that can extract features suitable for extending the corpus.
	 */
	FunST<Map<String, Object>, Serializable> compositeExtender;
	
	/**
	 * The root of the extended corpus. Subdirectories of this are determined
	 * by the files of the primary corpus.
	 */
	String extensionRoot;
	
	/**
	 * An extension to add to files in the original object corpus
	 */
	String extensionExt;
	
	
	
	/**
	 * When set, output files are gzip-compressed, so readers must open them as compressed.
	 */
	public boolean compress = false;
	
	public int reportEvery = 0;
	
	/**
	 * When set, an output file that already exists is left untouched and every item of its source
	 * file is skipped.
	 */
	public boolean noOverwrite = true;
	
	public CompositeCorpusMaker(CompositeCorpus compCorpus,
			FunST<Map<String,Object>, Serializable> compositeExtender, String extensionRoot, String extensionExt) {
		super();
		this.compCorpus = compCorpus;
		this.compositeExtender = compositeExtender;
		this.extensionRoot = FileUtil.ensureSlash(extensionRoot);
		this.extensionExt = extensionExt;
		if (this.extensionExt != null && this.extensionExt.startsWith(".")) this.extensionExt = this.extensionExt.substring(1);
	}
	
	/**
	 * Writes one serialized extension object per item, one output file per primary corpus file, so
	 * the output mirrors the primary corpus's layout item for item.
	 */
	public void extend() {
		ObjectOutputStream os = null; // currently open output
		try {
			int itemNumber = 0;
			CompositeCorpus.CompositeCorpusIterator it = compCorpus.iterator();
			String currentFile = null;
			boolean skipFile = false;
			while (it.hasNext()) {
			    if (reportEvery > 0) {
                    itemNumber++;
                    if (itemNumber % reportEvery == 0) System.out.println("On "+itemNumber);
			    }
				Map<String,Object> m = it.next();
				Pair<String,Integer> id = it.getLastObjectId();
				// Items arrive grouped by file, so a change in the file id closes the previous
				// output before the next opens; if a file reappeared later, its output would be
				// overwritten.
				if (currentFile == null || !currentFile.equals(id.first)) {
				    skipFile = false;
					if (os != null) os.close();
					String outfilename = extensionRoot;
					if (extensionExt != null) outfilename += id.first+"."+extensionExt;
					else outfilename += id.first;
					if (reportEvery > 0) System.out.println("on file "+outfilename);
					File file = new File(outfilename);
					if (noOverwrite && file.exists()) {
					    skipFile = true; os = null;
					    System.out.println("file exists");
					}
					else {
					    FileUtil.ensureWriteable(file);
    				    OutputStream s = new FileOutputStream(file);
    					if (compress) {
    						s = new GZIPOutputStream(s);
    					}
    				    os = new ObjectOutputStream(s);
					}
				    currentFile = id.first;
				}
				// The extender is not called for skipped files, so it must not be relied on for
				// side effects there.
				if (!skipFile) os.writeObject(compositeExtender.f(m));
			}
			if (os != null) os.close();
		}
		catch (Exception e) {
			// Any failure, including I/O, ends the run as an Error, after the current output file is
			// closed.
			try { if (os != null) os.close(); } catch (Exception e2) {}
			throw new Error(e);
		}
	}
	
}
