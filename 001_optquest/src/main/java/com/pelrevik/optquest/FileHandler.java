/*
 * Wraps one text file, or the console, behind print-style write calls and line reads. The
 * two-argument constructor opens the file at once in one of three modes, while the no-argument
 * constructor sets console mode, so every write goes to System.out and nothing is opened. Read
 * mode opens only when the file is readable and records that for CanAccess; write mode truncates
 * the file and append mode adds to its end. Close releases only the stream that matches the mode.
 */
package com.pelrevik.optquest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

class FileHandler implements AutoCloseable {
     FileHandler(String fileName, int AccessMode) {
    	 m_bConsole = false;
         m_FileName = fileName;
         m_AccessMode=AccessMode;
         open();
     }
     FileHandler() {
    	 m_bConsole = true;
     } 
     
     void open() {
        // Modes other than WRITE (1), APPEND (2) and READ (3) leave both streams null, so later
        // writes do nothing.
        if (m_AccessMode<WRITE || m_AccessMode > READ)
                 return;
        try {
                File fd = new File(m_FileName);
                if (m_AccessMode == READ) {
                 	if (fd.canRead()) {
                 		m_Access = true;
                 		m_Reader = new BufferedReader(new FileReader(m_FileName));
                 	}
                	else
                		m_Access = false;
            	}
            	else if(m_AccessMode==WRITE)
                m_Writer = new PrintWriter(
                   new FileOutputStream(fd, false));
            	else
                  m_Writer = new PrintWriter(
                  new FileOutputStream(fd, true), true);
           }
           catch (FileNotFoundException f) {
        	   // The writer then stays null, so write calls skip silently instead of throwing.
        	   DebugTrace.println("File Not Found " + m_FileName);
           }
     }  

     @Override
     public void close() {
	       
    	// A console handler keeps mode 0, so neither branch runs and System.out is left open.
    	if (m_AccessMode == READ) {
    		if(m_Reader!= null) {
 			   try {
					m_Reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	else if (m_AccessMode == WRITE || m_AccessMode == APPEND) {
			if (m_Writer != null) {
				m_Writer.close();
			}
    	}
     }
     static void Delete(String filePath)    {
	  File fPass = new File(filePath);
	  fPass.delete();
     }
     static void MakeDirs(String dirPath)   {
	  File dir = new File(dirPath);
	  dir.mkdirs();
     }
     boolean CanAccess()   	{  return m_Access;   }
     
     /**
      * Expects a READ handler for which CanAccess() is true; returns null at end of file or after
      * an IOException.
      */
     String readLine()    {
    	String line; 
    				try {
						line = m_Reader.readLine();
						return line;
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
 	return null;
     }
     
     void write(String str) {
    	 if (m_bConsole) {
    		 System.out.print(str);
    		 return;
    	 }
		if (m_Writer != null) {
			m_Writer.print(str);
			// Flushing after every print keeps the file current even if close is never called.
			m_Writer.flush();
		}
     }
     void writeLine(String str) {
    	 if (m_bConsole) {
    		 System.out.println(str);
    		 return;
    	 }
		if (m_Writer != null) {
			m_Writer.println(str);
			m_Writer.flush();
		}
     }
     void write(double arg) {
    	 if (m_bConsole) {
    		 System.out.print(arg);
    		 return;
    	 }
		if (m_Writer != null) {
			m_Writer.print(arg);
			m_Writer.flush();
		}
     }
     void writeLine(double arg) {
    	 if (m_bConsole) {
    		 System.out.println(arg);
    		 return;
    	 }
		if (m_Writer != null) {
			m_Writer.println(arg);
			m_Writer.flush();
		}
     }
     void write(int arg) {
    	 if (m_bConsole) {
    		 System.out.print(arg);
    		 return;
    	 }
		if (m_Writer != null) {
			m_Writer.print(arg);
			m_Writer.flush();
		}
     }
     void writeLine(int arg) {
    	 if (m_bConsole) {
    		 System.out.println(arg);
    		 return;
    	 }
		if (m_Writer != null) {
			m_Writer.println(arg);
			m_Writer.flush();
		}
     }
     static final int      WRITE = 1;
    static final int APPEND = 2;
    static final int      READ  = 3;
     private String m_FileName;
     private int m_AccessMode;
     private PrintWriter 		m_Writer = null;
     private  BufferedReader 	m_Reader = null;
     private boolean            m_Access = false;
     boolean m_bConsole = false;
     
}
