/*
 * Base for updatables with no dependents, so endpoint walks always treat them as leaves.
 */
package com.ibm.bluej.consistency.term;

import java.util.Collections;
import java.util.List;

public abstract class TerminalUpdatable implements Updatable {
	public final List<Updatable> getUsedBy() {
		return Collections.EMPTY_LIST;
	}
}
