/*
 * Keeps strings in insertion order and accepts duplicates on add until removeDuplicates runs.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class UniqueStringList
{
	UniqueStringList( int min, int max, boolean ordered)
	{
		minCount = min;
		maxCount = max;
		this.ordered = ordered;
	}
	
	void add( String s)
	{
		items.add( s);
	}

	int size()
	{
		return items.size();
	}
	
	String get( int index)
	{
		return items.get( index);
	}
	
	/**
	 * The first occurrence of each string is kept in order, so [a, b, a, c, b] becomes [a, b, c];
	 * comparison uses equals, so a null item throws.
	 */
	void removeDuplicates()
	{
		ArrayList<String> newItems = new ArrayList<String>();
		// go through and compare everything to everything
		for ( int x = 0; x < items.size(); x++)
		{
			boolean found = false;
			for ( int y = 0; y < newItems.size(); y++)
			{
				if ( items.get( x).equals( newItems.get( y)))
				{
					found = true;
					break;
				}
			}
			if ( !found)
				newItems.add( items.get( x));
		}
		items = newItems;
	}

	int minCount = 0;
	int maxCount = 0;
	boolean ordered = false;
	ArrayList<String> items = new ArrayList<String>();
}
