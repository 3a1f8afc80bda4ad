/*
 * Resolves a variable through Binds: grounding substitutes its bound value, matching binds it on
 * first sight and afterwards demands an equal value, and equality, hashing and ordering go by
 * varNum alone.
 */
package com.ibm.bluej.consistency.term;

/**
 * A variable; Binds holds its value under varNum. The variable named "_" matches anything and is
 * never bound.
 */
public class VarTerm extends ATerm {

	public static final String ANONYMOUS = "_";

	public int varNum;
	public String name;

	public VarTerm(String name, int varNum) {
		this.name = name;
		this.varNum = varNum;
	}

	private boolean isAnonymous() {
		return ANONYMOUS.equals(name);
	}

	@Override
	public ATerm ground(Binds binds, Updatable needsIt) {
		// Without binds there is nothing to look up, so the variable stays as it is.
		if (binds == null || isAnonymous())
			return this;
		ATerm b = binds.get(this);
		return b == null ? this : b;
	}

	@Override
	public boolean isGround(Binds binds) {
		return binds != null && !isAnonymous() && binds.get(this) != null;
	}

	@Override
	public boolean valueEquals(ATerm t) {
		// The name is ignored, so two variables with the same varNum count as equal.
		return t instanceof VarTerm && ((VarTerm) t).varNum == varNum;
	}

	@Override
	public int valueHash() {
		return varNum;
	}

	@Override
	protected void bind(ATerm t, Binds binds) {
		if (!isAnonymous())
			binds.set(this, t);
	}

	@Override
	protected boolean matchesInner(ATerm t, Binds binds) {
		if (isAnonymous())
			return true;
		ATerm b = binds.get(this);
		if (b == null) {
			// First sight binds; a later part then compares. For example, link(A,A) against
			// link(x,y) binds A to x, then x against y fails.
			binds.set(this, t);
			return true;
		}
		return b.valueEquals(t);
	}

	@Override
	public ATerm valueClone() {
		// A variable has no value to copy, so it is its own clone.
		return this;
	}

	@Override
	public boolean isFunctionFree() {
		return true;
	}

	@Override
	public int compareTo(ATerm other) {
		if (!(other instanceof VarTerm))
			return ATerm.crossClassCompare(this, other);
		return Integer.compare(varNum, ((VarTerm) other).varNum);
	}

	@Override
	public String toString() {
		return name;
	}
}
