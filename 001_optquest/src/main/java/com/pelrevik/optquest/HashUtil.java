package com.pelrevik.optquest;

/**
 * A utility class for generating hash values from character strings. Based on
 * the MurmurHash algorithm.
 */
final class HashUtil {

	private HashUtil() { }

	/**
	 * 32 bit core hash
	 */
	private static int murmurCore32(byte[] bytes, int count, int init) {

		final int m = 0x5bd1e995;
		final int r = 24;

		int h = init ^ count;

		//	process 4 bytes at a time until we are down to less than 4

		int i = 0;
		while (count >= 4) {

			int k = (bytes[i + 0] & 0xff)
						+ ((bytes[i + 1] & 0xff) << 8)
						+ ((bytes[i + 2] & 0xff) << 16)
						+ ((bytes[i + 3] & 0xff) << 24);

			k *= m;
			k ^= k >>> r;
			k *= m;

			h *= m;
			h ^= k;

			i += 4;
			count -= 4;
		}
		
		//	remaining bytes
		
		switch (count) {

			// Cases fall through on purpose so a tail of 3 bytes mixes in bytes 2, 1 and 0, then
			// multiplies once.
			case 3: 
				// Tail bytes are indexed from i rounded down to a multiple of 4; i only advances
				// in steps of 4, so the rounding leaves it unchanged.
				h ^= ((bytes[(i & ~3) + 2]) & 0xFF) << 16;
			case 2: 
				h ^= ((bytes[(i & ~3) + 1]) & 0xFF) << 8;
			case 1: 
				h ^= (bytes[(i & ~3)] & 0xFF);
				h *= m;
		}

		//	munge it
		
		h ^= h >>> 13;
		h *= m;
		h ^= h >>> 15;

		return h;
	}

	//	32 bit public methods

	static int hash32(byte[] bytes, int count) {
		return(murmurCore32(bytes, count, 0x9747b28c));
	}
	
	static int hash32(String str) {

		// getBytes uses the platform default charset, so hashes of non-ASCII text may differ
		// between platforms.
		byte[] bytes = str.getBytes();
		return(hash32(bytes, bytes.length));
	}
	
	static int hash32(String str, int start, int count) {
		return(hash32(str.substring(start, start + count)));
	}
	
	//	64 bit core
	
	static long murmurCore64(byte[] bytes, int count, int init) {
		
		final long m = 0xc6a4a7935bd1e995L;
		final int r = 47;
		
		// The seed is widened without sign extension so only its low 32 bits enter the initial
		// state.
		long h = (init & 0xffffffffL) ^ (count * m);
		
		//	process 8 bytes at a time until we are down to less

		int i = 0;
		while (count >= 8) {
			
			long k = (bytes[i + 0] & 0xffL)
						+ ((bytes[i + 1] & 0xffL) << 8)
						+ ((bytes[i + 2] & 0xffL) << 16)
						+ ((bytes[i + 3] & 0xffL) << 24)
						+ ((bytes[i + 4] & 0xffL) << 32)
						+ ((bytes[i + 5] & 0xffL) << 40)
						+ ((bytes[i + 6] & 0xffL) << 48)
						+ ((bytes[i + 7] & 0xffL) << 56);
			
			k *= m;
			k ^= k >>> r;
			k *= m;
			
			h ^= k;
			h *= m;
			
			i += 8;
			count -= 8;
		}
		
		//	remaining bytes
		
		switch (count) {
			
			// Like the 32-bit tail, the cases fall through to fold in every remaining byte before
			// a single multiply.
			case 7: 
				h ^= (long)(bytes[(i & ~7) + 6] & 0xFF) << 48;
			case 6: 
				h ^= (long)(bytes[(i & ~7) + 5] & 0xFF) << 40;
			case 5: 
				h ^= (long)(bytes[(i & ~7) + 4] & 0xFF) << 32;
			case 4: 
				h ^= (long)(bytes[(i & ~7) + 3] & 0xFF) << 24;
			case 3: 
				h ^= (long)(bytes[(i & ~7) + 2] & 0xFF) << 16;
			case 2: 
				h ^= (long)(bytes[(i & ~7) + 1] & 0xFF) << 8;
			case 1: 
				h ^= (long)(bytes[i & ~7] & 0xFF);
				h *= m;
		}
		
		h ^= h >>> r;
		h *= m;
		h ^= h >>> r;
		
		return h;
	}

	//	64 bit public methods
	
	static long hash64(byte[] bytes, int count) {
		return(murmurCore64(bytes, count, 0xe17a1465));
	}
	
	static long hash64(String str) {

		byte[] bytes = str.getBytes();
		return(hash64(bytes, bytes.length));
	}
	
	static long hash64(String str, int start, int count) {
		return(hash64(str.substring(start, start + count)));
	}

}
