package com.pelrevik.optquest.heatmap;

/*
 * Wrap another TestPointSource and form each output point
 * as the average of count consecutive points from it.
 */
class AveragingTestPointSource implements TestPointSource 
   {
   private final TestPointSource 		source;
   private final int					count;
   
   AveragingTestPointSource( TestPointSource src, int count )
      {
      source = src;
      this.count = count;
      }

	@Override
	public boolean hasNext() 
	   {
	   // A null source is treated as empty.
	   return source != null && source.hasNext();
	   }

	@Override
	public COptQuestKrigTestPoint next() 
	   {
	   double[] x = source.next().getX();
	   // Consumes count points from the source for each output point, but only the first is
	   // checked by hasNext. count below 1 is treated as 1 for summing, while the divisor stays
	   // count.
	   for( int a = 1; a < count; a++ )
		   {
		   double[] xa = source.next().getX();
		   // Assumes every averaged point has at least as many coordinates as the first.
		   for( int xloc = 0; xloc < x.length; xloc++ )
			   x[ xloc ] += xa[ xloc ];
		   }
	   for( int xloc = 0; xloc < x.length; xloc++ )
		   x[ xloc ] /= (double)count;
	   return new COptQuestKrigTestPoint( x );
	   }

   }
