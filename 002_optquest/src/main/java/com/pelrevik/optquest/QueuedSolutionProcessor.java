/*
 * Submits every queued candidate with forced adding, then empties the queue; generate() does
 * nothing, so callers must invoke processQueue() directly.
 */
package com.pelrevik.optquest;

/**
 * Processes queued solutions prior to standard optimization work.
 */
class QueuedSolutionProcessor extends SearchBase {

    QueuedSolutionProcessor(ProblemDefinition definition, double tolerance) {
        super(definition, tolerance);
    }

    @Override
    void generate() throws COptQuestException {
        // The work is done in processQueue().
    }

    void processQueue() throws COptQuestException {
        int nCandidates = m_Definition.candidates.size();
        if (nCandidates == 0)
            return;

        for (int i = 0; i < nCandidates; ++i) {
            Solution solution = m_Definition.candidates.get(i);
            // Each candidate needs one value per variable; a mismatch throws before the clear, so
            // the queue keeps already submitted candidates too.
            if (solution.getValueCount() != m_Definition.getVariableCount()) {
                throw new COptQuestException(-11070);
            }
            setForceAdd(true);
            tryWithListener(solution, new BitBuffer(27));
        }
        m_Definition.candidates.clear();
    }
}
