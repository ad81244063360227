/*
 * Starts the game as a MIDP application, optionally after a start-time ad. startApp has two paths.
 * Once VservManager.startMainApp is set, it calls startMainApp, which builds the PuzzleCanvas,
 * makes it current and runs it on its own thread. Before that, it builds a settings table once and
 * asks a VservManager to show its start ad. pauseApp waits for the same flag, then pauseMainApp
 * moves a running game to the pause state and stops the background music.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The Class MysteriousBabes.
 */
public class MysteriousBabes extends MIDlet {

    /** The canvas. */
    private PuzzleCanvas canvas;

    /** The gamestart. */
    public boolean gamestart;

    /** The config hash table. */
    static Hashtable configHashTable;

    /** The vserv midlet. */
    static MIDlet vservMidlet;

    /** The is start instance running. */
    static boolean isStartInstanceRunning;

    /**
     * Start main app.
     */
    public void startMainApp() {
        try {

            // gamestart stops a later startApp, such as a resume after a pause, from building a
            // second canvas and a second repaint thread.
            if (!gamestart) {
                canvas = new PuzzleCanvas(this); // create a canvas object

                Display.getDisplay(this).setCurrent(canvas);

                Thread thread = new Thread(canvas);
                thread.start();
                gamestart = true;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Pause main app.
     */
    protected void pauseMainApp() {

        try {
            // A pause during play (state 8, whose paint restarts the music) switches to state 4,
            // which paints the pause menu, so play does not resume at once.
            if (GameFlow.state == 8) {
                GameFlow.state = 4;
            }
        } catch (Exception ex) {
        }
        try {
            canvas.sounds[1].stop();
        } catch (Exception ex) {
        }

    }

    /**
     * Destroy app.
     * 
     * @param unconditional
     *                the unconditional
     */
    protected void destroyApp(boolean unconditional) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected void pauseApp() {

        // Until the start flag is set no canvas exists, so there is nothing to pause.
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();

    }

    /**
     * Constructor main app.
     */
    public void constructorMainApp() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    protected void startApp() {

        if (VservManager.startMainApp) {
            startMainApp();
            return;
        }
        // Stops a repeated startApp from building a second manager and showing the start ad twice.
        if (isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning = true;

        configHashTable = new Hashtable();
        configHashTable.put("cache", "VSERV_ZONE_ID");
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "VSERV_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("showAt", "both");
        configHashTable.put("supportedScreens",
                "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");

        VservManager vmanager = new VservManager(this, configHashTable);

        vmanager.showAtStart();

    }

}
