/*
 * Holds one candidate point of an optimization run: its decision-variable values with normalized
 * copies, its objective and requirement outputs, its per-replication samples, and the bookkeeping
 * used for ranking, locking and timing. Values arrive through setValue or copyFrom. evaluate()
 * fills the objectives from the problem's objective objects, and recordSample() merges a
 * replication from another Solution and aggregates it again. isFeasible and compareWith rank
 * solutions once they are marked evaluated. improve() tries to make a point that breaks the linear
 * constraints feasible, using rounding, an optional nonlinear sub-search, and one heuristic chosen
 * by the problem's flags; two of those heuristics keep working arrays in the buffer returned by
 * problem.getMemory().
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Natural ordering comes from compareWith, while equals and hashCode use only hashKey, so two
 * solutions with identical values and objectives can sort as ties and still be unequal.
 */
public class Solution implements Comparable<Solution> 
{
	/**
	 * Problem definition used by this solution for variables, objectives, requirements,
	 * constraints, counters and the heuristic flags that improve() reads.
	 */
	final CommonUtils problem;

	/**
	 * Raw variable values indexed by variable ID; the heuristics below write this array directly
	 * as well as through setValueAt.
	 */
	private double[] variableValues;
	/**
	 * Each entry is (value - lower bound) / range and is refreshed only by setValueAt; code that
	 * assigns variableValues directly leaves the matching entry as it was.
	 */
	private double[] normalizedValues;

	/**
	 * One OutputValues per objective. The keys are fixed by initialize(), so setObjectiveValue and
	 * the history getters expect an objective that was registered there.
	 */
	private Map<COptQuestObjective,OutputValues> objectiveValues; 
	/**
	 * For each user-controlled variable, the value recorded for each replication, keyed by
	 * sequence number.
	 */
	private Attributes<COptQuestUserControlledVariable,Attributes<Integer,Double>> userVariableValues;
	private Attributes<COptQuestRequirement,OutputValues> requirementValues;

	/**
	 * Sequence numbers of the solutions whose samples recordSample has merged into this one.
	 */
	private Set<Integer> solutionIds;

	/**
	 * Result of getIndexFor when no index was recorded for the requested key; -1 until setIndex is
	 * called.
	 */
	private int index = -1;
	/**
	 * Maps a replication sequence number to the index of the solution that produced that
	 * replication.
	 */
	private Attributes<Integer,Integer> indexByKey;
	/**
	 * Set by shouldStop to the rule that ended replication: 1 for no stochastic targets,
	 * completion or the replication maximum, 2 for all targets met, 3 for a clearly worse
	 * objective.
	 */
	private int stage = 0;

	private int sampleCount = 0; /* Number of recorded replications */
	private int sequenceNumber = 0;

	/**
	 * Stored by setPenalizedObjective; getPenalizedObjective returns it only after the solution is
	 * marked evaluated.
	 */
	private double penalizedObjective;

	/**
	 * Radix-style key built by computeEncodedIndex from the variable values; the copy constructor
	 * carries it over.
	 */
	private int encodedIndex = 0;
	/**
	 * Secondary sort key for compareWith when objectives tie; lower ranks sort first, and -1 means
	 * unset.
	 */
	private int tieBreakRank = -1;
	private SearchMove tag = null;

	/**
	 * Read from the problem at construction. When true, two infeasible solutions are ordered by
	 * total requirement violation instead of by objective.
	 */
	private final boolean usePenaltyOrdering;

	/**
	 * While true, setValueAt throws, so setValue, copyFrom and applySelectionGroups fail on a
	 * solution held on a queue.
	 */
	private boolean locked = false;
	private boolean timing = false;
	/**
	 * Set by markInvalid or resetObjectives; an invalid solution always tests infeasible in
	 * isFeasible.
	 */
	private boolean invalid = false;
	/**
	 * Guards isFeasible, which throws while this is false, and getPenalizedObjective. evaluate()
	 * does not set it; markEvaluated does.
	 */
	private boolean evaluated = false;

	private ElapsedTimer timer = new ElapsedTimer();
	private int origin = -1;
	private SearchMetrics snapshot;
	private int depth;

	/**
	 * Static debug switches. With all of them false, getPenalizedObjective returns 0 without
	 * complaint, printInfeasibility prints nothing, and repairSolution and the rounding helpers
	 * skip their traces.
	 */
	private static boolean debugPenalties = false;
	private static boolean debugInfeasible = false;
	private static boolean debugTrace = false;

	/**
	 * Identity key drawn from AtomicSequence at construction and never changed. equals and
	 * hashCode depend on it alone, so a copy made by the copy constructor is a different key in
	 * hashed collections.
	 */
	private final int hashKey;

	/**
	 * Snapshot taken by saveValues; once it is present, getSearchValue reads from it instead of
	 * the live values.
	 */
	private double[] savedValues;

	/**
	 * Creates an empty solution: every variable value and normalized entry starts at 0.0, and
	 * every objective and requirement gets a fresh OutputValues.
	 */
	public Solution(CommonUtils aProblem) 
	{
		hashKey = (int) AtomicSequence.next();
		problem = aProblem;
		usePenaltyOrdering = aProblem.isUseSecondaryObjective();
		variableValues = new double[aProblem.getVariableCount()];
		normalizedValues = new double[aProblem.getVariableCount()];
		initialize();
	}

	/**
	 * Copy constructor: takes aSolution's non user-controlled variable values and objective values
	 * through copyFrom, plus its encodedIndex and tag. The evaluated and invalid flags,
	 * requirement values, samples, ranks and lock state start at their defaults, and hashKey is
	 * new.
	 */
	public Solution(CommonUtils aProblem, Solution aSolution) 
	throws COptQuestException
	{
		hashKey = (int) AtomicSequence.next();
		problem = aProblem;
		usePenaltyOrdering = aProblem.isUseSecondaryObjective();
		variableValues = new double[aProblem.getVariableCount()];
		normalizedValues = new double[aProblem.getVariableCount()];
		initialize();
		copyFrom(aSolution);
		encodedIndex = aSolution.encodedIndex;
		tag = aSolution.tag;
	}

	public Set<Integer> getSolutionIds()
	{
		return solutionIds;
	}

	/**
	 * Builds the per-solution containers from the problem definition. The LinkedHashMap keeps
	 * insertion order, so for a multi-objective problem each sub-objective comes before the
	 * combined objective, which is added last; evaluate() and recordSample iterate in that order.
	 */
	private void initialize()
	{
		indexByKey = new AttributeMap<Integer, Integer>(0,1);
		objectiveValues = new LinkedHashMap<COptQuestObjective, OutputValues>(1,1f);
		if(problem.getObjective() instanceof COptQuestMultiObjective)
		{
			for(COptQuestSingleObjective anObjective : ((COptQuestMultiObjective)problem.getObjective()).objectives)
			{
				objectiveValues.put(anObjective, new OutputValues());
			}
		}
		objectiveValues.put(problem.getObjective(), new OutputValues());

		requirementValues = new AttributeMap<COptQuestRequirement,OutputValues>(problem.getRequirements().size(),1);
		for(COptQuestRequirement aRequirement : problem.getRequirements())
		{
			requirementValues.put(aRequirement, new OutputValues());
		}

		// Only user-controlled variables get a sample map; other variables keep no per-replication
		// history.
		userVariableValues = new AttributeMap<COptQuestUserControlledVariable, Attributes<Integer,Double>>(0,1);
		for(COptQuestVariable aVariable : problem.getVariables())
		{
			if(aVariable instanceof COptQuestUserControlledVariable)
			{
				userVariableValues.put(
						(COptQuestUserControlledVariable)aVariable, 
						new AttributeMap<Integer,Double>(1,1));
			}
		}

		solutionIds = new HashSet<Integer>(0,1f);
	}

	/**
	 * Orders solutions best first. A feasible solution sorts before an infeasible one; two
	 * infeasible ones compare by getTotalViolation when penalty ordering is on; otherwise the
	 * objective is compared in the problem's direction, and ties fall back to tieBreakRank. With
	 * objective values 5 and 7 in a minimizing problem, the result is -1. If isFeasible throws,
	 * for example because either side is not evaluated, the exception is swallowed and the result
	 * is 0.
	 */
	public int compareWith(Solution aSolution)
	{
		int primaryObjective;
		try
		{
			if(isFeasible() && !aSolution.isFeasible())
			{
				return -1;
			}
			if(aSolution.isFeasible() && !isFeasible())
			{
				return 1;
			}
			// Two feasible solutions, or two infeasible ones without penalty ordering, fall
			// through to the objective comparison.
			if(usePenaltyOrdering && !isFeasible() && !aSolution.isFeasible())
			{
				primaryObjective = Double.compare(getTotalViolation(), aSolution.getTotalViolation());
			}
			else if(problem.getObjective().IsMinimize())
			{
				primaryObjective = Double.compare(getObjectiveValue(), aSolution.getObjectiveValue());
			}
			else
			{
				// The arguments are swapped so that, when maximizing, the larger objective gives a
				// negative result and sorts first.
				primaryObjective = Double.compare(aSolution.getObjectiveValue(), getObjectiveValue());
			}
			if(primaryObjective != 0)
			{
				return primaryObjective;
			}
			return Double.compare(tieBreakRank,aSolution.tieBreakRank);
		}
		catch(COptQuestException anException)
		{

		}
		return 0;
	}

	/**
	 * Compares only the problem's steppedVariables; each may differ by at most aTolerance times
	 * its range. With tolerance 0.01 and a range of 200, a gap of 2 passes and a gap of 2.5 fails.
	 * Other variables are ignored, and with no stepped variables the result is true.
	 */
	boolean isWithinTolerance(Solution aSolution, double aTolerance)
	{
		for(COptQuestVariable aVariable : problem.steppedVariables)
		{
			double varRange = aVariable.getVarRange();
			if(Math.abs(aSolution.getValueAt(aVariable.getID()) - variableValues[aVariable.getID()]) > aTolerance * varRange)
			{
				return false;
			}
		}
		return true;
	}

	public double getValue(COptQuestVariable aVariable)
	{
		return variableValues[aVariable.getID()];
	}

	public double getValueAt(int index)
	{
		return variableValues[index];
	}


	/**
	 * getNormalizedValue
	 * @info returns the value scaled to the variable's bounds
	 */
	public double getNormalizedValue(COptQuestVariable aVariable)
	{
		return normalizedValues[aVariable.getID()];
	}

	/**
	 * getNormalizedValueAt
	 * @info returns the value scaled to the variable's bounds
	 */
	public double getNormalizedValueAt(int anIndex)
	{
		return normalizedValues[anIndex];
	}

	/**
	 * Returns the value captured by saveValues whenever one exists, so the search keeps reading
	 * the saved point while the live values change; nothing in this class sets savedValues back to
	 * null.
	 */
	double getSearchValue(COptQuestVariable aVariable)
	{
		if(savedValues == null)
		{
			return variableValues[aVariable.getID()];
		}
		return savedValues[aVariable.getID()];
	}

	/**
	 * Reads the current aggregated value; the requirement must be one registered by initialize().
	 */
	double getRequirementValue(COptQuestRequirement aRequirement)
	{
		return requirementValues.get(aRequirement).getSolutionValue();
	}

	public void setValue(COptQuestVariable aVariable, double aValue) 
	throws COptQuestException
	{
		setValueAt(aVariable.getID(), aValue);
	}

	/**
	 * Stores aValue and refreshes its normalized copy. Bounds 10 and 20 with value 15 give (15 -
	 * 10) / 10 = 0.5. A range below 0.00001 is replaced by 1.0, so bounds 5 and 5 with value 5
	 * give 0. Values are not clamped, so a value outside the bounds gives a normalized value
	 * outside 0..1.
	 */
	public void setValueAt(int anIndex, double aValue) 
	throws COptQuestException
	{
		if(locked)
		{
			throw new COptQuestException(-10000, "Solution is locked because it is on a queue.");
		}

		variableValues[anIndex] = aValue;

		double varLB = problem.getVariable(anIndex).GetLowerBound();
		double varUB = problem.getVariable(anIndex).GetUpperBound();
		double varRange = varUB - varLB;
		if(varRange < 0.00001)
		{
			varRange = 1.0;
		}
		normalizedValues[anIndex] = (aValue - varLB)/ varRange;
	}

	/**
	 * Assigns all the non user controlled variable values and the objective
	 * values in the given solution to this one.
	 * 
	 * @param aSolution
	 */
	public void copyFrom(Solution aSolution) throws COptQuestException
	{
		// Only the first min(count) variable IDs are visited, so solutions built for problems with
		// different variable counts can still copy their shared prefix. Each value goes through
		// setValue, which applies the lock check and refreshes the normalized value.
		int numSharedVariables = Math.min(problem.getVariableCount(),aSolution.getVariableCount());
		for(int anIndex = 0; anIndex < numSharedVariables; anIndex++)
		{
			if(!(problem.getVariable(anIndex) instanceof COptQuestUserControlledVariable))
			{
				COptQuestVariable aVariable = problem.getVariable(anIndex);
				setValue(aVariable, aSolution.getValue(aVariable));
			}
		}

		// Every objective key of the source must also be a key of this map, because
		// setObjectiveValue looks it up without a null check; null keys are skipped.
		for(COptQuestObjective anObjective : aSolution.getObjectiveValueMap().keySet())
		{
			if(anObjective == null)
			{
				continue;
			}
			setObjectiveValue(anObjective, aSolution.getObjectiveValueMap().get(anObjective).getSolutionValue());
		}
	}

	/**
	 * Counterpart of copyFrom that copies only the user-controlled variables over the shared index
	 * range and leaves objectives alone.
	 */
	void copyUserVariablesFrom(Solution aSolution) throws COptQuestException
	{
		int numSharedVariables = Math.min(problem.getVariableCount(),aSolution.getVariableCount());
		for(int anIndex = 0; anIndex < numSharedVariables; anIndex++)
		{
			if(problem.getVariable(anIndex) instanceof COptQuestUserControlledVariable)
			{
				COptQuestVariable aVariable = problem.getVariable(anIndex);
				setValue(aVariable, aSolution.getValue(aVariable));
			}
		}
	}


	/**
	 * Compares only the primary objective in the problem's direction and ignores feasibility and
	 * tieBreakRank; equal values return false either way.
	 */
	public boolean isBetterThan(Solution aSolution)
	{
		int comparisonResult = Double.compare(getObjectiveValue(),aSolution.getObjectiveValue());

		if(problem.getObjective().IsMinimize())
		{
			return comparisonResult < 0;
		}
		return comparisonResult > 0;
	}

	public double getObjectiveValue()
	{
		COptQuestObjective anObjective = problem.getObjective(); 
		return objectiveValues.get(anObjective).getSolutionValue();
	}

	/**
	 * Unlike getObjectiveValue, an unregistered objective is reported as COptQuestException -11045
	 * instead of being dereferenced as a missing map entry.
	 */
	public double getObjectiveValueOf(COptQuestObjective anObjective) throws COptQuestException
	{
		OutputValues outputValues = objectiveValues.get(anObjective);
		if(outputValues == null)
		{
			throw new COptQuestException(-11045);
		}

		return outputValues.getSolutionValue();
	}
	public void setObjectiveValue(COptQuestObjective anObjective, double value)
	{
		objectiveValues.get(anObjective).setSolutionValue(value);
	}

	void setRequirementValue(COptQuestRequirement aRequirement, double value)
	{
		requirementValues.get(aRequirement).setSolutionValue(value);
	}

	void setPenalizedObjective(double aValue)
	{
		penalizedObjective = aValue;
	}

	/**
	 * Before markEvaluated has been called this returns 0.0, or throws when debugPenalties is on,
	 * so this method alone cannot tell an unevaluated solution from a zero penalty.
	 */
	double getPenalizedObjective() throws COptQuestException
	{
		if(evaluated)
		{
			return penalizedObjective;
		}
		if(debugPenalties)
		{
			throw new COptQuestException(0,
					"Retrieving penalized objective value from a solution that has not been evaluated.");
		}
		return 0.0;
	}
	void markUnevaluated()
	{
		evaluated = false;
	}

	void markEvaluated()
	{
		evaluated = true;
	}

	public boolean isEvaluated()
	{
		return evaluated;
	}

	/**
	 * Checks in a fixed order and returns at the first failure: evaluation status (it throws if
	 * unevaluated), the invalid flag, a NaN value for any single objective, active requirements
	 * against their bounds, string constraints, and finally each or-requirement, which passes when
	 * any one member is within bounds. Members of an or-requirement are checked whether or not
	 * they are active.
	 */
	boolean isFeasible() throws COptQuestException
	{
		if (!isEvaluated())
		{
			throw new COptQuestException(
					-10000, "IsFeasible() - solution has not been evaluated.");
		}
		if(isInvalid())
		{
			return false;
		}

		for(COptQuestSingleObjective anObjective : problem.getSingleObjectives())
		{
			if(Double.isNaN(objectiveValues.get(anObjective).getSolutionValue()))
			{
				return false;
			}
		}

		// With no requirements of either kind, the result is decided here, before the
		// string-constraint loop, so string constraints are not consulted in that case.
		if(problem.getRequirements().size() == 0 && problem.getOrRequirements().size() == 0)
		{
			return true;
		}

		for(COptQuestRequirement aRequirement : problem.getRequirements())
		{
			if(!aRequirement.isActive())
			{
				continue;
			}
			if(!aRequirement.isValueWithinBounds(getRequirementValue(aRequirement)))
			{
				return false;
			}
		}
		for(COptQuestStringConstraint aStringConstraint : problem.stringConstraints)
		{
			if(!aStringConstraint.isSatisfied(this, false))
			{
				return false;
			}
		}
		for(COptQuestOrRequirement anOrRequirement : problem.getOrRequirements())
		{
			boolean requirementSatisfied = false;
			for(COptQuestRequirement aRequirement : anOrRequirement.getRequirements())
			{
				if(aRequirement.isValueWithinBounds(getRequirementValue(aRequirement)))
				{
					requirementSatisfied = true;
				}
			}
			if(!requirementSatisfied)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks decision variables against their bounds with a 1e-05 tolerance and then every linear,
	 * simple and or-constraint, without throwing. Requirements and objectives are not consulted,
	 * so this works before evaluation.
	 */
	boolean isFullyFeasible()
	{
		if(!variablesWithinBounds(1e-05))
		{
			return false;
		}
		if(!constraintsSatisfied(false))
		{
			return false;
		}
		return true;
	}

	/**
	 * User-controlled variables are skipped; with no other variables the result is true.
	 */
	boolean variablesWithinBounds(double aTolerance)
	{
		for(COptQuestVariable aVariable : problem.getVariables())
		{
			if(aVariable instanceof COptQuestUserControlledVariable)
			{
				continue;
			}
			if(!aVariable.isFeasible(variableValues[aVariable.getID()], aTolerance))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks the three constraint groups in turn and stops at the first unsatisfied constraint;
	 * throwException is passed unchanged to each isSatisfied call.
	 */
	boolean constraintsSatisfied(boolean throwException)
	{
		for(COptQuestConstraint aConstraint : problem.getConstraints())
		{
			if(!aConstraint.isSatisfied(this, throwException))
			{
				return false;
			}
		}
		for(COptQuestConstraint aConstraint : problem.getSimpleConstraints())
		{
			if(!aConstraint.isSatisfied(this, throwException))
			{
				return false;
			}
		}
		for(COptQuestOrConstraint anOrConstraint: problem.getOrConstraints())
		{
			if(!anOrConstraint.isSatisfied(this, throwException))
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * Reports whether any requirement that does not depend on user-controlled variables is
	 * violated beyond its tolerance; improve() uses this to decide whether to start the nonlinear
	 * sub-search. Goal-flagged and inactive requirements are ignored.
	 */
	private boolean hasNonlinearViolation()
	{
		if(!problem.hasNonUserRequirement())
		{
			return false;
		}

		// Requirement values attached to string constraints are refreshed first, so the violation
		// checks below read values for the current variables.
		for(COptQuestStringConstraint aStringConstraint : problem.stringConstraints)
		{
			if(aStringConstraint.getNumberOfRequirements() > 0)
			{
				aStringConstraint.evaluateRequirements(this);
			}
		}

		for(COptQuestRequirement aRequirement : problem.getRequirements())
		{
			if(aRequirement.hasUserVariables())
			{
				continue;
			}

			if(aRequirement.isGoalFlag())
			{
				continue;
			}

			if(!aRequirement.isActive())
			{
				continue;
			}

			double requirementViolation = getRequirementViolation(
					aRequirement, aRequirement.GetLowerBound(), aRequirement.GetUpperBound());

			if(requirementViolation > 0)
			{
				return true;
			}
		}

		for(COptQuestOrRequirement anOrRequirement : problem.getOrRequirements())
		{
			if(anOrRequirement.hasUserVariables())
			{
				continue;
			}

			// An or-requirement counts as violated only when even its least-violated member is
			// over. With no members, the minimum stays at Double.MAX_VALUE and the group counts as
			// violated.
			double violationSum = Double.MAX_VALUE;
			for(COptQuestRequirement aRequirement : anOrRequirement.getRequirements())
			{
				violationSum = Math.min(
						getRequirementViolation(
								aRequirement, aRequirement.GetLowerBound(), aRequirement.GetUpperBound()), violationSum);
			}
			if(violationSum > 0)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Writes every variable with its bounds and step, and each linear constraint's LHS, operator
	 * and RHS, through SolutionPrinter. It does nothing unless debugInfeasible is set, and
	 * improve() calls it only when debugPenalties is also set.
	 */
	private void printInfeasibility()
	{
		if(!debugInfeasible)
		{
			return;
		}
		SolutionPrinter.logText("** Infeasible Solution **");
		// evaluationCount is printed under this label; improve() increments it for each attempt
		// that ends infeasible.
		SolutionPrinter.logText(
				"Total infeasible solutions = " + problem.evaluationCount);

		SolutionPrinter.logText("Variables");
		for(COptQuestVariable aVariable : problem.getVariables())
		{
			double value = variableValues[aVariable.getID()];
			String validity = "Invalid";
			if(aVariable.isFeasible(value, 1e-05))
			{
				validity = "Valid";
			}
			SolutionPrinter.logText(
					validity + " Variable = " + aVariable.GetName() +
					" LB = " + aVariable.GetLowerBound() + 
					" Value =  " + value +
					" UB " + aVariable.GetUpperBound() +
					" Step " + aVariable.GetStepSize());
		}

		if(problem.hasConstraints())
		{
			SolutionPrinter.logText("Constraints");
			for(COptQuestConstraint aConstraint : problem.getConstraints())
			{
				boolean constraintFeasibility = aConstraint.isSatisfied(this, false);
				double expressionValue = aConstraint.evaluate(this);
				double constraintRHS = aConstraint.GetRHS();
				String constraintType = " = ";
				if(aConstraint instanceof COptQuestLEConstraint)
				{
					constraintType = " <= ";
				}
				else if(aConstraint instanceof COptQuestGEConstraint)
				{
					constraintType = " >= ";
				}
				if(constraintFeasibility)
				{
					SolutionPrinter.logText("Feasible: " + 
							expressionValue + constraintType + constraintRHS);
				}
				else
				{
					SolutionPrinter.logText("Infeasible: " + 
							expressionValue + constraintType + constraintRHS);
				}
			}
		}
		SolutionPrinter.logText("** End Solution **");
	}

	/**
	 * Uses a very simple tabu search strategy to try and satisfy infeasible
	 * constraints.
	 * 
	 * @param aTargetValue
	 * @return
	 * @throws COptQuestException 
	 */
	private boolean tabuSearch(double aTargetValue) 
	throws COptQuestException
	{
		// On the exits after the search has started, the elapsed milliseconds are added to
		// problem.startTime, which moves that time later by the time spent here.
		long startTime = System.currentTimeMillis();
		// When the problem allows tabu moves, the walk below is skipped and the mapper fallback
		// decides the result.
		if(problem.allowsTabuMoves)
		{
			return searchFallback(aTargetValue);
		}

		// tabuList starts as null, and isTabu and expireTabu treat null as an empty list.
		ArrayList<TabuEntry> tabuList = null;

		// All trial moves are made on this working copy; this solution is overwritten only when a
		// move brings the violation to zero.
		Solution aSolution = new Solution(problem);
		aSolution.copyFrom(this);

		COptQuestVariable bestVariable = null;
		double bestValue = 0;
		double bestViolation = -1;
		double lastViolation = -1;
		// Visiting order over decision-variable indices. It is seeded from problem.bestRank and
		// seeded again after every pass.
		PermutationGenerator g =
			new PermutationGenerator(
					3489*problem.bestRank);
		g.initShuffled(0, problem.countDecisionVariables()-1);

		int pass = 0;
		// Because pass starts at 1 and the test is pass < maxPass, a limit of 100 allows at most
		// 99 passes.
		int maxPass = 10;
		if(problem.allowsTabuMoves)
		{
			maxPass = 10;
		}
		else
		{
			maxPass = 100;
		}

		// The worst-violated linear constraint of the starting point steers each move: only
		// variables in that constraint are tried, and the constraint's type and the sign of the
		// variable's coefficient choose the move direction.
		ConstraintViolation violation = evaluateViolation(this);

		for(pass = 1; pass < maxPass; )
		{
			int varIndex = 0;
			int stopIndex = -1;
			// A cycle visits indices from the generator until it returns to stopIndex, the first
			// index of the cycle. An improving move resets stopIndex, so the next visited index
			// starts a fresh cycle. Variables outside the steering constraint are skipped, but
			// they still count toward closing the cycle.
			for(varIndex = g.nextCyclic(); varIndex != stopIndex; varIndex = g.nextCyclic())
			{
				/*******************************************************
				 * Try to move the particular variable to its next
				 * or previous value.
				 */
				if(stopIndex < 0)
				{
					stopIndex = varIndex;
				}
				COptQuestVariable variable = problem.getVariable(varIndex);
				if(!violation.constraint.containsVariable(variable))
				{
					continue;
				}

				// lhsValue holds getCoefficientOf(variable) in the steering constraint; its sign
				// picks whether values are scanned downward or upward.
				double lhsValue = violation.constraint.getCoefficientOf(variable);

				// bestStep is also scratch space: evaluateCandidate overwrites it for each
				// candidate, and after the scan it is set to the violation of the chosen value.
				ConstraintViolation bestStep = new ConstraintViolation();

				double newValue = 0;
				double oldValue = 0;

				BestStep bestScan = new BestStep();

				// For a zero-one or full-range variable, the only move tried is a jump to the
				// opposite bound: a value nearly equal to the lower bound moves to the upper
				// bound, and any other value moves to the lower bound.
				if(variable.isZeroOne() || variable.coversFullRange())
				{
					/* take the opposite value */
					oldValue = aSolution.getValue(variable);
					if(CommonUtils.isNearlyEqual(oldValue, variable.GetLowerBound()))
					{
						newValue = variable.GetUpperBound();
					}
					else
					{
						newValue = variable.GetLowerBound();
					}

					// A tabu target skips the variable for this cycle, with the working copy
					// unchanged.
					if(isTabu(tabuList, variable, newValue))
					{
						continue;
					}

					aSolution.setValue(variable,newValue);
					bestStep.copyFrom(evaluateViolation(aSolution));
				}
				else if(variable instanceof COptQuestDiscreteVariable)
				{
					COptQuestDiscreteVariable dvar = (COptQuestDiscreteVariable) variable;
					oldValue = aSolution.getValue(variable);

					boolean stopSearch = false;

					// Scan downward when lowering the variable lowers the violation: a <=
					// constraint with a positive coefficient, a >= constraint with a negative
					// coefficient, or an equality whose LHS exceeds its RHS with a positive
					// coefficient. Every other case scans upward.
					if((violation.constraint instanceof COptQuestLEConstraint && lhsValue > 0)
							||
							(violation.constraint instanceof COptQuestGEConstraint && lhsValue < 0)
							||
							(violation.constraint instanceof COptQuestEQConstraint && lhsValue > 0 && violation.constraint.GetRHS() < violation.lhsValue)
					)
					{
						// decrement values
						for(int anIndex = 0; anIndex < dvar.classifyRange(); anIndex++)
						{
							// Candidates run upward from the lower bound in steps of GetStepSize
							// and stop before reaching the current value, so values below the
							// current one are tried from the lowest up unless the scan ends early.
							// With lower bound 0, step 2 and current value 6, the tries are 0, 2
							// and 4.
							newValue = dvar.GetLowerBound() + (dvar.GetStepSize() * anIndex);

							if(newValue >= oldValue)
							{
								break;
							}

							// ignore equality moves
							if(!evaluateCandidate(
									tabuList, 
									bestScan, 
									newValue, 
									oldValue, 
									variable, 
									bestStep, 
									aSolution,
									lastViolation))
							{
								continue;
							}
							// The scan moves on to the next candidate only while shouldStopScan
							// returns true, and once true it stays true; otherwise the loop breaks
							// after this first evaluated candidate. Candidates rejected by
							// evaluateCandidate never reach this test.
							stopSearch = shouldStopScan(stopSearch, bestScan, violation, bestStep, variable);
							if(!stopSearch)
							{
								break;
							}
						}
					}
					else
					{
						// increment values
						for(int anIndex = variable.classifyRange()-1; anIndex >= 0; anIndex--)
						{
							// Mirror of the downward scan: candidates run from index
							// classifyRange() - 1 down and stop before reaching the current value.
							// If classifyRange() is 6 with lower bound 0 and step 2, and the
							// current value is 6, the tries are 10 and then 8.
							newValue = dvar.GetLowerBound() + (dvar.GetStepSize()*anIndex);

							if(newValue <= oldValue)
							{
								break;
							}

							// ignore equality moves
							if(!evaluateCandidate(
									tabuList, 
									bestScan, 
									newValue, 
									oldValue, 
									variable, 
									bestStep, 
									aSolution,
									lastViolation))
							{
								continue;
							}
							stopSearch = shouldStopScan(stopSearch, bestScan, violation, bestStep, variable);
							if(!stopSearch)
							{
								break;
							}
						}
					}

					// A NaN bestValue means no candidate was recorded, so the variable is restored
					// and skipped. Otherwise the best recorded value is applied and its violation
					// is evaluated again, because bestStep still holds the last candidate tried
					// rather than the best one.
					if(Double.isNaN(bestScan.bestValue))
					{
						aSolution.setValue(variable, oldValue);
						continue;
					}

					newValue = bestScan.bestValue;
					aSolution.setValue(variable, newValue);
					bestStep.copyFrom(evaluateViolation(aSolution));
				}
				else if(variable instanceof COptQuestEnumerationVariable)
				{
					COptQuestEnumerationVariable evar = (COptQuestEnumerationVariable) variable;
					// Enumeration candidates are walked by list position, outward from the current
					// value's position: downward scans start just below it, and upward scans start
					// just above it and run to classifyRange() - 1.
					oldValue = aSolution.getValue(variable);
					boolean stopSearch = false;
					if((violation.constraint instanceof COptQuestLEConstraint && lhsValue > 0)
							||
							(violation.constraint instanceof COptQuestGEConstraint && lhsValue < 0)
							||
							(violation.constraint instanceof COptQuestEQConstraint && lhsValue > 0 && violation.constraint.GetRHS() < violation.lhsValue)
					)
					{
						// decrement values
						for(int anIndex = evar.indexOfValue(oldValue) -1;
						anIndex >= 0;
						anIndex--)
						{
							if(!evaluateCandidate(
									tabuList, 
									bestScan, 
									evar.getValue(anIndex), 
									oldValue, 
									variable, 
									bestStep, 
									aSolution,
									lastViolation))
							{
								continue;
							}
							stopSearch = shouldStopScan(stopSearch, bestScan, violation, bestStep, variable);
							if(!stopSearch)
							{
								break;
							}
						}
					}
					else
					{
						// increment values
						for(int anIndex = evar.indexOfValue(oldValue) +1;
						anIndex < variable.classifyRange();
						anIndex++)
						{
							if(!evaluateCandidate(
									tabuList, 
									bestScan, 
									evar.getValue(anIndex), 
									oldValue, 
									variable, 
									bestStep, 
									aSolution,
									lastViolation))
							{
								continue;
							}
							stopSearch = shouldStopScan(stopSearch, bestScan, violation, bestStep, variable);
							if(!stopSearch)
							{
								break;
							}
						}
					}

					if(Double.isNaN(bestScan.bestValue))
					{
						aSolution.setValue(variable, oldValue);
						continue;
					}
					newValue = bestScan.bestValue;
					aSolution.setValue(variable,newValue);
					bestStep.copyFrom(evaluateViolation(aSolution));
				}
				else
				{
					// Variables of any other type are not moved by this search.
					continue;
				}			

				/* Is feasible? */
				if(CommonUtils.isNearlyEqual(bestStep.violation, 0.0))
				{
					copyFrom(aSolution);
					roundAllVariables();
					if(isFullyFeasible())
					{
						problem.timer.tabuSuccessCount++;
						problem.startTime += (System.currentTimeMillis() - startTime);
						return true;
					}
					problem.timer.tabuFailureCount++;
					problem.startTime += (System.currentTimeMillis() - startTime);
					return false;
				}

				// An improving move is kept and marked tabu, and bestStep becomes the new steering
				// violation, whose constraint may differ from the previous one.
				if(bestStep.violation < violation.violation)
				{
					/* The move was an improvement, keep it */
					stopIndex = -1;
					violation = bestStep;
					addTabu(tabuList, variable, newValue, pass);
				}
				else
				{
					// A non-improving move is undone, but the least-bad one in the cycle is
					// remembered so the pass can still take it when nothing improves.
					aSolution.setValue(variable, oldValue);

					if(bestViolation < 0 || bestStep.violation < bestViolation)
					{
						bestViolation = bestStep.violation;
						bestVariable = variable;
						bestValue = newValue;
					}
				}
			}

			// bestVariable stays null when no non-improving move was recorded during the cycle;
			// the loop then ends, and the search counts as failed.
			if(bestVariable == null)
			{
				break;
			}
			// Otherwise the least-bad move is applied even if it raises the violation. Only
			// violation.violation is updated, so the steering constraint stays the same.
			// lastViolation makes evaluateCandidate skip, on the next pass, candidates that
			// reproduce this same violation.
			aSolution.setValue(bestVariable, bestValue);

			violation.violation = bestViolation;
			addTabu(tabuList, bestVariable, bestValue, pass);
			lastViolation = bestViolation;
			bestViolation = -1;
			bestVariable = null;

			/*******************************************************
			 * Increment the tabu list, and the random state.
			 */
			pass = pass+1;
			expireTabu(tabuList,pass);
			// The next pass gets a new visiting order from a seed that also depends on the pass
			// number.
			g = new PermutationGenerator(
					(3489+pass)*problem.bestRank);
			g.initShuffled(0, problem.countDecisionVariables()-1);
		}
		problem.timer.tabuFailureCount++;
		problem.startTime += (System.currentTimeMillis() - startTime);

		// Once the pass limit is reached, problem.allowsTabuMoves sends the search to the mapper
		// fallback; otherwise the attempt fails.
		if(problem.allowsTabuMoves)
		{
			return searchFallback(aTargetValue);
		}
		return false;
	}

	/**
	 * Returns true to let a value scan continue and false to end it after the current candidate.
	 * Once true it stays true. It becomes true when the latest candidate's worst constraint is a
	 * different constraint that also contains the variable, or whenever the steering constraint is
	 * an equality, so equality scans try every candidate.
	 */
	private boolean shouldStopScan(
			boolean stopSearch,
			BestStep bestScan,
			ConstraintViolation violation,
			ConstraintViolation aStep, 
			COptQuestVariable aStepVariable)
	{
		if(stopSearch)
		{
			return true;
		}
		if(!aStep.constraint.equals(violation.constraint) && aStep.constraint.containsVariable(aStepVariable))
		{
			return true;
		}
		if(violation.constraint instanceof COptQuestEQConstraint)
		{
			return true;
		}
		return false;
	}


	/**
	 * Tries newValue on the working copy and leaves it there; the caller restores or replaces it.
	 * Returns false without evaluating when the value equals the old one or is tabu. Returns true
	 * without recording when the resulting violation nearly equals bestViolation, the previous
	 * pass's chosen violation, which is ignored while negative. Otherwise the value is recorded in
	 * bestScan if it is the first candidate, strictly better, or equally good but closer to
	 * oldValue: with oldValue 6, candidates 4 and 2 with equal violations keep 4.
	 */
	private boolean evaluateCandidate(
			ArrayList<TabuEntry> tabuList, BestStep bestScan, 
			double newValue, double oldValue,
			COptQuestVariable aStepVariable, ConstraintViolation cv, 
			Solution aSolution, double bestViolation) 
	throws COptQuestException
	{
		if(CommonUtils.isNearlyEqual(oldValue, newValue))
		{
			return false;
		}
		if(isTabu(tabuList, aStepVariable, newValue))
		{
			return false;
		}
		aSolution.setValue(aStepVariable, newValue);
		cv.copyFrom(evaluateViolation(aSolution));
		if(!(bestViolation < 0 || !CommonUtils.isNearlyEqual(cv.violation, bestViolation)))
		{
			return true;
		}
		if(bestScan.bestScore < 0)
		{
			bestScan.bestValue = newValue;
			bestScan.bestScore = cv.violation;
		}
		else if(cv.violation < bestScan.bestScore)
		{
			bestScan.bestValue = newValue;
			bestScan.bestScore = cv.violation;
		}
		else if(CommonUtils.isNearlyEqual(cv.violation, bestScan.bestScore))
		{
			if(Math.abs(newValue - oldValue) < Math.abs(bestScan.bestValue - oldValue))
			{
				bestScan.bestValue = newValue;
				bestScan.bestScore = cv.violation;
			}
		}
		return true;
	}

	/**
	 * A value is tabu for a variable when an entry for the same variable object holds a nearly
	 * equal value; a null list means nothing is tabu.
	 */
	private boolean isTabu(
			ArrayList<TabuEntry> tabuList, 
			COptQuestVariable aStepVariable, 
			double newValue)
	{
		if(tabuList == null)
		{
			return false;
		}
		for(TabuEntry anEntry : tabuList)
		{
			if(anEntry.variable == aStepVariable
					&& CommonUtils.isNearlyEqual(anEntry.value, newValue))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The expiry is pass plus a random tenure from nextIntRange(minimum/4, minimum/2), where
	 * minimum is the enumeration size or the variable count, raised to at least 8. With 20
	 * variables the bounds are 5 and 10; an enumeration of 3 values is raised to 8, giving bounds
	 * 2 and 4.
	 */
	private void addTabu(
			ArrayList<TabuEntry> tabuList, COptQuestVariable aVariable, double newValue, int pass)
	{
		if(tabuList == null)
		{
			tabuList = new ArrayList<TabuEntry>();
		}
		int minimum = 0;
		if(aVariable instanceof COptQuestEnumerationVariable)
		{
			minimum = aVariable.classifyRange();
		}
		else
		{
			minimum = problem.getVariableCount();
		}
		if(minimum < 8)
		{
			minimum = 8;
		}
		tabuList.add(new TabuEntry(
				aVariable, 
				newValue, 
				pass + problem.random.nextIntRange(minimum/4, minimum/2)));
	}

	/**
	 * Drops entries whose expiry is below the current pass; walking from the end keeps the
	 * remaining indices valid while entries are removed.
	 */
	private void expireTabu(ArrayList<TabuEntry> tabuList, int pass)
	{
		if(tabuList == null)
		{
			return;
		}
		for(int anIndex = tabuList.size()-1; anIndex >= 0; anIndex--)
		{
			TabuEntry anEntry = tabuList.get(anIndex);
			if(anEntry.expiry < pass)
			{
				tabuList.remove(anEntry);
			}
		}
	}

	/**
	 * Recomputes each linear constraint's LHS as the coefficient-weighted sum of aSolution's
	 * values, and returns the constraint with the largest violation together with that amount and
	 * its LHS. <= and >= constraints count only beyond a 1e-05 tolerance, and equalities use
	 * isNearlyEqual. When all constraints hold, the first one is returned with violation 0, since
	 * 0 beats the starting -1 only once. With no constraints, the constraint is null and the
	 * violation is -1. For x + y <= 10 with x = 7 and y = 5, the violation is 2.
	 */
	private ConstraintViolation evaluateViolation(Solution aSolution)
	{
		double worstViolation = -1;
		double lhsForWorst = -1;
		COptQuestConstraint worstConstraint = null;
		for(COptQuestConstraint aConstraint : problem.getConstraints())
		{
			double lhs = 0;
			double rhs = aConstraint.GetRHS();
			for(int anIndex = 0; anIndex < aConstraint.GetNumberOfVariables(); anIndex++)
			{
				COptQuestVariable aVariable = aConstraint.GetVariableAt(anIndex);
				lhs += aConstraint.GetCoefficientAt(anIndex)*aSolution.getValue(aVariable);
			}

			double violation = 0;
			if(aConstraint instanceof COptQuestLEConstraint && lhs > (rhs + 1e-05))
			{
				violation = lhs-rhs;
			}
			if(aConstraint instanceof COptQuestGEConstraint && lhs < (rhs - 1e-05))
			{
				violation = rhs - lhs;
			}
			if(aConstraint instanceof COptQuestEQConstraint && !CommonUtils.isNearlyEqual(lhs,rhs))
			{
				violation = Math.abs(lhs- rhs);
			}
			if(violation > worstViolation)
			{
				worstViolation = violation;
				lhsForWorst = lhs;
				worstConstraint = aConstraint;
			}
		}
		return new ConstraintViolation(worstConstraint, worstViolation, lhsForWorst);
	}

	/**
	 * Shifts variables toward the linear constraints' boundaries, then rounds them. For each term
	 * it records (rhs - lhs) / coefficient, keeping the smallest step per variable across
	 * constraints, and it tracks the smallest relative gap (rhs - lhs) / lhs. Returns false
	 * without changes when any constraint is met with equality, when no gap was found, or when the
	 * chosen variable has no recorded step.
	 */
	boolean stepToConstraint(int aStepVariableIndex) throws COptQuestException
	{
		double[] constraintSteps = new double[problem.getVariableCount()];

		for(int anIndex = 0; anIndex < problem.getVariableCount(); anIndex++)
		{
			// 2.147483647E09 marks a variable with no recorded step; the checks below compare
			// against this same literal.
			constraintSteps[anIndex] = 2.147483647E09;
		}
		double lhs = 0;
		double randomStep = 0;
		double bestRandomStep = 2.147483647E09;


		for(COptQuestConstraint aConstraint : problem.getConstraints())
		{
			double rhs = aConstraint.GetRHS();
			lhs = aConstraint.evaluate(this);

			/*******************************************************
			 * A constraint that is already met with equality gives
			 * no direction to step in.
			 */
			if(CommonUtils.isNearlyEqual(rhs,lhs))
			{
				return false;
			}

			/*******************************************************
			 * For each term in the linear constraint, divide the  
			 * difference between RHS and LHS by the coefficient
			 * for that variable and keep the smallest step per
			 * variable, so we can use it as a direction vector.
			 */
			for(ConstraintTerm aTerm : aConstraint.getTerms())
			{
				if(CommonUtils.isNearlyEqual(aTerm.getCoefficient(),0.0))
				{
					continue;
				}
				int aVariableIndex = aTerm.getVariable().getID();
				double direction = (rhs-lhs)/aTerm.getCoefficient();
				if(direction < constraintSteps[aVariableIndex])
				{
					constraintSteps[aVariableIndex] = direction;
				}
			}

			// With lhs 6 and rhs 10 the gap is (10 - 6) / 6 ≈ 0.667; for 2x + y, the steps
			// recorded above are 4 / 2 = 2 for x and 4 for y.
			randomStep = (rhs-lhs)/lhs;
			if(randomStep < bestRandomStep)
			{
				bestRandomStep = randomStep;
			}
		}

		if(aStepVariableIndex == -1)
		{
			if(bestRandomStep == 2.147483647E09)
			{
				return false;
			}
			if(CommonUtils.isNearlyEqual(bestRandomStep, 0.0))
			{
				return false;
			}
			else
			{
				for(int anIndex = 0; anIndex < problem.getVariableCount(); anIndex++)
				{
					if(!CommonUtils.isNearlyEqual(
							constraintSteps[anIndex], 2.147483647E09))
					{
						// Every variable that appears in some constraint is scaled by 1 + the
						// smallest gap; in the example, x = 2 becomes about 3.33, while a variable
						// at 0 does not move under this multiplicative step.
						variableValues[anIndex] = variableValues[anIndex]*(1.0+bestRandomStep);
					}
				}		
			}
		}
		else
		{
			if(CommonUtils.isNearlyEqual(constraintSteps[aStepVariableIndex], 2.147483647E09))
			{
				return false;
			}

			// In single-variable mode, only the given variable moves, by its recorded step; in the
			// example, x moves by +2.
			variableValues[aStepVariableIndex] =
				variableValues[aStepVariableIndex] + constraintSteps[aStepVariableIndex];
		}
		// The values above were written directly, so roundVariables(true) clamps them to their
		// bounds and maps discrete ones with toSearchValue.
		roundVariables(true);
		return true;
	}

	/**
	 * Clamps the variables of the linear constraints to their bounds and
	 * attempts to make those constraints feasible.
	 * @param aRepairValue
	 * @return
	 * @throws COptQuestException
	 */
	private boolean repairSolution(double aRepairValue) 
	throws COptQuestException
	{
		if(debugTrace)
		{
			System.out.print(" Pre: ");
			for(int i = 0; i < variableValues.length; i++)
			{
				System.out.print(variableValues[i] + ",");
			}
			System.out.println();
		}		

		boolean done = true;

		// For each constraint, its variables are first clamped into their bounds, then adjusted
		// proportionally if the constraint is still violated, then moved to valid values by
		// roundToConstraint. Constraints are handled in list order, so a later repair can undo an
		// earlier one; the checks after the loop cover all of them together.
		for(COptQuestConstraint cConstraint : problem.getConstraints())
		{
			for(ConstraintTerm cTerm : cConstraint.getTerms())
			{
				COptQuestVariable cVar = cTerm.getVariable();
				if(variableValues[cVar.getID()] < cVar.GetLowerBound())
				{
					variableValues[cVar.getID()] = cVar.GetLowerBound();
				}
				if(variableValues[cVar.getID()] > cVar.GetUpperBound())
				{
					variableValues[cVar.getID()] = cVar.GetUpperBound();
				}
			}
			if(!cConstraint.isSatisfied(this, false))
			{
				adjustForConstraint(cConstraint);
			}
			roundToConstraint(cConstraint);
		}
		if(debugTrace)
		{
			System.out.print(" Mid: ");
			for(int i = 0; i < variableValues.length; i++)
			{
				System.out.print(variableValues[i] + ",");
			}
			System.out.println();
		}
		// Full rounding (selection groups, clamping, discrete transforms, boundary snapping) runs
		// only when every constraint group already holds.
		if(constraintsSatisfied(false))
		{
			roundAllVariables();
		}
		if(debugTrace)
		{
			System.out.print(" Mid: ");
			for(int i = 0; i < variableValues.length; i++)
			{
				System.out.print(variableValues[i] + ",");
			}
			System.out.println();
		}		

		// Success and failure are counted on problem.timer. A failed repair hands over to
		// searchFallback, whose result becomes the return value.
		if(isFullyFeasible())
		{
			problem.timer.repairSuccessCount++;
		}
		else
		{
			isFullyFeasible();
			problem.timer.repairFailureCount++;
			done = searchFallback(aRepairValue);
		}

		if(debugTrace)
		{
			System.out.print(" Aft: ");
			for(int i = 0; i < variableValues.length; i++)
			{
				System.out.print(variableValues[i] + ",");
			}
			System.out.println();
		}

		return done;
	}

	/**
	 * Spreads the LHS - RHS gap over the constraint's variables in proportion to each one's room
	 * toward the bound that reduces the violation. For x + y <= 10 with x = 8, y = 6 and lower
	 * bounds 0, the rooms are 8 and 6 (sum 14) and the gap is 4; x drops by 8/14 * 4 ≈ 2.29 and y
	 * by 6/14 * 4 ≈ 1.71, which brings the LHS to exactly 10.
	 */
	private void adjustForConstraint(COptQuestConstraint aConstraint)
	{
		double rhs = aConstraint.GetRHS();
		double lhs = aConstraint.evaluate(this);

		double[] varSpread = new double[problem.getVariableCount()];
		for(int anIndex = 0; anIndex < problem.getVariableCount(); anIndex++)
		{
			varSpread[anIndex] = 0;
		}
		double spreadSum = 0;

		/*******************************************************
		 * First we calculate, for each variable, the room it
		 * has towards the bound that reduces the violation,
		 * weighted by its coefficient.
		 */
		for(ConstraintTerm aTerm : aConstraint.getTerms())
		{
			if(CommonUtils.isNearlyEqual(aTerm.getCoefficient(),0.0))
			{
				continue;
			}
			COptQuestVariable aVariable = aTerm.getVariable();
			// Only <= and >= constraints get a room here. For an equality every room stays 0, so
			// spreadSum is 0 and the full-range fallback below is used.
			if(aConstraint instanceof COptQuestLEConstraint)
			{
				varSpread[aVariable.getID()] = aTerm.getCoefficient() * (variableValues[aVariable.getID()] - aVariable.GetLowerBound());
			}
			if(aConstraint instanceof COptQuestGEConstraint)
			{
				varSpread[aVariable.getID()] = aTerm.getCoefficient()* (aVariable.GetUpperBound() - variableValues[aVariable.getID()]);
			}
			spreadSum += varSpread[aVariable.getID()];
		}

		/*******************************************************
		 * If there is hardly any room, fall back to the full
		 * variable ranges.
		 */
		if(spreadSum < 1e-05)
		{
			spreadSum = 0;

			for(int anIndex = 0; anIndex < aConstraint.GetNumberOfVariables(); anIndex++)
			{
				double coefficient = aConstraint.GetCoefficientAt(anIndex);
				if(CommonUtils.isNearlyEqual(coefficient,0.0))
				{
					continue;
				}

				COptQuestVariable aVariable = aConstraint.GetVariableAt(anIndex);
				varSpread[aVariable.getID()] = coefficient * aVariable.getVarRange();
				spreadSum += varSpread[aVariable.getID()];
			}
			// If even the full ranges give no room, the variables are left unchanged.
			if(spreadSum < 1e-05)
			{
				return;
			}
		}

		/*******************************************************
		 * Now each variable takes its share of the violation
		 * in proportion to its room.
		 */
		for(int anIndex = 0; anIndex < aConstraint.GetNumberOfVariables(); anIndex++)
		{
			double coefficient = aConstraint.GetCoefficientAt(anIndex);
			if(CommonUtils.isNearlyEqual(coefficient,0.0))
			{
				continue;
			}

			COptQuestVariable aVariable = aConstraint.GetVariableAt(anIndex);			
			double proportion = varSpread[aVariable.getID()] / spreadSum;
			// Dividing by the coefficient turns the variable's share of the LHS gap into a change
			// in the variable itself.
			double adjustment = (proportion * (lhs-rhs))/coefficient;
			variableValues[aVariable.getID()] = variableValues[aVariable.getID()] - adjustment;
		}

		if(debugTrace)
		{
			System.out.print(" Nxt: ");
			for(int i = 0; i < variableValues.length; i++)
			{
				System.out.print(variableValues[i] + ",");
			}
			System.out.println();
		}		

	}

	/**
	 * 
	 * Moves each invalid value of the constraint to one of its neighbouring
	 * valid values, choosing the one that keeps the constraint satisfied
	 * where possible.
	 * 
	 * @param aConstraint
	 */
	private void roundToConstraint(COptQuestConstraint aConstraint)
	{
		double rhs = aConstraint.GetRHS();
		double int_lb, int_ub, next_int;
		double distance_lb = 0;
		double distance_ub = 0; 
		double lhs_prime = 0;

		PermutationGenerator g =
			new PermutationGenerator(
					3489*problem.bestRank);
		// Variables are visited in the generator's raw order until nextRaw returns a negative
		// index; values already valid for their variable are skipped.
		g.initialize(0, aConstraint.GetNumberOfVariables()-1);
		int varIndex = 0;

		while((varIndex = g.nextRaw()) >= 0)
		{
			if(CommonUtils.isNearlyEqual(aConstraint.GetCoefficientAt(varIndex),0.0))
			{
				continue;
			}

			COptQuestVariable aVariable = aConstraint.GetVariableAt(varIndex);
			double coefficient = aConstraint.GetCoefficientAt(varIndex);
			if(aVariable.isValidValue(variableValues[aVariable.getID()]))
			{
				continue;
			}

			// int_ub and int_lb are the two candidate values, from toModelValue and toSearchValue
			// respectively, and each distance measures how far the current value is from that
			// candidate.
			int_ub = aVariable.toModelValue(variableValues[aVariable.getID()]);
			int_lb = aVariable.toSearchValue(variableValues[aVariable.getID()]);

			distance_ub = Math.abs(variableValues[aVariable.getID()] - int_ub);

			distance_lb = Math.abs(variableValues[aVariable.getID()] - int_lb);

			// The LHS is evaluated again for every variable, so roundings already made in this
			// call are taken into account.
			double lhsValue = aConstraint.evaluate(this);
			// For an equality, int_ub is kept only if the resulting LHS stays within rhs + 1e-05;
			// otherwise int_lb is taken.
			if(aConstraint instanceof COptQuestEQConstraint)
			{
				lhs_prime = lhsValue + coefficient*(int_ub-variableValues[aVariable.getID()]);
				if(lhs_prime <= (rhs+1e-05))
				{
					next_int = int_ub;
					variableValues[aVariable.getID()] = next_int;
				}
				else
				{
					next_int = int_lb;
					variableValues[aVariable.getID()] = next_int;
				}
			}

			// For <=, a nearer int_ub is used only if the resulting LHS stays within rhs + 1e-05,
			// while an int_lb that is nearer or equally distant is taken without a check. With x =
			// 2.6, coefficient 1, LHS 10.6, RHS 11, int_ub 3 and int_lb 2: moving to 3 gives 11.0,
			// which is within the bound, so 3 is kept.
			if(aConstraint instanceof COptQuestLEConstraint)
			{
				if(distance_ub < distance_lb)
				{
					next_int = int_ub;
					lhs_prime = lhsValue + coefficient*(next_int-variableValues[aVariable.getID()]);

					if(lhs_prime <= (rhs+1e-05))
					{
						variableValues[aVariable.getID()] = next_int;
					}
					else
					{
						next_int = int_lb;
						variableValues[aVariable.getID()] = next_int;
					}
				}
				else
				{
					next_int = int_lb;
					variableValues[aVariable.getID()] = next_int;
				}
			}

			// For >= the roles swap: a nearer int_lb must keep the LHS at or above rhs - 1e-05,
			// and an int_ub that is nearer or equally distant is taken directly.
			if(aConstraint instanceof COptQuestGEConstraint)
			{
				if(distance_lb < distance_ub)
				{
					next_int = int_lb;
					lhs_prime = lhsValue - coefficient*(variableValues[aVariable.getID()] - next_int);

					if(lhs_prime >= (rhs - 1e-05))
					{
						variableValues[aVariable.getID()] = next_int;
					}
					else
					{
						next_int = int_ub;
						variableValues[aVariable.getID()] = next_int;
					}
				}
				else
				{
					next_int = int_ub;
					variableValues[aVariable.getID()] = next_int;
				}
			}
		}
		if(debugTrace)
		{
			System.out.print(" Int: ");
			for(int i = 0; i < variableValues.length; i++)
			{
				System.out.print(variableValues[i] + ",");
			}
			System.out.println();
		}		

	}


	/**
	 * Greedy pick-N heuristic. Zero-one variables start at 0 and are switched to 1 one at a time
	 * in the sorted order, with ties shuffled, and the first point that passes isFullyFeasible is
	 * copied back into this solution. Other variables keep their current values. Returns false,
	 * leaving this solution unchanged, if no such set is feasible. If the order comes out as
	 * indices 0, 2, 1, the sets tried are {0}, {0, 2} and then {0, 2, 1}.
	 */
	private boolean searchZeroOne() 
	throws COptQuestException
	{
		int size = problem.getVariableCount();
		SearchStateBuffer buffer = problem.getMemory();

		// The buffer comes from problem.getMemory() and is filled only while ints is still null,
		// so the flags computed on the first call are reused later.
		if(buffer.ints == null)
		{
			buffer.ints = new int[size];
			buffer.flags = new boolean[size];
			buffer.mask = new boolean[size];
			for(int anIndex = 0; anIndex < size; anIndex++)
			{
				if(problem.getVariable(anIndex).isZeroOne())
				{
					buffer.flags[anIndex] = true;
				}
				else
				{
					buffer.flags[anIndex] = false;
				}
			}
		}
		// ints and mask are reset on every call, since the sort and the permuteRange calls receive
		// ints and return nothing.
		for(int anIndex = 0; anIndex < size; anIndex++)
		{
			buffer.ints[anIndex] = anIndex;
			buffer.mask[anIndex] = false;
		}

		HeapSort.heapSortDescending(0,size-1,buffer.ints,variableValues);

		/* shuffle runs of equal values */
		boolean resetState = true;
		double value = 0.0;
		double startValue = 0.0;
		int start = -1;
		int end = -1; 
		// Walks the sorted indices and, wherever a value stops being nearly equal to the first
		// value of its run, shuffles that run with a generator seeded from buffer.code. The code
		// is incremented per shuffle, so each shuffle gets a new seed. A run still open at the
		// last index is shuffled there.
		for(int i = 0; i < size; i++)
		{
			value = variableValues[buffer.ints[i]];
			if(resetState)
			{
				startValue = value;
				start = i;
				resetState = false;
			}
			else
			{
				if(!CommonUtils.isNearlyEqual(startValue,value))
				{
					resetState = true;
					end = i -1;
					if(start != end)
					{
						PermutationGenerator g =
							new PermutationGenerator(234*buffer.code++);
						g.permuteRange(start, end, buffer.ints);	
					}
				}
				if(i == size -1)
				{
					end = i;
					if(start != end)
					{
						PermutationGenerator g =
							new PermutationGenerator(
									234*buffer.code++);
						g.permuteRange(start, end, buffer.ints);
					}
				}
			}
		}

		// Working point: zero-one variables at 0, all others copied from this solution.
		Solution aSolution = new Solution(problem);
		for(int i = 0; i < size; i++)
		{
			if(buffer.flags[i])
			{
				aSolution.setValueAt(i,0);
			}
			else
			{
				aSolution.setValueAt(i,variableValues[i]);
			}
		}
		// Setting a non-zero-one variable again leaves it unchanged; each zero-one variable
		// switched to 1 stays at 1 for the checks that follow.
		for(int i = 0; i < size; i++)
		{
			int aVariableIndex = buffer.ints[i];
			if(!buffer.flags[aVariableIndex])
			{
				aSolution.setValueAt(aVariableIndex,variableValues[aVariableIndex]);
			}
			else
			{
				aSolution.setValueAt(aVariableIndex,1);
				if(aSolution.isFullyFeasible())
				{
					copyFrom(aSolution);
					roundAllVariables();
					problem.timer.heuristicSuccessCount++;
					return true;
				}
			}
		}	
		return false;
	}

	/**
	 * Heuristic for selection structures. On first use it records, for each constraint of
	 * structure type 11 or 12, the variable with coefficient +1 as a selector and the variables
	 * with coefficient -1 as its group. It also requires the point with every non-fixed variable
	 * at its lower bound to be fully feasible, and throws otherwise. It then switches zero-one
	 * variables to 1 in sorted order, undoing the marked set when a check fails, copies the result
	 * into this solution, and always reports success.
	 */
	private boolean searchExclusiveGroups() throws COptQuestException
	{
		int size = problem.getVariableCount();
		SearchStateBuffer buffer = problem.getMemory();

		if(buffer.ints == null)
		{
			buffer.ints = new int[size];
			buffer.flags = new boolean[size];
			buffer.mask = new boolean[size];
			buffer.cube = new int[size][][];


			for(COptQuestConstraint aConstraint : problem.getConstraints())
			{
				if(aConstraint.getStructureType() != 11 &&
						aConstraint.getStructureType() != 12) 	
				{
					continue;
				}

				// The array has one slot fewer than the number of terms, leaving out one selector
				// term; the -1 terms fill it in order.
				int[] indices = new int[aConstraint.GetNumberOfVariables()-1];

				int aSelector = -1;
				int count = 0;
				for(ConstraintTerm aTerm : aConstraint.getTerms())
				{
					int varID = aTerm.getVariable().getID();

					if(CommonUtils.isNearlyEqual(aTerm.getCoefficient(),1.0))
					{
						aSelector = varID;
					}
					if(CommonUtils.isNearlyEqual(aTerm.getCoefficient(),-1.0))
					{
						indices[count++] = varID;
					}
				}

				// cube[aSelector] grows by one group per matching constraint; the existing groups
				// are copied into an array one element longer.
				if(buffer.cube[aSelector] == null)
				{
					buffer.cube[aSelector] = new int[1][];
					buffer.cube[aSelector][0] = indices;
				}
				else
				{
					int sz = buffer.cube[aSelector].length;
					int[][] copy = buffer.cube[aSelector];

					buffer.cube[aSelector] = new int[sz+1][];

					for(int ind = 0; ind < sz; ind++)
					{
						buffer.cube[aSelector][ind] = copy[ind];
					}
					buffer.cube[aSelector][sz] = indices;
				}
			}

			// This all-lower-bound check runs only on the first call, as part of building the
			// buffer.
			Solution lowerSolution = new Solution(problem);

			for(COptQuestVariable aVariable : problem.getVariables())
			{
				if(aVariable.isFixed())
				{
					continue;
				}
				lowerSolution.setValue(aVariable, aVariable.GetLowerBound());
			}
			if(!lowerSolution.isFullyFeasible())
			{
				problem.updateStatus(12);
				throw new COptQuestException(-1201);
			}

			for(int anIndex = 0; anIndex < size; anIndex++)
			{
				if(problem.getVariable(anIndex).isZeroOne())
				{
					buffer.flags[anIndex] = true;
				}
				else
				{
					buffer.flags[anIndex] = false;
				}
			}
		}
		for(int anIndex = 0; anIndex < size; anIndex++)
		{
			buffer.ints[anIndex] = anIndex;
			buffer.mask[anIndex] = false;
		}

		HeapSort.heapSortDescending(0,size-1,buffer.ints,variableValues);

		/* shuffle runs of equal values */
		boolean resetState = true;
		double value = 0.0;
		double startValue = 0.0;
		int start = -1;
		int end = -1; 
		for(int i = 0; i < size; i++)
		{
			value = variableValues[buffer.ints[i]];
			if(resetState)
			{
				startValue = value;
				start = i;
				resetState = false;
			}
			else
			{
				if(!CommonUtils.isNearlyEqual(startValue,value))
				{
					resetState = true;
					end = i -1;
					if(start != end)
					{
						PermutationGenerator g = 
							new PermutationGenerator(
									234*buffer.code++);
						g.permuteRange(start, end, buffer.ints);
					}
				}
				if(i == size -1)
				{
					end = i;
					if(start != end)
					{
						PermutationGenerator g = 
							new PermutationGenerator(
									234*buffer.code++);
						g.permuteRange(start, end, buffer.ints);
					}
				}
			}
		}

		Solution aSolution = new Solution(problem);

		for(int i = 0; i < size; i++)
		{
			int aVariableIndex = buffer.ints[i];
			if(!buffer.flags[aVariableIndex])
			{
				aSolution.setValueAt(aVariableIndex,variableValues[aVariableIndex]);
			}
			else
			{
				// A variable already at 1, for example one chosen as a group member earlier, needs
				// nothing more.
				if(CommonUtils.isNearlyEqual(aSolution.getValueAt(aVariableIndex), 1.0))
				{
					continue;
				}
				// A current value below 0.5 writes 0 into this solution's own entry, not into the
				// working copy. The copy already holds 0 for zero-one variables not yet set, so
				// copyFrom at the end keeps the 0.
				if(variableValues[aVariableIndex] < 0.5)
				{
					variableValues[aVariableIndex] = 0;
					continue;
				}

				aSolution.setValueAt(aVariableIndex,1);
				buffer.mask[aVariableIndex] = true;

				// Over this selector's groups, the loop ends at the first group that has any
				// member not at 1. Only while every member of a group is at 1 does it pick the
				// member with the largest current value and mark it.
				if(buffer.cube[aVariableIndex] != null)
				{
					for(int grp =0; grp < buffer.cube[aVariableIndex].length; grp++)
					{
						boolean isSelected = false;
						for(int ind2 = 0; ind2 < buffer.cube[aVariableIndex][grp].length; ind2++)
						{
							if(!CommonUtils.isNearlyEqual(aSolution.getValueAt(buffer.cube[aVariableIndex][grp][ind2]), 1.0))
							{
								isSelected = true;
								break;
							}
						}
						if(isSelected)
						{
							break;
						}

						int index = -1;
						double max = -1E25;
						for(int ind2 = 0; ind2 < buffer.cube[aVariableIndex][grp].length; ind2++)
						{
							int xInd = buffer.cube[aVariableIndex][grp][ind2];
							if(index == -1)
							{
								index = xInd;
								max = variableValues[xInd];
							}
							else if(variableValues[xInd] > max)
							{
								index = xInd;
								max = variableValues[xInd];
							}
						}
						aSolution.setValueAt(index, 1);
						buffer.mask[index] = true;
					}
				}

				// mask is cleared only here, so a failed check resets to 0 every variable marked
				// since the last failure, not only the ones marked in this step.
				if(!aSolution.isFullyFeasible())
				{
					for(int anIndex = 0; anIndex < size; anIndex++)
					{
						if(buffer.mask[anIndex])
						{
							aSolution.setValueAt(anIndex,0);
							buffer.mask[anIndex] = false;
						}
					}
				}
			}
		}

		// Success is reported even when the last checks failed; improve() then snaps every
		// variable and runs isFullyFeasible again.
		copyFrom(aSolution);
		roundAllVariables();
		problem.timer.heuristicSuccessCount++;
		return true;
	}

	/**
	 * Copies the current values into a new array, so later changes to variableValues do not reach
	 * savedValues; getSearchValue then reads this copy.
	 */
	void saveValues()
	{
		savedValues = new double[variableValues.length];

		for(int i = 0; i < variableValues.length; i++)
		{
			savedValues[i] = variableValues[i];
		}
	}

	/**
	 * <p>Attempts to make an infeasible solution feasible.
	 * @param aTargetValue
	 * @return
	 * @throws COptQuestException
	 * </p>
	 */
	boolean improve(double aTargetValue) 
	throws COptQuestException
	{
		// Variables are rounded before any check, so hasNonlinearViolation and isFullyFeasible
		// test the rounded point.
		roundAllVariables();
		// The nonlinear sub-search runs only from a STANDARD search. It switches the shared search
		// type to INNER_NONLINEAR while it runs, so this branch is not entered again in that time,
		// and restores it afterwards. An infeasible sub-search result ends improve() with false.
		if(problem.parameters.bHANDLE_NONLINEAR 
				&& problem.searchType == CommonUtils.SearchType.STANDARD
				&& hasNonlinearViolation())
		{
			problem.searchType = CommonUtils.SearchType.INNER_NONLINEAR;

			COptQuestSearchParameters newParms = createSubSearchParameters(aTargetValue);
			boolean feasible = new NonlinearOptimizer(
					problem, this, newParms).solveForFeasibility();

			problem.searchType = CommonUtils.SearchType.STANDARD;

			if(!feasible)
			{
				return false;
			}
		}

		// needed carries the success flag; it stays true when there are no constraints or the
		// rounded point is already fully feasible.
		boolean needed = true;
		if(problem.hasConstraints() && !isFullyFeasible())
		{
			// Exactly one heuristic runs, chosen by the first flag that is set, in this order:
			// pickNHeuristic, selectionHeuristic, resourceMapping, tabuHeuristic, and otherwise
			// the mapper fallback.
			if(problem.pickNHeuristic)
			{
				needed = searchZeroOne();
			}
			else if(problem.selectionHeuristic)
			{
				needed = searchExclusiveGroups();
			}
			else if(problem.resourceMapping)
			{
				needed = repairSolution(aTargetValue); 
			}
			else if(problem.tabuHeuristic)
			{
				needed = tabuSearch(aTargetValue);
			}
			else
			{
				needed = searchFallback(aTargetValue);
			}
			// After a reported success, every variable is moved to its nearest feasible value and
			// the point is checked again; that check gives the final result.
			if(needed)
			{
				for(COptQuestVariable aVariable : problem.getVariables())
				{
					int index = aVariable.getID();
					variableValues[index] = aVariable.getNearestFeasibleValue(variableValues[index]);
				}
				needed = isFullyFeasible();
			}
		}
		else
		{
			roundAllVariables();
		}

		// An attempt that reaches this point without success increments problem.evaluationCount,
		// the count that printInfeasibility reports.
		if(!needed)
		{
			problem.evaluationCount++;
			if(debugPenalties)
			{
				printInfeasibility();
			}
		}
		return needed;
	}

	/**
	 * For each selection group whose selector currently holds the group's off value, every member
	 * variable is set to its lower bound through setValue, so this throws on a locked solution.
	 */
	void applySelectionGroups() throws COptQuestException
	{
		for(COptQuestSelectionGroup aGroup : problem.selectionGroups)
		{
			COptQuestVariable aSelector = aGroup.selector;
			double valueIndicatingSelectionIsOff = aGroup.getValueIndicatingSelectionIsOff();
			if(CommonUtils.isNearlyEqual(getValue(aSelector), valueIndicatingSelectionIsOff))
			{
				for(COptQuestVariable aVariable : aGroup.variables)
				{
					setValue(aVariable, aVariable.GetLowerBound());
				}
			}
		}
	}

	void roundAllVariables() throws COptQuestException
	{
		roundVariables(false);
	}

	/**
	 * Applies the selection groups first, so deselected members sit at their lower bounds before
	 * rounding. Each variable other than user-controlled and permutation ones is then clamped to
	 * its bounds and mapped by its type: toSearchValue when useUpper is true and transformValue
	 * otherwise for discrete variables, and transformValue for OrBoundVariable. Finally it goes
	 * through snapToExclusiveBoundary. Results are written to variableValues directly, bypassing
	 * setValueAt.
	 */
	private void roundVariables(boolean useUpper) throws COptQuestException 
	{
		applySelectionGroups();

		for(COptQuestVariable aVariable : problem.getVariables())
		{
			if(aVariable instanceof COptQuestUserControlledVariable ||
					aVariable instanceof COptQuestPermutationVariable)
			{
				continue;
			}
			int index = aVariable.getID();
			variableValues[index] = aVariable.clampToBounds(variableValues[index]);

			if(aVariable instanceof COptQuestDiscreteVariable)
			{
				COptQuestDiscreteVariable dvar = 
					(COptQuestDiscreteVariable)aVariable; 

				if(useUpper)
				{
					variableValues[index] = dvar.toSearchValue(variableValues[index]);
				}
				else
				{
					variableValues[index] = dvar.transformValue(variableValues[index]);
				}
			}
			else if(aVariable instanceof OrBoundVariable)
			{
				OrBoundVariable cvar = 
					(OrBoundVariable)aVariable;
				variableValues[index] = cvar.transformValue(variableValues[index]);
			}

			variableValues[index] = aVariable.snapToExclusiveBoundary(variableValues[index]);	
		}
	}

	/**
	 * Repair through problem.solutionMapper. After rounding, a point that is already feasible
	 * returns true at once. Otherwise discrete variables are rewritten as step counts from their
	 * lower bound and OrBoundVariable entries as the index of their best constraint before
	 * mapAndCheck is called. The mapper gets up to two tries, each followed by a full feasibility
	 * check, and every outcome is counted on problem.timer.
	 */
	private boolean searchFallback(double aTargetValue) throws COptQuestException
	{
		boolean optimized = true;
		roundAllVariables();

		if(isFullyFeasible())
		{
			return true;
		}

		for(COptQuestVariable aVariable : problem.getVariables())
		{
			if(aVariable instanceof COptQuestUserControlledVariable ||
					aVariable instanceof COptQuestPermutationVariable)
			{
				continue;
			}
			int index = aVariable.getID();

			if(aVariable instanceof COptQuestDiscreteVariable)
			{
				// A lower bound of 2, step 0.5 and value 3.5 give (3.5 - 2) / 0.5 = 3.
				variableValues[index] = 
					(variableValues[index] - aVariable.GetLowerBound()) / aVariable.GetStepSize();
			}

			if(aVariable instanceof OrBoundVariable)
			{
				OrBoundVariable cvar = (OrBoundVariable)aVariable;
				int selectedConstraint = cvar.findBestConstraintIndex(this);
				variableValues[index] = selectedConstraint;
			}
		}

		// A false result from mapAndCheck ends the attempt at once, without a second try.
		if(!problem.solutionMapper.mapAndCheck(this,null))
		{
			optimized = false;
			problem.timer.mapFailureCount++;
			return optimized;
		}
		if(isFullyFeasible())
		{
			optimized = true;
			problem.timer.mapSuccessCount++;
			return optimized;
		}

		if(!problem.solutionMapper.mapAndCheck(this,null))
		{
			optimized = false;
			problem.timer.mapFailureCount++;
			return optimized;
		}
		if(isFullyFeasible())
		{
			optimized = true;
			problem.timer.mapSuccessCount++;
			return optimized;
		}

		problem.timer.fallbackFailureCount++;
		return false;
	}

	/**
	 * Builds parameters for the inner feasibility search, with nonlinear handling and the krig
	 * generator off and automatic stopping on. The ending precision is aTargetPrecision when above
	 * 0.0001 and 0.0001 otherwise, so 0.01 stays 0.01 and 0.00005 becomes 0.0001.
	 */
	private COptQuestSearchParameters createSubSearchParameters(double aTargetPrecision)
	{
		COptQuestSearchParameters params = new COptQuestSearchParameters();
		params.bHANDLE_NONLINEAR = false;
		params.bKRIG_GENERATOR = false;
		params.bHANDLE_NONLINEAR = false;

		if(aTargetPrecision > 0.0001)
		{
			params.ENDING_VARIABLE_PRECISION = aTargetPrecision;
		}
		else
		{
			params.ENDING_VARIABLE_PRECISION = 0.0001;
		}

		params.bAUTOSTOPCYCLES = true;
		return params;
	}


	/**
	 * Matches equals: both use only hashKey, which is fixed at construction, so the hash does not
	 * change while a solution sits in a hashed collection, even as its values change.
	 */
	public int hashCode() 
	{
		return hashKey;
	}

	public boolean equals(Object anObject) 
	{
		if(anObject == null)
		{
			return false;
		}
		if(!(anObject instanceof Solution))
		{
			return false;
		}
		Solution other = (Solution)anObject;
		return this.hashKey == other.hashKey;
	}

	/**
	 * <p>computeEncodedIndex.
	 * </p>
	 * 
	 * Encodes the variable values into a single index with the "radix" method.
	 */
	void computeEncodedIndex()
	{
		encodedIndex = 0;
		int previousType = 1;

		// Each counted variable adds an integer level: the 0/1 value itself; the step count from
		// the initial lower bound for a discrete variable; the list position for an enumeration;
		// the offset for a permutation; and for any other variable the offset divided by the
		// initial range times STARTING_VARIABLE_PRECISION. Levels are rounded by adding 0.5 before
		// truncation.
		for(COptQuestVariable aVariable : problem.getVariables())
		{
			if(aVariable instanceof COptQuestUserControlledVariable ||
					aVariable instanceof OrBoundVariable ||
					aVariable instanceof OrExclusiveVariable)
			{
				continue;
			}

			int index = aVariable.getID();
			int currentVariableType = aVariable.getType();

			int value = 0;
			if(aVariable.isZeroOne())
			{
				value = (int)variableValues[index];
			}
			else if(aVariable instanceof COptQuestDiscreteVariable)
			{
				value = 
					(int)(0.5 + (variableValues[index] - aVariable.getInitialLowerBound()) / aVariable.GetStepSize());
			}
			else if(aVariable instanceof COptQuestEnumerationVariable)
			{
				value = ((COptQuestEnumerationVariable)aVariable).indexOfValue(variableValues[index]);
			}
			else if(aVariable instanceof COptQuestPermutationVariable)
			{
				value = (int)(0.5 + (variableValues[index] - aVariable.getInitialLowerBound()));
			}
			else
			{
				// avoid dividing by a zero precision
				double precision = aVariable.getInitialUpperBound() - aVariable.getInitialLowerBound();
				precision = precision * problem.parameters.STARTING_VARIABLE_PRECISION;
				// A zero-width initial range or a zero precision parameter falls back to a
				// precision of 0.00001.
				if(CommonUtils.isNearlyEqual(precision,0.0))
				{
					precision = 0.00001;
				}

				value = (int)(0.5 + (variableValues[index] - aVariable.getInitialLowerBound())/(precision));
			}

			// The running index is multiplied by the previous variable's type, used as its radix
			// and at least 1, before the new level is added. A first level of 2 with type 3 gives
			// 2, and a second level of 1 gives 2 * 3 + 1 = 7. When the product could exceed
			// Integer.MAX_VALUE, the index is divided by 17 instead, so different points can share
			// an index.
			if(encodedIndex < (Integer.MAX_VALUE/previousType))
			{
				encodedIndex *= previousType;
			}
			else
			{
				// avoid overflow
				encodedIndex /= 17;
			}
			encodedIndex += value;

			if(currentVariableType < 1)
			{
				previousType = 1;
			}
			else
			{
				previousType = currentVariableType;
			}
		}
	}


	/**
	 * Scaled, capped form of getRequirementViolation: the distance past the violated bound is
	 * divided by the requirement's range, counted only beyond the tolerance, and capped at 0.99.
	 * With lower bound 10, tolerance 0.5, range 20 and value 7, 7 < 9.5, so the penalty is 3 / 20
	 * = 0.15; a value of 40 against an upper bound of 10 would give 1.5, capped to 0.99.
	 */
	double getRequirementPenalty(COptQuestRequirement aRequirement, 
			double lowerBound, double upperBound) 
	{
		double value = getRequirementValue(aRequirement);
		double requirementRange = aRequirement.getRange();
		double penalty = 0;
		if(aRequirement instanceof COptQuestLowerRequirement        || 
				aRequirement instanceof COptQuestPortfolioLowerRequirement || 
				aRequirement instanceof COptQuestDualRequirement) 
		{
			if(value < lowerBound - aRequirement.getTolerance())
			{
				penalty = Math.abs(value - lowerBound) / requirementRange;
			}
		}
		if(aRequirement instanceof COptQuestUpperRequirement     || 
				aRequirement instanceof COptQuestPortfolioUpperRequirement|| 
				aRequirement instanceof COptQuestDualRequirement) 
		{
			if(value > upperBound + aRequirement.getTolerance())
			{
				penalty = Math.abs(value - upperBound) / requirementRange;
			}
		}
		return Math.min(penalty, 0.99);
	}

	/**
	 * Same tests as getRequirementPenalty, but returns the raw distance to the violated bound,
	 * unscaled and uncapped; within tolerance, or for a requirement of any other class, the result
	 * is 0.
	 */
	double getRequirementViolation(
			COptQuestRequirement aRequirement, 
			double lowerBound, 
			double upperBound) 
	{
		double value = getRequirementValue(aRequirement);
		double violation = 0;

		if(aRequirement instanceof COptQuestLowerRequirement || 
				aRequirement instanceof COptQuestPortfolioLowerRequirement || 
				aRequirement instanceof COptQuestDualRequirement)
		{
			if(value < lowerBound - aRequirement.getTolerance())
			{
				violation = Math.abs(value - lowerBound);
			}
		}
		if((aRequirement instanceof COptQuestUpperRequirement || 
				aRequirement instanceof COptQuestPortfolioUpperRequirement ||
				aRequirement instanceof COptQuestDualRequirement))
		{
			if(value > upperBound + aRequirement.getTolerance())
			{
				violation = Math.abs(value - upperBound);
			}
		}
		return violation;
	}

	/**
	 * Return the sum of the requirement penalties; an or-requirement
	 * contributes its smallest penalty.
	 */
	double getTotalViolation()
	{
		double total = 0.0;

		// Plain requirements are summed whether they are active or not.
		for(COptQuestRequirement aRequirement : problem.getRequirements())
		{
			total =
				total +
				getRequirementPenalty(
						aRequirement,
						aRequirement.GetLowerBound(),
						aRequirement.GetUpperBound());
		}

		for(COptQuestOrRequirement aRequirement : problem.getOrRequirements())
		{
			// An or-requirement with no members leaves the minimum at Double.MAX_VALUE, which is
			// replaced by 0, so that requirement adds nothing.
			double penalty = Double.MAX_VALUE;
			for(COptQuestRequirement anOrRequirement : aRequirement.getRequirements())
			{
				penalty = Math.min(
						getRequirementPenalty(
								anOrRequirement,
								anOrRequirement.GetLowerBound(),
								anOrRequirement.GetUpperBound()),
								penalty);
			}
			if(penalty == Double.MAX_VALUE)
			{
				penalty = 0;
			}
			total += penalty;
		}
		return(total);
	}

	int getEncodedIndex()
	{
		return encodedIndex;
	}

	public void setTieBreakRank(int aRank)
	{
		tieBreakRank = aRank;
	}

	public int getTieBreakRank()
	{
		return tieBreakRank;
	}

	void setIndex(int value)
	{
		this.index = value;
	}

	/**
	 * Returns the index that recordSample stored for that sequence number, or this solution's own
	 * index (default -1) when none was stored.
	 */
	public int getIndexFor(int someId)
	{
		Integer value = indexByKey.get(someId);
		if(value == null)
		{
			value = index;
		}
		return value;
	}

	public void setTag(SearchMove aTag)
	{
		tag = aTag;
	}

	public SearchMove getTag()
	{
		return tag;
	}

	void printValues()
	{
		System.out.println("SOLUTION VALUES");
		for(COptQuestVariable aVariable : problem.getVariables())
		{
			if(aVariable instanceof OrBoundVariable)
			{
				continue;
			}

			int index = aVariable.getID();
			System.out.print(index + "=" + variableValues[index] + ",");
		}
		System.out.println();
	}

	boolean isLocked()
	{
		return locked;
	}

	void lock()
	{
		locked = true;
	}

	void unlock()
	{
		locked = false;
	}

	int getVariableCount()
	{
		return variableValues.length;
	}

	/**
	 * true starts the timer and false pauses it; evaluate() pauses it at its end.
	 */
	void setTiming(boolean aFlag)
	{
		timing = aFlag;
		if(timing == true)
		{
			timer.start();
		}
		else
		{
			timer.pause();
		}
	}

	public long getElapsedTime()
	{
		return timer.elapsedMillis();
	}

	void setOrigin(Integer anId)
	{
		origin = anId;
	}

	Integer getOrigin()
	{
		return origin;
	}

	Integer getDepth()
	{
		return depth;
	}

	void setDepth(int aDepth)
	{
		depth = aDepth;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(int value)
	{
		sequenceNumber = value;
	}

	public int getSampleCount()
	{
		return sampleCount;
	}

	void setSnapshot(SearchMetrics snapshot)
	{
		this.snapshot = snapshot;
	}

	/**
	 * Returns an empty string when there is no snapshot. Otherwise it writes value,weight pairs
	 * for each weight index, followed by variance, mean, worst, total, best, bestIndex and
	 * worstIndex, all comma separated; two weights give
	 * v0,w0,v1,w1,variance,mean,worst,total,best,bestIndex,worstIndex. snapshot.values needs at
	 * least as many entries as snapshot.weights.
	 */
	String serialize()
	{
		if(snapshot == null)
		{
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for(int anIndex = 0; anIndex < snapshot.weights.length; anIndex++)
		{
			builder.append(snapshot.values[anIndex]).append(",")
			.append(snapshot.weights[anIndex]).append(",");
		}
		builder.append("")
		.append(snapshot.variance).append(",")
		.append(snapshot.mean).append(",")
		.append(snapshot.worst).append(",")
		.append(snapshot.total).append(",")
		.append(snapshot.best);
		builder.append(",")
		.append(snapshot.bestIndex).append(",")
		.append(snapshot.worstIndex);
		return builder.toString();
	}

	/**
	 * Always returns true; isFeasible then reports false whatever the objectives and requirements
	 * hold.
	 */
	boolean markInvalid()
	{
		invalid = true;
		return invalid;
	}

	public boolean isInvalid()
	{
		return invalid;
	}

	/**
	 * Both direction queries reject frontier multi-objective problems with code -16001; isMaximize
	 * asks the problem, while isMinimize tests the objective's class.
	 */
	boolean isMaximize() 
	throws COptQuestException
	{
		if(problem.isFrontierMultiObjective())
		{
			throw new COptQuestException(-16001);
		}
		return problem.getObjective().IsMaximize();
	}

	boolean isMinimize() 
	throws COptQuestException
	{
		if(problem.getObjective() instanceof COptQuestFrontierMultiObjective)
		{
			throw new COptQuestException(-16001);
		}
		return problem.getObjective().IsMinimize();
	}

	/**
	 * Sets every objective's solution value to NaN and marks the solution invalid, and either
	 * change makes isFeasible return false.
	 */
	void resetObjectives()
	{
		for(COptQuestObjective anObjective : objectiveValues.keySet())
		{
			objectiveValues.get(anObjective).setSolutionValue(Double.NaN);
		}
		markInvalid();
	}

	int getRequirementCount()
	{
		return requirementValues.size();
	}

	int getStage()
	{
		return stage;
	}

	void setStage(int stage)
	{
		this.stage = stage;
	}

	/**
	 * The history and sample getters expose replications keyed by sequence number; the objective
	 * or requirement must be registered in this solution's maps.
	 */
	List<Double> getObjectiveHistory(COptQuestSingleObjective anObjective)
	{
		return objectiveValues.get(anObjective).getReplications();
	}

	List<Double> getWeightedObjectiveHistory(COptQuestWeightedMultiObjective anObjective)
	{
		return objectiveValues.get(anObjective).getReplications();
	}


	List<Double> getRequirementHistory(COptQuestRequirement aRequirement)
	{
		return requirementValues.get(aRequirement).getReplications();
	}

	/**
	 * Returns a new list, so changes to it do not reach the stored samples.
	 */
	List<Double> getUserVariableHistory(COptQuestUserControlledVariable aVariable)
	{
		return new ArrayList<Double>(userVariableValues.get(aVariable).values());
	}

	Double getObjectiveSample(COptQuestSingleObjective anObjective, int aSequenceNbr)
	{
		return objectiveValues.get(anObjective).getReplication(aSequenceNbr);
	}

	Double getWeightedObjectiveSample(COptQuestWeightedMultiObjective anObjective, int aSequenceNbr)
	{
		return objectiveValues.get(anObjective).getReplication(aSequenceNbr);
	}

	Double getRequirementSample(COptQuestRequirement aRequirement, int aSequenceNbr)
	{
		return requirementValues.get(aRequirement).getReplication(aSequenceNbr);
	}

	Double getUserVariableSample(COptQuestUserControlledVariable aVariable, int aSequenceNbr)
	{
		return userVariableValues.get(aVariable).get(aSequenceNbr);
	}

	/**
	 * Uses the first single objective in map order as the source of recorded sequence numbers, or
	 * an empty set when there is none.
	 */
	Set<Integer> getSingleObjectiveIds()
	{
		for(COptQuestObjective anObjective : objectiveValues.keySet())
		{
			if(anObjective instanceof COptQuestSingleObjective)
			{
				return objectiveValues.get(anObjective).getReplicationIndices();
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Refreshes string-constraint requirements, then has each registered objective calculate
	 * itself on this solution, in map order, so sub-objectives come before the combined one. When
	 * the problem is interrupted, the portfolio is evaluated, and a weighted multi-objective is
	 * then calculated once more. The evaluated flag is left to markEvaluated, which isFeasible
	 * requires.
	 */
	void evaluate()
	throws COptQuestException
	{
		for(COptQuestStringConstraint aStringConstraint : problem.stringConstraints)
		{
			if(aStringConstraint.getNumberOfRequirements() > 0)
			{
				aStringConstraint.evaluateRequirements(this);
			}
		}

		for(COptQuestObjective anObjective : objectiveValues.keySet())
		{
			anObjective.calculateObjective(this);
		}
		if(problem.interrupted)
		{
			problem.rankedSolutions.evaluatePortfolio(this);
		}
		if(problem.getObjective() instanceof COptQuestWeightedMultiObjective)
		{
			((COptQuestWeightedMultiObjective)problem.getObjective()).calculateObjective(this);
		}

		setTiming(false);
	}

	/**
	 * Merges one replication from aSolution under its sequence number: stores its index, objective
	 * values, requirement values and user-variable values, then recomputes this solution's values
	 * from all samples so far. Before the problem has started, it only sets sampleCount to 1.
	 */
	void recordSample(Solution aSolution) 
	throws COptQuestException
	{
		if(problem.started)
		{
			int count = aSolution.getSequenceNumber();
			
			indexByKey.put(count, aSolution.index);
			for(COptQuestObjective anObjective : objectiveValues.keySet())
			{
				objectiveValues.get(anObjective).setReplication(
						count, 
						aSolution.getObjectiveValueOf(anObjective));
			}

			for(COptQuestRequirement aRequirement : requirementValues.keySet())
			{
				requirementValues.get(aRequirement).setReplication(
						count,
						aSolution.getRequirementValue(aRequirement));
			}

			for(COptQuestUserControlledVariable aVariable : userVariableValues.keySet())
			{
				userVariableValues.get(aVariable).put(
						count, aSolution.getValue(aVariable));
			}

			/* Aggregate the recorded values of the user controlled variables. */
			for(COptQuestUserControlledVariable aVariable : userVariableValues.keySet())
			{
				ObjectiveAggregation agg = aVariable.getReplicationAggregation();
				int aggregationType = agg.getType(); 
				// Aggregation type 0 keeps the latest sample; any other type aggregates every
				// recorded value of the variable using the configured parameter.
				if(aggregationType == 0)
				{
					setValue(aVariable, aSolution.getValue(aVariable));
				}
				else
				{
					ArrayList<Double> userVariableSequenceValues =
						new ArrayList<Double>(userVariableValues.get(aVariable).values());
					setValue(
							aVariable, ObjectiveAggregation.aggregate(
									aggregationType,
									agg.getParam(),
									userVariableSequenceValues));
				}
			}

			/* Update any string constraints before requirements values. */
			for(COptQuestStringConstraint aStringConstraint : problem.stringConstraints)
			{
				if(aStringConstraint.getNumberOfRequirements() > 0)
				{
					aStringConstraint.evaluateRequirements(this);
				}
			}

			for(COptQuestRequirement aRequirement : requirementValues.keySet())
			{
				ObjectiveAggregation agg = aRequirement.getReplicationStatisticObject();
				int aggregationType = agg.getType();
				// Type 0 keeps this solution's current requirement value, which the
				// string-constraint refresh above may just have changed; other types hand the
				// stored OutputValues to the aggregation's reportTo.
				if(aggregationType == 0)
				{
					requirementValues.get(aRequirement).setSolutionValue(
							getRequirementValue(aRequirement));
				}
				else
				{
					agg.reportTo(requirementValues.get(aRequirement));
				}
			}

			for(COptQuestSingleObjective anObjective : problem.getSingleObjectives())
			{
				ObjectiveAggregation agg = anObjective.getStatistic();
				// String objectives are recalculated on this solution, whose user-variable values
				// were just aggregated; other objectives with type 0 take aSolution's value.
				if(anObjective instanceof COptQuestStringObjective)
				{
					((COptQuestStringObjective)anObjective).calculateObjective(this);
					if(agg.getType() == 0)
					{
						objectiveValues.get(anObjective).setSolutionValue(
								getObjectiveValueOf(anObjective));
					}
					else
					{
						agg.reportTo(objectiveValues.get(anObjective));
					}
					continue;
				}
				if(agg.getType() == 0)
				{
					objectiveValues.get(anObjective).setSolutionValue(
							aSolution.getObjectiveValueOf(anObjective));
				}
				else
				{
					agg.reportTo(objectiveValues.get(anObjective));
				}
			}
			solutionIds.add(aSolution.getSequenceNumber());

			// sampleCount is the replication count of the first single objective only; the loop
			// exits after one iteration.
			for(COptQuestSingleObjective anObjective : problem.getSingleObjectives())
			{
				sampleCount = 
					objectiveValues.get(anObjective).getReplications().size();
				break;
			}

			// A weighted multi-objective is recalculated after the sub-objective values above have
			// been updated.
			if(problem.getObjective() instanceof COptQuestWeightedMultiObjective)
			{
				((COptQuestWeightedMultiObjective)problem.getObjective()).calculateObjective(this);
			}
		}
		else
		{
			sampleCount = 1;
		}
	}

	/**
	 * True when every requirement and single objective is within its confidence error bound; items
	 * without confidence settings count as met, so a problem with no such settings meets all
	 * targets.
	 */
	boolean meetsAllTargets()
	{
		for(COptQuestRequirement aRequirement : requirementValues.keySet())
		{
			if(!meetsRequirementLimit(aRequirement))
			{
				return false;
			}
		}

		for(COptQuestSingleObjective anObjective : problem.getSingleObjectives())
		{
			if(!meetsObjectiveLimit(anObjective))
			{
				return false;
			}
		}
		return true;
	}

	boolean meetsObjectiveLimit(COptQuestSingleObjective anObjective)
	{
		ReplicationConfidence limit = anObjective.getConfidenceSettings();
		if(limit != null)
		{
			return limit.isWithinErrorBound(
					objectiveValues.get(anObjective).getReplications());
		}
		return true;
	}

	boolean meetsRequirementLimit(COptQuestRequirement aRequirement)
	{
		ReplicationConfidence limit = aRequirement.getConfidence();
		if(limit != null)
		{
			return limit.isWithinErrorBound(
					requirementValues.get(aRequirement).getReplications());
		}
		return true;
	}

	/**
	 * Requires confidence settings on the objective, and getRequirementDistance likewise on the
	 * requirement; the meets...Limit methods are the variants that accept null.
	 */
	double getObjectiveDistance(COptQuestSingleObjective anObjective)
	{
		return anObjective.getConfidenceSettings().computeErrorBound(
				objectiveValues.get(anObjective).getReplications());
	}

	double getRequirementDistance(COptQuestRequirement aRequirement)
	{
		return aRequirement.getConfidence().computeErrorBound(
				requirementValues.get(aRequirement).getReplications());
	}


	/**
	 * Decides whether this solution stops replicating.
	 * <br>(1) Not before the minimum number of replications.
	 * <br>(2) Yes if there are no stochastic targets or replication is completed.
	 * <br>(3) Yes if it reaches the maximum number of replications.
	 * <br>(4) Yes if it meets all targets.
	 * <br>(5) Yes if its objective is worse than the best cached solution by
	 *         more than the confidence distance.
	 * <br>(6) Otherwise no.
	 * @return
	 */
	public boolean shouldStop() 
	throws COptQuestException
	{
		SolutionRecorder controller = problem.getRecorder();
		// sampleCount is updated by recordSample, so these checks reflect the replications merged
		// so far.
		boolean minimum = (sampleCount < controller.getMinReplications());
		if(minimum)
		{
			return false;
		}
		if(!controller.hasStochasticTargets() || controller.isCompleted())
		{
			stage = 1;
			return true;
		}
		if(sampleCount >= controller.getMaxReplications())
		{
			stage = 1;
			return true;
		}
		if(meetsAllTargets())
		{
			stage = 2;
			return true;
		}
		if(problem.getBestFromCache() == null)
		{
			return false;
		}
		// Only objectives with two-tailed confidence limits are compared with the cached best.
		// When minimizing with current 12, best 10 and error bound 1.5, the gap of 2 exceeds 1.5,
		// so replication stops with stage 3; with a bound of 2.5 it continues.
		for(COptQuestSingleObjective anObjective : problem.getSingleObjectives())
		{
			ReplicationConfidence limit = anObjective.getConfidenceSettings();
			if(limit != null && limit.getTails() == 2)
			{
				double bestCacheResult =
					problem.getBestFromCache().getObjectiveValueOf(anObjective);
				double currentResult = 
					objectiveValues.get(anObjective).getSolutionValue();
				boolean hasWorseResult = 
					((problem.getObjective().IsMinimize() && currentResult > bestCacheResult) ||
							(problem.getObjective().IsMaximize() && currentResult < bestCacheResult));
				if(hasWorseResult)
				{
					boolean betterChanceOfTarget =
						Math.abs(currentResult - bestCacheResult) > 
						limit.computeErrorBound(objectiveValues.get(anObjective).getReplications());
					if(betterChanceOfTarget)
					{
						stage = 3;
						return true;
					}
				}
			}
		}
		return false;
	}

	Map<COptQuestObjective, OutputValues> getObjectiveValueMap() 
	{
		return objectiveValues;
	}
	
	public int compareTo(Solution o)
	{
		return compareWith(o);
	}

	/**
	 * An entry makes isTabu reject moving variable to a value nearly equal to value; expireTabu
	 * drops it once the pass number exceeds expiry.
	 */
	private class TabuEntry
	{
		private COptQuestVariable variable;
		private double value;
		private int expiry;

		TabuEntry(COptQuestVariable aVariable, double aValue, int anExpiry)
		{
			variable = aVariable;
			value = aValue;
			expiry = anExpiry;
		}
	}

	/**
	 * Best candidate of one value scan: bestValue NaN and bestScore -1 mean nothing is recorded
	 * yet, and evaluateCandidate fills both.
	 */
	private class BestStep
	{
		private double bestValue = Double.NaN;
		private double bestScore = -1;		
	}

	/**
	 * Result of evaluateViolation: the worst-violated linear constraint, its violation amount and
	 * its LHS. tabuSearch reads lhsValue to compare an equality's LHS with its RHS.
	 */
	private class ConstraintViolation
	{
		private COptQuestConstraint constraint = null;
		private double violation = 0.0;
		private double lhsValue = 0.0;

		ConstraintViolation(){ };

		ConstraintViolation(COptQuestConstraint aConstraint, double aViolation, double aLHSValue)
		{
			constraint = aConstraint;
			violation = aViolation;
			lhsValue = aLHSValue;
		}

		private void copyFrom(ConstraintViolation anObject)
		{
			constraint = anObject.constraint;
			violation = anObject.violation;
			lhsValue = anObject.lhsValue;
		}
	}

}
