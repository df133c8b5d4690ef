/*
 * Carries an optimizer error as an integer code, either with an optional detail string or with a
 * parse-reason number and the offending token, and turns these into readable text. Every
 * constructor stores its inputs and then calls report, so each instance is logged through
 * COptQuestExceptionLogger as soon as it is built. Description maps the error code to a sentence
 * and appends whichever detail, reason and token are set, and getMessage returns that same text.
 * The public int constants supply the error codes, all negative, and the reason codes, starting at
 * 0, that the two switch statements read.
 */
package com.pelrevik.optquest;

import java.io.PrintWriter;
import java.io.StringWriter;

public class COptQuestException extends Exception {
	public static final long	serialVersionUID		= 1L;
	/**
	 * One of the EXCEPT_ codes. It is final because an instance reports a single error, and a
	 * value with no case in Description prints as UNKNOWN ERROR.
	 */
	private final int		errorNumber;
	/**
	 * Stays REASON_NONE unless the three-argument constructor sets it. Description appends a
	 * Reason clause only when the value differs from REASON_NONE.
	 */
	private int				reasonNumber			= REASON_NONE;
	/**
	 * Defaults to the empty string rather than null, so Description can call length() without a
	 * null check. Only the three-argument constructor can set it.
	 */
	private String			errorToken				= "";
	/**
	 * Has the same empty default as errorToken. A non-empty value is appended to the description
	 * inside parentheses.
	 */
	private String			detail					= "";

	/**
	 * Detail form. A null detail keeps the empty default, so new
	 * COptQuestException(EXCEPT_STEPSIZEISZERO, null) describes itself with the base sentence
	 * alone.
	 */
	public COptQuestException(int errorNumber, String detail) {
		this.errorNumber = errorNumber;
		if (detail != null) {
			this.detail = detail;
		}
		// report runs last so that Description sees the values just assigned. The stack trace it
		// prints was already captured by the Throwable constructor, which runs before this body.
		report();
	}

	/**
	 * Code-only form. Detail, reason and token keep their defaults, so the description is exactly
	 * the base sentence for errorNumber.
	 */
	public COptQuestException(int errorNumber) {
		this.errorNumber = errorNumber;
		report();
	}

	/**
	 * Parse-error form for equation problems. reasonNumber selects a ReasonString sentence,
	 * errorToken holds the text where parsing failed, and detail stays empty.
	 */
	public COptQuestException(int errorNumber, int reasonNumber, String errorToken) {
		this.errorNumber = errorNumber;
		this.reasonNumber = reasonNumber;
		if (errorToken != null) {
			this.errorToken = errorToken;
		}
		report();
	}

	/**
	 * Writes three entries through the static logger: a fixed header, the description, and the
	 * full stack trace rendered into a string. The logger drops them when no stream has been set,
	 * but the description and trace text are still built on every construction.
	 */
	private void report() {
		COptQuestExceptionLogger.println("COptQuestException");
		COptQuestExceptionLogger.println(Description());
		final StringWriter sw = new StringWriter();
		// printStackTrace begins with toString, which calls the overridden getMessage, so the
		// description appears again at the top of the trace text.
		printStackTrace(new PrintWriter(sw));
		COptQuestExceptionLogger.println(sw.toString());
	}

	/**
	 * Returns the raw code, so callers can compare it with the EXCEPT_ constants instead of
	 * parsing the message text.
	 */
	public int ErrorNumber() {
		return errorNumber;
	}

	public int ReasonNumber() {
		return reasonNumber;
	}

	/**
	 * Returns the sentence for reasonNumber. Any number without a case here leaves s as the empty
	 * string.
	 */
	public String ReasonString() {
		String s = "";

		switch (reasonNumber) {
		case REASON_NONE:
			s = "No reason code.";
			break;
		case REASON_NOEQUATION:
			s = "No equation string defined.";
			break;
		case REASON_EQMISSINGOP:
			s = "An operator may be missing.";
			break;
		case REASON_EQMISSINGPARAMS:
			s = "Missing function parameters.";
			break;
		case REASON_EQMISSINGSTARTPAREN:
			s = "Missing starting paren after a function name.";
			break;
		case REASON_EQMISSINGCLOSEPAREN:
			s = "Missing closing paren after a function name.";
			break;
		case REASON_EQNOTAVARIABLE:
			s = "The variable was not found.";
			break;
		case REASON_EQINCOMPLETE:
			s = "Incomplete equation.";
			break;
		case REASON_EQMISSINGBRACE:
			s = "Missing closing bracket or brace.";
			break;
		case REASON_EQMISSINGLHS:
			s = "Cannot find an expression before the comparison operator.";
			break;
		case REASON_EQMISSINGRHS:
			s = "Cannot find an expression after the comparison operator.";
			break;
		case REASON_EQMISSINGCOMPOP:
			s = "Cannot find the comparison operator.";
			break;
		case REASON_EQPARENERR:
			s = "Missing closing paren.";
			break;
		case REASON_EQVARIABLEBOUND:
			s = "Error in constraint variable bound.";
			break;
		case REASON_EQNUMBERERR:
			s = "Number expected but not found.";
			break;
		}
		return (s);
	}

	/**
	 * Never null, because the constructor ignores a null token and keeps the empty default.
	 */
	public String ErrorToken() {
		return (errorToken);
	}

	/**
	 * No constructor passes a message to super, so this override is what gives Throwable's
	 * toString, the stack trace header and any getMessage caller the composed description.
	 */
	@Override
	public String getMessage() {
		return (Description());
	}

	/**
	 * Builds the text in a fixed order: the base sentence for errorNumber, then " (detail)", then
	 * " Reason: " plus ReasonString, then " Error Token = " plus the token. For example, code
	 * EXCEPT_BADCONEQUATION with reason REASON_EQMISSINGOP and token "x+" gives "Error in
	 * constraint equation. Reason: An operator may be missing. Error Token = x+".
	 */
	public String Description() {
		String optquestExceptionMessage = "";

		// Each case label is one of the constants below, so those constants must stay distinct
		// compile-time values. A code added later needs its own case here, or it falls through to
		// UNKNOWN ERROR.
		switch (errorNumber) {
		case EXCEPT_INTERNAL:
			optquestExceptionMessage = "Internal OptQuest Error.";
			break;
		case EXCEPT_CONSTRAINTINFEASIBLE:
			optquestExceptionMessage = "Constraints are infeasible.";
			break;
		case EXCEPT_CONSTRAINTDOESNOTEXIST:
			optquestExceptionMessage = "The constraint does not exist in the current optimization";
			break;
		case EXCEPT_BADLICENSE:
			optquestExceptionMessage = "Wrong license number";
			break;
		case EXCEPT_STACK:
			optquestExceptionMessage = "A stack error has occurred in the solving of an equation.";
			break;
		case EXCEPT_BADPARALLELID:
			optquestExceptionMessage = "The number of parallel evaluators or parallel id is invalid.";
			break;
		case EXCEPT_FIXEDBOUNDS:
			optquestExceptionMessage = "Variable bounds cannot be changed.";
			break;
		case EXCEPT_FIXEDSTEPSIZE:
			optquestExceptionMessage = "Variable step size cannot be changed.";
			break;
		case EXCEPT_NOPERMINCONS:
			optquestExceptionMessage = "Permutation variables cannot be used in constraints.";
			break;
		case EXCEPT_NOUSERINCONS:
			optquestExceptionMessage = "User controlled variables cannot be used in constraints.";
			break;
		case EXCEPT_BADOVEQUATION:
			optquestExceptionMessage = "Error in objective function equation.";
			break;
		case EXCEPT_BADCONEQUATION:
			optquestExceptionMessage = "Error in constraint equation.";
			break;
		case EXCEPT_NOOVEQUATION:
			optquestExceptionMessage = "Error defining objective equation. Equation string is empty.";
			break;
		case EXCEPT_NOCONEQUATION:
			optquestExceptionMessage = "Error defining constraint equation. Equation string is empty.";
			break;
		case EXCEPT_BADSEARCHPARAM:
			optquestExceptionMessage = "Search parameter incorrect.";
			break;
		case EXCEPT_OBJECTIVEOBJECTSET:
			optquestExceptionMessage = "Only one objective can be defined. You cannot add COptQuestObjective object to the optimization and use this method.";
			break;
		case EXCEPT_OBJECTIVEEQUATIONSET:
			optquestExceptionMessage = "Only one objective function can be defined. An objective function equation has already been defined.";
			break;
		case EXCEPT_STEPSIZEISZERO:
			optquestExceptionMessage = "Step value must be greater than zero.";
			break;
		case EXCEPT_STEPSIZERANGE:
			optquestExceptionMessage = "Step value is larger than variable range.";
			break;
		case EXCEPT_EVALUATE:
			optquestExceptionMessage = "Error in Evaluation.";
			break;
		case EXCEPT_BADDSUGGESTEDSOLUTION:
			optquestExceptionMessage = "Error in suggested solution.  Decision variables were added after the suggested solution was added.";
			break;
		case EXCEPT_NOTREPLICATING:
			optquestExceptionMessage = "Replications are not being used.";
			break;
		case EXCEPT_NODECISIONVARIABLES:
			optquestExceptionMessage = "The optimization problem has no decision variables.";
			break;
		case EXCEPT_ADDDECISIONVARIABLE:
			optquestExceptionMessage = "Decision variables must be added before calling the Optimize() or OptimizeAdditional()method.";
			break;
		case EXCEPT_BADSTATISTIC:
			optquestExceptionMessage = "Bad statistic or statistic value.";
			break;
		case EXCEPT_BADMEASURE:
			optquestExceptionMessage = "Bad measure value.";
			break;
		case EXCEPT_NOPERIODS:
			optquestExceptionMessage = "You need to define periods for the measure being used.";
			break;
		case EXCEPT_ILLEGALMETHOD:
			optquestExceptionMessage = "The method is illegal for the object.";
			break;
		case EXCEPT_BADSOLUTION:
			optquestExceptionMessage = "The solution violates one or more of the variables, bounds, step size or exclusive range.";
			break;
		case EXCEPT_ADDREQUIREMENT:
			optquestExceptionMessage = "Requirements must be added before calling the Optimize() method.";
			break;
		case EXCEPT_BADCONFIDENCETYPE:
			optquestExceptionMessage = "Bad value for replication confidence type.";
			break;
		case EXCEPT_BADCONFIDENCELEVEL:
			optquestExceptionMessage = "Bad value for replication confidence level.";
			break;
		case EXCEPT_BADCONFIDENCEERRPCT:
			optquestExceptionMessage = "Bad value for the replication confidence error percent.";
			break;
		case EXCEPT_BADREPLICATIONMINIMUM:
			optquestExceptionMessage = "Bad value for minimum replications.";
			break;
		case EXCEPT_BADREPLICATIONMAXIMUM:
			optquestExceptionMessage = "Bad value for maximum replications.";
			break;
		case EXCEPT_BADADDITIONALREPLICATIONS:
			optquestExceptionMessage = "The number of additional replications has not been set.";
			break;
		case EXCEPT_BADCONFIDENCESTATISTIC:
			optquestExceptionMessage = "You must use the Mean statistic when using replication confidence.";
			break;
		case EXCEPT_NO_CONFIDENCE_SETTINGS:
			optquestExceptionMessage = "You have requested confidence width on an objective or requirement that does not have confidence settings.";
			break;
		case EXCEPT_NESTED_STATISTIC:
			optquestExceptionMessage = "You have defined a statistic on a COptQuestStringObjective and the expression contains a COptQuestUserControlledVariable that also contains a statistic.";
			break;
		case EXCEPT_BAD_REPLICATION_BATCHSIZE:
			optquestExceptionMessage = "The replication batch size mut be >= 1";
			break;
		case EXCEPT_BAD_PERCENTILE:
			optquestExceptionMessage = "The percentile must be a value between 0.0 and 1.0.";
			break;
		case EXCEPT_NOITERATIONS:
			optquestExceptionMessage = "To run OptimizeAdditional() you need to specify more iterations.";
			break;
		case EXCEPT_ITERATIONS:
			optquestExceptionMessage = "The number of iterations allowed with the demo license has been reached.";
			break;
		case EXCEPT_NOSOLUTIONSINSET:
			optquestExceptionMessage = "The COptQuestSolutionSet has no solutions.";
			break;
		case EXCEPT_MULTIOBJECTIVEINCOMPATIBILITY:
			optquestExceptionMessage = "Method is not compatible with multiobjective optimization.";
			break;
		case EXCEPT_FRONTIEROBJECTIVEINCOMPATIBILITY:
			optquestExceptionMessage = "Method is not compatible with COptQuestFrontierMultiObjective optimization.";
			break;
		case EXCEPT_CANNOTGENERATE:
			optquestExceptionMessage = "New (different) solutions cannot be generated.";
			break;
		case EXCEPT_CANNOTENUMERATE:
			optquestExceptionMessage = "Cannot enumerate. Please use different meta-heuristic.";
			break;
		case EXCEPT_MIXEDOBSERVATIONS:
			optquestExceptionMessage = "Problem contains both observations by project and observations by period.";
			break;
		case EXCEPT_BADSOLID:
			optquestExceptionMessage = "The solution identifier is invalid.";
			break;
		case EXCEPT_NOTUPLEINCONS:
			optquestExceptionMessage = "Tuple variables cannot be used in constraints.";
			break;
		case EXCEPT_NONLINEAR_CONSTRAINTINFEASIBLE:
			optquestExceptionMessage = "Nonlinear constraints of input variables are infeasible.";
			break;
		case EXCEPT_EXCLUSIVERANGEINFEASIBLE:
			optquestExceptionMessage = "Problem is infeasible because of exclusive ranges.";
			break;
		case EXCEPT_OBJECTIVENOTFOUND:
			optquestExceptionMessage = "The objective could not be found.";
			break;
		case EXCEPT_FRONTIEROBJECTIVE:
			optquestExceptionMessage = "A COptQuestFrointierMultiObjecitve must have at least 2 objectives added to it.";
			break;
		case EXCEPT_DUPLICATEGROUP:
			optquestExceptionMessage = "Permuation Variables can belong only to one group.";
			break;
		case EXCEPT_VARIABLEISFUNCTION:
			optquestExceptionMessage = "The variable name is a reserved function name.";
			break;
		case EXCEPT_BADPERIOD:
			optquestExceptionMessage = "Period does not fall between 1 and number of periods (inclusive).";
			break;
		case EXCEPT_DISCOUNTRATESET:
			optquestExceptionMessage = "Discount Rate has already been set.";
			break;
		case EXCEPT_BADOBSCOUNT:
			optquestExceptionMessage = "All projects/periods must have the same number of observations.";
			break;
		case EXCEPT_DUPLICATEVARIABLENAMES:
			optquestExceptionMessage = "A variable name has been duplicated.";
			break;
		case EXCEPT_BADGEOVAR:
			optquestExceptionMessage = "Geolocation definitions are not (latitude, longitude) pairs.";
			break;
		case EXCEPT_BADTUPLEVAR:
			optquestExceptionMessage = "Tuple definitions are of unequal length.";
			break;
		case EXCEPT_NOENUMERATIONVALUES:
			optquestExceptionMessage = "The enumeration variables has no values set.";
			break;
		case EXCEPT_VARIABLENUMERIC:
			optquestExceptionMessage = "The variable name cannot start with a number.";
			break;
		case EXCEPT_BADOBSERVATIONNUMBER:
			optquestExceptionMessage = "Bad observation number.";
			break;
		case EXCEPT_CANNOTCHANGECONSTRAINTLINEARITY:
			optquestExceptionMessage = "The linearity of a constraint cannot be changed (i.e. linear to non-linear)";
			break;
		case EXCEPT_DISCOUNTRATEOBSERR:
			optquestExceptionMessage = "The discount rate must be a constant or define observations by period.";
			break;
		case EXCEPT_BADVARUPPERBOUND:
			optquestExceptionMessage = "Upper bound is smaller than lower bound.";
			break;
		case EXCEPT_SOLUTIONNOTEVALUATED:
			optquestExceptionMessage = "Solution has not been evaluated.";
			break;
		case EXCEPT_NOTUSERCONSTROLLED:
			optquestExceptionMessage = "Variable Requirements are not user controlled.";
			break;
		case EXCEPT_NOPROJECTS:
			optquestExceptionMessage = "No project variables are defined.";
			break;
		case EXCEPT_REQUIREMENTDOESNOTEXIST:
			optquestExceptionMessage = "The requirement does not exist in the current optimization";
			break;
		case EXCEPT_ADDTOOPT:
			optquestExceptionMessage = "Object must be added to COptQuestOptimization object before calling CheckExpression().";
			break;
		case EXCEPT_CANNOTELECTRO:
			optquestExceptionMessage = "Optimization problem cannot use Electro-Magnetism Optimization.";
			break;
		case EXCEPT_CANNOTPSO:
			optquestExceptionMessage = "Optimization problem cannot use Particle Swarm Optimization.";
			break;
		case EXCEPT_CANNOTREDUCEEVALUATORS:
			optquestExceptionMessage = "The number of parallel evaluators cannot be reduced.";
			break;
		// Reached by any errorNumber without a case above. The optional clauses below are still
		// appended, so detail, reason and token stay visible.
		default:
			optquestExceptionMessage = "UNKNOWN ERROR";
			break;

		}

		// Example: detail "var1" with code EXCEPT_STEPSIZEISZERO yields "Step value must be
		// greater than zero. (var1)".
		if (detail.length() > 0) {
			optquestExceptionMessage = optquestExceptionMessage + " (" + detail + ")";
		}
		// A non-zero reason that has no case in ReasonString still adds the " Reason: " label,
		// followed by an empty sentence.
		if (reasonNumber != REASON_NONE) {
			optquestExceptionMessage = optquestExceptionMessage + " Reason: " + ReasonString();
		}
		// Only the parse-error constructor can make this non-empty.
		if (errorToken.length() > 0) {
			optquestExceptionMessage = optquestExceptionMessage + " Error Token = " + errorToken;
		}

		return (optquestExceptionMessage);
	}

	/**
	 * Codes -1201 to -1204 concern infeasible or unknown constraints. They are declared out of
	 * numeric order, which has no effect because only their values are compared.
	 */
	public static final int	EXCEPT_CONSTRAINTINFEASIBLE								= -1201;

	public static final int	EXCEPT_NONLINEAR_CONSTRAINTINFEASIBLE					= -1204;

	public static final int	EXCEPT_EXCLUSIVERANGEINFEASIBLE							= -1202;

	public static final int	EXCEPT_CONSTRAINTDOESNOTEXIST							= -1203;

	/**
	 * License and internal failures have their own codes outside the -11000 series.
	 */
	public static final int	EXCEPT_BADLICENSE										= -5000;

	public static final int	EXCEPT_INTERNAL											= -10000;

	/**
	 * Codes from -11001 to -11400 report problems in how the model is defined: equations, variable
	 * kinds used in constraints, objectives, variable names, periods, bounds, parallel evaluators
	 * and groups.
	 */
	public static final int	EXCEPT_STACK											= -11001;

	public static final int	EXCEPT_NOPERMINCONS										= -11020;

	public static final int	EXCEPT_FIXEDBOUNDS										= -11021;

	public static final int	EXCEPT_FIXEDSTEPSIZE									= -11022;

	public static final int	EXCEPT_NOUSERINCONS										= -11023;

	public static final int	EXCEPT_NODESIGNINCONS									= -11025;

	public static final int	EXCEPT_NOTUPLEINCONS									= -11026;

	public static final int	EXCEPT_OBJECTIVEEQUATIONSET								= -11042;

	public static final int	EXCEPT_OBJECTIVEOBJECTSET								= -11044;

	public static final int	EXCEPT_OBJECTIVENOTFOUND								= -11045;

	public static final int	EXCEPT_FRONTIEROBJECTIVE								= -11046;

	public static final int	EXCEPT_BADSEARCHPARAM									= -11051;

	public static final int	EXCEPT_NOOVEQUATION										= -11060;

	public static final int	EXCEPT_NOCONEQUATION									= -11061;

	public static final int	EXCEPT_BADOVEQUATION									= -11063;

	public static final int	EXCEPT_BADCONEQUATION									= -11064;
	public static final int	EXCEPT_CANNOTCHANGECONSTRAINTLINEARITY					= -11066;

	public static final int	EXCEPT_BADDSUGGESTEDSOLUTION							= -11070;

	public static final int	EXCEPT_NODECISIONVARIABLES								= -11071;

	public static final int	EXCEPT_ADDDECISIONVARIABLE								= -11072;

	public static final int	EXCEPT_ADDREQUIREMENT									= -11073;

	public static final int	EXCEPT_ADDTOOPT											= -11074;

	public static final int	EXCEPT_REQUIREMENTDOESNOTEXIST							= -11075;

	public static final int	EXCEPT_DUPLICATEVARIABLENAMES							= -11081;

	public static final int	EXCEPT_VARIABLEISFUNCTION								= -11083;

	public static final int	EXCEPT_BADPERIOD										= -11085;

	public static final int	EXCEPT_DISCOUNTRATESET									= -11086;

	public static final int	EXCEPT_BADOBSERVATIONNUMBER								= -11087;

	public static final int	EXCEPT_BADVARUPPERBOUND									= -11088;

	public static final int	EXCEPT_DISCOUNTRATEOBSERR								= -11089;

	public static final int	EXCEPT_NOTUSERCONSTROLLED								= -11091;

	public static final int	EXCEPT_NOTREPLICATING									= -11092;

	public static final int	EXCEPT_VARIABLENUMERIC									= -11093;

	public static final int	EXCEPT_NOENUMERATIONVALUES								= -11094;

	public static final int	EXCEPT_BADTUPLEVAR										= -11095;

	public static final int	EXCEPT_BADGEOVAR										= -11096;

	public static final int	EXCEPT_BADPARALLELID									= -11100;

	public static final int	EXCEPT_CANNOTREDUCEEVALUATORS							= -11103;

	public static final int	EXCEPT_DUPLICATEGROUP									= -11300;

	public static final int	EXCEPT_SOLUTIONNOTEVALUATED								= -11400;

	/**
	 * -12000 and -12001 concern evaluation and solution identifiers.
	 */
	public static final int	EXCEPT_EVALUATE											= -12000;

	public static final int	EXCEPT_BADSOLID											= -12001;

	/**
	 * Codes from -13000 to -13107 cover step sizes, observations, periods, statistics, measures
	 * and solution validity.
	 */
	public static final int	EXCEPT_STEPSIZEISZERO									= -13000;

	public static final int	EXCEPT_STEPSIZERANGE									= -13001;

	public static final int	EXCEPT_BADOBSCOUNT										= -13100;

	public static final int	EXCEPT_NOPERIODS										= -13101;

	public static final int	EXCEPT_BADSTATISTIC										= -13102;

	public static final int	EXCEPT_BADMEASURE										= -13103;

	public static final int	EXCEPT_NOPROJECTS										= -13104;

	public static final int	EXCEPT_MIXEDOBSERVATIONS								= -13105;

	public static final int	EXCEPT_ILLEGALMETHOD									= -13106;

	public static final int	EXCEPT_BADSOLUTION										= -13107;

	/**
	 * Codes -14000 to -14003 signal that the chosen search method cannot generate or enumerate
	 * solutions for the problem.
	 */
	public static final int	EXCEPT_CANNOTGENERATE									= -14000;

	public static final int	EXCEPT_CANNOTENUMERATE									= -14001;

	public static final int	EXCEPT_CANNOTPSO										= -14002;

	public static final int	EXCEPT_CANNOTELECTRO									= -14003;

	/**
	 * Codes from -15000 to -15300 cover replication and confidence settings, batch size,
	 * percentiles, iteration limits and empty solution sets.
	 */
	public static final int	EXCEPT_BADCONFIDENCETYPE								= -15000;

	public static final int	EXCEPT_BADCONFIDENCELEVEL								= -15001;

	public static final int	EXCEPT_BADCONFIDENCEERRPCT								= -15002;

	public static final int	EXCEPT_BADREPLICATIONMINIMUM							= -15003;

	public static final int	EXCEPT_BADREPLICATIONMAXIMUM							= -15004;

	public static final int	EXCEPT_BADADDITIONALREPLICATIONS						= -15005;

	public static final int	EXCEPT_BADCONFIDENCESTATISTIC							= -15007;

	public static final int	EXCEPT_NO_CONFIDENCE_SETTINGS							= -15008;

	public static final int	EXCEPT_NESTED_STATISTIC									= -15009;

	public static final int	EXCEPT_BAD_REPLICATION_BATCHSIZE						= -15010;

	public static final int	EXCEPT_BAD_PERCENTILE									= -15011;

	public static final int	EXCEPT_NOITERATIONS										= -15100;

	public static final int	EXCEPT_ITERATIONS										= -15200;

	public static final int	EXCEPT_NOSOLUTIONSINSET									= -15300;

	/**
	 * -16000 and -16001 reject methods that cannot be used with multiple objectives.
	 */
	public static final int	EXCEPT_MULTIOBJECTIVEINCOMPATIBILITY					= -16000;

	public static final int	EXCEPT_FRONTIEROBJECTIVEINCOMPATIBILITY					= -16001;

	/**
	 * Reason codes are non-negative and are read only by ReasonString and Description. REASON_NONE
	 * is also the field default and means no reason clause is added.
	 */
	public static final int	REASON_NONE												= 0;

	public static final int	REASON_NOEQUATION										= 1;

	public static final int	REASON_EQMISSINGOP												= 2;

	public static final int	REASON_EQMISSINGPARAMS											= 3;

	public static final int	REASON_EQMISSINGSTARTPAREN										= 4;

	public static final int	REASON_EQMISSINGCLOSEPAREN										= 5;

	public static final int	REASON_EQNOTAVARIABLE											= 6;

	public static final int	REASON_EQINCOMPLETE												= 7;

	public static final int	REASON_EQMISSINGBRACE											= 8;

	public static final int	REASON_EQMISSINGLHS												= 9;

	public static final int	REASON_EQMISSINGRHS												= 10;

	public static final int	REASON_EQMISSINGCOMPOP											= 11;

	public static final int	REASON_EQPARENERR												= 15;

	public static final int	REASON_EQVARIABLEBOUND											= 16;

	public static final int	REASON_EQNUMBERERR												= 17;

}
