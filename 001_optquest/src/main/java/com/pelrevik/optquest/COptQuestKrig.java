/*
 * Bit flags 1, 2 and 4, which can be combined with bitwise OR and tested with AND.
 */
package com.pelrevik.optquest;

public class COptQuestKrig {
	public static final int	ERROR		= 0x01;
	public static final int	GRADIENT	= 0x02;
	public static final int	CURVATURE	= 0x04;
}
