package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.Pair;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

/**
 * A directory of documents that can be treated as a single unit.
 */
public abstract class Corpus<T, IS extends Closeable> implements Iterable<T> {
	
	/**
	 * May be a single file or a directory; directories are walked depth-first.
	 */
	protected File root;

	/**
	 * Interface to determine which objects should be processed (e.g., for which objects
	 * an annotator should do some work) 
	 *
	 */
	public static interface FileFilter {
	    boolean shouldProcess(File t);
	}

    public FileFilter fileFilter;
	
	public static interface ItemFilter<T> {
        boolean shouldProcess(T t);
    }

	public ItemFilter<T> itemFilter;
	
	/**
	 * Subclasses that need the file name override this; by default the name is ignored.
	 */
	protected IS createIS(InputStream is, String filename) throws IOException {
	    return createIS(is);
	}
	
	protected abstract IS createIS(InputStream is) throws IOException;
	
	protected abstract T readIS(IS is) throws IOException;
	
	public boolean circular = false;
	public boolean compressed = false;
	public CorpusLimitFactory<T> corpusLimitFactory;

	public interface FileChangedHandler {
	    /**
	     * lastFile is null before the first file, nextFile is null once the end of the corpus is reached
	     * @param lastFile
	     * @param nextFile
	     */
	    void handleChange(File lastFile, File nextFile);
	}

	/**
	 * A handler to call back to when the Corpus has just started reading from a new file
	 */
	public FileChangedHandler fileChangedHandler;

	public String reportPre = null;
	public int reportEvery = 0;
	

	/**
	 * Makes a Corpus for iterating over files with the root directory root.
	 * 
	 * @param root the path of a file or a directory
	 */
	public Corpus(String root) {
		this.root = new File(root);
	}
	
	/**
	 * Return a filename relative to the root for a given target File.
	 * 
	 * @param corpusFile
	 */
	public String getRelativePath(File corpusFile) {
		// Removes every occurrence of the root path, not only a leading one.
		String relative = corpusFile.getPath().replace(root.getPath(), "");
		if(relative.startsWith(File.separator)) {
			relative = relative.substring(1);
		}
		return relative;
	}
	
	/**
	 * Sorted in descending name order because each entry is pushed to the front of the queue,
	 * which leaves the files in ascending order.
	 */
	private static class FileNameComparator implements Comparator<File> {
	    public int compare(File o1, File o2) {
	        return o2.getName().compareTo(o1.getName());
	    }
	}
	
	FileNameComparator fnc = new FileNameComparator();
	
	/**
	 * Iterates over items of all files under the root; an item is first read ahead by hasNext and
	 * then handed out by next.
	 */
	public class CorpusIterator implements Iterator<T> {

		protected File currentFile = null;
	      private int itemNumber = 0;
	      
	      protected LinkedList<File> files = new LinkedList<File>();
	      
	      protected boolean forceClosed = false;

	      private CorpusLimit<T> corpusLimit;
	      
	      private int totalItemNumber = 0;

	    protected CorpusIterator() {
	        if (corpusLimitFactory != null)
	            corpusLimit = corpusLimitFactory.getLimit();
            files.add(root);
		}

	    private T nextItem = null;
	    
	    @Override
		public boolean hasNext() {
	        // A null read-ahead means "not fetched yet", so a null item cannot be told apart from
	        // the end.
	        if (nextItem != null) return true;
	        nextItem = getNextObject();
	        return nextItem != null;
		}

		@Override
		public T next() {
		    if (nextItem != null) {
		        T ret = nextItem;
		        nextItem = null;
		        return ret;
		    }
		    return getNextObject();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		public void finalize() {
		    close();
		}
		
		/**
		 * Returns the file and item number of the last item that was served up.
		 */
		public Pair<File,Integer> getLastObjectId() {
		    // The item number counts from 1 within the current file and is reset to 0 on a file
		    // change.
		    return new Pair<File,Integer>(currentFile,itemNumber);
		}
		
		/**
		 * get the canonical name of the last object. For a file, this is its full name.
		 * For objects within a file, this is the filename.
		 */
		public String getLastFileName() {
		    try { return currentFile.getCanonicalPath(); }
		    catch (IOException ioe) { throw new Error(ioe); }
		}
		
		/**
		 * Jumps to the next directory under the root and places all its files in the queue.
		 */
		public void nextDirectory() {
		    close();
		    // Files met before the next directory are discarded without being read.
		    do currentFile = files.removeFirst();
		    while (!currentFile.isDirectory());
		    File[] subFiles = currentFile.listFiles();
		    Arrays.sort(subFiles,fnc);
		    for (File f : subFiles) files.addFirst(f);
		}
		
		/**
		 * Shortcut to force the iterator to the next file in the corpus.
		 */
		public void nextFile() {
		    // Only closing the stream is needed: the next read sees no stream and moves on to the
		    // next file.
		    close();
		}
		
		private File getNextFile() {
		    File prevFile = currentFile;
		    do {
		        // A null list marks an exhausted or limited iterator; it stays null from then on.
		        if (files == null) {
		            currentFile = null;
		        }
		        else if (files.isEmpty()) { 
		            // nothing left in the list
		            if (circular) {
		                // Circular mode restarts from the root, so an empty corpus with this flag
		                // would recurse without end.
		                files.add(root);
		                return getNextFile();
		            }
		            removeFromOpenIterators(this);
		            files = null; currentFile = null;
		        }
		    	else {
		    		currentFile = files.removeFirst();
		    		if (currentFile.isDirectory()) {
	                    File[] subFiles = currentFile.listFiles();
	                    Arrays.sort(subFiles,fnc);
			    		for (File f : subFiles) files.addFirst(f);
			    		// Recursion reads the directory's first child; this call's prevFile is
			    		// lost, so the handler is told about the change from the directory itself.
			    		return getNextFile();
		    		}
		    	}
		    }
		    while (currentFile != null && fileFilter != null && !fileFilter.shouldProcess(currentFile));
		    // Not called when nothing was ever read and nothing is left, so an empty corpus
		    // triggers no callback.
		    if ((prevFile != null || currentFile != null) && fileChangedHandler != null)
		        fileChangedHandler.handleChange(prevFile, currentFile);
	    	return currentFile;
		}
		
		private IS makeIS(File f) {
		    try {
		        InputStream is = FileUtil.fastStream(f);
		        if (compressed)
                    is = new GZIPInputStream(is);
		        return createIS(is,f.getCanonicalPath());
		    }
		    catch (EOFException eof) {
		        // empty file, go on to the next
		        f = getNextFile();
		        if (f == null) return null;
		        else return makeIS(f);
		    }
		    catch (IOException fnf) {
		        System.err.println("On file: "+FileUtil.getCanonicalPath(f));
		        throw new Error(fnf);
		    }
		}
		
		public void close() {
		    try {
		        if (currentIS != null)
		            currentIS.close();
		        currentIS = null;
		    }
		    catch (IOException ioe) { /** ignore */ }		    
		}
		
		/**
		 * Reopens the file and rereads the first itemNumber items, so this costs time linear in
		 * the position within the file.
		 */
		private void ensureOpen() {
		    // iterator responsiveness - if this iterator has been closed (because there were too 
		    // many open to create a new one), then reopen it and seek to wherever it was
	          if (forceClosed) {
	              forceClosed = false;
	              openIterators.add(new WeakReference<CorpusIterator>(this));
	              if (currentFile != null) {
	                  currentIS = makeIS(currentFile);
	                  if (currentIS == null) return;
	                  for (int i = 0; i < itemNumber; i++) {
	                      try { readIS(currentIS); }
	                      catch (Exception e) {
	                          throw new Error(e);
	                      }
	                  }
	              }
	          }
		}
		
		private IS currentIS = null;
		
		private T getNextObject() {
		
		    T sent = null;	    	    
			do {
		        // A force-closed iterator reopens its file before it reads on, or moves on.
		        ensureOpen();
		        if (currentIS != null) {
		            try {
		                // A subclass returns null at the end of a file, which moves on to the next
		                // file.
		                sent = readIS(currentIS);
		            }
		            catch (EOFException eof) {
		                sent = null;
		            } catch (StreamCorruptedException e) {
                        try {
                            System.err.println("skipping rest of corrupted file: "+currentFile.getCanonicalPath());
                            sent = null;
                        }
                        catch (Exception e2) {System.err.println("corrupted file");}
                    }
		            catch (Exception ioe) { ioe.printStackTrace(); throw new Error(ioe); }
		        }
		        
		        if (sent == null) {
		            close();
		            // if nothing has been read in, try to reset to the next file
		            File nextFile = getNextFile();
		            if (nextFile == null) {
		                return null;
		            }
		            itemNumber = 0;
		            currentIS = makeIS(nextFile);
		            if (currentIS == null) return null;
		        }
		        else {
		            // The counts include items the item filter then rejects.
		            itemNumber++;
		            totalItemNumber++;
		            if (reportEvery > 0 && totalItemNumber % reportEvery == 0) {
		                System.out.println(Lang.NVL(reportPre,"On sentence")+" "+totalItemNumber);
		            }
		        }
		    } while (sent == null || (itemFilter != null && !itemFilter.shouldProcess(sent)));
			// The limit sees only items that passed the filter; once it declines, the iterator
			// stays ended.
			if (corpusLimit != null && ! corpusLimit.continueOnItem(sent)) {
			    // corpus limit has been reached
			    currentFile = null; files = null;
			    close();
			    return null;
			}
			return sent;
		}
	}
	
	private void removeFromOpenIterators(CorpusIterator it) {
        Iterator<WeakReference<CorpusIterator>> itWit = openIterators.iterator();
        while (itWit.hasNext()) {
            if (itWit.next().get() == it) {
                itWit.remove(); break;
            }
        }
	}
	
	public static final int MAX_OPEN_ITERATORS = 10;
	
	private LinkedList<WeakReference<CorpusIterator>> openIterators = new LinkedList<WeakReference<CorpusIterator>>();
	
	@Override
	public CorpusIterator iterator() {
	    // At most MAX_OPEN_ITERATORS streams stay open; the oldest is closed and reopens by
	    // seeking when it is used again.
	    if (openIterators.size() >= MAX_OPEN_ITERATORS) {
	        // kill the oldest iterator
	        CorpusIterator it = null;
	        do {
                it = openIterators.remove().get();
	        } while (it == null && openIterators.size() > MAX_OPEN_ITERATORS);
	        if (it != null) {
	            // signal this iterator is closed
	            it.forceClosed = true;
	            it.close();
	        }
	    }
	    CorpusIterator nit = new CorpusIterator();
	    openIterators.add(new WeakReference<CorpusIterator>(nit));
		return nit;
	}
	
}
