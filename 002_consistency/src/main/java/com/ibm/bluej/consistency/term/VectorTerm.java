/*
 * Value term wrapping a dense double array; all instances compare equal, and clone copies the
 * array so the copy is independent of the original.
 */
package com.ibm.bluej.consistency.term;

import java.util.Arrays;

public class VectorTerm extends ValueTerm {
	private static final long serialVersionUID = 1L;
	public double[] value;

	public VectorTerm(double[] value) {
		this.value = value;
	}
	
	@Override
	public int compareTo(ATerm o) {
		return 0;
	}
	
	@Override
    public VectorTerm clone() { 
        return new VectorTerm(Arrays.copyOf(value, value.length));
    }
}
