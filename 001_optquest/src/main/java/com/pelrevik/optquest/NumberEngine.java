package com.pelrevik.optquest;

/**
 * A fast random number engine based on the splitmix64 generator, providing uniform, normal and
 * discrete samples such as {@code getNext*} and {@code coinToss}.
 */
public class NumberEngine {

    private int   iset = 0;       // flag to switch between normal random sets.
    private double gset;          // place to hold normal random sample.
    private long  state = 0;      // the state of the actual generator.

    NumberEngine() {

        this.reset();
    }

    NumberEngine(int seed) {

        this.reset(seed);
    }

    void reset() {

        // Without a seed, the engine always starts from the same state, so sequences repeat from
        // run to run.
        state = 0;
        iset = 0;
    }

    void reset(long seed) {

        state = seed;
        // Clearing iset drops any cached normal sample, so a reseeded engine repeats the same
        // sequence.
        iset = 0;
    }

    /**
     * Returns a random integer obtained by truncating a uniformly distributed double
     * in the interval [LowerBound, UpperBound).
     *
     * @param LowerBound The minimum return value.
     * @param UpperBound The upper end of the sampled interval.
     * @return A random integer.
     */
    int getNextInteger(int LowerBound, int UpperBound) {

        // The double is converted to an integer by casting, which truncates toward zero.
        return((int)getNextDouble(LowerBound, UpperBound));
    }

    /**
     * Returns a uniformly distributed double in the interval [0, 1).
     *
     * @return A uniformly distributed double precision random value between [0, 1).
     */
    public double getNextDouble() {

        return(ran1());
    }

    /**
     * Returns a uniformly distributed random double precision number in the interval [LowerBound, UpperBound)
     * using the current seed value.
     *
     * @param LowerBound The minimum return amount.
     * @param UpperBound The maximum return amount.
     * @return A uniformly distributed random double precision number.
     */
    public double getNextDouble(double LowerBound, double UpperBound) {

        // generate a random number in [0, 1).
        double num = getNextDouble();

        // scale it.
        double result = (num * (UpperBound - LowerBound)) + LowerBound;
        return(result);
    }

    /**
     * Returns a standard normally distributed random double precision number (polar method).
     *
     * @return A normally distributed random double precision number.
     */
    double getNextNormal() {

        double fac, r, v1, v2;

        if (iset == 0) {

            do {

                // get two randon #'s.
                v1 = (2.0 * ran1()) - 1.0;
                v2 = (2.0 * ran1()) - 1.0;
                r = (v1 * v1) + (v2 * v2);
            } while ((r >= 1.0) || (r == 0.0));

            fac = Math.sqrt((-2.0 * Math.log(r)) / r);
            gset = v1 * fac;
            // Each accepted pair yields two samples. One is returned now and the other is cached
            // for the next call.
            iset = 1;
            return(v2 * fac);
        }
        else {

            iset = 0;
            return(gset);
        }
    }

    /**
     * Returns an approximately normally distributed random double precision
     * number with the mean of mu, and standard deviation of sigma.
     *
     * @param mu The mean of the normally distributed random number.
     * @param sigma The standard deviation of the normally distributed random number.
     * @return An approximately normally distributed random double precision number.
     */
    double getNextNormal(double mu, double sigma) {

        // Each uniform has mean 0.5 and variance 1/12, so twelve of them sum to mean 6 and
        // variance 1. Results never lie more than 6 sigma from mu, and this path neither uses nor
        // changes the cached sample.
        double z = 0.0f;

        // the sum of twelve uniform samples minus six approximates a standard normal sample.
        for (int i = 1; i <= 12; i++) {

            z += getNextDouble();
        }

        z -= 6.0f;

        // scale the standard normal deviate to the requested standard deviation and shift it to the mean.
        z = mu +  sigma * z;
        return(z);
    }

    /**
     * Returns a discrete uniformly distributed random integer between min and max.
     *
     * @param min The minimum return amount.
     * @param max The maximum return amount.
     * @return A discrete uniformly distributed random integer.
     */
    int discreteUniform(int min, int max) {

        // Each of the max - min + 1 values gets a slice of width increment, and casting max to
        // double keeps the subtraction from overflowing int. Example: min 1, max 4 and a draw of
        // 0.6 return 3.
        double increment = 1.0 / ((double) max - min + 1.0);

        double uniform = getNextDouble();

        double cutoff = increment;

        for (int i = min; i <= max; ++i) {

            if (uniform < cutoff) {

                return(i);
            }

            // increase to next cutoff
            cutoff += increment;
        }

        // Reached only when rounding in the summed cutoffs leaves the draw above the last one.
        return(max);
    }

    // bernoulli
    /**
     * Returns a random boolean that is true with the given probability.
     *
     * @param trueProbability The probability of a true return value. For example if a value of .5 is specified, then true will be returned half the time.
     * @return {@code true} or {@code false}
     */
    public boolean trueFalse(double trueProbability) {

        double nxtD = getNextDouble();

        // A probability of 0 or less never returns true; 1 or more always does.
        if (nxtD < trueProbability) {

            return(true);
        }
        else {

            return(false);
        }
    }


    /**
     * Simulates a double precision uniformly distributed random coin
     * flip.
     *
     * @return returns a coin flip... 0 for Tails 1 for Heads
     */
    public int coinToss() {

        double num = getNextDouble();

        if (num < 0.5) {

            return(0);
        }
        else {

            return(1);
        }
    }

    /**
     * Simulates a double precision uniformly distributed random coin
     * flip, and rather than returning simple (0/1), we return a boolean.
     *
     * @return returns a coin flip... false for Tails true for Heads
     */
    public boolean coinFlip() {

        double  num  = getNextDouble();

        if (num < 0.5) {

            return(false);
        }
        else {

            return(true);
        }
    }

    /**
     * This method determines which range a random value lies in
     *
     * @param rangeProb an array of probabilities which indicates the probability of falling into each range
     * @param rangeCount the number of ranges
     *
     * @return	A value between 0 and rangeCount-1 indicating which range the random number falls into.
     */
    int whichRange(double[] rangeProb,
                                  int rangeCount) {

        double rangeLow[] = new double[rangeCount];
        double rangeHigh[] = new double[rangeCount];

        return(whichRange(rangeProb,
                          rangeCount,
                          rangeLow,
                          rangeHigh));
    }

    /**
     * This method determines which range a random value lies in
     *
     * @param rangeProb an array of probabilities which indicates the probability of falling into each range
     * @param rangeCount the number of ranges
     * @param rangeLow receives the lower bound of each range
     * @param rangeHigh receives the upper bound of each range
     *
     * @return	A value between 0 and rangeCount-1 indicating which range the random number falls into.
     *
     * Notes: This method will generate a random number in the range [0, 1)
     */
    int whichRange(double[] rangeProb,
                                  int rangeCount,
                                  double[] rangeLow,
                                  double[] rangeHigh) {

        double previousLow = 0.0f;
        int r;
        for (r = 0; r < rangeCount; r++) {

            rangeLow[r] = previousLow;
            rangeHigh[r] = previousLow + rangeProb[r];
            previousLow = rangeHigh[r];
        }

        int selectedRange = -1; //-1 indicates we could not assign a range

        double num = getNextDouble();

        for (r = 0; r < rangeCount; r++) {

            // The 1e-5 tolerance lets probabilities that sum slightly below 1 still cover every
            // draw.
            if (num < (rangeHigh[r] + 1e-05)) {

                selectedRange = r;
                break;
            }
        }

        // Reached when the probabilities sum to less than the draw. On ties, the first largest
        // probability wins.
        if (selectedRange == -1) // default to the most probable range
        {
            selectedRange = 0;
            double temp = rangeProb[0];
            for (r = 0; r < rangeCount; r++)
                if (temp < rangeProb[r]) {

                    selectedRange = r;
                    temp = rangeProb[r];
                }
        }

        return(selectedRange);
    }

    /**
     * This method determines an index number based upon a vector of weights. The user must ensure that the weights are non negative. If the weights are normalized to 1, then this is the equivalent to {@code whichRange}
     *
     * @param weights array of weights
     * @param numWeights the number of weights
     *
     * @return	returns an index into the array of weights
     *
     */
    int pickBasedOnWeights(double[] weights,
                                          int numWeights) {

        double sumWeights = 0.0f;

        for (int w = 0; w < numWeights; w++) {

            sumWeights += weights[w];
        }

        double place = getNextDouble(0.0, sumWeights);

        for (int w = 0; w < numWeights; w++) {

            // Example: weights 1 and 3 give a sum of 4. A place of 2.5 becomes 1.5, then -0.5, so
            // index 1 is returned.
            place -= weights[w];

            if (place <= 0.0f) {

                return(w);
            }
        }

        // Covers rounding that leaves place slightly above zero after the last weight.
        return(numWeights - 1);
    }

    /**
     * Returns the next random number using the splitmix64 generator on this engine's state.
     *
     * @return Returns the next random number.
     */
    private double ran1() {

        // The state moves by a fixed odd step on each call and is then mixed, so equal seeds
        // always give equal sequences. The result keeps the top 53 bits of x, so the largest value
        // is just below 1 and 1.0 is never returned.
        long x = (state += 0x9E3779B97F4A7C15L);
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        x = x ^ (x >>> 31);

        // double generated uniformly at random in the interval [0.0, 1.0) using 53 bit precision

        return((x >>> 11) * 1.1102230246251565e-16);
    }
}
