package com.ibm.bluej.consistency.term;

import java.util.Iterator;

/**
 * A check that can also produce the bindings that make it true, so a formula can be grounded
 * through it.
 */
public abstract class ExpandTerm extends CheckTerm {

	/** about how many bindings expand would give; Integer.MAX_VALUE when it cannot expand yet */
	public abstract int estimateExpand(Binds binds);

	/** the bindings, beyond binds, under which the check holds */
	public abstract Iterator<Binds> expand(Binds binds);
}
