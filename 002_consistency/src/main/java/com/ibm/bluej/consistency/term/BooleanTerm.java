/*
 * Holds a single true or false value as a term; equality looks through a Function to its current
 * value, so TRUE equals a function currently evaluating to true.
 */
package com.ibm.bluej.consistency.term;

public final class  BooleanTerm extends ValueTerm {

	/** True-False */
	public BooleanTerm(boolean value) {
		this.value = value;
	}
	
	public final static BooleanTerm TRUE = new BooleanTerm(true);
	public final static BooleanTerm FALSE = new BooleanTerm(false);
	
	public boolean value;

	private static final long serialVersionUID = 1L;

	
	@Override
	public int hashCode() {
		return value?1:0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BooleanTerm)
			return ((BooleanTerm) o).value == value;
		if (o instanceof Function)
			return this.equals(((Function) o).getValue()); 
		return false;
	}
	
	@Override
	public String toString() {
		return value?"TRUE":"FALSE";
	}

	@Override
	public int compareTo(ATerm other) {
		if (!(other instanceof BooleanTerm))
			return crossClassCompare(this, other);
		if (this.value == ((BooleanTerm) other).value)
			return 0;
		// Among BooleanTerms, false sorts before true; other term classes are ordered by class
		// name.
		return this.value?1:-1;
	}
}
