/*
 * Calls the MIDlet's pauseApp and startApp directly and measures the game loop by how far
 * totalFrames grows during a sleep. Hiding must stop the loop. In a match, hiding must move the
 * game to its in-match menu, which startApp keeps, with the frame clock restarted and held keys
 * cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseResumeTest {
    /**
     * Only the real loop advances the counter during the sleep, since the test paints nothing
     * meanwhile.
     */
    private static long framesIn(long ms) throws Exception {
        long start = GameCanvas.totalFrames;
        Thread.sleep(ms);
        return GameCanvas.totalFrames - start;
    }

    /** The phone pauses and resumes the MIDlet (pauseApp, startApp): the game's own pause runs. */
    @Test
    public void hidingStopsTheLoopAndAMatchComesBackPausedInItsMenu() throws Exception {
        GameDriver.start();
        GameDriver.runToState(9, 400);
        GameDriver.frames(5);
        // startApp sets the loop painting on its own again, after start had paused it.
        GloftRF24.instance.startApp();
        assertTrue(framesIn(500) >= 2);
        GloftRF24.instance.pauseApp();
        // 200 ms lets a frame already in progress end before counting.
        Thread.sleep(200);
        assertEquals(0, framesIn(500));
        // in a match, with a key held: hiding opens the in-match menu over the match
        GameCanvas.mode = 4;
        GameDriver.canvas.keyPressed(GameDriver.FIRE);
        GloftRF24.instance.pauseApp();
        assertEquals(2, GameCanvas.mode);
        assertEquals(3, GameDriver.get("keyCode"));
        assertEquals(Boolean.TRUE, GameDriver.get("menuOverMatch"));
        // this stand-in match has no field to draw: paint stays held while the loop runs again
        GameDriver.set("painting", Boolean.TRUE);
        long shown = System.currentTimeMillis();
        GloftRF24.instance.startApp();
        // back in the menu, not in the match; the hidden time and the held key are dropped
        assertEquals(2, GameCanvas.mode);
        assertEquals(3, GameDriver.get("keyCode"));
        // The frame clock restarts at or after the moment startApp was called, so the hidden time
        // is not counted.
        assertTrue((Long) GameDriver.get("lastTimeMs") >= shown);
        assertEquals(0, GameDriver.get("pendingKeyMask"));
        // Pauses the loop again so later tests in the same JVM drive the frames themselves.
        GameDriver.set("pausedLoop", Boolean.TRUE);
    }
}
