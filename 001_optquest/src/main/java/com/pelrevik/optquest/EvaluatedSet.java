package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores all evaluated solutions in sorted order.
 */
public class EvaluatedSet {
    private List<Solution> allSolutions;
    /**
     * Only the last solution added is kept per iteration number.
     */
    private Map<Integer, Solution> solutionsByIteration;
    
    // Construct evaluated solution list
    public EvaluatedSet() {
        allSolutions = new ArrayList<Solution>();
        solutionsByIteration = new HashMap<Integer, Solution>();
    }
    
    // Add a solution
    synchronized void addSolution(Solution sol) {
        // Is it valid?
        if (sol == null) {
            return;
        }
        
        /*
         * Add solution in the right location to keep the list sorted.
         */
        int idx = Collections.binarySearch(allSolutions, sol);
        if (idx < 0) {
            // The binary search returns -(insertion point)-1, so abs minus 1 gives the insertion
            // point, e.g. -3 becomes 2.
            idx = Math.abs(idx) - 1;
        }
        
        allSolutions.add(idx, sol);
        
        // add to map
        solutionsByIteration.put(sol.getIteration(), sol);
    }
    
    // Get best solution (first)
    public Solution getBestSolution() {
        // Null when the set is empty.
        return getSolutionAt(0);
    }
    
    synchronized List<Solution> getAllSolutions() {
        // Returns the live list; callers that use it outside the lock are not synchronized with
        // addSolution.
        return allSolutions;
    }
    
    // Get solution at index
    synchronized Solution getSolutionAt(int index) {
        if ( (index < 0) || (index >= allSolutions.size()) ) {
            return null;
        }
        
        return allSolutions.get(index);
    }
    
    // Get solution at iteration
    synchronized Solution getSolutionAtIteration(int iteration) {
        return solutionsByIteration.get(iteration);
    }
    
     // Dimension of the solution list
    synchronized int getNumberOfSolutions() {
        return allSolutions.size();
    }

    synchronized void phaseChange() {
        // Re-sort the solutions
        Collections.sort(allSolutions);
    }
}
