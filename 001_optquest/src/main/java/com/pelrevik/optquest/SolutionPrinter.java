/*
 * Static debug helpers that format solutions and write them to a text log held in a static field.
 * The log is opened on the first write to debug.txt and closed by closeLog. Exceptions while
 * opening, writing or closing are caught and printed as stack traces rather than thrown. Summaries
 * wrap each solution line in a padded index prefix and an objective suffix, and the list and set
 * printers call them for each solution in turn.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class SolutionPrinter
{
  static private final boolean DEBUG_ENABLED = false;

  /**
   * Created lazily by openLog on the first write and reused for all later ones.
   */
  static private TextFile log = null;

  static void printText(String message)
  {
  }

  static void printValue(double value)
  {
  }

  static void printValues(double[] values)
  {
  }

  static void printIndices(int[] indices)
  {
  }

  static void printSolution(Solution solution)
  {
    printSolutionLine(solution, "", "\n");
  }


  /**
   * This method prints only the solution values to a text file.
   */
  static void printSolutionValues(Solution solution)
  {
    try
    {
      if (solution == null)
        return;

      StringBuffer buffer = new StringBuffer();
      // Values are written in the problem's variable order, comma-separated, with a newline after
      // the last one; three variables give v1,v2,v3 followed by a newline.
      ArrayList list = solution.problem.getVariables();
      for (int i = 0; i < list.size(); i++)
      {
        COptQuestVariable var = (COptQuestVariable) list.get(i);
        double value = solution.getValue(var);
        buffer.append(NumberFormatter.formatPrecise(value));
        if (i == list.size() - 1)
          buffer.append("\n");
        else
          buffer.append(',');
      }
      if (log == null)
      {
        openLog();
      }
      log.printText(buffer.toString());
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  static void printSolutionLine(Solution solution, String prefix, String suffix)
  {
  }

  static void printStepSizes(CommonUtils problem)
  {
    StringBuffer buffer = new StringBuffer();
    // Lists only variables of type 2: discrete ones show their step size and the rest a fixed
    // placeholder, each followed by a space.
    for (COptQuestVariable var : problem.getVariablesByType(2))
    {
      if (var instanceof COptQuestDiscreteVariable)
      {
        double stepsize = var.GetStepSize();
        buffer.append(NumberFormatter.formatPrecise(stepsize));
      } else
      {
        buffer.append("      N\\A         ");
      }
      buffer.append(' ');
    }
    String line = buffer.toString();
    try
    {
      if (log == null)
        openLog();
      log.printTextLine("Variable Step Size: " + line);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  static void printSolutionList(SolutionManager2 x)
  {
    for (int i = 0; i < x.size(); i++)
    {
      Solution solution = x.getSolution(i);
      printSolution(solution);
    }
  }

  static void printResult(SolutionPool2 x) throws COptQuestException
  {
    printAllSolutions(x.pool);
  }

  static void printAllSolutions(SolutionManager2 pool) throws COptQuestException
  {
    for (int i = 0; i < pool.size(); i++)
    {
      printSolutionSummary(pool.getSolution(i));
    }
  }

  static void printSolutionSummary(Solution x) throws COptQuestException
  {
    StringBuffer prefix = new StringBuffer();
    prefix.append('(');
    prefix.append(x.getEncodedIndex());
    prefix.append("): ");
    // Left-pads the prefix to at least 10 characters: index 7 gives "(7): ", five characters, so
    // five spaces are added.
    while (prefix.length() < 10)
      prefix.insert(0, ' ');

    StringBuffer suffix = new StringBuffer();
    suffix.append("\n                    Objective: ");
    suffix.append(x.getObjectiveValue());
    suffix.append("/");
    suffix.append(x.getPenalizedObjective());

    // Pads the objective and penalized objective text to 100 characters before the final newline
    // so summaries line up.
    while (suffix.length() < 100)
      suffix.append(' ');

    suffix.append("\n");
    // The tag's description is placed in front of the padded index prefix.
    printSolutionLine(x, x.getTag().describe() + prefix, suffix.toString());
  }

  static void printSolutionSet(Solution base, Solution s1, Solution s2)
    throws COptQuestException
  {
    printText("Solution      :");
    printSolutionSummary(base);
    // The base is always printed; either compared solution may be null and is then skipped along
    // with its heading.
    if (s1 != null)
    {
      printText("    Solution 1:");
      printSolutionSummary(s1);
    }
    if (s2 != null)
    {
      printText("    Solution 2:");
      printSolutionSummary(s2);
    }
  }

  private static void openLog() throws Exception
  {
    log = new TextFile("debug.txt", 1);
  }

  static void closeLog()
  {
    if (log != null)
    {
      try
      {
        log.close();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  static void logException(Throwable e)
  {
  }

  static void logText(String line)
  {
  }
}
