/*
 * Base for collection terms defined by a created term and a conjunction of condition literals, any
 * of which may be negated. It never counts as ground and prints as {created :: c1 ^ !c2} for
 * SetDefinition or with brackets otherwise. Binding, matching, functionFree and the value hash,
 * equality and clone operations all throw.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.rl.GroundingPlan;

public abstract class CollectionDefinition extends ATerm {
    ATerm created;
    /**
     * Parallel to positive, so the two arrays must have the same length; a condition whose entry
     * in positive is false is negated.
     */
    ATerm[] condition;
    boolean[] positive;
    /**
     * Passed to the RemovableFormula that SetDefinition.ground builds from the grounded condition.
     */
    GroundingPlan groundingPlan; //for condition
    CRFState crfState;
    
    @Override
	public boolean isGround(Binds binds) {
        return false;
    }

    @Override
	public boolean isFunctionFree() {
        throw new UnsupportedOperationException("Not implemented - do we need this?");
    }
    
    @Override
	protected void bind(ATerm ground, Binds binds) {
        throw new UnsupportedOperationException("Will implement bags of sets later.");
    }

    @Override
	protected boolean matchesInner(ATerm ground, Binds binds) {
        throw new UnsupportedOperationException("Will implement bags of sets later.");
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // For example, created x with condition p and negated q prints {x :: p ^ !q} for a set and
        // [x :: p ^ !q] for any other subclass.
        buf.append(this instanceof SetDefinition ? "{" : "[");
        buf.append(created.toString());
        buf.append(" :: ");
        for(int i=0;i<condition.length;i++) {
            if(i>0) buf.append(" ^ ");
            if(!positive[i]) buf.append("!");
            buf.append(condition[i].toString());
        }
        buf.append(this instanceof SetDefinition ? "}" : "]");
        return buf.toString();
    }

    public int compareTo(ATerm other) {
        // Different classes follow the shared cross-class order, while two definitions of the same
        // class always compare equal.
        if (getClass() != other.getClass()) return ATerm.crossClassCompare(this, other);
        return 0; //just do something for now....
  }
	
	@Override
	public int valueHash() {
	    throw new UnsupportedOperationException("CollectionDefinition cannot be used in valueHash/valueEquals/valueClone");
	}
	@Override
	public boolean valueEquals(ATerm t) {
	    throw new UnsupportedOperationException("CollectionDefinition cannot be used in valueHash/valueEquals/valueClone");
	}
	@Override
	public ATerm valueClone() {
	    throw new UnsupportedOperationException("CollectionDefinition cannot be used in valueHash/valueEquals/valueClone");
	}
}
