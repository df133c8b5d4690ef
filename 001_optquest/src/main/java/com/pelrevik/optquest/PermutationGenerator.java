/*
 * Draws random orders of integer ranges from RandomStream. initialize and nextRaw sample without
 * replacement, and permuteRange uses them to shuffle a slice of an array in place. initShuffled
 * fixes one random order, which nextCyclic then replays in a loop. Both initializers overwrite the
 * shared values, remaining and bounds fields.
 */
package com.pelrevik.optquest;

class PermutationGenerator extends RandomStream {
	PermutationGenerator() {
		super();
	}

	PermutationGenerator(int seed) {
		super(seed);
	}

	void permuteRange(int lower, int upper, int[] p) {
		// The slice is copied first so that writing into p cannot change the values still to be
		// drawn; for range 2..4 the copy has 3 entries.
		int d[] = new int[upper-lower+1];
		for (int i = lower; i <= upper; i++) {
			d[i-lower] = p[i];
		}
		initialize(lower, upper);
		for (int i = lower; i <= upper; i++) {
			p[i] = d[nextRaw()-lower];
		}
	}
	
	
	void initialize(int lower, int upper) {
		remaining = upper - lower + 1;
		values = new int[remaining];
		for (int i = lower; i <= upper; i++) {
			values[i-lower] = i;
		}

		lowerBound = lower;
		upperBound = upper;
	}

	int nextRaw() {
		if (remaining <= 0) {
			// Once all values are drawn, it returns lowerBound-1, which lies outside the range;
			// for range 0..n this is -1.
			return lowerBound-1;
		}
		int position = nextIntRange(0, remaining-1);
		int returnvalue = values[position];

		// Moving the last unused value into the drawn slot keeps every unused value in
		// values[0..remaining-1], so each draw takes constant time.
		values[position] = values[remaining-1];

		remaining--;

		return returnvalue;
	}
	
	void initShuffled(int lower, int upper) {
		remaining = upper - lower + 1;
		values = new int[remaining];
		order = new int[remaining];
		for (int i = lower; i <= upper; i++) {
			values[i-lower] = i;
		}
		lowerBound = lower;
		upperBound = upper;

		for (int i = lower; i <= upper; i++) {
			int position = nextIntRange(0, remaining-1);
			order[i-lower] = values[position];
			values[position] = values[remaining-1];
			remaining--;
		}

		// Starting at -1 makes the first nextCyclic call return order[0]. remaining is left at 0,
		// so a nextRaw call after this returns lowerBound-1.
		position = -1;
	}

	int nextCyclic() {
		position++;
		// Wraps after upper-lower+1 calls; for range 0..2 the order repeats every third call.
		if (position>(upperBound-lowerBound))
			position = 0;

		return order[position];
	}
	
	private int[] values;
	private int[] order;
	private int position;
	private int lowerBound = 0;
	private int upperBound = 0;
	private int remaining = 0;
}
