/*
 * Generates design-of-experiments runs over each variable's DOE bounds and submits them through
 * addSolution, tagging each with a BitBuffer type. generate builds the two-level foldover design.
 * The grid, sweep and ±1 vector methods work in batches and return the last index used, so a
 * caller can resume from it; count records how many runs the latest batch accepted.
 * buildMainEffectDesigns reads back the type-30 runs and their objectives, estimates each
 * variable's main effect and adds three derived points. addFoldoverDesign fills the shared
 * interaction table that buildColumnSets then reads.
 */
package com.pelrevik.optquest;

class DoeSampler extends SearchBase
{
	DoeSampler(ProblemDefinition problemDefinition, double currentTime)
	{
		super(problemDefinition, currentTime);
	}

	@Override
	void generate() throws COptQuestException
	{
		// Skips generation once the problem is stopped or terminated, so no new runs are queued.
		if (m_Definition.stopped || m_Definition.isTerminated())
			return;

		// false means the design runs are added, not only checked for validity.
		addFoldoverDesign(false);
	}


	/**
	 * Converts each string of level indices into a solution, one index per variable in list order,
	 * placing index n at lower + (upper - lower) / (maxCount - 1) * n. count is incremented for
	 * each accepted run but is not reset here. Example: bounds 0 and 10 with maxCount 3 map
	 * indices 0, 1, 2 to 0, 5, 10.
	 */
	void addSamples(UniqueStringList sp) throws COptQuestException
	{
		for(int i=0; i<sp.size(); i++)
		{
			String os = sp.get(i);
			if (sp.ordered)
			{
				//os is a space-separated list of zero-base numbers (only for ordered lists)
				Solution jc = new Solution(m_Definition);
				// Tokens are matched to variables by position, so a string must not hold more
				// tokens than there are variables.
				String[] x = os.split(" ");
				for(int j=0; j<x.length; j++)
				{
					int n = Integer.parseInt(x[j]);
					COptQuestVariable v = m_Definition.variables.get(j);
					jc.setValue(v, v.GetDOELowerBound() + (v.GetDOEUpperBound() - v.GetDOELowerBound()) / (sp.maxCount-1) * n);
				}

				// Type 30 marks plain DOE runs; buildMainEffectDesigns later reads back only
				// solutions with this tag type.
				BitBuffer lb = new BitBuffer(30);
				if (addSolution(jc, lb))
					count++;
			}
			else
			{
				Solution jc = new Solution(m_Definition);
				for(int j=0; j<os.length(); j++)
				{
					// Each character is a single digit level, so unordered strings can only
					// express levels 0 to 9.
					int n = os.charAt(j) - '0';
					COptQuestVariable v = m_Definition.variables.get(j);
					jc.setValue(v, v.GetDOELowerBound() + (v.GetDOEUpperBound()-v.GetDOELowerBound())/(sp.maxCount-1)*n);
				}

				BitBuffer lb = new BitBuffer(30);
				if (addSolution(jc, lb))
					count++;
			}
		}
	}

	/**
	 * Estimates each variable's main effect from the type-30 runs as the mean objective at the
	 * upper bound minus the mean at the lower bound. It then adds three points: jc with each
	 * variable at its better level, nb at its worse level, and k1, which puts only variables with
	 * unusually large or small effects at a bound.
	 */
	void buildMainEffectDesigns() throws COptQuestException
	{
		if (m_Definition.stopped || m_Definition.isTerminated())
			return;

		double[] v = new double[m_Definition.variables.size()];
		int[] p = new int[m_Definition.variables.size()];
		double[] u = new double[m_Definition.variables.size()];
		int[] g = new int[m_Definition.variables.size()];

		// p and g count runs at the upper and lower bound, and v and u sum their objectives; the
		// arrays are indexed by getVariableId, so ids must lie below variables.size().
		for(int i=0; i<m_Definition.solutions.size(); i++)
		{
			Solution jc = m_Definition.solutions.get(i);
			BitBuffer rs = jc.getTag();
			if (rs != null && rs.getType() == 30)
			{
				m_Iterator.reset();
				while (m_Iterator.hasNext())
				{
					COptQuestVariable v1 = m_Iterator.next();
					double dValue = jc.getValue(v1);
					// Not an else: a variable whose lower and upper bounds are equal counts toward
					// both levels.
					if (ProblemDefinition.isEqual(dValue, v1.GetDOEUpperBound()))
					{
						v[v1.getVariableId()] += jc.getObjective();
						p[v1.getVariableId()]++;
					}
					if (ProblemDefinition.isEqual(dValue, v1.GetDOELowerBound()))
					{
						u[v1.getVariableId()] += jc.getObjective();
						g[v1.getVariableId()]++;
					}
				}
			}
		}

		Solution jc = new Solution(m_Definition);
		Solution nb = new Solution(m_Definition);
		Solution k1 = new Solution(m_Definition);
		double k = 0;
		double k2 = 0;
		double[] ds = new double[m_Definition.variables.size()];
		double[] dd = new double[m_Definition.variables.size()];
		m_Iterator.reset();
		while (m_Iterator.hasNext())
		{
			COptQuestVariable v1 = m_Iterator.next();
			// A level with no runs leaves its mean at 0.
			if (p[v1.getVariableId()] != 0)
				ds[v1.getVariableId()] = v[v1.getVariableId()] / p[v1.getVariableId()];
			if (g[v1.getVariableId()] != 0)
				dd[v1.getVariableId()] = u[v1.getVariableId()] / g[v1.getVariableId()];

			double dd1 = ds[v1.getVariableId()] - dd[v1.getVariableId()];
			k += dd1;
			k2 += Math.pow(dd1, 2);

			// Example: upper-level mean 12 and lower-level mean 8; when minimizing, the lower
			// level is better, so jc takes the lower bound and nb the upper.
			if (m_Definition.objective.IsMinimize())
			{
				if (dd[v1.getVariableId()] < ds[v1.getVariableId()])
				{
					jc.setValue(v1, v1.GetDOELowerBound());
					nb.setValue(v1, v1.GetDOEUpperBound());
				}
				else
				{
					jc.setValue(v1, v1.GetDOEUpperBound());
					nb.setValue(v1, v1.GetDOELowerBound());
				}
			}
			else
			{
				if (dd[v1.getVariableId()] > ds[v1.getVariableId()])
				{
					jc.setValue(v1, v1.GetDOELowerBound());
					nb.setValue(v1, v1.GetDOEUpperBound());
				}
				else
				{
					jc.setValue(v1, v1.GetDOEUpperBound());
					nb.setValue(v1, v1.GetDOELowerBound());
				}
			}
		}

		double std = 0.0;
		m_Iterator.reset();
		while (m_Iterator.hasNext())
		{
			COptQuestVariable v1 = m_Iterator.next();
			// Sample standard deviation of the effects around their mean k / count, divided by
			// count - 1 below.
			std += Math.pow(ds[v1.getVariableId()] - dd[v1.getVariableId()] - k / m_Iterator.count(), 2);
		}
		std = Math.sqrt(std / (m_Iterator.count()-1));

		m_Iterator.reset();
		while (m_Iterator.hasNext())
		{
			COptQuestVariable v1 = m_Iterator.next();
			double d1 = ds[v1.getVariableId()] - dd[v1.getVariableId()];
			// Example: effects 4, 0 and -4 have mean 0 and std 4; none lies strictly outside ±4,
			// so all three variables go to their midpoint.
			if (d1 > k / m_Iterator.count() + std)
				k1.setValue(v1, v1.GetDOEUpperBound());
			else if (d1 < k / m_Iterator.count() - std)
				k1.setValue(v1, v1.GetDOELowerBound());
			else
				k1.setValue(v1, v1.GetDOELowerBound() + (v1.GetDOEUpperBound()-v1.GetDOELowerBound()) / 2.0);
		}

		// Tags 31, 32 and 33 keep these derived points apart from the type-30 runs, so a later
		// call leaves them out of the effect averages.
		BitBuffer k4 = new BitBuffer(31);
		addSolution(jc, k4);

		BitBuffer k5 = new BitBuffer(32);
		addSolution(nb, k5);

		BitBuffer k6 = new BitBuffer(33);
		addSolution(k1, k6);
	}

	/// How many runs were added last time?
	int count;

	/**
	 * Sets all variables to the base level given by type (1 lower bound, 2 middle, 3 upper bound),
	 * then moves a single variable through cutoff levels. Continues from startIndex until more than
	 * limit runs were added or every variable has been swept.
	 */
	int addLevelSweep(int cutoff, int startIndex, int type) throws COptQuestException
	{
		// Resets the per-batch counter; the loop ends once limit + 1 runs were accepted or the
		// sweep is finished.
		count = 0;
		while (count <= limit)
		{
			// idx is the next sweep position: variable idx / cutoff at level idx % cutoff.
			// Example: cutoff 3 and idx 4 put variable 1 at level 1, the midpoint between its
			// bounds.
			int idx = startIndex + 1;
			Solution jc = new Solution(m_Definition);
			VariableIterator it = new VariableIterator(m_Definition, 2);

			it.reset();
			while (it.hasNext())
			{
				COptQuestVariable v = it.next();
				// Any other type leaves the base values unset.
				switch (type)
				{
					case 1:
						jc.setValue(v, v.GetDOELowerBound());
						break;
					case 2:
						jc.setValue(v, v.GetDOELowerBound() + (v.GetDOEUpperBound()-v.GetDOELowerBound())/2.0);
						break;
					case 3:
						jc.setValue(v, v.GetDOEUpperBound());
						break;
				}
			}

			int n = idx % cutoff;
			COptQuestVariable v = m_Definition.variables.get(idx / cutoff);
			jc.setValue(v, v.GetDOELowerBound() + (v.GetDOEUpperBound() - v.GetDOELowerBound()) / (cutoff-1) * n);

			BitBuffer l = new BitBuffer(30);
			if (addSolution(jc, l))
				count++;

			startIndex++;
			// The last position is cutoff * variables - 1; the returned startIndex lets the caller
			// resume the sweep.
			if (startIndex >= cutoff * m_Definition.variables.size() - 1)
				return startIndex;
		}

		return startIndex;
	}

	/**
	 * Creates 2-level runs in vector notation: all variables at one level and a single
	 * variable at the opposite level.
	 */
	int addTwoLevelRuns(int sp, int startIndex, int o2) throws COptQuestException
	{
		count = 0;
		// w is 1-based: w[i] holds the level of variable i - 1, and index 0 is left unused.
		double[] w = new double[m_Definition.variables.size()+1];
		while (count <= limit)
		{
			// Example: sp 2 and startIndex 1 give position 2, o3 1 and remainder 0, so every entry
			// is +1 and w[2] is -1.
			int o3 = (startIndex + 1) / sp;
			if (((startIndex + 1) % sp) == 0)
			{
				for(int i=1; i<=m_Definition.variables.size(); i++)
					w[i] = 1.0;
				w[o3+1] = -1.0;
			}
			else
			{
				for(int i=1; i<=m_Definition.variables.size(); i++)
					w[i] = -1.0;
				w[o3+1] = 1.0;
			}

			Solution jc = mapDesignPoint(w);
			BitBuffer l = new BitBuffer(30);
			if (addSolution(jc, l))
				count++;

			startIndex++;
			// Returning startIndex lets the caller resume after the last position, sp * variables
			// - 1.
			if (startIndex >= sp * m_Definition.variables.size() - 1)
				return startIndex;
		}

		return startIndex;
	}

	/**
	 * Kind a convenience function. This takes a fully specified samples design, in vector notation (i.e.
	 * with -1's and +1's), maps it to the design space and returns the resulting solution, which is added
	 * to the solution cache if it is not in there yet.
	 */
	private Solution mapDesignPoint(double[] w) throws COptQuestException
	{
		int added = 0;
		// The sampler is initialized before the start point and label are set, and map() decides
		// whether a solution is produced; if it fails, or runSampler yields null, null is
		// returned.
		PointSampler k = new PointSampler(m_Definition, "Interior Mapper");
		k.initialize();
		k.setStartPoint(w);

		k.setLabel("DOE Generator");
		if (k.map())
		{
			Solution jc = runSampler(k);
			if (jc != null)
			{
				// The cache takes the point only if no entry lies within tolerance; the solution
				// is returned either way.
				if (m_Definition.solutionCache != null && !m_Definition.solutionCache.contains(jc, tolerance))
				{
					m_Definition.solutionCache.add(jc);
					added++;
				}
				return jc;
			}
		}

		return null;
	}

	/**
	 * Batch cap shared by the sweep, two-level and grid methods; because their loops test count <=
	 * limit, a batch can accept limit + 1 runs.
	 */
	int limit = 8192;

	/**
	 * Adds points of a full factorial grid with n levels per variable, continuing after index o1.
	 */
	int addGridPoints(int n, int o1) throws COptQuestException
	{
		count = 0;
		while (count <= limit)
		{
			// o2 is read as base-n digits, the lowest digit for variable 0. Example: n 3 and o2 5
			// with two variables give variable 0 digit 2 (upper bound) and variable 1 digit 1
			// (midpoint).
			int o2 = o1 + 1;
			Solution jc = new Solution(m_Definition);
			for(int i=0; i<m_Definition.variables.size(); i++)
			{
				int n2 = o2 % n;
				COptQuestVariable v = m_Definition.variables.get(i);
				jc.setValue(v, v.GetDOELowerBound() + (v.GetDOEUpperBound()-v.GetDOELowerBound()) / (n-1) * n2);

				o2 /= n;
			}

			BitBuffer l = new BitBuffer(30);
			if (addSolution(jc, l))
				count++;

			o1++;
			// The grid has n^variables points, so index n^variables - 1 is the last; the returned
			// o1 lets a later call resume.
			if (o1 >= Math.pow(n, m_Definition.variables.size()) - 1)
				return o1;
		}

		return o1;
	}

	/**
	 * Builds a 2-level fractional factorial design and its mirrored runs.
	 * 
	 * If bExistCheck is true, the generated runs are only checked and false is returned
	 * as soon as one of them is not valid. Otherwise, all runs are added.
	 */
	boolean addFoldoverDesign(boolean bExistCheck) throws COptQuestException
	{
		// Counts variables through m_Iterator but fills them by position up to variables.size();
		// the h checks below return false if the two disagree.
		int nVars = m_Iterator.count();
		if (nVars < 2)
			return false;

		if (nVars > m_Definition.settings.DOE_MAX_VAR)
		{
			return false;
		}

		// smallest R with 2^R > nVars
		int R;
		// Example: 5 variables give R 3, a base design of 8 runs.
		for( R=1; Math.pow(2, R) <= nVars; R++);
		table = new int[(int)Math.pow(2, R)+1][];
		for(int c=0; c<(int)Math.pow(2, R)+1; c++)
			table[c] = new int[(int)Math.pow(2, R)+1];

		int[][] b = new int[(int)Math.pow(2, R)+1][];
		for(int c=0; c<(int)Math.pow(2, R)+1; c++)
			b[c] = new int[(int)Math.pow(2, R)+1];

		int[] o = new int[(int)Math.pow(2, R)+1];
		int[] o1 = new int[(int)Math.pow(2, R)+1];
		// o[z] becomes the next free table row for interactions of z factors.
		fillBinomialRow(o, R);

		int nSigma = 1;
		// Row b[i] holds the ±1 levels of base run i (the bits of i - 1) and doubles as the run
		// matrix below. Each combination of two or more factors is recorded in table as its
		// 1-based factor list, ended by the default 0. For R 3, rows 4, 5 and 6 are {1,2}, {1,3}
		// and {2,3}, and row 7 is {1,2,3}.
		for(int i=1; i<=Math.pow(2, R); i++)
		{
			// Passing R + 1 resets positions 0 to R + 1 to -1 before the set bits are marked.
			int z = markBinaryDigits(i-1, b[i], R+1);
			if (z <= 1)
				continue;

			int z1 = 1;
			for(int j=1; j<=R; j++)
			{
				if (b[i][j] == 1)
					table[o[z]][z1++] = j;
			}
			// nSigma ends at 2^R - R, so the loop below covers table rows R + 1 to 2^R - 1.
			nSigma++;
			o[z]++;
		}

		// o1 receives which interaction rows feed the variables beyond the first R.
		buildColumnSets(R, nVars, o1);

		// Each base run yields jc and its mirror nb with every level flipped, giving 2^(R+1) runs
		// in total.
		for(int d=1; d<=Math.pow(2, R); d++)
		{
			com.pelrevik.optquest.Solution jc = new com.pelrevik.optquest.Solution(this.m_Definition);
			com.pelrevik.optquest.Solution nb = new com.pelrevik.optquest.Solution(this.m_Definition);

			int h = -1;
			// The first R variables take the base factor levels directly.
			for(int c1=1; c1<=R; c1++)
			{
				h++;
				if (h >= m_Definition.variables.size())
					return false;

				COptQuestVariable v = m_Definition.variables.get(h);
				if (b[d][c1] == 1)
				{
					jc.setValue(v, v.GetDOEUpperBound());
					nb.setValue(v, v.GetDOELowerBound());
				}
				else
				{
					jc.setValue(v, v.GetDOELowerBound());
					nb.setValue(v, v.GetDOEUpperBound());
				}
			}
			// The remaining variables take the product of the factors in their table row, and +1
			// selects the upper bound. Example with 5 variables: rows 5 and 6 give variables 3 and
			// 4 the products of factors 1 and 3 and of factors 2 and 3.
			for(int c=R+1; c<R+nSigma; c++) 
			{
				if (o1[c] == 0)
					continue;

				h++;
				if (h >= m_Definition.variables.size())
					return false;

				COptQuestVariable v = m_Definition.variables.get(h);
				int t = com.pelrevik.optquest.DoeSampler.this.productOfRadices(b[d], table[c]);
				if (t == 1)
				{
					jc.setValue(v, v.GetDOEUpperBound());
					nb.setValue(v, v.GetDOELowerBound());
				}
				else
				{
					jc.setValue(v, v.GetDOELowerBound());
					nb.setValue(v, v.GetDOEUpperBound());
				}
			}
			if (!bExistCheck)
			{
				com.pelrevik.optquest.BitBuffer l = new com.pelrevik.optquest.BitBuffer(30);
				addSolution(jc, l);

				com.pelrevik.optquest.BitBuffer l1 = new com.pelrevik.optquest.BitBuffer(30);
				addSolution(nb, l1);

			}
			else
			{
				// In check mode nothing is added; the first invalid run or mirror ends the call
				// with false.
				if (!jc.isValid())
					return false;
				if (!nb.isValid())
					return false;

			}
		}

		return true;
	}

	/**
	 * Multiplies the ±1 levels in rd at the factor positions listed in d, from d[1] up to its 0
	 * terminator; the result is +1 when an even number of them are -1.
	 */
	private int productOfRadices(int[] rd, int[] d)
	{
		int r = 1;
		for(int i=1; d[i] != 0; i++)
		{
			r *= rd[d[i]];
		}
		return r;
	}

	/**
	 * Sets t1[0..b] to -1, then sets t1[k + 1] to 1 for each set bit k of iN and returns the
	 * number of set bits. Example: iN 5 sets t1[1] and t1[3] and returns 2.
	 */
	private int markBinaryDigits(int iN, int[] t1, int b)
	{
		int c = 0;
		for(int i=0; i<=b; i++)
			t1[i] = -1;

		if (iN == 0)
			return 0;

		int i1 = 1;
		while (iN != 0)
		{
			if ((iN & 1) != 0)
			{
				c++;
				t1[i1] = 1;
			}
			if (i1 > b)
				return c;

			iN >>= 1;
			i1++;
		}

		return c;
	}

	/**
	 * Interaction rows built by addFoldoverDesign and read by buildColumnSets, so they must be
	 * filled before that call; row r lists 1-based factor indices ending at 0.
	 */
	private int[][] table = null;

	/**
	 * Fills trace so that trace[c] names the 1-based variable generated by table row c, or 0 if
	 * the row is unused; the first R entries map to themselves. Variables are assigned from the
	 * highest used row downward. Example: R 3 and 5 variables give trace[6] = 5 and trace[5] = 4.
	 */
	private int buildColumnSets(int R, int vars, int[] trace)
	{
		int max = (int)Math.pow(2, R) - 1;
		int maxSave = max;

		int[][] x = new int[max+2][max+2];
		for(int c=1; c<=maxSave; c++)
			trace[c] = 0;

		for(int c=1; c<=R; c++)
			trace[c] = c;

		// When pm fits within the binomial bound, the highest row is skipped and the all-factor
		// interaction stays unused. Example: R 3 with 5 variables gives pm 2, which is at most
		// C(4, 2) = 6, so max drops from 7 to 6.
		if (R <= 4 && max > vars)
		{
			int pm = vars-R;
			int ccr = binomial(R+1, R-1);
			if (pm <= ccr)
				max--;
		}
		else if (R > 2)
		{
			int pm = vars-R;
			int ccr = binomial(R+1, 4);
			if (pm <= ccr)
				max--;

		}

		for(int c=vars; c>=R+1; c--)
		{
			int c1 = 1;
			while (table[max][c1] != 0)
			{
				x[c-R][c1] = table[max][c1];
				c1++;
			}

			x[c-R][c1++] = c;
			x[c-R][c1] = -1;
			trace[max--] = c;
		}

		int maxRays = vars-R;
		return maxRays;
	}

	/**
	 * Exact only while factorial(n) fits an int, that is, for n up to 12.
	 */
	private int binomial(int n, int p)
	{
		return factorial(n) / (factorial(p) * factorial(n-p));
	}

	private int factorial(int n)
	{
		if (n == 0)
			return 1;
		else
			return n * factorial(n-1);
	}

	/**
	 * Sets o[i] to 1 plus the number of interactions of fewer than i factors, single factors
	 * included, which is the first table row for order i. Example: R 3 gives o[1] 1, o[2] 4 and
	 * o[3] 7.
	 */
	private void fillBinomialRow(int[] o, int R)
	{
		o[0] = 0;
		o[1] = 1;

		for(int i=2; i<=R; i++)
		{
			o[i] = o[i-1] + binomial(R, i-1);
		}
	}

}
