/*
 * Colors edges for the renderer by pick state alone; the PickedInfo must be non-null, which the
 * constructor checks.
 */
package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.ITree;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.decorators.EdgePaintFunction;
import edu.uci.ics.jung.graph.decorators.VertexPaintFunction;
import edu.uci.ics.jung.visualization.PickedInfo;

import java.awt.Color;
import java.awt.Paint;

public class SmartEdgePaintFunction<T extends ITree> implements EdgePaintFunction {
	private GraphCallbacks<T> callbacks;
	protected PickedInfo pi;

	/**
	 * Creates an instance with the specified picked info.
	 */
	public SmartEdgePaintFunction(PickedInfo pi, GraphCallbacks<T> callbacks) {
		if (pi == null)
			throw new IllegalArgumentException(
					"PickedInfo instance must be non-null");

		this.pi = pi;// happens to be the PickedState of the Renderer
		this.callbacks = callbacks;
	}

	/**
	 * A picked edge is stroked blue and any other edge black, matching the picking done in the
	 * viewer.
	 */
	public Paint getDrawPaint(Edge e) {

		if (pi.isPicked(e))
			return Color.blue;
		else
			return Color.black;
	}

	/**
	 * Edges are lines, so the fill is transparent and only the stroke shows.
	 */
	public Paint getFillPaint(Edge e) {
		return VertexPaintFunction.TRANSPARENT;
	}
}
