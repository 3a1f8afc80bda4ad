package com.ibm.bluej.commonutil.upgradable;

import java.lang.instrument.Instrumentation;

/** Agent for upgrading */
public class UpgradeAgent {
	/**
	 * Does nothing.
	 */
	public static void premain(String agentArguments, Instrumentation instrumentation) {
	}


}
