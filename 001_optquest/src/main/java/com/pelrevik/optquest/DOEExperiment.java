/*
 * Holds a design of experiments as a list of experiment strings, together with the factor count,
 * level count and spacing flag it was built with. Experiments keep their order of insertion.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class DOEExperiment
{
	int factors = 0;
	int levels = 0;
	boolean spaced = false;
	ArrayList<String> strExps = new ArrayList<String>();
	
	DOEExperiment(int factors, int levels, boolean spaced)
	{
		this.factors = factors; this.levels = levels; this.spaced = spaced;
	}
	
	void addExperiment(String exp)
	{
		strExps.add(exp);
	}
	
	int getNumberOfExperiments()
	{
		return strExps.size();
	}
	
	String getExperiment(int e)
	{
		return strExps.get(e);
	}
	
	/**
	 * Keeps the first copy of each string in its original order, compares by exact string
	 * equality, and takes time quadratic in the number of experiments.
	 */
	void removeDuplicates()
	{
		// Use a second ArrayList to eliminate duplicates
		ArrayList<String> newStrExps = new ArrayList<String>();

		for(int s = 0; s < strExps.size(); s++)
		{
			boolean found = false;
			for(int sNew = 0; sNew < newStrExps.size(); sNew++)
			{
				if(strExps.get(s).equals(newStrExps.get(sNew)))
				{
					found = true;
					break;
				}
			}
		
			if(!found)
				newStrExps.add(strExps.get(s));
		}

		strExps = newStrExps;
	}
}
