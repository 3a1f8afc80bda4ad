package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.focus.FocusIndicatorState;

import java.util.ArrayList;
import java.util.List;

/**
 * A term whose value is computed from its parts. A description holds the template; grounding
 * makes a clone with ground parts that is linked to the functions among its parts and to the one
 * that needs it, and recomputes through update when a part changes.
 */
public abstract class Function extends CompositeTerm implements Updatable, Cloneable {

	/** passed as neededBy when a term is grounded only to be looked at, not kept up to date */
	public static Updatable NO_LINK = new TerminalUpdatable() {
		public void update(Function source, Object... msg) {
		}
		public boolean isReady() {
			return false;
		}
		public String toString() {
			return "NO_LINK";
		}
	};

	/** switches the toString of some functions to an infix/argument-count form */
	public static boolean FOR_GCC = false;

	/** who is updated when this function changes */
	protected ArrayList usedBy = new ArrayList<Updatable>();

	/** set by the parser for a \f@key(..) function */
	protected FocusIndicatorState.Indicator focusIndicator;

	/** the name the parser made this function under; null for one made otherwise */
	protected String name;

	public abstract ATerm getValue();

	/**
	 * Calls update(this, msg) on every user that is ready for updates. A user that is a function
	 * nobody uses any more (the grounding that needed it was dropped) is let go instead.
	 */
	public void passUpdate(Object... msg) {
		if (usedBy == null || usedBy.isEmpty())
			return;
		// a user may unlink itself (or others) while it is updated
		Object[] users = usedBy.toArray();
		for (Object u : users) {
			Updatable up = (Updatable) u;
			// Checked before isReady, so a function nobody uses is released even when it has a
			// value, and it is not updated.
			if (up instanceof Function && ((Function) up).usedBy.isEmpty())
				((Function) up).release();
			else if (up.isReady())
				up.update(this, msg);
		}
	}

	/** unlinks this unused function from its function parts, which are let go in turn once unused */
	protected void release() {
		for (ATerm p : parts) {
			if (p instanceof Function) {
				Function f = (Function) p;
				// remove returns false when this was not a user, so a part is released only by the
				// user that emptied its list.
				if (f.usedBy.remove(this) && f.usedBy.isEmpty())
					f.release();
			}
		}
	}

	public void addUsedBy(Updatable user) {
		if (usedBy == null)
			usedBy = new ArrayList<Updatable>();
		usedBy.add(user);
	}

	public List<Updatable> getUsedBy() {
		return usedBy;
	}

	/** ready once a value has been computed */
	public boolean isReady() {
		// An uncomputed function is skipped by passUpdate, so it hears of no change until its
		// first update.
		return getValue() != null;
	}

	/**
	 * A fresh instance of the same class with a copy of the parts, no users and no computed
	 * value.
	 */
	@Override
	public Function clone() {
		Function c;
		try {
			// A new instance through the no-argument constructor starts with the subclass's fields
			// at their initial values.
			c = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			try {
				// Used only when no accessible no-argument constructor exists; Object.clone copies
				// every field shallowly.
				c = (Function) super.clone();
			} catch (CloneNotSupportedException e1) {
				throw new Error(e1);
			}
		}
		// A copy, so ground can replace the clone's parts without touching the template's.
		c.parts = parts.clone();
		// A fresh user list, so changes in the clone never reach the template's users.
		c.usedBy = new ArrayList<Updatable>();
		c.focusIndicator = focusIndicator;
		c.name = name;
		return c;
	}

	public void parserSetsName(String name) {
		this.name = name;
	}

	public void parserSetsFocusIndicator(FocusIndicatorState.Indicator indicator) {
		this.focusIndicator = indicator;
	}

	/** a function without arguments is shared rather than cloned, so it keeps its own users */
	public void zzParserInitUsedBy() {
		if (usedBy == null)
			usedBy = new ArrayList<Updatable>();
	}

	/**
	 * Clones with ground parts, each function part linked to the clone, computes the clone and
	 * links it to neededBy. With NO_LINK nothing is linked, and when no part is a function any
	 * more the value itself is returned. A function without arguments grounds to itself. While a
	 * variable is unbound the clone is only a template: it is not computed.
	 */
	@Override
	public ATerm ground(Binds binds, Updatable neededBy) {
		if (parts.length == 0) {
			// A shared argument-less function is computed once, at its first grounding.
			if (getValue() == null)
				update(this);
			// The link is recorded only when binds is given and neededBy is a real user.
			if (neededBy != NO_LINK && neededBy != null && binds != null) {
				zzParserInitUsedBy();
				binds.addFunctionUnlink(this, neededBy);
			}
			return this;
		}
		// With NO_LINK the parts are grounded unlinked and the clone is never recorded in binds.
		boolean link = neededBy != NO_LINK;
		Function g = clone();
		boolean constant = true;
		for (int i = 0; i < parts.length; i++) {
			g.parts[i] = parts[i].ground(binds, link ? g : NO_LINK);
			// constant stays true only when every grounded part is ground and not a function, so
			// the value cannot change later.
			if (g.parts[i] instanceof Function || !g.parts[i].isGround(binds))
				constant = false;
		}
		// A variable is still unbound: the clone is returned uncomputed and unrecorded.
		if (!g.isGround(binds))
			return g;
		g.update(this);
		// For a look at constant parts only the value is returned; a linked clone is kept so its
		// users hear of changes.
		if (!link && constant)
			return g.getValue();
		if (link && binds != null)
			binds.addFunctionUnlink(g, neededBy);
		return g;
	}

	@Override
	public boolean isFunctionFree() {
		return false;
	}

	/** compares the current value with t */
	@Override
	protected boolean matchesInner(ATerm t, Binds binds) {
		// NO_LINK leaves no links behind; an unbound part means no match, and nothing gets bound.
		ATerm v = isGround(binds) ? ground(binds, NO_LINK) : null;
		if (v == null)
			return false;
		return ATerm.getTerm(v).valueEquals(ATerm.getTerm(t));
	}

	/**
	 * Nothing to bind: a function's value is computed, not matched.
	 */
	@Override
	protected void bind(ATerm t, Binds binds) {
	}

	@Override
	public boolean valueEquals(ATerm t) {
		ATerm v = getValue();
		// v == this is excluded, since calling valueEquals on it would recurse without end.
		return v != null && v != this && v.valueEquals(ATerm.getTerm(t));
	}

	@Override
	public int valueHash() {
		return getValue().valueHash();
	}

	/** a constant copy of the current value */
	@Override
	public ATerm valueClone() {
		ATerm v = getValue();
		if (v instanceof ValueTerm)
			return ((ValueTerm) v).clone();
		return v.valueClone();
	}

	@Override
	public int compareTo(ATerm other) {
		ATerm v = getValue();
		ATerm ov = ATerm.getTerm(other);
		// Without a usable value on both sides, ordering falls back to the class comparison.
		if (v == null || v == this || ov == null || ov == other)
			return ATerm.crossClassCompare(this, other);
		return v.compareTo(ov);
	}

	/** the name made under, else read off the class: FuncSize prints as \size */
	protected String functionName() {
		if (name != null)
			return name;
		String n = getClass().getSimpleName();
		// The length check keeps a class named just Func whole.
		if (n.startsWith("Func") && n.length() > 4)
			n = n.substring(4);
		return "\\" + Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(functionName());
		if (focusIndicator != null)
			buf.append(focusIndicator);
		if (parts != null && parts.length > 0) {
			buf.append('(');
			for (int i = 0; i < parts.length; i++) {
				if (i > 0)
					buf.append(", ");
				buf.append(parts[i]);
			}
			buf.append(')');
		}
		return buf.toString();
	}
}
