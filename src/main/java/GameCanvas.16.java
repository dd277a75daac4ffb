import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas. These members hold the record-store routines, the pairing and
 * standings tables, the cheat, debug and unlock key handling, pause and resume
 * handling, and helpers that read fields from the shared data block.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int frameTick;
    public static int keyHoldFrameCount;
    public static long frameClock = 0L;
    public static int mode = 1;
    public static int frameCounter = 0;
    private static Graphics graphics;
    public static String[] textTable;
    public static byte[][] tileData;
    public static int keyCode;
    public static int mapIndex2 = 0;
    private static ImageCache barSprites;
    private static Image backgroundImage;
    private static Image overlayImage;
    private static int gaugeMax = 101;
    public static int firstIndex;
    public static int[] scoreTable = new int[6];
    public static byte[] costTable = {3, 3};
    private static String cachedName;
    public static int bossHealth;
    private static boolean autoPlay = true;
    private static boolean holdInput = false;
    private static int blinkFrame;
    private static int focusSlot;
    public static int knockback = 0;
    private static int bonusLevel = 1;
    private static int[] selected = new int[2];
    private static int deathTicks = 0;
    public static int cursorCol = 5;
    public static String[] helpText = new String[2];
    public static boolean autoPlay2 = false;
    public static boolean isTutorial = false;
    private static boolean redrawNeeded = true;
    public static int battleMode;
    public static Image backBuffer;
    private static byte[][] chunkData = new byte[2][];
    private static byte[][] animData = new byte[2][];
    public static Image[] frameImages;
    public static int gameMode = 0;
    public static int difficulty2 = 2;
    public static int cursorSlot = 6;
    public static int botCount = 4;
    private static boolean introShown = true;
    public static boolean musicOn = true;
    private static boolean hasItemB = true;
    private static boolean hasItemC = true;
    public static int animFrame;
    public static int barTop = 271;
    public static int barWidth;
    public static int helpIndex;
    public static int helpPage;
    public static int bonus;
    public static int cellColumn;
    public static int cellWidth;
    public static int colorMask = 67584;
    public static int glyphCount;
    public static int checksumValue;
    public static int checksumSeed;
    public static int checksumBits;
    public static int hintX;
    public static int hintY;
    public static int animFrame2;
    public static int keyHoldFrames;
    public static int cursorX3;
    public static int cursorY3;
    private static Random random;
    public static short[][] hitCounts;
    public static String[][] cardNames;
    private static boolean dialogOn;
    public static Player[] dialogPlayers;
    public static int currentSound;
    public static int difficultyLevel;
    private static byte[][] cellStats;
    private static byte[] iconIds;
    private static int level;
    private static byte[] currentType;
    private static int mapIndex;
    private static int cellCount;
    private static boolean coopFlag;
    private static int variant;
    private static int pieceBits;
    public static boolean flip;
    public static RecordStore recordStore;
    private static byte[] recordBuffer;
    private static boolean hasNextLevel;
    private static boolean recordOpen;
    private static byte[][] recordRows;
    private static byte[] cellOrder;
    private static int lastCellId;
    public static int attempts;
    private static byte[] recordNames;
    private static byte[] lookupA;
    private static int bookmark;
    private static byte[] bookmarkBytes;
    private static int recordSlot;
    public static boolean loadingActive;
    private static boolean recordPending;
    private static int[] recordSizes;
    public static int recordLimitSlot;
    private static int recordFlags;
    private static boolean recordSorted;
    private static boolean pausedLoop;
    public boolean instanceFlag = false;
    public int instanceCount;
    public static byte[] bitBuffer;
    public static StringBuffer outputBuffer;

    /**
     * Only record 1 is used; in a newly created store, the first addRecord gets id 1. saveState
     * fills recordBuffer before either write. hasNextLevel is set only after a record is read.
     * Exceptions are printed and swallowed, so the caller cannot tell a failed load from an empty
     * store.
     */
    private static void syncSaveRecord(boolean write, String name) {
        try {
            recordBuffer = new byte[920];
            recordStore = RecordStore.openRecordStore(name, true);
            if (write) {
                if (recordStore.getNumRecords() > 0) {
                    saveState();
                    recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
                } else {
                    saveState();
                    recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                // getRecord fails if the stored record is longer than the 920-byte buffer.
                recordStore.getRecord(1, recordBuffer, 0);
                loadState();
                hasNextLevel = true;
                if (variant == 8) {
                    recordOpen = true;
                }
            }
            recordStore.closeRecordStore();
            recordBuffer = null;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The buffer is 427 bytes with coopFlag, 426 when variant is at most 4, and otherwise 920. A
     * stored record longer than the chosen buffer makes getRecord fail.
     */
    private static void syncProgressRecord(boolean write, String name) {
        try {
            if (coopFlag) {
                recordBuffer = new byte[427];
            } else if (variant <= 2) {
                recordBuffer = new byte[426];
            } else if (variant <= 4) {
                recordBuffer = new byte[426];
            } else {
                recordBuffer = new byte[920];
            }
            recordStore = RecordStore.openRecordStore(name, true);
            if (write) {
                if (recordStore.getNumRecords() > 0) {
                    saveProgress();
                    recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
                } else {
                    saveProgress();
                    recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, recordBuffer, 0);
                loadProgress();
                hasNextLevel = true;
                if (variant == 8) {
                    recordOpen = true;
                    // For variant 8, unit 0 is reloaded from the restored selected[0].
                    loadUnit(0, selected[0], 0);
                }
            }
            recordStore.closeRecordStore();
            recordBuffer = null;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * cellCount should be even, since each group gets a half-by-half pair table. With cellCount 32
     * this is 16 by 16.
     */
    private static void allocateCellTables() {
        recordRows = new byte[cellCount >> 1][cellCount >> 1];
        cellOrder = new byte[cellCount];
    }

    private static void resetCellStats() {
        level = 0;
        for (int row = 0; row < cellCount; row++) {
            for (int col = 0; col < 8; col++) {
                cellStats[row][col] = 0;
            }

        }
    }

    private static void clearCellIds() {
        for (int index = 0; index < cellCount; index++) {
            iconIds[index] = -1;
        }
    }

    // Fills the upper triangle with the round in which each pair meets, so that no
    // entry repeats a round already used in its column.
    private static void buildPairTable() {
        // Rounds are numbered 1 to half-1, and only the upper triangle is filled; zero marks
        // unused cells. With half 4 the result is (0,1)=1, (0,2)=2, (0,3)=3, (1,2)=3, (1,3)=2,
        // (2,3)=1, so each round holds two disjoint pairs.
        int half = cellCount >> 1;
        for (int row = 0; row < half; row++) {
            for (int col = 0; col < half; col++) {
                recordRows[row][col] = 0;
            }
        }
        for (byte k = 1; k < half; k++) {
            recordRows[0][k] = k;
        }
        for (byte k = 1; k < half - 1; k++) {
            for (int col = k + 1; col < half; col++) {
                byte value = (byte) (recordRows[k - 1][col] + 1);
                int found = 0;
                while (found == 0) {
                    // A value past half-1 wraps back into 1..half-1. For example, 4 becomes 1 when
                    // half is 4.
                    if (value > half - 1) {
                        value -= half - 1;
                    }
                    int clash = 0;
                    // Only column k is probed, and it holds the rounds row k already plays against
                    // earlier rows.
                    for (int probe = 0; probe < k; probe++) {
                        if (recordRows[probe][k] == value) {
                            clash = 1;
                            value++;
                            break;
                        }
                    }
                    if (clash == 0) {
                        found = 1;
                    }
                }
                recordRows[k][col] = value;
            }
        }
    }

    /**
     * Lists the pairs of round level+1 from both groups and finds the opponent of selected[0].
     * Each slot spans four bytes of currentType; only the first two are written and the rest stay
     * -1. If selected[0] is in no pair, selected[1] and flip keep their old values.
     */
    private static void placeCellPairs() {
        for (int index = 0; index < cellCount * 2; index++) {
            currentType[index] = -1;
        }
        int slot = 0;
        for (int side = 0; side < 2; side++) {
            for (int row = 0; row < cellCount >> 1; row++) {
                for (int col = 0; col < cellCount >> 1; col++) {
                    if (recordRows[row][col] == level + 1) {
                        // Rows and columns index within a group. The second group's ids are offset
                        // by 16, which matches half only when cellCount is 32.
                        currentType[4 * slot] = (byte) (side == 0 ? row : row + 16);
                        currentType[4 * slot + 1] = (byte) (side == 0 ? col : col + 16);
                        if (currentType[slot * 4] == selected[0]) {
                            selected[1] = currentType[slot * 4 + 1];
                            // flip is true when the selected id is the first of its pair.
                            flip = true;
                        } else if (currentType[slot * 4 + 1] == selected[0]) {
                            selected[1] = currentType[slot * 4];
                            flip = false;
                        }
                        slot++;
                    }
                }
            }
        }
        loadUnit(1, iconIds[selected[1]], 0);
    }

    /**
     * Tallies the pairs of round level, while placeCellPairs lists round level+1.
     */
    private static void countCellStats() {
        mapIndex = 0;
        int half = cellCount >> 1;
        for (int side = 0; side < 2; side++) {
            int offset = side == 0 ? 0 : 16;
            for (int row = 0; row < half; row++) {
                for (int col = 0; col < half; col++) {
                    if (recordRows[row][col] == level) {
                        byte pairValue = playMatch(row + offset, col + offset);
                        // pairValue is expected in 1..3. The first id gets column 5 - pairValue
                        // and the second gets 1 + pairValue, so columns 2, 3 and 4 count results
                        // worth 3, 1 and 0 points. For example, pairValue 3 bumps the first id's
                        // column 2 and the second id's column 4.
                        cellStats[row + offset][5 - pairValue]++;
                        cellStats[col + offset][1 + pairValue]++;
                        // Column 1 totals points: 3 to the first id when pairValue is 3, and 1 to
                        // each when it is 2. Any other value gives 3 to the second id.
                        if (pairValue == 3) {
                            cellStats[row + offset][1] += 3;
                        } else if (pairValue == 2) {
                            cellStats[row + offset][1]++;
                            cellStats[col + offset][1]++;
                        } else {
                            cellStats[col + offset][1] += 3;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts each group separately by column 1, descending, and breaks ties with the short
     * readShort takes from offset 5. The two groups never mix.
     */
    private static void sortCellOrder() {
        int half = cellCount >> 1;
        byte[] counts = new byte[cellCount];
        short[] tiebreak = new short[cellCount];
        for (int index = 0; index < cellCount; index++) {
            cellOrder[index] = (byte) index;
            counts[index] = cellStats[index][1];
            tiebreak[index] = readShort(cellStats[index], 5);
        }
        // counts and tiebreak are indexed by position, so they must be swapped together with
        // cellOrder. Otherwise later comparisons use another id's figures.
        for (int side = 0; side < 2; side++) {
            // Group 0 spans positions 0..half-1 and group 1 spans 16..16+half-1.
            for (int i = side == 0 ? 0 : 16; i < half + (side == 0 ? 0 : 16); i++) {
                for (int j = i + 1; j < half + (side == 0 ? 0 : 16); j++) {
                    if (counts[i] < counts[j] || counts[i] == counts[j] && tiebreak[i] < tiebreak[j]) {
                        byte swapCount = counts[i];
                        counts[i] = counts[j];
                        counts[j] = (byte) swapCount;
                        byte swapId = cellOrder[i];
                        cellOrder[i] = cellOrder[j];
                        cellOrder[j] = (byte) swapId;
                        short swapTie = tiebreak[i];
                        tiebreak[i] = tiebreak[j];
                        tiebreak[j] = (short) swapTie;
                    }
                }
            }
        }
        // lastCellId becomes the position of selected[0]. If it is absent, the old value stays.
        for (int index = 0; index < cellCount; index++) {
            if (cellOrder[index] == selected[0]) {
                lastCellId = index;
            }
        }
    }

    /**
     * recordNames layout: 0-281 lookupA, 282 bookmark, 283-292 bookmarkBytes, 293 attempts,
     * 294-296 the three flags, 297-303 the settings. The buffer must hold at least 304 bytes.
     */
    private static void packSaveData() {
        int unused = 0;
        // When gaugeMax is 120, bytes 0-293 keep whatever the buffer already holds.
        if (gaugeMax != 120) {
            for (int index = 0; index < 282; index++) { recordNames[index] = lookupA[index]; }
            recordNames[282] = (byte)bookmark; 
            System.arraycopy(bookmarkBytes, 0, recordNames, 283, 10);
            recordNames[293] = (byte)attempts;
        }
        recordNames[294] = (byte)(musicOn ? 1 : 0);
        recordNames[295] = (byte)(hasItemB ? 1 : 0);
        recordNames[296] = (byte)(hasItemC ? 1 : 0);
        // While autoPlay2 is set, bytes 297-303 are neither written nor read back.
        if (autoPlay2) { return; }
        // Values are cast to byte, so anything over 127 comes back negative: 200 is stored as -56
        // and unpacks as -56.
        recordNames[297] = (byte)difficultyLevel; recordNames[298] = (byte)bonusLevel; recordNames[299] = (byte)cursorSlot;
        recordNames[300] = (byte)gameMode; recordNames[301] = (byte)difficulty2; recordNames[302] = (byte)botCount; recordNames[303] = (byte)deathTicks;
    }

    private static void unpackSaveData() {
        int unused = 0;
        for (int index = 0; index < 282; index++) { lookupA[index] = recordNames[index]; }
        bookmark = recordNames[282]; 
        System.arraycopy(recordNames, 283, bookmarkBytes, 0, 10);
        attempts = recordNames[293];
        // A flag reads as true only for exactly 1.
        musicOn = recordNames[294] == 1; hasItemB = recordNames[295] == 1;
        hasItemC = recordNames[296] == 1;
        if (autoPlay2) { return; }
        difficultyLevel = recordNames[297]; bonusLevel = recordNames[298]; cursorSlot = recordNames[299];
        gameMode = recordNames[300]; difficulty2 = recordNames[301]; botCount = recordNames[302]; deathTicks = recordNames[303];
    }

    /**
     * A write calls setRecord(1) without checking that record 1 exists. The read path creates it
     * from the current values on first run, so a read must come first. Exceptions are dropped
     * without notice.
     */
    private static void persistSave(boolean write) {
        try {
            if (write) {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packSaveData();
                recordStore.setRecord(1, recordNames, 0, recordNames.length);
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, recordNames, 0);
                    unpackSaveData();
                } else {
                    packSaveData();
                    recordStore.addRecord(recordNames, 0, recordNames.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) { }
    }

    private static void markBookmark() {
        int slot = variant;
        bookmarkBytes[slot * 2] = 1;
        bookmarkBytes[slot * 2 + 1] = iconIds[selected[0]];
        bookmark = slot;
        persistSave(true);
    }

    /**
     * Each press matching recordSizes[recordSlot] advances one step. Any other tap starts over,
     * and blinkFrame 1 also restarts it. Once the sequence is complete, loadingActive stays set
     * and the check is skipped, so recordSlot never indexes past the array.
     */
    private static void updateCheatCode() {
        if (!loadingActive) {
            if (blinkFrame == 1) {
                recordSlot = 0;
            }
            // The match is tested first, so a matching press never reaches the reset branch.
            if (isKeyPressed(recordSizes[recordSlot])) {
                recordSlot++;
            } else if (anyKeyPressed()) {
                recordSlot = 0;
            }
            if (recordSlot == recordSizes.length) {
                loadingActive = true;
            }
        }
        if (loadingActive) {
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(16711680);
            graphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    /**
     * Runs only in phase 0. Key mask 4096 toggles the overlay. While the overlay is open, each
     * listed key applies one action and closes it, and closing always sets introShown.
     */
    private static void updateDebugMenu() {
        if (GameState.phase != 0) {
            return;
        }
        if (isKeyPressed(4096)) {
            recordPending = !recordPending;
            if (!recordPending) {
                introShown = true;
            }
        }
        if (recordPending) {
            fillScreen(0);
            graphics.setColor(16777215);
            graphics.drawString(textTable[477], 0, 0, 0);
            graphics.drawString(textTable[478], 0, 24, 0);
            graphics.drawString(textTable[479], 0, 36, 0);
            graphics.drawString(textTable[480], 0, 48, 0);
            graphics.drawString(textTable[481], 0, 60, 0);
            graphics.drawString(textTable[489], 0, 120, 0);
            graphics.drawString(textTable[490], 0, 96, 0);
            graphics.drawString(textTable[491], 0, 108, 0);
            // Masks 64, 256 and 4 force scores of 3-0, 0-0 and 0-3 and end the turn with
            // battleMode 99.
            if (isKeyPressed(64)) {
                GameState.homeTeam.score = 3;
                GameState.awayTeam.score = 0;
                battleMode = 99;
                advanceTurn();
                recordPending = false;
            } else if (isKeyPressed(256)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 0;
                battleMode = 99;
                advanceTurn();
                recordPending = false;
            } else if (isKeyPressed(4)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 3;
                battleMode = 99;
                advanceTurn();
                recordPending = false;
            } else if (isKeyPressed(128)) {
                GameState.kickTaker = GameState.awayTeam.units[6];
                if (randomRange(0, 4) == 1) {
                    Unit unitRef = GameState.kickTaker;
                    GameState.kickTaker.rank = 1;
                    unitRef.cardShown = 1;
                }
                GameState.postEvent(7, GameState.homeTeam.id, Actor.ball.posX, Actor.ball.posY);
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, frameTick, keyHoldFrameCount, 1, -1);
                recordPending = false;
            } else if (isKeyPressed(2)) {
                GameState.kickTaker = GameState.homeTeam.units[6];
                GameState.postEvent(7, GameState.awayTeam.id, Actor.ball.posX, Actor.ball.posY);
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, frameTick, keyHoldFrameCount, 1, -1);
                recordPending = false;
            } else if (isKeyPressed(32)) {
                GameState.postEvent(5, GameState.homeTeam.id, GameState.awayTeam.facingRight ? -134400 : 134400, Actor.ball.posY <= 0 ? -85248 : 85248);
                GameState.phase = 4;
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, frameTick, keyHoldFrameCount, 1, -1);
                recordPending = false;
            } else if (isKeyPressed(8)) {
                GameState.postEvent(4, GameState.homeTeam.id, GameState.awayTeam.facingRight ? 121856 : -121856, Actor.ball.posY > 0 ? 10240 : -10240);
                GameState.phase = 4;
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, frameTick, keyHoldFrameCount, 1, -1);
                recordPending = false;
            }
            if (!recordPending) {
                introShown = true;
            }
            drawCreditsScroll();
        }
    }

    // Draws a page of nine sprite frames; the key with mask 2048 pages forward.
    private static void drawCreditsScroll() {
        // Frames are drawn in a column 17 pixels apart, starting at y 17. Paging past 194 wraps to
        // 177, so 186 + 9 = 195 becomes 177.
        graphics.setClip(0, 0, 240, 307);
        if (isKeyPressed(2048)) {
            recordLimitSlot+=9;
        }
        if (recordLimitSlot>194){
            recordLimitSlot = 177;
        }
        for (int i = 0; i < 9; i++) {
            Actor.effects.sprite.drawPart(graphics, recordLimitSlot+i, 120, i*17+17, 0, 0, 0);
        }
    }

    /**
     * The sequence is the key masks 1024, 128, 2, 1024, and any other tap starts over. After the
     * fourth step, recordSorted stays set and the message is drawn on every call.
     */
    private static void updateUnlockCode() {
        if (!recordSorted) {
            if (blinkFrame == 1) {
                recordFlags = 0;
            }
            if (recordFlags == 0 && isKeyPressed(1024) || recordFlags == 1 && isKeyPressed(128) || recordFlags == 2 && isKeyPressed(2) || recordFlags == 3 && isKeyPressed(1024)) {
                recordFlags++;
            } else if (anyKeyPressed()) {
                recordFlags = 0;
            }
            if (recordFlags == 4) {
                recordSorted = true;
                pieceBits = 0;
            }
        }
        if (recordSorted) {
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(16777215);
            graphics.drawString(textTable[486], 0, 180, 0);
        }
    }

    /**
     * In state 4, or in state 2 with subState 50, play is paused. State 4 first switches to screen
     * 2, while subState 50 only sets pausedInMenu.
     */
    public final void hideNotify() {
        pausedLoop = true;
        keyHoldFrames = 0;
        if (mode == 4 || mode == 2 && keyCode == 50) {
            if (mode == 2 && keyCode == 50) {
                isTutorial = true;
            } else {
                setState(2);
            }
            changeMode(3);
            autoPlay2 = true;
        }
        try {
            // These sounds, and any sound in state 2 with subState 101, are noted so showNotify
            // can restart them. Exceptions from stopping are ignored.
            if (currentSound == 10 || currentSound == 9 || currentSound == 7 || currentSound == 7) {
                instanceFlag = true;
                instanceCount = currentSound;
            }
            if (mode == 2 && keyCode == 101) {
                instanceFlag = true;
                instanceCount = currentSound;
            }
            stopSound();
        } catch (Exception ex) {
        }
    }

    /**
     * resumeDelay is reset, then set to 1 for state 1, state 9, and state 2 with subState 124, 139
     * or 53.
     */
    public final void showNotify() {
        pausedLoop = false;
        resumeGame();
        redrawNeeded = true;
        if (mode == 5 && !autoPlay) {
            holdInput = true;
        }
        focusSlot = 0;
        if (keyCode == 101) {
            mapIndex2 = 0;
            knockback = 0;
        }
        firstIndex = 0;
        if (mode == 1) {
            focusSlot = 1;
        }
        if (mode == 2 && (keyCode == 124 || keyCode == 139 || keyCode == 53) && focusSlot == 0 || mode == 9) {
            focusSlot = 1;
        }
        // Only sound 10 is replayed, and not in state 6 or subState 3. resumeSound is cleared
        // either way, so other noted sounds are dropped.
        if (dialogOn && instanceFlag) {
            if (instanceCount == 10 && mode != 6 && keyCode != 3) {
                playSound(instanceCount);
            }
            instanceFlag = false;
        }
    }

    // The "DataForRF" store is shared with another MIDlet suite and is opened by vendor and suite name.
    private static boolean syncDataRecord(String name, boolean write) {
        try {
            RecordStore store;
            if (name == "DataForRF") {
                store = RecordStore.openRecordStore(name, "Gameloft SA", "RF MANAGER 09");
            } else {
                store = RecordStore.openRecordStore(name, true);
            }
            if (write) {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, bitBuffer, 0, bitBuffer.length);
                    store.closeRecordStore();
                    return true;
                }
                store.addRecord(bitBuffer, 0, bitBuffer.length);
                store.closeRecordStore();
                return true;
            }
            if (store.getNumRecords() > 0) {
                store.getRecord(1, bitBuffer, 0);
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    // Averages the eight highest of the first sixteen values.
    private static byte averageTopEight(int[] values) {
        int[] best = new int[8];
        short sum = 0;
        for (int index = 0; index < 8; index++) {
            best[index] = 0;
        }
        for (int index = 0; index < 16; index++) {
            int insertAt = 7;
            // best stays in descending order, and an equal value goes after the existing one.
            for (int probe = 7; probe >= 0; probe--) {
                if (values[index] <= best[probe]) {
                    insertAt = probe + 1;
                    break;
                }
                insertAt = 0;
            }
            if (insertAt != 8) {
                for (int shift = 7; shift > insertAt; shift--) {
                    best[shift] = best[shift - 1];
                }
                best[insertAt] = values[index];
            }
        }
        for (int index = 0; index < 8; index++) {
            sum += best[index];
        }
        return (byte) (sum / 8);
    }

    // Averages one attribute over the first sixteen player entries of the shared data block.
    private static int averageStat(int offset) {
        int[] values = new int[16];
        int unused = 0;
        // Reads the first min(countPlayers(), 16) entries in order, so filled entries are assumed
        // to come first. Slots past the count stay 0 and pull the average down.
        for (int index = 0; index < (countPlayers() > 16 ? 16 : countPlayers()); index++) {
            // Entries start at byte 140 and are 39 bytes long; offset selects a byte within an
            // entry.
            values[index] = bitBuffer[140 + index * 39 + offset];
        }
        return averageTopEight(values);
    }

    /**
     * Byte 0 holds the length and the characters follow. A negative length yields an empty string.
     * A negative byte becomes a char from 0xFF80 to 0xFFFF through sign extension.
     */
    private static String readName() {
        outputBuffer.delete(0, outputBuffer.length());
        int pos = 0;
        byte length = bitBuffer[pos++];
        for (int index = 0; index < length; index++) {
            outputBuffer.append((char) bitBuffer[pos++]);
        }
        return outputBuffer.toString();
    }

    /**
     * Always three characters, taken from bytes 21 to 23.
     */
    private static String readCode() {
        outputBuffer.delete(0, outputBuffer.length());
        int pos = 21;
        for (int index = 0; index < 3; index++) {
            outputBuffer.append((char) bitBuffer[pos++]);
        }
        return outputBuffer.toString();
    }

    /**
     * The name sits at byte 19 of the entry, with the length byte first and the characters after
     * it. For player 2 the length is at 140 + 78 + 19 = 237.
     */
    private static String readPlayerName(int player) {
        outputBuffer.delete(0, outputBuffer.length());
        int pos = 140 + player * 39 + 19;
        byte length = bitBuffer[pos++];
        for (int index = 0; index < length; index++) {
            outputBuffer.append((char) bitBuffer[pos++]);
        }
        return outputBuffer.toString();
    }

    // Counts the player entries whose 16-bit id is not 0xFFFF.
    private static int countPlayers() {
        // The id is big-endian in bytes 1 and 2 of each of the 30 entries; for example, 0x01, 0x2C
        // gives 300. The last entry ends at byte 1309.
        int count = 0;
        for (int index = 0; index < 30; index++) {
            short id;
            if ((id = (short) (((bitBuffer[141 + index * 39] & 0xff) << 8) + (bitBuffer[142 + index * 39] & 0xff))) != -1) {
                count++;
            }
        }
        return count;
    }
}
