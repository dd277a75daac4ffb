/*
 * Plays cups, leagues and a career end to end by pressing keys through GameDriver and by reading
 * and writing game fields by name, then checks the menu reached (GameCanvas.keyCode), tables,
 * brackets, saved records and unlocks. newCompetition walks the menus to a fresh competition's
 * tables (114), nextFixture steps on to the fixtures (116) and returns the player's opponent, and
 * play forces a final score and goal records and then runs the post-match path. The tests run in
 * name order and share static game state and record stores, so g relies on the cup that d saved,
 * while h, i and j delete their record store first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Cup, league and career played match by match through their menus and the post-match path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompetitionTest {
    /**
     * BACK is the right soft key, which leaves a menu.
     */
    static final int FIRE = GameDriver.FIRE, DOWN = GameDriver.DOWN, BACK = GameDriver.RIGHT_SOFT;

    @Before
    public void toMainMenu() throws Exception {
        // Every test starts from main menu 101 with focus on its first entry, because the key
        // sequences below count DOWN presses from there.
        if (GameCanvas.mode != 2) {
            GameDriver.toMainMenu();
        }
        call("changeMode", 101);
        GameDriver.set("focusSlot", 0);
        GameDriver.frames(2);
    }

    /**
     * Calls the named game method that takes one int parameter.
     */
    static Object call(String name, int arg) throws Exception {
        return GameDriver.call(name, new Class[] {int.class}, new Object[] {arg});
    }

    /**
     * Reads the field as a Number, so byte, short and int fields all come back as int.
     */
    static int i(String name) {
        return ((Number) GameDriver.get(name)).intValue();
    }

    static byte[] bytes(String name) {
        return (byte[]) GameDriver.get(name);
    }

    static int[] selected() {
        return (int[]) GameDriver.get("selected");
    }

    static void keys(int... keys) {
        for (int key : keys) {
            GameDriver.press(key);
        }
    }

    /** Main menu entry 2, the competitions: list (0 cups, 1 leagues), its entry, a new one, a team. */
    static void newCompetition(int list, int entry) {
        // DOWN, DOWN, FIRE opens main menu entry 2. For the cup list (0) one FIRE opens it; for
        // the leagues (1) DOWN then FIRE.
        keys(DOWN, DOWN, FIRE);
        keys(list == 1 ? DOWN : FIRE);
        if (list == 1) {
            keys(FIRE);
        }
        // entry DOWN presses move from the list's first entry to the wanted one.
        for (int n = 0; n < entry; n++) {
            keys(DOWN);
        }
        // Four FIREs reach the team picker (103); one more picks the team and opens the tables
        // (114).
        keys(FIRE, FIRE, FIRE, FIRE);
        assertEquals(103, GameCanvas.keyCode);
        keys(FIRE);
        assertEquals(114, GameCanvas.keyCode);
    }

    /** The match ends with this score in the team objects and its goals in the match's records
     * (entries: side, scorer, side, -, -, assist); the report (106) loads, select leaves it. */
    static void play(int home, int away) throws Exception {
        // The score is set on the team objects directly, so no match is simulated.
        GameState.homeTeam.score = home;
        GameState.awayTeam.score = away;
        byte[] goals = bytes("goalRecords");
        // Each goal takes 6 bytes. The first home goals get side 0 and the rest side 1, all with
        // scorer 9 and assist -1; for play(2, 1) goals 0 and 1 are side 0 and goal 2 is side 1,
        // with goalCount 3.
        for (int g = 0; g < home + away; g++) {
            goals[g * 6] = goals[g * 6 + 2] = (byte) (g < home ? 0 : 1);
            goals[g * 6 + 1] = 9;
            goals[g * 6 + 5] = -1;
        }
        GameDriver.set("goalCount", home + away);
        // After the load, menu 106 (the report) opens; state 5 must reach state 2 within 200
        // frames.
        GameDriver.set("menuAfterLoad", 106);
        call("setState", 5);
        assertTrue(GameDriver.runToState(2, 200));
        // keys count from the fourth frame of a state
        GameDriver.frames(4);
        assertEquals(106, GameCanvas.keyCode);
        keys(FIRE);
    }

    /** From the tables (114) through the stats lists to the fixtures (116); the player's opponent. */
    static int nextFixture() {
        // FIRE passes the tables and the stats lists until the fixtures (116) show.
        while (GameCanvas.keyCode == 114) {
            keys(FIRE);
        }
        assertEquals(116, GameCanvas.keyCode);
        byte[] fixtures = bytes("fixtures");
        int me = selected()[0];
        // Fixtures are 4 bytes each, the two slots first, and a first byte of -1 ends the list.
        // The first fixture holding the player's slot gives the opponent, which must match
        // selected()[1]. With no such fixture the test fails.
        for (int f = 0; fixtures[f * 4] != -1; f++) {
            if (fixtures[f * 4] == me || fixtures[f * 4 + 1] == me) {
                assertEquals(fixtures[f * 4] == me ? fixtures[f * 4 + 1] : fixtures[f * 4], selected()[1]);
                return selected()[1];
            }
        }
        throw new AssertionError("no fixture for the player");
    }

    /**
     * Row of a slot's table: index 1 points, 2 wins, 3 draws, 4 losses, 6 goal difference, 7 goals
     * scored.
     */
    static byte[] stats(int slot) {
        return ((byte[][]) GameDriver.get("slotStats"))[slot];
    }

    @Test
    public void aCupGoesFromItsGroupToTheFinalAndItsTrophy() throws Exception {
        newCompetition(0, 1);
        int me = selected()[0];
        // In cup variant 1 a slot holds the team with the same number.
        assertEquals("variant 1: slot = team", me, bytes("teamIds")[me]);
        for (int round = 0; round < 7; round++) {
            int rival = nextFixture();
            // The first three rounds are the group stage, and a group is four consecutive slots,
            // so the rival has the same slot / 4. Knockout rounds are not checked this way.
            assertEquals(round < 3 ? me / 4 : -1, round < 3 ? rival / 4 : -1);
            keys(FIRE);
            assertEquals(104, GameCanvas.keyCode);
            play(2, 0);
            assertEquals(115, GameCanvas.keyCode);
            if (round == 2) {
                // the group table: three wins, nine points, goal difference 6; the bracket has the winner
                assertArrayEquals(new byte[] {3, 0, 0, 0, 6}, new byte[] {stats(me)[2], stats(me)[3], stats(me)[4], stats(me)[5], stats(me)[6]});
                assertEquals(9, stats(me)[1]);
                // Bytes are read as ISO-8859-1 text so indexOf can search the first 16 bracket
                // cells (the group winners) for the player's slot.
                assertTrue(new String(bytes("bracketSlots"), 0, 16, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(me) >= 0);
            }
            keys(FIRE);
        }
        // Four knockout rounds fill 16 + 8 + 4 + 2 cells, so cell 30 holds the cup winner.
        assertEquals(me, bytes("bracketSlots")[30]);
        keys(FIRE, FIRE, FIRE, FIRE);
        assertEquals(112, GameCanvas.keyCode);
        // Trophy bytes 2 and 3 record a win and the winning slot.
        assertEquals(1, bytes("trophies")[2]);
        assertEquals(me, bytes("trophies")[3]);
        keys(FIRE, FIRE);
        assertEquals(125, GameCanvas.keyCode);
        assertEquals(1, i("focusSlot"));
        // finished: the record keeps level -1, for which 110 offers no continue
        RecordStore saved = RecordStore.openRecordStore("cl_sav1", false);
        assertEquals(-1, saved.getRecord(1)[0]);
        saved.closeRecordStore();
    }

    @Test
    public void bLeagueTableFollowsTheRoundsAndItsTopTeamWins() throws Exception {
        // A league group is 16 slots, so 15 rounds meet each other team once.
        newCompetition(1, 0);
        int me = selected()[0];
        java.util.Set<Integer> met = new java.util.HashSet<>();
        for (int round = 1; round <= 15; round++) {
            int rival = nextFixture();
            assertEquals("same group", me / 16, rival / 16);
            assertTrue("a new opponent each round", met.add(rival));
            keys(FIRE);
            // One draw (1-1) and fourteen 2-0 wins give 14 * 3 + 1 = 43 points, checked after the
            // loop.
            play(round == 1 ? 1 : 2, round == 1 ? 1 : 0);
            assertEquals(round, i("level"));
            keys(FIRE);
            assertEquals(114, GameCanvas.keyCode);
        }
        assertEquals(43, stats(me)[1]);
        assertArrayEquals(new byte[] {14, 1, 0}, new byte[] {stats(me)[2], stats(me)[3], stats(me)[4]});
        // standingsOrder holds each group's order from its first slot (me / 16 * 16), whose top
        // place must be the player.
        assertEquals(me, ((byte[]) GameDriver.get("standingsOrder"))[me / 16 * 16]);
        keys(FIRE, FIRE, FIRE, FIRE);
        assertEquals(112, GameCanvas.keyCode);
    }

    @Test
    public void cCareerKeepsWonLevelsAndContinuesAfterLoading() throws Exception {
        // The career's first start opens 123; three FIREs reach the career's level screen (141).
        keys(DOWN, FIRE);
        assertEquals(123, GameCanvas.keyCode);
        keys(FIRE, FIRE, FIRE);
        assertEquals(141, GameCanvas.keyCode);
        // Cloned so the opponents can be compared after teamIds is wiped and loaded again.
        byte[] opponents = bytes("teamIds").clone();
        int club = i("activeCell");
        assertEquals(club, opponents[selected()[0]]);
        keys(FIRE);
        assertEquals(opponents[0], ((byte[]) GameDriver.get("teamIds"))[selected()[1]]);
        play(3, 1);
        assertEquals(141, GameCanvas.keyCode);
        keys(FIRE);
        play(0, 1);
        assertEquals("a lost level is played again", 1, i("level"));
        // The won level keeps its 3-1; the lost level is stored as 0-0 and level stays 1.
        assertArrayEquals(new byte[] {3, 1, 0, 0}, java.util.Arrays.copyOf(bytes("careerScores"), 4));
        // the level list (142) shows them
        keys(DOWN, FIRE);
        assertEquals(142, GameCanvas.keyCode);
        keys(BACK);
        assertEquals(141, GameCanvas.keyCode);
        // left and loaded again (140): the career record, also with the other suite's team (coop)
        call("changeMode", 101);
        GameDriver.set("level", 0);
        GameDriver.set("careerSaved", false);
        // Level, saved flag and team ids are wiped so only the load from the record can bring them
        // back.
        java.util.Arrays.fill(bytes("teamIds"), (byte) -1);
        GameDriver.set("coopFlag", true);
        // the main menu reopens on the career
        keys(FIRE);
        GameDriver.set("coopFlag", false);
        assertEquals(141, GameCanvas.keyCode);
        assertEquals(1, i("level"));
        assertEquals(club, i("activeCell"));
        assertArrayEquals(opponents, bytes("teamIds"));
    }

    @Test
    public void dSavedTwoLeggedCupLoadsBackAsItWas() throws Exception {
        newCompetition(0, 2);
        // Four matches in pairs: 1-0, 2-2, 0-3 and 1-1.
        int[] score = {1, 0, 2, 2, 0, 3, 1, 1};
        for (int m = 0; m < 4; m++) {
            nextFixture();
            keys(FIRE);
            play(score[m * 2], score[m * 2 + 1]);
            keys(FIRE);
        }
        // the groups' second halves play matchday 2 again, then 1
        assertEquals(1, i("level"));
        assertTrue((Boolean) GameDriver.get("secondLeg"));
        // Rows are cloned one by one because clone on the outer array shares the rows that get
        // zeroed below.
        byte[][] table = ((byte[][]) GameDriver.get("slotStats")).clone();
        for (int s = 0; s < 32; s++) {
            table[s] = table[s].clone();
        }
        byte[] slots = bytes("teamIds").clone();
        int me = selected()[0];
        keys(BACK);
        assertEquals(101, GameCanvas.keyCode);
        GameDriver.set("focusSlot", 0);
        for (byte[] row : (byte[][]) GameDriver.get("slotStats")) {
            java.util.Arrays.fill(row, (byte) 0);
        }
        GameDriver.set("secondLeg", false);
        // This walks to cup entry 2, the two-legged cup, which with a save opens 110; DOWN, FIRE
        // there continues it.
        keys(DOWN, DOWN, FIRE, FIRE, DOWN, DOWN, FIRE);
        assertEquals(110, GameCanvas.keyCode);
        keys(DOWN, FIRE);
        assertEquals(114, GameCanvas.keyCode);
        assertEquals(1, i("level"));
        assertTrue((Boolean) GameDriver.get("secondLeg"));
        assertEquals(me, selected()[0]);
        assertArrayEquals(java.util.Arrays.copyOf(slots, 32), java.util.Arrays.copyOf(bytes("teamIds"), 32));
        for (int s = 0; s < 32; s++) {
            assertArrayEquals(table[s], stats(s));
        }
    }

    @Test
    public void eTheCareersLastLevelWonUnlocksATeamForGood() throws Exception {
        keys(DOWN, FIRE);
        // Test c may have left a career, which skips the first-start screen 123.
        if (GameCanvas.keyCode == 123) {
            keys(FIRE, FIRE, FIRE);
        }
        assertEquals(141, GameCanvas.keyCode);
        // the lowest locked team (locked: its bit set) is the next one to unlock
        int bits = i("lockedTeamBits");
        // Team numbers start at 43, one bit per team; bits 0b110 give 43 + 1 = 44.
        int team = 43 + Integer.numberOfTrailingZeros(bits);
        // Level 39 is set directly so the next win is the career's last level.
        GameDriver.set("level", 39);
        keys(FIRE);
        play(1, 0);
        // the career is over: its record goes, and 113 names the team it unlocks
        assertEquals(113, GameCanvas.keyCode);
        assertEquals(0, RecordStore.openRecordStore("cl_sav8", true).getNumRecords());
        assertEquals(team, i("unlockedTeam"));
        // the picker shows it from now on, also once "lockinfo" is read again
        GameDriver.set("lockedTeamBits", 511);
        GameDriver.call("syncLockInfo", new Class[] {boolean.class}, new Object[] {false});
        assertEquals(bits & ~(1 << (team - 43)), i("lockedTeamBits"));
        assertFalse((Boolean) GameDriver.call("isTeamLocked", new Class[] {int.class}, new Object[] {team}));
    }

    @Test
    public void fStatsListsGiveEachTeamItsOwnGoals() throws Exception {
        // slot s has scored 3s goals: s for each striker (kinds 10 and 9), half of s for assists
        GameDriver.set("teamCount", 32);
        GameDriver.set("activeCell", 5);
        for (int s = 0; s < 32; s++) {
            stats(s)[7] = (byte) (3 * s);
        }
        java.util.Arrays.fill((short[]) GameDriver.get("squadAssists"), (short) 0);
        GameDriver.set("competition", 1);
        GameDriver.set("focusSlot", 0);
        GameDriver.call("buildStatLists", new Class[0], new Object[0]);
        // entry[1] >> 8 is the slot and entry[0] the assists, which must be half the slot rounded
        // up; slot 7 gives 4.
        for (short[] entry : ((short[][][]) GameDriver.get("statLists"))[1]) {
            if (entry[0] > 0) {
                assertEquals("assists: half a striker's goals", ((entry[1] >> 8) + 1) / 2, entry[0]);
            }
        }
        // a league's other group: its slot 5 (21) is not the player's and leads the ratings' picks
        GameDriver.set("competition", 3);
        GameDriver.set("focusSlot", 1);
        // Slot 21 is the second group's slot 5 (16 + 5); its 120 goals must put it first in list
        // 2.
        stats(21)[7] = 120;
        GameDriver.call("buildStatLists", new Class[0], new Object[0]);
        assertEquals(5, ((short[][][]) GameDriver.get("statLists"))[2][0][1] >> 8 & 0xFF);
    }

    @Test
    public void gANeverPlayedCompetitionOffersNoContinueAfterASavedOne() throws Exception {
        // the two-legged cup (competition 2) has its saved state from test d; the first cup has none
        keys(DOWN, DOWN, FIRE, FIRE, DOWN, DOWN, FIRE);
        assertEquals(110, GameCanvas.keyCode);
        assertTrue((Boolean) GameDriver.get("hasSavedProgress"));
        keys(BACK);
        // UP until the first entry, the first cup, which was never saved and goes straight on to
        // 102.
        while (i("focusSlot") > 0) {
            keys(GameDriver.UP);
        }
        keys(FIRE);
        assertEquals(0, i("competition"));
        assertFalse((Boolean) GameDriver.get("hasSavedProgress"));
        keys(FIRE);
        assertEquals("new goes straight on", 102, GameCanvas.keyCode);
    }

    @Test
    public void hThePlayersMatchCountsItsGoalsInTheTable() throws Exception {
        // competition 1: the player's slot is its team, the first of its group (listed first)
        RecordStore.deleteRecordStore("cl_sav1");
        newCompetition(0, 1);
        int me = selected()[0];
        int rival = nextFixture();
        keys(FIRE);
        // A 0-2 loss gives the player 0 goals and the rival 2.
        play(0, 2);
        assertArrayEquals(new byte[] {0, 2}, new byte[] {stats(me)[7], stats(rival)[7]});
        keys(FIRE);
        rival = nextFixture();
        // The second rival's earlier goals are read first so its one goal in the 3-1 loss is
        // checked as an increase.
        int before = stats(rival)[7];
        keys(FIRE);
        play(3, 1);
        assertArrayEquals(new byte[] {3, (byte) (before + 1)}, new byte[] {stats(me)[7], stats(rival)[7]});
    }

    @Test
    public void iATwoLeggedTieGoesToTheSideAheadOverItsTwoLegs() throws Exception {
        RecordStore.deleteRecordStore("cl_sav2");
        newCompetition(0, 2);
        // Six 2-0 wins reach level 3, the first two-legged round.
        for (int m = 0; m < 6; m++) {
            nextFixture();
            keys(FIRE);
            play(2, 0);
            keys(FIRE);
        }
        assertEquals(3, i("level"));
        byte[][] legs = new byte[2][];
        for (int leg = 0; leg < 2; leg++) {
            nextFixture();
            keys(FIRE);
            play(1, 0);
            // Cloned because the fixtures array is refilled for the next leg.
            legs[leg] = bytes("fixtures").clone();
            keys(FIRE);
        }
        // each tie of the round (slots a, b, their goals) against who is in the next round
        byte[] cells = bytes("bracketSlots");
        int decided = 0;
        for (int t = 0; t < 8; t++) {
            int a = legs[0][t * 4], b = legs[0][t * 4 + 1];
            // A tie's lead sums byte 2 minus byte 3 of entry t over both legs; 1-0 then 0-2 gives
            // -1, so side b goes through to cell 16 + t. Level ties are skipped, and at least one
            // tie must be decided.
            int lead = legs[0][t * 4 + 2] - legs[0][t * 4 + 3] + legs[1][t * 4 + 2] - legs[1][t * 4 + 3];
            if (lead != 0) {
                assertEquals(lead > 0 ? a : b, cells[16 + t]);
                decided++;
            }
        }
        assertTrue(decided > 0);
    }

    /** From the fixtures (116) through the kits and tactics the match loads and kicks off. */
    static void kickOff() {
        // Three FIREs through kits and tactics must reach state 10 within 300 frames; FIRE then
        // must reach state 4 within 20.
        keys(FIRE, FIRE, FIRE);
        assertTrue(GameDriver.runToState(10, 300));
        GameDriver.frames(4);
        keys(FIRE);
        assertTrue(GameDriver.runToState(4, 20));
    }

    @Test
    public void jThePlayerListedSecondSteersSideZeroAndItsResultCounts() throws Exception {
        // the team of the picker's second cell: not the first of its group, so listed second once
        RecordStore.deleteRecordStore("cl_sav1");
        // The first cup's picker (103); RIGHT picks its second cell, so the player is not first in
        // its group.
        keys(DOWN, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, FIRE);
        assertEquals(103, GameCanvas.keyCode);
        keys(GameDriver.RIGHT, FIRE, FIRE);
        int me = selected()[0];
        while (true) {
            int rival = nextFixture();
            // Fixtures where flip is set are played to 0-0 and skipped, until the player's match
            // without flip.
            if (!(Boolean) GameDriver.get("flip")) {
                kickOff();
                assertEquals(0, GameState.userTeamId);
                assertEquals(GameState.homeTeam, Unit.controlledUnit.team);
                assertEquals("the side listed first kicks off", 1, GameState.currentSide);
                int points = stats(me)[1];
                play(3, 0);
                assertEquals(points + 3, stats(me)[1]);
                // A 3-0 win gives 3 points, goal difference 3 and 3 goals; the rival's goal
                // difference is -3.
                assertArrayEquals(new byte[] {3, 3, -3}, new byte[] {stats(me)[6], stats(me)[7], stats(rival)[6]});
                return;
            }
            keys(FIRE);
            play(0, 0);
            keys(FIRE);
        }
    }
}
