/*
 * Keeps the union of its part collections as a count per element. It is rebuilt fully on an empty
 * message and adjusted by ADD, REM and MOD messages otherwise, so users see an element come or go
 * only with its first or last copy.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.commonutil.MutableInteger;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.OriginatingTermCollection;
import com.ibm.bluej.consistency.term.TermCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Elements present in any part, kept by counting how often the parts hold each element; ADD is
 * passed on when an element first comes, REM when its last copy goes.
 */
public class FuncUnion extends TermCollection {
	private Map<ATerm, MutableInteger> foundIn = new HashMap<>();

	@Override
	public boolean contains(Object o) {
		return foundIn.containsKey(o);
	}

	private void addInternal(ATerm element, Object[] msg) {
		MutableInteger d = foundIn.get(element);
		if (d == null) {
			foundIn.put(element, new MutableInteger(1));
			if (msg != null)
				passUpdate(msg);
		} else {
			d.value++;
		}
	}

	@Override
	public void update(Function source, Object... msg) {
		// An empty message rebuilds from every part; addInternal gets a null msg so no per-element
		// messages go out, and one empty update tells users to reread.
		if (msg.length == 0) {
			foundIn.clear();
			for (ATerm p : parts) {
				for (ATerm m : ATerm.getCollection(p)) {
					addInternal(m, null);
				}
			}
			passUpdate();
			return;
		}
		String operation = (String) msg[0];
		ATerm element = (ATerm) msg[1];
		// Operations are compared by reference, so the message must carry the constant itself.
		if (operation == OriginatingTermCollection.ADD) {
			addInternal(element, new Object[] {operation, element});
		} else if (operation == OriginatingTermCollection.REM) {
			MutableInteger d = foundIn.get(element);
			// An element held by two parts has count 2: removing it from one leaves 1 and passes
			// nothing, and removing it from the other sends REM.
			if (--d.value == 0) {
				foundIn.remove(element);
				passUpdate(operation, element);
			}
		} else if (operation == OriginatingTermCollection.MOD) {
			// MOD is passed on only for elements that are in the union.
			if (foundIn.containsKey(element))
				passUpdate(msg);
		} else {
			throw new Error("Unsupported update: " + operation);
		}
	}

	@Override
	public Iterator<ATerm> iterator() {
		// Each distinct element comes once, however many parts hold it.
		return foundIn.keySet().iterator();
	}

	@Override
	public int size() {
		return foundIn.size();
	}

}
