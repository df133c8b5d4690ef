/*
 * Predicts solution values with a neural net that prepare builds from the problem definition;
 * prepare must run before the methods that use the network.
 */
package com.pelrevik.optquest;

public class COptQuestNNPredictor extends COptQuestPredictor
{
    @Override
    public String toString()
    {
        return "Neural Net Predictor";
    }

    @Override
    void prepare() throws COptQuestException
    {
        // Create the NeuralNet.
        network = new NeuralNet( definition );
    }

    @Override
    boolean predictFeasible( Solution pSolution ) throws COptQuestException
    {
        // The solution is not examined: whenever the net can train on the definition's training
        // solutions, it is trained and true is returned; otherwise the result is false.
        if ( isReadyToTrain() )
        {
            trainNetwork();
            return true;
        }

        return false;
  }

    @Override
    double predictValue( Solution pSolution )
    {
        return network.predict( pSolution );
    }
    
    @Override
    boolean isReady()
    {
        return network.isTrained();
    }
    
    // Helpers
    private boolean isReadyToTrain()
    {
        return network.canTrain( definition.trainingSolutions );
    }
    
    void trainNetwork()
    {
        network.train( definition.trainingSolutions );
    }

    NeuralNet network;
}
