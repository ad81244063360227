/*
 * Draws the screens of a sliding-tile picture puzzle on an MIDP canvas and turns input events into
 * moves and screen changes, switching on the shared GameFlow.state. handleInput and
 * handleMenuInput read and change fields held on the canvas: selectedItem, tileOrder, score and
 * gridSize. The paint methods draw from those same fields. Layout uses normalised coordinates from
 * -1 to 1, mapped through toScreenX and toScreenY, and hitTest reuses the painters' centres, so a
 * button moved in a painter must also be moved in the matching input code. paintPuzzle detects a
 * solved board and writes best move counts to canvas.store, and paintScores reads them back from
 * there.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen
{
    /**
     * Every image, size and piece of game state is read from or written to this canvas; this class
     * holds no board state of its own.
     */
    PuzzleCanvas canvas;
    /**
     * Incremented on each call to paintPictureSelect.
     */
    int frames = 0;
    /**
     * Second index into toggleImages in paintMainMenu; it starts at 0 and nothing here changes it.
     */
    int toggleSelected = 0;

    PuzzleScreen(PuzzleCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Handles one input event for the current state and always returns true. Kind 4 carries a key
     * as its game action in x and code in y, others a pointer position. Key code -7 in y leaves the
     * current screen from several states.
     */
    public final boolean handleInput(int kind, int x, int y)
    {
        // States not listed below leave everything unchanged and still return true.
        switch(GameFlow.state)
        {
            // Skip button centred at (0, -0.88). A kind 0 event clears the selection first, so it
            // arms the button only while the point is over it.
            case 1:
                if(kind == 0)
                {
                    canvas.selectedItem = 0;
                    if(hitTest(toScreenX(0.0F), toScreenY(-0.88F), canvas.skipImage.getWidth() / 2, canvas.skipImage.getHeight() / 2, x, y, 4F))
                    {
                        canvas.selectedItem = 1;
                        canvas.playClick();
                    }
                }
                // Because && binds tighter than ||, this fires on a kind 2 event over an armed
                // skip button, or on key code -7 alone; either way it goes to state 6.
                if(kind == 2 && canvas.selectedItem == 1 && hitTest(toScreenX(0.0F), toScreenY(-0.88F), canvas.skipImage.getWidth() / 2, canvas.skipImage.getHeight() / 2, x, y, 4F) || kind == 4 && -7== y)
                {
                    GameFlow.state = 6;
                    canvas.selectedItem = 0;
                }
                break;

            // These four states share one button at (0.60, -0.9), the same spot where the painters
            // draw the exit and back buttons. Unlike state 1, a kind 0 miss does not clear the
            // selection here.
            case 2:
            case 3:
            case 5:
            case 11:
                if(kind == 0 && hitTest(toScreenX(0.60F), toScreenY(-0.9F), canvas.smallButton.getWidth() / 2, canvas.smallButton.getHeight() / 2, x, y, 4F))
                {
                    canvas.selectedItem = 1;
                    canvas.playClick();
                }
                if(kind == 2 && canvas.selectedItem == 1 && hitTest(toScreenX(0.60F), toScreenY(-0.9F), canvas.smallButton.getWidth() / 2, canvas.smallButton.getHeight() / 2, x, y, 4F) || kind == 4 && -7 == y)
                {
                    GameFlow.state = 6;
                    canvas.selectedItem = 0;
                }
                break;

            // The in-game menu has four rows and is handled separately; its return value is not
            // used.
            case 4:
                handleMenuInput(kind, x, y);
                break;

            // The board is tileOrder, gridSize*gridSize slots in row-major order, each holding a
            // tile index or emptyTile for the gap. Keys and taps both count moves in score.
            case 8:
                int k;
                int i;
                if(kind == 4)
                {
                    // Locate the empty slot and move a neighbouring tile into it.
                    for(i = 0; i < canvas.gridSize * canvas.gridSize && canvas.tileOrder[i] != canvas.emptyTile; i++) { }
                    // i is the gap's slot. Each key pulls the neighbour on the opposite side into
                    // the gap, so that tile travels in the key's direction.
                    switch(x)
                    {
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        // UP takes the tile from the slot below. For gridSize 3 and the gap at 4,
                        // slot 7 moves into 4. The guard i < 6 keeps i + 3 inside the 9 slots.
                        if(i < canvas.gridSize * canvas.gridSize - canvas.gridSize)
                        {
                            canvas.tileOrder[i] = canvas.tileOrder[i + canvas.gridSize];
                            canvas.tileOrder[i + canvas.gridSize] = canvas.emptyTile;
                            canvas.score++;
                        }
                        break;

                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        // DOWN takes the tile from the slot above, so the gap must not be in the
                        // top row.
                        if(i >= canvas.gridSize)
                        {
                            canvas.tileOrder[i] = canvas.tileOrder[i - canvas.gridSize];
                            canvas.tileOrder[i - canvas.gridSize] = canvas.emptyTile;
                            canvas.score++;
                        }
                        break;

                    case Canvas.RIGHT:
                    case Canvas.KEY_NUM6:
                        // RIGHT takes the tile from the left. The column test stops a wrap onto
                        // the row above: with gridSize 3 and the gap at 3, 3 % 3 == 0, so nothing
                        // moves.
                        if(i % canvas.gridSize != 0)
                        {
                            canvas.tileOrder[i] = canvas.tileOrder[i - 1];
                            canvas.tileOrder[i - 1] = canvas.emptyTile;
                            canvas.score++;
                        }
                        break;

                    case Canvas.LEFT:
                    case Canvas.KEY_NUM4:
                        // LEFT takes the tile from the right. A gap in the last column cannot take
                        // from the right: with gridSize 3 and the gap at 5, (5 + 1) % 3 == 0.
                        if((i + 1) % canvas.gridSize != 0)
                        {
                            canvas.tileOrder[i] = canvas.tileOrder[i + 1];
                            canvas.tileOrder[i + 1] = canvas.emptyTile;
                            canvas.score++;
                        }
                        break;
                    }
                }
                // The pointer scan reuses i as the index of the hit slot, with -1 for none. k
                // counts slots in the same row-major order as tileOrder.
                k = 0;
                i = -1;
                // Only kind 2 pointer events act on the board.
                switch(kind)
                {
                case 2:
                    // The corner button at (0.9, -0.9), where paintPuzzle draws the pause image,
                    // opens the state 4 menu and stops the music.
                    if(hitTest(toScreenX(0.9F), toScreenY(-0.9F), canvas.backImage.getWidth() / 2, canvas.backImage.getHeight() / 2, x, y, 4F))
                    {
                        GameFlow.state = 4;
                        canvas.stopMusic();
                        canvas.playClick();
                    } else
                    {
                        // The loops stop at the first hit slot. Column l1 and row l use the same
                        // centre formula as paintPuzzle.
                        for(int l = 0; l < canvas.gridSize && i == -1; l++)
                        {
                            for(int l1 = 0; l1 < canvas.gridSize && i == -1; l1++)
                            {
                                // Each column lies one tile width plus 0.02 further right, in
                                // normalised units. With a tile 60 pixels wide on a 240 pixel
                                // screen the step is 60 / 120 + 0.02 = 0.52, about 62 pixels.
                                if(hitTest(toScreenX(-1F + canvas.tiles[0].getWidth() / canvas.screenWidth + (canvas.tiles[0].getWidth() / (0.5F * canvas.screenWidth) + 0.02F) * l1), toScreenY(1.0F - canvas.tiles[0].getHeight() / canvas.screenHeight - (canvas.tiles[0].getHeight() / (0.5F * canvas.screenHeight) + 0.015F) * l), canvas.tiles[0].getWidth() / 2, canvas.tiles[0].getHeight() / 2, x, y, 4F))
                                    i = k;
                                k++;
                            }

                        }

                        // A tap on any filled slot adds to score, even when no neighbour is empty
                        // and the tile does not move.
                        if(i != -1 && canvas.tileOrder[i] != canvas.emptyTile)
                        {
                            canvas.score++;
                            // Neighbours are tried in the order left, right, above, below, and the
                            // first empty one takes the tile. The column tests stop moves across
                            // row ends: with gridSize 4, slot 7 is in the last column (7 % 4 ==
                            // 3), so its right-hand test is skipped.
                            if(i > 0 && i % canvas.gridSize != 0 && canvas.tileOrder[i - 1] == canvas.emptyTile)
                            {
                                canvas.tileOrder[i - 1] = canvas.tileOrder[i];
                                canvas.tileOrder[i] = canvas.emptyTile;
                            } else
                            if(i <= canvas.gridSize * canvas.gridSize - 2 && i % canvas.gridSize != canvas.gridSize - 1 && canvas.tileOrder[i + 1] == canvas.emptyTile)
                            {
                                canvas.tileOrder[i + 1] = canvas.tileOrder[i];
                                canvas.tileOrder[i] = canvas.emptyTile;
                            } else
                            if(i >= canvas.gridSize && canvas.tileOrder[i - canvas.gridSize] == canvas.emptyTile)
                            {
                                canvas.tileOrder[i - canvas.gridSize] = canvas.tileOrder[i];
                                canvas.tileOrder[i] = canvas.emptyTile;
                            } else
                            if(i <= canvas.gridSize * canvas.gridSize - canvas.gridSize - 1 && canvas.tileOrder[i + canvas.gridSize] == canvas.emptyTile)
                            {
                                canvas.tileOrder[i + canvas.gridSize] = canvas.tileOrder[i];
                                canvas.tileOrder[i] = canvas.emptyTile;
                            }
                        }
                    }
                    break;
                }
                break;

            // Level choice has three rows, easy, medium and hard, with selections 1 to 3 and the
            // back button as 5. Keys move the highlight; confirming sets gridSize and opens
            // picture choice in state 12.
            case 10:
                if(kind != 4)
                {
                    if(canvas.selectedItem == 0)
                        canvas.selectedItem = 0;
                    // Rows are centred at y = 0.33, 0.04 and -0.25, as in paintLevelSelect. A
                    // pointer over row l sets selection l + 1.
                    for(int l = 0; l < 3; l++)
                        if(hitTest(toScreenX(0.35F), toScreenY(0.33F - l * 0.29F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                        {
                            canvas.selectedItem = l + 1;
                            canvas.playClick();
                        }

                    // The back button has selection 5, which only a pointer can reach, because the
                    // keys cycle through 1 to 3.
                    if(hitTest(toScreenX(0.60F), toScreenY(-0.9F), canvas.smallButton.getWidth() / 2, canvas.smallButton.getHeight() / 2, x, y, 4F))
                    {
                        canvas.selectedItem = 5;
                        canvas.playClick();
                    }
                }
                if(kind == 4)
                {
                    // Down wraps from 3 back to 1, and up from 1 to 3.
                    if(x == Canvas.DOWN || x == Canvas.KEY_NUM8)
                    {
                        if(canvas.selectedItem < 3)
                            canvas.selectedItem++;
                        else
                            canvas.selectedItem = 1;
                    }
                    if(x == Canvas.UP || x == Canvas.KEY_NUM2)
                    {
                        if(canvas.selectedItem > 1)
                            canvas.selectedItem--;
                        else
                            canvas.selectedItem = 3;
                    }
                    if(y == -7)
                    {
                        GameFlow.state = 6;
                        canvas.selectedItem = 1;
                    }
                }
                // For kind 2, each row re-checks that the point is still over the armed row before
                // acting. The key path skips that check. The selection is cleared afterwards in
                // every case, so state 12 starts with picture 0 highlighted.
                if(kind == 2 || kind == 4 && (x == Canvas.FIRE || x == Canvas.KEY_NUM5))
                {
                    switch(canvas.selectedItem)
                    {
                    case 1: 
                        // Row y values are 0.33 - i * 0.29 for i = 0, 1, 2. They must
                        // stay in step with the painters.
                        if(kind == 4 || hitTest(toScreenX(0.35F), toScreenY(0.33F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                        {
                            // loadWalls runs before gridSize is set, and the chosen size is used
                            // later when a picture is split.
                            canvas.loadWalls();
                            GameFlow.state = 12;
                            canvas.gridSize = 3;
                        }
                        break;

                    case 2: 
                        if(kind == 4 || hitTest(toScreenX(0.35F), toScreenY(0.33F - 0.29F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                        {
                            canvas.loadWalls();
                            GameFlow.state = 12;
                            canvas.gridSize = 4;
                        }
                        break;

                    case 3: 
                        if(kind == 4 || hitTest(toScreenX(0.35F), toScreenY(0.33F - 2 * 0.29F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                        {
                            canvas.loadWalls();
                            GameFlow.state = 12;
                            canvas.gridSize = 5;
                        }
                        break;

                    case 5: 
                        GameFlow.state = 6;
                        break;
                    }
                    canvas.selectedItem = 0;
                }
                break;

            // Picture choice is a 3 by 3 grid, and selectedItem is row * 3 + column, from 0 to 8.
            // Fire loads the file with that number.
            case 12:
                if(kind == 4)
                {
                    switch(x)
                    {
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        if(canvas.selectedItem >= 0 && canvas.selectedItem < 9)
                        {
                            // splitTiles, then a zero score, then shuffleTiles must all run before
                            // state 8 first paints the board.
                            canvas.splitTiles("wall" + canvas.selectedItem + ".jpg");
                            canvas.score = 0;
                            canvas.shuffleTiles();
                            GameFlow.state = 8;
                        }
                        break;

                    case Canvas.RIGHT:
                    case Canvas.KEY_NUM6:
                        // From 5, which is the right-hand column (5 % 3 == 2), RIGHT does nothing.
                        // DOWN from 5 gives 8, because 5 / 3 == 1 is below the last row.
                        if(canvas.selectedItem % 3 < 2)
                            canvas.selectedItem++;
                        break;

                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        if(canvas.selectedItem / 3 > 0)
                            canvas.selectedItem -= 3;
                        break;

                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        if(canvas.selectedItem / 3 < 2)
                            canvas.selectedItem += 3;
                        break;

                    case Canvas.LEFT:
                    case Canvas.KEY_NUM4:
                        if(canvas.selectedItem % 3 > 0)
                            canvas.selectedItem--;
                        break;
                    }
                }
                // i1 counts the cells in row-major order, so the cell hit picks the wall file of
                // the same number. j stops the scan after the first hit.
                int i1 = 0;
                int j = -1;
                switch(kind)
                {
                case 2:
                    // The back button at (0.80, -0.9), where paintPictureSelect draws backIcon,
                    // returns to level choice in state 10 with no row selected.
                    if(hitTest(toScreenX(0.80F), toScreenY(-0.9F), canvas.backImage.getWidth() / 2, canvas.backImage.getHeight() / 2, x, y, 4F))
                    {
                        GameFlow.state = 10;
                        canvas.selectedItem = 0;
                        canvas.playClick();
                    } else
                    {
                        for(int i2 = 0; i2 < 3 && j == -1; i2++)
                        {
                            for(int j2 = 0; j2 < 3 && j == -1; j2++)
                            {
                                if (hitTest(toScreenX(-1F + canvas.wallImages[0].getWidth() / canvas.screenWidth + (canvas.wallImages[0].getWidth() / (0.5F * canvas.screenWidth) + 0.02F) * j2), toScreenY(1.0F - canvas.wallImages[0].getHeight() / canvas.screenHeight - (canvas.wallImages[0].getHeight() / (0.5F * canvas.screenHeight) + 0.015F) * i2), canvas.wallImages[0].getWidth() / 2, canvas.wallImages[0].getHeight() / 2, x, y, 4F))
                                {
                                    j = i1;
                                    canvas.splitTiles("wall" + i1 + ".jpg");
                                    // Score is reset before shuffling, as on the key path above.
                                    canvas.score = 0;
                                    canvas.shuffleTiles();
                                    GameFlow.state = 8;
                                }
                                i1++;
                            }
                        }
                    }
                    break;
                }
                break;

            // A kind 0 event over the button at (0.85, -0.9) arms it. Kind 2 over the armed
            // button, or key code -7, returns to the state 4 menu.
            case 13:
                if((kind == 0 && hitTest(toScreenX(0.85F), toScreenY(-0.9F), canvas.buttonDefault.getWidth() / 2, canvas.smallButton.getHeight() / 2, x, y, 4F)))
                    canvas.selectedItem = 1;
                if((kind == 2 && hitTest(toScreenX(0.85F), toScreenY(-0.9F), canvas.buttonDefault.getWidth() / 2, canvas.smallButton.getHeight() / 2, x, y, 4F) && canvas.selectedItem == 1) || kind == 4 && -7 == y)
                {
                    GameFlow.state = 4;
                    canvas.selectedItem = 0;
                }
                break;
            }
        // Every path ends here, so callers cannot tell handled input from ignored input.
        return true;
    }

    /**
     * Anchor 3 is HCENTER | VCENTER, so every position is an image centre. The four rows sit at y
     * = 0.33 - i * 0.29, which gives 0.33, 0.04, -0.25 and -0.54. Row i is highlighted when
     * selectedItem is i + 1.
     */
    final void paintMainMenu(Graphics g)
    {
        g.drawImage(canvas.uiBackground, toScreenX(0.0F), toScreenY(0.0F), 3);
        // toggleImages is indexed by soundOff and toggleSelected, drawn flush to the bottom-left
        // corner.
        g.drawImage(canvas.toggleImages[canvas.soundOff][toggleSelected], 0, (int)(canvas.screenHeight - canvas.toggleImages[0][0].getHeight()), 0);
        for(int i = 0; i < 4; i++)
        {
            g.drawImage(canvas.buttonDefault, toScreenX(0.35F), toScreenY(0.33F - i * 0.29F), 3);
            switch(i)
            {
            case 0:
                if(canvas.selectedItem == 1)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F), 3);
                g.drawImage(canvas.puzzleIcon, toScreenX(0.10F), toScreenY(0.33F), 3);
                g.drawImage(canvas.puzzleImage, toScreenX(0.60F), toScreenY(0.33F), 3);
                break;

            case 1:
                if(canvas.selectedItem == 2)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 0.29F), 3);
                g.drawImage(canvas.helpIcon, toScreenX(0.10F), toScreenY(0.33F - 0.29F), 3);
                g.drawImage(canvas.helpImage, toScreenX(0.60F), toScreenY(0.33F - 0.29F), 3);
                break;

            case 2:
                if(canvas.selectedItem == 3)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 2 * 0.29F), 3);
                g.drawImage(canvas.aboutIcon, toScreenX(0.10F), toScreenY(0.33F - 2 * 0.29F), 3);
                g.drawImage(canvas.aboutImage, toScreenX(0.60F), toScreenY(0.33F - 2 * 0.29F), 3);
                break;

            default:
                if(canvas.selectedItem == 4)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 3 * 0.29F), 3);
                g.drawImage(canvas.scoreIcon, toScreenX(0.10F), toScreenY(0.33F - 3 * 0.29F), 3);
                g.drawImage(canvas.scoreImage, toScreenX(0.60F), toScreenY(0.33F - 3 * 0.29F), 3);
                break;
            }
        }

        // These are the same centre and button image that handleInput tests for states 2, 3, 5 and
        // 11.
        g.drawImage(canvas.smallButton, toScreenX(0.60F), toScreenY(-0.9F), 3);
        g.drawImage(canvas.exitIcon, toScreenX(0.42F), toScreenY(-0.9F), 3);
        g.drawImage(canvas.exitImage, toScreenX(0.70F), toScreenY(-0.9F), 3);
    }

    /**
     * The pause menu has the same four-row layout. Its rows are, in order, continue, reset,
     * preview and menu, which match cases 1 to 4 of handleMenuInput.
     */
    final void paintPauseMenu(Graphics g)
    {
        g.drawImage(canvas.uiBackground, toScreenX(0.0F), toScreenY(0.0F), 3);
        for(int i = 0; i < 4; i++)
        {
            g.drawImage(canvas.buttonDefault, toScreenX(0.35F), toScreenY(0.33F - i * 0.29F), 3);
            switch(i)
            {
            case 0:
                if(canvas.selectedItem == 1)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F), 3);
                g.drawImage(canvas.playIcon, toScreenX(0.10F), toScreenY(0.33F), 3);
                g.drawImage(canvas.continueImage, toScreenX(0.60F), toScreenY(0.33F), 3);
                break;

            case 1:
                if(canvas.selectedItem == 2)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 0.29F), 3);
                g.drawImage(canvas.resetIcon, toScreenX(0.10F), toScreenY(0.33F - 0.29F), 3);
                g.drawImage(canvas.resetImage, toScreenX(0.60F), toScreenY(0.33F - 0.29F), 3);
                break;

            case 2:
                if(canvas.selectedItem == 3)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 2 * 0.29F), 3);
                g.drawImage(canvas.previewIcon, toScreenX(0.10F), toScreenY(0.33F - 2 * 0.29F), 3);
                g.drawImage(canvas.previewImage, toScreenX(0.60F), toScreenY(0.33F - 2 * 0.29F), 3);
                break;

            default:
                if(canvas.selectedItem == 4)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 3 * 0.29F), 3);
                g.drawImage(canvas.menuIcon, toScreenX(0.10F), toScreenY(0.33F - 3 * 0.29F), 3);
                g.drawImage(canvas.menuImage, toScreenX(0.60F), toScreenY(0.33F - 3 * 0.29F), 3);
                break;
            }
        }
    }

    /**
     * Handles input on the in-game menu. Parameters are kind, x and y, as in handleInput, so the
     * key's game action arrives as x and its code as y.
     */
    private boolean handleMenuInput(int kind, int x, int y)
    {
        // Pointer events clear the selection and then set it to the row under the point, so moving
        // off every row leaves nothing selected.
        if(kind != 4)
        {
            canvas.selectedItem = 0;
            for(int i = 0; i < 4; i++)
                if(hitTest(toScreenX(0.35F), toScreenY(0.33F - i * 0.29F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                    canvas.selectedItem = i + 1;

        }
        if(kind == 4)
        {
            // Keys cycle through 1 to 4 and wrap at both ends. From no selection, DOWN gives 1 and
            // UP gives 4.
            if(x == Canvas.DOWN || x == Canvas.KEY_NUM8)
            {
                if(canvas.selectedItem < 4)
                    canvas.selectedItem++;
                else
                    canvas.selectedItem = 1;
            }
            if(x == Canvas.UP || x == Canvas.KEY_NUM2)
            {
                if(canvas.selectedItem > 1)
                    canvas.selectedItem--;
                else
                    canvas.selectedItem = 4;
            }
        }
        if(kind == 2 || kind == 4 && (x == Canvas.FIRE || x == Canvas.KEY_NUM5))
        {
            switch(canvas.selectedItem)
            {
            // Continue goes back to the board as it was and restarts the music.
            case 1:
                if(kind == 4 || hitTest(toScreenX(0.35F), toScreenY(0.33F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                {
                    GameFlow.state = 8;
                    canvas.startMusic();
                }
                break;

            // Reset reshuffles the tiles already split and clears the move count, without loading
            // a new picture.
            case 2:
                if(kind == 4 || hitTest(toScreenX(0.35F), toScreenY(0.33F - 0.29F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                {
                    canvas.score = 0;
                    canvas.shuffleTiles();
                    GameFlow.state = 8;
                    canvas.startMusic();
                }
                break;

            // Preview switches to state 13, whose exit leads back to this menu.
            case 3:
                if(kind == 4 || hitTest(toScreenX(0.35F), toScreenY(0.33F - 2 * 0.29F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                    GameFlow.state = 13;
                break;

            // Menu leaves for state 6 and stops the music.
            case 4:
                if(kind == 4 || hitTest(toScreenX(0.35F), toScreenY(0.33F - 3 * 0.29F), canvas.buttonDefault.getWidth() / 2, canvas.buttonDefault.getHeight() / 2, x, y, 4F))
                {
                    GameFlow.state = 6;
                    canvas.stopMusic();
                }
                break;
            }
            // The selection is cleared after every confirm, including a kind 2 event that hit no
            // row.
            canvas.selectedItem = 0;
        }
        return true;
    }

    /**
     * The three best scores are reloaded from canvas.store on each paint, which refreshes
     * bestScores. Slots 0, 1 and 2 are the 3, 4 and 5 grids, in the order paintPuzzle saves them.
     * Zero means no score yet and is not drawn.
     */
    final void paintScores(Graphics g)
    {
        g.drawImage(canvas.uiBackground, toScreenX(0.0F), toScreenY(0.0F), 3);
        for(int i = 0; i < 3; i++)
        {
            canvas.bestScores[i] = canvas.store.readIntAt(i);
            g.drawImage(canvas.buttonDefault, toScreenX(0.35F), toScreenY(0.33F - i * 0.29F), 3);
            switch(i)
            {
            case 0:
                g.drawImage(canvas.scoreBox, toScreenX(0.10F), toScreenY(0.33F - i * 0.29F), 3);
                g.drawImage(canvas.easyImage, toScreenX(0.60F), toScreenY(0.33F - i * 0.29F), 3);
                if(canvas.bestScores[0] != 0)
                {
                    String s = canvas.bestScores[0] + "";
                    // The offset is half the text width, and each glyph is a tenth of the strip.
                    // For a strip 200 pixels wide and the score 42: 2 * 200 / 10 / 2 = 20, and the
                    // number starts 10 pixels left of the box centre.
                    int j = (s.length() * canvas.fontStrip.getWidth()) / 10 / 2;
                    drawNumber(g, canvas.bestScores[0], toScreenX(0.10F) - j / 2, toScreenY(0.33F - i * 0.29F));
                }
                break;

            case 1:
                g.drawImage(canvas.scoreBox, toScreenX(0.10F), toScreenY(0.33F - i * 0.29F), 3);
                g.drawImage(canvas.mediumImage, toScreenX(0.65F), toScreenY(0.33F - i * 0.29F), 3);
                if(canvas.bestScores[1] != 0)
                {
                    String s = canvas.bestScores[1] + "";
                    int i1 = (s.length() * canvas.fontStrip.getWidth()) / 10 / 2;
                    drawNumber(g, canvas.bestScores[1], toScreenX(0.10F) - i1 / 2, toScreenY(0.33F - i * 0.29F));
                }
                break;

            case 2:
                g.drawImage(canvas.scoreBox, toScreenX(0.10F), toScreenY(0.33F - i * 0.29F), 3);
                g.drawImage(canvas.hardImage, toScreenX(0.60F), toScreenY(0.33F - i * 0.29F), 3);
                if(canvas.bestScores[2] != 0)
                {
                    String s = canvas.bestScores[2] + "";
                    int k = (s.length() * canvas.fontStrip.getWidth()) / 10 / 2;
                    drawNumber(g, canvas.bestScores[2], toScreenX(0.10F) - k / 2, toScreenY(0.33F - i * 0.29F));
                }
                break;
            }
        }

        g.drawImage(canvas.smallButton, toScreenX(0.60F), toScreenY(-0.9F), 3);
        g.drawImage(canvas.backIcon, toScreenX(0.40F), toScreenY(-0.9F), 3);
        g.drawImage(canvas.backImage, toScreenX(0.70F), toScreenY(-0.9F), 3);
    }

    /**
     * The rows and their centres must match the state 10 hit tests in handleInput, where selection
     * n is row n - 1.
     */
    final void paintLevelSelect(Graphics g)
    {
        g.drawImage(canvas.uiBackground, toScreenX(0.0F), toScreenY(0.0F), 3);
        for(int i = 0; i < 3; i++)
        {
            g.drawImage(canvas.buttonDefault, toScreenX(0.35F), toScreenY(0.33F - i * 0.29F), 3);
            switch(i)
            {
            case 0:
                if(canvas.selectedItem == 1)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F), 3);
                g.drawImage(canvas.icon3x3, toScreenX(0.10F), toScreenY(0.33F), 3);
                g.drawImage(canvas.easyImage, toScreenX(0.60F), toScreenY(0.33F), 3);
                break;

            case 1:
                if(canvas.selectedItem == 2)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 0.29F), 3);
                g.drawImage(canvas.icon4x4, toScreenX(0.10F), toScreenY(0.33F - 0.29F), 3);
                g.drawImage(canvas.mediumImage, toScreenX(0.60F), toScreenY(0.33F - 0.29F), 3);
                break;

            default:
                if(canvas.selectedItem == 3)
                    g.drawImage(canvas.buttonSelected, toScreenX(0.35F), toScreenY(0.33F - 2 * 0.29F), 3);
                g.drawImage(canvas.icon5x5, toScreenX(0.10F), toScreenY(0.33F - 2 * 0.29F), 3);
                g.drawImage(canvas.hardImage, toScreenX(0.60F), toScreenY(0.33F - 2 * 0.29F), 3);
                break;
            }
        }

        g.drawImage(canvas.smallButton, toScreenX(0.60F), toScreenY(-0.9F), 3);
        g.drawImage(canvas.backIcon, toScreenX(0.40F), toScreenY(-0.9F), 3);
        g.drawImage(canvas.backImage, toScreenX(0.70F), toScreenY(-0.9F), 3);
    }

    /**
     * Slot i counts cells row-major from 0 to 8, which is the file number that state 12 loads.
     * Every cell is spaced by the size of wallImages[0], and empty slots are skipped.
     */
    final void paintPictureSelect(Graphics g)
    {
        frames++;
        int i = 0;
        for(int j = 0; j < 3; j++)
        {
            for(int k = 0; k < 3; k++)
            {
                if(canvas.wallImages[i] != null)
                    g.drawImage(canvas.wallImages[i], toScreenX(-1F + canvas.wallImages[0].getWidth() / canvas.screenWidth + (canvas.wallImages[0].getWidth() / (0.5F * canvas.screenWidth) + 0.02F) * k), toScreenY(1.0F - canvas.wallImages[0].getHeight() / canvas.screenHeight - (canvas.wallImages[0].getHeight() / (0.5F * canvas.screenHeight) + 0.015F) * j), 3);
                i++;
            }

        }

        // This icon sits at the spot that state 12 tests for its back button.
        g.drawImage(canvas.backIcon, toScreenX(0.8F), toScreenY(-0.90F), 3);
    }

    /**
     * Draws the board in row-major order, leaving the empty tile's slot blank. misplaced is set
     * if any drawn tile is away from its home index, which means a solved board is one with
     * tileOrder[i] == i for every non-empty tile; where the gap sits does not matter.
     */
    final void paintPuzzle(Graphics g)
    {
        int i = 0;
        boolean misplaced = false;
        for(int j = 0; j < canvas.gridSize; j++)
        {
            for(int l = 0; l < canvas.gridSize; l++)
            {
                // The gap slot, and any tile with no image, is neither drawn nor checked.
                if(canvas.tileOrder[i] != canvas.emptyTile && canvas.tiles[canvas.tileOrder[i]] != null)
                {
                    g.drawImage(canvas.tiles[canvas.tileOrder[i]], toScreenX(-1F + canvas.tiles[0].getWidth() / canvas.screenWidth + (canvas.tiles[0].getWidth() / (0.5F * canvas.screenWidth) + 0.02F) * l), toScreenY(1.0F - canvas.tiles[0].getHeight() / canvas.screenHeight - (canvas.tiles[0].getHeight() / (0.5F * canvas.screenHeight) + 0.015F) * j), 3);
                    if(canvas.tileOrder[i] != i)
                        misplaced = true;
                }
                i++;
            }

        }

        // Puzzle solved: store the move count if it beats the best for this grid size.
        if(!misplaced)
        {
            canvas.stopMusic();
            GameFlow.state = 2;
            // A lower move count is better, and a stored 0 means no score yet. From a stored 0, a
            // first win with 57 moves is saved; a later win with 60 is not.
            if(canvas.gridSize == 3 && (canvas.bestScores[0] > canvas.score || canvas.bestScores[0] == 0))
            {
                canvas.bestScores[0] = canvas.score;
                canvas.store.saveIntAt(canvas.score, 0);
            }
            if(canvas.gridSize == 4 && (canvas.bestScores[1] > canvas.score || canvas.bestScores[1] == 0))
            {
                canvas.bestScores[1] = canvas.score;
                canvas.store.saveIntAt(canvas.score, 1);
            }
            if(canvas.gridSize == 5 && (canvas.bestScores[2] > canvas.score || canvas.bestScores[2] == 0))
            {
                canvas.bestScores[2] = canvas.score;
                canvas.store.saveIntAt(canvas.score, 2);
            }
        }
        g.drawImage(canvas.pauseImage, toScreenX(0.9F), toScreenY(-0.9F), 3);
        // The live move count is drawn near the top-left corner.
        drawNumber(g, canvas.score, toScreenX(-0.9F), toScreenY(0.9F));
    }

    // Draws the digits of a number from a strip of ten digit glyphs.
    final void drawNumber(Graphics g, int value, int x, int y)
    {
        // Each digit of the value's decimal text picks one tenth of fontStrip. The value 305 draws
        // glyphs 3, 0 and 5, each centred (anchor 3) and one glyph width to the right of the one
        // before.
        String text = "" + value;
        for(int i = 0; i < text.length(); i++)
        {
            char digit = text.charAt(i);
            g.drawRegion(canvas.fontStrip, (digit - '0') * canvas.fontStrip.getWidth() / 10, 0, canvas.fontStrip.getWidth() / 10, canvas.fontStrip.getHeight(), 0, x + i * canvas.fontStrip.getWidth() / 10, y, 3);
        }
    }

    // True if the point (x, y) lies within the half-extents (halfWidth, halfHeight) around
    // (centerX, centerY), widened by margin pixels.
    static boolean hitTest(float centerX, float centerY, float halfWidth, float halfHeight, float x, float y, float margin)
    {
        // Both bounds are inclusive. With centre 120, half-width 30 and margin 4, x from 86 to 154
        // counts as a hit. Every caller here passes a margin of 4.
        if(Math.abs(x - centerX) <= halfWidth + margin && Math.abs(y - centerY) <= halfHeight + margin)
            return true;
        return false;
    }

    // Maps a normalised -1..1 coordinate to a pixel column.
    final int toScreenX(float x)
    {
        // The cast truncates. On a 240 pixel width, -1 maps to 0, 0 maps to 120 and 0.35 maps to
        // 162.
        return (int)((x + 1.0F) * canvas.screenWidth / 2.0F);
    }

    // Maps a normalised -1..1 coordinate to a pixel row, with +1 at the top.
    final int toScreenY(float y)
    {
        // On a 320 pixel height, 0.33 maps to 0.67 * 160 = 107.2, which truncates to 107, and -0.9
        // maps to 304.
        return (int)((1.0F - y) * canvas.screenHeight / 2.0F);
    }
}
