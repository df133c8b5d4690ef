/*
 * Holds one constraint written as an equation string and turns it into solver objects.
 * CheckExpression splits the equation into or-terms, keeps one EquationParser per term in clauses,
 * and counts the terms that can become linear constraints (pendingCount) and those that cannot
 * (constantCount). buildConstraints then creates either LE/EQ/GE constraints or dual requirements,
 * wrapping them in an or-object when there are several terms. Later calls check evaluations
 * against whichever form was built, store requirement values, solve either side of the equation,
 * simplify clauses in place, and re-parse an edited equation without changing its shape.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Iterator;

public class COptQuestStringConstraint {

	public COptQuestStringConstraint(String name, String equation) {
		this.name = name;
		this.equation = equation;
	}

	/**
	 * The name stays empty here, so toXml writes no Name element.
	 */
	public COptQuestStringConstraint(String equation) {
		this.equation = equation;
	}

	public COptQuestStringConstraint() {
	}

	/**
	 * A context must be set before CheckExpression, which otherwise throws -11074.
	 */
	void setContext(ProblemDefinition context) {
		this.context = context;
	}

	public void SetName(String name) {
		this.name = name;
	}

	public String GetName() {
		return name;
	}

	/**
	 * Only replacing an existing equation counts as a modification. The clause list is emptied so
	 * that the next CheckExpression builds fresh parsers for the new text.
	 */
	public void SetEquation(String eq) {
		if (this.equation != null) {
			modified = true;
		}
		this.equation = eq;
		this.clauses = new ArrayList<EquationParser>();
	}

	public String GetEquation() {
		return equation;
	}

	/**
	 * Enabling bounds is tied to setting the goal flag. Goal clauses skip the solvability test in
	 * CheckExpression, so they always end up as requirements.
	 */
	public void SetGoal(boolean flag) {
		setGoalFlag(flag);
		setBoundsEnabled(true);
	}

	public boolean IsGoal() {
		return getGoalFlag();
	}

	public void SetCheckLinear(boolean flag) {
		checkLinear = flag;
	}

	public boolean GetCheckLinear() {
		return checkLinear;
	}

	public boolean IsLinear() {
		return linear;
	}

	public boolean IsVariable() {
		return variable;
	}

	public int GetNumberOfClauses() {
		return numberOfClauses;
	}

	COptQuestOrConstraint getOrConstraint() {
		return orConstraint;
	}

	COptQuestOrRequirement getOrRequirement() {
		return orRequirement;
	}

	/**
	 * clauseType is set by CheckExpression: 0 for one plain clause, 1 for one two-sided range, 2
	 * for several or-terms, and -1 before any check.
	 */
	public boolean IsAndClauses() {
		return (clauseType == 1);
	}

	public boolean IsOrClauses() {
		return (clauseType == 2);
	}

	/**
	 * The index picks an or-term when there are several terms, or one side of a range for
	 * and-clauses. Otherwise it is ignored.
	 */
	public String GetRHSString(int index) throws COptQuestException {
		return buildSideString(index, true);
	}

	public String GetLHSString(int index) throws COptQuestException {
		return buildSideString(index, false);
	}

	public String GetOperatorString(int index) throws COptQuestException {
		return buildOperatorString(index);
	}

	/**
	 * The sub-expression is chosen as in buildSideString, but the parser's error state is not
	 * checked before the operator is returned.
	 */
	private String buildOperatorString(int index) throws COptQuestException {

		String equation = null;

		if (IsOrClauses()) {
			ClauseParser clauseParser = new ClauseParser();
			if (clauseParser.countTerms(GetEquation()) > 1) {
				equation = clauseParser.getTerm(GetEquation(), index);
			} else {
				equation = GetEquation(); 
			}
		} else if (IsAndClauses()) {
			equation = new ClauseParser().getOperand(GetEquation(), index);
		} else {
			equation = GetEquation();
		}

		return new ClauseParser().getOperator(equation);
	}

	private String buildSideString(int index, boolean isRhs) throws COptQuestException {

		String equation = null;

		if (IsOrClauses()) {
			ClauseParser clauseParser = new ClauseParser();
			if (clauseParser.countTerms(GetEquation()) > 1) {
				equation = clauseParser.getTerm(GetEquation(), index);
			} else {
				equation = GetEquation(); 
			}
		} else if (IsAndClauses()) {
			equation = new ClauseParser().getOperand(GetEquation(), index);
		} else {
			equation = GetEquation();
		}

		ClauseParser clauseParser = new ClauseParser();

		String result = clauseParser.getSide(equation, isRhs);

		// Parser errors are reported after the side is extracted, with the parser's own code and
		// text wrapped in -11064.
		if (clauseParser.hasError()) {
			throw new COptQuestException(-11064, 
					clauseParser.getErrorCode(), 
					clauseParser.getErrorText());
		}
		return result;
	}

	/**
	 * CheckExpression runs first so that pendingCount reflects the current equation. If even one
	 * clause is solvable, every clause goes through createConstraints.
	 */
	void buildConstraints() throws COptQuestException {
		CheckExpression();
		if (pendingCount > 0) {
			createConstraints();
		} else {
			createRequirements();
		}
	}

	/**
	 * A single clause reports its own term count. With zero or several clauses the result is 1.
	 */
	public int GetNumberOfSteps() {
		return (clauses.size() != 1) ? 1 : clauses.get(0).getTermCount();
	}

	/**
	 * Each clause becomes one constraint, or two for range types 3 and 4, appended to constraints
	 * in clause order. Tolerance is copied only when it has been set, because the default of -1
	 * fails the >= 0.0 test.
	 */
	void createConstraints() throws COptQuestException {

		EquationParser clause = null;
		COptQuestConstraint constraint = null;

		int clauseCount = clauses.size();

		// clause types: 0 is <=, 1 is ==, 2 is >=, 3 and 4 are two-sided ranges
		for (int i = 0; i < clauseCount; i++) {
			clause = clauses.get(i);
			int type = clause.getType();
			// Type 0 takes its right side from getRhsLe, while types 1 and 2 use getRhsGe.
			if (type == 0) {
				constraint = new COptQuestLEConstraint();
				constraint.SetRHS(clause.getRhsLe());
				if (this.tolerance >= 0.0) {
					constraint.SetTolerance(this.tolerance);
				}
				addVariablesTo(constraint, clause);
				constraints.add(constraint);
			}
			if (type == 1) {
				constraint = new COptQuestEQConstraint();
				constraint.SetRHS(clause.getRhsGe());
				if (this.tolerance >= 0.0) {
					constraint.SetTolerance(this.tolerance);
				}
				addVariablesTo(constraint, clause);
				constraints.add(constraint);
			}
			if (type == 2) {
				constraint = new COptQuestGEConstraint();
				constraint.SetRHS(clause.getRhsGe());
				if (this.tolerance >= 0.0) {
					constraint.SetTolerance(this.tolerance);
				}
				addVariablesTo(constraint, clause);
				constraints.add(constraint);
			}
			if (type == 3
					|| type == 4) {
				// Since && binds tighter than ||, this reads as (RHS range solvable and type 3) or
				// (LHS solvable and type 4). That case adds LE then GE, and the other case adds GE
				// then LE. mergeConstraints pairs constraints by position and type, so this order
				// must stay stable.
				if (clause.isRhsRangeSolvable() && type == 3
						|| clause.isLhsSolvable() && type == 4) {
					constraint = new COptQuestLEConstraint();
					constraint.SetRHS(clause.getRhsLe());
					if (this.tolerance >= 0.0) {
						constraint.SetTolerance(this.tolerance);
					}
					addVariablesTo(constraint, clause);
					constraints.add(constraint);
					constraint = new COptQuestGEConstraint();
					constraint.SetRHS(clause.getRhsGe());
					if (this.tolerance >= 0.0) {
						constraint.SetTolerance(this.tolerance);
					}
					addVariablesTo(constraint, clause);
					constraints.add(constraint);
				} else {
					constraint = new COptQuestGEConstraint();
					constraint.SetRHS(clause.getRhsGe());
					if (this.tolerance >= 0.0) {
						constraint.SetTolerance(this.tolerance);
					}
					addVariablesTo(constraint, clause);
					constraints.add(constraint);
					constraint = new COptQuestLEConstraint();
					constraint.SetRHS(clause.getRhsLe());
					if (this.tolerance >= 0.0) {
						constraint.SetTolerance(this.tolerance);
					}
					addVariablesTo(constraint, clause);
					constraints.add(constraint);
				}
			}
		}

		// With or-clauses, every constraint built above goes into a single OrConstraint, and
		// isSatisfied then defers to it.
		if (clauseCount > 0 && IsOrClauses()) {
			orConstraint = new COptQuestOrConstraint();
			Iterator<COptQuestConstraint> it = constraints.iterator();
			while (it.hasNext()) {
				constraint = it.next();
				orConstraint.AddConstraint(constraint);
			}
		}


	}

	/**
	 * The iterator is created once, from the context, and reset before each pass so it can be
	 * reused. Variables whose coefficient is approximately zero are left out, so each constraint
	 * lists only the variables that appear in the clause.
	 */
	private void addVariablesTo(COptQuestConstraint constraint, EquationParser clause) 
	throws COptQuestException {

		if (this.variableIterator == null) {
			this.variableIterator = new VariableIterator(this.context, 1);
		}

		double weight = 0.0;
		COptQuestVariable variable = null;
		variableIterator.reset();

		while (variableIterator.hasNext()) {
			variable = variableIterator.next();
			weight = clause.getCoefficient(variable);
			if (!ProblemDefinition.approxEqual(weight, 0.0)) {
				constraint.AddVariable(variable, weight);
			}
		}
	}

	/**
	 * These are parallel lists read by index in createRequirements.
	 */
	private ArrayList<COptQuestVariable> indicatorVariables = null;
	private ArrayList<Boolean> indicatorValues = null;

	/**
	 * Variables of type "PER" are rejected with -11020 and those of type "USR" with -11023.
	 */
	public void AddIndicatorVariable(COptQuestVariable variable, 
			boolean requiredValue) throws COptQuestException {

		if (indicatorVariables == null) {
			indicatorVariables = new ArrayList<COptQuestVariable>();
			indicatorValues = new ArrayList<Boolean>();
		}
		indicatorVariables.add(variable);
		if (variable.GetType().equals("PER")) {
			throw new COptQuestException(-11020);
		}
		if (variable.GetType().equals("USR")) {
			throw new COptQuestException(-11023);
		}
		indicatorValues.add(requiredValue);
	}

	/**
	 * Each clause becomes a DualRequirement carrying the clause's bounds, the goal flag and the
	 * bounds-enabled flag.
	 */
	private void createRequirements() throws COptQuestException {

		EquationParser clause = null;
		COptQuestRequirement requirement = null;

		int clauseCount = clauses.size();

		for (int i = 0; i < clauseCount; i++) {
			clause = clauses.get(i);
			requirement = new COptQuestDualRequirement();
			requirement.SetLowerBound(clause.getLowerBound());
			requirement.SetUpperBound(clause.getUpperBound());
			requirement.setGoal(getGoalFlag());
			requirement.setBoundsEnabled(isBoundsEnabled());
			// A bound whose magnitude lies strictly between 0 and 1 sets tolerance to 1e-5 times
			// that magnitude, and the upper bound is checked second so it wins. Example: lower 0.5
			// and upper 0.02 give 5e-6, which is then replaced by 2e-7. Bounds of 0 or of
			// magnitude 1 and above leave the tolerance at its default.
			double value = Math.abs(requirement.GetLowerBound());
			if (value > 0.0 && value < 1.0) {
				requirement.SetTolerance(value * 1.0e-5);
			}
			value = Math.abs(requirement.GetUpperBound());
			if (value > 0.0 && value < 1.0) {
				requirement.SetTolerance(value * 1.0e-5);
			}
			// Every requirement receives all of the indicators.
			if (indicatorVariables != null) {
				for (int j = 0; j < indicatorVariables.size(); j++) {
					requirement.addIndicator(indicatorVariables.get(j), indicatorValues.get(j));
				}
			}
			// The default of -1 means replication was never set. A value of 0 counts as set.
			if (this.replicationSamples >= 0) {
				requirement.SetReplicationConfidence(
						this.replicationSamples, 
						this.replicationConfidence);
			}
			requirements.add(requirement);
		}

		// Or-grouped requirements are all forced to goal with bounds disabled, which overrides the
		// flags copied above.
		if (clauseCount > 0 && IsOrClauses()) {
			orRequirement = new COptQuestOrRequirement();
			Iterator<COptQuestRequirement> it = requirements.iterator();
			while (it.hasNext()) {
				requirement = it.next();
				requirement.setGoal(true);
				requirement.setBoundsEnabled(false);
				orRequirement.AddRequirement(requirement);
			}
		}
	}

	void setContextAndCheck(ProblemDefinition context) throws COptQuestException {
		this.context = context;
		CheckExpression();
	}

	/**
	 * countTerms gives the number of or-terms. Parsers are created only while the list is empty,
	 * so later checks reuse the same clause objects, which recheckExpression depends on. Both
	 * counters restart at zero.
	 */
	public void CheckExpression() throws COptQuestException {

		if (this.context == null) {
			throw new COptQuestException(-11074);
		}

		ClauseParser parser = new ClauseParser();

		int clauseCount = parser.countTerms(equation);

		if (clauses.size() == 0) {
			for (int i = 0; i < clauseCount; i++) {
				EquationParser clause = new EquationParser(context);
				clauses.add(clause);
			}
		}

		pendingCount = 0;
		constantCount = 0;

		boolean isAssignment = false;
		boolean singleStep = true;
		boolean clausesLinear = true;

		EquationParser clause = null;
		String term = null;

		int i = 0;
		while (i < clauseCount) {
			clause = clauses.get(i);
			// Terms are fetched with 1-based indices. A single term is taken as the whole
			// equation.
			if (clauseCount > 1) {
				term = parser.getTerm(equation, i + 1);
			} else {
				term = equation;
			}
			// An empty normalized term and an invalid one both raise -11064 with the clause's
			// error message and detail.
			term = clause.normalize(term);
			if (term.length() > 0) {
				if (!clause.isValid(term)) {
					throw new COptQuestException(-11064, 
							clause.getErrorMessage(), 
							clause.getErrorDetail());
				}
			} else {
				throw new COptQuestException(-11064, 
						clause.getErrorMessage(), 
						clause.getErrorDetail());
			}
			// Solvability is tested only when checkLinear is on and the constraint is not a goal.
			// A solvable range counts twice, once per side. Example: a single solvable two-sided
			// range gives pendingCount 2 and sets isAssignment. Clauses that fail the test are
			// counted as constants, and when the test is skipped the clause is also marked not
			// required.
			if (checkLinear && !getGoalFlag()) {
				if (clause.isSolvable(term)) {
					++pendingCount;
					int cType = clause.getType();
					if (cType == 3 
							|| cType == 4) {
						isAssignment = true;
						++pendingCount;
					}
				} else {
					int cType = clause.getType();
					if (cType == 3 
							|| cType == 4) {
						isAssignment = true;
					}
					++constantCount;
				}
			} else {
				clause.setRequired(false);
				++constantCount;
			}
			// A clause with more than one term makes the constraint variable.
			if (clause.getTermCount() > 1) {
				singleStep = false;
			}

			if (!clause.isLinear()) {
				clausesLinear = false;
			}
			int cType = clause.getType();
			// Or-terms may not be two-sided ranges.
			if (clauseCount > 1) {
				if (cType == 3
						|| cType == 4) {
					throw new COptQuestException(-11064, "All or clauses must have only one operator.");
				}
			}
			i++;
		}

		if (clauseCount > 1 && !singleStep) {
			throw new COptQuestException(-11064, "All or clauses must be non-variable");
		}

		if (clauseCount > 1 && isAssignment) {
			throw new COptQuestException(-11064, "All or clauses must be non-variable");
		}

		// If any or-term is nonlinear, all terms are marked not required and the pending count
		// moves into constants. Example: pending 2 and constant 1 become pending 0 and constant 3,
		// so buildConstraints takes the requirement path.
		if (clauseCount > 1 && !clausesLinear) {
			i = 0;
			do {
				clause = clauses.get(i);
				clause.setRequired(false);
			} while (++i < clauseCount);
			constantCount += pendingCount;
			pendingCount = 0;
		}

		// When every or-term is linear, all of them are marked required and the counts stay as
		// they are.
		if (clauseCount > 1 && clausesLinear) {
			i = 0;
			do {
				clause = clauses.get(i);
				clause.setRequired(true);
			} while (++i < clauseCount);
		}

		variable = (singleStep == false);
		linear = clausesLinear;

		// A single range reports two clauses, one per side. A single plain clause reports one, and
		// or-terms report their count.
		if (clauseCount == 1) {
			if (isAssignment) {
				numberOfClauses = 2;
				clauseType = 1;
			} else {
				numberOfClauses = 1;
				clauseType = 0;
			}
		} else {
			numberOfClauses = clauseCount;
			clauseType = 2;
		}
	}

	/**
	 * Returns the first constraint's variable count when there is exactly one constraint or no
	 * requirements, and 0 otherwise.
	 */
	public int GetNumberOfVariables() {
		return (constraints.size() == 1 || requirements.size() == 0)
		? constraints.get(0).GetNumberOfVariables()
				: 0;
	}

	int getConstraintCount() {
		return constraints.size();
	}

	int getRequirementCount() {
		return requirements.size();
	}

	COptQuestConstraint getConstraint(int index) {
		return constraints.get(index);
	}

	COptQuestRequirement getRequirement(int index) {
		return requirements.get(index);
	}

	/**
	 * Clause i is paired with requirement i, so this relies on requirements having been built by
	 * createRequirements. If evaluation throws, the value becomes 1E24 when the lower bound equals
	 * Integer.MIN_VALUE and -1E24 otherwise.
	 */
	void updateRequirementValues(Evaluation data) throws COptQuestException {

		if (requirements.size() == 0) {
			return;
		}

		EquationParser clause = null;
		COptQuestDualRequirement requirement = null;
		int clauseCount = clauses.size();

		for (int i = 0; i < clauseCount; i++) {
			clause = clauses.get(i);
			requirement = (COptQuestDualRequirement) requirements.get(i);
			double value = 0.0;
			try {
				value = clause.evaluate(data);
			} catch (COptQuestException ex) {
				if (clause.getLowerBound() == Integer.MIN_VALUE) {
					value = 1E24;
				} else {
					value = -1E24;
				}
			}
			data.setRequirementValue(requirement, value);
		}
	}

	/**
	 * Checks run in a fixed order: the or-constraint, then the or-requirement, then the plain
	 * constraints (all must be feasible), and finally each clause's value against its requirement.
	 * Any evaluation failure counts as not satisfied.
	 */
	boolean isSatisfied(Evaluation evaluation, boolean checkIntegrality) throws COptQuestException {

		if (orConstraint != null) {
			return orConstraint.isSatisfied(evaluation, checkIntegrality);
		}

		if (orRequirement != null) {
			return orRequirement.isSatisfied(evaluation);
		}

		if (constraints.size() > 0) {
			int i = 0;
			int constraintCount = constraints.size();
			do {
				if (!constraints.get(i).checkFeasible(evaluation, checkIntegrality)) {
					return false;
				}
			} while (++i < constraintCount);
			return true;
		}

		int clauseCount = clauses.size();

		for (int i = 0; i < clauseCount; i++) {
			EquationParser clause = clauses.get(i);
			double value = 0.0;
			try {
				value = clause.evaluate(evaluation);
			} catch (COptQuestException ex) {
				return false;
			}
			COptQuestDualRequirement requirement = (COptQuestDualRequirement)requirements.get(i);
			if (!requirement.accepts(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For a variable constraint, which must have exactly one clause or -10000 is thrown, a
	 * solvable right side returns the clause's stored bound directly. Ranges use this shortcut
	 * only for formIndex 2. Any other case parses and evaluates the right-side text.
	 */
	double solveRHS(Evaluation data, int formIndex) throws COptQuestException {

		if (variable) {
			if (clauses.size() != 1) {
				throw new COptQuestException(-10000, "COptQuestStringConstraint.SolveRHS: Bad solve for RHS");
			}
			EquationParser clause = clauses.get(0);
			int cType = clause.getType();
			if (cType == 0 && clause.isRhsSolvable()) {
				return clause.getUpperBound();
			}
			if (cType == 1 && clause.isRhsSolvable()) {
				return clause.getUpperBound();
			}
			if (cType == 2 && clause.isRhsSolvable()) {
				return clause.getLowerBound();
			}
			if (cType == 3 && formIndex == 2 && clause.isRhsRangeSolvable()) {
				return clause.getUpperBound();
			}
			if (cType == 4 && formIndex == 2 && clause.isRhsRangeSolvable()) {
				return clause.getLowerBound();
			}
		}

		String text = GetRHSString(formIndex);
		return solveExpression(data, text);
	}

	/**
	 * This mirrors solveRHS with the bounds swapped: type 0 returns the lower bound and type 2 the
	 * upper. Ranges use the shortcut only for formIndex 1.
	 */
	double solveLHS(Evaluation data, int formIndex) throws COptQuestException {

		if (variable) {
			if (clauses.size() != 1) {
				throw new COptQuestException(-10000, "COptQuestStringConstraint.SolveRHS: Bad solve for RHS");
			}
			EquationParser clause = clauses.get(0);
			int cType = clause.getType();
			if (cType == 0 && clause.isLhsSolvable()) {
				return clause.getLowerBound();
			}
			if (cType == 1 && clause.isLhsSolvable()) {
				return clause.getLowerBound();
			}
			if (cType == 2 && clause.isLhsSolvable()) {
				return clause.getUpperBound();
			}
			if (cType == 3 && formIndex == 1 && clause.isLhsSolvable()) {
				return clause.getLowerBound();
			}
			if (cType == 4 && formIndex == 1 && clause.isLhsSolvable()) {
				return clause.getUpperBound();
			}
		}

		String text = GetLHSString(formIndex);
		return solveExpression(data, text);
	}

	/**
	 * A new parser is built on the evaluation's problem for each call. Invalid text raises -11064.
	 */
	private double solveExpression(Evaluation evaluation, String expression) 
	throws COptQuestException {
		EquationParser parser = new EquationParser(evaluation.problem);
		if (!parser.isValid(expression)) {
			throw new COptQuestException(-11064, parser.getErrorMessage(), parser.getErrorDetail());
		}
		return parser.evaluate(evaluation);
	}

	/**
	 * Every multi-term clause is simplified and its new bounds are pushed into the matching
	 * constraint or requirement.
	 */
	void simplifyClauses() throws COptQuestException {
		int cCount = clauses.size();
		for (int i = 0; i < cCount; i++) {
			EquationParser clause = clauses.get(i);
			if (clause.getTermCount() > 1) {
				updateClause(i);
			}
		}
	}

	/**
	 * Returns true when some multi-term clause has more terms than occurrences. reduceIfPossible
	 * applies to the first such clause only, so repeated calls reduce one clause at a time.
	 */
	boolean canReduce() throws COptQuestException {
		if (!IsVariable()) {
			return false;
		}
		int cCount = clauses.size();
		for (int i = 0; i < cCount; i++) {
			EquationParser clause = clauses.get(i);
			if (clause.getTermCount() > 1) {
				int termCount = clause.getTermCount();
				int occurCount = clause.getOccurrences();
				if (termCount > occurCount) {
					return true;
				}
			}
		}
		return false;
	}

	boolean reduceIfPossible() throws COptQuestException {
		if (!IsVariable()) {
			return false;
		}
		int cCount = clauses.size();
		for (int i = 0; i < cCount; i++) {
			EquationParser clause = clauses.get(i);
			if (clause.getTermCount() > 1) {
				int termCount = clause.getTermCount();
				int occurCount = clause.getOccurrences();
				if (termCount > occurCount) {
					updateClause(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * achievable = round(occurrences × maximum / termCount). Example: 2 occurrences, maximum 10
	 * and 3 terms give 6.67, which rounds to 7, so a limit of 7 or more returns true.
	 */
	boolean isAchievable(int limit, int maximum) throws COptQuestException {
		if (!IsVariable()) {
			return false;
		}
		int cCount = clauses.size();
		for (int i = 0; i < cCount; i++) {
			EquationParser clause = clauses.get(i);
			if (clause.getTermCount() > 1) {
				int termCount = clause.getTermCount();
				int value = clause.getOccurrences();
				double frac = (double)(value * maximum) / termCount;
				int achievable = (int)Math.round(frac);
				if (limit >= achievable) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same threshold as isAchievable but also requires fewer occurrences than terms. Only
	 * the first clause that matches is updated.
	 */
	void dropClauseAt(int limit, int maximum) throws COptQuestException {
		if (!IsVariable()) {
			return;
		}
		int cCount = clauses.size();
		for (int i = 0; i < cCount; i++) {
			EquationParser clause = clauses.get(i);
			if (clause.getTermCount() > 1) {
				int termCount = clause.getTermCount();
				int occurCount = clause.getOccurrences();
				double frac = (double)(occurCount * maximum) / termCount;
				int achievable = (int)Math.round(frac);
				if (limit >= achievable && occurCount < termCount) {
					updateClause(i);
					return;
				}
			}
		}
	}

	/**
	 * Computes the same rounded share as isAchievable.
	 */
	boolean isReachable(int limit, int maximum) throws COptQuestException {
		if (!IsVariable()) {
			return false;
		}
		int cCount = clauses.size();
		for (int i = 0; i < cCount; i++) {
			EquationParser clause = clauses.get(i);
			if (clause.getTermCount() > 1) {
				int termCount = clause.getTermCount();
				int value = clause.getOccurrences();
				double frac = (double)(value * maximum) / termCount;
				int reachable = (int)Math.round(frac);
				if (limit >= reachable) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Applies the same test as dropClauseAt and updates only the first clause that matches.
	 */
	void dropClauseFor(int limit, int maximum) throws COptQuestException {
		if (!IsVariable()) {
			return;
		}
		int cCount = clauses.size();
		for (int i = 0; i < cCount; i++) {
			EquationParser clause = clauses.get(i);
			if (clause.getTermCount() > 1) {
				int termCount = clause.getTermCount();
				int occurCount = clause.getOccurrences();
				double frac = (double)(occurCount * maximum) / termCount;
				int achievable = (int)Math.round(frac);
				if (limit >= achievable && occurCount < termCount) {
					updateClause(i);
					return;
				}
			}
		}
	}

	/**
	 * The clause is simplified first. A nonlinear clause copies its bounds into the requirement at
	 * the same index. A linear one sets the RHS of the constraint at that index by type, and for
	 * ranges it checks the RHS-range-solvable case before the LHS-solvable one.
	 */
	private void updateClause(int index) throws COptQuestException {
		EquationParser clause = clauses.get(index);
		clause.simplify();
		if (!clause.isLinear()) {
			COptQuestRequirement requirement = 
				requirements.get(index);
			requirement.SetLowerBound(clause.getLowerBound());
			requirement.SetUpperBound(clause.getUpperBound());
			return;
		}
		COptQuestConstraint constraint = constraints.get(index);
		int cType = clause.getType();
		if (cType == 0) {
			constraint.SetRHS(clause.getUpperBound());
			return;
		}
		if (cType == 1) {
			constraint.SetRHS(clause.getUpperBound());
			return;
		}
		if (cType == 2) {
			constraint.SetRHS(clause.getLowerBound());
			return;
		}
		if (cType == 3
				&& clause.isRhsRangeSolvable()) {
			constraint.SetRHS(clause.getUpperBound());
			return;
		}
		if (cType == 4
				&& clause.isRhsRangeSolvable()) {
			constraint.SetRHS(clause.getLowerBound());
			return;
		}
		if (cType == 3
				&& clause.isLhsSolvable()) {
			constraint.SetRHS(clause.getLowerBound());
			return;
		}
		if (cType == 4
				&& clause.isLhsSolvable()) {
			constraint.SetRHS(clause.getUpperBound());
		}
	}

	/**
	 * The Name element is omitted when the name is empty. Both the name and the equation are
	 * XML-escaped.
	 */
	String toXml() throws COptQuestException {
		StringBuffer b = new StringBuffer();
		b.append("<StringConstraint>\n");
		if (name.length() > 0)
			b.append("<Name>").append(XmlUtil.escape(name)).append("</Name>\n");
		b.append("<Equation>").append(XmlUtil.escape(equation)).append("</Equation>\n");
		b.append("</StringConstraint>\n");
		return b.toString();
	}

	/**
	 * Returns false while clauses is still empty, that is, before CheckExpression has run.
	 */
	public boolean HasUserVariables() {
		EquationParser clause = null;
		for (int i = 0; i < clauses.size(); i++) {
			clause = clauses.get(i);
			if (clause.usesUserVariables()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The equation is re-parsed using the existing clause parsers. Any change in linearity, in
	 * either count or in the number of clauses raises -11066 with the equation text. After that,
	 * either the requirement bounds are refreshed or the constraints are rebuilt and merged.
	 */
	void recheckExpression() throws COptQuestException {
		boolean wasLinear = linear;
		int oldPendingCount = pendingCount;
		int oldConstantCount = constantCount;
		int oldNumberOfClauses = numberOfClauses;
		CheckExpression();
		if (wasLinear != linear) {
			throw new COptQuestException(-11066, GetEquation());
		}
		if (oldPendingCount != pendingCount 
				|| oldConstantCount != constantCount
				|| oldNumberOfClauses != numberOfClauses) {
			throw new COptQuestException(-11066, GetEquation());
		}
		if (constantCount > 0) {
			syncRequirementBounds();
		} else {
			mergeConstraints();
		}
	}

	private void syncRequirementBounds() {
		EquationParser clause = null;
		COptQuestRequirement requirement = null;
		for (int i = 0; i < clauses.size(); i++) {
			clause = clauses.get(i);
			requirement = requirements.get(i);
			requirement.SetLowerBound(clause.getLowerBound());
			requirement.SetUpperBound(clause.getUpperBound());
		}
	}

	/**
	 * Fresh constraints are built into a temporary list and paired by position with the saved
	 * ones, and their types must match or -11066 is thrown. Each new constraint is merged into the
	 * old one, and the old list is restored, so the same constraint objects stay in constraints.
	 */
	private void mergeConstraints() throws COptQuestException {
		ArrayList<COptQuestConstraint> saved = new ArrayList<COptQuestConstraint>();
		Iterator<COptQuestConstraint> it = constraints.iterator();
		while (it.hasNext()) {
			saved.add(it.next());
		}
		constraints = new ArrayList<COptQuestConstraint>();
		createConstraints();
		int i = 0;
		it = constraints.iterator();
		while (it.hasNext()) {
			COptQuestConstraint newConstraint = it.next();
			COptQuestConstraint oldConstraint = saved.get(i++);
			if (oldConstraint.GetType() != newConstraint.GetType()) {
				throw new COptQuestException(-11066, GetEquation());
			}
			oldConstraint.mergeWith(newConstraint);
		}
		constraints = saved;
	}

	void setGoalFlag(boolean flag) {
		this.goalFlag = flag;
	}

	boolean getGoalFlag() {
		return this.goalFlag;
	}

	void setBoundsEnabled(boolean flag) {
		this.boundsEnabled = flag;
	}

	boolean isBoundsEnabled() {
		return this.boundsEnabled;
	}

	void setModified(boolean flag) {
		this.modified = flag;
	}

	boolean isModified() {
		return this.modified;
	}

	/**
	 * Set through setContext or setContextAndCheck, and required by CheckExpression.
	 */
	private ProblemDefinition context = null;
	private String name = "";
	private String equation = null;
	private boolean checkLinear = true;
	private boolean linear = false;
	private boolean variable = false;
	/**
	 * Both numberOfClauses and clauseType stay at -1 until CheckExpression runs.
	 */
	private int numberOfClauses = -1;
	private int clauseType = -1;
	private ArrayList<EquationParser> clauses = new ArrayList<EquationParser>();
	/**
	 * pendingCount and constantCount are recomputed by each CheckExpression and decide between the
	 * constraint and requirement paths.
	 */
	private int pendingCount = 0;
	private int constantCount = 0;
	private COptQuestOrRequirement orRequirement = null;
	private COptQuestOrConstraint orConstraint = null;
	private ArrayList<COptQuestConstraint> constraints = new ArrayList<COptQuestConstraint>();
	private ArrayList<COptQuestRequirement> requirements = new ArrayList<COptQuestRequirement>();
	private VariableIterator variableIterator = null;
	private boolean goalFlag = false;
	private boolean boundsEnabled = true;
	private boolean modified = false;

	/**
	 * A negative sample count means no replication settings are passed to requirements.
	 */
	private int replicationSamples = -1;
	private double replicationConfidence = 0.0;

	public void SetReplicationConfidence(int samples, double confidence) {
		this.replicationSamples = samples;
		this.replicationConfidence = confidence;
	}

	public void SetTolerance(double tolerance) {
		this.tolerance = tolerance;
	}
	/**
	 * A negative tolerance means constraints keep their own default tolerance.
	 */
	double tolerance = -1;

}
