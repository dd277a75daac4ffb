/*
 * Brings the game to its title screen, sets a matches-played count and calls the game's exit
 * routine directly. It then checks that the count was written into the "game_sav" store, that the
 * game-loop thread finishes, that the MIDlet's static instance is cleared and that the emulator no
 * longer holds this MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void leavingTheGameEndsTheLoopAndDestroysTheMidlet() throws Exception {
        GameDriver.toTitle();
        GloftRF24 midlet = GloftRF24.instance;
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Taken before the exit, because loopThread finds the thread by its stack and returns null
        // once run has returned.
        Thread loop = GameDriver.loopThread();
        // what the main menu's exit entry and the in-match quit call; it saves "game_sav" (the
        // matches played among it)
        GameCanvas.matchesPlayed = 7;
        GameDriver.call("exitGame", new Class[0], new Object[0]);
        // Seven is used rather than a default so that a zero left in byte 293 of record 1 cannot
        // pass.
        assertEquals(7, javax.microedition.rms.RecordStore.openRecordStore("game_sav", false).getRecord(1)[293]);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(GloftRF24.instance);
        // notifyDestroyed: the emulator has gone back to its launcher
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
