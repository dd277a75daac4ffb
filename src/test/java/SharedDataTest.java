/*
 * Writes another suite's team record by hand into the shared store, plus a career save, then lets
 * the game's loading take them in. The shared data must be copied to a backup store and the career
 * record cleared to zeros. The team name, code, player count, a player's name and a stat average
 * must then read back from the imported block.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SharedDataTest {
    private static Object read(String reader, Object... args) throws Exception {
        // Readers called with an argument take one int; the rest take none.
        Class[] types = args.length == 0 ? new Class[0] : new Class[] {int.class};
        return GameDriver.call(reader, types, args);
    }

    private static void put(byte[] block, int at, String text) {
        // Length-prefixed text: a count byte, then the characters, so at most 127 of them fit in
        // the signed byte.
        block[at] = (byte) text.length();
        System.arraycopy(text.getBytes(), 0, block, at + 1, text.length());
    }

    @Test
    public void theOtherSuitesTeamIsImportedAndKeptInABackup() throws Exception {
        GameDriver.start();
        // the other suite's team: name, code, three players (id, name, a stat at +5), 27 empty
        byte[] block = new byte[1310];
        put(block, 0, "RIVALS");
        System.arraycopy("RVL".getBytes(), 0, block, 21, 3);
        for (int p = 0; p < 30; p++) {
            // Player entries are 39 bytes from offset 140: entry 2 starts at 218. Byte +2 holds
            // ids 1 to 3, +19 the name and +5 the stat, while +1 and +2 are 0xFF for empty slots.
            int entry = 140 + p * 39;
            block[entry + 1] = (byte) (p < 3 ? 0 : 0xFF);
            block[entry + 2] = (byte) (p < 3 ? p + 1 : 0xFF);
            if (p < 3) {
                put(block, entry + 19, new String[] {"ANA", "BOB", "CID"}[p]);
                block[entry + 5] = (byte) (new int[] {8, 6, 10}[p]);
            }
        }
        RecordStore.openRecordStore("DataForRF", true).addRecord(block, 0, block.length);
        byte[] career = new byte[427];
        java.util.Arrays.fill(career, (byte) 7);
        // Filled with 7s so the all-zero record after loading shows the game rewrote it.
        RecordStore.openRecordStore("cl_sav9", true).addRecord(career, 0, career.length);
        GameDriver.runToState(9, 400);
        GameDriver.frames(5);
        // loading step 7 reads the store by vendor and suite name, as here
        GameDriver.set("coopFlag", GameDriver.call("syncDataRecord", new Class[] {String.class, boolean.class},
                new Object[] {"DataForRF", false}));
        // Fire on the prompt runs the loading, which imports the block and reaches the title,
        // state 8.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(8, GameCanvas.mode);
        assertEquals(Boolean.TRUE, GameDriver.get("extended"));
        assertArrayEquals(block, RecordStore.openRecordStore("DataForRFBeckup", false).getRecord(1));
        assertArrayEquals(new byte[427], RecordStore.openRecordStore("cl_sav9", false).getRecord(1));
        assertEquals("RIVALS", read("readSharedTeamName"));
        assertEquals("RVL", read("readCode"));
        assertEquals(3, read("countPlayers"));
        assertEquals("BOB", read("readSharedPlayerName", 1));
        // the eight best of sixteen: (10 + 8 + 6) / 8
        assertEquals(3, read("averageStat", 5));
    }
}
