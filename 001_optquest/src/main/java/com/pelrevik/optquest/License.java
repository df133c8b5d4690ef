/*
 * Checks integer license keys by hashing their decimal text with a 64-bit MurmurHash and matching
 * the hash against stored tables. The first two partner entries are accepted for any problem, and
 * isDemoVersion matches only the second. Portfolio problems otherwise accept only portfolio
 * hashes, while other problems accept portfolio or partner hashes. A rejected key makes the caller
 * wait about ten seconds before false is returned.
 */
package com.pelrevik.optquest;

class License {
	
	private static long[] partnerLicenses = {
        4329588745966541795L, // test optquest only
        8460528586119893094L, // demo version (OptQuest only)
        -5156303246760004852L,
        3092213222412412261L,
        6420262253259489618L,
        7505771237138175106L,
        6953882448481700435L,
        -2148827799417634044L,
        -3223019473684824335L,
        -4542244460538752078L,
        -8827458796049684228L,
        2402780666714892420L,
        3038263863396480287L,
        -7765824677381183718L,
        2871666151667422590L,
        3527013143710952610L,
        -6585219417808903126L,
        4552583670148484695L,
        -8100203905751838041L,
        6995826566675060532L,
        -8027578402938985494L,
        -6731828596184017647L,
        5911734325984488518L,
        -9141054656984092459L,
        1354368049813430620L
    };
    private static long[] portfolioLicenses = {
        -1861897084463213492L,
        2455978829889145264L,
        -5088417861520547351L
    };

    static boolean isDemoVersion(int license) {
    	// The key is hashed as its decimal string, so 1234 hashes "1234" and a negative key
    	// includes its minus sign.
    	String sLicense = Integer.valueOf(license).toString();
    	long theHash = MurmurHash.hash64(sLicense);
    	if (   (theHash == partnerLicenses[1])
    			) {
    		// License is the demo version
    		return true;
    	} 
    	return false;
    }
    
    static boolean isValidLicense(OptQuestDefinition def, int license) {
    	String sLicense = Integer.valueOf(license).toString();
    	long theHash = MurmurHash.hash64(sLicense);
    	if (   (theHash == partnerLicenses[0])
    		|| (theHash == partnerLicenses[1])
    		) {
    		// License is either the test or the demo license.
    		return true;
    	} else {
    		// For portfolio problems, partner entries beyond the first two are not accepted.
    		if (def.isPortfolioOptimization) {
    			if (isHashValid(theHash, portfolioLicenses)) {
    				// Portfolio optimization should only allow Portfolio Keys.
    				return true;
    			}
    		} else {
    			if (isHashValid(theHash, portfolioLicenses)) {
    				// Must be a Portfolio Key.
    				return true;
    			}
        		if (isHashValid(theHash, partnerLicenses)) {
        			return true;
        		}
    		}
    	}
    	// Reached only when no table matched, so every rejection costs the caller this delay.
    	wait10();
    	return false;
    }
    private static boolean isHashValid(long theHash, long[] licenseArray) {
        for (long hashValue : licenseArray) {
            if (hashValue == theHash) {
                return true;
            }
        }
        return false;
    }
    private static void wait10() {
    	try {
			// An interrupt ends the wait early and is ignored, and the caller still gets false.
			Thread.sleep(10000); // 10 Seconds
		} catch (InterruptedException e) {
			// Do nothing.
		}
    }
	
}
