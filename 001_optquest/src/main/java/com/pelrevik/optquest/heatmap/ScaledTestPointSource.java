/*
 * Applies x * scale + offset to each coordinate of the wrapped source's points; e.g. scale 10 and
 * offset -5 turn 0.25 into -2.5.
 */
package com.pelrevik.optquest.heatmap;

public class ScaledTestPointSource implements TestPointSource
   {
   private final TestPointSource source;
   private final double[] scales;
   private final double[] offsets;
   
   public ScaledTestPointSource( TestPointSource src, double[] scales, double[] offsets )
      {
	   // A null source is refused here, so hasNext and next need no null check.
	   if ( src == null )
	      { 
	      throw new IllegalArgumentException("Invalid Argument: src must not be null.");
	      }
      this.source = src;
      this.scales = scales;
      this.offsets = offsets;
      }

	@Override
	public boolean hasNext() 
	   {
	   return source.hasNext();
	   }

	@Override
	public COptQuestKrigTestPoint next() 
	   {
	   double[] x = source.next().getX();
	   // Only the first min of the three lengths are changed; extra coordinates pass through as
	   // they are.
	   final int scaled = Math.min( Math.min( x.length, scales.length ), offsets.length );
	   for( int p = 0; p < scaled; p++ )
		   {
		   x[ p ] *= scales[ p ];
		   x[ p ] += offsets[ p ];
		   }
	   return new COptQuestKrigTestPoint( x );
	   }

   }
