/*
 * Holds a counter and a limit that KrigRefinementStep reads.
 */
package com.pelrevik.optquest;

class IterationBudget {
  int count = 0;
  int limit;

  IterationBudget(int limit2) {
    limit = limit2;
  }
}
