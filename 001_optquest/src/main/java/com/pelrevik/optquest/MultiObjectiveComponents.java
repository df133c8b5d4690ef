/*
 * Holds current objective values and targets in arrays sized by the constructor, plus scalar
 * fields. sumTargets adds the targets and returns 0.0 when there are no objectives.
 */
package com.pelrevik.optquest;

class MultiObjectiveComponents {

	MultiObjectiveComponents(int numObj) {
		curObjs = new double[numObj];
		targets = new double[numObj];
	}

	double sumTargets() {
		double sum = 0.0;

		for (int i = 0; i < targets.length; i++) {
			sum += targets[i];
		}

		return sum;
	}

	double za = 0.0;
	double zb = 0.0;
	double z0 = 0.0;
	double cfx = 0.0;
	double dominance = 0.0;
	double curObjs[];
	double targets[];

	int phase = -999;
	int numUndominated = -1;
}
