package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.StringTerm;

import java.io.Serializable;

/**
 * A learned parameter: a named value that updates move, with LearningState keeping the running
 * sum its time average is taken from. Equality is identity: LearningState hands out one instance
 * per key.
 */
public class ParamWeight implements Learnable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Leading specifier of parameters that are not factor weights; setParametersToAverage leaves
	 * them as they are.
	 */
	public static final ATerm NON_WEIGHT = new StringTerm("NON_WEIGHT");

	/**
	 * value.value is changed in place; the NumberTerm itself stays the same for the parameter's
	 * life.
	 */
	public final NumberTerm value;
	private final String name;

	public ParamWeight(String name, double value) {
		this.name = name;
		this.value = new NumberTerm(value);
	}

	/**
	 * Moves the value by delta at the state's current timestep. The value held until now is
	 * added to the running sum for the timesteps it was held, and the new one counts from now on.
	 */
	public void pushDelta(double delta, LearningState state) {
		// equals is not overridden, so avgParams finds this instance only. The first push starts
		// the average from the value held before it.
		LearningState.AvgParamValue avg = state.avgParams.get(this);
		if (avg == null)
			state.avgParams.put(this, avg = new LearningState.AvgParamValue(value.value));
		// The value moves before avg.update, which gets the new value at the current timestep.
		value.value += delta;
		avg.update(value.value, state.timestep);
	}

	public double getWeight() {
		return value.value;
	}

	public String getName() {
		return name;
	}

	/** the parameter's key in description notation, T_{A,x}, without its value */
	public String toAbstractString() {
		return name;
	}

	@Override
	public String toString() {
		return name + " = " + value;
	}
}
