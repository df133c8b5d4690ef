/*
 * Generates new candidate solutions by combining pairs from the reference set and hands each one
 * to the base-class methods addChildSolution, addTrialSolution or addSolution. runCombinations
 * drives everything: it visits each pair with at least one member newer than the previous pass and
 * builds children by weighted linear moves. For the top pair, or for constrained problems, it also
 * steps along the line between the parents until a variable bound or a linear inequality is
 * reached. After the pairs it may round and perturb the best solution and apply permutation moves
 * to it. Each child carries a BitBuffer message with the parents' iterations and a move type, and
 * the pass iteration is stored on the problem definition so the next call skips old pairs.
 */
package com.pelrevik.optquest;

class CombinationSearch extends SearchBase {

	CombinationSearch(ProblemDefinition def, SolutionList2 results, double cov_error) {
		super(def,results,cov_error);
	}

	@Override
	void runCombinations() throws COptQuestException {
		if (m_ReferenceSet == null)
			return;

		if ( m_debug )
		{
			SolutionLogger.printLine(" ");
			SolutionLogger.printLine("Combinations ================================================");
			SolutionLogger.printLine(" ");
		}

		Solution sol1=null, sol2=null;

		int count = m_ReferenceSet.size();
		// Indices up to and including half_count count as the upper half; for count 5, half_count
		// is 2, so pair (1,2) gets type 3 while (1,3) and (3,4) get type 2.
		int half_count = (count / 2);
 		for (int i = 0; i < count; i++)
			for (int j = i+1; j < count; j++) {
				// Only pairs where at least one solution has an iteration at or after
				// lastCombinationIteration are combined, so a pair already combined in an earlier
				// pass is not rebuilt unless a parent is new.
				sol1 = m_ReferenceSet.getSolution(i);
				sol2 = m_ReferenceSet.getSolution(j);
			
				// only combine pairs with a solution newer than the last combination pass
				if ( sol1.getIteration() >= m_Definition.lastCombinationIteration || sol2.getIteration() >= m_Definition.lastCombinationIteration )
				{
					// the two best solutions get the full set of moves
					// (the last argument of each move is the message type of the new solution)
					if ( i == 0 && j == 1 )
					{
						// Weights 1, -1 and -2 give one step toward sol2 and two steps away from
						// it, and the fourth call swaps the parents; in a deterministic run with
						// type 2 and values 2 and 6 they yield 4, 0, -2 and 4.
						applyWeightedMove(sol1,sol2,combinationType,1.0,10);
						applyWeightedMove(sol1,sol2,combinationType,-1.0,11);
						applyWeightedMove(sol1,sol2,combinationType,-2.0,12);
						applyWeightedMove(sol2,sol1,combinationType,1.0,13);

						if ( !skipExtraMoves )
							new GeneticOperators(m_Definition,m_Results).recombinePair(sol1,sol2);

						applyLineSearch(sol1,sol2,15);
						applyBisectionMove(sol1,sol2,17);
						applyRandomWalkMove(sol1,sol2,19);
						// The continue keeps the top pair from also getting the type-based move
						// below and from changing combinationType.
						continue;
					}

					if ( i <= half_count && j <= half_count )
						combinationType = 3;

					if ( i <= half_count && j > half_count )
						combinationType = 2;

					if ( i > half_count && j > half_count )
						combinationType = 2;

					// Every other qualifying pair gets a single forward move; the line, bisection
					// and random-walk moves follow only for constrained problems whose definition
					// does not set skipConstraintMoves.
					applyWeightedMove(sol1,sol2,combinationType,1.0,10);

					if ( m_Definition.hasConstraints() && !m_Definition.skipConstraintMoves)
					{
						applyLineSearch(sol1,sol2,15);
						applyBisectionMove(sol1,sol2,17);
						applyRandomWalkMove(sol1,sol2,20);
					}
				}

			}

		// rounding and perturbation of the best solution
		if ( !skipExtraMoves )
		{
			// Both run only when skipExtraMoves is false, and each returns early on its own
			// conditions, such as a missing best solution.
			roundSolutionValues();

			perturbBestSolution();
		}

		// permutation moves on the best solution
		if ( m_Definition.hasPermutationVariables() )
		{
			// Both group moves start from the current best solution and are added with addSolution
			// rather than as children of a pair.
			applyFirstCrossover();
			applySecondCrossover();
		}

		// remember the iteration of this combination pass
		m_Definition.lastCombinationIteration =m_Definition.iteration;
	}

	/**
	 * Builds one child as sol1 + weight * (sol2 - sol1) / type for each variable, using base
	 * values. In non-deterministic runs each variable's difference is first multiplied by its own
	 * random factor from nextDouble, so the step length differs per variable.
	 */
	void applyWeightedMove(Solution sol1, Solution sol2, int type, double weight, int msgType) throws COptQuestException {
		Solution newsol = new Solution(m_Definition);

		Solution s = null;
		Solution ss = null;
		double sf = 0;
		double dfi = 0;

		m_Iterator.reset();

		while (m_Iterator.hasNext())
		{
			COptQuestVariable var = m_Iterator.next();
			double var_delta = sol2.getBaseValue(var) - sol1.getBaseValue(var);
			if ( !m_Definition.isDeterministic() )
				var_delta *= m_Definition.random.nextDouble();

			double delta_value=(var_delta/type) * weight; 
			newsol.setValue(var, 
				sol1.getBaseValue(var) 
					+ delta_value);

		}

		BitBuffer message = new BitBuffer();
		message.addParent(sol1.getIteration());
		message.addParent(sol2.getIteration());

		newsol.setMessage( message );

		message.setType(msgType);

		if ( m_Definition.hasPermutationVariables() )
		{
			boolean inheritFromParent1 = m_Definition.random.nextBoolean();
			boolean inheritFromParent2 = m_Definition.random.nextBoolean();
			message.setInheritance(inheritFromParent1,inheritFromParent2);

			// Permutation values are mixed with parent weights type/(1+type) and 1/(1+type), about
			// 0.67 and 0.33 for type 2, and each call draws fresh inheritance flags that are also
			// recorded in the message.
			PermutationOps.crossoverValues(m_Definition, 
											newsol, 
											sol1, 
											sol2, 
											((double)type)/(1.0+type), 
											(1.0)/(1.0+type), 
											inheritFromParent1,
											inheritFromParent2);

		}

		addChildSolution(newsol,sol1,sol2);
	}

	/**
	 * Returns the smallest positive step t at which p1 + t * delta puts some variable on its upper
	 * or lower bound, skipping variables the delta marks as at a bound or with zero change.
	 * Example: p1 value 2, delta 4 and bounds 0 and 10 give upper step 2 and lower step -0.5, so 2
	 * is kept. A delta with sum of squares below 1e-5 yields 0, results below 1e-5 become 0, and
	 * if no variable limits the step the 1e25 start value is returned.
	 */
	private double computeMaxStepToBounds(Solution p1, Solution p2, CoverageSolver delta) 
		throws COptQuestException {
		double maxStep = 1e25; // large number

		// early exit if no change
		if (delta.sumOfSquares() < 1e-5)
			return 0.0;

		m_Iterator.reset();

		while (m_Iterator.hasNext()) {
			COptQuestVariable agg;
			agg = m_Iterator.next();
			if (delta.isAtBound(agg))
				continue;

			if (ProblemDefinition.isEqual(delta.getValue(agg),0)) 
				continue;

			double upperStep = (agg.GetUpperBound() - p1.getValue(agg))/delta.getValue(agg);

			if (upperStep > 0) {
				if (upperStep < maxStep) 
					maxStep = upperStep;
			}

			double lowerStep = (agg.GetLowerBound() - p1.getValue(agg))/delta.getValue(agg);

			if (lowerStep > 0) {
				if (lowerStep < maxStep) 
					maxStep = lowerStep;
			}

		}

		if ( maxStep < 1e-5)
			maxStep = 0.0;

		return maxStep;
	}

	/**
	 * Applies the same step test to the linear inequality constraints: with a the coefficients,
	 * each gives (rhs - a·p1) / (a·delta), and the smallest positive value wins, while equality
	 * constraints are skipped. Example: rhs 10, a·p1 4 and a·delta 3 give a step of 2.
	 */
	private double computeMaxStepToConstraints(Solution p1, Solution p2, CoverageSolver delta) 
		throws COptQuestException {
		double maxStep = 1e25; // large number

		// early exit if no change
		if (delta.sumOfSquares() < 1e-5)
			return 0.0;

		for (int i=0; i<m_Definition.getConstraintCount(); i++)
		{
			COptQuestConstraint c=m_Definition.getConstraint(i);

			if ( c instanceof COptQuestEQConstraint )
			{
				continue;
			}

			double val1 = 0;
			double val2 = 0;
			for (int j=0; j<c.GetNumberOfVariables(); j++)
			{
				COptQuestVariable var = c.GetVariableAt(j);
				double coef = c.GetCoefficientAt(j);
				val1 = val1 + coef*p1.getValue(var);
				val2 = val2 + coef*delta.getValue(var);
			}

			if ( c instanceof COptQuestLEConstraint )
			{
				double max_allowed_val1 = c.GetRHS();
				// A zero a·delta makes the ratio infinite or NaN, which fails the comparison, so
				// that constraint is ignored.
				double max_coef2_step = (max_allowed_val1-val1) / val2;

				if ( max_coef2_step > 0 && max_coef2_step < maxStep )
					maxStep = max_coef2_step;
			}

			if ( c instanceof COptQuestGEConstraint )
			{
				double min_allowed_val1 = c.GetRHS();
				double min_coef2_step = (min_allowed_val1-val1) / val2;

				// For GE constraints only a positive ratio is taken, as for LE constraints.
				if ( min_coef2_step > 0 && min_coef2_step < maxStep )
					maxStep = min_coef2_step;
			}
		}

		if (maxStep < 1e-5)
			maxStep = 0.0;

		// When no constraint limits the step, 0 is returned instead of a huge value, so callers
		// see no room to move.
		if (maxStep > 1e24)
			maxStep = 0.0;

		return maxStep;
	}


	/**
	 * Moves from p1 toward p2 as far as the bounds and, when constraints exist, the constraints
	 * allow. A constrained problem whose constraints do not limit the step gets 0 from the
	 * constraint check, so the min drops the move, and no child is added for any step below 1e-5.
	 */
	void applyLineSearch(Solution p1, Solution p2, int msgType) throws COptQuestException {
		CoverageSolver delta = new CoverageSolver(m_Definition);
		delta.setDifference(p2,p1);

		double maxStep = computeMaxStepToBounds(p1,p2,delta);

		if (m_Definition.hasConstraints())
			maxStep = Math.min(maxStep,computeMaxStepToConstraints(p1,p2,delta));

		if (maxStep < 1e-5) 
			return;
	
		// Scaling turns the raw difference into the step that is added to a copy of p1.
		delta.scale(maxStep);

		Solution newsol = new Solution(m_Definition);
		newsol.copyFrom(p1);
		newsol.addStep(delta);

		BitBuffer message = new BitBuffer();
		message.addParent(p1.getIteration());
		message.addParent(p2.getIteration());

		newsol.setMessage( message );

		message.setType(msgType);

		if ( m_Definition.hasPermutationVariables() )
		{
			boolean inheritFromParent1 = m_Definition.random.nextBoolean();
			boolean inheritFromParent2 = m_Definition.random.nextBoolean();
			message.setInheritance(inheritFromParent1,inheritFromParent2);

			PermutationOps.crossoverValues(m_Definition, 
											newsol, 
											p1, 
											p2, 
											0.90, 
											0.10, 
											inheritFromParent1,
											inheritFromParent2);

		}

		addChildSolution(newsol,p1,p2);

	}

	/**
	 * Only for constrained problems. While the bound step is shorter than the constraint step, it
	 * calls moveBy with the bound step and recomputes the bound step, stopping once every variable
	 * is at a bound. More passes than there are variables abandon the move with no child, and the
	 * final scale is the constraint step computed before the loop.
	 */
	void applyBisectionMove(Solution p1, Solution p2, int msgType) throws COptQuestException {
		if ( !m_Definition.hasConstraints() )
			return;

		CoverageSolver delta = new CoverageSolver(m_Definition);
		delta.setDifference(p2,p1);

		double maxStep = computeMaxStepToBounds(p1,p2,delta);
		double maxStep2 = computeMaxStepToConstraints(p1,p2,delta);

		int attempt_count = 0;

		// go as far as possible in a single direction, then compute the most constrained step using the initial direction
		while ( maxStep < maxStep2 )
		{
			delta.moveBy(p1,maxStep);
			maxStep = computeMaxStepToBounds(p1,p2,delta);

			if ( delta.allAtBound() )
				break;

			attempt_count++;
			if ( attempt_count > m_Definition.variables.size() )
				return;
		}

		delta.scale(maxStep2);

		Solution newsol = new Solution(m_Definition);
		newsol.copyFrom(p1);
		newsol.addStep(delta);

		BitBuffer message = new BitBuffer();
		message.addParent(p1.getIteration());
		message.addParent(p2.getIteration());

		newsol.setMessage( message );

		message.setType(msgType);

		if ( m_Definition.hasPermutationVariables() )
		{
			boolean inheritFromParent1 = m_Definition.random.nextBoolean();
			boolean inheritFromParent2 = m_Definition.random.nextBoolean();
			message.setInheritance(inheritFromParent1,inheritFromParent2);

			PermutationOps.crossoverValues(m_Definition, 
											newsol, 
											p1, 
											p2, 
											0.90, 
											0.10, 
											inheritFromParent1,
											inheritFromParent2);

		}

		addChildSolution(newsol,p1,p2);
	}

	/**
	 * Only for constrained problems: it repeatedly moves by the bound step and clamps to the
	 * constraint step until allAtBound holds, and if that takes more passes than there are
	 * variables no child is added. The child is p1 plus the resulting delta, with no further
	 * scaling.
	 */
	void applyRandomWalkMove(Solution p1, Solution p2, int msgType) throws COptQuestException {
		if ( !m_Definition.hasConstraints() )
			return;

		CoverageSolver delta = new CoverageSolver(m_Definition);
		delta.setDifference(p2,p1);

		// move to the nearest bound, then clamp the step to the constraints, until every variable is at a bound
		int attempt_count = 0;
		while ( true )
		{
			if ( delta.allAtBound() )
				break;

			double maxStep = computeMaxStepToBounds(p1,p2,delta);

			delta.moveBy(p1,maxStep);

			double maxStep2 = computeMaxStepToConstraints(p1,p2,delta);

			delta.clampToConstraints(p1,maxStep2);

			attempt_count++;
			if ( attempt_count > m_Definition.variables.size() )
				return;
		}

		Solution newsol = new Solution(m_Definition);
		newsol.copyFrom(p1);
		newsol.addStep(delta);

		BitBuffer message = new BitBuffer();
		message.addParent(p1.getIteration());
		message.addParent(p2.getIteration());

		newsol.setMessage( message );

		message.setType(msgType);

		if ( m_Definition.hasPermutationVariables() )
		{
			boolean inheritFromParent1 = m_Definition.random.nextBoolean();
			boolean inheritFromParent2 = m_Definition.random.nextBoolean();
			message.setInheritance(inheritFromParent1,inheritFromParent2);

			PermutationOps.crossoverValues(m_Definition, 
											newsol, 
											p1, 
											p2, 
											0.90, 
											0.10, 
											inheritFromParent1,
											inheritFromParent2);

		}

		addChildSolution(newsol,p1,p2);
	}


	/**
	 * When perturbation is enabled and a best solution exists, adds a copy of it with one variable
	 * set to a bound. The variable index comes from a RandomPermutation seeded with 4576 times the
	 * current iteration, and if takeRandom gives a negative index the unchanged copy is still
	 * added.
	 */
	private void perturbBestSolution() throws COptQuestException {
		if  (!m_Definition.perturbationEnabled )
			return;

		m_Iterator.reset();

		Solution sol = m_Definition.bestSolutions.getBest();
		if ( sol == null )
			return;

		Solution test_solution = new Solution(m_Definition);

		test_solution.copyFrom(sol);

		// move one randomly chosen variable to a bound

		RandomPermutation random_permutation = new RandomPermutation(4576*m_Definition.iteration);
		random_permutation.reset(0,m_Iterator.size()-1);

		int i=-1;
		if ( (i=random_permutation.takeRandom()) >=0 )
		{
			COptQuestVariable var = m_Iterator.getVariable(i);

			COptQuestVariable agg = var;

			double cur_val = sol.getValue(agg);
			double mid_val = (agg.GetUpperBound() - agg.GetLowerBound()) / 2.0;

			if ( cur_val < mid_val )
			{
				test_solution.setValue(agg,agg.GetLowerBound());
			}

			else
				test_solution.setValue(agg,agg.GetUpperBound());
		}
		
		// make message
		BitBuffer message = new BitBuffer(29);
		message.addParent(sol.getIteration());

		test_solution.setMessage( message );

		// Only the best solution is recorded as parent, so the second parent is null.
		addChildSolution(test_solution,sol,null);

	}
		
	/**
	 * Rounds the best solution once per eighth of maxIterations, from the second eighth on, with
	 * factors 100, 10, 1, 100, 10, 1, 100, and the roundedStage flags keep each stage from running
	 * twice. Example: with maxIterations 800, iteration 250 falls in 200 to 299, so 3.14159
	 * becomes round(31.4159)/10 = 3.1. The flag is set before the best solution is checked, so a
	 * stage with no best solution is not retried.
	 */
	private void roundSolutionValues() throws COptQuestException {
		if ( m_Definition.maxIterations<=0 )
			return;

		if ( m_Definition.isRoundingDisabled() )
			return;

		int cycle = m_Definition.iteration;
		int factor = 100;

		int cycles_per_1 = m_Definition.maxIterations*1/8;
		int cycles_per_2 = m_Definition.maxIterations*2/8;
		int cycles_per_3 = m_Definition.maxIterations*3/8;
		int cycles_per_4 = m_Definition.maxIterations*4/8;
		int cycles_per_5 = m_Definition.maxIterations*5/8;
		int cycles_per_6 = m_Definition.maxIterations*6/8;
		int cycles_per_7 = m_Definition.maxIterations*7/8;

		if ( cycle < cycles_per_1)
			return;

		if ( cycle >= cycles_per_1 && cycle < cycles_per_2 )
		{
			if ( m_Definition.roundedStage1 )
				return;
			factor = 100;
			m_Definition.roundedStage1=true;
		}

		else if ( cycle >= cycles_per_2 && cycle < cycles_per_3 )
		{
			if ( m_Definition.roundedStage2 )
				return;
			factor = 10;
			m_Definition.roundedStage2=true;
		}

		else if ( cycle >= cycles_per_3 && cycle < cycles_per_4 )
		{
			if ( m_Definition.roundedStage3 )
				return;
			factor = 1;
			m_Definition.roundedStage3=true;
		}

		else if ( cycle >= cycles_per_4 && cycle < cycles_per_5 )
		{
			if ( m_Definition.roundedStage4 )
				return;
			factor = 100;
			m_Definition.roundedStage4=true;
		}

		else if ( cycle >= cycles_per_5 && cycle < cycles_per_6 )
		{
			if ( m_Definition.roundedStage5 )
				return;
			factor = 10;
			m_Definition.roundedStage5=true;
		}

		else if ( cycle >= cycles_per_6 && cycle < cycles_per_7 )
		{
			if ( m_Definition.roundedStage6 )
				return;
			factor = 1;
			m_Definition.roundedStage6=true;
		}

		else 
		{
			if ( m_Definition.roundedStage7 )
				return;
			factor = 100;
			m_Definition.roundedStage7=true;
		}


		Solution sol = m_Definition.bestSolutions.getBest();
		if ( sol == null )
			return;

		Solution test_solution = new Solution(m_Definition);
				
		m_Iterator.reset();
		while (m_Iterator.hasNext())
		{
			COptQuestVariable var = m_Iterator.next();

			double new_value = (double)Math.round((float)(sol.getValue(var)*factor))/factor;

			test_solution.setValue(var,new_value);
		}

		// make message
		BitBuffer message = new BitBuffer();
		message.setType(26);

		test_solution.setMessage( message );

		// Added as a trial with tolerance 1e-10 rather than as a child, and its message records no
		// parent.
		addTrialSolution(test_solution,1e-10);
	}


	/**
	 * Copies the best solution, tags the copy with the best's message id, 1005 and the best's
	 * iteration as parent, applies randomSwapGroups and adds it. It returns without adding when
	 * there is no best solution or the best carries no message.
	 */
	private void applyFirstCrossover() throws COptQuestException {
		Solution sol = m_Definition.bestSolutions.getBest();
		if ( sol == null )
			return;

		BitBuffer mailbox = sol.getMessage();

		if ( mailbox == null )
			return;

		Solution test_solution = new Solution(m_Definition);

		test_solution.copyFrom(sol);

		BitBuffer message = new BitBuffer( mailbox.getId(), 1005 );

		message.addParent(sol.getIteration());

		test_solution.setMessage( message );

		PermutationOps.randomSwapGroups(m_Definition,test_solution);

		addSolution(test_solution);

	}


	/**
	 * Works like applyFirstCrossover but uses 1006 and reverseGroups as the move.
	 */
	private void applySecondCrossover() throws COptQuestException {
		Solution sol = m_Definition.bestSolutions.getBest();
		if ( sol == null )
			return;

		BitBuffer mailbox = sol.getMessage();

		if ( mailbox == null )
			return;

		Solution test_solution = new Solution(m_Definition);

		test_solution.copyFrom(sol);

		BitBuffer message = new BitBuffer( mailbox.getId(), 1006 );

		message.addParent(sol.getIteration());

		test_solution.setMessage( message );

		PermutationOps.reverseGroups(m_Definition,test_solution);

		addSolution(test_solution);
	

	}

	/**
	 * Divisor for the weighted move; it starts at 3 and runCombinations sets it to 3 or 2 for each
	 * non-top pair.
	 */
	private int combinationType = 3;
	/**
	 * When true, runCombinations skips the top pair's recombination, the rounding and the
	 * perturbation.
	 */
	boolean skipExtraMoves = false;
}
