/*
 * Computes and adjusts a per-variable step between two solutions, kept in an array indexed by
 * variable id, with a parallel flag array marking variables pinned at a bound. A caller fills the
 * step with setDifference, then can shrink it with scale, measure it with sumOfSquares, and limit
 * it against bounds with moveBy or against constraints and bounds with clampToConstraints. Each
 * method restarts one shared iterator, so no two of them can run interleaved. Flags are set here
 * but cleared only by the constructor, so they carry over across later setDifference calls on the
 * same object.
 */
package com.pelrevik.optquest;

// Per-variable step between two solutions, with tracking of variables held at a bound
class CoverageSolver
{
   VariableIterator iterator;
   ProblemDefinition definition;
   double[] values;
   boolean[] atBound;
   
   CoverageSolver(ProblemDefinition pd)
   {
   	definition = pd;
   	// Both arrays are one longer than the variable count, so any variable id up to that count can
   	// index them directly.
   	values = new double[definition.variables.size()+1];
   	atBound = new boolean[definition.variables.size()+1];
   	for(int i=0; i<=definition.variables.size(); ++i)
   		atBound[i] = false;
   	iterator = new VariableIterator(definition,1);
   }
   
   void setDifference(Solution s1, Solution s2) throws COptQuestException
   {
   	for(iterator.reset(); iterator.hasNext(); )
   	{
   		COptQuestVariable v = iterator.next();
   		// The stored entry is the step from s1 to s2: s1 at 3 and s2 at 5 give 2.
   		values[v.getVariableId()] = s2.getValue(v) - s1.getValue(v);
   	}
   }
   
   double getValue(COptQuestVariable v) throws COptQuestException
   {
   	return values[v.getVariableId()];
   }
   
   boolean isAtBound(COptQuestVariable v)
   {
   	return atBound[v.getVariableId()];
   }
   
   boolean allAtBound() throws COptQuestException
   {
   	for(iterator.reset(); iterator.hasNext(); )
   	{
   		COptQuestVariable v = iterator.next();
   		if(!atBound[v.getVariableId()])
   			return false;
   	}
   	return true;
   }
   
   void scale(double factor) throws COptQuestException
   {
   	for(iterator.reset(); iterator.hasNext(); )
   	{
   		COptQuestVariable v = iterator.next();
   		// Pinned variables keep their entry, so scaling only shrinks or grows the free part of the
   		// step.
   		if(!atBound[v.getVariableId()])
   			values[v.getVariableId()] *= factor;
   	}
   }
   
   double sumOfSquares()
   {
   	double sum = 0.0;
   	for(iterator.reset(); iterator.hasNext(); )
   	{
   		COptQuestVariable v = iterator.next();
   		// Pinned entries are included, so the result covers the whole stored array, not just the
   		// free variables.
   		sum += Math.pow(values[v.getVariableId()],2);
   	}
   	return sum;
   }
   
   // clamps the step where s1 + step*multiplier reaches a variable bound
   void moveBy(Solution s1, double multiplier) throws COptQuestException
   {
   	for(iterator.reset(); iterator.hasNext(); )
   	{
   		COptQuestVariable v = iterator.next();
   		// This is the value the variable would reach at s1 plus the step times multiplier, tested
   		// against each bound in turn.
   		double newValue = s1.getValue(v) + values[v.getVariableId()] * multiplier;
   		if(ProblemDefinition.exceeds(newValue, v.GetUpperBound()))
   		{
   			// The entry is overwritten with the bound value itself and flagged, so later scale
   			// calls leave it alone.
   			values[v.getVariableId()] = v.GetUpperBound();
   			atBound[v.getVariableId()] = true;
   		}
   		if(ProblemDefinition.exceeds(v.GetLowerBound(), newValue))
   		{
   			values[v.getVariableId()] = v.GetLowerBound();
   			atBound[v.getVariableId()] = true;
   		}
   	}
   }
   
   // marks the variables of constraints the step would exceed, then clamps at variable bounds
   void clampToConstraints(Solution s1, double multiplier) throws COptQuestException
   {
   	// first look for constraints that we'd exceed
   	for(int c=0; c<definition.getNumberOfConstraints(); ++c)
   	{
   		COptQuestConstraint constraint = definition.getConstraint(c);
   		double currentSum = 0.0;
   		double finalSum = 0.0;
   		for(int v=0; v<constraint.GetNumberOfVariables(); ++v)
   		{
   			COptQuestVariable variable = constraint.GetVariableAt(v);
   			double coeff = constraint.GetCoefficientAt(v);
   			currentSum += coeff * s1.getValue(variable);
   			finalSum += coeff * values[variable.getVariableId()];
   		}
   		// The left side is the constraint at s1 plus the step's contribution times multiplier:
   		// coefficients 1 and 1, s1 values 2 and 3, steps 1 and 1, multiplier 2 give 5 + 2*2 = 9,
   		// which is checked against the RHS.
   		if(ProblemDefinition.exceeds(currentSum + finalSum*multiplier, constraint.GetRHS()))
   		{
   			// clamp every variable in this constraint
   			for(int v=0; v<constraint.GetNumberOfVariables(); ++v)
   			{
   				COptQuestVariable variable = constraint.GetVariableAt(v);
   				// Only the flags change here; the step values of these variables stay as they are.
   				atBound[variable.getVariableId()] = true;
   			}
   		}
   	}   	
   	// now clamp at the variable bounds
   	for(iterator.reset(); iterator.hasNext(); )
   	{
   		COptQuestVariable v = iterator.next();
   		// This second pass repeats moveBy's bound clamping after the constraint flags are set.
   		double newValue = s1.getValue(v) + values[v.getVariableId()] * multiplier;
   		if(ProblemDefinition.exceeds(newValue, v.GetUpperBound()))
   		{
   			values[v.getVariableId()] = v.GetUpperBound();
   			atBound[v.getVariableId()] = true;
   		}
   		if(ProblemDefinition.exceeds(v.GetLowerBound(), newValue))
   		{
   			values[v.getVariableId()] = v.GetLowerBound();
   			atBound[v.getVariableId()] = true;
   		}
   	}
   }
   
}
