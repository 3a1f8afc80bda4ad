package com.ibm.bluej.commonutil;

/**
 * A tree that serves as a pattern matched against other trees.
 */
public interface IMatchingTree extends ITree {
}
