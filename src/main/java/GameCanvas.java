import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state here is static, so every instance of this canvas shares it and it lasts as long
 * as the class stays loaded. Static initializers run once, top to bottom, so a field may only
 * build on fields declared above it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int convertedX;
    public static int convertedY;
    private static boolean running = true;
    public static long frameClock = 0L;
    public static long totalFrames = 0L;

    public static int mode = 1;
    public static int frameCounter = 0;
    public static boolean menuMusicPending = true;

    private static Graphics graphics;
    public static boolean drawingLiveMatch;
    public static boolean painting;

    public static String[] textTable;
    public static int loadIndex;

    public static boolean careerEnabled = true;
    private static int matchCount = 0;
    public static boolean compactLayout = false;

    public static byte[][] cupImageData;

    public static int[][] cupPalettes;
    public static int[] cupColorCounts;
    public static int[] cupRunShifts;

    public static Actor overlayActor;

    public static int[][] palette;
    public static int imageWidth;
    public static int imageHeight;

    public static byte[][] teamGrid;
    private static int pickerRow;
    private static int pickerCol;
    public static int pickerStartCol;
    private static int colFrom;
    private static int colTo;
    private static int[] pickedCells = new int[4];
    private static byte[] matchMenuTargets;
    private static byte[] replayMenuTargets;
    public static int keyCode;

    public static int menuAfterLoad = 101;
    private static boolean teamUnlocked;
    private static boolean unlockEarned;
    private static int infoTextOffset;
    private static boolean toggleState;
    private static int unlockedTeam;
    private static int competitionList;
    public static int mainMenuTop = 0;
    public static int availableMenuEntries = 0;

    private static Image titleImage;
    private static Image background;
    private static Image logoImage;
    private static Image hudImage;
    private static Heading barSprites;
    private static Image badgeImage;
    private static Image teamBadges;
    private static Image clockImage;
    private static Image barBufferImage;
    private static Image scanlineImage;
    private static Image altPanelImage;
    private static Image panelImage;
    private static Image backImage;
    private static Image barImage;
    private static Image rankIconImage;
    private static Image teamFlags;
    private static Image flagImage;
    private static Image buttonImage;

    public static Graphics bufferGraphics;
    public static Graphics barBufferGraphics;
    public static Graphics backGraphics;

    public static int mainMenuChoice = 0;
    public static boolean focusRowHidden = false;
    private static boolean careerIntro = false;
    private static int returnScreen = 101;
    public static int selectedIndex = -1;
    public static int firstIndex;
    public static boolean debugView;
    private static StringBuffer textBuffer = new StringBuffer();
    private static int playerPanelPage;
    /**
     * Six entries, the same length as substitutedOut and keyQueue.
     */
    public static int[] statBonuses = new int[6];
    public static int substitutingTeam = -1;
    public static byte[] lineupSlots;
    public static byte[] substitutionHistory;
    public static byte[] substitutionsLeft = {3, 3};
    public static byte[] substitutionsAllowed = {3, 3};
    /**
     * Six entries, one for each slot in statBonuses.
     */
    public static byte[] substitutedOut = new byte[6];
    public static byte[] squadOrder;
    private static int shownFixtureCount = 0;
    private static int listScrollY = 0;

    private static int fixtureRowY = 0;
    private static boolean knockoutStage = false;
    public static String goalText;
    public static int scoringSide = -1;
    private static int clipWidth;
    private static int clipHeight;
    private static int tickerX = 0;
    private static int scrollTextWidth = 0;
    private static String tickerText;

    private static boolean clipEnabled = false;
    public static int textClipLeft;
    public static int textClipRight;
    private static int bannerTextX = 0;
    private static int bannerHintId;
    private static boolean picksComplete;
    public static int textY = 0;
    private static boolean firstStartup = true;
    private static boolean screenFillPending = false;
    public static byte[][][] tipSprites;
    private static int[] tipIndices = new int[1];
    public static int panelTick = 0;
    public static int panelInset = 0;
    public static int panelLineX = 0;
    public static int bannerHeight;
    public static int iconOffsetX = 0;
    public static int ammoLeft = 0;
    /**
     * cornerXs and cornerYs share the same 3 × 6 shape.
     */
    public static int[][] cornerXs = new int[3][6];
    public static int[][] cornerYs = new int[3][6];
    public static byte statComparisonBits = 0;
    private static int sinScale = 128;
    private static int cosScale = 222;
    public static int projectedX = 0;
    public static int projectedY = 0;
    public static int gridSize = 5;
    public static int animTick;
    private static int jumpTicks = 0;
    public static int menuWindowRows = 7;
    public static boolean finished;
    public static int gravityPull;
    public static int scrollTicks = 0;
    public static int[] jumpHeights = new int[2];
    private static int blinkFrame;
    private static int focusSlot;
    public static int knockback = 0;
    private static int markedSlot;
    private static int listRow;
    private static int firstVisibleRow;
    private static int matchLengthIndex = 1;
    private static int pickingSide = 0;
    private static int[] selected = new int[2];
    private static boolean selectionLocked = false;
    public static boolean shootoutOnly = false;
    private static int deathTicks = 0;
    public static int kitChoice;
    private static int playStyle = 2;
    public static int upperMeterLevel = 5;
    public static int lowerMeterLevel = 5;

    public static String[] formationNames = new String[2];

    public static boolean menuOverMatch = false;
    public static boolean menuOverReplay = false;
    private static int quitChoice = 0;
    public static int homeScore = 0;
    public static int awayScore = 0;
    private static boolean redrawNeeded = true;
    private static int[] optionLabels;

    public static int leftMargin = 22;
    public static int tileHeight = 10;
    private static int nameTagOffsetY = 60;
    private static int drillLeftLimit = -4;
    private static int drillRightLimit = 8;
    public static int matchPeriod;
    public static long elapsedMillis;
    private static long lastTimeMs;

    public static int clockMinutes;
    public static int clockSeconds;
    public static int lastSeconds;
    public static int periodEnd;
    public static int addedMinutes;
    public static int addedSeconds;

    private static int addedTimeShift;
    private static boolean inAddedTime;
    private static boolean periodEnded;
    private static boolean scrollWrapped;
    private static int maxCameraX;
    private static int maxCameraY;

    public static int cameraX;
    public static int cameraY;
    private static int lastStepX;
    private static int lastStepY;
    private static int cameraMode;
    private static boolean followAfterPan;
    private static boolean forceSnap;
    private static Actor cameraTarget;
    private static boolean lookAhead;
    private static int desiredX;
    private static int desiredY;
    private static int cameraSpeedX;
    private static int cameraSpeedY;
    private static int panStep;
    private static int panStartX;
    private static int panStartY;
    public static boolean atTarget;
    public static int delay;
    public static boolean targetClamped;
    public static Image backBuffer;
    public static Graphics backBufferGraphics;

    private static int loadedX0;
    private static int loadedY0;
    private static int loadedX1;
    private static int loadedY1;

    public static boolean fullRedraw;
    private static String currentPackName;

    private static InputStream resourceStream;
    private static int resourceOffset;
    private static short packEntryCount;

    private static int[] entryOffsets;

    private static short blockCount;
    private static short[] blockStarts;
    private static int currentBlock;
    public static boolean resourceReady = false;

    private static byte[] skipBuffer;
    /**
     * chunkData, chunkFlips, tileSheetColumns and tileSheets all have two slots and are indexed alike.
     */
    private static byte[][] chunkData = new byte[2][];

    private static byte[][] chunkFlips = new byte[2][];
    private static int[] tileSheetColumns = new int[2];
    private static Image[] tileSheets = new Image[2];
    public static byte[] venueTileSheets = {2, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2};

    /**
     * The four per-map tables below each have six entries and are read at the same index. In
     * layer1MapFiles, every "/1" lines up with 6 in layer1TableEntries and every "/2" lines up with 9.
     * Keep all four lengths and that pairing in step when adding a map.
     */
    private static final String[] layer0MapFiles = {"/2", "/2", "/2", "/2", "/2", "/2"};
    private static final String[] layer1MapFiles = {"/1", "/2", "/2", "/1", "/2", "/1"};
    private static final int[] layer0TableEntries = {3, 3, 3, 3, 3, 3};
    private static final int[] layer1TableEntries = {6, 9, 9, 6, 9, 6};

    /**
     * Eight slots, matching the starting value of bankCount. Raising bankCount past this length
     * without growing the array leads to out-of-bounds access.
     */
    public static byte[][] mosaicBanks = new byte[8][];
    public static int currentBank = 0;
    public static int firstBank = 0;
    /**
     * Starts equal to mosaicBanks.length, which is 8.
     */
    public static int bankCount = 8;

    public static long nextBankTime = 0L;
    public static int mosaicWidth;
    public static int mosaicHeight;
    /**
     * The two byte buffers and the two sample buffers all hold 1400 entries. A sample array of the
     * same length needs twice the memory of its byte buffer.
     */
    public static byte[] mosaicCellsA = new byte[1400];
    public static byte[] mosaicCellsB = new byte[1400];
    public static short[] pendingCellsA = new short[1400];
    public static short[] pendingCellsB = new short[1400];
    public static int pendingCountA;
    public static int pendingCountB;
    public static Image[] cellImages;
    public static int[] paletteIndices;
    public static int[] paletteLevels;
    public static long nextAmbientClock = 0L;
    /**
     * 68 values, an even count, all within the range of a short.
     */
    public static final short[] ambientEffectPoints = {880, 325, 912, 309, 928, 309, 799, 929, 829, 961, 847, 963, 895, 979, 960, 997, 973, 1010, 1007, 1010, 1232, 994, 2418, 307, 2449, 306, 2543, 338, 2641, 369, 2691, 386, 2722, 419, 2737, 514, 2703, 515, 1682, 50, 1727, 66, 1778, 82, 1873, 114, 1922, 130, 1938, 146, 29, 595, 96, 690, 111, 722, 143, 722, 175, 738, 192, 738, 255, 771, 289, 771, 336, 786};

    public static int weather = 0;
    public static int difficulty2 = 2;
    public static int venue = 6;
    public static int[] venueKinds = {1, 1, 1, 1, 1, 1};
    public static int botCount = 4;
    public static int ballType = 5;
    /**
     * particleX, particleY, particleSpeed, particleDrift and particleColor all have 60 entries. An index valid
     * in one is valid in all five, and resizing one means resizing the rest.
     */
    public static final short[] particleX = new short[60];
    public static final short[] particleY = new short[60];
    public static final byte[] particleSpeed = new byte[60];
    public static final byte[] particleDrift = new byte[60];
    public static int windSpeed;

    public static int windTicks;

    public static final int[] particleColor = new int[60];

    public static int[] highlightedParticles;
    public static int[] highlightFrames = new int[3];

    public static boolean particleResetNeeded;

    public static int weatherState;
    public static int weatherIntensity;
    public static int ambientTarget;
    private static int ballUpdateTicks;
    public static boolean effectShowing;
    public static int[] effectSlots = new int[40];
    public static int messageIndex;
    public static boolean overlayActive = false;
    private static boolean hudShown = true;
    public static String currentMessage = null;
    public static int gaugeX = 12;
    public static int gaugeY = 281;
    private static int blinkPhase = 0;
    private static StringBuffer clockText = new StringBuffer();
    private static int slideX = 0;
    private static int energyFillWidth;
    public static long flashEndTime = 0L;
    public static boolean energyBarFull = false;
    public static boolean musicOn = true;
    private static boolean secondToggleOn = true;
    public static boolean markerVisible = true;
    private static boolean radarOn = true;
    public static String energyBarLabel = null;
    public static int panelLeft;
    public static int panelTop;
    public static int panelWidth;
    public static int panelHeight;
    public static int farEdgeY;
    public static int farEdgeWidth;
    public static int nearEdgeY;
    public static int nearEdgeWidth;
    public static int animFrame;
    public static int barMarkerX = 0;
    public static boolean barForward = true;
    public static int barLeft = 10;
    public static int barTop = 271;
    public static int barWidth;
    public static boolean barVisible = false;
    public static int effectX;
    public static int effectY;
    public static int bonus;
    public static int cellColumn;
    public static int cellWidth;
    public static int colorMask = 67584;
    public static boolean effectPending;
    public static boolean exitConfirmed;
    /**
     * Holds the position of the digit '0' (0x30) in the glyph order. That is 52, after 26
     * upper-case and 26 lower-case letters. Any character inserted before the digits in the glyph
     * string shifts this value and the two below.
     */
    public static final int digitGlyphStart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(0x30);
    /**
     * Holds the position of 'A' (0x41), which is 0 because the glyph order starts with A.
     */
    public static final int upperGlyphStart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(0x41);
    /**
     * 'Z' (0x5A) sits at 25, so adding 1 gives 26. That is an exclusive end, and the upper-case
     * run covers indices 0 to 25.
     */
    public static final int lowerGlyphStart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(0x5A) + 1;
    public static int textWidth;
    /**
     * The cast makes the first entry -1, because a Java byte is signed.
     */
    public static final byte[] glyphSpacing = {(byte) 0xFF, 0x00, 0x00};
    public static byte[] lineHeights = new byte[3];
    public static byte[] lineGaps = new byte[3];
    public static boolean conditionsStarted = false;
    public static int conditionsTimer;
    public static int conditionsLevel;
    public static int temperature;
    private static short[] replayBuffer;
    public static int replayStart;
    public static int replayEnd;
    public static int replayPos;
    public static boolean replayHasRecords;
    private static short[] eventScratch = new short[228];
    private static int eventLength;
    public static boolean replayPlaying = true;
    public static boolean paletteFade;
    private static int replaySteps = 0;
    /**
     * Sized 18, the same length as venueTileSheets.
     */
    private static long[] keyPressTimes = new long[18];
    public static int keysDown = 0;
    public static int keysPressedNow = 0;
    private static int keysReleasedNow = 0;
    public static int framesSincePress;
    public static int lastPressMask;
    public static int keysRepeatedNow;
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
    public static int matchType = 0;
    public static int opponentDotColor = 0;
    public static int playerDotColor = 0;
    /**
     * 11 × 4 = 44 entries.
     */
    public static int[] stickLevels = new int[11 * 4];
    private static boolean radarBlink;
    /**
     * Created once at class initialization without an explicit seed, so its sequence differs
     * between runs.
     */
    private static Random random = new Random();
    public static int dataCount = 0;
    public static byte[] chartIndexData;
    /**
     * Two rows of 12 shorts each.
     */
    public static short[][] matchStats = new short[2][12];
    private static int goalCount;
    /**
     * 100 × 6 = 600 bytes.
     */
    private static byte[] goalRecords = new byte[100 * 6];
    public static byte[] teamStrengths;
    public static byte[] teamChartIndices;
    public static byte[] playerChartIndices;
    private static String[] teamNames;
    private static String[] matchTeamNames = new String[2];
    private static String[] slotTeamNames;
    public static String[] sideTeamNames = new String[2];
    /**
     * Two rows of 8 × 2 = 16 names each.
     */
    public static String[][] playerNames = new String[2][8 * 2];
    public static String[] classNames = new String[11];
    /**
     * Two rows of 8 bytes each, one row for each entry of kitColors.
     */
    public static byte[][] teamAttributes = new byte[2][8];
    /**
     * 52 × 8 = 416 bytes.
     */
    public static byte[] playerStats = new byte[52 * 8];
    private static byte[] kitColors = new byte[2];
    private static boolean soundOn;
    public static Player[] soundPlayers;
    public static int currentSound = -1;
    public static int difficultyLevel;
    private static byte[] matchMinutes;

    private static int matchLengthMillis = 300000;

    private static boolean extraTimeAllowed;
    private static boolean shootoutAllowed;
    /**
     * Fixed at 693 bytes. The array reference is final, but its contents can still be written.
     */
    public static final byte[] saveSlotData = new byte[693];

    /**
     * 32 rows of 8 bytes, one row for each of the 32 entries in bracketSlots.
     */
    private static byte[][] slotStats = new byte[32][8];
    private static byte[] careerScores = new byte[80];
    private static int[] squadSizes = new int[2];

    private static byte[][] squadNameIds = new byte[2][16];

    private static byte[] bracketSlots = new byte[32];
    private static byte[] roundOffsets;
    public static short[] bracketLayout;
    private static byte[] teamIds = new byte[40];
    private static byte[] ratingOffsets = new byte[10];
    private static short[][][] statLists;
    private static short[] squadGoals = new short[16];
    private static short[] squadAssists = new short[16];
    private static short[] squadRatings = new short[11];
    private static byte homeGoals;
    private static byte awayGoals;
    private static int level = 0;
    private static int statsPage = 0;
    private static int activeCell = 0;
    private static int mapOffsetY = 0;
    private static int mapCounter = 0;
    private static byte[] fixtures = new byte[64];
    private static int fixtureCount = 0;
    private static byte playerResult = 0;
    private static int teamCount = 0;
    private static int playerGroup = 0;
    private static int competitionFormat = 0;
    private static boolean groupsDrawn = false;
    private static boolean highlightEnabled = false;
    private static boolean squadShown = false;
    private static boolean extended = false;
    private static boolean coopFlag = false;
    private static boolean hasRecord = false;
    private static int squadPageSide = 0;
    private static int substituteRating = 6;
    private static int filledSlots = 0;
    private static int bracketHalf = 0;
    private static int coopVariant;
    private static int competition;
    private static boolean secondLeg;
    public static int firstLegHomeScore;
    public static int firstLegAwayScore;
    private static int lockedTeamBits = 511;
    public static boolean flip = true;
    public static RecordStore recordStore = null;
    private static byte[] recordBuffer;
    private static boolean hasSavedProgress;
    private static boolean careerSaved;
    private static byte[][] pairRounds;
    private static byte[] standingsOrder;
    private static int playerPosition = 0;
    public static int matchesPlayed = 0;
    /**
     * saveBuffer and teamCounters are both 309 bytes.
     */
    private static byte[] saveBuffer = new byte[309];

    private static byte[] teamCounters = new byte[309];
    private static int lastTrophy = 0;
    private static byte[] trophies = new byte[10];
    private static int cheatStep;

    public static boolean cheatMode;
    private static boolean debugMenuOpen;

    /**
     * The five sizes add up to 1 + 64 + 64 + 4 + 1 = 134 bytes.
     */
    private static int[] cheatKeys = {1, 64, 64, 4, 1};
    public static int debugFirstFrame = 177;
    private static int unlockCodeStep;

    private static boolean unlockCodeDone;
    private static boolean pausedLoop;
    /**
     * These two are the only per-instance fields. Everything else is shared by every instance.
     */
    public boolean resumeSound = false;
    public int resumeSoundId;

    /**
     * Fixed at 1310 bytes and allocated at class initialization, so the memory is held even if it
     * is never used.
     */
    public static byte[] sharedData = new byte[1310];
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
     * Each row lists its letters and ends with a digit. The row index is that digit, so a lookup
     * by key returns the letters printed on that key.
     */
    public static final char[][] keypadGlyphs = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}};

    static {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e"
                .length();
        new StringBuffer("");
    }

    private static boolean eliminated;
   public static int dotOutlineColor;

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
            // While suspended the loop only yields. totalFrames does not advance and nothing is
            // repainted.
            if (pausedLoop) {
                Thread.yield();
                continue;
            }
            // A collection is requested once every 16 frames.
            if ((totalFrames & 0xfL) == 0L) {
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
            totalFrames += 1L;
        }
        GloftRF24.instance.destroyApp(true);
        GloftRF24.instance = null;
    }

    /**
     * A failing save is ignored so that running is still cleared and the loop can end.
     */
    private static void exitGame() {
        try {
            persistSave(true);
        } catch (Exception ignored) {}
        running = false;
    }

    public static void setState(int newState) {
        mode = newState;
        // Every state uses frameCounter as its step counter from 0. Because paint increments it
        // after the switch, the first paint in the new state sees 1 when setState is called from
        // inside paint.
        frameCounter = 0;
        if (newState == 6) {
            // pick distinct random values, never 13
            int picked = 0;
            // tipIndices has one slot, so one value is drawn. Draws of 13 are rejected, and a
            // value already picked is drawn again.
            while (picked < 1) {
                while (true) {
                    int value;
                    if ((value = randomRange(0, 21)) == 13) {
                        continue;
                    }
                    int index;
                    for (index = 0; index < picked && tipIndices[index] != value; index++) {}
                    if (index == picked) {
                        tipIndices[picked] = value;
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
        if (painting) {
            return;
        }
        painting = true;
        graphics = g;
        updateKeys();
        switch (mode) {
            case 1:
                fillScreen(16777215);
                // The first frame only loads the logo and does not draw it yet. A failed load is
                // ignored.
                if (frameCounter == 0) {
                    try {
                        logoImage = Image.createImage("/l1");
                        System.gc();
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                graphics.drawImage(logoImage, 120, 153, Graphics.HCENTER | Graphics.VCENTER);
                // While resources load, frameCounter stays at 7, so loadIndex alone moves the bar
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
                if (cheatMode) {
                    updateDebugMenu();
                    if (debugMenuOpen) {
                        break;
                    }
                }
                if (matchType == 6) {
                    if (isKeyPressed(4096)) {
                        GameState.paused = false;
                        // From the practice menu the drill ends and that menu returns. Otherwise
                        // preparing the real match starts again through state 3.
                        if (mainMenuChoice >= 2) {
                            endMatch();
                            menuAfterLoad = 131;
                            GameState.paused = true;
                            // This early return skips the frameCounter increment, so painting must
                            // be cleared here.
                            painting = false;
                            return;
                        }
                        matchType = 0;
                        setState(3);
                    }
                } else if (isKeyPressed(8192) && GameState.situation != 11 && GameState.situation != 12 && GameState.situation != 13
                        && GameState.situation != 16 && GameState.situation != 9
                        && (GameState.situation != 1 || GameState.phase != 0) && GameState.phase != 1) {
                    // Progress is saved before the in-match menu opens. Save failures do not block
                    // opening it.
                    try {
                        persistSave(true);
                    } catch (Exception ignored) {}
                    setState(2);
                    changeMode(3);
                    menuOverMatch = true;
                    menuOverReplay = false;
                }
                if (matchType == 6 && !GameState.paused && isKeyPressed(8192) && GameState.situation == 0) {
                    GameState.paused = true;
                    // Clears the 0x2000 (8192) bit so the same press does not also satisfy the
                    // resume check below in this frame.
                    keysPressedNow &= ~0x2000;
                }
                if (!GameState.paused && matchType == 6 && (GameState.situation == 0
                        || GameState.situation == 2 && GameState.phase == 5 || GameState.situation == 1 || GameState.situation == 10)) {
                    GameState.updateTraining();
                    // updateTraining may switch to state 5. The rest of the match frame is then
                    // skipped.
                    if (mode == 5) {
                        painting = false;
                        return;
                    }
                }
                if (GameState.paused && mode != 5) {
                    // Events 369 and 358 can only be resumed in phase 6. All other events also
                    // require frameClock to have passed resumeTime.
                    if (frameClock > GameState.resumeTime && isKeyPressed(8192) && GameState.messageId != 369
                            && GameState.messageId != 358
                            || isKeyPressed(8192) && matchType == 6
                            && (GameState.messageId == 369 || GameState.messageId == 358)) {
                        GameState.paused = false;
                        GameState.pauseTime = frameClock;
                        resetInput();
                    }
                    // While paused, the scene is redrawn from current positions without advancing
                    // the match.
                    redrawViewport(cameraX, cameraY);
                    drawFieldObjects();
                    drawActors();
                    if (weather == 1) {
                        drawSnow();
                    } else if (weather == 2) {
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
                // drawingLiveMatch is true only while field objects and players are drawn in a
                // running match, not in the paused redraw.
                drawingLiveMatch = true;
                drawFieldObjects();
                drawActors();
                drawingLiveMatch = false;
                if (radarOn && matchPeriod != 99
                        && (GameState.situation == 0 && matchType != 5 || GameState.situation <= 7 && GameState.situation > 0
                        || GameState.situation == 8 && GameState.phase == 9)
                        && matchType != 2 && matchType != 6) {
                    drawRadar();
                }
                if ((GameState.situation == 0 || GameState.situation == 1 || GameState.situation == 2 || GameState.phase > 5
                        || GameState.eventCode >= 10010)
                        && (GameState.phase != 0 || Unit.carrier == null
                        || Unit.carrier.team.id == GameState.userTeamId)) {
                    Actor.ball.draw(graphics, cameraX, cameraY, Unit.airborneBall);
                    if (markerVisible && GameState.situation != 8 && GameState.situation != 5) {
                        Actor.marker.draw(graphics, cameraX, cameraY, GameState.markerData);
                    }
                }
                drawPowerBarAndFade();
                tickTimer();
                drawMatchOverlays();
                drawStateKeys();
                break;
            case 5:
                loadMenuStep();
                drawLoadingScreen();
                break;
            case 6:
                prepareMatchStep();
                drawTipPage();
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
                    graphics.drawImage(titleImage, 0, 0, 0);
                    drawText(graphics, "\u00a9 2024 EXAMPLE STUDIO", 120, 307 + lineGaps[2] - 10, 2, 10, 0);
                    graphics.setClip(0, 0, 240, 307);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 307 - lineHeights[2] - 11 - 14 + lineGaps[2], 240, 14);
                    // Blinks the prompt: shown for 5 frames out of every 10.
                    if (frameCounter % 10 < 5) {
                        drawText(graphics, textTable[300], 120, 279, 2, 2, 0);
                    }
                    // The splash image is dropped once the menu opens, because it is not drawn
                    // again from the menu.
                    if (anyKeyPressed()) {
                        setState(2);
                        changeMode(menuAfterLoad);
                        titleImage = null;
                        resetInput();
                    }
                    break;
                }
            case 9:
                if (redrawNeeded) {
                    if (menuOverMatch) {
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
                    soundOn = focusSlot == 0;
                    if (coopFlag) {
                        setState(13);
                    } else {
                        setState(8);
                    }
                    playSound(10);
                    menuMusicPending = false;
                }
                break;
            case 10:
                if (isKeyPressed(256)) {
                    tipSprites = null;
                    setState(3);
                    System.currentTimeMillis();
                }
                drawTipPage();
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
                // The text shows while frameCounter is at most 36, about 3.6 s at the 100 ms frame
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
        if (menuOverMatch) {
            // This needs both teams to hold 11 players.
            for (int i = 0; i < 11; i++) {
                GameState.homeTeam.units[i].idleTicks += 1L;
                GameState.awayTeam.units[i].idleTicks += 1L;
            }
        }
        painting = false;
    }

    private static void loadStartupStep() {
        try {
            switch (frameCounter) {
                case 1:
                    loadTexts();
                    initFonts();
                    // the address that the registration URL (screen 401) starts with
                    emptyText = textTable[584];
                    break;
                case 2:
                    titleImage = loadImage(textTable[474], 0, true);
                    background = loadImage(textTable[474], 1, true);
                    break;
                case 3:
                    break;
                case 5:
                    Actor.preload();
                    break;
                case 7:
                    if (loadIndex < 18) {
                        // Holding frameCounter at 7 loads one of the 18 resources per frame.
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
                        lineupSlots = new byte[32];
                        squadOrder = new byte[32];
                        substitutionHistory = new byte[12];
                        // Both halves of each 32-entry map are the identity over 0..15. For
                        // example, indices 5 and 21 both map to 5.
                        for (byte value = 0; value < 16; value++) {
                            lineupSlots[value + 16] = value;
                            squadOrder[value + 16] = value;
                            squadOrder[value] = value;
                            lineupSlots[value] = value;
                        }
                        // All 12 color slots start unassigned (-1).
                        for (byte slot = 0; slot < 6; slot++) {
                            substitutionHistory[slot + 6] = -1;
                            substitutionHistory[slot] = -1;
                        }
                        initTeamColors();
                        break;
                    }
                case 29:
                    syncLockInfo(false);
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
        venue = 6;
        weather = 0;
        difficulty2 = 2;
        botCount = 4;
        difficultyLevel = 1;
        ballType = 0;
        deathTicks = 0;
        musicOn = true;
    }

    /**
     * Work runs on odd step numbers. The even steps fall to the default case, which collects
     * garbage between the heavy loads.
     */
    private static void loadMenuStep() {
        try {
            switch (frameCounter) {
                case 1:
                    // Menu resources are freed before any match images are allocated, to keep peak
                    // memory down.
                    releaseMatchResources();
                    altPanelImage = null;
                    teamFlags = null;
                    teamBadges = null;
                    break;
                case 3:
                    // palette exists only from step 3 until step 25 nulls it.
                    palette = new int[4][256];
                    cupImageData = new byte[7][];
                    cupPalettes = new int[7][];
                    cupRunShifts = new int[7];
                    cupColorCounts = new int[7];
                    break;
                case 5:
                    if (!firstStartup) {}
                    break;
                case 7:
                    restoreTeamNames();
                    coopFlag = syncDataRecord("DataForRF", false);
                    teamNames[92] = buildVersionText();
                    break;
                case 9:
                case 13:
                case 15:
                case 19:
                case 21:
                    break;
                case 11:
                    badgeImage = Image.createImage(textTable[466]);
                    flagImage = Image.createImage(textTable[473]);
                    break;
                case 23:
                    // hudImage is loaded only when the device is not fast or lacks memory.
                    if (!Platform.isFastDevice() || !Platform.hasEnoughMemory()) {
                        hudImage = loadImage(textTable[469], 0);
                    }
                    rankIconImage = loadImage(textTable[472], 0);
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
                    matchType = 0;
                    GameState.durationSetting = 11;
                    GameState.goldenGoal = false;
                    GameState.penaltyShootout = false;
                    GameState.offsideEnabled = true;
                    GameState.isReplay = false;
                    GameState.isTraining = false;
                    initMatchState();
                    break;
                case 31:
                    menuOverMatch = false;
                    // Only the first load goes through the intro screen (state 11) and drops the
                    // logo. Later loads reset every player's action and return to the menu.
                    if (firstStartup) {
                        setState(11);
                        firstStartup = false;
                        logoImage = null;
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
                    changeMode(menuAfterLoad);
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

    private static void releaseMatchResources() {
        // One exception stops the remaining releases. It is only logged.
        try {
            for (int i = 0; i < 2; i++) {
                tileSheets[i] = null;
                chunkData[i] = null;
                chunkFlips[i] = null;
            }
            hudImage = null;
            buttonImage = null;
            cupImageData = null;
            cupPalettes = null;
            cupColorCounts = null;
            cupRunShifts = null;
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
            cellImages = null;
            teamGrid = null;
            scanlineImage = null;
            badgeImage = null;
            rankIconImage = null;
            barImage = null;
            backImage = null;
            panelImage = null;
            backGraphics = null;
            flagImage = null;
            barBufferImage = null;
            clockImage = null;
            backBuffer = null;
            backBufferGraphics = null;
            clockImage = null;
            bufferGraphics = null;
            barBufferImage = null;
            barBufferGraphics = null;
            chartIndexData = null;
            replayBuffer = null;
            energyBarLabel = null;
            currentMessage = null;
            tickerText = null;
            for (int i = 0; i < 8; i++) {
                mosaicBanks[i] = null;
            }
            // The short sleep gives the requested collection time to run before loading continues.
            System.gc();
            Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // performs one step of the loading sequence selected by frameCounter
    private static void prepareMatchStep()
    {
        try
        {
            prepareFrame();
            switch ( frameCounter )
            {
                case 1:
                    matchCount++;
                    GameState.clock = 0;
                    flashEndTime = 0L;
                    energyBarFull = false;
                    focusRowHidden = false;
                    // 6 is one past the last venue and means pick one. venueKinds, venuePalettes
                    // and the three-per-venue venueTileSheets cover six venues, so the value must be
                    // a real index before steps 6, 9, 11 and 13.
                    if ( venue == 6 )
                        venue = randomRange( 0, 5 );
                    if ( matchType == 2 )
                        weather = 0;
                    else if ( weather == 3 )
                    {
                        // matchCount has already been incremented, so the first three matches are
                        // always type 0. After that, a roll of 1 gives type 1, a roll divisible by
                        // 5 gives type 2, and the variant follows the type.
                        if ( matchCount < 4 )
                            weather = 0;
                        else
                        {
                            int roll;
                            weather = ( roll = randomRange( 0, 9 ) ) == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
                            if ( weather == 0 )
                                ballType = 0;
                            else if ( weather == 1 )
                                ballType = 4;
                            else
                                ballType = 5;
                        }
                    }
                    // 5 means pick a variant. It must be a real index by step 17, which uses it to
                    // index frames.
                    if ( ballType == 5 )
                        ballType = randomRange( 0, 1 ) == 0 ? 0 : randomRange( 0, 4 );
                    chooseTeams();
                    if ( competitionFormat == 0 )
                    {
                        matchTeamNames[0] = teamNames[selected[0]];
                        matchTeamNames[1] = teamNames[selected[1]];
                    }
                    else
                    {
                        // Here the picks index teamIds, whose entries index teamNames.
                        matchTeamNames[0] = teamNames[teamIds[selected[0]]];
                        matchTeamNames[1] = teamNames[teamIds[selected[1]]];
                    }
                    conditionsLevel = randomRange( 1, 5 );
                    temperature = weather == 0 ? randomRange( 20, 30 ) : weather == 1 ? randomRange( 0, 5 ) : randomRange( 6, 19 );
                    // The chosen names are copied first. After the list is cleared they are
                    // reachable only through matchTeamNames, and teamNames cannot be indexed again
                    // until it is refilled.
                    for ( int i = 0; i < teamNames.length; i++ )
                        teamNames[i] = null;
                    setupMatch();
                    setupRound();
                    prepareRound();
                    break;

                case 3:
                    backBuffer = Image.createImage( 256, 336 );
                    backBufferGraphics = backBuffer.getGraphics();
                    break;

                case 5:
                case 7:
                case 25:
                case 31:
                    break;

                case 6:
                    tileSheets[0] = loadTileImage( "/4", venueTileSheets[venue * 3 + 1] + ( weather == 2 ? 6 : 0 ), 1 );
                    // Strip frames are 16 pixels wide; a strip 96 pixels wide holds 6 frames.
                    tileSheetColumns[0] = tileSheets[0].getWidth() / 16;
                    break;

                case 9:
                {
                    int[] venuePalettes = { 3, 4, 4, 3, 4, 3 };
                    // The venue's palette is shifted by 2 when compactLayout is false.
                    tileSheets[1] = loadTileImage( "/4", venueTileSheets[venue * 3 + 2], venuePalettes[venue] + ( compactLayout ? 0 : 2 ) );
                    tileSheetColumns[1] = tileSheets[1].getWidth() / 16;
                    break;
                }

                case 10:
                    weatherState = randomRange( 0, 9 ) < 5 ? -1 : 1;
                    ambientTarget = randomRange( 40, 60 );
                    // A decreasing mover starts at 2, an increasing one at its limit.
                    weatherIntensity = weatherState == -1 ? 2 : ambientTarget;
                    break;

                case 11:
                    loadTileSet( venue );
                    break;

                case 13:
                    // Definitions 1, 3, 10, 13 and 14 are the ones createDefinition leaves without
                    // text, and they get it here. Definition 10 gets text only for venues whose
                    // flag is 1.
                    Heading.definitions[1].load( textTable[445] );
                    if ( botCount == 4 )
                        botCount = randomRange( 0, 3 );
                    Heading.definitions[3].load( textTable[447] );
                    Actor.firstGoal.setAnimation( 1, true );
                    Actor.secondGoal.setAnimation( 0, true );
                    Heading.definitions[13].load( textTable[457] );
                    Heading.definitions[14].load( textTable[458] );
                    if ( venueKinds[venue] == 1 )
                    {
                        Heading.definitions[10].load( textTable[454] );
                        Actor.venueObject.targetX = 0;
                        Actor.venueObject.targetY = 655;
                        Actor.venueObject.animation = 0;
                    }
                    // These kinds are skipped by assignDefinitions and get their first state here,
                    // after their text is set. Kind 10 is included only on flagged venues.
                    for ( int i = 0; i < Actor.count; i++ )
                    {
                        if ( Actor.all[i].kind == 3 || Actor.all[i].kind == 1 || Actor.all[i].kind == 13 || Actor.all[i].kind == 14
                                || ( Actor.all[i].kind == 10 && venueKinds[venue] == 1 ) || Actor.all[i].kind == 12 )
                            Actor.all[i].setAnimation( Actor.all[i].animation, true );
                    }
                    break;

                case 15:
                    if ( null == barSprites )
                        barSprites = new Heading();
                    barSprites.id = 50;
                    barSprites.load( textTable[467] );
                    break;

                case 17:
                    replayBuffer = new short[2580];
                    Heading.definitions[1].prepare();
                    Heading.sharedFrames[77] = Heading.definitions[2].partImages[ballType][0];
                    break;

                case 19:
                    if ( matchType != 0 && matchType != 3 && matchType != 6 )
                        break;
                    loadIndexedImage( "/t" );
                    buildMosaics();
                    break;

                case 21:
                    backImage = loadImage( textTable[465], 0 );
                    break;

                case 23:
                    scanlineImage = loadImage( textTable[468], 0 );
                    altPanelImage = copyImage( loadImage( textTable[471], 0 ) );
                    break;

                case 27:
                    panelImage = copyImage( loadImage( textTable[470], 0 ) );
                    // This must be read straight after loadImage, since imageWidth and
                    // imageHeight describe the most recent decode. copyImage keeps the same
                    // size.
                    clipWidth = imageWidth;
                    clipHeight = imageHeight;
                    break;

                case 29:
                    barImage = copyImage( loadImage( textTable[464], 0 ) );
                    break;

                case 35:
                    rankIconImage = loadImage( textTable[472], 0 );
                    break;

                case 37:
                {
                    clockImage = Image.createImage( 32, 26 );
                    bufferGraphics = clockImage.getGraphics();
                    bufferGraphics.setClip( 0, 0, 32, 26 );
                    bufferGraphics.setColor( 0 );
                    bufferGraphics.fillRect( 0, 0, 32, 26 );
                    flagImage = Image.createImage( "/nt" );
                    barBufferImage = Image.createImage( 87, 6 );
                    barBufferGraphics = barBufferImage.getGraphics();
                    barBufferGraphics.setColor( 0 );
                    barBufferGraphics.fillRect( 0, 0, 87, 6 );
                    break;
                }

                case 39:
                    homeScore = GameState.homeTeam.score;
                    awayScore = GameState.awayTeam.score;
                    GameState.homeTeam.setPoints( homeScore );
                    GameState.awayTeam.setPoints( awayScore );
                    // Only in the first matches, with matchesPlayed at most 1, does the match switch
                    // to mode 6.
                    if ( matchesPlayed <= 1 && mainMenuChoice < 1 )
                    {
                        GameState.mode = 2;
                        matchType = 6;
                        GameState.playerLevel = matchesPlayed;
                    }
                    setState( 10 );
                    // 38 has no case of its own, so a further call runs only the default pause.
                    frameCounter = 38;
                    break;

                // Steps with no work collect garbage and yield the thread for 10 ms.
                default:
                    System.gc();
                    Thread.sleep( 10L );
                    break;
            }
        }
        catch ( Exception exception )
        {
            // A failing step is only printed, and the fields it should have set keep their
            // previous values.
            exception.printStackTrace();
        }
    }

    // copies an image into a new mutable image
    private static Image copyImage( Image source )
    {
        // createImage with a size gives a mutable image, which MIDP makes opaque and white, so
        // transparent source pixels come out white in the copy.
        Image image = Image.createImage( source.getWidth(), source.getHeight() );
        Graphics imageGraphics = image.getGraphics();
        imageGraphics.drawImage( source, 0, 0, Graphics.TOP | Graphics.LEFT );
        return image;
    }

    private static void drawOverlay( int paletteIndex )
    {
        // The overlay actor is rebuilt whenever the shared field holds an actor of another kind.
        if ( overlayActor == null || overlayActor.kind != 16 )
        {
            overlayActor = new Actor();
            overlayActor.kind = 16;
            overlayActor.sprite = new Heading();
            overlayActor.sprite.id = 16;
            overlayActor.sprite.load( textTable[475] );
        }
        // Mode 0 restarts the animation before drawing.
        if ( paletteIndex == 0 )
        {
            overlayActor.setAnimation( 1, false );
            overlayActor.restart();
        }
        else
            overlayActor.setAnimation( 0, true );
        overlayActor.sprite.drawFrame( graphics, 120, 123, false, false, overlayActor.frame, paletteIndex );
    }

    private static Image loadImage( String path, int paletteIndex ) throws Exception
    {
        return loadImage( path, paletteIndex, false );
    }

    // decodes a paletted, run-length packed image resource; "cup" resources are only cached raw
    private static Image loadImage( String path, int paletteIndex, boolean inStrips ) throws Exception
    {
        DataInputStream stream = new DataInputStream( GameCanvas.class.getResourceAsStream( path ) );
        stream.skipBytes( 8 );
        int width = readShortLE( stream );
        int height = readShortLE( stream );
        stream.skipBytes( 10 );
        int stripHeight = height;
        // big images are decoded in horizontal strips to keep the pixel buffer small
        if ( inStrips && width * stripHeight > 4800 )
            stripHeight = 4800 / width;
        int bufferSize = stripHeight * width;
        int[] pixels = new int[bufferSize];
        Image image = null;
        if ( inStrips )
            image = Image.createImage( width, height );
        int paletteCount = stream.readUnsignedByte();
        int colorCount = stream.readUnsignedByte();
        // A stored count of 0 means 256 colours, which the one-byte field cannot hold.
        if ( colorCount == 0 )
            colorCount = 256;
        // The loop counts the bits a colour index needs. With 16 colours colorMask ends at 15 and
        // runShift at 4, so a format 25840 byte 0x35 gives colour 5 for four pixels. With 256
        // colours runShift is 8 and every byte is one pixel.
        int bits = colorCount - 1;
        int colorMask = 1;
        int runShift = 0;
        while ( bits != 0 )
        {
            bits >>= 1;
            colorMask <<= 1;
            runShift++;
        }
        colorMask--;
        // In mode 5 the arrays kept from an earlier load are overwritten in place. That load
        // must have run in state 5 or 6 and had at least as many palettes and colours.
        if ( mode != 5 )
            palette = new int[paletteCount][];
        // A resource name of 13 characters with "cup" after the slash takes its slot from the
        // fifth character, '1' giving slot 0. All of its palettes are also kept flat, palette i
        // starting at i * colorCount.
        if ( path.length() == 13 && path.substring( 1, 4 ).equals( "cup" ) )
        {
            int cup = path.charAt( 4 ) - 49;
            cupPalettes[cup] = new int[paletteCount * colorCount];
            cupColorCounts[cup] = colorCount;
        }
        for ( int i = 0; i < paletteCount; i++ )
        {
            if ( mode != 5 )
                palette[i] = new int[colorCount];
            for ( int j = 0; j < colorCount; j++ )
            {
                int color;
                // a colour without alpha is fully transparent
                if ( ( ( color = readIntLE( stream ) ) & ~0xffffff ) == 0 )
                    color = 0;
                palette[i][j] = color;
                if ( path.length() == 13 && path.substring( 1, 4 ).equals( "cup" ) )
                    cupPalettes[path.charAt( 4 ) - 49][i * colorCount + j] = color;
            }
        }
        int format = readShortLE( stream );
        int dataLength = readShortLE( stream );
        // Cup resources stop here. The packed pixel bytes and runShift are cached and null is
        // returned, so the result must not be used. On this path palettes stays set and
        // imageWidth and imageHeight are not updated.
        if ( path.length() == 13 && path.substring( 1, 4 ).equals( "cup" ) )
        {
            int cup = path.charAt( 4 ) - 49;
            cupRunShifts[cup] = runShift;
            cupImageData[cup] = new byte[dataLength];
            stream.readFully( cupImageData[cup] );
            stream.close();
            return null;
        }
        int pos = 0;
        int total = width * height;
        int stripY = 0;
        if ( inStrips )
        {
            if ( format == 25840 )
            {
                while ( pos < total )
                {
                    int value = stream.readUnsignedByte() & 0xff;
                    int color = palette[paletteIndex][value & colorMask];
                    // The loop writes the high part plus one, so a zero high part still draws one
                    // pixel.
                    for ( int run = value >> runShift; run-- >= 0; )
                    {
                        // The pixel buffer is reused for each strip through pos modulo bufferSize.
                        // A strip is drawn when the buffer is full or the last pixel is written.
                        // The last strip may keep old pixels after total; those land below the
                        // image height and are clipped.
                        int index = pos % bufferSize;
                        pixels[index] = color;
                        pos++;
                        if ( index != bufferSize - 1 && pos != total )
                            continue;
                        Image strip = Image.createRGBImage( pixels, width, stripHeight, true );
                        image.getGraphics().drawImage( strip, 0, stripY, 0 );
                        stripY += stripHeight;
                    }
                }
            }
        }
        else if ( format == 25840 )
        {
            // colour index in the low bits, repeat count in the high bits
            while ( pos < total )
            {
                int value = stream.readUnsignedByte() & 0xff;
                int color = palette[paletteIndex][value & colorMask];
                for ( int run = value >> runShift; run-- >= 0; )
                    pixels[pos++] = color;
            }
        }
        else if ( format == 10225 )
        {
            // values above 127 are a run length followed by one colour index
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    int colorIndex = stream.readUnsignedByte() & 0xff;
                    int color = palette[paletteIndex][colorIndex];
                    // 0x85 0x02 draws five pixels of colour 2, while 0x80 consumes its index byte
                    // and draws nothing. A byte up to 127 is one pixel of that index.
                    int count = value - 128;
                    while ( true )
                    {
                        if ( count-- <= 0 )
                            continue runs;
                        pixels[pos++] = color;
                    }
                }
                pixels[pos++] = palette[paletteIndex][value];
            }
        }
        else if ( format == 22258 )
        {
            // values above 127 are a count of literal colour indices, else a run length
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    value -= 128;
                    while ( true )
                    {
                        if ( value-- <= 0 )
                            continue runs;
                        pixels[pos++] = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                    }
                }
                // 0x83 a b c draws three literal pixels, and 0x04 c draws c four times. 0x00 still
                // consumes its colour byte.
                int color = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                while ( value-- > 0 )
                    pixels[pos++] = color;
            }
        }
        // Palettes survive only in states 5 and 6, where a later load reuses them.
        if ( mode != 5 && mode != 6 )
            palette = null;
        stream.close();
        imageWidth = width;
        imageHeight = height;
        if ( !inStrips )
            image = Image.createRGBImage( pixels, width, height, true );
        System.gc();
        return image;
    }

    // decodes a paletted, run-length packed image held in memory
    private static Image loadImage( byte[] data, int paletteIndex ) throws Exception
    {
        DataInputStream stream = new DataInputStream( new ByteArrayInputStream( data ) );
        stream.skipBytes( 8 );
        int width = readShortLE( stream );
        int height = readShortLE( stream );
        stream.skipBytes( 10 );
        int[] pixels = new int[width * height];
        int paletteCount = stream.readUnsignedByte();
        int colorCount;
        // A stored count of 0 means 256 colours, which the one-byte field cannot hold.
        if ( ( colorCount = stream.readUnsignedByte() ) == 0 )
            colorCount = 256;
        int bits = colorCount - 1;
        int colorMask = 1;
        int runShift = 0;
        while ( bits != 0 )
        {
            bits >>= 1;
            colorMask <<= 1;
            runShift++;
        }
        colorMask--;
        if ( mode != 5 )
            palette = new int[paletteCount][];
        for ( int i = 0; i < paletteCount; i++ )
        {
            if ( mode != 5 )
                palette[i] = new int[colorCount];
            for ( int j = 0; j < colorCount; j++ )
            {
                int color;
                if ( ( ( color = readIntLE( stream ) ) & ~0xffffff ) == 0 )
                    color = 0;
                palette[i][j] = color;
            }
        }
        int format = readShortLE( stream );
        // The data length is read only to move past it.
        readShortLE( stream );
        int pos = 0;
        int total = width * height;
        if ( format == 25840 )
        {
            while ( pos < total )
            {
                int value = stream.readUnsignedByte() & 0xff;
                int color = palette[paletteIndex][value & colorMask];
                for ( int run = value >> runShift; run-- >= 0; )
                    pixels[pos++] = color;
            }
        }
        else if ( format == 10225 )
        {
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    int colorIndex = stream.readUnsignedByte() & 0xff;
                    int color = palette[paletteIndex][colorIndex];
                    int count = value - 128;
                    while ( true )
                    {
                        if ( count-- <= 0 )
                            continue runs;
                        pixels[pos++] = color;
                    }
                }
                pixels[pos++] = palette[paletteIndex][value];
            }
        }
        else if ( format == 22258 )
        {
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    value -= 128;
                    while ( true )
                    {
                        if ( value-- <= 0 )
                            continue runs;
                        pixels[pos++] = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                    }
                }
                int color = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                while ( value-- > 0 )
                    pixels[pos++] = color;
            }
        }
        if ( mode != 5 && mode != 6 )
            palette = null;
        stream.close();
        Image image = Image.createRGBImage( pixels, width, height, true );
        System.gc();
        return image;
    }

    // reads the string table; the first 444 entries are stored upper case
    private static void loadTexts() throws Exception
    {
        DataInputStream stream = new DataInputStream( GameCanvas.class.getResourceAsStream( "/o" ) );
        // The first count gives four-byte entries that are skipped. The second count is the number
        // of strings, and its four-byte entries are skipped too before the strings start.
        int skip = stream.readUnsignedShort() * 4;
        stream.skipBytes( skip );
        int count = stream.readUnsignedShort();
        stream.skipBytes( count * 4 );
        textTable = null;
        textTable = new String[count];
        for ( int i = 0; i < count; i++ )
        {
            // Entries 0 to 443 are upper-cased. From 444 on they are definition texts, read by
            // createDefinition as 444 + index.
            if ( i >= 0 && i <= 443 )
                textTable[i] = stream.readUTF().toUpperCase();
            else
                textTable[i] = stream.readUTF();
        }
        stream.close();
    }

    private static void createDefinition( int index )
    {
        if ( Heading.definitions == null )
            Heading.definitions = new Heading[18];
        Heading.definitions[index] = new Heading();
        Heading.definitions[index].id = index;
        if ( 444 + index != 447 && 444 + index != 445 && 444 + index != 457 && 444 + index != 458 && 444 + index != 454 )
        {
            Heading.definitions[index].load( textTable[444 + index] );
            // Indices 15 to 17 fill line slots 0 to 2. The height is stats[0] * 4 / 3, plus 3 for
            // slot 2, and the gap is height minus stats[0]. A stats[0] of 12 gives 16 and 4, or 19
            // and 7 in slot 2. Results above 127 wrap in the byte.
            if ( index >= 15 )
            {
                lineHeights[index - 18 + 3] = ( byte ) ( Heading.definitions[index].stats[0] * 4 / 3 + ( index - 18 + 3 == 2 ? 3 : 0 ) );
                lineGaps[index - 18 + 3] = ( byte ) ( lineHeights[index - 18 + 3] - Heading.definitions[index].stats[0] );
            }
        }
    }

    private static void assignDefinitions()
    {
        // This needs lineHeights[2], which createDefinition(17) sets; a height of 19 gives 63.
        bannerHeight = lineHeights[2] * 3 + 6;
        for ( int i = 0; i < Actor.count; i++ )
        {
            // An actor's kind selects its definition, so every kind must be below 18.
            Actor.all[i].sprite = Heading.definitions[Actor.all[i].kind];
            if ( Actor.all[i].kind != 3 && Actor.all[i].kind != 1 && Actor.all[i].kind != 13 && Actor.all[i].kind != 14 && Actor.all[i].kind != 10
                    && Actor.all[i].kind != 12 )
                Actor.all[i].setAnimation( Actor.all[i].animation, true );
        }
    }

    // reads one section of a packed data block; the header holds the section offsets
    private static void readSection( byte[] data, int section )
    {
        // The block starts with a count N followed by N offsets. Section 0 begins right after
        // them, and section k begins at that point plus offset k - 1.
        int pos = 2 + readShort( data, 0 ) * 2;
        if ( section != 0 )
            pos += readShort( data, 2 + ( section - 1 ) * 2 );
        if ( section == 0 )
        {
            byte groupCount;
            // Counts and lengths are single signed bytes, so each is at most 127.
            tipSprites = new byte[groupCount = data[pos++]][][];
            for ( int i = 0; i < groupCount; i++ )
            {
                byte recordCount = data[pos++];
                tipSprites[i] = new byte[recordCount][];
                for ( int j = 0; j < recordCount; j++ )
                {
                    tipSprites[i][j] = new byte[8];
                    System.arraycopy( data, pos, tipSprites[i][j], 0, 8 );
                    pos += 8;
                }
            }
        }
        else if ( section == 1 )
        {
            byte rowCount;
            teamGrid = new byte[rowCount = data[pos++]][];
            for ( int i = 0; i < rowCount; i++ )
            {
                byte length = data[pos++];
                teamGrid[i] = new byte[length];
                System.arraycopy( data, pos, teamGrid[i], 0, length );
                pos += length;
            }
        }
        else if ( section >= 2 && section <= 7 )
        {
            byte length;
            byte[] table = new byte[length = data[pos++]];
            System.arraycopy( data, pos, table, 0, length );
            if ( section == 2 )
            {
                chartIndexData = table;
                return;
            }
            if ( section == 3 )
            {
                teamStrengths = table;
                return;
            }
            if ( section == 4 )
            {
                matchMinutes = table;
                return;
            }
            if ( section == 5 )
            {
                roundOffsets = table;
                return;
            }
            if ( section == 6 )
            {
                matchMenuTargets = table;
                return;
            }
            if ( section == 7 )
            {
                replayMenuTargets = table;
                return;
            }
        }
        else if ( section == 8 )
        {
            byte count;
            bracketLayout = new short[count = data[pos++]];
            for ( int i = 0; i < count; i++ )
            {
                bracketLayout[i] = readShort( data, pos );
                pos += 2;
            }
        }
    }

    // little-endian unsigned 16-bit value
    private static int readShortLE( DataInputStream stream ) throws Exception
    {
        // Bytes 0x34 0x12 give 0x1234.
        return ( stream.readByte() & 0xff ) | ( stream.readByte() & 0xff ) << 8;
    }

    // little-endian 32-bit value
    private static int readIntLE( DataInputStream stream ) throws Exception
    {
        // The fourth byte lands in the top eight bits, so the result is negative when that byte is
        // 0x80 or more. In a palette entry the top byte is alpha.
        return ( stream.readByte() & 0xff ) | ( stream.readByte() & 0xff ) << 8
                | ( stream.readByte() & 0xff ) << 16 | ( stream.readByte() & 0xff ) << 24;
    }

    private static int wrap( int value, int size )
    {
        redrawNeeded = true;
        // This gives the right result for values from -size upward: with size 5, -1 gives 4 and 5
        // gives 0.
        return ( value + size ) % size;
    }

    // moves index one step down or up when the matching key is held, wrapping inside size
    private static int stepIndex( int decreaseKey, int increaseKey, int index, int size, boolean markRedraw )
    {
        // When both keys are held, the decrease key wins.
        if ( isKeyDown( decreaseKey ) || isKeyDown( increaseKey ) )
        {
            int next;
            if ( isKeyDown( decreaseKey ) )
            {
                index--;
                next = index;
            }
            else
            {
                index++;
                next = index;
            }
            index = wrap( next, size );
            redrawNeeded = markRedraw ? true : redrawNeeded;
        }
        return index;
    }

	private static void drawMessage(String text) {
		graphics.setClip(0, 0, 240, 307);
		if (keyCode != 113) {
			drawBoxOutline(6, 79, 226, 153, 4, 0x88C376);
			drawBeveledBox(6, 79, 226, 153, 4, 0xAFFDA2, true);
		}
		graphics.setClip(6, 89, 226, 131);
		graphics.setColor(0xffffff);
		int lines = drawTextLines(text, keyCode != 121 ? 120 : 24, listScrollY, 10, keyCode != 121 ? 2 : 1, 0, -1, false, true);
		listScrollY -= 2;
		// restart the scroll once the text has left the box
		if (listScrollY + lines * 10 < 73) {
			listScrollY = 236;
		}
	}

	private static void drawSquadScreen() {
		if (redrawNeeded) {
			drawBeveledBox(6, 35, 124, 13, 2, 0xffffff, false);
			drawBoxOutline(6, 35, 124, 13, 2, 0x88C376);
			if (badgeImage != null) {
				drawBadge(graphics, competitionFormat == 0 ? selected[0] : (int) teamIds[selected[0]], 9, 37);
				drawBadgeFrame(graphics, 9, 37);
			} else {
				drawTeamBadge(0, 9, 37);
			}
			drawText(graphics, sideTeamNames[0], 41, 39, 1, 1, 0);
		}
		int rowIndex = 0;
		int rowTop = 64;
		if (redrawNeeded) {
			drawBeveledBox(2, 58, 132, 219, 4, 0xffffff, false);
			drawBoxOutline(2, 58, 132, 219, 4, 0x88C376);
		}
		int rowColor;
		int percentWidth = measureText("99%", 2);
		for (int row = firstIndex; row < firstIndex + 11; row++) {
			// The low 5 bits of a lineup entry index the player.
			int player = 0x1f & lineupSlots[row];
			boolean scrollName = false;
			if (row == focusSlot && (!focusRowHidden || menuOverMatch) && measureText(playerNames[0][player], 2) > 45) {
				scrollName = true;
			}
			if (scrollName || redrawNeeded) {
				graphics.setClip(0, 0, 240, 307);
				if (row > 10) {
					graphics.setColor(0xA5A5A7);
					graphics.fillRect(4, rowTop + 1, 132, 17);
				} else if (GameState.homeTeam.units[row].status == 1) {
					graphics.setColor(0x737373);
					graphics.fillRect(4, rowTop, 132, 17);
				}
				if (keyCode == 51) {
					rowColor = 0;
					if (row == selectedIndex) {
						rowColor = 0x187B05;
					} else if (row == focusSlot && (!focusRowHidden || menuOverMatch)) {
						rowColor = 0xB3FBA8;
					}
					if (rowColor != 0) {
						graphics.setColor(rowColor);
						graphics.fillRect(4, rowTop + 1, 133, 17);
					}
				}
				int positionText = 0;
				if (row >= 11) {
					for (int rowPosition = 0; rowPosition < 4; rowPosition++) {
						// Byte 7 holds position bits. If its low 3 bits are zero the row shows
						// textTable[181], otherwise the first set bit b shows textTable[182 + b].
						if ((0x7 & playerStats[0 + player * 13 + 7]) == 0 && rowPosition == 0) {
							positionText = 181;
							break;
						}
						if ((playerStats[0 + player * 13 + 7] & (1 << rowPosition - 1)) != 0) {
							positionText = 181 + rowPosition;
							break;
						}
					}

				} else {
					positionText = 181 + GameState.teams[0].units[row].role;
				}
				drawText(graphics, textTable[positionText], 5, rowTop + 6, 2, 1, 0);
				textClipLeft = 18;
				textClipRight = 64;
				drawText(graphics, playerNames[0][player], 24, rowTop + 6, 2, 1, 0);
				textBuffer.delete(0, textBuffer.length());

				if (row < 11) {
					// remaining fitness shown as a percentage
					int percent = 99 - (lineupSlots[row] > 10 ? 0 : clampValue(GameState.homeTeam.units[row].fatigue, 0, 99) >> 1);
					// A leading zero keeps the column two digits wide.
					if (percent < 10) {
						textBuffer.append('0');
					}
					textBuffer.append(percent);
					textBuffer.append("%");
				} else {
					if (menuOverMatch) {
						textBuffer.append("--%");
					} else {
						textBuffer.append("99%");
					}
				}
				drawText(graphics, textBuffer.toString(), 133, rowTop + 6, 2, 4, 0);
				// The 12-pixel badge cell sits 4 pixels left of the widest percentage text.
				int iconX = 136 - percentWidth - 4 - 12;
				int iconY = rowTop - 1;
				graphics.setClip(iconX, iconY + 6, 12, 12);
				graphics.setColor(0);
				graphics.fillRect(iconX, iconY + 6, 12, 12);
				byte badge = playerStats[0 + player * 13 + 4];
				if (row < 11 && lineupSlots[row] < 11 && GameState.homeTeam.units[row].bookings > 0) {
					// rankIconImage is a vertical strip of 12-pixel cells, and the clip shows one
					// cell. Ranks use cells from 3 upward, e.g. rank 2 is drawn 60 pixels up.
					// Other badges use cell badge.
					graphics.drawImage(rankIconImage, iconX, (iconY + 6) - 12 * (GameState.homeTeam.units[row].bookings + 3), 20);
				} else {
					if (badge >= 0) {
						graphics.drawImage(rankIconImage, iconX, (iconY + 6) - 12 * badge, 20);
					}
				}
				iconY++;
				graphics.setClip(0, 0, 240, 307);
				graphics.setColor(0);
				graphics.drawLine(4, iconY + 18, 136, iconY + 18); //horizontal
				graphics.setColor(0);
				graphics.setClip(0, 0, 240, 307);
				graphics.drawLine(19, 65, 19, 262); //vertical
				int lineX = 136 - percentWidth - 6 - 12;
				graphics.drawLine(lineX + 1, 65, lineX + 1, 262); //vertical
				lineX = 136 - percentWidth - 4;
				graphics.drawLine(lineX, 65, lineX, 262); //vertical
			}
			rowTop += 18;
		}
		if (redrawNeeded) {
			drawBeveledBox(143, 61, 91, 130, 4, 0xffffff, false);
			drawBoxOutline(143, 61, 91, 130, 4, 0x88C376);
			drawBeveledBox(143, 200, 91, 70, 4, 0xffffff, false);
			drawBoxOutline(143, 200, 91, 70, 4, 0x88C376);
		}
		setPanel(134, 218, 118, 76);
		drawBanner(157, 205, 69, 65, 10, 0x5A7936, 0x708B42, 2);
		for (int starter = 0; starter < 11; starter++) {
			Unit unit;
			int position = (unit = GameState.teams[0].units[starter]).role;
			projectPoint(-(-16 + (unit.gridX + 16) / 2 << 5), unit.gridY << 5);
			if (GameState.homeTeam.units[starter].status == 0) {
				drawPlayerFigure(projectedX - 3, projectedY - 22, position,
						starter == focusSlot && !focusRowHidden);
			}
		}

		Actor.ui.sprite.drawFrame(graphics, 43, 0, 141, 79, 0, 0);

		drawArrowPair(191, 63, 38, 1, 0);
		drawText(graphics, textTable[133 + playerPanelPage], 190, 65, 2, 2, 0);

		int focusedPlayer = lineupSlots[focusSlot] & 0x1f;
		int statBase = focusedPlayer * 13;
		if (redrawNeeded) {
			if (playerPanelPage == 0) {
				for (int statRow = 0; statRow < 6; statRow++) {
					drawText(graphics, textTable[126 + statRow], 145, 96 + statRow * 15, 2, 1, 0);
					int statOffset = 0;
					if (statRow == 0) {
						statOffset += 2;
					} else if (statRow == 1) {
						statOffset += 3;
					} else if (statRow == 2) {
						statOffset += 0;
					} else if (statRow == 3) {
						statOffset++;
					} else if (statRow == 4) {
						statOffset += 10;
					} else {
						statOffset += 11;
					}
					// Stats are stored inverted on a 0..9 scale. A stored 2 with bonus 5 shows (9
					// - 2) * 10 + 5 = 75. The six rows read bytes 2, 3, 0, 1, 10 and 11.
					int value = (9 - playerStats[statBase + statOffset]) * 10 + statBonuses[statRow];
					drawText(graphics, "" + value, 234, 96 + statRow * 15, 2, 4, 0);
				}
			} else if (playerPanelPage == 1) {
				int line = 0;
				for (int skillBit = 0; skillBit < 8; skillBit++) {
					// Byte 6 is a bit set, and each set bit b lists textTable[186 + b].
					if ((playerStats[statBase + 6] & (1 << skillBit)) == 0) {
						continue;
					}
					drawText(graphics, textTable[186 + skillBit], 145, 86 + line++ * 10, 2, 1, 0);
				}
			} else if (playerPanelPage == 2) {
				drawText(graphics, textTable[405], 145, 87, 1, 1, 0);
				String positions = "";
				for (int panelPosition = 0; panelPosition < 4; panelPosition++) {
					if ((0x7 & playerStats[0 + focusedPlayer * 13 + 7]) == 0 && panelPosition == 0) {
						positions = positions + ' ' + textTable[181];
					} else if ((playerStats[0 + focusedPlayer * 13 + 7] & (1 << panelPosition - 1)) != 0) {
						if (positions != textTable[405]) {
							positions = positions + ' ';
						}
						positions = positions + textTable[181 + panelPosition];
					}
				}
				drawText(graphics, positions, 234, 87, 2, 4, 0);

				int selectedBase = 0 + focusedPlayer * 13;

				drawStatChart(statComparisonBits, 193, 138, 22, focusSlot == 0 || focusSlot == 11);
				drawShape(193, 138, 5, playerStats, selectedBase, 1, 0xffffff);

				if (selectedIndex != -1) {
					int pickedBase = 0 + (31 & lineupSlots[selectedIndex]) * 13;
					int samePlayer = focusSlot == selectedIndex ? 1 : 0;
					drawColoredShape(193, 138, 5, playerStats, pickedBase, 2, 0xffffff, 0x00BFF3);
					if (samePlayer == 0) {
						drawMergedShape(193, 138, 5, playerStats, playerStats, pickedBase, selectedBase);
					}
				}
			}

		}
		Object obj = null;
	}

	private static void rollBonuses() {
		for (int k = 0; k < 6; k++) {
			int bonus;
			// Redraws until the roll is non-zero, so a bonus is never 0.
			for (bonus = randomRange(0, 9); bonus == 0; bonus = randomRange(0, 9)) {
			}
			statBonuses[k] = bonus;
		}
	}

	public static void swapPlayers(int team, int from, int to) {
		// Each team owns 208 bytes of playerStats, 16 players of 13 bytes each.
		int fromBase = team * 208 + from * 13;
		int toBase = team * 208 + to * 13;
		// Only a starter can be the source. A bench source changes nothing.
		if (from >= 11) {
			return;
		}
		Unit unit = GameState.teams[team].units[from];
		// Starters swap their units. With a bench target, the 13-byte record, the name and the
		// squadOrder entries are exchanged instead.
		if (to < 11) {
			GameState.swapUnits(unit, GameState.teams[team].units[to]);
		} else {
			for (int offset = 0; offset < 13; offset++) {
				byte tmp = playerStats[fromBase + offset];
				playerStats[fromBase + offset] = playerStats[toBase + offset];
				playerStats[toBase + offset] = tmp;
			}

			String name = playerNames[team][from];
			playerNames[team][from] = playerNames[team][to];
			playerNames[team][to] = name;

			byte fromOrder = -1;
			byte toOrder = -1;
			if (mode != 2 || menuOverMatch) {
				for (byte k = 0; k < 16; k++) {
					if (squadOrder[team * 16 + k] == from) {
						fromOrder = k;
					}
					if (squadOrder[team * 16 + k] == to) {
						toOrder = k;
					}
				}

				byte order = squadOrder[team * 16 + fromOrder];
				squadOrder[team * 16 + fromOrder] = squadOrder[team * 16 + toOrder];
				squadOrder[team * 16 + toOrder] = order;
			}
			// A player brought on starts without a rank.
			unit.bookings = 0;

			unit.assign(matchPeriod);
		}
		// Marking the previous round before refresh makes refresh treat the unit as due for this
		// round.
		unit.lastRound = matchPeriod - 1;
		unit.refresh(matchPeriod);
	}

	public static void swapLineupSlots(int team, int first, int second) {
		if (first == second || (first >= 11 && second >= 11)) {
			return;
		}
		// Ordering the pair puts any bench slot in second, which the checks below rely on.
		if (first > second) {
			int tmp = first;
			first = second;
			second = tmp;
		}

		int base = 16 * team;
		// A bench swap needs a substitution left, a bench entry below 32 (applySubstitutions marks spent
		// bench slots with 43 + i), and a starter whose status is 0.
		if (second >= 11 && (substitutionsLeft[team] == 0 || lineupSlots[base + second] >= 32 || GameState.teams[team].units[first].status != 0)) {
			return;
		}

		// After the swap above, first < second, and with slot numbers under 22 this refuses any
		// pair where exactly one slot is 0 or 11. So slots 0 and 11 only trade with each other:
		// (0, 11) passes, while (0, 5) and (3, 11) return.
		if (first * second % 11 == 0 && (first + 11) * (second + 11) % 121 != 0) {
			return;
		}

		if (team == 1 || menuOverMatch) {
			if (team != 1 && second < 11) {
				byte firstSlot = lineupSlots[first];
				byte secondSlot = lineupSlots[second];
				swapPlayers(0, first, second);
				if (firstSlot >= 11) {
					lineupSlots[firstSlot] = (byte) second;
					lineupSlots[second] = firstSlot;
					lineupSlots[first] = secondSlot >= 11 ? secondSlot : (byte) first;
				}
				if (secondSlot >= 11) {
					lineupSlots[secondSlot] = (byte) first;
					lineupSlots[first] = secondSlot;
					lineupSlots[second] = firstSlot >= 11 ? firstSlot : (byte) second;
				}
				GameState.homeTeam.units[first].reset();
				GameState.homeTeam.units[second].reset();
			} else {
				byte benchUsed = 0;
				// Counts bench entries that already hold a starter or are spent, stopping past 2.
				// A fourth change is then refused while each team starts with 3 substitutions.
				for (int benchIndex = 0; benchIndex < 5; benchIndex++) {
					if (lineupSlots[base + 11 + benchIndex] < 11 || lineupSlots[base + 11 + benchIndex] >= 32) {
						benchUsed++;
					}
					if (benchUsed > 2) {
						break;
					}
				}

				if (benchUsed > 2 && lineupSlots[base + first] < 11 && lineupSlots[base + second] > 10) {
					return;
				}
				byte current;
				// If the first slot already points at a bench player, that pending change is
				// undone before the new swap, unless it points at second itself.
				if ((current = lineupSlots[base + first]) > 10 && current != second) {
					lineupSlots[base + first] = lineupSlots[base + current];
					lineupSlots[base + current] = current;
				}

				if (current == second || lineupSlots[base + second] >= 11) {
					byte tmp = lineupSlots[base + first];
					lineupSlots[base + first] = lineupSlots[base + second];
					lineupSlots[base + second] = tmp;
				} else {
					swapPlayers(team, lineupSlots[base + first], lineupSlots[base + second]);
				}

				substitutingTeam = team;
			}
		} else {
			swapPlayers(team, first, second);
		}
	}

	public static void applySubstitutions(int team) {
		// Keep the count from before this pass. The first loop lowers substitutionsLeft, but incoming
		// players must fill the same history positions as their outgoing partners.
		int remaining = substitutionsLeft[team];
		int base = team * 16;
		for (int benchIndex = 0; benchIndex < 5; benchIndex++) {
			// A starter index on the bench means a substitution was made. Per team, substitutionHistory
			// holds incoming players at 0..2 and outgoing ones at 3..5. For example, team 0's
			// first change writes substitutedOut[0] and substitutionHistory[3], and the loop below writes
			// substitutionHistory[0].
			if (lineupSlots[base + 11 + benchIndex] < 11) {
				substitutedOut[3 * team + 3 - substitutionsLeft[team]] = lineupSlots[base + 11 + benchIndex];
				substitutionHistory[6 * team + 6 - substitutionsLeft[team]] = lineupSlots[base + 11 + benchIndex];
				substitutionsLeft[team]--;
				lineupSlots[base + 11 + benchIndex] = (byte) (43 + benchIndex);
			} else if (lineupSlots[base + 11 + benchIndex] < 32) {
				// Unused bench slots return to their identity value 11 + i. Spent ones keep their
				// mark of 32 or above.
				lineupSlots[base + 11 + benchIndex] = (byte) (11 + benchIndex);
			}
		}
		for (int slot = 0; slot < 11; slot++) {
			if (lineupSlots[base + slot] > 10) {
				substitutionHistory[6 * team + 3 - remaining] = lineupSlots[base + slot];
				remaining--;
			}
			// Slots are rebuilt as the identity mapping, so pending swaps are cleared once
			// recorded.
			lineupSlots[base + slot] = (byte) slot;
		}
	}

	private static void drawFixtureList() {
		graphics.setClip(0, 0, 240, 307);
		drawBoxOutline(6, 53, 223, 153, 4, 0x88C376);
		drawBeveledBox(6, 53, 223, 153, 4, 0xAFFDA2, true);
		String title = "";
		if (competitionFormat == 1) {
			int index = 0;
			int stageOffset;
			if (keyCode == 115) {
				stageOffset = competition != 2 || !secondLeg ? 4 : 3;
			} else {
				stageOffset = 3;
			}
			title = knockoutStage ? textTable[166 + level - stageOffset] : textTable[165];
		} else {
			title = textTable[26];
		}
		drawLabeledButton(3, 48, title, 1, 0, 2, false);
		shownFixtureCount = 0;
		// Fixtures are 4 bytes each: two team indices and two scores. Counting stops at the -1
		// marker or at half of teamCount.
		for (; shownFixtureCount < teamCount >> 1 && fixtures[shownFixtureCount * 4] != -1; shownFixtureCount++) {
		}
		fixtureRowY = listScrollY;
		for (int fixture = 0; fixture < shownFixtureCount; fixture++) {
			// In the group stage, a group heading starts every second fixture, giving letters A,
			// B, and so on.
			if (fixture % 2 == 0 && !knockoutStage && competitionFormat == 1) {
				fixtureRowY += 31;
				if (fixtureRowY > 76 + lineHeights[2] && fixtureRowY < 190 - lineHeights[2]) {
					drawText(graphics, textTable[164] + " " + (char) (65 + (fixture >> 1)), 34,
							fixtureRowY + 3, 2, 1, 0);
				}
				fixtureRowY += 4;
			}
			fixtureRowY += 22;
			// Rows outside 88..190 are skipped but still advance fixtureRowY, so scrolling stays
			// consistent.
			if (fixtureRowY <= 88 || fixtureRowY >= 190) {
				continue;
			}
			int homeSide = 0;
			// For two-legged ties, homeSide picks which byte is shown on the left, and the scores
			// swap with it.
			if (competition == 2) {
				if (keyCode == 115) {
					homeSide = secondLeg && level >= 3 || level == 1 && !secondLeg || level == 2
							|| level == 7 ? 0 : 1;
				} else {
					homeSide = secondLeg && level < 6 ? 1 : 0;
				}
			}

			// The selected team's icon blinks, hidden for 5 of every 10 frames.
			if (fixtures[fixture * 4 + homeSide] != selected[0] || blinkFrame % 10 < 5) {
				drawBadge(graphics, teamIds[fixtures[fixture * 4 + homeSide]],
						34, fixtureRowY);
				drawBadgeFrame(graphics, 34, fixtureRowY);
			}
			drawText(graphics, teamNames[teamIds[fixtures[fixture * 4 + homeSide]]], 60, fixtureRowY + 3, 2, 1, 0);
			if (fixtures[fixture * 4 + (1 - homeSide)] != selected[0] || blinkFrame % 10 < 5) {
				drawBadge(graphics, teamIds[fixtures[fixture * 4 + (1 - homeSide)]], 185, fixtureRowY);
				drawBadgeFrame(graphics, 185, fixtureRowY);
			}
			drawText(graphics, teamNames[teamIds[fixtures[fixture * 4 + (1 - homeSide)]]], 180, fixtureRowY + 3, 2, 4, 0);
			if (keyCode == 115) {
				drawText(graphics, "" + fixtures[fixture * 4 + 2 + homeSide] + textTable[401] + fixtures[fixture * 4 + 3 - homeSide], 121, fixtureRowY + 3, 2, 2, 0);
			} else {
				drawText(graphics, textTable[402], 120, fixtureRowY + 3, 2, 2, 0);
			}
		}

		listScrollY--;
		// Each fixture takes 25 pixels, or 37.5 with group headings. The list restarts from 181
		// once it has scrolled past the top.
		if (listScrollY + shownFixtureCount * (!knockoutStage && competitionFormat == 1 ? 3 : 2) * 25 / 2 < 52) {
			listScrollY = 181;
		}
	}

	public static void updateGoalText() {
		// The newest goal's 6-byte record starts at (goals - 1) * 6. The index is capped at 99.
		int goalIndex = GameState.homeTeam.score + GameState.awayTeam.score - 1;
		if (goalIndex > 99) {
			goalIndex = 99;
		}
		// When bytes 0 and 2 differ, the side comes from byte 2 and textTable[383] is appended. Byte
		// 1 is the scorer and byte 3 the minute.
		if (goalRecords[goalIndex * 6] != goalRecords[goalIndex * 6 + 2]) {
			if (goalRecords[goalIndex * 6 + 2] == 0) {
				scoringSide = 0;
				goalText = findScorerName(goalIndex, scoringSide);
			} else {
				scoringSide = 1;
				goalText = playerNames[1][goalRecords[goalIndex * 6 + 1]];
			}
			goalText = goalText + textTable[383];
		} else if (goalRecords[goalIndex * 6] == 0) {
			scoringSide = 0;
			goalText = findScorerName(goalIndex, scoringSide);
		} else {
			scoringSide = 1;
			goalText = playerNames[1][goalRecords[goalIndex * 6 + 1]];
		}
		goalText = goalText + " " + goalRecords[goalIndex * 6 + 3] + "'";
	}

	private static String findScorerName(int event, int side) {
		for (int player = 0; player < 16; player++) {
			// The scorer is matched against byte 8 of each player record. Only the player's side
			// gets a name; the other side gets currentMessage, and no match gives "".
			if (goalRecords[event * 6 + 1] != playerStats[0 + player * 13 + 8]) {
				continue;
			}
			if (side != GameState.homeTeam.id) {
				return currentMessage;
			}
			return playerNames[side][player] + " ";
		}
		return "";
	}

	private static void drawPanelIcon(int left, int top, int state) {
		// The clip limits the image to one highlight-sized cell.
		graphics.setClip(left, top, clipWidth, clipHeight);
		if (state == 1) {
			graphics.drawImage(altPanelImage, left, top, 0);
		} else {
			graphics.drawImage(panelImage, left, top, 0);
		}
	}

	private static void drawBackground(boolean skipWorld, boolean withOverlay) {
		graphics.setClip(0, 0, 240, 307);
		if (!skipWorld && menuOverMatch && !menuOverReplay) {
			redrawViewport(cameraX, cameraY);
			drawActors();
		}
		if (withOverlay && scanlineImage != null) {
			graphics.setClip(0, 0, 240, 307);
			// The overlay is drawn on every second pixel row.
			for (int lineY = 0; lineY < 307; lineY += 2) {
				graphics.drawImage(scanlineImage, 0, lineY, 0);
			}

		}
	}

	private static void drawHeader(String header, boolean left, boolean right) {
		drawFooter(0, 0);
		resetClipRegion();

		header = header.trim();
		measureText(header, 0);
		drawText(graphics, header, 5, 5, 0, 1, 0);

		int offset = 0;
		if (keyCode == 3 || keyCode == 124 && menuOverMatch) {
			offset = 3;
		}

		if (left) {
			Actor.ui.sprite.drawFrame(graphics, 8 + offset, 0, 0, 284, 0, 0);
		}
		if (right) {
			Actor.ui.sprite.drawFrame(graphics, 7 + offset, 0, 0, 284, 0, 0);
		}
	}

	private static void drawFooter(int left, int top) {
		int view = 0;
		if (keyCode == 3 || keyCode == 124 && menuOverMatch) {
			view = 1;
		} else if (keyCode == 121 && menuOverMatch) {
			view = 1;
		}
		Actor.ui.setAnimation(view, false);
		Actor.ui.sprite.drawFrame(graphics, left, top, false, false, Actor.ui.frame, 0);
	}

	private static void drawTicker() {
		graphics.setClip(0, 0, 240, 307);
		graphics.setColor(0);
		graphics.fillRect(0, 27, 240, 17);
		graphics.setColor(mode == 4 ? 0xAFFDA2 : 0x172056);
		graphics.fillRect(0, 28, 240, 15);
		graphics.setClip(0, 28, 240, 15);
		scrollTextWidth = drawText(graphics, tickerText, tickerX, 35, 2, 17, 0);
		tickerX = tickerX - 3;
		// The ticker restarts at the right edge once the whole text has left the screen.
		// scrollWrapped reports a completed pass.
		if (tickerX + scrollTextWidth < 0) {
			tickerX = 240;
			scrollWrapped = true;
		}
		graphics.setClip(0, 0, 240, 307);
	}

	private static void drawBanner(String banner, int x, int y, int w, int h, int color) {
		graphics.setClip(0, 0, 240, 307);
		textClipLeft = x;
		textClipRight = x + w - 2;
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
		scrollTextWidth = drawText(graphics, banner, bannerTextX, y + h / 2, 2, 17, 0);
		bannerTextX = bannerTextX - 3;
		// The banner restarts at its right edge once the text has scrolled past its left edge.
		if (bannerTextX + scrollTextWidth < x) {
			bannerTextX = textClipRight;
			scrollWrapped = true;
		}
	}

	private static int drawText(String text, int x, int y, int lineHeight, int unused, int anchor, int color, int visibleLines) {
		return drawTextLines(text, x, y, lineHeight, anchor, color, visibleLines, false, false);
	}

    /**
     * Draws text broken into lines at '^' (or at spaces) and returns the
     * number of lines.
     */
    private static int drawTextLines(String text, int x, int y, int lineHeight, int anchor, int color, int visibleLines, boolean splitOnSpace, boolean keepLineHeight) {
        int width = measureText(text);
        int left = x;
        // Anchor bit 4 right-aligns on x and bit 2 centres on x. The left edge is then kept at 17
        // or more, and text is wrapped against a right edge of 223.
        if ((anchor & 4) != 0) {
            left -= width;
        } else if ((anchor & 2) != 0) {
            left -= width >> 1;
        }
        if (left < 17) {
            left = 17;
        }
        String fitted = fitText(text, left, 223);
        // Integer scaling, so 9 becomes 12 and 10 becomes 13.
        if (!keepLineHeight) {
            lineHeight = lineHeight * 4 / 3;
        }
        if (fitted == null) {
            return 0;
        }
        int length = fitted.length();
        int start = 0;
        int lineCount = 0;
        int highlightedLines = 0;
        while (start < length) {
            int end;
            // 32 is a space and 94 is '^'. With no further delimiter the rest of the text forms
            // the last line.
            if ((end = fitted.indexOf(splitOnSpace ? 32 : 94, start)) == -1) {
                end = length;
            }
            // Lines outside the screen height are not drawn but still advance y and count toward
            // the result.
            if (y > 0 && y < 307) {
                String line = fitted.substring(start, end);
                if (keyCode == 119 || keyCode == 121 || keyCode == 113 || keyCode == -1) {
                    // the second highlighted line of a long text gets the application version appended
                    if (highlightedLines == 1 && keyCode != 121 && fitted.length() > 300 && line != null && !line.trim().equals("")
                            && line.trim().charAt(0) == '-') {
                        line = new StringBuffer().append(line).append(" ")
                                .append(GloftRF24.instance.getAppProperty("MIDlet-Version")).toString();
                    }
                    graphics.setColor(16777215);
                    // a leading '-' marks a highlighted line
                    if (line.length() != 0 && line.charAt(0) == '-') {
                        graphics.setColor(16776960);
                        line = line.substring(1, line.length());
                    }
                }
                if (keyCode != 119 && keyCode != 121 && keyCode != 113 && keyCode != -1) {
                    int font = 2;
                    if ((!teamUnlocked || !unlockEarned) && keyCode == 113) {
                        font = 1;
                    }
                    if (keyCode == 112) {
                        font = 1;
                    }
                    if (visibleLines == -1) {
                        drawText(graphics, line, x, y, font, anchor, color);
                    } else if (y >= textY && y <= textY + lineHeight * (visibleLines - 1)) {
                        drawText(graphics, line, x, y, font, anchor, color);
                    }
                } else if (y >= 85 && y <= 236 - lineHeights[2] * 2) {
                    if (keyCode != 119 && keyCode != 113) {
                        if (keyCode == -1) {
                            drawText(graphics, line, x, y, 2, 1, 0);
                        } else {
                            drawText(graphics, line, x, y, 2, 1, 0);
                        }
                    } else {
                        drawText(graphics, line, x, y, 2, 2, 0);
                    }
                }
            }
            String lineText;
            // Highlighted lines are counted after the line is drawn, so the check above sees only
            // earlier lines. A count of 1 means exactly one highlighted line came before.
            if ((keyCode == 119 || keyCode == 121 || keyCode == 113 || keyCode == -1) && (lineText = fitted.substring(start, end)) != null
                    && !lineText.trim().equals("") && lineText.trim().charAt(0) == '-') {
                highlightedLines++;
            }
            y += lineHeight;
            start = end + 1;
            lineCount++;
        }
        return lineCount;
    }

    private static void drawLoadingScreen() {
        // Nothing is drawn on frame 0.
        if (frameCounter == 0) {
            return;
        }
        graphics.setClip(0, 0, 240, 307);
        // The icon is centred on the 240 by 307 screen. Progress runs as frameCounter + 35 out of
        // 65.
        if (firstStartup) {
            fillScreen(16777215);
            graphics.drawImage(logoImage, 120, 153, Graphics.HCENTER | Graphics.VCENTER);
            drawProgressBar(79, 230, 82, frameCounter + 35, 65);
            return;
        }
        // The background fill happens once. Clearing screenFillPending leaves later frames redrawing only the
        // box.
        if (screenFillPending) {
            fillScreen(29238);
            screenFillPending = false;
        }

        drawBoxOutline(19, 136, 202, 42, 4, 8962934);
        drawBeveledBox(19, 136, 202, 42, 4, 16777215, true);
        drawText(graphics, textTable[274], 120, 151, 2, 18, 0);
        if (frameCounter != 0) {
            drawProgressBar(65, 165, 110, frameCounter, 30);
        }
    }

    private static void drawChoiceMenu() {
        int titleIndex;
        int y;
        int frameHeight;
        final int option2Y;
        final int option1Y;

        // Mode 13 uses a taller frame with extra text under the options. Both layouts keep the
        // options 30 px apart.
        if (mode == 13) {
            frameHeight = 190;
            y = 58;
            option1Y = 90;
            option2Y = 120;
        } else {
            frameHeight = 90;
            y = 108;
            option1Y = 140;
            option2Y = 170;
        }

        // The frame and title are drawn only when redrawNeeded is set. It is cleared here, so
        // later frames repaint only the cursor and option labels.
        if (redrawNeeded) {
            drawBeveledBox(8, y, 220, frameHeight, 4, 16777215, true);
            drawBoxOutline(8, y, 220, frameHeight, 4, 8962934);
            if (mode == 13) {
                titleIndex = 354;
                drawText(graphics, textTable[216], 120, option2Y + lineHeights[1] + 23, 2, 2, 0);
                drawText(wrapText(textTable[220], 204), 120, option2Y + lineHeights[1] + 40, 9, 1, 2, 0, -1);
            } else {
                titleIndex = 355 + ((keyCode == 16) ? 1 : 0);
            }
            drawText(graphics, textTable[titleIndex], 120, y + lineHeights[2], 1, 2, 0);
            redrawNeeded = false;
        }
        final int cursorFrames = Actor.ui.sprite.getFrameCount(46);
        // The cursor sprite 46 advances one frame every two calls and sits on the focused option.
        // The still sprite 45 marks the other option.
        Actor.ui.sprite.drawFrame(graphics, 46, (frameCounter >> 1) % cursorFrames, 46, (focusSlot == 0 ? option1Y : option2Y), 0, 0);
        Actor.ui.sprite.drawFrame(graphics, 45, 0, 46, (focusSlot == 0 ? option2Y : option1Y), 0, 0);
        graphics.setColor(16777215);
        drawText(graphics, textTable[355 + ((keyCode == 16) ? 1 : 0)], 120, y + lineHeights[2], 1, 2, 0);
        optionLabels = new int[]{194, 195};
        drawText(graphics, textTable[194], 120, option1Y + lineHeights[1] / 2, 1, 2, focusSlot == 0 ? 0 : 0);
        drawText(graphics, textTable[195], 120, option2Y + lineHeights[1] / 2, 1, 2, focusSlot == 1 ? 0 : 0);
        drawSoftKeys(18, false);
    }

    /**
     * Wraps the string if it runs past the given right edge. Returns the
     * original string if it fits, or the wrapped string if it doesn't.
     *
     * @param textToFit
     * @param startX
     * @param maxX right edge
     * @return the original or wrapped string
     */
    private static String fitText(final String textToFit, final int startX, final int maxX) {
        String text = textToFit;

        if (startX + measureText(text) > maxX) {
            text = wrapText(text, maxX - startX);
        }
        return text;
    }

    /**
     * Measures the total width of the text. If the text doesn't consist of
     * several parts '^', it measures the whole string. Otherwise, it chooses
     * the longer part.
     *
     * @param text
     * @return measured string width
     */
    private static int measureText(final String text) {
        int index = 0;
        int segmentStart = 0;
        int maxWidth = 0;
        if (text.indexOf('^') == -1) {
            return measureText(text, 2);
        }
        do {

            // In a do-while, continue still runs the condition, so index advances on every pass.
            // Only '^' and the last character close a segment, and the widest segment wins.
            if (text.charAt(index) != '^' && index != text.length() - 1) {
                continue;
            }
            String segment = "";

            // The last segment takes the last character with it. Consecutive '^' leave an empty
            // segment, which measures as width 0.
            final int end = text.charAt(index) == '^' ? index : index + 1;
            if (segmentStart < end) {
                segment = text.substring(segmentStart, end);
            }

            final int width = measureText(segment, 2);

            if (maxWidth < width) {
                maxWidth = width;
            }
            segmentStart = index + 1;
        } while (index++ < text.length() - 1);

        return maxWidth;
    }

    /**
     * Wraps the text by adding line breaks '^' to fit in the width of leftwidth
     * parameter.
     *
     * @param text
     * @param maxWidth
     * @return wrapped text
     */
    private static String wrapText(final String text, final int maxWidth) {
        int lineEnd = 1;
        String newText = "";
        int start = 0;
        String joined = text;
        // single '^' breaks are joined back into the text first
        for (start = 0; start < joined.length(); start++) {
            if (start == 0 || start == joined.length() - 1 || joined.charAt(start - 1) == '^' || joined.charAt(start) != '^' || joined.charAt(start + 1) == '^') {
                continue;
            }
            String before = joined.substring(0, start);
            String after = joined.substring(start + 1, joined.length());
            String separator = "";
            if (joined.charAt(start - 1) != ' ' && joined.charAt(start + 1) != ' ') {
                separator = " ";
                start++;
            }
            joined = new StringBuffer().append(before).append(separator).append(after).toString();
        }

        start = 0;
        do {

            // Grows the line one character at a time until its width reaches leftwidth or a '^' is
            // met.
            final int width = measureText(joined.substring(start, lineEnd), 2);
            if (width < maxWidth && joined.charAt(lineEnd) != '^') {
                lineEnd++;
                continue;
            }

            if (joined.charAt(lineEnd) != '^') {
                if (joined.charAt(lineEnd) == ' ') {
                    lineEnd--;
                }
                // step back to the last space of the line
                do {
                    if (lineEnd < 0) {
                        break;
                    }
                    if (joined.charAt(lineEnd) == ' ' || joined.substring(start, lineEnd).indexOf(' ') == -1) {
                        break;
                    }
                    lineEnd--;
                } while (true);

            }
            // The break character, a space or '^', is skipped, so the next line starts after it; a
            // break inside a word keeps its letter for the next line.
            newText = new StringBuffer().append(newText).append(joined.substring(start, lineEnd)).append("^").toString();
            if (joined.charAt(lineEnd) == ' ' || joined.charAt(lineEnd) == '^') {
                lineEnd++;
            }
            start = lineEnd;
            lineEnd++;
        } while (lineEnd < joined.length());
        final int i2 = joined.length();

        // The remainder is appended without a trailing '^'.
        return new StringBuffer().append(newText).append(joined.substring(start, i2)).toString();
    }

    /**
     * Draws the tip page with its description, progress bar and sprites.
     */
    private static void drawTipPage() {
        if (frameCounter == 0) {
            return;
        }

        fillScreen(5133);
        drawBeveledBox(19, 66, 199, 157, 4, 16777215, true);
        drawBoxOutline(19, 66, 199, 157, 4, 8962934);
        Actor.ui.sprite.drawFrame(graphics, 32, 0, 45, 79, 0, 0);
        Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 81, 0, 0);
        drawText(graphics, textTable[207], 120, 79 + lineHeights[1] / 2 - 1, 1, 2, 0);
        final int tipIndex = tipIndices[0];
        String text;
        // The description moves down 9 px for each line short of three. One line lands at 182,
        // three at 164 and four at 155.
        drawText(text = wrapText(textTable[275 + tipIndex], 191), 120, 164 + (3 - countLines(text)) * 9, 9, 1, 2, 0, -1);
        if (mainMenuChoice >= 1 || mode != 10) {
            if (matchType == 2) {
                drawText(graphics, textTable[62], 120, 202, 2, 2, 0);
            } else if (matchType == 6) {
                drawText(graphics, textTable[60 + GameState.practiceDrill], 120, 202, 2, 2, 0);
            } else if (frameCounter < 7) {
                if (sideTeamNames[0] != null) {
                    drawText(graphics, new StringBuffer().append(sideTeamNames[0]).append(" ").append(textTable[384]).append(" ").append(sideTeamNames[1]).toString(), 120, 202, 2, 2, 0);
                }
            } else if ((frameCounter - 7) / 3 < 11) {
                drawText(graphics, playerNames[0][(frameCounter - 7) / 3], 120, 202, 2, 2, 0);
            }
        }
        drawProgressBar(65, 213, 109, frameCounter, 38);

        if (tipSprites == null || tipIndex >= tipSprites.length || tipSprites[tipIndex] == null) {
            return;
        }
        // Sprites are drawn only when the description fits in four lines.
        if (countLines(text) <= 4) {
            for (int i = 0; i < tipSprites[tipIndex].length; i++) {
                // Each record is scaled from a 176 by 220 layout to the 240 by 307 screen: byte 0
                // picks the Heading.definitions entry, byte 3 is x, the short at offset 4 is y, byte
                // 6 equal to 1 sets a flag, and the short at offset 1 and byte 7 are passed
                // through. For example x 88 becomes 120, and y 120 becomes 110 * 307 / 220 - 19 =
                // 134.
                Heading.definitions[tipSprites[tipIndex][i][0]].drawFrame(graphics, tipSprites[tipIndex][i][3] * 240 / 176, (readShort(tipSprites[tipIndex][i], 4) - 5 - 5) * 307 / 220 - 17 - 2, (tipSprites[tipIndex][i][6] == 1), false, readShort(tipSprites[tipIndex][i], 1), tipSprites[tipIndex][i][7]);
            }
        }
    }

    /**
     * Draws a progress bar filled in proportion to value / maxValue.
     *
     * @param x
     * @param y
     * @param barLength
     * @param value
     * @param maxValue
     */
    private static void drawProgressBar(final int x, final int y, final int barLength, final int value, final int maxValue) {
        graphics.setClip(0, 0, 240, 307);
        // Inside this branch every firstStartup test is true, giving a 2 px bar at y + 2 inside a 5 px
        // frame shifted 2 px left.
        if (firstStartup) {
            graphics.setColor(1515606);
            graphics.fillRect(x, y + (firstStartup ? 2 : 0), barLength, 1 + (firstStartup ? 1 : 0));

            graphics.setColor(16742144);
            // value is clamped to maxValue, and maxValue must not be 0. For example value 20,
            // maxValue 38 and length 109 fill 57 px.
            graphics.fillRect(x, y + (firstStartup ? 2 : 0), (value > maxValue ? maxValue : value) * barLength / maxValue, 1 + (firstStartup ? 1 : 0));

            graphics.setColor(13421772);
            graphics.drawRect(x - ((firstStartup) ? 2 : 0), y, barLength + 3, 4 + (firstStartup ? 1 : 0));
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(x, y, barLength, 4);

        graphics.setColor(0);
        graphics.drawRect(x, y, barLength - 1, 3);

        graphics.setColor(16742144);
        // The fill is inset by 1 px on each side. At value 0 its width is -2, so fillRect draws
        // nothing.
        graphics.fillRect(x + 1, y + 1, (value > maxValue ? maxValue : value) * barLength / maxValue - 2, 2);
    }

    /**
     * This function draws a menu item with label.
     *
     * @param x
     * @param y
     * @param label
     * @param labelFontSize
     * @param labelColor
     * @param flags
     * @param isHighlighted whether the menu item is focused
     */
    private static void drawLabeledButton(final int x, final int y, final String label, final int labelFontSize, final int labelColor, final int flags, final boolean isHighlighted) {
        graphics.setClip(0, 0, 240, 307);
        if (isHighlighted) {
            Actor.ui.sprite.drawFrame(graphics, 16, 0, x, y, 0, 0);
            Actor.ui.sprite.drawFrame(graphics, 14, 0, x + 40, y + 2, 0, 0);
        } else {
            Actor.ui.sprite.drawFrame(graphics, 38, 0, x, y, 0, 0);
        }
        final int i = 5;
        // The label drops 6 px for font 2 and 5 px otherwise.
        final int labelY = y + ((labelFontSize == 2) ? 6 : i);
        // A centred label (flag 2) ignores x and centres on the screen midline, 120.
        if ((flags & 2) != 0) {
            drawText(graphics, label, 120, labelY, labelFontSize, flags, labelColor);
            return;
        } else {
            drawText(graphics, label, x, labelY, labelFontSize, flags, labelColor);
            return;
        }
    }

    /**
     * Draws an animated panel for the current information in a game.
     *
     * @param str
     */
    private static void drawAnnouncement(final String text) {
        graphics.setClip(0, 51, 240, 43);
        // panelTick drives the animation and rises by one per call. Until frame 22 two lines slide
        // in from opposite edges at 36 px per frame, so they already span the width by frame 7.
        // Afterwards only the top line is drawn, starting at panelLineX. This method never resets
        // panelTick, panelInset or panelLineX.
        if (panelTick < 23) {
            graphics.setColor(8962934);

            graphics.drawLine(0, 51 + panelInset, panelTick * 36, 51 + panelInset);
            graphics.drawLine(240 - (panelTick * 36), 92 - panelInset, 240, 92 - panelInset);
        } else {
            graphics.setColor(8962934);

            graphics.drawLine(panelLineX, 51 + panelInset, 240, 51 + panelInset);
        }
        if (panelTick > 6) {
            // Sound 6 plays only on frame 7, the first frame the panel is filled.
            if (GameState.phase == 0 && GameState.situation >= 3 && GameState.situation <= 8 && matchPeriod != 99 && panelTick == 7) {
                playSound(6);
            }
            graphics.setColor(1604357);
            graphics.fillRect(0, 52 + panelInset, 240, 40 - panelInset * 2);
            graphics.setClip(0, 25, 240, 307);

            final int x = 216 - barImage.getWidth();
            if (panelTick < 17) {
                graphics.drawImage(barImage, x, 43, 0);
            }
            if (panelTick < 18) {
                drawText(graphics, text, x >> 1, 72, 0, 18, 0);
            }
            // Over frames 18 to 22 panelInset reaches 20, shrinking the filled panel height 40 - 2 *
            // panelInset to 0.
            if (panelTick > 17 && panelTick < 23) {
                panelInset += 4;
            }
            if (panelTick > 22) {
                // panelLineX grows by 120 per frame, so the remaining line leaves the 240 px width
                // within two frames.
                panelLineX += 120;
            }
        }
        panelTick++;
    }

    /**
     * Draws the score bar with icons and text.
     */
    private static void drawScoreRow() {
        if (GameState.situation != 1 && matchType != 2) {
            // The three-quarter height lasts one call, because the end of the method resets
            // bannerHeight.
            bannerHeight = 3 * bannerHeight / 4;
        }
        if (matchType == 2) {
            return;
        }
        graphics.setClip(0, 0, 240, 307);

        final int panelTop = 229;
        drawIntroBars(panelTop, bannerHeight, 69, 1604357);
        // Scores and icons are drawn only from frame 7 through frame 63.
        if (panelTick > 6 && panelTick < 64) {
            final int y = 230 + (bannerHeight >> 1);
            final int scoreY = y - ((GameState.situation == 1) ? 6 : 0);

            drawBadgeImage(GameState.leftSlot, 62, scoreY, 16);
            drawShadowBox(graphics, 62, scoreY, 0, 16);

            drawBadgeImage(GameState.rightSlot, 157, scoreY, 16);
            drawShadowBox(graphics, 157, scoreY, 0, 16);

            drawText(graphics, matchTeamNames[GameState.leftSlot], 52, scoreY, 0, 20, 0);
            drawText(graphics, matchTeamNames[GameState.rightSlot], 188, scoreY, 0, 17, 0);
            // in game situation 1 the scoring side's score blinks
            if ((GameState.situation != 1 || GameState.scoringSide == GameState.leftSlot || GameState.timer % 6 < 3)) {
                // Unless flip is set, player2's score sits on the left side and player1's on the
                // right.
                GameState leftTeam = flip ? GameState.homeTeam : GameState.awayTeam;

                drawText(graphics, new StringBuffer().append("").append(leftTeam.score).toString(), 112, scoreY, 0, 20, 0);
            }
            if ((GameState.situation != 1 || GameState.scoringSide == GameState.rightSlot || GameState.timer % 6 < 3)) {
                GameState rightTeam = flip ? GameState.awayTeam : GameState.homeTeam;

                drawText(graphics, new StringBuffer().append("").append(rightTeam.score).toString(), 129, scoreY, 0, 17, 0);
            }

            drawText(graphics, "-", 120, scoreY, 0, 18, 0);

            if (GameState.situation == 1) {
                final int statusY = scoreY + lineHeights[1];
                drawText(graphics, goalText, 120, statusY, 2, 2, 0);
            }
        }
        bannerHeight = lineHeights[2] * 3 + 6;
    }

    /**
     * Draws the main information panel in a game.
     */
    private static void drawMessagePanel() {
        drawFooter();
        if (GameState.phase != 3) {
            currentMessage = fitText(currentMessage, 53, 223);

            final int lines;
            if ((lines = countLines(currentMessage)) > 3) {
                // Grows the banner for messages over three lines. For example a line height of 9
                // and four lines give 42.
                bannerHeight = lineHeights[2] * lines + 6;
            }
        }
        final int panelTop = 202;
        drawIntroBars(panelTop, bannerHeight + 6, 35, 1604357);
        if (panelTick > 6 && panelTick < 30) {
            if (substitutingTeam != -1 && substitutionsAllowed[substitutingTeam] != substitutionsLeft[substitutingTeam] && GameState.phase == 12) {
                drawSubstitutions(substitutingTeam, (panelTick < 17) ? 3 : 0);
            } else {
                currentMessage = wrapText(currentMessage, 167);
                currentMessage = fitText(currentMessage, 53, 223);
                final int lines = countLines(currentMessage);
                // Centres the text vertically in the banner. For example a banner of 33 with three
                // 9 px lines gives an offset of 3.
                final int offset = (bannerHeight - (lines * 9)) / 2;
                drawText(currentMessage, 53, 202 + offset, 9, 1, 1, 0, -1);
            }
            if (GameState.phase == 2) {
                drawPanelIcon(5, 198 + bannerHeight - clipHeight, 1);
            } else {
                drawPanelIcon(5, 198 + bannerHeight - clipHeight, 0);
            }
        }
        // Restores the default three-line banner height, so growth lasts only for this frame.
        bannerHeight = lineHeights[2] * 3 + 6;
    }

    private static void drawSubstitutions(final int team, final int historyOffset) {
        drawTeamBadge(team, 53, 215);

        graphics.setColor(13421772);
        // Rows exist only where substitutionsAllowed exceeds substitutionsLeft. Both tables start equal, which gives
        // no rows.
        final int rowCount = substitutionsAllowed[team] - substitutionsLeft[team];
        for (int i = 0; i < substitutionsAllowed[team] - substitutionsLeft[team]; i++) {
            graphics.setClip(53, 197, 187, bannerHeight + 6);
            graphics.setColor((historyOffset == 3) ? 0 : 39168);

            // Rows are centred on y 220 with 10 px spacing. Three rows give y values of 213, 223
            // and 233.
            final int y = 220 + ((2 * i) - rowCount + 1) * 10 / 2 + 3;
            // At frame 0 the apex is 5 px above the base, so the triangle points up. Any other
            // frame points it down.
            graphics.fillTriangle(191, y - ((historyOffset == 0) ? 0 : 5), 200, y - ((historyOffset == 0) ? 0 : 5), 195, y - ((historyOffset == 0) ? 5 : 0));
            // Each slot owns six bytes of substitutionHistory. The label index is 6 * team + i +
            // historyOffset + 3 - substitutionsAllowed[team], so with team 1, substitutionsAllowed 3, frame 0 and i
            // 0 it reads entry 6, and frame 3 shifts every row by three entries.
            final String name = playerNames[team][substitutionHistory[6 * team + i + historyOffset + 3 - substitutionsAllowed[team]]];
            drawText(graphics, name, 78, 224 + lineGaps[2] + ((2 * i) - rowCount + 1) * 10 / 2, 2, 9, 0);
        }
    }

    private static void drawMeter(final int x, final int y, final int colorScheme, final int amount) {
        final int barHeight = 5;
        final int cells = 10;
        final int barWidth = cells;
        // Slot 0 starts at 255 and steps up by 6144 per cell. Other slots start at 16776960 and
        // step down by the same amount.
        final int firstColor = (colorScheme == 0) ? 255 : 16776960;
        final int colorStep = (colorScheme == 0) ? 6144 : -6144;

        graphics.setClip(x - 1, y - 1, barWidth * 6 + 3, barHeight + 2);
        // Ten cells, 5 px wide on a 6 px pitch. The first amount cells are filled, so values of 10
        // or more fill them all.
        for (int j = 0; j < 10; j++) {
            if (j < amount) {
                graphics.setColor(firstColor + j * colorStep);
                graphics.fillRect(x + j * (5 + 1), y, 5, barHeight);
            }
            graphics.setColor(0);
            graphics.drawLine(x + j * (5 + 1), y, x + j * (5 + 1), y + barHeight - 1);
            graphics.drawLine(x + j * (5 + 1) + 5, y, x + j * (5 + 1) + 5, y + barHeight - 1);
        }
        graphics.setColor(0);
        graphics.drawLine(x + barWidth * 6 + 3 - 1 - 2, y - 1, x + barWidth * 6 + 3 - 1 - 2, y + barHeight);
        graphics.drawRect(x - 1, y - 1, barWidth * 6, barHeight + 1);
        // Restores the full-screen clip narrowed above.
        graphics.setClip(0, 0, 240, 307);
    }

    /**
     * Draws list of options.
     *
     * @param g
     * @param x
     * @param startY
     * @param optionsCount
     * @param focusedItem item index
     * @param labels
     * @param labelOffset horizontal offset of the labels
     */
    private static void drawOptionList(final Graphics g, final int x, final int startY, final int optionsCount, final int focusedItem, final int[] labels, final int labelOffset) {
        int y = startY;
        int i = 0;
        int labelY = 0;
        // Rows are 34 px apart for two options and 29 px otherwise.
        final int offset = (optionsCount == 2) ? 16 : 11;
        final int frameCount = finished ? Actor.ui.sprite.getFrameCount(3) : Actor.ui.sprite.getFrameCount(4);
        g.setClip(0, 0, 240, 307);

        // In list 101 drawing starts at item mainMenuTop. Skipped items below take no vertical
        // space.
        i += keyCode == 101 ? mainMenuTop : 0;

        while (i < optionsCount) {
            if (!careerEnabled && (keyCode == 101) && i == 1) {
                i++;
                continue;
            }

            if (!Hud.isFirstEnabled() && (keyCode == 101) && i == 4) {
                i++;
                continue;
            }
            if (!Hud.isSecondEnabled() && (keyCode == 101) && i == 5) {
                i++;
                continue;
            }

            labelY = y + (lineHeights[1] / 3) + 4;
            if (markedSlot != focusedItem) {
                markedSlot = focusedItem;
            }
            if (i == focusSlot) {
                // The finished cursor animates every frame, the normal one every second frame.
                if (finished) {
                    Actor.ui.sprite.drawFrame(g, 3, frameCounter % frameCount, 12, y, 0, 0);
                } else {
                    Actor.ui.sprite.drawFrame(g, 4, (frameCounter >> 1) % frameCount, 12, y, 0, 0);
                }
            } else if ((keyCode == 101) && (i == 4 || i == 5)) {
                Actor.ui.sprite.drawFrame(g, 5, 0, 12, y, 0, 0);
            } else {
                Actor.ui.sprite.drawFrame(g, 2, 0, 12, y, 0, 0);
            }

            drawText(g, textTable[labels[i]], (focusedItem == i) ? x + labelOffset - 2 : x + labelOffset, labelY - 2, 1, 1, (focusedItem == i) ? 0 : 0);

            // options 4 and 5 blink while they are not active
            if ((keyCode == 101) && (i == 4 && !Hud.isFirstActive()) || ((keyCode == 101) && (i == 5 && !Hud.isSecondActive()))) {
                // The icon shows while totalFrames % 7 is 0 to 3. Otherwise a 21 by 12 clip
                // repaints the background over it.
                if ((totalFrames % 7L) < 4L) {
                    g.drawImage(hudImage, x + iconOffsetX + 165, labelY - 1, 0);
                } else {
                    g.setClip(x + iconOffsetX + 165, labelY - 1, 21, 12);
                    g.drawImage(background, 0, 0, 0);
                    g.setClip(0, 0, 240, 307);
                }
            }
            if ((keyCode == 101) && (i == 1)) {
                Actor.ui.sprite.drawFrame(g, 44, 0, x + iconOffsetX + 155, y, 0, 0);
            }

            y += 18 + offset;
            i++;
        }
    }

    private static void resetClipRegion() {
        graphics.setClip(0, 0, 240, 307);
    }

    private static void drawBoxOutline(final int x, final int y, final int width, final int height, final int corner, final int color) {
        drawButton(x, y, width, height, corner, 0, color, 0);
    }

    private static void drawBoxFramed(final int x, final int y, final int width, final int height, final int corner, final int color, final boolean inset) {
        drawBeveledBox(x, y, width, height, corner, color, inset);
    }

    private static void drawBeveledBox(int x, int y, int w, int h, int r, int color, boolean inset) {
        // Shrinks the box one pixel on each side so it sits inside a frame drawn at the same
        // coordinates.
        if (inset) {
            x++;
            y++;
            w -= 2;
            h -= 2;
        }
        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(color);
        // The shape spans x..x+w+r and y..y+h+r with corners cut by r. Each edge is drawn twice,
        // giving a two-pixel outline.
        graphics.fillRect(x + r, y, w - r, h + r);
        graphics.fillRect(x, y + r, w + r, h - r);
        graphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
        graphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
        graphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
        graphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
        graphics.drawLine(x + r, y, x + w, y);
        graphics.drawLine(x + r + 1, y - 1, x + w - 1, y - 1);
        graphics.drawLine(x + r, y, x, y + r);
        graphics.drawLine(x + r - 1, y, x, y + r - 1);
        graphics.drawLine(x, y + r, x, y + h);
        graphics.drawLine(x - 1, y + r + 1, x - 1, y + h - 1);
        graphics.drawLine(x, y + h, x + r, y + r + h);
        graphics.drawLine(x, y + h + 1, x + r - 1, y + r + h);
        graphics.drawLine(x + w, y, x + w + r, y + r);
        graphics.drawLine(x + w + 1, y, x + w + r, y + r - 1);
        graphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        graphics.drawLine(x + w + r + 1, y + r + 1, x + w + r + 1, y + h - 1);
        graphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        graphics.drawLine(x + w + r, y + h + 1, x + w + 1, y + h + r);
        graphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        graphics.drawLine(x + r + 1, y + h + r + 1, x + w - 1, y + h + r + 1);
        graphics.setColor(5525841);
        graphics.setClip(0, 0, 240, 307);
    }

    private static void drawButton(int x, int y, int w, int h, int r, int fillColor, int outlineColor, int state) {
        // State 0 draws the outline only, 1 fills and adds a shadow, and 2 fills with a black
        // outline. Above 2 it fills without a shadow.
        if (state > 0) {
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(fillColor);
            graphics.fillRect(x + r, y, w - r, h + r);
            graphics.fillRect(x, y + r, w + r, h - r);
            graphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
            graphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
            graphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
            graphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
            graphics.setColor(state == 2 ? 0 : outlineColor);
        } else {
            graphics.setColor(outlineColor);
        }
        graphics.drawLine(x + r, y, x + w, y);
        graphics.drawLine(x + r + 1, y - 1, x + w - 1, y - 1);
        graphics.drawLine(x + r, y, x, y + r);
        graphics.drawLine(x + r - 1, y, x, y + r - 1);
        graphics.drawLine(x, y + r, x, y + h);
        graphics.drawLine(x - 1, y + r + 1, x - 1, y + h - 1);
        graphics.drawLine(x, y + h, x + r, y + r + h);
        graphics.drawLine(x, y + h + 1, x + r - 1, y + r + h);
        graphics.drawLine(x + w, y, x + w + r, y + r);
        graphics.drawLine(x + w + 1, y, x + w + r, y + r - 1);
        graphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        graphics.drawLine(x + w + r + 1, y + r + 1, x + w + r + 1, y + h - 1);
        graphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        graphics.drawLine(x + w + r, y + h + 1, x + w + 1, y + h + r);
        graphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        graphics.drawLine(x + r + 1, y + h + r + 1, x + w - 1, y + h + r + 1);
        graphics.setColor(5525841);
        if (state == 1) {
            // drop shadow on the right and bottom edges
            int rightX = x + w + 2;
            int topY = y;
            graphics.drawLine(rightX, topY + 1, rightX, topY + h + 2);
            graphics.drawLine(rightX + 1, topY + 1, rightX + 1, topY + h + 2);
            int leftX = x + 1;
            int bottomY = y + h + 2;
            graphics.drawLine(leftX, bottomY, leftX + w + 2, bottomY);
            graphics.drawLine(leftX, bottomY + 1, leftX + w + 2, bottomY + 1);
        }
        graphics.setClip(0, 0, 240, 307);
    }

    // Hexagonal chart background with its six axis labels.
    private static void drawStatChart(byte stat, int cx, int cy, int scale, boolean goalkeeper) {
        // Row 0 of the shared vertex arrays holds corner 0 at the top, then the rest clockwise,
        // with corner 3 at the bottom.
        cornerXs[0][3] = cx;
        cornerXs[0][0] = cx;
        cornerYs[0][0] = cy - scale;
        cornerXs[0][1] = cornerXs[0][2] = cx + (scale * cosScale >> 8);
        cornerYs[0][1] = cornerYs[0][5] = cy - (scale * sinScale >> 8);
        cornerYs[0][2] = cornerYs[0][4] = cy + (scale * sinScale >> 8);
        cornerYs[0][3] = cy + scale;
        cornerXs[0][4] = cornerXs[0][5] = cx - (scale * cosScale >> 8);
        drawText(graphics, textTable[122 + (goalkeeper ? 2 : 0)], cornerXs[0][0], cornerYs[0][0] - lineHeights[2] + lineGaps[2], 2, 2, 0);
        drawText(graphics, textTable[120], cornerXs[0][0] + 47 - 4, cornerYs[0][1] - lineHeights[2], 2, 4, 0);
        drawText(graphics, textTable[391], cornerXs[0][0] + 47 - 4, cornerYs[0][2] + (lineHeights[2] >> 1), 2, 4, 0);
        drawText(graphics, textTable[123], cornerXs[0][3], cornerYs[0][3] + 2, 2, 2, 0);
        drawText(graphics, textTable[392], cornerXs[0][0] - 47 + 4, cornerYs[0][4] + 7, 2, 1, 0);
        drawText(graphics, textTable[121 + (goalkeeper ? 0 : 4)], cornerXs[0][0] - 47 + 4, cornerYs[0][5] - lineHeights[2], 2, 1, 0);
        graphics.setColor(7039347);
        graphics.setClip(0, 0, 240, 307);
        // Four triangles fanned from the top corner fill the hexagon.
        for (int i = 1; i < cornerXs[0].length - 1; i++) {
            graphics.fillTriangle(cornerXs[0][0], cornerYs[0][0], cornerXs[0][i], cornerYs[0][i], cornerXs[0][i + 1], cornerYs[0][i + 1]);
        }
        drawHexGridLines(cx, cy, scale);
        graphics.setColor(12566975);
        // Joins opposite corners i and i+3, drawing the three diagonals.
        for (int i = 0; i < cornerXs[0].length >> 1; i++) {
            graphics.drawLine(cornerXs[0][i], cornerYs[0][i], cornerXs[0][i + 3], cornerYs[0][i + 3]);
        }
    }

    // Tick marks along each of the six spokes, at quarter steps.
    private static void drawHexGridLines(int cx, int cy, int scale) {
        int[] xs = new int[6];
        int[] ys = new int[6];
        xs[3] = cx;
        xs[0] = cx;
        ys[0] = cy - scale;
        xs[1] = xs[2] = cx + (scale * cosScale >> 8);
        ys[1] = ys[5] = cy - (scale * sinScale >> 8);
        ys[2] = ys[4] = cy + (scale * sinScale >> 8);
        ys[3] = cy + scale;
        xs[4] = xs[5] = cx - (scale * cosScale >> 8);
        graphics.setColor(12566975);
        for (int i = 0; i < xs.length; i++) {
            for (int step = 0; step < 4; step++) {
                int yOff = i == 0 || i == 3 ? 0 : (i == 1 || i == 4 ? -1 : 1);
                // Each tick is a 3-px segment centered on the spoke at 4/4, 3/4, 2/4 and 1/4 of
                // the radius. yOff tilts ticks on the slanted spokes, and subtracting -1 adds 1.
                // Integer division truncates toward the center.
                graphics.drawLine(cx + (xs[i] - cx) * (4 - step) / 4 - 1, cy + (ys[i] - cy) * (4 - step) / 4 + yOff, cx + (xs[i] - cx) * (4 - step) / 4 - -1, cy + (ys[i] - cy) * (4 - step) / 4 - yOff);
            }
        }
    }

    private static void drawShape(int cx, int cy, int scale, byte[] stats, int statsOffset, int shapeRow, int outlineColor) {
        drawColoredShape(cx, cy, scale, stats, statsOffset, shapeRow, outlineColor, 16739340);
    }

    private static void drawColoredShape(int cx, int cy, int scale, byte[] stats, int statsOffset, int shapeRow, int outlineColor, int fillColor) {
        // The choice is by reference, not content: only the arrays teamAttributes[0] and
        // teamAttributes[1] themselves select teamChartIndices.
        byte[] statIndices = stats == teamAttributes[0] || stats == teamAttributes[1] ? teamChartIndices : playerChartIndices;
        byte s0 = stats[statIndices[0] + statsOffset];
        byte s1 = stats[statIndices[1] + statsOffset];
        byte s2 = stats[statIndices[2] + statsOffset];
        byte s3 = stats[statIndices[3] + statsOffset];
        byte s4 = stats[statIndices[4] + statsOffset];
        byte s5 = stats[statIndices[5] + statsOffset];
        // shapeRow picks the row of cornerXs and cornerYs, so it must be 0..2. Row 0 is also
        // written by drawStatChart and drawMergedShape.
        cornerXs[shapeRow][0] = cx;
        // Distance from center is (4 - value) * scale, so a value of 4 puts the corner at the
        // center. Corners clockwise from the top take s0, s3, s4, s1, s5, s2.
        cornerYs[shapeRow][0] = cy - (4 - s0) * scale;
        cornerXs[shapeRow][1] = cx + ((4 - s3) * scale * cosScale >> 8);
        cornerYs[shapeRow][1] = cy - ((4 - s3) * scale * sinScale >> 8);
        cornerXs[shapeRow][2] = cx + ((4 - s4) * scale * cosScale >> 8);
        cornerYs[shapeRow][2] = cy + ((4 - s4) * scale * sinScale >> 8);
        cornerXs[shapeRow][3] = cx;
        cornerYs[shapeRow][3] = cy + (4 - s1) * scale;
        cornerXs[shapeRow][4] = cx - ((4 - s5) * scale * cosScale >> 8);
        cornerYs[shapeRow][4] = cy + ((4 - s5) * scale * sinScale >> 8);
        cornerXs[shapeRow][5] = cx - ((4 - s2) * scale * cosScale >> 8);
        cornerYs[shapeRow][5] = cy - ((4 - s2) * scale * sinScale >> 8);
        graphics.setColor(fillColor);
        for (int i = 1; i < cornerXs[0].length - 1; i++) {
            graphics.fillTriangle(cornerXs[shapeRow][0], cornerYs[shapeRow][0], cornerXs[shapeRow][i], cornerYs[shapeRow][i], cornerXs[shapeRow][i + 1], cornerYs[shapeRow][i + 1]);
        }
        graphics.setColor(9819775);
        for (int i = 0; i < cornerXs[shapeRow].length; i++) {
            graphics.drawLine(cornerXs[shapeRow][i], cornerYs[shapeRow][i], cx, cy);
        }
        // The grid is always drawn at radius 22, whatever scale is.
        drawHexGridLines(cx, cy, 22);
        graphics.setColor(outlineColor);
        // The modulo wraps corner 5 back to corner 0 to close the outline.
        for (int i = 0; i < cornerXs[0].length; i++) {
            graphics.drawLine(cornerXs[shapeRow][i % cornerXs[0].length], cornerYs[shapeRow][i % cornerXs[0].length], cornerXs[shapeRow][(i + 1) % cornerXs[0].length], cornerYs[shapeRow][(i + 1) % cornerXs[0].length]);
        }
    }

    /**
     * The outline lines stop one pixel short of each other, leaving the corners open around the
     * 3x3 fill.
     */
    private static void drawSelectionBox(int x, int y, int fillColor, int outlineColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, 3, 3);
        graphics.setColor(outlineColor);
        graphics.drawLine(x - 1, y, x - 1, y + 2);
        graphics.drawLine(x + 3, y, x + 3, y + 2);
        graphics.drawLine(x, y - 1, x + 2, y - 1);
        graphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    // Draws the shape built from the larger of each pair of values.
    private static void drawMergedShape(int cx, int cy, int scale, byte[] statsA, byte[] statsB, int offsetA, int offsetB) {
        // tempStats is a fresh array, so drawColoredShape never matches it against teamAttributes and
        // always uses playerChartIndices. Every playerChartIndices index must then be below 13.
        byte[] tempStats = new byte[13];
        int i = 0;
        while (i < 13) {
            // Corner radius is 4 - value, so taking the larger value gives the inner of the two
            // shapes at each corner.
            tempStats[i] = statsA[i + offsetA] < statsB[i + offsetB] ? statsB[i + offsetB] : statsA[i + offsetA];
            i++;
        }
        drawColoredShape(cx, cy, scale, tempStats, 0, 0, 16777215, 9211071);
        graphics.setColor(12811560);
    }

    /**
     * Integer.MIN_VALUE comes back negative, since its negation overflows.
     */
    public static int abs(int val) {
        if (val < 0) {
            return -val;
        }
        return val;
    }

    private static void drawScrollingLine(int stopX, int yPosition, int firstTick, int slideTicks, int exitTick) {
        // panelTick - index is this line's local tick. Ticks 0..width slide the line in from x 240
        // toward stopX, and tick width+2 snaps panelLineX to stopX. Ticks
        // exitTick..exitTick+width slide it out to the right. The first matching branch wins
        // where ranges overlap.
        if (panelTick - firstTick < slideTicks + 1 && panelTick - firstTick >= 0) {
            // The clip stays narrowed to this two-pixel band after the call.
            graphics.setClip(0, yPosition - 1, 240, 2);
            graphics.setColor(16777215);
            graphics.drawLine(240 - panelLineX, yPosition, 240 - panelLineX + 70, yPosition);
            if (240 - panelLineX - 1 > stopX) {
                // This parses as (240 - stopX) >> 1. With stopX 40 the step is 100:
                // panelLineX goes 0, 100, 200, then stops because 39 is not above 40, leaving the line
                // at x 40.
                panelLineX += 240 - stopX >> 1;
            }
        } else if (panelTick - firstTick > slideTicks + 1 && panelTick - firstTick < slideTicks + 3) {
            panelLineX = stopX;
        } else if (panelTick - firstTick < slideTicks + exitTick + 1 && panelTick - firstTick >= exitTick) {
            graphics.setClip(0, yPosition - 1, 240, 2);
            graphics.setColor(16777215);
            graphics.drawLine(panelLineX, yPosition, panelLineX + 70, yPosition);
            if (panelLineX < 240) {
                panelLineX += 240 - stopX >> 1;
            }
        }
        // Every call advances the shared counter, whichever branch ran.
        panelTick++;
    }

    private static void drawIntroBars(int yStart, int height, int timeout, int color) {
        // After timeout + 20 calls nothing is drawn and panelTick stops advancing.
        if (panelTick > timeout + 20) {
            return;
        }
        // Per-call closing step. Height 40 gives 5, and panelInset grows on the five calls
        // timeout-5..timeout-1, reaching 25.
        int closeStep = (height >> 1) / 4;
        graphics.setClip(0, yStart, 240, height + 1);
        graphics.setColor(10289013);
        if (panelTick < timeout) {
            // Each line grows 36 px per call, so it spans the 240-px width by call 7 (7*36 = 252).
            // The second line grows in from the right edge.
            graphics.drawLine(0, yStart + panelInset, panelTick * 36, yStart + panelInset);
            graphics.setColor(2444289);
            graphics.drawLine(240 - panelTick * 36, yStart + height - panelInset, 240, yStart + height - panelInset);
        } else {
            graphics.drawLine(panelLineX, yStart + height / 2, 240, yStart + height / 2);
        }
        if (panelTick > 6) {
            graphics.setColor(color);
            graphics.fillRect(0, yStart + 1 + panelInset, 240, height - 1 - panelInset * 2);
            if (panelTick > timeout - 6 && panelTick < timeout) {
                panelInset += closeStep;
            }
            if (panelTick > timeout) {
                // The middle line's left end moves 120 px per call, so the line is gone two calls
                // after timeout.
                panelLineX += 120;
            }
        }
        panelTick++;
    }

    /**
     * farEdgeY is top, farEdgeWidth is width - 60, nearEdgeY is top + height - 5 and nearEdgeWidth is width; projectPoint
     * interpolates between these.
     */
    private static void setPanel(int left, int top, int width, int height) {
        panelLeft = left;
        panelTop = top;
        panelWidth = width;
        panelHeight = height;
        farEdgeY = panelTop;
        farEdgeWidth = panelWidth - 60;
        nearEdgeY = panelTop + panelHeight - 5;
        nearEdgeWidth = panelWidth;
    }

    // Maps a board position onto the perspective panel set by setPanel.
    private static void projectPoint(int mx, int my) {
        int x;
        if (mode != 4) {
            x = mx;
        } else {
            // Mode 4 mirrors the board horizontally about 528.
            x = 528 - mx;
        }
        // Mirrored x runs 0..528, so alpha runs 0..(nearEdgeY - farEdgeY). With setPanel(left, top, 180,
        // 105) the span is 100: mx = 264 gives alpha 50 and row width (180*50 + 120*50)/100 = 150.
        // Then my = -100 gives y = 30000/672 = 44, so projectedX = 22 + 90 + left and projectedY = top + 50.
        int alpha = x * (nearEdgeY - farEdgeY) * 2 / 1056;
        // Divides by nearEdgeY - farEdgeY, which setPanel makes panelHeight - 5, so panelHeight must not be
        // 5.
        int y = -my * ((nearEdgeWidth * alpha + farEdgeWidth * (nearEdgeY - farEdgeY - alpha)) / (nearEdgeY - farEdgeY)) * 2 / 672;
        projectedX = (y >> 1) + (panelWidth >> 1) + panelLeft;
        projectedY = farEdgeY + alpha;
    }

    private static void drawBackground() {
        // Anchor 0 is TOP|LEFT, so the image starts at the top-left corner.
        graphics.drawImage(background, 0, 0, 0);
    }

    private static void drawIntroScene() {
        drawBoxOutline(6, 79, 226, 153, 4, 8962934);
        drawBeveledBox(6, 79, 226, 153, 4, 11533730, true);
        byte[] bounce = { 0, 1, 2, 1, 0, -1, -2, -1 };
        // Text shows on ticks 9..43, with a bounce offset that changes every 2 ticks and repeats
        // every 16.
        if (animTick < 44 && animTick >= 9) {
            drawOverlay(0);
            drawTextLines(textTable[44 + competition] + textTable[411], 60 * 2 + bounce[animTick / 2 % 8], 99, lineHeights[1], 2, 0, -1, false, true);
        }
        if (animTick > 55) {
            drawMessage(textTable[273]);
        }
        animTick++;
    }

    /**
     * Clears the counters that drawScrollingLine and drawIntroBars read and advance across calls.
     */
    public static void resetScroll() {
        panelTick = 0;
        panelLineX = 0;
        panelInset = 0;
    }

    /**
     * Replaces only the first occurrence. If search is absent, source is returned as is.
     */
    public static String replaceChar(String source, char search, String replace) {
        StringBuffer buf = new StringBuffer(source);
        int pos = source.indexOf(search);
        if (pos != -1) {
            buf.deleteCharAt(pos);
            return buf.insert(pos, replace).toString();
        }
        return source;
    }

    private static void drawBanner(int x, int y, int width, int height, int tilt, int fillColor, int outlineColor, int style) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.fillTriangle(x, y, x, y + height, x - tilt, y + height);
        graphics.fillTriangle(x + width, y, x + width, y + height, x + tilt + width, y + height);
        // Only border 2 adds stripes, outline and arcs; other values leave the plain fill.
        if (style == 2) {
            graphics.setColor(outlineColor);
            for (int i = 0; i < 5; i++) {
                // Five stripes, each 4 px wider than the last, spaced 2*height/10 apart and
                // height/12 thick.
                graphics.fillRect(x - i * 2, y + 2 * i * height / 10, width + i * 4, height / 12);
            }
            graphics.setColor(16777215);
            graphics.drawLine(x, y, x + width, y);
            graphics.drawLine(x, y, x - tilt, y + height);
            graphics.drawLine(x - tilt, y + height, x + width + tilt, y + height);
            graphics.drawLine(x + width, y, x + width + tilt, y + height);
            graphics.drawLine(x - tilt + (width + tilt * 2) / 6, y + height, x - tilt + (width + tilt * 2) / 6 + 4, y + height - height * 2 / 5);
            graphics.drawLine(x - tilt + (width + tilt * 2) / 6 + 4, y + height - height * 2 / 5, x - tilt + (width + tilt * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            graphics.drawLine(x + width + tilt - (width + tilt * 2) / 6, y + height, x - tilt + (width + tilt * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            graphics.drawLine(x - tilt + (width + tilt * 2) * 2 / 6, y + height, x - tilt + (width + tilt * 2) * 2 / 6 + 2, y + height - height * 4 / 15);
            graphics.drawLine(x - tilt + (width + tilt * 2) * 2 / 6 + 2, y + height - height * 4 / 15, x - tilt + (width + tilt * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            graphics.drawLine(x + width + tilt - (width + tilt * 2) * 2 / 6, y + height, x - tilt + (width + tilt * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            // The clip stays set to the last arc's area after return.
            graphics.setClip(x + width / 2 - 15, y, 40, 20);
            graphics.drawArc(x + width / 2 - 15, y - 10, 30, 20, 180, 360);
            graphics.setClip(x - tilt + (width + tilt * 2) / 6 + 18, y + height - height * 2 / 5 - 10, 30, 20);
            graphics.drawArc(x - tilt + (width + tilt * 2) / 6 + 18, y + height - height * 2 / 5 - 5, 20, 10, 10, 170);
        }
    }

  /**
   * redrawNeeded marks a full repaint. Most screens draw static parts only while it is set and
   * clear it afterwards.
   */
  private static void paintScreen() {
    switch (keyCode) {
    case 3: {
      int shootout;
      if (matchPeriod == 99)
        shootout = 1;
      else
        shootout = 0;
      // A nonzero i selects the shortened menu, which drops two entries.
      int shortMenu = (shootout != 0 || GameState.countAll != 0 || matchType == 2 || matchType == 6 || GameState.countAll == 9 && isPastLastPeriod()) ? 1 : 0;
      int size = menuOverReplay ? replayMenuTargets.length : shortMenu != 0 ? matchMenuTargets.length - 2 : matchMenuTargets.length;
      if (redrawNeeded) {
        if (menuOverReplay) {
          redrawEvents();
        } else {
          redrawViewport(cameraX, cameraY);
          drawSnow();
          drawRain();
        }
        drawBackground(true, true);
        redrawNeeded = false;
      }
      // Each label list must line up with the size computed above: three labels for the tutorial,
      // five when the two entries are dropped, and seven otherwise.
      if (menuOverReplay)
        optionLabels = new int[] {149, 154, 155};
      else
      if (shortMenu != 0)
        optionLabels = new int[] {149, 152, 153, 154, 155};
      else
        optionLabels = new int[] {149, 151, 152, 150, 153, 154, 155};
      drawOptionList(graphics, 40, 72, size, focusSlot, optionLabels, 0);
      int j = 0;
      Object obj = null;
      Object obj1 = null;
      int leftScore;
      int rightScore;
      String leftName;
      String rightName;
      if (flip) {
        leftScore = GameState.homeTeam.score;
        rightScore = GameState.awayTeam.score;
        leftName = sideTeamNames[0];
        rightName = sideTeamNames[1];
      } else {
        leftName = sideTeamNames[1];
        rightName = sideTeamNames[0];
        rightScore = GameState.homeTeam.score;
        leftScore = GameState.awayTeam.score;
      }
      String scoreLine = leftName + " " + leftScore + ":" + rightScore + " " + rightName;
      if (matchType == 0)
        drawBanner(scoreLine, 0, 37, 240, lineHeights[2] + 5, 0x187b05);
      drawHeader(textTable[208], !menuOverReplay, true);
      // Focus moves after the list is drawn, so a change shows on the next frame.
      focusSlot = stepIndex(1, 16, focusSlot, size, true);
      int entry = focusSlot;
      // map the index in the shortened menu to the index in the full menu
      if (shortMenu != 0 && !menuOverReplay) {
        // Maps an index in the shortened list back to the full layout, whose entries 1 and 3 are
        // missing from the short list. Short slot 1 becomes 2, and short slot 2 becomes 4. matchMenuTargets is
        // always indexed by the full layout.
        if (entry > 1)
          entry += 2;
        else
        if (entry == 1)
          entry = 2;
      }
      // The select key goes to screen 4 only for entry 0 outside the tutorial. Every other choice
      // goes to screen 2.
      if (isKeyPressed(8448)) {
        setState(entry != 0 || menuOverReplay ? 2 : 4);
        if (entry == 0) {
          if (menuOverReplay) {
            redrawEvents();
            changeMode(50);
            menuOverReplay = false;
          } else {
            menuOverMatch = false;
          }
        } else {
          changeMode(menuOverReplay ? replayMenuTargets[entry] : matchMenuTargets[entry]);
          // Entries 5 and 6 set quitChoice to 0 and 1. In the tutorial, quitChoice is the entry minus
          // 1.
          if (entry == 5 || entry == 6)
            quitChoice = entry - 5;
          if (menuOverReplay)
            quitChoice = entry - 1;
        }
      } else
      if (isKeyPressed(4096) && !menuOverReplay) {
        setState(4);
        menuOverMatch = false;
      }
      break;
    }

    case 101: {
      // Fires only on the frame where blinkFrame is 1. With soundOn, menuMusicPending is cleared, so
      // later entries stay silent.
      if (blinkFrame == 1 && menuMusicPending) {
        playSound(10);
        if (soundOn)
          menuMusicPending = false;
      }
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      } else {
        // A partial repaint restores only the 72 px column beside the list, 30 px per visible row.
        graphics.setClip(168, 48, 72, menuWindowRows * 30);
        drawBackground();
      }
      optionLabels = new int[] {
          24, 36, 35, 29, 31, 38, 30, 32, 33
      };
      int rawRows = 0;
      int shownRows = 0;
      availableMenuEntries = 0;
      // Counts the entries actually shown. Entry 4 needs an ability, entry 5 needs a shield, and
      // entry 1 needs the map; with all three hidden the count is 9 - 3 = 6.
      for (int menuEntry = 0; menuEntry < optionLabels.length; menuEntry++) {
        if (!Hud.isFirstEnabled() && menuEntry == 4)
          continue;
        if (!Hud.isSecondEnabled() && menuEntry == 5)
          continue;
        if (!careerEnabled && menuEntry == 1)
          continue;
        availableMenuEntries++;
      }
      int rowOffset = 0;
      // Walks forward from mainMenuTop until menuWindowRows visible entries are counted. l counts raw
      // entries, hidden ones included. With mainMenuTop 0, menuWindowRows 3 and only entry 1 hidden,
      // entries 0, 2 and 3 are counted, so l is 4.
      while (shownRows < menuWindowRows) {
        if ((Hud.isFirstEnabled() || rowOffset + mainMenuTop != 4) && (Hud.isSecondEnabled() || rowOffset + mainMenuTop != 5)
            && (careerEnabled || rowOffset + mainMenuTop != 1))
          shownRows++;
        rawRows++;
        rowOffset++;
      }
      drawOptionList(graphics, 32, 48, mainMenuTop + rawRows > 9 ? 9 : rawRows + mainMenuTop, focusSlot, optionLabels, 0);
      // Vertical centre of the list. With menuWindowRows 7, listMidY = 52 + (203 - 11) / 2 = 148, and the
      // arrows sit about 101 px above and below it.
      int listMidY = 52 + ((menuWindowRows * 29 - 11) / 2);
      int l5 = 0;
      // On partial repaints, the old arrow areas are cleared before drawFrame redraws them.
      if (!redrawNeeded) {
        graphics.setClip(78, listMidY + (menuWindowRows * 29) / 2, 27, 10);
        drawBackground();
        graphics.setClip(78, (listMidY - (menuWindowRows * 29) / 2) - 14, 27, 10);
        drawBackground();
      }
      drawArrows(78, listMidY - 2, 10 + (menuWindowRows * 29) / 2, 0);
      if (redrawNeeded) {
        drawHeader(textTable[0], false, true);
        redrawNeeded = false;
      }
      drawBanner(textTable[242], 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      handleInput();
      updateMainMenuScroll();
      break;
    }

    case 131: {
      if (redrawNeeded) {
        drawBackground(!menuOverMatch, menuOverMatch);
        if (!menuOverMatch)
          drawBackground();
        redrawNeeded = false;
        drawHeader(textTable[29], true, true);
      }
      optionLabels = new int[] {
          60, 61, 62
      };
      drawOptionList(graphics, 32, 102, 3, focusSlot, optionLabels, 0);
      handleInput();
      focusSlot = stepIndex(1, 16, focusSlot, 3, true);
      break;
    }

    case 103: {
      // Reset each frame, so bannerHintId carries banner text only for the frame that sets it. A
      // value of -1 means no extra text.
      bannerHintId = -1;
      String countersText = "";
      if (redrawNeeded) {
        drawBackground(true, false);
        // Cleared on every full redraw so bits from an earlier comparison never carry over. It
        // stays 0 unless layout 0 has a second pick. If stats 0 and 2 are higher, the value is 1 +
        // 4 = 5.
        statComparisonBits = 0;
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        // one bit per stat that the first side has higher
        if (pickingSide > 0 && competitionFormat == 0)
          for (int stat = 0; stat < 6; stat++)
            if (teamAttributes[0][teamChartIndices[stat]] > teamAttributes[1][teamChartIndices[stat]])
              statComparisonBits += 1 << stat;

      }
      if (groupsDrawn) {
        drawBoxOutline(6, 53, 223, 153, 4, 0x88c376);
        drawBeveledBox(6, 53, 223, 124, 4, 0xaffda2, true);
        // 65 + focusSlot yields the group letter, so 'A' for slot 0 and 'B' for slot 1.
        drawLabeledButton(17, 185, textTable[competition > 2 ? 26 : 164] + " " + (char)(65 + focusSlot), 1, 0, 2, true);
        bannerHintId = 257;
        drawText(graphics, textTable[200], 103, 71, 1, 2, 0);
        drawText(graphics, textTable[388], 185, 71, 1, 2, 0);
        // Each group has half of teamCount in variants above 2, and 4 otherwise.
        int groupSize = competition > 2 ? teamCount >> 1 : 4;
        for (int groupRow = firstVisibleRow; groupRow < 4 + firstVisibleRow; groupRow++) {
          // Wraps the visible row into the focused group of groupSize cells. With groupSize 4, focusSlot 1 and
          // groupRow 5, this gives 1 + 4 = 5.
          int cell = groupRow % groupSize + groupSize * focusSlot;
          // The cursor row gets a white bar, and the hazard row gets the dark green one when
          // highlighting is on.
          if (cell % groupSize == listRow || cell == markedSlot && highlightEnabled) {
            graphics.setColor(cell % groupSize != listRow ? 0x187b05 : 0xffffff);
            graphics.fillRect(11, 88 + (groupRow - firstVisibleRow) * 20, 218, 18);
          }
          // The active cell is hidden for 5 frames of every 10, which makes it blink.
          if (cell != activeCell || blinkFrame % 10 < 5) {
            if (teamIds[cell] != -1)
              drawBadge(graphics, teamIds[cell], 27, 90 + (groupRow - firstVisibleRow) * 20);
            else {
              graphics.setClip(0, 0, 240, 307);
              graphics.setColor(0x373838);
              graphics.fillRect(27, 90 + (groupRow - firstVisibleRow) * 20, 21, 14);
            }
            drawBadgeFrame(graphics, 27, 90 + (groupRow - firstVisibleRow) * 20);
          }
          drawText(graphics, "" + (teamIds[cell] != -1 ? slotTeamNames[cell] : textTable[407]), 103, 94 + (groupRow - firstVisibleRow) * 20, 2, 2, 0);
          drawText(graphics, "" + (cell == activeCell ? textTable[389] : textTable[390]), 185, 94 + (groupRow - firstVisibleRow) * 20, 2, 2, 0);
        }

        if (groupSize != 4)
          drawArrows(106, 118, 58, 0);
        drawArrowPair(120, 187, 81, 1, 0);
      } else {
        graphics.setClip(0, 0, 240, 307);
        // Columns are paged 8 at a time, so pickerCol 19 is on page 2.
        int page = pickerCol >> 3;
        if (redrawNeeded) {
          drawBeveledBox(5, 30, 225, 108, 4, 0xffffff, false);
          drawBoxOutline(5, 30, 225, 108, 4, 0x88c376);
          graphics.setColor(0x88c376);
          graphics.drawLine(118, 30, 118, 142);
          graphics.drawLine(119, 30, 119, 142);
          for (int side = 0; side < (competitionFormat == 0 ? 2 : 1); side++) {
            if (pickingSide == 0 && side == 1)
              graphics.fillRect(172, 37, 21, 14);
            else
              drawBadge(graphics, isTeamLocked(selected[side]) ? -1 : selected[side], side != 0 ? 172 : 47, 37);
            drawBadgeFrame(graphics, side != 0 ? 172 : 47, 37);
            graphics.setClip(0, 0, 240, 307);
            drawText(graphics, pickingSide == 0 && side == 1 ? textTable[408] : sideTeamNames[side], side != 0 ? 182 : 58, 55, 2, 2, 0);
            drawText(graphics, textTable[177], 10 + side * 118, 68, 2, 1, 0);
            drawText(graphics, pickingSide == 0 && side == 1 ? textTable[406] : formationNames[side], 110 + side * 118, 68, 2, 4, 0);
          }

          drawStatChart(statComparisonBits, 62, 108, 22, false);
          if (competitionFormat == 0) {
            drawShape(62, 108, 5, teamAttributes[0], 0, 1, 0x95d67f);
            if (pickingSide > 0) {
              drawStatChart(statComparisonBits, 180, 108, 22, false);
              drawShape(180, 108, 5, teamAttributes[1], 0, 2, 0x95d67f);
            }
          }
          if (competitionFormat == 1 || competitionFormat == 2 || competitionFormat == 5)
            drawShape(62, 108, 5, teamAttributes[0], 0, 1, 0x95d67f);
        }
        drawBeveledBox(5, 156, 225, 106, 4, 0xaffda2, true);
        drawBoxOutline(5, 156, 225, 103, 4, 0x88c376);
        byte cursorTeam = teamGrid[pickerRow][pickerCol];
        if (competitionFormat == 0) {
          countersText += sideTeamNames[pickingSide] + ":" + textTable[396];
          // Counter bytes are read as unsigned: a stored -56 displays as 200.
          for (int counterSlot = 0; counterSlot < 3; counterSlot++)
            countersText += teamCounters[3 * cursorTeam + counterSlot] + (teamCounters[3 * cursorTeam + counterSlot] >= 0 ? 0 : 256) + textTable[396] + textTable[234 + counterSlot] + textTable[397];

        }
        int markerFrames = Actor.ui.sprite.getFrameCount(16);
        Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % markerFrames, 17, 151, 0, 0);
        Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 153, 0, 0);
        // Pages 5 and up reuse the titles of pages 0 onward.
        drawText(graphics, textTable[433 + (page > 4 ? page - 5 : page)], 120, 157, 2, 2, 0);
        if (colTo - colFrom > 7)
          drawArrows(120, 155, 81, 2);
        // Draws the 4 x 8 grid of the current page, skipping empty cells (-1) and locked ones.
        for (int gridRow = 0; gridRow < 4; gridRow++)
          for (int gridCol = 0; gridCol < 8; gridCol++) {
            byte gridTeam;
            if ((gridTeam = teamGrid[gridRow][page * 8 + gridCol]) != -1 && !isTeamLocked(gridTeam)) {
              drawBadge(graphics, isTeamLocked(gridTeam) ? -1 : gridTeam, 15 + gridCol * 27, 179 + gridRow * 20);
              drawBadgeFrame(graphics, 15 + gridCol * 27, 179 + gridRow * 20);
            }
          }

        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(0xffffff);
        for (int pick = 0; pick < 2; pick++)
          if (pickingSide > pick && pickedCells[pick * 2 + 1] / 8 == pickerCol / 8) {
            // pickedCells holds (row, column) pairs, one per pick made so far. Each pick gets two
            // nested outlines.
            graphics.drawRect(15 + pickedCells[pick * 2 + 1] % 8 * 27 - 1, 179 + pickedCells[pick * 2] % 8 * 20 - 1, 22, 15);
            graphics.drawRect(15 + pickedCells[pick * 2 + 1] % 8 * 27 - 2, 179 + pickedCells[pick * 2] % 8 * 20 - 2, 24, 17);
          }

        int cursorFrames = Actor.ui.sprite.getFrameCount(33);
        // The cursor shows only while fewer than two picks are made, and it is hidden 1 frame in
        // 7.
        if (pickingSide < 2 && blinkFrame % 7 < 6)
          Actor.ui.sprite.drawFrame(graphics, pickingSide != 0 ? 34 : 33, blinkFrame % cursorFrames, 13 + pickerCol % 8 * 27 - 2, 175 + pickerRow * 20 - 1, 0, 0);
      }
      byte shownTeam = teamGrid[pickerRow][pickerCol];
      if (competitionFormat == 0) {
        countersText = sideTeamNames[pickingSide] + ":" + textTable[396];
        for (int counterIndex = 0; counterIndex < 3; counterIndex++)
          countersText += teamCounters[3 * shownTeam + counterIndex] + (teamCounters[3 * shownTeam + counterIndex] >= 0 ? 0 : 256) + textTable[396] + textTable[234 + counterIndex] + textTable[397];

      }
      String bannerText;
      // Picks the banner from picksComplete, then groupsDrawn, then variants 1 and 4, then the default.
      if (picksComplete)
        bannerText = countersText + textTable[243] + "   " + (bannerHintId != -1 ? textTable[bannerHintId] : "");
      else
      if (groupsDrawn)
        bannerText = (bannerHintId != -1 ? textTable[bannerHintId] : "") + countersText;
      else
      if (competition == 4 || competition == 1)
        bannerText = textTable[242];
      else
        bannerText = textTable[243] + "   " + (bannerHintId != -1 ? textTable[bannerHintId] : "") + countersText;
      drawBanner(bannerText, 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      if (redrawNeeded) {
        if (competitionFormat == 5)
          drawHeader(textTable[2], true, false);
        else
          drawHeader(textTable[2], true, true);
        redrawNeeded = false;
      }
      handleInput();
      updateTeamPicker();
      break;
    }

    case 104: {
      drawBackground(true, false);
      if (!menuOverMatch) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawBeveledBox(5, 30, 225, 111, 4, 0xffffff, false);
      drawBeveledBox(5, 30, 225, 111, 4, 0xffffff, false);
      drawBoxOutline(5, 30, 225, 111, 4, 0x88c376);
      graphics.setColor(0x88c376);
      graphics.drawLine(5, 90, 234, 90);
      graphics.drawLine(5, 91, 234, 91);
      graphics.drawLine(118, 30, 118, 145);
      graphics.drawLine(119, 30, 119, 145);
      Actor.ui.sprite.drawFrame(graphics, 17, 0, 102, 30, 0, 0);
      drawText(graphics, sideTeamNames[GameState.activeSide], 59, 69, 2, 2, 0);
      drawText(graphics, sideTeamNames[1 - GameState.activeSide], 181, 69, 2, 2, 0);
      drawBadge(graphics, competitionFormat == 0 ? selected[GameState.activeSide] : teamIds[selected[GameState.activeSide]], 49, 50);
      drawBadge(graphics, competitionFormat == 0 ? selected[1 - GameState.activeSide] : teamIds[selected[1 - GameState.activeSide]], 170, 50);
      drawBadgeFrame(graphics, 49, 50);
      drawBadgeFrame(graphics, 170, 50);
      for (int kitSide = 0; kitSide < 2; kitSide++) {
        drawText(graphics, textTable[75], 120 + (kitSide * 2 - 1) * 58, 98, 1, 2, 0);
        drawText(graphics, textTable[68 + ratingLevel(teamAttributes[kitSide ^ GameState.activeSide][6], 6)], 120 + (kitSide * 2 - 1) * 58, 118, 2, 2, 0);
        drawTextLines(wrapText(textTable[72 + ratingLevel(teamAttributes[kitSide ^ GameState.activeSide][7], 7)], 95), 120 + (kitSide * 2 - 1) * 58, 131, 10, 2, 0, -1, false, true);
      }

      graphics.setClip(0, 0, 240, 307);
      drawBeveledBox(5, 156, 225, 103, 4, 0xaffda2, false);
      drawBoxOutline(5, 156, 225, 103, 4, 0x88c376);
      graphics.setColor(0x88c376);
      graphics.drawLine(118, 156, 118, 263);
      graphics.drawLine(119, 156, 119, 263);
      int kitMarkerFrames = Actor.ui.sprite.getFrameCount(16);
      Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % kitMarkerFrames, 16, 152, 0, 0);
      Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 154, 0, 0);
      drawArrowPair(120, 154, 68, 1, 0);
      // kitChoice supplies two binary digits, and flip swaps which digit each side shows. For
      // kitChoice 2, the left side shows 0 and the right side shows 1.
      drawText(graphics, textTable[136 + (!flip ? kitChoice % 2 : kitChoice / 2)], 85, 160, 2, 18, 0);
      drawText(graphics, textTable[136 + (!flip ? kitChoice / 2 : kitChoice % 2)], 155, 160, 2, 18, 0);
      drawBanner(30, 200, 60, 40, 20, 0x7f00, 0x7f00, 1);
      drawBanner(150, 200, 60, 40, 20, 0x7f00, 0x7f00, 1);
      graphics.setClip(0, 0, 240, 307);
      Actor.kitFigure.visible = true;
      Actor.kitFigure.refresh();
      // swing runs 0..7 in steps of 50 frames. Values above 4 fold back (5→3, 6→2, 7→1) and mirror
      // the sprite, giving a swing from 0 up to 4 and back to 1.
      int swing = (blinkFrame + 200) % 400;
      if ((swing = swing / 50) > 4) {
        swing = 8 - swing;
        Actor.kitFigure.mirrored = true;
      } else {
        Actor.kitFigure.mirrored = false;
      }
      // The base frame 64 is used for 30 of every 37 frames, and 161 for the rest.
      Actor.kitFigure.setAnimation((blinkFrame % 37 < 30 ? 64 : 161) + swing, false);
      Actor.kitFigure.sprite.paintAnim(graphics, 60, 232, Actor.kitFigure.mirrored, Actor.kitFigure.frameIndex, Actor.kitFigure.frame, GameState.activeSide);
      // The opponent copy is drawn with the opposite mirroring and the opponent's side.
      Actor.kitFigure.sprite.paintAnim(graphics, 180, 232, !Actor.kitFigure.mirrored, Actor.kitFigure.frameIndex, Actor.kitFigure.frame, GameState.otherSide);
      drawBanner(textTable[15] + " - " + textTable[13], 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      drawHeader(textTable[3], true, true);
      redrawNeeded = false;
      handleInput();
      break;
    }

    case 112: {
      drawBackground();
      animTick++;
      byte bounce[] = {
          0, 1, 2, 1, 0, -1, -2, -1
      };
      drawHeader(textTable[197], false, true);
      drawBoxOutline(20, 83, 195, 120, 4, 0x88c376);
      drawBeveledBox(20, 83, 195, 120, 4, 0xaffda2, true);
      // The text shifts by -2..2 px, one step per 4 ticks, for a 32-tick cycle.
      drawText(textTable[409] + textTable[44 + competition] + textTable[410], 120 + bounce[(animTick / 4) % 8], 113, 20, 1, 2, 0, -1);
      handleInput();
      break;
    }

    case 105: {
      if (redrawNeeded) {
        drawBackground(!menuOverMatch, menuOverMatch);
        drawRain();
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
        drawBeveledBox(8, 46, 223, 83, 4, 0xffffff, true);
        drawBoxOutline(8, 46, 223, 83, 4, 0x88c376);
        graphics.setColor(0x88c376);
        graphics.fillRect(114, 46, 1, 87);
        graphics.fillRect(114, 87, 121, 4);
        drawBanner(29, 60, 64, 60, 10, 0x5a7936, 0x708b42, 2);
        int k2 = 0;
        int i4 = 0;
        setPanel(9, 53, 105, 62);
        for (int player = 0; player < 11; player++) {
          Unit unit;
          int role = (unit = GameState.teams[0].units[player]).role;
          // Halves the x range before projecting, so gridX 40 gives -16 + 28 = 12.
          int halfGridX = -16 + (unit.gridX + 16) / 2;
          projectPoint(-(halfGridX << 5), unit.gridY << 5);
          // The dot is drawn 3 px up and left of the projected point, so it is centred on it.
          if (GameState.homeTeam.units[player].status == 0)
            drawPlayerFigure(projectedX - 3, projectedY - 3, role, false);
        }

        drawBeveledBox(8, 167, 223, 83, 4, 0xaffda2, true);
        drawBoxOutline(8, 167, 223, 83, 4, 0x88c376);
      }
      int tacticsMarkerFrames = Actor.ui.sprite.getFrameCount(16);
      // Only the focused row is repainted unless a full redraw is pending.
      for (int tacticsRow = 0; tacticsRow < 2; tacticsRow++)
        if (redrawNeeded || tacticsRow == focusSlot) {
          int tacticsRowY = 189 + 39 * tacticsRow;
          if (tacticsRow == focusSlot)
            Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % tacticsMarkerFrames, 19, tacticsRowY, 0, 0);
          else
            Actor.ui.sprite.drawFrame(graphics, 15, 0, 19, tacticsRowY, 0, 0);
          Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, tacticsRowY + 2, 0, 0);
          if (tacticsRow == focusSlot)
            drawArrowPair(120, (tacticsRowY + lineHeights[1] / 2) - 2, 65, 1, 0);
          drawText(graphics, textTable[tacticsRow != 0 ? 12 : 11], 120, 176 + tacticsRow * 39, 1, 2, 0);
          drawText(graphics, tacticsRow != 0 ? textTable[140 + playStyle] : formationNames[0], 120, 198 + tacticsRow * 39, 1, 18, 0);
        }

      if (redrawNeeded) {
        drawMeter(130, 73, 1, upperMeterLevel);
        drawText(graphics, textTable[138], 173, 55, 1, 2, 0);
        drawText(graphics, "" + upperMeterLevel * 10, 214, 70, 1, 2, 0);
        drawMeter(130, 116, 0, lowerMeterLevel);
        drawText(graphics, textTable[139], 173, 98, 1, 2, 0);
        drawText(graphics, "" + lowerMeterLevel * 10, 214, 113, 1, 2, 0);
        drawHeader(textTable[148], true, !menuOverMatch);
        redrawNeeded = false;
      }
      drawBanner(textTable[17] + (menuOverMatch ? "" : " - " + textTable[13]), 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      handleInput();
      break;
    }

    case 108: {
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!menuOverMatch) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      optionLabels = new int[] {
          146, 147, 148, 0
      };
      drawOptionList(graphics, 38, 97, 4, focusSlot, optionLabels, 0);
      drawHeader(textTable[10], true, true);
      handleInput();
      break;
    }

    case 143: {
      bannerHintId = -1;
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!menuOverMatch) {
        graphics.setClip(0, 0, 240, 307);
      }
      drawBackground();
      graphics.setClip(0, 0, 240, 307);
      drawBoxFramed(6, 90, 225, 139, 4, 0xaffda2, false);
      drawBoxOutline(6, 90, 225, 139, 4, 0x88c376);
      if (!shootoutOnly)
        bannerHintId = 256;
      if (squadShown) {
        Actor.ui.sprite.drawFrame(graphics, 38, 0, 4, 79, 0, 0);
        drawText(graphics, sideTeamNames[squadPageSide], 120, 85, 1, 2, 0);
        drawTeamBadge(squadPageSide, 19, 83);
        drawArrowPair(135, 83, 72, 4, 0);
        // Row count is 14 minus the side's substitutionsLeft entry, which is 11 with the default 3. Rows
        // from 11 on use substituteRating and textTable[403] in place of unit data.
        int squadRowCount = 14 - substitutionsLeft[squadPageSide];
        scrollTicks++;
        // For the first 20 frames the board holds still. After that it scrolls up 1 px per frame,
        // and once its last row passes above y 92 it restarts from the bottom edge.
        if (scrollTicks < 20)
          listScrollY = 104;
        else
        {
          listScrollY--;
          if (listScrollY + squadRowCount * 13 < 92)
            listScrollY = 229 - lineHeights[2] - 2;
        }
        // Starts from the identity order 0..15 and applies up to three swaps. Each side has 6
        // substitutionHistory bytes: three left positions, then their partners three bytes later. A value
        // of -1 means the swap is unused.
        byte lineupOrder[] = new byte[16];
        for (int orderIndex = 0; orderIndex < 16; orderIndex++)
          lineupOrder[orderIndex] = (byte)orderIndex;

        for (int substitution = 0; substitution < 3; substitution++)
          if (substitutionHistory[6 * squadPageSide + substitution] != -1) {
            byte swapped = lineupOrder[substitutionHistory[6 * squadPageSide + substitution]];
            lineupOrder[substitutionHistory[6 * squadPageSide + substitution]] = lineupOrder[substitutionHistory[6 * squadPageSide + substitution + 3]];
            lineupOrder[substitutionHistory[6 * squadPageSide + substitution + 3]] = swapped;
          }

        int bestRow = 0;
        int bestRating = 0;
        int l13 = 0;
        int leadingSide;
        // On a tied score, teamA counts as the leading side.
        if (GameState.homeTeam.score >= GameState.awayTeam.score)
          leadingSide = 0;
        else
          leadingSide = 1;
        // find the highest value on the leading side
        for (int ratingRow = 0; ratingRow < squadSizes[squadPageSide]; ratingRow++)
          if ((ratingRow >= 11 ? substituteRating : GameState.teams[leadingSide].units[ratingRow].rating) >= bestRating) {
            bestRating = ratingRow >= 11 ? substituteRating : GameState.teams[leadingSide].units[ratingRow].rating;
            bestRow = ratingRow;
          }

        for (int squadRow = 0; squadRow < squadSizes[squadPageSide]; squadRow++) {
          // Only rows between y 100 and the bottom edge (229 minus the line height minus 2) are
          // drawn. With a 10 px font, that edge is 217.
          if (listScrollY + squadRow * 13 < 100 || listScrollY + squadRow * 13 > 229 - lineHeights[2] - 2)
            continue;
          // The marker is drawn only in the list of the leading side.
          if (squadRow == bestRow && leadingSide == squadPageSide)
            Actor.ui.sprite.drawFrame(graphics, 37, 0, 18, listScrollY + squadRow * 13 + 2, 0, 0);
          drawText(graphics, "" + (squadRow + 1), 30, listScrollY + squadRow * 13 + 3, 2, 1, 0);
          drawText(graphics, squadRow >= 11 ? textTable[403] : textTable[181 + GameState.teams[squadPageSide].units[squadRow].role], 50, listScrollY + squadRow * 13 + 3, 2, 1, 0);
          drawText(graphics, playerNames[squadPageSide][squadNameIds[squadPageSide][squadRow]], 130, listScrollY + squadRow * 13 + 3, 2, 2, 0);
          drawText(graphics, "" + (squadRow < 11 ? GameState.teams[squadPageSide].units[squadRow].rating : substituteRating) + textTable[404], 210, listScrollY + squadRow * 13 + 3, 2, 4, 0);
        }

      } else {
        int badgeTeam = mapOffsetY;
        Actor.ui.sprite.drawFrame(graphics, 39, 0, 0, 65, 0, 0);
        drawBadge(graphics, badgeTeam, 59, 69);
        drawText(graphics, teamNames[badgeTeam], 28, 68 + lineGaps[1], 1, 2, 0);
        badgeTeam = teamIds[selected[GameState.otherSide]];
        drawBadge(graphics, badgeTeam, 158, 69);
        drawText(graphics, teamNames[badgeTeam], 210, 68 + lineGaps[1], 1, 2, 0);
        drawText(graphics, "" + (flip ? GameState.homeTeam.score : GameState.awayTeam.score) + textTable[398] + (flip ? GameState.awayTeam.score : GameState.homeTeam.score), 119, 68 + lineGaps[1], 1, 2, 0);
        int summaryRowCount;
        // Gives 10 rows for matchPeriod 100, 110 when the combined score exceeds 100, and otherwise
        // one row per entry plus 10 stat rows. shootoutOnly mode drops the 10 stat rows.
        if (matchPeriod == 100)
          summaryRowCount = 10;
        else
        if (GameState.homeTeam.score + GameState.awayTeam.score > 100)
          summaryRowCount = 110;
        else
          summaryRowCount = 10 + goalCount;
        if (shootoutOnly)
          summaryRowCount -= 10;
        int goalRows = goalCount;
        scrollTicks++;
        if (scrollTicks < 20)
          listScrollY = 102;
        else
        {
          listScrollY--;
          if (listScrollY + summaryRowCount * 13 < 92)
            listScrollY = 229 - lineHeights[2] - 2;
        }
        for (int summaryRow = 0; summaryRow < summaryRowCount; summaryRow++) {
          // Rows below goalCount are event entries. Later rows are stats, indexed from zero by
          // statIndex.
          int statIndex = summaryRow - goalRows;
          if (listScrollY + summaryRow * 13 < 100 || listScrollY + summaryRow * 13 > 229 - lineHeights[2] - 2)
            continue;
          String rowText = textTable[224 + statIndex];
          graphics.setColor(0xffffff);
          graphics.fillRect(10, listScrollY + summaryRow * 13 - 1, 221, 9);
          if (summaryRow < goalRows) {
            rowText = "";
            // Entries take 6 bytes each. A prefix is added when bytes 0 and 2 differ.
            if (goalRecords[summaryRow * 6] != goalRecords[summaryRow * 6 + 2])
              rowText += textTable[383];
            // When byte 2 is 0, the card is found by matching byte 1 against byte 8 of each
            // 13-byte playerStats record. Otherwise byte 1 indexes playerNames[1] directly.
            if (goalRecords[summaryRow * 6 + 2] == 0) {
              for (int playerRecord = 0; playerRecord < 16; playerRecord++) {
                if (goalRecords[summaryRow * 6 + 1] != playerStats[0 + playerRecord * 13 + 8]) {
                  continue;
                }
                rowText += playerNames[0][playerRecord] + " ";
                break;
              }

            } else {
              rowText += playerNames[1][goalRecords[summaryRow * 6 + 1]] + " ";
            }
            // A byte 3 of -1 adds a fixed label, -2 adds nothing, and any other value is printed
            // followed by an apostrophe.
            if (goalRecords[summaryRow * 6 + 3] == -1)
              rowText += textTable[174];
            else
            if (goalRecords[summaryRow * 6 + 3] != -2)
              rowText += " " + goalRecords[summaryRow * 6 + 3] + "'";
          }
          if (summaryRow > goalRows - 1) {
            int activeValue = matchStats[GameState.activeSide][statIndex];
            int otherValue = matchStats[GameState.otherSide][statIndex];
            // Stats 8 and 9 are shown as integer percentages of stats 10 and 11, so 3 of 4 shows
            // 75. A zero divisor shows 0 rather than dividing.
            if (statIndex == 8 || statIndex == 9) {
              activeValue = matchStats[GameState.activeSide][statIndex + 2] != 0 ? (100 * matchStats[GameState.activeSide][statIndex]) / matchStats[GameState.activeSide][statIndex + 2] : 0;
              otherValue = matchStats[GameState.otherSide][statIndex + 2] != 0 ? (100 * matchStats[GameState.otherSide][statIndex]) / matchStats[GameState.otherSide][statIndex + 2] : 0;
            }
            drawText(graphics, "" + activeValue + (statIndex <= 7 ? " " : "%"), 20, listScrollY + summaryRow * 13, 2, 1, activeValue > otherValue ? 0 : 0);
            drawText(graphics, "" + otherValue + (statIndex <= 7 ? " " : "%"), 220, listScrollY + summaryRow * 13, 2, 4, activeValue < otherValue ? 0 : 0);
          }
          drawText(graphics, rowText, 120, listScrollY + summaryRow * 13, 2, 2, 0);
        }

      }
      drawBanner(textTable[bannerHintId != -1 ? bannerHintId : 13], 0, 269, 240, 15, 0x187b05);
      drawHeader(textTable[7], true, false);
      handleInput();
      break;
    }

    case 144:
    case 110:
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        drawBoxOutline(10, 157, 220, 98, 4, 0x88c376);
        drawBeveledBox(10, 157, 220, 98, 4, 0xaffda2, true);
        if (keyCode == 110) {
          if (focusSlot == 0) {
            drawText(graphics, textTable[212 + (competition > 2 ? 1 : 0) * 2], 120, 167, 2, 2, 0);
            drawText(graphics, textTable[216], 120, 185, 2, 2, 0);
            drawText(wrapText(coopFlag ?  textTable[222] :  textTable[217], 200), 120, 203, 9, 1, 2, 0, -1);
          }
          else
          if (hasSavedProgress && (level >= 0 && !coopFlag || coopFlag && competition == coopVariant)) {
            drawBadge(graphics, teamIds[selected[0]], 55, (176 + lineHeights[2] - lineGaps[2]) - 14);
            loadTeam(0, teamIds[selected[0]], 0);
            drawText(graphics, sideTeamNames[0], 92, 176, 2, 1, 0);
          } else {
            drawText(wrapText(textTable[213 + (competition > 2 ? 1 : 0) * 2], 200), 120, 207, 9, 1, 2, 0, -1);
          }
          optionLabels = new int[] {
              156, 157
          };
          drawHeader(textTable[157], true, level != -1 && hasSavedProgress || focusSlot == 0);
        } else {
          drawHeader(textTable[37], true, true);
          optionLabels = new int[] {
              21, 22
          };
          drawText(wrapText(textTable[221], 200), 120, 167, 9, 1, 2, 0, -1);
        }
        redrawNeeded = false;
      }
      drawOptionList(graphics, 40, 83, 2, focusSlot, optionLabels, 0);
      handleInput();
      break;

    case 106: {
      bannerHintId = -1;
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!menuOverMatch) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      graphics.setClip(0, 0, 240, 307);
      drawBoxOutline(6, 90, 225, 139, 4, 0x88c376);
      drawBeveledBox(6, 90, 225, 139, 4, 0xaffda2, true);
      if (!shootoutOnly)
        bannerHintId = 256;
      if (squadShown) {
        Actor.ui.sprite.drawFrame(graphics, 38, 0, 4, 79, 0, 0);
        drawText(graphics, sideTeamNames[squadPageSide], 120, 85, 1, 2, 0);
        drawTeamBadge(squadPageSide, 19, 83);
        drawArrowPair(135, 83, 72, 4, 0);
        int squadRows = 14 - substitutionsLeft[squadPageSide];
        scrollTicks++;
        if (scrollTicks < 20)
          listScrollY = 104;
        else
        {
          listScrollY--;
          if (listScrollY + squadRows * 13 < 92)
            listScrollY = 229 - lineHeights[2] - 2;
        }
        byte squadOrder[] = new byte[16];
        for (int orderSlot = 0; orderSlot < 16; orderSlot++)
          squadOrder[orderSlot] = (byte)orderSlot;

        for (int swapIndex = 0; swapIndex < 3; swapIndex++)
          if (substitutionHistory[6 * squadPageSide + swapIndex] != -1) {
            byte swappedEntry = squadOrder[substitutionHistory[6 * squadPageSide + swapIndex]];
            squadOrder[substitutionHistory[6 * squadPageSide + swapIndex]] = squadOrder[substitutionHistory[6 * squadPageSide + swapIndex + 3]];
            squadOrder[substitutionHistory[6 * squadPageSide + swapIndex + 3]] = swappedEntry;
          }

        for (int squadListRow = 0; squadListRow < squadRows; squadListRow++) {
          if (listScrollY + squadListRow * 13 < 100 || listScrollY + squadListRow * 13 > 229 - lineHeights[2] - 2)
            continue;
          drawText(graphics, "" + (squadListRow + 1), 30, listScrollY + squadListRow * 13 + 3, 2, 1, 0);
          drawText(graphics, squadListRow >= 11 ? textTable[403] : textTable[181 + GameState.teams[squadPageSide].units[squadListRow].role], 50, listScrollY + squadListRow * 13 + 3, 2, 1, 0);
          drawText(graphics, playerNames[squadPageSide][squadOrder[squadListRow]], 130, listScrollY + squadListRow * 13 + 3, 2, 2, 0);
          drawText(graphics, "" + (squadListRow < 11 ? GameState.teams[squadPageSide].units[squadListRow].rating : substituteRating) + textTable[404], 210, listScrollY + squadListRow * 13 + 3, 2, 4, 0);
        }

      } else {
        int sideTeam = competitionFormat == 0 ? selected[GameState.activeSide] : teamIds[selected[GameState.activeSide]];
        Actor.ui.sprite.drawFrame(graphics, 39, 0, 0, 63, 0, 0);
        drawBadge(graphics, sideTeam, 60, 67);
        drawBadgeFrame(graphics, 60, 67);
        drawText(graphics, teamNames[sideTeam], 17, 68 + lineGaps[1] - 2, 1, 1, 0);
        sideTeam = competitionFormat == 0 ? selected[GameState.otherSide] : teamIds[selected[GameState.otherSide]];
        drawBadge(graphics, sideTeam, 159, 67);
        drawBadgeFrame(graphics, 159, 67);
        drawText(graphics, teamNames[sideTeam], 223, 68 + lineGaps[1] - 2, 1, 4, 0);
        drawText(graphics, "" + (flip ? GameState.homeTeam.score : GameState.awayTeam.score) + textTable[398] + (flip ? GameState.awayTeam.score : GameState.homeTeam.score), 119, 68 + lineGaps[1] - 2, 1, 2, 0);
        int rows;
        if (matchPeriod == 100)
          rows = 10;
        else
        if (GameState.homeTeam.score + GameState.awayTeam.score > 100)
          rows = 110;
        else
          rows = 10 + goalCount;
        if (shootoutOnly)
          rows -= 10;
        int goalEntries = goalCount;
        scrollTicks++;
        if (scrollTicks < 20)
          listScrollY = 102;
        else
        {
          listScrollY--;
          if (listScrollY + rows * 13 < 92)
            listScrollY = 229 - lineHeights[2] - 2;
        }
        for (int boardRow = 0; boardRow < rows; boardRow++) {
          // Stat rows index from zero once the entry rows are used up.
          int statRow = boardRow - goalEntries;
          if (listScrollY + boardRow * 13 < 100 || listScrollY + boardRow * 13 > 229 - lineHeights[2] - 2)
            continue;
          String lineText = textTable[224 + statRow];
          graphics.setColor(0xffffff);
          graphics.fillRect(10, listScrollY + boardRow * 13 - 1, 221, 9);
          if (boardRow < goalEntries) {
            lineText = "";
            if (goalRecords[boardRow * 6] != goalRecords[boardRow * 6 + 2])
              lineText += textTable[383];
            if (goalRecords[boardRow * 6 + 2] == 0) {
              for (int recordIndex = 0; recordIndex < 16; recordIndex++) {
                if (goalRecords[boardRow * 6 + 1] != playerStats[0 + recordIndex * 13 + 8]) {
                  continue;
                }
                lineText += playerNames[0][recordIndex] + " ";
                break;
              }

            } else {
              lineText += playerNames[1][goalRecords[boardRow * 6 + 1]] + " ";
            }
            if (goalRecords[boardRow * 6 + 3] == -1)
              lineText += textTable[174];
            else
            if (goalRecords[boardRow * 6 + 3] != -2)
              lineText += " " + goalRecords[boardRow * 6 + 3] + "'";
          }
          if (boardRow > goalEntries - 1) {
            int ownValue = matchStats[GameState.activeSide][statRow];
            int opponentValue = matchStats[GameState.otherSide][statRow];
            if (statRow == 8 || statRow == 9) {
              // Same percentage rule as the other board: stat 8 or 9 over stat 10 or 11, and 0
              // when the divisor is 0.
              ownValue = matchStats[GameState.activeSide][statRow + 2] != 0 ? (100 * matchStats[GameState.activeSide][statRow]) / matchStats[GameState.activeSide][statRow + 2] : 0;
              opponentValue = matchStats[GameState.otherSide][statRow + 2] != 0 ? (100 * matchStats[GameState.otherSide][statRow]) / matchStats[GameState.otherSide][statRow + 2] : 0;
            }
            // A last argument of 1 marks whichever side has the higher value.
            drawText(graphics, "" + ownValue + (statRow <= 7 ? " " : " %"), 20, listScrollY + boardRow * 13, 2, 1, ownValue > opponentValue ? 1 : 0);
            drawText(graphics, "" + opponentValue + (statRow <= 7 ? " " : " %"), 220, listScrollY + boardRow * 13, 2, 4, ownValue < opponentValue ? 1 : 0);
          }
          drawText(graphics, lineText, 120, listScrollY + boardRow * 13, 2, 2, 0);
        }

      }
      drawBanner(textTable[bannerHintId != -1 ? bannerHintId : 13], 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      drawHeader(textTable[7], false, true);
      handleInput();
      break;
    }

    case 142: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      }
      drawBoxFramed(6, 60, 225, 190, 4, 0xaffda2, false);
      drawBoxOutline(6, 60, 225, 190, 4, 0x88c376);
      Actor.ui.sprite.drawFrame(graphics, 38, 0, 4, 52, 0, 0);
      drawArrowPair(120, 57, 103, 1, 0);
      drawText(graphics, textTable[423], 120, 58, 1, 2, 0);
      for (int levelRow = 0; levelRow < 5; levelRow++) {
        // Pages show five levels each, and nothing past level index 40 is listed.
        if (focusSlot * 5 + levelRow > 40)
          break;
        int labelWidth = measureText(textTable[424] + " " + (focusSlot * 5 + levelRow + 1), 1) + 4;
        drawText(graphics, textTable[424] + " " + (focusSlot * 5 + levelRow + 1), 14, 89 + 34 * levelRow, 1, 1, focusSlot * 5 + levelRow == level ? 1 : 0);
        // Centres the score between the end of the label and x 174. A label 60 px wide gives (174
        // - 74) / 2 + 74 = 124.
        int scoreX = 174 - (14 + labelWidth);
        scoreX = scoreX / 2;
        scoreX += 14 + labelWidth;
        String scoreText = textTable[398];
        // Only levels before the current one show their scores, which take two careerScores bytes
        // per level.
        if (focusSlot * 5 + levelRow < level)
          scoreText = "" + careerScores[focusSlot * 2 * 5 + 2 * levelRow] + " " + textTable[398] + " " + careerScores[focusSlot * 2 * 5 + 2 * levelRow + 1];
        drawText(graphics, scoreText, scoreX, 89 + 34 * levelRow, 1, 2, focusSlot * 5 + levelRow == level ? 1 : 0);
        drawFramedBadge(graphics, teamIds[focusSlot * 5 + levelRow], 174, 89 + 34 * levelRow - 3);
        drawText(graphics, teamNames[teamIds[focusSlot * 5 + levelRow]], 204, 89 + 34 * levelRow, 1, 1, focusSlot * 5 + levelRow == level ? 1 : 0);
      }

      handleInput();
      drawHeader(textTable[40], true, false);
      break;
    }

    case 109: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      }
      statComparisonBits = 0;
      drawSquadScreen();
      if (redrawNeeded) {
        drawHeader(textTable[9], true, true);
        redrawNeeded = false;
      }
      handleInput();
      break;
    }

    case 139: {
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      graphics.setClip(0, 0, 240, 307);
      drawBackground();
      optionLabels = new int[] {
          194, 195
      };
      drawOptionList(graphics, 38, 97, 2, focusSlot, optionLabels, 0);
      drawHeader(textTable[432], false, true);
      drawBoxOutline(10, 157, 220, 98, 4, 0x88c376);
      drawBeveledBox(10, 157, 220, 98, 4, 0xaffda2, true);
      drawText(wrapText(textTable[417], 200), 120, 203, 9, 1, 2, 0, -1);
      handleInput();
      break;
    }

    case 140: {
      handleInput();
      break;
    }

    case 119: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        drawHeader(textTable[32], true, false);
        redrawNeeded = false;
      }
      drawMessage(textTable[273]);
      handleInput();
      break;
    }

    case 111:
    case 122: {
      handleInput();
      break;
    }

    case 50: {
      playEvents();
      // A pending restart is consumed once and then cleared.
      if (particleResetNeeded)
      {
        initParticles();
        particleResetNeeded = false;
      }
      if (weather == 2)
        drawRain();
      else
      if (weather == 1)
        drawSnow();
      if (isKeyPressed(256))
        replayPlaying = !replayPlaying;
      // Leaving the replay skips drawing for this frame. blinkFrame still advances after the
      // switch.
      if (isKeyPressed(4096) || replayPos == replayEnd && isKeyPressed(256)) {
        replayPlaying = true;
        fullRedraw = true;
        GameState.replayFinished = true;
        setState(4);
        break;
      }
      int controlsY = (307 - lineHeights[2]) - 2;
      drawSoftKeys(179, false);
      if (blinkFrame % 10 < 5)
        drawText(graphics, "R", 5, 12, 0, 17, 0);
      for (int arrowSide = 0; arrowSide < 2; arrowSide++) {
        // An arrow lights while its key is pressed or held, and lighting it clears replayPlaying.
        if ((isKeyPressed(64) || isKeyDown(64)) && arrowSide == 0 || (isKeyPressed(4) || isKeyDown(4)) && arrowSide == 1) {
          graphics.setColor(251, 207, 2);
          replayPlaying = false;
        } else {
          graphics.setColor(0xffffff);
        }
        drawText(graphics, arrowSide != 0 ? "6" : "4", (arrowSide != 0 ? 75 : 3) + leftMargin, 299, 2, 9, 0);
        graphics.setClip(0, 0, 240, 307);
        graphics.fillTriangle((arrowSide != 0 ? 64 : 21) + leftMargin, controlsY - 6, (arrowSide != 0 ? 72 : 13) + leftMargin, (controlsY + 4) - 6, (arrowSide != 0 ? 64 : 21) + leftMargin, controlsY + 4 + 4 - 6);
      }

      graphics.setColor(0xffffff);
      graphics.drawRect(24 + leftMargin, controlsY + 1 - 6, 36, 5);
      graphics.setColor(228, 140, 6);
      // Replay positions wrap at 2580, so a position below replayStart has wrapped and gets 2580 added.
      // With replayStart 2500, replayPos 20 and replayEnd 100, progress is 100 of 180 and the bar is 35 *
      // 100 / 180 = 19 px wide out of 35.
      int progress = replayPos - replayStart;
      int span = replayEnd - replayStart;
      if (progress < 0)
        progress = replayPos + 2580 - replayStart;
      // A range that ends at or before its start is also treated as wrapped. Without this, span
      // could be zero and the width division below would fail.
      if (span <= 0)
        span = replayEnd + 2580 - replayStart;
      graphics.fillRect(25 + leftMargin, controlsY + 2 - 6, (35 * progress) / span, 4);
      graphics.setColor(0xff0000);
      // At the end position a solid square is drawn. Otherwise the blinking symbol depends on
      // replayPlaying.
      if (replayPos == replayEnd) {
        graphics.fillRect(90 + leftMargin, controlsY + 1 - 6, 8, 8);
      } else
      if (blinkFrame % 10 < 5) {
        if (replayPlaying) {
          graphics.fillRect(90 + leftMargin, controlsY + 1 - 6, 4, 8);
          graphics.fillRect(96 + leftMargin, controlsY + 1 - 6, 4, 8);
        } else {
          graphics.fillTriangle(91 + leftMargin, controlsY - 6, 99 + leftMargin, (controlsY + 4) - 6, 91 + leftMargin, controlsY + 4 + 4 - 6);
        }
      }
      drawText(graphics, "5", 105 + leftMargin, 299, 2, 9, 0);
      break;
    }

    case 141: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
        }
      }
      drawBackground();
      // The list grows with level: 3 entries at level 0, 4 entries, and 5 on multiples of 5.
      if (level == 0) {
        optionLabels = new int[] {
            39, 40, 43
        };
      } else {
        if (level % 5 != 0)
          optionLabels = new int[] {
              39, 40, 43, 41
          };
        else
          optionLabels = new int[] {
              39, 40, 43, 41, 42
          };
      }
      drawOptionList(graphics, 32, 48, optionLabels.length, focusSlot, optionLabels, 0);
      drawBoxFramed(6, 200, 225, 40, 4, 0xaffda2, false);
      drawBoxOutline(6, 200, 225, 40, 4, 0x88c376);
      drawText(textTable[418 + focusSlot], 120, 210, 9, 1, 2, 0, -1);
      if (redrawNeeded)
        redrawNeeded = false;
      drawHeader(textTable[36], true, true);
      drawBanner(textTable[242], 0, 269, 240, 15, 0x187b05);
      handleInput();
      break;
    }

    case 132: {
      int command = 0;
      if (isKeyPressed(8448))
        command = 25;
      else
      if (isKeyPressed(1))
        command = 21;
      else
      if (isKeyPressed(16))
        command = 32;
      else
      if (isKeyPressed(64))
        command = 23;
      else
      if (isKeyPressed(4))
        command = 24;
      else
      if (isKeyPressed(4096))
        command = 26;
      // Key bits become Hud command ids, with 0 when none is pressed. A handled command returns to
      // screen 101 with the fade reset.
      if (Hud.handleCommand(command)) {
        menuAfterLoad = 101;
        setState(5);
        changeMode(101);
      }
      Hud.drawHud(graphics);
      break;
    }

    case 113: {
      graphics.setClip(0, 0, 240, 307);
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      drawBackground();
      if (teamUnlocked && unlockEarned) {
        String unlockText = wrapText(textTable[303], 179);
        countLines(unlockText);
        drawBoxOutline(20, 92, 195, 122, 4, 0x88c376);
        drawBeveledBox(20, 102, 195, 112, 4, 0xaffda2, true);
        drawLabeledButton(17, 92, textTable[196], 1, 0, 2, true);
        drawTextLines(unlockText, 120, 157 - (countLines(unlockText) * lineHeights[2]) / 2, lineHeights[2], 2, 0, -1, false, true);
        graphics.setClip(0, 0, 240, 307);
        loadTeam(1, unlockedTeam, 0);
        // Width of the flag plus the name. Both are centred as one block across the 240 px screen.
        int blockWidth = 21 + measureText(sideTeamNames[1], 2) + 4 + 2;
        blockWidth += 6;
        int k2 = 0;
        drawText(graphics, sideTeamNames[1], (240 + blockWidth >>1) - 2, 196, 2, 20, 0);
        drawFramedBadge(graphics, unlockedTeam, (240 - blockWidth >> 1) + 4, 189);
      } else {
        drawTicker();
      }
      drawHeader(textTable[196], false, true);
      handleInput();
      break;
    }

    case 121: {
      if (redrawNeeded) {
        redrawNeeded = false;
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
        drawHeader(textTable[58], true, false);
      }
      drawMessage(textTable[302]);
      handleInput();
      break;
    }

    case 123: {
      graphics.setClip(0, 0, 240, 307);
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
        drawBackground();
        Object obj = null;
        String pageText;
        if (!toggleState && !careerIntro)
          pageText = textTable[265 + infoTextOffset];
        else
          pageText = textTable[265 + infoTextOffset + (competition != 4 ? competition : competition - 1)];
        String fittedText = fitText(pageText, 10 + (!toggleState && !careerIntro ? 5 : 18), 223);
        int lines = countLines(fittedText);
        int textTop = 155 - (lines * lineHeights[2]) / 2;
        int boxHeight = lines * lineHeights[2] + 10;
        // This always works out to 10, because boxHeight is lines * height + 10. The box therefore starts
        // 10 px above the text, which is centred on y 155.
        int boxMargin = (boxHeight - (lines * lineHeights[2] - 10)) / 2;
        drawBoxOutline(10, textTop - boxMargin, 215, boxHeight, 4, 0x88c376);
        drawBeveledBox(10, textTop - boxMargin, 215, boxHeight, 4, 0xaffda2, true);
        if (!toggleState && !careerIntro)
          drawTextLines(textTable[265 + infoTextOffset], 120, textTop, lineHeights[1], 3, 0, -1, false, true);
        else
          drawTextLines(fittedText, 10 + (!toggleState && !careerIntro ? 5 : 18), textTop, lineHeights[2], 1, 0, -1, false, true);
        drawHeader(textTable[262 + (!toggleState && !careerIntro ? 0 : 1)], true, true);
      }
      if (isKeyPressed(8448))
        changeMode(!toggleState && !careerIntro ? 122 : 102);
      else
      if (isKeyPressed(4096))
        changeMode(returnScreen);
      break;
    }

    case 102: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      }
      // Only two settings rows appear outside layout 0, and also when returnScreen is 120.
      int size = competitionFormat != 0 ? 2 : 9;
      if (returnScreen == 120)
        size = 2;
      optionLabels = new int[] {
          80, 81, 82, 83, 84, 85, 86, 87, 88
      };
      // Centres the panel. Nine rows start at y 36, and two rows start at y 103.
      int settingsTop = 131 - ((size + 1) * 19) / 2;
      if (redrawNeeded) {
        drawBeveledBox(8, settingsTop, 223, size * 23 + 8, 3, 0xaffda2, true);
        drawBoxOutline(8, settingsTop, 223, size * 23 + 8, 3, 0x88c376);
      }
      int settingsMarkerFrames = Actor.ui.sprite.getFrameCount(16);
      for (int settingRow = 0; settingRow < size; settingRow++)
        if (redrawNeeded || settingRow == focusSlot) {
          int settingY = settingsTop + 11 + settingRow * 23;
          if (settingRow == focusSlot)
            Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % settingsMarkerFrames, 18, settingY, 0, 0);
          else
            Actor.ui.sprite.drawFrame(graphics, 15, 0, 18, settingY, 0, 0);
          Actor.ui.sprite.drawFrame(graphics, 13, 0, 119, settingY + 2, 0, 0);
          if (settingRow == focusSlot)
            drawArrowPair(165, settingY + 4, 48, 1, 0);
          int settingTextY = (settingY + lineHeights[1] / 2) + 2;
          drawText(graphics, textTable[optionLabels[settingRow]], 23, settingTextY + 1, 1, 17, settingRow != focusSlot ? 0 : 0);
          String settingValue = "";
          // Layout 5 forces difficultyLevel to 0 on every paint.
          if (competitionFormat == 5)
            difficultyLevel = 0;
          switch (settingRow) {
          case 0:
            settingValue = matchMinutes[matchLengthIndex] + " " + textTable[66];
            break;

          case 1:
            settingValue = textTable[99 + difficultyLevel];
            break;

          case 2:
            settingValue = textTable[194 + deathTicks];
            break;

          case 3:
            // venue 6, weather 3, difficulty2 2, botCount 4 and ballType 5 all show the
            // shared textTable[89] label. These match the field initialisers.
            settingValue = textTable[venue != 6 ? 90 + venue : 89];
            break;

          case 4:
            settingValue = textTable[weather != 3 ? 105 + weather : 89];
            break;

          case 5:
            settingValue = textTable[difficulty2 != 2 ? 108 + difficulty2 : 89];
            break;

          case 6:
            settingValue = textTable[botCount != 4 ? 110 + botCount : 89];
            break;

          case 7:
            settingValue = textTable[209 + (musicOn ? 0 : 1)];
            break;

          case 8:
            if (ballType == 4)
              settingValue = textTable[112];
            else
              settingValue = textTable[ballType != 5 ? 114 + ballType : 89];
            break;
          }
          drawText(graphics, settingValue, 166, settingTextY + 1, 1, 18, 0);
        }

      if (returnScreen != 120)
        drawBanner(textTable[16], 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      if (redrawNeeded) {
        drawHeader(textTable[1], true, returnScreen != 120);
        redrawNeeded = false;
      }
      // In layout 5 the last row cannot take focus.
      focusSlot = stepIndex(1, 16, focusSlot, competitionFormat != 5 ? size : size - 1, true);
      // matchLengthIndex is stepped by a separate check, and the rest form one chain keyed on the
      // focused row.
      if (focusSlot == 0)
        matchLengthIndex = stepIndex(64, 4, matchLengthIndex, 5, false);
      if (focusSlot == 1)
        difficultyLevel = stepIndex(64, 4, difficultyLevel, 6, false);
      else
      if (focusSlot == 2)
        deathTicks = stepIndex(64, 4, deathTicks, 2, false);
      else
      if (focusSlot == 3)
        venue = stepIndex(64, 4, venue, 7, false);
      else
      if (focusSlot == 4)
        weather = stepIndex(64, 4, weather, 4, true);
      else
      if (focusSlot == 5)
        difficulty2 = stepIndex(64, 4, difficulty2, 3, false);
      else
      if (focusSlot == 6)
        botCount = stepIndex(64, 4, botCount, 5, false);
      else
      if (focusSlot == 7) {
        // The same key pair that steps the other values toggles musicOn.
        if (isKeyPressed(64) || isKeyPressed(4))
          musicOn = !musicOn;
      } else
      if (focusSlot == 8)
        ballType = stepIndex(64, 4, ballType, 6, false);
      handleInput();
      break;
    }

    case 120: {
      if (redrawNeeded) {
        drawBackground(!menuOverMatch, menuOverMatch);
        drawRain();
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      // When matchType is 2 or 6, the list uses labels three further on and has only one toggle row.
      int drillOptions = matchType == 2 || matchType == 6 ? 1 : 0;
      int size = menuOverMatch ? (drillOptions != 0 ? 2 : 5) : 6;
      optionLabels = new int[size];
      for (int labelIndex = 0; labelIndex < size; labelIndex++)
        optionLabels[labelIndex] = 54 + labelIndex + (drillOptions != 0 ? 3 : 0);

      // Centres the list. Six rows start at y 64.
      int optionsTop = 133 - (size * 23) / 2;
      if (redrawNeeded) {
        drawBoxOutline(8, optionsTop, 219, size * 23 + 8, 4, 0x88c376);
        drawBeveledBox(8, optionsTop, 219, size * 23 + 8, 4, 0xffffff, true);
      }
      int optionsMarkerFrames = Actor.ui.sprite.getFrameCount(16);
      for (int optionRow = 0; optionRow < size; optionRow++)
        if (redrawNeeded || optionRow == focusSlot) {
          int optionY = optionsTop + 11 + optionRow * 23;
          if (optionRow == focusSlot)
            Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % optionsMarkerFrames, 16, optionY, 0, 0);
          else
            Actor.ui.sprite.drawFrame(graphics, 15, 0, 16, optionY, 0, 0);
          if (optionRow < (drillOptions != 0 ? 1 : 4)) {
            Actor.ui.sprite.drawFrame(graphics, 12, 0, 129, optionY + 2, 0, 0);
            if (optionRow == focusSlot)
              drawArrowPair(168, optionY + 4, 42, 1, 0);
          }
          optionY += 8;
          drawText(graphics, textTable[optionLabels[optionRow]], 20, optionY + 1, 1, 17, optionRow != focusSlot ? 0 : 0);
          if (optionRow < (drillOptions != 0 ? 1 : 4)) {
            boolean toggleOn = optionRow == 0 && (drillOptions != 0 ? soundOn : musicOn) || optionRow == 1 && secondToggleOn || optionRow == 2 && radarOn || optionRow == 3 && soundOn;
            drawText(graphics, textTable[209 + (toggleOn ? 0 : 1)], 168, optionY + 1, 1, 18, 0);
          }
        }

      if (redrawNeeded) {
        // The last argument is true only while focus is past the toggle rows.
        drawHeader(textTable[30], true, focusSlot > (drillOptions != 0 ? 0 : 3) + 0);
        redrawNeeded = false;
      }
      handleInput();
      break;
    }

    case 125: {
      graphics.setClip(0, 0, 240, 307);
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch)
          drawBackground();
      }
      drawBoxOutline(10, 66, 216, 173, 4, 0x88c376);
      drawBeveledBox(10, 66, 216, 147, 4, 0xaffda2, true);
      int l7 = 0;
      drawLabeledButton(18, 219, textTable[44 + focusSlot], 2, 0, 2, true);
      drawArrowPair(120, 223, 72, 1, 0);
      listScrollY = 88;
      // trophies uses two bytes per slot: a filled marker equal to 1, then a flag id.
      int notWon = trophies[focusSlot * 2] == 1 ? 0 : 1;
      if (notWon == 1) {
        graphics.setColor(0xffffff);
        String notWonText = wrapText(textTable[211], 204);
        drawText(notWonText, 120, 76, 10, 1, 2, 0, -1);
      } else {
        loadTeam(0, trophies[focusSlot * 2 + 1], 0);
        String winnerText = sideTeamNames[0] + " " + textTable[65];
        drawBadge(graphics, trophies[focusSlot * 2 + 1], 109, 76);
        drawText(graphics, winnerText, 120, 94, 1, 2, 0);
      }
      drawOverlay(notWon);
      if (isKeyPressed(64) || isKeyPressed(4)) {
        focusSlot = stepIndex(64, 4, focusSlot, 5, true);
        loadTeam(0, trophies[focusSlot * 2 + 1], 0);
      }
      if (redrawNeeded) {
        drawHeader(textTable[58], true, false);
        redrawNeeded = false;
      }
      handleInput();
      break;
    }

    case 51:
      if (redrawNeeded) {
        drawBackground(!menuOverMatch, menuOverMatch);
        drawRain();
        statComparisonBits = 0;
        // one bit per stat where the compared side is higher
        if (selectedIndex != -1) {
          // playerStats holds 13 bytes per entry, so entry 3 starts at byte 39.
          int focusedBase = 0 + focusSlot * 13;
          int comparedBase = 0 + selectedIndex * 13;
          for (int chartStat = 0; chartStat < 6; chartStat++)
            if (playerStats[focusedBase + playerChartIndices[chartStat]] < playerStats[comparedBase + playerChartIndices[chartStat]])
              statComparisonBits |= 1 << chartStat;
        }
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawSquadScreen();
      if (redrawNeeded) {
        drawHeader(textTable[11], true, !menuOverMatch);
        redrawNeeded = false;
      }
      handleInput();
      break;

    case 107:
      // Rewinds the replay to replayStart and plays it from there.
      fullRedraw = true;
      replayPos = replayStart;
      changeMode(50);
      break;

    case 114:
    case 126:
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      bannerHintId = -1;
      drawBackground();
      // Screen 126 never shows the promotion screen.
      if (statsPage > 0 && (level > 0 || secondLeg))
        drawStatList();
      else
      if (level >= 3 && competitionFormat != 2 && keyCode != 126)
        drawBracketTree();
      else
        drawRankingList();
      drawBanner(textTable[13] + "   " + (bannerHintId != -1 ? textTable[bannerHintId] : ""), 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      drawHeader(textTable[5 + (competition <= 2 ? 0 : 1)], keyCode == 114, true);
      handleInput();
      break;

    case 115:
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!menuOverMatch) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawFixtureList();
      drawBanner(textTable[13], 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      drawHeader(textTable[8], false, true);
      handleInput();
      break;

    case 116:
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!menuOverMatch) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawFixtureList();
      drawHeader(textTable[5 + (competition <= 2 ? 0 : 1)], true, true);
      handleInput();
      break;

    case 124:
      // The tutorial repaints its background every frame, not just on redraw.
      if (menuOverReplay) {
        redrawEvents();
        drawBackground(true, true);
      } else
      if (redrawNeeded) {
        drawBackground(!menuOverMatch, menuOverMatch);
        drawRain();
        redrawNeeded = false;
        if (!menuOverMatch)
          drawBackground();
      }
      drawHeader(textTable[154 + quitChoice], false, true);
      optionLabels = new int[] {
          194, 195
      };
      drawOptionList(graphics, 38, 97, 2, focusSlot, optionLabels, 0);
      handleInput();
      break;

    case 129: {
      int firstLabel = competitionList == 0 ? 44 : 47;
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        // Only competitionList 0 or 1 sets a new list, and the list is drawn only on full redraws.
        if (competitionList == 0)
          optionLabels = new int[] {
              firstLabel, firstLabel + 1, firstLabel + 2
          };
        else
        if (competitionList == 1)
          optionLabels = new int[] {
              firstLabel, firstLabel + 1
          };
        drawOptionList(graphics, 32, 102, optionLabels.length, focusSlot, optionLabels, 0);
      }
      drawHeader(textTable[25 + competitionList], true, true);
      handleInput();
      break;
    }

    case 137:
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!menuOverMatch) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        drawHeader(textTable[35], true, true);
        redrawNeeded = false;
      }
      optionLabels = new int[] {
          25, 26, 28
      };
      drawOptionList(graphics, 32, 102, optionLabels.length, focusSlot, optionLabels, 0);
      drawBanner(textTable[14], 0, 269, 240, lineHeights[2] + 5, 0x187b05);
      handleInput();
      break;

    case 400:
      drawNameEntry();
      handleInput();
      break;

    case 401:
      drawCursorPanel();
      break;
    }
    // Advances once per paint and drives every blink and animation cycle above.
    blinkFrame++;
  }

    /**
     * Switches to a new screen mode and clears per-screen state. keyCode is set before any branch,
     * so the recursive calls from mode 140 run this reset again for 141 or 123.
     */
    public static void changeMode(final int screen) {
        // The scroll reset is skipped when either the old or the new mode is 3.
        if (keyCode != 3 && screen != 3) { resetScroll(); }
        // Leaving mode 103 puts the cursor back at 5,5 and the board size index back at 2.
        if (keyCode == 103) { scrollWrapped = false; picksComplete = false; upperMeterLevel = 5; lowerMeterLevel = 5; playStyle = 2; }
        keyCode = screen; redrawNeeded = true; markedSlot = 0; focusSlot = 0; blinkFrame = 0; listRow = 0; firstIndex = 0;
        tickerX = 176; listScrollY = 152; animTick = 0; firstVisibleRow = 0;
        // slotTeamNames survives only when entering 103 or while competitionFormat is 5.
        if (keyCode != 103 && competitionFormat != 5) slotTeamNames = null;

        if (screen == 103) {
            if (competitionFormat != 0) {
                filledSlots = 0;
                // Icon slots become -1 and activeCell -2, except under competition 8 past level 0.
                // activeCell is set inside the loop, so an empty teamIds leaves it unchanged.
                if (competition == 8 && level == 0 || competition != 8) { for (int i = 0; i < teamIds.length; i++) { teamIds[i] = -1; activeCell = -2; } }
            }
            groupsDrawn = false;
            pickerRow = 0;
            // These branches set the column window. Variants not listed here keep the previous
            // pickerCol and colTo.
            if (competitionFormat == 0) {
                pickerCol = 0;
                colTo = extended ? 39 : 31;
            } else if (competition == 2 || competition == 4 || competition == 8) {
                pickerCol = 16;
                colTo = 31;
            } else if (competition == 0 || competition == 3) {
                pickerCol = 40;
                colTo = 55;
            } else if (competition == 1) {
                pickerCol = 0;
                colTo = 7;
            }
            pickerStartCol = pickerCol;
            colFrom = pickerCol;
            pickingSide = 0;
            // Both selected slots start on the teamGrid entry at row 0 and the start column.
            selected[0] = selected[1] = teamGrid[pickerRow][pickerCol];
            loadTeam(pickingSide, selected[0], 0);
            return;
        }
        if (screen == 140) {
            // If careerSaved is set after the save, the slot is reloaded and the mode moves to 141.
            // Otherwise a fresh run starts at difficulty 0 in mode 123.
            syncProgressRecord(false, "cl_sav" + competition);
            if (careerSaved) { syncSaveRecord(false, "cl_sav" + competition); changeMode(141); return; }
            difficultyLevel = 0; careerIntro = true; infoTextOffset = -1; changeMode(123); return; }
        if (screen == 124 || screen == 53 || screen == 139) { focusSlot = 1; return; }
        if (screen == 106) {
            scrollTicks = 0;
            // homeGoals and awayGoals count this match's goals only (playMatch adds them up)
            homeGoals = awayGoals = 0;
            // goalRecords holds 6-byte records. Only records whose bytes 0 and 2 match and whose bytes
            // 1 and 5 are below 11 count. Byte 0 of 0 means player A. Byte 5 of -1 or 0 means no
            // assisting unit.
            for (int i = 0, n = goalCount; i < n; i++) {
                if (goalRecords[i * 6] == goalRecords[i * 6 + 2]) {
                    if (goalRecords[i * 6 + 1] < 11 && goalRecords[i * 6 + 5] < 11) {
                        if (goalRecords[i * 6] == 0) {
                            if (competitionFormat != 0) { homeGoals++; squadGoals[goalRecords[i * 6 + 1]]++; if (goalRecords[i * 6 + 5] != -1 && goalRecords[i * 6 + 5] != 0) { squadAssists[goalRecords[i * 6 + 5]]++; } }
                            GameState.homeTeam.units[goalRecords[i * 6 + 1]].goals++;
                            if (goalRecords[i * 6 + 5] != -1 && goalRecords[i * 6 + 5] != 0) { GameState.homeTeam.units[goalRecords[i * 6 + 5]].assists++; }
                        } else {
                            if (competitionFormat != 0) { awayGoals++; }
                            GameState.awayTeam.units[goalRecords[i * 6 + 1]].goals++;
                            if (goalRecords[i * 6 + 5] != -1 && goalRecords[i * 6 + 5] != 0) { GameState.awayTeam.units[goalRecords[i * 6 + 5]].assists++; }
                        }
                    }
                }
            }
            for (int j = 0; j < 2; j++) for (int i = 0; i < 11; i++) {
                GameState team = j == 0 ? GameState.homeTeam : GameState.awayTeam;
                // matchMinutes[matchLengthIndex] must be at least 2, or the halved factor is 0 and the division
                // throws. Example with matchMinutes 4: the cost divisors are 6, 6, 8 and 4. With no cost,
                // 3 goals, 0 assists and a win for A, a player A unit scores 6 + 2 + 0 + 1 = 9.
                team.units[i].rating = 6 + team.units[i].passesCompleted / (3 * (matchMinutes[matchLengthIndex] / 2)) + team.units[i].interceptions / (3 * (matchMinutes[matchLengthIndex] / 2)) + team.units[i].shotsOnTarget / (4 * (matchMinutes[matchLengthIndex] / 2)) + team.units[i].saves / (2 * (matchMinutes[matchLengthIndex] / 2)) + (team.units[i].goals + 1) / 2 + (team.units[i].assists + 1) / 2 + (team == GameState.homeTeam ? 1 : -1) * (GameState.homeTeam.score > GameState.awayTeam.score ? 1 : (GameState.homeTeam.score < GameState.awayTeam.score ? -1 : 0));
                // The score is clamped to 3..10.
                if (team.units[i].rating < 3) team.units[i].rating = 3; else if (team.units[i].rating > 10) team.units[i].rating = 10;
                // A running average of score*100 across levels. Example: level 2, old value 800,
                // score 9 gives (900 + 1600) / 3 = 833.
                if (competitionFormat != 0 && j == 0) squadRatings[i] = (short)((team.units[i].rating * 100 + squadRatings[i] * level) / (level + 1));
            }
            // 6, plus 1 if A won, minus 1 if A lost.
            substituteRating = 6 + (GameState.homeTeam.score > GameState.awayTeam.score ? 1 : (GameState.homeTeam.score < GameState.awayTeam.score ? -1 : 0));
            return;
        }
        if (screen == 114 || screen == 126) {
            // Mode 114 saves unless level is 7 and competition is at most 2. The coop game always uses
            // slot 9.
            if (screen == 114 && (level != 7 || competition > 2)) {
                if (coopFlag) syncProgressRecord(true, "cl_sav9"); else syncProgressRecord(true, "cl_sav" + competition);
            }
            // activeCell packs group and column: 4 cells per group under competitionFormat 1, otherwise
            // 16. Example: activeCell 37 gives playerGroup 2 and column 5.
            if (competitionFormat == 1) { playerGroup = activeCell >> 2; focusSlot = playerGroup; }
            else { playerGroup = activeCell >> 4; focusSlot = playerGroup; listRow = (level == 0 ? activeCell : playerPosition) % 16; }
            buildStatLists(); statsPage = 0; return;
        }
        if (screen == 101) { focusSlot = mainMenuChoice; shootoutOnly = false; teamUnlocked = false; competitionFormat = 0; GameState.activeSide = 0; GameState.otherSide = 1; hasSavedProgress = false; level = 0; matchType = 0; return; }
        if (screen == 130) { panelTick = 0; return; }
        // trophies holds two bytes per slot, and the second is the unit id passed to
        // loadTeam.
        if (screen == 125) { if (lastTrophy == 0) { Heading.show(0, -3, 0, 0, 0, 0, 0, false, false, -1, -1); } else { focusSlot = lastTrophy; loadTeam(0, trophies[focusSlot * 2 + 1], 0); } return; }
        // Both units load with variant 0. When both kitColors match, slot 1 is reloaded with
        // variant 1 so the pair differs.
        if (screen == 104 && competitionFormat != 0) { kitChoice = 0; loadTeam(0, teamIds[selected[0]], (kitChoice / 2)); loadTeam(1, teamIds[selected[1]], (kitChoice % 2)); if (kitColors[0] == kitColors[1]) { kitChoice = 1; loadTeam(1, teamIds[selected[1]], 1); } return; }
        if (screen == 102 || screen == 120) { persistSave(false); return; }
        if (screen == 110) { eliminated = false; if (coopFlag) syncProgressRecord(false, "cl_sav9"); else syncProgressRecord(false, "cl_sav" + competition); return; }
        if (screen == 105 || screen == 51) return;
        if (screen == 109) return;
        if (screen == 104) return;
        // unlockedTeam becomes 43 plus the lowest set bit. Example: lockedTeamBits 4 gives 45, then
        // lockedTeamBits 8. Only 9 bits are kept, so repeated calls reach 0. Once lockedTeamBits is 0,
        // teamUnlocked is false and unlockedTeam stays as it was.
        if (screen == 113) { for (int i = 0; i < 32; i++) { if ((lockedTeamBits & (1 << i)) != 0) { unlockedTeam = 43 + i; break; } } teamUnlocked = true; if (lockedTeamBits == 0) teamUnlocked = false; lockedTeamBits = (lockedTeamBits << 1) & 0x1FF; return; }
        if (screen == 144) { hasSavedProgress = false; return; }
        if (screen == 400) { for (int i = 0; i < 3; i++) { logBuffers[i] = new StringBuffer(""); } }
    }

    /**
     * Failures, such as the store being absent, are printed and ignored.
     */
    private static void deleteStore(String name) { try { RecordStore.deleteRecordStore(name); } catch (Exception e) { e.printStackTrace(); } }

    private static void resetMatch() {
        GameState.homeTeam.seat = 0; GameState.awayTeam.seat = 1;
        if (matchType == 3) GameState.homeTeam.seat = 1; else if (matchType == 2) { GameState.homeTeam.leftLimit = drillLeftLimit; GameState.homeTeam.rightLimit = drillRightLimit; }
        GameState.currentSide = GameState.activeSide = flip ? 0 : 1; GameState.otherSide = (1 - GameState.activeSide);
        GameState.homeTeam.attacksRight = flip; GameState.awayTeam.attacksRight = !flip;
        GameState.rematch = false; GameState.roundCounter = 0;
        for (int i = 0; i < 12; i++) { matchStats[0][i] = 0; matchStats[1][i] = 0; }
        // The previous scores must be copied into firstLegHomeScore and firstLegAwayScore before zeroing, because
        // isMatchOver and isHomeTeamAhead read them as the earlier leg.
        firstLegHomeScore = GameState.homeTeam.score; firstLegAwayScore = GameState.awayTeam.score; GameState.homeTeam.score = 0; GameState.awayTeam.score = 0;
        goalCount = 0; GameState.saveBlocks = null; GameState.saveCells = null;
        Unit.lastLoad = null; Unit.textLines[0] = null; Unit.textLines[1] = null;
        Unit.loaded[0] = false; Unit.loaded[1] = false; GameState.selection = null;
        for (int side = 0; side < 2; side++) for (int i = 0; i < 11; i++) { GameState.teams[side].units[i].resetTo(0); GameState.teams[side].units[i].clearStats(); GameState.teams[side].units[i].status = 0; }
    }

    private static void startGame() {
        resetMatch();
        for (int i = 0; i < 2; i++) { GameState.teams[i].zeroA = 0; GameState.teams[i].zeroB = 0; }
        GameState.roundOver = false;
        // With fewer than 2 levels the stage starts at -2, otherwise at -1.
        GameState.trainingStep = (mainMenuChoice < 2) ? -2 : -1;
        // Positions are scaled by 256. For example, 256 * 328 = 83968.
        if (matchType == 4) { Actor.setBallPosition(256 * 328, 0); updateCamera(true); GameState.situation = 0; }
        else {
            if (matchType != 2 && matchType != 6) {
                GameState.reset(); GameState.situation = -1; GameState.lastSituation = GameState.situation;
                if (!shootoutOnly) {
                    moveCameraTo(true, 598, 140, 0, -1); updateCamera(true); setMosaicBanks(0, 2);
                    GameState.postEvent(11, GameState.currentSide, 0, 1536); Actor.setBallPosition(0, 0);
                } else { GameState.ready = false; GameState.turnCount = 0; projectToScreen(GameState.SPOT_X, 0, 0); moveCameraTo(true, convertedX, convertedY, 0, -1); updateCamera(true); }
                for (int i = 0; i < 11; i++) {
                    Unit unit; (unit = flip ? GameState.homeTeam.units[i] : GameState.awayTeam.units[i]).posX = venueKinds[venue] == 0 ? 256 * 5 : 256 * -556; unit.posY = venueKinds[venue] == 0 ? 256 * -436 : 256 * -374; unit.pose = venueKinds[venue] == 0 ? 4 : 5; unit.setVisible(true); unit.hidden = false;
                    (unit = flip ? GameState.awayTeam.units[i] : GameState.homeTeam.units[i]).posX = venueKinds[venue] == 0 ? 256 * 20 : 256 * -563; unit.posY = venueKinds[venue] == 0 ? 256 * -436 : 256 * -356; unit.pose = venueKinds[venue] == 0 ? 4 : 5; unit.setVisible(true); unit.hidden = false;
                }
            } else { GameState.postEvent(2, GameState.currentSide, 0, 1536); }
            // matchPeriod is reset to 0 here, so startNextPeriod starts phase 1.
            matchPeriod = 0; startNextPeriod(); drawClock();
            Actor firstMarker = Actor.firstMarker; firstMarker.setAnimation(venueKinds[venue] == 0 ? 2 : 3, false); firstMarker.posX = venueKinds[venue] == 0 ? 256 * -35 : 256 * -578; firstMarker.posY = venueKinds[venue] == 0 ? 256 * -348 : 256 * -296; projectToScreen(firstMarker.posX, firstMarker.posY, 0); firstMarker.targetX = convertedX; firstMarker.targetY = convertedY;
            Actor secondMarker = Actor.secondMarker; secondMarker.setAnimation(venueKinds[venue] == 0 ? 0 : 1, false); secondMarker.posX = venueKinds[venue] == 0 ? 256 * 30 : 256 * -523; secondMarker.posY = venueKinds[venue] == 0 ? 256 * -348 : 256 * -356; projectToScreen(secondMarker.posX, secondMarker.posY, 0); secondMarker.targetX = convertedX; secondMarker.targetY = convertedY;
        }
        if (shootoutOnly) { matchPeriod = 99; GameState.restartTimer = 0; GameState.currentSide = 0; GameState.homeTeam.attacksRight = true; GameState.awayTeam.attacksRight = false; Actor.setBallPosition(256 * 416, 256); updateCamera(true); GameState.postEvent(8, GameState.currentSide, 256 * 416, 0); }
        replayStart = replayEnd = 0; replayHasRecords = false; energyBarFull = false;
        if ((matchType == 0 || matchType == 3) && !shootoutOnly) { playSound(9); }
        finishSetup();
    }

    public static void endMatch() {
        setState(5);
        if (!menuOverReplay) { redrawViewport(cameraX, cameraY); drawActors(); } else { redrawEvents(); }
        drawBackground(false, true);
        menuMusicPending = true; Unit.elapsedMs = 0L; Unit.timerCount = 0;
        for (int i = 0; i < 16; i++) {
            randomizeBadge(0, i);
            if (i < 11) { Unit homeUnit = GameState.homeTeam.units[i]; GameState.awayTeam.units[i].lastMinute = 0; homeUnit.lastMinute = 0; GameState.homeTeam.units[i].resetTo(0); GameState.awayTeam.units[i].resetTo(0); }
        }
    }

    public static boolean isMatchOver() {
        boolean over = false;
        // In a continued tie, phases 2 and 4 end unless the scores mirror the previous leg
        // crosswise: B against firstLegHomeScore, A against firstLegAwayScore.
        if (matchPeriod == 2) { over = !extraTimeAllowed || GameState.homeTeam.score != GameState.awayTeam.score && !secondLeg || secondLeg && (GameState.awayTeam.score != firstLegHomeScore || GameState.homeTeam.score != firstLegAwayScore); }
        else if (matchPeriod == 4) { over = !shootoutAllowed || GameState.homeTeam.score != GameState.awayTeam.score && !secondLeg || secondLeg && (GameState.awayTeam.score != firstLegHomeScore || GameState.homeTeam.score != firstLegAwayScore); }
        else if (matchPeriod == 99) { over = true; }
        else if (matchPeriod == 100) { over = true; }
        return over;
    }

    public static void endPeriod() {
        if (isMatchOver()) {
            if (keyCode != 139) endMatch();
            // matchesPlayed stops at 255.
            menuAfterLoad = 106; if (matchesPlayed < 255) matchesPlayed++;
        } else if (matchPeriod == 4) {
            // An unfinished phase 4 goes to mode 99 with player A human, posted as event 8 at x
            // 416.
            matchPeriod = 99; GameState.restartTimer = 0; GameState.currentSide = 0; GameState.homeTeam.attacksRight = true; GameState.awayTeam.attacksRight = false;
            GameState.postEvent(8, GameState.currentSide, GameState.SPOT_X, 0);
        } else { GameState.currentSide = 1 - GameState.currentSide; GameState.homeTeam.attacksRight = !GameState.homeTeam.attacksRight; GameState.awayTeam.attacksRight = !GameState.awayTeam.attacksRight; GameState.postEvent(2, GameState.currentSide, 0, 1536); startNextPeriod(); }
        try { stopSound(); } catch (Exception e) {}
    }

    public static boolean isHomeTeamAhead() {
        // When the aggregate totals are equal outside mode 99, the flip side decides: firstLegHomeScore
        // against B's score when flip, else A's score against firstLegAwayScore.
        if (matchPeriod == 99) { if (secondLeg) { return (GameState.homeTeam.score + firstLegHomeScore > GameState.awayTeam.score + firstLegAwayScore) ? true : false; } else { return (GameState.homeTeam.score > GameState.awayTeam.score) ? true : false; } }
        else { if (!secondLeg && GameState.homeTeam.score > GameState.awayTeam.score || (secondLeg && (GameState.homeTeam.score + firstLegHomeScore > GameState.awayTeam.score + firstLegAwayScore || (GameState.homeTeam.score + firstLegHomeScore == GameState.awayTeam.score + firstLegAwayScore && (flip && firstLegHomeScore > GameState.awayTeam.score || !flip && GameState.homeTeam.score > firstLegAwayScore))))) { return true; } else { return false; } }
    }

    private static void startNextPeriod() {
        matchPeriod++; elapsedMillis = 0L;
        // Phase 2 starts its clock at 45 and phase 4 at 15. Phases 1 and 3 start at 0.
        clockMinutes = ((matchPeriod == 2) ? 45 : ((matchPeriod == 4) ? 15 : 0));
        clockSeconds = 0; inAddedTime = false; periodEnded = false; scrollWrapped = false; addedTimeShift = 0;
        addedMinutes = randomRange(2, ((matchPeriod == 1) ? 3 : 5));
        addedSeconds = 0;
        // Phases 1 and 2 end at 45 plus the random extra minutes. Later phases end at 15 with no
        // extra.
        periodEnd = matchPeriod <= 2 ? 45 + addedMinutes : 15;
    }

    private static void tickTimer() {
        // While paused or outside match situation 0, only lastTimeMs is resynced, so paused real time
        // is never counted.
        if (frameCounter != 1 && GameState.situation == 0) {
            if (matchType != 2 && matchType != 6) {
                if (matchPeriod == 99) {
                    return;
                }
                if (!periodEnded) {
                    long currentTimeMillis = System.currentTimeMillis();
                    elapsedMillis += currentTimeMillis - lastTimeMs;
                    lastTimeMs = currentTimeMillis;
                    // Real time is scaled so that matchLengthMillis ms cover 5400 game seconds
                    clockSeconds = (int) (5400L * elapsedMillis / matchLengthMillis);
                    clockMinutes = clockSeconds / 60;
                    clockSeconds %= 60;
                }
                // Past the regular limit, addedSeconds is (60 - seconds) % 60. When that is 0 the
                // extra minute count rises by one, and counts at or below 0 are held at 0.
                if (clockMinutes >= (matchPeriod <= 2 ? 45 : 15)) {
                    inAddedTime = true;
                    addedMinutes = periodEnd - clockMinutes;
                    addedSeconds = (60 - clockSeconds) % 60;
                    if (addedSeconds == 0) {
                        addedMinutes++;
                    }
                    if (addedMinutes <= 0) {
                        addedSeconds = 0;
                        addedMinutes = 0;
                    }
                }
                // At periodEnd the clock is pinned to periodEnd:00 every tick. The end event fires
                // only under the conditions below.
                if (clockMinutes >= periodEnd) {
                    boolean canEnd = false;
                    // 67584 is 264 * 256. Inside that band the period may always end.
                    if (Actor.ball.posX <= 67584 && Actor.ball.posX >= -67584) {
                        canEnd = true;
                    } else if (Actor.ball.posX > 67584) {
                        if (Unit.carrier != null && !GameState.teams[Unit.carrier.team.id].attacksRight && Unit.receiver != null && !GameState.teams[Unit.receiver.team.id].attacksRight
                                || GameState.situation != 0 && GameState.situation == 3 && !GameState.teams[Unit.carrier.sideIndex].attacksRight) {
                            canEnd = true;
                        }
                    } else if (Actor.ball.posX < -67584 && (Unit.carrier != null && GameState.teams[Unit.carrier.team.id].attacksRight && Unit.receiver != null
                            && GameState.teams[Unit.receiver.team.id].attacksRight || GameState.situation != 0 && GameState.situation == 3 && GameState.teams[GameState.lastSide].attacksRight)) {
                        canEnd = true;
                    }
                    // The end event is withheld while the carrier is in action 13, or while a pass
                    // target exists without a carrier.
                    if (canEnd && (Unit.carrier == null && Unit.passTarget == null || Unit.carrier != null && Unit.carrier.action != 13)) {
                        GameState.postEvent(9, GameState.currentSide, Actor.ball.posX, Actor.ball.posY);
                        periodEnded = true;
                    }
                    clockMinutes = periodEnd;
                    clockSeconds = 0;
                }
                // The phase offset is added after the end check, so periodEnd is compared against
                // unoffset minutes.
                if (matchPeriod == 2) {
                    clockMinutes += 45;
                } else if (matchPeriod == 4) {
                    clockMinutes += 15;
                }
                // The clock is redrawn only at second 0 or after a jump of 15 or more either way.
                if (clockSeconds > lastSeconds + 14 || clockSeconds == 0 || clockSeconds + 14 < lastSeconds) {
                    drawClock();
                    lastSeconds = clockSeconds;
                }
                // Unit clocks are refreshed only during the first 15 seconds of each minute.
                if (clockSeconds < 15) {
                    if (matchType == 4) {
                        GameState.awayTeam.keeper.updateFatigue(clockMinutes);
                        return;
                    }
                    for (int i = 10; i >= 0; i--) {
                        // From trainingStep 33 in matchType 6, only on-field units of player A are
                        // updated.
                        if (matchType != 6 || GameState.trainingStep < 33 || GameState.homeTeam.units[i].onField) {
                            GameState.homeTeam.units[i].updateFatigue(clockMinutes);
                        }
                        if (matchType != 2 && (matchType != 6 || i == 0 || GameState.situation != 0 || GameState.trainingStep >= 33 && i == 9)) {
                            GameState.awayTeam.units[i].updateFatigue(clockMinutes);
                        } else if (i == 0) {
                            GameState.awayTeam.keeper.updateFatigue(clockMinutes);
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
            if (matchType != 6 || GameState.trainingStep < 33 || GameState.homeTeam.units[i].onField || GameState.trainingStep == 40) {
                GameState.homeTeam.units[i].tick();
            }
            if (matchType != 2 && (matchType != 6 || i == 0 || GameState.situation != 0 || GameState.trainingStep >= 33 && i == 9
                    || GameState.extraRunners && (i == 10 || i == 9 || i == 8))) {
                GameState.awayTeam.units[i].tick();
            } else if (i == 0) {
                GameState.awayTeam.keeper.tick();
            }
        }
        Actor.ball.finishUpdate();
    }

    public static void setAutoCamera(boolean snap) { cameraMode = 0; forceSnap = snap; }
    /**
     * The camera pans to (x, y) at panSpeed, then follows target once holdDelay frames have passed.
     */
    public static void panThenFollow(boolean snap, Actor target, int x, int y, int panSpeed, int holdDelay) { cameraTarget = target; delay = holdDelay; moveCameraTo(snap, x, y, panSpeed, -1); followAfterPan = true; }
    public static void followActor(boolean snap, Actor target, boolean withLookAhead) { cameraMode = 1; forceSnap = snap; cameraTarget = target; lookAhead = withLookAhead; }

  public static void moveCameraTo(boolean snap, int x, int y, int speed, int dir)
  {
    // Shift the target a little in the given direction (0..7)
    switch (dir) {
    case 0:
        x -= 40;
        y -= 20;
        break;
    case 1:
        y -= 20;
        break;
    case 2:
        x += 40;
        y -= 20;
        break;
    case 3:
        x += 40;
        break;
    case 4:
        x += 40;
        y += 20;
        break;
    case 5:
        y += 20;
        break;
    case 6:
        x -= 40;
        y += 20;
        break;
    case 7:
        x -= 40;
        break;
    }

    cameraMode = 2;
    forceSnap = snap;
    followAfterPan = false;
    // Velocity and start point are recomputed only when the target changes, so repeated calls
    // don't restart the pan.
    if ((desiredX != x - 120) || (desiredY != y - 153)) {
      // 120 and 153 are half of the 240x307 view, which centres the target.
      desiredX = (x - 120);
      desiredY = (y - 153);
      desiredX = clampValue(desiredX, 0, maxCameraX);
      desiredY = clampValue(desiredY, 0, maxCameraY);
      int dx = Math.abs(desiredX - cameraX);
      int dy = Math.abs(desiredY - cameraY);
      // Per-step velocity in 8.8 fixed point, scaled so both axes arrive together
      if ((dx == 0) || (dy == 0)) {
        cameraSpeedX = (clampValue(speed, 0, dx) << 8);
        cameraSpeedY = (clampValue(speed, 0, dy) << 8);
      }
      else if (dx > dy) {
        cameraSpeedX = (clampValue(speed, 0, dx) << 8);
        cameraSpeedY = (cameraSpeedX * dy / dx);
      }
      else {
        cameraSpeedY = (clampValue(speed, 0, dy) << 8);
        cameraSpeedX = (cameraSpeedY * dx / dy);
      }
      if (desiredX < cameraX) {
        cameraSpeedX = -cameraSpeedX;
      }
      if (desiredY < cameraY) {
        cameraSpeedY = -cameraSpeedY;
      }
      panStep = 1;
      panStartX = cameraX;
      panStartY = cameraY;
    }
  }

  public static void updateCamera(boolean snap)
  {
    if (forceSnap) {
      snap = true;
      forceSnap = false;
    }
    // cameraMode 0 re-chooses the target: the selected unit, else the acting unit, else the
    // ball. 1 keeps the last target, and 2 is a scripted pan.
    if (cameraMode == 0) {
      if (((Unit.selected != null) && ((Unit.selectStage > 2) || (GameState.situation != 0))) || (Unit.acting != null))
      {
        if (Unit.selected == null)
          cameraTarget = Unit.acting;
        else {
          cameraTarget = Unit.selected;
        }
        lookAhead = true;
      } else {
        cameraTarget = Actor.ball;
        lookAhead = false;
      }
    }
    if ((cameraMode == 0) || (cameraMode == 1)) {
      int focusX = cameraTarget.posX;
      int focusY = cameraTarget.posY;

      if (cameraMode == 0) {
        // In modes 5 and 0 the anchor is limited to +/-69120. flash records whether that limit was
        // hit.
        if ((GameState.situation == 5) || (GameState.situation == 0)) {
          focusY = clampValue(focusY, -69120, 69120);
        }
        // Mode 3 leaves the camera where it is.
        if (GameState.situation == 3)
          return;
        if ((focusY != cameraTarget.posY) || (focusX != cameraTarget.posX)) {
          targetClamped = true;
        } else {
          targetClamped = false;
        }
      }
      // In follow mode cameraSpeedX and cameraSpeedY hold the projected-minus-screen offset, which
      // clampStep uses as the speed.
      projectToScreen(focusX, focusY, 0);
      cameraSpeedX = (convertedX - cameraTarget.screenX);
      cameraSpeedY = (convertedY - cameraTarget.screenY);
      desiredX = (convertedX - 120);
      desiredY = (convertedY - 153);

      if (lookAhead) {
        if (!targetClamped) {
          Unit unit = (Unit)cameraTarget;
          switch (((Unit)cameraTarget).direction) {
          case 0:
            desiredX -= 40;
            desiredY -= 20;
            break;
          case 1:
            desiredY -= 20;
            break;
          case 2:
            desiredX = (desiredX + (unit.team.facingRight ? 40 : 0));
            desiredY = (desiredY - (unit.team.facingRight ? 20 : 0));
            break;
          case 3:
            desiredX = (desiredX + (unit.team.facingRight ? 40 : 0));
            break;
          case 4:
            desiredX += 40;
            desiredY += 20;
            break;
          case 5:
            desiredY += 20;
            break;
          case 6:
            desiredX = (desiredX - (unit.team.facingRight ? 0 : 40));
            desiredY = (desiredY + (unit.team.facingRight ? 0 : 20));
            break;
          case 7:
            desiredX = (desiredX - (unit.team.facingRight ? 0 : 40));
          }
        }
      }
    }
    if (snap) {
      fullRedraw = true;
      cameraX = desiredX;
      cameraY = desiredY;
      lastStepX = 0;
      lastStepY = 0;
    } else if (cameraMode == 2) {
      atTarget = false;
      // Scripted pan from moveCameraTo: position = start + velocity * steps, with panStep
      // counting steps from 1.
      int panX = panStartX + (cameraSpeedX * panStep >> 8);
      int panY = panStartY + (cameraSpeedY * panStep >> 8);

      if (isOppositeSide(desiredX, desiredY, cameraX, cameraY, panX, panY)) {
        cameraX = desiredX;
        cameraY = desiredY;
      } else if ((cameraX == desiredX) && (cameraY == desiredY)) {
        atTarget = true;
        if (followAfterPan) {
          delay -= 1;
          if (delay <= 0)
            if ((venueKinds[venue] == 1) && (GameState.situation == 11)) {
              moveCameraTo(true, 52, 655, 6, -1);
            } else {
              cameraMode = 1;
              followAfterPan = false;
              if (GameState.situation == 1)
                forceSnap = true;
            }
        }
      }
      else {
        cameraX = panX;
        cameraY = panY;
        panStep += 1;
      }
    } else {
      int dxCam = desiredX - cameraX;
      int dyCam = desiredY - cameraY;
      int stepX = clampStep(dxCam, cameraSpeedX);
      int stepY = clampStep(dyCam, cameraSpeedY);

      // Never reverse direction within a single step
      if ((lastStepX > 0) && (stepX < 0) || ((lastStepX < 0) && (stepX > 0))) {
        stepX = 0;
      }
      if ((lastStepY > 0) && (stepY < 0) || ((lastStepY < 0) && (stepY > 0))) {
        stepY = 0;
      }
      cameraX += stepX;
      cameraY += stepY;
      lastStepX = stepX;
      lastStepY = stepY;
    }

    // The camera is limited to the map bounds set by loadTileSet.
    cameraX = clampValue(cameraX, 0, maxCameraX);
    cameraY = clampValue(cameraY, 0, maxCameraY);

    // The venueObject's position is chosen from four bands of cameraX.
    if (cameraX < 600) {
      Actor.venueObject.screenX = 48;
      Actor.venueObject.screenY = 640;
    } else if (cameraX < 1392) {
      Actor.venueObject.screenX = 1152;
      Actor.venueObject.screenY = 1008;
    } else if (cameraX < 2184) {
      Actor.venueObject.screenX = 1632;
      Actor.venueObject.screenY = 112;
    } else {
      Actor.venueObject.screenX = 2736;
      Actor.venueObject.screenY = 480;
    }
  }

  private static int clampStep(int delta, int speed)
  {
    if (Math.abs(delta) > Math.abs(speed)) {
      int sign = delta < 0 ? -1 : 1;
      // A longer distance is covered at speed+1, or speed+2 once 16 px or more remain. Example:
      // delta=40, speed=5 moves 7. A shorter distance lands exactly.
      delta = sign * ((Math.abs(delta) < 16 ? 1 : 2) + Math.abs(speed));
    }
    return delta;
  }

  private static void redrawViewport(int x, int y)
  {
    int x0 = x >> 4;
    int y0 = y >> 4;
    int x1 = x + 240 >> 4;
    int y1 = y + 307 >> 4;
    int from;
    int to;
    if (fullRedraw) {
      fullRedraw = false;
      drawTiles(x0, y0, x1, y1);
      loadedX0 = x0;
      loadedY0 = y0;
      loadedX1 = x1;
      loadedY1 = y1;
    } else {
      // Only the newly exposed columns, then rows, are drawn into the wrapped buffer. Moving right
      // redraws loadedX1+1..x1. Moving left redraws x0..loadedX0-1.
      if ((loadedX0 != x0) || (loadedX1 != x1)) {
        if ((loadedX0 < x0) || (loadedX1 < x1)) {
          from = loadedX1 + 1;
          to = x1;
        } else {
          from = x0;
          to = loadedX0 - 1;
        }
        drawTiles(from, y0, to, y1);
        loadedX0 = x0;
        loadedX1 = x1;
      }
      if ((loadedY0 != y0) || (loadedY1 != y1)) {
        if ((loadedY0 < y0) || (loadedY1 < y1)) {
          from = loadedY1 + 1;
          to = y1;
        } else {
          from = y0;
          to = loadedY0 - 1;
        }
        drawTiles(x0, from, x1, to);
        loadedY0 = y0;
        loadedY1 = y1;
      }
    }
    // The back buffer wraps around; blit it in up to four pieces
    int bufferX = x % 256;
    int bufferY = y % 336;
    int bufferEndX = (x + 240) % 256;
    int bufferEndY = (y + 307) % 336;
    if (bufferEndX > bufferX) {
      if (bufferEndY > bufferY)
        drawTileBlock(bufferX, bufferY, 240, 307, 0, 0);
      else {
        drawTileBlock(bufferX, bufferY, 240, 307 - bufferEndY, 0, 0);
        drawTileBlock(bufferX, 0, 240, bufferEndY, 0, 307 - bufferEndY);
      }
    } else if (bufferEndY > bufferY) {
      drawTileBlock(bufferX, bufferY, 240 - bufferEndX, 307, 0, 0);
      drawTileBlock(0, bufferY, bufferEndX, 307, 240 - bufferEndX, 0);
    } else {
      drawTileBlock(bufferX, bufferY, 240 - bufferEndX, 307 - bufferEndY, 0, 0);
      drawTileBlock(bufferX, 0, 240 - bufferEndX, bufferEndY, 0, 307 - bufferEndY);
      drawTileBlock(0, bufferY, bufferEndX, 307 - bufferEndY, 240 - bufferEndX, 0);
      drawTileBlock(0, 0, bufferEndX, bufferEndY, 240 - bufferEndX, 307 - bufferEndY);
    }
    graphics.setClip(0, 0, 240, 307);
  }

  private static void drawTileBlock(int x, int y, int w, int h, int dx, int dy)
  {
    if (GameState.situation == 11) {
      // Mode 11 clips to rows 24..282 of the view. The piece is then drawn so that buffer (x,y)
      // lands at view (dx,dy).
      graphics.setClip(0, 24, 240, 259);
    } else {
      graphics.setClip(0, 0, 240, 307);
    }
    graphics.clipRect(dx, dy, w, h);
    graphics.drawImage(backBuffer, dx - x, dy - y, 0);
  }

  private static void openPack(String name)
    throws Exception
  {
    // Reloading the same map keeps the open stream and its read position.
    if ((currentPackName != null) && (name.compareTo(currentPackName) == 0)) {
      return;
    }

    if (resourceStream != null) {
      closeStream();
    }
    currentPackName = name;
    resourceStream = openResource(currentPackName);
    packEntryCount = (short)readShort();
    blockCount = (short)readShort();
    blockStarts = new short[blockCount];
    for (int i = 0; i < blockCount; i++) {
      blockStarts[i] = (short)readShort();
    }
    currentBlock = 0;
    readEntryOffsets();
  }

  private static void readEntryOffsets()
    throws Exception
  {
    int n;
    if (currentBlock == blockCount - 1) {
      // The header's first short marks the end of the last block, so it bounds that block's entry
      // count.
      n = packEntryCount - blockStarts[currentBlock];
    }
    else
    {
      n = blockStarts[(currentBlock + 1)] - blockStarts[currentBlock];
    }
    entryOffsets = new int[n + 1];
    for (int i = 0; i < n + 1; i++)
      entryOffsets[i] = readInt();
  }

  private static void closeStream()
    throws Exception
  {
    if (resourceStream != null) {
      resourceStream.close();
      resourceStream = null;
    }
    resourceOffset = 0;
    System.gc();
  }

  private static int seekToEntry(int entry)
    throws Exception
  {
    int block;
    // Picks the last block whose first entry is <= pos. Block 0 lives in the base file after its
    // header; block k lives in "name.k".
    for (block = blockCount - 1; (block >= 0) && (blockStarts[block] > entry); block--);
    if (currentBlock != block) {
      currentBlock = block;
      closeStream();
      if (currentBlock == 0) {
        resourceStream = openResource(currentPackName);

        // Skip the header of the first block file
        readShort();
        readShort();


        for (int k = 0; k < blockCount; k++)
          readShort();
      }
      else {
        resourceStream = openResource(new StringBuffer().append(currentPackName).append(".").append(currentBlock).toString());
      }

      readEntryOffsets();
    } else if (resourceStream == null) {
      if (currentBlock == 0)
        resourceStream = openResource(currentPackName);
      else {
        resourceStream = openResource(new StringBuffer().append(currentPackName).append(".").append(currentBlock).toString());
      }

    }

    int entryInBlock = entry - blockStarts[currentBlock];
    int offset = entryOffsets[entryInBlock];
    // Offsets carry one trailing sentinel, so length = next - this. Minus 1 accounts for the
    // leading byte that readByte consumes and drops.
    int len = entryOffsets[(entryInBlock + 1)] - entryOffsets[entryInBlock] - 1;
    seekTo(offset);
    readByte();
    return len;
  }

  private static byte[] readEntry(int entry)
    throws Exception
  {
    int len;
    if ((len = seekToEntry(entry)) < 0) {
      return null;
    }
    byte[] buf;
    readFully(buf = new byte[len], 0, buf.length);
    return buf;
  }

  private static void seekTo(int pos)
    throws Exception
  {
    if (resourceOffset == pos) {
      return;
    }
    // The stream only reads forward. Seeking backwards reopens the same file and skips from byte
    // 0, since closeStream reset resourceOffset.
    if (resourceOffset > pos) {
      closeStream();
      if (currentBlock == 0)
        resourceStream = openResource(currentPackName);
      else
        resourceStream = openResource(new StringBuffer().append(currentPackName).append(".").append(currentBlock).toString());
    }
    else {
      pos -= resourceOffset;
    }
    skipBytes(pos);
  }

  private static void skipBytes(int count)
    throws Exception
  {
    if (count == 0) {
      return;
    }
    // Skipping reads into a 256-byte scratch buffer so resourceOffset stays in step.
    if (skipBuffer == null) {
      skipBuffer = new byte[256];
    }
    for (; count > 256; count -= 256) {
      readFully(skipBuffer, 0, 256);
    }
    if (count > 0)
      readFully(skipBuffer, 0, count);
  }

  private static int readByte()
    throws Exception
  {
    int read;
    if ((read = resourceStream.read()) >= 0) {
      resourceOffset += 1;
    }
    return read;
  }

  private static int readShort()
    throws Exception
  {
    // Little-endian: bytes 0x34 0x12 give 0x1234. At end of stream each missing byte reads as
    // 0xFF.
    return readByte() & 0xFF | (readByte() & 0xFF) << 8;
  }

  private static int readInt()
    throws Exception
  {
    return readByte() & 0xFF | (readByte() & 0xFF) << 8 | ((readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 24);
  }

  private static int readFully(byte[] buffer, int off, int len)
    throws Exception
  {
    int pos = off;
    int remaining = len;
    int pad = 0;
    while (remaining > 0) {
      int n = resourceStream.read(buffer, pos, remaining);
      remaining -= n;
      pos += n;
    }
    // resourceOffset must track bytes consumed, because seekTo relies on it.
    resourceOffset += len;
    return len;
  }

  private static InputStream openResource(String name)
  {
    return new DataInputStream(GameCanvas.class.getResourceAsStream(name));
  }

  private static byte[] readTileTable(int entry)
    throws Exception
  {
    byte[] bytes;
    return bytes = readEntry(entry);
  }

  private static byte[] readFlagTable(int entry)
    throws Exception
  {
    byte[] bytes;
    return bytes = readEntry(entry);
  }

  private static void loadTileSet(int index)
    throws Exception
  {
    openPack(layer0MapFiles[index]);
    // Layer 0 and layer 1 each read a tile table and, two entries later, its flag table. The
    // stream is closed after each layer.
    chunkData[0] = readTileTable(layer0TableEntries[index]);
    chunkFlips[0] = readFlagTable(layer0TableEntries[index] + 2);
    closeStream();
    openPack(layer1MapFiles[index]);
    chunkData[1] = readTileTable(layer1TableEntries[index]);
    chunkFlips[1] = readFlagTable(layer1TableEntries[index] + 2);
    closeStream();

    maxCameraX = 2639;
    maxCameraY = 780;
  }

  private static Image loadTileImage(String name, int entry, int paletteIndex)
    throws Exception
  {
    openPack(name);
    byte[] data = null;
    try {
      data = readEntry(entry);
    } catch (Exception ex) {
      Exception ex2 = ex;
      ex.printStackTrace();
    }
    closeStream();
    return loadImage(data, paletteIndex);
  }

  private static void drawTiles(int x0, int y0, int x1, int y1)
  {
    for (int layer = 0; layer < 2; layer++) {
      int idx = y0 * 180 + x0;
      // The map is 180 tiles wide. Example: x0=10 and x1=25 step 16 tiles, then skip 164, for 180
      // in total.
      int rowSkip = 179 - x1 + x0;
      int py = (y0 << 4) % 336;
      int px = (x0 << 4) % 256;
      for (int row = y0; row <= y1; row++) {
        int cx = px;
        for (int col = x0; col <= x1; col++) {
          // Value 255 is an empty cell, and nothing is drawn there. Pass 1 draws over pass 0.
          if ((chunkData[layer][idx] & 0xFF) != 255) {
            int transform = 0;
            int tile = chunkData[layer][idx] & 0xFF;
            int flagWord;
            // Two transform bits per tile, four tiles packed per byte
            int flipBits = (flagWord = chunkFlips[layer][(idx >> 2)] & 0xFF) >> (3 - (idx & 0x3) << 1) & 0x3;
            int tileColumn;
            int tileRow = tile / tileSheetColumns[layer];
            int srcX = (tileColumn = tile - tileRow * tileSheetColumns[layer]) << 4;
            int srcY = tileRow << 4;
            if (flipBits != 0) {
              // Bit 0 maps to Sprite.TRANS_MIRROR (2) and bit 1 to TRANS_MIRROR_ROT180 (1). Both
              // set give 3, TRANS_ROT180.
              if ((flipBits & 0x1) != 0) transform = 2;
              if ((flipBits & 0x2) != 0) transform |= 1;
            }
            backBufferGraphics.setClip(cx, py, 16, 16);
            // Unflipped tiles draw the whole sheet under a 16x16 clip instead of using drawRegion.
            if (flipBits == 0)
              backBufferGraphics.drawImage(tileSheets[layer], cx - srcX, py - srcY, 0);
            else {
              backBufferGraphics.drawRegion(tileSheets[layer], srcX, srcY, 16, 16, transform, cx, py, 0);
            }
          }
          cx += 16;
          if (cx >= 256) cx -= 256;
          idx++;
        }
        idx += rowSkip;
        py += 16;
        if (py >= 336) py -= 336;
      }
    }
  }

  private static void buildMosaics()
  {
    int[][] sources;
    (sources = new int[8][])[0] = new int[3];
    sources[0][0] = 0;
    sources[0][1] = 0;
    sources[0][2] = 1;
    (sources[1] = new int[297])[294] = 21;
    sources[1][295] = 14;
    sources[1][296] = 1;
    teamBadges.getRGB(sources[1], 0, 21, 0, 0, 21, 14);
    sources[2] = new int[3];
    sources[2][0] = 0;
    sources[2][1] = 0;
    sources[2][2] = 1;

    sources[4] = new int[3];
    sources[4][0] = 0;
    sources[4][1] = 0;
    sources[4][2] = 1;
    (sources[5] = new int[297])[294] = 21;
    sources[5][295] = 14;
    sources[5][296] = 1;
    teamBadges.getRGB(sources[5], 0, 21, 0, 14, 21, 14);
    sources[6] = new int[3];
    sources[6][0] = 0;
    sources[6][1] = 0;
    sources[6][2] = 1;

    encodeMosaics(sources);
    setMosaicBanks(0, 2);
  }

  private static void encodeMosaics(int[][] sources)
  {
    int[] palette = new int[64];
    int colorCount = 0;
    for (int n = 0; n < 8; n++) {
      if (sources[n] != null) {
        readMosaicSize(sources[n]);
        // Bank layout: w*h palette indices, then w, h and the final value. They are read back as
        // bytes, so w and h must stay within 0..127.
        mosaicBanks[n] = new byte[mosaicWidth * mosaicHeight + 3];
        mosaicBanks[n][(mosaicWidth * mosaicHeight)] = (byte)mosaicWidth;
        mosaicBanks[n][(mosaicWidth * mosaicHeight + 1)] = (byte)mosaicHeight;
        mosaicBanks[n][(mosaicWidth * mosaicHeight + 2)] = (byte)sources[n][(sources[n].length - 1)];
        for (int py = 0; py < mosaicHeight; py++) {
          for (int px = 0; px < mosaicWidth; px++) {
            int pixel;
            // Opaque pixels become palette indices, transparent ones -1
            if (((pixel = sources[n][(px + py * mosaicWidth)]) & 0xFF000000) != 0)
              if (colorCount == 0) {
                palette[colorCount] = pixel;
                mosaicBanks[n][(px + py * mosaicWidth)] = (byte)colorCount;
                colorCount++;
              } else {
                int colorIndex;
                for (colorIndex = 0; (colorIndex < colorCount) && (palette[colorIndex] != pixel); colorIndex++)
                {
                }

                // The palette holds at most 64 colours. A pixel whose colour doesn't fit keeps the
                // array default 0.
                if (colorIndex < 64) {
                  if (colorIndex >= colorCount) {
                    palette[colorIndex] = pixel;
                    colorCount++;
                  }
                  mosaicBanks[n][(px + py * mosaicWidth)] = (byte)colorIndex;
                }
              }
            else {
              mosaicBanks[n][(px + py * mosaicWidth)] = -1;
            }
          }
        }
      }
    }

    // argb is sized from paletteIndices and must hold 35x5 pixels. Each colour yields three 11x5
    // frames.
    int[] argb = new int[paletteIndices.length];
    cellImages = new Image[colorCount * 3];
    Image strip;
    for (int n = 0; n < colorCount; n++) {
      tintPixels(argb, palette[n]);
      strip = Image.createRGBImage(argb, 35, 5, true);

      for (int frame = 0; frame < 3; frame++) {
        cellImages[(n * 3 + frame)] = Image.createImage(strip, frame * 11, 0, 11, 5, 0);
      }
    }

    paletteIndices = null;
    paletteLevels = null;
  }

  private static void updateMosaic(boolean secondGrid)
  {
    // Advances to the next bank every 50 clock units, or at once while the size is 0.
    if ((frameClock >= nextBankTime) || (mosaicWidth == 0) || (mosaicHeight == 0)) {
      int nextBank = nextBankIndex();
      // Grid B (snap) dissolves toward the bank paired with idx; the window keeps cycling idx.
      if (dissolveStep(mosaicBanks[secondGrid ? (nextBank + 4 < 8 ? nextBank + 4 : nextBank - 4) : nextBank], mosaicBanks[nextBank][(mosaicBanks[nextBank].length - 1)], secondGrid)) {
        nextBankTime = frameClock + 50L;
        currentBank = nextBank;
        preparePendingCells(mosaicBanks[currentBank]);
      }
    }
  }

  private static void fillMosaicCells(byte[] bankA, byte[] bankB)
  {
    preparePendingCells(bankA);
    for (int y = 0; y < 25; y++)
      for (int x = 0; x < 56; x++)
        if ((x < mosaicWidth) && (y < mosaicHeight)) {
          setMosaicCell(x, y, bankA[(x + y * mosaicWidth)], mosaicCellsA);

          setMosaicCell(x, y, bankB[(x + y * mosaicWidth)], mosaicCellsB);
        } else {
          setMosaicCell(x, y, -1, mosaicCellsA);

          setMosaicCell(x, y, -1, mosaicCellsB);
        }
  }

  public static void setMosaicBanks(int first, int count)
  {
    nextBankTime = frameClock + 50L;
    firstBank = first;
    bankCount = count;
    currentBank = firstBank;
    // Bank n is paired with bank n+4, or n-4 for n >= 4.
    fillMosaicCells(mosaicBanks[currentBank], mosaicBanks[(currentBank + 4 < 8 ? currentBank + 4 : currentBank - 4)]);
  }

  private static void readMosaicSize(int[] source)
  {
    mosaicWidth = source[(source.length - 3)];
    mosaicHeight = source[(source.length - 2)];
  }

  private static void preparePendingCells(byte[] bank)
  {
    mosaicWidth = bank[(bank.length - 3)];
    mosaicHeight = bank[(bank.length - 2)];
    int nextBank = nextBankIndex();
    byte[] upcomingA;
    if ((upcomingA = mosaicBanks[nextBank]) != null) {
      int w = upcomingA[(upcomingA.length - 3)];
      int h = upcomingA[(upcomingA.length - 2)];
      if (w < mosaicWidth) w = mosaicWidth;
      if (h < mosaicHeight) h = mosaicHeight;
      // Coordinates cover the larger of the two banks' sizes and must fit the 1400-entry arrays.
      pendingCountA = (w * h);
      // Pack each cell as (column << 8 | row)
      for (int k = 0; k < pendingCountA; k++) {
        pendingCellsA[k] = (short)(k % w << 8 | k / w & 0xFF);
      }
    }
    byte[] upcomingB;
    if ((upcomingB = mosaicBanks[(nextBank + 4 < 8 ? nextBank + 4 : nextBank - 4)]) != null) {
      int w = upcomingB[(upcomingB.length - 3)];
      int h = upcomingB[(upcomingB.length - 2)];
      if (w < mosaicWidth) w = mosaicWidth;
      if (h < mosaicHeight) h = mosaicHeight;
      pendingCountB = (w * h);
      for (int k = 0; k < pendingCountB; k++)
        pendingCellsB[k] = (short)(k % w << 8 | k / w & 0xFF);
    }
  }

  private static int nextBankIndex()
  {
    // Cycles base..base+count-1. With base 0 and count 2 it goes 0, 1, 0.
    if (currentBank < firstBank + bankCount - 1) {
      return currentBank + 1;
    }
    return firstBank;
  }

    // Replaces up to 30 randomly chosen pending cells per call; returns true once none are left.
    private static boolean dissolveStep(byte[] bank, int transition, boolean secondLayer) {
        // The tile data ends with its width at length - 3 and its height at length - 2. Only mode
        // 1 does anything; any other mode returns false at once.
        byte width = bank[bank.length - 3];
        byte height = bank[bank.length - 2];
        if(transition == 1) {
            // Each step takes one random pending cell. true is returned only when a step finds the
            // list already empty. So a call that removes exactly the last cells still returns
            // false, and the next call returns true.
            for(int step = 0; step < 30; ++step) {
                if(secondLayer) {
                    if(pendingCountB <= 0) {
                        return true;
                    }

                    int index = randomRange(0, pendingCountB - 1);
                    // Cells outside the tile data's width and height are cleared to -1 instead of
                    // copied.
                    int column = pendingCellsB[index] >> 8 & 255;
                    int row = pendingCellsB[index] & 255;
                    if(column < width && row < height) {
                        setMosaicCell(column, row, bank[column + row * width], mosaicCellsB);
                    }
                    else {
                        setMosaicCell(column, row, -1, mosaicCellsB);
                    }

                    // Removing by shifting the tail down keeps the remaining entries in order, at
                    // the cost of up to one pass over the list per cell.
                    int next = index + 1;
                    while(next < pendingCountB) {
                        pendingCellsB[next - 1] = pendingCellsB[next];
                        ++next;
                    }

                    --pendingCountB;
                }
                else {
                    if(pendingCountA <= 0) {
                        return true;
                    }

                    int index = randomRange(0, pendingCountA - 1);
                    int column = pendingCellsA[index] >> 8 & 255;
                    int row = pendingCellsA[index] & 255;
                    if(column < width && row < height) {
                        setMosaicCell(column, row, bank[column + row * width], mosaicCellsA);
                    }
                    else {
                        setMosaicCell(column, row, -1, mosaicCellsA);
                    }

                    int next = index + 1;
                    while(next < pendingCountA) {
                        pendingCellsA[next - 1] = pendingCellsA[next];
                        ++next;
                    }

                    --pendingCountA;
                }
            }
        }

        return false;
    }

    private static void setMosaicCell(int x, int y, int color, byte[] cells) {
        if(color != -1) {
            int frame = randomRange(0, 2);
            color = frame << 6 | color;
        }

        // Buffers use a fixed row stride of 56, the stride drawMosaic reads, so x must stay
        // below 56 whatever the tile data's width is. -1 marks an empty cell, and a source tile of
        // -1 is written as empty too.
        cells[x + y * 56] = ((byte)color);
    }

    private static void drawMosaic(int x, int y, int style, byte[] cells) {
        try {
            int dx;
            int dy;
            int rowDx;
            int rowDy;

            // Each column step moves the tile by (dx, dy) and each row step moves the row start by
            // (rowDx, rowDy). Styles 1 and 2 run columns up and to the right; the other style runs
            // them down and to the right.
            if(style == 1) {
                dx = 8;
                dy = -3;
                rowDx = 6;
                rowDy = 2;
            }
            else if(style == 2) {
                dx = 8;
                dy = -3;
                rowDx = 3;
                rowDy = 3;
            }
            else {
                dx = 6;
                dy = 2;
                rowDx = -3;
                rowDy = 3;
            }

            int rowX = x;
            int rowY = y;
            int offset = 0;
            // The data is read as 25 rows of 56 cells. Empty cells (-1) still advance the
            // position.
            for(int row = 0; row < 25; ++row) {
                int tileX = rowX;
                int tileY = rowY;
                for(int column = 0; column < 56; ++column) {
                    int cell;
                    if((cell = cells[column + offset]) != -1) {
                        // Tiles left of the screen or too low are skipped but still advance the
                        // position. Once a tile starts at x 240 or more, or ends above y 24, the
                        // rest of the row is dropped, since later columns only move further right.
                        if(tileX + 11 < 0 || tileY + 24 >= 307) {
                            tileX += dx;
                            tileY += dy;
                            continue;
                        }

                        if(tileX >= 240 || tileY + 5 < 24) {
                            break;
                        }

                        if(style == 1) {
                            // cellImages holds three images per tile number, and style 1 always
                            // uses the middle one. Anchor 20 is TOP | LEFT.
                            graphics.drawImage(cellImages[(cell & 63) * 3 + 1], tileX, tileY, 20);
                        }
                        else {
                            graphics.drawImage(cellImages[(cell & 63) * 3 + ((cell & 192) >> 6)], tileX, tileY, 20);
                        }
                    }

                    tileX += dx;
                    tileY += dy;
                }

                rowX += rowDx;
                rowY += rowDy;
                offset += 56;
            }
        }
        catch(Exception ignored) {
            // drawing errors abort the grid silently
        }
    }

    private static void loadIndexedImage(String filename) throws Exception {
        // The stream comes from GameCanvas.class, so a relative resource name would be resolved
        // against the default package.
        DataInputStream stream = new DataInputStream(GameCanvas.class.getResourceAsStream(filename));
        // The header is read as 8 skipped bytes, then little-endian width and height, 10 skipped
        // bytes, one ignored byte and the colour count. Then come the 4-byte palette entries, and
        // 4 more bytes are skipped before the pixel data.
        stream.skipBytes(8);
        int width = readShortLE(stream);
        int height = readShortLE(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount = stream.readUnsignedByte();
        int remaining = colorCount - 1;
        int mask = 1;

        int bits = 0;

        // bits becomes the number of bits needed for the largest index. 16 colours give bits 4 and
        // mask 15, 2 colours give 1 and 1, and 1 colour gives 0 and 0. The colour count must be at
        // least 1: with 0, remaining starts at -1 and the signed shift never reaches zero.
        while(remaining != 0) {
            remaining >>= 1;
            mask <<= 1;
            ++bits;
        }

        mask = (mask - 1);
        int[] levels = new int[colorCount];
        int maxLevel = 0;
        for(int index = 0; index < colorCount; ++index) {
            int color = readIntLE(stream);
            int level;
            // An entry whose top byte is zero is stored as -1 and later becomes a fully
            // transparent pixel. For other entries only the green byte is kept as the level.
            if((color & ~16777215) == 0) {
                level = -1;
            }
            else {
                level = (color & 65280) >> 8;
                if(maxLevel < level) {
                    maxLevel = level;
                }
            }

            levels[index] = level;
        }

        paletteLevels = new int[colorCount];
        for(int index = 0; index < colorCount; ++index) {
            // Levels are scaled so the brightest entry becomes 256. A level of 128 with a maximum
            // of 255 gives 32768 / 255 = 128. At least one opaque entry needs a nonzero green
            // byte; otherwise maxLevel stays 0 and the division throws.
            paletteLevels[index] = levels[index] == -1 ? -1 : (levels[index] << 8) / maxLevel;
        }

        stream.skipBytes(4);
        int total;
        paletteIndices = new int[total = width * height];
        int position = 0;
        // run-length data: the high bits hold the repeat count, the low bits the palette index
        while(position < total) {
            int packed = stream.readUnsignedByte() & 255;
            // The inner loop writes the index repeat + 1 times, so a count of zero still gives one
            // pixel. With 4 bits per index, the byte 0x23 writes index 3 three times. The runs
            // must end exactly at width * height, or the last one writes past the array.
            int repeat = packed >> bits;
            while(true) {
                int current = repeat;
                repeat = current - 1;
                if(current < 0) {
                    break;
                }

                paletteIndices[position++] = packed & mask;
            }
        }

        stream.close();
    }

    private static void tintPixels(int[] pixels, int color) {
        int i = 0;
        while(i < pixels.length) {
            int level;
            if((level = paletteLevels[paletteIndices[i]]) != -1) {
                // Red and blue are scaled in one multiply. With a level of at most 256, the blue
                // product stays below bit 16 and never spills into red. For example, level 128 and
                // colour 0xFF8040 give 0xFF804020. pixels must be no longer than paletteIndices.
                pixels[i] = 0xFF000000 | level * (color & 0xFF00FF) >> 8 & 0xff00ff | level * (color & 0xFF00) >> 8 & 0xff00;
            }
            else {
                pixels[i] = 0;
            }

            ++i;
        }
    }

    private static void updateAmbientEffect() {
        // Each placed effect pushes nextAmbientClock 1 to 5 frames ahead; the randomRange calls here
        // treat both bounds as inclusive.
        if(frameClock < nextAmbientClock) {
            return;
        }

        // While the camera is near the top, a random visible point is tried. It is used only if
        // screenToField leaves convertedX and convertedY inside the box below; otherwise nextAmbientClock
        // stays put and a new point is tried next frame.
        if(GameState.situation <= 11 && cameraY + 307 < 393) {
            Actor.ambientEffect.screenX = randomRange(cameraX, cameraX + 240 - 1);
            Actor.ambientEffect.screenY = randomRange(cameraY, cameraY + 307 - 1);
            screenToField(Actor.ambientEffect.screenX, Actor.ambientEffect.screenY);
            if(-528 < convertedX && convertedX < 528 && -672 < convertedY && convertedY < -426) {
                nextAmbientClock = frameClock + ((long)randomRange(1, 5));
                Actor.ambientEffect.setAnimation(0, true);
            }
        }
        else {
            int first;
            int count;
            // Mode 11 reaches this branch only with cameraY + 307 at 393 or more. ambientEffectPoints
            // holds x, y pairs: entries 0 to 2 in mode 11, otherwise a group chosen by cameraX
            // band (25-33, 3-10, 19-24, 11-18), one cluster of the table each.
            if(GameState.situation == 11) {
                first = 0;
                count = 3;
            }
            else {
                if(cameraX < 600) {
                    first = 25;
                    count = 9;
                }
                else if(cameraX < 1392) {
                    first = 3;
                    count = 8;
                }
                else if(cameraX < 2184) {
                    first = 19;
                    count = 6;
                }
                else {
                    first = 11;
                    count = 8;
                }
            }

            int entry = randomRange(first, first + count - 1);
            Actor.ambientEffect.screenX = ambientEffectPoints[entry * 2 + 0];
            Actor.ambientEffect.screenY = ambientEffectPoints[entry * 2 + 1];
            nextAmbientClock = frameClock + ((long)randomRange(1, 5));
            Actor.ambientEffect.setAnimation(0, true);
        }
    }

    private static void initParticles() {
        int index;
        for(index = 0; index < 60; ++index) {
            // nextInt() % 100 ranges from -99 to 99, so the start x runs from -237 to 237 and y
            // from -303 to 303. In this particle set, particleSpeed is the fall speed (1 to 11),
            // particleDrift the sideways speed (-1 to 7) and particleColor a random 24-bit colour.
            GameCanvas.particleX[index] = ((short)(random.nextInt() % 100 * 240 / 100));
            GameCanvas.particleY[index] = ((short)(random.nextInt() % 100 * 307 / 100));
            GameCanvas.particleSpeed[index] = ((byte)(6 + random.nextInt() % 100 * 6 / 100));
            GameCanvas.particleDrift[index] = ((byte)(3 + random.nextInt() % 100 * 5 / 100));
            GameCanvas.particleColor[index] = randomRange(0, 16777215);
        }

        // The three highlighted particles are chosen once, one from each band of 20 indices, so
        // they never coincide. They fall at speed 12 and start at a random frame from 0 to 8, and
        // later calls keep the same three.
        if(GameCanvas.highlightedParticles == null) {
            GameCanvas.highlightedParticles = new int[3];
            index = 0;
            while(index < 3) {
                GameCanvas.highlightedParticles[index] = randomRange(20 * index, 20 * (index + 1) - 1);
                GameCanvas.highlightFrames[index] = randomRange(0, 9 - 1);
                GameCanvas.particleSpeed[GameCanvas.highlightedParticles[index]] = 12;
                ++index;
            }
        }
    }

    private static void drawConfetti() {
        GameCanvas.particleResetNeeded = true;
        if(GameCanvas.highlightedParticles == null) {
            GameCanvas.highlightedParticles = new int[3];
            for(int slot = 0; slot < 3; ++slot) {
                GameCanvas.highlightedParticles[slot] = randomRange(20 * slot, 20 * (slot + 1) - 1);
                GameCanvas.highlightFrames[slot] = randomRange(0, 9 - 1);
                GameCanvas.particleSpeed[GameCanvas.highlightedParticles[slot]] = 12;
            }
        }

        int digits = 0;
        // windTicks counts down 121 to 279 frames before a new wind, windSpeed, is drawn in the
        // range -9 to 9.
        if(GameCanvas.windTicks > 1) {
            --GameCanvas.windTicks;
        }
        else {
            GameCanvas.windTicks = 200 + random.nextInt() % 100 * 80 / 100;
            GameCanvas.windSpeed = random.nextInt() % 100 / 10;
        }

        // Highlighted sprites are mirrored while the wind blows to the left.
        int mirror = 0;
        if(GameCanvas.windSpeed < 0) {
            mirror = 1;
        }

        for(int index = 0; index < 60; ++index) {
            int highlight = -1;
            for(int slot = 0; slot < 3; ++slot) {
                if(index == GameCanvas.highlightedParticles[slot]) {
                    highlight = slot;
                    break;
                }
            }

            // One random int supplies the decimal digits for nine particles. Its digits can be
            // negative, and those also count as below 2.
            if(index % 9 == 0) {
                digits = random.nextInt();
            }

            GameCanvas.particleY[index] += GameCanvas.particleSpeed[index];
            // A particle falling past 307 restarts at the top, and a highlighted one also restarts
            // its animation.
            if(GameCanvas.particleY[index] > 307) {
                GameCanvas.particleY[index] = 0;
                if(highlight != -1) {
                    GameCanvas.highlightFrames[highlight] = 0;
                }
            }

            GameCanvas.particleX[index] += GameCanvas.particleDrift[index] + GameCanvas.windSpeed;
            if(GameCanvas.particleX[index] > 240) {
                GameCanvas.particleX[index] = 0;
            }

            if(GameCanvas.particleX[index] < 0) {
                GameCanvas.particleX[index] += 240;
            }

            int digit = digits % 10;
            digits /= 10;
            if(digit > 8) {
                ++GameCanvas.particleDrift[index];
            }

            if(digit < 2) {
                --GameCanvas.particleDrift[index];
            }

            // The sideways speed is kept between 0 and 5; going above 5 drops it to 4.
            if(GameCanvas.particleDrift[index] < 0) {
                GameCanvas.particleDrift[index] = 0;
            }

            if(GameCanvas.particleDrift[index] > 5) {
                GameCanvas.particleDrift[index] = 4;
            }

            if(highlight != -1) {
                Heading animation = Heading.definitions[7];
                int frame;
                // The animation advances one frame per call and then holds frame 8.
                if(GameCanvas.highlightFrames[highlight] < 9) {
                    frame = GameCanvas.highlightFrames[highlight];
                    GameCanvas.highlightFrames[highlight] = frame + 1;
                }
                else {
                    frame = 8;
                }

                animation.drawFrame(GameCanvas.graphics, 0, frame, GameCanvas.particleX[index], GameCanvas.particleY[index], mirror, 0, 0);
            }
            else {
                GameCanvas.graphics.setColor(GameCanvas.particleColor[index]);
                int width = randomRange(1, 4);
                int height = randomRange(1, 4);
                GameCanvas.graphics.fillRect(GameCanvas.particleX[index], GameCanvas.particleY[index], width, height);
            }
        }
    }

    private static void drawSnow() {
        if(GameCanvas.windTicks > 1) {
            --GameCanvas.windTicks;
        }
        else {
            GameCanvas.windTicks = 200 + GameCanvas.random.nextInt() % 100 * 80 / 100;
            GameCanvas.windSpeed = GameCanvas.random.nextInt() % 100 / 10;
        }

        GameCanvas.graphics.setColor(0xFFFFFFFF);
        int driftX;
        int driftY;
        int wind;
        // When keyCode is 50 and replayPlaying is false, flakes move only while key bit 4 or 64 is held
        // or was pressed, with 64 reversing the drift. They stay still when replayPos matches
        // replayStart or replayEnd or replaySteps is not positive.
        if(GameCanvas.keyCode == 50 && !GameCanvas.replayPlaying) {
            if(GameCanvas.replayPos != GameCanvas.replayEnd && GameCanvas.replayPos != GameCanvas.replayStart && GameCanvas.replaySteps > 0) {
                if(!isKeyDown(64) && !isKeyPressed(64)) {
                    if(!isKeyDown(4) && !isKeyPressed(4)) {
                        driftX = 0;
                        driftY = 0;
                        wind = 0;
                    }
                    else {
                        driftX = 1;
                        driftY = 1;
                        wind = GameCanvas.windSpeed;
                    }
                }
                else {
                    driftX = -1;
                    driftY = -1;
                    wind = -GameCanvas.windSpeed;
                }
            }
            else {
                driftX = 0;
                driftY = 0;
                wind = 0;
            }
        }
        else {
            driftX = 1;
            driftY = 1;
            wind = GameCanvas.windSpeed;
        }

        // Only the first weatherIntensity particles are used, so it must not exceed 60. Here positions
        // are world coordinates, wrapped into the 240 x 307 window at the camera before the camera
        // is subtracted.
        for(int index = 0; index < GameCanvas.weatherIntensity; ++index) {
            // The sign of particleDrift fixes each flake's sideways direction, and the wind adds half
            // of windSpeed.
            if(GameCanvas.particleDrift[index] > 0) {
                GameCanvas.particleX[index] += driftX;
            }
            else {
                GameCanvas.particleX[index] -= driftX;
            }

            GameCanvas.particleX[index] += wind >> 1;
            GameCanvas.particleY[index] += driftY;
            while(GameCanvas.particleY[index] < GameCanvas.cameraY) {
                GameCanvas.particleY[index] += 307;
            }

            while(GameCanvas.particleY[index] > GameCanvas.cameraY + 307) {
                GameCanvas.particleY[index] -= 307;
            }

            while(GameCanvas.particleX[index] > GameCanvas.cameraX + 240) {
                GameCanvas.particleX[index] -= 240;
            }

            while(GameCanvas.particleX[index] < GameCanvas.cameraX) {
                GameCanvas.particleX[index] += 240;
            }

            GameCanvas.graphics.fillRect(((int)GameCanvas.particleX[index]) - GameCanvas.cameraX, ((int)GameCanvas.particleY[index]) - GameCanvas.cameraY, 1, 1);
            // Each particle also draws a 2x2 flake offset by (28, 36), wrapped once so it stays in
            // the window.
            int largeX = ((int)GameCanvas.particleX[index]) + 28;
            int largeY = ((int)GameCanvas.particleY[index]) + 36;
            if(largeX > GameCanvas.cameraX + 240) {
                largeX -= 240;
            }

            if(largeY > GameCanvas.cameraY + 307) {
                largeY -= 307;
            }

            GameCanvas.graphics.fillRect(largeX - GameCanvas.cameraX, largeY - GameCanvas.cameraY, 2, 2);
        }
    }


    private static void drawRain() {
        GameCanvas.graphics.setColor(0xFFDBDBDB);
        // Rain uses half of weatherIntensity, with the same key gating as drawSnow. A drop moves 9
        // left and 15 down per frame and is drawn as a line from its head to 2 left and 5 down.
        int count = GameCanvas.weatherIntensity >> 1;
        int dx;
        int dy;
        if(GameCanvas.keyCode == 50 && !GameCanvas.replayPlaying) {
            if(GameCanvas.replayPos != GameCanvas.replayEnd && GameCanvas.replayPos != GameCanvas.replayStart && GameCanvas.replaySteps > 0) {
                if(!isKeyDown(64) && !isKeyPressed(64)) {
                    if(!isKeyDown(4) && !isKeyPressed(4)) {
                        dx = 0;
                        dy = 0;
                    }
                    else {
                        dx = -9;
                        dy = 15;
                    }
                }
                else {
                    dx = 9;
                    dy = -15;
                }
            }
            else {
                dx = 0;
                dy = 0;
            }
        }
        else {
            dx = -9;
            dy = 15;
        }

        for(int index = 0; index < count; ++index) {
            GameCanvas.particleX[index] += dx;
            GameCanvas.particleY[index] += dy;
            while(GameCanvas.particleY[index] < GameCanvas.cameraY) {
                GameCanvas.particleY[index] += 307;
            }

            while(GameCanvas.particleY[index] > GameCanvas.cameraY + 307) {
                GameCanvas.particleY[index] -= 307;
            }

            while(GameCanvas.particleX[index] > GameCanvas.cameraX + 240) {
                GameCanvas.particleX[index] -= 240;
            }

            while(GameCanvas.particleX[index] < GameCanvas.cameraX) {
                GameCanvas.particleX[index] += 240;
            }

            GameCanvas.graphics.drawLine(((int)GameCanvas.particleX[index]) - GameCanvas.cameraX, ((int)GameCanvas.particleY[index]) - GameCanvas.cameraY, ((int)GameCanvas.particleX[index]) - GameCanvas.cameraX - 2, ((int)GameCanvas.particleY[index]) - GameCanvas.cameraY + 5);
        }
    }

    private static void drawActors() {
        beginEvents();
        Actor.drawCount = 0;
        int ballX = 0;
        int ballY = 0;
        for(int index = 0; index < Actor.count; ++index) {
            Actor actor;
            // renderMode 3 actors are never drawn. Kind 10 is drawn and updated only while
            // venueKinds[venue] is nonzero.
            if((actor = Actor.all[index]).renderMode != 3
                    && (actor != Actor.firstMarker && actor != Actor.secondMarker || GameState.situation == 11)
                    && (actor != Actor.extraActor || GameState.phase == 12)
                    && (actor.kind != 13 || GameState.situation == 9 && GameCanvas.matchPeriod == 100 || GameState.situation == 13
                    || GameState.phase == 1 || GameState.phase == 2 || GameState.phase == 12)
                    && (actor.kind != 14 || (GameState.situation == 11 || GameState.situation == 13 || GameState.situation == 1
                    || GameState.situation == 9 || (GameState.phase == 2 || GameState.phase == 12)
                    && (GameState.phase != 2 || GameState.activeTeamId != GameState.playerTeam.id || GameState.selection != null))
                    && (GameState.situation != 11 || GameCanvas.venueKinds[GameCanvas.venue] == 0))
                    && (actor.kind != 10 || GameCanvas.venueKinds[GameCanvas.venue] != 0)) {
                actor.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                if(actor.visible || actor.kind == 2) {
                    // renderMode 2 actors are drawn at once, so they lie beneath every
                    // depth-sorted actor.
                    if(actor.renderMode == 2) {
                        actor.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                    }
                    else {
                        // the ball is depth-sorted by its shadow position, its own position is restored below
                        if(actor.kind == 2) {
                            ballX = actor.screenX;
                            ballY = actor.screenY;
                            actor.screenX = Actor.shadowX;
                            actor.screenY = Actor.shadowY;
                            if(Unit.shiftShadow) {
                                --actor.screenY;
                            }
                        }

                        if(GameCanvas.matchType == 2 && actor.kind == 0) {
                            Unit unit = (Unit)actor;
                            if(actor == Actor.extraActor || unit.team.id == 1 && unit.slot != 0) {
                                continue;
                            }
                        }

                        // Insertion by screenY keeps the list sorted from back to front. The
                        // strict comparison places an actor after earlier ones with the same
                        // screenY. drawList must have room for every inserted actor.
                        int insertAt = 0;
                        while(insertAt < Actor.drawCount && Actor.drawList[insertAt].screenY < actor.screenY) {
                            ++insertAt;
                        }

                        int shift = Actor.drawCount;
                        while(shift > insertAt) {
                            Actor.drawList[shift] = Actor.drawList[shift - 1];
                            --shift;
                        }

                        Actor.drawList[insertAt] = actor;
                        ++Actor.drawCount;
                    }
                }
            }
        }

        Actor.ball.screenX = ballX;
        Actor.ball.screenY = ballY;
        // Beyond posX 135168 either way, the screenY order is overridden by isBallInFront for
        // the last goal (kind 3) in the list. The ball moves into the goal's slot and the entries
        // between shift by one, so the ball is drawn just before or just after the goal.
        if(Actor.ball.posX > GameState.HALF_X || Actor.ball.posX < -GameState.HALF_X) {
            int goalIndex = -1;
            int ballIndex = -1;
            for(int index = 0; index < Actor.drawCount; ++index) {
                Actor entry = Actor.drawList[index];
                if(entry.kind == 3) {
                    goalIndex = index;
                }
                else if(entry.kind == 2) {
                    ballIndex = index;
                }
            }

            if(goalIndex != -1 && ballIndex != -1) {
                if(goalIndex < ballIndex) {
                    if(!Actor.isBallInFront()) {
                        for(int index = ballIndex; index > goalIndex; --index) {
                            Actor.drawList[index] = Actor.drawList[index - 1];
                        }

                        Actor.drawList[goalIndex] = Actor.ball;
                    }
                }
                else if(Actor.isBallInFront()) {
                    for(int index = ballIndex; index < goalIndex; ++index) {
                        Actor.drawList[index] = Actor.drawList[index + 1];
                    }

                    Actor.drawList[goalIndex] = Actor.ball;
                }
            }
        }

        if(GameCanvas.barVisible) {
            int markerX = GameState.playerTeam.facingRight ? GameState.HALF_X : -GameState.HALF_X;
            // markerY moves from rangeMin to rangeMax over 90 pixels of bar travel, so barMarkerX -
            // barLeft = 45 lands halfway. markerX uses the same ±135168 line as the goal check.
            int markerY = Unit.rangeMin + (Unit.rangeMax - Unit.rangeMin) * (GameCanvas.barMarkerX - GameCanvas.barLeft) / 90;
            Actor.marker.setAnimation(GameState.playerTeam.facingRight ? 33 : 34, true);
            // The marker's screen position is read from convertedX and convertedY after this call.
            projectToScreen(markerX, markerY, 0);
            Actor.marker.screenX = GameCanvas.convertedX;
            Actor.marker.screenY = GameCanvas.convertedY;
            Actor.marker.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }

        if(GameState.showsRing()) {
            GameState.ringRequested = false;
            // The ring is an ellipse 2r wide and r high, centred on the ball. The second arc, one
            // pixel left and two wider, thickens the outline. The 5-degree wedge advances 20
            // degrees per frame and goes back to 0 once it reaches 339 or more.
            int ringX = Actor.ball.screenX - GameCanvas.cameraX - GameState.ringRadius;
            int ringY = Actor.ball.screenY - GameCanvas.cameraY - (GameState.ringRadius >> 1);
            GameCanvas.graphics.setColor(0xFFEA00);
            GameCanvas.graphics.drawArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, 0, 360);
            GameCanvas.graphics.drawArc(ringX - 1, ringY, GameState.ringRadius + 1 << 1, GameState.ringRadius, 0, 360);
            if(GameState.ringAngle < 354) {
                GameCanvas.graphics.fillArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, GameState.ringAngle, 5);
            }

            GameState.ringAngle = GameState.ringAngle >= 339 ? 0 : GameState.ringAngle + 20;
        }

        for(int index = 0; index < Actor.drawCount; ++index) {
            // The trail is drawn just before the ball itself. It replays trailPositions, with x, y
            // and z at the start of each trailStride block, and step 0 gets the highest animation
            // number. Shot type 7 draws no trail.
            if(Actor.drawList[index].kind == 2 && (Actor.showTrails && GameCanvas.energyBarFull && Unit.controlledUnit.team.id == 0 || GameCanvas.effectShowing)) {
                Actor.drawingTrail = true;
                Actor ballActor = Actor.drawList[index];
                int savedX = ballActor.posX;
                int savedY = ballActor.posY;
                int savedZ = ballActor.worldZ;
                int savedFrame = ballActor.frameIndex;
                int savedFrameTime = ballActor.frameTime;
                for(int step = 0; step < Actor.trailLength && Actor.shotType != 7; ++step) {
                    int base = step * Actor.trailStride;
                    ballActor.posX = Actor.trailPositions[base];
                    ballActor.posY = Actor.trailPositions[base + 1];
                    ballActor.worldZ = Actor.trailPositions[base + 2];
                    if(Actor.shotType == 9 && (Unit.controlledUnit.abilityFlags & 4) != 0
                            || Actor.shotType == 1 && (Unit.controlledUnit.abilityFlags & 2) != 0
                            || Actor.shotType == 2 && (Unit.controlledUnit.abilityFlags & 2) != 0
                            || Unit.targetUnit != null && (Unit.targetUnit.abilityFlags & 16) != 0 || GameCanvas.effectShowing) {
                        ballActor.setAnimation(8 + Actor.trailLength - step - 1, true);
                    }
                    else {
                        ballActor.setAnimation(1 + Actor.trailLength - step - 1, true);
                    }

                    ballActor.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                    ballActor.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }

                // setAnimation(0) runs before the saved frame index and time are restored, so the
                // trail leaves the ball's own animation where it was.
                ballActor.posX = savedX;
                ballActor.posY = savedY;
                ballActor.worldZ = savedZ;
                ballActor.setAnimation(0, true);
                ballActor.frameIndex = savedFrame;
                ballActor.frameTime = savedFrameTime;
                ballActor.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                Actor.drawingTrail = false;
            }

            Actor.drawList[index].draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }

        // The name tag shows only in modes 3 to 7 during phases 5 to 10.
        int showLabel = GameState.situation == 4 || GameState.situation == 5 || GameState.situation == 3 || GameState.situation == 7 || GameState.situation == 6 ? GameState.phase >= 5 && GameState.phase < 11 ? 1 : 0 : 0;
        if(showLabel != 0 && GameState.labelledUnit != null) {
            GameCanvas.drawUnitName(GameState.labelledUnit, false);
        }

        if(GameCanvas.effectShowing) {
            Actor.effect.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            Actor.effect.update();
            if(Actor.effect.finished) {
                GameCanvas.effectShowing = false;
            }
        }

        if(GameCanvas.drawingLiveMatch) {
            for(int index = 0; index < Actor.count; ++index) {
                Actor actor = Actor.all[index];
                if(actor.kind != 10 || GameCanvas.venueKinds[GameCanvas.venue] != 0) {
                    if(actor.kind == 2) {
                        // faster balls are updated more often
                        int speed = Math.abs(actor.velocityX) + Math.abs(actor.velocityY) + Math.abs(actor.velocityZ);
                        if(speed > 1024) {
                            speed = 1024;
                        }

                        // With speed clamped to 1024 the interval runs from 10 down to -6. The
                        // ball is updated only while the interval is below 8, that is at a speed
                        // of 192 or more. At speed 320 the interval is 5 and an update happens
                        // every sixth call; at 1024 it happens every call. Slower balls are not
                        // updated here at all.
                        int interval = 10 - (speed >> 6);
                        int ticks = GameCanvas.ballUpdateTicks;
                        GameCanvas.ballUpdateTicks = ticks + 1;
                        if(ticks >= interval && interval < 8) {
                            GameCanvas.ballUpdateTicks = 0;
                            actor.update();
                        }
                    }
                    else if(actor.renderMode != 3) {
                        actor.update();
                    }
                }
            }
        }

        commitEvents();
        if(GameState.situation == 11 || GameState.situation == 1 || GameState.ambientEnabled) {
            Actor.ambientEffect.update();
        }
    }

    private static void drawUnitName(Unit unit, boolean raised) {
        int nameY = unit.screenY - GameCanvas.cameraY - GameCanvas.nameTagOffsetY;
        // Tags sit nameTagOffsetY pixels above the unit, and 16 lower for side 1 or when raised.
        if(unit.team.id == 1 || raised) {
            nameY += 16;
        }

        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[unit.team.id][unit.slot], unit.screenX - GameCanvas.cameraX, nameY, 2, 18, 0);
    }

    private static void drawEffects() {
        Heading animation = Heading.definitions[9];
        int frameCount = animation.stepCounts[0] & 255;
        for(int slot = 0; slot < 10; ++slot) {
            int base = slot * 4;
            // effectSlots holds ten 4-int slots: flags (bits 6-7 flip, bits 0-5 sequence), frame,
            // and world x and y. A negative first int marks a free slot.
            if(GameCanvas.effectSlots[base] >= 0) {
                int x = GameCanvas.effectSlots[base + 2] - GameCanvas.cameraX;
                int y = GameCanvas.effectSlots[base + 3] - GameCanvas.cameraY;
                // Effects more than 20 pixels off screen are neither drawn nor advanced, and the
                // frame stops at the last one.
                if(x + 20 >= 0 && x - 20 <= 240 && y + 20 >= 0 && y - 20 <= 307) {
                    int flip = (GameCanvas.effectSlots[base + 0] & 192) >> 6;
                    int sequence = GameCanvas.effectSlots[base + 0] & 63;
                    if(GameCanvas.effectSlots[base + 1] < frameCount - 1) {
                        ++GameCanvas.effectSlots[base + 1];
                    }

                    animation.drawFrame(GameCanvas.graphics, sequence, GameCanvas.effectSlots[base + 1], x, y, flip, 0, 0);
                }
            }
        }
    }

    /**
     * effectSlots holds ten groups of four ints, and only the first int of each group is marked
     * −1. Each team's eleven players are unassigned.
     */
    private static void clearCells() {
        for (int i = 0; i < 10; i++) {
            effectSlots[(i * 4)] = -1;
        }

        for (int i = 0; i < 11; i++) {
            GameState.homeTeam.units[i].assignedCell   = -1;
            GameState.awayTeam.units[i].assignedCell = -1;
        }
    }

    private static void drawFooter() {
        // draw footer
        Heading.definitions[4].drawFrame(graphics, 23, 0, 8, 298, 2, 0, 0);
    }

    /**
     * Draws the in-game screen for the current state: weather, state-specific
     * overlays, the header, the energy bar and the gauge.
     */
    private static void drawMatchOverlays() {
        // update weather (if any)
        if ( (weather != 0) ) {
            // start building up?
            if ( ((weatherState == -1) && ((frameClock % (matchLengthMillis / 1800)) == 0L)
             && (randomRange(0, 100) < 15) )) {
                // matchLengthMillis / 1800 must not be zero, so matchLengthMillis has to be at least 1800. Below
                // that the modulo throws ArithmeticException. The check lets a build-up start only
                // on ticks that are a multiple of that quotient, and only when the roll is below
                // 15.
                weatherState = 0;
                ambientTarget    = randomRange(40, 60);
            }

            // start dying down?
            if ( ((weatherState == 1) && ((frameClock % (matchLengthMillis / 1800)) == 0L)
              && (randomRange(0, 100) < 10) )) {
                // Dying down uses the same tick spacing but a lower roll threshold (10), so a held
                // state tends to last longer than an idle one.
                weatherState = 2;
            }

            // rising?
            if ( (weatherState == 0)) {
                if (weatherIntensity < ambientTarget) {
                    // The level rises one step per frame until it reaches the 40–60 target. So a
                    // build-up to a target of 50 takes about 48 frames from the floor of 2.
                    weatherIntensity++;
                }
                else {
                    // now hold!
                    weatherState = 1;
                }
            }
            else {
                // falling?
                if ( (weatherState == 2)) {
                    // The level falls only to 2, not to 0, before going back to idle. The next
                    // build-up therefore starts from 2.
                    if (weatherIntensity > 2) {
                        weatherIntensity--;
                    }
                    else {
                        // back to idle
                        weatherState = -1;
                    }
                }
            }

            // Particles are skipped on screens 11, 12, 13 and 16, on screen 1 until the phase is
            // past 4, and on screen 9 once the round is over.
            if ( ((GameState.situation != 11) && (GameState.situation != 12) && (GameState.situation != 13)
              && (GameState.situation != 16)
                 && ((GameState.situation != 1) || (GameState.phase > 4))
             && ((GameState.situation != 9) || (!isMatchOver()))) ) {
                // need to reinitialize particles?
                if (particleResetNeeded) {
                    // particleResetNeeded works as a one-shot request. It is cleared right after
                    // initParticles so the particles are set up only once.
                    initParticles();

                    particleResetNeeded = false;
                }

                // snowing?
                if (weather == 1) {
                    drawSnow();
                }
                else {
                    // raining?
                    if (weather == 2) {
                        drawRain();
                    }
                }
            }
        }

        if ( ((GameState.situation != 11) && (GameState.situation != 13) && (GameState.situation != 12) && (GameState.situation != 16)
             && (GameState.situation != 9) && ((GameState.situation != 1)
              || (GameState.phase != 0)) && (matchType != 6)) ) {
            // draw footer
            drawFooter();
        }

        // matchType 6 replaces the normal screen with a black bottom panel. Only the bars are drawn,
        // each raised 20 px, and the per-screen overlays are skipped.
        if ( (matchType == 6)) {
            // draw panel
            graphics.setColor(0);
            graphics.setClip(0, 282, 240, 25);
            graphics.fillRect(0, 282, 240, 25);

            // Text 63 is used while mainMenuChoice is below 2, and 64 after that.
            drawText(graphics, textTable[ (mainMenuChoice < 2) ? 63 : 64 ], 232, 300, 2, 12, 0);
            drawText(graphics, textTable[241], 8, 300, 2, 9, 0);

            // draw energy bar
            drawEnergyBar();

            drawGauge();

            // don't handle the rest
            return;
        }
        else {
            // matchType 2 also skips the per-screen overlays, but keeps the normal bar positions.
            if ( (matchType == 2)) {
                // draw energy bar
                drawEnergyBar();
                drawGauge();

                // don't handle the rest
                return;
            }
        }

        // do not draw the common overlays by default
        hudShown = false;

        // Cases that set hudShown get the clock, scoreboard and energy bar drawn after the
        // switch. Screen 8, screens 11–13 and 16, and screen 9 after its first tick leave it false
        // and are handled by the else branch.
        switch (GameState.situation) {
        case 1:
            if (GameState.phase == 2) {
                drawMessagePanel();
            }
            else {
                if ( (GameState.phase == 0) && (Unit.scorer != null)
                    && (Unit.scorer.team.id != GameState.activeSide) ) {
                        drawUnitName(Unit.scorer, false);
                }

                updateAmbientEffect();

                if ( (GameState.phase <= 4) && (GameState.timer > 8) ) {

                    // draw confetti
                    graphics.setClip(0, 0, 240, 307);
                    drawConfetti();

                    // draw scoreboard
                    drawScoreboard(graphics);
                }

                // Up to tick 85 the banner or dialog is shown, and message selection happens at
                // tick 85. From then until tick 200 the intro bars carry that message.
                if ( (GameState.phase <= 4) && (GameState.timer <= 85) ) {
                 
                        if ( (GameState.timer == 50) ) {
                            updateGoalText();
                        }

                        drawSlideBanner();
       
                        if ( (GameState.timer == 85) ) {
                            // The round is the total score minus one, and each round owns six
                            // bytes of entries. With scores 2 and 1 the row starts at 12, so
                            // bytes 12 and 14 are compared. Screen 1 follows a goal, so the total
                            // score is at least one.
                            currentMessage = null;
                            messageIndex = 320;

                            // get round
                            int roundOffset = ((GameState.homeTeam.score + GameState.awayTeam.score) - 1) * 6;

                            // pick the message for this round
                            if ( (goalRecords[roundOffset] != goalRecords[roundOffset + 2]) ) {
                                // When bytes 0 and 2 of the round's row differ, message 328 is
                                // used. Otherwise the message starts from 320 with randomRange(0,
                                // 3) added.
                                messageIndex = 328;
                            }
                            else {
                                messageIndex += randomRange(0, 3);
                            }

                            currentMessage = textTable[messageIndex];
                            resetScroll();
                        }
                }
                else if ( (GameState.phase <= 4) && (GameState.timer < 200) ) {
                    drawIntroBars(208, bannerHeight + 6, 55, 1604357);

                    // panelTick 7–29 shows the scrolling message, and 30–49 shows the status icon
                    // and text.
                    if ((panelTick > 6) && (panelTick < 50)) {
                        // show message?
                        if (panelTick < 30) {
                           
                            graphics.setClip(0, 211, 240, (bannerHeight - 2));
                            graphics.setColor(1604357);
                            graphics.fillRect(0, 211, 240, (bannerHeight - 2));
                            textY = 213;
                            drawText(currentMessage, 50, 213, 9, 1, 1, 0, 3);
                        }
                        else {

                            // draw status
                            drawBadgeImage(scoringSide, 53, 227, 16);
                            drawText(graphics, goalText, 84, 227, 2, 17, 0);
                        }

                        drawPanelIcon(5, 205 + bannerHeight - clipHeight, 0);
                    }
                }
            }

            hudShown = true;
            break;

        case 2:
            if ( (GameState.phase == 5)) {
                drawScoreRow();
            }

            hudShown  = true;
            break;

        case 3:
            if ( (GameState.phase == 5) || (GameState.phase == 12)) {
 
                if ( (!GameState.transitioning)) {
                    drawMessagePanel();
                }
            }

            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[173]);
            }

            hudShown    = true;
            break;

        case 4:
            if ( (GameState.phase == 3) || (GameState.phase == 5) ) {
                currentMessage = new StringBuffer().append(textTable[224]).append(' ').append(textTable[225]).toString();

                // draw prompt string
                drawMessagePanel();
            }
         
            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[170]);
            }

            hudShown    = true;
            break;

        case 5:
            if ( (GameState.phase == 3)) {
                drawMessagePanel();
            }

            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[171]);
            }

            hudShown    = true;

            drawSoftKeyLabels();
            break;

        case 6:
            if ( ((GameState.phase == 1) || (GameState.phase == 12)) ) {

                if ( (!GameState.transitioning)) {
                    drawMessagePanel();
                }
            }

            if ( (GameState.phase == 2) ) {
                drawMessagePanel();
            }

            drawSoftKeyLabels();

            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[175]);
            }

            hudShown    = true;
            break;

        case 7:
            if ( ((GameState.phase == 1) || (GameState.phase == 12) || (GameState.phase == 2)) && (!GameState.transitioning)) {
                drawMessagePanel();
            }
      
            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[176]);
            }

            drawSoftKeyLabels();

            hudShown    = true;
            break;

        case 8:
            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // in shootout mode only before the first shot
                if ( ((matchPeriod != 99) || ((matchPeriod == 99) && (GameState.shotCount == 0))) ) {
                    graphics.setColor(0);

                    drawAnnouncement(textTable[174]);
                }
            }

            if ( (GameState.phase == 2) && (!GameState.transitioning) ) {
                drawMessagePanel();
            }

            // draw direction arrows
            if ( (GameState.phase == 5) && (GameState.activeSide == 1) ) {
                // Both arrows are placed relative to the first home player. The vertical offset is
                // −7680 for attack direction −1 and +5120 for direction 1.
                Actor firstHomeUnit = GameState.homeTeam.units[0];
                if ( (GameState.penaltyAim == -1) ) {
                    // draw left arrow
                    projectToScreen( (firstHomeUnit.posX - 1280), (firstHomeUnit.posY - 7680), 0);

                    // The second arrow appears only outside mode 99, and only when the kicker's
                    // team is not facingRight.
                    if ( (matchPeriod != 99) && (!GameState.kickTaker.team.facingRight)) {
                        // draw right arrow
                        projectToScreen( (firstHomeUnit.posX + 1280), (firstHomeUnit.posY - 7680), 0);
                    }

                    // prepare up arrow!
                    Actor.marker.screenX   = convertedX;
                    Actor.marker.screenY   = convertedY;
                    // setAnimation is called only when the animation changes, so it is not set
                    // again on every frame.
                    if ( (Actor.marker.animation != 37) ) {
                        Actor.marker.setAnimation(37, true);
                    }

                    // draw arrow
                    Actor.marker.draw(graphics, cameraX, cameraY);
                    Actor.marker.update();
                }
                else {
                    if ( (GameState.penaltyAim == 1) ) {
                        // draw left arrow
                        projectToScreen( (firstHomeUnit.posX - 1280), (firstHomeUnit.posY + 5120), 0);

                        if ( (matchPeriod != 99) && (!GameState.kickTaker.team.facingRight)) {
                            // draw right arrow
                            projectToScreen( (firstHomeUnit.posX + 1280), (firstHomeUnit.posY + 5120), 0);
                        }

                        // prepare down arrow!
                        Actor.marker.screenX  = convertedX;
                        Actor.marker.screenY = convertedY;
                        if ( (Actor.marker.animation != 38) ) {
                            Actor.marker.setAnimation(38, true);
                        }

                        // draw arrow
                        Actor.marker.draw(graphics, cameraX, cameraY);
                        Actor.marker.update();
                    }
                }
                }

            if ((matchPeriod == 99) && (GameState.shotCount != 0) && (GameState.phase == 0)) {
                    // draw panel
                    graphics.setClip(0, 0, 240, 307);

                    drawButton(62, 195, 116, 36, 0, 6710886, 8962835, 1);

                    drawButton(62, 231, 116, 20, 0, 0, 8962835, 1);

                    // draw grid
                    graphics.setClip(0, 0, 240, 307);
                    graphics.setColor(3355443);

                    graphics.drawLine(88, 213, 176, 213);

                    for (int i = 0; i < 5; i++) {
                        graphics.drawLine(88 + (18 * i), 196, 88 + (18 * i), 229);
                    }

                    // draw side icons
                    drawTeamBadge(0, 65, 197);
                    drawBadgeFrame(graphics, 65, 197);
                    drawTeamBadge(1, 65, 215);
                    drawBadgeFrame(graphics, 65, 215);
                    drawText(graphics, textTable[174], 120, 241, 2, 18, 0);

                    // draw shot results
                    for (int i = 0; i < ((GameState.shotCount - 1) % 10) + 1; i++) {
                        Actor.marker.setAnimation(GameState.shotScored[i] ? 32 : 31, false);
                        Actor.marker.sprite.drawFrame(graphics, 97 + (18 * (i / 2)), 204 + (18 * (i % 2)), false, false,
                            Actor.marker.frame, 0);
                    }  
                }
            break;

        case 9:
            if (isMatchOver() && (GameState.timer > 30)) {

                // draw confetti
                drawConfetti();
            }

            if ( (GameState.timer == 1) ) {
                hudShown    = true;
            }

            if ( (mode == 5) ) {
                redrawViewport(cameraX, cameraY);

                drawActors();
            }

            // display dialog bar
            if ( (GameState.timer < 74) ) {
                drawScoreRow();
            }
            else {
                // begin line scroll?
                if ( (GameState.timer == 74) ) {
                    resetScroll();
                }
                else {
                    drawIntroBars(206, bannerHeight + 6, 80, 1604357);

                    if ((panelTick > 6) && (panelTick < 75)) {
   
                            drawText(currentMessage, 53, 211, 9, 1, 1, 0, -1);

                            drawPanelIcon(5, 202 + bannerHeight - clipHeight, 0);
                        
                    }
                }
            }
            break;

        case 11:
        case 12:
        case 13:
            if ( ((GameState.situation == 11) || (GameState.situation == 13)) ) {
                updateAmbientEffect();

                // start delay
                int startDelay = (venueKinds[venue] == 0) ? 0 : 100;

                if (GameState.situation == 11) {
                    updateMosaic(false);
                    drawMosaic(534 - cameraX, 130 - cameraY, 2, mosaicCellsA);
                    updateMosaic(false);
                    drawMosaic(779 - cameraX, 58 - cameraY, 2, mosaicCellsB);
                }
                else if ( (GameState.timer > startDelay) && (GameState.timer < (140 + startDelay)) ) {
                    // flip swaps tile windows (1, 2) and (5, 2) between the two grid positions.
                    if (flip) {
                        setMosaicBanks(1, 2);
                    }
                    else {
                        setMosaicBanks(5, 2);
                    }

                    drawMosaic(752 - cameraX, 470 - cameraY, 1, mosaicCellsA);

                    if (flip) {
                        setMosaicBanks(5, 2);
                    }
                    else {
                        setMosaicBanks(1, 2);
                    }

                    drawMosaic(960 - cameraX, 400 - cameraY, 1, mosaicCellsA);
                }

                drawSoftKeys(179, true);

                graphics.setClip(0, 24, 240, 259);
                drawConfetti();

                if ( (GameState.situation == 11) && (GameState.timer <= 70) ) {
                    // draw warning!
                    graphics.setColor(1604357);
                    graphics.fillRect(0, 262, 240, 18);
                    graphics.setColor(8962934);
                    graphics.drawLine(0, 261, 240, 261);
                    graphics.drawLine(0, 280, 240, 280);

                    drawConditionsPanel();
                }
            }

            // draw menu
            drawMatchIntro(GameState.situation - 11);
            break;

        case 16:
            updateAmbientEffect();

            // which side is shown depends on where the ball is
            int shownSide;
            if ( (Actor.ball.posX > 0) ) {
                // A ball with positive x shows the kickoff side. The other side's view uses
                // mosaicCellsB.
                shownSide = GameState.kickoffSide;
            }
            else {
                shownSide = (1 - GameState.kickoffSide);
            }

            // update tile cache
            updateMosaic(shownSide != 0);

            // draw tile cache
            drawMosaic(534 - cameraX, 130 - cameraY, 2, shownSide == 0 ? mosaicCellsA : mosaicCellsB);

            // draw confetti
            graphics.setClip(0, 0, 240, 307);
            drawConfetti();
            drawSoftKeys(179, true);

            // This path leaves the screen and returns early. drawGauge and the final setClip are
            // skipped for this frame, so the clip is left as set above.
            if ( ((GameState.timer >= 60) || isKeyPressed(4352)) ) {

                // return to the match
                setState(2);
                changeMode(107);
                resetScroll();
                GameState.situation    = 1;
                GameState.phase = 4;
                return;
            }
            break;

        default:
            hudShown    = true;
            break;
        }

        // In mode 99 only the energy bar is added.
        if (  (hudShown == true) ) {
            graphics.setClip(0, 0, 240, 307);
            if ( (matchPeriod != 99)) {
                if ( ((Actor.setPieceType == 1) || (Actor.setPieceType == 10)) && !Actor.setPieceDone ) {
                    projectToScreen(Actor.setPieceTargetX, Actor.setPieceTargetY, 0);

                    Actor.marker.screenX   = convertedX;
                    Actor.marker.screenY  = convertedY;
                    Actor.marker.setAnimation(20, true);
                    Actor.marker.draw(graphics, cameraX, cameraY);
                }

                // draw clock and scoreboard
                drawClockPanel();
                drawScoreboard(graphics);
                
                drawEnergyBar();
                
                // draw overlay
                drawOverlaySprite();
                
                if (GameState.showDistance() ) {
                    // The distance is divided by ten and rounded to the nearest whole value for
                    // non-negative input. 247 gives 25 and 244 gives 24.
                    int distance           = (GameState.distanceToGoal() + 5) / 10;
                    drawText(graphics, new StringBuffer().append(distance).append(" m").toString(), 120, 65, 1, 18, 0);
                }
            }
            else {
                
                // draw energy bar
                drawEnergyBar();
            }
        }
        else {
            // On screen 8 the header appears after phase 3 even though hudShown is false.
            if ( ((GameState.situation == 8) && (GameState.phase > 3))){

                graphics.setClip(0, 0, 240, 307);

                if ( (matchPeriod != 99)) {
                    drawClockPanel();

                    // draw scoreboard
                    drawScoreboard(graphics);
                }

                drawEnergyBar();
            }
            else {
                // Screens 3–7 show the header only after phase 5.
                if ( (((GameState.situation == 7) || (GameState.situation == 3)) || (GameState.situation == 6))
                     || (GameState.situation == 5) || (GameState.situation == 4)) {

                    if ( (GameState.phase > 5)) {
                        // draw scoreboard
                        drawClockPanel();
                        drawScoreboard(graphics);

                        // draw energy bar
                        drawEnergyBar();
                    }
                }
            }
        }

        // draw gauge
        drawGauge();

        // Paths that reach the end always leave the full 240×307 clip set.
        graphics.setClip(0, 0, 240, 307);
    }

    private static void drawFadeTransition() {
        // pixelation fade?
        if ( (GameState.transitioning) ) {
            graphics.setColor(0, 0, 0);

            if ( (GameState.fadeStep > 0) ) {
                // determine block size
                int blockSize    = ( ((GameState.fadeStep % 16) < 8)) ? ((GameState.fadeStep % 16) * 2) : (32 - ((GameState.fadeStep % 16) * 2));

                // draw a block centred in each 16x16 cell
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 20; y++) {
                        // The block is centred at cell offset 8. For rect 8 in cell (1, 2), that
                        // is the square (20, 36) to (28, 44).
                        graphics.fillRect( (x * 16) + 8 - (blockSize >> 1), (y * 16) + 8 - (blockSize >> 1), blockSize, blockSize);
                    }
                }
            }

            GameState.advanceFade();
        }
    }

    private static void drawGauge() {
        int lift = 0;

        // The panel layout of matchType 6 lifts the gauge 20 px. drawEnergyBar applies the same
        // shift.
        if ( (matchType == 6) ) {
            lift  = 20;
        }

        if (  ((((Unit.actionType == 5) && (Unit.charge >= 3)) || (Unit.actionType == 7))
             || (Unit.actionType == 2) || (Unit.actionType == 3)) || ((Unit.carrier != null)
             && ((Unit.carrier.action == 3) || (Unit.carrier.action == 4))) || (frameClock < Unit.gaugeVisibleUntil) ) {
            if ( ((Unit.carrier != null)
                 && ((Unit.carrier.action == 3) || (Unit.carrier.action == 4))) ) {
                if ( !(Unit.carrier.team.facingRight)) {
                    // While the carrier is in action state 3 or 4 beyond ±48128 on its side of
                    // play, no gauge is drawn.
                    if ( (Unit.carrier.posX >= 48128) ) {
                        return;
                    }
                }
                else {
                    if ( (Unit.carrier.posX <= -48128) ) {
                        return;
                    }
                }
            }

            // full gauge width
            byte w = barSprites.widths[1];

            // Charge is scaled against 15 for action type 7 and against 12 otherwise. With w 60
            // and charge 6 of 12, the filled length is 30.
            int max = (Unit.actionType == 2) ? 12 : ((Unit.actionType == 7) ? 15 : 12);

            // filled length
            int length    = (w * Unit.charge) / max;

            graphics.setClip(gaugeX, gaugeY - lift, length, barSprites.heights[1]);

            barSprites.drawPart(graphics, 1, gaugeX, gaugeY - lift, 0);

            if (  (Unit.secondaryCharge != 0) ) {
                int markerX                   = (w * Unit.secondaryCharge) / ((Unit.actionType == 7) ? 15 : 12);
                // The marker position is capped at the gauge width and then shifted by gaugeX −
                // 5. With gaugeX 12 and a value of 30, the marker sits at x 37.
                markerX    = markerX > w ? w : markerX;

                markerX                  = (gaugeX + markerX) - 5;

                // draw blinking marker
                Heading.definitions[4].drawFrame(graphics, 42, blinkPhase, markerX, gaugeY - 7 - lift, 0, 0);

                // The marker alternates between two frames on every frame in which it is drawn.
                blinkPhase = (blinkPhase == 0) ? 1 : 0;
            }
        }
    }

    private static void drawScoreboard(Graphics graphics) {
        // The scoreboard is drawn only in mode 4, and drawClockPanel follows the same rule.
        if (mode != 4) {
            return;
        }

        graphics.setClip(0, 0, 240, 307);

        // flip swaps which team's score and tile appear on the left.
        int leftTeam = flip ? 0 : 1;
        int x    = 0;

        int leftScore = 0;
        int rightScore = 0;

        if ( (flip) ) {
            leftScore = GameState.homeTeam.score;
            rightScore = GameState.awayTeam.score;
        }
        else {
            rightScore = GameState.homeTeam.score;
            leftScore = GameState.awayTeam.score;
        }

        // field widths
        int leftWidth            = (leftScore > 9) ? 13 : 9;
        int rightWidth            = (rightScore > 9) ? 18 : 14;

        graphics.setColor(0xffffff);
        graphics.setClip(x, 0, 240, 307);
        graphics.fillRect(x + 36, 9, 13, 13);

        drawTeamFlag(graphics, leftTeam,  36 + x + 2,            13 - 1);

        graphics.setColor(0xffffff);
        graphics.setClip(x, 0, 240, 307);
        graphics.fillRect(x + 49, 9, leftWidth, 13);

        drawText(graphics, new StringBuffer().append("").append(leftScore).toString(), 36 + x + 13 + (leftWidth >> 1), 15, 2, 18, 0);

        graphics.setClip(x, 0, 240, 307);
        graphics.setColor(0xffffff);
        graphics.fillRect((x + 62) + leftWidth - 13, 9, rightWidth + 8, 13);
        drawText(graphics, new StringBuffer().append(" - ").append(rightScore).toString(),  62 + x + leftWidth + (rightWidth >> 1) - 11, 15, 2, 18, 0);

        graphics.setColor(0xffffff);
        graphics.setClip(x, 0, 240, 307);
        graphics.fillRect(
          ((x + 62) + leftWidth) + (rightWidth >> 1) - 11 + 13, 9, 13, 13);

        drawTeamFlag(graphics, (1 - leftTeam),  62 + x + leftWidth + (rightWidth >> 1) - 11 + 13 + 2,
            13 - 1);

        graphics.setColor(0);
    }

    public static void drawClock() {
        // initialize
        bufferGraphics.setClip(0, 0, 32, 26);
        bufferGraphics.setColor(43, 62, 77);
        bufferGraphics.fillRect(0, 0, 32, 13);
        bufferGraphics.setColor(0);
        bufferGraphics.drawRect(0, 0, 31, 12);

        // draw added time?
        if ( (inAddedTime == true) ) {
            bufferGraphics.setColor(291267);
            bufferGraphics.fillRect(0, 13, 32, 13);
            bufferGraphics.setColor(0);
            bufferGraphics.drawRect(0, 13, 31, 12);

            clockText.delete(0, clockText.length());
            // The added-time text is '0', then remaining − 1 (clamped at 0), then ':', then
            // seconds padded to two digits. With remaining 3 and addedSeconds 7 this gives
            // "02:07".
            clockText.append(new StringBuffer().append('0').append(String.valueOf((addedMinutes - 1) < 0 ? 0 : (addedMinutes - 1))).append(':').toString());

            // add leading zero?
            if ( (addedSeconds < 10) ) {
                clockText.append('0');
            }

            clockText.append(addedSeconds);
            drawText(bufferGraphics, clockText.toString(), 16, 19, 2, 18, 0);
        }

        // draw time
        clockText.delete(0, clockText.length());
        // A half lasts 45 minutes in matchPeriod 1 and 90 otherwise. At or past that limit the
        // clock stays at "45:00" or "90:00". Below it the value is padded to mm:ss, so 7 and 5
        // give "07:05".
        if ( (clockMinutes >= ((matchPeriod == 1) ? 45 : 90)) ) {
            // draw full-time
            clockText.append( new StringBuffer().append(String.valueOf( (matchPeriod == 1) ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
        }
        else {
            // add leading zero?
            if ( (clockMinutes < 10) ) {
                clockText.append('0');
            }

            clockText.append(clockMinutes);
            clockText.append(':');

            // add leading zero?
            if ( (clockSeconds < 10) ) {
                clockText.append('0');
            }

            clockText.append(clockSeconds);
        }

        drawText(bufferGraphics, clockText.toString(), 16, 6, 2, 18, 0);
    }

    private static void drawClockPanel() {
        if ( (mode != 4)) {
            return;
        }

        // draw clock background
        graphics.setClip(4, 9, 32, 13);
        graphics.drawImage(clockImage, 4, 9, 0);

        // slide in added time
        if (  (inAddedTime == true) ) {
            // addedTimeShift grows by 2 each frame, and the clip top moves from y 33 up to y 22 once
            // the shift reaches 13. The clip then shows rows 13–25 of clockImage, which is the
            // lower half of the clock buffer, just under the clock.
            addedTimeShift   += 2;

            graphics.setClip(4, 35 - ( (addedTimeShift > 13) ? 13 : addedTimeShift), 32, 13);
            graphics.drawImage(clockImage, 4, 9, 0);
        }

        if (  (clockMinutes == 39) || (clockMinutes == 84) ) {
            // tickerX is reset to 240 on every frame drawn during minute 39 or 84, not only
            // once.
            tickerX   = 240;
        }

        // announce added time near the end of each half
        if (  (( (clockMinutes > 39) && (clockMinutes < 45)) || ((clockMinutes > 84)
             && (clockMinutes < 90))  ) && (!scrollWrapped) ) {
            tickerText   = new StringBuffer().append(textTable[413]).append(addedMinutes).append(textTable[414]).toString();
        	drawTicker();
        }
    }

    private static void drawSlideBanner() {
        if (GameState.timer < 50) {
            // slide in, hold, slide out
            if (GameState.timer < 5) {
                // The banner moves 40 px per tick. It goes from x 360 at tick 0 to 200 at tick 4,
                // holds at 120 for ticks 5–23, then leaves and reaches −280 at tick 34. Ticks
                // 35–49 keep that off-screen value. From tick 50 the dialog replaces the banner.
                slideX = 360 - GameState.timer * 40;
            }
            else if (GameState.timer < 24) {
                slideX = 120;
            }
            else if (GameState.timer < 35) {
                slideX = 120 - (GameState.timer - 24) * 40;
            }

            graphics.setClip(0, 0, 240, 307);
            // With the anchor Graphics.TOP | Graphics.LEFT, slideX − 39 is the image's left edge.
            graphics.drawImage(buttonImage, slideX - 39, 80, Graphics.TOP | Graphics.LEFT);
            return;
        }

        drawScoreRow();
    }

    private static void drawEnergyBar() {
        if (matchType == 3) {
            return;
        }

        int lift = 0;

        if (matchType == 6) {
            lift = 20;
        }

        // draw frame
        graphics.setClip(10, 280 - lift, barSprites.widths[3], barSprites.heights[3]);
        barSprites.drawPart(graphics, 3, 10, 280 - lift, 0);

        byte width  = barSprites.widths[0];
        byte height = barSprites.heights[0];

        // draw filled part
        energyFillWidth = GameState.homeTeam.energy * width / 110;
        graphics.setClip(11, 286 - lift, energyFillWidth, barSprites.heights[0]);
        barSprites.drawPart(graphics, 0, 11, 286 - lift, 0);

        // full bar starts flashing
        if (!energyBarFull && GameState.homeTeam.energy > 107) {
            energyBarFull = true;
            flashEndTime = frameClock + 300L;
        }

        if (energyBarFull) {
            if (frameClock < flashEndTime) {
                graphics.setClip(11, 286 - lift, width, height);

                if (frameClock % 2L == 0L) {
                    graphics.setColor(5009376);
                }
                else {
                    graphics.setColor(75421);
                }

                graphics.fillRect(11, 286 - lift, width, height);
            }
            else {
                energyBarFull = false;
                GameState.homeTeam.energy = 0;
            }
        }

        String label = energyBarLabel;

        if (GameState.situation == 1 && GameState.phase < 4 && matchType != 6 && matchType != 2) {
            int round;

            // The round is capped at 99, so the index round * 6 + 2 is at most 596. A total score
            // of zero gives round −1 and index −4, which throws.
            if ((round = GameState.homeTeam.score + GameState.awayTeam.score - 1) > 99) {
                round = 99;
            }

            label = findScorerName(round, goalRecords[round * 6 + 2]);
        }

        drawText(graphics, label, 10 + (width >> 1), 285 + (height >> 1) - lift, 2, 18, 0);
    }

    private static void drawOverlaySprite() {
        if (radarOn && overlayActive) {
            Actor.overlay.screenX = cameraX + 120;
            Actor.overlay.screenY = 54 + cameraY;
            Actor.overlay.update();
            Actor.overlay.draw(graphics, cameraX, cameraY);

            // hide once the animation has finished
            if (Actor.overlay.finished) {
                overlayActive = false;
            }
        }
    }

    public static void setBarLabel(String label) {
        energyBarLabel = label;
    }

    /**
     * Draws one frame of a vertical animation strip.
     */
    private static void drawBadge(Graphics graphics, int badge, int x, int y) {
        graphics.setClip(x, y, 21, 14);

        // draw animation
        if (badge < 199) {
            // Frames are 14 px tall and stacked vertically. Frame n is drawn at (n + 1) × 14 above
            // y, so frame 0 shows image rows 14–27 and frame 2 shows rows 42–55. Frames 199 and up
            // draw nothing.
            graphics.drawImage(badgeImage, x, y - ((badge + 1) * 14), 0);
        }
    }

    private static void drawShadowBox(Graphics graphics, int x, int y, int color, int anchor) {
        // Anchor bit 16 moves the box up 7 pixels, half the 14-pixel badge height.
        if ((anchor & 16) != 0) {
            y -= 7;
        }
        graphics.setClip(x, y, 23, 15);
        graphics.setColor(color);
        graphics.drawLine(x + 1, y + 14, 21 + x, y + 14);
        graphics.fillRect(21 + x, y + 1, 2, 14);
    }

    private static void drawFramedBadge(Graphics graphics, int badge, int x, int y) {
        // Sets a full-screen clip first, so the offset fill and frame are not cut off by a clip
        // left by an earlier draw.
        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, 23, 16);
        graphics.drawRect(x - 1, y - 1, 22, 15);
        drawBadge(graphics, badge, x, y);
    }

    private static void drawBadgeFrame(Graphics graphics, int x, int y) {
        graphics.setClip(x - 1, y - 1, 23, 16);
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 22, 15);
    }

    private static void drawFlag(Graphics graphics, int flag, int x, int y) {
        graphics.setClip(x, y, 9, 7);
        // Flag f is taken from the (f+1)th 7-pixel row of flagImage, so this method never shows
        // row 0. Values of 199 or more only leave the clip set.
        if (flag < 199) {
            graphics.drawImage(flagImage, x, y - (flag + 1) * 7, 0);
        }
    }

    private static void drawTeamFlag(Graphics graphics, int index, int x, int y) {
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 10, 8);
        graphics.setClip(x, y, 9, 7);
        graphics.drawImage(teamFlags, x, y - index * 7, 0);
    }

    private static void drawTeamBadge(int index, int x, int y) {
        drawBadgeFrame(graphics, x, y);
        drawBadgeImage(index, x, y, 0);
    }

    private static void drawBadgeImage(int index, int x, int y, int anchor) {
        if ((anchor & 16) != 0) {
            y -= 7;
        }
        // teamBadges holds exactly two 14-pixel rows, so only index 0 or 1 shows a badge.
        graphics.setClip(x, y, 21, 14);
        graphics.drawImage(teamBadges, x, y - index * 14, 0);
    }

    // Prerenders both teams' badges and flags into small strips
    private static void buildTeamImages() {
        if (matchType == 2) {
            return;
        }
        teamBadges = Image.createImage(21, 28);
        bufferGraphics = teamBadges.getGraphics();
        // Competition format 0 uses the team ids directly. Any other format maps them through teamIds
        // first.
        if (competitionFormat == 0) {
            drawBadge(bufferGraphics, selected[0], 0, 0);
            drawBadge(bufferGraphics, selected[1], 0, 14);
        } else {
            drawBadge(bufferGraphics, teamIds[selected[0]], 0, 0);
            drawBadge(bufferGraphics, teamIds[selected[1]], 0, 14);
        }
        teamFlags = Image.createImage(9, 14);
        bufferGraphics = teamFlags.getGraphics();
        // The flag strip is filled first because drawFlag draws nothing for values of 199 or more.
        // That cell then keeps this colour.
        bufferGraphics.setColor(3804419);
        bufferGraphics.setClip(0, 0, 9, 14);
        bufferGraphics.fillRect(0, 0, 9, 14);
        if (competitionFormat == 0) {
            drawFlag(bufferGraphics, selected[0], 0, 0);
            drawFlag(bufferGraphics, selected[1], 0, 7);
        } else {
            drawFlag(bufferGraphics, teamIds[selected[0]], 0, 0);
            drawFlag(bufferGraphics, teamIds[selected[1]], 0, 7);
        }
    }

    private static void drawArrowPair(int x, int y, int spread, int layout, int spriteSet) {
        Actor actor;
        if (spriteSet == 0) {
            actor = Actor.marker;
            actor.setAnimation(29, false);
        } else {
            switch (layout) {
                case 0:
                case 5:
                case 6:
                case 7:
                    actor = Actor.verticalArrows;
                    actor.setAnimation(26, false);
                    break;
                case 1:
                    actor = Actor.horizontalArrows;
                    actor.setAnimation(28, false);
                    break;
                case 2:
                    actor = Actor.ui;
                    actor.setAnimation(30, false);
                    break;
                // Unlisted modes keep the pointer's current animation, and only modes 3 and 4 draw
                // anything for it.
                default:
                    actor = Actor.pointer;
                    break;
            }
        }
        // Mode 7 shows the arrows on a fixed frame without advancing the animation.
        if (layout != 7) {
            actor.update();
        }
        if (layout == 1) {
            actor.sprite.drawFrame(graphics, x - spread, y, true, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, x + spread, y, false, false, actor.frame, 0);
            return;
        }
        if (layout == 0) {
            actor.sprite.drawFrame(graphics, x, y - spread, false, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, x, y + spread, false, true, actor.frame, 0);
            return;
        }
        if (layout == 7) {
            actor.sprite.drawFrame(graphics, x - 7, (y - spread) - 4, false, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, x + 7, (y - spread) + 4, false, true, actor.frame, 0);
            return;
        }
        if (layout == 2) {
            actor.sprite.drawFrame(graphics, x - spread, y, false, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, 31, actor.subFrame, x + spread, y, 0, 0);
            return;
        }
        if (layout == 3 || layout == 4) {
            actor.sprite.drawFrame(graphics, (layout == 3 ? -spread : spread) + x, y, layout == 3, false, actor.frame, 0);
        } else if (layout == 5 || layout == 6) {
            actor.sprite.drawFrame(graphics, x, (layout == 5 ? -spread : spread) + y, false, layout != 5, actor.frame, 0);
        }
    }

    private static void drawArrows(int x, int y, int spread, int layout) {
        drawArrowPair(x, y, spread, layout, 1);
    }

    private static void drawMatchIntro(int page) {
        if (page == 2) {
            return;
        }
        if (page != 0) {
            drawSoftKeys(179, false);
            int lineStep = 0;
            // While the timer is between 316 and 587, the step count restarts at timer - 315.
            // Otherwise page 1 counts from timer - 14.
            if (GameState.timer > 315 && GameState.timer < 588) {
                lineStep = GameState.timer - 301 - 14;
            } else if (page == 1) {
                lineStep = GameState.timer - 14;
            }
            // Steps 24 to 43 show two text lines, so the box is one font height taller.
            if (lineStep >= 24 && lineStep < 44) {
                graphics.setClip(0, 0, 240, 307);
                graphics.setColor(1604357);
                graphics.fillRect(0, 242, 240, 24 + lineHeights[2]);
                graphics.setColor(0);
                graphics.drawRect(-1, 242, 242, 23 + lineHeights[2]);
            } else if (GameState.timer > 9 && GameState.timer < 293 || GameState.timer > 311 && GameState.timer < 594) {
                graphics.setClip(0, 0, 240, 307);
                graphics.setColor(1604357);
                graphics.fillRect(0, 242, 240, 24);
                graphics.setColor(0);
                graphics.drawRect(-1, 242, 242, 23);
            }
            if (GameState.timer > 9 && GameState.timer < 301) {
                drawScrollingLine(53, 254, 0, 3, 272);
            }
            if (GameState.timer - 301 == 0) {
                resetScroll();
            }
            if (GameState.timer > 311) {
                drawScrollingLine(53, 254, 0, 3, 272);
            }
        }
        // Outside timer 14..287 the team pages draw nothing more. The exception is the second
        // window, 316..587, which always shows page 2.
        if ((GameState.timer < 14 || GameState.timer > 287) && page != 0) {
            if (GameState.timer <= 315 || GameState.timer >= 588) {
                return;
            }
            page = 2;
        }
        if (page == 0) {
            if (GameState.timer >= 13 && GameState.timer < 90) {
                Actor.ui.sprite.drawFrame(graphics, 17, 0, 101, 109, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 32, 0, 44, 67, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 13, 0, 54, 69, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 32, 0, 44, 178, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 13, 0, 92, 180, 0, 0);
                drawText(graphics, sideTeamNames[GameState.homeTeam.id], 99, 76, 1, 18, 0);
                drawTeamBadge(GameState.homeTeam.id, 165, 70);
                drawText(graphics, sideTeamNames[GameState.awayTeam.id], 140, 183, 1, 2, 0);
                drawTeamBadge(GameState.awayTeam.id, 52, 180);
                return;
            }
            if (GameState.timer == 90) {
                resetScroll();
                return;
            }
            if (GameState.timer > 90) {
                drawIntroBars(230, bannerHeight + 6, 80, 1604357);
                if (panelTick > 6 && panelTick < 75) {
                    int scrollTick = panelTick - 4;
                    currentMessage = fitText(currentMessage, 50, 223);
                    int lineCount = countLines(currentMessage);
                    byte height = lineHeights[2];
                    // ticksPerLine is the number of ticks spent on each commentary line. The check keeps the
                    // divisor from being zero when there are exactly 2 lines.
                    int ticksPerLine = 62 / (lineCount - 2 == 0 ? 1 : lineCount - 2);
                    graphics.setClip(0, 232, 240, bannerHeight + 1);
                    graphics.setColor(1604357);
                    graphics.fillRect(0, 231, 240, bannerHeight + 1);
                    textY = 235;
                    // Scrolls the commentary up one line at a time after a short delay
                    drawTextLines(currentMessage, 50,
                            235 - (scrollTick <= 10 ? 0
                            : (scrollTick - 10) % ticksPerLine < height ? (scrollTick - 10) % ticksPerLine + (scrollTick - 10) / ticksPerLine * height : (scrollTick - 10) / ticksPerLine * height + height),
                            height, 1, 0, 3, false, true);
                    drawPanelIcon(5, 234 - clipHeight + 20, 0);
                }
            }
            return;
        }
        // With no swap, page 1 shows team 1 and page 2 shows team 0. flip reverses this.
        int team = flip ? page - 1 : 2 - page;
        // Below 64 steps the lineup list is shown. From 64 on, the pitch view is shown.
        int pageStep = page == 1 ? GameState.timer - 14 : GameState.timer - 301 - 14;
        if (pageStep == 1) {
            drawPanel(0, 50, 55, 140, 180);
        } else if (pageStep == 64) {
            drawPanel(1, 8, 51, 222, 159);
        }
        if (pageStep < 64) {
            drawPanel(0, 50, 55, 140, 180);
            int rowY = 60;
            drawTeamBadge(team, 34, 32);
            drawText(graphics, sideTeamNames[team], 130, 34, 1, 2, 0);
            for (int n = 0; n < 11; n++) {
                Unit player = GameState.teams[team].units[n];
                drawText(graphics, textTable[181 + player.role] + textTable[396] + playerNames[team][n], 70, rowY, 2, 1, 0);
                rowY += 16;
            }
        } else {
            setPanel(-13, 55, 260, 170);
            graphics.setClip(0, 0, 240, 307);
            drawPanel(1, 8, 51, 222, 159);
        }
        int lineY = 254 - ((lineHeights[2] - lineGaps[2]) >> 1);
        if (pageStep >= 0 && pageStep < 12) {
            drawText(graphics, sideTeamNames[team], 73, lineY, 2, 1, 0);
        } else if (pageStep >= 12 && pageStep < 24) {
            drawText(graphics, textTable[177] + ": " + formationNames[team], 73, lineY, 2, 1, 0);
        } else if (pageStep >= 24 && pageStep < 44) {
            drawText(graphics, textTable[75] + ": ", 73, lineY, 2, 1, 0);
            drawText(graphics, textTable[68 + ratingLevel(teamAttributes[team][6], 6)], 73, lineY + lineHeights[2], 2, 1, 0);
        } else if (pageStep >= 44 && pageStep < 64) {
            drawText(graphics, textTable[72 + ratingLevel(teamAttributes[team][7], 7)], 73, lineY, 2, 1, 0);
        }
        if (pageStep >= 64) {
            drawText(graphics, sideTeamNames[team], 40, 34, 1, 1, 0);
            drawText(graphics, formationNames[team], 200, 34, 1, 4, 0);
            for (int n = 0; n < 11; n++) {
                Unit player = GameState.teams[team].units[n];
                // Halves the distance from -16 and scales by 32 for project. Example: gridX 48
                // gives pitchX 16, projected at -512.
                int pitchX = -16 + (player.gridX + 16) / 2;
                // Reveals one more player every 19 steps. Example: step 102 gives shown 2, so
                // players 0 to 2 are drawn and player 2 blinks.
                int shown = pageStep < 64 ? -1 : (pageStep - 64) / 19;
                projectPoint(-(pitchX << 5), player.gridY << 5);
                if (n <= shown) {
                    drawPlayerFigure(projectedX, projectedY, player.role,
                            shown == n && (team == 0 ? GameState.timer % 10 < 5 : (GameState.timer - 301) % 10 < 5));
                    drawText(graphics, truncate(playerNames[team][n], 7), projectedX, projectedY + 8, 2, 2, 0);
                }
                if (shown == n) {
                    drawText(graphics, textTable[181 + player.role] + textTable[396] + playerNames[team][n], 73, lineY, 2, 1, 0);
                }
            }
        }
        if (GameState.situation - 11 > 0 && pageStep < 287) {
            drawTeamBadge(team, 49, lineY - 3);
            graphics.setClip(49, lineY - 4, 22, 15);
            graphics.setColor(0);
            drawPanelIcon(5, 242 - clipHeight + 20, 0);
        }
    }

    private static void drawPlayerFigure(int x, int y, int role, boolean highlighted) {
        Actor actor = Actor.figure;
        if (mode == 2) {
            actor = Actor.ui;
            actor.setAnimation(22 + role, true);
            // On screen 2, role 0 is drawn 2 pixels lower.
            if (role == 0) {
                y += 2;
            }
        } else if (role == 0) {
            actor.setAnimation(highlighted ? 1 : 6, false);
        } else if (role == 1) {
            actor.setAnimation(highlighted ? 4 : 9, false);
        } else if (role == 2) {
            actor.setAnimation(highlighted ? 3 : 8, false);
        } else {
            actor.setAnimation(highlighted ? 2 : 7, false);
        }
        // Only highlighted figures animate. On screen 2 they also need blinkFrame % 4 > 1 and keyCode
        // 51.
        if (highlighted && (mode != 2 || blinkFrame % 4 > 1 && keyCode == 51)) {
            actor.update();
        }
        actor.sprite.drawFrame(graphics, x, y, false, false, actor.frame, 0);
    }

    private static void drawPanel(int type, int x, int y, int w, int h) {
        graphics.setColor(16777215);
        drawDoubleRect(x, y, w, h);
        switch (type) {
            case 0:
                Actor.ui.sprite.drawFrame(graphics, 16, 0, 18, 29, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 14, 0, 66, 31, 0, 0);
                return;
            case 1:
                Actor.ui.sprite.drawFrame(graphics, 42, 0, 18, 28, 0, 0);
                drawDoubleRect(x + 45, y, 132, 60);
                drawDoubleRect(x + 84, y, 54, 18);
                graphics.drawArc(x + 87, y + 47, 50, 22, 0, -180);
                graphics.drawArc(x + 81, y + h - 27 - 1, 60, 54, 0, 180);
                break;
            default:
                break;
        }
    }

    private static void drawDoubleRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    private static int drawText(Graphics graphics, String text, int x, int y, int font, int anchor, int style) {
        // A null text draws nothing and returns 0.
        if (text == null) {
            return 0;
        }
        return drawStyledText(graphics, text, 0, text.length(), x, y, anchor, font, style);
    }

    // Lines are separated by '^' (94)
    private static int countLines(String text) {
        // Text without a '^' separator, including the empty string, counts as 1 line.
        int lines = 1;
        int index = -1;
        while ((index = text.indexOf(94, index + 1)) > 0) {
            lines++;
        }
        return lines;
    }

    private static void drawMessage() {
        drawSoftKeys(mainMenuChoice < 2 ? 63 : 64, false);
        // animFrame cycles from 0 to 15.
        animFrame++;
        if (animFrame > 15) {
            animFrame = 0;
        }
        String message = textTable[GameState.messageId];
        int textX = panelImage.getWidth() + 10;
        String prompt = fitText(message, textX, 223);
        // Box height is one extra font line above the wrapped text.
        int boxHeight = (countLines(prompt) + 1) * lineHeights[2];
        if (panelTick < 44) {
            drawIntroBars(245 - boxHeight + 22, boxHeight, 50, 1604357);
            if (panelTick >= 44) {
                panelTick = 43;
            }
        }
        drawText(prompt, textX, 252 - boxHeight + 20, 8, 1, 1, 0, -1);
        drawPanelIcon(5, 274 - clipHeight - boxHeight + 15, 0);
    }

    private static void drawSoftKeys(int textId, boolean tall) {
        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(0);
        if (mode != 9) {
            graphics.fillRect(0, 0, 240, 24);
            // The bottom bar is 24 pixels when tall and 25 otherwise. Screen 9 draws no bars.
            graphics.fillRect(0, 307 - (tall ? 24 : 25), 240, tall ? 24 : 25);
        }
        if (textId != -1) {
            // These three soft-key texts go on the right. All others go on the left.
            if (textId == 63 || textId == 64 || textId == 179) {
                drawText(graphics, textTable[textId], 232, 300, 2, 12, 0);
            } else {
                drawText(graphics, textTable[textId], 8, 300, 2, 9, 0);
            }
        }
        if (textId == 64 || GameState.roundOver || (matchType == 6 && (GameState.messageId == 369 || GameState.messageId == 358))) {
            drawText(graphics, textTable[386], 8, 300, 2, 9, 0);
        }
    }

    private static void drawStateKeys() {
        if (GameState.situation == 11 || GameState.situation == 16) {
            drawSoftKeys(-1, true);
        } else if (GameState.situation == 12) {
            drawSoftKeys(-1, false);
        }
    }

    // Shot power bar with a marker sweeping back and forth across it
    private static void drawPowerBar() {
        int lift = 0;
        if (matchType == 6) {
            // In matchType 6 the whole bar is drawn 20 pixels higher.
            lift = 20;
        }
        barVisible = (GameState.situation == 0 && matchPeriod != 99 || GameState.replay)
                && (Unit.active == null || Unit.active.move.stepsLeft == 0)
                && Unit.striker != null && Unit.striker.isReady()
                && Unit.rangeMin != Unit.rangeMax;
        if (matchType == 6 && GameState.event != 11 && GameState.event != 29) {
            barVisible = false;
        }
        if (!barVisible) {
            // While hidden in state 0, the marker waits at the bar centre and next moves forward.
            if (GameState.situation == 0) {
                barForward = true;
                barMarkerX = barLeft + 45;
            }
            return;
        }
        int innerHeight = barSprites.heights[2] - 2;
        barWidth = 90;
        if (GameState.isTraining() && GameState.compactBar) {
            // The compact bar is 54 pixels wide. The +18 added below centres it inside the
            // 90-pixel frame.
            barWidth -= 36;
        }
        int range = Unit.rangeMax - Unit.rangeMin;
        if (range == 0) {
            range = 1;
        }
        // Maps the value window -9216..9216 (18432 wide) from the range scale onto bar pixels.
        // Example: range -18432..18432 with width 90 gives span 45 and start barLeft + 22.
        int span = 2 * GameState.POST_Y * barWidth / range;
        int start = barLeft + (-GameState.POST_Y - Unit.rangeMin) * barWidth / range;
        if (GameState.isTraining() && GameState.compactBar) {
            start += 18;
        }
        // Clips the window to the bar's right end, barLeft + 90.
        int width = start + span <= barLeft + 90 ? span : barLeft + 90 - start;
        if (start < barLeft) {
            width = start + width - barLeft;
            start = barLeft;
        }
        // The window is always at least 2 pixels wide, so it stays visible.
        int shownWidth = width < 2 ? 2 : width;
        int shownStart = start - barLeft > 90 ? 90 + barLeft : start;
        if (GameState.situation != 6 && GameState.situation != 7) {
            graphics.setClip(barLeft, barTop - lift, barSprites.widths[2], barSprites.heights[2]);
            barSprites.drawPart(graphics, 2, barLeft, barTop - lift, 0);
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(0);
            // Black fills cover the frame on both sides of the window, leaving only the window
            // lit.
            graphics.fillRect(barLeft + 1, barTop + 1 - lift, shownStart - barLeft - 1, innerHeight);
            graphics.fillRect(shownStart + shownWidth, barTop + 1 - lift,
                    barLeft + barSprites.widths[2] - (shownStart + shownWidth + 1), innerHeight);
            byte markerWidth = barSprites.widths[4];
            barSprites.drawPart(graphics, 4, barMarkerX - (markerWidth + 1) / 2, barTop - 2 - lift, 0);
        }
        // The marker moves even in states 6 and 7, where the bar is not drawn.
        if (Unit.shotPhase != 3 && (Unit.striker == null || Unit.striker.mode != 4)
                || GameState.situation != 0 && GameState.phase != 10) {
            // The marker moves 9 pixels per call, so it crosses the 90-pixel bar in 10 steps and
            // bounces at each end.
            barMarkerX += barForward ? 9 : -9;
            if (barMarkerX >= barLeft + 90) {
                barMarkerX = barLeft + 90;
                barForward = false;
            } else if (barMarkerX <= barLeft) {
                barMarkerX = barLeft;
                barForward = true;
            }
        }
    }

    private static void drawHints() {
        if (GameState.subState == 0) {
            int[] hintIds = {0, 0, 0, 0};
            int count = 0;
            switch (GameState.phase) {
                case 5:
                    if (GameState.isTraining()) {
                        hintIds[count++] = 245;
                        hintIds[count++] = 246;
                        hintIds[count++] = 247;
                        hintIds[count++] = 248;
                    }
                    break;
                case 6:
                    hintIds[count++] = 253;
                    hintIds[count++] = 254;
                    if (GameState.isTraining()) {
                        hintIds[count++] = 250;
                        break;
                    }
                    // Side effect: outside training, a pending player is selected once here, then
                    // cleared to -1.
                    if (GameState.pendingPlayer != -1) {
                        selectPlayer(GameState.playerTeam.units[GameState.pendingPlayer], true);
                        GameState.pendingPlayer = -1;
                    }
                    break;
                case 9:
                    hintIds[count++] = 251;
                    hintIds[count++] = 249;
                    break;
                default:
                    break;
            }
            if (count > 0) {
                // Hints are stacked upward so the last one ends above y 270. Example: with count 2
                // the header is at 231 and the hints at 244 and 257.
                drawText(graphics, textTable[207], 4, 270 - (count + 1) * 13, 2, 1, 0);
                for (int n = 0; n < count; n++) {
                    drawText(graphics, textTable[hintIds[n]], 4, 270 + (n - count) * 13, 2, 1, 0);
                }
            }
        }
    }

    private static void drawEffect() {
        // Draws the effect for one frame only. It shows again only if effectPending is set again.
        if (effectPending) {
            Actor.effect.targetX = effectX;
            Actor.effect.targetY = effectY;
            Actor.effect.draw(graphics, cameraX, cameraY);
            Actor.effect.update();
            effectPending = false;
        }
    }

    private static String truncate(String str, int maxLength) {
        if (str.length() <= maxLength) {
            return str;
        }
        // The result is exactly maxLength characters, ending in '.'. Example: "abcdefghij" with 7
        // gives "abcdef.". maxLength must be at least 1.
        return str.substring(0, maxLength - 1) + ".";
    }

   /**
    * Anchor bits: 4 right-aligns and 2 centres on the width; 8 lifts y by the line height and 16
    * by half the gap between the two metrics. Returns the width of the whole text even when
    * start..end covers only part of it. With clipEnabled, a glyph is drawn only when it lies
    * strictly between textClipLeft and textClipRight, but x still advances.
    */
   private static int drawStyledText(Graphics target, String text, int start, int end, int x, int y, int anchor, int font, int offset) {
      if(font == 0) {
         // Font 0 always draws with offset 0.
         offset = 0;
      }

      Heading heading = Heading.definitions[15 + font];
      target.setClip(0, 0, 240, 307);
      heading.glyphPalette = offset;
      int lineHeight = lineHeights[font];
      int baselineGap = lineHeights[font] - lineGaps[font];
      textWidth = measureText(text, font);
      if((anchor & 4) != 0) {
         x -= textWidth;
      } else if((anchor & 2) != 0) {
         x -= textWidth >> 1;
      }

      if((anchor & 8) != 0) {
         y -= lineHeight;
      } else if((anchor & 16) != 0) {
         y -= baselineGap >> 1;
      }

      int pos = start;

      while(true) {
         int advance;
         if(pos >= end) {
            return textWidth;
         }

         char ch;
         // '~' and '$' draw inline icons, '|' draws a marker box
         if((ch = text.charAt(pos)) != 126 && ch != 36 && ch != 124) {
            int glyph;
            if((glyph = glyphIndex(ch)) == -1) {
               // Characters without a glyph still advance 4 pixels plus the spacing.
               x += 4 + glyphSpacing[font];
            } else {
               advance = glyphAdvance(heading, glyph) + glyphSpacing[font];
               if(!clipEnabled || x > textClipLeft && x + advance < textClipRight) {
                  heading.drawPart(target, glyph, x, y, 0, 0, 0);
               }

               x += advance;
            }
         } else {
            // The clip is reset before every icon and marker.
            target.setClip(0, 0, 240, 307);
            if(ch == 124) {
               if(!clipEnabled || x - 3 > textClipLeft && x - 3 + 6 < textClipRight) {
                  drawSelectionBox(x - 2, y + 2, 16753664, 16740608);
               }
            } else {
               int isTilde = ch == 126?1:0;
               Actor.ui.sprite.drawFrame(target, isTilde != 0?13:33, 0, x + 2 + (isTilde != 0?0:3), y + (isTilde != 0?9:2), 0, 0, 0);
            }
         }

         ++pos;
      }
   }

   /**
    * Letters and digits use a fast offset; any other character is looked up in the table, giving
    * -1 when absent.
    */
   private static int glyphIndex(char ch) {
      return ch >= 65 && ch <= 90?ch - 65 + upperGlyphStart:(ch >= 97 && ch <= 122?ch - 97 + lowerGlyphStart:(ch >= 48 && ch <= 57?ch - 48 + digitGlyphStart:"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(ch)));
   }

   /**
    * The spacing after the last glyph is removed, so an empty string gives minus the spacing.
    */
   private static int measureText(String text, int font) {
      int width = 0;
      int length = text.length();
      Heading heading = Heading.definitions[15 + font];

      for(int pos = 0; pos < length; ++pos) {
         char ch = text.charAt(pos);
         int glyph;
         if((glyph = glyphIndex(ch)) == -1) {
            width += 4 + glyphSpacing[font];
         } else {
            width += glyphAdvance(heading, glyph) + glyphSpacing[font];
         }
      }

      return width - glyphSpacing[font];
   }

   private static int glyphAdvance(Heading heading, int glyph) {
      // The table has four entries per glyph, and the third is the advance.
      return heading.partRects[glyph * 4 + 2];
   }

   /**
    * The first call starts the player animation and a 100-frame countdown. The panel shows while
    * the countdown lasts and is not restarted until conditionsStarted is cleared.
    */
   private static void drawConditionsPanel() {
      Actor player = Actor.conditionsPanel;
      if(!conditionsStarted) {
         player.setAnimation(weather + 1, true);
         conditionsStarted = true;
         conditionsTimer = 100;
      }

      if(conditionsTimer-- > 0) {
         if(player.frame == 0) {
            Heading.definitions[12].drawAnimFrame(graphics, player.frame, player.variant, 63, 24, 0, 0);
            drawText(graphics, textTable[90 + venue], 152, 36, 1, 18, 0);
         } else {
            drawText(graphics, textTable[90 + venue], 4, 271, 1, 17, 0);
            Heading.definitions[12].drawAnimFrame(graphics, player.frame, player.variant, 85, 259, 0, 0);
            drawText(graphics, textTable[105 + weather], 115, 271, 1, 17, 0);
            drawText(graphics, "" + conditionsLevel, 175, 271, 1, 17, 0);
            drawText(graphics, temperature + " C", 238, 271, 1, 20, 0);
         }
      }

   }

   /**
    * True when recording is off. Recording is on only in mode 4 during phase 0, during level 11,
    * or during the first 15 positions of level 0 in phase 1.
    */
   private static boolean replayRecordingOff() {
      return !(mode == 4 && (GameState.phase == 0 || GameState.level == 11 || GameState.phase == 1 && GameState.level == 0 && GameState.goalFrame <= 14));
   }

   /**
    * Slot 0 is reserved for the record length and slots 1 and 2 hold the camera, so sprite data
    * starts at slot 3. Call this before queueEvent and commitEvents; all three skip when recording
    * is off.
    */
   private static void beginEvents() {
      if(!replayRecordingOff()) {
         eventLength = 3;
         eventScratch[1] = (short)cameraX;
         eventScratch[2] = (short)cameraY;
      }
   }

   /**
    * Each sprite adds four shorts. The first holds the id in the high byte and the variant in the
    * low byte. The next two hold x and y doubled, with the flip flag in bit 0. So variant must fit
    * 0..255 and x and y must fit -16384..16383; for example, x 100 with flipX is stored as 201.
    * Playback undoes this with an arithmetic shift, which keeps negative coordinates.
    */
   public static void queueEvent(int spriteId, int x, int y, boolean flipX, boolean flipY, int frame, int variant) {
      if(!replayRecordingOff()) {
         eventScratch[eventLength++] = (short)((spriteId << 8) + variant);
         eventScratch[eventLength++] = (short)((x << 1) + (flipX?1:0));
         eventScratch[eventLength++] = (short)((y << 1) + (flipY?1:0));
         eventScratch[eventLength++] = (short)frame;
      }
   }

   /**
    * Stores the scratch record in the 2580-slot ring replayBuffer. replayStart is the start of the oldest
    * record and replayEnd is the write position; both stay within 0..2579.
    */
   private static void commitEvents() {
      if(!replayRecordingOff()) {
         int free;
         if(replayStart >= replayEnd && replayHasRecords) {
            free = replayStart - replayEnd;
         } else {
            free = 2580 - replayEnd + replayStart;
         }

         // drop the oldest records from the ring buffer until the new one fits
         ++eventLength;
         // The loop needs strictly more free space than the record uses, so the write position
         // never lands on the start of the oldest record. Each pass skips one whole record, using
         // the length in its first slot.
         while(free <= eventLength) {
            free += replayBuffer[replayStart];
            replayStart += replayBuffer[replayStart];
            if(replayStart >= 2580) {
               replayStart -= 2580;
            }
         }

         eventScratch[0] = (short)eventLength;
         eventScratch[eventLength - 1] = (short)eventLength;
         // A record that ends exactly at slot 2580 takes the split path with an empty second copy,
         // which sets replayEnd back to 0.
         if(replayEnd + eventLength < 2580) {
            System.arraycopy(eventScratch, 0, replayBuffer, replayEnd, eventLength);
            replayEnd += eventLength;
         } else {
            int split = 2580 - replayEnd;
            System.arraycopy(eventScratch, 0, replayBuffer, replayEnd, split);
            System.arraycopy(eventScratch, split, replayBuffer, 0, eventLength - split);
            replayEnd = eventLength - split;
         }

         replayHasRecords = true;
      }
   }

   /**
    * Steps through recorded records. It moves forward during auto play (replayPlaying) or while mask 4
    * is pressed or held, and backward with mask 64; mask 68 tests both at once. It returns true
    * only when auto play reaches the newest record, which also ends auto play. Any exception
    * returns false.
    */
   private static boolean playEvents() {
      try {
         if(!replayPlaying && !isKeyPressed(68) && !isKeyDown(68)) {
            return false;
         }

         if(replayPlaying) {
            // Waits 80 ms per record during auto play, holding up the calling thread.
            long until = System.currentTimeMillis() + 80L;

            // busy-wait between automatically played records
            while(System.currentTimeMillis() < until) {
            }
         }

         if(!replayPlaying && (isKeyPressed(4) || isKeyDown(4)) || replayPlaying) {
            if(replayPos == replayEnd) {
               replayPlaying = false;
               return true;
            }

            eventLength = replayBuffer[replayPos];
            ++replaySteps;
            if(replayPos + eventLength < 2580) {
               System.arraycopy(replayBuffer, replayPos, eventScratch, 0, eventLength);
            } else {
               int split = 2580 - replayPos;
               System.arraycopy(replayBuffer, replayPos, eventScratch, 0, split);
               System.arraycopy(replayBuffer, 0, eventScratch, split, eventLength - split);
            }

            replayPos += eventLength;
            if(replayPos >= 2580) {
               replayPos -= 2580;
            }
         } else if(!replayPlaying && (isKeyPressed(64) || isKeyDown(64))) {
            if(replayPos == replayStart) {
               return false;
            }

            // replaySteps counts forward steps, so stepping back never passes the record where
            // viewing began.
            if(replaySteps <= 0) {
               return false;
            }

            --replaySteps;
            int last;
            // The slot just before replayPos holds the trailing length of the previous record.
            if((last = replayPos - 1) < 0) {
               last += 2580;
            }

            eventLength = replayBuffer[last];
            if(replayPos - eventLength >= 0) {
               System.arraycopy(replayBuffer, replayPos - eventLength, eventScratch, 0, eventLength);
            } else {
               // When the previous record wraps, its tail at the buffer start fills the end of the
               // scratch and its head at the buffer end fills the front.
               System.arraycopy(replayBuffer, 0, eventScratch, eventLength - replayPos, replayPos);
               System.arraycopy(replayBuffer, 2580 - (eventLength - replayPos), eventScratch, 0, eventLength - replayPos);
            }

            replayPos -= eventLength;
            if(replayPos < 0) {
               replayPos += 2580;
            }
         }

         redrawViewport(eventScratch[1], eventScratch[2]);

         // eventLength - 1 skips the trailing length slot.
         for(int pos = 3; pos < eventLength - 1; pos += 4) {
            int spriteId = eventScratch[pos] >> 8;
            int variant = eventScratch[pos] & 255;
            int x = eventScratch[pos + 1] >> 1;
            int y = eventScratch[pos + 2] >> 1;
            boolean flipX = (eventScratch[pos + 1] & 1) == 1;
            boolean flipY = (eventScratch[pos + 2] & 1) == 1;
            short frame = eventScratch[pos + 3];
            Heading.definitions[spriteId].drawFrame(graphics, x, y, flipX, flipY, frame, variant);
         }
      } catch (Exception ignored) {
         return false;
      }

      return false;
   }

   private static void redrawEvents() {
      redrawViewport(eventScratch[1], eventScratch[2]);

      for(int pos = 3; pos < eventLength - 1; pos += 4) {
         int spriteId = eventScratch[pos] >> 8;
         int variant = eventScratch[pos] & 255;
         int x = eventScratch[pos + 1] >> 1;
         int y = eventScratch[pos + 2] >> 1;
         boolean flipX = (eventScratch[pos + 1] & 1) == 1;
         boolean flipY = (eventScratch[pos + 2] & 1) == 1;
         short frame = eventScratch[pos + 3];
         Heading.definitions[spriteId].drawFrame(graphics, x, y, flipX, flipY, frame, variant);
      }

   }

   /**
    * Also empties the key queue.
    */
   public static void resetInput() {
      keysDown = 0;
      keysPressedNow = 0;
      keysReleasedNow = 0;
      keysRepeatedNow = 0;
      lastPressMask = 0;
      framesSincePress = 0;
      pendingKeyMask = 0;

      for(int slot = 0; slot < 6; ++slot) {
         keyQueue[slot] = 0;
         keyQueueTimes[slot] = 0L;
      }

      queueTail = 0;
      queueHead = 0;
   }

   /**
    * One slot always stays empty so that full can be told from empty. At most 5 masks wait, and a
    * mask arriving when the queue is full is dropped.
    */
   private static boolean enqueueKey(int mask) {
      if((queueHead + 1) % 6 == queueTail) {
         return false;
      } else {
         keyQueue[queueHead] = mask;
         queueHead = (byte)((queueHead + 1) % 6);
         return true;
      }
   }

   /**
    * With nothing queued, the current held mask is returned, so held keys keep reading as down.
    */
   private static int dequeueKey() {
      if(queueHead == queueTail) {
         return pendingKeyMask;
      } else {
         int mask = keyQueue[queueTail];
         queueTail = (byte)((queueTail + 1) % 6);
         return mask;
      }
   }

   /**
    * Compares the new mask with the last one. keysPressedNow gets the bits newly pressed and
    * keysReleasedNow the bits just released. This runs once per frame, so framesSincePress counts
    * frames.
    */
   private static void updateKeys() {
      int mask = dequeueKey();
      keysPressedNow = ~keysDown & mask;
      keysReleasedNow = keysDown & ~mask;
      keysDown = mask;
      ++framesSincePress;
      if(keysPressedNow != 0) {
         // a second press of the same key shortly after the first counts as a repeat
         if(lastPressMask != 0 && (keysPressedNow == 256 && framesSincePress < 16 || framesSincePress < 10) && lastPressMask == keysPressedNow) {
            keysRepeatedNow = keysPressedNow;
            lastPressMask = 0;
         } else {
            // A press that is not a repeat restarts the window. The same mask pressed again within
            // 10 frames (16 for mask 256) goes into keysRepeatedNow for one frame, and a third press
            // starts over.
            framesSincePress = 0;
            keysRepeatedNow = 0;
            lastPressMask = keysPressedNow;
         }
      } else if(keysRepeatedNow != 0) {
         keysRepeatedNow = 0;
      }

   }

   /**
    * In mode 2 (the menus and the replay), the digit bits 1, 4, 16 and 64 also match the bits for
    * key codes -1, -4, -2 and -3, so the joystick steps the menus' values (stepIndex) as the
    * digits do. isKeyPressed and isKeyReleased apply the same aliasing in every state except mode
    * 4 phase 0.
    */
   public static boolean isKeyDown(int mask) {
      if(mode == 2) {
         if((mask & 1) != 0) {
            mask |= 16384;
         }

         if((mask & 4) != 0) {
            mask |= '耀';
         }

         if((mask & 16) != 0) {
            mask |= 65536;
         }

         if((mask & 64) != 0) {
            mask |= 131072;
         }
      }

      if((keysDown & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean anyKeyPressed() {
      if(keysPressedNow != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isKeyRepeat(int mask) {
      if((keysRepeatedNow & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isKeyPressed(int mask) {
      if(mode != 4 || GameState.phase != 0) {
         if((mask & 1) != 0) {
            mask |= 16384;
         }

         if((mask & 4) != 0) {
            mask |= '耀';
         }

         if((mask & 16) != 0) {
            mask |= 65536;
         }

         if((mask & 64) != 0) {
            mask |= 131072;
         }
      }

      if(mode == 2 && (keysPressedNow & mask) != 0 && (keysPressedNow & '㄀') != 0) {
         playSound(3);
      }

      if((keysPressedNow & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isKeyReleased(int mask) {
      if(mode != 4 || GameState.phase != 0) {
         if((mask & 1) != 0) {
            mask |= 16384;
         }

         if((mask & 4) != 0) {
            mask |= '耀';
         }

         if((mask & 16) != 0) {
            mask |= 65536;
         }

         if((mask & 64) != 0) {
            mask |= 131072;
         }
      }

      if((keysReleasedNow & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Presses are ignored until frameCounter passes 3. While any key is held, a new press only
    * updates pendingKeyMask, which dequeueKey returns once the queue is empty.
    */
   public final void keyPressed(int key) {
      if(frameCounter > 3) {
         pendingKeyMask |= keyCodeToMask(key);
         if(keysDown == 0) {
            // 245760 is the four bits for key codes -1 to -4.
            if(Unit.botCount != -1 && (pendingKeyMask & 245760) == 0) {
               Unit.botCount = -1;
            }

            enqueueKey(pendingKeyMask);
            // The press time is filed under the highest set bit. timeSinceKeyPress reads it back
            // the same way, so pass it a single-bit mask.
            int bit = GameCanvas.log2Floor(pendingKeyMask);
            keyPressTimes[bit] = frameClock;
         }
      }

   }

   public final void keyReleased(int key) {
      pendingKeyMask &= ~keyCodeToMask(key);
      enqueueKey(pendingKeyMask);
   }

   public static long timeSinceKeyPress(int mask) {
      return frameClock - keyPressTimes[log2Floor(mask)];
   }

   /**
    * Both -5 and '5' map to 256. Unknown codes map to 0, which leaves pendingKeyMask unchanged.
    */
   private static int keyCodeToMask(int key) {
      switch(key) {
      case -7:
         return 4096;
      case -6:
         return 8192;
      case -5:
         return 256;
      case -4:
         return '耀';
      case -3:
         return 131072;
      case -2:
         return 65536;
      case -1:
         return 16384;
      case 35:
         return 512;
      case 42:
         return 2048;
      case 48:
         return 1024;
      case 49:
         return 128;
      case 50:
         return 1;
      case 51:
         return 2;
      case 52:
         return 64;
      case 53:
         return 256;
      case 54:
         return 4;
      case 55:
         return 32;
      case 56:
         return 16;
      case 57:
         return 8;
      default:
         return 0;
      }
   }

   /**
    * Darkens by subtracting 128 from each channel, floored at 0, so 0xFF8040 becomes 0x7F0000.
    */
   private static int fadeColor(int color) {
      int red = (color >> 16 & 255) > 128?(color >> 16 & 255) - 128:0;
      int green = (color >> 8 & 255) > 128?(color >> 8 & 255) - 128:0;
      color = (color & 255) > 128?(color & 255) - 128:0;
      return red << 16 | green << 8 | color;
   }

   /**
    * Positions are 8.8 fixed point, shrunk by 12 into the box at y 240..296 centred on
    * radarCenterX and y 268. radarBlink flips on every call, so the focus and palette dots
    * alternate colour each time the radar is drawn.
    */
   private static void drawRadar() {
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 240, 307);
      graphics.drawRect(radarCenterX - 44, 240, 88, 56);
      graphics.drawLine(radarCenterX, 240, radarCenterX, 296);
      graphics.drawRect(radarCenterX - 44, 253, 14, 31);
      graphics.drawRect(radarCenterX + 44 - 14, 253, 14, 31);
      graphics.drawArc(radarCenterX - 10, 258, 20, 20, 0, 360);

      Unit unit;
      Actor actor;
      int dotX;
      int dotY;
      for(int i = 0; i < 11; ++i) {
         unit = GameState.playerTeam.units[i];
         actor = unit;
         // Only units whose status field is 0 are plotted.
         if(unit.status == 0 && actor != null) {
            dotX = radarCenterX + (actor.posX >> 8) / 12 - 1;
            dotY = 268 + (actor.posY >> 8) / 12 - 1;
            graphics.setColor(dotOutlineColor);
            graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
            graphics.setColor(playerDotColor);
            graphics.fillRect(dotX, dotY, 2, 2);
         }
      }

      for(int i = 0; i < 11; ++i) {
         unit = GameState.opponentTeam.units[i];
         actor = unit;
         if(unit.status == 0 && actor != null) {
            dotX = radarCenterX + (actor.posX >> 8) / 12 - 1;
            dotY = 268 + (actor.posY >> 8) / 12 - 1;
            graphics.setColor(dotOutlineColor);
            graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
            graphics.setColor(opponentDotColor);
            graphics.fillRect(dotX, dotY, 2, 2);
         }
      }

      if(radarBlink) {
         radarBlink = false;
         graphics.setColor(16768134);
      } else {
         radarBlink = true;
         graphics.setColor(15310398);
      }

      actor = Actor.ball;
      dotX = radarCenterX + (actor.posX >> 8) / 12 - 1;
      dotY = 268 + (actor.posY >> 8) / 12 - 1;
      graphics.fillRect(dotX, dotY, 4, 4);
      graphics.setColor(13193474);
      graphics.drawRect(dotX - 1, dotY - 1, 5, 5);
      if(GameState.radarHighlight != null) {
         if(radarBlink) {
            graphics.setColor(4494062);
         } else {
            graphics.setColor(4486894);
         }

         dotX = radarCenterX + (GameState.radarHighlight.posX >> 8) / 12 - 1;
         dotY = 268 + (GameState.radarHighlight.posY >> 8) / 12 - 1;
         graphics.fillRect(dotX, dotY, 4, 4);
         graphics.setColor(20172);
         graphics.drawRect(dotX - 1, dotY - 1, 5, 5);
      }

   }

   /**
    * Big-endian, whereas readInt below is little-endian. Bytes 01 02 read as 258 here.
    */
   private static short readShort(byte[] data, int offset) {
      return (short)((data[offset] & 255) << 8 | data[offset + 1] & 255);
   }

   /**
    * Little-endian: bytes 01 00 00 00 read as 1.
    */
   private static int readInt(byte[] data, int offset) {
      return (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255;
   }

   /**
    * Finds the index of the highest set bit by binary search: 256 gives 8 and 131072 gives 17,
    * while 0, 1 and negative values give 0.
    */
   private static int log2Floor(int value) {
      int bits;
      int limit;
      if(value >= 65536) {
         bits = 16;
         limit = 16777216;
      } else {
         bits = 0;
         limit = 256;
      }

      if(value >= limit) {
         bits += 8;
         limit <<= 4;
      } else {
         limit >>= 4;
      }

      if(value >= limit) {
         bits += 4;
         limit <<= 2;
      } else {
         limit >>= 2;
      }

      if(value >= limit) {
         bits += 2;
         limit <<= 1;
      } else {
         limit >>= 1;
      }

      if(value >= limit) {
         bits += 1;
      }

      return bits;
   }

   /**
    * max is tested first, so when min > max the result is max.
    */
   public static int clampValue(int value, int min, int max) {
      if(value > max) {
         return max;
      } else {
         return value < min?min:value;
      }
   }

   /**
    * Bounds are inclusive and may be passed in either order, so randomRange(5, 2) returns 2 to 5.
    */
   public static int randomRange(int low, int high) {
      int previousLow = low;
      if(high == low) {
         return low;
      } else {
         if(high < low) {
            low = high;
            high = previousLow;
         }

         int result = Math.abs(random.nextInt()) % (high - low + 1) + low;
         return result;
      }
   }

   /**
    * Octagon estimate of max + 0.375 * min. For (300, 400) it gives 700 - 150 - 75 + 37 = 512.
    */
   public static int approxLength(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      int shorter;
      if(dx > dy) {
         shorter = dy;
      } else {
         shorter = dx;
      }

      return dx + dy - (shorter >> 1) - (shorter >> 2) + (shorter >> 3);
   }

   /**
    * About 0.961 * longer + 0.398 * shorter (246/256 and 102/256); the shift applies to the whole
    * sum. For (300, 400) it gives 129000 >> 8 = 503.
    */
   public static int approxDistance(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      int shorter;
      int longer;
      if(dx < dy) {
         shorter = dx;
         longer = dy;
      } else {
         shorter = dy;
         longer = dx;
      }

      return (longer << 8) + (longer << 3) - (longer << 4) - (longer << 1) + (shorter << 7) - (shorter << 5) + (shorter << 3) - (shorter << 1) >> 8;
   }

   /**
    * Shifting one factor right by 8 keeps the squares small for 8.8 fixed-point input. For
    * example, dx 768 and dy 1024 pass 2304 + 4096 = 6400 to integerSqrt.
    */
   public static int vectorLength(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      return integerSqrt((dx >> 8) * dx + (dy >> 8) * dy);
   }

   /**
    * The second component is scaled by 1.75 (s + s/2 + s/4) before approxLength. Each product is
    * truncated by integer division.
    */
   public static int isoLength(int dx, int dy) {
      int screenY;
      return approxLength(dy * 1104 / 672 + dx * 1584 / 1056, (screenY = dy * 368 / 672 + dx * -528 / 1056) + (screenY >> 1) + (screenY >> 2));
   }

   /**
    * n is a - b and offset is -n·p, so each side tests n·(q - p). The result is true when p
    * projects strictly between a and b along that line. A point level with a gives false, one
    * level with b gives true, and a equal to b always gives false.
    */
   public static boolean isOppositeSide(int px, int py, int ax, int ay, int bx, int by) {
      int nx = ax - bx;
      int ny = ay - by;
      int offset = bx * px - ax * px + by * py - ay * py;
      return nx * ax + ny * ay + offset > 0 ^ nx * bx + ny * by + offset > 0;
   }

	// Plays slot a against slot b and records the result; returns 3, 2 or 1 for a win, draw or loss of slot a
	private static byte playMatch( int slotA, int slotB) {
		if ( slotA == activeCell || slotB == activeCell) {
			// the player's own match takes the score that was actually played
			fixtures[fixtureCount*4 ] = (byte)slotA ;
			fixtures[fixtureCount*4+1 ] = (byte)slotB ;
			int goalDiff = readShort(slotStats[slotA ],5 );
			int newDiff = 0;
			if ( slotA == activeCell ) {
				fixtures[fixtureCount*4 +2] = (byte)GameState.playerTeam.score ;
				fixtures[fixtureCount*4 +3 ] = (byte)GameState.opponentTeam.score ;
				newDiff = goalDiff+(GameState.playerTeam.score -GameState.opponentTeam.score);
			} else {
				fixtures[fixtureCount*4 +3 ] = (byte)GameState.playerTeam.score ;
				fixtures[fixtureCount*4 +2] = (byte)GameState.opponentTeam.score ;
				newDiff = goalDiff+(GameState.opponentTeam.score -GameState.playerTeam.score);
			}
			slotStats[slotA ][5 ] = (byte) ((newDiff& 0xFF00)>>8 );
			slotStats[slotA ][6 ] = (byte) (newDiff& 0xFF );
			slotStats[slotA ][7 ] += slotA==activeCell ? homeGoals : awayGoals;
			goalDiff = readShort(slotStats[slotB],5 );
			if ( slotA==activeCell ) newDiff = goalDiff+(GameState.opponentTeam.score -GameState.playerTeam.score);
			else newDiff = goalDiff+(GameState.playerTeam.score -GameState.opponentTeam.score);
			slotStats[slotB][5 ] = (byte) ((newDiff& 0xFF00)>>8 ) ;
			slotStats[slotB ][6 ] = (byte) (newDiff& 0xFF ) ;
			slotStats[slotB][7 ] += slotA==activeCell ? awayGoals : homeGoals;
			fixtureCount++;
			// In this mode from the knockout rounds on, a draw cannot come back: a non-negative
			// goal difference counts as a win (3), a negative one as a loss (1).
			if ( competition==2&&level>=3 && secondLeg){
				if (readShort(slotStats[slotA ],5 ) >=0 ) return 3;
				else return 1 ;
			}
			return (byte)(slotA==activeCell ? (int) playerResult : 4-playerResult);
		}
		else {
			int[] strengths = new int[2];
			strengths [0] = slotStats[slotA][0];
			strengths[1] = slotStats[slotB][0];
			// The stronger side scores about a third of its lead over the average strength, at
			// least 1, then plus a random amount. Example: strengths 40 and 20 give an average of
			// 30 and a base of (40-30)/3 = 3.
			int average = (strengths[0] + strengths[1]) / 2;
			int stronger = strengths[0] >= strengths[1] ? 0 : 1;
			int strongerGoals = strengths[stronger] - average;
			strongerGoals /= 3;
			if ( strongerGoals == 0) strongerGoals = 1;
			strongerGoals = strongerGoals+ randomRange(-2 ,2);
			if ( strongerGoals< 0) strongerGoals = 0;
			int weakerGoals = randomRange(0,2);
			// From the knockout rounds on, a simulated tie is broken by giving the stronger side
			// one more goal.
			if ( level>2&& weakerGoals == strongerGoals) strongerGoals++;
			int goalDiff = readShort(slotStats[slotA ],5 );
			int newDiff = 0;
			if ( stronger== 0) newDiff = goalDiff+(strongerGoals -weakerGoals)  ;
			else newDiff = goalDiff+(weakerGoals -strongerGoals);
			slotStats[slotA ][5 ] = (byte) ((newDiff& 0xFF00)>>8 );
			slotStats[slotA ][6 ] = (byte) (newDiff& 0xFF );

			slotStats[slotA ][7 ] += stronger==0 ? strongerGoals  :weakerGoals;
			goalDiff = readShort(slotStats[slotB],5 );
			newDiff = 0;
			if ( stronger==0 ) newDiff = goalDiff + (weakerGoals -strongerGoals )  ;
			else newDiff = goalDiff + (strongerGoals -weakerGoals);
			slotStats[slotB][5 ] = (byte) ((newDiff& 0xFF00)>>8 ) ;
			slotStats[slotB ][6 ] = (byte) (newDiff& 0xFF ) ;
			slotStats[slotB][7 ] += stronger== 0? weakerGoals : strongerGoals;
			// This reads the fixture's stored score before the four stores below overwrite it, so it
			// must stay above them.
			boolean slotAWinsTie = (fixtures[fixtureCount*4 +2 ] + fixtures[fixtureCount*4+3 ] > (byte)strongerGoals +(byte)weakerGoals )^flip;
			fixtures[fixtureCount*4 ] = (byte)slotA ;
			fixtures[fixtureCount*4+1 ] = (byte)slotB ;
			fixtures[fixtureCount*4 +2] = (byte)(stronger==0?strongerGoals:weakerGoals) ;
			fixtures[fixtureCount*4 +3 ] = (byte)(stronger==0?weakerGoals:strongerGoals ) ;
			fixtureCount++;
			if ( competition==2&&level>=3 && secondLeg){
				// With an equal goal difference, the comparison made above (slotAWinsTie), xored with flip,
				// decides the winner.
				if ((readShort(slotStats[slotA ],5 ) >0 )||(readShort(slotStats[slotA ],5 ) ==0 && slotAWinsTie))return 3;
				else return 1 ;
			}
			if ( strongerGoals>weakerGoals ) return (byte)(stronger==0?3:1 );
			else if ( strongerGoals==weakerGoals )return 2;
			else return (byte)(stronger==0?1:3);
		}
	}

	private static void playRound() {
		fixtureCount = 0;

		for ( int k = 0; k < 64; k++ ) {
			fixtures[k] = -1;
		}

		if ( level < 3 ) {
			byte result;

			for ( int i = 0; i < teamCount / 4; i++ ) {
				// Over the three matchdays (tipSprites 0 to 2) each group of four plays (0,1)(2,3),
				// then (1,3)(0,2), then (0,3)(1,2), so every pair meets once.
				result = playMatch( i * 4, i * 4 + 1 + level );
				// A result of 3, 2 or 1 lands in [2], [3] or [4] (wins, draws, losses) for slot a,
				// and in the mirrored cell for slot b.
				slotStats[ i * 4][5- result ]++;
				slotStats[ i * 4 + 1 + level][1+result]++;
				if (result==3 )slotStats[ i * 4][1 ]+=3;	//add win
				else if (result==2 ) {
					slotStats[ i * 4][1 ]++;
					slotStats[ i * 4+1 +level][1 ]++;
				}
				else {
					slotStats[ i * 4+1 +level][1 ]+=3;	//add win
				}
				result = playMatch( i * 4 + (4 - level) / 2, i * 4 + 3 - level / 2 );
				slotStats[ i * 4 + (4 - level) / 2][5-result]++;
				slotStats[ i * 4 + 3 - level / 2][1+result]++;
				if (result==3 )slotStats[ i * 4+(4-level)/2][1 ]+=3;	//add win
				else if (result==2 ){
					slotStats[ i * 4+(4-level)/2][1 ]++;
					slotStats[ i * 4+3-level/2][1 ]++;
				}
				else {
					slotStats[ i * 4 + 3 - level / 2][1 ]+=3;	//add win
				}
			}
			// Standings are taken after the last matchday, or after the first one in competition 2
			// when secondLeg is set.
			if (( level == 2&&competition!=2) ||( level==0&&competition==2&&secondLeg)) {
				for ( int i = 0; i < teamCount / 4; i++ ) {
					byte[] points = new byte[ 4 ];
					short[] goalDiffs = new short[ 4 ];
					byte[] order = new byte[ 4 ];
					for ( int k = 0; k < 4; k++ ) {
						points[ k ] = slotStats[ i * 4 + k][1 ];
						goalDiffs[ k ] = readShort(slotStats[ i * 4 + k],5 );
					}
					for ( int x = 0; x < 4; x++ ) {
						order[ x ] = (byte) x;
					}
					for ( int k = 0; k < 4; k++ ) {
						for ( int l = k + 1; l < 4; l++ ) {
							// This sorts by points, then by goal difference, both descending.
							// Goals scored are not compared.
							if (( points[ k ] < points[ l ] )
									|| ( points[ k ] == points[ l ]
											&& goalDiffs[ k ] < goalDiffs[ l ] )) {
								byte swap = points[ k ];
								points[ k ] = points[ l ];
								points[ l ] = swap;
								swap = order[ k ];
								order[ k ] = order[ l ];
								order[ l ] = swap;
								short swapDiff = goalDiffs[ k ];
								goalDiffs[ k ] = goalDiffs[ l ];
								goalDiffs[ l ] = swapDiff;
							}
						}
					}

					// on a full tie with the second place the player's slot moves up
					if ( i * 4 <= activeCell &&  activeCell <= i * 4 + 3 ) {
						if ( order[ 3 ] + i * 4 == activeCell ) {
							if (( points[ 3 ] == points[ 1 ] )
									&& ( goalDiffs[ 3 ] == goalDiffs[ 1 ] )) {
								byte swap = order[ 3 ];
								order[ 3 ] = order[ 1 ];
								order[ 1 ] = swap;
							}
						} else if ( order[ 2 ] + i * 4 == activeCell ) {
							if (( points[ 2 ] == points[ 1 ] )
									&& ( goalDiffs[ 2 ] == goalDiffs[ 1 ] )) {
								byte swap = order[ 2 ];
								order[ 2 ] = order[ 1 ];
								order[ 1 ] =  swap;
							}
						}
						// eliminated ends false when the player's slot finishes in the top two.
						if (( order[ 0 ] + i * 4 == activeCell )
								|| ( order[ 1 ] + i * 4 ==  activeCell )) {
							eliminated = false;
						} else {
							eliminated = true;
						}
					}
					// The group winner and runner-up go into the half of bracketSlots chosen by
					// bracketHalf parity.
					bracketSlots[ ( bracketHalf % 2 ) * 16 + i * 2 ] = (byte)(order[ 0 ] + i * 4);
					bracketSlots[ ( bracketHalf % 2 ) * 16 + i * 2 + 1 ] = (byte)(order[ 1 ] + i * 4);

				}
				// This swaps the runners-up of the first half of the groups with the winners of
				// the second half. With teamCount 32, entry 1 is exchanged with entry 8.
				for ( int i = 0; i < teamCount / 8; i++ ) {
					byte swap = bracketSlots[ ( bracketHalf % 2 ) * 16 + i * 2 + 1 ];
					bracketSlots[ ( bracketHalf % 2 ) * 16 + i * 2 + 1 ] = bracketSlots[ (bracketHalf % 2) * 16 + i * 2 + teamCount / 4 ];
					bracketSlots[ ( bracketHalf % 2 ) * 16 + i * 2 + teamCount / 4 ] = swap;
				}

			}
		} else if ( level < 7 ) {
			eliminated = true;
			// The knockout rounds for tipSprites 3 to 6 hold 8, 4, 2 and then 1 match. Winners are
			// written at the next round's offset.
			for ( int i = 0; i < power( 2, 6 - level ); i++ ) {
				if ( playMatch( bracketSlots[ roundOffsets[ level - 3 ] + i * 2 ], bracketSlots[ roundOffsets[ level - 3 ] + i * 2 + 1 ] ) == 3 ) {
					bracketSlots[ roundOffsets[ level - 2 ] + i ] = bracketSlots[ roundOffsets[ level - 3 ] + i * 2 ];
					// eliminated ends false when the player's slot advances.
					if ( bracketSlots[ roundOffsets[ level - 3 ] + i * 2 ] == selected[ 0 ] ) eliminated = false;
				} else {
					bracketSlots[ roundOffsets[ level - 2 ] + i ] = bracketSlots[ roundOffsets[ level - 3 ] + i * 2 + 1 ];
					if ( bracketSlots[ roundOffsets[ level - 3 ] + i * 2 + 1 ] == selected[ 0 ] ) eliminated = false;
				}
			}
		}
		return;
	}

	/**
	 * This builds the same pairings as playRound without playing them, and finds the player's
	 * opponent. flip records which side of the fixture the player is on.
	 */
	private static void buildFixtures() {
		fixtureCount = 0;
		for ( int k = 0; k < 64; k++ ) {
			fixtures[ k ] = -1;
		}

		if ( level < 3 ) {
			for ( int i = 0; i < ( teamCount >> 2 ); i++ ) {
				fixtures[ fixtureCount * 4 ] = (byte)(i * 4);
				fixtures[ fixtureCount * 4 + 1 ] = (byte)(i * 4 + 1 + level);
				fixtureCount++;
				fixtures[ fixtureCount * 4 ] = (byte)(i * 4 + ( 4 - level ) / 2);
				fixtures[ fixtureCount * 4 + 1 ] = (byte)(i * 4 + 3 - level / 2);
				fixtureCount++;
			}

			for ( int k = 0; k < teamCount >> 1; k++ ) {
				if ( fixtures[ k << 2 ] == selected[ 0 ] ) {
					selected[ 1 ] = fixtures[ ( k << 2 ) + 1 ];
					flip = !secondLeg;
					return;
				} else if ( fixtures[ ( k << 2 ) + 1 ] == selected[ 0 ] ) {
					selected[ 1 ] = fixtures[ k << 2 ];
					flip = secondLeg;
					return;
				}
			}
		} else if ( level < 7 ) {
			for ( int i = 0; i < power( 2, 6 - level ); i++ ) {
				fixtures[ fixtureCount * 4 ] = bracketSlots[  roundOffsets[ level - 3 ] + i * 2 ];
				fixtures[ fixtureCount * 4 + 1 ] = bracketSlots[ roundOffsets[ level - 3 ] + i * 2 + 1 ];
				if ( fixtures[ fixtureCount * 4 ] == selected[ 0 ] ) {
					selected[ 1 ] = fixtures[ fixtureCount*4+1 ];
					flip = !secondLeg;
				} else if ( fixtures[ fixtureCount * 4 + 1 ] == selected[ 0 ] ) {
					selected[ 1 ] = fixtures[ fixtureCount*4 ];
					flip = secondLeg;
				}
				fixtureCount++;
			}


		}
		return;
	}

	/**
	 * This is an integer power. An exponent of zero or less gives 1.
	 */
	private static int power( int base, int exponent ) {
		int result = 1;
		for ( int i = 0; i < exponent; i++ ) {
			result *= base;
		}
		return result;
	}

	private static void resetCompetition() {
		level = 0;
		for ( int i = 0; i< slotStats.length ; i++ ) {
			for ( int j = 0; j < 8; j++ ) {
				slotStats[ i][ j ] = 0;
			}
		}
		for ( int entry = 0; entry < bracketSlots.length; entry++ ) {
			// -1 marks an empty bracket entry.
			bracketSlots[ entry ] = -1;
		}

	}

	/**
	 * When highlightEnabled is set, the teams of slots source and target are exchanged and the player's slot
	 * follows them. Otherwise team source is moved into slot target, and any other slot holding it is
	 * cleared.
	 */
	private static void swapSlots( byte source, byte target ) {
		int d = 0;
		byte targetTeam = teamIds[ target ];
		if ( highlightEnabled ) {
			if (( teamIds[ target ] == -1 ) && ( teamIds[ source ] == -1 )) return;
			teamIds[ target ] = teamIds[ source ];
			teamIds[ source ] = targetTeam;
			if ( teamIds[ source ] != -1 ) {
				slotStats[source][0] = teamStrengths[ teamIds[ source ] ];
			}
			if ( activeCell == source || activeCell == target ) {
				activeCell = activeCell == source ? (int) target : (int) source;
			}
		} else {
			for ( int slot = 0; slot < teamCount; slot++ ) {
				if ( teamIds[ slot ] == source ) {
					teamIds[ slot ] = -1;

					targetTeam = 0;
					if ( slot ==  activeCell) {
						activeCell = target;
					}

					if ( teamIds[ target ] != -1 ) {
						filledSlots--;
					}
				}
			}
			teamIds[ target ] = source;
			if ( filledSlots == 0 ) activeCell = target;
			if ( targetTeam == -1 ) filledSlots++;
		}
		if ( teamIds[ target ] != -1 ) {
			slotStats[ target ][ 0 ] = teamStrengths[ teamIds[ target ] ];
		}
		// Setting markedSlot to -1 is done after every swap.
		markedSlot = -1;
		return;
	}

	private static void initSlots() {
		// Here activeCell holds a teamGrid value, not a slot index. The loop below finds
		// the slot holding it.
		activeCell = teamGrid[ pickerRow ][ pickerCol ];
		for ( int i = 0; i < 40; i++ ) {
			if ( teamIds[ i ] == -1 ) {
				int candidates = 0;
				for ( int k = colFrom; k <= colTo; k++ ) {
					for ( int l = 0; l < 4; l++ ) {
						if ( teamGrid[ l ][ k ] != -1 ) {
							candidates++;
						}
					}
				}
				int pick = randomRange( 0, candidates - 1 );

				// Ids are drawn from 52 to 91 and stepped on collision. Only 40 slots exist, so an
				// empty slot means a free id remains and the loop ends.
				int teamId = pick + 52;
				while ( true ) {
					boolean exists = false;
					for ( int m = 0; m < 40; m++ ) {
						if ( teamIds[ m ] == teamId ) {
							pick++;
							pick %= 40;
							teamId = pick + 52;
							exists = true;
							break;
						}
					}
					if ( !exists ) {
						teamIds[ i ] = (byte) teamId;
						if ( activeCell == teamId ) {
							selected[ 0 ] = i;
						}
						break;
					}
				}
			}
		}

		for ( int i = 0; i < 40; i++ ) {
			if ( teamIds[ i ] == activeCell ) {
				selected[ 0 ] = i;
			}
		}
		buildSlotNames();
		return;
	}

	private static void fillSlots( boolean randomDraw, int count ) {
		if ( !randomDraw ) {
			for ( int i = 0; i < 32; i++ ) {
				teamIds[ i ] = (byte) i;
			}
			activeCell =
					selected[ 0 ] = teamGrid[ pickerRow ][ pickerCol ];
		} else {
			for ( int k = 0; k < count; k++ ) {
				if ( teamIds[ k ] == -1 ) {
					int candidates = 0;
					for ( int l = colFrom; l <= colTo; l++ ) {
						for ( int m = 0; m < 4; m++ ) {
							if ( teamGrid[ m ][ l ] != -1 ) {
								candidates++;
							}
						}
					}
					int pick = randomRange( 0, candidates - 1 );

					// The flat index d walks the block of teamGrid columns colFrom..colTo over 4
					// rows: d / width gives the row and d % width the column. Entries of -1 and
					// duplicates are skipped.
					byte teamId = teamGrid[ pick / ( colTo-colFrom+1 ) ][ colFrom+pick % ( colTo-colFrom+1 ) ];
					// The block must hold at least count distinct entries that are not -1, or this
					// search does not end.
					while ( true ) {
						boolean exists = false;
						for ( int m = 0; m < count; m++ ) {
							if ( teamIds[ m ] == teamId || teamId == -1 ) {
								pick++;
								pick %= ( colTo-colFrom+1 ) << 2;
								teamId = teamGrid[ pick / ( colTo-colFrom+1 ) ][ colFrom+pick % ( colTo-colFrom+1 ) ];
								exists = true;
								break;
							}
						}
						if ( !exists ) {
							teamIds[ k ] = teamId;
							if ( filledSlots == 0 && !coopFlag ) {
								activeCell = randomRange( 0, count - 1 );
							}
							break;
						}
					}
				}
			}
		}
		loadTeamNames();
		buildSlotNames();
		// filledSlots is reset to teamCount only after the slots are filled.
		filledSlots = teamCount;
		return;
	}

	private static void clearSquadStats() {
		for ( int i = 0; i < squadGoals.length; i++ ) {
			squadGoals[ i ] = 0;
		}
		for ( int i = 0; i < squadAssists.length; i++ ) {
			squadAssists[ i ] = 0;
		}
		for ( int i = 0; i < squadRatings.length; i++ ) {
			squadRatings[ i ] = 0;
		}
		for ( int i = 0; i < ratingOffsets.length; i++ ) {
			ratingOffsets[ i ] = 0;
		}
		return;
	}

	private static void buildStatLists() {
		int squadSize;
		if ( coopFlag ) {
			squadSize = countPlayers() >= 16 ? 16 : countPlayers();
		} else {
			squadSize = 16;
		}
		// For competition above 2 the slots split into two halves. focusSlot picks the half shown, and
		// localSlot is the player's index within it.
		int slotCount = competition<=2? teamCount : teamCount >> 1;
		int offset = competition<=2?0: teamCount >> 1;
		int localSlot = activeCell;
		boolean playerInHalf = true;
		if ( offset != 0 ) {
			localSlot = activeCell % offset;
			playerInHalf = focusSlot == activeCell / (offset);
		}
		int[] listLengths = new int[ 3 ];
		// The player's own slot is left out of each list and replaced by squadSize entries from
		// squadGoals and squadAssists, plus 11 from squadRatings.
		listLengths[0] = ( slotCount << 1 ) + ( playerInHalf?squadSize - 2:0 );
		listLengths[1] = slotCount + ( playerInHalf?squadSize - 1:0 );
		listLengths[2] = 10 + ( playerInHalf?11:0 );
		statLists = new short[ 3 ][][];
		statLists[ 0 ] = new short[ listLengths[0] ][ 2 ];
		statLists[ 1 ] = new short[ listLengths[1] ][ 2 ];
		statLists[ 2 ] = new short[ listLengths[2]][ 2 ];
		for ( int i = 0; i < listLengths[0]; i++ ) {
			if ( ( i >> 1 ) >= localSlot&& playerInHalf ) {
				if ( ( i >> 1 ) >= localSlot && i < ( slotCount << 1 ) -2) {
					if ( i % 2 == 0 ) {
						// Each slot gives two entries from its goals scored. Kind 10 gets goals/3
						// plus goals%3, and kind 9 gets goals/3. Example: 8 goals give 4 and 2.
						statLists[ 0 ][ i ][ 0 ] = (short)( slotStats[(focusSlot*offset)+( i + 2 >> 1 ) ][ 7 ] / 3 + slotStats[(focusSlot*offset)+( i + 2 >> 1 ) ][ 7 ] % 3 );
						statLists[ 0 ][ i ][ 1 ] = 10;
					} else {
						statLists[ 0 ][ i ][ 0 ] = (short)( slotStats[(focusSlot*offset)+( i + 2 >> 1 ) ][ 7 ] / 3 );
						statLists[ 0 ][ i ][ 1 ] = 9;
					}
					// The high byte of [1] holds the slot index and the low byte the kind.
					statLists[ 0 ][ i ][ 1 ] |=  ( i + 2 ) >> 1 << 8;
				} else if ( i >= ( slotCount << 1 ) - 2 ) {
					statLists[ 0 ][ i ][ 1 ] =(short) ( i - ( ( slotCount << 1 ) - 2 ) );
					statLists[ 0 ][ i ][ 1 ] |= localSlot << 8;
					statLists[ 0 ][ i ][ 0 ] = squadGoals[ i - ( slotCount << 1 ) + 2 ];
				}
			} else {
				if ( i % 2 == 0 ) {
					statLists[ 0 ][ i ][ 0 ] =(short)( slotStats[(focusSlot*offset)+( i >> 1 ) ][ 7 ] / 3 + slotStats[(focusSlot*offset)+( i >> 1 ) ][ 7 ] % 3 );
					statLists[ 0 ][ i ][ 1 ] = 10;
				} else {
					statLists[ 0 ][ i ][ 0 ] =(short)( slotStats[(focusSlot*offset)+( i >> 1 ) ][ 7 ] / 3 );
					statLists[ 0 ][ i ][ 1 ] = 9;
				}
				statLists[ 0 ][ i ][ 1 ] |= i >> 1 << 8;
			}
		}
		// List 1 reads list 0 before list 0 is sorted, which happens below.
		for (byte i = 0; i < listLengths[1]; i++ ) {
			if ( i >= localSlot && playerInHalf ) {
				if ( i >= localSlot && i < slotCount - 1 ) {
					statLists[ 1 ][ i ][ 1 ] = (short)playmakerIndex( i + 1 );
					statLists[ 1 ][ i ][ 1 ] |= ( i + 1 ) << 8;
					// The value is half of a kind-10 entry of list 0, rounded up.
					statLists[ 1 ][ i ][ 0 ] =(short)(statLists[0][i<<1][0]/2+statLists[0][i<<1][0]%2);
				} else if ( i >= slotCount - 1 ) {
					statLists[ 1 ][ i ][ 1 ] =(short)(i-(slotCount-1));
					statLists[ 1 ][ i ][ 1 ] |= localSlot << 8;
					statLists[ 1 ][ i ][ 0 ] = squadAssists[ i - ( slotCount - 1 ) ];
				}
			} else {
				statLists[ 1 ][ i ][ 1 ] =(short) playmakerIndex( i );
				statLists[ 1 ][ i ][ 1 ] |= i << 8;
				statLists[ 1 ][ i ][ 0 ] =(short)(statLists[0][i << 1][0]/2+statLists[0][i << 1][0]%2);
			}
		}
		for (int i = 0; i< 3; i++ ) {
			// List 2 is built only after lists 0 and 1 are sorted. It takes their top five entries
			// each, skipping the player's slot.
			if ( i==2 ){
				int sourceRow=0;
				for (byte row=0; row < listLengths[2]; row++ ) {
					if ( row < 10 ) {
						statLists[ 2 ][ row ][ 0 ] = (short)(ratingOffsets[row]+800);
						if ( row == 5 ) sourceRow = 0;
						while( playerInHalf && (statLists[row<5?0:1][sourceRow][ 1 ]& 0xFF00)>>8==localSlot ) sourceRow++;
						statLists[ 2 ][ row ][ 1 ] = statLists[ row < 5?0:1 ][ sourceRow ][ 1 ];
						sourceRow++;
					} else {
						statLists[ 2 ][ row ][ 1 ] = (short)(row - 10);
						statLists[ 2 ][ row ][ 1 ] |= localSlot << 8;
						statLists[ 2 ][ row ][ 0 ] = squadRatings[ row - 10 ];
					}
				}
			}
			// This sorts each list descending by value, swapping the row arrays themselves.
			for ( int j = 0; j < listLengths[i]; j++ ) {
				for ( int k = j + 1; k < listLengths[i]; k++ ) {
					if ( statLists[ i ][ j ][ 0 ] < statLists[ i ][ k ][ 0 ] ) {
						short[] temp = statLists[ i ][ j ];
						statLists[ i ][ j ] = statLists[ i ][ k ];
						statLists[ i ][ k ] = temp;
					}
				}
			}
		}
		return;
	}

	private static void drawStatList() {
		int col = competition <= 2 ? teamCount : teamCount >> 1;
		int halfOffset = competition <= 2 ? 0 : teamCount >> 1;
		drawBoxOutline(6, 63, 223, 143, 4, 8962934);
		drawBeveledBox(6, 72, 223, 134, 4, 11533730, true);
		drawLabeledButton(3, 61, textTable[201 + statsPage - 1], 1, 0, 2, false);

		int arrowMode = listRow <= 0 || listRow >= 6 ? listRow <= 0 ? 6 : 5 : 0;
		drawArrows(106, 145, 60, arrowMode);         
		String[] headers = new String[] { textTable[198], textTable[200], textTable[204 + statsPage - 1] };
		bannerHintId = 256;
		for(int i = 0; i < 3; ++i)
			drawText(graphics, headers[i], 69 + i * 61, 98, 1, 2, 0);
		for(int i = 0; i < 4; ++i) {
			int slot = (statLists[statsPage - 1][i + listRow][1] & '\uff00') >> 8;
			if (focusSlot * halfOffset + slot != activeCell || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, teamIds[focusSlot * halfOffset + slot], 20, 89 + i * 20 + 27);
			graphics.setClip(0, 0, 240, 307);
			graphics.setColor(16777215);
			graphics.fillRect(44, 89 + i * 20 + 27 + 1, 179, 12);
			drawText(graphics, new StringBuffer().append("").append(i + 1 + listRow).toString(), 69, 92 + i * 20 + 27, 2, 2,0);
			byte teamId = teamIds[focusSlot * halfOffset + slot];
			int unitIndex = statLists[statsPage - 1][i + listRow][1] & 255;
			drawText(graphics, new StringBuffer().append("").append(readUnitName(teamId, unitIndex)).toString(), 130, 92 + i * 20 + 27,2, 2, 0);
			String valueText = String.valueOf(statLists[statsPage - 1][i + listRow][0]);
			// Third table shows its values with two decimals
			if (statsPage == 3)
				valueText = String.valueOf(new StringBuffer()
						.append((statLists[statsPage - 1][i + listRow][0] / 100))
						.append(".")
						.append((statLists[statsPage - 1][i + listRow][0] % 100 / 10 == 0 ? "0"
								: "")).append((statLists[statsPage - 1][i + listRow][0] % 100)).toString());
			drawText(graphics, valueText, 191, 92 + i * 20 + 27, 2, 2, 0);
		}
	}

	private static void drawRankingList() {
		int groupSize = competitionFormat == 1 ? 4 : teamCount >> 1;
		byte[] order = new byte[groupSize];
		for(int k = 0; k < groupSize; ++k) 
			order[k] = (byte) k;
		byte[] points = new byte[groupSize];
		short[] tieBreaks = new short[groupSize];
		for(int k = 0; k < groupSize; ++k) {
			points[k] = slotStats[focusSlot * groupSize + k][1];
			tieBreaks[k] = readShort(slotStats[focusSlot * groupSize + k], 5);
		}
		// Sort descending by points, then by the tie-break value
		for(int k = 0; k < groupSize; ++k) 
			for(int x = k + 1; x < groupSize; ++x) 
				if (points[k] < points[x] || points[k] == points[x] && tieBreaks[k] < tieBreaks[x]) {
					int swap; 
					{
						swap = points[k];
						points[k] = points[x];
						points[x] = (byte) swap;
					}
					{
						swap = order[k]; 
						order[k] = order[x]; 
						order[x] = (byte) swap;
					}
					{
						swap = tieBreaks[k];
						tieBreaks[k] = tieBreaks[x];
						tieBreaks[x] = (short) swap;
					}
				}
		graphics.setClip(0, 0, 240, 307);
		drawBoxOutline(6, 53, 223, 153, 4, 8962934);
		drawBeveledBox(6, 53, 223, 124, 4, 11533730, true);
		if(level > 0) 
			bannerHintId = 256;
		int frameCount = Actor.ui.sprite.getFrameCount(16);
		Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % frameCount, 17, 185, 0, 0);
		Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 187, 0, 0);
		int titleIndex = ( competition > 2 ) ? 26 : 164;
		drawText(graphics, new StringBuffer() .append(textTable[titleIndex]) .append(" ")
				.append((char) (65 + focusSlot)).toString(), 120, 190, 1, 2, 0);
		if(groupSize != 4) 
			drawArrows(106, 118, 58, 0);
		if(competition != 3 + 1) 
			drawArrowPair(120, 189, 72, 1, 0);
		graphics.setColor(0);
		for(int k = 0; k < 6; ++k) 
			drawText(graphics, textTable[158 + k], 69 + k * 27, 71, 1, 2, 0);
		if(competitionFormat == 2 && blinkFrame == 1) {
			for(int k = 0; k < groupSize; ++k) {
				if(activeCell == focusSlot * groupSize + order[k]) {
					listRow = k;
					break;
				}
			}
			if(listRow > groupSize - 4) listRow = groupSize - 4;
		}
		for(int k = 0; k < 4; ++k) {
			int yPos = 92 + k * 20 + 3;
			if (focusSlot * groupSize + order[k + listRow] != activeCell || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, teamIds[focusSlot * groupSize + order[k + listRow]], 20, yPos - 3);
			drawText(graphics, new StringBuffer().append("").append(k + 1 + listRow).toString(), 69, yPos - 1, 2, 2, 0);
			for(int i = 1; i < 5; ++i) {
				int columnX = 69 + i * 27;
				drawText(graphics, new StringBuffer().append("").append(slotStats[focusSlot * groupSize + order[k + listRow]][i]).toString(), columnX, yPos - 1, 2, 2, 0);
			}
			short goalDiff = readShort(slotStats[focusSlot * groupSize + order[k + listRow]], 5);
			drawText(graphics, new StringBuffer().append("").append(goalDiff).toString(), 204, yPos - 1, 2, 2, 0);
		}
	}

	private static void drawBracketTree() {
		graphics.setClip(0, 0, 240, 307);
		drawBoxOutline(6, 53, 223, 203, 4, 8962934);
		drawBeveledBox(6, 53, 223, 204, 4, 11533730, true);
		int half = bracketHalf % 2;
		int topY = 147 - (8 / (1 + half) - 1) * (24 + half * 24) / 2 - 7;
		for(int row = 0; row < 8 / (1 + half); ++row) {
			int y = topY + (half == 1 ? 16 + 3 : 7) + row * (24 + half * 24);
			int xLeft = 32 + half * 10;
			graphics.setClip(0, 0, 240, 307);
			drawText(graphics, teamNames[teamIds[bracketSlots[half * 16 + row]]], xLeft - 15, y + 1, 2, 1, 0);
			if(bracketSlots[half * 16 + row] != selected[0] || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, teamIds[bracketSlots[half * 16 + row]], xLeft + 8, y - 2);
			int xRight = 208 - half * 10;
			graphics.setClip(0, 0, 240, 307);
			drawText(graphics, teamNames[teamIds[bracketSlots[half * 16 + row + 8 / (1 + half)]]], xRight - 2, y + 1, 2, 1, 0);
			if(bracketSlots[half * 16 + row + 8 / (1 + half)] != selected[0] || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, teamIds[bracketSlots[half * 16 + row + 8 / (1 + half)]], xRight - 30, y - 2);
		}
		graphics.setClip(0, 0, 240, 307);
		// Connector lines, from the outer level (4) inwards (1)
		for(int depth = 4; depth > 0; --depth)
			if(bracketHalf != 1 || depth != 4) 
				for(int branch = 0; branch < 2 << depth - 1; ++branch) {
					int tickDir = branch % 4 <= 1 ? 1 : -1;
					int side = branch % 2;
					int sign = side * 2 - 1;
					if(level > 6 - depth) {
						if(depth == 1) {
							if(bracketSlots[28 + side] == selected[0]) 
								graphics.setColor(16723968);
							else 
								graphics.setColor(16776960);
						} 
						else {
							int cellIndex = (4 - depth) * (10 - 2 * (4 - depth)) * 2 + side * bracketLayout[depth - 1] + branch / 2;
							if(bracketSlots[cellIndex] == selected[0])
								graphics.setColor(16723968);
							else 
								graphics.setColor(16776960);
						}
					} 
					else 
						graphics.setColor(3368550);
					int rowOffset = 10 * (bracketLayout[4 - depth] - 1) + branch / 2 * bracketLayout[4 + (4 - depth)];
					int parentOffset = 10 * (bracketLayout[4 - (depth - 1)] - 1) + branch / 2 / 2 * bracketLayout[4 + (4 - (depth - 1))];
					int lineY = rowOffset * 24 * 10 / 18 / 10;
					int parentY = parentOffset * 24 * 10 / 18 / 10;
					for(int t = 0; t < 2; ++t) {
						graphics.drawLine(32 + 176 * side - 35 * sign - 10 * (4 - depth) * sign + 1 * sign, topY + 16 - 4 + lineY + t * tickDir, 32 + 176 * side - 35 * sign - 10 * (4 - depth + 1) * sign, topY + 16 - 4 + lineY + t * tickDir);
					}
					if(depth != 1) {
						if (bracketSlots[16 + (4 - depth) * (10 - 2 * (4 - depth)) + side * bracketLayout[depth - 2] + branch / 2 / 2] == bracketSlots[(4 - depth) * (10 - 2 * (4 - depth))
								* 2 + side * bracketLayout[depth - 1] + branch / 2]
								&& level > 6 - depth + 1)
							if (bracketSlots[16 + (4 - depth) * (10 - 2 * (4 - depth)) + side * bracketLayout[depth - 2] + branch / 2 / 2] == selected[0])
								graphics.setColor(16723968); 
							else 
								graphics.setColor(16776960);
						else 
							graphics.setColor(3368550);
						for(int t = 0; t < 2; ++t)
							graphics.drawLine(32 + 176 * side - 35 * sign - 10 * (4 - depth + 1) * sign + t * sign, topY + 16 - 4 + lineY,32 + 176 * side - 35 * sign - 10 * (4 - depth + 1) * sign + t * sign, topY + 16 - 4 + parentY);
					}
				
				}
		int markerY = topY + 16 - 4 + 10 * (bracketLayout[3] - 1) * 24 * 10 / 18 / 10 - 11;
		graphics.setClip(110, markerY, 20, 22);
		graphics.drawImage(buttonImage, 114, markerY, 0);
		graphics.setClip(0, 0, 240, 307);
		bannerHintId = 256;
	}


	private static void syncLockInfo(boolean write) {
		try{
			byte[] lockFlags = new byte[9];
			recordStore = RecordStore.openRecordStore("lockinfo", true);
			if (write)	{				//Save
				for(int i = 0; i < 9; i++){
					if((lockedTeamBits & (1 << i)) != 0)		
						lockFlags[i] = 1;
					else 
						lockFlags[i] = 0;
				}
				recordStore.setRecord(1, lockFlags, 0, lockFlags.length);
			}
			else {							//Read
				if(recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, lockFlags, 0);
					lockedTeamBits = 0;
					for(int i = 0; i < 9; i++)	{
						if(lockFlags[i] == 1)
							lockedTeamBits |= (1 << i);
					}
				}
				else {	//Initialize slot
					for(int i = 0; i < 9; i++){
						if((lockedTeamBits & (1 << i)) != 0)		
							lockFlags[i] = 1;
						else 
							lockFlags[i] = 0;
					}
					recordStore.addRecord(lockFlags, 0, lockFlags.length);
				}
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e) {}
	}
	//-- Locked teams: ids 43..51 map to bits 0..8 of lockedTeamBits
	private static boolean isTeamLocked(int teamId) {
		if(teamId >= 43 && teamId < 52 && ((lockedTeamBits & 1 << (teamId - 43)) != 0))
			return true;
		return false;
	}

	// Packs the career data into recordBuffer; 16-bit values are stored low byte first
	private static void saveState() {
		recordBuffer[0] = (byte)level;
		recordBuffer[1] =  (byte)(activeCell & 0x00FF);
		recordBuffer[2] = (byte)((activeCell & 0xFF00) >> 8);
		recordBuffer[3] =  (byte)(mapOffsetY & 0x00FF);
		recordBuffer[4] = (byte)((mapOffsetY & 0xFF00) >> 8);
		recordBuffer[5] = (byte)squadSizes[0];
		recordBuffer[6] = (byte)squadSizes[1];
		recordBuffer[7] = (byte)goalCount;
		recordBuffer[8] = (byte)matchLengthIndex;
		recordBuffer[9] = (byte)difficultyLevel;
		recordBuffer[10] =  (byte)(gold & 0x00FF);
		recordBuffer[11] = (byte)((gold & 0xFF00) >> 8);
		recordBuffer[12] =  (byte)(experience & 0x00FF);
		recordBuffer[13] = (byte)((experience & 0xFF00) >> 8);
		for(int k = 0; k < 12; ++k) {
			recordBuffer[14+(k*2)] = (byte)(matchStats[0][k] & 0x00FF);
			recordBuffer[14+(k*2) + 1] = (byte)((matchStats[0][k] & 0xFF00) >> 8);
		}
		for(int k = 0; k < 12; ++k) {
			recordBuffer[38+(k*2)] = (byte)(matchStats[1][k] & 0x00FF);
			recordBuffer[38+(k*2) + 1] = (byte)((matchStats[1][k] & 0xFF00) >> 8);
		}
		System.arraycopy(goalRecords, 0, recordBuffer, 62, 600);
		for(int k = 0; k < 11; ++k) {
			recordBuffer[662+k] = (byte)GameState.teams[0].units[k].bookings;
			recordBuffer[673+k] = (byte)GameState.teams[1].units[k].bookings;
		}
		for(int k = 0; k < 2; ++k)
			System.arraycopy(squadNameIds[k], 0, recordBuffer, 684 + k * 16, 16);
		for(int k = 0; k < 40; ++k) {
			recordBuffer[716+(k*2)] = (byte)(teamIds[k] & 0x00FF);
			recordBuffer[716+(k*2)+1] = (byte)((teamIds[k] & 0xFF00) >> 8);
		}
		System.arraycopy(careerScores, 0, recordBuffer, 796, 80);
		// COMO SALVAR STRING
		for(int i = 0; i < playerName.length(); i++) 
			recordBuffer[876+i] = (byte)(playerName.charAt(i)+'\u0000');
		for(int i = 0; i < clanName.length(); i++) 
			recordBuffer[886+i] = (byte)(clanName.charAt(i)+'\u0000');
		//BONUS POINTS
		recordBuffer[896] =  (byte)(JOYMASK & 0x00FF);
		recordBuffer[897] = (byte)((JOYMASK & 0xFF00) >> 8);
		
	
	}

	private static void loadState() {
		level = recordBuffer[0];
		int value = (short)(recordBuffer[1] & 255);
		value |= (short)(recordBuffer[2] << 8 & '\uff00');
		activeCell = value;
		
		value = (short)(recordBuffer[3] & 255);
		value |= (short)(recordBuffer[4] << 8 & '\uff00');
		mapOffsetY = value;
		
		squadSizes[0] = recordBuffer[5];
		squadSizes[1] = recordBuffer[6];
		goalCount = recordBuffer[7];
		matchLengthIndex = recordBuffer[8];
		difficultyLevel = recordBuffer[9];
		
		value = (short)(recordBuffer[10] & 0xFF);		//GOLD
		value |= (short)(recordBuffer[11] << 8 & 0xFF00);	
		gold = value;
		
		value = (short)(recordBuffer[12] & 255);		//EXPERIENCE
		value |= (short)(recordBuffer[13] << 8 & '\uff00');
		experience = (short)value;
		
		for(int k = 0; k < 12; ++k) {
			value = (short)(recordBuffer[14 + k * 2] & 255);
			value |= (short)(recordBuffer[14 + k * 2 + 1] << 8 & '\uff00');
			matchStats[0][k] = (short)value;
		}
		for(int k = 0; k < 12; ++k) {
			value = (short)(recordBuffer[38 + k * 2] & 255);
			value |= (short)(recordBuffer[38 + k * 2 + 1] << 8 & '\uff00');
			matchStats[1][k] = (short)value;
		}
		System.arraycopy(recordBuffer, 62, goalRecords, 0, 600);
		
		for(int k = 0; k < 11; ++k) {
			GameState.teams[0].units[k].bookings = recordBuffer[662 + k];
			GameState.teams[1].units[k].bookings = recordBuffer[673 + k];
		}
		for(int k = 0; k < 2; ++k)
			System.arraycopy(recordBuffer, 684 + k * 16, squadNameIds[k], 0, 16);
		for(int k = 0; k < 40; ++k) {
			value = (short)(recordBuffer[716 + k * 2] & 255);
			value |= (short)(recordBuffer[716 + k * 2 + 1] << 8 & '\uff00');
			teamIds[k] = (byte)value;
		}
		System.arraycopy(recordBuffer, 796, careerScores, 0, 80);
		//SALVAR STRING
		StringBuffer nameBuffer = new StringBuffer("");
		for(int i = 0; i < 10; i++) {
			if(recordBuffer[876 + i] != 0) 
				nameBuffer.append((char)recordBuffer[876 + i]);
		}
		playerName = nameBuffer.toString();

		StringBuffer clanBuffer = new StringBuffer("");
		for(int i = 0; i < 10; i++) {
			if(recordBuffer[886 + i] != 0)
				clanBuffer.append((char)recordBuffer[886 + i]);
		}
		clanName = clanBuffer.toString();
		
		value = (short)(recordBuffer[896] & 0xFF);		//BONUS POINTS
		value |= (short)(recordBuffer[897] << 8 & 0xFF00);	
		JOYMASK = value;
		
		for(int k = 0; k < 40; ++k) {
			if(teamIds[k] == activeCell) 
				selected[0] = k;
		}
	}

	private static void saveProgress() { 
		recordBuffer[0] = (byte)level;
		recordBuffer[1] = (byte)activeCell;
		recordBuffer[2] = (byte)teamCount;
		for(int k = 0; k < 32; ++k) 
			System.arraycopy(slotStats[k], 0, recordBuffer, 3 + k * 8, 8);
		System.arraycopy(bracketSlots, 0, recordBuffer, 259, 32);
		recordBuffer[291] = (byte)matchLengthIndex;
		recordBuffer[292] = (byte)difficultyLevel;
		for(int k = 0; k < 32; ++k) 
			recordBuffer[293 + k] = teamIds[k];
		if(eliminated) 
			recordBuffer[325] = 1;
		else 
			recordBuffer[325] = 0;
		recordBuffer[326] = playerResult;
		recordBuffer[327] = (byte)(secondLeg ? 1 : 0);
		recordBuffer[328] = (byte)firstLegHomeScore;
		recordBuffer[329] = (byte)firstLegAwayScore;
		for(int k = 0; k < 10; ++k) 
			recordBuffer[330+k] = ratingOffsets[k];
		for(int k = 0; k < 16; ++k) {
			recordBuffer[340+2 * k] = (byte)(squadGoals[k] & 0xff);
			recordBuffer[340+2 * k + 1] = (byte)((squadGoals[k] & 0xff00) >> 8);
		}
		for(int k = 0; k < 16; ++k) {
			recordBuffer[372+2 * k] = (byte)(squadAssists[k] & 0xff);
			recordBuffer[372+2 * k + 1] = (byte)((squadAssists[k] & 0xff00) >> 8);
		}
		for(int k = 0; k < 11; ++k) {
			recordBuffer[404+2 * k] = (byte)(squadRatings[k] & 0xff);
			recordBuffer[404+2 * k + 1] = (byte)((squadRatings[k] & 0xff00) >> 8);
		}
		if(coopFlag) 
			recordBuffer[426] = (byte)((competition << 4) & 240);   
	}

	private static void loadProgress() {
		level = recordBuffer[0];
		selected[0] = activeCell = recordBuffer[1]; 
		teamCount = recordBuffer[2];
		for(int k = 0; k < 32; ++k) 
			System.arraycopy(recordBuffer, 3 + k * 8, slotStats[k], 0, 8);
		System.arraycopy(recordBuffer, 259, bracketSlots, 0, 32);
		matchLengthIndex = recordBuffer[291];
		matchLengthMillis = matchMinutes[matchLengthIndex] * 60 * 1000;
		difficultyLevel = recordBuffer[292];
		for(int k = 0; k < 32; ++k) 
			teamIds[k] = recordBuffer[293+k];
		eliminated = recordBuffer[325] == 1;
		playerResult = recordBuffer[326];
		secondLeg = recordBuffer[327] == 1;
		firstLegHomeScore = recordBuffer[328];
		firstLegAwayScore = recordBuffer[329];
		for(int k = 0; k < 10; ++k) 
			ratingOffsets[k] = recordBuffer[330+k];
		for(int k = 0; k < 16; ++k) {
			squadGoals[k] = (short)(recordBuffer[340+2 * k] & 0xff);
			squadGoals[k] |= (short)(recordBuffer[340+2 * k + 1] << 8);
		}
		for(int k = 0; k < 16; ++k) {
			squadAssists[k] = (short)(recordBuffer[372+2 * k] & 0xff);
			squadAssists[k] |= (short)(recordBuffer[372+2 * k + 1] << 8);
		}
		for(int k = 0; k < 11; ++k) {
			squadRatings[k] = (short)(recordBuffer[404+2 * k] & 0xff);
			squadRatings[k] |= (short)(recordBuffer[404+2 * k + 1] << 8);
		}
		if(coopFlag) 
			coopVariant = (recordBuffer[426] >> 4) & 15;
		if (competition > 2) { 
			allocateLeagueTables();
			buildPairTable();
		}
		upperMeterLevel = lowerMeterLevel = 5;
		playStyle = 2;
	}

    /**
     * Only record 1 is used; in a newly created store, the first addRecord gets id 1. saveState
     * fills recordBuffer before either write. hasSavedProgress is set only after a record is read.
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
                hasSavedProgress = true;
                if (competition == 8) {
                    careerSaved = true;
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
     * The buffer is 427 bytes with coopFlag, 426 when competition is at most 4, and otherwise 920. A
     * stored record longer than the chosen buffer makes getRecord fail.
     */
    private static void syncProgressRecord(boolean write, String name) {
        try {
            // The career (competition 8) keeps its 920-byte record also in coop play: 140 reads that
            // record here before syncSaveRecord does, and a 427-byte buffer cannot take it.
            if (coopFlag && competition != 8) {
                recordBuffer = new byte[427];
            } else if (competition <= 2) {
                recordBuffer = new byte[426];
            } else if (competition <= 4) {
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
                hasSavedProgress = true;
                if (competition == 8) {
                    careerSaved = true;
                    // For competition 8, unit 0 is reloaded from the restored selected[0].
                    loadTeam(0, selected[0], 0);
                }
            }
            recordStore.closeRecordStore();
            recordBuffer = null;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            // the store opened above is closed also when the read fails
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * teamCount should be even, since each group gets a half-by-half pair table. With teamCount 32
     * this is 16 by 16.
     */
    private static void allocateLeagueTables() {
        pairRounds = new byte[teamCount >> 1][teamCount >> 1];
        standingsOrder = new byte[teamCount];
    }

    private static void resetSlotStats() {
        level = 0;
        for (int row = 0; row < teamCount; row++) {
            for (int col = 0; col < 8; col++) {
                slotStats[row][col] = 0;
            }

        }
    }

    private static void clearTeamIds() {
        for (int index = 0; index < teamCount; index++) {
            teamIds[index] = -1;
        }
    }

    // Fills the upper triangle with the round in which each pair meets, so that no
    // entry repeats a round already used in its column.
    private static void buildPairTable() {
        // Rounds are numbered 1 to half-1, and only the upper triangle is filled; zero marks
        // unused cells. With half 4 the result is (0,1)=1, (0,2)=2, (0,3)=3, (1,2)=3, (1,3)=2,
        // (2,3)=1, so each round holds two disjoint pairs.
        int half = teamCount >> 1;
        for (int row = 0; row < half; row++) {
            for (int col = 0; col < half; col++) {
                pairRounds[row][col] = 0;
            }
        }
        for (byte k = 1; k < half; k++) {
            pairRounds[0][k] = k;
        }
        for (byte k = 1; k < half - 1; k++) {
            for (int col = k + 1; col < half; col++) {
                byte round = (byte) (pairRounds[k - 1][col] + 1);
                int found = 0;
                while (found == 0) {
                    // A value past half-1 wraps back into 1..half-1. For example, 4 becomes 1 when
                    // half is 4.
                    if (round > half - 1) {
                        round -= half - 1;
                    }
                    int clash = 0;
                    // Only column k is probed, and it holds the rounds row k already plays against
                    // earlier rows.
                    for (int probe = 0; probe < k; probe++) {
                        if (pairRounds[probe][k] == round) {
                            clash = 1;
                            round++;
                            break;
                        }
                    }
                    if (clash == 0) {
                        found = 1;
                    }
                }
                pairRounds[k][col] = round;
            }
        }
    }

    /**
     * Lists the pairs of round level+1 from both groups and finds the opponent of selected[0].
     * Each slot spans four bytes of fixtures; only the first two are written and the rest stay
     * -1. If selected[0] is in no pair, selected[1] and flip keep their old values.
     */
    private static void listLeagueFixtures() {
        for (int index = 0; index < teamCount * 2; index++) {
            fixtures[index] = -1;
        }
        int fixture = 0;
        for (int side = 0; side < 2; side++) {
            for (int row = 0; row < teamCount >> 1; row++) {
                for (int col = 0; col < teamCount >> 1; col++) {
                    if (pairRounds[row][col] == level + 1) {
                        // Rows and columns index within a group. The second group's ids are offset
                        // by 16, which matches half only when teamCount is 32.
                        fixtures[4 * fixture] = (byte) (side == 0 ? row : row + 16);
                        fixtures[4 * fixture + 1] = (byte) (side == 0 ? col : col + 16);
                        if (fixtures[fixture * 4] == selected[0]) {
                            selected[1] = fixtures[fixture * 4 + 1];
                            // flip is true when the selected id is the first of its pair.
                            flip = true;
                        } else if (fixtures[fixture * 4 + 1] == selected[0]) {
                            selected[1] = fixtures[fixture * 4];
                            flip = false;
                        }
                        fixture++;
                    }
                }
            }
        }
        loadTeam(1, teamIds[selected[1]], 0);
    }

    /**
     * Tallies the pairs of round level, while listLeagueFixtures lists round level+1.
     */
    private static void playLeagueRound() {
        fixtureCount = 0;
        int half = teamCount >> 1;
        for (int side = 0; side < 2; side++) {
            int offset = side == 0 ? 0 : 16;
            for (int row = 0; row < half; row++) {
                for (int col = 0; col < half; col++) {
                    if (pairRounds[row][col] == level) {
                        byte result = playMatch(row + offset, col + offset);
                        // result is expected in 1..3. The first id gets column 5 - result
                        // and the second gets 1 + result, so columns 2, 3 and 4 count results
                        // worth 3, 1 and 0 points. For example, result 3 bumps the first id's
                        // column 2 and the second id's column 4.
                        slotStats[row + offset][5 - result]++;
                        slotStats[col + offset][1 + result]++;
                        // Column 1 totals points: 3 to the first id when result is 3, and 1 to
                        // each when it is 2. Any other value gives 3 to the second id.
                        if (result == 3) {
                            slotStats[row + offset][1] += 3;
                        } else if (result == 2) {
                            slotStats[row + offset][1]++;
                            slotStats[col + offset][1]++;
                        } else {
                            slotStats[col + offset][1] += 3;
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
    private static void sortStandings() {
        int half = teamCount >> 1;
        byte[] counts = new byte[teamCount];
        short[] tiebreak = new short[teamCount];
        for (int index = 0; index < teamCount; index++) {
            standingsOrder[index] = (byte) index;
            counts[index] = slotStats[index][1];
            tiebreak[index] = readShort(slotStats[index], 5);
        }
        // counts and tiebreak are indexed by position, so they must be swapped together with
        // standingsOrder. Otherwise later comparisons use another id's figures.
        for (int side = 0; side < 2; side++) {
            // Group 0 spans positions 0..half-1 and group 1 spans 16..16+half-1.
            for (int i = side == 0 ? 0 : 16; i < half + (side == 0 ? 0 : 16); i++) {
                for (int j = i + 1; j < half + (side == 0 ? 0 : 16); j++) {
                    if (counts[i] < counts[j] || counts[i] == counts[j] && tiebreak[i] < tiebreak[j]) {
                        byte swapCount = counts[i];
                        counts[i] = counts[j];
                        counts[j] = swapCount;
                        byte swapId = standingsOrder[i];
                        standingsOrder[i] = standingsOrder[j];
                        standingsOrder[j] = swapId;
                        short swapTie = tiebreak[i];
                        tiebreak[i] = tiebreak[j];
                        tiebreak[j] = swapTie;
                    }
                }
            }
        }
        // playerPosition becomes the position of selected[0]. If it is absent, the old value stays.
        for (int index = 0; index < teamCount; index++) {
            if (standingsOrder[index] == selected[0]) {
                playerPosition = index;
            }
        }
    }

    /**
     * saveBuffer layout: 0-281 teamCounters, 282 lastTrophy, 283-292 trophies, 293 matchesPlayed,
     * 294-296 the three flags, 297-303 the settings. The buffer must hold at least 304 bytes.
     */
    private static void packSaveData() {
        int unused = 0;
        // When returnScreen is 120, bytes 0-293 keep whatever the buffer already holds.
        if (returnScreen != 120) {
            for (int index = 0; index < 282; index++) { saveBuffer[index] = teamCounters[index]; }
            saveBuffer[282] = (byte)lastTrophy; 
            System.arraycopy(trophies, 0, saveBuffer, 283, 10);
            saveBuffer[293] = (byte)matchesPlayed;
        }
        saveBuffer[294] = (byte)(musicOn ? 1 : 0);
        saveBuffer[295] = (byte)(secondToggleOn ? 1 : 0);
        saveBuffer[296] = (byte)(radarOn ? 1 : 0);
        // While menuOverMatch is set, bytes 297-303 are neither written nor read back.
        if (menuOverMatch) { return; }
        // Values are cast to byte, so anything over 127 comes back negative: 200 is stored as -56
        // and unpacks as -56.
        saveBuffer[297] = (byte)difficultyLevel; saveBuffer[298] = (byte)matchLengthIndex; saveBuffer[299] = (byte)venue;
        saveBuffer[300] = (byte)weather; saveBuffer[301] = (byte)difficulty2; saveBuffer[302] = (byte)botCount; saveBuffer[303] = (byte)deathTicks;
    }

    private static void unpackSaveData() {
        int unused = 0;
        for (int index = 0; index < 282; index++) { teamCounters[index] = saveBuffer[index]; }
        lastTrophy = saveBuffer[282]; 
        System.arraycopy(saveBuffer, 283, trophies, 0, 10);
        matchesPlayed = saveBuffer[293];
        // A flag reads as true only for exactly 1.
        musicOn = saveBuffer[294] == 1; secondToggleOn = saveBuffer[295] == 1;
        radarOn = saveBuffer[296] == 1;
        if (menuOverMatch) { return; }
        difficultyLevel = saveBuffer[297]; matchLengthIndex = saveBuffer[298]; venue = saveBuffer[299];
        weather = saveBuffer[300]; difficulty2 = saveBuffer[301]; botCount = saveBuffer[302]; deathTicks = saveBuffer[303];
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
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, saveBuffer, 0);
                    unpackSaveData();
                } else {
                    packSaveData();
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) { }
    }

    private static void awardTrophy() {
        int slot = competition;
        trophies[slot * 2] = 1;
        trophies[slot * 2 + 1] = teamIds[selected[0]];
        lastTrophy = slot;
        persistSave(true);
    }

    /**
     * Each press matching cheatKeys[cheatStep] advances one step. Any other tap starts over,
     * and blinkFrame 1 also restarts it. Once the sequence is complete, cheatMode stays set
     * and the check is skipped, so cheatStep never indexes past the array.
     */
    private static void updateCheatCode() {
        if (!cheatMode) {
            if (blinkFrame == 1) {
                cheatStep = 0;
            }
            // The match is tested first, so a matching press never reaches the reset branch.
            if (isKeyPressed(cheatKeys[cheatStep])) {
                cheatStep++;
            } else if (anyKeyPressed()) {
                cheatStep = 0;
            }
            if (cheatStep == cheatKeys.length) {
                cheatMode = true;
            }
        }
        if (cheatMode) {
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(16711680);
            graphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    /**
     * Runs only in phase 0. Key mask 4096 toggles the overlay. While the overlay is open, each
     * listed key applies one action and closes it, and closing always sets hudShown.
     */
    private static void updateDebugMenu() {
        if (GameState.phase != 0) {
            return;
        }
        if (isKeyPressed(4096)) {
            debugMenuOpen = !debugMenuOpen;
            if (!debugMenuOpen) {
                hudShown = true;
            }
        }
        if (debugMenuOpen) {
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
            // matchPeriod 99.
            if (isKeyPressed(64)) {
                GameState.homeTeam.score = 3;
                GameState.awayTeam.score = 0;
                matchPeriod = 99;
                endPeriod();
                debugMenuOpen = false;
            } else if (isKeyPressed(256)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 0;
                matchPeriod = 99;
                endPeriod();
                debugMenuOpen = false;
            } else if (isKeyPressed(4)) {
                GameState.homeTeam.score = 0;
                GameState.awayTeam.score = 3;
                matchPeriod = 99;
                endPeriod();
                debugMenuOpen = false;
            } else if (isKeyPressed(128)) {
                GameState.kickTaker = GameState.awayTeam.units[6];
                if (randomRange(0, 4) == 1) {
                    Unit taker = GameState.kickTaker;
                    GameState.kickTaker.bookings = 1;
                    taker.cardShown = 1;
                }
                GameState.postEvent(7, GameState.homeTeam.id, Actor.ball.posX, Actor.ball.posY);
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, convertedX, convertedY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(2)) {
                GameState.kickTaker = GameState.homeTeam.units[6];
                GameState.postEvent(7, GameState.awayTeam.id, Actor.ball.posX, Actor.ball.posY);
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, convertedX, convertedY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(32)) {
                GameState.postEvent(5, GameState.homeTeam.id, GameState.awayTeam.facingRight ? -134400 : 134400, Actor.ball.posY <= 0 ? -85248 : 85248);
                GameState.phase = 4;
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, convertedX, convertedY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(8)) {
                GameState.postEvent(4, GameState.homeTeam.id, GameState.awayTeam.facingRight ? 121856 : -121856, Actor.ball.posY > 0 ? 10240 : -10240);
                GameState.phase = 4;
                projectToScreen(Actor.ball.posX, Actor.ball.posY, 0);
                moveCameraTo(false, convertedX, convertedY, 1, -1);
                debugMenuOpen = false;
            }
            if (!debugMenuOpen) {
                hudShown = true;
            }
            drawDebugFrames();
        }
    }

    // Draws a page of nine sprite frames; the key with mask 2048 pages forward.
    private static void drawDebugFrames() {
        // Frames are drawn in a column 17 pixels apart, starting at y 17. Paging past 194 wraps to
        // 177, so 186 + 9 = 195 becomes 177.
        graphics.setClip(0, 0, 240, 307);
        if (isKeyPressed(2048)) {
            debugFirstFrame+=9;
        }
        if (debugFirstFrame>194){
            debugFirstFrame = 177;
        }
        for (int i = 0; i < 9; i++) {
            Actor.partViewer.sprite.drawPart(graphics, debugFirstFrame+i, 120, i*17+17, 0, 0, 0);
        }
    }

    /**
     * The sequence is the key masks 1024, 128, 2, 1024, and any other tap starts over. After the
     * fourth step, unlockCodeDone stays set and the message is drawn on every call.
     */
    private static void updateUnlockCode() {
        if (!unlockCodeDone) {
            if (blinkFrame == 1) {
                unlockCodeStep = 0;
            }
            if (unlockCodeStep == 0 && isKeyPressed(1024) || unlockCodeStep == 1 && isKeyPressed(128) || unlockCodeStep == 2 && isKeyPressed(2) || unlockCodeStep == 3 && isKeyPressed(1024)) {
                unlockCodeStep++;
            } else if (anyKeyPressed()) {
                unlockCodeStep = 0;
            }
            if (unlockCodeStep == 4) {
                unlockCodeDone = true;
                lockedTeamBits = 0;
            }
        }
        if (unlockCodeDone) {
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(16777215);
            graphics.drawString(textTable[486], 0, 180, 0);
        }
    }

    /**
     * In state 4, or in state 2 with keyCode 50, play is paused. State 4 first switches to screen
     * 2, while keyCode 50 only sets menuOverReplay.
     */
    public final void hideNotify() {
        pausedLoop = true;
        framesSincePress = 0;
        if (mode == 4 || mode == 2 && keyCode == 50) {
            if (mode == 2 && keyCode == 50) {
                menuOverReplay = true;
            } else {
                setState(2);
            }
            changeMode(3);
            menuOverMatch = true;
        }
        try {
            // These sounds, and any sound in state 2 with keyCode 101, are noted so showNotify
            // can restart them. Exceptions from stopping are ignored.
            if (currentSound == 10 || currentSound == 9 || currentSound == 7 || currentSound == 7) {
                resumeSound = true;
                resumeSoundId = currentSound;
            }
            if (mode == 2 && keyCode == 101) {
                resumeSound = true;
                resumeSoundId = currentSound;
            }
            stopSound();
        } catch (Exception ex) {
        }
    }

    /**
     * focusSlot is reset, then set to 1 for state 1, state 9, and state 2 with keyCode 124, 139
     * or 53.
     */
    public final void showNotify() {
        pausedLoop = false;
        resumeGame();
        redrawNeeded = true;
        if (mode == 5 && !firstStartup) {
            screenFillPending = true;
        }
        focusSlot = 0;
        if (keyCode == 101) {
            mainMenuTop = 0;
            knockback = 0;
        }
        firstIndex = 0;
        if (mode == 1) {
            focusSlot = 1;
        }
        if (mode == 2 && (keyCode == 124 || keyCode == 139 || keyCode == 53) && focusSlot == 0 || mode == 9) {
            focusSlot = 1;
        }
        // Only sound 10 is replayed, and not in state 6 or keyCode 3. resumeSound is cleared
        // either way, so other noted sounds are dropped.
        if (soundOn && resumeSound) {
            if (resumeSoundId == 10 && mode != 6 && keyCode != 3) {
                playSound(resumeSoundId);
            }
            resumeSound = false;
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
                    store.setRecord(1, sharedData, 0, sharedData.length);
                    store.closeRecordStore();
                    return true;
                }
                store.addRecord(sharedData, 0, sharedData.length);
                store.closeRecordStore();
                return true;
            }
            if (store.getNumRecords() > 0) {
                store.getRecord(1, sharedData, 0);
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
            values[index] = sharedData[140 + index * 39 + offset];
        }
        return averageTopEight(values);
    }

    /**
     * Byte 0 holds the length and the characters follow. A negative length yields an empty string.
     * A negative byte becomes a char from 0xFF80 to 0xFFFF through sign extension.
     */
    private static String readSharedTeamName() {
        outputBuffer.delete(0, outputBuffer.length());
        int pos = 0;
        byte length = sharedData[pos++];
        for (int index = 0; index < length; index++) {
            outputBuffer.append((char) sharedData[pos++]);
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
            outputBuffer.append((char) sharedData[pos++]);
        }
        return outputBuffer.toString();
    }

    /**
     * The name sits at byte 19 of the entry, with the length byte first and the characters after
     * it. For player 2 the length is at 140 + 78 + 19 = 237.
     */
    private static String readSharedPlayerName(int player) {
        outputBuffer.delete(0, outputBuffer.length());
        int pos = 140 + player * 39 + 19;
        byte length = sharedData[pos++];
        for (int index = 0; index < length; index++) {
            outputBuffer.append((char) sharedData[pos++]);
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
            if ((id = (short) (((sharedData[141 + index * 39] & 0xff) << 8) + (sharedData[142 + index * 39] & 0xff))) != -1) {
                count++;
            }
        }
        return count;
    }

	private static void drawNameEntry()
	{
		if (redrawNeeded)
		{
			drawBackground(true, false);
			redrawNeeded = false;
		}
		if (!menuOverMatch)
		{
			graphics.setClip(0, 0, 240, 307);
			drawBackground();
		}
		
		long curTime = System.currentTimeMillis() - startupMs;
		
		handleNameKeys();

		// Фоновые рамки
		drawBoxFramed(6, 40, 225, 150, 0x04, 0xffffff, false);
		drawBoxOutline(6, 40, 225, 150, 0x04, 0x8ed6b6);

		drawBoxFramed(6, 200, 225, 50, 0x04, 0xffffff, false);
		drawBoxOutline(6, 200, 225, 50, 0x04, 0x8ed6b6);

		drawText(labelC, 120, 225, 0x09, 0x02, 0x02, 0, -1);
		
		for (int i=0; i<3; i++)
		{
			drawText(textTable[425 + i], 120, levelScores[i] - 20, 0x09, 0x01, 0x02, 0, -1);
			
			Actor.ui.sprite.drawFrame(graphics, textLength==i ? 41 - 1 : 41, 0,   0 + 19, levelScores[i] - 5, 0, 0);
			
			String name = logBuffers[i].toString();
			// Прятать пароль и его повтор звездочками
			if (i != 0 && logBuffers[i].toString().length() > 0) {
				StringBuffer stars = new StringBuffer("");
				for (int charsLength = 0; charsLength < name.length() - 1; charsLength++) {
					stars.append('*');
				}
				if (curTime > 1200 || i != textLength) {
					stars.append('*');
				} else {
					stars.append(name.substring(name.length() - 1, name.length()));
				}
				name = stars.toString();
			}
			// Мигать в конце введенной строки чёрточкой
			if (name.length() < 10 && textLength==i)
			{
				if (frameCounter % 10 < 5) 	name += "-";
				else						name += " ";
			}
			drawText(graphics, name, 120, levelScores[i], 0x02, 0x02, 0);
		}
		
		drawHeader(textTable[431], true, true);

		if (isKeyPressed(8192))
		{
			if (validateName().equals(""))
			{
				playerName	= logBuffers[0].toString();
				clanName		= logBuffers[1].toString();
				JOYMASK	= randomRange(0, 32767);
				changeMode(401);
			}
			else
			{
				labelC = validateName();
			}
		}
		else if (isKeyPressed(131072) && logBuffers[textLength].length() > 0)
		{
			textDirty = false;
			logBuffers[textLength].deleteCharAt(logBuffers[textLength].length() - 1);
		}
		else if (isKeyPressed(4096))
		{
			textDirty = false;
		}
		textLength = stepIndex(16384, 65536, textLength, 0x03, true);
	}

    private static String validateName()
	{
		if (logBuffers[0].length() < 4) 		{ return 	textTable[425] + " " + 	textTable[429] + 4;		}
		if (logBuffers[1].length() < 6) 		{ return 	textTable[426] + " " + 	textTable[429] + 6;		}
		if (logBuffers[2].length() < 6) 		{ return 	textTable[427] + " " + 	textTable[429] + 6; 	}

		if (!logBuffers[1].toString().equals(logBuffers[2].toString())) { return textTable[430]; }

		return "";
	}

	// Multi-tap text entry: repeated presses of the same key within 1.2 s cycle through its characters
	private static void handleNameKeys()
	{
		if (keysDown == 0 || logBuffers[textLength].length() > 10)
		{
			return;
		}
		int i = keyToSlot(keysDown);
		long curTime = System.currentTimeMillis() - startupMs;
		if (i != -2)
		{
			startupMs = System.currentTimeMillis();
		}
		if (i < 0 || i > 9 || logBuffers[textLength].length() >= 10 || textDirty)
		{
			textCursor = -1;
			return;
		}
		if (keysDown != textCursor)
		{
			if (logBuffers[textLength].length() < 10)
			{
				textOffset = 0;
				logBuffers[textLength].append(keypadGlyphs[i - 0][0]);
			}
			else
			{
				textDirty = true;
			}
		}
		else if (keysDown == textCursor && curTime > 200)
		{
			if (curTime < 1200)
			{
				textOffset = ++textOffset % keypadGlyphs[i - 0].length;
				int c = logBuffers[textLength].length();
				logBuffers[textLength].setCharAt(c == 0 ? 0 : c - 1, keypadGlyphs[i - 0][textOffset]);
			}
			else
			{
				if (logBuffers[textLength].length() == 10 )
				{
					textDirty = true;
				}
				else
				{
					textOffset = 0;
					logBuffers[textLength].append(keypadGlyphs[i - 0][0]);
				}
			}
		}
		else
		{
			startupMs -= curTime;
			keysDown = textCursor;
		}
		textCursor = keysDown;
	}

	private static char mapChar(char ch)
	{
		if (ch >= 'A' && ch <= 'Z')
		{
			return alphabetKeysA[ch - 65];
		}
		if (ch >= 'a' && ch <= 'z')
		{
			return alphabetKeysA[(ch - 97) + 26];
		}
		if (ch >= '0' && ch <= '9')
		{
			return alphabetKeysA[(ch - 48) + 52];
		}
		return alphabetKeysA[alphabetKeysA.length - 1];
	}

	// Maps every table character to its index as a three-digit string
	private static void buildAlphabetNames()
	{
		int i = 0;
		while (i < alphabetKeysA.length)
		{
			String leadingZeros = "";
			switch (("" + i).length())
			{
				case 1 :
					leadingZeros = "00";
					break;
				case 2 :
					leadingZeros = "0";
					break;
				case 3 :
					leadingZeros = "";
					break;
			}
			alphabetNames[alphabetKeysA[i]] = leadingZeros + i;
			i++;
		}
	}

	
	private static String encodeText(String s)
	{
		String result = "";
		int i = 0;
		while (i < s.length())
		{
			result = result + mapChar(s.charAt(i));
			i++;
		}
		return result;
	}

	
	private static String encodeNumeric(String alphaStr)
	{
		String numStr = "";
		int i = 0;
		while (i < alphaStr.length())
		{
			numStr = numStr + alphabetNames[alphaStr.charAt(i)];
			i++;
		}
		return numStr;
	}

	// Reads three-digit indices and looks each one up in the second table
	private static String buildUrlPart(String s)
	{
		String[] parts = new String[s.length() / 3];
		String encoded = "";
		int i = 0;
		for (int j = 0; j < parts.length; j++)
		{
			parts[j] = s.substring(i, i + 3);
			i += 3;
		}
		for (int j = 0; j < parts.length; j++)
		{
			encoded = encoded + alphabetKeysB[Integer.parseInt(parts[j])];
		}
		return urlEncode(encoded);
	}

	
	private static String urlEncode(String s)
	{
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < s.length())
		{
			switch (s.charAt(i))
			{
				case ' ' :
					result.append("%20");
					break;
					
				case '#' :
					result.append("%23");
					break;
					
				case '%' :
					result.append("%25");
					break;
					
				case '&' :
					result.append("%26");
					break;
					
				case '\'' :
					result.append("%27");
					break;
					
				case '+' :
					result.append("%2b");
					break;
					
				case ',' :
					result.append("%2c");
					break;
					
				case '.' :
					result.append("%2E");
					break;
					
				case '/' :
					result.append("%2F");
					break;
					
				case '<' :
					result.append("%3c");
					break;
					
				case '>' :
					result.append("%3e");
					break;
					
				case '[' :
					result.append("%5b");
					break;
					
				case '\\' :
					result.append("%5c");
					break;
					
				case ']' :
					result.append("%5d");
					break;
					
				case '^' :
					result.append("%5e");
					break;
					
				case '{' :
					result.append("%7b");
					break;
					
				case '}' :
					result.append("%7d");
					break;
					
				case '~' :
					result.append("%7E");
					break;
					
				default :
					result.append(s.charAt(i));
			}
			i++;
		}
		return result.toString();
	}

	
	private static String buildSaveKey(String value)
	{
		buildAlphabetNames();
		String encoded = encodeText(value);
		String numericStr = encodeNumeric(encoded);
		String parts = buildUrlPart(numericStr);
		return parts;
	}

	private static void buildPendingUrl()
	{

		String url = playerName;
		url = url + "/p/" + clanName;
		url = url + "/id/" + JOYMASK;
		url = url + "/s/" + ((gold * 10) >> 2);
		url = url + "/t/" + alphabetCodes[activeCell - 52];
		url = url + "/i/" + experience;
		url = url + "/l/en";
		url = url + "/w/240";
		url = url + "/h/320";
		experience++;

		url = buildSaveKey(url);
		pendingUrl = emptyText + url;
		syncSaveRecord(true, "cl_sav" + competition);
	}

	
	private static int keyToSlot(int key)
	{
		int slot = -2;
		switch (key)
		{
			case 0x0001 :
				slot = 2;
				break;
			case 0x0002 :
				slot = 3;
				break;
			case 0x0004 :
				slot = 6;
				break;
			case 0x0008 :
				slot = 9;
				break;
			case 0x0010 :
				slot = 8;
				break;
			case 0x0020 :
				slot = 7;
				break;
			case 0x0040 :
				slot = 4;
				break;
			case 0x0080 :
				slot = 1;
				break;
			case 0x0100 :
				slot = 5;
				break;
			case 0x0400 :
				slot = 0;
				break;
		}
		return slot;
	}

    private static void initialize() {
        // the team-name table by team id; loading step 7 puts the version text in its slot 92
        teamNames = new String[93];
    }

    private static void initFonts() {
        // The font tables are fixed arrays that createDefinition(15..17) fills at step 7; the
        // glyph order is the constant alphabet of glyphIndex. Nothing is left to prepare.
    }

    private static void readResource(String name, byte[] buffer) throws Exception {
        DataInputStream stream = (DataInputStream) openResource(name);
        stream.readFully(buffer);
        stream.close();
    }

    private static void initTeamColors() {
        // The squad order maps (lineupSlots, squadOrder) and the unassigned slots are built just
        // before; the kits themselves come with each team that loadTeam loads.
    }

    private static void initRecords() {
        // The competition tables start empty: no level, no stats, an empty bracket.
        resetCompetition();
        clearSquadStats();
        // Section 2 of "/a" (chartIndexData, freed by the first load) holds the stat indices of the two
        // hexagon charts: six team bytes (teamChartIndices), then six player-record bytes (playerChartIndices).
        teamChartIndices = new byte[6];
        playerChartIndices = new byte[6];
        System.arraycopy(chartIndexData, 0, teamChartIndices, 0, 6);
        System.arraycopy(chartIndexData, 6, playerChartIndices, 0, 6);
    }

    private static void restoreTeamNames() {
        // prepareMatchStep drops the team names once it has copied the two playing ones, so every load
        // brings them back before the menus (and the version text in slot 92) use the table.
        loadTeamNames();
    }

    private static String buildVersionText() {
        return GloftRF24.instance.getAppProperty("MIDlet-Version");
    }

    private static void initMatchState() {
        // no effect runs yet and no player holds a formation cell
        clearCells();
    }

    private static void handleInput() {
        // Select is fire, '5' or the left soft key (8448); back is the right soft key (4096) and is
        // taken where the screen draws the back icon. A list entry leads to the screen whose title
        // is the entry's text. Over a match (menuOverMatch) the screens return to the match menu 3.
        boolean select = isKeyPressed(8448);
        boolean back = isKeyPressed(4096);
        switch (keyCode) {
            case 101:
                // the key codes are typed on the main menu (both restart when it opens)
                updateCheatCode();
                updateUnlockCode();
                // The main menu is the home that 123 and 102 go back to (returnScreen).
                returnScreen = 101;
                focusSlot = stepIndex(1, 16, focusSlot, 9, false);
                if (select && focusSlot == 8) {
                    exitGame();
                } else if (select) {
                    // the entry chosen (mainMenuChoice) decides the drills and where the menu reopens
                    mainMenuChoice = focusSlot;
                    if (focusSlot == 1) {
                        // the career keeps its record in "cl_sav8" (syncSaveRecord)
                        competition = 8;
                        competitionFormat = 1;
                    }
                    changeMode(new int[] {102, 140, 137, 131, 132, 132, 120, 119}[focusSlot]);
                }
                break;
            case 131:
                // Practice: entries 0 and 1 are the drills the loading page names with text 60 +
                // GameState.practiceDrill, entry 2 the one it names with text 62 (matchType 6 and 2).
                if (select) {
                    matchType = focusSlot == 2 ? 2 : 6;
                    GameState.practiceDrill = focusSlot;
                    setState(6);
                } else if (back) {
                    changeMode(101);
                }
                break;
            case 102:
                // paintScreen steps the rows; leaving saves them in "game_sav". Opened from the
                // options (returnScreen 120) it has no select.
                if (select && returnScreen != 120 || back) {
                    persistSave(true);
                    if (menuOverMatch) {
                        changeMode(3);
                    } else if (back) {
                        changeMode(competitionFormat == 0 || competition == 8 ? returnScreen : 110);
                    } else {
                        changeMode(103);
                    }
                }
                break;
            case 103:
                if (groupsDrawn) {
                    // the drawn groups go on to the tables; back returns to the pick
                    if (select) {
                        changeMode(114);
                    } else if (back) {
                        groupsDrawn = false;
                        picksComplete = false;
                        pickingSide = 0;
                        redrawNeeded = true;
                    }
                } else if (select && competitionFormat != 5 && !picksComplete) {
                    // A pick keeps its cell (row, column) for the outlines. A quick match picks
                    // both sides, a competition only the player's team.
                    pickedCells[pickingSide * 2] = pickerRow;
                    pickedCells[pickingSide * 2 + 1] = pickerCol;
                    selected[pickingSide] = teamGrid[pickerRow][pickerCol];
                    // The screen names the side being picked (sideTeamNames[pickingSide]), so the
                    // count stays on the last side once all are picked.
                    picksComplete = pickingSide + 1 == (competitionFormat == 0 ? 2 : 1);
                    redrawNeeded = true;
                    if (!picksComplete) {
                        // the second side starts on the first side's team
                        pickingSide++;
                        selected[1] = selected[0];
                        loadTeam(1, selected[1], 0);
                    } else if (competition == 8 && competitionFormat != 0) {
                        // the career's forty opponents around the picked club; its matches are
                        // single ties
                        secondLeg = false;
                        initSlots();
                        changeMode(141);
                    } else if (competitionFormat != 0) {
                        // The competition's teams. On the empty draw the first team placed is the
                        // player's (swapSlots: filledSlots 0), in a random slot, and fillSlots draws
                        // the others from the page around it. Variant 1 plays the 32 teams of its
                        // page, each in the slot of its id (fillSlots(false)).
                        if (competition != 1) {
                            swapSlots((byte) selected[0], (byte) randomRange(0, teamCount - 1));
                        }
                        fillSlots(competition != 1, teamCount);
                        selected[0] = activeCell;
                        groupsDrawn = true;
                    }
                } else if (select && picksComplete) {
                    // both kits start on the first strip, as loaded with the picks
                    kitChoice = 0;
                    changeMode(104);
                } else if (back && picksComplete) {
                    picksComplete = false;
                    redrawNeeded = true;
                } else if (back && pickingSide > 0) {
                    pickingSide--;
                    redrawNeeded = true;
                } else if (back) {
                    changeMode(102);
                }
                break;
            case 104: {
                // left/right step the kits: two bits, one per side, as changeMode(104) loads them
                int kits = kitChoice;
                kitChoice = stepIndex(64, 4, kitChoice, 4, true);
                if (kits != kitChoice) {
                    loadTeam(0, competitionFormat == 0 ? selected[0] : teamIds[selected[0]], kitChoice / 2);
                    loadTeam(1, competitionFormat == 0 ? selected[1] : teamIds[selected[1]], kitChoice % 2);
                }
                // its banner (15) continues the pre-match hints of 102 (16) and 105 (17)
                if (select) {
                    changeMode(105);
                } else if (back) {
                    changeMode(competitionFormat == 0 ? 103 : competition == 8 ? 141 : 116);
                }
                break;
            }
            case 105:
                // Tactics: row 1 steps the style (texts 140..144). Before a match select starts it
                // (state 6, the match loading); over a match the screen has no select.
                focusSlot = stepIndex(1, 16, focusSlot, 2, true);
                if (focusSlot == 1) {
                    playStyle = stepIndex(64, 4, playStyle, 5, true);
                }
                if (select && !menuOverMatch) {
                    setState(6);
                } else if (back) {
                    changeMode(menuOverMatch ? 108 : 104);
                }
                break;
            case 108:
                // team menu of the match menu: squad 109, line-up 51, tactics 105, and back
                focusSlot = stepIndex(1, 16, focusSlot, 4, false);
                if (select && focusSlot < 3) {
                    selectedIndex = -1;
                    changeMode(focusSlot == 0 ? 109 : focusSlot == 1 ? 51 : 105);
                } else if (select || back) {
                    // substitutions made in the squad screens take effect on return to the match
                    applySubstitutions(0);
                    changeMode(3);
                }
                break;
            case 109:
            case 51: {
                // 16 rows, 11 shown from firstIndex; left/right turn the player panel (texts 133..135)
                focusSlot = stepIndex(1, 16, focusSlot, 16, true);
                firstIndex = focusSlot < firstIndex ? focusSlot : focusSlot > firstIndex + 10 ? focusSlot - 10 : firstIndex;
                playerPanelPage = stepIndex(64, 4, playerPanelPage, 3, true);
                int row = focusSlot;
                if (keyCode == 109 && select) {
                    // the row goes to the line-up screen to be swapped
                    changeMode(51);
                    selectedIndex = focusSlot = row;
                    firstIndex = row > 10 ? row - 10 : 0;
                } else if (back) {
                    // both squad screens belong to the team menu
                    selectedIndex = -1;
                    changeMode(108);
                } else if (select && selectedIndex == -1) {
                    selectedIndex = row;
                    redrawNeeded = true;
                } else if (select) {
                    // the second row picked is swapped with the first (a substitution on the bench)
                    swapLineupSlots(0, selectedIndex, row);
                    selectedIndex = -1;
                    redrawNeeded = true;
                }
                break;
            }
            case 120: {
                // options: the toggle rows flip with left/right or select, the rows after them
                // open help 121 (text 58) and the match settings 102 (text 59, outside a match)
                int toggles = matchType == 2 || matchType == 6 ? 1 : 4;
                focusSlot = stepIndex(1, 16, focusSlot, menuOverMatch ? (toggles == 1 ? 2 : 5) : 6, true);
                if (focusSlot < toggles && (select || isKeyPressed(64) || isKeyPressed(4))) {
                    if (focusSlot == 0 && toggles == 4) {
                        musicOn = !musicOn;
                    } else if (focusSlot == 1) {
                        secondToggleOn = !secondToggleOn;
                    } else if (focusSlot == 2) {
                        radarOn = !radarOn;
                    } else {
                        soundOn = !soundOn;
                    }
                    if (!musicOn || !soundOn) {
                        try {
                            stopSound();
                        } catch (Exception ex) {
                        }
                    } else if (currentSound == -1) {
                        // switched back on: the menus' music, or the crowd over a match
                        playSound(menuOverMatch ? 9 : 10);
                    }
                    redrawNeeded = true;
                } else if (select || back) {
                    persistSave(true);
                    if (!back && focusSlot > toggles) {
                        returnScreen = 120;
                    }
                    changeMode(back ? (menuOverMatch ? 3 : 101) : focusSlot == toggles ? 121 : 102);
                }
                break;
            }
            case 121:
                if (back) {
                    changeMode(120);
                }
                break;
            case 119:
                if (back) {
                    changeMode(101);
                }
                break;
            case 124:
                // over the match: 154 (quitChoice 0) leaves the match for the main menu, 155 leaves
                // the game; "no" (focus 1, the start) returns to the match menu
                focusSlot = stepIndex(1, 16, focusSlot, 2, false);
                if (select && focusSlot == 1) {
                    changeMode(3);
                } else if (select && quitChoice == 1) {
                    exitGame();
                } else if (select) {
                    // as the sub-application returns (132): reload the menu resources first
                    menuOverMatch = false;
                    menuOverReplay = false;
                    menuMusicPending = true;
                    menuAfterLoad = 101;
                    setState(5);
                    changeMode(101);
                }
                break;
            case 137:
                // competitions: 25 and 26 are the titles of list 129, 28 the trophies (125)
                focusSlot = stepIndex(1, 16, focusSlot, 3, false);
                if (select && focusSlot == 2) {
                    changeMode(125);
                } else if (select) {
                    competitionList = focusSlot;
                    changeMode(129);
                } else if (back) {
                    changeMode(101);
                }
                break;
            case 129:
                // the competitions 44 + competition: cups 0..2 in groups of four, leagues 3 and 4
                focusSlot = stepIndex(1, 16, focusSlot, competitionList == 0 ? 3 : 2, true);
                if (select) {
                    competition = competitionList * 3 + focusSlot;
                    competitionFormat = competitionList + 1;
                    // no saved state yet: 110 finds the competition's own record, if it has one
                    hasSavedProgress = false;
                    level = 0;
                    changeMode(110);
                } else if (back) {
                    changeMode(137);
                }
                break;
            case 110:
            case 144:
                focusSlot = stepIndex(1, 16, focusSlot, 2, true);
                if (select && focusSlot == 1 && keyCode == 110) {
                    // continue the saved competition
                    if (level != -1 && hasSavedProgress) {
                        changeMode(114);
                    }
                } else if (select && keyCode == 110 && hasSavedProgress) {
                    // a new game over a saved one asks first (144)
                    changeMode(144);
                } else if (select && focusSlot == 0) {
                    // a new competition: empty tables for the 32 slots the tables hold, single
                    // ties first; a league pairs its two groups of 16 round by round (pairRounds)
                    resetCompetition();
                    clearSquadStats();
                    teamCount = 32;
                    secondLeg = false;
                    if (competition > 2) {
                        allocateLeagueTables();
                        buildPairTable();
                    }
                    changeMode(102);
                } else if (select || back) {
                    changeMode(keyCode == 110 ? 129 : 110);
                }
                break;
            case 114:
            case 126:
                // groups with left/right (none drawn for competition 4), rows with up/down where a
                // group has more than the four shown; the stats lists scroll their ten rows
                if (statsPage > 0) {
                    listRow = stepIndex(1, 16, listRow, 7, false);
                } else {
                    if (competition != 4) {
                        focusSlot = stepIndex(64, 4, focusSlot, competitionFormat == 1 ? teamCount >> 2 : 2, true);
                    }
                    if (competitionFormat != 1) {
                        listRow = stepIndex(1, 16, listRow, (teamCount >> 1) - 3, true);
                    }
                }
                if (select && statsPage < 3 && (level > 0 || secondLeg)) {
                    // once a round is played, select turns through the lists of goals, assists
                    // and ratings (titles 201..203) of the half shown, then goes on
                    statsPage++;
                    listRow = 0;
                    buildStatLists();
                } else if (select) {
                    nextRound();
                } else if (back && keyCode == 114) {
                    changeMode(101);
                }
                break;
            case 115:
                if (select) {
                    changeMode(114);
                }
                break;
            case 116:
                if (select) {
                    changeMode(104);
                } else if (back) {
                    changeMode(114);
                }
                break;
            case 106:
            case 143:
                // the right arrow turns from the summary to each side's squad and back
                if (isKeyPressed(4)) {
                    if (!squadShown) {
                        squadShown = true;
                        squadPageSide = 0;
                        // the squad pages show the sides' badges, which the load after the match
                        // released with the match's images
                        buildTeamImages();
                    } else if (squadPageSide == 0) {
                        squadPageSide = 1;
                    } else {
                        squadShown = false;
                    }
                    scrollTicks = 0;
                } else if (keyCode == 106 && select) {
                    squadShown = false;
                    // the matches played (matchesPlayed) are kept
                    persistSave(true);
                    if (competitionFormat == 0) {
                        changeMode(101);
                    } else {
                        recordResult();
                    }
                } else if (keyCode == 143 && back) {
                    squadShown = false;
                    changeMode(141);
                }
                break;
            case 141:
                // career: 39 plays the level's match, 40 lists the levels (142), 43 asks for a new
                // career (139, text 417), 42 opens the registration (400)
                focusSlot = stepIndex(1, 16, focusSlot, level == 0 ? 3 : level % 5 != 0 ? 4 : 5, false);
                if (select && focusSlot == 0) {
                    // the opponent of level n is slot n (142)
                    selected[1] = level;
                    changeMode(104);
                } else if (select && focusSlot != 3) {
                    changeMode(focusSlot == 1 ? 142 : focusSlot == 2 ? 139 : 400);
                } else if (back) {
                    changeMode(101);
                }
                break;
            case 142:
                // five levels a page, forty levels
                focusSlot = stepIndex(64, 4, focusSlot, 8, true);
                if (back) {
                    changeMode(141);
                }
                break;
            case 139:
                focusSlot = stepIndex(1, 16, focusSlot, 2, false);
                if (select && focusSlot == 0) {
                    // the career record goes, and 140 then starts a new career (123)
                    deleteStore("cl_sav" + competition);
                    careerSaved = false;
                    changeMode(140);
                } else if (select) {
                    changeMode(141);
                }
                break;
            case 112:
                // the competition won (44 + competition) unlocks the next locked team: 113 names it
                // and "lockinfo" keeps it
                if (select) {
                    unlockEarned = true;
                    changeMode(113);
                    syncLockInfo(true);
                }
                break;
            case 125:
                if (back) {
                    changeMode(137);
                }
                break;
            case 113:
                // then the trophy (125 opens at the lastTrophy awardTrophy set); the finished
                // career has none
                if (select) {
                    changeMode(competition == 8 ? 101 : 125);
                }
                break;
            case 400:
                if (back) {
                    changeMode(141);
                }
                break;
        }
    }

    private static void recordResult() {
        // The match just played counts for the competition: its score is in the team objects, the
        // player's team on side 0 (changeMode(106) counts side 0's goals as the player's). playerResult
        // is the player's result as playMatch returns it, 3, 2 or 1; a knockout tie has a winner
        // (isHomeTeamAhead, after extra time or penalties).
        int goals = GameState.homeTeam.score - GameState.awayTeam.score;
        playerResult = (byte) (competitionFormat == 1 && level >= 3 ? (isHomeTeamAhead() ? 3 : 1) : goals > 0 ? 3 : goals == 0 ? 2 : 1);
        if (competition == 8) {
            // The career: a won level keeps its score (142, two bytes a level) and the next level's
            // opponent comes up; otherwise the level is played again. After the fortieth level the
            // career is over: its record goes (as a new career drops it, 139) and a team unlocks.
            if (isHomeTeamAhead()) {
                careerScores[level * 2] = (byte) GameState.homeTeam.score;
                careerScores[level * 2 + 1] = (byte) GameState.awayTeam.score;
                level++;
            }
            if (level == 40) {
                deleteStore("cl_sav" + competition);
                careerSaved = false;
                unlockEarned = true;
                changeMode(113);
                syncLockInfo(true);
            } else {
                syncSaveRecord(true, "cl_sav" + competition);
                changeMode(141);
            }
            return;
        }
        // The round is played out (playMatch fills its fixtures with their scores for the results
        // 115), and the next round comes up.
        if (competitionFormat == 1) {
            knockoutStage = level >= 3;
            playRound();
            if (competition != 2 || level == 6) {
                level++;
            } else if (level >= 3) {
                // competition 2: each tie has two legs at its level (secondLeg, the second) but the
                // final
                if (secondLeg) {
                    level++;
                }
                secondLeg = !secondLeg;
            } else if (!secondLeg) {
                // its groups play matchdays 0, 1, 2, then their second halves 2, 1, 0; the
                // standings come after the last one (playRound)
                if (level < 2) {
                    level++;
                } else {
                    secondLeg = true;
                }
            } else if (level > 0) {
                level--;
            } else {
                level = 3;
                secondLeg = false;
            }
        } else {
            // the league plays round level + 1, the round listLeagueFixtures listed
            level++;
            playLeagueRound();
            sortStandings();
        }
        changeMode(115);
    }

    private static void nextRound() {
        // The competition ends after the cup's final (level 7) or once a decided tie or the group
        // standings leave the player out (eliminated), and after the league's last round (a group of
        // 16 plays 15). Its record is kept with level -1, for which 110 offers no continue. Won,
        // the trophy is marked (awardTrophy) and 112 announces it; lost, the main menu.
        boolean over;
        boolean won;
        if (competitionFormat == 1) {
            over = level == 7 || eliminated && !secondLeg;
            won = !eliminated;
        } else {
            sortStandings();
            over = level == (teamCount >> 1) - 1;
            won = playerPosition % (teamCount >> 1) == 0;
        }
        if (over) {
            level = -1;
            syncProgressRecord(true, coopFlag ? "cl_sav9" : "cl_sav" + competition);
            if (won) {
                awardTrophy();
                changeMode(112);
            } else {
                changeMode(101);
            }
            return;
        }
        // A two-legged knock-out tie (competition 2, levels 3 to 5) is decided on its own two legs:
        // at its first leg the goal difference of the round's sides starts again from 0.
        if (competition == 2 && level >= 3 && level < 6 && !secondLeg) {
            for (int i = roundOffsets[level - 3]; i < roundOffsets[level - 3] + power(2, 7 - level); i++) {
                slotStats[bracketSlots[i]][5] = slotStats[bracketSlots[i]][6] = 0;
            }
        }
        // the next round's fixtures (116) with the player's opponent in selected[1]
        knockoutStage = level >= 3;
        if (competitionFormat == 1) {
            buildFixtures();
        } else {
            listLeagueFixtures();
        }
        changeMode(116);
    }

    private static void updateMainMenuScroll() {
        // Main menu: hidden entries are stepped over in the direction of the key, and the window
        // of menuWindowRows shown entries from mainMenuTop follows the cursor.
        if (keyCode != 101) {
            return;
        }
        boolean[] hidden = {false, !careerEnabled, false, false, !Hud.isFirstEnabled(), !Hud.isSecondEnabled(), false, false, false};
        while (hidden[focusSlot]) {
            focusSlot = wrap(focusSlot + (isKeyDown(1) ? -1 : 1), 9);
        }
        if (focusSlot < mainMenuTop) {
            mainMenuTop = focusSlot;
            redrawNeeded = true;
        }
        int shown = 0;
        for (int i = mainMenuTop; i <= focusSlot; i++) {
            shown += hidden[i] ? 0 : 1;
        }
        for (; shown > menuWindowRows; mainMenuTop++) {
            shown -= hidden[mainMenuTop] ? 0 : 1;
            redrawNeeded = true;
        }
    }

    private static void updateTeamPicker() {
        // Team pick 103 per frame. The group view turns the group with left/right and moves the
        // row with up/down (four shown from firstVisibleRow). The picker moves the cursor over
        // rows 0..3 and columns colFrom..colTo, past empty and locked cells, and the side being
        // picked shows the team under it.
        if (keyCode != 103) {
            return;
        }
        if (groupsDrawn) {
            focusSlot = stepIndex(64, 4, focusSlot, competition > 2 ? 2 : teamCount >> 2, false);
            listRow = stepIndex(1, 16, listRow, competition > 2 ? teamCount >> 1 : 4, false);
            firstVisibleRow = listRow < firstVisibleRow ? listRow : listRow > firstVisibleRow + 3 ? listRow - 3 : firstVisibleRow;
            return;
        }
        int row = pickerRow;
        int col = pickerCol;
        for (int i = 0; !picksComplete && i < 224 && (i == 0 || teamGrid[pickerRow][pickerCol] == -1 || isTeamLocked(teamGrid[pickerRow][pickerCol])); i++) {
            pickerRow = stepIndex(1, 16, pickerRow, 4, false);
            pickerCol = colFrom + stepIndex(64, 4, pickerCol - colFrom, colTo - colFrom + 1, false);
        }
        if (row != pickerRow || col != pickerCol) {
            selected[pickingSide] = teamGrid[pickerRow][pickerCol];
            loadTeam(pickingSide, selected[pickingSide], 0);
            redrawNeeded = true;
        }
    }

    private static boolean isPastLastPeriod() {
        // matchPeriod 100: the state past the periods and the shoot-out, in which isMatchOver
        // always ends the match
        return matchPeriod == 100;
    }

    private static void drawCursorPanel() {
        // Screen 401 confirms the account entered on screen 400: the name and text 428 in the same
        // frame. The left soft key builds the URL and saves; run() then hands it to the platform and
        // the game ends. The right soft key goes back to an empty entry.
        if (redrawNeeded) {
            drawBackground(true, false);
            if (!menuOverMatch) {
                graphics.setClip(0, 0, 240, 307);
                drawBackground();
            }
            drawBoxFramed(6, 40, 225, 150, 0x04, 0xffffff, false);
            drawBoxOutline(6, 40, 225, 150, 0x04, 0x8ed6b6);
            drawText(textTable[425], 120, levelScores[0] - 20, 0x09, 0x01, 0x02, 0, -1);
            drawText(graphics, playerName, 120, levelScores[0], 0x02, 0x02, 0);
            drawText(wrapText(textTable[428], 200), 120, levelScores[1], 0x09, 0x01, 0x02, 0, -1);
            drawHeader(textTable[431], true, true);
            redrawNeeded = false;
        }
        if (isKeyPressed(8192)) {
            buildPendingUrl();
        } else if (isKeyPressed(4096)) {
            changeMode(400);
        }
    }

    private static void loadTeam(int side, int teamId, int kit) {
        byte[] team = readTeam(teamId);
        // The record: 8 team bytes, the colours of kits 0 and 1, 11 formation places (role, gridX,
        // gridY), 16 player records of 13 bytes, then the formation name and the 16 player names,
        // each a length byte and its characters. The team's name is text 492 + id.
        sideTeamNames[side] = textTable[492 + teamId];
        System.arraycopy(team, 0, teamAttributes[side], 0, 8);
        kitColors[side] = team[8 + kit];
        for (int i = 0; i < 11; i++) {
            Unit unit = GameState.teams[side].units[i];
            unit.role = team[10 + i * 3];
            unit.gridX = team[11 + i * 3];
            unit.gridY = team[12 + i * 3];
        }
        System.arraycopy(team, 43, playerStats, side * 208, 208);
        int pos = 251;
        formationNames[side] = new String(team, pos + 1, team[pos]);
        for (int i = 0; i < 16; i++) {
            pos += 1 + team[pos];
            playerNames[side][i] = new String(team, pos + 1, team[pos]);
        }
        // In a competition with the other suite's shared data, the user's team (side 0) is the
        // team imported from it: its name and its players' names come from there.
        if (coopFlag && competitionFormat != 0 && side == 0) {
            sideTeamNames[0] = readSharedTeamName();
            for (int i = 0; i < 16; i++) {
                playerNames[0][i] = readSharedPlayerName(i);
            }
        }
        // every starter now stands for the player in its record
        for (int i = 0; i < 11; i++) {
            GameState.teams[side].units[i].assign(matchPeriod);
        }
    }

    // The record of team teamId: entry teamId of the container named by text 463.
    private static byte[] readTeam(int teamId) {
        byte[] team = null;
        try {
            openPack(textTable[463]);
            team = readEntry(teamId);
            closeStream();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return team;
    }

    private static int ratingLevel(int value, int attribute) {
        // Team bytes 6 and 7 are on the 0..9 scale of the other stats; byte 6 has four levels
        // (texts 68..71), byte 7 three (texts 72..74).
        return value * (attribute == 6 ? 4 : 3) / 10;
    }

    private static int playmakerIndex(int slot) {
        // A CPU team's assists go to its playmaker, squad member 7 (a midfielder: the teams'
        // records all share one formation, see loadTeam).
        return 7;
    }

    private static void buildSlotNames() {
        // The name of the team in each competition slot; empty slots (-1) keep none.
        slotTeamNames = new String[teamIds.length];
        for (int i = 0; i < teamIds.length; i++) {
            if (teamIds[i] != -1) {
                slotTeamNames[i] = teamNames[teamIds[i]];
            }
        }
    }

    private static void loadTeamNames() {
        // names[id] is the team's name, text 492 + id, for the 92 teams; slot 92 is the version.
        for (int i = 0; i < 92; i++) {
            teamNames[i] = textTable[492 + i];
        }
    }

    private static String readUnitName(int teamId, int squadIndex) {
        // The user's team in a competition with shared data has the imported players (loadTeam).
        if (coopFlag && teamId == teamIds[activeCell]) {
            return readSharedPlayerName(squadIndex);
        }
        byte[] team = readTeam(teamId);
        // skip the formation name and the names before this one
        int pos = 251;
        for (int i = 0; i <= squadIndex; i++) {
            pos += 1 + team[pos];
        }
        return new String(team, pos + 1, team[pos]);
    }

    private static void randomizeBadge(int team, int index) {
        // After a match every squad member's badge (byte 4 of the record, a cell of the icon
        // strip) is drawn again: one of the cells 0..3 below the booking cells (rank + 3), or -1
        // for none.
        playerStats[team * 208 + index * 13 + 4] = (byte) randomRange(-1, 3);
    }

    /**
     * Plays sound n from resource "/snd" + n: 10 the title and menu music and 9 the match crowd
     * loop; 6 the announcement and 3 the menu click play once, over the music. Nothing plays while
     * sound is off, and the music also needs its own toggle. A music stops the one before and is
     * the currentSound. A device that cannot play leaves the game silent.
     */
    private static void playSound(int sound) {
        boolean music = sound == 10 || sound == 9;
        if (!soundOn || music && !musicOn) {
            return;
        }
        try {
            if (music) {
                stopSound();
            }
            if (soundPlayers == null) {
                soundPlayers = new Player[11];
            }
            if (soundPlayers[sound] == null) {
                soundPlayers[sound] = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/snd" + sound), "audio/x-wav");
                soundPlayers[sound].realize();
                soundPlayers[sound].prefetch();
            }
            soundPlayers[sound].setLoopCount(music ? -1 : 1);
            currentSound = music ? sound : currentSound;
            soundPlayers[sound].start();
        } catch (Exception ex) {
        }
    }

    private static void stopSound() throws Exception {
        int sound = currentSound;
        currentSound = -1;
        if (sound >= 0 && soundPlayers != null && soundPlayers[sound] != null) {
            soundPlayers[sound].stop();
        }
    }

    private static void resumeGame() {
        // the time spent hidden does not count on the match clock, and keys held then are dropped
        lastTimeMs = System.currentTimeMillis();
        resetInput();
    }

    private static void prepareFrame() {
        // Each step draws the whole loading panel itself afterwards (drawTipPage), so there is
        // nothing to get ready before it.
    }

    private static void chooseTeams() {
        // The picker left the user's team in selected[0] and the opponent in selected[1]. An
        // opponent that is the user's own team is drawn again among the other teams (names holds
        // one per team id; its last slot is the version text).
        while (selected[1] == selected[0] && competitionFormat == 0) {
            selected[1] = randomRange(0, teamNames.length - 2);
            loadTeam(1, selected[1], kitChoice % 2);
        }
    }

    private static void setupMatch() {
        // both sides' badges and flags for the HUD, and which side the score row puts on the left
        buildTeamImages();
        GameState.leftSlot = flip ? 0 : 1;
        GameState.rightSlot = 1 - GameState.leftSlot;
    }

    private static void setupRound() {
        // a new match: no period played yet, the situation machine cleared, fresh legs, and the
        // match length of the settings (as loadProgress applies it)
        matchPeriod = 0;
        matchLengthMillis = matchMinutes[matchLengthIndex] * 60 * 1000;
        // each side has its three substitutions again
        substitutionsLeft[0] = substitutionsAllowed[0];
        substitutionsLeft[1] = substitutionsAllowed[1];
        GameState.reset();
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 11; i++) {
                GameState.teams[s].units[i].fatigue = 0;
            }
        }
    }

    private static void prepareRound() {
        // every player takes the pitch in his side's kit (palette = side, as on the team screen);
        // the ball in the palette step 17 prepares for it
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 11; i++) {
                Unit unit = GameState.teams[s].units[i];
                unit.variant = s;
                unit.setVisible(true);
                unit.hidden = false;
            }
        }
        Actor.ball.variant = ballType;
        Actor.ball.setAnimation(0, true);
    }

    private static void finishSetup() {
        // the user plays side 0, the team picked first (playerTeam, set with the teams); each side
        // attacks the way attacksRight says
        GameState.homeTeam.facingRight = GameState.homeTeam.attacksRight;
        GameState.awayTeam.facingRight = GameState.awayTeam.attacksRight;
        selectPlayer(GameState.playerTeam.units[9], true);
        Unit.charge = 0;
        Unit.actionType = 0;
        Actor.trailLength = 0;
        barMarkerX = barLeft + 45;
        lastSeconds = 0;
        lastTimeMs = System.currentTimeMillis();
    }

    private static void updateBall(boolean snap) {
        Actor ball = Actor.ball;
        // the ball's shadow on the grass is where it sorts among the players
        projectToScreen(ball.posX, ball.posY, 0);
        Actor.shadowX = convertedX;
        Actor.shadowY = convertedY;
        // the trail: the last positions of a fast ball in flight, oldest first
        if (snap || Unit.carrier != null || Math.abs(ball.velocityX) + Math.abs(ball.velocityY) < 2048) {
            Actor.trailLength = 0;
        } else {
            if (Actor.trailLength == Actor.trailPositions.length / Actor.trailStride) {
                System.arraycopy(Actor.trailPositions, Actor.trailStride, Actor.trailPositions, 0, Actor.trailPositions.length - Actor.trailStride);
                Actor.trailLength--;
            }
            int base = Actor.trailLength * Actor.trailStride;
            Actor.trailPositions[base] = ball.posX;
            Actor.trailPositions[base + 1] = ball.posY;
            Actor.trailPositions[base + 2] = ball.worldZ;
            Actor.trailLength++;
        }
        // a ball in the air is drawn again over everything
        Unit.airborneBall = ball.worldZ > 0 ? ball : null;
        // the marker over the head of the player the user controls, in open play
        Unit unit = Unit.controlledUnit;
        if (unit != null && GameState.situation == 0 && unit.renderMode != 3) {
            projectToScreen(unit.posX, unit.posY, 9216);
            Actor.marker.screenX = convertedX;
            Actor.marker.screenY = convertedY;
            Actor.marker.setAnimation(35, true);
            GameState.markerData = unit;
        } else {
            GameState.markerData = null;
        }
    }

    private static void drawFieldObjects() {
        // the effects that lie on the grass, under the players
        drawEffects();
    }

    private static void drawPowerBarAndFade() {
        // the shot power bar over the field, then the block fade of a cut to a set piece
        drawPowerBar();
        drawFadeTransition();
    }

    private static void drawSoftKeyLabels() {
        // the keys of the set piece being taken
        drawHints();
    }

    private static void selectPlayer(Unit unit, boolean immediate) {
        // The user takes over the unit at once, or only once the unit in control has finished
        // what it is doing (a kick, a slide, a charge).
        if (immediate || Unit.controlledUnit == null || Unit.controlledUnit.action == 0) {
            Unit.controlledUnit = unit;
            GameState.radarHighlight = unit;
        }
    }

    private static int integerSqrt(int value) {
        // digit by digit: the largest root whose square is at most value (0 for value <= 0)
        int root = 0;
        int bit = 1 << 30;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /**
     * Files a goal in goalRecords (6 bytes: side credited, scorer, scorer's side, minute, -, assisting
     * squad index or -1). The scorer is his record's player id (byte 8) on side 0, where the
     * readers match it, and his squad index on side 1; minute -1 marks a shoot-out kick.
     */
    static void addGoalRecord(int side, Unit scorer, int minute, Unit assist) {
        if (goalCount >= 100) {
            return;
        }
        int at = goalCount * 6;
        goalRecords[at] = (byte) side;
        goalRecords[at + 1] = scorer.team.id == 0 ? playerStats[scorer.slot * 13 + 8] : (byte) scorer.slot;
        goalRecords[at + 2] = (byte) scorer.team.id;
        goalRecords[at + 3] = (byte) minute;
        goalRecords[at + 5] = (byte) (assist == null ? -1 : assist.slot);
        goalCount++;
    }
}
