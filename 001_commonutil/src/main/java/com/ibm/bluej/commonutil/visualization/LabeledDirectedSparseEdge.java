package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.ITree;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;

/**
 * DirectedSparseEdge that can have a label.
 */
public class LabeledDirectedSparseEdge extends DirectedSparseEdge {
	private String label;

	public LabeledDirectedSparseEdge(Vertex v1, Vertex v2, String l) {
		super(v1, v2);
		label = l;
	}

	/**
	 * Gets the label for this edge
	 *
	 * @return the label for this edge
	 */
	public String getLabel() {
		// A null label is shown as "_", so edge rendering never gets a null string.
		if (label == null)
			return "_";
		return label;
	}

	/**
	 * Sets the label for this edge
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Assumes both endpoints are LabeledDirectedSparseVertex instances whose marked object is an
	 * ITree, as TreeGraph creates them.
	 */
	public ITree getFrom() {
		return (ITree) ((LabeledDirectedSparseVertex)super.getSource()).marked;
	}

	public ITree getTo() {
		return (ITree) ((LabeledDirectedSparseVertex) super.getDest()).marked;
	}
}
