/*
 * Tests replication control on a noisy objective. Noisy adds seeded Gaussian noise and records,
 * per iteration, how many replications Evaluate received and the sum of their values, so the tests
 * can compare the stored objective with their own mean. The tests switch confidence, serial
 * batches or additional replications on before Optimize or OptimizeAdditional, then inspect reps.
 * The last two tests call ReplicationConfidence directly and check which bad settings are reported
 * by a setter and which only by Optimize.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

/** Job 9: replications of a noisy evaluation. */
class ReplicationsTest {

    /** Minimize (x-30)^2 plus seeded noise (sd 20); counts the replications each iteration gets. */
    static class Noisy extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 100);
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
        /**
         * The noise seed 5, together with search seed 7, makes the replication counts per
         * iteration the same from run to run.
         */
        final Random noise = new Random(5);
        /**
         * Both maps are keyed by GetIteration, so every replication of one solution adds to the
         * same entry; TreeMap prints the entries in iteration order in failure messages.
         */
        final Map<Integer, Integer> reps = new TreeMap<>();
        final Map<Integer, Double> sums = new TreeMap<>();

        Noisy(boolean confidence) throws COptQuestException {
            AddVariable(x);
            f.SetMinimize();
            // Only Noisy(true) sets confidence on f; Noisy(false) leaves it unset, which
            // additionalReplicationsGoToTheTopSolutions relies on.
            if (confidence) f.SetReplicationConfidence(1, 3, 0.05);
            AddObjective(f);
            SetUseReplications(true);
            SetMinimumReplications(2);
            SetMaximumReplications(5);
            SetRandomSeed(7);
        }

        @Override public void Evaluate(COptQuestSolution s) {
            // At x = 30 the true value is 0, so noise of sd 20 dominates; at x = 0 it is 900, and
            // the same noise is small by comparison.
            double v = s.GetVariableValue(x), value = (v - 30) * (v - 30) + 20 * noise.nextGaussian();
            s.SetObjectiveValue(f, value);
            reps.merge(s.GetIteration(), 1, Integer::sum);
            sums.merge(s.GetIteration(), value, Double::sum);
        }

        /**
         * Divides the summed values by the count for the solution's iteration; both maps must hold
         * that iteration, or unboxing a null throws.
         */
        double mean(COptQuestSolution s) { return sums.get(s.GetIteration()) / reps.get(s.GetIteration()); }
    }

    @Test
    void confidenceStopsReplicatingBetweenMinimumAndMaximum() throws COptQuestException {
        Noisy n = new Noisy(true);
        n.Optimize();
        // 50 keys means 50 distinct iterations were evaluated.
        assertEquals(50, n.reps.size());
        assertTrue(n.reps.values().stream().allMatch(r -> r >= 2 && r <= 5), n.reps.toString());
        assertTrue(n.reps.containsValue(2), "far solutions meet 5% confidence after the minimum: " + n.reps);
        assertTrue(n.reps.containsValue(5), "near-zero means never meet it and stop at the maximum: " + n.reps);
        COptQuestSolution best = n.GetBestSolution();
        // The objective stored for the best solution must equal the test's own mean of its
        // replications, to within 1e-9.
        assertEquals(n.mean(best), best.getSolution().getObjectiveValue(), 1e-9);   // objective = mean of replications
        assertTrue(Math.abs(best.GetVariableValue(n.x) - 30) <= 3, "best x " + best.GetVariableValue(n.x));
    }

    @Test
    void serialBatchesStopOnlyAtMultiplesOfTheBatchSize() throws COptQuestException {
        Noisy n = new Noisy(true);
        n.RunSerialReplications(true);
        // With serial replications and batch size 3, counts can only stop at 2 or 2 + 3 = 5 inside
        // the range 2..5.
        n.SetReplicationBatchSize(3);
        n.Optimize();
        // confidence met is only accepted at min + k * 3 replications: 2 or 5
        assertTrue(n.reps.values().stream().allMatch(r -> r == 2 || r == 5), n.reps.toString());
        assertTrue(n.reps.containsValue(2));
    }

    @Test
    void additionalReplicationsGoToTheTopSolutions() throws COptQuestException {
        Noisy n = new Noisy(false);
        n.Optimize();
        // without confidence settings every solution gets the maximum
        assertTrue(n.reps.values().stream().allMatch(r -> r == 5), n.reps.toString());
        // Both confidence readers are expected to return 0 when no confidence was ever set.
        assertEquals(0, n.f.GetReplicationConfidenceLevel());   // unset confidence reads 0, not a crash
        assertEquals(0, new COptQuestUpperRequirement(1).GetReplicationConfidenceErrorPercent());
        Map<Integer, Integer> before = new TreeMap<>(n.reps);
        // The top 3 solutions each get 2 more replications: 5 + 2 = 7. All other counts must stay
        // as they were saved in before.
        n.SetAdditionalReplicationsSolutions(3);
        n.SetAdditionalReplications(2);
        n.OptimizeAdditional();
        int grown = 0;
        for (Integer it : n.reps.keySet())
            if (!n.reps.get(it).equals(before.get(it))) {
                assertEquals(7, n.reps.get(it));
                grown++;
            }
        assertEquals(3, grown);
        COptQuestSolution best = n.GetBestSolution();
        // The best solution must be one of the three that grew to 7 replications.
        assertEquals(7, n.reps.get(best.GetIteration()));
        assertEquals(n.mean(best), best.getSolution().getObjectiveValue(), 1e-9);
    }

    @Test
    void confidenceErrorBoundUsesStudentT() {
        // mean 12, sample sd sqrt(8/3) = 1.633; the t row is the degrees of freedom (3), level 3: 3.182
        // -> bound 3.182 * 1.633 / 2 = 2.5981
        assertEquals(2.5981, new ReplicationConfidence(1, 3, 0.2).computeErrorBound(Arrays.asList(10.0, 12.0, 14.0, 12.0)), 1e-4);
        // The bound 2.5981 is compared with the error fraction times the mean 12: 0.22 × 12 = 2.64
        // passes and 0.20 × 12 = 2.4 fails.
        assertTrue(new ReplicationConfidence(1, 3, 0.22).isWithinErrorBound(Arrays.asList(10.0, 12.0, 14.0, 12.0)));   // <= 2.64
        assertFalse(new ReplicationConfidence(1, 3, 0.20).isWithinErrorBound(Arrays.asList(10.0, 12.0, 14.0, 12.0)));  // > 2.4
    }

    @Test
    void badReplicationSettingsAreReported() throws COptQuestException {
        COptQuestOptimization o = new COptQuestOptimization();
        // These three settings are rejected by the setter itself, on a fresh optimization with
        // nothing added.
        assertEquals(-15003, assertThrows(COptQuestException.class, () -> o.SetMinimumReplications(1)).ErrorNumber());
        assertEquals(-15010, assertThrows(COptQuestException.class, () -> o.SetReplicationBatchSize(0)).ErrorNumber());
        assertEquals(-11092, assertThrows(COptQuestException.class, () -> o.SetAdditionalReplications(2)).ErrorNumber());

        // In every case the setters accept the values and only Optimize reports the code: a
        // minimum above the maximum, a minimum equal to the maximum with confidence set,
        // confidence level 7, and an error of 500 percent.
        int[][] cases = { // min, max, confidence level, error percent (0 = no confidence) -> code
                {4, 3, 0, 0, -15004}, {3, 3, 3, 5, -15004}, {2, 5, 7, 5, -15001}, {2, 5, 3, 500, -15002}};
        for (int[] c : cases) {
            COptQuestOptimization p = new COptQuestOptimization();
            p.AddVariable(new COptQuestIntegerVariable("x", 0, 5));
            COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");
            if (c[2] > 0) f.SetReplicationConfidence(1, c[2], c[3] / 100.0);
            p.AddObjective(f);
            p.SetUseReplications(true);
            p.SetMinimumReplications(c[0]);
            p.SetMaximumReplications(c[1]);
            assertEquals(c[4], assertThrows(COptQuestException.class, p::Optimize).ErrorNumber(), Arrays.toString(c));
        }
    }
}
