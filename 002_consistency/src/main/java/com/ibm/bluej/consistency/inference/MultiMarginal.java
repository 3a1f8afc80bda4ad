/*
 * Estimates, for each term reported true, the fraction of steps in which it was true, by counting
 * step ticks instead of storing states. nowTrue marks the step at which a term became true, and
 * nowFalse adds the length of that stretch to its sum. getProbs closes any open stretch at the
 * current step, then divides by the total step count.
 */
package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiMarginal implements IMarginal
{

	
	
	public MultiMarginal(FunST<ScanTerm, Boolean> interested){
		this.interested=interested;
	}
	
	@Override
	public boolean isInterested(ScanTerm t){
		return interested.f(t);
	}
	
	private HashMap<ScanTerm,MarginalRecord> queries= new HashMap<ScanTerm, MarginalRecord>();
	private FunST<ScanTerm, Boolean> interested;
	private int flipCount=0;
	
	private static class MarginalRecord{
		int sum = 0;
		/**
		 * -1 means the term is currently false; any other value is the step count when it last
		 * became true.
		 */
		int flipNumWhenSet=-1;

		double getProb(int flipCount){
			// Folds the open stretch into sum and restarts it at the current count so that later
			// calls do not count it twice; e.g. set at 3 with count 10 adds 7.
			if(flipNumWhenSet!=-1){ 
				sum+=(flipCount-flipNumWhenSet);
				flipNumWhenSet=flipCount;
			}
			// Before the first nextState the count is 0, so this is 0/0 and gives NaN.
			return sum*1.0/(flipCount);
		}
	}
	
	private MarginalRecord getRec(ScanTerm t){
		MarginalRecord r = queries.get(t);
		if (r==null){
			r = new MarginalRecord();
			queries.put(t,r);
		}
		return r;
	}
	
	@Override
	public void nowTrue(ScanTerm t) {
		MarginalRecord r = getRec(t);
		// The term is already true, so the earlier start is kept and the stretch is not restarted.
		if(r.flipNumWhenSet!=-1){
			return;
		}
		r.flipNumWhenSet=flipCount;
	}

	
	@Override
	public void nowFalse(ScanTerm t) {
		MarginalRecord r = queries.get(t);
		// A term never reported true has no record and no stretch to close.
		if(r==null){
			return;
		}
		if(r.flipNumWhenSet==-1){
			return;
		}
		r.sum+=flipCount-r.flipNumWhenSet;
		r.flipNumWhenSet=-1;
	}

	@Override
	public void nextState() {
		flipCount++;
	}

	
	public ArrayList<Pair<ScanTerm,Double>> getProbs(){
		ArrayList<Pair<ScanTerm, Double>> qp = new ArrayList<Pair<ScanTerm,Double>>();
		for(Map.Entry<ScanTerm, MarginalRecord> e: queries.entrySet())
		{
			qp.add(new Pair<ScanTerm,Double>(e.getKey(),e.getValue().getProb(flipCount)));
		}
		return qp;
	}

	
}
