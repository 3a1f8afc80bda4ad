package com.ibm.bluej.consistency.learning.coordescent;

import com.ibm.bluej.commonutil.IdentitySet;
import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.consistency.learning.WorldWeightParam;

import java.util.ArrayList;

/**
 * The weight of a world as a sum of terms, each a coefficient times a product of parameters
 * (a multilinear function). Coordinate descent learns it one block at a time: with every
 * parameter of a product but one held fixed, the weight is linear in the free ones, and that
 * linear form is what getWeight gives to the rank updates.
 */
public class WorldWeightFunction {
	private double constant;
	private ArrayList<Double> coefs = new ArrayList<Double>();
	private ArrayList<ParamWeight[]> products = new ArrayList<ParamWeight[]>();
	/** the parameters this function holds fixed in the current round */
	private IdentitySet<ParamWeight> fixedParams;
	/** cached value; NaN until computed after a clear */
	private double value = Double.NaN;

	public WorldWeightFunction(double constant, IdentitySet<ParamWeight> fixedParams) {
		this.constant = constant;
		this.fixedParams = fixedParams;
	}

	/** adds coef times the product of the factors (a single factor gives a linear term) */
	public void addTerm(double coef, ParamWeight... factors) {
		coefs.add(coef);
		products.add(factors);
		value = Double.NaN;
	}

	/** the weight under the current parameter values, kept until clear */
	public double getValue() {
		if (Double.isNaN(value)) {
			double v = constant;
			for (int i = 0; i < coefs.size(); i++) {
				// coef 2 times product (a, b) with a = 0.5 and b = 3 adds 3.0; an empty product
				// adds coef alone.
				double p = coefs.get(i);
				for (ParamWeight f : products.get(i))
					p *= f.getWeight();
				v += p;
			}
			value = v;
		}
		return value;
	}

	/** drops the cached value, after the parameters changed */
	public void clear() {
		value = Double.NaN;
	}

	/** adds the parameters this function holds fixed */
	public void completeFixed(IdentitySet<ParamWeight> fixed) {
		// Adds into the caller's set; fixedParams itself is not changed.
		fixed.addAll(fixedParams);
	}

	/**
	 * The weight as a linear form in the parameters not in fixed: the fixed ones are read at
	 * their current values. A product left with two or more free parameters is not linear.
	 */
	public WorldWeightParam getWeight(IdentitySet<ParamWeight> fixed) {
		WorldWeightParam w = new WorldWeightParam();
		// The constant goes to the fixed part, never to a learnable.
		w.update(constant);
		for (int i = 0; i < coefs.size(); i++) {
			double c = coefs.get(i);
			ParamWeight free = null;
			// Fixed factors are matched by identity and folded into the coefficient at their
			// current values; a second free factor throws, since the product would not be linear.
			for (ParamWeight f : products.get(i)) {
				if (fixed.contains(f))
					c *= f.getWeight();
				else if (free == null)
					free = f;
				else
					throw new IllegalStateException("More than one free parameter in a product: " + free.getName() + ", " + f.getName());
			}
			// All factors fixed folds the term into the fixed part. coef 2 with a = 0.5 fixed and
			// b free gives coefficient 1.0 on b.
			if (free == null)
				w.update(c);
			else
				w.update(free, c);
		}
		return w;
	}
}
