package com.ibm.bluej.consistency.classifier;

import com.ibm.bluej.commonutil.IdentitySet;
import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.MutableDoubleHashMap;
import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.commonutil.PrecisionRecallThreshold;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Abstract class to serve as wrapper for the parts of the math problem at hand.
 */
public abstract class AbstractClassifier implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every map from convertBinaryFeatures holds this same object, so changing its value changes
	 * every such feature.
	 */
	static final public MutableDouble PRESENT = new MutableDouble(1);

	/**
	 * Conversion table from feature keys to feature indices.
	 */
	protected HashMap<Object, Integer> keyToIndex = new HashMap<Object, Integer>();

	/*
	 * convertBinaryFeatures:
	 * 
	 * Convenience method to take a list of features (assuming binary values)
	 * and turn them into a map with value 1 for each.
	 */
	public static <T> Map<T, MutableDouble> convertBinaryFeatures(Iterable<T> features) {
		final HashMap<T, MutableDouble> m = new HashMap<T, MutableDouble>();
		for (final T f : features) {
			m.put(f, PRESENT);
		}
		return m;
	}

	/*
	 * pruneFeatures:
	 * 
	 * Convenience method to remove features that occur fewer than
	 * minOccurrences times in the training data.
	 */
	public static Collection<? extends Map<?, MutableDouble>>[] pruneFeatures(
			Collection<? extends Map<?, MutableDouble>>[] trainingData, int minOccurrences) {
		Map<Object, MutableDouble> featureCount = new HashMap<Object, MutableDouble>();
		// Count how many times a feature/attribute is used.
		for (int i = 0; i < trainingData.length; i++) {
			for (final Map<?, MutableDouble> inst : trainingData[i]) {
				for (Object o : inst.keySet()) {
					// Keys are unique within an instance, so this counts the instances containing
					// the feature, not the sum of its values.
					MutableDoubleHashMap.increase(featureCount, o, 1.0);
				}
			}
		}
		ArrayList<Object> toRemove = new ArrayList<Object>();
		for (Map.Entry<Object, MutableDouble> e : featureCount.entrySet()) {
			if (e.getValue().value < minOccurrences) {
				toRemove.add(e.getKey());
			}
		}
		for (int i = 0; i < trainingData.length; i++) {
			for (final Map<?, MutableDouble> inst : trainingData[i]) {
				for (Object r : toRemove) {
					// Removal happens in place; the returned array is the argument itself.
					inst.remove(r);
				}
			}
		}
		return trainingData;
	}

	/*
	 * filterByKnownFeatures:
	 * 
	 * Weed out values associated with features that were not known at training
	 * time.
	 */
	protected HashMap<Object, MutableDouble> filterByKnownFeatures(Map<Object, MutableDouble> v) {
		HashMap<Object, MutableDouble> vf = new HashMap<Object, MutableDouble>();
		for (final Map.Entry<Object, MutableDouble> e : v.entrySet()) {
			// Keys never seen in training have no index, and passing them on would fail when the
			// index is unboxed.
			if (keyToIndex.get(e.getKey()) != null) {
				vf.put(e.getKey(), e.getValue());
			}
		}
		return vf;
	}

	/*
	 * testingData:
	 * 
	 * Convenience method to setup a test for a classification algorithm. There
	 * are numInstances across numClasses, each with numFeatures and numNoise
	 * additional noise features that are unrelated to problem.
	 */
	public static ArrayList<Map<Integer, MutableDouble>>[] testingData(int numClasses,
			int numInstances, int numFeatures, int numNoise) {
		ArrayList<Map<Integer, MutableDouble>>[] data = new ArrayList[numClasses];
		for (int i = 0; i < data.length; i++) {
			data[i] = new ArrayList<Map<Integer, MutableDouble>>();
		}
		Random rand = new Random();
		for (int i = 0; i < numInstances; i++) {
			int cn = rand.nextInt(numClasses);
			Map<Integer, MutableDouble> instVector = new HashMap<Integer, MutableDouble>();
			for (int fi = 0; fi < numFeatures; fi++) {
				// Example with 2 classes and an instance of class 1: odd features centre on 1.0
				// and even ones on 0.0, with Gaussian noise of standard deviation 0.5. Noise
				// features use keys from numFeatures upward with standard deviation 1.
				double v = ((fi % numClasses) == cn ? 1.0d : 0.0d) /* Meaningful index */+ rand.nextGaussian() / 2;
				instVector.put(fi, new MutableDouble(v));
			}
			for (int noise = 0; noise < numNoise; noise++) {
				instVector.put(noise + numFeatures, new MutableDouble(rand.nextGaussian()));
			}
			data[cn].add(instVector);
		}
		return data;
	}

	/*
	 * calculateTotalInstances:
	 * 
	 * Count the total number of training instances across all classes.
	 */
	protected int calculateTotalInstances(Collection<? extends Map<?, MutableDouble>>[] allVectors) {
		int totalInstances = 0;
		for (final Collection<? extends Map<?,MutableDouble>> classInstances : allVectors) {
			totalInstances += classInstances.size();
		}
		return totalInstances;
	}

	/*
	 * probToWeight:
	 * 
	 * Convert a probability to a weight with the inverse logistic function
	 * (sigma^-1), clamped to [-10, 10].
	 */
	public static double probToWeight(double prob) {
		if (prob < 0.0001) {
			return -10;
		}
		if (prob > 0.9999) {
			return +10;
		}
		// Example: prob 0.75 gives -log(1/0.75 - 1) = log 3 ≈ 1.099.
		return -Math.log(1.0 / prob - 1.0);
	}

	/*
	 * cut the data given a set of keys that identify the heldout test instances
	 */
	public static <S, M extends Map<S,MutableDouble>> Collection<M>[] holdOut(Collection<M>[] allVectors,
			IdentitySet<M> heldOut) {
		Collection<M>[] ablated = new Collection[allVectors.length];
		for (int i = 0; i < ablated.length; i++) {
			ablated[i] = new ArrayList<M>();
			for (final M inst : allVectors[i]) {
				// Membership is by identity, so an equal but distinct map is kept.
				if(!heldOut.contains(inst)) {
					ablated[i].add(inst);
				}
			}
		}
		return ablated;
	}

	/*
	 * Implement a cross validation test to provide a consistent measure for how
	 * well this algorithm performs for the supplied training data set.
	 * 
	 * @param allVectors The training data--this should be partioned to classes.
	 * 
	 * @param folds The number of rounds to test over. Each round holds out a
	 * randomly chosen tenth of the instances for testing.
	 * 
	 * @param seed The random seed, or 0 for an unseeded generator.
	 * 
	 * @return Precision and recall data about its performance in identifying
	 * individual class values.
	 */
	public <T> PrecisionRecallThreshold crossValidate(List<Map<T, MutableDouble>>[] allVectors, int folds,
			long seed) {
		PrecisionRecallThreshold pr = new PrecisionRecallThreshold();

		final int totalInstances = calculateTotalInstances(allVectors);
		ArrayList<Pair<Map<T, MutableDouble>, Integer>> testInstances 
			= new ArrayList<Pair<Map<T, MutableDouble>, Integer>>();
		Random rand = null;
		if (seed == 0) {
			rand = new Random();
		} else {
			rand = new Random(seed);
		}
		for (int fi = 0; fi < folds; fi++) {
			// Each fold holds out totalInstances / 10 by integer division; with fewer than 10
			// instances nothing is held out.
			for (int testinst = 0; testinst < totalInstances / 10; testinst++) {
				int instNum = rand.nextInt(totalInstances);
				int cn;
				int sumInsts = 0;
				// Finds the class whose cumulative size range contains instNum; any index past the
				// earlier classes falls to the last class.
				for (cn = 0; cn < allVectors.length - 1; cn++) {
					sumInsts += allVectors[cn].size();
					if (instNum < sumInsts) {
						break;
					}
				}
				// A class with fewer than two instances left is skipped and the draw is repeated,
				// so at least one class must keep two or more instances for the fold to finish.
				if (allVectors[cn].size() < 2) {
					// Put one back because this is effectively removing all instances for this class.
					testinst--;
				} else {
					int ndx = rand.nextInt(allVectors[cn].size());
					// Instances are removed from the caller's lists during training and appended
					// back after the fold, so the lists must be mutable and their order changes.
					Map<T, MutableDouble> v = allVectors[cn].remove(ndx);
					testInstances.add(
							Pair.make(v, cn));
				}
			}
			train(allVectors);
			if(folds == 1 || keyToIndex.size() < 100) {
				System.out.println(this);
			}
			for (final Pair<Map<T, MutableDouble>, Integer> ti : testInstances) {
				double []probs 
					= predictProb(ti.first);
				// With two classes only the class 0 probability is scored; otherwise every class
				// probability is scored against whether it is the true class.
				if(allVectors.length != 2) {
					for(int ai = 0; ai < probs.length; ai++) {
						pr.addAnswered(ai == ti.second, probs[ai]);
					}
					continue;
				}
				pr.addAnswered(ti.second == 0, probs[0]);
			}
			for (final Pair<Map<T, MutableDouble>,Integer> ti : testInstances) {
				allVectors[ti.second].add(ti.first);
			}
			testInstances.clear();
		}
		return pr;
	}

	/*
	 * Implement a 10-fold cross validation test to provide a consistent measure
	 * for how well this algorithm performs for the supplied training data set.
	 * 
	 * @param allVectors The training data--this should be partioned to classes.
	 * 
	 * @return Precision and recall data about its performance in identifying
	 * individual class values.
	 */
	public <T> PrecisionRecallThreshold crossValidate(List<Map<T, MutableDouble>>[] allVectors) {
		// The fixed seed makes repeated runs hold out the same instances.
		return crossValidate(allVectors, 10, 12345);
	}

	/*
	 * Train the classifier on the supplied instances.
	 * 
	 * @param allVectors The training data--this should be partioned to classes.
	 */
	public abstract void train(Collection<? extends Map<?,MutableDouble>>[] allVectors);

	/*
	 * Compute the class probabilities for the given vector of features.
	 * 
	 * @param features The feature vector to classify.
	 */
	public abstract double[] predictProb(Map<?,MutableDouble> features);

	public abstract int predict(Map<?,MutableDouble> features);

}
