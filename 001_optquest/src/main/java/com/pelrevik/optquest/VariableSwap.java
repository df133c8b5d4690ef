package com.pelrevik.optquest;

/**
 * VariableSwap generates a variation of the best solution by swapping the values of two of its variables.
 */
class VariableSwap extends SolutionGenerator
{
    VariableSwap(CommonUtils def, double varprec)
    {
        super(def, varprec);
    }

    //**************************************************************************//
    //*                       INHERITED METHODS                                *//
    //**************************************************************************//
    /**
     * Checks if this is a valid generator for the current model. This generator is always valid.
     */
    protected boolean hasMoreCandidates()
    {
        return true;
    }

    /**
     * Generates solutions so they can be put into the unevaluated pool
     *
     * @throws COptQuestException
     */
    public void generate() throws COptQuestException
    {
        if (!this.hasMoreCandidates())
        {
            return;
        }

        // When the evaluated set has no best solution yet, swap returns at once and nothing is
        // generated.
        Solution bestSolution = incumbentTracker.getFirst();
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
        // With no variables in variables, the only move left is a permutation swap on a copy of s;
        // without permutation variables nothing is generated.
        if (variables.size() == 0)
        {
            if (variableSet.hasPermutationVariables())
            {
                Solution newSol = new Solution(context);
                // The copy keeps s unchanged, since the permutation swap works in place on newSol.
                newSol.copyFrom(s);
                SearchMove info = new SearchMove(22, context.bestRank, solutionSet.getSolutions());
                info.SetSubType(1009);
                // Records s as the parent of the new solution by its iteration number.
                info.addTrail(s.getTieBreakRank());
                newSol.setTag(info);
                PermutationAlgorithms.GenerateSwapTwoValues(context, newSol);
                tryAccept(newSol);
            }
            return;
        }
        //See if variables use all the same bounds
        double UpperBound = (variables.get(0)).GetUpperBound();
        double LowerBound = (variables.get(0)).GetLowerBound();
        // A swap is only generated when every variable shares the same bounds within EPSILON_EQ,
        // so each swapped value stays inside the bounds of the variable it lands in.
        boolean pass = true;
        for (COptQuestVariable theVar : variables)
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
            if (!CommonUtils.isNearlyEqual(theVar.GetLowerBound(), LowerBound)
                    || !CommonUtils.isNearlyEqual(theVar.GetUpperBound(), UpperBound))
            {
                pass = false;
                break;
            }
        }
        if (pass)
        {
            int varCount = variables.size();

            COptQuestVariable firstVar;
            COptQuestVariable secondVar;
            // With exactly two variables there is only one possible pair, so no random draw is
            // needed.
            if (varCount == 2)
            {
                firstVar = variables.get(0);
                secondVar = variables.get(1);
            } else if (varCount >= 2)
            {
                // The draw yields an index from 0 to varCount - 1, given that varCount is the
                // exclusive upper bound of nextIntRange.
                int firstVarIndex = context.random.nextIntRange(0, varCount);
                int secondVarIndex = context.random.nextIntRange(0, varCount);
                // draw again until the two indexes differ
                for (; secondVarIndex == firstVarIndex; secondVarIndex = context.random.nextIntRange(0, varCount))
                {
                }
                // The redraw loop stops only once the indexes differ, which needs at least two
                // variables; that holds because this branch requires varCount above 2.
                firstVar = variables.get(firstVarIndex);
                secondVar = variables.get(secondVarIndex);
            } else
            {
                // a single variable has nothing to swap with
                firstVar = null;
                secondVar = null;
            }

            if (firstVar != null && secondVar != null)
            {
                //Copy the values, then exchange the two picked variables
                Solution newSol = new Solution(context);
                // Every variable is copied first, so the two following lines change only the
                // swapped pair.
                for (COptQuestVariable theVar : variables)
                {
                    newSol.setValue(theVar, s.getValue(theVar));
                }
                // Both values are read from s, not newSol, so the second write still sees the
                // original value of secondVar.
                newSol.setValue(secondVar, s.getValue(firstVar));
                newSol.setValue(firstVar, s.getValue(secondVar));

                SearchMove info = new SearchMove(22, context.bestRank, solutionSet.getSolutions());
                info.addTrail(s.getTieBreakRank());
                newSol.setTag(info);
                tryAccept(newSol);
            }
        }
    }
}
