/*
 * Generates candidate solutions in resumable batches, picking one of three strategies on each
 * generate() call that passes checkVariables. When the enumeration count is within ENUM_MAX_TRUE,
 * fillVariableValues builds a value list per variable and enumerateLevel walks their cross product
 * like an odometer. Otherwise enumerateCombinationLevel sets growing subsets of variables to their
 * upper bounds, with the rest at their lower bounds. When subsets are disallowed, too large or
 * used up, sampleSolutions draws random points weighted toward rarely used values. Progress
 * (currentIndices, combinationIndices, subset size and flags) lives on the ProblemDefinition, so
 * each call resumes where the previous batch stopped.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashMap;

class Intensification extends SearchBase
{
	/**
	 * Rebuilt on each generate() call, and its positions index variableValues, currentValues and
	 * the getIndices() mapping used when a Solution is filled.
	 */
	private VariableIterator	variableIterator	= null;

	Intensification(ProblemDefinition definition, double step)
	{
		super(definition, step);
	}

	@Override
	void generate() throws COptQuestException
	{
		if (m_Definition.checkVariables())
		{
			tolerance = m_Definition.searchParameters.ENDING_VARIABLE_PRECISION;

			variableIterator = new VariableIterator(m_Definition, 8);

			// The enumeration branch fills variableValues only while this count is 1, so later
			// calls keep the arrays and the saved indices that mark the resume point.
			m_Definition.enumerationPasses += 1;
			// ******************************************
			// First, the quick check for small problems

			if (m_Definition.getEnumerationCount() <= m_Definition.searchParameters.ENUM_MAX_TRUE)
			{
				boolean firstPass = (m_Definition.enumerationPasses <= 1);

				if (firstPass)
					fillVariableValues();

				// Runs batches until enough unevaluated solutions are queued or the whole cross
				// product is done; enumerateSolutions returns false when a batch hits its limit
				// and true at the end.
				while ((m_Definition.unevaluatedSolutions.size() <= m_Definition.searchParameters.ENUM_SUBSET_MAX_TRUE)
					&& (m_Definition.enumerationComplete == false))
				{
					evaluatedCount = 0;
					m_Definition.enumerationComplete = enumerateSolutions();
				}

				return;
			}
			// ****************************
			// Do subsets if that didn't fix it

			if ((!m_Definition.subsetOverflow)
				&& (m_Definition.subsetAllowed) && (m_Definition.subsetSize <= m_Definition.maxSubsetSize))
			{
				// Move on to the next subset size
				if (m_Definition.subsetPending)
				{
					// A negative size means subsets have not started yet, so the first size is
					// subsetStart.
					if (m_Definition.subsetSize < 0)
					{
						m_Definition.subsetSize = m_Definition.subsetStart;
					}
					else
					{
						m_Definition.subsetSize += 1;
					}

					if (m_Definition.subsetSize > m_Definition.maxSubsetSize)
					{
						m_Definition.enumerationComplete = true;
						return;
					}

					// Ensure that the subset is small enough

					if (productRange(variableIterator.size(), variableIterator.size() + 1 - m_Definition.subsetSize)
						/ productRange(m_Definition.subsetSize, 1) > m_Definition.searchParameters.ENUM_MAX_TRUE)
					{
						// Reached when n choose k, computed above as n·…·(n−k+1) / k!, exceeds
						// ENUM_MAX_TRUE; for 5 variables and size 2 that is (5·4)/(2·1) = 10. The
						// overflow flag sends every later call to sampling.
						m_Definition.subsetOverflow = true;
						return;
					}

					// Starts at the first combination 0..k−1; for k = 3 that is {0, 1, 2}.
					m_Definition.combinationIndices = new int[m_Definition.subsetSize];	

					for (int i = 0; i < m_Definition.subsetSize; i++) 
						m_Definition.combinationIndices[i] = i;

					m_Definition.subsetPending = false;
				}

				// Enumerate

				while ((m_Definition.unevaluatedSolutions.size() <= m_Definition.searchParameters.ENUM_SUBSET_MAX_TRUE)
					&& (!m_Definition.subsetPending))
				{
					evaluatedCount = 0;
					// nextCombination returns true only after every combination of this size has
					// been built, which marks the size pending so the next call moves on to size +
					// 1.
					m_Definition.subsetPending = nextCombination();
				}

				return;
			}

			// Reached when the problem is too large to enumerate and subsets are disallowed,
			// overflowed or past maxSubsetSize.
			sampleSolutions();
		}
	}

	/**
	 * Multiplies the integers from start to stop inclusive, so productRange(5, 4) = 20; when start
	 * exceeds stop the loop never runs and the result is 1.
	 */
	int productRange(int stop, int start)
	{
		int result = 1;
		for (int i = start; i <= stop; i++)
			result *= i;

		return result;
	}

	private void fillVariableValues()
	{
		int dimension = variableIterator.size();
		m_Definition.variableValues = new double[dimension][];

		variableIterator.reset();

		for (int i = 0; variableIterator.hasNext(); ++i)
		{
			COptQuestVariable nextVariable = variableIterator.next();

			// Permutation variables are tried at positions 1 through cursor.size().
			if (nextVariable instanceof COptQuestPermutationVariable)
			{
				int index = ((COptQuestPermutationVariable) nextVariable).getIndex();
				COptQuestPermutationGroup search = (COptQuestPermutationGroup) m_Definition.permutationGroups.get(index);
				PermutationCursor cursor = new PermutationCursor(search);
				m_Definition.variableValues[i] = new double[cursor.size()];
				for (int j = 0; j < cursor.size(); j++)
					m_Definition.variableValues[i][j] = j + 1;
			}
			else if (nextVariable instanceof COptQuestEnumerationVariable)
			{
				// May not find all of these is there are enough values - and add them before 
				// we move on to filling in other variables
				m_Definition.variableValues[i] = new double[nextVariable.getBoundType()];
				ArrayList enumerationValues =
					((COptQuestEnumerationVariable) nextVariable).getValues();

				for (int j = 0; j < enumerationValues.size(); j++)
				{
					m_Definition.variableValues[i][j] = ((Double) enumerationValues.get(j)).doubleValue();
				}
			}
			else if (nextVariable.isFixed())
			{
				m_Definition.variableValues[i] = new double[1];
				m_Definition.variableValues[i][0] = nextVariable.GetLowerBound();
			}
			else if (nextVariable.isDegenerate())
			{
				// A degenerate variable is tried at its two bounds only.
				m_Definition.variableValues[i] = new double[2];
				m_Definition.variableValues[i][0] = nextVariable.GetLowerBound();
				m_Definition.variableValues[i][1] = nextVariable.GetUpperBound();
			}
			else if (ProblemDefinition.nearlyEqual(nextVariable.GetLowerBound(), nextVariable.GetUpperBound()))
			{
				// Bounds that are nearly equal collapse to a single value, the lower bound.
				m_Definition.variableValues[i] = new double[1];
				m_Definition.variableValues[i][0] = nextVariable.GetLowerBound();
			}
			else
			{
				m_Definition.variableValues[i] = new double[nextVariable.getBoundType()];

				// One value per step, computed from its index so that rounding cannot drop the last one
				for (int j = 0; j < m_Definition.variableValues[i].length; ++j)
				{
					// With lower 0, upper 1, step 0.3 and four slots the values are 0, 0.3, 0.6
					// and 0.9; Math.min holds any slot that would pass the upper bound at the
					// bound.
					m_Definition.variableValues[i][j] = Math.min(nextVariable.GetUpperBound(),
						nextVariable.GetLowerBound() + j * nextVariable.GetStepSize());
				}
			}
		}

		m_Definition.currentIndices = new int[dimension];
		// The −1 lets the deepest level of enumerateLevel start at index 0, because that level
		// always begins one past its saved index.
		m_Definition.currentIndices[dimension - 1] = -1;
	}

	/**
	 * Scratch row holding the current enumeration point, one value per iterator position.
	 */
	private double[] currentValues;
	/**
	 * Counts solutions accepted by tryWithIndex in the current batch; generate() resets it before
	 * each batch, and enumeration stops once it reaches ENUM_SUBSET_MAX_TRUE.
	 */
	private int evaluatedCount;

	private boolean enumerateSolutions() throws COptQuestException
	{
		currentValues = new double[variableIterator.size()];
		try
		{
			return enumerateLevel(0);
		}
		catch (Exception e)
		{
			// Any failure, including a COptQuestException raised during evaluation, is printed and
			// replaced by a COptQuestException with code −10000.
			e.printStackTrace();
			throw new COptQuestException(-10000,
				"CEnumeration: Enumerations encounter an error while building solutions");
		}
	}

	/**
	 * Walks the cross product depth first and can stop part way: outer levels restart at their
	 * saved index and reset to 0 when done, while the deepest level starts one past its saved
	 * index and resets to −1. With two variables of two values each, starting from [0, −1], the
	 * points are (0,0), (0,1), (1,0), (1,1). Returns false when the batch limit stops it, and true
	 * when this level's sweep finished.
	 */
	private boolean enumerateLevel(int level) throws COptQuestException
	{
		if (level < m_Definition.variableValues.length - 1)
		{
			for (int i = 0; i < m_Definition.variableValues[level].length; i++)
			{
				// Skips indices below the saved one, so a resumed call continues with the same
				// outer value.
				if (i >= m_Definition.currentIndices[level])
				{
					m_Definition.currentIndices[level] = i;
					boolean enumValue = enumerateLevel(level + 1);
					if (!enumValue)
					{
						return false;
					}
				}
			}
			
			m_Definition.currentIndices[level] = 0;
		}
		else
		{
			for (int next = m_Definition.currentIndices[level] + 1;
				next < m_Definition.variableValues[level].length; next++)
			{
				m_Definition.currentIndices[level] = next;

				for (int i = 0; i < m_Definition.currentIndices.length; i++)
				{
					currentValues[i] = m_Definition.variableValues[i][m_Definition.currentIndices[i]];
				}
				
				if (evaluateSolution(currentValues))
					evaluatedCount++;

				if (evaluatedCount >= m_Definition.searchParameters.ENUM_SUBSET_MAX_TRUE)
				{
					// Leaves currentIndices on the point just built, so the next call starts with
					// the one after it.
					return false;
				}
			}
			// Reset for next sweep
			m_Definition.currentIndices[level] = -1;
		}

		return true;
	}

	private boolean evaluateSolution(double[] currentValues) throws COptQuestException
	{
			Solution fullSolution = new Solution(m_Definition);

			// Maps each iterator position to the index that setValueAt uses in the full Solution.
			int[] currentIndices = variableIterator.getIndices();
			for (int i = 0; i < currentIndices.length; i++)
			{
				// Scroll through the assignment and set the real solution's values
				fullSolution.setValueAt(currentIndices[i],
					currentValues[i]);
			}

			// With permutation groups, an assignment that fails validateAssignment is dropped and
			// not counted.
			if ((m_Definition.hasPermutations())
				&& (!SolutionUtils.validateAssignment(m_Definition, fullSolution)))
				return false;

			// Save it if it is unique
			return tryWithIndex(fullSolution, 9);
	}
		
	/**
	 * Draws random solutions until ENUM_SUBSET_MAX_PSEUDO of them pass tryWithIndex, or until more
	 * than ENUM_MAX_TRUE fail it, so a space full of duplicates cannot loop forever. Uses local
	 * counters and leaves the evaluatedCount field unchanged.
	 */
	void sampleSolutions() throws COptQuestException
	{

		Solution bestSolution = null;
		Solution currentSolution = null;

		int evaluatedCount = 0;
		int interimCurrentCount = 0;

		HashMap coverageHash = new HashMap();

		// Find the sort of coverage values we would get if we assigned all solutions with the
		// best coverage for each variable
		int[] setCoverage = new int[variableIterator.size()];
		variableIterator.reset();

		while (variableIterator.hasNext())
		{
			COptQuestVariable nextVariable = variableIterator.next();
			int[] subIndices = new int[nextVariable.getDimension()];
			for (int i = 0; i < subIndices.length; i++)
				subIndices[i] = 1; //Init to 1 so we can add on something of at least size 1

			// Maps each variable to one use count per value index, each starting at 1.
			coverageHash.put(nextVariable, subIndices);

			setCoverage[variableIterator.getPosition()] = nextVariable.getDimension();
		}

		countGridCoverage(coverageHash, setCoverage, variableIterator, -1);

		while (evaluatedCount < m_Definition.searchParameters.ENUM_SUBSET_MAX_PSEUDO)
		{
			Solution fullSolution = new Solution(m_Definition);

			for (int i = 0; i < variableIterator.size(); i++)
			{
				COptQuestVariable currentVariable = variableIterator.getVariable(i);
				// Single-valued variables take their lower bound, and binary ones are set to 0 or
				// 1 from the random generator.
				if (currentVariable.getDimension() == 1)
				{
					fullSolution.setValue(currentVariable, currentVariable
						.GetLowerBound());
					continue;
				}
				else if (currentVariable.isBinary())
				{
					double lowerBound = currentVariable.GetLowerBound();
					
					if (m_Definition.randomGenerator.nextBoolean())
					{
						fullSolution.setValue(currentVariable,
							0);
					}
					else
					{
						fullSolution.setValue(currentVariable,
							1);
					}
					continue;
				}

				// There is actually something smart to do here with the coverage hash
				int dimension = currentVariable.getDimension();
				double[] controlArray = new double[dimension];
				double mean = 0.0;

				int[] subIndices = (int[]) coverageHash.get(currentVariable);
				double totalized = m_Definition.randomGenerator.totalCount(subIndices);

				for (int j = 0; j < dimension; j++)
				{
					// Weights each index by totalized + 1 minus its use count, so values picked
					// more often become less likely; with totalized T and counts [1, 3] the
					// weights are T and T − 2.
					double inv = totalized + 1.0 - subIndices[j];
					controlArray[j] = inv;
				}

				mean = m_Definition.randomGenerator.totalWeight(controlArray);
				for (int j = 0; j < dimension; j++)
				{
					// Divides each weight by totalWeight before pickIndex chooses an index from
					// the weights.
					controlArray[j] = controlArray[j] / mean;
				}

				// We can pick one given these definitions
				int theovar = m_Definition.randomGenerator.pickIndex(controlArray, dimension);
				double value;

				if (currentVariable instanceof COptQuestEnumerationVariable)
				{
					value = ((COptQuestEnumerationVariable) currentVariable).getValueAt(theovar);
				}
				else
				{
					// The chosen index becomes lower bound + step size × index; with lower 2, step
					// 0.5 and index 3 that gives 3.5.
					value = currentVariable.GetLowerBound() + currentVariable.GetStepSize() * theovar;
				}
				
				fullSolution.setValue(currentVariable, value);

				// Records the pick so later draws favour other values of this variable.
				subIndices[theovar]++;
				setCoverage[i]++;
			}

			// Only count it as taking after a unique is acquired
			if (tryWithIndex(fullSolution, 9))
			{
				evaluatedCount++;
			}
			else
			{
				interimCurrentCount++;
			}

			// Failed attempts are never reset, so this bound applies across the whole call.
			if (interimCurrentCount > m_Definition.searchParameters.ENUM_MAX_TRUE)
				break;
		}
	}

	/**
	 * Runs one batch of subset solutions, resuming from combinationIndices[0] and trying each
	 * first index up to size − subsetSize. Returns false when the batch limit cut it short, and
	 * true once every combination of the current size has been built.
	 */
	boolean nextCombination() throws COptQuestException
	{
		// Solutions are evaluated in short batches, and the process stops
		// once enough unique solutions have been built.

		int start = m_Definition.combinationIndices[0];
		while (start <= (m_Iterator.size() - m_Definition.subsetSize))
		{
			if (!enumerateCombinationLevel(0, start))
			{
				return false;
			}

			start++;
		}
		
		return true;
	}

	/**
	 * Fixes one variable index per level in increasing order, so with four variables and size 2 it
	 * visits {0,1}, {0,2}, {0,3}, {1,2}, {1,3}, {2,3}. The deepest level builds a solution with
	 * those variables at their upper bounds and all others at their lower bounds.
	 */
	private boolean enumerateCombinationLevel(int level, int start) throws COptQuestException
	{

		m_Definition.combinationIndices[level] = start;

		if (level < m_Definition.combinationIndices.length - 1)
		{
			// Recurse; later positions start after this one, or at the saved position when resuming
			for (int next = Math.max(start + 1, m_Definition.combinationIndices[level + 1]); next < m_Iterator.size(); next++)
			{
				if (!enumerateCombinationLevel(level + 1, next))
				{
					return false;
				}
				// The deepest level builds a solution
			}
			// Clearing the next level makes Math.max pick start + 1 when the next outer value is
			// tried.
			m_Definition.combinationIndices[level + 1] = 0;

			return true;
		}
		else
		{
			{
				// Build a solution

				Solution fullSolution = new Solution(m_Definition);
				double value;

				// Make sure everything else is on bounds
				m_Iterator.reset();
				while (m_Iterator.hasNext())
				{
					COptQuestVariable nextVariable = m_Iterator.next();
					value = nextVariable.GetLowerBound();
					fullSolution.setValue(nextVariable, value);
				}

				// Set all the values
				for (int i = 0; i < m_Definition.combinationIndices.length; i++)
				{
					
					COptQuestVariable nextVariable =
						m_Iterator.getVariable(m_Definition.combinationIndices[i]);
					
					value = nextVariable.GetUpperBound();
					fullSolution.setValue(nextVariable,
						value);
				}

				// Only count it as taking after a unique is acquired
				if (tryWithIndex(fullSolution, 25))
					evaluatedCount++;
				if (evaluatedCount >= m_Definition.searchParameters.ENUM_SUBSET_MAX_TRUE)
				{
					// Saves the position after this combination so the resumed batch does not
					// rebuild it.
					m_Definition.combinationIndices[level] = start + 1;
					return false;
				}

			}

			return true;
		}
	}
}
