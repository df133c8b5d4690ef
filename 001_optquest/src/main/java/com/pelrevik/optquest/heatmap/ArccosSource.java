/*
 * Wraps another source and bends each coordinate through acos( 2x - 1 ) / pi, which maps 0 to 1,
 * 0.5 to 0.5 and 1 to 0, so it reverses direction; Math.acos gives NaN for inputs outside [0, 1].
 */
package com.pelrevik.optquest.heatmap;

/*
 * Maps each coordinate x of the wrapped source's points
 * to acos( 2x - 1 ) / pi.
 */
public class ArccosSource implements TestPointSource 
   {
   private final TestPointSource source;
   
   public ArccosSource( TestPointSource src )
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
