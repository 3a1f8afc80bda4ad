package com.ibm.bluej.commonutil.upgradable;

/**
 * Tells the upgrade class loader which classes are exposed, i.e. which
 * classes keep their static fields across an upgrade.
 */
public interface Initialized {
	/**
	 * Returns true when the named class keeps its static state across an upgrade.
	 */
	boolean isExposedClass(String className);
}
