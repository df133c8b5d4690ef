/*
 * Fits a kriging surrogate to seed solutions, optimizes it, and offers the best-ranked surrogate
 * optima to tryAccept. generate switches the context search type to INNER_KRIG for the run and
 * back to STANDARD at the end. One search runs at tolerance 1e-4. When refine is set, three more
 * follow at 1e-3, 1e-2 and 1e-1, and each search rebuilds the surrogate with noise scaled by the
 * current tolerance.
 */
package com.pelrevik.optquest;

import java.util.List;

class KrigRefinementStep extends SolutionGenerator {

  protected IterationBudget settings;
  protected List<Solution> points;
  protected boolean refine;

  KrigRefinementStep(CommonUtils engine, double threshold, List<Solution> seeds, IterationBudget budget) {
    super(engine, threshold);
    refine = true;
    points = seeds;
    settings = budget;
    // Overwrites the value set above: refinement runs only when the budget count is zero or
    // negative.
    refine = settings.count <= 0;
  }

  @Override
  protected boolean hasMoreCandidates() {
    return true;
  }

  protected void runSearch(SurrogateOptimizer optimizer) throws COptQuestException {
    optimizer.buildSurrogate();
    optimizer.Optimize();
    int count = 0;
    int accepted = 0;
    int nMax = parameters.KRIG_TOP_N_SOLUTIONS;
    // Stops after KRIG_TOP_N_SOLUTIONS accepted candidates, or when the ranking runs out. Rejected
    // candidates do not count toward the limit.
    while (accepted < nMax) {
      ++count;
      COptQuestSolution bestByRank = optimizer.GetNthBestSolution(count);
      if (bestByRank == null) {
        break;
      }
      Solution candidate = new Solution(context);
      int variableCount = context.getVariableCount();
      for (int i = 0; i < variableCount; ++i) {
        COptQuestVariable variable = context.getVariable(i);
        // User-controlled variables are not copied from the surrogate solution.
        if (!(variable instanceof COptQuestUserControlledVariable)) {
          candidate.setValue(variable, bestByRank.GetVariableValue(variable));
        }
      }
      candidate.setTag(new SearchMove(66));
      if (tryAccept(candidate)) {
        ++accepted;
      }
    }
  }

  @Override
  public void generate() throws COptQuestException {
    if (!hasMoreCandidates()) {
      return;
    }
    COptQuestSearchParameters params = new COptQuestSearchParameters();
    params.bKRIG_GENERATOR = false;
    params.bHANDLE_NONLINEAR = false;
    params.STARTING_VARIABLE_PRECISION = threshold;
    params.ENDING_VARIABLE_PRECISION = threshold;
    params.bAUTOSTOPCYCLES = true;
    context.searchType = CommonUtils.SearchType.INNER_KRIG;
    SurrogateOptimizer optimizer = new SurrogateOptimizer(params, settings.limit);
    optimizer.setup(this.context.getEvaluator(), points);
    optimizer.setTolerance(0.0001D);
    runSearch(optimizer);
    // The three extra searches reuse the same optimizer, and each one rebuilds the surrogate.
    if (refine) {
      optimizer.setTolerance(0.001D);
      runSearch(optimizer);
      optimizer.setTolerance(0.01D);
      runSearch(optimizer);
      optimizer.setTolerance(0.1D);
      runSearch(optimizer);
    }
    // Reached only when no search above throws.
    context.searchType = CommonUtils.SearchType.STANDARD;
  }
}
