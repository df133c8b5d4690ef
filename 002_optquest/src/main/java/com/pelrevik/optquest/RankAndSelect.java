/*
 * Runs a replication-based ranking and selection over candidate solutions taken from the engine's
 * distanceMapper. initialize() copies the first candidates into replicationSolutions, marks them
 * status 5 (the only status isActive accepts), derives the indifference zone and error level, and
 * checks the stopping rule. Callers then repeatedly ask nextSolutionToSample() for an active
 * solution still below replicationLevel; when none remains, screenSolutions() rebuilds pairwise
 * thresholds in computeVariances(), drops solutions that fall behind and raises replicationLevel.
 * checkStoppingRule() ends a run by setting every listed solution to status 4 and phase to 9,
 * while addReplications() separately reloads the list at status 0 and grows numRepls.
 */
package com.pelrevik.optquest;

class RankAndSelect {

    /**
     * Supplies the objective, requirements, distanceMapper, searchFactory and ready flag that the
     * methods below read.
     */
    private ProblemDefinition engine;

    RankAndSelect(ProblemDefinition engine) {
        this.engine = engine;
    }


    void iterate() throws COptQuestException {
        // Returns early when neither the objective nor any requirement has a configured
        // confidence, so validation and resets are skipped.
        if (isStopped()) {
            return;
        }
        if (numRepls < 1) {
            throw new COptQuestException(-15003);
        }
        // A negative maxReplications means no cap, so the cap is only checked against numRepls
        // once it has been set.
        if (maxReplications > -1 && maxReplications < numRepls) {
            throw new COptQuestException(-15004);
        }

        // Validation comes first so a bad setting throws before the objective and requirements are
        // reset.
        engine.objective.reset();
        for (int i = 0; i < engine.requirements.size(); i++) {
            engine.requirements.get(i).reset();
        }
    }

    int getNumRepls() {
        return (numRepls);
    }

    void setNumRepls(int numRepls) throws COptQuestException {
        if (numRepls <= 0) {
            throw new COptQuestException(-15003);
        }
        this.numRepls = numRepls;
    }

    int getMaxReplications() {
        return (maxReplications);
    }

    void setMaxReplications(int maxReplications) {
        this.maxReplications = maxReplications;
    }

    /**
     * True once repls reaches numRepls; with numRepls 3, repls 3 or 4 gives true and repls 2 gives
     * false.
     */
    boolean exceedsNumRepls(int repls) {
        if (repls >= numRepls) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * True only when a cap is set and repls has reached it; with maxReplications 5, repls 4 gives
     * false and 5 gives true, and with no cap (negative) every count gives false.
     */
    boolean withinMaxReplications(int repls) {
        if (maxReplications < 0) {
            return (false);
        } else if (repls < maxReplications) {
            return (false);
        }
        return (true);
    }

    void setReplicationIncrement(int replicationIncrement) {
        this.replicationIncrement = replicationIncrement;
    }

    int getReplicationIncrement() {
        return (replicationIncrement);
    }

    void setNumSolutions(int numSolutions) {
        this.numSolutions = numSolutions;
    }

    boolean isFinished() {
        return (finished);
    }

    void resetFinished() {
        finished = false;
    }

    void addReplications() throws COptQuestException {
        if (!engine.ready) {
            throw new COptQuestException(-11092);
        }
        if (engine.searchFactory.getCount() <= 0) {
            throw new COptQuestException(-15005);
        }
        // An existing list is emptied rather than replaced, so entries from an earlier run do not
        // remain.
        if (replicationSolutions == null) {
            replicationSolutions = new SolutionList(engine, "ReplicationSolutions", 2, 1);
        } else {
            replicationSolutions.truncate(0);
        }
        // The cap follows the new count, e.g. numRepls 3 with increment 2 gives numRepls 5 and
        // maxReplications 5; clearing the increment below means a repeat call without a new
        // increment leaves numRepls unchanged.
        numRepls += replicationIncrement;
        maxReplications = numRepls;

        // A non-positive numSolutions takes every solution the distanceMapper holds, and that size
        // is kept for later calls.
        if (numSolutions <= 0) {
            numSolutions = engine.distanceMapper.size();
        }
        // Reads distanceMapper positions 1 through numSolutions, while replicationSolutions is
        // read from position 0 elsewhere.
        for (int i = 1; i <= numSolutions; i++) {
            Evaluation fe = engine.distanceMapper.getSolution(i);
            // Status 0 is not the active status 5, so these entries are neither picked by
            // selectNextSolution nor screened.
            fe.getStatistics().setStatus(0);
            replicationSolutions.insertSolution(fe, 0.0);
        }
        replicationIncrement = 0;
        finished = true;
        running = false;
    }

    /**
     * Checks the objective first; if it has no configured confidence, any requirement with one is
     * enough to return false, and true is returned only when none is configured, null confidences
     * included.
     */
    boolean isStopped() {
        ReplicationConfidence conf = engine.objective.getConfidence();

        if (conf == null || !conf.isConfigured()) {
            for (int i = 0; i < engine.requirements.size(); i++) {
                conf = engine.requirements.get(i).getConfidence();
                if (conf != null && conf.isConfigured()) {
                    return (false);
                }
            }
        } else {
            return (false);
        }
        return (true);
    }

    void addSolution(Evaluation fe) throws COptQuestException {
        // Creates the list on first use with the same arguments as initialize and addReplications;
        // the entry's status is not touched, so it races only if it already has status 5.
        if (replicationSolutions == null) {
            replicationSolutions = new SolutionList(engine, "ReplicationSolutions", 2, 1);
        }
        replicationSolutions.insertSolution(fe, 0.0);
    }

    void setNumInitialSolutions(int numInitialSolutions) {
        this.numInitialSolutions = numInitialSolutions;
    }

    void setIndifferenceZone(double indifferenceZone) {
        this.indifferenceZone = indifferenceZone;
    }

    void setProbabilityCorrect(double probabilityCorrect) throws COptQuestException {
        // Both bounds are exclusive: 0.5 and 0.9995 are rejected, 0.95 is accepted.
        if (probabilityCorrect <= 0.5 || probabilityCorrect >= 0.9995) {
            throw new COptQuestException(-15006);
        }
        this.probabilityCorrect = probabilityCorrect;
    }

    boolean isRunning() {
        return running;
    }


    /**
     * Must run before nextSolutionToSample, since it builds screeningValues, sets replicationLevel
     * and resets phase to 1.
     */
    void initialize() throws COptQuestException {
        if (!engine.ready) {
            throw new COptQuestException(-11092);
        }
        phase = 1;

        // Default size: 15 candidates gives 15, 1500 gives max(15, 20) = 20, and 5000 gives
        // max(50, 20) = 50.
        if (numInitialSolutions <= 0) {
            int count = engine.distanceMapper.size();
            if (count <= 20) {
                numInitialSolutions = count;
            } else {
                numInitialSolutions = Math.max(count / 100, 20);
            }
        }

        if (replicationSolutions == null) {
            replicationSolutions = new SolutionList(engine, "ReplicationSolutions", 2, 1);
        } else {
            replicationSolutions.truncate(0);
        }

        for (int i = 1; i <= numInitialSolutions; i++) {
            Evaluation fe = engine.distanceMapper.getSolution(i);
            // Status 5 is the value isActive looks for, so every loaded entry starts in the race.
            fe.getStatistics().setStatus(5);
            replicationSolutions.insertSolution(fe, 0.0);
            fe.setActive(false);

            if (tracing || verbose) {
                StringBuffer buffer = new StringBuffer(512);
                buffer.append("Adding solution: Obj Value = " + fe.getObjective());
                SolutionLogger.printLine(buffer.toString());
            }
        }
        // Any pending increment from addReplications is dropped once a new race starts.
        replicationIncrement = 0;

        // Compute the stopping rule constants...
        //
        if (indifferenceZone <= 0.0) {
            // The default zone comes from the first two entries of replicationSolutions; if either
            // is missing both values stay 0.0.
            double objVal = 0.0;
            double nextObjVal = 0.0;
            // Set indifference zone to default...
            //
            if (replicationSolutions.getSolution(0) != null &&
                    replicationSolutions.getSolution(1) != null) {
                objVal = replicationSolutions.getSolution(0).getObjective();
                nextObjVal = replicationSolutions.getSolution(1).getObjective();
            }
            // Example: objectives 10 and 8 give 0.9 * 2 = 1.8; equal objectives of 10 fall back to
            // 10 / 100 = 0.1; equal objectives of -50 give -0.5 and fall back to 0.00001.
            indifferenceZone = Math.abs((objVal - nextObjVal) * 0.9);
            if (indifferenceZone <= 0.0) {
                indifferenceZone = objVal / 100;
            }
            if (indifferenceZone <= 0.0) {
                indifferenceZone = 0.00001;
            }
        }

        // Unset probability defaults to 0.95, so alpha becomes 0.05; lambda is always half of
        // delta, making delta - lambda equal lambda.
        if (probabilityCorrect <= 0.0) {
            probabilityCorrect = 0.95;
        }
        alpha = 1 - probabilityCorrect;
        delta = indifferenceZone;
        lambda = delta / 2;

        if (tracing || verbose) {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("alpha = " + alpha);
            buffer.append(" delta = " + delta);
            buffer.append(" lambda = " + lambda);
            SolutionLogger.printLine(buffer.toString());
        }

        // Compute screening matrix...
        //
        int size = replicationSolutions.size();
        // Rows and columns follow positions in replicationSolutions, so the matrix is only valid
        // until that list changes size.
        screeningValues = new double[size][];
        for (int i = 0; i < size; i++) {
            screeningValues[i] = new double[size];
            for (int j = 0; j < size; j++) {
                screeningValues[i][j] = 0.0;
            }
        }

        // With no cap, maxReplications becomes Integer.MAX_VALUE so the cap tests in
        // selectNextSolution and checkStoppingRule never block.
        if (this.maxReplications < 0) {
            this.maxReplications = Integer.MAX_VALUE;
        }
        finished = false;
        running = true;

        // Compute the value of NumRepls
        //
        replicationLevel = findMinReplications();
        if (replicationLevel < 2) {
            numRepls = Math.max(2, numRepls);
            replicationLevel = 2;
            return;
        }

        // Compute M_Nmaxall...
        //
        computeVariances();
        if (tracing || verbose) {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("InitRankAndSelect: NumRepls = " + findMinReplications());
            buffer.append(" NMaxall = " + nMaxAll);
            SolutionLogger.printLine(buffer.toString());
        }

        checkStoppingRule(findMinReplications());
    }

    /**
     * Returns Integer.MAX_VALUE when no solution is active.
     */
    private int findMinReplications() {
        int min = Integer.MAX_VALUE;
        int length = replicationSolutions.size();
        for (int i = 0; i < length; i++) {
            Evaluation sol = replicationSolutions.getSolution(i);
            if (isActive(sol)) {
                min = Math.min(min, sol.getStatistics().getReplicationCount());
            }
        }
        return (min);
    }

    /**
     * Scans round-robin from just after lastSelected and wraps to the start, so successive calls
     * spread replications across solutions; a candidate must be active, have rank -1 and be below
     * both replicationLevel and maxReplications.
     */
    private Evaluation selectNextSolution() throws COptQuestException {
        int length = replicationSolutions.size();
        for (int i = lastSelected + 1; i < length; i++) {
            Evaluation sol = replicationSolutions.getSolution(i);
            if (isActive(sol) && sol.getStatistics().getRank() == -1 &&
                    sol.getStatistics().getReplicationCount() < replicationLevel &&
                    sol.getStatistics().getReplicationCount() < this.maxReplications) {
                lastSelected = i;
                return (sol);
            }
        }
        for (int i = 0; i <= lastSelected; i++) {
            Evaluation sol = replicationSolutions.getSolution(i);
            if (isActive(sol) && sol.getStatistics().getRank() == -1 &&
                    sol.getStatistics().getReplicationCount() < this.replicationLevel &&
                    sol.getStatistics().getReplicationCount() < this.maxReplications) {
                lastSelected = i;
                return (sol);
            }
        }
        // Null means every active solution has reached the current level or cap.
        return (null);
    }

    /**
     * When the round is exhausted, screening may remove solutions and raise replicationLevel,
     * making candidates available again; after a stop every solution has status 4, so the second
     * selection returns null.
     */
    Evaluation nextSolutionToSample() throws COptQuestException {
        Evaluation lastSolution = null;
        Evaluation sol = selectNextSolution();
        if (sol != null) {
            return (sol);
        } else {
            screenSolutions();
        }
        return (selectNextSolution());
    }

    /**
     * For each ordered pair of active solutions, measures the variance of their paired differences
     * over the first repls values and turns it into a screening allowance, then derives nMaxAll
     * from the largest allowance.
     */
    private void computeVariances() throws COptQuestException {
        double sumOfSquares = 0.0;
        int degreesOfFreedom = 0;
        int i = 0;
        int j = 0;
        boolean minimize  = this.engine.objective.IsMinimize();
        int length = replicationSolutions.size();      
        // Uses the smallest replication count among active solutions so every pair is compared
        // over the same number of values.
        int repls = findMinReplications();
        for (i = 0; i < length; i++) {
            Evaluation fe1 = replicationSolutions.getSolution(i);
            if (isActive(fe1)) {
                for (j = 0; j < length; j++) {
                    if (i != j) {
                        Evaluation fe2 = replicationSolutions.getSolution(j);
                        if (isActive(fe2)) {
                            double sampleMean1 = sampleMean(fe1, repls);
                            double sampleMean2 = sampleMean(fe2, repls);
                            
                            // When minimizing, the difference is taken as fe2 - fe1 and both means
                            // are negated, so the centred value is the negative of the maximizing
                            // one and its square is the same.
                            if (minimize) {
                               sampleMean1 *= -1;
                               sampleMean2 *= -1;
                            }
                            
                            sumOfSquares = 0.0;
                            // Each pass overwrites screeningValues[i][j]; only the last pass, with
                            // the full sum of repls terms, survives.
                            for (int k = 0; k < repls; k++) {
                                if (minimize) {
                                    sumOfSquares  += Math.pow(((fe2.getStatistics().getValueAt(k) - 
                                                               fe1.getStatistics().getValueAt(k)) - 
                                                               (sampleMean1 - sampleMean2)), 2.0);
                                } else {
                                    sumOfSquares +=  Math.pow(((fe1.getStatistics().getValueAt(k) - fe2.getStatistics().getValueAt(k)) - (sampleMean1 - sampleMean2)), 2.0);
                                }
                                double sampleVariance = (1 / ((double) (repls - 1))) * sumOfSquares;
                                degreesOfFreedom = repls - 1;
                                screeningValues[i][j] = degreesOfFreedom * sampleVariance / (4 * (delta - lambda));
                            }
                            // Example: 5 active solutions and alpha 0.05 give ratio 4 / 0.1 = 40;
                            // with repls 3 (2 degrees of freedom), variance 4 and delta 1, the
                            // base 2 * 4 / (4 * 0.5) = 4 is multiplied by 40 - 1 = 39, giving 156.
                            double ratio = (countActive() - 1.0) / (2.0 * alpha);
                            screeningValues[i][j] *= Math.pow(ratio, 2.0 / degreesOfFreedom) - 1.0;
                        }
                    }
                }
            }
        }


        // nMaxAll ends as the largest floor(allowance / lambda) over all active pairs, e.g. 156 /
        // 0.5 gives 312; with no active pairs it stays Integer.MIN_VALUE.
        nMaxAll = Integer.MIN_VALUE;
        int z = 0;
        for (i = 0; i < length; i++) {
            if (isActive(replicationSolutions.getSolution(i))) {
                int nMax = Integer.MIN_VALUE;
                for (j = 0; j < length; j++) {
                    if (i != j && isActive(replicationSolutions.getSolution(j))) {
                        z = (int) Math.floor(screeningValues[i][j] / lambda);
                        if (z > nMax) {
                            nMax = z;
                        }
                    }
                }
                if (tracing) {
                    StringBuffer buffer = new StringBuffer(512);
                    buffer.append("N for " + i + " = " + nMax);
                    SolutionLogger.printLine(buffer.toString());
                }
                if (nMax > nMaxAll) {
                    nMaxAll = nMax;
                }
            }
        }
    }

    /**
     * Compares each active solution's total against the best rival total less the pair allowance,
     * sets status 4 on those that do not clear it by repls * lambda, then applies the stopping
     * rule and raises replicationLevel if the race goes on.
     */
    private void screenSolutions() throws COptQuestException {
        boolean minimize  =  this.engine.objective.IsMinimize();

        if (tracing || verbose) {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("Into screening");
            SolutionLogger.printLine(buffer.toString());
        }

        computeVariances();

        int length = replicationSolutions.size();
        double sumZi = 0.0;
        double sampleMean1 = 0.0;
        int repls = findMinReplications();

        // zmax[i] holds, for solution i, the highest rival total minus the allowance between i and
        // that rival.
        double[] zmax = new double[length];

        for (int i = 0; i < length; i++) {
            Evaluation fe1 = replicationSolutions.getSolution(i);
            if (isActive(fe1)) {
              // Starts from Integer.MIN_VALUE so the first active rival always sets the maximum.
              zmax[i] = Integer.MIN_VALUE;
              for (int j = 0; j < length; j++) {
                  // For solutions other than this one check to see whether Zi
                  // is greater than max.
                  //
                  if (i != j) {
                      Evaluation fe2 = replicationSolutions.getSolution(j);
                      if (isActive(fe2)) {
                          // A solution holding exactly repls replications is compared with the
                          // rivals' totals over their first repls replications. Otherwise the rival means are scaled to repls
                          // replications so both sides cover the same sample size.
                          if (fe1.getStatistics().getReplicationCount() == repls) {
                              // Rival totals are negated when minimizing so that larger is always
                              // better in the comparisons below.
                              sumZi = sampleMean(fe2, repls) * repls;
                              if (minimize) {
                                sumZi *= -1;
                              }
                              
                          } else {
                              // Calculate (RepMax * M_SampleMean)
                              sumZi = sampleMean(fe2, fe2.getStatistics().getReplicationCount());
                              if (minimize) {
                                  sumZi *= -1;
                              }
                              sumZi *= repls;
                          }

                          if (sumZi - screeningValues[i][j] > zmax[i]) {
                              zmax[i] = sumZi - screeningValues[i][j];
                          }
                      }
                  }
              }
            }
        }


        // Despite its name this holds the solution's replication count, which picks the keep rule
        // below.
        int sampleMean = 0;
        for (int i = 0; i < length; i++) {
            Evaluation fe1 = replicationSolutions.getSolution(i);
            if (isActive(fe1)) {
                // Total of the solution's values, negated when minimizing to match the rival
                // totals.
                sumZi = fe1.getStatistics().getSumOfValues();
                if (minimize) {
                    sumZi *= -1;
                }

                sampleMean = fe1.getStatistics().getReplicationCount();
                sampleMean1 = sampleMean(fe1, sampleMean);

                // A solution with exactly repls replications stays if its total beats zmax[i] +
                // repls * lambda, e.g. repls 3, lambda 0.5 and zmax 20 need more than 21.5, so 22
                // stays and 21 is removed; one with more replications is tested by repls times its
                // full mean instead.
                if ((sampleMean == repls) &&
                        (sumZi > (zmax[i] + repls * lambda))) {

                    if (tracing) {
                        StringBuffer buffer = new StringBuffer(512);
                        buffer.append("Leaving in solution " + i + " with " + sampleMean + " repls.");
                        buffer.append(" Obj = " + fe1.getObjective());
                        SolutionLogger.printLine(buffer.toString());
                        buffer = new StringBuffer(512);
                        buffer.append("   sumXi = " + sumZi);
                        buffer.append(" max[" + i + "] = " + zmax[i]);
                        buffer.append(" NumRepls = " + repls);
                        buffer.append(" lambda = " + lambda);
                        buffer.append(" max[i] + NumRepls * lambda = " + (zmax[i] + repls * lambda));

                        SolutionLogger.printLine(buffer.toString());
                    }

                } else if ((sampleMean > repls) && (repls * sampleMean1 > (zmax[i] + repls * lambda))) {

                    if (tracing) {
                        StringBuffer buffer = new StringBuffer(512);
                        buffer.append("Leaving in solution " + i + " with " + sampleMean + " repls.");
                        buffer.append(" Obj = " + fe1.getObjective());
                        SolutionLogger.printLine(buffer.toString());
                        buffer = new StringBuffer(512);
                        buffer.append("NumRepls = " + repls);
                        buffer.append(" Xavgi = " + sampleMean1);
                        buffer.append(" max[" + i + "] = " + zmax[i]);
                        buffer.append(" lambda = " + lambda);
                        buffer.append(" NumRepls * Xavgi = " + (repls * sampleMean1));
                        buffer.append(" max[i] + this.NumRepls * this.m_lambda = " +
                                (zmax[i] + repls * lambda));

                        SolutionLogger.printLine(buffer.toString());
                    }
                } else {
                    if (isActive(fe1)) {

                        if (tracing) {
                            StringBuffer buffer = new StringBuffer(512);
                            buffer.append("REMOVING solution " + i + " with " +
                                    fe1.getStatistics().getReplicationCount() + " repls. " +
                                    " Obj = " + fe1.getObjective());
                            SolutionLogger.printLine(buffer.toString());
                        }
                        // Status 4 makes isActive false, so the solution leaves selection,
                        // variances and later screens.
                        fe1.getStatistics().setStatus(4);
                    }
                }
            }
        }


        if (tracing) {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("SSM Screening: Solutions = " + this.countActive());
            buffer.append(" Repls = " + repls);
            buffer.append(" N = " + nMaxAll);
            buffer.append("  ");
            buffer.append(numRepls + " -> " + maxReplications);
            SolutionLogger.printLine(buffer.toString());
        }

        checkStoppingRule(repls);
        // After a stop no solution is active, so raising the level is skipped; otherwise
        // replicationLevel rises by one so each survivor gets another replication before the next
        // screen.
        if (phase == 9) {
            return;
        }

        // We now have Ranking and Selection...
        //
        replicationLevel++;

        if (tracing) {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("Increment NumRepls to " + replicationLevel);
            SolutionLogger.printLine(buffer.toString());
        }

    }

    private double sampleMean(Evaluation sol, int samples) {
        return (sol.getStatistics().getMean(samples));
    }

    /**
     * Counts status-5 entries; computeVariances uses it for the ratio and checkStoppingRule for
     * the one-left test.
     */
    private int countActive() {

        int solCount = 0;
        int length = replicationSolutions.size();

        for (int i = 0; i < length; i++) {
            if (isActive(replicationSolutions.getSolution(i))) {
                solCount++;
            }
        }
        return (solCount);
    }

    private boolean isActive(Evaluation sol) {
        return sol.getStatistics().getStatus() == 5;
    }

    /**
     * Stops when the common count exceeds nMaxAll, when at most one solution is active, or when
     * every active solution has reached maxReplications; on a stop every listed entry, the
     * survivor included, gets status 4.
     */
    private void checkStoppingRule(int repls) {

        boolean stop = false;

        if (tracing) {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("RankAndSelectCheckDone: NumRepls = " + repls);
            buffer.append(" m_NMaxall = " + nMaxAll);
            buffer.append(" Number in play =  " + countActive());
            buffer.append(" Maximum replications = " + maxReplications);
            SolutionLogger.printLine(buffer.toString());
        }

        // If NumRepls > NMaxall, then we know that we should
        // stop because we have enough replications.
        //
        if (repls > nMaxAll) {
            if (tracing) {
                StringBuffer buffer = new StringBuffer(512);
                buffer.append("RankAndSelectCheckDone: Stopping because NumRepls > m_NMaxall");
                SolutionLogger.printLine(buffer.toString());
            }
            stop = true;
        }

        // If there is only one solution left racing, then
        // we are done.
        //
        if (countActive() <= 1) {
            stop = true;
            if (tracing) {
                StringBuffer buffer = new StringBuffer(512);
                buffer.append("RankAndSelectCheckDone: Stopping because number in play <= 1");
                SolutionLogger.printLine(buffer.toString());
            }
        }

        // If MaxReplications is exceeded, we are pretty much done.
        //
        int length = replicationSolutions.size();

        // Assumes a stop and cancels it as soon as one active solution is still below the cap;
        // with no cap (Integer.MAX_VALUE) an active solution always cancels it.
        if (!stop) {
            stop = true;
            for (int i = 0; i < length; i++) {
                Evaluation sol = replicationSolutions.getSolution(i);
                if (isActive(sol) && sol.getStatistics().getReplicationCount() < maxReplications) {
                    stop = false;
                    break;
                }
            }

            if (tracing && stop) {
                StringBuffer buffer = new StringBuffer(512);
                buffer.append("RankAndSelectCheckDone: Stopping because " +
                        "maximum replications were evaluated.");
                SolutionLogger.printLine(buffer.toString());
            }
        }

        // The results...
        //
        if (stop) {

            for (int i = 0; i < length; i++) {
                replicationSolutions.getSolution(i).getStatistics().setStatus(4);
            }
            // Phase 9 tells screenSolutions to return without raising replicationLevel, and
            // running false reports the race as over.
            phase = 9;
            running = false;
        }
    }

    int getPhase() {
        return phase;
    }

    /**
     * Must stay at least 1: iterate and setNumRepls reject smaller values.
     */
    private int numRepls = 1;
    /**
     * Negative means no cap; initialize replaces it with Integer.MAX_VALUE and addReplications
     * sets it to numRepls.
     */
    private int maxReplications = -1;
    private int replicationIncrement = 0;
    /**
     * Zero or less makes addReplications load every distanceMapper solution.
     */
    private int numSolutions = 0;
    SolutionList replicationSolutions = null;
    private boolean finished = false;


    /**
     * Negative values, like the two fields below, are defaults that initialize replaces with
     * derived values.
     */
    private int numInitialSolutions = -1;
    private double indifferenceZone = -1.0;
    private double probabilityCorrect = -1.0;
    private boolean running = false;
    private double alpha = 0.0;
    private double lambda;
    private double delta;
    /**
     * Largest replication estimate from computeVariances; checkStoppingRule stops once the common
     * count exceeds it.
     */
    private double nMaxAll = 0.0;
    /**
     * Pairwise allowances indexed by list position, rebuilt by initialize and filled by
     * computeVariances.
     */
    private double[][] screeningValues;
    private int phase;

    /**
     * Starting at -1 makes the first round-robin scan begin at position 0.
     */
    private int lastSelected = -1;
    /**
     * Target replication count for the current round; -1 until initialize sets it, then raised by
     * one after each screen that does not stop.
     */
    private int replicationLevel = -1;

    /**
     * Gates the detailed log lines; verbose adds only the summary lines.
     */
    private boolean tracing = false; // For Debugging
    private boolean verbose = false;

}
