/*
 * Exercises the kriging surrogate code at two levels: whole optimizations and direct use of the
 * evaluator, factory, control points and aggregators. KrigProblem and HeatmapProblem subclass
 * COptQuestOptimization and record in their own fields what Evaluate sees, so each test builds a
 * fresh instance, runs Optimize and then asserts on those counters. The lower-level tests build
 * evaluators through evaluator() and withSubEvaluator() and check predictions against functions
 * whose values are known, such as straight lines or g(x, y). Most cases also check which settings
 * make construction or Optimize throw.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrevik.optquest.heatmap.*;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Job 16: the krig solution generator, heatmap mode with its replications, the heatmap classes. */
class KrigingTest {

    /** Minimizes (x-1.3)^2 + (y-0.7)^2 on [0,2]^2 with slow (25 ms) evaluations, so kriging pays. */
    static class KrigProblem extends COptQuestOptimization {
        /**
         * Both ranges [0, 2] contain the minimum at (1.3, 0.7), so the optimum lies inside the box
         * and not on a bound.
         */
        final COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", 0, 2);
        final COptQuestContinuousVariable y = new COptQuestContinuousVariable("y", 0, 2);
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        /**
         * Counts only evaluations whose solution carries the tag type tested in Evaluate; the
         * tests read it after Optimize to tell whether the krig generator's candidates were ever
         * evaluated.
         */
        int krigEvaluations;

        /**
         * The parameters go to the superclass constructor, so the KRIG_* values set in krigRun
         * apply to this run; seed 3 makes the sequence of candidates repeatable.
         */
        KrigProblem(COptQuestSearchParameters p) throws COptQuestException {
            super(p);
            AddVariable(x);
            AddVariable(y);
            f.SetMinimize();
            AddObjective(f);
            SetRandomSeed(3);
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            // Each evaluation takes at least 25 ms; on interrupt the flag is set again on the
            // thread instead of being dropped, and the evaluation still completes.
            try { Thread.sleep(25); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            // getTag() is checked for null first, since calling getType() on an untagged solution
            // would throw.
            if (s.solution.getTag() != null && s.solution.getTag().getType() == 66) // made by KrigRefinementStep
                krigEvaluations++;
            // The objective is the squared distance to (1.3, 0.7): for example, at (1, 1) it is
            // 0.09 + 0.09 = 0.18, and it is 0 only at the target.
            double a = s.GetVariableValue(x) - 1.3, b = s.GetVariableValue(y) - 0.7;
            s.SetObjectiveValue(f, a * a + b * b);
        }
    }

    /**
     * Sets both krig solution counts and KRIG_SLOW_EVALUATIONS to 10, passes the sequential flag
     * to RunRepeatableEvaluations, switches the krig generator on, and runs Optimize with no
     * iteration limit of its own.
     */
    static KrigProblem krigRun(boolean sequential) throws COptQuestException {
        COptQuestSearchParameters p = new COptQuestSearchParameters();
        p.KRIG_FIRST_TIME_SOLUTIONS = 10;
        p.KRIG_SUBSEQUENT_SOLUTIONS = 10;
        p.KRIG_SLOW_EVALUATIONS = 10;
        KrigProblem o = new KrigProblem(p);
        o.RunRepeatableEvaluations(sequential);
        o.SetUseKrigSolutionGenerator(true);
        o.Optimize();
        return o;
    }

    @Test
    void krigGeneratorProposesSolutionsAndRunReachesOptimum() throws COptQuestException {
        // In non-repeatable mode at least one tagged candidate must be evaluated, and the best
        // point must be within 0.03 of (1.3, 0.7) in each coordinate.
        KrigProblem o = krigRun(false);
        assertTrue(o.krigEvaluations > 0, "no kriging candidate was evaluated");
        COptQuestSolution best = o.GetBestSolution();
        assertEquals(1.3, best.GetVariableValue(o.x), 0.03);
        assertEquals(0.7, best.GetVariableValue(o.y), 0.03);
    }

    @Test
    void krigGeneratorStaysOffInRepeatableMode() throws COptQuestException {
        // With repeatable evaluations the same setup must evaluate no tagged candidate, which is
        // why the test passes true.
        assertEquals(0, krigRun(true).krigEvaluations);
    }

    /** Heatmap of (x-1)^2 + (y-0.5)^2 on [0,2]^2, sampled toward its minimum (META_MIN_FUNCTION). */
    static class HeatmapProblem extends COptQuestOptimization {
        final COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", 0, 2);
        final COptQuestContinuousVariable y = new COptQuestContinuousVariable("y", 0, 2);
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        final COptQuestUserControlledObjective fErr = new COptQuestUserControlledObjective("fErr");
        /**
         * Maps each point, keyed by its x and y as text joined with a comma, to the number of
         * times Evaluate saw it; only evaluations with the same text for both values add to one
         * entry.
         */
        final Map<String, Integer> replications = new HashMap<>();
        /**
         * Starting at Double.MAX_VALUE means the first evaluation always replaces it.
         */
        double lowest = Double.MAX_VALUE;

        HeatmapProblem(int meta) throws COptQuestException {
            AddVariable(x);
            AddVariable(y);
            // The heatmap objective takes f together with fErr, and it is the only objective added
            // to the optimization.
            COptQuestHeatmapObjective map = new COptQuestHeatmapObjective("map");
            map.AddObjective(f, fErr, true);
            AddObjective(map);
            SetMetaHeuristic(meta);
            SetMaximumIterations(40);
            SetRandomSeed(7);
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            double a = s.GetVariableValue(x), b = s.GetVariableValue(y);
            double v = (a - 1) * (a - 1) + (b - 0.5) * (b - 0.5);
            replications.merge(a + "," + b, 1, Integer::sum);
            lowest = Math.min(lowest, v);
            s.SetObjectiveValue(f, v);
            // Every point reports the same error of 0.01.
            s.SetObjectiveValue(fErr, 0.01);
        }
    }

    /**
     * Combines the sampling flag with the minimum-function flag; heatmapSettingErrors shows that
     * META_SAMPLE on its own ends with TERM_CANNOTGENERATE.
     */
    static final int HEATMAP_MIN = COptQuestSearchParameters.META_SAMPLE | COptQuestSearchParameters.META_MIN_FUNCTION;

    @Test
    void heatmapWithReplicationsSamplesTheMinimum() throws COptQuestException {
        HeatmapProblem o = new HeatmapProblem(HEATMAP_MIN);
        // With replications between 2 and 3, the test expects 40 distinct points under the
        // 40-iteration limit, each evaluated 2 or 3 times. This means an iteration counts a point
        // and not a single Evaluate call.
        o.SetHeatMapMinimumReplications(2);
        o.SetHeatMapMaximumReplications(3);
        o.Optimize();
        assertEquals(COptQuestOptimization.TERM_MAXITERATIONS, o.GetTerminationReason());
        // A lowest value within 0.005 of 0 shows that sampling came close to the minimum at (1,
        // 0.5).
        assertEquals(0.0, o.lowest, 0.005);
        assertEquals(40, o.replications.size());
        assertTrue(o.replications.values().stream().allMatch(n -> n >= 2 && n <= 3), o.replications.toString());
        // At least one point must be replicated up to the maximum of 3, not only the minimum of 2.
        assertTrue(o.replications.containsValue(3), "no point was revisited up to the maximum");
    }

    @Test
    void heatmapSettingErrors() throws COptQuestException {
        HeatmapProblem o = new HeatmapProblem(HEATMAP_MIN);
        // A minimum of 0 is refused by the setter itself, while a minimum of 3 above a maximum of
        // 2 is accepted by both setters and reported only when Optimize runs.
        assertEquals(-15003, assertThrows(COptQuestException.class, () -> o.SetHeatMapMinimumReplications(0)).ErrorNumber());
        o.SetHeatMapMinimumReplications(3);
        o.SetHeatMapMaximumReplications(2);
        assertEquals(-15004, assertThrows(COptQuestException.class, o::Optimize).ErrorNumber());
        // Heatmap mode without any sampling mode offers no candidate.
        HeatmapProblem none = new HeatmapProblem(COptQuestSearchParameters.META_SAMPLE);
        none.Optimize();
        assertEquals(COptQuestOptimization.TERM_CANNOTGENERATE, none.GetTerminationReason());
        // A null factory and a distance array holding 'L' both throw at construction.
        assertThrows(COptQuestException.class, () -> new COptQuestKrigEvaluator(null));
        assertThrows(COptQuestException.class, () -> new COptQuestKrigMahalanobisDistance(new char[] {'L', ' '}));
    }

    /** An evaluator over one variable, with the plain Mahalanobis distance. */
    static COptQuestKrigEvaluator evaluator() throws COptQuestException {
        // The char array has one entry per input dimension: one blank here for the single
        // variable, and two blanks in krigModelPredictsHeldOutPoints for two.
        return new COptQuestKrigEvaluator(new COptQuestKrigFactory(new COptQuestKrigMahalanobisDistance(new char[] {' '})));
    }

    @Test
    void maxStandardErrorsWithOnlySubEvaluatorPoints() throws COptQuestException {
        COptQuestKrigEvaluator ev = evaluator();
        // Only the "study" sub-evaluator gets a point and the main evaluator has none, so both
        // maximum standard errors are expected to read 0.0.
        ev.addSp(new COptQuestKrigControlPoint(new double[] {0.5}, 1.0), "study");
        assertEquals(0.0, ev.getMaxStandardError());
        assertEquals(0.0, ev.getMaxKrigStandardError());
    }

    @Test
    void coPointKeepsEverySample() throws COptQuestException {
        COptQuestKrigEvaluator ev = evaluator();
        // A second addCo at the same position 0.5 merges into the same control point, which addCo
        // returns: n = 2 and mean (1 + 3) / 2 = 2.
        ev.addCo(new COptQuestKrigControlPoint(new double[] {0.5}, 1.0), "study");
        COptQuestKrigControlPoint co = ev.addCo(new COptQuestKrigControlPoint(new double[] {0.5}, 3.0), "study");
        assertEquals(2, co.getN());
        assertEquals(2.0, co.getMu(), 1e-12);
    }

    /** Main holds y = x with noise 0.1 on [0,1]; a sub-evaluator holds y = 2x. */
    static COptQuestKrigEvaluator withSubEvaluator() throws COptQuestException {
        COptQuestKrigEvaluator ev = evaluator();
        // Seven points at 0, 1/6, …, 1: the main evaluator holds i/6 with noise 0.1, and the
        // "study" sub-evaluator holds 2i/6 at the same positions.
        for (int i = 0; i <= 6; i++) {
            ev.add(new COptQuestKrigControlPoint(new double[] {i / 6.0}, i / 6.0, 0.1));
            ev.addSp(new COptQuestKrigControlPoint(new double[] {i / 6.0}, 2 * i / 6.0), "study");
        }
        return ev;
    }

    /** With a sub-evaluator the Krig standard errors, and a point asking for its gradient, are filled in. */
    @Test
    void subEvaluatorsFillErrorsAndGradient() throws COptQuestException {
        COptQuestKrigEvaluator ev = withSubEvaluator();
        assertTrue(ev.getMaxKrigStandardError() > 0.01);
        assertTrue(ev.getKrigStandardError() > 0.01);
        // ERROR | GRADIENT asks for the error and the gradient from a single evaluate call on a
        // freshly built evaluator.
        COptQuestKrigEvalPoint e = new COptQuestKrigEvalPoint(new double[] {0.5}, COptQuestKrig.ERROR | COptQuestKrig.GRADIENT);
        assertTrue(withSubEvaluator().evaluate(e));
        // The main line y = x gives 0.5 at x = 0.5; the test allows 0.05 off and requires a
        // gradient above 0.5.
        assertEquals(0.5, e.getY(), 0.05);
        assertTrue(e.getErr() > 0.01);
        assertTrue(e.getGradient() > 0.5);
    }

    /** The multi-fidelity Krig rescales copies of the secondary surfaces, and copes with a constant one. */
    @Test
    void multiFidelityKrigSecondarySurfaces() throws COptQuestException {
        COptQuestKrigFactory f = new COptQuestKrigFactory(new COptQuestKrigMahalanobisDistance(new char[] {' '}));
        double[][] x = {{0}, {0.5}, {1}};
        double[][][] gX = {{{0.25}, {0.75}}};
        double[][] gY = {{1, 3}}, gF = {{0.5, 0.5}};
        // One secondary surface is sampled at 0.25 and 0.75. gY and gF must still hold {1, 3} and
        // {0.5, 0.5} afterwards, so any rescaling works on copies and leaves the caller's arrays
        // unchanged.
        f.getKrig(x, new double[] {0, 5, 10}, new double[3], gX, gY, gF);
        assertArrayEquals(new double[] {1, 3}, gY[0]);
        assertArrayEquals(new double[] {0.5, 0.5}, gF[0]);
        // a constant secondary surface (no spread) still gives a finite model
        CoKrigingModel m = f.getKrig(x, new double[] {0, 5, 10}, new double[3],
                new double[][][] {{{0.25}, {0.75}}}, new double[][] {{2, 2}}, new double[][] {{0.1, 0.1}});
        // gY {2, 2} has no spread at all, and the resulting model must still interpolate a finite
        // value at 0.6.
        assertTrue(Double.isFinite(m.interpolate(new double[] {0.6})));
    }

    @Test
    void surrogateHandsBackItsError() throws COptQuestException {
        // Default parameters with 8 iterations; the 8 evaluated solutions become the training
        // population for both surrogates below.
        KrigProblem o = new KrigProblem(new COptQuestSearchParameters());
        o.SetMaximumIterations(8);
        o.Optimize();
        List<Solution> pop = new ArrayList<>();
        for (int i = 1; i <= 8; i++)
            pop.add(o.GetIterationSolution(i).getSolution());
        double[] err = new double[1];
        // The error is written into err[0]. At the eighth training point it must still be above
        // zero, and err[0] is reset before the second surrogate so a value left by the first call
        // cannot satisfy the second check.
        new SurrogateObjective(List.of(o.x, o.y), o.f, pop, 0.1).evaluateWithVariance(pop.get(7), err);
        assertTrue(err[0] > 0);
        err[0] = 0;
        new KrigResponseSurface(List.of(o.x, o.y), o.f, pop, 0.1).evaluate(pop.get(7), err);
        assertTrue(err[0] > 0);
    }

    /**
     * x changes g through sin(3x), and y only through (y/1000)^2, so y values up to 1000 add at
     * most 1 while x runs only from 0 to 1.
     */
    static double g(double x, double y) { return Math.sin(3 * x) + (y / 1000) * (y / 1000); }

    @Test
    void krigModelPredictsHeldOutPoints() throws COptQuestException {
        // Scales differ by 1000: the Mahalanobis weights must even them out.
        COptQuestKrigEvaluator ev = new COptQuestKrigEvaluator(
                new COptQuestKrigFactory(new COptQuestKrigMahalanobisDistance(new char[] {' ', ' '})));
        // A 5 × 5 grid with x at 0, 0.25, …, 1 and y at 0, 250, …, 1000, each node holding its
        // exact g value.
        for (int i = 0; i <= 4; i++)
            for (int j = 0; j <= 4; j++)
                ev.add(new COptQuestKrigControlPoint(new double[] {i * 0.25, j * 250}, g(i * 0.25, j * 250)));
        // Each held-out point lies between grid nodes; its prediction must be within 0.03 of g and
        // must carry an error above 0.01.
        for (double[] p : new double[][] {{0.375, 625}, {0.6, 300}, {0.875, 125}}) {
            COptQuestKrigEvalPoint e = new COptQuestKrigEvalPoint(p, COptQuestKrig.ERROR);
            assertTrue(ev.evaluate(e));
            assertEquals(g(p[0], p[1]), e.getY(), 0.03);
            assertTrue(e.getErr() > 0.01);
        }
        // (0.5, 500) is a grid node, so the model must reproduce g there to within 1e-6 with an
        // error of 0.
        COptQuestKrigEvalPoint known = new COptQuestKrigEvalPoint(new double[] {0.5, 500}, COptQuestKrig.ERROR);
        ev.evaluate(known);
        assertEquals(g(0.5, 500), known.getY(), 1e-6);
        assertEquals(0.0, known.getErr(), 1e-6);
    }

    @Test
    void controlPointReplicatesAndAggregators() throws COptQuestException {
        // The last constructor argument is the replicate index; only points at equal positions are
        // merged.
        COptQuestKrigControlPoint cp = new COptQuestKrigControlPoint(new double[] {1, 2}, 1.0, 0.0, 1);
        cp.add(new COptQuestKrigControlPoint(new double[] {1, 2}, 3.0, 0.0, 2));
        cp.add(new COptQuestKrigControlPoint(new double[] {9, 9}, 50.0, 0.0, 3)); // other position: ignored
        cp.add(new COptQuestKrigControlPoint(new double[] {1, 2}, 5.0, 0.0, 2)); // same index: replaces
        assertEquals(2, cp.getN());
        // After the replacement, index 1 holds 1.0 and index 2 holds 5.0, so n = 2 and the mean is
        // 3.0; removing index 2 leaves a mean of 1.0.
        assertEquals(3.0, cp.getMu(), 1e-12);
        cp.remove(2);
        assertEquals(1.0, cp.getMu(), 1e-12);
        // The second argument, 4, is the key the replicate is stored under, so remove(4) drops it
        // and n returns to 1.
        cp.add(new COptQuestKrigControlPoint(new double[] {1, 2}, 7.0, 0.0, 2), 4); // stored under key 4
        cp.remove(4);
        assertEquals(1, cp.getN());

        // Two lines y = x and y = 3x on [0,1]: min, max and mean at 0.5.
        double[] expected = {0.5, 1.5, 1.0};
        // For each aggregator, two fresh evaluators are built on slopes 1 and 3; at 0.5 these
        // predict 0.5 and 1.5, which gives min 0.5, max 1.5 and mean 1.0.
        COptQuestKrigAggregator[] aggregators = {new COptQuestKrigMinAggregator(), new COptQuestKrigMaxAggregator(),
                new COptQuestKrigAverageAggregator()};
        for (int k = 0; k < 3; k++) {
            for (int slope : new int[] {1, 3}) {
                COptQuestKrigEvaluator ev = evaluator();
                for (int i = 0; i <= 6; i++)
                    ev.add(new COptQuestKrigControlPoint(new double[] {i / 6.0}, slope * i / 6.0));
                aggregators[k].addEvaluator(ev);
            }
            COptQuestKrigEvalPoint e = new COptQuestKrigEvalPoint(new double[] {0.5});
            // evaluate must report success before the aggregated value is read through getY.
            assertTrue(aggregators[k].getAggregatedEvaluator().evaluate(e));
            assertEquals(expected[k], e.getY(), 1e-6);
        }
    }
}
