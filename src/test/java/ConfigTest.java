/*
 * Checks ConfigParser's line syntax and escape handling, and how GameConfig.loadGlobals reads
 * resource files. The parser is fed in-memory text, and the globals are read from classpath
 * resources.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ConfigTest {

    /**
     * Encodes the text as UTF-8 and feeds it through the same load(InputStream) call that
     * GameCanvas uses for level files.
     */
    private static ConfigParser parse(String text) throws Exception {
        ConfigParser p = new ConfigParser();
        p.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
        return p;
    }

    @Test
    public void parserSkipsCommentsAndBlankLinesAndSplitsAtEachSeparator() throws Exception {
        // Both comment lines are skipped, the one after a tab too. The blank line is skipped.
        // Separators are =, : and tab, with tabs around them trimmed. The second a replaces the
        // first, which leaves 5 keys: a, b, c, d and "Sound ".
        ConfigParser p = parse("# a comment\n\t# another=1\n\na=1\r\nb:2\nc\t3\nd\t=\t4\nSound = 1\na=5");
        assertEquals(5, p.size());
        assertEquals("5", p.getProperty("a", null));
        assertEquals("2", p.getProperty("b", null));
        assertEquals("3", p.getProperty("c", null));
        assertEquals("4", p.getProperty("d", null));
        // a plain space is no separator
        assertEquals(" 1", p.getProperty("Sound ", null));
        assertNull(p.getProperty("Sound", null));
        assertEquals("x", p.getProperty("#", "x"));
    }

    @Test
    public void parserTurnsEscapesIntoCharacters() throws Exception {
        // \= and \: keep their characters inside the key; \t, \n, \r and \\ become the control
        // character or backslash, and an unknown \q becomes a plain q.
        ConfigParser p = parse("k\\=e\\:y=a\\tb\\nc\\rd\\\\e\\q");
        assertEquals("a\tb\nc\rd\\eq", p.getProperty("k=e:y", null));
    }

    @Test
    public void absentKeysAndBadValuesTakeDefaults() {
        GameConfig.init();
        GameConfig.loadGlobals("/globals.txt");
        assertEquals(20f, GameConfig.cameraTilt, 0);
        assertEquals(10, GameConfig.yariDamage);
        assertEquals(1, GameConfig.sound);

        // This second load runs without init, so it reads over the values the first file set.
        GameConfig.loadGlobals("/badGlobals.txt");
        assertEquals(80f, GameConfig.distanceToCamMax, 0);
        assertEquals(9f, GameConfig.laraGunDistance, 0);
        // the bad value takes its default, and the settings after it still load
        assertEquals(10, GameConfig.laraGunDamage);
        assertEquals(99, GameConfig.yariDamage);
        assertEquals(0, GameConfig.sound);
    }
}
