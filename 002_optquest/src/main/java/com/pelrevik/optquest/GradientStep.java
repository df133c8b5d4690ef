/*
 * Runs one step of a simultaneous-perturbation gradient search over the definition's variables,
 * keeping everything between calls in the shared SpsaState. The first call adopts the initial
 * solution as the current point; each later call first moves that point using the objectives of
 * the two perturbed solutions built by the previous call. Every call then draws a fresh random ±1
 * direction per variable and builds a new pair of solutions at the current point plus and minus a
 * shrinking offset, for the next call to evaluate and consume.
 */
package com.pelrevik.optquest;

class GradientStep extends SeedingBase {

    GradientStep(ExecutionContext ctx, double weight) {
        super(ctx, weight);
    }

    @Override
    void iterate() throws COptQuestException {
        SpsaState gData = (SpsaState) this.gData;
        Evaluation sol, test;

        if (m_Definition.initialSolution == null) {
            return;
        }

        // With no current point yet there is no pair to learn from, so the initial solution
        // becomes the point and only the perturbation step below runs.
        if (gData.lastSolution == null) {
            gData.lastSolution = m_Definition.initialSolution;
        } else {
            test = new Evaluation(m_Definition);
            BitBuffer buf = new BitBuffer(46);

            for (m_Iterator.reset(); m_Iterator.hasNext(); ) {
                COptQuestVariable var = m_Iterator.next();
                double delta = gData.cRange * Math.max(
                        m_Definition.upperBounds[var.getVariableId()] - m_Definition.lowerBounds[var.getVariableId()], 1e-05);
                double val = gData.lastSolution.getValue(var);
                // lastObjective has not yet been incremented in this call, so wgt matches the
                // offset used when the previous call built the pair. Example: cRange 0.1 and
                // bounds 0..10 give delta 1.0; with lastObjective 4 and perturbDecay 0.5, wgt is
                // 0.5.
                double wgt = delta / Math.pow(gData.lastObjective, gData.perturbDecay);
                double mon = gData.stepScale / Math.pow(gData.lastObjective + gData.stabilityConstant, gData.decayExponent);

                if (gData.gradientSolution != null && gData.perturbedSolution != null) {
                    // The objective difference over the full spread 2·wgt, divided by the stored
                    // ±1 sign, estimates the slope along this variable; the point moves against it
                    // scaled by mon.
                    double gdir = (gData.gradientSolution.getObjective() - gData.perturbedSolution.getObjective()) / (2.0 * wgt * gData.gradient[var.getVariableId()]);
                    test.setValue(var, val - mon * gdir);
                }
            }

            // If no solution can be built from the stepped values, the search falls back to the
            // initial solution rather than keeping a stale point.
            sol = createSolution(m_Definition, test, buf);
            if (sol != null) {
                gData.lastSolution = sol;
            } else {
                gData.lastSolution = m_Definition.initialSolution;
            }
        }

        sol = new Evaluation(m_Definition);
        test = new Evaluation(m_Definition);
        BitBuffer buf = new BitBuffer(44);
        buf.setParentId(gData.lastSolution.getId());
        BitBuffer buf2 = new BitBuffer(45);
        buf2.setParentId(gData.lastSolution.getId());

        // Raising this counter before the loop shrinks wgt for the new pair, and the next call
        // computes wgt with the same value.
        gData.lastObjective++;

        for (m_Iterator.reset(); m_Iterator.hasNext(); ) {
            COptQuestVariable var = m_Iterator.next();
            double delta = gData.cRange * Math.max(
                    m_Definition.upperBounds[var.getVariableId()] - m_Definition.lowerBounds[var.getVariableId()], 1e-05);
            double wgt = delta / Math.pow(gData.lastObjective, gData.perturbDecay);
            // The sign is stored per variable because the next call divides by it to recover the
            // slope direction.
            gData.gradient[var.getVariableId()] = m_Definition.random.flip() ? 1 : -1;
            double val = gData.lastSolution.getValue(var);

            sol.setValue(var, val + wgt * gData.gradient[var.getVariableId()]);
            test.setValue(var, val - wgt * gData.gradient[var.getVariableId()]);
        }

        gData.gradientSolution = createSolution(m_Definition, sol, buf);
        gData.perturbedSolution = createSolution(m_Definition, test, buf2);
    }
}
