package com.ibm.bluej.consistency.learning;

/**
 * What a training run did: how many proposals it made, kept and learned from, how the objective
 * moved, and how the changes to the tracked terms went.
 */
public class TrainingAnalysis {
	/** proposals run without learning, then with learning */
	public int burnIn, proposals;
	/** proposals that found nothing to propose, and proposals the sampler kept */
	public int failed, accepted;
	/** proposals after which the parameters were updated */
	public int updates;
	/** objective score at the start, at the end and the best seen */
	public double startObjective, endObjective, bestObjective;
	/** changes to tracked terms, and how many of them came with a better or worse objective */
	public int trackedChanges, trackedImprovements, trackedWorsenings;

	/** the fraction of learning proposals that needed an update */
	public double updateRate() {
		// With no learning proposals the rate is 0, not NaN; 20 updates over 80 proposals give
		// 0.25.
		return proposals == 0 ? 0 : (double) updates / proposals;
	}

	@Override
	public String toString() {
		return "Training: " + burnIn + " burn in, " + proposals + " proposals, " + failed + " failed, "
				+ accepted + " accepted, " + updates + " updates (rate " + updateRate() + ")\n"
				+ "Objective: start " + startObjective + ", end " + endObjective + ", best " + bestObjective + "\n"
				+ "Tracked changes: " + trackedChanges + ", improved " + trackedImprovements + ", worsened "
				+ trackedWorsenings;
	}
}
