package com.pelrevik.optquest;

/**
 * This class represents a variable that must adopt values from the distinct integers in an interval.
 *
 * @see COptQuestVariable
 */
public class COptQuestPermutationVariable extends COptQuestVariable
{

    /**
     * Default constructor. Be sure to call SetName() with a meaningful value.
     */
    public COptQuestPermutationVariable()
    {
        super();
    }

    /**
     * Constructs the object, given an identifying string
     *
     * @param name Any string that clearly identifies the purpose of the object
     */
    public COptQuestPermutationVariable(String name)
    {
        super(name);
    }

    /**
     * NOT USED BY PERMUTATION VARIABLES. Step size is invariably 1.
     *
     * @param step ignored
     * @throws COptQuestException Always
     **/
    @Override
    public void SetStepSize(double step) throws COptQuestException
    {
        // All bound and step setters reject changes, because the range comes only from setRange.
        throw new COptQuestException(-11021);
    }

    /**
     * NOT USED BY PERMUTATION VARIABLES. Lower bound is invariably 1.
     *
     * @param low ignored
     * @throws COptQuestException Always
     **/
    @Override
    public void SetLowerBound(double low) throws COptQuestException
    {
        throw new COptQuestException(-11021);
    }

    /**
     * NOT USED BY PERMUTATION VARIABLES. Upper bound is invariably length of full permutation.
     *
     * @param high ignored
     * @throws COptQuestException Always
     **/
    @Override
    public void SetUpperBound(double high) throws COptQuestException
    {
        throw new COptQuestException(-11021);
    }

    /**
     * NOT USED BY PERMUTATION VARIABLES. Bounds are invariably 1 and length of full permutation.
     *
     * @param low  ignored
     * @param high ignored
     * @throws COptQuestException Always
     **/
    @Override
    public void SetExclusiveRange(double low, double high) throws COptQuestException
    {
        throw new COptQuestException(-11021);
    }

    /**
     * @return The string "PER", the internal representation of a permutation variable.
     */
    @Override
    public String GetType()
    {
        return "PER";
    }

    /**
     * This sets the ordinal among the permutation variables and the length of the full
     * permutation. For example, a permutation of 5 items gives a range from 1 to 5.
     */
    void setRange(int index, int high)
    {
        m_index = index;
        m_UpperBound2 = high;
    }

    /**
     * @return The lower bound of the permutation variable, which is invariably 1.
     */
    @Override
    public double GetLowerBound()
    {
        return 1;
    }

    /**
     * @return The upper bound of the permutation variable, which is invariably the length of its full permutation.
     */
    @Override
    public double GetUpperBound()
    {
        return m_UpperBound2;
    }

    /**
     * @return The lower bound of the permutation variable, which is invariably 1.
     */
    @Override
    double getInitialLowerBound()
    {
        return 1;
    }

    /**
     * @return The upper bound of the permutation variable, which is invariably the length of its full permutation.
     */
    @Override
    double getInitialUpperBound()
    {
        return m_UpperBound2;
    }

    /**
     * Retrieve this variable's index among the problems permutation variables
     *
     * @return The ordinal of this variable among the problems permutation variables
     */
    int getIndex()
    {
        return m_index;
    }

    @Override
    String getClassName()
    {
        return classTypeName();
    }

    static String classTypeName()
    {
        return "COptQuestPermutationVariable";
    }

    /**
     * An index of -1 and an upper bound of 0 mean setRange has not been called yet.
     */
    private int m_index = -1;
    private int m_UpperBound2 = 0;
}
