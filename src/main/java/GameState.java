/**
 * Match state. The static members hold the state of the current match (situation machine,
 * messages, settings, presentation). The instances are the two teams of the match
 * (homeTeam = teams[0], awayTeam = teams[1]); there is no separate team class.
 */
public class GameState {

    // ---- Team objects (instances of this class) ----

    /** Side 0 and side 1 of the current match. */
    public static GameState homeTeam;
    public static GameState awayTeam;
    public static GameState[] teams;

    /** The user's team and the CPU team; the engine points them at teams[activeSide/otherSide]. */
    public static GameState playerTeam;
    public static GameState opponentTeam;

    // ---- Sides ----

    public static int activeSide = 0;
    public static int otherSide = 1;
    /** Side in turn or kicking off; toggled at half-time. */
    public static int currentSide = 0;
    public static int lastSide = 0;
    public static int activeTeamId = 0;
    public static int userTeamId = 0;
    /** Sides shown on the left and right of the score row. */
    public static int leftSlot = 0;
    public static int rightSlot = 1;
    /** Side whose score blinks after a goal. */
    public static int activeSlot = 0;
    public static int kickoffSide = 0;

    // ---- Situation machine ----

    /** Current situation: 0 open play, 1 goal, 2 kick-off, 3..8 set pieces, 9 end of period, 11..13 intro, 16 replay. */
    public static int screen = 0;
    public static int lastPhase = 0;
    /** Sub-step within the situation. */
    public static int phase = 0;
    /** Frames since the situation started. */
    public static int timer = 0;
    public static int subState = 0;
    /** Tutorial step; -2/-1 at kick-off setup. */
    public static int stage = 0;
    public static int event = 0;
    public static int countAll = 0;
    public static int level = 0;
    public static int pos = 0;
    public static int clock = 0;
    public static int mode = 0;
    public static int playerLevel = 0;
    public static int difficulty = 0;

    // ---- Events and set pieces ----

    public static Unit kickTaker;
    public static Unit labelledUnit;
    public static Unit selection;
    /** Extra highlighted dot on the radar; may be null. */
    public static Actor palette;
    /** Penalty dive / arrow direction, -1 or 1. */
    public static int attackDirection = 0;
    /** Shoot-out shots taken and the result of each. */
    public static int shotCount = 0;
    public static boolean[] shotScored = new boolean[10];
    public static int restartTimer = 0;
    public static boolean ready = false;
    public static int turnCount = 0;
    public static int roundCounter = 0;
    public static boolean rematch = false;
    public static boolean extraRunners = false;
    public static boolean roundOver = false;
    public static Object saveBlocks;
    public static Object saveCells;

    // ---- Pause, messages, tutorial ----

    public static boolean paused = false;
    /** Text id of the message shown while paused. */
    public static int currentEvent = 0;
    public static long resumeTime = 0L;
    public static long pauseTime = 0L;
    public static int eventCode = 0;
    /** Extra argument of the marker draw. */
    public static Object markerData;
    public static boolean compactBar = false;
    /** Player to select, -1 for none. */
    public static int pendingPlayer = -1;
    public static boolean replay = false;
    public static boolean replayFinished = false;

    // ---- Match settings (reset at load-match step 29) ----

    public static int durationSetting = 11;
    public static boolean goldenGoal = false;
    public static boolean penaltyShootout = false;
    public static boolean offsideEnabled = true;
    public static boolean isReplay = false;
    public static boolean isTraining = false;

    // ---- Presentation ----

    public static boolean transitioning = false;
    public static int fadeStep = 0;
    public static boolean ringRequested = false;
    public static int ringRadius = 0;
    public static int ringAngle = 0;
    public static boolean ambientEnabled = false;

    // ---- Team instance members ----

    /** The 11 starters; units[0] is the keeper. */
    public Unit[] units;
    public Unit keeper;
    /** Goals this match. */
    public int score;
    /** Side index 0/1 into teams[]. */
    public int id;
    public boolean isHuman;
    /** Attack direction. */
    public boolean facingRight;
    public int seat;
    public int leftLimit;
    public int rightLimit;
    public int zeroA;
    public int zeroB;
    /** Special-energy bar, 0..110. */
    public int energy;

    static {
        // The menus (squad screen, match report, saved career) read the teams before any match
        // is loaded, so both exist from the start.
        homeTeam = new GameState(0);
        awayTeam = new GameState(1);
        teams = new GameState[] { homeTeam, awayTeam };
        playerTeam = homeTeam;
        opponentTeam = awayTeam;
    }

    private GameState(int id) {
        this.id = id;
        seat = id;
        isHuman = id == 0;
        facingRight = id == 0;
        units = new Unit[11];
        for (int i = 0; i < 11; i++) {
            Unit unit = new Unit();
            unit.team = this;
            unit.slot = i;
            unit.sideIndex = id;
            units[i] = unit;
        }
        keeper = units[0];
    }

    public static boolean isTraining() {
        return isTraining;
    }

    /** Starts situation type for the given side at (x, y) in field units x256. */
    public static void postEvent(int type, int side, int x, int y) {
        throw new IllegalStateException("not written yet");
    }

    public static void reset() {
        throw new IllegalStateException("not written yet");
    }

    public static void advance() {
        throw new IllegalStateException("not written yet");
    }

    public static boolean isFrozen() {
        throw new IllegalStateException("not written yet");
    }

    public static void updateResults() {
        throw new IllegalStateException("not written yet");
    }

    public static void advanceFade() {
        throw new IllegalStateException("not written yet");
    }

    public static boolean showDistance() {
        throw new IllegalStateException("not written yet");
    }

    public static int distanceToGoal() {
        throw new IllegalStateException("not written yet");
    }

    public static boolean showsRing() {
        throw new IllegalStateException("not written yet");
    }

    /** Exchanges the formation places (position and role) of two starters of one team. */
    public static void swapUnits(Unit a, Unit b) {
        int x = a.gridX;
        int y = a.gridY;
        int role = a.role;
        a.gridX = b.gridX;
        a.gridY = b.gridY;
        a.role = b.role;
        b.gridX = x;
        b.gridY = y;
        b.role = role;
    }

    /** Re-applies the score. */
    public void setPoints(int points) {
        score = points;
    }

    /** Per-frame team step (tactics). */
    public void update() {
        throw new IllegalStateException("not written yet");
    }
}
