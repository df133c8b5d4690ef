/*
 * Adapts the Apache Commons Math Sobol generator to the SequenceGenerator interface, rejecting
 * dimension counts outside 1 to 1000 with a COptQuestException.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.SequenceGenerator;

import org.apache.commons.math3.random.SobolSequenceGenerator;

public class SobolSampler implements SequenceGenerator 
   {
   SobolSequenceGenerator generator = null;
   
   public 	  SobolSampler( int dimensions ) throws COptQuestException
	{
	if ( dimensions < 1 || dimensions > 1000 )
		throw new COptQuestException( -10000,
								      "Number of dimensions must be between 1 and 1000" );
	generator = new SobolSequenceGenerator( dimensions );
	// Skipping to index 1 leaves out the sequence's first vector, so output starts with the
	// second.
	generator.skipTo( 1 );
	}

@Override
public double[] nextPoint() throws COptQuestException 
	{
	return generator.nextVector();
	}

@Override
public double[][] nextPoints( int count ) throws COptQuestException
	{
	// A count of zero returns an empty array.
	double[][] points = new double[ count ][];
	for( int p = 0; p < count; p++ )
		points[ p ] = nextPoint();
	return points;
	}
}
