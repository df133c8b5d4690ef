/*
 * Passes each coordinate x of the wrapped source through acos( 2x - 1 ) / pi, turning 0 into 1,
 * 0.5 into 0.5 and 1 into 0; values outside [0, 1] give NaN from Math.acos.
 */
package com.pelrevik.optquest.heatmap;

/*
 * Maps each coordinate x of the wrapped source's points
 * to acos( 2x - 1 ) / pi.
 */
class UnitIntervalArccosSource implements TestPointSource 
   {
   private final TestPointSource source;
   
   UnitIntervalArccosSource( TestPointSource src )
      {
      this.source = src;
      }

	@Override
	public boolean hasNext() 
	   {
	   return source != null && source.hasNext();
	   }

	@Override
	public COptQuestKrigTestPoint next() 
	   {
	   double[] x = source.next().getX();
	   for( int p = 0; p < x.length; p++ )
		   {
		   x[ p ] *= 2.0;
		   x[ p ] -= 1.0;
		   x[ p ] = Math.acos( x[ p ] );
		   x[ p ] /= Math.PI;
		   }
	   return new COptQuestKrigTestPoint( x );
	   }

   }
