/*
 * An empty subclass of COptQuestLEConstraint that adds no members of its own.
 */
package com.pelrevik.optquest;

class ConstraintTerm extends COptQuestLEConstraint {
}
