package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Builds a linear model that searches for an interior feasible solution.
 */
class InteriorMapper extends BaseSolver
{

/**
 * Offset of the objective column weighted by m_RHMultiplier. The objective loop starts at 1, so 0
 * emphasizes nothing.
 */
private int emphasizedIndex = 0;
  /**
   * Creates a mapper tied to the supplied problem definition and solver name.
   *
   * @param definition solver definition containing decision variables and constraints
   * @param processName descriptive name of the process
   */
  InteriorMapper(ProblemDefinition definition, String processName)
	{
	    super(definition, processName);
	}

/**
 * Generates a solution using interior mapping.
 *
 * @param relaxedTolerance normalizes constraints instead of scaling them
 * @param discriminant index of the column to emphasize in the objective
 * @throws COptQuestException if model construction or solving fails
 */
    void generate(boolean relaxedTolerance, int discriminant) throws COptQuestException
    {
        // Set before initialize, because addObjectiveRows reads it while the model is built.
        emphasizedIndex = discriminant;
        initialize(relaxedTolerance);
        prepare();
        generate("Interior Mapper");
    }
/**
 * Returns the total number of rows required to model the interior-search problem.
 *
 * @return number of rows including objective and bound constraints
 */
    int getRowCount()
    {
        // one per constraint, two per variable, plus one
        return (m_Definition.getConstraintCount() + (2 * m_iter.size()) + 1);
    }
  /**
   * Builds the linear program that searches for an interior feasible solution.
   *
   * @param relaxedTolerance normalizes constraints instead of scaling them
   * @throws COptQuestException if variables or constraints cannot be mapped into the LP
   */
    void initialize(boolean relaxedTolerance) throws COptQuestException
    {
        // Must be set before applyConstraints and addBoundConstraints read it.
        relaxed = relaxedTolerance;
        int nMaxNonBasic = getRowCount();
        int nVariables = m_iter.size();
        allocateRows(nMaxNonBasic);
        int nbasicVariables = 2 * m_iter.size();
        int nNonBasicVariables = m_Definition.getConstraintCount();
        allocateColumns(nbasicVariables);
        // addBoundConstraints must run before linkConstraintTypes, which also links rows for the
        // bound constraints it collects.
        applyConstraints();
        prepareColumns();
        prepareRows();
        // Configures columns nVariables+1 through nVariables+nMaxNonBasic, each within [0,
        // 999999].
        setVariableBounds(nVariables, nMaxNonBasic);
        addBoundConstraints(nVariables, nNonBasicVariables);
        linkConstraintTypes(nVariables, nMaxNonBasic);
        addObjectiveRows(nVariables, nMaxNonBasic);
    }
/**
 * Adds variable bound constraints to the interior point model.
 *
 * @param nVariables count of variables used in mapping
 * @param slackOffset not used
 * @throws COptQuestException if a constraint cannot be added
 */
    void addBoundConstraints(int nVariables, int slackOffset) throws COptQuestException
    {
        // Bound rows follow the defined constraints, two consecutive value indices per variable.
        // For example, with 3 constraints the first variable uses 4 and 5, the second 6 and 7.
        int rowIndex = m_Definition.getConstraintCount();
        for (int col = 1; col <= nVariables; col++)
        {
            // col is 1-based; the iterator is 0-based.
            COptQuestVariable variable = m_iter.getVariable(col - 1);

            ++rowIndex;
            // Add a >= constraint for the variable's lower bound
            COptQuestGEConstraint lowerBound = new COptQuestGEConstraint();
            lowerBound.SetRHS(variable.GetLowerBound());

            lowerBound.setValueIndex(rowIndex);
            lowerBound.AddVariable(variable, 1.0);
            if (relaxed)
            {
                lowerBound.normalize();
            } else
                lowerBound.computeScale();

            // Kept in the local list so linkConstraintTypes can link these rows as well.
            constraints.add(lowerBound);
            addConstraint(lowerBound);
            ++rowIndex; // Increment the row counter

            // Add a <= constraint for the variable's upper bound
            COptQuestLEConstraint upperBound = new COptQuestLEConstraint();
            upperBound.SetRHS(variable.GetUpperBound());

            upperBound.setValueIndex(rowIndex);
            upperBound.AddVariable(variable, 1.0);
            if (relaxed)
            {
                upperBound.normalize();
            } else
                upperBound.computeScale();

            constraints.add(upperBound);
            addConstraint(upperBound);
        }
    }
/**
 * Initializes bounds for columns prior to the LP solve.
 *
 * @param n offset of the first configured column
 * @param uprLmt number of columns to configure
 * @throws COptQuestException if column bounds cannot be set
 */
    void setVariableBounds(int n, int uprLmt) throws COptQuestException
    {
        double foolishnessBound = 999999.0;
        for (int col = 1; col <= uprLmt; col++)
        {
            // Set the lower bound of this column to zero
            setColumnFree(col + n, false);
            setLowerBound(col + n, 0.0);
            setUpperBound(col + n, foolishnessBound);
        }
    }
  /**
   * Normalizes or scales the defined constraints.
   *
   * @throws COptQuestException if constraint values are invalid for the solver
   */
    void applyConstraints() throws COptQuestException
    {
        for (int i = 0; i < m_Definition.getConstraintCount(); i++)
        {
            COptQuestConstraint constraint = m_Definition.getConstraintAt(i);
            if (relaxed)
            {
                // Same choice as for the bound rows, so all rows are treated alike.
                constraint.normalize();
            } else
                constraint.computeScale();
        }
    }
    void linkConstraintTypes(int nVariables, int nNonBasicVariables) throws COptQuestException
    {
        // Called with the row count, so this is the last column, the same one addObjectiveRows
        // weights with 100.
        int slackColumn = nVariables + nNonBasicVariables;
        // First deal with the defined constraints
        for (int i = 0; i < m_Definition.getConstraintCount(); i++)
        {
            COptQuestConstraint constraint = m_Definition.getConstraintAt(i);
            // Codes: 0 is <=, 1 is =, 2 is >=. A constraint of none of these types is treated as
            // 0.
            int nType = 0;
            if (constraint instanceof com.pelrevik.optquest.COptQuestGEConstraint)
                nType = 2;
            if (constraint instanceof com.pelrevik.optquest.COptQuestLEConstraint)
                nType = 0;
            if (constraint instanceof com.pelrevik.optquest.COptQuestEQConstraint)
                nType = 1;
            // Each row's own column sits after the nVariables variable columns.
            int valueIndex = nVariables + constraint.getValueIndex();
            addRowTerms(constraint.getValueIndex(), nType, valueIndex, slackColumn);
        }
        // Now deal with the linear variable constraints
        for (int i = 0; i < constraints.size(); i++)
        {
            COptQuestConstraint constraint = constraints.get(i);
            int nType = 0;
            if (constraint instanceof com.pelrevik.optquest.COptQuestGEConstraint)
                nType = 2;
            if (constraint instanceof com.pelrevik.optquest.COptQuestLEConstraint)
                nType = 0;
            if (constraint instanceof com.pelrevik.optquest.COptQuestEQConstraint)
                nType = 1;
            int valueIndex = nVariables + constraint.getValueIndex();
            addRowTerms(constraint.getValueIndex(), nType, valueIndex, slackColumn);
        }
    }
  private ArrayList<COptQuestConstraint> constraints = new ArrayList<COptQuestConstraint>();
/**
 * Adds the terms linking a constraint row to its value and criteria columns.
 *
 * @param variableIndex index of the row
 * @param constraintType relation type for the linked constraint
 * @param valueRow column holding the constraint value
 * @param criteriaRow column used for criteria evaluation
 * @throws COptQuestException if term linking cannot be constructed
 */
    void addRowTerms(int variableIndex, int constraintType, int valueRow, int criteriaRow) throws COptQuestException
    {
        initRow(variableIndex, 1); // Set the first row = 1 for this term
        // >= rows get -1 and <= rows get +1 on both their own column and the shared column.
        // Equality rows get 0 in both.
        double criteriaCoeff = 0.0;
        // Handle >=
        if (constraintType == 2)
            criteriaCoeff = -1.0;
        // Handle <=
        if (constraintType == 0)
            criteriaCoeff = 1.0;
        setEntry(variableIndex, valueRow, criteriaCoeff);
        setEntry(variableIndex, criteriaRow, criteriaCoeff);
    }

    void addObjectiveRows(int criteriaRow, int valueRow) throws COptQuestException
    {
        resetObjective();
        // Stops before valueRow, so the final column receives 100 instead of the regular weight.
        for (int i = 1; i < valueRow; i++)
        {
            double coefficient = 1.0;
            if (i == emphasizedIndex)
                coefficient = m_RHMultiplier;
            setObjectiveCoefficient(criteriaRow + i, coefficient);
        }
        setObjectiveCoefficient(valueRow + criteriaRow, 100.0);
    }

    private boolean relaxed = false;
    // Objective weight for the emphasized column
    private static final double m_RHMultiplier = 10.0;
}
