import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Skip on the splash screen.
 */
public class SkipTest {

    @Test
    public void skipLeavesTheSplashForTheMainMenu() throws Exception {
        Host.start();
        Host.waitFor(1);
        Host.tap(0.0F, -0.88F);
        // The splash alone stays up for about 2.5 s.
        Thread.sleep(300);
        // 300 ms is far below the splash's 2.5 s, so only skip explains state 6.
        assertEquals(6, GameFlow.state);
    }
}
