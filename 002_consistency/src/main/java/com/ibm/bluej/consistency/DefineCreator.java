package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.Creator;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;

/**
 * A Creator that creates defined terms.
 */
public class DefineCreator implements Creator {
  /** The instantiation must be ground. */
  public ScanTerm toDefine;
  
  /** Create an instance with a value that *must not* have a
   * Creator. */
  public DefineCreator(ScanTerm toDefine) {
    this.toDefine = toDefine;
  }

  public FormulaCreate create(Binds binds, CRFState crfState) {
    // A new DefineCreate is built per grounding, sharing this creator's term with the given binds.
    return new DefineCreate(toDefine, binds, crfState);
  }

  public String toString() {
    // The "DEF>" prefix tells define creators apart from other creators in printed output.
    return "DEF> "+toDefine.toString();
  }
}
