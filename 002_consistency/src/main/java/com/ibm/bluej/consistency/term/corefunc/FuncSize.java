/*
 * Numeric function whose value is the element count of the collection held by its single part.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncSize extends SimpleNumberFunction {

	public FuncSize() { }
	
	protected double compute() {
		assert(parts.length == 1);
		return ATerm.getCollection(parts[0]).size();
	}

}
