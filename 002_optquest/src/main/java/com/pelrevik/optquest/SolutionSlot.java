/*
 * Holds a solution with an index, an index array and a count.
 */
package com.pelrevik.optquest;

class SolutionSlot 
{
	Solution solution = null;
	int index = -1;
	int [] indices = null;
	int count = 0;
}
