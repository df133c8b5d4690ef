/*
 * Groups a problem's solutions into an accepted list, an optional predictor-rejected list and an
 * optional nonlinear-rejected list, and moves solutions between them. The accepted list always
 * exists; a() creates the predictor list on demand, and the nonlinear list exists only when
 * bREJECTNONLINEAR is set at construction. Indexed reads, removals and truncation treat accepted
 * followed by predictor-rejected as one list, and duplicate lookups search the lists in turn.
 * a(Solution) needs a() to have been called first, and a(int) needs the nonlinear list.
 */
package com.pelrevik.optquest;

class SolutionSets 
{
	SolutionList2								acceptedSet = null;
  
	/** Holds the solutions that were rejected by the predictor */
	SolutionList2								predictorRejectedSet = null;

	/** Holds the solutions that were rejected by nonlinear constraints
	 * */
	private SolutionList2								nonlinearRejectedSet = null;

	private String label;			// For output
	private int initialSize;		// For building (when demanded) alternate sets
	private int growthSize;

	private ProblemDefinition boss;

	SolutionSets(ProblemDefinition owner, String listLabel, int initialListSize, int listGrowthSize)
		throws COptQuestException
	{
		label = listLabel;
		initialSize = initialListSize;
		growthSize = listGrowthSize;
		boss = owner;
		
		acceptedSet = new SolutionList2(owner, listLabel, initialListSize, listGrowthSize);

		// When the flag is off this list stays null, so a(int) cannot be used and duplicate checks
		// never reach it.
		if (boss.searchParameters.bREJECTNONLINEAR)
			nonlinearRejectedSet = new SolutionList2(owner, listLabel, initialListSize, listGrowthSize);		  
	}
	
	/**
	 * Creates an empty predictor list with the sizes saved by the constructor, replacing any
	 * earlier one.
	 */
	void a() throws COptQuestException
	{
		predictorRejectedSet = new SolutionList2(boss, "Predictor Rejected", initialSize,
			growthSize);
	}
	
	/** Moves the predictor rejected set into the accepted set. */
	void b() throws COptQuestException
	{ 	
		if (predictorRejectedSet == null)
		{
			return;
		}
		
		for (int i = 0; i < predictorRejectedSet.size(); i++ )
		{
			Solution nextSolution = predictorRejectedSet.getSolution( i );
			acceptedSet.insertSolution( nextSolution, 0 );
		}
		// Empties the list but keeps it, so later calls still see a non-null set.
		predictorRejectedSet.truncate( 0 );
	}

	
	/** Moves the first predictor rejected solution back into the accepted set. */
	void c() throws COptQuestException 
	{
		if (predictorRejectedSet == null)
		{
			return;
		}

		if (predictorRejectedSet.size() <= 0)
		{
			return;
		}
		
		Solution dewormSolution = predictorRejectedSet.getSolution( 0 );
		predictorRejectedSet.removeAt( 0 );
		acceptedSet.insertSolution( dewormSolution , 0);
	}

	void a(Solution forbiddenSolution) throws COptQuestException 
	{
		acceptedSet.removeSolution( forbiddenSolution );
		predictorRejectedSet.insertSolution( forbiddenSolution, 0 );
	}
	
	void a(int index)
		throws COptQuestException
	{
		Solution forbiddenSolution = acceptedSet.getSolution( index );
		acceptedSet.removeAt( index );
		nonlinearRejectedSet.insertSolution( forbiddenSolution, 0 );
	}
  
	int d()
	{
		return acceptedSet.size();
	}
	  
	/**
	 * Combined length of the accepted and predictor-rejected lists; nonlinear rejects are not
	 * counted.
	 */
	int e() 
	{
		int result = acceptedSet.size();
		if (predictorRejectedSet != null)
		{
			result += predictorRejectedSet.size();
		}
			
		return result;
	}
	
	void b(Solution fixedSolution) throws COptQuestException
	{
		acceptedSet.insertSolution( fixedSolution, 0 );
	}
	
	void c(Solution rescue) throws COptQuestException
	{
		acceptedSet.addFirstSolution( rescue );
	}
	
	Solution f() throws COptQuestException
	{
		return acceptedSet.removeFirst();
	}
	
	Solution b(int index)
	{
		// Use this to behave as if there were no separate lists.
		
		if (index < acceptedSet.size())
		{
			return acceptedSet.getSolution(index );
		}
			
		// Indexes past the accepted list continue into the predictor list: with 3 accepted, index
		// 4 reads predictor entry 1. Without a predictor list such indexes give null.
		int rejectedIndex = index - acceptedSet.size();
		if (predictorRejectedSet == null)
		{
			return null;
		}
			
		return predictorRejectedSet.getSolution( rejectedIndex );
	}
	
	/**
	 * Uses the same index mapping as b(int), but removes the solution and returns it.
	 */
	Solution c(int index) throws COptQuestException
	{
		if (index < acceptedSet.size())
		{
			return acceptedSet.removeAt(index);			
		}
			
		int rejectedIndex = index - acceptedSet.size();
		if (predictorRejectedSet == null)
		{
			return null;
		}
			
		return predictorRejectedSet.removeAt( rejectedIndex );		
	}
	
	/**
	 * Cuts the combined list to length entries. With 5 accepted, 4 predictor-rejected and length
	 * 7, the accepted list stays whole and the predictor list keeps 2; with length 3, the accepted
	 * list keeps 3 and the predictor list is emptied.
	 */
	void d(int length)
	{
		if (length < acceptedSet.size())
		{
			acceptedSet.truncate( length );
			if (predictorRejectedSet == null)
			{
				return;
			}
				
			predictorRejectedSet.truncate( 0 );
		}
		else
		{
			int rejectedIndex = length - acceptedSet.size();
			if (predictorRejectedSet == null)
			{
				return;
			}
				
			predictorRejectedSet.truncate( rejectedIndex );			
		}		
	}
	
	/**
	 * Searches the accepted list, then the predictor-rejected list; the nonlinear list is searched
	 * only when no predictor list exists.
	 */
	boolean a(Solution querySolution, double equalityThreshold)
	throws COptQuestException
	{
		if (acceptedSet.containsDuplicate( querySolution, equalityThreshold ))
		{
			return true;
		}
		if (predictorRejectedSet != null)
		{
			return predictorRejectedSet.containsDuplicate( querySolution, 
				equalityThreshold );		
		}
		else if (boss.searchParameters.bREJECTNONLINEAR)
		{
			return nonlinearRejectedSet.containsDuplicate( querySolution, 
				equalityThreshold );		
		}
			
		return false;
	}

	/**
	 * This method does a containsDuplicate, but it returns the duplicate when found
	 * @throws COptQuestException
	 */
	Solution b(Solution candidate, double equalityThreshold)
		throws COptQuestException
	{
		
			// Uses the same search order as a(Solution, double), returning the match or null.
			Solution result = acceptedSet.findDuplicate( candidate, equalityThreshold );
			if (result == null)
			{
				if (predictorRejectedSet != null)
				{
					result = predictorRejectedSet.findDuplicate( candidate, equalityThreshold );
				}
				else if (boss.searchParameters.bREJECTNONLINEAR) 
				{
					result = nonlinearRejectedSet.findDuplicate( candidate, equalityThreshold );
				}
				
				return result;
			}
						
			return result;
	}

	/**
	 * Does NO checks; removes the unevaluated solutions that are not valid.
	 */
	void g() throws COptQuestException
	{
		// Walks from the end so a removal does not shift entries not yet checked.
		for (int i = boss.unevaluatedSolutions.size() - 1; i >= 0; i--)
		{
			if (!(boss.unevaluatedSolutions.getSolution(i).isValid()))
			{
				boss.unevaluatedSolutions.removeAt(i);
			}
		}
	}
}
