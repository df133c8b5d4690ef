/*
 * Samples new candidate solutions from a per-variable distribution fitted to the best solutions
 * found so far. generate stores the shared SolutionPool from gData and returns early unless
 * cross-entropy sampling applies. It then creates the distribution once, refits it from the elite
 * solutions and draws candidates. lowerBounds holds each variable's center (for binary variables,
 * the chance of a 1) and upperBounds its spread; both are indexed by iterator position, so every
 * loop must walk m_Iterator in the same order.
 */
package com.pelrevik.optquest;

class Intensifier extends SeedingBase {

	Intensifier(ProblemDefinition optimizer, double diversity) {
		super(optimizer, diversity);
	}

	SolutionPool eliteStats = null;

	@Override
	void generate() throws COptQuestException {
		this.eliteStats = (SolutionPool) this.gData;
		if (!this.m_Definition.searchParameters.bCROSSENTROPY) {
			return;
		}
		if (!this.m_Definition.hasProjectVariables()) {
			return;
		}
		if (this.m_Definition.suppressCrossEntropy) {
			return;
		} else if (this.m_Definition.hasPermutations()) {
			return;
		}
		if (this.m_Definition.requirements.size() > 0) {
			return;
		}
		// Ensures distanceMapper holds at least CROSSENTROPY_ELITE entries, which
		// updateDistribution reads.
		if (this.m_Definition.distanceMapper.size() < this.m_Definition.searchParameters.CROSSENTROPY_ELITE) {
			return;
		}

		// initialize distribution parameters if applicable
		if (this.eliteStats.lowerBounds == null) {
			// Runs only while the shared pool has no arrays; later calls keep refining the stored
			// values.
			initDistribution();
		}

		if (!updateDistribution()) {
			return;
		}

		sampleSolutions();
	}

	private void sampleSolutions() throws COptQuestException {
		for (int i = 1; i <= this.m_Definition.searchParameters.CROSSENTROPY_SOLUTIONS; i++) {
			Evaluation solution = new Evaluation(this.m_Definition);

			int count = 0;
			for (this.m_Iterator.reset(); this.m_Iterator.hasNext(); count++) {
				COptQuestVariable var = this.m_Iterator.next();

				if (var.isBinary()) {
					// For a binary variable the center acts as a probability: a center of 0.7
					// gives 1 about seventy percent of the time.
					if (this.m_Definition.randomGenerator.nextDouble() < this.eliteStats.lowerBounds[count]) {
						solution.setValue(var, 1.0);
					} else {
						solution.setValue(var, 0.0);
					}
				} else {
					solution.setValue(var,
							this.m_Definition.randomGenerator.nextNormal(this.eliteStats.lowerBounds[count], this.eliteStats.upperBounds[count]));
				}
			}

			tryWithListener(solution, new BitBuffer(35));
		}
	}

	private void initDistribution() {
		this.eliteStats.lowerBounds = new double[this.m_Iterator.size()];
		this.eliteStats.upperBounds = new double[this.m_Iterator.size()];

		int count = 0;

		for (this.m_Iterator.reset(); this.m_Iterator.hasNext(); count++) {
			COptQuestVariable var = this.m_Iterator.next();

			// Starts at the midpoint of the bounds with a spread of a sixth of the range; bounds 0
			// and 12 give center 6 and spread 2.
			this.eliteStats.lowerBounds[count] = (var.GetUpperBound() + var.GetLowerBound()) / 2.0;
			this.eliteStats.upperBounds[count] = (var.GetUpperBound() - var.GetLowerBound()) / 6.0;
		}
	}

	private boolean updateDistribution() throws COptQuestException {
		int count = 0;

		for (this.m_Iterator.reset(); this.m_Iterator.hasNext(); count++) {
			COptQuestVariable var = this.m_Iterator.next();

			int i;

			// update the lower bound first
			double sum = 0.0;
			for (i = 1; i <= this.m_Definition.searchParameters.CROSSENTROPY_ELITE; i++) {
				if (this.m_Definition.distanceMapper.isEmpty()) {
					return false;
				}
				sum += this.m_Definition.distanceMapper.getSolution(i).getValue(var);
			}

			double mean = sum / this.m_Definition.searchParameters.CROSSENTROPY_ELITE;
			// Blends the elite mean with the previous center; with alpha 0.5, mean 8 and old
			// center 6, the new center is 7.
			this.eliteStats.lowerBounds[count] = (this.m_Definition.searchParameters.CROSSENTROPY_ALPHA * mean)
					+ ((1.0 - this.m_Definition.searchParameters.CROSSENTROPY_ALPHA) * this.eliteStats.lowerBounds[count]);

			// update the upper bounds next
			sum = 0.0;
			for (i = 1; i <= this.m_Definition.searchParameters.CROSSENTROPY_ELITE; i++) {
				if (this.m_Definition.distanceMapper.isEmpty()) {
					return false;
				}
				// Deviation is measured from the fresh elite mean, not the smoothed center, so the
				// mean must be computed first.
				sum += Math.pow(this.m_Definition.distanceMapper.getSolution(i).getValue(var) - mean, 2);
			}

			double sd = Math.sqrt(sum / (this.m_Definition.searchParameters.CROSSENTROPY_ELITE - 1));
			this.eliteStats.upperBounds[count] = (this.m_Definition.searchParameters.CROSSENTROPY_ALPHA * sd)
					+ ((1.0 - this.m_Definition.searchParameters.CROSSENTROPY_ALPHA) * this.eliteStats.upperBounds[count]);
		}

		return true;
	}
}
