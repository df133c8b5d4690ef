package com.pelrevik.optquest;

class EnumerationGeneratorData {
    // Is every variable enumerable?
    boolean isEnumerable = false;
    
    // Has the fill enumeration been invoked?
    boolean isFillEnumeration = false;
    
    // Has the fill enumeration failed due to too many rejected solutions?
    boolean isFillEnumerationFailed = false;
    
    // Has the full enumeration been initialized?
    boolean fullEnumerationInitialized = false;
    
    // All possible values for every variable
    double[][] enumAllValues = null;
        
    // Indices of currently enumerated values
    int[] enumValueIndex = null;
    
    /**
     * Indices into the variable list of the variables that M-pick-N sets to their upper bounds.
     */
    int[] selectedVariables = null;
    int  numberOfVariablesToFix = -1; // no values to fix yet 
    /**
     * Starts true so that the first M-pick-N call sets up a subset size.
     */
    boolean thisNumComplete = true;

}
