package com.pelrevik.optquest;

class DiversityFactory extends SolutionFactory
{
  // =========================================================================
  // This is the method that constructs a new solution factory object.
  // =========================================================================
  DiversityFactory(OptQuestDefinition optQuestDef)
  {
    super(optQuestDef);

    // Diversity uses tail sorting in the reference set.
    refSet.getSolutionManager().setSortType(SolutionManager.SortType.SORT_TAIL);
  }

  @Override
  protected void findSolutions() throws COptQuestException
  {
    // Do we generate or attempt various tests?
    // ----------------------------------------
    SolutionGenerator engine = null;
    
    // Once enumeration has started, every later call generates by enumeration alone.
    if (isEnumerating)
    {
      engine = new Enumeration(optQuestDef,
          varPrecision,enumerationData);
      engine.generateSolutions();
      return;
    }
   
    // Use the ending variable precision.
    // ---------------------------------------------------------
    varPrecision = searchParams.ENDING_VARIABLE_PRECISION;
    
    // HighMidLow seeds solutions only once per factory.
    if (!highMidLowHasRun)
    {
      highMidLowHasRun = true;
      engine = new HighMidLow(optQuestDef,varPrecision);
      engine.generateSolutions();
    }
  
    // Add new Populate runs until there are unevaluated
    // solutions or until we're done with max pop. 
    // ------------------------------------------------------
   
    int population = searchParams.DIVERSITY_MEGA_INIT;
    // Population grows by the expansion factor until solutions exist or the maximum is exceeded. A
    // factor of 1 or less keeps the population at or below its starting size, which can loop
    // forever.
    while (
        (optQuestDef.getQueueUnevaluated().getNumberOfSolutions() <= 0) &&
        (population <= searchParams.DIVERSITY_MEGA_MAX))
    {
      engine = new Populate(optQuestDef, population,
        searchParams.DIVERSITY_NUMSOLUTIONS,
        varPrecision,populateData);
        
      engine.generateSolutions();
      
      // Expand the population for the next pass.
      // ----------------------------------------
      population = (int)(population *
        searchParams.DIVERSITY_EXPANSION_FACTOR);
    }
    
    // If we run out of Populates and can enumerate,
    // then try enumeration.
    // ------------------------------------------------------
    if ((optQuestDef.getQueueUnevaluated().getNumberOfSolutions() <= 0) &&
        canEnumerate())
    {
      engine = new Enumeration(optQuestDef,
          varPrecision,enumerationData);
      isEnumerating = true;
      engine.generateSolutions();
      return;
    }
  }
}
