/*
 * Gives a numeric score to an item of type T.
 */
package com.ibm.bluej.commonutil;

public interface Scorer<T>{ 
	public double score(T item);
}
