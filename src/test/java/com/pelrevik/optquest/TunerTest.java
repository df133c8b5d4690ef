/*
 * Drives a tuner, itself an optimization, in which each evaluation runs a whole inner optimization
 * with candidate search parameters. The tuner scores each candidate by how far the inner best
 * lands from x = 1. Inner minimizes (x - 1)^2 over continuous x in -2..3 for 20 iterations, using
 * the parameters passed to its constructor. The test caps the tuner at 10 evaluations. It then
 * checks that the best parameters mirror the best tuner solution's variables, one of them stored
 * as a power of ten, and keep their ordering rules.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Job 20: COptQuestTuner tunes the search parameters of a caller's inner optimization. */
class TunerTest {
    static class Inner extends COptQuestOptimization {
        final COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", -2, 3);
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");

        Inner(COptQuestSearchParameters params) throws COptQuestException {
            // The candidate parameters go to the superclass constructor before any variable or
            // objective is added.
            super(params);
            AddVariable(x);
            f.SetMinimize();
            AddObjective(f);
            SetMaximumIterations(20);
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            double v = s.GetVariableValue(x);
            s.SetObjectiveValue(f, (v - 1) * (v - 1));
        }
    }

    static class Tuner extends COptQuestTuner {
        final COptQuestUserControlledObjective quality = new COptQuestUserControlledObjective("quality");
        int inner, lastEvaluated;
        COptQuestSearchParameters current;

        Tuner() throws COptQuestException {
            quality.SetMinimize();
            AddObjective(quality);
            // Initialize is called last, after the quality objective has been added.
            Initialize();
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            // The current parameters are saved so the test can check them against those of the
            // last evaluated solution.
            current = GetCurrentSearchParameters();
            COptQuestSearchParameters params = GetSearchParameters(s);
            // Kept for comparison with current.REFSET_STARTING_SIZE at the end of the test.
            lastEvaluated = params.REFSET_STARTING_SIZE;
            Inner run = new Inner(params);
            run.Optimize();
            inner++;
            // The inner best's miss from 1 is squared, so a best of 1.1 scores 0.01, and lower
            // scores are better.
            double fx = run.GetBestSolution().GetVariableValue(run.x) - 1;
            s.SetObjectiveValue(quality, fx * fx);
        }
    }

    @Test
    void tunesTheInnerSearch() throws COptQuestException {
        Tuner tuner = new Tuner();
        tuner.SetMaximumIterations(10);
        tuner.Optimize();
        // One inner run per tuner evaluation, so 10 iterations give 10 inner runs.
        assertEquals(10, tuner.inner);
        assertEquals(COptQuestOptimization.TERM_MAXITERATIONS, tuner.GetTerminationReason());
        COptQuestSearchParameters best = tuner.GetBestSearchParameters();
        COptQuestSolution b = tuner.GetBestSolution();
        assertNotNull(best);
        assertEquals(1, best.META_DEFAULT);
        assertEquals(b.GetVariableValue(tuner.GetVariable("REFSET_STARTING_SIZE")), best.REFSET_STARTING_SIZE);
        // The tuner variable holds the base-10 exponent. A value of -4 maps to a precision of
        // 1e-4.
        assertEquals(Math.pow(10, b.GetVariableValue(tuner.GetVariable("STARTING_VARIABLE_PRECISION"))),
                best.STARTING_VARIABLE_PRECISION, 1e-12);
        assertEquals(b.GetVariableValue(tuner.GetVariable("REGRESSION_MAX_VARIABLES")), best.REGRESSION_MAX_VARIABLES);
        assertTrue(best.STARTING_VARIABLE_PRECISION >= best.ENDING_VARIABLE_PRECISION);
        assertTrue(best.REFSET_ENDING_SIZE >= best.REFSET_STARTING_SIZE);
        assertTrue(best.POP_MEGA_INIT >= best.POP_NUMSOLUTIONS);
        assertEquals(tuner.lastEvaluated, tuner.current.REFSET_STARTING_SIZE, "the current parameters are those of the solution in Evaluate");
    }
}
