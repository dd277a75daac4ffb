/*
 * Keeps every world and HUD actor in one static registry and steps each one through an animation
 * of its definition, holding each step for the tick count the definition's animTimes gives it.
 * preload builds the registry, the draw list and the singleton actors before any definition
 * exists. register binds an actor to Heading.definitions[kind] at once if that table is already
 * loaded; otherwise GameCanvas binds it later. Each frame, world actors are advanced by update,
 * placed by updateScreen (projection, then the visibility test) and painted by draw. The ball also
 * moves in finishUpdate, which has to run after the units have moved so that it can sit at the
 * carrier's feet.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A drawable, animated object. The static part holds the registry of world actors
 * ({@link #all}, walked by GameCanvas to bind definitions, draw and update), the draw list that
 * drawActors sorts into, and the singletons (ball, goals, markers, HUD actors) created by
 * {@link #preload()}.
 *
 * <p>An actor plays animation {@link #animation} of its definition {@link #sprite}:
 * {@link #frameIndex} is the step inside the animation, {@link #frameTime} the ticks spent on it,
 * and {@link #frame} the part that step shows (the frame id the sprite's drawFrame takes).
 * Each step lasts as many update() calls as the definition gives it.
 *
 * <p>renderMode: 0 depth-sorted world actor, projected from posX/posY/worldZ; 2 background actor
 * placed directly in world pixels (screenX/screenY are set by the caller) and drawn beneath the
 * sorted ones; 3 not a world actor (HUD/menu actors kept in the registry only so they get their
 * definition), never drawn or updated by drawActors.
 */
public class Actor {

    /** Room for 22 units, the extra unit, the world objects and the HUD actors. */
    private static final int CAPACITY = 48;
    /** Screen area the world is drawn into. */
    private static final int VIEW_WIDTH = 240;
    private static final int VIEW_HEIGHT = 307;
    /** How far outside the view an actor's hotspot may be and still count as visible. */
    private static final int VIEW_MARGIN = 96;
    /** The ball's fall per frame, in worldZ units (screen pixels x256). */
    private static final int GRAVITY = 384;

    /**
     * Filled from index 0 in the order actors are registered; entries 0..count-1 are in use.
     * register never checks count against CAPACITY, so all registrations together have to stay
     * within 48.
     */
    public static Actor[] all;
    public static int count;
    /** Depth-sorted list filled by GameCanvas.drawActors each frame. */
    public static Actor[] drawList;
    public static int drawCount;

    /**
     * The single ball actor (kind 2): setBallPosition places it and finishUpdate moves it each
     * frame.
     */
    public static Actor ball;
    /** The two goals (kind 3). */
    public static Actor firstGoal;
    public static Actor secondGoal;
    /** Two actors placed at kick-off and drawn only on screen 11 (kind 1). */
    public static Actor firstMarker;
    public static Actor secondMarker;
    /** A unit drawn only in phase 12; drawActors casts kind-0 actors to Unit, so it is one. */
    public static Actor extraActor;
    /** Venue object (kind 10), placed per camera band on flagged venues. */
    public static Actor venueObject;
    /** Crowd flash (kind 14), placed in the stands. */
    public static Actor ambientEffect;

    /** Shared UI/HUD actor on definition 4. */
    public static Actor ui;
    /** HUD arrow/marker actor (set-piece target, aim, shoot-out tally, penalty arrows). */
    public static Actor marker;
    public static Actor verticalArrows;
    public static Actor horizontalArrows;
    public static Actor pointer;
    /** Role figure of the formation boards (anims 1..9). */
    public static Actor figure;
    /** Kit preview figure of the team screen. */
    public static Actor kitFigure;
    /** Conditions panel (definition 12). */
    public static Actor conditionsPanel;
    /** One-shot effects. */
    public static Actor effect;
    public static Actor overlay;
    /** Target of the debug part viewer. */
    public static Actor partViewer;

    /** Ball shadow in world pixels, the ball's depth-sort key. */
    public static int shadowX;
    public static int shadowY;
    /** Ball trail samples: x, y, z at the start of each trailStride block. */
    public static int[] trailPositions;
    public static int trailStride;
    public static int trailLength;
    public static int shotType;
    public static boolean showTrails;
    public static boolean drawingTrail;
    public static int setPieceType;
    public static boolean setPieceDone;
    public static int setPieceTargetX;
    public static int setPieceTargetY;

    /**
     * Index into Heading.definitions that register (or GameCanvas later) uses to give the actor
     * its sprite.
     */
    public int kind;
    public Heading sprite;
    /**
     * Row of the definition's animFrames and animTimes. It starts at 0, and register selects that
     * row as a looping animation.
     */
    public int animation;
    public int frame;
    public int frameIndex;
    /**
     * Ticks spent on the current step so far; update moves on when this reaches the low byte of
     * that step's animTimes entry.
     */
    public int frameTime;
    /** Step index inside the animation, also used to draw a paired animation in step. */
    public int subFrame;
    /** Steps left after the current one (0 on the last step or when finished). */
    public int stepsLeft;
    /** Palette. */
    public int variant;
    /** World position, field units x256. */
    public int posX;
    public int posY;
    public int worldZ;
    /** Position in world pixels (camera not subtracted). */
    public int screenX;
    public int screenY;
    public int targetX;
    public int targetY;
    public int velocityX;
    public int velocityY;
    public int velocityZ;
    public int renderMode;
    /** 0: updated by the match step (GameCanvas.updateFrame) instead of by drawActors. */
    public int layer = 1;
    public boolean visible;
    public boolean finished;
    public boolean mirrored;

    /**
     * Set on every setAnimation call, so selecting the running animation again can still switch it
     * between looping and one-shot.
     */
    private boolean looping;

    public Actor() {
    }

    /**
     * Creates the registry and the singletons. The definitions do not exist yet: GameCanvas
     * assignDefinitions binds each registered actor to Heading.definitions[kind] afterwards.
     */
    public static void preload() {
        // The arrays are created only once, so a later preload keeps whatever is already
        // registered and sorted.
        if (all == null) {
            all = new Actor[CAPACITY];
        }
        if (drawList == null) {
            drawList = new Actor[CAPACITY];
        }
        // The ball marks the singletons as built, so a second call does not register a second set
        // of them.
        if (ball != null) {
            return;
        }
        ball = create(2, 0);
        firstGoal = create(3, 0);
        secondGoal = create(3, 0);
        firstMarker = create(1, 0);
        secondMarker = create(1, 0);
        // Built as a Unit directly instead of through create, so it is not given a kind or
        // renderMode here.
        extraActor = new Unit();
        venueObject = create(10, 2);
        ambientEffect = create(14, 2);
        // Off screen until updateAmbientEffect first places it.
        ambientEffect.screenX = -1000;
        ambientEffect.screenY = -1000;

        ui = create(4, 3);
        marker = create(4, 3);
        verticalArrows = create(4, 3);
        horizontalArrows = create(4, 3);
        pointer = create(4, 3);
        figure = create(5, 3);
        kitFigure = create(0, 3);
        conditionsPanel = create(12, 3);
        // The panel is not drawn by drawActors, so the match step animates it.
        conditionsPanel.layer = 0;
        effect = create(9, 3);
        overlay = create(11, 3);
        partViewer = create(9, 3);

        // Trail anims are 1..7 (8..14 special), so at most 7 samples of x, y, z.
        trailStride = 3;
        // Seven samples of three ints each (x, y, z) fill 21 slots, and trailStride steps through
        // them.
        trailPositions = new int[7 * 3];
        trailLength = 0;
    }

    private static Actor create(int kind, int renderMode) {
        Actor actor = new Actor();
        actor.kind = kind;
        actor.renderMode = renderMode;
        register(actor);
        return actor;
    }

    /**
     * Adds an actor to the registry. One registered after the definitions were assigned gets its
     * definition at once.
     */
    static void register(Actor actor) {
        if (all == null) {
            all = new Actor[CAPACITY];
        }
        // The actor keeps this slot for good; nothing shown here removes an entry or lowers count.
        all[count++] = actor;
        // The bounds and null checks let an actor whose kind has no loaded definition stay
        // unbound, with a null sprite, so stepCount returns 0 for it and draw skips it.
        if (Heading.definitions != null && actor.kind < Heading.definitions.length
                && Heading.definitions[actor.kind] != null) {
            actor.sprite = Heading.definitions[actor.kind];
            // A new actor's animation is still 0, so this call only sets looping and fills frame
            // and stepsLeft; it does not restart anything.
            actor.setAnimation(actor.animation, true);
        }
    }

    /** Places the ball (field units x256). */
    public static void setBallPosition(int x, int y) {
        // Positions are in field units x256; a height of 0 and zero velocities leave the ball
        // resting on the grass, so finishUpdate starts it rolling from here.
        ball.posX = x;
        ball.posY = y;
        ball.worldZ = 0;
        ball.velocityX = 0;
        ball.velocityY = 0;
        ball.velocityZ = 0;
        // Empties the trail so it builds up again from the new position.
        trailLength = 0;
        showTrails = false;
    }

    /** Whether the ball, beyond a goal line, is drawn in front of that goal. */
    public static boolean isBallInFront() {
        // the camera looks from the left end: behind the left goal line the ball is nearer the
        // viewer than that goal, behind the right one it is farther
        return ball.posX < 0;
    }

    /**
     * Selects an animation; {@code loop} makes it repeat, otherwise it stops on its last step and
     * sets {@link #finished}. Selecting the animation already playing keeps its position.
     */
    public void setAnimation(int anim, boolean loop) {
        looping = loop;
        // The position is reset only on a real change, so a caller can set the same animation
        // every frame without freezing it on its first step.
        if (anim != animation) {
            animation = anim;
            frameIndex = 0;
            frameTime = 0;
            finished = false;
        }
        syncFrame();
    }

    /** Plays the current animation again from its first step. */
    public void restart() {
        frameIndex = 0;
        frameTime = 0;
        finished = false;
        syncFrame();
    }

    /** Advances the animation by one tick. */
    public void update() {
        // A definition with no steps for this animation leaves the actor as it is.
        int steps = stepCount();
        if (steps == 0) {
            return;
        }
        // Catches a frameIndex left over from an animation with more steps, keeping the animTimes
        // index in range.
        if (frameIndex >= steps) {
            frameIndex = steps - 1;
        }
        // Only the low byte counts as a duration. With a duration of 3, frameTime goes 1, 2, 3 and
        // the step changes on the third call; with 0 the step changes on every call.
        if (++frameTime >= (sprite.animTimes[animation][frameIndex] & 255)) {
            frameTime = 0;
            if (frameIndex + 1 < steps) {
                frameIndex++;
            } else if (looping) {
                frameIndex = 0;
            } else {
                // A one-shot animation stays on its last step; each further call sets finished
                // again and nothing else changes.
                finished = true;
            }
        }
        syncFrame();
    }

    /** Advances the menu figure's animation by one tick, like update(). */
    public void refresh() {
        update();
    }

    /** Ends the ball's frame after the units have moved. */
    public void finishUpdate() {
        // While a unit carries the ball, it takes that unit's position and run and loses all
        // height, and the flight code below is skipped.
        Unit holder = Unit.carrier;
        if (holder != null) {
            // at the carrier's feet, a step ahead of him
            posX = holder.posX + holder.faceX * 6;
            posY = holder.posY + holder.faceY * 6;
            worldZ = 0;
            velocityX = holder.velocityX;
            velocityY = holder.velocityY;
            velocityZ = 0;
            return;
        }
        // Velocities are in the same x256 units as the position, so a velocityX of 512 moves the
        // ball 2 field units per frame.
        posX += velocityX;
        posY += velocityY;
        if (worldZ > 0 || velocityZ > 0) {
            // A ball in the air, or one just kicked upward, loses GRAVITY each frame. For example,
            // velocityZ 2000 from the ground gives velocityZ 1616 and worldZ 1616 after one frame.
            velocityZ -= GRAVITY;
            worldZ += velocityZ;
            if (worldZ <= 0) {
                // a bounce keeps two fifths of the fall and half the run
                worldZ = 0;
                // Only a landing faster than 1200 bounces. A landing at -2000 comes back up at 800
                // and halves the ball's run; anything slower stops the ball from rising again.
                if (velocityZ < -1200) {
                    velocityZ = -velocityZ * 2 / 5;
                    velocityX /= 2;
                    velocityY /= 2;
                } else {
                    velocityZ = 0;
                }
            }
            // In the air, 1/64 of the run is lost per frame: 6400 becomes 6300.
            velocityX -= velocityX / 64;
            velocityY -= velocityY / 64;
        } else {
            // rolling on the grass
            velocityX -= velocityX / 16;
            velocityY -= velocityY / 16;
            if (Math.abs(velocityX) + Math.abs(velocityY) < 96) {
                velocityX = 0;
                velocityY = 0;
            }
        }
        // in a goal the net stops it
        if (posY < GameState.POST_Y && posY > -GameState.POST_Y && worldZ < GameState.BAR_Z) {
            int back = GameState.HALF_X + GameState.NET_DEPTH;
            if (posX > back || posX < -back) {
                posX = posX > 0 ? back : -back;
                velocityX = 0;
                velocityY /= 2;
            }
        }
    }

    /**
     * Projects the world position to screenX/screenY (background actors keep theirs) and sets
     * {@link #visible} from the camera view.
     */
    public void updateScreen(int camX, int camY) {
        // Background actors (renderMode 2) keep the screenX/screenY their caller set. All others
        // take the position projectToScreen leaves in convertedX/convertedY.
        if (renderMode != 2) {
            GameCanvas.projectToScreen(posX, posY, worldZ);
            screenX = GameCanvas.convertedX;
            screenY = GameCanvas.convertedY;
        }
        int x = screenX - camX;
        int y = screenY - camY;
        // With a 96-pixel margin, an actor is visible while its camera-relative x is in -96..335
        // and its y is in -96..402. Sprites whose hotspot is just off screen but reach into the
        // view are therefore still drawn.
        visible = x >= -VIEW_MARGIN && x < VIEW_WIDTH + VIEW_MARGIN
                && y >= -VIEW_MARGIN && y < VIEW_HEIGHT + VIEW_MARGIN;
    }

    /** Draws the current step at (screenX - offX, screenY - offY), mirrored and in its palette. */
    public void draw(Graphics g, int offX, int offY) {
        if (stepCount() == 0) {
            return;
        }
        // Re-reads the frame in case the animation or step was changed since the last update.
        syncFrame();
        sprite.drawFrame(g, screenX - offX, screenY - offY, mirrored, false, frame, variant);
    }

    /**
     * The paint pass's extra draw of the ball and the marker with data the match engine provides;
     * without that data (null) nothing is drawn.
     */
    public void draw(Graphics g, int offX, int offY, Object data) {
        // Data is only a switch here; its contents are not read.
        if (data != null) {
            draw(g, offX, offY);
        }
    }

    /** Steps in the current animation; 0 when there is no loaded definition. */
    private int stepCount() {
        // Guards all the table lookups: without a sprite or its tables, update, draw and syncFrame
        // do nothing.
        if (sprite == null || sprite.stepCounts == null || sprite.animFrames == null) {
            return 0;
        }
        return sprite.getFrameCount(animation);
    }

    /** Sets frame, subFrame and stepsLeft from the current step. */
    private void syncFrame() {
        int steps = stepCount();
        if (steps == 0) {
            stepsLeft = 0;
            return;
        }
        // Clamps a stale frameIndex the same way update does, so the animFrames lookup stays in
        // range.
        int step = frameIndex < steps ? frameIndex : steps - 1;
        frame = sprite.animFrames[animation][step];
        subFrame = step;
        // With 4 steps on step 1 this gives 2; a finished one-shot always gives 0, even though it
        // stays on its last step.
        stepsLeft = finished ? 0 : steps - 1 - step;
    }
}
