/*
 * Holds string constants naming two metadata keys; the private constructor blocks instantiation.
 */
package com.pelrevik.optquest.heatmap;

/**
 * Utility class which defines metadata definitions
 */
public final class COptQuestKrigMetadata {

    public static String CANDIDATES = "KrigSamplingFactory/Candidates";
    public static String SIMILAR_PROBLEMS = "KrigSamplingFactory/SimilarProblems";

    private COptQuestKrigMetadata() {
    }

}
