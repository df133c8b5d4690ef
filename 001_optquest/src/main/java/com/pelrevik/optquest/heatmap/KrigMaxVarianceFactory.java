/*
 * Builds a kriging-based generator from the optimization definition, then on each findSolutions
 * call may re-optimize the kriging weights before asking it for solutions. initializeFactory must
 * run first, since findSolutions uses the generator it creates. It turns each variable that is not
 * user-controlled into a scaled dimension, places a latitude and its matching longitude side by
 * side, and takes candidates from user metadata or from a scaled quasi-random sequence. It also
 * builds a normalized spherical distance and one evaluator per mean objective.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestUserControlledVariable;
import com.pelrevik.optquest.COptQuestVariable;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.OptQuestDefinition;
import com.pelrevik.optquest.SolutionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KrigMaxVarianceFactory extends SolutionFactory {

    private KrigMaxVarianceGenerator primaryGenerator = null;
    /**
     * Solution count at the last weight optimization, used by the fixed-frequency schedule.
     */
    private int lastOptimization = 0;
    /**
     * Number of weight optimizations so far, used by the Fibonacci schedule.
     */
    private long optimizationCt = 0;

    public KrigMaxVarianceFactory(OptQuestDefinition optQuestDef) {
        super(optQuestDef);
    }

    public void initializeFactory() throws COptQuestException {

        // The maximum replication count is passed to the candidate set as its revisit limit.
        int maxRevisits = optQuestDef.getReplicationSettings().getMaximumReplications();

        COptQuestKrigUserDefinedCandidatePointSequence candidatePoints = null;
        // A missing entry, a failed lookup or a value of another type all leave candidatePoints
        // null, which selects generated quasi-random candidates below.
        try { candidatePoints= (COptQuestKrigUserDefinedCandidatePointSequence)this.optQuestDef.getCustomMetadata(COptQuestKrigMetadata.CANDIDATES); } catch (Exception e) { candidatePoints = null; }

        COptQuestKrigEvaluator bootstrapEvaluator = null;
        // In the same way, any failure here leaves the bootstrap evaluator null, which selects
        // plain evaluators.
        try    { bootstrapEvaluator = (COptQuestKrigEvaluator)this.optQuestDef.getCustomMetadata(COptQuestKrigMetadata.BOOTSTRAP); }
        catch (Exception e) { bootstrapEvaluator = null; }

        ArrayList<COptQuestVariable> allVars = this.optQuestDef.getAllVariables();

        // Map variable names to indices so latitude/longitude pairs can be matched
        Map<String, Integer> revLookup = new HashMap<>();
        for ( int iVariable = 0; iVariable < allVars.size(); iVariable++) {
            COptQuestVariable theVar = allVars.get(iVariable);
            // Only variables that are not user-controlled get an entry here and a dimension in the
            // next loop.
            if ( !(theVar instanceof COptQuestUserControlledVariable)) {
                String varName = theVar.GetName();
                revLookup.put(varName, iVariable);
            }
        }

        List<Integer> dimIdx = new ArrayList<Integer>();
        List<Double> lvarScaleOffset = new ArrayList<Double>();
        List<Double> lvarScaleRange = new ArrayList<Double>();
        List<Character> lvarType = new ArrayList<Character>();

        for (int iVariable = 0; iVariable < allVars.size(); iVariable++) {
            COptQuestVariable theVar = allVars.get(iVariable);
            if (!(theVar instanceof COptQuestUserControlledVariable)) {
                String varName = theVar.GetName();

                // A longitude whose matching latitude exists adds nothing here; it is added right
                // after that latitude, when the latitude is reached.
                if (varName.contains("-Longitude")) {
                    String otherName = varName.replace("-Longitude", "-Latitude");
                    Integer otherIdx = revLookup.get(otherName);
                    if ( otherIdx == null ) {
                        dimIdx.add(iVariable);
                        lvarScaleOffset.add(theVar.GetLowerBound());
                        double range = theVar.GetUpperBound() - theVar.GetLowerBound();
                        // A span below 0.00001, including a negative one, is replaced by 1, so no
                        // scale range passed on below is zero or negative.
                        if ( range < 0.00001) range = 1;
                        lvarScaleRange.add(range);
                        lvarType.add(' ');
                    }
                }
                else if (varName.contains("-Latitude")) {
                    String otherName = varName.replace("-Latitude", "-Longitude");
                    Integer otherIdx = revLookup.get(otherName);
                    if ( otherIdx == null ) {
                        dimIdx.add(iVariable);
                        lvarScaleOffset.add(theVar.GetLowerBound());
                        double range = theVar.GetUpperBound() - theVar.GetLowerBound();
                        if ( range < 0.00001) range = 1;
                        lvarScaleRange.add(range);
                        lvarType.add(' ');
                    }
                    else {
                        dimIdx.add(iVariable);
                        lvarScaleOffset.add(theVar.GetLowerBound());
                        double range = theVar.GetUpperBound() - theVar.GetLowerBound();
                        if ( range < 0.00001) range = 1;
                        lvarScaleRange.add(range);
                        lvarType.add('L');
                        COptQuestVariable otherVar = allVars.get(otherIdx);
                        dimIdx.add(otherIdx);
                        lvarScaleOffset.add(otherVar.GetLowerBound());
                        range = otherVar.GetUpperBound() - otherVar.GetLowerBound();
                        if ( range < 0.00001) range = 1;
                        lvarScaleRange.add(range);
                        lvarType.add('l');
                    }
                }
                else {
                    dimIdx.add(iVariable);
                    lvarScaleOffset.add(theVar.GetLowerBound());
                    double range = theVar.GetUpperBound() - theVar.GetLowerBound();
                    if ( range < 0.00001) range = 1;
                    lvarScaleRange.add(range);
                    lvarType.add(' ');
                }
            }
        }
        // Example: variables A, X-Longitude, X-Latitude give dimIdx [0, 2, 1] with types ' ', 'L',
        // 'l' and nDims 3, so dimIdx need not follow variable order.
        int nDims = dimIdx.size();

        double[] varScaleOffset = new double[nDims];
        double[] varScaleRange = new double[nDims];
        char[] varType = new char[nDims];

        for (int iDim = 0; iDim < nDims; iDim++) {
            varScaleOffset[iDim] = lvarScaleOffset.get(iDim);
            varScaleRange[iDim] = lvarScaleRange.get(iDim);
            varType[iDim] = lvarType.get(iDim);
        }

        IKrigCandidatePointSet candidates = null;
        if ( candidatePoints == null ) {
            IKrigCandidatePointSequence baseSequence = new KrigQuasiRandomCandidatePointSequence((nDims));
            // The base sequence is wrapped only when the problem is exactly one latitude/longitude
            // pair and nothing else.
            if ( nDims == 2 && varType[0] == 'L' && varType[1] == 'l')
                baseSequence = new KrigQuadraticBiasedCandidatePointSequence(baseSequence);
            // Range scaling gets the same per-dimension offsets and spans as the distance built
            // below.
            IKrigCandidatePointSequence sequence = new KrigRangeScaledCandidatePointSequence(baseSequence, varScaleRange, varScaleOffset);
            candidates = new KrigMonteCarloPointSet(sequence, 256, 4096, 1.01, maxRevisits, 1 );
        }
        else {
            COptQuestKrigUserDefinedCandidatePointSequence sequence= candidatePoints;
            // The user-supplied set is sized to the number of points the user gave.
            candidates = new KrigMonteCarloPointSet(sequence, sequence.size(), maxRevisits);
            varPrecision = 0; // Cannot specify precision
        }

        // The distance uses each dimension's offset, span and type tag, wrapped around a spherical
        // distance.
        IKrigDistance dist = new COptQuestKrigNormalizedDistance(varScaleOffset, varScaleRange, varType, new COptQuestKrigSphericalDistance(0.31831015504887655));
        COptQuestKrigFactory baseFactory = new COptQuestKrigFactory(dist);

        COptQuestHeatmapObjective hmObj = (COptQuestHeatmapObjective)optQuestDef.getObjective();
        COptQuestKrigEvaluator[] evaluator=new COptQuestKrigEvaluator[hmObj.GetObjectiveCount()/2]; //Create Krig Evaluator for only the Mean Values of the Objectives
        // With a bootstrap evaluator present, every objective gets a difference evaluator that
        // also holds it; either way, all evaluators share one base factory.
        if (bootstrapEvaluator==null){
            for (int e=0; e<evaluator.length; e++)
                evaluator[e]=new COptQuestKrigEvaluator(baseFactory);
        }else{
            for (int e=0; e<evaluator.length; e++)
                evaluator[e]=new COptQuestKrigDifferenceEvaluator(baseFactory, bootstrapEvaluator);
        }

        primaryGenerator = new KrigMaxVarianceGenerator(candidates, evaluator, dimIdx,optQuestDef,varPrecision);
    }

    @Override
    protected void findSolutions() throws COptQuestException {

        // When new solutions are switched off, neither weight optimization nor generation happens.
        if ( !optQuestDef.searchParams.generateNewSolutions ) return;

        KrigMaxVarianceGenerator engine = this.primaryGenerator;

        int nSolutions = optQuestDef.getQueueEvaluated().getNumberOfSolutions();

        boolean doWeightOptimization = false;
        // A non-negative frequency re-optimizes once that many solutions have been evaluated since
        // the last optimization, so 0 means every call. A negative one waits until the count
        // reaches 10 times the Fibonacci number F(optimizationCt + 2), so the gap between
        // optimizations keeps widening.
        if (searchParams.HEATMAP_WEIGHT_OPTIMIZE_FREQUENCY >= 0 ) doWeightOptimization = (nSolutions - this.lastOptimization) >= searchParams.HEATMAP_WEIGHT_OPTIMIZE_FREQUENCY;
        else doWeightOptimization = nSolutions >= 10 * getFib(this.optimizationCt + 2);

        if (doWeightOptimization) {
            // Both counters move only when an optimization runs, and that is what advances each
            // schedule.
            this.lastOptimization = nSolutions;
            this.optimizationCt++;
            engine.optimizeKrigWeights();
        }

        // Generation runs on every call, after the optional optimization.
        engine.generateSolutions();
    }

    @Override
    protected boolean isDone() {
        // Before initializeFactory the generator is null, so the factory does not report done.
        return this.primaryGenerator != null && !this.primaryGenerator.isValidGenerator();
    }

    /**
     * Fibonacci number F(i) from Binet's closed form, computed in doubles and floored to a long.
     */
    private long getFib(long i) {
        double root5 = Math.sqrt(5.0);
        double f = Math.pow((1. + root5) / 2, i);
        f -= Math.pow((1 - root5) / 2, i);
        f /= root5;
        return (long)Math.floor(f);
    }

    public KrigMaxVarianceGenerator getKrigMaxVarianceGenerator() { return primaryGenerator; }

}
