/*
 * Prints a message to standard error at most limit times per category, using a shared static
 * count.
 */
package com.ibm.bluej.commonutil;

import java.util.HashMap;

public class Warnings {
	private static HashMap<String,MutableDouble> warningCount = new HashMap<String, MutableDouble>();
	
	public static boolean limitWarn(String category, int limit, String message){
		MutableDoubleHashMap.increase(warningCount, category, 1);
			
		// The count includes this call, so with limit 3 the fourth call returns false.
		if(warningCount.get(category).value>limit)
			return false;
		System.err.println(message);
		return true;
	}

}
