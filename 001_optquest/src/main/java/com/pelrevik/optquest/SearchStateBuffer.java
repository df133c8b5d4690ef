/*
 * Plain holder of package-visible arrays and an integer code; the arrays start null.
 */
package com.pelrevik.optquest;

class SearchStateBuffer {
	int[] ints = null;
	boolean[] flags = null;
	int code = 38904;
	int[][][] cube = null;
	boolean[] mask = null;
}
