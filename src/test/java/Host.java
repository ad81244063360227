import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless runner, once per JVM, and drives it as the
 * emulator's window does: touches and keys go through the host's display.
 */
final class Host {

    /** The game's MIDlet. */
    static MIDlet midlet;

    /** The game's canvas. */
    static PuzzleCanvas canvas;

    /** The game's own mapping from screen units to pixels. */
    static PuzzleScreen screen;

    /**
     * Starts the MIDlet through the host's startApp and waits for its canvas.
     */
    static void start() throws Exception {
        // The host runs once per JVM, so later tests share this MIDlet, canvas and screen state.
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "480", "800",
                "MysteriousBabes"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // Polls 500 times 20 ms. If another displayable is still current after ten seconds, the
        // cast below throws.
        for (int i = 0; i < 500 && !(Display.getDisplay(midlet).getCurrent() instanceof PuzzleCanvas); i++) {
            Thread.sleep(20);
        }
        canvas = (PuzzleCanvas) Display.getDisplay(midlet).getCurrent();
        screen = new PuzzleScreen(canvas);
    }

    /**
     * Waits up to ten seconds for the screen state.
     */
    static void waitFor(int state) throws Exception {
        for (int i = 0; i < 500 && GameFlow.state != state; i++) {
            Thread.sleep(20);
        }
        assertEquals("screen state", state, GameFlow.state);
    }

    /**
     * The board's cell that holds the gap.
     */
    static int gap() {
        int i = 0;
        // There is no bounds check, so exactly one cell must hold emptyTile.
        while (canvas.tileOrder[i] != canvas.emptyTile) {
            i++;
        }
        return i;
    }

    /**
     * The host's display.
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Taps the pixel that the painters use for the point (x, y) in screen units.
     */
    static void tap(float x, float y) throws Exception {
        tapAt(screen.toScreenX(x), screen.toScreenY(y));
    }

    /**
     * Taps the point (x, y) in screen units and waits for the screen state that it leads to.
     */
    static void tap(float x, float y, int state) throws Exception {
        tap(x, y);
        waitFor(state);
    }

    /**
     * Taps cell (col, row) of a grid laid out as the board and the picture grid, with cells the
     * size of the image.
     */
    static void tapCell(Image cell, int col, int row) throws Exception {
        float w = cell.getWidth();
        float h = cell.getHeight();
        // Screen units run from -1 to 1, so a cell w pixels wide spans w / (0.5 * screenWidth)
        // units. Columns are 0.02 units apart and rows 0.015, and y falls going down. With w 120
        // and width 480, column 0 is centred at -0.75 and each column adds 0.52.
        tap(-1F + w / canvas.screenWidth + (w / (0.5F * canvas.screenWidth) + 0.02F) * col,
                1.0F - h / canvas.screenHeight - (h / (0.5F * canvas.screenHeight) + 0.015F) * row);
    }

    /**
     * Presses and releases the pixel (x, y), then gives the host's event thread a moment.
     */
    static void tapAt(int x, int y) throws Exception {
        // Both events go through the host's display, as a real touch would, so the canvas gets
        // them from the host.
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(200);
    }

    /**
     * Presses and releases a key with MicroEmulator's key code, then gives the host a moment.
     */
    static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        Thread.sleep(200);
    }
}
