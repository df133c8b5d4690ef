package com.pelrevik.optquest;

/**
 * A task that performs no work.
 */
class NoOpTask extends SeedingBase
{
NoOpTask(ExecutionContext model, double seed)
    { super(model,seed); }

/**
 * Intentionally empty; exists where a task is required but no seeding work should happen.
 */
@Override
void perform() throws COptQuestException
   {}

}
