/*
 * Growing list whose revisit limit is chosen by the caller: both constructors set maxRevisits
 * after super, replacing the base default of 1, so accepts allows removal once a point is rejected
 * or revisited that many times.
 */
package com.pelrevik.optquest.heatmap;

/*
 * A GrowingTestPointList whose points are dropped
 * once they have been revisited maxRevisits times.
 */
public class PacedTestPointList extends GrowingTestPointList 
   {
   
   public PacedTestPointList( TestPointSource src,
			  				  int capacity,
			  				  int maxRevisits,
			  				  int replicates )
	  {
	  super( src, capacity, capacity, 1.0, 1, replicates );
	  this.maxRevisits = maxRevisits;
	  }
   
   public PacedTestPointList( TestPointSource src,
		    				  int initialSize,
		    				  int maxSize,
		    				  double growthFactor,
		    				  int maxRevisits,
		    				  int batchInterval,
		    				  int replicates )
   		{
		  super( src, initialSize, maxSize, growthFactor, batchInterval, replicates );
		  this.maxRevisits = maxRevisits;
   		}

   }
