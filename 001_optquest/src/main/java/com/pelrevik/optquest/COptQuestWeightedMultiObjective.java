package com.pelrevik.optquest;

/**
 * Multi-objective  is deprecated. 
 * Indicates how to generate a MultiObjective function, that is a linear combination of Objective components.
 */
@Deprecated 
public class COptQuestWeightedMultiObjective extends COptQuestMultiObjective  
{

   /**
    * Default constructor for the class
    */
   public COptQuestWeightedMultiObjective()
   {
   }

   /**
    * Constructor for the class. Accepts the unique name/identifier for the
    * given objective
    *
    * @param name User objective's name
    */
   public COptQuestWeightedMultiObjective( String name )
   {
      super( name );
   }

   /**
    * Adds an objective component to the MultiObjective with a coefficient used
    * in the linear combination. The objective used in the linear combination
    * must also be added at the top level using the method
    * AddObjective( COptQuestObjective &objective).
    *
    * @param objective   COptQuestSingleObjective to include in the linear
    *                    combination
    * @param coefficient Coefficient used to weight the component objective in
    *                    the MultiObjective
    */
   public void AddObjective( COptQuestSingleObjective objective, double coefficient )
   {
      // The coefficient is stored on the component itself, so it is shared wherever that objective
      // is used.
      objective.setCoefficient( coefficient );
      this.addToObjectives( objective );
      setChanged( true );
   }

   /**
    * To set the LowerGoal and UpperGoal for this objective.
    *
    * @param objective
    * @param lowerGoal
    * @param upperGoal
    */
   public void SetObjectiveGoal( COptQuestSingleObjective objective, double lowerGoal, double upperGoal )
   {
      objective.setGoal( lowerGoal, upperGoal );
   }

   /**
    * Adds an objective component to the MultiObjective with a coefficient used
    * in the linear combination. The objective used in the linear combination
    * must also be added at the top level using the method
    * AddObjective( COptQuestObjective &objective). This method allows the user
    * to set a goal for the objective.
    *
    * @param objective   COptQuestSingleObjective to include in the linear
    *                    combination
    * @param coefficient Coefficient used to weight the component objective in
    *                    the MultiObjective
    * @param goal        Upper goal of the objective; the lower goal is 0.0
    */
   public void AddObjective( COptQuestSingleObjective objective, double coefficient, double goal )
   {
      this.AddObjective( objective, coefficient );
      // The goal is applied after the component is added, with a fixed lower goal of 0.0.
      objective.setGoal( 0.0,  goal );
   }

   /**
    * Adds an objective component to the MultiObjective with a coefficient used
    * in the linear combination. The objective used in the linear combination
    * must also be added at the top level using the method
    * AddObjective( COptQuestObjective &objective). This method allows the user
    * to set lower and upper goals for the objective.
    *
    * @param objective   COptQuestSingleObjective to include in the linear
    *                    combination
    * @param coefficient Coefficient used to weight the component objective in
    *                    the MultiObjective
    * @param lowerGoal   Lower goal of the objective
    * @param upperGoal   Upper goal of the objective
    */
   public void AddObjective( COptQuestSingleObjective objective, double coefficient, double lowerGoal, double upperGoal )
   {
      this.AddObjective( objective, coefficient );
      objective.setGoal( lowerGoal, upperGoal );
   }

   @Override
   protected void calculateObjective( Solution solution ) throws COptQuestException
   {
      double sum = 0.0;
      for( COptQuestSingleObjective objective : objectives )
      {
         double cc = objective.getCoefficient();
         // A component with the opposite direction is subtracted, e.g. maximize 2*a against a
         // minimized b of weight 1 gives 2a - b.
         if ( this.IsMinimize() != objective.IsMinimize() ){  // The component uses the opposite direction
            sum -= cc * solution.getObjectiveValueOf( objective );
         }
         else {
            sum += cc * solution.getObjectiveValueOf( objective );
         }
      }
      solution.setObjectiveValue( this, sum );
   }

   /**
    * Returns the coefficient (weight) associated with the objective at the given index
    *
    * @param index       The index of the objective whose coefficient is
    *                    requested
    * @return            Coefficient for the objective
    */
   public double GetCoefficientAt( int index ) throws COptQuestException
   {
      // Only the upper end is checked; a negative index is passed on to GetObjectiveAt.
      if ( index >= GetObjectiveCount() ){
         throw( new COptQuestException(-11045));
      }
      return this.GetObjectiveAt( index ).getCoefficient();
   }

   /**
    * Sets the weight associated with the given objective.
    *
    * @param  objective COptQuestSingleObjective whose weight will be changed
    * @param  coefficient   Coefficient used to weight the component objective in
    *                    the MultiObjective
    */
   public void SetObjectiveCoefficient( COptQuestSingleObjective objective, double coefficient ) throws COptQuestException
   {
      boolean foundMe = false;
      // Comparison is by reference, and the loop keeps going after a match, so repeated entries
      // all get the coefficient.
      for( int ndx=0; ndx < GetObjectiveCount(); ndx++ ) {
         if ( objective == GetObjectiveAt( ndx )){
            foundMe = true;
            objective.setCoefficient( coefficient);
         }
      }
      if ( foundMe ) {
         setChanged( true );
      }
      else{
         throw( new COptQuestException(-11045));
      }
   }

   /**
    * Returns an XML string representing the OptQuest API objective function.
    *
    * @return
    */
   @Override
   protected String toXML()
   {
      StringBuilder xml = new StringBuilder(512);
      xml.append( XmlWriter.openElement("MultiObjective"));
      xml.append( this.typeToXml() );
      if ( name.length() > 0 )
         xml.append( XmlWriter.tagAndValueString("MultiObjectiveName", name));
      xml.append( directionToXml());

      for( COptQuestSingleObjective o : objectives ){
         String objectiveString = o.toXML();
         String coefficientString = XmlWriter.tagAndValueString("Coefficient", Double.toString(o.getCoefficient()));

         // Each component's XML must contain the closing Objective tag; the coefficient is put
         // before the first one found, and indexOf returns -1 and substring fails if it is
         // missing.
         String close = XmlWriter.closeElement("Objective");      // Insert the coefficient element xml between the opening and closing objective tags.
         xml.append( objectiveString.substring(0, objectiveString.indexOf(close)));
         xml.append( coefficientString  );
         xml.append( close );
      }

      xml.append( XmlWriter.closeElement("MultiObjective"));
      return xml.toString();
   }

}
