package com.ibm.bluej.commonutil.nlp;

/**
 * Generate CorpusLimit objects to maintain CorpusIteration state
 * 
 */
public interface CorpusLimitFactory<T> {

	/**
	 * Called once per iterator, so each iteration keeps its own limit state.
	 */
	CorpusLimit<T> getLimit();

}
