import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TRL in MicroEmulator's Headless once a test JVM, as the phone does, and makes new games
 * on it that the tests step frame by frame.
 */
public class Phone {
    static TRL midlet;
    static Image screen;

    /** The game that TRL started, running on its own thread. */
    static synchronized GameCanvas start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "TRL"});
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(50);
            }
            midlet = (TRL) MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
                Thread.sleep(50);
            }
        }
        return (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to ten seconds for the running game to reach a state. */
    static void waitFor(GameCanvas game, int state) throws Exception {
        for (int i = 0; i < 200 && game.gameState != state; i++) {
            Thread.sleep(50);
        }
    }

    /** A new game on the started phone, loaded frame by frame up to its intro scene. */
    static GameCanvas fresh() throws Exception {
        GameCanvas started = start();
        for (int i = 0; i < 200 && started.gameState == 0; i++) {
            Thread.sleep(50);
        }
        midlet.bRunning = false;
        GameCanvas game = new GameCanvas(midlet, 20);
        framesWhile(game, 0);
        return game;
    }

    /** A new game in level 1, its start tab skipped. */
    static GameCanvas inLevel() throws Exception {
        GameCanvas game = fresh();
        press(game, Canvas.FIRE);
        framesWhile(game, 0);
        skipPanel(game);
        return game;
    }

    /** Lets the Tech Team panel slide in, then skips it with # and lets it slide out. */
    static void skipPanel(GameCanvas game) throws Exception {
        frame(game);
        game.keyPressed(Canvas.KEY_POUND);
        for (int i = 0; i < 40 && game.techTeam.isActive(); i++) {
            frame(game);
        }
    }

    /** One frame of 50 ms: update, then paint into the returned screen. */
    static Image frame(GameCanvas game) throws Exception {
        Thread.sleep(50);
        game.update(System.currentTimeMillis());
        return paint(game);
    }

    static void framesWhile(GameCanvas game, int state) throws Exception {
        for (int i = 0; i < 100 && game.gameState == state; i++) {
            frame(game);
        }
    }

    static Image paint(GameCanvas game) {
        if (screen == null) {
            screen = Image.createImage(game.getWidth(), game.getHeight());
        }
        game.paint(screen.getGraphics());
        return screen;
    }

    static void press(GameCanvas game, int action) {
        game.keyPressed(game.getKeyCode(action));
    }

    /** The colour of a pixel of an image, without alpha. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** A private field of the game's own classes, read where no member shows it. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
