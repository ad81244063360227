import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Keys alone drive the menus, the picture choice and the board.
 */
public class KeysTest {

    /** MicroEmulator's key codes. */
    private static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5, SOFT_RIGHT = -7;

    @Test
    public void keysGoFromTheMainMenuThroughSizeAndPictureToTheBoardAndMoveATile() throws Exception {
        Host.start();
        Host.waitFor(6);
        // From the main menu, down then select opens the size menu, state 10.
        Host.key(DOWN);
        Host.key(SELECT);
        Host.waitFor(10);
        Host.key(SOFT_RIGHT);
        Host.waitFor(6);
        // The choice stays on the size menu's row, so select alone reopens the size menu.
        Host.key(SELECT);
        Host.waitFor(10);
        // Up from the first size wraps to the last.
        Host.key(DOWN);
        Host.key(UP);
        Host.key(SELECT);
        Host.waitFor(12);
        // Five is the last size, reached by wrapping up from the first.
        assertEquals(5, Host.canvas.gridSize);
        // A count left from an earlier game.
        Host.canvas.score = 9;
        // Right and down move the picture choice before select opens the board.
        Host.key(RIGHT);
        Host.key(DOWN);
        Host.key(SELECT);
        Host.waitFor(8);
        // Starting a board clears the count left from before.
        assertEquals(0, Host.canvas.score);
        int[] board = Host.canvas.tileOrder;
        int gap = Host.gap();
        // Up slides the tile below the gap up; in the last row, down slides the one above.
        int tile = gap < 20 ? gap + 5 : gap - 5;
        int moved = board[tile];
        Host.key(gap < 20 ? UP : DOWN);
        assertEquals(moved, board[gap]);
        assertEquals(Host.canvas.emptyTile, board[tile]);
        assertEquals(1, Host.canvas.score);
        // After the host's pause, keys pick the pause menu's first row: continue.
        MIDletBridge.getMIDletAccess(Host.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(Host.midlet).startApp();
        Host.waitFor(4);
        Host.key(DOWN);
        Host.key(SELECT);
        Host.waitFor(8);
        // Continue keeps the move count.
        assertEquals(1, Host.canvas.score);
    }
}
