package com.pelrevik.optquest;

/**
 * Represents a requirement that imposes an upper bound on the feasible range for the simulation
 * results. This range is classified as feasible for any values satisfying requirement &le; upperBound
 **/
public class COptQuestUpperRequirement extends COptQuestRequirement 
{
	/**
	 * Constructs an upper requirement with the given upper limit.
	 * @param upper The upper limit on the requirement.
	 */
	public COptQuestUpperRequirement( double upper )
	{
		// The lower limit is the smallest 32-bit int, so only the upper limit constrains.
		super( -2.147483648E9, upper );
	}

	/**
	 * Constructs an upper requirement with the given upper limit and name.
	 * @param name - Name of the requirement
	 * @param upper - The upper limit on the requirement.
	 */
	public COptQuestUpperRequirement( String name, double upper )
	{
		super( name, -2.147483648E9, upper );
	}

	/**
	 * Constructs an upper requirement. Range is unbounded.
	 */
	public COptQuestUpperRequirement()
	{
		// Both limits are the 32-bit int extremes, which leaves the requirement effectively
		// unbounded.
		super( -2.147483648E9, 2.147483647E9 );
	}

	@Override
	String toXml() 
	{
		// Only the upper bound is written, since the lower bound is just the int minimum.
		StringBuilder xml = new StringBuilder(512);
		xml.append( XmlWriter.openElement("Requirement"));
		xml.append( getBaseXml());
		xml.append( getUpperBoundXml());
		xml.append( XmlWriter.closeElement("Requirement"));
		return xml.toString();
	}

}
