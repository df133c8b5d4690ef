package com.pelrevik.optquest;

import java.util.Iterator;

class CrossOver extends SolutionGenerator
{
  /**
   * The three marker arrays and relocate are rebuilt by createSetArrays for each permutation
   * group. They are shared by all permutation crossovers.
   */
  private boolean[]         valueSet   = null;
  private boolean[]         locSet     = null;
  private boolean[]         dislocated = null;

  private int[]             relocate   = null;

  /**
   * These fields hold the pivots for the current group and are overwritten by every setPositions
   * call. Two permutation operations must not interleave on one instance.
   */
  private int               pos1, pos2;
  private int               value1;
  private int               value2;


  CrossOver(OptQuestDefinition def, double varPrecision)
  {
    super(def, varPrecision);
  }

  /**
   * Since this always returns true, the guard at the top of each generator never returns early.
   */
  @Override
  protected boolean isValidGenerator()
  {
    // always valid
    return true;
  }

  @Override
  public void generateSolutions() throws COptQuestException
  {
  }

  private int getBeforePivotValue(PermutationIterator iter, 
                                  Solution s, 
                                  int pivot,
                                  double []values,
                                  int idx)
  {
    // The iterator is rewound first, so callers may pass it in any state. The pivot itself is not
    // stored, and if the pivot is absent the whole group is copied.
    iter.first();
    while(iter.hasNext()) {
      COptQuestVariable theVar = iter.next();
      double value = s.getVariableValue(theVar);
      if (OptQuestDefinition.EPSILON_EQ(value, pivot)) {
        break;
      }
      values[idx++]=value;
    }
    
    return idx;
  }
  
  private int getBeforePivotValue(PermutationIterator iter, 
                                  Solution s, 
                                  int pivot1,
                                  int pivot2,
                                  double []values,
                                  int idx)
  {
    iter.first();
    while(iter.hasNext()) {
      COptQuestVariable var =iter.next();
      double value = s.getVariableValue(var);
      if (OptQuestDefinition.EPSILON_EQ(value, pivot1) ||   
            OptQuestDefinition.EPSILON_EQ(value, pivot2)) {
        break;
      }
      values[idx++]=value;
    }
    
    return idx;
  }
  
  private int getBetweenPivotValue(PermutationIterator iter, 
                                  Solution s, 
                                  int pivot1,
                                  int pivot2,
                                  double []values,
                                  int idx)
  {
    // The span starts at whichever pivot appears first and includes both pivots. If only one pivot
    // is present, everything from it to the end is taken.
    boolean found = false;
    boolean done = false;
    iter.first();
    while(iter.hasNext()) {
      COptQuestVariable var =iter.next();
      double value = s.getVariableValue(var);
      if (OptQuestDefinition.EPSILON_EQ(value, pivot1) ||                   
                  OptQuestDefinition.EPSILON_EQ(value, pivot2)) {
        if (found) {
         done=true; 
        } else
          found=true;
      }
      if (found) values[idx++]=value;
      if (done) break;
    }
    
    return idx;
  }

  private static int getAfterPivotValue(PermutationIterator iter, 
                                  Solution s, 
                                  int pivot,
                                  double []values,
                                  int idx)
  {
    // Values after the first match are collected, and the pivot itself is excluded. If the pivot
    // is absent, nothing is added.
    boolean found = false;
    iter.first();
    while(iter.hasNext()) {
      COptQuestVariable var =iter.next();
      double value = s.getVariableValue(var);
      if (found) values[idx++]=value;
      if (OptQuestDefinition.EPSILON_EQ(value, pivot))
        found = true;
    }
    
    return idx;
  }  
  
  private static int getAfterPivot(PermutationIterator iter, 
                                  Solution s, 
                                  int pivot1,
                                  int pivot2,
                                  double []values,
                                  int idx)
  {
    // Collection starts after the first pivot met, so when the pivots are distinct, the span
    // between them is collected here again. The reverse operation discards those repeats through
    // transferValues.
    boolean found = false;
    iter.first();
    while(iter.hasNext()) {
      COptQuestVariable var = iter.next();
      double value = s.getVariableValue(var);
      if (found) values[idx++]=value;
      if (OptQuestDefinition.EPSILON_EQ(value, pivot1) || 
                  OptQuestDefinition.EPSILON_EQ(value, pivot2))
        found = true;
    }
    
    return idx;

  }   

  /**
   * Perform permutation crossover based on specified ratios for the individual
   * algorithms
   */
  private void permutationCrossover(Solution newSol, SolutionInfo info,
      Solution s1, Solution s2) throws COptQuestException
  {
    // The GA_CROSSOVER_* ratios act as cumulative cutoffs. With ORDER1=0.3 and ORDER2=0.2, a draw
    // of 0.45 selects OX II. If the ratios sum to less than 1, a high draw applies no permutation
    // crossover, and the child keeps whatever permutation values it already had.
    double algorithm = optQuestDef.numberEngine.getNextDouble();
    double cutoff = searchParams.GA_CROSSOVER_ORDER1;
    if (algorithm < cutoff) {
      permutationOrderCrossover1(newSol, info, s1, s2);
    } else {
      cutoff += searchParams.GA_CROSSOVER_ORDER2;
      if (algorithm < cutoff) {
        permutationOrderCrossover2(newSol, info, s1, s2);
      } else {
        cutoff += searchParams.GA_CROSSOVER_PMX;
        if (algorithm < cutoff) {
          permutationPMX(newSol, info, s1, s2);
        } else {
          cutoff += searchParams.GA_CROSSOVER_CYCLE;
          if (algorithm < cutoff) {
            permutationCycle(newSol, info, s1, s2);
          } else {
            cutoff += searchParams.GA_CROSSOVER_POSITION;
            if (algorithm < cutoff) {
              permutationPosition(newSol, info, s1, s2);
            }
          }
        }
      }
    }
  }

  private void createSetArrays(PermutationIterator iter)
  {
    // valueSet and dislocated are indexed by permutation value, so they get one extra slot: a
    // value equal to the group size still fits. locSet and relocate are indexed by variable ID, so
    // IDs must stay below the group size. Fresh arrays are made for every group, so no marks carry
    // over from one group to the next.
    valueSet = new boolean[iter.size() + 1];
    dislocated = new boolean[iter.size() + 1];
    locSet = new boolean[iter.size()];
    relocate = new int[iter.size()];
    for (int i = 0; i < iter.size(); i++) {
      valueSet[i] = false;
      locSet[i] = false;
      dislocated[i] = false;
      relocate[i] = -1;
    }
  }

  /**
   * Every assignment goes through here so that both the value and the position are marked used. A
   * direct newSol write would let the fill passes reuse that value or overwrite that position.
   */
  private void setVariableValue(Solution newSol, COptQuestVariable var, int value)
      throws COptQuestException
  {
    valueSet[value] = true;
    locSet[var.getID()] = true;
    newSol.setVariableValue(var, value);
  }

  /**
   * Order Crossover (OX)
   * <p>
   * Copies the values between two random pivot values from parent 1 to the
   * child in the same positions; the remaining positions are filled with the
   * unused values in the order they appear in parent 2.
   */
  private void permutationOrderCrossover1(Solution newSol, SolutionInfo info,
      Solution s1, Solution s2) throws COptQuestException
  {
    info.setPermutationAlgorithm(1014);
    // Each permutation group is recombined independently, with its own pivots and markers.
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      PermutationIterator iter1 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      PermutationIterator iter2 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      createSetArrays(iter1);
      setPositions(s1, g);
      /**
       * Copy variables between position 1 and 2 from parent 1 child1
       */
      iter1.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        int value = (int) s1.getVariableValue(var);
        // This skips ahead to value1 in parent 1's order. The next loop then copies from there up
        // to and including value2, which assumes value1 is met before value2 in that order.
        if (OptQuestDefinition.EPSILON_EQ(value, value1)) {
          setVariableValue(newSol, var, value);
          break;
        }
      }
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        int value = (int) s1.getVariableValue(var);
        setVariableValue(newSol, var, value);
        if (OptQuestDefinition.EPSILON_EQ(value, value2))
          break;
      }
      /**
       * Copy remaining variables from parent 2
       */
      iter2.first();
      // iter1 resumes right after value2, filling the tail positions. iter2 walks parent 2 once,
      // taking only values not yet placed.
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        while (iter2.hasNext()) {
          COptQuestVariable var2 = iter2.next();
          int value = (int) s2.getVariableValue(var2);
          if (!valueSet[value]) {
            setVariableValue(newSol, var, value);
            break;
          }
        }
      }
      /**
       * Fill any missed variable from s2
       */
      iter1.first();
      iter2.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        if (locSet[var.getID()])
          continue;
        else {
          while (iter2.hasNext()) {
            COptQuestVariable var2 = iter2.next();
            int value = (int) s2.getVariableValue(var2);
            if (!valueSet[value]) {
              setVariableValue(newSol, var, value);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Order Crossover II (OX II)<br>
   * Copies the values at randomly chosen positions from parent 1 to the child,
   * places the values displaced in parent 2 into the free positions and fills
   * the rest from parent 2.
   */
  private void permutationOrderCrossover2(Solution newSol, SolutionInfo info,
      Solution s1, Solution s2) throws COptQuestException
  {
    info.setPermutationAlgorithm(1018);
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      PermutationIterator iter1 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      PermutationIterator iter2 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      createSetArrays(iter1);
      /**
       * Randomly copy values from S1 to Child
       */
      iter1.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        // Each position is kept from parent 1 independently with a coin flip. The value parent 2
        // has there is marked as displaced.
        if (optQuestDef.numberEngine.coinFlip()) {
          int valueS1 = (int) s1.getVariableValue(var);
          setVariableValue(newSol, var, valueS1);
          int valueS2 = (int) s2.getVariableValue(var);
          dislocated[valueS2] = true;
        }
      }
      /**
       * Place the dislocated values not yet used into the free positions of
       * the child, in the order they appear in s1
       */
      iter2.first();
      iter1.first();
      // iter2 walks positions but reads parent 1's values, so displaced values are placed in
      // parent 1's order. iter1 is never rewound inside this loop, so free child positions are
      // handed out left to right.
      while (iter2.hasNext()) {
        COptQuestVariable var2 = iter2.next();
        int value = (int) s1.getVariableValue(var2);
        // A displaced value that parent 1 already placed at a kept position is skipped, because
        // each value may appear only once.
        if (dislocated[value] && !valueSet[value]) {
          while (iter1.hasNext()) {
            COptQuestVariable var = iter1.next();
            if (!locSet[var.getID()]) {
              setVariableValue(newSol, var, value);
              break;
            }
          }
        }
      }
      /**
       * Fill any missed variable from s2
       */
      iter1.first();
      iter2.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        if (!locSet[var.getID()]) {
          while (iter2.hasNext()) {
            COptQuestVariable var2 = iter2.next();
            int value = (int) s2.getVariableValue(var2);
            if (!valueSet[value]) {
              setVariableValue(newSol, var, value);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Partially Mapped Crossover (PMX)<br>
   * Copies a random section from parent 1 to child. <br>
   * The parent 2 values of that section are relocated through the mapping
   * between the parents; the remaining positions are filled from parent 2.
   */
  private void permutationPMX(Solution newSol, SolutionInfo info, Solution s1,
      Solution s2) throws COptQuestException
  {
    info.setPermutationAlgorithm(1019);
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      PermutationIterator iter1 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      PermutationIterator iter2 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      createSetArrays(iter1);
      setPositions(s1, g);
      /**
       * Copy variables between position 1 and 2 from parent 1 child1
       */
      int value2Relocate;
      iter1.first();
      outer: while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        int value = (int) s1.getVariableValue(var);
        if (OptQuestDefinition.EPSILON_EQ(value, value1)) {
          setVariableValue(newSol, var, value);
          /*
           * Relocate: get the current value of the mutating variable X from
           * parent2 -> find variable Y in parent1 with value X-> value of Y in
           * parent2 is where X must relocate in the child
           */
          value2Relocate = (int) s2.getVariableValue(var);
          iter2.first();
          while (iter2.hasNext()) {
            COptQuestVariable var2 = iter2.next();
            int valueS2 = (int) s2.getVariableValue(var2);
            if (value == valueS2) {
              relocate[var2.getID()] = value2Relocate;
              break outer;
            }
          }
          break;
        }
      }
      /*
       * Relocate: get the current value of the mutating variable X from parent2
       * -> find variable Y in parent1 with value X-> value of X in parent2
       * maintained while copying values
       */
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        int value = (int) s1.getVariableValue(var);
        setVariableValue(newSol, var, value);
        value2Relocate = (int) s2.getVariableValue(var);
        iter2.first();
        while (iter2.hasNext()) {
          COptQuestVariable var2 = iter2.next();
          int valueS2 = (int) s2.getVariableValue(var2);
          if (value == valueS2) {
            relocate[var2.getID()] = value2Relocate;
            break;
          }
        }
        if (value == value2)
          break;
      }
      /**
       * Relocate dislocations
       */
      iter1.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        // Only IDs whose entry is greater than 0 count as mapped. The -1 fill from createSetArrays
        // and a stored 0 are both treated as no mapping. Positions already taken from parent 1 are
        // never overwritten.
        if (relocate[var.getID()] > 0 && !locSet[var.getID()]
            && !valueSet[relocate[var.getID()]]) {
          setVariableValue(newSol, var, relocate[var.getID()]);
        }
      }
      /**
       * Fill any missed variable from s2
       */
      iter1.first();
      iter2.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        if (locSet[var.getID()]) {
          continue;
        } else {
          while (iter2.hasNext()) {
            COptQuestVariable var2 = iter2.next();
            int value = (int) s2.getVariableValue(var2);
            if (!valueSet[value]) {
              setVariableValue(newSol, var, value);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Cycle Crossover (CX)
   * 
   * Copies the cycle starting at a random value from parent 1 to child in the
   * same positions. The remaining positions are filled from parent 2.
   */
  private void permutationCycle(Solution newSol, SolutionInfo info, Solution s1,
      Solution s2) throws COptQuestException
  {
    info.setPermutationAlgorithm(1020);
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      PermutationIterator iter1 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      PermutationIterator iter2 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      createSetArrays(iter1);
      setPositions(s1, g);
      int currentValue = value1;
      // The cycle follows value -> position in parent 1 -> parent 2's value at that position. The
      // outer loop ends only when this walk returns to value1, and then the gaps are filled from
      // parent 2.
      while (true) {
        iter1.first();
        while (iter1.hasNext()) {
          COptQuestVariable var = iter1.next();
          if ((int) s1.getVariableValue(var) == currentValue) {
            // The start value is reached again when the cycle closes, so the guard keeps it from
            // being written twice.
            if (!valueSet[currentValue]) {
              setVariableValue(newSol, var, currentValue);
            }
            currentValue = (int) s2.getVariableValue(var);
            break;
          }
        }
        if (currentValue == value1) {
          /**
           * Fill any missed variable from s2
           */
          iter1.first();
          iter2.first();
          while (iter1.hasNext()) {
            COptQuestVariable var = iter1.next();
            if (locSet[var.getID()]) {
              continue;
            } else {
              while (iter2.hasNext()) {
                COptQuestVariable var2 = iter2.next();
                int value = (int) s2.getVariableValue(var2);
                if (!valueSet[value]) {
                  setVariableValue(newSol, var, value);
                  break;
                }
              }
            }
          }
          break;
        }
      }
    }
  }

  /**
   * Position Crossover
   * 
   * Copies the values at randomly chosen positions from parent 1 to the child;
   * the remaining positions are filled with the unused values in the order
   * they appear in parent 2.
   */
  private void permutationPosition(Solution newSol, SolutionInfo info,
      Solution s1, Solution s2) throws COptQuestException
  {
    info.setPermutationAlgorithm(1021);
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      PermutationIterator iter1 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      PermutationIterator iter2 = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      createSetArrays(iter1);
      /**
       * Randomly copy values from S1 to Child
       */
      iter1.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        if (optQuestDef.numberEngine.coinFlip()) {
          int valueS1 = (int) s1.getVariableValue(var);
          setVariableValue(newSol, var, valueS1);
          int valueS2 = (int) s2.getVariableValue(var);
          dislocated[valueS2] = true;
        }
      }
      /**
       * Fill the free positions of the child from s2
       */
      iter1.first();
      iter2.first();
      while (iter1.hasNext()) {
        COptQuestVariable var = iter1.next();
        if (locSet[var.getID()]) {
          continue;
        } else {
          while (iter2.hasNext()) {
            COptQuestVariable var2 = iter2.next();
            int value = (int) s2.getVariableValue(var2);
            if (!valueSet[value]) {
              setVariableValue(newSol, var, value);
              break;
            }
          }
        }
      }
    }
  }

  private static void transferValues(PermutationIterator iter,
      Solution newSol, double[] values, int begIdx, int endIdx)
      throws COptQuestException
  {
    // Entries below zero are dropped without advancing the iterator, so later values close up the
    // gap. This relies on permutation values never being negative, because -1 is the duplicate
    // marker.
    for (int i = begIdx; i <= endIdx; i++) {
      /* skip values already marked as duplicates */
      if (values[i] < 0)
        continue;
      COptQuestVariable var = iter.next();
      newSol.setVariableValue(var, values[i]);
      /**
       * mark all later duplicates of this value
       */
      for (int i2 = i + 1; i2 <= endIdx; i2++) {
        if (OptQuestDefinition.EPSILON_EQ(values[i], values[i2])) {
          values[i2] = -1d;
        }
      }
    }
  }

  /**
   * Arithmetic CrossOver<br>
   * Each variable either becomes a weighted combination of the two parents or
   * is taken from a randomly chosen parent. OR variables are skipped.
   */
  void arithmeticCrossOver(Solution s1, Solution s2) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;

    // Get a new solution
    SolutionInfo info1 = new SolutionInfo(0,
        optQuestDef.currentIteration, refSet.getRefSetSolutions());
    info1.addReferenceSolution(s1.getIteration());
    info1.addReferenceSolution(s2.getIteration());
    Solution newSol1 = new Solution(optQuestDef);
    newSol1.setSolutionInfo(info1);
    // Go thru all variables and apply arithmetic crossover
    for (Iterator<COptQuestVariable> e = varList.iterator(); e.hasNext();) {
      COptQuestVariable theVar = e.next();
      // Skip over OR variables
      if (theVar instanceof OrVariable)
        continue;

      // Determine if we will perform CrossOver on this variable
      if (optQuestDef.numberEngine.trueFalse(searchParams.GA_ARITHMETICPROBABILITY)) {
        // Calculate the variable's new value
        double weight = optQuestDef.numberEngine.getNextDouble();
        double s1Val = s1.getVariableValue(theVar);
        double s2Val = s2.getVariableValue(theVar);
        // A weight in [0,1) keeps the result on the segment between the parents. For 2 and 6 with
        // weight 0.25, the result is 0.5 + 4.5 = 5.
        double newVal = weight * s1Val + ((1 - weight) * s2Val);

        // Update the variable value
        newSol1.setVariableValue(theVar, newVal);
        // The algorithm code records only the last variable's choice, because every variable
        // overwrites it.
        info1.setAlgorithm(37);
      } else { // Otherwise do uniform crossover (coin toss)
        if (optQuestDef.numberEngine.coinToss() == 1)
          newSol1.setVariableValue(theVar, s1.getVariableValue(theVar));
        else
          newSol1.setVariableValue(theVar, s2.getVariableValue(theVar));
        info1.setAlgorithm(38);
      }
    }

    addUnevaluatedSolution(newSol1);
  }

  /**
   * Tries to combine arithmetic and uniform crossover
   */
  void generalizedCrossover(Solution s1, Solution s2) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;

    // Get a new solution
    SolutionInfo info1 = new SolutionInfo(0, optQuestDef.currentIteration,
        refSet.getRefSetSolutions());
    info1.addReferenceSolution(s1.getIteration());
    info1.addReferenceSolution(s2.getIteration());
    Solution newSol1 = new Solution(optQuestDef);
    newSol1.setSolutionInfo(info1);
    // Go thru all variables and apply arithmetic crossover
    for (Iterator<COptQuestVariable> e = varList.iterator(); e.hasNext();) {
      COptQuestVariable theVar = e.next();
      // Skip over OR variables
      if (theVar instanceof OrVariable)
        continue;

      // Calculate new value:
      // Arithmetic crossover is performed on continuous variables only. For
      // single value, zero-one and design variables Uniform Crossover is
      // performed.
      if (theVar.isSingleValue() || theVar.isZeroOne()
          || theVar instanceof COptQuestDesignVariable) {
        // Do uniform crossover (coin toss)
        if (optQuestDef.numberEngine.coinToss() == 1)
          newSol1.setVariableValue(theVar, s1.getVariableValue(theVar));
        else
          newSol1.setVariableValue(theVar, s2.getVariableValue(theVar));
        info1.setAlgorithm(38);
        continue;
      }

      // Determine if we will perform arithmetic crossover on this var
      if (optQuestDef.numberEngine.trueFalse(searchParams.GA_ARITHMETICPROBABILITY)) {
        // Calculate the variable's new value
        double weight = optQuestDef.numberEngine.getNextDouble();
        double s1Val = s1.getVariableValue(theVar);
        double s2Val = s2.getVariableValue(theVar);
        double newVal = weight * s1Val + ((1 - weight) * s2Val);

        // Update the variable value
        newSol1.setVariableValue(theVar, newVal);
        info1.setAlgorithm(37);
      } else { // Otherwise do uniform crossover (coin toss)
        if (optQuestDef.numberEngine.coinToss() == 1)
          newSol1.setVariableValue(theVar, s1.getVariableValue(theVar));
        else
          newSol1.setVariableValue(theVar, s2.getVariableValue(theVar));
        info1.setAlgorithm(38);
      }
    }
    // Permutation variables are first copied or blended like the rest, then overwritten by a
    // permutation crossover.
    if (modelVariables.hasPermutationVariables())
      permutationCrossover(newSol1, info1, s1, s2);
    addUnevaluatedSolution(newSol1);
  }

  /**
   * Uniform CrossOver<br>
   * Each variable value is taken from a randomly chosen parent.
   */
  void uniformCrossover(Solution s1, Solution s2) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;

    // Get a new solution
    Solution newSol1 = new Solution(optQuestDef);
    // Go thru all variables and apply uniform crossover
    for (Iterator<COptQuestVariable> e = varList.iterator(); e.hasNext();) {
      COptQuestVariable theVar = e.next();
      if (optQuestDef.numberEngine.coinToss() == 1)
        newSol1.setVariableValue(theVar, s1.getVariableValue(theVar));
      else
        newSol1.setVariableValue(theVar, s2.getVariableValue(theVar));
    }

    // Record how the solution was generated
    SolutionInfo info1 = new SolutionInfo(14,
        optQuestDef.currentIteration, refSet.getRefSetSolutions());
    info1.addReferenceSolution(s1.getIteration());
    info1.addReferenceSolution(s2.getIteration());
    newSol1.setSolutionInfo(info1);

    addUnevaluatedSolution(newSol1);
  }

  /**
   * Same method as uniformCrossover, but creates two complementary children
   * (each variable of the second child comes from the other parent).
   * Permutation variables of both children are generated by voting between
   * the parents.
   */
  void uniformCrossover2(Solution s1, Solution s2) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;
    long timeIn = System.currentTimeMillis();
    // Get a new solution
    Solution newSol1 = new Solution(optQuestDef);
    Solution newSol2 = new Solution(optQuestDef);
    // Go thru all variables and apply uniform crossover
    for (Iterator<COptQuestVariable> e = varList.iterator(); e.hasNext();) {
      COptQuestVariable theVar = e.next();
      // The two children are complements: whichever parent the first child takes a variable from,
      // the second takes the other.
      if (optQuestDef.numberEngine.coinToss() == 1) {
        newSol1.setVariableValue(theVar, s1.getVariableValue(theVar));
        newSol2.setVariableValue(theVar, s2.getVariableValue(theVar));
      } else {
        newSol1.setVariableValue(theVar, s2.getVariableValue(theVar));
        newSol2.setVariableValue(theVar, s1.getVariableValue(theVar));
      }
    }

    // Record how the solutions were generated
    SolutionInfo info1 = new SolutionInfo(14,
        optQuestDef.currentIteration, refSet.getRefSetSolutions());
    info1.addReferenceSolution(s1.getIteration());
    info1.addReferenceSolution(s2.getIteration());
    newSol1.setSolutionInfo(info1);

    SolutionInfo info2 = new SolutionInfo(14,
        optQuestDef.currentIteration, refSet.getRefSetSolutions());
    info2.addReferenceSolution(s1.getIteration());
    info2.addReferenceSolution(s2.getIteration());
    newSol2.setSolutionInfo(info2);

    // Both children get their permutation by voting with equal weights, so their permutation
    // values are not complementary.
    if (modelVariables.hasPermutationVariables()) {
      info1.setPermutationAlgorithm(1007);
      PermutationAlgorithms.GenerateVoting(optQuestDef, newSol1, s1, s2, .5, .5,
          true, false);
      info2.setPermutationAlgorithm(1007);
      PermutationAlgorithms.GenerateVoting(optQuestDef, newSol2, s1, s2, .5, .5,
          true, false);
    }

    addUnevaluatedSolution(newSol1);
    addUnevaluatedSolution(newSol2);
    // Slot 14 matches the algorithm code these solutions are tagged with. The time covers both
    // children.
    optQuestDef.internalStats.generatorTime[14] += System
        .currentTimeMillis()
        - timeIn;
  }

  /**
   * Generate a single individual with central and limit techniques
   */
  void mutationWithCentralLimits(Solution s) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;

    // Copy the parent solution
    Solution newSol = createSolutionFrom(s);

    SolutionInfo info1 = new SolutionInfo(0, optQuestDef.currentIteration,
        refSet.getRefSetSolutions());
    info1.addReferenceSolution(s.getIteration());
    newSol.setSolutionInfo(info1);
    // There must be at least 1 variable to mutate
    if (varList.size() > 0) {
      // Perform mutation
      int varToMutate = selectAVariable();
      replaceWithCentralAndLimits(newSol, s, varToMutate);
      info1.setAlgorithm(41);
    }

    addUnevaluatedSolution(newSol);
  }

  /**
   * Generate a single individual with normal technique
   */
  void mutationWithNormal(Solution s) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;

    // Copy the parent solution
    Solution newSol = createSolutionFrom(s);

    SolutionInfo info1 = new SolutionInfo(0, optQuestDef.currentIteration,
        refSet.getRefSetSolutions());
    info1.addReferenceSolution(s.getIteration());
    newSol.setSolutionInfo(info1);
    // There must be at least 1 variable to mutate
    if (varList.size() > 0) {
      // Perform mutation
      int varToMutate = selectAVariable();
      replaceWithNormal(newSol, s, varToMutate);
      info1.setAlgorithm(42);
    }

    addUnevaluatedSolution(newSol);
  }

  /**
   * Generate a single individual with uniform technique
   */
  void mutationWithUniform(Solution s) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;

    // Copy the parent solution
    Solution newSol = createSolutionFrom(s);

    SolutionInfo info1 = new SolutionInfo(0, optQuestDef.currentIteration,
        refSet.getRefSetSolutions());
    info1.addReferenceSolution(s.getIteration());
    newSol.setSolutionInfo(info1);
    // There must be at least 1 variable to mutate
    if (varList.size() > 0) {
      // Perform mutation
      int varToMutate = selectAVariable();
      replaceWithUniform(newSol, varToMutate);
      info1.setAlgorithm(43);
    }

    addUnevaluatedSolution(newSol);
  }

  /**
   * Generate a single individual with mutation this can get confusing as we
   * invert binary variables and select randomly discrete values
   */
  void generalizedMutation(Solution s) throws COptQuestException
  {
    // Check if we can use this generator
    if (isValidGenerator() == false)
      return;

    // Copy the parent solution
    Solution newSol = createSolutionFrom(s);

    SolutionInfo info1 = new SolutionInfo(0, optQuestDef.currentIteration,
        refSet.getRefSetSolutions());
    info1.addReferenceSolution(s.getIteration());
    newSol.setSolutionInfo(info1);
    // There must be at least 1 variable to mutate
    if (varList.size() > 0) {
      // Perform mutation
      int varToMutate = selectAVariable();
      COptQuestVariable var = optQuestDef.getVariable(varToMutate);
      // Binary and design variables get their own mutations. The central, normal and uniform
      // choice applies to all other variables.
      if (var.isZeroOne()) {
        invertBinary(newSol, s, varToMutate);
        info1.setAlgorithm(39);
      } else if (var instanceof COptQuestDesignVariable) {
        choseRandomDesign(newSol, varToMutate);
        info1.setAlgorithm(40);
      } else {
        double algorithm = optQuestDef.numberEngine.getNextDouble();
        // This uses the same cumulative-cutoff scheme as the crossover choice. If the three
        // mutation probabilities sum below 1, a high draw leaves the variable as copied from the
        // parent.
        double cutoff = searchParams.GA_MUTATECENTRALANDLIMITSPROB;
        if (algorithm < cutoff) {
          replaceWithCentralAndLimits(newSol, s, varToMutate);
          info1.setAlgorithm(41);
        } else {
          cutoff += searchParams.GA_MUTATENORMALPROB;
          if (algorithm < cutoff) {
            replaceWithNormal(newSol, s, varToMutate);
            info1.setAlgorithm(42);
          } else {
            cutoff += searchParams.GA_MUTATEUNIFORMPROB;
            if (algorithm < cutoff) {
              replaceWithUniform(newSol, varToMutate);
              info1.setAlgorithm(43);
            }
          }
        }
      }
    }
    if (modelVariables.hasPermutationVariables())
      permutationMutate(newSol, info1, s);

    addUnevaluatedSolution(newSol);
  }

  private void permutationMutate(Solution newSol, SolutionInfo info, Solution s)
      throws COptQuestException
  {
    double algorithm = optQuestDef.numberEngine.getNextDouble();
    // The cumulative cutoffs over the swap, move and reverse probabilities pick one mutation for
    // all groups. A draw past their sum leaves the permutation as copied.
    double cutoff = searchParams.GA_MUTATE_SWAPVALUES;
    if (algorithm < cutoff) {
      permutationMutateSwapValues(newSol, info, s);
    } else {
      cutoff += searchParams.GA_MUTATE_MOVEANDINSERT;
      if (algorithm < cutoff) {
        permutationMutateMoveAndInsert(newSol, info, s);
      } else {
        cutoff += searchParams.GA_MUTATE_REVERSESUBSEQUENCE;
        if (algorithm < cutoff) {
          permutationMutateReverseSubSequence(newSol, info, s);
        }
      }
    }
  }

  private void setPositions(Solution s, int g)
  {
    PermutationIterator iter = new PermutationIterator(
        optQuestDef.permutationGroup.get(g));
    pos1 = optQuestDef.numberEngine.getNextInteger(0, iter.size() - 1);
    pos2 = optQuestDef.numberEngine.getNextInteger(0, iter.size() - 1);
    // When the draws coincide, pos2 is moved one step toward the inside of the range, so the two
    // positions differ whenever the group has at least two members.
    if (pos1 == pos2) {
      if (pos1 != 0) {
        pos2--;
      } else if (pos1 != iter.size() - 1) {
        pos2++;
      }
    }
    if (pos1 > pos2) {
      int tmp = pos1;
      pos1 = pos2;
      pos2 = tmp;
    }
    // pos1 and pos2 are positions in the group, and value1 and value2 are the parent's values at
    // those positions. For a group of 5 where both draws give 3, pos2 becomes 2 and the swap leaves
    // pos1=2, pos2=3. For a group of 1, both stay 0 and the two values are equal.
    value1 = (int) s.getVariableValue(iter.get(pos1));
    value2 = (int) s.getVariableValue(iter.get(pos2));
  }

  private void permutationMutateSwapValues(Solution newSol, SolutionInfo info,
      Solution s) throws COptQuestException
  {
    info.setPermutationAlgorithm(1017);
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      setPositions(s, g);
      /**
       * Take PARENT VALUES into value1 and value2 here swap values
       */
      PermutationIterator iter = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      newSol.setVariableValue(iter.get(pos1), value2);
      newSol.setVariableValue(iter.get(pos2), value1);
    }
  }

  private void permutationMutateMoveAndInsert(Solution newSol,
      SolutionInfo info, Solution s) throws COptQuestException
  {
    info.setPermutationAlgorithm(1016);
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      setPositions(s, g);
      PermutationIterator iter = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      // The buffer is twice the group size because value2 and value1 are written on top of the
      // full sequence. For the order a,b,c,d with value1=b and value2=d, the buffer is a | d,b |
      // c,d, and transferValues drops the trailing d, giving a,d,b,c.
      double[] values = new double[iter.size() * 2];
      int idx = 0;
      idx = getBeforePivotValue(iter, s, value1, values, idx);
      values[idx++] = value2;
      values[idx++] = value1;
      // Everything after value1 in the parent is appended, including value2 again. transferValues
      // removes that second copy.
      idx = getAfterPivotValue(iter, s, value1, values, idx);
      iter.first();
      transferValues(iter, newSol, values, 0, idx - 1);
    }
  }

  private void permutationMutateReverseSubSequence(Solution newSol,
      SolutionInfo info, Solution s) throws COptQuestException
  {
    info.setPermutationAlgorithm(1015);
    for (int g = 0; g < optQuestDef.permutationGroup.size(); g++) {
      setPositions(s, g);
      PermutationIterator iter = new PermutationIterator(
          optQuestDef.permutationGroup.get(g));
      double[] values = new double[iter.size() * 2];
      int idx = 0;
      // For the order a,b,c,d,e with pivots b and d, the buffer is a | b,c,d | e, the middle is
      // reversed, and the result is a,d,c,b,e. Both pivots are part of the reversed span.
      idx = getBeforePivotValue(iter, s, value1, value2, values, idx);
      int begIndex = idx;
      idx = getBetweenPivotValue(iter, s, value1, value2, values, idx);
      int endIndex = idx - 1;
      idx = getAfterPivot(iter, s, value1, value2, values, idx);
      reverseBetweenIndex(values, begIndex, endIndex);
      iter.first();
      transferValues(iter, newSol, values, 0, idx - 1);
    }
  }

  private static void reverseBetweenIndex(double[] values, int begIndex,
      int endIndex)
  {
    // This reverses in place, inclusive of both ends. For an empty or single-entry span, begIndex
    // >= endIndex and nothing changes.
    for (; begIndex < endIndex;) {
      double tmp = values[begIndex];
      values[begIndex] = values[endIndex];
      values[endIndex] = tmp;
      begIndex++;
      endIndex--;
    }
  }

  private Solution createSolutionFrom(Solution s) throws COptQuestException
  {
    // The child starts as a full copy, so only the mutated variable differs unless permutation
    // mutation follows.
    Solution newSol = new Solution(optQuestDef, s);
    return newSol;
  }

  private int selectAVariable()
  {
    // Both ends are inclusive, and the result is used as a variable index through
    // optQuestDef.getVariable.
    return optQuestDef.numberEngine.getNextInteger(0, varList.size() - 1);
  }

  private static void invertBinary(Solution newSol, Solution s, int varToMutate)
      throws COptQuestException
  {
    // Both checks read the parent, not the child, so the 1.0 written by the first check is not
    // flipped back by the second. A value that is neither 0 nor 1 leaves the child unchanged.
    if (OptQuestDefinition.EPSILON_EQ(s.getVariableValue(varToMutate), 0.0))
      newSol.setVariableValue(varToMutate, 1.0);
    if (OptQuestDefinition.EPSILON_EQ(s.getVariableValue(varToMutate), 1.0))
      newSol.setVariableValue(varToMutate, 0.0);
  }

  private void choseRandomDesign(Solution newSol, int varToMutate)
      throws COptQuestException
  {
    double upper = optQuestDef.getVariable(varToMutate).GetUpperBound();
    double lower = optQuestDef.getVariable(varToMutate).GetLowerBound();
    // The bounds are truncated to int. Bounds of 1.0 and 4.0 give one of 1, 2, 3 or 4, depending
    // on discreteUniform's range convention.
    double value = optQuestDef.numberEngine.discreteUniform((int) lower, (int) upper);

    newSol.setVariableValue(varToMutate, value);
  }

  private void replaceWithUniform(Solution newSol, int varToMutate)
      throws COptQuestException
  {
    double upper = optQuestDef.getVariable(varToMutate).GetUpperBound();
    double lower = optQuestDef.getVariable(varToMutate).GetLowerBound();

    double uniform = optQuestDef.numberEngine.getNextDouble();
    // This maps [0,1) onto the range. For lower=2, upper=10 and a draw of 0.25, the result is 4.
    uniform = uniform * (upper - lower) + lower;

    newSol.setVariableValue(varToMutate, uniform);
  }

  private void replaceWithNormal(Solution newSol, Solution s, int varToMutate)
      throws COptQuestException
  {
    double upper = optQuestDef.getVariable(varToMutate).GetUpperBound();
    double lower = optQuestDef.getVariable(varToMutate).GetLowerBound();
    double mean = s.getVariableValue(varToMutate);
    // The spread is 1% of the range. For bounds 0..200, the stddev is 2 around the parent value,
    // and nothing here clips the result to the bounds.
    double stddev = (upper - lower) / 100;
    // Get a random number
    double normal = optQuestDef.numberEngine.getNextNormal();
    normal = mean + stddev * normal;
    // Reset value to the variable being mutated
    newSol.setVariableValue(varToMutate, normal);
  }

  private void replaceWithCentralAndLimits(Solution newSol, Solution s,
      int varToMutate) throws COptQuestException
  {
    double upper = optQuestDef.getVariable(varToMutate).GetUpperBound();
    double lower = optQuestDef.getVariable(varToMutate).GetLowerBound();

    double random = optQuestDef.numberEngine.getNextDouble();
    // Mutate to the lower limit?
    if (random < searchParams.GA_MUTATELIMITPROBABILITY) {
      newSol.setVariableValue(varToMutate, lower);
    } else
    // Mutate to the upper limit?
    if (random > 1 - searchParams.GA_MUTATELIMITPROBABILITY) {
      newSol.setVariableValue(varToMutate, upper);
    } else
    // Mutate to the center?
    {
      // For bounds 2..10, the center is (10-2)/2+2 = 6.
      newSol.setVariableValue(varToMutate, ((upper - lower) / 2) + lower);
    }
  }
}
