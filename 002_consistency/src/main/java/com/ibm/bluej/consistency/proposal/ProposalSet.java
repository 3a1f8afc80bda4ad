package com.ibm.bluej.consistency.proposal;

import java.util.ArrayList;
import java.util.Random;

/**
 * The declared proposals of a description. It is the one place that runs a Proposal, and it
 * keeps each proposal's count of accepted results and the weight they gained.
 */
public class ProposalSet {

	private ArrayList<Proposal> proposals;

	public ProposalSet(ArrayList<Proposal> proposals) {
		this.proposals = proposals;
	}

	public ArrayList<Proposal> getProposals() {
		return proposals;
	}

	/**
	 * Runs one proposal chosen uniformly at random. Its changes go through the state, so the
	 * caller then commits or rolls them back.
	 * 
	 * @return the proposal run, or null when it (or one of its sub proposals) failed; the changes
	 *         it made before failing are still pending.
	 */
	public Proposal propose(Random rand) {
		// nextInt throws on a size of zero, so a set with no proposals cannot propose.
		Proposal p = proposals.get(rand.nextInt(proposals.size()));
		return p.propose() ? p : null;
	}

	/**
	 * Credits a proposal whose result was kept.
	 * 
	 * @param improvement
	 *            the change in weight its result made.
	 */
	public void accepted(Proposal p, double improvement) {
		// Improvements add up: accepted results of +1.5 and -0.5 leave improvement at 1.0 and
		// acceptedCount at 2.
		p.acceptedCount++;
		p.improvement += improvement;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Proposal p : proposals)
			buf.append(p).append('\n');
		return buf.toString();
	}
}
