package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * A numbered group of solutions; the members list is returned directly and callers change it in
 * place.
 */
class SolutionGroup
{
   // constructor
   SolutionGroup(int r)
   {
      rank = r;
      members = new ArrayList<Solution>();
   }

   // core instance methods
   int getRank() { return rank; }

   ArrayList<Solution> getMembers() { return members; }

   void addMember(Solution candidate) {
      members.add(candidate);
   }

   // instance data
   private int rank; // the group number
   private ArrayList<Solution> members; // the individuals in the group
}
