package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.commonutil.MutableDouble;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The weight of a world (or of a change between two worlds) kept as a fixed part plus a
 * coefficient for each learnable, so it always reads with the learnables' current values:
 * weight = fixed + sum of coefficient * learnable weight.
 */
public class WorldWeightParam implements IWorldWeight {
	private static final long serialVersionUID = 1L;

	/**
	 * Perceptron step: badDelta moves each learnable by this times its coefficient.
	 */
	static final double LEARNING_RATE = 0.05;

	private double fixed = 0;
	/**
	 * Insertion order: getWeight, badDelta and toString go through learnables in the order first
	 * added. Keys are matched by Learnable equality.
	 */
	private LinkedHashMap<Learnable, MutableDouble> parts = new LinkedHashMap<Learnable, MutableDouble>();

	public WorldWeightParam() {
	}

	/** adds weight that no learnable accounts for */
	public void update(double value) {
		fixed += value;
	}

	/** adds value to the learnable's coefficient */
	public void update(Learnable learnable, double value) {
		MutableDouble c = parts.get(learnable);
		// A learnable seen for the first time starts at value. A coefficient that comes back to 0
		// keeps its entry, and badDelta skips it.
		if (c == null)
			parts.put(learnable, new MutableDouble(value));
		else
			c.value += value;
	}

	public double getWeight() {
		double w = fixed;
		for (Map.Entry<Learnable, MutableDouble> e : parts.entrySet())
			w += e.getValue().value * e.getKey().getWeight();
		return w;
	}

	/**
	 * This weight came out too high: each learnable moves against its coefficient, which lowers
	 * the weight by the rate times the sum of squared coefficients.
	 */
	public void badDelta(LearningState learningState) {
		for (Map.Entry<Learnable, MutableDouble> e : parts.entrySet()) {
			double c = e.getValue().value;
			if (c != 0)
				e.getKey().pushDelta(-LEARNING_RATE * c, learningState);
		}
	}

	/** negates every part, turning the change from a to b into the change from b to a */
	public void switchDeltaDirection() {
		scaleEveryPart(-1);
	}

	public void scaleEveryPart(double scale) {
		// fixed scales too, so the whole weight scales.
		fixed *= scale;
		for (MutableDouble c : parts.values())
			c.value *= scale;
	}

	/**
	 * first minus second: lowering the result with badDelta raises second over first.
	 */
	public static WorldWeightParam difference(WorldWeightParam first, WorldWeightParam second) {
		// A new object; first and second are left as they were.
		WorldWeightParam d = new WorldWeightParam();
		d.fixed = first.fixed - second.fixed;
		for (Map.Entry<Learnable, MutableDouble> e : first.parts.entrySet())
			d.update(e.getKey(), e.getValue().value);
		// Learnables in second only get negated coefficients: a: 2 in first and a: 3 in second
		// give a: -1. Parts that cancel stay as 0 entries.
		for (Map.Entry<Learnable, MutableDouble> e : second.parts.entrySet())
			d.update(e.getKey(), -e.getValue().value);
		return d;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("Weight: ").append(getWeight()).append(" fixed: ").append(fixed);
		for (Map.Entry<Learnable, MutableDouble> e : parts.entrySet())
			buf.append("\n  ").append(e.getKey().getName()).append(" = ").append(e.getKey().getWeight())
					.append(" * ").append(e.getValue().value);
		return buf.toString();
	}
}
