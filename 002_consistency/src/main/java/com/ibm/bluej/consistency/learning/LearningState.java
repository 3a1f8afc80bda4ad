/*
 * Holds learned parameters as ParamWeight objects keyed by arrays of terms, plus a timestep
 * counter that learners advance. Lookups go through a reused probe key, while stored keys hold
 * cloned terms compared by value. setParametersToAverage replaces each weight with its
 * time-weighted average, using one AvgParamValue per ParamWeight, then stores the timestep under a
 * reserved key. allToString writes "T_{...} = value" lines, which load reads back and merge blends
 * into the current weights in proportion to each side's timestep count.
 */
package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.StringTerm;
import com.ibm.bluej.consistency.term.ValueTerm;
import com.ibm.bluej.commonutil.ConvertedIterator;
import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.RandomUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains state related to parameter learning 
 * -- The ParamWeight instances, keyed by their term arrays
 * -- The current timestep counter
 * -- The averaging of parameter values over timesteps
 */
public class LearningState {
	/**
	 * When true, a new parameter from instance starts at Math.random() - 0.5, a value in [-0.5,
	 * 0.5), instead of the initializer or initValue.
	 */
	public boolean randomInitialValue;
	
	/**
	 * Package-private so learners in this package such as VariationRank and DeltaOnly can advance
	 * it directly; it is the divisor in setParametersToAverage.
	 */
	long timestep;

	public LearningState() {
	}
	
	public void incrementTimestep() {
		this.timestep++;
	}


	/**
	 * Reserved key under which the timestep is stored as an ordinary parameter, so it is saved and
	 * loaded with the weights.
	 */
	static final ATerm[] TIMESTEP_KEY = { new StringTerm("SAMPLERANK_TIMESTEPS") };
	
	
	/**
	 * Inverse of MultiTermKey.toString: strips the leading "T_{" and trailing "}", splits on
	 * commas and URL-decodes each piece before parsing it as a term, so "T_{a,b}" yields two
	 * terms.
	 */
	static ATerm[] keyFromString(String key) {
		key = key.substring("T_{".length(), key.length()-"}".length());
		String[] strParts = key.split(",");
		ATerm[] parts = new ATerm[strParts.length];
		for (int i = 0; i < strParts.length; i++) {
			parts[i] = ValueTerm.basicFromString(Lang.urlDecode(strParts[i]));
		}
		return parts;
	}
	
	/**
	 * Map key that compares and hashes its terms by value rather than by identity.
	 */
	private static class MultiTermKey implements Serializable {
		private static final long serialVersionUID = 1L;
		ATerm[] parts;

		MultiTermKey() {
		}
		/**
		 * Clones each term by value, so later changes to the caller's terms cannot alter a key
		 * already in the map.
		 */
		MultiTermKey(ATerm[] parts) {
			this.parts = new ATerm[parts.length];
			for (int i = 0; i < parts.length; i++) {
				this.parts[i] = parts[i].valueClone();
			}
		}
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("T_{");
			for (int i = 0; i < parts.length; i++) {
				if (i != 0) buf.append(",");
				// A string term whose text reads as a double is written inside double quotes;
				// every other term is encoded from its toString.
				if (parts[i] instanceof StringTerm && Lang.isDouble(ATerm.getString(parts[i])))
					buf.append(Lang.urlEncode("\""+parts[i].toString()+"\""));
				else buf.append(Lang.urlEncode(parts[i].toString()));
			}
			buf.append("}");
			return buf.toString();
		}
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof MultiTermKey)) return false;
			MultiTermKey k = (MultiTermKey) o;
			return equals(parts, k.parts);
		}

		/**
		 * Element-wise valueEquals, and arrays of different length are never equal; this must
		 * agree with hashCode, which chains valueHash.
		 */
		private static boolean equals(ATerm[] first, ATerm[] second) {
			if (first.length != second.length) return false;
			for (int i = 0; i < first.length; i++)
				if (!first[i].valueEquals(second[i])) return false;
			return true;
		}			
		@Override
		public int hashCode() {
			// If a term throws UnsupportedOperationException from valueHash, the key's parts are
			// printed to standard error and the exception is rethrown.
			try {
			return hashCode(parts, ATerm.mdjbFirst());
			}
			catch (UnsupportedOperationException e) {
				System.err.println("failed hashcode attempt on key: ");
				for (ATerm p : parts) System.err.println("   " +p);
				throw e;
			}
		}
		private static int hashCode(ATerm[] terms,int hash) {
			for (ATerm t : terms) {
				hash = ATerm.mdjbNext(hash, t.valueHash());
			}
			return hash;
		}
	}


	/**
	 * Every parameter keyed by value; averaging state is kept apart in avgParams, keyed by
	 * ParamWeight identity.
	 */
	HashMap<MultiTermKey,  ParamWeight> allParams = new HashMap<MultiTermKey, ParamWeight>();
	IdentityHashMap<ParamWeight,AvgParamValue> avgParams = new IdentityHashMap<ParamWeight, AvgParamValue>();
	
	/**
	 * Reused for lookups by pointing its parts at the caller's array, so no clone is made unless a
	 * new entry is stored.
	 */
	private MultiTermKey probe = new MultiTermKey();
	
	/**
	 * 
	 * @param paramKey the terms identifying the parameter
	 * @param initial if the paramKey hasn't been used before, computes the initial value; may be null
	 * @param initValue the initial value used when initial is null
	 * @return the parameter weight for the key
	 */
	public ParamWeight instance(ATerm[] paramKey, InitializerFunction initial, double initValue) {
		probe.parts = paramKey;
		ParamWeight pw = allParams.get(probe);
		if (pw == null) {
			// The new ParamWeight is named with the key's "T_{...}" text.
			if (randomInitialValue) pw = new ParamWeight(probe.toString(), Math.random() - 0.5);
			else pw = new ParamWeight(probe.toString(),initial == null ? initValue : initial.initialValue(paramKey));
			// The stored key must hold clones, since probe still refers to the caller's array.
			ATerm[] paramKeyCpy = new ATerm[paramKey.length];
			for (int i = 0; i < paramKey.length; i++) paramKeyCpy[i] = paramKey[i].valueClone();
			allParams.put(new MultiTermKey(paramKeyCpy), pw);
		}
		return pw;
	}
	
	/**
	 * Creates the parameter with the value if absent, otherwise overwrites the existing
	 * ParamWeight in place so holders of it see the new value.
	 */
	public void set(ATerm[] paramKey, double value) {
		probe.parts = paramKey;
		ParamWeight pw = allParams.get(probe);
		if (pw == null) {
			pw = new ParamWeight(probe.toString(), value);
			allParams.put(new MultiTermKey(paramKey), pw);
		}
		pw.value.value = value;
	}

	public ParamWeight instance(ATerm[] paramKey) {
		return instance(paramKey,null,0);
	}
	
	/**
	 * Linear scan comparing by identity; returns the MultiTermKey, or null when the parameter is
	 * not in this state.
	 */
	Object reverseLookup(ParamWeight param) {
		for (Map.Entry<MultiTermKey,ParamWeight> e : allParams.entrySet())
			if (e.getValue() == param) return e.getKey();
		return null;
	}
	
	private static final String EQUALS_STR = " = ";
	
	public String allToString() {
		ArrayList<String> tosort = new ArrayList<String>();
		for (Map.Entry<MultiTermKey, ParamWeight> e : allParams.entrySet()) {
			tosort.add(e.getKey()+EQUALS_STR+e.getValue().value);
		}
		// Sorting makes the output order independent of hash order; each line has the "key =
		// value" form that readIn parses.
		Collections.sort(tosort);
		return Lang.stringList(tosort,"\n");
	}
	
	public Iterator<ATerm[]> getAllSpecifiers() {
		// The arrays returned are the ones held inside the map keys.
		return new ConvertedIterator<MultiTermKey, ATerm[]>(allParams.keySet().iterator(), new FunST<MultiTermKey,ATerm[]>() {
			public ATerm[] f(MultiTermKey key) {
				return key.parts;
			}
		});
	}
	public Iterable<ParamWeight> getAllParamWeights() {
		return allParams.values();
	}



	
	public void setParametersToAverage() {
		for (Map.Entry<MultiTermKey, ParamWeight> pe : allParams.entrySet()) {
			ATerm[] spec = pe.getKey().parts;
			
			// the timestep marker and non-weight parameters are not averaged
			if (Arrays.equals(spec,TIMESTEP_KEY)) continue;
			// Parameters whose first term equals NON_WEIGHT keep their value.
			if (spec[0].equals(ParamWeight.NON_WEIGHT)) continue;
			ParamWeight param = pe.getValue();
			AvgParamValue avg = avgParams.get(param);
			// A new record starts from the weight's current value and counts it from step 0, since
			// lastTimestep starts at 0.
			if (avg == null) avgParams.put(param, avg = new AvgParamValue(param.value.value));
			// Brings the sum up to now, then the weight becomes sum / timestep; example: value 0.5
			// held from step 0 with timestep 4 gives sum 2.0 and average 0.5.
			avg.update(timestep);
			param.value.value = avg.getSum() / timestep;
			// Starts the next interval from the averaged value; no time has passed, so the sum is
			// unchanged.
			avg.update(param.value.value,timestep);
		}
		// Writes the timestep under TIMESTEP_KEY; the loop skipped that entry, so it is never
		// averaged.
		recordTimestep();
	}

	public long getTimestep() {
		return timestep;
	}
	
	public void recordTimestep() {
		set(TIMESTEP_KEY, timestep);
	}
	
	/**
	 * Running time-weighted sum of a value held constant between update calls.
	 */
	static class AvgParamValue {
		AvgParamValue(double initial) {
			lastValue = initial;
		}
		double sumSum = 0;
		long lastSumSumTimestep;
		double sumValue = 0;
		double lastValue;
		long lastTimestep = 0;
		void update(double value, long timestep) {
			update(timestep);
			this.lastValue = value;
		}
		void update(long timestep) {
			// Adds lastValue times the steps since lastTimestep; example: lastValue 0.5,
			// lastTimestep 0, update(4) adds 2.0.
			this.sumValue += this.lastValue * (timestep - this.lastTimestep);
			this.lastTimestep = timestep;
			// Once more than 10000 steps have passed since the last fold, the partial sum moves
			// into sumSum and restarts from zero.
			if (lastTimestep > lastSumSumTimestep+10000) {
				sumSum += sumValue; lastSumSumTimestep = lastTimestep; sumValue = 0;
			}
		}
		/**
		 * Folds the pending sum into the running total and returns the total.
		 * @return
		 */
		double getSum() {
			// Folds unconditionally, so the returned total covers every step up to lastTimestep.
			sumSum += sumValue; lastSumSumTimestep = lastTimestep; sumValue = 0;
			return sumSum;
		}
	}
	
	public void load(String[] lines) {
		// The timestep comes from the TIMESTEP_KEY line if present, else 0; existing parameters
		// are overwritten in place and new ones are added.
		this.timestep = readIn(lines,allParams);
	}
	
	static long readIn(String[] lines, HashMap<MultiTermKey, ParamWeight> paramsMap) {
		long timestep = 0;
		for (String line : lines) {
			// Lines not starting with "T_{" are skipped; each kept line is split at the first " =
			// " into key text and a double value.
			if (line.startsWith("T_{")) {
				int equalsPos = line.indexOf(EQUALS_STR);
				MultiTermKey multiTermKey = new MultiTermKey(LearningState.keyFromString(line.substring(0,equalsPos)));
				double val = Double.parseDouble(line.substring(equalsPos+EQUALS_STR.length()));
				if (MultiTermKey.equals(multiTermKey.parts,TIMESTEP_KEY)) timestep = (long) val;
				ParamWeight prevVal = paramsMap.get(multiTermKey);
				// Updating in place keeps the ParamWeight identity, so objects already holding it
				// and its avgParams entry stay attached.
				if (prevVal != null) prevVal.value.value = val;
				else paramsMap.put(multiTermKey, new ParamWeight(multiTermKey.toString(),val));
			}
		}
		return timestep;
	}
	

	public void merge(String[] lines) {
		// The current count is read from the stored TIMESTEP_KEY entry rather than the field;
		// instance creates that entry if absent.
		long currentTimestep = (long) instance(TIMESTEP_KEY).value.value;
		
		HashMap<MultiTermKey, ParamWeight> toMergeParams = new HashMap<MultiTermKey, ParamWeight>();
		long toMergeTimestep = readIn(lines,toMergeParams);
		
		// Each side is weighted by its share of timesteps; example: 300 current and 100 merged
		// gives 0.75, so weights 2 and 4 blend to 2.5.
		double weightCurrent = 1.0 * currentTimestep / (currentTimestep + toMergeTimestep);

		//blend current parameters with the merged ones
		for (Map.Entry<MultiTermKey, ParamWeight> ce : allParams.entrySet()) {
			ParamWeight c = ce.getValue();
			ParamWeight m = toMergeParams.get(ce.getKey());
			// A parameter missing from the merged set counts as 0 there, so it ends up scaled by
			// weightCurrent.
			double mv = 0;
			if (m != null) mv = m.value.value;
			c.value.value = c.value.value*weightCurrent + mv * (1-weightCurrent);			
		}
		//add parameters only present in the merged set
		for (Map.Entry<MultiTermKey, ParamWeight> me : toMergeParams.entrySet()) {
			if (allParams.containsKey(me.getKey())) continue;
			// A parameter only in the merged set counts as 0 on the current side, so it is scaled
			// by 1 - weightCurrent.
			me.getValue().value.value *= (1-weightCurrent);
			allParams.put(me.getKey(), me.getValue());
		}
		
		// The blended TIMESTEP_KEY value is replaced by the sum of both counts.
		timestep = currentTimestep+toMergeTimestep;
		set(TIMESTEP_KEY, timestep);
	}
	
	/**
	 * BigDecimal variant of AvgParamValue's running sum, with int timesteps and no periodic fold.
	 */
	private static class BDAvgParamValue {
		BDAvgParamValue(double initial) {
			lastValue = new BigDecimal(initial);
		}
		BigDecimal sumValue = new BigDecimal(0);
		BigDecimal lastValue;
		int lastTimestep = 0;
		void update(double value, int timestep) {
			update(timestep);
			this.lastValue = new BigDecimal(value);
		}
		void update(int timestep) {
			this.sumValue = sumValue.add(this.lastValue.multiply(new BigDecimal(timestep-lastTimestep)));
			this.lastTimestep = timestep;
		}
		double getSum() {
			return sumValue.doubleValue();
		}
	}
	
	/**
	 * Test for averaging
	 */
	public static void main(String[] args) {
			// Checks the sparse average from setParametersToAverage against a dense per-step
			// BigDecimal average of every parameter.
			double learnRate = 0.3;
			double acceptableDiff = 0.001;
			int numTimeSteps = 3000;
			
			final ParamWeight[] params = new ParamWeight[50];
			BigDecimal[] denseAvg = new BigDecimal[params.length];
			
			LearningState state = new LearningState();
			for (int i = 0; i < params.length; i++) {
				params[i] = state.instance(new ATerm[] { new NumberTerm(i) });
				params[i].value.value = Math.random() - 0.5;
				denseAvg[i] = new BigDecimal(params[i].value.value);
			}
			
			System.out.println("Error reductions");
			// Every 100th step averages the parameters; other steps build a world from random
			// parameters and coefficients and apply badDelta when its weight is positive.
			for (int ts = 1; ts < numTimeSteps; ts++) {
				if (ts % 100 == 0) {
					state.setParametersToAverage();
				}
				else {
					WorldWeightParam w = new WorldWeightParam();
					int wsize = RandomUtil.randomInt(10, 100);
					for (int i = 0; i < wsize; i++) {
						int pNdx = RandomUtil.randomInt(0, params.length); 
						double c = RandomUtil.randomInt(-9, 10);
						w.update(params[pNdx],c);
					}
					double err = w.getWeight();
					if (err > 0) {
						w.badDelta(state);
					}
				}
				state.incrementTimestep();
				//add to running average 
				for (int i = 0; i < params.length; i++) {
					// The dense average adds every parameter's value at every step, including
					// steps where it did not change.
					denseAvg[i] = denseAvg[i].add(new BigDecimal(params[i].value.value));
				}
			}
			
			state.setParametersToAverage();
			for (int i = 0; i < params.length; i++) {
				// Divides by numTimeSteps to 1000 decimal places; parameters more than
				// acceptableDiff from the sparse result are reported on standard error.
				denseAvg[i] = denseAvg[i].divide(new BigDecimal(numTimeSteps),1000,RoundingMode.HALF_UP);
			}
			System.out.println("Sparse average vs. dense average");
			for (int i = 0; i < params.length; i++) {
				if (Math.abs(params[i].value.value - denseAvg[i].doubleValue()) > acceptableDiff) {
					System.err.println("Too different: "+params[i].value+" != "+denseAvg[i].doubleValue());
				}
				else {
					System.out.println("  "+params[i].value+" ~= "+denseAvg[i].doubleValue());
				}
			}
		}
	
}
