/*
 * Holds an ordered list of strings together with two integers and an enabled flag, all set by the
 * constructor. Items are appended with addItem and read by index with getItem.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * A list of Strings along with two integers and a boolean flag.
 */
class StringList {
	
	int x = 0;
	int y = 0;
	boolean enabled = false;
	
	ArrayList<String> list = new ArrayList<String> ();
	
	StringList (int newX, int newY, boolean newEnabled) {
		x = newX;
		y = newY;
		enabled = newEnabled;
	}
	
	void addItem (String newItem) {
		list.add ( newItem );
	}
	
	int size () {
		return list.size ();
	}
	
	String getItem (int index) {
		return list.get (index);
	}
	
	/**
	 * Rebuilds the list keeping only the first occurrence of each string equal by equals, in the
	 * original order; for example, a,b,a,c becomes a,b,c.
	 */
	void removeDuplicates () {
		ArrayList<String> newList = new ArrayList<String> ();
		boolean exists = false;
		
		for (int i=0; i < list.size(); i++) {
			exists = false;
			
			for (int j=0; j < newList.size(); j++) {
				if ( list.get(i).equals ( newList.get(j) ) ) {
					exists = true;
					break;
				}
			}
			
			if ( !exists ) newList.add ( (String)list.get(i) );
		}
		
		list = newList;
	}
}
