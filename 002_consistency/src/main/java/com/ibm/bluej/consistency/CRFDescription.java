package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.focus.FocusIndicatorState;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.proposal.ProposalSet;
import com.ibm.bluej.consistency.term.StringTerm;

import java.util.ArrayList;
import java.util.Map;

/**
 * A parsed description: what ParserAntrl read and CRFState loads.
 */
public class CRFDescription {
	/**
	 * Never null: CRFState walks it without a check.
	 */
	public ArrayList<Formula> formulas;
	/** null when the description proposes nothing */
	public ProposalSet proposals;
	/** null when the description has no objective */
	public ArrayList<Formula> objectives;
	public Map<String,StringTerm> constants;
	public Map<String,Class> funNameToClass;
	/**
	 * Sizes CRFState's quicksave: 2 * maxVarCount + Binds.MIN_BIND_LEN + 8 slots.
	 */
	public int maxVarCount;
	public FocusIndicatorState focusIndicators;
}
