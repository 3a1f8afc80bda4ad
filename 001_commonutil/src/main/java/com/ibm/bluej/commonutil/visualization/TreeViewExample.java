package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.FunVT;
import com.ibm.bluej.commonutil.MTree;
import com.ibm.bluej.commonutil.Tuple3;

import java.awt.Color;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows a small tree read from an indented string in a PrintableVisualizationViewer, with an
 * extra edge, next to a BasicJTree with a grouping and a highlighted node. Picking a vertex
 * prints its label.
 */
public class TreeViewExample {
	/** A tree of strings, labelled by its string. */
	public static class StringTree extends MTree<String> {
		private static final long serialVersionUID = 1L;

		/**
		 * Copies only the node value, without children or parent.
		 */
		public MTree<String> shallowClone() {
			StringTree t = new StringTree();
			t.node = node;
			return t;
		}

		public String getLabel() {
			return node;
		}
	}

	/**
	 * One space of indent per level: sentence has three children, each holding one or two words.
	 */
	static final String TREE = "sentence\n subject\n  John\n verb\n  saw\n object\n  the\n  dog\n";

	public static void main(String[] args) {
		// The factory makes each tree node, and the identity function keeps each line's text as
		// the node value.
		final MTree<String> tree = MTree.fromString(TREE, new FunVT<StringTree>() {
			public StringTree f() {
				return new StringTree();
			}
		}, new FunST<String, String>() {
			public String f(String s) {
				return s;
			}
		});
		final GraphCallbacks<MTree<String>> callbacks = new GraphCallbacks<MTree<String>>() {
			public String nodeLabeler(MTree<String> node) {
				// getWidth counts leaves, e.g. "sentence (4)" for John, saw, the and dog, and
				// "object (2)".
				return node.getLabel() + " (" + node.getWidth() + ")";
			}

			public String edgeLabeler(MTree<String> from, MTree<String> to) {
				// Labels must be non-empty because substring(0, 1) takes the first character. E.g.
				// sentence to subject gives "s-s".
				return from.getLabel().substring(0, 1) + "-" + to.getLabel().substring(0, 1);
			}

			// Children are placed left to right in the order of the indented string.
			public double rightRank(MTree<String> node) {
				return node.parent == null ? 0 : node.parent.children.indexOf(node);
			}

			public Color getColor(MTree<String> node) {
				return node.children.isEmpty() ? Color.ORANGE : Color.LIGHT_GRAY;
			}

			public void picked(MTree<String> node) {
				System.out.println("picked " + node.getLabel());
			}
		};
		// Swing components are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PrintableVisualizationViewer<MTree<String>> viewer = PrintableVisualizationViewer.create(callbacks);
				// An extra edge from the verb's word to the object.
				MTree<String> saw = tree.children.get(1).children.get(0);
				MTree<String> object = tree.children.get(2);
				viewer.update(tree, Collections.singletonList(new Tuple3<MTree<String>, String, MTree<String>>(saw, "takes", object)));

				BasicJTree jtree = new BasicJTree("words");
				DefaultMutableTreeNode nouns = BasicJTree.makeGrouping("nouns");
				nouns.add(new DefaultMutableTreeNode("John"));
				nouns.add(BasicJTree.makeHighlighted("dog", Color.YELLOW));
				jtree.top.add(nouns);
				jtree.top.add(new DefaultMutableTreeNode("saw"));
				jtree.refresh(null);

				JFrame frame = new JFrame("Tree views");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, viewer, new JScrollPane(jtree));
				// A resize weight of 1 gives all extra width to the graph viewer on the left.
				split.setResizeWeight(1);
				frame.getContentPane().add(split);
				frame.setSize(800, 500);
				frame.setVisible(true);
			}
		});
	}
}
