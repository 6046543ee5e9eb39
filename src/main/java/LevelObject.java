/**
 * One object of a level: an enemy, or an inert object of kind 0. Kinds 99 and 100 die at the first
 * shot; the others lose life to each hit, and a hit makes them triggered.
 */
public class LevelObject {
	private GameCanvas game;

	public int kind;
	public int typeId;
	public int frame;
	// the way it faces along Z, +1 or -1
	public int side;
	public float x, y, z, depth;
	public boolean triggered;
	public boolean done;

	private int life;

	public LevelObject(GameCanvas game) {
		this.game = game;
		life = GameConfig.yakuzaOneLife;
	}

	public boolean isAlive() {
		return life > 0;
	}

	public void kill(int playerId) {
		life = 0;
		game.scoreScreen.addKill();
	}

	public void hit(int playerId) {
		triggered = true;
		life -= GameConfig.laraGunDamage;
		if (life <= 0) {
			kill(playerId);
		}
	}
}
