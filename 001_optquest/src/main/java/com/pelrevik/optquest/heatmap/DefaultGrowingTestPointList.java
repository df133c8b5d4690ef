/*
 * Passes every argument straight to GrowingTestPointList, so growth, revisit limit and removal
 * rule are exactly the base class's.
 */
package com.pelrevik.optquest.heatmap;

class DefaultGrowingTestPointList extends GrowingTestPointList 
   {
   DefaultGrowingTestPointList( TestPointSource src,
	  					     	int initialSize,
	  							int maxSize,
	  							double growthFactor,
	  							int batchInterval,
	  							int replicates )
     {
     super( src, initialSize, maxSize, growthFactor, batchInterval, replicates );
     }

   }
