package com.pelrevik.optquest;

import java.util.Calendar;

/**
 * Class to enforce expiration dates.
 *
 * A hash of the sequence number is looked up in two sets of key hashes.
 *   Each key's position in its set gives its expiration date. Unknown or
 *   expired keys result in the code stalling out for 10 seconds before
 *   returning a failure.
 */
class DateLimitChecker 
{
	//--First Set Expiration keys and flag hash values---------------------------
	private static long expiryKeysA[] = new long[12]; // placeholder: expiry key hashes

	//--And the second set---------------------------	
	private static long expiryKeysB[] = new long[60]; // placeholder: expiry key hashes

	/**
	 * Check the sequence number against the date limits.
	 */
    static boolean checkValidity(CommonUtils f,int seqNum) 
    {
        //-- Local Variables ---------------------------------------
        //-- Code --------------------------------------------------

    	long key = HashUtil.hash64(Integer.valueOf(seqNum).toString());
    	
    	//-here's the hash key, if it is within the first period,
    	//	jump out with a success.
    	if (isWithinFirstPeriod(key))
    		return true;
    	
    	// Checked only when the key is not found or has expired in the first set.
    	if (isWithinSecondPeriod(key))
    		return true;

    	//-so, fail hard with a sleep...
        sleepTenSeconds();

        //-All of the alternative keys ended in failure. So, this run is
        //	invalid.
        return false;
    }

    /**
     * Check the first set of keys for success.
     * 
     * @param key
     * @return yes/no the key is known and not expired
     */
	private static boolean isWithinFirstPeriod(long key) {
        
        //-months starting each quarter
		int[] monthTable = {0,3,6,9};
		
		// Each matched position maps to a year offset and to a quarter through monthTable.
		int yearIndex = 0;
		int monthIndex = 0;
		int yearBase = 119;
		
		//-find the location of the key.
		int	hashIndex = -1;
		// The first matching position wins. The catch ends the check as a failure.
		for(int i=0;i<expiryKeysA.length;i++)
		{
			try {
				if (key == expiryKeysA[i]) {
					hashIndex = i;
					break;
				}
	        } 
	        catch (Exception e) {
	            return false;
	        }
	    }
		
		//-None of the keys in my hash table matched, so this
		//	failed.
		if (hashIndex < 0) {
			return false;
		}
		
		switch(hashIndex) {
		case 0:
			yearIndex = 1904; monthIndex = 0;
			break;
		case 1:
			yearIndex = 1904; monthIndex = 1;
			break;
		case 2:
			yearIndex = 1904; monthIndex = 2;
			break;
		case 3:
			yearIndex = 1904; monthIndex = 3;
			break;

		case 4:
			yearIndex = 1905; monthIndex = 0;
			break;
		case 5:
			yearIndex = 1905; monthIndex = 1;
			break;
		case 6:
			yearIndex = 1905; monthIndex = 2;
			break;
		case 7:
			yearIndex = 1905; monthIndex = 3;
			break;
		case 8:
			yearIndex = 1906; monthIndex = 0;
			break;
		case 9:
			yearIndex = 1906; monthIndex = 1;
			break;
		case 10:
			yearIndex = 1906; monthIndex = 2;
			break;
		case 11:
			yearIndex = 1906; monthIndex = 3;
			break;

		}
		

		// Valid only while the current time is before the first of the computed month.
		Calendar now = Calendar.getInstance();
        Calendar release = Calendar.getInstance();
        // Calendar.set treats this as the full calendar year. Month values are zero-based.
        release.set(yearBase+yearIndex,monthTable[monthIndex],1);
        if (now.before(release)) {
            return true;
        }
        
		return false;
	}

	/**
	 * Check the second set of keys for success.
	 * 
	 * @param key
	 * @return yes/no the key is known and not expired
	 */
	private static boolean isWithinSecondPeriod(long key) {

		// The year is 2000 + yearBase + position / 12, and the month is position % 12, with
		// January as 0.
		int yearBase = 23;
		
		//-find the location of the key.
		int	hashIndex = -1;
		for(int i=0;i<expiryKeysB.length;i++)
		{
			try {
				if (key == expiryKeysB[i]) {
					hashIndex = i;
					break;
				}
	        } 
	        catch (Exception e) {
	            return false;
	        }
	    }
		
		//-None of the keys in my hash table matched, so this
		//	failed.
		if (hashIndex < 0) {
			return false;
		}
		
		// For example, position 14 gives year offset 1 and month 2.
		int yearIndex = hashIndex / 12;
		int monthIndex = hashIndex % 12;
		
		Calendar now = Calendar.getInstance();
        Calendar release = Calendar.getInstance();
        release.set(yearBase+2000+yearIndex,monthIndex,1);
        if (now.before(release)) {
            return true;
        }
        
		return false;
	}


	/**
	 * Sleeping for 10 seconds.
	 */
    private static void sleepTenSeconds() 
    {
        //-- Local Variables ---------------------------------------
        //-- Code --------------------------------------------------

        //-so fail hard with a sleep...
        try {
            // An interruption is swallowed, so the delay can end early without any signal.
            Thread.sleep(10000);
        }
        catch (InterruptedException iex) {
        }

    }
}
