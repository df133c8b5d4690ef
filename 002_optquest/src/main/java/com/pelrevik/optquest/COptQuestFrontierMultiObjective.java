/*
 * Scores a model iteration that has several objectives by folding them into one objective value,
 * chosen by the frontier heuristic. evaluate branches on the heuristic field and, for the phased
 * heuristics, on objectiveIndex. A negative index gives the dominance score, and an index inside
 * the objective list gives a signed weighted sum that favours that objective. An index past the
 * end gives either the dominance score or a weighted mix of the metrics from
 * computeObjectiveMetrics. Each path evaluates the child objectives, reads their values through
 * the requirement at the same index, and stores the result with setObjectiveValue.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////
///  @class COptQuestFrontierMultiObjective
///
///  This is a COptQuestMultiObjective which rates the performance of a
///  particular iteration of the model with one of several frontier search
///  heuristics. The tricky part about having multiple objectives is that
///  you want your solution to be at least "pretty good" for all of them,
///  and there may not be one feasible solution which satisfies all of the
///  objectives at once. The heuristics included are:
///
///  PARETO
/// 
///  Every objective is evaluated, and a Pareto solver is used to score
///  the solution.
///
///  DOMINANCE 
///
///  The deviation of each objective from an ideal point, scaled by the
///  range of that objective, forms the heuristic score.
///
///  PHASE_MULTIOPT
///
///  While the objective index lies within the objectives, the score is a
///  weighted sum of the objectives. Otherwise the score combines several
///  metrics of the objectives, weighted according to the heuristic
///  parameter:
///    - the weighted sum of the scaled objectives
///    - the lowest such scaled objective
///    - the deviations of each objective from that lowest value
///    - the dominance score
///  A negative objective index makes it use the DOMINANCE score.
///
///  PHASE_DOMINANCE
/// 
///  This approach is just like PHASE_MULTIOPT's first phase, but in the
///  second phase it uses the DOMINANCE heuristic to rate the solutions.

public class COptQuestFrontierMultiObjective extends COptQuestMultiObjective
{
    /**
     * Chooses the weight mix for the second phase of PHASE_MULTIOPT; evaluate recognises 1 to 16,
     * and any other value makes the score 0 in that phase.
     */
    int heuristicParam = 1;
    
    public enum FRONTIER_HEURISTIC { PARETO, DOMINANCE, PHASE_MULTIOPT, PHASE_DOMINANCE };

    public COptQuestFrontierMultiObjective()
    {
        // Starting at index 0 puts the phased heuristics in their first phase, weighting the first
        // objective.
        objectiveIndex = 0;
        SetFrontierSearchHeuristic( FRONTIER_HEURISTIC.PHASE_MULTIOPT );
    }
    
    public COptQuestFrontierMultiObjective( String name )
    {
        super( name );
        objectiveIndex = 0;
        SetFrontierSearchHeuristic( FRONTIER_HEURISTIC.PHASE_MULTIOPT );
        
    }

    /**
     * The objective joins the list without a requirement; evaluate reads requirements at the same
     * index, so a matching requirement must be present before scoring. setDirty marks the children
     * and this objective as changed.
     */
    public void AddObjective( COptQuestObjective pObj )
    {
        pObj.setInMultiObjective( true );
        objectives.add( pObj );
        setDirty( true );
    }

    public void SetFrontierSearchHeuristic( FRONTIER_HEURISTIC option )
    {
        SetFrontierSearchHeuristic( option, 1 );
    }
    
    /**
     * PARETO and DOMINANCE switch this objective to minimizing; the phased heuristics keep the
     * direction already set, which the weighted sum compares with each child's direction. The
     * parameter is read only by the PHASE_MULTIOPT second phase.
     */
    public void SetFrontierSearchHeuristic( FRONTIER_HEURISTIC option, int multioptParameter )
    {
        switch ( option )
        {
        case PARETO:
            SetMinimize();
            break;
        case DOMINANCE:
            SetMinimize();
            break;
        case PHASE_MULTIOPT:
        case PHASE_DOMINANCE:
            break;
        default:
            option = FRONTIER_HEURISTIC.PHASE_MULTIOPT;
            break;
        }
        this.heuristic = option;
        setDirty( true );
        heuristicParam = multioptParameter;
    }
    
    /**
     * The range is stored on the objective itself as its goals, which GetObjectiveMinimum and
     * GetObjectiveMaximum read back.
     */
    public void SetObjectiveRange( COptQuestObjective pObj, double dLower, double dUpper )
    {
        pObj.setGoals( dLower, dUpper );
    }
    
    public double GetObjectiveMinimum( COptQuestObjective pObj )
    {
        return pObj.getMinGoal();
    }
    
    public double GetObjectiveMaximum( COptQuestObjective pObj )
    {
        return pObj.getMaxGoal();
    }
    
    @Override
    void evaluate( Solution pSolution ) throws COptQuestException 
    {
        double dResult = 0.0;

        if ( heuristic == FRONTIER_HEURISTIC.PARETO )
        {
            // evaluate each objective in this multi-objective before the Pareto rating
            for ( int i = 0; i < objectives.size(); ++i )
                objectives.get(i).evaluate(pSolution);
            
            // A new solver is built over the problem definition on every call; if runPareto
            // returns false the score is fixed at 1 instead of a Pareto value.
            ParetoSolver p = new ParetoSolver(m_Definition);
            if (p.runPareto(pSolution))
            	dResult = p.getParetoValue();
            else 
            	dResult = 1;
        }
        else
        if ( heuristic == FRONTIER_HEURISTIC.DOMINANCE ||
             ( heuristic == FRONTIER_HEURISTIC.PHASE_MULTIOPT && objectiveIndex < 0 ) )
        {
            // PHASE_MULTIOPT with a negative index lands here too, while PHASE_DOMINANCE with a
            // negative index goes on to the weighted sum, where no index matches, so every
            // objective gets weightNegative.
            dResult = computeDominanceScore( pSolution );
        }
        else
        if ( heuristic == FRONTIER_HEURISTIC.PHASE_MULTIOPT || heuristic == FRONTIER_HEURISTIC.PHASE_DOMINANCE )
        {
           // First phase: the child whose index equals objectiveIndex gets weightPositive and
           // every other child weightNegative; with the base defaults of 1 and 0 the score is just
           // the focused objective's value. A child whose direction differs from this objective's
           // is subtracted, so raising a maximized child lowers a minimized total.
           if ( objectiveIndex < objectives.size() )
            {
                for ( int i = 0; i < objectives.size(); ++i )
                {
                    COptQuestObjective obj = objectives.get( i );
                    COptQuestRequirement req = requirements.get( i );
                    obj.evaluate( pSolution );

                    if ( IsMinimize() == obj.IsMinimize() )	
                    {
                        if ( objectiveIndex == i )
                            dResult += weightPositive * pSolution.getRequirementValue( req );
                        else
                            dResult += weightNegative * pSolution.getRequirementValue( req );
                    }
                    else
                    {
                        if ( objectiveIndex == i )
                            dResult -= weightPositive * pSolution.getRequirementValue( req );
                        else
                            dResult -= weightNegative * pSolution.getRequirementValue( req );
                    }
                }

                // Raw requirement values are stored as the solution's metrics with zero terms, so
                // first-phase solutions still carry per-objective values.
                collectRequirementValues( pSolution );
            }
            else if ( heuristic == FRONTIER_HEURISTIC.PHASE_DOMINANCE )	
                dResult = computeDominanceScore( pSolution );
            else
            {
                // Second phase of PHASE_MULTIOPT: each weight below multiplies one field of the
                // metrics buffer, and heuristicParam decides which are nonzero. dEffectiveTerms is
                // the sum of the objective terms and dObjs the objective count.
                WeightedSumBuffer buffer = computeObjectiveMetrics( pSolution );
                
                double dWeightAvg = 0.0;
                double dWeightLow = 0.0;
                double dWeightInit = 0.0;
                double dWeightLo = 0.0;
                double dWeightAv = 1.0;
                double dWeightFH = 0.0;
                double dWeightDom = 0.0;
                double dEffectiveTerms = buffer.sumTerms();
                double dObjs = (double) objectives.size();
                switch ( heuristicParam )
                {
                // Case 1 adds the term-weighted sum of scaled values and subtracts 100 times the
                // dominance score held in buffer.weight.
                case 1:
                    dWeightFH = -100.0;	
                    dWeightAv = 1.0;
                    break;
                case 2:
                    dWeightLow = 10.0 * dEffectiveTerms;
                    break;
                case 3:
                    dWeightLow = 20.0 * dEffectiveTerms;
                    break;
                case 4:
                    dWeightLow = 100.0 * dEffectiveTerms;
                    dWeightLo = 0.0;
                    break;
                // Example for case 5 with terms summing to 1 and two objectives: dWeightInit = 1 +
                // 0.1 * 0.5 = 1.05, and dWeightLow = 10 * (1 + 2 * 1.05) = 31.
                case 5:
                    dWeightInit = 1.0 + 0.1 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 10.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 6:
                    dWeightInit = 1.0 + 0.2 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 10.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 7:
                    dWeightInit = 1.0 + 1.0 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 10.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 8:
                    dWeightInit = 1.0 + 0.1 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 20.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 9:
                    dWeightInit = 1.0 + 0.2 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 20.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 10:
                    dWeightInit = 1.0 + 1.0 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 20.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                // In cases 11 to 16 dWeightInit is still 0 when dWeightLow is computed, so
                // dWeightLow comes to 10 or 20 times dEffectiveTerms, and the scaled factor goes
                // to the lowerLimit weight instead.
                case 11:
                    dWeightLo = 1.0 + 0.1 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 10.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 12:
                    dWeightLo = 1.0 + 0.2 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 10.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 13:
                    dWeightLo = 1.0 + 1.0 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 10.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 14:
                    dWeightLo = 1.0 + 0.1 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 20.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 15:
                    dWeightLo = 1.0 + 0.2 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 20.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;
                case 16:
                    dWeightLo = 1.0 + 1.0 * ( dEffectiveTerms / dObjs );
                    dWeightLow = 20.0 * ( dEffectiveTerms + dObjs * dWeightInit );
                    break;	
                default:
                    // unknown parameters leave every weight at zero
                    dWeightAv = 0.0;
                    break;
                }

                // The accumulator weight is 1 for cases 1 to 16; upperLimit is the lowest scaled
                // value per unit term, initialValue and lowerLimit sum deviations from it, and
                // weight is the dominance score.
                dResult += dWeightAv * buffer.accumulator;  
                dResult += dWeightLow * buffer.upperLimit;
                dResult += dWeightInit * buffer.initialValue;
                dResult += dWeightLo * buffer.lowerLimit;
                dResult += dWeightFH * buffer.weight;
            }
        }
        
        // Every branch ends here and writes its score into the solution.
        pSolution.setObjectiveValue( dResult );
    }

    /**
     * Builds first-phase metrics from raw requirement values alone; the definition's solution
     * count and solution list size are recorded as in computeObjectiveMetrics.
     */
    WeightedSumBuffer collectRequirementValues( Solution pSolution ) throws COptQuestException
    {
        WeightedSumBuffer buffer = new WeightedSumBuffer( objectives.size() );
        buffer.emptyIndex = m_Definition.solutionCount;
        buffer.noIndex = m_Definition.solutionList.size();

        for ( int i = 0; i < objectives.size(); ++i )
        {
            COptQuestRequirement req = requirements.get( i );
            buffer.values[ i ] = pSolution.getRequirementValue( req );
            buffer.terms[ i ] = 0.0;
        }

        pSolution.setMetrics( buffer );
        return buffer;
    }
       
    /**
     * Scales each objective to the line from its feasible value (0) to its infeasible value (1),
     * then flips minimized objectives so that larger is better. Example: feasible 10, infeasible
     * 20 and a value of 15 give 0.5, and a minimized objective becomes 1 - 0.5 = 0.5.
     */
    WeightedSumBuffer computeObjectiveMetrics( Solution pSolution ) throws COptQuestException
    {
        WeightedSumBuffer buffer = new WeightedSumBuffer( objectives.size() );
        buffer.emptyIndex = m_Definition.solutionCount;
        buffer.noIndex = m_Definition.solutionList.size();

        double pFeasibleValues[] = m_Definition.getFeasibleValues();
        double pInfeasibleValues[] = m_Definition.getInfeasibleValues();
        // Without both reference arrays the buffer is returned unfilled and is not stored on the
        // solution.
        if ( pFeasibleValues == null || pInfeasibleValues == null )
            return buffer;

        // Starts at positive infinity so the first nonzero term sets the minimum; if every term is
        // zero it stays infinite.
        buffer.upperLimit = Double.POSITIVE_INFINITY;
        for ( int i = 0; i < objectives.size(); ++i )
        {
            COptQuestObjective obj = objectives.get( i );
            COptQuestRequirement req = requirements.get( i );
            obj.evaluate( pSolution );

            buffer.terms[ i ] = m_Definition.getObjectiveTerm( i );

            double dValue = pSolution.getRequirementValue( req );
            
            dValue -= pFeasibleValues[ i ];
    
            // Equal reference values leave the difference unscaled instead of dividing by zero.
            if ( pInfeasibleValues[ i ] != pFeasibleValues[ i ] )
                dValue /= pInfeasibleValues[ i ] - pFeasibleValues[ i ];
    
            if ( obj.IsMinimize() )
            {
                dValue = 1.0 - dValue;
                // The term is flipped along with the value, so terms and values keep the same
                // orientation.
                buffer.terms[ i ] = 1.0 - buffer.terms[ i ];
            }
            
            buffer.values[ i ] = dValue;
            buffer.accumulator += buffer.terms[ i ] * buffer.values[ i ];
            if ( buffer.terms[ i ] != 0.0 )
                buffer.upperLimit = Math.min( buffer.upperLimit, buffer.values[ i ] / buffer.terms[ i ] );
        }

        // Example with values 0.5 and 0.8 and terms 0.5 and 0.5: upperLimit = min(1.0, 1.6) = 1.0,
        // initialValue = 0 + 0.3 = 0.3, lowerLimit = 0.5 * 0 + 0.5 * 0.3 = 0.15, and accumulator =
        // 0.25 + 0.4 = 0.65.
        for ( int i = 0; i < objectives.size(); ++i )
        {
            buffer.initialValue += buffer.values[ i ] - buffer.upperLimit * buffer.terms[ i ];
            buffer.lowerLimit += buffer.terms[ i ] * 
                                    ( buffer.values[ i ] - buffer.upperLimit * buffer.terms[ i ] );
        }
        
        // The dominance score evaluates each objective again before it is stored as the buffer
        // weight.
        buffer.weight = computeDominanceScore( pSolution );
        
        pSolution.setMetrics( buffer );
        return buffer;
    }

    /**
     * Sums, over the objectives, how far each value lies from the ideal point on the worse side,
     * divided by that objective's range. Before fillIdealPoint fills it, the ideal starts at
     * positive infinity for minimized objectives and negative infinity for maximized ones.
     */
    double computeDominanceScore( Solution pSolution ) throws COptQuestException
    {
        double dResult = 0.0;
        ArrayList<Double> ideal = new ArrayList<Double>();
        double dDefaultValue;
        for ( int i = 0; i < objectives.size(); ++i )
        {
            COptQuestObjective obj = objectives.get( i );
            obj.evaluate( pSolution );
            dDefaultValue = ( obj.IsMinimize() ) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
            ideal.add( dDefaultValue );
        }

        // When fillIdealPoint returns true the score stays 0.0. Example: a minimized value of 12
        // with ideal 10 and range 0 to 20 adds (12 - 10) / 20 = 0.1; a maximized value of 12 with
        // ideal 15 adds (15 - 12) / 20 = 0.15.
        if ( !m_Definition.fillIdealPoint( pSolution, ideal ) ) 
        {
            dResult = 0.0;
            for ( int i = 0; i < objectives.size(); ++i )
            {
                COptQuestObjective obj = objectives.get( i );
                double dValue = pSolution.getRequirementValue( requirements.get( i ) );
                double dRange = ( m_Definition.objectiveRanges.get( i )[ 1 ] - m_Definition.objectiveRanges.get( i )[ 0 ] );

                // Objectives with zero range add nothing instead of dividing by zero.
                if ( dRange != 0.0 )
                {
                    dResult += ( ( obj.IsMinimize() ) 
                        ? dValue - ideal.get( i ) : ideal.get( i ) - dValue ) / dRange;
                }
            }
        }

        return dResult;
    }
    
    /**
     * For PHASE_MULTIOPT, a negative index selects the dominance score, 0 to count - 1 the
     * first-phase weighted sum favouring that objective, and count or more the second phase.
     */
    void setObjectiveIndex( int i ) 
    {
        objectiveIndex = i; 
    }
    
    boolean isPareto()
    {
        return ( heuristic == FRONTIER_HEURISTIC.PARETO );
    }
    
    boolean isDominance()
    {
        return ( heuristic == FRONTIER_HEURISTIC.DOMINANCE );
    }
    
    boolean isPhaseMultiopt()
    {
        return heuristic == FRONTIER_HEURISTIC.PHASE_MULTIOPT;
    }
    
    boolean isPhase()
    {
        return heuristic == FRONTIER_HEURISTIC.PHASE_MULTIOPT || 
               heuristic == FRONTIER_HEURISTIC.PHASE_DOMINANCE;
    }
    
    /**
     * Each of the four heuristics is matched by one of these checks, so this is true whenever
     * heuristic is set.
     */
    boolean usesFrontier()
    {
        return ( isPareto() || isDominance() || isPhase() );
    }
    
    FRONTIER_HEURISTIC heuristic = FRONTIER_HEURISTIC.PHASE_MULTIOPT;
    int objectiveIndex;
}
