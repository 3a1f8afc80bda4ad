package com.ibm.bluej.consistency.classifier;

import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.MutableDouble;

import de.bwaldvogel.liblinear.FeatureNode;
import de.bwaldvogel.liblinear.Linear;
import de.bwaldvogel.liblinear.Model;
import de.bwaldvogel.liblinear.Parameter;
import de.bwaldvogel.liblinear.Problem;
import de.bwaldvogel.liblinear.SolverType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class LibLinearClassifier extends AbstractClassifier {
	public double C = 1.0;

	public double eps = 0.001;

	public SolverType solverType = SolverType.L2R_LR;

	/**
	 * Turn off bias not only in training but in prediction. Default is false,
	 * which gives the bias feature a constant value of 1 on all instances.
	 */
	public boolean noBias = false;

	private Model model;

	/**
	 * Enable liblinear debug output.
	 */
	public boolean debugOutput = false;
	
	private static final long serialVersionUID = 1L;

	public Map<String,Double> getParamValues() {
		// Names are placed by feature index so they line up with the weight array, with the bias
		// weight last. With more than two classes the array holds a weight per feature and class,
		// feature by feature, each named feature@label.
		Object []featureNames = new Object[keyToIndex.size() + (noBias ? 0 : 1)];
		for(Map.Entry<Object,Integer> e : keyToIndex.entrySet()) {
			featureNames[e.getValue()] = e.getKey();
		}
		if(!noBias) {
			featureNames[featureNames.length - 1] = "Bias";
		}
		double []weights = model.getFeatureWeights();
		int perFeature = weights.length / featureNames.length;
		Map<String,Double> paramValues = new HashMap<String,Double>();
		for(int i = 0; i < weights.length; i++) {
			paramValues.put(featureNames[i / perFeature].toString()
					+ (perFeature > 1 ? "@" + model.getLabels()[i % perFeature] : ""), weights[i]);
		}
		return paramValues;
	}
	
	@Override
	public String toString() {
		Object []featureNames = new Object[keyToIndex.size() + (noBias ? 0 : 1)];
		for(Map.Entry<Object,Integer> e : keyToIndex.entrySet()) {
			featureNames[e.getValue()] = e.getKey();
		}
		if(!noBias) {
			featureNames[featureNames.length - 1] = "Bias";
		}
		double []weights = model.getFeatureWeights();
		int perFeature = weights.length / featureNames.length;
		StringBuffer buf = new StringBuffer();
		buf.append("Feature weights: ");
		boolean appendedOne = false;
		for(int i = 0; i < weights.length; i++) {
			if(weights[i] != 0.0) {
				if(appendedOne) {
					buf.append(", ");
				}
				buf.append(featureNames[i / perFeature].toString()
						+ (perFeature > 1 ? "@" + model.getLabels()[i % perFeature] : "") + " = " + Lang.dblStr(weights[i]));
				appendedOne = true;
			}
		}
		return buf.toString();
	}

	/*
	 * Convenience function to convert from the Java.util.Map format to the
	 * liblinear specific format.
	 */
	private FeatureNode[] toFeatureNodeArray(Map<?,MutableDouble> v) {
		FeatureNode[] fn = new FeatureNode[v.size() + (noBias ? 0 : 1)];
		int ndx = 0;
		for (final Map.Entry<?,MutableDouble> e : v.entrySet()) {
			// Indices are shifted by one because liblinear feature indices start at 1.
			fn[ndx++] = new FeatureNode(
					keyToIndex.get(e.getKey()) + 1,
					e.getValue().value );
		}
		// Only the filled part is sorted; the bias node is placed after it with the largest index.
		Arrays.sort(fn, 0, ndx, new Comparator<FeatureNode>() {
			public int compare(FeatureNode a, FeatureNode b) {
				return Integer.compare(a.index, b.index);
			}
		});
		// This slot is left empty only when bias is enabled; the bias node takes index
		// keyToIndex.size() + 1, after every feature.
		if(ndx < fn.length) {
			fn[fn.length-1] 
			   = new FeatureNode(keyToIndex.size() + 1, 1d);			   
		}
		return fn;
	}

	/**
	 * Build a model that can be used to predict the class for vectors.
	 * 
	 * @param allVectors
	 *            The training data, partitioned into classes.
	 */
	@Override
	public void train(Collection<? extends Map<?,MutableDouble>>[] allVectors) {
		if (!debugOutput) {
			Linear.disableDebugOutput();
		}
		final Problem problem = new Problem();
		// Keep track of the total number of training instances.
		int totalInstances = 0;
		// Loop to make the feature keys in the instance vectors
		// available to the engine.
		for (final Collection<? extends Map<?,MutableDouble>> classInstances : allVectors) {
			totalInstances += classInstances.size();
			for(final Map<?,MutableDouble> inst : classInstances) {
				for(final Object k : inst.keySet()) {
					if(!keyToIndex.containsKey(k)) {
						// New keys take the next free index, and indices persist across train
						// calls, so earlier features keep their numbering.
						keyToIndex.put(k, keyToIndex.size());
					}
				}
			}
		}
		problem.y = new int[totalInstances];
		problem.x = new FeatureNode[totalInstances][];
		int trainingInstance = 0;
		// Loop to convert training instances to the format expected by the
		// engine.
		for (int cndx = 0; cndx < allVectors.length; cndx++) {
			for (final Map<?,MutableDouble> v : allVectors[cndx]) {
				// The class label is the position of the class in allVectors.
				problem.y[trainingInstance] = cndx;
				problem.x[trainingInstance] = toFeatureNodeArray(v);
				trainingInstance++;
			}
		}
		// The bias feature, if any, is added by toFeatureNodeArray.
		problem.bias = -1;
		problem.l = totalInstances;
		if (noBias) {
			problem.n = keyToIndex.size();
		} else {
			problem.n = keyToIndex.size() + 1;
		}
		// See liblinear written instructions or code in train.cpp for
		// explanations of these parameters.
		model = Linear.train(problem, new Parameter(solverType, C, eps));
		final StringBuffer labels = new StringBuffer();
		for (final int l : model.getLabels()) {
			labels.append(l).append(' ');
		}
	}

	@Override
	public double[] predictProb(final Map<?,MutableDouble> features) {
		// One probability per class the model was trained on.
		double []probValues = new double[model.getNrClass()];
		Linear.predictProbability(
				model, 
				toFeatureNodeArray(
						filterByKnownFeatures((Map<Object,MutableDouble>)features)), 
				probValues);
		return probValues;		
	}

	@Override
	public int predict(final Map<?,MutableDouble> features) {
		return Linear.predict(model, 
				toFeatureNodeArray(
						filterByKnownFeatures((Map<Object,MutableDouble>)features)));		
	}

	public static void main(String[] args) {
		LibLinearClassifier c = new LibLinearClassifier();
		c.crossValidate(testingData(2, 1000, 50, 10));
	}
}
