package com.pelrevik.optquest;

/**
 * Heap sorts of the index array rr over the 1-based positions n1..n2, keyed by ra[rr[...]].
 */
public class HeapSort {

    HeapSort() {
    }

    /**
     * Sorts positions n1..n2 of rr in place so ra values ascend; ra is read, never changed. Fewer
     * than two items returns with rr untouched.
     */
    static void heapSortAscending(int n1, int n2, int[] rr, double[] ra) {

        int temp, l, ir, i, j;
        int n = (n2 - n1) + 1;
        // offset turns heap position k (1..n) into array index k+offset, so the sort works on any
        // 1-based subrange, e.g. n1=3 makes heap position 1 index 3.
        int offset = n1 - 1;

        if (n < 2) return;

        // The first phase heapifies from the middle down; the second repeatedly moves the root to
        // position ir and shrinks the heap.
        l = (n >> 1) + 1;// Set up indices for hiring and promotion.
        ir = n;

        for (; ; ) {
            if (l > 1) {
                temp = rr[(--l) + offset]; // still in hiring phase
            } else {
                temp = rr[ir + offset]; // promote next item on tree
                rr[ir + offset] = rr[1 + offset]; // and the largest item is put at the end
                if (--ir == 1) {
                    rr[1 + offset] = temp;
                    break;
                }
            }
            i = l;     // else in at lower levels
            j = l + l; // Demote until leaf is reached
            while (j <= ir) {
                if (j < ir) {
                    // compare to better descendant
                    if (ra[rr[j + offset]] < ra[rr[j + 1 + offset]]) j++;
                }
                if (ra[temp] < ra[rr[j + offset]]) {
                    rr[i + offset] = rr[j + offset];
                    j += (i = j);
                } else break;
            }
            rr[i + offset] = temp;
        }
    }

    /**
     * A mirror of heapSortAscending with the comparisons reversed: a min-heap sends the smallest
     * keys to the end, giving descending order.
     */
    public static void heapSortDescending(int n1, int n2, int[] rr, double[] ra) {

        int temp, l, ir, i, j;
        int n = (n2 - n1) + 1;
        int offset = n1 - 1;

        if (n < 2) return;

        l = (n >> 1) + 1;// Set up indices for hiring and promotion.
        ir = n;

        for (; ; ) {
            if (l > 1) {
                temp = rr[(--l) + offset]; // still in hiring phase
            } else {
                temp = rr[ir + offset]; // promote next item on tree
                rr[ir + offset] = rr[1 + offset]; // and the least item is put at the end
                if (--ir == 1) {
                    rr[1 + offset] = temp;
                    break;
                }
            }
            i = l;     // else in at lower levels
            j = l + l; // Demote until leaf is reached
            while (j <= ir) {
                if (j < ir) {
                    // compare to better descendant
                    if (ra[rr[j + offset]] > ra[rr[j + 1 + offset]]) j++;
                }
                if (ra[temp] > ra[rr[j + offset]]) {
                    rr[i + offset] = rr[j + offset];
                    j += (i = j);
                } else break;
            }
            rr[i + offset] = temp;
        }
    }

}
