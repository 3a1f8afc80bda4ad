package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.ITree;

import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;

import java.awt.Color;
import java.util.Comparator;

/**
 * DirectedSparseVertex that can have a label.
 */
public class LabeledDirectedSparseVertex extends DirectedSparseVertex {
	public String label;

	//keeps track of appropriate node
	public Object marked;
	/* Number of cols */
	int width;
	/* Number of rows (inclusive vertex)*/
	int depth;
	/* How far out-to-the-right this node is placed in the cell. */
	double rightRank;
	/*The parent vertex associated with this node, or null (at the root)*/
	LabeledDirectedSparseVertex parent;
	public Color color;

	/**
	 * Orders vertices by ascending rightRank; equal ranks compare as 0, so sorting keeps their
	 * existing order.
	 */
	static class RightRankComparator implements Comparator<LabeledDirectedSparseVertex> {
		@Override
		public int compare(LabeledDirectedSparseVertex o1, LabeledDirectedSparseVertex o2) {
			if (o1.rightRank == o2.rightRank)
				return 0;
			if (o1.rightRank > o2.rightRank)
				return 1;
			return -1;
		}
	}

	/**
	 * Width and depth are read from node once here and are not refreshed if the tree changes
	 * afterwards; node must be non-null.
	 */
	public LabeledDirectedSparseVertex(String label, ITree node, LabeledDirectedSparseVertex parent) {
		this.marked = node;
		this.label = label;
		this.width = node.getWidth();
		this.depth = node.getDepth();
		this.parent = parent;
	}

	/**
	 * Gets the label for this vertex.
	 *
	 * @return the label for this vertex
	 */
	public String getLabel() {
		return label;
	}
}
