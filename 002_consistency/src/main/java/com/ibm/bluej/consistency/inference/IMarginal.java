/*
 * Callback that tracks how often interesting terms are true across sampled states.
 */
package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.term.ScanTerm;

public interface IMarginal
{
	public void nowTrue(ScanTerm t);

	public void nowFalse(ScanTerm t);

	public void nextState();

	public boolean isInterested(ScanTerm t);
}
