package com.pelrevik.optquest;

//---------------------------------------------------------------------------
//  class EvaluatedSolutionManager
//  	This class contains the three lists of solutions that have been 
//		returned and are maintained for subsequent re-sorting and use.
//	    Evaluated solutions are placed into either the RejectedSolutions,
//  	FeasibleSolutions, or InfeasibleSolutions.
//		All solutions are maintained in this class, 
//		and the number of solutions in each list is obtained by calling the 
//			GetNumberofX methods on this class.
//
public class EvaluatedSolutionManager 
//
{
	private OptQuestDefinition optQuestDef;
	private SolutionArray feasibleSolutions = null;
	private SolutionArray infeasibleSolutions = null;
	private SolutionArray rejectedSolutions = null;
	
	//-----------------------------------------------------------------------
	// 	EvaluatedSolutionManager (constructor)
	//		Initialize the solution lists.   
	//
	EvaluatedSolutionManager(OptQuestDefinition def) 
	{  
		this.optQuestDef = def; 
		initialize();
	}

	//-----------------------------------------------------------------------
	//	initialize
	//		Create the feasible, infeasible and rejected solution lists.
	//
	private void initialize()
	//
	{
		feasibleSolutions = new SolutionArray(optQuestDef, "FeasibleSolutions");
		infeasibleSolutions = new SolutionArray(optQuestDef, "InfeasibleSolutions");
		rejectedSolutions = new SolutionArray(optQuestDef, "RejectedSolutions");
	}
	
	//-----------------------------------------------------------------------
	//	AddSolution
	//		Add a solution to the list of evaluated solutions.  The solution 
	//		is locked and added to RejectedSolutions, FeasibleSolutions 
	//		or InfeasibleSolutions.
	//
	synchronized void addSolution( Solution sol ) throws COptQuestException
	//
	{
		// The solution is locked before it is filed, so its rejected and feasible flags are read
		// from the locked state; rejected takes precedence over feasible.
		sol.lock();
		if (sol.isRejected())
		{
			rejectedSolutions.add(sol);
		}
		else if (sol.isFeasible()) 
		{
			feasibleSolutions.add(sol);
		}
		else
		{
			infeasibleSolutions.add(sol);
		}
	}  // end of AddSolution	

	//-----------------------------------------------------------------------
	//	addRejectedSolution
	//		Adds a solution to the list of evaluated solutions without taking it off
	//		any list
	//
	synchronized void addRejectedSolution( Solution sol ) throws COptQuestException
	{
		// Unlike addSolution, this files the solution as rejected without consulting its own
		// rejected or feasible flags.
		sol.lock();
		rejectedSolutions.add(sol);
	}
	
	//-----------------------------------------------------------------------
	//  GetNumberofSolutions
	//		Return the number of solutions.
	//
	public synchronized int getNumberOfSolutions()
	//
	{
		// Rejected solutions are not counted here; getEvaluatedSolutionCount adds them on top of
		// this sum.
		return (feasibleSolutions.getNumberOfSolutions() 
			  + infeasibleSolutions.getNumberOfSolutions() );  
	} // end of GetNumberofSolutions

	//-----------------------------------------------------------------------
	//  GetNumberofFeasibleSolutions
	//		Return the number of feasible solutions.
	//
	synchronized int getNumberOfFeasibleSolutions()
	//
	{
		return	feasibleSolutions.getNumberOfSolutions();
	} // end of GetNumberofFeasibleSolutions

	//-----------------------------------------------------------------------
	//  GetNumberofInfeasibleSolutions
	//		Return the number of infeasible solutions.
	//
	synchronized int getNumberOfInfeasibleSolutions()
	//
	{
		return infeasibleSolutions.getNumberOfSolutions(); 
	} // end of GetNumberofInfeasibleSolutions

	//-----------------------------------------------------------------------
	//  GetNumberOfRejectedSolutions
	//		Return the number of rejected solutions.
	//
	synchronized int getNumberOfRejectedSolutions()
	//
	{
		return rejectedSolutions.getNumberOfSolutions();
	} // end of GetNumberOfRejectedSolutions
	
	//-----------------------------------------------------------------------
	//  GetEvaluatedSolutionCount
	//		Return the sum of the number of feasible, infeasible and 
	//		rejected solutions.
	//
	synchronized int getEvaluatedSolutionCount()
	//
	{
		return (getNumberOfSolutions() + getNumberOfRejectedSolutions());
	}
	
	//-----------------------------------------------------------------------
	//  GetNthBestSolution
	//		Return the nthBest solution from the evaluated solutions.
	//		The total list of evaluated solutions is the concatenation of the 
	//		feasible, infeasible and rejected solutions lists.
	//
	synchronized Solution getNthBestSolution(int nthBest)
	//
	{
		Solution theSolution = feasibleSolutions.getNthBestSolution(nthBest);
		if(theSolution == null) 
		{
			// Positions run across the lists in order feasible, infeasible, rejected. With 5
			// feasible and 3 infeasible, nthBest 7 becomes 2 in the infeasible list and nthBest 9
			// becomes 1 in the rejected list.
			int newNth = nthBest - feasibleSolutions.getNumberOfSolutions();
			theSolution = infeasibleSolutions.getNthBestSolution(newNth);
		}
		// Reached both when the infeasible lookup found nothing and when the feasible lookup
		// already succeeded is skipped, since theSolution is then non-null.
		if(theSolution == null) 
		{
			int newNth = nthBest - feasibleSolutions.getNumberOfSolutions()
								 - infeasibleSolutions.getNumberOfSolutions();
			theSolution = rejectedSolutions.getNthBestSolution(newNth);
		}
		return theSolution;
	}

	//-----------------------------------------------------------------------
	//  GetSolutionAt
	//		Like GetNthBestSolution().  No evaluation is performed and 
	//		the solutions will not be sorted.
	//
	synchronized Solution getSolutionAt(int index) throws COptQuestException
	//
	{
		int newIndex;
		Solution theSolution = feasibleSolutions.getSolutionAt(index);
		newIndex = 0;
		if (theSolution == null)
		{
			// Same offset arithmetic as getNthBestSolution, but on unsorted positions; a position
			// past all three lists ends in an exception rather than null.
			newIndex = index - feasibleSolutions.getNumberOfSolutions();
			theSolution = infeasibleSolutions.getSolutionAt(newIndex);
		}
		if (theSolution == null)
		{
			newIndex = index - feasibleSolutions.getNumberOfSolutions()
							 - infeasibleSolutions.getNumberOfSolutions();
			theSolution = rejectedSolutions.getSolutionAt(newIndex);
		}
		if (theSolution == null)
		{
			throw new COptQuestException(-10000, "EvaluatedSolutionManager.GetSolutionAt() solution not found.");
		}
		return theSolution;
	}

	//-----------------------------------------------------------------------
	//  GetBestSolution
	//		Obtains the best solution from feasible solutions.  If this list
	//		is empty, gets best from infeasible.
	//
	public synchronized Solution getBestSolution()
	//
	{
		Solution theBest = feasibleSolutions.getBestSolution();
		if (theBest == null)
		{
			// Rejected solutions are never considered for the best solution.
			theBest = infeasibleSolutions.getBestSolution();
		}
		return theBest;			
	} // end of GetBestSolution

	//-----------------------------------------------------------------------
	//  GetSolutionAtIteration
	//		Obtains a solution from the feasible, infeasible or rejected 
	//		solutions by iteration.
	//
	synchronized Solution getSolutionAtIteration(int iteration)
	//
	{
		Solution theSolution = feasibleSolutions.getSolutionAtIteration(iteration);
		if (theSolution == null)
		{
			theSolution = infeasibleSolutions.getSolutionAtIteration(iteration);
		}
		if (theSolution == null)
		{
			theSolution = rejectedSolutions.getSolutionAtIteration(iteration);
		}
		return theSolution;			
	} // end of GetSolutionAtIteration
		
	//-----------------------------------------------------------------------
	//  getDuplicateSolution
	//		Obtains a solution from the feasible, infeasible or rejected 
	//		solutions by variable values, for checking duplicates.
	//
	synchronized Solution getDuplicateSolution(Solution newSol, double precision) 
	//
	{
		Solution theDup = feasibleSolutions.getDuplicateSolution(newSol, precision);
		if (theDup == null)
		{
			theDup = infeasibleSolutions.getDuplicateSolution(newSol, precision);
		}
		if (theDup == null)
		{
			theDup = rejectedSolutions.getDuplicateSolution(newSol, precision);
		}
		return theDup;			
	} // end of getDuplicateSolution

	//-----------------------------------------------------------------------
	//  countReplicatingSolutions
	//		Returns the number of solutions that are replicating an evaluated solution.
	//
	synchronized int countReplicatingSolutions(Solution sol) 
	//
	{
		// A precision of 0.0 asks for a match on the variable values at zero tolerance.
		Solution theDup = getDuplicateSolution(sol,0.0);
		if (theDup != null)
		{
			return theDup.replicationCount();
		}
		return 0;
	} // end of countReplicatingSolutions

	//-----------------------------------------------------------------------
	//  isDuplicateSolution
	//		Obtains true/false if the solution is a duplicate
	//
	synchronized boolean isDuplicateSolution(Solution newSol, double precision) 
	//
	{
		// Each list is searched in turn and the first match ends the search.
		if (feasibleSolutions.isDuplicateSolution(newSol, precision))
			return true;
		if (infeasibleSolutions.isDuplicateSolution(newSol, precision))
			return true;
		if (rejectedSolutions.isDuplicateSolution(newSol, precision))
			return true;

		return false;
	} // end of isDuplicateSolution

	//-----------------------------------------------------------------------
	//  recalculateFeasibleObjectives
	//		For a frontier multi-objective, recalculate the objective of 
	//		every feasible solution.
	//
	synchronized void recalculateFeasibleObjectives() throws COptQuestException
	{
		if (optQuestDef.isFrontierMultiObjective())
		{
			COptQuestFrontierMultiObjective frontier = 
				(COptQuestFrontierMultiObjective) optQuestDef.getObjective();
			for (int i = 0; i < feasibleSolutions.getNumberOfSolutions(); i++)
			{
				Solution s = feasibleSolutions.getSolutionAt(i);
				frontier.calculateObjective(s);
			}
		}
	}

	//---------------------------------------------------------------------------
	//	recheckSolutions
	//		This method moves solutions between the Feasible, Infeasible and 
	//		Rejected lists after they are checked again.  The Best Solution and 
	//		Worst solution are reset after the solutions are moved

	synchronized void recheckSolutions() throws COptQuestException
	//
	{
		Solution theSolution = null;
		int numSolutions = feasibleSolutions.getNumberOfSolutions();
		// Each loop runs from the last position down to 0 so that removing the current solution
		// does not shift the positions still to be visited.
		for (int isol = numSolutions - 1; isol >= 0; isol--)
		{
			theSolution = feasibleSolutions.getSolutionAt(isol);
			// A solution whose variables no longer fit within a tolerance of 1e-5 goes to the
			// rejected list without its constraints being checked.
			if (!theSolution.areVariablesValid(1e-5))
			{
				feasibleSolutions.removeSolution(theSolution);
				rejectedSolutions.add(theSolution);
			}
			else
			{
				// sometimes variables are changed and string constraints or 
				// solution strings must be reevaluated in order to check them
				for (COptQuestStringConstraint theConstraint :
					 optQuestDef.constraintStrings)
				{
					// String constraints whose equation changed are re-solved for this solution
					// before its constraints are checked, so the check sees current values.
					if (theConstraint.hasEquationChanged())
					{
						theConstraint.solveEquation(theSolution);
					}
				}
				if (!theSolution.areConstraintsValid(false))
				{
					feasibleSolutions.removeSolution(theSolution);
					rejectedSolutions.add(theSolution);
				}
				else if (!theSolution.isFeasible())
				{
					feasibleSolutions.removeSolution(theSolution);
					infeasibleSolutions.add(theSolution);
				}	
				// Objectives are rechecked even when the solution stayed in the feasible list or
				// moved to the infeasible list.
				recheckObjectives(theSolution);
			}
		}
		numSolutions = infeasibleSolutions.getNumberOfSolutions();
		for (int isol = numSolutions - 1; isol >= 0; isol--)
		{
			theSolution = infeasibleSolutions.getSolutionAt(isol);
			if (!theSolution.areVariablesValid(1e-5))
			{
				infeasibleSolutions.removeSolution(theSolution);
				rejectedSolutions.add(theSolution);
			}
			else
			{
				// sometimes variables are changed and string constraints or 
				// solution strings must be reevaluated in order to check them
				for (COptQuestStringConstraint theConstraint :
					 optQuestDef.constraintStrings)
				{
					if (theConstraint.hasEquationChanged())
					{
						theConstraint.solveEquation(theSolution);
					}
				}		
				if (!theSolution.areVariablesValid(1e-5) || !theSolution.areConstraintsValid(false))
				{
					infeasibleSolutions.removeSolution(theSolution);
					rejectedSolutions.add(theSolution);
				}
				else if (theSolution.isFeasible())
				{
						infeasibleSolutions.removeSolution(theSolution);
						feasibleSolutions.add(theSolution);
				}
				recheckObjectives(theSolution);
			}
		}
		
		// now check that the rejected solutions may be feasible now
		numSolutions = rejectedSolutions.getNumberOfSolutions();
		// Rejected solutions are given back to the feasible or infeasible list only when variables
		// and constraints are valid and the solution itself is no longer flagged rejected.
		for (int isol = numSolutions - 1; isol >= 0; isol--)
		{
			theSolution = rejectedSolutions.getSolutionAt(isol);
			recheckObjectives(theSolution);
			// sometimes variables are changed and string constraints or 
			// solution strings must be reevaluated in order to check them
			for (COptQuestStringConstraint theConstraint :
				 optQuestDef.constraintStrings)
			{
				if (theConstraint.hasEquationChanged())
				{
					theConstraint.solveEquation(theSolution);
				}
			}		
			if (theSolution.areVariablesValid(1e-5) && theSolution.areConstraintsValid(false))
			{
				if (!theSolution.isRejected())
				{
					rejectedSolutions.removeSolution(theSolution);
					if (theSolution.isFeasible())
					{
						feasibleSolutions.add(theSolution);
					}
					else
					{
						infeasibleSolutions.add(theSolution);
					}
				}
			}		
		}
		// The moves above disturb the sort order, so both lists are marked unsorted before the
		// best and worst are picked.
		feasibleSolutions.isSorted = false;
		infeasibleSolutions.isSorted = false;
		if (getNumberOfSolutions() >= 1)
		{
			// must sort the solutions so best solution is at position 1
			feasibleSolutions.setNewBest();
			infeasibleSolutions.setNewBest();
			
			// Position 1 is the best; the last position, the count of feasible plus infeasible
			// solutions, is the worst. Rejected solutions never become best or worst.
			Solution newBest = getNthBestSolution(1);
			optQuestDef.setBestSolution(newBest);
			Solution newWorst = getNthBestSolution(getNumberOfSolutions());
			optQuestDef.setWorstSolution(newWorst);
		}
		else
		{
			// With no feasible or infeasible solutions left, the best and worst are cleared rather
			// than left pointing at moved solutions.
			optQuestDef.setBestSolution(null);
			optQuestDef.setWorstSolution(null);
		}
	}

	private void recheckObjectives(
			Solution theSolution) throws COptQuestException
	{
		// A frontier objective is always recalculated; a weighted objective only when it is marked
		// changed.
		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective)
		{
			optQuestDef.getObjective().recalculateObjective(theSolution);
		}
		else if (optQuestDef.getObjective() instanceof COptQuestWeightedMultiObjective)
		{
			if (optQuestDef.getObjective().getChanged())
			{
				optQuestDef.getObjective().recalculateObjective(theSolution);
			}
		}
		// recalculate when any single objective has changed
		for (COptQuestSingleObjective singleObj : optQuestDef.getSingleObjectives())
		{
			if (singleObj.getChanged())
			{
				optQuestDef.getObjective().recalculateObjective(theSolution);
			}
		}	
	}

	//---------------------------------------------------------------------------
	//	solutionUpdated
	//		Notifies the feasible and infeasible lists that a solution 
	//		was updated.
	//
	synchronized void solutionUpdated()
	{
		feasibleSolutions.solutionUpdated();
		infeasibleSolutions.solutionUpdated();
	}

	//---------------------------------------------------------------------------
	//	hashMapAnalysis
	//		This method is for profiling
	//
	synchronized void hashMapAnalysis()
	{
		feasibleSolutions.hashMapAnalysis();
	}

} // end of class EvaluatedSolutionManager
//---------------------------------------------------------------------------
