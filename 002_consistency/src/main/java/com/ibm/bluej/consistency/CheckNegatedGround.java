package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.term.ATerm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Semi-public class for finding negated, ground terms.
 */
public class CheckNegatedGround {
  private HashMap<ATerm, IndexEntry> negTerms = new HashMap<ATerm, IndexEntry>();
  
  void clear() {
    negTerms.clear();
  }
  
  public int size() {
    return negTerms.size();
  }
  
  /**
   * Remove all entries with no dependencies.
   */
  public void clean() {
    // The iterator's own remove is used so entries can be dropped while iterating.
    Iterator<Map.Entry<ATerm, IndexEntry>> it = negTerms.entrySet().iterator();
    while (it.hasNext()) {
      if (it.next().getValue().hasNoDepends()) {
        it.remove();
      }
    }
  }

  static private final int MIN_PUTS_BEFORE_CLEAN = 1000;
  int nextCleanIn = MIN_PUTS_BEFORE_CLEAN;
  
  public IndexEntry contains(ATerm t) {
    return negTerms.get(t);
  }

  public void remove(ATerm t, boolean defined) {
    // Remove the index entry and uncreate it, if there was one.
    IndexEntry e = negTerms.remove(t);
    if (e != null) {
      e.uncreate();
    } 
  }

  public void add(IndexEntry ti) {
    // Cleaning runs at most once per this many adds; afterwards the countdown becomes the smaller
    // of the current size and 1000, so with 40 live entries the next clean comes after 40 adds.
    if (nextCleanIn <= 0) {
      clean();
      nextCleanIn = Math.min(negTerms.size(), MIN_PUTS_BEFORE_CLEAN);
    }
    nextCleanIn--;
    
    // A later entry for an equal term replaces the earlier one, and the earlier entry is not
    // uncreated.
    negTerms.put(ti.term, ti);
  }

  /** Return an enumeration over all known, ground, negations. The
   * elements will be instance of IndexEntry. Entries without
   * dependencies are cleaned out first. */
  public Iterator<IndexEntry> getGroundTerms() {
    // Callers only ever see entries that still have dependencies.
    clean();
    return negTerms.values().iterator();
  }
}
