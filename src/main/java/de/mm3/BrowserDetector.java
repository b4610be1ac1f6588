/*
 * Detects which browser command is installed by asking which about each candidate in turn, and
 * stores the first hit in Browser.kind. It runs as its own thread, started from Browser's static
 * initializer, so the which processes do not hold up class loading. A static print helper writes
 * to standard output.
 */
package de.mm3;

import java.io.InputStream;
import java.io.OutputStream;

public class BrowserDetector extends Thread {
    public BrowserDetector() {
        super( "" );
    }

    public final void run() {
	    // The order sets the preference: firefox, then mozilla, then konqueror; when none is found
	    // kind becomes NETSCAPE, so after run kind is never -1.
	    if( commandExists("firefox") ) {
			Browser.kind = Browser.FIREFOX;
		} else if( commandExists("mozilla") ) {
			Browser.kind = Browser.MOZILLA;
		} else if( commandExists("konqueror") ) {
			Browser.kind = Browser.KONQUEROR;
		} else {
			// Standard
			Browser.kind = Browser.NETSCAPE;
		}
    }

    /**
     *
     * @param command   Command/Programm, das ausgef\u00fchrt werden soll.
     * @return  <b>true</b>     wenn das Kommando vorhanden ist.
     *          <b>false</b>    wenn das Kommando nicht vorhanden ist.
     */
    private final boolean commandExists( String command ) {
        boolean exists = false;
        Process prozess = null;
        /*
         * "which" prints the path of the command if it can be found.
         */
        final String[] parts = {
            "which",
            // program for the search
            command };
        // Any failure, such as which itself being absent, leaves exists false.
        try {
            prozess = Runtime.getRuntime().exec( parts );
            InputStream inputStream = null;
            try {
                OutputStream outputStream = prozess.getOutputStream();

                if( outputStream != null ) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch( Throwable ignored ) {
            }

            try {
                if( (inputStream = prozess.getInputStream()) != null ) {
                    int zeichen;

                    // Reads until the first byte above 32, skipping spaces and control characters;
                    // output such as "/usr/bin/firefox" counts as found at its '/' (47), while
                    // empty or blank output reaches -1 and stays false.
                    while( (zeichen = inputStream.read()) != -1 ) {
                        if( zeichen > 32 ) {
                            exists = true;
                            break;
                        }
                    }
                    inputStream.close();
                }
            } catch( Throwable ignored ) {
            }

            try {
                InputStream errorStream = prozess.getErrorStream();

                if( errorStream != null ) {
                    errorStream.close();
                }
            } catch( Throwable ignored ) {
            }

            try {
                /* returns only if the Process has ended */
                prozess.waitFor();
                prozess.exitValue();
            } catch( Throwable ignored ) {
            }
        } catch( Throwable ignored ) {
        }

        return exists;
    }

        public static final void print( Object o ) {
            System.out.println( o );
        }
}
