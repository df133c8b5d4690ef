package com.pelrevik.optquest;

/**
 * ZeroGenerator creates a solution with all of the decision variables set to zero.
 *
 */
class ZeroGenerator extends SolutionGenerator
{
    ZeroGenerator(OptQuestDefinition def, double varprec)
    {
        super(def, varprec);
    }

    //**************************************************************************//
    //*                       INHERITED METHODS                                *//
    //**************************************************************************//

    /**
     * Checks if this is a valid generator for the current model. This generator is always valid.
     */
    protected boolean isValidGenerator() {
        return true;
    }

    /**
     * Generates solutions so they can be put into the unevaluated pool
     * @throws COptQuestException
     */
    public void generateSolutions() throws COptQuestException
    {
        if(!this.isValidGenerator())
        {
            return;
        }

        SolutionInfo info = null;
        Solution newSol = new Solution(optQuestDef);

        // Every variable in varList is set to 0.0, whether or not 0 lies within that variable's
        // bounds.
        for(COptQuestVariable theVar : varList)
        {
            newSol.setVariableValue(theVar, 0.0);
        }

        info = new SolutionInfo(5, optQuestDef.currentIteration, refSet.getRefSetSolutions());
        newSol.setSolutionInfo(info);
        // Permutation variables cannot all be zero, so they are filled in order instead.
        if(modelVariables.hasPermutationVariables())
        {
            // The permutation algorithm is recorded on info before the values are generated.
            info.setPermutationAlgorithm(1002);
            PermutationAlgorithms.GenerateInOrder(optQuestDef, newSol);
        }

        addUnevaluatedSolution(newSol);
    }
}
