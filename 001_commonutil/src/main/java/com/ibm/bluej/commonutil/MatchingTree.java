/*
 * Pattern tree whose positions where isNamedVar is true are numbered as slots in pre-order from 0.
 * matchesAtRoot matches the pattern at a target's root, filling a binds array through each node's
 * matches, which returns the next bind position or -1. matches tries this at every target subtree.
 * Slots are counted, listed and found by number with the same pre-order walk, and destructiveBind
 * hands a value to one slot's node.
 */
package com.ibm.bluej.commonutil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public abstract class MatchingTree<N extends MatchingNode> extends MTree<N>
        implements IMatchingTree {

	private static final long serialVersionUID = -8315184307968300401L;

	protected abstract boolean isNamedVar();

	@Override
	public MatchingTree<N> clone() {
		return (MatchingTree<N>) super.clone();
	}

	/**
	 * Counts slots over this subtree; findSlots needs an array at least this long.
	 */
	public int slotCount() {
		int sc = 0;
		if (isNamedVar()) {
			sc++;
		}
		for (MTree<N> c : children) {
			sc += ((MatchingTree<N>) c).slotCount();
		}
		return sc;
	}

	public MatchingTree<N> getSlotByNumber(int slotNumber) {
		MatchingTree<N>[] found = new MatchingTree[1];
		// found[0] stays null when the number is out of range.
		findSlotNumber(slotNumber, found);
		return found[0];
	}

	public void findSlots(MatchingTree<N>[] slots) {
		findSlotsR(0, slots);
	}

	private int findSlotsR(int slotNumber, MatchingTree<N>[] slots) {
		if (isNamedVar()) {
			slots[slotNumber] = this;
			slotNumber++;
		}
		for (MTree<N> mtc : children) {
			MatchingTree<N> c = (MatchingTree) mtc;
			slotNumber = c.findSlotsR(slotNumber, slots);
		}
		return slotNumber;
	}

	/**
	 * Returns how many slots its subtree held up to the stop. With a non-slot root over slots c1
	 * and c2, asking for 1 sees c1 return 1, then asks c2 for 0, which is c2.
	 */
	private int findSlotNumber(int slotNumber, MatchingTree<N>[] found) {
		int totalSlotsFound = 0;

		if (isNamedVar()) {
			totalSlotsFound = 1;
		}

		if (slotNumber == totalSlotsFound - 1) {
			found[0] = this;
			return totalSlotsFound;
		}

		for (MTree<N> mtc : children) {
			MatchingTree<N> c = (MatchingTree) mtc;
			int sf = c.findSlotNumber(slotNumber - totalSlotsFound, found);
			totalSlotsFound += sf;
			if (totalSlotsFound - 1 == slotNumber) {
				break;
			}
		}
		return totalSlotsFound;
	}

	private Collection<ITree[]> matchAll(final ITree target) {
		int slotCount = slotCount();
		Collection<ITree[]> prevBinds = new ArrayList<ITree[]>();
		ITree[] binds = new ITree[slotCount];
		int bp = 0;
		while ((bp = nextMatchAtRoot(target, prevBinds, binds, 0)) != -1) {
			prevBinds.add(binds);
			binds = new ITree[slotCount];
		}
		return prevBinds;
	}

	private int nextMatchAtRoot(ITree target,
			Collection<ITree[]> prevBinds, ITree[] binds, int bindPos) {
		int bp = node.matches(target, binds, bindPos);
		if (bp > bindPos) {
			for (ITree[] prevBind : prevBinds) {
				if (prevBind[bindPos] == binds[bindPos]) {
					return -1;
				}
			}
		}
		if (bp != -1) {
			bindPos = bp;
			if (target.getChildren().size() < children.size()) {
				return -1;
			}

			// each target child may be matched by at most one pattern child
			HashSet<Integer> toSkip = new HashSet<Integer>();
			for (MTree<N> c : children) {
				MatchingTree<N> m = (MatchingTree<N>) c;

				int foundBindPos = -1;
				int targetNdx = 0;
				for (ITree t : target.getChildren()) {
					if (!toSkip.contains(targetNdx) && (foundBindPos = m.matchesAtRoot(t, binds, bindPos)) != -1) {
						bindPos = foundBindPos;
						toSkip.add(targetNdx);
						break;
					}
					targetNdx++;
				}
				if (foundBindPos == -1) {
					return -1;
				}
			}
			return bindPos;
		} else {
			return -1;
		}
	}
	
	/**
	 * The root must match; then each pattern child in turn takes the first target child after the
	 * previous match that it matches, with no backtracking. Extra target children are allowed.
	 */
	public int matchesAtRoot(ITree target, ITree[] binds, int bindPos) {
		int bp = node.matches(target, binds, bindPos);
		if (bp != -1) {
			bindPos = bp;
			if (target.getChildren().size() < children.size()) {
				return -1;
			}

			// pattern children must match target children in order
	        int skipToTargetNdx = 0;
			for (MTree<N> c : children) {
				MatchingTree<N> m = (MatchingTree<N>) c;

				int foundBindPos = -1;
				int targetNdx = 0;
				for (ITree t : target.getChildren()) {
					if (targetNdx >= skipToTargetNdx && (foundBindPos = m.matchesAtRoot(t, binds, bindPos)) != -1) {
						bindPos = foundBindPos;
						skipToTargetNdx = targetNdx + 1;
						break;
					}
					targetNdx++;
				}
				if (foundBindPos == -1) {
					return -1;
				}
			}
			return bindPos;
		} else {
			return -1;
		}
	}

	public boolean matches(ITree target, ITree[] binds) {
		if (matchesAtRoot(target, binds, 0) != -1) {
			return true;
		}

		// Tries the target root first, then each descendant depth-first, stopping at the first
		// match.
		for (ITree c : target.getChildren()) {
			if (matches(c, binds)) {
				return true;
			}
		}
		return false;

	}

	public void destructiveBind(int slotNumber, ITree n) {
		// Calls bind on the slot's own node, so this pattern itself is changed.
		MatchingTree<N> s = getSlotByNumber(slotNumber);
		s.node.bind(n);
	}

}
