package com.pelrevik.optquest;

/**
 * A portfolio lower bound requirement is a user-specified lower bound on a project variable, project state variable,
 * or a portfolio objective. The requirement must be associated with a COptQuestPortfolioObjective.
 * @see COptQuestRequirement
 * @see COptQuestPortfolioObjective
 */
public class COptQuestPortfolioLowerRequirement extends COptQuestLowerRequirement{

	/**
	 * Associate the requirement with an objective. A name is only of developer interest.
	 * @param name An optional name for the requirement
     * @param bound The lower bound
	 */
	public COptQuestPortfolioLowerRequirement( String name, double bound )
	{
		super( name, bound );
	}

	/**
	 * @param bound The lower bound
	 */
	public COptQuestPortfolioLowerRequirement( double bound )
	{
		super( bound );
	}
    public COptQuestPortfolioLowerRequirement(){
        super();
    }

    /**
     * @return The string "LP" to distinguish the portfolio lower bound requirement type
     */
	@Override
	public String GetType( )
	{
		// "LP" is the type code for this requirement.
		return "LP";
	}

	@Override
	String getTypeTag()
	{
		return getClassName();
	}

	/**
	 * This is static so the tag can be read without an instance.
	 */
	static String  getClassName()
	{
		return "COptQuestPortfolioLowerRequirement";
	}
}
