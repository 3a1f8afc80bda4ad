/*
 * Keeps every create made while grounding this formula, so that uncreate can later remove all
 * their contributions at once. Entries are added through the hook that Formula.groundOut calls for
 * each new grounding.
 */
package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.rl.GroundingPlan;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.util.CleaningCollection;
import com.ibm.bluej.commonutil.FunST;

/**
 * This concrete formula supports removal of creates.
  */
public class RemovableFormula extends Formula {

    public RemovableFormula(Creator creator, ATerm[] condition, boolean[] positive, GroundingPlan groundingPlan, CRFState crfState) {
        super(creator, condition, positive, groundingPlan, crfState);
    }

    public void uncreate() {
        // Each drop takes back the create's contribution and marks it garbage; clearing afterwards
        // leaves no creates to drop on a second call.
        for (FormulaCreate c : creates) {
            c.drop();
        }
        creates.clear();
    }

    /**
     * Called by groundOut before the create's add, so the create is recorded even if its weight is
     * never counted.
     */
    public void addCreate(FormulaCreate create) {
        creates.add(create);
    }

    // creates that have become garbage are cleaned out of the collection
    private CleaningCollection<FormulaCreate> creates = new CleaningCollection<FormulaCreate>(new FunST<FormulaCreate, Boolean>() {
        // The collection's cleaning test defers to each create's own isGarbage.
        public Boolean f(FormulaCreate o) {
            return o.isGarbage();
        }
    });






}
