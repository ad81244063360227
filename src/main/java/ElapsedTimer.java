/**
 * The Class ElapsedTimer.
 */
public final class ElapsedTimer {
    /** The start time. */
    private long startTime = System.currentTimeMillis();

    /** The end time. */
    private long endTime = 0L;

    /** The paused. */
    private boolean paused = false;

    /** The elapsed. */
    private long elapsed;

    /**
     * Resets the elapsed time and returns it.
     * 
     * @return the long
     */
    public final long takeElapsed() {
        // The milliseconds since the timer was made or since the previous call.
        endTime = System.currentTimeMillis();
        elapsed = endTime - startTime;
        startTime = endTime;

        return elapsed;
    }
}
