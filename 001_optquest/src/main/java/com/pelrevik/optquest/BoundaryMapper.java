package com.pelrevik.optquest;

class BoundaryMapper extends SolutionMapper
{
    BoundaryMapper(OptQuestDefinition def, String mapperName)
    {
	super(def,mapperName);
    }

    /**
     * Creates a random objective function that can be used with the current
     * solution mapper
     * @throws COptQuestException
     */
    void buildObjective() throws COptQuestException
    {
	clearObjective();
        
        // Coefficients are indexed from 1 up to the number of variables.
        for (int v=1; v<=getNumberOfVariables(); v++)
        {
            // Each call draws a new random direction in [-1,1], so repeated solves may land on
            // different vertices.
            double coeff = optQuestDef.numberEngine.getNextDouble(-1.0d,1.0d);
            SetObjectiveCoefficient(v, coeff);
        }
    }

    void buildObjective(double[] coeff) throws COptQuestException
    {
	clearObjective();
        
        for (int v=1; v<=getNumberOfVariables(); v++)
        {
            // coeff must have length getNumberOfVariables()+1; coeff[0] is never read.
            SetObjectiveCoefficient(v, coeff[v]);
        }
    }
}
