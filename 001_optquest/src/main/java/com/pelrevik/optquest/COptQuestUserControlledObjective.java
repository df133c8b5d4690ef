package com.pelrevik.optquest;

/**
 * An objective the user controls by giving the engine manually evaluated
 * solutions which the OptQuest engine uses to optimize the solutions.
 */
public class COptQuestUserControlledObjective extends COptQuestSingleObjective
{

   /**
    * Default constructor for the class
    */
   public COptQuestUserControlledObjective()
   {
   }

   /**
    * Constructor for the class. Accepts the unique name/identifier for the given
    * objective
    *
    * @param name Objective's name
    */
   public COptQuestUserControlledObjective( String name )
   {
      super( name );
   }

   /**
    * Does nothing. User controlled objectives calculate no results.
    */
   @Override
   protected void calculateObjective( Solution solution ) throws COptQuestException
   {

   }

   @Override
   protected String toXML()
   {
      // Unlike other objectives, only the base elements are written here, with no extra settings.
      StringBuilder xml = new StringBuilder(256);
      xml.append( XmlWriter.openElement("Objective"));
      xml.append( getBaseXml());
      xml.append( XmlWriter.closeElement("Objective"));
      return xml.toString();
   }
}
