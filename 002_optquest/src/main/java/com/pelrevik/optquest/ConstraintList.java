/*
 * Adds no members to COptQuestGEConstraint and only gives that constraint type another
 * package-private name.
 */
package com.pelrevik.optquest;

class ConstraintList extends COptQuestGEConstraint
{
}
