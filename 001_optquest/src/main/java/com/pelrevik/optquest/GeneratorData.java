/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelrevik.optquest;

public class GeneratorData {}
