package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/*****************************
 *  ENUMERATION SEARCH RUNNER
 *****************************/
class EnumerationSearch extends SolutionGenerator
{
	// variables being enumerated
	private List<COptQuestVariable>		variables2;

	// state of the ongoing enumeration
	private double[]							values;

	// State is persisted across invocations in an enumeration state object
	private EnumerationState		state;
	/**
	 * Counts points accepted in the current pass; enumerateLevel and enumerateSubsetLevel stop
	 * their pass once it reaches ENUM_SUBSET_MAX_TRUE.
	 */
	private int									trueCount;

/*
 *  UTILITY FUNCTIONS
 */
	// number of ways to choose k of n items, kept in floating point so it cannot wrap
	static double countSubsets(int n, int k)
	{	double total = 1.0;
		for (int index = 1; index <= k; ++index)
			total = total * (n - k + index) / index;
		return total;
	}

/*
 *  PRIVATE CONSTRUCTORS
 */
	EnumerationSearch(CommonUtils context, double precision, EnumerationState state)
	{
		super(context, precision);
		this.state = state;
	}

/*
 *  MAIN PROCESSING LOOP
 */

	@Override
	protected boolean hasMoreCandidates()
	{	return state.enabled;
	}

	/**
	 * Runs one slice of enumeration and returns so progress resumes on the next call from the
	 * fields kept in state.
	 */
	@Override
	public void generate() throws COptQuestException
	{
		// don't enumerate unless explicitly enabled
		if (!hasMoreCandidates())
			return;

		// don't overflow a pending evaluation
		if (context.isLocked())
			return;

		// use the ending precision
		threshold = parameters.ENDING_VARIABLE_PRECISION;

		// get the list of variables to enumerate
		variables2 = context.getVariablesByType(8);

		// full enumeration only if the search space is small enough or sampling is exhausted
		if (context.countCombinations() <= context.getMaxSolutions() || state.exhausted)
		{
			// enumerate all combinations
			buildValueLists();
			// Keeps producing passes until enough candidates are pending or a full sweep finishes
			// and sets needsReset.
			while (context.getUnevaluatedSolutions().size() <=
											parameters.ENUM_SUBSET_MAX_TRUE && !context.needsReset)
			{
				// Each pass gets its own acceptance budget.
				trueCount = 0;
				// enumerateLevel returns true only after the whole grid has been walked, which
				// then asks for a reset.
				context.needsReset = enumerateValues();
				if (context.isLocked())	// don't overflow evaluation capacity
					return;
			}
		}
		else if (!state.tooLarge && context.hasCountBounds &&
						(state.subsetSize <= context.maxCount))
		{
			// the full enumeration is too big and this is a count-bounded
			// problem, so do subset enumeration
			if (state.firstSubset)
			{
				// move on to the next subset size
				if (state.subsetSize < 0)
					state.subsetSize = context.minCount;
				else
					++state.subsetSize;
				// Every size from minCount to maxCount has been tried, so subset enumeration is
				// finished.
				if (state.subsetSize > context.maxCount)
				{
					context.needsReset = true;
					return;
				}

				// give up on subset enumeration if there are too many subsets
				if (countSubsets(variables2.size(), state.subsetSize) >
						context.getMaxSolutions())
				{
					// The number of subsets is C(n,k) = n!/((n-k)! k!); for example n=5, k=2 gives
					// (5*4)/(2*1) = 10. Once this exceeds the solution limit, subset mode is
					// switched off for good.
					state.tooLarge = true;
					return;
				}

				// initialize the subset
				state.subset = new int[state.subsetSize];
				// The first subset of size k is the index list 0..k-1.
				for (int paramIndex = 0; paramIndex < state.subsetSize; ++paramIndex)
					state.subset[paramIndex] = paramIndex;
				state.firstSubset = false;
			}

			// now step through the subsets
			while (context.getUnevaluatedSolutions().size() <=
						parameters.ENUM_SUBSET_MAX_TRUE && !state.firstSubset)
			{
				// The budget is reset before each pass through the subsets.
				trueCount = 0;
				// A true result means every subset of this size was visited, so the next call
				// moves on to the next size.
				state.firstSubset = enumerateSubsets();
			}
		}
		else if (!state.exhausted)
		{
			// The space is too large for both kinds of enumeration, so random sampling is used
			// until it gives up.
			sampleDesign();
		}
	}





/*
 *  SUBROUTINES
 */
	// create the array of values of all parameters for iterative filling
	private void buildValueLists()
	{
		// do this only once
		if (state.valuesBuilt)
			return;
		// The value lists are built once and kept in state, so enumeration can resume across
		// generate calls.
		state.valuesBuilt = true;

		// allocate the value list
		int paramCount = variables2.size();
		state.levelValues = new double[paramCount][];
		int paramNum = 0;

		// fill the value lists
		for (COptQuestVariable var : variables2)
		{
			int valNum = 0;
			if (var instanceof COptQuestPermutationVariable permVar)
			{
				// values 1..n for the permutation group
				COptQuestPermutationGroup permGroup = context.permutationGroups.get(permVar.updateVarRange());
				// A permutation variable takes the rank values 1..n, where n is the size of its
				// group.
				PermutationIterator ranks = new PermutationIterator(permGroup);
				state.levelValues[paramNum] = new double[ranks.size()];
				for (int ivalue = 0; ivalue < ranks.size(); ++ivalue)
				{
					state.levelValues[paramNum][ivalue] = (double)(ivalue+1);
				}
			}
			else if (var instanceof COptQuestEnumerationVariable)
			{
				// create the list of all possible enumerated values
				state.levelValues[paramNum] = new double[var.classifyRange()];
				// Assumes classifyRange matches the size of the value list; a longer list would
				// run past the array.
				ArrayList<Double> vList = ((COptQuestEnumerationVariable)var).copyValues();
				for (int ivalue = 0; ivalue < vList.size(); ++ivalue)
				{
					state.levelValues[paramNum][ivalue] = vList.get(ivalue).doubleValue();
				}
			}
			else if (var.isFixed())
			{
				// create the list of a single fixed value
				state.levelValues[paramNum] = new double[1];
				// A fixed variable contributes exactly one level.
				state.levelValues[paramNum][0] = var.GetLowerBound();
			}
			else if (var.coversFullRange())
			{
				// use only the two bounds
				state.levelValues[paramNum] = new double[2];
				// Only the two end points are enumerated for this variable, not the steps in
				// between.
				state.levelValues[paramNum][0] = var.GetLowerBound();
				state.levelValues[paramNum][1] = var.GetUpperBound();
			}
			else if (CommonUtils.isNearlyEqual(var.GetLowerBound(),var.GetUpperBound()))
			{
				state.levelValues[paramNum] = new double[1];
				state.levelValues[paramNum][0] = var.GetLowerBound();
			}
			else
			{
				// Assumes classifyRange equals the number of steps from lower to upper bound.
				state.levelValues[paramNum] = new double[var.classifyRange()];
				for (; valNum < state.levelValues[paramNum].length; ++valNum)
				{
					state.levelValues[paramNum][valNum] = Math.min(var.GetUpperBound(),
							var.GetLowerBound() + valNum * var.GetStepSize());
				}
			}

			// go to the next optimization parameter
			paramNum++;
		}

		// initialize the count of values stepped through for each parameter
		state.levelIndices = new int[paramCount];
		// With the last index at -1, the bottom level's pre-increment begins at index 0 on the
		// first call.
		state.levelIndices[paramCount-1] = -1;	// bootstrap the enumeration so the real values start to get filled after first step
	}

	// evaluate the next possible value of each parameter in the model starting from the
	// last evaluated set of variable values
	private boolean	enumerateValues() throws COptQuestException
	{
		// allocate the value vector for the solutions
		values = new double[variables2.size()];

		try
		{
			// step through the values
			return enumerateLevel(0);
		}
		catch (Exception e)
		{
			// Any failure during enumeration is reported as a single engine exception code.
			e.printStackTrace();
			throw new COptQuestException(-10000,
					"CEnumeration: Enumerations encounter an error while building solutions");
		}
	}

	/**
	 * Returns false to stop the recursion early because the context is locked or the budget is
	 * spent, with levelIndices left in place so the next call resumes there; returns true when
	 * this level finished all its values.
	 */
	private boolean enumerateLevel(int level) throws COptQuestException
	{
		// if work is waiting to be done, don't expose any pending solutions
		if (context.isLocked())
			return false;

		// if we're not at the bottom level, keep recursing!
		int index, count;
		if (level < (state.levelValues.length-1))
		{
			// step through the values of the current level
			for (index = 0; index < state.levelValues[level].length; ++index)
			{
				// Skips indices already done at this level so a resumed pass continues where it
				// stopped.
				if (index >= state.levelIndices[level])
				{
					state.levelIndices[level] = index;

					// move down the chain and stop when a lower level stops
					if (!enumerateLevel(level+1))
						return false;
				}
			}
			// Once this level finishes, its index returns to 0 so the next outer value restarts
			// it.
			state.levelIndices[level] = 0;
		}
		else // the bottom level lives to evaluate solutions!
		{
			// The bottom index is the last point evaluated, so the loop begins just past it.
			index = state.levelIndices[level];
			for (++index, count = state.levelValues[level].length;
					index < count; ++index)
			{
				state.levelIndices[level] = index;

				// collect the current value of each parameter
				for (int n = 0; n < state.levelIndices.length; ++n)
				{
					values[n] = state.levelValues[n][state.levelIndices[n]];
				}

				if (evaluatePoint(values))
					++trueCount;

				// stop once enough solutions were accepted
				if (trueCount  >= (parameters.ENUM_SUBSET_MAX_TRUE))
					return false;
			}
			// -1 tells the next outer step to start the bottom level from index 0.
			state.levelIndices[level] = -1;
		}

		// keep stepping through the enumeration
		return true;
	}

	// evaluate the current contents of values[] as a new solution
	private boolean evaluatePoint(double[] values) throws COptQuestException
	{
		// fill in the solution with the current point of the enumeration
		COptQuestVariable var;
		Solution sln = new Solution(this.context);
		for (int paramIx=0;paramIx < variables2.size();paramIx++)
		{
			// set single value into solution
			var = variables2.get(paramIx);
			sln.setValue(var, values[paramIx]);
		}

		// when the filter is active, skip points it rejects
		if (variableSet.hasPermutationVariables())
		{
			// Points the filter rejects are dropped without counting toward the acceptance budget.
			if (!PermutationAlgorithms.checkPermutation(context,sln))
				return false;
		}

		// Move code 9 tags enumeration points; subset points use 25.
		sln.setTag(new SearchMove(9,
				context.bestRank, solutionSet.getSolutions()));

		return tryAcceptDirect(sln);
	}

	private void sampleDesign() throws COptQuestException
	{
		// reset set of values to all 1's
		AttributeMap<COptQuestVariable, int[]> oldWeights = new AttributeMap<COptQuestVariable, int[]>();
		// reset count of returned values for each variable
		Attributes<COptQuestVariable, Integer> oldCount = new AttributeMap<COptQuestVariable, Integer>();
		// set each value to 1
		for (COptQuestVariable var : variables2)
		{
			// Every value starts with weight 1, so the first draw is uniform.
			int[] varWeights = new int[var.getDimension()];
			for (int i = 0; i < varWeights.length; ++i)
				varWeights[i] = 1;
			oldWeights.put(var, varWeights);
			oldCount.put(var, var.getDimension());
		}

		// fill in the sampled solutions
		Solution sln = null;
		int trueCount = 0;
		int falseCount = 0;
		boolean greedy = true;
		COptQuestVariable var;
		// A local trueCount shadows the field; sampling keeps its own acceptance budget,
		// ENUM_SUBSET_MAX_PSEUDO.
		while (trueCount < this.parameters.ENUM_SUBSET_MAX_PSEUDO)
		{
			sln = new Solution(this.context);

			for (int paramIx=0; paramIx < variables2.size(); paramIx++)
			{
				// set single value into solution
				var = variables2.get(paramIx);
				if (var.getDimension() == 1)
				{
					sln.setValue(var, var.GetLowerBound());
				} else if (var.isZeroOne())
				{
					// pick the off or on value at random
					if (context.random.nextBoolean())
					{
						sln.setValue(var, 0.0);
					} else
					{
						sln.setValue(var, 1.0);
					}
				} else
				{
					int numVals = var.getDimension();
					double[] oldProb = new double[numVals];

					// select a random value with a pseudo probability

					// find the largest weight value
					int[] varWeights = oldWeights.get(var);

					double weightMin = 0.0;
					double weightMax = ArrayStatistics.max(varWeights);

					// create a probability distribution that tells which values have been visited least often
					for (int i = 0; i < numVals; ++i)
					{
						// Inverted weights favour values drawn less often. For weights {3,1,1}:
						// max 3 gives {1,3,3}, which normalise to {1/7,3/7,3/7}.
						oldProb[i] = (weightMax + 1.0) - varWeights[i];
					}

					// scale the probabilities to 1
					double total = ArrayStatistics.sum(oldProb);
					for (int i = 0; i < numVals; ++i)
					{
						oldProb[i] /= total;
					}

					// generate a random number and transform it into a value choice from the set of options
					int valNum = context.random.pickIndex(oldProb,numVals);
					double value;
					if (var instanceof COptQuestEnumerationVariable) {
						value = ((COptQuestEnumerationVariable)var).getValue(valNum);
					} else {
						// A non-enumerated variable's index maps to a point on its step grid.
						value = var.GetLowerBound() + (var.GetStepSize() * valNum);
					}
					sln.setValue(var, value);

					varWeights[valNum]++;
					oldCount.put(var, oldCount.get(var) + 1); // count the chosen value
				}
			}

			sln.setTag(new SearchMove(9,
					context.bestRank, solutionSet.getSolutions()));

			// try the solution
			boolean include;
			if (greedy)
			{
				include = tryAcceptDirect(sln);
			} else
			{
				include = tryAccept(sln);
			}

			// track the accepted and failed solutions
			if (include)
			{
				++trueCount;
			}
			else
			{
				++falseCount;
			}

			// After more than getMaxSolutions failures the direct test is dropped for
			// acceptCandidate; a second run of failures marks sampling exhausted so it never
			// restarts.
			if (falseCount > this.context.getMaxSolutions())
			{
				// on the first time, switch to the second acceptance test
				if (greedy)
				{
					falseCount = 0;
					greedy = false;
					continue;
				}

				// otherwise give up sampling
				state.exhausted = true;
				break;
			}

		}
	}

	// try every subset of subsetSize variables
	private boolean	enumerateSubsets() throws COptQuestException
	{
		// set the first member to start and pass it to the recursive routine
		for (int index = state.subset[0]; index <= (variables.size()-
				(state.subsetSize)); ++index)
			if (!enumerateSubsetLevel(0,index))
				return false;
		// True means every subset of the current size has been produced.
		return true;
	}

	/**
	 * Subset members are indices into variables, placed in increasing order; each evaluated
	 * point has all variables at their lower bounds except the members, which sit at their upper
	 * bounds.
	 */
	private boolean	enumerateSubsetLevel(int level, int index) throws COptQuestException
	{
		// set the value of the current item and recurse if we are not yet at the bottom
		state.subset[level] = index;
		if (level < (state.subset.length-1))
		{
			// continue recursing as long as the result of each lower call is TRUE
			int start = Math.max(index + 1, state.subset[level+1]);
			int stop = variables.size();
			for (index = start; index < stop; ++index)
				if (!enumerateSubsetLevel(level+1,index))
					return false;
			state.subset[level+1] = 0;
			return true;
		}

		// else we are at the bottom, so evaluate the current subset; the caller steps this position
		int start = state.subset[level];
		int stop = start + 1;
		for (index = start; index < stop; ++index)
		{
			state.subset[level] = index;

			Solution sln = new Solution(this.context);

			// start every variable at its lower bound, then raise the subset members to their upper bounds
			Object oldVar = null;

			int count = variables.size();

			for (int paramIx=0; paramIx < count; paramIx++)
			{
				// set single value into solution
				COptQuestVariable var = variables.get(paramIx);
				// Every variable starts at its lower bound, then the subset members are raised to
				// their upper bounds below.
				sln.setValue(var, var.GetLowerBound());
			}

			count = state.subset.length;
			double value = -1;
			for (int paramIx=0; paramIx < count; paramIx++)
			{
				// get the parameter index from the subset
				int ivar = state.subset[paramIx];

				oldVar = variables.get(ivar);
				value = ((COptQuestVariable) oldVar).GetUpperBound();

				// set value
				sln.setValue((COptQuestVariable)oldVar, value);
			}

			sln.setTag(new SearchMove(25,
					context.bestRank, solutionSet.getSolutions()));

			// evaluate the current settings
			if (tryAcceptDirect(sln))
				++trueCount;

			// stop once enough solutions were accepted
			if (trueCount >= this.parameters.ENUM_SUBSET_MAX_TRUE)
			{
				state.subset[level] = index + 1;
				return false;
			}
		}

		// keep stepping through the enumeration
		return true;
	}
}
