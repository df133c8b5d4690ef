package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.IKrigDistance;

import java.util.Iterator;

/*
 * An evaluator keeps track of a set of control points, which is used
 * to build kriging models in the solution space of the optimization.
 */
public interface IKrigEvaluator 
   {
   /**
    * Add a control point to the set used by this evaluator.
    */
   public COptQuestKrigControlPoint add(COptQuestKrigControlPoint sp);
   /**
    * Adds a control point that still lacks an evaluation; such points are listed by
    * unevaluatedIterator rather than iterator.
    */
   public COptQuestKrigControlPoint addUnevaluated(COptQuestKrigControlPoint sp);
   public void remove(COptQuestKrigControlPoint sp);
   public Iterator<COptQuestKrigControlPoint> iterator();
   public Iterator<COptQuestKrigControlPoint> unevaluatedIterator();
   /**
    * Count of control points held by this evaluator.
    */
   public int size();
   
   /**
    * Evaluate a single test point.
    * 
    * @param fp The particular test point that this evaluator
    *    is responsible for evaluating.
    * 
    * @return true if an evaluation was added
    */
   public boolean evaluate(COptQuestKrigEvalPoint fp);
   
   /**
    * Return the distance function being used by this evaluator
    * 
    * @return The distance function being used by this evaluator
    */
   public IKrigDistance getDistanceFunction();
   
   /**
    * Update the evaluator's state.
    */
   public void update();
   }
