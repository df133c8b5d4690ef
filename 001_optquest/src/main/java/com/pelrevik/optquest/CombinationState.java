package com.pelrevik.optquest;

/**
 * The state of the combinatorial algorithm
 */
class CombinationState
{
    /**
     * Holds the subset cursor for generateCombination. indices stays null until first use, and
     * subsetSize holds the highest position in use, so it is one less than the subset size.
     */
    Solution current = null;
    int index = -1;
    int[] indices = null;
    int subsetSize = 0;

    CombinationState()
    {
    }
}
