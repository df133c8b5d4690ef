package com.pelrevik.optquest;

/**
 * Builds an LP over the stored evaluations that tests whether the current evaluation is dominated;
 * column 1 is timePareto and columns 2 onward hold one weight per objective.
 */
class ParetoSolver extends SolverBase
/*+**********
 * PURPOSE
 *    Setup and solve the pareto problem
 *
 ************/
{

protected ProblemDefinition m_Definition;

ParetoSolver(ProblemDefinition definition)
  {
     super("ParetoSolver");
     m_Definition = definition;
  }

boolean  runPareto(Evaluation current) throws COptQuestException
/*+**********
 * PURPOSE
 *  Setup the LP problem for the Pareto problem and run it
 *
 * RETURNS
 *   True on solve success
 *   False on solve failure
 *
 * NOTES
 *   The problem is only solved if the active objective is a COptQuestMultiObjective
 *
 ************/
{
  COptQuestMultiObjective obj;

  // Any other objective type leaves the LP untouched and reports failure.
  if(!(m_Definition.activeObjective instanceof COptQuestMultiObjective))
      return(false);  //** Not the correct objecttive

  obj = (COptQuestMultiObjective)m_Definition.activeObjective;

  // Sizing must come first, because the later steps write rows and columns by index.
  setupObjectives(obj);

  addObjectiveBounds(obj);
  // The constraints are built before the objective, which resets the objective before it sets its
  // coefficients.
  addDominanceConstraints(obj,current);
  addObjectiveCoefficients(obj,current);

  setProblemName("ParetoSolver");

  if(!solve())
      return(false);

  return(true);
}

@Override
double   getParetoValue() throws COptQuestException
/*+**********
 * PURPOSE
 *  Return the pareto value from the solution
 *
 * RETURNS
 *  The value of the timePareto column in the solution
 *
 ************/
{
  // Column 1 is the timePareto column set up by addObjectiveBounds.
  return(getColumnValue(1));
}

void setupObjectives(COptQuestMultiObjective obj) throws COptQuestException
/*+**********
 * PURPOSE
 *  Setup the problem size - one column per objective plus the timePareto column,
 *  one row per stored evaluation plus one more row
 *
 ************/
{
  // Example: three objectives give four columns, timePareto first and then one per objective.
  setColumnCount(obj.GetObjectiveCount()+1);
  // Rows 1..n are the stored evaluations; row n+1 is the normalization row.
  setRowCount(m_Definition.seeding.size()+1);
  setObjectiveConstant(0.0);
}


void addObjectiveBounds(COptQuestMultiObjective obj) throws COptQuestException
/*+**********
 * PURPOSE
 *  Add the upper and lower bounds for x1 and the multiobjective constraints
 *
 * NOTES 
 *      All columns have lower bounds of 0
 *
 ************/
{
   int count=0;

   //** Timepareto in unbounded above

   setIntegerColumn(1,false);
   // Integer.MAX_VALUE stands in for an upper bound, so no column can go negative.
   setColumnLowerBound(1,0.0);
   setColumnUpperBound(1,(double)Integer.MAX_VALUE);

   for(count=0;count < obj.GetObjectiveCount();count++)
   {
      setIntegerColumn(2+count,false);
      setColumnLowerBound(2+count,0.0);
      setColumnUpperBound(2+count,(double)Integer.MAX_VALUE);
   }
}


void addObjectiveCoefficients(COptQuestMultiObjective obj,Evaluation current) throws COptQuestException
/*+**********
 * PURPOSE
 *   Add the objective coefficients to the globbal objective
 *
 ************/
{
   int count=0;

   resetObjective();
   // Only timePareto is in the objective; the objective columns get 0.0 explicitly so earlier
   // values cannot remain.
   setObjectiveCoefficient(1,1.0);  //** The 1.0 is the coefficient to optimize tpareto

   for(count=0;count < obj.GetObjectiveCount();count++)
       setObjectiveCoefficient(2+count,0.0);
}

void addDominanceConstraints(COptQuestMultiObjective obj,Evaluation current) throws COptQuestException
/*+**********
 * PURPOSE
 *   Create the dominance constraints.
 *
 *   One row per stored evaluation: tpareto with coefficient 1 plus, for each objective,
 *   (current - stored) (negated for minimized objectives), right-hand side 0.
 *
 *   A final row sums the objective columns with right-hand side 1.
 *
 ************/
{
   int count=0,count2;

   for(count=0;count <  m_Definition.seeding.size();count++)
   {
      Evaluation active;

      active=m_Definition.seeding.get(count);

      // Rows are 1-based: seeding entry count goes to row count+1.
      setCoefficient(count+1,1,1.0);

      for(count2=0;count2 < obj.GetObjectiveCount();count2++)
      {
         double objtot;
         COptQuestRequirement req=obj.GetRequirementAt(count2);

         objtot = current.getRequirementValue(req) - active.getRequirementValue(req);

         if(obj.GetObjectiveAt(count2).IsMinimize())
             objtot = -objtot;

         setCoefficient(count+1,2+count2,objtot);
      }

      setRightHandSide(count+1,0.0);
      setRowType(count+1,2);
   }

   // Without this row the objective weights could all be zero; the sum to 1 forces a real
   // weighting.
   setCoefficient(m_Definition.seeding.size()+1,1,0.0);

   for(count2=0;count2 < obj.GetObjectiveCount();count2++)
       setCoefficient(m_Definition.seeding.size()+1,2+count2,1.0);

   setRightHandSide(m_Definition.seeding.size()+1,1.0);
   setRowType(m_Definition.seeding.size()+1,1);
}


}
