/*
 * Stores StringList entries and finds the one that fits the problem width, taken from
 * context.variableIndices.length, and a given index. findBestEntry picks a candidate and passes it
 * through truncateEntry, which cuts over-wide items down and replaces values at or above the index
 * with "0".
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class EntryTable {

    protected ArrayList<StringList> entries = new ArrayList<StringList>();
    private int width;

    EntryTable(CommonUtils context) {
    	width = context.variableIndices.length;
    }

    StringList findBestEntry(int index) {
        StringList best = null;

        int bestwidth = Integer.MAX_VALUE;
        int bestIndex = Integer.MAX_VALUE;

        for (int i = 0; i < entries.size(); i++) {
        	StringList entry = entries.get(i);

            // An exact width-and-index match wins at once; otherwise the narrowest wider entry
            // with the same y is kept.
            if (entry.x == width && entry.y == index) {
                best = entry;
                break;
            }
            else if (entry.x > width && entry.y == index) {
                //find best truncated set
                if (entry.x < bestwidth) {
                    bestwidth = entry.x;
                    bestIndex = entry.y;
                    best = entry;
                }

            }
            else if (entry.x > width && entry.y > index) {
                //find best truncated in both directions
                if (entry.x <= bestwidth && entry.y <= bestIndex) {
                    bestwidth = entry.x;
                    bestIndex = entry.y;
                    best = entry;
                }
            }
        }

        if (best != null)
            best = truncateEntry(best, index);

        return best;
    }

    //if entry too big, truncate it by removing higher index items
    private StringList truncateEntry(StringList set, int index) {

    	StringList entry = new StringList(set.x, set.y, set.enabled);
    	for (int i=0; i < set.size(); i++) {
    		StringBuilder pat = new StringBuilder(set.getItem(i));

    		// Enabled items are space-separated tokens and keep their first width tokens; other
    		// items keep their first width characters.
    		if (set.x > width) {
    			if (set.enabled) {
    				String [] temp = pat.toString().split(" ");
    				pat = new StringBuilder();
    				for (int j=0; j < width; j++) {
    					if (j > 0)
    						pat.append(" ");
    					pat.append(temp[j]);
    				}
    			}
    			else {
    				pat = new StringBuilder (pat.substring(0, width));
    			}
    		}

    		// Example with width 3, index 2 and enabled item "1 4 2 3": width truncation gives "1
    		// 4 2", then every token of 2 or more becomes "0", giving "1 0 0".
    		if (set.y > index) {

    			if (set.enabled) {
    				String [] temp = pat.toString().split(" ");
    				for (int j=0; j<temp.length; j++) {
    					if (Integer.parseInt(temp[j]) >= index)
    						temp[j] = "0"; //replace with safe value
    				}				
    				pat = new StringBuilder();
    				for (int j=0; j < temp.length; j++) {
    					if (j > 0)
    						pat.append(" ");
    					pat.append(temp[j]);
    				}
    			}
    			else {
    				for (int i1=0; i1<pat.length(); i1++) {
    					if (pat.charAt(i1) >= '0'+index) {
    						String pat1 = "";
    						if (i1 > 0)
    							pat1 = pat.substring(0,i1);
    						String pat2 = pat.substring(i1+1, pat.length());
    						pat = new StringBuilder(pat1+"0"+pat2);
    					}
    				}
    			}
    		}

    		entry.addItem(pat.toString());
    	}

    	// Truncation can make items equal, so duplicates are dropped afterwards.
    	entry.removeDuplicates();

    	return entry;
    }
}
