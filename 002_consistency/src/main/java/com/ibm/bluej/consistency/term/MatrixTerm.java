/*
 * Value term wrapping a double matrix; all instances compare equal, and clone returns the same
 * instance, so the array is shared.
 */
package com.ibm.bluej.consistency.term;

public class MatrixTerm extends ValueTerm {
	private static final long serialVersionUID = 1L;
	public double[][] value;

	public MatrixTerm(double[][] value) {
		this.value = value;
	}
	
	@Override
	public int compareTo(ATerm o) {
		return 0;
	}
	
	@Override
    public MatrixTerm clone() { 
        return this;
    }
}
