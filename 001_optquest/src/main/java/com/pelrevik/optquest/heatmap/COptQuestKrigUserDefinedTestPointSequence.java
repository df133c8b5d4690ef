/*
 * Serves a list of test points supplied by the caller, one at a time, through a single iterator
 * created at construction, so the sequence can be walked only once.
 */
package com.pelrevik.optquest.heatmap;

import java.util.Iterator;
import java.util.List;

public class COptQuestKrigUserDefinedTestPointSequence extends AbstractSizedSource {
    private final List<COptQuestKrigTestPoint> points;
    private Iterator<COptQuestKrigTestPoint> iterator;

    public COptQuestKrigUserDefinedTestPointSequence(List<COptQuestKrigTestPoint> points){
        // The list is kept by reference, so size reports its current length, not the number of
        // points left.
        this.points = points;
        this.iterator = this.points.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public COptQuestKrigTestPoint next() {
        return iterator.next();
    }

    @Override
    public int size() {
        return this.points.size();
    }
}
