package com.ibm.bluej.commonutil.nlp;

/**
 * Callback to Corpus iterator to manage its termination
 *
 */
public interface CorpusLimit<T> {
	/**
	 * Return false to end the iteration; the item passed in is then not returned.
	 */
	boolean continueOnItem(T t);
}
