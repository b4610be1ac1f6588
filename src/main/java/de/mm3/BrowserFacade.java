/*
 * Chooses one Browser subclass for the platform once, at class load, and opens a URL either with a
 * given program or with that browser's own open.
 */
package de.mm3;

public class BrowserFacade {
	public static Browser browser;

	static {
		if( Platform.isWindows ) {
			browser = new WindowsBrowser();
		} else if( Platform.isMac ) {
			browser = new MacBrowser();
		} else {
			browser = new Browser( 0 );
		}
	}

	public static void open( String programm, String url ) {
		if( programm != null && programm.length() > 0 ) {
			browser.execute( new String[]{programm, url} );

		} else {
			browser.open( url );
		}
	}
}
