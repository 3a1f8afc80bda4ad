/*
 * Node in the update graph that receives messages from a source function, reports readiness and
 * lists its users.
 */
package com.ibm.bluej.consistency.term;

import java.util.List;

public interface Updatable  {
	public void update(Function source, Object... msg);
	public boolean isReady();
	public List<Updatable> getUsedBy();
}
