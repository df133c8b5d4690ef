package com.pelrevik.optquest;

/**
 * Arrays are 1-based. Slot 0 is allocated but never read by the range-checked methods.
 */
class PermutationTracker
/*+**********
 * PURPOSE
 *  Track how specific elements in a permutation are used.
 * 
 ************/
{

 private boolean[]             visited;
 private int[]                 counts;
 private int[]                 minPositions;
 int                           lowIndex,highIndex;
 private PermutationCursor    indexGroup;

PermutationTracker(COptQuestPermutationGroup group)
{
  int count;

  indexGroup=new PermutationCursor(group);

  // If allocateCounts is not called first, counts and minPositions are null and the count methods
  // fail.
  visited  = new boolean[indexGroup.size()+1];

  for(count=0;count<indexGroup.size();count++)
       visited[count+1]=false;
}


void allocateCounts()
{
  int count;

  counts=new int[indexGroup.size()+1];
  minPositions=new int[indexGroup.size()+1];

  for(count=0;count<indexGroup.size();count++)
  {
       counts[count+1]=0;
       // size+2 is larger than any real position, so the first recorded position always replaces
       // it.
       minPositions[count+1]=indexGroup.size()+2;
  }
}



void clearCounts()
{
  int count;

  for(count=0;count<indexGroup.size();count++)
  {
       counts[count+1]=0;
       minPositions[count+1]=indexGroup.size()+2;
  }
}


boolean  isVisited(int index)
{
   if(index < 1)
       return(false);

   if(index > indexGroup.size())
       return(false);

   return(visited[index]);
}

void markVisited(int index)
{
   if(index < 1)
       return;

   if(index > indexGroup.size())
       return;

   visited[index]=true;
}


void recordPosition(int element,int position)
{
   if(element < 1)
       return;

   if(element > indexGroup.size())
       return;

   counts[element]++;
   
   if(position < minPositions[element])
       minPositions[element]=position;
}



int   findLeastUsed()
/*+**********
 * PURPOSE
 *  Return the element with the highest count, ties going to the lowest recorded position
 ************/
{
   int count;
   int best;
   int bestCount;
   int bestPos;

   best=1;
   // Slot 1 seeds the search, so element 1 wins when every count and position ties. The name says
   // least, but the loop keeps the largest count.
   bestCount=counts[1];
   bestPos=minPositions[1];

   for(count=0;count<indexGroup.size();count++)
   {
       if((counts[count+1] > bestCount) || (counts[count+1] == bestCount && minPositions[count+1] < bestPos) )
       {
           bestCount=counts[count+1];
           bestPos= minPositions[count+1];
           best=count+1;
       }
   }

   return(best);
}


int  nextUnvisited(Evaluation perm,int position) throws COptQuestException
/*+**********
 * PURPOSE
 *  Starting at position and wrapping around, return the first position whose element
 *  has not been visited, or -1 if all have been visited
 ************/
{
   int first=0;

   // Checks at most size positions, so a full wrap ends in -1 rather than looping forever.
   while(first++<indexGroup.size())
   {
      // Values in the permutation are treated as 1-based element numbers, matching visited.
      if( isVisited((int)perm.getValue(indexGroup.get(position))))
      {
           if(++position >= indexGroup.size())
               position=0;
      }
      else
         return(position);
   }

   return(-1);
}

int   findMatchingIndex(Evaluation perm,int number) throws COptQuestException
/*+**********
 * PURPOSE
 *  Find the last instance of the requested number in the permutation
 * RETURNS
 *   One past its position, or 0 if not found or if that reaches indexGroup.size()
 ************/
{
   int position,ret=0;

   for(position=0;position<indexGroup.size();position++)
   {
      if( ((int)perm.getValue(indexGroup.get(position))) == number)
           ret=position+1;
   }

   // A match in the last slot gives size, which is folded to 0 so the result stays a valid
   // position.
   if(ret>=indexGroup.size())
       ret=0;

   return(ret);
}

void   chooseRange(ProblemDefinition definition)
/*+**********
 * PURPOSE
 *  Choose two random positions.   If they are the same, move the first one
 *   left or right by 1 so that they differ.
 ************/
{
  lowIndex=definition.random.nextInt(0,indexGroup.size()-1);
  highIndex=definition.random.nextInt(0,indexGroup.size()-1);

  // For a group of size 1 both indices stay 0, and the range is left empty.
  if(lowIndex==highIndex)
  {
     if(lowIndex != 0)
         --lowIndex;
     else
     if(lowIndex != indexGroup.size()-1)
         ++lowIndex;
  }
}

}
