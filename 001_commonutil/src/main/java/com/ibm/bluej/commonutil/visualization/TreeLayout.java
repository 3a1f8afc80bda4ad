/*
 * Gives each vertex of a forest a fixed position: the vertices' own parent field, not the graph's
 * edges alone, decides which successor is a tree child, and each vertex's width field decides how
 * much horizontal room its subtree gets. The first layout method finds the roots and splits the
 * canvas width among them. The recursive layout method then centres each vertex in its span and
 * divides that span among its children one row lower. Positions live in an identity map that each
 * initialize, resize or restart rebuilds, and forceMove edits it in between. Listeners are
 * notified only by forceMove.
 */
package com.ibm.bluej.commonutil.visualization;

import edu.uci.ics.jung.graph.ArchetypeVertex;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.ChangeEventSupport;
import edu.uci.ics.jung.utils.DefaultChangeEventSupport;
import edu.uci.ics.jung.visualization.Layout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * TreeLayout places the vertices of a tree in a completely deterministic
 * manner.
 * 
 * <p>
 * TreeLayout does not handle successor nodes where the parents are not the node
 * this layout is set to draw.
 */
public class TreeLayout implements Layout, ChangeEventSupport
{
	/**
	 * Subtracted from each root's right end, with RIGHT_MARGIN itself as a floor; e.g. one root on
	 * a 1000-wide canvas gets the span 0 to 900 and sits at x = 450.
	 */
	public static int RIGHT_MARGIN = 100;

	Dimension currentSize;

	Graph g;

	/**
	 * Keyed by identity, and filled only by layout and forceMove, so getX and getY need a vertex
	 * that has already been placed.
	 */
	IdentityHashMap<LabeledDirectedSparseVertex, Point2D> locations = new IdentityHashMap<LabeledDirectedSparseVertex, Point2D>();

	protected ChangeEventSupport changeSupport = new DefaultChangeEventSupport(this);

	public TreeLayout(Graph g)
	{
		this.g = g;
	}

	// Splits the available width among the roots in proportion to their
	// widths; the row height comes from the deepest root.
	private void layout()
	{
		// Positions of vertices no longer in the graph go with the old layout.
		locations.clear();
		Collection<LabeledDirectedSparseVertex> roots = getRoots();
		if (roots.size() == 0)
			return;
		// Starting at 1 keeps the division below from dividing by zero when every root reports
		// depth 0.
		int maxDepth = 1;

		double totalWidth = 0;

		double[] widths = new double[roots.size()];

		int wNdx = 0;
		for (LabeledDirectedSparseVertex r : roots)
		{
			int d = r.depth;
			maxDepth = Math.max(maxDepth, d);
			widths[wNdx] = r.width;
			totalWidth += widths[wNdx];
			wNdx++;
		}
		// Each tree level is one row; e.g. height 600 with a deepest root of depth 3 gives rows
		// 200 apart.
		int yIncrement = currentSize.height / maxDepth;
		int startX = 0;

		wNdx = 0;

		for (LabeledDirectedSparseVertex r : roots)
		{
			// Root spans are proportional to width; e.g. widths 2 and 6 on an 800-wide canvas give
			// spans of 200 and 600, with truncation leftovers falling off the right edge.
			int width = (int) (currentSize.width * (widths[wNdx]) / totalWidth);
			wNdx++;
			// Roots sit at y = 10, and only roots lose the right margin.
			layout(r, startX, 10, Math.max((startX + width) - RIGHT_MARGIN, RIGHT_MARGIN), yIncrement);
			startX += width;
		}
	}

	/**
	 * Centres subRoot horizontally in [startX, endX] at startY, then recurses into its children,
	 * each yIncrement lower and given a slice of the same span.
	 */
	private void layout(LabeledDirectedSparseVertex subRoot, int startX, int startY, int endX, int yIncrement)
	{
		locations.put(subRoot, new Point((startX + endX) / 2, startY));
		Set childrenPlus = subRoot.getSuccessors();
		ArrayList<LabeledDirectedSparseVertex> children = new ArrayList<LabeledDirectedSparseVertex>();
		for (Object o : childrenPlus)
		{
			LabeledDirectedSparseVertex n = (LabeledDirectedSparseVertex) o;
			// A successor whose parent is another vertex is skipped here, so a vertex with several
			// predecessors is placed once, under its own parent.
			if (n.parent != subRoot)
				continue;
			children.add(n);
		}

		int numChildren = children.size();

		if (numChildren == 0)
			return;

		int childStartX = startX;

		LabeledDirectedSparseVertex[] ldsvChildren = new LabeledDirectedSparseVertex[children.size()];
		int ldsvChildrenNdx = 0;
		for (LabeledDirectedSparseVertex n : children)
		{
			ldsvChildren[ldsvChildrenNdx++] = n;
		}

		// Sorting fixes the left-to-right order of siblings, so the layout does not depend on set
		// iteration order.
		Arrays.sort(ldsvChildren, new LabeledDirectedSparseVertex.RightRankComparator());

		double totalWidth = 0;

		double[] widths = new double[numChildren];

		int wNdx = 0;

		// A single child gets the whole span of its parent
		if (numChildren == 1)
		{
			totalWidth = 1;
			widths[0] = 1;
		}
		else
		{
			for (LabeledDirectedSparseVertex n : ldsvChildren)
			{
				widths[wNdx] = n.width;
				totalWidth += n.width;
				wNdx++;
			}
		}

		wNdx = 0;
		for (LabeledDirectedSparseVertex child : ldsvChildren)
		{
			// E.g. a span of 0 to 900 and child widths 1 and 2 give slices 0 to 300 and 300 to
			// 900.
			int width = (int) ((endX - startX) * (widths[wNdx]) / totalWidth);
			wNdx++;
			layout(child, childStartX, startY + yIncrement, childStartX + width, yIncrement);
			childStartX += width;
		}
	}

	/**
	 * A root is any vertex that is not the parent-linked successor of some vertex; all parent
	 * links are collected first so the second pass can test every vertex against them.
	 */
	private Collection<LabeledDirectedSparseVertex> getRoots()
	{
		LinkedList<LabeledDirectedSparseVertex> roots = new LinkedList<LabeledDirectedSparseVertex>();
		Set vertices = getGraph().getVertices();
		IdentityHashMap<LabeledDirectedSparseVertex, LabeledDirectedSparseVertex> nonRoots = new IdentityHashMap<LabeledDirectedSparseVertex, LabeledDirectedSparseVertex>();
		for (Object o : vertices)
		{
			LabeledDirectedSparseVertex v = (LabeledDirectedSparseVertex) o;
			for (Object oc : v.getSuccessors())
			{
				LabeledDirectedSparseVertex c = (LabeledDirectedSparseVertex) oc;
				if (c.parent == v)
					nonRoots.put(c, c);
			}
		}
		for (Object o : vertices)
		{
			LabeledDirectedSparseVertex v = (LabeledDirectedSparseVertex) o;
			if (nonRoots.get(v) == null)
				roots.add(v);
		}
		return roots;
	}

	public void advancePositions()
	{
	}

	public void applyFilter(Graph graph)
	{
	}

	public void forceMove(Vertex vertex, double x, double y)
	{
		// The moved position lasts only until the next layout call clears the map.
		locations.put((LabeledDirectedSparseVertex) vertex, new Point((int) x, (int) y));
		fireStateChanged();
	}

	public Dimension getCurrentSize()
	{
		return currentSize;
	}

	public Graph getGraph()
	{
		return g;
	}

	public Point2D getLocation(ArchetypeVertex vertex)
	{
		return locations.get(vertex);
	}

	public String getStatus()
	{
		return null;
	}

	public Vertex getVertex(double x, double y)
	{
		// Only points closer than 50 count, so a click far from every vertex returns null.
		double closestDistance = 50;

		Vertex closest = null;
		for (Map.Entry<LabeledDirectedSparseVertex, Point2D> entry : locations.entrySet())
		{
			Point2D point = entry.getValue();
			if (closestDistance > point.distance(x, y))
			{
				closest = entry.getKey();
				closestDistance = point.distance(x, y);
			}
		}

		return closest;
	}

	public Vertex getVertex(double x, double y, double z)
	{
		return getVertex(x, y);
	}

	public Set getVisibleEdges()
	{
		return g.getEdges();
	}

	public Set getVisibleVertices()
	{
		return g.getVertices();
	}

	public double getX(Vertex vertex)
	{
		return locations.get(vertex).getX();
	}

	public double getY(Vertex vertex)
	{
		return locations.get(vertex).getY();
	}

	public boolean incrementsAreDone()
	{
		return true;
	}

	/**
	 * initialize or resize must run before restart, since layout reads currentSize.
	 */
	public void initialize(Dimension dims)
	{
		this.currentSize = dims;
		layout();
	}

	public boolean isIncremental()
	{
		return false;
	}

	public boolean isLocked(Vertex v)
	{
		return false;
	}

	// Not Implemented
	public void lockVertex(Vertex vertex)
	{
	}

	@Override
	public void resize(Dimension dims)
	{
		this.currentSize = dims;
		layout();
	}

	public void restart()
	{
		layout();
	}

	// Not Implemented
	public void unlockVertex(Vertex vertex)
	{
	}

	public Iterator getVertexIterator()
	{
		return g.getVertices().iterator();
	}

	public void addChangeListener(ChangeListener l)
	{
		changeSupport.addChangeListener(l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		changeSupport.removeChangeListener(l);
	}

	public ChangeListener[] getChangeListeners()
	{
		return changeSupport.getChangeListeners();
	}

	public void fireStateChanged()
	{
		changeSupport.fireStateChanged();
	}
}
