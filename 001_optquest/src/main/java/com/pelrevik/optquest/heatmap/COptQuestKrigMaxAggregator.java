/*
 * Collapses each group of control points from getAllControlPoints to the point with the largest
 * mu, and builds an evaluator holding one such representative per group.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;

import java.util.HashMap;
import java.util.Iterator;

public class COptQuestKrigMaxAggregator extends COptQuestKrigAggregator {

    @Override
    public COptQuestKrigEvaluator getAggregatedEvaluator() throws COptQuestException {
        HashMap<String,COptQuestKrigControlPoint[]> sortedPt = this.getAllControlPoints();
        COptQuestKrigEvaluator evaluator =
              new COptQuestKrigEvaluator(this.krigFactory);
        Iterator<COptQuestKrigControlPoint[]> itr = sortedPt.values().iterator();
        while(itr.hasNext()) {
            COptQuestKrigControlPoint[] pts = (COptQuestKrigControlPoint[]) itr.next();
            COptQuestKrigControlPoint maxPt = pts[0];
            for(int i=1; i<pts.length; i++ ) {
                // The strict comparison keeps the earliest point when several share the top mu.
                if (pts[i].getMu() > maxPt.getMu()) {
                    maxPt = pts[i];
                }
            }
            // Adds a new control point carrying only the winner's x, mu and std; groups are
            // visited in HashMap order, which follows no key order.
            evaluator.add(new COptQuestKrigControlPoint(maxPt.getX(),maxPt.getMu(),maxPt.getStd()));
        }
        return evaluator;
    }
}
