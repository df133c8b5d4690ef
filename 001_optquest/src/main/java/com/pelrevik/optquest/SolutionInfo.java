/*
 * Records how one candidate solution was produced and turns that record into text. Each instance
 * holds a generator code, an optional permutation code, the generator's iteration, and two kinds
 * of parent data: iterations appended one at a time through addReferenceSolution, and a snapshot
 * of every iteration in a reference set taken at construction. The two static switch methods map
 * the codes to labels. description() joins those labels with the numeric fields into one
 * comma-separated line, so every field must be set before it is called for the text to be
 * complete.
 */
package com.pelrevik.optquest;

import java.util.List;

//-------------------------------------------------------------------------------
/// Public interface for solution generator information.
///

//-------------------------------------------------------------------------------
public class SolutionInfo {
    /// Algorithms used to generate a solution
    public static final int HIGH = 1;
    public static final int MIDORIGINAL = 2;
    public static final int MIDMODIFIED = 3;
    public static final int LOW = 4;
    public static final int ZERO = 5;
    public static final int POPULATE = 6;
    public static final int CENTEROFGRAVITY = 7;
    public static final int HIGHLOWPERVARIABLE = 8;
    static final int ENUMERATION = 9;
    public static final int COMBINATION_1_2_B3_DP1 = 10;
    public static final int COMBINATION_1_2_B3_DN1 = 11;
    public static final int COMBINATION_1_2_B3_DN2 = 12;
    public static final int COMBINATION_2_1_B3_DN2 = 13;
    public static final int CROSSOVER = 14;
    public static final int BOUNDARY_1_2 = 15;
    static final int BOUNDARY_2_1 = 16;
    public static final int BOUNDARYFIXBOUNDS_1_2 = 17;
    static final int BOUNDARYFIXBOUNDS_2_1 = 18;
    static final int BOUNDARYFIXCONSTRAINTS_1_2 = 19;
    public static final int BOUNDARYFIXCONSTRAINTS_2_1 = 20;
    public static final int GRADIENTANALYSIS = 21;
    public static final int VARIABLESWAP = 22;
    public static final int REGRESSION = 23;
    public static final int OPTFOLIO_STARTING = 24;
    static final int SELECT_N_VARIABLES = 25;
    static final int ROUNDEDVALUES = 26;
    static final int USER_SUGGESTED = 27;
    public static final int DISCRETEVARIABLEMOVE = 28;
    static final int PORTFOLIOROUND = 29;
    static final int DOE = 30;
    static final int DOERULE1 = 31;
    static final int DOERULE2 = 32;
    static final int DOERULE3 = 33;
    static final int SAVEDSOLUTION = 34;
    static final int CROSSENTROPY = 35;
    static final int EXTREME = 36;
    public static final int GA_CROSSOVER_ARITHMETIC = 37;
    static final int GA_CROSSOVER_UNIFORM = 38;
    static final int GA_MUTATE_INVERTBINARY = 39;
    static final int GA_MUTATE_RANDOMDESIGN = 40;
    public static final int GA_MUTATE_CENTRALLIMITS = 41;
    public static final int GA_MUTATE_NORMAL = 42;
    public static final int GA_MUTATE_UNIFORM = 43;
    public static final int SPSA_GRADIENT1 = 44;
    public static final int SPSA_GRADIENT2 = 45;
    public static final int SPSA_NEXTLOCATION = 46;
    public static final int PSO = 47;
    static final int NELDERANDMEAD = 48;
    static final int LPGENERATED = 50;
    public static final int BISEARCH = 51;
    public static final int ELECTROMAGNETISM = 52;
    static final int DOELINEAR = 53;
    static final int DOENONLINEAR = 54;
    static final int DOEGRADIENT = 55;
    static final int MIDPOINT = 56;
    static final int BINARY_CM3 = 57;
    static final int BINARY_CM4 = 58;
    static final int BINARY_CM5 = 59;
    static final int BINARY_CM6 = 60;
    static final int BINARY_CM7 = 61;
    static final int BPOP_RANDOM = 62;
    static final int BPOP_HCOMPLEMENT = 63;
    static final int BPOP_SUBCOMPLEMENT = 64;
    static final int BPOP_SINGLE = 65;
    static final int KRIG = 66;
    public static final int KRIG_HEATMAP = 67;
    /**
     * Equal to the highest generator code, 67; the sequence skips 49, so this is the top code
     * rather than a count of the constants above.
     */
    public static final int NUMBER_OF_GENERATORS = KRIG_HEATMAP;
    /**
     * Permutation codes start at 1001, so they never clash with the generator codes; they are kept
     * in a separate field and looked up by permutationAlgorithmDescription.
     */
    static final int P_N_TO_ONE = 1001;
    static final int P_ONE_TO_N = 1002;
    static final int P_MIXED_ONE_TO_N = 1003;
    static final int P_RANDOM = 1004;
    static final int P_SCRAMBLE = 1005;
    static final int P_INVERT = 1006;
    static final int P_CROSSOVER = 1007;
    static final int P_CENTEROFGRAVITY = 1008;
    static final int P_SWAP = 1009;
    static final int P_VOTE_TT = 1010;						// Vote 1 Left to Right, 2 is Positional
    static final int P_VOTE_TF = 1011;
    static final int P_VOTE_FT = 1012;
    static final int P_VOTE_FF = 1013;
    static final int P_GA_ORDERCROSSOVER1 = 1014;
    static final int P_GA_MUTATE_REVERSESUBSEQ = 1015;
    static final int P_GA_MUTATE_MVANDINSERT = 1016;
    static final int P_GA_MUTATE_SWAP = 1017;
    static final int P_GA_ORDERCROSSOVER2 = 1018;
    static final int P_GA_PMX = 1019;
    static final int P_GA_CYCLE = 1020;
    static final int P_GA_POSITION = 1021;
    /**
     * The permutation codes are contiguous, so 1021 - 1001 + 1 gives 21 of them.
     */
    static final int NUMBER_OF_PGENERATORS = P_GA_POSITION - P_N_TO_ONE + 1;

    /// The default constructor does nothing.
    protected SolutionInfo() {
    }

    //-------------------------------------------------------------------------------
    /// This constructor sets the generating {@link #setAlgorithm(int) algorithm }.
    /// @param algorithm is the generating algorithm.
    ///
    //-------------------------------------------------------------------------------
    public SolutionInfo(int algorithm) {
        // Only the generator is set here: permutationAlgorithm stays -1, iteration stays 0 and
        // referenceSet stays null, so description() adds no permutation label and leaves the
        // reference set field empty.
        this.algorithm = algorithm;
    }

    /**
     * Also records a permutation code, which description() appends right after the generator
     * label.
     */
    SolutionInfo(int algorithm, int pAlgorithm) {
        this.algorithm = algorithm;
        this.permutationAlgorithm = pAlgorithm;
    }

    /**
     * Same as the two-code form, plus the iteration that description() prints after the labels.
     */
    SolutionInfo(int algorithm, int pAlgorithm, int iteration) {
        this.algorithm = algorithm;
        this.permutationAlgorithm = pAlgorithm;
        this.iteration = iteration;
    }

    //-------------------------------------------------------------------------------
    /// This constructor sets the reference Solution Manager to refSet (if refSet is not NULL).
    /// This is a convenience function that calls {@link #setReferenceSet(SolutionManager) setReferenceSet }().
    /// <param name="algorithm">is the generating algorithm.</param>
    /// <param name="iteration">is the generator index into solutions.</param>
    /// <param name="refSet">is the reference set used to generate the solution.</param>
    ///
    //-------------------------------------------------------------------------------
    SolutionInfo(int algorithm, int iteration, SolutionManager refSet) {
        this.algorithm = algorithm;
        this.iteration = iteration;
        // A null manager leaves referenceSet null, and description() then writes nothing for that
        // field instead of failing.
        if (refSet != null) {
            setReferenceSet(refSet);
        }
    }

    //-------------------------------------------------------------------------------
    /// This constructor records the iterations of the given reference solutions.
    /// @param algorithm is the generating algorithm.
    /// @param iteration is the generator index into solutions.
    /// @param refSetSolutions is the reference set List of Solutions used to generate the solution.
    ///
    //-------------------------------------------------------------------------------
    public SolutionInfo(int algorithm, int iteration, List<Solution> refSetSolutions) {
        this.algorithm = algorithm;
        this.iteration = iteration;
        // Copies only the iteration number of each Solution into a new array, so later changes to
        // the list do not change this record. An empty list gives a zero-length array, and a null
        // list throws a NullPointerException on the size() call.
        referenceSet = new int[refSetSolutions.size()];
        for (int j = 0; j < refSetSolutions.size(); j++) {
            referenceSet[j] = refSetSolutions.get(j).getIteration();
        }
    }

    //-------------------------------------------------------------------------------
    /// This method sets the solution info algorithm.
    /// @param algorithm is the generating algorithm.
    ///
    //-------------------------------------------------------------------------------
    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Overwrites any permutation code set by a constructor or by the voting setter.
     */
    void setPermutationAlgorithm(int algorithm) {
        this.permutationAlgorithm = algorithm;
    }

    /**
     * The four tests cover every pair of flags and exclude one another, so exactly one code is
     * stored. For example, bLeftToRight true and bPosition false stores P_VOTE_TF, 1011.
     */
    void setPermutationAlgorithmVoting(boolean bLeftToRight, boolean bPosition) {
        if (bLeftToRight && bPosition) {
            permutationAlgorithm = P_VOTE_TT;
        }
        if (bLeftToRight && !bPosition) {
            permutationAlgorithm = P_VOTE_TF;
        }
        if (!bLeftToRight && bPosition) {
            permutationAlgorithm = P_VOTE_FT;
        }
        if (!bLeftToRight && !bPosition) {
            permutationAlgorithm = P_VOTE_FF;
        }
    }

    //-------------------------------------------------------------------------------
    /// Retrieves the algorithm used to generate the solution.
    /// @return The generating algorithm
    ///
    //-------------------------------------------------------------------------------
    public int getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns -1 when no permutation code was ever set.
     */
    int getPermutationAlgorithm() {
        return permutationAlgorithm;
    }

    /**
     * Maps a generator code to a short label. Any code with no case, such as 49 or a permutation
     * code like 1001, falls to the default and yields "UNKNOWN".
     */
    static String algorithmDescription(int algorithm) {
        // This starting value is always replaced, because every path through the switch assigns
        // ret.
        String ret = "";

        switch (algorithm) {
            case HIGH:
                ret = "High";
                break;
            case MIDORIGINAL:
                ret = "Mid Original Bounds";
                break;
            case MIDMODIFIED:
                ret = "Mid Modified Bounds";
                break;
            case LOW:
                ret = "Low";
                break;
            case ZERO:
                ret = "Zero";
                break;
            case POPULATE:
                ret = "Populate";
                break;
            case CENTEROFGRAVITY:
                ret = "Center of Gravity";
                break;
            case HIGHLOWPERVARIABLE:
                ret = "High/Low Per Variable";
                break;
            case ENUMERATION:
                ret = "Enumeration";
                break;
            case COMBINATION_1_2_B3_DP1:
                ret = "Comb 1/2 b=3 d=1";
                break;
            case COMBINATION_1_2_B3_DN1:
                ret = "Comb 1/2 b=3 d=-1";
                break;
            case COMBINATION_1_2_B3_DN2:
                ret = "Comb 1/2 b=3 d=-2";
                break;
            case COMBINATION_2_1_B3_DN2:
                ret = "Comb 2/1 b=3 d=-2";
                break;
            case CROSSOVER:
                ret = "Crossover";
                break;
            case BOUNDARY_1_2:
                ret = "Boundary 1/2";
                break;
            case BOUNDARY_2_1:
                ret = "Boundary 2/1";
                break;
            case BOUNDARYFIXBOUNDS_1_2:
                ret = "Boundary Bounds 1/2";
                break;
            case BOUNDARYFIXBOUNDS_2_1:
                ret = "Boundary Bounds 2/1";
                break;
            case BOUNDARYFIXCONSTRAINTS_1_2:
                ret = "Boundary Cons 1/2";
                break;
            case BOUNDARYFIXCONSTRAINTS_2_1:
                ret = "Boundary Cons 2/1";
                break;
            case GRADIENTANALYSIS:
                ret = "Gradient Analysis";
                break;
            case VARIABLESWAP:
                ret = "Variable Swap";
                break;
            case REGRESSION:
                ret = "Regression";
                break;
            case OPTFOLIO_STARTING:
                ret = "OptFolio Starting";
                break;
            case SELECT_N_VARIABLES:
                ret = "Select N Variables";
                break;
            case ROUNDEDVALUES:
                ret = "Rounded Values";
                break;
            case USER_SUGGESTED:
                ret = "User Suggested";
                break;
            case DISCRETEVARIABLEMOVE:
                ret = "Discrete Move";
                break;
            case PORTFOLIOROUND:
                ret = "Portfolio Round";
                break;
            case DOE:
                ret = "DOE";
                break;
            case DOERULE1:
                ret = "DOE Rule 1";
                break;
            case DOERULE2:
                ret = "DOE Rule 2";
                break;
            case DOERULE3:
                ret = "DOE Rule 3";
                break;
            case SAVEDSOLUTION:
                ret = "Saved Solution";
                break;
            case CROSSENTROPY:
                ret = "Cross Entropy";
                break;
            case EXTREME:
                ret = "Extreme Points";
                break;
            case GA_CROSSOVER_ARITHMETIC:
                ret = "Arithmetic Crossover";
                break;
            case GA_CROSSOVER_UNIFORM:
                ret = "Uniform Crossover";
                break;
            case GA_MUTATE_INVERTBINARY:
                ret = "Invert Binary Mutate";
                break;
            case GA_MUTATE_RANDOMDESIGN:
                ret = "Random Design Mutate";
                break;
            case GA_MUTATE_CENTRALLIMITS:
                ret = "Central/Limit Mutate";
                break;
            case GA_MUTATE_NORMAL:
                ret = "Normal Mutate";
                break;
            case GA_MUTATE_UNIFORM:
                ret = "Uniform Mutate";
                break;
            case SPSA_GRADIENT1:
                ret = "SPSA Gradient 1";
                break;
            case SPSA_GRADIENT2:
                ret = "SPSA Gradient 2";
                break;
            case SPSA_NEXTLOCATION:
                ret = "SPSA Next Location";
                break;
            case BISEARCH:
                ret = "Bi-Search";
                break;
            case PSO:
                ret = "PSO";
                break;
            case NELDERANDMEAD:
                ret = "Nelder And Mead";
                break;
            case LPGENERATED:
                ret = "LP Generated";
                break;
            case ELECTROMAGNETISM:
                ret = "Electro-Magnetism";
                break;
            case DOELINEAR:
                ret = "DOE Linear";
                break;
            case DOENONLINEAR:
                ret = "DOE Nonlinear";
                break;
            case DOEGRADIENT:
                ret = "DOE Gradient";
                break;				
            case MIDPOINT:
                ret = "Midpoint";
                break;				
            case BINARY_CM3:
                ret = "Binary CM3";
                break;				
            case BINARY_CM4:
                ret = "Binary CM4";
                break;				
            case BINARY_CM5:
                ret = "Binary CM5";
                break;				
            case BINARY_CM6:
                ret = "Binary CM6";
                break;				
            case BINARY_CM7:
                ret = "Binary CM7";
                break;				
            case BPOP_RANDOM:
                ret = "Binary Populate Random";
                break;				
            case BPOP_HCOMPLEMENT:
                ret = "Binary Populate h Complement";
                break;				
            case BPOP_SUBCOMPLEMENT:
                ret = "Binary Populate Subset Complement";
                break;				
            case BPOP_SINGLE:
                ret = "Binary Populate Single";
                break;				
            case KRIG:
                ret = "Krig";
                break;				
            case KRIG_HEATMAP:
                ret = "Krig for Heatmap";
                break;				
            default:
                ret = "UNKNOWN";
                break;
        }

        return ret;
    }

    /**
     * Unlike the generator lookup, this switch has no default, so an unmatched code, including the
     * unset value -1, returns the empty string. Each label begins with "/" so that it can be
     * attached straight onto the generator label, e.g. "Crossover" plus "/Swap".
     */
    static String permutationAlgorithmDescription(int algorithm) {
        String ret = "";

        switch (algorithm) {
            case P_N_TO_ONE:
                ret = "/N..1";
                break;
            case P_ONE_TO_N:
                ret = "/1..N";
                break;
            case P_MIXED_ONE_TO_N:
                ret = "/1/N.2/N-1...";
                break;
            case P_RANDOM:
                ret = "/Random";
                break;
            case P_SCRAMBLE:
                ret = "/Scramble";
                break;
            case P_INVERT:
                ret = "/Invert";
                break;
            case P_CROSSOVER:
                ret = "/Crossover";
                break;
            case P_CENTEROFGRAVITY:
                ret = "/CenterOfGrav";
                break;
            case P_SWAP:
                ret = "/Swap";
                break;
            case P_VOTE_TT:
                ret = "/Vote LtR/Pos";
                break;
            case P_VOTE_TF:
                ret = "/Vote Nxt/Una";
                break;
            case P_VOTE_FT:
                ret = "/Vote LtR/Una";
                break;
            case P_VOTE_FF:
                ret = "/Vote Next/Pos";
                break;
            case P_GA_ORDERCROSSOVER1:
                ret = "/GA Cross Order1";
                break;
            case P_GA_MUTATE_REVERSESUBSEQ:
                ret = "/GA Mutate Rev";
                break;
            case P_GA_MUTATE_MVANDINSERT:
                ret = "/GA Mutate Move";
                break;
            case P_GA_MUTATE_SWAP:
                ret = "/GA Mutate Swap";
                break;
            case P_GA_ORDERCROSSOVER2:
                ret = "/GA Cross Order2";
                break;
            case P_GA_PMX:
                ret = "/PMX";
                break;
            case P_GA_CYCLE:
                ret = "/CYCLE";
                break;
            case P_GA_POSITION:
                ret = "/POSITION";
                break;
        }

        return ret;
    }

    /**
     * Builds the line generator+permutation label, iteration, reference-set position, appended
     * parents, snapshot parents. For example, CROSSOVER with P_SWAP, iteration 7, position -1,
     * parents 3 and 5 and a reference set of iterations 1 and 2 gives
     * "Crossover/Swap,7,-1,S3/S5,S1/S2".
     */
    String description() {
        String ret = algorithmDescription(algorithm);
        ret = ret + permutationAlgorithmDescription(permutationAlgorithm);
        ret = ret + "," + iteration;
        ret = ret + "," + referenceSetPosition + "," ;
        // The bound is inclusive because referenceIndex points at the last filled slot. At -1 the
        // loop never runs and the field between the two commas stays empty; slots past
        // referenceIndex in the array are never printed.
        for (int i = 0; i <= referenceIndex; i++) {
            if (i > 0) {
                ret = ret + "/";
            }
            ret = ret + "S" + referenceSolution[i];
        }
        ret = ret + ",";
        // With no reference set, the line ends with the bare comma written just above.
        if (referenceSet != null) {
            for (int i = 0; i < referenceSet.length; i++) {
                if (i > 0) {
                    ret = ret + "/";
                }
                ret = ret + "S" + referenceSet[i];
            }
        }
        return ret;
    }

    //-------------------------------------------------------------------------------
    /// This method appends 'iteration' to the list of iterations for all
    /// parents that contributed to this solution generator.
    /// @param iteration is the solution iteration to append to this solution's spawn list.
    ///
    //-------------------------------------------------------------------------------
    public void addReferenceSolution(int iteration) {
        // Pre-increment keeps referenceIndex on the newest entry, so the first call moves it from
        // -1 to 0 and writes slot 0.
        referenceIndex++;
        // The array grows only when the new index falls outside it. Starting at length 2, the
        // third call has index 2, so a length-4 array is made and slots 0 and 1 are copied. The
        // fifth call has index 4 and makes a length-6 array, so capacity grows by two each time it
        // fills.
        if (referenceIndex >= referenceSolution.length) {
            int[] tmp = new int[referenceIndex + 2];
            for (int i = 0; i < referenceIndex; i++) {
                tmp[i] = referenceSolution[i];
            }
            referenceSolution = tmp;
        }
        // This write comes after the possible growth, so the index is always inside the array
        // here.
        referenceSolution[referenceIndex] = iteration;
    }

    /**
     * description() prints this value as given; -1 is the default when it is never set.
     */
    void setReferenceSetPosition(int pos) {
        referenceSetPosition = pos;
    }

    /**
     * Takes a snapshot of the iteration of every solution in the manager, replacing any earlier
     * snapshot. getNumberOfSolutions() is asked again on every pass, so the loop bound and the
     * array length match only while the manager's count stays the same.
     */
    private void setReferenceSet(SolutionManager refSet) {
        referenceSet = new int[refSet.getNumberOfSolutions()];
        for (int j = 0; j < refSet.getNumberOfSolutions(); j++) {
            referenceSet[j] = refSet.getSolutionAt(j).getIteration();
        }
    }
    
    /**
     * Iterations of the whole reference set, or null when none was given; description() prints it
     * only when it is not null.
     */
    private int[] referenceSet;
    /**
     * The generator's own iteration, 0 unless a constructor sets it.
     */
    private int iteration;
    /**
     * Growable store for parent iterations; only the first referenceIndex + 1 slots hold data.
     */
    private int[] referenceSolution = new int[2];
    /**
     * Index of the last filled slot in referenceSolution, with -1 meaning no parents yet.
     */
    private int referenceIndex = -1;
    /**
     * Package-visible, so it can be written directly as well as through setReferenceSetPosition.
     */
    int referenceSetPosition = -1;
    private int algorithm;
    /**
     * -1 means no permutation code, which permutationAlgorithmDescription turns into an empty
     * label.
     */
    private int permutationAlgorithm = -1;
}
