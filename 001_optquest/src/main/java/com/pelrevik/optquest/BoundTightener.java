/*
 * Narrows the bounds of the variables that getVariablesByType(1) returns by solving linear
 * programs through the inherited SolutionMapper calls. computeBounds maximizes each variable alone
 * and then minimizes it, reloading the model before each solve, and keeps each result in arrays
 * indexed by group index. A feasible optimum also records any other variable that sits exactly at
 * one of its bounds. applyExclusiveRanges then moves the bounds out of each variable's exclusive
 * ranges and writes them into the variables. tightenFromSums is a cheaper pass that caps upper
 * bounds from a single LP that maximizes the sum of all variables.
 */
package com.pelrevik.optquest;

import java.util.List;

class BoundTightener extends SolutionMapper
{
	/**
	 * Largest feasible total of all variables, found by computeSumUpperBound; NaN until one of its
	 * solves succeeds, and it keeps its last value when a later solve fails.
	 */
	private Double upperBoundSum = Double.NaN;
	/**
	 * Minus the sum of the negative lower bounds, e.g. lower bounds -2, 0 and -1 give 3; NaN until
	 * computeSumUpperBound runs with constraints present.
	 */
	private Double negativeLowerSum = Double.NaN;

	private enum BoundType
	{
		UPPER_BOUND, LOWER_BOUND
	}

	BoundTightener(CommonUtils problem, String netlipFile)
	{
		super(problem, netlipFile);
		this.problem = problem;
	}

	@Override
	void initialize() throws COptQuestException
	{
		// Restores each variable's initial bounds and clears its dirty flag before the parent
		// initialize runs, so each LP in computeBounds starts from the original ranges and not
		// from bounds narrowed earlier.
		for (COptQuestVariable var : problem.getVariablesByType(1))
		{
			var.SetLowerBound(var.getInitialLowerBound());
			var.SetUpperBound(var.getInitialUpperBound());
			var.setDirty(false);
		}
		super.initialize();
	}

	void computeBounds() throws COptQuestException
	{
		List<COptQuestVariable> continuousVars = problem.getVariablesByType(1);

		// One slot more than the variable count because entries are addressed by group index, and
		// the objective loop in propagateBound covers positions 1 to the count.
		double[] upperBounds = new double[continuousVars.size() + 1];
		double[] lowerBounds = new double[continuousVars.size() + 1];

		for (int i = 0; i < continuousVars.size() + 1; i++)
		{
			// NaN marks a bound not yet found; the early return in propagateBound compares against
			// these entries to skip an LP whose answer is already known.
			upperBounds[i] = Double.NaN;
			lowerBounds[i] = Double.NaN;
		}

		for (COptQuestVariable var : continuousVars)
		{
			initialize(); // reload the original constraint matrix
			SetMaximize();
			// The arguments are evaluated after initialize, so assignedVal is the variable's
			// initial upper bound, which is stored when the LP gives no optimum.
			propagateBound(var.getGroupIndex(), var, var.GetUpperBound(), continuousVars, lowerBounds, upperBounds, BoundType.UPPER_BOUND);
		}

		// All upper bounds come first, so variables that the maximize pass found pinned at their
		// lower bounds are skipped here by the early return.
		for (COptQuestVariable var : continuousVars)
		{
			initialize(); // reload the original constraint matrix
			SetMinimize();
			propagateBound(var.getGroupIndex(), var, var.GetLowerBound(), continuousVars, lowerBounds, upperBounds, BoundType.LOWER_BOUND);
		}

		applyExclusiveRanges(continuousVars, lowerBounds, upperBounds);

		// The constraint check runs only when every variable's range has collapsed to a single
		// value, because that point is then the only candidate; status 12 and error -1201 report
		// that it breaks the constraints.
		boolean skipCheck = false;
		for (COptQuestVariable var : continuousVars)
		{
			if (!CommonUtils.isNearlyEqual(lowerBounds[var.getGroupIndex()], upperBounds[var.getGroupIndex()]))
			{
				skipCheck = true;
				break;
			}
		}

		if (!skipCheck)
		{
			Solution sol = new Solution(problem);
			for (COptQuestVariable var : continuousVars)
			{
				sol.setValue(var, lowerBounds[var.getGroupIndex()]);
			}

			if (!sol.constraintsSatisfied(false))
			{
				problem.updateStatus(12);
				throw new COptQuestException(-1201);
			}
		}
	}

	/**
	 * Solves one LP with this variable as the only objective term, in whichever direction the
	 * caller set, and stores the optimum in upperBounds or lowerBounds by boundType; assignedVal
	 * is stored instead when the LP is unbounded or infeasible.
	 */
	private void propagateBound(int index, COptQuestVariable var, double assignedVal, List<COptQuestVariable> continuousVars, double[] lowerBounds, double[] upperBounds,
			BoundType boundType) throws COptQuestException
	{
		// Enumeration variables keep the assigned bound.
		if (var instanceof COptQuestEnumerationVariable)
		{
			if (boundType == BoundType.UPPER_BOUND)
			{
				upperBounds[index] = assignedVal;
			}
			else
			{
				lowerBounds[index] = assignedVal;
			}
			return;
		}

		// If the variable's bound has already been found (from a different
		// optimization run), then we are done.
		if ((boundType == BoundType.UPPER_BOUND && CommonUtils.isNearlyEqual(upperBounds[index], assignedVal))
				|| (boundType == BoundType.LOWER_BOUND && CommonUtils.isNearlyEqual(lowerBounds[index], assignedVal)))
			return;// we are done

		// one variable at a time only
		for (int i = 1; i <= continuousVars.size(); i++)
		{
			// Clears every coefficient left over from the previous variable's run before this
			// variable gets coefficient 1.
			SetObjectiveCoefficient(i, 0.0);
		}
		SetObjectiveCoefficient(index, 1.0); // here boundType doesn't matter, both upper bound and lower bound just set coefficient as 1.

		netlipSolve("Netlip Init Check Variable Bounds Upper"); // Create
																	// Netlip
																	// for
																	// initial
																	// feasibility
																	// check

		// LP feasible - check solution values of all other vars to
		// see if any got pinned
		if (IsFeasible())// LP feasible
		{
			// For a discrete variable this is a step count; clampUpper or clampLower converts it.
			double curObjValue = GetVariableValue(index);

			problem.timer.feasibleSkips++;

			// Check if some other vars hit their bounds and record those bounds

			for (COptQuestVariable otherVar : continuousVars)
			{
				if (var == otherVar)
					continue;
				// A feasible LP point with another variable exactly at one of its bounds proves
				// that bound is reached, so it is recorded as final and that variable's own LP is
				// skipped later.
				int otherIndex = otherVar.getGroupIndex();
				double otherVarImpliedVal = GetVariableValue(otherIndex);
				if (otherVar instanceof COptQuestDiscreteVariable)
				{
					// The LP gives a discrete variable as a step count: with step 0.5, lower bound
					// 2 and LP value 3, the real value is 3.5.
					otherVarImpliedVal = (otherVarImpliedVal * otherVar.GetStepSize()) + otherVar.GetLowerBound();
				}
				if (CommonUtils.isNearlyEqual(otherVarImpliedVal, otherVar.GetLowerBound()))
				{
					lowerBounds[otherIndex] = otherVar.GetLowerBound();
				}
				if (CommonUtils.isNearlyEqual(otherVarImpliedVal, otherVar.GetUpperBound()))
				{
					upperBounds[otherIndex] = otherVar.GetUpperBound();
				}
			}

			if (boundType == BoundType.UPPER_BOUND)
			{
				upperBounds[index] = clampUpper(var, curObjValue);
			}
			else
			{
				lowerBounds[index] = clampLower(var, curObjValue);
			}
		}
		else
		{ // LP Solver failed due to unbound or infeasible (1/0)

			// Unbounded and infeasible outcomes both keep assignedVal; they differ only in which
			// counter is raised.
			if (IsUnbounded())
			{
				problem.timer.feasibleSkips++;
				if (boundType == BoundType.UPPER_BOUND)
				{
					upperBounds[index] = assignedVal;
				}
				else
				{
					lowerBounds[index] = assignedVal;
				}
			}
			else
			{
				problem.timer.infeasibleSkips++;
				if (boundType == BoundType.UPPER_BOUND)
				{
					upperBounds[index] = assignedVal;
				}
				else
				{
					lowerBounds[index] = assignedVal;
				}
			}
		}
	}

	/**
	 * Moves each variable's computed bounds out of its exclusive ranges and writes them into the
	 * variable; a variable whose upper entry lies below its lower entry is counted and keeps its
	 * existing bounds.
	 */
	private void applyExclusiveRanges(List<COptQuestVariable> continuousVars, double[] lowerBounds, double[] upperBounds) throws COptQuestException
	{
		for (COptQuestVariable var : continuousVars)
		{
			int index = var.getGroupIndex();

			// Check for crossed bounds
			if (upperBounds[index] < lowerBounds[index])
			{
				problem.timer.crossedSkips++;
				continue;
			}

			// check if any bounds are exclusive bounds
			if (var.GetNumberOfExclusiveRanges() > 0)
			{
				for (int i = 0; i < var.GetNumberOfExclusiveRanges(); i++)
				{
					double exLowerBound = var.GetExclusiveLowerBoundAt(i);
					double exUpperBound = var.GetExclusiveUpperBoundAt(i);

					// Bounds within tolerance of a range end are snapped exactly onto it, so the
					// strict-inside tests below leave alone a bound that only touches the range.
					if (CommonUtils.isNearlyEqual(lowerBounds[index], exLowerBound))
					{
						lowerBounds[index] = exLowerBound;
					}
					if (CommonUtils.isNearlyEqual(lowerBounds[index], exUpperBound))
					{
						lowerBounds[index] = exUpperBound;
					}
					if (CommonUtils.isNearlyEqual(upperBounds[index], exLowerBound))
					{
						upperBounds[index] = exLowerBound;
					}
					if (CommonUtils.isNearlyEqual(upperBounds[index], exUpperBound))
					{
						upperBounds[index] = exUpperBound;
					}

					// A lower bound strictly inside the range moves up to the range's end, and an
					// upper bound moves down to its start: with range 3 to 5, a lower bound of 4
					// becomes 5 and an upper bound of 4.5 becomes 3.
					if (lowerBounds[index] > exLowerBound + 1e-05 && lowerBounds[index] < exUpperBound - 1e-05)
					{
						lowerBounds[index] = exUpperBound;
					}
					if (upperBounds[index] > exLowerBound + 1e-05 && upperBounds[index] < exUpperBound - 1e-05)
					{
						upperBounds[index] = exLowerBound;
					}
				}

				// If both bounds sit inside the same range, e.g. 3.5 and 4.5 with range 3 to 5,
				// they end as 5 and 3, which leaves no allowed value and raises error -1202.
				if (lowerBounds[index] > upperBounds[index] + 1e-05)
				{
					throw new COptQuestException(-1202);
				}

			}

			var.setLowerBoundInternal(lowerBounds[index]);
			var.setUpperBoundInternal(upperBounds[index]);
		}

	}

	@SuppressWarnings("unused")
	private void logBoundChanges(COptQuestVariable var)
	{
		double originalLowerBound = var.getInitialLowerBound();
		double originalUpperBound = var.getInitialUpperBound();

		double newLowerBound = var.GetLowerBound();
		double newUpperBound = var.GetUpperBound();

		if (originalLowerBound != newLowerBound)
		{
			System.out.println(var.GetName() + " original lower = " + originalLowerBound + "  newLower = " + newLowerBound);
		}
		if (originalUpperBound != newUpperBound)
		{
			System.out.println(var.GetName() + " original Upper = " + originalUpperBound + "  newUpper = " + newUpperBound);
		}

	}

	/**
	 * Converts a discrete step count to a value, snaps a near-equal result onto the lower bound,
	 * and never returns less than the current lower bound, so tightening cannot widen the range.
	 */
	private double clampLower(COptQuestVariable var, double value)
	{
		double val = value;
		if (var instanceof COptQuestDiscreteVariable)
		{
			val = (val * var.GetStepSize()) + var.GetLowerBound();
		}
		if (CommonUtils.isNearlyEqual(val, var.GetLowerBound()))
		{
			val = var.GetLowerBound();
		}
		return Math.max(var.GetLowerBound(), val);
	}

	/**
	 * Mirror of clampLower for the upper side: a result of 10.0000001 against an upper bound of 10
	 * returns 10.
	 */
	private double clampUpper(COptQuestVariable var, double value)
	{
		double val = value;
		if (var instanceof COptQuestDiscreteVariable)
		{
			val = (val * var.GetStepSize()) + var.GetLowerBound();
		}
		if (CommonUtils.isNearlyEqual(val, var.GetUpperBound()))
		{
			val = var.GetUpperBound();
		}
		return Math.min(var.GetUpperBound(), val);
	}

	/**
	 * The constraints are feasible exactly when the LP is; the objective, the sum of all
	 * variables, only gives the solver something to minimize.
	 */
	boolean isConstraintFeasible() throws COptQuestException
	{
		if (!problem.hasConstraints())
		{
			return true;
		}

		// in order to check the constraint is feasible - we use lowerbounds (all feasible)
		SetMinimize();

		// set all variable coefficients to 1
		for (COptQuestVariable var : this.variables)
		{
			SetObjectiveCoefficient(var.getGroupIndex(), 1);
		}

		netlipSolve("Netlip Init Is Constraint Feasible");
		return IsFeasible();
	}

	/**
	 * Caps each upper bound at the largest feasible total plus negativeLowerSum, because a
	 * variable equals the total minus the others, and the others together never sum below the
	 * negative lower bounds. With a total of 10 and negativeLowerSum 2, an upper bound of 20
	 * becomes 12; zero-one and enumeration variables keep their bounds.
	 */
	void tightenFromSums() throws COptQuestException
	{
		// Sets the upperBoundSum and the negativeLowerSum
		computeSumUpperBound();

		// Without constraints both fields can stay NaN, and then no bound changes.
		if (!Double.isNaN(upperBoundSum) && !Double.isNaN(negativeLowerSum))
		{
			List<COptQuestVariable> continuousVars = problem.getVariablesByType(1);

			double[] upperBounds = new double[continuousVars.size() + 1];
			double[] lowerBounds = new double[continuousVars.size() + 1];

			for (COptQuestVariable var : continuousVars)
			{
				int index = var.getGroupIndex();
				lowerBounds[index] = var.GetLowerBound();
				if (!var.isZeroOne() && !(var instanceof COptQuestEnumerationVariable))
				{
					double tempUpper = clampUpper(var, upperBoundSum + negativeLowerSum);
					upperBounds[index] = Math.min(var.GetUpperBound(), tempUpper);
				}
				else
				{
					upperBounds[index] = var.GetUpperBound();
				}
			}

			applyExclusiveRanges(continuousVars, lowerBounds, upperBounds);
		}
	}

	private void computeSumUpperBound() throws COptQuestException
	{
		if (!problem.hasConstraints())
		{
			return;
		}

		negativeLowerSum = 0.0;

		SetMaximize();

		// set variable coefficients to 1's for sum
		for (COptQuestVariable var : this.variables)
		{
			SetObjectiveCoefficient(var.getGroupIndex(), 1);

			if (var.GetLowerBound() < 0)
			{
				negativeLowerSum += var.GetLowerBound();
			}
		}

		netlipSolve("Netlip Init Sum Upper Bound");

		// Negated after the loop so the value is non-negative: lower bounds -2 and -1 give -3,
		// stored as 3.
		negativeLowerSum *= -1;

		if (IsFeasible() && !IsUnbounded())
		{
			// With every coefficient at 1 the optimum total equals the sum of the LP's variable
			// values.
			upperBoundSum = sumLowerBounds();
		}
	}

	private Double sumLowerBounds()
	{
		double sum = 0.0;
		for (COptQuestVariable var : this.variables)
		{
			sum += GetVariableValue(var.getGroupIndex());
		}
		return sum;
	}

}
