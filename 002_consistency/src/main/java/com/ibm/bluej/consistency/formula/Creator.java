package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.term.Binds;

/**
 * Factory for the instantiations of a Formula under a given grounding.
 */


public interface Creator {
    /**
     * Generates the instantiation for the given binds.
     */
    FormulaCreate create(Binds binds, CRFState crfState);
}
