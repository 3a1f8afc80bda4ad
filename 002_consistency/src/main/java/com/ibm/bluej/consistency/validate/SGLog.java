package com.ibm.bluej.consistency.validate;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of the search engine (logger com.ibm.bluej.consistency).
 */
public class SGLog {
	private static final Logger log = Logger.getLogger("com.ibm.bluej.consistency");

	/** only messages at this level or above are shown */
	public static void setLevel(Level level) {
		log.setLevel(level);
		// Handlers filter by their own level as well, so each is set too or lower messages would
		// still be dropped.
		for (Handler h : log.getHandlers())
			h.setLevel(level);
	}
}
