import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    private static final Class[] INT = {int.class};

    private static Player[] players() {
        return (Player[]) GameDriver.get("dialogPlayers");
    }

    @Test
    public void playSoundStartsThePlayerOfItsNumberAndStopSoundStopsIt() throws Exception {
        GameDriver.start();
        GameDriver.set("dialogOn", Boolean.TRUE);
        GameCanvas.musicOn = true;
        GameDriver.call("playSound", INT, new Object[] {new Integer(10)});
        assertEquals(10, GameCanvas.currentSound);
        assertEquals(1, NullAudioDevice.playing);
        GameDriver.call("stopSound", new Class[0], new Object[0]);
        assertEquals(-1, GameCanvas.currentSound);
        assertEquals(0, NullAudioDevice.playing);
    }

    @Test
    public void nothingPlaysWithSoundOffAndMusicNeedsItsToggle() throws Exception {
        GameDriver.start();
        GameDriver.set("dialogOn", Boolean.FALSE);
        GameDriver.call("stopSound", new Class[0], new Object[0]);
        GameDriver.call("playSound", INT, new Object[] {new Integer(3)});
        assertEquals(-1, GameCanvas.currentSound);
        assertEquals(0, NullAudioDevice.playing);
        GameDriver.set("dialogOn", Boolean.TRUE);
        GameCanvas.musicOn = false;
        GameDriver.call("playSound", INT, new Object[] {new Integer(9)});
        assertEquals(-1, GameCanvas.currentSound);
        assertNull(players() == null ? null : players()[9]);
        GameDriver.call("playSound", INT, new Object[] {new Integer(3)});
        assertEquals(3, GameCanvas.currentSound);
        assertEquals(1, NullAudioDevice.playing);
    }
}
