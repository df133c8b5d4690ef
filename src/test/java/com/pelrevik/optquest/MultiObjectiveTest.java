/*
 * Three models cover three ways of combining objectives: a weighted sum of two objectives, a
 * frontier of two objectives kept as a non-dominated pattern, and one objective under a stepped
 * constraint that yields an efficient frontier. Each model sets random seed 7, and each test runs
 * Optimize once before reading results. A final test builds invalid setups and checks the error
 * number each one throws.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/** Job 8: weighted and frontier multi-objectives, the efficient and the pattern frontier. */
class MultiObjectiveTest {

    static class Weighted extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10), y = new COptQuestIntegerVariable("y", 0, 10);
        final COptQuestUserControlledObjective a = new COptQuestUserControlledObjective("a"), b = new COptQuestUserControlledObjective("b");

        Weighted() throws COptQuestException {
            AddVariable(x); AddVariable(y);
            a.SetMaximize(); b.SetMinimize();
            COptQuestWeightedMultiObjective m = new COptQuestWeightedMultiObjective("m");
            m.SetMaximize();
            m.AddObjective(a, 2); m.AddObjective(b, 1);   // maximize 2a - b
            AddObjective(m);
            SetRandomSeed(7);
        }

        @Override public void Evaluate(COptQuestSolution s) {
            double vx = s.GetVariableValue(x), vy = s.GetVariableValue(y);
            s.SetObjectiveValue(a, vx + vy);
            // b grows with the distance from (3, 8), with the y term doubled; x = 4, y = 8 gives a
            // = 12, b = 1, so 2a - b = 23, and y = 9 gives a = 13, b = 3, also 23.
            s.SetObjectiveValue(b, (vx - 3) * (vx - 3) + 2 * (vy - 8) * (vy - 8));
        }
    }

    @Test
    void weightedSumReachesItsOptimum() throws COptQuestException {
        Weighted w = new Weighted();
        w.Optimize();
        COptQuestSolution best = w.GetBestSolution();
        double x = best.GetVariableValue(w.x), y = best.GetVariableValue(w.y);
        // 2(x+y) - (x-3)^2 - 2(y-8)^2 is largest (23) at x = 4, y = 8 or 9
        assertEquals(4, x);
        assertEquals(23, 2 * (x + y) - (x - 3) * (x - 3) - 2 * (y - 8) * (y - 8), 1e-9);
        // The internal objective value of the best solution is the combined 2a - b, not a or b
        // alone.
        assertEquals(23, best.getSolution().getObjectiveValue(), 1e-9);
        assertEquals(COptQuestOptimization.TERM_MAXDEMOITERATIONS, w.GetTerminationReason());
    }

    static class Frontier extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 100);
        final COptQuestUserControlledObjective a = new COptQuestUserControlledObjective("a"), b = new COptQuestUserControlledObjective("b");

        Frontier() throws COptQuestException {
            AddVariable(x);
            a.SetMinimize(); b.SetMinimize();
            COptQuestFrontierMultiObjective m = new COptQuestFrontierMultiObjective("m");
            m.AddObjective(a); m.AddObjective(b);
            AddObjective(m);
            SetRandomSeed(7);
        }

        @Override public void Evaluate(COptQuestSolution s) {
            double v = s.GetVariableValue(x);
            // a is smallest at x = 20 and b at x = 60; between them, lowering one raises the
            // other, which makes that interval the Pareto set.
            s.SetObjectiveValue(a, (v - 20) * (v - 20));
            s.SetObjectiveValue(b, (v - 60) * (v - 60));
        }
    }

    @Test
    void frontierKeepsOnlyNonDominatedPoints() throws COptQuestException {
        Frontier f = new Frontier();
        f.Optimize();
        ArrayList<COptQuestSolution> pattern = f.GetPatternFrontier();
        assertTrue(pattern.size() >= 5, "frontier points: " + pattern.size());
        // Pareto set of (x-20)^2, (x-60)^2 is 20 <= x <= 60
        for (COptQuestSolution s : pattern) {
            double x = s.GetVariableValue(f.x);
            assertTrue(x >= 20 && x <= 60, "dominated point x = " + x);
        }
        // Sorted by a minimized objective, the best (smallest a) comes last
        ArrayList<COptQuestSolution> byA = f.GetPatternFrontier(f.a);
        for (int i = 1; i < byA.size(); i++)
            assertTrue(byA.get(i - 1).GetVariableValue(f.x) >= byA.get(i).GetVariableValue(f.x));
        assertEquals(0, f.GetNumberEfficientFrontier());   // no variable constraint, no efficient frontier
    }

    static class Efficient extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10), y = new COptQuestIntegerVariable("y", 0, 10);
        final COptQuestUserControlledObjective a = new COptQuestUserControlledObjective("a");
        /**
         * Counts calls to the overridden EfficientFrontier callback, which the test compares with
         * the number of stored frontier points.
         */
        int frontierCalls = 0;

        Efficient() throws COptQuestException {
            AddVariable(x); AddVariable(y);
            a.SetMaximize();
            AddObjective(a);
            AddConstraint(new COptQuestStringConstraint("c", "x + 3*y <= (4, 8, 12)"));   // three frontier steps
            SetRandomSeed(7);
        }

        @Override public void Evaluate(COptQuestSolution s) {
            double vx = s.GetVariableValue(x), vy = s.GetVariableValue(y);
            // For n = 1..3 the point (n, n) uses exactly x + 3y = 4n, filling its step; for
            // example (2, 2) scores 2 + 4 - 0.4 = 5.6, ahead of (0, 2) at 4 and (5, 1) at 4.5.
            s.SetObjectiveValue(a, vx + 2 * vy - 0.1 * vx * vx);
        }

        @Override public void EfficientFrontier() { frontierCalls++; }
    }

    @Test
    void efficientFrontierHoldsTheBestOfEachConstraintStep() throws COptQuestException {
        Efficient e = new Efficient();
        e.Optimize();
        // One point per step; a run that ends on a step boundary also keeps the last step's copy.
        assertTrue(e.GetNumberEfficientFrontier() >= 3);
        assertEquals(e.GetNumberEfficientFrontier(), e.frontierCalls);
        // best of x + 2y - 0.1x^2 under x + 3y <= 4, 8, 12 (by hand): (1,1), (2,2), (3,3)
        for (int n = 1; n <= 3; n++) {
            COptQuestSolution s = e.GetNthEfficientFrontier(n);
            assertEquals(n, s.GetVariableValue(e.x));
            assertEquals(n, s.GetVariableValue(e.y));
            assertTrue(e.IsNthEfficientFrontierFeasible(n));
        }
        // Past the last stored point the getter returns null; frontier indices start at 1, so
        // index 0 is not reported as feasible.
        assertNull(e.GetNthEfficientFrontier(e.GetNumberEfficientFrontier() + 1));
        assertFalse(e.IsNthEfficientFrontierFeasible(0));
    }

    @Test
    void multiObjectiveMistakesAreReported() throws COptQuestException {
        COptQuestOptimization o = new COptQuestOptimization();
        o.AddVariable(new COptQuestIntegerVariable("x", 0, 5));
        COptQuestFrontierMultiObjective one = new COptQuestFrontierMultiObjective("m");
        one.AddObjective(new COptQuestUserControlledObjective("a"));
        o.AddObjective(one);
        // A frontier with only one component objective is accepted by AddObjective and fails at
        // Optimize.
        assertEquals(-11046, assertThrows(COptQuestException.class, o::Optimize).ErrorNumber());

        COptQuestOptimization single = new COptQuestOptimization();
        single.AddObjective(new COptQuestUserControlledObjective("a"));
        // Asking for the pattern frontier sorted by an objective outside the problem throws
        // -11045. The weighted objective gives the same number for a coefficient on an objective
        // it does not hold and for an index past its single component.
        assertEquals(-11045, assertThrows(COptQuestException.class,
                () -> single.GetPatternFrontier(new COptQuestUserControlledObjective("b"))).ErrorNumber());

        COptQuestWeightedMultiObjective m = new COptQuestWeightedMultiObjective("m");
        m.AddObjective(new COptQuestUserControlledObjective("a"), 1);
        assertEquals(-11045, assertThrows(COptQuestException.class,
                () -> m.SetObjectiveCoefficient(new COptQuestUserControlledObjective("b"), 2)).ErrorNumber());
        assertEquals(-11045, assertThrows(COptQuestException.class, () -> m.GetCoefficientAt(1)).ErrorNumber());
    }
}
