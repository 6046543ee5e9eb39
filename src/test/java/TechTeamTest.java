/*
 * Tests TechTeam, the panel of tabs and phrases shown over a level. Helpers open a level 1 start
 * tab, wait until the panel has slid fully in, and run frames until it closes. The tests check the
 * drawn colors for each speaker, paging with FIRE, and the tabs, phrase counts and speakers read
 * from the level file. They also check the pound key skipping a tab, the final tab showing once,
 * where advance resumes within a phrase, and the 0 key switching language so that only the texts
 * change.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TechTeamTest {
    /**
     * Background colors read at pixel (1,1) for the two speakers, and the color of drawn glyphs.
     */
    private static final int BRIEFING = 0x506070, ALISTER = 0x705040, GLYPH = 0xE0E0E0;

    /** A new level 1 with its start tab open. */
    private static GameCanvas opened() throws Exception {
        GameCanvas game = Phone.fresh();
        Phone.press(game, Canvas.FIRE);
        // Frames keep running while the state stays 0, then the start tab opened by FIRE is waited
        // for.
        Phone.framesWhile(game, 0);
        open(game);
        return game;
    }

    private static Image open(GameCanvas game) throws Exception {
        Image screen = Phone.frame(game);
        // the text is laid out once the panel stands still
        for (int i = 0; i < 20 && game.techTeam.slideOffset != 60; i++) {
            screen = Phone.frame(game);
        }
        assertTrue(game.techTeam.isActive());
        return screen;
    }

    private static void close(GameCanvas game) throws Exception {
        for (int i = 0; i < 20 && game.techTeam.isActive(); i++) {
            Phone.frame(game);
        }
        assertFalse(game.techTeam.isActive());
    }

    @Test
    public void theStartTabIsDrawnPagedByFireAndLeaves() throws Exception {
        GameCanvas game = opened();
        TechTeam team = game.techTeam;
        Image screen = Phone.paint(game);
        assertEquals(BRIEFING, Phone.pixel(screen, 1, 1));
        assertEquals(GLYPH, Phone.pixel(screen, 43, 5));

        int pages = 0;
        // Each FIRE press shows one page; phrase 0 takes at least two presses, so it fills more
        // than one page.
        for (; pages < 10 && team.currentPhrase == 0; pages++) {
            Phone.press(game, Canvas.FIRE);
            screen = Phone.frame(game);
        }
        assertTrue(pages >= 2);
        // phraseSpeakers gives phrase 1 speaker 1, so the background switches from the briefing
        // color to the ALISTER color.
        assertEquals(ALISTER, Phone.pixel(screen, 1, 1));
        Phone.press(game, Canvas.FIRE);
        close(game);
        // play goes on
        Phone.press(game, Canvas.RIGHT);
        // One RIGHT press moves playerZ by 0.5, so input reaches play once the panel has closed.
        assertEquals(0.5f, game.playerZ, 0);
    }

    @Test
    public void theFileGivesEachLevelItsTabsPhrasesAndSpeakers() throws Exception {
        GameCanvas game = Phone.fresh();
        TechTeam team = new TechTeam(game, game.font, "/techteam.png", "/alister.png", 1);
        // Level 1 has three tabs holding 2, 1 and 1 phrases, four in all, with one speaker entry
        // for each phrase.
        assertArrayEquals(new int[] {1, 2, 3}, (int[]) Phone.field(team, "tabTypes"));
        assertArrayEquals(new int[] {2, 1, 1}, (int[]) Phone.field(team, "phraseCounts"));
        assertArrayEquals(new int[] {0, 1, 1, 0}, (int[]) Phone.field(team, "phraseSpeakers"));
        // Phrase 3 is the first phrase of the third tab, since the first two tabs hold 2 + 1
        // phrases.
        assertEquals("Well done. The first gate is open.", ((String[]) Phone.field(team, "phrases"))[3]);
        // made outside a level start, no tab shows
        Phone.paint(game);
        assertFalse(team.isActive());

        team = new TechTeam(game, game.font, "/techteam.png", "/alister.png", 3);
        // Level 3 has one phrase per tab, so phrase 2 is the third tab's only phrase.
        assertArrayEquals(new int[] {1, 1, 1}, (int[]) Phone.field(team, "phraseCounts"));
        assertEquals("The relic is mine.", ((String[]) Phone.field(team, "phrases"))[2]);
    }

    @Test
    public void tabsCoverTheirPhrasesAndTheFinalTabShowsOnce() throws Exception {
        GameCanvas game = opened();
        TechTeam team = game.techTeam;
        game.keyPressed(Canvas.KEY_POUND);
        // Pound skips the rest of tab 0, which holds phrases 0 and 1, so the index moves to 2.
        assertEquals(2, team.currentPhrase);
        close(game);

        team.startTab(1);
        // Tab 1 starts after the two phrases of tab 0.
        assertEquals(2, team.currentPhrase);
        open(game);
        Phone.press(game, Canvas.FIRE);
        assertEquals(3, team.currentPhrase);
        close(game);

        team.startFinalTab();
        assertEquals(3, team.currentPhrase);
        open(game);
        game.keyPressed(Canvas.KEY_POUND);
        close(game);
        team.startFinalTab();
        // A second startFinalTab, after the final tab has been shown, leaves the index at 4, past
        // the last phrase, and the next frame shows no panel.
        assertEquals(4, team.currentPhrase);
        Phone.frame(game);
        assertFalse(team.isActive());
    }

    @Test
    public void advanceResumesAtTheFirstLineThatDidNotFit() throws Exception {
        GameCanvas game = opened();
        TechTeam team = game.techTeam;
        String phrase = ((String[]) Phone.field(team, "phrases"))[0];
        team.advance();
        int next = team.resumeIndex;
        assertTrue(next > 0);
        // The resume point is the first character after a space, so a page never starts inside a
        // word or on a space.
        assertEquals(' ', phrase.charAt(next - 1));
        assertTrue(phrase.charAt(next) != ' ');
        assertEquals(0, team.currentPhrase);

        // A frame runs between advances so the next page is laid out before advance measures it.
        Phone.frame(game);
        team.advance();
        assertTrue(team.resumeIndex > next);
        // the last page finished, the next phrase starts at its beginning
        for (int i = 0; i < 5 && team.currentPhrase == 0; i++) {
            Phone.frame(game);
            team.advance();
        }
        assertEquals(1, team.currentPhrase);
        assertEquals(0, team.resumeIndex);
        // a word wider than the text area breaks where the width runs out
        assertEquals(5, team.findLineBreak(0, "aaaaaaaaaa bb", 30));
    }

    @Test
    public void zeroSwitchesLanguageAndOnlyTheTextsChange() throws Exception {
        GameCanvas game = opened();
        TechTeam team = game.techTeam;
        game.keyPressed(Canvas.KEY_NUM0);
        assertEquals(1, game.languageIndex);
        assertEquals(1, game.csvTextColumn);
        // The array is fetched once; the check after switching back reads the same array, so the
        // texts are replaced in place.
        String[] phrases = (String[]) Phone.field(team, "phrases");
        assertTrue(phrases[0].startsWith("Bienvenue au temple."));
        assertEquals("Bien joué. La première porte est ouverte.", phrases[3]);
        assertArrayEquals(new int[] {2, 1, 1}, (int[]) Phone.field(team, "phraseCounts"));
        assertArrayEquals(new int[] {0, 1, 1, 0}, (int[]) Phone.field(team, "phraseSpeakers"));
        // Switching language keeps the current phrase.
        assertEquals(0, team.currentPhrase);

        game.keyPressed(Canvas.KEY_NUM0);
        assertEquals(0, game.csvTextColumn);
        assertTrue(phrases[0].startsWith("Welcome to the temple."));
    }
}
