/*
 * Sorts an index array in place by heap sort, so that along positions beg to end of indices the
 * keys values[indices[k]] rise (indexAscending) or fall (indexDescending); values itself is left
 * unchanged. Both methods run the same loop with the comparisons reversed.
 */
package com.pelrevik.optquest;

public class Sort
{
	Sort()
	{
	}
	//given a starting and ending position in the solulist, build a sorted index list
	static void indexAscending(int beg, int end, int[] indices, double[] values)
	{

		int i, ir, j, l, n, rra;
		n = end - beg + 1;
		// Heap positions run from 1 to n, and offset maps position 1 to beg; for example, beg 5
		// and end 9 give n 5 and offset 4.
		int offset = beg -1;
		if (n < 2) return;
		l=(n >> 1) + 1;
		ir= n;

		// While l counts down, the heap is built; after that, each pass moves the top entry to
		// position ir and shrinks the heap until one entry is left.
		for (;;) {
			if (l > 1)
				rra= indices[(--l) + offset];
			else {
				rra= indices[ir + offset];
				indices[ir + offset]= indices[1 + offset];
				if (--ir == 1) {
					indices[1 + offset]= rra; 
					return;
				}
			}
			i= l;
			j= l + l;
			while (j <= ir) {
				if (j < ir && values[indices[j + offset]] < values[indices[j + 1 + offset]]) j++;
				if (values[rra] < values[indices[j + offset]]) {
					indices[i + offset]= indices[j + offset];
					j += (i= j);
				}
				else j= ir + 1;
			}
			indices[i + offset] = rra;
		}
	}

	//given a starting and ending position in the solulist, build a sorted index list
	public static void indexDescending(int beg, int end, int[] indices, double[] values)
	{

		int i, ir, j, l, n, rra;
		n = end - beg + 1;
		int offset = beg -1;
		if (n < 2) return;
		l=(n >> 1) + 1;
		ir= n;

		for (;;) {
			if (l > 1)
				rra= indices[(--l) + offset];
			else {
				rra= indices[ir + offset];
				indices[ir + offset]= indices[1 + offset];
				if (--ir == 1) {
					indices[1 + offset]= rra; 
					return;
				}
			}
			i= l;
			j= l + l;
			while (j <= ir) {
				// The reversed comparisons keep the smallest key on top, so the smallest keys end
				// up at the end of the range.
				if (j < ir && values[indices[j + offset]] > values[indices[j + 1 + offset]]) j++;
				if (values[rra] > values[indices[j + offset]]) {
					indices[i + offset]= indices[j + offset];
					j += (i= j);
				}
				else j= ir + 1;
			}
			indices[i + offset] = rra;
		}
	}


}
