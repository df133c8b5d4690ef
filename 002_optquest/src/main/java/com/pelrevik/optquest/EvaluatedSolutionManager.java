package com.pelrevik.optquest;

import java.util.Comparator;
import java.util.Iterator;

/**
 * This class is used as the central repository for the solutions that are created during the
 * optimization.
 */

class EvaluatedSolutionManager
{
  /*-------------------------------------------------------------
   |  Constructor
   *-------------------------------------------------------------*/
  EvaluatedSolutionManager(ProblemDefinition pd)
    throws COptQuestException
  {
    problem = pd;
  }

  /*-------------------------------------------------------------
   |  initialize
   |
   |  Until initialize() is called, the solution caches are null.
   |  The capacity is at least 3000.
   *-------------------------------------------------------------*/
  void initialize(int C)
    throws COptQuestException
  {
    capacity = Math.max(C, 3000);
    feasibleSolutions = new SolutionCache(problem, "FeasibleSolutions", capacity);
    infeasibleSolutions = new SolutionCache(problem, "InfeasibleSolutions",
                capacity);
    rejectedSolutions = new SolutionCache(problem, "RejectedSolutions", capacity);
  }  /* initialize(int) */


  /*-------------------------------------------------------------
   |  addSolution
   |
   |  Add the input solution to the appropriate cache.
   *-------------------------------------------------------------*/
  void addSolution(Evaluation s, boolean feasible)
    throws COptQuestException
  {
    // Marked cached even when it goes to the rejected cache.
    s.setCached(true);
    if (feasible)
    {
      feasibleSolutions.add(s);
      if (COptQuestException.branchFlag != 0)
        infeasibleSolutions.add(s);
    }
    else
      infeasibleSolutions.add(s);
    trimToCapacity();
  }  /* addSolution(Evaluation, boolean) */


  /*-------------------------------------------------------------
   |  addRejectedSolution
   |
   |  Add the input solution to the cache of rejected solutions.
   *-------------------------------------------------------------*/
  void addRejectedSolution(Evaluation s)
    throws COptQuestException
  {
    s.setCached(true);
    rejectedSolutions.add(s);
  }  /* addRejectedSolution(Evaluation) */


  /*-------------------------------------------------------------
   |  trimToCapacity
   |
   |  Trim the overall solution count to the maximum capacity imposed
   |  on this EvaluatedSolutionManager. If there are more solutions
   |  than the capacity, the worst infeasible or the worst feasible
   |  solution is removed.
   *-------------------------------------------------------------*/
  private void trimToCapacity()
    throws COptQuestException
  {
    if (size() > capacity)
    {
      Evaluation worstInfeasibleSolution = infeasibleSolutions.getWorst();
      Evaluation worstFeasibleSolution = feasibleSolutions.getWorst();
      if ((worstInfeasibleSolution == null) &&
                (worstFeasibleSolution != null))
        feasibleSolutions.remove(worstFeasibleSolution, true);
      if ((worstInfeasibleSolution != null) &&
                (worstFeasibleSolution == null))
        infeasibleSolutions.remove(worstInfeasibleSolution, true);
      if ((worstInfeasibleSolution != null) &&
                (worstFeasibleSolution != null))
      {
        if (worstInfeasibleSolution.getObjectiveValue() < (worstFeasibleSolution.getObjectiveValue()))
        {
          infeasibleSolutions.remove(worstInfeasibleSolution,
                    true);
          if (COptQuestException.branchFlag == 0) return;
        }
        feasibleSolutions.remove(worstFeasibleSolution, true);
      }
    }
  }  /* trimToCapacity() */


  /*-------------------------------------------------------------
   |  size
   |
   |  Return the number of feasible and infeasible solutions.
   *-------------------------------------------------------------*/
  int size()
  {
    return feasibleSolutions.size() +
              infeasibleSolutions.size();
  }  /* .size() */


  /*-------------------------------------------------------------
   |  feasibleCount
   |
   |  Return the number of feasible evaluated solutions.
   *-------------------------------------------------------------*/
  int feasibleCount()
  {
    return feasibleSolutions.size();
  }  /* .feasibleCount() */


  /*-------------------------------------------------------------
   |  infeasibleCount
   |
   |  Return the number of infeasible evaluated solutions.
   *-------------------------------------------------------------*/
  int infeasibleCount()
  {
    return infeasibleSolutions.size();
  }  /* .infeasibleCount() */


  /*-------------------------------------------------------------
   |  getNthBestSolution
   |
   |  Return the Nth best solution. Note that the index is 1 based.
   |  Index 1 retrieves the best solution. The worse solutions
   |  are returned as the index increases.
   *-------------------------------------------------------------*/
  Evaluation getNthBestSolution(int Q)
    throws COptQuestException
  {
    // Ranks run over the caches in turn. With 10 feasible and 4 infeasible solutions, Q = 12 gives
    // infeasible rank 2 and Q = 16 gives rejected rank 2.
    Evaluation Qthbest = feasibleSolutions.getNthBest(Q);
    int offset;

    if (Qthbest == null)
    {
      offset = Q - feasibleSolutions.size();
      Qthbest = infeasibleSolutions.getNthBest(offset);
    }
    if (Qthbest == null)
    {
      offset = Q - feasibleSolutions.size() -
                infeasibleSolutions.size();
      Qthbest = rejectedSolutions.getNthBest(offset);
    }

    // An out-of-range index throws instead of returning null.
    if (Qthbest == null)
      throw new COptQuestException(-10000, "EvaluatedSolutionManager.GetNthBestSolution() solution not found.");
    return Qthbest;
  }  /* getNthBestSolution(int) */


  /*-------------------------------------------------------------
   |  isEmpty
   |
   |  Return true if all of the solution caches are empty.
   *-------------------------------------------------------------*/
  boolean isEmpty()
  {
    return feasibleSolutions.isEmpty() &&
              infeasibleSolutions.isEmpty() &&
              rejectedSolutions.isEmpty();
  }  /* .isEmpty() */


  /*-------------------------------------------------------------
   |  sortFeasible
   |
   |  Sort the feasible solutions according to the input comparator
   *-------------------------------------------------------------*/
  void sortFeasible(Comparator<Evaluation> comparator)
  {
    feasibleSolutions.sortBy(comparator);
  }  /* sortFeasible(Comparator) */


  /*-------------------------------------------------------------
   |  getFeasibleSolutionAt
   |
   |  Return the index-th feasible solution.
   *-------------------------------------------------------------*/
  Evaluation getFeasibleSolutionAt(int index)
    throws COptQuestException
  {
    return feasibleSolutions.getOrderedAt(index);
  }  /* getFeasibleSolutionAt(int) */


  /*-------------------------------------------------------------
   |  getSolutionAt
   |
   |  Return the index-th solution, counting feasible, then
   |  infeasible, then rejected solutions.
   *-------------------------------------------------------------*/
  Evaluation getSolutionAt(int index)
    throws COptQuestException
  {
    Evaluation s = feasibleSolutions.getAt(index);
    int offset;

    if (s == null)
    {
      offset = index - feasibleSolutions.size();
      s = infeasibleSolutions.getAt(offset);
    }
    if (s == null)
    {
      offset = index - feasibleSolutions.size() -
                infeasibleSolutions.size();
      s = rejectedSolutions.getAt(offset);
    }
    if (s == null)
      throw new COptQuestException(-10000, "EvaluatedSolutionManager.GetSolutionAt() solution not found.");
    return s;
  }  /* getSolutionAt(int) */


  /*-------------------------------------------------------------
   |  getBestSolution
   |
   |  Return the best solution no matter if feasible or infeasible.
   *-------------------------------------------------------------*/
  Evaluation getBestSolution()
  {
    // Rejected solutions are never considered. The result is null when both caches are empty.
    Evaluation bestSolution = feasibleSolutions.getBest();

    if (bestSolution == null)
      bestSolution = infeasibleSolutions.getBest();
    return bestSolution;
  }  /* .getBestSolution() */


  /*-------------------------------------------------------------
   |  getNthSolution
   |
   |  Return the nth solution, looking in the feasible, then the
   |  infeasible, then the rejected solutions.
   *-------------------------------------------------------------*/
  Evaluation getNthSolution(int nth)
    throws COptQuestException
  {
    Evaluation s = feasibleSolutions.getNth(nth);

    if (s == null)
      s = infeasibleSolutions.getNth(nth);
    if (s == null)
      s = rejectedSolutions.getNth(nth);
    if (s == null)
      throw new COptQuestException(-12001);
    return s;
  }  /* getNthSolution(int) */


  /*-------------------------------------------------------------
   |  findSolutionWithin
   |
   |  Search through the solutions for one that is within the
   |  tolerance of the input s and return it. If one cannot be
   |  found, return null.
   *-------------------------------------------------------------*/
  Evaluation findSolutionWithin(Evaluation s, double tolerance)
    throws COptQuestException
  {
    Evaluation stored = feasibleSolutions.findWithin(s, tolerance);

    if (stored == null)
      stored = infeasibleSolutions.findWithin(s, tolerance);
    if (stored == null)
      stored = rejectedSolutions.findWithin(s, tolerance);
    return stored;
  }  /* findSolutionWithin(Evaluation, double) */


  /*-------------------------------------------------------------
   |  containsSolutionWithin
   |
   |  Return true iff the input solution already exists within
   |  the evaluated solutions.
   *-------------------------------------------------------------*/
  boolean containsSolutionWithin(Evaluation s, double tolerance)
    throws COptQuestException
  {
    if (feasibleSolutions.containsWithin(s, tolerance))
      return true;
    if (infeasibleSolutions.containsWithin(s, tolerance))
      return true;
    return rejectedSolutions.containsWithin(s, tolerance);
  }  /* containsSolutionWithin(Evaluation, double) */


  /*-------------------------------------------------------------
   |  refreshSolutions
   |
   |  Reprocess all existing solutions against the current set of
   |  constraints. Solutions that become feasible, infeasible or
   |  rejected are moved into the matching cache. Afterwards the
   |  best and worst solutions are passed to the problem.
   *-------------------------------------------------------------*/
  void refreshSolutions()
    throws COptQuestException
  {
    int i;

    for (i = feasibleSolutions.size() - 1;
              i >= 0; i--)
    {
      Evaluation s = feasibleSolutions.getAt(i);

      problem.solutionEvaluator.evaluate(s);
      for (Iterator iterator = problem.stringConstraints.iterator();
                iterator.hasNext();)
      {
        COptQuestStringConstraint sc = (COptQuestStringConstraint)(
                iterator.next());

        if (sc.isRequirement())
          sc.updateRequirementValues(s);
      }  /* for */
      // Fails with a bounds tolerance of 1e-05. A solution outside it goes to rejected.
      if (!s.satisfiesBounds(1e-05) || !s.satisfiesRequirements(false))
      {
        feasibleSolutions.remove(s, false);
        rejectedSolutions.add(s);
        if (COptQuestException.branchFlag == 0)
          continue;
      }
      if (!s.isFeasible())
      {
        feasibleSolutions.remove(s, false);
        infeasibleSolutions.add(s);
      }
    }  /* for */

    for (i = infeasibleSolutions.size() - 1;
              i >= 0; i--)
    {
      Evaluation s = infeasibleSolutions.getAt(i);

      problem.solutionEvaluator.evaluate(s);
      for (Iterator iterator = problem.stringConstraints.iterator();
                iterator.hasNext();)
      {
        COptQuestStringConstraint sc = (COptQuestStringConstraint)(
                iterator.next());

        if (sc.isRequirement())
          sc.updateRequirementValues(s);
      }  /* for */

      if (!s.satisfiesBounds(1e-05) || !s.satisfiesRequirements(false))
      {
        infeasibleSolutions.remove(s, false);
        rejectedSolutions.add(s);
        if (COptQuestException.branchFlag == 0)
          continue;
      }
      if (s.isFeasible())
      {
        infeasibleSolutions.remove(s, false);
        feasibleSolutions.add(s);
      }
    }  /* for */

    for (i = rejectedSolutions.size() - 1;
              i >= 0; i--)
    {
      Evaluation s = rejectedSolutions.getAt(i);

      problem.solutionEvaluator.evaluate(s);

      for (Iterator iterator = problem.stringConstraints.iterator();
                iterator.hasNext();)
      {
        COptQuestStringConstraint sc = (COptQuestStringConstraint)(
                iterator.next());

        if (sc.isRequirement())
          sc.updateRequirementValues(s);
      }  /* for */

      // A rejected solution returns only if it is within bounds, meets the requirements and is not
      // excluded.
      if (s.satisfiesBounds(1e-05))
      {
        if (s.satisfiesRequirements(false) && (!s.isExcluded()))
        {
          rejectedSolutions.remove(s, false);
          if (s.isFeasible())
          {
            feasibleSolutions.add(s);
            if (COptQuestException.branchFlag != 0)
              infeasibleSolutions.add(s);
          }
          else
            infeasibleSolutions.add(s);
        }
      }
    }  /* for */

    // The flags are cleared so that resort rebuilds the order after the moves.
    feasibleSolutions.sorted = false;
    infeasibleSolutions.sorted = false;
    if (size() >= 1)
    {
      feasibleSolutions.resort();
      infeasibleSolutions.resort();
      problem.setBestSolution(getNthBestSolution(1));
      // The worst rank is size(), which counts feasible and infeasible solutions only.
      problem.setWorstSolution(getNthBestSolution(size()));
      if (COptQuestException.branchFlag == 0)
        return;
    }
    // Reached only when no feasible or infeasible solutions remain, which clears the problem's
    // best and worst solutions.
    problem.setBestSolution(null);
    problem.setWorstSolution(null);
  }  /* refreshSolutions() */


  /*-------------------------------------------------------------
   |  resetSearch
   |
   |  Reset the search state of the feasible and infeasible
   |  solution caches.
   *-------------------------------------------------------------*/
  void resetSearch()
  {
    feasibleSolutions.resetSearch();
    infeasibleSolutions.resetSearch();
  }  /* resetSearch() */


  /*-------------------------------------------------------------
   |  finishUpdates
   |
   |  Finish pending updates of the feasible solution cache.
   *-------------------------------------------------------------*/
  void finishUpdates()
  {
    feasibleSolutions.finishUpdates();
  }  /* finishUpdates() */


  private ProblemDefinition problem;
  private SolutionCache feasibleSolutions = null;
  private SolutionCache infeasibleSolutions = null;
  private SolutionCache rejectedSolutions = null;
  private int capacity = -1;

} /* class EvaluatedSolutionManager */
