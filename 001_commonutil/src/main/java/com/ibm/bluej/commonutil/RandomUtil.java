/*
 * Draws random values, random members of collections, maps and iterators, and fixed-size samples
 * from streams, all built on Math.random. Most index-based helpers go through randomInt, which
 * scales a uniform double into a half-open range. Sample keeps up to targetSize items and counts
 * what it has seen, so that once full it can replace a random slot with the right probability.
 */
package com.ibm.bluej.commonutil;

import static java.lang.Math.floor;
import static java.lang.Math.pow;
import static java.lang.Math.random;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/** 
 * Utility for getting random samples based on Math.random and
 * generic collections
 *
 */
public class RandomUtil {
	/**
	 * A reservoir sample: call shouldSave and then save, or call maybeSave alone, since shouldSave
	 * and maybeSave each add to seen and using both would count one item twice.
	 */
	public static class Sample<T> extends ArrayList<T> {
		private static final long serialVersionUID = 1L;
		private int targetSize;
		/**
		 * Kept as a double so the weighted calls can add fractional weights.
		 */
		private double seen = 0;
		public Sample(int targetSize) {
			this.targetSize = targetSize;
		}
		
		public boolean shouldSave(){ 
			seen++;
			if(size() < targetSize)
				return true;
			// Once full, the n-th item is kept with chance targetSize/n; e.g. targetSize 10 and
			// the 40th item gives 0.25.
			if(random() < ((double)targetSize)/seen)
				return true;
			return false;
		}
		public boolean shouldSave(double weight){ 
			seen += weight;
			if(size() < targetSize)
				return true;
			// The weighted chance is that at least one of targetSize draws picks this item's
			// share; e.g. weight 1, seen 4 and targetSize 2 gives 1-0.75^2 = 0.4375.
			if(random() < 1-pow(1-weight/seen,targetSize))
				return true;
			return false;
		}
		
		/**
		 * Does not touch seen, so the count must come from shouldSave.
		 */
		public void save(T item){
			if(size() < targetSize)
				add(item);
			else
				set(randomInt(0,targetSize),item);
		}
		
		public void maybeSave(T item){ 
			seen++;
			if(size() < targetSize)
				add(item);
			else if(random() < ((double)targetSize)/seen)
				set(randomInt(0,targetSize),item);
		}
		public void maybeSave(T item, double weight){ 
			seen += weight;
			if(size() < targetSize)
				add(item);
			else if(random() < 1-pow(1-weight/seen,targetSize))
				set(randomInt(0, targetSize), item);
		}
		
	}
	
	/**
	 * Flip a coin with the given probability of heads/true
	 */
	public static boolean randomFlip(double probTrue){
		return random() <= probTrue;
	}
	
	
	/**
	 * Return a number uniformly chosen from [fromInclusive, toExclusive)
	 */
	public static int randomInt(int fromInclusive, int toExclusive){
		// An empty or inverted range never yields a value inside it, so after 1000 tries this
		// throws Error; e.g. randomInt(3,3) gives val 3, which fails val < 3.
		for(int i=0;i<1000;i++){
			int val = ((int) floor(random() * (toExclusive - fromInclusive))) + fromInclusive;
			if((val >= fromInclusive) && (val < toExclusive))
				return val;
		}
		throw new Error("Cannot generate random number in ["+fromInclusive+", "+toExclusive+")");
	}
	
	public static double randomDbl(double from, double to){
		return random() * (to - from) + from;
	}

	/**
	 * An empty collection yields null, which is then passed to remove.
	 */
	public static <T> T removeRandom(Collection<T> c){
	    T r = randomMember(c);
	    c.remove(r);
	    return r;
	}
	

	/**
	 * Walks the entry set up to a uniform index, so the cost is linear in the map size.
	 */
	public static <K,V> Entry<K,V> randomEntry(Map<K,V> map){
		int size = map.size();
		if(size == 0){
			return null;
		}
		int ndx = RandomUtil.randomInt(0, size);
		int i=0;
		for(Iterator<Entry<K,V>> iter = map.entrySet().iterator();iter.hasNext();i++){
			Entry<K,V> e = iter.next(); 
			if(i == ndx){
				return e;
			}
		}
		throw new Error("Could not find member "+ndx); 
	}
	

	public static <T> T randomFromIterator(Iterator<T> iter){
		if(!iter.hasNext())
			return null;
		T element = iter.next(); 
		double seen = 1;
		while(iter.hasNext()){
			seen++;
			T posReplace = iter.next();
			// Keeping the k-th element with chance 1/k leaves each of n elements chosen with
			// chance 1/n, in one pass without knowing n.
			if(Math.random()<1/seen)
				element = posReplace;
		}
		return element;
	}
	
	public static <T> T randomMember(Collection<T> collection){
		int size = collection.size();
		if(size == 0){
			return null;
		}
		int ndx = RandomUtil.randomInt(0, size);
		int i=0;
		for(T m : collection){
			if(i == ndx){
				return m;
			}
			i++;
		}
		throw new Error("Could not find member "+ndx); 

	}
	
	
    /**
     * Prints bucket counts from 1000 draws over three buckets, each expected near 333.
     */
    public static void main(String[] args) {
		double counts[] = new double[3];
		for(int i=0;i<1000;i++){
			counts[RandomUtil.randomInt(0, counts.length)]++;
		}
		for(double c : counts)
			System.out.print(c+" ");
		System.out.println();
    }
	
}
