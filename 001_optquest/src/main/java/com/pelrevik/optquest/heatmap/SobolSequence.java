/*
 * Generates quasi-random points in up to six dimensions. Each call XORs one row of the direction
 * table into a running integer state per dimension and scales the state by 2^30. The row is chosen
 * by the number of trailing one bits in the call's index, so points must be drawn in sequence;
 * nextPoints simply repeats nextPoint. Each instance keeps its own state and index and starts its
 * sequence from the beginning.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.SequenceGenerator;

class SobolSequence implements SequenceGenerator {
	
	private int dimensions;
	private int index = 0;
	/**
	 * Running XOR per dimension; its six slots match the six columns of each table row.
	 */
	private int[] state = new int[] { 0, 0, 0, 0, 0, 0 };
	/**
	 * Laid out row by row with six columns, for 30 rows: the entry for row b and dimension i sits
	 * at b*6+i.
	 */
	private int[] directionNumbers = new int[] {
		536870912, 536870912, 536870912, 536870912, 536870912, 536870912,
		805306368, 268435456, 805306368, 805306368, 268435456, 268435456,
		671088640, 939524096, 939524096, 402653184, 402653184, 671088640,
		1006632960, 738197504, 335544320, 1006632960, 872415232, 603979776,
		570425344, 436207616, 234881024, 167772160, 838860800, 100663296,
		855638016, 1023410176, 721420288, 285212672, 150994944, 385875968,
		713031680, 562036736, 411041792, 713031680, 763363328, 1031798784,
		1069547520, 331350016, 616562688, 566231040, 88080384, 465567744,
		538968064, 975175680, 920649728, 853540864, 941621248, 497025024,
		808452096, 756023296, 1062207488, 489684992, 605028352, 198180864,
		673710080, 431489024, 381157376, 952631296, 706215936, 898105344,
		1010565120, 1072431104, 258736128, 208928768, 1026818048, 804519936,
		572653568, 540672000, 771883008, 316801024, 531759104, 864944128,
		858980352, 271384576, 453181440, 758317056, 206110720, 954400768,
		715816960, 941195264, 545488896, 550076416, 361594880, 238256128,
		1073725440, 742375424, 817971200, 813154304, 559235072, 590921728,
		536879104, 438312960, 954261504, 417505280, 301998080, 328081408,
		805318656, 1024462848, 340963328, 1009913856, 419434496, 685969408,
		671098880, 565721088, 238651392, 172697600, 897587200, 640919552,
		1006648320, 334244864, 732843008, 297131008, 826291200, 121168896,
		570434048, 976886272, 417426944, 704744960, 169882112, 361637376,
		855651072, 757939456, 609285376, 553894656, 756025600, 1071843072,
		713042560, 429498752, 909831040, 847291520, 127413632, 464754048,
		1069563840, 1073730496, 1068349120, 499194688, 947127616, 486080448,
		538976288, 536877600, 383778848, 954376224, 663894048, 137247648,
		808464432, 268451088, 256901168, 204607536, 676930576, 875760848,
		673720360, 939532728, 783810616, 306915352, 1066773016, 775659528,
		1010580540, 738202604, 460062740, 766893116, 476151092, 856477748,
		572662306, 436222522, 537001998, 536972810, 229785522, 1000343598,
		858993459, 1023421741, 805503019, 805552913, 357112905, 214971443 };
	
	SobolSequence(int dimensions) throws COptQuestException {
		// Counts above six would read past the six columns of each row.
		if (dimensions < 0 || dimensions > 6)
			throw new COptQuestException(-10000, "Number of dimensions must be between 1 and 6");
		this.dimensions = dimensions;
	}

	@Override
	public double[] nextPoint() throws COptQuestException {
		int tailZeros = 0;
		int k = index++;
		// Counts trailing one bits of the index: index 0 selects row 0, 1 selects row 1, 2 (binary
		// 10) row 0, and 3 (binary 11) row 2.
		while (tailZeros <= 30) {
			if ((k & 1) == 0)
				break;
			tailZeros++;
			k = k / 2;
		}
		// There is no row 30, so an index with 30 trailing ones, first reached at 2^30 - 1, ends
		// the sequence.
		if (tailZeros >= 30)
			throw new COptQuestException(-10000, "Sequence Expired!");
		int offset = tailZeros * 6;
		double point[] = new double[dimensions];
		for (int i=0; i<dimensions; i++) {
			state[i] = state[i] ^ directionNumbers[offset+i];
			// Dividing by 2^30 turns the integer state into a fraction.
			point[i] = state[i] / ((double)0x40000000);
		}
		return point;
	}

	@Override
	public double[][] nextPoints(int n) throws COptQuestException {
		// n = 0 returns an empty array; each point advances the shared index and state.
		double[][] points = new double[n][];
		for (int i=0; i<n; i++) {
			points[i] = nextPoint();
		}
		return points;
	}

}
