/*
 * Immutable lower and upper pair; the copy constructor duplicates both values, and neither
 * constructor checks that lower is at most upper.
 */
package com.pelrevik.optquest.heatmap;

/*
 * A lower and upper bound pair.
 */
class Bounds 
   {
   private final double lower;
   private final double upper;
   
   Bounds( double lower, double upper )
      {
	  this.lower = lower;
	  this.upper = upper;
      }
   
   Bounds( Bounds src )
      {
	  this.lower = src.lower;
	  this.upper = src.upper;
      }
   
   double getLower()
	  {
	  return lower;
	  }
   
   double getUpper()
	  {
	  return upper;
	  }
   }
