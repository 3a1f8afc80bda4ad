package com.ibm.bluej.commonutil.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.FunVT;
import com.ibm.bluej.commonutil.MTree;
import com.ibm.bluej.commonutil.Tuple3;

import java.awt.Dimension;
import java.util.Collections;

import org.junit.Test;

public class TreeLayoutTest {
	@Test
	public void rootAboveItsChildrenInRankOrder() {
		MTree<String> tree = MTree.fromString("r\n a\n  a1\n b\n  b1\n  b2\n c\n", new FunVT<MTree<String>>() {
			public MTree<String> f() {
				return new TreeViewExample.StringTree();
			}
		}, new FunST<String, String>() {
			public String f(String s) {
				return s;
			}
		});
		// Children ranked in reverse of the string's order.
		TreeGraph<MTree<String>> g = new TreeGraph<MTree<String>>(new GraphCallbacks<MTree<String>>() {
			public double rightRank(MTree<String> n) {
				// Ranks a 0, b -1, c -2; the lower rank goes to the left, so c is leftmost.
				return n.parent == null ? 0 : -n.parent.children.indexOf(n);
			}
		});
		g.update(tree);
		MTree<String> a = tree.children.get(0), b = tree.children.get(1), c = tree.children.get(2);
		// An extra edge neither makes b1 a root nor moves it.
		g.addExtraEdges(Collections.singletonList(new Tuple3<MTree<String>, String, MTree<String>>(c, "x", b.children.get(0))));
		TreeLayout l = new TreeLayout(g);
		l.initialize(new Dimension(1000, 600));

		// One root spans 0..900 (right margin 100); depth 3 gives rows 200 apart from y = 10.
		// Widths c:b:a = 1:2:1 share the span; a's only child takes all of a's span.
		String expected = "r(450,10) c(112,210) b(450,210) a(787,210) a1(787,410) b2(337,410) b1(562,410)";
		String got = "";
		// Visited in the same order as the expected string.
		for (MTree<String> n : new MTree[] { tree, c, b, a, a.children.get(0), b.children.get(1), b.children.get(0) }) {
			java.awt.geom.Point2D p = l.getLocation(g.nodeToVertex.get(n));
			got += " " + n.node + "(" + (int) p.getX() + "," + (int) p.getY() + ")";
		}
		assertEquals(expected, got.trim());
	}

	@Test
	public void aRebuiltGraphLeavesNoOldPositionToPick() {
		MTree<String> r = new TreeViewExample.StringTree(), a = new TreeViewExample.StringTree();
		r.node = "r";
		a.node = "a";
		r.children.add(a);
		r.setParents();
		TreeGraph<MTree<String>> g = new TreeGraph<MTree<String>>(new GraphCallbacks<MTree<String>>());
		g.update(r);
		TreeLayout l = new TreeLayout(g);
		l.initialize(new Dimension(1000, 600));
		// A depth of 2 gives rows 600 / 2 = 300 apart, so a sits at 10 + 300.
		assertEquals(310, (int) l.getLocation(g.nodeToVertex.get(a)).getY());
		// a alone now, laid out at the top
		g.update(a);
		l.restart();
		// a is now the root at (450, 10), so no vertex may remain at its old place.
		assertNull(l.getVertex(450, 310));
	}
}
