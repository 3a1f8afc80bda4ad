/*
 * Gives each vertex's stored label for drawing; the cast fails for any vertex that is not a
 * LabeledDirectedSparseVertex.
 */
package com.ibm.bluej.commonutil.visualization;

import edu.uci.ics.jung.graph.ArchetypeVertex;
import edu.uci.ics.jung.graph.decorators.VertexStringer;

public class StringVertexStringer implements VertexStringer {
	public String getLabel(ArchetypeVertex v) {
		return ((LabeledDirectedSparseVertex) v).getLabel();
	}
}
