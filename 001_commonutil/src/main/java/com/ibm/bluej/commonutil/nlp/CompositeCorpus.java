/*
 * Walks several named corpora in step and serves one map per item of the primary corpus, holding
 * that item and an item from every other corpus. Items are matched by file. The primary file's
 * path below its root, without extension, is the key. Each other iterator then discards files
 * until its current path, without extension, ends with that key. Only the primary iterator decides
 * when iteration ends. The static maxItemId is shared by all instances and, when positive, cuts
 * every file short.
 */
package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.HashMapUtil;
import com.ibm.bluej.commonutil.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompositeCorpus implements Iterable<Map<String,Object>> {

	private Map<String,Corpus> composed;
	private String primaryKey;
	private String primaryRootDir;
    public static int maxItemId = 0;
	
	public CompositeCorpus(Pair<String,Corpus> ... corpus) {
		// The first pair's key names the primary corpus, so at least one pair must be given.
		this(corpus[0].first,HashMapUtil.fromPairs(corpus));
	}
	
	public CompositeCorpus(String primaryKey, Map<String,Corpus> composed) {
		this.composed = composed;
		this.primaryKey = primaryKey;
	    // The canonical root is computed once so next() can strip it from each primary file's
	    // canonical path.
	    primaryRootDir = FileUtil.getCanonicalPath(composed.get(primaryKey).root);
	}
	
	@Override
	public CompositeCorpusIterator iterator() {
		// Each call makes fresh iterators for every corpus, and Corpus.iterator force-closes its
		// oldest iterator once ten are open.
		Map<String,Corpus.CorpusIterator> composedIts = new HashMap<String,Corpus.CorpusIterator>();
		for (Map.Entry<String,Corpus> e : composed.entrySet()) {
			composedIts.put(e.getKey(), e.getValue().iterator());
		}
		return new CompositeCorpusIterator(primaryKey,composedIts,primaryRootDir);
	}
	
	public static class CompositeCorpusIterator implements Iterator<Map<String,Object>> {
	
		Map<String,Corpus.CorpusIterator> composedIts;
		String primaryKey;
		String primaryRootDir;
		
		CompositeCorpusIterator(String primaryKey, Map<String,Corpus.CorpusIterator> composedIts, String primaryRootDir) {
			this.primaryKey = primaryKey;
			this.composedIts = composedIts;
			this.primaryRootDir = primaryRootDir;
		}
		
		String lastSubDir = null;
		Integer lastItemId = null;
		
		@Override
		public boolean hasNext() {
			// The other iterators are assumed to still hold a matching item whenever the primary
			// does.
			return composedIts.get(primaryKey).hasNext();
		}
		
		/**
		 * Both parts are null until the first next().
		 */
		public Pair<String,Integer> getLastObjectId() {
		    return new Pair<String, Integer>(lastSubDir,lastItemId);
		}

		@Override
		public Map<String, Object> next() {
			// Returns null rather than throwing once the primary corpus is exhausted.
			if (!hasNext()) return null;
			Map<String,Object> n = new HashMap<String,Object>();
			Corpus.CorpusIterator primaryIt = composedIts.get(primaryKey);
			Object primaryObj = primaryIt.next();
			Pair<File,Integer> pid = primaryIt.getLastObjectId();
			String primarySubDir = FileUtil.getCanonicalPath(pid.first);
			
			// trim the primarySubDir to compute the sub directory
			if (!primarySubDir.startsWith(primaryRootDir)) {
			    throw new Error("Primary corpus iterator file does not start with root dir");
			}
			
			// If the root is itself a file the paths are equal, so the file name is the key.
			// Otherwise, for root /c and file /c/d/x.txt, the key is /d/x.txt before its extension
			// is dropped.
			if (primaryRootDir.length() == primarySubDir.length()) {
			    // empty subdir
			    lastSubDir = pid.first.getName();
			}
			else {
			    lastSubDir = primarySubDir.substring(primaryRootDir.length());
			}
			// remove any extension for comparison purposes
			lastSubDir = FileUtil.removeExtension(lastSubDir);
			// This is the item number within the primary file, counting from 1.
			lastItemId = pid.second;
			
			n.put(primaryKey, primaryObj);
			for (Map.Entry<String,Corpus.CorpusIterator> e : composedIts.entrySet()) {
				if (e.getKey().equals(primaryKey)) continue;
				Corpus.CorpusIterator otherIt = e.getValue();
				Pair<File,Integer> oid = null;
				Object otherObj = null;
				// An item read from a file that does not match is thrown away along with the rest
				// of that file.
				while (true) {
				    otherObj = otherIt.next();
	                oid = otherIt.getLastObjectId();
				    String thisSubDir = FileUtil.getCanonicalPath(oid.first);
				    // remove an extension, if any, for comparison purposes
				    thisSubDir = FileUtil.removeExtension(thisSubDir);
				    // A suffix test lets the other corpus use another root and extension:
				    // /o/d/x.ser becomes /o/d/x, which ends with /d/x.
				    if (thisSubDir.endsWith(lastSubDir)) break;
				    // Closing the current stream makes the next read open the following file.
				    otherIt.nextFile();
				    System.err.println("On item "+oid.second+" skipping "+e.getKey()+"::"+thisSubDir+" aiming for "+lastSubDir);
				}
				n.put(e.getKey(),otherObj);
			}
			
			// once past maxItemId in a file, move every corpus on to its next file
            if (maxItemId > 0 && lastItemId > maxItemId)
            for (Corpus.CorpusIterator i : composedIts.values()) {
                // With maxItemId 5, the primary item numbered 6 triggers this, so each file yields
                // at most six items.
                i.nextFile();
            }
            
			return n;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}

}
