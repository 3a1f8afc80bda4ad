package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.FormulaCreate;

import java.util.List;

/**
 * Wraps the create of a grounding whose check conditions could not be decided when it was
 * grounded (a part is a function that may still change). The inner create is added only while
 * every such condition has the truth the formula asks for, and dropped when one changes.
 */
public class FunctionConditional extends TerminalUpdatable implements FormulaCreate {
	private FormulaCreate inner;
	private Function[] checks;
	private boolean[] positive;
	private Object unlink;
	private Formula origin;
	private boolean active;
	private boolean innerOn;

	public FunctionConditional(FormulaCreate inner, Formula formula, List<Integer> conditions, Binds binds) {
		this.inner = inner;
		checks = new Function[conditions.size()];
		positive = new boolean[conditions.size()];
		for (int i = 0; i < checks.length; i++) {
			int ci = conditions.get(i);
			// Each condition is grounded with this as its user, so a change in its value reaches
			// update; the listed conditions must ground to functions.
			checks[i] = (Function) formula.condition[ci].ground(binds, this);
			positive[i] = formula.isPositive(ci);
		}
		// Must follow the loop: it takes the links the groundings above recorded, so drop can undo
		// them.
		unlink = binds.popUnlinks();
	}

	private boolean holds() {
		for (int i = 0; i < checks.length; i++) {
			// Every condition must have its formula's sign; one mismatch keeps the inner create
			// off.
			if (ATerm.getBoolean(checks[i]) != positive[i])
				return false;
		}
		return true;
	}

	public double getWeight() {
		// The inner create's weight counts only while it is on.
		return innerOn ? inner.getWeight() : 0;
	}

	public boolean isGarbage() {
		return inner == null || inner.isGarbage();
	}

	public void drop() {
		// Turns the inner create off before the links go, and then drops it.
		dropConditional();
		Binds.unlink(unlink);
		unlink = null;
		if (inner != null)
			inner.drop();
	}

	public void dropConditional() {
		active = false;
		if (innerOn) {
			innerOn = false;
			inner.dropConditional();
		}
	}

	public void add(Formula origin) {
		this.origin = origin;
		// active makes isReady true, so changes reach update only after add.
		active = true;
		if (holds()) {
			innerOn = true;
			inner.add(origin);
		}
	}

	public void update(Function source, Object... msg) {
		boolean h = holds();
		// innerOn keeps the inner create from being added or dropped twice when a change leaves
		// the overall truth the same.
		if (h && !innerOn) {
			innerOn = true;
			inner.add(origin);
		} else if (!h && innerOn) {
			innerOn = false;
			inner.dropConditional();
		}
	}

	public boolean isReady() {
		return active;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(inner).append(" IF ");
		for (int i = 0; i < checks.length; i++) {
			if (i > 0)
				buf.append(" ^ ");
			if (!positive[i])
				buf.append('!');
			buf.append(checks[i]);
		}
		return buf.toString();
	}
}
