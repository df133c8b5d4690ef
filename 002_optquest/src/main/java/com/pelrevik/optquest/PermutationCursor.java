package com.pelrevik.optquest;

/**
 * This class provides a manner in which to traverse a group of
 * permutation variables.
 */
class PermutationCursor
{
PermutationCursor(COptQuestPermutationGroup group)
    { this.group = group; }

int size()
   { return group.variables.size(); }

void reset()
   { i = -1; }

boolean hasNext()
   {
   // i starts at -1 after reset, so this is true while an unvisited element remains.
   if(i < group.variables.size()-1)
      return true;
   return false;
   }

COptQuestPermutationVariable next()
   {
   COptQuestPermutationVariable pv = null;
   // Past the end, next returns null without advancing.
   if(i < group.variables.size()-1)
      pv = group.variables.get(++i);
   return pv;
   }

/**
 * Direct zero-based access, independent of the cursor position.
 */
COptQuestPermutationVariable get(int i)
   { return group.variables.get(i); }

// PRIVATE DATA MEMBERS
private COptQuestPermutationGroup group;
private int i = -1;

}
