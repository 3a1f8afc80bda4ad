package com.ibm.bluej.consistency.validate;

import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.CheckTerm;
import com.ibm.bluej.consistency.term.CollectionDefinition;
import com.ibm.bluej.consistency.term.CompositeTerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.VarTerm;

import java.util.Collection;
import java.util.HashSet;

/**
 * Finds conditions that are constant: a check term without variables, sets or bags has the same
 * truth for every grounding of its formula, so it either never matters or keeps the formula from
 * ever applying.
 */
public class ConstantCheck {
	public static HashSet<String> checkConstant(Collection<Formula> formulas) {
		// A set, so a repeated message is kept once.
		HashSet<String> errors = new HashSet<String>();
		for (Formula f : formulas) {
			for (int i = 0; i < f.condition.length; i++) {
				ATerm c = f.condition[i];
				if (!(c instanceof CheckTerm))
					continue;
				HashSet<VarTerm> vars = new HashSet<VarTerm>();
				gatherVars(c, vars);
				// Both tests are needed: a term without variables that reads a set, bag or
				// argument-less function can still change.
				if (vars.isEmpty() && !readsWorld(c))
					errors.add("WARNING: in formula: " + f + " the condition " + (f.isPositive(i) ? "" : "!") + c +
							" has no variables, it is the same for every grounding");
			}
		}
		return errors;
	}
	
	/**
	 * True when t holds a set or bag, whose members follow the true terms, or a function without
	 * arguments, whose value comes from outside the description.
	 */
	private static boolean readsWorld(ATerm t) {
		if (t instanceof CollectionDefinition)
			return true;
		// An argument-less function is shared rather than cloned, so the formula does not fix its
		// value.
		if (t instanceof Function && ((Function) t).parts.length == 0)
			return true;
		if (t instanceof CompositeTerm)
			for (ATerm p : ((CompositeTerm) t).parts)
				if (readsWorld(p))
					return true;
		return false;
	}
	
	/**
	 * Adds every variable inside t (t itself, or anywhere among its parts) to vars.
	 */
	public static void gatherVars(ATerm t, HashSet<VarTerm> vars) {
		// Recurses only through composite terms; a variable inside any other kind of term is not
		// found.
		if (t instanceof VarTerm)
			vars.add((VarTerm) t);
		else if (t instanceof CompositeTerm)
			for (ATerm p : ((CompositeTerm) t).parts)
				gatherVars(p, vars);
	}
}
