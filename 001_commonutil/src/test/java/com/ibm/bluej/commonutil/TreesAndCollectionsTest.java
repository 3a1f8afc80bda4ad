/*
 * Checks tree and collection helpers by their results. MTree is built from indented strings, where
 * a deeper indent nests a line under the one above, and is then measured, spanned, cloned and
 * matched against patterns. NBest, LimitedHashMap and SecondPairComparator are run on small
 * integer inputs, and RandomUtil.main is run with standard output captured.
 */
package com.ibm.bluej.commonutil;

import static org.junit.Assert.*;

import com.ibm.bluej.commonutil.visualization.TreeViewExample.StringTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TreesAndCollectionsTest {

	/**
	 * Factories for MTree.fromString: MAKE builds each node as a StringTree, and READ keeps each
	 * line's text as the node value.
	 */
	static final FunVT<StringTree> MAKE = new FunVT<StringTree>() {
		public StringTree f() {
			return new StringTree();
		}
	};
	static final FunST<String, String> READ = new FunST<String, String>() {
		public String f(String s) {
			return s;
		}
	};

	static MTree<String> tree(String s) {
		return MTree.fromString(s, MAKE, READ);
	}

	@Test
	public void mtreeFromStringSpanningTreeDistanceAndRoundTrip() {
		// Root a has children b (holding c and e) and d. That makes it three levels deep and three
		// leaves wide, and c to d is three edges: c-b-a-d.
		String s = "a\n b\n  c\n  e\n d\n";
		MTree<String> t = tree(s);
		assertEquals(s, t.toString());
		assertEquals(3, t.getDepth());
		assertEquals(3, t.getWidth());
		assertEquals(3, t.distance("c", "d"));
		assertEquals(2, t.distance("c", "e"));
		assertEquals(1, t.distance("b", "a"));
		MTree<String> c = t.findNode("c"), e = t.findNode("e"), d = t.findNode("d");
		// The spanning tree is rooted at the lowest common ancestor of the given nodes, here b,
		// and keeps only the paths down to them.
		assertEquals("b\n c\n e\n", t.spanningTree(Arrays.asList(c, e)).toString());
		Map<MTree<String>, MTree<String>> map = new HashMap<MTree<String>, MTree<String>>();
		MTree<String> span = t.spanningTree(Arrays.asList(e, d), map);
		assertEquals("a\n b\n  e\n d\n", span.toString());
		// The map ties each original node to its copy, so the original root maps to the root of
		// the spanning tree.
		assertSame(span, map.get(t));
		assertEquals(tree(s), t.clone());
		try {
			t.spanningTree(Arrays.asList(c, tree("x\n y\n").findNode("y")));
			fail();
		} catch (IllegalArgumentException ex) {
			// not in the same tree
		}
	}

	@Test
	public void isInteriorOnlyOnThePathBetweenTheLimits() {
		MTree<String> t = tree("a\n b\n c\n d\n");
		MTree<String> b = t.findNode("b"), c = t.findNode("c");
		// a lies on the path b-a-c, so it counts as interior; d and a node from another tree do
		// not.
		assertTrue(t.isInterior(b, c, t));
		assertFalse(t.isInterior(b, c, t.findNode("d")));
		assertFalse(t.isInterior(b, c, tree("x\n")));
	}

	/** A pattern node: "?" binds whatever it meets, any other label must equal the target's. */
	static class Node extends MatchingNode {
		String label;
		ITree bound;

		Node(String label) {
			this.label = label;
		}

		/**
		 * Returns the next free slot in binds. A '?' stores the target and advances by one, a
		 * matching label leaves the position as it is, and -1 signals a mismatch.
		 */
		public int matches(Object target, Object[] binds, int bindPos) {
			if (label.equals("?")) {
				binds[bindPos] = target;
				return bindPos + 1;
			}
			return label.equals(((ITree) target).getLabel()) ? bindPos : -1;
		}

		public void bind(ITree value) {
			bound = value;
		}

		public String toString() {
			return label;
		}
	}

	static class Pattern extends MatchingTree<Node> {
		protected boolean isNamedVar() {
			return node.label.equals("?");
		}

		public MTree<Node> shallowClone() {
			Pattern p = new Pattern();
			p.node = node;
			return p;
		}

		public String getLabel() {
			return node.label;
		}
	}

	static MatchingTree<Node> pattern(String s) {
		return (MatchingTree<Node>) MTree.fromString(s, new FunVT<Pattern>() {
			public Pattern f() {
				return new Pattern();
			}
		}, new FunST<String, Node>() {
			public Node f(String s) {
				return new Node(s);
			}
		});
	}

	@Test
	public void matchingTreeMatchesAnywhereWithChildrenInOrder() {
		MTree<String> t = tree("a\n b\n  c\n  e\n d\n");
		MatchingTree<Node> p = pattern("b\n ?\n e\n");
		assertEquals(1, p.slotCount());
		ITree[] binds = new ITree[1];
		// The match is found at the subtree under b, not at the root: '?' binds c, and e matches
		// e.
		assertTrue(p.matches(t, binds));
		assertSame(t.findNode("c"), binds[0]);
		// Children must match in order, and a pattern with three children fails against a, which
		// has only two.
		assertFalse(pattern("b\n e\n c\n").matches(t, new ITree[0]));
		assertFalse(pattern("a\n ?\n ?\n ?\n").matches(t, new ITree[3]));
		MatchingTree<Node> two = pattern("?\n x\n ?\n");
		// Slot 1 is the child '?' and slot 0 is the root, so binding slot 1 leaves slot 0 unbound.
		two.destructiveBind(1, t);
		assertSame(t, ((Pattern) two.getSlotByNumber(1)).node.bound);
		assertEquals("?", two.getSlotByNumber(0).node.label);
		assertNull(two.getSlotByNumber(0).node.bound);
	}

	@Test
	public void nbestKeepsTheNBest() {
		NBest<Integer> nb = new NBest<Integer>(3);
		for (int i : new int[] { 5, 1, 4, 2, 3, 0 }) {
			nb.add(i);
		}
		// After adding 5, 1, 4, 2, 3, 0, the best three kept are 5, 4 and 3. Adding 2 returns the
		// value left out, which is 2 itself, and empty hands the kept values back best first.
		assertEquals(Integer.valueOf(2), nb.addRemove(2));
		assertEquals(Arrays.asList(5, 4, 3), nb.empty());
	}

	static final Scorer<Double> ID = new Scorer<Double>() {
		public double score(Double d) {
			return d;
		}
	};

	@Test
	public void limitedHashMapDropsTheLowScoresWhenFull() {
		LimitedHashMap<Integer, Double> m = new LimitedHashMap<Integer, Double>(100, ID);
		for (int i = 0; i <= 100; i++) {
			m.put(i, (double) i);
		}
		// With 101 entries and a maximum of 100, the map has trimmed. A size of 101 minus the
		// lowest kept key means every key from that one up to 100 survived, so only the lowest
		// scores were dropped.
		assertTrue(m.size() < 100 && m.containsKey(99) && m.containsKey(100));
		int lowestKept = 100;
		for (int k : m.keySet()) {
			lowestKept = Math.min(lowestKept, k);
		}
		assertEquals(101 - lowestKept, m.size());
		// a small map samples all its entries and trims at its maximum
		LimitedHashMap<Integer, Double> small = new LimitedHashMap<Integer, Double>(5, ID);
		for (int i = 0; i < 50; i++) {
			small.put(i, (double) i);
			assertTrue(small.size() <= 5);
		}
		assertTrue(small.containsKey(49));
	}

	@Test
	public void limitedHashMapBelow100NeverPassesItsMaximum() {
		LimitedHashMap<Integer, Double> m = new LimitedHashMap<Integer, Double>(60, ID);
		for (int i = 0; i < 200; i++) {
			m.put(i, (double) i);
			assertTrue(m.size() <= 60);
		}
	}

	/**
	 * The timeout turns a debug call that never ends on a one-entry map into a failure, instead of
	 * a hung run.
	 */
	@Test(timeout = 5000)
	public void limitedHashMapDebugsAMapSmallerThanItsSample() {
		LimitedHashMap<Integer, Double> m = new LimitedHashMap<Integer, Double>(100, ID);
		m.put(1, 1.0);
		m.debug();
	}

	@Test
	public void secondPairComparatorSortsPairsBySecond() {
		List<Pair<String, Integer>> l = new ArrayList<Pair<String, Integer>>();
		l.add(Pair.make("b", 2));
		l.add(Pair.make("c", 3));
		l.add(Pair.make("a", 1));
		SecondPairComparator.sort(l);
		assertEquals("[(a, 1), (b, 2), (c, 3)]", l.toString());
		SecondPairComparator.sortR(l);
		assertEquals("[(c, 3), (b, 2), (a, 1)]", l.toString());
	}

	@Test
	public void randomUtilMainPrintsThreeCountsNear333() {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(buf, true));
		try {
			RandomUtil.main(new String[0]);
		} finally {
			// Restored in finally so later tests print normally even if main throws.
			System.setOut(out);
		}
		String[] counts = buf.toString().trim().split(" ");
		assertEquals(3, counts.length);
		double sum = 0;
		for (String c : counts) {
			double v = Double.parseDouble(c);
			assertEquals(333, v, 100); // about 7 standard deviations
			sum += v;
		}
		assertEquals(1000, sum, 0);
	}
}
