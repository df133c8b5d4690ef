package com.pelrevik.optquest;

/**
 * Represents a single decision variable in an OptQuest model.
 */
public class COptQuestUserControlledVariable extends COptQuestVariable
{


    private ObjectiveAggregation replicationStatistic = new ObjectiveAggregation();


    /**
     * Constructs a variable with the given name.
     * @param itsName - Name of the variable
     */
    public COptQuestUserControlledVariable( String itsName )
    {
        super( itsName );
    }

    /**
     * Constructs a variable.
     */
    public COptQuestUserControlledVariable()
    {
        super();
    }

   /* Bounds cannot be set on a user controlled variable */
	@Override
	public void SetLowerBound(double value) throws COptQuestException{
		// A user controlled variable takes its values straight from the user, so setting any bound
		// fails with -11021.
		throw(new COptQuestException(-11021));
	}
	@Override
	public void SetUpperBound(double value) throws COptQuestException {
		throw(new COptQuestException(-11021));
	}

    @Override
    public void SetExclusiveRange( double itsExclusiveLowerBound, double itsExclusiveUpperBound ) throws COptQuestException
    {
        // Exclusive ranges are refused for the same reason as bounds.
        throw( new COptQuestException(-11021));
    }

    /**
     * Sets the statistic used to aggregate the replications of this variable.
     * 
     * @param itsReplicationStatistic One of the supported aggregation functions in ObjectiveAggregation
     * @param param Parameter of the aggregation function
     * 
     * @throws COptQuestException Thrown if the statistic is not supported or its parameter is invalid.
     * 
     **/
    public void SetReplicationStatistic( int        itsReplicationStatistic, 
    		                             double     param ) throws COptQuestException
    {		       
        // Unsupported statistic types are rejected with -13102 before anything changes.
        if ( !ObjectiveAggregation.isSupportedType(itsReplicationStatistic) )
            throw( new COptQuestException(-13102));
        // statistic type 3 takes a parameter that must be validated
        if( itsReplicationStatistic==3 )
        	if (!ObjectiveAggregation.isValidParameter(itsReplicationStatistic,param)) {
        	   throw (new COptQuestException(-15011));
        	}
        
        this.replicationStatistic = new ObjectiveAggregation(itsReplicationStatistic,param);
        // Marking the variable dirty signals that its settings changed.
        setDirty(true);
        
    }

    /**
     * Returns the type of the replication statistic
     *
     * @return Replication statistic type
     */
    public int GetReplicationStatistic()
    {
       return this.replicationStatistic.getType();
    }    

    public double GetReplicationStatisticValue() {
       return this.replicationStatistic.getParam();
    }

    ObjectiveAggregation getReplicationAggregation() {
       return this.replicationStatistic;
    }

	//Bounds are unused so nearest feasible value should be the value itself
    @Override
    double getNearestFeasibleValue( double itsVal )
    {
        // No bounds apply, so every value counts as feasible as it stands.
        return itsVal;
    }

    @Override
    String toXML()
    {
        StringBuilder xml = new StringBuilder(256);
        xml.append( XmlWriter.openElement("DecisionVariable"));
        xml.append( getBaseXml());
        xml.append( XmlWriter.closeElement("DecisionVariable"));
        return xml.toString();
    }

}
