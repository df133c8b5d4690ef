/*
 * Heap-sorts a range of an index array by comparing each index's criteria value; criteria itself
 * is never changed.
 */
package com.pelrevik.optquest;

class Sorter
{
	// Heap sort of values[start..end] into descending order of criteria[value].
	static void sortIndices(int start, int end, int[] values, double[] criteria)
	{
		int pos;
		int parent;
		int child;
		int topIndex;
		int topValue;
		int count = (end - start) + 1;

		// Heap positions are 1-based, so position 1 maps to values[start].
		int offset = start - 1;

		if (count < 2)
			return;

		parent = (count >> 1) + 1;
		topIndex = count;

		while (true)
		{
			if (parent > 1)
			{
				parent--;
				topValue = values[parent + offset];
			}
			else
			{
				topValue = values[topIndex + offset];
				values[topIndex + offset] = values[1 + offset];
				topIndex--;

				if (topIndex == 1)
				{
					values[1 + offset] = topValue;
					return;
				}
			}

			pos = parent;
			child = parent + parent;

			while (true)
			{
				if (child <= topIndex)
				{
					// Chooses the child with the smaller criterion, making a min-heap whose root
					// is moved to the end each round, so the largest ends up first.
					if ((child < topIndex)
							&& (criteria[values[child + offset]] > criteria[values[child + 1 + offset]]))
						child++;

					if (!(criteria[topValue] > criteria[values[child + offset]]))
						break;

					values[pos + offset] = values[child + offset];
					pos = child;
					child = child << 1;
				}
				else
				{
					break;
				}
			}

			values[pos + offset] = topValue;
		}
	}
}
