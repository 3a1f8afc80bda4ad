package com.ibm.bluej.consistency;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.FactorFunctionCreator;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.inference.IMarginal;
import com.ibm.bluej.consistency.learning.DeltaOnly;
import com.ibm.bluej.consistency.learning.IDeltaWeight;
import com.ibm.bluej.consistency.learning.IWorldWeight;
import com.ibm.bluej.consistency.learning.Learnable;
import com.ibm.bluej.consistency.learning.LearningState;
import com.ibm.bluej.consistency.learning.ObjectiveCreator;
import com.ibm.bluej.consistency.learning.TrainingAnalysis;
import com.ibm.bluej.consistency.learning.WorldWeightParam;
import com.ibm.bluej.consistency.proposal.Proposal;
import com.ibm.bluej.consistency.proposal.ProposalSet;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.CompositeTerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The state of one search problem under a loaded description: the true terms, the negated terms
 * groundings rest on, the formulas and their groundings, and the weight of the world. A change of
 * truth grounds out the formulas the term takes part in, and drops the groundings that rested on
 * the term's former truth.
 */
public class CRFState {
	public LearningState learningState = new LearningState();
	public DefineState defineState = new DefineState();
	public CRFDescription desc;
	public FormulaFindGroundRand posGrnd = new FormulaFindGroundRand();
	public CheckNegatedGround negGrnd = new CheckNegatedGround();
	public GroundFindFormulaMap formFinder;
	public SimpleTransaction transaction = new SimpleTransaction();
	public GroundingLimits groundingLimits = new GroundingLimits();

	FunctionMemoryLeak functionMemoryLeak = new FunctionMemoryLeak();

	/** shared by the Binds of this state; long enough for any line's variables */
	private ATerm[] quicksave = new ATerm[64];

	private WorldWeight worldWeight = new WorldWeight();

	private double prevObjectiveScore;

	/** while clear tears the groundings down, changes of truth are not followed */
	private boolean clearing;

	public CRFState() {
		formFinder = new GroundFindFormulaMap(quicksave);
	}

	/**
	 * Limits on grounding out for one change of truth (with all the changes it brings about):
	 * how many groundOut calls, and how long.
	 */
	public static class GroundingLimits {
		/**
		 * 60 s in milliseconds, and ten million calls.
		 */
		public long MAX_GROUND_OUT_TIME = 60 * 1000;
		public long MAX_GROUND_OUT_COUNT = 10 * 1000 * 1000;

		private long count;
		private long start;
		private int depth;

		/** called by every groundOut; throws once the change has gone past a limit */
		public void zzCheckGroundOutCount() {
			if (++count > MAX_GROUND_OUT_COUNT)
				throw new SGSearch.ExcessiveGroundOut("More than " + MAX_GROUND_OUT_COUNT + " groundOut calls");
			// Reads the clock only once every 256 calls, when the low 8 bits of count are zero.
			// The time limit can therefore be passed by up to 255 calls before it is noticed.
			if ((count & 0xFF) == 0 && System.currentTimeMillis() - start > MAX_GROUND_OUT_TIME)
				throw new SGSearch.ExcessiveGroundOut("Grounding out took more than " + MAX_GROUND_OUT_TIME + " ms");
		}

		void begin() {
			// Calls nest. Only the outermost begin resets the budget, so a change and everything
			// it brings about share one count and one clock. Every begin needs an end in finally.
			if (depth++ == 0) {
				count = 0;
				start = System.currentTimeMillis();
			}
		}

		void end() {
			depth--;
		}
	}

	/**
	 * The weight of the world: a fixed part plus a coefficient per learnable, so it follows the
	 * learned parameters. With SGSearch.FAST_WEIGHTS a running sum is read instead. The delta
	 * between beginDelta and endDelta is kept apart for learning.
	 */
	private class WorldWeight implements IDeltaWeight {
		private WorldWeightParam world = new WorldWeightParam();
		private double fast;
		private DeltaOnly delta = new DeltaOnly();

		public IWorldWeight recordWeight() {
			return WorldWeightParam.difference(world, new WorldWeightParam());
		}

		/** the best world should outweigh this one; if it does not, the parameters are moved */
		public void updateBestWeight(IWorldWeight bestWeight) {
			WorldWeightParam d = WorldWeightParam.difference(world, (WorldWeightParam) bestWeight);
			// d is this world minus the best one. At zero or above, this world ties or beats the
			// best, so the parameters are moved.
			if (d.getWeight() >= 0)
				d.badDelta(learningState);
		}

		public void addWeight(double value) {
			world.update(value);
			fast += value;
			delta.addWeight(value);
		}

		public void addWeight(Learnable learnable, double value) {
			world.update(learnable, value);
			// fast takes the learnable's weight at the moment of adding and does not follow later
			// learning, unlike world.
			fast += learnable.getWeight() * value;
			delta.addWeight(learnable, value);
		}

		public double getWeight() {
			return SGSearch.FAST_WEIGHTS ? fast : world.getWeight();
		}

		public void beginDelta() {
			delta.beginDelta();
		}

		public boolean endDelta(LearningState learningState, double goldScore, double prevGoldScore) {
			return delta.endDelta(learningState, goldScore, prevGoldScore);
		}

		public void clear() {
			delta.clear();
		}

		public String deltaString() {
			return delta.deltaString();
		}

		public String toString() {
			return world.toString();
		}
	}

	/** forgets the problem: truth, groundings, weight; the description stays attached */
	public void clear() {
		// While set, nowTrueInternal and nowFalseInternal return at once, so dropping groundings
		// grounds nothing new. It is reset in finally even if a drop throws.
		clearing = true;
		try {
			// Groundings are dropped before unlinkShared, because a drop unlinks its grounding
			// from the functions it follows.
			dropAll(posGrnd.getGroundTerms());
			dropAll(negGrnd.getGroundTerms());
		} finally {
			clearing = false;
		}
		unlinkShared();
		posGrnd.clear();
		negGrnd.clear();
		defineState.clear();
		functionMemoryLeak.clear();
		formFinder.clear();
		transaction.resetForNext();
		// A fresh object drops the fixed part, the learnable coefficients and any open delta.
		worldWeight = new WorldWeight();
	}

	/** drops the groundings, which unlinks them from the functions they follow */
	private static void dropAll(Iterator<IndexEntry> entries) {
		while (entries.hasNext()) {
			// Iterates a copy so that drop can change the entry's list of creates; groundings
			// already dropped are skipped.
			for (FormulaCreate c : new ArrayList<FormulaCreate>(entries.next().getCreates()))
				if (!c.isGarbage())
					c.drop();
		}
	}

	/**
	 * Functions shared across groundings (those without arguments, proposal functions) are linked
	 * to the groundings of the problem; they are cut loose so the old groundings hear nothing.
	 */
	private void unlinkShared() {
		// Proposal functions are cut loose even when no description is loaded.
		ProposalFunction.unlinkShared();
		if (desc == null)
			return;
		ArrayList<Formula> all = new ArrayList<Formula>(desc.formulas);
		if (desc.objectives != null)
			all.addAll(desc.objectives);
		for (Formula f : all) {
			for (ATerm c : f.condition)
				unlinkShared(c);
			if (f.creator instanceof DefineCreator)
				unlinkShared(((DefineCreator) f.creator).toDefine);
			if (f.creator instanceof FactorFunctionCreator)
				unlinkShared(((FactorFunctionCreator) f.creator).getWeightFunction());
		}
	}

	private void unlinkShared(ATerm t) {
		if (t instanceof Function && ((Function) t).getUsedBy() != null)
			((Function) t).getUsedBy().clear();
		if (t instanceof CompositeTerm && ((CompositeTerm) t).parts != null)
			for (ATerm p : ((CompositeTerm) t).parts)
				unlinkShared(p);
	}

	public void loadDescription(CRFDescription desc) {
		// Runs while desc still names the old description, so unlinkShared walks the old formulas.
		clear();
		this.desc = desc;
		ProposalFunction.newDescription();
		// For example, maxVarCount 5 gives 10 + Binds.MIN_BIND_LEN + 8 slots.
		quicksave = new ATerm[2 * desc.maxVarCount + Binds.MIN_BIND_LEN + 8];
		// Rebuilt so that formFinder binds into the new array rather than the old one.
		formFinder = new GroundFindFormulaMap(quicksave);
		addDescriptionFormulas();
	}

	private void addDescriptionFormulas() {
		for (Formula f : desc.formulas)
			addFormula(f);
		if (desc.objectives != null)
			for (Formula f : desc.objectives)
				addFormula(f);
	}

	/** a new problem under the same description */
	public void newProblem() {
		clear();
		if (desc != null)
			addDescriptionFormulas();
	}

	public void addFormula(Formula f) {
		// Grounding out a whole new formula counts as one change against the limits.
		groundingLimits.begin();
		try {
			formFinder.add(f);
		} finally {
			groundingLimits.end();
		}
	}

	public double getWeight() {
		return worldWeight.getWeight();
	}

	public IDeltaWeight getWorldWeight() {
		return worldWeight;
	}

	public void addWeight(double w) {
		worldWeight.addWeight(w);
	}

	/** the weight changes by learnable's weight times value */
	public void addWeight(Learnable learnable, double value) {
		worldWeight.addWeight(learnable, value);
	}

	public void beginDelta() {
		// Saved here for endDelta, so every endDelta needs a beginDelta before it.
		prevObjectiveScore = getObjectiveScore();
		worldWeight.beginDelta();
	}

	/** closes the delta; true when learning changed the parameters */
	public boolean endDelta() {
		return worldWeight.endDelta(learningState, getObjectiveScore(), prevObjectiveScore);
	}

	public ATerm[] getQuicksave() {
		return quicksave;
	}

	/**
	 * Makes t true.
	 * 
	 * @return the change of the weight
	 * @throws SGSearch.AlreadyTrueException when t is already true
	 */
	public double nowTrue(ScanTerm t) {
		// Checked before the transaction records anything, so a term that is already true leaves
		// the transaction untouched.
		if (posGrnd.contains(t) != null)
			throw new SGSearch.AlreadyTrueException(t.toString());
		// The difference covers everything grounded out or dropped because of this change.
		double before = getWeight();
		transaction.addNowTrue(t, this);
		nowTrueInternal(new IndexEntry(t));
		return getWeight() - before;
	}

	/**
	 * Makes t false; a term that is not true is reported and left alone.
	 * 
	 * @return the change of the weight
	 */
	public double nowFalse(ScanTerm t) {
		IndexEntry e = posGrnd.contains(t);
		if (e == null) {
			System.err.println("Not present for removal " + t);
			return 0;
		}
		// Defined terms and evidence are never made false through this method.
		if (e instanceof DefIndexEntry)
			throw new Error("The proposal distribution cannot suggest terms that are defined by DEF>: " + t);
		if (e instanceof EvidIndexEntry)
			throw new Error("You cannot uncreate evidence: " + t);
		double before = getWeight();
		transaction.addNowFalse(t, this);
		nowFalseInternal(e);
		return getWeight() - before;
	}

	/** t is true for good: not recorded in the transaction, and it cannot be made false */
	public void evidence(ScanTerm t) {
		// Bypasses the transaction, so no rollback undoes it; evidence for a term that is already
		// true throws.
		nowTrueInternal(new EvidIndexEntry(t));
	}

	/**
	 * Puts the entry among the true terms: groundings that needed its term false are dropped,
	 * and the formulas with a condition it matches are grounded out.
	 */
	public void nowTrueInternal(IndexEntry e) {
		// Ignored while clear is tearing the groundings down.
		if (clearing)
			return;
		if (posGrnd.contains(e.term) != null)
			throw new SGSearch.AlreadyTrueException(e.term.toString());
		// Passes the truth the term had before this change.
		transaction.inCaseInferenceCares(e.term, Boolean.FALSE);
		groundingLimits.begin();
		try {
			// The term is added to the true terms before grounding, so groundNew sees it as true.
			posGrnd.add(e);
			negGrnd.remove(e.term, e instanceof DefIndexEntry);
			formFinder.groundNew(true, e);
		} finally {
			groundingLimits.end();
		}
	}

	/**
	 * Takes the term of the entry out of the true terms, dropping the groundings that rested on
	 * it, and grounds out the formulas with a negated condition it matches.
	 */
	public void nowFalseInternal(IndexEntry e) {
		if (clearing)
			return;
		// Reports and returns instead of throwing, as nowFalse does.
		if (posGrnd.contains(e.term) == null) {
			System.err.println("Not present for removal " + e.term);
			return;
		}
		transaction.inCaseInferenceCares(e.term, Boolean.TRUE);
		groundingLimits.begin();
		try {
			posGrnd.remove(e.term, e instanceof DefIndexEntry);
			// Reuses an existing negated entry, so a term has at most one entry in negGrnd.
			IndexEntry ne = negGrnd.contains(e.term);
			if (ne == null) {
				ne = new IndexEntry(e.term);
				negGrnd.add(ne);
			}
			formFinder.groundNew(false, ne);
		} finally {
			groundingLimits.end();
		}
	}

	/** the true terms matching the probe; VarTerms bind, a VarTerm named _ matches anything */
	public ArrayList<ScanTerm> allMatch(ATerm... probe) {
		ArrayList<ScanTerm> matches = new ArrayList<ScanTerm>();
		for (IndexEntry e : posGrnd.find(new ScanTerm(probe), new Binds(quicksave)))
			matches.add(e.term);
		return matches;
	}

	/** sets a proposal function, recording its previous value in the transaction */
	public void newValue(ProposalFunction f, double value) {
		// A NaN value only records f in the transaction and leaves its value unchanged.
		transaction.newValue(f, Double.NaN);
		if (!Double.isNaN(value))
			f.setValue(value);
	}

	/** the summed score of the objective sentences' groundings that hold */
	public double getObjectiveScore() {
		double score = 0;
		// Without objectives the score is 0.
		if (desc != null && desc.objectives != null)
			for (Formula f : desc.objectives)
				score += ((ObjectiveCreator) f.creator).getScore();
		return score;
	}

	/** prints the true terms, sorted, marking defined terms and evidence */
	public void printTruth() {
		ArrayList<String> lines = new ArrayList<String>();
		for (Iterator<IndexEntry> it = posGrnd.getGroundTerms(); it.hasNext();) {
			IndexEntry e = it.next();
			String mark = e instanceof DefIndexEntry ? " DEF" : e instanceof EvidIndexEntry ? " EVIDENCE" : "";
			lines.add(e.term + mark);
		}
		Collections.sort(lines);
		for (String l : lines)
			System.out.println(l);
	}

	/**
	 * Samples worlds with the description's proposals (Metropolis-Hastings, accepting about
	 * minAccept of them) and, after the burn in, learns from each proposal: the change it makes
	 * is a delta, and when the weight of the delta disagrees with the change of the objective
	 * the parameters are moved (see DeltaOnly.endDelta). Changes to the terms trackImprovementIn
	 * accepts are counted by whether the objective went up or down with them.
	 */
	public TrainingAnalysis train(int burnIn, int proposalCount, double minAccept, FunST<ScanTerm, Boolean> trackImprovementIn) {
		if (desc == null || desc.proposals == null)
			throw new IllegalStateException("Training needs a description with PROPOSE> lines");
		TrainingAnalysis analysis = new TrainingAnalysis();
		analysis.burnIn = burnIn;
		analysis.proposals = proposalCount;
		analysis.startObjective = analysis.bestObjective = getObjectiveScore();
		// rejected proposals are rolled back through the transaction
		transaction.setEnabled(true);
		// With burnIn 100 and proposalCount 1000, learning runs for i = 100 to 1099.
		for (int i = 0; i < burnIn + proposalCount; i++) {
			boolean learn = i >= burnIn;
			double prevWeight = getWeight();
			double prevObjective = getObjectiveScore();
			// Opened before the proposal, so the delta holds exactly the proposal's change.
			if (learn)
				beginDelta();
			Proposal p = desc.proposals.propose(SGSearch.rand);
			if (p == null) {
				// nothing was proposed: undo what the proposal began and learn nothing from it, but
				// the time still passes for the averages
				worldWeight.clear();
				transaction.rollback(this);
				if (learn)
					endDelta();
				analysis.failed++;
				continue;
			}
			double objective = getObjectiveScore();
			if (learn) {
				// Learning happens before acceptance, so rejected proposals teach too.
				if (endDelta())
					analysis.updates++;
				// Must run before acceptance settles the transaction, while changes still lists
				// this proposal's changes.
				countTracked(analysis, trackImprovementIn, objective - prevObjective);
			}
			if (transaction.metroHastingsMinAccept(1, minAccept, this)) {
				analysis.accepted++;
				desc.proposals.accepted(p, getWeight() - prevWeight);
				// Only accepted states can raise the best objective.
				analysis.bestObjective = Math.max(analysis.bestObjective, objective);
			}
		}
		transaction.setEnabled(false);
		analysis.endObjective = getObjectiveScore();
		return analysis;
	}

	/** counts the pending changes to tracked terms by the change of objective that came with them */
	private void countTracked(TrainingAnalysis analysis, FunST<ScanTerm, Boolean> track, double objectiveChange) {
		if (track == null)
			return;
		for (int c = 0; c < transaction.changes.size(); c++) {
			if (!track.f(transaction.changes.getTerm(c)))
				continue;
			analysis.trackedChanges++;
			// A change with no change of objective is counted only in trackedChanges.
			if (objectiveChange > 0)
				analysis.trackedImprovements++;
			else if (objectiveChange < 0)
				analysis.trackedWorsenings++;
		}
	}

	/**
	 * Runs proposalCount of the description's proposals, each kept when it does not lower the
	 * weight or else with probability epsilon; the MAP object sees the start state and every kept
	 * state. A failed proposal is rolled back. With reportEvery above 0 the weights and the
	 * proposals' counts are printed every reportEvery proposals.
	 */
	public void mapInference(MaximumAPost map, int proposalCount, double epsilon, int reportEvery) {
		ProposalSet proposals = declaredProposals();
		transaction.setEnabled(true);
		transaction.setMAP(map);
		// Counting from 1 means reportEvery 100 prints after proposals 100, 200, and so on.
		for (int i = 1; i <= proposalCount; i++) {
			inferenceStep(proposals, epsilon);
			if (reportEvery > 0 && i % reportEvery == 0) {
				IWorldWeight best = map.getWorldWeight();
				System.out.println("MAP after " + i + " proposals: weight " + getWeight() + ", best "
						+ (best == null ? "none" : "" + best.getWeight()) + "\n" + proposals);
			}
		}
		// Detached so that later changes do not reach the MAP object.
		transaction.setMAP(null);
		transaction.setEnabled(false);
	}

	/**
	 * Samples with the description's proposals by Metropolis-Hastings: burnIn proposals to warm
	 * up, then proposalCount proposals whose states (the state after the burn in first) are
	 * counted into the marginal. A failed proposal is rolled back and counts the unchanged state
	 * again.
	 */
	public void marginalInference(int burnIn, int proposalCount, IMarginal marginal) {
		ProposalSet proposals = declaredProposals();
		transaction.setEnabled(true);
		for (int i = 0; i < burnIn; i++)
			inferenceStep(proposals, Double.NaN);
		// Attached only after the burn in, so warm-up states are never counted.
		transaction.setMarginal(marginal, posGrnd);
		for (int i = 0; i < proposalCount; i++)
			inferenceStep(proposals, Double.NaN);
		transaction.setMarginal(null, posGrnd);
		transaction.setEnabled(false);
	}

	/**
	 * Runs one proposal and keeps its changes by epsilonSoft(epsilon), or by metroHastings when
	 * epsilon is NaN; a failed proposal is rolled back.
	 */
	private void inferenceStep(ProposalSet proposals, double epsilon) {
		double prevWeight = getWeight();
		Proposal p = proposals.propose(SGSearch.rand);
		// A failed proposal is rolled back and never reported as accepted.
		if (p == null)
			transaction.rollback(this);
		else if (Double.isNaN(epsilon) ? transaction.metroHastings(this) : transaction.epsilonSoft(epsilon, this))
			proposals.accepted(p, getWeight() - prevWeight);
	}

	private ProposalSet declaredProposals() {
		if (desc == null || desc.proposals == null)
			throw new IllegalStateException("Inference needs a description with PROPOSE> lines");
		return desc.proposals;
	}
}
