package com.ibm.bluej.consistency.term;

import java.util.ArrayList;
import java.util.Arrays;

/** maintains a set of current bindings for a set of (number-based) variables */
public class Binds {
	/** indexed by variable number, sticks to array to use quickSave */
	private ATerm[] bound = new ATerm[MIN_BIND_LEN];
	
	/** list to unlink functionc hanged */
	private ArrayList<Updatable> unlink;
	
	/** a copy of the original binds, use to clear and reuse a Binds */
	private ATerm[] quicksave;
	
	/**
	 * Initial capacity; grow extends to the needed index or 1.5 times the length.
	 */
	public static final int MIN_BIND_LEN = 4;
	public Binds(ATerm[] quicksave) {
		this.quicksave = quicksave;
	}
	
	/** adds user as a used by to all enclosed functions */
	public void addFunctionUnlink(ATerm b, Updatable neededBy) {
		if (neededBy == null || neededBy == Function.NO_LINK)
			return;
		addFunctionUnlinkInternal(b, neededBy);
	}
	
	private void addFunctionUnlinkInternal(ATerm b, Updatable neededBy) {
		if (b instanceof Function) {
			//need to put in front of the list
			ArrayList<Updatable> usedBy = ((Function) b).usedBy;
			if (usedBy.isEmpty())
				usedBy.add(neededBy);
			else {
				usedBy.add(usedBy.get(0));
				usedBy.set(0, neededBy);
			}
			addUnlink((Function) b, neededBy);
		}else if (b instanceof CompositeTerm) {
			assert(b instanceof ScanTerm);
			for (ATerm p : ((CompositeTerm) b).parts)
				addFunctionUnlinkInternal(p, neededBy);
		}
	}
	
	private void addUnlink(Function used, Updatable needs) {
		if (unlink == null)
			unlink = new ArrayList<Updatable>();
		// Stored as flat pairs, function then dependant, which unlink walks two at a time.
		unlink.add(used);
		unlink.add(needs);
	}
	
	public Object popUnlinks() {
		Object u = unlink;
		// Hands the list to the caller and starts a new one, so links are not removed twice.
		unlink = null;
		return u;
	}
	
	public static void unlink(Object u) {
		if (u != null) {
			ArrayList<Updatable> unlink = (ArrayList<Updatable>) u;
			for (int i = 0; i < unlink.size(); i += 2)
				unlink((Function) unlink.get(i), unlink.get(i+1));
		}
		
	}
	public static void unlink(Function used, Updatable needs) {
		used.usedBy.remove(needs);
		// unused now: it lets go of its parts, and a set or bag leaves the engine
		if (used.usedBy.isEmpty())
			used.release();
	}

	/** standard (pairwise) union of bindings */
	public void expand(Binds be) {
		// Every non-null binding in be overwrites the one here.
		for (int i = 0; i < be.bound.length; i++) {
			if (be.bound[i] != null)
				setInternal(i, be.bound[i]);
		}		
	}

	/** return a new copy of these bindings */
	public Binds copy() {
		Binds fb = new Binds(quicksave);
		for (int i = 0; i < bound.length; i++) {
			if (bound[i] != null)
				fb.setInternal(i, bound[i]);
		}
		return fb;
	}

	public final boolean contains(ATerm t) {
		// Compares by identity, not equals.
		for (ATerm b : bound)
			if (b == t)
				return true;
		return false;
	}

	private void grow(int to) {
		// Length 4 grows to 6, or to `to` if that is larger.
		int newCap = Math.max(to, bound.length + (bound.length >> 1));
		bound = Arrays.copyOf(bound, newCap);		
	}
	
	public void clear() {
		Arrays.fill(bound, null);		
	}

	/** return term bound to v */
	public ATerm get(VarTerm v) {
		// Indices past the capacity count as unbound.
		if (v.varNum >= bound.length)
			return null;
		return bound[v.varNum];
	}

	private final void setInternal(int v, ATerm t) {
		if (v >= bound.length)
			grow(v + 1);
		bound[v] = t;
	}
	
	/** set termNum denoted by v, to t */
	public void set(VarTerm v, ATerm t) {
		setInternal(v.varNum, t);
	}

	/* save a representation of current binds and return object to restore */
	public Object checkpoint() {
		// Records only which slots were bound, not their values; rollback clears newly bound slots
		// but keeps new values in slots that were already bound.
		boolean[] cpBound = new boolean[bound.length];
		for (int i = 0; i < bound.length; i++)
			cpBound[i] = bound[i] != null;
		return cpBound;
	}

	/* restore to previously saved state, or current state if incase nothing changed */
	public void rollback(Object o) {
		if (o instanceof boolean[]) {
			boolean[] cpBound = (boolean[]) o;
			for (int i = 0; i < cpBound.length; i++)
				if (!cpBound[i])
					bound[i] = null;
			// Slots added by grow after the checkpoint are cleared.
			for (int i = cpBound.length; i < bound.length; i++)
					bound[i] = null;
		}else 
			throw new Error("unexpected rollback object " + o);
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bound.length; i++) {
			if (bound[i] != null) {
				if (buf.length() > 0)
					buf.append("; ");
				buf.append(i).append("->").append(bound[i]);
			}
		}
		return buf.toString();
	}

	/** quickly save the current binds, to be restored, assumes quicksave is longer that current len */
	public void quickCheckPoint() {
		// quicksave must be at least as long as bound, or arraycopy throws.
		System.arraycopy(bound, 0, quicksave, 0, bound.length);
		Arrays.fill(quicksave, bound.length, quicksave.length, null);
	}
	
	/** restores the last quicksaved state */
	public void quickRollback() {
		// Restores only the first bound.length entries.
		System.arraycopy(quicksave, 0, bound, 0, bound.length);
	}
	
	public ATerm[] getQuicksave() {
		return quicksave;
	}
	
}
