/**
 * A footballer on the pitch (kind 0). Each team (a GameState instance) holds 11 of them; a new
 * unit registers itself in {@link Actor#all} so it is bound to its definition and drawn.
 */
public class Unit extends Actor {

    /** Ball holder, may be null. */
    public static Unit carrier;
    public static Unit receiver;
    public static Unit passTarget;
    /** Camera targets, in this priority order (selected only when selectStage > 2). */
    public static Unit selected;
    public static Unit acting;
    public static int selectStage;
    /** The user-controlled unit. */
    public static Unit controlledUnit;
    public static Unit targetUnit;
    /** Unit whose name tag shows on the goal screen. */
    public static Unit focusActor;
    /** Unit whose move animation runs. */
    public static Unit active;
    /** The shooter. */
    public static Unit striker;
    /** Shot/charge gauge. */
    public static int actionType;
    public static int charge;
    public static int secondaryCharge;
    public static long gaugeVisibleUntil;
    public static int phase;
    /** Shot value window mapped onto the power bar (-9216..9216). */
    public static int rangeMin;
    public static int rangeMax;
    /** Sorts the ball one pixel higher. */
    public static boolean shiftShadow;
    /** Set to -1 by a non-arrow key press. */
    public static int botCount;
    public static long elapsedMs;
    public static int timerCount;
    /** Two-slot cache cleared at match reset. */
    public static Object lastLoad;
    public static String[] textLines = new String[2];
    public static boolean[] loaded = new boolean[2];
    /** Engine data for the paint pass's extra ball draw. */
    public static Object shadowData;

    /** Owning team. */
    public GameState team;
    /** Index in the squad (cardNames[team.id][slot]); 0 is the keeper. */
    public int slot;
    public int sideIndex;
    /** Facing, 0..7. */
    public int direction;
    /** Special-shot abilities (bits 2, 4, 16). */
    public int abilityFlags;
    /** Current action (3/4 shooting/charging, 13 blocks the period end). */
    public int action;
    public int mode;
    /** The unit's move animation. */
    public Actor move;
    public long idleTicks;
    /** 0 available/on the pitch, otherwise greyed out. */
    public int status;
    public int fatigue;
    /** Bookings. */
    public int rank;
    public int cardShown;
    /** Position 0..3 (texts[181 + role]). */
    public int role;
    /** Formation coordinates for the mini-pitch. */
    public int gridX;
    public int gridY;
    /** Round last refreshed. */
    public int lastRound = -1;
    public int kills;
    public int assists;
    /** Match rating 3..10. */
    public int score;
    /** Match stats feeding the rating. */
    public int costA;
    public int costB;
    public int costC;
    public int costD;
    public boolean onField;
    public int seconds;
    public boolean hidden;
    /** Formation/marking cell, -1 for none. */
    public int assignedCell = -1;
    /** Formation pose of the intro line-up (4/5). */
    public int pose;

    public Unit() {
        kind = 0;
        register(this);
    }

    /** Per-frame update of all units. */
    public static void updateAll() {
        throw new IllegalStateException("not written yet");
    }

    /** Per-frame step of this unit. */
    public void tick() {
        throw new IllegalStateException("not written yet");
    }

    /** Called in the first 15 seconds of every game minute. */
    public void updateClock(int minutes) {
        throw new IllegalStateException("not written yet");
    }

    /** Whether the striker is ready to shoot. */
    public boolean isReady() {
        throw new IllegalStateException("not written yet");
    }

    /** Puts the unit back into action state {@code state}, standing still. */
    public void resetTo(int state) {
        action = state;
        velocityX = 0;
        velocityY = 0;
        velocityZ = 0;
        worldZ = 0;
        targetX = posX;
        targetY = posY;
        idleTicks = 0L;
    }

    /** Clears the match statistics. */
    public void clear() {
        kills = 0;
        assists = 0;
        score = 0;
        costA = 0;
        costB = 0;
        costC = 0;
        costD = 0;
        cardShown = 0;
        seconds = 0;
    }

    /** Clears the transient state after a starter swap. */
    public void reset() {
        resetTo(0);
        pose = 0;
        hidden = false;
        assignedCell = -1;
    }

    /** A new player takes this slot in round {@code round}: clears the previous one's state. */
    public void assign(int round) {
        reset();
        clear();
        fatigue = 0;
        status = 0;
        lastRound = round - 1;
        // the special-shot abilities are the player's traits (byte 6 of his 13-byte record)
        abilityFlags = GameCanvas.unitStats[team.id * 208 + slot * 13 + 6];
    }

    /** Brings the unit up to round {@code round} once. */
    public void refresh(int round) {
        if (lastRound != round) {
            lastRound = round;
            idleTicks = 0L;
        }
    }

    /** Shows or hides the unit in the world. */
    public void setVisible(boolean show) {
        renderMode = show ? 0 : 3;
    }
}
