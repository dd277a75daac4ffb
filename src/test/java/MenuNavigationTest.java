/*
 * Walks the main-menu entries in a fixed order. Each test starts on the main menu where the
 * previous one left the cursor, and moves the cursor back to entry 0 before ending. NAME_ASCENDING
 * makes the method names set that order (a, d, h, s, t), so the test that loads a match runs last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu keys (handleInput), from the main menu the start path opens; the match loading last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuNavigationTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        GameDriver.toMainMenu();
        assertEquals(101, GameCanvas.keyCode);
    }

    private static int intField(String name) {
        return ((Integer) GameDriver.get(name)).intValue();
    }

    @Test
    public void anEntryOpensItsScreenAndBackReturns() {
        // up from the first entry wraps to the last (exit); the 7-row window follows the cursor
        GameDriver.press(GameDriver.UP);
        // Nine entries, 0 to 8: up from 0 wraps to 8, and the seven-row window starts at 2, so
        // rows 2 to 8 show the cursor.
        assertEquals(8, intField("focusSlot"));
        assertEquals(2, intField("mainMenuTop"));
        GameDriver.press(GameDriver.UP);
        // Two more ups give 7, then 6, the entry fire opens.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("entry 6 (text 30) opens the options titled 30", 120, GameCanvas.keyCode);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(101, GameCanvas.keyCode);
        assertEquals("the menu reopens on the entry last chosen", 6, intField("focusSlot"));
        // Three downs from 6 give 7, 8 and then wrap to 0, where the next test expects the cursor.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
    }

    @Test
    public void drillFromTheTrainingMenuEndsOnItsRightSoftKeyBackOnThatMenu() {
        // From entry 0, three downs reach entry 3, which opens screen 131.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(131, GameCanvas.keyCode);
        // Fire on screen 131 starts a drill, whose matchType is 6 once it is in play.
        GameDriver.press(GameDriver.FIRE);
        // the loading, its tip page, then the drill
        GameDriver.runToState(10, 200);
        GameDriver.frames(4);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.runToState(4, 20);
        assertEquals(6, GameCanvas.matchType);
        GameDriver.frames(5);
        // Right soft ends the drill; state 2 must return within 200 frames, and four more frames
        // pass before the screen is checked.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.runToState(2, 200));
        GameDriver.frames(4);
        assertEquals(131, GameCanvas.keyCode);
        // Leaving screen 131 lands on entry 3 of the main menu; three ups bring the cursor back to
        // 0.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(3, intField("focusSlot"));
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.UP);
        }
    }

    @Test
    public void helpTextKeepsEveryLetterWhenWrappedAndDrawsABlankLine() throws Exception {
        // Up twice from 0 gives 8 and then 7, the entry that opens screen 119.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(119, GameCanvas.keyCode);
        String text = "Hello Abcdefghij klm no";
        // Every width from 15 to 79 is tried; wrapping may only add '^' breaks or move spaces, so
        // removing spaces and '^' must give every letter back in order.
        for (int width = 15; width < 80; width++) {
            String wrapped = (String) GameDriver.call("wrapText", new Class[] {String.class, int.class},
                    new Object[] {text, Integer.valueOf(width)});
            assertEquals("width " + width + ": " + wrapped, "HelloAbcdefghijklmno", wrapped.replaceAll("[ ^]", ""));
        }
        // a help line of spaces only
        assertEquals(3, GameDriver.call("drawTextLines", new Class[] {String.class, int.class, int.class, int.class,
                int.class, int.class, int.class, boolean.class, boolean.class}, new Object[] {"1^ ^2", Integer.valueOf(24),
                Integer.valueOf(100), Integer.valueOf(10), Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(-1),
                Boolean.FALSE, Boolean.TRUE}));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(101, GameCanvas.keyCode);
        // Down twice from 7 gives 8 and then 0, the entry the settings test fires on.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
    }

    @Test
    public void settingsSurviveReloadingTheSaveStore() {
        GameDriver.press(GameDriver.FIRE);
        assertEquals(102, GameCanvas.keyCode);
        // Read first so the expected values can be worked out: duration steps modulo 5 and weather
        // modulo 4, so a duration index of 4 wraps to 0.
        int duration = intField("matchLengthIndex");
        int weather = intField("weather");
        // Right steps the duration on the row the screen opens on; four downs reach the row where
        // right steps the weather.
        GameDriver.press(GameDriver.RIGHT);
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.RIGHT);
        assertEquals((duration + 1) % 5, intField("matchLengthIndex"));
        assertEquals((weather + 1) % 4, intField("weather"));
        // leaving saves them; entering again reads "game_sav" back over other values
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(101, GameCanvas.keyCode);
        // Putting the old values back in memory shows that entering again reloads the changed ones
        // from the store rather than keeping the fields.
        GameDriver.set("matchLengthIndex", Integer.valueOf(duration));
        GameDriver.set("weather", Integer.valueOf(weather));
        GameDriver.press(GameDriver.FIRE);
        assertEquals((duration + 1) % 5, intField("matchLengthIndex"));
        assertEquals((weather + 1) % 4, intField("weather"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
    }

    @Test
    public void thePreMatchScreensLeadToTheMatchLoading() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        assertEquals(102, GameCanvas.keyCode);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(103, GameCanvas.keyCode);
        // the first side's pick, then the second side's (one cell on); fire again confirms
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        // The second pick must equal teamGrid[0][1], the cell to the right of the first.
        assertEquals(((int[]) GameDriver.get("selected"))[1], ((byte[][]) GameDriver.get("teamGrid"))[0][1]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(104, GameCanvas.keyCode);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(105, GameCanvas.keyCode);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("row 1 steps the style", 3, intField("playStyle"));
        GameDriver.press(GameDriver.FIRE);
        // Fire on screen 105 starts the loading (state 6), which is why this test has to run last.
        assertEquals(6, GameCanvas.mode);
    }
}
