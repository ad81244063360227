/*
 * Checks that ElapsedTimer.takeElapsed measures from construction on its first call and from the
 * previous call after that, using sleeps as lower bounds.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ElapsedTimer.takeElapsed measures time.
 */
public class ElapsedTimerTest {

    @Test
    public void eachCallReturnsTheTimeSinceTheStartOrThePreviousCall() throws Exception {
        ElapsedTimer timer = new ElapsedTimer();
        Thread.sleep(300);
        long first = timer.takeElapsed();
        Thread.sleep(50);
        long second = timer.takeElapsed();
        assertTrue("first " + first, first >= 300);
        // The bound below 300 shows the second reading restarted at the first call rather than at
        // construction.
        assertTrue("second " + second, second >= 50 && second < 300);
    }
}
