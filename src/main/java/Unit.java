/**
 * A footballer on the pitch (kind 0). Each team (a GameState instance) holds 11 of them; a new
 * unit registers itself in {@link Actor#all} so it is bound to its definition and drawn.
 */
public class Unit extends Actor {

    /** Ball holder, may be null. */
    public static Unit carrier;
    /**
     * receiver is the pass option bestMate picks for the user's carrier each frame; updateAll
     * clears it first every frame.
     */
    public static Unit receiver;
    /**
     * The mate of the last pass, set by passTo and cleared by gainBall and shootAt.
     */
    public static Unit passTarget;
    /** Camera targets, in this priority order (selected only when selectStage > 2). */
    public static Unit selected;
    public static Unit acting;
    public static int selectStage;
    /** The user-controlled unit. */
    public static Unit controlledUnit;
    public static Unit targetUnit;
    /** Unit whose name tag shows on the goal screen. */
    public static Unit scorer;
    /** Unit whose move animation runs. */
    public static Unit active;
    /** The shooter. */
    public static Unit striker;
    /** Shot/charge gauge. */
    public static int actionType;
    /**
     * Counts up by one per frame while the key is held, capped at 12; it sets shot and pass
     * strength.
     */
    public static int charge;
    public static int secondaryCharge;
    /**
     * Set to frameClock + 10 when the charge key is released.
     */
    public static long gaugeVisibleUntil;
    /**
     * Reset to 0 for a new striker or when a unit gains the ball, and set to 3 once the shot is
     * taken.
     */
    public static int shotPhase;
    /** Shot value window mapped onto the power bar (-9216..9216). */
    public static int rangeMin;
    /**
     * Recomputed every frame from toGoal while the carrier is the striker.
     */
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
    public static Object airborneBall;

    /** Owning team. */
    public GameState team;
    /** Index in the squad (playerNames[team.id][slot]); 0 is the keeper. */
    public int slot;
    public int sideIndex;
    /** Facing, 0..7. */
    public int direction;
    /** Special-shot abilities (bits 2, 4, 16). */
    public int abilityFlags;
    /** Current action (3/4 shooting/charging, 13 blocks the period end). */
    public int action;
    /**
     * 4 while the charge key is held and 0 after it is released.
     */
    public int mode;
    /** The unit's move animation. */
    public Actor move;
    /**
     * Zeroed by resetTo and by refresh when the round changes.
     */
    public long idleTicks;
    /** 0 available/on the pitch, otherwise greyed out. */
    public int status;
    /**
     * 0..198, one more per new minute played; steer takes 3 from pace per point, down to at least
     * 256.
     */
    public int fatigue;
    /** Bookings. */
    public int bookings;
    public int cardShown;
    /** Position 0..3 (texts[181 + role]). */
    public int role;
    /** Formation coordinates for the mini-pitch. */
    public int gridX;
    public int gridY;
    /** Round last refreshed. */
    public int lastRound = -1;
    public int goals;
    public int assists;
    /** Match rating 3..10. */
    public int rating;
    /** Match stats feeding the rating. */
    public int passesCompleted;
    public int interceptions;
    public int shotsOnTarget;
    public int saves;
    public boolean onField;
    /**
     * Set by updateFatigue. clearStats puts it back to 0, so minute 0 after a reset adds no
     * fatigue.
     */
    public int lastMinute;
    public boolean hidden;
    /** Formation/marking cell, -1 for none. */
    public int assignedCell = -1;
    /** Formation pose of the intro line-up (4/5). */
    public int pose;

    /**
     * Every unit built is registered at once with kind 0.
     */
    public Unit() {
        kind = 0;
        register(this);
    }

    /** Per-frame update of all units. */
    public static void updateAll() {
        // The arrows are read before any early return, so keyX and keyY always hold this frame's
        // state.
        readArrows();
        // the user's pass option, kept only while the user's side has the ball
        receiver = null;
        GameState team = GameState.playerTeam;
        Unit unit = controlledUnit;
        // Outside open play, during a transition or with no unit in control, the user steers
        // nobody and no shot is offered.
        if (GameState.transitioning || GameState.situation != 0 || unit == null) {
            striker = null;
            return;
        }
        Actor ball = Actor.ball;
        // While the user's side holds the ball, control always goes to the carrier.
        if (carrier != null && carrier.team == team) {
            unit = carrier;
        } else if (unit.action == 0 || unit.team != team) {
            // the team-mate nearest the ball takes over when clearly nearer than the one in control
            Unit near = nearest(team, ball.posX, ball.posY, team.keeper);
            // 6144 is 24 units: a mate at 10240 replaces a controlled unit at 17408, since 16384 <
            // 17408, but not one at 16000; a controlled unit from the other team is always
            // replaced.
            if (unit.team != team || GameState.distance(near, ball.posX, ball.posY) + 6144 < GameState.distance(unit, ball.posX, ball.posY)) {
                unit = near;
            }
        }
        controlledUnit = unit;
        GameState.radarHighlight = unit;
        // During a kick (3) or a slide (5) the arrows are not applied, so the action's own motion
        // carries on.
        if (unit.action != 3 && unit.action != 5) {
            int pace = unit == carrier ? DRIBBLE + 200 : SPRINT;
            // keyX and keyY are scaled to 256, so holding one way drives the velocity at pace:
            // 1300 for a sprint, 1200 while dribbling.
            unit.velocityX = keyX * pace / 256;
            unit.velocityY = keyY * pace / 256;
        }
        if (unit != carrier) {
            striker = null;
            // A slide needs an idle unit; actionTimer 6 ends it in tick after six frames, while
            // tick damps its speed.
            if (GameCanvas.isKeyPressed(256) && unit.action == 0) {
                // a sliding tackle the way he faces
                unit.action = 5;
                unit.actionTimer = 6;
                unit.velocityX = unit.faceX * SLIDE / 256;
                unit.velocityY = unit.faceY * SLIDE / 256;
            }
            return;
        }
        int dir = team.facingRight ? 1 : -1;
        // The x of the goal he attacks: +HALF_X when the team faces right, -HALF_X otherwise.
        int goal = dir * GameState.HALF_X;
        int toGoal = GameState.distance(unit, goal, 0);
        // A shot is offered only within 300 units (76800), facing the goal, and never to the
        // keeper.
        if (toGoal < 300 * 256 && unit.faceX * dir > 0 && unit.slot != 0) {
            // in range: the power bar's window is the goal mouth, wider the farther he is
            if (striker != unit) {
                striker = unit;
                shotPhase = 0;
            }
            // The window widens by a sixth of the distance on each side: at toGoal 60000 it is
            // POST_Y + 10000 either way.
            rangeMin = -GameState.POST_Y - toGoal / 6;
            rangeMax = GameState.POST_Y + toGoal / 6;
        } else {
            striker = null;
        }
        receiver = bestMate(unit, unit.faceX, unit.faceY);
        // A charge starts only from idle and after kickWait has run out; actionType 3 marks a shot
        // and 2 a pass.
        if (GameCanvas.isKeyPressed(256) && unit.action == 0 && unit.kickWait == 0) {
            // fire held charges the gauge; a shot's aim is fixed on the power bar meanwhile
            unit.action = 4;
            unit.mode = 4;
            charge = 0;
            actionType = striker == unit ? 3 : 2;
            secondaryCharge = 6;
        } else if (unit.action == 4) {
            if (GameCanvas.isKeyDown(256)) {
                // While the key stays down, charge grows to at most 12 and the frame ends here.
                if (charge < 12) {
                    charge++;
                }
                return;
            }
            unit.action = 0;
            unit.mode = 0;
            actionType = 0;
            gaugeVisibleUntil = GameCanvas.frameClock + 10L;
            if (striker == unit) {
                // A visible bar maps the marker's place across 90 pixels onto the window: at 45
                // the aim is its middle. Without the bar the aim is random within it.
                int aim = GameCanvas.barVisible ? rangeMin + (rangeMax - rangeMin) * (GameCanvas.barMarkerX - GameCanvas.barLeft) / 90
                        : GameCanvas.randomRange(rangeMin, rangeMax);
                // with the energy bar full the shot is a special one, faster and with a trail
                boolean special = GameCanvas.energyBarFull && unit.team.id == 0;
                // The target lies NET_DEPTH behind the goal line. At charge 12 a special shot goes
                // at 4608 + 3072 + 1536 = 9216, rising at 300 + 2160 = 2460.
                unit.shootAt(goal + dir * GameState.NET_DEPTH, aim, 4608 + charge * 256 + (special ? 1536 : 0), 300 + charge * 180);
                Actor.showTrails = special;
                Actor.shotType = 1;
                shotPhase = 3;
            } else if (receiver != null) {
                // a tap plays it along the ground, a long press lifts it
                unit.passTo(receiver.posX, receiver.posY, receiver, charge >= 6);
            }
        }
    }

    /** Per-frame step of this unit. */
    public void tick() {
        // renderMode 3 is what setVisible(false) sets, so a hidden unit neither moves, animates
        // nor touches the ball.
        if (renderMode == 3) {
            return;
        }
        if (kickWait > 0) {
            kickWait--;
        }
        if (tackleWait > 0) {
            tackleWait--;
        }
        // The timer ends a kick, slide or dive when it reaches 0; an action without a timer is not
        // cleared here.
        if (actionTimer > 0 && --actionTimer == 0) {
            action = 0;
        }
        // Only the controlled unit of the user's team in open play skips steer, since updateAll
        // has already set its velocity.
        boolean user = this == controlledUnit && GameState.situation == 0 && team == GameState.playerTeam;
        if (action == 5 || action == 6) {
            // a slide or a dive carries on, slowing down
            velocityX -= velocityX / 6;
            velocityY -= velocityY / 6;
        } else if (!user) {
            steer();
        }
        // The position is bounded by GameState.clamp with a limit 40 units past HALF_X and 30
        // units past HALF_Y.
        posX = GameState.clamp(posX + velocityX, GameState.HALF_X + 10240);
        posY = GameState.clamp(posY + velocityY, GameState.HALF_Y + 7680);
        // animate runs after the move, so facing and animation follow this frame's velocity.
        animate();
        // Ball contact happens only in open play, or in situation 8 at phase 10.
        if (GameState.situation == 0 || GameState.situation == 8 && GameState.phase == 10) {
            contact(user);
        }
    }

    /** Called in the first 15 seconds of every game minute. */
    public void updateFatigue(int minute) {
        // every minute played tires him a little more
        if (lastMinute != minute) {
            lastMinute = minute;
            // Counted at most once per distinct minute value, up to the cap of 198.
            if (fatigue < 198) {
                fatigue++;
            }
        }
    }

    /** Whether the striker is ready to shoot. */
    public boolean isReady() {
        return this == carrier && action != 3 && GameState.situation == 0;
    }

    /** Puts the unit back into action state {@code state}, standing still. */
    public void resetTo(int state) {
        action = state;
        velocityX = 0;
        velocityY = 0;
        velocityZ = 0;
        worldZ = 0;
        // The target is set to where he stands, so steer keeps him still at once (d < 512).
        targetX = posX;
        targetY = posY;
        idleTicks = 0L;
    }

    /** Clears the match statistics. */
    public void clearStats() {
        goals = 0;
        assists = 0;
        rating = 0;
        passesCompleted = 0;
        interceptions = 0;
        shotsOnTarget = 0;
        saves = 0;
        cardShown = 0;
        lastMinute = 0;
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
        clearStats();
        fatigue = 0;
        status = 0;
        // Set one below round, so the next refresh(round) runs.
        lastRound = round - 1;
        // the special-shot abilities are the player's traits (byte 6 of his 13-byte record)
        abilityFlags = GameCanvas.playerStats[team.id * 208 + slot * 13 + 6];
    }

    /** Brings the unit up to round {@code round} once. */
    public void refresh(int round) {
        // A repeated call for the same round changes nothing.
        if (lastRound != round) {
            lastRound = round;
            idleTicks = 0L;
        }
    }

    /** Shows or hides the unit in the world. */
    public void setVisible(boolean show) {
        renderMode = show ? 0 : 3;
    }

    // ---- Play. Positions and speeds in field units x256 (per frame). ----

    static final int WALK = 900;
    /**
     * Speeds per frame in x256 units: SPRINT 1300 is about 5 field units per frame.
     */
    static final int DRIBBLE = 1000;
    static final int RUN = 1200;
    static final int SPRINT = 1300;
    static final int SLIDE = 2000;

    /** This frame's arrows as a field direction scaled to 256 (0, 0 when none is held). */
    static int keyX;
    static int keyY;

    /** Speed toward the target the team sets. */
    int pace = WALK;
    /** Frames before he may touch the ball again after a kick, or tackle again. */
    int kickWait;
    /**
     * tackleWait is set to 12 by every tackle attempt, whatever its outcome.
     */
    int tackleWait;
    /** Frames before a CPU carrier decides again. */
    int thinkTicks;
    /** Frames left of a kick (3), slide (5) or dive (6). */
    int actionTimer;
    /** Facing as a field direction scaled to 256. */
    int faceX = 256;
    /**
     * A new unit faces +x (256, 0) until animate sees him move.
     */
    int faceY;

    /** The arrows (and the digits around 5) turned from screen directions into field ones. */
    static void readArrows() {
        int sx = 0;
        int sy = 0;
        // Each call tests a group of key bits for one screen direction; opposite groups cancel, so
        // holding both leaves that axis at 0.
        if (GameCanvas.isKeyDown(131072 | 64 | 128 | 32)) {
            sx--;
        }
        if (GameCanvas.isKeyDown(32768 | 4 | 2 | 8)) {
            sx++;
        }
        if (GameCanvas.isKeyDown(16384 | 1 | 128 | 2)) {
            sy--;
        }
        if (GameCanvas.isKeyDown(65536 | 16 | 32 | 8)) {
            sy++;
        }
        // projectToScreen inverted: screen (sx, sy) is field (140 sx - 420 sy, 128 sx + 384 sy)
        int fx = 140 * sx - 420 * sy;
        int fy = 128 * sx + 384 * sy;
        int d = GameCanvas.approxDistance(fx, fy);
        keyX = d == 0 ? 0 : fx * 256 / d;
        keyY = d == 0 ? 0 : fy * 256 / d;
    }

    /** The player of team nearest (x, y), other than {@code except}. */
    static Unit nearest(GameState team, int x, int y, Unit except) {
        Unit best = null;
        int bestDistance = Integer.MAX_VALUE;
        // The keeper is included unless passed as except; on equal distances the lower index wins.
        for (int i = 0; i < 11; i++) {
            Unit unit = team.units[i];
            int d = GameState.distance(unit, x, y);
            if (unit != except && d < bestDistance) {
                bestDistance = d;
                best = unit;
            }
        }
        return best;
    }

    /** The outfield team-mate best placed for a pass the way (fx, fy) points. */
    static Unit bestMate(Unit from, int fx, int fy) {
        Unit best = null;
        int bestScore = Integer.MIN_VALUE;
        // Starts at 1, so the keeper is never chosen; mates nearer than 20 units or farther than
        // 400 are skipped, and null is returned when none is left.
        for (int i = 1; i < 11; i++) {
            Unit mate = from.team.units[i];
            int dx = mate.posX - from.posX;
            int dy = mate.posY - from.posY;
            int d = GameCanvas.approxDistance(dx, dy);
            if (mate == from || d < 20 * 256 || d > 400 * 256) {
                continue;
            }
            // along is the offset's component in the facing direction, about 256 when the mate is
            // straight ahead. Example: ahead at 100 units scores 512 - 100 = 412; at 45 degrees
            // and 50 units, 362 - 50 = 312.
            int along = (int) (((long) dx * fx + (long) dy * fy) / d);
            int score = along * 2 - (d >> 8);
            if (score > bestScore) {
                bestScore = score;
                best = mate;
            }
        }
        return best;
    }

    private static int octant(int sx, int sy) {
        int ax = Math.abs(sx);
        int ay = Math.abs(sy);
        // An axis wins when it is more than twice the other: (10, 3) is 3, to the right; (-1, 5)
        // is 5, down. Otherwise a diagonal: 4 down-right, 2 up-right, 6 down-left, 0 up-left.
        if (ax > 2 * ay) {
            return sx > 0 ? 3 : 7;
        }
        if (ay > 2 * ax) {
            return sy > 0 ? 5 : 1;
        }
        if (sx > 0) {
            return sy > 0 ? 4 : 2;
        }
        return sy > 0 ? 6 : 0;
    }

    private void steer() {
        int dx = targetX - posX;
        int dy = targetY - posY;
        int d = GameCanvas.approxDistance(dx, dy);
        // Within 2 units (512) of his target he stops.
        if (d < 512) {
            velocityX = 0;
            velocityY = 0;
            return;
        }
        // Pace less 3 per fatigue point, at least 256 and never more than the distance left, so he
        // does not overshoot: pace 900 with fatigue 100 gives 600.
        int speed = Math.min(Math.max(pace - fatigue * 3, 256), d);
        velocityX = (int) ((long) dx * speed / d);
        velocityY = (int) ((long) dy * speed / d);
    }

    /** Facing, direction 0..7 on screen (0 up-left, clockwise) and the animation: 8 per kind. */
    private void animate() {
        int speed = Math.abs(velocityX) + Math.abs(velocityY);
        // Below 128 the facing and direction stay as they were, so a unit standing still keeps
        // looking the same way.
        if (speed > 128) {
            int d = GameCanvas.approxDistance(velocityX, velocityY);
            faceX = velocityX * 256 / d;
            faceY = velocityY * 256 / d;
            // Velocity turned into screen axes, then into one of 8 directions by octant.
            direction = octant(velocityX * 384 + velocityY * 420 >> 8, velocityY * 140 - velocityX * 128 >> 8);
        }
        // In situations 11..13 he faces his line-up pose instead.
        if (GameState.situation >= 11 && GameState.situation <= 13) {
            direction = pose;
        }
        // Groups by priority: slide 3, dive 4, kick 2, moving 1, standing 0; running in direction
        // 3 plays animation 11.
        int animGroup = action == 5 ? 3 : action == 6 ? 4 : action == 3 ? 2 : speed > 128 ? 1 : 0;
        if (GameState.situation == 1 && this == scorer) {
            animGroup = 5;
        }
        setAnimation(animGroup * 8 + direction, true);
    }

    /** Taking a loose ball (the keeper may parry a hard one), and tackling the carrier. */
    private void contact(boolean user) {
        Actor ball = Actor.ball;
        int d = GameState.distance(this, ball.posX, ball.posY);
        if (carrier == null) {
            int speed = Math.abs(ball.velocityX) + Math.abs(ball.velocityY);
            // A shot is a ball last played by the other side (lastSide) moving faster than 3072.
            boolean shot = GameState.lastSide != team.id && speed > 3072;
            // Reach is 4608 for the keeper, 4096 while sliding and 3072 otherwise; against a shot
            // the keeper reaches up to 8000 high, everyone else 4000.
            if (kickWait == 0 && d < (slot == 0 ? 4608 : action == 5 ? 4096 : 3072) && ball.worldZ < (slot == 0 && shot ? 8000 : 4000)) {
                // a hard shot the keeper reaches: he parries it, holds it or is beaten, one in three each
                int save = slot == 0 && shot && speed > 4096 ? GameCanvas.randomRange(0, 2) : 1;
                if (save == 2) {
                    return;
                }
                if (save == 0) {
                    // A parry sends the ball back at a third of its x speed with a random sideways
                    // speed and a rise; kickWait 6 keeps him from taking it straight away.
                    ball.velocityX = -ball.velocityX / 3;
                    ball.velocityY = GameCanvas.randomRange(-1024, 1024);
                    ball.velocityZ = 800;
                    kickWait = 6;
                    GameState.saved(this);
                } else if (slot == 0 || speed < 3584 || action == 5) {
                    if (slot == 0 && shot) {
                        GameState.saved(this);
                    }
                    gainBall();
                }
            }
        } else if (carrier.team != team && tackleWait == 0 && slot != 0
                && (action == 5 && d < 4096 || !user && d < 2560 && GameCanvas.randomRange(0, 9) == 0)) {
            tackleWait = 12;
            // With a slide, a roll of 5 is a foul, 40 wins the ball and 80 does nothing; a
            // standing tackle fouls only below 8.
            int roll = GameCanvas.randomRange(0, 99);
            if (roll < (action == 5 ? 20 : 8)) {
                GameState.foul(this, carrier);
            } else if (roll < 65) {
                // The old carrier waits 8 frames before he can touch the ball again.
                carrier.kickWait = 8;
                carrier = null;
                gainBall();
            }
        }
    }

    void gainBall() {
        // When GameState refuses the ball, nothing changes.
        if (!GameState.takeBall(this)) {
            return;
        }
        carrier = this;
        passTarget = null;
        shotPhase = 0;
        // A keeper holds the ball 12 frames before deciding, an outfield player 2.
        thinkTicks = slot == 0 ? 12 : 2;
        Actor ball = Actor.ball;
        ball.velocityX = 0;
        ball.velocityY = 0;
        ball.velocityZ = 0;
        ball.worldZ = 0;
        Actor.showTrails = false;
    }

    /** The ball is struck toward (x, y) at speed, rising at vz. */
    void kick(int x, int y, int speed, int vz) {
        Actor ball = Actor.ball;
        int dx = x - ball.posX;
        int dy = y - ball.posY;
        // At least 256, so a target on the ball itself does not divide by zero.
        int d = Math.max(GameCanvas.approxDistance(dx, dy), 256);
        ball.velocityX = (int) ((long) dx * speed / d);
        ball.velocityY = (int) ((long) dy * speed / d);
        ball.velocityZ = vz;
        if (carrier == this) {
            carrier = null;
        }
        // kickWait 8 keeps the kicker from touching the ball again at once in contact; action 3
        // lasts 3 frames.
        kickWait = 8;
        action = 3;
        actionTimer = 3;
    }

    /** A pass to (x, y) for mate: along the ground it arrives slow, lifted it drops there. */
    void passTo(int x, int y, Unit mate, boolean lofted) {
        int d = GameState.distance(Actor.ball, x, y);
        if (lofted) {
            // At 200 units (51200) a lofted pass goes at 3200 and rises at 2400, while a ground
            // pass goes at 4266.
            kick(x, y, GameCanvas.clampValue(d / 16, 1024, 7680), 2400);
        } else {
            kick(x, y, GameCanvas.clampValue(d / 12, 1024, 6144), 0);
        }
        passTarget = mate;
        GameState.passed(this, mate);
    }

    void shootAt(int x, int y, int speed, int vz) {
        kick(x, y, speed, vz);
        passTarget = null;
        // On target only when the aim is strictly between the posts.
        GameState.shot(this, y > -GameState.POST_Y && y < GameState.POST_Y);
    }

    /** A keeper's dive toward y on his line. */
    void dive(int y) {
        action = 6;
        actionTimer = 8;
        velocityX = 0;
        // He starts covering a fifth of the gap per frame, and tick slows this by a sixth each
        // frame until actionTimer 8 ends the dive.
        velocityY = (y - posY) / 5;
        targetX = posX;
        targetY = y;
    }
}
