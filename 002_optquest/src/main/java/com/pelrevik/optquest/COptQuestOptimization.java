package com.pelrevik.optquest;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Main class for running an optimization.
 */
public class COptQuestOptimization
{
	/**
	 * Constructor.
	 */
	public COptQuestOptimization()
	{
		problem = new ProblemDefinition(new COptQuestSearchParameters());
		objPrecision = problem.searchParameters.STARTING_OBJECTIVE_PRECISION;
		varPrecision = problem.searchParameters.STARTING_VARIABLE_PRECISION;
		objectiveDefaults = new ObjectiveDefaults();
	}
	
	/**
	 * Constructor specifying a license ID.
	 */
	public COptQuestOptimization(int nLicenseId)
	{
		licenseId = nLicenseId;
		problem = new ProblemDefinition(new COptQuestSearchParameters());
		objPrecision = problem.searchParameters.STARTING_OBJECTIVE_PRECISION;
		varPrecision = problem.searchParameters.STARTING_VARIABLE_PRECISION;
		objectiveDefaults = new ObjectiveDefaults();
	}
	
	/**
	 * Constructor which passes in the search parameters to use. A copy of
	 * the search parameters is used. If no search parameters are passed in
	 * then default parameters are used.
	 * 
	 * @param searchParameters - The search parameters to use.
	 * @throws COptQuestException When the search parameters cannot be copied.
	 */
	public COptQuestOptimization(COptQuestSearchParameters searchParameters)
		throws COptQuestException
	{
		if (searchParameters == null)
		{
			problem = new ProblemDefinition(new COptQuestSearchParameters());
		}
		else
		{
			// A null clone is reported as a read failure rather than left to fail later.
			COptQuestSearchParameters sp = (COptQuestSearchParameters) searchParameters.clone();
			if (sp == null)
				throw new COptQuestException(-10000, "There was a problem reading the search parameters.");
			problem = new ProblemDefinition(sp);
		}
		objPrecision = problem.searchParameters.STARTING_OBJECTIVE_PRECISION;
		varPrecision = problem.searchParameters.STARTING_VARIABLE_PRECISION;
		objectiveDefaults = new ObjectiveDefaults();

		
	}

	/**
	 * Returns the version of the Java API.
	 */
	public static String GetVersion()
	{
		return ProblemDefinition.VERSION + " " + LicenseChecker.getBuildString() + (ProblemDefinition.RELEASE ? "" : " DEBUG");
	}
	
	/**
	 * Returns the number of variables of a particular class.
	 */
	public int GetNumberOfVariables(Class<?> cls)
	{
		int nCount = 0;
		for(int i = 0; i < problem.variables.size(); ++i)
		{
			if (cls.isInstance(problem.variables.get(i)))
				nCount++;
		}
		return nCount;
	}

	/**
	 * Returns the number of constraints of a particular class.
	 */
	public int GetNumberOfConstraints(Class<?> cls)
	{
		int nCount = 0;
		for(int i = 0; i < problem.constraints.size(); ++i)
		{
			if (cls.isInstance(problem.constraints.get(i)))
				nCount++;
		}
		return nCount;
	}

	/**
	 * Returns the number of requirements of a particular class.
	 */
	public int GetNumberOfRequirements(Class<?> cls)
	{
		int nCount = 0;
		for(int i = 0; i < problem.requirements.size(); ++i)
		{
			if (cls.isInstance(problem.requirements.get(i)))
				nCount++;
		}
		return nCount;
	}

	/**
	 * Performs recalculations.
	 */
	public void Recalculate() throws COptQuestException
	{
		refreshProblemStructure();
		problem.solutionDatabase.closeTemporary();
	}

	/**
	 * Sets an alpha-numeric name for this optimization problem. The name
	 * can be viewed in a log file if log is enabled.
	 */
	public void SetName(String name)
	{
		problem.name = name;
	}

	/**
	 * Gets the alpha-numeric name for this optimization problem.
	 */
	public String GetName()
	{
		return problem.name;
	}

	/**
	 * Adds a predictor to the predictor manager. The predictor manager will be
	 * created if necessary.
	 * 
	 * @param predictorType - [in] The type of predictor to create: 1 for a
	 *        neural network predictor, 2 for a design of experiments predictor.
	 */
	public void AddPredictor(int predictorType) throws COptQuestException
	{
		switch(predictorType)
		{
		case 1:
		{
			AddPredictor(new COptQuestNNPredictor());
			break;
		}
		case 2:
		{
			COptQuestDOEPredictor p = new COptQuestDOEPredictor();
			p.setVariableAnalysis(problem.variableAnalysis);
			AddPredictor(p);
			break;
		}
		}
	}
	
	/**
	 * Removes a predictor from the predictor manager.
	 * 
	 * @param predictorType - [in] The type of predictor to remove: 1 for a
	 *        neural network predictor, 2 for a design of experiments predictor.
	 */
	public void RemovePredictor(int predictorType) throws COptQuestException
	{
		if (problem.predictorManager == null)
			return;
		switch(predictorType)
		{
		case 1:
		{
			problem.predictorManager.removePredictor(COptQuestNNPredictor.class);
			break;
		}
		case 2:
		{
			problem.predictorManager.removePredictor(COptQuestDOEPredictor.class);
			break;
		}
		}
	}
	
	/**
	 * Adds a predictor to the predictor manager. The predictor manager will
	 * be created if necessary.
	 * 
	 * @param predictor - [in] The predictor to add.
	 */
	public void AddPredictor(COptQuestPredictor predictor) throws COptQuestException
	{
		if (problem.predictorManager == null)
			problem.predictorManager = new PredictorManager(problem);
		predictor.setProblem(problem);
		problem.predictorManager.addPredictor(predictor, true);
	}

	/**
	 * Adds a design analysis to the problem, replacing any existing one.
	 * 
	 * @param analysisType - [in] The type of analysis; not used.
	 */
	public void AddAnalysis(int analysisType) throws COptQuestException
	{
		problem.analysis = new COptQuestDAAnalysis();
		problem.analysis.setProblem(problem);
		problem.analysis.start();
	}
	
	/**
	 * Removes the analysis from the problem.
	 * 
	 * @param analysisType - [in] The type of analysis; not used.
	 */
	public void RemoveAnalysis(int analysisType) throws COptQuestException
	{
		if (problem.analysis == null)
			return;
		problem.analysis.stop();
		problem.analysis = null;
	}
	
	/**
	 * Configures whether you wish OptQuest to use a neural network
	 * generator.
	 * 
	 * @param bNNGENERATOR - Set to true to have OptQuest use a
	 *        neural network generator.
	 */
	public void SetUseNeuralNetworkGenerator(boolean bNNGENERATOR)
	{
		problem.searchParameters.bNNGENERATOR = bNNGENERATOR;
	}
	
	/**
	 * Configures whether you wish OptQuest to use a cross entropy 
	 * generator.
	 * 
	 * @param bCROSSENTROPY - Set to true to let OptQuest use a cross entropy
	 *        generator.
	 */
	public void SetUseCrossEntropy(boolean bCROSSENTROPY)
	{
		problem.searchParameters.bCROSSENTROPY = bCROSSENTROPY;
	}

	/**
	 * Get the current setting on use of cross entropy generators.
	 */
	public boolean GetUseCrossEntropy()
	{
		return problem.searchParameters.bCROSSENTROPY;
	}

	/**
	 * Configures whether you wish OptQuest to use a design of experiments 
	 * generator.
	 * 
	 * @param bDOE - Set to true to let OptQuest use a design of experiments 
	 *        generator.
	 */
	public void SetUseDOE(boolean bDOE)
	{
		problem.searchParameters.bDOE = bDOE;
	}

	/**
	 * Configures whether greedy generators are used.
	 *
	 * @param bGREEDY - Set to true to allow OptQuest to use greedy generators.
	 */
	public void SetGreedy(boolean bGREEDY)
	{
		problem.searchParameters.bGREEDY = bGREEDY;
	}

	/**
	 * Returns the number of completed iterations of the optimization.
	 */
	public int GetNumberofCompletedIterations()
	{
		return completedIterations;
	}
	
	/**
	 * Called to evaluate a solution. Does nothing by default.
	 */
	public void Evaluate(COptQuestSolution solutionToEvaluate) throws COptQuestException
	{
	}

	/**
	 * Called to evaluate the current solution. Does nothing by default.
	 */
	public void Evaluate()
	{
	}

	/**
	 * Returns the number of solutions in the current efficient frontier.
	 */
	public int GetNumberEfficientFrontier()
	{
		return problem.getEfficientFrontierSize();
	}
	
	/**
	 * Returns the Nth solution in the current efficient frontier.
	 */
	public COptQuestSolution GetNthEfficientFrontier(int n)
	{
		return problem.getEfficientFrontierSolution(n);
	}
	
	/**
	 * Returns true if the Nth solution in the current efficient frontier
	 * is feasible.
	 */
	public boolean IsNthEfficientFrontierFeasible(int n)
	{
		return problem.isEfficientFrontierFeasible(n);
	}

	/**
	 * Called when the efficient frontier is refreshed. Does nothing by default.
	 */
	public void EfficientFrontier()
	{
	}

	/**
	 * Called with the best solution when the efficient frontier is refreshed.
	 * Does nothing by default.
	 */
	public void EfficientFrontier(COptQuestSolution bestSolution) throws COptQuestException
	{
	}

	/**
	 * Called to evaluate the solution at a position. Does nothing by default.
	 */
	public void Evaluate(int pid) throws COptQuestException
	{
	}

	/**
	 * Called after a solution has been put back. Does nothing by default.
	 */
	public void MonitorStatus()
	{
	}

	/**
	 * Called with a solution after it has been put back. Does nothing by default.
	 */
	public void MonitorStatus(COptQuestSolution bestSolution) throws COptQuestException
	{
	}
	
	/**
	 * Marks the evaluation of a solution as complete unless the user stopped
	 * the optimization.
	 */
	public void EvaluateComplete(COptQuestSolution currentSolution) throws COptQuestException
	{
		// A null solution is ignored, and status 2 is set only while the user has not stopped the
		// search.
		if (currentSolution == null)
			return;
		if (!isUserStopped())
			problem.setSolutionStatus(currentSolution.GetPID(), 2);
	}
	
	/**
	 * Marks the evaluation of the solution at a position as complete unless
	 * the user stopped the optimization.
	 */
	public void EvaluateComplete(int pid) throws COptQuestException
	{
		if (isUserStopped())
			return;
		problem.setSolutionStatus(pid, 2);
	}
	
	/**
	 * Returns the current objective function value.
	 */
	public double GetCurrentObjectiveValue() throws COptQuestException
	{
		return GetCurrentObjectiveValue(0);
	}
	
	/**
	 * Returns the objective function value of the Nth current solution.
	 * 
	 * @param n
	 *          The index of the current solution.
	 */
	public double GetCurrentObjectiveValue(int n) throws COptQuestException
	{
		return problem.getCurrentSolution(n).getObjectiveValue();
	}
	
	/**
	 * Sets the current objective function value. This is used to support
	 * external simulators.
	 */
	public void SetCurrentObjectiveValue(double value) throws COptQuestException
	{
		SetCurrentObjectiveValue(0, value);
	}
	
	/**
	 * Sets the objective function value of the Nth current solution.
	 * 
	 * @param n
	 *        The index of the current solution.
	 * 
	 * @param value
	 *        The value to set the objective for the current solution.
	 */
	public void SetCurrentObjectiveValue(int n, double value) throws COptQuestException
	{
		problem.getCurrentSolution(n).setObjectiveValue(value);
	}
	
	/**
	 * Returns the objective value of the best solution found. If there
	 * are no solutions for some reason then the Not-A-Number value
	 * is returned.
	 */
	public double GetBestObjectiveValue()
	{
		if (problem.bestSolution == null)
			return Double.NaN;
		return problem.bestSolution.getObjectiveValue();
	}

	/**
	 * Returns the objective value of the Nth best solution found.
	 * 
	 * @throws COptQuestException
	 *             When there is no Nth best solution.
	 */
	public double GetNthBestObjectiveValue() throws COptQuestException
	{
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return problem.nthBestSolution.getObjectiveValue();
	}
	
	/**
	 * Picks the best solution and recalculates a statistic. This method
	 * will NOT change the best solution.
	 * 
	 * @param nType - The type of statistic to calculate.
	 * @param nPercentil - [in] If nType is OCLP_PERCENTILE then this is
	 *        used to indicate the percentile.
	 * @param targetValue - [in] The target value used by the statistic.
	 * @return The value of the statistic.
	 */
	public double GetBestStatistic(int nType, int nPercentil, double targetValue) throws COptQuestException
	{
		return problem.statisticsCalculator.calculate(problem.bestSolution, nType, nPercentil, targetValue);
	}

	/**
	 * Picks the Nth best solution and recalculates a statistic. This method
	 * will NOT change the Nth best solution.
	 * 
	 * @param nType - [in] The type of statistic to calculate.
	 * @param nPercentil - [in] If nType is OCLP_PERCENTILE then this is
	 *        used to indicate the percentile.
	 * @param targetValue - [in] The target value used by the statistic.
	 * @return The value of the statistic.
	 * @throws When
	 *             there is no Nth best solution.
	 */
	public double GetNthBestStatistic(int nType, int nPercentil, double targetValue) throws COptQuestException
	{
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return problem.statisticsCalculator.calculate(problem.nthBestSolution, nType, nPercentil, targetValue);
	}

	/**
	 * Returns a statistic for the current solution.
	 * 
	 * @param nType - [in] The type of statistic to calculate.
	 * @param nPercentil - [in] If nType is OCLP_PERCENTILE then this is
	 *        used to indicate the percentile.
	 * @param targetValue - [in] The target value used by the statistic.
	 * @return The value of the statistic.
	 * @throws When there is no current solution.
	 */
	public double GetCurrentStatistic(int nType, int nPercentil, double targetValue) throws COptQuestException
	{
		return problem.statisticsCalculator.calculate(GetCurrentSolution(0).solution, nType, nPercentil, targetValue);
	}

	/**
	 * Returns a statistic for a solution.
	 *
	 * @param iterationNumber - [in] The iteration to get the statistic from.
	 * @param nType - [in] The type of statistic to calculate.
	 * @param nPercentil - [in] If nType is OCLP_PERCENTILE then this is
	 *        used to indicate the percentile.
	 * @param targetValue - [in] The target value used by the statistic.
	 * @return The value of the statistic.
	 * @throws When the iteration number is invalid or there is no solution for the iteration.
	 */
	public double GetSolutionStatistic(int iterationNumber, int nType, int nPercentil, double targetValue)
		throws COptQuestException
	{
		// Valid iteration numbers run from 1 to the current iteration; a gap in the database is
		// reported with the same code.
		if (iterationNumber < 1 || iterationNumber > problem.iteration)
			throw new COptQuestException(-12001);
		Solution solution = problem.solutionDatabase.getByIteration(iterationNumber);
		if (solution == null)
			throw new COptQuestException(-12001);
		return problem.statisticsCalculator.calculate(solution, nType, nPercentil, targetValue);
	}
	
	/**
	 * Returns the objective value for a solution.
	 *
	 * @param iterationNumber - [in] The iteration to get the objective value from.
	 * @return The value of the objective.
	 * @throws When the iteration number is invalid or there is no solution for the iteration.
	 */
	public double GetSolutionObjectiveValue(int iterationNumber)
			throws COptQuestException
	{
		if (iterationNumber < 1 || iterationNumber > problem.iteration)
			throw new COptQuestException(-12001);
		Solution solution = problem.solutionDatabase.getByIteration(iterationNumber);
		if (solution == null)
			throw new COptQuestException(-12001);
		return solution.getObjectiveValue();
	}

	/**
	 * Returns the iteration number of the Nth best solution found.
	 * 
	 * @throws COptQuestException
	 *             When there is no Nth best solution.
	 */
	public int GetNthBestIteration() throws COptQuestException
	{
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return problem.nthBestSolution.getIteration();
	}
	
	/**
	 * Returns the number of replications done for the Nth best solution.
	 */
	public int GetNthBestReplications() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return problem.nthBestSolution.getReplicationInfo().getCount();
	}
	
	/**
	 * Returns the number of replications done for the best solution.
	 */
	public int GetBestReplications() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return problem.bestSolution.getReplicationInfo().getCount();
	}
	
	/**
	 * Returns true if the best solution is feasible.
	 */
	public boolean IsBestFeasible() throws COptQuestException
	{
		if (problem.bestSolution != null)
			return problem.bestSolution.isFeasible();
		return false;
	}

	/**
	 * Returns true if the Nth best solution is feasible.
	 */
	public boolean IsNthBestFeasible() throws COptQuestException
	{
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return problem.nthBestSolution.isFeasible();
	}
	
	/**
	 * Returns true if the current solution is feasible.
	 * 
	 * @throws When there is no current solution.
	 */
	public boolean IsCurrentFeasible() throws COptQuestException
	{
		return IsCurrentFeasible(0);
	}
	
	/**
	 * Returns true if the Nth current solution is feasible.
	 * 
	 * @throws When there is no current solution.
	 */
	public boolean IsCurrentFeasible(int objNumber) throws COptQuestException
	{
		return GetCurrentSolution(objNumber).solution.isFeasible();
	}
	
	/**
	 * Sets the maximum number of iterations allowed.
	 */
	public void SetMaximumIterations(int iterations)
	{
		problem.maxIterations = iterations;
	}
	
	/**
	 * Returns the maximum number of iterations.
	 */
	public int GetMaximumIterations()
	{
		return problem.maxIterations;
	}
	
	/**
	 * Sets the maximum optimization time.
	 * 
	 * @param seconds - The optimization time in seconds.
	 */
	public void SetMaximumTime(int seconds) throws COptQuestException
	{
		problem.maxTime = seconds;
	}
	
	/**
	 * Returns the maximum optimization time in seconds.
	 */
	public int GetMaximumTime()
	{
		return problem.maxTime;
	}
	
	/**
	 * Returns the number of seconds the current optimization has been running
	 */
	public int GetElapsedTime()
	{
		if (stopwatch == null)
			return 0;
		return stopwatch.getElapsedSeconds();
	}
	
	/**
	 * Returns the number of seconds you asked OptQuest to run
	 */
	public int GetNumberOfSeconds()
	{
		return problem.maxTime;
	}

	/**
	 * Sets the user controlled stop flag.
	 *  
	 * @param bStop - True if the user controls the stopping.
	 */
	public void SetUserControlledStop(boolean bStop)
	{
		problem.userControlledStop = bStop;
	}
	
	/**
	 * This function returns the user controlled stop flag.
	 * 
	 * @return - True if the user controls the stopping.
	 */
	public boolean GetUserControlledStop()
	{
		return problem.userControlledStop;
	}
	
	/**
	 * Returns the iteration number of the current solution.
	 * 
	 * @throws COptQuestException When there is no current solution.
	 */
	public int GetIteration() throws COptQuestException
	{
		return GetIteration(0);
	}
	
	/**
	 * Returns the iteration number of a current solution.
	 * 
	 * @param iterNumber The index of the current solution.
	 * @throws COptQuestException When there is no such solution.
	 */
	public int GetIteration(int iterNumber) throws COptQuestException
	{
		return problem.getIteration(iterNumber);
	}
	
	/**
	 * Returns the iteration number of the best solution.
	 */
	public int GetBestIteration()
	{
		if (problem.bestSolution != null)
			return problem.bestSolution.getIteration();
		return -1;
	}
	
	/**
	 * Adds a variable to this optimization.
	 * 
	 * @throws COptQuestException When suggested solutions were already
	 *        added, the variable name starts with a digit, the name is
	 *        reserved, or the name is already in the optimization.
	 */
	public void AddVariable(COptQuestVariable variable) throws COptQuestException
	{
		// Variables cannot be added once suggested solutions exist, because those solutions were
		// built for the earlier variable list.
		if (problem.suggestedSolutions.size() > 0)
			throw new COptQuestException(-11070);
		String validateName = "";
		// The name is lowercased before the checks, so duplicate and reserved-word tests ignore
		// case; GetVariable later matches names exactly.
		String sName = variable.GetName().toLowerCase();
		if (sName != null && sName.length() > 0)
		{
			char ch = sName.charAt(0);
			if (ch >= '0' && ch <= '9')
				throw new COptQuestException(-11093, 0, variable.GetName());
			if (new EquationParser(problem).isReservedWord(sName))
				throw new COptQuestException(-11083, 0, variable.GetName());
			
			for(COptQuestVariable var: problem.variables)
			{
				if (var.GetName().toLowerCase().equals(variable.GetName().toLowerCase()))
					throw new COptQuestException(-11081, 0, variable.GetName());
			}
		}
		
		// The index is the list size before the add, so indices run 0, 1, 2 in insertion order.
		variable.setIndex(problem.variables.size());
		variable.setProblem(problem);
		problem.variables.add(variable);
		
		// If the variable is enumeration then setup options.
		if (variable instanceof COptQuestEnumerationVariable)
			((COptQuestEnumerationVariable)variable).setupOptions();
		
		if (variable instanceof COptQuestProjectVariable)
			problem.hasProjectVariables = true;
		
		if (problem.logWriter != null)
			problem.logWriter.logVariable(variable);
	}
	
	/**
	 * Adds a selection group to the problem.
	 * 
	 * @param g - The group of variables that are to be selected.
	 */
	public void AddSelectionGroup(COptQuestSelectionGroup g) throws COptQuestException
	{
		problem.selectionGroups.add(g);
	}
	
	/**
	 * Adds the objective to the optimization. The objective cannot be changed
	 * after it has been added.
	 * 
	 * @throws When the objective has already been added to the problem.
	 */
	public void AddObjective(COptQuestObjective objective) throws COptQuestException
	{
		if (problem.objective != null)
			throw new COptQuestException(-11044);
		
		// Setup the objective.
		problem.objective = objective;
		objective.setProblem(problem);
	}

	/**
	 * Returns the objective.
	 */
	public COptQuestObjective GetObjective()
	{
		return problem.objective;
	}
		/**
	 * Adds the discount rate to the optimization.
	 * 
	 * @param rate - The discount rate variable to use for discounting.
	 * @throws When a discount rate has already been added to the problem.
	 */
	public void AddDiscountRate(COptQuestVariable rate) throws COptQuestException
	{
		if (problem.hasDiscountRate)
			throw new COptQuestException(-11086);
		problem.discountRate = (COptQuestDiscountRateVariable)rate;
		problem.hasDiscountRate = true;
	}

	/**
	 * Adds a constraint to the optimization.
	 */
	public void AddConstraint(COptQuestConstraint constraint)
	{
		problem.addConstraint(constraint);
		
		// If a search is under way then an update of the problem
		// structure will be needed.
		if (problem.terminationReason != 0)
			constraintAdded = true;
		
		if (problem.logWriter != null)
			problem.logWriter.logConstraint(constraint);
	}
	
	/**
	 * Adds a string equation constraint to the optimization.
	 * 
	 * @throws When the equation is empty.
	 */
	public void AddConstraint(COptQuestStringConstraint constraint) throws COptQuestException
	{
		if (constraint.GetEquation() == null || constraint.GetEquation().length() == 0)
			throw new COptQuestException(-11061);
		
		constraint.setProblem(problem);
		problem.stringConstraints.add(constraint);

		// If a search is under way then an update of the problem
		// structure will be needed.
		if (problem.terminationReason != 0)
		{
			constraintAdded = true;
			problem.compileStringConstraint(constraint);		
		}
		
		if (problem.logWriter != null)
			problem.logWriter.logConstraint(constraint);
	}

	/**
	 * Adds a compound constraint.
	 */
	public void AddConstraint(COptQuestCompoundConstraint constraint) throws COptQuestException
	{
		if (constraint instanceof COptQuestOrConstraint)
			problem.orConstraints.add(constraint);
		if (constraint instanceof PairConstraint)
		{
			problem.addConstraint(((PairConstraint)constraint).first);
			problem.addConstraint(((PairConstraint)constraint).second);
		}
		if (constraint instanceof AndConstraintGroup)
		{
			for(COptQuestConstraint c: ((AndConstraintGroup)constraint).constraints)
				problem.addConstraint(c);
		}
		if (constraint instanceof OrConstraintGroup)
		{
			// The terms are copied into a new Or constraint, which is what goes on the
			// or-constraint list.
			COptQuestOrConstraint c = new COptQuestOrConstraint();
			for(COptQuestConstraint con: ((OrConstraintGroup)constraint).getTerms())
				c.AddConstraint(con);
			problem.orConstraints.add(c);
		}
		if (constraint instanceof COptQuestResourceConstraint)
		{
			for(COptQuestLEConstraint leCon: ((COptQuestResourceConstraint)constraint).constraints)
				problem.addConstraint(leCon);
		}
		if (problem.logWriter != null)
			problem.logWriter.logConstraint(constraint);
	}
	
	/**
	 * Removes a constraint from the problem.
	 */
	public void RemoveConstraint(COptQuestConstraint constraint) throws COptQuestException
	{
		if (problem.removeConstraint(constraint))
			constraintRemoved = true;
	}
	
	/**
	 * Removes a string constraint from the problem.
	 */
	public void RemoveConstraint(COptQuestStringConstraint constraint) throws COptQuestException
	{
		if (problem.removeStringConstraint(constraint))
			constraintRemoved = true;
	}
	
	/**
	 * Adds a requirement to the problem.
	 * 
	 * @throws When the optimization is running.
	 */
	public void AddRequirement(COptQuestRequirement requirement) throws COptQuestException
	{
		// Requirements cannot be added while the optimization is running.
		if (problem.terminationReason == 1)
			throw new COptQuestException(-11073);
		
		requirement.setIndex(problem.requirements.size());
		requirement.setProblem(problem);
		problem.requirements.add(requirement);
		
		if (problem.logWriter != null)
			problem.logWriter.logRequirement(requirement);
	}

	/**
	 * Adds an Or requirement to the problem.
	 * 
	 * @param orrequirement - The requirement to add.
	 * @throws When the optimization is running.
	 */
	public void AddRequirement(COptQuestOrRequirement orrequirement) throws COptQuestException
	{
		if (problem.terminationReason == 1)
			throw new COptQuestException(-11073);
		problem.orRequirements.add(orrequirement);
		if (problem.logWriter != null)
			problem.logWriter.logRequirement(orrequirement);
	}
	
	/**
	 * Removes a requirement from the problem.
	 */
	public void RemoveRequirement(COptQuestRequirement requirement)
	{
		problem.removeRequirement(requirement);
	}
	
	/**
	 * Adds an equation constraint to the optimization.
	 * 
	 * @param equation - The equation used to create the constraint. The equation
	 *        looks like 'a + b <= 0'
	 * @throws When the equation is empty.
	 */
	public void ConstraintEquation(String equation, boolean checkCycle) throws COptQuestException
	{
		if (equation.length() == 0)
			throw new COptQuestException(-11061);
		COptQuestStringConstraint c = new COptQuestStringConstraint(equation);
		c.SetCheckLinear(checkCycle);
		problem.stringConstraints.add(c);
		if (problem.logWriter != null)
			problem.logWriter.logConstraint(c);
	}

	/**
	 * Adds an equation constraint to the optimization.
	 * 
	 * @param equation - The equation used to create the constraint.
	 * @throws When the equation is empty.
	 */
	public void ConstraintEquation(String equation) throws COptQuestException
	{
		if (equation.length() == 0)
			throw new COptQuestException(-11061);
		COptQuestStringConstraint c = new COptQuestStringConstraint(equation);
		problem.stringConstraints.add(c);
		if (problem.logWriter != null)
			problem.logWriter.logConstraint(c);
	}

	/**
	 * Applies the user changes to the variable constraints.
	 * 
	 * @throws COptQuestException When user controlled variable constraints are not on.
	 */
	public void ChangeVariableConstraint() throws COptQuestException
	{
		if (!problem.userControlledVariableConstraint)
			throw new COptQuestException(-11091);
				
		refreshEfficientFrontier();
		
		for(COptQuestStringConstraint con: problem.stringConstraints)
		{
			if (!con.IsVariable())
				continue;
			con.applyBoundChange();
			variableConstraintChanged = true;
			// allLinear only moves from false to true; once true, later nonlinear constraints do
			// not reset it.
			if (!allLinear)
				allLinear = con.IsLinear();
		}
		if (problem.logWriter != null)
			problem.logWriter.logConstraintChange(problem.iteration);
	}

	/**
	 * Changes the type to minimization.
	 */
	public void SetMinimize()
	{
		// Before an objective exists, the direction is kept in the defaults and applied when
		// InitializeOptimize creates the objective.
		if (problem.objective == null)
		{
			objectiveDefaults.setMinimize();
		}
		else
			problem.objective.SetMinimize();

		if (problem.logWriter != null)
			problem.logWriter.logDirection(true);
	}
	
	/**
	 * Changes the type to maximization.
	 */
	public void SetMaximize()
	{
		if (problem.objective == null)
		{
			objectiveDefaults.setMaximize();
		}
		else
			problem.objective.SetMaximize();
		if (problem.logWriter != null)
			problem.logWriter.logDirection(false);
	}

	/**
	 * Returns true if the optimization is set to minimize.
	 */
	public boolean IsMinimize()
	{
		if (problem.objective == null)
			return objectiveDefaults.isMinimize();
		return problem.objective.IsMinimize();
	}
	
	/**
	 * Returns true if the optimization is set to maximize.
	 */
	public boolean IsMaximize()
	{
		if (problem.objective == null)
			return objectiveDefaults.isMaximize();
		return problem.objective.IsMaximize();
	}
	
	/**
	 * Adds a suggested solution built from the suggested values of the
	 * variables. User controlled variables are skipped.
	 */
	public void AddSuggestedSolution() throws COptQuestException
	{
		Solution newSolution = new Solution(problem);
		for(int i = 0, sz = problem.variables.size(); i < sz; ++i)
		{
			COptQuestVariable v = problem.variables.get(i);
			// User-controlled variables get no suggested value, unlike the dummy solutions built
			// by the Solve and Evaluate suggested helpers.
			if (v instanceof COptQuestUserControlledVariable)
				continue;
			newSolution.setValue(v, v.GetSuggestedValue());
		}
		
		problem.suggestedSolutions.add(newSolution);
		if (problem.logWriter != null)
			problem.logWriter.logSuggestedSolution(problem.iteration);
	}

	/**
	 * Adds a suggested solution after each variable has checked it.
	 * 
	 * @throws When the solution does not match the problem.
	 */
	public void AddSuggestedSolution(COptQuestSolution suggested) throws COptQuestException
	{
		for(COptQuestVariable v: problem.variables)
			v.validate(suggested.solution);
		problem.suggestedSolutions.add(suggested.solution);
		if (problem.logWriter != null)
			problem.logWriter.logSuggestedSolution(problem.iteration);
	}
	
	/**
	 * Returns the value of an equation as applied to current solution.
	 * 
	 * @param equation [in] The equation to use.
	 * @return The value of the equation.
	 * @throws When the current solution is not available or the equation is bad.
	 */
	public double SolveCurrentEquation(String equation) throws COptQuestException
	{
		return solveEquation(equation, GetCurrentSolution(0).solution);
	}

	/**
	 * Returns the value of an equation as applied to best solution.
	 * 
	 * @param equation [in] The equation to use.
	 * @return The value of the equation.
	 * @throws When the equation is bad.
	 */
	public double SolveBestEquation(String equation) throws COptQuestException
	{
		return solveEquation(equation, problem.bestSolution);
	}

	/**
	 * Returns the value of an equation as applied to the Nth best solution found
	 * so far.
	 * 
	 * @param equation [in] The equation to use.
	 * @return The value of the equation.
	 * @throws When the Nth best solution is not available or the equation is bad.
	 */
	public double SolveNthBestEquation(String equation) throws COptQuestException
	{
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return solveEquation(equation, problem.nthBestSolution);
	}

	/**
	 * Returns the value of an equation on the suggested solution.
	 * 
	 * @throws When the equation is bad.
	 */
	public double SolveSuggestedEquation(String equation) throws COptQuestException
	{
		// Build a dummy solution.
		Solution soln = new Solution(problem);
		for(int i = 0, sz = problem.variables.size(); i < sz; ++i)
		{
			COptQuestVariable v = problem.variables.get(i);
			soln.setValue(v, v.GetSuggestedValue());
		}
		return solveEquation(equation, soln);
	}
	
	/**
	 * Helper function used by the solve functions.
	 */
	private double solveEquation(String equation, Solution solution) throws COptQuestException
	{
		EquationParser parser = new EquationParser(problem);
		if (!parser.compile(equation))
			throw new COptQuestException(-11064, parser.getErrorCode(), parser.getErrorText());
		return parser.evaluate(solution);
	}
	
	/**
	 * Helper function used to validate a constraint.
	 */
	public void ValidateEquation(COptQuestStringConstraint con) throws COptQuestException
	{
		con.validate(problem);
	}
	
	/**
	 * Helper function used to validate an equation.
	 */
	public void ValidateEquation(String equation) throws COptQuestException
	{
		COptQuestStringConstraint con = new COptQuestStringConstraint(equation);
		con.validate(problem);
	}
	
	/**
	 * Returns true if the current solution satisfies the constraint.
	 * 
	 * @throws When there is no current solution or when the
	 *            constraint is not a valid expression.
	 */
	public boolean EvaluateCurrentConstraint(COptQuestStringConstraint constraint) throws COptQuestException
	{
		ValidateEquation(constraint);
		return constraint.evaluate(GetCurrentSolution(0).solution, false);
	}
	
	/**
	 * Returns true if the best solution satisfies the constraint.
	 */
	public boolean EvaluateBestConstraint(COptQuestStringConstraint constraint) throws COptQuestException
	{
		return constraint.evaluate(problem.bestSolution, false);
	}
	
	/**
	 * Returns true if the Nth best solution satisfies the constraint.
	 * 
	 * @throws COptQuestException - When the constraint is not a valid expression.
	 */
	public boolean EvaluateNthBestConstraint(COptQuestStringConstraint constraint) throws COptQuestException
	{
		ValidateEquation(constraint);
		return constraint.evaluate(problem.nthBestSolution, false);
	}
	
	/**
	 * Returns true if the suggested solution satisfies the constraint.
	 * 
	 * @throws COptQuestException - When there is no Nth best solution,
	 *        or if the constraint is not a valid expression.
	 */
	public boolean EvaluateSuggestedConstraint(COptQuestStringConstraint constraint) throws COptQuestException
	{
		// Throws when there is no Nth best solution even though the constraint is evaluated
		// against suggested values.
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		ValidateEquation(constraint);
		
		// Build a dummy solution.
		Solution soln = new Solution(problem);
		for(int i = 0, sz = problem.variables.size(); i < sz; ++i)
		{
			COptQuestVariable v = problem.variables.get(i);
			soln.setValue(v, v.GetSuggestedValue());
		}
		return constraint.evaluate(soln, false);
	}
	
	/**
	 * Returns the value of the righthand side of the current solution.
	 * 
	 * @param constraint - [in] The constraint whose right hand side is to be solved.
	 * @param nSide - [in] The side selector passed to the constraint.
	 * @return The value of the side.
	 */
	public double SolveCurrentRHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		return constraint.solveRHS(GetCurrentSolution(0).solution, nSide);
	}
	
	/**
	 * Returns the value of the righthand side of the best solution.
	 * 
	 * @param constraint - [in] The constraint whose right hand side is to be solved.
	 * @param nSide - [in] The side selector passed to the constraint.
	 */
	public double SolveBestRHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		return constraint.solveRHS(problem.bestSolution, nSide);
	}

	/**
	 * Returns the value of the righthand side of the Nth best solution.
	 * 
	 * @param constraint - [in] The constraint whose right hand side is to be solved.
	 * @param nSide - [in] The side selector passed to the constraint.
	 * @throws When there is no Nth best solution.
	 */
	public double SolveNthBestRHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return constraint.solveRHS(problem.nthBestSolution, nSide);
	}
	
	/**
	 * Returns the value of the righthand side of the suggested solution.
	 * 
	 * @param constraint - [in] The constraint whose right hand side is to be solved.
	 * @param nSide - [in] The side selector passed to the constraint.
	 */
	public double SolveSuggestedRHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		Solution solution = new Solution(problem);
		for(int i = 0, sz = problem.variables.size(); i < sz; ++i)
		{
			COptQuestVariable v = problem.variables.get(i);
			solution.setValue(v, v.GetSuggestedValue());
		}
		return constraint.solveRHS(solution, nSide);
	}
	
	/**
	 * Returns the value of the lefthand side of the current solution.
	 * 
	 * @param constraint - [in] The constraint whose left hand side is to be evaluated.
	 * @param nSide - [in] The side selector passed to the constraint.
	 * @return The value of the left hand side.
	 */
	public double SolveCurrentLHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		return constraint.solveLHS(GetCurrentSolution(0).solution, nSide);
	}
	
	/**
	 * Returns the value of the lefthand side of the best solution found.
	 * 
	 * @param constraint - [in] The constraint whose left hand side is to be solved.
	 * @param nSide - [in] The side selector passed to the constraint.
	 * @return The value of the side.
	 */
	public double SolveBestLHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		return constraint.solveLHS(problem.bestSolution, nSide);
	}

	/**
	 * Returns the value of the lefthand side of the Nth best solution found.
	 * 
	 * @param constraint - [in] The constraint whose left hand side is to be solved.
	 * @param nSide - [in] The side selector passed to the constraint.
	 * @return The value of the side.
	 * @throws When there is no Nth best solution.
	 */
	public double SolveNthBestLHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return constraint.solveLHS(problem.nthBestSolution, nSide);
	}
	
	/**
	 * Returns the value of the lefthand side of the suggested solution.
	 * 
	 * @param constraint - [in] The constraint whose left hand side is to be solved.
	 * @param nSide - [in] The side selector passed to the constraint.
	 * @return The value of the side.
	 */
	public double SolveSuggestedLHS(COptQuestStringConstraint constraint, int nSide) throws COptQuestException
	{
		Solution solution = new Solution(problem);
		for(int i = 0, sz = problem.variables.size(); i < sz; ++i)
		{
			COptQuestVariable v = problem.variables.get(i);
			solution.setValue(v, v.GetSuggestedValue());
		}
		return constraint.solveLHS(solution, nSide);
	}

	/**
	 * Validates the objective equation.
	 * 
	 * @param equation - The equation of the objective.
	 * @throws When the equation is bad.
	 */
	public void ValidateObjectiveEquation(String equation) throws COptQuestException
	{
		EquationParser parser = new EquationParser(problem);
		if (!parser.compile(equation))
			throw new COptQuestException(-11064, parser.getErrorCode(), parser.getErrorText());
	}

	/**
	 * Validates the objective equation of a string objective.
	 * 
	 * @param objective [in] The objective to validate.
	 */
	public void ValidateObjectiveEquation(COptQuestStringObjective objective) throws COptQuestException
	{
		objective.initialize(problem);
	}
	
	/**
	 * Returns true if an equation is linear.
	 */
	public boolean IsLinearEquation(String equation) throws COptQuestException
	{
		boolean bLinear = true;
		boolean bSingleExpression = true;
		ClauseParser cParse = new ClauseParser();
		int nClauses = cParse.countClauses(equation);
		for(int i = 1; i <= nClauses; ++i)
		{
			String sEquation = nClauses > 1 ? cParse.getClause(equation, i) : equation;
			
			// Compile the resource.
			EquationParser parser = new EquationParser(problem);
			sEquation = parser.simplify(sEquation);
			if (sEquation.length() <= 0)
				throw new COptQuestException(-11064, parser.getErrorCode(), parser.getErrorText());
			if (!parser.compile(sEquation))
				throw new COptQuestException(-11064, parser.getErrorCode(), parser.getErrorText());
			if (!parser.isLinear(sEquation))
				bLinear = false;
			
			if (parser.getExpressionCount() > 1)
				bSingleExpression = false;
		}
		
		// Multi-clause equations must have a single expression per clause; otherwise error 13 is
		// reported.
		if (nClauses > 1 && !bSingleExpression)
			throw new COptQuestException(-11064, 13, "");
		return bLinear;
	}
	
	/**
	 * Returns true then the objective equation is linear.
	 * 
	 * @param equation - [in] the equation to check.
	 * @throws When the equation is bad.
	 */
	public boolean IsLinearObjectiveEquation(String equation) throws COptQuestException
	{
		EquationParser parser = new EquationParser(problem);
		if (!parser.compile(equation))
			throw new COptQuestException(-11064, parser.getErrorCode(), parser.getErrorText());
		return parser.isLinear(equation);
	}

	/**
	 * Stops the optimization.
	 */
	public void StopOptimization()
	{
		// Additional replications, iterations and time are set to -1 so a later run adds none.
		stopped = true;
		problem.replicationManager.setAdditionalReplications(-1);
		additionalIterations = -1;
		additionalTime = -1;
		// Setting the user-stopped reason together with stopped makes isUserStopped true, which
		// ends the search loop at once without waiting for evaluations.
		problem.terminationReason = 8;
	}
	
	/**
	 * Rejects the current solution.
	 */
	public void RejectSolution()
	{
		try
		{
			problem.setRejected(0, true);
		}
		catch(COptQuestException ex)
		{
		}
	}
	
	/**
	 * Sets the Nth best solution.
	 * 
	 * @throws When there are no solutions or when an invalid
	 *            iteration is specified.
	 */
	public void SetNthBest(int iteration) throws COptQuestException
	{
		// Iterations are numbered from 1; any number past the current iteration is rejected.
		if (problem.iteration <= 0)
			throw new COptQuestException(-11090);
		if (iteration > problem.iteration || iteration < 1)
			throw new COptQuestException(-12001);
		problem.nthBestSolution = problem.solutionDatabase.getNthBest(iteration);
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-10000, "SetNthBest: Solution not found.");
	}

	// Flag indicating that the search has stopped.
	private boolean stopped = false;
	private int completedIterations = 0;

	/**
	 * Sets up the problem properties to be large problem sizes.
	 */
	private void loadLargeProblemSizes() throws COptQuestException
	{
		problem.largeVariables = problem.searchParameters.LARGEVARIABLES;
		problem.largeConstraints = problem.searchParameters.LARGECONSTRAINTS;
		problem.largeProduct = problem.searchParameters.LARGEPRODUCT;
	}

	/**
	 * Initializes the meta-heuristics.
	 */
	private void initMetaHeuristics() throws COptQuestException
	{
		// An empty or missing method list falls back to the default meta-heuristic, so a search
		// always has at least one method.
		if (problem.searchMethods == null || problem.searchMethods.size() <= 0)
			SetMetaHeuristic(problem.searchParameters.META_DEFAULT);
		
		for(SearchMethod sm: problem.searchMethods)
		{
			sm.setPrecision(objPrecision, varPrecision);
		}
	}

	/**
	 * Resets the search for rank and select.
	 */
	private void resetSearchState() throws COptQuestException
	{
		// Clears the stop state and additional limits so rank and select starts from a fresh
		// search state.
		problem.resetSubSearches();
		problem.replicationManager.reset();
		problem.autoStopReady = false;
		stopped = false;
		additionalIterations = 0;
		additionalTime = 0;
		problem.terminationReason = 0;
	}
	
	// The license ID. 999999999 means DEMO.
	private int licenseId = 999999999;
	
	// The additional iterations or time used by additional replications,
	// or continuing an optimization loop.
	private int additionalIterations = -1;
	private int additionalTime = -1;
	
	private boolean initialized = false;
	
	public static final int TERM_NOTSTARTED = 0;
	public static final int TERM_RUNNING = 1;
	public static final int TERM_LP = 3;
	public static final int TERM_AUTOSTOP = 4;
	public static final int TERM_OPTIMALFOUND = 5;
	public static final int TERM_MAXITERATIONS = 6;
	public static final int TERM_MAXTIME = 7;
	public static final int TERM_USERSTOPPED = 8;
	public static final int TERM_BESTFOUND = 9;
	public static final int TERM_EXCEPTION = 10;
	public static final int TERM_FACTORIESDONE = 11;
	public static final int TERM_INFEASIBLE = 12;
	public static final int TERM_CANNOTGENERATE = 13;

	/**
	 * Initializes the optimization and validates the problem data.
	 * Only the first call does the work.
	 * 
	 * @throws COptQuestException When there are no variables, bad
	 *          parameters, or an invalid license.
	 */
	public void InitializeOptimize() throws COptQuestException
	{
		// The flag is set once the checks that change nothing have passed, so a call that throws
		// on them is retried by the next call; a later failure is not retried.
		if (initialized)
			return;
		loadLargeProblemSizes();
		
		// Throw an exception for no variables.
		if (problem.countVariables() == 0)
			throw new COptQuestException(-11071);

		// Validate the search parameters.
		ValidateSearchParameters();
		initialized = true;

		// Go through all the variables to build the neighborhood.
		problem.buildNeighborhoods();

		// Reset parameters for internal use.
		problem.iteration = 0;
		stopped = false;
		if (problem.logWriter != null)
			problem.logWriter.logInitialize();
		
		// If the objective is null then create it from the defaults.
		if (problem.objective == null)
		{
			// The defaults are dropped once turned into the objective; later setters go to the
			// objective.
			problem.objective = objectiveDefaults.createObjective();
			problem.objective.setProblem(problem);
			objectiveDefaults = null;
			if (problem.logWriter != null)
				problem.objective.logSetup();
		}
		
		// Setup for multi-objective.
		if (problem.objective instanceof COptQuestMultiObjective)
		{
			COptQuestMultiObjective multi = (COptQuestMultiObjective)problem.objective;
			// Each objective of a multi-objective gets a dual requirement with only a lower bound,
			// added before requirements are initialized below.
			for(int i = 0; i < multi.objectives.size(); ++i)
			{
				COptQuestDualRequirement r = new COptQuestDualRequirement();
				r.setLowerBound(true);
				r.setUpperBound(false);
				multi.dualRequirements.add(r);
				AddRequirement(r);
			}
			multi.setupRequirements();
		}
		
		// Setup the search.
		problem.setupSearch();
		
		// Initialize replications.
		if (problem.useReplications)
			problem.replicationManager.initialize();
		
		// This should be after replications.
		problem.initializeQueue();
		problem.initializeConstraints();
		problem.initializeRequirements();
				
		// Connect the objective.
		problem.objective.initialize(problem);
		
		// Setup statistics.
		problem.statisticsCalculator = new StatisticsCalculator(problem);
		problem.statisticsCalculator.initialize();
		
		// Validate the license.
		if (!LicenseChecker.validate(problem, licenseId))
			throw new COptQuestException(-5000);
		
		// Setup the audited license.
		if (LicenseChecker.isAudited(licenseId))
			problem.setupAudit();

		problem.validateVariables();
		problem.validateConstraints();

		// Build the mapping.
		problem.buildNeighborhoods();
		problem.resetMapping();
		try
		{
			problem.buildMapping();
		}
		catch(COptQuestException ex)
		{
			problem.terminationReason = TERM_EXCEPTION;
			throw ex;
		}
		
		problem.refreshState();
		
		// Check the limits.
		validateLimits();
		
		// Initialize Meta-Heuristics.
		initMetaHeuristics();
		problem.initializeGenerators();
		
		// Setup ending search.
		initEndingSearch();
		
		problem.initializeDatabase();
		
		Sampler sampler = new Sampler(problem, 2);
		problem.initialSamples = sampler.sample();

		// Restore previous checkpoints.
		problem.restoreCheckpoints();
		
		// Access the predictor manager to do the initialization.
		if (problem.predictorManager != null)
			problem.predictorManager.initialize();
		stopwatch = new ElapsedTimer();
		
		// Pending savers are flushed once and the list emptied.
		if (savers != null)
		{
			for(int i = 0; i < savers.size(); ++i)
				savers.get(i).flush();
			savers.clear();
		}
		
	}

	/**
	 * Sets up the ending search and converts the suggested solutions.
	 */
	private void initEndingSearch() throws COptQuestException
	{	
		endingSearch = new EndingPrecisionSearch(problem, problem.searchParameters.ENDING_VARIABLE_PRECISION);
		
		int nSols = problem.suggestedSolutions.size();
		if (nSols  == 0)
			return;
			
		// Replace each suggested solution with a copy built for this problem.
		for(int i = 0; i < nSols; ++i)
		{
			Solution existingSolution = problem.suggestedSolutions.get(i);
			Solution newSolution = new Solution(problem);
			newSolution.copyVariables(existingSolution);
			newSolution.copyCurrentValues(existingSolution);
			problem.suggestedSolutions.set(i, newSolution);
		}
		endingSearch.refresh();
	}
	
	/**
	 * This function adds a permutation group to the problem.
	 *
	 * @param newGroup - The new permutation group.
	 */
	public void AddPermutationGroup(COptQuestPermutationGroup newGroup)
	{
        problem.permutationGroups.add(newGroup);
	}

	/**
	 * Lets the search methods generate solutions into the queue and
	 * removes the search methods that are done.
	 * 
	 * @return True if the queue holds solutions.
	 */
	private boolean prepareSolutions() throws COptQuestException
	{
		// Loops until the queue holds something or a full generation round adds nothing; a round
		// that leaves the queue empty returns false so the caller can try other sources.
		while(true)
		{
			if (problem.solutionQueue.getCount() > 0)
				return true;
			
			int i;
			for(i = 0; i < problem.searchMethods.size(); ++i)
			{
				SearchMethod sm = problem.searchMethods.get(i);
				if (!sm.isComplete())
				{
					sm.generate(i);
				}
			}
			// searchMethodsDone is recomputed after generating, because generate may complete a
			// method during this round.
			problem.searchMethodsDone = true;
			
			for(i = 0; i < problem.searchMethods.size(); ++i)
			{
				if (!problem.searchMethods.get(i).isComplete())
					problem.searchMethodsDone = false;
			}
			
			// Remove search methods that cannot contribute anymore.
			for(i = problem.searchMethods.size() - 1; i >= 0; --i)
			{
				SearchMethod sm = problem.searchMethods.get(i);
				if (sm.isComplete() && sm.isExhausted())
				{
					sm.close();
					problem.searchMethods.remove(i);
				}
			}
			if (problem.solutionQueue.getCount() <= 0)
				return false;
		}
	}

	/**
	 * Returns a position of a solution to evaluate. If the position
	 * returned is -1, then the optimization has stopped.
	 */
	public int GetSolution() throws COptQuestException
	{
		int nPos = -1;
		
		// Reuse a solution.
		if (problem.useReplications)
		{
			nPos = problem.nextReplicationPosition();
			if (nPos >= 0)
				return nPos;
		}
		
		// If the search has stopped, then reject.
		if (stopped)
			return -1;

		// For Multi-Objective, we need to get a new weight set.
		++problem.iteration;
		if (problem.objective instanceof COptQuestMultiObjective)
			problem.setWeights(problem.iteration, problem.nextWeights());

		// Each pass either returns a queued position, continues after constraint bounds change, or
		// ends the search; when nothing can be generated and no stop condition matches, it throws
		// -14000 rather than spinning forever.
		while(true)
		{
			// If there is anything in the queue then use it.
			if (problem.solutionQueue.getCount() > 0)
			{
				endingSearch.refresh();
				return problem.dequeueSolution();
			}
			
			prepareSolutions();

			// If reject non-linear is specified then reject the solutions.
			if (problem.searchParameters.bREJECTNONLINEAR && problem.solutionQueue.getCount() > 0)
			{
				problem.rejectNonLinearSolutions();
				if (problem.solutionQueue.getCount() <= 0)
					continue;
			}
			
			// If there is nothing in the pipeline to use.
			// Try the predictor manager.
			if (problem.solutionQueue.getCount() <= 0 && problem.predictorManager != null)
			{
				problem.predictorManager.suggestSolutions();
			}

			// Nothing existed so try one.
			if (problem.solutionQueue.getCount() <= 0 && !retried && !problem.lpSolved && !problem.allGenerated)
			{
				problem.seedSolutions();
				prepareSolutions();
				retried = true;
			}

			// Nothing was generated.
			if (problem.solutionQueue.getCount() <= 0)
			{
				// If the variable constraints have changed then try again.
				if (checkConstraintUpdates())
				{
					finishIteration();
					continue;
				}
				
				// No solution was produced, so the iteration counted at the top of GetSolution is
				// taken back before any termination reason is set.
				--problem.iteration;
				
				if (problem.allGenerated)
				{
					// With every solution generated, none ranked and constraints present, no
					// feasible point exists, so this reports infeasibility instead of a found
					// optimum.
					if (problem.solutionDatabase.getNumberOfRanked() <= 0 && problem.getNumberOfConstraints() > 0)
					{
						problem.terminationReason = TERM_INFEASIBLE;
						throw new COptQuestException(-1201);
					}
					problem.terminationReason = TERM_OPTIMALFOUND;
					stopped = true;
					return -1;
				}
				
				// Nothing ranked while infeasible solutions were seen means every evaluated point
				// broke a constraint; this is checked before the factories-done and LP stops so
				// infeasibility wins.
				if (problem.solutionDatabase.getNumberOfRanked() <= 0 && problem.infeasibleSolutionCount > 0)
				{
					problem.terminationReason = TERM_INFEASIBLE;
					throw new COptQuestException(-1201);
				}
				
				// When we reach a stage where all the methods
				// are complete then stop.
				if (problem.searchMethodsDone)
				{
					problem.terminationReason = TERM_FACTORIESDONE;
					stopped = true;
					return -1;
				}
				if (problem.lpSolved)
				{
					problem.terminationReason = TERM_LP;
					stopped = true;
					return -1;
				}
				if (problem.cannotGenerate)
				{
					problem.terminationReason = TERM_CANNOTGENERATE;
					stopped = true;
					return -1;
				}
				throw new COptQuestException(-14000);
			}
		}
	}
	
	/**
	 * Set a flag to say that the optimization stopped due to being
	 * unable to generate new (different) solutions.
	 * 
	 * @param bBooleanValue - The boolean flag to indicate that the 
	 *        policy generators could not generate new solutions.
	 */
	public void SetCannotGenerateAsTermReason(boolean bBooleanValue)
	{
		problem.cannotGenerate = bBooleanValue;
	}
	
	// Search loop modes.
	private int SOLUTION_STEP = 1;
	private int REPLICATION_STEP = 2;
	private int RANK_STEP = 3;
	
	/**
	 * Picks an unevaluated solution from the set of replication candidates.
	 */
	private int pickFromSolutionSet() throws COptQuestException
	{
		// If anything is left on the reuse queue then simply pick it
		// and return.
		int nPos = problem.nextReplicationPosition();
		if (nPos >= 0)
			return nPos;
		
		if (problem.replicationManager.candidates.getCount() <= 0)
		{
			stopped = true;
			problem.terminationReason = TERM_MAXITERATIONS;
			return -1;
		}
		return problem.pickReplicationSolution();
	}
	
	/**
	 * Picks an unevaluated solution from the space.
	 */
	private int pickFromSpace() throws COptQuestException
	{
		Solution solution = problem.replicationManager.nextSolution();
		int nPos = -1;
		if (solution == null)
		{
			stopped = true;
			problem.terminationReason = problem.replicationManager.getTerminationReason();
		}
		else
			nPos = problem.addSolution(solution);
		return nPos;
	}
	
	/**
	 * Updates the string constraints on a new solution.
	 */
	private void updateConstraints(Solution inputSolution) throws COptQuestException
	{
		// Handle the string constraints.
		for(COptQuestStringConstraint con: problem.stringConstraints)
		{
			if (con.getUserVariableCount() > 0)
				con.update(inputSolution);
		}
	}
	
	/**
	 * Evaluates a solution into the search.
	 */
	private void evaluateSolution(int nPos, Solution newSolution, Solution currentSolution) throws COptQuestException
	{
		// prepare is called before the duplicate test so a stored duplicate has the same prepared
		// state as an evaluated one.
		newSolution.prepare();
		
		// A duplicate is only stored.
		if (problem.isDuplicate(nPos))
		{
			storeSolution(nPos, newSolution);
			problem.setRejected(nPos, false);
			problem.setSolutionStatus(nPos, 0);
			return;
		}
		
		// Recalculate the objective.
		if (currentSolution == null)
		{
			problem.objective.evaluate(newSolution);
			updateConstraints(newSolution);
			
			// Handle the statistics.
			if (problem.collectStatistics)
				problem.statisticsCalculator.update(newSolution);
			if (problem.useReplications)
			{
				newSolution.addReplication();
			}
			else
			{
				newSolution.finish();
			}
		}
		else
		{
			// Take the values and the evaluation from the matching solution.
			newSolution.copyVariables(currentSolution);
			newSolution.copyEvaluation(currentSolution);
		}
		
		// Feasibility is captured here, before rank and best updates, so the database and search
		// methods record the state the evaluation produced.
		boolean bWasFeasible = newSolution.isFeasible();
		problem.setSolutionStatus(nPos, 0);

		// If replications are used then check the confidence.
		boolean bAddToQueue = true;
		if (problem.useReplications)
			bAddToQueue = newSolution.isWithinConfidence();
		
		// If replications are used and we have not met the confidence
		// then there is nothing else to do.
		if (!bAddToQueue)
		{
			if (problem.replicationManager.isAdditionalReplicationsMode() || problem.replicationManager.isRankAndSelectionMode())
			{
				// Close the temporary solutions.
				problem.solutionDatabase.closeTemporary();
			}
			return;
		}
		
		// If this is a replication then indicate so.
		if (problem.replicationManager.isAdditionalReplicationsMode() || problem.replicationManager.isRankAndSelectionMode())
			newSolution.setReplication(true);

		// Only regular search iterations count toward completedIterations; replication and ranking
		// passes do not, so they never trip the iteration limit in checkTermination.
		if (!problem.replicationManager.isAdditionalReplicationsMode() && !problem.replicationManager.isRankAndSelectionMode())
			++completedIterations;
		
		// If there are no generators then just work off the objective.
		if (problem.searchMethods.size() <= 0)
		{
			newSolution.setRankValue(newSolution.getObjectiveValue());
		}
		else
		{
			// The first search method ranks the solution.
			newSolution.setRankValue(problem.searchMethods.get(0).computeRankValue(newSolution));
		}
		
		// Update the best indicator.
		boolean bBestFound = problem.updateBest(newSolution);
		
		// For Multi-Objectives keep track of the best solutions.
		if (problem.objective instanceof COptQuestMultiObjective)
			problem.updateFrontier(newSolution);

		if (!problem.replicationManager.isAdditionalReplicationsMode() && !problem.replicationManager.isRankAndSelectionMode())
		{
			problem.solutionDatabase.add(newSolution, bWasFeasible);

			// Call the generators.
			for(SearchMethod sm: problem.searchMethods)
			{
				sm.update(newSolution);
				sm.record(newSolution, bWasFeasible);
			}
			
			int nLast = problem.solutionDatabase.getLast().getIteration();
			
			// Reset on a new generation.
			if (problem.iteration == nLast && (!problem.lpSolved || !problem.stopOnSuccessfulMILP))
			{
				for(int i = 0; i < problem.searchMethods.size(); ++i)
					problem.searchMethods.get(i).resetGeneration(i);
			}
		}
		
		if (!newSolution.isFeasible())
		{
			for(int i = 0; i < problem.searchMethods.size(); ++i)
				problem.searchMethods.get(i).recordInfeasible(newSolution);
		}
		
		if (problem.solutionLogger != null)
			problem.solutionLogger.log(newSolution);
		
		// If we have a move then update the generator statistics.
		BitBuffer move = newSolution.getMove();
		if (move != null)
		{
			problem.internalStats.prepare();
			int nGenerator = move.getGeneratorId();
			// Negative generator ids are folded into slot 0; ids past the array length are not
			// counted at all.
			if (nGenerator < 0)
				nGenerator = 0;
			if (nGenerator < problem.internalStats.generatorCounts.length)
			{
				problem.internalStats.generatorCounts[nGenerator]++;
    			if (move.improvement >= 0)
    				problem.internalStats.generatorImprovements[nGenerator]++;
    			if (bBestFound)
    				problem.internalStats.generatorBests[nGenerator]++;
			}
			// Permutation generator ids start at 1000; subtracting gives the array slot, e.g. id
			// 1003 goes to slot 3. Slot 0 is never counted because of the > 0 test.
			int nPermutation = move.getPermutationGeneratorId() - 1000;
			if (nPermutation < 0)
				nPermutation = 0;
			if (nPermutation > 0 && nPermutation < problem.internalStats.permutationCounts.length)
			{
				problem.internalStats.permutationCounts[nPermutation]++;
    			if (move.improvement >= 0)
    				problem.internalStats.permutationImprovements[nPermutation]++;
    			if (bBestFound)
    				problem.internalStats.permutationBests[nPermutation]++;
			}
		}
		
		// Free the old averages.
		problem.releaseAverages(newSolution);
	}
	
	/**
	 * Stores a solution in the optimization.
	 */
	private void storeSolution(int nPos, Solution newSolution) throws COptQuestException
	{
		problem.storeSolution(nPos, newSolution);
		++completedIterations;
		
		if (problem.solutionLogger != null)
			problem.solutionLogger.log(newSolution);
	}
	
	/**
	 * Processes a solution after evaluation.
	 */
	private void processSolution(int nPos, Solution currentSolution) throws COptQuestException
	{
		boolean bWithinConfidence = true;
		Solution evaluatedSolution = problem.getCurrentSolution(nPos);
		evaluateSolution(nPos, evaluatedSolution, currentSolution);
		
		if (problem.useReplications)
			bWithinConfidence = evaluatedSolution.isWithinConfidence();
		if (bWithinConfidence)
		{
			// Pass the solution to the predictors.
			if (problem.predictorManager != null)
				problem.predictorManager.learn(evaluatedSolution);
		}
		
		// Check for termination.
		checkTermination();
	}
	
	/**
	 * Check the string constraints to determine if anything changed.
	 */
	private boolean checkConstraintUpdates() throws COptQuestException
	{
		if (stopped)
			return false;
		if (!problem.hasVariableConstraints())
			return false;
		// Under user control the bounds change only through ChangeVariableConstraint, never
		// automatically.
		if (GetUserControlledVariableConstraint())
			return false;
		boolean bUserChanges = false;
		boolean bNewSolution = false;

		// Handle the string constraints.
		for(COptQuestStringConstraint con: problem.stringConstraints)
		{
			if (!con.IsVariable())
				continue;
			if (con.hasNewSolution())
				bNewSolution = true;
		}
		if (bNewSolution)
		{
			// Should update the efficient frontier.
			refreshEfficientFrontier();
		}
		
		// Handle the string constraints.
		for(COptQuestStringConstraint con: problem.stringConstraints)
		{
			if (!con.IsVariable())
				continue;
			if (con.updateUserBound())
				bUserChanges = true;
			if (!allLinear)
				allLinear = con.IsLinear();
		}
		return bUserChanges;
	}
	
	private EndingPrecisionSearch endingSearch;
	private boolean retried = false;
	
	/**
	 * Refreshes the efficient frontier.
	 */
	private void refreshEfficientFrontier() throws COptQuestException
	{
		if (GetBestSolution() == null)
			return;
		problem.resetEfficientFrontier();
		EfficientFrontier();
		EfficientFrontier(GetBestSolution());
	}
	
	/**
	 * Updates the constraint bounds.
	 */
	private void updateConstraintBounds() throws COptQuestException
	{
		if (stopped)
			return;
		if (!problem.hasVariableConstraints())
			return;
		if (GetUserControlledVariableConstraint())
			return;
		
		// Handle the string constraints.
		for(COptQuestStringConstraint con: problem.stringConstraints)
		{
			if (!con.IsVariable())
				continue;
			
			// If iterations are limited, only the iteration bound is checked.
			if (problem.maxIterations > 0)
			{
				if (!con.isIterationLimitReached(problem.iteration, problem.maxIterations))
					continue;
				refreshEfficientFrontier();
				con.raiseIterationBound(problem.iteration, problem.maxIterations);
				variableConstraintChanged = true;
				if (!allLinear)
					allLinear = con.IsLinear();
				continue;
			}
			
			// if time specified and we have exceeded time then
			// raise the value.
			int secs = GetElapsedTime();
			if (con.isTimeLimitReached(secs, problem.maxTime))
			{
				refreshEfficientFrontier();
				con.raiseTimeBound(secs, problem.maxTime);
				variableConstraintChanged = true;
				if (!allLinear)
					allLinear = con.IsLinear();
				continue;
			}
		}
	}
	
	/**
	 * Checks for termination by iterations, time or auto stop.
	 */
	private void checkTermination() throws COptQuestException
	{
		// Replication and ranking passes are never stopped by these limits; they end through their
		// own pickers.
		if (problem.replicationManager.isAdditionalReplicationsMode() || problem.replicationManager.isRankAndSelectionMode())
			return;
		// Either the completed count or the problem's own limit check can end the run; when time
		// is also exceeded, the time reason overwrites the iteration reason.
		if (problem.maxIterations > 0 && (completedIterations >= problem.maxIterations || problem.isIterationLimitReached()))
		{
			stopped = true;
			problem.terminationReason = TERM_MAXITERATIONS;
		}
		if (problem.maxTime > 0 && GetElapsedTime() > problem.maxTime)
		{
			stopped = true;
			problem.terminationReason = TERM_MAXTIME;
		}
	
		// Auto stop needs every search method to report convergence; one unconverged method keeps
		// the search running.
		if (problem.searchParameters.bAUTOSTOP && problem.autoStopReady)
		{
			boolean bDone = true;
			for(int i = 0; i < problem.searchMethods.size(); ++i)
			{
				SearchMethod sm = problem.searchMethods.get(i);
				if (!sm.isConverged(i))
					bDone = false;
			}
			if (bDone)
			{
				stopped = true;
				problem.terminationReason = TERM_AUTOSTOP;
			}
		}
	}

	/**
	 * Prepares the problem for OptimizeAdditional.
	 */
	private void prepareAdditionalRun() throws COptQuestException
	{
		problem.resetSubSearches();
		
		// Something must be added unless the limits allow more iterations.
		if (additionalIterations <= 0 && additionalTime <= 0
				&& problem.replicationManager.getSelectionCount() <= 0 && !problem.userControlledStop && problem.maxIterations < problem.iteration)
			throw new COptQuestException(-15100);
		
		if (problem.replicationManager.getSelectionCount() > 0)
		{
			problem.replicationManager.selectSolutions();
		}
		
		// The additional amount is converted to absolute limits: with iteration 100 and 50
		// additional, maxIterations becomes 150. A non-positive amount sets -1, so that limit is
		// skipped in checkTermination.
		if (additionalIterations > 0)
			problem.maxIterations = problem.iteration + additionalIterations;
		else
			problem.maxIterations = -1;
			
		// Time is not added to the old limit here because the stopwatch is recreated below and
		// counts from zero.
		if (additionalTime > 0)
			problem.maxTime = additionalTime;
		else
			problem.maxTime = -1;
		
		problem.clearLimits();
		problem.autoStopReady = false;
		
		stopped = false;
		additionalIterations = 0;
		additionalTime = 0;
		problem.terminationReason = 0;

		// Recreate the stopwatch.
		stopwatch = new ElapsedTimer();
		
		// Initialize Meta-Heuristics.
		initMetaHeuristics();
		finishIteration();
	}
	
	/**
	 * Prepares the problem for ContinueOptimize.
	 */
	private void prepareContinue() throws COptQuestException
	{
		problem.resetSubSearches();

		// Additional iterations take precedence over additional time.
		if (additionalIterations > 0)
			problem.maxIterations += additionalIterations;
		else if (additionalTime > 0)
			problem.maxTime += additionalTime;
		
		for(SearchMethod sm: problem.searchMethods)
			sm.resume();
		
		stopped = false;
		additionalIterations = 0;
		additionalTime = 0;
		problem.terminationReason = 0;
		problem.resumeSearch();
		// The stopwatch is resumed rather than recreated, so elapsed time keeps counting from the
		// earlier run against the enlarged maxTime.
		stopwatch.resume();
		finishIteration();
	}

	/**
	 * Clears the Meta-Heuristics.
	 */
	public void ClearMetaHeuristic()
	{
		problem.searchMethods = new ArrayList<SearchMethod>();
	}

	/**
	 * Sets the meta-heuristic. This replaces the existing ones.
	 */
	public void SetMetaHeuristic(int type) throws COptQuestException
	{
		ClearMetaHeuristic();
		AddMetaHeuristic(type);
	}
	
	/**
	 * Specifies the DOE type.
	 * 
	 * @param doeType [in] The type of DOE to use.
	 */
	public void SetDOEType(int doeType)
	{
		problem.searchParameters.DOE_TYPE = doeType;
	}
	
	/**
	 * Adds a meta-heuristic.
	 */
	public void AddMetaHeuristic(int heuristic) throws COptQuestException
	{
		SearchMethod sm = null;
		switch(heuristic)
		{
		case 1: sm = new StandardHeuristic(problem); break;
		case 2: sm = new DiversityHeuristic(problem); break;
		case 3: sm = new EnumerationHeuristic(problem); break;
		case 4: sm = new GeneticHeuristic(problem); break;
		case 5: sm = new ScatterSearchHeuristic(problem); break;
		case 6: sm = new SpsaHeuristic(problem); break;
		case 7: sm = new ParticleSwarmHeuristic(problem); break;
		case 8: sm = new DesignOfExperimentsHeuristic(problem); break;
		case 9: sm = new NelderMeadHeuristic(problem); break;
		case 10: sm = new AdaptiveHeuristic(problem); break;
		case 11: sm = new ElectroMagnetismHeuristic(problem); break;
		case 12: sm = new VariableHeuristic(problem); break;
		case 13: sm = new AlternateHeuristic(problem); break;
		case 14: sm = new AuxiliaryHeuristic(problem); break;
		// Unknown types fall back to the standard heuristic, so sm is never null here.
		default: sm = new StandardHeuristic(problem); break;
		}
		if (sm == null)
			return;
		
		problem.searchMethods.add(sm);
		sm.initialize();
		
		// The standard heuristic also gets a restart heuristic.
		sm = null;
		// Type 1 adds a second method, a restart heuristic, after the standard one, so
		// SetMetaHeuristic(1) yields two entries.
		if (heuristic == 1)
			sm = new StandardRestartHeuristic(problem);
		if (sm == null)
			return;
		
		// Set up the search method.
		problem.searchMethods.add(sm);
		sm.initialize();
	}
	
	/**
	 * Returns the string describing the heuristic.
	 * 
	 * @param nType [in] The type of the heuristic.
	 * @return The string describing the type.
	 */
	public String GetMetaHeuristicString(int nType)
	{
		switch(nType)
		{
		case 1: return "Standard";
		case 2: return "Diversity";
		case 3: return "Enumeration";
		case 4: return "Genetic Algorithm";
		case 5: return "Scatter Search";
		case 6: return "SPSA";
		case 7: return "Particle Swarm Optimization";
		case 8: return "Design of Experiments";
		case 9: return "Nelder and Mead";
		case 10: return "Adaptive";
		case 11: return "Electro-Magnetism";
		case 12: return "Variable";
		}
		return "UNKNOWN";
	}

	private void validateLimits() throws COptQuestException
	{
	}
	
	/**
	 * Initializes the optimization.
	 */
	public void CheckOptimization() throws COptQuestException
	{	
		InitializeOptimize();
	}
	
	/**
	 * Optimizes the problem.
	 * 
	 * @throws COptQuestException When the optimization fails.
	 */
	public void Optimize() throws COptQuestException
	{
		try {
			// Relay status to the LogWriter.
			if (problem.logWriter != null)
				problem.logWriter.logObjective(problem.objective);
			InitializeOptimize();
			if (problem.logWriter != null)
				problem.logWriter.logStart();
			runSearchLoop(SOLUTION_STEP);
			finishOptimization();
		}
		catch(COptQuestException ex)
		{
			problem.terminationReason = TERM_EXCEPTION;
			throw ex;
		}
	}
	
	public void MonitorInitialization() throws COptQuestException
	{
	}
	
	/**
	 * Runs the search loop looking for replications, solutions, or ranking.
	 */
	private void runSearchLoop(int nType) throws COptQuestException
	{
		MonitorInitialization();
		problem.terminationReason = TERM_RUNNING;
		
		// The loop keeps running after stopped is set until all in-flight evaluations are
		// complete, unless the user stopped it.
		while(shouldContinue())
		{
			int nPos = 0;

			// If doing plain solution generation.
			if (nType == SOLUTION_STEP)
				nPos = GetSolution();
			
			// If doing additional replications.
			if (nType == REPLICATION_STEP)
			{
				if (problem.replicationManager.isAdditionalReplicationsMode())
					nPos = pickFromSolutionSet();
				else
					nPos = GetSolution();
			}
			
			// If ranking.
			if (nType == RANK_STEP)
			{
				nPos = pickFromSpace();
			}
			
			// Checked again because GetSolution or the pickers may have stopped the search; a -1
			// position must not be evaluated.
			if (!shouldContinue())
				break;
			
			COptQuestSolution workingSolution = null;
			pendingSolution = null;
			if (nPos >= 0)
			{
				currentSolution = problem.getCurrentSolution(nPos);
				if (currentSolution != null)
				{
					workingSolution = new COptQuestSolution(currentSolution, nPos);
					// pendingSolution is cleared at the start of each pass, so only a match
					// found in this pass is used.
					pendingSolution = problem.findMatchingSolution(currentSolution);
					currentSolution.setEvaluated(true);
				}
			}

			// Without a matching evaluated solution the solution is evaluated here.
			if (pendingSolution == null)
			{
				if (!problem.isExternalEvaluation())
				{
					Evaluate();
					Evaluate(workingSolution);
					EvaluateComplete(workingSolution);
				}
				else
				{
					Evaluate(nPos);
					Evaluate(workingSolution);
				}
			}
			else if (problem.isExternalEvaluation())
				EvaluateComplete(nPos);

			// A user stop completes the iteration without feeding results back into the search.
			if (isUserStopped())
			{
				// Complete the iteration if the user stopped the optimization.
				problem.completeIteration();
			}
			else
				PutSolution();
			
			finishIteration();
		}
		
		// Tell the stop watch to stop recording time.
		stopwatch.stop();
	}
	
	/**
	 * Finishes off the optimization.
	 */
	private void finishOptimization() throws COptQuestException
	{
		if (problem.objective instanceof COptQuestFrontierMultiObjective)
		{
			problem.updateFrontierBest();
			if (((COptQuestFrontierMultiObjective)problem.objective).needsResort())
				problem.solutionDatabase.resort();
		}

		// Generate the efficient frontier.
		if (problem.hasVariableConstraints() && !GetUserControlledVariableConstraint())
			refreshEfficientFrontier();
		if (problem.logWriter != null)
			problem.logWriter.logEnd();

		additionalIterations = 0;
		additionalTime = 0;
		problem.replicationManager.finish();
		
		// Access the predictor manager to do the clean up.
		if (problem.predictorManager != null)
			problem.predictorManager.finish();
	}
	
	/**
	 * Puts the evaluated solutions back in the optimization.
	 */
	public void PutSolution() throws COptQuestException
	{
		// Drains every completed position; each is processed before being marked no longer in
		// progress and only then reported to the monitor hooks.
		for(int i = problem.nextCompletedPosition(); i > -1; i = problem.nextCompletedPosition())
		{
			processSolution(i, pendingSolution);
			problem.setInProgress(i, false);

			// Monitor the solution.
			MonitorStatus(new COptQuestSolution(problem.getCurrentSolution(i), i));
			MonitorStatus();
		}
	}

	/**
	 * Does the work needed after each iteration.
	 */
	private void finishIteration() throws COptQuestException
	{
		updateConstraintBounds();
		refreshProblemStructure();
		problem.refreshState();
	}
	
	/**
	 * Rebuilds the problem structure when variables, constraints,
	 * requirements or the objective have changed.
	 */
	private void refreshProblemStructure() throws COptQuestException
	{
		// The three pending member flags are copied and cleared first, so each change is consumed by
		// exactly one rebuild even if the rebuild throws.
		boolean bConstraintRemoved = constraintRemoved;
		constraintRemoved = false;
		boolean bVariableChanged = false;
		boolean bConstraintChanged = variableConstraintChanged;
		variableConstraintChanged = false;
		boolean bRequirementChanged = false;
		boolean bStringConstraintChanged = false;
		boolean bConstraintAdded = constraintAdded;
		constraintAdded = false;
		
		for(COptQuestVariable v: problem.variables)
		{
			if (v.isChanged())
				bVariableChanged = true;
		}
		
		for(int i = 0, sz = problem.getNumberOfConstraints(); i < sz; ++i)
		{
			if (problem.getConstraint(i).isChanged())
				bConstraintChanged = true;
		}
		for(int i = 0, sz = problem.orConstraints.size(); i < sz; ++i)
		{
			COptQuestOrConstraint c = (COptQuestOrConstraint) problem.orConstraints.get(i);
			for(int j = 0, sz2 = c.GetNumberOfConstraints(); j < sz2; ++j)
			{
				if (c.GetConstraintAt(j).isChanged())
					bConstraintChanged = true;
			}
		}
		
		// Handle the string constraints.
		for(COptQuestStringConstraint con: problem.stringConstraints)
		{
			if (con.isModified())
			{
				con.clearModified();
				bStringConstraintChanged = true;
			}
		}

		for(COptQuestRequirement r: problem.requirements)
		{
			if (r.isChanged())
			{
				bRequirementChanged = true;
				r.setChanged(false);
			}
		}
		for(COptQuestOrRequirement r: problem.orRequirements)
		{
			for(int i = 0, sz2 = r.GetNumberOfRequirements(); i < sz2; ++i)
			{
				if (r.GetRequirementAt(i).isChanged())
					bRequirementChanged = true;
			}
		}
		boolean bObjectiveChanged = problem.objective.isChanged();
		// With nothing changed the database, queue and search methods are left alone.
		if (!bVariableChanged && !bConstraintChanged && !bRequirementChanged && !bObjectiveChanged && !bConstraintRemoved && !bStringConstraintChanged && !bConstraintAdded)
			return;
		
		// Rebuild the problem structure since the variables or constraints have changed.
		if (bVariableChanged || bConstraintChanged || bConstraintRemoved || bStringConstraintChanged)
		{
			problem.resetMapping();
			problem.buildMapping();
		}
		problem.solutionDatabase.resort();
		// Queued solutions were generated for the old structure and are dropped.
		problem.solutionQueue.clear();

		// Reset the meta-heuristics so they can rebuild.
		for(SearchMethod sm: problem.searchMethods)
			sm.rebuild();
		problem.finishRebuild();
	}
	/**
	 * Runs the rank and select method.
	 */
	public void RankAndSelect() throws COptQuestException
	{
		resetSearchState();
		runSearchLoop(RANK_STEP);
		selectBest();
	}
	
	/**
	 * Selects the best solution found and moves to this position.
	 */
	private void selectBest() throws COptQuestException
	{
		if (GetNthBestSolution(1) == null)
			return;
		// Moves to the top-ranked solution; GetNthBestSolution also makes it the Nth best.
		problem.moveTo(GetNthBestSolution(1).solution);
	}

	/**
	 * Helper function to detect when the search should stop.
	 */
	private boolean shouldContinue()
	{
		if (isUserStopped())
			return false;
		// A stopped search still runs until outstanding evaluations finish.
		if (stopped && problem.isEvaluationComplete())
			return false;
		return true;
	}
	
	/**
	 * Detects when the user has stopped.
	 */
	private boolean isUserStopped()
	{
		if (stopped && problem.terminationReason == TERM_USERSTOPPED)
			return true;
		return false;
	}
	
	/**
	 * Adds the evaluators numbered 1 through nProcessors.
	 */
	public void SetEvaluate(int nProcessors)
	{
		for(int i = 1; i <= nProcessors; ++i)
			AddEvaluate(i);
	}
	
	/**
	 * Adds an evaluator.
	 */
	public void AddEvaluate(int nProcessor)
	{
		problem.addEvaluator(nProcessor);
	}

	/**
	 * Removes an evaluator.
	 */
	public void RemoveEvaluate(int nProcessor) throws COptQuestException
	{
		problem.removeEvaluator(nProcessor);
	}
	
	/**
	 * Returns the evaluation exception code.
	 */
	public int GetEvaluateException()
	{
		return -12000;
	}
	
	/**
	 * Sets the license ID to use for the optimization.
	 * 
	 * @param nLicenseID - [in] The ID of the license.
	 */
	public void SetLicenseID(int nLicenseID)
	{
		licenseId = nLicenseID;
	}
	
	/**
	 * Does nothing.
	 */
	public void SetAggressiveSearch(boolean bAggressiveSearch)
	{
	}
	
	/**
	 * Does nothing.
	 */
	public void SetCrossOverSearch(boolean bCrossOverSearch)
	{
	}
	
	/**
	 * Configures whether you wish OptQuest to use a regression analysis.
	 * 
	 * @param bREGRESSIONANALYSIS - Set to true to have OptQuest use a
	 *        regression analysis.
	 */
	public void SetRegressionAnalysis(boolean bREGRESSIONANALYSIS)
	{
		problem.searchParameters.bREGRESSIONANALYSIS = bREGRESSIONANALYSIS;
	}

	/**
	 * Configures whether you wish OptQuest to use a gradient analysis.
	 * 
	 * @param bGRADIENTANALYSIS - Set to true to have OptQuest use a
	 *        gradient analysis.
	 */
	public void SetGradientAnalysis(boolean bGRADIENTANALYSIS)
	{
		problem.searchParameters.bGRADIENTANALYSIS = bGRADIENTANALYSIS;
	}

	/**
	 * Does nothing.
	 */
	public void SetLever(boolean bLever)
	{
	}
	
	/**
	 * Does nothing.
	 */
	public void SetTaguchi(int nTaguchi)
	{
	}	
	
	/**
	 * Sets the database size.
	 */
	public void SetDataBaseSize(int size)
	{
		problem.databaseSize = size;
	}
	
	private double objPrecision = 0;
	
	/**
	 * Sets the objective precision.
	 */
	public void SetObjPrecision(double precision)
	{
		objPrecision = precision;
	}
	
	private double varPrecision = 0;
	
	/**
	 * Sets the variable precision.
	 */
	public void SetVarPrecision(double precision)
	{
		varPrecision = precision;
	}
	
	/**
	 * Sets whether duplicate solutions are allowed.
	 */
	public void SetCheckDup(boolean bCheckDup)
	{
		problem.searchParameters.bDUPLICATESALLOWED = bCheckDup;
	}
	
	/**
	 * Turns the auto stop feature on or off.
	 */
	public void SetAutoStop(boolean bAutoStop)
	{
		problem.searchParameters.bAUTOSTOP = bAutoStop;
	}

	/**
	 * Sets the auto stop frequency.
	 */
	public void SetAutoStopFrequency(int frequency)
	{
		problem.searchParameters.AUTOSTOPFREQUENCY = frequency;
	}
	
	/**
	 * Sets whether non-linear solutions are rejected. This is turned off
	 * when a string constraint has user variables.
	 */
	public void SetRejectNonLinear(boolean bRejectNonLinear)
	{
		// A constraint with user variables forces the flag off even when true was asked for.
		if (bRejectNonLinear)
		{
			for(COptQuestStringConstraint con: problem.stringConstraints)
			{
				if (con.HasUserVariables())
				{
					problem.searchParameters.bREJECTNONLINEAR = false;
					return;
				}
			}
		}
		problem.searchParameters.bREJECTNONLINEAR = bRejectNonLinear;
	}
	
	/**
	 * Sets whether the variable constraints are controlled by the user.
	 */
	public void SetUserControlledVariableConstraint(boolean bConstrain)
	{
		problem.userControlledVariableConstraint = bConstrain;
	}
	
	/**
	 * Sets the seed of the internal random number generator.
	 *
	 * @param seed - The new random number seed.
	 */
	public void SetRandomSeed(int seed)
	{
		// The generator is recreated so the new seed takes effect at once.
		problem.randomSeed = seed;
		problem.random = new RandomGenerator(seed);
	}
	
	/**
	 * Always returns false.
	 */
	public boolean GetAggressiveSearch()
	{
		return false;
	}
	
	/**
	 * Always returns false.
	 */
	public boolean GetCrossOverSearch()
	{
		return false;
	}
	
	public boolean GetRegressionAnalysis()
	{
		return problem.searchParameters.bREGRESSIONANALYSIS;
	}

	public boolean GetGradientAnalysis()
	{
		return problem.searchParameters.bGRADIENTANALYSIS;
	}

	/**
	 * Always returns false.
	 */
	public boolean GetLever()
	{
		return false;
	}
	
	/**
	 * Always returns zero.
	 */
	public int GetTaguchi()
	{
		return 0;
	}
	
	/**
	 * Returns the database size.
	 */
	public int GetDataBaseSize()
	{
		return problem.databaseSize;
	}
	
	/**
	 * Returns the objective precision.
	 */
	public double GetObjPrecision()
	{
		return objPrecision;
	}
	
	/**
	 * Returns the variable precision.
	 */
	public double GetVarPrecision()
	{
		return varPrecision;
	}
	
	/**
	 * Returns whether duplicate solutions are allowed.
	 */
	public boolean GetCheckDup()
	{
		return problem.searchParameters.bDUPLICATESALLOWED;
	}
	
	/**
	 * Returns whether auto stop is on.
	 */
	public boolean GetAutoStop()
	{
		return problem.searchParameters.bAUTOSTOP;
	}

	/**
	 * Returns whether non-linear solutions are rejected.
	 */
	public boolean GetRejectNonLinear()
	{
		return problem.searchParameters.bREJECTNONLINEAR;
	}
	
	/**
	 * Returns whether the variable constraints are controlled by the user.
	 */
	public boolean GetUserControlledVariableConstraint()
	{
		return problem.userControlledVariableConstraint;
	}
	
	/**
	 * Returns the reason why an optimization stopped. The values start with TERM_.
	 */
	public int GetTerminationReason()
	{
		return problem.terminationReason;
	}

	/**
	 * Returns the reason as a string.
	 */
	public String GetTerminationReasonString()
	{
		return getTerminationMessage(problem.terminationReason);
	}

	/**
	 * Converts the termination reason to a string message.
	 */
	private String getTerminationMessage(int reason)
	{
		switch(reason)
		{
		case TERM_NOTSTARTED: return "The optimization has not been started.";
		case TERM_RUNNING: return "The optimization is still running.";
		case TERM_LP: return "The optimization was solved using an Linear/Integer/Mixed Integer Program.";
		case TERM_AUTOSTOP: return "The optimization stopped due to the Auto Stop feature";
		case TERM_OPTIMALFOUND: return "All solutions have been generated.";
		case TERM_MAXITERATIONS: return "The optimization stopped when the maximum number of iterations was reached.";
		case TERM_MAXTIME: return "The optimization stopped when the maximum time was reached.";
		case TERM_USERSTOPPED: return "The optimization was stopped by the user.";
		case TERM_BESTFOUND: return "Rank And Selection completed.";
		case TERM_EXCEPTION: return "The optimization stopped due to an exception.";
		case TERM_FACTORIESDONE: return "The Meta-Heuristic factories have completed.";
		case TERM_INFEASIBLE: return "There are no solutions that satisfy the constraints.";
		case TERM_CANNOTGENERATE: return "New (different) solutions cannot be generated.";
		}
		return "Unknown termination reason.";
	}
	
	/**
	 * Replication reason constants.
	 */
	public static final int REPLTERM_NEEDMORE = 0;
	public static final int REPLTERM_MAXREPLICATIONS = 1;
	public static final int REPLTERM_METCONFIDENCE = 2;
	public static final int REPLTERM_NOTNEARBEST = 3;
	public static final int REPLTERM_REMOVEBYRAS = 4;
	public static final int REPLTERM_STILLINRAS = 5;
	
	static String getReplicationMessage(int reason)
	{
		switch(reason)
		{
		case REPLTERM_NEEDMORE: return "More replications are needed.";
		case REPLTERM_MAXREPLICATIONS: return "The maximum number of replications has been reached.";
		case REPLTERM_METCONFIDENCE: return "The objective value has met the confidence level.";
		case REPLTERM_NOTNEARBEST: return "The objective value is not near the best.";
		case REPLTERM_REMOVEBYRAS: return "The Rank and Select algorithm has removed this solution.";
		case REPLTERM_STILLINRAS: return "The Rank and Select algorithm contains this solution.";
		}
		return "Unknown termination reason.";
	}
	
	/**
	 * Controls the use of replications.
	 */
	public void SetUseReplications(boolean bReplication) throws COptQuestException
	{
		problem.useReplications = bReplication;
	}

	/**
	 * Getter for the replications flag.
	 * 
	 * @return - The replications flag.
	 */
	public boolean GetUseReplications() throws COptQuestException
	{
		return problem.useReplications;
	}
	
	/**
	 * Sets the minimum number of replications.
	 * 
	 * @param nReps - The minimum number of replications.
	 */
	public void SetMinimumReplications(int nReps) throws COptQuestException
	{
		problem.replicationManager.setMinimumReplications(nReps);
	}

	/**
	 * Gets the minimum number of replications.
	 * 
	 * @return The minimum number of replications.
	 */
	public int GetMinimumReplications() throws COptQuestException
	{
		return problem.replicationManager.getMinimumReplications();
	}
	
	/**
	 * Sets the maximum number of replications.
	 * 
	 * @param nReps - The maximum number of replications.
	 */
	public void SetMaximumReplications(int nReps) throws COptQuestException
	{
		problem.replicationManager.setMaximumReplications(nReps);
	}

	/**
	 * Gets the maximum number of replications.
	 * 
	 * @return The maximum number of replications.
	 */
	public int GetMaximumReplications() throws COptQuestException
	{
		return problem.replicationManager.getMaximumReplications();
	}
	
	/**
	 * Sets the type of confidence and the level required.
	 * 
	 * @param nType - [in] The type of confidence to use: 0 for none,
	 *        1 for combined, 2 for percent.
	 * @param nSamples - [in] The confidence level.
	 * @param level - [in] The confidence percent.
	 */
	public void SetReplicationConfidence(int nType, int nSamples, double level) throws COptQuestException
	{
		// Type 0 clears the confidence; type 1 sets the level; type 2 also turns on percent mode;
		// any other type leaves an empty constraint set installed.
		if (nType == 0)
		{
			if (problem.objective != null)
				problem.objective.setReplicationConfidence(null);
			else
				objectiveDefaults.setConfidence((ConstraintSet)null);
			return;
		}

		ConstraintSet newConstraintSet = new ConstraintSet();
		if (problem.objective != null)
			problem.objective.setReplicationConfidence(newConstraintSet);
		else
			objectiveDefaults.setConfidence(newConstraintSet);
		
		// Combined method.
		if (nType == 1)
		{
			newConstraintSet.setLevel(nSamples, level);
			return;
		}
		
		// Percent method.
		if (nType == 2)
		{
			newConstraintSet.setLevel(nSamples, level);
			newConstraintSet.setPercentMode(true);
			return;
		}
	}
	
	/**
	 * Returns the type of confidence: 0 for none, 1 for combined, 2 for percent.
	 */
	public int GetReplicationConfidenceType() throws COptQuestException
	{
		// Type is derived from two flags: disabled gives 0, enabled without percent gives 1,
		// enabled with percent gives 2.
		boolean bSumMode = problem.objective.getConfidence().isEnabled();
		boolean bPercentMode = problem.objective.getConfidence().isPercentMode();
		if (!bSumMode)
			return 0;
		if (!bPercentMode)
			return 1;
		return 2;
	}
	
	/**
	 * Returns the confidence level.
	 */
	public int GetReplicationConfidenceLevel() throws COptQuestException
	{
		return problem.objective.getConfidence().getLevel();
	}
	
	/**
	 * Returns the confidence percent.
	 */
	public double GetReplicationConfidencePercent() throws COptQuestException
	{
		return problem.objective.getConfidence().getPercent();
	}
	
	/**
	 * Checks to see if the replication level was met for a solution.
	 * 
	 * @param nIteration - [in] The iteration number to check.
	 * @return True if the solution met the confidence level.
	 * @throws COptQuestException If replications are not on or if the iteration number is bad.
	 */
	public boolean IsSolutionMetConfidence(int nIteration) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		Solution solution = problem.solutionDatabase.find(nIteration);
		if (solution == null)
			throw new COptQuestException(-13107);
		return solution.hasMetConfidence();
	}
	
	/**
	 * Gets the current replication number.
	 * 
	 * @return The replication number.
	 * @throws COptQuestException If replications are not on.
	 */
	public int GetReplication() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return GetCurrentSolution(0).solution.getReplicationNumber();
	}
	
	/**
	 * Gets the replication number for a current solution.
	 * 
	 * @param nIteration - [in] The index of the current solution.
	 * @return The replication number.
	 * @throws COptQuestException If replications are not on.
	 */
	public int GetReplication(int nIteration) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return problem.getReplication(nIteration);
	}
	
	/**
	 * Sets the number of solutions picked for rank and selection.
	 * 
	 * @param nSolutions - [in] The number of solutions to pick.
	 */
	public void SetRankAndSelectionSolutions(int nSolutions) throws COptQuestException
	{
		problem.replicationManager.setRankAndSelectionSolutions(nSolutions);
	}
	
	/**
	 * Sets the number of solutions picked for additional replications.
	 * 
	 * @param nSolutions - [in] The number of solutions to pick.
	 * @throws COptQuestException If replications are not on.
	 */
	public void SetAdditionalReplicationsSolutions(int nSolutions) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		problem.replicationManager.setAdditionalReplicationsSolutions(nSolutions);
	}
	
	/**
	 * Sets the rank and selection indifference zone.
	 * 
	 * @param zone - [in] The indifference zone value.
	 */
	public void SetRankAndSelectionIndifferenceZone(double zone) throws COptQuestException
	{
		problem.replicationManager.setIndifferenceZone(zone);
	}
	
	/**
	 * Sets the probability that the best solution is picked as best.
	 * 
	 * @param prob - [in] The probability that the best solution
	 *        was picked as best.
	 */
	public void SetRankAndSelectionCorrectProbability(double prob) throws COptQuestException
	{
		problem.replicationManager.setCorrectProbability(prob);
	}
	
	/**
	 * Adds a solution to be a candidate for Rank and Select.
	 * 
	 * @param nIteration - [in] The iteration number for the solution
	 *        to add.
	 * @throws COptQuestException If replications are not on
	 *         or the iteration number is bad.
	 */
	public void AddRankAndSelectionSolution(int nIteration) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		Solution solution = problem.solutionDatabase.getByIteration(nIteration);
		if (solution == null)
			throw new COptQuestException(-13107);
		problem.replicationManager.addCandidate(solution);
	}
	
	/**
	 * Adds a solution to be a candidate for additional replications.
	 * 
	 * @param nIteration - [in] The iteration number for the solution
	 *        to add.
	 * @throws COptQuestException If replications are not on
	 *         or the iteration number is bad.
	 */
	public void AddAdditionalReplicationsSolution(int nIteration) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		Solution solution = problem.solutionDatabase.getByIteration(nIteration);
		if (solution == null)
			throw new COptQuestException(-13107);
		problem.replicationManager.addCandidate(solution);
	}
	
	/**
	 * Determines if Rank and Select replications are being run.
	 * 
	 * @return - True if rank and select replications.
	 */
	public boolean IsRankAndSelectionMode() throws COptQuestException
	{
		return problem.replicationManager.isRankAndSelectionMode();
	}
	
	/**
	 * Determines if additional replications are being run.
	 * 
	 * @return - True if additional replications.
	 */
	public boolean IsAdditionalReplicationsMode() throws COptQuestException
	{
		return problem.replicationManager.isAdditionalReplicationsMode();
	}
	
	/**
	 * Saves the evaluated solutions to a file.
	 * @param fileName The name of the solutions file.
	 */
	public void SaveSolutions(String fileName) throws COptQuestException
	{
		SolutionSaver saver = new SolutionSaver(problem, fileName, true);
		saver.save();
	}
	
	/**
	 * Restarts the search with the same data.
	 */
	public void SearchRestart() throws COptQuestException
	{
		problem.restart();
		problem.solutionQueue.reset(0);
		for(SearchMethod sm: problem.searchMethods)
			sm.restart();
	}
	
	/**
	 * Sets the number of additional replications.
	 * 
	 * @param nReps - [in] The number of additional replications to add.
	 * @throws COptQuestException If replications are not on.
	 */
	public void SetAdditionalReplications(int nReps) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		problem.replicationManager.setAdditionalReplications(nReps);
	}
	
	/**
	 * Sets the number of additional iterations used by the next call to
	 * OptimizeAdditional or ContinueOptimize.
	 *
	 * @param iterations The number of additional iterations to run.
	 */
	public void SetAdditionalIterations(int iterations) 
	{
		additionalIterations = iterations;
	}
	
	/**
	 * Sets the number of additional seconds used by the next call to
	 * OptimizeAdditional or ContinueOptimize.
	 *
	 * @param time The number of additional seconds to run.
	 */
	public void SetAdditionalTime(int time) throws COptQuestException
	{
		additionalTime = time;
	}
	
	/**
	 * Runs the optimization again using all existing information and solutions,
	 * with the additional iterations, time or replications that were set.
	 *
	 * @throws When the problem has changed, when nothing additional was
	 *            specified, or when the optimization fails.
	 */
	public void OptimizeAdditional() throws COptQuestException
	{
		try {
			checkBestSolution();

			// Start the optimization and then run.
			prepareAdditionalRun();
			runSearchLoop(REPLICATION_STEP);
			finishOptimization();
		}
		catch(COptQuestException ex)
		{
			problem.terminationReason = TERM_EXCEPTION;
			throw ex;
		}
	}
	
	/**
	 * Continues an optimization. This will restart the loop and use any additional iterations or
	 * times set by SetAdditionalIterations or SetAdditionalTime.
	 *
	 * @throws When the problem has changed or the optimization fails.
	 */
	public void ContinueOptimize() throws COptQuestException
	{
		try {
			checkBestSolution();

			// Start the optimization and then run.
			prepareContinue();
			runSearchLoop(SOLUTION_STEP);
			finishOptimization();
		}
		catch(COptQuestException ex)
		{
			problem.terminationReason = TERM_EXCEPTION;
			throw ex;
		}
	}
	/**
	 * Checks that the best solution still matches the variables and requirements.
	 */
	private void checkBestSolution() throws COptQuestException
	{
		if (problem.bestSolution == null)
			return;
		
		Solution bestSolution = problem.bestSolution;
		// A differing variable or requirement count means the problem changed since the best
		// solution was found, so continuing is refused.
		if (bestSolution != null)
		{
			if (bestSolution.getNumberOfVariables() != problem.variables.size())
				throw new COptQuestException(-11072);
			if (bestSolution.getNumberOfRequirements() != problem.requirements.size())
				throw new COptQuestException(-11073);
		}
	}
	
	/**
	 * Checks to see if the current solution has the last replication.
	 */
	public boolean IsLastReplication() throws COptQuestException
	{
		if (GetCurrentSolution(0).solution.getReplicationInfo().getTerminationReason() == 0)
			return false;
		return true;
	}
	
	/**
	 * Returns the standard deviation for the best solution's replications.
	 */
	public double GetBestReplicationStandardDeviation() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return problem.bestSolution.getReplicationInfo().getStandardDeviation();
	}
	
	/**
	 * Returns the standard deviation for the Nth best solution's replications.
	 */
	public double GetNthBestReplicationStandardDeviation() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return problem.nthBestSolution.getReplicationInfo().getStandardDeviation();
	}

	/**
	 * Returns the standard deviation for the current solution's replications.
	 */
	public double GetCurrentReplicationStandardDeviation() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return GetCurrentSolution(0).solution.getReplicationInfo().getStandardDeviation();
	}
	
	/**
	 * Returns the reason that the replications stopped for the best solution.
	 */
	public int GetBestReplicationTerminationReason() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return problem.bestSolution.getReplicationInfo().getTerminationReason();
	}
	
	/**
	 * Returns the reason that the replications stopped for the Nth best solution.
	 */
	public int GetNthBestReplicationTerminationReason() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return problem.nthBestSolution.getReplicationInfo().getTerminationReason();
	}

	/**
	 * Returns the reason that the replications stopped for the current solution.
	 */
	public int GetCurrentReplicationTerminationReason() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return GetCurrentSolution(0).solution.getReplicationInfo().getTerminationReason();
	}
	
	/**
	 * Returns the reason that the replications stopped for a solution.
	 */
	public int GetSolutionReplicationTerminationReason(int nSolution) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		Solution sln = problem.solutionDatabase.getByIteration(nSolution);
		if (sln == null)
			throw new COptQuestException(-13107);
		return sln.getReplicationInfo().getTerminationReason();
	}
	
	/**
	 * Returns the reason that the replications stopped for the best solution.
	 */
	public String GetBestReplicationTerminationReasonString() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return getReplicationMessage(GetBestReplicationTerminationReason());
	}
	
	/**
	 * Returns the reason that the replications stopped for the Nth best solution.
	 */
	public String GetNthBestReplicationTerminationReasonString() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		if (problem.nthBestSolution == null)
			throw new COptQuestException(-11200);
		return getReplicationMessage(GetNthBestReplicationTerminationReason());
	}

	/**
	 * Returns the reason that the replications stopped for the current solution.
	 */
	public String GetCurrentReplicationTerminationReasonString() throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		return getReplicationMessage(GetCurrentReplicationTerminationReason());
	}
	
	/**
	 * Returns the reason that the replications stopped for a solution.
	 */
	public String GetSolutionReplicationTerminationReasonString(int nSolution) throws COptQuestException
	{
		if (!problem.useReplications)
			throw new COptQuestException(-11092);
		Solution sln = problem.solutionDatabase.getByIteration(nSolution);
		if (sln == null)
			throw new COptQuestException(-13107);
		return getReplicationMessage(sln.getReplicationInfo().getTerminationReason());
	}
	
	/**
	 * Enables or disables Portfolio Algorithms.
	 * 
	 * @param bUsePortfolioAlgorithms [in] A flag indicating if Portfolio Algorithms should be used.
	 */
	public void SetUsePortfolioAlgorithms(boolean bUsePortfolioAlgorithms) throws COptQuestException
	{
		problem.searchParameters.bPORTFOLIOALGORITHMS = bUsePortfolioAlgorithms;
	}
	
	/**
	 * Sets the Portfolio objective statistic.
	 * 
	 * @param nStatistic - [in] The statistic to use for the portfolio objective. Values are:
	 *        OCLP_MEAN, OCLP_MEDIAN, OCLP_PERCENTILE, OCLP_STDDEV,
	 * OCLP_SEMI1STDDEV, OCLP_VARIANCE, OCLP_SEMI1VARIANCE, OCLP_COEFFOFVAR,
	 * OCLP_COEFFOFSEMI1VAR, OCLP_PROBABILITY, OCLP_SEMI2STDDEV,
	 * OCLP_SEMI2VARIANCE, OCLP_COEFFOFSEMI2VAR
	 * @param value - [in] The value used by the statistic. For OCLP_PERCENTILE
	 * it must be between 0 and 1.
	 * @throws When an objective has been added or when the
	 *         statistic is incorrect.
	 */
	public void SetPortfolioStatistic(int nStatistic, double value) throws COptQuestException
	{
		if (problem.objective != null)
			throw new COptQuestException(-11044, "Use COptQuestPortfolioObjective::SetPortfolioStatistic() method.");
		// The statistic must be 1 through 13; OCLP_MIN and OCLP_MAX are rejected here. For the
		// percentile, 3, the value must lie in [0, 1].
		if (nStatistic < 1 || nStatistic > 13)
			throw new COptQuestException(-13102);
		if (nStatistic == 3 && (value < 0 || value > 1))
			throw new COptQuestException(-13102);
			objectiveDefaults.setPortfolioStatistic(nStatistic, value);
		if (problem.logWriter != null)
			problem.logWriter.logPortfolioStatistic(nStatistic, value);
	}
	
	/**
	 * Returns the Portfolio statistic in use.
	 * 
	 * @return The portfolio statistic.
	 * @throws When the problem is not a portfolio objective.
	 */
		public int GetPortfolioStatistic() throws COptQuestException
	{
			if (problem.objective == null)
				return objectiveDefaults.getPortfolioStatistic();
			if (problem.objective instanceof COptQuestPortfolioObjective)
		{
			return ((COptQuestPortfolioObjective)problem.objective).GetPortfolioStatistic();
		}
			throw new COptQuestException(-13106, "The objective is not a portfolio objective.");
	}
	
	/**
	 * Sets the Portfolio measure.
	 * 
	 * @param nMeasure - [in] The measure to use for the portfolio objective.
	 * 		  Values for measure are: OCLP_NPV, OCLP_IRR, OCLP_PBP
	 * @throws When an objective has been added or the measure is invalid.
	 */
	public void SetPortfolioMeasure(int nMeasure) throws COptQuestException
	{
		if (problem.objective != null)
			throw new COptQuestException(-11044, "Use COptQuestPortfolioObjectvie.SetPortfolioMeasure() method.");
		
		if (nMeasure < 1 || nMeasure > 3)
				throw new COptQuestException(-13102);
			objectiveDefaults.setPortfolioMeasure(nMeasure);
		if (problem.logWriter != null)
			problem.logWriter.logPortfolioMeasure(nMeasure);
	}
	
	/**
	 * Returns the portfolio measure in use.
	 * 
	 * @return The portfolio method.
	 * @throws When the problem is not a portfolio objective.
	 */
		public int GetPortfolioMeasure() throws COptQuestException
	{
			if (problem.objective == null)
				return objectiveDefaults.getPortfolioMeasure();
			if (problem.objective instanceof COptQuestPortfolioObjective)
		{
			return ((COptQuestPortfolioObjective)problem.objective).GetPortfolioMeasure();
		}
			throw new COptQuestException(-13106, "The objective is not a portfolio objective.");
	}
	
	/**
	 * Returns the value used by the portfolio statistic.
	 * 
	 * @return The portfolio statistic value.
	 * @throws When the objective is not a portfolio objective.
	 */
		public double GetPortfolioStatisticValue() throws COptQuestException
	{
			if (problem.objective == null)
				return objectiveDefaults.getPortfolioStatisticValue();
			if (problem.objective instanceof COptQuestPortfolioObjective)
		{
					return ((COptQuestPortfolioObjective)problem.objective).GetPortfolioStatisticValue();		}
			throw new COptQuestException(-13106, "The objective is not a portfolio objective.");
	}

	/**
	 * Adds the objective to the optimization. The objective cannot be changed
	 * after it has been added.
	 * 
	 * @param objective - The objective to add.
	 * @throws When the objective has already been added to the problem.
	 */
	public void AddObjectiveFunction(COptQuestObjectiveFunction objective) throws COptQuestException
	{
		if (problem.objective != null)
			throw new COptQuestException(-11044);
		
		// Setup the objective.
		problem.objective = objective;
		objective.setProblem(problem);
	}
	
	/**
	* Sets the equation of the default objective.
	* 
	* @param equation - The equation used to create the objective.
	* @param bCheckLinear - Flag indicating if linear status should be checked.
	* @throws When an objective has been added.
	*/
	public void ObjectiveEquation(String equation, boolean bCheckLinear) throws COptQuestException
	{
		if (problem.objective != null)
			throw new COptQuestException(-11044, "Use COptQuestStringObjective::SetEquation() method.");
		objectiveDefaults.setEquation(equation);
		objectiveDefaults.setCheckLinear(bCheckLinear);
	}
	
	/**
	 * Sets the equation of the default objective.
	 * 
	 * @param equation - The equation used to create the objective.
	 * @throws When an objective has been added.
	 */
	public void ObjectiveEquation(String equation) throws COptQuestException
	{
		if (problem.objective != null)
			throw new COptQuestException(-11044, "Use COptQuestStringObjective::SetEquation() method.");
		objectiveDefaults.setEquation(equation);		
	}
	/**
	 * Sets up logging to a file.
	 * 
	 * @param fileName - The name of the log file.
	 * @throws When there are problems with the file.
	 */
	public void LogSetup(String fileName) throws IOException
	{
		problem.logWriter = new LogWriter(problem, fileName);
	}
	
	/**
	 * Sets up logging out of solutions.
	 * 
	 * @param logFileName - The name of the log file.
	 * @throws When there are problems with the file.
	 */
	public void LogSolutions(String logFileName) throws IOException
	{
		problem.solutionLogger = new SolutionLogger(problem, logFileName);
	}
	
	/**
	 * Validates the search parameters.
	 * 
	 * @throws When not valid.
	 */
	public boolean ValidateSearchParameters() throws COptQuestException
	{
		try
		{
			problem.searchParameters.a();
			return true;
		}
		catch(COptQuestException ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Checks to see if the java version was used.
	 */
	public static boolean IsPureJava()
	{
		return true;
	}
		
	/**
	 * Returns the description of a generator.
	 */
	public static String GetGeneratorDescription(int generatorNumber)
	{
		return BitBuffer.getDescription(generatorNumber);
	}
	
	/**
	 * Returns the description of a permutation generator.
	 */
	public static String GetPermutationGeneratorDescription(int generatorNumber)
	{
		// Permutation generator ids are offset by 1000, matching the offset removed in
		// evaluateSolution.
		return BitBuffer.getPermutationDescription(generatorNumber + 1000);
	}
	
	/** 
	 * Returns a given variable as identified by the name from the string.
	 * 
	 * @param name - [in] The name of the variable.
	 * @return The reference to the variable.
	 */
	public COptQuestVariable GetVariable(String name)
	{
		for(COptQuestVariable var: problem.variables)
		{
			if (var.GetName().equals(name))
				return var;
		}
		return null;
	}

	/** 
	 * Returns a given requirement as identified by the name.
	 * 
	 * @param name - [in] The name of the requirement.
	 * @return The reference to the requirement.
	 */
	public COptQuestRequirement GetRequirement(String name)
	{
		for(COptQuestRequirement req: problem.requirements)
		{
			if (req.GetName().equals(name))
				return req;
		}
		return null;
	}

	/**
	 * Returns a list of variables. This will not return
	 * Or Variables.
	 */
	public ArrayList<COptQuestVariable> GetVariables()
	{
		ArrayList<COptQuestVariable> vector = new ArrayList<COptQuestVariable>();
		for(COptQuestVariable var: problem.variables)
		{
			if (var instanceof OrVariable)
				continue;
			vector.add(var);
		}
		return vector;
	}
	
	/**
	 * Returns the number of StringConstraints.
	 */
	public int GetNumberOfStringConstraints()
	{
		return problem.stringConstraints.size();
	}
	
	/**
	 * Returns the string constraint at a position, or null when the
	 * position is past the end.
	 */
	public COptQuestStringConstraint GetStringConstraint(int position)
	{
		// Positions past the end give null; a negative position is passed to the list.
		if (position >= problem.stringConstraints.size())
			return null;
		return problem.stringConstraints.get(position);
	}
	
	/**
	 * Returns the current solution.
	 */
	public COptQuestSolution GetCurrentSolution() throws COptQuestException
	{
		return GetCurrentSolution(0);
	}

	/**
	 * Returns the Nth current solution.
	 */
	public COptQuestSolution GetCurrentSolution(int n) throws COptQuestException
	{
		// -1 is the position GetSolution returns when stopped, so it maps to no solution.
		if (n == -1)
			return null;
		if (problem.getCurrentSolution(n) == null)
			return null;
		return new COptQuestSolution(problem.getCurrentSolution(n), n);
	}

	/**
	 * Returns the solution that has the best value.
	 */
	public COptQuestSolution GetBestSolution()
	{
		if (problem.bestSolution == null)
			return null;
		return new COptQuestSolution(problem.bestSolution, -1);
	}

	/**
	 * Returns the solution that has the Nth best value and makes it
	 * the Nth best solution.
	 */
	public COptQuestSolution GetNthBestSolution(int n) throws COptQuestException
	{
		COptQuestSolution solution = null;
		// Asking also sets problem.nthBestSolution, which the NthBest getters read afterwards; n
		// must be 1 through the ranked count.
		if (problem.iteration <= 0)
			return solution;
		if (n > problem.solutionDatabase.getNumberOfRanked() || n < 1)
			return null;
		problem.nthBestSolution = problem.solutionDatabase.getNthBest(n);
		if (problem.nthBestSolution == null)
			return solution;
		solution = new COptQuestSolution(problem.nthBestSolution, -1);
		return solution;
	}
	
	/**
	 * Returns the solution at a particular iteration number.
	 */
	public COptQuestSolution GetIterationSolution(int iterationNumber)
	{
		try
		{
			// A missing iteration surfaces as an exception here and becomes a null result.
			Solution soln = problem.solutionDatabase.getByIteration(iterationNumber);
			return new COptQuestSolution(soln, -1);
		}
		catch(COptQuestException ex)
		{
		}
		return null;
	}

	/**
	 * Returns the number of feasible solutions that have been generated.
	 */
	public int GetNumberOfFeasibleSolutions()
	{
		return problem.solutionDatabase.getNumberOfFeasible();
	}
	
	/**
	 * Returns the number of infeasible solutions that have been generated.
	 */
	public int GetNumberOfInfeasibleSolutions()
	{
		return problem.solutionDatabase.getNumberOfInfeasible();
	}

	/**
	 * Returns true if all the variables are permutation, enumeration,
	 * design or Or variables.
	 */
	public boolean HasNoConstrainableVariables()
	{
		int notConstrainable = 0;
		int sz = problem.variables.size();
		for(COptQuestVariable v: problem.variables)
		{
			if (v instanceof COptQuestPermutationVariable)
				notConstrainable++;
			if (v instanceof COptQuestEnumerationVariable)
				notConstrainable++;
			if (v instanceof COptQuestDesignVariable)
				notConstrainable++;
			if (v instanceof OrVariable)
				notConstrainable++;
		}
		// An empty variable list counts as having no constrainable variables.
		if (sz == notConstrainable)
			return true;
		return false;
	}

	/**
	 * Checks to see if the problem has only discrete variables
	 * and can be enumerated.
	 * 
	 * @return - Returns true if the problem can be enumerated.
	 */
	public boolean IsEnumerable()
	{
		for(COptQuestVariable v: problem.variables)
		{
			if (v instanceof COptQuestPermutationVariable || v instanceof COptQuestEnumerationVariable || v.isBinary() || v instanceof COptQuestDiscreteVariable || v.isInteger() || v instanceof OrVariable)
				continue;
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the number of discrete solutions.
	 * 
	 * @return - Returns -1 if the problem is not discrete.
	 */
	public int GetNumberOfDiscreteSolutions()
	{
		if (!problem.isDiscrete())
			return -1;
		return problem.getNumberOfDiscreteSolutions();
	}

	/**
	 * Creates a new solution from the suggested values of the variables.
	 */
	public COptQuestSolution CreateSolution() throws COptQuestException
	{
		Solution soln = new Solution(problem);
		for(COptQuestVariable v: problem.variables)
			soln.setValue(v, v.GetSuggestedValue());
		return new COptQuestSolution(soln, -1);
	}

	/**
	 * Creates an empty solution set.
	 */
	public COptQuestSolutionSet CreateSolutionSet()
	{
		return new COptQuestSolutionSet(problem);
	}

	/**
	 * Returns the pattern frontier.
	 */
	public ArrayList<COptQuestSolution> GetPatternFrontier()
	{
		return problem.getPatternFrontier();
	}

	/**
	 * Returns the pattern frontier for an objective.
	 */
	public ArrayList<COptQuestSolution> GetPatternFrontier(COptQuestObjective objective)
	{
		return problem.getPatternFrontier(objective);
	}

	/**
	 * Returns the target frontier.
	 */
	public ArrayList<COptQuestSolution> GetTargetFrontier()
	{
		return problem.GetTargetFrontier();
	}

	/**
	 * Returns the number of possible solutions that exist for
	 * the current optimization problem. This returns -1 for optimizations
	 * with non-enumerable variables.
	 */
	public long GetNumberOfSolutions()
	{
		// The count is the product of the level counts times k! for k permutation variables, e.g.
		// levels 3 and 4 with 2 permutations gives 3*4*2 = 24. Continuous variables make it -1;
		// large problems can overflow long.
		long x = 1;
		int nPermutations = 0;
		for(int i = 0; i < problem.variables.size(); ++i)
		{
			COptQuestVariable v = problem.variables.get(i);
			if (v instanceof OrVariable)
				continue;
			if (v instanceof COptQuestPermutationVariable)
				nPermutations++;
			else if (v instanceof COptQuestDiscreteVariable ||
					v instanceof COptQuestEnumerationVariable ||
					v.isInteger() || v instanceof OrVariable)
				x *= (long) v.getNumberOfLevels();
			else
				return -1;
				
		}
		// Multiply by the factorial of the number of permutation variables.
		for(int i = 0; i < nPermutations; ++i)
			x *= (long) (i + 1);
		return x;
	}
	
	/**
	 * Returns the reduced cost of a variable for an LP problem. Note this will only 
	 * work if the optimizer used the internal LP solver. 
	 * 
	 * @param currentVariable The variable of interest
	 *  
	 *@throws When the LP solver was not used.
	 */
	public double GetReducedCosts(COptQuestVariable currentVariable)
      throws COptQuestException
  {
		if (problem.lpSolver == null)
			throw new COptQuestException(-10000, "The LP Solver was not used.");
		return problem.lpSolver.getVariableReducedCost(currentVariable.getIndex());
	}
		
	/**
	 * Returns the value of an reduced cost for a constraint of an LP problem. Must be used with the LP solver active.
	 
	 * @param currentConstraint The constraint of interest
	 *    
	 * @throws When the LP solver was not used.
	 */
	public double GetReducedCosts(COptQuestConstraint currentConstraint)
      throws COptQuestException
  {
		if (problem.lpSolver == null)
			throw new COptQuestException(-10000, "The LP Solver was not used.");
		return problem.lpSolver.getConstraintReducedCost(currentConstraint.getIndex());
	}
		
	/** 
	 * Sets a flag for MILP problems to stop when a valid feasible solution 
	 * is found.
	 * 
	 * @param bStop The flag to stop when the first feasible solution is found. 
	 */
	public void StopOnSuccessfulMILP(boolean bStop)
  {
		problem.stopOnSuccessfulMILP = bStop;
	}

	/** 
	 * Sets a flag to dicate that the Least Infeasibility method should be used
	 * to recover from an infeasible solution.
	 * 
	 * @param bUseInfeasibilityIndex The flag to use the infeasibility index. 
	 */
	public void SetUseInfeasibilityIndex(boolean bUseInfeasibilityIndex)
  {
		problem.useInfeasibilityIndex = bUseInfeasibilityIndex;
	} 
	
	/**
	 * Returns the state of the infeasibility index.
	 */
	public boolean GetUseInfeasibilityIndex()
	{
		return problem.useInfeasibilityIndex;
	}

	/** 
	 * Sets a flag to dicate that the Minimum Sum of Error method should be used
	 * to recover from an infeasible solution.
	 * 
	 * @param bUseMinimizeError - The flag to set the Minimum Sum of Errors ProblemType
	 */
	public void SetUseMinimizeError(boolean bUseMinimizeError)
	{
		problem.useMinimizeError = bUseMinimizeError;
	} 
	
	/**
	 * Returns the state of MinimizeError
	 */
	public boolean GetUseMinimizeError()
	{
		return problem.useMinimizeError;
	}
	
	/**
	 * Returns internal statistics. Used to debug meta-heuristics.
	 */
	public InternalStats GetInternalStats()
	{
		problem.collectInternalStats();
		return problem.internalStats;
	}
	
	/**
	 * Returns the number of generators.
	 */
	public static int GetNumberOfGenerators()
	{
		return 65;
	}
	
	/**
	 * Returns the number of permutation generators.
	 */
	public static int GetNumberOfPermutationGenerators()
	{
		return 21;
	}
	
	/** 
	 * Returns the variable analysis.
	 */
	public COptQuestVariableAnalysis GetVariableAnalysis()
  {
		return problem.variableAnalysis;
	}
	
	/**
	 * Sets whether only english is used.
	 */
	public void UseEnglishOnly(boolean bUseEnglishOnly)
  {
		problem.englishOnly = bUseEnglishOnly;
	}
	
	/**
	 * Sets the sizes from which a problem is treated as large.
	 */
	public void SetLargeProblem(int maxVars, int maxConstraints, int maxProduct)
	{
		problem.searchParameters.LARGEVARIABLES = maxVars;
		problem.searchParameters.LARGECONSTRAINTS = maxConstraints;
		problem.searchParameters.LARGEPRODUCT = maxProduct;
	}
	
	/**
	 * Returns the mapping type.
	 */
	public String GetMappingType()
	{
		if (!problem.hasMapping())
			return "None";
		if (problem.mPickN)
			return "M pick N";
		if (problem.selectionMapping)
			return "Selection";
		if (problem.resourceMapping)
			return "Resource";
		if (problem.tabuMapping)
			return "Tabu";
		return "MIP";
	}
	
	public boolean IsPureBinary()
	{
		return problem.pureBinary;
	}
	
	public boolean IsStopped()
	{
		return stopped;
	}
	
	// Flags used to decide when the problem structure must be rebuilt.
	private boolean variableConstraintChanged = false;
	private boolean allLinear = false;
	private boolean constraintRemoved = false;
	private boolean constraintAdded = false;
	
	private Solution pendingSolution = null;
	private Solution currentSolution = null;
	private ProblemDefinition problem;
	private ElapsedTimer stopwatch = null;
	private ObjectiveDefaults objectiveDefaults = null;
	private ArrayList<SolutionSaver> savers = null;
	
	// Statistic constants
	public static final int OCLP_NONE = 0;
	public static final int OCLP_MEAN = 1;
	public static final int OCLP_MEDIAN = 2;
	public static final int OCLP_PERCENTILE = 3;
	public static final int OCLP_STDDEV = 4;
	public static final int OCLP_SEMI1STDDEV = 5;
	public static final int OCLP_VARIANCE = 6;
	public static final int OCLP_SEMI1VARIANCE = 7;
	public static final int OCLP_COEFFOFVAR = 8;
	public static final int OCLP_COEFFOFSEMI1VAR = 9;
	public static final int OCLP_PROBABILITY = 10;
	public static final int OCLP_SEMI2STDDEV = 11;
	public static final int OCLP_SEMI2VARIANCE = 12;
	public static final int OCLP_COEFFOFSEMI2VAR = 13;
	public static final int OCLP_MIN = 14;
	public static final int OCLP_MAX = 15;
	
	public static final int DEMOLICENSE = 999999999;

	// Constants for portfolio analysis.
	public static final int OCLP_NPV = 1;
	public static final int OCLP_IRR = 2;
	public static final int OCLP_PBP = 3;
	
}
