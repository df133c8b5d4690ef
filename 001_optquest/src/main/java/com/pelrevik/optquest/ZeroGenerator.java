package com.pelrevik.optquest;

/**
 * ZeroGenerator creates a solution with all of the decision variables set to zero.
 *
 */
class ZeroGenerator extends SolutionGenerator
{
    ZeroGenerator(CommonUtils def, double varprec)
    {
        super(def, varprec);
    }

    //**************************************************************************//
    //*                       INHERITED METHODS                                *//
    //**************************************************************************//

    /**
     * Checks if this is a valid generator for the current model. This generator is always valid.
     */
    protected boolean hasMoreCandidates() {
        return true;
    }

    /**
     * Generates solutions so they can be put into the unevaluated pool
     * @throws COptQuestException
     */
    public void generate() throws COptQuestException
    {
        if(!this.hasMoreCandidates())
        {
            return;
        }

        SearchMove info = null;
        Solution newSol = new Solution(context);

        // Every variable in variables is set to 0.0, whether or not 0 lies within that variable's
        // bounds.
        for(COptQuestVariable theVar : variables)
        {
            newSol.setValue(theVar, 0.0);
        }

        info = new SearchMove(5, context.bestRank, solutionSet.getSolutions());
        newSol.setTag(info);
        // Permutation variables cannot all be zero, so they are filled in order instead.
        if(variableSet.hasPermutationVariables())
        {
            // The permutation algorithm is recorded on info before the values are generated.
            info.SetSubType(1002);
            PermutationAlgorithms.GenerateInOrder(context, newSol);
        }

        tryAccept(newSol);
    }
}
