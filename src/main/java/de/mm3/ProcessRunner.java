/*
 * Runs one external command on its own thread so the caller does not wait for it. The thread
 * closes the child's input, output and error streams without reading them, then waits for the
 * child to end. Every failure, including a command that cannot be started, is swallowed.
 */
package de.mm3;

import java.io.InputStream;
import java.io.OutputStream;

public class ProcessRunner extends Thread {
    public String[] parts;

    public ProcessRunner( String[] parts ) {
        super("");

        this.parts = parts;
    }

    public final void run() {
        try {
			Process prozess = Runtime.getRuntime().exec( parts );

			try {
				// close the streams of the process
				OutputStream outputStream = prozess.getOutputStream();

				if( outputStream != null ) {
					// writing of all pending data
					outputStream.flush();
					// finish connection
					outputStream.close();
				}
			} catch( Throwable ignored ) {
			}

			try {
				InputStream inputStream = prozess.getInputStream();

				if( inputStream != null ) {
					inputStream.close();
				}
			} catch( Throwable ignored ) {
			}

			try {
				InputStream inputStream = prozess.getErrorStream();

				if( inputStream != null ) {
					inputStream.close();
				}
			} catch( Throwable ignored ) {
			}

            // wait for the process to end
            try {
                // waitFor blocks only this thread; the exit value is fetched and dropped.
                prozess.waitFor();
                prozess.exitValue();
            } catch( Throwable ignored ) {
            }

        } catch( Throwable ignored ) {
        }
    }
}
