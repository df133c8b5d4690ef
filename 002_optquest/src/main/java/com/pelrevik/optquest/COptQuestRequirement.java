/*
 * Holds a bounded requirement on a value of each solution: its bounds, feasibility tolerance,
 * name, soft and penalized flags, optional portfolio statistic settings, optional indicator
 * variables with inverse flags, and replication confidence. Values are read and written through
 * the ProblemDefinition given by setModel, per slot solution, so setModel must come before any
 * value accessor. Feasibility compares a value with the bounds widened by the tolerance. toXml
 * writes all these settings as one Requirement element.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

public abstract class COptQuestRequirement {
	public COptQuestRequirement(double dLowerBound, double dUpperBound) {
		super();
		m_dLowerBound = dLowerBound;
		m_dUpperBound = dUpperBound;
	}

	public COptQuestRequirement(String sName, double dLowerBound, double dUpperBound) {
		super();
		m_dLowerBound = dLowerBound;
		m_dUpperBound = dUpperBound;
		m_Name = sName;
	}

	/**
	 * With both bounds 0 a value is feasible only within the tolerance of zero.
	 */
	public COptQuestRequirement() {
		super();
		m_dLowerBound = 0;
		m_dUpperBound = 0;
	}

	void setIndex(int index) {
		m_iIndex = index;
	}

	int getIndex() {
		return m_iIndex;
	}

	public void SetName(String sName) {
		m_Name = sName;
	}

	public String GetName() {
		return m_Name;
	}

	public String GetType() {
		return "";
	}

	/**
	 * Sets penalized to true whatever the argument, so clearing a goal still leaves it penalized.
	 */
	public void SetGoal(boolean goal) {
		setSoft(goal);
		setPenalized(true);
	}

	public boolean IsGoal() {
		return isSoft();
	}

	void setChanged(boolean b) {
		m_changed = b;
	}

	boolean isChanged() {
		return m_changed;
	}

	public void SetCurrentValue(double value) throws COptQuestException {
		SetCurrentValue(0, value);
	}

	/**
	 * The index picks the slot solution from the model; with no model set, the field access throws
	 * NullPointerException.
	 */
	public void SetCurrentValue(int index, double value) throws COptQuestException {
		model.getSlotSolution(index).setRequirementValue(this, value);
	}

	/**
	 * Each bound change sets the changed flag, which stays set until setChanged(false) is called.
	 */
	public void SetLowerBound(double bound) {
		m_dLowerBound = bound;
		setChanged(true);
	}

	public void SetUpperBound(double bound) {
		m_dUpperBound = bound;
		setChanged(true);
	}

	public double GetCurrentValue() throws COptQuestException {
		return GetCurrentValue(0);
	}

	public double GetCurrentValue(int c) throws COptQuestException {
		return model.getSlotSolution(c).getRequirementValue(this);
	}

	/**
	 * Returns 0.0 when the best solution cannot supply the value, which looks the same as a real
	 * zero.
	 */
	public double GetBestValue() {
		try {
			return model.bestSolution.getRequirementValue( this);
		} catch (COptQuestException ex) {
			return 0.0;
		}
	}

	public double GetLowerBound() {
		return m_dLowerBound;
	}

	public double GetUpperBound() {
		return m_dUpperBound;
	}

	/**
	 * Reads from the model's incumbent solution, not from bestSolution.
	 */
	public double GetNthBestValue() {
		try {
			return model.incumbent.getRequirementValue(this);
		} catch (COptQuestException ex) {
			return 0.0;
		}
	}

	/**
	 * All the portfolio setters and getters accept only the upper and lower portfolio requirement
	 * subclasses; any other requirement gets error -13106.
	 */
	public void SetPortfolioStatistic(int statisticType, double statistic) throws COptQuestException {
		if (this instanceof COptQuestPortfolioUpperRequirement || this instanceof COptQuestPortfolioLowerRequirement) {
			m_portfolioStatistic = statisticType;
			m_portfolioStatisticValue = statistic;
		} else {
			throw (new COptQuestException(-13106));
		}
	}

	public int GetPortfolioStatistic() throws COptQuestException {
		if (this instanceof COptQuestPortfolioUpperRequirement || this instanceof COptQuestPortfolioLowerRequirement) {
			return m_portfolioStatistic;
		}
		throw (new COptQuestException(-13106));
	}

	public double GetPortfolioStatisticValue() throws COptQuestException {
		if (this instanceof COptQuestPortfolioUpperRequirement || this instanceof COptQuestPortfolioLowerRequirement) {
			return m_portfolioStatisticValue;
		}
		throw (new COptQuestException(-13106));
	}

	public void SetPortfolioMeasure(int m) throws COptQuestException {
		if (this instanceof COptQuestPortfolioUpperRequirement || this instanceof COptQuestPortfolioLowerRequirement) {
			m_portfolioMeasure = m;
		} else {
			throw (new COptQuestException(-13106));
		}
	}

	public int GetPortfolioMeasure() throws COptQuestException {
		if (this instanceof COptQuestPortfolioUpperRequirement || this instanceof COptQuestPortfolioLowerRequirement) {
			return m_portfolioMeasure;
		}
		throw (new COptQuestException(-13106));
	}

	String toXml() throws COptQuestException {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<Requirement>\n");
		stringBuffer.append("<Type>" + getTypeTag() + "</Type>\n");
		// An empty name is left out of the XML.
		if (m_Name.length() > 0) {
			stringBuffer.append("<Name>" + XmlUtil.escapeXml(m_Name) + "</Name>\n");
		}
		stringBuffer.append("<LowerBound>" + m_dLowerBound + "</LowerBound>\n");
		stringBuffer.append("<UpperBound>" + m_dUpperBound + "</UpperBound>\n");
		// Zero is the unset default, so the statistic with its value, and the measure, are written
		// only when positive.
		if (m_portfolioStatistic > 0) {
			stringBuffer.append("<Statistic>" + (Integer.toString(m_portfolioStatistic)) + "</Statistic>\n");
			stringBuffer.append("<StatisticValue>" + (Double.toString(m_portfolioStatisticValue)) + "</StatisticValue>\n");
		}
		if (m_portfolioMeasure > 0) {
			stringBuffer.append("<Measure>" + (Integer.toString(m_portfolioMeasure)) + "</Measure>\n");
		}
		stringBuffer.append("<Soft>" + (soft ? "TRUE" : "FALSE") + "</Soft>");
		stringBuffer.append("<Penalized>" + (penalized ? "TRUE" : "FALSE") + "</Penalized>");
		if (variables != null) {
			for (int vi = 0; vi < variables.size(); vi++) {
				COptQuestVariable var = variables.get(vi);
				stringBuffer.append("<Variable Indicator>");
				if (var.GetName().length() > 0) {
					stringBuffer.append("<VariableName>" + XmlUtil.escapeXml(var.GetName()) + "</VariableName>\n");
				}
				stringBuffer.append("<VariableID>" + (Integer.toString(var.getVariableId())) + "</VariableID>\n");
				// inverses runs parallel to variables, so entry vi is the inverse flag of variable
				// vi.
				boolean inv = inverses.get(vi);
				stringBuffer.append("<Inverse>" + (inv ? "TRUE" : "FALSE") + "</Inverse>");
				stringBuffer.append("</Variable Indicator>");
			}
		}
		stringBuffer.append("</Requirement>\n");
		return (stringBuffer.toString());
	}

	String getTypeTag() {
		return "";
	}

	void setSoft(boolean b) {
		soft = b;
	}

	boolean isSoft() {
		return soft;
	}

	void setPenalized(boolean b) {
		penalized = b;
	}

	boolean isPenalized() {
		return penalized;
	}

	/**
	 * Both lists are created together and appended together, which keeps them the same length.
	 * Variables of type "PER" are rejected with -11020 and type "USR" with -11023, before anything
	 * is added.
	 */
	void addVariable(COptQuestVariable var, boolean b) throws COptQuestException {
		if (variables == null) {
			variables = new ArrayList<COptQuestVariable>();
			inverses = new ArrayList<Boolean>();
		}
		if (var.GetType().equals("PER"))
			throw new COptQuestException(-11020);

		if (var.GetType().equals("USR"))
			throw new COptQuestException(-11023);

		variables.add(var);
		inverses.add(b?Boolean.TRUE:Boolean.FALSE);
	}

	int getVariableCount() {
		if (variables == null)
			return (0);
		else
			return (variables.size());
	}

	void setModel(ProblemDefinition m) {
		model = m;
	}

	boolean isSatisfiedBy(Evaluation soln) throws COptQuestException {
		return (isSatisfiedWithin(soln, m_dLowerBound, m_dUpperBound));
	}

	boolean isValueFeasible(double d) throws COptQuestException {
		return (isWithinBounds(d, m_dLowerBound, m_dUpperBound));
	}

	boolean isSatisfiedWithin(Evaluation soln, double lb, double ub) throws COptQuestException {
		return (isWithinBounds(soln.getRequirementValue( this), lb, ub));
	}

	/**
	 * NaN is never within bounds. A lower bound equal to Integer.MIN_VALUE, or an upper bound
	 * equal to Integer.MAX_VALUE, turns that side off. With lb 10 and tolerance 1e-5, 9.999995
	 * passes and 9.99998 fails.
	 */
	boolean isWithinBounds(double d, double lb, double ub) {
		if (Double.isNaN(d))
			return (false);
		if (lb != Integer.MIN_VALUE && d < lb - tolerance)
			return (false);
		if (ub != Integer.MAX_VALUE && d > ub + tolerance)
			return (false);
		return (true);
	}

	/**
	 * Default tolerance added to both bounds; SetTolerance replaces it for this requirement only.
	 */
	double tolerance = 1e-5;

	private double m_dLowerBound;

	private double m_dUpperBound;

	public void SetTolerance(double t) {
		tolerance = t;
	}

	private String m_Name = "";

	/**
	 * -1 until setIndex assigns a position.
	 */
	private int m_iIndex = -1;

	private boolean m_changed;

	private int m_portfolioStatistic = 0;

	private double m_portfolioStatisticValue;

	private int m_portfolioMeasure = 0;

	private boolean soft = false;

	private boolean penalized = true;

	ArrayList<COptQuestVariable> variables = null;

	ArrayList<Boolean> inverses = null;

	private ProblemDefinition model;
	ReplicationConfidence getReplicationConfidence() {
		return replicationConfidence;
	}

	/**
	 * Created by the first SetReplicationConfidence call; null means no confidence was set.
	 */
	private  ReplicationConfidence replicationConfidence = null;

	/**
	 * Validation runs only when some confidence has been set.
	 */
	void finishReplicationConfidence() throws COptQuestException {
		if (replicationConfidence != null) {
			replicationConfidence.validate();
		}
	}

	public void SetReplicationConfidence(int slot, double confidence) {
		if (replicationConfidence == null) {
			replicationConfidence = new ReplicationConfidence();
		}
		replicationConfidence.setConfidence(slot, confidence);
	}

}
