package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.FormulaTermCollection;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.OriginatingTermCollection;

/**
 * One grounding's member of a set or bag: the ground member is in the collection while this
 * create is active. When the member holds functions, their changes reach the collection's users
 * as MOD messages.
 */
public class MemberCreate extends ActiveCreate {
	private FormulaTermCollection<?> collection;
	private ATerm member;

	/**
	 * Private because the member must be grounded with the create itself as its updatable, which
	 * needs the instance first; makeMemberCreate does it in that order.
	 */
	private MemberCreate(FormulaTermCollection<?> collection) {
		this.collection = collection;
	}

	public static FormulaCreate makeMemberCreate(FormulaTermCollection<?> collection, ATerm member, Binds binds) {
		MemberCreate mc = new MemberCreate(collection);
		// Grounding with mc sends changes in the member's functions to update.
		mc.member = member.ground(binds, mc);
		mc.unlink = binds.popUnlinks();
		return mc;
	}

	public double getWeight() {
		// A member adds no weight to the world of its own.
		return 0;
	}

	protected void putIn() {
		collection.addMember(member);
	}

	protected void takeBack() {
		// Removes the same ground member that putIn added.
		collection.removeMember(member);
	}

	public void update(Function source, Object... msg) {
		collection.passUpdate(OriginatingTermCollection.MOD, member, source, msg);
	}

	public String toString() {
		return "MEMBER " + member;
	}
}
