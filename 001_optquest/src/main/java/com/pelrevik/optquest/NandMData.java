package com.pelrevik.optquest;

import java.util.List;

/**
 * Data needed for the Nelder-Mead Generator in the Solutions Module.
 */
class NandMData extends GeneratorData {
    Solution m_OperatingSolution;  //  Pointer to current operating solution
    public Solution m_OriginalSolution;  //  Solution used as start values of the simplex
    /**
     * This holds the score of the last evaluated operating solution: the objective (negated when
     * maximising) plus the total requirement violation. Lower is better.
     */
    double ytry; //  Solution function values
    boolean bObjective; //  Do we consider the objective function?
    boolean bFeasibility; //  Do we consider feasibility?
    /**
     * These are the reflection (-1), expansion (2) and contraction (0.5) factors passed to
     * createNewSolution.
     */
    double alpha, beta, gamma; //  Parameters for how much of the simplex to swap out
    /**
     * This keeps the relative tolerance test defined when both the high and low values are zero.
     */
    double TINY = 1.0e-10;
    double ftol; //  Desired fractional tolerance
    int NMAX; //  Maximum iterations
    int nfunk; // Number of evaluations done
    /**
     * The simplex holds one more point than there are continuous variables, and y holds one score
     * per point.
     */
    Solution[] p; //  Operating simplex
    double[] y; //  Current simplex solutions
    /**
     * Outside the brief contraction step, this holds the per-variable sum of all simplex points,
     * not a single solution.
     */
    Solution psum; //  Working space
    double ysave; //  Saved value
    /**
     * Both indices start at -1 and are pre-incremented, so the first pass uses index 0.
     */
    int iInitialSimplex; //  Maintain state in expanding the original simplex
    int iNewSimplex; //  Maintain state in swapping out elements of the simplex
    int ihi, ilo, inhi;
    NandMData(OptQuestDefinition opt) {
        m_OriginalSolution = null;
        ytry = 0;
        bObjective = true;
        bFeasibility = false;
        alpha = -1.0;
        beta = 0.5;
        gamma = 2.0;
        TINY = 1.0e-10;
        ftol = 1.0e-5;
        NMAX = 500;

        // Only variables of type 2 take part; the simplex is sized from this list at construction
        // time.
        varList = opt.getVariablesByType(2);
        p = new Solution[varList.size() + 1];
        y = new double[varList.size() + 1];
        psum = new Solution(opt);
        m_OperatingSolution = null;
        nm_state = NM_NOTSTARTED;
        ihi = 0;
        ilo = 0;
        inhi = 0;
        ysave = 0.0;
        iInitialSimplex = -1;
        iNewSimplex = -1;
        nfunk = 0;
    }
    
    int GetNumEval() {
        return nfunk;
    }    
    static final int NM_NOTSTARTED   = 0;
    static final int NM_INITIALSIMPLEX   = 1;
    static final int NM_NEXTITERATION    = 2;
    static final int NM_DONE     = 3;
    static final int NM_TRIEDALPHA   = 4;
    static final int NM_TRIEDGAMMA   = 5;
    static final int NM_TRIEDBETA    = 6;
    static final int NM_NDIMENSIONS  = 7;
    int nm_state;
    List<COptQuestVariable> varList;    
}
