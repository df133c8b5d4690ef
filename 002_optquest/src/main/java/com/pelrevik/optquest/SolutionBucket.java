/*
 * Collects evaluations in a list; getSolutions returns that live list, so callers' changes show up
 * in the bucket.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class SolutionBucket
{
	SolutionBucket( int p_limit)
	{
		limit = p_limit;
		m_solutions = new ArrayList<Evaluation>();
	}

	private int							limit = 0;
	private ArrayList<Evaluation>		m_solutions;

	ArrayList<Evaluation> getSolutions()
	{
		return m_solutions;
	}

	void addSolution( Evaluation p_sol)
	{
		m_solutions.add( p_sol);
	}
}
