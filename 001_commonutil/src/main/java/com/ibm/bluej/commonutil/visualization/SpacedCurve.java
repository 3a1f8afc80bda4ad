package com.ibm.bluej.commonutil.visualization;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.decorators.AbstractEdgeShapeFunction;
import edu.uci.ics.jung.graph.decorators.EdgeShape;
import edu.uci.ics.jung.graph.predicates.SelfLoopEdgePredicate;
import edu.uci.ics.jung.utils.ParallelEdgeIndexFunction;

import java.awt.Shape;
import java.awt.geom.QuadCurve2D;

/**
 * Quadratic curve edge shape with doubled spacing between parallel edges.
 */
public class SpacedCurve extends AbstractEdgeShapeFunction implements
		EdgeShape.ParallelRendering {

	/**
	 * Doubling the inherited increment spreads parallel curves twice as far apart.
	 */
	public SpacedCurve() {
		// make the curves more distinct
		control_offset_increment *= 2;
	}

	/**
	 * The shape used for self-loops.
	 */
	protected static EdgeShape.Loop loop = new EdgeShape.Loop();

	/**
	 * The predicate used to test for self-loops.
	 */
	protected static SelfLoopEdgePredicate is_self_loop = SelfLoopEdgePredicate
			.getInstance();

	/**
	 * A single shared curve is reused for every edge, so each returned shape is valid only until
	 * the next getShape call.
	 */
	private static QuadCurve2D instance = new QuadCurve2D.Float();
	/**
	 * An index function useful for indexing parallel edges so their
	 * visualization coordinates won't overwrite each other.
	 */
	protected ParallelEdgeIndexFunction parallelEdgeIndexFunction;

	public void setParallelEdgeIndexFunction(
			ParallelEdgeIndexFunction parallelEdgeIndexFunction) {
		this.parallelEdgeIndexFunction = parallelEdgeIndexFunction;
		loop.setParallelEdgeIndexFunction(parallelEdgeIndexFunction);
	}

	public Shape getShape(Edge e) {
		if (is_self_loop.evaluate(e))
			return loop.getShape(e);
		else {
			// Without an index function every edge is treated as index 1.
			int index = 1;
			if (parallelEdgeIndexFunction != null) {
				index = parallelEdgeIndexFunction.getIndex(e);
			}

			// The first two terms cancel, leaving increment times index; with increment 40 and
			// index 2 the control point is at y 80.
			float controlY = -control_offset_increment
					+ control_offset_increment + control_offset_increment
					* index;
			// Drawn in unit coordinates from (0,0) to (1,0); the renderer then maps it between the
			// two endpoints.
			instance.setCurve(0.0, 0.0, 0.5, controlY, 1.0, 0.0);
			return instance;
		}
	}
}
