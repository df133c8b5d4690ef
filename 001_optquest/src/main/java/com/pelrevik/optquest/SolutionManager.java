package com.pelrevik.optquest;

public class SolutionManager
{
	// the owning engine
	private CommonUtils optimizer; // weak reference

	// the feasible, infeasible and rejected solutions
	private SolutionPool feasible = null;
	private SolutionPool infeasible = null;
	private SolutionPool rejected = null;

	SolutionManager(CommonUtils optimizer)
	{
		this.optimizer = optimizer;
		// All three pools exist from construction onward, so the count methods never meet null.
		initLists();
	}
	private void initLists()
	{
		// create the lists
		feasible = new SolutionPool(this.optimizer,"FeasibleSolutions");
		infeasible = new SolutionPool(this.optimizer,"InfeasibleSolutions");
		rejected = new SolutionPool(this.optimizer,"RejectedSolutions");
	}
	/**
	 * Each solution goes into exactly one pool; invalid beats infeasible when choosing which.
	 */
	synchronized void add(Solution solution) throws COptQuestException
	{
		// make sure the incoming solution is persistent
		solution.lock();

		// invalid solutions are rejected, the others go to one of the two primary lists
		if (solution.isInvalid())
		{
			rejected.addSolution(solution);
		}
		else if (solution.isFeasible())
		{
			feasible.addSolution(solution);
		}
		else
		{
			infeasible.addSolution(solution);
		}
	}
	synchronized void addRejected(Solution solution) throws COptQuestException
	{
		solution.lock();
		rejected.addSolution(solution);
	}

	// get total counts of solutions
	/**
	 * Get number of accepted solutions.
	 */
	public synchronized int countAccepted() { return feasible.size()+infeasible.size(); }
	/**
	 * Get number of feasible solutions.
	 */
	synchronized int countFeasible() { return feasible.size(); }
	/**
	 * Get number of infeasible solutions.
	 */
	synchronized int countInfeasible() { return infeasible.size(); }
	/**
	 * Get number of rejected solutions.
	 */
	synchronized int countRejected() { return rejected.size(); }
	/**
	 * Get number of all solutions.
	 */
	synchronized int countAll() { return feasible.size()+infeasible.size()+rejected.size(); }

	/**
	 * Get the absolute solution by index.
	 */
	synchronized Solution getSolution(int index)
	{
		// Indexes run across the pools in order feasible, infeasible, rejected, each shifted by
		// the sizes of the pools before it.
		Solution solution = null;
		solution = feasible.getRanked(index);
		if (solution == null)
		{	solution = infeasible.getRanked(index-feasible.size());
		}
		if (solution == null)
		{	solution = rejected.getRanked(index-feasible.size()-infeasible.size());
		}
		return solution;
	}
	/**
	 * Get the solution at the given position across the three lists.
	 *
	 * @throws COptQuestException if no solution is found
	 */
	public synchronized Solution getSolutionAt(int IDX) throws COptQuestException
	{
		Solution pSolution = null; int useIndex;

		// an exception is thrown if all three scans fail
		pSolution = feasible.getSolution(IDX);
		if (pSolution == null)
		{	pSolution = infeasible.getSolution(IDX-feasible.size());
		}
		if (pSolution == null)
		{	pSolution = rejected.getSolution(IDX-feasible.size()-infeasible.size());
		}
		// Unlike getSolution, a miss here throws instead of returning null.
		if (pSolution == null)
			throw new COptQuestException(-10000,"EvaluatedSolutionManager.GetSolutionAt() solution not found.");
		return pSolution;
	}
	/**
	 * Get the best solution.
	 *
	 * @return best solution
	 */
	public synchronized Solution getBest()
	{
		// A feasible best always wins over an infeasible one.
		Solution sln = feasible.getBest();
		if (sln == null)
		{
			sln = infeasible.getBest();
		}
		return sln;
	}

	synchronized Solution getSolutionById(int id)
	{
		Solution sln = feasible.findByIndex(id);
		if (sln == null)
		{
			sln = infeasible.findByIndex(id);
		}
		if (sln == null)
		{
			sln = rejected.findByIndex(id);
		}
		return sln;
	}

	// scan the three lists looking for a solution within the given distance
	synchronized Solution findSolution(Solution findme, double dist)
	{
		Solution pOldSolution = feasible.findEquivalent(findme,dist);
		if (pOldSolution == null)
		{	pOldSolution = infeasible.findEquivalent(findme,dist);
		}
		if (pOldSolution == null)
		{	pOldSolution = rejected.findEquivalent(findme,dist);
		}
		return pOldSolution;
	}

	// sample count of the matching solution, or 0 if there is none
	synchronized int getSolutionIndex(Solution findme)
	{	Solution pOldSolution = findSolution(findme,0.0);
		// Requires an exact match at distance 0.
		if (pOldSolution != null)
			return pOldSolution.getSampleCount();
		else
			return 0;
	}

	// scan the three lists looking for a solution within the given distance
	synchronized boolean containsSolution(Solution findme, double dist)
	{
		if (feasible.containsEquivalent(findme,dist))
			return true;
		if (infeasible.containsEquivalent(findme,dist))
			return true;
		if (rejected.containsEquivalent(findme,dist))
			return true;

		return false;
	}

	// recalculate the frontier objective values of the feasible solutions
	synchronized void updateObjectives() throws COptQuestException
	{
		Solution sln;

		if (this.optimizer.isFrontierMultiObjective())
		{
			COptQuestFrontierMultiObjective mo = (COptQuestFrontierMultiObjective)this.optimizer.getObjective();

			// update the feasible list
			for (int nfe = 0; nfe < feasible.size(); ++nfe)
			{
				sln = feasible.getSolution(nfe);
				mo.calculateObjective(sln);
			}
		}
	}

	// move all solutions to the list that matches their current bounds, constraints and feasibility
	synchronized void refresh() throws COptQuestException
	{
		int nfe;

		// Loops run backward because solutions are removed from the list while it is being walked.
		for (nfe = feasible.size()-1; nfe >= 0; --nfe)
		{
			Solution sln = feasible.getSolution(nfe);
			// Out-of-bounds solutions skip constraint checks and notifyObjectives.
			if (!sln.variablesWithinBounds(1.0e-5))
			{
				// remove the solution from the current list if its no longer in bounds
				feasible.removeSolution(sln);

				// move it to the rejected list
				rejected.addSolution(sln);

				// go to the next one
				continue;
			}

			// re-evaluate the string constraints whose equations changed
			for (COptQuestStringConstraint constraint : optimizer.stringConstraints)
			{
				if (constraint.isEquationChanged())
					constraint.evaluateRequirements(sln);
			}

			// reject it if the constraints no longer hold
			if (!sln.constraintsSatisfied(false))
			{
				// remove the solution from the current list
				feasible.removeSolution(sln);

				// move it to the rejected list
				rejected.addSolution(sln);
			}
			// move it to the infeasible list if it is no longer feasible
			else if (!sln.isFeasible())
			{
				// remove the solution from the current list
				feasible.removeSolution(sln);

				// move it to the infeasible list
				infeasible.addSolution(sln);
			}

			// notify any changed objectives
			notifyObjectives(sln);
		}

		for (nfe = infeasible.size()-1; nfe >= 0; --nfe)
		{
			Solution sln = infeasible.getSolution(nfe);
			if (!sln.variablesWithinBounds(1.0e-5))
			{
				// remove the solution from the current list if its no longer in bounds
				infeasible.removeSolution(sln);

				// move it to the rejected list
				rejected.addSolution(sln);

				// go to the next one
				continue;
			}

			// re-evaluate the string constraints whose equations changed
			for (COptQuestStringConstraint constraint : optimizer.stringConstraints)
			{
				if (constraint.isEquationChanged())
					constraint.evaluateRequirements(sln);
			}

			// reject it if the bounds or constraints no longer hold
			if (!sln.variablesWithinBounds(1.0e-5) || !sln.constraintsSatisfied(false))
			{
				// remove the solution from the current list
				infeasible.removeSolution(sln);

				// move it to the rejected list
				rejected.addSolution(sln);
			}
			// move it to the feasible list if it became feasible
			else if (sln.isFeasible())
			{
				// remove the solution from the current list
				infeasible.removeSolution(sln);

				// move it to the feasible list
				feasible.addSolution(sln);
			}

			// notify any changed objectives
			notifyObjectives(sln);
		}

		// A rejected solution comes back only when it is valid, within bounds and satisfies its
		// constraints.
		for (nfe = rejected.size()-1; nfe >= 0; --nfe)
		{
			Solution sln = rejected.getSolution(nfe);
			notifyObjectives(sln);

			// re-evaluate the string constraints whose equations changed
			for (COptQuestStringConstraint constraint : optimizer.stringConstraints)
			{
				if (constraint.isEquationChanged())
					constraint.evaluateRequirements(sln);
			}

			// keep it rejected unless it is valid and within bounds and constraints
			if (!sln.variablesWithinBounds(1.0e-5) ||
					!sln.constraintsSatisfied(false) || sln.isInvalid())
				continue;

			// remove the solution from the rejected list
			rejected.removeSolution(sln);

			// time to stuff it back into place
			if (sln.isFeasible())
			{
				feasible.addSolution(sln);
			}
			else
			{
				infeasible.addSolution(sln);
			}
		}

		// mark the lists as unsorted
		feasible.sorted = false;
		infeasible.sorted = false;

		// now reset the best solutions
		if (countAccepted() >= 1)
		{
			feasible.updateBest();
			infeasible.updateBest();

			// Passes 1 and countAccepted to getSolution, which indexes across the pools.
			Solution sln = getSolution(1);
			optimizer.setBestSolution(sln);
			sln = getSolution(countAccepted());
			optimizer.setBestFeasible(sln);
		}
		else
		{
			optimizer.setBestSolution(null);
			optimizer.setBestFeasible(null);
		}
	}
	private void notifyObjectives(Solution sln) throws COptQuestException
	{
		// re-evaluate the objective for the solution when it has changed
		if (optimizer.getObjective() instanceof COptQuestFrontierMultiObjective)
		{
			optimizer.getObjective().evaluate(sln);
		}
		else
		if (optimizer.getObjective() instanceof COptQuestWeightedMultiObjective &&
				optimizer.getObjective().isChanged())
			optimizer.getObjective().evaluate(sln);
		for (COptQuestSingleObjective objective : optimizer.getSingleObjectives())
		{
			if (objective.isChanged())
				optimizer.getObjective().evaluate(sln);
		}
	}
	synchronized void clearFeasible()
	{
		feasible.resetSorted();
		infeasible.resetSorted();
	}
	synchronized void resetFeasible()
	{
		feasible.persist();
	}
}
