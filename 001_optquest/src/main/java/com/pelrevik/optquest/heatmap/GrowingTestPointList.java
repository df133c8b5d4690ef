/*
 * Fills its list from a test point source in steps: on every batchInterval-th call to expand,
 * capacity is multiplied by growthFactor, capped at maxSize, and the list is topped up to it.
 * Points become removable through the iterator once rejected or revisited maxRevisits times.
 */
package com.pelrevik.optquest.heatmap;

class     GrowingTestPointList extends AbstractTestPointList 
	{
	private TestPointSource 	source;
	private double	  			capacity;
	private final int 			maxSize;
	private final double 		growthFactor;
	private final int 			batchInterval;
	private final int 			replicates;
	private int					countdown;
	protected 	int				maxRevisits;
	
	GrowingTestPointList( TestPointSource src,
			  				     int initialSize,
			  					 int maxSize,
			  					 double growthFactor,
			  					 int batchInterval,
			  					 int replicates )
	  {
	  super( initialSize );
	  this.source = src;
	  this.capacity = initialSize;
	  this.maxSize = maxSize;
	  // Factors at or below 1, and NaN, become 1.0, so capacity never shrinks; intervals at or
	  // below 0 become 1.
	  this.growthFactor = growthFactor > 1.0 ? growthFactor : 1.0;
	  this.batchInterval = batchInterval > 0 ? batchInterval : 1;
	  this.replicates = replicates;
	  this.maxRevisits = 1;
	  // Starting at 1 makes the very first expand call take points.
	  countdown = 1;
	  }
		
	@Override
	public int expand() 
	   {
	   int taken = 0;
	   if ( --countdown == 0 )
	  	   {
	  	   countdown = this.batchInterval;
	  	   if ( source != null )
	  		   {
	  		   // take the growth amount
	  		   this.capacity *= growthFactor;
	  	   	   this.capacity = Math.min( capacity, maxSize );
	  	   	   // Capacity stays a double so small factors build up: 128 × 1.005 = 128.64 truncates
	  	   	   // to 128 points, and the next call reaches 129.28, adding one.
	  	   	   while( source.hasNext() && points.size() < (int)capacity )
	  	   	      {
	  		      COptQuestKrigTestPoint point = source.next();
	  		      // Null points are skipped and not counted in the returned total.
	  		      if ( point != null )
		  		      {
		  		      points.add( new COptQuestKrigTestPoint( point, this.replicates ) );
		  		      ++taken;
		  		      }
	  		   	  }
	  		   }
	  	   }
	   return taken;
	   }
		
		@Override
	public int batchSize()
	   {
	   return this.replicates;
	   }

		@Override
	boolean accepts( COptQuestKrigTestPoint point )
	  { 
	  return point.isRejected() ||
	  	  	 point.getRevisits() >= this.maxRevisits;
	  }

	}
