/*
 * Walks the game from start-up to the main menu by frames and key presses, checking each state
 * reached on the way: 11 intro, 9 sound prompt, 8 title, 2 menus. The prompt's answer sets
 * soundOn. A second test checks that the sprite definition loader refuses the text table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StartPathTest {
    @Test
    public void logoLoadingIntroSoundPromptAndTitleLeadToTheMainMenu() throws Exception {
        GameDriver.start();
        assertTrue("intro after loading", GameDriver.runToState(11, 200));
        assertTrue("sound prompt", GameDriver.runToState(9, 100));
        // a state takes keys from its fifth frame on
        GameDriver.frames(5);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertTrue("title", GameDriver.runToState(8, 10));
        assertEquals("the prompt starts on \"off\": down picks \"on\"", Boolean.TRUE, GameDriver.get("soundOn"));
        GameDriver.frames(5);
        GameDriver.press(GameDriver.FIRE);
        assertTrue("menus", GameDriver.runToState(2, 10));
        // After the title's select, keyCode holds 101.
        assertEquals(101, GameCanvas.keyCode);
    }

    @Test
    public void aDefinitionLoaderRejectsAFileOfAnotherFormat() throws Exception {
        GameDriver.start();
        try {
            // The text table starts with two 16-bit counts (see MakeResources.writeTexts), not the
            // four-byte HDEF mark, so load has to throw. Only a RuntimeException is caught;
            // anything else leaves the test in error.
            new Heading().load("/o");
            fail("the text table is not a sprite definition");
        } catch (RuntimeException expected) {
        }
    }
}
