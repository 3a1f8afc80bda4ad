/*
 * Base for functions whose value is a NumberTerm in the public value field, which getValue
 * returns; it stays null until set.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;

public abstract class NumberFunction extends Function {
	
	public NumberTerm value;

	public ATerm getValue() { return value; }

}
