package com.pelrevik.optquest.heatmap;

/*
 * A TestPointSource supplies a stream of TestPoints
 */
public interface TestPointSource 
   {
   /**
    * Callers check hasNext before next; next may fail once the stream is exhausted.
    */
   public boolean 				hasNext();
   public COptQuestKrigTestPoint next();
   }
