/*
 * Drives a running game through the Phone test helpers to check its sound players. The first test
 * opens level play, closes the tech team panel, then pauses and resumes the midlet and checks the
 * game state, the player states and the pause time. The second test works on a fresh SoundManager:
 * starting the grenade stops both gun players, and start and stop calls do nothing once soundOn is
 * false. The third test checks that the star key's sound choice is written to save slot 1 and read
 * by the next canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SoundPauseTest {

    @Test
    public void pauseAndResumeKeepTheRunningLevel() throws Exception {
        // State 1 must be reached before FIRE is pressed, and state 2 must follow before the panel
        // is waited for; each loop below gives up after 40 sleeps of 50 ms, two seconds.
        GameCanvas game = Phone.start();
        Phone.waitFor(game, 1);
        Phone.press(game, Canvas.FIRE);
        Phone.waitFor(game, 2);
        for (int i = 0; i < 40 && !game.techTeam.isActive(); i++) {
            Thread.sleep(50);
        }
        // The pound key closes the open panel, so the next loop waits for isActive to turn false.
        game.keyPressed(Canvas.KEY_POUND);
        for (int i = 0; i < 40 && game.techTeam.isActive(); i++) {
            Thread.sleep(50);
        }
        // The player is taken before the pause so that the same object's state is checked on both
        // sides of it.
        Player music = game.soundManager.musicPlayer;
        assertEquals(Player.STARTED, music.getState());
        // the frame rate in its box at the top right
        assertEquals(0xE0E0E0, Phone.pixel(Phone.paint(game), game.getWidth() - 4, 3));

        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        // The 600 ms slept here is the lower bound that totalPauseTime is checked against after
        // the resume.
        Thread.sleep(600);
        assertEquals(-1, game.gameState);
        // PREFETCHED is the state a stopped player returns to from STARTED, so pausing stops the
        // players without closing them.
        assertEquals(Player.PREFETCHED, music.getState());
        assertEquals(Player.PREFETCHED, game.soundManager.gunPlayer.getState());

        access.startApp();
        Thread.sleep(300);
        // Resuming brings back state 2, the state held before the pause, rather than some new
        // state.
        assertEquals(2, game.gameState);
        assertEquals(Player.STARTED, music.getState());
        assertTrue(game.scoreScreen.totalPauseTime >= 600);
    }

    @Test
    public void playersFollowTheSoundSwitchAndTheGrenadeCutsOffTheGuns() throws Exception {
        SoundManager sound = Phone.fresh().soundManager;
        // the silent first run of the grenade is over before the sound is turned up
        assertEquals(Player.PREFETCHED, sound.grenadePlayer.getState());
        sound.startPlayer(sound.gunPlayer);
        sound.startPlayer(sound.enemyGunPlayer);
        assertEquals(Player.STARTED, sound.gunPlayer.getState());
        assertEquals(Player.STARTED, sound.enemyGunPlayer.getState());
        sound.startPlayer(sound.grenadePlayer);
        assertEquals(Player.PREFETCHED, sound.gunPlayer.getState());
        assertEquals(Player.PREFETCHED, sound.enemyGunPlayer.getState());
        assertEquals(Player.STARTED, sound.grenadePlayer.getState());

        // With sound off, both calls below leave their players as they were: the grenade keeps
        // playing and the gun stays stopped.
        sound.soundOn = false;
        sound.stopPlayer(sound.grenadePlayer);
        sound.startPlayer(sound.gunPlayer);
        assertEquals(Player.STARTED, sound.grenadePlayer.getState());
        assertEquals(Player.PREFETCHED, sound.gunPlayer.getState());
    }

    @Test
    public void starKeepsTheSoundChoiceForTheNextStart() throws Exception {
        GameCanvas game = Phone.fresh();
        game.keyPressed(Canvas.KEY_STAR);
        assertFalse(game.soundManager.soundOn);
        assertFalse(game.soundEnabled);
        assertEquals(0, game.saveData.getValue(1));

        // A second fresh canvas reads slot 1 back, so it starts silent; a second star press turns
        // sound on and writes 1.
        GameCanvas next = Phone.fresh();
        assertFalse(next.soundManager.soundOn);
        next.keyPressed(Canvas.KEY_STAR);
        assertTrue(next.soundManager.soundOn);
        assertEquals(1, next.saveData.getValue(1));
    }
}
