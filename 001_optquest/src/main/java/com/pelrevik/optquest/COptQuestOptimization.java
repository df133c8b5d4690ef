package com.pelrevik.optquest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines the actuators that are used to run and evaluate the simulation model.
 *
 */
public class COptQuestOptimization {
	
/**
 * Every public setting and query in this class passes through to this driver, which is built once
 * in each constructor.
 */
protected OptimizationDriver optimization;

/**
 * @see #GetTerminationReason
 */
public static final int	 	TERM_NOTSTARTED = 0;
/**
 * @see #GetTerminationReason
 */
public static final int	 	TERM_RUNNING = 1;
/**
 * @see #GetTerminationReason
 */
public static final int	 	TERM_LP = 3;
/**
 * @see #GetTerminationReason
 */
public static final int 	TERM_AUTOSTOP = 4;
/**
 * @see #GetTerminationReason
 */
public static final int 	TERM_OPTIMALFOUND = 5;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_MAXITERATIONS = 6;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_MAXTIME = 7;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_USERSTOPPED = 8;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_BESTFOUND = 9;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_EXCEPTION = 10;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_FACTORIESDONE = 11;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_INFEASIBLE = 12;
/**
 * @see #GetTerminationReason
 */
public static final int		TERM_CANNOTGENERATE = 13;

/**
 * @see #GetTerminationReason
 */
public static final int		TERM_MAXDEMOITERATIONS = 14;

//Replication stopping criteria
/**
 * Not finished replicating yet.
 * 
 * @see #GetTerminationReason
 */
public static final int	 	REPLTERM_NEEDMORE = 0;
/**
 * @see #GetTerminationReason
 */
public static final int	 	REPLTERM_MAXREPLICATIONS = 1;
/**
 * @see #GetTerminationReason
 */
public static final int	 	REPLTERM_METCONFIDENCE = 2;
/**
 * @see #GetTerminationReason
 */
public static final int	 	REPLTERM_NOTNEARBEST = 3;
/**
 * @see #GetTerminationReason
 */
public static final int	 	REPLTERM_REMOVEBYRAS = 4;
/**
 * @see #GetTerminationReason
 */
public static final int	 	REPLTERM_STILLINRAS = 5;

/**
 * Used if you have not purchased a license.
 * 
 */
public static final int 	DEMOLICENSE = 999999999;

/**
 * Used to indicate LP should not be calculated.
 */
public static final int 	OCLP_NONE								= 0;
/**
 * Used to set constraint to use the mean of the variable.
 */
public static final int 	OCLP_MEAN								= 1;
/**
 * Used to set constraint to use the median of the variable.
 */
public static final int 	OCLP_MEDIAN								= 2;
/**
 * Used to set constraint to use the percentile.
 */
public static final int 	OCLP_PERCENTILE							= 3;
/**
 * Used to set constraint to use the standard deviation.
 */
public static final int 	OCLP_STDDEV								= 4;
/**
 * Used to set constraint to use the semi1 (lower) standard deviation.
 */
public static final int 	OCLP_SEMI1STDDEV						= 5;
/**
 * Used to set constraint to use the variance.
 */
public static final int 	OCLP_VARIANCE							= 6;
/**
 * Used to set constraint to use the semi1 (lower) variance.
 */
public static final int 	OCLP_SEMI1VARIANCE						= 7;
/**
 * Used to set constraint to use the coefficient of variance.
 */
public static final int 	OCLP_COEFFOFVAR							= 8;
/**
 * Used to set constraint to use the coefficient of semi-variance.
 */
public static final int 	OCLP_COEFFOFSEMI1VAR					= 9;
/**
 * Used to set constraint to use the probability.
 */
public static final int 	OCLP_PROBABILITY						= 10;
/**
 * Used to set constraint to use the semi2 (upper) standard deviation.
 */
public static final int 	OCLP_SEMI2STDDEV							= 11;
/**
 * Used to set constraint to use the semi2 (upper) variance.
 */
public static final int 	OCLP_SEMI2VARIANCE							= 12;
/**
 * Used to set constraint to use the coefficient of semi-variance using the semi2 (upper) variance.
 */
public static final int 	OCLP_COEFFOFSEMI2VAR							= 13;
/**
 * Used to set constraint to use the minimum.
 */
public static final int 	OCLP_MIN								= 14;
/**
 * Used to set constraint to use the maximum.
 */
public static final int 	OCLP_MAX								= 15;
/**
 * Used to set constraint to use the sum.
 */
public static final int 	OCLP_SUM								= 16;


/**
 * These three share the values 1 to 3 with OCLP_MEAN, OCLP_MEDIAN and OCLP_PERCENTILE, so the int
 * alone does not tell which group a value came from.
 */
public static final int 	OCLP_NPV								= 1;

public static final int 	OCLP_IRR								= 2;

public static final int 	OCLP_PBP								= 3;

/**
 * @param params search parameters used by the optimizer.
 */
public COptQuestOptimization(COptQuestSearchParameters params) {
	// The driver takes this object as its owner, so it is created here, in the constructor, and
	// never replaced.
	optimization = new OptimizationDriver(this,params);
}

/**
 * Constructs the OptQuest optimization object.
 * @param maxIterations
 */
public COptQuestOptimization(int maxIterations) {
	optimization = new OptimizationDriver(this,maxIterations);
}

/**
 * Constructs the OptQuest optimization object with the default options. 
 */
public COptQuestOptimization() {
	optimization = new OptimizationDriver(this);
}
    
/**
 * Enables repeatable evaluations.
 * 
 * @param flag boolean value to enable repeatable evaluations.
 */
public void RunRepeatableEvaluations(boolean flag)
{
	optimization.setDiscreteMode(flag);
}

public boolean IsRunRepeatableEvaluation() {
	return this.optimization.isRunning();	
}

/**
 * Enables processing replications one at a time (serially).
 * 
 * @param flag boolean value to enable serial processing.
 */

public void RunSerialReplications(boolean flag) {
	optimization.setQuickMode(flag);
}

/**
 * Returns the version string for OptQuest Engine. 
 */
public static String GetVersion(){
	// The suffix is added when verbose is false, so a build with verbose off reports " DEBUG".
	return CommonUtils.version+" "+(CommonUtils.verbose?"":" DEBUG");
}

private int testGetNumberOfVariables(Class<?> t)
{
	return this.optimization.countVariablesOfType(t);
}

private int testGetNumberOfConstraints(Class<?> t)
{
	return this.optimization.countDesignPoints(t);
}

private int testGetNumberOfRequirements(Class<?> t)
{
	return this.optimization.countRequirementsOfType(t);
}

public void Recalculate() throws COptQuestException {
	this.optimization.finish();
}

/**
 * Names this optimization object
 *
 */
public void SetName(String ln)
{
	this.optimization.setLabel(ln);
}
       
/**
 * Returns the name of this optimization object.
 * 
 * @see #SetName
 *
 */
public String GetName()
{
    return this.optimization.getLabel();
}

	
/**
 * Specifies whether to use the cross entropy method.
 * 
 * @param flag if true, the cross entropy method will be used.
 * @see #SetDOEType
 */
public void SetUseCrossEntropy(boolean flag) {
	this.optimization.setCrossEntropy(flag);
}

public boolean GetUseCrossEntropy() {
	return this.optimization.isCrossEntropy();
}

/**
 * Specify that a Design of Experiments (DOE) should be run.
 * 
 * @param flag if true, a DOE should be run.
 * @see #SetDOEType
 * @see #SetUseCrossEntropy
 */
public void SetUseDOE(boolean flag) {
	this.optimization.setDoe(flag);
}

public int GetNumberofCompletedIterations() {
	return this.optimization.getSolutionCount();
}

/**
 * This method is empty, so a subclass that overrides it supplies the evaluation step.
 */
public void Evaluate(COptQuestSolution solution) throws COptQuestException {
}

public int GetNumberEfficientFrontier() {
	return this.optimization.getStatusCode();
}

public COptQuestSolution GetNthEfficientFrontier(int n) {
	return this.optimization.getSolution(n);
}

public boolean IsNthEfficientFrontierFeasible(int n) {
	return this.optimization.isFeasible(n);
}

/**
 * This method is empty and does nothing when called.
 */
public void EfficientFrontier() throws COptQuestException {
}

/**
 * This method is empty and does nothing when called.
 */
public void MonitorStatus(COptQuestSolution solution) throws COptQuestException {
}

/**
 * Completes the evaluation of a solution that was evaluated outside
 * of the optimizer.
 *  
 * @param solution that was just evaluated.
 * 
 * @see #Evaluate
 */
public void EvaluateComplete(COptQuestSolution solution) throws COptQuestException {
	// This gives a solution evaluated outside the engine back to the driver.
	optimization.submitSolution(solution);
}
    
/**
 * Sets the maximum number of iterations to be executed before halting.
 * 
 * @param num the maximum number of iterations allowed.
 */
public void SetMaximumIterations(int num) {
	optimization.setIterationLimit(num);
}
    
/**
 * Get the maximum number of iterations that can processed.
 * 
 * @return the maximum number of iterations allowed.
 * 
 * @see #SetMaximumIterations
 */
public int GetMaximumIterations() {return optimization.getIterationCount();}

/**
 * Set the maximum number of seconds for searching for a solution.
 * 
 * @param num maximum number of seconds to be spent searching for a solution.
 * 
 * @see #GetMaximumTime
 */
public void SetMaximumTime(int num)	{
	optimization.setTimeLimit(num);
}

/**
 * Returns the maximum number of seconds for searching for a solution.
 * 
 * @return maximum time.
 * 
 * @see #SetMaximumTime
 */
public int GetMaximumTime()	{return optimization.getTimeLimit();}

public int GetElapsedTime() {return optimization.getIterationCounter();}

public void SetUserControlledStop(boolean flag) {
	optimization.setRandomStart(flag);}

public boolean GetUserControlledStop() {
	return optimization.isRandomStart();}

public void AddVariable(COptQuestVariable var) throws COptQuestException {
	optimization.addVariable(var);}

/**
 * Adds a selection group to this optimization.
 *
 */
public void AddSelectionGroup(COptQuestSelectionGroup sel) {
	optimization.addSelectionGroup(sel);}

/**
 * Defines the primary objective for this optimization.
 */
public void AddObjective(COptQuestObjective obj) throws COptQuestException {
	// This replaces the primary objective rather than adding another; use AddObjectiveFunction to
	// add to the set.
	optimization.setObjective(obj);}

/**
 * Get the primary objective defined for this optimization.
 * @return primary objective.
 */
public COptQuestObjective GetObjective() {
	return optimization.getObjective();}

/**
 * Assigns the <code>var</code> as the discount rate. This variable is used to calculate 
 * the NPV, IRR and PBP of the objective.
 *  
 * @param var the discount rate.
 */
public void AddDiscountRate(COptQuestVariable var) throws COptQuestException {
	optimization.setDiscountRateVariable(var);}

/**
 * Add a constraint. 
 * 
 * @param con constraint.
 */
public void AddConstraint(COptQuestConstraint con)	{
	optimization.addConstraint(con);}

/**
 * Add a string constraint. 
 * 
 * @param con constraint.
 */
public void AddConstraint(COptQuestStringConstraint con) throws COptQuestException {
	optimization.addStringConstraint(con);}

/**
 * Add a compound constraint.
 * 
 * @param con compound constraint.
 */
public void AddConstraint(COptQuestCompoundConstraint con)	{
	optimization.addCompoundConstraint(con);}

/**
 * Removes a constraint. 
 * 
 * @param con constraint to be removed.
 */
public void RemoveConstraint(COptQuestConstraint con)	throws COptQuestException {
	optimization.removeConstraint(con);}

/**
 * Removes a string constraint. 
 * 
 * @param con string constraint to be removed.
 */
public void RemoveConstraint(COptQuestStringConstraint con)	throws COptQuestException {
	optimization.removeStringConstraint(con);}

/**
 * Add a requirement. 
 * 
 * @param req requirement defined.
 */
public void AddRequirement(COptQuestRequirement req)	throws COptQuestException {
	optimization.addRequirement(req);
}

/**
 * Add a multi-requirement.
 * @param creq
 */
public void AddRequirement(COptQuestOrRequirement creq)	throws COptQuestException {
	optimization.addOrRequirement(creq);
}

/**
 * Removes a requirement. 
 * 
 * @param req requirement defined.
 */

public void RemoveRequirement(COptQuestRequirement req)	{
	optimization.removeRequirement(req);
}

/**
 * Use this function to transform the constraints as they have been defined
 * into actual value constraints. This method should be called 
 * after all optimization constraints have been setup, and before they are used. 
 * 
 * @see #RemoveConstraint	
 * @see #RemoveRequirement	
 */
public void ChangeVariableConstraint()  throws COptQuestException {
	     // Call this after all constraints and requirements are added or removed and before they
	     // are used, so the driver builds its constraints from the final set.
	     optimization.initializeConstraints();	
}

/**
 * Supply a suggested solution for the optimization.
 * 
 * @param solution optimization solution.
 */
public void AddSuggestedSolution(COptQuestSolution solution) {
	optimization.loadSolution(solution);	
}

public void StopOptimization() {
	optimization.stopOptimization();}

public void AddPermutationGroup(COptQuestPermutationGroup group) {
	optimization.addPermutationGroup(group);
}

public void SetCannotGenerateAsTermReason(boolean flag) {
	optimization.setPending(flag);}

public void SetMetaHeuristic(int metaDefault) {
	 optimization.setMaxIterationsInternal(metaDefault);
}

public void SetGenerateNewSolutions(boolean flag) {
	optimization.setGenerateNewSolutions(flag);}

public void SetCustomMetadata(String k, Object v) {
	optimization.setParameter(k, v);
}

public void SetDOEType(int metaDefault) {
	 optimization.setDoeType(metaDefault);
}

public void CheckOptimization() throws COptQuestException {
	this.optimization.prepare();
}

/**
 * Run the optimization. This method does not return until the
 * optimization ends.
 * @throws COptQuestException 
 * 
 * @see #Evaluate
 */
public void Optimize() throws COptQuestException {
    this.optimization.run();
}

protected void testMonitorInitialization() throws COptQuestException   {
}

/**
 * Sets the desired number of evaluators to run to be the specified
 * number.
 * 
 * @param numEvaluators number of evaluators.	
 * @see #Evaluate	
 */
public void SetEvaluate(int numEvaluators) throws COptQuestException  {
	optimization.setPopulationSize(numEvaluators);
}

/**
 * Returns the number of evaluator threads that are active.
 *  
 * @see #Evaluate
 * @see #SetEvaluate
 */
public int GetEvaluatorCount() 	{return optimization.getCycleCount();}

/**
 * This always returns the fixed code -12000 and never reads the driver.
 */
public int GetEvaluateException() 	{return -12000;}

public void SetLicenseID(int licenseID) {
	// The given value is passed to the driver as its maximum-iterations setting.
	this.optimization.setMaxIterations(licenseID);
}

/**
 * Sets the flag requesting that regression analysis be performed on the search results.
 *
 * @param flag if true regression analysis will be done.
 */
public void SetRegressionAnalysis(boolean flag){
	this.optimization.setRegressionAnalysis(flag);	
}

/**
 * Sets the flag requesting gradient analysis to be performed.
 *
 * @param flag indicates whether gradient analysis should be done.
 */
public void SetGradientAnalysis(boolean flag) {
	this.optimization.setGradientAnalysis(flag);	
}

/**
 * Sets the initial objective function precision.
 *
 * @param precision indicates the initial objective function global precision.
 * 
 * @see #SetEndingVarPrecision
 */
public void SetObjPrecision(double precision) {
	this.optimization.setStartingObjectivePrecision(precision);	
}

/**
 * Sets the variables starting precision as a percentage of their range. 
 * 
 * @param precision indicates the starting variable precision as a percent of range of the variable.
 * 
 * @see #SetEndingVarPrecision
 */
public void SetStartingVarPrecision(double precision) {
	this.optimization.setStartingVariablePrecision(precision);
}

/**
 * Sets the variables ending precision as a percentage of their range. 
 * 
 * @param precision indicates the ending variable precision as a percentage of range of the variable.
 * 
 */
public void SetEndingVarPrecision(double precision) {
	this.optimization.setEndingVariablePrecision(precision);	
}

/**
 * This function is used to set the check for duplicates algorithm flag.
 * 
 * @param flag boolean value indicating if the algorithm should check for duplicates or not.
 */
public void SetCheckDup(boolean flag) 	{this.optimization.setDuplicatesAllowed(flag);}

/**
 * Sets the auto stopping by number of cycles flag.
 * 
 * @param flag boolean value indicating if the so called auto stop option will be enabled.
 */
public void SetAutoStopByCycles(boolean flag) {this.optimization.setAutoStopCycles(flag);}

/**
 * Sets the auto stopping by percent improvement flag.
 * 
 * @param flag boolean value indicating if the so called auto stop option will be enabled.
 */
public void SetAutoStopByPercentImprovement(boolean flag) {this.optimization.setAutoStopPercentImprove(flag);}

/**
 * Sets the auto stopping cycles.
 * 
 * @param sci the number of cycles used for auto stopping.
 */
public void SetAutoStopCycles(int sci) {this.optimization.setAutoStopCyclesCount(sci);;}

/**
 * Sets the number of solutions used as part of specifying an auto stopping criteria.
 * 
 * @param sni the number of solutions used for auto stopping.
 */
public void SetAutoStopNumberSolutions(int sni) {this.optimization.setAutoStopNumSolutions(sni);}

/**
 * Sets the auto stopping percentage improvement value.
 * 
 * @param api percentage improvement used for auto stopping.
 */
public void SetAutoStopPercentImprove(double api) {this.optimization.setAutoStopPercentImproveValue(api);}

/**
 * Sets a non linear flag to be true if the optimization model contains non-linear expressions.
 * 
 * @param flag boolean value indicating that the model contains non linear expressions.
 */
public void SetHandleNonLinear(boolean flag) {this.optimization.setHandleNonlinear(flag);}

/**
 * Sets whether variable constraints are controlled by the user. 
 * 
 * @param flag boolean value indicating if variable constraints are controlled by the user.
 */
public void SetUserControlledVariableConstraint(boolean flag) {this.optimization.setStrictMode(flag);}

/**
 * This function is used to set the seed for the random number generator used by the search.
 * 
 * @param seed seed to be used by the random number generator in the optimization process.
 */
public void SetRandomSeed(int seed) {optimization.setDimension(seed);}

/**
 * Returns true if regression analysis was requested for this optimization.
 * 
 * @see #SetRegressionAnalysis
 */
public boolean GetRegressionAnalysis()	 	{return this.optimization.isRegressionAnalysis();}

/**
 * Returns if gradient analysis has been requested as part of this
 * optimization.
 * 
 * @see #SetGradientAnalysis
 */
public boolean GetGradientAnalysis() {return this.optimization.isGradientAnalysis();}
	            
/**
 * Returns the currently used objective function global precision.
 * 
 * @see #SetObjPrecision
 */
public double GetObjPrecision() {return this.optimization.getStartingObjectivePrecision();}

/**
 * Returns the variables starting precision as a percentage of their range. 
 * 
 * @see #SetStartingVarPrecision
 */
public double GetStartingVarPrecision() {return this.optimization.getStartingVariablePrecision();}

/**
 * Gets the variables ending precision as a percentage of their range. 
 * 
 * @see #SetEndingVarPrecision
 */
public double GetEndingVarPrecision() {return this.optimization.getEndingVariablePrecision();}

/**
 * Gets the value of the flag which indicates if the algorithm should check for duplicates values or not.
 * 
 * @see #SetCheckDup
 */
public boolean GetCheckDup() 	{return this.optimization.isDuplicatesAllowed();}

/**
 * Returns if the auto stop cycles parameter has been set on this optimization.
 * 
 * @see #SetAutoStopByCycles
 */
public boolean IsAutoStopByCycles() {return this.optimization.isAutoStopCycles();}

/**
 * Gets the auto stopping cycles.
 * 
 * @see #SetAutoStopCycles
 */

public int GetAutoStopCycles() {return this.optimization.getAutoStopCyclesCount();}

/**
 * Returns if the auto stopping by percent improvement parameter has been set for this optimization.
 * 
 * @see #SetAutoStopByPercentImprovement
 */
public boolean IsAutoStopByPercentImprovement() {return this.optimization.isAutoStopPercentImprove();}

/**
 * Gets the auto stopping percentage improvement value.
 * 
 * @see #SetAutoStopPercentImprove
 */

public double GetAutoStopPercentImprove() {return this.optimization.getAutoStopPercentImproveValue();}

/**
 * Gets the number of solutions used for auto stopping.
 * 
 * @see #SetAutoStopNumberSolutions
 */
public int GetAutoStopNumberSolutions() {return this.optimization.getAutoStopNumSolutions();}

/**
 * Returns the non linear flag indicating if the optimization model contains any non linear expressions.
 * 
 * @see #SetHandleNonLinear
 */
public boolean GetHandleNonLinear() {return this.optimization.isHandleNonlinear();}

/**
 * Returns flag setting indicating if variable constraints are controlled by the user.
 * 
 * @see #SetUserControlledVariableConstraint
 */
public boolean GetUserControlledVariableConstraint() {return this.optimization.isStrictMode();}

/**
 * Returns the termination reason for the solve operation
 * @see #TERM_NOTSTARTED
 * @see #TERM_RUNNING
 * @see #TERM_LP
 * @see #TERM_AUTOSTOP
 * @see #TERM_OPTIMALFOUND
 * @see #TERM_MAXITERATIONS
 * @see #TERM_MAXTIME
 * @see #TERM_USERSTOPPED
 * @see #TERM_BESTFOUND
 * @see #TERM_EXCEPTION
 * @see #TERM_FACTORIESDONE
 * @see #TERM_INFEASIBLE
 * @see #TERM_CANNOTGENERATE
 */
public int GetTerminationReason() {return this.optimization.getTerminationCode();}
public String GetTerminationReasonString() {return this.optimization.getTerminationMessage();}

/**
 * Sets whether to use replications. 
 * 
 * @param flag if true, allows replications to be used.
 * 
 */
public void SetUseReplications(boolean flag) {this.optimization.setReplicating(flag);}

public boolean GetUseReplications() {
	return this.optimization.isReplicating();	
}

/**
 * Sets the minimum number of replications for each solution. 
 * 
 * @param num minimum number of replications required.
 * 
 * @throws COptQuestException if num is less than 2
 * @see #SetAdditionalIterations
 */
public void SetMinimumReplications(int num) throws COptQuestException {
	// Values below 2, including 0 and negative numbers, are rejected with code -15003 before the
	// driver is touched.
	if (num < 2) {
		throw new COptQuestException(-15003);
	}	
	this.optimization.setBatchSize(num);
}	

public int GetMinimumReplications() {return this.optimization.getBatchSize();}

/**
 * Sets the maximum number of replications for each solution.
 * 
 * @param num maximum number of replications.
 * 
 * @see #SetAdditionalIterations
 */
public void SetMaximumReplications(int num)	{
	// The value is not checked against the minimum, so a maximum below the minimum reaches the
	// driver as given.
	this.optimization.setWarmup(num);
}	

/**
 * Returns the maximum number of replications when replications are being used.
 * 
 * @see #SetMaximumReplications
 */
public int GetMaximumReplications() {return this.optimization.getWarmup();}

/**
 * Sets the minimum number of replications for the best terminal nodes in the heat map to have before constructing the tree.
 * 
 * @param num the minimum number of replications desired for the best terminal nodes in the heat map before constructing the tree.
 *
 * @see #SetHeatMapMaximumReplications
 */
public void SetHeatMapMinimumReplications(int num) throws COptQuestException {
	this.optimization.setSampleLimit(num);
}	

/**
 * Returns the minimum number of replications for the best terminal nodes in the heat map to have before constructing the tree.
 *
 * @see #SetHeatMapMinimumReplications
 */
public int GetHeatMapMinimumReplications() {return this.optimization.getSampleLimit();}

/**
 * Sets the minimum number of replications in each terminal node to stop growing the tree.
 * 
 * @param num The minimum number of replications in each terminal node of the heat map to stop growing the tree at.
 * @see #SetHeatMapMinimumReplications
 */
public void SetHeatMapMaximumReplications(int num) throws COptQuestException {
	this.optimization.setMinSamples(num);
}	

/**
 * Returns the minimum number of replications in each terminal node to stop growing the tree.
 *
 * @see #SetHeatMapMaximumReplications
 */
public int GetHeatMapMaximumReplications() {return this.optimization.getWarmupCount();}

/**
 * Sets the number of top solutions from which to run additional replications. 
 * 
 * @param num the number of top solutions from which to run additional replications.
 * 
 * @throws COptQuestException
 */
public void SetAdditionalReplicationsSolutions (int num) throws COptQuestException {
	this.optimization.setReplicationLimit(num);
}

/**
 * Returns if the optimization is in the additional replications mode.
 * 
 * @see #ContinueOptimize
 */
public boolean IsAdditionalReplicationsMode() {
	return this.optimization.isComplete();
}

/**
 * Restarts the search.
 * 
 * @throws COptQuestException 
 */
public void SearchRestart() throws COptQuestException {
	this.optimization.reset();
}

/**
 * Sets the number of additional replications. 
 * 
 * @param numReplications the number of replications desired for each solution being considered.
 */
public void SetAdditionalReplications (int numReplications) throws COptQuestException {
		this.optimization.setCurrentPhase(numReplications);
}

public void SetAdditionalIterations(int n) {
	this.optimization.setIterationIncrement(n);
}

public void SetAdditionalTime(int n) {
	this.optimization.setTimeIncrement(n);
}

/**
 * This starts a fresh run, while ContinueOptimize resumes the previous one.
 */
public void OptimizeAdditional() throws COptQuestException {
	this.optimization.runFresh();
}

/**
 * Continues a previous optimization.
 */
public void ContinueOptimize() throws COptQuestException {
	this.optimization.runResumed();
}

/**
 * Turns on the portfolio algorithm mode.
 * 
 * @param flag If TRUE, portfolio mode will be on.
 */
public void SetUsePortfolioAlgorithms(boolean flag) {
	this.optimization.setPortfolioAlgorithms(flag);
}

/**
 * Adds an objective function to the set of objective functions.
 * 
 * @param of objective function to be added to the set
 */
public void AddObjectiveFunction(COptQuestObjectiveFunction of) throws COptQuestException {
	this.optimization.setObjectiveFunction(of);
}

/**
 * Initiates logging of the current setup parameters for the optimization. Logging is turned off by calling <code>CloseLogSetupFile</code>. 
 * 
 * @param s file name where messages are to be sent.
 * @see #LogSolutions
 */
public void LogSetup(String s) throws IOException {
	this.optimization.setOutputFile(s);
}

/**
 * Closes the setup log file. 
 * 
 * @see #CloseSolutionLog
 */
public void CloseLogSetupFile() {
	this.optimization.closeOutput();
}

/**
 * Creates and starts logging each iteration. Logging is turned off by calling <code>CloseSolutionLog</code>.
 * 
 * @param s file name where messages are to be sent.
 * @see #LogSetup
 * @see #CloseSolutionLog	
 */
public void LogSolutions(String s) throws IOException{
	this.optimization.setCacheFile(s);
}

/**
 * Closes the solution log. 
 * 
 * @see #CloseLogSetupFile
 */
public void CloseSolutionLog() {
	this.optimization.flushCache();
}

private static String testGetGeneratorDescription(int type) {
	// When verbose is true this returns an empty string instead of a name.
	if (CommonUtils.verbose) return "";
	return SearchMove.typeName(type);
}

private static String testGetPermutationGeneratorDescription(int type) {
	if (CommonUtils.verbose) return "";
	// Permutation sub-types are looked up at an offset of 1000; for example, type 3 becomes key
	// 1003.
	return SearchMove.subTypeName(type+1000);
}

public COptQuestVariable GetVariable(String s) {
	return this.optimization.findVariable(s);}

public COptQuestRequirement GetRequirement(String s) {
	return this.optimization.findRequirement(s);}

public ArrayList<COptQuestVariable> GetVariables() {return this.optimization.getPublicVariables();}

/**
 * Returns the number of string constraints.
 * 
 * @return integer number of the constraints.
 */
public int		GetNumberOfStringConstraints() {
	return this.optimization.getStringConstraintCount();}

/**
 * Returns the nth defined <code>COptQuestStringConstraint</code>.
 *  
 * @param n the nth constraint.
 * @return constraint specified at index n.
 */
public COptQuestStringConstraint GetStringConstraint(int n) {
	return this.optimization.getStringConstraint(n);
}

/**
 * Returns the best solution generated by the optimization object.
 */
public COptQuestSolution GetBestSolution()	{
	// The best solution is taken to be the first one the driver holds, and GetNthBestSolution
	// indexes into that same ranking.
	return this.optimization.getFirstSolution();
}

private COptQuestSolution testGetWorstSolution()  {
	return this.optimization.getFinalSolution();
}

/**
 * Returns the nth best solution generated by the optimization object. 
 * 
 * @param n rank of the solution.
 */
public COptQuestSolution GetNthBestSolution(int n) {
	return this.optimization.getSolutionAt(n);
}

/**
 * Returns the nth generated solution of the optimization object. 
 * 
 * @param n iteration number of the solution.
 */
public COptQuestSolution GetIterationSolution(int n) {
	return this.optimization.getSolutionByIndex(n);
}

public int GetNumberOfFeasibleSolutions() {return this.optimization.getFeasibleCount();}

public int GetNumberOfInfeasibleSolutions() {return this.optimization.getInfeasibleCount();}

public int GetNumberOfRejectedSolutions() {return this.optimization.getRejectedCount();}

/**
 * Returns true if this optimization has all discrete variables.
 */
public boolean IsEnumerable() {
	return this.optimization.isAllDiscrete();
}

private int testGetNumberOfDiscreteSolutions()	{
	return this.optimization.getWorkerCount();
}

/**
 * Creates an empty solution object, for example to provide a suggested solution. 
 * 
 * @return an empty solution.
 */
public COptQuestSolution CreateSolution() throws COptQuestException {
	return this.optimization.createInitialSolution();
}

public COptQuestSolutionSet CreateSolutionSet() {
	return this.optimization.getSolutionSet();
}

public ArrayList<COptQuestSolution> GetPatternFrontier() {
	return this.optimization.getFrontierSolutions();
}

public ArrayList<COptQuestSolution> GetPatternFrontier(COptQuestSingleObjective obj) throws COptQuestException {
	return this.optimization.getFrontierFor(obj);
}

public void StopOnSuccessfulMILP(boolean milpLimit) {
	this.optimization.setFastPath(milpLimit);	
}

public void SetUseInfeasibilityIndex(boolean useInfeasIndex) {
	this.optimization.setUseSecondaryObjective(useInfeasIndex);
}

public boolean GetUseInfeasibilityIndex() {
	return this.optimization.isUseSecondaryObjective();
}

public void SetUseMinimizeError(boolean minError) {
	this.optimization.setLargeProblem(minError);
}

private Timer testGetInternalStats() {
	return this.optimization.getResultStore();
}

private static int testGetNumberOfGenerators() {
	// When verbose is true this returns -1 in place of the count.
	if (CommonUtils.verbose) return -1;
	return 68;
}

private static int testGetNumberOfPermutationGenerators() {
	if (CommonUtils.verbose) return -1;
	return 21;
}

/**
 * Specifies whether only English text is used.
 * 
 * @param flag
 */
public void UseEnglishOnly(boolean flag) {
	this.optimization.setStopped(flag);
}

private String testGetMappingType()
{
	return this.optimization.getSolverName();
}

private boolean testIsPureBinary()
{
	return this.optimization.isFeasibleOnly();
}

public boolean IsStopped()
{
	return this.optimization.isStopped();
}

public int GetApproxSolutionSize() {
	return this.optimization.estimateMemory();
}

/**
 * Gets the estimated numbers of iterations for the optimization.
 */

public List<Integer> GetEstimatedIterations() throws COptQuestException{
	return this.optimization.getDefaultSampleSizes();
}

/**
 * Returns the estimated number of parallel evaluators.
 *    
 */
public Integer GetEstimatedParallelEvaluators() throws COptQuestException {
	return this.optimization.getDefaultIterationBudget();
}

/**
 * Stops trying to generate any new solutions.
 */
public void StopSolutionGeneration()	{
	this.optimization.stopSearch();}

public void SetUseKrigSolutionGenerator(boolean flag) {
	this.optimization.setKrigGenerator(flag);}

/**
 * Sets the replication batch size.
 * 
 * @param batchSize must be at least 1
 * @throws COptQuestException if batchSize is less than 1
 */
public void SetReplicationBatchSize(int batchSize) throws COptQuestException {
	// Values below 1 are rejected with code -15010, so a batch size of zero never reaches the
	// driver.
	if (batchSize < 1) {
		throw new COptQuestException(-15010);
	}
	this.optimization.setDecay(batchSize);
}


}
