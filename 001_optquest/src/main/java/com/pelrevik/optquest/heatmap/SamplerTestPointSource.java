/*
 * Draws test points from a sequence generator picked by dimension count, holding one point of
 * lookahead so hasNext can report whether the generator still produces.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.SobolGenerator;
import com.pelrevik.optquest.SequenceGenerator;

/*
 * A SobolSequence  if dimensions <= 6,
 * or a SobolGenerator otherwise. 
 */
public class   SamplerTestPointSource implements TestPointSource 
   {
   private       SequenceGenerator       sampler = null;
   private boolean 						         active;
   private COptQuestKrigTestPoint 		       pending;
   
   public 	 SamplerTestPointSource( int dimensions ) throws COptQuestException
	 {
     if ( dimensions <= 6 )
	    sampler = new SobolSequence( dimensions );
	 else
		sampler = new SobolGenerator( dimensions );
     active = true;
     pending = null;
	 }

@Override
public boolean hasNext()
	{
	if ( ! active )
		return false;
	else if ( pending != null )
		return true;
	else
		{
		try
		{
		pending = new COptQuestKrigTestPoint( sampler.nextPoint() );
		}
		catch( COptQuestException xx )
		  {
		  // A generator exception ends the stream for good: active stays false, so later calls
		  // never retry.
		  pending = null;
		  active = false;
		  }
	    return active;
		}
	}

@Override
public COptQuestKrigTestPoint next()
	{
	COptQuestKrigTestPoint testPoint = null;
    if ( pending == null )
    	hasNext();
    // Once the stream has ended this returns null, which GrowingTestPointList.expand skips.
    testPoint = pending;
    pending = null;
	return testPoint;
	}
}
