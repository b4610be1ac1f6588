package de.mm3;

/**
 * Bit flags combined with |. A platform value holds one family bit plus at most one variant bit;
 * e.g. WINDOWS|WINDOWS_NT is 10 and MACINTOSH|MAC_OS_X is 544.
 */
public class Platform {

    /** Andere Betriebssysteme (weder Windows noch Mac) */
    public static final int LINUX_EMULATION = 1 << 4;     // 0000 0000 0001 0000 = 16
    /* MS-Windows */
    public static final int WINDOWS = 1 << 1;   // 0000 0000 0000 0010 = 2
    public static final int WINDOWS_9X = 1 << 2;   // 0000 0000 0000 0100 = 4
    public static final int WINDOWS_NT = 1 << 3;   // 0000 0000 0000 1000 = 8
    public static final int MACINTOSH = 1 << 5;   // 0000 0000 0010 0000 = 32
    public static final int MAC_JVM = 1 << 6;   // 0000 0000 0100 0000 = 64
    public static final int MAC_OS = 1 << 7;   // 0000 0000 1000 0000 = 128
    public static final int MAC_OS_X = 1 << 9;   // 0000 0010 0000 0000 = 512

    /**
     * Stays 0 on a Mac whose mrj.version is missing or not matched below. isWindows and isMac are
     * then both false.
     */
    public static int platform;

    static {
        /* Platform */
        final String platform_name = System.getProperty( "os.name", "" ).toLowerCase();
        /* MS-Windows */

        if( platform_name.startsWith( "windows" ) ) {
            /* Windows 95 / Windows 98 / Windows Millennium */
            if( platform_name.indexOf( "9" ) != -1 || platform_name.indexOf( "me" ) != -1 ) {
                // Any "9" or "me" in the lowercased name selects 9x. Every other Windows name
                // counts as NT.
                platform = WINDOWS | WINDOWS_9X;
            /* Windows NT / Windows 2000 / Windows XP */
            } else {
                platform = WINDOWS | WINDOWS_NT;
            }
        } else if( platform_name.startsWith( "mac os" ) ) {
            /* Version der MRJ */
            try {
                // Uses the first three characters, e.g. "3.3.1" gives 3.3 and the OS X flag. A
                // missing property throws, and the exception is caught.
                final double version = Double.valueOf( System.getProperty( "mrj.version" ).substring( 0, 3 ) ).doubleValue();
                if( version >= 3.1 ) {
                    platform = ( MACINTOSH | MAC_OS_X );

                } else if( version == 2.0 ) {
                    // Matches exactly 2.0 only. Values from 3.0 up to below 3.1, and values below
                    // 2.0, match no branch.
                    platform = ( MACINTOSH | MAC_JVM );

                } else if( version >= 2.1 && version < 3.0 ) {
                    platform = ( MACINTOSH | MAC_OS );
                }
            } catch( Exception ignored ) {
            }
        } else {
            /* andere Betriebssysteme */
            platform = LINUX_EMULATION;
        }

        /* Vereinfachte Pruefung fuer Windows */
        isWindows = (platform & WINDOWS) == WINDOWS;
        /* Vereinfachte Pruefung fuer Mac */
        isMac     = (platform & MACINTOSH) == MACINTOSH;
        /* andere Betriebssysteme: keine weitere Behandlung */
        if( (platform & LINUX_EMULATION) == LINUX_EMULATION ) {
        }
    }

    /** <b>true</b>, wenn das Betriebssystem hier Windows ist. */
    public static final boolean isWindows;
    /** <b>true</b>, wenn das Betriebssystem hier Mac ist. */
    public static final boolean isMac;
}
