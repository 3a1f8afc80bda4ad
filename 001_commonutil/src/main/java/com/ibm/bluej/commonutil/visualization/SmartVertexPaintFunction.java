/*
 * Colors vertices from the callbacks: the fill comes from getColor for the vertex's tree node, and
 * picked vertices also get an outline in the callbacks' highlight color. Each vertex must be a
 * LabeledDirectedSparseVertex.
 */
package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.ITree;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.VertexPaintFunction;
import edu.uci.ics.jung.visualization.PickedInfo;

import java.awt.Paint;

public class SmartVertexPaintFunction<T extends ITree> implements VertexPaintFunction {
	private GraphCallbacks<T> callbacks;
	protected PickedInfo pi;

	/**
	 * Creates an instance with the specified picked info.
	 */
	public SmartVertexPaintFunction(PickedInfo pi, GraphCallbacks<T> callbacks) {
		if (pi == null)
			throw new IllegalArgumentException("PickedInfo instance must be non-null");

		this.pi = pi;
		this.callbacks = callbacks;
	}

	/**
	 * Unpicked vertices get a transparent outline, so they show only as a fill.
	 */
	public Paint getDrawPaint(Vertex v) {
		LabeledDirectedSparseVertex lv = (LabeledDirectedSparseVertex) v;
		if (pi.isPicked(v))
			return callbacks.getHighlightColor((T) lv.marked);
		else
			return VertexPaintFunction.TRANSPARENT;
	}

	public Paint getFillPaint(Vertex v) {
		LabeledDirectedSparseVertex lv = (LabeledDirectedSparseVertex) v;
		return callbacks.getColor((T) lv.marked);
	}
}
