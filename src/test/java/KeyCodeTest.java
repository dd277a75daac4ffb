import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyCodeTest {
    private static void type(String keys) {
        for (char key : keys.toCharArray()) {
            GameDriver.press(key);
        }
    }

    @Test
    public void theCodesTypedOnTheMainMenuUnlockTheTeamsAndOpenTheMatchDebugMenu() throws Exception {
        GameDriver.toMainMenu();
        assertEquals(101, GameDriver.get("keyCode"));
        type("2446");
        assertFalse(GameCanvas.cheatMode);
        type("2" + "0130");
        assertTrue(GameCanvas.cheatMode);
        assertEquals(0, GameDriver.get("lockedTeamBits"));
        // in a match (here a stand-in: its frame is never reached) the right soft key opens the
        // debug menu, which takes the whole frame
        GameCanvas.mode = 4;
        GameState.phase = 0;
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(Boolean.TRUE, GameDriver.get("debugMenuOpen"));
    }
}
