/*
 * Draws integers from an inclusive range without repetition, on top of the seeded RandomGenerator.
 * reset fills a pool with the range and takeRandom removes one random entry per call; resetCycle
 * instead fixes one random order up front that nextCyclic then repeats. fillShuffled reuses the
 * same pool to reorder a slice of a caller's array.
 */
package com.pelrevik.optquest;

class RandomPermutation extends RandomGenerator {
    RandomPermutation() {
    }

    RandomPermutation(int seed) {
        super(seed);
    }

    /**
     * Shuffles the entries of values from index start to end, inclusive, in place.
     *
     * @param start  The first index to shuffle
     * @param end    The final index.
     * @param values The array whose entries are shuffled.
     */
    void fillShuffled(int start, int end, int[] values) {
        int[] arr = new int[end - start + 1];

        for (int i = start; i <= end; i++) {
            arr[i - start] = values[i];
        }
        reset(start, end);

        // The pool yields each index in start..end once, so every original entry of the slice is
        // placed exactly once.
        for (int i = start; i <= end; i++) {
            values[i] = arr[takeRandom() - start];
        }
    }

    void reset(int start, int end) {
        size = end - start + 1;
        values = new int[size];

        for (int i = start; i <= end; i++) {
            values[i - start] = i;
        }
        this.low = start;
        this.high = end;
    }

    private int low = 0, high = 0;
    private int cursor;
    private int[] values;
    private int[] cycle;

    int takeRandom() {
        // An empty pool is signalled with low - 1, a value just below the range.
        if (size <= 0)
            return low - 1;

        int i = nextIntRange(0, size - 1);
        int val = values[i];
        // Moving the last live entry into the taken slot and shrinking size removes the drawn
        // value in constant time. Example: reset(1, 3) and index 0 return 1 and leave the pool {3,
        // 2}.
        values[i] = values[size - 1];
        size--;

        return val;
    }

    void resetCycle(int start, int end) {
        size = end - start + 1;
        values = new int[size];
        cycle = new int[size];

        for (int i = start; i <= end; i++) {
            values[i - start] = i;
        }

        this.low = start;
        this.high = end;

        // Each draw removes one value from the pool, so cycle ends up holding the whole range in
        // random order and size ends at zero; takeRandom then reports an empty pool until the next
        // reset.
        for (int i = start; i <= end; i++) {
            int k = nextIntRange(0, size - 1);
            cycle[i - start] = values[k];
            values[k] = values[size - 1];
            size--;
        }
        // Starting at -1 makes the first nextCyclic return cycle[0].
        cursor = -1;
    }

    int nextCyclic() {
        cursor++;
        // Past the last entry the cursor wraps to 0, so the same order repeats indefinitely.
        if (cursor > high - low)
            cursor = 0;
        return cycle[cursor];
    }

    private int size = 0;
}
