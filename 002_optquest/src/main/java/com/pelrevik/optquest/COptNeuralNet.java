package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Iterator;

/**
* This class represents an object used to define and manipulate an arbitrary neural
* network with directed acyclic graph composed of nodes and arcs.
*/
public class COptNeuralNet
{
  private int license = 999999999;
  /**
  * This constructor creates an empty neural network object
  */
  public COptNeuralNet()
  {

  }
  /**
  * This constructor creates an empty neural network object
  * @param pLicense Provide a valid license number
  */
  public COptNeuralNet(int pLicense)
  {
    license = pLicense;
  }
  /**
  * This method sets the license for this class to be used.
  * Networks with more than 10 nodes or 25 arcs require a full license.
  * @param pLicense Provide a valid license number
  */
  public void SetLicense(int pLicense)
  {
    license = pLicense;
  }
  /**
  * This method creates input nodes and adds them to the neural network object
  * @param pCount Number of nodes for create
  */
  public void CreateAndAddInputNodes(int pCount) throws COptNeuralNetException
  {
    for(int c = 0; c < pCount; c++)
    {
      // New numbers follow the current node count. After a deletion the next number may already be
      // taken, in which case addNode throws.
      COptNeuralNetNode aNode = new COptNeuralNetNode(NODE_INPUT, nodes.size() + 1, 1);
      AddInputNode(aNode);
    }
  }
  /**
  * This method creates a single node of type bias and adds it to the neural network object.
  */
  public void CreateAndAddBiasNodes() throws COptNeuralNetException
  {
    COptNeuralNetNode aNode = new COptNeuralNetNode(NODE_BIAS, nodes.size() + 1, 1);
    AddBiasNode(aNode);
  }
  /**
  * This method creates hidden layer nodes and adds them to the neural network object
  * @param pCount Number of nodes for create
  * @param pLevel Level
  */
  public void CreateAndAddHiddenNodes(int pCount, int pLevel) throws COptNeuralNetException
  {
    for(int c = 0; c < pCount; c++)
    {
      COptNeuralNetNode aNode = new COptNeuralNetNode(NODE_HIDDEN, nodes.size() + 1, pLevel);
      AddHiddenNode(aNode);
    }
  }
  /**
  * This method creates output nodes and adds them to the neural network object
  * @param pCount Number of nodes for create
  * @param pLevel Level
  */
  public void CreateAndAddOutputNodes(int pCount, int pLevel) throws COptNeuralNetException
  {

    // Output nodes get the level passed in. Only a node on the highest level gets the output
    // treatment in effectiveActivation.
    for(int c = 0; c < pCount; c++)
    {
      COptNeuralNetNode aNode = new COptNeuralNetNode(NODE_HIDDEN, nodes.size() + 1, pLevel);
      AddOutputNode(aNode);
    }
  }
  /**
  * Set the output nodes to use a step function and establish the output threshold for this function.
  * @param pCutOff Output threshold for step function
  */
  public void SetOutputNodesToBinary(double pCutOff)
  {
    for(int c = 0; c < outputNodes.size(); c++)
    {
      COptNeuralNetNode aNode = outputNodes.get(c);
      aNode.SetActivationFunction(ACTIVATION_FUNCTION_BINARY);
      aNode.SetBinaryCutOff(pCutOff);
    }
  }
  /**
  * This method indicates to the algorithm to fix (or unfix) the weights of all the neural network objects
  * @param pSet Set nodes as Fixed (true) or Unfixed (false)
  */
  public void FixAllWeights(boolean pSet)
  {
    for(int c = 0; c < arcs.size(); c++)
    {
      COptNeuralNetArc aArc = arcs.get(c);
      aArc.FixNodeByUser(pSet);
    }
  }
  /**
  * This method creates a fully connected network among the nodes of the network.
  */
  public void FullyConnectNetwork()
  {
    // The top level is found first. Arcs are then added from every node on level c to every node
    // on level c + 1, for c = 1 up to the top level minus 1. Levels of 3, 4 and 2 nodes give 12 +
    // 8 = 20 arcs, numbered from the current arc count plus 1 and starting at weight 0.
    int aLastLevel = -1;
    for(int c = 0; c < nodes.size(); c++)
    {
      COptNeuralNetNode aFrom = nodes.get(c);
      if(aFrom.GetLevel() > aLastLevel) aLastLevel = aFrom.GetLevel();
    }
    for(int c = 1; c < aLastLevel; c++)
    {
      for(int d = 0; d < nodes.size(); d++)
      {
        COptNeuralNetNode aFrom = nodes.get(d);
        for(int e = 0; e < nodes.size(); e++)
        {
          COptNeuralNetNode aTo = nodes.get(e);
          if(aFrom.GetLevel() == c && aTo.GetLevel() == c + 1)
          {
            COptNeuralNetArc aArc = new COptNeuralNetArc(arcs.size() + 1, aFrom.GetNodeNumber(), aTo.GetNodeNumber(), 0);
            arcs.add(aArc);
          }
        }
      }
    }
  }
  /**
  * This method adds an input node to the neural network object
  * @param pNode Node to add to the neural network object
  */
  public void AddInputNode(COptNeuralNetNode pNode) throws COptNeuralNetException
  {
    addNode(pNode, 1);
  }
  /**
  * This method adds an hidden node to the neural network object
  * @param pNode Node to add to the neural network object
  */
  public void AddHiddenNode(COptNeuralNetNode pNode) throws COptNeuralNetException
  {
    addNode(pNode, 2);
  }
  /**
  * This method adds an output node to the neural network object
  * @param pNode Node to add to the neural network object
  */
  public void AddOutputNode(COptNeuralNetNode pNode)throws COptNeuralNetException
  {
    addNode(pNode, 3);
  }
  /**
  * This method adds an bias node to the neural network object
  * @param pNode Node to add to the neural network object
  */
  public void AddBiasNode(COptNeuralNetNode pNode)throws COptNeuralNetException
  {
    addNode(pNode, 4);
  }
  // pList: 1 input, 2 hidden, 3 output, 4 bias
  private void addNode(COptNeuralNetNode pNode, int pList) throws COptNeuralNetException
  {
    for(int c = 0; c < nodes.size(); c++)
    {
      COptNeuralNetNode aNode = nodes.get(c);
      // The duplicate check comes before any change, so a rejected node leaves the network as it
      // was.
      if(aNode.GetNodeNumber() == pNode.GetNodeNumber()) throw new COptNeuralNetException("Duplicate Node Number");
    }
    built = false;
    nodes.add(pNode);
    if(pList == 1) inputNodes.add(pNode);
    if(pList == 2) hiddenNodes.add(pNode);
    if(pList == 3) outputNodes.add(pNode);
    if(pList == 4) biasNodes.add(pNode);
  }
  /**
  * This method removes the specified node from the neural network
  * @param pNode Node that should be removed from the neural network
  */
  public void DeleteNode(COptNeuralNetNode pNode)
  {
    // Removal is by node number from every list. Arcs that refer to that number are removed too.
    built = false;
    for(Iterator<COptNeuralNetArc> aIterator = arcs.iterator(); aIterator.hasNext();)
    {
      COptNeuralNetArc aArc = aIterator.next();
      if(aArc.GetFromNodeNumber() == pNode.GetNodeNumber() || aArc.GetToNodeNumber() == pNode.GetNodeNumber()) aIterator.remove();
    }
    for(Iterator<COptNeuralNetNode> aIterator = nodes.iterator(); aIterator.hasNext();)
    {
      if(aIterator.next().GetNodeNumber() == pNode.GetNodeNumber()) aIterator.remove();
    }
    for(Iterator<COptNeuralNetNode> aIterator = inputNodes.iterator(); aIterator.hasNext();)
    {
      if(aIterator.next().GetNodeNumber() == pNode.GetNodeNumber()) aIterator.remove();
    }
    for(Iterator<COptNeuralNetNode> aIterator = hiddenNodes.iterator(); aIterator.hasNext();)
    {
      if(aIterator.next().GetNodeNumber() == pNode.GetNodeNumber()) aIterator.remove();
    }
    for(Iterator<COptNeuralNetNode> aIterator = outputNodes.iterator(); aIterator.hasNext();)
    {
      if(aIterator.next().GetNodeNumber() == pNode.GetNodeNumber()) aIterator.remove();
    }
    for(Iterator<COptNeuralNetNode> aIterator = biasNodes.iterator(); aIterator.hasNext();)
    {
      if(aIterator.next().GetNodeNumber() == pNode.GetNodeNumber()) aIterator.remove();
    }
  }
  /**
  * This method returns the number inputs in the neural network
  */
  public int GetNumberOfInputs()
  {
    return inputNodes.size();
  }
  /**
  * This method returns the number outputs in the neural network
  */
  public int GetNumberOfOutputs()
  {
    return outputNodes.size();
  }
  /**
  * This method returns the number hidden nodes in the neural network
  */
  public int GetNumberOfHidden()
  {
    return hiddenNodes.size();
  }
  /**
  * This method adds an arc to the neural network object
  * @param pArc Arc to add to the neural network object
  */
  public void AddArc(COptNeuralNetArc pArc) throws COptNeuralNetException
  {
    // Arc numbers must be unique. The first arc with a given number wins and later ones throw.
    built = false;
    for(int c = 0; c < arcs.size(); c++)
    {
      COptNeuralNetArc aArc = arcs.get(c);
      if(aArc.GetArcNumber() == pArc.GetArcNumber()) throw new COptNeuralNetException("Duplicate Arc Number");
    }
    arcs.add(pArc);
  }
  /**
  * This method removes the specified arc from the neural network
  * @param pArc Arc that should be removed from neural network
  */
  public void DeleteArc(COptNeuralNetArc pArc)
  {
    built = false;
    for(Iterator<COptNeuralNetArc> aIterator = arcs.iterator(); aIterator.hasNext();)
    {
      if(aIterator.next().GetArcNumber() == pArc.GetArcNumber()) aIterator.remove();
    }
  }
  private void prepareNetwork() throws COptNeuralNetException
  {
    // This runs lazily on the first Predict, training call or write after any change that clears
    // built. The license and the demo limits of 25 arcs and 10 nodes are checked at that point,
    // not when nodes or arcs are added.
    if (!LicenseChecker.isValid(license))
      throw new COptNeuralNetException("Incorrect License");

      if (LicenseChecker.isDemo(license))
      {
        // check if we have exceeded the demonstration version
        if (arcs.size() > 25) throw new COptNeuralNetException("Too many arcs for demo: 25");
        if (nodes.size() > 10) throw new COptNeuralNetException("Too many arcs for demo: 10");
      }

      // create references from the node to attached arcs
      // single pass through the nodes resetting the arc lists and finding the number of levels
      levelCount = 0;
      for(int c = 0; c < nodes.size(); c++)
      {
        COptNeuralNetNode aNode = nodes.get(c);
        // The arc lists are rebuilt from scratch on each preparation so arcs that have been
        // deleted or re-added are not linked twice.
        aNode.incomingArcs = new ArrayList<COptNeuralNetArc>();
        aNode.outgoingArcs = new ArrayList<COptNeuralNetArc>();
        if(aNode.GetLevel() > levelCount) levelCount = aNode.GetLevel();
      }

      // single pass through the arcs adding references to the nodes
      for(int c = 0; c < arcs.size(); c++)
      {
        COptNeuralNetArc aArc = arcs.get(c);
        // Arcs are linked by node number, not by object. An arc whose number matches no node keeps
        // whatever reference it had before.
        for(int d = 0; d < nodes.size(); d++)
        {
          COptNeuralNetNode aNode = nodes.get(d);
          if(aNode.GetNodeNumber() == aArc.GetFromNodeNumber())
          {
            aArc.fromNodeRef = aNode;
            aNode.outgoingArcs.add(aArc);
          }
          if(aNode.GetNodeNumber() == aArc.GetToNodeNumber())
          {
            aArc.toNodeRef = aNode;
            aNode.incomingArcs.add(aArc);
          }
        }
      }

      buildLevels();
      built = true;

      // Compute the scaling for the inputs
      if(inputScaled)
      {
        double[] aMin = new double[inputNodes.size() + 1];
        double[] aMax = new double[inputNodes.size() + 1];
        for(int b = 1; b <= inputNodes.size(); b++)
        {
          COptNeuralNetNode aNode = inputNodes.get(b - 1);
          // The minimum and maximum start at opposite extremes so the first row replaces both.
          // With no rows (trainingSetSize 0 or -1), the node keeps the scale (MAX_VALUE,
          // -MAX_VALUE). The training arrays must therefore be set before the first preparation
          // when scaling is on.
          aMin[b] = Double.MAX_VALUE;
          aMax[b] = -Double.MAX_VALUE;
          for(int c = 0; c < trainingSetSize; c++)
          {
            if(trainingInputs[c][b] < aMin[b]) aMin[b] = trainingInputs[c][b];
            if(trainingInputs[c][b] > aMax[b]) aMax[b] = trainingInputs[c][b];
          }
          aNode.SetScale(aMin[b], aMax[b]);
        }
      }

      // Compute the scaling for the outputs
      if(outputScaled)
      {
        double[] aMin = new double[outputNodes.size() + 1];
        double[] aMax = new double[outputNodes.size() + 1];
        for(int b = 1; b <= outputNodes.size(); b++)
        {
          COptNeuralNetNode aNode = outputNodes.get(b - 1);
          aMin[b] = Double.MAX_VALUE;
          aMax[b] = -Double.MAX_VALUE;
          for(int c = 0; c < trainingSetSize; c++)
          {
            if(trainingTargets[c][b] < aMin[b]) aMin[b] = trainingTargets[c][b];
            if(trainingTargets[c][b] > aMax[b]) aMax[b] = trainingTargets[c][b];
          }
          aNode.SetScale(aMin[b], aMax[b]);
        }
      }

      // The arcs from the level just below the outputs are marked fixed. The optimizer therefore
      // leaves them alone, and they are solved by regression in predictAll instead. With fewer
      // than two levels there is no such level and nothing is marked.
      if(regressionLastLevel)
      {
        int lastLevel = levelCount - 1;
        if(lastLevel <= 0) return;  // there are no hidden levels nodes to fix
        for(int c = 0; c < levels[lastLevel].size(); c++)
        {
          COptNeuralNetNode aNode = levels[lastLevel].get(c);
          for(int d = 0; d < aNode.outgoingArcs.size(); d++)
          {
            COptNeuralNetArc aArc = aNode.outgoingArcs.get(d);
            aArc.setFixed(true);
          }
        }
      }
  }
  private void buildLevels()
  {
    // Slot 0 is never filled, so every node level must lie between 1 and levelCount. A level of 0
    // would hit the null slot.
    levels = (ArrayList<COptNeuralNetNode>[])new ArrayList[levelCount + 1];
    for(int c = 1; c <= levelCount; c++)
    {
      ArrayList<COptNeuralNetNode> aArray = new ArrayList<COptNeuralNetNode>();
      levels[c] = aArray;
    }
    for(int c = 0; c < nodes.size(); c++)
    {
      COptNeuralNetNode aNode = nodes.get(c);
      levels[aNode.GetLevel()].add(aNode);
    }
  }
  private void allocateErrorBuffers() throws COptNeuralNetException
  {
    if(regressionLastLevel)
    {
      regressionMatrix = null;
      regressionMatrix = new double[trainingSetSize + 1][];
      for(int c = 0; c < trainingSetSize + 1; c++)
      {
        // Each row holds the constant column, one column per node feeding the outputs, and one
        // spare column. For example, 4 feeding nodes give rows of length 6.
        regressionMatrix[c] = new double[lastLevelNodeCount() + 2];
      }
    }
  }
  private void resetNodeValues()
  {
    for(int c = 0; c < nodes.size(); c++)
    {
      COptNeuralNetNode aNode = nodes.get(c);
      // type 4 nodes accumulate a product, so they start at 1
      if(aNode.GetType() == 4)
      {
        // Nodes of type 4 multiply their inputs together, so they start at 1, the neutral value of
        // a product.
        aNode.firstValue = 1;
      }
      else
        aNode.firstValue = 0;
      aNode.secondValue = 0;
    }
    // Bias nodes are held at 1, so the weight on each outgoing arc acts as a constant added to the
    // target node.
    for(int c = 0; c < biasNodes.size(); c++)
    {
      COptNeuralNetNode aNode = biasNodes.get(c);
      aNode.firstValue = 1;
      aNode.secondValue = 0;
    }
  }

  /*
  * This method returns the activation computed for the specified node
  * and activation
  * @param pNode Node that will be used to choose the activation function
  * @param pActivation Activation of the node
  */
  public double ActivationFunction(COptNeuralNetNode pNode, double pActivation) throws COptNeuralNetException
  {
    // The node's accumulated firstValue is what gets transformed.
    switch(effectiveActivation(pNode))
    {
      case ACTIVATION_FUNCTION_IDENTITY :
        return pNode.firstValue;
      case ACTIVATION_FUNCTION_LOGISTIC :
        return logistic(pNode.firstValue);
      case ACTIVATION_FUNCTION_BIPOLAR_SIGMOID :
        return bipolarSigmoid(pNode.firstValue);
      case ACTIVATION_FUNCTION_BINARY :
        if(pNode.firstValue < pNode.binaryCutOff) return 0;
        return 1;
      default :
        throw new COptNeuralNetException("Bad Activation Function");
    }
  }

  private void propagateForward() throws COptNeuralNetException
  {
    // Levels are visited in ascending order, so every contribution into a node is accumulated in
    // firstValue before that node fires. This only holds when each arc runs from a lower level to
    // a higher one.
    for(int aLevel = 1; aLevel <= levelCount; aLevel++)
    {
      for(int c = 0; c < levels[aLevel].size(); c++)
      {
        COptNeuralNetNode aNode = levels[aLevel].get(c);
        aNode.secondValue = ActivationFunction(aNode, aNode.firstValue);
        for(int d = 0; d < aNode.outgoingArcs.size(); d++)
        {
          COptNeuralNetArc aArc = aNode.outgoingArcs.get(d);
          COptNeuralNetNode aOutputNode = aArc.toNodeRef;
          // type 4 nodes multiply their inputs raised to the arc weights
          if(aOutputNode.GetType() == 4)
          {
            boolean aRaisedToPower = false;
            double aBase = aNode.secondValue;
            if(aBase < 0)
            {
              aBase = - aBase;
              aRaisedToPower = true;
            }
            // Math.pow with a negative base and a non-integer exponent returns NaN, so a negative
            // source value is raised by its magnitude and the product's sign is flipped
            // afterwards. For example, a source of -2 on an arc of weight 2 multiplies the product
            // by 4 and then negates it.
            aOutputNode.firstValue = aOutputNode.firstValue * Math.pow(aBase, aArc.GetWeight());
            if(aRaisedToPower)
            {
              aOutputNode.firstValue = - aOutputNode.firstValue;
            }
          }
          else
          {
            aOutputNode.firstValue = aOutputNode.firstValue + aNode.secondValue * aArc.GetWeight();
          }
        }
      }
    }
  }
  void predictAll() throws COptNeuralNetException
  {
    // The regression pass must come first. It records the feeding level for every row, solves the
    // output weights, and then the second pass recomputes all outputs with those new weights.
    // regressionMatrix is non-null only after a training method has allocated it with
    // regressionLastLevel set.
    if(regressionMatrix != null)
    {
      for(int c = 0; c < trainingSetSize; c++)
      {
        Predict(trainingInputs[c], trainingOutputs[c]);
        copyLastLevelOutputs(regressionMatrix[c]);
      }
      solveRegression(trainingSetSize);
    }

    for(int c = 0; c < trainingSetSize; c++)
    {
      Predict(trainingInputs[c], trainingOutputs[c]);
    }
  }
  /**
  * This method executes Predictions for the specified inputs.
  * This method assumes that the input and output array pointers
  * point to properly sized vectors initially.
  * @param pNumberOfRows Number of rows that NeuralNetwork should approximate
  * @param pInputs Approximation inputs
  * @param pOutputs Approximation outputs
  */
  public void Predict(int pNumberOfRows, double[][] pInputs, double[][] pOutputs) throws COptNeuralNetException
  {
    for(int c = 0; c < pNumberOfRows; c++)
    {
      Predict(pInputs[c], pOutputs[c]);
    }
  }
  /**
  * This method executes Predictions for the specified input
  * and computes corresponding outputs.  The output array
  * is assumed to be properly sized when the method is
  * called.
  * @param pInputs Inputs are used for running the approximation
  * @param pOutputs Outputs are computed during the approximation
  */
  public void Predict(double[] pInputs, double[] pOutputs) throws COptNeuralNetException
  {
    if(!built) prepareNetwork();
    resetNodeValues();
    // All per-row arrays are indexed from 1, so input node c reads pInputs[c + 1] and slot 0 is
    // never read.
    for(int c = 0; c < inputNodes.size(); c++)
    {
      COptNeuralNetNode aNode = inputNodes.get(c);
      if(aNode.IsScaled())
      {
        // Inputs are mapped to 0..1 with the min and max found at preparation. With min 10 and max
        // 30, an input of 20 becomes 0.5. A scaled column needs two distinct values or this
        // divides by zero.
        aNode.firstValue = (pInputs[c + 1] - aNode.GetMinimumScale()) / (aNode.GetMaximumScale() - aNode.GetMinimumScale());
      }
      else
        aNode.firstValue = pInputs[c + 1];
    }

    propagateForward();

    if(pOutputs == null) return;

    for(int c = 0; c < outputNodes.size(); c++)
    {
      COptNeuralNetNode aNode = outputNodes.get(c);
      if(aNode.IsScaled())
      {
        // This is the inverse of the input mapping, followed by a clamp to the training range.
        // With min 10 and max 30, 0.5 gives 20 and 1.2 gives 34, which is clamped to 30. A binary
        // output of 0 or 1 therefore maps to 10 or 30.
        pOutputs[c + 1] = aNode.secondValue * (aNode.GetMaximumScale() - aNode.GetMinimumScale()) + aNode.GetMinimumScale();
        if(pOutputs[c + 1] < aNode.GetMinimumScale()) pOutputs[c + 1] = aNode.GetMinimumScale();
        if(pOutputs[c + 1] > aNode.GetMaximumScale())
        {
          pOutputs[c + 1] = aNode.GetMaximumScale();
        }
      }
      else
        pOutputs[c + 1] = aNode.secondValue;
    }
  }
  /**
  * This method specifies a default activation function for the network.
  * Individual nodes can override this default activation function.
  * @param pFunction Choose from the valid activation functions: 2 logistic, 3 bipolar sigmoid, 4 identity, 5 binary
  */
  public void SetDefaultActivation(int pFunction)
  {
    defaultActivation = pFunction;
  }
  private int effectiveActivation(COptNeuralNetNode pNode)
  {
    // Nodes left at the default activation are always identity on level 1 and on the top level.
    // This uses levelCount, so it needs a prepared network.
    if(pNode.GetActivationFunction() == ACTIVATION_FUNCTION_DEFAULT)
    {
      // This holds no matter which default is set.
      if(pNode.GetLevel() <= 1) return ACTIVATION_FUNCTION_IDENTITY;   // input nodes should have no activation
      if(pNode.GetLevel() >= levelCount) return ACTIVATION_FUNCTION_IDENTITY;  // output nodes should have no activation
      return defaultActivation;
    }
    return pNode.GetActivationFunction();
  }
  /**
  * This method sets the cut off used for all of the output nodes.
  * @param pCutOff Output cut off: values below cutoff are set to zero and values greater than or equal to cutoff are set to 1.
  */
  public void SetCutOff(double pCutOff)
  {
    for(int c = 0; c < outputNodes.size(); c++)
      outputNodes.get(c).SetBinaryCutOff(pCutOff);
  }
  /**
  * This method retrieves the cutoff used by the output nodes.
  * This case assumes that all outputs use the same cutoff when
  * there is more than one
  */
  public double GetCutOff()
  {
    // The first output's cutoff is reported, and 0.5 is returned when there are no outputs.
    if(outputNodes.size() > 0) return outputNodes.get(0).GetBinaryCutOff();
    return 0.5;
  }
  /**
  * This method sets the e power used by the sigmoid activation functions.
  * @param pePower E Power
  */
  public void SetEPower(double pePower)
  {
    ePower = pePower;
  }
  /**
  * This method gets the e power used for continuous functions of ePower
  */
  public double GetEPower()
  {
    return ePower;
  }

  private double logistic(double pValue)
  {
    // With ePower 1, logistic(0) is 0.5 and logistic(1) is about 0.731. Raising ePower to 2 makes
    // logistic(1) about 0.881, giving a steeper curve.
    return (1 / (1 + Math.exp(ePower * (-(pValue)))));
  }

  private double bipolarSigmoid(double pValue)
  {
    // This ranges over -1..1 with value 0 at 0. With ePower 1, an input of 1 gives about 0.462.
    return (2 / (1 + Math.exp(ePower * (-pValue)))) - 1;
  }
  private boolean optimizePower = false;
  private double powerMin = -.1;
  private double powerMax = .1;
  /**
  * This method informs NeuralNetwork to optimize the value of e.
  * @param pMinimum Lower bound of the e power
  * @param pMaximum Upper bound of the e power
  */
  public void SetOptimizePower(double pMinimum, double pMaximum)
  {
    optimizePower = true;
    powerMin = pMinimum;
    powerMax = pMaximum;
  }

  private boolean optimizeCutOff = false;
  private double cutOffMin = .2;
  private double cutOffMax = .8;
  /**
  * This method informs NeuralNetwork to optimize the value of cutoff.
  * @param pMinimum Lower bound of the cutoff
  * @param pMaximum Upper bound of the cutoff
  */
  public void SetOptimizeCutOff(double pMinimum, double pMaximum)
  {
    optimizeCutOff = true;
    cutOffMin = pMinimum;
    cutOffMax = pMaximum;
  }
  /**
  * This method reads the network definition from the specified file.
  * The nodes and arcs in the file are added to the network.
  *
  * @param pFileName file name of the network definition
  */
  public void ReadNetworkDefinition(String pFileName) throws COptNeuralNetException
  {
    // Sections are selected by '#' tag lines, and values are validated against counts read
    // earlier. The number of levels must therefore come before the level,nodes lines, and those
    // must come before the node lines. A node number may not exceed the total declared so far.
    int aSection = 0;
    int aNumNodes = 0;
    int aNumLevels = 0;
    try
    {
      CFileHandler gInputFile = new CFileHandler(pFileName, 3);
      for(String aLine = gInputFile.readLine(); aLine != null; aLine = gInputFile.readLine())
      {
        if(aLine.length() == 0) continue;
        if(aLine.charAt(0) == '#')
        {
          if(aLine.startsWith(versionTag))aSection = SECTION_VERSION;
          if(aLine.startsWith(levelsTag))aSection = SECTION_NUMLEVELS;
          if(aLine.startsWith(levelNodesTag))aSection = SECTION_NUMNODESATLEVEL;
          if(aLine.startsWith(nodeLevelTag))aSection = SECTION_NODELEVEL;
          if(aLine.startsWith(arcTag))aSection = SECTION_ARCNODENODEWEIGHT;
          if(aLine.startsWith(activationTag))aSection = SECTION_ACTIVATION;
          if(aLine.startsWith(ePowerTag))aSection = SECTION_EPOWER;
          continue;
        }
        int aNodeNumberCount = 0;
        int aLevelCount = 0;
        int aFromNodeNumber = 0;
        int aToNodeNumber = 0;
        int aArcNumber = 0;
        int aNodeNumber = 0;
        double aWeight = 0;
        int aComma1 = 0;
        int aComma2 = 0;
        int aComma3 = 0;
        int aComma4 = 0;
        int aComma5 = 0;
        int aComma6 = 0;
        String aNodeType = "";
        String aActivation = "";
        String aMin = "";
        String aMax = "";
        String aCutOff = "";
        // The case labels 1..7 must match the SECTION_ constants that the tag lines assign.
        switch(aSection)
        {
          case 1 :
            break;
          case 2 :
            aNumLevels = Integer.parseInt(aLine);
            if(aNumLevels <= 0) throw new COptNeuralNetException("Not enough levels in the network definition", pFileName);
            break;
          case 3 :
            aComma1 = aLine.indexOf(",");
            aLevelCount = Integer.parseInt(aLine.substring(0, aComma1));
            aNodeNumberCount = Integer.parseInt(aLine.substring(aComma1 + 1));
            if(aLevelCount <=0 || aLevelCount > aNumLevels) throw new COptNeuralNetException("Bad level in the network definition", pFileName);
            if(aNodeNumberCount <= 0) throw new COptNeuralNetException("Bad number of nodes at level in the network definition", pFileName);
            aNumNodes = aNumNodes + aNodeNumberCount;
            break;
          case 4 :
            aComma1 = aLine.indexOf(",");
            aComma2 = aLine.indexOf(",", aComma1 + 1);
            aComma3 = aLine.indexOf(",", aComma2 + 1);
            aComma4 = aLine.indexOf(",", aComma3 + 1);
            aComma5 = aLine.indexOf(",", aComma4 + 1);
            aComma6 = aLine.indexOf(",", aComma5 + 1);
            // A node line reads number,level,type,activation,min,max,cutoff. "NA" for min or max
            // skips scaling, and "NA" for the cutoff keeps the node's own value.
            aNodeNumber = Integer.parseInt(aLine.substring(0, aComma1));
            aLevelCount = Integer.parseInt(aLine.substring(aComma1 + 1, aComma2));
            aNodeType = aLine.substring(aComma2 + 1, aComma3);
            aActivation = aLine.substring(aComma3 + 1, aComma4);
            aMin = aLine.substring(aComma4 + 1, aComma5);
            aMax = aLine.substring(aComma5 + 1, aComma6);
            aCutOff = aLine.substring(aComma6 + 1);
            if(aLevelCount <=0 || aLevelCount > aNumLevels) throw new COptNeuralNetException("Bad level in the network definition", pFileName);
            if(aNodeNumber <= 0) throw new COptNeuralNetException("Negative node number in the network definition", pFileName);
            if(aNodeNumber > aNumNodes) throw new COptNeuralNetException("Too large node number in the network definition", pFileName);
            COptNeuralNetNode aNode = new COptNeuralNetNode();
            aNode.SetNodeNumber(aNodeNumber);
            aNode.SetType(COptNeuralNetNode.nodeTypeFromString(aNodeType));
            aNode.SetActivationFunction(COptNeuralNetNode.activationFromString(aActivation));
            aNode.SetLevel(aLevelCount);
            if(!aMin.equals("NA") && !aMax.equals("NA"))
            {
              aNode.SetScale(Double.parseDouble(aMin), Double.parseDouble(aMax));
            }
            if(!aCutOff.equals("NA"))
            {
              aNode.SetBinaryCutOff(Double.parseDouble(aCutOff));
            }
            // The role follows from the position. Level 1 nodes of input or bias type become
            // inputs or biases, the declared top level becomes outputs, and everything else is
            // hidden.
            if(aLevelCount == 1 && aNode.GetType() == NODE_INPUT)
            {
              AddInputNode(aNode);
              continue;
            }
            if(aLevelCount == 1 && aNode.GetType() == NODE_BIAS)
            {
              AddBiasNode(aNode);
              continue;
            }
            if(aLevelCount == aNumLevels)
            {
              AddOutputNode(aNode);
              continue;
            }
            AddHiddenNode(aNode);
            break;
          case 5 :
            aComma1 = aLine.indexOf(",");
            aComma2 = aLine.indexOf(",", aComma1 + 1);
            aComma3 = aLine.indexOf(",", aComma2 + 1);
            aArcNumber = Integer.parseInt(aLine.substring(0, aComma1));
            aFromNodeNumber = Integer.parseInt(aLine.substring(aComma1 + 1, aComma2));
            aToNodeNumber = Integer.parseInt(aLine.substring(aComma2 + 1, aComma3));
            aWeight = Double.parseDouble(aLine.substring(aComma3 + 1));
            if(aFromNodeNumber <= 0 || aFromNodeNumber > aNumNodes) throw new COptNeuralNetException("Bad node from arc defintion in the network definition", pFileName);
            if(aToNodeNumber <= 0 || aToNodeNumber > aNumNodes) throw new COptNeuralNetException("Bad node from arc defintion in the network definition", pFileName);
            if(aArcNumber <= 0) throw new COptNeuralNetException("Negative arc number in the network definition", pFileName);
            COptNeuralNetArc aArc = new COptNeuralNetArc(aArcNumber, aFromNodeNumber, aToNodeNumber, aWeight);
            AddArc(aArc);
            break;
          case 6 :
            // Only these three keywords change the default. Any other text, including DEFAULT,
            // leaves it as it was.
            if(aLine.startsWith("IDENTITY")) SetDefaultActivation(ACTIVATION_FUNCTION_IDENTITY);
            if(aLine.startsWith("SIGMOIDZEROONE")) SetDefaultActivation(ACTIVATION_FUNCTION_LOGISTIC);
            if(aLine.startsWith("SIGMOIDMINUSONEONE")) SetDefaultActivation(ACTIVATION_FUNCTION_BIPOLAR_SIGMOID);
            break;
          case 7 :
              SetEPower(Double.parseDouble(aLine));
              break;
          default :
            break;
        }
      }
    }
    catch(Exception ex)
    {
      // Every failure, whether parsing, validation or a duplicate number, surfaces as this one
      // message.
      throw new COptNeuralNetException("File Exception in ReadDefinition");
    }
  }
  /**
  * This method writes the network definition to the specified file.
  * @param pFile file name of the network definition
  */
  public void WriteNetworkDefinition(String pFile) throws COptNeuralNetException
  {
    // Preparing first makes levelCount and levels current for the level sections.
    if(!built) prepareNetwork();
    try
    {
      CFileHandler gOutputFile = new CFileHandler(pFile, 1);
      // Sections are written in the order the reader needs: level count, nodes per level, nodes,
      // then arcs.
      gOutputFile.writeLine(definitionHeader);

      gOutputFile.writeLine(versionTag);
      gOutputFile.writeLine("J1.0");

      gOutputFile.writeLine(levelsTag);
      gOutputFile.writeLine(levelCount);

      gOutputFile.writeLine(levelNodesTag);
      for(int c = 1; c <= levelCount; c++)
      {
        gOutputFile.writeLine("" + c + "," + levels[c].size());
      }
      gOutputFile.writeLine(nodeLevelTag);
      for(int c = 0; c < nodes.size(); c++)
      {
        String aMinMax = "NA,NA";
        COptNeuralNetNode aNode = nodes.get(c);
        // Scale bounds are written only for scaled nodes and the cutoff only for binary ones.
        // Other nodes get NA, which the reader skips.
        if(aNode.IsScaled()) aMinMax = aNode.GetMinimumScale() + "," + aNode.GetMaximumScale();
        String aBinary = "NA";
        if(aNode.GetActivationFunction() == ACTIVATION_FUNCTION_BINARY) aBinary = new Double(aNode.GetBinaryCutOff()).toString();
        gOutputFile.writeLine("" + aNode.GetNodeNumber() + "," + aNode.GetLevel() + "," +
          COptNeuralNetNode.nodeTypeToString(aNode.GetType()) + "," +
          COptNeuralNetNode.activationToString(aNode.GetActivationFunction()) + "," +
          aMinMax + "," + aBinary);
      }

      gOutputFile.writeLine(arcTag);
      for(int c = 0; c < arcs.size(); c++)
      {
        COptNeuralNetArc aArc = arcs.get(c);
        gOutputFile.writeLine("" + aArc.GetArcNumber() + "," + aArc.GetFromNodeNumber()+ "," +
          aArc.GetToNodeNumber() + "," + aArc.GetWeight());
      }
      gOutputFile.writeLine(activationTag);
      switch(defaultActivation)
      {
        case ACTIVATION_FUNCTION_IDENTITY:
          gOutputFile.writeLine("IDENTITY");
          break;
        case ACTIVATION_FUNCTION_BIPOLAR_SIGMOID :
          gOutputFile.writeLine("SIGMOIDMINUSONEONE");
          break;
        case ACTIVATION_FUNCTION_LOGISTIC :
          gOutputFile.writeLine("SIGMOIDZEROONE");
          break;
        // Any other default, such as binary, is written as DEFAULT.
        default :
          gOutputFile.writeLine("DEFAULT");
          break;
      }
      gOutputFile.writeLine(ePowerTag);
      gOutputFile.writeLine(ePower);

      gOutputFile.close();
      gOutputFile = null;
    }
    catch(Exception ex)
    {
      throw new COptNeuralNetException("File Exception in WriteNetworkDefinition()");
    }
  }
  private boolean stopped;
  /**
  * This method stops training of the neural network
  */
  public void Stop()
  {
    stopped = true;
    // This needs an optimizer, which exists only once some training method has started.
    optimizer.StopOptimization();
  }
  /**
  * This method sets (or seeds) all weights with a uniform pseudo randomly generated
  * number between upper and lower bands selected using SetUpperBound() and SetLowerBound().
  * A fixed seed is used, so the same weights are generated each run.
  */
  public void AddRandomWeights() throws COptQuestException
  {
    // The fixed seed makes the starting weights repeat from run to run.
    COptQuestRandomNumber random = new COptQuestRandomNumber(3987031);
    for(int c = 0; c < arcs.size(); c++)
    {
      COptNeuralNetArc aArc = arcs.get(c);
      double aValue = random.Uniform(lowerBound, upperBound);
      aArc.SetWeight(aValue);
    }
  }
  /**
  * This method starts training for the network.
  * Training type is chosen with SetTrainingTypeRandom(),SetTrainingTypeAll() or SetTrainingTypeNode().
  */
  public void Train() throws COptNeuralNetException, COptQuestException
  {
    stopped = false;
    // After a full run repeatIndex is repeatCount + 1. During a run it names the repetition in
    // progress.
    for(repeatIndex = 1; repeatIndex <= repeatCount; repeatIndex++)
    {
      // Stop is only seen between repetitions here. Within a pass it is checked by the training
      // method itself.
      if(stopped) return;
      switch(trainingType)
      {
        case TRAINING_RANDOM_ARCS :
          trainRandomArcs();
          break;
        case TRAINING_ALL_ARCS :
          trainAllArcs();
          break;
        // The node type runs trainLevelsBackward and the level type runs trainNodeArcsByLevel.
        case TRAINING_NODE_ARCS :
          trainLevelsBackward();
          break;
        case TRAINING_LEVEL_ARCS :
          trainNodeArcsByLevel();
          break;
        case TRAINING_RANDOM_ORDER :
          trainRandomOrder();
          break;
        default:
          throw new COptNeuralNetException("Bad Training Type");
      }
    }
  }
  private void trainRandomOrder() throws COptQuestException, COptNeuralNetException
  {
    if(!built) prepareNetwork();
    allocateErrorBuffers();
    stopped = false;
    // This uses the same advancing seed as random arc training, so each repetition visits the
    // nodes in a new order.
    seedCounter++;
    COptQuestRandomNumber random = new COptQuestRandomNumber(seedCounter * 17831);
    random.SetRandomOrderRange(0, nodes.size() - 1);
    for(int c = 0; c < nodes.size(); c++)
    {
      if(stopped) return;
      int aNodeIndex = random.GetNextRandomOrder();
      COptNeuralNetNode aNode = nodes.get(aNodeIndex);
      trainNode(aNode);
    }
  }

  private void trainLevelsBackward() throws COptQuestException, COptNeuralNetException
  {
    if(!built) prepareNetwork();
    allocateErrorBuffers();
    stopped = false;
    // Nodes are trained one at a time, starting at the top level and working down to level 1.
    for(int c = levelCount; c >=1; c--)
    {
      if(stopped) return;
      for(int d = 0; d < levels[c].size(); d++)
      {
        if(stopped) return;
        COptNeuralNetNode aNode = levels[c].get(d);
        trainNode(aNode);
      }
    }
  }
  private void trainNode(COptNeuralNetNode pNode) throws COptQuestException
  {
     // A fresh optimizer with a fixed seed is made for each node, so only this node's free
     // incoming arcs, plus the optional e power and cutoff, are searched.
     optimizer = new NeuralNetOptimization(913292303);
     optimizer.setNetwork(this);

     for(int c = 0; c < pNode.incomingArcs.size(); c++)
     {
       COptNeuralNetArc aInArc = pNode.incomingArcs.get(c);
       if(!aInArc.isAnyFixed())
       {
         // Treat each incoming arc as if it were a weights variable of the node
         double aNewMin = Math.min(lowerBound, 2 * aInArc.GetWeight());
         double aNewMax = Math.max(upperBound, 2 * aInArc.GetWeight());
         NeuralNetVariable aVar = optimizer.createWeightVariable(aInArc, aNewMin, aNewMax);
         optimizer.linkWeightVariable(aInArc, aVar);
       }
     }

     if(optimizePower)
     {
       optimizer.createEPowerVariable(powerMin, powerMax);
     }
     // A single cutoff variable is shared by all outputs.
     if(optimizeCutOff) // not node specific
     {
       optimizer.createCutOffVariable(cutOffMin, cutOffMax);
     }

     // A node with no free incoming arcs and no optional variables is skipped.
     if(optimizer.variableCount() <= 0) return; // nothing to do ... no free weights on the node

     // A value of 0 or less leaves the optimizer's own iteration limit in place.
     if(stoppingIterations > 0) optimizer.SetMaximumIterations(stoppingIterations);

     optimizer.suggestSolution();
     optimizer.Optimize();
     optimizer.syncFromSolution();
  }

  private void trainNodeArcsByLevel() throws COptQuestException, COptNeuralNetException
  {
    if(!built) prepareNetwork();
    allocateErrorBuffers();
    stopped = false;
    // Levels are trained from the outputs back to level 1, with one optimizer per level covering
    // every free incoming arc at that level.
    for(int i = levelCount; i >= 1; i--)
    {
      if(stopped) return;
      optimizer = new NeuralNetOptimization(913292303);
      optimizer.setNetwork(this);

      for(int c1 = 0; c1 < levels[i].size(); c1++)
      {
        COptNeuralNetNode aNode = levels[i].get(c1);
        for(int c2 = 0; c2 < aNode.incomingArcs.size(); c2++)
        {
          COptNeuralNetArc aInArc = aNode.incomingArcs.get(c2);
          if(!aInArc.isAnyFixed())
          {
            // Treat each incoming arc as if it were a weights variable of the node
            double aNewMin = Math.min(lowerBound, 2 * aInArc.GetWeight());
            double aNewMax = Math.max(upperBound, 2 * aInArc.GetWeight());
            NeuralNetVariable aVar = optimizer.createWeightVariable(aInArc, aNewMin, aNewMax);
            optimizer.linkWeightVariable(aInArc, aVar);
          }
        }
      }

     if(optimizePower)
     {
       optimizer.createEPowerVariable(powerMin, powerMax);
     }
     if(optimizeCutOff) // not node specific
     {
       optimizer.createCutOffVariable(cutOffMin, cutOffMax);
     }

     // A level with nothing to optimize is skipped, and the next lower level is still trained.
     if(optimizer.variableCount() <= 0) continue; // nothing to do ... no free weights on the level

     if(stoppingIterations > 0) optimizer.SetMaximumIterations(stoppingIterations);

     optimizer.suggestSolution();
     optimizer.Optimize();
     optimizer.syncFromSolution();
    }
  }
  private void trainRandomArcs() throws COptNeuralNetException, COptQuestException
  {
    if(!built) prepareNetwork();
    allocateErrorBuffers();
    stopped = false;
    optimizer = new NeuralNetOptimization(913292303);
    optimizer.setNetwork(this);

    int nonFixedCount = 0;
    for(int c = 0; c < arcs.size(); c++)
    {
      COptNeuralNetArc aArc = arcs.get(c);
      if(!aArc.IsFixedByUser() && !aArc.getFixed()) nonFixedCount = nonFixedCount + 1;
    }

    // The count is capped at the number of free arcs, so the loop below can reach its target. A
    // negative draw ends the selection early.
    int aCount = randomArcCount;
    if(nonFixedCount < randomArcCount) aCount = nonFixedCount;

    // The seed advances on every call, so each repetition draws a different arc order. A new
    // object still repeats the same sequence of runs.
    seedCounter++;
    COptQuestRandomNumber random = new COptQuestRandomNumber(seedCounter * 17831);
    random.SetRandomOrderRange(0, arcs.size() - 1);
    // only arcs that are not fixed count towards the selection
    for(int c = 0; c < aCount; )
    {
      int aArcNo = random.GetNextRandomOrder();
      if(aArcNo < 0) break;
      COptNeuralNetArc aArc = arcs.get(aArcNo);
      if(!aArc.isAnyFixed())
      {
        double aNewMin = Math.min(lowerBound, 2 * aArc.GetWeight());
        double aNewMax = Math.max(upperBound, 2 * aArc.GetWeight());
        NeuralNetVariable aVar = optimizer.createWeightVariable(aArc, aNewMin, aNewMax);
        optimizer.linkWeightVariable(aArc, aVar);
        aArc.incrementCount();
        c++;
      }
    }

    for(int c = 0; c < arcs.size(); c++)
    {
      COptNeuralNetArc aArc = arcs.get(c);
      // Arcs fixed by the regression option get a bias variable each instead of a weight variable.
      if(aArc.getFixed())
      {
        BiasVariable aBiasVar = optimizer.createBiasVariable();
        optimizer.linkBiasVariable(aArc, aBiasVar);
      }
    }

    if(optimizePower)
    {
      optimizer.createEPowerVariable(powerMin, powerMax);
    }
    if(optimizeCutOff)
    {
      optimizer.createCutOffVariable(cutOffMin, cutOffMax);
    }

    if(optimizer.variableCount() <= 0) return; // nothing to do ... no free weights

    if(stoppingIterations > 0) optimizer.SetMaximumIterations(stoppingIterations);

    optimizer.suggestSolution();
    optimizer.Optimize();
    optimizer.syncFromSolution();
  }

  private void trainAllArcs() throws COptNeuralNetException, COptQuestException
  {
    if(!built) prepareNetwork();
    allocateErrorBuffers();
    stopped = false;
    optimizer = new NeuralNetOptimization(913292303);
    optimizer.setNetwork(this);
    for(int c = 0; c < arcs.size(); c++)
    {
      COptNeuralNetArc aArc = arcs.get(c);
      if(!aArc.isAnyFixed())
      {
        double aNewMin = Math.min(lowerBound, 2 * aArc.GetWeight());
        double aNewMax = Math.max(upperBound, 2 * aArc.GetWeight());
        NeuralNetVariable aVar = optimizer.createWeightVariable(aArc, aNewMin, aNewMax);
        optimizer.linkWeightVariable(aArc, aVar);
        aArc.incrementCount();
      }
      if(aArc.getFixed())
      {
        BiasVariable aBiasVar = optimizer.createBiasVariable();
        optimizer.linkBiasVariable(aArc, aBiasVar);
      }
    }

    if(optimizePower)
    {
      optimizer.createEPowerVariable(powerMin, powerMax);
    }
    if(optimizeCutOff)
    {
      optimizer.createCutOffVariable(cutOffMin, cutOffMax);
    }

    if(optimizer.variableCount() <= 0) return; // nothing to do ... no free weights

    if(stoppingIterations > 0) optimizer.SetMaximumIterations(stoppingIterations);


    optimizer.suggestSolution();
    optimizer.Optimize();
    optimizer.syncFromSolution();
  }
 /**
 * This method sets the training type to random
 * @param pArcCount number of arcs to randomly select at a time
 */
 public void SetTrainingTypeRandom(int pArcCount)
 {
   trainingType = TRAINING_RANDOM_ARCS;
   randomArcCount = pArcCount;
  }
  /**
  * This method sets the training type to use all arcs in the network
  */
  public void SetTrainingTypeAll()
  {
    trainingType = TRAINING_ALL_ARCS;
    // A value of -1 marks that no random arc count applies.
    randomArcCount = -1;
  }
  /**
  * This method sets the training type to use the arcs at each node on a node by node basis
  */
  public void SetTrainingTypeNode()
  {
    trainingType = TRAINING_NODE_ARCS;
    randomArcCount = -1;
  }
  /**
  * This method sets the training type to use the arcs at each node on a node by node basis in random order
  */
  public void SetTrainingTypeNodeRandom()
  {
    trainingType = TRAINING_RANDOM_ORDER;
    randomArcCount = -1;
  }
  /**
  * This method sets the training type to use the arcs at each node in a single level of the neural network
  */
  public void SetTrainingTypeLevel()
  {
    trainingType = TRAINING_LEVEL_ARCS;
    randomArcCount = -1;
  }
  private int stoppingIterations = -1;
  /**
  * Set the stopping rule iterations.
  * @param pIterations Stopping Rule Iterations
  */
  public void SetStoppingRuleIterations(int pIterations)
  {
    stoppingIterations = pIterations;
  }
  private int repeatCount = 1;
  /**
  * This method causes the selected training procedure to be
  * repeated the specified number of times.
  * @param pCount Number of repetitions
  */
  public void SetRepeat(int pCount)
  {
    repeatCount = pCount;
  }
  /**
  * Returns the number of iterations to stop
  */
  public int GetNumberOfIterations()
  {
    return stoppingIterations;
  }
  private int trainingSetSize = -1;
  private double[][] trainingInputs = null;
  private double[][] trainingTargets = null;
  private double[][] trainingOutputs = null;
  private double[] errorPerOutput = null;
  /**
  * This method provides references to the training arrays to
  * the OptNet class, so the values are used without making
  * copies.  The values of each row are indexed from 1.
  * @param pNumberOfRows Number of rows for which network must be trained
  * @param pInputs input rows
  * @param pTargets Target outputs for each input row
  * @param pOutputs Predicted outputs for each input row
  */
  public void SetTrainingSetMemory(int pNumberOfRows, double[][] pInputs, double[][] pTargets, double[][] pOutputs)
  {
    trainingSetSize = pNumberOfRows;
    trainingInputs = pInputs;
    trainingTargets = pTargets;
    trainingOutputs = pOutputs;
  }
  private boolean inputScaled = false;
  /**
  * This method informs OptNet to set the scale parameters for the input nodes at the time of preparation.
  */
  public void SetInputScale()
  {
    inputScaled = true;
  }
  private boolean outputScaled = false;
  /**
  * This method informs the neural network object to set the scale parameters for the output nodes at the time of preparation.
  */
  public void SetOutputScale()
  {
    outputScaled = true;
  }
  /**
   * For each output this is the mean over rows of |target - output|^meanErrorPower. With power 2,
   * targets 1 and 3 and outputs 2 and 3 give (1 + 0) / 2 = 0.5. Scaled outputs are compared in
   * 0..1 so outputs of different size weigh equally. It needs at least one row.
   */
  void computeMeanErrorPerOutput()
  {
    // The buffer is sized on the first call from the output count at that time.
    if(errorPerOutput == null) errorPerOutput = new double[outputNodes.size() + 1];
    for(int c = 1; c <= outputNodes.size(); c++)
    {
      errorPerOutput[c] = 0;
    }
    for(int c = 0; c < trainingSetSize; c++)
    {
      for(int d = 1; d <= outputNodes.size(); d++)
      {
        COptNeuralNetNode aNode = outputNodes.get(d - 1);
        double aValue0 = trainingTargets[c][d];
        double aValue1 = trainingOutputs[c][d];
        if(aNode.IsScaled())
        {
          aValue0 = (trainingTargets[c][d] - aNode.GetMinimumScale()) / (aNode.GetMaximumScale() - aNode.GetMinimumScale());
          aValue1 = (trainingOutputs[c][d] - aNode.GetMinimumScale()) / (aNode.GetMaximumScale() - aNode.GetMinimumScale());
        }
        errorPerOutput[d] = errorPerOutput[d] + Math.pow(Math.abs(aValue0 - aValue1), meanErrorPower);
      }
    }
    for(int c = 1; c <= outputNodes.size(); c++)
    {
      errorPerOutput[c] = errorPerOutput[c] / trainingSetSize;
    }
  }
  /**
   * This averages the per-output errors, so computeMeanErrorPerOutput must run first and there
   * must be at least one output.
   */
  double meanError()
  {
    double aSum = 0;
    for(int c = 1; c <= outputNodes.size(); c++)
    {
      aSum += errorPerOutput[c];
    }
    aSum = aSum / outputNodes.size();
    return aSum;
  }

  private double[][] regressionMatrix = null;
  public void SetRegressionForLastLevel(boolean pValue)
  {
    regressionLastLevel= pValue;
  }
  private int lastLevelNodeCount() throws COptNeuralNetException
  {
    if(!built) prepareNetwork();
    // Here the last level means level levelCount - 1, the one feeding the outputs.
    return countNodesAtLevel(levelCount - 1);
  }
  private int countNodesAtLevel(int pLevelNumber) throws COptNeuralNetException
  {
    if(!built) prepareNetwork();
    // Levels outside 1..levelCount count as empty.
    if(pLevelNumber <= 0) return 0;
    if(pLevelNumber > levelCount) return 0;
    return levels[pLevelNumber].size();
  }
  private void copyLastLevelOutputs(double[] pRow)
  {
    int aLevel = levelCount - 1;
    if(aLevel <= 0) return; // there are no hidden levels nodes to fix
    // Column 0 is the constant 1 so the regression can fit an intercept, and node values fill
    // columns 1..n.
    pRow[0] = 1;
    for(int c = 0; c < levels[aLevel].size(); c++)
    {
      COptNeuralNetNode aNode = levels[aLevel].get(c);
      pRow[c + 1] = aNode.secondValue;
    }
  }
  private void solveRegression(int pNumberOfSamples) throws COptNeuralNetException
  {
    int aLevel = levelCount - 1;
    if(aLevel <= 0) return; // there are no hidden levels nodes to fix

    // Special Case Has Only One Input into Output Layer
    if(lastLevelNodeCount() == 1)
    {
      COptNeuralNetNode aHiddenNode = levels[aLevel].get(0);
      aHiddenNode.thirdValue = 0;
      for(int c = 0; c < levels[levelCount].size(); c++)
      {
        COptNeuralNetNode aNode = levels[levelCount].get(c);
        aNode.thirdValue = 0;
      }
      for(int c = 0; c < pNumberOfSamples; c++)
      {
        aHiddenNode.thirdValue += regressionMatrix[c][1] * regressionMatrix[c][1];
        for(int d = 0; d < levels[levelCount].size(); d++)
        {
          COptNeuralNetNode aNode = levels[levelCount].get(d);
          double aTarget = trainingTargets[c][d + 1];
          if(aNode.IsScaled()) aTarget = (aTarget - aNode.GetMinimumScale()) / (aNode.GetMaximumScale() - aNode.GetMinimumScale());
          aNode.thirdValue += regressionMatrix[c][1] * aTarget;
        }
      }
      for(int c = 0; c < levels[levelCount].size(); c++)
      {
        COptNeuralNetNode aNode = levels[levelCount].get(c);
        if(MatrixMath.approxEquals(aHiddenNode.thirdValue, 0)) setArcWeight(aHiddenNode, aNode, 0);
        else setArcWeight(aHiddenNode, aNode, aNode.thirdValue / aHiddenNode.thirdValue);
      }
      return;
    }

    double[][] aMatrix = new double[lastLevelNodeCount() + 10][]; //+10 for safety
    for(int c = 0; c < lastLevelNodeCount() + 10; c++)  //+10 for safety
    {
      aMatrix[c] = new double[lastLevelNodeCount() + 10];  //+10 for safety
    }
    double[] aRightSide = new double[lastLevelNodeCount() + 10];  //+10 for safety
    double[] aPermutation0 = new double[lastLevelNodeCount() + 10];  //+10 for safety
    double[] aPermutation1 = new double[lastLevelNodeCount() + 10];  //+10 for safety

    for(int c = 0; c < levels[levelCount].size(); c++)
    {
      COptNeuralNetNode aOutputNode = levels[levelCount].get(c);
      // the matrix is rebuilt for each output because the decomposition overwrites it
      for(int d = 0; d <= lastLevelNodeCount() + 1; d++)
      {
        for(int f = 0; f <= lastLevelNodeCount() + 1; f++)
        {
          aMatrix[d + 1][f + 1] = 0;
          for(int e = 0; e < pNumberOfSamples; e++)
          {
             aMatrix[d + 1][f + 1] = aMatrix[d + 1][f + 1] + regressionMatrix[e][d] * regressionMatrix[e][f];
          }
        }
      }
      int[] aStats = new int[2];
      MatrixMath.choleskyDecompose(aMatrix, lastLevelNodeCount() + 1, aPermutation0, aPermutation1, aStats);
      // A singular system leaves this output with all its incoming weights from the feeding level
      // set to 0. The remaining outputs are still solved.
      if(aStats[0] == 1) // singular
      {
        for(int e = 0; e < levels[aLevel].size(); e++)
        {
          setArcWeight(levels[aLevel].get(e), aOutputNode, 0);
        }
        continue;
      }
      for(int d = 0; d <= lastLevelNodeCount() + 1; d++)
      {
        aRightSide[d + 1] = 0;
        for(int e = 0; e < pNumberOfSamples; e++)
        {
          // Targets are mapped to 0..1 for a scaled output node so they match that node's unscaled
          // secondValue, which is what the fitted weights produce.
          double aScaledOutput = trainingTargets[e][c + 1];
          if(aOutputNode.IsScaled())
          {
            aScaledOutput = (trainingTargets[e][c + 1] - aOutputNode.GetMinimumScale()) / (aOutputNode.GetMaximumScale() - aOutputNode.GetMinimumScale());
          }
          aRightSide[d + 1] = aRightSide[d + 1] + regressionMatrix[e][d] * aScaledOutput;
        }
      }
      MatrixMath.choleskySolve(aMatrix, lastLevelNodeCount() + 1, aPermutation0, aPermutation1, aRightSide);
      for(int e = 0; e < levels[aLevel].size(); e++)
      {
        // After the solve, aRightSide[1] holds the constant term and aRightSide[e + 2] holds the
        // weight for node e of the feeding level. With n = 3, the three weights come from
        // aRightSide[2], aRightSide[3] and aRightSide[4].
        setArcWeight(levels[aLevel].get(e), aOutputNode, aRightSide[e + 2]);
      }
    }
  }
  private void setArcWeight(COptNeuralNetNode pFrom, COptNeuralNetNode pTo, double pValue)
  {
    for(int c = 0; c < arcs.size(); c++)
    {
      COptNeuralNetArc aArc = arcs.get(c);
      // Every arc between the two nodes gets the value. If no arc joins them, nothing changes.
      if(aArc.GetFromNodeNumber() == pFrom.GetNodeNumber() &&
        aArc.GetToNodeNumber() == pTo.GetNodeNumber())
      {
        aArc.SetWeight(pValue);
      }
    }
  }
  /**
  * This method is called when a repetition has completed one
  * pass though the training procedure determined by the
  * routines: SetTrainingTypeRandom(),SetTrainingTypeAll() or SetTrainingTypeNode()
  */
  public void MonitorStatus()
  {
  }
  private int repeatIndex = 0;
  /**
  * This method retrieves the number of completed repetitions of the training procedure.
  */
  public int GetRepeat()
  {
    return repeatIndex;
  }
  /**
  * This method retrieves the number of evaluations completed at the COptQuest layer
  */
  public int GetIteration() throws COptQuestException
  {
    return optimizer.GetIteration();
  }
  /**
  * This method retrieves the number of completed iterations
  */
  public int GetNumberOfCompletedIterations()
  {
    return optimizer.GetNumberofCompletedIterations();
  }
  /**
  * This method retrieves the best objective value found by the training procedure on the last repetition
  */
  public double GetBestObjectiveValue() throws COptQuestException
  {
    return optimizer.GetBestSolution().GetObjectiveValue();
  }
  private double upperBound = .1;
  private double lowerBound = -.1;
  /**
  * This method establishes the weight upper bound
  * @param pValue Upper bound
  */
  public void SetUpperBound(double pValue)
  {
    upperBound = pValue;
  }
  /**
  * This method establishes the weight lower bound
  * @param pValue Lower bound
  */
  public void SetLowerBound(double pValue)
  {
    lowerBound = pValue;
  }
  // this is one of the training types
  private static final int TRAINING_RANDOM_ARCS = 1;
  private static final int TRAINING_ALL_ARCS = 2;
  private static final int TRAINING_NODE_ARCS = 3;
  private static final int TRAINING_LEVEL_ARCS = 4;
  private static final int TRAINING_RANDOM_ORDER = 5;
  
  // this is one of the node types
  private static final int NODE_INPUT = 1;
  private static final int NODE_BIAS = 2;
  private static final int NODE_HIDDEN = 3;

  // for the activation function of the neurons
  private static final int ACTIVATION_FUNCTION_DEFAULT = 1;
  private static final int ACTIVATION_FUNCTION_IDENTITY = 4;
  private static final int ACTIVATION_FUNCTION_LOGISTIC = 2;
  private static final int ACTIVATION_FUNCTION_BIPOLAR_SIGMOID = 3;
  private static final int ACTIVATION_FUNCTION_BINARY = 5;

  private int trainingType = TRAINING_ALL_ARCS;  // by default all arcs are trained in a single optimization
  private int randomArcCount = -1;
  private double ePower = 1.0;   // see the e power optimization for the neural network
  private int defaultActivation = ACTIVATION_FUNCTION_LOGISTIC;
  private ArrayList<COptNeuralNetNode>[] levels;
  private boolean built = false;
  private int levelCount = -1;
  private ArrayList<COptNeuralNetNode> nodes = new ArrayList<COptNeuralNetNode>();
  private ArrayList<COptNeuralNetNode> inputNodes = new ArrayList<COptNeuralNetNode>();
  private ArrayList<COptNeuralNetNode> hiddenNodes = new ArrayList<COptNeuralNetNode>();
  private ArrayList<COptNeuralNetNode> outputNodes = new ArrayList<COptNeuralNetNode>();
  private ArrayList<COptNeuralNetNode> biasNodes = new ArrayList<COptNeuralNetNode>();
  ArrayList<COptNeuralNetArc> arcs = new ArrayList<COptNeuralNetArc>();

  private String definitionHeader = "#Neural Network Definition";
  private String versionTag = "#Version";
  private String levelsTag = "#Number of levels";
  private String levelNodesTag = "#Level,Nodes";
  private String nodeLevelTag = "#Node Number,Level";
  private String arcTag = "#Arc Number,From Node,To Node,Weight";
  private String activationTag = "#Activation Function";
  private String ePowerTag = "#e Power";

  public static final int SECTION_VERSION = 1;
  public static final int SECTION_NUMLEVELS = 2;
  public static final int SECTION_NUMNODESATLEVEL = 3;
  public static final int SECTION_NODELEVEL = 4;
  public static final int SECTION_ARCNODENODEWEIGHT = 5;
  public static final int SECTION_ACTIVATION = 6;
  public static final int SECTION_EPOWER = 7;

  private int seedCounter = 0;

  private boolean regressionLastLevel = false;
  private double meanErrorPower = 2;
  public void SetMeanErrorPower(double pPower)
  {
    meanErrorPower = pPower;
  }

  boolean stoppingErrorSet = false;
  double stoppingError = 0;
  public void SetStoppingRuleError(double pPower)
  {
    stoppingErrorSet = true;
    stoppingError = pPower;
  }

  private NeuralNetOptimization optimizer;

}
