package com.ibm.bluej.consistency;

/**
 * Markers Formula.groundOut puts in place of a real entry: check for a decided check term,
 * negScan for a negated term that is absent.
 */
public class DummyIndexEntry extends IndexEntry {
	public static final DummyIndexEntry check = new DummyIndexEntry();
	public static final DummyIndexEntry negScan = new DummyIndexEntry();

	private DummyIndexEntry() {
		// These are shared markers with no term. The private constructor keeps these two the only
		// instances.
		super(null);
	}
}
