/*
 * Test Initialized that reports only its own class and MutableDouble as exposed, alongside a
 * static counter d.
 */
package com.ibm.bluej.commonutil.upgradable;

import com.ibm.bluej.commonutil.MutableDouble;

/** Just for testing */
public class InitializedTest implements Initialized {
	public static MutableDouble d = new MutableDouble(1.0);

	@Override
	public boolean isExposedClass(String className) {
		return className.equals(InitializedTest.class.getName())
		|| className.equals(MutableDouble.class.getName());
}
}
