/*
 * Snapshot of the current SGSearch state as strings: true ground terms, false ones prefixed with
 * "!", non-garbage formula creates, live formulas and the weight. All of it is read once at
 * construction, so the object must be built after the operations have been replayed. Equality and
 * hashing use terms and formulas, with equals also comparing weight and neither using creates, so
 * SearchTest's HashSet groups runs by those parts.
 */
package com.ibm.bluej.consistency.validate;

import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.ATerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class TestResult {
    public HashSet<String> creates = new HashSet<String>();
    public HashSet<String> terms   = new HashSet<String>();
    public HashSet<String> formulas= new HashSet<String>();
    /**
     * Read when the object is created, before the constructor body runs.
     */
    public double weight           = SGSearch.getWeight();
    
    /**
     * Cached after the first hashCode call.
     */
    Integer hash;
    
    public TestResult() {
        Iterator<IndexEntry> it = SGSearch.getCRFState().posGrnd.getGroundTerms(); 
        while(it.hasNext()) {
            IndexEntry e = it.next();
            terms.add(e.term.toString());
            for(FormulaCreate fc : e.getCreates()) {
                if(!fc.isGarbage())
                    creates.add(fc.toString());
            }
        }
        it = SGSearch.getCRFState().negGrnd.getGroundTerms();
        while(it.hasNext()) {
            IndexEntry e = it.next();
            terms.add("!" + e.term.toString());
            for(FormulaCreate fc : e.getCreates()) {
                // Creates on negative terms are expected to be already collected from positive
                // ones; a new one is only printed, and it is still kept.
                if(!fc.isGarbage() && creates.add(fc.toString()))
                    System.err.println("Added new create from negGrnd, seems impossible: " + fc.toString());
            }
        }
        Iterator<Formula> fit = SGSearch.getCRFState().formFinder.getFormulas();
        while(fit.hasNext())
            formulas.add(fit.next().toString());
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Weight = " + weight + "\n");
        buf.append("Terms:\n");
        ArrayList<String> sortedTerms = new ArrayList<String>(terms);
        Collections.sort(sortedTerms);
        ArrayList<String> sortedFormulas = new ArrayList<String>(formulas);
        Collections.sort(sortedFormulas);
        
        for(String t : sortedTerms)
            buf.append("  " + t + "\n");
        buf.append("Formulas:\n");
        for(String f : sortedFormulas)
            buf.append("  " + f + "\n");
        buf.append("Creates:\n");
        // Creates are not sorted, so their order follows HashSet iteration.
        for(String fc : creates)
            buf.append("  " + fc + "\n");
        
        return buf.toString();
    }
    
    @Override
    public int hashCode() {
        if(hash == null) {
            // Sorting first makes the hash independent of HashSet order; each string's hash is
            // folded in with mdjbNext, terms before formulas.
            int h = ATerm.mdjbFirst();
            ArrayList<String> sortedTerms = new ArrayList<String>(terms);
            Collections.sort(sortedTerms);
            for(String t : sortedTerms)
                h = ATerm.mdjbNext(h, t.hashCode());
            ArrayList<String> sortedForms = new ArrayList<String>(formulas);
            Collections.sort(sortedForms);
            for(String t : sortedForms)
                h = ATerm.mdjbNext(h, t.hashCode());
            hash = h;
        }
        return hash;
    }
    
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof TestResult)) return false;
        TestResult t = (TestResult) o;
        
        // Equal sizes plus containsAll give set equality. Weight is left out of hashCode, so
        // results that are equal here still hash alike.
        return terms.size() == t.terms.size() && 
               terms.containsAll(t.terms) &&
               formulas.size() == t.formulas.size() &&
               formulas.containsAll(t.formulas) &&
               Math.abs(weight - t.weight) < 0.01;
    }
}
