/*
 * Checks that the model can be enumerated, then runs an Enumeration generator that queues
 * candidate solutions; otherwise it throws error -14001.
 */
package com.pelrevik.optquest;

class EnumerationFactory extends SolutionFactory {
    EnumerationFactory(OptQuestDefinition optQuestDef) {
        super(optQuestDef);
    }

    @Override
    protected void findSolutions() throws COptQuestException {
        // Do we have an enumeration?
        if ( !canEnumerate()) {
            throw new COptQuestException(-14001);
        }
        
        SolutionGenerator engine;
        
        // The generator reads and updates enumerationData, such as value indices and fill flags,
        // so later calls resume from there.
        engine = new Enumeration(optQuestDef, varPrecision, enumerationData);
        engine.generateSolutions();            
    }
    
}
