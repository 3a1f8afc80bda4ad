/*
 * A numeric function over three parts (an id, a score term and a label) whose value is the
 * log-likelihood of the label under a logistic of the score, floored at -10. On first compute,
 * each instance registers in the static allFunctions list. The static utilities read that list to
 * build precision/recall data, per-feature value columns, and the best F1 plus a ranking score.
 * featureValues walks score terms for two-factor products with a proposal function and records the
 * other factor by the proposal's name.
 */
package com.ibm.bluej.consistency.optimize;

import com.ibm.bluej.consistency.ProposalFunction;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.corefunc.FuncIdentity;
import com.ibm.bluej.consistency.term.corefunc.FuncMult;
import com.ibm.bluej.consistency.term.corefunc.SimpleNumberFunction;
import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.commonutil.PrecisionRecall;
import com.ibm.bluej.commonutil.PrecisionRecallThreshold;
import com.ibm.bluej.commonutil.SecondPairComparator;
import com.ibm.bluej.commonutil.Warnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Convert logistic regression function to decimal numbers.
 * 
 * 
 */
public class FuncLogProbScore extends SimpleNumberFunction {
	/** Used to preserve the order. */
	public int instanceNdx;
	
	/**
	 * Logistic sigmoid: 0 maps to 0.5, and 2 maps to about 0.88.
	 */
	public static double scoreToProb(double score) {
		return 1.0 / (1.0 + Math.exp(-score));
	}
	
	/**
	 * Holds the score term itself rather than a number, so the utilities read its value at the
	 * time they run.
	 */
	public static class Instance {
		public String id;
		public boolean positive;
		public ATerm score;
		
		public Instance(String id, boolean positive, ATerm score) {
			super();
			this.id = id;
			this.positive = positive;
			this.score = score;
		}
	}
	
	/**
	 * Static and filled only by compute; entries keep the order in which instances first computed,
	 * and instanceNdx records each instance's position.
	 */
	public static ArrayList<Instance> allFunctions = new ArrayList<Instance>();

	public boolean isPositiveInstance() {
		// The label is positive when the third part's value exceeds 0.
		return ATerm.getDouble(parts[2]) > 0.0;
	}

	/** Utility functions */
	public static PrecisionRecallThreshold getPR() {
		PrecisionRecallThreshold pr = new PrecisionRecallThreshold();
		for (Instance i: allFunctions) {
			pr.addAnswered(i.positive, scoreToProb(ATerm.getDouble(i.score)));
		}
		return pr;
	}
	
	/**
	 * Unwraps FuncIdentity layers. When t is a proposal function, records v under its name,
	 * keeping the maximum when a name repeats.
	 */
	private static void addIfProFun(ATerm t, ATerm v, Map<String, Double> fv) {
		if (t instanceof FuncIdentity) {
			addIfProFun(((FuncIdentity)t).parts[0], v, fv);
		}
		if (t instanceof ProposalFunction) {
			String pn = ((ProposalFunction) t).getName();
			Double val = ATerm.getDouble(v);
			if (fv.containsKey(pn)) {
				fv.put(pn, Math.max(fv.get(pn), val));
			} else {
				fv.put(pn, val);
			}								
		}
	}
	
	/** Find mappings from proposal function name to values being multiplied by the proposal function */
	private static void featureValues(ATerm t, Map<String,Double> fv) {
		if (t instanceof FuncMult) {
			FuncMult mt = (FuncMult) t;
			// Only two-factor products are examined; each factor is tried as the proposal
			// function, with the other factor as its value.
			if (mt.parts.length==2) {
				addIfProFun(mt.parts[0], mt.parts[1], fv);
				addIfProFun(mt.parts[1], mt.parts[0], fv);
			}
		}
		// Does not descend into proposal functions themselves.
		if (t instanceof ProposalFunction) return;
		if (t instanceof Function) {
			for (ATerm p : ((Function)t).parts) {
				featureValues(p, fv);
			}
		}
	}
	
	public static Map<String,double[]> getFeatureValues() {
		HashSet<String> parameterFeatures = new HashSet<String>();
		HashSet<String> excludeParameterFeatures = new HashSet<String>();
		for (Instance i: allFunctions) {
			Map<String,Double> fv = new HashMap<String,Double>();
			featureValues(i.score, fv);
			for (Map.Entry<String,Double> e : fv.entrySet()) {
				parameterFeatures.add(e.getKey());
			}
		}
		parameterFeatures.removeAll(excludeParameterFeatures);
		HashMap<String,double[]> featureValues = new HashMap<String,double[]>();
		int ndx=0;
		// One column per feature name, sized to the instance count, plus a GROUND_TRUTH column of
		// +1/-1 labels. A feature absent from an instance gets 0.
		for (String param : parameterFeatures) {
			featureValues.put(param, new double[allFunctions.size()]);
		}
		featureValues.put("GROUND_TRUTH", new double[allFunctions.size()]);
		for (Instance i: allFunctions) {
			featureValues.get("GROUND_TRUTH")[ndx] = i.positive ? 1.0 : -1.0;
			Map<String,Double> fv = new HashMap<String,Double>();
			featureValues(i.score, fv);
			for (String param : parameterFeatures) {
				Double v = fv.get(param);
				if (v == null) v = 0.0;
				featureValues.get(param)[ndx] = v;
			}
			ndx++;
		}
		return featureValues;
	}

	/** Return F1 and AUC */
	public static Pair<Double,Double> getSummaryScores() {
		if (allFunctions == null) return null;
		ArrayList<Pair<Boolean, Double>> scoreAndPositive = 
		    new ArrayList<Pair<Boolean,Double>>();
		int totalPositive = 0;
		for (Instance i : allFunctions) {
		    scoreAndPositive.add(Pair.make(i.positive, ATerm.getDouble(i.score)));
		    if (i.positive) totalPositive++;
		}
		// After the sortR sort on score, each step admits one more instance, and maxF keeps the
		// best F1 over all cut points.
		SecondPairComparator.sortR(scoreAndPositive);
		int fp = 0;
		int tp = 0;
		double maxF = 0.0;
		double auc = 0.0;
		for (Pair<Boolean, Double> p : scoreAndPositive) {
		    if (p.first) {
		        tp++;
		        // Adds precision at each positive, weighted by 1/totalPositive; for labels +,-,+
		        // this gives 0.5 + 0.5*2/3, about 0.83.
		        auc += (1.0 / totalPositive) * tp / (tp + fp);
		    } else {
		        fp++;
		    }
		    double precision = (double)tp / (tp + fp);
		    double recall = (double)tp / totalPositive;
		    double f1 = PrecisionRecall.fScore(precision, recall);
		    if (f1 > maxF) maxF = f1; 
		}
		return Pair.make(maxF, auc);
	}

	@Override
	protected double compute() {
		// Registration runs only while the inherited value is null.
		if (value == null) {
			instanceNdx = allFunctions.size();
			allFunctions.add(new Instance(ATerm.getString(parts[0]),
					ATerm.getDouble(parts[2]) > 0.0, parts[1]));
		}
		double score = ATerm.getDouble(parts[1]);
		
		double eval = 0.0;
		// Example: score 0 gives log 0.5, about -0.69, for either label; score 2 with a positive
		// label gives log 0.88, about -0.13.
		if (ATerm.getDouble(parts[2]) > 0.0) {
			eval = Math.log(scoreToProb(score));			
		} else {
			eval = Math.log(1.0 - scoreToProb(score));			
		}
		if (Double.isNaN(eval)) {
			String scoreText = parts[1].toString();
			if (scoreText.length() > 200) scoreText = scoreText.substring(0, 200)+"...";
			Warnings.limitWarn("LogProbNan", 20, "NaN from :"+scoreText+" to "+eval);
		}
		// Floors confident misses, infinities and NaN at -10; for example, score 20 with a
		// negative label gives about -20, which becomes -10.
		if (eval < -10.0 || Double.isInfinite(eval) || Double.isNaN(eval)) eval = -10.0;
		return eval;
	}
	
	@Override
	public String toString() {
		// FOR_GCC selects the short logProb(id, score) form, which leaves out the label part.
		if (Function.FOR_GCC) {
			return "logProb(" + parts[0] + ", " + parts[1] + ")";
		} else {
			return super.toString();
		}
	}
}
