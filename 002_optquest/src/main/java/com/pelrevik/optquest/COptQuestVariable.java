package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Abstract base class for the OptQuest decision variable types. The
 * implemented classes that represent the available variable types all
 * build on the functions of this class.
 */

public abstract class COptQuestVariable
{
    /**
     Sets the variable's current value.
     @param curVal The current value to be set.
     */
    public void SetCurrentValue(double curVal)
            throws COptQuestException
    {
        // The single-value form always writes solution index 0.
        SetCurrentValue(0, curVal);
    }

    /**
     Sets the variable's current value.
     @param index The index of the current value to be set.
     @param curVal The current value to be set.
     */
    
    public void SetCurrentValue(int index, double curVal)
            throws COptQuestException
    {
        // Requires that setOwner has already been called; the value is stored in the owner's
        // solution, not in this object.
        owner.getSolution(index).setValue(this, curVal);
    }

    /**
     Sets the lower bound for an int or double decision parameter. 
     @param lb The value of the lower bound.
     */
    public void SetLowerBound(double lb)
            throws COptQuestException
    {
        // An unchanged bound leaves the suggested value and the active flag as they are.
        if(lb == lowerBound)
            return;
        lowerBound = lb;
        // The initial bound is overwritten too, so getInitialLowerBound reports the last bound set
        // through this public call, not the constructor value.
        initialLowerBound = lb;
        // The suggested value is reset to the midpoint, e.g. bounds 2 and 10 give 6.
        suggestedValue = lowerBound + (upperBound - lowerBound) / 2;
        // Changing a bound marks the variable active again.
        setActive(true);
    }

    /**
     Sets the upper bound for an int or double decision parameter. 
     @param ub The upper bound value toset.
     */
    public void SetUpperBound(double ub)
            throws COptQuestException
    {
        if(ub == upperBound)
            return;
        upperBound = ub;
        initialUpperBound = ub;
        // Same midpoint rule as SetLowerBound, e.g. bounds -4 and 4 give 0.
        suggestedValue = lowerBound + (upperBound - lowerBound) / 2;
        setActive(true);
    }

    /**
     This function adds an exclusive range to the decision
     variable. It represents a range of values between the lower 
     and upper bounds that is excluded from the problem. You can
     make multiple calls to this function to add multiple
     exclusive ranges.
     @param lowerBound the lower bound of the exclusive range.
     @param upperBound the upper bound of the exclusive range.
     @throws COptQuestException 
     */
    public void SetExclusiveRange(double lowerBound, double upperBound)
            throws COptQuestException
    {
        // Lower and upper ends go in two parallel lists, and index i in one always matches index i
        // in the other. No check is made that lowerBound <= upperBound.
        exclusiveLowerBounds.add(new Double(lowerBound));
        exclusiveUpperBounds.add(new Double(upperBound));
    }

    void initExclusiveRanges()
    {
        // Replaces both lists, so any exclusive ranges added earlier are dropped.
        exclusiveLowerBounds = new ArrayList<Double>();
        exclusiveUpperBounds = new ArrayList<Double>();
    }
    
    public COptQuestVariable(String theName)
    {
        // Bounds start at 0 and 0, so until they are set the variable counts as fixed and
        // degenerate.
        lowerBound = 0.0;
        upperBound = 0.0;
        initialLowerBound = 0;
        initialUpperBound = 0;
        suggestedValue = 0;
        name = theName;
    }

    public COptQuestVariable()
    {
        lowerBound = 0.0;
        upperBound = 0.0;
        suggestedValue = 0;
    }

    public COptQuestVariable(String theName, double lb, double ub)
    {
        lowerBound = lb;
        initialLowerBound = lb;
        upperBound = ub;
        initialUpperBound = ub;
        // For example, lb 0 and ub 100 give a suggested value of 50.
        suggestedValue = lowerBound + (upperBound - lowerBound) / 2;
        name = theName;
    }

    public COptQuestVariable(double lb, double ub)
    {
        lowerBound = lb;
        initialLowerBound = lb;
        upperBound = ub;
        initialUpperBound = ub;
        suggestedValue = lowerBound + (upperBound - lowerBound) / 2;
    }

    /**
     Sets the suggested value of the variable.
     @param sug The value suggested for use in an evaluation.
     */
    public void SetSuggestedValue(double sug)
    {
        suggestedValue = sug;
    }

    void applySuggestion(Evaluation e)
            throws COptQuestException
    {
        // Uses the value that the given evaluation holds for this variable as the new suggestion.
        suggestedValue = e.getValue(this);
    }

    /**
     * Associates this variable with the ProblemDefinition that owns it.
     * @param pd A ProblemDefinition object that owns this variable
     */

    void setOwner(ProblemDefinition pd)
    {
        owner = pd;
    }

    void setVariableId(int id)
    {
        variableId = id;
    }

    int getVariableId()
    {
        return variableId;
    }

    /**
     Sets the variable name.
     @param theName The name to be set.
     */
    public void SetName(String theName)
    {
        name = theName;
    }

    /**
     Retrieves the current value of the decision variable.
     @throws COptQuestException 
     @returns The current value of the variable.
     */
    public double GetCurrentValue()
            throws COptQuestException
    {
        return GetCurrentValue(0);
    }

    /**
     Retrieves the current value of the decision variable for the given index.
     @throws COptQuestException
     @returns The current value of the variable.
     */
    public double GetCurrentValue(int thisIndex)
            throws COptQuestException
    {
        double val = 0;
        // Requires an owner; the index selects one of the owner's solutions.
        val = owner.getSolution(thisIndex).getValue(this);
        return val;
    }

    /**
     Checks that the upper bound is not below the lower bound and limits
     both bounds to the int range.
     @throws COptQuestException if the upper bound is below the lower bound.
     */
    void validateBounds()
            throws COptQuestException
    {
        // The order check comes first, before clamping, so it compares the bounds exactly as they
        // were set.
        if(upperBound < lowerBound)
            throw new COptQuestException(-11088, 0, name);
        // Each bound is clamped into the int range, e.g. a lower bound of -1e12 becomes
        // Integer.MIN_VALUE.
        if(lowerBound < Integer.MIN_VALUE)
            lowerBound = Integer.MIN_VALUE;
        if(lowerBound > Integer.MAX_VALUE)
            lowerBound = Integer.MAX_VALUE;
        if(upperBound > Integer.MAX_VALUE)
            upperBound = Integer.MAX_VALUE;
        if(upperBound < Integer.MIN_VALUE)
            upperBound = Integer.MIN_VALUE;
    }

    double adjustValue(double v)
    {
        return v;
    }

    /**
     Retrieves the best value found for this decision variable.
     @returns the best found value for this variable, or 0 if it is not available.
     */
    public double GetBestValue()
    {
        double val = 0;
        try
        {
            // Any lookup failure, for example when there is no best value yet, makes this method
            // return 0 instead of throwing.
            val = owner.bestSolution.getValue(this);
        }
        catch(COptQuestException e)
        {
            return 0;
        }

        return val;
    }

    /**
     Retrieves the current lower bound for an int or double decision parameter. 
     */
    public double GetLowerBound()
    {
        // A fixed variable reports its fixed value as both bounds.
        if(fixed)
            return fixedValue;
        return lowerBound;
    }

    /**
     Retrieves the current upper bound for a double decision parameter. 
     */
    public double GetUpperBound()
    {
        if(fixed)
            return fixedValue;
        return upperBound;
    }

    public double GetDOEUpperBound()
    {
        return GetUpperBound();
    }

    public double GetDOELowerBound()
    {
        return GetLowerBound();
    }

    /**
     Retrieves the suggested value of the decision variable.
     */
    public double GetSuggestedValue()
    {
        return suggestedValue;
    }

    /**
     Retrives the variable's name.
     @returns A string representing the variable's name.
     */
    public String GetName()
    {
        return name;
    }

    /**
     Gets the type name for this variable object. 
     @returns a string which is a type name for the object.
     */
    public String GetType()
    {
        return "";
    }

    /**
     Retrives the decision variable's step size.
     @returns The decision variables step size.
     */
    public double GetStepSize()
    {
        return 0.0;
    }

    /**
     Returns the number of exclusive ranges. 
     @returns The number of exclusive ranges.
     */
    public int GetNumberOfExclusiveRanges()
    {
        return exclusiveLowerBounds.size();
    }

    /**
     Returns the lower bound of the exclusive range at the specified
     index position in the list of exclusive range lower bounds.
     @param i The index position of the exclusive range lower bound requested.
     @returns The lower bound of that exclusive range.
     */
    public double GetExclusiveLowerBoundAt(int i)
    {
        return exclusiveLowerBounds.get(i).doubleValue();
    }

    /**
     Returns the upper bound of the exclusive range at the specified
     index position in the list of exclusive range upper bounds.
     @param i The index position of the exclusive range upper bound requested.
     @returns The upper bound of that exclusive range.
     */
    public double GetExclusiveUpperBoundAt(int i)
    {
        return exclusiveUpperBounds.get(i).doubleValue();
    }

    /**
     Retrieves the n-th best value of the decision variable.

    @return The double value of the decision variable, or 0 if it is not available.
     */
    public double GetNthBestValue()
    {
        double res = 0;
        try
        {
            // As in GetBestValue, a lookup failure gives 0.
            res = owner.nthBestSolution.getValue(this);
        }
        catch(COptQuestException ignored)
        {
            return 0;
        }
        return res;
    }

    int getPosition()
    {
        return position;
    }

    void setPosition(int thePosition)
    {
        position = thePosition;
    }

    int getDimension()
    {
        return 1;
    }

    boolean isFeasible(double val, double tol)
    {
        // The bounds are widened by tol, so a value up to tol outside the bounds still counts as
        // feasible.
        if(!(val >= lowerBound - tol && val <= upperBound + tol))
            return false;
        for(int i = 0, n = GetNumberOfExclusiveRanges(); i < n; ++i)
        {
            double lb = GetExclusiveLowerBoundAt(i);
            double ub = GetExclusiveUpperBoundAt(i);
            // Only the strict interior, shrunk by tol, is excluded, so the ends of a range and
            // values within tol of them stay feasible.
            if(val > lb + tol && val < ub - tol)
                return false;
        }

        return true;
    }

    private boolean fixed = false;
    private double fixedValue;

    double clampToBounds(double v)
    {
        // A fixed value overrides the bounds completely.
        if(fixed)
            return fixedValue;
        double ret = v;
        if(v < lowerBound)
            ret = lowerBound;
        if(v > upperBound)
            ret = upperBound;
        return ret;
    }

    // Moves a value lying inside an exclusive range to the nearer end of that range.
    double snapOutOfExclusiveRange(double v)
    {
        double ret = v;
        for(int i = 0, n = GetNumberOfExclusiveRanges(); i < n; ++i)
        {
            double lb = GetExclusiveLowerBoundAt(i);
            double ub = GetExclusiveUpperBoundAt(i);
            // Ranges are checked against the original v, so when ranges overlap the last matching
            // range wins. A value exactly at the midpoint goes to ub.
            if(v > lb && v < ub)
                if(v < (lb + ub) / 2)
                {
                    ret = lb;
                }
                else
                {
                    ret = ub;
                }
        }

        return ret;
    }

    // Returns the bound or exclusive range end the value matches, or the value itself.
    double nearestFeasibleValue(double val)
    {
        // Values below the lower bound, or approximately equal to it, snap to the lower bound. The
        // lower bound is tested before the upper one.
        if(ProblemDefinition.approxEqual(val, lowerBound) || val < lowerBound)
            return lowerBound;
        if(ProblemDefinition.approxEqual(val, upperBound) || val > upperBound)
            return upperBound;
        for(int i = 0; i < GetNumberOfExclusiveRanges(); ++i)
        {
            double lb = GetExclusiveLowerBoundAt(i);
            if(ProblemDefinition.approxEqual(val, lb))
                return lb;
            double ub = GetExclusiveUpperBoundAt(i);
            if(ProblemDefinition.approxEqual(val, ub))
                return ub;
        }

        return val;
    }

    public void SetObservations(int numObservations, double observationsArray[])
    {
        // The input is copied, so later changes to the caller's array do not affect the stored
        // values. The array must hold at least numObservations entries.
        m_Observations = new double[numObservations];
        for(int i = 0; i < numObservations; ++i)
            m_Observations[i] = observationsArray[i];

        m_lNumObservations = numObservations;
    }

    public int GetNumberOfObservations()
    {
        return m_lNumObservations;
    }

    public double[] GetObservations()
    {
        return m_Observations;
    }

    public double GetObservationAt(int index)
            throws COptQuestException
    {
        return m_Observations[index];
    }

    public double GetPeriodObservationAt(int period, int index)
            throws COptQuestException
    {
        // Periods are numbered from 1. A period with no data yet reads as 0.
        if(m_PeriodObservations[period - 1] == null)
            return 0.0D;
        else
            return m_PeriodObservations[period - 1][index];
    }

    public void SetNumberOfPeriods(int number)
            throws COptQuestException
    {
        // The count must be at least 1. Any per-period data set earlier is discarded.
        if(number <= 0)
            throw new COptQuestException(-11085, 0, name);
        m_lNumberOfPeriods = number;
        m_PeriodObservations = new double[number][];
    }

    public int GetNumberOfPeriods()
    {
        return m_lNumberOfPeriods;
    }

    public void SetPeriodObservations(int numObservations, int period, double observationsArray[])
            throws COptQuestException
    {
        if(period < 1 || period > m_lNumberOfPeriods || m_lNumberOfPeriods < 1)
            throw new COptQuestException(-11085, 0, name);
        // Every period must have the same number of observations as the first one stored, e.g.
        // after 5 per period, a call with 6 fails with -11087.
        if(numObservations < 1 || m_lNumObservations > 0 && m_lNumObservations != numObservations)
            throw new COptQuestException(-11087, 0, name);
        m_lNumObservations = numObservations;
        // The array for a period is allocated only once, on the first call for that period.
        if(m_PeriodObservations[period - 1] == null)
            m_PeriodObservations[period - 1] = new double[numObservations];
        for(int i = 0; i < numObservations; ++i)
            m_PeriodObservations[period - 1][i] = observationsArray[i];

    }

    public double[] GetPeriodObservations(int period)
            throws COptQuestException
    {
        double ret[] = null;
        if(period < 1 || period > m_lNumberOfPeriods)
            throw new COptQuestException(-11085, 0, name);
        else
            ret = m_PeriodObservations[period - 1];
        return ret;
    }

    public void SetNumberOfResources(int number)
    {
        resourceCount = number;
    }

    public void SetResource(int which, int period, double obs)
    {
        if(resources == null)
        {
            // Both dimensions get one extra slot so that 1-based indexes can be used. The sizes
            // are fixed on the first call, so SetNumberOfResources and SetNumberOfPeriods must be
            // called before it.
            resources = new double[resourceCount + 1][];
            for(int i = 0; i < resourceCount + 1; i++)
                resources[i] = new double[m_lNumberOfPeriods + 1];

        }
        resources[which][period] = obs;
    }

    public double GetResource(int which, int period)
    {
        if(resources == null)
            return 0.0;
        // A period beyond the configured count reads as 0 instead of throwing.
        if(period > m_lNumberOfPeriods)
            return 0.0;
        else
            return resources[which][period];
    }

    public void SetNumberOfQualityMeasures(int number)
    {
        qualityCount = number;
    }

    public void SetQuality(int which, double obs)
    {
        if(qualities == null)
            qualities = new double[qualityCount + 1];
        qualities[which] = obs;
    }

    public double GetQuality(int which)
    {
        if(qualities == null)
            return 0.0;
        else
            return qualities[which];
    }

    private int resourceCount = -1;
    private double resources[][] = null;
    private int qualityCount = -1;
    private double qualities[] = null;

    boolean isCombinedPeriods()
    {
        return m_bCombinedPeriods;
    }

    boolean isDegenerate()
    {
        if(ProblemDefinition.approxEqual(lowerBound, upperBound))
            return true;
        // A single exclusive range that covers the whole span leaves only the two end points
        // feasible.
        if(GetNumberOfExclusiveRanges() == 1 && ProblemDefinition.approxEqual(GetExclusiveLowerBoundAt(0), lowerBound) && ProblemDefinition.approxEqual(GetExclusiveUpperBoundAt(0), upperBound))
            return true;
        else
            return false;
    }

    int getBoundType()
    {
        if(ProblemDefinition.approxEqual(lowerBound, upperBound))
            return 1;
        // Returns 1 when the bounds are equal, 2 when only the end points remain, and -1
        // otherwise.
        return isDegenerate() ? 2 : -1;
    }

    boolean isFixed()
    {
        if(ProblemDefinition.approxEqual(lowerBound, upperBound))
            return true;
        return false;
    }

    String getClassName()
    {
        return "";
    }

    String getExtraXml()
    {
        return "";
    }

    String toXml()
            throws COptQuestException
    {
        StringBuffer ret = new StringBuffer();
        ret.append("<DecisionVariable>\n");
        ret.append("<Type>").append(getClassName()).append("</Type>\n");
        // The name element is written only when the name is not empty.
        if(name.length() > 0)
            ret.append("<Name>").append(XmlUtil.escape(name)).append("</Name>\n");
        ret.append("<VariableID>").append(Integer.toString(variableId)).append("</VariableID>\n");
        // The stored bounds are written, not the fixed value reported by GetLowerBound and
        // GetUpperBound.
        ret.append("<LowerBound>").append(lowerBound).append("</LowerBound>\n");
        ret.append("<UpperBound>").append(upperBound).append("</UpperBound>\n");
        ret.append(getExtraXml());
        int n = GetNumberOfExclusiveRanges();
        if(n > 0)
        {
            for(int i = 0; i < n; i++)
            {
                ret.append("<ExclusiveRange>\n");
                ret.append("<ExclusiveLowerBound>").append(Double.toString(GetExclusiveLowerBoundAt(i))).append("</ExclusiveLowerBound>\n");
                ret.append("<ExclusiveUpperBound>").append(Double.toString(GetExclusiveUpperBoundAt(i))).append("</ExclusiveUpperBound>\n");
                ret.append("</ExclusiveRange>\n");
            }

        }
        // Per-period observations take precedence. The flat observation list is written only when
        // no periods are set.
        if(m_lNumberOfPeriods > 0)
        {
            ret.append("<NumberOfPeriods>").append(Integer.toString(m_lNumberOfPeriods)).append("</NumberOfPeriods>\n");
            ret.append("<NumberOfObservations>").append(Integer.toString(m_lNumObservations)).append("</NumberOfObservations>\n");
            for(int period = 1; period <= m_lNumberOfPeriods; period++)
            {
                ret.append("<PeriodObservations>\n");
                ret.append("<Period>").append(Integer.toString(period)).append("</Period>\n");
                ret.append("<Observations>");
                for(int i = 0; i < m_lNumObservations; i++)
                    ret.append(Double.toString(GetPeriodObservationAt(period, i))).append(" ");

                ret.append("</Observations>\n");
                ret.append("</PeriodObservations>\n");
            }

        } else
        if(m_lNumObservations > 0)
        {
            ret.append("<NumberOfObservations>").append(Integer.toString(m_lNumObservations)).append("</NumberOfObservations>\n");
            ret.append("<Observations>\n");
            for(int i = 0; i < m_lNumObservations; i++)
                ret.append(Double.toString(GetObservationAt(i))).append(" ");

            ret.append("</Observations>\n");
        }
        ret.append("</DecisionVariable>\n");
        return ret.toString();
    }

    void setLowerBoundRaw(double val)
    {
        lowerBound = val;
    }

    void setUpperBoundRaw(double val)
    {
        upperBound = val;
    }

    double getInitialLowerBound()
    {
        return initialLowerBound;
    }

    double getInitialUpperBound()
    {
        return initialUpperBound;
    }
    
    public void SetStepSize(double num) throws COptQuestException
    {
        throw new COptQuestException(-11021, 0, name);
    }

    static COptQuestVariable createFromType(String type)
    {
        // Returns null for any type name not listed here.
        if(type.equals(COptQuestContinuousVariable.classTypeName()))
            return new COptQuestContinuousVariable();
        if(type.equals(COptQuestDiscreteVariable.classTypeName()))
            return new COptQuestDiscreteVariable();
        if(type.equals(COptQuestDesignVariable.classTypeName()))
            return new COptQuestDesignVariable();
        if(type.equals(COptQuestDiscountRateVariable.classTypeName()))
            return new COptQuestDiscountRateVariable();
        if(type.equals(COptQuestDiscreteVariable.classTypeName()))
            return new COptQuestDiscreteVariable();
        if(type.equals(COptQuestPermutationVariable.classTypeName()))
            return new COptQuestPermutationVariable();
        if(type.equals(COptQuestProjectVariable.classTypeName()))
            return new COptQuestProjectVariable();
        else
                return null;
    }

    static COptQuestVariable parseVariable(String xml)
    {
        try
        {
            XmlUtil u = new XmlUtil(xml);
            COptQuestVariable v = createFromType(u.getElementText("Type"));
            if(v == null)
                return null;
            String s = u.getElementText("Name");
            if(s != null)
                v.SetName(s);
            s = u.getElementText("VariableID");
            if(s != null)
                v.setVariableId(Integer.parseInt(s));
            s = u.getElementText("LowerBound");
            // SetLowerBound is run through the dynamic type, so for a variable type that refuses
            // bounds the whole parse fails and returns null.
            if(s != null)
                v.SetLowerBound(Double.parseDouble(s));
            s = u.getElementText("UpperBound");
            if(s != null)
                v.SetUpperBound(Double.parseDouble(s));
            s = u.getElementText("StepSize");
            if(s != null)
                v.SetStepSize(Double.parseDouble(s));
            int n = u.countElements("ExclusiveRange");
            if(n > 0)
            {
                for(int i = 0; i < n; i++)
                {
                    XmlUtil u2 = new XmlUtil(u.getElement("ExclusiveRange", i));
                    String lowerBound = u2.getElementText("ExclusiveLowerBound");
                    String upperBound = u2.getElementText("ExclusiveUpperBound");
                    // A missing end of a range makes parseDouble throw; that exception is not
                    // caught here.
                    v.SetExclusiveRange(Double.parseDouble(lowerBound), Double.parseDouble(upperBound));
                }

            }
            s = u.getElementText("NumberOfPeriods");
            if(s != null)
            {
                v.SetNumberOfPeriods(Integer.parseInt(s.trim()));
                int m = u.countElements("PeriodObservations");
                for(int i = 0; i < m; i++)
                {
                    XmlUtil u2 = new XmlUtil(u.getElement("PeriodObservations", i));
                    double vals[] = parseObservationList(u2.getElementText("Observations"));
                    if(vals.length > 0)
                        v.SetPeriodObservations(vals.length, Integer.parseInt(u2.getElementText("Period").trim()), vals);
                }
            }
            else
            {
                double vals[] = parseObservationList(u.getElementText("Observations"));
                if(vals.length > 0)
                    v.SetObservations(vals.length, vals);
            }
            return v;
        }
        catch(COptQuestException e)
        {
            // Any library exception turns into a null result. Number format errors still propagate
            // to the caller.
            return null;
        }
    }

    private static double[] parseObservationList(String text)
    {
        if(text == null || text.trim().length() == 0)
            return new double[0];
        String parts[] = text.trim().split("\\s+");
        double vals[] = new double[parts.length];
        for(int i = 0; i < parts.length; i++)
            vals[i] = Double.parseDouble(parts[i]);
        return vals;
    }

    void setActive(boolean a)
    {
        active = a;
    }

    boolean isActive()
    {
        return active;
    }

    boolean isUnitInterval()
    {
        // True only for bounds 0 and 1 with a single exclusive range covering (0,1), which leaves
        // just the values 0 and 1.
        if(!ProblemDefinition.approxEqual(GetLowerBound(), 0.0D))
            return false;
        if(!ProblemDefinition.approxEqual(GetUpperBound(), 1.0D))
            return false;
        if(GetNumberOfExclusiveRanges() != 1)
            return false;
        if(!ProblemDefinition.approxEqual(GetExclusiveLowerBoundAt(0), 0.0D))
            return false;
        return ProblemDefinition.approxEqual(GetExclusiveUpperBoundAt(0), 1.0D);
    }

    boolean acceptsValue(double val)
    {
        return true;
    }

    double toInternal(double v)
    {
        return v;
    }

    double toExternal(double v)
    {
        return v;
    }

    private boolean active = true;
    private double lowerBound = 0.0;
    private double upperBound = 0.0;
    private String name = "";
    private double suggestedValue = 0.0;
    private double initialLowerBound = 0.0;
    private double initialUpperBound = 0.0;
    private int variableId = -1;
    private int position = -1;
    private ArrayList<Double>      exclusiveLowerBounds = new ArrayList<Double>();
    private ArrayList<Double>      exclusiveUpperBounds = new ArrayList<Double>();
    private ProblemDefinition owner;
    protected double m_Observations[];
    protected double m_PeriodObservations[][];
    protected int m_lNumObservations;
    protected int m_lNumberOfPeriods;
    protected boolean m_bCombinedPeriods;

    boolean dirty = false;

    void setDirty(boolean b)
    {
        dirty = b;
    }
    
    boolean isDirty()
    {
        return dirty;
    }
    
    public static boolean verbose;
    

}
