/*
 * Request for ground terms, or for formulas of the given sign, matching the pattern parts, with
 * maxRequested choosing how many matches to return.
 */
package com.ibm.bluej.consistency.interactive;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.ScanTerm;

public class QueryTerm extends SGIRequest {

    private static final long serialVersionUID = 1L;
    ATerm[] parts;
    int maxRequested;
    boolean showFormulas;
    boolean isPositive;
    
    public String toString() {
        return "Requested="+maxRequested+(showFormulas?" formulas":"")+" matching "+new ScanTerm(parts);
    }
    
}
