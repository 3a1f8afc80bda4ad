package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.util.IRandomAccessible;
import com.ibm.bluej.consistency.util.RandArray;
import com.ibm.bluej.commonutil.HashMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Index of all the formula in the system by their condition terms.
 * There is a positive and a negative tree for each term length; each
 * tree is keyed by the ground leading arguments of the terms.
 */
public class GroundFindFormulaMap extends GroundFindFormula {
  private ATerm[] quicksave;
  
  /**
   * @param quicksave Array passed to each Binds created by this index.
   */
  public GroundFindFormulaMap(ATerm[] quicksave) {
    this.quicksave = quicksave;
  }
  
  // Indexed by Formula object to find the FormulaTermNodes holding
  // its entries, so they can be removed.
  private IdentityHashMap<Formula, ArrayList<FormulaTermNode>> forRemoval = new IdentityHashMap<Formula, ArrayList<FormulaTermNode>>();
  // Invariant: There is one root for each term length, by
  // postive/negative sign.
  private ArrayList<FormulaTermNode> roots;
  {
    // 2 roots for each length (neg/pos)
    roots = new ArrayList<FormulaTermNode>();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (Iterator<FormulaTermNode> iter = roots.iterator(); iter.hasNext();) {
      FormulaTermNode r = iter.next();
      FormulaTermNode.stringTree(r, "", buf);
    }
    return buf.toString();
  }

  static class FormulaTermNode {
    ATerm myIndex;  // null for roots
    FormulaTermNode parent;
    HashMap<ATerm, FormulaTermNode> children;
    ArrayList<FormulaTermEntry> maybeMatching;

    /**
     * @param parent The parent node.
     * @param myIndex The key of this node in the parent's children.
     */
    FormulaTermNode(FormulaTermNode parent, ATerm myIndex) {
      this.parent = parent;
      this.myIndex = myIndex;
      this.children = new HashMap<ATerm, FormulaTermNode>();
      this.maybeMatching = new ArrayList<FormulaTermEntry>();
    }    

    FormulaTermNode findOrCreateMostSpecific(ScanTerm term, int pos) {
      // Descends one level per leading ground argument and stops at the first non-ground one; a
      // term with ground parts a, b and variable ?x is stored two levels below the root.
      if (term.parts.length>pos && term.parts[pos].isGround(null)) { 
        FormulaTermNode child = children.get(term.parts[pos]); 
        if (child == null) {
          child = new FormulaTermNode(this, term.parts[pos]);
          children.put(child.myIndex, child);
        }
        return child.findOrCreateMostSpecific(term, pos+1);
      } else {
        return this;
      }
    }

    void findAllMatching(ScanTerm t, ArrayList<FormulaTermEntry> matching, int pos, Binds b) {
      // Add all the formula that match here.
      for (FormulaTermEntry fte : maybeMatching) {
        // Entries stored at a node can still hold variables, so each one is tested with a full
        // match.
        if (fte.term.matches(t, b)) 
          matching.add(fte);
      }

      // The lookup follows the new term's own argument at each depth, so only paths whose keys
      // equal its leading arguments are visited.
      if (t.parts.length>pos) {
        FormulaTermNode child = children.get(t.parts[pos]);
        if (child != null) {
          child.findAllMatching(t, matching, pos+1, b);
        }
      }
    }

    void remove(Formula f) {
      for (int i=0; i<maybeMatching.size(); i++) {
        if (maybeMatching.get(i).formula == f) {
          // Steps back one so the element shifted into this slot is not skipped.
          maybeMatching.remove(i);
          i--;
        }
      }
      // Empty non-root nodes unlink themselves, and removeChild carries the pruning up toward the
      // root.
      if (children.size()==0 && maybeMatching.size()==0 && parent!=null) {
        parent.removeChild(myIndex);
      }
    }

    void removeChild(ATerm childIndex) {
      children.remove(childIndex);
      if (children.size()==0 && maybeMatching.size()==0 && parent!=null) {
        parent.removeChild(myIndex);
      }
    }

    static void stringTree(FormulaTermNode n, String indent, StringBuffer buf) {
      for (FormulaTermEntry fte: n.maybeMatching) {
        buf.append(fte.term.toString()).append("; ");
      }
      buf.append('\n');
      indent = indent+"  ";
      for (Map.Entry<ATerm, FormulaTermNode> c: n.children.entrySet()) {
        buf.append(indent).append(c.getKey()).append("->");
        stringTree(c.getValue(), indent, buf);
      }
    }
  } // ^^^ FormulaTermNode

  static class FormulaTermEntry {
    ScanTerm term;
    Formula formula;
    int index;

    FormulaTermEntry(Formula f, ScanTerm term, int condNdx) {
      this.formula = f;
      this.term = term;
      this.index = condNdx;
    }
  }

  public IRandomAccessible<Formula> findMatching(boolean positive, ScanTerm term) {
    RandArray<Formula> found = new RandArray<Formula>();

    // Try and match in the appropraite root; otherwise, return "no".
    int rootNdx = (term.parts.length << 1) + (positive ? 1 : 0);
    // No formula has registered a term of this length and sign, so nothing can match.
    if (rootNdx >= roots.size())
      return found;

    // All this does is compute a list of all matching Formula. If
    // Formula appear more than once, they appear more than once.
    ArrayList<FormulaTermEntry> matching = new ArrayList<FormulaTermEntry>();
    
    // Binds is shared across all entries on the path while matching.
    Binds binds = new Binds(quicksave);
    roots.get(rootNdx).findAllMatching(term, matching, 0, binds);

    // Collect the formula of each match.
    for (FormulaTermEntry m : matching) {
      found.add(m.formula);
    }
    
    return found;
  }
  

  ////////////////////////////////////////////////////////////////
  // Index methods
  ////////////////////////////////////////////////////////////////
  
  
  /* (non-Javadoc)
   * @see com.ibm.bluej.consistency.GroundFindFormula#groundNew(boolean, com.ibm.bluej.consistency.IndexEntry)
   */
  public boolean groundNew(boolean positive, IndexEntry ti) {
    Binds binds = new Binds(quicksave);
    List<Integer> conditions = new ArrayList<Integer>();
    // Try and match just in the appropriate root; otherwise, return
    // "no".
    int rootNdx = (ti.term.parts.length << 1) + (positive ? 1 : 0);
    if (rootNdx >= roots.size())
      return false;
    // All this does is compute a list of all matching
    // Formula. If Formula appear more than once, they appear
    // more than once.
    ArrayList<FormulaTermEntry> matching = new ArrayList<FormulaTermEntry>();
    roots.get(rootNdx).findAllMatching(ti.term, matching, 0, binds);

    // Now, for each formula found, attempt to ground it out (in
    // binds) given the argument ti.
    boolean oneGrounding = false;
    // A formula appears once for each of its conditions that matched; a grounding that puts ti in
    // several of them is made only through the first (see Formula.groundNew).
    for (FormulaTermEntry m : matching) {
      
      // Bind the matched condition to the new term and record its
      // IndexEntry.
      IndexEntry[] found = new IndexEntry[m.formula.condition.length];

      ((ScanTerm) m.formula.condition[m.index]).bind(ti.term, binds);
      found[m.index] = ti;
      
      oneGrounding |= m.formula.groundNew(binds, found, conditions, ti, m.index);
      // Binds and the condition list are reused, so they are reset before the next match.
      binds.clear();
      conditions.clear();
    }

    return oneGrounding;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.bluej.consistency.GroundFindFormula#add(com.ibm.bluej.consistency.formula.Formula)
   */
  public void add(Formula f) {
    for (int condNdx=0; condNdx<f.condition.length; condNdx++) {
      // Only ScanTerm conditions are indexed; any other condition type gets no node.
      if (!(f.condition[condNdx] instanceof ScanTerm)) {
        continue;
      }

      // Add the entry.
      ScanTerm term = (ScanTerm) f.condition[condNdx];
      boolean positive = f.isPositive(condNdx);

      // Try and find the correct entry.
      int rootNdx = (term.parts.length << 1) + (positive ? 1 : 0);
      addOne(f, rootNdx, term, condNdx);
    } // ^^^^ for each condition

    if (f.condition.length==0) { 
      // If there are no conditions, register it without any index nodes.
      forRemoval.put(f, null);
    }

    // The formula might already be grounded out...
    Binds binds = new Binds(quicksave);
    IndexEntry[] found = new IndexEntry[f.condition.length];
    // Checks at once in case the existing facts already satisfy the new formula.
    f.groundOut(binds, found, new ArrayList<Integer>());
  }


  private void addOne(Formula f, int rootNdx, ScanTerm term, int condNdx) {
    // Create roots up to rootNdx as needed.
    while (roots.size() <= rootNdx) {
      roots.add(new FormulaTermNode(null, null));
    }
    FormulaTermNode myroot = roots.get(rootNdx);

    FormulaTermNode mostSpec = myroot.findOrCreateMostSpecific(term, 0);

    FormulaTermEntry one = new FormulaTermEntry(f, term, condNdx);
    mostSpec.maybeMatching.add(one);
    // Records the node so remove can find it; a node is listed once for each condition stored
    // there.
    HashMapUtil.addAL(forRemoval, f, mostSpec);
  }




  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.bluej.consistency.GroundFindFormula#remove(com.ibm.bluej.consistency.formula.Formula)
   */
  public void remove(Formula f) {
    ArrayList<FormulaTermNode> indexEntries = forRemoval.remove(f);
    if (indexEntries != null) {
      for (FormulaTermNode ftn: indexEntries) {
        // Each node removes every entry of this formula, so a node listed twice sees the second
        // call do nothing.
        ftn.remove(f);
      }
    }
    
    // The formula is uncreated even when it was never indexed.
    f.uncreate();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.bluej.consistency.GroundFindFormula#clear()
   */
  public void clear() {
    roots.clear();
    forRemoval.clear();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.bluej.consistency.GroundFindFormula#getFormulas()
   */
  public Iterator<Formula> getFormulas() {
    // Every added formula is a key here, including those without conditions.
    return forRemoval.keySet().iterator();
  }

}
