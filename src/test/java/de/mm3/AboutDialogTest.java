/*
 * Runs the about dialog in a JVM of its own under a German locale, with a PATH folder holding a
 * recording firefox script, then checks the printed labels, the recorded browser call and the exit
 * code.
 */
package de.mm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AboutDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void languageSwitchesTextLabelsAndHomepageWhichOpensAndClosingExitsWithTheCode() throws Exception {
        // The Jvm dialog job closes the dialog only once the firefox script has written bin/calls.
        final File bin = Jvm.recorders( folder.newFolder( "bin" ), "firefox" );
        final Jvm jvm = Jvm.job( bin, new String[]{"-Duser.language=de"}, "dialog", new File( bin, "calls" ).getPath() );
        final String output = jvm.output.toString();
        final int german = output.indexOf( "labels: Homepage http://www.toolmaker-de.example/WebAssistant/ | Englisch (English) | Deutsche Meldung" );
        final int english = output.indexOf( "labels: Homepage http://www.toolmaker-com.example/WebAssistant/ | German (Deutsch) | English message" );

        // The job prints the labels, clicks the language button and prints again, so German must
        // come first.
        assertTrue( output, german != -1 && english > german );
        assertEquals( "firefox\nhttp://www.toolmaker-com.example/WebAssistant/\n", Jvm.calls( bin ) );
        // 130 is the code the dialog job hands to AboutDialog.
        assertEquals( 130, jvm.exitCode );
    }
}
