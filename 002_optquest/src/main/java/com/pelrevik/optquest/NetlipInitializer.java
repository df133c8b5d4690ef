/*
 * Tightens the bounds of the variables the sampler yields by solving one problem per bound, using
 * the solver methods inherited from BaseSolver. initialize resets each variable to its initial
 * bounds and marks it inactive before the base setup runs. initVariableBounds runs an upper pass
 * and then a lower pass, each weighting one variable at a time in the objective and reading its
 * solved value. It then reconciles the two results with any exclusive ranges and writes them back.
 * isConstraintFeasible solves once with every variable weighted and reports whether an optimum
 * exists.
 */
package com.pelrevik.optquest;

class NetlipInitializer extends BaseSolver {
	NetlipInitializer(ProblemDefinition startDefinition,String name) {
		super(startDefinition,name);
		this.m_Definition = startDefinition;		
	}

	@Override
	void initialize() throws COptQuestException {         
	    // Bounds narrowed by an earlier run are put back to their initial ranges before the base
	    // initialization runs.
	    Sampler sampler = new Sampler(m_Definition, 1);
	    sampler.reset();
	    while(sampler.hasNext()) {
	        COptQuestVariable v = sampler.next();
	        v.SetLowerBound(v.getInitialLowerBound());
	        v.SetUpperBound(v.getInitialUpperBound());
	        v.setActive(false);
	    }
	    super.initialize();
	}
	
	void initVariableBounds(boolean bFinalize) throws COptQuestException {
	    Sampler sampler = new Sampler(m_Definition, 1);
	    
	    // One extra slot lets each variable's position, up to sampler.size(), index the arrays
	    // directly.
	    double[] dLowerBoundVector = new double[sampler.size() + 1];
	    double[] dUpperBoundVector = new double[sampler.size() + 1];
	    double dValue;
	    
	    prepareUpperBoundPass();
	    
	    sampler.reset();
	    while(sampler.hasNext()) {
	    	COptQuestVariable v = sampler.next();
	    	int nIndex = v.getPosition();
	        
	        // Enumeration variables always keep their current upper bound, and fixed variables
	        // keep it only when finalizing; neither is solved.
	        if ((v.isFixed() && bFinalize) || v instanceof COptQuestEnumerationVariable) {
	            dUpperBoundVector[nIndex] = v.GetUpperBound();
	        }else {
	            // The first m_iter.size() iterations clear the objective coefficient at positions
	            // 1 through m_iter.size(). The next iteration puts 1.0 at this variable's position
	            // and solves, so only this variable is weighted.
	            for(int nIteration = 1; ;nIteration++) {
	                if (nIteration > m_iter.size()) {
	                    setObjectiveCoefficient(nIndex, 1.0);
	                    solve("Netlip Init Check Variable Bounds Upper");
	                    
	                    if (isOptimal()) {
	                        dValue = getSolutionValue(nIndex);
	                        m_Definition.internalStats.boundSolvedCount++;  
	                    }else if (isUnbounded()) {
	                        dValue = v.GetUpperBound();
	                        m_Definition.internalStats.boundSolvedCount++;  
	                    }else {
	                        dValue = v.GetUpperBound();
	                        m_Definition.internalStats.boundUnsolvedCount++;  
	                    }
	                    
	                    // For a discrete variable the solved value is a step count: 3 steps of 0.5
	                    // above a lower bound of 2 give 3.5.
	                    if (v instanceof COptQuestDiscreteVariable) {  // convert the step count
	                        dValue = dValue * v.GetStepSize() +  // into a variable value
	                            v.GetLowerBound();
	                    }
	                    
	                    // check to see if dValue is really the variable's upper bound.
	                    if (ProblemDefinition.nearlyEqual(dValue, v.GetUpperBound()))
	                        dValue = v.GetUpperBound();
	                    
	                    dUpperBoundVector[nIndex] = dValue;
	                    
	                    break;
	                }else {
	                    setObjectiveCoefficient(nIteration, 0.0);
	                }
	            }
	        }
	    }
	    
	    prepareLowerBoundPass();
	    
	    sampler.reset();
	    while(sampler.hasNext()) {
	    	COptQuestVariable v = sampler.next();
	    	int nIndex = v.getPosition();
	        
	        // Unlike the upper pass, fixed variables skip solving here whether or not bFinalize is
	        // set.
	        if (v.isFixed() || v instanceof COptQuestEnumerationVariable) {
	            dLowerBoundVector[nIndex] = v.GetLowerBound();
	        }else {
	            for(int nIteration = 1; ;nIteration++) {
	                if (nIteration > m_iter.size()) {
	                    setObjectiveCoefficient(nIndex, 1.0);
	                    solve("Netlip Init Check Variable Bounds Lower");
	                    
	                    if (isOptimal()) {
	                        dValue = getSolutionValue(nIndex);
	                        m_Definition.internalStats.boundSolvedCount++;  
	                    }else if (isUnbounded()) {
	                        dValue = v.GetLowerBound();
	                        m_Definition.internalStats.boundSolvedCount++;  
	                    }else {
	                        dValue = v.GetLowerBound();
	                        m_Definition.internalStats.boundUnsolvedCount++;  
	                    }
	                    
	                    if (v instanceof COptQuestDiscreteVariable) {  // convert the step count
	                        dValue = dValue * v.GetStepSize() +  // into a variable value
	                        		v.GetLowerBound();
	                    }
	                    
	                    // check to see if dValue is really the variable's lower bound.
	                    if (ProblemDefinition.nearlyEqual(dValue, v.GetLowerBound())) {
	                        dValue = v.GetLowerBound();
	                    }
	                    
	                    dLowerBoundVector[nIndex] = dValue;
	
	                    break;
	                }else {
	                    setObjectiveCoefficient(nIteration, 0.0);
	                }
	            }
	        }
	    }
	    
	    // Merges the two passes. A variable whose solved upper bound lies below its solved lower
	    // bound is counted and keeps its current bounds.
	    sampler.reset();
	    while(sampler.hasNext()) {
	        COptQuestVariable v = sampler.next();
	        int nIndex = v.getPosition();
	        
	        // check for crossed variable bounds
	        if (dUpperBoundVector[nIndex] < dLowerBoundVector[nIndex]) {
	        	m_Definition.internalStats.crossedBoundCount++;  // count the crossed bound
	        	continue;
	        }
	        
	        // Binary variables take the bounds through their own setters and skip the
	        // exclusive-range handling.
	        if (v instanceof COptQuestBinaryVariable){
	        	((COptQuestBinaryVariable)v).setLowerBoundRaw2(dLowerBoundVector[nIndex]);
	        	((COptQuestBinaryVariable)v).setUpperBoundRaw2(dUpperBoundVector[nIndex]);
	        
	        }else {
	            if (v.GetNumberOfExclusiveRanges() > 0) {
	                for(int nRange = 0; nRange < v.GetNumberOfExclusiveRanges(); nRange++) {
	                    double dLower = v.GetExclusiveLowerBoundAt(nRange);
	                    double dUpper = v.GetExclusiveUpperBoundAt(nRange);
	                    
	                    if (ProblemDefinition.nearlyEqual(dLowerBoundVector[nIndex], dLower))  // if close to the truth, equal
	                        dLowerBoundVector[nIndex] = dLower;
	                    if (ProblemDefinition.nearlyEqual(dLowerBoundVector[nIndex], dUpper))  // if close to the truth, equal
	                        dLowerBoundVector[nIndex] = dUpper;
	                    
	                    if (ProblemDefinition.nearlyEqual(dUpperBoundVector[nIndex], dLower))  // if close to the truth, equal
	                        dUpperBoundVector[nIndex] = dLower;
	                    if (ProblemDefinition.nearlyEqual(dUpperBoundVector[nIndex], dUpper))  // if close to the truth, equal
	                        dUpperBoundVector[nIndex] = dUpper;
	                    
	                    // A bound lying strictly inside an excluded range, beyond a 1e-05 margin,
	                    // is pushed out of it. For the range 2 to 5, a lower bound of 3 becomes 5
	                    // and an upper bound of 4 becomes 2.
	                    if (dLowerBoundVector[nIndex] > dLower + 1e-05 &&
	                        dLowerBoundVector[nIndex] < dUpper - 1e-05)
	                        dLowerBoundVector[nIndex] = dUpper;
	                    
	                    if (dUpperBoundVector[nIndex] > dLower + 1e-05 &&
	                        dUpperBoundVector[nIndex] < dUpper - 1e-05)
	                        dUpperBoundVector[nIndex] = dLower;
	                }
	                // After every range is applied, a lower bound still above the upper bound by
	                // more than 1e-05 fails the whole call with -1202.
	                if (dLowerBoundVector[nIndex] > dUpperBoundVector[nIndex] + 1e-05) {
	                	throw new COptQuestException(-1202);
	                }
	            }
	            v.setLowerBoundRaw(dLowerBoundVector[nIndex]);
	            v.setUpperBoundRaw(dUpperBoundVector[nIndex]);
	        }
	    }
	
	    // when every lower bound equals its upper bound, check that single point for feasibility
	    boolean bBoundsDiffer = false;
	    sampler.reset();
	    while(sampler.hasNext()) {
	        // Variables skipped above as crossed still take part here, using their solved values.
	        int nIndex = sampler.next().getPosition();
	        if (!ProblemDefinition.nearlyEqual(dLowerBoundVector[nIndex], dUpperBoundVector[nIndex])) {
	            bBoundsDiffer = true;
	            break;
	        }
	    }
	
	    if (!bBoundsDiffer) {
	    	// The candidate takes the lower-bound values, which here match the upper ones within
	    	// tolerance. If it fails the feasibility check, the definition's statusCode becomes 12
	    	// before -1201 is thrown.
	    	Evaluation cand = new Evaluation(m_Definition);
	    
	    	sampler.reset();
		    while(sampler.hasNext()) {
		        COptQuestVariable v = sampler.next();
	            int nIndex = v.getPosition();
	            cand.setValue(v, dLowerBoundVector[nIndex]);
	        }    
		        
	
	        if (!cand.isFeasible(false)) {
	            m_Definition.statusCode = 12;
	            throw new COptQuestException(-1201);
	        }
	    }    
	}

	/**
	 * Returns true without solving when the definition has no constraints. Otherwise it puts
	 * coefficient 1.0 on every position m_iter yields, solves once and reports whether the result
	 * is optimal.
	 */
	boolean isConstraintFeasible() throws COptQuestException {
	    if (!m_Definition.hasAnyConstraints()) {
	        return true;
	    }
	    
	    for(m_iter.reset(); m_iter.hasNext();) {
	        int n = m_iter.next().getPosition();
	        double d = 1.0;
	        setObjectiveCoefficient(n, d); 
	    }
	    solve("Netlip Init Is Constraint Feasible");
	    return isOptimal();
	}
}
