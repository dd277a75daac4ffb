import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int frameTick;
    public static int keyHoldFrameCount;
    public static long frameClock = 0L;
    public static long elapsedTimeMs = 0L;
    public static int frameCounter = 0;
    public static boolean running2 = true;
    private static Graphics graphics;
    public static String[] textTable;
    public static byte[][] tileData;
    public static int[][] cupPixels;
    public static byte[][] animFrames;
    private static int cursorRow2;
    private static int cursorCol3;
    public static int frameStep;
    private static int baseRow;
    private static int colTo;
    public static int keyCode;
    public static int fadeLevel = 101;
    private static boolean hasSelection;
    private static int optionIndex;
    private static int lastValue;
    private static Heading barSprites;
    private static Image backgroundImage;
    public static int levelCount = 0;
    private static boolean active = false;
    public static int firstIndex;
    public static byte[] costTable = {3, 3};
    public static byte[] keyStates = new byte[6];
    private static int boardY = 0;
    private static int animPhase = 0;
    private static boolean comboActive;
    private static boolean autoPlay = true;
    public static int hitCount = 0;
    public static int gridSize = 5;
    public static int animTick;
    public static int cursorX2 = 7;
    public static int gravityPull;
    public static int friction = 0;
    private static int blinkFrame;
    private static int focusSlot;
    private static int hazardTicks;
    private static int cursorCol2;
    private static int firstVisibleRow;
    private static int bonusLevel = 1;
    private static int cursorSlot2 = 0;
    private static int[] selected = new int[2];
    private static boolean selectionLocked = false;
    public static boolean endless = false;
    public static int deathCount;
    private static int boardSizeIndex = 2;
    public static int cursorCol = 5;
    public static int cursorRow = 5;
    public static boolean isTutorial = false;
    private static boolean redrawNeeded = true;
    private static int gravityOffset = -4;
    private static int pixelShift = 8;
    public static int battleMode;
    public static long elapsedMillis;
    private static long lastTimeMs;
    public static int actionValue;
    public static int seconds;
    public static int lastSeconds;
    public static int limit;
    public static int remaining;
    public static int extraSeconds;
    private static int groundLevel;
    private static boolean onGround;
    private static boolean wasOnGround;
    private static boolean landed;
    public static int cameraX;
    public static int cameraY;
    private static int bounceTicks;
    private static boolean bounceOn;
    private static boolean forceSnap;
    private static Actor cameraTarget;
    private static boolean pendingDelay;
    public static int delay;
    public static boolean flash;
    public static Graphics activeGame;
    private static byte[][] chunkData = new byte[2][];
    public static int cacheCount = 8;
    public static Image[] frameImages;
    public static int cursorSlot = 6;
    public static int[] cursorLimits = {1, 1, 1, 1, 1, 1};
    public static int botCount = 4;
    public static boolean finished2 = false;
    public static int bonusCount;
    public static int endY;
    public static int hintX;
    public static int hintY;
    public static boolean paletteDirty;
    public static int anchorX;
    public static int anchorY;
    public static short[][] hitCounts;
    private static int entryCount;
    private static byte[] entries;
    private static String[] dialogC;
    private static byte[] dialogFlags;
    public static int difficultyLevel;
    private static byte[] levelBytes;
    private static int frameRate;
    private static boolean allowA;
    private static boolean allowB;
    private static byte[] iconIds;
    private static short[] bonusTable;
    private static short[] colCosts;
    private static short[] extraCosts;
    private static byte countAll;
    private static byte countBAll;
    private static int level;
    private static int arrowIndex;
    private static int activeCell;
    private static byte[] currentType;
    private static boolean canMove;
    private static int levelNum;
    private static int layoutMode;
    private static boolean doneFlag;
    private static boolean extended;
    private static boolean coopFlag;
    private static int bonus2;
    private static int freeSlots;
    private static int variant;
    private static boolean canContinue;
    public static int optionA;
    public static int optionB;
    private static int pieceBits;
    public static boolean flip;
    private static boolean hasNextLevel;
    private static boolean recordOpen;
    private static int lastCellId;
    public static int attempts;
    private static int bookmark;
    private static byte[] bookmarkBytes;
    private static StringBuffer[] logBuffers;

    /**
     * Switches to a new screen mode and clears per-screen state. keyCode is set before any branch,
     * so the recursive calls from mode 140 run this reset again for 141 or 123.
     */
    public static void changeMode(final int mode) {
        // The scroll reset is skipped when either the old or the new mode is 3.
        if (keyCode != 3 && mode != 3) { resetScroll(); }
        // Leaving mode 103 puts the cursor back at 5,5 and the board size index back at 2.
        if (keyCode == 103) { landed = false; comboActive = false; cursorCol = 5; cursorRow = 5; boardSizeIndex = 2; }
        keyCode = mode; redrawNeeded = true; hazardTicks = 0; focusSlot = 0; blinkFrame = 0; cursorCol2 = 0; firstIndex = 0;
        animPhase = 176; boardY = 152; animTick = 0; firstVisibleRow = 0;
        // dialogC survives only when entering 103 or while layoutMode is 5.
        if (keyCode != 103 && layoutMode != 5) dialogC = null;

        if (mode == 103) {
            if (layoutMode != 0) {
                freeSlots = 0;
                // Icon slots become -1 and activeCell -2, except under variant 8 past level 0.
                // activeCell is set inside the loop, so an empty iconIds leaves it unchanged.
                if (variant == 8 && level == 0 || variant != 8) { for (int i = 0; i < iconIds.length; i++) { iconIds[i] = -1; activeCell = -2; } }
            }
            doneFlag = false;
            cursorRow2 = 0;
            // These branches set the column window. Variants not listed here keep the previous
            // cursorCol3 and colTo.
            if (layoutMode == 0) {
                cursorCol3 = 0;
                colTo = extended ? 39 : 31;
            } else if (variant == 2 || variant == 4 || variant == 8) {
                cursorCol3 = 16;
                colTo = 31;
            } else if (variant == 0 || variant == 3) {
                cursorCol3 = 40;
                colTo = 55;
            } else if (variant == 1) {
                cursorCol3 = 0;
                colTo = 7;
            }
            frameStep = cursorCol3;
            baseRow = cursorCol3;
            cursorSlot2 = 0;
            // Both selected slots start on the animFrames entry at row 0 and the start column.
            selected[0] = selected[1] = animFrames[cursorRow2][cursorCol3];
            loadUnit(cursorSlot2, selected[0], 0);
            return;
        }
        if (mode == 140) {
            // If recordOpen is set after the save, the slot is reloaded and the mode moves to 141.
            // Otherwise a fresh run starts at difficulty 0 in mode 123.
            syncProgressRecord(false, "cl_sav" + variant);
            if (recordOpen) { syncSaveRecord(false, "cl_sav" + variant); changeMode(141); return; }
            difficultyLevel = 0; active = true; optionIndex = -1; changeMode(123); return; }
        if (mode == 124 || mode == 53 || mode == 139) { focusSlot = 1; return; }
        if (mode == 106) {
            friction = 0;
            // entries holds 6-byte records. Only records whose bytes 0 and 2 match and whose bytes
            // 1 and 5 are below 11 count. Byte 0 of 0 means player A. Byte 5 of -1 or 0 means no
            // assisting unit.
            for (int i = 0, n = entryCount; i < n; i++) {
                if (entries[i * 6] == entries[i * 6 + 2]) {
                    if (entries[i * 6 + 1] < 11 && entries[i * 6 + 5] < 11) {
                        if (entries[i * 6] == 0) {
                            if (layoutMode != 0) { countAll++; bonusTable[entries[i * 6 + 1]]++; if (entries[i * 6 + 5] != -1 && entries[i * 6 + 5] != 0) { colCosts[entries[i * 6 + 5]]++; } }
                            GameState.homeTeam.units[entries[i * 6 + 1]].kills++;
                            if (entries[i * 6 + 5] != -1 && entries[i * 6 + 5] != 0) { GameState.homeTeam.units[entries[i * 6 + 5]].assists++; }
                        } else {
                            if (layoutMode != 0) { countBAll++; }
                            GameState.awayTeam.units[entries[i * 6 + 1]].kills++;
                            if (entries[i * 6 + 5] != -1 && entries[i * 6 + 5] != 0) { GameState.awayTeam.units[entries[i * 6 + 5]].assists++; }
                        }
                    }
                }
            }
            for (int j = 0; j < 2; j++) for (int i = 0; i < 11; i++) {
                GameState ps = j == 0 ? GameState.homeTeam : GameState.awayTeam;
                // dataA[bonusLevel] must be at least 2, or the halved factor is 0 and the division
                // throws. Example with dataA 4: the cost divisors are 6, 6, 8 and 4. With no cost,
                // 3 kills, 0 assists and a win for A, a player A unit scores 6 + 2 + 0 + 1 = 9.
                ps.units[i].score = 6 + ps.units[i].costA / (3 * (levelBytes[bonusLevel] / 2)) + ps.units[i].costB / (3 * (levelBytes[bonusLevel] / 2)) + ps.units[i].costC / (4 * (levelBytes[bonusLevel] / 2)) + ps.units[i].costD / (2 * (levelBytes[bonusLevel] / 2)) + (ps.units[i].kills + 1) / 2 + (ps.units[i].assists + 1) / 2 + (ps == GameState.homeTeam ? 1 : -1) * (GameState.homeTeam.score > GameState.awayTeam.score ? 1 : (GameState.homeTeam.score < GameState.awayTeam.score ? -1 : 0));
                // The score is clamped to 3..10.
                if (ps.units[i].score < 3) ps.units[i].score = 3; else if (ps.units[i].score > 10) ps.units[i].score = 10;
                // A running average of score*100 across levels. Example: level 2, old value 800,
                // score 9 gives (900 + 1600) / 3 = 833.
                if (layoutMode != 0 && j == 0) extraCosts[i] = (short)((ps.units[i].score * 100 + extraCosts[i] * level) / (level + 1));
            }
            // 6, plus 1 if A won, minus 1 if A lost.
            bonus2 = 6 + (GameState.homeTeam.score > GameState.awayTeam.score ? 1 : (GameState.homeTeam.score < GameState.awayTeam.score ? -1 : 0));
            return;
        }
        if (mode == 114 || mode == 126) {
            // Mode 114 saves unless level is 7 and variant is at most 2. The coop game always uses
            // slot 9.
            if (mode == 114 && (level != 7 || variant > 2)) {
                if (coopFlag) syncProgressRecord(true, "cl_sav9"); else syncProgressRecord(true, "cl_sav" + variant);
            }
            // activeCell packs group and column: 4 cells per group under layoutMode 1, otherwise
            // 16. Example: activeCell 37 gives levelNum 2 and column 5.
            if (layoutMode == 1) { levelNum = activeCell >> 2; focusSlot = levelNum; }
            else { levelNum = activeCell >> 4; focusSlot = levelNum; cursorCol2 = (level == 0 ? activeCell : lastCellId) % 16; }
            buildMenu(); arrowIndex = 0; return;
        }
        if (mode == 101) { focusSlot = levelCount; endless = false; hasSelection = false; layoutMode = 0; GameState.activeSide = 0; GameState.otherSide = 1; hasNextLevel = false; level = 0; anchorX = 0; return; }
        if (mode == 130) { hitCount = 0; return; }
        // bookmarkBytes holds two bytes per slot, and the second is the unit id passed to
        // loadUnit.
        if (mode == 125) { if (bookmark == 0) { Heading.show(0, -3, 0, 0, 0, 0, 0, false, false, -1, -1); } else { focusSlot = bookmark; loadUnit(0, bookmarkBytes[focusSlot * 2 + 1], 0); } return; }
        // Both units load with variant 0. When both dialogFlags match, slot 1 is reloaded with
        // variant 1 so the pair differs.
        if (mode == 104 && layoutMode != 0) { deathCount = 0; loadUnit(0, iconIds[selected[0]], (deathCount / 2)); loadUnit(1, iconIds[selected[1]], (deathCount % 2)); if (dialogFlags[0] == dialogFlags[1]) { deathCount = 1; loadUnit(1, iconIds[selected[1]], 1); } return; }
        if (mode == 102 || mode == 120) { persistSave(false); return; }
        if (mode == 110) { canMove = false; if (coopFlag) syncProgressRecord(false, "cl_sav9"); else syncProgressRecord(false, "cl_sav" + variant); return; }
        if (mode == 105 || mode == 51) return;
        if (mode == 109) return;
        if (mode == 104) return;
        // lastValue becomes 43 plus the lowest set bit. Example: pieceBits 4 gives 45, then
        // pieceBits 8. Only 9 bits are kept, so repeated calls reach 0. Once pieceBits is 0,
        // hasSelection is false and lastValue stays as it was.
        if (mode == 113) { for (int i = 0; i < 32; i++) { if ((pieceBits & (1 << i)) != 0) { lastValue = 43 + i; break; } } hasSelection = true; if (pieceBits == 0) hasSelection = false; pieceBits = (pieceBits << 1) & 0x1FF; return; }
        if (mode == 144) { hasNextLevel = false; return; }
        if (mode == 400) { for (int i = 0; i < 3; i++) { logBuffers[i] = new StringBuffer(""); } }
    }

    /**
     * Failures, such as the store being absent, are printed and ignored.
     */
    private static void deleteStore(String n) { try { RecordStore.deleteRecordStore(n); } catch (Exception e) { e.printStackTrace(); } }

    private static void resetBoards() {
        GameState.homeTeam.seat = 0; GameState.awayTeam.seat = 1;
        if (anchorX == 3) GameState.homeTeam.seat = 1; else if (anchorX == 2) { GameState.homeTeam.leftLimit = gravityOffset; GameState.homeTeam.rightLimit = pixelShift; }
        GameState.currentSide = GameState.activeSide = flip ? 0 : 1; GameState.otherSide = (1 - GameState.activeSide);
        GameState.homeTeam.isHuman = flip; GameState.awayTeam.isHuman = !flip;
        GameState.rematch = false; GameState.roundCounter = 0;
        for (int i = 0; i < 12; i++) { hitCounts[0][i] = 0; hitCounts[1][i] = 0; }
        // The previous scores must be copied into optionA and optionB before zeroing, because
        // isRoundOver and isSideAhead read them as the earlier leg.
        optionA = GameState.homeTeam.score; optionB = GameState.awayTeam.score; GameState.homeTeam.score = 0; GameState.awayTeam.score = 0;
        entryCount = 0; GameState.saveBlocks = null; GameState.saveCells = null;
        Unit.lastLoad = null; Unit.textLines[0] = null; Unit.textLines[1] = null;
        Unit.loaded[0] = false; Unit.loaded[1] = false; GameState.selection = null;
        for (int s = 0; s < 2; s++) for (int i = 0; i < 11; i++) { GameState.teams[s].units[i].resetTo(0); GameState.teams[s].units[i].clear(); GameState.teams[s].units[i].status = 0; }
    }

    private static void startGame() {
        resetBoards();
        for (int i = 0; i < 2; i++) { GameState.teams[i].zeroA = 0; GameState.teams[i].zeroB = 0; }
        GameState.roundOver = false;
        // With fewer than 2 levels the stage starts at -2, otherwise at -1.
        GameState.stage = (levelCount < 2) ? -2 : -1;
        // Positions are scaled by 256. For example, 256 * 328 = 83968.
        if (anchorX == 4) { Actor.setBallPosition(256 * 328, 0); updateCamera(true); GameState.screen = 0; }
        else {
            if (anchorX != 2 && anchorX != 6) {
                GameState.reset(); GameState.screen = -1; GameState.lastPhase = GameState.screen;
                if (!endless) {
                    moveCameraTo(true, 598, 140, 0, -1); updateCamera(true); setTileWindow(0, 2);
                    GameState.postEvent(11, GameState.currentSide, 0, 1536); Actor.setBallPosition(0, 0);
                } else { GameState.ready = false; GameState.turnCount = 0; projectToScreen(256 * 416, 0, 0); moveCameraTo(true, frameTick, keyHoldFrameCount, 0, -1); updateCamera(true); }
                for (int i = 0; i < 11; i++) {
                    Unit unit; (unit = flip ? GameState.homeTeam.units[i] : GameState.awayTeam.units[i]).posX = cursorLimits[cursorSlot] == 0 ? 256 * 5 : 256 * -556; unit.posY = cursorLimits[cursorSlot] == 0 ? 256 * -436 : 256 * -374; unit.pose = cursorLimits[cursorSlot] == 0 ? 4 : 5; unit.setVisible(true); unit.hidden = false;
                    (unit = flip ? GameState.awayTeam.units[i] : GameState.homeTeam.units[i]).posX = cursorLimits[cursorSlot] == 0 ? 256 * 20 : 256 * -563; unit.posY = cursorLimits[cursorSlot] == 0 ? 256 * -436 : 256 * -356; unit.pose = cursorLimits[cursorSlot] == 0 ? 4 : 5; unit.setVisible(true); unit.hidden = false;
                }
            } else { GameState.postEvent(2, GameState.currentSide, 0, 1536); }
            // battleMode is reset to 0 here, so nextPhase starts phase 1.
            battleMode = 0; nextPhase(); drawClock();
            Actor q = Actor.firstMarker; q.setAnimation(cursorLimits[cursorSlot] == 0 ? 2 : 3, false); q.posX = cursorLimits[cursorSlot] == 0 ? 256 * -35 : 256 * -578; q.posY = cursorLimits[cursorSlot] == 0 ? 256 * -348 : 256 * -296; projectToScreen(q.posX, q.posY, 0); q.targetX = frameTick; q.targetY = keyHoldFrameCount;
            Actor r = Actor.secondMarker; r.setAnimation(cursorLimits[cursorSlot] == 0 ? 0 : 1, false); r.posX = cursorLimits[cursorSlot] == 0 ? 256 * 30 : 256 * -523; r.posY = cursorLimits[cursorSlot] == 0 ? 256 * -348 : 256 * -356; projectToScreen(r.posX, r.posY, 0); r.targetX = frameTick; r.targetY = keyHoldFrameCount;
        }
        if (endless) { battleMode = 99; GameState.restartTimer = 0; GameState.currentSide = 0; GameState.homeTeam.isHuman = true; GameState.awayTeam.isHuman = false; Actor.setBallPosition(256 * 416, 256); updateCamera(true); GameState.postEvent(8, GameState.currentSide, 256 * 416, 0); }
        hintX = hintY = 0; paletteDirty = false; finished2 = false;
        if ((anchorX == 0 || anchorX == 3) && !endless) { triggerEvent(9); }
        finishSetup();
    }

    public static void restartLevel() {
        setState(5);
        if (!isTutorial) { redrawViewport(cameraX, cameraY); drawActors(); } else { redrawEvents(); }
        drawBackground(false, true);
        running2 = true; Unit.elapsedMs = 0L; Unit.timerCount = 0;
        for (int i = 0; i < 16; i++) {
            randomizeFlag(0, i);
            if (i < 11) { Unit u = GameState.homeTeam.units[i]; GameState.awayTeam.units[i].seconds = 0; u.seconds = 0; GameState.homeTeam.units[i].resetTo(0); GameState.awayTeam.units[i].resetTo(0); }
        }
    }

    public static boolean isRoundOver() {
        boolean over = false;
        // In a continued tie, phases 2 and 4 end unless the scores mirror the previous leg
        // crosswise: B against optionA, A against optionB.
        if (battleMode == 2) { over = !allowA || GameState.homeTeam.score != GameState.awayTeam.score && !canContinue || canContinue && (GameState.awayTeam.score != optionA || GameState.homeTeam.score != optionB); }
        else if (battleMode == 4) { over = !allowB || GameState.homeTeam.score != GameState.awayTeam.score && !canContinue || canContinue && (GameState.awayTeam.score != optionA || GameState.homeTeam.score != optionB); }
        else if (battleMode == 99) { over = true; }
        else if (battleMode == 100) { over = true; }
        return over;
    }

    public static void advanceTurn() {
        if (isRoundOver()) {
            if (keyCode != 139) restartLevel();
            // attempts stops at 255.
            fadeLevel = 106; if (attempts < 255) attempts++;
        } else if (battleMode == 4) {
            // An unfinished phase 4 goes to mode 99 with player A human, posted as event 8 at x
            // 416.
            battleMode = 99; GameState.restartTimer = 0; GameState.currentSide = 0; GameState.homeTeam.isHuman = true; GameState.awayTeam.isHuman = false;
            GameState.postEvent(8, GameState.currentSide, 256 * 416, 0);
        } else { GameState.currentSide = 1 - GameState.currentSide; GameState.homeTeam.isHuman = !GameState.homeTeam.isHuman; GameState.awayTeam.isHuman = !GameState.awayTeam.isHuman; GameState.postEvent(2, GameState.currentSide, 0, 1536); nextPhase(); }
        try { stopSound(); } catch (Exception e) {}
    }

    public static boolean isSideAhead() {
        // When the aggregate totals are equal outside mode 99, the flip side decides: optionA
        // against B's score when flip, else A's score against optionB.
        if (battleMode == 99) { if (canContinue) { return (GameState.homeTeam.score + optionA > GameState.awayTeam.score + optionB) ? true : false; } else { return (GameState.homeTeam.score > GameState.awayTeam.score) ? true : false; } }
        else { if (!canContinue && GameState.homeTeam.score > GameState.awayTeam.score || (canContinue && (GameState.homeTeam.score + optionA > GameState.awayTeam.score + optionB || (GameState.homeTeam.score + optionA == GameState.awayTeam.score + optionB && (flip && optionA > GameState.awayTeam.score || !flip && GameState.homeTeam.score > optionB))))) { return true; } else { return false; } }
    }

    private static void nextPhase() {
        battleMode++; elapsedMillis = 0L;
        // Phase 2 starts its clock at 45 and phase 4 at 15. Phases 1 and 3 start at 0.
        actionValue = ((battleMode == 2) ? 45 : ((battleMode == 4) ? 15 : 0));
        seconds = 0; onGround = false; wasOnGround = false; landed = false; groundLevel = 0;
        remaining = randomRange(2, ((battleMode == 1) ? 3 : 5));
        extraSeconds = 0;
        // Phases 1 and 2 end at 45 plus the random extra minutes. Later phases end at 15 with no
        // extra.
        limit = battleMode <= 2 ? 45 + remaining : 15;
    }

    private static void tickTimer() {
        // While paused or outside special mode 0, only lastLoadMs is resynced, so paused real time
        // is never counted.
        if (frameCounter != 1 && GameState.screen == 0) {
            if (anchorX != 2 && anchorX != 6) {
                if (battleMode == 99) {
                    return;
                }
                if (!wasOnGround) {
                    long currentTimeMillis = System.currentTimeMillis();
                    elapsedMillis += currentTimeMillis - lastTimeMs;
                    lastTimeMs = currentTimeMillis;
                    // Real time is scaled so that frameRate ms cover 5400 game seconds
                    seconds = (int) (5400L * elapsedMillis / frameRate);
                    actionValue = seconds / 60;
                    seconds %= 60;
                }
                // Past the regular limit, extraSeconds is (60 - seconds) % 60. When that is 0 the
                // extra minute count rises by one, and counts at or below 0 are held at 0.
                if (actionValue >= (battleMode <= 2 ? 45 : 15)) {
                    onGround = true;
                    remaining = limit - actionValue;
                    extraSeconds = (60 - seconds) % 60;
                    if (extraSeconds == 0) {
                        remaining++;
                    }
                    if (remaining <= 0) {
                        extraSeconds = 0;
                        remaining = 0;
                    }
                }
                // At periodEnd the clock is pinned to periodEnd:00 every tick. The end event fires
                // only under the conditions below.
                if (actionValue >= limit) {
                    boolean canEnd = false;
                    // 67584 is 264 * 256. Inside that band the period may always end.
                    if (Actor.ball.posX <= 67584 && Actor.ball.posX >= -67584) {
                        canEnd = true;
                    } else if (Actor.ball.posX > 67584) {
                        if (Unit.carrier != null && !GameState.teams[Unit.carrier.team.id].isHuman && Unit.receiver != null && !GameState.teams[Unit.receiver.team.id].isHuman
                                || GameState.screen != 0 && GameState.screen == 3 && !GameState.teams[Unit.carrier.sideIndex].isHuman) {
                            canEnd = true;
                        }
                    } else if (Actor.ball.posX < -67584 && (Unit.carrier != null && GameState.teams[Unit.carrier.team.id].isHuman && Unit.receiver != null
                            && GameState.teams[Unit.receiver.team.id].isHuman || GameState.screen != 0 && GameState.screen == 3 && GameState.teams[GameState.lastSide].isHuman)) {
                        canEnd = true;
                    }
                    // The end event is withheld while the carrier is in action 13, or while a pass
                    // target exists without a carrier.
                    if (canEnd && (Unit.carrier == null && Unit.passTarget == null || Unit.carrier != null && Unit.carrier.action != 13)) {
                        GameState.postEvent(9, GameState.currentSide, Actor.ball.posX, Actor.ball.posY);
                        wasOnGround = true;
                    }
                    actionValue = limit;
                    seconds = 0;
                }
                // The phase offset is added after the end check, so periodEnd is compared against
                // unoffset minutes.
                if (battleMode == 2) {
                    actionValue += 45;
                } else if (battleMode == 4) {
                    actionValue += 15;
                }
                // The clock is redrawn only at second 0 or after a jump of 15 or more either way.
                if (seconds > lastSeconds + 14 || seconds == 0 || seconds + 14 < lastSeconds) {
                    drawClock();
                    lastSeconds = seconds;
                }
                // Unit clocks are refreshed only during the first 15 seconds of each minute.
                if (seconds < 15) {
                    if (anchorX == 4) {
                        GameState.awayTeam.keeper.updateClock(actionValue);
                        return;
                    }
                    for (int i = 10; i >= 0; i--) {
                        // From stage 33 in gameMode 6, only on-field units of player A are
                        // updated.
                        if (anchorX != 6 || GameState.stage < 33 || GameState.homeTeam.units[i].onField) {
                            GameState.homeTeam.units[i].updateClock(actionValue);
                        }
                        if (anchorX != 2 && (anchorX != 6 || i == 0 || GameState.screen != 0 || GameState.stage >= 33 && i == 9)) {
                            GameState.awayTeam.units[i].updateClock(actionValue);
                        } else if (i == 0) {
                            GameState.awayTeam.keeper.updateClock(actionValue);
                        }
                    }
                }
                return;
            }
            return;
        }
        lastTimeMs = System.currentTimeMillis();
    }

    private static void updateFrame() {
        // Only layer 0 actors update here, walked from last to first.
        for (int i = Actor.count - 1; i >= 0; i--) {
            Actor actor;
            if ((actor = Actor.all[i]).layer == 0) {
                actor.update();
            }
        }
        Unit.updateAll();
        // While frozen, units still run through Unit.updateAll, but only the ball finishes its
        // update.
        if (GameState.isFrozen()) {
            Actor.ball.finishUpdate();
            return;
        }
        GameState.advance();
        GameState.homeTeam.update();
        GameState.awayTeam.update();
        for (int i = 10; i >= 0; i--) {
            // Stage 40 updates every A unit even off the field.
            if (anchorX != 6 || GameState.stage < 33 || GameState.homeTeam.units[i].onField || GameState.stage == 40) {
                GameState.homeTeam.units[i].tick();
            }
            if (anchorX != 2 && (anchorX != 6 || i == 0 || GameState.screen != 0 || GameState.stage >= 33 && i == 9
                    || GameState.extraRunners && (i == 10 || i == 9 || i == 8))) {
                GameState.awayTeam.units[i].tick();
            } else if (i == 0) {
                GameState.awayTeam.keeper.tick();
            }
        }
        Actor.ball.finishUpdate();
    }

    public static void setWaiting(boolean canSkip) { bounceTicks = 0; forceSnap = canSkip; }
    /**
     * The camera moves toward x, y, z and then bounces around the actor, with delay taken from
     * speed.
     */
    public static void showSprite(boolean canSkip, Actor a, int x, int y, int z, int speed) { cameraTarget = a; delay = speed; moveCameraTo(canSkip, x, y, z, -1); bounceOn = true; }
    public static void setTarget(boolean unused, Actor a, boolean follow) { bounceTicks = 1; forceSnap = unused; cameraTarget = a; pendingDelay = follow; }
}
