package com.pelrevik.optquest;

/**
 * Internal data used by the combination generator
 * 
 */
class CombinationGeneratorData {
    boolean isRoundOff1 = false;
    boolean isRoundOff2 = false;
    boolean isRoundOff3 = false;
    boolean isRoundOff4 = false;
    boolean isRoundOff5 = false;
    boolean isRoundOff6 = false;
    boolean isRoundOff7 = false;
}
