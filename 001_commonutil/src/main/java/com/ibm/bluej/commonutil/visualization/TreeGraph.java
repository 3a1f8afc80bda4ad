/*
 * Mirrors one or more ITree trees as a JUNG graph: each tree node becomes a labeled vertex with a
 * directed edge from its parent's vertex, and labels and right ranks come from the callbacks. Each
 * update clears the graph first, and addExtraEdges can then link nodes already present.
 */
package com.ibm.bluej.commonutil.visualization;

import com.ibm.bluej.commonutil.ITree;
import com.ibm.bluej.commonutil.Tuple3;
import com.ibm.bluej.commonutil.Warnings;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.Collection;
import java.util.IdentityHashMap;

public class TreeGraph<T extends ITree> extends SparseGraph {
	private GraphCallbacks<T> callbacks;
	/**
	 * Keyed by identity, so an extra edge finds a vertex only when given the same node instance
	 * used in update; a node added twice maps to its last vertex.
	 */
	IdentityHashMap<T, LabeledDirectedSparseVertex> nodeToVertex = new IdentityHashMap<T, LabeledDirectedSparseVertex>();

	public TreeGraph(GraphCallbacks<T> callbacks) {
		this.callbacks = callbacks;
	}

	void update(Collection<T> forest) {
		removeEdges(getEdges());
		removeVertices(getVertices());
		nodeToVertex.clear();
		for (T nodes : forest)
			addTreeNodes(nodes, null, null);
	}

	/**
	 * A null tree leaves the graph empty.
	 */
	void update(T nodes) {
		removeEdges(getEdges());
		removeVertices(getVertices());
		nodeToVertex.clear();
		if (nodes != null)
			addTreeNodes(nodes, null, null);
	}

	/**
	 * Adds the vertex first, then the edge into it, then the children depth-first, so a parent's
	 * vertex always exists when its edge is added.
	 */
	private void addTreeNodes(T node, T parentNode, LabeledDirectedSparseVertex parent) {
		LabeledDirectedSparseVertex v = (LabeledDirectedSparseVertex) addVertex(new LabeledDirectedSparseVertex(
				callbacks.nodeLabeler(node), node, parent));
		nodeToVertex.put(node, v);
		v.rightRank = callbacks.rightRank(node);

		if (parent != null)
			addEdge(new LabeledDirectedSparseEdge(parent, v, callbacks.edgeLabeler(parentNode, node)));

		for (ITree c : node.getChildren()) {
			addTreeNodes((T)c, node, v);
		}
	}

	void addExtraEdges( Collection<Tuple3<T,String,T>> extras) {
		for (Tuple3<T, String, T> e : extras) {
			LabeledDirectedSparseVertex from = nodeToVertex.get(e.first);
			LabeledDirectedSparseVertex to = nodeToVertex.get(e.third);
			if (from != null && to != null) {
				addEdge(new LabeledDirectedSparseEdge( from, to, e.second));
			} else
				Warnings.limitWarn("TreeGraph.addExtraEdges", 50, "nodes not found");
		}
	}
}
