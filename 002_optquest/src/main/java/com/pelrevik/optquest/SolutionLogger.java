/*
 * Formats solutions for output; printing goes through printMessage, printLine, printArray and
 * printSolutionEntry, whose bodies are empty, so nothing is written.
 */
package com.pelrevik.optquest;

class SolutionLogger {

	private static CFileHandler logFile = null;

	static void printMessage(String s) {
	}

	static void printLine(String s) {
	}

	static void printArray(double x[]) {
	}

	static void printSolution(Solution S) {
		printSolutionEntry(S, "", "\n");
	}

	static void printSolutionEntry(Solution S, String s1, String s2) {
	}

	static void printResults(SolutionReport r) {
		printArray(r.values);
		if (r.extraValues != null)
			printArray(r.extraValues);
	}

	static void printSolutions(SolutionList2 L) {
		for (int i = 0; i < L.size(); i++)
			printSolutionSummary(L.getSolution(i));
	}

	static void printSolutionSummary(Solution S) {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(S.getId());
		sb.append("): ");

		// Left-pads the id tag to 10 characters, e.g. "(7): " gets five leading spaces.
		while (sb.length() < 10)
			sb.insert(0, ' ');

		StringBuffer s2 = new StringBuffer();

		s2.append("\n                    Objective: ");
		s2.append(S.getObjective());
		s2.append("/");
		s2.append(S.getMetric());

		while (s2.length() < 100)
			s2.append(' ');

		s2.append("\n");

		// The prefix is the bit label followed by the padded id; the suffix is the
		// objective/metric line padded to 100 characters.
		printSolutionEntry(S, S.getBits().getLabel() + sb.toString(), s2.toString());
	}

}
