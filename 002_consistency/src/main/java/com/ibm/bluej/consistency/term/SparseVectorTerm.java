/*
 * Value term wrapping a sparse vector as a map from arbitrary keys to mutable doubles; all
 * instances compare equal, and the map is held by reference.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.commonutil.MutableDouble;

import java.util.Map;

public class SparseVectorTerm extends ValueTerm {
	private static final long serialVersionUID = 1L;
	public Map<Object,MutableDouble> value;

	public SparseVectorTerm(Map<Object,MutableDouble> value) {
		this.value = value;
	}
	
	@Override
	public int compareTo(ATerm o) {
		return 0;
	}
	
}
