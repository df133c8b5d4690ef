package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The base class of all constraint classes. The base class provides methods
 * necessary to define and use variables and their coefficients in a constraint.
 * 
 * @see COptQuestEQConstraint
 * @see COptQuestLEConstraint
 * @see COptQuestGEConstraint
 */
public abstract class COptQuestConstraint implements Cloneable {
	/**
	 * Creates a constraint with variable and coefficients
	 * initially unset.
	 * @param name name of constraint
	 * @param rhs right hand side of constraint
	 */
	public COptQuestConstraint(String name, double rhs) {
		this.rhs = rhs;
		this.name = name;
		variables = new ArrayList<>();
		coefficients = new ArrayList<>();
	}
	
	/**
	 * The name keeps its default empty string, so toXML writes no Name element.
	 */
	public COptQuestConstraint(double rhs) {
		this.rhs = rhs;
		variables = new ArrayList<>();
		coefficients = new ArrayList<>();
	}
	
	/**
	 * Creates a constraint with variable and coefficients
	 * initially unset.
	 */
	public COptQuestConstraint() {
		rhs = 0;
		variables = new ArrayList<>();
		coefficients = new ArrayList<>();
	}
	
	/**
	 * Adds a variable and coefficient to the equation.
	 * 
	 * @param variable The variable to add to the equation.
	 * @param coefficient The coeffcient of this variable
	 * 		in the equation.
	 * @exception COptQuestException thrown for permutation and user controlled variables.
	 */
	public void AddVariable(COptQuestVariable variable, double coefficient) throws COptQuestException {
		// Variables and coefficients are parallel lists: entry i of one belongs to entry i of the
		// other. Adding the same variable twice gives two separate entries. Permutation variables
		// raise -11020 and user-controlled variables raise -11023.
		if (variable instanceof COptQuestPermutationVariable) {
			throw new COptQuestException(-11020);
		}
		if (variable instanceof COptQuestUserControlledVariable) {
			throw new COptQuestException(-11023);
		}		
		variables.add(variable);
		coefficients.add(new Double(coefficient));
        setDirty(true);
	}
	
	/**
	 * Package-level twin of AddVariable with the same checks and effects.
	 */
	void addTerm(COptQuestVariable variable, double coefficient) throws COptQuestException {
		if (variable instanceof COptQuestPermutationVariable) {
			throw new COptQuestException(-11020);
		}
		if (variable instanceof COptQuestUserControlledVariable) {
			throw new COptQuestException(-11023);
		}		
		variables.add(variable);
		coefficients.add(new Double(coefficient));
        setDirty(true);
	}	
	
	/**
	 * Removes a variable from the equation. This is 
	 * implemented by changing the coefficient to 0.
	 * No error will be reported if the variable does not
	 * appear in the constraint.
	 * 
	 * @param variable The variable to remove.
	 */
	public void RemoveVariable(COptQuestVariable variable) {
		// Matching is by identity, not equals(). Only the first entry for the variable is zeroed,
		// and it stays in both lists, so indices and GetNumberOfVariables() do not change.
		for (int i = 0; i < variables.size(); i++) {
			if (variable == variables.get(i)) {
				coefficients.set(i, new Double(0.0));
				setDirty(true);
				return;
			}
		}
	}
	
	/**
	 * Returns the number of variables in this equation.
	 * 
	 * @return The number of variables in this equation.
	 */
	public int GetNumberOfVariables() {
		return variables.size();
	}
	
	/**
	 * Returns the variable at a given index. Note that
	 * index ranges from 0 to the number of variables in
	 * the equation.
	 * 
	 * @param variableIndex The variable's index in
	 * the equation.
	 * @return A variable corresponding to the
	 * index.
	 */
	public COptQuestVariable GetVariableAt(int variableIndex) {
		return (COptQuestVariable)variables.get(variableIndex);
	}
	
	/**
	 * Returns the coefficient for this variable. If the
	 * variable does not appear in the equation, 0.
	 * 
	 * @param variable The variable for which you 
	 * would like the coefficient.
	 * @return The coefficient for this variable.
	 */
	double getCoefficientOf(COptQuestVariable variable) {
		// Uses the first matching entry only. Returns 0.0 both when the variable is absent and
		// when it was removed.
		for (int i = 0; i < variables.size(); i++) {
			if (variable == variables.get(i))
				return GetCoefficientAt(i);
		}
		
		return 0.0;
	}
	
	/**
	 * Changes the coefficient of a variable in the equation.
	 * If the variable does not exist in the equation, no
	 * coefficient is changed.
	 * 
	 * @param variable The variable to change.
	 * @param newCoefficient The new value of the coefficient.
	 */
	public void ChangeVariableCoefficient(COptQuestVariable variable, double newCoefficient) {
		// Unlike RemoveVariable, this changes every entry for the variable. It also marks the
		// constraint dirty even when nothing matched.
		for (int i = 0; i < variables.size(); i++) {
			if (variable == variables.get(i))
				setCoefficientAt(i, newCoefficient);
		}
        setDirty(true);
	}
	
	/**
	 * Does the given variable appear in the constraint?
	 * @param variable variable to check
	 * @return true if in equation
	 */
	boolean containsVariable(COptQuestVariable variable) {
		for (int i = 0; i < variables.size(); i++) {
			if (variable == variables.get(i))
				return true;
		}	
		
		return false;
	}
	
	
	/**
	 * Returns the coefficient for a variable at a given
	 * index. Note that
	 * index ranges from 0 to the number of variables in
	 * the equation.
	 * 
	 * @param variableIndex The
	 * variable's index in
	 * the equation.
	 * @return The coefficient for the variable
	 * corresponding to the
	 * index.
	 */
	public double GetCoefficientAt(int variableIndex) {
		return ((Double)coefficients.get(variableIndex)).doubleValue();
	}
	
	/**
	 * Change the coefficient of the variable
	 * @param variableIndex Index of variable to change
	 * @param c Coefficient of variable to change
	 */
	void setCoefficientAt(int variableIndex, double c) {
		coefficients.set(variableIndex, new Double(c));
        setDirty(true);
	}
	
	/**
	 * Returns the type of constraint such as
	 * equality, less than equal to, etc.
	 * @return Type of constraint; -1 in the base class.
	 */
	int getConstraintType() {
		return -1;
	}
	
	/**
	 * Does a solution satisfy this constraint against its
	 * own right hand side?
	 * 
	 * @param point The solution to check.
	 * @param ignoreTolerance true to compare without the tolerance.
	 * @return true if satisfied.
	 */
	boolean isSatisfied(Solution point, boolean ignoreTolerance) {
		return isSatisfied(point, GetRHS(), ignoreTolerance);
	}
	
	/**
	 * Does a solution satisfy this constraint against the
	 * given right hand side? Each constraint type decides.
	 * 
	 * @param point The solution to check.
	 * @param rhs The right hand side to compare with.
	 * @param ignoreTolerance true to compare without the tolerance.
	 * @return true if satisfied.
	 */
	abstract boolean isSatisfied(Solution point, double rhs, boolean ignoreTolerance);

	/**
	 * How far a solution is from satisfying this constraint: 0 when the
	 * left hand side is on the allowed side of the right hand side.
	 */
	double getViolation(Solution solution) {
		double excess = evaluate(solution) - GetRHS();
		if (getConstraintType() == 0)
			return Math.max(0.0, excess);
		if (getConstraintType() == 2)
			return Math.max(0.0, -excess);
		return Math.abs(excess);
	}
	
	/**
	 * Sets the right hand side of the constraint.
	 * 
	 * @param rhs The new right hand side.
	 */
	public void SetRHS(double rhs) {
        // An exactly equal value leaves the dirty flag unchanged.
        if (rhs == this.rhs)
            return;
		this.rhs = rhs;
        setDirty(true);
	}
	
	/**
	 * Return the right hand side of the constraint.
	 * 
	 * @return The right hand side of the constraint.
	 */
	public double GetRHS() {
		return rhs;
	}
	
	/**
	 * Returns the name of the constraint. By
	 * default constraints have no name. Note that equations
	 * with the same name are not prohibited.
	 * 
	 * @return the name of the constraint.
	 */
	public String GetName() {
		return name;
	}
    
    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    
    boolean isDirty() {
        return dirty;
    }
	
	/**
	 * Return the result of the Left-Hand-Side
	 * evaluation.
	 * 
	 * @param solution the solution to use.
	 * @return the result of the Left-Hand-Side
	 * evaluation.
	 * @exception COptQuestException If this constraint
	 * isn't valid for the solution or the solution is invalid.
	 */
    public double GetLHSValue(COptQuestSolution solution) throws COptQuestException {
        return evaluate(solution.solution);
    }
    
    double evaluate(Solution solution) {
        double l = 0.0;
        
        int count = variables.size();
        // Sums each coefficient times its value. For example, coefficients 2 and -1 with values 3
        // and 4 give 2*3 - 1*4 = 2.
        for (int i = 0; i < count; i++) {
            l += GetCoefficientAt(i) * solution.getValue(GetVariableAt(i));
        }
        
        return l;
    }
    
    double solveForPivot(Solution solution) throws COptQuestException {
        // Solves for the pivot while holding the other variables fixed. For example, 2x + 3y = 12
        // with y = 2 gives x = (12 - 6)/2 = 3. This needs a pivot with a nonzero coefficient.
        double pivotCoeff = getCoefficientOf(pivotVariable);
        double lhs = evaluate(solution);
        lhs -= pivotCoeff * solution.getValue(pivotVariable);
        return (GetRHS() - lhs)/pivotCoeff;
    }
    
    void setNumber(int i) {
        index = i;
    }
    
    int getRow() {
        return index;
    }
    
    void prepare() {
        // Moves each discrete variable to its lower bound. For example, rhs 10 with 2x, where
        // discrete x starts at 1, gives an adjusted rhs of 8.
        double r = rhs;
        int count = variables.size();
        for (int i = 0; i < count; i++) {
            COptQuestVariable v = (COptQuestVariable)variables.get(i);
            Double coeff = (Double)coefficients.get(i);
            if (v instanceof COptQuestDiscreteVariable)
                r -= coeff.doubleValue() * v.GetLowerBound();
        }
        adjustedRhs = r;
            
        scale = Math.abs(r);
        // The scale is the smallest of |adjustedRhs| and each nonzero |coefficient|, with discrete
        // coefficients multiplied by their step size. For example, 8 with 3x at step 0.5 gives
        // 1.5.
        for (int i = 0; i < count; i++) {
            COptQuestVariable v = (COptQuestVariable)variables.get(i);
            Double coeff = (Double)coefficients.get(i);
            double coeffValue = coeff.doubleValue();
            if (v instanceof COptQuestDiscreteVariable)
                coeffValue *= v.GetStepSize();
            
            coeffValue = Math.abs(coeffValue);
            if (coeffValue != 0.0 && scale > coeffValue) {
                scale = coeffValue;
            }
        }
        // A result below 1e-5, including an adjusted rhs of 0, falls back to 1.0.
        if (scale < 1e-5) {
            scale = 1.0;
        }
    }
    
    void calculateNetlipScale() {
        // When rhs is near zero, the prepare result stands. Otherwise the scale becomes
        // adjustedRhs itself.
        prepare();
        if (CommonUtils.isNearlyEqual(rhs, 0.0))
            return;
        
        scale = adjustedRhs/1.0;
        // Values above Integer.MAX_VALUE or below 1e-5 reset to 1.0. That includes any negative
        // adjusted rhs.
        if (scale > Integer.MAX_VALUE)
            scale = 1.0;
        if (scale < 1e-5) {
            scale = 1.0;
            return;
        }
    }
    
    int getConstraintId() {
        return valueIndex;
    }
    
    void setConstraintId(int i) {
        valueIndex = i;
    }
    
    double getScale() {
        return scale;
    }
    
    double getRightHandSide() {
        return adjustedRhs;
    }
    
    void setInclusion(boolean lowerInclusion, boolean upperInclusion) {
        includeLower = lowerInclusion;
        includeUpper = upperInclusion;
    }
    
    boolean isLowerIncluded() {
        return includeLower;
    }
    
    boolean isUpperIncluded() {
        return includeUpper;
    }
    
    String getTypeName() {
        return CommonUtils.stripPackagePrefix(getClass().getName());
    }
    
    String toXML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<Constraint>\n");
        sb.append("<Type>").append(getTypeName()).append("</Type>\n");
        // The Name element is written only for a non-empty name.
        if (name.length() > 0)
            sb.append("<Name>").append(XmlWriter.encode(name)).append("</Name>\n");
        int count = GetNumberOfVariables();
        for (int i = 0; i < count; i++) {
            COptQuestVariable v = GetVariableAt(i);
            
            sb.append("<Coefficient>").append(Double.toString(GetCoefficientAt(i))).append("</Coefficient>\n");
            if (v.GetName().length() > 0)
                sb.append("<VariableName>").append(XmlWriter.encode(v.GetName())).append("</VariableName>\n");
            // The VariableID is the variable's index in the problem's variable list.
            sb.append("<VariableID>").append(Integer.toString(v.getID())).append("</VariableID>\n");
        }
        
        sb.append("<RHSValue>").append(Double.toString(rhs)).append("</RHSValue>\n");
        sb.append("</Constraint>\n");
        return sb.toString();
    }
    
    /**
     * Returns null for any type name other than the LE, EQ and GE class names.
     */
    static COptQuestConstraint createByType(String type) {
        if (type.equals(COptQuestLEConstraint.class.getSimpleName()))
            return new COptQuestLEConstraint();
        if (type.equals(COptQuestEQConstraint.class.getSimpleName()))
            return new COptQuestEQConstraint();        
        if (type.equals(COptQuestGEConstraint.class.getSimpleName()))
            return new COptQuestGEConstraint();
        
        return null;
    }
    
    COptQuestVariable pivotVariable = null;
    
    void setPivotVariable(COptQuestVariable v) {
        pivotVariable = v;
    }
    
    COptQuestVariable getPivotVariable() {
        return pivotVariable;
    }
    
    public void SetName(String s) {
        name = s;
    }
    
    /**
     * An explicit tolerance is used as given. The default is instead multiplied by the variable
     * count in getEffectiveTolerance.
     */
    public void SetTolerance(double d) {
        tolerance = d;
        scaleToleranceByVariables = false;
    }
    
    double tolerance = 1e-5;
    boolean scaleToleranceByVariables = true;
    
    void setValid(boolean b) {
        valid = b;
    }
    
    boolean isValid() {
        return valid;
    }
    
    /**
     * Both lists are new, so adding to the clone leaves this constraint unchanged. The variables
     * and Double values themselves are shared, and the other fields are copied as they are.
     */
    @Override
    public COptQuestConstraint clone() {
        try {
            COptQuestConstraint c = (COptQuestConstraint)super.clone();
            
            c.coefficients = new ArrayList<>();
            Iterator iter = coefficients.iterator();
            while (iter.hasNext()) {
                Double a = (Double)iter.next();
                c.coefficients.add(a);
            }
            c.variables = new ArrayList<>();
            Iterator iter2 = variables.iterator();
            while (iter2.hasNext()) {
                COptQuestVariable v = (COptQuestVariable)iter2.next();
                c.variables.add(v);
            }            
            
            return c;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }
    
    /**
     * Copies only variables, coefficients and rhs. The name, tolerance, pivot, scale and flags
     * keep this constraint's values, and the dirty flag is not set.
     */
    void copyFrom(COptQuestConstraint c) {
        this.variables = new ArrayList<>();
        this.coefficients = new ArrayList<>();
        Iterator iter = c.variables.iterator();
        while (iter.hasNext()) {
            COptQuestVariable v = (COptQuestVariable)iter.next();
            variables.add(v);
        }
        Iterator iter2 = c.coefficients.iterator();
        while (iter2.hasNext()) {
            Double d = (Double)iter2.next();
            coefficients.add(d);
        }        
        rhs = c.rhs;
    }
    
    /**
     * The variables with their coefficients, one term per entry, in the order they were added.
     */
    List<ConstraintTerm> getTerms() {
        List<ConstraintTerm> terms = new ArrayList<>();
        for (int i = 0; i < variables.size(); i++)
            terms.add(new ConstraintTerm(variables.get(i), GetCoefficientAt(i)));
        return terms;
    }
    
    /**
     * A bound on a single variable: the constraint has exactly one variable with a nonzero
     * coefficient.
     */
    boolean isSingleVariableBound() {
        return variables.size() == 1 && GetCoefficientAt(0) != 0.0;
    }
    
    void setStructureType(int type) {
        structureType = type;
    }
    
    int getStructureType() {
        return structureType;
    }
    
    /**
     * Marks a constraint made from an exclusive range of a variable. byEnumeration tells whether
     * that variable is an enumeration variable; this class has no use for it.
     */
    void setExclusiveRange(boolean exclusiveRange, boolean byEnumeration) {
        this.exclusiveRange = exclusiveRange;
    }
    
    boolean isExclusiveRange() {
        return exclusiveRange;
    }
    
    /**
     * A temporary constraint is removed again when the search removes its inactive constraints.
     */
    void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }
    
    boolean isRemovable() {
        return temporary;
    }
    
    double getEffectiveTolerance() {
        double eps = tolerance;
        // For example, the default 1e-5 with 4 variables gives 4e-5. Removed variables still count
        // because their entries stay.
        if (scaleToleranceByVariables)
            eps *= GetNumberOfVariables();
        return eps;
    }
	
	/**
	 * -1 means the index has not yet been assigned through setNumber or setConstraintId.
	 */
	private int index = -1;
	private double rhs;
	private String name = "";
    /**
     * A new constraint starts dirty. Changes made through the public setters mark it dirty again.
     */
    private boolean dirty = true;
    private int valueIndex = -1;
    private double scale = 1.0;
    private double adjustedRhs;
	
	private ArrayList<COptQuestVariable> variables;
	private ArrayList<Double> coefficients;
    
    private boolean includeLower;
    private boolean includeUpper;
    /**
     * The structure class found by the search, e.g. 11 or 12 for selection constraints; 0 until set.
     */
    private int structureType = 0;
    private boolean exclusiveRange = false;
    private boolean temporary = false;
	
    /**
     * Stays false until setValid(true) is called.
     */
    private boolean valid = false;
}
