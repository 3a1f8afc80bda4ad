/*
 * Turns a text model description into a CRFDescription. The text is stripped of `//` comments and
 * its whitespace is normalized, then the ANTLR-generated grammar parses it into a tree. Each
 * top-level child of that tree is handled as a function declaration, a proposal or subproposal, an
 * objective, or a formula. A formula pairs a creator (definition, make-const, factor weight or
 * beta weight) with a list of condition terms and matching polarity flags. Terms are built
 * recursively through handleTerm, handleSimpleTerm and handleCompositeTerm, using state inherited
 * from ParserBasic: the variable map curVarId, funNameToClass, constants, focusIndicators and
 * maxVarCount.
 */
package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.Creator;
import com.ibm.bluej.consistency.formula.FactorCreator;
import com.ibm.bluej.consistency.formula.FactorFunctionCreator;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.grammar.ConsistencyLexer;
import com.ibm.bluej.consistency.grammar.ConsistencyParser;
import com.ibm.bluej.consistency.learning.BetaWeightCreator;
import com.ibm.bluej.consistency.learning.ObjectiveCreator;
import com.ibm.bluej.consistency.learning.ParamCreator;
import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.consistency.proposal.Proposal;
import com.ibm.bluej.consistency.proposal.ProposalCondition;
import com.ibm.bluej.consistency.proposal.ProposalConditionCheckTerm;
import com.ibm.bluej.consistency.proposal.ProposalConditionExpandTerm;
import com.ibm.bluej.consistency.proposal.ProposalConditionScan;
import com.ibm.bluej.consistency.proposal.ProposalSet;
import com.ibm.bluej.consistency.rl.GroundingPlan;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.BagDefinition;
import com.ibm.bluej.consistency.term.CheckTerm;
import com.ibm.bluej.consistency.term.CompositeTerm;
import com.ibm.bluej.consistency.term.ExpandTerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.SetDefinition;
import com.ibm.bluej.consistency.term.VarTerm;
import com.ibm.bluej.consistency.validate.ConstantCheck;
import com.ibm.bluej.consistency.validate.GroundableCheck;
import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.Tree;

public class ParserAntrl extends ParserBasic {

	/**
	 * Builds a new parser bound to crfState and reads the whole string in one pass.
	 */
	public static CRFDescription parse(CRFState crfState, String fileContents) {
		return (new ParserAntrl(crfState)).readString(fileContents);
	}
	
	public ParserAntrl(CRFState crfState) {
		super(crfState);
	}
	
	/**
	 * Prints each node's text indented two spaces deeper per level; a node with null text is not
	 * printed, but its children still are.
	 */
	public static void printTree(Tree t, int indent) {
        if ( t.getText() != null ) System.out.println(Lang.indent(t.getText(), indent));
        for ( int ci=0; ci < t.getChildCount(); ci++) printTree(t.getChild(ci), indent+2);
	}

	/**
	 * Normalizes the text before lexing. For example, "a( x ,y )  // c\n\n\nb" loses its comment,
	 * then its trailing spaces, then its blank lines, giving "a( x ,y )\nb\n". The paren rules
	 * then make it "a(x ,y)\nb\n". A final newline is always appended, so the last line is
	 * terminated like the others.
	 */
	private static Tree getTree(String description) {
		String contents = (description+"\n").replaceAll("//[^\n]*","");
		contents = contents.replaceAll("[ \t]+\n","\n");
		contents = contents.replaceAll("[ \t]+", " ");
		contents = contents.replaceAll("\n+", "\n");
		contents = contents.replace("( ", "(");
		contents = contents.replace(" )", ")");
		contents = contents.trim() + "\n";
		ConsistencyLexer lex = new ConsistencyLexer(new ANTLRStringStream(contents));
        CommonTokenStream tokens = new CommonTokenStream(lex);
        ConsistencyParser parser = new ConsistencyParser(tokens);
        // A syntax error is printed and rethrown as an unchecked RuntimeException, so a malformed
        // description aborts the whole parse.
        try {
	        ConsistencyParser.logicDesc_return r = parser.logicDesc();
	        return r.getTree();
		} catch (RecognitionException e) {
		    e.printStackTrace();
		    throw new RuntimeException(e);
		}
	}
	
	/**
	 * The defined head is cast to ScanTerm. A head whose name is an operator or a backslash
	 * function comes back as a Function instead, and the cast then throws ClassCastException.
	 */
	private Formula handleDefinitionSent(Tree defined, Tree condition) {
		ATerm st = handleCompositeTerm(defined);
		return makeFormula(new DefineCreator((ScanTerm)st), condition);
	}
	
	private Formula handleMakeConstSent(Tree defined, Tree condition) {
		ATerm st = handleCompositeTerm(defined);
		return makeFormula(new MakeConstCreator((ScanTerm)st), condition);
	}
	

	/**
	 * A null condition yields a formula with empty condition arrays. The GroundingPlan is sized to
	 * the number of condition terms.
	 */
	private Formula makeFormula(Creator c, Tree condition) {
		ArrayList<ATerm> condList = new ArrayList<ATerm>();
		ArrayList<Boolean> positive = new ArrayList<Boolean>();
		if (condition != null)
			handleCondition(condition, condList, positive);
		return new Formula(c, condList.toArray(new ATerm[condList.size()]), 
				toBoolArray(positive), new GroundingPlan(condList.size()), crfState);
	}
	
	/**
	 * Each term may be preceded by a "!" sibling node. On "!" the index skips ahead to the negated
	 * term, keeping terms and positive parallel. For example, children [p(x), !, q(x)] give terms
	 * [p, q] and positive [true, false].
	 */
	void handleCondition(Tree condition, ArrayList<ATerm> terms, ArrayList<Boolean> positive) {
		for (int i = 0; i < condition.getChildCount(); i++) {
			Tree maybeNeg = condition.getChild(i);
			if (maybeNeg.getText().equals("!")) {
				i++;
				positive.add(false);
			}
			else
				positive.add(true);
			terms.add(handleCompositeTerm(condition.getChild(i)));
		}		
	}
	
	/**
	 * Dispatches on the root label; child 0 is the head or weight and child 1 is the condition.
	 * Any other label raises an Error.
	 */
	Formula handleFormula(Tree c) {
		if (c.getText().equals("DEF>"))
			return handleDefinitionSent(c.getChild(0), c.getChild(1));
		else if (c.getText().equals("FACTORFUNC"))
			return handleFactorSent(c.getChild(0), c.getChild(1));
		else if (c.getText().equals("BETAFUNC"))
			return handleBetaSent(c.getChild(0), c.getChild(1));
		else if (c.getText().equals("MAKECONST>"))
			return handleMakeConstSent(c.getChild(0), c.getChild(1));
		else
			throw new Error("Unknown formula type: " + c.getText());		
	}

	
	boolean isObjective(Tree c) {
		return c.getText().equals("OBJECTIVE>");
	}
	
	/**
	 * Only a formula whose creator is a FactorCreator is accepted. Its creator is replaced by an
	 * ObjectiveCreator carrying the same weight, while the condition is kept; any other creator
	 * raises an Error.
	 */
	Formula handleObjective(Tree c) {
		Formula f = handleFormula(c.getChild(0));
		if (f.creator instanceof FactorCreator) {
			FactorCreator fc = (FactorCreator) f.creator;
			f.creator = new ObjectiveCreator(fc.getWeight(), null);
			return f;
		}
		else
			throw new Error("Unknown creator " + f.creator);
	}
	
	/**
	 * Matches any label ending in PROPOSE>, including the SUB-prefixed form, which is later
	 * treated as a subproposal.
	 */
	boolean isProposal(Tree c) {
		return c.getText().endsWith("PROPOSE>");
	}

	/**
	 * The create list is optional, and each of its terms is cast to ScanTerm. The lists are
	 * cleared afterwards so they can be reused for the condition. Each condition term becomes a
	 * ProposalCondition chosen by its runtime type; any other term type raises an Error.
	 */
	private Proposal handleProposal(Tree create, int type, Tree condition) {
		ArrayList<ATerm> terms = new ArrayList<ATerm>();
		ArrayList<Boolean> positive = new ArrayList<Boolean>();
		
		boolean[] createPositive = new boolean[0];
		ScanTerm[] toPropose = new ScanTerm[0];
		if (create != null) {
			handleCondition(create, terms, positive);
			createPositive = toBoolArray(positive);
			toPropose = new ScanTerm[terms.size()];
			for (int i = 0; i < toPropose.length; i++)
				toPropose[i] = (ScanTerm) terms.get(i);
			terms.clear();
			positive.clear();
		}
		handleCondition(condition, terms, positive);
		boolean[] condPositive = toBoolArray(positive);
		ProposalCondition[] conditions = new ProposalCondition[terms.size()];
		for (int i = 0; i < conditions.length; i++) {
			ATerm c = terms.get(i);
			ProposalCondition pc = null;
			if (c instanceof ExpandTerm)
				pc = new ProposalConditionExpandTerm((ExpandTerm)c);
			else if (c instanceof CheckTerm)
				pc = new ProposalConditionCheckTerm((CheckTerm)c);
			else if (c instanceof ScanTerm)
				pc = new ProposalConditionScan(((ScanTerm)c).parts);
			else
				throw new Error("Unacceptable type: " + c);
			conditions[i] = pc;
		}
		return new Proposal(toPropose, createPositive,
				conditions, condPositive, type, crfState);
	}
	
	/**
	 * A subproposal reuses the previous proposal's variable map, so shared variable names bind to
	 * the same VarTerms.
	 */
	Pair<Proposal,Boolean> handleProposal(Tree c, Proposal lastProposalLine, Map<String,VarTerm> lastProposalVars) {
		boolean isSub = c.getText().startsWith("SUB");
		if (isSub) {
			if (lastProposalLine == null)
				throw new Error("Cannot have a SUBPROPOSAL with out a preceeding PROPOSAL");
			curVarId = lastProposalVars;
		}
		// The label of the last child, which is the condition node, selects the type: "FORALL:" or
		// "WEIGHTEDMAX:", and anything else gives the random type.
		int ptype = Proposal.RANDOM_TYPE;
    	String typeNode = c.getChild(c.getChildCount()-1).getText();
    	if (typeNode.equals("FORALL:")) ptype = Proposal.FORALL_TYPE;
    	else if (typeNode.equals("WEIGHTEDMAX:")) ptype = Proposal.WEIGHTEDMAX_TYPE;
    	// A create list exists only when there is more than one child.
    	Tree create = c.getChildCount() > 1? c.getChild(0) : null;
    	
    	Proposal pro = handleProposal(create, ptype, c.getChild(c.getChildCount()-1));
    	if (isSub) {
    		lastProposalLine.setSubProposal(pro);
		} else {
			lastProposalVars = curVarId;
		}
    	return Pair.make(pro, isSub);

	}
		
	boolean isDeclaration(Tree c) {
		return c.getText().equals("DECLARE>");
	}
	
	/**
	 * Maps a function name to a class named in the text. Redefining a name prints a warning and
	 * then overwrites the old mapping.
	 */
	void addDeclaration(Tree tree) {
		String funName = tree.getChild(0).getText();
		String jclassName = tree.getChild(1).getText();
		Class c = null;
		Class prevMapping = funNameToClass.get(funName);
		if (prevMapping != null)
			System.out.println("WARNING: " + funName + " redefined from " + prevMapping.getName() + " to " + jclassName);
		try {
			c = Class.forName(jclassName);
		} catch (Exception e) {
			System.err.println(e);
			// With SKIP_CLASSNOTFOUND set, a missing class is reported and skipped, leaving any
			// earlier mapping in place.
			if (SKIP_CLASSNOTFOUND) return;
			throw new Error("Can't find class for " + funName + ": " + jclassName);
		}
		// The class must be Function or a subtype of it, or the declaration is rejected.
		if (!Function.class.isAssignableFrom(c))
			throw new Error(jclassName + " is not a " + Function.class.getCanonicalName());
		funNameToClass.put(funName, c);
	}
	
	CRFDescription readString(String description) {
		Tree tree = getTree(description);
		
		Proposal lastProposalLine = null;
		Map<String,VarTerm> lastProposalVars = null;
		ArrayList<Formula> formulas = new ArrayList<Formula>();
		ArrayList<Proposal> proposals = new ArrayList<Proposal>();
		ArrayList<Formula> objective = new ArrayList<Formula>();

		for (int ci = 0; ci < tree.getChildCount(); ci++) {
			// Variables are reset before every top-level line, so variable names are scoped to a
			// single line.
			super.clearVars();
			Tree c = tree.getChild(ci);
			if (isDeclaration(c)) {
				addDeclaration(c);
			}
			else if (isProposal(c)) {
				// Every proposal, including a subproposal, becomes lastProposalLine. A run of SUB
				// lines therefore nests each one under the line before it.
				Pair<Proposal,Boolean> p = handleProposal(c,lastProposalLine,lastProposalVars);
				lastProposalLine = p.first;
				// A copy of the variable map is taken here because clearVars on the next iteration
				// would otherwise discard the bindings a following subproposal needs.
				lastProposalVars = new HashMap<String,VarTerm>(curVarId);
				// Only top-level proposals are listed; subproposals are reachable through their
				// parent.
				if (!p.second) proposals.add(p.first);
			}
			else if (isObjective(c)) {
				objective.add(handleObjective(c));
			}
			else
				formulas.add(handleFormula(c));
		}
		clearVars();
		// Constant and bindability errors are only printed, and the description is returned
		// regardless.
		HashSet<String> constErrors = ConstantCheck.checkConstant(formulas);
		HashSet<String> bindErrors = GroundableCheck.checkBindable(formulas);
		for (String ce : constErrors)
			System.err.println(ce);
		for (String be : bindErrors)
			System.err.println(be);
		CRFDescription desc = new CRFDescription();
		desc.formulas = formulas;
		// Proposals and objectives stay at their defaults when none were parsed, which callers
		// such as main check for.
		if (proposals.size() > 0)
			desc.proposals = new ProposalSet(proposals);
		if (objective.size() > 0)
			desc.objectives = objective;
		desc.constants = constants;
		desc.funNameToClass = funNameToClass;
		desc.maxVarCount = maxVarCount;
		desc.focusIndicators = focusIndicators;
		return desc;
	}
	
	/**
	 * Child 0 is the collected element and child 1 its condition; handleSet below has the same
	 * layout.
	 */
	private BagDefinition handleBag(Tree setTerm) {
		ATerm created = handleSimpleTerm(setTerm.getChild(0));
		ArrayList<ATerm> condList = new ArrayList<ATerm>();
		ArrayList<Boolean> positive = new ArrayList<Boolean>();
		handleCondition(setTerm.getChild(1), condList, positive);
		ATerm[] condition = condList.toArray(new ATerm[condList.size()]);
		return new BagDefinition(created, condition, 
				toBoolArray(positive), crfState);
	}

	private SetDefinition handleSet(Tree setTerm) {
		ATerm created = handleSimpleTerm(setTerm.getChild(0));
		ArrayList<ATerm> condList = new ArrayList<ATerm>();
		ArrayList<Boolean> positive = new ArrayList<Boolean>();
		handleCondition(setTerm.getChild(1), condList, positive);
		ATerm[] condition = condList.toArray(new ATerm[condList.size()]);
		return new SetDefinition(created, condition, 
				toBoolArray(positive), crfState);
	}

	/**
	 * Rewrites ">" and ">=" as "<" and "<=" by reversing the argument list in place, so x > y
	 * becomes <(y, x).
	 */
	private String normalizePredStr(String predStr, List<ATerm> args) {
		if (predStr.equals(">")) {
			predStr = "<";
			Collections.reverse(args);
		} else if (predStr.equals(">=")) {
			predStr = "<=";
			Collections.reverse(args);
		}
		return predStr;
	}
		
	private ATerm handleCompositeTerm(Tree compt) {
		LinkedList<ATerm> args = new LinkedList<ATerm>();
		// Infix form: three children with an operator in the middle. Arrays.binarySearch is only
		// correct if OPERATORS is sorted.
		if (compt.getChildCount() == 3 /*infix*/ &&
				Arrays.binarySearch(OPERATORS, compt.getChild(1).getText()) >= 0) {
			String infix = compt.getChild(1).getText();
			args.add(handleSimpleTerm(compt.getChild(0)));
			args.add(handleSimpleTerm(compt.getChild(2)));
			infix = normalizePredStr(infix, args);
			return makeFunction(infix, funNameToClass,
					args.toArray(new ATerm[args.size()]));
		}
		String predStr = compt.getText();
		int firstArgNdx = 0;
		if (predStr.equals("(")) {
			predStr = compt.getChild(0).getText();
			firstArgNdx = 1;
		}
		// Prefix function or operator call. When the head is "(", the name is child 0 and the
		// arguments start at child 1.
		if (predStr.startsWith("\\") || Arrays.binarySearch(OPERATORS, predStr) >= 0) {
			for (int i = firstArgNdx; i < compt.getChildCount(); i++)
				args.add(handleTerm(compt.getChild(i)));
			predStr = normalizePredStr(predStr, args);
			String focusIndicator = null;
			// A name such as "\f@k" splits into the function "\f" and the focus-indicator key "k",
			// which is looked up in focusIndicators.
			int atPos = predStr.indexOf('@');
			if (atPos != -1) {
				focusIndicator = predStr.substring(atPos+1);
				predStr = predStr.substring(0, atPos);
			}
			try {
				Function f = makeFunction(predStr, funNameToClass,
						args.toArray(new ATerm[args.size()]));
				if (focusIndicator != null) {
					f.parserSetsFocusIndicator(this.focusIndicators.get(focusIndicator));
				}
				return f;
			} catch (Error e) {
				if (!SKIP_CLASSNOTFOUND) throw e;
				System.err.println(e);
				args.clear();
			}
		}
		// For a ScanTerm, the predicate name is the first argument as a string constant, so p(x,
		// y) becomes [const "p", x, y]. In the "(" form the loop starts at child 0, so the head
		// becomes the first argument through handleTerm.
		if (!compt.getText().equals("("))
			args.add(getStrConst(compt.getText()));
		for (int i = 0; i < compt.getChildCount(); i++)
			args.add(handleTerm(compt.getChild(i)));
		return new ScanTerm(args.toArray(new ATerm[args.size()]));
	}

	/**
	 * The checks run in order: a node with children is composite, then numeric text gives a
	 * NumberTerm, then a leading lowercase letter, "$" or "_" gives a variable. A backslash gives
	 * a zero-argument function, and anything else becomes a string constant.
	 */
	private ATerm handleSimpleTerm(Tree tnode) {
		if (tnode.getChildCount() > 0)
			return handleCompositeTerm(tnode);
		String text = tnode.getText();
		if (Lang.isDouble(text)) {
			return new NumberTerm(Double.parseDouble(text));
		}
		if (Character.isLowerCase(text.charAt(0)) || 
				text.startsWith("$") || text.equals("_"))
			return getVarId(text);
		if (text.startsWith("\\")) {
			try {
				Function f = makeFunction(text, funNameToClass, 
						CompositeTerm.EMPTY_TERM);
				f.zzParserInitUsedBy();
				return f;
			} catch (Error e) {
				if (!SKIP_CLASSNOTFOUND) throw e;
				System.err.println(e);
			}
		}
		return getStrConst(text);
	}

	/**
	 * "{" builds a set definition and "[" builds a bag definition; every other node is treated as
	 * a simple term.
	 */
	private ATerm handleTerm(Tree tnode) {
		if (tnode.getText().equals("{"))
			return handleSet(tnode);
		if (tnode.getText().equals("["))
			return handleBag(tnode);
		return handleSimpleTerm(tnode);
	}

	/**
	 * Child 0's text is the beta identifier and child 1 is its argument term.
	 */
	private BetaWeightCreator handleBeta(Tree beta) {
		String idName = beta.getChild(0).getText();
		ATerm arg = handleSimpleTerm(beta.getChild(1));
		return new BetaWeightCreator(idName, arg);
	}

	private Formula handleBetaSent(Tree beta, Tree condition) {
		return makeFormula(handleBeta(beta), condition);
	}

	/**
	 * The weight may take one of three forms. A leaf is parsed as a numeric constant, and
	 * non-numeric text throws NumberFormatException. A "(" or backslash node is a weight function.
	 * A "T_{" node is a parameter spec list, optionally ending with "(" and a function term.
	 */
	private Formula handleFactorSent(Tree weight, Tree condition) {
		
		Creator c = null;
		if (weight.getChildCount() == 0) {
			c = new FactorCreator(Double.parseDouble(weight.getText()));
		}
		else if (weight.getText().equals("(") || 
				weight.getText().startsWith("\\")) {
			c = new FactorFunctionCreator((ParamWeight)null, 
					handleCompositeTerm(weight), crfState);
		}
		else if (weight.getText().equals("T_{")) {
			ATerm f = null;
			ArrayList<ATerm> specList = new ArrayList<ATerm>();
			for (int i = 0; i < weight.getChildCount(); i++) {
				if (weight.getChild(i).getText().equals("(")) {
					// The "(" must be the second-to-last child, with the function term as the last
					// child; after handling it the loop index is pushed past the end.
					if (i != weight.getChildCount()-2)
						throw new Error("Unexpected composite!");
					f = handleCompositeTerm(weight.getChild(++i));
					i = weight.getChildCount(); // exit loop
				}
				else
					specList.add(handleSimpleTerm(weight.getChild(i)));
			}
			ATerm[] specs = specList.toArray(new ATerm[specList.size()]);
			if (f != null) {
				boolean constant = true;
				for (ATerm t : specs) {
					// If every spec is ground, the parameter instance is resolved now from
					// learningState; otherwise resolution is left to the creator.
					if (!t.isGround(null)) {
						constant = false;
						break;
					}
				}
				// when all constant we can get param immediately
				if (constant)
					c = new FactorFunctionCreator(crfState.learningState.instance(specs), f, crfState);
				else
					c = new FactorFunctionCreator(specs, f, crfState);
			}
			else
				c = new ParamCreator(specs, null, 0.0);
		}
		// Reached when the weight node matches none of the three forms; both trees are dumped
		// before failing.
		if (c == null) {
			System.err.println("Bad factor sent:");
			printTree(weight, 0);
			printTree(condition, 0);
			throw new Error("Could not parse factor sent!");
		}
		return makeFormula(c, condition);
	}

	/**
	 * When true, unknown classes in declarations and function terms are reported instead of
	 * aborting the parse.
	 */
	private static boolean SKIP_CLASSNOTFOUND = false;
	
	/**
	 * Debug driver that enables skipping, parses the file given as the first argument, and prints
	 * formulas, objectives, proposals, the variable count and the constant keys. It then waits for
	 * a line of input before dumping the raw parse tree.
	 */
	public static void main(String[] args) throws Exception {
		SKIP_CLASSNOTFOUND = true;
		
		String toTestFile = args.length > 0 ? args[0] : "/home/user/workspace/com.ibm.bluej.consistency/descriptors/jmeans.con";
		ParserAntrl p = new ParserAntrl(new CRFState());
		CRFDescription c = p.readString(FileUtil.readFileAsString(toTestFile));
		System.out.println("FORMULAS:\n" + Lang.stringList(c.formulas, "\n"));
		if (c.objectives != null)
			System.out.println("OBJECTIVES:\n" + Lang.stringList(c.objectives, "\n"));
		if (c.proposals != null)
			System.out.println("PROPOSALS:\n" + Lang.stringList(c.proposals.getProposals(), "\n"));
		System.out.println("NUM VARS:\n" + c.maxVarCount);
		System.out.println("CONSTANTS:\n" + Lang.stringList(c.constants.keySet(), "\n"));
		Lang.readln();
		printTree(ParserAntrl.getTree(FileUtil.readFileAsString(toTestFile)), 0);
	}


}
