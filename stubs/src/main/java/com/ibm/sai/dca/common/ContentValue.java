/*
 * Stand-in for the ContentValue class of the outside DCA server's client library, which cannot
 * be had here. Only the members that this project calls are present: the kinds of value a lookup
 * may ask for. Values are served from local data by the stand-in DCA_Client.
 */
package com.ibm.sai.dca.common;

/** A value looked up in a DCA table; VALTYPE names the kind of value a lookup asks for. */
public abstract class ContentValue {
	/** The kinds of value a lookup may ask for. */
	public enum VALTYPE {
		/** a table: entry name to score */
		TABLE
	}
}
