/*
 * Builds design-of-experiments points for the DOE variables and, once those points are evaluated,
 * derives three follow-up solutions from them. Experiment points come from one of three sources: a
 * caller-supplied level table (generateExperiments), a full factorial sweep resumed in batches
 * (generateFactorialDOE), or a two-level fractional factorial with mirrored runs
 * (generateSolutions through generateFractionalDOE). Every experiment point is tagged
 * SolutionInfo(30) and queued with addUnevaluatedSolution, and generateAnalyzedSolution later
 * reads back only evaluated solutions carrying that tag. In the fractional design, x3 is filled
 * with interaction columns before createInitialDesignGenerators reads it, so that call order must
 * hold.
 */
package com.pelrevik.optquest;

import java.util.List;

/**
 * This class generates DOE experiments, then resulting solutions of analysis of those experiments
 *
 */
class DOEGenerator extends SolutionGenerator {
	DOEGenerator(OptQuestDefinition def, double varPrecision) {
		super(def, varPrecision);
		// Only variables of type code 10 take part, and their order in this list fixes which level
		// digit or design column each one receives.
		doeVarList = def.getVariablesByType(10);
	}

	protected boolean isValidGenerator() {
		return searchParams.bDOE;
	}

	/**
	 * Each experiment row yields one solution whose i-th DOE variable is set from the i-th level
	 * digit; a row longer than doeVarList makes get(i) throw. Example: with exp.levels 3 and
	 * bounds 0..10, the row "021" sets values 0, 10 and 5.
	 */
	void generateExperiments(DOEExperiment exp) throws COptQuestException {
		if (!isValidGenerator())
			return;

		for (int e = 0; e < exp.getNumberOfExperiments(); e++) {

			Solution newSol = new Solution(optQuestDef);
			newSol.setSolutionInfo(new SolutionInfo(30));

			// Parse the level set to get a collection of variable levels
			int[] levels = parseLevels(exp, e);
			for (int i = 0; i < levels.length; i++) {
				COptQuestVariable theVar = (COptQuestVariable) doeVarList.get(i);
				double value = getVariableValueForLevel(theVar, levels[i], exp.levels);
				newSol.setVariableValue(theVar, value);
			}

			addUnevaluatedSolution(newSol);
		}

	}

	/**
	 * Converts a row to level numbers one character at a time with Character.getNumericValue, so
	 * '2' becomes 2; a spaced row such as "1 0 2" is first collapsed to "102".
	 */
	private int[] parseLevels(DOEExperiment exp, int experiementId) {
		String str = exp.getExperiment(experiementId);
		if (exp.spaced)
			str = PlatformUtilities.removeSpaces(str);
		int[] levels = new int[str.length()];
		for (int i = 0; i < str.length(); i++) {
			levels[i] = Character.getNumericValue(str.charAt(i));
		}
		return levels;

	}

	/**
	 * Expects evaluated experiment points to already be in evaluatedSet, and returns without
	 * adding anything when the model has design or permutation variables.
	 */
	void generateAnalyzedSolution() throws COptQuestException {
		if (!isValidGenerator()) {
			return;
		}

		if (modelVariables.hasDesignVariables() || modelVariables.hasPermutationVariables()) {
			return;
		}

		int numDoeVars = doeVarList.size();
		double[] upperSum = new double[numDoeVars];
		int[] upperCnt = new int[numDoeVars];
		double[] lowerSum = new double[numDoeVars];
		int[] lowerCnt = new int[numDoeVars];

		// Sums the penalized objective per variable, separately over runs where the variable sat
		// at its DOE upper bound and at its lower bound; a value equal to neither bound, such as a
		// midpoint, adds to neither sum.
		for (int s = 0; s < evaluatedSet.getNumberOfSolutions(); s++) {
			Solution sol = evaluatedSet.getSolutionAt(s);
			SolutionInfo sInfo = sol.getSolutionInfo();
			if (sInfo != null && sInfo.getAlgorithm() == 30) {
				for (int i = 0; i < doeVarList.size(); i++) {
					COptQuestVariable var = doeVarList.get(i);
					double value = sol.getVariableValue(var);
					if (OptQuestDefinition.EPSILON_EQ(value, var.GetDOEUpperBound())) {
						upperSum[i] += sol.getPenalizedObjectiveValue();
						upperCnt[i] += 1;
					}
					if (OptQuestDefinition.EPSILON_EQ(value, var.GetDOELowerBound())) {
						lowerSum[i] += sol.getPenalizedObjectiveValue();
						lowerCnt[i] += 1;
					}
				}
			}
		}

		Solution rule1Sol = new Solution(optQuestDef);
		rule1Sol.setSolutionInfo(new SolutionInfo(31));
		Solution rule2Sol = new Solution(optQuestDef);
		rule2Sol.setSolutionInfo(new SolutionInfo(32));
		Solution rule3Sol = new Solution(optQuestDef);
		rule3Sol.setSolutionInfo(new SolutionInfo(33));

		double sum = 0;
		double[] avgForUpper = new double[numDoeVars];
		double[] avgForLower = new double[numDoeVars];
		// rule 1 and rule 2
		for (int i = 0; i < doeVarList.size(); i++) {
			COptQuestVariable var = (COptQuestVariable) doeVarList.get(i);
			// A bound that no run visited keeps an average of 0, so the comparisons below treat it
			// as scoring 0.
			if (upperCnt[i] != 0) {
				avgForUpper[i] = upperSum[i] / upperCnt[i];
			}
			if (lowerCnt[i] != 0) {
				avgForLower[i] = lowerSum[i] / lowerCnt[i];
			}
			// avg is the variable's main effect (upper average minus lower average), and sum
			// collects these effects for the rule 3 mean.
			double avg = avgForUpper[i] - avgForLower[i];
			sum += avg;
			// Rule 1 takes each variable's better bound and rule 2 the worse one; equal averages
			// fall to the else branch, so rule 1 gets the upper bound whether minimizing or
			// maximizing.
			if (optQuestDef.getObjective().IsMinimize()) {
				// minimize, pick lower solution as optimum
				if (avgForLower[i] < avgForUpper[i]) {
					// value of lower is better
					rule1Sol.setVariableValue(var, var.GetDOELowerBound());
					rule2Sol.setVariableValue(var, var.GetDOEUpperBound());
				} else {
					// value of upper if better
					rule1Sol.setVariableValue(var, var.GetDOEUpperBound());
					rule2Sol.setVariableValue(var, var.GetDOELowerBound());
				}
			} else {
				// maximize, pick upper solution as optimum
				if (avgForLower[i] > avgForUpper[i]) {
					// value of lower is better
					rule1Sol.setVariableValue(var, var.GetDOELowerBound());
					rule2Sol.setVariableValue(var, var.GetDOEUpperBound());
				} else {
					// value of upper if better
					rule1Sol.setVariableValue(var, var.GetDOEUpperBound());
					rule2Sol.setVariableValue(var, var.GetDOELowerBound());
				}
			}
		}

		// Rule 3 compares each effect with the mean and sample standard deviation across
		// variables: above mean plus one deviation picks the upper bound, below mean minus one
		// picks the lower bound, otherwise the midpoint. Example: effects 5, 1, 0 give mean 2 and
		// deviation sqrt(14/2) ≈ 2.65, so the first variable goes to its upper bound and the other
		// two to their midpoints.
		double stddev = 0;
		double n = numDoeVars;
		double mean = sum / n;
		// rule 3
		// calc standard deviation
		for (int i = 0; i < n; i++) {
			double avg = avgForUpper[i] - avgForLower[i];
			stddev += ((avg - mean) * (avg - mean));
		}
		// With a single DOE variable this divides 0 by 0, giving NaN, so every comparison below
		// fails and the variable gets its midpoint.
		stddev = stddev / (n - 1);
		stddev = Math.sqrt(stddev);
		for (int i = 0; i < doeVarList.size(); i++) {
			COptQuestVariable var = doeVarList.get(i);
			double avg = avgForUpper[i] - avgForLower[i];
			if (avg > mean + stddev) {
				rule3Sol.setVariableValue(var, var.GetDOEUpperBound());
			} else if (avg < mean - stddev) {
				rule3Sol.setVariableValue(var, var.GetDOELowerBound());
			} else {
				rule3Sol.setVariableValue(var, this.getMidpointValue(var));
			}
		}

		addUnevaluatedSolution(rule1Sol);
		addUnevaluatedSolution(rule2Sol);
		addUnevaluatedSolution(rule3Sol);

	}

	/**
	 * Only the fractional design is produced here, with bCheck false so that points are queued
	 * rather than just validated.
	 */
	public void generateSolutions() throws COptQuestException {
		if (!isValidGenerator())
			return;

		generateFractionalDOE(false);

	}

	/**
	 * Batch size for generateFactorialDOE: a call stops once more than this many new points have
	 * been accepted.
	 */
	int numToAddPerTry = 8192;

	static final int LOW = 1;
	static final int MID = 2;
	static final int HIGH = 3;

	/**
	 * Interaction columns of the fractional design: row r lists the base column numbers multiplied
	 * together and ends at the first 0.
	 */
	private int[][] x3;

	/**
	 * Enumerates full factorial points starting after lastPoint by writing the point number in
	 * base numFactorialLevels, with each digit giving one variable's level, least significant
	 * first. Example with 3 levels: point 5 gives levels 2, 1, 0. It returns the last point
	 * reached so the next call can resume there, and stops when lastPoint reaches
	 * numFactorialLevels to the power of the DOE variable count, minus one.
	 */
	int generateFactorialDOE(int numFactorialLevels, int lastPoint) throws COptQuestException {
		int numAdded = 0;
		while (numAdded <= numToAddPerTry) {
			int thisPoint = lastPoint + 1;
			Solution newSol = new Solution(optQuestDef);
			newSol.setSolutionInfo(new SolutionInfo(30));

			for (COptQuestVariable theVar : varList) {
				int level = thisPoint % numFactorialLevels;
				double value = getVariableValueForLevel(theVar, level, numFactorialLevels);
				newSol.setVariableValue(theVar, value);
				thisPoint /= numFactorialLevels;
			}
			// Only accepted additions count toward the batch, but lastPoint advances either way,
			// so a rejected point is not retried.
			if (addUnevaluatedSolution(newSol))
				numAdded++;
			lastPoint++;
			if (lastPoint >= Math.pow(numFactorialLevels, doeVarList.size()) - 1) {
				break;

			}
		}
		return lastPoint;
	}

	/**
	 * Builds a two-level fractional factorial in which num_tests is the smallest power of two
	 * above the variable count. The first base_num variables take the base columns, the remaining
	 * variables take interaction columns, and each run is paired with its mirror. Example: 5
	 * variables give base_num 3, num_tests 8 and 16 queued solutions. With bCheck true it queues
	 * nothing and only checks each run and mirror, returning false at the first invalid one.
	 */
	boolean generateFractionalDOE(boolean bCheck) throws COptQuestException {
		int num_vars_tested = doeVarList.size();
		if (num_vars_tested < 2)
			return false;
		if (num_vars_tested > searchParams.DOE_MAX_VAR)
			return false;

		int i = 1;
		while (Math.pow(2, i++) <= num_vars_tested);
		int base_num = i - 1;
		int num_tests = (int) Math.pow(2, base_num);

		x3 = new int[num_tests + 1][];
		for (int ix3 = 0; ix3 < num_tests + 1; ix3++) {
			x3[ix3] = new int[num_tests + 1];
		}

		int[][] theBase = new int[num_tests + 1][];
		for (int ibase = 0; ibase < num_tests + 1; ibase++) {
			theBase[ibase] = new int[num_tests + 1];
		}

		int index[] = new int[num_tests + 1];
		int assignCol[] = new int[num_tests + 1];

		// index[c] is the next free x3 row for an interaction of c base columns, so rows are
		// grouped by order. Example with base_num 3: index starts at 1, 4, 7, which places
		// two-column interactions in rows 4 to 6 and the three-column one in row 7.
		initializeIndexArray(index, base_num);
		int interaction_index = 1;
		for (i = 1; i <= num_tests; i++) {
			// theBase[i] holds the bits of i - 1 as +1 at set positions and -1 elsewhere, counted
			// from position 1; runs with two or more set bits also record those positions as an x3
			// row. For base_num 3, i - 1 = 3, 5, 6, 7 give x3 rows {1,2}, {1,3}, {2,3}, {1,2,3}.
			int count = getBitsEqualToNum(i - 1, theBase[i], base_num + 1);
			if (count > 1) {
				int k = 1;
				for (int bit_num = 1; bit_num <= base_num; bit_num++) {
					if (theBase[i][bit_num] == 1) {
						x3[index[count]][k++] = bit_num;
					}
				}
				interaction_index++;
				index[count]++;
			}
		}
		createInitialDesignGenerators(base_num, num_vars_tested, assignCol);

		// Now generate the actual DOE solutions by looping through the base x3
		for (i = 1; i <= num_tests; i++) {
			Solution nextDOE = new Solution(optQuestDef);
			nextDOE.setSolutionInfo(new SolutionInfo(30));
			Solution nextDOEMirror = new Solution(optQuestDef);
			nextDOEMirror.setSolutionInfo(new SolutionInfo(30));
			int ivar = 0;
			for (int j = 1; j <= base_num; j++) {
				if (ivar >= doeVarList.size()) {
					return false;
				}
				COptQuestVariable var = doeVarList.get(ivar++);
				// A +1 entry puts the variable at its upper bound in the run and at its lower
				// bound in the mirror; a -1 entry does the reverse.
				if (theBase[i][j] == 1) {
					nextDOE.setVariableValue(var, var.GetDOEUpperBound());
					nextDOEMirror.setVariableValue(var, var.GetDOELowerBound());
				} else {
					nextDOE.setVariableValue(var, var.GetDOELowerBound());
					nextDOEMirror.setVariableValue(var, var.GetDOEUpperBound());
				}
			}

			// Interaction rows run from base_num + 1 to base_num + interaction_index - 1; only
			// rows that createInitialDesignGenerators marked in assignCol get a variable, taken in
			// increasing row order.
			for (int j = base_num + 1; j < base_num + interaction_index; j++) {
				if (assignCol[j] != 0) {

					if (ivar >= doeVarList.size()) {
						return false;
					}
					COptQuestVariable var = doeVarList.get(ivar++);
					// The sign of the product of the base entries named by this interaction row
					// picks the bound.
					if (DOEmult(theBase[i], x3[j]) == 1) {
						nextDOE.setVariableValue(var, var.GetDOEUpperBound());
						nextDOEMirror.setVariableValue(var, var.GetDOELowerBound());
					} else {
						nextDOE.setVariableValue(var, var.GetDOELowerBound());
						nextDOEMirror.setVariableValue(var, var.GetDOEUpperBound());
					}
				}
			}
			if (bCheck) {
				if (!nextDOE.isValidSolution())
					return false;
				if (!nextDOEMirror.isValidSolution())
					return false;
			} else {
				this.addUnevaluatedSolution(nextDOE);
				this.addUnevaluatedSolution(nextDOEMirror);
			}

		}
		return true;
	}

	/**
	 * Multiplies the entries of x at the positions listed in y, from index 1 up to the first 0;
	 * with ±1 entries the result is ±1. Example: x entries 1, -1, 1 at positions 1 to 3 and y
	 * listing 1, 2 give -1.
	 */
	private int DOEmult(int x[], int y[]) {
		int i = 1;
		int answer = 1;

		while (y[i] != 0) {
			answer *= (x[y[i++]]);
		}
		return answer;
	}

	/**
	 * Writes -1 to array[0..size], then writes 1 at position j for each set bit j of num counted
	 * from 1, and returns the number of set bits; num 0 returns 0 with every entry -1. Example:
	 * num 5 sets positions 1 and 3 and returns 2.
	 */
	private int getBitsEqualToNum(int num, int array[], int size) {
		int count = 0;
		int j = 0;
		for (j = 0; j <= size; j++) {
			array[j] = -1;
		}
		if (num == 0) {
			return 0;
		}
		j = 1;
		while (num != 0) {
			if ((num & 1) != 0) {
				count++;
				array[j] = 1;
			}
			if (j > size)
				return count;
			num = num >> 1;
			j++;
		}
		return count;
	}

	/**
	 * Base columns 1..base_num take variables 1..base_num; the remaining variables, highest first,
	 * take x3 rows counting down from k. k starts at the full base interaction row, 2^base_num -
	 * 1, and drops by one when the test below holds. Example: 5 variables and base_num 3 give k 6,
	 * so variable 5 takes row 6 ({2,3}) and variable 4 takes row 5 ({1,3}).
	 */
	private int createInitialDesignGenerators(int base_num, int vars_tested, int assignCol[]) {
		int k = ((int) Math.pow(2, base_num) - 1);
		int num_cols = k;

		int designGenerators[][] = new int[k + 2][];
		for (int ii = 0; ii < k + 2; ii++) {
			designGenerators[ii] = new int[k + 2];
		}
		int i;
		for (i = 1; i <= num_cols; i++)
			assignCol[i] = 0;

		for (i = 1; i <= base_num; i++)
			assignCol[i] = i;

		if ((base_num <= 4) && (k > vars_tested)) {
			if ((vars_tested - base_num) <= combinations(base_num + 1, base_num - 1))
				k--;
		} else if (base_num > 2) {
			if ((vars_tested - base_num) <= combinations(base_num + 1, 4))
				k--;
		}

		for (i = vars_tested; i >= (base_num + 1); i--) {
			int j = 1;
			while (x3[k][j] != 0) {
				designGenerators[i - base_num][j] = x3[k][j];
				j++;
			}
			designGenerators[i - base_num][j++] = i;
			designGenerators[i - base_num][j] = -1;
			assignCol[k] = i;
			k--;
		}

		return (vars_tested - base_num);
	}

	/**
	 * Spaces totalLevels values evenly across the DOE bounds, with level 0 at the lower bound and
	 * level totalLevels - 1 at the upper. Example: bounds 2..8 with 4 levels put level 1 at 4.
	 */
	private double getVariableValueForLevel(COptQuestVariable variable, int level, int totalLevels) {
		double offset = ((variable.GetDOEUpperBound() - variable.GetDOELowerBound()) / (totalLevels - 1)) * level;
		return variable.GetDOELowerBound() + offset;
	}

	private double getMidpointValue(COptQuestVariable variable) {
		return getVariableValueForLevel(variable, 1, 3);
	}

	/**
	 * n choose k from factorials, for example C(4, 2) = 24 / (2 × 2) = 6.
	 */
	private int combinations(int n, int k) {
		return (factorial(n) / (factorial(k) * factorial(n - k)));
	}

	private int factorial(int n) {
		if (n == 0)
			return 1;
		return n * (factorial(n - 1));
	}

	private void initializeIndexArray(int[] index, int size) {
		index[0] = 0;
		index[1] = 1;
		for (int i = 2; i <= size; i++) {
			index[i] = index[i - 1] + combinations(size, i - 1);
		}

	}

	double getNumberVariables() {
		return doeVarList.size();
	}

	private List<COptQuestVariable> doeVarList;

}
