package de.mm3;

/**
 * Stand-in for the main program of lib/MM3-WebAssistantLib.jar, which is not part of this code.
 * WebAssistant starts it by name with the launcher's arguments; it prints them on one line and
 * returns.
 */
public class ProxyOfflineBrowser {
    public ProxyOfflineBrowser( String[] params ) {
        final StringBuffer buffer = new StringBuffer( 100 ).append( "ProxyOfflineBrowser:" );

        for( int i = 0; i < params.length; i++ ) {
            buffer.append( ' ' ).append( params[i] );
        }
        System.out.println( buffer );
    }
}
