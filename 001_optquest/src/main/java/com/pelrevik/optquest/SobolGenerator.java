/*
 * Produces Sobol low-discrepancy points in [0,1) per dimension, using direction numbers read from
 * a bundled text resource. The nested SobolDirections builds a table of 52-bit direction numbers:
 * dimension 0 gets single-bit entries, and each later dimension is built from a resource line
 * giving its degree, a polynomial value and its initial values. nextPoint XORs one direction
 * number into each coordinate's state per call. The constructor discards the first point, which is
 * all zeros.
 */
package com.pelrevik.optquest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

public class SobolGenerator implements SequenceGenerator {
	SobolDirections directions;

	private static class SobolDirections {
		private static final int bitCount = 52;
		/**
		 * 2^52 turns a 52-bit integer state into a double in [0,1) without rounding.
		 */
		private static final double scale = Math.pow(2.0, (double)bitCount);
		private static final String resourcePath = "/new-joe-kuo-6.21201";
		private static final String charsetName = "US-ASCII";

		private final int dimensions;
		private final long[][] directionNumbers;
		private int index = 0;
		private final long[] state;

		public SobolDirections(int dimcount) throws IOException {
			InputStream stream = getClass().getResourceAsStream(resourcePath);
			dimensions = dimcount;
			directionNumbers = new long[dimcount][bitCount+1];
			state = new long[dimcount];
			readDirectionNumbers(stream);
		}

		private int readDirectionNumbers(InputStream stream) throws IOException {
			// Number the bits from 1 (leftmost) to 52 (rightmost)
			for (int j = 1; j <= bitCount; j++) {
				// Dimension 0 sets only bit j, counted from the left, so its entries are 2^51,
				// 2^50, down to 1.
				directionNumbers[0][j] = 1L << (bitCount-j);
			}

			Charset charset = Charset.forName(charsetName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));

			int d = -1;
			try {
				// The first line is read and dropped as a header.
				String line = reader.readLine();
				int dim = 1;

				while ((line = reader.readLine()) != null) {
					StringTokenizer tokenizer = new StringTokenizer(line, " ");
					try {
						d = Integer.parseInt(tokenizer.nextToken());
						// Only lines for dimensions 2 through the requested count are used. dim
						// counts the rows built, so the line for dimension d fills row d-1 when
						// the lines come in order.
						if (d>=2 && d<=dimensions) {
							int degree = Integer.parseInt(tokenizer.nextToken());
							int p = Integer.parseInt(tokenizer.nextToken());

							int[] initialDirections = new int[degree+1];
							for (int i = 1; i <= degree; i++) {
								initialDirections[i] = Integer.parseInt(tokenizer.nextToken());
							}

							buildDirectionRow(dim++, p, initialDirections);
						}
						if (d>dimensions) {
							break;
						}
					} catch(Exception ex) {
						// Any parse failure stops reading and returns 0; rows not yet built keep
						// their zero entries, and the constructor ignores this return value.
						d = 0;
						break;
					}
				}
			} finally {
				reader.close();
			}
			return d;
		}

		private void buildDirectionRow(int dim, int p, int[] initialDirections) {
			final int rowIndex = dim;
			final int s = initialDirections.length - 1;

			// Initialize first "s" entries
			for (int i = 1; i <= s; i++) {
				// Each initial value m_i is shifted so that its bit i, counted from the left,
				// lines up inside the 52-bit word.
				directionNumbers[rowIndex][i] =  (long)initialDirections[i] << (bitCount-i);
			}

			// Recurrence
			for (int i = s+1; i <= bitCount; i++) {
				// Recurrence v_i = v_(i-s) xor (v_(i-s) >> s), then XOR with v_(i-k) wherever bit
				// s-1-k of p is set.
				directionNumbers[rowIndex][i] = directionNumbers[rowIndex][i-s] ^
					(directionNumbers[rowIndex][i-s] >> s);
				for (int k = 1; k <= s - 1; k++) {
					directionNumbers[rowIndex][i] ^= (((p >> (s - 1 - k)) & 1) *
													  directionNumbers[rowIndex][i-k]);
				}
			}
		}

		public double[] nextPoint() {
			double[] point = new double[dimensions];

			if (this.index == 0) {
				index++;
				return point;
			}

			// Position (1-based) of the rightmost zero bit of index - 1
			int c = 1;
			int value = this.index - 1;
			while ((value & 1) == 1) {
				value >>= 1;
				c++;

			}

			// Update each coordinate with the selected direction number
			for (int i = 0; i < dimensions; i++) {
				this.state[i] = this.state[i] ^ directionNumbers[i][c];
				// The state never exceeds 52 bits, so dividing by scale gives a value below 1.
				point[i] = (double)this.state[i] / scale;
			}

			index++;

			return point;
		}
	}

	public SobolGenerator(int dimensions) throws COptQuestException {
		if (dimensions<1 || dimensions>21202) {
			 throw new COptQuestException(-10000, "Number of dimensions must be between 1 and 21202");
		}

		try {
			directions = new SobolDirections(dimensions);
			// Consumes the all-zero point at index 0, so the first point a caller gets is the next
			// one.
			nextPoint();
		} catch(Exception ex) {
			// Any failure, including a missing resource (which gives a null stream), is reported
			// as one COptQuestException without the cause.
			throw new COptQuestException(-10000, "Can't create Sobol Generator");
		}
	}

	@Override
	public double[] nextPoint() throws COptQuestException {
		return directions.nextPoint();
	}

	@Override
	public double[][] nextPoints(int count) throws COptQuestException {
		// Each row is a new array from nextPoint; a count of 0 returns an empty array.
		double[][] points = new double[count][];
		for (int i = 0; i < count; i++) {
			points[i] = nextPoint();
		}
		return points;
	}

}
