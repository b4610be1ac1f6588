package de.mm3;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts a JVM of its own, and is the main class of the jobs that need one
 * (Platform and the browser choice are read once per JVM, the dialog ends its JVM).
 */
public class Jvm {
    public static final File CLASSES = new File( "target/classes" ).getAbsoluteFile();
    public static final String CLASS_PATH = new File( "target/test-classes" ).getAbsolutePath() + File.pathSeparator + CLASSES;

    /** standard output and error */
    public final StringBuffer output = new StringBuffer();
    /** -1 when the JVM was stopped */
    public int exitCode = -1;

    /**
     * Runs java with the arguments in dir, with PATH set to path unless null, until it ends, or
     * stops it once its output holds until (60 s at most).
     */
    public static Jvm run( File dir, String path, String until, String... arguments ) throws Exception {
        final List<String> command = new ArrayList<String>();
        command.add( System.getProperty( "java.home" ) + "/bin/java" );
        command.addAll( Arrays.asList( arguments ) );
        final ProcessBuilder builder = new ProcessBuilder( command ).directory( dir ).redirectErrorStream( true );
        if( path != null ) {
            builder.environment().put( "PATH", path );
        }
        final Process process = builder.start();
        final Jvm jvm = new Jvm();
        final Thread reader = new Thread( () -> {
            try( InputStream in = process.getInputStream() ) {
                final byte[] buffer = new byte[4096];
                int count;
                while( (count = in.read( buffer )) != -1 ) {
                    jvm.output.append( new String( buffer, 0, count, StandardCharsets.UTF_8 ) );
                }
            } catch( Exception ignored ) {
            }
        } );
        reader.start();
        final long end = System.currentTimeMillis() + 60000;
        while( System.currentTimeMillis() < end && (until == null || jvm.output.indexOf( until ) == -1) ) {
            if( process.waitFor( 50, TimeUnit.MILLISECONDS ) ) {
                jvm.exitCode = process.exitValue();
                break;
            }
        }
        process.destroyForcibly().waitFor();
        reader.join();
        return jvm;
    }

    /** Runs a job of this class in a JVM of its own with the options, with PATH set to bin unless null. */
    public static Jvm job( File bin, String[] options, String... arguments ) throws Exception {
        final List<String> command = new ArrayList<String>( Arrays.asList( options ) );
        command.addAll( Arrays.asList( "-cp", CLASS_PATH, Jvm.class.getName() ) );
        command.addAll( Arrays.asList( arguments ) );
        return run( bin == null ? new File( "." ) : bin, bin == null ? null : bin.getPath(), null, command.toArray( new String[0] ) );
    }

    /**
     * Makes bin a folder for PATH with `which` and a script for each name that records its name
     * and arguments, one a line, in bin/calls.
     */
    public static File recorders( File bin, String... names ) throws Exception {
        bin.mkdirs();
        Files.createSymbolicLink( new File( bin, "which" ).toPath(), new File( "/usr/bin/which" ).toPath() );
        for( String name : names ) {
            final File script = new File( bin, name );
            Files.write( script.toPath(), "#!/bin/sh\nprintf '%s\\n' \"${0##*/}\" \"$@\" > \"${0%/*}/calls\"\n".getBytes( StandardCharsets.UTF_8 ) );
            script.setExecutable( true );
        }
        return bin;
    }

    /** What the recorders in bin were called with, or null. */
    public static String calls( File bin ) throws Exception {
        final File calls = new File( bin, "calls" );
        return calls.isFile() ? new String( Files.readAllBytes( calls.toPath() ), StandardCharsets.UTF_8 ) : null;
    }

    /**
     * The jobs: "platform"; "open PROGRAM URL [OS-NAME]" (PROGRAM "-" for none); "dialog CALLS",
     * which clicks through the dialog and closes it once the file CALLS exists; "java VERSION",
     * WebAssistant.main under that specification version; "update", UpdateChecker, then the files
     * that the JVM still holds open.
     */
    public static void main( String[] args ) throws Throwable {
        if( args[0].equals( "platform" ) ) {
            System.out.println( "platform " + Platform.platform );

        } else if( args[0].equals( "open" ) ) {
            if( args.length > 3 ) {
                // JDK 17 chooses how to start processes from os.name at the first start
                Runtime.getRuntime().exec( new String[]{"which", "which"} ).waitFor();
                System.setProperty( "os.name", args[3] );
            }
            detectBrowser();
            BrowserFacade.open( args[1].equals( "-" ) ? null : args[1], args[2] );

        } else if( args[0].equals( "dialog" ) ) {
            new Thread( () -> new AboutDialog( 130, new String[]{"English message", "Deutsche Meldung"} ) ).start();
            AboutDialog dialog = null;
            while( dialog == null || !dialog.isShowing() ) {
                Thread.sleep( 20 );
                for( Window window : Window.getWindows() ) {
                    if( window instanceof AboutDialog ) {
                        dialog = (AboutDialog) window;
                    }
                }
            }
            printLabels( dialog );
            click( dialog.languageButton );
            printLabels( dialog );
            detectBrowser();
            click( dialog.homepageButton );
            while( !new File( args[1] ).isFile() ) {
                Thread.sleep( 20 );
            }
            Thread.sleep( 200 );
            dialog.getToolkit().getSystemEventQueue().postEvent( new WindowEvent( dialog, WindowEvent.WINDOW_CLOSING ) );

        } else if( args[0].equals( "java" ) ) {
            System.setProperty( "java.specification.version", args[1] );
            WebAssistant.main( new String[0] );

        } else if( args[0].equals( "update" ) ) {
            new UpdateChecker();
            for( File descriptor : new File( "/proc/self/fd" ).listFiles() ) {
                System.out.println( "open: " + descriptor.getCanonicalPath() );
            }
        }
    }

    /** Starts BrowserDetector and waits for it: until then open takes the default branch. */
    private static void detectBrowser() throws Exception {
        if( BrowserFacade.browser != null ) {
            while( Browser.kind == -1 ) {
                Thread.sleep( 10 );
            }
        }
    }

    private static void printLabels( AboutDialog dialog ) {
        System.out.println( "labels: " + dialog.homepageButton.getLabel() + " | " + dialog.languageButton.getLabel() + " | " + dialog.textArea.getText() );
    }

    private static void click( Button button ) throws Exception {
        EventQueue.invokeAndWait( () -> button.dispatchEvent( new ActionEvent( button, ActionEvent.ACTION_PERFORMED, button.getLabel() ) ) );
    }
}
