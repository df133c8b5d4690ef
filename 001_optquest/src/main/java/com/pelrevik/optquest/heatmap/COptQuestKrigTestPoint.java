/*
 * Extends the evaluation point with bookkeeping for sampling: a revisit counter, a rank and a
 * one-way rejected flag. Both copy constructors carry all three over, and equals defers to the
 * parent class unchanged.
 */
package com.pelrevik.optquest.heatmap;

public class COptQuestKrigTestPoint extends COptQuestKrigEvalPoint  {

    /**
     * Number of times this test point has been visited
     */
    private int revisits = 0;
    /**
     * Rank stays 0 until setRank assigns one.
     */
    private int rank = 0;
    private boolean rejected=false;

    public COptQuestKrigTestPoint(double[] x){
        super(x);
    }

    public COptQuestKrigTestPoint(double[] x, double std, double mse){
        super(x,std,mse);
    }

    public COptQuestKrigTestPoint(double[] x, double std, double mse, double fTrue) {
        super(x,std, mse, fTrue);
    }

    public COptQuestKrigTestPoint(double[] x, double fEstimate, double std, double fTrue, double mse) {
        super(x,fEstimate,std,fTrue,mse);
    }

    public COptQuestKrigTestPoint(double[] x, double fEstimate, double std, double fTrue, double mse, double contours) {
        super(x,fEstimate,std,fTrue,mse,contours);
    }

    public COptQuestKrigTestPoint(COptQuestKrigTestPoint pt){
        super(pt);
        this.revisits = pt.revisits;
        this.rank = pt.rank;
        this.rejected = pt.rejected;
    }

    public COptQuestKrigTestPoint(COptQuestKrigTestPoint pt, int revisits){
        super(pt, revisits);
        // This object's counter is copied from pt, while the revisits argument goes only to the
        // parent constructor.
        this.revisits = pt.revisits;
        this.rank = pt.rank;
        this.rejected = pt.rejected;
    }

    void setRevisits(int revisits){
        // Package-private, so only classes in this package can overwrite the count directly.
        this.revisits = revisits;
    }

    public int addRevisit(){
        // Pre-increment returns the new count; the first call on a fresh point returns 1.
        return ++revisits;
    }

    public int getRevisits(){
        return revisits;
    }

    public int getRank(){
        return rank;
    }

    public void setRank(int rank){
        this.rank = rank;
    }

    @Override
    public boolean equals(Object o)
    {
        return super.equals(o);
    }

    public void reject(){
        // No method clears the flag, so rejection lasts for the life of this object, and copies
        // made afterwards inherit it.
        rejected = true;
    }

    public boolean isRejected(){
        return rejected;
    }
}
