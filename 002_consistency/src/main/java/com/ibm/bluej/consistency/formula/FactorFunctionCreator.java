/*
 * Builds FactorFunction instances whose weight parameter is either one fixed ParamWeight or one
 * looked up per grounding from specifier terms. With specifiers, create grounds each specifier
 * under the binds. It then asks the learning state of the passed-in CRF state for the matching
 * instance. Finally it constructs the FactorFunction from that parameter, the weight term and the
 * binds.
 */
package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;

public class FactorFunctionCreator implements Creator {
    // if theta == null, then use specifiers
    ATerm defFun;
    ParamWeight theta;
    // if specifiers == null, then use theta
    ATerm[] specifiers;
    CRFState crfState;

    public ATerm getWeightFunction () {
        return defFun;
    }


    public FactorFunctionCreator(ATerm[] specifiers, ATerm defFun, CRFState crfState) {
        // this summons an instance on the fly
        this.specifiers = specifiers;
        this.defFun = defFun;
        this.crfState = crfState;
    }

    public FactorFunctionCreator(ParamWeight theta, ATerm defFun, CRFState crfState) {
        // this uses an existing instance
        this.theta = theta;
        this.defFun = defFun;
        this.crfState = crfState;
    }

      public FormulaCreate create(Binds binds, CRFState crfState) {
          if (specifiers != null) {
            ATerm[] gspecs = new ATerm[specifiers.length];
            for(int i = 0; i < specifiers.length; i++) {
              gspecs[i] = specifiers[i].ground(binds, Function.NO_LINK);
            }
            // Overwrites the shared theta field, so after any create, toString prints the last
            // looked-up parameter instead of the T_{...} specifier form.
            theta = crfState.learningState.instance(gspecs);
          }

          try {
            return new FactorFunction(theta, defFun, binds, crfState);
          } catch (RuntimeException re) {
            System.err.println("FactorFunctionCreator: ");
            System.err.println("Theta = " + theta);
            System.err.println("defFun = " + defFun);
            System.err.println("binds = " + binds);

            throw re;
          }
    }



    public String toString() {
        if (theta != null) {
          return theta.toAbstractString() + "(" + defFun.toString() + ")";
        } else if (specifiers != null) {
          StringBuffer buf = new StringBuffer();
          buf.append("T_{");
          for (int i = 0; i < specifiers.length; i++) {
            if (i > 0) buf.append(",");
            buf.append(specifiers[i]);
          }
          buf.append("}");
          return buf.toString() + "(" + defFun.toString() + ")";
        } else return defFun.toString();
    }



}
