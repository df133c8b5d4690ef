/*
 * Shared generator state: the first-run marker and the license for nested runs.
 */
package com.pelrevik.optquest;

class KrigGeneratorData {
	int lastKrig = 0;
	int optQuestLicense = 0;
	
	KrigGeneratorData(int optQuestLicense) {
		this.optQuestLicense = optQuestLicense;
	}
}
