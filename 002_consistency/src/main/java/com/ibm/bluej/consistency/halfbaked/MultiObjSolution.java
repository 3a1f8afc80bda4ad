/*
 * Holds a solution's terms and per-objective values, and scores it as a weighted sum of those
 * values.
 */
package com.ibm.bluej.consistency.halfbaked;

import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.consistency.learning.WorldWeightParam;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.ArrayList;

public class MultiObjSolution {
	public ArrayList<ScanTerm> terms;
	double objValues[];
	double nonParamWeight;
	public double score;	
	public MultiObjSolution(ParamWeight[] objectiveWeights,ArrayList<ScanTerm> terms,WorldWeightParam worldWeight){
	}
	
	/**
	 * Adds the dot product of objWeights and objValues to nonParamWeight; e.g. base 1, weights
	 * [2,3] and values [0.5,1] give 1+1+3=5.
	 */
	double getWeight(double[] objWeights){
		double w=nonParamWeight;
		for(int i=0;i<objWeights.length;i++)
			w+=objWeights[i]*objValues[i];
		return w;
	}
	
}
