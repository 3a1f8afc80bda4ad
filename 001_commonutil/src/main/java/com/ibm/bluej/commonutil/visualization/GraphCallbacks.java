/*
 * Default hooks that the graph viewer and TreeGraph query for labels, colors, tooltips, edge
 * visibility, node rank and pick events. Subclasses override what they need; these defaults show
 * all edges and ignore picks.
 */
package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.ITree;

import java.awt.Color;

public class GraphCallbacks<T extends ITree> {
	protected Color highlightColor = new Color(135, 206, 250);

	public String edgeLabeler(T from, T to) {
		return "";
	}

	public String nodeLabeler(T node) {
		return node.getLabel();
	}

	public boolean shouldShowEdge(T from, String label, T to) {
		return true;
	}

	public void picked(T node) { /* do nothing */};

	public void unpicked(T node) { /* do nothing */};

	public void picked(T from, String label, T to) { /* do nothing */};

	public void unpicked(T from, String label, T to) { /* do nothing */};

	/**
	 * TreeGraph stores this on each vertex as rightRank; returning 0 gives every node the same
	 * rank.
	 */
	public double rightRank(T node) {
		return 0D;
	}

	public Color getColor(T node) {
		return Color.GRAY;
	}

	public String getToolTip(T node) {
		return node.getLabel();
	}

	public Color getHighlightColor(T node) {
		return highlightColor;
	}
}
