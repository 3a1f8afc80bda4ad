/*
 * Read-only Collection of terms that is also a Function whose value is itself. Emptiness is
 * derived from size, and every mutating method throws, as do toArray, containsAll and the value
 * hash, equality and clone operations. Subclasses must supply the remaining Collection methods,
 * such as size, iterator and contains.
 */
package com.ibm.bluej.consistency.term;

import java.util.Collection;

public abstract class TermCollection extends Function implements Collection<ATerm> {

    public int valueHash() {
        throw new UnsupportedOperationException("TermCollection cannot be used in valueHash/valueEquals/valueClone");
    }
    public boolean valueEquals(ATerm t) {
        throw new UnsupportedOperationException("TermCollection cannot be used in valueHash/valueEquals/valueClone");
    }
    public ATerm valueClone() {
        throw new UnsupportedOperationException("TermCollection cannot be used in valueHash/valueEquals/valueClone");
    }
    
	public boolean isEmpty() {
		// Relies entirely on the subclass size, so a size of 0 means empty.
		return size()==0;
	}

	public Object[] toArray() {
		throw new UnsupportedOperationException("not implemented");
	}

	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException("not implemented");
	}

	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException("not implemented");
	}

	/**
	 * Every mutator throws, so code holding this object as a plain Collection can never change its
	 * members.
	 */
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("no modification allowed!");
	}

	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("no modification allowed!");
	}

	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("no modification allowed!");
	}

	public boolean add(ATerm e) {
		throw new UnsupportedOperationException("no modification allowed!");
	}

	public boolean addAll(Collection<? extends ATerm> c) {
		throw new UnsupportedOperationException("no modification allowed!");
	}

	public void clear() {
		throw new UnsupportedOperationException("no modification allowed!");
	}

    @Override
    public ATerm getValue() {
        // Returning itself means that ValueTerm.valueEquals, which unwraps a Function, gets the
        // collection back.
        return this;
    };
}
