/*
 * Holds one string, starting empty, that callers reassign through the public field.
 */
package com.ibm.bluej.commonutil.nlp;

class NewString {
	public String str;
	public NewString()
	{
		this.str = "";
	}
}
