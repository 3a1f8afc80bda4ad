package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.TerminalUpdatable;

/**
 * A grounding that puts its contribution in while active and follows the functions it was
 * grounded with (their updates reach it only while it is active). add puts the contribution in
 * once, dropConditional takes it back, drop also cuts the links to the functions.
 */
public abstract class ActiveCreate extends TerminalUpdatable implements FormulaCreate {
	protected boolean active = false;
	private boolean garbage = false;
	/** the links to the functions followed, from Binds.popUnlinks */
	protected Object unlink;

	/** puts the contribution in; called when the create becomes active */
	protected abstract void putIn();

	/** takes the contribution back; called when the create stops being active */
	protected abstract void takeBack();

	public boolean isGarbage() {
		return garbage;
	}

	public void drop() {
		// The contribution is taken back first, while the links still stand; unlink is then
		// dropped so the links are not held after the drop.
		dropConditional();
		Binds.unlink(unlink);
		unlink = null;
		garbage = true;
	}

	public void dropConditional() {
		// Taking back only when active means the contribution never comes out more often than it
		// went in.
		if (active) {
			active = false;
			takeBack();
		}
	}

	public void add(Formula origin) {
		// A second add without a drop in between does nothing, so the contribution is never
		// counted twice.
		if (!active) {
			active = true;
			putIn();
		}
	}

	public boolean isReady() {
		return active;
	}
}
