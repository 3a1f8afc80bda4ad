package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.term.corefunc.NumberFunction;
import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.MutableDouble;

import java.util.Collection;
import java.util.Map;

/** basic term */
public abstract class ATerm implements Comparable<ATerm> {

	public abstract ATerm ground(Binds binds, Updatable needsIt);
	
	/** return true if no unbound variables under the current binds */
	public abstract boolean isGround(Binds binds);
	
	/** compare based on contents instead of identity */
	public abstract boolean valueEquals(ATerm t);
	
	/** return hashcode based on the contents */
	public abstract int valueHash();
	

	/** allows this term to be re-bound to different values deep in the term */
	protected abstract void bind(ATerm t, Binds binds);
	
	/** compare non-ground terms including variables*/
	protected abstract boolean matchesInner(ATerm t, Binds binds);
	
	/** return a copy of this term with no variable binding */
	public abstract ATerm valueClone();
	
	/** true if none of the children are functions */
	public boolean isFunctionFree() {
		return true;
	}

	/** some terms allow to return their raw value */
	public static int getInt(ATerm t) {
		// Truncates toward zero: 2.9 gives 2, -2.9 gives -2.
		return (int) getDouble(t);
	}

	/** some terms allow to return their raw value */
	public static double getDouble(ATerm t) {
		// Checked in this order; any other term must be a Function holding a NumberTerm, else the
		// ClassCastException is logged and rethrown.
		if (t instanceof NumberFunction)
			return ((NumberFunction) t).value.value;
		if (t instanceof NumberTerm)
			return ((NumberTerm) t).value;
		try {
			return ((NumberTerm) ((Function) t).getValue()).value;
		}catch (ClassCastException e) {
			System.err.println("Bad cast: " + t);
			throw e;
		}
	}
	/** some terms allow to return their raw value */
	public static double[] getVector(ATerm t) {
		if (t instanceof Function)
			return ((VectorTerm) ((Function) t).getValue()).value;
		return  ((VectorTerm) t).value;
	}

	/** some terms allow to return their raw value */
	public static Map<Object, MutableDouble> getSparseVector(ATerm t) {
		if (t instanceof Function)
			return ((SparseVectorTerm) ((Function) t).getValue()).value;
		return  ((SparseVectorTerm) t).value;
	}
	
	/** some terms allow to return their raw value */
	public static String getString(ATerm t) {
		if (t instanceof Function)
			return ((StringTerm) ((Function) t).getValue()).value;
		return ((StringTerm) t).value;
	}
	
	/** some terms allow to return their raw value */
	public static boolean getBoolean(ATerm t) {
		if (t instanceof Function)
			return ((BooleanTerm) ((Function) t).getValue()).value;
		return ((BooleanTerm) t).value;
	}
	
	/** some terms allow to return their raw value */
	public static Collection<ATerm> getCollection(ATerm t) {
		if (t instanceof Function)
			return ((Collection<ATerm>) ((Function) t).getValue());
		return ((Collection<ATerm>) t);
	}
	
	/** if a function, return value, else return input */
	public static ATerm getTerm(ATerm t) {
		if (t instanceof Function)
			return ((Function) t).getValue();
		return t;
	}
	
	/** return initial DJB hash; each following int is mixed in with mdjbNext */
	public static int mdjbFirst() {
		// 5381 is the usual DJB hash starting value.
		return 5381;
	}
	
	/**
	 * Since + binds tighter than ^, each step is (h*33) ^ byte. Bytes are taken low to high and
	 * sign-extended, so byte 0xFF mixes in -1.
	 */
	public static int mdjbNext(int h, int pi) {
		h = (h << 5) + h ^ ((pi << 24) >> 24);
		h = (h << 5) + h ^ ((pi << 16) >> 24);
		h = (h << 5) + h ^ ((pi << 8) >> 24);
		h = (h << 5) + h ^ (pi >> 24);
		return h;
	}
	
	/** does the predicate hold for any sub-term, including top level, recursibely  */
	public static boolean testRecursive(ATerm t, FunST<ATerm, Boolean> test) {
		// Tests t before its children and stops at the first match.
		if (test.f(t))
			return true;
		
		if (t instanceof CompositeTerm) {
			for (ATerm p : ((CompositeTerm) t).parts)
				if (testRecursive(p, test))
					return true;
		}
		return false;
	}
	
	/** collects the outermost functions contained in t */
	public static void gatherTopFunctions(ATerm t, Collection<Function> funs) {
		// A Function is collected whole; its insides are not searched.
		if (t instanceof Function)
			funs.add((Function) t);
		else if (t instanceof CompositeTerm) {
			assert (t instanceof ScanTerm);
			for (ATerm p : ((CompositeTerm) t).parts)
				gatherTopFunctions(p, funs);
		}
	}
	
	/** used when comparing different sub-classes */
	public static int crossClassCompare(ATerm first, ATerm second) {
		// Ordering by class name gives a total order across term types.
		return first.getClass().getName().compareTo(second.getClass().getName());
	}
	
}
