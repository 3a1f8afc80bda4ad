package com.ibm.bluej.consistency.learning.multilevel;

import static org.junit.Assert.assertEquals;

import com.ibm.bluej.consistency.learning.LearningState;
import com.ibm.bluej.consistency.learning.ParamWeight;

import org.junit.Test;

public class LearningNodeTest {
	private static LearningNode node(Object[] inputs, ParamWeight[] weights, LearningNode[] outgoing) {
		LearningNode n = new LearningNode();
		n.inputs = inputs;
		n.weights = weights;
		n.outgoing = outgoing;
		n.nonlinear = new LinearOutputFunction();
		return n;
	}

	@Test
	public void backPropagationMovesEveryLayer() {
		ParamWeight w1 = new ParamWeight("w1", 0.5), w2 = new ParamWeight("w2", 3), bias = new ParamWeight("bias", 0);
		LearningNode out = node(null, new ParamWeight[] { w2, bias }, new LearningNode[0]);
		LearningNode hidden = node(new Object[] { 2.0 }, new ParamWeight[] { w1 }, new LearningNode[] { out });
		// Set after hidden exists, because hidden lists out as its outgoing node.
		out.inputs = new Object[] { hidden, 1.0 };
		assertEquals(3.0, out.getValue(), 1e-12); // 3 * (0.5 * 2) + 0
		// With a rate of 0.1: w2 gains 0.1 x 1 x hidden's 1, the bias 0.1 x 1 x 1, and w1 0.1 x 1
		// x w2's 3 x input 2 = 0.6.
		out.pushDelta(1.0, new LearningState());
		// the output layer moves by rate * error * input, the hidden one by its share of the error
		assertEquals(3.1, w2.getWeight(), 1e-12);
		assertEquals(0.1, bias.getWeight(), 1e-12);
		assertEquals(0.5 + 0.1 * 3 * 2, w1.getWeight(), 1e-12);
		// outputs were reset, so the next value is computed with the new weights
		assertEquals(3.1 * 1.1 * 2 + 0.1, out.getValue(), 1e-12);
	}
}
