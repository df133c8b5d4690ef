package com.pelrevik.optquest;

import java.util.Iterator;

/**
 * This class is responsible for writing information about the trials that OptQuest is 
 * performing, to the solution log file.  
 *
 */
class SolutionLogWriter { 
  /**
  * Constructor for this class.  Takes a reference to the problem definition object
  * and the name of the Solution Log Filename to be written to.
  * 
  * @param aDefinition The problem definition object that describes the optimization problem
  * being solved.
  * @param aFileName The name of the file to write the results to.
  */
  SolutionLogWriter(ProblemDefinition aDefinition, String aFileName) {
    m_Definition = aDefinition;
    m_FileName = aFileName;
    
    // The version line is written as soon as the file is opened, so it always comes before the
    // header lines and every solution line.
    outputFile = new CFileHandler(m_FileName, 1);
    
    // Writing version line.
    StringBuffer aristotle = new StringBuffer();
    aristotle.append("#Version ").append(COptQuestOptimization.GetVersion()).append("\n");
    outputFile.write(aristotle.toString());
  }
  
  /**
  * Appends a line describing aSolution to the solution log file.
  * The header lines are written first if they have not been written yet.
  * 
  * @param aSolution The Evaluation object to be written to the file.
  */
  void writeSolution(Evaluation aSolution) { 
    // The header is written lazily on the first solution, so the column list reflects the
    // requirements, constraints and variables defined by then; anything added later has no column.
    if (m_Header) {
      writeHeader();
    }
    
    // Both header and row writing depend on outputFile; if it is null nothing is written and
    // m_Header stays true.
    if (outputFile == null) {
      return;
    }
    
    StringBuffer buffer = new StringBuffer();
    // The first field collects markers and may be empty; "*" is set only when this trial's
    // iteration equals that of the current best evaluation.
    if (aSolution.isRMarked) {
      buffer.append("R");
    }
    if (m_Definition.isPMarked(aSolution)) {
      buffer.append("P");
    }
    if (m_Definition.bestEvaluation != null && aSolution.getIteration() == m_Definition.bestEvaluation.getIteration()) {
      buffer.append ("*");
    }
    // Row column order must match writeHeader exactly: markers, iteration, feasibility, objective,
    // requirements, constraints, user-controlled variables, decision variables, then the optional
    // trailing fields.
    buffer.append (",");
    buffer.append(Integer.toString(aSolution.getIteration())).append(",");
    try {
      // A feasible trial leaves the feasibility field empty, so only "infeas" ever appears there.
      if (aSolution.isFeasible()) {
        // Write an empty field in place of "feasible"
        buffer.append(",");
      }
      else {        
        buffer.append("infeas,");
      }
    } catch (COptQuestException theException) {
      // could not get feasibility info, add an empy field
      buffer.append(",");
    }
    buffer.append(Double.toString(aSolution.getObjective())).append(",");

    // Each field that cannot be read still gets a bare comma, so later values stay under their own
    // headers.
    Iterator requirements = m_Definition.requirements.iterator();
    while (requirements.hasNext()) {
      COptQuestRequirement requirement = 
             (COptQuestRequirement) requirements.next();
      try {
        buffer.append(Double.toString(aSolution.getRequirementValue(requirement))).append(",");
      }
      catch (COptQuestException theException) {
        // could not get data for requirement, add an empy field
        buffer.append(",");
      }
    }
    
    Iterator constraints = m_Definition.getConstraints().iterator();
    while (constraints.hasNext()) {
      COptQuestConstraint constraint = (COptQuestConstraint) constraints.next();
      try {
        buffer.append(Double.toString(constraint.getValue(
                                               aSolution))).append(",");
      }
      catch (COptQuestException theException) {
        // could not get data for constraint, add an empy field
        buffer.append(",");
      }
      
    }

    // Write values for controlled variables
    Iterator controlledVariables = m_Definition.variables.iterator();
    while (controlledVariables.hasNext()) {
      COptQuestVariable var = (COptQuestVariable) controlledVariables.next();      
      // The variables list is traversed twice: first only user-controlled variables, then the
      // rest, matching the two header passes.
      if (var instanceof COptQuestUserControlledVariable) {
        try {
          buffer.append(Double.toString(aSolution.getValue(var))).append(",");
        }
        catch (COptQuestException theException) {
          // could not get data for variable, add an empty field
          buffer.append(",");
        }
      }
    }

    // Write the values of the decision variables and sum them up
    double totalValue = 0;
    Iterator variables = m_Definition.variables.iterator();
    while (variables.hasNext()) {
      COptQuestVariable var = (COptQuestVariable) variables.next();      
      // Internal variables are skipped here and in the header, so they never appear in the log.
      if ( !(var instanceof COptQuestUserControlledVariable) && 
           !(var instanceof InternalVariable)
         ) {
        try {
          buffer.append(Double.toString(aSolution.getValue(var))).append(",");
          // The total adds only values that were read without an exception; a failed variable
          // contributes nothing, e.g. values 2 and 3 with one failure in between give 5.
          totalValue += aSolution.getValue(var);            
        }
        catch (COptQuestException theException) {
          // could not get data for variable, add an empty field
          buffer.append(",");
        }
      }
    }    

    // This block must stay in step with the header's compactLog block; the penalized column exists
    // only when there are requirements.
    if (ProblemDefinition.compactLog == false) {
      if (m_Definition.requirements.size() > 0) {
        buffer.append(Double.toString(aSolution.getPenalizedObjective())).append(",");
      }
      // The algorithm name has no trailing comma, so the trial number and total below each add
      // their own leading comma.
      if (aSolution.getAlgorithm()!=null) 
        buffer.append(aSolution.getAlgorithm().getName());
            
      // the multi-objective trial number is printed when performing multi-objective optimization
      if (m_Definition.objective instanceof COptQuestFrontierMultiObjective) {
        // The separator is appended before getTrialNumber, so on failure the catch adds a second
        // comma and the row gets one more field than usual.
        try {
          buffer.append(",");
          buffer.append(aSolution.getTrialNumber());
        } catch (COptQuestException e) {
          // couldn't get trial number. Can't do much about it, write an empty field
          buffer.append(",");
        }
      }
    
      // Finally write the total value of the decision variables.
      if (m_Definition.logVariableTotal) {
          // This column and the trial number column have no header names.
          buffer.append("," + totalValue);
      }
    }
    // Of course we must terminate the string with a newline character.
    buffer.append("\n");

    // And last but not least... write the result to the file.
    outputFile.write(buffer.toString());
  }

  /**
  * Writes the header lines of the solution log file: the iteration count,
  * the column names and a line describing each decision variable.
  *
  */
  private void writeHeader() {
    if (outputFile == null) {
      return;
    }

    StringBuffer buffer = new StringBuffer();
    buffer.append("Iterations,");
    // The first line records the iteration count of the definition at the time the header is
    // written.
    buffer.append(m_Definition.iterations + ",").append("\n");


    buffer.append("#New best, Iteration, Feasible,");
    buffer.append("Objective,");
    // Each unnamed item gets a generated name; the counter advances only for unnamed items, so
    // with names "", "a", "" the headers are "Req 1", "a", "Req 2".
    int nreq = 1;
    Iterator requirements = m_Definition.requirements.iterator();
    while (requirements.hasNext()) {
      String requirementName = 
              ((COptQuestRequirement) requirements.next()).GetName();

      if (requirementName.length() == 0) {
        requirementName = "Req " + nreq;
        nreq++;
      }

      buffer.append(requirementName).append(",");
    }

    int nconstraints = 1;    
    Iterator constraints = m_Definition.getConstraints().iterator();
    while (constraints.hasNext()) {
      String constraintName = ((COptQuestConstraint) constraints.next()).GetName();
      if (constraintName.length() == 0) {
        constraintName = "Con " + nconstraints;
        nconstraints++;
      }
      buffer.append(constraintName).append(",");
    }

    // Write headers for controlled variables
    int nCtrVar = 1;
    Iterator controlledVariables = m_Definition.variables.iterator();
    while (controlledVariables.hasNext()) {
      COptQuestVariable var = (COptQuestVariable) controlledVariables.next();      

      if (var instanceof COptQuestUserControlledVariable) {
        String varName = var.GetName();        
        if (varName.length()==0) {
          varName = "User " + nCtrVar;
          ++nCtrVar;
        }        
        buffer.append(varName).append(",");
      }
    }

    // Write the headers for the decision variables.
    int nvariables = 1;    
    Iterator variables = m_Definition.variables.iterator();
    while (variables.hasNext()) {
      COptQuestVariable var = (COptQuestVariable) variables.next();      
      if ( !(var instanceof COptQuestUserControlledVariable) && 
           !(var instanceof InternalVariable)
         ) {
        String varName = var.GetName();
        if (varName.length()==0) {
          varName = "Var " + nvariables;
          nvariables++;
        }
        buffer.append(varName).append(",");
      }
    }    

    if (ProblemDefinition.compactLog == false) {
      if (m_Definition.requirements.size() > 0) {
        buffer.append("penalized,");
      }
      // Written without a trailing comma, as the last named column.
      buffer.append("Algorithm");
    }
    buffer.append("\n");

    outputFile.write(buffer.toString());

    buffer = new StringBuffer();
    // The second header line lines up with the first: four fields for markers, iteration,
    // feasibility and objective, then one empty field per requirement, constraint and
    // user-controlled variable.
    buffer.append("#, , , ,");
    for (int i=0; i<m_Definition.requirements.size(); i++) {
      buffer.append(",");
    }
    for (int i=0; i<m_Definition.getConstraintCount(); i++) {
      buffer.append(",");
    }
    
    // write empty cells for controlled variables
    Iterator controlledVariable = m_Definition.variables.iterator();
    while (controlledVariable.hasNext()) {
      COptQuestVariable var = (COptQuestVariable) controlledVariable.next();
      if (var instanceof COptQuestUserControlledVariable) {
        buffer.append(",");
      }
    }

    Iterator decisionVariable = m_Definition.variables.iterator();
    while (decisionVariable.hasNext()) {
      COptQuestVariable var = (COptQuestVariable) decisionVariable.next();
      
      // User-controlled variables already got their empty cells in the loop above.
      if (var instanceof COptQuestUserControlledVariable) {
        //write empty cell for controlled variables
        continue;
      }

      // Order of these tests matters if one variable class extends another: the first matching
      // instanceof decides the description.
      if (var instanceof COptQuestBinaryVariable) {
        buffer.append("binary (");
        buffer.append(Double.toString(var.GetLowerBound()));
        buffer.append(" ").append(Double.toString(var.GetUpperBound()));
        // Bounded descriptions end with ", " rather than ",", so the next field starts with a
        // space.
        buffer.append("), "); 
        continue;
      }
      
      if (var instanceof COptQuestIntegerVariable) {
        buffer.append("integer (");
        buffer.append(Double.toString(var.GetLowerBound()));
        buffer.append(" ").append(Double.toString(var.GetUpperBound()));
        buffer.append("), "); 
        continue;
      }

      if (var instanceof COptQuestDesignVariable) {
        buffer.append("design (");
        buffer.append(Double.toString(var.GetLowerBound()));
        buffer.append(" ").append(Double.toString(var.GetUpperBound()));
        buffer.append(" ").append(Double.toString(var.GetStepSize()));
        buffer.append("), "); 
        continue;
      }

      if (var instanceof COptQuestDiscreteVariable) {
        buffer.append("discrete (");
        buffer.append(Double.toString(var.GetLowerBound()));
        buffer.append(" ").append(Double.toString(var.GetUpperBound()));
        buffer.append(" ").append(Double.toString(var.GetStepSize()));
        buffer.append("), "); 
        continue;
      }
      
      if (var instanceof COptQuestEnumerationVariable) {
        buffer.append("enumeration,");
        continue;
      }
      
      if (var instanceof COptQuestProjectVariable) {
        buffer.append("project (");
        buffer.append(Double.toString(var.GetLowerBound()));
        buffer.append(" ").append(Double.toString(var.GetUpperBound()));
        buffer.append(" ").append(Double.toString(var.GetStepSize()));
        buffer.append("), "); 
        continue;
      }
      
      if (var instanceof COptQuestContinuousVariable) {
        buffer.append("continuous (");
        buffer.append(Double.toString(var.GetLowerBound()));
        buffer.append(" ").append(Double.toString(var.GetUpperBound()));
        buffer.append("), "); 
        continue;
      }
      
      if (var instanceof COptQuestDiscountRateVariable) {
        buffer.append("discount rate,");
        continue;
      }
      
      // No continue is needed since this is the last test; an internal variable, or any unlisted
      // type, adds no field here.
      if (var instanceof COptQuestPermutationVariable) {
        buffer.append("permutation,");        
      }
          
    }
    
   buffer.append("\n");
    outputFile.write(buffer.toString());

    // Cleared only after both header lines are written.
    m_Header = false;
  }

  private ProblemDefinition m_Definition = null;
  private String m_FileName = null;

  private CFileHandler outputFile = null;

  /**
   * True until writeHeader has completed once.
   */
  private boolean m_Header = true;  
}
