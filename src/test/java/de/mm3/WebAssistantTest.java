/*
 * Copies the built launcher and library jars into a temporary installation folder before each
 * test, then starts them in JVMs of their own via Jvm.run and checks output, exit code and files
 * left behind. Update tests drop a zip, made by zip with a Version manifest line, at
 * lib/MM3-WebAssistantUpdate.jar; the launcher is expected to unpack a newer one and delete it,
 * delete an older one, or keep it and show a message when unpacking fails. ProxyOfflineBrowser
 * printing its arguments marks a successful start.
 */
package de.mm3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the launcher in an installation folder, as the start scripts do. */
public class WebAssistantTest {
    /**
     * Files.copy in install throws if the build has not produced these jars.
     */
    private static final File INSTALLATION = new File( "target/MM3-WebAssistant" );

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;
    private File update;

    @Before
    public void install() throws Exception {
        dir = folder.newFolder( "installation" );
        for( String name : new String[]{"MM3-WebAssistant.jar", "lib/MM3-WebAssistantLib.jar"} ) {
            new File( dir, name ).getParentFile().mkdirs();
            Files.copy( new File( INSTALLATION, name ).toPath(), new File( dir, name ).toPath() );
        }
        // Not created by install; each update test writes it itself.
        update = new File( dir, "lib/MM3-WebAssistantUpdate.jar" );
    }

    @Test
    public void startHandsTheArgumentsToTheMainProgram() throws Exception {
        // With no message, run waits for the JVM to end and records its exit code.
        final Jvm jvm = start( null, "-jar", "MM3-WebAssistant.jar", "one", "two" );
        assertTrue( jvm.output.toString(), jvm.output.indexOf( "ProxyOfflineBrowser: one two" ) != -1 );
        assertEquals( 0, jvm.exitCode );
    }

    @Test
    public void newerUpdateIsAppliedToItsFoldersAndRemovedOlderOneOnlyRemoved() throws Exception {
        // The update carries an unchanged launcher as program/MM3-WebAssistant.jar, so the rebuilt
        // launcher can still start.
        final byte[] launcher = Files.readAllBytes( new File( dir, "MM3-WebAssistant.jar" ).toPath() );
        // program/ entries land in the installation root, cache and documentation keep their
        // folders, config is not unpacked, and the two paths with .. must not leave their folder.
        Files.write( update.toPath(), zip( "2026.09.01",
                "program/MM3-WebAssistant.jar", launcher,
                "program/notes.txt", "notes",
                "cache/site/page.html", "page",
                "documentation/help.txt", "help",
                "config/settings.txt", "settings",
                "program/../escape.txt", "escape",
                "cache/../cache2/leak.txt", "leak" ) );
        // run stops once the main program prints "after", so the updated launcher must have passed
        // its arguments on.
        start( "ProxyOfflineBrowser: after", "-jar", "MM3-WebAssistant.jar", "after" );

        try( ZipFile rebuilt = new ZipFile( new File( dir, "MM3-WebAssistant.jar" ) );
             ZipFile original = new ZipFile( new File( INSTALLATION, "MM3-WebAssistant.jar" ) ) ) {
            // The launcher rebuilt from the update must hold the same UpdateChecker class bytes as
            // the built one.
            assertArrayEquals( read( original, "de/mm3/UpdateChecker.class" ), read( rebuilt, "de/mm3/UpdateChecker.class" ) );
        }
        assertEquals( "notes", text( "notes.txt" ) );
        assertEquals( "page", text( "cache/site/page.html" ) );
        assertEquals( "help", text( "documentation/help.txt" ) );
        assertFalse( new File( dir, "config" ).exists() );
        assertFalse( new File( dir, "settings.txt" ).exists() );
        assertFalse( new File( dir.getParentFile(), "escape.txt" ).exists() );
        assertFalse( new File( dir, "cache2" ).exists() );
        assertFalse( update.exists() );

        // Older than the update just applied, so it must only be deleted.
        final byte[] older = zip( "2026.08.01", "program/older.txt", "older" );
        Files.write( update.toPath(), older );
        // the rebuilt launcher starts
        start( "ProxyOfflineBrowser: again", "-jar", "MM3-WebAssistant.jar", "again" );
        assertFalse( new File( dir, "older.txt" ).exists() );
        assertFalse( update.exists() );

        // neither archive is left open
        Files.write( update.toPath(), older );
        // Runs UpdateChecker in the installation folder, then lists /proc/self/fd; there must be
        // entries, but none naming the launcher or update jar.
        final Jvm job = Jvm.run( dir, null, null, "-cp", Jvm.CLASS_PATH, "de.mm3.Jvm", "update" );
        assertTrue( job.output.toString(), job.output.indexOf( "open: " ) != -1 && job.output.indexOf( "MM3-WebAssistant" ) == -1 );
    }

    @Test
    public void failuresShowTheirMessage() throws Exception {
        // Without the library jar the main program cannot start, so the failure dialog appears.
        new File( dir, "lib/MM3-WebAssistantLib.jar" ).delete();
        start( "MM3-WebAssistant - couldn't be started.", "-jar", "MM3-WebAssistant.jar" );

        // The job sets java.specification.version to 1.3 before WebAssistant.main; the message is
        // split by \r\n as the dialog shows it.
        start( "needs the\r\nJava 2 of the version 1.4 or higher.", "-cp", Jvm.CLASS_PATH, "de.mm3.Jvm", "java", "1.3" );

        // an entry damaged in the middle of its data: the update fails and stays for the next start
        final byte[] damaged = zip( "2026.09.01", "documentation/help.txt",
                IntStream.range( 0, 2000 ).mapToObj( i -> "line " + i + " of the help\n" ).collect( Collectors.joining() ) );
        // Overwrites 40 bytes at the midpoint; 2000 lines make the entry large enough that this
        // falls inside its data.
        Arrays.fill( damaged, damaged.length / 2, damaged.length / 2 + 40, (byte) -1 );
        Files.write( update.toPath(), damaged );
        start( "MM3-WebAssistant - couldn't be updated.", "-jar", "MM3-WebAssistant.jar" );
        // A failed update stays for the next start.
        assertTrue( update.exists() );

        // the launcher jar cut off in the middle of its data; the launcher runs from its classes,
        // as the broken jar is written over the installation's jar
        final byte[] launcher = Files.readAllBytes( new File( dir, "MM3-WebAssistant.jar" ).toPath() );
        // Only the first half of the launcher jar goes into the update.
        Files.write( update.toPath(), zip( "2026.09.01", "program/MM3-WebAssistant.jar", Arrays.copyOf( launcher, launcher.length / 2 ) ) );
        // Started from target/classes so the launcher's classes still load once the cut-off jar
        // has overwritten the installation's jar.
        start( "MM3-WebAssistant - couldn't be updated.", "-cp", Jvm.CLASSES.getPath(), "de.mm3.WebAssistant" );
    }

    /** Runs the launcher in the installation folder; with a message, until the dialog shows it. */
    private Jvm start( String message, String... arguments ) throws Exception {
        final String[] options = new String[arguments.length + 1];
        // English locale so the messages match the English texts.
        options[0] = "-Duser.language=en";
        System.arraycopy( arguments, 0, options, 1, arguments.length );
        // message is the until text: run stops the JVM once it appears, leaving exitCode at -1.
        final Jvm jvm = Jvm.run( dir, null, message, options );
        if( message != null ) {
            assertTrue( jvm.output.toString(), jvm.output.indexOf( message ) != -1 );
        }
        return jvm;
    }

    private String text( String name ) throws Exception {
        return new String( Files.readAllBytes( new File( dir, name ).toPath() ), StandardCharsets.UTF_8 );
    }

    private static byte[] read( ZipFile zip, String name ) throws Exception {
        return zip.getInputStream( zip.getEntry( name ) ).readAllBytes();
    }

    /** A zip with a manifest of that version and the name and content (String or byte[]) pairs. */
    private static byte[] zip( String version, Object... entries ) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try( ZipOutputStream out = new ZipOutputStream( bytes ) ) {
            out.putNextEntry( new ZipEntry( "META-INF/MANIFEST.MF" ) );
            // Manifest lines end in \r\n; Version is what makes an update newer or older.
            out.write( ("Manifest-Version: 1.0\r\nVersion: " + version + "\r\n").getBytes( StandardCharsets.ISO_8859_1 ) );
            for( int i = 0; i < entries.length; i += 2 ) {
                out.putNextEntry( new ZipEntry( (String) entries[i] ) );
                // Entries come in name and content pairs; content that is no String must be a
                // byte[].
                out.write( entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes( StandardCharsets.UTF_8 ) : (byte[]) entries[i + 1] );
            }
        }
        // Read after the try, as closing the stream writes the zip's central directory.
        return bytes.toByteArray();
    }
}
