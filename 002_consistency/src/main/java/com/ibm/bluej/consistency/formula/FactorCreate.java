/*
 * Holds one constant-weight contribution to the CRF state's total weight. add puts the weight in
 * and sets active, dropConditional takes it back out, and drop also marks the instance as garbage.
 */
package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.CRFState;

public class FactorCreate implements FormulaCreate {
    double weight;
    CRFState crfState;
    boolean active;

    FactorCreate(double weight, CRFState crfState){
        this.weight = weight;
        this.crfState = crfState;
    }

    public double getWeight() {
        if (active)
          return weight;
        else
          return 0;
    }

    public boolean isGarbage() {
        return weight == Double.MAX_VALUE;
    }

    /**
     * Guarded by active, so repeated calls subtract the weight only once; while inactive,
     * getWeight reports 0.
     */
    public final void dropConditional() {
        if (active) {
          crfState.addWeight( -weight);
          active = false;
        }
    }

    public void drop() {
        dropConditional();
        // marks this create as garbage
        weight = Double.MAX_VALUE;
    }

    public void add(Formula origin) {
        crfState.addWeight(weight);
        active = true;
    }

    public String toString() {
        return "Weight: " + weight;
    }
}
