/*
 * Fixed-capacity list sized to src.size(), with no growth; a null source gives zero capacity.
 */
package com.pelrevik.optquest.heatmap;

class 		EvaluatorBatchList extends GrowingTestPointList 
   {
   
   EvaluatorBatchList( AbstractSizedSource src,
		   			   int replicates )
       {
	   super( src, src != null ? src.size() : 0,
		      src != null ? src.size() : 0,
		      1.0, 1, replicates );
       }   
   }
