import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Node;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Level 1 holds, in this order: a guard at Z 8 facing the player, a crouching guard at 14, a kind
 * 99 at 18 and a kind 100 at 24 with their backs to him, and an inert object at -3; a wall from
 * -6 to -5, a barrel from 11 to 11.5 up to height 1, and a slope rising from height 0 at 26 to 3
 * at 29.
 */
public class LevelTest {

    private static void walk(GameCanvas game, int action, int steps) {
        for (int i = 0; i < steps; i++) {
            Phone.press(game, action);
        }
    }

    /** Fires the player's first shot and lets it fly until it stops. */
    private static void shoot(GameCanvas game) throws Exception {
        Phone.press(game, Canvas.FIRE);
        for (int i = 0; i < 100 && game.hazards[0].isActive(); i++) {
            Phone.frame(game);
        }
    }

    /** A new level 1 with the player put at z, the tab that starts there skipped. */
    private static GameCanvas at(float z) throws Exception {
        GameCanvas game = Phone.inLevel();
        game.playerZ = z;
        Phone.skipPanel(game);
        return game;
    }

    private static void crouch(GameCanvas game, boolean down) throws Exception {
        int code = game.getKeyCode(Canvas.DOWN);
        if (down) {
            game.keyPressed(code);
        } else {
            game.keyReleased(code);
        }
        assertEquals(down ? 22 : 23, game.playerTile);
        for (int i = 0; i < 10 && game.playerTile != (down ? 32 : 0); i++) {
            Phone.frame(game);
        }
        assertEquals(down ? 32 : 0, game.playerTile);
    }

    /** The Z of the one node of the world that is drawn, or NaN. */
    private static float shownZ(GameCanvas game) {
        float[] xyz = new float[3];
        for (int i = 0; i < game.world.getChildCount(); i++) {
            Node node = game.world.getChild(i);
            if (node.isRenderingEnabled()) {
                node.getTranslation(xyz);
                return xyz[2];
            }
        }
        return Float.NaN;
    }

    /** Where the player's first shot was when it stopped. */
    private static float shotZ(GameCanvas game) {
        float[] xyz = new float[3];
        game.world.getChild(0).getTranslation(xyz);
        return xyz[2];
    }

    @Test
    public void playsLevelOneFromTheStartToTheNextLevel() throws Exception {
        GameCanvas game = Phone.inLevel();
        walk(game, Canvas.RIGHT, 6);
        assertEquals(3f, game.playerZ, 0);
        Phone.skipPanel(game);
        shoot(game);
        assertFalse(game.objects.list[0].isAlive());
        assertEquals(1, game.scoreScreen.enemiesKilled);
        assertEquals(1, game.scoreScreen.shotsFired);

        walk(game, Canvas.RIGHT, 60);
        Phone.skipPanel(game);
        Phone.framesWhile(game, 2);
        assertEquals(3, game.gameState);
        assertEquals(7, game.level1Grade);
        assertEquals(7, game.saveData.getValue(5));

        Phone.press(game, Canvas.FIRE);
        Phone.framesWhile(game, 0);
        assertEquals(2, game.gameState);
        // level 2's first guard
        assertEquals(6f, game.objects.list[0].z, 0);
        // the grade stands at the next start
        assertEquals(7, Phone.fresh().level1Grade);
    }

    @Test
    public void shotsKillFromTheFrontAndOnlyHitFromBehindUntilTriggered() throws Exception {
        GameCanvas game = at(3);
        LevelObject[] o = game.objects.list;
        o[0].side = 1;
        shoot(game);
        assertTrue(o[0].isAlive());
        assertTrue(o[0].triggered);
        shoot(game);
        assertFalse(o[0].isAlive());

        // kind 99 dies at once, even from behind
        o[2].z = 8;
        shoot(game);
        assertFalse(o[2].isAlive());

        o[1].z = 8;
        o[1].typeId = 0;
        shoot(game);
        assertFalse(o[1].isAlive());
        assertEquals(3, game.scoreScreen.enemiesKilled);
        assertEquals(4, game.scoreScreen.shotsFired);
    }

    @Test
    public void aCrouchingObjectNeedsACrouchedShot() throws Exception {
        GameCanvas game = at(3);
        LevelObject[] o = game.objects.list;
        o[0].z = 100;
        o[1].z = 8;
        shoot(game);
        assertTrue(o[1].isAlive());
        crouch(game, true);
        shoot(game);
        assertFalse(o[1].isAlive());
        crouch(game, false);
    }

    @Test
    public void shotsStopAtTheWallWithAMarkerAndAtTheBarrelOnce() throws Exception {
        GameCanvas game = at(3);
        game.objects.list[4].z = 100;
        game.playerZ = -1;
        walk(game, Canvas.LEFT, 1);
        shoot(game);
        assertEquals(-5f, shownZ(game), 0);

        game.objects.list[0].z = 100;
        game.playerZ = 7;
        walk(game, Canvas.RIGHT, 1);
        crouch(game, true);
        shoot(game);
        assertEquals(11f, shownZ(game), 0);
        SoundManager sound = game.soundManager;
        assertEquals(Player.STARTED, sound.grenadePlayer.getState());
        sound.stopPlayer(sound.grenadePlayer);
        // the barrel is gone: the next low shot flies to its range
        shoot(game);
        assertTrue(Float.isNaN(shownZ(game)));
        assertTrue(shotZ(game) > 12.5f);
        assertEquals(Player.PREFETCHED, sound.grenadePlayer.getState());
    }

    @Test
    public void shotsStopAtTheSlopeOrVanishPastTheirRange() throws Exception {
        GameCanvas game = at(3);
        game.objects.list[0].z = 100;
        shoot(game);
        // the range is 6
        assertTrue(shotZ(game) > 8.5f && shotZ(game) <= 9);

        game.objects.list[3].z = 100;
        game.playerZ = 23;
        shoot(game);
        // the slope is 1.5 high at 27.5
        assertTrue(shotZ(game) > 27 && shotZ(game) <= 27.5f);
    }

    @Test
    public void enemyShotsHitAStandingPlayerMissACrouchedOneAndDeathRestarts() throws Exception {
        GameCanvas game = at(5);
        // the player and the guard at 8 stand on a ledge 2 high
        game.playerY = 2;
        game.objects.list[0].y = 2;
        // turned away from the guard at 8: a player who faces the shot takes 50 more
        walk(game, Canvas.LEFT, 1);
        for (int i = 0; i < 60 && game.playerLife == GameConfig.laraMaxLife; i++) {
            Phone.frame(game);
        }
        assertEquals(GameConfig.laraMaxLife - GameConfig.gunDamage, game.playerLife);
        assertEquals(GameConfig.gunDamage, game.scoreScreen.damageTaken);

        crouch(game, true);
        Hazard enemyShot = game.hazards[GameConfig.bulletCount];
        for (int i = 0; i < 60 && !enemyShot.isActive(); i++) {
            Phone.frame(game);
        }
        for (int i = 0; i < 60 && enemyShot.isActive(); i++) {
            Phone.frame(game);
        }
        assertEquals(GameConfig.laraMaxLife - GameConfig.gunDamage, game.playerLife);

        game.playerLife = 5;
        crouch(game, false);
        Phone.framesWhile(game, 2);
        assertEquals(0, game.gameState);
        Phone.framesWhile(game, 0);
        assertEquals(2, game.gameState);
        assertEquals(GameConfig.laraMaxLife, game.playerLife);
        assertEquals(0f, game.playerZ, 0);
    }

    @Test
    public void gradesFollowTheirBandsAndOnlyABetterOneIsSaved() throws Exception {
        GameCanvas game = Phone.fresh();
        ScoreScreen score = game.scoreScreen;
        long reference = GameConfig.level3ReferenceTime;
        long[] times = {reference, reference + 10000, reference + 10001, reference + 20001,
            reference + 30001, reference + 40001, reference + 50001};
        for (int grade = 7; grade >= 1; grade--) {
            game.level3Grade = 0;
            score.start(0, 3);
            score.setEndTime(times[7 - grade]);
            score.computeGrade();
            assertEquals(grade, game.saveData.getValue(7));
        }
        // a kill adds a second and a point of damage takes a tenth of one off
        game.level3Grade = 0;
        score.start(0, 3);
        score.addKill();
        score.addDamage(9);
        score.setEndTime(reference);
        score.computeGrade();
        assertEquals(6, game.saveData.getValue(7));
        score.addDamage(1);
        score.computeGrade();
        assertEquals(7, game.saveData.getValue(7));

        game.level3Grade = 7;
        score.start(0, 3);
        score.setEndTime(reference + 50001);
        score.computeGrade();
        assertEquals(7, game.saveData.getValue(7));
    }
}
