package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.CoKrigingModel;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.PowerCovariance;

import java.util.List;

class ExtendedKrigFactory extends COptQuestKrigFactory
   {
   /**
    * Builds the plain model that is used to assign Y values to the eval points.
    */
   private final COptQuestKrigFactory baseFactory;
   private final List<COptQuestKrigEvalPoint> evalPoints;
   
   ExtendedKrigFactory( IKrigDistance screen, COptQuestKrigFactory base, List<COptQuestKrigEvalPoint> evals )
      throws COptQuestException 
      {
      super( screen );
      baseFactory = base;
      evalPoints = evals;
      }
   
   @Override
   public CoKrigingModel getKrig( double[][] controlPoints,
	 double[] targetValues,
	 double[] errors )
      {
      // Use the baseFactory to produce a kriging model
      final int n = controlPoints.length;
      final int N = n + evalPoints.size();
      CoKrigingModel baseModel = baseFactory.getKrig( controlPoints, targetValues, errors );
      if ( baseModel == null )
    	  return null;
      // Use the baseModel to assign Y values to the eval points,
      // with the largest control point error
      double basicError = 0.0;
      // The largest control error is used as the error for every interpolated eval point.
      for( int p = 0; p < n; p++ )
    	  basicError = Math.max( basicError, errors[ p ] );
      for( COptQuestKrigEvalPoint evalPoint : evalPoints )
    	   try
    		  {
    		  // When interpolation fails, the eval point has no valid Y value,
    		  // so no augmented model is built.
    		  evalPoint.set(baseModel.interpolate( evalPoint.getX() ), basicError);
    		  }
    	   catch( COptQuestException noInterpolation )
    		   {
    		   // no Y value
    		   return null;
    		   }
      
      // Assemble the arrays to build an augmented kriging model
     double[][] targetPoints = new double[ N ][];
     double[] targetYs = new double[ N ];
     double[] targetErrs = new double[ N ];
     
     for( int t = 0; t < n; t++ )
    	 {
    	 targetPoints[ t ] = controlPoints[ t ];
    	 targetYs[ t ] = targetValues[ t ];
    	 targetErrs[ t ] = errors[ t ];
    	 }
     int e = 0;
     for( COptQuestKrigEvalPoint ep : evalPoints )
    	{
    	targetPoints[ n + e ] = ep.getX();
    	targetYs[ n + e ] = ep.getY();
    	targetErrs[ n + e ] = ep.getErr();
    	++e;
    	}
     try
    	{
        // use power model covariance
        PowerCovariance powCov = new PowerCovariance( targetPoints , targetYs ,
        		                                      distance, 1.5, 0. );
        // The model is fitted on the n control points followed by the eval points, and returns
        // null if fitting fails.
        CoKrigingModel model = new CoKrigingModel( targetPoints, targetYs, targetErrs , powCov );
        return model;   		
    	}
     catch( COptQuestException xx )
    	 {
    	 return null;
    	 }
   }
   }
