package com.pelrevik.optquest;

import java.util.List;

/**
  *       The ConfidenceSettings class encapsulates the information used to
 *      calculate the OptQuest confidence level and sequential simulation
 *      scheme.  The confidence level of a model is a measure of the
 *      statistical accuracy of the simulation output. All statistical
 *      calculations are based on the overall Objective Function of the
 *      model.
 */
class ConfidenceSettings {

    static final int CONFIDENCE_TYPE1 = 1;
    static final int CONFIDENCE_TYPE2 = 2;
    private final int confidenceType;

    static final int CONFIDENCE_PCT80 = 1;
    static final int CONFIDENCE_PCT90 = 2;
    static final int CONFIDENCE_PCT95 = 3;
    static final int CONFIDENCE_PCT98 = 4;
    static final int CONFIDENCE_PCT99 = 5;
    static final int CONFIDENCE_PCT99_9 = 6;
    private final int confidenceLevel;
    private final double errPercent;
    private ReplicationStatistic meanStatistic;
    /**
     * Both statistics always use the same number codes, 1 and 4.
     */
    private ReplicationStatistic stdDevStatistic;

 
    /**
     * Construct a ConfidenceSettings
     * 
     * @param confidenceType
     * @param confidenceLevel
     * @param errPercent
     */
    ConfidenceSettings(int confidenceType, int confidenceLevel, double errPercent) {
        this.confidenceType = confidenceType;
        this.confidenceLevel = confidenceLevel;
        this.errPercent = errPercent;
        // statistic type 1 is the mean, type 4 the standard deviation
        this.meanStatistic = new ReplicationStatistic(1);
        this.stdDevStatistic = new ReplicationStatistic(4);
    }

    /**
     * Checks that the confidence settings are valid.
     *
     * @param repStat
     */
    void checkConfidenceSettings(ReplicationStatistic repStat) throws COptQuestException {
        // Error codes -15000 to -15002 identify which setting is out of range.
        if (confidenceType != CONFIDENCE_TYPE1 && confidenceType != CONFIDENCE_TYPE2) {
            throw new COptQuestException(-15000);
        }
        if (confidenceLevel < CONFIDENCE_PCT80 || confidenceLevel > CONFIDENCE_PCT99_9) {
            throw new COptQuestException(-15001);
        }

        // errPercent must lie strictly between 0 and 1.
        if (errPercent <= 0.0 || errPercent >= 1.0) {
            throw new COptQuestException(-15002);
        }
    }

    /**
     * Confidence calculation type
     *
     * @return
     */
    int getConfidenceType() {
        return confidenceType;
    }

    /**
     * Creates the XML representing the ConfidenceSettings object.
     *
     * @return
     */
    String toXML() {

        StringBuilder xml = new StringBuilder(256);

        xml.append(XmlWriter.openElement("ConfidenceSettings"));

        xml.append(XmlWriter.tagAndValueString("ConfidenceType",
                       Integer.toString(confidenceType)));

        xml.append(XmlWriter.tagAndValueString("ConfidenceLevel",
                        Integer.toString(confidenceLevel)));

        xml.append(XmlWriter.tagAndValueString("ConfidenceErrorPercent",
                        Double.toString(errPercent)));

        xml.append(XmlWriter.closeElement("ConfidenceSettings"));

        return xml.toString();
    }

    /**
     * Gets the confidence level for the current calculation.
     *
     * @return
     */
    int getConfidenceLevel() {
        return confidenceLevel;
    }

    /**
     * Get the allowed error as a fraction of the mean.
     *
     * @return
     */
    double getConfidenceErrorPercent() {
        return errPercent;
    }

    /**
     * Checks to see if the confidence level has been met.
     * @param replicationValues
     * @return
     */
    boolean metConfidence(List<Double> replicationValues) {
        double halfWidth = calculateConfidence(replicationValues);

        // The absolute mean is used so negative objectives still give a non-negative limit.
        double mean = Math.abs(meanStatistic.calculateValue(replicationValues));

        if (halfWidth > errPercent * mean) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Calculates the confidence value of the current replications
     * @param replicationValues
     *
     * @return
     */
    double calculateConfidence(List<Double> replicationValues) {
        double stdDev = stdDevStatistic.calculateValue(replicationValues);

        // An empty list gives row 0 with a zero divisor in the square root.
        int numReps = replicationValues.size();

        double coeff = ConfidenceCoefficient(confidenceLevel, numReps);

        return coeff * stdDev / Math.sqrt((double) numReps);
    }

    /**
     * Calculates the confidence interval for the half-width of the current values.
     *
     * @param replicationValues
     * @param confidenceLevel
     * @return
     */
    static double calculateConfidence(List<Double> replicationValues, int confidenceLevel) {
        double stdDev = ReplicationStatistic.calculateValue(4, 0.0, replicationValues);
        int numReps = replicationValues.size();
        double coeff = ConfidenceCoefficient(confidenceLevel, numReps);
        return coeff * stdDev / Math.sqrt((double) numReps);
    }

    /**
     * Lookup the correct confidence coefficient for the current values.
     *
     * @param level
     * @param replications
     */
    private static double ConfidenceCoefficient(int level, int replications) {
        int degreesOfFreedom = Math.max(replications - 1, 0);
        if (degreesOfFreedom > 30) {
            return OQConfidenceTable[0][level - 1];
        }
        else {
            return OQConfidenceTable[degreesOfFreedom][level - 1];
        }
    }

    //row 0 holds the large-sample values, rows 1..30 are indexed by degrees of freedom
    private static double[][] OQConfidenceTable = {
        {1.282,1.645,1.960,2.326,2.576,3.291 }, //inf
        {3.078,6.314,12.706,31.821,63.657,636.619 },  //1
        {1.886,2.920,4.303,6.965,9.925,31.599 }, //2
        {1.638,2.353,3.182,4.541,5.841,12.924 }, //3
        {1.533,2.132,2.776,3.747,4.604,8.610 }, //4
        {1.476,2.015,2.571,3.365,4.032,6.869 }, //5
        {1.440,1.943,2.447,3.143,3.707,5.959 }, //6
        {1.415,1.895,2.365,2.998,3.499,5.408 }, //7
        {1.397,1.860,2.306,2.896,3.355,5.041 }, //8
        {1.383,1.833,2.262,2.821,3.250,4.781 }, //9
        {1.372,1.812,2.228,2.764,3.169,4.587 }, //10
        {1.363,1.796,2.201,2.718,3.106,4.437 }, //11
        {1.356,1.782,2.179,2.681,3.055,4.318 }, //12
        {1.350,1.771,2.160,2.650,3.012,4.221 }, //13
        {1.345,1.761,2.145,2.624,2.977,4.140 }, //14
        {1.341,1.753,2.131,2.602,2.947,4.073 }, //15
        {1.337,1.746,2.120,2.583,2.921,4.015 }, //16
        {1.333,1.740,2.110,2.567,2.898,3.965 }, //17
        {1.330,1.734,2.101,2.552,2.878,3.922 }, //18
        {1.328,1.729,2.093,2.539,2.861,3.883 }, //19
        {1.325,1.725,2.086,2.528,2.845,3.850 }, //20
        {1.323,1.721,2.080,2.518,2.831,3.819 }, //21
        {1.321,1.717,2.074,2.508,2.819,3.792 }, //22
        {1.319,1.714,2.069,2.500,2.807,3.768 }, //23
        {1.318,1.711,2.064,2.492,2.797,3.745 }, //24
        {1.316,1.708,2.060,2.485,2.787,3.725 }, //25
        {1.315,1.706,2.056,2.479,2.779,3.707 }, //26
        {1.314,1.703,2.052,2.473,2.771,3.690 }, //27
        {1.313,1.701,2.048,2.467,2.763,3.674 }, //28
        {1.311,1.699,2.045,2.462,2.756,3.659 }, //29
        {1.310,1.697,2.042,2.457,2.750,3.646 } //30
    };
    
}//end ConfidenceSettings
