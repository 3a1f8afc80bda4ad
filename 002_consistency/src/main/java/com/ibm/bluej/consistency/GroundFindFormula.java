package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.Formula;

import java.util.Iterator;

/** Class for return ground formula.
 */
abstract public class GroundFindFormula {

  ////////////////////////////////////////////////////////////////
  // Abstract methods
  ////////////////////////////////////////////////////////////////

  /** Find all formula containing the a term pattern possibly
   * satisified by a new ground term. When a match is found check to
   * see if complete grounding has been found. If it has, then ground
   * the formula. */
  public abstract boolean groundNew(boolean isPositive, IndexEntry ti);

  /** Add a formula. This call must perform all the work to insert all terms like <code>&not;(?x&isin;10)</code>. */
  public abstract void add(Formula f);

  /** Remove a formula. This call must perform all the work to remove enteries like <code>&not;(bob&isin;10)</code>. */
  public abstract void remove(Formula f);

  /** Return an iterator over all formulas. The caller may not perform any
     mutations through the returned iterator. */
  public abstract Iterator<Formula> getFormulas();

  /**
   * Must empty the index so that getFormulas returns nothing afterwards.
   */
  abstract public void clear();
  
  ////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////

  public GroundFindFormula() {
  }
}
