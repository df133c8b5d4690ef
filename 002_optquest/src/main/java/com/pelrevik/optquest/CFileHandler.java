package com.pelrevik.optquest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Container object for read/write file functions.
 */
public class CFileHandler {

	/**
	 * Opens the file for writing
	 * with overwrite capability. 
	 */
	public static final int WRITE = 1;
	public static final int APPEND = 2;
	public static final int READ = 3;
	/**
	 * Open a file
	 * @param fileName	the name of the file
	 * @param mode		the mode of access
	 */	
	public CFileHandler(String fileName, int mode) {
		// A file handler never writes to the console. If opening failed, its writer stays null and
		// every write is silently skipped.
		useConsole = false;
		this.fileName = fileName;
		this.mode = mode;
		open();
	}
	
	/**
	 * Create a handler that writes to the console.
	 */	
	public CFileHandler() {
		// The console handler has no file name and its mode stays 0. That value matches no branch,
		// so open() and close() do nothing for it.
		useConsole = true;
	}

	
	/**
	 * Open the file to use.
	 */
	public void open() {		
		//If the mode is incorrect type, just return
		if (mode < 1  || mode > 3)
			return;
		
		// A missing or unopenable file is only reported on standard output, never thrown. APPEND
		// also turns on autoflush, while WRITE relies on the explicit flush in each write method.
		try {
			File f = new File(fileName);	
			//If reading, verify permissions
			if (mode == READ) {
				// accessible is only ever set in READ mode. For WRITE and APPEND, CanAccess()
				// stays false even when the stream opened.
				if (f.canRead()) {
					accessible = true;	
					reader = new BufferedReader(new FileReader(fileName));
				}
				else {
					accessible = false;
				}
			}
			//If mode set to WRITE
			else if (mode == WRITE) {
				//Need right output stream
				writer = new PrintWriter(new FileOutputStream(f,false));
			}
			//Else APPEND
			else {
				//Need right output stream
				writer = new PrintWriter(new FileOutputStream(f,true),true);
			}					
		} catch (FileNotFoundException fnf) {
			System.out.println("File Not Found " + fileName);
		}		
	}
	
	/**
	 * Close the file want to use.
	 */
	public void close() {
		if (mode == READ) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		else if (mode == WRITE || mode == APPEND) {
			if (writer != null) {
				writer.close();
			}
		}
	}		
	
	/**
	 * Remove a file
	 * @param fileName name of file to remove
	 */
	static public void Delete(String fileName) {
		File f = new File(fileName);
		// The boolean result is ignored, so a missing file or a failed delete goes unreported.
		f.delete();
	}	
	
	/**
	 * ensure a directory is created
	 * @param fileName name of the directory to create
	 */
	static public void MakeDirs(String fileName) {
		File f = new File(fileName);
		// Existing directories are left as they are, and a failure to create them is not reported.
		f.mkdirs();
	}
	
	/**
	 * Is the file accessible?
	 * @return true if accessible
	 */
	public boolean CanAccess() {
		return accessible;
	}

	/**
	 * Read line of file
	 * @return line
	 */
	public String readLine() {
		String line = null;				
		
		try {
			// Returns null at end of file. A read error is printed and also gives null, so callers
			// cannot tell the two apart.
			line = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return line;	
	}		
	
	/**
	 * Write text to file.
	 * @param s text to write to file
	 */
	public void write(String s) {
		if (useConsole) {
			System.out.print(s);
		}
		else if (writer != null) {
			writer.print(s);
			// Each write flushes at once, so the text reaches the file even if close() is never
			// called.
			writer.flush();
		}
	}
	
	/**
	 * Write line of text to file.
	 * @param s text to write to file
	 */
	public void writeLine(String s) {
		if (useConsole) {
			System.out.println(s);
		}
		else if (writer != null) {
			writer.println(s);
			writer.flush();
		}
	}

	/**
	 * Write text to file.
	 * @param d value to write to file
	 */
	public void write(double d) {
		if (useConsole) {
			System.out.print(d);
		}
		else if (writer != null) {
			writer.print(d);
			writer.flush();
		}
	}

	/**
	 * Write line of text to file.
	 * @param d value to write to file
	 */
	public void writeLine(double d) {
		if (useConsole) {
			System.out.println(d);
		}
		else if (writer != null) {
			writer.println(d);
			writer.flush();
		}
	}	
	
	/**
	 * Write text to file.
	 * @param i value to write to file
	 */
	public void write(int i) {
		if (useConsole) {
			System.out.print(i);
		}
		else if (writer != null) {
			writer.print(i);
			writer.flush();
		}
	}
	
	/**
	 * Write line of text to file.
	 * @param i value to write to file
	 */
	public void writeLine(int i) {
		if (useConsole) {
			System.out.println(i);		
		}
		else if (writer != null) {
			writer.println(i);
			writer.flush();
		}
	}	
	
	private PrintWriter writer = null;
	private BufferedReader reader = null;
	private String fileName;
	private int mode;
	private boolean accessible = false;	
	
	boolean useConsole = false;
}
