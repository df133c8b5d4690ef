package com.pelrevik.optquest;

/**
 * BinarySolutionMapper is a mapper that allows for manipulation of the netlip solver
 * for pure binary problems.  
 */
class BinarySolutionMapper extends SolutionMapper
{
    BinarySolutionMapper(OptQuestDefinition def, String mapperName)
    {
	super(def,mapperName);
    }

    /**
     * Modifies the netlip solver model so that every discrete variable is held
     * at zero (upper bound 0) or at its top value (lower bound raised)
     * @throws COptQuestException
     */
    void modifyBinary(boolean lowerToZero) throws COptQuestException
    {
	for (COptQuestVariable theVar : varList)
	{
            int varID = theVar.getNetlipID();
            // Only discrete variables are fixed; continuous variables keep their bounds.
            if (theVar instanceof COptQuestDiscreteVariable)
	    {
                if (lowerToZero)
		{
                    SetUpperBound(varID, 0);
		}

                else
		{
                    // The top value is measured in steps from the lower bound. Example: range 1
                    // with step 1 gives 1.
                    int upper = (int)(theVar.getVarRange() / theVar.GetStepSize());
                    SetUpperBound(varID, upper);
                    SetLowerBound(varID, upper);
                }
            }
        }

    }

}
