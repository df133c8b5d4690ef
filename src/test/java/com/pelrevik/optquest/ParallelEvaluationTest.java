/*
 * Tests the engine's parallel evaluation mode on a small integer minimization. Pooled registers
 * its variables, objective, iteration limit, seed and evaluator count. Its Evaluate hands each
 * solution to a fixed thread pool, which scores it after a random delay and returns it through
 * EvaluateComplete. run drives Optimize, stops the pool and lists each completed iteration as
 * "x,y" text so that two runs can be compared. The tests check peak concurrency, nearness to the
 * optimum, identical iteration sequences in repeatable mode, and the range and no-shrink rules for
 * the evaluator count.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

/** Job 14: parallel evaluation with SetEvaluate(n) and repeatable runs. */
class ParallelEvaluationTest {

    /**
     * Minimize (x-3)^2 + (y-7)^2 on an 11 x 11 grid. Evaluate hands each solution to a pool of n
     * threads, which evaluate it after a random delay and return it with EvaluateComplete.
     */
    static class Pooled extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
        final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 10);
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        final ExecutorService pool;
        final Random delays = new Random();
        /**
         * running counts the tasks that are mid-evaluation, and mostAtOnce keeps the highest value
         * running has reached; the first test expects that peak to equal the pool size of 4.
         */
        final AtomicInteger running = new AtomicInteger(), mostAtOnce = new AtomicInteger();

        Pooled(int threads, boolean repeatable) throws COptQuestException {
            AddVariable(x);
            AddVariable(y);
            f.SetMinimize();
            AddObjective(f);
            SetMaximumIterations(48);
            SetRandomSeed(7);
            SetEvaluate(threads);
            RunRepeatableEvaluations(repeatable);
            // The pool has exactly as many threads as the evaluator count, so up to that many
            // solutions can be scored at the same time.
            pool = Executors.newFixedThreadPool(threads);
        }

        @Override public void Evaluate(COptQuestSolution s) {
            if (s == null) {                               // the engine waits for outstanding evaluations
                Thread.yield();
                return;
            }
            // The delay is drawn on the calling thread before the task is submitted. With the
            // added 10 ms, each evaluation sleeps 10 to 19 ms, so completions come back out of
            // submission order.
            int delay = delays.nextInt(10);
            pool.submit(() -> {
                // accumulateAndGet with Math::max raises mostAtOnce to the new running count only
                // when it is higher, so the peak is kept even when threads race.
                mostAtOnce.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(delay + 10);
                    double vx = s.GetVariableValue(x), vy = s.GetVariableValue(y);
                    s.SetObjectiveValue(f, (vx - 3) * (vx - 3) + (vy - 7) * (vy - 7));
                    running.decrementAndGet();
                    EvaluateComplete(s);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;
            });
        }

        List<String> run() throws COptQuestException {
            Optimize();
            pool.shutdown();
            List<String> iterations = new ArrayList<>();
            // Iteration solutions are numbered from 1 up to the completed count, so this loop
            // gathers all 48 when the iteration limit is reached.
            for (int i = 1; i <= GetNumberofCompletedIterations(); i++) {
                COptQuestSolution s = GetIterationSolution(i);
                iterations.add(s.GetVariableValue(x) + "," + s.GetVariableValue(y));
            }
            return iterations;
        }
    }

    @Test
    void fourEvaluatorsRunAtOnceAndReachTheOptimum() {
        // Runs the body on a separate thread and aborts it after 10 seconds, so a run that stops
        // receiving completions fails instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Pooled p = new Pooled(4, false);
            assertEquals(48, p.run().size());
            assertEquals(4, p.GetEvaluatorCount());
            assertEquals(4, p.mostAtOnce.get());
            // Completion order steers the search, so the optimum (value 0) is reached within one grid step.
            COptQuestSolution best = p.GetBestSolution();
            double dx = best.GetVariableValue(p.x) - 3, dy = best.GetVariableValue(p.y) - 7;
            assertTrue(dx * dx + dy * dy <= 1, "best " + dx + "," + dy + " away from the optimum");
        });
    }

    @Test
    void repeatableEvaluationsGiveTheSameRunWhateverTheCompletionOrder() {
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Pooled p = new Pooled(4, true);
            List<String> first = p.run();
            assertEquals(48, first.size());
            assertEquals(3, p.GetBestSolution().GetVariableValue(p.x));
            assertEquals(7, p.GetBestSolution().GetVariableValue(p.y));
            // A second, fresh Pooled with new random delays must produce the same 48 "x,y" entries
            // in the same order.
            assertEquals(first, new Pooled(4, true).run());
        });
    }

    @Test
    void evaluatorCountMustStayInRangeAndCannotShrink() throws COptQuestException {
        Pooled p = new Pooled(3, false);
        // Both 0 and 5001 are rejected with -11100 before any run.
        assertEquals(-11100, assertThrows(COptQuestException.class, () -> p.SetEvaluate(0)).ErrorNumber());
        assertEquals(-11100, assertThrows(COptQuestException.class, () -> p.SetEvaluate(5001)).ErrorNumber());
        p.run();
        // After a run with 3 evaluators, lowering the count to 2 is rejected with a different
        // code.
        assertEquals(-11103, assertThrows(COptQuestException.class, () -> p.SetEvaluate(2)).ErrorNumber());
    }
}
