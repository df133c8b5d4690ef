/*
 * Searches along one variable at a time between two bracketing solutions, driven by repeated
 * iterate calls that move through phases kept in fields. The first call evaluates all-upper,
 * all-lower and midpoint solutions, then probes each variable alone at each of its bounds. The
 * next call ranks the variables by the average objective change per unit of value change across
 * pairs of stored solutions. Later calls run lineSearch, which cycles through the ranked
 * variables, probing midpoints between two ends replaced by dominance, until it returns false and
 * done is set.
 */
package com.pelrevik.optquest;

class VariableHeuristic extends MetaHeuristic
{
	VariableHeuristic(ProblemDefinition problem)
	{
		super(problem);
	}

	@Override
	void initPrecision(double variance, double boundsMax)
	{
		objectivePrecision = problem.settings.STARTING_OBJECTIVE_PRECISION;
		variablePrecision = problem.settings.STARTING_VARIABLE_PRECISION;
	}

	private boolean initSearch()
	{
		// cycleIndex starts past the end so the first cycle start in lineSearch wraps it to 0.
		variableList = new Sampler(problem, 2);

		int n = variableList.size();
		if (n <= 0) 
			return false;

		cycleIndex = n + 1;

		averages = new double[n];
		counts = new int[n];

		return true;
	}
	
	@Override
	void iterate(int maxEvals) throws COptQuestException
	{
		// Sets failed, so a later call that gets past this check skips lineSearch and sets done.
		if (!problem.settings.bTOC || problem.paused || problem.isStopped()) {
			failed = true;
			return;
		}
		
		if (averages == null) {
			if (!initSearch()) {
				failed = true;
				return;
			}
		}
		
		// Returns right after probing so that the ranking starts on the next call.
		if (!initialized)	{
			buildInitialPoints(); 
			probeBounds(); 
			return;
		}
		
		if (!hasAverages) {
			computeAverages();
		}
		
		// true means lineSearch paused and resumes on the next call; false or an earlier failure
		// ends the run.
		if (!failed && lineSearch()) {
			return;
		}

		done = true;
	}

	private boolean lineSearch() throws COptQuestException
	{
		int probes = 0;
		// The loop leaves only through its returns: true for an infeasible probe or a restart from
		// the pool, false on failure.
		for(;;)
		{
			if (failed)
				return false;

			double step = 0;
			if (currentPoint != null)
			{
				// An infeasible probe hands control back to iterate; the next call resumes from
				// the same fields.
				if (!currentPoint.isFeasible()) 
					return true;
				++probes;
			}

			++stepCount;
			// After the first pass a cycle starts every 11th pass: it moves to the next ranked
			// variable and resets the ends to lowPoint and highPoint, with lowPoint as pointB when
			// it dominates highPoint.
			if (stepCount > 10) 
			{
				stepCount = 0;
				++cycleIndex;
				if (cycleIndex >= variableList.size()) cycleIndex = 0;
				
				bestPoint = problem.searchBase.getBestSolution();
				++evalCount;

				if (lowPoint.dominates(highPoint))
				{
					pointB = lowPoint;
					pointA = highPoint;
				}
				else 
				{
					pointA = lowPoint;
					pointB = highPoint;
				}
	
				currentPoint = null;
				
				// the best solution has not changed for too long: restart from the pool
				if (bestPoint.getId() == restartIndex)
				{
					int attempts = 0;
					for(;;) {						
						if (problem.pool.size() > 0) {
							bestPoint = problem.pool.get(0);
							return true;
						}
						PopulationInitializer pi = new PopulationInitializer(problem, m_ReferenceSet, 10, 1, PopulationInitializer.defaultMode(), variablePrecision);
						pi.populate();
						if (++attempts > 100) return false;
					}
				}

				// random step along the previous variable
				double top = pointA.getValue(currentVariable);
				double bottom = pointB.getValue(currentVariable);
				// Uses the ends' values for the variable searched in the previous cycle, because
				// currentVariable is reassigned only below; ends 2 and 8 give a step of up to 3
				// either way.
				step = problem.stepSettings.nextUniform() * ((top - bottom) / 2);
				if (problem.stepSettings.flip()) step = -step;
			}
	
			// pick the variable for this cycle
			varIndex = counts[cycleIndex];
			currentVariable = variableList.get(varIndex);
	
			// if a probe exists
			if (currentPoint != null && pointA != null && pointB != null)
			{
				// track best values
				if (currentPoint.dominates(pointB)) pointB = currentPoint;
				else if (currentPoint.dominates(pointA)) pointA = currentPoint;
				// otherwise replace one end at random
				else if (problem.stepSettings.nextBit() == 0) {
					pointB = currentPoint;
				}
				else {
					pointA = currentPoint;
				}
			}
			
			double top = pointA.getValue(currentVariable);
			double bottom = pointB.getValue(currentVariable);
	
			// midpoint between both ends plus the step
			double val = bottom + ((top - bottom) / 2) + step;
			
			// create a new guy to probe
			currentPoint = new Evaluation(problem);
			// Only currentVariable differs from the current best solution in searchBase.
			currentPoint.copyFrom(problem.searchBase.getBestSolution());
			currentPoint.setValue(currentVariable, val);
	
			// flag the search dimension for variable
			VariableFlag flags = new VariableFlag();
			flags.enable(pointA.getId());
			flags.enable(pointB.getId());
			flags.setFlag(51); 
			flags.setVariable(currentVariable);
			NoOpTask task = new NoOpTask(problem, variablePrecision);
			currentPoint = task.perform(problem, currentPoint, flags);
			// A null result marks the search failed, which makes iterate set done.
			if (currentPoint == null)
			{
				failed = true;
				return false;
			}
			
			// Past ten probes per variable, the current best id becomes the restart marker checked
			// at the next cycle start.
			if (probes > 10 * variableList.size())
			{
				restartIndex = bestPoint.getId();
			}
		}
		
	}
	
	private void buildInitialPoints() throws COptQuestException
	{
		currentPoint = new Evaluation(problem);

		BitBuffer signature = new BitBuffer();
		signature.write(1);

		// all vars up
		variableList.reset();
		while (variableList.hasNext())
		{
			COptQuestVariable var = variableList.next();
			currentPoint.setValue(var, var.GetUpperBound());
		}

		NoOpTask task = new NoOpTask(problem, variablePrecision);
		currentPoint = task.perform(problem, currentPoint, signature);

		// lowPoint holds the evaluated all-upper point and highPoint the all-lower one; lineSearch
		// uses both as starting ends.
		lowPoint = currentPoint;
		currentPoint = new Evaluation(problem);

		signature = new BitBuffer();
		signature.write(4);

		variableList.reset();
		while (variableList.hasNext())
		{
			COptQuestVariable var = variableList.next();
			currentPoint.setValue(var, var.GetLowerBound());
		}

		task = new NoOpTask(problem, variablePrecision);
		currentPoint = task.perform(problem, currentPoint, signature);

		highPoint = currentPoint;
		currentPoint = new Evaluation(problem);

		signature = new BitBuffer();
		signature.write(3);

		variableList.reset();
		while (variableList.hasNext())
		{
			COptQuestVariable var = variableList.next();
			double mid = var.GetLowerBound() + (var.GetUpperBound() - var.GetLowerBound()) / 2;
			currentPoint.setValue(var, mid);
		}

		currentPoint = task.perform(problem, currentPoint, signature);
	}
	
	private void probeBounds() throws COptQuestException
	{
		for (varIndex = 0; varIndex < variableList.size(); ++varIndex)
		{
			currentVariable = variableList.get(varIndex);
			for (int pass = 0; pass < 2; ++pass)
			{
				// initialize start point
				currentPoint = new Evaluation(problem);

				VariableFlag flags = new VariableFlag();
				flags.setFlag(8); 
				flags.setVariable(currentVariable);

				variableList.reset();
				while (variableList.hasNext())
				{
					COptQuestVariable var = variableList.next();
					// Each variable starts at its lower bound when useLowerStart is set, otherwise
					// at its midpoint; the probed variable is then set to one bound.
					double value = problem.useLowerStart ? var.GetLowerBound() : (var.GetLowerBound() + (var.GetUpperBound() - var.GetLowerBound()) / 2);
					currentPoint.setValue(var, value);
				}

				COptQuestVariable var = currentVariable;
				if (pass == 0)
				{
					currentPoint.setValue(var, var.GetUpperBound());
					flags.enable();
				}
				else if (pass == 1)
				{
					currentPoint.setValue(var, var.GetLowerBound());
					flags.disable();
				}

				NoOpTask task = new NoOpTask(problem, variablePrecision);
				task.perform(currentPoint, flags);
			}
		}

		// Moves iterate to the ranking phase on its next call.
		initialized = true;
	}
	
	private void computeAverages() throws COptQuestException
	{
		double[] sums = new double[problem.variables.size()];
		int[] hits = new int[problem.variables.size()];

		// For each unordered pair of stored solutions and each variable whose values differ, adds
		// |objective difference| / |value difference|; objectives 10 and 16 with values 1 and 4
		// add 2.
		for (int i = 0; i < problem.searchBase.size(); ++i)
		{
			Evaluation p1 = problem.searchBase.getSolution(i);
			for (int u = i + 1; u < problem.searchBase.size(); ++u)
			{
				Evaluation p2 = problem.searchBase.getSolution(u);

				Sampler variables = new Sampler(problem, 9);
				variables.reset();
				while (variables.hasNext())
				{
					COptQuestVariable var = variables.next();
					double v1 = p1.getValue(var);
					double v2 = p2.getValue(var);
					if (ProblemDefinition.approxEqual(v1, v2)) continue;
					sums[var.getVariableId()] += Math.abs(p1.getObjective() - p2.getObjective()) / Math.abs(v1 - v2);
					++hits[var.getVariableId()];
				}
			}
		}

		for (int i = 0; i < variableList.size(); ++i)
		{
			// A variable whose values never differ in any pair has hits 0, giving 0.0 / 0 = NaN.
			averages[i] = sums[i] / hits[i];
			counts[i] = i;
		}

		Sorter.sort(0, variableList.size() - 1, counts, averages);
		currentPoint = null;
		// With currentPoint cleared, lineSearch's first pass opens a cycle with no probe to place;
		// a missing best solution marks the search failed.
		bestPoint = problem.searchBase.getBestSolution();
		if (bestPoint == null)
			failed = true;
		hasAverages = true;
	}

	@Override
	boolean isComplete()
	{
		return done;
	}
	
	/**
	 * Starts above 10 so the first lineSearch pass opens a cycle.
	 */
	private int stepCount = 10000;
	/**
	 * Stays -1 until probes exceed ten per variable, then holds the best id that triggers a
	 * restart.
	 */
	private int restartIndex = -1;
	private boolean hasAverages = false;
	/**
	 * Stays null until initSearch runs, which is how iterate detects its first call.
	 */
	private double averages[] = null;
	private int counts[] = null;
	private int cycleIndex = -1;
	private boolean initialized = false;
	private int varIndex = -1;
	private COptQuestVariable currentVariable = null;
	private Evaluation currentPoint = null;
	private boolean failed = false;
	private Evaluation pointA = null;
	private Evaluation pointB = null;
	private Evaluation lowPoint = null;
	private Evaluation highPoint = null;
	private Sampler variableList = null;
	private Evaluation bestPoint = null;
	private int evalCount = 0;
	private boolean done = false;
}
