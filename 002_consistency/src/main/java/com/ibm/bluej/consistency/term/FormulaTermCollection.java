/*
 * Base for collections whose members come from a formula; contents maps each member term to a
 * per-member value, and iteration and size read its keys. As a Creator it makes member-creation
 * formulas from the member template. add registers the stored formula with the CRF state and marks
 * the collection active, while drop calls dropConditional and then nulls member, formula and
 * contents. After drop, iterating or sizing throws NullPointerException. Updates pushed by other
 * functions are refused with an Error.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Creator;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.formula.MemberCreate;
import com.ibm.bluej.commonutil.IdentitySet;
import com.ibm.bluej.commonutil.Lang;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class FormulaTermCollection<V> extends TermCollection implements
		Creator, OriginatingTermCollection {
	boolean active;
    ATerm member;
	Formula formula;
	Map<ATerm,V> contents;
	CRFState crfState;
	
	@Override
	public double getWeight() {
		return 0.0;
	}

	@Override
	public int compareTo(ATerm other) {
        if (getClass() != other.getClass()) return ATerm.crossClassCompare(this, other);
        TermCollection tc = (TermCollection)other;
        // Same-class collections are ordered by size alone, so sizes 3 and 5 give -1 and equal
        // sizes give 0 whatever the members are.
        if (this.size() != tc.size()) return this.size()>tc.size() ? 1 : -1;
        else return 0;  //maybe do more?
	}

    @Override
    public FormulaCreate create(Binds binds, CRFState crfState) {
    	// The crfState argument is not passed on; only the member template and the binds reach
    	// MemberCreate.
    	return MemberCreate.makeMemberCreate(this,member, binds);
    }
    
    @Override
    public void update(Function source, Object... msg) {
        throw new Error("FormulaTermCollections should not be updated by other functions!");
    }
    
    @Override
    public void add(Formula origin) {
        // Registers this collection's own formula; the origin argument is ignored.
        crfState.addFormula(formula);
        active = true;
    }
    
    @Override
    public void drop() {
        dropConditional();
        member = null;
        formula = null;
        contents = null;
    }

	@Override
	public boolean isGarbage() {
		System.err.println("isGarbage called on FormulaTermCollection: ");
		new Exception().printStackTrace();
		// The collection counts as garbage only after drop has nulled the formula, and every call
		// prints a stack trace that shows the caller.
		return formula==null;
	}

    public ATerm ground(Binds binds, Function neededBy) {
        throw new UnsupportedOperationException();
    }
	  
    @Override
	public Iterator<ATerm> iterator() {
		return this.contents.keySet().iterator();
	}

	@Override
	public int size() {
		return contents.size();
	}

    protected void appendMembers(StringBuffer buf) {
        for(ATerm t : this) 
            buf.append(t).append(" ");
        // Cuts the trailing space only when there are members, so members a and b print as "a b"
        // and an empty collection prints nothing.
        if(size()>0) buf.setLength(buf.length()-1);
    }

    public void addEndpointFunctions(IdentitySet<Updatable> ends, boolean print) {
        endFuns(this,ends,print,0);
    }

    /**
     * Depth-first walk of used-by lists, indenting two spaces per level when printing. A node with
     * a null or empty list is a leaf and goes into ends, and a node reached by two paths is
     * visited twice.
     */
    private void endFuns(Updatable f, IdentitySet<Updatable> ends, boolean print, int ind) {
        if(print) System.out.println(Lang.LPAD("",ind*2)+f);
        List<Updatable> usedBy = f.getUsedBy();
        if(usedBy==null || usedBy.size()==0) {
            ends.add(f);
            return;
        }
        for(Updatable u : usedBy)
            endFuns(u,ends,print,ind+1);
    }
}
