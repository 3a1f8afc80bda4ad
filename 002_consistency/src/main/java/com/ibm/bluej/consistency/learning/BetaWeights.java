package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.ActiveCreate;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.SparseVectorTerm;
import com.ibm.bluej.consistency.term.StringTerm;

import java.util.HashMap;
import java.util.Map;

/**
 * A grounding of B_{id}(arg) :: condition: a linear model over the value of arg. A number x
 * weighs beta_{id} * x; a sparse vector weighs the sum over its entries of beta_{id, key} * value.
 * The betas are learned parameters keyed T_{id} and T_{id, key}; the weight follows them and,
 * through updates, the value of arg.
 */
public class BetaWeights extends ActiveCreate {
	private ATerm[] idKey;
	private ATerm arg;
	private CRFState crfState;
	/** the features last added to the state, each with its beta, while active */
	private HashMap<ParamWeight, Double> added = new HashMap<ParamWeight, Double>();

	public BetaWeights(String id, ATerm arg, Binds binds, CRFState crfState) {
		// idKey holds just the id: T_{id} for a number arg, and the first specifier of T_{id, key}
		// for vector entries.
		this.idKey = new ATerm[] { new StringTerm(id) };
		this.crfState = crfState;
		this.arg = arg.ground(binds, this);
		this.unlink = binds.popUnlinks();
	}

	/** the current features of arg, keyed by their beta */
	private HashMap<ParamWeight, Double> features() {
		HashMap<ParamWeight, Double> f = new HashMap<ParamWeight, Double>();
		ATerm v = ATerm.getTerm(arg);
		if (v instanceof SparseVectorTerm) {
			for (Map.Entry<Object, MutableDouble> e : ((SparseVectorTerm) v).value.entrySet()) {
				// A key that is not a term is keyed by its toString, so Integer 7 and the string
				// "7" reach the same beta.
				ATerm key = e.getKey() instanceof ATerm ? (ATerm) e.getKey() : new StringTerm(e.getKey().toString());
				f.put(crfState.learningState.instance(new ATerm[] { idKey[0], key }), e.getValue().value);
			}
		} else {
			// Any value that is not a sparse vector is read as one number weighed by T_{id}.
			f.put(crfState.learningState.instance(idKey), ATerm.getDouble(v));
		}
		return f;
	}

	private void addAll(Map<ParamWeight, Double> f, double sign) {
		for (Map.Entry<ParamWeight, Double> e : f.entrySet())
			crfState.addWeight(e.getKey(), sign * e.getValue());
	}

	/**
	 * Betas are read now: added {b1: 2, b2: 0.5} with b1 = 0.1 and b2 = 4 weighs 0.2 + 2.0 = 2.2.
	 */
	public double getWeight() {
		double w = 0;
		if (active)
			for (Map.Entry<ParamWeight, Double> e : added.entrySet())
				w += e.getKey().getWeight() * e.getValue();
		return w;
	}

	protected void takeBack() {
		addAll(added, -1);
		// Emptied so a later take-back has nothing left to subtract.
		added.clear();
	}

	protected void putIn() {
		added = features();
		addAll(added, 1);
	}

	/** arg changed: the old features are taken back and the new ones added */
	public void update(Function source, Object... msg) {
		// The old features come out before the new go in, so betas whose keys left arg lose their
		// share and new keys gain theirs.
		addAll(added, -1);
		added = features();
		addAll(added, 1);
	}

	@Override
	public String toString() {
		return "B_" + idKey[0] + "(" + arg + ") " + getWeight();
	}
}
