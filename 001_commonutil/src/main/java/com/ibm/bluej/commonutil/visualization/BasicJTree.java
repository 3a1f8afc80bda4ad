/*
 * Shows a read-only Swing tree whose root wraps the given object, drawn with no icons. Static
 * helpers build nodes whose user objects choose a style in the renderer: grouping labels draw in
 * blue text, and highlight labels draw on their own colored background. Callers add child nodes
 * under the public top field and then call refresh, which reloads the model and re-expands the
 * nodes a predicate picks.
 */
package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.FunST;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BasicJTree extends JTree {
	private DefaultTreeModel model;
	public DefaultMutableTreeNode top;

	public BasicJTree(Object top) {
		this.top = new DefaultMutableTreeNode(top);
		model = new DefaultTreeModel(this.top);

		setModel(model);
		setEditable(false);
		NodeDetailRenderer r = new NodeDetailRenderer();
		Icon i = null;
		r.setLeafIcon(i);
		r.setClosedIcon(i);
		r.setOpenIcon(i);
		setCellRenderer(r);
	}

	/**
	 * reload discards the tree's expansion state beneath top, so the loop re-expands afterwards.
	 * getNextNode walks depth-first in preorder, starting after top, and a null predicate expands
	 * every node. Expanding a leaf's path has no effect, so the predicate matters only for nodes
	 * that have children.
	 */
	public void refresh(FunST<DefaultMutableTreeNode, Boolean> expandIt) {
		model.reload(top);

		for (DefaultMutableTreeNode currentNode = top.getNextNode(); currentNode != null; currentNode = currentNode
				.getNextNode()) {
			if (expandIt == null || expandIt.f(currentNode)) {
				expandPath(new TreePath(currentNode.getPath()));
			}
		}
		repaint();
	}

	public  static DefaultMutableTreeNode makeGrouping(String label) {
		return new DefaultMutableTreeNode(new GroupingLabel(label));
	}
	public static DefaultMutableTreeNode makeHighlighted(String label, Color c) {
		return new DefaultMutableTreeNode(new HighlightLabel(label, c));
	}
	/**
	 * False for any node whose user object is not a GroupingLabel, such as plain or highlighted
	 * nodes.
	 */
	public static boolean isGroupNamed(DefaultMutableTreeNode n, String label) {
		return (n.getUserObject() instanceof GroupingLabel) && ((GroupingLabel)n.getUserObject()).label.equals(label);
	}

	static class NodeDetailRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			// The one renderer component is reused for every cell, so opacity is reset here;
			// without this, a highlighted cell's background would stay painted on later plain
			// cells.
			setOpaque(false);
			if (node.getUserObject() instanceof GroupingLabel) {
				setForeground(Color.BLUE);
			} else if (node.getUserObject() instanceof HighlightLabel) {
				HighlightLabel gl = (HighlightLabel) node.getUserObject();
				setBackground(gl.color);
				setOpaque(true);
			}
			return this;
		}
	}

	public static class GroupingLabel {
		String label;
		public String toString() {
			return label;
		}
		public GroupingLabel(String label) {
			this.label = label;
		}
	}
	public static class HighlightLabel {
		String label;
		Color color;
		public String toString() {
			return label;
		}
		public HighlightLabel(String label, Color c) {
			this.label = label;
			this.color = c;
		}
	}
}
