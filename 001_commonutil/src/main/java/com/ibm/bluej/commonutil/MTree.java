/*
 * Generic tree in which each position holds a node value, a linked list of children, a parent link
 * and a level. setParents sets parent links and levels from a chosen root. distance and isInterior
 * climb those links and compare levels, so they rely on setParents having run on the current
 * shape; spanningTree runs it first. spanningTree marks the paths from several trees up to their
 * nearest common ancestor and copies only the marked part. Trees are also parsed from and printed
 * as space-indented text, walked in pre-order, measured, and compared or hashed by node values and
 * child order alone.
 */
package com.ibm.bluej.commonutil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.TreeMap;

public abstract class MTree<N> implements Serializable, Cloneable,
        Iterable<MTree<N>>, ITree {

    private static final long serialVersionUID = 1L;

    /**
     * The value at this position; toString prints NULL when it is null.
     */
    public N node;
    /**
     * Returns the live children list itself, typed for the ITree interface.
     */
    public Collection<? extends ITree> getChildren() {
        return children;
    }

    public LinkedList<MTree<N>> children = new LinkedList<MTree<N>>();

    public MTree<N> parent;
    /**
     * Depth below the root last passed to setParents, that root being 0; adding or removing
     * children does not update it.
     */
    protected int level;
    /**
     * Nonzero marks a node on a path gathered by spanningTree; being transient, it is not
     * serialized and reads back as 0.
     */
    protected transient int marked = 0;

    // ---- cloning
    @SuppressWarnings("unchecked")
    @Override
    public MTree<N> clone() {
        // setParents(0) relevels the copy with itself as root and links each copied child back to
        // its new parent.
        MTree<N> dc = cloneHelp();
        dc.setParents(0);
        return dc;
    }

    private MTree<N> cloneHelp() {
        MTree<N> dc = shallowClone();
        // don't clone node, assume copy-by-reference is okay.
        // (nodes should be immutable)
        for (MTree<N> c : children) {
            // Each child is copied with clone, so every subtree is relevelled from 0 here and then
            // again by the outer setParents.
            dc.children.add(c.clone());
        }
        return dc;
    }

    /**
     * cloneHelp and copyMarked append copied children to the returned tree's children list, so any
     * children it already holds stay in the copy.
     */
    public abstract MTree<N> shallowClone();

    // ---- spanning tree functions
    public void clearMarked() {
        // Clears marks over this whole subtree so that an earlier spanningTree run leaves no stray
        // marks.
        marked = 0;
        for (MTree<N> child : children) {
            child.clearMarked();
        }
    }

    public MTree<N> spanningTree(MTree<N>[] criticalNodes) {
        return spanningTree(criticalNodes, null);
    }

    public MTree<N> spanningTree(MTree<N>[] criticalNodes,
            Map<MTree<N>, MTree<N>> origToCopy) {

        // The windings below compare levels and climb parents, so this subtree is relevelled with
        // this tree as level 0 first.
        setParents(); // just in case
        // Works on a copy so the caller's array is neither reordered nor overwritten while nodes
        // are wound upward.
        MTree<N>[] cns = new MTree[criticalNodes.length];
        System.arraycopy(criticalNodes, 0, cns, 0,
                criticalNodes.length);
        if (cns.length < 2) {
            return null;
        }
        clearMarked();
        // Sorted shallowest first, so cns[0] sets the level that every deeper node is wound up to.
        Arrays.sort(cns, new LevelComparator());

        // wind (and mark) the deepest up until they are all
        // at the same level
        int firstNdx = 1;
        // firstNdx skips nodes already at cns[0]'s level; every deeper one is marked and moved one
        // step up, and the loop repeats until all share that level, the sort holding because they
        // all move together. For levels 2,2,4,5, firstNdx stops at 2, giving 2,2,3,4, then
        // 2,2,2,3, then 2,2,2,2.
        while (true) {
            if (firstNdx < cns.length) {
                if (cns[firstNdx].level == cns[0].level) {
                    firstNdx++;
                    continue;
                }
            }
            for (int i = firstNdx; i < cns.length; i++) {
                cns[i].marked = 1;
                cns[i] = cns[i].parent;
                if (cns[i] == null) {
                    // A null parent means the climb left a root, so these nodes cannot share an
                    // ancestor.
                    throw new IllegalArgumentException(
                            "nodes not in same tree 1");
                }
            }
            if (firstNdx < cns.length) {
                continue;
            }
            // wind (and mark) until they come together
            boolean allSame;
            // With all at one level, each round marks every entry and steps each up once, until
            // all entries are the same node, their nearest common ancestor.
            do {
                allSame = true;
                for (int i = 1; i < cns.length; i++) {
                    if (cns[i] != cns[0]) {
                        allSame = false;
                        break;
                    }
                }
                if (!allSame) {
                    for (int i = 0; i < cns.length; i++) {
                        cns[i].marked = 1;
                        cns[i] = cns[i].parent;
                        if (cns[i] == null) {
                            throw new IllegalArgumentException(
                                    "nodes not in same tree 2");
                        }
                    }
                } else {
                    break;
                }
            } while (true);
            // grab the span and return it
            cns[0].marked = 1;
            MTree<N> span = cns[0].copyMarked(origToCopy);
            span.setParents(0);
            return span;
        }
    }

    public MTree<N> spanningTree(Iterable<? extends MTree<N>> criticalNodes) {
        return spanningTree(criticalNodes, null);
    }

    public MTree<N> spanningTree(Iterable<? extends MTree<N>> criticalNodes,
            Map<MTree<N>, MTree<N>> origToCopy) {
        LinkedList<MTree<N>> criticalList = new LinkedList<MTree<N>>();
        for (MTree<N> node : criticalNodes) {
            criticalList.add(node);
        }
        // Collects the nodes into an array and runs the array version.
        return spanningTree(criticalList.toArray(new MTree[criticalList.size()]), origToCopy);
    }

    protected MTree<N> copyMarked(Map<MTree<N>, MTree<N>> origToCopy) {
        // An unmarked node is left out with its whole subtree, even if marked nodes lie below it.
        if (marked == 0) {
            return null;
        }
        MTree<N> c = shallowClone();
        if (origToCopy != null) {
            origToCopy.put(this, c);
        }
        for (MTree<N> d : children) {
            MTree<N> cd = d.copyMarked(origToCopy);
            if (cd != null) {
                cd.parent = c;
                c.children.add(cd);
            }
        }
        return c;
    }

    public void setParents() {
        setParents(0);
    }

    protected void setParents(int level) {
        this.level = level;
        for (MTree<N> child : children) {
            child.parent = this;
            child.setParents(level + 1);
        }
    }

    /**
     * Tests whether query lies on the tree path between limit1 and limit2, both ends counting as
     * on it.
     */
    public boolean isInterior(MTree<N> limit1, MTree<N> limit2,
            MTree<N> query) {
        // After the swap limit2 is the deeper limit; no node on the path is deeper than it, so a
        // deeper query fails at once.
        if (limit1.level > limit2.level) {
            MTree<N> temp = limit1;
            limit1 = limit2;
            limit2 = temp;
        }
        if (query.level > limit2.level) {
            return false;
        }
        // The query lies between the limits when its distances to them add up to theirs; -1 is
        // the distance to a node of another tree.
        int keyD = distance(limit1, limit2);
        // For limits four edges apart, a query 1 edge from limit1 and 3 from limit2 lies on the
        // path; one at 1 and 5 does not.
        int d1 = distance(query, limit1);
        if (d1 == -1 || d1 > keyD) {
            return false;
        }
        int d2 = distance(query, limit2);
        if (d2 == -1 || d1 + d2 != keyD) {
            return false;
        }
        return true;
    }

    /**
     * Orders trees by stored level, shallowest first.
     */
    protected static class LevelComparator implements Comparator<MTree> {
        public int compare(MTree o1, MTree o2) {
            return o1.level - o2.level;
        }
    }

    // ---- distance functions
    public int distance(MTree<N> other) {
        return distance(this, other);
    }

    /**
     * Pre-order depth-first search returning the first tree whose node the finder accepts, or
     * null.
     */
    public MTree<N> findNode(FunST<? super N, Boolean> finder) {
        if (finder.f(node)) {
            return this;
        }
        for (MTree<N> c : children) {
            MTree<N> found = c.findNode(finder);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Same pre-order search by n.equals(node), so n must be non-null while node may be null.
     */
    public MTree<N> findNode(N n) {
        if (n.equals(node)) {
            return this;
        }
        for (MTree<N> c : children) {
            MTree<N> found = c.findNode(n);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public int distance(N n1, N n2) {
        // Each value resolves to the first tree in pre-order whose node equals it.
        return distance(findNode(n1), findNode(n2));
    }

    /**
     * Counts edges by climbing: the deeper node steps up alone, one edge per step, until levels
     * match, then both step up, two edges per step, until they meet. With root r over a and b, b
     * over c and c over d, distance(a,d) climbs d to c to b (2), then a and b to r (4). A null
     * parent gives -1.
     */
    private int distance(MTree<N> p1, MTree<N> p2) {
        int dist = 0;
        if (p1.level > p2.level) {
            MTree<N> temp = p1;
            p1 = p2;
            p2 = temp;
        }
        while (p1 != p2) {
            if (p1.level == p2.level) {
                p1 = p1.parent;
                p2 = p2.parent;
                dist += 2;
            } else {
                p2 = p2.parent;
                dist += 1;
            }
            if (p1 == null || p2 == null) {
                return -1;
            }
        }
        return dist;
    }

    // ---- Iterable
    private static class TreeIterator<N> implements Iterator<MTree<N>> {
        /**
         * Trees still to visit; the top is returned next.
         */
        Stack<MTree<N>> stack;

        public TreeIterator(MTree<N> n) {
            stack = new Stack<MTree<N>>();
            stack.push(n);
        }

        public boolean hasNext() {
            return !stack.isEmpty();
        }

        public MTree<N> next() {
            if (stack.isEmpty()) {
                throw new NoSuchElementException();
            }
            MTree<N> n = stack.pop();
            // Children are pushed last-first so the first child pops next, giving pre-order with
            // children in list order.
            Iterator<MTree<N>> dit = n.children.descendingIterator();
            while (dit.hasNext()) {
                stack.push(dit.next());
            }
            return n;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Builds a tree from lines indented with spaces, one node per line; treeMaker makes each empty
     * tree and nodeReader reads its node from the trimmed line.
     */
    public static <N> MTree<N> fromString(String treeStr,
            FunVT<? extends MTree<N>> treeMaker, FunST<String, N> nodeReader) {

        String[] lines = treeStr.split("\n");
        // Maps each indentation seen so far to the latest tree at that indentation; entries are
        // never removed.
        TreeMap<Integer, MTree<N>> indToTree = new TreeMap<Integer, MTree<N>>();

        for (String line : lines) {
            if (line.trim().length() == 0) {
                continue;
            }
            if (line.indexOf('\t') != -1) {
                throw new IllegalArgumentException("MTree.fromString "
                        + "can not have tabs as indentation");
            }
            MTree<N> t = treeMaker.f();
            t.node = nodeReader.f(line.trim());

            int ind = 0;
            while (line.charAt(ind) == ' ') {
                ind++;
            }
            // the parent is the most recent node with the largest smaller indentation
            MTree<N> parent = null;
            // Keys come in ascending order, so the last one below ind names the parent. For lines
            // a, " b", "  c", " d", b and d go under a and c under b.
            for (Map.Entry<Integer, MTree<N>> entry : indToTree.entrySet()) {
                if (entry.getKey() >= ind) {
                    break;
                }
                parent = entry.getValue();
            }
            if (parent != null) {
                parent.children.add(t);
            }
            indToTree.put(ind, t);
        }

        // The root is the latest tree at the smallest indentation, so earlier lines at that
        // indentation are not attached to it. Input with no nonblank line makes next throw
        // NoSuchElementException.
        MTree<N> root = indToTree.entrySet().iterator().next().getValue();
        root.setParents(0);
        return root;
    }

    public String toString(FunST<? super MTree<N>, String> fun) {
        return toString(0, fun);
    }

    public String toString() {
        return toString(0, null);
    }

    public String toString(int level) {
        return toString(level, null);
    }

    /**
     * Writes nested parentheses: the node text, a space, then the children with no separator
     * between them; a with children b and c gives (a (b)(c)).
     */
    public String toLispyString(FunST<MTree<N>, String> fun) {

        StringBuffer buf = new StringBuffer();
        buf.append("(");
        if (fun == null) {
            buf.append(node.toString());
        } else {
            buf.append(fun.f(this));
        }
        if (!children.isEmpty()) {
            buf.append(" ");
        }
        for (MTree<N> child : children) {
            buf.append(child.toLispyString(fun));
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * One line per node, indented by one space per level, the same indentation fromString reads.
     */
    private String toString(int level, FunST<? super MTree<N>, String> fun) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < level; i++) {
            buf.append(" ");
        }
        String nodeStr = null;
        if (fun == null) {
            if (node == null) {
                nodeStr = "NULL";
            } else {
                nodeStr = node.toString();
            }
        } else {
            nodeStr = fun.f(this);
        }
        buf.append(nodeStr).append("\n");
        for (MTree<N> child : children) {
            buf.append(child.toString(level + 1, fun));
        }
        return buf.toString();
    }

    // ---- size methods
    public int size() {
        // Counts every node of the subtree, this one included.
        int s = 1;
        for (MTree<N> child : children) {
            s += child.size();
        }
        return s;
    }
    public int getLevel()
    {
    	// Stored level, current only as of the last setParents.
    	return level;
    }

    public int getDepth() {
        // Counts the nodes on the longest downward path, so a lone node has depth 1.
        return getDepth(1);
    }

    private int getDepth(int current) {
        int maxDepth = current;
        for (MTree<N> child : children) {
            int d = child.getDepth(current + 1);
            if (d > maxDepth) {
                maxDepth = d;
            }
        }
        return maxDepth;
    }

    public int getWidth() {
        // Counts leaves; a lone node has width 1.
        if (children.size() == 0) {
            return 1;
        }
        int width = 0;
        for (MTree<N> child : children) {
            width += child.getWidth();
        }
        return width;
    }

    // ---- Iterable methods
    public Iterator<MTree<N>> iterator() {
        return new TreeIterator<N>(this);
    }

    // ---- hashCode over nodes and children, parents are not included.
    @Override
    public int hashCode() {
        return hashCode(0);
    }

    public int hashCode(int hash) {
        // Multiplies the running hash by 65599 (64 + 65536 - 1) and adds this node's hash. Nodes
        // are folded in pre-order, so child order changes the result and parents play no part.
        hash = node.hashCode() + (hash << 6) + (hash << 16) - hash;
        for (MTree<N> c : children) {
            hash = c.hashCode(hash);
        }
        return hash;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
        // Any MTree subclass can compare equal; the instanceof test also returns false for null.
        if (!(o instanceof MTree)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        return equalsFromTree((MTree<N>) o);
    }

    /**
     * Equal when node values are equal and the children match pairwise in order, recursively;
     * levels, parents and marks are ignored.
     */
    private boolean equalsFromTree(MTree<N> t) {

        if (children.size() != t.children.size()) {
            return false;
        }
        if (!node.equals(t.node)) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            MTree thisC = children.get(i);
            MTree tC = t.children.get(i);
            if (!thisC.equalsFromTree(tC)) {
                return false;
            }
        }
        return true;
    }

}
