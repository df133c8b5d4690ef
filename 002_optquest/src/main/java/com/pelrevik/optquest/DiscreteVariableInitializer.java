package com.pelrevik.optquest;

class DiscreteVariableInitializer extends VariableAction
{

	DiscreteVariableInitializer(ProblemModel problem, String note)
	    {
	        super(problem, note);
	    }

	// For each discrete variable, either resets its value or sets the number of steps in its range.
	void applyDiscreteRange(boolean reset) throws COptQuestException
    {
        m_iter.reset();
        while(m_iter.hasNext())
        {
            COptQuestVariable var = m_iter.next();
            int id = var.getPosition();
            if(var instanceof COptQuestDiscreteVariable)
            {
                if(reset)
                    setValue(id, 0.0D);
                else
                    setStepCount(id, (int)((var.GetUpperBound() - var.GetLowerBound()) / var.GetStepSize()));
            }
        }
    }
}
