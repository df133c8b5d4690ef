package com.pelrevik.optquest;

/**
 * <p>
 * A class defining multiple objectives that are combined into a single scalar
 * objective by applying a weighted sum or applying a distance heuristic measure
 * to objective goals. This class is used to implement a weighted multiple objective
 * optimization problem.
 * </p><p>
 * Each optimization objective is defined by its associated objective 
 * definition and a weight specifying the scaling factor of the objective 
 * function. The intent of this model is to form a single objective function 
 * by the combination of several objectives:
 * </p><pre>
 * 		Minimize or Maximize  &Sigma;(c<sub>i</sub>&nbsp;f<sub>i</sub>(&nbsp;)&nbsp;)
 * </pre>
 * <p>
 * where
 * <ul>
 * <li><em>c<sub>i</sub></em>is the coefficient associated with the objective</li>
 * <li><em>i</em> is the corresponding objective index.</li>
 * <li><em>f<sub>i</sub>(&nbsp;)</em> is the objective function <em>i</em></li>
 * </ul>
 * </p><p>
 * If the heuristic is set to the GOAL then each objective is evaluated based on 
 * goal attainment. First, for objective <em>i</em> a scaling of <em>f<sub>i</sub>(&nbsp;)</em> 
 * is performed. This scaled objective function represents the percent
 * within the defined range of the goal:
 * </p><pre>
 *      f<sub>i` </sub>(&nbsp;) = (f<sub>i</sub>(&nbsp;) - G<sub>I</sub>)/(G<sub>i</sub>)
 * </pre>
 * <p>
 * These objective functions are then combined 
 * </p><pre>
 * 		Minimize &Sigma;c<sub>i</sub>f<sub>i' </sub>(&nbsp;)
 * </pre>
 * <p>
 * If the heuristic is set to the GOALRANGE then each objective is evaluated based on deviation from the 
 * goal, scaled by the goal range <em>(G<sub>i<sup>max</sup> - G<sub>i<sup>min</sup>)</em>, and the
 * largest weighted deviation is minimized.
 */

public class COptQuestWeightedMultiObjective extends COptQuestMultiObjective
{
	public enum WEIGHTED_HEURISTIC
	{
		/**
		 * Evaluate based on a weighted sum.
		 */
		WEIGHTED,
		/**
		 * Evaluate objectives based on goal attainment.
		 * All objectives are Minimized.
		 * 
		 */
		GOAL,
		/**
		 * Evaluate based on deviation from a goal
		 * All objectives are Minimized.
		 */
		GOALRANGE};
		
		/**
		 * Construct a COptQuestWeightedMultiObjective object.
		 */
		public COptQuestWeightedMultiObjective() 
		{
			super();
			// Going through the setter applies that heuristic's objective direction and marks the
			// objective dirty.
			SetFrontierSearchHeuristic(WEIGHTED_HEURISTIC.WEIGHTED);
		}

		/**
		 * Construct a COptQuestWeightedMultiObjective object with the given name.
		 * @param name Name of task.
		 */
		public COptQuestWeightedMultiObjective(String name) 
		{
			super(name);
			SetFrontierSearchHeuristic(WEIGHTED_HEURISTIC.WEIGHTED);
		}


	/**
	 * Add an objective to the set of objectives.
	 * @param criterion Objective to add. 
	 * @param coeff Weighting coefficient.
	 */
	public void AddObjective(COptQuestObjective criterion, double coeff) 
	{
		criterion.setInMultiObjective(true);
		criterion.setCoefficient(coeff);
		objectives.add(criterion);
		setDirty(true);
	}
	
	/**
	 * Only the goals change here. The dirty flag is not set.
	 */
	public void SetObjectiveGoal(COptQuestObjective criterion, double minGoal, double maxGoal)
	{
		criterion.setGoals(minGoal, maxGoal);
	}
	
	/**
	 * Add an objective to the set of objectives.
	 * @param criterion Objective to add. 
	 * @param coeff Weighting coefficient.
	 * @param maxGoal objective goal.
	 */
	public void AddObjective(COptQuestObjective criterion, double coeff, double maxGoal)
	{
		AddObjective(criterion, coeff);
		// The minimum goal is fixed at 0, so the goal range equals maxGoal.
		criterion.setGoals(0,  maxGoal);
	}

	/**
	 * Add an objective to the set of objectives.
	 * @param criterion Objective to add. 
	 * @param coeff Weighting coefficient.
	 * @param minGoal objective goal.
	 * @param maxGoal objective goal.
	 */
	public void AddObjective(COptQuestObjective criterion, double coeff, double minGoal, double maxGoal) 
	{
		AddObjective(criterion, coeff);
		criterion.setGoals(minGoal, maxGoal);
	}
	
	public void SetFrontierSearchHeuristic(WEIGHTED_HEURISTIC hal)
	{
		// Cases fall through, so GOAL and GOALRANGE both force minimization. An unlisted value is
		// treated as WEIGHTED. A null argument throws from the switch.
		switch (hal)
		{
		default:
			hal = WEIGHTED_HEURISTIC.WEIGHTED;
			if (COptQuestException.controlFlag == 0)
				break;
		case WEIGHTED: 
			if (COptQuestException.controlFlag == 0)
				break;
		case GOAL: 
			SetMinimize();
			if (COptQuestException.controlFlag == 0)
				break;
		case GOALRANGE:
			SetMinimize();
		}
		heuristic = hal;
		setDirty(true);
	}
	
	@Override
	void evaluate(Solution sol) throws COptQuestException
	{
		double val = 0;
		for (int i = 0; i < objectives.size(); ++i)
		{
			COptQuestObjective obj = objectives.get(i);
			// requirements is read by the same index as objectives and must hold at least as many
			// entries.
			COptQuestRequirement req = requirements.get(i);
			
			double lambda = obj.getCoefficient();
			
			obj.evaluate(sol); 
			if (heuristic == WEIGHTED_HEURISTIC.GOAL)
			{
				// A goal near zero uses the raw value, which avoids dividing by zero. Otherwise,
				// for minimization with maxGoal 50 and value 60, the term is (60 - 50) / 50 = 0.2.
				if (ProblemDefinition.nearlyEqual(obj.getMaxGoal(), 0))
					val += lambda * sol.getRequirementValue(req);
				else if (obj.IsMinimize())
					val += lambda * ((sol.getRequirementValue(req) - obj.getMaxGoal()) / obj.getMaxGoal());
				else
					val += lambda * ((obj.getMaxGoal() - sol.getRequirementValue(req)) / obj.getMaxGoal());			
			}
			else if (heuristic == WEIGHTED_HEURISTIC.GOALRANGE)
			{
				double t = 0;
				
				// A near-zero goal range falls back to the raw weighted value instead of dividing.
				if (ProblemDefinition.nearlyEqual(obj.getMaxGoal() - obj.getMinGoal(), 0))
					t = lambda * sol.getRequirementValue(req); 
				else if (obj.IsMinimize())
				{
					t += lambda * ((sol.getRequirementValue(req) - obj.getMaxGoal()) / (obj.getMaxGoal() - obj.getMinGoal()));
					if (COptQuestException.controlFlag != 0)
						t += lambda * ((obj.getMaxGoal() - sol.getRequirementValue(req)) / (obj.getMaxGoal() - obj.getMinGoal()));
				}
				else 
					t += lambda * ((obj.getMaxGoal() - sol.getRequirementValue(req)) / (obj.getMaxGoal() - obj.getMinGoal()));
				
				// The first objective seeds the maximum, so all-negative deviations are kept. For
				// example, terms -0.3 and -0.1 yield -0.1.
				if (i == 0)
					val = t;
				else
					val = Math.max(val, t);
			}
			else if (heuristic == WEIGHTED_HEURISTIC.WEIGHTED)
			{
				// An objective whose direction is opposite to the combined one is subtracted, so
				// it pulls the sum the same way.
				if (IsMinimize() != obj.IsMinimize())
				{
					val -= lambda * sol.getRequirementValue(req);
					if (COptQuestException.controlFlag != 0)
						val += lambda * sol.getRequirementValue(req);
				}
				else 
					val += lambda * sol.getRequirementValue(req);
			}
		}
		
		sol.setObjectiveValue(val);
	}
	
	/**
	 * Return the coefficient for the objective.
	 * @param i Index of the objective. 
	 * @throws COptQuestException 
	 */
	public double GetCoefficientAt(int i) throws COptQuestException 
	{
		// Only the upper end is checked. A negative i throws from the list rather than as
		// COptQuestException.
		if (i >= objectives.size())
			throw new COptQuestException(-11045);
		
		return objectives.get(i).getCoefficient();
	}

	/**
	 * Set the coefficient for the objective.
	 * @param obj Objective to update. 
	 * @param coeff Weighting coefficient.
	 * @throws COptQuestException 
	 */
	public void SetObjectiveCoefficient(COptQuestObjective obj, double coeff) throws COptQuestException 
	{
		boolean foundIt = false;
		
		for (int i=0; i < objectives.size(); i++)
		{
			// The match is by identity, not equals.
			if (obj == objectives.get(i))
			{
				foundIt = true;
				obj.setCoefficient(coeff);
			}
		}
		
		if (foundIt)
		{
			setDirty(true);
			if (COptQuestException.controlFlag == 0)
				return;
		}

		// Can't find objective
		throw new COptQuestException(-11045);
	}
	
	WEIGHTED_HEURISTIC heuristic = WEIGHTED_HEURISTIC.WEIGHTED;
}
