package com.pelrevik.optquest.heatmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

/*
 * The Test Points in a Cohort are placed in a list.
 * Removing a point through the list's iterator only drops
 * points that the list accepts for removal.
 */
@SuppressWarnings("unused")
abstract class AbstractTestPointList implements TestPointCollection
	{
	
	/**
	 * Iterator whose remove() only deletes the current point when the owning list accepts it;
	 * otherwise the call does nothing.
	 */
	public class FilteredIterator implements Iterator
	   {	
	   private AbstractTestPointList owner = null;
	   private Iterator<COptQuestKrigTestPoint> delegate;
	   private COptQuestKrigTestPoint current;
	   
	   public FilteredIterator( List<COptQuestKrigTestPoint> points, AbstractTestPointList owner ) 
	      {
		  delegate = points.iterator();
		  this.owner = owner;
		  current = null;
	      }
	   @Override
	   public boolean hasNext() 
	      {
		  return delegate.hasNext();
	      }
	   public COptQuestKrigTestPoint nextPoint() 
	      {
		  current = delegate.next();
		  return current;
	      }
	   @Override
	   public void remove() 
	      {
		  // Calling remove() before the first next() passes null to accepts.
		  if ( owner.accepts( current ) )
			  delegate.remove();
	      }
	@Override
	public Object next() 
	   {
	   return this.nextPoint();
	   }
	   }
	
	protected List<COptQuestKrigTestPoint> points;
	
	AbstractTestPointList()
	   {
	   points = new ArrayList<COptQuestKrigTestPoint>();
	   }
	
	AbstractTestPointList( int initialCapacity )
		{
		points = new ArrayList<COptQuestKrigTestPoint>( initialCapacity );
		}
	
	/*
	 * Iterate over the points of this list.
	 */
	@Override
	public Iterator<COptQuestKrigTestPoint> iterator() 
	   {
	   return new FilteredIterator( points, this );
	   }
    @Override
	public int size()
	   {
	   return points.size();
	   }
    
    @Override
    public void sort( Comparator<COptQuestKrigTestPoint> order )
	   {
	   Collections.sort( points, order );	   
	   }

    //  Perform a weightedShuffle()
    @Override
	public void weightedShuffle( Function<COptQuestKrigTestPoint, Double> getWeight )
	   {
	   // Requires at least one point, because weights[ 0 ] is read below; an empty list fails
	   // here.
	   double[] weights = new double[ points.size() ];
       for( int p = 0; p < points.size(); p++ )
    	   weights[ p ] = getWeight.apply( points.get( p ) );
       
       double smallest, largest;
       smallest = largest = weights[ 0 ];
       for( int w = 1; w < weights.length; w++ )
    	   {
    	   smallest = Math.min( smallest, weights[ w ] );
    	   largest = Math.max( largest, weights[ w ] );
    	   }
       Random rand = new Random();
       
       // if weights are all equal, simply swap-sort into randomness
       if ( smallest == largest )
    	   {
    	   // Equal weights give a uniform random permutation, since each slot swaps with a random
    	   // index from p up to the end.
    	   for( int p = 0; p < points.size(); p++ )
    		   {
    		   // swap a random later point into this location
    		   int rlater = rand.nextInt( p, points.size() );
    		   Collections.swap( points, p, rlater );		   
    		   }
    	   return;
    	   }
       // The smallest weight is now the baseline for randomizing
       double totalWeight = 0.0;
       // Each weight is rescaled to 1/n plus (w - min)/(max - min), so the lightest point keeps a
       // nonzero chance. With n = 4 and weights 2, 4, 6, 10, the results are 0.25, 0.5, 0.75,
       // 1.25.
       double constantWeight = 1.0 / weights.length;
       for( int w = 0; w < weights.length; w++ )
    	   {
    	   weights[ w ] = constantWeight + ( ( weights[ w ] - smallest ) / ( largest - smallest ) );
    	   totalWeight += weights[ w ];
    	   }   
       for( int w = 0; w < weights.length; w++ )
    	   {
    	   if ( !( totalWeight > 0.0 ) )
    		   break;
    	   // Picks a point from the unplaced tail w..end with probability proportional to its
    	   // weight, then swaps it into slot w.
    	   double chosen = rand.nextDouble( totalWeight );
    	   double reached = 0.0;
    	   for( int r = w; r < weights.length; r++ )
    		   {
    		   reached += weights[ r ];
    		   if ( reached > chosen )
    			   {
    			   // swap the chosen position into slot w
    			   // and reduce the total
    			   double sacrificed = weights[ w ];
    			   weights[ w ] = weights[ r ];
    			   weights[ r ] = sacrificed;
    			   // The swap moves slot w's weight to slot r, and the point chosen for w is then
    			   // excluded. The total therefore drops by the chosen weight, which is now held
    			   // in weights[ w ].
    			   totalWeight -= weights[ w ];
    			   Collections.swap( points, w, r );
    			   break;
    			   }
    		   } // for r
    	   } // for w
	   }
	
    @Override
    public int batchSize()
       {
       // Zero replicates unless a subclass overrides this.
       return 0;
       }
	
    abstract boolean accepts( COptQuestKrigTestPoint point );
    
	}
