package com.pelrevik.optquest;

class DiversityFactory extends SearchTechnique
{
  // =========================================================================
  // This is the method that constructs a new solution factory object.
  // =========================================================================
  DiversityFactory(CommonUtils optQuestDef)
  {
    super(optQuestDef);

    // Diversity uses tail sorting in the reference set.
    solutionSet.getReferenceSet().setSortMode(SolutionManager2.SortMode.SORT_TAIL);
  }

  @Override
  protected void runSearch() throws COptQuestException
  {
    // Do we generate or attempt various tests?
    // ----------------------------------------
    SolutionGenerator engine = null;
    
    // Once enumeration has started, every later call generates by enumeration alone.
    if (precisionReset)
    {
      engine = new EnumerationSearch(context,
          variablePrecision,memory);
      engine.generate();
      return;
    }
   
    // Use the ending variable precision.
    // ---------------------------------------------------------
    variablePrecision = parameters.ENDING_VARIABLE_PRECISION;
    
    // CornerSearchSolver seeds solutions only once per factory.
    if (!moveSkipped)
    {
      moveSkipped = true;
      engine = new CornerSearchSolver(context,variablePrecision);
      engine.generate();
    }
  
    // Add new Populate runs until there are unevaluated
    // solutions or until we're done with max pop. 
    // ------------------------------------------------------
   
    int population = parameters.DIVERSITY_MEGA_INIT;
    // Population grows by the expansion factor until solutions exist or the maximum is exceeded. A
    // factor of 1 or less keeps the population at or below its starting size, which can loop
    // forever.
    while (
        (context.getUnevaluatedSolutions().count() <= 0) &&
        (population <= parameters.DIVERSITY_MEGA_MAX))
    {
      engine = new Populate(context, population,
        parameters.DIVERSITY_NUMSOLUTIONS,
        variablePrecision,diversifier);
        
      engine.generate();
      
      // Expand the population for the next pass.
      // ----------------------------------------
      population = (int)(population *
        parameters.DIVERSITY_EXPANSION_FACTOR);
    }
    
    // If we run out of Populates and can enumerate,
    // then try enumeration.
    // ------------------------------------------------------
    if ((context.getUnevaluatedSolutions().count() <= 0) &&
        checkFeasibility())
    {
      engine = new EnumerationSearch(context,
          variablePrecision,memory);
      precisionReset = true;
      engine.generate();
      return;
    }
  }
}
