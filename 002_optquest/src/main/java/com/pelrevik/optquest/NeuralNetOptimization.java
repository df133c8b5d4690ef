/*
 * Trains a neural network by making its arc weights, bias arcs and optional e-power and cut-off
 * values optimization variables under one minimized user-controlled objective. Callers create each
 * weight or bias variable, then link it to an arc, and must call setNetwork before evaluation,
 * since the network is used unchecked. Evaluate copies a solution's values into the network, runs
 * and steps it, copies bias arc weights back and scores the solution by the network error.
 * MonitorStatus stops the run once the best score drops under the network's error target.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class NeuralNetOptimization
	extends COptQuestOptimization
{
	NeuralNetOptimization( int p_nObjective)
	{
		super( p_nObjective);

		try
		{
			objective = new COptQuestUserControlledObjective();
			objective.SetMinimize();
			this.AddObjective( objective);
		}
		catch (COptQuestException exc)
		{
		}
	}

	/**
	 * Bias variables are not counted: five weight variables plus both optional ones give 7.
	 */
	int variableCount()
	{
		int toRet = weightVariables.size();
		if ( ePowerVariable != null) toRet++;
		if ( cutOffVariable != null) toRet++;
		return toRet;
	}

	private ArrayList<NeuralNetVariable> weightVariables = new ArrayList<NeuralNetVariable>();
	private ArrayList<BiasVariable> biasVariables = new ArrayList<BiasVariable>();
	private COptQuestUserControlledObjective objective;

	NeuralNetVariable createWeightVariable( COptNeuralNetArc p_arc, double p_min, double p_max)
		throws COptQuestException
	{
		// Bounds widen to cover twice the arc's weight: weight 3 with [-1, 1] gives [-1, 6]. The
		// variable joins weightVariables only through linkWeightVariable.
		if ( p_arc != null)
		{
			p_min = Math.min( p_min, 2.0 * p_arc.GetWeight());
			p_max = Math.max( p_max, 2.0 * p_arc.GetWeight());
		}

		NeuralNetVariable toRet = new NeuralNetVariable( p_min, p_max);
		AddVariable( toRet);
		return toRet;
	}

	/**
	 * All arcs linked to one variable receive its value; each call appends p_var again, so a
	 * variable with two arcs is visited twice by the loops.
	 */
	void linkWeightVariable( COptNeuralNetArc p_arc, NeuralNetVariable p_var)
	{
		weightVariables.add( p_var);
		p_var.addArc( p_arc);
	}

	BiasVariable createBiasVariable()
		throws COptQuestException
	{
		BiasVariable toRet = new BiasVariable();
		AddVariable( toRet);
		return toRet;
	}

	void linkBiasVariable( COptNeuralNetArc p_arc, BiasVariable p_var)
	{
		biasVariables.add( p_var);
		p_var.setArc( p_arc);
	}

	private COptQuestContinuousVariable ePowerVariable = null;
	void createEPowerVariable( double p_min, double p_max)
		throws COptQuestException
	{
		ePowerVariable = new COptQuestContinuousVariable( p_min, p_max);
		AddVariable( ePowerVariable);
	}

	private COptQuestContinuousVariable cutOffVariable = null;
	void createCutOffVariable( double p_min, double p_max)
		throws COptQuestException
	{
		cutOffVariable = new COptQuestContinuousVariable( p_min, p_max);
		AddVariable( cutOffVariable);
	}

	private COptNeuralNet network = null;
	void setNetwork( COptNeuralNet p_net)
	{
		network = p_net;
		this.SetRegressionAnalysis( false);
	}

	@Override
	public void Evaluate( COptQuestSolution p_solution)
	{
		// Clamping needs at least 10 network iterations: with 250 it fires on solution iterations
		// divisible by 25, and below 10 the divisor would be zero.
		try
		{
			if ( stopRequested)
				this.StopOptimization();

			// on first hit, set the variables to their starting solution value
			//  on numiters/10 hits, clamp the bounds according to what we've now seen
			if ((network.GetNumberOfIterations() >= 10) &&
				(p_solution.GetIteration() % (network.GetNumberOfIterations() / 10) == 0))
				clampWeightBounds();

			// find the current arc cost based on the problem variables
			pushValuesToNetwork( p_solution);

			// run this run of the model
			network.runModel();

			// step the network
			network.step();

			// set the value for this solution
			this.writeBiasValues( p_solution);
			// Error and bias values are read after runModel and step, so the solution records the
			// network's bias weights, not the optimizer's.
			p_solution.SetObjectiveValue( network.getError());
		}
		catch ( COptQuestException exc)
		{
		}
		catch ( COptNeuralNetException exc)
		{
		}
	}

	@Override
	public void MonitorStatus()
	{
		try
		{
			network.MonitorStatus();
			// Both the optimization and the network stop only when a target exists and the best
			// objective is strictly below it.
			if (network.hasErrorTarget)
				if (this.GetBestSolution().GetObjectiveValue() <
					network.errorTarget)
				{
					this.StopOptimization();
					network.Stop();
				}
		}
		catch ( COptQuestException exc) {}
	}

	/**
	 * Same check as the no-argument overload; p_solution is not read.
	 */
	@Override
	public void MonitorStatus( COptQuestSolution p_solution)
	{
		try
		{
			network.MonitorStatus();
			if (network.hasErrorTarget)
				if (this.GetBestSolution().GetObjectiveValue() <
					network.errorTarget)
				{
					this.StopOptimization();
					network.Stop();
				}
		}
		catch ( COptQuestException exc) {}
	}

	/**
	 * Best-solution weights are pushed into the arcs first; bounds only grow: weight 4 with [-5,
	 * 5] raises the upper bound to 8.
	 */
	private void clampWeightBounds() throws COptQuestException
	{
		this.syncFromSolution();

		for ( int i = 0; i < weightVariables.size(); i++ )
		{   // go through the bounds and widen as need be
			NeuralNetVariable arg = weightVariables.get(i);
			for ( int j = 0; j < arg.arcs.size(); j++ )
			{   // widen the variable bounds to cover twice each attached arc's weight
				COptNeuralNetArc arc = arg.arcs.get(j);
				arg.SetLowerBound( Math.min( arg.GetLowerBound(),
					2.0 * arc.GetWeight()));
				arg.SetUpperBound( Math.max( arg.GetUpperBound(),
					2.0 * arc.GetWeight()));
			}
		}
	}

	/**
	 * Bias arcs are not set here; writeBiasValues copies the other way.
	 */
	private void pushValuesToNetwork( COptQuestSolution p_solution)
		throws COptQuestException
	{
		for ( int i = 0; i < weightVariables.size(); i++ )
		{
			NeuralNetVariable arg = weightVariables.get(i);
			{
				for ( int j = 0; j < arg.arcs.size(); j++ )
				{
					// set the arc weight value
					COptNeuralNetArc arc = arg.arcs.get(j);
					arc.SetWeight( p_solution.GetVariableValue( arg));
				}
			}
		}

		if ( ePowerVariable != null)
			network.SetEPower( p_solution.GetVariableValue( ePowerVariable));
		if ( cutOffVariable != null)
			network.SetCutOff( p_solution.GetVariableValue( cutOffVariable));
	}

	private void writeBiasValues( COptQuestSolution p_solution)
		throws COptQuestException
	{
		for ( int i = 0; i < biasVariables.size(); i++ )
		{
			BiasVariable arg = biasVariables.get( i);
			p_solution.SetVariableValue( arg, arg.arc.GetWeight());
		}
	}

	/**
	 * Unlike pushValuesToNetwork, this also writes bias variables into their arcs.
	 */
	void syncFromSolution() throws COptQuestException
	{
		COptQuestSolution solution = this.GetBestSolution();

		for ( int i = 0; i < weightVariables.size(); i++ )
		{
			NeuralNetVariable arg = weightVariables.get(i);

			{
				for ( int j = 0; j < arg.arcs.size(); j++ )
				{    // set the arc cost according to the solution value
					COptNeuralNetArc arc = arg.arcs.get(j);
					arc.SetWeight( solution.GetVariableValue( arg));
				}
			}
		}
		for ( int i = 0; i < biasVariables.size(); i++ )
		{
			BiasVariable arg = biasVariables.get(i);
			arg.arc.SetWeight( solution.GetVariableValue( arg));
		}

		if ( ePowerVariable != null)
			network.SetEPower( solution.GetVariableValue( ePowerVariable));
		if ( cutOffVariable != null)
			network.SetCutOff( solution.GetVariableValue( cutOffVariable));
	}

	/**
	 * With several arcs the last arc's weight wins: 0.2 then 0.7 gives 0.7.
	 */
	void suggestSolution() throws COptQuestException
	{
		COptQuestSolution sol = this.CreateSolution();
		if ( weightVariables.size() <= 0) return;

		for ( int i = 0; i < weightVariables.size(); i++ )
		{
			NeuralNetVariable arg = weightVariables.get(i);
			{
				for ( int j = 0; j < arg.arcs.size(); j++ )
				{
					// set the arc weight value
					COptNeuralNetArc arc = arg.arcs.get(j);
					sol.SetVariableValue( arg, arc.GetWeight());
				}
			}
		}

		if ( ePowerVariable != null)
			sol.SetVariableValue( ePowerVariable, network.GetEPower());
		if ( cutOffVariable != null)
			sol.SetVariableValue( cutOffVariable, network.GetCutOff());

		AddSuggestedSolution( sol);
	}

	private boolean stopRequested = false;

}
