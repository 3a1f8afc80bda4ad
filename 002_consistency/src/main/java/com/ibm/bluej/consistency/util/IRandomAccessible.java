/*
 * Collection that can also return one element picked with a caller-supplied Random.
 */
package com.ibm.bluej.consistency.util;

import java.util.Collection;
import java.util.Random;

public interface IRandomAccessible<T> extends Collection<T> {
	public T getRandom(Random r);
}
