package com.pelrevik.optquest;

/**
 * A portfolio upper bound requirement is a user-specified upper bound on a project variable,
 * project state variable, or a portfolio objective. The requirement must be associated
 * with a COptQuestPortfolioObjective.
 * @see COptQuestRequirement
 * @see COptQuestPortfolioObjective
 */
public class COptQuestPortfolioUpperRequirement extends COptQuestUpperRequirement{
	/**
	 * @param bound The upper bound
	 */
	public COptQuestPortfolioUpperRequirement( double bound ){
		super( bound );
	}

	/**
	 * @param bound The upper bound
	 * @param name An optional name for the requirement
	 */
	public COptQuestPortfolioUpperRequirement( String name, double bound ){
		super( name, bound );
	}

		public COptQuestPortfolioUpperRequirement( ){
			super();
		}
    @Override
    public String GetType( )
    {
        // "UP" is the type code for this requirement.
        return "UP";
    }

    @Override
    String getTypeTag(){
        return getClassName();
    }
    /**
     * This is static so the tag can be read without an instance.
     */
    static String getClassName()
    {
        return "COptQuestPortfolioUpperRequirement";
    }
}
