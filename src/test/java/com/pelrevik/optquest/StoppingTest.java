/*
 * Exercises the stopping rules, the termination reason each one reports, and the calls that resume
 * a stopped run. Grid minimizes the squared distance to (3, 7) on an 11 x 11 grid with a fixed
 * seed. It counts Evaluate calls, can sleep in each one so time limits take effect, and can stop
 * itself from MonitorStatus when the count reaches stopAt. Tests chain Optimize, ContinueOptimize,
 * SearchRestart and OptimizeAdditional on one instance, so counts add up across calls. The last
 * test covers settings that make Optimize or OptimizeAdditional throw.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Job 13: stopping rules, their termination reasons, and going on after a stop (demo mode, 50 solutions). */
class StoppingTest {

    /** Minimize (x-3)^2 + (y-7)^2 on an 11 x 11 integer grid (121 points): optimum x = 3, y = 7. */
    static class Grid extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
        final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 10);
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        /**
         * evaluations starts at 0 and only grows, so stopAt = -1 never matches and the self-stop
         * is off.
         */
        int evaluations, stopAt = -1;
        /**
         * Delay per evaluation in milliseconds. 0 means no sleep.
         */
        long sleepMillis;

        Grid() throws COptQuestException {
            AddVariable(x);
            AddVariable(y);
            f.SetMinimize();
            AddObjective(f);
            SetRandomSeed(7);
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            if (s == null) return;
            evaluations++;
            // An interrupt is rethrown unchecked because Evaluate declares only
            // COptQuestException.
            if (sleepMillis > 0) try { Thread.sleep(sleepMillis); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            double a = s.GetVariableValue(x), b = s.GetVariableValue(y);
            s.SetObjectiveValue(f, (a - 3) * (a - 3) + (b - 7) * (b - 7));
        }

        @Override
        public void MonitorStatus(COptQuestSolution s) {
            // The check runs on each monitor call, so stopAt = 10 ends the run with exactly 10
            // evaluations.
            if (evaluations == stopAt) StopOptimization();
        }

        void assertOptimum() {
            COptQuestSolution best = GetBestSolution();
            assertEquals(3, best.GetVariableValue(x));
            assertEquals(7, best.GetVariableValue(y));
        }
    }

    @Test
    void maximumIterationsThenContinueAndAdditionalUpToTheDemoLimit() throws COptQuestException {
        Grid g = new Grid();
        g.SetMaximumIterations(10);
        g.Optimize();
        assertEquals(COptQuestOptimization.TERM_MAXITERATIONS, g.GetTerminationReason());
        assertEquals(10, g.evaluations);

        g.SetAdditionalIterations(10);   // adds to the old limit of 10
        g.ContinueOptimize();
        assertEquals(COptQuestOptimization.TERM_MAXITERATIONS, g.GetTerminationReason());
        assertEquals(20, g.evaluations);

        g.SearchRestart();
        g.SetAdditionalIterations(5);    // counts from the 20 done
        g.OptimizeAdditional();
        assertEquals(COptQuestOptimization.TERM_MAXITERATIONS, g.GetTerminationReason());
        assertEquals(25, g.evaluations);

        g.SetAdditionalIterations(100);  // the demo limit of 50 holds through continuations
        g.ContinueOptimize();
        assertEquals(COptQuestOptimization.TERM_MAXDEMOITERATIONS, g.GetTerminationReason());
        assertEquals(50, g.evaluations);
        // The optimizer's own completed count agrees with the 50 calls counted in Evaluate.
        assertEquals(50, g.GetNumberofCompletedIterations());
        g.assertOptimum();
    }

    @Test
    void eachOtherRuleEndsTheRunWithItsOwnReason() throws COptQuestException {
        Grid demo = new Grid();
        demo.Optimize();
        assertEquals(COptQuestOptimization.TERM_MAXDEMOITERATIONS, demo.GetTerminationReason());
        assertEquals(50, demo.evaluations);
        demo.assertOptimum();

        Grid user = new Grid();
        user.stopAt = 10;
        user.Optimize();
        assertEquals(COptQuestOptimization.TERM_USERSTOPPED, user.GetTerminationReason());
        assertEquals(10, user.evaluations);
        // The resumed run adds 5 evaluations to the 10 already done, for 15, and reports
        // TERM_MAXITERATIONS rather than a user stop.
        user.stopAt = -1;
        user.SetAdditionalIterations(5);
        user.OptimizeAdditional();
        assertEquals(COptQuestOptimization.TERM_MAXITERATIONS, user.GetTerminationReason());
        assertEquals(15, user.evaluations);

        // With both precisions at one level, a cycle ends after 4 rounds of stagnation.
        Grid cycles = new Grid();
        cycles.SetAutoStopByCycles(true);
        cycles.SetAutoStopCycles(1);
        cycles.SetStartingVarPrecision(1e-8);
        cycles.SetEndingVarPrecision(1e-8);
        cycles.Optimize();
        assertEquals(COptQuestOptimization.TERM_AUTOSTOP, cycles.GetTerminationReason());
        // The only bound here is that auto stop ends the run before the 50-evaluation limit.
        assertTrue(cycles.evaluations < 50, "auto stop before the demo limit");

        // 45 points satisfy x + y <= 8: the run ends when all have been generated.
        Grid all = new Grid();
        // For x = 0..8, y has 9 - x feasible values, giving 9 + 8 + ... + 1 = 45. Exactly 45
        // evaluations means each feasible point was evaluated once.
        COptQuestLEConstraint sum = new COptQuestLEConstraint("sum", 8);
        sum.AddVariable(all.x, 1);
        sum.AddVariable(all.y, 1);
        all.AddConstraint(sum);
        all.Optimize();
        assertEquals(COptQuestOptimization.TERM_OPTIMALFOUND, all.GetTerminationReason());
        assertEquals(45, all.evaluations);
    }

    @Test
    void maximumTimeThenAdditionalTimeOrUserControlledStop() throws COptQuestException {
        Grid g = new Grid();
        // At 30 ms per evaluation, one second allows about 33 evaluations at most, which is below
        // the limit of 50.
        g.sleepMillis = 30;
        g.SetMaximumTime(1);
        g.Optimize();
        assertEquals(COptQuestOptimization.TERM_MAXTIME, g.GetTerminationReason());
        int first = g.evaluations;
        assertTrue(first > 0 && first < 50, "stopped by time: " + first);

        g.SetAdditionalTime(1);          // no iteration increment: only the time limit applies
        g.OptimizeAdditional();
        assertEquals(COptQuestOptimization.TERM_MAXTIME, g.GetTerminationReason());
        assertTrue(g.evaluations > first, "went on for another second");

        Grid u = new Grid();
        u.SetMaximumIterations(10);
        u.SetUserControlledStop(true);
        u.Optimize();
        u.OptimizeAdditional();          // goes on with no limit of its own, up to the demo limit
        assertEquals(COptQuestOptimization.TERM_MAXDEMOITERATIONS, u.GetTerminationReason());
        assertEquals(50, u.evaluations);
    }

    @Test
    void goingOnWithNoGoalAndBadStopSettingsAreRejected() throws COptQuestException {
        Grid g = new Grid();
        g.SetMaximumIterations(10);
        g.Optimize();
        g.SetMaximumIterations(5);       // below the 10 done, and no additional iterations or time
        COptQuestException e = assertThrows(COptQuestException.class, g::OptimizeAdditional);
        assertEquals(COptQuestException.EXCEPT_NOITERATIONS, e.ErrorNumber());
        // The failed call also leaves the termination reason set to TERM_EXCEPTION.
        assertEquals(COptQuestOptimization.TERM_EXCEPTION, g.GetTerminationReason());

        Grid cycles = new Grid();
        // A cycle count of 0 is accepted by the setter and rejected at Optimize.
        cycles.SetAutoStopCycles(0);
        assertEquals(COptQuestException.EXCEPT_BADSEARCHPARAM,
                assertThrows(COptQuestException.class, cycles::Optimize).ErrorNumber());
        Grid solutions = new Grid();
        // The same holds for 49 solutions: Optimize throws EXCEPT_BADSEARCHPARAM.
        solutions.SetAutoStopNumberSolutions(49);
        assertEquals(COptQuestException.EXCEPT_BADSEARCHPARAM,
                assertThrows(COptQuestException.class, solutions::Optimize).ErrorNumber());
        Grid percent = new Grid();
        // The same holds for a percent-improvement value of 0.3.
        percent.SetAutoStopPercentImprove(0.3);
        assertEquals(COptQuestException.EXCEPT_BADSEARCHPARAM,
                assertThrows(COptQuestException.class, percent::Optimize).ErrorNumber());
    }
}
