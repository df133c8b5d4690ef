package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * A class used by InternalStats to hold the solutions in a hash bucket. 
 */
class HashToSolutions
{
   private int m_hashValue;
   private ArrayList<Solution> m_solutions;

   /**
    * The hash value is only recorded here. Matching solutions to a bucket is left to the caller.
    */
   HashToSolutions(int hashValue)
   {
      m_hashValue = hashValue;
      m_solutions = new ArrayList<Solution>();
   }
   int getHashValue() {return m_hashValue;}
   ArrayList<Solution> getSolutions() {return m_solutions;}
   /**
    * Duplicates are kept, so the same solution may appear more than once in a bucket.
    */
   void addSolution(Solution theSolution) { m_solutions.add(theSolution); }
}
