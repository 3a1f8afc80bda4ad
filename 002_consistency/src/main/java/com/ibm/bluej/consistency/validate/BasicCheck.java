package com.ibm.bluej.consistency.validate;

import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.term.ATerm;

import java.util.Collection;
import java.util.HashSet;

/**
 * These are some sanity checks on the syntax of the beliefs.
 *
 */
public class BasicCheck {
	/**
	 * Currently adds no errors, so the result is always empty.
	 */
	public static HashSet<String> checkBasic(Collection<Formula> formulas) {
		HashSet<String> errors = new HashSet<String>();
		for(Formula f : formulas) {
		}
		return errors;
	}
	public static void checkCollectionDefinition(ATerm t, boolean isOk) {
		
	}
}
