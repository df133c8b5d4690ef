package com.pelrevik.optquest;

/**
 * This class represents single objective functions.
 */
public abstract class COptQuestSingleObjective extends COptQuestObjective {
    /**
     * Null means no replication confidence has been set. hasConfidenceSettings,
     * GetReplicationConfidenceType, applyConfidence and getBaseXml all branch on this null.
     */
    protected ReplicationConfidence confidenceSettings = null;
    /**
     * This starts as a default aggregation. The code here only ever replaces it with a new
     * instance and never sets it to null.
     */
    protected ObjectiveAggregation replicationStatistic = new ObjectiveAggregation();
    private double coefficient = 0;
    
    public COptQuestSingleObjective() {
        super();
    }
    
    public COptQuestSingleObjective(String name) {
        super(name);
    }
    /**
     * Set whether and how OptQuest makes replications for this objective
     * @param   type Desired type of replication. Can be TWOSIDED or ONESIDED.
     * @param   level Confidence level required to complete replications for this objective.       For example, level = 95 specifies that replications will continue until all
     * confidence intervals for this objective have a 95% confidence.
     * @param   errorPercent Stop replications when all confidence intervals fall below this value
 
     * @see     COptQuestConstants#TWOSIDED
     * @see     COptQuestConstants#ONESIDED

    */
    public void SetReplicationConfidence(int type, int level, double errorPercent) {
        // Each call replaces any earlier settings. The settings are not checked here; they are
        // checked against the replication statistic later, in applyConfidence.
        confidenceSettings = new ReplicationConfidence(type, level, errorPercent);
    }
    
    /**
     * Retrieve the replication confidence type set for this objective.
     * @return integer requesting the current replication confidence type (TWOSIDED or ONSIDED)
     * @see #SetReplicationConfidence(int, int, double)
     */
    public int GetReplicationConfidenceType() {
        if (confidenceSettings != null) {
            return confidenceSettings.getTails();
        } else // asking for confidence without having set it?
        {
            // Without settings this returns 1 instead of throwing.
            return 1;
        }
    }
    
    /**
     * Retrieve the replication confidence level set for this objective.
     *
     * @return integer (0 - 100) requesting the current replication confidence level        (e.g., 95 => 95% confidence).
     * @see #SetReplicationConfidence(int, int, double)
     */
    public int GetReplicationConfidenceLevel() {
        return confidenceSettings == null ? 0 : confidenceSettings.getLevel();
    }
    
    boolean hasConfidenceSettings() {
        return confidenceSettings != null;
    }
    
    
    /**
     * Retrieve the replication confidence percent error set for this objective
     *
     * @see #SetReplicationConfidence(int, int, double)
     * @return the replication confidence error percent
     */
    public double GetReplicationConfidenceErrorPercent() {
        return confidenceSettings == null ? 0 : confidenceSettings.getErrorPercent();
    }
    
    /**
     * Set how OPTQuest makes multiple replications for this
     * objective.
     *
     * @param type type One of
     *                  <ul>
     *                  <li> COptQuestConstants.AVERAGE - Use average across replications (default)</li>
     *                  <li> COptQuestConstants.MIN - Use minimum across replications</li>
     *                  <li> COptQuestConstants.MAX - Use maximum across replications</li>
     *                  <li> COptQuestConstants.PERCENTILE - Specific percentile across replications</li>
     *                  </ul>
      * @param   value Percentile to pass through when type =
     *           COptQuestConstants.PERCENTILE. This value should be
     *           between 0.0 (Min) and 1.0 (Max)       . * @throws COptQuestException when the type or value is invalid

     */
    public void SetReplicationStatistic(int type, double value) throws COptQuestException {
        // The type is checked first. On either failure the old statistic and the changed flag are
        // left as they were.
        if (!ObjectiveAggregation.isSupportedType(type)) {
            throw new COptQuestException(-13102);
        }
        // Only type 3 has its value checked. For other supported types the value is stored without
        // a range check.
        if (type == 3 && !ObjectiveAggregation.isValidParameter(type, value)) {
            throw new COptQuestException(-15011);
        }
        replicationStatistic = new ObjectiveAggregation(type, value);
        // The object is marked changed only after the new statistic has been stored.
        setChanged(true);
    }
    
    /**
     * Retrieve the method OPTQuest uses to handle multiple replications for this
     * objective.
     *
     * @return statistical aggregation type OptQuest uses to obtain a single estimate
     *         over all replications for each request fromMonte Carlo solutions.      One of AVERAGE, MIN, MAX, or PERCENTILE as defined in
     * COptQuestDefinitions
     * @see     #SetReplicationStatistic(int, double)
     */
    public int GetReplicationStatistic() {
        return replicationStatistic.getType();
    }
    
    ObjectiveAggregation getStatistic() {
        return replicationStatistic;
    }
    
    /**
     * Retrieve the parameter value OPTQuest uses to handle multiple replications for this
     * objective.
     *
     * @return parameter OptQuest uses to obtain a single estimate over all
     *         replications for each request from Monte Carlo solutions.
     */
    public double GetReplicationStatisticValue() {
        return replicationStatistic.getParam();
    }
    
    /**
     * The check uses whichever statistic is current, so it must run after the last
     * SetReplicationStatistic call. Without confidence settings it does nothing.
     */
    void applyConfidence() throws COptQuestException {
        if (confidenceSettings != null) {
            confidenceSettings.validate(replicationStatistic);
        }
    }
    
    protected void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }
    
    protected double getCoefficient() {
        return coefficient;
    }
    
    ReplicationConfidence getConfidenceSettings() {
        return confidenceSettings;
    }
    
    /**
     * Writes objective definition to XML.
     *
     */

    String getBaseXml() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(typeToXml());
        sb.append(XmlWriter.nameToXml(name));
        sb.append(directionToXml());
        // An objective without confidence settings produces XML with no confidence content. The
        // pieces are appended in the order type, name, direction, then confidence.
        if (confidenceSettings != null) {
            sb.append(confidenceSettings.toSettingsString());
        }
        return sb.toString();
    }
    
    @Override
    protected String toXML() {
        return null;
    }
}
