package com.pelrevik.optquest;

import java.util.ArrayList;

/**
* Implementation of the Sampled Gradient Search procedure.
* 
* Solutions are added with addSolution().  Each call to runSearch()
* moves the current solution toward the best and the most recently
* added solutions, samples a new solution from it and adds that
* solution to the list.
*   
* 
*/
class SampledGradientSearch extends SeedingBase
{
	/**
	* Constructor for this class, builds the object.
	* 
	* @param aDefinition	reference to the problem definition class
	*/
	SampledGradientSearch(ProblemDefinition aDefinition, double aDistributionWidth)
	{
        super(aDefinition, aDistributionWidth); 
	}
	
	/**
	* Runs the Gradient Search algorithm.  Updates the current solution and
	* samples a new point from the current and the latest solution.
	*/
	@Override
	void runSearch() throws COptQuestException
	{
		findBest ();
		// The best found here feeds the velocity update before a new point is sampled.
		updateDistribution (m_Definition.bestEvaluation);
		Evaluation solution = new Evaluation(m_Definition);
		for (m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable		theVariable = m_Iterator.next();	
			double theValue = currentSolution.getValue(theVariable);
			// Requires at least one added solution; with an empty list this index is -1 and get
			// throws.
			double d = solutions.get(solutions.size()-1).getValue(theVariable);
			if (theVariable.isBinary())
			{
				// For binary variables the continuous sum is turned into a probability of choosing
				// 0 with a logistic function, e.g. a sum of 0 gives 0.5.
				double logit = 1.0/(1.0+Math.exp(d+theValue));
				if (m_Definition.random.nextDouble() < logit)
					solution.setValue(theVariable, 0.0);
				else
					solution.setValue(theVariable, 1.0);
			}
			else
			{
				solution.setValue(theVariable, d+theValue);
			}
		}
		BitBuffer bits = new BitBuffer(47);
		Evaluation innerSolution = adjustSolution(m_Definition, solution, bits);
		// Only a solution that adjustSolution returns non-null is kept.
		if (innerSolution != null)
			addSolution (innerSolution);
	}
    
    void addSolution (Evaluation theSolution)
    {
    	solutions.add (theSolution);
    }
    
    void findBest ()
    {
    	// With no solutions bestSolution keeps its previous value.
    	if (solutions.size() <= 0)
    		return;
    	bestSolution = (Evaluation)solutions.get(0);
	    for (int i=1; i<solutions.size(); i++)
	    {
	    	Evaluation anEvaluation = (Evaluation)solutions.get(i);
	    	if (anEvaluation.isBetterThan(bestSolution))
        		bestSolution = anEvaluation;
    	}
    }
    
    void setCurrentSolution (Evaluation aSolution)
    { currentSolution = aSolution; }
    
	void updateDistribution (Evaluation aSolution)
	throws COptQuestException
	{
		if (aSolution == null)
			return;
		// Momentum lies in [0.5, 1); c and d are drawn once per call, so every variable is moved
		// with the same random weights.
		double momentum = 0.5 + m_Definition.random.nextDouble()/2;
		double a = 1.5;
		double b = 1.5;
		double c = m_Definition.random.nextDouble();
		double d = m_Definition.random.nextDouble();
		for (m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable		theVariable = m_Iterator.next();
			double oldValue = currentSolution.getValue(theVariable);
			// currentSolution must have been set and solutions must be non-empty before this is
			// called.
			double top = solutions.get(solutions.size()-1).getValue(theVariable);
			double bottom = aSolution.getValue(theVariable);
			double value = 
			momentum*oldValue
			+ a*c*(bestSolution.getValue(theVariable)-top)
			+ b*d*(bottom-top)
			;
			currentSolution.setValue(theVariable, value);
		}		
	}
    
    private ArrayList<Evaluation>         solutions = new ArrayList<>();
    private Evaluation			currentSolution = null;
    private Evaluation			bestSolution = null;
}
