/*
 * Launcher that checks the Java version, applies a pending update and then starts the main program
 * by reflection. main first sets Mac display properties, then requires specification 1.4 or later;
 * on success it runs UpdateChecker and then the de.mm3.ProxyOfflineBrowser constructor. Each
 * failure path opens a modal AboutDialog whose closing ends the JVM: showUpdateError and
 * showStartError with exit code 130, showJavaError with exit code 1. Each dialog gets two message
 * texts, English at index 0 and German at index 1, matching AboutDialog's language index.
 */
package de.mm3;

import java.util.Hashtable;

public class WebAssistant {
    /**
     * The Mac properties are set before any AWT class is used, inside the outer try, so a refused
     * setProperty also ends in showJavaError.
     */
    public static void main( String[] params ) {
        /* Mac-Unterstuetzung bei der Darstellung */
        try {
            /* Mac: Programmname im Apple-Menue */
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "MM3-WebAssistant");
            /* Mac: Menueleiste am oberen Bildschirmrand */
            System.setProperty("apple.laf.useScreenMenuBar", "true" );
            /* Mac: Brushed Look */
            System.setProperty("apple.awt.brushMetalLook", "true");

            /* Groesse der benutzten Java-Version fuer die Pruefung */
            String specVersion = System.getProperty( "java.specification.version" );

            // A null property skips the whole check and falls through to showJavaError.
            if( specVersion != null ) {
                int index = -1;
                int specMajor = 0;
                int specMinor = 0;

                // Splits at the first dot: "1.4" gives major 1 and minor 4, while "11" has no dot
                // and gives major 11 with minor 0. A part that is not a plain integer makes
                // parseInt throw, and the outer catch then leads to showJavaError.
                if( (index = specVersion.indexOf( '.' )) != -1 ) {
                    specMajor = Integer.parseInt( specVersion.substring( 0, index ) );
                    specMinor = Integer.parseInt( specVersion.substring( index + 1 ) );
                } else {
                    specMajor = Integer.parseInt( specVersion );
                }

                // Accepts 1.4 and later: "1.4" and "11" pass, while "1.3" fails and ends in
                // showJavaError.
                if( specMajor > 1 || (specMajor == 1 && specMinor >= 4) ) {
                    /* Aktualisieren */
                    try {
                        // The constructor does all of the update work. Any Throwable it raises
                        // shows the update dialog, which is modal, so closing it exits with code
                        // 130 and the main program is not started.
                        new UpdateChecker();
                    } catch( Throwable throwable ) {
                        /*
                         * Fehlermeldung, wenn die Aktualisierung fehlgeschlagen ist.
                         */
                        showUpdateError();
                    }
                    /* Hauptprogramm */
                    try {
                        // The class is looked up by name and built through its String[]
                        // constructor. params is wrapped in an Object[] so the array reaches the
                        // constructor as one argument instead of being spread over newInstance's
                        // varargs. A missing class, a missing constructor or an exception in the
                        // constructor ends in showStartError.
                        Class.forName(
                                "de.mm3.ProxyOfflineBrowser"
                        ).getConstructor(
                                String[].class).newInstance(
                                new Object[]{params}
                        );
                        // Returning here keeps a successful start away from showJavaError below.
                        return;
                    } catch( Throwable ignored ) {
                        /*
                         * Fehlermeldung, wenn das Hauptprogramm nicht gestartet werden konnte.
                         */
                        showStartError();
                    }
                }
            }
        } catch( Throwable ignored ) { // wenn das zuvor nicht geklappt hat
        }
        // Reached when the version is missing or too low, or when anything in the try above throws
        // outside the inner catches.
        showJavaError();
    }

    /**
     * Builds the Java version dialog text from system properties and shows it with exit code 1.
     */
    private static void showJavaError() {
        String aktuelleVersion = "";
        final StringBuffer buffer = new StringBuffer( 100 );
        /*
         * Aktuell benutzte Version ermitteln
         */
        final Hashtable systemEigenschaften = System.getProperties();

        // Collects up to three lines, vendor, VM name and version, each only when its property is
        // present; for example, vendor V, name N and version 1.3.1 give "V\r\nN\r\nVersion:
        // 1.3.1".
        if( systemEigenschaften != null ) {
            String vmVendor;
            // An absent or blank java.vm.vendor falls back to java.vendor.
            if( (vmVendor = (String) systemEigenschaften.get( "java.vm.vendor" )) == null
                    || vmVendor.trim().length() == 0 ) {
                vmVendor = (String) systemEigenschaften.get( "java.vendor" );
            }

            if( vmVendor != null ) {
                buffer.append( vmVendor.trim() ).append( "\r\n" );
            }

            final String vmName;
            if( (vmName = (String) systemEigenschaften.get( "java.vm.name" )) != null ) {
                buffer.append( vmName.trim() ).append( "\r\n" );
            }

            final String versionsNummer;
            if( (versionsNummer = (String) systemEigenschaften.get( "java.version" )) != null ) {
                buffer.append( "Version: " ).append( versionsNummer.trim() );
            }
        }

        aktuelleVersion = buffer.toString();

        // Exit code 1 is passed on to ExitOnClose, and the same version text is placed into both
        // the English and the German message.
        new AboutDialog(
                1, new String[]{
                    new StringBuffer( 1000
                    ).append(
                    "\r\nMM3-WebAssistant - Proxy Offline Browser needs the\r\n" +
                            "Java 2 of the version 1.4 or higher.\r\n" +
                            "\r\n" +
                            "However, the following version was used:\r\n" ).append(
                            aktuelleVersion ).append(
                            "\r\n" +
                                    "\r\n" +
                                    "This can have the following reason:\r\n" +
                                    "- The needed version isn't available.\r\n" +
                                    "   Please, install these.\r\n" +
                                    "\r\n" +
                                    "   You can download a free version with the link:\r\n" +
                                    "   http://www.toolmaker-de.example/WebAssistant/professional/en/downloadJava.html\r\n" +
                                    "\r\n" +
                                    "- The needed version isn't defined as default.\r\n" +
                                    "   Please define the environment variable in the batch-file\r\n" +
                                    "   MM3-WebAssistant.bat or MM3-WebAssistant.sh\r\n" +
                                    "   and use the batch file."
                    ).toString(), new StringBuffer( 1000
                    ).append(
                    "\r\nMM3-WebAssistant - Proxy Offline Browser ben\u00f6tigt\r\n" +
                            "Java der Version 1.4 oder h\u00f6her.\r\n" +
                            "\r\n" +
                            "Es wurde aber folgende Version verwendet:\r\n" ).append(
                            aktuelleVersion ).append(
                            "\r\n" +
                                    "\r\n" +
                                    "Dies kann folgenden Grund haben:\r\n" +
                                    "- Die ben\u00f6tigte Version ist nicht vorhanden: \r\n" +
                                    "   Bitte installieren Sie diese.\r\n" +
                                    "\r\n" +
                                    "   Kostenlose Bezugsm\u00f6glichkeiten finden Sie unter:\r\n" +
                                    "   http://www.toolmaker-de.example/WebAssistant/professional/de/downloadJava.html\r\n" +
                                    "\r\n" +
                                    "- Die ben\u00f6tigte Version ist nicht als Standard definiert.\r\n" +
                                    "   Bitte passen Sie die Skript-Datei\r\n" +
                                    "   MM3-WebAssistant.bat oder MM3-WebAssistant.sh\r\n" +
                                    "   an und benutzen diese."
                    ).toString()} );
    }

    /**
     * Shown when the main program cannot be constructed; closing it exits with code 130.
     */
    private static void showStartError() {
        new AboutDialog(
                130, new String[]{
                    "\r\n" +
                    "MM3-WebAssistant - couldn't be started.\r\n" +
                    "\r\n" +
                    "\r\n" +
                    "You most likely have changed the presupposed structure.\r\n" +
                    "\r\n" +
                    "Please download the MM3-WebAssistant newly.\r\n" +
                    "\r\n" +
                    "Save the folder config before!\r\n" +
                    "\r\n" +
                    "Copy this folder back after the installation.\r\n" +
                    "The previous settings are then used.",
                    "\r\n" +
                    "MM3-WebAssistant konnte nicht gestartet werden.\r\n" +
                    "\r\n" +
                    "\r\n" +
                    "Voraussichtlich haben Sie die vorausgesetzte Struktur ver\u00e4ndert.\r\n" +
                    "\r\n" +
                    "Bitte laden Sie den MM3-WebAssistant neu.\r\n" +
                    "\r\n" +
                    "Sichern Sie zuvor den Ordner config !\r\n" +
                    "\r\n" +
                    "Nach der Installation kopieren Sie diesen Ordner wieder zur\u00fcck.\r\n" +
                    "Die bisherigen Einstellungen werden dann genutzt."} );
    }

    /**
     * Shown when UpdateChecker throws; closing it exits with code 130, the same code as the start
     * error.
     */
    private static void showUpdateError() {
        new AboutDialog(
                130, new String[]{
                    "\r\n" +
                    "MM3-WebAssistant - couldn't be updated.\r\n" +
                    "\r\n" +
                    "\r\n" +
                    "Please download the MM3-WebAssistant newly.\r\n" +
                    "\r\n" +
                    "Save the folder config before!\r\n" +
                    "\r\n" +
                    "Copy this folder back after the installation.\r\n" +
                    "The previous settings are then used.",
                    "\r\n" +
                    "MM3-WebAssistant konnte nicht aktualisiert werden.\r\n" +
                    "\r\n" +
                    "\r\n" +
                    "Bitte laden Sie den MM3-WebAssistant neu.\r\n" +
                    "\r\n" +
                    "Sichern Sie zuvor den Ordner config !\r\n" +
                    "\r\n" +
                    "Nach der Installation kopieren Sie diesen Ordner wieder zur\u00fcck.\r\n" +
                    "Die bisherigen Einstellungen werden dann genutzt."} );
    }
}
