package com.ibm.bluej.consistency.term;

/**
 * A term built from parts; ScanTerm (an atom) and Function are the two kinds.
 */
public abstract class CompositeTerm extends ATerm {

	/**
	 * Shared zero-length parts array; being empty, it cannot be written to.
	 */
	public static ATerm[] EMPTY_TERM = new ATerm[0];

	public ATerm[] parts;

	@Override
	public boolean isGround(Binds binds) {
		for (ATerm p : parts)
			if (!p.isGround(binds))
				return false;
		return true;
	}

	@Override
	public boolean isFunctionFree() {
		for (ATerm p : parts)
			if (p instanceof Function || !p.isFunctionFree())
				return false;
		return true;
	}

	/** binds every variable part to the part in the same position of t */
	@Override
	protected void bind(ATerm t, Binds binds) {
		// No length or class check here, unlike matchesInner, so bind only after a successful
		// match.
		ATerm[] tparts = ((CompositeTerm) t).parts;
		for (int i = 0; i < parts.length; i++)
			parts[i].bind(tparts[i], binds);
	}

	/** same length and each part matches; unbound variables are bound as they are met */
	@Override
	protected boolean matchesInner(ATerm t, Binds binds) {
		if (!(t instanceof CompositeTerm))
			return false;
		ATerm[] tparts = ((CompositeTerm) t).parts;
		if (tparts.length != parts.length)
			return false;
		for (int i = 0; i < parts.length; i++)
			if (!parts[i].matchesInner(tparts[i], binds))
				return false;
		return true;
	}

	@Override
	public boolean valueEquals(ATerm t) {
		if (!(t instanceof CompositeTerm))
			return false;
		ATerm[] tparts = ((CompositeTerm) t).parts;
		if (tparts.length != parts.length)
			return false;
		for (int i = 0; i < parts.length; i++)
			if (!parts[i].valueEquals(tparts[i]))
				return false;
		return true;
	}

	@Override
	public int valueHash() {
		int h = ATerm.mdjbFirst();
		// The parts' hashes are folded in order, so the hash depends on part order.
		for (ATerm p : parts)
			h = ATerm.mdjbNext(h, p.valueHash());
		return h;
	}

	/** parts compared in order, a shorter term first when one is a prefix of the other */
	protected int compareParts(CompositeTerm other) {
		int n = Math.min(parts.length, other.parts.length);
		for (int i = 0; i < n; i++) {
			int c = parts[i].compareTo(other.parts[i]);
			if (c != 0)
				return c;
		}
		// p(a) against p(a,b): the first part is equal, so 1 - 2 = -1 puts the shorter term first.
		return parts.length - other.parts.length;
	}
}
