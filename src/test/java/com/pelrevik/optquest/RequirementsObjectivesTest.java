package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: requirements on outputs, and objectives taken from the model. */
class RequirementsObjectivesTest {

    /** Integers x, y in 0..10; Evaluate sets the output out = x*y and the objective f = x + y. */
    static class Outputs extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
        final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 10);
        /**
         * Output set in Evaluate; the requirement string refers to it by name.
         */
        final COptQuestUserControlledVariable out = new COptQuestUserControlledVariable("out");
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");

        Outputs(boolean maximize, String requirement) throws COptQuestException {
            AddVariable(x);
            AddVariable(y);
            AddVariable(out);
            if (maximize) f.SetMaximize(); else f.SetMinimize();
            AddObjective(f);
            AddConstraint(new COptQuestStringConstraint("r", requirement));
            // Fixed seed, so the asserted optimum repeats.
            SetRandomSeed(5);
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            double vx = s.GetVariableValue(x), vy = s.GetVariableValue(y);
            s.SetVariableValue(out, vx * vy);
            s.SetObjectiveValue(f, vx + vy);
        }

        /** Runs and returns x + y of the best solution, checking its output against the bounds. */
        double run(double lo, double hi) throws COptQuestException {
            Optimize();
            COptQuestSolution b = GetBestSolution();
            double o = b.GetVariableValue(out);
            assertTrue(lo <= o && o <= hi, "out = " + o);
            // The stored output belongs to the best solution's own inputs.
            assertEquals(b.GetVariableValue(x) * b.GetVariableValue(y), o);
            return b.GetVariableValue(x) + b.GetVariableValue(y);
        }
    }

    /** Job 6: upper, lower and dual requirements on the output x*y decide feasibility. */
    @Test
    void requirementsOnOutputsReachTheOptimum() throws COptQuestException {
        // Maximize x + y with x*y <= 12: 11 at (1, 10); 12 would need (2, 10), product 20.
        assertEquals(11, new Outputs(true, "out <= 12").run(0, 12));
        // Minimize x + y with x*y >= 12: 7 at (3, 4); a sum of 6 gives at most 3*3 = 9.
        assertEquals(7, new Outputs(false, "out >= 12").run(12, 100));
        Outputs dual = new Outputs(false, "20 <= out <= 30");
        // Sum 9 reaches 4*5 = 20; sum 8 gives at most 16.
        assertEquals(9, dual.run(20, 30));
        // Some points broke the requirement, so it really excluded solutions.
        assertTrue(dual.GetNumberOfInfeasibleSolutions() > 0);
    }

    /** An or-requirement holds when one clause does: x*y >= 12 or x >= 9, min x + y is 7 at (3, 4). */
    @Test
    void orRequirementNeedsOneClause() throws COptQuestException {
        Outputs m = new Outputs(false, "out >= 12 or x >= 9");
        // The x >= 9 clause gives at least 9 (9, 0), so the best still comes from the x*y >= 12
        // clause.
        assertEquals(7, m.run(12, 100));
        assertTrue(m.GetNumberOfInfeasibleSolutions() > 0);
    }

    /** An or-requirement of portfolio measures (job 10's projects) holds when one member does (sd <= 0.5 holds, mean <= 8 not). */
    @Test
    void orRequirementOfPortfolioMeasuresNeedsOneMember() throws COptQuestException {
        PortfolioTest.Portfolio p = new PortfolioTest.Portfolio(false);
        // The objective must be set to the mean statistic and direction before it is added.
        p.objective.SetPortfolioStatistic(COptQuestOptimization.OCLP_MEAN, 0);
        p.objective.SetMaximize();
        p.AddObjective(p.objective);
        // NPV mean near 12 is above 8, so only the sd member can hold.
        COptQuestPortfolioUpperRequirement sd = new COptQuestPortfolioUpperRequirement("sd", 0.5), mean = new COptQuestPortfolioUpperRequirement("mean", 8);
        sd.SetPortfolioMeasure(COptQuestOptimization.OCLP_NPV);
        sd.SetPortfolioStatistic(COptQuestOptimization.OCLP_STDDEV, 0);
        mean.SetPortfolioMeasure(COptQuestOptimization.OCLP_NPV);
        mean.SetPortfolioStatistic(COptQuestOptimization.OCLP_MEAN, 0);
        COptQuestOrRequirement or = new COptQuestOrRequirement("or");
        or.AddRequirement(sd);
        or.AddRequirement(mean);
        p.AddRequirement(or);
        p.Optimize();
        // p1 = 1, p3 = 0 and (-2 + 4 p2) / sqrt(3) <= 0.5: p2 <= 0.7165, mean 12.165 (approached)
        COptQuestSolution best = p.GetBestSolution();
        // Tolerance because the p2 bound is approached, not reached.
        assertEquals(12.165, best.GetObjectiveValue(), 0.05);
        // Feasibility rests on the sd member alone.
        assertTrue(best.getSolution().getRequirementValue(sd) <= 0.5 + 1e-5);
        assertTrue(best.getSolution().isFeasible());
    }

    /** Integers x, y in 0..10 and no objective set in Evaluate. */
    static class Plain extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
        final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 10);

        Plain() throws COptQuestException {
            AddVariable(x);
            AddVariable(y);
            SetRandomSeed(7);
        }

        double[] best() throws COptQuestException {
            Optimize();
            COptQuestSolution b = GetBestSolution();
            return new double[] {b.GetVariableValue(x), b.GetVariableValue(y)};
        }
    }

    /** Job 7: a nonlinear equation objective, min (x-3)^2 + (y-4)^2, reaches (3, 4). */
    @Test
    void stringObjectiveReachesTheOptimum() throws COptQuestException {
        Plain m = new Plain();
        // Variables are referred to by their names "x" and "y".
        COptQuestStringObjective obj = new COptQuestStringObjective("(x-3)*(x-3) + (y-4)*(y-4)");
        obj.SetMinimize();
        m.AddObjective(obj);
        assertArrayEquals(new double[] {3, 4}, m.best());
    }

    /** Job 7: a linear objective function, max 3x - y with 2x + y <= 12, reaches (6, 0). */
    @Test
    void objectiveFunctionReachesTheOptimum() throws COptQuestException {
        Plain m = new Plain();
        COptQuestObjectiveFunction of = new COptQuestObjectiveFunction("of");
        of.AddVariable(m.x, 3);
        of.AddVariable(m.y, -1);
        of.SetMaximize();
        m.AddObjectiveFunction(of);
        // 2x + y <= 12 caps x at 6; 3*6 - 0 = 18 is the maximum.
        COptQuestLEConstraint le = new COptQuestLEConstraint("le", 12);
        le.AddVariable(m.x, 2);
        le.AddVariable(m.y, 1);
        m.AddConstraint(le);
        assertArrayEquals(new double[] {6, 0}, m.best());
    }

    /** A malformed, empty, missing or second objective gives its COptQuestException. */
    @Test
    void objectiveErrors() throws COptQuestException {
        Plain bad = new Plain();
        // The malformed equation is accepted here and only rejected by Optimize.
        bad.AddObjective(new COptQuestStringObjective("x + * y"));
        assertEquals(-11063, assertThrows(COptQuestException.class, bad::Optimize).ErrorNumber());
        // An empty equation is rejected by the setter at once.
        assertEquals(-11060, assertThrows(COptQuestException.class, () -> new COptQuestStringObjective().SetEquation("")).ErrorNumber());
        Plain none = new Plain();   // the rejected run is retried once the objective is added
        // Optimize without an objective fails with -11045 and leaves the problem usable.
        assertEquals(-11045, assertThrows(COptQuestException.class, none::Optimize).ErrorNumber());
        none.AddObjective(new COptQuestStringObjective("x + y"));
        none.Optimize();
        // The retried run completes the 50 demo iterations.
        assertEquals(50, none.GetNumberofCompletedIterations());
        Plain two = new Plain();
        two.AddObjective(new COptQuestStringObjective("x"));
        // A second objective is rejected when added, not at Optimize.
        assertEquals(-11044, assertThrows(COptQuestException.class, () -> two.AddObjectiveFunction(new COptQuestObjectiveFunction())).ErrorNumber());
    }
}
