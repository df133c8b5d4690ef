/*
 * Builds offspring for a genetic search from one or two parents. Each operator creates or copies a
 * Solution, tags it with a SearchMove that records the parents' tie-break ranks and the move type,
 * and passes it to tryAccept. When the variable set has permutation variables,
 * permutationCrossover and mutate also apply a permutation operator. That operator is chosen by
 * comparing one random draw against running sums of parameter fractions. Permutation operators
 * work one group at a time and share the cut fields set by chooseCutPoints and the arrays reset by
 * initArrays. Group values are cast to int and used directly as array indices.
 */
package com.pelrevik.optquest;

import java.util.Iterator;

/**
 * Applies genetic operations (mutation and crossover) for permutation variables.
 * <p>
 * Permutation variables only take integer values and no two permutation
 * variables in a group have the same value.
 */

class PermutationGeneticOperator extends SolutionGenerator {
	
	// These arrays are re-initialized every time we perform a permutation crossover
 	private boolean placed[] = null;
 	/**
 	 * Indexed by variable ID, it marks offspring variables that already hold a value in the
 	 * current group. The value-indexed placed array, with one spare slot, marks values already
 	 * used.
 	 */
 	private boolean assignedVars[] = null;
 	/**
 	 * Value-indexed. Order-2 and position crossover set it for parent 2's value at each position
 	 * they copy from parent 1.
 	 */
 	private boolean marked[] = null;
 	/**
 	 * Indexed by variable ID, it holds the translated value PMX assigns to that variable; -1 means
 	 * no mapping.
 	 */
 	private int[] mappedValues = null;
 	
 	// cuts points and values used during mutation and crossover operations
 	private int cutStart;
 	/**
 	 * After chooseCutPoints this is never below cutStart.
 	 */
 	private int cutEnd;
 	/**
 	 * The parent's values at the two cut positions. The operators find the section by searching
 	 * for these values, not by position.
 	 */
 	private int cutValueStart;
 	private int cutValueEnd;
 	

	PermutationGeneticOperator(CommonUtils engine, double eliteFrac) {
		super(engine, eliteFrac);
	}

	
	/**
	 * Always returns true.
	 */
	@Override protected boolean hasMoreCandidates () {
		// Every generator below starts by checking this, so none of them returns early.
		return true;
	}

	/**
	 * Does nothing.
	 */
	@Override public void generate () throws COptQuestException {
	}

	
	/**
	 * Walks the group from its first variable and appends the parent's values to values from
	 * copyCount on, stopping before cutValue. Returns the new count. For group values 3,1,4,2 and
	 * cutValue 4 it appends 3,1.
	 */
	private int copyUntilValue(PermutationIterator cursor, Solution s, int cutValue, double values[], int copyCount) {
		cursor.first();
		
		while (cursor.hasNext()) {
			double val = s.getValue(cursor.next());
			
			if ( CommonUtils.isNearlyEqual(val,cutValue) ) return copyCount;

			values[copyCount++] = val;
		}
		
		return copyCount;
	}
	
	/**
	 * Like copyUntilValue, but it stops at whichever of the two cut values comes first in group
	 * order.
	 */
	private int copyUntilEither(PermutationIterator cursor, Solution s, int cutValue1, int cutValue2, double values[], int copyCount) {
		cursor.first();
		
		while (cursor.hasNext()) {
			double val = s.getValue(cursor.next());
			
			if ( CommonUtils.isNearlyEqual(val,cutValue1) || CommonUtils.isNearlyEqual(val,cutValue2) ) return copyCount;

			values[copyCount++] = val;
		}
		
		return copyCount;
	}
	
	/**
	 * Appends from the first cut value met through the second, with both ends included. For
	 * 3,1,4,2,0 and cuts 1 and 2 it appends 1,4,2.
	 */
	private int copyBetweenValues(PermutationIterator cursor, Solution s, int cutValue1, int cutValue2, double values[], int copyCount) {
		boolean foundFirstCut = false;
		boolean copiedEnd     = false;
		cursor.first();
		
		while (cursor.hasNext()) {
			double val = s.getValue(cursor.next());
			
			if ( CommonUtils.isNearlyEqual(val,cutValue1) || CommonUtils.isNearlyEqual(val,cutValue2) ) {
				// The first match turns copying on. The second only sets the end flag, so the
				// closing cut value is still copied before the return below.
				if (foundFirstCut) copiedEnd     = true;
				else               foundFirstCut = true;
			}
			
			if (foundFirstCut) values[copyCount++] = val;

			if ( copiedEnd ) return copyCount;
		}
		
		return copyCount;
	}
	
	/**
	 * Appends every value after the first occurrence of cutValue. The flag is set after the copy
	 * test, so the cut value itself is left out.
	 */
	private static int copyAfterValue(PermutationIterator cursor, Solution s, int cutValue, double values[], int copyCount) {
		boolean foundCutValue = false;
		cursor.first();
		
		while (cursor.hasNext()) {
			double val = s.getValue(cursor.next());
			if (foundCutValue) values[copyCount++] = val;
			if ( CommonUtils.isNearlyEqual(val,cutValue) ) foundCutValue = true;
		}
		
		return copyCount;
	}
	
	/**
	 * Appends every value after whichever cut value comes first, including the second cut value.
	 * For 3,1,4,2,0 and cuts 1 and 2 it appends 4,2,0.
	 */
	private static int copyOutsideValues(PermutationIterator cursor, Solution s, int cutValue1, int cutValue2, double values[], int copyCount) {
		boolean foundFirst = false;
		cursor.first();
		
		while (cursor.hasNext()) {
			double val = s.getValue(cursor.next());
			if (foundFirst) values[copyCount++] = val;
			
			if ( CommonUtils.isNearlyEqual(val, cutValue1) || CommonUtils.isNearlyEqual(val, cutValue2) ) {
				foundFirst = true;
			}
		}
		
		return copyCount;
	}
	
	
	/**
	 * Creates an offspring solution using a specific crossover method.
	 * Uses the controlling parameters in the search parameters to determine
	 * how often each type of crossover is performed.
	 */
	private void applyCrossover(Solution offspring, SearchMove move, Solution parent1, Solution parent2)
		throws COptQuestException
	{
		// A single draw is compared against running sums of the five fractions. With ORDER1 0.2
		// and ORDER2 0.3, a draw of 0.35 selects order2Crossover. A draw above the total of all
		// five applies no permutation crossover, and the offspring keeps its earlier values.
		double percent = context.random.nextDouble();
		
		if ( percent < parameters.GA_CROSSOVER_ORDER1 ) {
			orderCrossover(offspring, move, parent1, parent2);
		}
		else if ( percent < parameters.GA_CROSSOVER_ORDER1 + parameters.GA_CROSSOVER_ORDER2 ) {
			order2Crossover(offspring, move, parent1, parent2);
		}
		else if ( percent < parameters.GA_CROSSOVER_ORDER1 + parameters.GA_CROSSOVER_ORDER2 + parameters.GA_CROSSOVER_PMX ) {
			pmxCrossover(offspring, move, parent1, parent2);
		}
		else if ( percent < parameters.GA_CROSSOVER_ORDER1 + parameters.GA_CROSSOVER_ORDER2 + parameters.GA_CROSSOVER_PMX + parameters.GA_CROSSOVER_CYCLE ) {
			cycleCrossover(offspring, move, parent1, parent2);
		}
		else if ( percent < parameters.GA_CROSSOVER_ORDER1 + parameters.GA_CROSSOVER_ORDER2 + parameters.GA_CROSSOVER_PMX + parameters.GA_CROSSOVER_CYCLE + parameters.GA_CROSSOVER_POSITION ) {
			positionCrossover(offspring, move, parent1, parent2);
		}
	}
	
	/**
	 * Allocates fresh arrays sized to the group. placed and marked get one extra slot so that a
	 * value equal to the group size still fits as an index.
	 */
	private void initArrays(PermutationIterator cursor) {
		placed       = new boolean[cursor.size() + 1];
		marked       = new boolean[cursor.size() + 1];
		assignedVars = new boolean[cursor.size()];
		mappedValues = new int[cursor.size()];
		
		for (int i=0; i<cursor.size(); i++) {
			placed[i] = false;
			assignedVars[i] = false;
			marked[i] = false;
			mappedValues[i] = -1;
		}
	}
	
	/**
	 * All crossover writes to permutation variables go through here, which keeps placed and
	 * assignedVars in step with the offspring.
	 */
	private void assignVariable(Solution offspring, COptQuestVariable var, int value) throws COptQuestException {
		placed[value] = true;
		assignedVars[var.getID()] = true;
		offspring.setValue(var, value);
	}
	
	/**
	 * Order crossover. It copies parent 1 from the position holding cutValueStart through the one
	 * holding cutValueEnd. It then fills the positions after the section with parent 2's unplaced
	 * values, in parent 2's order, and the final pass fills the positions before the section.
	 */
	private void orderCrossover(Solution offspring, SearchMove m, Solution parent1, Solution parent2)
		throws COptQuestException
	{
		m.SetSubType(1014);
		
		for (int g=0; g<context.permutationGroups.size(); g++) { // for each group
		
			PermutationIterator cursor1 = new PermutationIterator(context.permutationGroups.get(g));
			// cursor1 walks offspring positions and cursor2 walks parent 2's values as donors.
			// Because cutStart is never after cutEnd, the end value appears after the start value
			// in cursor1 order.
			PermutationIterator cursor2 = new PermutationIterator(context.permutationGroups.get(g));
			initArrays(cursor1);
			chooseCutPoints(parent1, g);
					
			// First copy the cut section from parent 1 down to offspring
			int value;
			cursor1.first();
			while (cursor1.hasNext()) {
				COptQuestPermutationVariable var = cursor1.next();
				value = (int) parent1.getValue(var);
				
				if ( CommonUtils.isNearlyEqual(value, cutValueStart) ) {
					assignVariable(offspring, var, value); // First element of cut
					break;
				}
			}
			
			// This continues from where the search loop stopped, so cursor1's position is carried
			// from one loop to the next.
			while ( cursor1.hasNext() ) {
				COptQuestPermutationVariable var = cursor1.next();
				value = (int) parent1.getValue(var);
				
				assignVariable(offspring, var, value);
				
				if ( CommonUtils.isNearlyEqual(value, cutValueEnd) ) break;
			}
			
			// Next fill the rest of the offspring with the values from parent 2 that
			// have not already been copied from parent 1.
			
			for (cursor2.first(); cursor1.hasNext() && cursor2.hasNext(); ) {
				COptQuestPermutationVariable var = cursor1.next();
				
				while ( cursor2.hasNext() ) {
					value = (int) parent2.getValue(cursor2.next());
					
					if (!placed[value]) {
						assignVariable(offspring, var, value);
						break;
					}
				}
			}
			
			// This will guarantee that we correct any duplicates and fill any missing values that
			// were caused by imprecision in the values for the offspring solution.
			for (cursor1.first(), cursor2.first(); cursor1.hasNext() && cursor2.hasNext() ; ) {
				// Both cursors were restarted, so the positions before the section are the ones
				// still unassigned here.
				COptQuestVariable var = cursor1.next();
				
				if ( assignedVars[var.getID()] ) continue;
				
				while ( cursor2.hasNext() ) {
					value = (int) parent2.getValue(cursor2.next());

					if (!placed[value]) {
						assignVariable(offspring, var, value);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Order-2 crossover. Each position is copied from parent 1 with probability one half, and
	 * parent 2's value there is marked. Parent 1's marked values that are not yet placed then go,
	 * in parent 1 order, into the free positions. The rest is filled from parent 2.
	 */
	private void order2Crossover(Solution offspring, SearchMove m, Solution parent1, Solution parent2)
		throws COptQuestException
	{
		m.SetSubType(1018);
		
		for (int g=0; g<context.permutationGroups.size(); g++) { // for each group
		
			PermutationIterator cursor1 = new PermutationIterator(context.permutationGroups.get(g));
			PermutationIterator cursor2 = new PermutationIterator(context.permutationGroups.get(g));
			initArrays(cursor1);
			
			int value;
			cursor1.first();
			while (cursor1.hasNext()) {
				COptQuestPermutationVariable var = cursor1.next();
				
				if (context.random.nextBoolean()) {
					assignVariable(offspring, var, (int) parent1.getValue(var));
					value = (int) parent2.getValue(var);
					marked[value] = true;
				}
			}
			
			// For each value in parent 1 that is marked we assign it to the first
			// unassigned variable in the offspring.
			for (cursor2.first(), cursor1.first(); cursor2.hasNext(); ) {
				// cursor1 is not reset between values, so each value goes into the next free
				// position after the one used before it.
				value = (int) parent1.getValue(cursor2.next());
				if ( !marked[value] ) continue;
				if (placed[value]) continue; // already done
				
				while ( cursor1.hasNext() ) {
					COptQuestVariable var = cursor1.next();
					
					// Is this variable already assigned?
					if ( ! assignedVars[var.getID()] ) {
						assignVariable(offspring, var, value);
						break;
					}
				}
			}
			
			// Finally fill the rest of the offspring with the values from parent 2 that
			// have not already been copied from parent 1.
			for (cursor1.first(), cursor2.first(); cursor1.hasNext() && cursor2.hasNext() ; ) {
				COptQuestVariable var = cursor1.next();
				
				if ( assignedVars[var.getID()] ) continue;
				
				while ( cursor2.hasNext() ) {
					value = (int) parent2.getValue(cursor2.next());

					if (!placed[value]) {
						assignVariable(offspring, var, value);
						break;
				}
			}
		}
		}
	}
	
	/**
	 * Partially mapped crossover. It copies parent 1's section and records, for the parent 2
	 * variable holding each copied value, parent 2's value at the copied position. For example,
	 * take parent 1 as 4,2,5,3,1 and parent 2 as 2,4,1,5,3 with the section at positions 1..2.
	 * Then position 0 maps to 4 and position 3 maps to 1, and the fill pass gives 3, for an
	 * offspring of 4,2,5,1,3.
	 */
	private void pmxCrossover(Solution offspring, SearchMove m, Solution parent1, Solution parent2)
		throws COptQuestException
	{
		m.SetSubType(1019);
		
		for (int g=0; g<context.permutationGroups.size(); g++) { // for each group
		
			PermutationIterator cursor1 = new PermutationIterator(context.permutationGroups.get(g));
			PermutationIterator cursor2 = new PermutationIterator(context.permutationGroups.get(g));
			initArrays(cursor1);
			chooseCutPoints(parent1, g);
			int value;
			
			// Next (as we copy the cut section from parent 1 down to offspring) we record the
			// mapping between the values in the cut section on each parent (in mappedValues).
			cursor1.first();
			while (cursor1.hasNext()) {
				COptQuestPermutationVariable var1 = cursor1.next();
				value = (int) parent1.getValue(var1);
				
				if ( CommonUtils.isNearlyEqual(value, cutValueStart) ) {
					assignVariable(offspring, var1, value); // First element of cut
					
					// Parent 2's value at the same position as the copied parent 1 value.
					int copyThis = (int) parent2.getValue(var1);
					
					for (cursor2.first(); cursor2.hasNext(); ) {
						COptQuestVariable var2 = cursor2.next();
						if (value == (int) parent2.getValue(var2)) {
							// We want to copy the value in parent 1 to the variable in
							// parent 2 that has the same value as the first value in the
							// cut section of parent 1.  When we encounter that parent 2
							// value later we will already know the translated value in parent 1.
							
							mappedValues[var2.getID()] = copyThis;
							break;
						}
					}
					
					break;
				}
			}
			
			while ( cursor1.hasNext() ) {
				COptQuestPermutationVariable var1 = cursor1.next();
				value = (int) parent1.getValue(var1);
				assignVariable(offspring, var1, value);
				
				int copyThis = (int) parent2.getValue(var1);
				
				for (cursor2.first(); cursor2.hasNext(); ) {
					COptQuestVariable var2 = cursor2.next();
					if (value == (int) parent2.getValue(var2)) {
						// Record the translated value for the parent 2 variable holding this value.
						
						mappedValues[var2.getID()] = copyThis;
						break;
					}
				}
				
				if ( value == cutValueEnd ) break;
			}
			
			// Next assign the mapped values to every variable that is not yet assigned.
			for (cursor1.first(); cursor1.hasNext(); ) {
				COptQuestVariable var = cursor1.next();
				// Only positive entries count as mappings, since -1 means none. A mapped value that
				// is already placed is skipped and left to the fill pass below.
				if ( mappedValues[var.getID()] > 0
					&& ! assignedVars[var.getID()]
					&& ! placed[mappedValues[var.getID()]] )
				{
					assignVariable(offspring, var, mappedValues[var.getID()]);
				}
			}
			
			// This will guarantee that we correct any duplicates and fill any missing values that
			// were caused by imprecision in the values for the offspring solution.
			for (cursor1.first(), cursor2.first(); cursor1.hasNext() && cursor2.hasNext() ; ) {
				COptQuestVariable var = cursor1.next();
				
				if ( assignedVars[var.getID()] ) continue;
				
				while ( cursor2.hasNext() ) {
					value = (int) parent2.getValue(cursor2.next());

					if (!placed[value]) {
						assignVariable(offspring, var, value);
				break;
			}
		}
	}
		}
	}
	
	/**
	 * Cycle crossover. Starting from cutValueStart, it finds the parent 1 position holding the
	 * target value, copies it, and makes parent 2's value at that position the next target. For
	 * parent 1 as 1,2,3,4 and parent 2 as 2,1,4,3, the cycle places 1 and 2, and the fill pass
	 * gives 4 and 3.
	 */
	private void cycleCrossover(Solution offspring, SearchMove m, Solution parent1, Solution parent2)
		throws COptQuestException
	{
		m.SetSubType(1020);
		
		for (int g=0; g<context.permutationGroups.size(); g++) { // for each group
		
			PermutationIterator cursor1 = new PermutationIterator(context.permutationGroups.get(g));
			PermutationIterator cursor2 = new PermutationIterator(context.permutationGroups.get(g));
			initArrays(cursor1);
			chooseCutPoints(parent1, g);
			
			int targetValue = cutValueStart;
			
			// Exits only when the target returns to cutValueStart, which requires both parents to
			// hold the same set of values in the group.
			for (;;) {
				for (cursor1.first(); cursor1.hasNext(); ) {
					COptQuestPermutationVariable var = cursor1.next();
					int value = (int) parent1.getValue(var);
					if (value != targetValue) continue; // look for the variable holding the target value
					if ( !placed[targetValue] ) {
						assignVariable(offspring, var, targetValue);
					}
					targetValue = (int)parent2.getValue(var); // reset the target value
					break;
				}
				
				if (targetValue == cutValueStart) break; // the cycle is closed
			}
			
			for (cursor1.first(), cursor2.first(); cursor1.hasNext(); ) {
				COptQuestVariable var = cursor1.next();
				
				if ( assignedVars[var.getID()] ) continue;
				
				while ( cursor2.hasNext() ) {
					int value = (int) parent2.getValue(cursor2.next());

					if (!placed[value]) {
						assignVariable(offspring, var, value);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Position crossover. Each position takes parent 1's value with probability one half, and
	 * every remaining position takes parent 2's unplaced values in parent 2's order.
	 */
	private void positionCrossover(Solution offspring, SearchMove m, Solution parent1, Solution parent2)
		throws COptQuestException
	{
		m.SetSubType(1021);
		
		for (int g=0; g<context.permutationGroups.size(); g++) { // for each group
		
			PermutationIterator cursor1 = new PermutationIterator(context.permutationGroups.get(g));
			PermutationIterator cursor2 = new PermutationIterator(context.permutationGroups.get(g));
			initArrays(cursor1);
			
			int value;
			cursor1.first();
			while (cursor1.hasNext()) {
				COptQuestPermutationVariable var = cursor1.next();
				
				if (context.random.nextBoolean()) {
					assignVariable(offspring, var, (int) parent1.getValue(var));
					value = (int) parent2.getValue(var);
					marked[value] = true;
				}
			}
			
			for (cursor1.first(), cursor2.first(); cursor1.hasNext() && cursor2.hasNext() ; ) {
				COptQuestVariable var = cursor1.next();
				
				if ( assignedVars[var.getID()] ) continue;
				
				while ( cursor2.hasNext() ) {
					value = (int) parent2.getValue(cursor2.next());

					if (!placed[value]) {
						assignVariable(offspring, var, value);
				break;
			}
		}
	}
		}
	}
	
	/**
	 * Writes values[start..end] to consecutive group variables through cursor.next(), so the
	 * caller must call first() beforehand. After each write, later nearly-equal entries are set to
	 * -1 and skipped, so each value is written once and the entries must otherwise be
	 * non-negative.
	 */
	private static void assignFromArray(PermutationIterator cursor, Solution dest, double values[], int start, int end)
		throws COptQuestException
	{
		for (int i=start; i<=end; i++) {
			if (values[i] < 0) continue; // signals we already did this one
			dest.setValue ( cursor.next(), values[i] );
			
			// handle duplicates.
			for (int j=i+1; j<=end; j++) {
				if ( CommonUtils.isNearlyEqual(values[i],values[j]) ) {
					values[j] = -1;
				}
			}
		}
	}


	/**
	 * For each variable other than an OrBoundVariable, it blends the two parents with probability
	 * GA_ARITHMETICPROBABILITY and otherwise copies from a randomly chosen parent. With gamma
	 * 0.25, p1 at 10 and p2 at 20, the result is 2.5 + 15 = 17.5. The move type is set for each
	 * variable, so it ends up recording the last variable's choice.
	 */
	void arithmeticCrossover(Solution p1, Solution p2)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		SearchMove m = new SearchMove(0, context.bestRank, solutionSet.getSolutions());
		m.addTrail(p1.getTieBreakRank());
		m.addTrail(p2.getTieBreakRank());
		
		Solution offspring = new Solution(context);
		offspring.setTag(m);
		
		COptQuestVariable var;
		
		Iterator<COptQuestVariable> iterVars = variables.iterator();
		while ( iterVars.hasNext() ) {
			var = iterVars.next();
			
			if ( var instanceof OrBoundVariable ) continue;
			
			if ( context.random.nextChance( parameters.GA_ARITHMETICPROBABILITY ) ) {
				
				double gamma = context.random.nextDouble();
				offspring.setValue(var, gamma * p1.getValue(var)
										+ (1.0 - gamma) * p2.getValue(var) );
				m.SetType(37);
			}
			else {
				if ( context.random.nextBit() == 1 ) {
					offspring.setValue(var, p1.getValue(var));
				}
				else {
					offspring.setValue(var, p2.getValue(var));
				}
				m.SetType(38);
			}
		}
		
		tryAccept(offspring);
	}
	
	/**
	 * Generates cross overs, adding permutation cross overs when enabled.
	 */
	void permutationCrossover(Solution p1, Solution p2)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		SearchMove m = new SearchMove(0, context.bestRank, solutionSet.getSolutions());
		m.addTrail(p1.getTieBreakRank());
		m.addTrail(p2.getTieBreakRank());
		
		Solution offspring = new Solution(context);
		offspring.setTag(m);
		
		COptQuestVariable var;
		
		Iterator<COptQuestVariable> iterVars = variables.iterator();
		while ( iterVars.hasNext() ) {
			var = iterVars.next();
			
			// Skip constraint selectors
			if ( var instanceof OrBoundVariable ) continue;
			
			// Fixed, zero-one and design variables only get a discrete crossover
			if ( var.isFixed()
				|| var.isZeroOne()
				|| var instanceof COptQuestDesignVariable )
			{
				if ( context.random.nextBit() == 1 ) {
					offspring.setValue(var, p1.getValue(var));
				}
				else {
					offspring.setValue(var, p2.getValue(var));
				}
				
				m.SetType(38);
				continue;
			}
			
			// Otherwise we do arithmetic or discrete crossover like normal.
			if ( context.random.nextChance( parameters.GA_ARITHMETICPROBABILITY ) ) {
				
				double gamma = context.random.nextDouble();
				offspring.setValue(var, gamma * p1.getValue(var)
										+ (1.0 - gamma) * p2.getValue(var) );
				m.SetType(37);
			}
			else {
				if ( context.random.nextBit() == 1 ) {
					offspring.setValue(var, p1.getValue(var));
				}
				else {
					offspring.setValue(var, p2.getValue(var));
				}
				m.SetType(38);
			}
		}
		
		// The chosen permutation operator may then replace the group values set above with
		// orderings built from both parents.
		if ( variableSet.hasPermutationVariables() ) {
			applyCrossover(offspring, m, p1, p2);
		}
		
		tryAccept(offspring);
	}
	
	/**
	 * Every variable, including OrBoundVariables, comes from a randomly chosen parent. The move is
	 * created with type 14 once the values are set.
	 */
	void discreteCrossover(Solution p1, Solution p2)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		Solution offspring = new Solution(context);
		COptQuestVariable v;
		
		Iterator<COptQuestVariable> iterVariables = variables.iterator();
		while ( iterVariables.hasNext() ) {
			v = iterVariables.next();
			
			if ( (context.random.nextBit() == 1) )
			{
				offspring.setValue(v, p1.getValue(v));
			}
			else
			{
				offspring.setValue(v, p2.getValue(v));
			}
		}
		
		SearchMove m = new SearchMove(14, context.bestRank, solutionSet.getSolutions());
		m.addTrail(p1.getTieBreakRank());
		m.addTrail(p2.getTieBreakRank());
		offspring.setTag(m);
			
		tryAccept(offspring);
	}
	
	
	/**
	 * Does a discrete crossover for the two parents and creates two offspring,
	 * blending each of them with both parents when permutations are enabled.
	 */
	void pairedCrossover(Solution p1, Solution p2)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		// Measures the whole pairing, both acceptances included, and adds the time to timer slot
		// 14.
		long startTime = System.currentTimeMillis();
		
		Solution offspring1 = new Solution(context);
		Solution offspring2 = new Solution(context);
		COptQuestVariable v;
		
		Iterator<COptQuestVariable> iterVariables = variables.iterator();
		while ( iterVariables.hasNext() ) {
			v = iterVariables.next();
			
			// The two offspring are complementary: wherever offspring1 takes p1, offspring2 takes
			// p2.
			if ( (context.random.nextBit() == 1) )
			{
				offspring1.setValue(v, p1.getValue(v));
				offspring2.setValue(v, p2.getValue(v));
			}
			else
			{
				offspring1.setValue(v, p2.getValue(v));
				offspring2.setValue(v, p1.getValue(v));
			}
		}
		
		SearchMove m = new SearchMove(14, context.bestRank, solutionSet.getSolutions());
		m.addTrail(p1.getTieBreakRank());
		m.addTrail(p2.getTieBreakRank());
		offspring1.setTag(m);
		
		SearchMove m2 = new SearchMove(14, context.bestRank, solutionSet.getSolutions());
		m2.addTrail(p1.getTieBreakRank());
		m2.addTrail(p2.getTieBreakRank());
		offspring2.setTag(m2);
		
		if ( variableSet.hasPermutationVariables() ) {
			m.SetSubType(1007);
			PermutationAlgorithms.GenerateVoting(context, offspring1, p1, p2, 0.5, 0.5, true, false);
			m2.SetSubType(1007);
			PermutationAlgorithms.GenerateVoting(context, offspring2, p1, p2, 0.5, 0.5, true, false);
		}
		
		tryAccept(offspring1);
		tryAccept(offspring2);
		
		context.timer.elapsedTimes[14] += System.currentTimeMillis() - startTime;
	}


	void centralMutation(Solution parent)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		Solution offspring = copyIndividual(parent);
		SearchMove m = new SearchMove(0, context.bestRank, solutionSet.getSolutions());
		m.addTrail(parent.getTieBreakRank());
		offspring.setTag(m);
		
		// With no variables, randomVariableIndex would draw from 0..-1, so the offspring is
		// accepted as an unchanged copy with no type set. The same guard protects the mutators
		// below.
		if (variables.size() > 0) {
			int index = randomVariableIndex();
			centralMutateValue(offspring, parent, index);
			m.SetType(41);
		}
		
		tryAccept(offspring);
	}
	
	
	void normalMutation(Solution parent)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		Solution offspring = copyIndividual(parent);
		SearchMove m = new SearchMove(0, context.bestRank, solutionSet.getSolutions());
		m.addTrail(parent.getTieBreakRank());
		offspring.setTag(m);
		
		if (variables.size() > 0) {
			int index = randomVariableIndex();
			normalMutateValue(offspring, parent, index);
			m.SetType(42);
		}
		
		tryAccept(offspring);
	}
	
	void randomMutation(Solution parent)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		Solution offspring = copyIndividual(parent);
		SearchMove m = new SearchMove(0, context.bestRank, solutionSet.getSolutions());
		m.addTrail(parent.getTieBreakRank());
		offspring.setTag(m);
		
		if (variables.size() > 0) {
			int index = randomVariableIndex();
			randomContinuousValue(offspring, index);
			m.SetType(43);
		}
		
		tryAccept(offspring);
	}
	
	void mutate(Solution parent)
		throws COptQuestException
	{
		if (!hasMoreCandidates())
			return;
		
		Solution offspring = copyIndividual(parent);
		SearchMove m = new SearchMove(0, context.bestRank, solutionSet.getSolutions());
		m.addTrail(parent.getTieBreakRank());
		offspring.setTag(m);
		
		// Zero-one variables flip and design variables get a random integer. Other variables go
		// through running probability sums, and a draw above the three combined leaves the
		// variable as the parent had it.
		if (variables.size() > 0) {
			int index = randomVariableIndex();
			COptQuestVariable var = context.getVariable(index);
			
			// If we have a SINGLE 0/1 or DESIGN mutation the location will just flip (or change).
			// Otherwise, we do normal continuous mutations when we get there.
			
			if ( var.isZeroOne() )
			{
				flipZeroOne(offspring, parent, index);
				m.SetType(39);
			}
			else if (var instanceof COptQuestDesignVariable)
			{
				randomIntegerValue(offspring, index);
				m.SetType(40);
			}
			else
			{
				double percent = context.random.nextDouble();
				
				if ( percent < parameters.GA_MUTATECENTRALANDLIMITSPROB )
				{
					centralMutateValue(offspring, parent, index);
					m.SetType(41);
				}
				else if ( percent < parameters.GA_MUTATECENTRALANDLIMITSPROB
						+ parameters.GA_MUTATENORMALPROB )
				{
					normalMutateValue(offspring, parent, index);
					m.SetType(42);
				}
				else if ( percent < parameters.GA_MUTATECENTRALANDLIMITSPROB
						+ parameters.GA_MUTATENORMALPROB
						+ parameters.GA_MUTATEUNIFORMPROB )
				{
					randomContinuousValue(offspring, index);
					m.SetType(43);
				}
			}
		}
		
		if ( variableSet.hasPermutationVariables() ) {
			applyMutation(offspring, m, parent);
		}
		
		tryAccept(offspring);
	}
	
	private void applyMutation(Solution offspring, SearchMove m, Solution parent)
		throws COptQuestException
	{
		// Uses the same running-sum scheme as applyCrossover; a draw above all three fractions
		// applies no permutation mutation.
		double percent = context.random.nextDouble();
		
		if ( percent < parameters.GA_MUTATE_SWAPVALUES ) {
			swapMutation(offspring, m, parent);
		}
		else if ( percent < parameters.GA_MUTATE_SWAPVALUES + parameters.GA_MUTATE_MOVEANDINSERT ) {
			insertMutation(offspring, m, parent);
		}
		else if ( percent < parameters.GA_MUTATE_SWAPVALUES + parameters.GA_MUTATE_MOVEANDINSERT + parameters.GA_MUTATE_REVERSESUBSEQUENCE ) {
			reverseMutation(offspring, m, parent);
		}
	}
	
	/**
	 * Draws two positions in 0..size-1. If they match, cutEnd moves down one, or up one when both
	 * are 0, and the pair is then ordered. For example, both at 3 in a group of four gives cutEnd
	 * 2, and after the swap cutStart is 2 and cutEnd is 3. In a one-variable group the two
	 * positions stay equal.
	 */
	private void chooseCutPoints(Solution parent, int g) {
		PermutationIterator cursor = new PermutationIterator(context.permutationGroups.get(g));
		// Select two random positions to 'cut out' of the parent
		cutStart = context.random.nextIntRange(0, cursor.size()-1);
		cutEnd   = context.random.nextIntRange(0, cursor.size()-1);
		
		if (cutStart == cutEnd) {
			if (cutStart != 0)                 cutEnd--;
			else if (cutStart != cursor.size()-1) cutEnd++;
		}
		
		if (cutStart > cutEnd) {
			int oldVal = cutStart;
			cutStart = cutEnd;
			cutEnd   = oldVal;
		}
		
		// These two values are what we are actually looking for during our operations
		cutValueStart = (int)parent.getValue(cursor.get(cutStart));
		cutValueEnd   = (int)parent.getValue(cursor.get(cutEnd));
	}
	
	/**
	 * Exchanges the parent's values at the two cut positions of each group; each group gets its
	 * own cut points.
	 */
	private void swapMutation(Solution offspring, SearchMove m, Solution parent)
		throws COptQuestException
	{
		m.SetSubType(1017);
		
		for (int g=0; g<context.permutationGroups.size(); g++) {
			chooseCutPoints(parent, g);
			
			PermutationIterator cursor = new PermutationIterator(context.permutationGroups.get(g));
			offspring.setValue(cursor.get(cutStart), cutValueEnd);
			offspring.setValue(cursor.get(cutEnd), cutValueStart);
		}
	}
	
	private void insertMutation(Solution offspring, SearchMove m, Solution parent)
		throws COptQuestException
	{
		m.SetSubType(1016);
		
		for (int g=0; g<context.permutationGroups.size(); g++) { // for each group
			chooseCutPoints(parent, g);
			PermutationIterator cursor = new PermutationIterator(context.permutationGroups.get(g));
			
			// Twice the group size, because the copy helpers can append some values twice before
			// assignFromArray drops the repeats.
			double values[] = new double[cursor.size() * 2];
			
			// For 3,1,4,2,0 with cut values 1 and 2, this builds 3,2,1,4,2,0, and assignFromArray
			// writes 3,2,1,4,0. The end value moves to just before the start value.
			int curCopyCount = copyUntilValue(cursor, parent, cutValueStart, values, 0);
			values[curCopyCount++] = cutValueEnd;
			values[curCopyCount++] = cutValueStart;
			curCopyCount = copyAfterValue(cursor, parent, cutValueStart, values, curCopyCount);
			
			cursor.first();
			assignFromArray(cursor, offspring, values, 0, curCopyCount-1);
		}
	}
	
	private void reverseMutation(Solution offspring, SearchMove m, Solution parent)
		throws COptQuestException
	{
		m.SetSubType(1015);
		
		for (int g=0; g<context.permutationGroups.size(); g++) { // for each group
			chooseCutPoints(parent, g);
			PermutationIterator cursor = new PermutationIterator(context.permutationGroups.get(g));
			double values[] = new double[cursor.size() * 2];
			
			int copyStart    = 0;
			// For 3,1,4,2,0 with cuts 1 and 2, the array becomes 3 | 1,4,2 | 4,2,0. Reversing the
			// middle gives 3,2,4,1,4,2,0, and the repeats are dropped to give 3,2,4,1,0.
			int copyEnd      = copyUntilEither(cursor, parent, cutValueStart, cutValueEnd, values, copyStart);
			int copyStart2   = copyEnd;
			int copyEnd2     = copyBetweenValues(cursor, parent, cutValueStart, cutValueEnd, values, copyStart2);
			int copyEndFinal = copyOutsideValues(cursor, parent, cutValueStart, cutValueEnd, values, copyEnd2);
			
			reverseRange(values, copyStart2, copyEnd2-1);
			cursor.first();
			assignFromArray(cursor, offspring, values, 0, copyEndFinal-1);
		}
	}
	
	/**
	 * Reverses values[s..e] in place, with both ends included; it does nothing when s >= e.
	 */
	private static void reverseRange(double values[], int s, int e) {
		while (s < e) {
			double temp = values[s];
			values[s]   = values[e];
			values[e]   = temp;
			s++;
			e--;
		}
	}
	
	private Solution copyIndividual(Solution parent)
		throws COptQuestException
	{
		Solution offspring = new Solution(context, parent);
		return offspring;
	}
	
	/**
	 * Callers check that the list is non-empty first, since an empty list would give the range
	 * 0..-1.
	 */
	private int randomVariableIndex() {
		return context.random.nextIntRange(0, variables.size()-1);
	}
	
	private static void flipZeroOne(Solution offspring, Solution parent, int index)
		throws COptQuestException
	{
		// Both tests read the parent rather than the offspring, so a 0 turned into 1 is not turned
		// back by the second test. A value near neither 0 nor 1 is left alone.
		if ( CommonUtils.isNearlyEqual(parent.getValueAt(index), 0.0) ) {
			offspring.setValueAt(index, 1.0);
		}
		
		if ( CommonUtils.isNearlyEqual(parent.getValueAt(index), 1.0) ) {
			offspring.setValueAt(index, 0.0);
		}
	}
	
	private void randomIntegerValue(Solution offspring, int index)
		throws COptQuestException
	{
		double upper = context.getVariable(index).GetUpperBound();
		double lower = context.getVariable(index).GetLowerBound();
		
		// The int casts truncate the bounds, so a bound of 2.7 becomes 2.
		offspring.setValueAt(index, context.random.nextDiscrete((int) lower, (int) upper));
	}
	
	private void randomContinuousValue(Solution offspring, int index)
		throws COptQuestException
	{
		double upper = context.getVariable(index).GetUpperBound();
		double lower = context.getVariable(index).GetLowerBound();
		
		// Scales a uniform draw onto the range; a draw of 0.5 with bounds 10..30 gives 20.
		offspring.setValueAt(index, context.random.nextDouble() * (upper - lower) + lower);
	}
	
	private void normalMutateValue(Solution offspring, Solution parent, int index)
		throws COptQuestException
	{
		double upper = context.getVariable(index).GetUpperBound();
		double lower = context.getVariable(index).GetLowerBound();
		
		// The step is one percent of the range times a Gaussian draw; with bounds 0..200, a draw
		// of 1.5 adds 3.
		offspring.setValueAt(index, parent.getValueAt(index)
				+ ((upper - lower) / 100) * context.random.nextGaussian());
	}
	
	private void centralMutateValue(Solution offspring, Solution parent, int index)
		throws COptQuestException
	{
		double upper = context.getVariable(index).GetUpperBound();
		double lower = context.getVariable(index).GetLowerBound();
		double prob;
		
		// Sets the value to the lower bound, the upper bound or the centre of the range.
		
		prob = context.random.nextDouble();
		
		// With GA_MUTATELIMITPROBABILITY at 0.1, draws below 0.1 give the lower bound, draws above
		// 0.9 give the upper bound, and anything else gives the midpoint, which is 20 for bounds
		// 10..30.
		if ( prob < parameters.GA_MUTATELIMITPROBABILITY ) {
			offspring.setValueAt(index, lower);
		}
		else if ( prob > 1.0 - parameters.GA_MUTATELIMITPROBABILITY ) {
			offspring.setValueAt(index, upper);
		}
		else {
			offspring.setValueAt(index, ((upper - lower) / 2.0) + lower);
		}
	}
}
