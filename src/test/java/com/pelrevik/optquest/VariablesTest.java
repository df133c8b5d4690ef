/*
 * Tests how variables are defined and searched, through Model, which supplies a user objective
 * built from a function of the solution and counts Evaluate calls. Each test creates its
 * variables, adds them and then m.f to the model, runs Optimize, and checks the best solution
 * against a value it can work out by hand. Several objective functions assert inside Evaluate, so
 * a forbidden value reaching the evaluator fails the run itself. The last test maps bad
 * definitions to their error codes through assertError, which gives each check a fresh Model.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.ToDoubleFunction;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: continuous variables with a user objective, and the discrete kinds of variable. */
class VariablesTest {

    /** A model whose objective the test gives as a function of the solution. */
    static class Model extends COptQuestOptimization {
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        ToDoubleFunction<COptQuestSolution> value;
        int evaluations;

        /**
         * The constructor does not add f, so every test must call AddObjective(m.f) after adding
         * its variables.
         */
        Model(boolean maximize, ToDoubleFunction<COptQuestSolution> value) {
            this.value = value;
            if (maximize) f.SetMaximize(); else f.SetMinimize();
            SetRandomSeed(7);
        }

        @Override public void Evaluate(COptQuestSolution s) {
            evaluations++;
            s.SetObjectiveValue(f, value.applyAsDouble(s));
        }
    }

    static double sq(double v) { return v * v; }

    /** Job 1: (x-1)^2 + (y-3)^2 over x in [-4,6], y in [0,10]; optimum 0 at (1,3), minimized and maximized (negated). */
    @Test
    void continuousMinimizeAndMaximizeReachTheOptimum() throws COptQuestException {
        assertFalse(COptQuestOptimization.GetVersion().isBlank());
        for (boolean maximize : new boolean[] {false, true}) {
            COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", -4, 6);
            COptQuestContinuousVariable y = new COptQuestContinuousVariable("y", 0, 10);
            ToDoubleFunction<COptQuestSolution> dist = s -> sq(s.GetVariableValue(x) - 1) + sq(s.GetVariableValue(y) - 3);
            // When maximizing, the distance is negated, so the best point is (1, 3) in both
            // directions and dist is 0 there either way.
            Model m = new Model(maximize, s -> maximize ? -dist.applyAsDouble(s) : dist.applyAsDouble(s));
            m.AddVariable(x);
            m.AddVariable(y);
            m.AddObjective(m.f);
            m.Optimize();
            // With no iteration limit set, both runs stop at the demo budget: exactly 50
            // evaluations, all of them feasible.
            assertEquals(COptQuestOptimization.TERM_MAXDEMOITERATIONS, m.GetTerminationReason());
            assertTrue(m.GetTerminationReasonString().contains("demo"));
            assertEquals(50, m.evaluations);
            assertEquals(50, m.GetNumberOfFeasibleSolutions());
            assertEquals(0, m.GetNumberOfInfeasibleSolutions());
            COptQuestSolution best = m.GetBestSolution();
            assertEquals(0, dist.applyAsDouble(best), 0.05, "within 0.05 of the optimum");
            // The first of the Nth-best solutions is the best solution itself, and the second can
            // be no closer to (1, 3).
            assertEquals(best.GetIteration(), m.GetNthBestSolution(1).GetIteration());
            assertTrue(dist.applyAsDouble(m.GetNthBestSolution(2)) >= dist.applyAsDouble(best));
        }
    }

    /** SetMaximumIterations below the demo budget ends with TERM_MAXITERATIONS after that many solutions. */
    @Test
    void iterationLimitEndsTheRun() throws COptQuestException {
        COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", 0, 1);
        Model m = new Model(false, s -> s.GetVariableValue(x));
        m.AddVariable(x);
        m.AddObjective(m.f);
        // 20 is below the demo budget of 50, so the iteration limit ends the run first, after
        // exactly 20 evaluations.
        m.SetMaximumIterations(20);
        m.Optimize();
        assertEquals(COptQuestOptimization.TERM_MAXITERATIONS, m.GetTerminationReason());
        assertEquals(20, m.evaluations);
    }

    /** Job 2: one variable of each discrete kind, each with a known best value, in a separable objective. */
    @Test
    void discreteKindsReachTheirBestValues() throws COptQuestException {
        COptQuestIntegerVariable i = new COptQuestIntegerVariable("i", 0, 5);
        i.SetExclusiveRange(1, 4);                                   // leaves 0, 1, 4, 5
        COptQuestDiscreteVariable d = new COptQuestDiscreteVariable("d", 0, 1, 0.25);
        COptQuestBinaryVariable b = new COptQuestBinaryVariable("b");
        COptQuestDesignVariable g = new COptQuestDesignVariable("g", 1, 3, 1);
        COptQuestEnumerationVariable en = new COptQuestEnumerationVariable("en");
        // Enumeration values are added through three different calls; the cost term for en is 0
        // only when the value is 7.
        en.AddEnumerationValue(3);
        en.AddEnumerationValues(1, new double[] {7});
        en.AddEnumerationValues("11");
        COptQuestTupleVariable t = new COptQuestTupleVariable("t", new double[][] {{0, 0}, {1, 2}, {3, 1}});
        COptQuestGeolocationVariable geo = new COptQuestGeolocationVariable("geo",
            new double[][] {{40.7, -74.0}, {51.5, -0.1}, {48.9, 2.3}});
        // The minimum is traced term by term: d = 0.75, b = 1, g = 2, en = 7, tuple index 2
        // (second element 2) and geolocation index 2 (first coordinate 51.5) all give 0, while i
        // cannot be 3, so i = 4 adds 1, for a total of 1.0.
        ToDoubleFunction<COptQuestSolution> cost = s -> Math.abs(s.GetVariableValue(i) - 3)
            + Math.abs(s.GetVariableValue(d) - 0.75) + (1 - s.GetVariableValue(b)) + Math.abs(s.GetVariableValue(g) - 2)
            + Math.abs(s.GetVariableValue(en) - 7) + Math.abs(t.getTupleValue(s.GetVariableValue(t))[1] - 2)
            + Math.abs(geo.getTupleValue(s.GetVariableValue(geo))[0] - 51.5);
        Model m = new Model(false, s -> {
            // Failing here, inside Evaluate, proves that the excluded values are never even
            // proposed, not just never chosen.
            assertNotEquals(2.0, s.GetVariableValue(i));             // inside the exclusive range
            assertNotEquals(3.0, s.GetVariableValue(i));
            return cost.applyAsDouble(s);
        });
        for (COptQuestVariable v : new COptQuestVariable[] {i, d, b, g, en, t, geo}) m.AddVariable(v);
        // The discount rate is set to 0.05 but does not enter the cost.
        COptQuestDiscountRateVariable rate = new COptQuestDiscountRateVariable("rate");
        rate.SetCurrentValue(0.05);
        m.AddDiscountRate(rate);
        m.AddObjective(m.f);
        m.Optimize();
        COptQuestSolution best = m.GetBestSolution();
        assertEquals(1.0, cost.applyAsDouble(best), 1e-9, "i = 4 is the nearest allowed value to 3");
        assertEquals(4, best.GetVariableValue(i));
        // GetVariableValue on a tuple variable gives a 1-based index; getTupleValue turns index 2
        // into the second row, (1, 2).
        assertEquals(2, best.GetVariableValue(t));                   // the tuple (1,2)
        assertEquals(2, best.GetVariableValue(geo));                 // London
        COptQuestEnumerationVariable read = new COptQuestEnumerationVariable("read");
        read.AddEnumerationValues("11, 0.5, -2");                  // read as written, not as 11, 5, 2
        Model near = new Model(false, s -> Math.abs(s.GetVariableValue(read) - 0.5));
        near.AddVariable(read);
        near.AddObjective(near.f);
        near.Optimize();
        // The cost |v − 0.5| is 0 only at 0.5, so reaching it shows 0.5 was one of the values
        // read.
        assertEquals(0.5, near.GetBestSolution().GetVariableValue(read));
    }

    /** A step that does not divide the range keeps every value inside the bounds: 0..10 by 4 gives 0, 4, 8. */
    @Test
    void discreteStepStaysInsideTheBounds() throws COptQuestException {
        // From 0 in steps of 4, the next value after 8 would be 12, which is above 10; the
        // maximizing search must therefore settle on 8.
        COptQuestDiscreteVariable d = new COptQuestDiscreteVariable("d", 0, 10, 4);
        Model m = new Model(true, s -> {
            assertTrue(s.GetVariableValue(d) <= 10, "value " + s.GetVariableValue(d) + " above the upper bound");
            return s.GetVariableValue(d);
        });
        m.AddVariable(d);
        m.AddObjective(m.f);
        m.Optimize();
        assertEquals(8, m.GetBestSolution().GetVariableValue(d));
    }

    /** The corner search's mapper holds a discrete variable at its first step, then at its last: 0..10 by 2.5 gives 0, then 10. */
    @Test
    void discreteCornersMapToBothEnds() throws COptQuestException {
        // A 1-iteration Optimize is enough to build m.optimization.search, which the initializer
        // and Solution below need.
        COptQuestDiscreteVariable d = new COptQuestDiscreteVariable("d", 0, 10, 2.5);
        Model m = new Model(true, s -> s.GetVariableValue(d));
        m.AddVariable(d);
        m.AddObjective(m.f);
        m.SetMaximumIterations(1);
        m.Optimize();
        DiscreteSolutionInitializer corners = new DiscreteSolutionInitializer(m.optimization.search, "Binary");
        corners.initialize();
        Solution s = new Solution(m.optimization.search);
        s.setValue(d, 0);
        for (double end : new double[] {0, 10}) {
            // setDiscreteValues(true) must map d to its first step, 0, and false to its last, 10,
            // even though s was set to 0 before both calls.
            corners.setDiscreteValues(end == 0);
            assertTrue(corners.mapAndCheck(s, null), "corner " + end);
            assertEquals(end, s.getValue(d));
        }
    }

    /** A switched-off selection group holds its members at the lower bound; a small all-discrete space ends with every solution generated. */
    @Test
    void selectionGroupAndExhaustedDiscreteSpace() throws COptQuestException {
        COptQuestBinaryVariable on = new COptQuestBinaryVariable("sel");
        COptQuestIntegerVariable a = new COptQuestIntegerVariable("a", 0, 5);
        COptQuestIntegerVariable c = new COptQuestIntegerVariable("c", 0, 5);
        Model m = new Model(true, s -> {
            double vs = s.GetVariableValue(on), va = s.GetVariableValue(a), vc = s.GetVariableValue(c);
            if (vs == 0) assertEquals(0, va + vc, "members of a switched-off group sit at their lower bound");
            // When sel is 1, the value is a + 2c − 0.5ac: (0, 5) gives 10, (5, 0) gives 5 and (5,
            // 5) gives 2.5, so the maximum is 10 at a = 0, c = 5.
            return vs == 0 ? 3 : va + 2 * vc - 0.5 * va * vc;
        });
        m.AddVariable(on);
        m.AddVariable(a);
        m.AddVariable(c);
        COptQuestSelectionGroup group = new COptQuestSelectionGroup(on, 0);
        group.AddVariable(a);
        group.AddVariable(c);
        m.AddSelectionGroup(group);
        m.AddObjective(m.f);
        m.Optimize();
        assertEquals(COptQuestOptimization.TERM_OPTIMALFOUND, m.GetTerminationReason());
        // When sel is 0, both members sit at 0, giving 1 point; when sel is 1, a and c each take 6
        // values, giving 36. The 37 evaluations cover the whole space, which ends the run with
        // TERM_OPTIMALFOUND.
        assertEquals(37, m.evaluations);                             // 1 off + 6 x 6 on
        COptQuestSolution best = m.GetBestSolution();
        assertEquals(1, best.GetVariableValue(on));
        assertEquals(0, best.GetVariableValue(a));
        assertEquals(5, best.GetVariableValue(c));
    }

    /**
     * A functional interface that, unlike Consumer, lets a lambda throw the checked
     * COptQuestException.
     */
    interface Step { void run(COptQuestOptimization o) throws COptQuestException; }

    /**
     * Builds a fresh Model for each check, so nothing from an earlier case can trigger the
     * expected code; the exception message is shown if the code differs.
     */
    static void assertError(int code, Step step) {
        Model m = new Model(false, s -> 0);
        COptQuestException e = assertThrows(COptQuestException.class, () -> step.run(m));
        assertEquals(code, e.ErrorNumber(), e.getMessage());
    }

    /**
     * Casts o to Model to reach f, so it works only on models made by assertError.
     */
    static void optimizeWith(COptQuestOptimization o, COptQuestVariable v) throws COptQuestException {
        o.AddVariable(v);
        o.AddObjective(((Model) o).f);
        o.Optimize();
    }

    /** The rules a variable definition is checked against, each with its error code. */
    @Test
    void malformedVariablesAreReported() {
        // Covers a lower bound above the upper, a step of 0, a step of 2 over a range of 1, an
        // exclusive range that covers all of [0, 10], an empty enumeration, a ragged tuple,
        // geolocation rows of three values, a name starting with a digit, the name sin, names that
        // differ only in case, a binary upper bound of 3 and a second discount rate.
        assertError(-11088, o -> optimizeWith(o, new COptQuestContinuousVariable("x", 5, 1)));
        assertError(-13000, o -> optimizeWith(o, new COptQuestDiscreteVariable("x", 0, 1, 0)));
        assertError(-13001, o -> optimizeWith(o, new COptQuestDiscreteVariable("x", 0, 1, 2)));
        assertError(-1202, o -> {
            COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", 0, 10);
            x.SetExclusiveRange(-1, 11);
            optimizeWith(o, x);
        });
        assertError(-11094, o -> o.AddVariable(new COptQuestEnumerationVariable("x")));
        assertError(-11095, o -> new COptQuestTupleVariable("x", new double[][] {{1, 2}, {3}}));
        assertError(-11096, o -> new COptQuestGeolocationVariable("x", new double[][] {{1, 2, 3}, {4, 5, 6}}));
        // These name checks are reported by AddVariable itself, before Optimize runs.
        assertError(-11093, o -> o.AddVariable(new COptQuestContinuousVariable("1x", 0, 1)));
        assertError(-11083, o -> o.AddVariable(new COptQuestContinuousVariable("sin", 0, 1)));
        assertError(-11081, o -> {
            o.AddVariable(new COptQuestContinuousVariable("x", 0, 1));
            o.AddVariable(new COptQuestIntegerVariable("X", 0, 1));
        });
        assertError(-11021, o -> new COptQuestBinaryVariable("b").SetUpperBound(3));
        assertError(-11086, o -> {
            o.AddDiscountRate(new COptQuestDiscountRateVariable("r1"));
            o.AddDiscountRate(new COptQuestDiscountRateVariable("r2"));
        });
    }
}
