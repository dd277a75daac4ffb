/*
 * Entry MIDlet of the game: startApp builds the single GameCanvas once, makes it current and
 * starts its loop on a new thread, and later lifecycle calls go to that canvas as showNotify on
 * resume and hideNotify on pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It creates the one GameCanvas, shows it and runs its game loop
 * on a thread of its own; the loop ends the MIDlet through destroyApp when it leaves.
 */
public final class GloftRF24 extends MIDlet {
    /**
     * Static and set in the constructor, so any code can reach the running MIDlet once the phone
     * has constructed it.
     */
    public static GloftRF24 instance;
    private static GameCanvas canvas;

    public GloftRF24() {
        instance = this;
    }

    protected void startApp() {
        // The phone calls startApp again when it resumes the MIDlet: the canvas and its loop are
        // made once only, and a resume runs the game's own resume (showNotify).
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        // the game's own pause: the loop stops, a match opens its in-match menu
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        // Only reports the end to the phone; nothing here stops the canvas or its thread.
        notifyDestroyed();
    }
}
