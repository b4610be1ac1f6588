package de.mm3;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal message dialog with an English and a German text. It can only be left by closing the
 * window, which exits the VM with the given code.
 */
public class AboutDialog extends Dialog implements ActionListener {
    /* button for choice of the language */
    public Button languageButton;
    /* button for redirecting to homepage */
    public Button homepageButton;
    /* area for the message */
    public TextArea textArea;
	/**
	 * Rebuilt in refreshContent. Its host suffix follows the language.
	 */
	public String homepageUrl;
    /* messages, one per language */
    public String[] messages;
    /* current language */
    public int language = 0;

    /**
     * messages needs at least two entries, index 0 English and 1 German, because the language
     * button switches to index 1 regardless. The constructor blocks in showCentered until the VM
     * exits.
     */
    public AboutDialog( int exitCode, String[] messages ) {
        super( new Frame(), "MM3-WebAssistant - Proxy Offline Browser", true );

        this.messages = messages;

        try {
            // German only when user.language is exactly "de". Anything else, including null, gives
            // English.
            this.language = ( "de".equals( System.getProperty( "user.language" ) ) ) ? 1 : 0;
        } catch( Exception ignored ) {
        }

        addWindowListener( new ExitOnClose(exitCode) );

        /* Name of the program and direct link to its homepage */
        homepageButton = new Button();
        homepageButton.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        homepageButton.addActionListener( this );

        // 22 rows by 62 columns set the preferred size that pack uses.
        textArea = new TextArea( 22, 62 );
        textArea.setFont( new Font( "Dialog", Font.PLAIN, 13 ) );
        textArea.setBackground( Color.white );
        textArea.setForeground( Color.red );
        textArea.setEditable( false );

        /* changing of the language */
        languageButton = new Button();
        languageButton.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        languageButton.addActionListener( this );

        /* align */
        setLayout( new BorderLayout() );
        /* add all components */
        add( "North",  homepageButton );
        add( "Center", textArea );
        add( "South",  languageButton );

        /* display the content */
        refreshContent();

        /* correct the dimension */
        showCentered();
    }

    /**
     * Must run after the components exist. It sets labels and text for the current language and
     * echoes the URL and message to standard output.
     */
    private final void refreshContent() {
        /* address */
        homepageUrl = new StringBuffer( )
                            .append( "http://www.toolmaker-" )
                            .append( (language == 1) ? "de" : "com" )
                            .append( ".example/WebAssistant/" )
                            .toString();

        /* Name of the program and direct link to its homepage */
        homepageButton.setLabel( new StringBuffer().append( "Homepage " ).append( this.homepageUrl ).toString() );
        /* message */
        textArea.setText( this.messages[this.language] );
        /* switch language */
        languageButton.setLabel( (language == 1) ? "Englisch (English)" : "German (Deutsch)" );

        BrowserDetector.print( new StringBuffer( 500 )
                .append( "\r\n" )
                .append( this.homepageUrl )
                .append( "\r\n" )
                .append( this.messages[this.language] ) );
    }

    public final void actionPerformed( ActionEvent e ) {
        final Object source = e.getSource();

        /* language changed */
        if( languageButton == source ) {
            // Toggles between 0 and 1. The dialog is packed and centered again because the new
            // texts can change its preferred size.
            language = ( language == 1 ) ? 0 : 1;
            refreshContent();
            /* correct the dimension */
            showCentered();
            return;
        }

        /* Link (URL) to the homepage */
        if( homepageButton == source ) {
            // With no program name, the platform's default launcher opens the page.
            BrowserFacade.open(
                    // no program: use the default browser
                    null,
                    // URL to the homepage
                    this.homepageUrl );
        }
    }

    private final void showCentered() {
        /* adjust the size */
        pack();
        /* display in the center of the screen */
        final Dimension aktuelleGroesse = this.getSize();
        final Dimension grafikGroesse = getToolkit().getScreenSize();

        // Halves by shifting; e.g. a 1280x1024 screen and a 500x400 dialog give the position
        // 390,312.
        setLocation(
                ( grafikGroesse.width >> 1 ) - ( aktuelleGroesse.width >> 1 ),
                ( grafikGroesse.height >> 1 ) - ( aktuelleGroesse.height >> 1 )
        );

        // On a modal dialog this blocks until the window is hidden.
        setVisible( true );
    }
}
