package com.pelrevik.optquest;

/**
    This class represents an objective in the OptQuest environment used the model type Single from stringified equations.
*/
public class COptQuestStringObjective extends COptQuestSingleObjective
{
	private String equation = "";
	private boolean checkLinear = true;
	private boolean linear = false;
	private EquationSolver parsedEquation = null;

	/**
        Creates an empty objective.
	 */
	public COptQuestStringObjective()
	{

	}

	/**
        Creates an objective with the string expression "equation".
	 */
	public COptQuestStringObjective(String equation)
	{
		this.equation = equation;
		checkLinear = true;
	}

	/**
        Returns true if this objective is linear (the check linear flag was set to true and the
		equation satisfies the restrictions on linear equations).<br>
	   Returns false if the objective is not linear, including if the expression has not yet
		built.
	 */
	@Override
	public boolean IsLinear()
	{
		return linear;
	}

	/**
        Sets the equation string for this objective.
	 */
	public void SetEquation(String equation) throws COptQuestException
	{
		// An empty equation is refused, and an equation can be set only once per objective.
		if(equation.length() == 0)
		{
			throw new COptQuestException(-11060);
		}

		if(this.equation.length() > 0)
		{
			throw new COptQuestException(-11042);
		}

		this.equation = equation;
		checkLinear = true;
		setChanged(true);
	}

	/**
        Gets the equation string for this objective.
		@see #SetEquation(String)
	 */
	public String GetEquation()
	{
		return equation;
	}

	/**
        Sets whether this objective's equation is checked for linearity.
	 */
	public void SetCheckLinear(boolean check)
	{
		checkLinear = check;
	}

	/**
        Indicates if the check linear flag is set for this objective.
	 */
	public boolean GetCheckLinear()
	{
		return checkLinear;
	}

	// sets the definition and checks the expression against it
	@Override
	void attach(CommonUtils optQuestDef) throws COptQuestException
	{
		this.optQuestDef = optQuestDef;
		CheckExpression();
	}

	/**
        It checks the expression and finds out whether it is linear.
	**/
	public void CheckExpression() throws COptQuestException
	{
		if(optQuestDef == null)
		{
			throw new COptQuestException(-11074);
		}

		if(equation.length() == 0)
		{
			throw new COptQuestException(-11060);
		}

		// The parsed term is reused between checks; evaluate clears it so a changed
		// equation is parsed fresh.
		if(parsedEquation == null)
		{
			parsedEquation = new EquationSolver(optQuestDef);
		}

		if(!parsedEquation.EquationEvaluate(equation))
		{
			throw new COptQuestException(-11063, parsedEquation.GetErrReason(), parsedEquation.GetErrToken());
		}

		// With linear checking off, the linear flag keeps its earlier value.
		if(checkLinear)
		{
			if(parsedEquation.EquationLinearCoefficients(equation))
			{
				linear = true;
			}
			else
			{
				linear = false;
			}
		}
	}

	@Override
	protected void calculateObjective(Solution solution) throws COptQuestException
	{
		try
		{
			solution.setObjectiveValue(this, parsedEquation.EquationSolve(solution));
		}
		catch(COptQuestException e)
		{
			// A failed evaluation gets the worst value for the direction, 1e24 when minimizing and
			// -1e24 when maximizing, so the solution is not preferred.
			double val;

			if(IsMinimize())
			{
				val = 1e24;
			}
			else
			{
				val = -1e24;
			}

			solution.setObjectiveValue(this, val);
		}
	}

	double getCoefficientAt(COptQuestVariable v) throws COptQuestException
	{
		// Coefficients only exist for an equation found linear.
		if(!linear)
		{
			throw new COptQuestException(-10000,
					"COptQuestStringObjective.GetCoefficientAt(): Objective is not linear");
		}

		return parsedEquation.GetCoefficient(v);
	}

	@Override
	void evaluate(Solution sln) throws COptQuestException
	{
		if(isChanged())
		{
			parsedEquation = null;
			attach(optQuestDef);
			setChanged(false);
		}

		calculateObjective(sln);
	}

	@Override
	protected String toXML()
	{
		StringBuilder xml = new StringBuilder(256);
		xml.append(XmlWriter.openElement("Objective"));
		xml.append(getBaseXml());
		xml.append(getEquationXml());
		xml.append(XmlWriter.closeElement("Objective"));
		return xml.toString();
	}

	private String getEquationXml()
	{
		return XmlWriter.tagAndValueString("Equation", XmlWriter.encode(equation));

	}

}
