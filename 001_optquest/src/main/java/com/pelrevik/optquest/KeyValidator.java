/*
 * Checks an integer key by hashing its decimal text with HashUtil.hash64 and comparing the result
 * against two fixed hash tables. isAuthorized also reads the engine's interrupted flag and delays
 * the caller when a key is rejected.
 */
package com.pelrevik.optquest;

class KeyValidator {

	private static long[] knownHashes = { 4329588745966541795L,
			8460528586119893094L,
			-5156303246760004852L, 3092213222412412261L,
			6420262253259489618L, 7505771237138175106L,
			6953882448481700435L, -2148827799417634044L,
			-3223019473684824335L, -4542244460538752078L,
			-8827458796049684228L, 2402780666714892420L, 3038263863396480287L,
			-7765824677381183718L, 2871666151667422590L, 3527013143710952610L,
			-6585219417808903126L, 4552583670148484695L, -8100203905751838041L,
			6995826566675060532L, -8027578402938985494L, -6731828596184017647L,
			5911734325984488518L, -9141054656984092459L, 1354368049813430620L,}; 

	private static long[] trustedHashes = { -1861897084463213492L,
			2455978829889145264L, -5088417861520547351L, };

	/**
	 * True only when the key hashes to the second entry of knownHashes.
	 */
	static boolean isSentinelKey(int aKey) {
		long hashedKey = HashUtil.hash64(Integer.valueOf(aKey).toString());
		if (hashedKey == knownHashes[1])
			return true;

		return false;
	}

	static boolean isAuthorized(CommonUtils anEngine, int aKey) {

		long hashedKey = HashUtil.hash64(Integer.valueOf(aKey).toString());
		/* the first two known keys are always accepted */
		if (hashedKey == knownHashes[0] || hashedKey == knownHashes[1])
			return true;
		
		// once interrupted, only the trusted keys are accepted
		if (anEngine.interrupted) {
			// While interrupted, the full knownHashes table is not consulted, so entries past the
			// first two are rejected.
			if (containsHash(hashedKey, trustedHashes))
				return true;

		} else {
			if (containsHash(hashedKey, trustedHashes))
				return true;

			if (containsHash(hashedKey, knownHashes))
				return true;
		}
		/* unrecognized keys are delayed for 10 seconds */
		pauseBriefly();
		return false;
	}

	/**
	 * Linear scan; an empty table always yields false.
	 */
	private static boolean containsHash(long aHashedKey, long[] theHashes) {
		for (long h : theHashes) {
			if (h == aHashedKey)
				return true;
		}
		return false;
	}

	private static void pauseBriefly() {
		try {
			// Blocks the calling thread, so isAuthorized takes ten seconds to return false. An
			// interrupt ends the wait early and the exception is swallowed.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			/* if the thread is interrupted cut out early */
		}

	}
}
