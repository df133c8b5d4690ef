package com.pelrevik.optquest;

/*****************************
 *  ENUMERATION OPTIMIZER
 *****************************/
class EnumerationOptimizer extends SearchTechnique
{
	EnumerationOptimizer(CommonUtils context)
	{	super(context);
	}

	/**
	 * An infeasible setup is refused with code -14001 before any enumeration starts.
	 */
	@Override
	protected void runSearch() throws COptQuestException
	{
		// stop with an error if the check fails
		if (!checkFeasibility())
			throw new COptQuestException(-14001);

		// run the enumeration
		(new EnumerationSearch(this.context, this.variablePrecision,this.memory)).generate();		
	}
}
