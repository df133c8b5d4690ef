package com.pelrevik.optquest;

/**
 * The base class for analysis objects implemented in OptQuest.
 */
public class COptQuestAnalysis {
    /**
     * The constructor is empty and only used by classes inheriting
     * from this class.
     */
    public COptQuestAnalysis() {
        
    }
    /**
     * Links the analysis to its problem definition. The default initialize() and finish() do not
     * use it.
     */
    void setOwner(CommonUtils owner) {
        this.owner = owner;
    }
    
    /**
     * Prepares the analysis. The default implementation does nothing.
     *
     * @exception COptQuestException   thrown for internal errors
     */
    void initialize() throws COptQuestException {
        
    }

    /**
     * Finishes the analysis. The default implementation does nothing.
     *
     * @exception COptQuestException    thrown for internal errors
     */
    void finish() throws COptQuestException {
        
    }

    /**
     * The problem definition that owns this analysis.
     */
    CommonUtils owner;
}
