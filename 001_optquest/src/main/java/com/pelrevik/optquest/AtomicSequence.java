package com.pelrevik.optquest;

/**
 * AtomicSequence is a simple non-volatile object that provides persistent,
 * sequential numbering. 
 */
class AtomicSequence
{
    static long sequence = 0;
    
    /**
     * Gets the next number
     */
    synchronized static long next()
    {
        // Pre-increment under the class lock means the first value is 1 and no value repeats
        // within one run.
        return ++sequence;
    }
}
