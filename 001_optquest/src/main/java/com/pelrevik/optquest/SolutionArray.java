package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A class for storing solutions.
 * 
 * This is an internal class used by the solution generators.
 */
class SolutionArray
{
  private OptQuestDefinition optQuestDef; // a reference to Global definition
  private String mgrName;
  private ArrayList<Solution> solutions=null;
  private Solution bestSolution=null;
  boolean isSorted=false;
  private HashMap<Integer, HashToSolutions> hash;


  /**
   * Construct with the given parameters.
   * 
   * @param   def     The optQuestDef for this search.
   * @param   mgrName The name of the solution manager.
   */
  SolutionArray( OptQuestDefinition def, String mgrName )
  {
    // Construct the solution array
    hash=new HashMap<Integer, HashToSolutions>();
    this.mgrName = mgrName;
    optQuestDef=def;
    solutions = new ArrayList<Solution>();
  }

  /**
   * Add a solution to the array.
   *
   * @param   sol  the solution to add.
   */
  void add( Solution sol ) throws COptQuestException
  {
    // Solutions are kept both in the list and in a bucket keyed by hash value, and the two must
    // stay in step. The caller is expected to have computed the hash already, for example through
    // getDuplicateSolution.
    solutions.add(sol);
    int newHash=sol.getHashValue();
    HashToSolutions solList=(HashToSolutions)hash.get(newHash);
    if(solList!=null)
    {
      solList.addSolution(sol);
    }
    else
    {
      solList=new HashToSolutions(newHash);
      solList.addSolution(sol);
      hash.put(newHash,solList);
    }
    // A new entry may be out of order, so the next getNthBestSolution call re-sorts the list.
    isSorted=false;
    // Only the newly added solution is compared against the best, so removing a solution never
    // lowers bestSolution. setNewBest has to be called to recompute it.
    verifyBestSolution(sol);
  }

  /**
   * Return the current best stored solution.
   */
  Solution getBestSolution()
  {
    return bestSolution;
  }

  int getNumberOfSolutions()
  {
    return solutions.size();
  }

  void removeSolution(Solution sol)
  {
    solutions.remove(sol);
    HashToSolutions solList=(HashToSolutions)hash.get(sol.getHashValue());
    // Removal goes by the solution's current hash value. If that value changed after add, the
    // bucket lookup can miss and the solution stays in its old bucket.
    if(solList!=null)solList.getSolutions().remove(sol);  // both lists will or won't contain the memory location of the solution when remove is called
  }


  /**
   * Return the solution stored at the given index.
   *
   * @param   index   position in the array.
   * @return  the solution at that position, or null if the index is past the end.
   */
  Solution getSolutionAt(int index)
  {
    // A negative index is not caught here and reaches ArrayList.get.
    if(index>solutions.size()-1)return null;
    return (Solution)solutions.get(index);
  }

  /**
   * Return solution with the specified iteration count.
   *
   * @param   iteration   Number of iterations used in this solution.
   * @return  The solution that has the specified number of iterations.
   */
  Solution getSolutionAtIteration( int iteration )
  {
    Solution theSolution;
    Iterator<Solution> i = solutions.iterator();
    while (i.hasNext())
    {
      theSolution = (Solution)i.next();
      if (theSolution.getIteration() == iteration)
      {
        return theSolution;
      }
    }
    // A best solution that has been removed from the list can still be found by its iteration
    // here.
    if (bestSolution != null && bestSolution.getIteration() == iteration)
      return bestSolution;
    return null;
  }


  /**
   * Return the Nth best solution stored.
   *
   * @param   nthBest  which soln you are looking for.
   * @return  the nth best solution we have encountered.
   */
  Solution getNthBestSolution( int nthBest )
  {
    // The list is sorted in place by the natural order of Solution. After this, positions from
    // getSolutionAt follow rank rather than insertion order.
    if( !isSorted )
    {
      Collections.sort(solutions);
      isSorted=true;
    }
    // nthBest is 1-based, so 1 returns the first entry after sorting. Zero, negative values, or
    // values past the size give null.
    if ((nthBest > 0) && ( nthBest<=solutions.size()) )
      return (Solution)solutions.get(nthBest-1);
    else
      return null;
  }


  /**
   * Place the current best solution on top
   */
  void setNewBest()
  {
    bestSolution=getNthBestSolution(1);
  }



  /**
   * Does this solution match a solution already stored?
   *
   * @param      newSol  the solution we are trying to add
   * @param      precision  the precision used to distinguish solutions
   * @return  true (found a matching soln already stored) or  false
   */
  boolean isDuplicateSolution( Solution newSol, double precision)
  {
    return (getDuplicateSolution(newSol,precision) != null);
  }



  /**
   * Does this solution match a solution already stored?
   * Only solutions with the same hash value are compared.
   *
   * @param      newSol  the solution we are trying to add
   * @param      precision  the precision used to distinguish solutions
   * @return  the matching stored solution, or null if none was found
   */
  Solution getDuplicateSolution( Solution newSol, double precision)
  {
    // The hash is recomputed before any early return, so the solution carries a current hash even
    // when no search is done.
    newSol.calculateHashValue();
    // When bDUPLICATESALLOWED is false, no match is ever reported.
    if(!optQuestDef.searchParams.bDUPLICATESALLOWED) return null;
    if(solutions.size()==0)return null; // this is not thread safe - assumed its synchronized outside
    int newHash=newSol.getHashValue();
    HashToSolutions solList=(HashToSolutions)hash.get(newHash);
    if(solList!=null)
    {
      Iterator<Solution> it=solList.getSolutions().iterator();
      Solution theSolution;
      while(it.hasNext())
      {
        theSolution=(Solution)it.next();
        // Only solutions in the same hash bucket are compared, so two solutions within the
        // precision but with different hashes are not treated as duplicates.
        if(newSol.isEqual( theSolution, precision ))
          return theSolution;
      }
    }
    return null;
  }


  /**
   * Check if we have a new "best" solution. This will work for both
   * minimum and maximum searches.
   *
   * @param    s  Solution in question.
   */
  private void verifyBestSolution( Solution s )
  {
    // Does this solution have the best objective value?
    if (bestSolution == null)
    {
      bestSolution = s;
    }
    else if (optQuestDef.getObjective().IsMinimize())
    {
      // keep the solution with the lower objective value
      if (s.getObjectiveValue() < bestSolution.getObjectiveValue())
      {
        bestSolution = s;
      }
    }
    else // must be a maximize
    {
      // keep the solution with the higher objective value
      if (s.getObjectiveValue() > bestSolution.getObjectiveValue())
      {
        bestSolution = s;
      }
    }
  }

  /**
   * Returns the name of the solution manager that created the solution array.
   *
   * @return String with the name of the solution manager.
   */
  String getManagerName()
  {
    return mgrName;
  }

  /**
   * If a solution is updated then the sorted flag has to be reset
   */
  void solutionUpdated()
  {
    // Call this after changing a stored solution's objective, so the next ranking re-sorts.
    isSorted=false;
  }
  
  void hashMapAnalysis()
  {
  optQuestDef.internalStats.CalculateStatistics(hash,optQuestDef);
  }
}
