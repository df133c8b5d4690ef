/*
 * Static sink for exception log lines: println writes to the stream given to setLogStream and
 * silently discards everything until one is set.
 */
package com.pelrevik.optquest;

import java.io.OutputStream;
import java.io.PrintStream;

public class COptQuestExceptionLogger {
	static PrintStream stream = null;

	public static void setLogStream(OutputStream outputStream) {
		stream = new PrintStream(outputStream);
	}

	public static void println(String s) {
		if (stream != null) {
			stream.println(s);
		}
	}
}
