/*
 * Draws and runs the sliding-picture puzzle, holding its images, sounds, tile order and best
 * scores. The constructor loads every image and two MIDI players and reads the saved scores. run
 * then repaints every 50 ms, and paint draws the frame chosen by the shared GameFlow.state. paint
 * draws splash and fixed screens itself and passes menus and the puzzle to PuzzleScreen, which
 * reads this object's fields through renderer.canvas. Presses, releases and keys go to
 * handlePointer in state 6, the main menu, and to PuzzleScreen.handleInput in every other state.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The Class PuzzleCanvas.
 */
public final class PuzzleCanvas extends Canvas implements Runnable {

    /** The midlet. */
    private MIDlet midlet;

    /** The renderer. */
    private PuzzleScreen renderer = null;

    /** The random. */
    private Random random = new Random();

    /** The screen width. */
    float screenWidth;

    /** The screen height. */
    float screenHeight;

    /** The font strip. */
    Image fontStrip;

    /** The tiles. */
    Image[] tiles;

    /** The wall images. */
    Image[] wallImages;

    /** The icon3x3. */
    Image icon3x3;

    /** The icon4x4. */
    Image icon4x4;

    /** The icon5x5. */
    Image icon5x5;

    /** The about icon. */
    Image aboutIcon;

    /** The back image. */
    Image backImage;

    /** The back icon. */
    Image backIcon;

    /** The button default. */
    Image buttonDefault;

    /** The about image. */
    Image aboutImage;

    /** The button selected. */
    Image buttonSelected;

    /** The continue image. */
    Image continueImage;

    /** The easy image. */
    Image easyImage;

    /** The exit icon. */
    Image exitIcon;

    /** The exit image. */
    Image exitImage;

    /** The hard image. */
    Image hardImage;

    /** The help image. */
    Image helpImage;

    /** The help icon. */
    Image helpIcon;

    /** The medium image. */
    Image mediumImage;

    /** The menu image. */
    Image menuImage;

    /** The menu icon. */
    Image menuIcon;

    /** The play icon. */
    Image playIcon;

    /** The preview image. */
    Image previewImage;

    /** The preview icon. */
    Image previewIcon;

    /** The puzzle image. */
    Image puzzleImage;

    /** The puzzle icon. */
    Image puzzleIcon;

    /** The reset image. */
    Image resetImage;

    /** The reset icon. */
    Image resetIcon;

    /** The score image. */
    Image scoreImage;

    /** The score box. */
    Image scoreBox;

    /** The score icon. */
    Image scoreIcon;

    /** The skip image. */
    Image skipImage;

    /** The splash image. */
    Image splashImage;

    /** The ui background. */
    Image uiBackground;

    /** The mano image. */
    Image manoImage;

    /** The current image. */
    Image currentImage;

    /** The pause image. */
    Image pauseImage;

    /** The small button. */
    Image smallButton;

    /** The moves image. */
    Image movesImage;

    /** The about text. */
    Image aboutText;

    /** The help text. */
    Image helpText;

    /** The toggle images. */
    Image toggleImages[][];

    /** The tile order. */
    int[] tileOrder = new int[25];

    /** The grid size. */
    int gridSize = 2;

    /** The selected item. */
    int selectedItem = 0;

    /** The empty tile. */
    int emptyTile = (gridSize * gridSize);

    /** The best scores. */
    int[] bestScores = new int[3];

    /** The score. */
    int score;

    /** The store. */
    ScoreStore store;

    /** The fetch animation frame. */
    private int fetchFrame = 0;

    /** The view width. */
    private int viewWidth = 480;

    /** The view height. */
    private int viewHeight = 800;

    /** The sounds. */
    Player[] sounds;

    /** The sound off. */
    int soundOff = 0;

    /** The config hash table. */
    static Hashtable configHashTable;

    /** The vserv midlet. */
    static MIDlet vservMidlet;

    /** The is end instance running. */
    static boolean isEndInstanceRunning;

    /**
     * Puzzle canvas.
     * 
     * @param midlet
     *                the midlet
     */
    public PuzzleCanvas(MIDlet midlet) {
        this.midlet = midlet;

        // Full-screen mode is set first, so getWidth and getHeight return the full display size
        // that the sound toggle's hit area uses.
        this.setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = getHeight();

        // State 0 is the first splash, which paint draws on a white background.
        GameFlow.state = 0;
        try {

            // If this or a later step throws, renderer can stay null, and paint then only clears
            // the screen.
            renderer = new PuzzleScreen(this);

            loadImages();
            try {
                // Index 0 is the click that playClick starts, and index 1 is the background track
                // that startMusic loops and stopMusic and the MIDlet's pause stop. If creation
                // fails, the entries stay null and each sound method swallows the exception that
                // follows.
                sounds = new Player[2];
                sounds[0] = Manager.createPlayer(getClass()
                        .getResourceAsStream("/click.mid"), "audio/midi");
                sounds[1] = Manager.createPlayer(getClass()
                        .getResourceAsStream("/bg.mid"), "audio/midi");

            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Start music.
     */
    public final void startMusic() {
        // soundOff is 0 when sound is enabled and 1 when it is muted.
        if (soundOff == 0) {
            try {

                // A loop count of -1 repeats the track without end. It is set before the start,
                // as a started player refuses it. paint calls this on every frame of state 8, so
                // it also restarts music that was stopped.
                sounds[1].setLoopCount(-1);
                sounds[1].start();

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Play click.
     */
    public final void playClick() {
        // When soundOff is 1 the click is skipped.
        if (soundOff == 0) {
            try {

                sounds[0].start();

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stop music.
     */
    public final void stopMusic() {
        try {
            // This runs whatever soundOff holds.
            sounds[1].stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Load images.
     */
    private void loadImages() {
        // loadImage returns null for a missing file rather than throwing, so such a field stays
        // null. Any other exception skips every later step, including the score setup.
        try {
            fontStrip = loadImage("fontstrip.png");
            // 25 slots fit the largest 5x5 grid and match the length of tileOrder.
            tiles = new Image[25];
            wallImages = new Image[9]; // 9 walls.

            manoImage = loadImage("mano.png");
            pauseImage = loadImage("pause.png");
            splashImage = loadImage("splash.jpg");
            skipImage = loadImage("skip.png");
            uiBackground = loadImage("uibg.jpg");

            buttonDefault = loadImage("buttonde.png");
            buttonSelected = loadImage("buttonse.png");

            puzzleImage = loadImage("puzzle.png");
            puzzleIcon = loadImage("puzzleicon.png");
            helpImage = loadImage("help.png");
            helpIcon = loadImage("helpicon.png");
            aboutImage = loadImage("buttons_25.png");
            aboutIcon = loadImage("abouticon.png");
            scoreImage = loadImage("score.png");
            scoreIcon = loadImage("scoreicon.png");
            exitImage = loadImage("exit.png");
            exitIcon = loadImage("exiticon.png");

            // Row 0 holds the on images and row 1 the off images, each as plain then selected, so
            // values of 0 or 1 can index both dimensions.
            toggleImages = new Image[2][2];
            toggleImages[0][0] = loadImage("on.png");
            toggleImages[0][1] = loadImage("onselt.png");
            toggleImages[1][0] = loadImage("off.png");
            toggleImages[1][1] = loadImage("offselt.png");

            icon3x3 = loadImage("3x3icon.png");
            icon4x4 = loadImage("4x4icon.png");
            icon5x5 = loadImage("5x5icon.png");

            easyImage = loadImage("easy.png");
            mediumImage = loadImage("medium.png");
            hardImage = loadImage("hard.png");
            backImage = loadImage("back.png");
            backIcon = loadImage("backicon.png");
            scoreBox = loadImage("scorebox.png");
            continueImage = loadImage("continue.png");
            playIcon = loadImage("palyicon.png");
            resetImage = loadImage("reset.png");
            resetIcon = loadImage("reseticon.png");
            previewImage = loadImage("preview.png");
            previewIcon = loadImage("previewicon.png");
            menuImage = loadImage("menu.png");
            menuIcon = loadImage("menuicon.png");
            smallButton = loadImage("smallbutton.png");
            movesImage = loadImage("moves.png");
            aboutText = loadImage("abouttext.png");
            helpText = loadImage("helptext.png");

            store = new ScoreStore();
            // With no game records, readStoredValue returns its default of 0. This first run then
            // writes a "1" record and three zero scores, so readIntAt(0) to readIntAt(2) find
            // score records 1 to 3.
            int stored = store.readStoredValue();

            if (stored == 0) {
                store.saveString("1");
                int[] values = new int[3];
                for (int i = 0; i < values.length; i++) {
                    values[i] = 0;
                }

                store.saveIntArray(values);
            }
            // This first shuffle uses the starting gridSize of 2.
            shuffleTiles();
            // Copies the three stored scores into bestScores in record order.
            for (int i = 0; i < bestScores.length; i++) {
                bestScores[i] = store.readIntAt(i);

            }
            GameFlow.state = 0;

        } catch (Exception ex) {
        }
    }

    /**
     * Shuffle tiles.
     */
    final void shuffleTiles() {
        int i;

        // The last cell's tile serves as the blank. With gridSize 3, emptyTile is 8 and starts at
        // the bottom-right position 8.
        emptyTile = (gridSize * gridSize - 1);

        // All 25 entries are reset, so entries past gridSize * gridSize stay in identity order.
        for (i = 0; i < tileOrder.length; i++) {
            tileOrder[i] = i;
        }

        // Each pass slides one neighbour into the blank, so the result is reached only by legal
        // moves and can always be solved.
        for (i = 0; i < 100; i++) {
            int j = 0;

            // Finds the blank's position j. It always lies inside the grid, because swaps never
            // leave the first gridSize * gridSize slots.
            for (j = 0; j < gridSize * gridSize; j++) {
                if (tileOrder[j] == emptyTile) {
                    break;
                }
            }

            // Directions: 0 is up, 1 right, 2 left and 3 down. A move that would leave the
            // grid is skipped, so fewer than 100 moves may happen.
            switch (random.nextInt(4)) {
            case 0:
                // With gridSize 3, a blank at j = 4 swaps with j = 1 above it. At j = 1 the test 1
                // >= 3 fails and the move is skipped.
                if (j >= gridSize) {
                    tileOrder[j] = tileOrder[j - gridSize];
                    tileOrder[j - gridSize] = emptyTile;

                }
                break;
            case 1:

                // This rejects the right column. With gridSize 3 and j = 5, (5 + 1) % 3 is 0, so
                // nothing moves.
                if ((j + 1) % gridSize != 0) {
                    tileOrder[j] = tileOrder[j + 1];
                    tileOrder[j + 1] = emptyTile;

                }
                break;
            case 2:

                // This rejects the left column, where j % gridSize is 0, such as j = 3 on a 3x3
                // grid.
                if (j % gridSize != 0) {
                    tileOrder[j] = tileOrder[j - 1];
                    tileOrder[j - 1] = emptyTile;

                }
                break;
            case 3:

                // This rejects the bottom row. On a 3x3 grid that is j from 6 to 8, since 9 - 3 =
                // 6.
                if (j < gridSize * gridSize - gridSize) {
                    tileOrder[j] = tileOrder[j + gridSize];
                    tileOrder[j + gridSize] = emptyTile;
                }
                break;
            }
        }
    }

    /**
     * Split tiles.
     * 
     * @param filename
     *                the filename
     */
    final void splitTiles(String filename) {

        Image img = loadImage(filename);
        currentImage = img;
        int wimg = img.getWidth() / gridSize;
        int himg = img.getHeight() / gridSize;
        int k = 0;

        // Tiles are cut row by row, so k = j * gridSize + i, the same numbering as tileOrder. Each
        // tile is 2 pixels smaller than its cell. A 240x240 picture on a 3x3 grid gives 80-pixel
        // cells and 78x78 tiles. Transform 0 leaves the region untransformed.
        for (int j = 0; j < gridSize; j++) {
            for (int i = 0; i < gridSize; i++) {

                tiles[k] = Image.createImage(img, i * wimg, j * himg,
                        wimg - 2, himg - 2, 0);
                k++;
            }
        }
    }

    /**
     * Load walls.
     */
    final void loadWalls() {

        // Only empty slots are loaded, so repeated calls reuse the walls already built. For a wall
        // 240 pixels wide, wimg is 80 and the factor is 78 / 240 = 0.325, giving (int) (0.325 *
        // 240) = 78 pixels, a third of the wall less 2.
        for (int k = 0; k < wallImages.length; k++) {
            if (wallImages[k] == null) {
                Image img = loadImage("wall" + k + ".jpg");
                int wimg = img.getWidth() / 3;
                int himg = img.getHeight() / 3;
                wallImages[k] = scaleImage(img, (wimg - 2.0f) / img.getWidth(),
                        (himg - 2.0f) / img.getHeight());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
     */

    public final void pointerPressed(int x, int y) {
        // Kind 0 is a press and kind 2 a release.
        if (GameFlow.state == 6) {
            handlePointer(0, x, y);
        } else {
            renderer.handleInput(0, x, y);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.Canvas#pointerDragged(int, int)
     */
    protected final void pointerDragged(int x, int y) {
        // Any drag clears the selection, so on the main menu the following release matches no case
        // in handlePointer and opens nothing.
        selectedItem = 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.Canvas#pointerReleased(int, int)
     */

    public final void pointerReleased(int x, int y) {
        if (GameFlow.state == 6) {
            handlePointer(2, x, y);
        } else {
            renderer.handleInput(2, x, y);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.Canvas#keyReleased(int)
     */
    protected final void keyReleased(int keyCode) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected final void keyPressed(int keyCode) {
        // A key takes the path of a touch as kind 4, with its game action as x and its code as y.
        if (GameFlow.state == 6) {
            handlePointer(4, getGameAction(keyCode), keyCode);
        } else {
            renderer.handleInput(4, getGameAction(keyCode), keyCode);
        }
    }

    /**
     * Paint.
     * 
     * @param g
     *                the g
     */
    public final void paint(Graphics g) {
        // States 14 and 15 return before the normal clear and draw only the fetching screen.
        if (GameFlow.state == 14 || GameFlow.state == 15) {

            System.out.println("paint    ========" + GameFlow.state);
            paintBannerAdsVserv(g);
            return;
        }

        // Only the first splash has a white background. Every other state is drawn over black.
        if (GameFlow.state == 0) {
            g.setColor(255, 255, 255);
        } else {
            g.setColor(0x000000);
        }

        g.fillRect(0, 0, getWidth(), getHeight());

        // renderer is null only when the constructor failed.
        if (renderer != null) {
            switch (GameFlow.state) {
            case 0:
                // Counts painted frames and moves on after the 51st, roughly 2.5 s at the run
                // loop's 50 ms pace. Anchor 3 joins HCENTER and VCENTER, so each image is centred
                // on its point.
                renderer.frames++;
                g.drawImage(renderer.canvas.manoImage, renderer.toScreenX(0.0f),
                        renderer.toScreenY(0.0f), 3);
                if (renderer.frames > 50) {
                    GameFlow.state = 1;
                    renderer.frames = 0;
                }
                break;
            case 1:
                renderer.frames++;
                g.drawImage(renderer.canvas.splashImage, renderer.toScreenX(0.0f),
                        renderer.toScreenY(0.0f), 3);
                if (renderer.frames > 50) {
                    // frames is not reset here, so state 6 starts with the count it has reached.
                    GameFlow.state = 6;
                }
                break;
            case 2: {
                // For a score of 123 with a 200-pixel font strip, textWidth is 3 * 200 / 10 / 2 =
                // 30, and the number is drawn 15 pixels left of its anchor.
                String text = renderer.canvas.score + "";
                int textWidth = text.length()
                        * renderer.canvas.fontStrip.getWidth() / 10 / 2;
                if (renderer.canvas.currentImage != null) {
                    g.drawImage(renderer.canvas.currentImage, renderer
                            .toScreenX(0.0f), renderer.toScreenY(0.0f), 3);
                }
                g.drawImage(renderer.canvas.movesImage, renderer.toScreenX(0.0f),
                        renderer.toScreenY(-0.3f), 3);
                renderer.drawNumber(g, renderer.canvas.score, renderer
                        .toScreenX(-0.25f)
                        - textWidth / 2, renderer.toScreenY(-0.235f));
                g.drawImage(renderer.canvas.smallButton, renderer.toScreenX(0.6f),
                        renderer.toScreenY(-0.9f), 3);
                g.drawImage(renderer.canvas.menuIcon, renderer.toScreenX(0.4f),
                        renderer.toScreenY(-0.9f), 3);
                g.drawImage(renderer.canvas.menuImage, renderer.toScreenX(0.7f),
                        renderer.toScreenY(-0.9f), 3);
                break;
            }
            case 3:
                renderer.paintScores(g);
                break;
            case 4:
                renderer.paintPauseMenu(g);
                break;
            case 5:
                // The help (5) and about (11) screens share a layout: background, a full text
                // image and a small back button at (0.6, -0.9).
                g.drawImage(renderer.canvas.uiBackground, renderer.toScreenX(0.0f),
                        renderer.toScreenY(0.0f), 3);
                g.drawImage(renderer.canvas.helpText, renderer.toScreenX(0.0f),
                        renderer.toScreenY(0.0f), 3);
                g.drawImage(renderer.canvas.smallButton, renderer.toScreenX(0.6f),
                        renderer.toScreenY(-0.9f), 3);
                g.drawImage(renderer.canvas.backIcon, renderer.toScreenX(0.4f),
                        renderer.toScreenY(-0.9f), 3);
                g.drawImage(renderer.canvas.backImage, renderer.toScreenX(0.7f),
                        renderer.toScreenY(-0.9f), 3);
                break;
            case 6:
                renderer.paintMainMenu(g);
                break;
            case 8:
                renderer.canvas.startMusic();
                renderer.paintPuzzle(g);
                break;
            case 9:
                // State 9 draws nothing over the black fill. It waits 50 frames on the counter
                // left by the state before it, then enters play.
                renderer.frames++;
                if (renderer.frames > 50) {
                    GameFlow.state = 8;
                }
                break;
            case 10:
                renderer.paintLevelSelect(g);
                break;
            case 11:
                g.drawImage(renderer.canvas.uiBackground, renderer.toScreenX(0.0f),
                        renderer.toScreenY(0.0f), 3);
                g.drawImage(renderer.canvas.aboutText, renderer.toScreenX(0.0f),
                        renderer.toScreenY(0.0f), 3);
                g.drawImage(renderer.canvas.smallButton, renderer.toScreenX(0.6f),
                        renderer.toScreenY(-0.9f), 3);
                g.drawImage(renderer.canvas.backIcon, renderer.toScreenX(0.4f),
                        renderer.toScreenY(-0.9f), 3);
                g.drawImage(renderer.canvas.backImage, renderer.toScreenX(0.7f),
                        renderer.toScreenY(-0.9f), 3);
                break;
            case 12:
                renderer.paintPictureSelect(g);
                break;
            case 13:
                // State 13 shows the whole current picture, with the button image placed further
                // right at 0.85.
                g.drawImage(renderer.canvas.currentImage, renderer.toScreenX(0.0f),
                        renderer.toScreenY(0.0f), 3);
                g.drawImage(renderer.canvas.smallButton, renderer
                        .toScreenX(0.85f), renderer.toScreenY(-0.9f), 3);
                g.drawImage(renderer.canvas.backImage, renderer.toScreenX(0.7f),
                        renderer.toScreenY(-0.9f), 3);
                break;
            default:
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // The loop never ends. Each pass sleeps 50 ms, then asks for a repaint, and that repaint
        // advances every frame counter in paint. An interrupt only cuts one sleep short.
        while (true) {
            try {

                Thread.sleep(50);

                repaint();

            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Load image.
     * 
     * @param name
     *                the name
     * 
     * @return the image
     */
    private static Image loadImage(String name) {
        try {
            // The leading slash resolves the name from the root of the application's resources.
            return Image.createImage("/" + name);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Scale image.
     * 
     * @param source
     *                the source
     * @param xscale
     *                the xscale
     * @param yscale
     *                the yscale
     * 
     * @return the image
     */
    private static Image scaleImage(Image source, double xscale, double yscale) {
        System.out.println(xscale + " ~~~~~~~~~~~~~~~ " + yscale);
        // Nearest-pixel scaling with integer error terms. Each destination pixel steps sxorig
        // source pixels, and after every dwidth / sxerr pixels the error adds one more. For 240 to
        // 78, sxorig is 3 and sxerr is 6, so a row spends 78 * 3 + 6 = 240 source pixels. A scale
        // that gives a width or height of 0 makes the divisions throw ArithmeticException.
        int swidth = source.getWidth();
        int sheight = source.getHeight();
        int dwidth = (int) (xscale * swidth);
        int dheight = (int) (yscale * sheight);
        int[] source_rgb = new int[swidth * sheight];
        source.getRGB(source_rgb, 0, swidth, 0, 0, swidth, sheight);
        int[] scaled_rgb = new int[dwidth * dheight];
        int dx, dyerr = 0, sx, xerr;
        int dy = dheight;
        int sy = sheight / dheight;
        int syerr = sheight % dheight;
        int dxorig = dwidth;
        int sxorig = swidth / dwidth;
        int sxerr = swidth % dwidth;
        int index = 0, sourceIndex = 0;

        while (dy > 0) {
            sx = sxorig;
            dx = dxorig;
            xerr = 0;
            while (dx > 0) {
                scaled_rgb[index++] = source_rgb[sourceIndex];
                sourceIndex += sx;
                xerr += sxerr;

                if (xerr >= dwidth) {
                    xerr -= dwidth;
                    ++sourceIndex;
                }
                --dx;
            }

            // The row loop has already moved one full source row, as shown above, so this skips
            // the sy - 1 further rows, plus one more when the vertical error overflows.
            sourceIndex += ((sy - 1) * swidth);
            dyerr += syerr;
            if (dyerr >= dheight) {
                dyerr -= dheight;
                sourceIndex += swidth;
            }
            --dy;
        }
        // true keeps the alpha channel read by getRGB.
        return Image.createRGBImage(scaled_rgb, dwidth, dheight, true);
    }

    // Handles pointer/ button events

    /**
     * Handle pointer.
     * 
     * @param action
     *                0 when pressed, 2 when released, 4 for a key event
     * @param x
     *                the x
     * @param y
     *                the y
     * 
     * @return true, if successful
     */
    private boolean handlePointer(final int action, final int x, final int y) {
        // Returns false only when a request for the end ad is refused because one is already
        // running.
        int i = 0;

        // Action 4 is a key event: x holds the game action and no hit tests apply.
        if (action != 4) {

            // A press clears the selection before the hit tests set it again. A release keeps it,
            // so the switch below can check that the release falls on the button that was pressed.
            if (action == 0) {
                selectedItem = 0;
            }

            // The four menu buttons stand at x 0.35, at y 0.33, 0.04, -0.25 and -0.54, and become
            // items 1 to 4.
            for (i = 0; i < 4; i++) {
                if (PuzzleScreen.hitTest(renderer.toScreenX(0.35f),
                        renderer.toScreenY(0.33f - i * 0.29f), buttonDefault
                                .getWidth() / 2, buttonDefault.getHeight() / 2,
                        x, y, 4.0f)) {
                    selectedItem = i + 1;

                    playClick();

                }
            }

            // The small button at (0.6, -0.9) becomes item 5.
            if (PuzzleScreen.hitTest(renderer.toScreenX(0.6f),
                    renderer.toScreenY(-0.9f), smallButton.getWidth() / 2,
                    smallButton.getHeight() / 2, x, y, 4.0f)) {

                selectedItem = 5;

                playClick();

            }

            // The sound toggle is the area in the bottom-left corner, the size of the "on" image.
            // Pressing it sets toggleSelected to 1, and the release below sets it back to 0.
            if (PuzzleScreen.hitTest(0.0f, screenHeight
                    - toggleImages[0][0].getHeight(), toggleImages[0][0]
                    .getWidth(), toggleImages[0][0].getHeight(), x, y, 4.0f)) {
                renderer.toggleSelected = 1;

                playClick();

            }
        }

        if (action == 4) {
            // Selection wraps: DOWN from 4 goes to 1, and UP from 1, or from 0 after a press, goes
            // to 4. From 0, DOWN gives 1.
            if (x == Canvas.DOWN || x == Canvas.KEY_NUM8) {
                if (selectedItem < 4) {
                    selectedItem++;
                } else {
                    selectedItem = 1;
                }
            }

            if (x == Canvas.UP || x == Canvas.KEY_NUM2) {
                if (selectedItem > 1) {
                    selectedItem--;
                } else {
                    selectedItem = 4;
                }
            }

            // A key code of -7 starts the same end ad request as item 5. The static flag makes a
            // second request return false without building another manager.
            if (y == -7) {

                renderer.frames = 0;

                vservMidlet = midlet;

                if (isEndInstanceRunning) {
                    return false;
                }
                isEndInstanceRunning = true;

                configHashTable = new Hashtable();
                configHashTable.put("cache", "VSERV_ZONE_ID");
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("zoneId", "VSERV_ZONE_ID");
                configHashTable.put("showAt", "both");
                configHashTable.put("supportedScreens",
                        "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("showAds", "true");
                VservManager vservmanager = new VservManager(vservMidlet,
                        configHashTable);
                vservmanager.showAtEnd();

            }

        }

        // && binds tighter than ||, so this runs on a release, or on a key whose action is FIRE or
        // KEY_NUM5.
        if (action == 2
                || action == 4
                && (x == Canvas.FIRE || x == Canvas.KEY_NUM5)) {

            if (action == 2) {

                // A release inside the toggle area flips soundOff between 0 and 1. toggleSelected
                // is cleared on every release, wherever it lands.
                if (PuzzleScreen.hitTest(0.0f, screenHeight
                        - toggleImages[0][0].getHeight(), toggleImages[0][0]
                        .getWidth(), toggleImages[0][0].getHeight(), x, y, 4.0f)) {

                    if (soundOff == 0) {
                        soundOff = 1;
                    } else {
                        soundOff = 0;
                    }
                }
                renderer.toggleSelected = 0;
            }

            // A key opens the selected item at once. A release opens it only if it is still inside
            // that item's button. Item 1 opens level select (10), 2 help (5), 3 about (11) and 4
            // scores (3).
            switch (selectedItem) {
            case 1:
                if (action == 4 || PuzzleScreen.hitTest(renderer.toScreenX(0.35f), renderer
                        .toScreenY(0.33f), buttonDefault.getWidth() / 2,
                        buttonDefault.getHeight() / 2, x, y, 4.0f)) {

                    GameFlow.state = 10;
                }
                if (action == 4) {
                    selectedItem = 1;

                }
                break;
            case 2:
                if (action == 4 || PuzzleScreen.hitTest(renderer.toScreenX(0.35f), renderer
                        .toScreenY(0.33f - 0.29f), buttonDefault.getWidth() / 2,
                        buttonDefault.getHeight() / 2, x, y, 4.0f)) {

                    GameFlow.state = 5;
                }
                if (action == 4) {
                    selectedItem = 1;

                }
                break;
            case 3:
                if (action == 4 || PuzzleScreen.hitTest(renderer.toScreenX(0.35f), renderer
                        .toScreenY(0.33f - 2 * 0.29f), buttonDefault.getWidth() / 2,
                        buttonDefault.getHeight() / 2, x, y, 4.0f)) {

                    GameFlow.state = 11;
                }
                if (action == 4) {
                    selectedItem = 1;

                }
                break;
            case 4:
                if (action == 4 || PuzzleScreen.hitTest(renderer.toScreenX(0.35f), renderer
                        .toScreenY(0.33f - 3 * 0.29f), buttonDefault.getWidth() / 2,
                        buttonDefault.getHeight() / 2, x, y, 4.0f)) {

                    GameFlow.state = 3;
                }
                if (action == 4) {
                    selectedItem = 1;

                }
                break;
            case 5:
                // This item only goes ahead if the release lands inside the small button that
                // the press selected.
                if (PuzzleScreen.hitTest(renderer.toScreenX(0.6f), renderer
                        .toScreenY(-0.9f), smallButton.getWidth() / 2,
                        smallButton.getHeight() / 2, x, y, 4.0f)) {

                    renderer.frames = 0;

                    vservMidlet = midlet;

                    if (isEndInstanceRunning) {
                        return false;
                    }
                    isEndInstanceRunning = true;

                    configHashTable = new Hashtable();
                    configHashTable.put("cache", "VSERV_ZONE_ID");
                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("zoneId", "VSERV_ZONE_ID");
                    configHashTable.put("showAt", "both");
                    configHashTable.put("supportedScreens",
                            "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("showAds", "true");
                    VservManager vservmanager = new VservManager(vservMidlet,
                            configHashTable);
                    vservmanager.showAtEnd();
                }
                break;
            default:
                break;
            }
            // Every release or fire clears the selection, so the next DOWN key starts again at
            // item 1.
            selectedItem = 0;
        }
        return true;
    }

    /**
     * Paints the ad fetching screen.
     * 
     * @param g
     *                the g
     */
    private void paintBannerAdsVserv(Graphics g) {
        // the ad image is never assigned
        ElapsedTimer timer = new ElapsedTimer();
        // The timer is made on each call, so takeElapsed measures only within this call.
        Image adImage = null;

        System.out.println("time +" + timer.takeElapsed());
        g.setColor(0, 0, 0);
        // This fills the fixed 480x800 view size, not the size that getWidth and getHeight report.
        g.fillRect(0, 0, viewWidth, viewHeight);
        if (GameFlow.state == 14 || GameFlow.state == 15) {

            g.setColor(255, 255, 255);
            // fetchFrame steps 0, 1, 2, 0 once per paint, which animates the dots at the repaint
            // pace.
            switch (fetchFrame) {
            case 0:
                g.drawString("Fetching..", viewWidth / 2 - 25,
                        viewHeight / 2 - 25, 0);
                break;
            case 1:
                g.drawString("Fetching...", viewWidth / 2 - 25,
                        viewHeight / 2 - 25, 0);
                break;
            case 2:
                g.drawString("Fetching.....", viewWidth / 2 - 25,
                        viewHeight / 2 - 25, 0);
                break;
            }
            fetchFrame++;
            if (fetchFrame > 2) {
                fetchFrame = 0;
            }

            System.out.println("retImg is null");
        }

        // Each takeElapsed counts from the previous call in this method. In state 14 that is the
        // time since the log line above, and the call also restarts the timer.
        if (GameFlow.state == 14 && timer.takeElapsed() > 10L) {
            g.drawImage(adImage, viewWidth - adImage.getWidth(),
                    viewHeight - adImage.getHeight(), 0);
        }

        // In state 15 the && above stops at the state test, so the timer was not restarted and
        // this counts from the log line.
        if (GameFlow.state == 15 && timer.takeElapsed() > 10L) {
            g.drawImage(adImage, viewWidth - adImage.getWidth(),
                    viewHeight - adImage.getHeight(), 0);
        }

    }

}
