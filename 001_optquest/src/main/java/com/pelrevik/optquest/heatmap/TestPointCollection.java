package com.pelrevik.optquest.heatmap;

import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Function;

/*
 * A TestPointCollection is a collection of TestPoints that can be
 * iterated over.
 */
public interface TestPointCollection 
   {
   /**
    * Adds points from the underlying source when it is due; returns how many were added.
    */
   public abstract int expand();
   public abstract Iterator<COptQuestKrigTestPoint>  iterator();
   public abstract int size();
   /*
    * Order the points of this Collection.
    */
   public abstract void sort( Comparator<COptQuestKrigTestPoint> order );
   /**
    * Randomly reorders the points, with heavier weights more likely to land near the front.
    */
   public abstract void weightedShuffle( Function<COptQuestKrigTestPoint, Double> getPriority );
   /*
    * How large is a batch of replicates
    * when producing a new Cohort?
    */
   public abstract int  batchSize();
   }
