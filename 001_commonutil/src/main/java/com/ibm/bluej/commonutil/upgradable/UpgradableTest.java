package com.ibm.bluej.commonutil.upgradable;

import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.MutableInteger;

/** Just for testing */
public class UpgradableTest extends Upgradable {

	private Initialized initialized = new InitializedTest();

	@Override
	protected Initialized getInitialized() {
		return initialized;
	}

	@Override
	public void run() {
		// Local state starts again at zero in each new version, unlike the static counter in
		// InitializedTest.
		MutableInteger i = new MutableInteger(0); // This does not persist
		while (true) {
			i.value++;
			InitializedTest.d.value++;
			System.out.println("Hello: " + i + " " + InitializedTest.d);
			try {
				Thread.sleep(10000);
			} catch (Exception e) {
				// Returning ends the thread, which upgrade() waits for before starting the new
				// version.
				return; // Interrupted for an upgrade
			}
		}
	}


	/**
	 * Runs the test; entering "upgrade" loads and starts the current
	 * version of this class.
	 */
	public static void main(String[] args) {
		Upgradable simpleton = new UpgradableTest();
		Upgradable.upgradeLoop(simpleton);
	}
}
