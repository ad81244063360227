import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The exit button on the main menu ends the MIDlet through the ad stand-in.
 */
public class ExitTest {

    @Test
    public void exitButtonEndsTheMidlet() throws Exception {
        Host.start();
        Host.waitFor(6);
        Host.tap(0.6F, -0.9F);
        // Exit ends the MIDlet on another thread, so this polls for up to two seconds.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Host.midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
