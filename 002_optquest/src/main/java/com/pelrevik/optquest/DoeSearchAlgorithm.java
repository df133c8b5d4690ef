/*
 * Runs a design-of-experiments search: generateDesign fills solutions with a batch of candidate
 * Evaluations chosen by problem.parameters.DOE_TYPE and sets finished, isFinished and allEvaluated
 * let the caller poll progress, and analyzeVariables then estimates each variable's effect from
 * the evaluated batch and installs the result on the problem. generateDesign must run before
 * allEvaluated, because solutions stays null until a design is built.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class DoeSearchAlgorithm extends MetaHeuristic
{
	DoeSearchAlgorithm(ProblemDefinition pd)
	{super(pd);}

	@Override
	void setPrecisions(double initialObjective, double initialVariable)
	{
		// Both arguments are ignored; the precisions always come from the problem's starting
		// parameters.
		objectivePrecision = problem.parameters.STARTING_OBJECTIVE_PRECISION;
		variablePrecision = problem.parameters.STARTING_VARIABLE_PRECISION;
	}

	@Override
	void generateDesign(int iterationNumber) throws COptQuestException
	{
		DesignGenerator dg;
		// A DOE_TYPE outside 1 to 5 leaves solutions and finished unchanged.
		switch (problem.parameters.DOE_TYPE)
		{
		case 1:
			dg = new DesignGenerator(problem);
			dg.initialize();
			UniqueStringList encodings = dg.generate(2);
			// With no encodings, neither solutions nor finished is set, so a later call tries
			// again.
			if (encodings == null) return;
			DoeSampler ds = new DoeSampler(problem, variablePrecision);
			ds.addSamples(encodings);
			solutions = ds.samples;
			finished = true;
			break;
		case 2:
			ds = new DoeSampler(problem, variablePrecision);
			// addGridPoints returns the new last index. For example, with levels 2 and 3 variables
			// the grid has 2^3 = 8 points, so the design finishes once lastIndex reaches 7.
			lastIndex = ds.addGridPoints(levels, lastIndex);
			// finished once every grid point has been generated
			if (lastIndex >= Math.pow(levels, problem.variables.size()) - 1.0)
				finished = true;
			solutions = ds.samples;
			break;
		case 3:
			ds = new DoeSampler(problem, variablePrecision);
			ds.buildArray(false);
			finished = true;
			solutions = ds.samples;
			break;
		case 4:
			ds = new DoeSampler(problem, variablePrecision);
			ds.addLevelSweep(levels, lastIndex, 2);
			finished = true;
			solutions = ds.samples;
			break;
		case 5:
			ds = new DoeSampler(problem, variablePrecision);
			ds.addTwoLevelRuns(levels, lastIndex, 2);
			finished = true;
			solutions = ds.samples;
			break;
		}


	}

	/**
	 * levels is fixed at 2 here; lastIndex -1 means no grid point has been generated yet.
	 */
	int levels = 2;
	int lastIndex = -1;
	boolean finished = false;
	ArrayList<Evaluation> solutions;

	@Override
	boolean isFinished()
	{return finished;}

	@Override
	boolean allEvaluated()
	{
		for (int i = 0; i < solutions.size(); i++)
		{
			Evaluation s = solutions.get(i);
			if (!s.isEvaluated())
				return false;
		}
		return true;
	}

	@Override
	void analyzeVariables() throws COptQuestException
	{
		if (solutions == null) return;
		if (solutions.size() == 0) return;

		// Type 1 is analysed only when branchFlag is nonzero, types 2 to 4 always, and every other
		// type returns without analysis.
		switch (problem.parameters.DOE_TYPE)
		{
		case 1:
			if (COptQuestException.branchFlag != 0)
				break;
			return;
		case 2:
		case 3:
		case 4:
			break;
		default:
			return;
		}

		// single-variable terms
		ArrayList<TermCombination> effectsList = new ArrayList<TermCombination>();
		for (int i = 0; i < problem.variables.size(); i++)
		{
			TermCombination tc = new TermCombination(new int[] {i}, problem);
			tc.computeEffect(solutions);
			effectsList.add(tc);
		}

		// terms combining two, three and four variables
		if (problem.parameters.DOE_TYPE == 2)
		{
			for (int i = 0; i < problem.variables.size(); i++)
				for (int j = i + 1; j < problem.variables.size(); j++)
				{
					TermCombination tc = new TermCombination(new int[] {i, j}, problem);
					tc.computeEffect(solutions);
					effectsList.add(tc);
				}

			for (int i = 0; i < problem.variables.size(); i++)
				for (int j = i + 1; j < problem.variables.size(); j++)
					for (int k = j + 1; k < problem.variables.size(); k++)
					{
						TermCombination tc = new TermCombination(new int[] {i, j, k}, problem);
						tc.computeEffect(solutions);
						effectsList.add(tc);
					}

			for (int i = 0; i < problem.variables.size(); i++)
				for (int j = i + 1; j < problem.variables.size(); j++)
					for (int k = j + 1; k < problem.variables.size(); k++)
						for (int l = k + 1; l < problem.variables.size(); l++)
						{
							TermCombination tc = new TermCombination(new int[] {i, j, k, l}, problem);
							tc.computeEffect(solutions);
							effectsList.add(tc);
						}
		}

		// Replaces any earlier analysis on the problem; the effects must be set before estimators
		// are created, error stats computed and the predictor applied.
		problem.variableAnalysis = new COptQuestVariableAnalysis(problem, variablePrecision);
		problem.variableAnalysis.setEffects(effectsList);
		problem.variableAnalysis.createEstimators();
		problem.variableAnalysis.computeErrorStats(solutions);
		problem.variableAnalysis.applyPredictor();
	}
}
