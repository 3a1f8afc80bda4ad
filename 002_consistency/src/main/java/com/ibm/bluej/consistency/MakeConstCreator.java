/*
 * Turns a term pattern into a Creator whose product asserts a frozen copy of the grounded term's
 * value and keeps that copy current. create grounds the pattern with the given binds, passing the
 * new MakeConst as the Function that needs it, and keeps the unlink handle popped from binds. add
 * asserts a valueClone as a DefIndexEntry, update retracts the old copy and asserts a fresh one,
 * and dropConditional or drop retract it.
 */
package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.Creator;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.TerminalUpdatable;

/**
 * A Creator that asserts a constant copy of a term's current value
 * and replaces it whenever the value is updated.
 */
public class MakeConstCreator implements Creator {
  private ScanTerm toConst;

  public MakeConstCreator(ScanTerm toConst) {
    this.toConst = toConst;
  }

  public FormulaCreate create(Binds binds, CRFState crfState) {
    MakeConst mc = new MakeConst(crfState);
    // mc is passed as neededBy, so it is the Function tied to this grounding.
    mc.nonConst = (ScanTerm) toConst.ground(binds, mc);
    mc.unlink = binds.popUnlinks();
    return mc;
  }

  public String toString() {
    return "MAKECONST> "+toConst;
  }

  static class MakeConst extends TerminalUpdatable implements FormulaCreate {
    boolean active = false;
    ScanTerm nonConst;
    ScanTerm valueCopy;
    Object unlink;
    
    CRFState crfState;
    
    MakeConst(CRFState crfState) {
      this.crfState = crfState;
    }

    public double getWeight() {
      return 0;
    }

    public boolean isReady() {
      return active;
    }

    public boolean isGarbage() {
      // Garbage once drop has nulled nonConst.
      return nonConst == null;
    }

    public void drop() {
      // Retract before nulling valueCopy, since the retraction needs that copy.
      dropConditional();
      Binds.unlink(unlink);
      unlink = null;
      valueCopy = null;
      nonConst = null;
    }

    public void dropConditional() {
      if (active) {
        active = false;
        crfState.nowFalseInternal(new DefIndexEntry(valueCopy));
      }
    }

    public void add(Formula origin) {
      // Not counted: repeated adds while active assert nothing more, and one dropConditional
      // retracts.
      if (!active) {
        active = true;
        valueCopy = (ScanTerm) nonConst.valueClone();
        crfState.nowTrueInternal(new DefIndexEntry(valueCopy));
      }
    }

    public void update(Function source, Object... msg) {
      // The old copy is retracted before being replaced, so the retraction names the term asserted
      // earlier.
      crfState.nowFalseInternal(new DefIndexEntry(valueCopy));
      valueCopy = (ScanTerm) nonConst.valueClone();
      crfState.nowTrueInternal(new DefIndexEntry(valueCopy));
    }

    public ATerm getValue() {
      throw new UnsupportedOperationException();
    }

    public ATerm ground(Binds binds, Function neededBy) {
      throw new UnsupportedOperationException();
    }
  }

}
