/*
 * Plays matches through driven frames. A one-time setup loads two teams and seeds the game's
 * Random, and kickOff runs the loading to the first kick-off. After that, drive acts as a player
 * each frame, holding direction keys toward the attacked goal and tapping fire or the right soft
 * key when a situation calls for it. One test plays through a goal, its replay, both periods and
 * the report; the other drops the ball over the lines to check goals, goal kicks, throw-ins and
 * the end of a period.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MatchTest {
    /**
     * Indexed by octant: entry 0 is up-left and the rest go clockwise, with digit keys for the
     * diagonals and arrow keys for the straight directions.
     */
    private static final int[] KEYS = {'1', GameDriver.UP, '3', GameDriver.RIGHT, '9', GameDriver.DOWN, '7', GameDriver.LEFT};
    /**
     * Key drive is holding down, 0 when none; it is shared across frames and across both tests in
     * the class.
     */
    private static int held;

    /** The start path to the title screen, then both sides loaded as the pre-match screen has them. */
    @BeforeClass
    public static void toTheTitle() throws Exception {
        GameDriver.toTitle();
        assertEquals(8, GameCanvas.mode);
        Class[] ints = {int.class, int.class, int.class};
        GameDriver.call("loadTeam", ints, new Object[] {0, 3, 0});
        GameDriver.call("loadTeam", ints, new Object[] {1, 7, 1});
        int[] picks = (int[]) GameDriver.get("selected");
        picks[0] = 3;
        picks[1] = 7;
        // past the first match, which the game makes a training
        GameDriver.set("matchesPlayed", 2);
        // A fixed seed makes the game's random choices repeat from run to run, which the scripted
        // driving depends on.
        GameDriver.set("random", new Random(7));
    }

    /** Loads the match (state 6), leaves the tip page and skips the intro to the first kick-off. */
    private static void kickOff() throws Exception {
        // substitutions used up in an earlier match
        GameCanvas.substitutionsLeft[0] = 0;
        // setState(6) starts the loading; state 10 must follow within 100 frames, and by then the
        // zero set above must be back at 3.
        GameDriver.call("setState", new Class[] {int.class}, new Object[] {6});
        assertTrue(GameDriver.runToState(10, 100));
        assertEquals("a new match gives the substitutions back", 3, GameCanvas.substitutionsLeft[0]);
        GameDriver.frames(4);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.runToState(4, 5));
        // Right soft is pressed while the situation is 11 or more, at most ten times; play then
        // drives until situation 2.
        for (int i = 0; i < 10 && GameState.situation >= 11; i++) {
            GameDriver.press(GameDriver.RIGHT_SOFT);
        }
        play(200, 2);
    }

    /** Plays until the situation is the one given, at most limit frames; returns whether it came. */
    private static boolean play(int limit, int until) {
        // Also stops when the state turns 5, which the end of the match passes through, so a match
        // that ends cannot run on to the limit.
        for (int i = 0; i < limit && GameState.situation != until && GameCanvas.mode != 5; i++) {
            drive();
        }
        return GameState.situation == until;
    }

    /** One frame as a player: run at goal, shoot when the power bar's marker is in the goal, play every ball. */
    private static void drive() {
        Unit me = Unit.carrier;
        int key = 0;
        // A tap (-1) is chosen when screen 50 shows in state 2, or in phase 5 of situation 2 or of
        // situations 3 to 8.
        if (GameCanvas.mode == 2 && GameCanvas.keyCode == 50 || GameState.situation == 2 && GameState.phase == 5
                || GameState.situation >= 3 && GameState.situation <= 8 && GameState.phase == 5) {
            key = -1;
        } else if (GameState.situation == 0 && me != null && me.team == GameState.playerTeam) {
            int dir = me.team.facingRight ? 1 : -1;
            // Scales the marker's offset from barLeft onto Unit's range over 90: with rangeMin
            // -9000, rangeMax 9000 and the marker 45 in, aim is 18000 * 45 / 90 - 9000 = 0.
            int aim = (Unit.rangeMax - Unit.rangeMin) * (GameCanvas.barMarkerX - GameCanvas.barLeft) / 90 + Unit.rangeMin;
            // Slot 0 taps at once; other carriers tap only while the bar shows and aim is within
            // 6000 of zero, and otherwise run toward the goal.
            if (me.slot == 0 || GameCanvas.barVisible && Math.abs(aim) < 6000) {
                key = -1;
            } else {
                // Vector from the carrier to the centre of the attacked goal line at x = ±528 *
                // 256, with y taken from 0.
                key = KEYS[octant(dir * 528 * 256 - me.posX, -me.posY)];
            }
        }
        // A held key is released only when the choice changes, so a steady direction stays held
        // without a new press each frame.
        if (held != 0 && held != key) {
            GameDriver.canvas.keyReleased(held);
            held = 0;
        }
        if (key == -1) {
            // press already runs two frames, and the line below adds a third.
            GameDriver.press(GameCanvas.mode == 2 ? GameDriver.RIGHT_SOFT : GameDriver.FIRE);
        } else if (key != 0 && held == 0) {
            GameDriver.canvas.keyPressed(key);
            held = key;
        }
        GameDriver.frames(1);
    }

    /** The screen direction (0 up-left, clockwise) of a field vector. */
    private static int octant(int dx, int dy) {
        // Turns the field vector into screen terms before taking the angle: screen x is 384dx +
        // 420dy and screen y is 140dy - 128dx.
        double angle = Math.atan2((dy * 140.0 - dx * 128.0), (dx * 384.0 + dy * 420.0));
        // atan2 gives -π to π, so the sum lies between 7 and 15 and the remainder is 0 to 7; an
        // angle of 0 gives 11 % 8 = 3, RIGHT, and π/2 gives 13 % 8 = 5, DOWN.
        return (int) Math.round(angle / (Math.PI / 4) + 11) % 8;
    }

    @Test
    public void aMatchIsPlayedFromKickOffThroughAGoalAndItsReplayToFullTimeAndTheReport() throws Exception {
        kickOff();
        int goals = 0;
        // At most 40000 frames of driving; the loop stops at the first goal, so exactly one is
        // expected.
        for (int i = 0; i < 40000 && goals == 0; i++) {
            drive();
            goals = GameState.homeTeam.score + GameState.awayTeam.score;
        }
        assertEquals("a goal is counted", 1, goals);
        assertEquals(1, GameState.situation);
        assertEquals(1, (int) (Integer) GameDriver.get("goalCount"));
        byte[] goal = (byte[]) GameDriver.get("goalRecords");
        // goal[0] holds 0 when the home side scored and 1 otherwise.
        assertEquals(GameState.homeTeam.score == 1 ? 0 : 1, goal[0]);
        assertTrue(play(400, 16));
        assertTrue("the replay, then the kick-off", play(400, 2) && GameCanvas.keyCode == 50);
        // each period is run to its end by the code's own clock, set forward to the end of the period
        for (int period = 1; period <= 2; period++) {
            assertTrue(play(2000, 0));
            assertEquals(period, GameCanvas.matchPeriod);
            // The long literal keeps the product in long: with periodEnd 45 this sets 300000 * 45
            // / 90 + 100 = 150100 ms, 100 ms past the mark.
            GameCanvas.elapsedMillis = 300000L * GameCanvas.periodEnd / 90 + 100;
            assertTrue(play(2000, 9));
        }
        assertTrue(GameDriver.runToState(5, 300));
        assertTrue(GameDriver.runToState(2, 100));
        assertEquals("the report", 106, GameCanvas.keyCode);
        // Setup set 2, so finishing this match must make 3.
        assertEquals(3, (int) (Integer) GameDriver.get("matchesPlayed"));
        int rating = GameState.homeTeam.units[9].rating;
        assertTrue(rating >= 3 && rating <= 10);
        short[][] stats = GameCanvas.matchStats;
        assertTrue("the match's frames are counted for possession", stats[0][11] > 0 && stats[0][9] + stats[1][9] <= stats[0][11]);
        // the report shows, the right arrow turns to each side's squad and back, and fire leads on
        // to the main menu
        GameDriver.frames(5);
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.RIGHT);
            GameDriver.frames(3);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(5);
        assertEquals(101, GameCanvas.keyCode);
        assertEquals("leaving the report saves the matches played", 3, RecordStore.openRecordStore("game_sav", false).getRecord(1)[293]);
    }

    @Test
    public void theBallOutOverTheLinesAndTheClockDecideTheNextSituation() throws Exception {
        kickOff();
        assertTrue(play(100, 0));
        // The side facing right attacks the goal line at +528 * 256, where out places the ball
        // below.
        GameState attackers = GameState.homeTeam.facingRight ? GameState.homeTeam : GameState.awayTeam;
        int before = attackers.score;
        // over the goal line between the posts, under the bar: a goal for the side attacking that end
        out(528 * 256 + 512, 30 * 256, attackers.id);
        assertEquals(1, GameState.situation);
        assertEquals(before + 1, attackers.score);
        assertTrue(play(1500, 0));
        // beside the post, last touched by the attackers: a goal kick for the other side
        out(528 * 256 + 512, 40 * 256, attackers.id);
        assertEquals(4, GameState.situation);
        assertEquals(before + 1, attackers.score);
        GameDriver.frames(8);
        // Eight frames pass first so that the labelled unit has been chosen.
        assertEquals("the keeper takes it", GameState.teams[1 - attackers.id].keeper, GameState.labelledUnit);
        assertTrue(play(300, 0));
        // over a touch line: a throw-in for the side that did not touch it last, on the line
        out(100 * 256, -336 * 256 - 512, 0);
        assertEquals(3, GameState.situation);
        GameDriver.frames(8);
        assertEquals(1, GameState.labelledUnit.team.id);
        assertEquals(-336 * 256, Actor.ball.posY);
        assertTrue(play(300, 0));
        // the clock at the end of the period with the ball in midfield: the period ends, then the
        // second half kicks off the other way
        boolean right = GameState.homeTeam.facingRight;
        // Same clock setting as in the other test; the ball goes to the centre and the next frame
        // ends the period.
        GameCanvas.elapsedMillis = 300000L * GameCanvas.periodEnd / 90 + 100;
        out(0, 0, 0);
        assertEquals(9, GameState.situation);
        assertTrue(play(300, 2));
        assertEquals(2, GameCanvas.matchPeriod);
        assertEquals(!right, GameState.homeTeam.facingRight);
    }

    /** The ball, loose, at (x, y) in field units x256, last touched by side. */
    private static void out(int x, int y, int side) {
        // Clearing the carrier and pass target leaves the ball loose, so the next frame judges
        // where it lies rather than a player's move.
        Unit.carrier = null;
        Unit.passTarget = null;
        Actor.setBallPosition(x, y);
        GameState.lastSide = side;
        GameDriver.frames(1);
    }
}
