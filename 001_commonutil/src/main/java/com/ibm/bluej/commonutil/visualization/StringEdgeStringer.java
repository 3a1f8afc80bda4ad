/*
 * Gives each edge's label for drawing; the cast needs a LabeledDirectedSparseEdge, whose null
 * label reads "_".
 */
package com.ibm.bluej.commonutil.visualization;

import edu.uci.ics.jung.graph.ArchetypeEdge;
import edu.uci.ics.jung.graph.decorators.EdgeStringer;

public class StringEdgeStringer implements EdgeStringer {
	public String getLabel(ArchetypeEdge e) {
		return ((LabeledDirectedSparseEdge) e).getLabel();
	}
}
