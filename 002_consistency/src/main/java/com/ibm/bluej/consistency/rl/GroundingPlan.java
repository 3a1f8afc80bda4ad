package com.ibm.bluej.consistency.rl;

/**
 * The plan for grounding out a formula's conditions; for now it only knows how many conditions
 * there are, and Formula.groundOut picks the order itself.
 */
public class GroundingPlan {
	private int conditionCount;

	/**
	 * The count is taken as given and is not checked against any formula.
	 */
	public GroundingPlan(int conditionCount) {
		this.conditionCount = conditionCount;
	}
}
