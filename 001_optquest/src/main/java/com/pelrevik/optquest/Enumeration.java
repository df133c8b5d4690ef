package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates candidate solutions by full enumeration, by M-pick-N subsets, or by random fill when
 * there are too many combinations.
 */
class Enumeration extends SolutionGenerator {
    // The variables participating in this Enumeration
    private List<COptQuestVariable> enumVars;
    
    // Temporary storage for a solution at hand
    private double[] currentValues;
    
    private int fullSubsetCount;
    
    // Enumeration Generator Data
    private EnumerationGeneratorData enumerationData;
    
    Enumeration(OptQuestDefinition def, double varPrecision, EnumerationGeneratorData enumerationData) {
        super(def, varPrecision);
        
        this.enumerationData = enumerationData;
    }

    // Returns true if all models variables are enumerable
    @Override
    protected boolean isValidGenerator()
    {
        return enumerationData.isEnumerable;
    }
    
    @Override
    public void generateSolutions() throws COptQuestException
    {
        if ( !isValidGenerator()) {
            return;
        }

        //...or early termination has been invoked?
        if (optQuestDef.stopRequested()) {
            return;
        }
        
        // Enumeration always uses the ending precision, whatever precision was passed to the
        // constructor.
        varPrecision = searchParams.ENDING_VARIABLE_PRECISION;
        enumVars = optQuestDef.getVariablesByType(8);
        
        // Check to see if we need to do a full enumeration or a fill enumeration
        if ((optQuestDef.getNumberOfDiscreteSolutions() > optQuestDef.getNumberOfIterations()) && !enumerationData.isFillEnumerationFailed) {
            // M-pick-N: set N of the M variables at their upper bounds, the rest at their lower bounds
            if (!enumerationData.isFillEnumeration && optQuestDef.isMPickN && enumerationData.numberOfVariablesToFix <= optQuestDef.mPickNMax) {
                // A new subset size starts only after the previous size has been fully emitted;
                // otherwise the pending combination run resumes.
                if (enumerationData.thisNumComplete) {                    
                    // The first iteration has numberOfVariablesToFix = -1
                    if (enumerationData.numberOfVariablesToFix < 0) {
                        enumerationData.numberOfVariablesToFix = optQuestDef.mPickNMin;
                    } else {
                        enumerationData.numberOfVariablesToFix++;
                    }

                    if (enumerationData.numberOfVariablesToFix > optQuestDef.mPickNMax) {
                        // Done with M-Pick-N
                        optQuestDef.fullEnumerationHasRun = true;
                        return;
                    }
                    
                    // C(M,N), built in floating point so that it cannot wrap. With M=5 and N=2
                    // this is 4/1 * 5/2 = 10.
                    double num = EnumerationSearch.countSubsets(enumVars.size(), enumerationData.numberOfVariablesToFix);
                    
                    // Too many combinations: switch to the fill enumeration
                    if (num > optQuestDef.getNumberOfIterations()) {
                        enumerationData.isFillEnumeration = true;
                        return;
                    }
                    
                    enumerationData.selectedVariables = new int[enumerationData.numberOfVariablesToFix];
                    for (int s = 0; s < enumerationData.numberOfVariablesToFix; s++) {
                        enumerationData.selectedVariables[s] = s;
                    }
                    
                    enumerationData.thisNumComplete = false;
                }
                
                // Solutions are emitted in batches, topping up the queue while it holds no more
                // than the subset maximum.
                while ((optQuestDef.getQueueUnevaluated().getNumberOfSolutions() <= searchParams.ENUM_SUBSET_MAX_TRUE) && !enumerationData.thisNumComplete) {
                    fullSubsetCount = 0;
                    enumerationData.thisNumComplete = generateSelectNSolutions();
                }
            } else if (!enumerationData.isFillEnumerationFailed) {
                // The number of possible solutions is too large to enumerate, so we do the fill enumeration
                fill();
            }
        } else {
            initialize();
         
            // Each pass resumes from the saved value indices until the whole space has been
            // visited.
            while ((optQuestDef.getQueueUnevaluated().getNumberOfSolutions() <= searchParams.ENUM_SUBSET_MAX_TRUE) && !optQuestDef.fullEnumerationHasRun) {
                // Scan the search space
                fullSubsetCount = 0;
                optQuestDef.fullEnumerationHasRun = generateAllPossible();
                if (optQuestDef.stopRequested()) {
                    return; // Stopped
                }
            } // While Queue not sufficient
        }
    }
    
   //-----------------------------------------------------------------
   /*! \brief Initialize the structures used to generate the
    *           enumeration of solutions.
    */ 
    //-----------------------------------------------------------------
    private void initialize() {
        // Is the model already initialized?
        if (enumerationData.fullEnumerationInitialized) {
            return;
        }

        enumerationData.fullEnumerationInitialized = true;

        COptQuestVariable theVar;
        int varIndex, valIndex;
        
        int varSize = enumVars.size();
        enumerationData.enumAllValues = new double[varSize][];
        
        varIndex = 0;
        // Obtain all possible values for each variable
        for (COptQuestVariable var : enumVars) {
            theVar = var;
            valIndex = 0;
            
            // Permutation variables are enumerated by ordinal 1..k over the permutation iterator;
            // the actual ordering is resolved elsewhere.
            if (var instanceof COptQuestPermutationVariable permVar) {
                // Load permutation manually...
                COptQuestPermutationGroup group = optQuestDef.permutationGroup.get(permVar.GetPermutationID());

                PermutationIterator iter = new PermutationIterator(group);

                enumerationData.enumAllValues[varIndex] = new double[iter.size()];
                for (int p = 0; p < iter.size(); p++) {
                    enumerationData.enumAllValues[varIndex][p] = p + 1;
                }
            } else if (theVar instanceof COptQuestEnumerationVariable) {
                COptQuestEnumerationVariable enumVar;

                enumerationData.enumAllValues[varIndex] = new double[theVar.getNumberOfValues()];
                enumVar = (COptQuestEnumerationVariable)theVar;
                ArrayList<Double> enumValues = enumVar.GetValues();
                
                for (int i = 0; i < enumValues.size(); i++) {
                    enumerationData.enumAllValues[varIndex][i] = enumValues.get(i);
                }
            } else if (theVar.isSingleValue()) {
                enumerationData.enumAllValues[varIndex] = new double[1];
                enumerationData.enumAllValues[varIndex][0] = theVar.GetLowerBound();
            } else if (theVar.isRestrictedToBounds()) {
                // Only the lower and upper bound values are possible
                enumerationData.enumAllValues[varIndex] = new double[2];

                enumerationData.enumAllValues[varIndex][0] = theVar.GetLowerBound();
                enumerationData.enumAllValues[varIndex][1] = theVar.GetUpperBound();
            } else {
                // Lower and upper bounds are at the same value
                if (OptQuestDefinition.EPSILON_EQ(theVar.GetLowerBound(), theVar.GetUpperBound())) {
                    enumerationData.enumAllValues[varIndex] = new double[1];
                    enumerationData.enumAllValues[varIndex][0] = theVar.GetLowerBound();
                } else {
                    // Create list of variable values
                    enumerationData.enumAllValues[varIndex] = new double[theVar.getNumberOfValues()];
                    // Each value is computed from its step index, so the count matches getNumberOfValues.
                    for (valIndex = 0; valIndex < enumerationData.enumAllValues[varIndex].length; valIndex++) {
                        enumerationData.enumAllValues[varIndex][valIndex] = Math.min(theVar.GetUpperBound(), theVar.GetLowerBound() + valIndex * theVar.GetStepSize());
                    }
                }
            }
            
            varIndex++;
        }
        
        enumerationData.enumValueIndex = new int[varSize];
        // Set at one before zero
        enumerationData.enumValueIndex[varSize - 1] = -1;
    }
    
    private boolean generateAllPossible() throws COptQuestException {
        currentValues = new double[enumVars.size()];
        
        try {
            // Build solution
            return buildSolution(0);
        } catch (Exception e) {
            e.printStackTrace();
            throw new COptQuestException(-10000, "CEnumeration: Enumerations encounter an error while building solutions");
        }
    }
    
    // Build a solution based on an assigned value
    private boolean buildSolution(int varIndex) throws COptQuestException
    {
        // Has a stop been invoked?
        if (optQuestDef.stopRequested()) {
            return false;
        }

        // Outer variables loop from their saved index so that a resumed pass continues from the
        // same combination.
        if (varIndex < enumerationData.enumAllValues.length - 1) {
            // Loop over this value for the variable
            for (int v = 0; v < enumerationData.enumAllValues[varIndex].length; v++) {
                // Set value for this variable
                if(v >= enumerationData.enumValueIndex[varIndex]) {
                    enumerationData.enumValueIndex[varIndex] = v;
                    // Set values for remaining variables
                    if(!buildSolution(varIndex + 1)) {
                        // A false result propagates upward without resetting indices, so the next
                        // call resumes where this one stopped.
                        return false;
                    }
                }
            }

            // Reset to the first value for the next pass
            enumerationData.enumValueIndex[varIndex] = 0;
        } else {
            // This is the last variable to set using an initial value.  Thus, it
            // should start at one before in preparation of it being incremented.
            int start = enumerationData.enumValueIndex[varIndex] + 1;
            int length = enumerationData.enumAllValues[varIndex].length;
            
            for(int v = start; v < length; v++) {
                enumerationData.enumValueIndex[varIndex] = v;
                
                // Collect the values of a complete solution
                for (int v1 = 0; v1 < enumerationData.enumValueIndex.length; v1++) {
                    currentValues[v1] = enumerationData.enumAllValues[v1][enumerationData.enumValueIndex[v1]];
                }
                
                // Put the solution in the queue
                if (addSolutionFromArray(currentValues)) {
                    fullSubsetCount++;
                }
                
                // Stop sending solutions after the subset max has been reached
                if (fullSubsetCount >= searchParams.ENUM_SUBSET_MAX_TRUE) {
                    // Returns with the last index left at the emitted value; resuming then starts
                    // at the following value.
                    return false;
                }
            }
            
            // Set at one before zero for the next pass
            enumerationData.enumValueIndex[varIndex] = -1;
        }
        
        return true;
    }
    
    private boolean addSolutionFromArray(double[] values) throws COptQuestException {
        Solution s = new Solution(optQuestDef);

        for (int i = 0; i < enumVars.size(); i++) {
            s.setVariableValue(enumVars.get(i), values[i]);
        }
        
        //check permutations feasible:
        if (modelVariables.hasPermutationVariables()) {
            // Invalid permutation combinations are dropped and not counted toward the batch.
            if (!PermutationAlgorithms.checkPermutation(optQuestDef, s)) {
                return false;
            }
        }
        
        SolutionInfo info = new SolutionInfo(9, optQuestDef.currentIteration, refSet.getRefSetSolutions());
        s.setSolutionInfo(info);
        
        return addUnevaluatedSolutionWithoutMap(s);
    }

    /**
     * Random sampling that favours sub-ranges drawn least often. It gives up after too many
     * rejections: first without the duplicate map, then once with it.
     */
    private void fill() throws COptQuestException
    {
        HashMap<COptQuestVariable, int[]> selectionCount = new HashMap<COptQuestVariable, int[]>();
        Map<COptQuestVariable, Integer> totalSelected = new HashMap<COptQuestVariable, Integer>();
        
        for (COptQuestVariable theVar : enumVars) {
            int[] tempArr = new int[theVar.getNumberOfSubRanges()];

            for (int x = 0; x < tempArr.length; x++) {
                // Counts start at 1 so that the weights below are never all zero.
                tempArr[x] = 1;
            }

            selectionCount.put(theVar, tempArr);
            totalSelected.put(theVar, theVar.getNumberOfSubRanges());
        }
        
        int	 numBadSolutions = 0;
        int	 numNewSolutions = 0;

        boolean addWithoutMap = true;

        // add new random solutions to the queue
        while (numNewSolutions < searchParams.ENUM_SUBSET_MAX_PSEUDO) {
            Solution s = new Solution(optQuestDef);

            for (COptQuestVariable theVar : enumVars) {
                if (theVar.getNumberOfSubRanges() == 1) {
                    double newValue = theVar.GetLowerBound();
                    s.setVariableValue(theVar, newValue);
                } else if (theVar.isZeroOne()) {
                    if (optQuestDef.numberEngine.coinFlip()) {
                        s.setVariableValue(theVar, 0.0);
                    } else {
                        s.setVariableValue(theVar, 1.0);
                    }
                } else {
                    // Determine probabilities where the greater weight is given to ranges where
                    // few solutions have been tried.
                    int rangeNumber = theVar.getNumberOfSubRanges();
                    double[] rangeProb = new double[rangeNumber];
                    
                    int selectedRange;
                    int[] selectedCount = selectionCount.get(theVar);

                    double probTotal = 0;
                    double maxProb = ArrayUtils.getMaximum(selectedCount);

                    for (int t = 0; t < rangeNumber; t++) {
                        // The weight is max+1-count; with counts {3,1} this gives weights {1,3},
                        // i.e. probabilities 0.25 and 0.75.
                        rangeProb[t] = (maxProb + 1) - selectedCount[t];
                    }

                    probTotal = ArrayUtils.getSum(rangeProb);

                    for (int t = 0; t < rangeNumber; t++) {
                        rangeProb[t] = rangeProb[t] / probTotal;
                    }

                    // Select a range to draw from
                    selectedRange = optQuestDef.numberEngine.whichRange(rangeProb, rangeNumber);

                    double newValue;
                    
                    if (theVar  instanceof COptQuestEnumerationVariable) {
                        COptQuestEnumerationVariable enumVar = (COptQuestEnumerationVariable) theVar;
                        newValue = enumVar.GetValueAt(selectedRange);
                    } else {
                        // Assumes sub-range i maps to the i-th step from the lower bound.
                        newValue = theVar.GetLowerBound() + theVar.GetStepSize() * selectedRange;
                    }

                    s.setVariableValue(theVar, newValue);

                    // Update selection counts
                    selectedCount[selectedRange]++;

                    Integer count = totalSelected.get(theVar);
                    totalSelected.put(theVar, count + 1);
                }
            }

            SolutionInfo info = new SolutionInfo(9, optQuestDef.currentIteration, refSet.getRefSetSolutions());
            s.setSolutionInfo(info);

            boolean successfulAdd;
            if(addWithoutMap) {
                successfulAdd = addUnevaluatedSolutionWithoutMap(s);
            } else {
                successfulAdd = addUnevaluatedSolution(s);
            }
            if (successfulAdd) {
                numNewSolutions++;
            } else {
                numBadSolutions++;
            }

            // Too many rejected solutions: retry once with the map, then give up
            if (numBadSolutions > optQuestDef.getNumberOfIterations()) {
                if (!addWithoutMap) {
                    enumerationData.isFillEnumerationFailed = true;
                    break;
                } else {
                    numBadSolutions = 0;
                    addWithoutMap = false;
                }
            }
        }
    }
    
   //-----------------------------------------------------------------
   /*! \brief Selects N of M (M>N).
    */ 
   //-----------------------------------------------------------------
   private boolean generateSelectNSolutions() throws COptQuestException
   {
       // Determine which variables need to be set at their upper bounds
       int start = enumerationData.selectedVariables[0];

       for (int s = start; s <= varList.size() - enumerationData.numberOfVariablesToFix; s++) {
           if (!setNthVariable(0, s)) {
               return false;
           }
       }
       
       return true;
   }
   
   // Recursion
   private boolean setNthVariable(int varIndex, int varNumber) throws COptQuestException {
       enumerationData.selectedVariables[varIndex] = varNumber;
       
       if (varIndex < enumerationData.selectedVariables.length - 1) {
           int start = Math.max(enumerationData.selectedVariables[varIndex + 1], varNumber + 1);
           
           // Inner positions start after the outer value, or at the saved position when resuming,
           // so no variable is selected twice.
           for (int s = start; s < varList.size(); s++) {
               if (!setNthVariable(varIndex + 1, s)) {
                   return false;
               }
           }
           // The next outer value restarts the inner position
           enumerationData.selectedVariables[varIndex + 1] = -1;
       } else {
           // Emits the subset, or stops once the batch is full
           if (fullSubsetCount < searchParams.ENUM_SUBSET_MAX_TRUE) {
               
               Solution sol = new Solution(optQuestDef);
               COptQuestVariable theVar = null;
               
               // Set all variables at the lower bound
               for (int ivar = 0; ivar < varList.size(); ivar++) {
                   theVar = varList.get(ivar);
                   sol.setVariableValue(theVar, theVar.GetLowerBound());
               }
               
               // Except the selected variables
               for (int v = 0; v < enumerationData.selectedVariables.length; v++) {
                   theVar = varList.get(enumerationData.selectedVariables[v]);
                   sol.setVariableValue(theVar, theVar.GetUpperBound());
               }
               
               SolutionInfo info = new SolutionInfo(25, optQuestDef.currentIteration, refSet.getRefSetSolutions());
               sol.setSolutionInfo(info);
               
               if (addUnevaluatedSolutionWithoutMap(sol)) {
                   fullSubsetCount++;
               }
               
           } else {
               // Stop: leaves selectedVariables at the pending subset so that the next call
               // resumes from it.
               return false;
           }
       }
       
       return true;
   }
}
