/*
 * Launches an external browser on platforms other than Windows and Mac. Loading the class starts a
 * BrowserDetector thread that sets kind. open then picks a command from kind and hands it to a
 * ProcessRunner thread.
 */
package de.mm3;

public class Browser {
    /**
     * Written by the detector thread and stays -1 until detection ends, so an open called earlier
     * falls to the netscape default.
     */
    public static volatile int kind = -1;

    public static final int FIREFOX = 1;
    public static final int MOZILLA = 2;
    public static final int KONQUEROR = 3;
    public static final int NETSCAPE = 4;

    public Browser() {
    }

    public Browser( int i ) {
        this();
    }

    public void open( String adresse ) {
	    switch(kind) {
		    case FIREFOX: {
		        this.execute( new String[]{"firefox",adresse});
		        break;
		    }
		    case MOZILLA: {
		        this.execute( new String[]{"mozilla",adresse});
		        break;
		    }
		    case KONQUEROR: {
		        this.execute( new String[]{"konqueror",adresse});
		        break;
		    }
		    default: {
	            // Standard: "netscape -remote 'openURL(<adresse>)'"
	            this.execute( new String[]{"netscape","-remote", new StringBuffer( 200 ).append("'openURL(").append(adresse).append(")'").toString()} );
            }
	    }
    }

    public void execute( String[] parts ) {
        new ProcessRunner( parts ).start();
    }

	static {

		new BrowserDetector().start();
	}
}
