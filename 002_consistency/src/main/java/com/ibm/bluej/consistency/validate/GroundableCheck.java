/*
 * Checks, per formula, that every condition variable can be bound. Variables in positive ScanTerm
 * conditions count as bindable; variables in any other condition are checks. Leftover check-only
 * variables yield a WARNING when all of them also appear in ExpandTerms, otherwise an ERROR. main
 * parses test.con against the SGSearch state and prints each message.
 */
package com.ibm.bluej.consistency.validate;

import com.ibm.bluej.consistency.ParserAntrl;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.ExpandTerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.VarTerm;
import com.ibm.bluej.commonutil.FileUtil;

import java.util.Collection;
import java.util.HashSet;

public class GroundableCheck {
    public static void main(String args[]) {
        String contents = FileUtil.readFileAsString("test.con");

        Collection<Formula> formulas = ParserAntrl.parse(SGSearch.getCRFState(), contents).formulas;
        for (String error : checkBindable(formulas))
            System.out.println(error);
    }
    
    public static HashSet<String> checkBindable(Collection<Formula> formulas) {
        HashSet<String> errors = new HashSet<String>();
        for(Formula f : formulas) {
            // Per-formula sets, rebuilt for each formula so variables never carry over between
            // formulas.
            HashSet<VarTerm> inExpand = new HashSet<VarTerm>();
            HashSet<VarTerm> inCheck  = new HashSet<VarTerm>();
            HashSet<VarTerm> inScan   = new HashSet<VarTerm>();
            
            for(int i = 0; i < f.condition.length; i++) {
                ATerm c = f.condition[i];
                // Negative scans fall to the else branch and are treated like any other check.
                if(c instanceof ScanTerm && f.isPositive(i))
                    // Variables in positive scans can be bound.
                    ConstantCheck.gatherVars(c, inScan);
                else {
                    ConstantCheck.gatherVars(c, inCheck);
                    if(c instanceof ExpandTerm) {
                        ConstantCheck.gatherVars(c, inExpand);
                    }
                }
            }
            
            // What remains never occurs in a positive scan: a scan binding x with a check on x and
            // y leaves just y.
            inCheck.removeAll(inScan);
            if(!inCheck.isEmpty()) {
                // Only a full cover by ExpandTerms downgrades the report; one variable outside
                // them makes it an ERROR.
                if(inExpand.containsAll(inCheck)) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("WARNING: in formula: " + f.toString() + " the variable(s): ");
                    for(VarTerm v : inCheck)
                        buf.append(v).append(", ");
                    // Drops the trailing ", " left by the loop, which always runs at least once
                    // since inCheck is non-empty.
                    buf.setLength(buf.length() - 2);

                    buf.append(" occur only in CheckTerms.");
                    buf.append("They also occur in ExpandTerms. Depending on the implementation of the ExpandTerms this may be ok");

                    errors.add(buf.toString());
                } else {
                    StringBuffer buf = new StringBuffer();
                    buf.append("ERROR: in formula: " + f.toString() + " the variable(s): ");
                    for(VarTerm v : inCheck)
                        buf.append(v).append(", ");
                    buf.setLength(buf.length() - 2);
                    buf.append(" occur only in CheckTerms");
                    errors.add(buf.toString());
                }
            }
        }
        // A HashSet, so identical messages collapse and their order is not kept.
        return errors;
    }
}
