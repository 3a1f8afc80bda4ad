package com.ibm.bluej.commonutil.upgradable;

import com.ibm.bluej.commonutil.Lang;

/**
 * Used to create a program that can be upgraded while running: the thread
 * is stopped and a new instance of its class, loaded by a fresh
 * UpgradeClassLoader, is started in its place.
 */
public abstract class Upgradable extends Thread {

	/** Starts the first version, then upgrades it each time
	 * newVersionAvailable returns true. Never exits.
	 */
	protected static void upgradeLoop(Upgradable firstVersion) {
		Upgradable currentVersion = firstVersion;
			currentVersion.start();
		// Busy loop; the default check blocks on a console line, so it does not spin.
		while (true) {
			boolean reload = currentVersion.newVersionAvailable();
			if (reload) {
				currentVersion = currentVersion.upgrade();
			}
		}
	}

	/**
	 * By default, reads a line and reports true if it is "upgrade".
	 * 
	 * @return true if it's time to upgrade to a newer version.
	 */
	protected boolean newVersionAvailable() {
		return Lang.readln().equals("upgrade");
	}

	protected abstract Initialized getInitialized();

	/**
	 * Stops this thread and starts a freshly loaded version of the class.
	 * 
	 * @return the new instance to use for continuing execution.
	 */
	public Upgradable upgrade() {
		try {
			// Interrupts repeatedly until run() returns, since one interrupt may arrive outside a
			// sleep or be cleared.
			while (this.isAlive()) {
				this.interrupt();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}

			// A fresh loader is needed so the class bytes are read again rather than reused from
			// the cached class.
			UpgradeClassLoader classLoader = 
				new UpgradeClassLoader(getInitialized());

			Class upgradedClass = classLoader.loadClass(getClass().getName());
			// The class must have a public no-argument constructor.
			Upgradable upgraded = (Upgradable) upgradedClass.newInstance();
			upgraded.start();
			return upgraded;
		} catch (Exception e) {
			throw new Error(e);
		}
	}
}
