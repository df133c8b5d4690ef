package com.pelrevik.optquest;

/**
 * VariableSwap generates a variation of the best solution by swapping the values of two of its variables.
 */
class VariableSwap extends SolutionGenerator
{
    VariableSwap(OptQuestDefinition def, double varprec)
    {
        super(def, varprec);
    }

    //**************************************************************************//
    //*                       INHERITED METHODS                                *//
    //**************************************************************************//
    /**
     * Checks if this is a valid generator for the current model. This generator is always valid.
     */
    protected boolean isValidGenerator()
    {
        return true;
    }

    /**
     * Generates solutions so they can be put into the unevaluated pool
     *
     * @throws COptQuestException
     */
    public void generateSolutions() throws COptQuestException
    {
        if (!this.isValidGenerator())
        {
            return;
        }

        // When the evaluated set has no best solution yet, swap returns at once and nothing is
        // generated.
        Solution bestSolution = evaluatedSet.getBestSolution();
        swap(bestSolution);
    }

    /**
     * Generates a solution in which the values of two variables have been swapped
     *
     * @param s
     * @throws COptQuestException
     */
    void swap(Solution s) throws COptQuestException
    {
        if (s == null)
        {
            return;
        }
        // With no variables in varList, the only move left is a permutation swap on a copy of s;
        // without permutation variables nothing is generated.
        if (varList.size() == 0)
        {
            if (modelVariables.hasPermutationVariables())
            {
                Solution newSol = new Solution(optQuestDef);
                // The copy keeps s unchanged, since the permutation swap works in place on newSol.
                newSol.copyValuesFrom(s);
                SolutionInfo info = new SolutionInfo(22, optQuestDef.currentIteration, refSet.getRefSetSolutions());
                info.setPermutationAlgorithm(1009);
                // Records s as the parent of the new solution by its iteration number.
                info.addReferenceSolution(s.getIteration());
                newSol.setSolutionInfo(info);
                PermutationAlgorithms.GenerateSwapTwoValues(optQuestDef, newSol);
                addUnevaluatedSolution(newSol);
            }
            return;
        }
        //See if varList uses all the same bounds
        double UpperBound = (varList.get(0)).GetUpperBound();
        double LowerBound = (varList.get(0)).GetLowerBound();
        // A swap is only generated when every variable shares the same bounds within EPSILON_EQ,
        // so each swapped value stays inside the bounds of the variable it lands in.
        boolean pass = true;
        for (COptQuestVariable theVar : varList)
        {
            // Any OrVariable rules out the swap, but the loop keeps going rather than stopping
            // early; the outcome is the same as a break.
            if (theVar instanceof OrVariable)
            {
                pass = false;
                continue;
            }

            // Every variable is compared with the bounds of the first one, so a single mismatch
            // anywhere cancels the swap.
            if (!OptQuestDefinition.EPSILON_EQ(theVar.GetLowerBound(), LowerBound)
                    || !OptQuestDefinition.EPSILON_EQ(theVar.GetUpperBound(), UpperBound))
            {
                pass = false;
                break;
            }
        }
        if (pass)
        {
            int varCount = varList.size();

            COptQuestVariable firstVar;
            COptQuestVariable secondVar;
            // With exactly two variables there is only one possible pair, so no random draw is
            // needed.
            if (varCount == 2)
            {
                firstVar = varList.get(0);
                secondVar = varList.get(1);
            } else if (varCount >= 2)
            {
                // The draw yields an index from 0 to varCount - 1, given that varCount is the
                // exclusive upper bound of getNextInteger.
                int firstVarIndex = optQuestDef.numberEngine.getNextInteger(0, varCount);
                int secondVarIndex = optQuestDef.numberEngine.getNextInteger(0, varCount);
                // draw again until the two indexes differ
                for (; secondVarIndex == firstVarIndex; secondVarIndex = optQuestDef.numberEngine.getNextInteger(0, varCount))
                {
                }
                // The redraw loop stops only once the indexes differ, which needs at least two
                // variables; that holds because this branch requires varCount above 2.
                firstVar = varList.get(firstVarIndex);
                secondVar = varList.get(secondVarIndex);
            } else
            {
                // a single variable has nothing to swap with
                firstVar = null;
                secondVar = null;
            }

            if (firstVar != null && secondVar != null)
            {
                //Copy the values, then exchange the two picked variables
                Solution newSol = new Solution(optQuestDef);
                // Every variable is copied first, so the two following lines change only the
                // swapped pair.
                for (COptQuestVariable theVar : varList)
                {
                    newSol.setVariableValue(theVar, s.getVariableValue(theVar));
                }
                // Both values are read from s, not newSol, so the second write still sees the
                // original value of secondVar.
                newSol.setVariableValue(secondVar, s.getVariableValue(firstVar));
                newSol.setVariableValue(firstVar, s.getVariableValue(secondVar));

                SolutionInfo info = new SolutionInfo(22, optQuestDef.currentIteration, refSet.getRefSetSolutions());
                info.addReferenceSolution(s.getIteration());
                newSol.setSolutionInfo(info);
                addUnevaluatedSolution(newSol);
            }
        }
    }
}
