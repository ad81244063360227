import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The host starts the MIDlet, the ad stand-in hands over, logo, splash, main menu.
 */
public class StartTest {

    @Test
    public void startGoesFromTheLogoAndSplashToTheMainMenuAndWritesTheScoreRecords() throws Exception {
        Host.start();
        assertTrue(VservManager.startMainApp);
        // This holds only if this test starts the host first in the JVM. Otherwise the logo is
        // long gone.
        assertEquals("logo", 0, GameFlow.state);
        Host.waitFor(1);
        Host.waitFor(6);
        assertEquals(3, RecordStore.openRecordStore("Score", false).getNumRecords());
        assertEquals(1, Host.canvas.store.readStoredValue());
    }
}
