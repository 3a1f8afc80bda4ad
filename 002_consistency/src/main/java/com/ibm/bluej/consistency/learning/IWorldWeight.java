package com.ibm.bluej.consistency.learning;

import java.io.Serializable;

/**
 * Base type of a recording of the weight of a formula state.
 */
public interface IWorldWeight extends Serializable {
	/**
	 * The recorded weight of a world, a sum of parameter contributions.
	 */
	double getWeight();
}
