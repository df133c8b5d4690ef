/*
 * bestRank of the last regression run; -1 before any run.
 */
package com.pelrevik.optquest;

class RegressionState {
    int lastIteration = -1;
}
