/*
 * Judges whether a list of replication results is precise enough. computeErrorBound takes a
 * t-table value chosen by level and result count, multiplies it by the stdDev aggregation's value
 * over the results, and divides by the square root of the count. isWithinErrorBound accepts the
 * list when that bound does not exceed errorPercent times the absolute value of the mean
 * aggregation. The static errorBound repeats the computation for a level passed in, without an
 * instance, and toSettingsString writes the three settings as XML.
 */
package com.pelrevik.optquest;

import java.util.List;

class ReplicationConfidence {
    /**
     * The values validate accepts for tails; tails is checked and written to XML but does not
     * enter the bound computation.
     */
    static final int TAIL_ONE = 1;
    static final int TAIL_TWO = 2;

    private final int tails;
    /**
     * Levels 1 to 6 select columns 0 to 5 of the t-table.
     */
    static final int LEVEL_ONE = 1;
    static final int LEVEL_TWO = 2;

    static final int LEVEL_THREE = 3;

    static final int LEVEL_FOUR = 4;

    static final int LEVEL_FIVE = 5;

    static final int LEVEL_SIX = 6;

    private final int level;
    /**
     * A fraction, not a percent: 0.05 allows an error bound of up to 5% of the absolute mean, and
     * validate requires it strictly between 0 and 1.
     */
    private final double errorPercent;
    /**
     * Both aggregations are built once in the constructor and evaluated over each results list
     * passed in.
     */
    private ObjectiveAggregation mean;
    private ObjectiveAggregation stdDev;

    ReplicationConfidence(int tails, int level, double errorPercent) {
        this.tails = tails;
        this.level = level;
        this.errorPercent = errorPercent;
        this.mean = new ObjectiveAggregation(1);
        this.stdDev = new ObjectiveAggregation(4);
    }

    // CONSTRUCTION CHECK
	/*
	 * Checks the settings: tails must be either one or two, level must be between one and six,
	 * and the error percent must lie strictly between zero and one.
	 */
    void validate(ObjectiveAggregation mean)
            throws COptQuestException {
        // The checks run in this order, so only the first failing one is reported.
        if (tails != 1 && tails != 2)
            throw new COptQuestException(-15000);
        if (level < 1 || level > 6)
            throw new COptQuestException(-15001);
        if (errorPercent <= 0.0D || errorPercent >= 1.0D)
            throw new COptQuestException(-15002);
        else
            return;
    }

    int getTails() {
        return tails;
    }

    int getLevel() {
        return level;
    }

    double getErrorPercent() {
        return errorPercent;
    }

    // ERROR BOUND

    // determines if the error bound is within the error percent of the absolute mean
    boolean isWithinErrorBound(List<Double> results) {
        // Example: an absolute mean of 50 and errorPercent 0.05 give a limit of 2.5, so a bound of
        // 3.182 fails, while a bound equal to the limit passes. With a mean of zero, only a zero
        // bound passes.
        double errorBound = computeErrorBound(results);
        double meanValue = Math.abs(mean.evaluate(results));
        double upperBound = errorPercent * meanValue;
        if (errorBound > upperBound)
            return false;
        else
            return true;
    }

    // determines the error bound
    double computeErrorBound(List<Double> results) {
        double stddev = stdDev.evaluate(results);
        // With no results the divisor is zero, so the bound comes out infinite or NaN rather than
        // raising an exception.
        int numResults = results.size();
        // Example: 4 results, level 3 and a statistic of 2 give 3.182 * 2 / sqrt(4) = 3.182.
        double t = tCritical(level, numResults);
        double error = (t * stddev) / Math.sqrt(numResults);
        return error;
    }

    // static version taking the confidence level as an argument
    static double errorBound(List<Double> results, int level) {
        // Uses the same aggregation code as the stdDev field. level is not validated, so a value
        // outside 1 to 6 throws ArrayIndexOutOfBoundsException in tCritical.
        double stddev = ObjectiveAggregation.aggregate(4, 0.0D, results);
        int numResults = results.size();
        double t = tCritical(level, numResults);
        double error = (t * stddev) / Math.sqrt(numResults);
        return error;
    }

    // T-DISTRIBUTION
    private static double tCritical(int level, int sampleSize) {
        double t;
        // Rows 1 to 30 are picked by the degrees of freedom, the result count minus one, and
        // every larger count shares row 0. level must be 1 to 6 to index a column.
        int degreesOfFreedom = Math.max(sampleSize - 1, 0);
        // A single result also has zero degrees of freedom and so uses row 0.
        if (degreesOfFreedom > 30)
            t = tCriticalValues[0][level - 1];
        else
            t = tCriticalValues[degreesOfFreedom][level - 1];
        return t;
    }

    // the t-distribution critical values for determining the error bound
    private static double tCriticalValues[][] = {
            {
                    1.282D, 1.645D, 1.96D, 2.326D, 2.576D, 3.291D
            }, {
            3.078D, 6.314D, 12.706D, 31.821D, 63.657D, 636.619D
    }, {
            1.886D, 2.92D, 4.303D, 6.965D, 9.925D, 31.599D
    }, {
            1.638D, 2.353D, 3.182D, 4.541D, 5.841D, 12.924D
    }, {
            1.533D, 2.132D, 2.776D, 3.747D, 4.604D, 8.61D
    }, {
            1.476D, 2.015D, 2.571D, 3.365D, 4.032D, 6.869D
    }, {
            1.44D, 1.943D, 2.447D, 3.143D, 3.707D, 5.959D
    }, {
            1.415D, 1.895D, 2.365D, 2.998D, 3.499D, 5.408D
    }, {
            1.397D, 1.86D, 2.306D, 2.896D, 3.355D, 5.041D
    }, {
            1.383D, 1.833D, 2.262D, 2.821D, 3.25D, 4.781D
    }, {
            1.372D, 1.812D, 2.228D, 2.764D, 3.169D, 4.587D
    }, {
            1.363D, 1.796D, 2.201D, 2.718D, 3.106D, 4.437D
    }, {
            1.356D, 1.782D, 2.179D, 2.681D, 3.055D, 4.318D
    }, {
            1.35D, 1.771D, 2.16D, 2.65D, 3.012D, 4.221D
    }, {
            1.345D, 1.761D, 2.145D, 2.624D, 2.977D, 4.14D
    }, {
            1.341D, 1.753D, 2.131D, 2.602D, 2.947D, 4.073D
    }, {
            1.337D, 1.746D, 2.12D, 2.583D, 2.921D, 4.015D
    }, {
            1.333D, 1.74D, 2.11D, 2.567D, 2.898D, 3.965D
    }, {
            1.33D, 1.734D, 2.101D, 2.552D, 2.878D, 3.922D
    }, {
            1.328D, 1.729D, 2.093D, 2.539D, 2.861D, 3.883D
    }, {
            1.325D, 1.725D, 2.086D, 2.528D, 2.845D, 3.85D
    }, {
            1.323D, 1.721D, 2.08D, 2.518D, 2.831D, 3.819D
    }, {
            1.321D, 1.717D, 2.074D, 2.508D, 2.819D, 3.792D
    }, {
            1.319D, 1.714D, 2.069D, 2.5D, 2.807D, 3.768D
    }, {
            1.318D, 1.711D, 2.064D, 2.492D, 2.797D, 3.745D
    }, {
            1.316D, 1.708D, 2.06D, 2.485D, 2.787D, 3.725D
    }, {
            1.315D, 1.706D, 2.056D, 2.479D, 2.779D, 3.707D
    }, {
            1.314D, 1.703D, 2.052D, 2.473D, 2.771D, 3.69D
    }, {
            1.313D, 1.701D, 2.048D, 2.467D, 2.763D, 3.674D
    }, {
            1.311D, 1.699D, 2.045D, 2.462D, 2.756D, 3.659D
    }, {
            1.31D, 1.697D, 2.042D, 2.457D, 2.75D, 3.646D
    }
    };

    /**
     * Writes ConfidenceType, ConfidenceLevel and ConfidenceErrorPercent inside a
     * ConfidenceSettings element, with ConfidenceType carrying the tails value.
     */
    String toSettingsString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(XmlWriter.openElement("ConfidenceSettings"));
        sb.append(XmlWriter.tagAndValueString("ConfidenceType", Integer.toString(tails)));
        sb.append(XmlWriter.tagAndValueString("ConfidenceLevel", Integer.toString(level)));
        sb.append(XmlWriter.tagAndValueString("ConfidenceErrorPercent", Double.toString(errorPercent)));
        sb.append(XmlWriter.closeElement("ConfidenceSettings"));
        return sb.toString();
    }

}
