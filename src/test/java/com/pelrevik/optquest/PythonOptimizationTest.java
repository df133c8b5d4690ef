/*
 * Tests COptQuestPythonOptimization with a caller-supplied evaluator object instead of an
 * overridden Evaluate. evaluator counts its three callbacks in calls and scores x. In deferred
 * mode it holds solutions in handedOut until NullEvaluate completes them through opt. Each test
 * constructs opt before calling setUp, because setUp registers the model on opt. JUnit's default
 * per-test instance gives each test fresh counters.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 19: COptQuestPythonOptimization routes evaluations and status calls through the caller's evaluator. */
class PythonOptimizationTest {
    final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
    final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
    final int[] calls = new int[3]; // Evaluate, NullEvaluate, MonitorStatus
    final List<COptQuestSolution> handedOut = new ArrayList<>();
    /**
     * Each test assigns this before Optimize; the evaluator reads it only when NullEvaluate runs,
     * which is after the assignment.
     */
    COptQuestPythonOptimization opt;

    /** Minimizes (x - 7)^2 over the integers 0..10; with deferred = true it only collects and completes on NullEvaluate. */
    COptQuestOptimizationEvaluator evaluator(boolean deferred) {
        return new COptQuestOptimizationEvaluator() {
            public void Evaluate(COptQuestSolution s) {
                calls[0]++;
                double v = s.GetVariableValue(x);
                s.SetObjectiveValue(f, (v - 7) * (v - 7));
                if (deferred) handedOut.add(s);
            }
            public void NullEvaluate() {
                calls[1]++;
                try {
                    // Completes every collected solution, and the list is cleared afterwards so
                    // the next NullEvaluate does not complete them again.
                    for (COptQuestSolution s : handedOut) opt.EvaluateComplete(s);
                } catch (COptQuestException e) {
                    throw new IllegalStateException(e);
                }
                handedOut.clear();
            }
            public void MonitorStatus(COptQuestSolution s) {
                calls[2]++;
            }
        };
    }

    void setUp() throws COptQuestException {
        opt.AddVariable(x);
        f.SetMinimize();
        opt.AddObjective(f);
        opt.SetMaximumIterations(20);
        opt.SetRandomSeed(3);
    }

    @Test
    void runsThroughTheCallersEvaluator() throws COptQuestException {
        opt = new COptQuestPythonOptimization(evaluator(false));
        setUp();
        opt.Optimize();
        assertEquals(7, opt.GetBestSolution().GetVariableValue(x), 1e-9);
        // x spans 11 integers, so the run ends after 11 iterations even though the limit is 20.
        assertEquals(11, opt.GetNumberofCompletedIterations());
        assertArrayEquals(new int[] {11, 0, 11}, calls);
        assertEquals(5, opt.GetTerminationReason()); // all 11 values generated
    }

    @Test
    void parallelEvaluatorsCompleteThroughNullEvaluate() throws COptQuestException {
        opt = new COptQuestPythonOptimization(evaluator(true), new COptQuestSearchParameters());
        setUp();
        opt.SetEvaluate(2);
        opt.Optimize();
        assertEquals(7, opt.GetBestSolution().GetVariableValue(x), 1e-9);
        // With two evaluators, each of the 11 values is still scored exactly once.
        assertEquals(11, calls[0]);
        assertTrue(calls[1] > 0, "a null candidate reaches NullEvaluate while all evaluators are busy");
        assertEquals(11, calls[2]);
    }
}
