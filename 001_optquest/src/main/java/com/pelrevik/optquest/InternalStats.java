/*
 * Holds run statistics in two forms. CalculateStatistics summarises a map of hash buckets of
 * solutions: the total count, the minimum, maximum and truncated average count per bucket, and the
 * 25th and 75th percentiles. It also records the low and high value of each variable across the
 * most populated bucket. The remaining fields are package-visible counters and arrays that other
 * classes update directly, for example adding generator time to slot 21 of generatorTime. Those
 * arrays start null, so CreateGeneratorInfo has to run before any of them is written. The getters
 * return the fields themselves, arrays included, so callers share them rather than receive copies.
 */
package com.pelrevik.optquest;

import java.util.HashMap;
import java.util.Set;

class InternalStats
{
   private HashMap<Integer, HashToSolutions> m_hashMap;
   private int m_solutionCount = 0;
   /**
    * Holds -1 until CalculateStatistics sets it to the number of buckets.
    */
   private int m_hashCount = -1;
   private int m_avgCount = -1;
   /**
    * These starting values ensure the first bucket's count replaces both the minimum and the
    * maximum.
    */
   private int m_minCount = Integer.MAX_VALUE;
   private int m_maxCount = Integer.MIN_VALUE;
   private int m_maxCountKey;
   private double m_percentile25 = 0.;
   private double m_percentile75 = 0.;
   /**
    * Per-bucket solution counts in key iteration order, stored as doubles for
    * Statistics.Percentile.
    */
   private double solutionCounts[];
   private OptQuestDefinition m_Definition;

   /**
    * Per-variable minimum and maximum taken over the largest bucket only, indexed by variable
    * position.
    */
   private double m_varLowValue[];
   private double m_varHighValue[];

   void CalculateStatistics(HashMap<Integer, HashToSolutions> theHashMap, OptQuestDefinition theDef)
   {
      // Each call resets the count fields and their starting values before rescanning, so repeated
      // calls do not accumulate totals.
      m_solutionCount = 0;
      m_hashCount = -1;
      m_avgCount = -1;
      m_minCount = Integer.MAX_VALUE;
      m_maxCount = Integer.MIN_VALUE;
      m_percentile75 = 0;
      
      m_hashMap = theHashMap;
      m_Definition = theDef;
      
      Set<Integer> theKeys = m_hashMap.keySet();

      m_hashCount = theKeys.size();
      
      // With no buckets the method stops here, leaving the minimum and maximum at their starting
      // values and the average at -1.
      if (m_hashCount == 0)
         return;
      
      solutionCounts = new double[m_hashCount];
      int isc = 0;
      
      for (Integer key: theKeys)
      {
         HashToSolutions solutions = m_hashMap.get(key);
         int numSolutions = solutions.getSolutions().size();
         m_minCount = Math.min(m_minCount, numSolutions);
         // The strict comparison keeps the first bucket reached among ties, so which key wins
         // depends on the HashMap's iteration order.
         if (numSolutions > m_maxCount)
         {
            m_maxCount = numSolutions;
            m_maxCountKey = key;
         }
         solutionCounts[isc++] = numSolutions;
         m_solutionCount += numSolutions;
      }
      // Integer division truncates: 10 solutions in 4 buckets give an average of 2.
      m_avgCount = m_solutionCount / m_hashCount;
      
      m_percentile25 = Statistics.Percentile(solutionCounts,.25);
      m_percentile75 = Statistics.Percentile(solutionCounts,.75);
      
      // Getting ready to calculate the min/max for each variable
      int numVars =  m_Definition.getNumberOfVariables();
      m_varLowValue = new double[numVars];
      m_varHighValue = new double[numVars];
      
      for (int i=0;i<numVars;i++)
      {
         // Start at the extremes so the first solution's values replace them.
         m_varLowValue[i] = Double.MAX_VALUE;
         m_varHighValue[i] = -Double.MAX_VALUE;
      }

      // Generate the variable info for the "max" hash.
      HashToSolutions solutions = m_hashMap.get(m_maxCountKey);
      
      for (Solution theSolution: solutions.getSolutions())
      {
         for (int i=0;i<numVars;i++)
         {
            // Values are read by index 0 to numVars-1, using the variable count from the
            // definition.
            m_varLowValue[i] = Math.min(theSolution.getVariableValue(i), m_varLowValue[i]);
            m_varHighValue[i] = Math.max(theSolution.getVariableValue(i), m_varHighValue[i]);
         }
      }
   }
   
   public int getSolutionCount() {return m_solutionCount; }
   public int getHashCount() { return m_hashCount; }
   public int getAverageCount() { return m_avgCount; }
   public int getMinSolutionCount() { return m_minCount; }
   public int getMaxSolutionCount() { return m_maxCount; }
   public double getPercentile25() { return m_percentile25; }
   public double getPercentile75() { return m_percentile75; }
   
   public int getMaxKey() { return m_maxCountKey; }
   /**
    * Reads through m_Definition, which is assigned only in CalculateStatistics, so that method has
    * to have run first.
    */
   public int getNumVariables() { return m_Definition.getNumberOfVariables(); }
   public double[] getVarLowValues() { return m_varLowValue; }
   public double[] getVarHighValues() { return m_varHighValue; }
   
   /**
    * These arrays are null until CreateGeneratorInfo allocates them.
    */
   public long[] getGeneratorTime() { return generatorTime; }
   public int[] getGeneratorFrequency() { return m_GeneratorSuccess; }
   public int[] getGeneratorRefFrequency() { return m_GeneratorRefSuccess; }
   public int[] getGeneratorBestFrequency() { return m_GeneratorBestSuccess; }
   
   public int[] getPermutationGeneratorFrequency() { return m_PGeneratorSuccess; }
   public int[] getPermutationGeneratorRefFrequency() { return m_PGeneratorRefSuccess; }
   public int[] getPermutationGeneratorBestFrequency() { return m_PGeneratorBestSuccess; }
   
   
   /**
    * Allocates only the arrays that are still null, so calling it again keeps counts already
    * gathered. Generator slot indices must stay below 68 and permutation-generator indices below
    * 22.
    */
   void CreateGeneratorInfo()
   {
      if (generatorTime == null)
         generatorTime = new long[68];
      if (m_GeneratorSuccess == null)
         m_GeneratorSuccess = new int[68];
      if (m_GeneratorRefSuccess == null)
         m_GeneratorRefSuccess = new int[68];
      if (m_GeneratorBestSuccess == null)
         m_GeneratorBestSuccess = new int[68];
      
      if (m_PGeneratorSuccess == null)
         m_PGeneratorSuccess = new int[22];
      if (m_PGeneratorRefSuccess == null)
         m_PGeneratorRefSuccess = new int[22];
      if (m_PGeneratorBestSuccess == null)
         m_PGeneratorBestSuccess = new int[22];
   }
   
   public int getNonLinearSuccess() {return nonLinearSuccess;}
   public int getNonLinearFailure() {return nonLinearFailure;}
   
   public int getMILPSuccess() {return m_MILPSuccess;}
   public int getMILPSuccessRemap() {return m_MILPSuccessRemap;}
   public int getMILPSuccessFix() {return m_MILPSuccessFix;}
   public int getMILPSuccessFixRemap() {return m_MILPSuccessFixRemap;}
   public int getMILPSuccessRound() {return m_MILPSuccessRound;}
   public int getMILPSuccessRoundRemap() {return m_MILPSuccessRoundRemap;}
   public int getMILPSuccessMoreTolerant() {return m_MILPSuccessMoreTolerant;}
   public int getMILPFailure() {return m_MILPFailure;}
   public int getMILPInvalid() {return m_MILPInvalid;}

   public int getResourceSuccess() {return m_ResourceSuccess;}
   public int getResourceFailure() {return m_ResourceFailure;}

   public int getSelectionSuccess() {return m_SelectionSuccess;}
   public int getSelectionFailure() {return m_SelectionFailure;}

   public int getTabuSuccess() {return m_TabuSuccess;}
   public int getTabuFailure() {return m_TabuFailure;}

   public int getBoundsSuccess() {return m_BoundsSuccess;}
   public int getBoundsFailure() {return m_BoundsFailure;}
   public int getBoundsInvalid() {return m_BoundsInvalid;}
      
   public int getDuplicateSolutions() {return m_DuplicateSolution;}
   public int getAddedSolutions() {return m_AddedSolution;}
   
   /**
    * Package-private so generators can increment slots and counters without setters; nothing in
    * this class resets them.
    */
   long generatorTime[] = null;
   int m_GeneratorSuccess[] = null;
   int m_GeneratorRefSuccess[] = null;
   int m_GeneratorBestSuccess[] = null;

   int m_PGeneratorSuccess[] = null;
   int m_PGeneratorRefSuccess[] = null;
   int m_PGeneratorBestSuccess[] = null;

   int nonLinearSuccess = 0;
   int nonLinearFailure = 0;

   int m_MILPSuccess = 0;
   int m_MILPSuccessRemap = 0;
   int m_MILPSuccessFix = 0;
   int m_MILPSuccessFixRemap = 0;
   int m_MILPSuccessRound = 0;
   int m_MILPSuccessRoundRemap = 0;
   int m_MILPSuccessMoreTolerant = 0;
   int m_MILPFailure = 0;
   int m_MILPInvalid = 0;

   int m_SelectionSuccess = 0;
   int m_SelectionFailure = 0;

   int m_ResourceSuccess = 0;
   int m_ResourceFailure = 0;

   int m_TabuSuccess = 0;
   int m_TabuFailure = 0;

   int m_BoundsSuccess = 0;
   int m_BoundsFailure = 0;
   int m_BoundsInvalid = 0;
   
   int m_DuplicateSolution = 0;
   int m_AddedSolution = 0;
}
