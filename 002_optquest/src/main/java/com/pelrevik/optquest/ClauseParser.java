/*
 * Splits text constraint expressions into parts. getTerm and countTerms cut a clause at each
 * standalone "or" that lies outside bracket pairs. getOperand, getOperator and getSide trim a
 * relation, strip outer parentheses and locate '<', '>' or '=' to return half of a two-sided
 * relation, the operator, or one side. The relation methods return "" on failure and record a code
 * in errorCode (and, in getSide, the text in errorText), so callers check hasError afterwards.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class ClauseParser
{
ClauseParser()
{
}

// Returns the n-th (1-based) "or"-separated term of the expression; "or" inside brackets is ignored.
String getTerm(String str, int n)
{
    String lower = str.toLowerCase();
    int start = 0;
    int end = lower.length();
    int open = -1;
    int close = -1;
    ArrayList<Integer> opens = null;
    ArrayList<Integer> closes = null;
    // Once both an opening and a closing bracket have been seen, each later character appends the
    // most recent open/close positions as a pair; an "or" strictly inside any recorded pair is
    // skipped.
    for(int index = 0; index < lower.length(); index++)
    {
        if(lower.charAt(index) == '{' || lower.charAt(index) == '[')
            open = index;
        if(lower.charAt(index) == '}' || lower.charAt(index) == ']')
            close = index;
        if(open >= 0 && close >= 0)
        {
            if(opens == null)
                opens = new ArrayList<Integer>();
            if(closes == null)
                closes = new ArrayList<Integer>();
            opens.add(Integer.valueOf(open));
            closes.add(Integer.valueOf(close));
        }
    }

    int term = 1;
    int termStart = 0;
    int pos = 0;
    // The search starts at pos + 1, so an "or" at index 0 is never found; surrounding characters
    // must be spaces, so words such as "for" do not split.
    while((pos = lower.indexOf("or", pos + 1)) >= 0)
    {
        boolean inBrackets = false;
        if(opens != null)
        {
            for(int k = 0; k < opens.size(); k++)
            {
                if(pos > opens.get(k) && pos < closes.get(k))
                    inBrackets = true;
            }
        }
        if(inBrackets)
            continue;
        // A missing neighbour at either end of the string counts as a space.
        char before = ' ';
        char after = ' ';
        if(pos > 0)
            before = lower.charAt(pos - 1);
        if(pos + 2 < lower.length())
            after = lower.charAt(pos + 2);
        // only a standalone "or" separates terms
        if(before == ' ' && after == ' ')
        {
            // The end of term n is set at the standalone "or" that follows it.
            if(term == n)
            {
                start = termStart;
                end = pos;
            }
            term++;
            // Only a standalone "or" moves termStart past itself.
            termStart = pos + 2;
        }
    }
    // If n is past the last term or no separator matched, start stays 0 and end stays at the
    // length, so the whole string comes back.
    if(term == n)
        start = termStart;
    // Example "x<=5 or y>=2 or z=1" with n = 2: separators at 5 and 13 give substring(7, 13) = "
    // y>=2 ". Spaces around the term are kept; the relation methods trim them.
    return str.substring(start, end);
}

// Counts the "or"-separated terms of the expression; "or" inside brackets is ignored.
int countTerms(String str)
{
    String lower = str.toLowerCase();
    int open = -1;
    int close = -1;
    ArrayList<Integer> opens = null;
    ArrayList<Integer> closes = null;
    for(int index = 0; index < lower.length(); index++)
    {
        if(lower.charAt(index) == '{' || lower.charAt(index) == '[')
            open = index;
        if(lower.charAt(index) == '}' || lower.charAt(index) == ']')
            close = index;
        if(open >= 0 && close >= 0)
        {
            if(opens == null)
                opens = new ArrayList<Integer>();
            if(closes == null)
                closes = new ArrayList<Integer>();
            opens.add(Integer.valueOf(open));
            closes.add(Integer.valueOf(close));
        }
    }

    // Starts at 1, so a string with no standalone "or" counts as one term.
    int count = 1;
    int pos = 0;
    while((pos = lower.indexOf("or", pos + 1)) >= 0)
    {
        boolean inBrackets = false;
        if(opens != null)
        {
            for(int k = 0; k < opens.size(); k++)
            {
                if(pos > opens.get(k) && pos < closes.get(k))
                    inBrackets = true;
            }
        }
        if(inBrackets)
            continue;
        char before = ' ';
        char after = ' ';
        if(pos > 0)
            before = lower.charAt(pos - 1);
        if(pos + 2 < lower.length())
            after = lower.charAt(pos + 2);
        if(before == ' ' && after == ' ')
            count++;
    }
    return count;
}

// For a two-sided relation returns its first (n == 1) or second (n == 2) part, otherwise "".
String getOperand(String s, int n)
{
    String result = "";
    int k = 0;
    // Skips leading characters at or below a space (control characters too); s must be non-empty
    // or charAt(0) throws.
    for(char c = s.charAt(k); c <= ' '; c = s.charAt(k))
    {
        k++;
        if(k == s.length())
            break;
    }

    int first = k;
    k = s.length() - 1;
    for(char c = s.charAt(k); c <= ' '; c = s.charAt(k))
    {
        k--;
        if(k == 0)
            break;
    }

    int last = k;
    String expr = s.substring(first, last + 1);
    // strip parentheses that enclose the whole expression
    while(expr.length() > 0 && expr.charAt(0) == '(' && expr.charAt(expr.length() - 1) == ')')
    {
        // Depth returns to 0 before the last character when the outer parentheses are not a
        // matching pair, as in "(a)<(b)", which is left as is.
        int depth = 1;
        for(int j = 1; j < expr.length() - 1; j++)
        {
            if(expr.charAt(j) == ')')
                depth--;
            if(expr.charAt(j) == '(')
                depth++;
            if(depth <= 0)
                break;
        }

        if(depth <= 0)
            break;
        expr = expr.substring(1, expr.length() - 1);
    }

    int lastIndex = expr.length() - 1;
    // An expression that starts with a relation character sets code 9; one that ends with one sets
    // code 10; one with none sets code 11.
    if(expr.charAt(0) == '=' || expr.charAt(0) == '<' || expr.charAt(0) == '>')
    {
        errorCode = 9;
        return result;
    }
    if(expr.charAt(lastIndex) == '=' || expr.charAt(lastIndex) == '<' || expr.charAt(lastIndex) == '>')
    {
        errorCode = 10;
        return result;
    }
    // '<' wins over '>', and both win over '='; with "<=" the '=' is skipped via rightStart below.
    char op;
    if(expr.indexOf('<') >= 0)
        op = '<';
    else
    if(expr.indexOf('>') >= 0)
        op = '>';
    else
    if(expr.indexOf('=') >= 0)
        op = '=';
    else
    {
        errorCode = 11;
        return result;
    }
    int length = expr.length();
    int leftEnd = 0;
    // leftEnd becomes the index just before the first operator character, the last index of the
    // left part.
    for(; leftEnd <= length - 1; leftEnd++)
    {
        if(expr.charAt(leftEnd) == op)
        {
            leftEnd--;
            break;
        }
    }

    if(leftEnd > length - 1)
        leftEnd = length - 1;
    // Skips the operator and an '=' right after it, so rightStart is where the middle or right
    // part begins.
    int rightStart = leftEnd + 2;
    if(rightStart <= length - 1 && expr.charAt(rightStart) == '=')
        rightStart++;
    int rightEnd = rightStart;
    // Searches for a second occurrence of the same operator; rightEnd stops just before it.
    for(; rightEnd <= length - 1; rightEnd++)
    {
        if(expr.charAt(rightEnd) == op)
        {
            rightEnd--;
            break;
        }
    }

    if(rightEnd > length - 2)
        rightEnd = length - 1;
    int lastPos = length - 1;
    // Only a double relation gets here. Example "1<=x<=5": leftEnd 0, rightStart 3, rightEnd 3, so
    // n = 1 gives "1<=x" and n = 2 gives "x<=5". A single relation such as "a<=b" pushes rightEnd
    // to the last index and yields "".
    if(rightEnd != lastPos)
    {
        if(n == 1)
        {
            result = expr.substring(0, rightEnd + 1);
            return result;
        }
        if(n == 2)
            result = expr.substring(rightStart, lastPos + 1);
    }
    return result;
}

/**
 * Returns "<=" for any '<', ">=" for any '>', else "=", so strict and non-strict forms map to the
 * same operator; trimming, stripping and error codes 9 to 11 match getOperand.
 */
String getOperator(String s)
{
    int k = 0;
    for(char c = s.charAt(k); c <= ' '; c = s.charAt(k))
    {
        k++;
        if(k == s.length())
            break;
    }

    int first = k;
    k = s.length() - 1;
    for(char c = s.charAt(k); c <= ' '; c = s.charAt(k))
    {
        k--;
        if(k == 0)
            break;
    }

    int last = k;
    String expr = s.substring(first, last + 1);
    // strip parentheses that enclose the whole expression
    while(expr.length() > 0 && expr.charAt(0) == '(' && expr.charAt(expr.length() - 1) == ')')
    {
        int depth = 1;
        for(int j = 1; j < expr.length() - 1; j++)
        {
            if(expr.charAt(j) == ')')
                depth--;
            if(expr.charAt(j) == '(')
                depth++;
            if(depth <= 0)
                break;
        }

        if(depth <= 0)
            break;
        expr = expr.substring(1, expr.length() - 1);
    }

    int lastIndex = expr.length() - 1;
    if(expr.charAt(0) == '=' || expr.charAt(0) == '<' || expr.charAt(0) == '>')
    {
        errorCode = 9;
        return "";
    }
    if(expr.charAt(lastIndex) == '=' || expr.charAt(lastIndex) == '<' || expr.charAt(lastIndex) == '>')
    {
        errorCode = 10;
        return "";
    }
    if(expr.indexOf('<') >= 0)
        return "<=";
    if(expr.indexOf('>') >= 0)
        return ">=";
    if(expr.indexOf('=') >= 0)
        return "=";
    errorCode = 11;
    return "";
}

// Returns the right-hand side (flag true) or the left-hand side (flag false) of a relation.
String getSide(String s, boolean flag)
{
    int k = 0;
    for(char c = s.charAt(k); c <= ' '; c = s.charAt(k))
    {
        k++;
        if(k == s.length())
            break;
    }

    int first = k;
    k = s.length() - 1;
    for(char c = s.charAt(k); c <= ' '; c = s.charAt(k))
    {
        k--;
        if(k == 0)
            break;
    }

    int last = k;
    String expr = s.substring(first, last + 1);
    // strip parentheses that enclose the whole expression
    while(expr.length() > 0 && expr.charAt(0) == '(' && expr.charAt(expr.length() - 1) == ')')
    {
        int depth = 1;
        for(int j = 1; j < expr.length() - 1; j++)
        {
            if(expr.charAt(j) == ')')
                depth--;
            if(expr.charAt(j) == '(')
                depth++;
            if(depth <= 0)
                break;
        }

        if(depth <= 0)
            break;
        expr = expr.substring(1, expr.length() - 1);
    }

    // Unlike the other relation methods, each failure here also stores the trimmed, unwrapped
    // expression in errorText.
    int lastIndex = expr.length() - 1;
    if(expr.charAt(0) == '=' || expr.charAt(0) == '<' || expr.charAt(0) == '>')
    {
        errorCode = 9;
        errorText = expr;
        return "";
    }
    if(expr.charAt(lastIndex) == '=' || expr.charAt(lastIndex) == '<' || expr.charAt(lastIndex) == '>')
    {
        errorCode = 10;
        errorText = expr;
        return "";
    }
    char op;
    if(expr.indexOf('<') >= 0)
        op = '<';
    else
    if(expr.indexOf('>') >= 0)
        op = '>';
    else
    if(expr.indexOf('=') >= 0)
        op = '=';
    else
    {
        errorCode = 11;
        errorText = expr;
        return "";
    }
    // Example "x<=5": leftEnd 0, rightStart 3, no second '<' so rightEnd is clamped to 3; flag
    // true gives "5", false gives "x". For "x=5", rightStart is 2 and the result is "5".
    int length = expr.length();
    int leftEnd = 0;
    for(; leftEnd <= length - 1; leftEnd++)
    {
        if(expr.charAt(leftEnd) == op)
        {
            leftEnd--;
            break;
        }
    }

    if(leftEnd > length - 1)
        leftEnd = length - 1;
    int rightStart = leftEnd + 2;
    if(rightStart <= length - 1 && expr.charAt(rightStart) == '=')
        rightStart++;
    int rightEnd = rightStart;
    for(; rightEnd <= length - 1; rightEnd++)
    {
        if(expr.charAt(rightEnd) == op)
        {
            rightEnd--;
            break;
        }
    }

    if(rightEnd > length - 2)
        rightEnd = length - 1;
    String result;
    // For a double relation the right side stops before the second operator, so "1<=x<=5" with
    // flag true yields "x".
    if(flag)
    {
        result = expr.substring(rightStart, rightEnd + 1);
        return result;
    } else
    {
        result = expr.substring(0, leftEnd + 1);
        return result;
    }
}

/**
 * Nothing in the class sets errorCode back to 0, so after any failure this stays true for the life
 * of the instance.
 */
boolean hasError()
{
    if(errorCode != 0)
        return true;
    return false;
}

int getErrorCode()
{
    return errorCode;
}

String getErrorText()
{
    return errorText;
}

/**
 * 0 means no error; 9, 10 and 11 come from the relation methods as described above.
 */
private int errorCode = 0;
/**
 * Written only by getSide.
 */
private String errorText = "";
}
