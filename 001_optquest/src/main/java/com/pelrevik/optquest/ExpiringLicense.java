package com.pelrevik.optquest;

import java.util.Calendar;

/**
 * Keeps track of (baked in) expiring licenses.
 * Also tracks (baked in) months that OptQuest is valid for.
 * Licenses are matched by their MurmurHash value, so false positives are possible.
 */
class ExpiringLicense {

	
	/**
	 * Entries are MurmurHash values of license numbers. The index fixes a quarter, four entries
	 * per year, in table order.
	 */
	private static long[] expiringLicenses = { 
			  4104201490236193293l, //Jan 01 2023
			  8058299992885348855l, //Apr 01 2023
			  -4715285381571275093l, //Jul 01 2023
			  -5718229363034096633l, //Oct 01 2023
			  7922011758047769888l, //Jan 01 2024
			  -7681616203846466304l, //Apr 01 2024
			  7940624250054544886l, //Jul 01 2024
			  1750397365795085334l, //Oct 01 2024
			  4498840876887059257l, //Jan 01 2025
			  -8119994080954754395l, //Apr 01 2025
			  -4993836871557822307l, //Jul 01 2025
			  8128087592740613177l //Oct 01 2025
	};
	
	/**
	 * One entry per month in order: the index divided by 12 gives the year offset, and the
	 * remainder gives the month.
	 */
	private static long [] expiringMonthlyLicenses = {
			  234935615523260393l, //Jan 2023
			  7754453909071683323l, //Feb 2023
			  8800925792086356908l, //Mar 2023
			769605932242336636l, //Apr 2023
			  -4692696207080640826l, //May 2023
			  -726286122634823171l, //Jun 2023
			  -324144790425802598l, //Jul 2023
			  460754733864228838l, //Aug 2023
			  5402244793458033855l, //Sep 2023
			  -5406801040080004857l, //Oct 2023
			  -1789937150199675252l, //Nov 2023
			  -5007146796424469835l, //Dec 2023
			  -2919351022607211090l, //Jan 2024
			  -6312073479248958739l, //Feb 2024
			  -3185834317264537764l, //Mar 2024
			  4453006754342823378l, //Apr 2024
			  -8603978521537327766l, //May 2024
			  3937592728871998806l, //Jun 2024
			  -5134824115323041412l, //Jul 2024
			  -3976530065887914039l, //Aug 2024
			  7878294568676615631l, //Sep 2024
			  -4547326947199765903l, //Oct 2024
			  -4931928918523591554l, //Nov 2024
			  4618355534112341558l, //Dec 2024
			  8753997578210660113l, //Jan 2025
			  -4439945259564409018l, //Feb 2025
			  8941764832300863834l, //Mar 2025
			  -8252915965003286457l, //Apr 2025 
			  -4561131757158972l, //May 2025 
			  -6663094803181278031l, //Jun 2025 
			  8923312666807801748l, //Jul 2025 
			  8714348824449096285l, //Aug 2025 
			  4599862242226288509l, //Sep 2025
			  -108309728562113771l, //Oct 2025
			  -3278535399842141860l, //Nov 2025
			  3118303573140742221l, //Dec 2025
			  -1480118907568328062l, //Jan 2026
			  6004340043610252671l, //Feb 2026
			  -7972252938591745022l, //Mar 2026
			  8258066690632057706l, //Apr 2026 
			  4310727242596702177l, //May 2026 
			  5239831543456393877l, //Jun 2026 
			  -1830659005453460119l, //Jul 2026 
			  2341628886210266244l, //Aug 2026 
			  1500117914818829656l, //Sep 2026
			  -7056988961312273625l, //Oct 2026
			  -2496840127481828798l, //Nov 2026
		      -1165748322622840127l, //Dec 2026
		      7427799288604344672l, //Jan 2027
		      6070343879328694381l, //Feb 2027
		      -5921794934795237719l, //Mar 2027 
		      6983470787385379912l, //Apr 2027
		      -6403417024135781835l, //May 2027 
		      3276108179639389504l, //Jun 2027 
		      3804182937046067805l, //Jul 2027 
		      -8068414817416608471l, //Aug 2027 
		      -7041745316006760390l, //Sep 2027
		      7583668194556134518l, //Oct 2027
			  6402514798313182049l, //Nov 2027
			  400253735719044573l //Dec 2027
			  };

	static boolean isValidLicense(OptQuestDefinition def, int license) {
		
		
		String sLicense = Integer.valueOf(license).toString();
		// The license integer is hashed as its decimal string, so matches depend on that exact
		// text form.
		long theHash = MurmurHash.hash64(sLicense);
		if (isValidExpiringLicense(theHash) || isValidMonthlyLicense(theHash) ) {
			return true;
		}
		
		// A failed check always costs a ten-second pause before it returns.
		wait10();
		return false;
		
	}
	
	private static boolean isValidExpiringLicense(long hashValue) {
		
		// These are Calendar's zero-based month numbers, one per quarter.
		int [] months = {0,3,6,9};
		int monthIndex = 0;
		int baseYear = 119;
		int validIndex = -1;

		for (int i=0; i < expiringLicenses.length; i++) {
			try {
				if (hashValue == expiringLicenses[i]) {
					validIndex = i;
					break;
				}
			}
			catch (Exception e) {
				return false;
			}
		}
		
		if (validIndex < 0)
			return false;
		
		int year = 0;

		// Index 4 and index 0 share a quarter but differ by one year. Each group of four steps the
		// year by one.
		switch(validIndex) {
		
		case 0: monthIndex = 0; year = 1904; break;
		case 1: monthIndex = 1; year = 1904; break;
		case 2: monthIndex = 2; year = 1904; break;
		case 3: monthIndex = 3; year = 1904; break;
		case 4: monthIndex = 0; year = 1905; break;
		case 5: monthIndex = 1; year = 1905; break;
		case 6: monthIndex = 2; year = 1905; break;
		case 7: monthIndex = 3; year = 1905; break;
		case 8: monthIndex = 0; year = 1906; break;
		case 9: monthIndex = 1; year = 1906; break;
		case 10: monthIndex = 2; year = 1906; break;
		case 11: monthIndex = 3; year = 1906; break;
		}
		Calendar now = Calendar.getInstance();
		Calendar expire = Calendar.getInstance();
		// Expiry falls on the first day of the quarter's month, using the current time of day. The
		// license is valid only strictly before that moment.
		expire.set(baseYear + year,months[monthIndex], 1);
		if (now.before(expire)) {
			return true;
		}
		return false;
		
	}
	
	private static boolean isValidMonthlyLicense(long hashValue) {
		
		int baseYear = 23;
		int validIndex = -1;

		for (int i=0; i < expiringMonthlyLicenses.length; i++) {
			try {
				if (hashValue == expiringMonthlyLicenses[i]) {
					validIndex = i;
					break;
				}
			}
			catch (Exception e) {
				return false;
			}
		}
		
		if (validIndex < 0)
			return false;
		
		// For example, index 13 gives year offset 1 and month 1. So the year is one later than
		// index 0's, and the month is February.
		int yearCheck = validIndex / 12;
		int monthCheck = validIndex % 12;
		int year = 2000 + yearCheck;
		Calendar now = Calendar.getInstance();
		Calendar expire = Calendar.getInstance();
		// The month is the zero-based Calendar value. The license stops being valid from the first
		// of that month.
		expire.set(baseYear + year,monthCheck, 1);
		if (now.before(expire)) {
			return true;
		}
		
		return false;
	}
	


	
	/**
	 * An interrupt ends the wait early and is swallowed without restoring the interrupt flag.
	 */
	private static void wait10() {
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
		}
	}
}
