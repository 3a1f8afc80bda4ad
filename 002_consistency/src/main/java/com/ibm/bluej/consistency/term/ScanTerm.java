package com.ibm.bluej.consistency.term;

import java.util.ArrayList;

/**
 * An atom: parts[0] is its predicate name, the rest its arguments. Equal and hashed by value, so
 * ground atoms serve as map keys.
 */
public class ScanTerm extends CompositeTerm {

	public ScanTerm(ATerm... parts) {
		this.parts = parts;
	}

	/** reads text such as link(A,B,10); each part goes through ValueTerm.basicFromString */
	public static ScanTerm basicFromString(String text) {
		text = text.trim();
		int open = text.indexOf('(');
		// No parenthesis: the whole text becomes a one-part atom holding only the predicate.
		if (open == -1)
			return new ScanTerm(ValueTerm.basicFromString(text));
		// lastIndexOf keeps nested parentheses inside the argument text; a missing close gives -1,
		// which also fails.
		int close = text.lastIndexOf(')');
		if (close < open)
			throw new IllegalArgumentException("Bad term: " + text);
		ArrayList<ATerm> parts = new ArrayList<ATerm>();
		parts.add(ValueTerm.basicFromString(text.substring(0, open).trim()));
		String args = text.substring(open + 1, close).trim();
		if (args.length() > 0) {
			// Splits on every comma, so an argument cannot hold a comma; p() gives only the name.
			for (String a : args.split(","))
				parts.add(ValueTerm.basicFromString(a.trim()));
		}
		return new ScanTerm(parts.toArray(new ATerm[parts.size()]));
	}

	/** true if the (ground) term t fits this pattern under binds; binds are left as they were */
	public boolean matches(ATerm t, Binds binds) {
		// Matching binds variables as it goes; the checkpoint undoes them whether or not it
		// matched.
		Object cp = binds.checkpoint();
		boolean m = matchesInner(t, binds);
		binds.rollback(cp);
		return m;
	}

	/** binds the variables of this pattern to the parts of the ground term t */
	@Override
	public void bind(ATerm t, Binds binds) {
		super.bind(t, binds);
	}

	@Override
	public ATerm ground(Binds binds, Updatable neededBy) {
		ATerm[] gparts = new ATerm[parts.length];
		for (int i = 0; i < parts.length; i++)
			gparts[i] = parts[i].ground(binds, neededBy);
		return new ScanTerm(gparts);
	}

	@Override
	public ATerm valueClone() {
		ATerm[] vparts = new ATerm[parts.length];
		for (int i = 0; i < parts.length; i++)
			vparts[i] = parts[i].valueClone();
		return new ScanTerm(vparts);
	}

	@Override
	public boolean equals(Object o) {
		// Value equality, so two atoms built apart are equal map keys; hashCode follows the same
		// value.
		return o instanceof ScanTerm && valueEquals((ScanTerm) o);
	}

	@Override
	public int hashCode() {
		return valueHash();
	}

	@Override
	public int compareTo(ATerm other) {
		if (!(other instanceof ScanTerm))
			return ATerm.crossClassCompare(this, other);
		return compareParts((ScanTerm) other);
	}

	@Override
	public String toString() {
		// An atom without parts prints as empty text.
		if (parts.length == 0)
			return "";
		StringBuilder buf = new StringBuilder();
		buf.append(parts[0]);
		if (parts.length > 1) {
			buf.append('(');
			for (int i = 1; i < parts.length; i++) {
				if (i > 1)
					buf.append(", ");
				buf.append(parts[i]);
			}
			buf.append(')');
		}
		return buf.toString();
	}
}
