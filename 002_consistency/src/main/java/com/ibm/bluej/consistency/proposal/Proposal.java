package com.ibm.bluej.consistency.proposal;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.ProposalFunction;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.StringTerm;
import com.ibm.bluej.commonutil.Lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** A Proposal defines how to find groundings that satisfy a constraint.
 * <p> Proposal is a term of the form:
 * <br><b>propose</b> toPropose <b>where</b> condition
 * <br><b>propose</b> toPropose <b>randomly where</b> condition
 * <p> In the first case, it defines how to find all groundings that satisfy the condition and then toPropose them.
 * In the second case, it define how to find a single grounding that satsifies the condition and then to propose it.
 * <p>In both cases the condition defines how to expand on the current set of truth bindings, and toPropose defines which
 * predicates of the truth table to make True or false.  Note that for randomly predicates, each condition may be expanded is many,
 * and the same combination of toPropose predicates must be attempted until one branch succeeds.
 * @see ProposalCondition
 */
public class Proposal {
	/**
	 * Selects the branch in proposeInternal; any value other than RANDOM_TYPE or WEIGHTEDMAX_TYPE
	 * runs as FORALL.
	 */
	public static int RANDOM_TYPE = 0, FORALL_TYPE = 1, WEIGHTEDMAX_TYPE = 2;	
	//the maximum number of combinations tried per set of truth bindings when executing a randomly proposal
	public static int NUM_RANDOM_RETRIES = 10;
	/**
	 * Each weighted-max option gets this fraction of the mean odds ratio added, so low-weight
	 * options keep some chance of being picked.
	 */
	public static double SMOOTH_RATIO = 0.1;

	//* states what to make positive (to) or false (from) given that condition is satsifed
	private ScanTerm[] toPropose;
	
	//whether each toPropose item is made true (else false)
	private boolean[] createPositive;
	
	/** states what to expand the current truth binding on.  When this condition is satisfied, then toPropose is applied */
	private ProposalCondition[] conditions;
	
	/** whether the corresponding condition must hold (else it must fail) */
	private boolean[] condPositive;
	
	/** counts how often each condition failed when executing */
	private long failedAt[];

	/** keeps track of the crf state */
	CRFState crfState;
	
	/** whether it is a forall, random or weighted max proposal */
	private int conditionType;
	
	/** how much time was spent executing this proposal */
	private long timeTaken;
	
	/** how much total improvement from executing this proposal */
	double improvement;
	
	/** how many times we accepted the result of running this proposal */
	int acceptedCount;	
	
	public Proposal(ScanTerm[] toPropose, boolean[] createPositive, ProposalCondition[] conditions, boolean[] condPositive, int conditionType, CRFState crfState) {
		this.toPropose = toPropose;
		this.createPositive = createPositive;
		this.conditions = conditions;
		this.condPositive = condPositive;
		this.conditionType = conditionType;
		// One failure counter per condition, shown in toString.
		this.failedAt = new long[conditions.length];
		this.crfState = crfState;
	}

	/** sub proposal * */
	private Proposal subProposal; 
	
	public void setSubProposal(Proposal sub) {
		this.subProposal = sub;
	}
			
	/** changed terms and their previous values, so that the changes can be undone after only evaluating the weight */
	private ArrayList<Object> changed = new ArrayList<Object>(), prevValue = new ArrayList<Object>();
	
	private void addChange(Object obj, Object prev) {
		changed.add(obj);
		prevValue.add(prev);
	}

	/** applies toPropose under binds and returns the resulting weight; if doNotChange, the changes are rolled back afterwards */
	private double create(Binds binds, boolean doNotChange) {
		// Each call undoes only its own changes, so the lists start empty.
		changed.clear();
		prevValue.clear();
		if (doNotChange)
			crfState.transaction.setEnabled(false);
		for (int i = 0; i < toPropose.length; i++) {
			// A function entry has parts: marker, ProposalFunction, min, max, tries, and an
			// optional extra integer argument at index 5.
			if (toPropose[i].parts[0].equals(PROPOSAL_FUNCTION_PROPOSE)) {
				ATerm[] pfp = toPropose[i].parts;
				ProposalFunction pf = (ProposalFunction) pfp[1].ground(binds, null);
				double min = ATerm.getDouble(pfp[2].ground(binds, null)); 
				double max = ATerm.getDouble(pfp[3].ground(binds, null));
				int tries = (int) ATerm.getDouble(pfp[4].ground(binds, null));
				// The old value is saved before scanMAP overwrites it, so it can be restored after
				// the weight is read.
				if (doNotChange)
					addChange(pf, ATerm.getDouble(pf));
				else
					crfState.newValue(pf, Double.NaN);
				if (pfp.length > 5)
					pf.scanMAP(crfState, SGSearch.rand, min, max, tries, (int) ATerm.getDouble(pfp[5].ground(binds, null)));
				else
					pf.scanMAP(crfState, SGSearch.rand, min, max, tries);
			} else {
				ScanTerm gp = (ScanTerm) toPropose[i].ground(binds, null);
				if (createPositive[i]) {
					crfState.nowTrue(gp);
					// nowTrue throws on a term already true, so the previous truth value was false.
					if (doNotChange)
						addChange(gp, Boolean.FALSE);
				}else {
					// nowFalse leaves a term that is not true alone, so its truth is recorded first.
					if (doNotChange)
						addChange(gp, crfState.posGrnd.contains(gp) != null);
					crfState.nowFalse(gp);
				}
			}
		}
		// The weight is read while the proposed changes are still applied.
		double weight = crfState.getWeight();
		if (doNotChange) {
			// Changes are undone newest first, so a term changed twice ends at its earliest
			// recorded value.
			for (int i = changed.size()-1; i >= 0; i--) {
				if (changed.get(i) instanceof ScanTerm) {
					ScanTerm term = (ScanTerm) changed.get(i);
					if ((Boolean) prevValue.get(i)) {
						crfState.nowTrue(term);
					} else
						crfState.nowFalse(term);
				} else if (changed.get(i) instanceof ProposalFunction)
					((ProposalFunction) changed.get(i)).setValue((Double) prevValue.get(i));
				else throw new Error("Unknown type in changed: " +changed.get(i));
			}
			crfState.transaction.setEnabled(true);
		}
		return weight;
	}

	/**
	 * Conditions run in order and stop at the first whose outcome differs from condPositive, which
	 * is counted in failedAt. binds may be partly expanded on failure; the caller restores them
	 * with quickRollback.
	 */
	private boolean tryOnceCondition(Binds binds) {
		try {
			for (int i = 0; i < conditions.length; i++) {
				if (conditions[i].expandRandom(binds, crfState) != condPositive[i]) {
					failedAt[i]++;
					return false;
				}
			}
		}catch (RuntimeException e) {
			// Prints the proposal and bindings, then rethrows.
			System.err.println(this);
			System.err.println(binds);
			throw e;
		}
		return true;
	}
	
	//XXX: handle inconsistent
	private void getAllPossible(Binds binds, int conditionNumber, Collection<Binds> possible) {
		if (conditionNumber >= conditions.length) {
			possible.add(binds.copy());//make copy bec. binds will be rolled back
		}else {
			Iterator<Binds> expand = conditions[conditionNumber].expandAll(binds, crfState);
			if (!condPositive[conditionNumber]) {
				//the condition does not apply to any binds, so the not is satisfied
				if (expand == null)
					getAllPossible(binds, conditionNumber+1, possible);
			}else {
				if (expand == null)
					return;//fail
				while (expand.hasNext()) {
					Binds exp = expand.next();
					// Each expansion starts from the same bindings, so the changes from one branch
					// are removed before the next.
					Object cp = binds.checkpoint();
					binds.expand(exp);
					getAllPossible(binds, conditionNumber +1, possible);
					binds.rollback(cp);
				}
			}
		}
	}

	/**
	 * Returns whether something was proposed; FORALL always returns true, even with no groundings.
	 */
	private boolean proposeInternal(Binds binds) {
		boolean proposed = false;
		if (conditionType == RANDOM_TYPE) {//PROPOSAL
			int ti = 0;
			// Up to NUM_RANDOM_RETRIES attempts, each restored from the quicksave when its
			// conditions fail.
			for (ti = 0; ti < NUM_RANDOM_RETRIES; ti++){//try a few times
				binds.quickCheckPoint();
				if (tryOnceCondition(binds)) {//found a binds that works
					try {
						create(binds,false);
					}catch (Error e) {
						e.printStackTrace();
						System.err.println("Truth table:");
						Iterator<IndexEntry> it = crfState.posGrnd.getGroundTerms();
						while (it.hasNext())
							System.err.println(it.next().term);
						// a failed proposal: the caller rolls back its partial changes
						return false;
					}
					proposed = true;
					break;
				}
				binds.quickRollback();
			}
		}else if (conditionType == WEIGHTEDMAX_TYPE) {
			ArrayList<Binds> options = new ArrayList<Binds>();
			ArrayList<Double> oddsRatios = new ArrayList<Double>();
			getAllPossible(binds, 0, options);
			if (options.size() > 0) {
				//TODO: modify weight by probablility to try anything
				double miniZ = 0.0;
				// exp(new weight - baseW) is each option's odds ratio against the current state; a
				// weight gain of 0.693 gives 2.
				double baseW = crfState.getWeight();
				for (Binds b : options) {
					double r = Math.exp(create(b, true) - baseW);
					oddsRatios.add(r);
					miniZ += r;
				}
				
				// Example: ratios 1 and 3 give miniZ 4, smoothAdd 0.1*4/2 = 0.2, miniZ 4.4, so the
				// chances are 1.2/4.4 and 3.2/4.4.
				double smoothAdd = SMOOTH_RATIO*miniZ/options.size();
				miniZ += smoothAdd * options.size();
				//roul roul
				int selected = options.size()-1;
				double selectOption = Math.random(); double cumW = 0.0;
				for (int i = 0; i < options.size(); i++) {
					cumW += (oddsRatios.get(i)+smoothAdd)/miniZ;
					if (selectOption <= cumW) {
						selected = i;
						break;
					}
				}
				create(options.get(selected), false);
				proposed = true;				
			}
			
		}else {//FORALL
			ArrayList<Binds> options = new ArrayList<Binds>();
			getAllPossible(binds, 0, options);
			// Every grounding is applied in turn with no rollback, so later ones see earlier
			// changes.
			for (Binds o : options)
				create(o, false);
			proposed = true;
		}
		// The sub proposal runs on the same binds only after a success, and its result becomes the
		// result.
		if (proposed && subProposal != null)
			return subProposal.proposeInternal(binds);
		return proposed;
	}
	
	int debugCount = 10;
	
	boolean propose() {
		boolean madeProposal = false;
		long time = System.nanoTime();
			// Bindings share the crf state's quicksave array, which quickCheckPoint overwrites.
			madeProposal = proposeInternal(new Binds(crfState.getQuicksave()));
			// Stored in microseconds; toString divides by 1e6 to show seconds.
			timeTaken += (System.nanoTime() - time)/1000;
			return madeProposal;
	}	

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("PROPOSE> ");
		for (int i = 0; i < toPropose.length; i++) {
			if (i != 0)
				buf.append(" ^ ");
			if (!createPositive[i])
				buf.append('!');
			buf.append(toPropose[i]);
		}
		if (conditionType == RANDOM_TYPE)
			buf.append(" RANDOM: ");
		else if (conditionType == WEIGHTEDMAX_TYPE)
			buf.append(" WEIGHTEDMAX: ");
		else
			buf.append(" FORALL: ");
		for (int i = 0; i < conditions.length; i++) {
			if (i != 0)
				buf.append(" ^ ");
			if (!condPositive[i])
				buf.append('!');
			buf.append(conditions[i]);
			buf.append("<").append(failedAt[i]).append(">");
		}
		if (subProposal != null)
			buf.append(", SUB").append(subProposal.toString());
		buf.append(" " + Lang.dblStr(timeTaken/1000000.0) + " seconds, accepted " + acceptedCount + " improvement " + improvement);
		return buf.toString();
	}

	/**
	 * Marks toPropose entries that run a ProposalFunction search instead of setting a truth value.
	 */
	public static final StringTerm PROPOSAL_FUNCTION_PROPOSE = new StringTerm("proposalFunctionPropose");
	
}
