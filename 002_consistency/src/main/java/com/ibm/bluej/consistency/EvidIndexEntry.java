package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.ScanTerm;

/** Index entry for evidence. It cannot be uncreated, and adding a
 * create to it is ignored. */
public class EvidIndexEntry extends IndexEntry {
  public EvidIndexEntry(ScanTerm term) {
    super(term);
  }
  /**
   * Evidence is fixed, so any attempt to retract it is treated as an internal error.
   */
  public void uncreate() {
    throw new Error("You cannot uncreate evidence: "+term.toString());
  }
  /**
   * Evidence needs no supporting creates, so they are ignored rather than stored.
   */
  public void addCreate(FormulaCreate create) {
  }
}
