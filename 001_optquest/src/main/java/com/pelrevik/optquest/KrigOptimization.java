package com.pelrevik.optquest;

import java.util.List;

/**
 * This is an optimization to run KRIG and see if it can get any "good" pointers for the next optimization run.
 */
class KrigOptimization extends COptQuestOptimization {
	private KrigResponseSurface krig = null;
	// References from the Optimization Problem.
	private UserModelData modelData; // Used to transfer the variables, objectives, etc.
	private List<Solution> useSolutions; // Only for the constructor.
	// Created to perform the Kriging Optimization.
	private COptQuestUserControlledObjective krigObjective;
	// Error Estimate
	private double errorEstimate = 0.1;
	
	/**
	 * Iteration and time limits are applied only when they are positive. Otherwise the optimizer's
	 * own limits stay in force.
	 */
	KrigOptimization(COptQuestSearchParameters searchParams, int optQuestLicense) throws COptQuestException {
		super(searchParams);
		SetLicenseID(optQuestLicense);
		if (searchParams.KRIG_MAX_ITER > 0) {
			SetMaximumIterations(searchParams.KRIG_MAX_ITER);
		}
		if (searchParams.KRIG_MAX_TIME > 0) {
			SetMaximumTime(searchParams.KRIG_MAX_TIME);
		}
	}
	
	/**
	 * This must run before buildKrig, which reads modelData and krigObjective set here.
	 */
	void buildModel(UserModelData modelData, List<Solution> useSolutions) throws COptQuestException {
		this.modelData = modelData;
		this.useSolutions = useSolutions;
		
		// 1.) Create variables based on the user model data.
		for (COptQuestVariable var : modelData.getVariables()) {
			AddVariable(var);
		}
		// 2.) Create constraints based on the user model data.
		for (COptQuestConstraint constraint : modelData.getConstraints()) {
			AddConstraint(constraint);
		}
		for (COptQuestStringConstraint constraint : modelData.getStringConstraints()) {
			// A new string constraint is built from the name and equation rather than adding the
			// user's object.
			COptQuestStringConstraint copyConstraint = new COptQuestStringConstraint(constraint.GetName(), constraint.GetEquation());
			AddConstraint(copyConstraint);
		}
		// 3.) Add the requirements.
		for (COptQuestRequirement req : modelData.getRequirements()) {
			AddRequirement(req);
		}
		// 4.) Put in a "dummy" objective that will get filled in when the krig surface is built.
		krigObjective = new COptQuestUserControlledObjective();
		if (modelData.getObjective().IsMinimize())
			krigObjective.SetMinimize();
		else
			krigObjective.SetMaximize();
		AddObjective(krigObjective);
	}
	
	/**
	 * This reads errorEstimate when it is called, so setErrorEstimate must come first to take
	 * effect.
	 */
	void buildKrig() throws COptQuestException {
		krig = new KrigResponseSurface(modelData.getDecisionVariables(), krigObjective, useSolutions, errorEstimate);
	}

	@Override
	public void Evaluate(COptQuestSolution optQuestSolution) throws COptQuestException {
		// Uses the surface instead of the user's model, so this evaluation costs only an
		// interpolation.
		krig.evaluate(optQuestSolution.getSolution());
	}

	public void setErrorEstimate(double errorEstimate) {
		this.errorEstimate = errorEstimate;
	}
}
