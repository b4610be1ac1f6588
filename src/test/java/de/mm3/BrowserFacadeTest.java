/*
 * Checks which program BrowserFacade.open starts for a URL, by running the Jvm open job in a JVM
 * whose PATH holds only recording scripts and comparing what they wrote.
 */
package de.mm3;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserFacadeTest {
    private static final String URL = "http://localhost/search?q=\"offline\"";
    /**
     * On Windows the URL is wrapped in quotes and its own quotes become %22.
     */
    private static final String QUOTED = "\"http://localhost/search?q=%22offline%22\"";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void namedProgramGetsTheUrlAsItsOnlyArgument() throws Exception {
        assertOpened( "viewer\n" + URL + "\n", "viewer", null, "viewer" );
    }

    @Test
    public void linuxDefaultIsTheFirstBrowserThatWhichFindsElseNetscape() throws Exception {
        // With konqueror and mozilla both on PATH, mozilla is chosen; with only netscape, netscape
        // gets the -remote openURL form.
        assertOpened( "mozilla\n" + URL + "\n", "-", null, "konqueror", "mozilla" );
        assertOpened( "netscape\n-remote\n'openURL(" + URL + ")'\n", "-", null, "netscape" );
    }

    @Test
    public void windowsDefaultIsTheShellThatPlatformsFlagsSay() throws Exception {
        // The fourth job argument replaces os.name: Windows 98 gets command.com, XP gets cmd.exe
        // with /i and an empty title.
        assertOpened( "command.com\n/c\nstart\n" + QUOTED + "\n", "-", "Windows 98", "command.com" );
        assertOpened( "cmd.exe\n/c\nstart\n/i\n\"\"\n" + QUOTED + "\n", "-", "Windows XP", "cmd.exe" );
    }

    private void assertOpened( String expected, String program, String osName, String... recorders ) throws Exception {
        final File bin = Jvm.recorders( folder.newFolder(), recorders );
        final String output = Jvm.job( bin, new String[0], osName == null
                ? new String[]{"open", program, URL}
                : new String[]{"open", program, URL, osName} ).output.toString();
        // The JVM's output is the failure message, so errors show when calls differ.
        assertEquals( output, expected, Jvm.calls( bin ) );
    }
}
