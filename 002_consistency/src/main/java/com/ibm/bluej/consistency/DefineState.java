package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.commonutil.MutableInteger;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class DefineState {
  // Support count for each defined term.
  private HashMap<ScanTerm, MutableInteger> defineSupport = new HashMap<ScanTerm, MutableInteger>();
  // A backup table for debugging the defined terms.
  private HashMap<ScanTerm, IdentityHashMap<DefineCreate, String>> defineSupportDebug = new HashMap<ScanTerm, IdentityHashMap<DefineCreate, String>>();
  
  void clear() {
    defineSupport.clear();
    defineSupportDebug.clear();
  }
  
  /** Lower the support for the given term and return true if no
   * support remains..  Package private method for use by the DefineCreate. */
  boolean decrement(ScanTerm defined) {
    // A term is present in the table exactly while its count is at least one.
    MutableInteger d = defineSupport.get(defined);
    if (d == null) {
      // With no support the message and table are printed, and then the decrement fails with a
      // NullPointerException.
      System.err.println("Tried to drop "+defined+" but no support");
      showDefineTable();
    }
    d.value--;
    // Reaching zero removes the entry, so the next increment starts again at one and reports new
    // support.
    if (d.value == 0) {
      defineSupport.remove(defined);
      return true;
    }
    return false;
  }
  
  /** Raise the suppport for the given support and return, when true
   * if there was previously no support for this term. Package
   * private method for use by the DefineCreate. 
   * @param defined Defined term
   * @param dcreate Creator that asserted the term.
   * @param origin If the DCreate is from a formula, then that formula, otherwise, null.
   * @return If when there was no support.
   */
  boolean increment(ScanTerm defined, DefineCreate dcreate, Formula origin) {
    // The creator and origin arguments are not read; only the count changes.
    MutableInteger d = defineSupport.get(defined);
    if (d == null) {
      d = new MutableInteger(1);
      defineSupport.put(defined, d);
      return true;
    } else {
      d.value++;
      return false;
    }
  }

  public void showDefineTable() {
    // Prints only the counts; the debug table is not shown.
    for (Map.Entry<ScanTerm, MutableInteger> e : defineSupport.entrySet()) {
      System.out.println(e.getKey()+": "+e.getValue());
    }
  }

}
