package com.pelrevik.optquest;

/**
 * This class defines the objective function.
 */
public abstract class COptQuestObjective {

	/**
	 * The flag starts true, so a new objective always counts as changed until something calls
	 * setChanged(false).
	 */
	private boolean changed = true;
	private boolean minimize = true;
	protected String name = "";
	protected CommonUtils optQuestDef;
	/**
	 * With both goals infinite, any objective value lies inside the goal range until setGoal
	 * narrows it.
	 */
	private double lowerGoal = Double.NEGATIVE_INFINITY;
	private double upperGoal = Double.POSITIVE_INFINITY;
	
	/**
	 * The id is drawn once at construction and never changes, so equality and hashing stay stable
	 * even when the name or direction is edited.
	 */
	final private int hashId = (int) AtomicSequence.next();

	public COptQuestObjective() {
	}
	
	public COptQuestObjective(String name) {
		this.name = name;
	}

	void attach(CommonUtils optdef) throws COptQuestException {
		this.optQuestDef = optdef;
	}
	
	void evaluate(Solution results) throws COptQuestException {
		calculateObjective(results);
	}	
	
	protected abstract void calculateObjective(Solution results) throws COptQuestException;

	void setDefinition(CommonUtils definition) throws COptQuestException  {
		this.optQuestDef = definition;
	}

	String typeToXml() {
		return XmlWriter.tagAndValueString("Type", CommonUtils.stripPackagePrefix(this.getClass().getName()));
	}
	
	protected abstract String toXML();
	
	protected String directionToXml() {
		String s = "Minimize";
		if (!minimize) {
			s = "Maximize";
		}
		return XmlWriter.tagAndValueString("ObjectiveDirection",s);
	}
	
/**
 * Defines this objective function as maximize.
 * 
 * @see #SetMinimize
 */    
	public void SetMaximize() {
		// Only a real switch from minimize marks the objective changed; calling this twice leaves
		// the flag as it was.
		if (minimize) {
			minimize = false;
			this.setChanged(true);
		}
	}
/**
 * Returns true if this objective function is being maximized.
 * 
 * @see #SetMaximize
 */    
	public boolean IsMaximize() {
		return minimize?false:true;
	}
    
/**
 * Defines this objective function as minimize.
 * 
 * @see #SetMaximize
 */    
	public void SetMinimize() {
		// Only a real switch from maximize marks the objective changed; repeat calls do nothing.
		if (!minimize) {
			minimize = true;
			this.setChanged(true);
		}
	}
/**
 * Returns true if this objective function is being minimized.
 * 
 * @see #SetMinimize
 */    
	
	public boolean IsMinimize() {
		return minimize;
	}

/**
 * Returns true if this objective function is linear.
 * 
 */    
	public boolean IsLinear() {return false;}
	
    
/**
 * Names this objective function.
 * 
 * @see #GetName
 */    
	public void SetName(String name)	{this.name = name;}
        
/**
 * Returns the name of this objective function.
 * 
 * @see #SetName
 */    
	public String GetName()	{return name;}

	protected void setChanged(boolean state) {
		changed = state;		
	}

	boolean isChanged() {
		return changed;
	}

	/**
	 * Both bounds are stored as given, with no check that lower is at most upper.
	 */
	protected void setGoal(double lower, double upper) {
		lowerGoal = lower;
		upperGoal = upper;		
	}
	
	double getLowerGoal() {
		return lowerGoal;
	}
	
	double getUpperGoal() {
		return upperGoal;
	}
	
	@Override public int hashCode() {
		return hashId;
	}

	/**
	 * Two objectives are equal only when they share the generated id, so two objects with the same
	 * name and terms stay distinct.
	 */
	@Override public boolean equals(Object x) {
		if (x == null) return false;
		if (!(x instanceof COptQuestObjective)) return false;
		final COptQuestObjective other = (COptQuestObjective)x;
		return hashId == other.hashId;
	}
	
	
}
