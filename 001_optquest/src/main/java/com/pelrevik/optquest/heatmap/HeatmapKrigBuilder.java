/*
 * Sets up a heatmap search: build reads optional candidates and similar-problem data from the
 * context, maps the variables onto kriging dimensions with bounds and geographic markers, builds a
 * candidate stream and the kriging evaluators, and hands them to a HeatmapSampler. runSearch and
 * shouldDiversify work through that sampler, so build must run before runSearch. Bit tests on
 * META_DEFAULT choose the candidate flags, the arccos warp and whether systematic error is
 * ignored.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestGeolocationVariable;
import com.pelrevik.optquest.COptQuestTupleVariable;
import com.pelrevik.optquest.COptQuestUserControlledVariable;
import com.pelrevik.optquest.COptQuestVariable;
import com.pelrevik.optquest.CommonUtils;
import com.pelrevik.optquest.SearchTechnique;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This search technique builds the test point stream and the
 * kriging evaluators of a heatmap search.
 */
public class HeatmapKrigBuilder extends SearchTechnique
   {
   private HeatmapSampler search = null;
   
   public HeatmapKrigBuilder( CommonUtils engine )
	{
	super(engine);
	} 

   @SuppressWarnings("unchecked")
	public void build() throws COptQuestException 
     {
	 // The recorder's replication limit becomes the revisit limit of the candidate points.
	 final int maxRevisits = context.getRecorder().getMaxReplications();

	 COptQuestKrigUserDefinedTestPointSequence candidates = null;
	 // Any failure in the lookup or cast counts as no user candidates, which selects the generated
	 // Sobol stream below.
	 try
	 	{
		 candidates = (COptQuestKrigUserDefinedTestPointSequence)context.getAttribute( COptQuestKrigMetadata.CANDIDATES );
		 }
	 catch( Exception nf ) 
	 	{
		 candidates = null;
	 	}
	 List<List<List<COptQuestKrigControlPoint>>> similarProblems = null;
	 // Expected shape: one list per similar study, each holding one list of control points per
	 // objective.
	 try
	 	{
		 similarProblems = (List<List<List<COptQuestKrigControlPoint>>>)context.getAttribute( COptQuestKrigMetadata.SIMILAR_PROBLEMS );
		 }
	 catch( Exception nf ) 
	 	{ 
		 similarProblems = null;
	 	}

	 ArrayList<COptQuestVariable> vars = context.getVariables();
	 // Maps each non-user-controlled variable's name to its index in vars, so a latitude can find
	 // its longitude partner.
	 Map<String, Integer> nameIndex = new HashMap<String, Integer>();
	 for( int v = 0; v < vars.size(); v++ )
	    {
		 COptQuestVariable qvar = vars.get( v );
		 if (  qvar instanceof COptQuestUserControlledVariable == false )
			  nameIndex.put( qvar.GetName(), v );
	    }
	 // Turn every variable into one or more dimensions
	 // for the kriging model.
	 List<Integer> vstarts = new ArrayList<Integer>();
	 // vstarts and vsizes hold one entry per dimension group (variable index and width); jmins,
	 // jrans and geo hold one entry per dimension, so their lengths end up equal to ndim.
	 List<Integer> vsizes = new ArrayList<Integer>();
	 List<Double> jmins = new ArrayList<Double>();
	 List<Double> jrans = new ArrayList<Double>();
	 // 'L' marks the first and 'l' the second member of a coordinate pair; ' ' marks any other
	 // dimension.
	 List<Character> geo = new ArrayList<Character>();
	 
	 for( int v = 0; v < vars.size(); v++ )
  	    {
  		COptQuestVariable qvar = vars.get( v );
  		if (  qvar instanceof COptQuestUserControlledVariable == false )
  		{
  			if ( qvar instanceof COptQuestGeolocationVariable )
  				{
  				// 2 dimensions per coordinate pair
  				COptQuestGeolocationVariable gvar = (COptQuestGeolocationVariable)qvar;
  				vstarts.add(v);
  				final int size = 2;
  				vsizes.add( size );
  				double[] minCorner = gvar.GetTupleLowerBound();
  				double[] ranges = gvar.GetTupleRange();
  				for( int s = 0; s < size; s++ )
  				   {
  				   jmins.add( minCorner[ s ] );
  				   jrans.add( ranges[ s ] );				   
  				   }
  				geo.add( 'L' );
  				geo.add( 'l' );
  				}
  			else if ( qvar instanceof COptQuestTupleVariable )
  			   {
  			   COptQuestTupleVariable tvar = (COptQuestTupleVariable)qvar;
  			   final int size = tvar.getTupleSize();
  			   vstarts.add( v );
  			   vsizes.add( size );
  			   double[] minCorner = tvar.GetTupleLowerBound();
  			   double[] ranges = tvar.GetTupleRange();
  			   for( int s = 0; s < size; s++ )
  			      {
  				  jmins.add( minCorner[ s ] );
  				  jrans.add( ranges[ s ] );
 				  geo.add( ' ' );  				  
  			      }
  			   }
  			else // a simple variable -- 1 or 2 dimensions
  			   {
  			   String name = qvar.GetName();
  			   // For "Site-Longitude" with "Site-Latitude" present, the latitude branch adds both,
  			   // so this one is skipped; an unpaired longitude becomes an ordinary dimension.
  			   if ( name.contains( "-Longitude" ) )
  				   {
  				   // one coordinate pair;
  				   // already accounted for;
  				   // ignore this variant
  				   if ( null !=  nameIndex.get( name.replace( "-Longitude", "-Latitude" ) ) )
  					   continue;
  				   vstarts.add( v );
  				   vsizes.add( 1 );
  				   jmins.add( qvar.GetLowerBound() );
			       jrans.add( qvar.GetUpperBound() - qvar.GetLowerBound() );
  				   geo.add( ' ' );
  				   }
  			   else if ( name.contains( "-Latitude" ) )
	  			   {
  				   Integer longitude = nameIndex.get( name.replace( "-Latitude", "-Longitude" ) );
  				   if ( longitude == null )
  				   	   {
  				   	   vstarts.add( v );
  				       vsizes.add( 1 );
  				   	   jmins.add( qvar.GetLowerBound() );
  			       	   jrans.add( qvar.GetUpperBound() - qvar.GetLowerBound() );
  				   	   geo.add( ' ' );
  				   	   }
  				   else
  				   	   {
  				   	   // A pair adds two size-1 groups, latitude then longitude, so vstarts may
  				   	   // point back to an earlier variable index.
  				   	   vstarts.add( v );
  				       vsizes.add( 1 );
  				   	   jmins.add( qvar.GetLowerBound() );
			       	   jrans.add( qvar.GetUpperBound() - qvar.GetLowerBound() );
  				   	   geo.add( 'L' );
  				   	   COptQuestVariable lvar = vars.get( longitude );
  				   	   vstarts.add( longitude );
  				   	   vsizes.add( 1 );
  				   	   jmins.add( lvar.GetLowerBound() );
			       	   jrans.add( lvar.GetUpperBound() - lvar.GetLowerBound() );
  				   	   geo.add( 'l' );
  				   	   }
	  			   }
  			   else // simple non-geo var
  			   	   {
  			   	   vstarts.add( v );
  		 	       vsizes.add( 1 );
  			   	   jmins.add( qvar.GetLowerBound() );
		       	   jrans.add( qvar.GetUpperBound() - qvar.GetLowerBound() );
  			   	   geo.add( ' ' );
  			   	   }
  			   }
  		    }
  	    }
	 
	 int ndim = 0;
	 for( int s : vsizes )
		 ndim += s;
	 double[] lower = new double[ ndim ];
	 double[] range = new double[ ndim ];
	 char[] geography = new char[ ndim ];
	 
	 for( int d = 0; d < ndim; d++ )
		 {
		 lower[ d ] = jmins.get(d);
		 range[ d ] = jrans.get(d);
		 geography[ d ] = geo.get( d );
		 }
	 
     // derive the batch flags of the candidate list from META_DEFAULT
     int flags = 0;
	 // flags gets 1 when META_DEFAULT has 0x20000000 clear and its low six bits are not 2, or when
	 // its bit of value 1 is set; the bit of value 8 adds 2, so flags lies in 0 to 3.
	 if ( ( ( context.parameters.META_DEFAULT & 0x20000000 ) == 0 ) &&
	    	 ( ( context.parameters.META_DEFAULT & 0x3f ) != 2 ) )
	     flags |= 1;

     if ( ( context.parameters.META_DEFAULT & 1 ) != 0 )
    	 flags |= 1;

     if ( ( context.parameters.META_DEFAULT & 8 ) != 0 )
    	 flags |= 2;

     // flags is passed in the replicates position of both PacedTestPointList constructors, so it
     // becomes the candidate list's batchSize.
     PacedTestPointList candidate_stream = null;
     
     if ( candidates == null )
    	 {
    	 // use a SamplerTestPointSource, which is either a SobolGenerator or a SobolSequence
    	 // depending on the number of dimensions.
    	 TestPointSource source = new SamplerTestPointSource( ndim );
    	 // The arccos warp applies only when 0x20000000 is clear, bit 1 is set and the space is
    	 // exactly one pair marked 'L' then 'l'.
    	 if ( ( ( context.parameters.META_DEFAULT & 0x20000000 ) == 0 ) &&
    		  ( ( context.parameters.META_DEFAULT & 1 ) != 0 ) &&
    		  ndim == 2 &&
    		  ( geography[ 0 ] == 'L' ) &&
    		  ( geography[ 1 ] == 'l' ) )
			{
			// simulated spherical geodesic
			source = new ArccosSource( source );
			}

    	 // Multiplies each unit coordinate by its range and adds the lower bound, e.g. range 10
    	 // and lower -5 map 0.25 to -2.5.
    	 ScaledTestPointSource linearScaling = new ScaledTestPointSource( source, range, lower );
    	 // Starts at 128 points and grows by 0.5% on every expand call, up to 2048.
    	 candidate_stream = new PacedTestPointList( linearScaling, 128, 2048, 1.005, maxRevisits, 1, flags );
    	 } 
     else
    	 {
   	     // User candidates are loaded in one step: capacity equals their count and the list never
   	     // grows.
   	     candidate_stream = new PacedTestPointList( candidates, candidates.size(), maxRevisits, flags );
   	     this.variablePrecision = 0.0;
         }
     
     // One evaluator per two objectives; integer division drops an odd one, e.g. 5 objectives give
     // 2 evaluators.
     COptQuestKrigEvaluator[] gps = new COptQuestKrigEvaluator[ ((COptQuestHeatmapObjective)context.getObjective()).GetObjectiveCount() / 2 ];
     boolean ignoreSystematicError = false;
     if ( ( context.parameters.META_DEFAULT & 0x8000000 ) != 0 )
    	 ignoreSystematicError = true;
     for( int i = 0; i < gps.length; i++ )
    	{
    	COptQuestKrigMahalanobisDistance maha = new COptQuestKrigMahalanobisDistance( geography );
        COptQuestKrigFactory maker = new COptQuestKrigFactory( maha );
        COptQuestKrigEvaluator eval = new COptQuestKrigEvaluator( maker, ignoreSystematicError );
       	gps[ i ] = eval;
    	 }
     
     // now, add in any similar problems
     if ( similarProblems != null )
    	 {
    	 // Studies are labelled __SIMILAR_STUDY__0, __SIMILAR_STUDY__1 and so on; the position of
    	 // each inner list selects the evaluator, so a study may list at most gps.length
    	 // objectives.
    	 int s = 0;
    	 for( List<List<COptQuestKrigControlPoint>> similar : similarProblems )
    		 {
    		 String study = "__SIMILAR_STUDY__" + (s++);
    		 int obj = 0;
    		 for( List<COptQuestKrigControlPoint> problem : similar )
    			 {
    			 for( COptQuestKrigControlPoint sp : problem )
    				 {
    				 gps[ obj ].addSp( sp, study );
    				 }
    			 ++obj;
    			 } // for each objective
    		 }
    	 }
     
     search = new HeatmapSampler(
    		 candidate_stream,
    		 gps,
    		 vstarts,
    		 vsizes,
			 context,
    		 this.variablePrecision);
   }

@Override
protected void runSearch() throws COptQuestException
   {
   if( !context.parameters.generateNewSolutions )
	   return;	
   search.generate();
   }

@Override
protected boolean shouldDiversify()
   {
   // Diversify only once a sampler exists and has run out of candidates.
   return this.search != null && ! search.hasMoreCandidates();
   }

public HeatmapSampler getSearch()
    {
    return search;
    }

}
