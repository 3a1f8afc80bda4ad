package com.ibm.bluej.consistency.term;

public final class NumberTerm extends ValueTerm {
	private static final long serialVersionUID = 1L;

	public double value;

	public NumberTerm(double value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		// + 0.0 turns -0.0 into 0.0: they are equal, so they must hash alike
		return Double.hashCode(value + 0.0);
	}

	/**
	 * A Function is compared through its current value, as in StringTerm.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof NumberTerm)
			return ((NumberTerm) o).value == value;
		if (o instanceof Function)
			return this.equals(((Function) o).getValue());
		return false;
	}

	/** whole numbers print without a fraction, so link(A,B,10) reads back the same */
	@Override
	public String toString() {
		// Below 1e15 the long cast is exact: 10.0 prints 10, 2.5 prints 2.5, and 1e20 prints
		// 1.0E20.
		if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15)
			return Long.toString((long) value);
		return Double.toString(value);
	}

	@Override
	public int compareTo(ATerm other) {
		if (!(other instanceof NumberTerm))
			return ATerm.crossClassCompare(this, other);
		return Double.compare(value, ((NumberTerm) other).value);
	}
}
