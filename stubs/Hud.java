/*
 * Queries all return true; only commands 25 and 26 count as handled; drawing fills black.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the embedded sub-application that main-menu entries 4 and 5 open (menu screen 132).
 * Its own content is not part of this code: this plain replacement shows both entries, paints a
 * plain screen and hands control back to the game on select or back.
 */
public final class Hud {
    // command codes the game sends: 25 select, 26 back
    private static final int SELECT = 25;
    private static final int BACK = 26;

    public static boolean isFirstEnabled() {
        return true;
    }

    public static boolean isSecondEnabled() {
        return true;
    }

    public static boolean isFirstActive() {
        return true;
    }

    public static boolean isSecondActive() {
        return true;
    }

    public static boolean handleCommand(int command) {
        return command == SELECT || command == BACK;
    }

    public static void drawHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }
}
