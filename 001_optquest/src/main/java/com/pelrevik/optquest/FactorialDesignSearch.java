package com.pelrevik.optquest;

import java.util.List;

/** Embodies the factorial design search method */
class FactorialDesignSearch extends SolutionGenerator
{
  /**
   * Collects the variables of type 10 once; every design, level parse and effect calculation
   * indexes this list by position.
   */
  FactorialDesignSearch(CommonUtils problem, double r) 
  {
    super(problem, r);
    variables4 = problem.getVariablesByType(10);
  }

  @Override
  protected boolean hasMoreCandidates()
  {
    return parameters.bDOE;
  }



  /**
   * Each item of the list is one design row: its j-th digit picks the level of the j-th variable,
   * on a grid of list.levels levels.
   */
  void runDesign(DOEExperiment list) throws COptQuestException
  {
    if (!hasMoreCandidates())
    {
      return;
    }

    for (int i = 0; i < list.getNumberOfExperiments(); i++)
    {
      Solution solution = new Solution(context);
      solution.setTag(new SearchMove(30));
      // A row with more digits than there are variables fails in variables4.get; a shorter row
      // leaves the remaining variables unset.
      int[] choices = parseLevels(list, i);
      for (int j = 0; j < choices.length; j++)
      {
        COptQuestVariable var = variables4.get(j);
        double value = levelValue(var, choices[j], list.levels);
        solution.setValue(var, value);
      }
      tryAccept(solution);
    }
  }

  /**
   * Character.getNumericValue maps '0'..'9' to 0..9, so at most ten levels per variable; a letter
   * gives 10 or more and a non-digit gives -1 or -2.
   */
  private int[] parseLevels(DOEExperiment list, int i)
  {
    String item = list.getExperiment(i);
    if (list.spaced)
      item = PlatformUtilities.removeSpaces(item);
    int[] choices = new int[item.length()];
    for (int j = 0; j < item.length(); j++)
    {
      choices[j] = Character.getNumericValue(item.charAt(j));
    }
    return choices;
  }

  /**
   * Uses the tagged design points already in the tracker to estimate each variable's main effect,
   * then proposes three points built from those effects.
   */
  void computeMoves() throws COptQuestException
  {
    if (!hasMoreCandidates())
    {
      return;
    }

    if (variableSet.hasDesignVariables() || variableSet.hasPermutationVariables())
    {
      return;
    }

    // Determine the main effects of each variable
    // list of doe solutions
    // compute the main effects of each variable
    int numVar = variables4.size();
    double[] hiTotal = new double[numVar];
    int[] hiCount = new int[numVar];
    double[] loTotal = new double[numVar];
    int[] loCount = new int[numVar];
    for (int i = 0; i < incumbentTracker.size(); i++)
    {
      Solution solution = incumbentTracker.get(i);
      SearchMove move = solution.getTag();
      // Only solutions tagged 30 by runDesign, enumerateCombinations or buildFactorialDesign count
      // as design points.
      if (move == null)
        continue;

      // only consider DOE points
      if (move.getType() != 30)
      {
        continue;
      }
      // for each variable determine which bounds it's at
      for (int j = 0; j < variables4.size(); j++)
      {
        COptQuestVariable var = (COptQuestVariable) variables4.get(j);
        double value = solution.getValue(var);
        // Both checks run, so if the design bounds coincide one point feeds both totals.
        if (CommonUtils.isNearlyEqual(value, var.GetDOEUpperBound()))
        {
          hiTotal[j] += solution.getPenalizedObjective();
          hiCount[j]++;
        }
        if (CommonUtils.isNearlyEqual(value, var.GetDOELowerBound()))
        {
          loTotal[j] += solution.getPenalizedObjective();
          loCount[j]++;
        }
      }
    }

    // create three new solutions
    Solution solution1 = new Solution(context);
    solution1.setTag(new SearchMove(31));
    Solution solution2 = new Solution(context);
    solution2.setTag(new SearchMove(32));
    Solution solution3 = new Solution(context);
    solution3.setTag(new SearchMove(33));
    double sumOfEffects = 0;
    double[] hiAverage = new double[numVar];
    double[] loAverage = new double[numVar];
    for (int j = 0; j < variables4.size(); j++)
    {
      COptQuestVariable var = (COptQuestVariable) variables4.get(j);
      // A variable never seen at a bound keeps an average of 0, which still enters the effect and
      // the mean.
      if (hiCount[j] != 0)
        hiAverage[j] = hiTotal[j] / hiCount[j];
      if (loCount[j] != 0)
        loAverage[j] = loTotal[j] / loCount[j];
      sumOfEffects += (hiAverage[j] - loAverage[j]);

      // Solution1 takes the better bound of every variable and solution2 the worse one, so the
      // better direction flips with the objective sense.
      if (context.getObjective().IsMinimize())
      {
        if (loAverage[j] < hiAverage[j])
        {
          // set best variable values
          solution1.setValue(var, var.GetDOELowerBound());
          solution2.setValue(var, var.GetDOEUpperBound());
        } else
        {
          solution1.setValue(var, var.GetDOEUpperBound());
          solution2.setValue(var, var.GetDOELowerBound());
        }
      } else
      {
        if (loAverage[j] > hiAverage[j])
        {
          // set best variable values
          solution1.setValue(var, var.GetDOELowerBound());
          solution2.setValue(var, var.GetDOEUpperBound());
        } else
        {
          solution1.setValue(var, var.GetDOEUpperBound());
          solution2.setValue(var, var.GetDOELowerBound());
        }
      }
    }
    // standard deviation
    double sd = 0.0;
    // mean
    double mean = sumOfEffects / numVar;
    for (int i = 0; i < numVar; i++)
    {
      double effect = hiAverage[i] - loAverage[i];
      sd += (effect - mean) * (effect - mean);
    }
    // Sample standard deviation; numVar is at least 2 only if the caller ensures it, since one
    // variable divides by zero here and none divides by zero in the mean.
    sd = Math.sqrt(sd / (numVar - 1));

    // Solution3 pushes only variables whose effect lies more than one deviation from the mean;
    // e.g. effects 1, 2, 9 give mean 4 and sd about 4.4, so only 9 lies outside and goes to the
    // upper bound, the rest to the midpoint.
    for (int j = 0; j < variables4.size(); j++)
    {
      COptQuestVariable var = (COptQuestVariable) variables4.get(j);
      double effect = hiAverage[j] - loAverage[j];
      if (effect > mean + sd)
        solution3.setValue(var, var.GetDOEUpperBound());
      else if (effect < mean - sd)
        solution3.setValue(var, var.GetDOELowerBound());
      else
        solution3.setValue(var, midLevelValue(var));
    }

    tryAccept(solution1);

    tryAccept(solution2);
    tryAccept(solution3);

  }


  @Override
  public void generate() throws COptQuestException
  {
    if (!hasMoreCandidates())
    {
      return;
    }
    buildFactorialDesign(false);

  }

  int maxCount = 8192;

  /**
   * Walks combination indices from i+1 in base r, one digit per variable, lowest digit first; e.g.
   * r = 3 and m = 5 give levels 2, 1, 0, ... Stops after maxCount + 1 accepted samples or at index
   * r^n - 1, and returns the next index so a later call can resume.
   */
  int enumerateCombinations(int r, int i) throws COptQuestException
  {
    int start = 0;
    while (start <= maxCount)
    {
      int m = i + 1;
      Solution sample = new Solution(context);
      sample.setTag(new SearchMove(30));
      // decode the combination index into one level per variable
      for (COptQuestVariable var : variables)
      {
        double value = levelValue(var, m % r, r);
        sample.setValue(var, value);
        m = m / r;
      }

      if (tryAccept(sample))
      {
        start++;
      }
      i++;
      if (i >= Math.pow(r, variables4.size()) - 1)
        break;
    }

    return i;
  }

  // flag true means only check that the design is feasible
  boolean buildFactorialDesign(boolean flag) throws COptQuestException
  {
    int i, run, run1, ipwr0, inexpt, itest, ncolum;
    int[][] ngt = null;
    //Which solution
    int jseq;

    // number of variables for which a design is wanted
    final int nv0 = variables4.size();

    if (nv0 < 2)
    {
      return false;
    }

    // give up if there are too many variables
    if (nv0 > parameters.DOE_MAX_VAR)
    {
      return false;
    }

    ipwr0 = 1;
    // Leaves ipwr0 one past the smallest power with 2^k > nv0; e.g. nv0 = 5 gives ncolum = 3 and
    // inexpt = 8 runs.
    while (Math.pow(2., ipwr0++) <= nv0)
    {
      ;
    }
    ncolum = inexpt = ipwr0 - 1;

    inexpt = (int) Math.pow(2., inexpt);

    combinations = new int[inexpt + 1][];
    for (i = 0; i < inexpt + 1; i++)
      combinations[i] = new int[inexpt + 1];

    ngt = new int[inexpt + 1][];
    for (i = 0; i < inexpt + 1; i++)
      ngt[i] = new int[inexpt + 1];

    // running row offsets into the combinations table, one per subset size
    int[] ibico = new int[inexpt + 1];
    int[] itype = new int[inexpt + 1];

    // Row offsets start at the cumulative subset counts, so the pointer loop stores subsets of
    // each size in their own block of combinations rows.
    initPascalRow(ibico, ncolum);

    // run through the variables
    jseq = 1;
    for (run = 1; run <= inexpt; run++)
    {
      // ip1 is the number of set bits in this run's index
      int ip1 = fillSubset(run - 1, ngt[run], ncolum + 1);
      // Only runs with two or more set bits give an interaction; single bits are the base columns
      // themselves.
      if (ip1 > 1)
      {

        // set pointers into this vark
        int k = 1;
        for (int lll = 1; lll <= ncolum; lll++)
        {
          if (ngt[run][lll] == 1)
          {
            // Rows list the 1-based base columns of the interaction and end at the first 0, which
            // productOfLevels relies on.
            combinations[ibico[ip1]][k++] = lll;
          }
        }
        // increment jseq to point to next solution index
        jseq++;
        ibico[ip1]++;
      }
    }

    // set the column offsets
    buildSubsetCombinations(ncolum, nv0, itype);

    // now generate the combinations
    for (run1 = 1; run1 <= inexpt; run1++)
    {

      Solution sample1 = new Solution(context);
      sample1.setTag(new SearchMove(30));
      Solution sample2 = new Solution(context);
      sample2.setTag(new SearchMove(30));

      int ivset = 0;
      for (int jcase = 1; jcase <= ncolum; jcase++)
      {
        // check for limit on number of variables

        if (ivset >= variables4.size())
        {
          return false;
        }

        COptQuestVariable var = (COptQuestVariable) variables4.get(ivset++);

        // determine the bound based on the design
        if (ngt[run1][jcase] == 1)
        {
          sample1.setValue(var, var.GetDOEUpperBound());
          sample2.setValue(var, var.GetDOELowerBound());

        } else
        {
          sample1.setValue(var, var.GetDOELowerBound());
          sample2.setValue(var, var.GetDOEUpperBound());
        }
      }

      // interaction columns
      for (int lll = ncolum + 1; lll < ncolum + jseq; lll++)
      {
        if (itype[lll] == 0)
          continue;

        // check for limit on number of variables
        if (ivset >= variables4.size())
        {
          return false;
        }

        COptQuestVariable var = (COptQuestVariable) variables4.get(ivset++);

        // The product of the run's marks is 1 only when an even count of the listed columns are
        // unmarked (-1).
        itest = productOfLevels(ngt[run1], combinations[lll]);
        if (itest == 1)
        {
          sample1.setValue(var, var.GetDOEUpperBound());
          sample2.setValue(var, var.GetDOELowerBound());
        } else
        {
          sample1.setValue(var, var.GetDOELowerBound());
          sample2.setValue(var, var.GetDOEUpperBound());
        }
      }


      // accept these designs
      if (flag)
      {
        if (!sample1.isFullyFeasible())
        {
          return false;
        }
        if (!sample2.isFullyFeasible())
        {
          return false;
        }
      } else
      {
        tryAccept(sample1);
        tryAccept(sample2);
      }

    }
    // true indicates success
    return true;

  }

  private int productOfLevels(int[] levels, int[] indices)
  {
    int result = 1, i = 1;
    while (indices[i] != 0)
    {
      result *= levels[indices[i++]];
    }
    return result;
  }

  /**
   * Marks the set bits of n in subset (1-based) and returns how many
   * bits are set; all other positions are cleared to -1.
   */
  private int fillSubset(int n, int[] subset, int subset_count)
  {
    // Positions run from 1; index 0 and every unset position hold -1, the low level used by
    // productOfLevels.
    int inow = 0;

    //clear array before marking it
    for (int m1 = 0; m1 <= subset_count; m1++)
    {
      subset[m1] = -1;
    }

    if (n == 0)
      return 0;

    // mark each set bit
    int m = 1;
    while (n != 0)
    {
      int bit0 = n & 1;
      if (bit0 != 0)
      {
        inow++;
        subset[m] = 1;
      }
      if (m > subset_count)
        break;
      n = n >> 1;
      m++;
    }
    return inow;
  }

  /**
   * Fills jcol with the column assignment of this factorial design and
   * returns the number of variables beyond the base factors.
   */
  private int buildSubsetCombinations(int factors, int nv0, int[] jcol)
  {
    // nnn starts at the last combination row, 2^factors - 1; extra variables are placed from there
    // downward.
    int nnn = (int) Math.pow(2., factors) - 1;
    int iv = nnn;

    int[][] ltemp = new int[nnn + 2][];
    for (int i = 0; i < nnn + 2; i++)
      ltemp[i] = new int[nnn + 2];

    for (int runs1 = 1; runs1 <= iv; runs1++)
      jcol[runs1] = 0;

    // set up the base columns
    for (int itage = 1; itage <= factors; itage++)
      jcol[itage] = itage;

    // skip the highest combination when few extra variables are needed
    if (factors <= 4 && nnn > nv0)
    {
      if (nv0 - factors <= binomial(factors + 1, factors - 1))
        nnn--;
    } else if (factors > 2 && nv0 - factors <= binomial(factors + 1, 4))
    {
      nnn--;
    }

    // assign the extra variables to combination rows, highest first
    for (int ic = nv0; ic >= factors + 1; ic--)
    {
      int loop;
      for (loop = 1; combinations[nnn][loop] != 0; loop++)
      {
        ltemp[ic - factors][loop] = combinations[nnn][loop];
      }
      ltemp[ic - factors][loop++] = ic;
      ltemp[ic - factors][loop] = -1;
      jcol[nnn] = ic;
      nnn--;
    }

    return nv0 - factors;

  }

  /**
   * int arithmetic overflows above 12!, so binomial is only exact for small arguments.
   */
  private int factorial(int n)
  {
    return n == 0 ? 1 : n * factorial(--n);
  }

  private void initPascalRow(int[] ncoefc, int ibcoef)
  {
    ncoefc[0] = 0;
    ncoefc[1] = 1;
    for (int i = 2; i <= ibcoef; i++)
      ncoefc[i] = ncoefc[i - 1] + binomial(ibcoef, i - 1);
  }

  private int binomial(int n, int m)
  {
    return factorial(n) / (factorial(m) * factorial(n - m));
  }

  /**
   * Spaces levels evenly between the design bounds; e.g. bounds 0 and 10 with 3 levels give 0, 5,
   * 10. Levels below 2 divide by zero.
   */
  private double levelValue(COptQuestVariable var, int level, int levels)
  {
    double range = (double) (var.GetDOEUpperBound() - var.GetDOELowerBound()) / (levels - 1);
    double result = var.GetDOELowerBound() + level * range;
    return result;
  }

  private double midLevelValue(COptQuestVariable var)
  {
    return levelValue(var, 1, 3);
  }

  double getVariableCount()
  {
    return variables4.size();
  }

  private int[][] combinations;
  private List<COptQuestVariable> variables4;

  static final int LEVEL_LOW = 1;
  static final int LEVEL_MID = 2;
  static final int LEVEL_HIGH = 3;
}
