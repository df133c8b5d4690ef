/*
 * Fits a least-squares linear model of objective value against the variable values of the most
 * recently evaluated solutions, then gives the fitted coefficients to the definition's solution
 * mapper to build one new candidate, which is queued as an unevaluated solution. The
 * RegressionGeneratorData passed in records the iteration of the last attempt, so later calls wait
 * for enough new evaluations, and each attempt grows the search parameters' regression multiplier.
 */
package com.pelrevik.optquest;

import com.pelrevik.optquest.Math.LinearAlgebra.Matrix;

import java.util.List;

/**
 * Regression solution generator.  The data class given here, keeps
 * track of the last regression run so that it does not happen too often.
 * 
 *
 */
class Regression extends SolutionGenerator {

	/**
	 * Intercept first, then one coefficient per entry of varList in varList order; rebuilt on each
	 * fit.
	 */
	private double[] coefficients;
	private final List<COptQuestVariable> orVarList;
	private ValueCount ORValueCount[];
	private final RegressionGeneratorData regressionData;
	/**
	 * Window size: the variable count times REGRESSION_MULT, truncated. It is fixed at
	 * construction, so later growth of the multiplier only affects generators built afterwards.
	 */
	private final int numSolutions;
	
	Regression(OptQuestDefinition def, double varPrecision, RegressionGeneratorData regressionData) {
		super(def, varPrecision);
		this.regressionData = regressionData;
		orVarList = def.getVariablesByType(4);
		numSolutions = (int) (varList.size() * searchParams.REGRESSION_MULT);
	}
	
	@Override
	protected boolean isValidGenerator() {
		if(!searchParams.bREGRESSIONANALYSIS)
			return false;
		
		if(modelVariables.hasPermutationVariables())
			return false;
		if (modelVariables.hasOrVariables())
			return false;
		
		return true;
	}
	
	private boolean TimeForRegression() {
		 // Requires more than numSolutions iterations since the last attempt: with the initial
		 // last iteration of -1 and a window of 10, the first fit can happen at iteration 10.
		 if (optQuestDef.currentIteration <= regressionData.lastRegressionIteration+numSolutions) 
			 return false;  //not enough iterations
		 
		 if (varList.size() > searchParams.REGRESSION_MAX_VARIABLES)
			 return false;
		return true;
	}
	
	@Override
	public void generateSolutions() throws COptQuestException {

		if(!isValidGenerator())
			return;
		
		if (!TimeForRegression())
			return;
		
		boolean m_DebugRegression  = false;
		
		if (m_DebugRegression) {
			System.out.println("REGRESSION at " + optQuestDef.currentIteration + "(" + varList.size() + ") ******************************************************************************************************");
		}
		
		int index, solutionBegin, solutionCount;
		solutionBegin = 0;
		solutionCount = evaluatedSet.getNumberOfSolutions();
		// Only the newest numSolutions evaluations are used: with 25 evaluated and a window of 10,
		// indexes 15 to 24 are read.
		if (solutionCount > numSolutions)
			solutionBegin = solutionCount - numSolutions;
		
		if (solutionCount < 2)
			return;

		if (m_DebugRegression) {
			System.out.println(PlatformUtilities.getCurrentTimeString());
			System.out.println("REGRESSION at " + optQuestDef.currentIteration + "(Vars:" + varList.size() + ",Sols=" + numSolutions + ") ******************************************************************************************************");
		}
		
		if (OQRegression2(solutionBegin, solutionCount)) {
			Solution newSol = new Solution(optQuestDef);

			// The mapper is created lazily on the definition and then reused by every later call.
			if (optQuestDef.solutionMapper == null) {
				optQuestDef.solutionMapper = new SolutionMapper(optQuestDef, "SolutionMapper");
				optQuestDef.solutionMapper.Init();
			}

			if(orVarList.size() > 0) {
				for(int ivar=0; ivar < orVarList.size(); ivar++) {
					OrVariable theVar = (OrVariable) orVarList.get(ivar);
					newSol.setVariableValue(theVar, ORValueCount[ivar].getMostPopularValue());
				}
			}
			
			//set the design variables for the new solution.
			if(modelVariables.hasDesignVariables())
				setDesignVariablesBest(newSol);
			
			if (m_DebugRegression) {
				System.out.println(PlatformUtilities.getCurrentTimeString());
				for (int c = 1; c < coefficients.length; c++)
					System.out.print(coefficients[c] + ",");
				System.out.println();
			}
			
			// The new solution is queued only when the mapper turns the coefficients into a
			// solution; otherwise nothing is added.
			if (optQuestDef.solutionMapper.mapSolution(newSol, coefficients)) {
				newSol.setSolutionInfo(new SolutionInfo(23,optQuestDef.currentIteration, refSet.getRefSetSolutions()));
				boolean added = addUnevaluatedSolution(newSol);
				
				if(isDebug) {
					DebugTrace.println("\nRegression added the following solution");
					DebugTrace.printSolution(newSol);
				}

				if (m_DebugRegression) {
					System.out.println("Solution " + added);
					for (index=0; index < optQuestDef.getNumberOfVariables(); index++) {
						System.out.print(newSol.getVariableValue(index) + ",");
					}
					System.out.println();
				}
			}
			else {
				if(isDebug) {
					DebugTrace.println("\nSolutionMapper could not find feasible solution for the following solution from regression.");
					DebugTrace.printSolution(newSol);
				}
			}
		}
		
		// The attempt is recorded even when fitting or mapping failed, and the multiplier grows by
		// half, capped at 5: 2 becomes 3, then 4.5, then 5.
		regressionData.lastRegressionIteration = optQuestDef.currentIteration;
		searchParams.REGRESSION_MULT = (Math.min(1.5 * searchParams.REGRESSION_MULT, 5));
	}
	
	/**
	 * 
	 * @param solutionBegin
	 * @param solutionCount
	 * @return false If an infeasible solution was found while gathering data.
	 * @throws COptQuestException
	 */
	private boolean OQRegression2(int solutionBegin, int solutionCount) throws COptQuestException {
		  //Regression variables.
		  int indexSize = varList.size() + 1;
		  // Rows and columns start at 1, so row 0 and column 0 stay zero. Column 1 holds the
		  // intercept term and columns 2 onward the variables, giving each row varList.size()+2
		  // entries.
		  double [][] matrix = new double[solutionCount-solutionBegin+1][];
		  for (int i = 0; i < solutionCount-solutionBegin+1; i++) {
			  matrix[i] = new double [indexSize+1];
		  }
		  coefficients = new double[indexSize];
		  
		  //build the OR variable counts for the mode of each OR variable.
		  int orVariableCount = orVarList.size();
		  if(orVariableCount > 0) {
			  ORValueCount = new ValueCount[orVariableCount];
			  for(int ivar=0; ivar < orVarList.size(); ivar++) {
				  OrVariable orVar = (OrVariable) orVarList.get(ivar);
				  ORValueCount[ivar] = new ValueCount(orVar);
			  }
		  }
		  
		  int x, y, index;
		  double [] b_arr = new double[solutionCount-solutionBegin+1];
		  for (x = 1, index = solutionBegin; index < solutionCount; index++) {
				Solution solution = evaluatedSet.getSolutionAtIteration(index+1); // iterations start from 1 and solution list is 0 based
				// A missing iteration leaves its row unused, so trailing rows stay all zero and
				// add nothing to the squared error.
				if (solution == null) //Sometime there is a gap in solution.
					continue;
				matrix[x][1] = 1;
				int ivar1 = 0;
				
				for(y = 2; y <= indexSize; y++) {
					//Variable column start at 2
					COptQuestVariable var1 = varList.get(ivar1++);
					matrix[x][y] = solution.getVariableValue(var1);
				}
				b_arr[x] = solution.getObjectiveValue();
				if(orVariableCount > 0) {
					for(int ivar=0; ivar < orVarList.size(); ivar++) {
						OrVariable orVar = (OrVariable) orVarList.get(ivar);
						ORValueCount[ivar].incrementValueCount(solution.getVariableValue(orVar));
					}
					// Only checked when OR variables exist; an infeasible solution abandons the
					// fit and returns false.
					if (!solution.isFeasible())
						return false;
					if (!solution.isValidSolution())
						throw new COptQuestException(-10000, "OQRegression() Solution is not valid.");
				}
				x++;
			}
			
			Matrix A = new Matrix(matrix);
			
			Matrix b = new Matrix(new double[][]{b_arr}).transpose(); //make it an n x 1 matrix
			// The result is a column vector; transposing it gives one row whose entry 0 belongs to
			// the all-zero column 0 and is dropped below.
			double[] sol = A.solveLeastSquares(b).transpose().getArray()[0]; //get it back to an array
			
			//copy the coefficients, discarding the leading unused column
			System.arraycopy(sol, 1, coefficients, 0, sol.length - 1);
			
			return true;
	}
	
	/**
	 * Tallies how often each allowed value of one OR variable appears, to pick its mode.
	 */
	private class ValueCount {
		private double []val;
		private int[]count;
		ValueCount(OrVariable orVar) {
			val = new double[orVar.getNumberOfValues()];
			count = new int[orVar.getNumberOfValues()];
			int i = 0;
			// Enumerates lower bound to upper bound in step increments, with a small tolerance so
			// floating-point drift does not drop the upper bound; the array length caps the count.
			for(double varValue = orVar.GetLowerBound(); i < val.length && varValue <= orVar.GetUpperBound() + 0.00001; varValue += orVar.GetStepSize()) {
				val[i++] = varValue;
			}
		}
		private void incrementValueCount(double Value) throws COptQuestException {
			for(int i = 0; i  <val.length; i++) {
				if( Math.abs(Value - val[i]) < 0.00001) {
					count[i]++;
					return;
				}
			}
			throw new COptQuestException(-10000, "Regression: Or variable value incorrect");
		}
		private double getMostPopularValue() {
			int maxCountIndex = 0, maxCount = count[maxCountIndex];
			for(int i = 0; i < val.length; i++) {
				// Strict comparison keeps the earliest value on ties, and with no counts the lower
				// bound is returned.
				if(count[i] > maxCount) {
					maxCountIndex=i;
					maxCount=count[i];
				}
			}
			return val[maxCountIndex];
		}
	}
}
