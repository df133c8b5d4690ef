package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;

//Maintains collection of solutions and provides sorted access.
//Also tracks the best solutions.
class SolutionPool
{
	private CommonUtils problem;
	private String name;
	/**
	 * Every solution is also in exactly one bucket keyed by its encoded discrete index;
	 * removeSolution must update both.
	 */
	private ArrayList<Solution> solutions=null; 	
	private Solution best = null;
	boolean sorted = false;

	//Bucket of solutions that share the same combination of discrete variables
	private AttributeMap<Integer, SolutionGroup> buckets = new AttributeMap<Integer, SolutionGroup>();

	SolutionPool(CommonUtils problem, String name)
	{
		this.name = name;
		this.problem = problem;
		solutions = new ArrayList<Solution>();
	}

	// Efficient-frontier use (CommonUtils.solutionPool): each entry is a frontier point and current
	// is the one add sets. A point only takes solutions that meet the constraint right-hand sides
	// and requirement bounds in force when it was set.
	private int current = 0;
	private ArrayList<Boolean> pointFeasible = new ArrayList<Boolean>();
	private ArrayList<AttributeMap<Object, double[]>> pointBounds = new ArrayList<AttributeMap<Object, double[]>>();

	SolutionPool(CommonUtils problem)
	{
		this(problem, "EfficientFrontier");
		// The first point starts empty, so the frontier always reports at least one point.
		solutions.add(null);
		pointFeasible.add(false);
		pointBounds.add(null);
	}

	// Sets the current point to the solution, bounded by the current constraints and requirements
	void add(Solution s)
	{
		AttributeMap<Object, double[]> bounds = null;
		if (s != null)
		{
			bounds = new AttributeMap<Object, double[]>();
			for (COptQuestConstraint c : problem.getConstraints())
				bounds.put(c, new double[] {c.GetRHS()});
			for (COptQuestRequirement r : problem.getRequirements())
				bounds.put(r, new double[] {r.GetLowerBound(), r.GetUpperBound()});
		}
		solutions.set(current, s);
		pointBounds.set(current, bounds);
		pointFeasible.set(current, s != null && meetsBounds(s, bounds, true));
	}

	// Offers the solution to every point; a point takes it if it is feasible there and the point's
	// solution is not, or if both agree on feasibility and it is better
	void offer(Solution s)
	{
		for (int p = 0; p < solutions.size(); p++)
		{
			AttributeMap<Object, double[]> bounds = pointBounds.get(p);
			if (bounds == null || !meetsBounds(s, bounds, false))
				continue;
			boolean feasible = meetsBounds(s, bounds, true);
			if (pointFeasible.get(p) && !feasible)
				continue;
			if (pointFeasible.get(p) == feasible && !(problem.isUseSecondaryObjective() && !feasible
					? s.getTotalViolation() < solutions.get(p).getTotalViolation()
					: s.isBetterThan(solutions.get(p))))
				continue;
			solutions.set(p, s);
			pointFeasible.set(p, feasible);
		}
	}

	// Constraints only, or constraints and requirements, checked against the given bounds
	private boolean meetsBounds(Solution s, AttributeMap<Object, double[]> bounds, boolean withRequirements)
	{
		for (Object key : bounds.keySet())
		{
			if (key instanceof COptQuestConstraint && !((COptQuestConstraint)key).isSatisfied(s, bounds.get(key)[0], false))
				return false;
			if (withRequirements && key instanceof COptQuestRequirement
					&& !((COptQuestRequirement)key).isSatisfiedBy(s, bounds.get(key)[0], bounds.get(key)[1]))
				return false;
		}
		return true;
	}

	// Moves on to a new point, which starts as the current one
	void finish()
	{
		solutions.add(solutions.get(current));
		pointFeasible.add(pointFeasible.get(current));
		pointBounds.add(pointBounds.get(current));
		current++;
	}

	boolean isAvailable(int index)
	{
		return pointFeasible.get(index);
	}


	// Adds a solution; the sorted ordering is rebuilt on the next ranked access
	void addSolution(Solution to_add) throws COptQuestException
	{
		// add to list
		solutions.add(to_add);
		
		//Add to bucket	
		int index = to_add.getEncodedIndex();
		
		SolutionGroup bucket = buckets.get(index);
		if (bucket != null) 
			bucket.addMember (to_add);
		else {
			SolutionGroup grp = new SolutionGroup(index);
			grp.addMember(to_add);
			buckets.put(index, grp);			
		}
		// Adding clears the sorted flag; getRanked sorts again when needed.
		sorted = false;
		
		trackBest (to_add);
	}	

	Solution getBest()
	{
		return best;
	}

	int size()
	{
		return solutions.size();
	}
	
	void removeSolution(Solution s) 
	{
		// best is not recomputed here, so it can still point to a removed solution until
		// updateBest runs.
		solutions.remove(s);
		SolutionGroup bucket = buckets.get(s.getEncodedIndex());
		if (bucket != null) {
			bucket.getMembers().remove(s);
		}
	}

	Solution getSolution(int cnt)
	{
		if (cnt > solutions.size() - 1)
			return null;
		return solutions.get(cnt);
	}

	
	/**
	 * Looks up by tie-break rank, and also checks best because best may no longer be in the list.
	 */
	Solution findByIndex(int iterationCount)
	{
		for (Solution s : solutions)
		{
			if (s.getTieBreakRank() == iterationCount)
				return s;
		}
		if (best != null && best.getTieBreakRank() == iterationCount)
			return best;
		return null;
	}

	Solution getRanked(int ranking)
	{
		// check if we are sorted - if not sort now
		if (!sorted)
		{
			// Uses Solution's natural order; rank 1 is the first element.
			Collections.sort(solutions);			
			sorted = true;
		}
		if (ranking > 0 && ranking <= solutions.size())
		{
			return solutions.get(ranking - 1);
		}
		else
			return null;
	}

	void updateBest()
	{
		best = getRanked(1);
	}
	
	boolean containsEquivalent (Solution s, double tolerance)
	{
		return findEquivalent(s, tolerance) != null;
	}
	
	Solution findEquivalent (Solution target, double tolerance)
	{
		// The encoded index is computed first so the bucket lookup uses the target's current
		// discrete values.
		target.computeEncodedIndex();
		
		//solutions groups by variables - no need to compare if no duplicates are allowed 
		//or if there are no solutions in the collection
		if (!problem.parameters.bDUPLICATESALLOWED || this.solutions.size() == 0) {			
			return null;
		}

		int index = target.getEncodedIndex();
						
		SolutionGroup bucket = buckets.get(index);
		//If we have seen this combination need to check if it is within tolerance
		if (bucket !=null)
		{
			//otherwise check if any are within degeneracy levels
			for (Solution s2 : bucket.getMembers())
			{				
				if (target.isWithinTolerance(s2, tolerance))
					return s2;					
			}
		}

		// no match
		return null;
	}

	private void trackBest (Solution toAdd)
	{
		if (best == null)
		{
			//Don't use solution pool method as there might not be other variables in the pool
			best = toAdd;
		}
		else if (problem.getObjective().IsMinimize())
		{
			// Strict comparison, so on ties the earlier solution stays best.
			if (toAdd.getObjectiveValue() < best.getObjectiveValue())
				best = toAdd;
		}
		else if (toAdd.getObjectiveValue() > best.getObjectiveValue())
			best = toAdd;
	}

	String getName()
	{
		return this.name;
	}

	void resetSorted()
	{
		sorted = false;
	}
	
	void persist ()
	{
		problem.timer.computeStatistics(buckets, problem);
	}
}
