/*
 * Holds the element names of the OptQuest XML as string constants. XmlWriter and XmlCommand pass
 * them straight to openElement, closeElement and tagAndValueString, so each value is the exact,
 * case-sensitive tag text that appears in the output. Blank lines split the constants into four
 * groups, with COMMAND and PARAMETERS in the third, the group XmlCommand uses.
 */
package com.pelrevik.optquest;

/**
 * Static class for storing XML tags
 */
class XmlTags {

    /**
     * Each value is placed between angle brackets as is, so it must stay a legal XML name with no
     * spaces; changing a value changes the tag text of every element written with that constant.
     */
    static final String OPTQUESTPROBLEM = "OptQuestProblem";
    static final String PROBLEMSETUP = "ProblemSetup";
    static final String POSTOPTIMIZATION = "PostOptimization";
    static final String VERSION = "Version";
    static final String DECVAR = "DecisionVariable";
    static final String OBJECTIVE = "Objective";
    static final String MULTIOBJ = "MultiObjective";
    static final String MULTIOBJNAME = "MultiObjectiveName";
    static final String CONSTRAINT = "Constraint";
    static final String STRINGCONSTRAINT = "StringConstraint";
    static final String ORCONSTRAINT = "OrConstraint";
    static final String RESOURCECONSTRAINT = "ResourceConstraint";
    static final String REQUIREMENT = "Requirement";
    static final String ORREQUIREMENT = "OrRequirement";
    static final String OPTSETTINGS = "OptimizationSettings";
    static final String SUGGSOL = "SuggestedSolution";
    static final String CONFIDENCESETTINGS = "ConfidenceSettings";
    /**
     * TYPE is the child element XmlCommand.toXML writes for the command type, and NAME is the
     * element XmlWriter.nameToXml writes, so a name "a&b" becomes <Name>a&amp;b</Name>.
     */
    static final String TYPE = "Type";
    static final String NAME = "Name";
    static final String STEPSIZE = "StepSize";
    static final String LOWERBOUND = "LowerBound";
    static final String UPPERBOUND = "UpperBound";
    static final String VARID = "VariableID";
    static final String EXCLUSIVERANGE = "ExclusiveRange";
    static final String EXLOWERBOUND = "ExclusiveLowerBound";
    static final String EXUPPERBOUND = "ExclusiveUpperBound";
    static final String DISCOUNTRATE = "DiscountRate";
    static final String CONSTRAINTID = "ConstraintID";
    static final String COEFF = "Coefficient";
    static final String EQUATION = "Equation";
    static final String RHSVALUE = "RHSValue";
    static final String OBJECTIVEDIRECTION = "ObjectiveDirection";
    static final String STATISTIC = "Statistic";
    static final String STATVALUE = "StatisticValue";
    static final String MEASURE = "Measure";
    static final String NUMPERIODS = "NumberOfPeriods";
    static final String NUMOBSERVATIONS = "NumberOfObservations";
    static final String PERIODOBS = "PeriodObservations";
    static final String PERIOD = "Period";
    static final String OBSERBVATIONS = "Observations";
    static final String MAXITERATIONS = "MaximumIterations";
    static final String MAXTIME = "MaximumTime";
    /**
     * The value here ends in "On" while NUMCYCLES holds "AutoStopCycles", so the constant whose
     * name resembles a tag is not always the one holding it; match on the value.
     */
    static final String AUTOSTOPCYCLES = "AutoStopCyclesOn";
    static final String NUMCYCLES = "AutoStopCycles";
    /**
     * Same pattern as the cycles pair: this value carries the "On" suffix and PERCENTIMPROVE holds
     * the plain "PercentImprove".
     */
    static final String AUTOSTOPPERCENTIMPROVE = "AutoStopPercentImproveOn";
    static final String NUMSOLNS = "NumberSolutions";
    static final String PERCENTIMPROVE = "PercentImprove";
    static final String USERSTOP = "UserStop";
    static final String STOPONLP = "StopOnSuccessfulLP";
    static final String PARALLELEVAL = "ParallelEvaluators";
    static final String REPEATABLEPARLALLEL = "RepeatableParallel";
    static final String ENUMERATIONVALUES = "EnumerationValues";
    static final String REPLICATIONSETTINGS = "ReplicationSettings";
    static final String MINREPS = "MinimumReplications";
    static final String MAXREPS = "MaximumReplications";
    /**
     * The value adds a "Use" prefix that the constant name does not have.
     */
    static final String INFEASIBILITYINDEX = "UseInfeasibilityIndex";
    static final String HANDLENONLINEAR = "HandleNonLinear";
    static final String USEPORTFOLIOALGS = "UsePortfolioAlgorithms";
    static final String USERCONTROLLEDVARCONSTRAINTS = "UserControlledVariableConstraint";

    static final String ITERATION = "Iteration";
    static final String SUGGVALUE = "SuggestedValue";
    static final String CONFIDENCETYPE = "ConfidenceType";
    static final String CONFIDENCELEVEL = "ConfidenceLevel";
    static final String CONFIDENCEERR = "ConfidenceErrorPercent";
    static final String OBJECTIVEPRECISION = "ObjectivePrecision";
    static final String STARTINGVARIABLEPRECISION = "StartingVariablePrecision";
    static final String ENDINGVARIABLEPRECISION = "EndingVariablePrecision";
    static final String OPTSTARTED = "OptimizationStarted";
    static final String OPTENDED = "OptimizationEnded";

    /**
     * XmlCommand.toXML writes these two as the wrapper elements of a command; each parameter
     * keyword becomes its own element inside Parameters rather than coming from this class.
     */
    static final String COMMAND = "Command";
    static final String PARAMETERS = "Parameters";
    static final String OPTIMIZEADDITIONAL = "OptimizeAdditional";
    static final String SETADDITIONALITERATIONS ="SetAdditionalIterations";
    static final String SETADDITIONALTIME = "SetAdditionalTime";
    static final String ADDITIONALITERATIONS = "AdditionalIterations";
    static final String ADDITIONALTIME = "AdditionalTime";
    static final String SETADDITIONALREPLICATIONS = "SetAdditionalReplications";
    static final String ADDITIONALREPS = "AdditionalReplications";
    static final String SETUSERCONTROLLEDVARIABLECONSTRAINT = "SetUserControlledVariableConstraint";
    /**
     * The value "ChangeVariableConstraint" does not echo the constant name, so text searches for
     * this element must use the value.
     */
    static final String BOUNDSCHANGED = "ChangeVariableConstraint";
    static final String RANKANDSELECT = "RankAndSelect";

    /**
     * Nothing in this class ties a constant to a role; whether a string is used as an element
     * name, a command type or a parameter keyword is decided where it is passed in.
     */
    static final String TOPNSOLUTIONS = "TopNSolutions";
    static final String INDIFFERENCEZONE = "IndifferenceZone";
    static final String CORRECTPROBABILITY = "CorrectProbability";
    static final String ITERATIONSOLUTION = "IterationSolution";
    static final String STOPOPTIMIZATION = "StopOptimization";
    static final String CONTINUEOPTIMIZE = "ContinueOptimize";
    static final String CHECKOPTIMIZATION = "CheckOptimization";
    static final String REMOVECONSTRAINT = "RemoveConstraint";
}
