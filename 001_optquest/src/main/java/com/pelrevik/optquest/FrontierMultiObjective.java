package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/*******************************************************************************
 * Functionality for moving along the pattern frontier for multi-objective scatter search
 */
class FrontierMultiObjective
{
	/**
	 * Tracks the undominated (pattern frontier) solutions and cycles through phases: -1 scores by
	 * dominance, 0 to n-1 optimize one objective each, n and above run a gap search that weights
	 * components against targets.
	 */
	private COptQuestFrontierMultiObjective             multiObj;
	private ArrayList<Solution>                  undominated = new ArrayList<Solution>();
	private MultiObjectiveGapFinder              multiobjGapFinder;
	
	private int                                  numberOfPhaseSwitches = 0;     
    private int                                  multiobjPhase = 0;                  
    private int                                  multiobj_phaseStartingIteration = -1;
    private boolean                              multiobj_addNewUnevaluated = true;
    private int                                  iterationsPerPhase = 0;
    private int                                  phaseReset = 0;
    private int                                  multiobjCyclesCompleted = 0;
    
    private boolean                              validUndominatedObjRanges = false;
    private double[]                             minObjs;
    private double[]                             maxObjs;
    private ArrayList<Double[]>                  undominatedObjRanges = new ArrayList<>();
    private double                               smallObjectiveCoefficient = 0.000001;
    
    private Map<Integer, Integer>                solutionsInPhase = new HashMap<>();
    
    /***************************************************************************
    *
    */
    FrontierMultiObjective(COptQuestFrontierMultiObjective obj)
    {
    	multiObj = obj;
    }
    
	/***************************************************************************
	*
	*/
    void initialize(OptQuestDefinition optQuestDef)
    {
    	// A full cycle allows twice as many phase switches as there are objectives, plus one more
    	// for each cycle already completed, so cycles lengthen over time.
    	this.phaseReset = 2*multiObj.GetObjectiveCount();
        int maxIteration = optQuestDef.numberOfExpectedIterations();
        
        // determine correct multi-objective iteration count per objective
        this.iterationsPerPhase = (int)(maxIteration/multiObj.GetObjectiveCount()*optQuestDef.searchParams.MULTI_PERCENTSTART);
        // at least three iterations' worth of parallel solutions per phase
        this.iterationsPerPhase = Math.max(iterationsPerPhase, 3*optQuestDef.getParallelSolutionsCount());
		// Integer division happens before the MULTI_PERCENTSTART factor, so with 10 expected
		// iterations and 3 objectives this is 3*percent, not 3.33*percent.
		if (iterationsPerPhase<=0)	// in the case of iterationsPerObjective<1
			iterationsPerPhase=1;
    }

	
	/***************************************************************************
	* Calculates the objective for the passed solution
	*  For -1 phase, uses dominance
	*  For 0-(n-1) phases, uses single objective
	*  For n phase (num_objectives), uses multi-objective components
	*/
	void calculateObjective(OptQuestDefinition optQuestDef, Solution sol) throws COptQuestException
	{
		// Every branch writes its score into the solution's main objective, replacing any earlier
		// value.
		double			objValue = 0;
		
		// calculate objective per solution type and phase
		if (this.multiobjPhase<0)
		{
			// -1 phase does dominance
			objValue = this.calculateDominance(optQuestDef, sol);
		}
		else if (this.multiobjPhase<this.multiObj.GetObjectiveCount())
		{
			// 0-(numObj-1) phase     is single objective      including initial
			for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
			{
				COptQuestSingleObjective obj = this.multiObj.GetObjectiveAt(o);
				// The primary objective for this phase counts at full weight and every other
				// objective at smallObjectiveCoefficient, which only breaks ties. An objective
				// whose direction differs from the combined objective's is subtracted so that it
				// pulls the same way.
				if ( this.multiObj.IsMinimize()!=obj.IsMinimize() )
				{	// if both are not in same direction, negate one of them
					// the objective of primary objective is allowed to obscure smaller objective values
					if (this.multiobjPhase==o)
						objValue -= sol.getObjectiveValue(obj);
					else
						objValue -= this.smallObjectiveCoefficient*sol.getObjectiveValue(obj);
				}
				else		// both maximizing or both minimizing
				{
					if (this.multiobjPhase==o)
						objValue += sol.getObjectiveValue(obj);
					else
						objValue += this.smallObjectiveCoefficient*sol.getObjectiveValue(obj);
				}
			}
			// Single-objective phases still record components, with all targets set to 0, so the
			// solution carries comparable data in every phase.
			this.initialPhaseComponents(optQuestDef, sol);
		}
		else
		{
			// combine the multi-objective components into a weighted objective
            MultiObjectiveComponents comp = this.calculateComponents(optQuestDef, sol);
            
			double p0 = 0.0;				// coefficient of Z(0)
			// q0a, q0b and domC stay at 0, so only cfx and Multq*U0*z0 contribute. The za, zb and
			// dominance components are computed but carry no weight here.
			double q0a = 0.0;				// coefficient of Z(a)
			double q0b = 0.0;				// coefficient of Z(b)
			double domC = 0.0;				// coefficient of dominance component
			double cfxC = 0.0;
			double Multq = 0.0;
			double   U0 = comp.sumTargets();
			Multq =100.0;

			// With targets summing to 1.5, p0 is 150, so z0 outweighs cfx, which has a coefficient
			// of 1.
			p0 = Multq*U0;

	  		q0b = 0.0;
			
			cfxC = 1.0;						// multiplies CFX
			
			objValue += cfxC * comp.cfx;
			objValue += p0 * comp.z0;
			objValue += q0a * comp.za;
			objValue += q0b * comp.zb;
			objValue += domC * comp.dominance;
		}
		sol.setObjectiveValue(optQuestDef.getObjective(), objValue);
	}

	
	/***************************************************************************
	*/
	ArrayList<COptQuestSolution> getPatternFrontier()
    { 
		return this.translatePatterFrontier(this.undominated); 
    }
    
	boolean isOnPatternFrontier(Solution sol)
    { 
		// Solutions are matched by iteration number, not by identity or objective values.
		for(Solution frontierSol : undominated)
			if (frontierSol.getIteration()==sol.getIteration())
				{	return true;  }
		return false;
    }

	void finalPhase(OptQuestDefinition optQuestDef)
    {	this.setPhase(-1, optQuestDef.currentIteration);  }

	private int getPhase()
	{	return this.multiobjPhase;  }
	
	
	/***************************************************************************
	* for a single objective - may be used to cycle through objective phases
	*/
	ArrayList<COptQuestSolution> getPatternFrontier(COptQuestSingleObjective obj)
	{
		// This sorts the shared undominated list in place, so its order changes for every caller.
		Collections.sort(this.undominated, new FrontierMultiObjective.ObjectiveComparator(obj));
		return translatePatterFrontier(this.undominated);
	}
	
	/***************************************************************************
	*
	*/
    void multiObjectiveReset(OptQuestDefinition optQuestDef)
    { 
    	optQuestDef.getSolutionFactory().clearReferenceSet(); 
    }
    
	/***************************************************************************
	*
	*/
	boolean hasObjectiveRange()
	{	return this.minObjs!=null;  }
	
	/***************************************************************************
	*
	*/
	double getMinObjective(int index)
	{
		// Throws a NullPointerException if called before updateObjectiveRanges has created the
		// arrays; an index past the end returns -1.
		if(index<minObjs.length)
			return this.minObjs[index];
		else
			return -1;
	}
	
	/***************************************************************************
	*
	*/
	double getMaxObjective(int index)
	{
		if(index<maxObjs.length)
			return this.maxObjs[index];
		else
			return -1;
	}
	
	/***************************************************************************
	*
	*/
	double getObjectiveRange(int index)
	{	return getMaxObjective(index)-getMinObjective(index);  }
	
	/***************************************************************************
	*
	*/
	double calculateMultiObjectiveTarget(int objIndex) throws COptQuestException
	{	return this.multiobjGapFinder.calculateTarget(objIndex);  }

	/***************************************************************************
	*/
	void updateObjectiveRanges(OptQuestDefinition optQuestDef, Solution sol) throws COptQuestException
	{
		// The ranges start at +/- infinity, so the first solution sets both min and max.
		if (minObjs==null)
		{
			minObjs = initializeObjRange(multiObj, true);
			maxObjs = initializeObjRange(multiObj, false);
		}
		// The && short-circuits, so the coefficient is only checked when some range actually
		// widened. A smaller coefficient changes every stored score, so all evaluated feasible
		// solutions are rescored.
		if ( updateObjRanges(multiObj, minObjs, maxObjs, sol) && 
				adjustObjectiveCoefficient(minObjs, maxObjs) )
		{	optQuestDef.getQueueEvaluated().recalculateFeasibleObjectives();  }   // the coefficient changed, so all objectives are recalculated
	}
	
	/***************************************************************************
	 *
	*/					
	boolean isAddNewUnevaluated() 
	{	return this.multiobj_addNewUnevaluated;  }
    
	/***************************************************************************
    * check phase every iteration
    */
    void calculatePhase(OptQuestDefinition optQuestDef)
    {
    	// Nothing happens until the phase has lasted iterationsPerPhase. Once it reaches
    	// MULTI_MAXPERPHASE times that length, new unevaluated solutions are switched off;
    	// setPhase turns them back on.
    	if ( optQuestDef.currentIteration >= this.getPhaseStartingIteration()+iterationsPerPhase )
			{
				// once the phase has run MULTI_MAXPERPHASE times its length, no new unevaluated solutions are added
				int high = iterationsPerPhase*optQuestDef.searchParams.MULTI_MAXPERPHASE;
				if ( optQuestDef.currentIteration >= this.getPhaseStartingIteration()+high)
					{
						this.setAddNewUnevaluated(false);
					}
			}
    }
    

	
	/***************************************************************************
    *   undominated             //how close
    */
	boolean isUndominated(Solution sol, ArrayList<Double> howClose) throws COptQuestException
    {  
	    	
	    	/// The following (valid rang, etc needs to be more efficiently 
	    	/// done at the point the undominated list is produced so it is not repeated
	    	
	           if ( !this.validUndominatedObjRanges )
	        	{
	        		this.undominatedObjRanges = new ArrayList<>();
	        		// initialize the array list 
	        		for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
	        		{
	        			Double[] range = new Double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
	        			this.undominatedObjRanges.add(range);
	        		}
	        		// generate a min and a max combo for each objective
	        		for(int i=0; i<this.undominated.size(); ++i)
	        		{
	        			Solution compSol = this.undominated.get(i);
	        			// This early return leaves validUndominatedObjRanges false and the ranges
	        			// partly filled, so the next call rebuilds them.
	        			if(compSol.getIteration()==sol.getIteration()) return true;

	        			
	        			for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
	        			{
	        				COptQuestSingleObjective singleObj = this.multiObj.GetObjectiveAt(o);
	        				double compSolReqVal = compSol.getObjectiveValue(singleObj);
	        				if (compSolReqVal<this.undominatedObjRanges.get(o)[0])
	        					{ this.undominatedObjRanges.get(o)[0] = compSolReqVal; }
	        				if (compSolReqVal>this.undominatedObjRanges.get(o)[1])
	        					{ this.undominatedObjRanges.get(o)[1] = compSolReqVal; }
	        			}
	        		}
	        		this.validUndominatedObjRanges = true;
	        	}
	        
	        // The infeasibility check comes after the range rebuild, so the ranges are refreshed
	        // even for infeasible solutions.
	        if ( !sol.isFeasible() )  return false;  		// infeasible is never undominated

	    	boolean isUndominated = true;
	    	double minSum = Double.POSITIVE_INFINITY;
	    	
			for(int i=0; i<this.undominated.size(); ++i)
			{
				Solution compSol = this.undominated.get(i);
				// A solution already on the frontier, matched by iteration, counts as undominated.
				if(compSol.getIteration()==sol.getIteration()) return true; 				// only in undominated
				
				boolean isDominant = true;
				boolean isStrictlyDominant = false;
				for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
				{
   					COptQuestSingleObjective obj = this.multiObj.GetObjectiveAt(o); 
					double solReqVal = sol.getObjectiveValue(obj);
					double compSolReqVal = compSol.getObjectiveValue(obj);
					// Equal values on every objective is not domination; at least one objective
					// must be strictly better.
					if ( (obj.IsMinimize() && compSolReqVal>solReqVal) || (obj.IsMaximize() && compSolReqVal<solReqVal) )
						isDominant = false;
					else if ( (obj.IsMinimize() && compSolReqVal<solReqVal) || (obj.IsMaximize() && compSolReqVal>solReqVal) )
						isStrictlyDominant = true;
				}
				// if the solution is dominated, then it is not in the pattern frontier 
				if (isDominant && isStrictlyDominant) 
				{
					// now if the new solution is the closest to the frontier than any so far, then change howClose
					// this is like finding the minimum normalized distance
					
					double compMinSum = 0.0;
					for(int o=0; o < multiObj.GetObjectiveCount(); ++o)
					{

						COptQuestSingleObjective obj = multiObj.GetObjectiveAt(o);
						
						double solReqVal = sol.getObjectiveValue(obj);
						double compSolReqVal = compSol.getObjectiveValue(obj);
						
						double objRangeDist = this.undominatedObjRanges.get(o)[1] - this.undominatedObjRanges.get(o)[0];
						
						
						
						// An objective with zero spread on the frontier is skipped, which avoids
						// dividing by zero.
						if (objRangeDist!=0.0)
							{
								if (obj.IsMinimize())
									compMinSum += ( solReqVal - compSolReqVal )/objRangeDist;
								else
									compMinSum += ( compSolReqVal - solReqVal )/objRangeDist;
							}
					}
					
					// howClose receives the dominating frontier point with the smallest normalized
					// sum. Its entries are left unchanged when the solution is undominated.
					if (compMinSum < minSum) 
						{	
							for(int o=0; o < multiObj.GetObjectiveCount(); ++o)
							{
								COptQuestSingleObjective obj = multiObj.GetObjectiveAt(o);
								howClose.set(o, compSol.getObjectiveValue(obj));  			// store closest point-- note objRanges normalizes
							}
							minSum = compMinSum;
						}

					isUndominated = false;
				}
			} 
			// return true can also mean that this solution is a version of an existing solution
			// which is the case if compSol once again equals sol
			return isUndominated;
    }
    
	
	/***************************************************************************
	*
	*/
    private static ArrayList<COptQuestSolution> translatePatterFrontier(ArrayList<Solution> list)
    {
    	ArrayList<COptQuestSolution> transList = new ArrayList<COptQuestSolution>();		
		for(int l=0; l<list.size(); ++l)
		{
			transList.add(new COptQuestSolution(list.get(l)));	
		}
		return transList;
    }
	
	
	/***************************************************************************
	* widens the objective ranges to include the solution's objective values
	*     returns true if any range was changed
	*/
	private static boolean updateObjRanges(COptQuestMultiObjective multiObj, double[] minObjs, double[] maxObjs, Solution solution) throws COptQuestException
	{
		boolean isModified = false;
		for(int o=0; o<multiObj.GetObjectiveCount(); ++o)
		{
			double solReqVal1 = solution.getObjectiveValue( multiObj.GetObjectiveAt(o) );
			if (solReqVal1 > maxObjs[o])
			{
				maxObjs[o] = solReqVal1;
				isModified = true;
			}
				
			if (solReqVal1 < minObjs[o])
			{
				minObjs[o] = solReqVal1;
				isModified = true;
			}
		}
		
		return isModified;
	}
	
	/***************************************************************************
	 *
	*/
	private int getPhaseStartingIteration()
	{	return multiobj_phaseStartingIteration;  }
	
	/***************************************************************************
	* if isMin, then fills with positive infinity, otherwise with negative infinity
	*/
	private static double[] initializeObjRange(COptQuestMultiObjective multiObj, boolean isMin)
	{
		double[] objs = new double[multiObj.GetObjectiveCount()];
		for(int i=0; i<multiObj.GetObjectiveCount(); ++i)
		{
			if (isMin)
				objs[i] = Double.POSITIVE_INFINITY;
			else
				objs[i] = Double.NEGATIVE_INFINITY;
		}
		return objs;
	}
    
	/***************************************************************************
	 * Generalized gap search.
	 *
	 * @param optQuestDef
	 * @throws COptQuestException
	 */
	private void multiObjectiveGapSearch(OptQuestDefinition optQuestDef, int objIndex) throws COptQuestException
	{
		// this will sort and select gap targets for a specific single objective

		COptQuestSingleObjective obj = this.multiObj.GetObjectiveAt(objIndex);
		Collections.sort(this.undominated, new FrontierMultiObjective.ObjectiveComparator(obj));

		if ( multiobjGapFinder==null )
			multiobjGapFinder = new MultiObjectiveGapFinder(this, optQuestDef, multiObj);

		multiobjGapFinder.selectNextGap(objIndex);

		this.initializeGapSearch(optQuestDef);
	}

	/***************************************************************************
	 *
	 *
	 * @param optQuestDef
	 * @throws COptQuestException
	 */
	private void initializeSingleObjSearch(OptQuestDefinition optQuestDef, int numRemainInRefSet) throws COptQuestException
	{
		SolutionFactory solutionFactory = optQuestDef.getSolutionFactory();
		solutionFactory.clearReferenceSet();

		// primes reference set from eval queue
		optQuestDef.getQueueEvaluated().recheckSolutions();
		// The loop starts at index 1, so the evaluated set's entry 0 is skipped and entries 1
		// through numRemainInRefSet are copied into the reference set.
		for(int i=1; i<numRemainInRefSet+1; ++i)
		{
			Solution sol = solutionFactory.getEvaluatedSet().getSolutionAt(i);
			solutionFactory.addSolutionToReferenceSet(sol);
		}
	}
	
	
	/***************************************************************************
	 *
	 *
	 * @param optQuestDef
	 * @throws COptQuestException
	 */
	private void initializeGapSearch(OptQuestDefinition optQuestDef) throws COptQuestException
	{
		SolutionFactory solutionFactory = optQuestDef.getSolutionFactory();
		solutionFactory.clearReferenceSet();

		ArrayList<Solution> list = multiobjGapFinder.getTargetSolutions();
		for(Solution sol : list)
		{
			// Target solutions are rescored under the current phase before they enter the
			// reference set.
			this.calculateObjective(optQuestDef, sol);			// recalculate objectives is needed. 
			solutionFactory.addSolutionToReferenceSet(sol);
		}
		
	}
	

	/***************************************************************************
	 * Pick the a new phase by phaseStartingIteration, this will determine single objective or multi-obj gap search
	 *
	 * @throws COptQuestException 
	*/
    void multiObjectivePhaseSwitch(OptQuestDefinition optQuestDef, int numRemainInRefSet) throws COptQuestException
    {		
		numberOfPhaseSwitches++;
		int newPhase = getPhase()+1;
		
		// The reset threshold grows by one with each completed cycle. On reset the phase returns
		// to 0 and the auto-stop counter advances.
		if (numberOfPhaseSwitches > this.phaseReset+multiobjCyclesCompleted)
		{
			newPhase = 0;
			numberOfPhaseSwitches = 0;
			multiobjCyclesCompleted++;
			optQuestDef.getSolutionFactory().incrementAutoStopCount();
		}

		// Precision is reset and then refined once per completed cycle, so later cycles search at
		// finer precision.
		this.updatePrecisionForMultiobjective(optQuestDef);	// used when creating new solutions

		if(optQuestDef.searchParams.bMULTI_ALWAYS_DO_GAP )
		{	newPhase = this.multiObj.GetObjectiveCount();  }   //  skips the single objective search
			
		// A gap search needs at least 2 frontier points. With fewer, the phase falls back to a
		// single-objective phase chosen by the switch count.
		if ( newPhase >= this.multiObj.GetObjectiveCount() &&		// check to see if the pattern frontier has less than 2 solutions
						this.undominated.size() < 2  )
		{
			newPhase = this.numberOfPhaseSwitches % this.multiObj.GetObjectiveCount();
		}

		this.setPhase(newPhase, optQuestDef.currentIteration);
		
		
		if (newPhase<this.multiObj.GetObjectiveCount())
		{
			// The combined objective takes the direction of the phase's single objective, so
			// comparisons in calculateObjective match its sign.
			if ( this.multiObj.GetObjectiveAt(newPhase).IsMaximize() )
				this.multiObj.SetMaximize();
			else
				this.multiObj.SetMinimize();
			this.initializeSingleObjSearch(optQuestDef, numRemainInRefSet);
		}
		else
		{
			this.multiObj.SetMaximize();
			// The gap objective is picked deterministically from the phase number, not at random.
			int randomObjective = newPhase%this.multiObj.GetObjectiveCount();
		    this.multiObjectiveGapSearch(optQuestDef, randomObjective);
		}
    }

	/***************************************************************************
	 *
	*/
    ArrayList<Solution> getUndominated()
    {  return this.undominated;  }
  
	/***************************************************************************
	 *
	*/
    private void updatePrecisionForMultiobjective(OptQuestDefinition optQuestDef)
    {
    	SolutionFactory solutionFactory = optQuestDef.getSolutionFactory();
    	solutionFactory.resetPrecision();
		for(int i = 0; i < this.multiobjCyclesCompleted; ++i)
		{
			solutionFactory.changePrecision();
		}
	}

    
  
    
    /***************************************************************************
    * updateUndominated
    *          remove newly dominated instances
    *          doesn't add if newSolution is dominated
    */
    void updateUndominated(Solution sol) throws COptQuestException
    {  
    	if ( !sol.isFeasible() )  return;

		// is dominated
		for(int i=0; i<this.undominated.size(); ++i)
		{
			Solution compSol = this.undominated.get(i);
			boolean isDominant = true;
			boolean isStrictlyDominant = false;
			
			for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
			{
   				COptQuestSingleObjective obj = this.multiObj.GetObjectiveAt(o);  			
				double solReqVal = sol.getObjectiveValue(obj);
				double compSolReqVal = compSol.getObjectiveValue(obj);

				if ( obj.IsMinimize() && compSolReqVal>solReqVal
						|| obj.IsMaximize() && compSolReqVal<solReqVal )
					isDominant = false;
				else if ( obj.IsMinimize() && compSolReqVal<solReqVal
						|| obj.IsMaximize() && compSolReqVal>solReqVal )
					isStrictlyDominant = true;
			}
			// if a solution is dominated, then it is not in the pattern frontier 
			if (isDominant && isStrictlyDominant) 
				return;											// is dominated, don't do anything
		}

		// remove the solutions dominated by the new one
		for(int k=this.undominated.size()-1; k>= 0; --k)
		{
			Solution compSol = this.undominated.get(k);

			boolean isDominant = true;
			boolean isStrictlyDominant = false;
			
			for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
			{
   				COptQuestSingleObjective obj = this.multiObj.GetObjectiveAt(o);  			
				double solReqVal = sol.getObjectiveValue(obj);
				double compSolReqVal = compSol.getObjectiveValue(obj);

				if ( obj.IsMinimize() && solReqVal>compSolReqVal
						|| obj.IsMaximize() && solReqVal<compSolReqVal )
					isDominant = false;
				else if ( obj.IsMinimize() && solReqVal<compSolReqVal
						|| obj.IsMaximize() && solReqVal>compSolReqVal )
					isStrictlyDominant = true;
			}
			if (isDominant && isStrictlyDominant)
				this.undominated.remove(k);
		}
		
		this.undominated.add(sol);
		// The new frontier member makes the cached ranges stale.
		this.validUndominatedObjRanges = false;
    }
    
	/***************************************************************************
	*
	*/
    private void setPhase(int phase, int startingIteration)
    {
		this.multiobjPhase = phase;
	    this.multiobj_phaseStartingIteration = startingIteration;
	    this.setAddNewUnevaluated(true);
    }
    
	/***************************************************************************
	*
	*/
	private void setAddNewUnevaluated(boolean addNewUnevaluated) 
	{  this.multiobj_addNewUnevaluated = addNewUnevaluated;  }
	
	/***************************************************************************
	*  the "initial" multi-objective components of a solution during the single objective phases
	*/
	MultiObjectiveComponents initialPhaseComponents(OptQuestDefinition optQuestDef, Solution sol) throws COptQuestException
	{
		MultiObjectiveComponents comp = new MultiObjectiveComponents(this.multiObj.GetObjectiveCount());
		comp.phase = this.getPhase();
		comp.numUndominated = this.undominated.size();
		
		for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
		{
			COptQuestSingleObjective singleObj = this.multiObj.GetObjectiveAt(o);
			comp.curObjs[o] = sol.getObjectiveValue(singleObj);
			comp.targets[o] = 0.0;
		}
		sol.addMultiObjectiveComponents(comp);
		return comp;
	}

	/***************************************************************************
	*  need a method to get the multi-objective components of a solution out of the chosen phase
	*  only needs to be called during the multi objective stage
	* 
	*/
	private MultiObjectiveComponents calculateComponents(OptQuestDefinition optQuestDef, Solution sol) throws COptQuestException
	{
		MultiObjectiveComponents comp = new MultiObjectiveComponents(this.multiObj.GetObjectiveCount());
		comp.phase = this.getPhase();
		comp.numUndominated = this.undominated.size();
		
		// Before any ranges exist, the components stay at their defaults, with z0 not set to
		// infinity.
		if ( !this.hasObjectiveRange() )  return comp;
		
		comp.z0 = Double.POSITIVE_INFINITY;

		for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
		{
			COptQuestSingleObjective obj = this.multiObj.GetObjectiveAt(o);
			
			comp.targets[o] = this.calculateMultiObjectiveTarget(o);
			// normalize current value and generate cfx component
			double currObjVal = MathUtil.normalize( sol.getObjectiveValue(obj), this.getMinObjective(o), this.getMaxObjective(o) );
																									// this is (0 to 1) based on range
			if ( obj.IsMinimize() )
			{
				currObjVal = (1.0-currObjVal);  // if smaller means higher biased towards the maximum value at 1
				comp.targets[o] = (1.0-comp.targets[o]);
			}
			comp.curObjs[o] = currObjVal;
			
			comp.cfx += comp.targets[o]*comp.curObjs[o];  // and keep track of the target figure

			// z0 is the smallest ratio of current value to target. If every target is 0, z0 stays
			// infinite and za and zb become infinite too.
			if ( comp.targets[o]!=0.0 )
				comp.z0 = Math.min(comp.z0, (comp.curObjs[o]/comp.targets[o]) );
		}

		// calculate Za and Zb components
		for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
		{
			comp.za += comp.curObjs[o] - (comp.z0*comp.targets[o]);
			comp.zb += comp.targets[o]*(comp.curObjs[o] - (comp.z0*comp.targets[o]));
		}

		comp.dominance = calculateDominance(optQuestDef, sol);

		sol.addMultiObjectiveComponents(comp);
		
		return comp;
	}
	
	/***************************************************************************
	 *
	 * @param optQuestDef
	 * @param sol
	 * @return
	 * @throws COptQuestException
	 */
	private double calculateDominance(OptQuestDefinition optQuestDef, Solution sol) throws COptQuestException 
	{
		double objValue = 0.0;
		ArrayList<Double> howClose = new ArrayList<>();
		Double close;
		// The starting value depends on the direction of the combined objective, but it is
		// overwritten whenever the solution is dominated, which is the only case where it is read.
		if ( multiObj.IsMinimize() )
			close = Double.POSITIVE_INFINITY;
		else
			close = Double.NEGATIVE_INFINITY;

		for(int o=0; o<multiObj.GetObjectiveCount(); ++o)
			howClose.add(close);

		// Undominated solutions score 0. Dominated ones score their normalized total distance to
		// the nearest dominating frontier point, which is positive and larger when further away.
		if (!isUndominated(sol, howClose) )		// can't move if it's undominated...
		{
			objValue = 0.0;

			for(int o=0; o<this.multiObj.GetObjectiveCount(); ++o)
			{
				COptQuestSingleObjective obj = this.multiObj.GetObjectiveAt(o);
				
				double solValue = sol.getObjectiveValue(obj);

				double objRangeDist = this.undominatedObjRanges.get(o)[1] - this.undominatedObjRanges.get(o)[0];
				
				if ( objRangeDist!=0.0 )
				{
					double howCloseDist;
					if ( obj.IsMinimize() )
						howCloseDist = solValue - howClose.get(o);
					else
						howCloseDist = howClose.get(o) - solValue;
					// this is the normalized distance converted to a positive relative to the direction of objective
					objValue += howCloseDist/objRangeDist;
				}
			}
		}
			
		return objValue; 

	}

    
	/***************************************************************************
	*   if the negative objective coefficient is too large, reset it and return true
	*     this shouldn't really change unless there is a multi-order of magnitude
	*     difference between objective ranges
	*/
	private boolean adjustObjectiveCoefficient(double[] minObjs, double[] maxObjs)
	{
		double productAllRanges = 1.0;
		
		for(int i=0; i<this.multiObj.GetObjectiveCount(); ++i)
		{
			double range = maxObjs[i] - minObjs[i];
			// Ranges below 1 are clamped to 1, so they never shrink the product and its log is
			// never negative.
			range = Math.max(range, 1.0);  // any range less than 1.0 is treated as 1.0
			productAllRanges *= range;
		}
		
		// round up to an integral order of magnitude and then calculate what the negative power must be
		double orderOfMagnitude = Math.ceil( Math.log10(productAllRanges) );
		// For example, ranges of 50 and 200 give a product of 10000, log10 of 4, and a coefficient
		// of 1e-7. The coefficient only ever decreases.
		orderOfMagnitude = -orderOfMagnitude-3.0;
		double newCoefficient = Math.pow(10, orderOfMagnitude);
		
		// if new coefficient is smaller than what we have, then update and return true,
		//    b/c it gets smaller as the solution space grows
		
		if (newCoefficient < this.smallObjectiveCoefficient)
			{
				this.smallObjectiveCoefficient = newCoefficient;
				return true;
			}
		
		return false;
	}

    /***************************************************************************
	 * Sorts according to one specific objective
	*/
	
	private static class ObjectiveComparator implements Comparator<Solution>
	{
		COptQuestSingleObjective  m_obj;  		
		
        ObjectiveComparator(COptQuestSingleObjective  obj)
		{
			super();
			m_obj = obj;  //the objective on which the frontier is being searched
		}
		
		/***********************************************************************
		 * 	Compare two solution according to a specified objective
		 *
		 *     returns a negative integer, zero, or a positive integer as solution sol1
		 * 	       is less than, equal to, or greater than the second solution
		 */
		@Override
		public int compare(Solution sol1, Solution sol2)
		{
	        double val1 = 0;    double val2 = 0;
			try
			{
				val1 = sol1.getObjectiveValue(m_obj);
				val2 = sol2.getObjectiveValue(m_obj);
			} 
			catch (COptQuestException e)
			{  e.printStackTrace(); }
			
			// Sorts from worst to best for the objective: decreasing when minimizing, increasing
			// when maximizing.
			if ( m_obj.IsMinimize() )
				return -Double.compare(val1, val2);	// sorted in decreasing order
	        else
	        	return Double.compare(val1, val2);	// sorted in increasing order
		}
	}
	
	/***************************************************************************
	 * 
	 */
	void updateSolutionsInPhase() {
		// Counts solutions per phase number; it is only read by logSolutionsInPhase.
		if (solutionsInPhase.get(this.multiobjPhase)==null) 
			solutionsInPhase.put(this.multiobjPhase,1);
		else
			solutionsInPhase.put(this.multiobjPhase, solutionsInPhase.get(this.multiobjPhase).intValue()+1);
	}
	
	/***************************************************************************
	 *  Output the number of solutions generated by the Frontier Manager in each phase
	 */
	void logSolutionsInPhase() {
		for (Integer phase : solutionsInPhase.keySet() ) {
			System.out.println("Phase "+phase+": " + solutionsInPhase.get(phase));
		}
	}
}
