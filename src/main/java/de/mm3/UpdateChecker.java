package de.mm3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Applies an update archive from lib/ to the working directory when it is newer than the installed
 * library, then removes it. All work happens in the constructor, and failures reach the caller.
 */
public class UpdateChecker {
    /** format of the date "yyyy.MM.dd" (e.g. "2005.05.15") */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy.MM.dd", Locale.ENGLISH );

    public UpdateChecker() throws Throwable {
        // Canonical form of the current working directory. All paths below are relative to it.
        final File basisVerzeichnis = new File( new File( "" ).getCanonicalPath() );
        /* Aktualisierungs-Archiv bestimmen */
        final File aktualisierungsArchiv = new File( basisVerzeichnis, "lib/MM3-WebAssistantUpdate.jar" );
        /* existiert Aktualisierungs-Archiv? */
        if( aktualisierungsArchiv.isFile() ) {
            /* Versionsdaten auslesen und vergleichen */
            final long aktuellerAktualisierungsDatumswert;
            // Extracts only when the update's date is above the fixed lower bound and above the
            // installed library's date. A missing or unreadable library yields -1, so any dated
            // update wins. An update without a parsable version yields -1 and is never applied.
            final long aktuellerDatumswert;
            /* Versionsdaten */
            if( (aktuellerAktualisierungsDatumswert = readManifestVersion( aktualisierungsArchiv )) > 1112565600857L && aktuellerAktualisierungsDatumswert > (aktuellerDatumswert = (new File( basisVerzeichnis, "lib/MM3-WebAssistantLib.jar" )).isFile()
                    /* extract version data */
                    ? readManifestVersion( new File( basisVerzeichnis, "lib/MM3-WebAssistantLib.jar" ) )
                    : -1) ) {
                // An exception here propagates and skips deleting the archive, so the update is
                // tried again on the next start.
                extractArchive( aktualisierungsArchiv, basisVerzeichnis );
            }
            /* Delete or mark for deletion */
            if( !aktualisierungsArchiv.delete() ) {
                // A file that cannot be removed now is removed at VM exit.
                aktualisierungsArchiv.deleteOnExit();
            }
        }
    }

    /**
     * Returns the date value of the "Version:" entry in the manifest of the archive or -1 if there is none.
     *
     * @return the date value of the version of the archive or -1 if no such version exists.
     */
    private final long readManifestVersion( File archiv ) {
        // Any failure, including a missing manifest or an unparsable date, returns -1.
        ZipFile zipFile = null;
        try {
            final ZipEntry zipEintrag = (zipFile = new ZipFile( archiv )).getEntry( "META-INF/MANIFEST.MF" );
            /* Inhalt der MF-Datei einlesen */
            final InputStream inputStream = zipFile.getInputStream( zipEintrag );
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream( 500 );
            final byte[] puffer = new byte[500];
            int anzahl;

            while( (anzahl = inputStream.read( puffer, 0, puffer.length )) != -1 ) {
                outputStream.write( puffer, 0, anzahl );
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            /*
             * Zeichentabelle definieren.
             */
            final String mfDaten = new String( outputStream.toByteArray(), "ISO-8859-1" );
            /* Datumswert bestimmen */
            final StringTokenizer tokenizer = new StringTokenizer( mfDaten, "\n\r" );
            // Lines are split on CR and LF, and empty lines are skipped. The first line starting
            // with "Version:" decides, and its text after those 8 characters is parsed, e.g.
            // "Version: 2005.05.15".
            String zeile;

            while( tokenizer.hasMoreTokens() ) {
                if( (zeile = tokenizer.nextToken()).startsWith( "Version:" ) ) {
                    /* Datumswert erhalten; Achtung: Abhaengig von der verwendeten Zeichentabelle */
                    return dateFormat.parse( zeile.substring( 8 ).trim() ).getTime();
                }
            }
        } catch( Throwable ignored ) {
        } finally {
            if( zipFile != null ) {
                try {
                    zipFile.close();
                } catch( IOException ignored ) {
                }
            }
        }

        /* not available */
        return -1;
    }

    /**
     * Extracts only entries under program/, cache/ and documentation/, stripping that prefix (8, 6
     * or 14 characters). They are written into the base, cache and documentation folders; all
     * other entries are ignored.
     */
    private final void extractArchive( File archiv, File zielVerzeichnis ) throws Throwable {
        final ZipFile zipDatei = new ZipFile( archiv );
        // One 32 KiB copy buffer is reused for all entries.
        final byte[] bytes = new byte[32 * 1024];
        /* Variablen zur Entpackung */
        Throwable fehler = null;
        /* Ordnerstruktur festlegen */
        final File cacheVerzeichnis = new File( zielVerzeichnis, "cache/" );
        final File dokuVerzeichnis = new File( zielVerzeichnis, "documentation/" );
        /* Ordnerstruktur anlegen */
        cacheVerzeichnis.mkdirs();
        dokuVerzeichnis.mkdirs();
        /* Archiv-Daten extrahieren */
        ZipEntry eintrag;
        File verzeichnis;
        String name;

        // A failure while writing a file or repacking the jar is kept, and the last one is
        // rethrown after the loop once the archive is closed, so the remaining entries are still
        // extracted.
        for( Enumeration eintraege = zipDatei.entries(); eintraege.hasMoreElements(); ) {
            eintrag = (ZipEntry) eintraege.nextElement();
            /* Verarbeitung nur nach Prefix-Name */
            name = eintrag.getName();
            /* Hauptprogramm entpacken */
            if( name.startsWith( "program/" ) ) {
                verzeichnis = zielVerzeichnis;
                name = name.substring( 8 );

            /* Cache entpacken */
            } else if( name.startsWith( "cache/" ) ) {
                verzeichnis = cacheVerzeichnis;
                name = name.substring( 6 );

            /* Dokumentation entpacken */
            } else if( name.startsWith( "documentation/" ) ) {
                verzeichnis = dokuVerzeichnis;
                name = name.substring( 14 );

            /* nur die vorgegebenen Elemente entpacken */
            } else {
                continue;
            }

            /* nur Eintraege innerhalb des Zielverzeichnisses entpacken */
            if( !isWithin( verzeichnis, new File( verzeichnis, toPlatformPath( name ) ) ) ) {
                // Skips entries whose resolved path leaves the target folder, e.g. through "../".
                continue;
            }

            /* Verzeichnisse */
            if( eintrag.isDirectory() ) {
                new File( verzeichnis, toPlatformPath( name ) ).mkdirs();
                continue;
            }

            /* Update entpacken */
            if( name.equals( "MM3-WebAssistant.jar" ) ) {
                try {
                    // This jar is rebuilt entry by entry instead of being copied, and always goes
                    // into the base folder.
                    repackJar( zipDatei.getInputStream( eintrag ), new File( zielVerzeichnis, name ) );
                } catch( Throwable throwable ) {
                    fehler = throwable;
                }

                continue;
            }

            /* Weitere Dateien entpacken */
            int index;

            // Creates the parent folders first; e.g. "img/a.png" creates "img/".
            if( (index = name.lastIndexOf( '/' )) != -1 ) {
                new File( verzeichnis, toPlatformPath( name.substring( 0, index + 1 ) ) ).mkdirs();
            }

            /* wenn es eine Datei ist */
            if( name.length() > index + 1 ) {
                // Names ending in '/' have nothing after the last slash and are not written:
                // "img/" has length 4 and index 3.
                try {
                    final InputStream in = zipDatei.getInputStream( eintrag );
                    final OutputStream out = new FileOutputStream( new File( verzeichnis, name ) );

                    try {
                        int bytesRead;

                        while( (bytesRead = in.read( bytes, 0, bytes.length )) != -1 ) {
                            out.write( bytes, 0, bytesRead );
                        }
                    } catch( Exception e ) {
                        fehler = e;
                    }

                    out.flush();
                    out.close();
                    in.close();
                } catch( Exception e ) {
                    fehler = e;
                }
            }
        }

        /* Archiv schliessen */
        zipDatei.close();
        /* Fehler weiterreichen */
        if( fehler != null ) {
            throw fehler;
        }
    }

    /**
     * True only when the canonical path is the base itself or lies below it. Appending the
     * separator stops "/x/cache2" from matching the base "/x/cache". If a path cannot be made
     * canonical, the result is false and the entry is skipped.
     */
    private final boolean isWithin( File base, File file ) {
        try {
            final String basePath = base.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            final String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
            return filePath.equals( basePath ) || filePath.startsWith( prefix );
        } catch( IOException e ) {
            return false;
        }
    }

    /**
     * Turns '/' into the platform separator; e.g. "a/b" becomes "a\b" where the separator is a
     * backslash.
     */
    private final String toPlatformPath( String path ) {
        /* Portables Zeichen (Slash) fuer einen Verzeichnisnamen */
        final char defaultSeparatorChar = '/';
        /* wenn das aktuelle Betriebssystem die standard-Vorgabe nutzt */
        if( defaultSeparatorChar == File.separatorChar ) {
            return path;
        }

        /* andernfalls wird das Standard-Zeichen (Slash) gegen das des aktuellen Betriebssystems getauscht */
        return path.replace( defaultSeparatorChar, File.separatorChar );
    }

    /**
     * Packt eine JAR-Datei Eintrag fuer Eintrag neu.
     *
     * @param in    Eingabe-Stream der Datei, die neu gepackt werden soll.
     * @param outputFile    New JAR file
     */
    private final void repackJar( InputStream in, File outputFile ) throws Throwable {
        // Each entry is copied with its own ZipEntry metadata. Read and close errors inside an
        // entry are swallowed, while errors from getNextEntry or putNextEntry propagate. Both
        // streams are closed either way, and closing the ZipInputStream also closes the caller's
        // stream.
        final ZipInputStream inputStream = new ZipInputStream( in );
        final ZipOutputStream outputStream = new ZipOutputStream( new FileOutputStream( outputFile ) );
        /* Puffer */
        final byte[] puffer = new byte[32 * 1024];
        ZipEntry eintrag;
        int anzahl;

        try {
            while( (eintrag = inputStream.getNextEntry()) != null ) {
                outputStream.putNextEntry( eintrag );
                try {
                    while( (anzahl = inputStream.read( puffer, 0, puffer.length )) != -1 ) {
                        outputStream.write( puffer, 0, anzahl );
                    }
                } catch( Exception ignored ) {
                }

                try {
                    outputStream.flush();
                    outputStream.closeEntry();
                } catch( Exception ignored ) {
                }

                inputStream.closeEntry();
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }
}
