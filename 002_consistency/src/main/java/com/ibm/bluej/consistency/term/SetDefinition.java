/*
 * Grounds a set definition by grounding each condition literal and wrapping the results in a
 * RemovableFormula. It returns a new TermSet of the grounded created term, backed by that formula
 * and linked to the caller as a user.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.RemovableFormula;

public class SetDefinition extends CollectionDefinition {
    public SetDefinition(ATerm created, ATerm[] condition, boolean[] positive, CRFState crfState) {
        this.created=created;
        this.condition=condition;
        this.positive=positive;
        this.crfState=crfState;
    }
    
    @Override
    public ATerm ground(Binds binds, Updatable neededBy) {
        //ground each condition literal with the given bindings
        ATerm[] gcondition = new ATerm[condition.length];
        for(int i=0;i<condition.length;i++)
            gcondition[i] = condition[i].ground(binds,null);
        //the grounded condition becomes a formula backing the set
        Formula f = new RemovableFormula(null, gcondition, positive, groundingPlan, crfState);
        
        // A fresh set is built on every call, so two groundings with equal binds give distinct
        // sets.
        TermSet set = new TermSet(created.ground(binds,null),f,crfState);

        // NO_LINK only triggers a printed stack trace, and the set is still linked to it below.
        if (neededBy == Function.NO_LINK) {
            System.err.println("Called BagDefinition.ground with Function.NO_LINK");
            new Exception().printStackTrace();
        }
        
        set.addUsedBy(neededBy);
        return set;
    }
}
