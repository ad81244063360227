/*
 * Drives the game by touch in the one headless run that Host shares, so every test starts at the
 * main menu (state 6) and must end there, because the next test's setup only waits for that state.
 * Helpers turn menu rows, picture cells and board cells into tap positions in screen units. Checks
 * read the canvas's fields and its score store directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menus, a game, the scores, the pause menu and sound by touch, each from the main menu
 * and back to it, in one run of the game.
 */
public class PlayTest {

    /** The y of the main menu's and the pause menu's rows, top to bottom. */
    private static float row(int i) {
        // Rows are 0.29 apart from the top: row 0 is 0.33, row 1 is 0.04, row 2 is -0.25, row 3 is
        // -0.54.
        return 0.33F - i * 0.29F;
    }

    /**
     * Host.start returns at once after the first call, so this only waits for the menu that the
     * previous test left.
     */
    @Before
    public void atTheMainMenu() throws Exception {
        Host.start();
        Host.waitFor(6);
    }

    /**
     * Main menu to the size menu, then a size and a picture to a shuffled board.
     */
    private static void newGame(int size, int picture) throws Exception {
        Host.tap(0.35F, row(0), 10);
        // Size 3 maps to row 0, 4 to row 1 and 5 to row 2, as the next test confirms for 4 and 5.
        Host.tap(0.35F, row(size - 3), 12);
        // The pictures sit three to a row, so picture 3 is column 0, row 1.
        Host.tapCell(Host.canvas.wallImages[0], picture % 3, picture / 3);
        Host.waitFor(8);
    }

    /**
     * From the board through the pause menu to the main menu.
     */
    private static void leaveGame() throws Exception {
        Host.tap(0.9F, -0.9F, 4);
        Host.tap(0.35F, row(3), 6);
    }

    private static void tapTile(int index) throws Exception {
        int n = Host.canvas.gridSize;
        // In a 3 by 3 board cell 7 is column 1, row 2.
        Host.tapCell(Host.canvas.tiles[0], index % n, index / n);
    }

    private static int musicState() {
        // The second player in sounds, which these tests take as the music.
        return Host.canvas.sounds[1].getState();
    }

    @Test
    public void menuOpensHelpAboutAndScoresAndTheirBackButtonsReturn() throws Exception {
        // Rows 1 to 3 lead to states 5, 11 and 3, and each one's back button at (0.6, -0.9)
        // returns to state 6.
        int[] screens = {5, 11, 3};
        for (int i = 0; i < screens.length; i++) {
            Host.tap(0.35F, row(i + 1), screens[i]);
            Host.tap(0.6F, -0.9F, 6);
        }
    }

    @Test
    public void newGameTakesASizeAndAPictureToAShuffledBoard() throws Exception {
        Host.tap(0.35F, row(0), 10);
        Host.tap(0.6F, -0.9F, 6);
        Host.tap(0.35F, row(0), 10);
        Host.tap(0.35F, row(1), 12);
        assertEquals(4, Host.canvas.gridSize);
        // This button goes back from the picture grid to the size menu.
        Host.tap(0.8F, -0.9F, 10);
        Host.tap(0.35F, row(2), 12);
        Host.tapCell(Host.canvas.wallImages[0], 1, 1);
        Host.waitFor(8);
        assertEquals(5, Host.canvas.gridSize);
        assertEquals(0, Host.canvas.score);
        int home = 0;
        // Counts the tiles at their home cells, which must not be all 25.
        for (int i = 0; i < 25; i++) {
            home += Host.canvas.tileOrder[i] == i ? 1 : 0;
        }
        assertNotEquals("shuffled", 25, home);
        leaveGame();
    }

    @Test
    public void aTapOnATileBesideTheGapSlidesItAndCountsAMove() throws Exception {
        newGame(3, 0);
        int gap = Host.gap();
        // Takes the gap's neighbour in the same row: gap 3 gives cell 4, gap 5 gives cell 4.
        int tile = gap % 3 == 0 ? gap + 1 : gap - 1;
        int moved = Host.canvas.tileOrder[tile];
        tapTile(tile);
        assertEquals(moved, Host.canvas.tileOrder[gap]);
        assertEquals(Host.canvas.emptyTile, Host.canvas.tileOrder[tile]);
        assertEquals(1, Host.canvas.score);
        leaveGame();
    }

    @Test
    public void solvingShowsTheFinishedScreenAndKeepsTheLowestCount() throws Exception {
        // Moves before the last one, and the best count that each finished game leaves.
        int[] before = {5, 0, 3};
        // With size 3 each time, record 0 holds the best: 5 + 1 = 6 is saved, 0 + 1 = 1 beats it,
        // and 3 + 1 = 4 leaves 1.
        int[] best = {6, 1, 1};
        for (int i = 0; i < before.length; i++) {
            newGame(3, i);
            // Cells 7 and 8 are swapped from the home order, so one tap on cell 8 solves the
            // board.
            for (int t = 0; t < 9; t++) {
                Host.canvas.tileOrder[t] = t;
            }
            Host.canvas.tileOrder[7] = 8;
            Host.canvas.tileOrder[8] = 7;
            Host.canvas.score = before[i];
            tapTile(8);
            Host.waitFor(2);
            // Gives the store write time to finish before it is read.
            Thread.sleep(200);
            assertEquals(best[i], Host.canvas.store.readIntAt(0));
            assertNotEquals("music", Player.STARTED, musicState());
            Host.tap(0.6F, -0.9F, 6);
        }
    }

    @Test
    public void scoresShowTheBestCountPerSizeFromTheStore() throws Exception {
        Host.canvas.store.saveIntAt(42, 1);
        Host.tap(0.35F, row(3), 3);
        // Gives the scores screen time to load the store into bestScores.
        Thread.sleep(200);
        assertEquals(42, Host.canvas.bestScores[1]);
        Host.tap(0.6F, -0.9F, 6);
    }

    @Test
    public void pauseMenuContinuesRestartsPreviewsAndLeaves() throws Exception {
        newGame(3, 2);
        Host.canvas.score = 7;
        Host.tap(0.9F, -0.9F, 4);
        // Continue keeps the count of 7, restart sets it to 0, and row 2 shows the preview (state
        // 13).
        Host.tap(0.35F, row(0), 8);
        assertEquals(7, Host.canvas.score);
        Host.tap(0.9F, -0.9F, 4);
        Host.tap(0.35F, row(1), 8);
        assertEquals(0, Host.canvas.score);
        Host.tap(0.9F, -0.9F, 4);
        Host.tap(0.35F, row(2), 13);
        Host.tap(0.85F, -0.9F, 4);
        Host.tap(0.35F, row(3), 6);
        assertNotEquals("music", Player.STARTED, musicState());
    }

    @Test
    public void hostPauseDuringPlayShowsThePauseMenuAndAStartMakesNoSecondCanvas() throws Exception {
        newGame(3, 3);
        Thread.sleep(200);
        assertEquals("music", Player.STARTED, musicState());
        MIDletBridge.getMIDletAccess(Host.midlet).pauseApp();
        // The host's pause sets the pause state before pauseApp returns.
        assertEquals(4, GameFlow.state);
        assertNotEquals("music", Player.STARTED, musicState());
        MIDletBridge.getMIDletAccess(Host.midlet).startApp();
        Thread.sleep(200);
        // Starting again must reuse the same canvas and not put a new one in its place.
        assertSame(Host.canvas, Host.display().getCurrent());
        Host.tap(0.35F, row(3), 6);
    }

    @Test
    public void soundToggleSwitchesSoundOffAndOn() throws Exception {
        // The toggle sits at the bottom left, so this taps the pixel at the centre of its image.
        int x = Host.canvas.toggleImages[0][0].getWidth() / 2;
        int y = (int) Host.canvas.screenHeight - Host.canvas.toggleImages[0][0].getHeight() / 2;
        Host.tapAt(x, y);
        assertEquals(1, Host.canvas.soundOff);
        // The second tap turns sound back on for the tests that follow.
        Host.tapAt(x, y);
        assertEquals(0, Host.canvas.soundOff);
    }
}
