/*
 * Orders Pair objects by their second element, using either a supplied Comparator or the natural
 * order of the second values. The result is multiplied by ordering, so REVERSE gives descending
 * order. The static sort and sortR methods sort a list in ascending and descending order.
 */
package com.ibm.bluej.commonutil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Compares two pairs based on their second values
 */
public class SecondPairComparator<F,S> implements Serializable, Comparator<Pair<F,S>> {
    public static final int FORWARD = 1;
    public static final int REVERSE = -1;

	private static final long serialVersionUID = 1L;
	private int ordering = FORWARD;
	private Comparator<S> comp = null;
	
	public static <S extends Pair,T extends List<S>> void sortR(T list){
		Collections.sort(list, new SecondPairComparator(SecondPairComparator.REVERSE));
	}
	public static <S extends Pair,T extends List<S>> void sort(T list){
		Collections.sort(list, new SecondPairComparator());
	}

	public void setReverseOrdering(){ ordering=REVERSE; }
	public void setNormalOrdering(){ ordering=FORWARD; }
	/**
	 * The ordering stays FORWARD; call setReverseOrdering to make it descending.
	 */
	public SecondPairComparator(Comparator<S> comp) {  this.comp = comp; }
	public SecondPairComparator(int ordering) { this.ordering = ordering;  }
    public SecondPairComparator() {}
	public int compare(Pair<F, S> o1, Pair<F, S> o2) {
		// Without a comparator, second values that are not Comparable cause a ClassCastException.
		if(comp!=null)
			return ordering * comp.compare(o1.second(), o2.second());
		else
			return ordering * ((Comparable<S>)o1.second()).compareTo(o2.second());
	}


}
