/*
 * Holds a list of effect terms for a problem's variables and uses them as a surrogate model.
 * computeError maps a solution's variables onto [-1, 1] and adds every term's value to meanValue,
 * which gives a predicted objective. computeErrorStats sets meanValue and the mean absolute gap
 * between prediction and observation, and updateMeanError folds in one more sample. The estimators
 * built by createEstimators give the partial derivatives that computeGradient sums, and limitStep
 * uses that gradient to move from the best solution. setEffects and computeErrorStats must run
 * before computeError, and createEstimators before computeGradient.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;

public class COptQuestVariableAnalysis 
{
	COptQuestVariableAnalysis(ProblemDefinition problem, double binPrecision)
	{
		this.problem = problem;
		this.tolerance = binPrecision;
	}
	
	/**
	 * n is 1-based, and n outside 1..size, including any n on an empty list, returns null. The
	 * sort reorders the shared list in place, so later index lookups see the sorted order.
	 */
	public ArrayList<COptQuestVariable> GetNthEffect(int n)
	{
		if (n < 1 || n > effects.size())
			return null;

		Collections.sort(effects);
				
		return effects.get(n-1).getVariables();
	}
	
	/**
	 * Linear scan where the first matching term wins; a term that is absent yields 0, the same as
	 * a zero effect.
	 */
	public double GetEffect(ArrayList<COptQuestVariable> vars)
	{
		for (int i = 0; i < effects.size(); ++i)
		{
			if (effects.get(i).matchesVariables(vars))
				return effects.get(i).effect;
		}
		return 0;
	}
	
	public double GetEffect(COptQuestVariable var)
	{
		for (int i = 0; i < effects.size(); ++i)
		{
			if (effects.get(i).matchesVariable(var))
				return effects.get(i).effect;
		}
		return 0;
	}
	
	double normalizedEffect(COptQuestVariable var)
	{
		// For example, an effect of 4 on bounds 0..8 gives 0.5; equal bounds divide by zero and
		// give an infinite value or NaN.
		return GetEffect(var)/(var.GetUpperBound() - var.GetLowerBound());
	}
	
	public double GetMeanError()
	{
		return meanError;
	}
	
	void setEffects(ArrayList<TermCombination> e)
	{
		effects = e;
	}
	
	void limitStep() throws COptQuestException
	{
		if (problem.bestSolution == null)
			return;
		
		Solution gradient = computeGradient(problem.bestSolution);
		
		// largest step along the gradient that stays within the variable bounds, starting from
		// 100 again on every call
		stepSize = 100;
		for (int i = 0; i < problem.variables.size(); ++i)
		{
			COptQuestVariable var = problem.variables.get(i);
			double base = problem.bestSolution.getValueAt(i);
			// grad is how far this variable moves per unit step: along the gradient when
			// maximizing, against it when minimizing.
			double grad = problem.objective.IsMinimize() ? -gradient.getValueAt(i) : gradient.getValueAt(i);
			double maxStep;
			
			// A falling variable is limited by its lower bound: base 3, lower 1 and grad -4 allow
			// (1-3)/-4 = 0.5.
			if (grad < 0)
			{
				maxStep = (var.GetLowerBound() - base) / grad;
				if (COptQuestException.controlFlag != 0)
					maxStep = (var.GetUpperBound() - base) / grad;
			}
			else 
				maxStep = (var.GetUpperBound() - base) / grad;
			
			// A zero component divides to infinity when base lies inside the bounds, so it never
			// shrinks stepSize.
			if (maxStep < stepSize)
				stepSize = maxStep;
		}
		
		// Going half the distance to the first bound reached keeps the trial point short of that
		// bound.
		stepSize *= 0.5;

		Solution sol = new Solution(problem);
		sol.copyFrom(problem.bestSolution);
		if (problem.objective.IsMinimize())
		{
			sol.subtractScaled(gradient, stepSize);
			if (COptQuestException.controlFlag != 0)
				sol.addScaled(gradient, stepSize);
		}
		else 
			sol.addScaled(gradient, stepSize);
			
		NoOpTask task = new NoOpTask(problem, tolerance);
		// The trial point takes the best solution's hash key instead of getting one of its own.
		BitBuffer key = new BitBuffer(55);
		key.setBits(problem.bestSolution.getHashKey());
		sol.setHashKey(key);

		task.process(sol);
	}
	
	void estimateEffects() throws COptQuestException
	{
		// One coefficient per variable, each its effect divided by the variable's range.
		double coeff[] = new double[problem.variables.size()];
		for (int i = 0; i < problem.variables.size(); ++i)
			coeff[i] = normalizedEffect(problem.variables.get(i));
		
		RelaxationSolver lrs = new RelaxationSolver(problem, tolerance);
		lrs.addCut(coeff, 53);
	}
	
	/**
	 * computeError reads meanValue, so the first loop must finish before the second. Objectives 2
	 * and 4 give meanValue 3; an empty list divides by zero and gives NaN.
	 */
	void computeErrorStats(ArrayList<Solution> samples) throws COptQuestException
	{
		for (int i = 0; i < samples.size(); ++i)
			meanValue += samples.get(i).getObjectiveValue();

		meanValue /= samples.size();

		for (int i = 0; i < samples.size(); ++i)
		{
			Solution sol = samples.get(i);
			double error = computeError(sol);
			meanError += Math.abs(error - sol.getObjectiveValue());
		}
		
		meanError /= samples.size();
		sampleCount = samples.size();
	}
	
	double stepSize = 100;
	
	/**
	 * Running mean: with sampleCount 3, meanError 2 and a new error 6 the result is 2*3/4 + 6/4 =
	 * 3, and the count becomes 4.
	 */
	void updateMeanError(Solution sol) throws COptQuestException
	{
		double error = Math.abs(computeError(sol) - sol.getObjectiveValue());
		if (sampleCount == 0)
		{
			sampleCount = 1;
			meanError = error;
			if (COptQuestException.controlFlag == 0)
				return;
		}
		meanError *= (double)sampleCount/(double)(sampleCount + 1);
		meanError += error/(double)(sampleCount + 1);
		sampleCount++;
	}
	
	double computeError(Solution sol) throws COptQuestException
	{
		// Bounds 0..10 give middle 5 and width 5, so the value 7.5 maps to 0.5.
		Solution norm = new Solution(problem);
		for (int j = 0; j < problem.variables.size(); ++j)
		{
			COptQuestVariable var = problem.variables.get(j);
			
			double val = sol.getValue(var);
			
			double middle = 0.5*(var.GetLowerBound() + var.GetUpperBound());
			double width = 0.5*(var.GetUpperBound() - var.GetLowerBound());
			
			val = (val - middle)/width;
			norm.setValue(var, val);			
		}
		
		// Despite the name, this returns the model's predicted objective, and callers compare it
		// with the observed one.
		double error = meanValue;
		for (int k = 0; k < effects.size(); ++k)
		{
			error += effects.get(k).evaluate(norm);
		}

		return error;
	}
	
	void runEvaluation() throws COptQuestException
	{
		if (problem.bestSolution == null)
			return;

		// The search starts from the current best solution and gets this analysis to work on.
		Candidate c = new Candidate(problem);
		c.solution = problem.bestSolution;

		NelderMeadSearch srch = new NelderMeadSearch(problem, tolerance);
		srch.setStart(c);
		srch.runAnalysisSearch(this);
	}
	
	void applyPredictor() throws COptQuestException
	{
		if (problem.predictors == null)
			return;

		// The cast relies on getPredictor returning an instance of the requested class.
		COptQuestPredictor ds = problem.predictors.getPredictor(COptQuestDOEPredictor.class);
		if (ds == null)
			return;

		ds.setDefinition(problem);
		((COptQuestDOEPredictor)ds).analyze(this);
	}
	
	/**
	 * Each call appends one estimator per variable, and every estimator shares the same effects
	 * list. A second call doubles the gradient, since computeGradient sums them all.
	 */
	void createEstimators()
	{
		for (int i = 0; i < problem.variables.size(); ++i)
			estimators.add(new EffectEstimator(problem, problem.variables.get(i), effects));
	}
	
	Solution computeGradient(Solution sol) throws COptQuestException
	{
		// With no estimators every component stays 0.
		Solution gradient = new Solution(problem);
		
		for (int i = 0; i < problem.variables.size(); ++i)
		{
			COptQuestVariable var = problem.variables.get(i);
			double grad = 0;
			
			for (int j = 0; j < estimators.size(); ++j)
				grad += estimators.get(j).partialDerivative(sol, var);
			
			gradient.setValue(var, grad);
		}
		
		return gradient;
	}

	private ArrayList<TermCombination> effects = new ArrayList<TermCombination>();
	private ArrayList<EffectEstimator> estimators = new ArrayList<EffectEstimator>();
	private double meanError = 0;
	private double meanValue;
	/**
	 * Number of samples behind meanError; 0 makes the next update set meanError outright.
	 */
	int sampleCount = 0;
	
	ProblemDefinition problem;
	double tolerance;
}
