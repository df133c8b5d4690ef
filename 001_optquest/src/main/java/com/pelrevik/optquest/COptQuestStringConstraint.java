/*
 * Turns a text equation into one or more clauses, each parsed by an EquationSolver, and builds
 * from them either linear constraints (LE, EQ, GE) or dual requirements, wrapping OR-joined
 * clauses in an OR constraint or OR requirement. setOptQuestDef must come before CheckExpression
 * or build, which throw -11074 without it; build runs CheckExpression first so the counts it reads
 * are current. Later, evaluateRequirements and isSatisfied test solutions, the step methods move
 * bounds of multi-step clauses, and updateExpression re-checks a changed equation and updates the
 * built objects in place.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
	This class represents a String constraint in the Optquest environment.
**/
public class COptQuestStringConstraint
{

	/**
	 * Supplies the variable list and name extraction used while checking and building; null until
	 * setOptQuestDef is called.
	 */
	private CommonUtils optQuestDef = null;
	private String name = "";
	private String equation = null;
	/**
	 * When false, or when the constraint is a goal, CheckExpression skips the linear test and
	 * every clause becomes a requirement.
	 */
	private boolean checkLinear = true;
	/**
	 * Both flags stay false until CheckExpression sets them: linear when no clause is nonlinear,
	 * variable when any clause has more than one step.
	 */
	private boolean linear = false;
	private boolean variable = false;
	/**
	 * Stays -1 until setConstraintId is called; only written out by toXML.
	 */
	private int constraintId = -1;
	/**
	 * Both stay -1 until CheckExpression; clauseType is 0 for one single-operator clause, 1 for
	 * one clause with two operators (reported as two AND clauses) and 2 for OR clauses.
	 */
	private int numberOfClauses = -1;
	private int clauseType = -1;

	/**
	 * One solver per OR clause, in equation order; requirements and, in adjustStep, constraints
	 * are looked up by the same index.
	 */
	private ArrayList<EquationSolver> clauses = new ArrayList<EquationSolver>();
	/**
	 * Filled by CheckExpression; a linear clause with two operators counts twice because
	 * buildConstraints emits two constraints for it, and build takes the constraint path whenever
	 * this is above 0.
	 */
	private int constraintClauseCount = 0;
	private int requirementClauseCount = 0;
	/**
	 * Only set when the equation has OR clauses; isSatisfied consults these before the plain
	 * lists.
	 */
	private COptQuestOrRequirement orRequirement = null;
	private COptQuestOrConstraint orConstraint = null;

	private ArrayList<COptQuestConstraint> constraints = new ArrayList<COptQuestConstraint>();
	private ArrayList<COptQuestRequirement> requirements = new ArrayList<COptQuestRequirement>();
	/**
	 * Loaded on first use in addVariables and then reused for every later constraint.
	 */
	private List<COptQuestVariable> variables;

	private boolean goalFlag = false;
	private boolean inclusive = true;
	/**
	 * Raised only when SetEquation replaces an equation that was already non-null.
	 */
	private boolean equationChanged = false;
	/**
	 * A negative value means no tolerance is pushed onto built constraints; SetTolerance only
	 * takes effect at the next buildConstraints.
	 */
	private double tolerance = -1.0;

	/**
	 * With goal true, SetGoal also forces inclusive to true; with goal false both flags keep their
	 * defaults.
	 */
	public COptQuestStringConstraint(String name, String equation, boolean goal)
	{
		this.name = name;
		this.equation = equation;

		if(goal)
		{
			SetGoal(true);
		}
	}

	public COptQuestStringConstraint(String name, String equation)
	{
		this.name = name;
		this.equation = equation;
	}

	public COptQuestStringConstraint(String equation)
	{
		this.equation = equation;
	}

	public COptQuestStringConstraint()
	{

	}

	void setOptQuestDef(CommonUtils optquestObj)
	{
		this.optQuestDef = optquestObj;
	}

	/**
	 * Sets the name of the String constraint.
	 * @param name A String containing the constraint name.
	 */
	public void SetName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the name of the String constraint.
	 */
	public String GetName()
	{
		return name;
	}

	/**
	 * Sets the equation to be evaluated in the String constraint.
	 * @param equation A String containing the equation.
	 */
	public void SetEquation(String equation)
	{
		// A first equation given to an object made with the no-argument constructor does not count
		// as a change.
		if(this.equation != null)
		{
			equationChanged = true;
		}

		this.equation = equation;
		// Emptying the list makes CheckExpression create fresh solvers, since it only creates them
		// when the list is empty.
		clauses = new ArrayList<EquationSolver>();
	}

	/**
	 * Gets the equation in the String constraint.
	 */
	public String GetEquation()
	{
		return equation;
	}

	/**
	 * Sets the flag to make the String constraint a goal.
	 * @param goal A boolean value indicating if the String constraint is a goal.
	 */
	public void SetGoal(boolean goal)
	{
		setGoalFlag(goal);
		// Inclusive is set to true whatever the goal value is, so SetGoal(false) also re-enables
		// the requirement.
		setInclusive(true);
	}

	/**
	 * Checks to see if this String constraint is a goal.
	 */
	public boolean IsGoal()
	{
		return isGoalFlag();
	}

	/**
	 * Sets whether this String constraint's equation is checked for linearity.
	 * @param check A boolean value indicating linearity.
	 */
	public void SetCheckLinear(boolean check)
	{
		checkLinear = check;
	}

	/**
	 * Gets the linear check flag for this String constraint.
	 */
	public boolean GetCheckLinear()
	{
		return checkLinear;
	}

	/**
	 * Returns true if this String constraint is linear (the equation satisfies the
	 * restrictions on linear equations).<br>
	 * Returns false if the String constraint is not linear, including if the expression has not yet
	 * built.
	 */
	public boolean IsLinear()
	{
		return linear;
	}

	/**
	 * Returns true if the String expression in the constraint is a variable expression,
	 * i.e. one of its clauses has more than one step.<br>
	 * Returns false if the Expression has not yet built.
	 */
	public boolean IsVariable()
	{
		return variable;
	}

	/**
	 *  Returns the number of AND or OR clauses of the equation.
	 */
	public int GetNumberOfClauses()
	{
		return numberOfClauses;
	}

	COptQuestOrConstraint getOrConstraint()
	{
		return orConstraint;
	}

	COptQuestOrRequirement getOrRequirement()
	{
		return orRequirement;
	}

	/**
	    Indicates that the equation has AND clauses.
	 */
	public boolean IsAndClauses()
	{
		// clauseType 1 is only set for a single clause whose operator type is 3 or 4, and that
		// type is only recorded on the linear-check path, so a goal never reports AND clauses.
		if(clauseType == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	    Indicates that the equation has OR clauses.
	 */
	public boolean IsOrClauses()
	{
		if(clauseType == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	  Returns the right hand side string of the clause.
	 */
	public String GetRHSString(int occurrance) throws COptQuestException
	{
		return getSideString(occurrance, true);
	}

	/**
		Returns the left hand side string of the clause.
	 */
	public String GetLHSString(int occurrance) throws COptQuestException
	{
		return getSideString(occurrance, false);
	}

	/**
		Returns operator string at position.
	 */
	public String GetOperatorString(int occurrance)
	{
		return getOperatorAt(occurrance);
	}

	/**
	 * Picks the clause text the same way getSideString does, using a 1-based occurrence for OR and
	 * AND splits, then asks the parser for that clause's operator.
	 */
	private String getOperatorAt(int occurrance)
	{
		String strSide;

		if(IsOrClauses())
		{
			ConstraintParser parserObj = new ConstraintParser();

			// If the parser now counts only one clause, the whole equation is used whatever the
			// occurrence.
			if(parserObj.equationNumberOfConstraints(GetEquation()) > 1)
			{
				strSide = parserObj.equationSplitOr(GetEquation(), occurrance);
			}
			else
			{
				strSide = GetEquation();
			}
		}
		else if(IsAndClauses())
		{
			strSide = new ConstraintParser().equationSplitAnd(GetEquation(), occurrance);
		}
		else
		{
			strSide = GetEquation();
		}

		return(new ConstraintParser().equationOperator(strSide));
	}


	/*
	  Returns only the right or left hand side of the equation
	*/
	private String getSideString(int occurrance, boolean rhs) throws COptQuestException
	{
		String strSide;

		if(IsOrClauses())
		{
			ConstraintParser parserObj = new ConstraintParser();

			if(parserObj.equationNumberOfConstraints(GetEquation()) > 1)
			{
				strSide = parserObj.equationSplitOr(GetEquation(), occurrance);
			}
			else
			{
				strSide = GetEquation();
			}
		}
		else if(IsAndClauses())
		{
			strSide = new ConstraintParser().equationSplitAnd(GetEquation(), occurrance);
		}
		else
		{
			strSide = GetEquation();
		}

		// A fresh parser splits the chosen clause at its operator and keeps the requested side;
		// any parse failure becomes error -11064 with the parser's reason and token.
		ConstraintParser parserObj = new ConstraintParser();
		String expr = parserObj.equationSplit(strSide, rhs);

		if(parserObj.hasError())
		{
			throw new COptQuestException(-11064, parserObj.getErrorReason(), parserObj.getErrorToken());
		}

		return(expr);
	}

	/**
	 * CheckExpression resets and recounts the clause kinds first; because OR clauses with any
	 * nonlinear member are all moved to requirements, the two paths never mix within one OR group.
	 */
	void build() throws COptQuestException
	{
		CheckExpression();

		if(constraintClauseCount > 0)
		{
			buildConstraints();
		}
		else
		{
			buildRequirements();
		}
	}

	/**
	 * With zero or several clauses the answer is 1; only a single clause reports its own step
	 * count.
	 */
	public int GetNumberOfSteps()
	{
		if(clauses.size() != 1)
		{
			return 1;
		}
		return clauses.get(0).GetSteps();
	}

	//builds constraints for each clause, combined into an or-constraint for or clauses
	void buildConstraints() throws COptQuestException
	{
		// Appends to constraints without clearing it; rebuildConstraints replaces the list before
		// calling here. Operator types 0, 1 and 2 make one LE, EQ or GE constraint; types 3 and 4
		// make an LE and a GE pair.
		int clauseCount = clauses.size();

		for(int i = 0; i < clauseCount; i++)
		{
			EquationSolver term = clauses.get(i);
			int op = term.GetConstraintType();

			if(op == 0)
			{
				COptQuestConstraint leConstraint = new COptQuestLEConstraint();
				leConstraint.SetRHS(term.GetConstraintUpperBound());

				if(tolerance >= 0.0)
				{
					leConstraint.SetTolerance(tolerance);
				}

				addVariables(leConstraint, term);

				constraints.add(leConstraint);
			}
			else if(op == 1)
			{
				COptQuestConstraint eqConstraint = new COptQuestEQConstraint();
				eqConstraint.SetRHS(term.GetConstraintLowerBound());

				if(tolerance >= 0.0)
				{
					eqConstraint.SetTolerance(tolerance);
				}

				addVariables(eqConstraint, term);

				constraints.add(eqConstraint);
			}
			else if(op == 2)
			{
				COptQuestConstraint geConstraint = new COptQuestGEConstraint();
				geConstraint.SetRHS(term.GetConstraintLowerBound());

				if(tolerance >= 0.0)
				{
					geConstraint.SetTolerance(tolerance);
				}

				addVariables(geConstraint, term);

				constraints.add(geConstraint);
			}
			else if(op == 3 || op == 4)
			{
				// For type 3 with a fixed third part, or type 4 with a fixed first part, the LE
				// constraint goes first; otherwise the GE constraint does, which fixes each one's
				// position in the constraints list.
				if((!term.IsPart3Variable() && op == 3) || (!term.IsPart1Variable() && op == 4))
				{
					COptQuestConstraint leConstraint = new COptQuestLEConstraint();
					leConstraint.SetRHS(term.GetConstraintUpperBound());

					if(tolerance >= 0.0)
					{
						leConstraint.SetTolerance(tolerance);
					}

					addVariables(leConstraint, term);

					constraints.add(leConstraint);

					COptQuestConstraint geConstraint = new COptQuestGEConstraint();
					geConstraint.SetRHS(term.GetConstraintLowerBound());

					if(tolerance >= 0.0)
					{
						geConstraint.SetTolerance(tolerance);
					}

					addVariables(geConstraint, term);

					constraints.add(geConstraint);
				}
				else
				{
					COptQuestConstraint geConstraint = new COptQuestGEConstraint();
					geConstraint.SetRHS(term.GetConstraintLowerBound());

					if(tolerance >= 0.0)
					{
						geConstraint.SetTolerance(tolerance);
					}

					addVariables(geConstraint, term);

					constraints.add(geConstraint);

					COptQuestConstraint leConstraint = new COptQuestLEConstraint();
					leConstraint.SetRHS(term.GetConstraintUpperBound());

					if(tolerance >= 0.0)
					{
						leConstraint.SetTolerance(tolerance);
					}

					addVariables(leConstraint, term);

					constraints.add(leConstraint);
				}
			}
		}

		// Every constraint built so far joins the OR constraint, while the constraints list keeps
		// them as well.
		if(clauseCount > 0 && IsOrClauses())
		{
			orConstraint = new COptQuestOrConstraint();

			int constraintCount = constraints.size();

			for(int i = 0; i < constraintCount; i++)
			{
				COptQuestConstraint leConstraint = constraints.get(i);
				orConstraint.AddConstraint(leConstraint);
			}
		}
	}

	/**
	 * Adds each variable from getVariablesByType(1) with its coefficient from the parsed clause; a
	 * coefficient nearly equal to 0 is skipped, so a clause weighting a variable by 0 leaves it
	 * out of the constraint.
	 */
	private void addVariables(COptQuestConstraint constraint, EquationSolver term) throws COptQuestException
	{
		// Needs optQuestDef set, which CheckExpression has already required before build gets
		// here.
		if(variables == null)
		{
			variables = optQuestDef.getVariablesByType(1);
		}

		for(COptQuestVariable var : variables)
		{
			double coeff = term.GetCoefficient(var);

			if(!CommonUtils.isNearlyEqual(coeff, 0.0))
			{
				constraint.AddVariable(var, coeff);
			}
		}
	}

	/**
	 * Makes one dual requirement per clause from the clause's lower and upper bounds and copies in
	 * the name, goal flag and inclusive flag as the active state.
	 */
	private void buildRequirements()
	{
		for(EquationSolver term : clauses)
		{
			COptQuestRequirement req = new COptQuestDualRequirement(term.GetLowerBound(), term.GetUpperBound());

			if(GetName() != null)
			{
				req.SetName(name);
			}

			// Reset to false first so the flag reflects only this clause's own user variables.
			req.setHasUserVariables(false);
			req.setGoalFlag(isGoalFlag());
			req.setActive(isInclusive());
			req.resetReplicationStatistic();

			if(term.HasUserVariables())
			{
				req.setHasUserVariables(true);
			}

			// Tolerance follows the smaller bound magnitude when it lies strictly between 0 and 1:
			// bounds 0.2 and 10 give 0.2 * 1e-5 = 2e-6, while a bound of 0 or magnitudes of 1 or
			// more leave it unchanged.
			double v1 = Math.min(Math.abs(req.GetLowerBound()), Math.abs(req.GetUpperBound()));

			if(v1 > 0.0 && v1 < 1.0)
			{
				req.SetTolerance(v1 * 1e-5);
			}

			requirements.add(req);
		}

		// Requirements inside an OR group are made inactive so only the OR requirement decides
		// feasibility; they stay goals only when the whole constraint is one (a goal always passes).
		if(clauses.size() > 0 && IsOrClauses())
		{
			orRequirement = new COptQuestOrRequirement();

			int reqCount = requirements.size();

			for(int i = 0; i < reqCount; i++)
			{
				COptQuestRequirement req = requirements.get(i);
				req.setGoalFlag(isGoalFlag());
				req.setActive(false);
				req.resetReplicationStatistic();

				orRequirement.AddRequirement(req);
			}
		}
	}

	/**
	 * For each OR clause this parses the text, rejects design, permutation and tuple variables,
	 * tests linearity, and tallies constraint versus requirement clauses; it then enforces the OR
	 * rules and sets linear, variable, numberOfClauses and clauseType.
	 */
	public void CheckExpression() throws COptQuestException
	{
		int clauseCount;
		ConstraintParser parserObj;
		String currentSide;
		boolean checkVariables = true;
		boolean flow = true;
		int noStepCheck = 1;
		int constraintOp = 0;

		if(this.optQuestDef == null)
		{
			throw new COptQuestException(-11074);
		}

		parserObj = new ConstraintParser();
		clauseCount = parserObj.equationNumberOfConstraints(equation);

		// Existing solvers are reused across re-checks, so any state they hold, such as the
		// current step, survives updateExpression.
		if(clauses.size() == 0)
		{
			for(int i = 0; i < clauseCount; i++)
			{
				EquationSolver term = new EquationSolver(optQuestDef);
				clauses.add(term);
			}
		}

		constraintClauseCount = 0;
		requirementClauseCount = 0;

		for(int i = 0; i < clauseCount; i++)
		{
			EquationSolver term = clauses.get(i);

			if(clauseCount > 1)
			{
				currentSide = parserObj.equationSplitOr(equation, i + 1);
			}
			else
			{
				currentSide = equation;
			}

			// The solver's split result is what gets evaluated; an empty result is reported as
			// error -11064 with the solver's own reason and token.
			currentSide = term.EquationSplit(currentSide);


			if(currentSide.length() > 0)
			{
				if(!term.EquationEvaluate(currentSide))
				{
					throw new COptQuestException(-11064, term.GetErrReason(), term.GetErrToken());
				}

				// Names are extracted from the whole equation at most once, and only when a
				// design, permutation or tuple variable exists, giving errors -11025, -11020 and
				// -11026 respectively.
				Set<String> variableNames = null;

				for(COptQuestVariable variable : optQuestDef.getVariables())
				{
					if(variable instanceof COptQuestDesignVariable)
					{
						if(variableNames == null)
						{
							variableNames = optQuestDef.extractVariableNames(this.equation);
						}

						if(variableNames.contains(variable.GetName()))
						{
							throw new COptQuestException(-11025);
						}
					}
					else if(variable instanceof COptQuestPermutationVariable)
					{
						if(variableNames == null)
						{
							variableNames = optQuestDef.extractVariableNames(this.equation);
						}

						if(variableNames.contains(variable.GetName()))
						{
							throw new COptQuestException(-11020);
						}
					}
					else if(variable instanceof COptQuestTupleVariable)
					{
						if(variableNames == null)
						{
							variableNames = optQuestDef.extractVariableNames(this.equation);
						}

						if(variableNames.contains(variable.GetName()))
						{
							throw new COptQuestException(-11026);
						}
					}
				}

				if(checkLinear  && !isGoalFlag())
				{
					if(term.EquationLinearCoefficients(currentSide))
					{
						int op = term.GetConstraintType();

						// A linear two-operator clause adds one here and one below, matching the
						// LE and GE pair it will produce.
						if(op == 3 || op == 4)
						{
							constraintOp = op;
							constraintClauseCount += 1;
						}

						constraintClauseCount += 1;
					}
					else
					{
						int op = term.GetConstraintType();

						// The two-operator type is recorded for nonlinear clauses too, so a single
						// such clause still reports two AND clauses.
						if(op == 3 || op == 4)
						{
							constraintOp = op;
						}

						requirementClauseCount += 1;
					}
				}
				else
				{
					// Goals and unchecked equations are marked nonlinear, which also clears linear
					// below.
					term.SetConstraintIsLinear(false);
					requirementClauseCount += 1;
				}

				if(term.GetSteps() > 1)
				{
					noStepCheck = 0;
				}

				if(!term.GetConstraintIsLinear())
				{
					checkVariables = false;
				}

				int op = term.GetConstraintType();

				// Inside an OR equation each clause may have only one operator.
				if(clauseCount > 1 && (op == 3 || op == 4))
				{
					throw new COptQuestException(-11064, "All or clauses must have only one operator.");
				}
			}
			else
			{
				throw new COptQuestException(-11064, term.GetErrReason(), term.GetErrToken());
			}
		}

		// Multi-step clauses are only allowed when the equation has a single clause.
		if(clauseCount > 1 && noStepCheck == 0)
		{
			throw new COptQuestException(-11064, "All or clauses must be non-variable");
		}

		if(clauseCount > 1 && constraintOp != 0)
		{
			throw new COptQuestException(-11064, "All or clauses must be non-variable");
		}

		// OR groups are all-or-nothing: with three clauses of which one is nonlinear, counts of 2
		// constraints and 1 requirement become 0 and 3, and every clause is marked nonlinear.
		if(clauseCount > 1 && !checkVariables)
		{
			for(int i = 0; i < clauseCount; i++)
			{
				EquationSolver term = clauses.get(i);
				term.SetConstraintIsLinear(false);
			}

			requirementClauseCount += constraintClauseCount;
			constraintClauseCount = 0;
		}
		else if(clauseCount > 1 && checkVariables)
		{
			for(int i = 0; i < clauseCount; i++)
			{
				EquationSolver term = clauses.get(i);
				term.SetConstraintIsLinear(true);
			}
		}

		variable = noStepCheck == 0;
		linear = checkVariables;

		// A single two-operator clause is reported as 2 AND clauses; OR equations report their
		// clause count.
		if(clauseCount == 1)
		{
			if(constraintOp != 0)
			{
				this.numberOfClauses = 2;
				this.clauseType = 1;
			}
			else
			{
				this.numberOfClauses = 1;
				this.clauseType = 0;
			}
		}
		else
		{
			this.numberOfClauses = clauseCount;
			this.clauseType = 2;
		}
	}

	/**
	 * Square brackets are removed from each token, so "a[b]" becomes "ab", and repeated names
	 * collapse into one set entry.
	 */
	Set<String> parseVariableNames(String equation, EquationSolver term) throws COptQuestException
	{
		List<String> vars = term.TokenRetrieval(equation);
		Set<String> set = new HashSet<String>();

		for(String varAndStep : vars)
		{
			set.add(varAndStep.replace("[", "").replace("]", ""));
		}

		return set;
	}

	/**
	 * Only meaningful for exactly one constraint and no requirements; every other shape returns 0.
	 */
	public int GetNumberOfVariables()
	{
		if((constraints.size() != 1) || (requirements.size() != 0))
		{
			return 0;
		}

		COptQuestConstraint leConstraint = constraints.get(0);
		return leConstraint.GetNumberOfVariables();
	}

	int getNumberOfConstraints()
	{
		return constraints.size();
	}

	int getNumberOfRequirements()
	{
		return requirements.size();
	}

	COptQuestConstraint getConstraint(int idx)
	{
		COptQuestConstraint leConstraint = constraints.get(idx);
		return leConstraint;
	}

	COptQuestRequirement getRequirement(int idx)
	{
		COptQuestRequirement req = requirements.get(idx);
		return req;
	}

	/**
	 * Stores each clause's value against its requirement at the same index, so it expects the
	 * requirement path to have been built.
	 */
	void evaluateRequirements(Solution solution)
	{
		if(requirements.size() == 0)
		{
			return;
		}

		for(int i = 0; i < clauses.size(); i++)
		{
			EquationSolver term = clauses.get(i);
			COptQuestDualRequirement req = (COptQuestDualRequirement)requirements.get(i);
			double val;

			try
			{
				val = term.EquationSolve(solution);
			}
			catch(COptQuestException e)
			{
				// A failed solve is recorded as 1e24 when the lower bound is -Integer.MAX_VALUE -
				// 1 (-2147483648), otherwise as -1e24, placing the value far outside the bound
				// that is set.
				if(term.GetLowerBound() == -Integer.MAX_VALUE - 1)
				{
					val = 1e24;
				}
				else
				{
					val = -1e24;
				}
			}

			solution.setRequirementValue(req, val);
		}
	}

	/**
	 * Checks in order: the OR constraint, the OR requirement, all plain constraints (every one
	 * must pass), and finally each clause re-solved against its requirement's bounds.
	 */
	boolean isSatisfied(Solution solution, boolean strict)
	{
		if(orConstraint != null)
		{
			return orConstraint.isSatisfied(solution, strict);
		}
		else if(orRequirement != null)
		{
			return orRequirement.isSatisfied(solution);
		}
		else if(constraints.size() > 0)
		{
			int sz = constraints.size();

			for(int i = 0; i < sz; i++)
			{
				COptQuestConstraint constraint = constraints.get(i);

				if(!constraint.isSatisfied(solution, strict))
				{
					return false;
				}
			}

			return true;
		}
		else
		{
			// Any solve failure counts as not satisfied; with no clauses at all the result is
			// true.
			for(int i = 0; i < clauses.size(); i++)
			{
				EquationSolver term = clauses.get(i);
				double val;

				try
				{
					val = term.EquationSolve(solution);
				}
				catch(COptQuestException e)
				{
					return false;
				}

				COptQuestDualRequirement req = (COptQuestDualRequirement)requirements.get(i);

				if(!req.isValueWithinBounds(val))
				{
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * For a stepped single clause the right side is returned straight from the clause bounds when
	 * that side is fixed: types 0 and 1 give the upper bound, 2 the lower, and types 3 and 4 only
	 * for occurrence 2. Otherwise the side text is parsed and evaluated.
	 */
	double solveRHS(Solution solution, int occurrence) throws COptQuestException
	{
		if(variable)
		{
			if(clauses.size() != 1)
			{
				throw new COptQuestException(-10000,
						"COptQuestStringConstraint.SolveRHS: Bad solve for RHS");
			}

			EquationSolver term = clauses.get(0);
			int op = term.GetConstraintType();

			if((op == 0) && !term.IsPart2Variable())
			{
				return term.GetUpperBound();
			}

			if((op == 1) && !term.IsPart2Variable())
			{
				return term.GetUpperBound();
			}

			if((op == 2) && !term.IsPart2Variable())
			{
				return term.GetLowerBound();
			}

			if((op == 3) && (occurrence == 2) && !term.IsPart3Variable())
			{
				return term.GetUpperBound();
			}

			if((op == 4) && (occurrence == 2) && !term.IsPart3Variable())
			{
				return term.GetLowerBound();
			}
		}


		String strSide = GetRHSString(occurrence);
		return evaluate(solution, strSide);
	}

	/**
	 * Mirror of solveRHS for the left side: types 0 and 1 give the lower bound, 2 the upper, and
	 * types 3 and 4 only for occurrence 1.
	 */
	double solveLHS(Solution solution, int occurrence) throws COptQuestException
	{
		if(variable)
		{
			if(clauses.size() != 1)
			{
				throw new COptQuestException(-10000,
						"COptQuestStringConstraint.SolveRHS: Bad solve for RHS");
			}

			EquationSolver term = clauses.get(0);
			int op = term.GetConstraintType();

			if((op == 0) && !term.IsPart1Variable())
			{
				return term.GetLowerBound();
			}

			if((op == 1) && !term.IsPart1Variable())
			{
				return term.GetLowerBound();
			}

			if((op == 2) && !term.IsPart1Variable())
			{
				return term.GetUpperBound();
			}

			if((op == 3) && (occurrence == 1) && !term.IsPart1Variable())
			{
				return term.GetLowerBound();
			}

			if((op == 4) && (occurrence == 1) && !term.IsPart1Variable())
			{
				return term.GetUpperBound();
			}
		}


		String strSide = GetLHSString(occurrence);
		return evaluate(solution, strSide);
	}

	/**
	 * Parses the side text afresh against the solution's problem on every call, then solves it for
	 * that solution.
	 */
	private double evaluate(Solution solution, String strSide) throws COptQuestException
	{
		EquationSolver term = new EquationSolver(solution.problem);

		if(!term.EquationEvaluate(strSide))
		{
			throw new COptQuestException(-11064, term.GetErrReason(), term.GetErrToken());
		}

		return term.EquationSolve(solution);
	}

	/**
	 * Applies one bound change to each multi-step clause.
	 */
	void refreshSteps() throws COptQuestException
	{
		int sz = clauses.size();

		for(int i = 0; i < sz; i++)
		{
			if(clauses.get(i).GetSteps() > 1)
			{
				adjustStep(i);
			}
		}
	}

	/**
	 * True while any multi-step clause has a current step below its step count.
	 */
	boolean hasFreeSteps()
	{
		if(!IsVariable())
		{
			return false;
		}

		int sz = clauses.size();
		for(int i = 0; i < sz; i++)
		{
			EquationSolver term = clauses.get(i);
			if(term.GetSteps() > 1)
			{
				int th = term.GetSteps();
				int adv = term.GetCurrentStep();

				if(adv < th)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Moves only the first multi-step clause that still has steps left and reports whether one
	 * moved.
	 */
	boolean advanceStep() throws COptQuestException
	{
		if(!IsVariable())
		{
			return false;
		}

		int sz = clauses.size();
		for(int i = 0; i < sz; i++)
		{
			EquationSolver term = clauses.get(i);
			if(term.GetSteps() > 1)
			{
				int th = term.GetSteps();
				int adv = term.GetCurrentStep();

				if(adv < th)
				{
					adjustStep(i);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A clause's threshold is round(currentStep * stepCount / steps): with steps 4, current step 1
	 * and stepCount 100 it is 25, so index 25 or above returns true.
	 */
	boolean isStepReached(int index, int stepCount)
	{
		if(!IsVariable())
		{
			return false;
		}

		int sz = clauses.size();

		for(int i = 0; i < sz; i++)
		{
			EquationSolver term = clauses.get(i);

			if(term.GetSteps() > 1)
			{
				int th = term.GetSteps();
				int adv = term.GetCurrentStep() * stepCount;

				if(index >= Math.round((double)adv / th))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Uses the same threshold as isStepReached but moves only the first clause that has reached it
	 * and still has steps left.
	 */
	void advanceToStep(int index, int stepCount) throws COptQuestException
	{
		if(!IsVariable())
		{
			return;
		}

		int sz = clauses.size();

		for(int i = 0; i < sz; i++)
		{
			EquationSolver term = clauses.get(i);

			if(term.GetSteps() > 1)
			{
				int th = term.GetSteps();
				int adv = term.GetCurrentStep() * stepCount;

				if(index >= Math.round((double)adv / th))
				{
					if(term.GetCurrentStep() < th)
					{
						adjustStep(i);
						return;
					}
				}
			}
		}
	}

	/**
	 * Same threshold test as isStepReached.
	 */
	boolean hasStepReached(int index, int stepCount)
	{
		if(!IsVariable())
		{
			return false;
		}

		int sz = clauses.size();
		for(int i = 0; i < sz; i++)
		{
			EquationSolver term = clauses.get(i);
			if(term.GetSteps() > 1)
			{
				int th = term.GetSteps();
				int adv = term.GetCurrentStep() * stepCount;

				if(index >= Math.round((double)adv / th))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same rule as advanceToStep.
	 */
	void advanceStepTo(int index, int stepCount) throws COptQuestException
	{
		if(!IsVariable())
		{
			return;
		}

		int sz = clauses.size();

		for(int i = 0; i < sz; i++)
		{
			EquationSolver term = clauses.get(i);

			if(term.GetSteps() > 1)
			{
				int th = term.GetSteps();
				int adv = term.GetCurrentStep() * stepCount;

				if(index >= Math.round((double)adv / th))
				{
					if(term.GetCurrentStep() < th)
					{
						adjustStep(i);
						return;
					}
				}
			}
		}
	}

	/**
	 * Moves the clause to its next bound, then copies the new bounds into the requirement at the
	 * same index, or for a linear clause sets the RHS of the constraint at that index.
	 */
	private void adjustStep(int index) throws COptQuestException
	{
		EquationSolver term = clauses.get(index);
		term.ChangeVariableBound();

		// Types 0 and 1 take the upper bound, 2 the lower; a two-operator clause with a fixed
		// third part takes upper for 3 and lower for 4, and with a fixed first part lower for 3
		// and upper for 4.
		if(!term.GetConstraintIsLinear())
		{
			COptQuestRequirement req = requirements.get(index);
			req.SetLowerBound(term.GetLowerBound());
			req.SetUpperBound(term.GetUpperBound());
		}
		else
		{
			COptQuestConstraint constraint = constraints.get(index);
			int op = term.GetConstraintType();

			if(op == 0)//<
			{
				constraint.SetRHS(term.GetUpperBound());
			}
			else if(op == 1)//=
			{
				constraint.SetRHS(term.GetUpperBound());
			}
			else if(op == 2)//>
			{
				constraint.SetRHS(term.GetLowerBound());
			}
			else if((op == 3) && !term.IsPart3Variable())
			{
				constraint.SetRHS(term.GetUpperBound());
			}
			else if((op == 4) && !term.IsPart3Variable())
			{
				constraint.SetRHS(term.GetLowerBound());
			}
			else if((op == 3) && !term.IsPart1Variable())
			{
				constraint.SetRHS(term.GetLowerBound());
			}
			else if((op == 4) && !term.IsPart1Variable())
			{
				constraint.SetRHS(term.GetUpperBound());
			}
		}
	}

	/**
	 * The Type element holds the runtime class name without its package prefix, so subclasses
	 * write their own name.
	 */
	String getXmlType()
	{
		return XmlWriter.tagAndValueString("Type", CommonUtils.stripPackagePrefix(getClass().getName()));
	}

	/**
	 * Writes Type, name, ID, the encoded equation and the goal flag, in that order, inside a
	 * Constraint element.
	 */
	String toXML()
	{
		StringBuilder xml = new StringBuilder(256);
		xml.append(XmlWriter.openElement("Constraint"));
		xml.append(getXmlType());
		xml.append(XmlWriter.nameToXml(name));
		xml.append(XmlWriter.tagAndValueString("ConstraintID", Integer.toString(constraintId)));

		xml.append(getEquationXml());

		xml.append(XmlWriter.tagAndValueString("ConstraintMarkedAsGoal", String.valueOf(IsGoal())));
		xml.append(XmlWriter.closeElement("Constraint"));
		return xml.toString();
	}

	private String getEquationXml()
	{
		return XmlWriter.tagAndValueString("Equation", XmlWriter.encode(equation));

	}

	/**
	 * True as soon as any clause reports user variables.
	 */
	public boolean HasUserVariables()
	{
		COptQuestVariable var = null;

		for(int i = 0; i < clauses.size(); i++)
		{
			if(clauses.get(i).HasUserVariables())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Re-checks the equation and requires the same structure: linearity, constraint and
	 * requirement counts and number of clauses must all match, else error -11066 with the
	 * equation.
	 */
	void updateExpression() throws COptQuestException
	{
		boolean linearOld = linear;
		int constraintCountOld = constraintClauseCount;
		int requirementCountOld = requirementClauseCount;
		int clauseCountOld = numberOfClauses;

		CheckExpression();

		if(linearOld != linear)
		{
			throw new COptQuestException(-11066, GetEquation());
		}

		// Once the shape is confirmed, the requirement path only refreshes bounds, while the
		// constraint path rebuilds and copies values.
		if(constraintCountOld != constraintClauseCount
				|| requirementCountOld != requirementClauseCount
				|| clauseCountOld != numberOfClauses)
		{
			throw new COptQuestException(-11066, GetEquation());
		}

		if(requirementClauseCount > 0)
		{
			updateBounds();
		}
		else
		{
			rebuildConstraints();
		}
	}

	/**
	 * Copies each clause's current bounds into the requirement at the same index.
	 */
	private void updateBounds()
	{
		int sz = clauses.size();
		for(int i = 0; i < sz; i++)
		{
			EquationSolver term = clauses.get(i);
			COptQuestRequirement req = requirements.get(i);

			req.SetLowerBound(term.GetLowerBound());
			req.SetUpperBound(term.GetUpperBound());
		}
	}

	/**
	 * Builds new constraints and copies each into the old object at the same position, so
	 * constraint objects handed out earlier through getConstraint keep their identity.
	 */
	private void rebuildConstraints() throws COptQuestException
	{
		ArrayList<COptQuestConstraint> oldConstraints = new ArrayList<COptQuestConstraint>();

		for(COptQuestConstraint c : constraints)
		{
			oldConstraints.add(c);
		}

		constraints = new ArrayList<COptQuestConstraint>();
		buildConstraints();

		int i = 0;
		for(COptQuestConstraint c : constraints)
		{
			COptQuestConstraint oldConstraint = (COptQuestConstraint)oldConstraints.get(i);
			if(oldConstraint.getConstraintType() != c.getConstraintType())
			{
				throw new COptQuestException(-11066, GetEquation());
			}

			// A type change at any position aborts with -11066 before this copy.
			oldConstraint.copyFrom(c);
			i++;
		}

		constraints = oldConstraints;
	}

	void setGoalFlag(boolean goalFlag)
	{
		this.goalFlag = goalFlag;
	}

	boolean isGoalFlag()
	{
		return goalFlag;
	}

	void setInclusive(boolean inclusive)
	{
		this.inclusive = inclusive;
	}

	boolean isInclusive()
	{
		return inclusive;
	}

	void setEquationChanged(boolean equationChanged)
	{
		this.equationChanged = equationChanged;
	}

	boolean isEquationChanged()
	{
		return equationChanged;
	}

	void setConstraintId(int constraintId)
	{
		this.constraintId = constraintId;
	}

	int getConstraintId()
	{
		return constraintId;
	}

	/**
	 Sets the tolerance on all numeric constraints associated with this expression.
	*/
	public void SetTolerance(double tol)
	{
		// Only applied to constraints; requirement tolerance is derived from their bounds in
		// buildRequirements.
		this.tolerance = tol;
	}

	/**
	 * Returns a new list: the plain requirements first, then any OR members not already present,
	 * so each appears once.
	 */
	List<COptQuestRequirement> getAllRequirements()
	{
		List<COptQuestRequirement> allRequirements = new ArrayList<COptQuestRequirement>();
		allRequirements.addAll(requirements);

		if(orRequirement != null)
		{
			for(COptQuestRequirement req : orRequirement.getRequirements())
			{
				if(!allRequirements.contains(req))
				{
					allRequirements.add(req);
				}
			}
		}

		return allRequirements;
	}

}
