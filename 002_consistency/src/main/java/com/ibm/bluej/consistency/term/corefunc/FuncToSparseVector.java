/*
 * Builds a sparse vector from a collection of two-part pairs, mapping each pair's resolved first
 * part to its second part's number. An empty message rebuilds the map. Other messages remove or
 * put one pair, and every update signals dependents.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.OriginatingTermCollection;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.SparseVectorTerm;
import com.ibm.bluej.commonutil.MutableDouble;

import java.util.HashMap;

public class FuncToSparseVector extends Function {
	SparseVectorTerm value;
	
	@Override
	public ATerm getValue() { return value; }


	private void fromScratch() {
		// Replaces value with a new map object rather than clearing the old one.
		value = new SparseVectorTerm(new HashMap<Object,MutableDouble>());
		assert(parts.length == 1);
		for (ATerm t : ATerm.getCollection(parts[0])) {
			putElement(t);
		}
		passUpdate();
	}
	
	private void putElement(ATerm t) {
		ScanTerm pair = (ScanTerm) ATerm.getTerm(t);
		assert(pair.parts.length == 2);
		// A repeated key overwrites its earlier weight, so for pairs (a,1) then (a,2) the weight
		// of a is 2.
		value.value.put(ATerm.getTerm(pair.parts[0]), new MutableDouble(ATerm.getDouble(pair.parts[1])));
	}
	
	@Override
	public void update(Function source, Object... msg) {
		if (msg.length == 0) {
			fromScratch();
			return;
		}
		// A REM message drops the key of msg[1]; any other puts msg[1] (again).
		ATerm element = (ATerm) msg[1];
		if (msg[0] == OriginatingTermCollection.REM)
			value.value.remove(ATerm.getTerm(((ScanTerm) ATerm.getTerm(element)).parts[0]));
		else
			putElement(element);
		passUpdate();
	}
}
