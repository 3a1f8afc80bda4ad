package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.ActiveCreate;
import com.ibm.bluej.consistency.formula.Creator;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;

/**
 * Creator of an OBJECTIVE> sentence: every grounding that holds adds the sentence's weight to
 * the objective score instead of to the world's weight. The creator keeps the sum over its
 * groundings; CRFState.getObjectiveScore adds up the creators of the description's objectives.
 * Clearing the state drops the groundings without telling them, and gives the state a new world
 * weight: the sum belongs to one world weight and starts again from 0 with the next.
 */
public class ObjectiveCreator implements Creator {
	private double weight;
	/** multiplies the weight per grounding when not null */
	private ATerm weightFunction;
	/**
	 * score belongs to the world weight object in scoreOf; a different object means the sum
	 * restarts.
	 */
	private double score = 0;
	private CRFState crfState;
	/** the world weight of the state the score was summed under */
	private Object scoreOf;

	public ObjectiveCreator(double weight, ATerm weightFunction) {
		this.weight = weight;
		this.weightFunction = weightFunction;
	}

	/** the sum of the weights of this sentence's groundings that hold now */
	public double getScore() {
		sync();
		return score;
	}

	private void sync() {
		// Before any grounding is created there is no state, and the score stays 0.
		Object now = crfState == null ? null : crfState.getWorldWeight();
		// Compared by identity: clearing gives the state a new world weight object, and the
		// groundings dropped without takeBack must not stay in the sum.
		if (now != scoreOf) {
			scoreOf = now;
			score = 0;
		}
	}

	public FormulaCreate create(Binds binds, CRFState crfState) {
		// sync reads the state given by the latest create call.
		this.crfState = crfState;
		return new ObjectiveCreate(binds);
	}

	@Override
	public String toString() {
		return "OBJECTIVE> " + weight + (weightFunction == null ? "" : " * " + weightFunction);
	}

	private class ObjectiveCreate extends ActiveCreate {
		private ATerm fun;
		private double added;
		/** the world weight this grounding's score was added under */
		private Object addedTo;

		ObjectiveCreate(Binds binds) {
			if (weightFunction != null) {
				fun = weightFunction.ground(binds, this);
				// Only a weight function has links to follow; a fixed weight needs none.
				unlink = binds.popUnlinks();
			}
		}

		private double current() {
			// Weight 2 with function value 0.5 gives 1.0 for this grounding.
			return fun == null ? weight : weight * ATerm.getDouble(fun);
		}

		/** an objective grounding adds nothing to the world's weight */
		public double getWeight() {
			return 0;
		}

		protected void takeBack() {
			sync();
			// A grounding added under an older world weight is not in the current sum, so nothing
			// is subtracted.
			if (addedTo == scoreOf)
				score -= added;
		}

		protected void putIn() {
			sync();
			// Records which sum this grounding's share went into.
			addedTo = scoreOf;
			added = current();
			score += added;
		}

		public void update(Function source, Object... msg) {
			// added follows the new value even when the sum was reset, but the sum moves only for
			// a grounding counted in it.
			double now = current();
			sync();
			if (addedTo == scoreOf)
				score += now - added;
			added = now;
		}

		@Override
		public String toString() {
			return "Objective: " + (active ? added : 0);
		}
	}
}
