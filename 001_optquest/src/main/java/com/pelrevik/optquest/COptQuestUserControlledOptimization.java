package com.pelrevik.optquest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines an OptQuest optimization
 */
public class COptQuestUserControlledOptimization
{

   /**
    * Every public call is delegated to this collector; it is created in the constructors and never
    * replaced.
    */
   private SolutionCollector engine;

   /**
    * Default constructor for the class.
    */
   public COptQuestUserControlledOptimization()
   {
      engine = new SolutionCollector();
   }

   /**
    * Constructor for the class.
    *
    * @param itsMaxNumberVariables maximum number of variables for the model
    */
   public COptQuestUserControlledOptimization( int itsMaxNumberVariables )
   {
      // The given count caps how many variables the model may hold.
      engine = new SolutionCollector( itsMaxNumberVariables );
   }

   /**
    * Prepares the optimization to begin.
    *
    * @throws COptQuestException Thrown if the optimization enters an invalid
    *                            state.
    */
   public void BeginOptimization() throws COptQuestException
   {
      // Must be called after the model is defined and before GetNextSolution.
      engine.refreshFrontier();
   }

   /**
    * Returns the next solution point
    *
    * @return a COptQuestSolution object which represents the next solution
    *         point
    * @throws COptQuestException Thrown if the engine cannot create the solution
    */
   public COptQuestSolution GetNextSolution() throws COptQuestException
   {
      // Each solution fetched here should be evaluated and handed back through
      // ReturnEvaluatedSolution before the run goes on.
      return engine.applyLargeModelLimits();
   }

   /**
    * After a user calls GetNextSolution, he/she must evaluate that solution and
    * return it for processing by the optimization
    *
    * @param inSol a COptQuestSolution object that has been evaluated by the user
    */
   public void ReturnEvaluatedSolution( COptQuestSolution inSol ) throws COptQuestException
   {
	  // The solution must have been obtained from GetNextSolution and carry the user's evaluated
	  // results.
	  engine.submitSolution(inSol);
   }

   /**
    * Notifies the engine the optimization is over
    */
   public void EndOptimization()
   {
      engine.addMissingDiscreteValues();
   }

   /**
    * Returns the completed solutions.
    *
    * @return a list of COptQuestSolution objects that represent the solutions
    *         returned by the engine
    */
   public List<COptQuestSolution> GetCompletedSolutions()
   {
      return engine.rebuildSolutions();
   }


   /**
    * Returns the version string that identifies the current version of the
    * library
    *
    * @return version string
    */
   public static String GetVersion()
   {
      // Non-release builds append " DEBUG"; release builds still add a trailing space after the
      // version.
      String dbg = CommonUtils.verbose ? "" : " DEBUG";
      return CommonUtils.version + " " + dbg;
   }

    /**
     * For testing purposes only.
     */
   private int testGetNumberOfVariables( Class<?> varType )
   {
      return engine.countVariablesOfType( varType );
   }

    /**
     * For testing purposes only.
     */
   private int testGetNumberOfConstraints( Class<?> constraintType )
   {
      return engine.countDesignPoints( constraintType);
   }

    /**
     * For testing purposes only.
     */
   private int testGetNumberOfRequirements( Class<?> reqType )
   {
      return engine.countRequirementsOfType( reqType );
   }

	/**
	 * Sets a name for the optimization model.
	 *
	 * @param name - Name of the model
	 **/
	public void SetName(String name) {
		engine.setLabel(name);
	}

	/**
	 * Returns the name of the model.
	 *
	 * @return - Name of the model
	 **/
	public String GetName() {
		return engine.getLabel();
	}

	/**
	 * Returns the number of iterations that have been completed for the current
	 * optimization.
	 *
	 * @return - Number of iterations that have been completed
	 **/
	public int GetNumberofCompletedIterations() {
		return engine.getSolutionCount();
	}

	public void AddVariable(COptQuestVariable variable) throws COptQuestException {
		engine.addVariable(variable);
	}

   /**
    * Adds a selection group defined by the user.
    *
    * @param selgroup       - the COptQuestSelectionGroup to be added to the model
    **/
   public void AddSelectionGroup(COptQuestSelectionGroup selgroup) {
      engine.addSelectionGroup(selgroup);
   }

	public void AddObjective(COptQuestObjective obj) throws COptQuestException {
		engine.setObjective(obj);
	}

	/**
	 * Returns the objective defined for this optimization problem.
	 *
	 * @return COptQuestObjective returned
	 **/
	public COptQuestObjective GetObjective() {
		return engine.getObjective();
	}

	public void AddConstraint(COptQuestStringConstraint constr) throws COptQuestException {
		engine.addStringConstraint(constr);
	}

   /**
    * Allows the user to add a solution with a prefilled variable vector, but no
    * objective results
    *
    * @param sol - a COptQuestSolution object that has been prefilled with data
    */
   public void AddSuggestedSolution( COptQuestSolution sol )
   {
      engine.loadSolution(sol);
   }

   /**
    * Adds a permutation group to the model.
    *
    * @param group - the COptQuestPermutationGroup to be added to the model
    */
   public void AddPermutationGroup(COptQuestPermutationGroup group) {
      engine.addPermutationGroup(group);
   }

    /**
     * Indicates whether the OptQuest engine should create new solutions from user
     * supplied seed solutions.
     *
     * @param itsNewSolutions - Flag indicating to new solutions should be
     *                        created from the seed solutions or not.
     */
    public void SetGenerateNewSolutions( boolean itsNewSolutions )
    {
        engine.setGenerateNewSolutions(itsNewSolutions);
    }

    public void CheckOptimization() throws COptQuestException
    {
        engine.prepare();
    }

    /**
     * Sets the license identifier.
     *
     * @param itsLicenseID the identifier of the license
     */
    public void SetLicenseID( int itsLicenseID )
    {
        engine.setMaxIterations(itsLicenseID);
    }

    /**
     * Activates/deactivates using replications. Using replications causes the
     * engine to evaluate each solution multiple times. The minimum and max
     * number times the solutions is evaluated are controlled by the methods
     * COptQuestUserControlledOptimization::SetMinimumReplications and
     * COptQuestUserControlledOptimization::SetMaximumReplications.
     *
     * @param itsUseReplications - True if this option should be active or false
     *                           if it should be disabled.
     * @see COptQuestUserControlledOptimization::SetMinimumReplications
     * @see COptQuestUserControlledOptimization::SetMaximumReplications
     */
    public void SetUseReplications( boolean itsUseReplications )
    {
        engine.setReplicating(itsUseReplications);
    }

    /**
     * Determines if replications is enabled/disabled.
     *
     * @return True if this option should be active or false if it should be
     *         disabled.
     */
    public boolean GetUseReplications()
    {
        return engine.isReplicating();
    }

    /**
     * Sets the minimum number of times the engine should evaluate each solution.
     * The minimum cannot be set to less than 2.
     *
     * @param itsMinimum The minimum number of replications.
     */
    public void SetMinimumReplications( int itsMinimum ) throws COptQuestException
    {
        // Values below 2 are rejected with -15003 and the current minimum stays unchanged.
        if ( itsMinimum < 2 ) 
            throw( new COptQuestException(-15003));

		engine.setBatchSize(itsMinimum);
    }

    /**
     * Returns the minimum number of replications used when replications are
     * enabled.
     *
     * @return The minimum number of replications.
     */
    public int GetMinimumReplications()
    {
        return engine.getBatchSize();
    }

    /**
     * Sets the maximum number of replications used when replications are
     * enabled.
     *
     * @param itsMaximum The maximum number of replications.
     */
    public void SetMaximumReplications( int itsMaximum )
    {
        // No check is made here against the minimum replications.
        engine.setWarmup(itsMaximum);
    }

    /**
     * Returns the maximum number of replications used when replications are
     * enabled.
     *
     * @return The maximum number of replications.
     */
    public int GetMaximumReplications()
    {
        return engine.getWarmup();
    }

    /**
     * Writes the current optimization settings to a file.
     *
     * @param itsFileName - Name of the file to save the setup to.
     */
    public void LogSetup( String itsFileName ) throws IOException
    {
       engine.setOutputFile(itsFileName);
     }

	  public void CloseLogSetupFile() 
	{
		engine.closeOutput();
    }

    /**
     * Writes each solution that is evaluated during the optimization to an
     * output file.
     *
     * @param itsFileName - Name of the file that the solutions will be written
     *                    to.
     */
    public void LogSolutions( String itsFileName ) throws IOException
    {
		engine.setCacheFile(itsFileName);
    }

    /**
     * Closes the solution file, if one has been opened with
     * COptQuestUserControlledOptimization::LogSolutions.
     */
    public void CloseSolutionLog()
    {
       engine.flushCache();
   }

   /**
    * Returns the name of the search technique with the given index.
    * For testing purposes only.
    */
   private static String testGetGeneratorDescription( int itsGenerator )
   {
      // Release builds return an empty string, so generator names appear only in debug builds.
      return CommonUtils.verbose ? "" : SearchMove.typeName( itsGenerator );
   }

   private static String testGetPermutationGeneratorDescription( int itsGenerator )
   {
      // Permutation generator subtypes are numbered from 1000, so index 0 maps to subtype 1000.
      int subType = itsGenerator + 1000;
      return CommonUtils.verbose ? "" : SearchMove.subTypeName( subType );
   }

    /**
     * Finds variable with given name.
     *
     * @param itsName - Name of the variable to find.
     * @return COptQuestVariable with given name.
     */
    public COptQuestVariable GetVariable( String itsName )
    {
        return engine.findVariable(itsName);
    }

    /**
     * Get all public variables
     *
     * @return the public variables
     */
    public ArrayList<COptQuestVariable> GetVariables()
    {
        return engine.getPublicVariables();
    }

    /**
     * Gets the number of string constraints in the model.
     *
     * @return number of string constraints
     */
    public int GetNumberOfStringConstraints()
    {
        return engine.getStringConstraintCount();
    }

    /**
     * Gets the string constraint at the specified index.
     *
     * @param itsIndex - The index of the constraint to retrieve.
     * @return The string constraint at the specified index.
     */
    public COptQuestStringConstraint GetStringConstraint(int itsIndex)
    {
        return engine.getStringConstraint(itsIndex);
    }

    /**
     * Returns the best solution of the current optimization.
     *
     * @return solution with best result value
     */
    public COptQuestSolution GetBestSolution()
    {
        return engine.getFirstSolution();
    }

    /**
     * For testing purposes only.
     */
    private COptQuestSolution testGetWorstSolution()
    {
        return engine.getFinalSolution();
    }

	/**
	 * Returns the nth best solution of the current optimization. Note to get the
	 * best solution use the method COptQuestUserControlledOptimization::GetBestSolution
	 **/
	public COptQuestSolution GetNthBestSolution( int index) {
		// GetBestSolution covers the single best result; this takes a rank index.
		return engine.getSolutionAt(index);
	}

    /**
     * Returns the solution created by the given iteration.
     *
     * @param itsIteration - Iteration index
     * @return Requested solution
     */
    public COptQuestSolution GetIterationSolution( int itsIteration )
    {
        return engine.getSolutionByIndex(itsIteration);
    }

    /**
     * Gets the number of feasible solutions found so far.
     *
     * @return The number of feasible solutions found so far.
     */
    public int GetNumberOfFeasibleSolutions()
    {
        return engine.getFeasibleCount();
    }

    /**
     * Gets the number of infeasible solutions found so far.
     *
     * @return The number of infeasible solutions found so far.
     */
    public int GetNumberOfInfeasibleSolutions()
    {
        return engine.getInfeasibleCount();
    }

    /**
     * Gets the number of solutions that have been rejected so far.
     *
     * @return The number of rejected solutions so far.
     */
    public int GetNumberOfRejectedSolutions()
    {
        return engine.getRejectedCount();
    }

    /**
     * Indicates if the model can be fully enumerated.
     *
     * @return True if the model can be fully enumerated, otherwise false.
     */
    public boolean IsEnumerable()
    {
        // True only when every variable is discrete, which is what makes full enumeration
        // possible.
        return engine.isAllDiscrete();
    }

    /**
     * For testing purposes only.
     */
    private int testGetNumberOfDiscreteSolutions()
    {
        return engine.getWorkerCount();
    }

    /**
     * Defines a new solution with the parameters specified by the model's
     * variables.
     *
     * @return solution object based on variables in the model
     * @throws COptQuestException Thrown if the solution cannot be created
     */
    public COptQuestSolution CreateSolution() throws COptQuestException
    {
        return engine.createInitialSolution();
    }

    /**
     * Gets all solutions from the pareto frontier.
     *
     * @return Non-dominated solutions from the pareto frontier.
     */
    public ArrayList<COptQuestSolution> GetPatternFrontier()
    {
        return engine.getFrontierSolutions();
    }

    /**
     * Gets the pareto frontier for a specific objective.
     *
     * @param objective Objective to get the frontier for. Only supply objectives
     *                  which were added with the "AddObjective" method.
     * @return Non-dominated solutions from the pareto frontier.
     * @throws COptQuestException Thrown if requested objective not found
     */
    public ArrayList<COptQuestSolution> GetPatternFrontier( COptQuestSingleObjective objective ) throws COptQuestException
    {
        return engine.getFrontierFor(objective);
    }

    /**
     * Returns the reason the optimization terminated.
     *
     * @return the reason the optimization Terminated
     */
    public int GetTerminationReason()
    {
        return engine.getTerminationCode();
    }

    /**
     * For testing purposes only.
     */
    private Timer testGetInternalStats()
    {
        return engine.getResultStore();
    }

    /**
     * For testing purposes only.
     */
    private static int testGetNumberOfGenerators()
    {
        // Fixed generator counts are reported only in debug builds; release builds give -1.
        return CommonUtils.verbose ? -1 : 68;
    }

    /**
     * For testing purposes only.
     */
    private static int testGetNumberOfPermutationGenerators()
    {
        return CommonUtils.verbose ? -1 : 21;
    }

    /**
     * For testing purposes only.
     */
    private String testGetMappingType()
    {
        return engine.getSolverName();
    }

    /**
     * For testing purposes only.
     */
    private boolean testIsPureBinary()
    {
        return engine.isFeasibleOnly();
    }
}
