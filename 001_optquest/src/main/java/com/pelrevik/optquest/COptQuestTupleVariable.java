package com.pelrevik.optquest;

/**
 * Represents a decision variable whose values are taken from a list of tuples.
 */
public class COptQuestTupleVariable extends COptQuestDiscreteVariable 
{

	protected double[] tupleLowerBound;
	protected double[] tupleUpperBound;
	protected double[] tupleRange;
	protected double[][] tuples;
	protected int nTuples;
	protected int nDim;


	/**
	 * Creates a new tuple variable with the given name and tuples. The variable
	 * takes the values 1 to the number of tuples, each value selecting one tuple.
	 *
	 * @param name   Name of the decision variable
	 * @param Tuples Tuples the variable selects from; all must have the same length
	 */
	public COptQuestTupleVariable(String name, double[][] Tuples ) throws COptQuestException    
	{
		// The variable ranges over 1..Tuples.length in steps of 1, so value k selects Tuples[k-1];
		// an empty array gives bounds 1..0.
		super(name, 1.0,(double)Tuples.length, 1.0);
		tuples = Tuples;
		nTuples = Tuples.length;
		// With no tuples, nDim stays 0 and the bound and range arrays stay null, so their getters
		// return null.
		if (nTuples > 0) {
			nDim = Tuples[0].length;
			tupleLowerBound = new double[nDim];
			tupleUpperBound = new double[nDim];
			for (int i = 0 ; i < nDim ; i++) {
				tupleLowerBound[i] = Tuples[0][i];
				tupleUpperBound[i] = Tuples[0][i];
			}
			// Every tuple must match the first tuple's length; a mismatch throws -11095 and the
			// variable is left partly built.
			for (int k = 1 ; k < nTuples ; k++) {
				if (Tuples[k].length != nDim) {
					throw( new COptQuestException(-11095));
				}
				for (int i = 0 ; i < nDim ; i++) {
					tupleLowerBound[i] = Math.min(Tuples[k][i],tupleLowerBound[i]);
					tupleUpperBound[i] = Math.max(Tuples[k][i],tupleUpperBound[i]);
				}
			}
			// Per-dimension spread, e.g. tuples {1,5} and {3,2} give bounds {1,2}, {3,5} and range
			// {2,3}.
			tupleRange = new double[nDim];
			for (int i = 0 ; i < nDim ; i++) {
				tupleRange[i] = tupleUpperBound[i] - tupleLowerBound[i];
			}
		}

	}

	public COptQuestTupleVariable( double[][] Tuples ) throws COptQuestException    
	{
		this("", Tuples );
	}

	public double[] GetTupleLowerBound() {
		return tupleLowerBound;
	}

	public double[] GetTupleUpperBound() {
		return tupleUpperBound;
	}

	public double[] GetTupleRange() {
		return tupleRange;
	}

	public int getTupleSize() {
		return nDim;
	}

	/**
	 * Takes a 1-based variable value and truncates it, so 2.9 selects tuples[1]; the stored row is
	 * returned, not a copy.
	 */
	public double[] getTupleValue(double idx) {
		return tuples[(int) idx - 1];
	}

	/**
	 * Returns the 1-based index of the tuple nearest to pnt by Euclidean distance; on ties the
	 * earliest tuple wins because only a strictly smaller distance replaces it. Requires at least
	 * one tuple.
	 */
	public int getTupleIndex(double[] pnt) {
		int index = 0;
		double distance = getTupleDistance(pnt, tuples[0]);
		for (int k = 1 ; k < nTuples ; k++) {
			double newdistance = getTupleDistance(pnt,tuples[k]);
			if (newdistance < distance) {
				distance = newdistance;
				index = k;
			}
		}
		return(index + 1);
	}

	/**
	 * Euclidean distance over the first nDim coordinates only; both arrays must hold at least nDim
	 * entries.
	 */
	public double getTupleDistance(double[] pnt1, double[] pnt2) {
		double distance = 0.0;
		for (int i = 0 ; i < nDim ; i++) {
			final double dx = (pnt1[i] - pnt2[i]);
			distance = MultiplyAddHelper.multiplyAdd(dx,dx,distance);
		}
		return Math.sqrt(distance);
	}

}
