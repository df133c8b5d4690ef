package com.pelrevik.optquest;

import java.util.List;

/**
 * Class used to create combinations of reference set solutions
 * for binary problems.
 */
class BinaryCombination extends SolutionGenerator
{
    private CrossEntropyData ceData = null;
    private BinaryGeneratorData binaryData;
    private RegressionGeneratorData regressionData;

    BinaryCombination(OptQuestDefinition def, double varPrecision, BinaryGeneratorData binaryData, RegressionGeneratorData regressionData)
    {
	super(def, varPrecision);
	this.binaryData = binaryData;
	this.regressionData = regressionData;
    }

    /**
     * check for criteria vs.
     * permutations, projects
     * what to do with the changing handling  of new/old?
     *      just only do if some are new?
     * what to do about prior call?  need to just use new and not do it
     */
    @Override
    protected boolean isValidGenerator()
    {
	if (refSet==null)
	    return false;

	return optQuestDef.isPureBinary && searchParams.bBINARYCOMBINEALGORITHMS;
    }

    @Override
    public void generateSolutions() throws COptQuestException
    {
	// The combination loop only runs for pure binary problems with a reference set and the combine
	// flag turned on.
	if (!isValidGenerator())
	    return;
	
	if (isDebug)
	{
	    DebugTrace.println(" ");
	    DebugTrace.println("Combinations ================================================");
	    DebugTrace.println(" ");
	}
	
	Solution solution1 = null;
	Solution solution2 = null;
	List<Solution> refSetSols = refSet.getRefSetSolutions();
	int SolutionCount = refSetSols.size();
	
	boolean newSet = false;
	for (int s1 = 0; s1 < SolutionCount; s1++)
	{
	    solution1 = refSetSols.get(s1);
	    
	    for (int s2 = s1 + 1; s2 < SolutionCount; s2++)
	    {
		solution2 = refSetSols.get(s2);
		
		/*
		 * TODO this could easily be improved to compute all new combinations,
		 * but the timing would change so handle later
		 */
		if (refSet.isNew(solution1) || refSet.isNew(solution2))
		{
		    newSet = true;
		    // The first pair gets every combination method, while each later pair gets one method,
		    // chosen in rotation.
		    if (s1 == 0 && s2 == 1)
			binaryAll(solution1, solution2);
		    else
			binaryNext(solution1, solution2);
		}
	    }
	}

	// The follow-up generators run only when some pair had a new member.
	if (newSet)
	{
	    AddSimple();
	    SolutionGenerator engine = new VariableSwap(optQuestDef,varPrecision);
	    engine.generateSolutions();
	    engine = new Regression(optQuestDef,varPrecision, regressionData);
	    engine.generateSolutions();

	    engine = new CrossEntropy(optQuestDef,varPrecision);
	    if (ceData==null)
		ceData = new CrossEntropyData();
	    engine.setData(ceData);
	    engine.generateSolutions();
	}
        // New flags are cleared even when nothing was generated, so the next call only sees
        // solutions added after this one.
        refSet.resetNewSolutions();
    }

    /**
     * Persists across calls, so the rotation continues where the last call stopped instead of
     * restarting at method 1.
     */
    int state = 0;
    private void binaryNext(Solution s1, Solution s2) throws COptQuestException
    {
	state++;
	// Cycles 1..8; with the increment first, the first call after construction uses method 1.
	if (state > 8)
	    state = 1;
	
	switch (state)
	{
		case 1:
		    combineCM3(s1,s2);
		    break;
		case 2:
		    combineCM4_1(s1,s2);
		    break;
		case 3:
		    combineCM4_0(s1,s2);
		    break;
		case 4:
		    combineCM5_1(s1,s2);
		    break;
		case 5:
		    combineCM5_0(s1,s2);
		    break;
		case 6:
		    combineCM6_1(s1,s2);
		    break;
		case 7:
		    combineCM6_0(s1,s2);
		    break;
		case 8:
		    combineCM7(s1,s2);
		    break;
	}
    }

    private void binaryAll(Solution s1, Solution s2) throws COptQuestException
    {
	combineCM3(s1,s2);
	combineCM4_1(s1,s2);
	combineCM4_0(s1,s2);
	combineCM5_1(s1,s2);
	combineCM5_0(s1,s2);
	combineCM6_1(s1,s2);
	combineCM6_0(s1,s2);
	combineCM7(s1,s2);
    }

    private void combineCM3(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        for (COptQuestVariable theVar : varList)
        {
            double weight = getWeight(s1,s2,theVar);
            
            // Each variable is drawn independently: it becomes 1 with probability equal to the
            // parent-weighted share of 1s.
            if (optQuestDef.numberEngine.getNextDouble() < weight)
                newSol.setVariableValue(theVar, 1);
            else
                newSol.setVariableValue(theVar, 0);
        }
        
		SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(57);

        addUnevaluatedSolution(newSol);
        // 3	Choose whether the 1's and 0's are selected independantly based on the weighting of their parent solutions
    }
    
    /**
     * Returns the chance of a 1 for this variable, weighted toward the parent with the better
     * objective. Example: objectives 3 and 1 with values 1 and 0 give 3/(3+1)=0.75.
     */
    private double getWeight(Solution s1, Solution s2, COptQuestVariable var)
    {
        double s1Obj, s2Obj;
        
        // TODO may need to use Objective.equivalentValue() to get universal max/min.
        
        // Fudge min/max so that bigger number is always better.
        if (optQuestDef.getObjective().IsMaximize())
        {
            s1Obj = s1.getObjectiveValue();
            s2Obj = s2.getObjectiveValue();
        }
        else
        {
            s1Obj = -s1.getObjectiveValue();
            s2Obj = -s2.getObjectiveValue();
        }
        
        // If either objective is negative or 0, adjust them both by enough to ensure they are >= 0
        if (s1Obj <= 0 || s2Obj <= 0)
        {
            double absSum = Math.abs(s1Obj) + Math.abs(s2Obj);
            s1Obj += absSum;
            s2Obj += absSum;
        }
        
        double s1Val = s1.getVariableValue(var);
        double s2Val = s2.getVariableValue(var);

        if (s1Val == 1 && s2Val == 1)
            return 1;
        if (s1Val == 0 && s2Val == 0)
            return 0;
        // Also guards the division below against a zero denominator when both shifted objectives
        // are 0.
        if (s1Obj == s2Obj)
            return .5;
        double weight = (s1Obj * s1Val + s2Obj * s2Val);
        weight /= (s1Obj + s2Obj);
        return weight;
    }
    

    private void combineCM4_1(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        for (COptQuestVariable theVar : varList)
        {
            if (s1.getVariableValue(theVar) == 1 && s2.getVariableValue(theVar) == 1)
                newSol.setVariableValue(theVar, 1);
            else
            {
                double weight = getWeight(s1,s2,theVar);
                if (optQuestDef.numberEngine.getNextDouble() < weight)
                    newSol.setVariableValue(theVar, 1);
                else
                    newSol.setVariableValue(theVar, 0);
            }
        }
        
		SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(58);
        addUnevaluatedSolution(newSol);
        // 4.1   Choose whether the 1's are selected independently based on the weighting of their parent solutions
    }
    
    private void combineCM4_0(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        for (COptQuestVariable theVar : varList)
        {
            if (s1.getVariableValue(theVar) == 0 && s2.getVariableValue(theVar) == 0)
                newSol.setVariableValue(theVar, 0);
            else
            {
                double weight = getWeight(s1,s2,theVar);
                if (optQuestDef.numberEngine.getNextDouble() < weight)
                    newSol.setVariableValue(theVar, 1);
                else
                    newSol.setVariableValue(theVar, 0);
            }
        }
        
		SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(58);
        addUnevaluatedSolution(newSol);
        // 4.2	Choose whether the 0's are selected independently based on the weighting of their parent solutions
    }
    

    private void combineCM5_1(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        for (COptQuestVariable theVar : varList)
        {
            if (s1.getVariableValue(theVar) == 1 && s2.getVariableValue(theVar) == 1)
                newSol.setVariableValue(theVar, 1);
            else
            {
                double weight = .5;
                // The value is 1 when the draw is above 0.5, so each outcome has roughly even
                // odds, ignoring parent quality.
                if (optQuestDef.numberEngine.getNextDouble() > weight)
                    newSol.setVariableValue(theVar, 1);
                else
                    newSol.setVariableValue(theVar, 0);
            }
        }
        
		SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(59);
        addUnevaluatedSolution(newSol);
        // 5.1	Choose whether the 1's and 0's are not selected independently based on their parents respective 1's and 0's based on 50 & 50 chance

    }
    
    private void combineCM5_0(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        for (COptQuestVariable theVar : varList)
        {
            if (s1.getVariableValue(theVar) == 0 && s2.getVariableValue(theVar) == 0)
                newSol.setVariableValue(theVar, 0);
            else
            {
                double weight = .5;
                if (optQuestDef.numberEngine.getNextDouble() > weight)
                    newSol.setVariableValue(theVar, 1);
                else
                    newSol.setVariableValue(theVar, 0);
            }
        }
        
		SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(59);
        addUnevaluatedSolution(newSol);
        // 5.2	Choose whether the 0's and 1's are selected independently based on their parent's respective 1's and 0's based on 50 & 50 chance
    }

    
    private void combineCM6_1(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        for (COptQuestVariable var : varList)
        {
            if (s1.getVariableValue(var) == 1 || s2.getVariableValue(var) == 1)
                newSol.setVariableValue(var, 1); // If at least one is 1, we make it get selected.
            else
                newSol.setVariableValue(var, 0);
        }
        
		SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(60);
        addUnevaluatedSolution(newSol);
        // 6.1	1 takes prescendence and 0 only if neither parent has a 1
    }
    
    private void combineCM6_0(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        for (COptQuestVariable var : varList)
        {
            if (s1.getVariableValue(var) == 0 || s2.getVariableValue(var) == 0)
                newSol.setVariableValue(var, 0); // only if one is 0, we make it get selected.
            else
                newSol.setVariableValue(var, 1);
        }
        
        SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(60);
        addUnevaluatedSolution(newSol);
        // 6.2	0 takes prescendence and 1 only if neither parent has a 0
    }
    
    private void combineCM7(Solution s1, Solution s2) throws COptQuestException
    {
        Solution newSol = new Solution(optQuestDef);
        
        // Set all the variables to match parent 1.
        int numVars = varList.size();
        // numDiff counts the positions where the parents differ and limits how many of them are
        // copied from parent 2.
        int numDiff = 0;
        for (COptQuestVariable var : varList)
        {
            newSol.setVariableValue(var, s1.getVariableValue(var));
            if (s1.getVariableValue(var) != s2.getVariableValue(var))
               numDiff++;
        }
        
        // for 1/2 the differences between the 2 parents,  choose a random different variable flip it to parent 2's value
        int[] indices = new int[numVars];
        for (int i=0; i<numVars; i++)
            indices[i] = i;

        // The seed depends on the current iteration, so the shuffle repeats for the same
        // iteration.
        OrderedNumberEngine rnd = new OrderedNumberEngine(342*optQuestDef.currentIteration);
        rnd.randomize(0, varList.size()-1, indices);

        int flips = 0;
        for (int r=0; r<numVars; r++)
        {
            int vIndex = indices[r];
            
            if (s1.getVariableValue(vIndex) != s2.getVariableValue(vIndex))
            {
                newSol.setVariableValue(vIndex, s2.getVariableValue(vIndex));
                flips++;
            }
            
            // The loop stops once numDiff/2 differences have been flipped. Example: numDiff 4
            // flips 2 positions.
            if (flips >= numDiff/2)
                break;
        } 
        
        
        SolutionInfo info = new SolutionInfo(); 
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);
        info.setAlgorithm(61);
        addUnevaluatedSolution(newSol);
        // 7	Copy parent 1 only flipping half of the differences
    }
    
    
    /**
     * Walks through index subsets of growing size, one subset per call, keeping its position in
     * binaryData. Each call adds the subset's 0/1 solution and its complement.
     */
    private void AddSimple() throws COptQuestException
    {
	int numVars = varList.size();
	
        // Once curIdx reaches numVars, every subset size has been used and nothing more is added.
        if (binaryData.curIdx >= numVars)
            return;
        if (binaryData.lastIdx==null)
        {
            binaryData.lastIdx = new int[numVars];
	    
            for (int v=0;v<numVars; v++)
		binaryData.lastIdx[v] = -1;
                        
            binaryData.curIdx = 0;
        }
	
        // Advance to the next combination of selected indices
        int backIdx = binaryData.curIdx;
        // Works like an odometer: the rightmost index that can still advance is incremented. When
        // none can, the subset size grows by one.
        while (backIdx >= 0)
        {
            binaryData.lastIdx[backIdx]++;
	    
            int forwardAdd = binaryData.curIdx - backIdx;
	    
            // Slot backIdx may go no higher than numVars-1-forwardAdd, so the indices to its right
            // still fit in increasing order.
            if (binaryData.lastIdx[backIdx] < numVars - forwardAdd)
            {
                break;
            }
            if (--backIdx == -1)
            {
                binaryData.curIdx++;
            
                if (binaryData.curIdx >= numVars)
                {
                    return;
                    
                }
            }
        }
	
        if (backIdx == -1)
        {
            // A new subset size restarts at the first indices: 0..curIdx.
            for (int i = 0; i <= binaryData.curIdx; i++)
		binaryData.lastIdx[i] = i;
        }
        else if (backIdx < binaryData.curIdx)
        {
            // The slots after the advanced one are reset to consecutive values following it,
            // keeping the indices strictly increasing.
            for ( int i = backIdx + 1; i <= binaryData.curIdx; i++)
            {
                if (i > 0)
                    binaryData.lastIdx[i] = binaryData.lastIdx[i-1] + 1;
            }
        }
        
        if (binaryData.curIdx + 1 >= numVars)
            return;
	
        Solution s = new Solution(optQuestDef);
	
        for (int n=0; n<numVars; n++)
            s.setVariableValue(n, 0);
			
        for (int i=0; i <=binaryData.curIdx; i++)
        {
            s.setVariableValue(binaryData.lastIdx[i], 1);
        }
	
        SolutionInfo info = new SolutionInfo(65);
        s.setSolutionInfo(info);
        
        addUnevaluatedSolution(s);
        
        // Now add the complement.
        s = createComplement(s);
        info = new SolutionInfo(65);
        s.setSolutionInfo(info);
        
        addUnevaluatedSolution(s);
    }

    /*
     * Complement flips all 0s to 1s vice versa
     */
    private Solution createComplement(Solution seed) throws COptQuestException
    {
        int numVars = varList.size();
        // TODO do we really need to create a new one?
        Solution complement = new Solution(optQuestDef, seed);
        for (int i=0; i<numVars; i++)
        {
            double var = seed.getVariableValue(i);
            // Values below 0.5 map to 1 and all others to 0, so each variable is expected to hold
            // 0 or 1.
            complement.setVariableValue(i, var < .5 ? 1 : 0);
        }
        return complement;
    }
}
