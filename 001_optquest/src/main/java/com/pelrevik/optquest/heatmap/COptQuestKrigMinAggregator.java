/*
 * Reduces each control-point group from getAllControlPoints to its lowest-mu point, and feeds
 * those points, one per group, into a new evaluator built from the same factory.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;

import java.util.HashMap;

public class COptQuestKrigMinAggregator extends COptQuestKrigAggregator {

    @Override
    public COptQuestKrigEvaluator getAggregatedEvaluator() throws COptQuestException {
        HashMap<String,COptQuestKrigControlPoint[]> sortedPt = this.getAllControlPoints();
        COptQuestKrigEvaluator evaluator =
              new COptQuestKrigEvaluator(this.krigFactory);
        for (COptQuestKrigControlPoint[] pts : sortedPt.values()) {
            COptQuestKrigControlPoint minPt = pts[0];
            for(int i=1; i<pts.length; i++ ) {
                // The strict less-than keeps the first of several equal minima.
                if (pts[i].getMu() < minPt.getMu()) {
                    minPt = pts[i];
                }
            }
            evaluator.add(new COptQuestKrigControlPoint(minPt.getX(),minPt.getMu(),minPt.getStd()));
        }
        return evaluator;
    }
}
