/*
 * Tests BitmapFont and CutScene text handling. A helper draws a string at (100,50) on a black 200
 * by 100 image and returns the bounding box of the lit pixels, which the tests compare for each
 * anchor. Other tests check the character widths read from files, including files whose last line
 * has no line end, the CSV row and language column a cut scene takes, and where CutScene breaks
 * lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTest {

    /** Left, top, right and bottom of the glyph pixels drawn on a black image. */
    private static int[] drawn(GameCanvas game, String text, int anchor) {
        Image image = Image.createImage(200, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 100);
        game.font.drawString(g, text, 100, 50, anchor);
        // The box starts inverted, so a string that draws nothing returns {200, 100, -1, -1}.
        int[] box = {200, 100, -1, -1};
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                if (Phone.pixel(image, x, y) != 0) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    @Test
    public void fontReadsItsWidthsAndPlacesTextByItsAnchor() throws Exception {
        GameCanvas game = Phone.fresh();
        BitmapFont font = game.font;
        assertEquals(6, font.getCharWidth('A'));
        assertEquals(5, font.getCharWidth('b'));
        assertEquals(4, font.getCharWidth('!'));
        assertEquals(6, font.getCharWidth(' '));
        assertEquals(5, font.getCharWidth('é'));
        // A width of 0 is what a character without a width entry reports.
        assertEquals(0, font.getCharWidth('~'));
        assertEquals(9, new BitmapFont(2).getCharWidth('A'));
        // The string width is the sum of the glyph widths, 6 + 5.
        assertEquals(11, font.getStringWidth("Ab"));

        // each glyph is a box one pixel short of its width and height
        assertEquals("[100, 50, 109, 57]", java.util.Arrays.toString(drawn(game, "Ab", Graphics.LEFT | Graphics.TOP)));
        // With RIGHT the text ends at x 100, so it starts at 100 - 11 = 89.
        assertEquals("[89, 50, 98, 57]", java.util.Arrays.toString(drawn(game, "Ab", Graphics.RIGHT | Graphics.TOP)));
        // HCENTER starts at 100 - 11 / 2 = 95; with BOTTOM the glyphs end two pixels above y 50.
        assertEquals("[95, 41, 104, 48]", java.util.Arrays.toString(drawn(game, "Ab", Graphics.HCENTER | Graphics.BOTTOM)));
        // An anchor of 0 places the glyph like LEFT and TOP.
        assertEquals("[100, 50, 103, 57]", java.util.Arrays.toString(drawn(game, "é", 0)));
    }

    /**
     * The timeout turns a read that never reaches the end of the file into a test failure instead
     * of a hang.
     */
    @Test(timeout = 30000)
    public void widthFilesWhoseLastLineHasNoLineEndAreReadToTheEnd() throws Exception {
        BitmapFont font = Phone.fresh().font;
        String[][] reads = {{"readWidths", "/widthsNoEnd.txt"}, {"readExtraWidths", "/extraWidthsNoEnd.txt"}};
        for (int i = 0; i < reads.length; i++) {
            // Both readers are private, so reflection calls them with the two test files.
            Method read = BitmapFont.class.getDeclaredMethod(reads[i][0], String.class);
            read.setAccessible(true);
            read.invoke(font, reads[i][1]);
        }
        assertEquals(7, font.getCharWidth('z'));
        assertEquals(7, font.getCharWidth((char) 339));
    }

    @Test
    public void cutSceneTakesItsRowAndTheLanguageColumn() throws Exception {
        GameCanvas game = Phone.fresh();
        CutScene scene = new CutScene(game, game.font);
        scene.loadScene(2);
        assertTrue(Phone.field(scene, "text").toString().startsWith("The hall is open"));
        // Column 1 of the CSV holds the other language's text for the same rows.
        game.csvTextColumn = 1;
        scene.loadScene(1);
        assertTrue(Phone.field(scene, "text").toString().startsWith("Au cœur des montagnes"));
    }

    @Test
    public void cutSceneBreaksLinesAtSpacesAndNewLines() throws Exception {
        GameCanvas game = Phone.fresh();
        CutScene scene = new CutScene(game, game.font);
        // 4 letters and a space reach 26 pixels, the next letter passes 30
        assertEquals(4, scene.findLineBreak(0, new StringBuffer("aaaa bbbb cccc"), 30));
        // A newline forces a break, and the result is the index just after it.
        assertEquals(3, scene.findLineBreak(0, new StringBuffer("aa\nbb"), 100));
        // When the rest of the text fits, the break is at its end, index 9.
        assertEquals(9, scene.findLineBreak(5, new StringBuffer("aaaa bbbb"), 100));
        // a word wider than the line breaks where the width runs out
        assertEquals(5, scene.findLineBreak(0, new StringBuffer("aaaaaaaaaa bb"), 30));
    }
}
