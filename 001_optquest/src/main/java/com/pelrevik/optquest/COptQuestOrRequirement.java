package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * This <code>COptQuestOrRequirement</code> class will allow only solutions that satisfy
 * the <code>OR</code> operation on each of the requirements added.
 * 
 */
public class COptQuestOrRequirement {

	/**
	 * The same list object is handed out by getRequirements, so changes made through it change
	 * this requirement.
	 */
	private ArrayList<COptQuestRequirement> requirements = new ArrayList<COptQuestRequirement>();
	private String name = "";

    /**
     * Constructs an <code>COptQuestOrRequirement</code> object with a name. 
     */
    public COptQuestOrRequirement(String name) {
    	this.name = name;
    }

    public COptQuestOrRequirement() {
    }
    
    /**
     * Label this requirement. 
     * 
     * @see #GetName
     */
    public void SetName(String name) 	{this.name = name;}
    
    /**
     * Returns the name of the this requirement.
     * 
     * @see #SetName
     */
    public String GetName() {return name;}

 /**
  * Add a requirement to the multirequirement.
  * 
  * @see #GetNumberOfRequirements
  */
 public void AddRequirement(COptQuestRequirement con) {
	requirements.add(con);}
     
 /**
  * Returns the number of requirements in this compound requirement.
  * 
  * @see #AddRequirement
  * @see #GetRequirementAt
  */
 public int GetNumberOfRequirements() {return requirements.size();}
    
 /**
  * Returns the nth requirement in this compound requirement.
  * 
  * @see #AddRequirement
  * @see #GetNumberOfRequirements
  */
 public COptQuestRequirement GetRequirementAt(int n) {return requirements.get(n);}

 ArrayList<COptQuestRequirement> getRequirements() {return requirements;}

  String typeToXml() {
 		return XmlWriter.tagAndValueString("Type", CommonUtils.stripPackagePrefix(this.getClass().getName()));
  }

  String toXML() {
	   final StringBuilder sb = new StringBuilder(256);

	   // The nested requirements are written inside the OrRequirement element, after its type and
	   // name, in the order they were added.
	   sb.append(XmlWriter.openElement("OrRequirement"));
	   sb.append(this.typeToXml());
	   sb.append(XmlWriter.nameToXml(this.name));

	   for (COptQuestRequirement req : requirements) {
		   sb.append(req.toXml());
	   }

	   sb.append(XmlWriter.closeElement("OrRequirement"));

	   return sb.toString();
  }

   /**
    * This returns true at the first requirement satisfied, and false when there are no
    * requirements.
    */
   boolean isSatisfied(Solution results) {
   	for (COptQuestRequirement req: this.requirements) {
   		if (req.isSatisfied(results)) return true;
   	}
   	return false;
	}

   /**
    * This is true when any member requirement has user variables, and false for an empty group.
    */
   public boolean hasUserVariables()
   {
	   for (COptQuestRequirement creq:requirements) {
		   if (creq.hasUserVariables()) return true;
	   }
	   return false;
   }
}
