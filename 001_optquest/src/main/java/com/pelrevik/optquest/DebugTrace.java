/*
 * Static debug output helpers that write through one shared FileHandler on debug.txt, which is
 * created on first use and closed by dispose. Write failures are caught and printed as stack
 * traces rather than thrown, so callers never see them.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

class DebugTrace {
	
	static void print(String arg){
	}
	
	static void println(String arg){
	}

	static void println(double arg){
	}
	
	static void printArray(double[] arr){
	}

	static void printArray(int[] arr){
	}

	static void printSolution(Solution s){
		printSolution(s, "", "\n");
	}
	/**
	 * Writes one CSV row of each problem variable's formatted value, with commas between values
	 * and a newline after the last; a null solution writes nothing.
	 */
	static void printSolutionCSV(Solution s){
		try {
			if (s == null)
				return;
			StringBuffer sb = new StringBuffer();
			ArrayList<COptQuestVariable> vars = s.problem.getVariables();
			for(int i=0;i<vars.size();i++){
				COptQuestVariable var = vars.get(i);
				sb.append(Format.formatDouble(s.getValue(var)));
				if (i==vars.size()-1)
					sb.append("\n");
				else
					sb.append(',');
			}
			if (writer == null)
				setWriter();
			writer.write(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static void printSolution(Solution s, String prefix, String suffix){
	}

	/**
	 * Writes one line listing the step size of each type-2 variable, with a fixed placeholder for
	 * variables that are not discrete, and each entry followed by a space.
	 */
	static void printVariableStepSize(CommonUtils def){
		StringBuffer sb = new StringBuffer();
		List<COptQuestVariable> varList = def.getVariablesByType(2);
		for(COptQuestVariable var : varList){
			if (var instanceof COptQuestDiscreteVariable){
				sb.append(Format.formatDouble(var.GetStepSize()));
			}else{
				sb.append("      N\\A         ");
			}
			sb.append(' ');
		}
		String line = sb.toString();
		try {
			if (writer == null)
				setWriter();
			writer.writeLine("Variable Step Size: " + line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	static void printSolutionManager(SolutionManager2 sm){
		for(int s=0;s<sm.size();s++){
			printSolution(sm.getSolution(s));
		}
	}

	static void printSolutionManagerWithInfo(SolutionPool2 usm) throws COptQuestException {
		printSolutionManagerWithInfo(usm.pool);
	}

	static void printSolutionManagerWithInfo(SolutionManager2 sm) throws COptQuestException{
		for(int s=0;s<sm.size();s++){
			printSolutionWithInfo(sm.getSolution(s));
		}
	}
	
	/**
	 * Builds a prefix of the hash code in parentheses, left-padded to at least 10 characters, and
	 * a suffix of the raw and penalized objective, right-padded to 100 characters. It then passes
	 * both to printSolution, with the tag's description placed before the prefix.
	 */
	static void printSolutionWithInfo(Solution sol) throws COptQuestException{		
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(sol.hashCode());
		sb.append("): ");
		while(sb.length() < 10)
			sb.insert(0, ' ');

		StringBuffer sbS = new StringBuffer();
		sbS.append("\n                    Objective: ");
		sbS.append(sol.getObjectiveValue());
		sbS.append("/");
		sbS.append(sol.getPenalizedObjective());
		while( sbS.length() < 100)
			sbS.append(' ');
		sbS.append("\n");
		// sol.getTag() must not be null here, or this call fails.
		printSolution(sol, sol.getTag().describe() + sb.toString(), sbS.toString());
	}
	
	/**
	 * Prints the solution, then whichever of the two related solutions is not null.
	 */
	static void printPermutation(Solution sol, Solution sol1, Solution sol2) throws COptQuestException{
		print("Solution      :");
		printSolutionWithInfo(sol);
		if (sol1 != null){
			print("    Solution 1:");
			printSolutionWithInfo(sol1);			
		}
		if (sol2 != null){
			print("    Solution 2:");
			printSolutionWithInfo(sol2);			
		}
	}
	
	
	static void dispose(){
		if (writer != null){
			try {
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void printStackTrace(Throwable e) {
	}

	/**
	 * Called lazily by each writing method, so the file is only opened on the first write.
	 */
	private static void setWriter() throws Exception{
			writer = new FileHandler("debug.txt", 1);
	}
	
	private static FileHandler writer = null; 
	private final static boolean m_debug = false;
	
}
