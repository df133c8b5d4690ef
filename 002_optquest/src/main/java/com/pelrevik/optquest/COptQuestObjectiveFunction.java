package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * This class is the standard, general purpose, linear objective. It
 * consists of COptQuestVariable objects and coefficients, both set
 * through the AddVariable() method. The former retains a reference
 * to each variable, it does not clone or otherwise modify the objects.
 * at the point when the variables are added.
 * If an objective references the same variable more than once, the result
 * is the sum of the products of the coefficients times the variable.
 * @see COptQuestObjective
 * @see COptQuestProjectVariable
 * @see COptQuestVariable
 */
public class COptQuestObjectiveFunction extends COptQuestObjective {

    /**
     * Default constructor. Be sure to call SetName() with a meaningful value, unless you intend to place this
     * object in a COptQuestFrontierMultiObjective or COptQuestWeightedMultiObjective, which may specify a
     * meaningful name for each objective.
     */
    public COptQuestObjectiveFunction()
	{
		super();
	}
	/**
	 *
	 * @param name Any identifying string
	 */
	public COptQuestObjectiveFunction( String name )
	{
		super( name );
	}


	/**
	 * Add a variable to the objective function. If the variable is already
	 * present in the function, the two instances are combined into a single variable with
	 * a coefficient of the sum of the two coefficients.
	 * @param var The variable to be added to the objective function
	 * @param coeff The coefficient of the variable
	 */
	public void AddVariable( COptQuestVariable var, double coeff ){
		// Variables are matched by reference, not by equality.
		for ( int i=0; i < m_Variables.size(); i++ ){
			if ( var == (COptQuestVariable)m_Variables.get(i) ){
			// A repeated variable adds to its stored coefficient. For example, adding x with 2 and
			// then x with 3 leaves one entry for x with coefficient 5.
			setCoefficientAt( i, coeff + GetCoefficientAt(i) );
				return;
			}
		}
		m_Variables.add( var );
		m_Coefficients.add( new Double(coeff) );
		setDirty( true );
	}

	/**
	 * Change the coefficient of the variable within the function.
	 * @param var The variable
	 * @param coeff The new coefficient of the variable
	 */
	public void ChangeVariableCoefficient( COptQuestVariable var, double coeff ){
		// If the variable is not present, nothing is changed, but the objective is still marked
		// dirty.
		for ( int i=0; i < m_Variables.size(); i++ ){
			if ( var == (COptQuestVariable)m_Variables.get(i) ){
				setCoefficientAt( i, coeff );
			}
		}
		setDirty( true );
		return;
	}

	void setCoefficientAt( int index, double coeff ) {
		m_Coefficients.set( index, new Double( coeff ) );
		setDirty( true );
	}

	/**
	 * The total number of variables present in the objective function.
	 * @return The total number of variables present in the objective function
	 */
    public long GetNumberOfVariables(){
		return m_Variables.size();
	}

	/**
	 * The variable present in the function at <i>index</i>.
	 * @param index The index of the desired object
	 * @return The variable at <i>index</i>
	 */
    public COptQuestVariable GetVariableAt( int index ){
		return (COptQuestVariable)m_Variables.get(index);
	}

	/**
	 * The coefficient of the variable at <i>index</i>.
	 * @param index The index of the desired object
	 * @return The coefficient of the variable at <i>index</i>
	 */
	public double GetCoefficientAt( int index ){
		return ((Double)m_Coefficients.get(index)).doubleValue();
	}

	/**
	 * OptQuest internal flag only. This method is part of the optimizer's internal solution
	 * optimization process. Do not use.
     *
     * @return True if the objective function consists only of a linear combination of variables.
	 */
	@Override
	public boolean IsLinear(){
		return true;
	}

	/**
	 * The total number of coefficients defined.
	 * @return The total number of coefficients defined
	 */
	public int GetNumCoefficients(){
		return this.m_Coefficients.size();
	}

	/**
	 * OptQuest internal flag only. This method is part of the optimizer's internal solution
	 * optimization process. Do not use.
     * @param evaluation The current evaluation
	 */
	@Override
	void evaluate( Evaluation evaluation ) throws COptQuestException
	{
		double total = 0;
		// The value is the sum of each coefficient times the variable's value in this evaluation.
		// For example, 2·x + 3·y with x=1 and y=4 gives 14.
		for ( int i=0, n = GetNumCoefficients(); i<n; i++ ){
			COptQuestVariable pvar = GetVariableAt(i);
			double factor = GetCoefficientAt(i);
			total += factor * evaluation.getVariableValue( pvar );
		}
		if( isInMultiObjective()){
			evaluation.setValue( getRequirement(), total );
			return;
		}
		evaluation.setValue( total );

		return;
	}

	private ArrayList<COptQuestVariable> m_Variables = new ArrayList();
	private ArrayList<Double> m_Coefficients = new ArrayList();
}
