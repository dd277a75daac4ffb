import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int frameTick;
    public static int keyHoldFrameCount;
    private static boolean running = true;
    public static long frameClock = 0L;
    public static long elapsedTimeMs = 0L;
    public static int mode = 1;
    public static int frameCounter = 0;
    public static boolean running2 = true;
    private static Graphics graphics;
    public static boolean dirty;
    public static boolean paused;
    public static String[] textTable;
    public static int loadIndex;
    public static boolean compactLayout = false;
    public static byte[][] tileData;
    public static int[][] cupPixels;
    public static int[] cupHeights;
    public static int[] cupOffsets;
    public static int[][] palette;
    public static byte[][] animFrames;
    public static int frameStep;
    private static int[] fieldTable = new int[4];
    public static int keyCode;
    public static int fadeLevel = 101;
    public static int mapIndex2 = 0;
    public static int cameraY2 = 0;
    private static Image fontImage;
    private static Image background;
    private static Image iconImage;
    private static Image hudImage;
    private static Heading barSprites;
    private static Image frameImage;
    private static Image backgroundImage;
    private static Image cursorImage;
    private static Image arrowImage;
    private static Image bgImage;
    private static Image frameImage2;
    private static Image panelImage;
    private static Image backImage;
    private static Image barImage;
    private static Image bannerImage;
    private static Image overlayImage;
    private static Image cursorImage2;
    private static Image buttonImage;
    public static Graphics bufferGraphics;
    public static Graphics screenGraphics;
    public static Graphics backGraphics;
    public static int levelCount = 0;
    public static int[] scoreTable = new int[6];
    public static byte[] cellValues;
    public static byte[] inputBuffer;
    public static byte[] costTable = {3, 3};
    public static byte[] cellMarks;
    public static String statusText;
    private static String cachedName;
    private static boolean clipEnabled = false;
    public static int bossHealth;
    public static int bossPhase;
    private static boolean comboActive;
    public static int textY = 0;
    private static boolean autoPlay = true;
    private static boolean holdInput = false;
    public static byte[][][] levelData;
    private static int[] menuChoices = new int[1];
    public static int hitCount = 0;
    public static int missCount = 0;
    public static int bonusHits = 0;
    public static int fuelLeft = 0;
    public static int animTick;
    public static int gravityPull;
    public static int friction = 0;
    private static int focusSlot;
    private static int deathTicks = 0;
    public static int deathCount;
    public static int cursorCol = 5;
    public static String[] helpText = new String[2];
    public static boolean autoPlay2 = false;
    public static boolean isTutorial = false;
    private static boolean redrawNeeded = true;
    public static int leftMargin = 22;
    public static int battleMode;
    public static int actionValue;
    public static int seconds;
    public static int cameraX;
    public static int cameraY;
    public static Image backBuffer;
    public static Graphics activeGame;
    private static short resourceFlags;
    private static byte[] rawBuffer;
    private static byte[][] chunkData = new byte[2][];
    private static byte[][] animData = new byte[2][];
    private static Image[] chunkImages = new Image[2];
    public static byte[][] bankData = new byte[8][];
    public static int cacheCount = 8;
    public static int cityCount;
    public static int itemIndex;
    public static int audioPosition;
    public static Image[] frameImages;
    public static int gameMode = 0;
    public static int difficulty2 = 2;
    public static int cursorSlot = 6;
    public static int botCount = 4;
    public static int botLevel = 5;
    public static int fpsCounter;
    public static int cameraX2;
    public static int ambientState;
    public static String currentMessage = null;
    public static int fontSize = 12;
    public static int listHeight = 281;
    public static boolean musicOn = true;
    public static boolean effectsOn = true;
    private static boolean hasItemC = true;
    public static String lastError = null;
    public static int holdTicks;
    public static int bonusCount;
    public static byte[] fontMetrics;
    public static byte[] altLineHeights;
    private static short[] paletteA;
    public static int hintX;
    public static int cursorOffsetX;
    public static int anchorX;
    public static byte[] cardData;
    private static String[] names;
    private static boolean dialogOn;
    public static int difficultyLevel;
    private static byte[] levelBytes;
    private static byte[] bonusValues;
    private static byte[] cellData;
    private static boolean extended;
    private static boolean coopFlag;
    public static RecordStore recordStore;
    private static byte[] recordBuffer;
    public static boolean loadingActive;
    private static boolean recordPending;
    private static boolean pausedLoop;
    public static String pendingUrl;

    public GameCanvas() {
        initialize();
        setFullScreenMode(true);
    }

    // Projects field coordinates (x, y, height) to screen coordinates.
    public static void projectToScreen(int x, int y, int z) {
        // Field coordinates carry two 8-bit fixed-point scales: each product is shifted once, then
        // the sum is shifted again, so one screen pixel is 65536 field units. Field origin (0,0,0)
        // lands on screen (1392, 560). Example: x=256 gives (384 + 0) >> 8 = 1, so screen x is
        // 1393.
        frameTick = 1392 + ((y * 420 >> 8) + (x * 384 >> 8) >> 8);
        // Height z is subtracted before the final shift, so it uses the same scale as x and y. The
        // shift rounds toward negative infinity: x=256 gives -128 >> 8 = -1, so screen y is 559.
        keyHoldFrameCount = 560 + ((y * 140 >> 8) + (x * -128 >> 8) - z >> 8);
    }

    // Inverse of the projection: screen coordinates back to field coordinates.
    public static void screenToField(int screenX, int screenY) {
        // 107520 is the determinant of the linear part of projectToScreen: 384*140 - 420*(-128).
        // The division truncates toward zero. Results overwrite convertedX/convertedY, so read
        // them before the next projection call.
        frameTick = ((screenY - 560) * 420 - (screenX - 1392) * 140 << 8) / -107520;
        keyHoldFrameCount = ((screenX - 1392) * -128 - (screenY - 560) * 384 << 8) / -107520;
    }

    public final void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            // While suspended the loop only yields. frameCount does not advance and nothing is
            // repainted.
            if (pausedLoop) {
                Thread.yield();
                continue;
            }
            // A collection is requested once every 16 frames.
            if ((elapsedTimeMs & 0xfL) == 0L) {
                System.gc();
            }
            Thread.yield();
            repaint();
            serviceRepaints();
            // wait until at least 100 ms have passed since the frame started
            while (System.currentTimeMillis() >= frameStart
                    && System.currentTimeMillis() - frameStart < 100L) {
                Thread.yield();
            }
            // Saves and clears running before handing the URL to the platform. The loop then exits
            // and the app is destroyed.
            if (pendingUrl != null) {
                exitGame();
                try {
                    GloftRF24.instance.platformRequest(pendingUrl);
                } catch (Exception ignored) {}
            }
            elapsedTimeMs += 1L;
        }
        GloftRF24.instance.destroyApp(true);
        GloftRF24.instance = null;
    }

    /**
     * A failing save is ignored so that running is still cleared and the loop can end.
     */
    private static void exitGame() {
        try {
            saveProgress();
        } catch (Exception ignored) {}
        running = false;
    }

    public static void setState(int newState) {
        mode = newState;
        // Every state uses stateTimer as its step counter from 0. Because paint increments it
        // after the switch, the first paint in the new state sees 1 when setState is called from
        // inside paint.
        frameCounter = 0;
        if (newState == 6) {
            // pick distinct random values, never 13
            int picked = 0;
            // randomPicks has one slot, so one value is drawn. Draws of 13 are rejected, and a
            // value already picked is drawn again.
            while (picked < 1) {
                while (true) {
                    int value;
                    if ((value = randomRange(0, 21)) == 13) {
                        continue;
                    }
                    int index;
                    for (index = 0; index < picked && menuChoices[index] != value; index++) {}
                    if (index == picked) {
                        menuChoices[picked] = value;
                        picked++;
                        break;
                    }
                }
            }
        } else if (newState == 13) {
            focusSlot = 0;
            redrawNeeded = true;
        }
    }

    private static final void fillScreen(int color) {
        // Resets the clip first so the fill covers the whole 240x307 screen even after a narrower
        // clip was set.
        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 307);
    }

    public final void paint(Graphics g) {
        // Guards against re-entrant paint calls. Every return path below must clear painting, or
        // all later frames are skipped.
        if (paused) {
            return;
        }
        paused = true;
        graphics = g;
        updateKeys();
        switch (mode) {
            case 1:
                fillScreen(16777215);
                // The first frame only loads the logo and does not draw it yet. A failed load is
                // ignored.
                if (frameCounter == 0) {
                    try {
                        iconImage = Image.createImage("/l1");
                        System.gc();
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                graphics.drawImage(iconImage, 120, 153, 3);
                // While resources load, stateTimer stays at 7, so loadIndex alone moves the bar
                // forward.
                drawProgressBar(79, 230, 82, frameCounter + loadIndex, 65);
                loadStartupStep();
                break;
            case 2:
                paintScreen();
                break;
            case 3:
                startGame();
                // The match starts running on the next paint. This frame only blanks the screen.
                setState(4);
                fillScreen(0);
                break;
            case 4:
                frameClock += 1L;
                if (loadingActive) {
                    updateDebugMenu();
                    if (recordPending) {
                        break;
                    }
                }
                if (anchorX == 6) {
                    if (isKeyPressed(4096)) {
                        GameState.paused = false;
                        // After the second period the match ends and the menu returns. Otherwise
                        // preparing the next period starts again through state 3.
                        if (levelCount >= 2) {
                            restartLevel();
                            fadeLevel = 131;
                            GameState.paused = true;
                            // This early return skips the stateTimer increment, so painting must
                            // be cleared here.
                            paused = false;
                            return;
                        }
                        anchorX = 0;
                        setState(3);
                    }
                } else if (isKeyPressed(8192) && GameState.screen != 11 && GameState.screen != 12 && GameState.screen != 13
                        && GameState.screen != 16 && GameState.screen != 9
                        && (GameState.screen != 1 || GameState.phase != 0) && GameState.phase != 1) {
                    // Progress is saved before the in-match menu opens. Save failures do not block
                    // opening it.
                    try {
                        saveProgress();
                    } catch (Exception ignored) {}
                    setState(2);
                    changeMode(3);
                    autoPlay2 = true;
                    isTutorial = false;
                }
                if (anchorX == 6 && !GameState.paused && isKeyPressed(8192) && GameState.screen == 0) {
                    GameState.paused = true;
                    // Clears the 0x2000 (8192) bit so the same press does not also satisfy the
                    // resume check below in this frame.
                    cursorOffsetX &= ~0x2000;
                }
                if (!GameState.paused && anchorX == 6 && (GameState.screen == 0
                        || GameState.screen == 2 && GameState.phase == 5 || GameState.screen == 1 || GameState.screen == 10)) {
                    GameState.updateResults();
                    // updateResults may switch to state 5. The rest of the match frame is then
                    // skipped.
                    if (mode == 5) {
                        paused = false;
                        return;
                    }
                }
                if (GameState.paused && mode != 5) {
                    // Events 369 and 358 can only be resumed in phase 6. All other events also
                    // require matchTicks to have passed resumeTime.
                    if (frameClock > GameState.resumeTime && isKeyPressed(8192) && GameState.currentEvent != 369
                            && GameState.currentEvent != 358
                            || isKeyPressed(8192) && anchorX == 6
                            && (GameState.currentEvent == 369 || GameState.currentEvent == 358)) {
                        GameState.paused = false;
                        GameState.pauseTime = frameClock;
                        resetInput();
                    }
                    // While paused, the scene is redrawn from current positions without advancing
                    // the match.
                    redrawViewport(cameraX, cameraY);
                    drawFieldObjects();
                    drawActors();
                    if (gameMode == 1) {
                        drawSnow();
                    } else if (gameMode == 2) {
                        drawRain();
                    }
                    drawMessage();
                    break;
                }
                // The match, camera and ball are updated before drawing, so the frame shows this
                // tick's positions.
                updateFrame();
                updateCamera(false);
                updateBall(false);
                redrawViewport(cameraX, cameraY);
                // drawingFieldPass is true only while field objects and players are drawn in a
                // running match, not in the paused redraw.
                dirty = true;
                drawFieldObjects();
                drawActors();
                dirty = false;
                if (hasItemC && battleMode != 99
                        && (GameState.screen == 0 && anchorX != 5 || GameState.screen <= 7 && GameState.screen > 0
                        || GameState.screen == 8 && GameState.phase == 9)
                        && anchorX != 2 && anchorX != 6) {
                    drawPlayerIndicator();
                }
                if ((GameState.screen == 0 || GameState.screen == 1 || GameState.screen == 2 || GameState.phase > 5
                        || GameState.eventCode >= 10010)
                        && (GameState.phase != 0 || Unit.carrier == null
                        || Unit.carrier.team.id == GameState.userTeamId)) {
                    Actor.ball.draw(graphics, cameraX, cameraY, Unit.shadowData);
                    if (effectsOn && GameState.screen != 8 && GameState.screen != 5) {
                        Actor.marker.draw(graphics, cameraX, cameraY, GameState.markerData);
                    }
                }
                drawScore();
                tickTimer();
                updateFrame2();
                drawStateKeys();
                break;
            case 5:
                loadMatchStep();
                drawPauseMenu();
                break;
            case 6:
                runLoadStep();
                drawLevelPanel();
                break;
            case 13:
                // With save data, record 1 of "cl_sav9" is overwritten with 427 zero bytes.
                // setRecord runs only if the store already has a record. Record ids in a
                // RecordStore start at 1.
                if (coopFlag) {
                    syncDataRecord("DataForRFBeckup", true);
                    recordBuffer = new byte[427];
                    for (int i = 0; i < recordBuffer.length; i++) {
                        recordBuffer[i] = 0;
                    }
                    try {
                        recordStore = RecordStore.openRecordStore("cl_sav9", true);
                        if (recordStore.getNumRecords() > 0) {
                            recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
                        }
                        recordStore.closeRecordStore();
                        recordBuffer = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    extended = true;
                } else if (mode == 13 && !syncDataRecord("DataForRFBeckup", false)) {
                    extended = false;
                } else {
                    syncDataRecord("DataForRFBeckup", false);
                    extended = true;
                }
                // No break follows: the title screen is drawn in this same frame.
                setState(8);
                // falls through to draw the title screen
            case 8:
                {
                    graphics.drawImage(fontImage, 0, 0, 0);
                    drawText(graphics, "\u00a9 2024 EXAMPLE STUDIO", 120, 307 + altLineHeights[2] - 10, 2, 10, 0);
                    graphics.setClip(0, 0, 240, 307);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 307 - fontMetrics[2] - 11 - 14 + altLineHeights[2], 240, 14);
                    // Blinks the prompt: shown for 5 frames out of every 10.
                    if (frameCounter % 10 < 5) {
                        drawText(graphics, textTable[300], 120, 279, 2, 2, 0);
                    }
                    // The splash image is dropped once the menu opens, because it is not drawn
                    // again from the menu.
                    if (anyKeyPressed()) {
                        setState(2);
                        changeMode(fadeLevel);
                        fontImage = null;
                        resetInput();
                    }
                    break;
                }
            case 9:
                if (redrawNeeded) {
                    if (autoPlay2) {
                        fillScreen(16777215);
                    } else {
                        fillScreen(5133);
                    }
                }
                drawChoiceMenu();
                if (isKeyPressed(17)) {
                    // choice alternates between 0 and 1. Choice 0 turns sound on.
                    focusSlot = 1 - focusSlot;
                    redrawNeeded = true;
                }
                if (isKeyPressed(8448)) {
                    dialogOn = focusSlot == 0;
                    if (coopFlag) {
                        setState(13);
                    } else {
                        setState(8);
                    }
                    playMusic(10);
                    running2 = false;
                }
                break;
            case 10:
                if (isKeyPressed(256)) {
                    levelData = null;
                    setState(3);
                    System.currentTimeMillis();
                }
                drawLevelPanel();
                if (frameCounter % 10 < 5) {
                    drawText(graphics, textTable[301], 120, 286, 2, 2, 0);
                    break;
                }
                // In the off phase of the blink, the prompt band is painted over with the
                // background color.
                graphics.setColor(5133);
                graphics.fillRect(0, 286, 240, 21);
                break;
            case 11:
                fillScreen(0);
                // The text shows while stateTimer is at most 36, about 3.6 s at the 100 ms frame
                // cap. Then the sound prompt follows.
                if (frameCounter <= 36) {
                    drawText(graphics, new StringBuffer().append(textTable[439]).append(textTable[440]).toString(), 120, 117, 2, 2, 0);
                    drawText(graphics, textTable[442], 120, 128, 2, 2, 0);
                    drawText(textTable[441], 120, 151, 9, 1, 2, 0, -1);
                    break;
                }
                if (frameCounter > 36) {
                    setState(9);
                }
                break;
            default:
                break;
        }
        // Covers the frame when a case above has just switched to state 3.
        if (mode == 3) {
            fillScreen(0);
        }
        frameCounter++;
        if (autoPlay2) {
            // This needs both teams to hold 11 players.
            for (int i = 0; i < 11; i++) {
                GameState.homeTeam.units[i].idleTicks += 1L;
                GameState.awayTeam.units[i].idleTicks += 1L;
            }
        }
        paused = false;
    }

    private static void loadStartupStep() {
        try {
            switch (frameCounter) {
                case 1:
                    loadTexts();
                    initFonts();
                    break;
                case 2:
                    fontImage = loadImage(textTable[474], 0, true);
                    background = loadImage(textTable[474], 1, true);
                    break;
                case 3:
                    break;
                case 5:
                    Actor.preload();
                    break;
                case 7:
                    if (loadIndex < 18) {
                        // Holding stateTimer at 7 loads one of the 18 resources per frame.
                        // Afterwards the timer jumps to 25, so after the increment the sequence
                        // resumes toward step 27.
                        frameCounter--;
                        createDefinition(loadIndex++);
                        break;
                    }
                    assignDefinitions();
                    loadIndex = 0;
                    frameCounter = 25;
                    break;
                case 27:
                    {
                        byte[] buffer = new byte[900];
                        readResource("/a", buffer);
                        readSection(buffer, 2);
                        readSection(buffer, 3);
                        readSection(buffer, 4);
                        readSection(buffer, 5);
                        readSection(buffer, 6);
                        readSection(buffer, 7);
                        readSection(buffer, 8);
                        cellValues = new byte[32];
                        cellMarks = new byte[32];
                        inputBuffer = new byte[12];
                        // Both halves of each 32-entry map are the identity over 0..15. For
                        // example, indices 5 and 21 both map to 5.
                        for (byte value = 0; value < 16; value++) {
                            cellValues[value + 16] = value;
                            cellMarks[value + 16] = value;
                            cellMarks[value] = value;
                            cellValues[value] = value;
                        }
                        // All 12 color slots start unassigned (-1).
                        for (byte slot = 0; slot < 6; slot++) {
                            inputBuffer[slot + 6] = -1;
                            inputBuffer[slot] = -1;
                        }
                        initTeamColors();
                        break;
                    }
                case 29:
                    setupTeams(false);
                    initRecords();
                    resetOptions();
                    // Defaults are reset first, so loadOptions only overrides values that it
                    // restores.
                    persistSave(false);
                    break;
                case 35:
                    setState(5);
                    focusSlot = 1;
                    break;
                // Step numbers without a case free memory and pause 10 ms, spreading the loading
                // over many frames.
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void resetOptions() {
        cursorSlot = 6;
        gameMode = 0;
        difficulty2 = 2;
        botCount = 4;
        difficultyLevel = 1;
        botLevel = 0;
        deathTicks = 0;
        musicOn = true;
    }

    /**
     * Work runs on odd step numbers. The even steps fall to the default case, which collects
     * garbage between the heavy loads.
     */
    private static void loadMatchStep() {
        try {
            switch (frameCounter) {
                case 1:
                    // Menu resources are freed before any match images are allocated, to keep peak
                    // memory down.
                    releaseMenuResources();
                    frameImage2 = null;
                    overlayImage = null;
                    backgroundImage = null;
                    break;
                case 3:
                    // colorTables exists only from step 3 until step 25 nulls it.
                    palette = new int[4][256];
                    tileData = new byte[7][];
                    cupPixels = new int[7][];
                    cupOffsets = new int[7];
                    cupHeights = new int[7];
                    break;
                case 5:
                    if (!autoPlay) {}
                    break;
                case 7:
                    loadSaveInfo();
                    coopFlag = syncDataRecord("DataForRF", false);
                    names[92] = buildVersionText();
                    break;
                case 9:
                case 13:
                case 15:
                case 19:
                case 21:
                    break;
                case 11:
                    frameImage = Image.createImage(textTable[466]);
                    cursorImage2 = Image.createImage(textTable[473]);
                    break;
                case 23:
                    // extraImage is loaded only when the device is not fast or lacks memory.
                    if (!Platform.isFastDevice() || !Platform.hasEnoughMemory()) {
                        hudImage = loadImage(textTable[469], 0);
                    }
                    bannerImage = loadImage(textTable[472], 0);
                    break;
                case 25:
                    buttonImage = loadImage(textTable[462], 0);
                    palette = null;
                    break;
                case 27:
                    {
                        byte[] buffer = new byte[900];
                        readResource("/a", buffer);
                        readSection(buffer, 0);
                        readSection(buffer, 1);
                        break;
                    }
                case 29:
                    anchorX = 0;
                    GameState.durationSetting = 11;
                    GameState.goldenGoal = false;
                    GameState.penaltyShootout = false;
                    GameState.offsideEnabled = true;
                    GameState.isReplay = false;
                    GameState.isTraining = false;
                    initMatchState();
                    break;
                case 31:
                    autoPlay2 = false;
                    // Only the first load goes through the intro screen (state 11) and drops the
                    // logo. Later loads reset every player's action and return to the menu.
                    if (autoPlay) {
                        setState(11);
                        autoPlay = false;
                        iconImage = null;
                        System.gc();
                        break;
                    }
                    // The teams may not exist yet, so the check avoids touching missing players.
                    if (GameState.homeTeam != null && GameState.homeTeam.units[0] != null) {
                        for (int i = 0; i < 11; i++) {
                            Unit player = GameState.homeTeam.units[i];
                            GameState.awayTeam.units[i].action = 0;
                            player.action = 0;
                        }
                    }
                    setState(2);
                    changeMode(fadeLevel);
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void releaseMenuResources() {
        // One exception stops the remaining releases. It is only logged.
        try {
            for (int i = 0; i < 2; i++) {
                chunkImages[i] = null;
                chunkData[i] = null;
                animData[i] = null;
            }
            hudImage = null;
            buttonImage = null;
            tileData = null;
            cupPixels = null;
            cupHeights = null;
            cupOffsets = null;
            // Only sprite slots 1, 3, 13, 14 and 10 are freed here, and only when they are loaded.
            if (Heading.definitions[1] != null) {
                Heading.definitions[1].free();
            }
            if (Heading.definitions[3] != null) {
                Heading.definitions[3].free();
            }
            if (Heading.definitions[13] != null) {
                Heading.definitions[13].free();
            }
            if (Heading.definitions[14] != null) {
                Heading.definitions[14].free();
            }
            if (Heading.definitions[10] != null) {
                Heading.definitions[10].free();
            }
            if (barSprites != null) {
                barSprites.free();
            }
            Heading.cache = null;
            frameImages = null;
            animFrames = null;
            bgImage = null;
            frameImage = null;
            bannerImage = null;
            barImage = null;
            backImage = null;
            panelImage = null;
            backGraphics = null;
            cursorImage2 = null;
            arrowImage = null;
            cursorImage = null;
            backBuffer = null;
            activeGame = null;
            cursorImage = null;
            bufferGraphics = null;
            arrowImage = null;
            screenGraphics = null;
            cardData = null;
            paletteA = null;
            lastError = null;
            currentMessage = null;
            cachedName = null;
            for (int i = 0; i < 8; i++) {
                bankData[i] = null;
            }
            // The short sleep gives the requested collection time to run before loading continues.
            System.gc();
            Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
