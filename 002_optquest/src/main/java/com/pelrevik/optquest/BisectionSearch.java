/*
 * Searches one variable at a time, driven by repeated searchStep calls that each submit at most
 * one trial and return while that trial awaits evaluation. First nextProbe sends two trials per
 * variable from a common base point, with that variable at its upper bound and then at its lower
 * bound, and records both objectives. sortByRange then orders the variables by the spread between
 * those two objectives. bisectionStep brackets each variable in that order, starting from the
 * current best solution, and halves the bracket for a set number of steps. Passes over all
 * variables repeat while the best solution keeps improving.
 */
package com.pelrevik.optquest;

class BisectionSearch extends SearchMethod
{
	/**
	 * Set once sortByRange has run, so the ordering is computed only after every probe has
	 * finished.
	 */
	private boolean rangesReady = false;
	/**
	 * Objective of each variable's upper-bound probe, indexed by iterator position; lowerValues
	 * holds the lower-bound probe the same way.
	 */
	private double[] upperValues = null;
	private double[] lowerValues = null;
	private double[] ranges = null;
	/**
	 * Variable indexes rearranged by sortByRange; orderPos walks through them during bisection.
	 */
	private int[] order = null;
	private int orderPos = -1;
	private boolean exhausted = false;
	/**
	 * Starts at 1 so the first nextProbe call rolls over to phase 0 of variable 0; phase 0 probes
	 * the upper bound and phase 1 the lower bound.
	 */
	private int phase = 1;
	private int varIndex = -1;
	private COptQuestVariable currentVariable = null;
	/**
	 * The last submitted solution; while it is unevaluated, both nextProbe and bisectionStep
	 * return at once to wait for it.
	 */
	private Solution trial = null;
	private boolean stopped = false;
	private Solution upperSolution = null;
	private Solution lowerSolution = null;
	private Solution baseSolution = null;
	private VariableIterator iterator = null;
	/**
	 * Bisection steps spent on the current variable; once it passes TOC_NUMBISEARCH the search
	 * moves to the next variable in order.
	 */
	private int stepCount = 0;
	/**
	 * Best solution at the start of a pass over all variables, used to decide whether another pass
	 * should run.
	 */
	private Solution lastBest = null;
	/**
	 * Reported by isFinished; set when searchStep finds neither probing nor bisection has anything
	 * more to submit.
	 */
	private boolean done = false;

	BisectionSearch(ProblemDefinition definition)
	{
		super(definition);
	}
	
	/**
	 * Builds the variable iterator and sizes the per-variable arrays; returns false when there are
	 * no variables, which makes searchStep stop.
	 */
	private boolean initArrays(ProblemDefinition definition)
	{
		iterator = new VariableIterator(definition, 2);
		int var = iterator.count();
		if (var <= 0)
		{
			return false;
		}
		upperValues = new double[var];
		lowerValues = new double[var];
		ranges = new double[var];
		order = new int[var];

		return true;
	}

	@Override
	void searchStep(int stepNum) throws COptQuestException
	{
		// Does nothing once a stop has been both requested and confirmed.
		if (definition.stopRequested && definition.stopConfirmed)
		{
			return;
		}
		// Runs only when the bTOC option is on, the search is not suppressed and the problem has
		// no permutations; otherwise it sets stopped without setting done.
		if (definition.options.bTOC && !definition.tocSuppressed && !definition.hasPermutations())
		{ 
			if (upperValues == null)
			{
				if (!initArrays(definition))
				{
					stopped = true;
					return;
				}
			}
			// first probe every variable at its bounds
			if (!exhausted)
			{
				// nextProbe returns true while a probe is pending, so each call ends here until
				// every variable has been probed.
				if (nextProbe())
				{
					return;
				}
			}
			if (!stopped) {
				if (!rangesReady)
				{
					sortByRange();
				}
			}
			if (!stopped)
			{
				// True means a bisection trial is awaiting evaluation; false means the search has
				// stopped, so done is set.
				if (bisectionStep())
				{
					return;
				}
			}
			done = true;
			return;
		}
		else
		{
			stopped = true;
			return;
		}
	}
	
	/**
	 * For each variable, submits the best solution with that variable at its upper bound, then at
	 * its lower bound, then unchanged as a base; after that, each evaluated trial replaces one end
	 * of the bracket and the next trial sits at its midpoint.
	 */
	private boolean bisectionStep() throws COptQuestException
	{
		while (true)
		{
			if (stopped)
			{
				return false;
			}
						
			if (trial != null && !trial.isEvaluated()) {
				return true;
			}
			double mid = 0.0;
				
			stepCount++;
			// Example: with TOC_NUMBISEARCH at 5, the sixth step moves to the next variable and
			// clears the bracket; after the last variable, a new pass starts only if the best
			// solution beat lastBest.
			if (stepCount > this.definition.options.TOC_NUMBISEARCH)
			{
				stepCount = 0;
				orderPos++;
				if (orderPos >= iterator.count())
				{
					Solution minZ = definition.results.getBest();
					if (minZ == null)
					{
						stopped = true;
						return false;
					}
					if (minZ.isBetterThan(lastBest))
					{
						orderPos=0;
						lastBest = minZ;
					}
					else
					{
						stopped = true;
						return false;
					}
				}
				varIndex = order[orderPos];
				currentVariable = iterator.get(varIndex);
				upperSolution = null;
				lowerSolution = null;
			}
			
			// Requiring baseSolution here means the base trial itself is the first one folded into
			// the bracket.
			if (trial != null && upperSolution != null && lowerSolution != null && baseSolution != null)
			{
				// the last trial replaces the side it improves, otherwise a random side
				if (trial.isBetterThan(lowerSolution))
				{
					lowerSolution = trial;
				}
				else if (trial.isBetterThan(upperSolution))
				{
					upperSolution = trial;
				}
				else if (definition.random.nextBit() == 0)
				{
					lowerSolution = trial;
				}
				else
				{
					upperSolution = trial;
				}
				// Example: a lower value of 2 and an upper value of 10 give mid 2 + (10 - 2) / 2 =
				// 6.
				mid = lowerSolution.getValue(currentVariable) + ((upperSolution.getValue(currentVariable) - lowerSolution.getValue(currentVariable)) / 2.0);
			}
			
			Solution minZ = definition.results.getBest();
			if (minZ == null)
			{
				stopped = true;
				return false;
			}
			// Each trial starts from the current best, so only currentVariable differs from it;
			// while only the base is missing, the trial is an unchanged copy of the best.
			trial = new Solution(definition);
			trial.copyFrom(minZ);
			if (upperSolution == null)
			{
				trial.setValue(currentVariable, currentVariable.GetUpperBound());
			}
			else if (lowerSolution == null)
			{
				trial.setValue(currentVariable, currentVariable.GetLowerBound());
			}
			else if (baseSolution != null)
			{
				trial.setValue(currentVariable, mid);
			}
			// The tag lists ids in the order best, upper, base, lower, with 0 for any not yet set.
			VariableFlag flag = new VariableFlag();
			flag.addSolutionId(minZ.getId());
			if (upperSolution != null)
			{
				flag.addSolutionId(upperSolution.getId());
			}
			else
			{
				flag.addSolutionId(0);
			}
			if (baseSolution != null)
			{
				flag.addSolutionId(baseSolution.getId());
			}
			else
			{
				flag.addSolutionId(0);
			}
			if (lowerSolution != null)
			{
				flag.addSolutionId(lowerSolution.getId());
			}
			else
			{
				flag.addSolutionId(0);
			}
			flag.setType(51);
			flag.setVariable(currentVariable);
			SolutionSubmitter step = new SolutionSubmitter(definition, source);
			trial = step.submit(definition, trial, flag);
			// A null from submit ends the search.
			if (trial == null)
			{
				stopped = true;
				return false;
			}

			// The first three submits fill the upper end, the lower end and the base in turn;
			// continue loops back, which returns at once because the new trial is unevaluated.
			if (upperSolution == null)
			{
				upperSolution = trial;
				continue;
			}
			if (lowerSolution == null)
			{
				lowerSolution = trial;
				continue;
			}
			if (baseSolution == null)
			{
				baseSolution = trial;
				continue;
			}
		}
	}
	
	/**
	 * Moves through two probes per variable, recording each evaluated probe's objective before
	 * submitting the next; returns false once every variable has been probed.
	 */
	private boolean nextProbe() throws COptQuestException
	{
		while (true) {
			if (exhausted)
			{
				return false;
			}

			if (trial != null)
			{
				if (trial.isEvaluated()) {
					BitBuffer tag = trial.getTag();
					if (tag != null && tag instanceof VariableFlag)
					{
						VariableFlag vTag = (VariableFlag) trial.getTag();
						int currentVarIndex = 0;
						// Finds the probed variable's position by matching the tag's variable
						// against the iterator; it stays 0 if nothing matches.
						iterator.reset();
						while (iterator.hasNext()) // for each variable
						{
							if (vTag.getVariable() == iterator.next())
							{
								currentVarIndex = iterator.index();   
							}
						}
						// The enabled flag marks the upper-bound probe, so its objective goes to
						// upperValues.
						if (vTag.isEnabled())
						{
							upperValues[currentVarIndex] = trial.getObjective();
						} else
						{
							lowerValues[currentVarIndex] = trial.getObjective();
						}
					}
				} else
				{
					return true;
				}
			}

			// Trace: phase 1 rolls over to 0 and varIndex advances; phase 0 becomes 1 on the same
			// variable.
			phase++;

			if (phase > 1)
			{
				phase = 0;
				varIndex++;
			}
			if (varIndex >= iterator.count())
			{
				exhausted = true;
				return false;
			}

			currentVariable = iterator.get(varIndex);
			trial = new Solution(definition);
			VariableFlag check = new VariableFlag();
			check.setType(8);
			check.setVariable(currentVariable);
			iterator.reset();
			while (iterator.hasNext()) // for each variable
			{

				COptQuestVariable v = iterator.next();
				double sol;
				// Every other variable sits at its lower bound or at its midpoint; for example,
				// bounds 0 and 10 give 5.
				if (definition.startAtLowerBound)
				{
					sol = v.GetLowerBound();
				} else
				{
					sol = v.GetLowerBound() + ((v.GetUpperBound() - v.GetLowerBound()) / 2.0);
				}
				trial.setValue(v, sol);
			}
			if (phase == 0)
			{
				trial.setValue(currentVariable, currentVariable.GetUpperBound());
				check.enable();
			}
			if (phase == 1)
			{
				trial.setValue(currentVariable, currentVariable.GetLowerBound());
				check.disable();
			}

			SolutionSubmitter step = new SolutionSubmitter(definition, source);
			trial = step.submit(definition, trial, check);
		}
	}
	
	/**
	 * Example: objectives of 12 at the upper probe and 5 at the lower give a range of 7; order
	 * starts as the identity and Sorter rearranges it using ranges as keys. Also resets trial and
	 * records the best as lastBest, stopping when there is no best yet.
	 */
	private void sortByRange() throws COptQuestException
	{
		for (int i = 0; i < iterator.count(); i++) {
			ranges[i] = Math.abs(upperValues[i] - lowerValues[i]);
			order[i] = i;
		}

		Sorter.sort(0, iterator.count() - 1, order, ranges);

		orderPos = 0;
        varIndex = order[orderPos];
        trial = null;
        lastBest = definition.results.getBest();
        if (lastBest == null) {
        	stopped = true;
        }
        rangesReady = true;
	}

	@Override
	boolean isFinished()
	{
		return done;
	}
}
