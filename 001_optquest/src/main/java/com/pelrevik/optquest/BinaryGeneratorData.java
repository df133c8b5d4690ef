/*
 * Carries index-combination state that BinaryCombination.AddSimple advances across calls.
 */
package com.pelrevik.optquest;

class BinaryGeneratorData
{
    Solution lastSeed = null;
    int lastH = -1;
    
    int[] lastIdx = null;
    
    int curIdx = 0;
}
