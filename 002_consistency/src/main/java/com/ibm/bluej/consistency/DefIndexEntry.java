package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.term.ScanTerm;

/** Index entry wrapping a defined term. */
public class DefIndexEntry extends IndexEntry {
  public DefIndexEntry(ScanTerm term) {
    // Adds nothing to IndexEntry; the subclass only marks the term as defined.
    super(term);
  }
}
