/*
 * Draws integers from a contiguous range in random order without repeats. setRange fills the pool
 * and each getNext removes one value, which randomize uses to shuffle an array slice in place;
 * setRangeCircular instead fixes one random order that getNextCircular replays endlessly.
 */
package com.pelrevik.optquest;

class OrderedNumberEngine extends NumberEngine {
	
	private int minimum = 0;
	private int maximum = 0;
	private int randomIndex;
	private int [] array;
	private int [] randomArray;
	
	private int currentNumberOfElements = 0;

	OrderedNumberEngine() {
		super();
	}

	OrderedNumberEngine(int seed) {
		super(seed);
	}

	/**
	 * Copies values[beg..end] aside, then draws each position beg..end once, so every slot
	 * receives a distinct original element.
	 */
	void randomize(int beg, int end, int [] values) {

		int [] tmp = new int[end - beg + 1];
		for (int i = beg; i <= end; i++) {
			tmp[i-beg] = values[i];
		}
		
		setRange(beg, end);

		for (int r = beg; r <= end; r++) {
			int index = getNext();
			values[r] = tmp[index-beg];
		}
	}

	void setRange(int min, int max) {
		currentNumberOfElements = max - min + 1;
		array = new int[currentNumberOfElements];
		for (int i = min; i <= max; i++) {
			array[i-min] = i;
		}
		minimum = min;
		maximum = max;
	}

	int getNext() {
		if (currentNumberOfElements <= 0) {
			// The pool is empty here, and minimum - 1 lies outside the range, so callers can tell
			// it apart from a real value.
			return minimum - 1;
		}
		else {
			int index = this.getNextInteger(0, currentNumberOfElements - 1);
			int ret = array[index];
			// reduce the length of the array by one element by copying the last element into the current index
			// effectively this disconnects the one after the array and joins the one before.
			array[index] = array[currentNumberOfElements - 1];
			currentNumberOfElements--;
			return ret;
		}
	}


	void setRangeCircular(int min, int max) {
		currentNumberOfElements = max - min + 1;
		array = new int[currentNumberOfElements];
		randomArray = new int[currentNumberOfElements];
		for (int i = min; i <= max; i++) {
			array[i-min] = i;
		}
		minimum = min;
		maximum = max;
		
		for( int m = min; m <= max; m++ ) {
			int index = this.getNextInteger(0, currentNumberOfElements - 1);
			randomArray[m-min] = array[index];
			array[index] = array[currentNumberOfElements - 1];
			currentNumberOfElements--;
		}
		// The drawing loop empties the pool, so getNext returns minimum - 1 until setRange is
		// called again; starting at -1 makes the first getNextCircular read index 0.
		randomIndex = -1;
	}

	int getNextCircular() {
		randomIndex++;
		if( randomIndex > (maximum - minimum) ) {
			randomIndex = 0;
		}
		return randomArray[randomIndex];
	}



}
