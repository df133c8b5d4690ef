/*
 * Solves linear-program relaxations built from m_Definition and evaluates the resulting solutions
 * under distinct key tags. Each method first clears the LP state in m_Definition and builds a
 * fresh LinearProgram; solveRelaxation keeps its program in m_Definition.linearProgram, while
 * addCut and execute use a local one.
 */
package com.pelrevik.optquest;

class RelaxationSolver
        extends SearchBase {
    RelaxationSolver(ProblemDefinition definition, double factor) {
        super(definition, factor);
    }

    void solveRelaxation()
            throws COptQuestException {
        this.m_Definition.clearLpState();
        this.m_Definition.linearProgram = new LinearProgram(this.m_Definition);

        this.m_Definition.linearProgram.initialize();
        this.m_Definition.linearProgram.setObjectiveConstant(0.0D);

        Solution solution = new Solution(this.m_Definition);
        this.m_Definition.linearProgram.solveInto(solution);

        // An infeasible relaxation sets solverStatus and aborts with an exception. Otherwise,
        // feasible is set only when evaluation succeeds and the program is not unbounded.
        if (!this.m_Definition.linearProgram.isFeasible()) {
            this.m_Definition.solverStatus = 12;
            throw new COptQuestException(-1201);
        } else if ((evaluateWithKey(solution, new BitBuffer(50))) &&
                (!this.m_Definition.linearProgram.isBounded())) {
            this.m_Definition.feasible = true;
        }
    }

    void addCut(double[] values, int keyTag)
            throws COptQuestException {
        this.m_Definition.clearLpState();
        LinearProgram program = new LinearProgram(this.m_Definition);

        // The given values are set as a constraint before solving, and the result is evaluated
        // only if the program is feasible.
        program.setConstraint(values);
        program.setObjectiveConstant(0.0D);
        Solution solution = new Solution(this.m_Definition);
        program.solveInto(solution);
        if (program.isFeasible()) {
            evaluateWithKey(solution, new BitBuffer(keyTag));
        }
    }

    @Override
    void execute()
            throws COptQuestException {
        // Does nothing unless the definition reports that a relaxation is needed.
        if (!this.m_Definition.isRelaxationNeeded()) {
            return;
        }
        this.m_Definition.clearLpState();
        LinearProgram program = new LinearProgram(this.m_Definition);

        program.initialize();
        Solution solution = new Solution(this.m_Definition);
        program.solveInto(solution);
        if (program.isFeasible()) {
            evaluateWithKey(solution, new BitBuffer(27));
        }
    }
}
