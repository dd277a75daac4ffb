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
    /**
     * Indexed by side; each team's id equals its index here, so teams[unit.team.id] is the unit's
     * own team.
     */
    public static GameState[] teams;

    /** The user's team and the CPU team; the static block below points them at homeTeam and awayTeam. */
    public static GameState playerTeam;
    public static GameState opponentTeam;

    // ---- Sides ----

    public static int activeSide = 0;
    public static int otherSide = 1;
    /** Side in turn or kicking off; toggled at half-time. */
    public static int currentSide = 0;
    /**
     * Side of the last player to touch the ball, set by takeBall, passed and shot. checkBall uses
     * it to choose between goal kick and corner and to award throw-ins to the other side.
     */
    public static int lastSide = 0;
    public static int activeTeamId = 0;
    public static int userTeamId = 0;
    /** Sides shown on the left and right of the score row. */
    public static int leftSlot = 0;
    public static int rightSlot = 1;
    /** Side whose score blinks after a goal. */
    public static int scoringSide = 0;
    /**
     * Set when a goal is scored from homeTeam.facingRight.
     */
    public static int kickoffSide = 0;

    // ---- Situation machine ----

    /** Current situation: 0 open play, 1 goal, 2 kick-off, 3..8 set pieces, 9 end of period, 11..13 intro, 16 replay. */
    public static int situation = 0;
    /**
     * Situation that was active before the latest postEvent.
     */
    public static int lastSituation = 0;
    /** Sub-step within the situation. */
    public static int phase = 0;
    /** Frames since the situation started. */
    public static int timer = 0;
    public static int subState = 0;
    /** Training script step; -2/-1 at kick-off setup. */
    public static int trainingStep = 0;
    public static int event = 0;
    public static int countAll = 0;
    public static int level = 0;
    /**
     * Copied from timer while a goal's phase 1 plays; postEvent sets it back to 0.
     */
    public static int goalFrame = 0;
    public static int clock = 0;
    public static int mode = 0;
    public static int playerLevel = 0;
    public static int practiceDrill = 0;

    // ---- Events and set pieces ----

    public static Unit kickTaker;
    public static Unit labelledUnit;
    public static Unit selection;
    /** Extra highlighted dot on the radar; may be null. */
    public static Actor radarHighlight;
    /** Penalty dive / arrow direction, -1 or 1. */
    public static int penaltyAim = 0;
    /** Shoot-out shots taken and the result of each. */
    public static int shotCount = 0;
    /**
     * Ring of 10 results indexed by shotCount % 10, so the 11th kick overwrites the first.
     */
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
    public static int messageId = 0;
    /**
     * Set by showMessage to 10 frames of GameCanvas.frameClock ahead.
     */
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
    /**
     * Counts 0..15 while transitioning; advanceFade places the new situation at step 8.
     */
    public static int fadeStep = 0;
    public static boolean ringRequested = false;
    /**
     * The ring is shown only while requested and this is above 0; kick-off and set-piece steps set
     * it to 12 for the user's side.
     */
    public static int ringRadius = 0;
    public static int ringAngle = 0;
    public static boolean ambientEnabled = false;

    // ---- Team instance members ----

    /** The 11 starters; units[0] is the keeper. */
    public Unit[] units;
    /**
     * Always the same object as units[0].
     */
    public Unit keeper;
    /** Goals this match. */
    public int score;
    /** Side index 0/1 into teams[]. */
    public int id;
    /**
     * Copied into facingRight at the start of every update, so setting this field alone changes
     * which way the team plays.
     */
    public boolean attacksRight;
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
        // Side 0 starts as the user's team and attacks right; side 1 is the CPU and attacks left.
        awayTeam = new GameState(1);
        teams = new GameState[] { homeTeam, awayTeam };
        playerTeam = homeTeam;
        opponentTeam = awayTeam;
    }

    /**
     * Each team owns its 11 units, and the teams are never replaced. Slot i is the index in units
     * and sideIndex the team's side, so later code can go from a unit back to teams[].
     */
    private GameState(int id) {
        this.id = id;
        seat = id;
        attacksRight = id == 0;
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
        // Every situation change (goal, kick-off, set piece, end of period, intro) goes through
        // here. It clears the set-piece and shot state of the previous situation so the new one
        // starts from phase 0 and timer 0.
        lastSituation = situation;
        situation = type;
        phase = 0;
        timer = 0;
        goalFrame = 0;
        eventSide = side;
        eventX = x;
        eventY = y;
        activeTeamId = side;
        // Shot and charge state in Unit is cleared so that a build-up begun in the previous
        // situation cannot carry over.
        Actor.setPieceType = 0;
        Actor.setPieceDone = false;
        Unit.striker = null;
        Unit.actionType = 0;
        Unit.charge = 0;
        Unit.secondaryCharge = 0;
        GameCanvas.resetScroll();
        // Kick-off and set pieces (2..8) start a 16-step fade; advanceFade then calls
        // placeSituation at step 8, so players are not seen jumping into place.
        if (type >= 2 && type <= 8) {
            // the players and the ball are put in place while the fade has the screen dark
            transitioning = true;
            fadeStep = 0;
        }
        if (type >= 3 && type <= 8) {
            // Set pieces use ANNOUNCEMENTS[type - 3]: a corner (5) shows text 171. Only throw-ins,
            // goal kicks and corners are counted, for instance a corner adds to
            // matchStats[side][2].
            GameCanvas.currentMessage = GameCanvas.textTable[ANNOUNCEMENTS[type - 3]];
            if (type >= 3 && type <= 5) {
                GameCanvas.matchStats[side][SET_PIECE_STATS[type - 3]]++;
            }
        } else if (type == 9) {
            // Text 332 when GameCanvas.isMatchOver reports the match over, otherwise 331.
            GameCanvas.currentMessage = GameCanvas.textTable[GameCanvas.isMatchOver() ? 332 : 331];
        } else if (type == 11) {
            GameCanvas.currentMessage = GameCanvas.textTable[330];
        }
    }

    /**
     * Clears the situation machine, the ball-holder roles and the pass history so that a new match
     * does not start with a carrier, an offside flag or an assist left from the last one.
     */
    public static void reset() {
        situation = 0;
        phase = 0;
        timer = 0;
        subState = 0;
        event = 0;
        level = 0;
        goalFrame = 0;
        transitioning = false;
        fadeStep = 0;
        paused = false;
        replayFinished = false;
        ringRequested = false;
        kickTaker = null;
        labelledUnit = null;
        radarHighlight = null;
        shotCount = 0;
        // The shoot-out counts go back to 0, but the kicks already stored in shotScored stay.
        shootoutGoals[0] = 0;
        shootoutGoals[1] = 0;
        Unit.carrier = null;
        Unit.receiver = null;
        Unit.passTarget = null;
        Unit.scorer = null;
        Unit.striker = null;
        lastTouch = null;
        passer = null;
        assist = null;
        offsideUnit = null;
        homeTeam.energy = 0;
        awayTeam.energy = 0;
    }

    /**
     * Called once per match frame: timer counts frames since the last postEvent, and each
     * situation reads it for its waits. Situations 10, 14, 15 and 16 have no step here, so only
     * timer runs in them.
     */
    public static void advance() {
        timer++;
        if (situation == 0) {
            checkBall();
        } else if (situation == 1) {
            goalStep();
        } else if (situation == 2) {
            kickOffStep();
        } else if (situation >= 3 && situation <= 7) {
            setPieceStep();
        } else if (situation == 8) {
            penaltyStep();
        } else if (situation == 9) {
            // the score row and the closing words, then the next period or the end
            if (timer >= 150) {
                // Hands control to GameCanvas once the score row has had 150 frames.
                GameCanvas.endPeriod();
            }
        } else if (situation >= 11 && situation <= 13) {
            introStep();
        }
    }

    /**
     * True for the whole fade, including the frames after placeSituation has put everyone in
     * place.
     */
    public static boolean isFrozen() {
        // the world stands still while the fade covers a cut to the next situation
        return transitioning;
    }

    public static void updateTraining() {
        // Training: the first message tells what to do, a goal ends the drill with the second, and
        // the next kick-off closes the training and returns to the menus (the practice menu 131).
        if (trainingStep < 0) {
            trainingStep = 0;
            event = 11;
            showMessage(358);
        } else if (trainingStep < 40 && situation == 1) {
            trainingStep = 40;
            showMessage(369);
        } else if (trainingStep == 40 && situation == 2 && phase == 5) {
            GameCanvas.endMatch();
            GameCanvas.menuAfterLoad = 131;
        }
    }

    public static void advanceFade() {
        // Steps 1..7 happen before the placement and 9..15 after it, with step 8 doing the moves,
        // presumably at the fade's darkest point. At 16 the fade ends and the step count starts
        // again from 0.
        fadeStep++;
        if (fadeStep == 8) {
            placeSituation();
        }
        if (fadeStep >= 16) {
            transitioning = false;
            fadeStep = 0;
        }
    }

    public static boolean showDistance() {
        // the distance to goal is shown while the user lines up a free kick
        return (situation == 6 || situation == 7) && phase == 5 && teams[eventSide] == playerTeam;
    }

    /**
     * approxDistance works in x256 units, so the shift gives field units; 76800 (300 units) is the
     * free-kick shooting range setPieceStep tests.
     */
    public static int distanceToGoal() {
        // from the ball to the goal the side taking the kick attacks, in field units
        return GameCanvas.approxDistance(goalX(teams[eventSide]) - Actor.ball.posX, Actor.ball.posY) >> 8;
    }

    /**
     * Both conditions are needed, because a reset radius of 0 can leave ringRequested true.
     */
    public static boolean showsRing() {
        return ringRequested && ringRadius > 0;
    }

    /** Exchanges the formation places (position and role) of two starters of one team. */
    public static void swapUnits(Unit a, Unit b) {
        // Only formation data moves: slot, team and position on the pitch stay with each unit, so
        // the swap shows on the next target computation.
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
        // The only thing this does is set score; no stat or record is touched.
        score = points;
    }

    /** Per-frame team step (tactics). */
    public void update() {
        // Facing is copied every frame, so a change of attacksRight takes effect even outside open
        // play.
        facingRight = attacksRight;
        if (situation != 0) {
            return;
        }
        Unit carrier = Unit.carrier;
        // matchStats[id][11] counts this side's open-play frames and [9] the ones in which its own
        // player has the ball.
        GameCanvas.matchStats[id][11]++;
        if (carrier != null && carrier.team == this) {
            GameCanvas.matchStats[id][9]++;
        }
        int dir = facingRight ? 1 : -1;
        Actor ball = Actor.ball;
        boolean attacking = carrier != null && carrier.team == this;
        // the outfield player nearest the ball goes for it while the other side has it or nobody does
        Unit chaser = null;
        int best = Integer.MAX_VALUE;
        // Starts at 1 so that the keeper never chases; on a tie the lower slot wins, because only
        // a strictly smaller distance replaces it.
        for (int i = 1; i < 11; i++) {
            int d = distance(units[i], ball.posX, ball.posY);
            if (d < best) {
                best = d;
                chaser = units[i];
            }
        }
        for (int i = 0; i < 11; i++) {
            Unit unit = units[i];
            // The unit the user controls is left to the input code, even when he has the ball.
            if (unit == Unit.controlledUnit) {
                continue;
            }
            if (unit == carrier) {
                carrierPlay(unit, dir);
            } else if (i == 0) {
                keeperPlay(unit, dir);
            } else if (unit == Unit.passTarget || !attacking && unit == chaser) {
                // run to where the ball will be in a few frames
                unit.targetX = ball.posX + ball.velocityX * 4;
                unit.targetY = ball.posY + ball.velocityY * 4;
                unit.pace = unit == Unit.passTarget ? Unit.WALK : Unit.RUN;
            } else {
                // the formation place, pushed up or back with the ball
                unit.targetX = clamp(dir * unit.gridX * 33 * 256 * 5 / 8 + ball.posX / 2 + dir * (attacking ? 10240 : -5120), HALF_X - 5120);
                // With gridX 4, gridY 2, dir 1 and the ball at the centre, an attacking unit's
                // target is 21120 + 10240 = 31360 (122.5 units) across and 12288 (48 units) down.
                // The ball pulls x by half and y by a quarter, and the clamps keep targets 20
                // units inside the goal lines and 10 inside the touch lines.
                unit.targetY = clamp(unit.gridY * 32 * 256 * 3 / 4 + ball.posY / 4, HALF_Y - 2560);
                unit.pace = Unit.WALK;
            }
        }
    }

    // ---- The engine. Field units x256: goal lines at x = +-HALF_X, touch lines at y = +-HALF_Y,
    // heights (worldZ) in screen pixels x256 as projectToScreen subtracts them. ----

    static final int HALF_X = 528 * 256;
    /**
     * 86016. A ball with |posY| beyond this is out for a throw-in.
     */
    static final int HALF_Y = 336 * 256;
    /** The posts stand at y = +-POST_Y, the bar at height BAR_Z; the net is NET_DEPTH deep. */
    static final int POST_Y = 36 * 256;
    /**
     * Measured in worldZ units, not field units.
     */
    static final int BAR_Z = 9000;
    static final int NET_DEPTH = 20 * 256;
    /** The penalty area reaches BOX_DEPTH in from the goal line and +-BOX_Y across. */
    static final int BOX_DEPTH = 168 * 256;
    static final int BOX_Y = 186 * 256;
    /**
     * 106496, 112 units in from the goal line.
     */
    static final int SPOT_X = 416 * 256;

    /** Announcement (and message) texts of the set pieces 3..8 as the HUD shows them. */
    private static final int[] ANNOUNCEMENTS = {173, 170, 171, 175, 176, 174};
    /** The matchStats stat of throw-ins (3), goal kicks (4) and corners (5). */
    private static final int[] SET_PIECE_STATS = {5, 6, 2};

    /** Side awarded the current situation and where it takes place. */
    private static int eventSide;
    /**
     * Where the current situation is placed, in field units x256; penaltyStep also takes the goal
     * end from its sign.
     */
    private static int eventX;
    private static int eventY;
    /**
     * Shoot-out goals per side, separate from score so that shootoutDecided counts only the kicks.
     */
    private static int[] shootoutGoals = new int[2];
    /** The CPU keeper's dive at a penalty: -1, 0 or 1. */
    private static int keeperChoice;
    /** Last player to touch the ball, the one whose pass is rolling, the last pass's giver. */
    private static Unit lastTouch;
    private static Unit passer;
    private static Unit assist;
    /** A team-mate who stood offside when the pass to him was played. */
    private static Unit offsideUnit;

    /**
     * The goal a team attacks, not the one it defends.
     */
    static int goalX(GameState team) {
        return team.facingRight ? HALF_X : -HALF_X;
    }

    static int distance(Actor actor, int x, int y) {
        return GameCanvas.approxDistance(x - actor.posX, y - actor.posY);
    }

    /**
     * Symmetric: the value is limited to -limit..limit.
     */
    static int clamp(int value, int limit) {
        return GameCanvas.clampValue(value, -limit, limit);
    }

    /**
     * Pauses the match on a text; resumeTime marks when it may go on.
     */
    private static void showMessage(int text) {
        paused = true;
        messageId = text;
        resumeTime = GameCanvas.frameClock + 10L;
    }

    /**
     * Returns to open play without postEvent, so there is no fade and nothing is placed again; the
     * situation and phase history stay as they are.
     */
    private static void openPlay() {
        situation = 0;
        phase = 0;
        timer = 0;
        labelledUnit = null;
        Actor.setPieceType = 0;
    }

    /** In the game types with one side only (2, 6) the user's side always kicks off. */
    private static int kickOffSide(int side) {
        // In these game types a kick-off always goes to the user's side, even after the user
        // scores.
        return GameCanvas.matchType == 2 || GameCanvas.matchType == 6 ? playerTeam.id : side;
    }

    /** Open play: the ball over a goal line is a goal, a goal kick or a corner; over a touch line a throw-in. */
    private static void checkBall() {
        // Called every open-play frame and never moves the ball back, so the first frame it is
        // found out starts the restart.
        Actor ball = Actor.ball;
        if (ball.posX > HALF_X || ball.posX < -HALF_X) {
            int end = ball.posX > 0 ? 1 : -1;
            // The attackers are the side that faces the end the ball crossed.
            GameState attackers = homeTeam.facingRight == end > 0 ? homeTeam : awayTeam;
            if (ball.posY < POST_Y && ball.posY > -POST_Y && ball.worldZ < BAR_Z) {
                // lastTouch may belong to the defenders, which gives an own goal; scoreGoal
                // credits the side, not the scorer.
                scoreGoal(attackers.id, lastTouch);
            } else if (lastSide == attackers.id) {
                // The attackers played it out, so the defenders take a goal kick 52 units in from
                // their line and 40 units off the centre, on the ball's side.
                postEvent(4, 1 - attackers.id, end * 121856, ball.posY > 0 ? 10240 : -10240);
            } else {
                // The defenders played it out, so it is a corner 3 units inside both the goal line
                // (525 units) and the touch line (333 units).
                postEvent(5, attackers.id, end * 134400, ball.posY > 0 ? 85248 : -85248);
            }
        } else if (ball.posY > HALF_Y || ball.posY < -HALF_Y) {
            // The throw is taken where the ball crossed, on the touch line, by the side that did
            // not touch it last.
            postEvent(3, 1 - lastSide, ball.posX, ball.posY > 0 ? HALF_Y : -HALF_Y);
        }
    }

    /** A goal for side: the score, the scorer's record, then the goal screen. */
    private static void scoreGoal(int side, Unit scorer) {
        // Without a known last touch, slot 9 of the scoring side is credited.
        if (scorer == null) {
            scorer = teams[side].units[9];
        }
        teams[side].score++;
        // An own goal records no assist. A goal also credits no assist when the assist is the
        // scorer or from another team.
        boolean own = scorer.team.id != side;
        GameCanvas.addGoalRecord(side, scorer, GameCanvas.clockMinutes + 1,
                !own && assist != null && assist != scorer && assist.team == scorer.team ? assist : null);
        addEnergy(teams[side], 10);
        Unit.scorer = scorer;
        scoringSide = side;
        // Set here, but never used to pick a side in the code shown; the following kick-off goes
        // to the conceding side.
        kickoffSide = homeTeam.facingRight ? 1 : 0;
        Unit.carrier = null;
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 11; i++) {
                // Every unit is reset and the carrier cleared, so nobody keeps the ball through
                // the celebration.
                teams[s].units[i].resetTo(0);
            }
        }
        postEvent(1, side, Actor.ball.posX, Actor.ball.posY);
        // phase 1 is the part the replay keeps: the ball going in
        phase = 1;
    }

    private static void goalStep() {
        // Game types 2 and 6 shorten the goal to 40 frames and go straight to the kick-off.
        boolean shortGoal = GameCanvas.matchType == 2 || GameCanvas.matchType == 6;
        if (phase == 1) {
            // timer is not reset when phase 3 starts, so the 40 or 200 frames count from the goal
            // itself.
            goalFrame = timer;
            if (timer >= 15) {
                phase = 3;
            }
        } else if (phase == 3 && timer >= (shortGoal ? 40 : 200)) {
            // The conceding side kicks off, except where kickOffSide gives it to the user's side.
            if (shortGoal) {
                // these game types draw no close-up and no replay
                postEvent(2, kickOffSide(1 - eventSide), 0, 1536);
                return;
            }
            // the close-up of the crowd; the HUD then opens the replay and comes back with phase 4
            situation = 16;
            // Timer and phase restart for the crowd close-up situation 16, which advance does not
            // step.
            phase = 0;
            timer = 0;
            GameCanvas.moveCameraTo(true, 598, 140, 0, -1);
        } else if (phase == 4 && replayFinished) {
            // Cleared first, so that the next goal does not skip its replay at once.
            replayFinished = false;
            postEvent(2, kickOffSide(1 - eventSide), 0, 1536);
        }
    }

    private static void kickOffStep() {
        // Ten frames of waiting, then phase 5 takes input.
        if (phase == 0) {
            if (timer >= 10) {
                phase = 5;
            }
            return;
        }
        // The ring is requested again every frame for the user's kick-off.
        GameState team = teams[eventSide];
        if (team == playerTeam) {
            ringRequested = true;
            ringRadius = 12;
        }
        // The CPU waits until timer 30; timer was not reset at phase 5, so that is 30 frames after
        // the kick-off was posted.
        if (phase == 5 && (team == playerTeam ? GameCanvas.isKeyPressed(256) : timer >= 30)) {
            Unit mate = team.units[10];
            // placeSituation put slot 9 on the ball and slot 10 beside it, so the kick-off is
            // always this short pass.
            team.units[9].passTo(mate.posX, mate.posY, mate, false);
            openPlay();
        }
    }

    /** Throw-in 3, goal kick 4, corner 5, free kicks 6 (offside) and 7 (foul). */
    private static void setPieceStep() {
        // labelledUnit is the taker placeSituation chose, so this step must not run before the
        // fade's placement.
        Unit taker = labelledUnit;
        GameState team = teams[eventSide];
        if (phase == 0) {
            // After 30 frames the target starts on the best team-mate ahead, and timer restarts
            // for phase 5.
            if (timer >= 30) {
                phase = 5;
                timer = 0;
                Unit mate = Unit.bestMate(taker, team.facingRight ? 256 : -256, 0);
                Actor.setPieceTargetX = mate.posX;
                Actor.setPieceTargetY = mate.posY;
            }
            return;
        }
        if (team == playerTeam) {
            // the user moves the target with the arrows and plays the ball there with fire
            ringRequested = true;
            ringRadius = 12;
            Actor.setPieceType = 1;
            // The arrows move the target 6 x256 units per frame, kept inside the pitch.
            Actor.setPieceTargetX = clamp(Actor.setPieceTargetX + Unit.keyX * 6, HALF_X);
            Actor.setPieceTargetY = clamp(Actor.setPieceTargetY + Unit.keyY * 6, HALF_Y);
            if (GameCanvas.isKeyPressed(256)) {
                takeKick(taker, Actor.setPieceTargetX, Actor.setPieceTargetY);
            }
        } else if (timer >= 20) {
            // The CPU waits 20 frames into phase 5.
            int goal = goalX(team);
            // Only a foul free kick (7) within 300 field units of goal is shot; everything else is
            // passed to the best team-mate.
            if (situation == 7 && distanceToGoal() < 300) {
                taker.shootAt(goal, GameCanvas.randomRange(-POST_Y, POST_Y), 5632, 1400);
                openPlay();
            } else {
                Unit mate = Unit.bestMate(taker, team.facingRight ? 256 : -256, 0);
                takeKick(taker, mate.posX, mate.posY);
            }
        }
    }

    /**
     * Marks the set piece as taken before the pass and returns to open play without a fade.
     */
    private static void takeKick(Unit taker, int x, int y) {
        Actor.setPieceDone = true;
        Unit mate = Unit.nearest(taker.team, x, y, taker);
        // Corners and throw-ins always go long, and so does any other kick to a point over 200
        // units from the ball.
        taker.passTo(x, y, mate, situation == 5 || situation == 3 || distance(Actor.ball, x, y) > 200 * 256);
        openPlay();
    }

    /** A penalty, or one kick of the shoot-out (matchPeriod 99), always at eventX's goal. */
    private static void penaltyStep() {
        // eventSide shoots and the other side's keeper faces it.
        Unit shooter = kickTaker;
        GameState keepers = teams[1 - eventSide];
        // The goal end comes from the spot's sign, not from the shooter's facing.
        int end = eventX > 0 ? 1 : -1;
        if (phase == 0) {
            if (timer >= 35) {
                phase = 5;
                timer = 0;
                penaltyAim = 0;
                // The CPU keeper decides its dive before the shot; the user's aim is cleared.
                keeperChoice = GameCanvas.randomRange(-1, 1);
            }
            return;
        }
        if (phase == 5) {
            boolean userShoots = teams[eventSide] == playerTeam;
            if (userShoots || keepers == playerTeam) {
                // up and down choose the corner to shoot at, or the one to dive to
                if (GameCanvas.isKeyPressed(1)) {
                    // penaltyAim is shared: the user aims with it when shooting and dives with it
                    // when keeping.
                    penaltyAim = -1;
                } else if (GameCanvas.isKeyPressed(16)) {
                    penaltyAim = 1;
                }
            }
            // The user shoots on fire; the CPU shoots 25 frames into phase 5, at a random corner.
            if (userShoots ? GameCanvas.isKeyPressed(256) : timer >= 25) {
                int aim = userShoots ? penaltyAim : GameCanvas.randomRange(-1, 1);
                int dive = keepers == playerTeam ? penaltyAim : keeperChoice;
                // The aim points are 26 units either side of the centre of the goal (or the centre
                // for 0), at the back of the net.
                shooter.shootAt(end * (HALF_X + NET_DEPTH), aim * (POST_Y - 2560), 5632, 300);
                keepers.keeper.dive(dive * (POST_Y - 2560));
                phase = 10;
                timer = 0;
            }
            return;
        }
        Actor ball = Actor.ball;
        // In phase 10 the kick ends when the ball crosses the line, when someone holds it, or
        // after 26 frames.
        boolean over = ball.posX * end > HALF_X;
        boolean scored = over && ball.posY < POST_Y && ball.posY > -POST_Y && ball.worldZ < BAR_Z;
        if (over || Unit.carrier != null || timer > 25) {
            penaltyResult(scored, shooter);
        }
    }

    private static void penaltyResult(boolean scored, Unit shooter) {
        // Outside the shoot-out, a penalty is scored like any goal or play simply goes on.
        if (GameCanvas.matchPeriod != 99) {
            if (scored) {
                scoreGoal(eventSide, shooter);
            } else {
                // saved or missed: play goes on (a miss goes out for a goal kick)
                openPlay();
            }
            return;
        }
        // shotCount goes up after the result is stored, so shotScored[0] is the first kick.
        shotScored[shotCount % 10] = scored;
        shotCount++;
        if (scored) {
            teams[eventSide].score++;
            shootoutGoals[eventSide]++;
            GameCanvas.addGoalRecord(eventSide, shooter, -1, null);
        }
        // A decided shoot-out ends the period with currentSide as the event side; otherwise the
        // other side takes the next kick from the spot.
        if (shootoutDecided()) {
            postEvent(9, currentSide, Actor.ball.posX, Actor.ball.posY);
        } else {
            currentSide = 1 - currentSide;
            postEvent(8, currentSide, SPOT_X, 0);
        }
    }

    /** Five kicks each (side 0 first), then sudden death. */
    private static boolean shootoutDecided() {
        // After 7 kicks, taken0 is 4 and taken1 is 3.
        int taken0 = (shotCount + 1) / 2;
        int taken1 = shotCount / 2;
        int goals0 = shootoutGoals[0];
        int goals1 = shootoutGoals[1];
        if (taken0 < 5 || taken1 < 5) {
            // During the first five each, a side is out when it cannot catch up even by scoring
            // all its remaining kicks. At 4-1 after 7 kicks, 1 + 5 - 3 = 3 < 4, so it is decided.
            return goals0 + 5 - taken0 < goals1 || goals1 + 5 - taken1 < goals0;
        }
        // In sudden death it is decided only after an equal number of kicks with different goals.
        return taken0 == taken1 && goals0 != goals1;
    }

    /** The intro pages 11 (teams), 12 (line-ups) and 13 (the stands); fire or the soft key skips. */
    private static void introStep() {
        // Either key skips the current intro page.
        boolean skip = GameCanvas.isKeyPressed(4096) || GameCanvas.isKeyPressed(256);
        if (situation == 11 && (timer >= 190 || skip)) {
            situation = 12;
            timer = 0;
            GameCanvas.resetScroll();
        } else if (situation == 12 && (timer >= 594 || skip)) {
            situation = 13;
            timer = 0;
            GameCanvas.resetScroll();
            // The camera is moved toward the stands for page 13.
            GameCanvas.moveCameraTo(false, 880, 460, 24, -1);
        } else if (situation == 13 && (timer >= 140 + (GameCanvas.venueKinds[GameCanvas.venue] == 0 ? 0 : 100) || skip)) {
            // Page 13 lasts 140 frames, or 240 where venueKinds[venue] is not 0; then the first
            // kick-off is posted.
            postEvent(2, currentSide, 0, 1536);
        }
    }

    /** Puts the ball and the players in place for the situation posted, while the screen is dark. */
    private static void placeSituation() {
        // Possession, pass and offside state are cleared before anyone moves, so the restart
        // starts with no pass in flight.
        Unit.carrier = null;
        Unit.passTarget = null;
        Unit.receiver = null;
        offsideUnit = null;
        passer = null;
        GameState team = teams[eventSide];
        int dir = team.facingRight ? 1 : -1;
        int end = eventX > 0 ? 1 : -1;
        // A kick-off puts the ball on the centre spot rather than at eventX/eventY;
        // setBallPosition also stops it and empties the trail.
        Actor.setBallPosition(situation == 2 ? 0 : eventX, situation == 2 ? 0 : eventY);
        for (int s = 0; s < 2; s++) {
            GameState side = teams[s];
            int sideDir = side.facingRight ? 1 : -1;
            for (int i = 0; i < 11; i++) {
                Unit unit = side.units[i];
                if (situation == 2) {
                    // in the own half, the formation squeezed back from the centre line
                    unit.posX = -sideDir * ((16 - unit.gridX) * 15 + 10) * 256;
                    // Kick-off formation: (16 - gridX) * 15 + 10 units inside the own half, so
                    // gridX 12 stands 70 units back and gridX 0 stands 250 units back.
                    unit.posY = unit.gridY * 32 * 256;
                } else if (i == 0) {
                    // Outside the kick-off, keepers stand 12 units in front of their own goal, at
                    // the centre.
                    unit.posX = -sideDir * (HALF_X - 3072);
                    unit.posY = 0;
                } else if (situation == 8) {
                    // everybody else waits outside the area
                    unit.posX = end * (HALF_X - BOX_DEPTH - 20 * 256);
                    // Outfield players line up 340 units from the penalty goal's centre, 24 units
                    // apart, with side 1 shifted 10 units so the two lines do not overlap.
                    unit.posY = (i - 5) * 24 * 256 + s * 10 * 256;
                } else {
                    // Other restarts use the open-play formation targets pulled toward the restart
                    // point.
                    unit.posX = clamp(sideDir * unit.gridX * 33 * 256 * 5 / 8 + eventX / 2, HALF_X - 5120);
                    unit.posY = clamp(unit.gridY * 32 * 256 * 3 / 4 + eventY / 4, HALF_Y - 2560);
                    // Only the defending side is pushed away from the ball.
                    if (side != team) {
                        keepAway(unit);
                    }
                }
            }
        }
        Unit taker;
        if (situation == 2) {
            // The kicker stands 4 units behind the ball and slot 10 stands 10 units behind and 24
            // units to the other side, which is where kickOffStep's pass goes.
            taker = team.units[9];
            taker.posX = -dir * 1024;
            taker.posY = eventY;
            team.units[10].posX = -dir * 2560;
            team.units[10].posY = -eventY * 4;
        } else if (situation == 8) {
            // The penalty taker stands 15 units back from the spot and the defending keeper 4
            // units off his line.
            taker = team.units[shooterSlot()];
            taker.posX = eventX - end * 3840;
            taker.posY = 0;
            Unit keeper = teams[1 - eventSide].keeper;
            keeper.posX = end * (HALF_X - 1024);
            keeper.posY = 0;
            kickTaker = taker;
        } else {
            // A goal kick is taken by the keeper; other set pieces by the outfield player nearest
            // the spot.
            taker = situation == 4 ? team.keeper : Unit.nearest(team, eventX, eventY, team.keeper);
            taker.posX = eventX - dir * 1536;
            // For throw-ins and corners the taker stands 6 units further out than the ball, toward
            // the touch line.
            taker.posY = eventY + (situation == 3 || situation == 5 ? (eventY > 0 ? 1536 : -1536) : 0);
            // For a foul free kick (7), kickTaker keeps the offender that foul stored.
            if (situation != 7) {
                kickTaker = taker;
            }
        }
        // Units are reset only after everybody has moved, so each starts from the new position.
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 11; i++) {
                teams[s].units[i].resetTo(0);
            }
        }
        // setPieceStep reads this taker; on the user's side he also gets control and the radar
        // highlight.
        labelledUnit = taker;
        if (team == playerTeam) {
            Unit.controlledUnit = taker;
            radarHighlight = taker;
        }
        // the camera follows the ball again, starting right on it
        GameCanvas.setAutoCamera(true);
    }

    /** The shoot-out's kickers take turns from the forwards back; a match penalty is the striker's. */
    private static int shooterSlot() {
        // In the shoot-out each pair of kicks moves to the next lower slot: shots 0 and 1 use slot
        // 10, 2 and 3 slot 9, and after slot 1 it wraps back to 10, so the keeper never shoots.
        return GameCanvas.matchPeriod == 99 ? 10 - shotCount / 2 % 10 : 9;
    }

    /** Opponents stand at least 9 m from the ball at a set piece. */
    private static void keepAway(Unit unit) {
        // Pushes the player straight away from the restart point to 92 units, keeping his
        // direction: one 46 units to the side ends up 92 units away.
        int dx = unit.posX - eventX;
        int dy = unit.posY - eventY;
        int d = GameCanvas.approxDistance(dx, dy);
        if (d < 92 * 256) {
            // A player exactly on the spot is moved along +x, avoiding a division by zero.
            if (d == 0) {
                dx = 256;
                d = 256;
            }
            // The product can go beyond int range (up to about 270000 x 23552), so it is done in
            // long.
            unit.posX = eventX + (int) ((long) dx * 92 * 256 / d);
            unit.posY = eventY + (int) ((long) dy * 92 * 256 / d);
        }
    }

    /** A player takes the ball: offside, completed passes and interceptions are settled here. */
    static boolean takeBall(Unit unit) {
        // The flag is cleared whoever gets the ball, so it counts only if the flagged player is
        // the first to take the pass.
        if (offsideUnit != null) {
            Unit flagged = offsideUnit;
            offsideUnit = null;
            if (flagged == unit) {
                GameCanvas.matchStats[unit.team.id][4]++;
                postEvent(6, 1 - unit.team.id, unit.posX, unit.posY);
                // false tells the caller the ball was not taken; a free kick for the other side
                // has already been posted.
                return false;
            }
        }
        // A pass taken by a team-mate counts as completed and makes its giver the assist; taken by
        // an opponent, it counts as an interception and clears the assist.
        if (passer != null && passer != unit) {
            if (passer.team == unit.team) {
                GameCanvas.matchStats[unit.team.id][8]++;
                passer.passesCompleted++;
                assist = passer;
                addEnergy(unit.team, 3);
            } else {
                unit.interceptions++;
                assist = null;
                addEnergy(unit.team, 2);
            }
        } else if (lastTouch != null && lastTouch.team != unit.team) {
            // Without a pass, the other side gaining the ball also clears the assist.
            assist = null;
        }
        // Whoever takes the ball now holds it, so the pass is over.
        passer = null;
        lastTouch = unit;
        lastSide = unit.team.id;
        return true;
    }

    /** A pass is played; a receiver standing offside then is flagged when he gets the ball. */
    static void passed(Unit unit, Unit receiver) {
        // The giver is both the last touch and the passer, so whoever takes the ball next is
        // judged against him in takeBall.
        lastTouch = unit;
        lastSide = unit.team.id;
        passer = unit;
        GameCanvas.matchStats[unit.team.id][10]++;
        // Offside is judged now, where the players stand when the ball is played, not when it
        // arrives.
        if (receiver != null && isOffside(receiver)) {
            offsideUnit = receiver;
        }
    }

    /**
     * A shot ends any pass, so the next touch is neither a completion nor an interception.
     */
    static void shot(Unit unit, boolean onTarget) {
        lastTouch = unit;
        lastSide = unit.team.id;
        passer = null;
        GameCanvas.matchStats[unit.team.id][0]++;
        if (onTarget) {
            GameCanvas.matchStats[unit.team.id][1]++;
            unit.shotsOnTarget++;
        }
        addEnergy(unit.team, 4);
    }

    /**
     * Counted for the keeper's team in matchStats[7] and on the keeper himself.
     */
    static void saved(Unit keeper) {
        GameCanvas.matchStats[keeper.team.id][7]++;
        keeper.saves++;
        addEnergy(keeper.team, 4);
    }

    /** A foul: the offender may be booked; in the area it is a penalty, elsewhere a free kick. */
    static void foul(Unit offender, Unit victim) {
        // Counts the foul in matchStats[3] and makes the offender kickTaker.
        GameCanvas.matchStats[offender.team.id][3]++;
        kickTaker = offender;
        // A booking needs randomRange(0, 4) to return 1, and stops after two.
        if (GameCanvas.randomRange(0, 4) == 1 && offender.bookings < 2) {
            offender.bookings++;
            offender.cardShown = 1;
        }
        GameState side = victim.team;
        int dir = side.facingRight ? 1 : -1;
        // The box is tested at the goal the fouled side attacks: beyond 360 units (HALF_X -
        // BOX_DEPTH) toward it and within 186 units of the centre gives a penalty from the spot at
        // that end.
        if (victim.posX * dir > HALF_X - BOX_DEPTH && victim.posY < BOX_Y && victim.posY > -BOX_Y) {
            postEvent(8, side.id, dir * SPOT_X, 0);
        } else {
            postEvent(7, side.id, victim.posX, victim.posY);
        }
    }

    /**
     * Game types 2 and 6 have no offside.
     */
    private static boolean isOffside(Unit receiver) {
        if (!offsideEnabled || GameCanvas.matchType == 2 || GameCanvas.matchType == 6) {
            return false;
        }
        int dir = receiver.team.facingRight ? 1 : -1;
        int x = receiver.posX * dir;
        // Only a receiver in the opponents' half and ahead of the ball can be offside.
        if (x <= 0 || x <= Actor.ball.posX * dir) {
            return false;
        }
        // ahead of the second-last opponent
        GameState other = teams[1 - receiver.team.id];
        // Tracks the two largest x along the attack among all eleven opponents, keeper included;
        // second is the second-last opponent.
        int last = Integer.MIN_VALUE;
        int second = Integer.MIN_VALUE;
        for (int i = 0; i < 11; i++) {
            int ox = other.units[i].posX * dir;
            if (ox > last) {
                second = last;
                last = ox;
            } else if (ox > second) {
                second = ox;
            }
        }
        // Strictly ahead: level with the second-last opponent is onside.
        return x > second;
    }

    /** The special-energy bar is the home side's. */
    private static void addEnergy(GameState team, int amount) {
        // Only the home side's bar fills, and it stops at 110: 108 + 4 gives 110.
        if (team == homeTeam && team.energy < 110) {
            team.energy = Math.min(110, team.energy + amount);
        }
    }

    /** A CPU carrier runs at goal, shoots when near, and passes when pressed or now and then. */
    private void carrierPlay(Unit unit, int dir) {
        // The carrier dribbles at goal, drifting toward the centre: a targetY of 40000 becomes
        // 30000.
        int goal = dir * HALF_X;
        unit.targetX = goal;
        unit.targetY = unit.posY * 3 / 4;
        unit.pace = Unit.DRIBBLE;
        // A keeper with the ball stands still instead.
        if (unit.slot == 0) {
            unit.targetX = unit.posX;
            unit.targetY = unit.posY;
        }
        // Decides only when no kick is pending, and then every fourth frame, since thinkTicks is
        // reset to 4.
        if (unit.kickWait > 0 || --unit.thinkTicks > 0) {
            return;
        }
        unit.thinkTicks = 4;
        Unit mate = Unit.bestMate(unit, dir * 256, 0);
        if (unit.slot == 0) {
            // the keeper plays it out, long to a far team-mate
            if (mate != null) {
                unit.passTo(mate.posX, mate.posY, mate, distance(unit, mate.posX, mate.posY) > 220 * 256);
            }
        } else if (distance(unit, goal, 0) < 240 * 256 && GameCanvas.randomRange(0, 2) == 0) {
            // The shot goes to the back of the net, up to 4 units wide of either post.
            unit.shootAt(goal + dir * NET_DEPTH, GameCanvas.randomRange(-POST_Y - 1024, POST_Y + 1024), 5120, 500);
        } else if (mate != null && (pressed(unit) && GameCanvas.randomRange(0, 1) == 0 || GameCanvas.randomRange(0, 11) == 0)) {
            // When an opponent is within 30 units, a pass needs a two-way draw; otherwise it needs
            // a twelve-way draw.
            unit.passTo(mate.posX, mate.posY, mate, distance(unit, mate.posX, mate.posY) > 220 * 256);
        }
    }

    /**
     * True when any opponent, keeper included, is within 30 field units of the unit.
     */
    private boolean pressed(Unit unit) {
        GameState other = teams[1 - id];
        for (int i = 0; i < 11; i++) {
            if (distance(other.units[i], unit.posX, unit.posY) < 30 * 256) {
                return true;
            }
        }
        return false;
    }

    /** The keeper keeps between ball and goal, throws himself at shots and comes out for loose balls. */
    private void keeperPlay(Unit keeper, int dir) {
        Actor ball = Actor.ball;
        // The keeper's line is 12 units in front of his own goal, opposite the way the team
        // attacks.
        int line = -dir * (HALF_X - 3072);
        keeper.pace = Unit.RUN;
        keeper.targetX = line;
        // He shadows the ball across, covering a sixth of its y, but never beyond the posts.
        keeper.targetY = GameCanvas.clampValue(ball.posY / 6, -POST_Y, POST_Y);
        if (Unit.carrier != null) {
            return;
        }
        // A ball heading for his goal faster than 1024 per frame and within 300 units of his line
        // counts as a shot. The speed test also keeps velocityX from being 0 in the division
        // below.
        if (-dir * ball.velocityX > 1024 && (line - ball.posX) * -dir < 300 * 256) {
            // Line at -132096, ball at -100000 moving -2048 per frame: 15 frames. He goes to where
            // the ball will cross, up to 8 units outside the posts.
            int frames = (line - ball.posX) / ball.velocityX;
            keeper.targetY = GameCanvas.clampValue(ball.posY + ball.velocityY * frames, -POST_Y - 2048, POST_Y + 2048);
        } else if (lastSide != id && ball.posX * -dir > HALF_X - BOX_DEPTH && ball.posY < BOX_Y && ball.posY > -BOX_Y) {
            // out to a loose ball the other side played into the area
            keeper.targetX = ball.posX;
            // Comes out only when the other side touched the ball last and it is loose in his own
            // area.
            keeper.targetY = ball.posY;
        }
    }
}
