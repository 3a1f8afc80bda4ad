package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.focus.FocusIndicatorState;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.StringTerm;
import com.ibm.bluej.consistency.term.VarTerm;
import com.ibm.bluej.consistency.term.corefunc.FuncDiv;
import com.ibm.bluej.consistency.term.corefunc.FuncEquals;
import com.ibm.bluej.consistency.term.corefunc.FuncLess;
import com.ibm.bluej.consistency.term.corefunc.FuncLessEquals;
import com.ibm.bluej.consistency.term.corefunc.FuncMult;
import com.ibm.bluej.consistency.term.corefunc.FuncNotEqual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The state a description parser keeps while it builds terms: the variables of the current line,
 * the string constants, the function names and the focus indicators.
 */
public abstract class ParserBasic {
	/**
	 * The infix operators of the grammar, sorted so that binarySearch finds them.
	 * ">" and ">=" are turned around into "<" and "<=".
	 */
	public static final String[] OPERATORS = {"!=", "*", "/", "<", "<=", "=", ">", ">="};
	
	protected CRFState crfState;
	
	/** variables of the current line by name */
	Map<String,VarTerm> curVarId = new HashMap<String,VarTerm>();
	/** the largest number of variables any line needed */
	int maxVarCount = 0;
	/** every string constant of the description, one StringTerm per text */
	HashMap<String,StringTerm> constants = new HashMap<String,StringTerm>();
	/** function names (with their backslash) and operators to Function classes */
	Map<String,Class> funNameToClass = new HashMap<String,Class>();
	FocusIndicatorState focusIndicators = new FocusIndicatorState();
	
	public ParserBasic(CRFState crfState) {
		this.crfState = crfState;
		// ">" and ">=" have no entry. They must be turned around before makeFunction, or it throws
		// "Unknown function".
		funNameToClass.put("<", FuncLess.class);
		funNameToClass.put("<=", FuncLessEquals.class);
		funNameToClass.put("!=", FuncNotEqual.class);
		funNameToClass.put("=", FuncEquals.class);
		funNameToClass.put("*", FuncMult.class);
		funNameToClass.put("/", FuncDiv.class);
	}
	
	/**
	 * Starts a new variable scope. A new map is made, so a table handed out earlier keeps its
	 * variables.
	 */
	void clearVars() {
		curVarId = new HashMap<String,VarTerm>();
	}
	
	/**
	 * The variable of this name in the current scope, numbered from 0 in order of appearance.
	 * Each lone "_" is a variable of its own.
	 */
	VarTerm getVarId(String name) {
		// A "_" never looks up an existing variable, so each occurrence is fresh.
		VarTerm v = name.equals("_") ? null : curVarId.get(name);
		if (v == null) {
			// Numbers count up in order of appearance: X, _, Y get 0, 1 and 2.
			int varNum = curVarId.size();
			v = new VarTerm(name, varNum);
			// A "_" is stored under "_" plus its number, so the next "_" does not replace it and
			// the count still grows.
			curVarId.put(name.equals("_") ? "_" + varNum : name, v);
			// This is the peak over all scopes, and clearVars does not reset it.
			maxVarCount = Math.max(maxVarCount, curVarId.size());
		}
		return v;
	}
	
	/**
	 * The canonical StringTerm of this text, remembered as a constant of the description.
	 */
	StringTerm getStrConst(String text) {
		StringTerm st = constants.get(text);
		if (st == null) {
			// One StringTerm per text, so every later lookup returns the same object.
			st = StringTerm.canonical(text);
			constants.put(text, st);
		}
		return st;
	}
	
	static boolean[] toBoolArray(ArrayList<Boolean> list) {
		// Unboxes each element, so a null element throws NullPointerException.
		boolean[] a = new boolean[list.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = list.get(i);
		return a;
	}
	
	/**
	 * A new instance of the Function class mapped to name, with parts as its arguments; it prints
	 * under name.
	 * @throws Error when no class is mapped to name or it cannot be made
	 */
	static Function makeFunction(String name, Map<String,Class> funNameToClass, ATerm[] parts) {
		Class c = funNameToClass.get(name);
		if (c == null)
			throw new Error("Unknown function: " + name);
		Function f;
		try {
			// Needs a no-argument constructor. Any failure becomes an Error that names the class.
			f = (Function) c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new Error("Can't make function " + name + " (" + c.getName() + "): " + e);
		}
		f.parts = parts;
		f.parserSetsName(name);
		return f;
	}
}
