/*
 * Groups index, variable-flag, dependency and reset arrays, all null until assigned, with an
 * integer seed.
 */
package com.pelrevik.optquest;

class MapToFeasibleData {
	int [] mapIndices = null;
	boolean [] mapVariables =null;
	int mapRandomSeed = 38904;
	int [][][] mapDependencies = null;
	boolean [] mapReset=null;
}
