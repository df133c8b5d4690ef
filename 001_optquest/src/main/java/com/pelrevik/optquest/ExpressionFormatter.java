/*
 * Splits constraint text such as "1<=x<=5 or y>2" into pieces by plain character scanning.
 * getClause and countClauses share one scan: space-delimited "or" separators outside bracket
 * ranges divide the text into clauses numbered from 1. getPart, getComparator and getValueSide
 * each take a single clause, trim outer whitespace and enclosing parentheses, pick one operator
 * character, and slice around its first and second occurrences. Failures return an empty string
 * and set errorCode, which the accessors expose. Nothing in the class resets errorCode, so after
 * one failure hasError stays true for all later calls on the same instance.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class ExpressionFormatter
{
   /**
    * 0 until a failure; 9 means the trimmed text starts with an operator, 10 that it ends with
    * one, 11 that it has none.
    */
   private int errorCode = 0;
   private String errorExpression = "";

   // Parse a single clause
   String getClause(String expression, int clause)
   {
      // start and end bound the requested clause in the original text; prevEnd is the index just
      // past the latest separator.
      int start = 0;
      int end = 0;
      int prevEnd = 0;
      String part = "";
      int i = 0;
      int cnt = 0;
      int start_p = -1, end_p = -1;
      ArrayList P_starts = null;
      ArrayList P_ends = null;
      boolean inParen = false;
      String original = expression;

      // Separators are matched on a lowercased copy, so "OR" also splits, while the slice is taken
      // from original and keeps its case.
      expression = expression.toLowerCase();

      // With no later separator, end stays at the full length, so the last clause runs to the end
      // of the text. A clause number below 1 or above the count leaves start 0 and returns the
      // whole text.
      end = expression.length();

      // Record bracketed ranges
      for (i = 0; i < expression.length(); i++)
      {
         if (expression.charAt(i) == '{' || expression.charAt(i) == '[')
            start_p = i;
         if (expression.charAt(i) == '}' || expression.charAt(i) == ']')
            end_p = i;
         // Each range pairs the most recent opening and closing brackets seen so far; it is stored
         // on every character once both have appeared.
         if (start_p >= 0 && end_p >= 0)
         {
            if (P_ends == null)
               P_ends = new ArrayList();
            if (P_starts == null)
               P_starts = new ArrayList();
            P_ends.add(new Integer(end_p));
            P_starts.add(new Integer(start_p));
         }
      }

      cnt = 1;
      i = 0;
      // The search starts at i + 1, so an "or" at index 0 is never found.
      while ((i = expression.indexOf("or", i + 1)) >= 0)
      {
         inParen = false;
         if (P_ends != null)
         {
            // Skip an "or" inside a bracketed range
            for (int k = 0; k < P_ends.size(); k++)
            {
               if (i > ((Integer) P_starts.get(k)).intValue() && i < ((Integer) P_ends.get(k)).intValue())
               {
                  inParen = true;
                  break;
               }
            }
         }

         if (inParen)
            continue;
         // Positions before the start or past the end count as spaces, so a trailing " or" still
         // separates and leaves an empty last clause.
         char before = ' ';
         char after = ' ';
         if (i > 0)
            before = expression.charAt(i - 1);
         if (i + 2 < expression.length())
            after = expression.charAt(i + 2);
         // Only a space-delimited "or" separates clauses
         if (before != ' ' || after != ' ')
            continue;
         // In "a<1 or b>2" the "or" sits at 4, so clause 1 is [0,4) = "a<1 ". prevEnd becomes 6,
         // so clause 2 is " b>2", with the spaces kept.
         if (cnt == clause)
         {
            start = prevEnd;
            end = i;
         }
         cnt += 1;
         prevEnd = i + 2;
      }
      // Only the last clause reaches here, since any earlier match already bumped cnt past clause.
      if (cnt == clause)
         start = prevEnd;
      part = original.substring(start, end);
      return part;
   }

   /**
    * Returns 1 plus the number of separators getClause would split on, so text with no separator,
    * including empty text, counts as one clause.
    */
   int countClauses(String expression)
   {
      int i;
      int cnt = 0;
      int start_p = -1;
      int end_p = -1;
      ArrayList P_ends = null;
      ArrayList P_starts = null;
      boolean inParen = false;

      expression = expression.toLowerCase();

      // Record bracketed ranges
      for (i = 0; i < expression.length(); i++)
      {
         if (expression.charAt(i) == '{' || expression.charAt(i) == '[')
            start_p = i;
         if (expression.charAt(i) == '}' || expression.charAt(i) == ']')
            end_p = i;
         if (start_p >= 0 && end_p >= 0)
         {
            if (P_ends == null)
               P_ends = new ArrayList();
            if (P_starts == null)
               P_starts = new ArrayList();
            P_ends.add(new Integer(end_p));
            P_starts.add(new Integer(start_p));
         }
      }

      cnt = 1;
      i = 0;
      while ((i = expression.indexOf("or", i + 1)) >= 0)
      {
         inParen = false;
         if (P_ends != null)
         {
            // Skip an "or" inside a bracketed range
            for (int k = 0; k < P_ends.size(); k++)
            {
               if (i > ((Integer) P_starts.get(k)).intValue() && i < ((Integer) P_ends.get(k)).intValue())
               {
                  inParen = true;
                  break;
               }
            }
         }
         if (inParen)
            continue;
         char before = ' ';
         char after = ' ';
         if (i > 0)
            before = expression.charAt(i - 1);
         if (i + 2 < expression.length())
            after = expression.charAt(i + 2);
         if (before == ' ' && after == ' ')
            cnt += 1;
      }

      return (cnt);
   }

   // Get one part of a two-sided expression
   String getPart(String expression, int part)
   {
      // Splits a double comparison: part 1 is the text before the second operator and part 2 the
      // text after the first, so "1<=x<=5" gives "1<=x" and "x<=5". Text with a single operator,
      // or any part number other than 1 or 2, returns an empty string.
      int i;
      int paren;
      int operator = -1;
      int len;
      int end;
      int start;
      int end_lhs = 0;
      int start_rhs;

      String sPart = "";

      // Trim spaces
      int start_ind = 0;
      // The text must be non-empty, or charAt(0) throws.
      char ch = expression.charAt(start_ind);

      // Characters at or below ' ' include control characters as well as spaces.
      while (ch <= ' ')
      {
         start_ind++;
         if (start_ind == expression.length())
            break;
         ch = expression.charAt(start_ind);
      }
      int end_ind = expression.length() - 1;
      ch = expression.charAt(end_ind);
      while (ch <= ' ')
      {
         end_ind--;
         if (end_ind == 0)
            break;
         ch = expression.charAt(end_ind);
      }
      expression = expression.substring(start_ind, end_ind + 1);

      // Trim enclosing parentheses
      while (expression.length() > 0 && expression.charAt(0) == '(' && expression.charAt(expression.length() - 1) == ')')
      {
         // Depth starts at 1 for the outer '('. If it drops to 0 inside, as in "(a)<(b)", the
         // first '(' closes early and the parentheses are kept; "((x<1))" loses both pairs.
         paren = 1;
         for (int k = 1; k < expression.length() - 1; k++)
         {
            if (expression.charAt(k) == ')')
               paren--;
            if (expression.charAt(k) == '(')
               paren++;
            if (paren <= 0)
               break;
         }
         if (paren <= 0)
            break;
         expression = expression.substring(1, expression.length() - 1);
      }

      // Choose '<', then '>', then '=' as the delimiting operator
      start = 0;
      end = expression.length() - 1;
      // An operator at either end would leave one side empty, so the call fails before any
      // slicing.
      if (expression.charAt(start) == '=' || expression.charAt(start) == '<' || expression.charAt(start) == '>')
      {
         errorCode = 9;
         return (sPart);
      }
      if (expression.charAt(end) == '=' || expression.charAt(end) == '<' || expression.charAt(end) == '>')
      {
         errorCode = 10;
         return (sPart);
      }
      // Only the chosen character is searched afterwards, so in "1<x>5" the '>' is treated as
      // ordinary text.
      if (expression.indexOf('<') >= 0)
         operator = '<';
      else if (expression.indexOf('>') >= 0)
         operator = '>';
      else if (expression.indexOf('=') >= 0)
         operator = '=';
      else
      {
         errorCode = 11;
         return (sPart);
      }

      len = expression.length();

      for (i = 0; i <= len - 1; i++)
      {
         if (expression.charAt(i) == operator)
         {
            // end_lhs is the last index before the first operator; start_rhs becomes the first
            // index after it.
            end_lhs = i - 1;
            break;
         }
      }
      if (i > len - 1)
         end_lhs = len - 1;
      start_rhs = end_lhs + 2;
      // Skip the '=' of <= or >=
      if (start_rhs <= len - 1 && expression.charAt(start_rhs) == '=')
         start_rhs++;
      for (i = start_rhs; i <= len - 1; i++)
      {
         if (expression.charAt(i) == operator)
         {
            end = i - 1;
            break;
         }
      }
      // With no second operator, end keeps its starting value len - 1, which the test below reads
      // as "not split".
      if (end > len - 2)
         end = len - 1;

      start = 0;
      sPart = "";
      // Only an expression with a second operator is split
      if (end != len - 1)
      {
         if (part == 1)
         {
            sPart = expression.substring(start, end + 1);
         }
         else if (part == 2)
         {
            // Part 2 runs to the end of the text, so it keeps the second operator and the right
            // bound.
            sPart = expression.substring(start_rhs, len);
         }
      }

      return (sPart);
   }


   // Get comparator
   String getComparator(String expression)
   {
      // Maps the operator kind to a comparator, so strict and non-strict forms match. "x<5" and
      // "x<=5" both give "<=", "a>b" gives ">=", and "=" comes only from text with neither '<' nor
      // '>'. Trimming and failure codes follow getPart.
      int paren;
      int operator = -1;
      int end;
      int start;
      String comparator = "";

      // Trim enclosing spaces
      int start_ind = 0;
      char ch = expression.charAt(start_ind);
      while (ch <= ' ')
      {
         start_ind++;
         if (start_ind == expression.length())
            break;
         ch = expression.charAt(start_ind);
      }
      int end_ind = expression.length() - 1;
      ch = expression.charAt(end_ind);
      while (ch <= ' ')
      {
         end_ind--;
         if (end_ind == 0)
            break;
         ch = expression.charAt(end_ind);
      }
      expression = expression.substring(start_ind, end_ind + 1);

      // Trim enclosing parentheses
      while (expression.length() > 0 && expression.charAt(0) == '(' && expression.charAt(expression.length() - 1) == ')')
      {
         paren = 1;
         for (int k = 1; k < expression.length() - 1; k++)
         {
            if (expression.charAt(k) == ')')
               paren--;
            if (expression.charAt(k) == '(')
               paren++;
            if (paren <= 0)
               break;
         }
         if (paren <= 0)
            break;
         expression = expression.substring(1, expression.length() - 1);
      }

      // Choose '<', then '>', then '=' as the delimiting operator
      start = 0;
      end = expression.length() - 1;
      if (expression.charAt(start) == '=' || expression.charAt(start) == '<' || expression.charAt(start) == '>')
      {
         errorCode = 9;
         return ("");
      }
      if (expression.charAt(end) == '=' || expression.charAt(end) == '<' || expression.charAt(end) == '>')
      {
         errorCode = 10;
         return ("");
      }
      if (expression.indexOf('<') >= 0)
         operator = '<';
      else if (expression.indexOf('>') >= 0)
         operator = '>';
      else if (expression.indexOf('=') >= 0)
         operator = '=';
      else
      {
         errorCode = 11;
         return ("");
      }

      if (operator == '=')
         comparator = "=";
      else if (operator == '<')
         comparator = "<=";
      else
         comparator = ">=";

      return (comparator);
   }

   // Get side of expression
   String getValueSide(String expression, boolean rhs)
   {
      // Returns one side around the first operator, with inner spaces kept: "x <= 5" gives "x " or
      // " 5". For "1<=x<=5", rhs stops before the second operator and gives "x", while lhs gives
      // "1".
      int start, end;
      int end_lhs = 0;
      int start_rhs;
      int operator = -1;
      int paren;
      int len = 0;
      int i;
      String part = "";

      // Trim enclosing spaces
      int start_ind = 0;
      char ch = expression.charAt(start_ind);
      while (ch <= ' ')
      {
         start_ind++;
         if (start_ind == expression.length())
            break;
         ch = expression.charAt(start_ind);
      }
      int end_ind = expression.length() - 1;
      ch = expression.charAt(end_ind);
      while (ch <= ' ')
      {
         end_ind--;
         if (end_ind == 0)
            break;
         ch = expression.charAt(end_ind);
      }
      expression = expression.substring(start_ind, end_ind + 1);

      // Trim enclosing parentheses
      while (expression.length() > 0 && expression.charAt(0) == '(' && expression.charAt(expression.length() - 1) == ')')
      {
         paren = 1;
         for (int k = 1; k < expression.length() - 1; k++)
         {
            if (expression.charAt(k) == ')')
               paren--;
            if (expression.charAt(k) == '(')
               paren++;
            if (paren <= 0)
               break;
         }
         if (paren <= 0)
            break;
         expression = expression.substring(1, expression.length() - 1);
      }

      // Choose '<', then '>', then '=' as the delimiting operator
      start = 0;
      end = expression.length() - 1;
      if (expression.charAt(start) == '=' || expression.charAt(start) == '<' || expression.charAt(start) == '>')
      {
         errorCode = 9;
         // Unlike getPart and getComparator, failures here also keep the trimmed text for
         // getErrorExpression.
         errorExpression = expression;
         return ("");
      }
      if (expression.charAt(end) == '=' || expression.charAt(end) == '<' || expression.charAt(end) == '>')
      {
         errorCode = 10;
         errorExpression = expression;
         return ("");
      }
      if (expression.indexOf('<') >= 0)
         operator = '<';
      else if (expression.indexOf('>') >= 0)
         operator = '>';
      else if (expression.indexOf('=') >= 0)
         operator = '=';
      else
      {
         errorCode = 11;
         errorExpression = expression;
         return ("");
      }

      len = expression.length();

      for (i = 0; i <= len - 1; i++)
      {
         if (expression.charAt(i) == operator)
         {
            end_lhs = i - 1;
            break;
         }
      }
      if (i > len - 1)
         end_lhs = len - 1;
      start_rhs = end_lhs + 2;
      // Skip the '=' of <= or >=
      if (start_rhs <= len - 1 && expression.charAt(start_rhs) == '=')
         start_rhs++;
      for (i = start_rhs; i <= len - 1; i++)
      {
         if (expression.charAt(i) == operator)
         {
            end = i - 1;
            break;
         }
      }
      // Without a second operator, end is len - 1, so the right side reaches the end of the text.
      if (end > len - 2)
         end = len - 1;

      start = 0;
      part = "";
      // The rhs slice spans start_rhs to end inclusive, and the lhs slice spans 0 to end_lhs
      // inclusive.
      if (rhs)
         part = expression.substring(start_rhs, end + 1);
      else
         part = expression.substring(start, end_lhs + 1);

      return (part);
   }


   /**
    * True once any call has failed, even if later calls succeed.
    */
   boolean hasError()
   {
      return (errorCode != 0);
   }

   int getErrorCode()
   {
      return (errorCode);
   }

   /**
    * Holds the text from the latest getValueSide failure, or an empty string if none has happened.
    */
   String getErrorExpression()
   {
      return (errorExpression);
   }

}
