package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.Updatable;
import com.ibm.bluej.consistency.term.corefunc.NumberFunction;

import java.util.HashMap;
import java.util.Random;

/**
 * A number that the search sets: a proposal entry proposalFunctionPropose(\f(Name), min, max,
 * tries) looks for the value giving the highest weight, and the formulas using \f(Name) follow it.
 * <p>
 * Written \f(Name) or \f(Name, initialValue) (the parts may be variables bound by the formula);
 * without parts the class name is the name. Every occurrence of one name grounds to one shared
 * instance, so a value set through a proposal reaches every formula using that name. A newly
 * loaded description starts a new set of shared instances.
 */
public class ProposalFunction extends NumberFunction {

	/**
	 * Static, so the instances are shared by every state in the JVM until newDescription clears
	 * them.
	 */
	private static HashMap<String, ProposalFunction> shared = new HashMap<String, ProposalFunction>();

	/**
	 * Forgets the shared instances, so the next grounding of each name starts from its initial
	 * value; called when a description is loaded.
	 */
	public static void newDescription() {
		shared.clear();
	}

	/** cuts the shared instances loose from the groundings of the problem, which clear forgets */
	static void unlinkShared() {
		for (ProposalFunction pf : shared.values())
			pf.usedBy.clear();
	}

	public String getName() {
		if (parts == null || parts.length == 0)
			return getClass().getName();
		return ATerm.getTerm(parts[0]).toString();
	}

	/**
	 * Sets the value and passes the change on to the users.
	 */
	public void setValue(double v) {
		if (value == null) {
			value = new NumberTerm(v);
			// The first value is passed as a change of v. Later values pass the difference, so
			// going from 2 to 5 passes 3.
			passUpdate(v);
		} else if (value.value != v) {
			double prev = value.value;
			value.value = v;
			passUpdate(v - prev);
		}
	}

	private void initValue() {
		if (value == null)
			value = new NumberTerm(parts != null && parts.length > 1 ? ATerm.getDouble(parts[1]) : 0.0);
	}

	/**
	 * The parts are constants, so only the first call gives the function its initial value.
	 */
	@Override
	public void update(Function source, Object... msg) {
		initValue();
	}

	/**
	 * Yields the shared instance for the name the parts ground to, linked to neededBy.
	 */
	@Override
	public ATerm ground(Binds binds, Updatable neededBy) {
		// The parts are grounded without links, so the name and initial value are read only once.
		ATerm[] gparts = new ATerm[parts.length];
		for (int i = 0; i < parts.length; i++)
			gparts[i] = ATerm.getTerm(parts[i].ground(binds, Function.NO_LINK));
		String name = gparts.length == 0 ? getClass().getName() : gparts[0].toString();
		ProposalFunction pf = shared.get(name);
		if (pf == null) {
			// Only the first grounding of a name makes the shared copy. Its initial value wins,
			// and later occurrences reuse that copy whatever value they give.
			pf = (ProposalFunction) clone();
			pf.parts = gparts;
			pf.initValue();
			shared.put(name, pf);
		}
		// Each user is linked at most once. NO_LINK or null binds give no link.
		if (neededBy != null && neededBy != Function.NO_LINK && binds != null && !pf.usedBy.contains(neededBy))
			binds.addFunctionUnlink(pf, neededBy);
		return pf;
	}

	/**
	 * Tries random values in [min, max] and keeps the one giving the highest weight.
	 * 
	 * @return the value kept
	 */
	public double scanMAP(CRFState crfState, Random rand, double min, double max, int tries) {
		return scanMAP(crfState, rand, min, max, tries, -1);
	}

	/**
	 * Tries random values in [min, max], rounded to the given number of decimal places (none when
	 * negative), and keeps the one giving the highest weight.
	 * 
	 * @return the value kept
	 */
	public double scanMAP(CRFState crfState, Random rand, double min, double max, int tries, int decimals) {
		initValue();
		// The current value is the fallback: with 0 tries, or if no try beats negative infinity,
		// it is set back.
		double bestValue = value.value;
		double bestWeight = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < tries; i++) {
			// The value is uniform in [min, max), but rounding can land it on max.
			double v = min + rand.nextDouble() * (max - min);
			if (decimals >= 0) {
				double scale = Math.pow(10, decimals);
				// With decimals 2, 0.12345 becomes 0.12.
				v = Math.round(v * scale) / scale;
			}
			setValue(v);
			double w = crfState.getWeight();
			if (w > bestWeight) {
				bestWeight = w;
				bestValue = v;
			}
		}
		// Every try changed the world, so the best value is set again before returning.
		setValue(bestValue);
		return bestValue;
	}
}
