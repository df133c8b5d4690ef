/*
 * Runs one cross-entropy round per generate call when the model qualifies. The shared observer is
 * cast to CrossEntropyParams, and its means and spreads are seeded from variable bounds on first
 * use. They are then blended toward the statistics of the leading incumbents, and a batch of
 * candidates is drawn and submitted. Slot j of both arrays always belongs to variables.get(j), in
 * list order. Elapsed time goes to timer slot 35, matching the SearchMove tag on every candidate.
 */
package com.pelrevik.optquest;

/**
 * Samples candidates from per-variable distributions fitted to the first CROSSENTROPY_ELITE
 * incumbent solutions. The distribution lives in the observer, so it persists across generate
 * calls.
 */
class CrossEntropySolver extends SolutionGenerator
{
   CrossEntropyParams distribution = null;

   CrossEntropySolver(CommonUtils context, double limit)
   {
      super(context, limit);
   }

   @Override
   protected boolean hasMoreCandidates()
   {
      // Any failed check here makes generate return without touching the distribution.
      if (!parameters.bCROSSENTROPY)
         return false;

      // updateDistribution reads that many incumbent solutions, so this count must reach it first.
      if (incumbentTracker.size() < parameters.CROSSENTROPY_ELITE)
         return false;

      // Eligible models have binary variables, no design or permutation variables and no
      // requirements.
      if (!variableSet.hasBinaryVariables())
         return false;
      if (variableSet.hasDesignVariables() || variableSet.hasPermutationVariables())
         return false;
      if (context.getRequirements().size() > 0)
         return false;

      return true;
   }

   @Override
   public void generate() throws COptQuestException
   {
      if (!hasMoreCandidates())
         return;

      // The observer must be a CrossEntropyParams, or this cast throws ClassCastException.
      this.distribution = (CrossEntropyParams) this.observer;

      long startTime = System.currentTimeMillis();
      // A null means array marks the first call; stdDevs is created alongside it, so later calls
      // reuse both.
      if (this.distribution.means == null)
         initDistribution();

      if (!updateDistribution())
         return;

      sampleSolutions();

      long endTime = System.currentTimeMillis();

      // Slot 35 belongs to the cross-entropy method
      context.timer.elapsedTimes[35] += endTime - startTime;
   }

   private void sampleSolutions() throws COptQuestException
   {
      for (int i = 1; i <= parameters.CROSSENTROPY_SOLUTIONS; i++)
      {
         // Compile solution
         Solution curr = new Solution(context);
         int nDim = 0;
         for (COptQuestVariable var : this.variables)
         {
            if (var.isZeroOne())
            {
               // A zero-one variable with mean 0.3 becomes 1 with probability 0.3; bounds 0..1
               // start it at 0.5.
               if (context.random.nextDouble() < this.distribution.means[nDim])
                  curr.setValue(var, 1.0);
               else
                  curr.setValue(var, 0.0);
            } else
            {
               curr.setValue(var, context.random.nextNormalApprox(this.distribution.means[nDim], this.distribution.stdDevs[nDim]));
            }
            // nDim keeps each draw aligned with the array slot of the same variable.
            nDim++;
         }

         curr.setTag(new SearchMove(35));
         tryAccept(curr);
      }
   }

   private void initDistribution()
   {
      this.distribution.means = new double[this.variables.size()];
      this.distribution.stdDevs = new double[this.variables.size()];

      for (int i = 0; i < this.variables.size(); i++)
      {
         COptQuestVariable var = this.variables.get(i);
         // Bounds 0..12 give a mean of 6 and a standard deviation of 2.
         this.distribution.means[i] = (var.GetUpperBound() + var.GetLowerBound()) / 2.0;
         this.distribution.stdDevs[i] = var.getVarRange() / 6.0; // +/- 3 sigma spans the range.
      }
   }

   private boolean updateDistribution()
   {
      for (int j = 0; j < this.variables.size(); j++)
      {
         COptQuestVariable var = this.variables.get(j);
         double sum = 0.0;
         
         for (int i = 0; i < parameters.CROSSENTROPY_ELITE; i++)
         {
            // Reads incumbent entries 0 to CROSSENTROPY_ELITE - 1, which hasMoreCandidates
            // guaranteed exist.
            sum += incumbentTracker.get(i).getValue(var);
         }
         double mean = sum / parameters.CROSSENTROPY_ELITE;
         // With ALPHA 0.7, an elite mean of 4 and an old mean of 6, the new mean is 0.7*4 + 0.3*6
         // = 4.6.
         this.distribution.means[j] = parameters.CROSSENTROPY_ALPHA * mean + (1 - parameters.CROSSENTROPY_ALPHA) * this.distribution.means[j];

         sum = 0.0;
         for (int i = 0; i < parameters.CROSSENTROPY_ELITE; i++)
         {
            double dif = incumbentTracker.get(i).getValue(var) - mean;
            sum += dif * dif;
         }
         // Sample deviation about the unblended elite mean, divided by n - 1: values 2, 4 and 6
         // give squares 4+0+4 = 8, then 8/2 = 4, so the deviation is 2.
         double stdDev = Math.sqrt(sum / (parameters.CROSSENTROPY_ELITE - 1));
         // Blended with the same weights as the mean, so earlier spreads fade gradually rather
         // than being replaced.
         this.distribution.stdDevs[j] = parameters.CROSSENTROPY_ALPHA * stdDev + (1 - parameters.CROSSENTROPY_ALPHA) * this.distribution.stdDevs[j];
      }
      
      // Returns true on every path, so generate always goes on to sampling.
      return true;
   }
}
