import javax.microedition.m3g.Mesh;

/**
 * Holds a level's objects, the mesh that hit markers copy and the way the player faces, and fires
 * the enemies' shots at the player.
 */
public class ObjectManager {
	private GameCanvas game;

	public LevelObject[] list;
	public Mesh template;
	// the way the player faces along Z, +1 or -1
	public int playerDirection = 1;

	// when each object last fired
	private long[] lastShot;

	public ObjectManager(GameCanvas game, int count) {
		this.game = game;
		list = new LevelObject[count];
		lastShot = new long[count];
		template = new Mesh();
	}

	public void hitPlayer(int playerId) {
		game.damagePlayer(GameConfig.gunDamage);
	}

	/**
	 * An alive object of a kind other than 0 fires at the player when he is within spawnDistance
	 * in Z, gunDelay ms have passed since its last shot and its shot (hazard bulletCount + i) is
	 * free. It turns to the player first.
	 */
	public void fire(long now) {
		for (int i = 0; i < list.length; i++) {
			LevelObject o = list[i];
			Hazard shot = game.hazards[GameConfig.bulletCount + i];
			if (o.kind != 0 && o.isAlive() && Math.abs(game.playerZ - o.z) <= GameConfig.spawnDistance
					&& now - lastShot[i] >= GameConfig.gunDelay && !shot.isActive()) {
				o.side = (game.playerZ > o.z) ? 1 : -1;
				shot.spawn(o.x, o.y + GameConfig.yakuzaShootingHeight, o.z, o.side);
				lastShot[i] = now;
				game.soundManager.startPlayer(game.soundManager.enemyGunPlayer);
			}
		}
	}
}
