/*
 * Fits a linear separator between the best and worst evaluations in the model's history and adds
 * it to the model as an internal less-or-equal constraint. analyze runs up to three rounds; each
 * round picks samples, builds a linear program over the inherited solver tables, solves it, and
 * turns the solved column values into a constraint. Later rounds keep only bad samples that
 * earlier constraints did not cut off. cleanup uses addedCount to remove the added constraints
 * again.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class DiscriminantAnalysis extends SolverBase
{
DiscriminantAnalysis(ExecutionContext model)
   {
   super("DiscriminantAnalysis");
   this.model = model;
   variableIterator = new Sampler(model,1);
   }

/**
* Performs a discriminant analysis of the selected samples on a
* maximum of three iterations.
* @exception COptQuestException if an error occurs
*/
void analyze()  throws COptQuestException
   {
   // Clearing goodSamples makes the first round select fresh samples from the history rather than
   // filter old ones.
   goodSamples = null;

   for(int i=0; i<3; i++)
      {
      selectSamples();
      buildMatrix();
      reportStart();
      // A failed solve ends the analysis, so no constraint is added for that round or any later
      // one.
      if(!solve())
         return;
      addDiscriminantConstraint();
      }
   }
   /**
    * Caps how many leading history entries are split into good and bad samples.
    */
   int sampleLimit = 200;

void cleanup() throws COptQuestException
{
   // Takes back every constraint this analysis added that is still in the model.
   for(; addedCount > 0; addedCount--)
      model.removeLastConstraint();  
   // Assumes the added constraints are still the last ones in the model, since removal always
   // takes from the end.
   model.update();  
}


void addDiscriminantConstraint() throws COptQuestException
   {
   COptQuestLEConstraint c = new COptQuestLEConstraint();
   // Iterates variables in the same order buildMatrix used, so ++row reads columns 1, 2, ... that
   // hold each variable's solved weight.
   variableIterator.reset();
   int row = 0;
   while(variableIterator.hasNext())
      {
      COptQuestVariable v = variableIterator.next();
      c.AddVariable(v,getVariableValue(++row));
      }
   // The free last column found by the solver becomes the constraint's right-hand side.
   c.SetRHS(getVariableValue(rhsRow));
   c.setInternal(true);
   c.prepare();
   constraints.add(c);
   model.addConstraint(c);  
   // addedCount is raised before the checks below and lowered again on each rejection, so cleanup
   // removes only constraints left in the model.
   addedCount++;
   model.update();  
   if(model.validator != null)
      {
      if(!model.validator.isValid())
         {
         model.removeLastConstraint();
         addedCount--;
         model.update();
         return;
         }

      ConstraintMapper m = new ConstraintMapper(model,"DiscriminantMapper");
      m.run();
      if(!m.succeeded())
         {
         model.removeLastConstraint();
         addedCount--;
         model.update();
         return;
         }
      }
   }

ArrayList<COptQuestConstraint> constraints = new ArrayList<COptQuestConstraint>();
private int addedCount = 0;
/**
 * These hold column indices, not row numbers; buildMatrix recomputes them for each round's sample
 * counts.
 */
int goodRowStart;
int badRowStart;
int sumRow;
int goodSlackRow;
int badSlackRow;
int rhsRow;
int rowCount;

void reportStart() throws COptQuestException
{
    setTitle("Discriminant Analysis");
}


void selectSamples()  throws COptQuestException
   {
   if(goodSamples == null)
      {
      goodSamples = new ArrayList<Evaluation>();
      badSamples = new ArrayList<Evaluation>();
      int sampleSize = model.history.count();
      
      if (sampleSize > sampleLimit) sampleSize = sampleLimit;
      
      // Example with 200 samples, DA_GOOD 20 and DA_BAD 30: goodEnd is 40 and badStart is 141, so
      // entries 1 to 40 are good and 141 to 200 are bad.
      int goodEnd = (int) (sampleSize * (model.settings.DA_GOOD / 100.0));
      int badStart = sampleSize - (int) (sampleSize * (model.settings.DA_BAD / 100.0)) + 1;

      // History entries are read from index 1 upward.
      for(int i=1; i<=goodEnd; i++)
         goodSamples.add(model.history.get(i));
      for(int i=badStart; i<=sampleSize; i++)
         badSamples.add(model.history.get(i));
      return;
      }

   // Keep only the bad samples that still satisfy at least one of the
   // constraints added so far.
   ArrayList<Evaluation> stillBaddies = new ArrayList<Evaluation>();

   for(int n=0; n<badSamples.size(); n++)
      {
      Evaluation b = badSamples.get(n);
      boolean cutOffByAll = true;
      for(int i=0; i<constraints.size(); i++)
         {
         COptQuestConstraint con = constraints.get(i);
         double lhs = con.evaluate(b);
         double rhs = con.GetRHS();
         // Near-equality counts as satisfying the constraint, so a sample lying on the boundary is
         // kept as bad.
         if(lhs <= rhs || ExecutionContext.approxEquals(lhs,rhs))
            cutOffByAll = false;
         }
      if(!cutOffByAll)
         stillBaddies.add(b);
      }

   badSamples = stillBaddies;  
   }

void buildMatrix() throws COptQuestException
   {
   // Set up the columns of the system and the positions of each column group.
   int columnCount = variableIterator.count();
   int goodCount = goodSamples.size();
   int badCount = badSamples.size();
   int slackVariableCount = badSamples.size();
   // Example with 2 variables, 3 good and 2 bad samples: 12 columns, with good at 3 to 5, bad at 6
   // and 7, sum at 8, good slacks at 9 and 10, the bad slack at 11 and the right-hand side at 12.
   rowCount = columnCount + goodCount + badCount + 1 + slackVariableCount + 1 + 1;
   setColumnCount(rowCount);
   goodRowStart = 1 + columnCount;
   badRowStart = goodRowStart + goodCount;
   sumRow = badRowStart + badCount;
   goodSlackRow = sumRow + 1;
   badSlackRow = goodSlackRow + slackVariableCount;
   rhsRow = badSlackRow + 1;
   int nextColumn = 1;

   // Bounds of the columns. The first ones are the variables
   // used to compute the discriminant.
   double bigNumber = 999999.0;
   for(int i=0; i<columnCount; i++)
      {
      setInteger(nextColumn,false);
      setLowerBound(nextColumn,-bigNumber);
      setUpperBound(nextColumn,bigNumber);
      nextColumn++;
      }
   // Good-row columns, bad-row columns and the sum column are all nonnegative.
   for(int i=0; i<goodCount + badCount + 1; i++)
      {
      setInteger(nextColumn,false);
      setLowerBound(nextColumn,0.0);
      setUpperBound(nextColumn,bigNumber);
      nextColumn++;
      }
   for(int i=0; i<slackVariableCount + 1; i++)
      {
      setInteger(nextColumn,false);
      setLowerBound(nextColumn,0.0);
      setUpperBound(nextColumn,bigNumber);
      nextColumn++;
      }
   // The right-hand-side column is free in sign, like the variable weights.
   setInteger(nextColumn,false);
   setLowerBound(nextColumn,-bigNumber);
   setUpperBound(nextColumn,bigNumber);
   nextColumn++;

   // One row for each good sample, one for each bad sample, and a final normalization row.
   setRowCount(goodSamples.size() + badSamples.size() + 1);

   // One row per good sample.
   int goodRow = goodRowStart;
   int goodSlack = this.goodSlackRow;
   int row = 1;
   for(int i=0; i<goodSamples.size(); i++)
      {
      Evaluation b = goodSamples.get(i);
      int column = 0;
      for(variableIterator.reset(); variableIterator.hasNext(); )
         {
         COptQuestVariable v = variableIterator.next();
         setCoefficient(row,++column,b.getValue(v));
         }
      // Each good row gets its own column, and goodRow advances to the next good sample's column.
      setCoefficient(row,goodRow++,1.0);
      setCoefficient(row,sumRow,1.0);
      setCoefficient(row,rhsRow,-1.0);
      setRhs(row,0.0);
      setConstraintType(row,1);
      row++;
      }

   // One row per bad sample.
   int badRow = badRowStart;
   for(int i=0; i<badSamples.size(); i++)
      {
      Evaluation b = badSamples.get(i);
      int column = 0;
      for(variableIterator.reset(); variableIterator.hasNext(); )
         {
         COptQuestVariable v = variableIterator.next();
         setCoefficient(row,++column,b.getValue(v));
         }
      // Each bad row gets its own column with coefficient -1 and its own good-slack column; it
      // also uses the shared sum, bad-slack and right-hand-side columns.
      setCoefficient(row,badRow++,-1.0);
      setCoefficient(row,goodSlack++,1.0);
      setCoefficient(row,sumRow,-1.0);
      setCoefficient(row,badSlackRow,1.0);
      setCoefficient(row,rhsRow,-1.0);
      setRhs(row,0.0);
      setConstraintType(row,1);
      row++;
      }

   // Normalization row.
   int goodTotal = goodSamples.size();
   int badTotal = badSamples.size();
   goodRow = goodRowStart;
   // Each good column is weighted by the good count and each bad column by the bad count, and the
   // row must equal 1.
   for(int i=0; i<goodTotal; i++)
      setCoefficient(row,goodRow++,goodTotal);
   badRow = badRowStart;
   goodSlack = this.goodSlackRow;
   for(int i=0; i<badTotal; i++)
      {
      setCoefficient(row,badRow++,badTotal);
      setCoefficient(row,goodSlack++,-badTotal);
      }
   setCoefficient(row,badSlackRow,-badTotal);
   setCoefficient(row,sumRow,goodTotal + badTotal);
   setRhs(row,1.0);
   setConstraintType(row,1);

   // Objective weights.
   int slackWeight = 10;
   int rowWeight = 1;
   // Example with 3 good and 2 bad samples: weightForMean is 50 and weightForSum is 49.
   int weightForMean = 10 * (goodSamples.size() + badSamples.size());
   int weightForSum = 10 * (goodSamples.size() + badSamples.size()) - 1;
   goodSlack = this.goodSlackRow;
   goodRow = goodRowStart;
   for(int i=0; i<goodSamples.size(); i++)
      setObjective(goodRow++,-rowWeight);
   badRow = badRowStart;
   for(int i=0; i<badSamples.size(); i++)
      {
      setObjective(badRow++,-rowWeight);
      setObjective(goodSlack++,slackWeight);
      }
   setObjective(sumRow,-weightForSum);
   setObjective(badSlackRow,weightForMean);
   }

private ArrayList<Evaluation> goodSamples = null;
private ArrayList<Evaluation> badSamples = null;
private ExecutionContext model;
private Sampler variableIterator = null;

}
