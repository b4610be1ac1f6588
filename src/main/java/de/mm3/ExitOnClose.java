/*
 * Ends the JVM with the stored exit code as soon as the user closes the window it listens to.
 */
package de.mm3;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitOnClose extends WindowAdapter {
    public int exitCode;

    public ExitOnClose( int exitCode ) {
        this.exitCode = exitCode;
    }

    public final void windowClosing( WindowEvent winEvt ) {
        System.exit( exitCode );
    }
}
