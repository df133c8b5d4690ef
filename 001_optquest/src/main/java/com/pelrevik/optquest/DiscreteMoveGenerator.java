/*
 * Creates neighbours of the best evaluated solution by changing one variable per neighbour. Binary
 * variables are flipped, design variables get a different value, and discrete variables move one
 * step up and one step down. Each neighbour may be repaired against constraints, is tagged
 * SolutionInfo(28) with the best solution's iteration as its reference, and is queued unevaluated.
 * Variable order comes from an OrderedNumberEngine seeded from the current iteration.
 */
package com.pelrevik.optquest;

/**
 * This class generates solutions using the discrete move operatio 
 *
 */
class DiscreteMoveGenerator extends SolutionGenerator {
	DiscreteMoveGenerator (OptQuestDefinition def, double varPrecision){
		super(def, varPrecision);
	}

	/**
	 * Runs only when the discrete-move flag is set and the problem is pure binary with binary
	 * improvement enabled.
	 */
	protected boolean isValidGenerator(){
		if (searchParams.bDISCRETEMOVE == false)
			return false;
		if (optQuestDef.isPureBinary && searchParams.bBINARYIMPROVEMENTALGORITHMS ){
			return true;
		}else{
			return false;
		}
	}
	
	public void generateSolutions() throws COptQuestException {
		if (!isValidGenerator())
			return;
		
		// move from the leader by +- step size for each variable type
		Solution bestSolution = evaluatedSet.getBestSolution();
		if (bestSolution == null)
			return;

		setHead(true);

		move(bestSolution);
	}

	void move(Solution bestSolution) throws COptQuestException {
		if (optQuestDef.useSelectionMapping || (optQuestDef.isPureBinary && searchParams.bBINARYIMPROVEMENTALGORITHMS) )
			moveOneBinary(bestSolution);
		else
			moveOneDiscrete(bestSolution);
	}
	
	private void moveOneBinary(Solution bestSolution) throws COptQuestException {
		// Makes DISCRETEMOVE_NUMBER copies of the best solution, each flipping the variable at the
		// engine's next index between 0 and 1. Both tests read the value captured before the first
		// write, so a 0 becomes 1 and is not turned back. When the engine returns a negative
		// index, the copy is queued unchanged.
		OrderedNumberEngine ord = new OrderedNumberEngine(23156 * optQuestDef.currentIteration);
		int numModified = 0;
		int v;
		while(numModified < searchParams.DISCRETEMOVE_NUMBER){
			Solution newSol = new Solution(optQuestDef, bestSolution);
			ord.setRange(0, varList.size()-1);
			if ((v = ord.getNext()) >= 0){
				COptQuestVariable var = varList.get(v);
				double value = newSol.getVariableValue(var);
				if (OptQuestDefinition.EPSILON_EQ(value, 0))
					newSol.setVariableValue(var, 1);
				if (OptQuestDefinition.EPSILON_EQ(value, 1))
					newSol.setVariableValue(var, 0);
			}
			add(bestSolution, newSol, null);
			numModified++;
		}
	}

	private void moveOneDiscrete(Solution bestSolution) throws COptQuestException {
		OrderedNumberEngine ord = new OrderedNumberEngine(23156 * optQuestDef.currentIteration);
		ord.setRange(0, varList.size()-1);
		int numModified = 0;
		int v;
		// Each pass takes the next variable index and stops once the engine returns a negative
		// one; variables that are neither design nor discrete add no moves and do not count toward
		// DISCRETEMOVE_NUMBER.
		while(numModified < searchParams.DISCRETEMOVE_NUMBER){
			// create two moves - plus step and minus step
			Solution newSol1 = new Solution(optQuestDef, bestSolution);
			Solution newSol2 = new Solution(optQuestDef, bestSolution);
			if ((v = ord.getNext()) < 0)
				return;
			COptQuestVariable var = varList.get(v);
			if (var instanceof COptQuestDesignVariable){
				// Pick two different values
				double val = bestSolution.getVariableValue(var);
				// Two engines with different seeds each supply the first in-bounds value that
				// differs from the current one; if none differs, that copy keeps the current
				// value.
				OrderedNumberEngine ord2 = new OrderedNumberEngine(25346 * optQuestDef.currentIteration);
				int val2;
				ord2.setRange((int)var.GetLowerBound(), (int)var.GetUpperBound());
				while ((val2 = ord2.getNext()) >= var.GetLowerBound()){
					if (!OptQuestDefinition.EPSILON_EQ(val, val2)){
						newSol1.setVariableValue(var, val2);
						break;
					}
				}
				val = bestSolution.getVariableValue(var);
				ord2 = new OrderedNumberEngine(25226 * optQuestDef.currentIteration);
				ord2.setRange((int)var.GetLowerBound(), (int)var.GetUpperBound());
				while ((val2 = ord2.getNext()) >= var.GetLowerBound()){
					if(!OptQuestDefinition.EPSILON_EQ(val, val2)){
						newSol2.setVariableValue(var, val2);
						break;
					}
				}
				add(bestSolution, newSol1, var);
				add(bestSolution, newSol2, var);
				numModified++;
			}else{
				if (var instanceof COptQuestDiscreteVariable){
					double val = bestSolution.getVariableValue(var);
					// Example: value 3 with step 0.5 gives neighbours 3.5 and 2.5.
					newSol1.setVariableValue(var, val + var.GetStepSize());
					newSol2.setVariableValue(var, val - var.GetStepSize());
					add(bestSolution, newSol1, var);
					add(bestSolution, newSol2, var);
					numModified++;
				}
			}
					
		}
	}

	/**
	 * Repair runs only for a single-variable move on a constrained model without selection
	 * mapping: changeSolutionForMapping is retried with iter 2, 3, ... until the solution is
	 * valid. The solution is dropped rather than queued if a repair fails or iter passes 100 times
	 * the variable count, which allows 499 tries for 5 variables.
	 */
	private void add(Solution bestSolution, Solution newSol, COptQuestVariable var) throws COptQuestException {
		if (var != null && optQuestDef.hasConstraints() && !optQuestDef.useSelectionMapping){
			int iter = 1;
			while(!newSol.isValidSolution()){
				iter++;
				if (iter > 100*optQuestDef.getNumberOfVariables())
					return;
				if (!changeSolutionForMapping(newSol, iter, var))
					return;
			}
		}
		SolutionInfo info = new SolutionInfo(28);
		info.addReferenceSolution(bestSolution.getIteration());
		newSol.setSolutionInfo(info);
		addUnevaluatedSolution(newSol);
	}

}
