import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK, which is not part of this project: it shows no ad. At the
 * start it hands over to the game, at the end it ends the MIDlet.
 */
public class VservManager {

    /** Set once the ad flow has handed over to the game. */
    public static boolean startMainApp;

    /** The midlet. */
    private MIDlet midlet;

    /**
     * Vserv manager.
     * 
     * @param midlet
     *                the midlet that shows the ads
     * @param config
     *                the ad settings, unused here
     */
    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /**
     * Hands over to the game's own start.
     */
    public void showAtStart() {
        startMainApp = true;
        ((MysteriousBabes) midlet).startMainApp();
    }

    /**
     * Ends the MIDlet through its host.
     */
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
