/*
 * Launches the game through the emulator's headless launcher without GameDriver, so the real loop
 * runs, and checks that the current displayable is the GameCanvas and that the loop has painted at
 * least two frames in state 1.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class MidletStartTest {
    @Test
    public void startAppShowsTheCanvasAndRunsItsLoopInStateOne() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
                "--appclassloader", "system", "--propertiesjad", "football.jad", "GloftRF24"});
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for at most ten seconds; if the count never reaches 2, the assertion
        // below fails with its message.
        while (GameCanvas.frameCounter < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertSame(GameCanvas.class, Display.getDisplay(GloftRF24.instance).getCurrent().getClass());
        assertTrue("the loop paints state 1", GameCanvas.mode == 1 && GameCanvas.frameCounter >= 2);
    }
}
