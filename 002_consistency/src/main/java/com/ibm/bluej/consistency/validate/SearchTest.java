/*
 * Tests whether the search ends in the same state whatever order facts arrive in. Each run resets
 * SGSearch, replays a random list of nowTrue/nowFalse operations over fixed ground scan terms, and
 * snapshots the outcome as a TestResult. Equal snapshots collapse in a HashSet, so more than one
 * distinct result is reported on stderr. Every list asserts each term once in shuffled order and
 * inserts negate/re-assert pairs, so all terms should end true.
 */
package com.ibm.bluej.consistency.validate;

import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.commonutil.RandomUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SearchTest {
    /**
     * Shuffled in place by every randomOperations call.
     */
    ArrayList<ScanTerm> setTrue = new ArrayList<ScanTerm>();
    String name;
    
    /**
     * Replays the list against a set of true terms; asserting a true term or retracting a false
     * one throws an Error naming the 1-based operation number and the whole list.
     */
    private static void validateOperationList(List<Pair<Boolean, ScanTerm>> operations) {
        HashSet<ScanTerm> trueTerms = new HashSet<ScanTerm>();
        int opNum = 0;
        for(Pair<Boolean, ScanTerm> op : operations) {
            opNum++;
            if(op.first) {
                if(!trueTerms.add(op.second)) {
                    throw new Error(opNum + " already true: " + op.second + " in \n" + Lang.stringList(operations, ";\n"));
                }
            } else {
                if(!trueTerms.remove(op.second)) {
                    throw new Error(opNum + " already false: " + op.second + " in \n" + Lang.stringList(operations, ";\n"));
                }
            }
        }
    }
    
    /**
     * Rejects any term that is not a ScanTerm or not ground under empty bindings, since only such
     * terms can be asserted directly.
     */
    public SearchTest(String name, Collection<ATerm> setTrue) {
        this.name = name;
        Binds empty = new Binds(null);
        for(ATerm t : setTrue) {
            if(!(t instanceof ScanTerm))
                throw new Error(t + " is not a ScanTerm");
            if(!t.isGround(empty))
                throw new Error(t + " is not ground");
            this.setTrue.add((ScanTerm) t);
        }
    }
    
    public void test(int numTests) {
        // TestResult equality looks at terms, formulas and weight within 0.01, so the set's size
        // counts distinct end states.
        HashSet<TestResult> theResults = new HashSet<TestResult>();        
        for(int ti = 0; ti < numTests; ti++) {
            // Resets the search state so each run starts from nothing.
            SGSearch.newProblem();
            List<Pair<Boolean, ScanTerm>> operations = randomOperations();
            for(Pair<Boolean, ScanTerm> op : operations) {
                if(op.first)
                    SGSearch.nowTrue(op.second);
                else
                    SGSearch.nowFalse(op.second);
            }
            
            TestResult tr = new TestResult();
            theResults.add(tr);
        }
        if(theResults.size() > 1) {
            System.err.println("On test case " + name + " " + theResults.size() + " different results from " + numTests + " runs");
            
            for(TestResult tr : theResults) {
                System.out.println("\n****************************************\n");
                System.out.println(tr);
            }
        } else {
            System.out.println("All test results give same answer.");
            for(TestResult tr : theResults) {
                System.out.println(tr);
            }
        }
    }
    
    /**
     * Simulates the first negNdx operations and returns the terms true at that point, i.e. those
     * that may be negated there.
     */
    private ArrayList<ScanTerm> getNegatable(ArrayList<Pair<Boolean, ScanTerm>> operations, int negNdx) {
        HashSet<ScanTerm> negatable = new HashSet<ScanTerm>();
        for(int i = 0; i < negNdx; i++) {
            Pair<Boolean, ScanTerm> op = operations.get(i);
            if(op.first)
                negatable.add(op.second);
            else
                negatable.remove(op.second);
        }
        return new ArrayList<ScanTerm>(negatable);
    }
    
    public List<Pair<Boolean, ScanTerm>> randomOperations() {
        ArrayList<Pair<Boolean, ScanTerm>> operations = new ArrayList<Pair<Boolean, ScanTerm>>();

        Collections.shuffle(setTrue);
        for(ScanTerm st : setTrue)
            operations.add(new Pair<Boolean, ScanTerm>(Boolean.TRUE, st));
        
        int numNegations = RandomUtil.randomInt(0, setTrue.size() + 1);
        for(int i = 0; i < numNegations; i++) {
            int negNdx = -1;
            ScanTerm toNegate = null;
            // Retries random positions until one has a true term to negate; the loop cannot exit
            // with negNdx left at -1.
            while(negNdx <= 0) {
                negNdx = RandomUtil.randomInt(1, operations.size() + 1);
                ArrayList<ScanTerm> negatable = getNegatable(operations, negNdx);
                if(negatable.size() == 0) {
                    negNdx = -1;
                    continue;
                }
                toNegate = RandomUtil.randomMember(negatable);
            }
            // Inserting shifts every later operation one place right.
            operations.add(negNdx, new Pair<Boolean, ScanTerm>(Boolean.FALSE, toNegate));
            // The re-assert goes after the negation and before the next operation on that term,
            // so every term ends true and the final state should match setTrue.
            int limit = negNdx + 1;
            while(limit < operations.size() && !operations.get(limit).second.equals(toNegate)) limit++;
            // The restore falls between negNdx + 1 and limit: for [T a, T b] with a negated at 1,
            // the list is [T a, F a, T b], limit runs to 3 and the restore goes at 2 or 3.
            int restoreNdx = RandomUtil.randomInt(negNdx + 1, limit + 1);
            operations.add(restoreNdx, new Pair<Boolean, ScanTerm>(Boolean.TRUE, toNegate));
        }
        // Guards the construction: an inconsistent list throws before any of it reaches the
        // search.
        validateOperationList(operations);
        return operations;
    }
}
