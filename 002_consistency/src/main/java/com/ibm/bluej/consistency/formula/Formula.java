package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.DummyIndexEntry;
import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.rl.GroundingPlan;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.CheckTerm;
import com.ibm.bluej.consistency.term.ExpandTerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.FunctionConditional;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.commonutil.Lang;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A weighted template over a conjunction of (possibly negated) condition terms.
 */
public class Formula {

    /**
     * The Creator that this Formula uses to generate instantiations of itself.
     */
    public Creator creator;
    /**
     * The condition for this formula.
     */
    public ATerm[] condition;
    /**
     * Stored but not read within this class.
     */
    private GroundingPlan groundingPlan;
    private CRFState crfState;
    // the entry grounding this formula through condition triggerIndex (see groundNew)
    private IndexEntry trigger;
    private int triggerIndex;

    // per condition: term type shifted left by one, lowest bit set if positive
    private int[] typeFlags;


    /**
     * condition and positive must be parallel arrays of equal length; every condition must be a
     * ScanTerm, ExpandTerm or CheckTerm, otherwise getTermType throws.
     */
    public Formula(Creator creator, ATerm[] condition, boolean[] positive, GroundingPlan groundingPlan, CRFState crfState) {
        this.groundingPlan = groundingPlan;
        assert condition.length == positive.length;
        this.creator = creator;
        this.condition = condition;
        typeFlags = new int[condition.length];
        for (int i = 0; i < typeFlags.length; i++) {
            int termType = getTermType(condition[i]);
            // For example, a positive EXPAND_TERM (2) is stored as 5 and a negated SCAN_TERM (0)
            // as 0.
            typeFlags[i] = (termType << 1) | (positive[i] ? 1 : 0);
        }
        this.crfState = crfState;
    }


    public String conditionToString(Binds binds) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < condition.length; i++) {
            if (i > 0) buf.append(" ^ ");
            if (!isPositive(i)) buf.append("!");
            buf.append(condition[i].ground(binds, Function.NO_LINK).toString());
        }
        return buf.toString();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.creator);
        if (condition.length > 0)
            buf.append(" :: ");
        for (int i = 0; i < condition.length; i++) {
            if (i > 0) buf.append(" ^ ");

            if (!isPositive(i)) {
                buf.append("!");
            }

            buf.append(condition[i].toString());
        }
        return buf.toString();
    }


    /**
     * Called from groundOut to inform us that some FormulaCreate has been instantiated.
     */
    protected void addCreate(FormulaCreate c) { }

    /**
     * May be called to remove all formula creates from this formula.
     */
    public void uncreate() {
        throw new UnsupportedOperationException("You can only call uncreate on RemovableFormula");
    }

    /**
     * Heuristic to ground out the formula, recursively adding all groundings with the given set of binds.
     * @param found a set of IndexEntries that have been found to ground out (indexed by their corresponding condition number)
     * @param conditions condition numbers for which we don't know whether the condition holds or not - these have not been evaluated yet
     * @return true iff a grounding was found
     */
    public boolean groundOut(Binds binds, IndexEntry[] found, List<Integer> conditions) {
        try {
            // Limits the total number of groundOut calls; on overflow the state is logged and the
            // same exception is rethrown.
            crfState.groundingLimits.zzCheckGroundOutCount();
        } catch (SGSearch.ExcessiveGroundOut e) {
            e.printStackTrace();
            System.err.println(this);
            System.err.println("BINDS: " + binds);
            System.err.println("FOUND ENTRIES: " + Lang.stringList(found, ", "));
            System.err.println("CONDITION INDICES: " + Lang.stringList(conditions, ","));
            throw e;
        }
        int bestFound = -1;
        int bestEstimated = Integer.MAX_VALUE;
        boolean allFound = true;
        // One pass either recurses at once on a condition that is already ground, or picks the
        // unground positive condition with the smallest match estimate to branch on.
        for (int fi = 0; fi < condition.length; fi++) {
            // skip conditions that are already matched
            if (found[fi] != null) continue;
            // at least one condition is still unmatched
            allFound = false;
            // if the subterm is a function application, we need to evaluate its truth value for applying grounding out
            if (termType(fi) == Formula.CHECK_TERM || termType(fi) == Formula.EXPAND_TERM) {  // check or expand
                // The cast to CheckTerm relies on ExpandTerm being a CheckTerm subtype.
                if (condition[fi].isGround(binds)) {
                    // can go ahead and evaluate it now
                    Boolean result = ((CheckTerm) condition[fi]).checkConstant(binds);

                    // An undecided check is recorded in conditions; the resulting create is then
                    // wrapped in a FunctionConditional.
                    if (result == null) {
                        // we can't yet figure out whether this will be true
                        conditions.add(Integer.valueOf(fi));
                    } else if (isPositive(fi) != result.booleanValue()) {
                        return false;
                    }
                    // mark as handled
                    found[fi] = DummyIndexEntry.check;
                    // found and conditions are shared across the recursion, so each change is
                    // undone after the call returns.
                    boolean wentWell = groundOut(binds, found, conditions);
                    found[fi] = null;
                    if (result == null)
                        conditions.remove(conditions.size() - 1);
                    return wentWell;
                } else if (termType(fi) == Formula.EXPAND_TERM && isPositive(fi)) {
                    // only positive expansion terms are used to generate bindings
                    int estimated = ((ExpandTerm) condition[fi]).estimateExpand(binds);
                    if (estimated < bestEstimated) {
                        bestEstimated = estimated;
                        bestFound = fi;
                        // An estimate of 0 or 1 can't be beaten in a useful way, so the scan stops
                        // early.
                        if (estimated < 2) break;
                    }
                }
            }
            // scan term: look it up in the index
            else {
                assert termType(fi) == Formula.SCAN_TERM;
                if (condition[fi].isGround(binds)) {

                    ScanTerm cgrnd = (ScanTerm) condition[fi].ground(binds, Function.NO_LINK);

                    // A negated scan holds only when the ground term is absent from the positive
                    // index.
                    IndexEntry e = crfState.posGrnd.contains(cgrnd);
                    if (fi < triggerIndex && cgrnd.equals(trigger.term)) return false;

                    if (isPositive(fi)) {
                        if (e == null) {

                            return false;
                        }
                        found[fi] = e;
                    } else {
                        if (e != null) {

                            return false;
                        }
                        // A placeholder for now; the real negative index entry is found or created
                        // only once a full grounding succeeds.
                        found[fi] = DummyIndexEntry.negScan;
                    }
                    // continue grounding with this condition matched
                    boolean wentWell = groundOut(binds, found, conditions);
                    // undo the match
                    found[fi] = null;
                    return wentWell;
                }
                if (isPositive(fi)) {
                    int estimated = crfState.posGrnd.estimateMatching((ScanTerm) condition[fi], binds);

                    if (estimated < bestEstimated) {
                        bestEstimated = estimated;
                        bestFound = fi;
                        if (estimated < 2) break;
                    }
                }
            }
        }
        if (allFound) {
            if (creator == null) {
                System.err.println(this);
            }
            // creator must be non-null here; the log line above is printed just before the call
            // fails.
            FormulaCreate c = creator.create(binds, crfState);

            if (conditions.size() != 0)
                c = new FunctionConditional(c, this, conditions, binds);

            addCreate(c);

            // The weight is added before the create is registered on each index entry.
            c.add(this);
            for (int fci = 0; fci < found.length; fci++) {
                IndexEntry e = found[fci];
                // Check terms have no index entry to attach to.
                if (e == DummyIndexEntry.check) continue;

                if (e == DummyIndexEntry.negScan) {
                    ScanTerm cgrnd = (ScanTerm) condition[fci].ground(binds, Function.NO_LINK);
                    e = crfState.negGrnd.contains(cgrnd);
                    if (e == null) {
                        e = new IndexEntry(cgrnd);
                        crfState.negGrnd.add(e);
                    }
                }

                // Each matched entry holds the create, so that a change to the entry can reach it.
                e.addCreate(c);
            }
            return true;
        }


        // Every remaining condition is unground and cannot generate bindings, for example only
        // negated or check terms are left.
        if (bestFound == -1) {
            System.err.println(this);
            System.err.println(binds);
            throw new Error("Formula cannot be grounded!");
        }

        // we can now just walk through every match for the most constraining ground unground term and
        // keep grounding out.
        boolean atLeastOneGround = false;
        // Each branch rolls the binds back to this point so that sibling matches start from the
        // same bindings.
        Object cp = binds.checkpoint();
        // if its an expand term, walk through all the bindings it generates
        if (termType(bestFound) == Formula.EXPAND_TERM) {
            ExpandTerm et = (ExpandTerm) condition[bestFound];
            Iterator<Binds> bit = et.expand(binds);
            found[bestFound] = DummyIndexEntry.check;
            while (bit.hasNext()) {
                binds.expand(bit.next());
                // The recursion runs first, so every branch is explored even after a success.
                atLeastOneGround = groundOut(binds, found, conditions) || atLeastOneGround;
                binds.rollback(cp);
            }
        }
        // if its a real term, walk down all possible unifications for the remaining term and ground out one by one
        else {
            ScanTerm st = (ScanTerm) condition[bestFound];

            Collection<IndexEntry> matching = crfState.posGrnd.find(st, binds);

            for (IndexEntry m : matching) {
                if (bestFound < triggerIndex && m == trigger) continue;
                found[bestFound] = m;
                st.bind(m.term, binds);
                atLeastOneGround = groundOut(binds, found, conditions) || atLeastOneGround;
                binds.rollback(cp);
            }
        }
        // Clears the branch slot so the caller sees found as it passed it in.
        found[bestFound] = null;
        return atLeastOneGround;

    }


    /**
     * groundOut for a new entry ti placed in condition index. A grounding with ti in several
     * conditions is made only through the first of them, so it is made once.
     */
    public boolean groundNew(Binds binds, IndexEntry[] found, List<Integer> conditions, IndexEntry ti, int index) {
        IndexEntry prevTrigger = trigger;
        int prevIndex = triggerIndex;
        trigger = ti;
        triggerIndex = index;
        try {
            return groundOut(binds, found, conditions);
        } finally {
            trigger = prevTrigger;
            triggerIndex = prevIndex;
        }
    }

    public final boolean isPositive(int i) {
        return (typeFlags[i] & 1) == 1;
    }


    public final int termType(int i) {
        return typeFlags[i] >> 1;
    }


    /**
     * True only for scan terms (type 0) with the given polarity.
     */
    public final boolean canMatch(int i, boolean positive) {
        return typeFlags[i] == (positive ? 1 : 0);
    }


    private static int getTermType(ATerm t) {
        if (t instanceof ScanTerm) return Formula.SCAN_TERM;
        if (t instanceof ExpandTerm) return Formula.EXPAND_TERM;
        if (t instanceof CheckTerm) return Formula.CHECK_TERM;
        throw new Error("Bad term type: " + t);
    }


    public static final int SCAN_TERM = 0;
    public static final int CHECK_TERM = 1;
    public static final int EXPAND_TERM = 2;

}
