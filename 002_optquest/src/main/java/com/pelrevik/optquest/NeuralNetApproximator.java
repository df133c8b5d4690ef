/*
 * Trains a feed-forward network as a surrogate that maps normalized continuous and discrete
 * variable values to a normalized objective, using every solution in the distance mapper as
 * training data. The constructor sizes the hidden layer and retrain interval; isTrainingIteration
 * tells the caller when to call retrain. retrain builds the topology once, rebuilds the training
 * arrays and trains; predict normalizes inputs the same way, runs the network and maps the output
 * back with the min and max from the last training set. Failures inside retrain and predict are
 * swallowed.
 */
package com.pelrevik.optquest;

class NeuralNetApproximator extends COptNeuralNet {

	NeuralNetApproximator(ProblemDefinition problemDefinition) {
		super(913292303);

		problem = problemDefinition;

		iterator = new VariableIterator(problem, VariableIterator.CONTINUOUS_DISCRETE_VARIABLES);
		
		// Hidden size is variable count times NN_NODE_MULT clamped to [NN_NODE_MIN, NN_NODE_MAX],
		// e.g. 30 variables, multiplier 0.5, limits 5..20 gives 15.
		hiddenNodeCount = Math.min(Math.max(problem.searchParameters.NN_NODE_MIN,
				(int) (iterator.size() * problem.searchParameters.NN_NODE_MULT)), problem.searchParameters.NN_NODE_MAX);
		
		if (problem.targetSolutions > 0) {
			// For example 1000 target solutions with multiplier 0.1 gives 100; the floor of 1
			// keeps the modulo in isTrainingIteration from dividing by zero.
			retrainInterval = Math.max(1, (int) (problem.targetSolutions * problem.searchParameters.NN_RETRAINON_MULTIPLIER));
		}//if
		else 
			retrainInterval = problem.searchParameters.NN_TRAINON_ITERATION * 2;
	}

	/**
	 * With NN_TRAINON_ITERATION 100 and interval 50: false below 100, true at 100, 150, 200 and so
	 * on.
	 */
	boolean isTrainingIteration(int iteration) {

		if (iteration < problem.searchParameters.NN_TRAINON_ITERATION)
			return false;

		if (iteration == problem.searchParameters.NN_TRAINON_ITERATION)
			return true;
		
		if ((iteration - problem.searchParameters.NN_TRAINON_ITERATION) % retrainInterval == 0)
			return true;
		
		return false;
	}

	private void buildNetworkTopology() throws COptNeuralNetException {

		int id = 1;

		// Node ids are consecutive from 1: with n inputs they take 1..n, the bias n+1, hidden
		// nodes n+2..n+1+h and the output n+2+h.
		for (int i = 1; i <= iterator.size(); i++, id++)
			AddInputNode(new COptNeuralNetNode(1, id, 1));

		// after there is a bias node
		AddBiasNode(new COptNeuralNetNode(2, id++, 1));

		for (int i = 1; i <= hiddenNodeCount; i++, id++)
			AddHiddenNode(new COptNeuralNetNode(3, id, 2));

		AddOutputNode(new COptNeuralNetNode(3, id++, 3));

		// full connection
		FullyConnectNetwork();

		SetDefaultActivation(3);

		// Set once so later retrains reuse the same network.
		built2 = true;
	}

	double denormalizeOutput(double v) {
		// Inverse of normalizeOutput, e.g. min 10, max 30, output 0.5 gives 20.
		return v * (maxValue - minValue) + minValue;
	}

	private double normalizeOutput(double v) {
		return (v - minValue) / (maxValue - minValue);
	}

	/**
	 * Scales by the variable's bounds, e.g. bounds 0..10 and value 2.5 give 0.25.
	 */
	private double normalizeInput(COptQuestVariable v, double value) {

		// 0-1
		return ((value - v.GetLowerBound()) / (v.GetUpperBound() - v.GetLowerBound()));
	}

	/**
	 * Rows are indexed from 1: inputs fill slots 1..n and the objective goes in slot 1 of
	 * outputData, leaving slot 0 of each row unused.
	 */
	private void buildTrainingData() throws COptQuestException {

		int count = problem.distanceMapper.size();
		int variableCount = iterator.size();

		inputData = new double[count][];

		for (int i = 0; i < inputData.length; i++)
			inputData[i] = new double[variableCount + 1];

		outputData = new double[count][];

		for (int i = 0; i < outputData.length; i++)
			outputData[i] = new double[2];

		targetData = new double[count][];

		for (int i = 0; i < targetData.length; i++)
			targetData[i] = new double[2];

		double[] percentileValues = new double[count];
		
		// Reset on every build so normalization reflects the current training set only.
		minValue = Double.MAX_VALUE;
		maxValue = -Double.MAX_VALUE;

		for (int i = 0; i < count; i++) {

			Solution e = problem.distanceMapper.getSolution(i);
			double targetValue = e.getObjectiveValue();

			// Raw objectives are stored first and normalized in a second pass, because min and max
			// are known only after all rows are read.
			outputData[i][1] = targetValue;

			if (targetValue > maxValue)
				maxValue = targetValue;
			if (targetValue < minValue)
				minValue = targetValue;

			// inputs are corresponding to the iterator
			for (int j = 0; j < variableCount; j++) {
				COptQuestVariable v = iterator.getVariable(j);

				double rawInputValue = e.getValue(v);

				inputData[i][j + 1] = normalizeInput(v, rawInputValue);
			}//for
		}//for

		double sum = 0.0;
		
		for (int i = 0; i < outputData.length; i++) {
			
			outputData[i][1] = normalizeOutput(outputData[i][1]);

			sum += outputData[i][1];
			
			percentileValues[i] = outputData[i][1];
		}//for
		
		mean = sum / outputData.length;
		
		// Percentile is taken over normalized objectives, so it lies in the 0..1 scale.
		percentileValue = DoubleArrayStats.percentile(percentileValues, problem.searchParameters.NN_PERCENTILE);
		
		double ss = 0.0;
		
		for (int i = 0; i < outputData.length; i++)
			ss += Math.pow(outputData[i][1] - mean, 2.0);
	}

	private void trainNetwork() throws COptQuestException, COptNeuralNetException {
		
		SetTrainingSetMemory(problem.distanceMapper.size(), inputData, outputData, targetData);

		SetStoppingRuleIterations(iterations);
		SetRegressionForLastLevel(true);
		SetTrainingTypeAll();
		
		Train();
	}
 
	void retrain(int iteration) {
		try {

			// Training iterations scale with variable count, clamped to [NN_TRAIN_ITERATIONMIN,
			// NN_TRAIN_ITERATIONMAX].
			iterations = Math.min(Math.max(problem.searchParameters.NN_TRAIN_ITERATIONMIN, 
					(int) (iterator.size() * problem.searchParameters.NN_TRAIN_ITERATIONMULTIPLIER)), 
				problem.searchParameters.NN_TRAIN_ITERATIONMAX);

			if (!built2)
				buildNetworkTopology();
			
			buildTrainingData();
			
			trainNetwork();

			// Recorded only when every step succeeded; a failed first retrain leaves isTrained
			// false.
			lastTrainedIndex = iteration;
		}
		catch (COptQuestException | COptNeuralNetException ex) {
		}
	}

	boolean isTrained() {
		if (!built2)
			return false;

		if (lastTrainedIndex < 0)
			return false;

		return true;
	}

	/**
	 * Returns 0.0 when a variable lookup or the network fails, which cannot be told apart from a
	 * real prediction of 0.
	 */
	double predict(Solution e) {

		double[] in = new double[iterator.size() + 1];
		double[] out = new double[2];
		double value = 0.0;

		try {
			for (int i = 0; i < iterator.size(); i++) {

				COptQuestVariable v = iterator.getVariable(i);
				
				double rawInputValue = e.getValue(v);

				double normalizedValue = normalizeInput(v, rawInputValue);

				in[i + 1] = normalizedValue;
			}

			Predict(in, out);

			// denormalize
			value = denormalizeOutput(out[1]);
		}
		catch (COptQuestException ex) {
			value = 0.0;
		}
		catch (COptNeuralNetException ex) {
			value = 0.0;
		}

		return value;
	}

	@Override
	public void MonitorStatus() {}

	private boolean built2 = false;

	double minValue;
	double maxValue;
	
	private double mean = 0.0;
	
	double percentileValue = 0.0;
	
	private double[][] inputData;
	private double[][] outputData;
	private double[][] targetData;

	private ProblemDefinition problem;

	private VariableIterator iterator;

	private int hiddenNodeCount;

	private int iterations;
	private int lastTrainedIndex = -1; //not trained
	
	private int retrainInterval = -1;
}
