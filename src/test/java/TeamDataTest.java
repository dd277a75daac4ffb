/*
 * Checks the team data the game reads from "/teams" and the text table, as MakeResources writes
 * them. One start in @BeforeClass serves every test, so all share one game. Fields a test changes,
 * such as teamIds and selected, stay changed for the tests after it, so competitionFormat is put
 * back to 0 by hand. Fields and methods are reached by name through GameDriver.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TeamDataTest {
    @BeforeClass
    public static void startToTheSoundPrompt() throws Exception {
        GameDriver.start();
        // through state 5, whose step 7 (restoreTeamNames) makes the team names available
        assertTrue(GameDriver.runToState(9, 400));
    }

    private static String[] texts() {
        // The text table as loaded; team t's name is entry 492 + t.
        return (String[]) GameDriver.get("textTable");
    }

    @Test
    public void theTeamPickerLoadsTheTeamUnderItsCursorIntoSideZero() throws Exception {
        // Opening screen 103 loads the team under selected[0] into side 0.
        GameDriver.call("changeMode", new Class[] {int.class}, new Object[] {103});
        int team = ((int[]) GameDriver.get("selected"))[0];
        // Every team record is alike, so the expected values are MakeResources' constants:
        // TEAM_STAT 2, TEAM_STYLE 5 at team byte 7, kit colour 0, players named 1 to 16.
        assertEquals(texts()[492 + team], ((String[]) GameDriver.get("sideTeamNames"))[0]);
        assertEquals("4-4-2", ((String[]) GameDriver.get("formationNames"))[0]);
        String[] players = ((String[][]) GameDriver.get("playerNames"))[0];
        assertEquals("1", players[0]);
        assertEquals("16", players[15]);
        byte[] stats = ((byte[][]) GameDriver.get("teamAttributes"))[0];
        assertEquals(2, stats[0]);
        assertEquals(5, stats[7]);
        assertEquals(0, ((byte[]) GameDriver.get("kitColors"))[0]);
        byte[] records = (byte[]) GameDriver.get("playerStats");
        // the second keeper on the bench (record 11: position bits 0) and a forward (record 10)
        assertEquals(0, records[11 * 13 + 7]);
        // Records are 13 bytes each. Byte 7 of record 10 is 1 << (3 - 1) = 4 for role 3, and byte
        // 2 is the stat 2.
        assertEquals(4, records[10 * 13 + 7]);
        assertEquals(2, records[10 * 13 + 2]);
        assertEquals(0, GameState.homeTeam.units[0].role);
        assertEquals(3, GameState.homeTeam.units[10].role);
        // Squad member 10 stands at gridX 7 and the keeper at -13, so the forward is further from
        // his own goal.
        assertTrue(GameState.homeTeam.units[10].gridX > GameState.homeTeam.units[0].gridX);
    }

    @Test
    public void thePreMatchScreenGivesTheSecondSideItsOtherKitWhenTheKitsClash() throws Exception {
        // With format 1, selected 0 and 1 point to the slots holding teams 3 and 60.
        GameDriver.set("competitionFormat", 1);
        byte[] slots = (byte[]) GameDriver.get("teamIds");
        slots[0] = 3;
        slots[1] = 60;
        int[] selected = (int[]) GameDriver.get("selected");
        selected[0] = 0;
        selected[1] = 1;
        GameDriver.call("changeMode", new Class[] {int.class}, new Object[] {104});
        // Put back right after the call, so later tests run with format 0.
        GameDriver.set("competitionFormat", 0);
        byte[] kits = (byte[]) GameDriver.get("kitColors");
        // All team records carry the same kit colours {0, 1}, so the sides clash here and side 1
        // switches to its kit 1.
        assertNotEquals(kits[0], kits[1]);
        assertEquals(1, GameDriver.get("kitChoice"));
        assertEquals(texts()[492 + 60], ((String[]) GameDriver.get("sideTeamNames"))[1]);
    }

    @Test
    public void theNamesTableHoldsEveryTeamAndTheVersion() {
        String[] names = (String[]) GameDriver.get("teamNames");
        assertEquals(texts()[492], names[0]);
        assertEquals(texts()[492 + 91], names[91]);
        // Entry 92 lies past the 92 team names, yet it must be filled too.
        assertNotNull(names[92]);
    }

    @Test
    public void competitionListsNameTheTeamsOfTheSlotsAndTheirPlayers() throws Exception {
        byte[] slots = (byte[]) GameDriver.get("teamIds");
        slots[2] = 7;
        // -1 marks an empty slot, which gets a null name.
        slots[3] = -1;
        GameDriver.call("buildSlotNames", new Class[0], new Object[0]);
        String[] slotNames = (String[]) GameDriver.get("slotTeamNames");
        assertEquals(texts()[492 + 7], slotNames[2]);
        assertEquals(null, slotNames[3]);
        // the players' names come from the team's record: squad member 10 is the 11th name
        assertEquals("11", GameDriver.call("readUnitName", new Class[] {int.class, int.class}, new Object[] {7, 10}));
        assertEquals("1", GameDriver.call("readUnitName", new Class[] {int.class, int.class}, new Object[] {7, 0}));
    }
}
