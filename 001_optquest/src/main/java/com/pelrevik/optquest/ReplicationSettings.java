package com.pelrevik.optquest;

import java.util.List;
import java.util.Set;

/**
 * A container for replication information, such as the minimum
 * replications, the number of additional replications, etc when performing replications
 * of a solution.
 *  
 *
 */
public class ReplicationSettings {
	private OptQuestDefinition optQuestDef;
	
	private int minimumReplications = 2;
	/**
	 * -1 means there is no maximum; ranMaximumReplications then never returns true.
	 */
	private int maximumReplications = -1;
	private int replicationBatchSize = 1;

	private int additionalReplications = 0;
	private int topNSolutions = 0; //When using more replications with user specified solutions.

	private boolean runningMoreReplications = false;
	private boolean runningHeatMapReplications = false;
	
	//The replications range is used when running heat map replications.
	private int heatMapMinReps = 1;
	private int heatMapMaxReps = 1;
	
	ReplicationSettings(OptQuestDefinition def) {
		optQuestDef = def;
	}
	
	void setRunningHeatMapReplications(boolean onOff) {
		runningHeatMapReplications = onOff;
		// Turning heat-map mode off does not restore the earlier minimum and maximum.
		if(runningHeatMapReplications) {
			minimumReplications = heatMapMinReps;
			maximumReplications = heatMapMaxReps;
		}
	}
	
	/**
	 * Verifies that replications were explicitly set up right.
	 * 
	 * @throws COptQuestException
	 */
	void checkReplicationSettings() throws COptQuestException {
		// Heat-map mode uses its own bounds and skips all the confidence checks below.
		if(runningHeatMapReplications) {
			if(heatMapMinReps < 1)
				throw new COptQuestException(-15003);
			else if(heatMapMaxReps < heatMapMinReps)
				throw new COptQuestException(-15004);
			minimumReplications = heatMapMinReps;
			maximumReplications = heatMapMaxReps;
			return;
		}
		
		// Normal replication needs at least 2, while heat-map mode allows 1.
		if(minimumReplications < 2)
			throw new COptQuestException(-15003);
		else if(maximumReplications > -1 && maximumReplications < minimumReplications)
			throw new COptQuestException(-15004);
		
		if(!confidenceTesting()) {
			//If confidence testing is not used, and max replications are supplied,
			//then the min replications are set to the max replications.
			//In other words, the min replications are ignored.
			if(maximumReplications > minimumReplications)
				minimumReplications = maximumReplications;
		}
		else {
			//With confidence testing, the objectives and requirements using confidence,
			//and the user controlled variables used in string objectives, must use
			//replication statistic 1.
			List<COptQuestSingleObjective> confObjs = optQuestDef.getObjectivesWithConfidence();
			for (COptQuestSingleObjective theObj:confObjs) {
				theObj.checkConfidenceSettings();
				
				if(theObj instanceof COptQuestUserControlledObjective) {
					if (theObj.GetReplicationStatistic() != 1)
						throw new COptQuestException(-15007);
					
				}
				else if(theObj instanceof COptQuestStringObjective) {
					COptQuestStringObjective stringObj = (COptQuestStringObjective) theObj;
					Set<String> tokens = optQuestDef.getExpressionTokens(stringObj);
					
					List<COptQuestVariable> userVars = optQuestDef.getVariablesByType(7);
					for (COptQuestVariable theVar:userVars) {
						if (tokens.contains(theVar.GetName())) {  //variable is used in the string
							if (((COptQuestUserControlledVariable)theVar).GetReplicationStatistic() != 1)
								throw new COptQuestException(-15007);
						}
					}
				}
			}
			
			for(COptQuestRequirement req:optQuestDef.getRequirements()){
				if(req.usingReplicationConfidence()){
					req.checkConfidenceSettings();
					if(req.GetReplicationStatistic() != 1)
						throw new COptQuestException(-15007);
				}
			}
			
			// Confidence testing needs a maximum above the minimum; -1 is rejected here.
			if(maximumReplications <= minimumReplications)
				throw new COptQuestException(-15004);
		}
	}
	
	public int getMinimumReplications() { return minimumReplications; }
	
	void setHeatMapMinimumReplications(int minimum) throws COptQuestException {
		if(minimum < 1)
			throw new COptQuestException(-15003);
		// Setting either heat-map bound turns heat-map mode on as a side effect.
		runningHeatMapReplications = true;
		heatMapMinReps = minimum;
	}
	
	void setHeatMapMaximumReplications(int maximum) throws COptQuestException {
		if(maximum < 1)
			throw new COptQuestException(-15003);
		runningHeatMapReplications = true;
		heatMapMaxReps = maximum;
	}
	
	public int getHeatMapMinimumReplications() { return heatMapMinReps; }

	int getHeatMapMaximumReplications() { return heatMapMaxReps; }

	
	void setMinimumReplications(int minimum) { minimumReplications = minimum; }
	
	public int getMaximumReplications() { return maximumReplications; }
	
	void setMaximumReplications(int maximum) { maximumReplications = maximum; }
	
	boolean ranMinimumReplications(int replications) { return (replications >= minimumReplications); }
	
	boolean ranMaximumReplications(int replications) {
		if(maximumReplications < 0)
			return false;
		if(replications < maximumReplications)
			return false;
		
		return true;
	}
	
	void setNumAdditionalReplications(int replications) { additionalReplications = replications; }
	
	int getNumAdditionalReplications() { return additionalReplications; }
	
	void setReplicationSolutions(int bestNSolutions) { topNSolutions = bestNSolutions; }
	
	int getReplicationSolutions() { return topNSolutions; }
	
	boolean runningMoreReplications() { return runningMoreReplications; }
	
	/**
	 * Reset the number of additional replications and the flag indicating the engine is running more replications
	 * on the best solutions.
	 */
	void setMoreReplicationsCompleted() {
		runningMoreReplications = false;
		additionalReplications = 0;
	}
	
	public int getReplicationBatchSize() {
		return replicationBatchSize;
	}

	public void setReplicationBatchSize(int replicationBatchSize) {
		this.replicationBatchSize = replicationBatchSize;
	}
	
	void initMoreReplications() throws COptQuestException {
		if(!optQuestDef.useReplications)
			throw new COptQuestException(-11092);
		if(getNumAdditionalReplications() <= 0)
			throw new COptQuestException(-15005);
			
		if(!confidenceTesting()) {
			//Increase the minimum replications by the additional replications.
			minimumReplications = minimumReplications + additionalReplications;
		}
		else {
			//For confidence testing, the min replications are ignored so we just increase the maximum.
			maximumReplications = maximumReplications + additionalReplications;
			
			//Just set anyway.
			minimumReplications = maximumReplications;
		}
		
		runningMoreReplications = true;
	}
	
	/**
	 * Return true if one of the response has some kind of replication confidence
	 * testing. False otherwise.
	 * 
	 * @return
	 */
	boolean confidenceTesting() {
		if(optQuestDef.getObjective() instanceof COptQuestSingleObjective) {
			if (((COptQuestSingleObjective) optQuestDef.getObjective()).usingReplicationConfidence())
				return true;
		}
		else {
			// Any objective that is not a single objective is assumed to be a multi-objective; any
			// other type fails this cast.
			COptQuestMultiObjective multiObj = ((COptQuestMultiObjective) optQuestDef.getObjective());
			for (COptQuestSingleObjective singleObj: multiObj.objectives) {
				if (singleObj.usingReplicationConfidence())
					return true;
			}
		}
		
		for(COptQuestRequirement req:optQuestDef.getRequirements()){
			if(req.usingReplicationConfidence())
				return true;
		}
		
		return false;
	}
}
