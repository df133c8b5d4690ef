package com.pelrevik.optquest;

/**
 * Candidates are a copy of the best seeding point with two values exchanged.
 */
class SwapSearch extends SeedingBase
/*+**********
 * PURPOSE
 *  Perform an "swap" search
 *
 *  The goal is to swap the values of two of the permutation variables and evaluate the result
 *
 ************/
{

//-------------------------------------------------------------------------
//                      CONSTRUCTOR

SwapSearch(ProblemDefinition definition,double threshold)
{
  super(definition,threshold);
}


//-------------------------------------------------------------------------
//                      PUBLIC METHODS

@Override
void explore() throws COptQuestException
/*+**********
 * PURPOSE
 *  Perform the swap search given the best swap so far
 *
 ************/
{
   swapAndEvaluate(m_Definition.seeding.getBest());
}

void swapAndEvaluate(Evaluation active) throws COptQuestException
/*+**********
 * PURPOSE
 *  Perform the swap search for a single active point
 *
 ************/
{
   COptQuestVariable second;
   boolean      equals=false;
   double       upper,lower;
   int          permsize;
   Evaluation   newone;
   COptQuestVariable varToCheck;

   m_Iterator.reset();

   //** No permutation variables: only swap the group pairs

   if(!m_Iterator.hasNext())
   {
       if(m_Definition.hasPermutationGroups())
       {
           GeneratorDescriptions description;

           newone = new Evaluation(m_Definition);
           newone.copyFrom(active);

           description = new GeneratorDescriptions(22,1009);
           description.setParentId(active.getId());
           newone.setGenerator(description);

           PermutationOps.swapGroupPairs(m_Definition,newone);
           addCandidate(newone);
       }
       return;
   }

   //** Get the first variable

   varToCheck = m_Iterator.next();

   upper = varToCheck.GetUpperBound();
   lower = varToCheck.GetLowerBound();

   // Swapping is only meaningful when every variable accepts the other's value, so any bound
   // mismatch or InternalVariable cancels the search.
   equals=true;

   //** Only swap when all of the variables share the same bounds

   while(varToCheck != null)
   {
       if(varToCheck instanceof InternalVariable)
           equals=false;
       else
       if( (ProblemDefinition.nearlyEqual(varToCheck.GetLowerBound(),lower) == false) || (ProblemDefinition.nearlyEqual(varToCheck.GetUpperBound(),upper) == false))
       {
           equals=false;
           break;
       }

       varToCheck =  m_Iterator.next();
   }

   if(equals == true)
   {
          COptQuestVariable first;

          m_Iterator.reset();
          permsize=m_Iterator.count();

          //** Now swap two of the elements

          if(permsize==2)
          {
             first=m_Iterator.next();
             second=m_Iterator.next();
          }
          else
          if(permsize >= 2)
          {
                int firstIndex,secondIndex;

                // The redraw loop ends because permsize is at least 3 here, so another index
                // always exists.
                firstIndex=m_Definition.random.nextInt(0,permsize);

                secondIndex=firstIndex;

                while(secondIndex==firstIndex)
                     secondIndex=m_Definition.random.nextInt(0,permsize);

                first  = m_Iterator.get(firstIndex);
                second = m_Iterator.get(secondIndex);

          }
          else
          {
                first  = null;
                second = null;
          }

          if(first != null && second != null)
          {
             GeneratorDescriptions description;

             newone = new Evaluation(m_Definition);

             // Pass 1.  Set all of the permutation variables

             m_Iterator.reset();
             // Every variable is first filled with its own value; the two lines after
             // then put the exchanged pair in place.
             while(m_Iterator.hasNext())
             {
                  varToCheck=m_Iterator.next();
                  newone.setValue(varToCheck,active.getValue(varToCheck));
             }

             newone.setValue(second,active.getValue(first));
             newone.setValue(first,active.getValue(second));

             description = new GeneratorDescriptions(22);
             description.setParentId(active.getId());
             newone.setGenerator(description);
             submitCandidate(newone,active,null);
          }
   }
}

}
