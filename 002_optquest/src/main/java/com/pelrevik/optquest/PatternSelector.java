/*
 * Holds pattern lists and picks the one that best fits the problem's variable count and a given
 * input count, then trims the chosen list to fit. findPattern takes an exact match at once,
 * otherwise the list with the fewest extra variables, and adjustPattern cuts each pattern to the
 * variable count and maps any input index at or above inputs to 0. Ordered patterns are
 * space-separated numbers, unordered ones one digit character per variable.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class PatternSelector {

	PatternSelector(ProblemDefinition p) {
		patterns = new ArrayList<>();

		problem = p;
	}

	UniqueStringList findPattern(int inputs) {
 
		UniqueStringList result = null;

		int early = Integer.MAX_VALUE;
		int late = Integer.MAX_VALUE;

		for (int i = 0; i < patterns.size(); i++) {
			UniqueStringList p = patterns.get(i);

			if (p.minCount == problem.variables.size() && p.maxCount == inputs) {
				result = p;

				break;
			}

			// Among lists with more variables but the same input count, the smallest minCount
			// wins.
			if (p.minCount > problem.variables.size() && p.maxCount == inputs) {
				if (p.minCount < early) {
					result = p;
					early = p.minCount;
					late = p.maxCount;

					continue;
				}
			}

			// Lists with extra inputs too are taken only when neither count exceeds the current
			// choice; a same-input choice is never replaced here, since its late equals inputs.
			if (p.minCount > problem.variables.size() && p.maxCount > inputs) {
				if (p.minCount <= early && p.maxCount <= late) {
					result = p;
					early = p.minCount;
					late = p.maxCount;
				}
			}
		}// for

		if (result != null)
			result = adjustPattern(result, inputs);

		return result;
	}

	UniqueStringList adjustPattern(UniqueStringList u, int inputs) {
		UniqueStringList result = new UniqueStringList(u.minCount, u.maxCount, u.ordered);

		for (int i = 0; i < u.size(); i++) {
			String pattern = u.get(i);

			// Keeps the first variables.size() entries, e.g. ordered "3 1 4 2" with 2 variables
			// becomes "3 1".
			if (u.minCount > problem.variables.size()) {
				if (u.ordered) {
					String[] elements = pattern.split(" ");

					pattern = "";

					for (int j = 0; j < problem.variables.size(); j++) {
						if (j > 0)
							pattern += " ";

						pattern += elements[j];
					}
				} else
					pattern = pattern.substring(0, problem.variables.size());
			}// if

			if (u.maxCount > inputs) {
				if (u.ordered) {
					String[] elements = pattern.split(" ");

					for (int j = 0; j < elements.length; j++) {
						int p = Integer.parseInt(elements[j]);

						if (p >= inputs)
							elements[j] = "0";
					}

					pattern = "";

					for (int j = 0; j < elements.length; j++) {
						if (j > 0)
							pattern += " ";

						pattern += elements[j];
					}
				} else {
					for (int j = 0; j < pattern.length(); j++) {
						int p = pattern.charAt(j);

						// 48 is the character code of '0', so digit characters compare by digit
						// value; with inputs 3, "2405" becomes "2000".
						if (p >= inputs + 48) {
							String temp = "";
							String temp2;

							if (j > 0)
								temp = pattern.substring(0, j);

							temp2 = pattern.substring(j + 1, pattern.length());

							pattern = temp + '0' + temp2;
						}// if
					}// for
				}
			}// if

			result.add(pattern);
		}// for

		// Mapping can make several patterns identical, so duplicates are dropped.
		result.removeDuplicates();

		return result;
	}

	ArrayList<UniqueStringList> patterns;

	ProblemDefinition problem;
}
