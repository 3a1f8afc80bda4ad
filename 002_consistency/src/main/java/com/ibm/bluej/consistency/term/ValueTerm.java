/*
 * Base for constant terms, which are always ground, ground to themselves, ignore binding and match
 * by identity or equals. The value hash, equality and clone use hashCode, equals after unwrapping
 * a Function, and the instance itself.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.commonutil.Lang;

import java.io.Serializable;

public abstract class ValueTerm extends ATerm implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	@Override
	public ATerm ground(Binds binds, Updatable neededBy) {
		return this;
	}
	
	public static ValueTerm basicFromString(String text) {
		// Quoted text of length two or more loses its quotes, so "ab" in quotes gives ab; a lone
		// quote character fails the length check and stays a string.
		if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) 
			return new StringTerm(text.substring(1,text.length()-1));
		// Text that Lang.isDouble accepts, such as 2.5, becomes a NumberTerm, and anything else is
		// kept verbatim as a StringTerm.
		if (Lang.isDouble(text)) 
			return new NumberTerm(Double.parseDouble(text));
		return new StringTerm(text);
	}
	
	@Override
	public boolean isGround(Binds binds) {
		return true;
	}
	
	@Override
	protected final void bind(ATerm ground,Binds binds) {
	}
	
	@Override
	protected boolean matchesInner(ATerm ground, Binds binds){
		return this==ground || this.equals(ground);
	}
	
	@Override
	public int valueHash() {
	    return hashCode();
	}

    @Override
    public boolean valueEquals(ATerm t) {
        if (t instanceof Function) t = ((Function) t).getValue();
        return equals(t);
    }

    @Override
    public ATerm valueClone() {
        // Unlike clone, which makes a shallow copy, this returns the same instance.
        return this;
    }

    @Override
    public ATerm clone() {
    	try {
			// Object.clone makes a shallow copy, which is possible because the class is Cloneable;
			// the checked exception is rethrown as an Error.
			return (ATerm) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
    }


}
