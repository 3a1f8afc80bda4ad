/*
 * Keeps an IdentitySet of OriginatingTermCollection objects, which clear() empties; functionNoLeak
 * has an empty body and changes nothing.
 */
package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.term.OriginatingTermCollection;
import com.ibm.bluej.commonutil.IdentitySet;

import java.util.Collection;

public class FunctionMemoryLeak {
  
  void clear() {
    origTermCollections.clear();
  }
  
  Collection<OriginatingTermCollection> origTermCollections = new IdentitySet();

  void functionNoLeak(CRFState crfState) {    
  }  

}
