/*
 * Builds offspring for a genetic search, either by recombining two parent solutions or by mutating
 * one, and passes each offspring with its parents to finish. Ordinary variables are blended or
 * copied one at a time. When the problem is constrained, each permutation group is then rebuilt by
 * one crossover or mutation scheme, chosen by roulette over the gaSettings probabilities. Those
 * schemes share scratch state on the instance: initArrays sets up the per-value and per-variable
 * flag arrays, and chooseCutPoints sets the cut positions and the values found there, so a routine
 * calls them at the start of every group before it reads that state. Each offspring's history
 * buffer starts with its parents' histories and then gets codes naming the operators applied.
 */
package com.pelrevik.optquest;

class GeneticOperators extends SearchBase {
	GeneticOperators(ProblemDefinition pd, double t) {
		super(pd, t);
	}

	/**
	 * Nothing needs clearing here, because initArrays allocates the scratch arrays again for every
	 * group.
	 */
	@Override
	void reset() throws COptQuestException {
	}

	/**
	 * Indexed by permutation value. An entry turns true once some variable in the current group
	 * has been given that value. The array has one slot more than the group size, so a value equal
	 * to the group size still fits.
	 */
	private boolean usedValue[] = null;
	/**
	 * Indexed by the variable's b(). An entry turns true once assignVariable has set that
	 * variable, and the fill-in loops skip such variables.
	 */
	private boolean fixedVariable[] = null;
	/**
	 * Positions in the current group chosen by chooseCutPoints, kept so that cutStart is never
	 * above cutEnd.
	 */
	private int cutStart;
	private int cutEnd;
	/**
	 * Values that the solution given to chooseCutPoints holds at cutStart and cutEnd. The
	 * crossovers find the segment by these values, not by position.
	 */
	private int startValue;
	private int endValue;
	/**
	 * Per-value flags set by crossoverOrder2 and crossoverPosition for the parent2 value at each
	 * position that the coin flip copied from parent1.
	 */
	private boolean markedValue[] = null;
	/**
	 * Per-variable target values, indexed by b(), used by partially mapped crossover. A value of
	 * -1 means no mapping.
	 */
	private int mappedValue[] = null;

	/**
	 * Every permutation assignment goes through this method, so the value flags and the variable
	 * flags stay in step with the offspring. The fill-in loops depend on both sets of flags.
	 */
	private void assignVariable(Solution d, COptQuestVariable var, int val) throws COptQuestException {
		usedValue[val] = true;
		fixedVariable[var.b()] = true;
		d.setValue(var, val);
	}

	/**
	 * Order crossover. It keeps parent1's segment between the cut values and fills the other
	 * positions with the missing values in parent2's order. Example: parent1 [1,2,3,4,5], parent2
	 * [3,5,1,4,2], cut values 2 and 4. The segment 2,3,4 is copied. The last position scans
	 * parent2, skips the used 3 and takes 5. The final pass fills the first position with 1,
	 * giving [1,2,3,4,5].
	 */
	private void crossoverOrder1(Solution offspring, BitBuffer buffer, Solution parent1, Solution parent2) throws COptQuestException {
		buffer.startCode(1014);
		for (int i = 0;i < m_Definition.groups.size();i++) {
			// Two cursors run over the same group: vtf walks the positions being filled, and vts
			// walks parent2 on its own so that a scan can resume where it stopped.
			PermutationCursor vtf = new PermutationCursor(m_Definition.groups.get(i));
			PermutationCursor vts = new PermutationCursor(m_Definition.groups.get(i));
			initArrays(vtf);
			chooseCutPoints(parent1, i);
			// This loop stops at the position holding startValue. That value came from parent1 at
			// cutStart, so the copied segment begins there.
			for (vtf.reset(); vtf.hasNext();) 
			{
				COptQuestPermutationVariable var = vtf.next();
				int val = (int)parent1.valueOf(var);
				if (ProblemDefinition.approxEquals((double)val, startValue)) {
					assignVariable(offspring, var, val);
					break;
				}
			}
			// continues from the start value up to and including the end value
			for (; vtf.hasNext();) 
			{
				COptQuestPermutationVariable var = vtf.next();
				int val = (int)parent1.valueOf(var);
				assignVariable(offspring, var, val);
				if (ProblemDefinition.approxEquals((double)val, endValue)) {
					break;
				}
			}
			// positions after the cut take the unused values in the second parent's order
			vts.reset();
			// vts is not reset for each position, so each later position resumes the parent2 scan.
			// Every value passed over earlier was skipped because it was already used, so nothing
			// is lost.
			for (; vtf.hasNext();) {
	    		  COptQuestPermutationVariable var = vtf.next();
	    		  for (; vts.hasNext();) {
	    			  int val = (int)parent2.valueOf(vts.next());
	    			  if (!usedValue[val]) {
	    				  assignVariable(offspring, var, val);
	    				  break;
	    			  }
	    		  }
	    	  }
			// This pass covers the positions before the cut, which the forward walk never
			// revisits. vts restarts so that every unused parent2 value can still be reached.
			vtf.reset(); vts.reset();
			for (; vtf.hasNext();) {
	    		  COptQuestVariable var = vtf.next();
	    		  if (!fixedVariable[var.b()]) {
	    			  for (; vts.hasNext();) {
	    				  int val = (int)parent2.valueOf(vts.next());
	    				  if (!usedValue[val]) {
	    					  assignVariable(offspring, var, val);
	    					  break;
	    				  }
	    			  }
	    		  }
	    	  }
		}
  }

  /**
   * Allocates fresh scratch arrays for each group. Values from 0 up to the group size can index
   * the value arrays, and every mappedValue entry starts at -1. Java already fills new boolean
   * arrays with false.
   */
  private void initArrays(PermutationCursor vari) {
	  usedValue = new boolean[vari.size() + 1];
	  markedValue = new boolean[vari.size() + 1];
	  fixedVariable = new boolean[vari.size()];
	  mappedValue = new int[vari.size()];
	  for (int i = 0;i < vari.size();i++) {
		usedValue[i] = false;
		fixedVariable[i] = false;
		markedValue[i] = false;
		mappedValue[i] = -1;
	  }
  }

  /**
   * Order-based crossover. Positions picked by coin flip keep parent1's values and mark the
   * parent2 values at those same positions. The marked values that are still unused then go, in
   * the order parent1 holds them, into the free positions from the front. Any position still free
   * takes parent2's unused values in order.
   */
  private void crossoverOrder2(Solution ov, BitBuffer bb, Solution ivd1, Solution ivd2) throws COptQuestException {
	  bb.startCode(1018);
	  for (int k = 0;k < m_Definition.groups.size();k++) {
		PermutationCursor vtf = new PermutationCursor(m_Definition.groups.get(k));
		PermutationCursor vts = new PermutationCursor(m_Definition.groups.get(k));
		initArrays(vtf);
		for (vtf.reset(); vtf.hasNext();) {
  		  COptQuestPermutationVariable var = vtf.next();
  		  if (m_Definition.random.coinFlip()) {
  			  assignVariable(ov,var,(int)ivd1.valueOf(var));
  			  markedValue[(int)ivd2.valueOf(var)] = true;
  		  }
  	  }
  	  // vtf is not reset inside the next loop, so each placed value goes to the first free
  	  // position after the previous one.
  	  vts.reset(); vtf.reset();
  	  for (; vts.hasNext();) {
  		  int val = (int)ivd1.valueOf(vts.next());
  		  if (markedValue[val] && !usedValue[val]) {
  			  for (;vtf.hasNext();) {
  				  COptQuestVariable var = vtf.next();
  				  if (!fixedVariable[var.b()]) {
  					  assignVariable(ov,var,val);
  					  break;
  				  }
  			  }
  		  }
  	  }
  	  vtf.reset(); vts.reset();
  	  for (;vtf.hasNext();) {
  		  COptQuestVariable var = vtf.next();
  		  if (!fixedVariable[var.b()]) {
  			  for (;vts.hasNext();) {
				  int val = (int)ivd2.valueOf(vts.next());
				  if (!usedValue[val]) {
  					  assignVariable(ov,var,val);
  					  break;
  				  }
  			  }
  		  }
  	  }
	  }
  }

  /**
   * Partially mapped crossover. It copies parent1's segment and records, for each copied value, a
   * mapping that moves the displaced parent2 value elsewhere. Example: parent1 [1,2,3,4], parent2
   * [3,4,1,2], cut values 2 and 3. Copying 2 maps the position where parent2 holds 2 (the fourth)
   * to 4. Copying 3 maps the first position to 1. The offspring becomes [1,2,3,4].
   */
  private void crossoverPartiallyMapped(Solution offspring, BitBuffer buffer, Solution parent1, Solution parent2) throws COptQuestException {
	  buffer.startCode(1019);
	  for (int i = 0;i < m_Definition.groups.size();i++) {
		PermutationCursor vtf = new PermutationCursor(m_Definition.groups.get(i));
		PermutationCursor vts = new PermutationCursor(m_Definition.groups.get(i));
		initArrays(vtf);
		chooseCutPoints(parent1, i);
		for (vtf.reset(); vtf.hasNext();) 
		{
  		  COptQuestPermutationVariable var = vtf.next();
  		  int val = (int)parent1.valueOf(var);
		  if (ProblemDefinition.approxEquals((double)val, startValue)) {
			  assignVariable(offspring, var, val);
			  // val2 is parent2's value at this position. The variable where parent2 holds val
			  // receives val2 as its mapped value.
			  int val2 = (int)parent2.valueOf(var);
			  for (vts.reset(); vts.hasNext();) {
				  COptQuestVariable var2 = vts.next();
				  if (val == (int)parent2.valueOf(var2)) {
					  mappedValue[var2.b()] = val2;
					  break;
				  }
			  }
			  break;
		  }
		}
		// continues from the start value up to and including the end value
		for (; vtf.hasNext();) 
		{
  		  COptQuestPermutationVariable var = vtf.next();
  		  int val = (int)parent1.valueOf(var);
		  assignVariable(offspring, var, val);
		  int val2 = (int)parent2.valueOf(var);
		  for (vts.reset(); vts.hasNext();) {
			  COptQuestVariable var2 = vts.next();
			  if (val == (int)parent2.valueOf(var2)) {
				  mappedValue[var2.b()] = val2;
				  break;
			  }
		  }
		  if (val == endValue) {
			break;
		  }
	    }
		// A mapping is applied only where the variable is still free and the mapped value is still
		// unused. Entries left at -1 fail the > 0 test. Positions not filled here are left to the
		// parent2 fill below.
		for (vtf.reset(); vtf.hasNext();) 
		{
  		  COptQuestVariable var = vtf.next();
		  if (mappedValue[var.b()] > 0 && !fixedVariable[var.b()] && !usedValue[mappedValue[var.b()]]) {
			  assignVariable(offspring, var, mappedValue[var.b()]);
		  }
  	  }
  	  vtf.reset(); vts.reset();
  	  for (; vtf.hasNext();) {
  		  COptQuestVariable var = vtf.next();
  		  if (!fixedVariable[var.b()]) {
  			  for (; vts.hasNext();) {
  				  int val = (int)parent2.valueOf(vts.next());
  				  if (!usedValue[val]) {
  					  assignVariable(offspring, var, val);
  					  break;
  				  }
  			  }
  		  }
  	  }
	  }
  }

  /**
   * Cycle crossover. It follows one cycle between the parents, keeps parent1's values on it, and
   * fills the rest in parent2's order. Example: parent1 [1,2,3,4], parent2 [2,1,4,3], start 1. The
   * first position takes 1, and parent2 there gives 2. The second position takes 2, and parent2
   * there gives 1, which closes the cycle. The free positions then take 4 and 3, giving [1,2,4,3].
   */
  private void crossoverCycle(Solution offspring, BitBuffer buffer, Solution parent1, Solution parent2) throws COptQuestException {
	  buffer.startCode(1020);
	  for (int i = 0;i < m_Definition.groups.size();i++) {
		PermutationCursor vtf = new PermutationCursor(m_Definition.groups.get(i));
		PermutationCursor vts = new PermutationCursor(m_Definition.groups.get(i));
		initArrays(vtf);
		chooseCutPoints(parent1, i);
		// Only cutStart is used here. The cycle begins at the value parent1 holds at that
		// position.
		int current = startValue;
		// follows the cycle between the parents until it returns to the start value
		do {
		  for (vtf.reset(); vtf.hasNext();) 
		  {
			  COptQuestPermutationVariable var = vtf.next();
			  int val = (int)parent1.valueOf(var);
			  if (val == current) {
				  if (!usedValue[current]) {
					  assignVariable(offspring, var, current);
				  }
				  // The next value to find in parent1 is parent2's value at this position. The
				  // loop ends only when this returns to startValue, which requires both parents to
				  // hold the same set of values in the group.
				  current = (int)parent2.valueOf(var);
				  break;
			  }
		  }
		} while (current != startValue);
		vtf.reset(); vts.reset();
		for (; vtf.hasNext();) 
		{
  		  COptQuestVariable var = vtf.next();
  		  if (!fixedVariable[var.b()]) {
  			  for (; vts.hasNext();) {
  				  int val = (int)parent2.valueOf(vts.next());
  				  if (!usedValue[val]) {
  					  assignVariable(offspring, var, val);
  					  break;
  				  }
  			  }
  		  }
  	  }
	  }
  }

  /**
   * Position-based crossover. Positions picked by coin flip keep parent1's values, and every other
   * position takes parent2's unused values in parent2's order.
   */
  private void crossoverPosition(Solution offspring, BitBuffer buffer, Solution parent1, Solution parent2) throws COptQuestException {
		buffer.startCode(1021);
		for (int i = 0;i < m_Definition.groups.size();i++) {
			PermutationCursor vtf = new PermutationCursor(m_Definition.groups.get(i));
			PermutationCursor vts = new PermutationCursor(m_Definition.groups.get(i));
			initArrays(vtf);
			for (vtf.reset(); vtf.hasNext();) {
	    		  COptQuestPermutationVariable var = vtf.next();
	    		  if (m_Definition.random.coinFlip()) {
	    			  assignVariable(offspring,var,(int)parent1.valueOf(var));
	    			  markedValue[(int)parent2.valueOf(var)] = true;
	    		  }
	    	  }
			vtf.reset(); vts.reset();
			for (; vtf.hasNext();) {
	    		  COptQuestVariable var = vtf.next();
	    		  if (!fixedVariable[var.b()]) {
	    			  for (; vts.hasNext();) {
	    				  int val = (int)parent2.valueOf(vts.next());
	    				  if (!usedValue[val]) {
	    					  assignVariable(offspring, var, val);
	    					  break;
	    				  }
	    			  }
	    		  }
	    	  }
		}
  }

  /**
   * Writes the kept entries of values[first..last] to successive variables from the cursor and
   * removes later duplicates. Example: [4,2,1,2,3] assigns 4, 2, 1 and 3 to the first four
   * variables.
   */
  private void assignRange(PermutationCursor vtf, Solution offspring, double values[], int first, int last) throws COptQuestException {
	  for (int i = first;i <= last;i++) {
		  // Negative entries are removed duplicates. The cursor advances only for kept entries, so
		  // kept values fill consecutive variables.
		  if (!(values[i] < 0)) {
			COptQuestVariable var = vtf.next();
			offspring.setValue(var,values[i]);
			// later duplicates of this value are skipped
			for (int j = i+1;j <= last;j++) {
				if (ProblemDefinition.approxEquals(values[i],values[j])) {
					values[j] = -1;
				}
			}
		  }
	  }
  }

  /**
   * Reverses the slice from start to end, both ends included, in place. When start is not below
   * end, nothing changes.
   */
  private void reverseRange(double values[], int start, int end) {
	for (int i = start, j = end;i < j;i++, j--) {
	  double val = values[i];
	  values[i] = values[j];
	  values[j] = val;
	}
  }

  /**
   * Copies parent values from the first occurrence of either bound value through the second
   * occurrence, both included, in parent order. Which bound comes first does not matter. It
   * returns the next free index in values.
   */
  private int collectBetween(PermutationCursor vtf, Solution parent, int start, int end, double values[], int low) throws COptQuestException {
	boolean collect = false;
	boolean doneCollecting = false;
	for (vtf.reset(); vtf.hasNext();) 
	{
		COptQuestPermutationVariable var = vtf.next();
		double val = parent.valueOf(var);
		if (ProblemDefinition.approxEquals((double)val, (double)start) || ProblemDefinition.approxEquals((double)val, (double)end)) {
			if (!collect) {
				collect = true;
			} else {
				collect = doneCollecting = true;
			}
		}
		if (collect) {
			values[low++] = val;
		}
		if (doneCollecting) {
			break;
		}
	}
	return low;
  }

  /**
   * Copies every value after the first bound value found, including the rest of the segment.
   * assignRange later drops those repeats.
   */
  private int collectOutside(PermutationCursor vtf, Solution parent, int start, int end, double values[], int low) throws COptQuestException {
	  boolean collect = false;
	  for (vtf.reset(); vtf.hasNext();) 
	  {
		COptQuestPermutationVariable var = vtf.next();
		double val = parent.valueOf(var);
		if (collect) {
			values[low++] = val;
		}
		if (ProblemDefinition.approxEquals((double)val, (double)start) ||
			ProblemDefinition.approxEquals((double)val, (double)end)) {
			collect = true;
		}
	  }
	  return low;
  }

  /**
   * Copies every value that comes after match in the parent's order and returns the next free
   * index.
   */
  private int collectAfterMatch(PermutationCursor vtf, Solution parent, int match, double values[], int low) throws COptQuestException {
	  boolean collect = false;
	  for (vtf.reset(); vtf.hasNext();) 
	  {
		COptQuestPermutationVariable var = vtf.next();
		double val = parent.valueOf(var);
		if (collect) {
			values[low++] = val;
		}
		if (ProblemDefinition.approxEquals((double)val, (double)match)) {
			collect = true;
		}
	  }
	  return low;
  }

  /**
   * Copies the values before the first occurrence of either bound and returns the next free index.
   */
  private int collectUntilBounds(PermutationCursor vtf, Solution parent, int start, int end, double values[], int low) throws COptQuestException {
	for (vtf.reset(); vtf.hasNext();) 
	{
		COptQuestPermutationVariable var = vtf.next();
		double val = parent.valueOf(var);
		if (ProblemDefinition.approxEquals((double)val, (double)start) ||
			ProblemDefinition.approxEquals((double)val, (double)end)) {
			break;
		}
		values[low++] = val;
	  }
	return low;
  }

  /**
   * Copies the values before match and returns the next free index.
   */
  private int collectUntilEqual(PermutationCursor vtf, Solution parent, int match, double values[], int low) throws COptQuestException {
		for (vtf.reset(); vtf.hasNext();) 
		{
			COptQuestPermutationVariable var = vtf.next();
			double val = parent.valueOf(var);
			if (ProblemDefinition.approxEquals((double)val, (double)match)) {
				break;
			}
			values[low++] = val;
		}
		return low;
  }


  /**
   * Roulette over cumulative probabilities. Example: ORDER1 0.2, ORDER2 0.3 and unif 0.35 select
   * crossoverOrder2. If unif is at or above the sum of all five probabilities, no permutation
   * crossover runs.
   */
  private void applyCrossover(Solution ov, BitBuffer bb, Solution ivd1, Solution ivd2) throws COptQuestException {
	double unif = m_Definition.random.nextDouble();
	double normCuml = m_Definition.gaSettings.GA_CROSSOVER_ORDER1;
	if (unif < normCuml) {
		crossoverOrder1(ov,bb,ivd1,ivd2);
		return;
	}
	normCuml += m_Definition.gaSettings.GA_CROSSOVER_ORDER2;
	if (unif < normCuml) {
		crossoverOrder2(ov,bb,ivd1,ivd2);
		return;
	}
	normCuml += m_Definition.gaSettings.GA_CROSSOVER_PMX;
	if (unif < normCuml) {
		crossoverPartiallyMapped(ov,bb,ivd1,ivd2);
		return;
	}
	normCuml += m_Definition.gaSettings.GA_CROSSOVER_CYCLE;
	if (unif < normCuml) {
		crossoverCycle(ov,bb,ivd1,ivd2);
		return;
	}
	normCuml += m_Definition.gaSettings.GA_CROSSOVER_POSITION;
	if (unif < normCuml) {
		crossoverPosition(ov,bb,ivd1,ivd2);
		return;
	}
  }

  /**
   * Builds one offspring variable by variable, skipping OrVariable. Each variable is either
   * blended from both parents (code 37) or copied from one parent (code 38).
   */
  void recombine(Solution parent1, Solution parent2) throws COptQuestException {
	  double w, beta;
	  BitBuffer history = new BitBuffer();
	  history.append(parent1.getHistory());
	  history.append(parent2.getHistory());
	  Solution offspring = new Solution(m_Definition);
	  offspring.attachDescriptions(history);
	  String nominal = null;
	  for (m_Iterator.reset(); m_Iterator.hasNext();) {
		  COptQuestVariable var = m_Iterator.next();
		  if (var instanceof OrVariable) {
			  continue;
		  }
		  if (m_Definition.random.chance(m_Definition.gaSettings.GA_ARITHMETICPROBABILITY)) {
  		      w = m_Definition.random.nextDouble();
		      // Convex blend of the parents. Example: w 0.25 with parent values 10 and 20 gives
		      // 2.5 + 15 = 17.5.
		      beta = w * parent1.valueOf(var) + (1 - w) * parent2.valueOf(var);
	          offspring.setValue(var,beta);
	          history.addCode(37);
	          continue;
		  }
		  // A mode of 1 copies from parent1, and any other mode copies from parent2.
		  if (m_Definition.random.getMode() == 1) {
			  offspring.setValue(var, parent1.valueOf(var));
		  } else {
  	          offspring.setValue(var, parent2.valueOf(var));
		  }
          history.addCode(38);
	  }
	  finish(offspring,parent1,parent2);
  }

  /**
   * Like recombine, except that variables with i() or p() and design variables are never blended.
   * After the loop, a constrained problem also gets a permutation crossover on its groups.
   */
  void recombineBounded(Solution parent1, Solution parent2) throws COptQuestException {
	  double w, beta;
	  BitBuffer history = new BitBuffer();
	  history.append(parent1.getHistory());
	  history.append(parent2.getHistory());
	  Solution offspring = new Solution(m_Definition);
	  offspring.attachDescriptions(history);
	  String nominal = null;
	  for (m_Iterator.reset(); m_Iterator.hasNext();) 
	  {
		  COptQuestVariable var = m_Iterator.next();
		  if (var instanceof OrVariable) {
			  continue;
		  }
		  // Blending would produce values between the parents' values, so these kinds of variable
		  // only ever take one parent's value.
		  if (var.i() || var.p() || var instanceof COptQuestDesignVariable) {
			  	  if (m_Definition.random.getMode() == 1) {
  					  offspring.setValue(var, parent1.valueOf(var));
				  } else {
  					  offspring.setValue(var, parent2.valueOf(var));
				  }
				  history.addCode(38);
 			      continue;
		  }
		  if (m_Definition.random.chance(m_Definition.gaSettings.GA_ARITHMETICPROBABILITY)) {
  		      w = m_Definition.random.nextDouble();
		      beta = w * parent1.valueOf(var) + (1 - w) * parent2.valueOf(var);
	          offspring.setValue(var,beta);
  			  history.addCode(37);
	          continue;
		  }
		  if (m_Definition.random.getMode() == 1) {
	          offspring.setValue(var, parent1.valueOf(var));
		  } else {
	          offspring.setValue(var, parent2.valueOf(var));
		  }
		  history.addCode(38);
	  }
	  if (m_Definition.isConstrained()) {
		  // This runs after the per-variable loop, so it overwrites the values that loop wrote for
		  // any group variables it assigns.
		  applyCrossover(offspring,history,parent1,parent2);
	  }
	  finish(offspring, parent1, parent2);
  }

  /**
   * Copies each variable from a randomly chosen parent, OrVariable included, and builds the
   * history afterwards with code 14.
   */
  void recombineUniform(Solution parent1, Solution parent2) throws COptQuestException {
	  Solution offspring = new Solution(m_Definition);
	  String nominal = null;
	  for (m_Iterator.reset(); m_Iterator.hasNext();) {
		  COptQuestVariable var = m_Iterator.next();
		  if (m_Definition.random.getMode() == 1) {
			  offspring.setValue(var, parent1.valueOf(var));
		  } else {
	          offspring.setValue(var, parent2.valueOf(var));
		  }
	  }
	  BitBuffer history = new BitBuffer();
	  history.append(parent1.getHistory());
	  history.append(parent2.getHistory());
	  history.addCode(14);
	  offspring.attachDescriptions(history);
	  finish(offspring, parent1, parent2);
  }

  /**
   * Builds two complementary offspring: for each variable, one child takes parent1's value and the
   * other takes parent2's. The second child is finished with the parents in swapped order.
   */
  void recombinePair(Solution parent1, Solution parent2) throws COptQuestException {
	  Solution offspring = new Solution(m_Definition);
	  Solution offspring2 = new Solution(m_Definition);
	  String nominal = null;
	  for (m_Iterator.reset(); m_Iterator.hasNext();) {
		  COptQuestVariable var = m_Iterator.next();
		  if (m_Definition.random.getMode() == 1) {
			  offspring.setValue(var, parent1.valueOf(var));
			  offspring2.setValue(var, parent2.valueOf(var));
		  } else {
	          offspring.setValue(var, parent2.valueOf(var));
	          offspring2.setValue(var, parent1.valueOf(var));
		  }
	  }
	  BitBuffer history = new BitBuffer();
	  history.append(parent1.getHistory());
	  history.append(parent2.getHistory());
	  history.addCode(14);
	  offspring.attachDescriptions(history);
	  BitBuffer history2 = new BitBuffer();
	  history2.append(parent1.getHistory());
	  history2.append(parent2.getHistory());
	  history2.addCode(14);
	  offspring2.attachDescriptions(history2);
	  if (m_Definition.isConstrained()) {
		  history.startCode(1007);
		  PermutationOps.crossoverValues(m_Definition,offspring, parent1, parent2,0.5,0.5,true,false);
		  history2.startCode(1007);
		  PermutationOps.crossoverValues(m_Definition,offspring2, parent1, parent2,0.5,0.5,true,false);
	  }
	  finish(offspring,parent1,parent2);
	  finish(offspring2,parent2,parent1);
  }

  void mutateCentralAndLimits(Solution candidate) throws COptQuestException {
	  // The offspring starts as a full copy, so every variable not mutated keeps the candidate's
	  // value.
	  Solution offspring = copyDesign(candidate);
	  BitBuffer bb = new BitBuffer();
	  bb.append(candidate.getHistory());
	  offspring.attachDescriptions(bb);
  	  // With no variables, the offspring stays an unchanged copy and gets no code, but it is still
  	  // finished.
  	  if (m_Iterator.size() > 0) {
	      int index = randomVariableIndex();
		  mutateCentralOrLimitValue(offspring, candidate, index);		    	  	
  		  bb.addCode(41);
      }
	  finish(offspring, candidate, null);
  }

  void mutateNormal(Solution candidate) throws COptQuestException {
	  Solution offspring = copyDesign(candidate);
	  BitBuffer bb = new BitBuffer();
	  bb.append(candidate.getHistory());
	  offspring.attachDescriptions(bb);
  	  if (m_Iterator.size() > 0) {
	      int index = randomVariableIndex();
		  mutateNormalValue(offspring, candidate, index);		    	  	
  		  bb.addCode(42);
      }
	  finish(offspring, candidate, null);
  }

  void mutateUniform(Solution candidate) throws COptQuestException {
	  Solution offspring = copyDesign(candidate);
	  BitBuffer bb = new BitBuffer();
	  bb.append(candidate.getHistory());
	  offspring.attachDescriptions(bb);
  	  if (m_Iterator.size() > 0) {
  		  int index = randomVariableIndex();
		  mutateUniformValue(offspring, candidate, index);		    	  	
  		  bb.addCode(43);
      }
	  finish(offspring, candidate, null);
  }

  /**
   * Mutates one random variable by its kind, then, if the problem is constrained, applies one
   * permutation mutation. A p() variable has 0 and 1 swapped, a design variable gets a random
   * integer, and any other variable goes through a roulette over three modes.
   */
  void mutate(Solution candidate) throws COptQuestException {
	  Solution offspring = copyDesign(candidate);
	  BitBuffer bb = new BitBuffer();
	  bb.append(candidate.getHistory());
	  offspring.attachDescriptions(bb);
      if (m_Iterator.size() > 0) {
  		  int index = randomVariableIndex();
  		  COptQuestVariable var = m_Definition.variables.get(index);
		  if (var.p()) {
			  snapToBounds(offspring, candidate, index);
			  bb.addCode(39);
			  // Snap to Bounds
		  } else if (var instanceof COptQuestDesignVariable) {
			  randomizeValue(offspring, candidate, index);
			  bb.addCode(40);
			  // Randomize Value
		  } else {
			  // Cumulative roulette. Example: with limit 0.3, normal 0.5 and unif 0.6, the normal
			  // mode is chosen. If unif lands past the sum of the three probabilities, the
			  // variable is left unchanged.
			  double unif = m_Definition.random.nextDouble();
			  double normCuml = m_Definition.gaSettings.GA_MUTATECENTRALANDLIMITSPROB;
			  if (unif < normCuml) {
				  mutateCentralOrLimitValue(offspring, candidate, index);		    	  	
				  bb.addCode(41);
				  // Mutate Value at Limit or Center
			  } else {
				  normCuml += m_Definition.gaSettings.GA_MUTATENORMALPROB;
				  if (unif < normCuml) {
					  mutateNormalValue(offspring, candidate, index);		    	  	
  		  			  bb.addCode(42);
					  // Mutate Normally
				  } else {
					  normCuml += m_Definition.gaSettings.GA_MUTATEUNIFORMPROB;
					  if (unif < normCuml) {
						  mutateUniformValue(offspring, candidate, index);	
  		  				  bb.addCode(43);
						  // Mutate Uniformly
					  }
				  }
			  }
		  }
      }
	  if (m_Definition.isConstrained()) {
		  // The permutation mutation takes its cut values from the candidate, not from the
		  // offspring changed above.
		  applyMutation(offspring,bb,candidate);
	  }
	  finish(offspring, candidate, null);
  }

  /**
   * Picks swap, move-and-insert or reverse by cumulative probability. If unif is past their sum,
   * nothing changes.
   */
  private void applyMutation(Solution ov, BitBuffer bb, Solution ivd) throws COptQuestException {
	double unif = m_Definition.random.nextDouble();
	double normCuml = m_Definition.gaSettings.GA_MUTATE_SWAPVALUES;
	if (unif < normCuml) {
		applySwapMutation(ov, bb, ivd);
		return;
	}
	normCuml += m_Definition.gaSettings.GA_MUTATE_MOVEANDINSERT;
	if (unif < normCuml) {
		applyMoveAndInsertMutation(ov, bb, ivd);
		return;
	}
	normCuml += m_Definition.gaSettings.GA_MUTATE_REVERSESUBSEQUENCE;
	if (unif < normCuml) {
		applyReverseMutation(ov, bb, ivd);
		return;
	}
 }

 // picks two distinct cut positions in the group and records the candidate's values there
 private void chooseCutPoints(Solution candidate, int group) throws COptQuestException {
	PermutationCursor vtf = new PermutationCursor(m_Definition.groups.get(group));
	cutStart = m_Definition.random.randomIndex(0,vtf.size()-1);
	cutEnd = m_Definition.random.randomIndex(0,vtf.size()-1);
	// Equal picks are pulled one apart: cutEnd moves down unless it is at 0, otherwise up. Example
	// with group size 5: picks 3 and 3 become 3 and 2 and are then ordered to 2 and 3. A group of
	// one keeps both at 0.
	if (cutStart == cutEnd) {
		if (cutStart != 0) {
			cutEnd -= 1;
		} else if (cutStart != (vtf.size()-1)) {
			cutEnd += 1;
		}
	}
	// Ordering the cuts makes startValue the one that comes first in the candidate. The segment
	// walks depend on meeting it first.
	if (cutStart > cutEnd) {
		int temp = cutStart;
		cutStart = cutEnd;
		cutEnd = temp;
	}
	startValue = (int)candidate.valueOf(vtf.get(cutStart));
	endValue = (int)candidate.valueOf(vtf.get(cutEnd));
 }

 /**
  * Exchanges the candidate's values at the two cut positions of each group, writing them into the
  * offspring.
  */
 private void applySwapMutation(Solution ov, BitBuffer bb, Solution ivd) throws COptQuestException {
	 bb.startCode(1017);
	 for (int k = 0;k < m_Definition.groups.size();k++) {
		chooseCutPoints(ivd,k);
		PermutationCursor vts = new PermutationCursor(m_Definition.groups.get(k));
		ov.setValue(vts.get(cutStart),endValue);
		ov.setValue(vts.get(cutEnd),startValue);
	 }
 }

 /**
  * Moves endValue to just before startValue. Example: candidate [1,2,3,4,5] with cut values 2 and
  * 4 gives the buffer [1,4,2,3,4,5]. Dropping the repeated 4 yields [1,4,2,3,5].
  */
 private void applyMoveAndInsertMutation(Solution ov, BitBuffer bb, Solution ivd) throws COptQuestException {
	 bb.startCode(1016);
	 for (int k = 0;k < m_Definition.groups.size();k++) {
		chooseCutPoints(ivd,k);
		PermutationCursor vti = new PermutationCursor(m_Definition.groups.get(k));
		// Before deduplication the buffer holds the group size plus one entries, because endValue
		// is collected twice.
		double values[] = new double[2*vti.size()];
		int last = collectUntilEqual(vti,ivd,startValue,values,0);
		values[last++] = endValue;
		values[last++] = startValue;
		int end = collectAfterMatch(vti,ivd,startValue,values,last);
		vti.reset();
		assignRange(vti,ov,values,0,end-1);
	 }
 }

 /**
  * Reverses the segment between the cut values. Example: candidate [1,2,3,4,5] with cut values 2
  * and 4 gives [1,2,3,4,3,4,5]. Reversing indices 1 to 3 and dropping repeats yields [1,4,3,2,5].
  */
 private void applyReverseMutation(Solution ov, BitBuffer bb, Solution ivd) throws COptQuestException {
	 bb.startCode(1015);
	 for (int k = 0;k < m_Definition.groups.size();k++) {
		chooseCutPoints(ivd,k);
		PermutationCursor vti = new PermutationCursor(m_Definition.groups.get(k));
		// collectOutside repeats the segment after its first value, so the buffer can need up to
		// twice the group size.
		double values[] = new double[2*vti.size()];
		int last = collectUntilBounds(vti,ivd,this.startValue,this.endValue,values,0);
		int start = last;
		last = collectBetween(vti,ivd,startValue,endValue,values,last);
		int end = last-1;
		last = collectOutside(vti,ivd,startValue,endValue,values,last);
		reverseRange(values,start,end);
		vti.reset();
		assignRange(vti,ov,values,0,last-1);
	 }
 }

 private Solution copyDesign(Solution candidate) throws COptQuestException {
	 Solution copy = new Solution(m_Definition);
	 copy.copyFrom(candidate);
	 return copy;
 }

 /**
  * The index is drawn from the iterator's size, but callers also use it to index the definition's
  * variables and the bound arrays.
  */
 private int randomVariableIndex() {
	return m_Definition.random.randomIndex(0,m_Iterator.size()-1);
 }

 /**
  * Both tests read the candidate, so a 0 that was just set to 1 is not flipped back. Any other
  * value keeps the copy's value.
  */
 private void snapToBounds(Solution offspring, Solution candidate, int index) throws COptQuestException {
      if (ProblemDefinition.approxEquals(candidate.valueAt(index),0.0)) {
    	  offspring.setValueAt(index,1.0);
      }
	  if (ProblemDefinition.approxEquals(candidate.valueAt(index),1.0)) {
		  offspring.setValueAt(index,0.0);
	  }
 }

 private void randomizeValue(Solution offspring, Solution candidate, int index) throws COptQuestException {
  double upperBound = m_Definition.upperBounds[index];
  double lowerBound = m_Definition.lowerBounds[index];
  // The casts truncate, so bounds 1.7 and 5.2 call randomInt(1,5).
  offspring.setValueAt(index, m_Definition.random.randomInt((int)lowerBound,(int)upperBound));
 }

 private void mutateUniformValue(Solution offspring, Solution candidate, int index) throws COptQuestException {
  double upperBound = m_Definition.upperBounds[index];
  double lowerBound = m_Definition.lowerBounds[index];
  // Example: bounds 2 and 10 with a draw of 0.5 give 6.
  offspring.setValueAt(index, 
	    lowerBound + m_Definition.random.nextDouble() * (upperBound - lowerBound));
 }

 private void mutateNormalValue(Solution offspring, Solution candidate, int index) throws COptQuestException {
  double upperBound = m_Definition.upperBounds[index];
  double lowerBound = m_Definition.lowerBounds[index];
  // The step's scale is one percent of the range, so bounds 0 and 200 scale the Gaussian draw by
  // 2. Nothing here clamps the result to the bounds.
  offspring.setValueAt(index, 
    candidate.valueAt(index) + (((upperBound - lowerBound)/100) * m_Definition.random.nextGaussian()));
 }

 private void mutateCentralOrLimitValue(Solution offspring, Solution candidate, int index) throws COptQuestException {
  double upperBound = m_Definition.upperBounds[index];
  double lowerBound = m_Definition.lowerBounds[index];
  double ranChoice = m_Definition.random.nextDouble();
  // Example: with probability 0.1, a draw of 0.05 gives the lower bound, 0.95 gives the upper
  // bound, and 0.5 gives the midpoint. If the probability is above 0.5, the first test wins where
  // the two ranges overlap.
  if (ranChoice < m_Definition.gaSettings.GA_MUTATELIMITPROBABILITY) {
      offspring.setValueAt(index,lowerBound);
  } else if (ranChoice > (1.0 - m_Definition.gaSettings.GA_MUTATELIMITPROBABILITY)) {
      offspring.setValueAt(index,upperBound);
  } else {
       offspring.setValueAt(index,((upperBound - lowerBound) / 2.0) + lowerBound);
  }
 }
}
