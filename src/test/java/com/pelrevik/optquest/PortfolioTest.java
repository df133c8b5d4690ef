/*
 * Tests portfolio optimization over project variables whose values in 0..1 weight four
 * observations each. Portfolio loads the observations, either whole or split into two periods,
 * sets the objective's measure and turns on portfolio algorithms. Each test then picks a statistic
 * and direction, adds the objective and adds requirements through require. The two optimization
 * tests compare the best mix with a hand calculation. failure builds a bare optimization from a
 * lambda and returns the error code Optimize throws, so each setup mistake can be matched to its
 * code.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Job 10: project variables, portfolio objective and requirements, portfolio algorithms. */
class PortfolioTest {

    /** Three projects over four observations (p3 optionally given as two periods that sum to it). */
    static class Portfolio extends COptQuestOptimization {
        final COptQuestProjectVariable p1 = new COptQuestProjectVariable("p1", 0, 1), p2 = new COptQuestProjectVariable("p2", 0, 1),
                p3 = new COptQuestProjectVariable("p3", 0, 1);
        final COptQuestPortfolioObjective objective = new COptQuestPortfolioObjective("obj");

        Portfolio(boolean byPeriods) throws COptQuestException {
            p1.SetObservations(4, new double[] {4, 6, 4, 6});      // mean 5
            p2.SetObservations(4, new double[] {12, 8, 12, 8});    // mean 10
            if (byPeriods) {
                p3.SetNumberOfPeriods(2);
                // Period 1 plus period 2 gives 40, -20, 40, -20, the same totals as the
                // single-period p3 in the else branch.
                p3.SetPeriodObservations(4, 1, new double[] {30, -5, 30, -5});
                p3.SetPeriodObservations(4, 2, new double[] {10, -15, 10, -15});
            } else {
                p3.SetObservations(4, new double[] {40, -20, 40, -20});   // mean 10, very risky
            }
            AddVariable(p1); AddVariable(p2); AddVariable(p3);
            objective.SetPortfolioMeasure(OCLP_NPV);
            SetUsePortfolioAlgorithms(true);
            SetRandomSeed(7);
        }

        /**
         * Each requirement added here gets the same measure as the objective, so the caller only
         * chooses the statistic; the requirement is registered with the model in the same call.
         */
        void require(COptQuestPortfolioRequirement r, int statistic) throws COptQuestException {
            r.SetPortfolioMeasure(OCLP_NPV);
            r.SetPortfolioStatistic(statistic, 0);
            AddRequirement(r);
        }
    }

    @Test
    void leastRiskForAMeanChoosesTheHandCalculatedMix() throws COptQuestException {
        Portfolio p = new Portfolio(false);
        p.objective.SetPortfolioStatistic(COptQuestOptimization.OCLP_STDDEV, 0);
        p.objective.SetMinimize();
        p.AddObjective(p.objective);
        COptQuestPortfolioLowerRequirement mean = new COptQuestPortfolioLowerRequirement("mean", 12);
        p.require(mean, COptQuestOptimization.OCLP_MEAN);
        p.Optimize();
        // observations alternate a, b, a, b with a - b = -2 p1 + 4 p2 + 60 p3 and sd = |a - b| / sqrt(3);
        // mean 5 p1 + 10 p2 + 10 p3 >= 12 at least spread: p1 = 1, p2 = 0.7, p3 = 0, sd = 0.8 / sqrt(3)
        COptQuestSolution best = p.GetBestSolution();
        assertEquals(1.0, best.GetVariableValue(p.p1), 1e-3);
        assertEquals(0.7, best.GetVariableValue(p.p2), 1e-3);
        assertEquals(0.0, best.GetVariableValue(p.p3), 1e-3);
        // The objective value is the standard deviation of the chosen mix: 0.8 / sqrt(3), about
        // 0.462.
        assertEquals(0.8 / Math.sqrt(3), best.getSolution().getObjectiveValue(), 1e-3);
        assertTrue(best.getSolution().getRequirementValue(mean) >= 12 - 1e-5);
        assertTrue(best.getSolution().isFeasible());
    }

    @Test
    void mostMeanForARiskLimitWithPeriods() throws COptQuestException {
        Portfolio p = new Portfolio(true);
        p.objective.SetPortfolioStatistic(COptQuestOptimization.OCLP_MEAN, 0);
        p.objective.SetMaximize();
        p.AddObjective(p.objective);
        COptQuestPortfolioUpperRequirement sd = new COptQuestPortfolioUpperRequirement("sd", 5);
        p.require(sd, COptQuestOptimization.OCLP_STDDEV);
        p.Optimize();
        // p1 = p2 = 1 and (2 + 60 p3) / sqrt(3) <= 5: p3 <= 0.111, mean 15 + 10 p3 <= 16.11 (approached)
        COptQuestSolution best = p.GetBestSolution();
        assertEquals(1.0, best.GetVariableValue(p.p1), 1e-6);
        assertEquals(1.0, best.GetVariableValue(p.p2), 1e-6);
        // The 16.11 comes from p3 = (5 sqrt(3) - 2) / 60, about 0.111, which gives a mean of 15 +
        // 10 x 0.111. The 0.1 tolerance lets the search stop short of that bound.
        assertEquals(16.11, best.getSolution().getObjectiveValue(), 0.1);
        assertTrue(best.getSolution().getRequirementValue(sd) <= 5 + 1e-5);
        assertTrue(best.getSolution().isFeasible());
    }

    /**
     * Lets each mistake case fill in the variables and objective settings of a fresh optimization
     * in one lambda.
     */
    interface Model { void build(COptQuestOptimization o, COptQuestPortfolioObjective obj) throws COptQuestException; }

    /**
     * The objective is added only after build has configured it. assertThrows wraps only Optimize,
     * so an exception thrown by build itself escapes failure and fails the test.
     */
    private static int failure(Model m) throws COptQuestException {
        COptQuestOptimization o = new COptQuestOptimization();
        COptQuestPortfolioObjective obj = new COptQuestPortfolioObjective("obj");
        m.build(o, obj);
        o.AddObjective(obj);
        return assertThrows(COptQuestException.class, o::Optimize).ErrorNumber();
    }

    /**
     * Builds a 0..1 project whose observation count is taken from the number of values passed in.
     */
    private static COptQuestProjectVariable project(String name, double... obs) {
        COptQuestProjectVariable p = new COptQuestProjectVariable(name, 0, 1);
        p.SetObservations(obs.length, obs);
        return p;
    }

    @Test
    void portfolioMistakesAreReported() throws COptQuestException {
        // Project a has 2 observations and project b has 3.
        assertEquals(-13100, failure((o, obj) -> {   // projects with different observation counts
            o.AddVariable(project("a", 1, 2)); o.AddVariable(project("b", 1, 2, 3));
            obj.SetPortfolioMeasure(1); obj.SetPortfolioStatistic(1, 0); }));
        assertEquals(-13103, failure((o, obj) -> {   // no measure
            o.AddVariable(project("a", 1, 2)); obj.SetPortfolioStatistic(1, 0); }));
        assertEquals(-13101, failure((o, obj) -> {   // IRR needs period observations
            o.AddVariable(project("a", 1, 2)); obj.SetPortfolioMeasure(2); obj.SetPortfolioStatistic(1, 0); }));
        assertEquals(-13104, failure((o, obj) -> {   // portfolio statistic but no project variable
            o.AddVariable(new COptQuestIntegerVariable("x", 0, 5)); obj.SetPortfolioMeasure(1); obj.SetPortfolioStatistic(1, 0); }));
        assertEquals(-13105, failure((o, obj) -> {   // observations both by project and by period
            COptQuestProjectVariable a = project("a", 1, 2);
            a.SetNumberOfPeriods(1); a.SetPeriodObservations(2, 1, new double[] {3, 4});
            o.AddVariable(a); obj.SetPortfolioMeasure(1); obj.SetPortfolioStatistic(1, 0); }));
        COptQuestPortfolioObjective obj = new COptQuestPortfolioObjective("o");
        // These two settings are rejected as soon as they are set, with no Optimize call:
        // statistic 3 with argument 1.5, and measure 4, both give -13102.
        assertEquals(-13102, assertThrows(COptQuestException.class, () -> obj.SetPortfolioStatistic(3, 1.5)).ErrorNumber());
        assertEquals(-13102, assertThrows(COptQuestException.class, () -> obj.SetPortfolioMeasure(4)).ErrorNumber());
    }
}
