/*
 * Tests the messages GroundableCheck.checkBindable gives for formulas parsed from description
 * text. A variable that occurs only in check terms or only in negated terms is reported, as an
 * ERROR or, in the case shown here, as a WARNING. Formulas whose variables are all bound give no
 * message.
 */
package com.ibm.bluej.consistency.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.ParserAntrl;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/** What GroundableCheck reports for variables nothing can bind. */
public class GroundableCheckTest {

	static ArrayList<String> check(String description) {
		ArrayList<String> msgs = new ArrayList<String>(
				GroundableCheck.checkBindable(ParserAntrl.parse(new CRFState(), description).formulas));
		// Sorting puts "ERROR" lines before "WARNING" lines ('E' < 'W'), so the assertions can use
		// fixed indices whatever order the checker reports in.
		Collections.sort(msgs);
		return msgs;
	}

	@Test
	public void errorForCheckOnlyVariablesWarningWithExpandNothingWhenClean() {
		// z occurs only in x != z, which gives the ERROR; n is produced by the declared function
		// \exSucc and otherwise appears only in n <= 30, which gives the WARNING; friends(x, y)
		// binds both of its variables, so the third formula gives nothing.
		ArrayList<String> msgs = check("DECLARE> \\exSucc com.ibm.bluej.consistency.term.corefunc.ExSucc\n"
				+ "1.0 :: person(x) ^ x != z\n-0.5 :: age(x, a) ^ \\exSucc(a, n) ^ n <= 30\n2.0 :: friends(x, y) ^ x != y");
		assertEquals(2, msgs.size());
		assertEquals("ERROR: in formula: 1.0 :: person(x) ^ (x != z) the variable(s): z occur only in CheckTerms", msgs.get(0));
		assertTrue(msgs.get(1), msgs.get(1).startsWith(
				"WARNING: in formula: -0.5 :: age(x, a) ^ \\exSucc(a, n) ^ (n <= 30) the variable(s): n occur only in CheckTerms."));
		// Every variable here is bound by a positive term, so neither the DEF line nor the formula
		// yields a message and the list is empty.
		assertEquals(new ArrayList<String>(), check("DEF> friendly(x) :: friends(x, y) ^ x != y\n2.0 :: friends(x, y) ^ !smokes(y)"));
	}

	@Test
	public void negatedTermsDoNotBindSetsKeepTheirOwnVariables() {
		// w occurs only under the negation in !q(x, w), so it is reported; y and v inside the set
		// {y :: q(y, v)} are bound within the set, so the second formula yields nothing.
		ArrayList<String> msgs = check("1.0 :: p(x) ^ !q(x, w)\n"
				+ "DECLARE> \\size com.ibm.bluej.consistency.term.corefunc.FuncSize\n1.0 :: p(x) ^ \\size({y :: q(y, v)}) <= x");
		assertEquals(1, msgs.size());
		assertTrue(msgs.get(0), msgs.get(0).startsWith("ERROR: in formula: 1.0 :: p(x) ^ !q(x, w) the variable(s): w "));
	}
}
