/*
 * Parses constraint text written as strings. equationNumberOfConstraints and equationSplitOr
 * divide an expression into clauses at the word "or", which must have spaces on both sides. An
 * "or" inside a span that runs from a '{' or '[' to a '}' or ']' is ignored. equationSplitAnd,
 * equationOperator and equationSplit share one kind of preprocessing: they trim the text, strip
 * the outer parentheses that enclose it and find the relational operator. Failures do not throw;
 * they set errReason, and in equationSplit also errToken, and return "". Nothing in the class sets
 * errReason back to zero.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class ConstraintParser
{
	private int errReason = 0;
	private  String errToken = "";

	/**
	 * The which argument counts from 1. Example: for "a <= 5 or b >= 2", which = 1 returns "a <= 5
	 * " and which = 2 returns " b >= 2", spaces kept. A which above the clause count leaves begin
	 * = 0 and end = length, so the whole string comes back.
	 */
	String equationSplitOr(String Equation, int which)
	{
		String splitEquationStr = "";
		String eq = Equation.toLowerCase();
		
		int begin = 0;
		int end = eq.length();
		int begvar = -1;
		int endvar = -1;
		
		ArrayList<Integer> begvars = null;
		ArrayList<Integer> endvars = null;

		// The loop records each span from the latest opening bracket to the latest closing
		// bracket, so that an "or" inside such a span is taken as part of a variable name.
		for(int l = 0; l < eq.length(); l++)
		{
			if(eq.charAt(l) == '{' || eq.charAt(l) == '[')
				begvar = l;
			if(eq.charAt(l) == '}' || eq.charAt(l) == ']')
				endvar= l;
			
			if(begvar >= 0 && endvar >= 0)
			{
				if(begvars == null) begvars = new ArrayList<Integer>();
				if(endvars == null) endvars = new ArrayList<Integer>();
				
				begvars.add(begvar);
				endvars.add(endvar);
			}
		}

		int numOfCons = 1;
		int begloc = 0;
	
		int loc = 0;
		while((loc = eq.indexOf("or", loc+1)) >= 0)
		{
			boolean found = false;
			if(begvars != null)
			{
				for(int v = 0; v < begvars.size(); v++)
				{
					if(loc > begvars.get(v) && loc < endvars.get(v))
					{
						found = true;
					}
				}
			}
			
			if(!found)
			{
				char before = ' ';
				char after = ' ';
				
				if(loc > 0)
					before = eq.charAt(loc - 1);
				
				if(loc + 2 < eq.length())
					after = eq.charAt(loc + 2);
				
				// Only an "or" with spaces on both sides counts as a separator; at the string ends
				// a missing neighbour counts as a space. It ends the requested clause and starts
				// the next one.
				if(before == ' ' && after == ' ')
				{
					if(numOfCons == which)
					{
						begin = begloc;
						end = loc;
					}
					numOfCons++;
					begloc = loc + 2;
				}
			}
		}
		
		// The last clause runs from after the final separator to the end of the string.
		if(numOfCons == which)
			begin = begloc;
		
		// The positions were found in the lower-cased copy but are applied to the original, so the
		// clause keeps its case.
		splitEquationStr = Equation.substring(begin, end);
		
		return splitEquationStr;
	}
	
	/**
	 * Counts the clauses with the same rules as equationSplitOr. Example: "a or b" gives 2, and
	 * text with no qualifying "or" gives 1.
	 */
	int equationNumberOfConstraints(String Equation)
	{
		String eq = Equation.toLowerCase();
		 
		int begvar = -1;
		int endvar = -1;
		
		ArrayList<Integer> begvars = null;
		ArrayList<Integer> endvars = null;

		for(int l = 0; l < eq.length(); l++)
		{
			if(eq.charAt(l) == '{' || eq.charAt(l) == '[')
				begvar = l;
			if(eq.charAt(l) == '}' || eq.charAt(l) == ']')
				endvar= l;
			
			if(begvar >= 0 && endvar >= 0)
			{
				if(begvars == null) begvars = new ArrayList<Integer>();
				if(endvars == null) endvars = new ArrayList<Integer>();
				
				begvars.add(begvar);
				endvars.add(endvar);
			}
		}

		int numOfCons = 1;
	
		int loc = 0;
		while((loc = eq.indexOf("or", loc+1)) >= 0)
		{
			boolean found = false;
			if(begvars != null)
			{
				for(int v = 0; v < begvars.size(); v++)
				{
					if(loc > begvars.get(v) && loc < endvars.get(v))
					{
						found = true;
					}
				}
			}
			
			if(!found)
			{
				char before = ' ';
				char after = ' ';
				
				if(loc > 0)
					before = eq.charAt(loc - 1);
				
				if(loc + 2 < eq.length())
					after = eq.charAt(loc + 2);
				
				if(before == ' ' && after == ' ')
					numOfCons++;
			}
		}
		
		return numOfCons;
	}
	
	/**
	 * Splits a chained relation at its operators. Example: for "1 <= x <= 5", which = 1 returns "1
	 * <= x " and which = 2 returns " x <= 5". When only one operator is present, end2 reaches the
	 * last character and the method returns "".
	 */
	String equationSplitAnd(String Equation, int which)
	{
		String equationStr = "";
		if(Equation.trim().length() == 0)
		{
			errReason = 11;
			return "";
		}

		int i = 0;
		char c = Equation.charAt(i);
		// Skips leading characters at or below a space, including control characters. The loop
		// below trims the end the same way but stops at index 0.
		while(c <= ' ')
		{
			i++;
			if(i == Equation.length())
				break;
			c = Equation.charAt(i);
		}
		int start = i;

		i = Equation.length() - 1;
		c = Equation.charAt(i);
		while(c <= ' ' && --i != 0)
		{
			c = Equation.charAt(i);
		}
		int end = i;

		Equation = Equation.substring(start, end + 1);

		// Strip off parens
		while(Equation.length() > 0 && Equation.charAt(0) == '(' && 
			Equation.charAt(Equation.length() - 1) == ')')
		{
			// A pair of parentheses is stripped only when the first '(' closes at the last
			// character. Example: in "(a)+(b)" the level drops to 0 at index 2, so the text is
			// left as it is.
			int pLevel = 1;
			for(int ic = 1; ic < Equation.length() - 1; ic++)
			{
				if(Equation.charAt(ic) == ')') 
					pLevel--;
				if(Equation.charAt(ic) == '(') 
					pLevel++;
				if(pLevel <= 0)
					break;
			}

			if(pLevel > 0)
				Equation = Equation.substring(1, Equation.length() - 1);
			else
				break;
		}

		// Determine the operator
		start = 0;
		end = Equation.length() - 1;

		if(Equation.charAt(start) == '=' || 
		   Equation.charAt(start) == '<' || 
		   Equation.charAt(start) == '>')
		{
			errReason = 9;
			return equationStr;
		}

		if(Equation.charAt(end) == '=' || 
		   Equation.charAt(end) == '<' || 
		   Equation.charAt(end) == '>')
		{
			errReason = 10;
			return equationStr;
		}

		char oper;
		// The operator is chosen in the order '<', then '>', then '='. For "x >= 1" the operator
		// is therefore '>', and the '=' that follows it is skipped through start2.
		if(Equation.indexOf('<') >= 0)
			oper = '<';
		else if(Equation.indexOf('>') >= 0)
			oper = '>';
		else if(Equation.indexOf('=') >= 0)
			oper = '=';
		else
		{
			errReason = 11;
			return equationStr;
		}

		int length = Equation.length();

		// Get LHS
		int start1 = 0, end1;
		
		for(end1 = 0; end1 <= length - 1; end1++)
		{
			if(Equation.charAt(end1) == oper)
			{
				end1--;
				break;
			}
		}

		if(end1 > length - 1)
			end1 = length - 1;

		// Get RHS
		int start2 = end1 + 2;
		if(start2 <= length - 1 && Equation.charAt(start2) == '=')
			start2++;
		
		int end2;
		for(end2 = start2; end2 <= length - 1; end2++)
		{
			if(Equation.charAt(end2) == oper)
			{
				end2--;
				break;
			}
		}

		// When no second operator is found, the right part runs to the end of the text.
		if(end2 > length - 2)
			end2 = length - 1;
		int end3 = length - 1;

		equationStr = "";
		if(end2 != end3)
		{
			if(which == 1)
				equationStr = Equation.substring(start1, end2 + 1);
			else if(which == 2)
				equationStr = Equation.substring(start2, end3 + 1);
		}

		return equationStr;
	}
	
	/**
	 * Applies the same trimming, stripping and checks as the split methods. It reports both '<'
	 * and "<=" as "<=", and both '>' and ">=" as ">=".
	 */
	String equationOperator(String Equation)
	{
		if(Equation.trim().length() == 0)
		{
			errReason = 11;
			return "";
		}
		int i = 0;
		char c = Equation.charAt(i);
		while(c <= ' ')
		{
			i++;
			if(i == Equation.length())
				break;
			c = Equation.charAt(i);
		}
		int start = i;
	
		i = Equation.length() - 1;
		c = Equation.charAt(i);
		while(c <= ' ' && --i != 0)
		{
			c = Equation.charAt(i);
		}
		int end = i;
	
		Equation = Equation.substring(start, end + 1);
	
		// Strip off parens
		while(Equation.length() > 0 && Equation.charAt(0) == '(' && 
			Equation.charAt(Equation.length() - 1) == ')')
		{
			int pLevel = 1;
			for(int ic = 1; ic < Equation.length() - 1; ic++)
			{
				if(Equation.charAt(ic) == ')') pLevel--;
				if(Equation.charAt(ic) == '(') pLevel++;

				if(pLevel <= 0)
					break;
			}
	
			if(pLevel > 0)
				Equation = Equation.substring(1, Equation.length() - 1);
			else
				break;
		}
	
		// Determine the operator
		start = 0;
		end = Equation.length() - 1;
	
		if(Equation.charAt(start) == '=' || 
		   Equation.charAt(start) == '<' || 
		   Equation.charAt(start) == '>')
		{
			errReason = 9;
			return "";
		}
	
		if(Equation.charAt(end) == '=' || 
		   Equation.charAt(end) == '<' || 
		   Equation.charAt(end) == '>')
		{
			errReason = 10;
			return "";
		}
	
		String oper;
		if(Equation.indexOf('<') >= 0)
			oper = "<=";
		else if(Equation.indexOf('>') >= 0)
			oper = ">=";
		else if(Equation.indexOf('=') >= 0)
			oper = "=";
		else
		{
			errReason = 11;
			return "";
		}
	
		return oper;
	}

	/**
	 * Example: for "x + y <= 10" with rhs false the result is "x + y ", and with rhs true it is "
	 * 10". The error cases also store the preprocessed text in errToken.
	 */
	String equationSplit(String Equation, boolean rhs)
	{
		String equationStr = "";
		if(Equation.trim().length() == 0)
		{
			errReason = 11;
			return "";
		}
		int i = 0;
		char c = Equation.charAt(i);
		while(c <= ' ')
		{
			i++;
			if(i == Equation.length()) break;
			c = Equation.charAt(i);
		}

		int start = i;

		i = Equation.length() - 1;
		c = Equation.charAt(i);
		while(c <= ' ' && --i != 0)
		{
			c = Equation.charAt(i);
		}
		int end = i;

		Equation = Equation.substring(start, end + 1);

		// Strip off parens
		while(Equation.length() > 0 && Equation.charAt(0) == '(' && 
			Equation.charAt(Equation.length() - 1) == ')')
		{
			int pLevel = 1;
			for(int ic = 1; ic < Equation.length() - 1; ic++)
			{
				if(Equation.charAt(ic) == ')') pLevel--;
				if(Equation.charAt(ic) == '(') pLevel++;

				if(pLevel <= 0)
					break;
			}

			if(pLevel > 0)
				Equation = Equation.substring(1, Equation.length() - 1);
			else
				break;
		}

		// Determine the operator
		start = 0;
		end = Equation.length() - 1;

		if(Equation.charAt(start) == '=' || 
		   Equation.charAt(start) == '<' || 
		   Equation.charAt(start) == '>')
		{
			errReason = 9;
			errToken = Equation;
			return "";
		}

		if(Equation.charAt(end) == '=' || 
		   Equation.charAt(end) == '<' || 
		   Equation.charAt(end) == '>')
		{
			errReason = 10;
			errToken = Equation;
			return "";
		}

		char oper;
		if(Equation.indexOf('<') >= 0)
			oper = '<';
		else if(Equation.indexOf('>') >= 0)
			oper = '>';
		else if(Equation.indexOf('=') >= 0)
			oper = '=';
		else
		{
			errReason = 11;
			errToken = Equation;
			return "";
		}

		int length = Equation.length();

		// Get LHS
		int start1 = 0, end1;
		for(end1 = 0; end1 <= length - 1; end1++)
		{
			if(Equation.charAt(end1) == oper)
			{
				end1--;
				break;
			}
		}
		if(end1 > length - 1)
			end1 = length - 1;

		// Get RHS
		int start2 = end1 + 2;
		if(start2 <= length - 1 && Equation.charAt(start2) == '=')
			start2++;
		int end2;
		for(end2 = start2; end2 <= length - 1; end2++)
		{
			if(Equation.charAt(end2) == oper)
			{
				end2--;
				break;
			}
		}
		if(end2 > length - 2)
			end2 = length - 1;

                if(rhs)
                    equationStr = Equation.substring(start2, end2 + 1);
                else
                    equationStr = Equation.substring(start1, end1 + 1);
		return equationStr;
	}

	boolean hasError() {return errReason != 0;}

	int getErrorReason() {return errReason;}
	
	String getErrorToken() { return errToken; }
}
