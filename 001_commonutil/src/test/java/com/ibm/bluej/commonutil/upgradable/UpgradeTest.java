/*
 * Checks that upgrading a running UpgradableTest thread yields a thread of a class with the same
 * name but loaded by another class loader. The new thread's local counter restarts at 1, while
 * InitializedTest's counter keeps going across the upgrade. Output is captured, and the test waits
 * for two lines before interrupting the thread.
 */
package com.ibm.bluej.commonutil.upgradable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UpgradeTest {
	@Test(timeout = 20000)
	public void upgradeRestartsTheLocalCounterButNotTheExposedOne() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		Upgradable next = null;
		try {
			next = new UpgradableTest();
			next.start();
			next = next.upgrade();
			while (buf.toString().split("\\R").length < 2)
				Thread.sleep(10);
		} finally {
			if (next != null) {
				next.interrupt();
				next.join(5000);
			}
			System.setOut(out);
		}
		assertNotSame(UpgradableTest.class, next.getClass());
		assertEquals(UpgradableTest.class.getName(), next.getClass().getName());
		double d = InitializedTest.d.value;
		assertEquals("Hello: 1 " + (d - 1) + "\nHello: 1 " + d + "\n", buf.toString());
	}
}
