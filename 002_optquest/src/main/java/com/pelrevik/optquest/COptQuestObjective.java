package com.pelrevik.optquest;

import java.util.Iterator;

/**
 * This is a base class for a number of objective classes. Use the appropriate form of instanceof
 * to determine the true derived class of an objective, such as COptQuestObjectiveFunction,
 * COptQuestPortfolioObjective, et. al.
 */
public abstract class COptQuestObjective {

	/**
	 * Default constructor
	 *
	 */
	public COptQuestObjective ()
	{
		super( );
	}


	/**
	 * Constructor with optional user-defined string
	 *
	 * @param name Any string that clearly identifies the purpose of the objective
	 */
	public COptQuestObjective ( String name )
	{
		super( );
		m_Name = name;
	}

	/**
	 * The objective matched a maximum profit or a minimum cost situation respectively. Flag the profile as dirty.
	 *
	 */
	public void SetMaximize( ){
		// Returning early when the direction is already maximize keeps an unchanged objective from
		// being marked dirty.
		if( !minimize )
			return;
		minimize = false;
		setDirty( true );
	}

	/**
	 * @return True if the objective represents either a maximum profit or a minimum cost situation.
	 *
	 */
	public boolean IsMaximize( ){
		return !minimize;
	}

	/**
	 * The objective matched a minimum profit or a maximum cost situation respectively. Flag the profile as dirty.
	 *
	 */
	public void SetMinimize( ){
		// The early return leaves the dirty flag alone when the direction is already minimize.
		if( minimize )
			return;
		minimize = true;
		setDirty( true );
	}

	/**
	 * @return True if the objective represents either a minimum profit or a maximum cost situation.
	 *
	 */
	public boolean IsMinimize( ){
		return minimize;
	}

	/**
	 * OptQuest internal flag only. This method is part of the optimizer's internal solution
	 * optimization process. Do not use.
     *
     * @return True if the objective function is linear
	 */
	public boolean IsLinear()
	{
		return false;
	}

	/**
	 * Attach an optional identifying string to the objective
	 * @param name An identifying string
	 */
	public void SetName( String name )
	{
		m_Name = name;
	}

	/**
	 * @return The optional identifying string attached to this objective
	 */
	public String GetName()
	{
		return m_Name;
	}


	/**
	 * Does nothing by default. Subclasses that compute their own value override this to write into
	 * the evaluation.
	 */
	void evaluate ( Evaluation evaluation ) throws COptQuestException{}

	/**
	 * @param pDefinition The problem definition
	 */
	void onDefinitionChanged( ProblemDefinition pDefinition ) throws COptQuestException{}

	/**
	 * By default a refresh is a full re-evaluation, so any subclass override of evaluate is used
	 * here too.
	 */
	void refresh( Evaluation evaluation ) throws COptQuestException{
		evaluate( evaluation );
	}

	/**
	 * @return The best value of the objective for a feasible solution
     * @throws COptQuestException If the solution data cannot be accessed
	 */
	public double GetBestValue() throws COptQuestException{
		// Inside a multi-objective, each member's value is stored under its requirement and not as
		// the single evaluation value. The same split applies to every value getter and setter
		// below.
		if( inMultiObjective)
			return m_Definition.bestEvaluation.getValue( requirement );
		return m_Definition.bestEvaluation.getValue( );
	}

	/**
	 * @return The best value of the objective for any simulated solution
     * @throws COptQuestException  If the solution data cannot be accessed
	 */
	public double GetNthBestValue() throws COptQuestException{
		if( inMultiObjective)
			return m_Definition.nthBestEvaluation.getValue( requirement );
		return m_Definition.nthBestEvaluation.getValue( );
	}


	/**
	 * @return The feasibility flag for the best value of the objective for a feasible solution,
	 * or false if the solution data cannot be accessed
	 */
	public boolean GetBestFeasible()
	{
        // Any failure to read the best evaluation is reported as infeasible, not thrown.
        try
        {
            return m_Definition.bestEvaluation.isFeasible( );
        }
        catch ( COptQuestException ex )
        {
            return false;
        }
    }
	/**
	 * @return The feasibility flag for the best value of the objective for any simulated solution,
	 * or false if the solution data cannot be accessed
	 */
	public boolean GetNthBestFeasible( )
	{
        try
        {
            return m_Definition.nthBestEvaluation.isFeasible( );
        }
        catch ( COptQuestException ex )
        {
            return false;
        }
    }

	/**
	 * @return The feasibility flag for the current solution
	 */
	public boolean GetCurrentFeasible( ) throws COptQuestException{
		// The no-index forms always use execution index 0.
		return GetCurrentFeasible( 0 );
	}
	/**
	 * @return The current value of the objective for the current solution. If the current simulation is 
	 * flagged infeasible, the value may not have been calculated.
	 */
	public double GetCurrentValue( ) throws COptQuestException{
		return GetCurrentValue( 0 );
	}
	/**
	 * Set the value of the objective for the current solution. The optimizer will override this
	 * value by the formal evaluation method of the objective if both are available.
	 * @param value The desired value of the objective for the current solution
	 */
	public void SetCurrentValue( double value ) throws COptQuestException{
		SetCurrentValue( 0, value );
	}

	void setDefinition( ProblemDefinition prob )
	{
		m_Definition = prob;
	}

	/**
	 * Set the value of the objective for a one-phase execution
	 * @param value The value of the objective
     * @param index The current execution index
	 */
	public void SetCurrentValue( int index, double value ) throws COptQuestException{
		// The value goes to the slot that matches how evaluate() stores it, so a value set here
		// and a computed value share one location.
		Evaluation evaluation = m_Definition.getEvaluation( index );
		if( inMultiObjective)
        {
			evaluation.setValue( requirement, value );
			return;
		}
		evaluation.setValue( value );
	}

	/**
	 * Retrieve the objective value for a one-phase execution.
	 * @param index The current execution index
	 * @return The value of the objective
	 */
	public double GetCurrentValue( int index ) throws COptQuestException{
		Evaluation p = m_Definition.getEvaluation( index );
		if( inMultiObjective)
			return p.getValue( requirement );
		else
			return p.getValue( );
	}

	/**
	 * Retrieve the objective feasibility for a one-phase execution.
	 * @param index The current execution index
	 * @return The current objective feasibility
	 */
	public boolean GetCurrentFeasible( int index ) throws COptQuestException{
		return( m_Definition.getEvaluation( index ).isFeasible() );
	}

	String toXml ( ){
		// Element order is type, name, direction, the optional multi-objective flag, goals,
		// coefficient, then subclass-specific content.
		StringBuffer sb = new StringBuffer();

		sb.append("<Objective>\n");

		// Type
		sb.append( typeXml( ) ).append("\n");

		// Name
		String name = GetName();
		// An empty name writes no Name element. A null name would throw here.
		if ( name.length() > 0 ){
			sb.append("<Name>").append(XmlUtil.escape(name)).append("</Name>\n");
		}

		// Maximize or minimize
		sb.append( directionXml( ) ).append("\n");

		// inMultiObjective
		sb.append( multiObjectiveFlagXml( ) );

		// Goals
		sb.append( goalsXml( ) );

		// Coefficient
		sb.append( coefficientXml( ) );

		// Derived class specifics
		if(      this instanceof COptQuestObjectiveFunction ) sb.append( lhsXml( ) );
		else if( this instanceof COptQuestStringObjective )   sb.append( equationXml( ) );
		else if( this instanceof COptQuestPortfolioObjective )sb.append( portfolioXml() );
		

		sb.append("</Objective>\n");

		// Member objectives are written as sibling Objective elements after this one closes, not
		// nested inside it.
		if ( this instanceof COptQuestMultiObjective )
		{
			Iterator it = ((COptQuestMultiObjective)this).objectives.iterator();
			while( it.hasNext() )
				sb.append( ((COptQuestObjective)it.next()).toXml() );
		}

		return sb.toString();

	}


	/**
	 * The two multi-objective types are tested first, so a subclass of another listed type still
	 * gets the first tag it matches.
	 */
	private String typeXml( ){
		if( this instanceof COptQuestWeightedMultiObjective)     return "<Type>COptQuestWeightedMultiObjective</Type>";
		if( this instanceof COptQuestFrontierMultiObjective)     return "<Type>COptQuestFrontierMultiObjective</Type>";
		if( this instanceof COptQuestObjectiveFunction )         return "<Type>COptQuestObjectiveFunction</Type>";
		if( this instanceof COptQuestStringObjective )           return "<Type>COptQuestStringObjective</Type>";
		if( this instanceof COptQuestUserControlledObjective )   return "<Type>COptQuestUserControlledObjective</Type>";
		if( this instanceof COptQuestPortfolioObjective )        return "<Type>COptQuestPortfolioObjective</Type>";
		
		return "<Type>COptQuestObjective</Type>";
	}


	private String lhsXml( )
	{
		COptQuestObjectiveFunction fxn = (COptQuestObjectiveFunction)this;
		StringBuffer sb = new StringBuffer();

		// The loop reads a variable and a coefficient at each index, so both lists must have the
		// same length.
		int n = (int)fxn.GetNumberOfVariables();

		sb.append("<LHS>\n");

		for ( int i=0; i<n; i++ ){

			sb.append( "<Coefficient>" ).append( Double.toString( fxn.GetCoefficientAt(i) ) ).append("</Coefficient>\n");
			sb.append( "<VariableID>"  ).append( Integer.toString( fxn.GetVariableAt(i).getVariableId() )).append("</VariableID>\n");

		}

		sb.append("</LHS>\n");

		return sb.toString();

	}

	private String equationXml( ) {
		COptQuestStringObjective fxn = (COptQuestStringObjective)this;
		StringBuffer sb = new StringBuffer();
		sb.append("<Equation>").append (XmlUtil.escape(fxn.GetEquation() )).append("</Equation>\n");
		return sb.toString();
	}

	private String portfolioXml( ){
		COptQuestPortfolioObjective fxn = (COptQuestPortfolioObjective)this;
		StringBuffer sb = new StringBuffer();
		sb.append("<Statistic>")		 .append( Integer.toString( fxn.GetPortfolioStatistic( ) ) ).append("</Statistic>\n");
		sb.append("<StatisticValue>").append( Double.toString( fxn.GetPortfolioStatisticValue( ) ) ).append("</StatisticValue>\n");
		sb.append("<Measure>")		 .append( Integer.toString( fxn.GetPortfolioMeasure( ) ) ).append("</Measure>\n");
		return sb.toString();
	}

	String multiObjectiveFlagXml( ) {
		if ( inMultiObjective ){
			return "<isInMultiObj>true</isInMultiObj>\n";
		} else {
			return "";
		}
	}

	String goalsXml( ) {
		String minG = "";
		String maxG = "";
		// Infinite goals mean no goal is set and are left out of the output. For example, a min
		// goal of 5.0 with the default max writes only MinGoal.
		if ( minGoal != Double.NEGATIVE_INFINITY ){
			minG = new StringBuilder("<MinGoal>").append( minGoal ).append("</MinGoal>\n").toString();
		}
		if ( maxGoal != Double.POSITIVE_INFINITY ){
			maxG = new StringBuilder("<MaxGoal>").append( maxGoal ).append("</MaxGoal>\n").toString();
		}
		return new StringBuilder(minG).append(maxG).toString();
	}

	String coefficientXml( ) {
		String xml = "";
		// A coefficient of 0 is the default and is not written.
		if ( coefficient != 0 ){
			xml = new StringBuilder("<Coefficient>").append(coefficient).append("</Coefficient>\n").toString();
		}
		return xml;
	}

	String directionXml( ){
		if ( minimize ) {
			return "<ObjectiveDirection>Minimize</ObjectiveDirection>";
		} else {
			return "<ObjectiveDirection>Maximize</ObjectiveDirection>";
		}
	}

	/**
	 * OptQuest internal flag only. This method is part of the optimizer's internal solution
	 * optimization process. Do not use.
     *
     * @param dirty True if the objective has been modified after its last evaluation
	 */
	void setDirty ( boolean dirty) {
		m_Dirty = dirty;
	}

    /**
     *
     * @return True if the objective has been modified after its last evaluation
     */
    boolean isDirty(){
		return m_Dirty;
	}

    /**
     *
     * @param inMulti True if the objective is contained in a multi-objective
     */
	void setInMultiObjective( boolean inMulti )
	{
		inMultiObjective = inMulti;
	}
	/**
	 * @return True if the objective is contained in a multi-objective
	 */
	boolean isInMultiObjective()
	{
		return inMultiObjective;
	}
	void setRequirement( COptQuestRequirement requirement)
	{
		this.requirement = requirement;
	}
	COptQuestRequirement getRequirement()
	{
		return requirement;
	}

	/**
	 * The defaults of negative and positive infinity mean no lower and no upper goal.
	 */
	private double minGoal = Double.NEGATIVE_INFINITY;
	private double maxGoal = Double.POSITIVE_INFINITY;
    void setGoals( double min, double max )
	{
		minGoal = min;
		maxGoal = max;
	}

    /**
     * @return The min goal of the objective
     */
    double getMinGoal()
	{
		return minGoal;
	}
    /**
     * @return The max goal of the objective
     */
    double getMaxGoal()
	{
		return maxGoal;
	}

	private double coefficient = 0;
    /**
     * @param c The coefficient of the objective
     */
    void setCoefficient( double c )
	{
		coefficient = c;
	}
    /**
     * @return The coefficient of the objective
     */
    double getCoefficient()
	{
		return coefficient;
	}

	/**
	 * A new objective starts dirty, so it is evaluated at least once.
	 */
	private boolean m_Dirty = true;
	private boolean minimize = true;
	private String m_Name = "";
	private boolean inMultiObjective = false;
	private COptQuestRequirement requirement;
	protected ProblemDefinition m_Definition;
	ReplicationConfidence getReplicationConfidence()
	{
		return m_rRepConfidence;
	}
	void setReplicationConfidence( ReplicationConfidence rConf)
	{
		m_rRepConfidence = rConf;
	}

	private ReplicationConfidence m_rRepConfidence = null;

	/**
	 * Set the replications confidence requirement for the objective function.
	 * The confidence level and half-width percentage only have meaning when the
	 * confidence setting is not 0.
	 *
	 * @param confidence 0 (none), 1 or 2
	 * @param level       Confidence level, ignored when confidence is 0
	 * @param pct         Half-width percentage, ignored when confidence is 0
     * @throws COptQuestException  If the objective data cannot be accessed or conflicts with the settings of this objective
	 */
	public void SetReplicationConfidence( int confidence, int level, double pct ) throws COptQuestException
	{
		// The old setting is always replaced. Confidence 0 leaves a fresh, unconfigured object
		// behind. Any value other than 1 or 0 is handled like 2.
		m_rRepConfidence = new ReplicationConfidence();
		if ( confidence == 0 ) return;
		m_rRepConfidence.setConfidence( level, pct );
		if ( confidence == 1 ) m_rRepConfidence.setAbsolute( false );
		else m_rRepConfidence.setAbsolute( true );
	}
	/**
	 * Retrieve the replications confidence type of the objective function.
	 * @return 0 if no confidence requirement is set, otherwise 1 or 2
     * @throws COptQuestException  If the objective data cannot be accessed or conflicts with the settings of this objective
	 */
	public int GetReplicationConfidenceType() throws COptQuestException
	{
        // This throws if no confidence has been set, because the field starts as null.
        boolean enabled = m_rRepConfidence.isEnabled();
        boolean absolute = m_rRepConfidence.isAbsolute();
		if ( !enabled )return 0;
		if ( !absolute )return 1;
		return 2;
	}
	/**
	 * Retrieve the replications confidence requirement level for the objective function.
     * @return The level
     * @throws COptQuestException If the objective data cannot be accessed or conflicts with the settings of this objective
	 */
	public int GetReplicationConfidenceLevel() throws COptQuestException
	{
        return m_rRepConfidence.getLevel();
    }
	/**
	 * Retrieve the replications confidence requirement half width percent for the objective function.
     * @return The percent
     * @throws COptQuestException If the objective data cannot be accessed or conflicts with the settings of this objective
	 */
	public double GetReplicationConfidencePercent() throws COptQuestException
	{
        return m_rRepConfidence.getPercent();
    }
	void commitReplication() throws COptQuestException{
        // The null check allows a commit when no confidence was ever set.
        if (m_rRepConfidence != null)
            m_rRepConfidence.commit();
	}
}
