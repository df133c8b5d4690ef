package com.pelrevik.optquest;

/**
 * Exception returned by OptQuest Neural Network.
 */
public class COptNeuralNetException extends Exception{
	
	/**
	 * Creates an exception with the given description
	 * @param message description
	 */
	public COptNeuralNetException(String message) {
		super(message);
		this.message = message;
	}
	
	/**
	 * The highlight is appended in parentheses. For example, "Bad arc" with highlight "7" gives
	 * "Bad arc (7)" as both the exception message and Description().
	 */
	public COptNeuralNetException(String message, String highlight) {		
		super(message + " (" + highlight + ")");
		this.message = message + " (" + highlight + ")";
	}
	
	/**
	 * Get the description of the exception
	 */
	public String Description() {
		return message;
	}
	
	String message = "";
	
	public static final long serialVersionUID = 1L;	
}
