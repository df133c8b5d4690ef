/*
 * Holds one candidate location: coordinates x, a value y with absolute and relative error, a
 * revisit count, a rank and a rejected flag. The set methods return this so calls can chain, and
 * equality compares coordinates only.
 */
package com.pelrevik.optquest.heatmap;

public class COptQuestKrigCandidatePoint {
	private final double[] x;
	private double y;
	private double err = 0;
	private double relerr = 0;
	private int n = 0;
	private int rank = 0;
	private boolean rejected = false;

	public COptQuestKrigCandidatePoint(double[] xin) { this.x = xin; }
	/**
	 * When only one error is given, relerr takes the same value as err, just as set(yin, errin)
	 * does.
	 */
	public COptQuestKrigCandidatePoint(double[] xin, double yin, double errin) { this.x = xin; this.y = yin; this.err = errin; relerr = errin; }
	public COptQuestKrigCandidatePoint(double[] xin, double yin, double errin, double relerrin) { this.x = xin; this.y = yin; this.err = errin; relerr = relerrin; }
	/**
	 * Shares the source's x array and copies y and err; the remaining fields keep their initial
	 * values.
	 */
	public COptQuestKrigCandidatePoint(COptQuestKrigCandidatePoint that) { this.x =that.x; this.y = that.y; this.err = that.err; }

	public double[] getX() { return this.x; }
	public double getY() { return this.y; }
	public double getErr() { return this.err; }
	public double getRelErr() { return this.relerr; }
	void setRevisitCount(int count) { this.n = count; }
	/**
	 * Pre-increment, so the first call on a fresh point returns 1.
	 */
	public int addRevisit() { return ++this.n; }
	public int getRevisits() { return this.n; }
	public int getRank() { return this.rank; }
	
	public void setRank(int rank) { this.rank = rank; }
	
	public COptQuestKrigCandidatePoint set(double yin, double errin) {
		this.y = yin;
		this.err = errin;
		relerr  = errin;
		return this;
	}
	
	public COptQuestKrigCandidatePoint set(double yin, double errin, double relerrin) {
		this.y = yin;
		this.err = errin;
		relerr  = relerrin;
		return this;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null) return false;
		if (!(obj instanceof COptQuestKrigCandidatePoint)) return false;

		COptQuestKrigCandidatePoint that = (COptQuestKrigCandidatePoint)obj;
		// Points of different lengths never match; == on doubles treats 0.0 and -0.0 as equal and
		// NaN as unequal to itself.
		if (x.length != that.x.length) return false;
		for (int i = 0; i < x.length; i++)
			if (x[i] != that.x[i]) return false;
		return true;
	}

	/**
	 * A rejected point may be removed through the base set's iterator, whatever its revisit count.
	 */
	public void reject() { this.rejected = true; }

	public boolean isRejected() { return this.rejected; }
}
