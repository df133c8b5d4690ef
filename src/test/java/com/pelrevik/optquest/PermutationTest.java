package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Job 3: permutation variables and permutation groups. */
class PermutationTest {

    /**
     * Jobs k = 0..n-1 with weights w[k]; the value of job k's variable is its position. Minimizing
     * the sum of w[k] * position puts the jobs in order of falling weight.
     */
    static class Schedule extends COptQuestOptimization {
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        final COptQuestPermutationVariable[][] groups;
        final double[][] weights;
        int evaluations;

        Schedule(boolean grouped, double[]... weights) throws COptQuestException {
            this.weights = weights;
            groups = new COptQuestPermutationVariable[weights.length][];
            for (int g = 0; g < weights.length; g++) {
                COptQuestPermutationGroup group = new COptQuestPermutationGroup();
                groups[g] = new COptQuestPermutationVariable[weights[g].length];
                for (int k = 0; k < weights[g].length; k++) {
                    groups[g][k] = new COptQuestPermutationVariable("p" + g + "_" + k);
                    AddVariable(groups[g][k]);
                    group.AddVariable(groups[g][k]);
                }
                // When grouped is false, the group is built but never registered; the variables
                // must still form a permutation.
                if (grouped) AddPermutationGroup(group);
            }
            f.SetMinimize();
            AddObjective(f);
            SetRandomSeed(11);
        }

        double[] order(COptQuestSolution s, int g) {
            return Arrays.stream(groups[g]).mapToDouble(s::GetVariableValue).toArray();
        }

        @Override public void Evaluate(COptQuestSolution s) {
            evaluations++;
            double cost = 0;
            for (int g = 0; g < groups.length; g++) {
                double[] pos = order(s, g);
                double[] sorted = pos.clone();
                Arrays.sort(sorted);
                // Each group's values, once sorted, must be exactly 1..n. This fails inside
                // Evaluate on any repeat or gap.
                for (int k = 0; k < sorted.length; k++) assertEquals(k + 1, sorted[k], "not a permutation: " + Arrays.toString(pos));
                // Cost is the weight times the position. For weights 1, 7, 3, 5 and order 4, 1, 3,
                // 2 it is 4 + 7 + 9 + 10 = 30.
                for (int k = 0; k < pos.length; k++) cost += weights[g][k] * pos[k];
            }
            s.SetObjectiveValue(f, cost);
        }
    }

    /** Four jobs (24 orders): the search finds the known best order 4, 1, 3, 2. */
    @Test
    void orderingProblemReachesKnownBestOrder() throws COptQuestException {
        Schedule s = new Schedule(true, new double[] {1, 7, 3, 5});
        s.Optimize();
        assertArrayEquals(new double[] {4, 1, 3, 2}, s.order(s.GetBestSolution(), 0));
        // 24 orders, yet the search stops within 50 evaluations.
        assertTrue(s.evaluations <= 50);
    }

    /**
     * Five jobs (120 orders, more than the demo budget) with and without an explicit group: every
     * evaluated solution is a permutation of 1..5, and the best is near the optimum 35.
     */
    @Test
    void largeOrderingProblemOnlyEvaluatesPermutations() throws COptQuestException {
        // Both with and without a registered group, the search must hand out only permutations.
        for (boolean grouped : new boolean[] {true, false}) {
            Schedule s = new Schedule(grouped, new double[] {1, 5, 3, 4, 2});
            s.Optimize();
            // 120 orders exceed the budget, so exactly 50 evaluations run.
            assertEquals(50, s.evaluations);
            double[] best = s.order(s.GetBestSolution(), 0);
            double cost = 0;
            for (int k = 0; k < best.length; k++) cost += s.weights[0][k] * best[k];
            // The optimum puts weights 5, 4, 3, 2, 1 at positions 1..5: 5 + 8 + 9 + 8 + 5 = 35.
            assertEquals(35, cost, 2, "within 2 of the optimum " + Arrays.toString(best));
        }
    }

    /** Two groups are permuted independently, each over 1..its own size. */
    @Test
    void groupsArePermutedIndependently() throws COptQuestException {
        Schedule s = new Schedule(true, new double[] {2, 1, 3}, new double[] {1, 2});
        s.Optimize();
        // All 12 combinations fit in the budget, so the search is exhaustive and ends with the
        // optimum proven.
        assertEquals(COptQuestOptimization.TERM_OPTIMALFOUND, s.GetTerminationReason());
        assertEquals(12, s.evaluations);                             // 3! x 2!
        // Weights 2, 1, 3 rank heaviest first: weight 3 gets 1, weight 2 gets 2, weight 1 gets 3.
        assertArrayEquals(new double[] {2, 3, 1}, s.order(s.GetBestSolution(), 0));
        assertArrayEquals(new double[] {2, 1}, s.order(s.GetBestSolution(), 1));
    }

    /** A variable in two groups, and a bound set on a permutation variable, are reported. */
    @Test
    void malformedPermutationsAreReported() throws COptQuestException {
        COptQuestPermutationVariable p = new COptQuestPermutationVariable("p");
        // A permutation variable has no settable bounds; the setter throws at once.
        assertEquals(-11021, assertThrows(COptQuestException.class, () -> p.SetUpperBound(3)).ErrorNumber());
        Schedule s = new Schedule(true, new double[] {1, 2});
        COptQuestPermutationGroup again = new COptQuestPermutationGroup();
        again.AddVariable(s.groups[0][0]);
        s.AddPermutationGroup(again);
        // Putting a variable in a second group is accepted at add time; it is reported only when
        // Optimize runs.
        assertEquals(-11300, assertThrows(COptQuestException.class, s::Optimize).ErrorNumber());
    }
}
