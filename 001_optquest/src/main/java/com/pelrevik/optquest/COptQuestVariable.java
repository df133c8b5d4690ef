package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Represents a single decision variable in an OptQuest model.
 */
public abstract class COptQuestVariable 
{
    /**
     * Bounds, range and suggested value start at zero until a constructor or setter changes them.
     */
    private double        lowerBound           = 0.0;
    private double        upperBound           = 0.0;
    private double        varRange             = 0.0;
    private int           type                 = 1;
    private String        name                 = "";
    private double        suggestedValue       = 0.0;
    private double 		  initialLowerBound    = 0.0;
    private double 		  initialUpperBound    = 0.0;
        
    /**
     * Starts true so a new variable is treated as changed.
     */
    private boolean       dirty                = true;
    private int           variableId           = -1;
    private int           groupIndex           = -1;

    private ArrayList<Double> exclusiveLowerBounds = new ArrayList<Double>();
    private ArrayList<Double> exclusiveUpperBounds = new ArrayList<Double>();

    static final int TYPE_CODE = 4;

    boolean changed = false;

    /**
     * Identity for equals and hashCode; two variables with identical settings still differ.
     */
    private final int uniqueId = (int) AtomicSequence.next();

    /**
     * Creates a new Variable with the given name and a suggested value of 0.
     *
     * @param name Name to assign the new variable.
     */
    public COptQuestVariable( String name )
    {
        lowerBound = 0.0;
        upperBound = 0.0;
        updateVarRange();
        initialLowerBound = 0.0;
        initialUpperBound = 0.0;
        suggestedValue = 0.0;
        this.name = name;
    }
    /**
     * Creates a new Variable with a name of "" and a suggested value of 0.
     */
    public COptQuestVariable() 
    {
        lowerBound = 0.0;
        upperBound = 0.0;
        updateVarRange();
        suggestedValue = 0.0;
    }

    /**
     * Returns the XML representation of this variable.
     */
    abstract String toXML();

    /**
     * Composes the xml element holding the name of the variable's type.
     * @return Xml text similar to <Type>COptQuestVariable</Type>
     */
    String typeToXml() {
        return XmlWriter.tagAndValueString( "Type", CommonUtils.stripPackagePrefix( getClass().getName()));
    }

    protected String getBaseXml() {
        StringBuilder xml = new StringBuilder(256);
        xml.append( typeToXml());
        xml.append( XmlWriter.nameToXml(name));
        xml.append( XmlWriter.tagAndValueString("VariableID", Integer.toString(variableId)));
        xml.append( lowerBoundToXml());
        xml.append( upperBoundToXml());

        int nExclusive = this.GetNumberOfExclusiveRanges();
        for( int i = 0; i < nExclusive; i++ ){
            xml.append( XmlWriter.openElement("ExclusiveRange"));
            xml.append( XmlWriter.tagAndValueString( "ExclusiveLowerBound", Double.toString( exclusiveLowerBounds.get( i))));
            xml.append( XmlWriter.tagAndValueString( "ExclusiveUpperBound", Double.toString( exclusiveUpperBounds.get( i))));
            xml.append( XmlWriter.closeElement("ExclusiveRange"));
        }

        return xml.toString();
    }

    protected String lowerBoundToXml() {
        return XmlWriter.tagAndValueString("LowerBound", Double.toString(this.lowerBound));
    }

    protected String upperBoundToXml() {
        return XmlWriter.tagAndValueString("UpperBound", Double.toString(this.upperBound));
    }

    /**
     * Constructs a variable with the given name, lower bound, and upper bound
     * <p>
     * Initialized to the mid point of the range.
     *
     * @param itsName       Name of the variable
     * @param lowerBound
     * @param upperBound
     */
    public COptQuestVariable( String itsName, double lowerBound, double upperBound )
    {
        this.lowerBound = lowerBound;
        this.initialLowerBound = lowerBound;
        this.upperBound = upperBound;
        this.initialUpperBound = upperBound;
        updateVarRange();
        // Suggested value starts at the midpoint, e.g. bounds 2 and 10 give 6.
        suggestedValue = lowerBound + (upperBound - lowerBound)/2.0;
        name = itsName;
    }
    
    /**
     * Constructs a variable with the given lower bound and upper bound.
     * <p>
     * Initialized to the mid point of the range.
     *
     * @param lowerBound
     * @param upperBound
     */
    public COptQuestVariable( double lowerBound, double upperBound )
    {
        this.lowerBound = lowerBound;
        this.initialLowerBound = lowerBound;
        this.upperBound = upperBound;
        this.initialUpperBound = upperBound;
        updateVarRange();
        suggestedValue = lowerBound + (upperBound - lowerBound)/2.0;
    }

    /**
     * Returns the lower bound for this variables range.
     *
     * @return    The lower bound for the variable
     */
    public double GetLowerBound()
    {
        return lowerBound;
    }

    /**
     * Sets the lower bound of the variable to the specified value.
     *
     * @param itsValue The new lower bound to assign the variable
     */
    public void SetLowerBound( double itsValue ) throws COptQuestException
    {
    	// Setting an equal bound returns early, so the variable is not marked dirty and its
    	// suggested value is not reset.
    	if (itsValue==lowerBound)
    		return;
        lowerBound = itsValue;
        updateVarRange();
        // Both the initial bound and the suggested midpoint follow the new bound, so any earlier
        // suggested value is lost.
        initialLowerBound = itsValue;
        suggestedValue = lowerBound + (upperBound - lowerBound)/2.0;
        setDirty(true);
    }

    /**
     * Returns the upper bound for this variables range.
     *
     * @return  The upper bound for the variable
     */
    public double GetUpperBound()
    {
        return upperBound;
    }

    /**
     * Sets the upper bound of the variable to the specified value.
     *
     * @param itsValue The new upper bound to assign the variable
     */
    public void SetUpperBound( double itsValue ) throws COptQuestException
    {
    	if (itsValue==upperBound)
    		return;
        upperBound = itsValue;
        updateVarRange();
        initialUpperBound = itsValue;
        suggestedValue = lowerBound + (upperBound - lowerBound)/2.0;
        setDirty(true);
    }

	/**
	 * Internal bound change that keeps the initial bound, the suggested value and the dirty flag
	 * as they are.
	 */
	void setLowerBoundInternal(double val) {
		lowerBound = val;
		updateVarRange();
	}

	void setUpperBoundInternal(double val) {
		upperBound = val;
		updateVarRange();
	}
	
    /**
     * Returns the initial lower bound
     *
     * @return initialLowerBound -  The initial lower bound of the variable
     */
	double getInitialLowerBound() {
        return initialLowerBound;
    }

    /**
     * Returns the initial upper bound
     *
     * @return initialUpperBound -  The initial upper bound of the variable
     */
	double getInitialUpperBound() {
        return initialUpperBound;
    }
 
    /**
     * Adds an exclusive range. An exclusive range is a section of the range of
     * values that the variable can take that is forbidden. This method can be
     * called once for each exclusive range definition. See
     * COptQuestVariable::GetNumberOfExclusiveRanges() for details on querying
     * this information once it is set.
     *
     * @param itsExclusiveLowerBound the lowest forbidden value in the range.
     * @param itsExclusiveUpperBound the highest forbidden value in the range.
     */
    public void SetExclusiveRange( double itsExclusiveLowerBound, double itsExclusiveUpperBound ) throws COptQuestException
    {
        // Ranges are only appended, never merged or validated, so duplicates and reversed pairs
        // are stored as given.
        this.exclusiveLowerBounds.add(itsExclusiveLowerBound);
        this.exclusiveUpperBounds.add(itsExclusiveUpperBound);
    }

    /**
     * Returns the entire range.
     *
     * @return The range for the variable
     */
    public double getVarRange()
    {
        return varRange;
    }

    private void updateVarRange()
    {
        // Range is floored at 1e-05 so a fixed variable never yields zero, e.g. bounds 3 and 3
        // give 1e-05.
        varRange = Math.max(this.GetUpperBound() - this.GetLowerBound(),1e-05);
    }
    
	/**
	 * Returns the type of the variable.
	 * 
	 * @return The type of the variable
	 */
    int getType() {
    	return type;
    }

    /**
     * Sets the type of the variable.
     * 
     * @param itsType - Type of the variable
     */
    void setType( int itsType ) {
    	this.type = itsType;
    }

    /**
     * Fresh lists replace the old ones, so lists taken out earlier keep their old contents.
     */
    void clearExclusiveRanges()
    {
        this.exclusiveLowerBounds = new ArrayList<Double>();
        this.exclusiveUpperBounds = new ArrayList<Double>();
    }

    /**
	 * Returns whether the variable covers the full range defined by its limits, or moves in
	 * steps, so that its values can be enumerated.
	 * 
	 * @return true if the variable's values can be enumerated.
	 */
    boolean isFullRange() {
    	return coversFullRange() || isDiscrete();
    }
    
	// Set the suggested value from the value the solution holds for this variable
	void updateSuggestedValue( Solution solution )
	{
		this.suggestedValue = solution.getValue(this);
	}

    void setID( int itsId ){
        this.variableId = itsId;
    }

    /**
     * Returns the ID number for this variable.
     *
     * @return The ID number for this variable.
     */
    public int getID(){
        return this.variableId;
    }

    /**
     * Sets the name of the variable.
     *
     * @param itsName   Name of the variable
     */
    public void SetName( String itsName )
    {
        name = itsName;
    }

   // Checks the bounds and clamps them to the range of a 32-bit integer
   void validateBounds() throws COptQuestException
   {

		// Reversed bounds throw -11088 before any clamping.
		if ( upperBound < lowerBound ){
			throw( new COptQuestException( -11088, 0, name ));
		}
	
		// Both bounds are clamped to the 32-bit int range, e.g. a lower bound of -1e12 becomes
		// -2147483648.
		if ( lowerBound < -2.147483648E9 ){
			lowerBound = -2.147483648E9;
		}
		if ( lowerBound > 2.147483647E9 ){
			lowerBound = 2.147483647E9;
		}
		if ( upperBound > 2.147483647E9 ){
			upperBound = 2.147483647E9;
		}
		if ( upperBound < -2.147483648E9 ){
			upperBound = -2.147483648E9;
		}

		this.updateVarRange();
   }

    double transformValue(double value) {
        return value;
    }

    /**
     * Upper bound for use in DOE methods
     *
     * @return The DOE upper bound for this variable
     */
    public double GetDOEUpperBound()
    {
        return this.GetUpperBound();
    }

    /**
     * Lower bound for use in DOE methods
     *
     * @return The DOE lower bound for this variable
     */
    public double GetDOELowerBound()
    {
        return this.GetLowerBound();
    }

    /**
     * Return the suggested value for this variable.
     *
     * @return the suggested value for this variable
     */
    public double GetSuggestedValue()
    {
    	return suggestedValue;
    }

    /**
     * Returns the name of this variable.
     */
    public String GetName()
    {
        return name;
    }

    /**
     * Returns the step size between values for discrete variables.
     *
     * @return    The step size for the variable
     */
    public double GetStepSize()
    {
        return 0;
    }

    /**
     * Returns the number of exclusive ranges that have been defined for this variable.
     *
     * @return           The number of exclusive ranges
     */
    public int GetNumberOfExclusiveRanges()
    {
        return exclusiveLowerBounds.size();
    }

    /**
     * Gets the exclusive lower bound at the given index
     * (see COptQuestVariable::SetExclusiveRange for more on exclusive ranges)
     * <p>
     */
    public double GetExclusiveLowerBoundAt( int idx )
    {
        return exclusiveLowerBounds.get( idx );
    }

    /**
     * Gets the exclusive upper bound at the given index
     */
    public double GetExclusiveUpperBoundAt( int idx )
    {
        return exclusiveUpperBounds.get( idx );
    }


    /**
     * Multidimensional discrete variables need to know which group index they belong to
     */
    int getGroupIndex()
    {
        return groupIndex;
    }

    void setGroupIndex( int itsGroupIndex )
    {
        this.groupIndex = itsGroupIndex;
    }

    /**
     * Returns the dimension of this group.
     *
     * @return    the dimension
     */
    int getDimension()
    {
        return 1;
    }

    /**
     Returns whether val lies within the lower and upper bound (with tolerance) and outside
     every exclusive range (with tolerance).

     * @param val
     * @param tolerance
     * @return
     */
    boolean isFeasible( double val, double tolerance )
    {
        // The negated test also returns false for NaN.
        if ( !(val >= this.lowerBound - tolerance && val <= this.upperBound + tolerance) ){
            return false;
        }
        for( int i=0; i < GetNumberOfExclusiveRanges();i++){
            double exclLower = GetExclusiveLowerBoundAt( i );
            double exclUpper = GetExclusiveUpperBoundAt( i );
            // Exclusive ranges are open, and the tolerance shrinks them, so values within
            // tolerance of an edge count as feasible.
            if ( val > exclLower + tolerance && val < exclUpper - tolerance ){
                return false; // Any match cause not feasible
            }
        }
        return true;
    }   

    void setChanged( boolean value ) {
        changed = value;
    }

    boolean isChanged() {
        return changed;
    }

    double clampToBounds( double value )
    {
        if ( value < lowerBound) {
            value = lowerBound;
        }
        else if ( value > upperBound) {
            value = upperBound;
        }
        return  value;
    }

    double snapToExclusiveBoundary( double value )
    {
        double snapped = value;
        for( int i=0; i < GetNumberOfExclusiveRanges();i++){
            double exclLower = GetExclusiveLowerBoundAt( i );
            double exclUpper = GetExclusiveUpperBoundAt( i );
            // Values inside a range snap to its nearer edge, e.g. 3 in (0,10) becomes 0 and 5
            // becomes 10; each range is tested against the original value, and a later match
            // overrides an earlier one.
            if ( value > exclLower && value < exclUpper ){
                // inside an excl range
                double midPoint = exclLower + 0.5*(exclUpper-exclLower );
                if (value < midPoint) {
                	snapped = exclLower;
                }
                else {
                	snapped = exclUpper;
                }
            }
        }
        return snapped;
    }

    double getNearestFeasibleValue( double x ) 
    {
    	// Values near or beyond a bound snap to that bound before exclusive ranges are checked.
    	if ( CommonUtils.isNearlyEqual( x, lowerBound) || x < lowerBound ) {
            return lowerBound;
    	}
    	if ( CommonUtils.isNearlyEqual( x, upperBound) || x > upperBound ) {
            return upperBound;
    	}
        // Only values near an exclusive edge are snapped; values deep inside a range are returned
        // unchanged.
        for( int i=0; i < GetNumberOfExclusiveRanges();i++){
            double exclLower = GetExclusiveLowerBoundAt( i );
        	if ( CommonUtils.isNearlyEqual( x, exclLower ) ) { // Return the on boundary value, instead of using the tolerance value
                return exclLower;
        	}
            double exclUpper = GetExclusiveUpperBoundAt( i );
        	if ( CommonUtils.isNearlyEqual( x, exclUpper ) ) { // Return the on boundary value, instead of using the tolerance value
                return exclUpper;
        	}
        }
        return x;
    }

    boolean coversFullRange() 
    {
    	// A fixed variable counts as covering its full range.
    	if (CommonUtils.isNearlyEqual(lowerBound, upperBound)) 
    	  return true;
    	// Otherwise it covers the full range only when exactly one exclusive range spans the whole
    	// bounds, as with a 0/1 variable.
    	if (GetNumberOfExclusiveRanges()==1) {
    		if (CommonUtils.isNearlyEqual(this.GetExclusiveLowerBoundAt(0),lowerBound) 
    		 && CommonUtils.isNearlyEqual(this.GetExclusiveUpperBoundAt(0),upperBound) ) {
    			return true;
    		}
    		return false;
    	}
     	return false;
    }

	// 1: fixed, 2: a single exclusive range covers the whole range, -1: otherwise
	int classifyRange() {
    	if (CommonUtils.isNearlyEqual(lowerBound, upperBound)) {
    			return 1;
    	}
    	else if (coversFullRange())
    	  return 2;
    	else
    	  return -1;
	}

	boolean isFixed() 
    {
    	if (CommonUtils.isNearlyEqual(lowerBound, upperBound)) 
    	  return true;
    	else
    	  return false;
	}

	void setDirty( boolean dirty ) {
		this.dirty = dirty;
	}

	boolean isDirty() {
		return this.dirty;
	}

	/**
	 * Recognises a binary variable: bounds 0 and 1 with a single exclusive range 0 to 1, leaving
	 * only the two end values.
	 */
	public boolean isZeroOne() {
        if ( !CommonUtils.isNearlyEqual( this.GetLowerBound(), 0.0 )){
            return false;
        }
        if ( !CommonUtils.isNearlyEqual( this.GetUpperBound(), 1.0 )){
            return false;
        }
        if( GetNumberOfExclusiveRanges() != 1 ){
            return false;
        }
        if ( !CommonUtils.isNearlyEqual( this.GetExclusiveLowerBoundAt( 0 ), 0.0 )){
            return false;
        }
        if ( !CommonUtils.isNearlyEqual( this.GetExclusiveUpperBoundAt( 0 ), 1.0 )){
            return false;
        }
        return true;
	}

	boolean isValidValue(double value) {
		return true;
	}

	/**
	 * True when the variable moves in steps: any variable with a positive step size.
	 */
	boolean isDiscrete() {
		return GetStepSize() > 0;
	}

	// The number of steps the search divides the range into; Solution.computeEncodedIndex reads it
	// through getType() as this variable's radix.
	void setSearchSteps(int steps) {
		setType(steps);
	}

	double toModelValue(double value) {
		return value;
	}

	double toSearchValue(double value) {
		return value;
	}
    
	@Override
    public int hashCode(){
        return this.uniqueId;
    }

    @Override
    public boolean equals( Object obj ){

        if ( obj == null ){
            return false;
        }

        // Any subclass compares by uniqueId alone.
        if ( !(obj instanceof COptQuestVariable )){
            return false;
        }

        COptQuestVariable other = (COptQuestVariable)obj;

        return this.uniqueId == other.uniqueId;
    }
}
