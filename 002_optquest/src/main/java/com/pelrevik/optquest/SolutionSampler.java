package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Collects replication outcomes, aggregates summary statistics, and decides whether
 * a solution should be accepted by the optimizer.
 */
class SolutionSampler
{
    // Shared definition metadata (requirements, acceptance filters, etc.).
    private ProblemDefinition m_Definition;
    // Solution associated with the sampler (where aggregated values are written).
    private Solution m_Solution;
    // Individual objective samples across replications.
    private ArrayList<Double> m_ObjectiveValues;
    // Individual requirement samples across replications.
    private ArrayList<Double>[] m_RequirementSamples;
    /**
     * One list per member requirement of every OR-requirement, in definition order. The array
     * stays null when there are no OR-requirements.
     */
    private ArrayList<Double>[] m_OrRequirementSamples;
    // Individual variable samples across replications.
    private ArrayList<Double>[] m_VariableSamples;
    // Iterator over the sampled variables
    private VariableIterator m_iter;

  /**
   * Constructs a sampler for the supplied solution.
   *
   * @param solution optimization solution to be evaluated
   * @see com.pelrevik.optquest.Solution
   */
    SolutionSampler(Solution solution)
    {
        m_Solution = solution;
        m_Definition = m_Solution.definition;
        m_ObjectiveValues = new ArrayList<Double>();
        initRequirementLists();
        initOrRequirementLists();
        initVariableLists();

    }

    /**
     * The array stays null when there are no requirements. recordSample and computeAverages then
     * loop zero times, so it is never indexed.
     */
    private void initRequirementLists()
    {
        int nRequirements = m_Definition.requirements.size();
        if (nRequirements > 0)
        {
            m_RequirementSamples = new ArrayList[nRequirements];
            for (int i = 0; i < nRequirements; i++)
                m_RequirementSamples[i] = new ArrayList<Double>();
        }

    }

    private void initOrRequirementLists()
    {
        // The flat length is the sum of member counts. For example, OR-requirements with 2 and 3
        // members give 5 lists: 0-1 for the first, 2-4 for the second. recordSample and
        // computeAverages must walk in this same order.
        int nOrRequirements = m_Definition.orRequirements.size();
        int nTotalRequirements = 0;
        if (nOrRequirements > 0)
        {
            for (int i = 0; i < nOrRequirements; i++)
            {
                COptQuestOrRequirement orRequirement = m_Definition.orRequirements.get(i);
                nTotalRequirements += orRequirement.GetNumberOfRequirements();
            }
            m_OrRequirementSamples = new ArrayList[nTotalRequirements];
            for (int i = 0; i < nTotalRequirements; i++)
                m_OrRequirementSamples[i] = new ArrayList<Double>();
        }

    }

    private void initVariableLists()
    {

        // The iterator is kept and reset before every walk, so list i always belongs to the i-th
        // variable it yields.
        m_iter = new VariableIterator(m_Definition, 7);

        // Initialize sample arrays for all iterated variables.
        int nVariables = m_iter.size();
        if (nVariables > 0)
        {
            m_VariableSamples = new ArrayList[nVariables];
            for (int i = 0; i < nVariables; i++)
                m_VariableSamples[i] = new ArrayList<Double>();
        }

    }

/**
 * Captures the current replication results from the associated solution.
 *
 * @throws COptQuestException if data collection fails
 */

    void recordSample() throws COptQuestException
    {
        // Each call appends exactly one value to every list, so all lists stay as long as
        // m_ObjectiveValues. Averaging and the standard deviations rely on that.
        double objectiveValue = m_Solution.getObjective();
        m_ObjectiveValues.add(new Double(objectiveValue));

        int nRequirements = m_Definition.requirements.size();
        for (int i = 0; i < nRequirements; i++)
        {
            COptQuestRequirement requirement = m_Definition.requirements.get(i);
            double requirementValue = m_Solution.getRequirementValue(requirement);
            m_RequirementSamples[i].add(new Double(requirementValue));
        }

        // Samples of all OR-requirements are stored one after another.
        int nOrIndex = 0;
        for (int i = 0; i < m_Definition.orRequirements.size(); i++)
        {
            COptQuestOrRequirement orRequirement = m_Definition.orRequirements.get(i);
            int nOrRequirements = orRequirement.GetNumberOfRequirements();
            for (int j = 0; j < nOrRequirements; j++)
            {
                COptQuestRequirement requirement = orRequirement.GetRequirementAt(j);
                double requirementValue = m_Solution.getRequirementValue(requirement);
                // Same flattening order as initOrRequirementLists, so the running index lands on
                // the matching list.
                m_OrRequirementSamples[nOrIndex++].add(new Double(requirementValue));
            }
        }

        // Walk the iterated variables and collect samples.
        m_iter.reset();
        // The iterator was reset just above, so the counter matches list positions.
        int nVariables = 0;
        while (m_iter.hasNext())
        {
            COptQuestVariable variable = m_iter.next();
            double variableValue = m_Solution.getVariableValue(variable);
            m_VariableSamples[nVariables].add(new Double(variableValue));
            nVariables++;
        }

        return;
    }

/**
 * Aggregates recorded samples and assigns average values back to the solution.
 *
 * @throws COptQuestException if aggregation encounters illegal state
 */

    void computeAverages() throws COptQuestException
    {
        // Call only after at least one recordSample; with zero samples every average is 0.0/0.0,
        // which is NaN.
        int nSamples = m_ObjectiveValues.size();

        double objectiveSum = 0.0;
        for (int i = 0; i < nSamples; i++)
        {
            objectiveSum += ((Double) m_ObjectiveValues.get(i)).doubleValue();
        }
        // For example, samples 3, 5 and 10 give 18 / 3 = 6. The solution then holds means, not the
        // last replication.
        m_Solution.setObjective(objectiveSum / (double) nSamples);

        double sum;

        // Compute requirement averages.
        int nRequirements = m_Definition.requirements.size();
        for (int i = 0; i < nRequirements; i++)
        {
            sum = 0.0;
            COptQuestRequirement requirement = m_Definition.requirements.get(i);
            for (int j = 0; j < nSamples; j++)
            {
                sum += m_RequirementSamples[i].get(j).doubleValue();
            }
            m_Solution.setRequirementValue(requirement, sum / (double) nSamples);
        }

        int nOrAverages = 0;
        for (int i = 0; i < m_Definition.orRequirements.size(); i++)
        {
            COptQuestOrRequirement orRequirement = m_Definition.orRequirements.get(i);
            int nOrRequirements = orRequirement.GetNumberOfRequirements();
            for (int j = 0; j < nOrRequirements; j++)
            {
                sum = 0.0;
                COptQuestRequirement requirement = orRequirement.GetRequirementAt(j);
                for (int k = 0; k < nSamples; k++)
                {
                    sum += m_OrRequirementSamples[nOrAverages].get(k).doubleValue();
                }
                m_Solution.setRequirementValue(requirement, sum / (double) nSamples);
                nOrAverages++;
            }
        }

        // Compute variable averages
        m_iter.reset();
        int nVariables = 0;
        while (m_iter.hasNext())
        {
            sum = 0.0;
            COptQuestVariable variable = m_iter.next();
            for (int j = 0; j < nSamples; j++)
            {
                sum += m_VariableSamples[nVariables].get(j).doubleValue();
            }
            m_Solution.setVariableValue(variable, sum / (double) nSamples);
            nVariables++;
        }

        return;
    }

/**
 * Determines whether the current sample set should be accepted as an official result.
 *
 * @param dObjective aggregated objective value under evaluation
 * @return {@code true} if the solution meets ending criteria and should be recorded
 */
    boolean shouldAccept(double dObjective)
    {
        // Checks run in a fixed order, and the first match decides the acceptance type recorded.
        if (m_Definition.searchFactory.skipsAcceptance())
            return false;

        int nSamples = m_ObjectiveValues.size();

        if ((m_Definition.searchFactory.isFixedSampling() == false) &&
            (m_Definition.searchFactory.isFixedByRule() == false))
        {
            // In this branch fewer than two samples never lead to acceptance.
            if (nSamples < 2)
                return false;

            if (m_Definition.searchFactory.hasEnoughSamples(nSamples) == false)
                return false;

            // The sample cap is tested before the filters, so reaching it accepts as type 1
            // whatever the confidence says.
            if (m_Definition.searchFactory.hasMaxSamples(nSamples) == true)
            {
                m_acceptanceType = 1;
                return true;
            }

            // With no confidence sets configured, passesFilters returns true, so acceptance as
            // type 2 follows once enough samples exist.
            if (passesFilters() == true)
            {
                m_acceptanceType = 2;
                return true;
            }

            // Apply statistical filter on the new objective if there is a confidence on the objective
            if (m_Definition.bestSolution == null)
                return false;

            ConstraintSet constraints = m_Definition.objective.getReplicationConfidence();
            if (constraints == null)
                return false;

            if (constraints.isTwoTailed() == false)
                return false;

            double dbestObjective = m_Definition.bestSolution.getObjective();
            // Only a candidate worse than the best is considered; an equal objective never passes
            // here. For example, when minimizing with best 10, candidate 12 and bound 1.5, the gap
            // 2 exceeds 1.5 and the candidate is accepted as type 3.
            if ((m_Definition.objective.IsMinimize() && (dObjective > dbestObjective)) ||
                (m_Definition.objective.IsMaximize() && (dObjective < dbestObjective)))
            {
                double confDiff = Math.abs(dObjective - dbestObjective);
                double bound = constraints.computeBound(m_ObjectiveValues);
                if (confDiff > bound)
                {
                    m_acceptanceType = 3;
                    return true;
                }
            }
        } else
        {
            // With fixed sampling, acceptance depends only on the sample count.
            if (m_Definition.searchFactory.hasEnoughSamples(nSamples) == true)
            {
                m_acceptanceType = 1;
                return true;
            }
        }

        return false;
    }

/**
 * Computes the standard deviation of the objective function across samples.
 *
 * @return standard deviation of the objective
 */
    double computeObjective() throws COptQuestException
    {
        // Only single-objective problems come here; computeObjectiveFor routes multi-objective
        // cases to requirement samples.
        if (m_Definition.isMultiObjective())
            throw new COptQuestException(-16000);

        int nSamples = m_ObjectiveValues.size();
        double[] objectiveArray = new double[nSamples];
        for (int i = 0; i < nSamples; i++)
        {
            objectiveArray[i] = ((Double) m_ObjectiveValues.get(i)).doubleValue();
        }
        return DoubleArrayStats.stdDev(objectiveArray);
    }

/**
 * Computes the standard deviation of a specific requirement value across samples.
 *
 * @param requirement the requirement for which to compute standard deviation
 * @return standard deviation of the requirement values
 */
    double computeObjectiveFor(COptQuestObjective requirement) throws COptQuestException
    {
        if (m_Definition.isMultiObjective() == false)
            return computeObjective();

        // The objective's samples are read from the requirement list at this index. Taking the
        // count from the objective list is valid because every list has the same length.
        int index = m_Definition.getRequirementIndex(requirement);
        int nSamples = m_ObjectiveValues.size();
        double[] objectiveArray = new double[nSamples];
        for (int i = 0; i < nSamples; i++)
        {
            objectiveArray[i] = ((Double) m_RequirementSamples[index].get(i)).doubleValue();
        }
        return DoubleArrayStats.stdDev(objectiveArray);
    }

/**
 * Returns the recorded objective value for the requested sample index.
 *
 * @param nSample zero-based sample index
 * @return objective value recorded at the specified sample
 */
    double getObjectiveValue(int nSample)
    {
        return ((Double) m_ObjectiveValues.get(nSample)).doubleValue();
    }

    /**
     * Mean of the first nSample samples only. For example, samples 4, 6, 8 with nSample 2 give 5.
     * nSample 0 yields NaN, and a count above getSampleCount throws IndexOutOfBoundsException.
     */
    double getAverageObjective(int nSample)
    {
        double dsum = 0.0;
        for (int i = 0; i < nSample; i++)
            dsum += ((Double) m_ObjectiveValues.get(i)).doubleValue();
        return dsum / nSample;
    }

/**
 * Returns the sum of all objective samples recorded so far.
 *
 * @return accumulated objective value
 */
    double getObjectiveSum()
    {
        double _dSum = 0.0;
        int nSamples = m_ObjectiveValues.size();
        for (int i = 0; i < nSamples; i++)
        {
            _dSum += ((Double) m_ObjectiveValues.get(i)).doubleValue();
        }
        return (_dSum);
    }

/**
 * Applies confidence-based filters to all requirements and the objective sample set.
 *
 * @return {@code true} if all collected samples pass the configured filters
 */
    boolean passesFilters()
    {
        // Only the objective and plain requirements are filtered; OR-requirement samples are not.
        // A null confidence set means no filter for that item.
        ConstraintSet confidenceSet = m_Definition.objective.getReplicationConfidence();
        if (confidenceSet != null)
        {
            if (confidenceSet.withinConfidence(m_ObjectiveValues) == false)
                return (false);
        }

        int nRequirements = m_Definition.requirements.size();
        for (int i = 0; i < nRequirements; i++)
        {
            COptQuestRequirement requirement = m_Definition.requirements.get(i);
            confidenceSet = requirement.getRequirementConfidence();
            if (confidenceSet != null)
            {
                if (confidenceSet.withinConfidence(m_RequirementSamples[i]) == false)
                    return (false);
            }
        }
        return (true);
    }

    int getSampleCount()
    {
        return m_ObjectiveValues.size();
    }

    void setAcceptanceType(int n)
    {
        m_acceptanceType = n;
    }

    int getAcceptanceType()
    {
        return (m_acceptanceType);
    }

    void setBestIndex(int n)
    {
        m_bestIndex = n;
    }

    int getBestIndex()
    {
        return (m_bestIndex);
    }

    // 0 none, 1 sample count reached, 2 confidence filters passed, 3 worse than best beyond the bound
    private int m_acceptanceType = 0;
    /**
     * Stays -1 until setBestIndex is called.
     */
    private int m_bestIndex = -1;

}
