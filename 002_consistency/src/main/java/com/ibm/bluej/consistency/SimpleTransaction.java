package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.inference.IMarginal;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Records changes to the world state and proposal function values so that a
 * proposal can be committed or rolled back.
 */
public class SimpleTransaction {

	WorldChange changes = new WorldChange();

	/**
	 * Previous values of the ProposalFunctions changed in this transaction,
	 * used to revert them on rollback.
	 */
	private Map<ProposalFunction, Double> prevPFVals = new HashMap<ProposalFunction, Double>();

	/**
	 * The potential marginal distributions that changes should feed into.
	 */
	private IMarginal marginal;

	/**
	 * The potential MAP processes that changes should feed into.
	 */
	private MaximumAPost map;

	private boolean enabled = false;

	private double prevWeight = 0d;

	private double acceptPercent = 0.5;

	private static final double ACCEPT_PERCENT_RECENCY = 10000d;

	private static final double ACCEPT_BIAS_SCALE = 0.9999d;

	private double acceptBias = 1d;

	private WorldChange inferenceCares;

	@Override
	public String toString() {
		return changes.toString();
	}

	void inCaseInferenceCares(ScanTerm t, Boolean old) {
		// Return as soon as you can to avoid waste
		if (!enabled || inferenceCares == null) {
			return;
		}
		if (marginal != null && marginal.isInterested(t)
				|| (map != null && map.isInterested(t))) {
			inferenceCares.addChange(t, old);
		}
	}

	/**
	 * @param enable
	 *            If true, then this class should process changes. Use false to
	 *            ignore all transactional information.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * Turn marginal mode (on/off).
	 * 
	 * @param marginal
	 *            Use marginal transactions
	 */
	void setMarginal(IMarginal marginal, FormulaFindGroundRand posGrnd) {
		this.marginal = marginal;
		if (marginal != null) {
			this.inferenceCares = new WorldChange();
			for (Iterator<IndexEntry> it = posGrnd.getGroundTerms(); it.hasNext();) {
				ScanTerm t = it.next().term;
				if (marginal.isInterested(t))
					marginal.nowTrue(t);
			}
		}
	}

	/**
	 * Turn MAP mode (on/off).
	 * 
	 * @param map
	 *            Use MAP transactions
	 */
	void setMAP(MaximumAPost map) {
		this.map = map;
		if (map != null) {
			this.inferenceCares = new WorldChange();
			map.checkBest();
		}
	}

	void newValue(ProposalFunction f, double value) {

		if (!enabled) {
			return;
		}

		// prevWeight is taken only on the first change, so it is the weight before the whole
		// proposal. resetForNext empties both records to start the next one.
		if (noChange()) {
			this.prevWeight = SGSearch.getWeight();
		}

		// Reserve the old value in this frame.
		Double v = prevPFVals.get(f);
		if (v == null) {
			// Only the first old value is kept, so rollback restores the value from before the
			// transaction even when the function changed several times.
			prevPFVals.put(f, f.value.value);
		}
		// A NaN value records the old value but leaves the function unchanged.
		if (!Double.isNaN(value))
			f.setValue(value);
	}

	void addNowTrue(ScanTerm t, CRFState crfState) {
		addChange(t, Boolean.FALSE, crfState);
	}

	void addNowFalse(ScanTerm t, CRFState crfState) {
		addChange(t, Boolean.TRUE, crfState);
	}

	private void addChange(final ScanTerm t, final Boolean prev, CRFState crfState) {
		// Return as soon as you can to avoid waste
		if (!enabled) {
			return;
		}

		if (noChange()) {
			this.prevWeight = crfState.getWeight();
		}

		changes.addChange(t, prev);
	}

	private boolean noChange() {
		return changes.isEmpty() && prevPFVals.isEmpty();
	}

	boolean epsilonSoft(double epsilon, CRFState crfState) {
		if (!enabled) {
			return true;
		}

		double logratio = 0;
		if (!noChange()) {
			double nextWeight = crfState.getWeight();
			logratio = nextWeight - prevWeight;
		}

		// With no recorded change the log ratio is 0, so the empty proposal is committed.
		if (logratio >= 0 || Math.random() < epsilon) {
			return commit();
		} else {
			return rollback(crfState);
		}
	}

	boolean metroHastings(CRFState crfState) {
		return metroHastings(1d, crfState);
	}

	boolean metroHastingsMinAccept(double forwardToBackRatio,
			double minAcceptProb, CRFState crfState) {
		// The accept rate is an exponential average with weight 1/10000. Starting at 0.5, one
		// commit gives 0.5*0.9999 + 0.0001 = 0.50005, and one rollback gives 0.49995. While it is
		// below minAcceptProb the bias shrinks by 0.9999 per call; otherwise it is raised back
		// only while below 1.
		double diff = acceptPercent - minAcceptProb;
		if (diff < 0) {
			this.acceptBias *= ACCEPT_BIAS_SCALE;
			// The one-ulp nudge toward 0 (or toward 1 when raising) keeps repeated scaling from
			// settling on a fixed value.
			this.acceptBias = Math.nextAfter(acceptBias, 0d);
		} else if (acceptBias < 1) {
			this.acceptBias /= ACCEPT_BIAS_SCALE;
			this.acceptBias = Math.nextAfter(acceptBias, 1d);
		}
		return metroHastings(forwardToBackRatio * acceptBias, crfState);
	}

	boolean metroHastings(double forwardToBackRatio, CRFState crfState) {
		if (!enabled) {
			return true;
		}

		double ratio = 1d;
		if (!noChange()) {
			double nextWeight = crfState.getWeight();

			// A smaller bias in forwardToBackRatio raises this ratio. Example: equal weights with
			// forwardToBackRatio 2 give 0.5, so the change is accepted half the time.
			ratio = Math.exp(nextWeight - prevWeight) / forwardToBackRatio;
		}

		// Auto accept anything that gains in value
		if (ratio >= 1d) {
			return commit();
		}

		// Otherwise accept with probability equal to the ratio.
		if (Math.random() < ratio) {
			return commit();
		}

		return rollback(crfState);
	}

	void resetForNext() {
		changes.clear();
		prevPFVals.clear();
		if (inferenceCares != null)
			inferenceCares.clear();
	}

	boolean commit() {
		if (!enabled) {
			return true;
		}

		if (marginal != null) {
			for (int i = 0; i < inferenceCares.size(); i++) {
				if (inferenceCares.getPrevValue(i)) {
					marginal.nowFalse(inferenceCares.getTerm(i));
				} else {
					marginal.nowTrue(inferenceCares.getTerm(i));
				}
			}
			marginal.nextState();
		}

		if (map != null) {
			for (int i = 0; i < inferenceCares.size(); i++) {
				if (inferenceCares.getPrevValue(i)) {
					map.nowFalse(inferenceCares.getTerm(i));
				} else {
					map.nowTrue(inferenceCares.getTerm(i));
				}
			}
			map.checkBest();
		}

		// Running average of accepts, counting this one as an accept.
		acceptPercent = acceptPercent * (ACCEPT_PERCENT_RECENCY - 1d) / ACCEPT_PERCENT_RECENCY
				+ 1d / ACCEPT_PERCENT_RECENCY;

		resetForNext();
		return true;
	}

	boolean rollback(CRFState crfState) {
		if (!enabled) {
			return true;
		}

		// Recording is switched off while undoing, because addChange returns early when disabled.
		// Otherwise each reverting nowTrue/nowFalse would be logged as a new change, and the loop
		// would never empty the change list.
		enabled = false;

		while (!changes.isEmpty()) {
			// A previous value of true means the term was true before the change, so it is made
			// true again.
			if (changes.popPrevValue()) {
				crfState.nowTrue(changes.popTerm());
			} else {
				crfState.nowFalse(changes.popTerm());
			}
		}

		enabled = true;
		for (Map.Entry<ProposalFunction, Double> e : prevPFVals.entrySet()) {
			e.getKey().setValue(e.getValue());
		}

		// Running average of accepts, counting this one as a reject.
		acceptPercent = acceptPercent * (ACCEPT_PERCENT_RECENCY - 1d) / ACCEPT_PERCENT_RECENCY;

		if (marginal != null) {
			// Marginals advance on rejection too, so the unchanged state counts as another sample.
			marginal.nextState();
		}
		resetForNext();
		return false;
	}

}
