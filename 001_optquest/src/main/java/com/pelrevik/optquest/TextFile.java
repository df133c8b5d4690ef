/*
 * Wraps one text file for reading, truncating writes or appending, or stands in for the console
 * when built with no arguments. The file constructor opens the file at once. Every print method
 * flushes after each write, so output reaches the file immediately.
 */
package com.pelrevik.optquest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

class TextFile implements AutoCloseable {
	private PrintWriter writer = null;
	private BufferedReader reader = null;
	private boolean readable = false;
	
	private String fileName;
	private int mode;
	
	TextFile(String fileName, int mode) {
		this.fileName = fileName;
		this.mode = mode;
		open();
	}
	
	/**
	 * Console instances keep mode 0, so open and close do nothing and all output goes to standard
	 * out.
	 */
	TextFile() {
		console = true;
	}
	

	void open() {
		// Modes outside 1 to 3 leave both streams null.
		if ((mode < MODE_WRITE) || (mode > MODE_READ)) {
			return;
		}
		
		try {
			File file = new File(fileName);
			if (mode == MODE_READ) {
				// An unreadable file leaves reader null, so callers check isReadable before
				// calling readLine.
				if (file.canRead()) {
					readable = true;
					reader = new BufferedReader(new FileReader(fileName));
				} else {
					readable = false;
				}
			} else {
				if (mode == MODE_WRITE) {
					writer = new PrintWriter(new FileOutputStream(file, false));
				} else {
					// mode == MODE_APPEND
					writer = new PrintWriter(new FileOutputStream(file, true), true);
				}
			}
		} catch (FileNotFoundException e) {
			// On failure the stream stays null, and later print calls do nothing.
			SolutionPrinter.logText("File Not Found " + fileName);
		}
	}
	
	/*
	 * Close the TextFile.
	 */
	@Override
	public void close() {
		if (mode == MODE_READ) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if ((mode == MODE_WRITE) || (mode == MODE_APPEND)) {
				if (writer != null) {
					writer.close();
				}
			}
		}
	}

	
	
	/**
	 * The results of delete and mkdirs are ignored, so failures go unreported.
	 */
	static void deleteFile(String fileName) {
		File file = new File(fileName);
		file.delete();
	}

	static void makeDirectories(String dirName) {
		File dirs = new File(dirName);
		dirs.mkdirs();
	}
	
	
	/**
	 * Returns null at end of file or after a logged read error.
	 */
	String readLine() {
		try {
			return reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	boolean isReadable() {
		return readable;
	}
	
	
	void printText(String text) {
		if (console) {
			System.out.print(text);
		} else {
			if (writer != null) {
				writer.print(text);
				writer.flush();
			}
		}
	}
	
	void printTextLine(String text) {
		if (console) {
			System.out.println(text);
		} else {
			if (writer != null) {
				writer.println(text);
				writer.flush();
			}
		}
	}
	
	
	void printInt(int i) {
		if (console) {
			System.out.print(i);
		} else {
			if (writer != null) {
				writer.print(i);
				writer.flush();
			}
		}
	}
	
	void printIntLine(int i) {
		if (console) {
			System.out.println(i);
		} else {
			if (writer != null) {
				writer.println(i);
				writer.flush();
			}
		}
	}
	

	
	void printDouble(double d) {
		if (console) {
			System.out.print(d);
		} else {
			if (writer != null) {
				writer.print(d);
				writer.flush();
			}
		}
	}
	
	void printDoubleLine(double d) {
		if (console) {
			System.out.println(d);
		} else {
			if (writer != null) {
				writer.println(d);
				writer.flush();
			}
		}
	}
	

	static final int MODE_WRITE = 1;
	static final int MODE_APPEND = 2;
	static final int MODE_READ = 3;

	boolean console = false;
}
