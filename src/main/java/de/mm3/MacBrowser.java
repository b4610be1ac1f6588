/*
 * Opens URLs on Mac through MRJFileUtils; execute is empty, so a named program is never started.
 */
package de.mm3;

import com.apple.mrj.MRJFileUtils;

import java.io.IOException;

public class MacBrowser extends Browser {
    public final void open( String url ) {
        try {
            MRJFileUtils.openURL( url );
        } catch( IOException ignored ) {
        }
    }

    public final void execute( String[] parts ) {
    }
}
