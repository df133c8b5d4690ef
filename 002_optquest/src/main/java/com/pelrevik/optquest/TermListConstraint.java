package com.pelrevik.optquest;

import java.util.ArrayList;

/** Class TermListConstraint defines a compound constraint holding a list
of constraint terms. */
class TermListConstraint extends COptQuestCompoundConstraint
{
	/**
	 * Returns the live list, so changes made by callers change this constraint.
	 */
	ArrayList<ConstraintTerm> getTerms()
	{return terms;}  /* TermListConstraint::getTerms() */

  //------------------------------------------------------------
  //
  //  Private data
  //
  //------------------------------------------------------------
private COptQuestVariable  variable = null;
private ArrayList<ConstraintTerm> terms = new ArrayList<ConstraintTerm>();

} /* Class TermListConstraint */
