/*
 * Checks that a sync server started in this JVM gives increasing numbers per sequence name, and
 * that a lock held here blocks a client running in a second JVM until this JVM releases it. The
 * server takes two numbers of "x" and lock "a". The client then runs, and its output lines are
 * read while the lock is released.
 */
package com.ibm.bluej.commonutil.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.commonutil.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CrossProcessSyncServerTest {
	@Test(timeout = 60000)
	public void sequencesCountAndALockWaitsForUnlockInAnotherJvm() throws Exception {
		// The server writes its connection file into the test classes, which are on both clients'
		// classpath.
		File dir = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		CrossProcessSyncServer.main(new String[] { dir.getPath() });
		assertEquals(1, CrossProcessSyncServer.getSequence("x"));
		assertEquals(2, CrossProcessSyncServer.getSequence("x"));
		CrossProcessSyncServer.lock("a");

		// The test classes come first so the client finds the server's connection file; the
		// classpath read from target/classpath.txt is appended after target/classes.
		String cp = dir + File.pathSeparator + "target/classes" + File.pathSeparator
				+ FileUtil.readFileAsString("target/classpath.txt").trim();
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				CrossProcessSyncClient.class.getName(), "seq", "x", "lock", "a").redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(other.getInputStream()));
			// The client's sequence call goes on from the server's counter, so after 1 and 2 here
			// it is handed 3.
			assertEquals("sequence x: 3", out.readLine());
			// The other JVM reached the server and now waits on the lock held here.
			Thread.sleep(1000);
			assertTrue(other.isAlive());
			CrossProcessSyncServer.unlock("a");
			assertEquals("locked a", out.readLine());
			assertTrue(other.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// destroy runs even when an assertion fails, so the child JVM does not outlive the
			// test.
			other.destroy();
		}
	}
}
