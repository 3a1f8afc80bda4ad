package com.ibm.bluej.consistency.term;

/** define any function that returns true or false, allows faster checking of functions for conditions in forall */
public abstract class CheckTerm extends Function {

	/** the current result of evaluating the function */
	protected BooleanTerm truth;

	@Override
	public Function clone() {
		Function basic = super.clone();
		((CheckTerm) basic).truth = null;
		return basic;
	}

	@Override
	public BooleanTerm getValue() {
		return truth;
	}
	
	/** map this function to a boolean without linking it, return null if impossible */
	public Boolean checkConstant(Binds binds) {
		// NO_LINK grounds without registering a dependant; a Function result means it is not yet
		// decidable, giving null.
		ATerm t = ground(binds, Function.NO_LINK);
		if (t instanceof Function)
			return null;
		return ((BooleanTerm) t).value;
	}
}
