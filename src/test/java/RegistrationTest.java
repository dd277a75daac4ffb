/*
 * Types a name and a repeated password on the registration screens as on a phone keypad, then
 * checks the request URL the game prepares. The plain path is rebuilt here from game statics and
 * must equal the URL prefix plus buildSaveKey's encoding of it, with the name not readable in the
 * URL. The name must also be saved in the career store, and letting the loop run again must end
 * the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RegistrationTest {
    private static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            if (i > 0 && keys.charAt(i) == keys.charAt(i - 1)) {
                // past the 200 ms debounce: the same key again cycles its letters
                Thread.sleep(300);
            }
            // 'v' stands for the down key, which moves to the next field.
            GameDriver.press(keys.charAt(i) == 'v' ? GameDriver.DOWN : keys.charAt(i));
        }
    }

    @Test
    public void anEnteredNameIsSentEncodedToThisMachineAndTheGameEnds() throws Exception {
        GameDriver.toTitle();
        // the player's club (team ids 52..91) is chosen; the menus open screen 400
        GameDriver.set("activeCell", 60);
        GameDriver.call("setState", new Class[] {int.class}, new Object[] {2});
        GameDriver.call("changeMode", new Class[] {int.class}, new Object[] {400});
        GameDriver.frames(5);
        // 4 = G, 2 = A, 6 = M, 3 3 = E; the password and its repeat on the next fields
        type("4263" + "3v101010v101010");
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(401, GameDriver.get("keyCode"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals("GAME", GameDriver.get("playerName"));
        // alphabetCodes is indexed from club id 52, so cell 60 reads entry 8.
        int team = ((short[]) GameDriver.get("alphabetCodes"))[60 - 52];
        int sent = (Short) GameDriver.get("experience") - 1;
        // The s part is gold times 10 shifted right by two: gold 100 gives 1000 >> 2 = 250.
        String path = "GAME/p/101010/id/" + GameDriver.get("JOYMASK") + "/s/" + (((Integer) GameDriver.get("gold")) * 10 >> 2)
                + "/t/" + team + "/i/" + sent + "/l/en/w/240/h/320";
        String url = (String) GameDriver.get("pendingUrl");
        assertEquals("http://127.0.0.1/" + GameDriver.call("buildSaveKey", new Class[] {String.class}, new Object[] {path}), url);
        assertFalse(url.contains("GAME"));
        assertEquals("%7E", GameDriver.call("urlEncode", new Class[] {String.class}, new Object[] {"~"}));
        // The career store's name ends with the competition index, and the name sits at offset 876
        // of its record.
        byte[] saved = RecordStore.openRecordStore("cl_sav" + GameDriver.get("competition"), false).getRecord(1);
        assertEquals("GAME", new String(saved, 876, 4, "ISO-8859-1"));
        // the loop saves, hands the URL to the platform and ends the MIDlet
        Thread loop = GameDriver.loopThread();
        // Unpausing lets the loop act on the pending URL; join waits up to five seconds for it to
        // end.
        GameDriver.set("pausedLoop", Boolean.FALSE);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(GloftRF24.instance);
    }
}
