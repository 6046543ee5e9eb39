/*
 * Checks the game at startup: the state it reaches, the settings read from globals.txt, and the
 * ten slots of the save record. It also checks the error screen shown when the logo image is
 * missing, the fill of the loading bar for a percent within a range, and that values written
 * through one SaveData are read by a new SaveData.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsIntoTheIntroSceneWithSettingsAndSaveRecord() throws Exception {
        GameCanvas game = Phone.start();
        Phone.waitFor(game, 1);
        assertEquals(1, game.gameState);
        // globals.txt sets these away from GameConfig's defaults
        assertEquals(6f, GameConfig.laraGunDistance, 0);
        assertEquals(1, GameConfig.sound);
        // Slots 1 to 3 hold the sound, vibration and tech team settings; the other slots hold -1
        // or 0 on a new record.
        int[] defaults = {-1, GameConfig.sound, GameConfig.vibration, GameConfig.techTeam, -1, 0, 0, 0, -1, -1};
        for (int i = 0; i < defaults.length; i++) {
            // The slot number in the message shows which slot failed.
            assertEquals("slot " + i, defaults[i], game.saveData.getValue(i));
        }
        assertTrue(game.soundManager.soundOn);
    }

    @Test
    public void aMissingLogoShowsTheErrorScreen() throws Exception {
        GameCanvas game = Phone.fresh();
        game.logoImagePath = "/missing.png";
        // showLogoImage is static and shared by every canvas, so it is set back to false right
        // after the load to keep it out of other tests.
        GameCanvas.showLogoImage = true;
        new LoadingScreen(game).loadMemory();
        GameCanvas.showLogoImage = false;
        assertEquals(4, game.gameState);
        assertEquals("Ldg Error", GameCanvas.lastError);
        assertTrue(GameCanvas.lastErrorDetail.length() > 0);
        Image screen = Phone.paint(game);
        // the first glyph of each line, on black
        assertEquals(0xE0E0E0, Phone.pixel(screen, 3, 3));
        assertEquals(0xE0E0E0, Phone.pixel(screen, 3, 4 + 9 + 1));
        // Row 30 is black, so the error text takes no more than the two lines checked above.
        assertEquals(0, Phone.pixel(screen, 3, 30));
    }

    @Test
    public void theBarFillsItsShareOfTheRange() throws Exception {
        GameCanvas game = Phone.fresh();
        LoadingScreen loading = new LoadingScreen(game);
        loading.loadMemory();
        loading.setRange(20, 60);
        loading.setPercent(50);
        Image screen = Phone.paint(game);
        loading.draw(screen.getGraphics());
        // This row is one pixel below the bar's top edge at 93% of the screen height, inside the
        // fill.
        int y = (int) (game.getHeight() * .93f) + 1;
        int red = 0;
        for (int x = 0; x < game.getWidth(); x++) {
            if (Phone.pixel(screen, x, y) == 0xA41A00) {
                red++;
            }
        }
        // 50% of 20..60 is 40: 40% of the bar's inner width
        assertEquals((int) ((game.getWidth() * .8f - 2) * 0.4f), red);
    }

    @Test
    public void savedValuesStayForTheNextSaveData() throws Exception {
        GameCanvas game = Phone.fresh();
        game.saveData.setValue(9, 42);
        // A new SaveData reads the value back, so setValue stores it rather than only holding it
        // in the instance.
        assertEquals(42, new SaveData(game).getValue(9));
        // a new SaveData that writes before it reads keeps the other values
        new SaveData(game).setValue(8, 5);
        assertEquals(42, game.saveData.getValue(9));
        // Slots 8 and 9 go back to -1, the defaults the start test expects.
        game.saveData.setValue(8, -1);
        game.saveData.setValue(9, -1);
        // Slot 10 lies past the ten slots checked at startup and still reads -1.
        assertEquals(-1, new SaveData(game).getValue(10));
    }
}
