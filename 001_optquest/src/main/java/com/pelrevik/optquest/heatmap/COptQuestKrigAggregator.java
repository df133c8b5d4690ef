/*
 * Gathers several kriging evaluators so a subclass can merge them into one evaluator through
 * getAggregatedEvaluator. getAllControlPoints builds a table keyed by control-point key, with one
 * slot per evaluator. It fills each slot from that evaluator's own evaluated point or, failing
 * that, by asking the evaluator to predict at the key's coordinates. The slot count is taken from
 * the evaluator list when the table is built, so every addEvaluator call must come first.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.IKrigDistance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class COptQuestKrigAggregator {
    
    protected ArrayList<IKrigEvaluator> allEvaluators = new ArrayList<>();
    /**
     * Stays null until the first non-null evaluator is added.
     */
    protected COptQuestKrigFactory krigFactory = null;
    
    
    /**
     * Adds an evaluator to the list.<br>
     * The krig factory is built from the distance function of the first <code>IKrigEvaluator</code> added.<br>
     * @param iKrigEvaluator the evaluator to add; ignored if null
     * @throws COptQuestException
     */
    public void addEvaluator(IKrigEvaluator iKrigEvaluator) throws COptQuestException {
        if (iKrigEvaluator != null) {
            allEvaluators.add(iKrigEvaluator);

            // Only the first evaluator's distance function builds the factory. Later evaluators'
            // distance functions are not consulted.
            if (krigFactory == null) {
                IKrigDistance pkd = iKrigEvaluator.getDistanceFunction();
                krigFactory = new COptQuestKrigFactory(pkd);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected HashMap<String, COptQuestKrigControlPoint[]> getAllControlPoints() throws COptQuestException {
        int krigCount = allEvaluators.size();
        HashMap<String, COptQuestKrigControlPoint[]> evaluated = new HashMap<>();
        HashMap<String, double[]> allX = new HashMap<>();
        for (int i = 0; i < krigCount; i++) {

            IKrigEvaluator krig = allEvaluators.get(i);

            for (Iterator<COptQuestKrigControlPoint> iterator = krig.iterator(); iterator.hasNext();) {
                COptQuestKrigControlPoint cp = iterator.next();
                String key = cp.getKey();
                // The first evaluator that reports a key fixes the coordinates used for it. Later
                // evaluators only fill their own slot in the existing row.
                if (!evaluated.containsKey(key)) {
                    evaluated.put(key, new COptQuestKrigControlPoint[krigCount]);
                    allX.put(key, cp.getX());
                }
                COptQuestKrigControlPoint[] ca = evaluated.get(key);
                ca[i] = new COptQuestKrigControlPoint(cp.getX(), cp.getMu(), cp.getStd());
            }

            // Pending points only reserve a row and fill no slot. Their slots are then produced by
            // interpolation below, like any other gap.
            for (Iterator<COptQuestKrigControlPoint> iterator = krig.unevaluatedIterator(); iterator.hasNext();) {
                COptQuestKrigControlPoint cp = iterator.next();
                String key = cp.getKey();
                if (!evaluated.containsKey(key)) {
                    evaluated.put(key, new COptQuestKrigControlPoint[krigCount]);
                    allX.put(key, cp.getX());
                }
            }
        }

        // fill the missing entries by evaluating each evaluator at the point
        for (String key : evaluated.keySet())
            for (int i = 0; i < krigCount; i++) {
                COptQuestKrigControlPoint[] ca = evaluated.get(key);
                // For example, with two evaluators and a key evaluated only by evaluator 0, slot 1
                // is made by evaluating evaluator 1 at that key's x. A key that is only pending
                // gets both slots this way.
                if (ca[i] == null) {
                    COptQuestKrigEvalPoint evalPoint = new COptQuestKrigEvalPoint(allX.get(key));
                    allEvaluators.get(i).evaluate(evalPoint);
                    ca[i] = new COptQuestKrigControlPoint(evalPoint.getX(), evalPoint.getY(), evalPoint.getErr());
                }
            }


        // Every row now has one non-null entry per evaluator, in the order the evaluators were
        // added.
        return evaluated;
    }
    
    public abstract COptQuestKrigEvaluator getAggregatedEvaluator() throws COptQuestException;
}
