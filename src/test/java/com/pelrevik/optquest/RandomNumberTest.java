/*
 * Checks COptQuestRandomNumber by sampling. meanAndSd draws N values from a lambda, and the tests
 * compare the sample mean and spread with each distribution's known values. They also check that
 * random order hands out a range without repeats and that equal seeds give equal sequences.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Job 21: COptQuestRandomNumber draws seeded variates for a caller's model. */
class RandomNumberTest {
    static final int N = 20000;

    interface Draw { double next() throws COptQuestException; }

    static double[] meanAndSd(Draw d) throws COptQuestException {
        double sum = 0, sq = 0;
        for (int i = 0; i < N; i++) {
            double v = d.next();
            sum += v;
            sq += v * v;
        }
        double mean = sum / N;
        // Computes the population standard deviation as sqrt(E[v^2] - mean^2); with N = 20000 the
        // sampling error is small enough for the tolerances used below.
        return new double[] {mean, Math.sqrt(sq / N - mean * mean)};
    }

    @Test
    void variatesHaveTheirMeansAndSpreads() throws COptQuestException {
        COptQuestRandomNumber r = new COptQuestRandomNumber(17);
        double[] m = meanAndSd(() -> r.Uniform(2, 4));
        assertEquals(3, m[0], 0.02);
        // A uniform on [2, 4] has sd (4 - 2) / sqrt(12), about 0.577.
        assertEquals(2 / Math.sqrt(12), m[1], 0.02);
        m = meanAndSd(() -> r.Normal(5, 2));
        assertEquals(5, m[0], 0.05);
        assertEquals(2, m[1], 0.05);
        m = meanAndSd(() -> r.LogNormal(3, 1));
        // The expected mean 3 and sd 1 show that LogNormal takes the mean and sd of the drawn
        // values themselves.
        assertEquals(3, m[0], 0.05);
        assertEquals(1, m[1], 0.05);
        assertEquals(5, meanAndSd(() -> r.Triangular(0, 5, 10))[0], 0.1); // mode 5 of [0, 10]
        assertEquals(0.3, meanAndSd(() -> r.Discrete01(0.3))[0], 0.02);
        assertEquals(0.5, meanAndSd(() -> r.TrueFalse() ? 1 : 0)[0], 0.02);
        assertEquals(3.5, meanAndSd(() -> r.DiscreteUniform(1, 6))[0], 0.05);
        // Weights 1 and 3 over two choices give a mean of 0.75 when the results are 0 and 1,
        // picked with probabilities 1/4 and 3/4.
        assertEquals(0.75, meanAndSd(() -> r.PickBasedOnWeights(new double[] {1, 3}, 2))[0], 0.02);
        for (int i = 0; i < 1000; i++) {
            int k = r.DiscreteUniform(1, 6), u = r.UniformInteger(2, 5);
            assertTrue(k >= 1 && k <= 6 && u >= 2 && u <= 5);
            double t = r.Triangular(0, 5, 10);
            assertTrue(t >= 0 && t <= 10);
        }
    }

    @Test
    void randomOrderHandsOutEachNumberOnce() {
        COptQuestRandomNumber r = new COptQuestRandomNumber(5);
        // The range 10 to 29 inclusive holds 20 numbers, so 20 draws empty it.
        r.SetRandomOrderRange(10, 29);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 20; i++) assertTrue(seen.add(r.GetNextRandomOrder()));
        assertEquals(20, seen.size());
        assertTrue(seen.stream().allMatch(v -> v >= 10 && v <= 29));
        assertEquals(9, r.GetNextRandomOrder(), "an emptied range answers one below its low end");
    }

    @Test
    void theSameSeedGivesTheSameSequence() {
        // Seeding in the constructor and seeding with SetSeed must give the same draws.
        COptQuestRandomNumber a = new COptQuestRandomNumber(42), b = new COptQuestRandomNumber();
        b.SetSeed(42);
        for (int i = 0; i < 100; i++) assertEquals(a.Normal01(), b.Normal01());
        b.SetSeed(43);
        assertNotEquals(a.Uniform01(), b.Uniform01());
    }
}
