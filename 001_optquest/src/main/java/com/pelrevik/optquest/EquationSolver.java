/*
 * Compiles a text formula over the model's variables into a postfix list of integer codes,
 * evaluates that list against a Solution, and splits constraint text such as "1 <= x+y <= 5" into
 * an expression and numeric bounds. EquationEvaluate and TokenRetrieval enter evaluateEquation,
 * which calls parseExpression repeatedly. parseExpression hands each atom to parseNumeric,
 * parseAlpha, parseOperator or parseFunction, which append codes to m_pExecuteStack and literals
 * to m_pConstants while m_lStackIndex counts how many values the codes will leave. EquationSolve
 * replays the codes on m_pStack, so it needs a successful compile first, and it reuses
 * m_lStackIndex as the live stack pointer. EquationSplit stores the bounds that
 * EquationLinearCoefficients shifts after it probes the compiled formula at variable bounds to
 * test linearity, and ChangeVariableBound steps bounds that were given as lists.
 */
package com.pelrevik.optquest;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One instance holds the compiled form of one formula at a time, because every parse overwrites
 * the shared execute, constant and index fields. EquationSolve is synchronized because it rebuilds
 * the same value stack and stack index on each call.
 */
class EquationSolver
{
	/**
	 * Each growable array starts at 100 slots, and the matching size fields record that capacity
	 * for the grow checks in the add methods. With a null definition the variable list is empty,
	 * so no name in a formula can match a variable.
	 */
	EquationSolver( CommonUtils def )
	{ 
        m_pExecuteStack = new int[100]; 
        m_pConstants = new double[100];
        m_pStack = new double[100];
        m_lConstantSize = 100;
        m_lExecuteSize = 100;
        m_lStackSize = 100;
        m_Definition = def;
        m_vAllVariables = m_Definition != null ? m_Definition.getVariables() : new ArrayList<COptQuestVariable>();
    }

	private void SetConstraintType( int type ) 
    { 
        m_lConstraintType = type; 
    }
    /**
     * Returns one of the TYPE_ constants set by EquationSplit, or -99 if no split has set one yet.
     */
    int GetConstraintType( ) 
    { 
        return m_lConstraintType; 
    }
	void SetConstraintIsLinear( boolean type ) 
    { 
        m_bLinear = type; 
    }
    boolean GetConstraintIsLinear( ) 
    { 
        return m_bLinear; 
    }
    /**
     * Holds the reason code of the last failed parse or split, for example 6 when no variable,
     * function or constant matches a name. No method shown here resets it to zero, so it is only
     * meaningful right after a call has returned false or an empty string.
     */
    int GetErrReason( ) 
    { 
        return m_errReason; 
    }
    String GetErrToken( ) 
    { 
        return m_errToken; 
    }	
    /**
     * Gives the number of values in a bound list (separators plus one) and how many of them have
     * been read so far. EquationSplit sets these to 1 and 0, and then reading the first value
     * raises the second to 1.
     */
    int GetSteps( ) 
    { 
        return m_lSteps; 
    }
    int GetCurrentStep( ) 
    { 
        return m_lCurrentStep; 
    }

    
    /**
     * Runs the parser in token mode: case is kept, name-like text that matches no variable is
     * collected as a raw token, and the final one-value check is skipped. The returned list is the
     * m_Tokens field itself.
     */
    List<String> TokenRetrieval( String Equation ) throws COptQuestException
    {
        m_bTokenRetrieval = true;
        evaluateEquation( Equation );
        return m_Tokens;
    }
    /**
     * Compiles the formula for EquationSolve. It returns false with m_errReason set when the text
     * is empty, a piece cannot be parsed, or the codes do not reduce to one value.
     */
    boolean EquationEvaluate( String Equation ) throws COptQuestException
    {
        m_bTokenRetrieval = false;
        return evaluateEquation( Equation );
    }
    /**
     * Shared by both entry points, which differ only in m_bTokenRetrieval. The method must set
     * every index field before any parse step runs, because the add methods extend from those
     * indices.
     */
    private boolean evaluateEquation( String Equation ) throws COptQuestException
    {
        // Only the first atom at top level may carry a leading unary minus, so "-3+4" compiles to
        // 0 3 - 4 + and gives 1.
        boolean Unary = true;
		try
        {
            // Resetting the indices makes the new code replace any earlier compile rather than
            // extend it. The arrays themselves are kept and overwritten.
            m_lStackIndex = -1;
            m_lArrayIndex = -1;
            m_lMaxArrayIndex = -1;
            m_lExecuteIndex = -1;
            m_lConstantIndex = -1;
            m_lParenLevel = 0;
            if( Equation.length() <= 0 )
            {
                m_errReason = 1;
                return false;
            }
            // Outside token mode the text is lower-cased so it can match the lower-case function
            // table and the lower-cased names compared in isVariable. Token mode keeps case so
            // tokens come back as written.
            if ( m_bTokenRetrieval )
                m_sEquation = Equation;
            else
                m_sEquation = Equation.toLowerCase();
            m_sEquation = m_sEquation.trim();
		    // Each parseExpression call removes what it parsed from the front of m_sEquation, so
		    // the loop ends when the text is used up or a step fails.
		    while( m_sEquation.length() > 0 )
		    {
                // On failure the unparsed remainder becomes the error token, unless a deeper call
                // has already set one.
                if( ! parseExpression( Unary, 0 ) )
                {
                    if ( m_errToken.length() == 0 )
					    m_errToken = m_sEquation;
                    return false;
                }
                Unary = false;
		    }
            // Token mode cares only about the collected names, so the value count is not checked.
            if ( m_bTokenRetrieval )
                return true;
            // m_lStackIndex here is the simulated depth after all codes: 0 means exactly one value
            // remains, -1 means none and 1 or more means extra values.
            if ( m_lStackIndex != 0 )
            {
                boolean AllConstants = true;
                int i;
                for ( i = 0 ; i <= m_lExecuteIndex ; i++ )
                {
                    if ( (m_pExecuteStack[i] & CONSTANT) == 0 )
                        AllConstants = false;
                }
                // When every code is a constant, as in "2 3", the last constant's code is copied
                // into entry 0 and the depth is forced to 0. Solving then pushes 3, 2, 3 and
                // returns slot 0, which is 3.
                if ( AllConstants )
                {
                    m_pExecuteStack[0] = m_pExecuteStack[m_lStackIndex];
                    m_lStackIndex = 0;
                }
            }
            // Any other depth besides one value is rejected with reason 2, for example "x y",
            // whose variables are not all constants.
            if ( m_lStackIndex != 0 )
            {
                m_errReason = 2;
                if ( m_errToken.length() == 0 )
                    m_errToken = m_sEquation;
                return false;
            }
            return true;
        }
        catch (COptQuestException e)
        {
            throw e;
        }
        finally
        {
        }
    }
    /**
     * Reads one number literal from the front of m_sEquation. The digits, decimal separators and
     * exponent parts are gathered into val and parsed once at the end.
     */
    private boolean parseNumeric( ) throws COptQuestException
    {
        StringBuffer val = new StringBuffer();
        char c;
        boolean ChangeToToken = false;
        c = m_sEquation.charAt(0);
        // A ':' is part of the literal only in token mode; it marks the text as a token rather
        // than a number.
        while( Character.isDigit( c ) || Localization.IsDecimalSeparator( c ) || c == 'e' || ( c == ':' && m_bTokenRetrieval ) )
        {
            if ( c == ':' )
                ChangeToToken = true;
            
            // 'e' continues the number only as an exponent, that is, only when a '-', a '+' or a
            // digit follows. Otherwise the number ends here and the 'e' is left for parseAlpha. Both
            // characters are taken at once so that the sign is not read as an operator.
            if ( c == 'e' )
            {
                if ( m_sEquation.length() <= 1 )
                    break;
                char c2 = m_sEquation.charAt(1);
                if ( c2 != '-' && c2 != '+' && !Character.isDigit( c2 ) )
                    break;
                val.append( c );
                // An exponent's '+' is not copied, so "1e+5" is parsed from "1e5", while a '-' is
                // kept in the text.
                if ( c2 != '+' )
                    val.append( c2 );
                m_sEquation = m_sEquation.substring( 2 );
            }
            else
            {
                val.append( c );
                m_sEquation = m_sEquation.substring( 1 );
            }
            // Setting c to '\0' keeps the implicit-multiplication test below false when the number
            // ends the text.
            if( m_sEquation.length() == 0 )
            {
                c = '\0';
                break;
            }
            c = m_sEquation.charAt(0);
        }
        
        // In token mode a digit string with ':' is stored as a token, and a bare VARIABLE code
        // with index 0 stands in for it so the depth count stays right.
        if( m_bTokenRetrieval && ChangeToToken )
        {
            m_Tokens.add( val.toString( ) );
            addToExecuteStack( VARIABLE , 1 );
        }
        else
        {
            // Parses the gathered text and pushes it as a constant code. Each literal gets its own
            // slot, even if it repeats an earlier value.
            addToConstantStack( betterParseDouble( val.toString( ) ) );
            addToExecuteStack( CONSTANT + m_lConstantIndex , 1 );
            // A number followed by a name or an opening bracket gets an implicit multiplication:
            // "2x" becomes 2*x and "2(3+4)" becomes 2*(3+4). An 'e' that is not an exponent also
            // stops the number, so "2exp(1)" becomes 2*exp(1).
            if( Character.isLetter( c ) || c == '(' || c == '[' || c == '{' )
                m_sEquation = "*" + m_sEquation;
        }
        return true;
    }
    /**
     * Consumes one operator, parses its right operand at the operator's precedence level, and only
     * then appends the operator code, so the left operand, right operand and operator appear in
     * postfix order.
     */
    private boolean parseOperator( char c , boolean Unary ) throws COptQuestException
    {
        int TempStackIndex;

        // A unary minus becomes a subtraction from a pushed 0, so "-2^2" compiles to 0 2 2 ^ - and
        // gives -4. The operand is parsed with Unary true so that "2*-3" compiles to 2 0 3 - * and
        // gives -6.
        if( c == '-' && Unary )
        {
            addToConstantStack( 0.0 );
            addToExecuteStack( CONSTANT + m_lConstantIndex , 1 );
        }
        // '%' pushes 0.01 and later emits TIMES without reading an operand, so "50%" gives 0.5 and
        // "50%+1" gives 1.5.
        if ( c == '%' )
        {
            addToConstantStack( 0.01 );
            addToExecuteStack( CONSTANT + m_lConstantIndex , 1 );
        }
        // "**" is folded to '^' by dropping one '*' here; the other '*' is dropped by the
        // substring that follows.
        if ( c == '*' && m_sEquation.length() > 1 && m_sEquation.charAt( 1 ) == '*' )
        {
            m_sEquation = m_sEquation.substring(1);
            c = '^';
        }
        m_sEquation = m_sEquation.substring(1);
        TempStackIndex = m_lStackIndex;
        int NewLevel = 0;
        // Level 1 (+, -) lets its operand absorb a following *, / or ^, and level 2 (*, /, ^) lets
        // its operand absorb only a following ^ or **. For "2+3*4" the '+' operand reads 3, then
        // absorbs "*4", giving codes 2 3 4 * + and the value 14. For "2-3-4" nothing is absorbed,
        // giving (2-3)-4 = -5.
        if ( c == '+' || c == '-' )
            NewLevel = 1;
        if ( c == '*' || c == '/' || c == '^' )
            NewLevel = 2;
        if ( c == '%' )
            NewLevel = -1;

        // TempStackIndex was taken after any unary 0 was pushed, so this check counts only the
        // right operand. '%' skips it because it has no operand.
        if( NewLevel >= 0 )
        {
            if( ! parseExpression( true , NewLevel ) )
                return false;

            // The right operand must add exactly one value. In "(2*)" the operand is only ')',
            // which adds nothing, so the parse fails with reason 2.
            if( TempStackIndex + 1 != m_lStackIndex )
            {
                m_errReason = 2;
                return false;
            }
        }

        switch( c )
        {
        case '^':
            addToExecuteStack( OPERATOR + POWER  , -1 );
            break;
        case '*':
            addToExecuteStack( OPERATOR + TIMES  , -1 );
            break;
        case '/':
            addToExecuteStack( OPERATOR + DIVIDE , -1 );
            break;
        case '+':
            addToExecuteStack( OPERATOR + PLUS   , -1 );
            break;
        case '-':
            addToExecuteStack( OPERATOR + MINUS  , -1 );
            break;
        // '%' maps to TIMES because its factor 0.01 is already on the stack.
        case '%':
            addToExecuteStack( OPERATOR + TIMES  , -1 );
            break;
        }
        return true;
    }
    /**
     * Runs after IsFunction has matched a name and stored its text, arity and type in the
     * m_sFunction, m_iNumParameters and m_iFunction fields. It parses the parenthesised arguments
     * as ordinary expressions and then appends one FUNCTION code.
     */
    boolean parseFunction( ) throws COptQuestException
    {
        // Arity and type are copied to locals because a nested call such as "max(abs(x),1)" runs
        // IsFunction again and overwrites the fields before this call emits its code.
        int NumParameters = m_iNumParameters;
        int Function = m_iFunction;
        m_sEquation = m_sEquation.substring( m_sFunction.length() );
        if( m_sEquation.length() == 0 )
        {
            m_errReason = 10;
            m_errToken = m_sFunction;
            return false;
        }
        // Any characters between the name and '(' are discarded, so "sin (x)" parses like
        // "sin(x)". Reason 4 is set if no '(' follows at all.
        while( m_sEquation.charAt(0) != '(' )
        {
            m_sEquation = m_sEquation.substring(1);
            if( m_sEquation.length() == 0 )
            {
                m_errReason = 4;
                m_errToken = m_sFunction;
                return false;
            }
        }
        if( m_sEquation.length() == 0 )
        {
            m_errReason = 3;
            m_errToken = m_sFunction;
            return false;
        }
        // The argument loop ends when the ')' branch of parseExpression brings m_lParenLevel back
        // to its level before the '('.
        m_sEquation = m_sEquation.substring(1);
        int StartParenLevel = m_lParenLevel;
        m_lParenLevel += 1;
        boolean Unary = true;
        int TempStackIndex = m_lStackIndex;
        while ( m_lParenLevel > StartParenLevel )
        {
            if( ! parseExpression( Unary , 0 ) )
                return false;
            if( m_lParenLevel == StartParenLevel )
                break;
            if( m_sEquation.length() == 0 )
            {
                m_errReason = 5;
                m_errToken = m_sFunction;
                return false;
            }
            Unary = false;
            // After a list separator the next argument may start with a unary minus, so
            // "max(1,-2)" compiles its second argument as 0 2 -.
            if ( resetUnary )
                Unary = true;
        }
        // A fixed-arity function must get exactly that many values. "pow(2)" leaves one value
        // where two are needed, so it is rejected with reason 2.
        if ( NumParameters != -1 && TempStackIndex + NumParameters != m_lStackIndex )
        {
            m_errReason = 2;
            m_errToken = m_sFunction;
            return false;
        }

        boolean PushedParameters = false;
        // Variadic functions (arity -1) are told their argument count through an extra constant
        // pushed just before the function code. For "sum(array(1,2),3)" the count is 2, because
        // the array call counts as one value at compile time.
        if ( NumParameters == -1 )
        {
            PushedParameters = true;
            NumParameters = m_lStackIndex - TempStackIndex;
            addToConstantStack( NumParameters );
            addToExecuteStack( CONSTANT + m_lConstantIndex , 1 );
        }
        // Each array() call raises the count of array slots that EquationSolve allocates.
        if ( Function == ARRAYFUNCTION )
            m_lMaxArrayIndex++;
        
        // The depth change is 1 minus the arguments, minus one more for a pushed count. With 3
        // arguments: a fixed-arity function changes the depth by -2, and a variadic one changes it
        // by -3 after the count has added 1, so either way one value remains.
        int NumChanges = 1 - NumParameters;
        if ( PushedParameters )
            NumChanges--;
        addToExecuteStack( FUNCTION + Function , NumChanges );
        return true;
    }
    /**
     * Decides what a name at the front of the text is: the longest matching variable, a function,
     * pi, e, or in token mode a raw token. It then emits the matching code and consumes the name.
     */
    private boolean parseAlpha( char c ) throws COptQuestException
    {
		COptQuestVariable var = null;
        int FunctionLen = 0;
        int VariableLen = 0;
        int TokenLen = 0;
        int PILen = 0;
        int ELen = 0;

        // Takes the longest variable name that prefixes the remaining text, so variables "x" and
        // "x1" with text "x1+2" pick "x1".
        var = isVariable();
        if( var != null )
            VariableLen = var.GetName().length();

        if ( m_bTokenRetrieval )
        {
            // In token mode, text that matches no variable is gathered by scanning a copy of the
            // text, so the length is known before anything is consumed.
            if ( VariableLen <= 0 )
            {
                int BracketLevel = 0;
                int BraceLevel = 0;
                boolean InQuotes = false;
                boolean InteractiveOperator = false;
                String SEquation = m_sEquation;
                StringBuffer val = new StringBuffer( );
                // Brackets and braces nest and quotes toggle, so characters inside them, spaces
                // included, stay part of one token, such as "[a b]".
                while( Character.isLetter( c ) || 
                       Character.isDigit( c ) || 
					   Localization.IsDecimalSeparator(c) || 
                       c == '\'' || 
                       ( c == ']' ) || ( c == '}' ) || 
                       ( BracketLevel > 0 || BraceLevel > 0) || 
                       ( c == '[' ) || ( c == '{' ) || ( c == ':' ) || ( c == '_' ) || ( c == '!' ) || ( c == '$' ) || ( c == '|' ) || 
                       ( InQuotes ) || ( ( c == ' ' ) && InteractiveOperator ) )
                {

                    if ( c == '[' )
                        BracketLevel++;          
                    if ( c == ']' )
                        BracketLevel--;          
                    if ( c == '{' )
                        BraceLevel++;          
                    if ( c == '}' )
                        BraceLevel--;          
                    if ( c == '\'' )
                        InQuotes = !InQuotes;
                    // A ':' inside parentheses lets later spaces join the token too.
                    if ( c == ':' && m_lParenLevel > 0 )
                        InteractiveOperator = true;

                    val.append( c );
                    if( SEquation.length() <= 1 )
                        break;
                    SEquation = SEquation.substring( 1 );
                    c = SEquation.charAt(0);
                }
                // The token is recorded here, and TokenLen then tells the branch below how many
                // characters to consume.
                m_Tokens.add( val.toString( ) );
                TokenLen = val.length( );
            }
            else
                m_Tokens.add( var.GetName( ) );
        }
        else
        {
            // Outside token mode the candidate lengths are compared below. Function, pi and e
            // matches are plain prefix tests on the remaining text.
            if( IsFunction( m_sEquation ) )
                FunctionLen = m_iLength;
            if( IsPI( m_sEquation ) )
                PILen = 2;
            if( IsE( m_sEquation ) )
                ELen = 1;
        }
        
        // A variable wins only if its name is strictly longer than any function or "pi" match:
        // variable "pi2" beats pi, but variable "p" loses to pi. If a variable "sin" ties the
        // function "sin", neither strict test holds, and unless the text also starts with 'e' it
        // ends in reason 6.
        if( VariableLen > FunctionLen && VariableLen > PILen )
        {
            addToExecuteStack( VARIABLE + var.getID() , 1 );
            m_sEquation = m_sEquation.substring( VariableLen );
        }
        else if( FunctionLen > VariableLen && FunctionLen > PILen )
        {
            if( ! parseFunction( ) )
                return false;
        }
        else if ( PILen > 0 )
        {
            m_sEquation = m_sEquation.substring( 2 );
            // Pushes the fixed value of pi as a new constant slot.
            addToConstantStack( (double) ( 3.14159265358979 ) );
            addToExecuteStack( CONSTANT + m_lConstantIndex , 1 );
        }
        else if ( ELen > 0 )
        {
            m_sEquation = m_sEquation.substring( 1 );
            // 'e' is taken as the constant only when no variable, function or pi matched; variable
            // "e" with text "e" wins as a variable.
            addToConstantStack( (double) ( 2.71828182845905 ) );
            addToExecuteStack( CONSTANT + m_lConstantIndex , 1 );
        }
        else if ( TokenLen > 0 )
        {
            // A raw token gets a bare VARIABLE code with index 0, which keeps the depth count
            // right while tokens are collected.
            addToExecuteStack( VARIABLE  , 1 );
            m_sEquation = m_sEquation.substring( TokenLen );
        }
        else
        {
            // Reason 6 reports the whole remaining text as the token.
            m_errReason = 6;
            m_errToken = m_sEquation;
            return false;
        }
        return true;
    }

    /**
     * Set only by the list separator branch of parseExpression and cleared at the start of every
     * call, so parseFunction reads it right after the call that consumed a separator.
     */
    private boolean resetUnary = false;
    /**
     * Parses one atom, operator, parenthesis or separator from the front of the text. At Level 1
     * or 2 it may then absorb following higher-precedence operators, as the precedence note in
     * parseOperator traces.
     */
    private boolean parseExpression( boolean Unary , int Level ) throws COptQuestException
    {
        resetUnary = false;
        char c;
        
        // Trimming here and after each step lets spaces appear between any two atoms.
        m_sEquation = m_sEquation.trim();
        if( m_sEquation.length() == 0 )
        {
            m_errReason = 7;
            m_errToken = m_sEquation;
            return false;
        }

        c = m_sEquation.charAt(0);
        // Dispatch depends only on the first character; the branches below consume what they
        // parse.
        if( Character.isDigit(c) || Localization.IsDecimalSeparator( c ) ) 
        {
            if( ! parseNumeric( ) )
				return false;
		}
        else if ( Character.isLetter(c) || ( c == '$' ) || ( c == ':' ) )
			{
                if( ! parseAlpha( c ) )
                    return false;
            }
		else if ( ( c == '[' ) || ( c == '{' ) || ( c == '\'' ) )
			{
                // A bracketed or quoted name is first tried whole, which matters only in token
                // mode or when a variable's name itself starts with the bracket. Otherwise the
                // opener is skipped, the inner name is parsed, and a closer is required.
                if( ! parseAlpha( c ) )
                {
                    // The opener is skipped without checking which kind it is, and the closer test
                    // below accepts any one of ']', '}' or a quote.
                    m_sEquation = m_sEquation.substring(1);
                    if ( m_sEquation.length() <= 0 )
                        return false;
                    c = m_sEquation.charAt(0);
                    if( ! parseAlpha( c ) )
                        return false;
                    if ( m_sEquation.length() <= 0 )
                        return false;
                
                    c = m_sEquation.charAt(0);
                    // Reason 8 marks a bracketed name that is not directly followed by a closing
                    // character, as in "[x y]" when only "x" is a variable.
                    if( c != ']' && c != '}' && c != '\'' )
                    {
                        m_errReason = 8;
                        return false;
                    }
                    m_sEquation = m_sEquation.substring(1);
                }
            }
		else if ( ( c == '*' ) || ( c == '-' ) || ( c == '+' ) || ( c == '/' ) ||
					( c == '^' ) || ( c == '%' ) )
        {
            if( ! parseOperator( c , Unary ) )
                return false;
        }
		else if ( c == '(' )
			{
                // A parenthesised group is parsed until its ')' restores the depth. Reason 15 is
                // set if the text ends before that, as in "(2+3".
                m_sEquation = m_sEquation.substring(1);
                int StartParenLevel = m_lParenLevel;
                m_lParenLevel += 1;
                boolean Unary2 = true;
                // Only the first atom inside the group may be unary, matching the top-level rule.
                while ( m_lParenLevel > StartParenLevel )
                {
                    if( ! parseExpression( Unary2 , 0 ) )
                        return false;
                    if ( m_lParenLevel == StartParenLevel )
                        break;
                    if( m_sEquation.length() == 0 )
                    {
                        m_errReason = 15;
                        return false;
                    }
                    Unary2 = false;
                }
			}
		else if ( c == ')' )
			{
                // A closing parenthesis emits no code; it only lowers the depth so the enclosing
                // loop in a group or function call can stop.
                m_sEquation = m_sEquation.substring(1);
				m_lParenLevel -= 1;
			}
        else if ( Localization.IsListSeparator(c) ) 
            {
                // A separator emits no code. It splits function arguments, and at top level the
                // values it separates stay separate, so the one-value check decides the result.
                m_sEquation = m_sEquation.substring(1);
                resetUnary = true;
            }
		else
			{
                return false;
            }
        m_sEquation = m_sEquation.trim();
        // At Level 1 a following *, / or ^ is parsed now so that it binds before the pending + or
        // -. For "2+3*4*5" the calls chain through both '*' signs before '+' is emitted.
        if ( Level == 1 )
        {
            if ( m_sEquation.length() > 0 && 
                ( m_sEquation.charAt(0) == '*' ||
                  m_sEquation.charAt(0) == '/' ||
                  m_sEquation.charAt(0) == '^' ) )
                parseExpression( false , Level );
        }
        else if ( Level == 2 )
        {
            // At Level 2 only ^ or ** is absorbed, which makes "2*3^2" give 18 and "2^3^2"
            // associate to the right as 2^(3^2).
            if ( m_sEquation.length() >= 2 &&  
                ( ( m_sEquation.charAt(0) == '*' && m_sEquation.charAt(1) == '*' ) ||
                    m_sEquation.charAt(0) == '^' ) )
                parseExpression( false , Level );
        }
        return true;
    }
    /**
     * Returns the variable with the longest non-empty name that prefixes m_sEquation, or null. On
     * equal lengths the earlier variable in the list is kept.
     */
    private COptQuestVariable isVariable( )
	{
        int FoundLength = 0;
        String VariableName;
		COptQuestVariable FoundVar = null;
		
		for ( COptQuestVariable theVar : m_vAllVariables )
		{
            VariableName = theVar.GetName();
            // Names are lower-cased to match the lower-cased equation. Token mode compares as
            // written.
            if ( !m_bTokenRetrieval )
                VariableName = VariableName.toLowerCase();
            int Length = VariableName.length();
            if ( Length == 0 )
                continue;
            int EqLength = m_sEquation.length();
            if ( Length <= EqLength && VariableName.equals(m_sEquation.substring( 0 , Length )) )
            {
                // Equal lengths do not replace an earlier match because the test is strictly
                // greater.
                if ( Length > FoundLength )
                {
                    FoundLength = Length;
                    FoundVar = theVar;
                }
            }
        }
        return FoundVar;
    }
	/**
	 * Tells whether a name equals a function name or one of the words "or", "pi" or "e".
	 */
	boolean IsKeyword( String vName )
    {
                int nameLength = vName.length();
                for ( int f = 0 ; f < functionList.length ; f++ )
                {
                    // The early break depends on functionList being sorted by descending name
                    // length: once entries are shorter than vName, none further can equal it.
                    if ( functionList[f].m_functionLength < nameLength )
                        break;
                    if ( functionList[f].m_functionLength == nameLength )
                        if ( vName.equals(functionList[f].m_functionName) )
                        return true;
                }
                // "or" is reported as a keyword here, though nothing in this parser treats it
                // specially.
                if ( vName.equals("or")) return true;
                if ( vName.equals("pi")) return true;
                if ( vName.equals("e")) return true;
                return false;
    }
    /**
     * A plain prefix test, so "pivot" also matches; parseAlpha decides through its length
     * comparison whether a longer variable wins.
     */
    private boolean IsPI( String Equation )
    {
        if ( Equation.length() < 2 )
            return false;
        String S = Equation.substring( 0 , 2 );
        if ( S.equals("pi") )
            return true;
        return false;
    }

    /**
     * A one-letter prefix test, so any text starting with 'e' matches. parseAlpha uses it only as
     * a last resort before a raw token.
     */
    private boolean IsE( String Equation )
    {
        if ( Equation.length() < 1 )
            return false;
        String S = Equation.substring( 0 , 1 );
        if ( S.equals("e") )
            return true;
        return false;
    }

    /**
     * Returns the first function whose name prefixes the text and stores its name, arity and type
     * in the shared fields for parseFunction. Because of the descending-length order, "atan2(1,2)"
     * matches atan2 and not atan, and "sumproduct" matches before "sum".
     */
    private boolean IsFunction( String Equation )
    {
        int eqLength = Equation.length();
		for ( int f = 0 ; f < functionList.length ; f++ )
		{
			// m_iLength is written for every entry tried, so after a false result it holds the
			// last entry's length; parseAlpha reads it only after a true result.
			m_iLength = functionList[f].m_functionLength;
            if ( m_iLength <= eqLength )
            {
                String S = Equation.substring( 0 , m_iLength );
                if ( S.equals(functionList[f].m_functionName) )
                {
                    m_sFunction = functionList[f].m_functionName;
                    m_iNumParameters = functionList[f].m_numParameters;
                    m_iFunction = functionList[f].m_functionType;
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the largest absolute value among all constant codes, including the 0 added for unary
     * minus, the 0.01 for '%', and argument counts pushed for variadic functions.
     */
    double MaxAbsConstant( )
    {
        double maxabs = 0.0;
        for ( int i = 0 ; i <= m_lExecuteIndex ; i++ )
        {
            if ( (m_pExecuteStack[i] & CONSTANT) > 0 )
            {
                /* found a constant */
                int root = m_pExecuteStack[i] & (~CONSTANT);
                // Only constants are scanned; variables are ignored whatever their values.
                if ( Math.abs(m_pConstants[root]) > maxabs )
                    maxabs = (double) Math.abs(m_pConstants[root]);
            }
        }
        return maxabs;
    }

    /**
     * Evaluates the compiled codes against a solution's variable values. Constants and variables
     * push, functions and operators pop their inputs and push a result, and the single remaining
     * value is returned.
     */
    synchronized double EquationSolve( Solution sol ) throws COptQuestException
    {
        try
        {
            // One slot is allocated per array() call, plus one more; with no array() calls the
            // array is set to null.
            if ( m_lMaxArrayIndex >= 0 )
                m_pArrayStack = new double[(m_lMaxArrayIndex+2)];
            else
                m_pArrayStack = null;
            // The compile depth is discarded here, and from this point the field is the live top
            // index of m_pStack.
            m_lStackIndex = -1;
            int i, root;
            for ( i = 0 ; i <= m_lExecuteIndex ; i++ )
            {
                if ( (m_pExecuteStack[i] & CONSTANT) > 0 )
                {
                    /* found a constant */
                    root = m_pExecuteStack[i] & (~CONSTANT);
                    AddToStack( m_pConstants[root] );
                }

                else if ( (m_pExecuteStack[i] & VARIABLE) > 0 )
                {
                    /* found a variable */
                    root = m_pExecuteStack[i] & (~VARIABLE);
                    // Without a solution every variable reads as 0.0. The code's index is used
                    // directly as the solution position.
                    if ( sol != null )
                        AddToStack( sol.getValueAt(root) );
                    else
                        AddToStack( 0.0 );
                }
                else if ( (m_pExecuteStack[i] & FUNCTION) > 0 )
                {
                    root = m_pExecuteStack[i] & (~FUNCTION);                

                    ExecuteFunction( root );
                }
                /* We just found an operation */
                else if ( (m_pExecuteStack[i] & OPERATOR) > 0 )
                {
                    double value1;
                    double value2;
                    root = m_pExecuteStack[i] & (~OPERATOR);
                    // The right operand is on top, so it is popped first: for "7-2" the codes 7 2
                    // MINUS pop 2 then 7 and push 5.
                    value2 = removeFromStack();
                    value1 = removeFromStack();
                    switch ( root )
                    {
                        case PLUS:
                            AddToStack( value1 + value2 );
                            break;
                        case TIMES:
                            AddToStack( value1 * value2 );
                            break;
                        case MINUS:
                            AddToStack( value1 - value2 );
                            break;
                        case DIVIDE:
                            // Division uses double arithmetic, so dividing by zero yields an
                            // infinity or NaN rather than an exception.
                            AddToStack( value1 / value2 );
                            break;
                        case POWER:
                            AddToStack( (double) Math.pow( value1 , value2 ) );
                            break;
                        default:
                            break;
                    }
                }
            }
            // Slot 0 is the bottom of the stack, which holds the only value left after a
            // well-formed formula.
            return m_pStack[0];
        }
        catch (COptQuestException e)
        {
            throw e;
        }
        finally
        {
        }
    }
    /**
     * Applies one built-in function to the live stack. One-argument functions replace the top
     * value in place, two-argument ones pop two and push one, and the variadic ones first pop
     * their argument count.
     */
    private void ExecuteFunction( int function ) throws COptQuestException
    {
        double value1;
        double value2;
        try
        {
            switch ( function )
            {
                case ABSFUNCTION:
                    // getFromStack reads the top without removing it, so ReplaceOnStack overwrites
                    // that same slot.
                    ReplaceOnStack( (double) Math.abs( getFromStack() ) );
                    break;

                case SQRTFUNCTION:
                    ReplaceOnStack( (double) Math.sqrt( getFromStack() ) );
                    break;

                case SINFUNCTION:
                    ReplaceOnStack( (double) Math.sin( getFromStack() ) );
                    break;

                case COSFUNCTION:
                    ReplaceOnStack( (double) Math.cos( getFromStack() ) );
                    break;

                case EXPFUNCTION:
                    ReplaceOnStack( (double) Math.exp( getFromStack() ) );
                    break;

                case POWFUNCTION:
                    // As with operators, the second argument is popped first, so "pow(2,3)"
                    // computes 2 to the power 3.
                    value2 = removeFromStack();
                    value1 = removeFromStack();
                    AddToStack( (double) Math.pow( value1 , value2 ) );
                    break;
                case MINFUNCTION:
                    value2 = removeFromStack();
                    value1 = removeFromStack();
                    AddToStack( (double) Math.min( value1 , value2 ) );
                    break;
                case MAXFUNCTION:
                    value2 = removeFromStack();
                    value1 = removeFromStack();
                    AddToStack( (double) Math.max( value1 , value2 ) );
                    break;
                case COSHFUNCTION:
                    value1 = getFromStack();
                    // The hyperbolic functions are built from Math.exp, so cosh(0) is 0.5*(1+1) =
                    // 1.
                    ReplaceOnStack( 0.5*((double) Math.exp(value1)+ (double) Math.exp(-value1) ) );
                    break;
                case FLOORFUNCTION:
                    ReplaceOnStack( (double) Math.floor( getFromStack() ) );
                    break;
                case ATAN2FUNCTION:
                    value2 = removeFromStack();
                    value1 = removeFromStack();
                    AddToStack( (double) Math.atan2( value1 , value2 ) );
                    break;
                case LOG10FUNCTION:
                    ReplaceOnStack( (double) Math.log10( getFromStack() ) );
                    break;
                case FMODFUNCTION:
                    value2 = removeFromStack();
                    value1 = removeFromStack();
                    AddToStack( (double) ( value1 % value2 ) );
                    break;
                case TANHFUNCTION:
                    value1 = getFromStack();
                    // tanh is the ratio of the exponential difference to the exponential sum, so
                    // tanh(0) is 0/2 = 0.
                    ReplaceOnStack( ( (double) Math.exp(value1) - (double) Math.exp(-value1) )  / ((double) Math.exp(value1)+ (double) Math.exp(-value1) ) );
                    break;
                case SINHFUNCTION:
                {
                    value1 = getFromStack();
                    ReplaceOnStack( 0.5*( (double) Math.exp(value1) - (double) Math.exp(-value1) ) );
                    break;
                }
                case ACOSFUNCTION:
                    ReplaceOnStack( (double) Math.acos( getFromStack() ) );
                    break;
                case ASINFUNCTION:
                    ReplaceOnStack( (double) Math.asin( getFromStack() ) );
                    break;
                case ATANFUNCTION:
                    ReplaceOnStack( (double) Math.atan( getFromStack() ) );
                    break;
                case CEILFUNCTION:
                    ReplaceOnStack( (double) Math.ceil( getFromStack() ) );
                    break;
                case LOGFUNCTION:
                    // log is a base-10 logarithm computed as a ratio of natural logarithms, so
                    // log(100) gives 2, as log10(100) does, up to rounding.
                    ReplaceOnStack( Math.log( getFromStack() )/Math.log( 10.0 ) );
                    break;
                case TANFUNCTION:
                    ReplaceOnStack( (double) Math.tan( getFromStack() ) );
                    break;
                case DTORFUNCTION:
                    ReplaceOnStack( 0.017453292519943278 * getFromStack() );
                    break;
                case RTODFUNCTION:
                    ReplaceOnStack( 57.29577951308238 * getFromStack() );
                    break;
                case RANDFUNCTION:
                    // Pushes the next value from m_rand. Its fixed seed makes each new solver
                    // produce the same sequence.
                    AddToStack( m_rand.nextDouble() );
                    break;   
                case AVERAGEFUNCTION:
                case SUMFUNCTION:
                {
                    // The popped count treats each array() argument as one value, so each array
                    // adds its length minus one. For "sum(array(1,2),3)" the count 2 becomes
                    // 2+(2-1) = 3, and 3+2+1 = 6 is summed.
                    int NumParameters = (int) removeFromStack();
                    // All recorded arrays are folded in and then forgotten, so a later sum starts
                    // with none.
                    for ( int i = 0 ; i <= m_lArrayIndex ; i++ )
                        NumParameters += ( (int) ( m_pArrayStack[i] - 1 ) );
                    m_lArrayIndex = -1;
                    double Sum = 0.0;
                    for ( int i = 0 ; i < NumParameters ; i++ )
                        Sum += removeFromStack();
                    if ( function == AVERAGEFUNCTION )
                        Sum /= (double) NumParameters;
                    AddToStack( Sum );
                }
                break;
                case ARRAYFUNCTION:
                {
                    // array() pops only its count and leaves its elements on the stack for an
                    // enclosing sum, average or sumproduct, storing the length in the next array
                    // slot instead.
                    int NumParameters = (int) removeFromStack();
                    m_lArrayIndex++;
                    if ( m_lArrayIndex < 0 || m_lArrayIndex > m_lMaxArrayIndex )
                        throw ( new COptQuestException( -11001 , 0 , m_sEquationStr ) );
                    // An index beyond the number of array() calls found while compiling throws
                    // code -11001.
                    m_pArrayStack[m_lArrayIndex] = NumParameters;
                }
                break;
                case SUMPRODUCTFUNCTION:
                {
                    // Every argument must be an array() call, since the argument count must equal
                    // the number of recorded arrays, and all arrays must have the same length.
                    int NumParameters =  (int) removeFromStack();
                    if ( NumParameters != m_lArrayIndex + 1 )
                        throw ( new COptQuestException( -10000 , "Arrays are not the same length" ) );
                    int index = -1;
                    // index ends as the shared array length, and each recorded length is compared
                    // with the one before it.
                    for ( int i = 0 ; i <= m_lArrayIndex ; i++ )
                    {
                        int current = (int) m_pArrayStack[i];
                        if ( index != -1 && index != current )
                            throw ( new COptQuestException( -11063 , "Arrays are not the same length" ) );
                        index = current;
                    }
                    m_lArrayIndex = -1;
                    double[][] Matrix = new double[NumParameters][];
                    int i;
                    for ( i = 0 ; i < NumParameters ; i++ )
                        Matrix[i] = new double[index];
                    // Values come off the stack last array first and last element first. Every row
                    // is reversed the same way, so column j still pairs equal positions.
                    for ( i = 0 ; i < NumParameters ; i++ )
                    {
                        for ( int j = 0 ; j < index ; j++ )
                            Matrix[i][j] = removeFromStack();
                    }
                    double Sum = 0.0;
                    // For "sumproduct(array(1,2),array(3,4))" the rows are {4,3} and {2,1}, and
                    // the sum is 4*2 + 3*1 = 11, the same as 1*3 + 2*4.
                    for ( int j = 0 ; j < index ; j++ )
                    {
                        double PSum = 1.0;
                        for ( i = 0 ; i < NumParameters ; i++ )
                            PSum *= Matrix[i][j];
                        Sum += PSum;
                    }
                    AddToStack( Sum );
                }
                break;
            }
        }
        catch (COptQuestException e)
        {
            throw e;
        }
        finally
        {
        }
    }
    /**
     * These flags are set to true by EquationSplit when the matching part of a constraint contains
     * a list separator or a parenthesis. No method shown sets them back to false.
     */
    boolean varNumber1 = false , varNumber3 = false , varNumber2 = false;

    boolean IsPart1Variable( ) { return varNumber1; }
    boolean IsPart2Variable( ) { return varNumber2; }
    boolean IsPart3Variable( ) { return varNumber3; }

    /**
     * Splits a constraint into a numeric bound part and an expression part, stores the bounds and
     * the TYPE_ constant, and returns the expression text. On a format error it sets m_errReason
     * and returns an empty string.
     */
    String EquationSplit( String Equation ) throws COptQuestException
    {
        int start1, start2, start3;
        int end1, end2 , end3;
        int length;
        boolean number1 , number2, number3;
        boolean varNum1;
        char c , c2;
        char TheOp;
        int pLevel;

        // Both bounds start open, at the int extremes, so a one-sided constraint keeps the other
        // side open.
        m_dLBound = MAXLBOUND;
        m_dUBound = MAXUBOUND;
        m_dConstraintLBound = MAXLBOUND;
        m_dConstraintUBound = MAXUBOUND;
        // One step and no steps taken by default; a bound list raises m_lSteps to its length.
        m_lSteps = 1;
        m_lCurrentStep = 0;
        m_lLBoundVariable = false;
        m_lUBoundVariable = false;
        m_sEquationStr = "";

        start1 = 0;
        start2 = 0;
        start3 = 0;
        end1 = 0;
        end2 = 0;
        end3 = 0;
        length = 0;

        // The text is lower-cased here as well, so the returned expression matches what
        // EquationEvaluate compiles.
        Equation = Equation.trim();
        Equation = Equation.toLowerCase();

        /* Get rid of parentheses */
        while ( Equation.length() > 0 && Equation.charAt(0) == '(' && Equation.charAt( Equation.length()-1 ) == ')' )
        {
            // Outer parentheses are stripped only if the first '(' closes at the last character.
            // "((x<5))" becomes "x<5", while "(a)<(b)" stays whole because its first group closes
            // early.
            pLevel = 1;
            int ic = 1;
            while ( ic < Equation.length() - 1 )
            {
                if ( Equation.charAt( ic ) == ')' )
                    pLevel--;
                if ( Equation.charAt( ic ) == '(' )
                    pLevel++;
                if ( pLevel <= 0 )
                    break;
                ic++;
            }
            // The first '(' closed before the end, so these parentheses are not one wrapping pair.
            if(  pLevel <= 0 )
                break;
            Equation = Equation.substring( 1 , Equation.length()-1 );
        }
        // Reason 11 covers both an empty constraint and one with no relational character.
        if ( Equation.length() == 0 )
        {
            m_errReason = 11;
            return m_sEquationStr;
        }
        start1 = 0;
        end1 = Equation.length()-1;
        // A relation at the very start or end leaves one side empty: reason 9 at the start and 10
        // at the end.
        if ( Equation.charAt(start1) == '=' ||
            Equation.charAt(start1) == '<' ||
            Equation.charAt(start1) == '>' )
        {
            m_errReason = 9;
            return m_sEquationStr;
        }
        if ( Equation.charAt( end1 ) == '=' ||
            Equation.charAt( end1 ) == '<' ||
            Equation.charAt( end1 ) == '>' )
        {
            m_errReason = 10;
            return m_sEquationStr;
        }
        // '<' is preferred, then '>', then '='. So "x<=5" splits on '<', and its '=' is skipped
        // below as part of the operator.
        if ( Equation.indexOf( '<' ) >= 0 )
            TheOp = '<';
        else if ( Equation.indexOf( '>' ) >= 0 )
            TheOp = '>';
        else if ( Equation.indexOf( '=' ) >= 0 )
            TheOp = '=';
        else
        {
            m_errReason = 11;
            return m_sEquationStr;
        }

        length = Equation.length();
        start1 = 0;
        end1 = 0;

        /* find first operator */
        end1 = 0;
        // end1 ends one before the first operator, so part 1 covers indices 0 through end1.
        while( end1 <= length - 1 )
        {
            if ( Equation.charAt( end1 ) == TheOp )
            {
                end1--;
                break;
            }
            end1++;
        }

        /* No operator found */
        if ( end1 > length - 1 )
            end1 = length - 1;

        /* Find the operator */
        start2 = end1 + 2;

        // Skips the '=' of "<=" or ">=" so it is not counted as part 2.
        if( (start2 <= (length-1)) && Equation.charAt(start2) == '=' )
            start2++;

        // The scan for a second operator of the same kind starts right after the first one.
        end2 = start2;

        /* Find the next operator */
        while ( end2 <= length - 1 )
        {
            if ( Equation.charAt( end2 ) == TheOp )
            {
                end2--;
                break;
            }
            end2++;
        }
        // If no second operator is found, end2 runs past the text and is clamped to its last
        // index, which marks a two-part constraint.
        if ( end2 > length - 2 )
            end2 = length - 1 ;
        
        // Part 3 starts just after the second operator, with any '=' skipped the same way.
        start3 = end2 + 2;
        
        /* Find the operator */
        if( (start3 <= (length-1)) && Equation.charAt(start3) == '=' )
            start3++;

        // end2 equals end3 only when no second operator exists, so that test chooses between "a <
        // b" and "a < expr < b".
        end3 = length - 1;
        if ( end2 == end3 )
        {
            // A part counts as numeric if it holds only digits, decimal and list separators,
            // spaces, '-', parentheses and an 'e' followed by '-' or a digit; "(1.5e-3)" passes,
            // and "x" fails.
            number1 = true;
            number2 = true;
            varNum1 = false;
        	for ( int i = start1 ; i <= end1 ; i++ )
        	{
                // The 'e' check looks at the next character in the whole equation, so an 'e' at
                // the end of a part is judged by the character after it.
                c = Equation.charAt( i );
			    if ( !Localization.IsDecimalSeparator(c) &&
         	        !Character.isWhitespace( c ) &&
					 ( c != '-' ) &&
             	     !Character.isDigit( c ) &&
					 !Localization.IsListSeparator(c) &&
					 ( c != '(' ) &&
					 ( c != ')' ) &&
                     ( c != 'e' ) )
                     number1 = false;
                else if ( c == 'e' )
                {	
                    // An 'e' that ends the equation cannot start an exponent, so the part is not
                    // numeric.
                    if ( Equation.length() <= i+1 )
                        number1 = false;
                    else
                    {
                        c2 = Equation.charAt(i+1);
                        if ( c2 != '-' && !Character.isDigit(c2) )
                            number1 = false;
                    }
                }
                // A separator or parenthesis marks the bound as a list whose values
                // ChangeVariableBound steps through.
                if ( Localization.IsListSeparator(c) || c == '(' || c == ')' )
					varNum1 = true;
            }

        	for ( int i = start2 ; i <= end2 ; i++ )
        	{
                c = Equation.charAt( i );
			    if ( !Localization.IsDecimalSeparator(c) &&
         	        !Character.isWhitespace( c ) &&
					 ( c != '-' ) &&
             	     !Character.isDigit( c ) &&
					 !Localization.IsListSeparator(c) &&
					 ( c != '(' ) &&
					 ( c != ')' ) &&
                     ( c != 'e' ) )
                     number2 = false;
                else if ( c == 'e' )
                {	
                    if ( Equation.length() <= i+1 )
                        number2 = false;
                    else
                    {
                        c2 = Equation.charAt(i+1);
                        if ( c2 != '-' && !Character.isDigit(c2) )
                            number2 = false;
                    }
                }
                if ( Localization.IsListSeparator(c) || c == '(' || c == ')' )
					varNumber2 = true;
            }

            // Reason 16 when both sides are lists of numbers, since neither side is left as the
            // expression.
            if ( number1 && varNum1 && number2 && varNumber2 )
            {
                m_errReason = 16;
                return m_sEquationStr;
            }
            else if ( number1 )
            {
                // With the number on the left the relation is mirrored: "5 > x" and "5 >= x" make
                // x <= 5, so the number is an upper bound.
                if ( TheOp == '>' )
                {
                    // -Integer.MAX_VALUE-1 is the same value as MAXLBOUND and leaves the lower
                    // side open.
                    m_dLBound = -Integer.MAX_VALUE-1;
                    SetConstraintType( TYPE_LE );
                    m_lUBoundVariable = varNum1;
                    // The bound part is kept as a string so that list values can be read one at a
                    // time; the first is read right away.
                    String boundStr = Equation.substring( start1 , end1 + 1 );
                    m_lSteps = countSteps( boundStr );
                    m_sUBoundStr = boundStr;
                    if ( !GetNextUBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else if ( TheOp == '<' )
                {
                    // "1 < x" makes x >= 1, so the left number is the lower bound and the upper
                    // side stays open.
                    m_dUBound = Integer.MAX_VALUE;
                    SetConstraintType( TYPE_GE );
                    m_lLBoundVariable = varNum1;
                    String boundStr = Equation.substring( start1 , end1 + 1 );
                    m_lSteps = countSteps( boundStr );
                    m_sLBoundStr = boundStr;
                    if ( !getNextLBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else // TheOp == '='
                {
                    // An equality reads its value into the upper bound and then copies it to the
                    // lower bound.
                    SetConstraintType( TYPE_EQ );
                    m_lUBoundVariable = varNum1;
                    String boundStr = Equation.substring( start1 , end1 + 1 );
                    m_lSteps = countSteps( boundStr );
                    m_sUBoundStr = boundStr;
                    if ( !GetNextUBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                    // Both bounds are equal, so the expression is fixed to one value.
                    m_dLBound = m_dUBound;
                }
                // The expression is the text between the operators, returned for EquationEvaluate
                // to compile.
                m_sEquationStr = Equation.substring( start2 , end2 + 1 );
            }
            else if ( number2 )
            {
                // With the number on the right the relation reads as written: "x > 3" gives a
                // lower bound of 3.
                if ( TheOp == '>' )
                {
                    m_dUBound = Integer.MAX_VALUE;
                    SetConstraintType( TYPE_GE );
                    m_lLBoundVariable = varNumber2;
                    String boundStr = Equation.substring( start2 , end2 + 1 );
                    m_lSteps = countSteps( boundStr );
                    m_sLBoundStr = boundStr;
                    if ( !getNextLBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else if ( TheOp == '<' )
                {
                    m_dLBound = -Integer.MAX_VALUE-1;
                    SetConstraintType( TYPE_LE );
                    m_lUBoundVariable = varNumber2;
                    String boundStr = Equation.substring( start2 , end2 + 1 );
                    m_lSteps = countSteps( boundStr );
                    m_sUBoundStr = boundStr;
                    if ( !GetNextUBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else // TheOp == '='
                {
                    SetConstraintType( TYPE_EQ );
                    m_lUBoundVariable = varNumber2;
                    String boundStr = Equation.substring( start2 , end2 + 1 );
                    m_lSteps = countSteps( boundStr );
                    m_sUBoundStr = boundStr;
                    if ( !GetNextUBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                    m_dLBound = m_dUBound;
                }
                // With the number on the right, the expression is the left part.
                m_sEquationStr = Equation.substring( start1 , end1 + 1 );
            }
            else
            {
                // With no numeric side, the right side is moved across and compared with 0:
                // "x+y<=2*z" becomes "x+y-(2*z)" with an upper bound of 0.
                if ( TheOp == '<' )
                {
                    m_dUBound = 0;
                    SetConstraintType( TYPE_LE );
                }
                else if ( TheOp == '>' )
                {
                    m_dLBound = 0;
                    SetConstraintType( TYPE_GE );
                }
                else
                {
                    m_dLBound = 0;
                    m_dUBound = 0;
                    SetConstraintType( TYPE_EQ );
                }
                // The right side is wrapped in parentheses so that a sum such as "a+b" is
                // subtracted whole.
                m_sEquationStr = Equation.substring( start1 , end1+1 ) 
                    + "-(" + Equation.substring(start2,end2+1) + ")";
            }
        } // if ( end2 == end3 )
        else
        {
        	// For a three-part constraint both outer parts must be numeric and the middle part is
        	// the expression.
        	number1 = true;
            number3 = true;
        	for ( int i = start1 ; i <= end1 ; i++ )
        	{
                c = Equation.charAt( i );
			    if ( !Localization.IsDecimalSeparator(c) &&
         	        !Character.isWhitespace( c ) &&
					 ( c != '-' ) &&
             	     !Character.isDigit( c ) &&
					 !Localization.IsListSeparator(c) &&
					 ( c != '(' ) &&
					 ( c != ')' ) &&
                     ( c != 'e' ) )
                     number1 = false;
                else if ( c == 'e' )
                {	
                    if ( Equation.length() <= i+1 )
                        number1 = false;
                    else
                    {
                        c2 = Equation.charAt(i+1);
                        if ( c2 != '-' && !Character.isDigit(c2) )
                            number1 = false;
                    }
                }
                if ( Localization.IsListSeparator(c) || c == '(' || c == ')' )
					varNumber1 = true;
            }

        	for ( int i = start3 ; i <= end3 ; i++ )
        	{
                c = Equation.charAt( i );
			    if ( !Localization.IsDecimalSeparator(c) &&
         	        !Character.isWhitespace( c ) &&
					 ( c != '-' ) &&
             	     !Character.isDigit( c ) &&
					 !Localization.IsListSeparator(c) &&
					 ( c != '(' ) &&
					 ( c != ')' ) &&
                     ( c != 'e' ) )
                     number3 = false;
                else if ( c == 'e' )
                {	
                    if ( Equation.length() <= i+1 )
                        number3 = false;
                    else
                    {
                        c2 = Equation.charAt(i+1);
                        if ( c2 != '-' && !Character.isDigit(c2) )
                            number3 = false;
                    }
                }
                if ( Localization.IsListSeparator(c) || c == '(' || c == ')' )
					varNumber3 = true;
            }
            // Reason 17 when either outer part is not a number or a number list.
            if ( !number1 || !number3 )
            {
                m_errReason = 17;
                return m_sEquationStr;
            }

            // "1 <= x <= 5" gives lower bound 1, upper bound 5 and TYPE_LELE. Each side is read
            // from a list only when it is marked as one; otherwise it is parsed directly.
            if ( TheOp == '<' )
            {
                m_lLBoundVariable = varNumber1;
                String boundStr = Equation.substring( start1 , end1 + 1 );
                // If both sides are lists, the upper list's count, read later, overwrites
                // m_lSteps.
                if ( m_lLBoundVariable )
                {
                    m_lSteps = countSteps( boundStr );
                    m_sLBoundStr = boundStr;
                    if ( !getNextLBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else
                    m_dLBound = betterParseDouble( boundStr );
                // The right number is the upper bound because the chain reads left to right with
                // '<'.
                m_lUBoundVariable = varNumber3;
                boundStr = Equation.substring( start3 , end3+1 );
                if ( m_lUBoundVariable )
                {
                    m_lSteps = countSteps( boundStr );
                    m_sUBoundStr = boundStr;
                    if ( !GetNextUBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else
                    m_dUBound = betterParseDouble( boundStr );
                // The middle part is the expression to compile.
                m_sEquationStr = Equation.substring( start2 , end2+1 );
                SetConstraintType( TYPE_LELE );
            }
            else if ( TheOp == '>' )
            {
                // "5 >= x >= 1" is read in mirror order: the left number is the upper bound and
                // the right number the lower, giving TYPE_GEGE.
                m_lUBoundVariable = varNumber1;
                String boundStr = Equation.substring( start1 , end1 + 1 );
                if ( m_lUBoundVariable )
                {
                    m_lSteps = countSteps( boundStr );
                    m_sUBoundStr = boundStr;
                    if ( !GetNextUBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else
                    m_dUBound = betterParseDouble( boundStr );
                m_lLBoundVariable = varNumber3;
                boundStr = Equation.substring( start3 , end3+1 );
                if ( m_lLBoundVariable )
                {
                    m_lSteps = countSteps( boundStr );
                    m_sLBoundStr = boundStr;
                    if ( !getNextLBNumber() )
                    {
                        m_errReason = 16;
                        return m_sEquationStr;
                    }
                }
                else
                    m_dLBound = betterParseDouble( boundStr );
                // The operator type is recorded after both bounds have been read successfully.
                m_sEquationStr = Equation.substring( start2 , end2+1 );
                SetConstraintType( TYPE_GEGE );
            }
        }
        return m_sEquationStr ;
    }
    /**
     * Returns true if the formula refers to a user-controlled, design or permutation variable;
     * EquationLinearCoefficients will not treat such formulas as linear.
     */
    private boolean HasNonLinearVariables( )
    {
        for ( int i = 0 ; i <= m_lExecuteIndex ; i++ )
        {
            if ( (m_pExecuteStack[i] & VARIABLE) > 0 )
            {
                /* found a variable */
                int root = m_pExecuteStack[i] & (~VARIABLE);
				// The code's index is used as a position in m_vAllVariables.
				if ( m_vAllVariables.get(root) instanceof COptQuestUserControlledVariable )
                    return true;
				if ( m_vAllVariables.get(root) instanceof COptQuestDesignVariable )
                    return true;
				if ( m_vAllVariables.get(root) instanceof COptQuestPermutationVariable )
                    return true;
            }
        }
        return false;
    }
    /**
     * Fills lbounds and ubounds with probe points for each variable, taken from its defined bounds
     * and adjusted by mode: 1 as defined, 2 with the upper bound pulled to 90% of the range, 3
     * with the upper bound halfway to 0 when the lower bound is negative. Then very wide or empty
     * ranges are capped or widened.
     */
    private void SetLowerAndUpper( Solution lbounds , Solution ubounds , int type ) throws COptQuestException
    {
        double upper , lower;

        for ( int v = 0 ; v < m_vAllVariables.size() ; v++ )
        {
            /* get initialization variables */
            upper = m_Definition.getVariable(v).GetUpperBound();
            // m_Definition is assumed to hold as many variables as m_vAllVariables, in the same
            // order.
            lower = m_Definition.getVariable(v).GetLowerBound();

            /* setup upper and lower */
            switch ( type )
            {
            // Mode 1 keeps the defined bounds unchanged.
            case 1:
                break;
            case 2:
                // For bounds [0, 10], mode 2 gives [0, 9], which probes the formula at different
                // points than mode 1 does.
                upper = lower + 0.90 * ( upper - lower );
                break;
            case 3:
                // For bounds [-10, 10], mode 3 gives [-10, -5]; a lower bound of 0 or more is left
                // unchanged.
                if ( lower < 0.0 )
                    upper = lower / 2.0;
                break;
            }

            /* cap unnecessarily low bounds */
            if ( lower < -1000.0 && upper > -1000.0 )
                lower = -1000.0;

            /* widen equal bounds and cap unnecessarily high bounds */
            if ( FLOAT_EQ( upper , lower ) )
                upper = lower + 0.1 * lower;
            // The cap above raises a lower bound below -1000 to -1000 only when the upper bound
            // lies above -1000. The first widening adds 10% of the lower bound, so [2,2] becomes
            // [2,2.2]. This second test catches bounds near zero, where that adds nothing, so
            // [0,0] becomes [0,0.1] and slopes never divide by a zero-width range.
            if ( FLOAT_EQ( upper , lower ) )
                upper = lower + 0.1;
            // An upper bound over 1000 is replaced by the lower bound plus 1000, so [-5000, 20000]
            // ends as [-1000, 0].
            if ( upper > 1000.0 )
                upper = lower + 1000.0;

            /* Setup upper and lower bounds */
            ubounds.setValueAt(v, upper);
            // The two Solutions are overwritten in full for every variable, so the previous mode's
            // values do not carry over.
            lbounds.setValueAt(v, lower);
        }
    }
    /**
     * Measures each variable's slope by moving only that variable between its two probe bounds,
     * with all others held at their scratch values. A nonzero slope is then checked at an interior
     * point. It returns false as soon as a variable fails that check.
     */
    private boolean calculateCoefficients( Solution lbounds , Solution ubounds , Solution scratch , double[] coefficients , double block ) throws COptQuestException
    {            
        double save , chk , high , low;

        for ( int v = 0 ; v < m_vAllVariables.size() ; v++ )
        {
            /* set to upper bound */
            save = scratch.getValueAt(v);
            scratch.setValueAt(v, ubounds.getValueAt(v));
            // Each probe is a full evaluation of the compiled formula, so one call costs three
            // evaluations per variable with a nonzero slope.
            high = EquationSolve( scratch );
             
            /* set to lower bound */
            scratch.setValueAt(v, lbounds.getValueAt(v));
            low = EquationSolve( scratch );

            // For "3*x+2" on [0,10], high is 32 and low is 2, so the slope is 30/10 = 3.
            coefficients[v] = ( high - low ) /
                ( ubounds.getValueAt(v) - lbounds.getValueAt(v) );

            /* skip continuity check for zero coefficients */
            if ( !FLOAT_EQ( coefficients[v] , 0.0 ) )
            {
                /* check continuity */
                scratch.setValueAt(v, lbounds.getValueAt(v) + 
                    ( ubounds.getValueAt(v) - lbounds.getValueAt(v) ) / block );
                // The check point is the lower bound plus the range divided by block: block 2
                // probes the midpoint and block 3 the first third.
                chk = EquationSolve( scratch );

                /* compare with calculated coefficient */
                if ( !FLOAT_EQ( ( chk - low ) , coefficients[v] * 
                    ( scratch.getValueAt(v) - lbounds.getValueAt(v) ) ) )
                { 
                    // For "x^2" on [0,10] the slope is 10, but at x=5 the value is 25 against the
                    // 50 a straight line would give, so the formula is not linear.
                    return false;
                }
            }

            /* reset scratch */
            scratch.setValueAt(v, save);
        }
        // Reaching here means every variable passed; scratch is back to its starting values.
        return true;
    }

    /**
     * Compares the first m_vAllVariables.size() slopes of both arrays, each within EPSILON.
     */
    private boolean equivalentCoefficients( double[] co1 , double[] co2 )
    {
        for ( int i = 0 ; i < m_vAllVariables.size() ; i++ )
        {
            if ( !FLOAT_EQ( co1[i] , co2[i] ) )
                return false;
        }
        return true;
    }

    /**
     * Decides whether the formula is linear and, if so, stores its coefficients and the constraint
     * bounds shifted by its constant term. It returns false, leaving m_bLinear false, on a compile
     * failure, a disallowed function or variable type, or any failed probe. It relies on
     * EquationSplit having set m_dLBound and m_dUBound.
     */
    boolean EquationLinearCoefficients( String Equation ) throws COptQuestException
    {
        try
        {
            // The formula is compiled here, which replaces any code compiled earlier.
            if(!EquationEvaluate( Equation ))
                return false;

            /* do not solve if there are functions. only catches built in functions */
            if ( EquationContainsFunctions() )
                return false;

            /* do not solve if there are control, design or permutation variables */
            if ( HasNonLinearVariables() )
                return false;

            /* reset linear */
            m_bLinear = false;
        
            /* lower and upper bounds for calculation */
            Solution lbounds = new Solution(m_Definition);
            // The Solutions are built from m_Definition, so this method needs a non-null
            // definition.
            Solution ubounds = new Solution(m_Definition);

            /* allocate coefficients */
            m_pCoefficients = new double[m_vAllVariables.size()+1];

            /* set up upper and lower bound */
            SetLowerAndUpper( lbounds , ubounds , 1 );

            /* calculate coefficients */
            Solution scratch = new Solution(m_Definition);
            // The first pass holds all other variables at their lower bounds and checks each slope
            // at the midpoint.
            scratch.copyFrom(lbounds);
            // Slopes are written straight into m_pCoefficients, so after a false return it may
            // hold partial values.
            if( !calculateCoefficients( lbounds , ubounds , scratch , m_pCoefficients , 2.0 ) )
                return false;

            /* check to see if the equation is really linear */
            double[] coChk = new double[m_vAllVariables.size()];
            // Later passes measure slopes again at other points. Comparing them catches terms such
            // as x*y, whose slope in x depends on the value of y.
            SetLowerAndUpper( lbounds , ubounds , 2 );

            /* do the upper */
            scratch.copyFrom(ubounds);
            // This pass holds the other variables at the 90% upper bounds.
            if( !calculateCoefficients( lbounds , ubounds , scratch , coChk , 3.0 ) )
                return false;

            /* compare checked coefficents with calculated ones */
            if( !equivalentCoefficients( m_pCoefficients , coChk ) )
                return false;

            /* do the lower */
            SetLowerAndUpper( lbounds , ubounds , 3 );
            // This pass uses the mode-3 bounds, which move negative ranges toward zero, and again
            // starts scratch at the upper bounds.
            scratch.copyFrom(ubounds);
            if( !calculateCoefficients( lbounds , ubounds , scratch , coChk , 3.0 ) )
                return false;

            /* compare checked coefficents with calculated ones */
            if( !equivalentCoefficients( m_pCoefficients , coChk ) )
                return false;

            /* get lower bound and adjust for coefficients */
            SetLowerAndUpper( lbounds , ubounds , 1 );
            // The formula is evaluated at the mode-1 lower bounds, as in the first pass.
            scratch.copyFrom(lbounds);
            // Subtracting each coefficient times its lower bound from f(lower) leaves the constant
            // term. For "2*x+3" with x at 0 that term is 3.
            double rhs = EquationSolve( scratch );
            for ( int v = 0 ; v < m_vAllVariables.size() ; v++ )
                rhs -= m_pCoefficients[v] * lbounds.getValueAt(v);
        
            /* set the right hand side */
            m_dConstraintLBound = m_dLBound - rhs;
            m_dConstraintUBound = m_dUBound - rhs;

            /* set linear */
            m_bLinear = true;
            return true;
        }
        catch (COptQuestException e)
        {
            throw e;
        }
        finally
        {
        }
    }
    /**
     * The variable's id is used as its position in the coefficient array, so this is valid only
     * after a successful EquationLinearCoefficients.
     */
    double GetCoefficient( COptQuestVariable var )
    {
        return m_pCoefficients[var.getID()];
    }
    double GetLowerBound( )
    {
        return m_dLBound;
    }
    double GetUpperBound( )
    {
        return m_dUBound;
    }
    double GetConstraintLowerBound( )
    {
        return m_dConstraintLBound;
    }
    double GetConstraintUpperBound( )
    {
        return m_dConstraintUBound;
    }

    /**
     * Returns true for any built-in function except sum, average, sumproduct and array, whose
     * results the linear probes can still measure.
     */
    private boolean EquationContainsFunctions( )
    {
        for ( int i = 0 ; i <= m_lExecuteIndex ; i++ )
        {
            if ( (m_pExecuteStack[i] & FUNCTION) > 0 )
            {
                int root = m_pExecuteStack[i] & (~FUNCTION);
                // The excluded functions only add up or multiply values, and the probing passes
                // still judge whether the result is linear.
                if ( root != SUMFUNCTION && root != AVERAGEFUNCTION && root != SUMPRODUCTFUNCTION && root != ARRAYFUNCTION )
                    return true;
            }
        }
        return false;
    }
    /**
     * Pushes onto the value stack and grows it by NUMALLOC slots whenever the next index would
     * reach the recorded size.
     */
    private void AddToStack( double val ) throws COptQuestException
    {
        m_lStackIndex++;
        if ( m_lStackIndex < 0 )
            throw ( new COptQuestException( -11001 , 0 , m_sEquationStr ) );
        // The new array has one slot more than the size recorded, so the recorded size stays below
        // the real length.
        if ( m_lStackIndex+1 > m_lStackSize )
        {
            double tmp[] = new double[m_lStackSize+NUMALLOC+1];
            System.arraycopy( m_pStack , 0 , tmp , 0 , m_lStackSize );
            m_lStackSize += NUMALLOC;
            m_pStack = tmp;
        }
        m_pStack[m_lStackIndex] = val;
    }
    /**
     * Overwrites the top value; code -11001 is thrown if the stack is empty.
     */
    private void ReplaceOnStack( double val ) throws COptQuestException
    {
        if ( m_lStackIndex < 0 )
            throw ( new  COptQuestException( -11001 , 0 , m_sEquationStr ) );
        m_pStack[m_lStackIndex] = val;
    }
    /**
     * Pops the top value. A formula whose codes pop more values than were pushed ends here with
     * code -11001.
     */
    private double removeFromStack( ) throws COptQuestException
    {
        if ( m_lStackIndex < 0 )
            throw ( new COptQuestException( -11001 , 0 , m_sEquationStr ) );
        double val = m_pStack[m_lStackIndex];
        m_lStackIndex--;
        return val;
    }
    /**
     * Reads the top without popping, so one-argument functions can replace it in place.
     */
    private double getFromStack( ) throws COptQuestException
    {
        if ( m_lStackIndex < 0 )
            throw ( new COptQuestException( -11001 , 0 , m_sEquationStr ) );
        return m_pStack[m_lStackIndex];
    }
    /**
     * Appends a code and adjusts the simulated depth by the value change the code will make when
     * executed: +1 for a push, -1 for a binary operator, 1 minus the argument count for a
     * function.
     */
    private void addToExecuteStack( int val , int stackChange ) throws COptQuestException
    {
        // The depth is updated before the code is stored, so parse steps can compare it straight
        // after the call.
        m_lStackIndex += stackChange;
        m_lExecuteIndex++;
        if ( m_lExecuteIndex < 0 )
            throw ( new COptQuestException( -11001 , 0 , m_sEquationStr ) );
        if ( m_lExecuteIndex+1 > m_lExecuteSize )
        {
            int tmp[] = new int[m_lExecuteSize+NUMALLOC+1];
            System.arraycopy( m_pExecuteStack , 0 , tmp , 0 , m_lExecuteSize );
            m_lExecuteSize += NUMALLOC;
            m_pExecuteStack = tmp;
        }
        m_pExecuteStack[m_lExecuteIndex] = val;
    }
    /**
     * Stores a literal in the next constant slot; callers then encode m_lConstantIndex into a
     * CONSTANT code.
     */
    private void addToConstantStack( double val ) throws COptQuestException
    {
        m_lConstantIndex++;
        if ( m_lConstantIndex < 0 )
            throw ( new COptQuestException( -11001 , 0 , m_sEquationStr ) );
        if ( m_lConstantIndex+1 > m_lConstantSize )
        {
            double tmp[] = new double[m_lConstantSize+NUMALLOC+1];
            System.arraycopy( m_pConstants , 0 , tmp , 0 , m_lConstantSize );
            m_lConstantSize += NUMALLOC;
            m_pConstants = tmp;
        }
        m_pConstants[m_lConstantIndex] = val;
    }

    /**
     * Reads the next number from m_sLBoundStr into m_dLBound and removes it from the front of the
     * string. It returns false without changing the bound when no number text is left.
     */
    private boolean getNextLBNumber() throws COptQuestException
    {
        int length , i , start , end;
        char c;
        String boundStr;

        length = m_sLBoundStr.length();
        if ( length <= 0 )
            return false;

        // Leading spaces, parentheses and separators are skipped; text made only of these counts
        // as exhausted.
        i = 0;
        c = m_sLBoundStr.charAt(i);
        while ( Character.isWhitespace( c ) || 
            ( c == '(' ) || ( c == ')' ) || Localization.IsListSeparator( c ) )
        {
            i++;
            if ( i == length )
                return false;
            c = m_sLBoundStr.charAt(i);
        }

        // start marks the first character of the number.
        start = i;

        c = m_sLBoundStr.charAt(i);
        // A number run may contain digits, decimal separators, '-', 'e' and spaces.
        while ( Localization.IsDecimalSeparator(c) || Character.isWhitespace( c ) || ( c == '-' ) || Character.isDigit( c ) || c == 'e' )
        {

            i++;
            if ( i == length )
                break;
            else
                c = m_sLBoundStr.charAt(i);
        }

        // end is the character that stopped the scan, or the last index if the run reached the end
        // of the text.
        if ( i == length )
            end = i - 1;
        else
            end = i;

        // A single character is taken when the scan stopped at once or only one character was
        // left: "5" yields "5".
        if ( start == end )
            boundStr = m_sLBoundStr.substring( start , end + 1 );
        else
        {
            // A stopping separator or ')' is left out of the slice, so "(7)" yields "7".
            if ( Localization.IsListSeparator(c) || c == ')' )
                boundStr = m_sLBoundStr.substring( start , (end-1)+1 );
            else
                boundStr = m_sLBoundStr.substring( start , end+1 );
        }
        // Spaces picked up inside the run are removed before parsing.
        boundStr = PlatformUtilities.removeSpaces( boundStr );
        m_dLBound = betterParseDouble( boundStr );
        // The rest of the string keeps the character at end, which the next call's leading skip
        // discards. "(7)" leaves nothing, so the next call returns false.
        if ( end >= length-1 )
            m_sLBoundStr = "";
        else
            m_sLBoundStr = m_sLBoundStr.substring( end , (length-1)+1 );
        // Counts the values read; EquationSplit reads the first, so this becomes 1 there.
        m_lCurrentStep++;
        return true;
    }
    /**
     * Works the same way as getNextLBNumber, but reads from m_sUBoundStr into m_dUBound.
     */
    private boolean GetNextUBNumber( ) throws COptQuestException
    {
        int length , i , start , end;
        char c;

        String boundStr;

        length = m_sUBoundStr.length();
        if ( length <= 0 )
            return false;

        i = 0;
        c = m_sUBoundStr.charAt(i);
        while ( Character.isWhitespace( c ) || 
            ( c == '(' ) || ( c == ')' ) || Localization.IsListSeparator( c ) )
        {
            i++;
            if ( i == length )
                return false;
            c = m_sUBoundStr.charAt(i);
        }

        start = i;

        c = m_sUBoundStr.charAt(i);
        while (  Localization.IsDecimalSeparator(c) || Character.isWhitespace( c ) || ( c == '-' ) || Character.isDigit( c ) || c == 'e' )
        {

            i++;
            if ( i == length )
                break;
            else
                c = m_sUBoundStr.charAt(i);
        }

        if ( i == length )
            end = i - 1;
        else
            end = i;

        if ( start == end )
            boundStr = m_sUBoundStr.substring( start , end + 1 );
        else
        {
            if ( Localization.IsListSeparator(c) || c == ')' )
                boundStr = m_sUBoundStr.substring( start , (end-1)+1 );
            else
                boundStr = m_sUBoundStr.substring( start , end+1 );
        }

        boundStr = PlatformUtilities.removeSpaces( boundStr );
        m_dUBound = betterParseDouble( boundStr );
        if ( end >= length-1 )
            m_sUBoundStr = "";
        else
            m_sUBoundStr = m_sUBoundStr.substring( end , (length-1)+1 );
        m_lCurrentStep++;

        return true;
    }
	/**
	 * Parses a number with the default locale's number format and turns any failure into code
	 * -11001 with reason 17.
	 */
	private double betterParseDouble( String str ) throws COptQuestException
	{
		double d = 0;
		try
		{
			str = str.trim();
            // Upper-casing turns a lower-case exponent marker into 'E', the exponent symbol of the
            // default number format.
            str = str.toUpperCase();
			// NumberFormat.parse reads the longest number it can from the start of the text and
			// fails only when none can be read there.
			DecimalFormat f = (DecimalFormat)(NumberFormat.getNumberInstance());
			Number num = f.parse( str );
			d = num.doubleValue();
		}
		catch (Exception e)
		{
			// The exception carries the current expression text, which is empty until
			// EquationSplit has set it.
			throw ( new COptQuestException( -11001 , 17 , m_sEquationStr ) );
		}
		return d;
	}
    /**
     * Returns the number of list separators plus one, so a list with two separators has 3 steps
     * and plain text has 1.
     */
    private static int countSteps( String str )
    {
        int numSteps = 0;
        int length = str.length();
        for ( int i = 0 ; i < length ; i++ )
        {
            if ( Localization.IsListSeparator(str.charAt(i)))
                numSteps++;
        }
        return numSteps + 1;
    }
    /**
     * Moves variable bounds on to the next value in their lists. If both bounds come from lists,
     * or the constraint is an equality, the lower bound is set equal to the new upper bound.
     */
    void ChangeVariableBound() throws COptQuestException
    {
        // A false return from an exhausted list is ignored here, so that bound keeps its last
        // value.
        if ( m_lLBoundVariable )
            getNextLBNumber( );
        if ( m_lUBoundVariable )
            GetNextUBNumber( );
        // When both sides are lists, the lower bound takes the new upper value, just as an
        // equality does.
        if ( ( m_lLBoundVariable && m_lUBoundVariable ) || ( m_lUBoundVariable && m_lConstraintType == TYPE_EQ ) )
            m_dLBound = m_dUBound;
    }
	
	/**
	 * Returns true if any variable code refers to a user-controlled variable, using the code's
	 * index as a position in m_vAllVariables.
	 */
	boolean HasUserVariables()
	{
        for ( int i = 0 ; i <= m_lExecuteIndex ; i++ )
        {
            if ( (m_pExecuteStack[i] & VARIABLE) > 0 )
            {
                /* found a variable */
                int root = m_pExecuteStack[i] & (~VARIABLE);
				if ( m_vAllVariables.get(root) instanceof COptQuestUserControlledVariable )
                    return true;
            }
        }
        return false;
	}

    /**
     * These are the capacities of the three growable arrays, checked and raised in the add
     * methods.
     */
    private int m_lConstantSize = 0;
    private int m_lExecuteSize = 0;
    private int m_lStackSize = 0;
    private static final double EPSILON = .00001;
    /**
     * Uses a strict absolute tolerance: FLOAT_EQ(1.000005, 1.0) is true and FLOAT_EQ(1.00002, 1.0)
     * is false, whatever the magnitude of the values.
     */
    private static boolean FLOAT_EQ(double x, double v) { return (((v - EPSILON) < x) && (x <(v + EPSILON))); }
    /**
     * These match the mode values 1, 2 and 3 that SetLowerAndUpper receives as literals.
     */
    private static final int ATBOUNDS = 1;
    private static final int NINETYPERCENT = 2;
    private static final int NEGATIVE = 3;
    /**
     * The number of slots added each time an array grows.
     */
    private static final int NUMALLOC = 100;
    /**
     * While compiling, this is the simulated depth the codes will reach. While solving, it is the
     * top index of m_pStack, and EquationSolve resets it to -1.
     */
    private int m_lStackIndex;
    /**
     * The index of the last array() length stored while solving, -1 when none are pending.
     */
    private int m_lArrayIndex;
    /**
     * The number of array() calls compiled, minus one, so -1 means none.
     */
    private int m_lMaxArrayIndex;
    private int m_lExecuteIndex;
    private int m_lConstantIndex;
    /**
     * Raised by each '(' and lowered by each ')' while parsing, so group and argument loops know
     * when their own ')' has arrived.
     */
    private int m_lParenLevel;
    /**
     * The text not yet parsed; each parse step cuts what it used from the front.
     */
    private String m_sEquation = "";
    /**
     * The expression returned by EquationSplit, also passed into the stack exceptions.
     */
    private String m_sEquationStr = "";
    private int m_errReason = 0;
    private String m_errToken = "";
    /**
     * Each code is one flag bit (CONSTANT, VARIABLE, FUNCTION or OPERATOR) plus an index into
     * constants, variables, functions or operators.
     */
    private int m_pExecuteStack[];
    private double m_pConstants[];
    private double m_pStack[];
    private double m_pArrayStack[];
    private double m_pCoefficients[];
    private String m_sFunction;
    private int m_iFunction;
    private int m_iNumParameters;
    /**
     * The name length of the entry IsFunction examined last.
     */
    private int m_iLength = -1;
    /**
     * Constraint shapes: one-sided <=, equality, one-sided >=, and two chained forms for "a <= x
     * <= b" and "a >= x >= b".
     */
    static final int TYPE_LE = 0 ;
    static final int TYPE_EQ = 1 ;
    static final int TYPE_GE = 2 ;
    static final int TYPE_LELE = 3 ;
    static final int TYPE_GEGE = 4 ;
    /**
     * -99 means no type has been set.
     */
    private int m_lConstraintType = -99;
    private boolean m_bLinear = false;
    /**
     * Bounds for the expression as split from the constraint text; the constraint bounds below
     * also subtract the constant term found by EquationLinearCoefficients.
     */
    private double m_dLBound;
    private double m_dUBound;
    private double m_dConstraintLBound;
    private double m_dConstraintUBound;
    /**
     * Set when a bound came from a list, so ChangeVariableBound knows which sides to advance.
     */
    private boolean m_lLBoundVariable = false;
    private boolean m_lUBoundVariable = false;
    /**
     * The unread rest of each bound list, consumed from the front by the number readers.
     */
    private String m_sLBoundStr = "";
    private String m_sUBoundStr = "";
    private int m_lSteps;
    private int m_lCurrentStep;
	/**
	 * The fixed seed makes rand() results repeat across solver instances.
	 */
	private Random m_rand = new Random(1352452);
    
    /**
     * The flag bits sit above bit 19, so an index added to a flag must stay below 1<<20 or it
     * would reach the flag bits.
     */
    public static final int CONSTANT = (1<<20); /* 0000 0000 0001 0000 0000 0000 0000 0000 */
    public static final int VARIABLE = (1<<21); /* 0000 0000 0010 0000 0000 0000 0000 0000 */
    public static final int FUNCTION = (1<<22); /* 0000 0000 0100 0000 0000 0000 0000 0000 */
    public static final int OPERATOR = (1<<23); /* 0000 0000 1000 0000 0000 0000 0000 0000 */
    public static final int COMPLEX = (1<<24); /* 0000 0001 0000 0000 0000 0000 0000 0000 */
    public static final int POLYNOMIAL = (1<<25); /* 0000 0010 0000 0000 0000 0000 0000 0000 */

    /**
     * These ids are the values stored in FUNCTION codes, and ExecuteFunction's switch and
     * EquationContainsFunctions test the same values.
     */
    public static final int ABSFUNCTION = 1;
    public static final int SQRTFUNCTION = 2;
    public static final int SINFUNCTION = 3;
    public static final int COSFUNCTION = 4;
    public static final int EXPFUNCTION = 5;
    public static final int POWFUNCTION = 6;
    public static final int MINFUNCTION = 7;
    public static final int MAXFUNCTION = 8;
    public static final int COSHFUNCTION = 9;
    public static final int FLOORFUNCTION = 10;
    public static final int ATAN2FUNCTION = 11;
    public static final int LOG10FUNCTION = 12;
    public static final int FMODFUNCTION = 13;
    public static final int TANHFUNCTION = 14;
    public static final int SINHFUNCTION = 15;
    public static final int ACOSFUNCTION = 16;
    public static final int ASINFUNCTION = 17;
    public static final int ATANFUNCTION = 18;
    public static final int CEILFUNCTION = 19;
    public static final int LOGFUNCTION = 20;
    public static final int TANFUNCTION = 21;
    public static final int DTORFUNCTION = 22;
    public static final int RTODFUNCTION = 23;
    public static final int RANDFUNCTION = 24;
    public static final int SUMFUNCTION = 25;
    public static final int ARRAYFUNCTION = 26;
    public static final int SUMPRODUCTFUNCTION = 27;
    public static final int AVERAGEFUNCTION = 28;
    /**
     * One function table entry; an arity of -1 marks a variadic function, whose argument count is
     * pushed at compile time.
     */
    private class Functions 
    {
        String m_functionName;
        int m_functionLength;
        int m_functionType;
        int m_numParameters;
        Functions(String functionName , int numParameters , int functionType )
        {
            m_functionName = functionName;
            m_functionLength = functionName.length();
            m_functionType = functionType;
            m_numParameters = numParameters;
        }
    }
    /**
     * Entries are sorted by descending name length, so IsFunction finds the longest matching name
     * first and IsKeyword can stop early.
     */
    private Functions[] functionList = new Functions[]
    {
        new Functions( "sumproduct" , -1 , SUMPRODUCTFUNCTION ),
        new Functions( "average" , -1 , AVERAGEFUNCTION ),
        new Functions( "floor"  , 1 , FLOORFUNCTION ),
        new Functions( "atan2" , 2 , ATAN2FUNCTION ),
        new Functions( "log10" , 1 , LOG10FUNCTION ),
        new Functions( "array" , -1 , ARRAYFUNCTION ),
        new Functions( "fmod" , 2 , FMODFUNCTION ),
        new Functions( "sqrt"   , 1 , SQRTFUNCTION ),
        new Functions( "acos"   , 1 , ACOSFUNCTION ),
        new Functions( "asin"   , 1 , ASINFUNCTION ),
        new Functions( "atan"   , 1 , ATANFUNCTION ),
        new Functions( "ceil"   , 1 , CEILFUNCTION ),
        new Functions( "sinh"   , 1 , SINHFUNCTION ),
        new Functions( "cosh"   , 1 , COSHFUNCTION ),
        new Functions( "tanh"   , 1 , TANHFUNCTION ),
        new Functions( "dtor"   , 1 , DTORFUNCTION ),
        new Functions( "rtod"   , 1 , RTODFUNCTION ),
        new Functions( "rand"   , 0 , RANDFUNCTION ),
        new Functions( "abs"    , 1 , ABSFUNCTION  ),
        new Functions( "cos"    , 1 , COSFUNCTION ),
        new Functions( "exp"    , 1 , EXPFUNCTION ),
        new Functions( "max"    , 2 , MAXFUNCTION ),
        new Functions( "min"    , 2 , MINFUNCTION ),
        new Functions( "pow"    , 2 , POWFUNCTION ),
        new Functions( "sin"    , 1 , SINFUNCTION ),
        new Functions( "log"    , 1 , LOGFUNCTION ),
        new Functions( "tan"    , 1 , TANFUNCTION ),
        new Functions( "sum"    , -1 , SUMFUNCTION ),
    };
    /**
     * These are the operator ids stored in OPERATOR codes and matched by EquationSolve's switch.
     */
    public static final int PLUS = 1;
    public static final int TIMES = 2;
    public static final int MINUS = 3;
    public static final int DIVIDE = 4;
    public static final int POWER = 5;

    /**
     * The int extremes used as the open-side values of a bound.
     */
    public static final int MAXLBOUND = (-Integer.MAX_VALUE-1);
    public static final int MAXUBOUND = (Integer.MAX_VALUE);
   
	private CommonUtils m_Definition = null;
    /**
     * Switches the parser between compiling for evaluation and collecting tokens.
     */
    private boolean m_bTokenRetrieval = false;
	/**
	 * Tokens are appended in the order the parser finds them.
	 */
	ArrayList<String> m_Tokens = new ArrayList<String>();
	/**
	 * The variables that names are matched against; a variable code's index is used as a position
	 * in this list.
	 */
	ArrayList<COptQuestVariable> m_vAllVariables = null;
}
