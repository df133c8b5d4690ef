/*
 * Runs a Nelder–Mead simplex search over the candidate's variables, minimising the objective
 * (negated when maximising) plus, optionally, the total bound violation of the requirements.
 * generateNext is a resumable state machine: each call yields one trial point in solOut and
 * returns true, or returns false once the search is converged or out of budget. The driver
 * evaluates that point, feeds its value back through storeObjective, then calls generateNext
 * again, so those two calls must alternate in that order. The simplex, its values, the running
 * coordinate sum and the state all live in the shared Candidate held in gData.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class NelderMeadSearch extends SearchBase
{
    @Override
    void runSearch() throws COptQuestException
    {
        // With no variables there is no simplex to build, so nothing is evaluated.
        Candidate _data = (Candidate)gData;
        if(_data.variables.count() <= 0)
            return;
        do {
            if(_data.lastSolution != null && _data.lastSolution.isValid()) {
                // The score is always minimised: a maximised objective is negated, so a higher
                // objective gives a lower score.
                double dObj = 0.0;
                if(_data.includeObjective) {
                    if(m_Definition.objective.IsMinimize()) {
                        dObj += _data.lastSolution.getObjective();
                    } else {
                        dObj -= _data.lastSolution.getObjective();
                    }
                }
                double dInfeas = 0.0;
                if(_data.includeInfeasibility) {
                    for(int j = 0; j < m_Definition.requirements.size(); j++) {
                        COptQuestRequirement req = m_Definition.requirements.get(j);
                        double dReqValue = _data.lastSolution.getRequirementValue(req);
                        // Violations count only beyond a 1e-05 slack; e.g. upper bound 10 and
                        // value 12 add 2 to dInfeas.
                        if(dReqValue > req.GetUpperBound() + 1e-05)
                            dInfeas += dReqValue - req.GetUpperBound();
                        if(dReqValue + 1e-05 < req.GetLowerBound())
                            dInfeas += req.GetLowerBound() - dReqValue;
                    }
                }
                // only infeasibility is minimized and a feasible point was reached
                if(_data.includeInfeasibility && !_data.includeObjective && ProblemDefinition.nearlyEqual(dInfeas, 0.0))
                    return;
                // currentValue is the objval that generateNext reads, so storeObjective must
                // record it before the next point is requested.
                _data.currentValue = dObj + dInfeas;
                storeObjective(_data.currentValue, _data.lastSolution);
            }
            Solution sol = new Solution(m_Definition);
            sol.copyFrom(_data.baseSolution);
            // A false return means the state machine reached a terminal state and the search
            // stops.
            if(!generateNext(_data.currentValue, sol, _data.baseSolution))
                return;
            BitBuffer bb = new BitBuffer(48);
            // The new point is tagged with the base solution's index before evaluation.
            bb.setIndex(_data.baseSolution.getIndex());
            _data.lastSolution = evaluate(m_Definition, sol, bb);
            _data.evaluations++;
        } while(_data.lastSolution != null && _data.lastSolution.isValid());
    }

    /**
     * Same simplex walk without calling evaluate: each point is passed through
     * sharedVar.transform, collected, and its objective read back directly; afterwards only the
     * best collected point is submitted.
     */
    void runAnalysisSearch(COptQuestVariableAnalysis sharedVar) throws COptQuestException
    {
        Candidate _data = (Candidate)gData;
        if(_data.variables.count() <= 0)
            return;
        // Caps the walk independently of maxEvaluations; the loop runs while evaluations is at
        // most 500.
        while(_data.evaluations <= 500) {
            if(_data.lastSolution != null) {
                double dObj = 0.0;
                if(m_Definition.objective.IsMinimize()) {
                    dObj += _data.lastSolution.getObjective();
                } else {
                    dObj -= _data.lastSolution.getObjective();
                }
                _data.currentValue = dObj;
                storeObjective(_data.currentValue, _data.lastSolution);
            }
            Solution sol = new Solution(m_Definition);
            sol.copyFrom(_data.baseSolution);
            if(!generateNext(_data.currentValue, sol, _data.baseSolution) || !isAcceptable(sol))
                break;
            // The transformed point replaces sol, so later simplex steps read the transformed
            // values through lastSolution.
            sol.copyFrom(sharedVar.transform(sol));
            candidates.add(sol);
            _data.lastSolution = sol;
            _data.evaluations++;
        }

        if(candidates.size() <= 0)
            return;
        // Linear scan; a later candidate replaces the kept one only when isBetterThan holds.
        Solution solTemp = candidates.get(0);
        for(int i = 1; i < candidates.size(); i++) {
            if(candidates.get(i).isBetterThan(solTemp))
                solTemp = candidates.get(i);
        }

        Solution solBest = new Solution(m_Definition);
        solBest.copyFrom(solTemp);
        BitBuffer bb = new BitBuffer(54);
        bb.setIndex(_data.baseSolution.getIndex());
        submit(solBest, bb);
    }

    /**
     * Points produced by runAnalysisSearch, from which the best is submitted.
     */
    ArrayList<Solution> candidates = new ArrayList<>();

    NelderMeadSearch(ProblemDefinition defIn, double prec1)
    {
        super(defIn, prec1);
    }

    /**
     * Routes a trial's score to the slot that produced it: initial vertex by initIndex,
     * reflection, expansion or contraction via updateVertex on the worst vertex, or a shrunk
     * vertex by shrinkIndex.
     */
    void storeObjective(double objval, Solution solOut) throws COptQuestException
    {
	Candidate _data = (Candidate)gData;
	switch (_data.state)
	{
	case 1:
	    // A negative index means no vertex of this phase has been handed out yet.
	    if (_data.initIndex < 0)
		return;
	    _data.vertexValues[_data.initIndex] = objval;
	    return;
	case 4:
	case 5:
	case 6:
	    updateVertex(_data.worst, objval, solOut, _data.centroid);
	    return;
	case 7:
	    if (_data.shrinkIndex < 0)
		return;
	    _data.vertexValues[_data.shrinkIndex] = objval;
	    return;
	default:
	    return;
	}
    }

    /**
     * State 1 builds vertices, state 2 ranks and tests convergence, 4 to 6 follow reflection,
     * expansion and contraction, 7 shrinks, and 3 is terminal. Setting state 2 and continuing
     * re-enters the loop in the same call; any other state left by continue exits and returns
     * false.
     */
    boolean generateNext(double objval, Solution solOut, Solution solIn) throws COptQuestException
    {
	Candidate _data = (Candidate)gData;
	do
	  {
	    switch (_data.state)
	    {
	    case 0:
		_data.state = 1;
		_data.initIndex = -1;
		/* FALLTHROUGH */
	    case 1:
		// build the initial simplex one vertex at a time
		if (_data.initIndex > 0 && _data.initIndex <= _data.variables.count())
		    copyVariable(_data.initIndex-1, solIn, solOut);
		// initIndex names the vertex whose score storeObjective just stored, so it advances only
		// now.
		_data.initIndex++;
		if (_data.initIndex > _data.variables.count())
		  {
		    // The centroid holds the plain sum of all n+1 vertices, which reflectVertex and
		    // updateVertex rely on.
		    for (int j = 0; j < _data.variables.count(); j++)
		      {
			COptQuestVariable var = _data.variables.get(j);
			double dSum = 0.0;
			for (int i = 0; i < _data.variables.count() + 1; i++)
			  dSum += _data.vertices[i].getValue(var);
			_data.centroid.setValue(var, dSum);
		      }
		    _data.state = 2;
		    continue;
		  }
		for (int j = 0; j < _data.variables.count(); j++)
		  {
		    // Vertex 0 is the unchanged base; vertex k moves only variable k-1.
		    if (j == _data.initIndex-1)
		      {
			COptQuestVariable var;
			double dVal;
			var = _data.variables.get(j);
			dVal = solOut.getValue(var);
			// Step is the range over sqrt(n): with n=4, bounds 0..10 and value 3, the vertex gets
			// 8; at the upper bound it steps down instead.
			if (!ProblemDefinition.nearlyEqual(dVal, var.GetUpperBound()))
			  dVal += (var.GetUpperBound() - var.GetLowerBound())/
				  Math.sqrt(_data.variables.count());
			else
			  dVal -= (var.GetUpperBound() - var.GetLowerBound())/
				  Math.sqrt(_data.variables.count());
			solOut.setValue(var, dVal);
		      }
		  }
		_data.vertices[_data.initIndex] = solOut;
		return (true);

	    case 2:
		// Budget exhausted: vertex 0 is returned without ranking.
		if (_data.evaluations >= _data.maxEvaluations)
		  {
		    solOut.copyFrom(_data.vertices[0]);
		    _data.state = 3;
		    continue;
		  }
		// Seeds worst and secondWorst from the first two vertices so the scan below never leaves
		// them equal.
		_data.best = 0;
		if (_data.vertexValues[0] > _data.vertexValues[1])
		  {
		    _data.secondWorst = 1;
		    _data.worst = 0;
		  }
		else
		  {
		    _data.secondWorst = 0;
		    _data.worst = 1;
		  }
		for (int i = 0; i < _data.variables.count() + 1; i++)
		  {
		    if (_data.vertexValues[i] <= _data.vertexValues[_data.best])
		      _data.best = i;
		    if (_data.vertexValues[i] > _data.vertexValues[_data.worst])
		      {
			_data.secondWorst = _data.worst;
			_data.worst = i;
		      }
		    else if (_data.vertexValues[i] > _data.vertexValues[_data.secondWorst] && i != _data.worst)
		      _data.secondWorst = i;
		  }
		// relative spread between worst and best vertex below tolerance: converged
		if (2.0 * Math.abs(_data.vertexValues[_data.worst] - _data.vertexValues[_data.best]) /
		    (Math.abs(_data.vertexValues[_data.worst]) + Math.abs(_data.vertexValues[_data.best]) +
		     _data.tinyValue) < _data.tolerance)
		  {
		    // The best vertex is swapped into slot 0 so callers find the result there.
		    double dTemp = _data.vertexValues[0];
		    _data.vertexValues[0] = _data.vertexValues[_data.best];
		    _data.vertexValues[_data.best] = dTemp;
		    Solution solTemp = _data.vertices[0];
		    _data.vertices[0] = _data.vertices[_data.best];
		    _data.vertices[_data.best] = solTemp;
		    solOut.copyFrom(_data.vertices[0]);
		    _data.state = 3;
		    continue;
		  }
		reflectVertex(solOut, _data.worst, _data.reflectCoef, _data.centroid);
		_data.state = 4;
		return (true);

	    case 4:
		// Reflection beat the best vertex, so try going further in the same direction.
		if (objval <= _data.vertexValues[_data.best])
		    {
		      reflectVertex(solOut, _data.worst, _data.expandCoef, _data.centroid);
		      _data.state = 5;
		      return (true);
		    }
		if (objval >= _data.vertexValues[_data.secondWorst])
		    {
		      // Saved after storeObjective may already have replaced the worst with the reflected
		      // point; state 6 compares against it.
		      _data.previousWorst = _data.vertexValues[_data.worst];
		      reflectVertex(solOut, _data.worst, _data.contractCoef, _data.centroid);
		      _data.state = 6;
		      return (true);
		    }
		_data.state = 2;
		continue;

	    case 5:
		_data.state = 2;
		continue;

	    case 6:
		// Contraction improved on the saved worst value; otherwise the whole simplex shrinks.
		if (_data.currentValue < _data.previousWorst)
		    {
		      _data.state = 2;
		      continue;
		    }
		_data.shrinkIndex = -1;
		_data.state = 7;
		/* FALLTHROUGH */
	    case 7:
		// shrink every vertex halfway towards the best one
		_data.shrinkIndex++;
		while (_data.shrinkIndex < _data.variables.count() + 1)
		    {
		      // The centroid is used as scratch for each midpoint, which is why the sum is rebuilt
		      // after the shrink.
		      if (_data.shrinkIndex != _data.best)
			{
			  for (int i = 0; i < _data.variables.count(); i++)
			    {
			      COptQuestVariable var = _data.variables.get(i);
			      double dVal = 0.5 * (_data.vertices[_data.shrinkIndex].getValue(var) +
						   _data.vertices[_data.best].getValue(var));
			      _data.centroid.setValue(var, dVal);
			    }
			  solOut.copyFrom(_data.centroid);
			  _data.vertices[_data.shrinkIndex] = solOut;
			  _data.state = 7;
			  return (true);
			}
		      _data.shrinkIndex++;
		    }
		// Restores the coordinate sum once every non-best vertex has been replaced.
		for (int j = 0; j < _data.variables.count(); j++)
		  {
		    COptQuestVariable var = _data.variables.get(j);
		    double dSum = 0.0;
		    for (int i = 0; i < _data.variables.count() + 1; i++)
		      dSum += _data.vertices[i].getValue(var);
		    _data.centroid.setValue(var, dSum);
		  }
		_data.state = 2;
		continue;

	    default:
		continue;
	    }
	  }
	while (_data.state == 2);
	// Reached only when the state is left at a terminal value.
	return (false);
    }

    /**
     * Computes sum*c1 - vertex*c2 with c1=(1-dCoef)/n and c2=c1-dCoef; with n=2 and dCoef=-1,
     * c1=1, c2=2, giving the other two vertices' sum minus the chosen one, its mirror through
     * their midpoint.
     */
    void reflectVertex(Solution solOut, int n, double dCoef, Solution solMid) throws COptQuestException
    {
	Candidate _data = (Candidate)gData;
	double dCoef1 = (1.0 - dCoef)/
			_data.variables.count(),
	       dCoef2 = dCoef1 - dCoef;
	for (int i = 0; i < _data.variables.count(); i++)
	  {
	    COptQuestVariable var = _data.variables.get(i);
	    double dVal;
	    dVal = (solMid.getValue(var) * dCoef1 -
		    _data.vertices[n].getValue(var) * dCoef2);
	    solOut.setValue(var, dVal);
	  }
    }

    /**
     * Keeps the trial only if it beats the vertex, adjusting the stored sum by new minus old so
     * the centroid need not be recomputed.
     */
    void updateVertex(int iVertex, double objval, Solution solNew, Solution solOldMid) throws COptQuestException
    {
	Candidate _data = (Candidate)gData;
	if (objval < _data.vertexValues[iVertex])
	    {
	      _data.vertexValues[iVertex] = objval;
	      for (int i = 0; i < _data.variables.count(); i++)
		{
		  COptQuestVariable var = _data.variables.get(i);
		  double dVal = solOldMid.getValue(var) + solNew.getValue(var) -
				_data.vertices[iVertex].getValue(var);
		  solOldMid.setValue(var, dVal);
		}
	      _data.vertices[iVertex] = solNew;
	    }
     }

    void copyVariable(int position, Solution from, Solution to) throws COptQuestException
    {
	Candidate _data = (Candidate)gData;
	COptQuestVariable var = _data.variables.get(position);
	double dVal = from.getValue(var);
	to.setValue(var, dVal);
    }
}
