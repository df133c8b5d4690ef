package com.pelrevik.optquest;

class COptFolioSolver extends SolutionMapper
{
    COptFolioSolver(OptQuestDefinition def)
    {
	super(def,"OptFolio Solver");
    }

    /**
     * Initializes the linear model with the variables and constraints only.
     * The objective function and right-hand side values are added each time
     * generateSolution is called. The total # of constraints is equal to input
     * constraints, plus the # of OR variables, plus the number of necessary
     * constraints.
     *
     * @param extraVars number of extra variables needed to represent the goal
     * programming slack variables
     * @param extraCons number of extra constraints to represent goal
     * programming
     * @throws COptQuestException
     */
    void Init(int extraVars, int extraCons) throws COptQuestException
    {
	// Extra columns hold the goal programming slack variables and come after the model variables.
	SetNumberOfVariables(varList.size() + extraVars);

	// cannot set the RHS until we have added all the rest of our variables
	// i.e.,the OR variables and the goal variables.
	// so, for now make the RHS arrays the max size we can be, then 
	// change the value later. Normally this means the OR constraints
	// are taken care of in here because they each have 2 variables.
	int numConst = optQuestDef.getNumberOfConstraints();
	int numOrCons = optQuestDef.getNumberOfOrConstraints();
	// Rows are sized at their maximum now because the right-hand sides are only known after all
	// variables, including OR and goal variables, have been added.
	SetNumberOfConstraints(numConst + numOrCons + extraCons);

	addVariables();

	// Now that we have added all the extra variables we can set the
	// coefficient arrays
	// TODO does this need to change?  See comments in buildConstraints
	// I dont think it does because we are just adding the number of extra
	// constraints to the total
	addConstraints();
    }

    @Override
    void buildConstraints(Solution theSolution, double[] coefficients) throws COptQuestException
    {
	// set up the minimize/maximize flag of the solver		
	if (optQuestDef.getObjective().IsMaximize())
	    SetMaximize();
        else
	    SetMinimize();

	// Build the OR constraints
	if (orVars != null)
	  for (COptQuestVariable theVar : orVars)
	  {
	    OrVariable theOrVar = (OrVariable)theVar;
	
	    // The OR row is cleared first, so the previous solution's chosen constraint does not
	    // remain.
	    clearConstraint(theOrVar.GetConstraintNetlipID());
	    // The chosen constraint is written only when coefficients is null; otherwise the OR row
	    // stays empty.
	    if (coefficients == null)
	    {
                // the OR variable's value is the index of the chosen constraint
		int index = (int)theSolution.getVariableValue(theOrVar);
		addOneConstraint(theOrVar.getConstraintAt(index));
	    }
        }
    }

}
