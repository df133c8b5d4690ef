package com.pelrevik.optquest;

import java.util.List;

/**
 * Wraps the KrigGenerator in a separate thread to prevent blocking of search
 */
class AsyncKrigGenerator extends KrigGenerator
{

    AsyncKrigGenerator(OptQuestDefinition def, double varPrecision, List<Solution> useSolutions, KrigGeneratorData krigData)
    {
        super(def, varPrecision, useSolutions, krigData);
    }

    /**
     * We have to override this so we can run the superclass method in a separate
     * thread.
     */
    @Override
    public void generateSolutions() throws COptQuestException
    {
	if (!searchParams.bKRIG_GENERATOR)
	    return;

	// Only one asynchronous generation runs at a time; if the slot is taken, this call returns
	// without generating anything.
	if (!optQuestDef.tryAcquireAsync())
	    return;

	if (!optQuestDef.doAsync())
	{
	    try
	    {
		super.generateSolutions();
	    }
	    finally
	    {
		optQuestDef.releaseAsync();
	    }
	}

	else
	{
	    // The worker thread owns the acquired slot and releases it in finally, so the next call
	    // can start even when generation fails.
	    Thread t = new Thread(() -> {
		try
		{
		    super.generateSolutions();
		}
		catch (COptQuestException e)
		{
		    // Exceptions cannot leave the thread, so a failed generation is dropped silently.
		    return;
		}
		finally
		{
		    optQuestDef.releaseAsync();
		}
	    });
	    t.start();
	}
    }
}
