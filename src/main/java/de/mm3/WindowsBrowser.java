package de.mm3;

/**
 * Opens a URL through the Windows shell. The case labels are the combined flag values that
 * Platform assigns: 6 for 9x and 10 for NT.
 */
public class WindowsBrowser extends Browser {
    public final void open( String url ) {
        // A double quote in the URL is percent-encoded, so it cannot end the wrapping below.
        url = url.replaceAll( "\"", "%22" );
        // For any other platform value nothing is opened.
        switch( Platform.platform ) {
            /* Windows 95, 98, Me */
            case Platform.WINDOWS | Platform.WINDOWS_9X: {
                // The URL is wrapped in double quotes so the shell passes it on as one argument.
                this.execute(
                        new String[]{
                            // DOS shell command
                            "command.com",
                            // run the command and terminate
                            "/c",
                            // start the program
                            "start",
                            // URL
                            new StringBuffer( 100 ).append( '\"' ).append(url ).append( '\"' ).toString()} );
                break;
            }
            /* Windows NT, 2K, XP */
            case Platform.WINDOWS | Platform.WINDOWS_NT: {
                /*
                 * "\"\"" title
                 *   *  Title in first quotation marks, if the name of the programm in quotation marks lies.
                 */
                this.execute(
                        new String[]{
                            // CMD-Shell fuer WindowsNT
                            "cmd.exe",
                            // run the command and terminate
                            "/c",
                            // start the program
                            "start",
                            "/i",
                            // title without information
                            "\"\"",
                            // URL
                            new StringBuffer( 100 ).append( '\"' ).append(url ).append( '\"' ).toString()} );
                break;
            }
            /* unbekannt */
            default : {
            }
        }
    }
}
