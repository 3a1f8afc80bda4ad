/*
 * Shows a TreeGraph in a JUNG viewer whose labels, colors, tooltips, edge visibility and pick
 * reactions come from a GraphCallbacks object. create builds the graph, TreeLayout, renderer and
 * viewer together and then installs the standard options, so a viewer made by the constructor
 * alone lacks them. The update methods rebuild the graph from tree nodes while the layout is
 * stopped, then restart and repaint. Each vertex carries its tree node in marked, and every
 * callback receives that node back, cast to T.
 */
package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.ITree;
import com.ibm.bluej.commonutil.Tuple3;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.ConstantEdgeValue;
import edu.uci.ics.jung.graph.decorators.DefaultToolTipFunction;
import edu.uci.ics.jung.graph.decorators.EdgeFontFunction;
import edu.uci.ics.jung.graph.decorators.VertexFontFunction;
import edu.uci.ics.jung.visualization.Layout;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.Renderer;
import edu.uci.ics.jung.visualization.ShapePickSupport;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import org.apache.commons.collections.Predicate;

/**
 * Viewer for a TreeGraph that takes labels, colors, edge filtering and pick
 * events from a GraphCallbacks object.
 */
public class PrintableVisualizationViewer<T extends ITree> extends
		VisualizationViewer {
	public TreeGraph<T> tg;
	public PluggableRenderer renderer;
	private Font font;
	private final GraphCallbacks<T> callbacks;
	Layout l;

	private class Resizer implements ComponentListener {
		public void componentHidden(ComponentEvent e) {}
		public void componentMoved(ComponentEvent e) {}
		/**
		 * Keeps the layout area matching the component's size on each resize.
		 */
		public void componentResized(ComponentEvent e) {
			l.resize(getSize());
		}
		public void componentShown(ComponentEvent e) {}
	}

	private class FixedVertexFont implements VertexFontFunction{
		public Font getFont(Vertex v){
			return font;
		}
	}

    private static final long serialVersionUID = 1L;

    /**
     * Installs a vertex font function that returns the stored font, replacing the renderer's
     * previous one; edge fonts are unaffected.
     */
    public void setGraphFont(Font f){
    	font = f;
    	renderer.setVertexFontFunction(new FixedVertexFont());
    	invalidate();
    }

	public static <T extends ITree> PrintableVisualizationViewer<T> create(
			GraphCallbacks<T> callbacks) {
		TreeGraph tg = new TreeGraph(callbacks);
		PluggableRenderer r = new PluggableRenderer();
		Layout l = new TreeLayout(tg);
		PrintableVisualizationViewer<T> vv = new PrintableVisualizationViewer<T>(
				l, r, tg, callbacks);
		vv.setStandardOptions();
		return vv;
	}

	protected void setStandardOptions() {
		PluggableRenderer r = (PluggableRenderer) getRenderer();
		r.setVertexStringer(new StringVertexStringer());
		r.setEdgeStringer(new StringEdgeStringer());
		r.setEdgeShapeFunction(new SpacedCurve());
		r.setVertexPaintFunction(new SmartVertexPaintFunction<T>(r, callbacks));//just used for selecting color
		r.setEdgeLabelClosenessFunction(new ConstantEdgeValue(0.5));
		r.setEdgePaintFunction(new SmartEdgePaintFunction<T>(r, callbacks));
		r.setEdgeFontFunction(new FontHandler());
		setDoubleBuffered(true);
		DefaultModalGraphMouse graphMouse = new DefaultModalGraphMouse();
		setGraphMouse(graphMouse);
		graphMouse.setMode(ModalGraphMouse.Mode.PICKING);
		// Selection changes on vertices become node-level picked or unpicked calls, and those on
		// edges become from, label, to calls. Any item that is not a LabeledDirectedSparseVertex
		// is cast as an edge. Other state changes are only printed.
		getPickedState().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getItem() instanceof LabeledDirectedSparseVertex) {
					LabeledDirectedSparseVertex v = (LabeledDirectedSparseVertex) e
							.getItem();
					if (e.getStateChange() == ItemEvent.SELECTED)
						callbacks.picked((T) v.marked);
					else if (e.getStateChange() == ItemEvent.DESELECTED)
						callbacks.unpicked((T) v.marked);
					else {
						System.err.println(e.toString());
						System.err.println(e.getItem().toString());
					}
				} else {
					LabeledDirectedSparseEdge edge = (LabeledDirectedSparseEdge) e
							.getItem();
					if (e.getStateChange() == ItemEvent.SELECTED)
						callbacks.picked((T) edge.getFrom(), edge.getLabel(), (T) edge.getTo());
					else if (e.getStateChange() == ItemEvent.DESELECTED)
						callbacks.unpicked((T) edge.getFrom(), edge.getLabel(), (T) edge.getTo());
					else {
						System.out.println("Edge pick");
						System.out
								.println(e.getItem().getClass().getName());
						System.out.println(e.getStateChange());
					}
				}
			}
		});

		// Tooltip text comes from the callbacks, given the vertex's tree node.
		setToolTipFunction(new DefaultToolTipFunction() {
			public String getToolTipText(Vertex v) {
				return callbacks.getToolTip((T) ((LabeledDirectedSparseVertex) v).marked);
			}
		});

		// An edge is drawn only if callbacks.shouldShowEdge agrees; any other edge type is
		// reported and hidden.
		Predicate edgeFilter = new Predicate() {
			public boolean evaluate(Object obj) {
				if (!(obj instanceof LabeledDirectedSparseEdge)) {
					System.err.println("Unexpected: " + obj);
					return false;
				}
				LabeledDirectedSparseEdge edge = (LabeledDirectedSparseEdge) obj;
				return callbacks.shouldShowEdge((T) edge.getFrom(), edge.getLabel(), (T) edge.getTo());
			}
		};

		r.setEdgeIncludePredicate(edgeFilter);

		setPickSupport(new ShapePickSupport(4f));
	}

	/**
	 * Stopping before the rebuild keeps the layout from running against a half-built graph;
	 * restart then lays out the new vertices.
	 */
	public void update(T t) {
		stop();
		tg.update(t);
		restart();
		repaint();
	}
	/**
	 * Extra edges are added after update because their endpoints are looked up among the vertices
	 * it just created. An extra whose nodes are absent from t is dropped with a warning.
	 */
	public void update(T t, Collection<Tuple3<T,String,T>> extras) {
		stop();
		tg.update(t);
		tg.addExtraEdges(extras);
		restart();
		repaint();
	}

	/**
	 * Each tree in ts becomes a separate root within the one graph.
	 */
	public void update(Collection<T> ts, Collection<Tuple3<T,String,T>> extras) {
		stop();
		tg.update(ts);
		tg.addExtraEdges(extras);
		restart();
		repaint();
	}

	/**
	 * Draws only through paintComponent, so the border and child components are not painted.
	 */
	public void print(Graphics g) {
		super.paintComponent(g);
	}

	/**
	 * Keeps the layout and renderer for Resizer and setGraphFont. No renderer options are set
	 * here; create sets them afterwards.
	 */
	public PrintableVisualizationViewer(Layout layout, Renderer renderer,
			TreeGraph tg, GraphCallbacks<T> callbacks) {
		super(layout, renderer);
		this.tg = tg;
		this.l = layout;
		this.renderer = (PluggableRenderer) renderer;
		this.callbacks = callbacks;
		addComponentListener(new Resizer());
	}


	/**
	 * Bold is off unless setBold is called, so edges use plain 12-point Helvetica.
	 */
	private static final class FontHandler implements VertexFontFunction,
			EdgeFontFunction {
		protected boolean bold = false;
		Font f = new Font("Helvetica", Font.PLAIN, 12);
		Font b = new Font("Helvetica", Font.BOLD, 12);
		public void setBold(boolean bold) {
			this.bold = bold;
		}

		public Font getFont(Vertex v) {
			if (bold) {
				return b;
			}
			return f;
		}

		public Font getFont(Edge e) {
			if (bold) {
				return b;
			}
			return f;
		}
	}
}
