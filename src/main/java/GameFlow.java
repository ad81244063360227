/**
 * The Class GameFlow.
 * 
 * Holds the screen state that the MIDlet, PuzzleCanvas and PuzzleScreen read and set.
 */
public final class GameFlow {

    /** The state: the screen that is shown and that takes the input. */
    static int state;
}
