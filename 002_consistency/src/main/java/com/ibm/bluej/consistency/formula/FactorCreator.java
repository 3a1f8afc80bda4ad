/*
 * Gives every grounding a new FactorCreate with the same constant weight, ignoring the binds; the
 * result adds nothing until its add is called.
 */
package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.term.Binds;

public class FactorCreator implements Creator {
    double weight;

    public FactorCreator(double weight) {
        this.weight = weight;
    }

    public FormulaCreate create(Binds binds, CRFState crfState) {
        return new FactorCreate(weight, crfState);
    }


    public String toString() {
        return "" + weight;
    }

    public double getWeight() {
        return weight;
    }
}
