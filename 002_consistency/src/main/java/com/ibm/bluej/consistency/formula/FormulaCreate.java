package com.ibm.bluej.consistency.formula;

/**
 * An instantiated (grounded) formula, contributing a weight to the CRF state.
 */

public interface FormulaCreate {
    /**
     * Get the instantiated formula's weight.
     */
    double getWeight();

    /**
     * Returns true if this create instance has expired and would like to be removed.
     */
    boolean isGarbage();

    /**
     * Removes this instance's contribution permanently, marking it as garbage.
     */
    void drop();

    /**
     * Removes this instance's contribution without marking it as garbage.
     */
    void dropConditional();

    /**
     * Adds this instance's weight contribution to the state; origin is the formula that grounded
     * it.
     */
    void add(Formula origin);
}
