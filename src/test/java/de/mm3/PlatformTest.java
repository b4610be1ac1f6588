/*
 * Runs the Jvm platform job with each os.name, and once an mrj.version, and compares the
 * Platform.platform value it prints.
 */
package de.mm3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlatformTest {
    @Test
    public void osNameAndMrjVersionGiveTheFlags() throws Exception {
        assertPlatform( 6, "-Dos.name=Windows 98" );
        assertPlatform( 10, "-Dos.name=Windows XP" );
        assertPlatform( 544, "-Dos.name=Mac OS X", "-Dmrj.version=3.3.1" );
        assertPlatform( 0, "-Dos.name=Mac OS X" );
        assertPlatform( 16, "-Dos.name=Linux" );
    }

    private static void assertPlatform( int expected, String... options ) throws Exception {
        // bin is null, so the job runs in the current folder with the inherited PATH.
        assertEquals( "platform " + expected, Jvm.job( null, options, "platform" ).output.toString().trim() );
    }
}
