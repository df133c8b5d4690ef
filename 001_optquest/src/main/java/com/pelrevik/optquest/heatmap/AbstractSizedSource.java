package com.pelrevik.optquest.heatmap;

/*
 * A TestPointSource whose size is known in advance.
 */
abstract class AbstractSizedSource implements TestPointSource 
   {
   /*
    * Size is the number of points in the sequence.
    */
   abstract public int size();
   }
