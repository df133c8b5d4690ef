/*
 * A predictor shell whose queries return fixed defaults: false for readiness and feasibility, zero
 * for value, time, accuracy and constant time, and empty strings for text. Its only state is the
 * enabled flag and the stored definition, each set through a setter.
 */
package com.pelrevik.optquest;

public class COptQuestPredictor
{

	CommonUtils definition;

	void setDefinition( CommonUtils aDef )
	{
		definition = aDef;
	}

	void prepare() throws COptQuestException{

	}

	boolean isReady(){
		return false;
	}

	boolean predictFeasible( Solution plan ) throws COptQuestException{
		return false;
	}

	double predictValue( Solution p) throws COptQuestException{
		return 0.0;
	}

	double predictTime( Solution p ) throws COptQuestException{
		return 0.0;
	}

	public String getHeader(){
		return "";
	}

	public String getResults(){
		return "";
	}

	public String getIdString(){
		return "";
	}

	public double getAccuracy() {
		return 0.0;
	}


	public double getConstTime() {
		return 0.0;
	}

    public boolean isEnabled() {
        return m_IsEnabled;
    }

    public void setIsEnabled(boolean m_IsEnabled) {
        this.m_IsEnabled = m_IsEnabled;
    }

    /**
     * Public, so callers can change it without setIsEnabled; it starts false.
     */
    public boolean m_IsEnabled = false;
}
