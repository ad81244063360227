/**
 * The Class ElapsedTimer.
 */
public final class ElapsedTimer {
    /** The start time. */
    private long startTime = 0L;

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
        // This always resets the count and returns 0, so every call reports no elapsed time.
        elapsed = 0L;

        return elapsed;
    }
}
