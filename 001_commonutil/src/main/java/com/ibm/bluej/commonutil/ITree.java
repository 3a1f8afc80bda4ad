package com.ibm.bluej.commonutil;

import java.util.Collection;

/**
 * A tree node as the tree viewers and matchers see it.
 */
public interface ITree {
	/**
	 * The wildcard lets implementations return collections of their own node type.
	 */
	public Collection<? extends ITree> getChildren();

	public String getLabel();

	/** Number of leaves under this node (1 for a leaf). */
	public int getWidth();

	/** Number of levels from this node down (1 for a leaf). */
	public int getDepth();
}
