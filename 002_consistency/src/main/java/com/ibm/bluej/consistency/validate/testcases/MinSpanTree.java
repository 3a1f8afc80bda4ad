/*
 * Loads the "mst.con" search description and poses a minimum spanning tree problem over six nodes
 * with eight weighted links: A joins B through F at weight 10, and B, D and E each join C at
 * weight 1. Each method reloads the description before adding its facts. search hands the links to
 * MAP inference and prints the best weight and terms found. unwind sets links and one tree true,
 * then retracts a single tree edge. firstTest passes the same links and tree to SearchTest under
 * the label "optimal".
 */
package com.ibm.bluej.consistency.validate.testcases;

import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.inference.SingleMAP;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.validate.SGLog;
import com.ibm.bluej.consistency.validate.SearchTest;
import com.ibm.bluej.commonutil.FileUtil;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Variety of min spanning tree examples, using a few different nodes. 
 *
 */
public class MinSpanTree {

	/**
	 * Runs only search; unwind or firstTest run only if called here instead.
	 */
	public static void main(String args[]) {
		search();
	}
	
	
	
	private static void unwind() {
		//use the same search engine minus the inference. 
		String description = FileUtil.readResourceAsString("mst.con");
		SGSearch.loadDescription(description);
		
		ArrayList<ScanTerm> links = new ArrayList<ScanTerm>();
		links.add(ScanTerm.basicFromString("link(A,B,10)"));
		links.add(ScanTerm.basicFromString("link(A,C,10)"));
		links.add(ScanTerm.basicFromString("link(A,D,10)"));
		links.add(ScanTerm.basicFromString("link(A,E,10)"));
		links.add(ScanTerm.basicFromString("link(A,F,10)"));
		links.add(ScanTerm.basicFromString("link(B,C,1)"));
		links.add(ScanTerm.basicFromString("link(D,C,1)"));
		links.add(ScanTerm.basicFromString("link(E,C,1)"));
		
		
		//fill in a bunch of terms as true
		for (ScanTerm l : links)
			SGSearch.nowTrue(l);
			
		// These five edges form a spanning tree of minimum weight. F is reachable only through A-F
		// (10), A needs one more weight-10 edge (A-C), and B, D and E attach to C at weight 1,
		// giving 10+10+1+1+1 = 23.
		SGSearch.nowTrue(ScanTerm.basicFromString("intree(A,C)"));
		SGSearch.nowTrue(ScanTerm.basicFromString("intree(B,C)"));
		SGSearch.nowTrue(ScanTerm.basicFromString("intree(D,C)"));
		SGSearch.nowTrue(ScanTerm.basicFromString("intree(E,C)"));
		SGSearch.nowTrue(ScanTerm.basicFromString("intree(A,F)"));
		
		SGSearch.showDefineTable();
		
		//un-assign one term
		SGSearch.nowFalse(ScanTerm.basicFromString("intree(A,C)"));
		
		// Printing the table before and after retracting intree(A,C) shows what that single change
		// does.
		SGSearch.showDefineTable();
	}
	
	private static void search() {
		String description = FileUtil.readResourceAsString("mst.con");
		SGSearch.loadDescription(description);

		// Only the links are given as evidence, and no intree terms, so the search must pick the
		// tree edges itself.
		SGSearch.evidence(ScanTerm.basicFromString("link(A,B,10)"));
		SGSearch.evidence(ScanTerm.basicFromString("link(A,C,10)"));
		SGSearch.evidence(ScanTerm.basicFromString("link(A,D,10)"));
		SGSearch.evidence(ScanTerm.basicFromString("link(A,E,10)"));
		SGSearch.evidence(ScanTerm.basicFromString("link(A,F,10)"));
		SGSearch.evidence(ScanTerm.basicFromString("link(B,C,1)"));
		SGSearch.evidence(ScanTerm.basicFromString("link(D,C,1)"));
		SGSearch.evidence(ScanTerm.basicFromString("link(E,C,1)"));
		
		//control some of the parameters of the MAP search. 
		SingleMAP map = new SingleMAP(SGSearch.getCRFState());
		SGSearch.mapInference(map, 10000, 0.15);

		// The result is read from map, the object that mapInference was given.
		System.out.println(map.getBestWeight());
		
		for (ScanTerm b : map.getBest())
			System.out.println(b);
	}
	
	private static void firstTest() {
		SGLog.setLevel(Level.SEVERE);
		
		String description = FileUtil.readResourceAsString("mst.con");
		SGSearch.loadDescription(description);
		
		ArrayList<ATerm> setTrue = new ArrayList<ATerm>();
		setTrue.add(ScanTerm.basicFromString("link(A,B,10)"));
		setTrue.add(ScanTerm.basicFromString("link(A,C,10)"));
		setTrue.add(ScanTerm.basicFromString("link(A,D,10)"));
		setTrue.add(ScanTerm.basicFromString("link(A,E,10)"));
		setTrue.add(ScanTerm.basicFromString("link(A,F,10)"));
		setTrue.add(ScanTerm.basicFromString("link(B,C,1)"));
		setTrue.add(ScanTerm.basicFromString("link(D,C,1)"));
		setTrue.add(ScanTerm.basicFromString("link(E,C,1)"));

		// This is the same weight-23 tree set true in unwind.
		setTrue.add(ScanTerm.basicFromString("intree(A,C)"));
		setTrue.add(ScanTerm.basicFromString("intree(A,F)"));
		setTrue.add(ScanTerm.basicFromString("intree(B,C)"));
		setTrue.add(ScanTerm.basicFromString("intree(D,C)"));
		setTrue.add(ScanTerm.basicFromString("intree(E,C)"));
		
		
		SearchTest opt = new SearchTest("optimal", setTrue);

		opt.test(1);
	}
}
