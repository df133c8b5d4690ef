/*
 * Checks how solutions made by the caller enter a run, and how results are looked up once it ends.
 * Grid minimizes the squared distance to (3, 7) under x + y <= 10, with a fixed seed and a cap on
 * iterations. suggest builds a solution with CreateSolution, sets both variables and queues it
 * with AddSuggestedSolution before Optimize. Evaluate logs each point in call order and
 * MonitorStatus counts its calls, so tests can tie evaluation order, monitor count and lookup by
 * iteration together.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 12: creating, suggesting, evaluating and looking up solutions. */
class SolutionsTest {

    /** Minimize (x-3)^2 + (y-7)^2 on an 11 x 11 grid with x + y <= 10: optimum x = 3, y = 7. */
    static class Grid extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
        final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 10);
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        /**
         * The [x, y] pair of each evaluation, in call order.
         */
        final List<double[]> evaluated = new ArrayList<>();
        /**
         * Incremented once per MonitorStatus call and expected to equal the number of evaluations.
         */
        int monitored;

        Grid(int iterations) throws COptQuestException {
            AddVariable(x);
            AddVariable(y);
            COptQuestLEConstraint sum = new COptQuestLEConstraint("sum", 10);
            sum.AddVariable(x, 1);
            sum.AddVariable(y, 1);
            AddConstraint(sum);
            f.SetMinimize();
            AddObjective(f);
            SetMaximumIterations(iterations);
            // A fixed seed keeps the sequence of generated points the same from run to run.
            SetRandomSeed(3);
        }

        COptQuestSolution suggest(double vx, double vy) throws COptQuestException {
            COptQuestSolution s = CreateSolution();
            s.SetVariableValue(x, vx);
            s.SetVariableValue(y, vy);
            // The solution is only queued here. It is evaluated during Optimize.
            AddSuggestedSolution(s);
            return s;
        }

        @Override public void Evaluate(COptQuestSolution s) {
            double vx = s.GetVariableValue(x), vy = s.GetVariableValue(y);
            evaluated.add(new double[] {vx, vy});
            s.SetObjectiveValue(f, (vx - 3) * (vx - 3) + (vy - 7) * (vy - 7));
        }

        @Override public void MonitorStatus(COptQuestSolution s) {
            // This fails the run if the monitor ever sees a solution that has not been evaluated,
            // so monitoring must follow evaluation.
            assertTrue(s.IsEvaluated());
            monitored++;
        }
    }

    @Test
    void suggestedSolutionIsEvaluatedFirstAndEachSolutionIsMonitored() throws COptQuestException {
        Grid g = new Grid(40);
        g.suggest(6, 2);
        assertNotNull(g.CreateSolutionSet());
        g.Optimize();
        // The suggested (6, 2) must be the first point evaluated.
        assertArrayEquals(new double[] {6, 2}, g.evaluated.get(0));
        assertEquals(40, g.evaluated.size());
        assertEquals(40, g.monitored);
        assertEquals(40, g.GetNumberofCompletedIterations());
        // Iterations are numbered from 1. Index 1 is the suggested point and 40 is the last one
        // logged, while 0 and 41 are out of range and return null.
        COptQuestSolution first = g.GetIterationSolution(1);
        assertEquals(1, first.GetIteration());
        assertEquals(6, first.GetVariableValue(g.x));
        assertEquals(34, first.GetObjectiveValue());      // (6-3)^2 + (2-7)^2
        assertEquals(g.evaluated.get(39)[0], g.GetIterationSolution(40).GetVariableValue(g.x));
        assertNull(g.GetIterationSolution(0));
        assertNull(g.GetIterationSolution(41));
        COptQuestSolution best = g.GetBestSolution();
        assertEquals(3, best.GetVariableValue(g.x));
        assertEquals(7, best.GetVariableValue(g.y));
        assertEquals(0, best.GetObjectiveValue());
    }

    @Test
    void suggestionsAreMadeFeasibleAndDuplicatesDropped() throws COptQuestException {
        Grid g = new Grid(5);
        g.suggest(1, 2);
        g.suggest(9, 9);                        // violates x + y <= 10
        g.suggest(1, 2);                        // duplicate of the first
        g.Optimize();
        assertArrayEquals(new double[] {1, 2}, g.evaluated.get(0));
        // The second evaluation is the infeasible (9, 9) after repair, which must satisfy the sum
        // limit.
        assertTrue(g.evaluated.get(1)[0] + g.evaluated.get(1)[1] <= 10, "mapped onto the constraint");
        // A count of 1 shows that the repeated (1, 2) suggestion was not evaluated again.
        assertEquals(1, g.evaluated.stream().filter(v -> v[0] == 1 && v[1] == 2).count());
    }

    @Test
    void variablesCannotBeAddedAfterASuggestedSolution() throws COptQuestException {
        Grid g = new Grid(5);
        g.suggest(1, 2);
        // Adding a variable once a solution has been suggested must throw. The test checks only
        // the error number.
        COptQuestException e = assertThrows(COptQuestException.class,
                () -> g.AddVariable(new COptQuestIntegerVariable("z", 0, 1)));
        assertEquals(-11070, e.ErrorNumber());
    }
}
