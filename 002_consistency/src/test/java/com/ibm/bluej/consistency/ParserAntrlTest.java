/*
 * Checks what ParserAntrl builds from description text: each kind of sentence must print back
 * exactly as written, variables are numbered per line, proposals keep their sub-proposals,
 * DECLARE> binds backslash names to classes, and bad input raises an Error whose message names the
 * problem. Each parse gets a new CRFState, so no test sees another test's declarations. The last
 * test runs main on a temporary file with the standard streams redirected, then checks that the
 * printed sections appear in order.
 */
package com.ibm.bluej.consistency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.bluej.consistency.formula.FactorFunctionCreator;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.StringTerm;
import com.ibm.bluej.consistency.term.VarTerm;
import com.ibm.bluej.consistency.term.corefunc.FuncLessEquals;
import com.ibm.bluej.consistency.term.corefunc.FuncMult;
import com.ibm.bluej.consistency.validate.ConstantCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The description language: what the grammar and ParserAntrl make of each kind of sentence. */
public class ParserAntrlTest {

	/**
	 * A new CRFState per call keeps the parses of different tests apart.
	 */
	static CRFDescription parse(String description) {
		return ParserAntrl.parse(new CRFState(), description);
	}

	/**
	 * Takes the first objective whenever the objectives list is non-null, otherwise the first
	 * formula, so an OBJECTIVE> sentence is checked through the objectives.
	 */
	static Formula one(String sentence) {
		CRFDescription d = parse(sentence);
		return d.objectives != null ? d.objectives.get(0) : d.formulas.get(0);
	}

	@Test
	public void everySentenceKindPrintsAsItWasWritten() {
		// Each sentence is a round trip: parsed and printed, it must equal the input, so spacing,
		// brackets and number forms such as 1.5 and -1.0 are all part of what is expected.
		String[] sentences = {
			"DEF> friendly(x) :: friends(x, y) ^ (x != y)",
			"DEF> fact(A)",
			"MAKECONST> friendCount(x, \\size({y :: friends(x, y)})) :: person(x)",
			"-1.0 :: smokes(x)",
			"1.5 :: friends(x, y) ^ smokes(x) ^ !smokes(y)",
			"(w * -1) :: spends(x, w)",
			"(* a b c) :: q(a, b, c)",
			"\\sum([w :: spends(x, w)]) :: person(x) ^ (w = 2)",
			"\\size@team({y :: friends(x, y)}) :: person(x)",
			"T_{Cancer,x} :: smokes(x) ^ cancer(x)",
			"T_{Crowd}((c * 0.5)) :: count(x, c)",
			"T_{Crowd,x}((c / 2)) :: count(x, c)",
			"B_{age}(a) :: age(x, a)",
			"OBJECTIVE> 2.0 :: cancer(x) ^ diagnosed(x)",
		};
		// The \size and \sum functions used in some sentences must be declared before use, so
		// these lines go in front of every sentence; one() then returns the sentence after them.
		String declare = "DECLARE> \\size com.ibm.bluej.consistency.term.corefunc.FuncSize\n"
				+ "DECLARE> \\sum com.ibm.bluej.consistency.term.corefunc.FuncSum\n";
		for (String s : sentences) {
			assertEquals(s, one(declare + s).toString());
		}
		// comments, blanks and empty lines are dropped; ">=" and ">" are turned around
		CRFDescription d = parse("  1.0   ::  p( x )  ^ x >= 3 // a comment\n\n\n2 :: q(y) ^ y > 1");
		// The integer weight 2 prints as 2.0, and x >= 3 comes back as (3 <= x).
		assertEquals("[1.0 :: p(x) ^ (3 <= x), 2.0 :: q(y) ^ (1 < y)]", d.formulas.toString());
		Formula f = d.formulas.get(0);
		// Index 1 is the comparison after p(x); the swap yields a real FuncLessEquals term, not
		// just different text.
		assertTrue(f.condition[1] instanceof FuncLessEquals);
		// The prefix form (* a b c) gives a FuncMult weight function.
		assertTrue(((FactorFunctionCreator) one("(* a b c) :: q(a, b, c)").creator).getWeightFunction() instanceof FuncMult);
	}

	@Test
	public void variablesAreNumberedPerLineAndConstantsRecorded() {
		// The parts are p, x, Y, x, _, _, $z, 7. The first x is variable 0, each _ is a new
		// variable (1 and 2), and $z is 3. Y, starting with a capital, is a constant.
		CRFDescription d = parse("1.0 :: p(x, Y, x, _, _, $z, 7)\n2.0 :: q(u)");
		ScanTerm p = (ScanTerm) d.formulas.get(0).condition[0];
		// A repeated variable name is one shared term within its line.
		assertSame(p.parts[1], p.parts[3]);
		assertNotSame(p.parts[4], p.parts[5]);
		assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(((VarTerm) p.parts[1]).varNum,
				((VarTerm) p.parts[4]).varNum, ((VarTerm) p.parts[5]).varNum, ((VarTerm) p.parts[6]).varNum));
		assertTrue(p.parts[2] instanceof StringTerm);
		assertEquals(7.0, ((NumberTerm) p.parts[7]).value, 0);
		// Numbering starts again at 0 on the next line.
		assertEquals(0, ((VarTerm) ((ScanTerm) d.formulas.get(1).condition[0]).parts[1]).varNum);
		// maxVarCount is the largest count over the lines: 4 from the first line against 1 from
		// the second.
		assertEquals(4, d.maxVarCount);
		// The names p, q and Y are recorded as constants; the number 7 and the variables are not.
		assertEquals(new HashSet<String>(Arrays.asList("p", "Y", "q")), d.constants.keySet());
	}

	@Test
	public void proposalsKeepTheirTypeAndSubProposals() {
		// A SUBPROPOSE> line belongs to the PROPOSE> before it, so these three lines give two
		// proposals.
		CRFDescription d = parse("PROPOSE> smokes(x) ^ !cancer(x) RANDOM: person(x)\n"
				+ "SUBPROPOSE> FORALL: friends(x, y)\n"
				+ "PROPOSE> WEIGHTEDMAX: person(x) ^ !smokes(x)");
		assertEquals(2, d.proposals.getProposals().size());
		assertTrue(d.proposals.getProposals().get(0).toString(), d.proposals.getProposals().get(0).toString()
				.startsWith("PROPOSE> smokes(x) ^ !cancer(x) RANDOM: person(x)<0>, SUBPROPOSE>  FORALL: friends(x, y)<0>"));
		assertTrue(d.proposals.getProposals().get(1).toString()
				.startsWith("PROPOSE>  WEIGHTEDMAX: person(x)<0> ^ !smokes(x)<0>"));
		// Two variables, x and y, come from the first proposal together with its sub-proposal.
		assertEquals(2, d.maxVarCount);
	}

	@Test
	public void declarationsAndUnknownNames() {
		// A user-chosen name such as \twice works like a built-in once it is declared.
		Formula f = one("DECLARE> \\twice com.ibm.bluej.consistency.term.corefunc.FuncMult\n\\twice(x, 2) :: p(x)");
		assertTrue(((FactorFunctionCreator) f.creator).getWeightFunction() instanceof FuncMult);
		// a function prints under the name it was declared with
		String param = "(\\param(Rate, 4) * -1) :: rated(x)";
		assertEquals(param, one("DECLARE> \\param com.ibm.bluej.consistency.ProposalFunction\n" + param).toString());
		// Each pair holds an input and a fragment its Error message must contain. The cases are a
		// class of the wrong type, a missing class, an undeclared function, and a SUBPROPOSE> with
		// no PROPOSE> before it.
		String[][] bad = {
			{"DECLARE> \\s java.lang.String", "is not a"},
			{"DECLARE> \\s com.example.Nope", "Can't find class"},
			{"\\nope(x) :: p(x)", "Unknown function: \\nope"},
			{"SUBPROPOSE> RANDOM: p(x)", "SUBPROPOSAL"},
		};
		for (String[] b : bad) {
			try {
				parse(b[0]);
				fail(b[0]);
			} catch (Error e) {
				assertTrue(e.getMessage(), e.getMessage().contains(b[1]));
			}
		}
	}

	@Test
	public void constantCheckNamesChecksWithoutVariables() {
		// Three comparisons: one between two constants, one on x, and one on the \size of a set
		// over y. Only the first has no variables, so only it is reported.
		CRFDescription d = parse("1.0 :: p(x) ^ (1 <= 2)\n1.0 :: p(x) ^ (x <= 2)\n"
				+ "DECLARE> \\size com.ibm.bluej.consistency.term.corefunc.FuncSize\n1.0 :: p(x) ^ (\\size({y :: q(y)}) <= 2)");
		HashSet<String> warnings = ConstantCheck.checkConstant(d.formulas);
		assertEquals(1, warnings.size());
		assertTrue(warnings.iterator().next().contains("1.0 :: p(x) ^ (1 <= 2) the condition (1 <= 2) has no variables"));
	}

	@Test(timeout = 20000)
	public void mainPrintsTheDescriptionKeepingUnknownFunctions() throws Exception {
		// The file is removed when the JVM exits.
		File file = File.createTempFile("smokers", ".con");
		file.deleteOnExit();
		Files.write(file.toPath(), ("DECLARE> \\habit com.example.NoSuchHabit\n"
				+ "1.0 :: person(x) ^ \\habit(x)\nOBJECTIVE> 2.0 :: cancer(x)\nPROPOSE> smokes(x) RANDOM: person(x)\n").getBytes());
		PrintStream out = System.out, err = System.err;
		InputStream in = System.in;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		// Read by reflection because the field is private static. Setting it back to false in
		// finally keeps later parses in this JVM from seeing a changed value.
		Field skip = ParserAntrl.class.getDeclaredField("SKIP_CLASSNOTFOUND");
		skip.setAccessible(true);
		try {
			System.setOut(new PrintStream(o, true));
			System.setErr(new PrintStream(e, true));
			// Gives main one line of input to read. The 20 second timeout fails the test, rather
			// than hanging, if main waits for more.
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			ParserAntrl.main(new String[] { file.getPath() });
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
			skip.set(null, false);
		}
		String printed = o.toString();
		// The parts must appear in this order. Each search starts where the last part was found,
		// and indexOf returns -1 when a part is missing, which fails the check.
		int at = 0;
		for (String part : new String[] { "FORMULAS:\n1.0 :: person(x) ^ \\habit(x)\n",
				"OBJECTIVES:\nOBJECTIVE> 2.0 :: cancer(x)\n", "PROPOSALS:\nPROPOSE> smokes(x) RANDOM: person(x)<0>",
				"NUM VARS:\n1\n", "CONSTANTS:\n", "DESCRIPTION\n  DECLARE>\n    \\habit\n" }) {
			int next = printed.indexOf(part, at);
			assertTrue(part + " in " + printed, next >= at);
			at = next;
		}
		// The undeclared \habit is reported on standard error, while the rest of the description
		// is still printed.
		assertTrue(e.toString().contains("Unknown function: \\habit"));
	}
}
