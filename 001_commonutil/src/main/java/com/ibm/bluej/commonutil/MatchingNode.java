/*
 * Declares pattern-node matching against bind slots and binding of a value.
 */
package com.ibm.bluej.commonutil;

public abstract class MatchingNode {
    abstract public int matches(Object target, Object[] binds, int bindPos);

    abstract public void bind(ITree value);
}
