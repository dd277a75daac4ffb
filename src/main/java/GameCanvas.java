import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state here is static, so every instance of this canvas shares it and it lasts as long
 * as the class stays loaded. Static initializers run once, top to bottom, so a field may only
 * build on fields declared above it.
 */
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

    public static boolean mapEnabled = true;
    private static int counter = 0;
    public static boolean compactLayout = false;

    public static byte[][] tileData;

    public static int[][] cupPixels;
    public static int[] cupHeights;
    public static int[] cupOffsets;

    public static Actor focus;

    public static int[][] palette;
    public static int imageWidth;
    public static int imageHeight;

    public static byte[][] animFrames;
    private static int cursorRow2;
    private static int cursorCol3;
    public static int frameStep;
    private static int baseRow;
    private static int colTo;
    private static int[] fieldTable = new int[4];
    private static byte[] bufA;
    private static byte[] bufB;
    public static int keyCode;

    public static int fadeLevel = 101;
    private static boolean hasSelection;
    private static boolean confirmed;
    private static int optionIndex;
    private static boolean toggleState;
    private static int lastValue;
    private static int lastDelay;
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
    public static boolean paused2 = false;
    private static boolean active = false;
    private static int gaugeMax = 101;
    public static int selectedIndex = -1;
    public static int firstIndex;
    public static boolean debugView;
    private static StringBuffer textBuffer = new StringBuffer();
    private static int focusIndex;
    /**
     * Six entries, the same length as keyStates and keyQueue.
     */
    public static int[] scoreTable = new int[6];
    public static int lastKey = -1;
    public static byte[] cellValues;
    public static byte[] inputBuffer;
    public static byte[] costTable = {3, 3};
    public static byte[] dirSteps2 = {3, 3};
    /**
     * Six entries, one for each slot in scoreTable.
     */
    public static byte[] keyStates = new byte[6];
    public static byte[] cellMarks;
    private static int fadeTicks = 0;
    private static int boardY = 0;

    private static int fadeTarget = 0;
    private static boolean holdState = false;
    public static String statusText;
    public static int pendingAction = -1;
    private static int clipWidth;
    private static int clipHeight;
    private static int animPhase = 0;
    private static int animTicks = 0;
    private static String cachedName;

    private static boolean clipEnabled = false;
    public static int bossHealth;
    public static int bossPhase;
    private static int comboCount = 0;
    private static int comboTimer;
    private static boolean comboActive;
    public static int textY = 0;
    private static boolean autoPlay = true;
    private static boolean holdInput = false;
    public static byte[][][] levelData;
    private static int[] menuChoices = new int[1];
    public static int hitCount = 0;
    public static int missCount = 0;
    public static int bonusHits = 0;
    public static int bannerHeight;
    public static int fuelLeft = 0;
    public static int ammoLeft = 0;
    /**
     * hitCounts2 and frameSizes share the same 3 × 6 shape.
     */
    public static int[][] hitCounts2 = new int[3][6];
    public static int[][] frameSizes = new int[3][6];
    public static byte difficulty = 0;
    private static int sinScale = 128;
    private static int brightness = 222;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int gridSize = 5;
    public static int animTick;
    private static int jumpTicks = 0;
    public static int cursorX2 = 7;
    public static boolean finished;
    public static int gravityPull;
    public static int friction = 0;
    public static int[] jumpHeights = new int[2];
    private static int blinkFrame;
    private static int focusSlot;
    public static int knockback = 0;
    private static int hazardTicks;
    private static int cursorCol2;
    private static int firstVisibleRow;
    private static int bonusLevel = 1;
    private static int cursorSlot2 = 0;
    private static int[] selected = new int[2];
    private static boolean selectionLocked = false;
    public static boolean endless = false;
    private static int deathTicks = 0;
    public static int deathCount;
    private static int boardSizeIndex = 2;
    public static int cursorCol = 5;
    public static int cursorRow = 5;

    public static String[] helpText = new String[2];

    public static boolean autoPlay2 = false;
    public static boolean isTutorial = false;
    private static int bootStep = 0;
    public static int fireCount = 0;
    public static int iceCount = 0;
    private static boolean redrawNeeded = true;
    private static int[] enemyTypes;

    public static int leftMargin = 22;
    public static int tileHeight = 10;
    private static int nameTagOffsetY = 60;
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
    private static int scrollX;
    private static int scrollY;

    public static int cameraX;
    public static int cameraY;
    private static int rotation;
    private static int rotationSpeed;
    private static int bounceTicks;
    private static boolean bounceOn;
    private static boolean forceSnap;
    private static Actor cameraTarget;
    private static boolean pendingDelay;
    private static int desiredX;
    private static int desiredY;
    private static int musicTicks;
    private static int sfxTicks;
    private static int musicVolume;
    private static int sfxVolume;
    private static int mixBalance;
    public static boolean atTarget;
    public static int delay;
    public static boolean flash;
    public static Image backBuffer;
    public static Graphics activeGame;

    private static int loadedX0;
    private static int loadedY0;
    private static int loadedX1;
    private static int loadedY1;

    public static boolean firstLoad;
    private static String currentMapName;

    private static InputStream resourceStream;
    private static int resourceOffset;
    private static short resourceFlags;

    private static int[] blockOffsets;

    private static short blockCount;
    private static short[] blockStarts;
    private static int currentBlock;
    public static boolean resourceReady = false;

    private static byte[] rawBuffer;
    /**
     * chunkData, animData, chunkSizes and chunkImages all have two slots and are indexed alike.
     */
    private static byte[][] chunkData = new byte[2][];

    private static byte[][] animData = new byte[2][];
    private static int[] chunkSizes = new int[2];
    private static Image[] chunkImages = new Image[2];
    public static byte[] keyMap = {2, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2};

    /**
     * The four per-map tables below each have six entries and are read at the same index. In
     * mapFileNamesAlt, every "/1" lines up with 6 in headerSizes2 and every "/2" lines up with 9.
     * Keep all four lengths and that pairing in step when adding a map.
     */
    private static final String[] mapFileNames = {"/2", "/2", "/2", "/2", "/2", "/2"};
    private static final String[] mapFileNamesAlt = {"/1", "/2", "/2", "/1", "/2", "/1"};
    private static final int[] headerSizes1 = {3, 3, 3, 3, 3, 3};
    private static final int[] headerSizes2 = {6, 9, 9, 6, 9, 6};

    /**
     * Eight slots, matching the starting value of cacheCount. Raising cacheCount past this length
     * without growing the array leads to out-of-bounds access.
     */
    public static byte[][] bankData = new byte[8][];
    public static int currentCacheIndex = 0;
    public static int cacheBase = 0;
    /**
     * Starts equal to bankData.length, which is 8.
     */
    public static int cacheCount = 8;

    public static long nextRefreshTime = 0L;
    public static int cityCount;
    public static int itemIndex;
    /**
     * The two byte buffers and the two sample buffers all hold 1400 entries. A sample array of the
     * same length needs twice the memory of its byte buffer.
     */
    public static byte[] audioBufferA = new byte[1400];
    public static byte[] audioBufferB = new byte[1400];
    public static short[] audioSamplesA = new short[1400];
    public static short[] audioSamplesB = new short[1400];
    public static int audioPosition;
    public static int audioLength;
    public static Image[] frameImages;
    public static int[] paletteIndices;
    public static int[] paletteColors;
    public static long nextEventClock = 0L;
    /**
     * 68 values, an even count, all within the range of a short.
     */
    public static final short[] coordinateTable = {880, 325, 912, 309, 928, 309, 799, 929, 829, 961, 847, 963, 895, 979, 960, 997, 973, 1010, 1007, 1010, 1232, 994, 2418, 307, 2449, 306, 2543, 338, 2641, 369, 2691, 386, 2722, 419, 2737, 514, 2703, 515, 1682, 50, 1727, 66, 1778, 82, 1873, 114, 1922, 130, 1938, 146, 29, 595, 96, 690, 111, 722, 143, 722, 175, 738, 192, 738, 255, 771, 289, 771, 336, 786};

    public static int gameMode = 0;
    public static int difficulty2 = 2;
    public static int cursorSlot = 6;
    public static int[] cursorLimits = {1, 1, 1, 1, 1, 1};
    public static int botCount = 4;
    public static int botLevel = 5;
    /**
     * enemyX, enemyY, enemyState, enemyFrame and enemyHealth all have 60 entries. An index valid
     * in one is valid in all five, and resizing one means resizing the rest.
     */
    public static final short[] enemyX = new short[60];
    public static final short[] enemyY = new short[60];
    public static final byte[] enemyState = new byte[60];
    public static final byte[] enemyFrame = new byte[60];
    public static int fpsCounter;

    public static int cameraX2;

    public static final int[] enemyHealth = new int[60];

    public static int[] enemyTargets;
    public static int[] playerSlots = new int[3];

    public static boolean enemyAlive;

    public static int ambientState;
    public static int ambientLevel;
    public static int ambientTarget;
    private static int particleTicks;
    public static boolean particleOn;
    public static int[] effectSlots = new int[40];
    public static int cellGap;
    public static boolean overlayActive = false;
    private static boolean introShown = true;
    public static String currentMessage = null;
    public static int fontSize = 12;
    public static int listHeight = 281;
    private static int blinkPhase = 0;
    private static StringBuffer messageBuffer = new StringBuffer();
    private static int slideX = 0;
    private static int barWidth2;
    public static long flashEndTime = 0L;
    public static boolean finished2 = false;
    public static boolean musicOn = true;
    private static boolean hasItemB = true;
    public static boolean effectsOn = true;
    private static boolean hasItemC = true;
    public static String lastError = null;
    public static int holdTicks;
    public static int bonusCount;
    public static int boardLeft;
    public static int boardTop;
    public static int boardRight;
    public static int boardBottom;
    public static int endX;
    public static int endY;
    public static int animFrame;
    public static int barX = 0;
    public static boolean barForward = true;
    public static int barLeft = 10;
    public static int barTop = 271;
    public static int barWidth;
    public static boolean barVisible = false;
    public static int helpIndex;
    public static int helpPage;
    public static int bonus;
    public static int cellColumn;
    public static int cellWidth;
    public static int colorMask = 67584;
    public static boolean exitRequested;
    public static boolean exitConfirmed;
    /**
     * Holds the position of the digit '0' (0x30) in the glyph order. That is 52, after 26
     * upper-case and 26 lower-case letters. Any character inserted before the digits in the glyph
     * string shifts this value and the two below.
     */
    public static final int glyphIndexSpace = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(0x30);
    /**
     * Holds the position of 'A' (0x41), which is 0 because the glyph order starts with A.
     */
    public static final int glyphIndexBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(0x41);
    /**
     * 'Z' (0x5A) sits at 25, so adding 1 gives 26. That is an exclusive end, and the upper-case
     * run covers indices 0 to 25.
     */
    public static final int glyphIndexEnd = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(0x5A) + 1;
    public static int glyphCount;
    /**
     * The cast makes the first entry -1, because a Java byte is signed.
     */
    public static final byte[] glyphSpacing = {(byte) 0xFF, 0x00, 0x00};
    public static byte[] fontMetrics = new byte[3];
    public static byte[] altLineHeights = new byte[3];
    public static boolean checksumOk = false;
    public static int checksumValue;
    public static int checksumSeed;
    public static int checksumBits;
    private static short[] paletteA;
    public static int hintX;
    public static int hintY;
    public static int animFrame2;
    public static boolean paletteDirty;
    private static short[] eventScratch = new short[228];
    private static int eventLength;
    public static boolean blinkOn = true;
    public static boolean paletteFade;
    private static int comboTimer2 = 0;
    /**
     * Sized 18, the same length as keyMap.
     */
    private static long[] keyPressTimes = new long[18];
    public static int keysDown = 0;
    public static int cursorOffsetX = 0;
    private static int keysReleasedNow = 0;
    public static int keyHoldFrames;
    public static int cursorX3;
    public static int cursorY3;
    public static int pendingKeyMask;
    /**
     * keyQueue and keyQueueTimes both hold 6 entries. Their head and tail indices are bytes, so
     * they can only count up to 127 before wrapping negative.
     */
    private static int[] keyQueue = new int[6];
    private static long[] keyQueueTimes = new long[6];
    private static byte queueHead;
    private static byte queueTail;
    public static int stickDelay = 8;
    public static int stickRepeat;
    /**
     * Evaluates to 183 - 9 + 10 = 184. It reads tileHeight during class initialization, so
     * tileHeight must stay declared above this line. If it moved below, it would still be 0 here
     * and this would give 174. Later changes to tileHeight do not update this final value.
     */
    private static final int radarCenterX = 183 - 9 + tileHeight;
    public static int anchorX = 0;
    public static int anchorY = 0;
    public static int colorB = 0;
    /**
     * 11 × 4 = 44 entries.
     */
    public static int[] stickLevels = new int[11 * 4];
    private static boolean stickHeld;
    /**
     * Created once at class initialization without an explicit seed, so its sequence differs
     * between runs.
     */
    private static Random random = new Random();
    public static int dataCount = 0;
    public static byte[] cardData;
    /**
     * Two rows of 12 shorts each.
     */
    public static short[][] hitCounts = new short[2][12];
    private static int entryCount;
    /**
     * 100 × 6 = 600 bytes.
     */
    private static byte[] entries = new byte[100 * 6];
    public static byte[] pieceValues;
    public static byte[] pieceTypes;
    public static byte[] pieceOwners;
    private static String[] names;
    private static String[] dialogB = new String[2];
    private static String[] dialogC;
    public static String[] categoryNames = new String[2];
    /**
     * Two rows of 8 × 2 = 16 names each.
     */
    public static String[][] cardNames = new String[2][8 * 2];
    public static String[] classNames = new String[11];
    /**
     * Two rows of 8 bytes each, one row for each entry of dialogFlags.
     */
    public static byte[][] dialogBytes = new byte[2][8];
    /**
     * 52 × 8 = 416 bytes.
     */
    public static byte[] unitStats = new byte[52 * 8];
    private static byte[] dialogFlags = new byte[2];
    private static boolean dialogOn;
    public static Player[] dialogPlayers;
    public static int currentSound = -1;
    public static int difficultyLevel;
    private static byte[] levelBytes;

    private static int frameRate = 300000;

    private static boolean allowA;
    private static boolean allowB;
    /**
     * Fixed at 693 bytes. The array reference is final, but its contents can still be written.
     */
    public static final byte[] saveSlotData = new byte[693];

    /**
     * 32 rows of 8 bytes, one row for each of the 32 entries in boardCells.
     */
    private static byte[][] cellStats = new byte[32][8];
    private static byte[] bonusValues = new byte[80];
    private static int[] handicap = new int[2];

    private static byte[][] saveSlotNames = new byte[2][16];

    private static byte[] boardCells = new byte[32];
    private static byte[] cellData;
    public static short[] lookupDelays;
    private static byte[] iconIds = new byte[40];
    private static byte[] flags = new byte[10];
    private static short[][][] levelData2;
    private static short[] bonusTable = new short[16];
    private static short[] colCosts = new short[16];
    private static short[] extraCosts = new short[11];
    private static byte countAll;
    private static byte countBAll;
    private static int level = 0;
    private static int arrowIndex = 0;
    private static int activeCell = 0;
    private static int mapOffsetY = 0;
    private static int mapCounter = 0;
    private static byte[] currentType = new byte[64];
    private static int mapIndex = 0;
    private static byte homeSide = 0;
    private static int cellCount = 0;
    private static int levelNum = 0;
    private static int layoutMode = 0;
    private static boolean doneFlag = false;
    private static boolean highlightEnabled = false;
    private static boolean menuClosing = false;
    private static boolean extended = false;
    private static boolean coopFlag = false;
    private static boolean hasRecord = false;
    private static int detailIndex = 0;
    private static int bonus2 = 6;
    private static int freeSlots = 0;
    private static int menuStep = 0;
    private static int extraValue;
    private static int variant;
    private static boolean canContinue;
    public static int optionA;
    public static int optionB;
    private static int pieceBits = 511;
    public static boolean flip = true;
    public static RecordStore recordStore = null;
    private static byte[] recordBuffer;
    private static boolean hasNextLevel;
    private static boolean recordOpen;
    private static byte[][] recordRows;
    private static byte[] cellOrder;
    private static int lastCellId = 0;
    public static int attempts = 0;
    /**
     * recordNames and lookupA are both 309 bytes.
     */
    private static byte[] recordNames = new byte[309];

    private static byte[] lookupA = new byte[309];
    private static int bookmark = 0;
    private static byte[] bookmarkBytes = new byte[10];
    private static int recordSlot;

    public static boolean loadingActive;
    private static boolean recordPending;

    /**
     * The five sizes add up to 1 + 64 + 64 + 4 + 1 = 134 bytes.
     */
    private static int[] recordSizes = {1, 64, 64, 4, 1};
    public static int recordLimitSlot = 177;
    private static int recordFlags;

    private static boolean recordSorted;
    private static boolean pausedLoop;
    /**
     * These two are the only per-instance fields. Everything else is shared by every instance.
     */
    public boolean instanceFlag = false;
    public int instanceCount;

    /**
     * Fixed at 1310 bytes and allocated at class initialization, so the memory is held even if it
     * is never used.
     */
    public static byte[] bitBuffer = new byte[1310];
    public static StringBuffer outputBuffer = new StringBuffer();

    public static final int[] levelScores = {70, 120, 170};
    public static String emptyText = "";

    /**
     * Captured when the class is initialized, not when the canvas is first shown. Any gap between
     * loading and display counts as elapsed time.
     */
    private static long startupMs = System.currentTimeMillis();

    private static StringBuffer[] logBuffers = {new StringBuffer(""), new StringBuffer(""), new StringBuffer("")};

    private static int textCursor = 0;
    public static int textLength = 0;
    public static boolean textDirty = false;
    private static int textOffset = 0;

    public static String pendingUrl;
    public static int gold = 0;
    public static short experience = 0;

    public static String playerName = "";
    public static String clanName = "";
    public static String labelC = "";

    public static int JOYMASK;
    /**
     * alphabetKeysA and alphabetKeysB each hold 63 characters: the 26 upper-case letters, the 26
     * lower-case letters, the ten digits and a comma, in different orders.
     */
    public static final char[] alphabetKeysA = {'X', 'K', 'Y', 'I', 'J', 'Z', 'Q', 'V', 'D', 'E', 'B', 'P', 'W', 'R', 'S', 'L', 'G', 'N', 'O', 'T', 'U', 'H', 'M', 'A', 'C', 'F', 'x', 'k', 'y', 'i', 'j', 'z', 'q', 'v', 'd', 'e', 'b', 'p', 'w', 'r', 's', 'l', 'g', 'n', 'o', 't', 'u', 'h', 'm', 'a', 'c', 'f', '8', '3', '6', '1', '9', '7', '2', '5', '0', '4', ','};
    public static final char[] alphabetKeysB = {'V', 'D', 'E', 'B', 'P', 'W', 'R', 'X', 'K', 'Y', 'I', 'J', 'Z', 'Q', 'H', 'M', 'A', 'C', 'F', 'x', 'k', 'S', 'L', 'G', 'N', 'O', 'U', 'T', 'e', 'b', 'p', 'w', 'r', 's', '1', 'y', 'i', 'j', 'z', 'q', 'v', 'd', 'a', 'c', 'f', '8', '3', '6', 'm', 'g', 'n', 'o', 't', 'u', 'h', ',', '9', '7', '2', '5', '0', '4', 'l'};


    /**
     * 215 - 92 gives 123 entries.
     */
    public static String[] alphabetNames = new String[215 - 92];

    /**
     * Forty codes, all of which fit in a short.
     */
    public static short[] alphabetCodes = {69, 70, 71, 72, 89, 90, 91, 93, 129, 130, 131, 132, 109, 110, 111, 149, 150, 151, 167, 168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 179, 180, 181, 184, 185, 186, 187, 188, 189, 190, 191};
    /**
     * Each row lists its letters and ends with a digit. The row index does not always equal that
     * digit: row 4 ends in '6' and row 6 ends in '4'. Lookups by row therefore return whatever the
     * row holds.
     */
    public static final char[][] keypadGlyphs = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'M', 'N', 'O', '6'}, {'J', 'K', 'L', '5'}, {'G', 'H', 'I', '4'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}};

    static {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e"
                .length();
        new StringBuffer("");
    }

}
