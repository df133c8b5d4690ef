package com.pelrevik.optquest;

import java.util.ArrayList;

class Taguchi {

    Taguchi(CommonUtils def) {
        // The number of factors needed is the number of type 10 variables at construction time.
        nDoeVariables = def.getVariablesByType(10).size();
        // The two-level orthogonal arrays L4 to L128: in row r, column c holds the parity of the
        // bits that r and c share.
        for (int runs = 4; runs <= 128; runs *= 2) {
            DOEExperiment exp = new DOEExperiment(runs - 1, 2, false);
            for (int r = 0; r < runs; r++) {
                StringBuilder row = new StringBuilder();
                for (int c = 1; c < runs; c++)
                    row.append(Integer.bitCount(r & c) % 2);
                exp.addExperiment(row.toString());
            }
            experiments.add(exp);
        }
    }

    /**
     * Preference order: an exact match on factors and levels ends the search at once. Next comes
     * the fewest extra factors with the same levels. Last comes an experiment with both more
     * factors and more levels. Returns null when nothing has at least the needed factors.
     */
    DOEExperiment findBest(int levels) {

        int e, bestNumFactors, bestNumLevels;

        // If an experiment was provided where the levels and factors are
        // greater than or equal to the ones we need ...
        DOEExperiment best = null;
        bestNumFactors = Integer.MAX_VALUE;
        bestNumLevels = Integer.MAX_VALUE;
        for (e = 0; e < experiments.size(); e++) {
            DOEExperiment exp = experiments.get(e);
            if ((exp.factors == nDoeVariables) && (exp.levels == levels)) {
                best = exp;
                break;
            } else if ((exp.factors > nDoeVariables) && (exp.levels == levels)) {
                if (exp.factors < bestNumFactors) {
                    best = exp;
                    bestNumFactors = exp.factors;
                    bestNumLevels = exp.levels;
                }
            } else if ((exp.factors > nDoeVariables) && (exp.levels > levels) && (exp.factors <= bestNumFactors) && (exp.levels <= bestNumLevels)) {
                best = exp;
                bestNumFactors = exp.factors;
                bestNumLevels = exp.levels;
            }
        }

        // If we found something ...
        if (best != null) {
            // The stored experiment is not altered; a trimmed copy is returned.
            best = modifyExperiment(best, levels);
        }

        return best;
    }

    protected ArrayList<DOEExperiment> experiments = new ArrayList<>();
    private int nDoeVariables;

    // Modifies an experiment based upon the number of factors and levels we need
    private DOEExperiment modifyExperiment(DOEExperiment exp, int levels) {

        // Create the new experiment
        DOEExperiment newExp = new DOEExperiment(exp.factors, exp.levels, exp.spaced);

        // For each solution in the experiment ...
        for (int s = 0; s < exp.getNumberOfExperiments(); s++) {
            // Get the experiment
            String str = exp.getExperiment(s);

            // If there are more factors than what we need ...
            if (exp.factors > nDoeVariables) {
                // Truncate each row in the experiment
                if (exp.spaced) {
                    // Spaced rows hold one token per factor separated by single spaces, and only
                    // the first nDoeVariables tokens are kept.
                    String[] parts = str.split(" ");
                    str = "";
                    for (int p = 0; p < nDoeVariables; p++) {
                        if (p > 0) {
                            str += " ";
                        }
                        str += parts[p];
                    }
                } else {
                    // Unspaced rows use one character per factor, so the prefix keeps the first
                    // nDoeVariables factors.
                    str = str.substring(0, nDoeVariables);
                }
            }

            // If there are more levels than what we need ...
            if (exp.levels > levels) {
                // Replace each level above what we need with a value of 0 (which we know is available)
                if (exp.spaced) {
                    String[] parts = str.split(" ");
                    for (int p = 0; p < parts.length; p++) {
                        // Any level at or above the needed count is mapped to 0, which always
                        // exists.
                        if (Integer.parseInt(parts[p]) >= levels) {
                            parts[p] = "0";
                        }
                    }
                    str = "";
                    for (int p = 0; p < parts.length; p++) {
                        if (p > 0) {
                            str += " ";
                        }
                        str += parts[p];
                    }
                } else {
                    for (int c = 0; c < str.length(); c++) {
                        // The unspaced form assumes single-digit levels. With levels 3, any
                        // character from '3' upward becomes '0', so "0312" turns into "0012".
                        if (str.charAt(c) >= (int) '0' + levels) {
                            String before = "";
                            if (c > 0) {
                                before = str.substring(0, c);
                            }
                            String after = str.substring(c + 1, str.length());
                            str = before + "0" + after;
                        }
                    }
                }
            }

            // Add the modified experiment
            newExp.addExperiment(str);
        }

        // Remove possible duplicates caused by modifying the experiment
        newExp.removeDuplicates();

        // Return the result
        return newExp;
    }

}
