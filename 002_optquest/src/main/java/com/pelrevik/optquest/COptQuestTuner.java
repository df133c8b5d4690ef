/*
 * Runs an OptQuest optimization whose decision variables are the settings of the OptQuest
 * algorithm itself, so a search can find good parameter values for a given problem.
 * InitializeStandard or InitializeGA fills the shared transforms map and constraints list,
 * registers every variable and constraint with the inherited optimization, and the standard setup
 * also seeds one suggested solution. The Get*SearchParameters methods turn a solution back into a
 * COptQuestSearchParameters object by reflection, matching variable names to public field names
 * and applying each variable's transform. One of the Initialize methods must run before any
 * Get*SearchParameters call, because that call is what creates the transforms map.
 */
package com.pelrevik.optquest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*!
Optimizes (tunes) the OptQuest algorithm parameters to a given problem space.
*/
public class COptQuestTuner extends COptQuestOptimization
{
   /**
    * Converts a raw variable value from a solution into the value stored in the matching parameter
    * field, and records which field type that value has.
    */
   private abstract class ValueTransform
   {
      /**
       * Chooses the reflective setter in buildSearchParameters: "INTEGER" uses setInt, "DOUBLE"
       * uses setDouble and "BOOLEAN" uses setBoolean. Any other string matches none of the three,
       * so the field keeps whatever COptQuestSearchParameters sets in its constructor.
       */
      protected String dataType;

      public ValueTransform(String dataType)
      {
         this.dataType = dataType;
      }

      /**
       * buildSearchParameters calls the int overload only for INTEGER variables and the double
       * overload only for DOUBLE variables. BOOLEAN variables never reach either overload.
       */
      abstract int Calculate(int value);
      abstract double Calculate(double value);
      public String GetDataType()
      {
         return dataType;
      }
   }

   /**
    * Passes the value through unchanged, for parameters whose searched value is used as it is.
    */
   private class IdentityTransform extends ValueTransform
   {
      public IdentityTransform(String dataType)
      {
         super(dataType);
      }

      @Override
      public int Calculate(int value)
      {
         return value;
      }

      @Override
      public double Calculate(double value)
      {
         return value;
      }
   }

   /**
    * Treats the searched value as a base-10 exponent, so the precision parameters can range over
    * several orders of magnitude with just ten discrete steps.
    */
   private class PowerOfTenTransform extends ValueTransform
   {
      public PowerOfTenTransform(String dataType)
      {
         super(dataType);
      }

      @Override
      public int Calculate(int value)
      {
         // Math.pow returns a double and the cast truncates it toward zero; for example, an
         // exponent of 2 gives 100.
         return (int)(Math.pow(10, value));
      }

      @Override
      public double Calculate(double value)
      {
         // Example: the exponent -3 gives 0.001, and the default ENDING_OBJECTIVE_PRECISION of -9
         // gives 1e-9.
         return Math.pow(10.0, value);
      }
   }

   /**
    * Value copied into META_DEFAULT by buildSearchParameters. It starts at 1, which matches what
    * InitializeStandard sets.
    */
   private int metaheuristic = 1;

   /**
    * Sets the iteration limit of the tuning search to 1000 at construction, before any Initialize
    * call defines variables.
    */
   public COptQuestTuner()
   {
      SetMaximumIterations( 1000 );
   }

   public COptQuestSearchParameters GetCurrentSearchParameters() throws COptQuestException
   {
      // The solution being evaluated now holds the first evaluation slot of the search strategy.
      return buildSearchParameters(new COptQuestSolution(optimization.search.getSearchStrategy().evaluatingSolutions.get(0)));
   }

   /**
    * Builds the parameters from the best solution held by the inherited optimization, so it only
    * gives a useful result after the search has evaluated solutions.
    */
   public COptQuestSearchParameters GetBestSearchParameters() throws COptQuestException
   {
      return buildSearchParameters(GetBestSolution());
   }

   /**
    * Lets the caller convert any solution of this tuner, for example one taken from the search
    * history, into a parameter object.
    */
   public COptQuestSearchParameters GetSearchParameters(COptQuestSolution solution) throws COptQuestException
   {
      return buildSearchParameters(solution);
   }

   /**
    * Returns null when any reflective lookup or assignment fails. It never returns a partly filled
    * object, even if some fields were already set before the failure.
    */
   private COptQuestSearchParameters buildSearchParameters(COptQuestSolution solution)
   {
      COptQuestSearchParameters value = new COptQuestSearchParameters();
      
      // Class.getField finds only public fields, including inherited ones, so every variable name
      // must equal a public field name of COptQuestSearchParameters.
      Class solutionClass = value.getClass();
      COptQuestVariable v = null;

      try
      {
         // Only variables from the most recent Initialize call are converted, because each
         // Initialize call replaces the transforms map.
         for (Iterator iterator = transforms.keySet().iterator();
              iterator.hasNext();)
         {
            v = (COptQuestVariable)iterator.next();
            // Throws NoSuchFieldException when no public field has this name. The catch below
            // turns that into a null result.
            Field field = solutionClass.getField(v.GetName());
            ValueTransform vt = (ValueTransform)transforms.get(v);
            // The three checks are independent rather than else-if; since a transform has exactly
            // one data type, at most one of them matches.
            if (vt.GetDataType().equals("INTEGER"))
            {
               // The solution stores values as doubles, so the value is cast to int before the
               // transform; for example, POP_MEGA_INIT 51.0 becomes 51.
               field.setInt(value, vt.Calculate((int)solution.GetVariableValue(v)));
            }
            if (vt.GetDataType().equals("DOUBLE"))
            {
               field.setDouble(
                  value, vt.Calculate(solution.GetVariableValue(v)));
            }
            if (vt.GetDataType().equals("BOOLEAN"))
            {
               // Only an exact 1.0 gives true; 0.0, or any other value, gives false.
               field.setBoolean(
                  value, solution.GetVariableValue(v) == 1.0);
            }
         }
         // META_DEFAULT is not a tuned variable; it is written from the value chosen by the last
         // Initialize call (1 for standard, 4 for GA).
         Field field = solutionClass.getField("META_DEFAULT");
         field.setInt(value, this.metaheuristic);
      }
      catch (Exception e)
      {
         // Prints the name of the variable being processed when the failure happened, followed by
         // the stack trace.
         System.out.println("Variable = " + v.GetName());
         e.printStackTrace();
         // Callers receive null instead of an exception, so they must check the result.
         value = null;
      }

      return(value);
   }

   /**
    * The standard search space is the default.
    */
   public void Initialize() throws COptQuestException {
      InitializeStandard();
   }


   /**
    * Defines the search space for the standard scatter search, sets metaheuristic 1 for
    * META_DEFAULT, and seeds a known configuration as a suggested solution.
    */
   public void InitializeStandard() throws COptQuestException
   {
      this.metaheuristic = 1;
      // New collections are created on each call, so a second Initialize call does not add to the
      // entries from an earlier call.
      this.transforms = new HashMap<COptQuestVariable, Object>();
      this.constraints = new ArrayList<COptQuestStringConstraint>();

      // Algorithm Parameters
      COptQuestVariable v = new COptQuestDiscreteVariable("STARTING_VARIABLE_PRECISION", -10, -1, 1);
      // The variable takes an exponent from -10 to -1; for example, -1 produces a field value of
      // 0.1.
      transforms.put(v, new PowerOfTenTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("ENDING_VARIABLE_PRECISION", -10, -1, 1);
      transforms.put(v, new PowerOfTenTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("STARTING_OBJECTIVE_PRECISION", -10, -1, 1);
      transforms.put(v, new PowerOfTenTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("ENDING_OBJECTIVE_PRECISION", -10, -1, 1);
      transforms.put(v, new PowerOfTenTransform("DOUBLE"));

      // The constraint compares exponents, not transformed values. Because 10^x increases with x,
      // -1 >= -3 holds exactly when 0.1 >= 0.001, so the check means the same thing either way.
      COptQuestStringConstraint c = new COptQuestStringConstraint("STARTING_VARIABLE_PRECISION >= ENDING_VARIABLE_PRECISION");
      constraints.add(c);
      c = new COptQuestStringConstraint("STARTING_OBJECTIVE_PRECISION >= ENDING_OBJECTIVE_PRECISION");
      constraints.add(c);

      // Standard Scatter Initialization Parameters
      v = new COptQuestDiscreteVariable("POP_MEGA_INIT", 1, 501, 50);
      // The range 1 to 501 in steps of 50 gives the values 1, 51, 101 and so on up to 501. The
      // suggested default is 51.
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("POP_EXPANSION_FACTOR", 2, 4, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("POP_NUMSOLUTIONS", 5, 50, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));
      // Lower and upper bound are both 1600, so this parameter is fixed and the constraint
      // POP_MEGA_MAX >= POP_MEGA_INIT holds for every allowed POP_MEGA_INIT.
      v = new COptQuestDiscreteVariable("POP_MEGA_MAX", 1600, 1600, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));

      c = new COptQuestStringConstraint("POP_MEGA_INIT >= POP_NUMSOLUTIONS");
      constraints.add(c);
      c = new COptQuestStringConstraint("POP_MEGA_MAX >= POP_MEGA_INIT");
      constraints.add(c);

      // Standard Scatter Solution Generation Paramters
      v = new COptQuestDiscreteVariable("REFSET_STARTING_SIZE", 3, 20, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("REFSET_ENDING_SIZE", 3, 20, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("REFSET_NUM_REMAIN", 1, 5, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));

      c = new COptQuestStringConstraint("REFSET_ENDING_SIZE >= REFSET_STARTING_SIZE");
      constraints.add(c);
      // Example: with REFSET_STARTING_SIZE at 3, REFSET_NUM_REMAIN can be at most 2. The suggested
      // value is 1.
      c = new COptQuestStringConstraint("REFSET_NUM_REMAIN <= REFSET_STARTING_SIZE - 1");
      constraints.add(c);

      // Portfolio Algorithms Parameters
      v = new COptQuestBinaryVariable("bPORTFOLIOALGORITHMS");
      transforms.put(v, new IdentityTransform("BOOLEAN"));
      v = new COptQuestDiscreteVariable("PORTFOLIO_MAX_SOLUTION", 10, 100, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));

      // Regression Analysis Parameters
      v = new COptQuestBinaryVariable("bREGRESSIONANALYSIS");
      transforms.put(v, new IdentityTransform("BOOLEAN"));
      v = new COptQuestDiscreteVariable("REGRESSION_MAX_VARIABLES", 100, 1000, 100);
      transforms.put(v, new IdentityTransform("INTEGER"));

      // Gradient Analysis Parameters
      v = new COptQuestBinaryVariable("bGRADIENTANALYSIS");
      transforms.put(v, new IdentityTransform("BOOLEAN"));
      v = new COptQuestDiscreteVariable("GRADIENT_CONSECUTIVESOLUTIONS", 1, 10, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));
      // Steps of 0.1 give twenty values from 0.1 to 2.0. The identity transform keeps them as
      // doubles.
      v = new COptQuestDiscreteVariable("GRADIENT_INCREMENT", 0.1, 2.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // Design of Experiments Parameters
      v = new COptQuestBinaryVariable("bDOE");
      transforms.put(v, new IdentityTransform("BOOLEAN"));

      // Cross Entropy Parameters
      v = new COptQuestBinaryVariable("bCROSSENTROPY");
      transforms.put(v, new IdentityTransform("BOOLEAN"));
      v = new COptQuestDiscreteVariable("CROSSENTROPY_ALPHA", 0.1, 1.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      v = new COptQuestDiscreteVariable("CROSSENTROPY_SOLUTIONS", 1, 100, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));

      // Discrete Move Parameters
      v = new COptQuestBinaryVariable("bDISCRETEMOVE");
      transforms.put(v, new IdentityTransform("BOOLEAN"));
      v = new COptQuestDiscreteVariable("DISCRETEMOVE_NUMBER", 1, 10, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));

      // Tabu Outer Construct Parameters
      v = new COptQuestBinaryVariable("bTOC");
      transforms.put(v, new IdentityTransform("BOOLEAN"));
      v = new COptQuestDiscreteVariable("TOC_NUMBISEARCH", 5, 20, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));

      // Extreme Solution Parameters
      v = new COptQuestBinaryVariable("bEXTREME");
      transforms.put(v, new IdentityTransform("BOOLEAN"));
      // Lower and upper bound are both 10, so EXTREME_TRY is fixed at 10 and EXTREME_ADD can take
      // any value from 1 to 10.
      v = new COptQuestDiscreteVariable("EXTREME_TRY", 10, 10, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("EXTREME_ADD", 1, 10, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));

      c = new COptQuestStringConstraint("EXTREME_ADD <= EXTREME_TRY");
      constraints.add(c);

      v = null;
      // Variables are registered in the HashMap's iteration order, which does not follow the order
      // of the put calls above.
      for (Iterator iterator = transforms.keySet().iterator();
           iterator.hasNext();)
      {
         v = (COptQuestVariable)iterator.next();
         AddVariable(v);
      }

      try
      {
         // The suggested solution is built only after every variable is registered, because
         // GetVariable looks variables up by name.
         COptQuestSolution s = CreateSolution();

         // The precision values are exponents, the same as the variable ranges: -1 gives 0.1, -3
         // gives 0.001 and -9 gives 1e-9 once transformed.
         s.SetVariableValue(GetVariable("STARTING_VARIABLE_PRECISION"), -1);
         s.SetVariableValue(GetVariable("ENDING_VARIABLE_PRECISION"), -3);
         s.SetVariableValue(GetVariable("STARTING_OBJECTIVE_PRECISION"), -1);
         s.SetVariableValue(GetVariable("ENDING_OBJECTIVE_PRECISION"), -9);
         s.SetVariableValue(GetVariable("POP_MEGA_INIT"), 51);
         s.SetVariableValue(GetVariable("POP_EXPANSION_FACTOR"), 2);
         s.SetVariableValue(GetVariable("POP_NUMSOLUTIONS"), 5);
         s.SetVariableValue(GetVariable("POP_MEGA_MAX"), 1600);
         s.SetVariableValue(GetVariable("REFSET_STARTING_SIZE"), 3);
         s.SetVariableValue(GetVariable("REFSET_ENDING_SIZE"), 3);
         s.SetVariableValue(GetVariable("REFSET_NUM_REMAIN"), 1);
         s.SetVariableValue(GetVariable("bPORTFOLIOALGORITHMS"), 0);
         s.SetVariableValue(GetVariable("PORTFOLIO_MAX_SOLUTION"), 50);
         s.SetVariableValue(GetVariable("bREGRESSIONANALYSIS"), 0);
         s.SetVariableValue(GetVariable("REGRESSION_MAX_VARIABLES"), 50);
         s.SetVariableValue(GetVariable("bGRADIENTANALYSIS"), 0);
         s.SetVariableValue(GetVariable("GRADIENT_CONSECUTIVESOLUTIONS"), 1);
         s.SetVariableValue(GetVariable("GRADIENT_INCREMENT"), 0.1);
         s.SetVariableValue(GetVariable("bDOE"), 0);
         s.SetVariableValue(GetVariable("bCROSSENTROPY"), 0);
         s.SetVariableValue(GetVariable("CROSSENTROPY_ALPHA"), 1.0);
         s.SetVariableValue(GetVariable("CROSSENTROPY_SOLUTIONS"), 1);
         s.SetVariableValue(GetVariable("bDISCRETEMOVE"), 1);
         s.SetVariableValue(GetVariable("DISCRETEMOVE_NUMBER"), 1);
         s.SetVariableValue(GetVariable("bTOC"), 1);
         s.SetVariableValue(GetVariable("TOC_NUMBISEARCH"), 5);
         s.SetVariableValue(GetVariable("bEXTREME"), 1);
         s.SetVariableValue(GetVariable("EXTREME_TRY"), 10);
         s.SetVariableValue(GetVariable("EXTREME_ADD"), 1);

         // Gives the search a known configuration to evaluate. It satisfies the constraints above,
         // for example 51 >= 5 for POP_MEGA_INIT against POP_NUMSOLUTIONS.
         AddSuggestedSolution(s);
      }
      catch(COptQuestException e)
      {
         // If an exception occurred for some reason, just continue. This
         // suggested solution object is just a convenience if it works.
      }

      c = null;
      // Constraints are registered last, after all variables and the suggested solution.
      for (Iterator iterator = constraints.iterator();
           iterator.hasNext();)
      {
         c = (COptQuestStringConstraint)iterator.next();
         AddConstraint(c);
      }
   }

   /**
    * Defines the search space for the genetic algorithm; metaheuristic 4 is written to
    * META_DEFAULT in place of the standard value 1.
    */
   public void InitializeGA() throws COptQuestException
   {
      // This value replaces the standard value 1 in META_DEFAULT for all later calls that build
      // parameter objects.
      this.metaheuristic = 4;
      // New collections discard any variables and constraints defined by an earlier Initialize
      // call on this tuner.
      this.transforms = new HashMap<COptQuestVariable, Object>();
      this.constraints = new ArrayList<COptQuestStringConstraint>();

      // Start Population Initialization Parameters
      COptQuestVariable v = new COptQuestDiscreteVariable("GA_STARTINGPOPULATION", 0, 100, 10);
      // The range 0 to 100 in steps of 10 gives eleven values.
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("GA_MINSTARTINGPOPULATION", 10, 1000, 10);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("GA_MAXSTARTINGPOPULATION", 10, 1000, 10);
      transforms.put(v, new IdentityTransform("INTEGER"));

      COptQuestStringConstraint c = new COptQuestStringConstraint("GA_MINSTARTINGPOPULATION <= GA_MAXSTARTINGPOPULATION");
      constraints.add(c);

      // Both this parameter and the iteration divisor below take integers from 2 to 100.
      v = new COptQuestDiscreteVariable("GA_STARTINGMULTIPLE", 2, 100, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));

      v = new COptQuestDiscreteVariable("GA_STARTINGITERATIONDIVISOR", 2, 100, 1);
      transforms.put(v, new IdentityTransform("INTEGER"));

      // Elite Population Parameters
      v = new COptQuestDiscreteVariable("GA_ELITEPOPULATION", 0, 100, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("GA_MINELITEPOPULATION", 5, 100, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));

      c = new COptQuestStringConstraint("GA_MINELITEPOPULATION <= GA_MINELITEPOPULATION");
      constraints.add(c);

      // The range 0.1 to 1.0 in steps of 0.1 gives ten values. Data type DOUBLE writes them with
      // setDouble.
      v = new COptQuestDiscreteVariable("GA_ELITEPERCENTAGEOFSTART", 0.1, 1.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // Mutation Parameters
      v = new COptQuestDiscreteVariable("GA_MUTATIONPROBABILITY", 0, 1.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // Mutation--Change Parameters
      v = new COptQuestDiscreteVariable("GA_MUTATECENTRALANDLIMITSPROB", 0.1, 1.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_MUTATEUNIFORMPROB", 0.1, 1.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_MUTATENORMALPROB", 0.1, 1.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // The three mutation-change probabilities must add up to 1.0. The default values 0.1 + 0.1 +
      // 0.8 meet this.
      c = new COptQuestStringConstraint("GA_MUTATECENTRALANDLIMITSPROB + GA_MUTATEUNIFORMPROB + GA_MUTATENORMALPROB = 1.0");
      constraints.add(c);

      v = new COptQuestDiscreteVariable("GA_MUTATELIMITPROBABILITY", 0.1, 1.0, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // New Population Parameters
      v = new COptQuestDiscreteVariable("GA_NEWPOPULATION", 0, 100, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("GA_MINNEWPOPULATION", 1, 100, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));
      v = new COptQuestDiscreteVariable("GA_MAXNEWPOPULATION", 1, 100, 5);
      transforms.put(v, new IdentityTransform("INTEGER"));

      c = new COptQuestStringConstraint("GA_MINNEWPOPULATION <= GA_MAXNEWPOPULATION");
      constraints.add(c);

      v = new COptQuestBinaryVariable("bDUPLICATESALLOWED");
      transforms.put(v, new IdentityTransform("BOOLEAN"));

      // Bounds are written as ints here; with step 0.1 the variable still takes values from 0 to 1
      // in tenths.
      v = new COptQuestDiscreteVariable("GA_ARITHMETICPROBABILITY", 0, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // Crossover Parameters
      v = new COptQuestDiscreteVariable("GA_CROSSOVER_ORDER1", 0.1, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_CROSSOVER_ORDER2", 0.1, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_CROSSOVER_PMX", 0.1, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_CROSSOVER_CYCLE", 0.1, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_CROSSOVER_POSITION", 0.1, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // The five crossover probabilities must add up to 1.0. The default of 0.2 for each gives 5 ×
      // 0.2 = 1.0.
      c = new COptQuestStringConstraint("GA_CROSSOVER_ORDER1+ GA_CROSSOVER_ORDER2+ GA_CROSSOVER_PMX+ GA_CROSSOVER_CYCLE+ GA_CROSSOVER_POSITION=1.0");
      constraints.add(c);

      // Mutation--Reorder Parameters
      v = new COptQuestDiscreteVariable("GA_MUTATE_SWAPVALUES", 0, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_MUTATE_MOVEANDINSERT", 0, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));
      v = new COptQuestDiscreteVariable("GA_MUTATE_REVERSESUBSEQUENCE", 0, 1, 0.1);
      transforms.put(v, new IdentityTransform("DOUBLE"));

      // The three reorder-mutation probabilities must add up to 1.
      c = new COptQuestStringConstraint("GA_MUTATE_SWAPVALUES + GA_MUTATE_MOVEANDINSERT + GA_MUTATE_REVERSESUBSEQUENCE = 1");
      constraints.add(c);

      v = null;
      // Variables are registered in the map's iteration order, the same as in InitializeStandard.
      for (Iterator iterator = transforms.keySet().iterator();
           iterator.hasNext();)
      {
         v = (COptQuestVariable)iterator.next();
         AddVariable(v);
      }

      try
      {
         // The values are set on a solution that is not added as a suggestion
         COptQuestSolution s = CreateSolution();

         // GetVariable looks each variable up by name, so these calls only work after the
         // registration loop above.
         s.SetVariableValue(GetVariable("GA_STARTINGPOPULATION"), 0);
         s.SetVariableValue(GetVariable("GA_MINSTARTINGPOPULATION"), 10);
         s.SetVariableValue(GetVariable("GA_MAXSTARTINGPOPULATION"), 100);
         s.SetVariableValue(GetVariable("GA_STARTINGMULTIPLE"), 5);
         s.SetVariableValue(GetVariable("GA_STARTINGITERATIONDIVISOR"), 10);
         s.SetVariableValue(GetVariable("GA_ELITEPOPULATION"), 0);
         s.SetVariableValue(GetVariable("GA_MINELITEPOPULATION"), 25);
         s.SetVariableValue(GetVariable("GA_ELITEPERCENTAGEOFSTART"), 0.1);
         s.SetVariableValue(GetVariable("GA_MUTATIONPROBABILITY"), 0.5);
         s.SetVariableValue(GetVariable("GA_MUTATECENTRALANDLIMITSPROB"), 0.1);
         s.SetVariableValue(GetVariable("GA_MUTATEUNIFORMPROB"), 0.1);
         s.SetVariableValue(GetVariable("GA_MUTATENORMALPROB"), 0.8);
         s.SetVariableValue(GetVariable("GA_MUTATELIMITPROBABILITY"), 0.4);
         s.SetVariableValue(GetVariable("GA_NEWPOPULATION"), 0);
         s.SetVariableValue(GetVariable("GA_MINNEWPOPULATION"), 1);
         s.SetVariableValue(GetVariable("GA_MAXNEWPOPULATION"), 10);
         s.SetVariableValue(GetVariable("bDUPLICATESALLOWED"), 1);
         s.SetVariableValue(GetVariable("GA_ARITHMETICPROBABILITY"), 0.8);
         s.SetVariableValue(GetVariable("GA_CROSSOVER_ORDER1"), 0.2);
         s.SetVariableValue(GetVariable("GA_CROSSOVER_ORDER2"), 0.2);
         s.SetVariableValue(GetVariable("GA_CROSSOVER_PMX"), 0.2);
         s.SetVariableValue(GetVariable("GA_CROSSOVER_CYCLE"), 0.2);
         s.SetVariableValue(GetVariable("GA_CROSSOVER_POSITION"), 0.2);
         s.SetVariableValue(GetVariable("GA_MUTATE_SWAPVALUES"), 0);
         s.SetVariableValue(GetVariable("GA_MUTATE_MOVEANDINSERT"), 0);
         s.SetVariableValue(GetVariable("GA_MUTATE_REVERSESUBSEQUENCE"), 0);
      }
      catch(COptQuestException e)
      {
         // If an exception occurred for some reason, just continue.
      }

      // As in the standard setup, constraints are registered after every variable they refer to.
      c = null;
      for (Iterator iterator = constraints.iterator();
           iterator.hasNext();)
      {
         c = (COptQuestStringConstraint)iterator.next();
         AddConstraint(c);
      }
   }

   /**
    * Maps each variable from the latest Initialize call to its transform. The value type is
    * Object, so buildSearchParameters casts each entry back to ValueTransform.
    */
   private HashMap<COptQuestVariable, Object> transforms;

   /**
    * Holds the constraints of the latest Initialize call until they are passed to AddConstraint.
    */
   private ArrayList<COptQuestStringConstraint> constraints;
}
