/*
 * Exercises parameter learning on its own LearningState per test. Parameters are ParamWeight
 * objects keyed by ATerm arrays and fetched or created by instance. WorldWeightParam sums
 * parameters times coefficients plus a constant, and update rules move those parameters. The tests
 * cover badDelta, DeltaOnly, averaging over timesteps, text save, load and merge, VariationRank,
 * RankLearn and MultiObjInitializer. No state is shared between tests.
 */
package com.ibm.bluej.consistency.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.commonutil.IdentitySet;
import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.consistency.halfbaked.MultiObjInitializer;
import com.ibm.bluej.consistency.learning.coordescent.RankLearn;
import com.ibm.bluej.consistency.learning.coordescent.WorldWeightFunction;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.StringTerm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Test;

public class LearningTest {
	/**
	 * Strings become StringTerm and every other part is cast to Integer for a NumberTerm; any
	 * other type throws ClassCastException.
	 */
	private static ATerm[] key(Object... parts) {
		ATerm[] k = new ATerm[parts.length];
		for (int i = 0; i < parts.length; i++)
			k[i] = parts[i] instanceof String ? new StringTerm((String) parts[i]) : new NumberTerm((Integer) parts[i]);
		return k;
	}

	/**
	 * A world whose weight is coef times the parameter's current weight.
	 */
	private static WorldWeightParam world(Learnable l, double coef) {
		WorldWeightParam w = new WorldWeightParam();
		w.update(l, coef);
		return w;
	}

	@Test
	public void badDeltaLowersItsOwnScore() {
		LearningState s = new LearningState();
		ParamWeight a = s.instance(key("a")), b = s.instance(key("b"));
		a.value.value = 1;
		b.value.value = -2;
		WorldWeightParam d = new WorldWeightParam();
		d.update(a, 2);
		d.update(b, -1);
		d.update(0.5);
		// 2 * 1 + (-1) * (-2) + 0.5 = 4.5, so update(double) adds a constant term.
		assertEquals(4.5, d.getWeight(), 1e-9);
		d.badDelta(s);
		// each parameter moves against its coefficient, so the delta's weight drops
		assertTrue(a.getWeight() < 1 && b.getWeight() > -2);
		assertTrue(d.getWeight() < 4.5);
		// difference is first minus second: lowering it raises the second world
		WorldWeightParam worse = world(a, 1), better = world(b, 1);
		double gap = better.getWeight() - worse.getWeight();
		// worse minus better, so its weight is the negative of gap.
		WorldWeightParam diff = WorldWeightParam.difference(worse, better);
		assertEquals(-gap, diff.getWeight(), 1e-9);
		diff.badDelta(s);
		assertTrue(better.getWeight() - worse.getWeight() > gap);
		diff.switchDeltaDirection();
		// After switching direction the delta reads better minus worse.
		assertEquals(better.getWeight() - worse.getWeight(), diff.getWeight(), 1e-9);
	}

	@Test
	public void deltaOnlyUpdatesWhenTheWeightDisagreesWithTheObjective() {
		LearningState s = new LearningState();
		ParamWeight p = s.instance(key("p"));
		DeltaOnly d = new DeltaOnly();
		d.addWeight(p, 1); // no delta begun: dropped
		d.beginDelta();
		d.addWeight(p, 1);
		// objective improved, weight 0 did not: the parameter goes up
		assertTrue(d.endDelta(s, 2, 1));
		assertTrue(p.getWeight() > 0);
		// Each endDelta advances the timestep by one, whether or not it updated.
		assertEquals(1, s.getTimestep());
		// objective improved and the weight agrees: no update, the timestep still advances
		d.beginDelta();
		d.addWeight(p, 1);
		assertFalse(d.endDelta(s, 2, 1));
		// objective got worse while the weight went up: the parameter goes down
		double before = p.getWeight();
		// No beginDelta before this call, yet p still moves, so the delta from the previous round
		// is still in effect.
		assertTrue(d.endDelta(s, 1, 2));
		assertTrue(p.getWeight() < before);
		// Three endDelta calls, three timesteps.
		assertEquals(3, s.getTimestep());
	}

	@Test
	public void averageWeighsValuesByTheirTimesteps() {
		LearningState s = new LearningState();
		// A key led by NON_WEIGHT: below, averaging leaves its current value 1 in place rather
		// than the mean (7 * 10 + 1 * 10) / 20 = 4.
		ParamWeight p = s.instance(key("p")), fixed = s.instance(new ATerm[] { ParamWeight.NON_WEIGHT, new StringTerm("x") });
		p.value.value = 2;
		fixed.value.value = 7;
		s.timestep = 10;
		p.pushDelta(2, s); // 2 from 0 to 10, 4 from 10 to 20
		fixed.pushDelta(-6, s);
		s.timestep = 20;
		s.setParametersToAverage();
		// (2 * 10 + 4 * 10) / 20 = 3.
		assertEquals(3, p.getWeight(), 1e-12);
		assertEquals(1, fixed.getWeight(), 1e-12);
		// Averaging also records the timestep, 20, in the TIMESTEP_KEY parameter.
		assertEquals(20, s.instance(LearningState.TIMESTEP_KEY).getWeight(), 0);
		// the mean counts as the value from now on
		s.timestep = 40;
		s.setParametersToAverage();
		assertEquals(3, p.getWeight(), 1e-12);
	}

	@Test
	public void averagingCheckAgreesWithTheDenseAverage() {
		// Output of LearningState.main is captured and the real streams restored in finally, even
		// if main throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buf);
		System.setOut(capture);
		System.setErr(capture);
		try {
			LearningState.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String text = buf.toString();
		assertFalse(text, text.contains("Too different") || text.contains("NaN"));
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the "~="
		// lines exactly: 50 comparisons.
		assertEquals(50, text.split("~=", -1).length - 1);
	}

	@Test
	public void parameterTextRoundTripKeepsKeyTypes() {
		LearningState s = new LearningState();
		s.instance(key("smokes", "3")).value.value = 1.5; // a string that looks like a number
		s.instance(key("smokes", 3)).value.value = -2;
		s.instance(key("a b,c=d", "x")).value.value = 0.25;
		s.timestep = 42;
		// Stores the current timestep, 42, in the TIMESTEP_KEY parameter so it is saved with the
		// text.
		s.recordTimestep();
		String text = s.allToString();
		LearningState r = new LearningState();
		r.load(text.split("\n"));
		assertEquals(text, r.allToString());
		assertEquals(42, r.getTimestep());
		assertEquals(1.5, r.instance(key("smokes", "3")).getWeight(), 0);
		assertEquals(-2, r.instance(key("smokes", 3)).getWeight(), 0);
		assertEquals(0.25, r.instance(key("a b,c=d", "x")).getWeight(), 0);
		// loading again overwrites the values in place
		ParamWeight kept = r.instance(key("smokes", 3));
		// The line format is the parameter name, " = ", then the value.
		r.load(new String[] { s.instance(key("smokes", 3)).getName() + " = 5.0" });
		// Loading reuses the existing ParamWeight object rather than replacing it.
		assertSame(kept, r.instance(key("smokes", 3)));
		assertEquals(5, kept.getWeight(), 0);
	}

	@Test
	public void mergeCountsBothTimesteps() {
		LearningState s = new LearningState();
		s.timestep = 300;
		s.recordTimestep();
		// Merge adds the incoming timestep count to the recorded one: 300 + 100 = 400.
		s.merge(new String[] { "T_{SAMPLERANK_TIMESTEPS} = 100.0" });
		s.recordTimestep();
		assertEquals(400, s.instance(LearningState.TIMESTEP_KEY).getWeight(), 0);
	}

	@Test
	public void variationRankOrdersVariationsBySatisfaction() {
		LearningState s = new LearningState();
		ParamWeight good = s.instance(key("good")), bad = s.instance(key("bad"));
		VariationRank vr = new VariationRank(s);
		ArrayList<Pair<WorldWeightParam, Double>> vars = new ArrayList<Pair<WorldWeightParam, Double>>();
		vars.add(Pair.make(world(good, 1), 1.0));
		vars.add(Pair.make(world(bad, 1), 0.5));
		for (int i = 0; i < 50; i++)
			vr.variationRank(vars);
		// the better variation leads by the margin times the satisfaction gap
		assertTrue(good.getWeight() - bad.getWeight() > 0.5);
		// 50 rounds over two variations advance the timestep by 4 per round, 200 in all.
		assertEquals(200, s.getTimestep());
		assertTrue(vr.recencyWeightedAccuracy > 0.9);
		// finish may change the values, but the ordering still holds afterwards.
		vr.finish();
		assertTrue(good.getWeight() > bad.getWeight());

		ArrayList<WorldWeightParam> goods = new ArrayList<WorldWeightParam>(), bads = new ArrayList<WorldWeightParam>();
		goods.add(world(good, 1));
		bads.add(world(bad, 3));
		for (int i = 0; i < 50; i++)
			vr.multiVariationRank(goods, bads);
		// The good world weighs good * 1 and the bad one bad * 3; the 0.2 leaves room below a
		// margin of 1.
		assertTrue(good.getWeight() > 3 * bad.getWeight() + 1 - 0.2);
	}

	@Test
	public void rankLearnPushesTheHigherGainAbove() {
		LearningState s = new LearningState();
		ParamWeight a = s.instance(key("a")), b = s.instance(key("b")), scale = s.instance(key("scale"));
		scale.value.value = 2;
		IdentitySet<ParamWeight> fixed = new IdentitySet<ParamWeight>();
		fixed.add(scale);
		// scale sits in high's fixed set, so updates may only move a.
		WorldWeightFunction high = new WorldWeightFunction(0, fixed), low = new WorldWeightFunction(1, new IdentitySet<ParamWeight>());
		high.addTerm(1, a, scale); // linear in a while scale is held
		low.addTerm(1, b);
		ArrayList<Pair<WorldWeightFunction, Double>> scoreToGain = new ArrayList<Pair<WorldWeightFunction, Double>>();
		scoreToGain.add(Pair.make(high, 1.0));
		scoreToGain.add(Pair.make(low, 0.0));
		// Before learning, high ranks below low despite its larger gain.
		assertTrue(high.getValue() < low.getValue());
		for (int i = 0; i < 40; i++)
			RankLearn.learn(s, scoreToGain, 0.5);
		assertTrue(high.getValue() > low.getValue());
		// The fixed parameter is never updated.
		assertEquals(2, scale.getWeight(), 0);
		// ranked beyond the margin, the pair is left as it is
		double gap = high.getValue() - low.getValue();
		long steps = s.getTimestep();
		RankLearn.learn(s, scoreToGain, 0.5);
		// No timestep and no value change: an already well-ranked pair triggers no update.
		assertEquals(steps, s.getTimestep());
		assertEquals(gap, high.getValue() - low.getValue(), 0);
	}

	@Test
	public void multiObjInitializerStartsNewParameters() {
		ArrayList<ATerm[]> spec = new ArrayList<ATerm[]>();
		spec.add(key("obj", "f1"));
		spec.add(key("obj"));
		LearningState s = new LearningState();
		InitializerFunction init = new MultiObjInitializer(spec, new double[] { 0.7, 0.2 });
		// The key obj,f1,x gets 0.7 from the obj,f1 specifier, not 0.2 from obj; obj,f2 below
		// falls back to the obj specifier.
		assertEquals(0.7, s.instance(key("obj", "f1", "x"), init, 0).getWeight(), 0);
		assertEquals(0.2, s.instance(key("obj", "f2"), init, 0).getWeight(), 0);
		// only a new key is initialized
		ParamWeight p = s.instance(key("obj", "f2"));
		p.value.value = 5;
		assertEquals(5, s.instance(key("obj", "f2"), init, 0).getWeight(), 0);
		// With a null initializer the last argument, 1, becomes the starting value.
		assertNotSame(p, s.instance(key("other"), null, 1));
		assertEquals(1, s.instance(key("other")).getWeight(), 0);
		try {
			// A key no specifier matches raises an Error instead of defaulting.
			s.instance(key("unknown", "z"), init, 0);
			throw new AssertionError("no spec matches");
		} catch (Error e) {
			assertTrue(e.getMessage().startsWith("Could not find specifiers"));
		}
	}
}
