/*
 * Runs small integer-grid problems through the optimizer under different search choices and checks
 * that each run still lands on the known optimum. Grid supplies two integer variables and one
 * user-controlled objective. It logs every evaluated point as an "x,y" string and reports the best
 * solution in the same form, so tests compare plain strings such as "3.0,7.0". Each test builds
 * fresh problems, applies one setting before Optimize, and asserts on the best point, the
 * termination reason or the evaluation log. Separate tests cover rejected precision values and
 * writing search parameters to a file and reading them back.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: meta-heuristics, DOE types, analysis and search settings, random seed (demo mode, 50 solutions). */
class SearchChoicesTest {

    /**
     * Integer grid 0..hi squared. Minimize (x-3)^2 + (y-7)^2 (optimum 3, min(7, hi)), or, with corner,
     * maximize x + 2y (optimum hi, hi).
     */
    static class Grid extends COptQuestOptimization {
        /**
         * Assigned in the constructor rather than inline because the upper bound hi comes from its
         * argument.
         */
        final COptQuestIntegerVariable x, y;
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        /**
         * Picks both the objective sense in the constructor and the formula in Evaluate, so the
         * two always match.
         */
        final boolean corner;
        /**
         * Every point passed to Evaluate, in call order. Tests use it to compare runs, count
         * distinct points and bound the number of evaluations.
         */
        final List<String> evaluated = new ArrayList<>();

        Grid(int hi, boolean corner) throws COptQuestException {
            this.corner = corner;
            x = new COptQuestIntegerVariable("x", 0, hi);
            y = new COptQuestIntegerVariable("y", 0, hi);
            AddVariable(x);
            AddVariable(y);
            // With corner, x + 2y on 0..10 peaks at 10 + 20 = 30 at (10, 10). Otherwise the
            // squared distance is 0 at (3, 7).
            if (corner) f.SetMaximize(); else f.SetMinimize();
            AddObjective(f);
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            // A null solution is skipped without logging it or setting an objective value.
            if (s == null) return;
            double a = s.GetVariableValue(x), b = s.GetVariableValue(y);
            // The point is logged before the objective is set, so repeated points show up here
            // when the duplicate check is off.
            evaluated.add(a + "," + b);
            s.SetObjectiveValue(f, corner ? a + 2 * b : (a - 3) * (a - 3) + (b - 7) * (b - 7));
        }

        String best() {
            COptQuestSolution b = GetBestSolution();
            // Concatenating doubles yields text like "3.0,7.0", which is why the expected strings
            // carry ".0".
            return b.GetVariableValue(x) + "," + b.GetVariableValue(y);
        }
    }

    @Test
    void eachMetaHeuristicReachesTheOptimum() throws COptQuestException {
        // 0 and 1: scatter search on 121 points; 2: diversification, which covers the 36 points of 0..5.
        int[][] metaAndHi = {{0, 10}, {1, 10}, {2, 5}};
        // For hi = 5 the y target 7 is out of range, so min(7, 5) = 5 makes "3.0,5.0" the expected
        // best, the nearest grid point to (3, 7).
        for (int[] c : metaAndHi) {
            Grid g = new Grid(c[1], false);
            g.SetMetaHeuristic(c[0]);
            g.Optimize();
            assertEquals("3.0," + Math.min(7, c[1]) + ".0", g.best(), "meta " + c[0]);
        }
        // 8: design of experiments (Taguchi 1, factorial 2, fractional 3) puts points on the corners, then completes.
        for (int doe : new int[] {1, 2, 3}) {
            // The maximizing corner problem, whose optimum (10, 10) is itself a corner of the
            // square.
            Grid g = new Grid(10, true);
            g.SetMetaHeuristic(8);
            g.SetDOEType(doe);
            g.Optimize();
            assertEquals("10.0,10.0", g.best(), "DOE " + doe);
            assertEquals(COptQuestOptimization.TERM_FACTORIESDONE, g.GetTerminationReason(), "DOE " + doe);
            // At most 4 evaluations means the run used only the four corners before ending with
            // TERM_FACTORIESDONE.
            assertTrue(g.evaluated.size() <= 4, "DOE " + doe + ": corners only");
        }
    }

    /** x + y <= 8 on 0..10, minimize (x-3)^2 + (y-7)^2: optimum 2, 6. */
    static class Constrained extends Grid {
        Constrained() throws COptQuestException {
            super(10, false);
            // (3, 7) sums to 10 and is cut off. On x + y = 8 the squared distance is least at (2,
            // 6): 1 + 1 = 2.
            COptQuestLEConstraint sum = new COptQuestLEConstraint("sum", 8);
            sum.AddVariable(x, 1);
            sum.AddVariable(y, 1);
            AddConstraint(sum);
        }
    }

    /**
     * A custom interface is used instead of Consumer so that a lambda may throw the checked
     * COptQuestException.
     */
    interface Setting { void apply(Constrained c) throws COptQuestException; }

    @Test
    void searchSettingsStillReachTheOptimum() throws COptQuestException {
        // Each entry changes one search setting, except the last, which sets all three precisions
        // together.
        Setting[] settings = {
            c -> c.SetRegressionAnalysis(false), c -> c.SetGradientAnalysis(false), c -> c.SetHandleNonLinear(false),
            c -> c.SetUseInfeasibilityIndex(true), c -> c.SetUseMinimizeError(true), c -> c.SetUseDOE(true),
            c -> { c.SetObjPrecision(0.1); c.SetStartingVarPrecision(0.1); c.SetEndingVarPrecision(0.001); } };
        for (int i = 0; i < settings.length; i++) {
            // A new instance for each setting keeps one setting from carrying over into the next
            // run.
            Constrained c = new Constrained();
            settings[i].apply(c);
            c.Optimize();
            assertEquals("2.0,6.0", c.best(), "setting " + i);
        }
    }

    @Test
    void sameSeedSameRunAndCheckDupAvoidsRepeats() throws COptQuestException {
        List<List<String>> runs = new ArrayList<>();
        // The seed 42 is used twice to check repeatability, and 4242 to check that a different
        // seed gives a different run.
        for (int seed : new int[] {42, 42, 4242}) {
            Grid g = new Grid(10, false);
            g.SetRandomSeed(seed);
            g.Optimize();
            runs.add(g.evaluated);
            // Exactly 50 distinct points per run means no point was evaluated twice.
            assertEquals(50, new HashSet<>(g.evaluated).size(), "duplicates are checked by default");
        }
        // List equality compares element by element in order, so the same seed must give the same
        // points in the same sequence.
        assertEquals(runs.get(0), runs.get(1));
        assertNotEquals(runs.get(0), runs.get(2));

        Grid dup = new Grid(10, false);
        // No seed is set here. The test only requires that at least one point repeats.
        dup.SetCheckDup(false);
        dup.Optimize();
        assertTrue(new HashSet<>(dup.evaluated).size() < dup.evaluated.size(), "repeats once the check is off");
    }

    @Test
    void precisionsOutOfOrderAreRejected() throws COptQuestException {
        Grid var = new Grid(10, false);
        var.SetStartingVarPrecision(1e-9);   // below the ending precision 1e-8
        // The bad value is accepted by the setter. The exception comes from Optimize, which
        // assertThrows wraps.
        assertEquals(COptQuestException.EXCEPT_BADSEARCHPARAM,
                assertThrows(COptQuestException.class, var::Optimize).ErrorNumber());
        Grid obj = new Grid(10, false);
        // A negative objective precision is likewise rejected only when Optimize runs.
        obj.SetObjPrecision(-1);
        assertEquals(COptQuestException.EXCEPT_BADSEARCHPARAM,
                assertThrows(COptQuestException.class, obj::Optimize).ErrorNumber());
    }

    /** Search parameters written to a file read back the same, booleans included. */
    @Test
    void searchParametersReadBackWhatWasWritten(@TempDir java.nio.file.Path dir) {
        COptQuestSearchParameters p = new COptQuestSearchParameters();
        p.bDOE = true;
        // Write and read use the same path inside a JUnit temporary directory.
        p.write(dir.resolve("params.txt").toString());
        COptQuestSearchParameters q = new COptQuestSearchParameters();
        q.read(dir.resolve("params.txt").toString());
        assertTrue(q.bDOE);
    }
}
