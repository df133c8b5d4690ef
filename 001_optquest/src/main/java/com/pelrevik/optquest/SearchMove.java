/*
 * Records how a solution was produced: a move type code, an optional subtype code, a sequence
 * number, a rank, a growable trail of integers and the tie-break ranks of a list of result
 * solutions. The int constants are the codes stored in type and subType. typeName and subTypeName
 * turn those codes into labels, and describe joins every field into one comma-separated line.
 * Callers set the type through a constructor or SetType and add trail entries with addTrail in the
 * order they should print. SolutionManager2 sets rank to the list position where it inserts the
 * owning solution.
 */
package com.pelrevik.optquest;

import java.util.List;

/**
 * Bookkeeping of the search move that produced a solution.
 */
public class SearchMove {

	/**
	 * Move code, compared against the constants below; a value that no case in typeName covers
	 * prints as UNKNOWN.
	 */
	private int type;
    /**
     * Trail storage starts with room for two entries; only indices 0..trailTop hold values, and
     * addTrail replaces the array when it fills.
     */
    private int [] trail = new int [2];
    /**
     * Index of the last stored trail entry; -1 means the trail is empty, so describe prints
     * nothing for that field.
     */
    private int trailTop = -1;
    private int sequence;
    /**
     * Stays -1 until setRank is called. SolutionManager2.insertAt stores the index the solution
     * was inserted at, and that value does not follow later shifts of the list.
     */
    int rank = -1;
    /**
     * Stays null unless the list constructor ran; describe then leaves the last field empty.
     */
    private int [] resultIds;

    /**
     * The type codes form one numbering from 1 upward even though the blocks alternate between
     * public and package visibility; 49 has no constant and falls to UNKNOWN in typeName.
     */
    public final static int 
    		HIGH  				= 1,
    		MID_ORIGINAL_BOUNDS = 2,
            MID_MODIFIED_BOUNDS = 3,
            LOW                 = 4,
            ZERO 				= 5,
            POPULATE 			= 6,
			CENTER_OF_GRAVITY	= 7,
            HIGH_LOW_PER_VARIABLE = 8;
    final static int
	    ENUMERATION			= 9;
    public final static int
	    COMB_1_2_B3_D1		= 10,
	    COMB_1_2_B3_DN1		= 11,
	    COMB_1_2_B3_DN2		= 12,
            COMB_2_1_B3_DN2     = 13,
	    
	    CROSSOVER			= 14,
	    
	    BOUNDARY_1_2		= 15;
    final static int
        BOUNDARY_2_1 	= 16;
    public final static int
	    BOUNDARY_BOUNDS_1_2 = 17;
    final static int
        BOUNDARY_BOUNDS_2_1 = 18,

	    BOUNDARY_CONS_1_2   = 19;
    public final static int
	    BOUNDARY_CONS_2_1   = 20,
        
        GRADIENT_ANALYSIS	= 21,
        VARIABLE_SWAP		= 22,
        REGRESSION   = 23,

	    OPTFOLIO_STARTING   = 24;
    final static int
        SELECT_N_VARIABLES  = 25,

        ROUNDED_VALUES      = 26,
	    
        USER_SUGGESTED		= 27;
    public final static int
        DISCRETE_MOVE = 28;
    final static int
        PORTFOLIO_ROUND = 29,
        DOE = 30,
        DOE_RULE_1 = 31,
        DOE_RULE_2 = 32,
        DOE_RULE_3 = 33,
        
        SAVED_SOLUTION = 34,
        
        CROSS_ENTROPY   = 35,
        EXTREME_POINTS  = 36;
    public final static int
	    ARITHMETIC_CROSSOVER = 37;
    final static int
        UNIFORM_CROSSOVER    = 38,
        INVERT_BINARY_MUTATE = 39,
        RANDOM_DESIGN_MUTATE = 40;
    public final static int
	    CENTRAL_LIMIT_MUTATE = 41,
        NORMAL_MUTATE = 42,
        UNIFORM_MUTATE = 43,
        // Next three are for SPSA
        SPSA_GRADIENT_1	   = 44,
        SPSA_GRADIENT_2	   = 45,
        SPSA_NEXT_LOCATION = 46,
        PSO = 47;
    final static int
        NELDER_AND_MEAD = 48,
        LP_GENERATED = 50;
    public final static int
        BI_SEARCH = 51,
        ELECTRO_MAGNETISM = 52;
    final static int
        DOE_LINEAR          = 53,
        DOE_NONLINEAR          = 54,
        DOE_GRADIENT          = 55,
	MIDPOINT = 56,

        BINARY_CM3        = 57,
        BINARY_CM4        = 58,
        BINARY_CM5        = 59,
        BINARY_CM6        = 60,
        BINARY_CM7        = 61,
        BINARY_POPULATE_RANDOM = 62,
        BINARY_POPULATE_H_COMPLEMENT = 63,
        BINARY_POPULATE_SUBSET_COMPLEMENT = 64,
        BINARY_POPULATE_SINGLE = 65,
	    KRIG = 66;
    /**
     * QUADRATIC_COMBINATION_ALT is an alias with the same value 68, so it cannot have its own case
     * in typeName and is reported as Quadratic Combination.
     */
    public final static int
	    KRIG_FOR_HEATMAP = 67,

	    QUADRATIC_COMBINATION = 68,
	    QUADRATIC_COMBINATION_ALT = QUADRATIC_COMBINATION
	    ;
    
    /**
     * Shares the value 21 with GRADIENT_ANALYSIS, so typeName names it Gradient Analysis.
     */
    final static int GRADIENT_ANALYSIS_ALT = 21;
    
    // subtypes
    private int subType = -1;
    /**
     * Subtype codes start at 1001, apart from the type codes; subType stays -1 until set, and
     * subTypeName turns that into an empty string.
     */
    final static int
    		SCHEME_N_TO_1 = 1001,
    		SCHEME_1_TO_N = 1002,
    		SCHEME_1_N2_N1 = 1003,
    		SCHEME_RANDOM = 1004,
    		SCHEME_SCRAMBLE = 1005,
		    SCHEME_INVERT = 1006,
		    SCHEME_CROSSOVER = 1007,
		    SCHEME_CENTER_OF_GRAV = 1008,
		    SCHEME_SWAP = 1009,
		    VOTE_LTR_POS = 1010,
		    VOTE_NXT_UNA = 1011,
		    VOTE_LTR_UNA = 1012,
		    VOTE_NEXT_POS = 1013,
		    GA_CROSS_ORDER1 = 1014,
		    GA_MUTATE_REV = 1015,
		    GA_MUTATE_MOVE = 1016,
		    GA_MUTATE_SWAP = 1017,
		    GA_CROSS_ORDER2 = 1018,
		    
		    SCHEME_PMX = 1019,
		    SCHEME_CYCLE = 1020,
		    SCHEME_POSITION = 1021;

    /**
     * Leaves every field at its default, so type is 0, which typeName reports as UNKNOWN.
     */
    protected SearchMove() {
	}

    /**
     * Leaves sequence at 0, subType at -1 and resultIds null.
     */
    public SearchMove(int theType) {
	    type = theType;
    }

    /**
     * Copies each result's tie-break rank in list order at construction time, so later changes to
     * the list or its solutions do not reach resultIds.
     */
    public SearchMove(int theType, int theSequence, List<Solution> results) {
	    type     = theType;
	    sequence = theSequence;
	    resultIds = new int [results.size()];
	    for (int i = 0; i < results.size(); i++) {
		    resultIds[i] = results.get(i).getTieBreakRank();
	    }
    }
    
	public void SetType(int type) {
		this.type = type;
	}

	void SetSubType(int subType) {
		this.subType = subType;
	}
	
	/**
	 * The four conditions are mutually exclusive, so exactly one VOTE code is assigned for any
	 * pair of flags.
	 */
	void SetVoteSubType(boolean leftToRight, boolean bPositive) {
		if (leftToRight && bPositive) {
			subType = VOTE_LTR_POS;
		}

		if (leftToRight && !bPositive) {
			subType = VOTE_NXT_UNA;
		}

		if (!leftToRight && bPositive) {
			subType = VOTE_LTR_UNA;
		}

		if (!leftToRight && !bPositive) {
			subType = VOTE_NEXT_POS;
		}
	}
	
	public int getType() {
		return type;
	}
	
	int getSubType() {
		return subType;
	}
	
	/**
	 * Maps a type code to its display label through one switch; codes without a case, including 0
	 * and negative values, give UNKNOWN.
	 */
	static String typeName(int type) {
        String tName;
    
        switch (type) {
            case HIGH  :  tName = "High"; break;
			case MID_ORIGINAL_BOUNDS : tName = "Mid Original Bounds"; break;
                case MID_MODIFIED_BOUNDS : tName = "Mid Modified Bounds"; break;
            case LOW   : 	tName = "Low"; break;
            case ZERO  : 	tName = "Zero"; break;
            case POPULATE : tName = "Populate"; break;
			case CENTER_OF_GRAVITY : tName = "Center of Gravity"; break;
            case HIGH_LOW_PER_VARIABLE : tName = "High/Low Per Variable"; break;
					case ENUMERATION : tName = "Enumeration"; break;
					
	        case COMB_1_2_B3_D1 : tName = "Comb 1/2 b=3 d=1"; break;
	        case COMB_1_2_B3_DN1 : tName = "Comb 1/2 b=3 d=-1"; break;
	        case COMB_1_2_B3_DN2 : tName = "Comb 1/2 b=3 d=-2"; break;
                case COMB_2_1_B3_DN2 : tName = "Comb 2/1 b=3 d=-2"; break;
	        case CROSSOVER : tName = "Crossover"; break;
	        case BOUNDARY_1_2 : tName = "Boundary 1/2"; break;
                case BOUNDARY_2_1 : tName = "Boundary 2/1"; break;
	        case BOUNDARY_BOUNDS_1_2 : tName = "Boundary Bounds 1/2"; break;
                case BOUNDARY_BOUNDS_2_1 : tName = "Boundary Bounds 2/1"; break;

	        case BOUNDARY_CONS_1_2 : tName = "Boundary Cons 1/2"; break;
	        case BOUNDARY_CONS_2_1 : tName = "Boundary Cons 2/1"; break;
	       
	        case GRADIENT_ANALYSIS : tName = "Gradient Analysis"; break;
	        case VARIABLE_SWAP	   : tName = "Variable Swap"; break;
	        case REGRESSION		   : tName = "Regression"; break;
	
			case OPTFOLIO_STARTING : tName = "OptFolio Starting"; break;

            case SELECT_N_VARIABLES  : tName = "Select N Variables"; break;
            
            case ROUNDED_VALUES		: tName = "Rounded Values"; break;
            
            case USER_SUGGESTED		: tName = "User Suggested"; break;
            
            case DISCRETE_MOVE      : tName = "Discrete Move"; break;
            case PORTFOLIO_ROUND 	: tName = "Portfolio Round"; break;
            
            case DOE : tName = "DOE"; break;
            case DOE_RULE_1 : tName = "DOE Rule 1"; break;
            case DOE_RULE_2 : tName = "DOE Rule 2"; break;
            case DOE_RULE_3 : tName = "DOE Rule 3"; break;
            
            case SAVED_SOLUTION	: tName = "Saved Solution"; break;
            
            case CROSS_ENTROPY			: tName = "Cross Entropy"; break;
            case EXTREME_POINTS         : tName = "Extreme Points"; break;

			case ARITHMETIC_CROSSOVER   : tName = "Arithmetic Crossover"; break;
            case UNIFORM_CROSSOVER:	tName = "Uniform Crossover"; break;
            case INVERT_BINARY_MUTATE: tName = "Invert Binary Mutate"; break;
            case RANDOM_DESIGN_MUTATE: tName = "Random Design Mutate"; break;
	    case CENTRAL_LIMIT_MUTATE: tName = "Central/Limit Mutate"; break;
            case NORMAL_MUTATE: tName = "Normal Mutate"; break;
            case UNIFORM_MUTATE: tName = "Uniform Mutate"; break;
            case SPSA_GRADIENT_1:	tName = "SPSA Gradient 1"; break;
            case SPSA_GRADIENT_2:	tName = "SPSA Gradient 2"; break;
            case SPSA_NEXT_LOCATION:	tName = "SPSA Next Location"; break;
		    case PSO: tName = "PSO"; break;
		    case NELDER_AND_MEAD: tName = "Nelder And Mead"; break;
            case LP_GENERATED:  tName = "LP Generated"; break;
            case BI_SEARCH: tName = "Bi-Search"; break;
            case ELECTRO_MAGNETISM: tName = "Electro-Magnetism"; break;
            case DOE_LINEAR:  tName = "DOE Linear"; break;
            case DOE_NONLINEAR:  tName = "DOE Nonlinear"; break;
            case DOE_GRADIENT:  tName = "DOE Gradient"; break;
            case MIDPOINT:  tName = "Midpoint"; break;
			case BINARY_CM3:	tName = "Binary CM3"; break;
			case BINARY_CM4:	tName = "Binary CM4"; break;
			case BINARY_CM5:	tName = "Binary CM5"; break;
			case BINARY_CM6:	tName = "Binary CM6"; break;
			case BINARY_CM7:	tName = "Binary CM7"; break;
			case BINARY_POPULATE_RANDOM:	tName = "Binary Populate Random"; break;
			case BINARY_POPULATE_H_COMPLEMENT:	tName = "Binary Populate h Complement"; break;
			case BINARY_POPULATE_SUBSET_COMPLEMENT:	tName = "Binary Populate Subset Complement"; break;
			case BINARY_POPULATE_SINGLE:	tName = "Binary Populate Single"; break;
	        case KRIG:	tName = "Krig"; break;
	        case KRIG_FOR_HEATMAP:	tName = "Krig for Heatmap"; break;
	        case QUADRATIC_COMBINATION:	tName = "Quadratic Combination"; break;

        default: tName = "UNKNOWN";
        }
        return tName;
    }
    
    /**
     * Unlike typeName, gives an empty string for an unknown or unset subtype. Each label carries a
     * leading slash so describe can append it directly to the type label, as in High/Random.
     */
    static String subTypeName(int subType) {
        String tName = "";
    
        switch (subType) {
			case 	SCHEME_N_TO_1 : tName = "/N..1"; break;
					case SCHEME_1_TO_N : tName = "/1..N"; break;
					case SCHEME_1_N2_N1 : tName = "/1/N.2/N-1..."; break;
				case SCHEME_RANDOM : tName = "/Random"; break;
				case SCHEME_SCRAMBLE : tName = "/Scramble"; break;
				case SCHEME_INVERT : tName = "/Invert"; break;
				case SCHEME_CROSSOVER : tName = "/Crossover"; break;
				case SCHEME_CENTER_OF_GRAV : tName ="/CenterOfGrav"; break;
				case SCHEME_SWAP : tName = "/Swap"; break;
				case VOTE_LTR_POS  :  tName = "/Vote LtR/Pos"; break;
				case VOTE_NXT_UNA : 	tName = "/Vote Nxt/Una"; break;
				case VOTE_LTR_UNA  :	tName = "/Vote LtR/Una"; break;
				case VOTE_NEXT_POS :	tName = "/Vote Next/Pos"; break;
					case 	 GA_CROSS_ORDER1: tName = "/GA Cross Order1";break;
					case GA_MUTATE_REV: tName = "/GA Mutate Rev";break;
					case GA_MUTATE_MOVE: tName = "/GA Mutate Move";break;
					case GA_MUTATE_SWAP: tName = "/GA Mutate Swap";break;
					case GA_CROSS_ORDER2: tName = "/GA Cross Order2";break;
						case SCHEME_PMX: tName = "/PMX"; break;
						case SCHEME_CYCLE: tName = "/CYCLE"; break;
						case SCHEME_POSITION: tName = "/POSITION"; break;
						

        default: break;
        }
        return tName;
    }
    
    
    /**
     * Comma-separated summary of type/subtype, sequence, rank, trail and result ids.
     */
    String describe() {
    	// Example: type HIGH with no subtype, sequence 3, rank 2, trail entries 5 and 7 and result
    	// ids 1 and 4 gives High,3,2,S5/S7,S1/S4. With no trail and no results, the output ends in
    	// two empty fields: High,3,2,,
    	StringBuilder sb = new StringBuilder(typeName(type));
        sb.append(subTypeName(subType));
        sb.append(",").append(sequence);
        sb.append(",").append(rank);
        sb.append(",");
        // Stops at trailTop because slots beyond it are spare capacity.
        for (int i = 0; i <= trailTop; i++) {
	        if (i > 0) sb.append("/");
	        sb.append("S").append(trail[i]);
        }
        sb.append(",");
        if (resultIds != null) {
	        for (int i = 0; i < resultIds.length; i++) {
		        if (i > 0) sb.append("/");
		        sb.append("S").append(resultIds[i]);
	        }
        }
		return sb.toString();
	}

    /**
     * Advances trailTop first, then grows the array when that index is out of range. With the
     * initial length 2, the third call sees trailTop 2, allocates length 4 and copies the two
     * stored entries before writing slot 2.
     */
    public void addTrail(int tailItem) {
	    trailTop++;
		if (trailTop >= trail.length) {
			int [] newtrail = new int [trailTop + 2];
			for (int i = 0; i < trailTop; i++) {
			    newtrail[i] = trail[i];
		    }
			trail = newtrail;
		}
		trail[trailTop] = tailItem;
	}

	void setRank(int rank) {
		this.rank = rank;
	}
}
