package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class containing some useful static methods to support statistical calculations.
 */ 
class Statistics
{
    /**
     * Sum() calculates and returns the total.
     * 
     *
     * @param   values  The array of values.
     *
     * @return  The total value.
     */
    static double Sum(double[] values)
    {
        // An empty array sums to 0.0.
        double result = 0.0;
        for (double val : values) {
            result += val;
        } 
        
        return result;
    }

    /**
     * Mean() calculates and returns the average of the values contained in the array of doubles starting 
     * at the specified beginning index and ending at the specified ending index.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     *
     * @return  The average of the specified values.
     */
    static double Mean(double[] input, int begIndex, int endIndex)
    {
        double result = 0.0;
        
        // Only a zero-length array is caught here. Otherwise begIndex..endIndex must lie inside
        // the array, and the range itself is not checked.
        if(input.length == 0)
            return 0.0;
        
        // The range is inclusive at both ends. For example, begIndex 2 and endIndex 5 give a count
        // of 4.
        int count = endIndex - begIndex + 1;
        for(int i = begIndex; i <= endIndex; i++)
            result += input[i];
        
        return result/count;
    }

    /**
     * Mean() calculates and returns the average of the values contained in the array of doubles.
     * 
     *
     * @param   input       The array of values.
     *
     * @return  The average of the input array.
     */
    static double Mean(double[] input)
    {
        // An empty array passes endIndex -1, and the length check above then returns 0.0.
        return Mean(input, 0, input.length - 1);
    }

    /**
     * Median() performs a Percentile Calculation to compute and return the median, AKA 50th percentile.
     *
     * @param   input       The values to be considered.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     *
     * @return  The median value.
     */
    static double Median(double[] input, int begIndex, int endIndex)
    {
        return Percentile(input, begIndex, endIndex, 0.5);
    }

    /**
     * Median() performs a Percentile Calculation to compute and return the median, AKA 50th percentile.
     * @param   input       The values to be considered.
     * @return  The median value.
     */
    static double Median(double[] input)
    {
        return Percentile(input, 0.5);
    }

    /**
     * Percentile() determines the Percentile value using linear-interpolation. This is the same 
     * algorithm used by Excel in the calculation of percentiles.
     * 
     *
     * @param   input       The values to be considered.
     * @param   begIndex	The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   percent     The indicated percentile (i.e. 0.20 for the 20th percentile)
     *
     * @return  The indicated percentile.
     */
    static double Percentile(double[] input, int begIndex, int endIndex, double percent)
    {
        double result = 0.0;
        
        // The range is copied into a list so that sorting leaves the caller's array in its
        // original order.
        ArrayList<Double> numbers = new ArrayList<>(endIndex - begIndex + 1);
        for(int i = begIndex; i <= endIndex; i++)
            numbers.add(input[i]);
        
        Collections.sort(numbers);
        
        // An empty range leaves the list empty, and the get calls below then throw
        // IndexOutOfBoundsException.
        int numValues = endIndex - begIndex + 1;
        // This is a 1-based fractional rank. With 5 values and percent 0.2, temp = 4*0.2 + 1 =
        // 1.8.
        double temp = (numValues - 1)*percent + 1.0;
        // For the non-negative ranks used here, rounding temp - 0.5 gives the floor of temp, so
        // weight stays in [0, 1). In the example, index1 = 1 and weight = 0.8.
        int index1 = (int)Math.round(temp - .5);
        double weight = temp - index1;        
        // convert the 1-based rank to a position in the sorted list
        index1--;
        int index2 = index1 + 1;
        // The clamps keep both positions inside the list at the ends of the range. With 5 values
        // and percent 1.0, index1 becomes 4 and index2 is clamped from 5 to 4, so weight 0 returns
        // the largest value.
        if(index1 < 0) index1 = 0;
        if(index1 > numValues - 1) index1 = numValues - 1;
        if(index2 < 0) index2 = 0;
        if(index2 > numValues - 1) index2 = numValues - 1;
        double value1 = numbers.get(index1);
        double value2 = numbers.get(index2);
        // This interpolates between neighbouring sorted values. With 5 values and percent 0.2, the
        // result is 0.2*v[0] + 0.8*v[1].
        result = value1 * (1.0 - weight) + value2 * weight;
        
        return result;
    }

    /**
     * Percentile() determines the Percentile value using linear-interpolation. This is the same 
     * algorithm used by Excel in the calculation of percentiles.
     * 
     *
     * @param   input       The values to be considered.
     * @param   percent     The indicated percentile (i.e. 0.20 for the 20th percentile)
     *
     * @return  The indicated percentile.
     */
    static double Percentile(double[] input, double percent)
    {
        return Percentile(input, 0, input.length - 1, percent);
    }

    /**
     * Probability() determines what percentage of the values in the input array is equal to 
     * or exceeds the specified target, depending on the selected direction of optimization.
     * 
     *
     * @param   input       The values to be considered.
     * @param   begIndex	The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   target      The target value.
     * @param   maximize    If true, the probability shall be calculated with respect to exceeding
     *                      or matching the target value. If false, the probability shall be calculated 
     *                      with respect to falling to the target value or lower.
     *
     * @return  The probability of matching or exceeding the specified target value.
     */
    static double Probability(double[] input, int begIndex, int endIndex, double target, boolean maximize)
    {
        int count = 0;
        int numValues = endIndex - begIndex + 1;
        // An empty or reversed range returns 0.0 instead of dividing by zero.
        if(numValues <= 0)
            return 0.0;
        
        for(int i = begIndex; i <= endIndex; i++)
        {
            // Both comparisons are inclusive, so a value equal to the target counts in either
            // direction.
            if(maximize)
            {
                if(input[i] >= target)
                    count++;
            }
            else
            {
                if(input[i] <= target)
                    count++;
            }
        }
        // The result is a fraction in [0, 1]. For example, 3 of 4 values meeting the target gives
        // 0.75.
        return ((double)count)/((double)numValues);
    }

    /**
     * Probability() determines what percentage of the values in the input array is equal to 
     * or exceeds the specified target, depending on the selected direction of optimization.
     * 
     *
     * @param   input       The values to be considered.
     * @param   target      The target value.
     * @param   maximize    If true, the probability shall be calculated with respect to exceeding
     *                      or matching the target value. If false, the probability shall be calculated 
     *                      with respect to falling to the target value or lower.
     *
     * @return  The probability of matching or exceeding the specified target value.
     */
    static double Probability(double[] input, double target, boolean maximize)
    {
        return Probability(input, 0, input.length - 1, target, maximize);
    }

    /**
     * ProbabilityGE() determines what percentage of the values in the input array is greater than 
     * or equal to the specified target value.
     * 
     *
     * @param   input       The values to be considered.
     * @param   begIndex	The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   target      The target value.
     *
     * @return  The probability of matching or exceeding the specified target value.
     */
    static double ProbabilityGE(double[] input, int begIndex, int endIndex, double target)
    {
        int count = 0;
        int numValues = endIndex - begIndex + 1;
        // An empty or reversed range returns 0.0 instead of dividing by zero.
        if(numValues <= 0)
            return 0.0;
        
        for(int i = begIndex; i <= endIndex; i++)
        {
            if(input[i] >= target)
                count++;
        }
        return ((double)count)/((double)numValues);
    }

    /**
     * ProbabilityGE() determines what percentage of the values in the input array is greater than 
     * or equal to the specified target value.
     * 
     *
     * @param   input       The values to be considered.
     * @param   target      The target value.
     *
     * @return  The probability of matching or exceeding the specified target value.
     */
    static double ProbabilityGE(double[] input, double target)
    {
        return ProbabilityGE(input, 0, input.length - 1, target);
    }

    /**
     * ProbabilityLE() determines what percentage of the values in the input array is equal to 
     * or less than the specified target value.
     * 
     *
     * @param   input       The values to be considered.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   target      The target value.
     *
     * @return  The probability of matching or falling below the specified target value.
     */
    static double ProbabilityLE(double[] input, int begIndex, int endIndex, double target)
    {
        int count = 0;
        int numValues = endIndex - begIndex + 1;
        // An empty or reversed range returns 0.0 instead of dividing by zero.
        if(numValues <= 0)
            return 0.0;
        
        for(int i = begIndex; i <= endIndex; i++)
        {
            if(input[i] <= target)
                count++;
        }
        return ((double)count)/((double)numValues);
    }

    /**
     * ProbabilityLE() determines what percentage of the values in the input array is equal to 
     * or less than the specified target value.
     * 
     *
     * @param   input       The values to be considered.
     * @param   target      The target value.
     *
     * @return  The probability of matching or falling below the specified target value.
     */
    static double ProbabilityLE(double[] input, double target)
    {
        return ProbabilityLE(input, 0, input.length - 1, target);
    }

    /**
     * StandardDeviation() calculates and returns the standard deviation of the values contained in the 
     * indicated portion of the array of doubles.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex	The first index to consider.
     * @param   endIndex    The last index to include.
     *
     * @return  The standard deviation of the specified values.
     */
    static double StandardDeviation(double[] input, int begIndex, int endIndex)
    {
        // This uses the n-1 sample variance, so a range of fewer than two values yields 0.0.
        double result = sampleVariance(input, begIndex, endIndex);
        return Math.sqrt(result);
    }

    /**
     * StandardDeviation() calculates and returns the standard deviation of the values contained in the 
     * indicated array of doubles.
     * 
     *
     * @param   input       The array of values.
     *
     * @return  The standard deviation of the specified values.
     */
    static double StandardDeviation(double[] input)
    {
        return StandardDeviation(input, 0, input.length - 1);
    }

    /**
     * StandardDeviation() calculates and returns the standard deviation of the values contained in the 
     * array of doubles with the specified mean.
     * 
     *
     * @param   input       The array of values.
     * @param   mean       A known mean of the values contained in the array.
     *
     * @return  The standard deviation of the specified values.
     */
    static double StandardDeviation(double[] input, double mean)
    {
        double var = variance(input, mean);
        // Taking the absolute value keeps a slightly negative variance, caused by rounding in the
        // sum-of-squares formula, from making sqrt return NaN.
        return Math.sqrt(Math.abs(var));
    }

    /**
     * sampleVariance() calculates and returns the sample variance of the values contained in the 
     * indicated portion of the array of doubles.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex	The first index to consider.
     * @param   endIndex    The last index to include.
     *
     * @return  The sample variance of the specified values.
     */
    static double sampleVariance(double[] input, int begIndex, int endIndex)
    {

        double sumOfSquares = 0.0;
        double sum = 0.0;
        int numValues = endIndex - begIndex + 1;

        // A range of zero or one value, or a reversed range, returns 0.0 and the loop is skipped.
        if (numValues <= 1) {
            return 0.0; //need at least two values to do variance
        }

        for (int i = begIndex; i <= endIndex; i++) {
            sumOfSquares += input[i] * input[i];
            sum += input[i];
        }
        // This is the one-pass form (sum of x² - (sum of x)²/n) / (n-1). For 1, 2, 3: 14 - 36/3 =
        // 2, and 2/2 = 1.
        double temp = sum * sum / numValues;
        double result = sumOfSquares - temp;
        result /= (numValues - 1);

        return result;
    }

    /**
     * variance() calculates and returns the variance of the values contained in the 
     * indicated array of doubles.
     * 
     *
     * @param   input       The array of values.
     *
     * @return  The variance of the specified values.
     */
    static double variance(double[] input)
    {
        // An empty array passes endIndex -1, which gives numValues 0 and a result of 0.0.
        return sampleVariance(input, 0, input.length - 1);
    }

    /**
     * variance() calculates and returns the variance of the values contained in the 
     * array of doubles with the specified mean.
     * 
     *
     * @param   input       The array of values.
     * @param   mean       A known mean of the values contained in the array.
     *
     * @return  The variance of the specified values.
     */
    static double variance(double[] input, double mean)
    {
        
        int NumberOfObservations = input.length;
                
        double SumRiSquared = 0.0;
        double SumRi = 0.0;
    
        for (int i = 0; i < NumberOfObservations; i++) {
            SumRiSquared += input[i] * input[i];
            SumRi += input[i];
        }

        double var;
        // Zero or one observation gives 0.0. The sums are computed first, but they are not used in
        // that case.
        if (NumberOfObservations <= 1) {
            var = 0.0; //need at least two values to do variance
        } else {
            double temp = SumRi * SumRi / NumberOfObservations;
            var = SumRiSquared - temp;
            // n*var / (n*(n-1)) reduces to var/(n-1), the same sample variance sampleVariance
            // gives over the whole array.
            var = NumberOfObservations * var / ((double) NumberOfObservations * (NumberOfObservations - 1));
        }

        return var;
    }
    
    /**
     * Semi1Variance() calculates and returns the lower semi-variance of a sequence of values.
     * This is the average of the squared differences between each value below the mean and the 
     * calculated mean.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-variance of the specified values.
     */
    static double Semi1Variance(double[] input, int begIndex, int endIndex, double mean)
    {
        
        double result = 0.0;
        // The divisor is n-1 over every value in the range. Values at or above the mean add
        // nothing to the sum. For 1, 2, 3 with mean 2, the result is 1/2 = 0.5.
        int numValues = endIndex - begIndex + 1;
        if(numValues <= 1)
            return 0.0;
        
        for(int i = begIndex; i <= endIndex; i++) {
            // Values exactly equal to the mean are excluded, but they add zero anyway.
            if(input[i] < mean) {
                result += (mean - input[i])*(mean - input[i]);
            }
        }

        
        return result/(numValues - 1);
    }

    /**
     * Semi1Variance() calculates and returns the lower semi-variance of a sequence of values.
     * This is the average of the squared differences between each value below the mean and the 
     * calculated mean.
     * 
     *
     * @param   input       The array of values.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-variance of the specified values.
     */
    static double Semi1Variance(double[] input, double mean)
    {
        
        return Semi1Variance(input, 0, input.length - 1, mean);
    }

    /**
     * Semi2Variance() calculates and returns the lower semi-variance of a sequence of values.
     * This is the average of the squared differences between each value below the mean and the 
     * calculated mean, taken over only the values below the mean.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-variance of the specified values.
     */
    static double Semi2Variance(double[] input, int begIndex, int endIndex, double mean)
    {
        
        double result = 0.0;
        int numValues = endIndex - begIndex + 1;
        if(numValues <= 1)
            return 0.0;

        // Also count the number of values below the mean
        numValues = 0;
        for(int i = begIndex; i <= endIndex; i++) {
            if(input[i] < mean) {
                result += (mean - input[i])*(mean - input[i]);
                numValues++;
            }
        }

        // Fewer than two values below the mean give 0.0. For 1, 2, 3 with mean 2, only one value
        // is below, so the result is 0.0.
        if(numValues <= 1)
            return 0.0;
        
        return result/(numValues - 1);
    }

    /**
     * Semi2Variance() calculates and returns the lower semi-variance of a sequence of values.
     * This is the average of the squared differences between each value below the mean and the 
     * calculated mean, taken over only the values below the mean.
     * 
     *
     * @param   input       The array of values.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-variance of the specified values.
     */
    static double Semi2Variance(double[] input, double mean)
    {
        
        return Semi2Variance(input, 0, input.length - 1, mean);
    }

    /**
     * Semi1StdDev() calculates and returns the lower semi-standard deviation of a sequence of values.
     * This is the standard deviation of the differences between all values below the mean and the 
     * calculated mean.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-standard deviation for the specified values.
     */
    static double Semi1StdDev(double[] input, int begIndex, int endIndex, double mean)
    {
        
        double result = Semi1Variance(input, begIndex, endIndex, mean);
        return Math.sqrt(result);
    }

    /**
     * Semi1StdDev() calculates and returns the lower semi-standard deviation of a sequence of values.
     * This is the standard deviation of the differences between all values below the mean and the 
     * calculated mean.
     * 
     *
     * @param   input       The array of values.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-standard deviation for the specified values.
     */
    static double Semi1StdDev(double[] input, double mean)
    {
        
        return Semi1StdDev(input, 0, input.length - 1, mean);
    }

    /**
     * Semi2StdDev() calculates and returns the semi-standard deviation of a sequence of values
     * based on Semi2Variance(), i.e. taken over only the values below the mean.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-standard deviation for the specified values.
     */
    static double Semi2StdDev(double[] input, int begIndex, int endIndex, double mean)
    {
        
        double result = Semi2Variance(input, begIndex, endIndex, mean);
        return Math.sqrt(result);
    }

    /**
     * Semi2StdDev() calculates and returns the semi-standard deviation of a sequence of values
     * based on Semi2Variance(), i.e. taken over only the values below the mean.
     * 
     *
     * @param   input       The array of values.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi-standard deviation for the specified values.
     */
    static double Semi2StdDev(double[] input, double mean)
    {
        
        return Semi2StdDev(input, 0, input.length - 1, mean);
    }

    /**
     * CoefficientOfVariation() calculates and returns the Coefficient of Variation for the 
     * indicated sequence of values. The Coefficient of Variation is calculated as the standard 
     * deviation divided by the mean. This will normalize the standard deviation and allow for 
     * comparison of variance between distributions with significantly different means.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     *
     * @return  The coefficient of variation for the specified values.
     */
    static double CoefficientOfVariation(double[] input, int begIndex, int endIndex)
    {
        
        // The mean is recomputed over the same range. A mean within EPSILON (1e-5) of zero
        // returns 0.0 instead of dividing by it.
        double mean = Mean(input, begIndex, endIndex);
        if(CommonUtils.isNearlyEqual(mean, 0.0))
            return 0.0;
        
        double stddev = StandardDeviation(input, begIndex, endIndex);

        // The sign follows the mean, so a negative mean gives a negative coefficient.
        return stddev / mean;
    }

    /**
     * CoefficientOfVariation() calculates and returns the Coefficient of Variation for the 
     * indicated sequence of values. The Coefficient of Variation is calculated as the standard 
     * deviation divided by the mean. This will normalize the standard deviation and allow for 
     * comparison of variance between distributions with significantly different means.
     * 
     *
     * @param   input       The array of values.
     *
     * @return  The coefficient of variation for the specified values.
     */
    static double CoefficientOfVariation(double[] input)
    {
        
        return CoefficientOfVariation(input, 0, input.length - 1);
    }

    /**
     * Semi1CoefficientOfVariation() calculates and returns the Coefficient of Variation for the 
     * indicated sequence of values below the mean. The Coefficient of Variation is calculated as the standard 
     * deviation divided by the mean. This will normalize the standard deviation and allow for 
     * comparison of variance between distributions with significantly different means.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The lower coefficient of variation for the specified values.
     */
    static double Semi1CoefficientOfVariation(double[] input, int begIndex, int endIndex, double mean)
    {
        
        // A mean within EPSILON (1e-5) of zero returns 0.0 instead of dividing by it. The
        // result takes the sign of the mean.
        if(CommonUtils.isNearlyEqual(mean, 0.0))
            return 0.0;
        
        double semiSD = Semi1StdDev(input, begIndex, endIndex, mean);

        return semiSD / mean;
    }

    /**
     * Semi1CoefficientOfVariation() calculates and returns the Coefficient of Variation for the 
     * indicated sequence of values below the mean. The Coefficient of Variation is calculated as the standard 
     * deviation divided by the mean. This will normalize the standard deviation and allow for 
     * comparison of variance between distributions with significantly different means.
     * 
     *
     * @param   input       The array of values.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The lower coefficient of variation for the specified values.
     */
    static double Semi1CoefficientOfVariation(double[] input, double mean)
    {
        
        return Semi1CoefficientOfVariation(input, 0, input.length - 1, mean);
    }

    /**
     * Semi2CoefficientOfVariation() calculates and returns the Coefficient of Variation for the 
     * indicated sequence of values, based on Semi2StdDev(). The Coefficient of Variation is calculated as the standard 
     * deviation divided by the mean. This will normalize the standard deviation and allow for 
     * comparison of variance between distributions with significantly different means.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi coefficient of variation for the specified values.
     */
    static double Semi2CoefficientOfVariation(double[] input, int begIndex, int endIndex, double mean)
    {
        
        // A mean within EPSILON (1e-5) of zero returns 0.0 instead of dividing by it. The
        // result takes the sign of the mean.
        if(CommonUtils.isNearlyEqual(mean, 0.0))
            return 0.0;
        
        double semiSD = Semi2StdDev(input, begIndex, endIndex, mean);

        return semiSD / mean;
    }

    /**
     * Semi2CoefficientOfVariation() calculates and returns the Coefficient of Variation for the 
     * indicated sequence of values, based on Semi2StdDev(). The Coefficient of Variation is calculated as the standard 
     * deviation divided by the mean. This will normalize the standard deviation and allow for 
     * comparison of variance between distributions with significantly different means.
     * 
     *
     * @param   input       The array of values.
     * @param   mean        The mean of the values specified by the indices.
     *
     * @return  The semi coefficient of variation for the specified values.
     */
    static double Semi2CoefficientOfVariation(double[] input, double mean)
    {
        
        return Semi2CoefficientOfVariation(input, 0, input.length - 1, mean);
    }

    /**
     * Min() calculates and returns the smallest element in the given array of doubles.
     * 
     *
     * @param   input       The array of values.
     *
     * @return  The smallest element in the given array of doubles.
     */
    static double Min(double[] input)
    {
        
        return Min(input, 0, input.length - 1);
    }

    /**
     * Min() calculates and returns the smallest element in the given array of doubles 
     * between the specified first and last indices.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     *
     * @return  The smallest element in the given array of doubles.
     */
    static double Min(double[] input, int begIndex, int endIndex)
    {
        // Starting at Double.MAX_VALUE means any finite element replaces it. An empty array
        // returns 0.0, but a reversed range on a non-empty array returns Double.MAX_VALUE.
        double result = Double.MAX_VALUE;
        if(input.length == 0)
            return 0.0;
        
        for(int i = begIndex; i <= endIndex; i++)
        {
            if(input[i] < result)
                result = input[i];
        }
        return result;
    }

    /**
     * Max() calculates and returns the biggest element in the given array of doubles.
     * 
     *
     * @param   input       The array of values.
     *
     * @return  The biggest element in the given array of doubles.
     */
    static double Max(double[] input)
    {
        
        return Max(input, 0, input.length - 1);
    }

    /**
     * Max() calculates and returns the biggest element in the given array of doubles 
     * between the specified first and last indices.
     * 
     *
     * @param   input       The array of values.
     * @param   begIndex    The first index to consider.
     * @param   endIndex    The last index to include.
     *
     * @return  The biggest element in the given array of doubles.
     */
    static double Max(double[] input, int begIndex, int endIndex)
    {
        // This starts at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
        // double, not the most negative one. An empty array returns 0.0, but a reversed range on a
        // non-empty array returns -Double.MAX_VALUE.
        double result = -Double.MAX_VALUE;
        if(input.length == 0)
            return 0.0;
        
        for(int i = begIndex; i <= endIndex; i++)
        {
            if(input[i] > result)
                result = input[i];
        }
        return result;
    }
}
