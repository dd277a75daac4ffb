/*
 * Drives the running game through GameDriver, which reads, writes and calls its members by name,
 * to check when playSound may start a sound. The first test turns sound and then music off and
 * counts plays on NullAudioDevice. The second walks the sound prompt and the options screen, and
 * reads each player's clip by reflection to see whether it runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.Test;

public class SoundTest {
    /**
     * Parameter types for calling a method that takes one int, such as playSound(int).
     */
    private static final Class[] INT = {int.class};

    private static Player[] players() {
        return (Player[]) GameDriver.get("soundPlayers");
    }

    @Test
    public void nothingPlaysWithSoundOffAndMusicNeedsItsToggle() throws Exception {
        GameDriver.start();
        GameDriver.set("soundOn", Boolean.FALSE);
        // Stops whatever start-up left playing, so the asserts below see only what playSound(3)
        // does.
        GameDriver.call("stopSound", new Class[0], new Object[0]);
        GameDriver.call("playSound", INT, new Object[] {new Integer(3)});
        assertEquals(-1, GameCanvas.currentSound);
        // With soundOn false nothing reaches the audio device: its play count stays 0.
        assertEquals(0, NullAudioDevice.playing);
        GameDriver.set("soundOn", Boolean.TRUE);
        // musicOn is a static of GameCanvas, set directly; with it false, sound 9 is refused even
        // with sound on.
        GameCanvas.musicOn = false;
        GameDriver.call("playSound", INT, new Object[] {new Integer(9)});
        assertEquals(-1, GameCanvas.currentSound);
        // The ternary keeps a never-built player array from throwing: either the array or its
        // entry 9 must be null, so no player was made for the refused sound.
        assertNull(players() == null ? null : players()[9]);
        GameDriver.call("playSound", INT, new Object[] {new Integer(3)});
        assertEquals(-1, GameCanvas.currentSound);
        // Sound 3 ignores the music toggle and plays once, yet currentSound stays -1: the click is
        // not recorded as the current sound.
        assertEquals(1, NullAudioDevice.playing);
    }

    /** Whether sound n's clip (in the stand-in mixer) is playing. */
    private static boolean running(int sound) throws Exception {
        // getDeclaredField looks only at the player's own class, so the clip field must be
        // declared there; otherwise NoSuchFieldException fails the test.
        Field clip = players()[sound].getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        // Clip.isRunning is true only while the line is actively playing, which tells a running
        // music clip from a stopped one.
        return ((Clip) clip.get(players()[sound])).isRunning();
    }

    @Test
    public void theSoundPromptStartsTheMusicAndTheOptionsSwitchIt() throws Exception {
        GameDriver.start();
        GameDriver.runToState(9, 400);
        GameDriver.frames(5);
        // the prompt starts on "off": down picks "on"
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Choosing "on" starts the menu music at once: sound 10 becomes current.
        assertEquals(10, GameCanvas.currentSound);
        GameDriver.runToState(8, 10);
        GameDriver.frames(5);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(5);
        // main menu entry 6 opens the options; their first row is the music
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.UP);
        }
        GameDriver.press(GameDriver.FIRE);
        // keyCode 120 shows the options screen opened, the same id MakeResources puts in its match
        // menu table for options.
        assertEquals(120, GameCanvas.keyCode);
        // the select's click plays over the music, which goes on
        assertEquals(10, GameCanvas.currentSound);
        assertTrue(running(10) && running(3));
        // select switches the music row off and on again
        GameDriver.press(GameDriver.FIRE);
        // The first select turns the music row off: nothing is current and clip 10 has stopped;
        // the second turns it back on.
        assertEquals(-1, GameCanvas.currentSound);
        assertFalse(running(10));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(10, GameCanvas.currentSound);
        assertTrue(running(10));
    }
}
