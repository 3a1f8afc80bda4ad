/*
 * Exercises LibLinearClassifier together with AbstractClassifier's data helpers. The tests cover
 * cross-validation on generated data, training and prediction on feature maps keyed by string,
 * per-class weights in a three-class model, and the static helpers pruneFeatures, holdOut and
 * probToWeight. Each test builds its own data and classifier, so they share no state.
 */
package com.ibm.bluej.consistency.classifier;

import static com.ibm.bluej.consistency.classifier.AbstractClassifier.convertBinaryFeatures;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.commonutil.IdentitySet;
import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.PrecisionRecallThreshold;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LibLinearClassifierTest {

	@Test
	public void crossValidationLearnsTheMeaningfulFeaturesAndPutsHeldOutInstancesBack() {
		ArrayList<Map<Integer, MutableDouble>>[] data = AbstractClassifier.testingData(2, 200, 6, 4);
		// The sizes are saved to show that crossValidate returns every held-out instance to its
		// class list.
		int n0 = data[0].size(), n1 = data[1].size();
		LibLinearClassifier c = new LibLinearClassifier();
		PrecisionRecallThreshold pr = c.crossValidate(data);
		assertEquals(n0, data[0].size());
		assertEquals(n1, data[1].size());
		// 10 folds of 20 held-out instances, one class-0 score each with two classes
		assertTrue(pr.toString(), pr.toString().startsWith("answered 200,"));
		assertTrue(pr.toString(), pr.getBest()[0] > 0.8);
		Map<String, Double> w = c.getParamValues();
		assertEquals(11, w.size());
		// even features centre on 1 for class 0, the model's first label, odd ones for class 1
		assertTrue(w.toString(), w.get("0") + w.get("2") + w.get("4") > 1);
		assertTrue(w.toString(), w.get("1") + w.get("3") + w.get("5") < -1);
	}

	@Test
	public void trainsAndPredictsOnCallersMapsFilteringUnknownFeatures() {
		List<Map<String, MutableDouble>> rain = new ArrayList<Map<String, MutableDouble>>();
		List<Map<String, MutableDouble>> sun = new ArrayList<Map<String, MutableDouble>>();
		for (int i = 0; i < 20; i++) {
			rain.add(convertBinaryFeatures(asList("cloud", "wet", "day" + i)));
			sun.add(convertBinaryFeatures(asList("bright", "dry", "day" + i)));
		}
		LibLinearClassifier c = new LibLinearClassifier();
		// A raw array of lists with one list per class; the array index is the class label that
		// predict returns.
		c.train(new List[] { rain, sun });
		// "fog" was never seen in training, and day3 occurs once in each class, so only "dry" and
		// "bright" point anywhere, both to class 1.
		Map<String, MutableDouble> q = convertBinaryFeatures(asList("dry", "fog", "bright", "day3"));
		assertEquals(1, c.predict(q));
		double[] p = c.predictProb(q);
		assertEquals(2, p.length);
		// predictProb gives one probability per class, and they sum to 1.
		assertEquals(1.0, p[0] + p[1], 1e-9);
		assertTrue(p[1] > 0.75);
		// "wet" is a class-0 cue and "snow" is unknown, so the answer is class 0.
		assertEquals(0, c.predict(convertBinaryFeatures(asList("wet", "snow"))));
	}

	@Test
	public void threeClassesGiveAWeightPerFeatureAndClass() {
		String[] cue = { "wet", "dry", "cold" };
		List<Map<String, MutableDouble>>[] data = new List[3];
		for (int k = 0; k < 3; k++) {
			data[k] = new ArrayList<Map<String, MutableDouble>>();
			for (int i = 0; i < 10; i++)
				data[k].add(convertBinaryFeatures(asList(cue[k], "day" + i)));
		}
		LibLinearClassifier c = new LibLinearClassifier();
		c.train(data);
		Map<String, Double> w = c.getParamValues();
		// There are 3 cue features, 10 day features and 1 more entry for each of the 3 classes,
		// each named feature@class.
		assertEquals((3 + 10 + 1) * 3, w.size());
		// "dry" is the class-1 cue, so its class-1 weight is positive and its class-0 weight
		// negative.
		assertTrue(w.toString(), w.get("dry@1") > 0 && w.get("dry@0") < 0);
		assertTrue(c.toString(), c.toString().contains("cold@2 = "));
	}

	@Test
	public void pruneCountsInstancesHoldOutGoesByIdentityProbToWeightClamps() {
		Map<String, MutableDouble> a = convertBinaryFeatures(asList("x", "rare"));
		Map<String, MutableDouble> b = convertBinaryFeatures(asList("x"));
		// "big" has value 5 and appears only in a.
		a.put("big", new MutableDouble(5));
		Collection<Map<String, MutableDouble>>[] data = new Collection[] { asList(a, b),
				asList(convertBinaryFeatures(asList("x"))) };
		// "big" is in one instance only, whatever its value
		assertSame(data, AbstractClassifier.pruneFeatures(data, 2));
		assertEquals(Collections.singleton("x"), a.keySet());
		IdentitySet<Map<String, MutableDouble>> held = new IdentitySet<Map<String, MutableDouble>>();
		held.add(b);
		// a now equals b but is kept
		Collection<Map<String, MutableDouble>>[] kept = AbstractClassifier.holdOut(data, held);
		assertEquals(asList(a), kept[0]);
		assertSame(a, kept[0].iterator().next());
		assertEquals(1, kept[1].size());
		// This is a log-odds: 0.75 gives ln(0.75 / 0.25) = ln 3. At the extremes, ln(0.99999 /
		// 0.00001) is about 11.5, so the result is clamped to 10 and -10.
		assertEquals(Math.log(3), AbstractClassifier.probToWeight(0.75), 1e-12);
		assertEquals(-10, AbstractClassifier.probToWeight(0.00001), 0);
		assertEquals(10, AbstractClassifier.probToWeight(0.99999), 0);
	}
}
