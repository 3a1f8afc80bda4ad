/*
 * Base for functions whose value is a VectorTerm in the public vector field, which getValue
 * returns.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.VectorTerm;

public abstract class VectorFunction extends Function {
	
	public VectorTerm vector;

	public VectorTerm getValue() { return vector; }

}
