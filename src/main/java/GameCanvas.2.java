import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int convertedX;
    public static int convertedY;
    private static boolean running = true;
    public static long matchTicks = 0L;
    public static long frameCount = 0L;
    public static int state = 1;
    public static int stateTimer = 0;
    public static boolean firstSetup = true;
    private static Graphics graphics;
    public static boolean drawingFieldPass;
    public static boolean painting;
    public static String[] texts;
    public static int loadIndex;
    public static boolean auxFlag = false;
    public static byte[][] dataBlocks;
    public static int[][] paletteBlocks;
    public static int[] paletteSizes;
    public static int[] blockSizes;
    public static int[][] colorTables;
    public static byte[][] miscByteTables;
    public static int selectedIndex;
    private static int[] slotValues = new int[4];
    public static int cursor;
    public static int menuScreen = 101;
    public static int menuScroll = 0;
    public static int menuCursor = 0;
    private static Image splashImage;
    private static Image splashImageAlt;
    private static Image logoImage;
    private static Image extraImage;
    private static Sprite auxSprite;
    private static Image hudImage;
    private static Image menuImage;
    private static Image panelImage;
    private static Image frameImage;
    private static Image iconImage;
    private static Image backImage;
    private static Image arrowImage;
    private static Image cursorImage;
    private static Image boxImage;
    private static Image fieldImage;
    private static Image bannerImage;
    private static Image scoreImage;
    private static Image radarImage;
    public static Graphics bufferGraphics;
    public static Graphics overlayGraphics;
    public static Graphics panelGraphics;
    public static int period = 0;
    public static int[] statValues = new int[6];
    public static byte[] teamColorMap;
    public static byte[] colorSlots;
    public static byte[] teamSettings = {3, 3};
    public static byte[] kitColorMap;
    public static String currentText;
    private static String cachedText;
    private static boolean toggleState = false;
    public static int scrollX;
    public static int scrollY;
    private static boolean busy;
    public static int timer = 0;
    private static boolean firstLoad = true;
    private static boolean loaded = false;
    public static byte[][][] levelData;
    private static int[] randomPicks = new int[1];
    public static int animFrame = 0;
    public static int animTick = 0;
    public static int animStep = 0;
    public static int shakeOffset = 0;
    public static int displayMode;
    public static int fadeLevel;
    public static int gameMode = 0;
    private static int choice;
    private static int replayIndex = 0;
    public static int inputCode;
    public static int volume = 5;
    public static String[] teamNames = new String[2];
    public static boolean inMatchMenu = false;
    public static boolean confirmQuit = false;
    private static boolean redrawChoice = true;
    public static int lineHeight = 22;
    public static int cameraTarget;
    public static int viewTop;
    public static int viewLeft;
    public static int cameraX;
    public static int cameraY;
    public static Image miniMapImage;
    public static Graphics miniMapGraphics;
    private static short paletteIndex;
    private static byte[] rawBuffer;
    private static byte[][] teamSpriteData = new byte[2][];
    private static byte[][] teamPaletteData = new byte[2][];
    private static Image[] teamImages = new Image[2];
    public static byte[][] cachedBlocks = new byte[8][];
    public static int maxItems = 8;
    public static int itemCount;
    public static int itemOffset;
    public static int itemSelected;
    public static Image[] flagImages;
    public static int overlayMode = 0;
    public static int difficulty = 2;
    public static int matchDuration = 6;
    public static int gameSpeed = 4;
    public static int cameraView = 5;
    public static int textWidth;
    public static int textHeight;
    public static int textLines;
    public static String messageText = null;
    public static int fontHeight = 12;
    public static int softKeyY = 281;
    public static boolean autoSwitch = true;
    public static boolean showMarkers = true;
    private static boolean showIndicators = true;
    public static String infoText = null;
    public static int resumeState;
    public static int resumeMenu;
    public static byte[] fontMetrics;
    public static byte[] fontOffsets;
    private static short[] colorPalette;
    public static int eventType;
    public static int keysHeld;
    public static int matchPhase;
    public static byte[] tempBytes;
    private static String[] menuTexts;
    private static boolean soundEnabled;
    public static int controlScheme;
    private static byte[] saveBuffer;
    private static byte[] recordBuffer;
    private static byte[] backupBuffer;
    private static boolean backupAvailable;
    private static boolean hasSaveData;
    public static RecordStore recordStore;
    private static byte[] clearBuffer;
    public static boolean eventActive;
    private static boolean eventBlocking;
    private static boolean suspended;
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
        convertedX = 1392 + ((y * 420 >> 8) + (x * 384 >> 8) >> 8);
        // Height z is subtracted before the final shift, so it uses the same scale as x and y. The
        // shift rounds toward negative infinity: x=256 gives -128 >> 8 = -1, so screen y is 559.
        convertedY = 560 + ((y * 140 >> 8) + (x * -128 >> 8) - z >> 8);
    }

    // Inverse of the projection: screen coordinates back to field coordinates.
    public static void screenToField(int screenX, int screenY) {
        // 107520 is the determinant of the linear part of projectToScreen: 384*140 - 420*(-128).
        // The division truncates toward zero. Results overwrite convertedX/convertedY, so read
        // them before the next projection call.
        convertedX = ((screenY - 560) * 420 - (screenX - 1392) * 140 << 8) / -107520;
        convertedY = ((screenX - 1392) * -128 - (screenY - 560) * 384 << 8) / -107520;
    }

    public final void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            // While suspended the loop only yields. frameCount does not advance and nothing is
            // repainted.
            if (suspended) {
                Thread.yield();
                continue;
            }
            // A collection is requested once every 16 frames.
            if ((frameCount & 0xfL) == 0L) {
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
            frameCount += 1L;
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
        state = newState;
        // Every state uses stateTimer as its step counter from 0. Because paint increments it
        // after the switch, the first paint in the new state sees 1 when setState is called from
        // inside paint.
        stateTimer = 0;
        if (newState == 6) {
            // pick distinct random values, never 13
            int picked = 0;
            // randomPicks has one slot, so one value is drawn. Draws of 13 are rejected, and a
            // value already picked is drawn again.
            while (picked < 1) {
                while (true) {
                    int value;
                    if ((value = randomInt(0, 21)) == 13) {
                        continue;
                    }
                    int index;
                    for (index = 0; index < picked && randomPicks[index] != value; index++) {}
                    if (index == picked) {
                        randomPicks[picked] = value;
                        picked++;
                        break;
                    }
                }
            }
        } else if (newState == 13) {
            choice = 0;
            redrawChoice = true;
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
        if (painting) {
            return;
        }
        painting = true;
        graphics = g;
        updateInput();
        switch (state) {
            case 1:
                fillScreen(16777215);
                // The first frame only loads the logo and does not draw it yet. A failed load is
                // ignored.
                if (stateTimer == 0) {
                    try {
                        logoImage = Image.createImage("/l1");
                        System.gc();
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                graphics.drawImage(logoImage, 120, 153, 3);
                // While resources load, stateTimer stays at 7, so loadIndex alone moves the bar
                // forward.
                drawProgressBar(79, 230, 82, stateTimer + loadIndex, 65);
                loadStartupStep();
                break;
            case 2:
                drawMenu();
                break;
            case 3:
                prepareMatch();
                // The match starts running on the next paint. This frame only blanks the screen.
                setState(4);
                fillScreen(0);
                break;
            case 4:
                matchTicks += 1L;
                if (eventActive) {
                    updateEvent();
                    if (eventBlocking) {
                        break;
                    }
                }
                if (matchPhase == 6) {
                    if (wasKeyPressed(4096)) {
                        Match.paused = false;
                        // After the second period the match ends and the menu returns. Otherwise
                        // preparing the next period starts again through state 3.
                        if (period >= 2) {
                            endMatch();
                            menuScreen = 131;
                            Match.paused = true;
                            // This early return skips the stateTimer increment, so painting must
                            // be cleared here.
                            painting = false;
                            return;
                        }
                        matchPhase = 0;
                        setState(3);
                    }
                } else if (wasKeyPressed(8192) && Match.situation != 11 && Match.situation != 12 && Match.situation != 13
                        && Match.situation != 16 && Match.situation != 9
                        && (Match.situation != 1 || Match.subSituation != 0) && Match.subSituation != 1) {
                    // Progress is saved before the in-match menu opens. Save failures do not block
                    // opening it.
                    try {
                        saveProgress();
                    } catch (Exception ignored) {}
                    setState(2);
                    openMenu(3);
                    inMatchMenu = true;
                    confirmQuit = false;
                }
                if (matchPhase == 6 && !Match.paused && wasKeyPressed(8192) && Match.situation == 0) {
                    Match.paused = true;
                    // Clears the 0x2000 (8192) bit so the same press does not also satisfy the
                    // resume check below in this frame.
                    keysHeld &= ~0x2000;
                }
                if (!Match.paused && matchPhase == 6 && (Match.situation == 0
                        || Match.situation == 2 && Match.subSituation == 5 || Match.situation == 1 || Match.situation == 10)) {
                    Match.updateResults();
                    // updateResults may switch to state 5. The rest of the match frame is then
                    // skipped.
                    if (state == 5) {
                        painting = false;
                        return;
                    }
                }
                if (Match.paused && state != 5) {
                    // Events 369 and 358 can only be resumed in phase 6. All other events also
                    // require matchTicks to have passed resumeTime.
                    if (matchTicks > Match.resumeTime && wasKeyPressed(8192) && Match.currentEvent != 369
                            && Match.currentEvent != 358
                            || wasKeyPressed(8192) && matchPhase == 6
                            && (Match.currentEvent == 369 || Match.currentEvent == 358)) {
                        Match.paused = false;
                        Match.pauseTime = matchTicks;
                        clearKeys();
                    }
                    // While paused, the scene is redrawn from current positions without advancing
                    // the match.
                    drawField(cameraX, cameraY);
                    drawFieldObjects();
                    drawPlayers();
                    if (overlayMode == 1) {
                        drawRadarOverlay();
                    } else if (overlayMode == 2) {
                        drawStatsOverlay();
                    }
                    drawPauseMenu();
                    break;
                }
                // The match, camera and ball are updated before drawing, so the frame shows this
                // tick's positions.
                updateMatch();
                updateCamera();
                updateBall(false);
                drawField(cameraX, cameraY);
                // drawingFieldPass is true only while field objects and players are drawn in a
                // running match, not in the paused redraw.
                drawingFieldPass = true;
                drawFieldObjects();
                drawPlayers();
                drawingFieldPass = false;
                if (showIndicators && cameraTarget != 99
                        && (Match.situation == 0 && matchPhase != 5 || Match.situation <= 7 && Match.situation > 0
                        || Match.situation == 8 && Match.subSituation == 9)
                        && matchPhase != 2 && matchPhase != 6) {
                    drawPlayerIndicator();
                }
                if ((Match.situation == 0 || Match.situation == 1 || Match.situation == 2 || Match.subSituation > 5
                        || Match.eventCode >= 10010)
                        && (Match.subSituation != 0 || Player.ballHolder == null
                        || Player.ballHolder.team.id == Match.userTeamId)) {
                    FieldRenderer.ball.draw(graphics, cameraX, cameraY, Player.shadowData);
                    if (showMarkers && Match.situation != 8 && Match.situation != 5) {
                        FieldRenderer.cursor.draw(graphics, cameraX, cameraY, Match.markerData);
                    }
                }
                drawScore();
                drawClock();
                drawMessages();
                drawSoftKeys();
                break;
            case 5:
                loadMatchStep();
                drawLoadingScreen();
                break;
            case 6:
                updateTipScreen();
                drawTextPage();
                break;
            case 13:
                // With save data, record 1 of "cl_sav9" is overwritten with 427 zero bytes.
                // setRecord runs only if the store already has a record. Record ids in a
                // RecordStore start at 1.
                if (hasSaveData) {
                    accessRecordStore("DataForRFBeckup", true);
                    clearBuffer = new byte[427];
                    for (int i = 0; i < clearBuffer.length; i++) {
                        clearBuffer[i] = 0;
                    }
                    try {
                        recordStore = RecordStore.openRecordStore("cl_sav9", true);
                        if (recordStore.getNumRecords() > 0) {
                            recordStore.setRecord(1, clearBuffer, 0, clearBuffer.length);
                        }
                        recordStore.closeRecordStore();
                        clearBuffer = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    backupAvailable = true;
                } else if (state == 13 && !accessRecordStore("DataForRFBeckup", false)) {
                    backupAvailable = false;
                } else {
                    accessRecordStore("DataForRFBeckup", false);
                    backupAvailable = true;
                }
                // No break follows: the title screen is drawn in this same frame.
                setState(8);
                // falls through to draw the title screen
            case 8:
                {
                    graphics.drawImage(splashImage, 0, 0, 0);
                    drawString(graphics, "\u00a9 2024 EXAMPLE STUDIO", 120, 307 + fontOffsets[2] - 10, 2, 10, 0);
                    graphics.setClip(0, 0, 240, 307);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 307 - fontMetrics[2] - 11 - 14 + fontOffsets[2], 240, 14);
                    // Blinks the prompt: shown for 5 frames out of every 10.
                    if (stateTimer % 10 < 5) {
                        drawString(graphics, texts[300], 120, 279, 2, 2, 0);
                    }
                    // The splash image is dropped once the menu opens, because it is not drawn
                    // again from the menu.
                    if (anyKeyPressed()) {
                        setState(2);
                        openMenu(menuScreen);
                        splashImage = null;
                        clearKeys();
                    }
                    break;
                }
            case 9:
                if (redrawChoice) {
                    if (inMatchMenu) {
                        fillScreen(16777215);
                    } else {
                        fillScreen(5133);
                    }
                }
                drawSoundPrompt();
                if (wasKeyPressed(17)) {
                    // choice alternates between 0 and 1. Choice 0 turns sound on.
                    choice = 1 - choice;
                    redrawChoice = true;
                }
                if (wasKeyPressed(8448)) {
                    soundEnabled = choice == 0;
                    if (hasSaveData) {
                        setState(13);
                    } else {
                        setState(8);
                    }
                    playMusic(10);
                    firstSetup = false;
                }
                break;
            case 10:
                if (wasKeyPressed(256)) {
                    levelData = null;
                    setState(3);
                    System.currentTimeMillis();
                }
                drawTextPage();
                if (stateTimer % 10 < 5) {
                    drawString(graphics, texts[301], 120, 286, 2, 2, 0);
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
                if (stateTimer <= 36) {
                    drawString(graphics, new StringBuffer().append(texts[439]).append(texts[440]).toString(), 120, 117, 2, 2, 0);
                    drawString(graphics, texts[442], 120, 128, 2, 2, 0);
                    drawWrappedText(texts[441], 120, 151, 9, 1, 2, 0, -1);
                    break;
                }
                if (stateTimer > 36) {
                    setState(9);
                }
                break;
            default:
                break;
        }
        // Covers the frame when a case above has just switched to state 3.
        if (state == 3) {
            fillScreen(0);
        }
        stateTimer++;
        if (inMatchMenu) {
            // This needs both teams to hold 11 players.
            for (int i = 0; i < 11; i++) {
                Match.homeTeam.players[i].idleTicks += 1L;
                Match.awayTeam.players[i].idleTicks += 1L;
            }
        }
        painting = false;
    }

    private static void loadStartupStep() {
        try {
            switch (stateTimer) {
                case 1:
                    loadTexts();
                    initFonts();
                    break;
                case 2:
                    splashImage = loadImage(texts[474], 0, true);
                    splashImageAlt = loadImage(texts[474], 1, true);
                    break;
                case 3:
                    break;
                case 5:
                    FieldRenderer.preload();
                    break;
                case 7:
                    if (loadIndex < 18) {
                        // Holding stateTimer at 7 loads one of the 18 resources per frame.
                        // Afterwards the timer jumps to 25, so after the increment the sequence
                        // resumes toward step 27.
                        stateTimer--;
                        loadResource(loadIndex++);
                        break;
                    }
                    finishLoading();
                    loadIndex = 0;
                    stateTimer = 25;
                    break;
                case 27:
                    {
                        byte[] buffer = new byte[900];
                        readResource("/a", buffer);
                        initSprite(buffer, 2);
                        initSprite(buffer, 3);
                        initSprite(buffer, 4);
                        initSprite(buffer, 5);
                        initSprite(buffer, 6);
                        initSprite(buffer, 7);
                        initSprite(buffer, 8);
                        teamColorMap = new byte[32];
                        kitColorMap = new byte[32];
                        colorSlots = new byte[12];
                        // Both halves of each 32-entry map are the identity over 0..15. For
                        // example, indices 5 and 21 both map to 5.
                        for (byte value = 0; value < 16; value++) {
                            teamColorMap[value + 16] = value;
                            kitColorMap[value + 16] = value;
                            kitColorMap[value] = value;
                            teamColorMap[value] = value;
                        }
                        // All 12 color slots start unassigned (-1).
                        for (byte slot = 0; slot < 6; slot++) {
                            colorSlots[slot + 6] = -1;
                            colorSlots[slot] = -1;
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
                    loadOptions(false);
                    break;
                case 35:
                    setState(5);
                    choice = 1;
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
        matchDuration = 6;
        overlayMode = 0;
        difficulty = 2;
        gameSpeed = 4;
        controlScheme = 1;
        cameraView = 0;
        replayIndex = 0;
        autoSwitch = true;
    }

    /**
     * Work runs on odd step numbers. The even steps fall to the default case, which collects
     * garbage between the heavy loads.
     */
    private static void loadMatchStep() {
        try {
            switch (stateTimer) {
                case 1:
                    // Menu resources are freed before any match images are allocated, to keep peak
                    // memory down.
                    releaseMenuResources();
                    backImage = null;
                    bannerImage = null;
                    menuImage = null;
                    break;
                case 3:
                    // colorTables exists only from step 3 until step 25 nulls it.
                    colorTables = new int[4][256];
                    dataBlocks = new byte[7][];
                    paletteBlocks = new int[7][];
                    blockSizes = new int[7];
                    paletteSizes = new int[7];
                    break;
                case 5:
                    if (!firstLoad) {}
                    break;
                case 7:
                    loadSaveInfo();
                    hasSaveData = accessRecordStore("DataForRF", false);
                    menuTexts[92] = buildVersionText();
                    break;
                case 9:
                case 13:
                case 15:
                case 19:
                case 21:
                    break;
                case 11:
                    hudImage = Image.createImage(texts[466]);
                    scoreImage = Image.createImage(texts[473]);
                    break;
                case 23:
                    // extraImage is loaded only when the device is not fast or lacks memory.
                    if (!Platform.isFastDevice() || !Platform.hasEnoughMemory()) {
                        extraImage = loadImage(texts[469], 0);
                    }
                    fieldImage = loadImage(texts[472], 0);
                    break;
                case 25:
                    radarImage = loadImage(texts[462], 0);
                    colorTables = null;
                    break;
                case 27:
                    {
                        byte[] buffer = new byte[900];
                        readResource("/a", buffer);
                        initSprite(buffer, 0);
                        initSprite(buffer, 1);
                        break;
                    }
                case 29:
                    matchPhase = 0;
                    Match.durationSetting = 11;
                    Match.goldenGoal = false;
                    Match.penaltyShootout = false;
                    Match.offsideEnabled = true;
                    Match.isReplay = false;
                    Match.isTraining = false;
                    initMatchState();
                    break;
                case 31:
                    inMatchMenu = false;
                    // Only the first load goes through the intro screen (state 11) and drops the
                    // logo. Later loads reset every player's action and return to the menu.
                    if (firstLoad) {
                        setState(11);
                        firstLoad = false;
                        logoImage = null;
                        System.gc();
                        break;
                    }
                    // The teams may not exist yet, so the check avoids touching missing players.
                    if (Match.homeTeam != null && Match.homeTeam.players[0] != null) {
                        for (int i = 0; i < 11; i++) {
                            Player player = Match.homeTeam.players[i];
                            Match.awayTeam.players[i].action = 0;
                            player.action = 0;
                        }
                    }
                    setState(2);
                    openMenu(menuScreen);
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
                teamImages[i] = null;
                teamSpriteData[i] = null;
                teamPaletteData[i] = null;
            }
            extraImage = null;
            radarImage = null;
            dataBlocks = null;
            paletteBlocks = null;
            paletteSizes = null;
            blockSizes = null;
            // Only sprite slots 1, 3, 13, 14 and 10 are freed here, and only when they are loaded.
            if (Sprite.sprites[1] != null) {
                Sprite.sprites[1].free();
            }
            if (Sprite.sprites[3] != null) {
                Sprite.sprites[3].free();
            }
            if (Sprite.sprites[13] != null) {
                Sprite.sprites[13].free();
            }
            if (Sprite.sprites[14] != null) {
                Sprite.sprites[14].free();
            }
            if (Sprite.sprites[10] != null) {
                Sprite.sprites[10].free();
            }
            if (auxSprite != null) {
                auxSprite.free();
            }
            Sprite.cache = null;
            flagImages = null;
            miscByteTables = null;
            iconImage = null;
            hudImage = null;
            fieldImage = null;
            boxImage = null;
            cursorImage = null;
            arrowImage = null;
            panelGraphics = null;
            scoreImage = null;
            frameImage = null;
            panelImage = null;
            miniMapImage = null;
            miniMapGraphics = null;
            panelImage = null;
            bufferGraphics = null;
            frameImage = null;
            overlayGraphics = null;
            tempBytes = null;
            colorPalette = null;
            infoText = null;
            messageText = null;
            cachedText = null;
            for (int i = 0; i < 8; i++) {
                cachedBlocks[i] = null;
            }
            // The short sleep gives the requested collection time to run before loading continues.
            System.gc();
            Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
