import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Drives the game. Its thread updates and paints the current state every frame, and the keys act
 * on it. States: 0 loading, 1 cut scene, 2 level, 3 score screen, 4 error, -1 paused.
 */
public class GameCanvas extends Canvas implements Runnable {

	// others
	private TRL midlet;
	private int fps;

	public volatile int gameState = 0;
	public volatile boolean paused = false;
	// the pause the loop has seen, so it acts once when paused changes
	private boolean wasPaused = false;
	public boolean debug = true;
	public static String lastError = "";
	public static String lastErrorDetail = "";

	// loading: what state 0 loads (0 the game, 1 to 3 a level, 4 the ending scene) and its next step
	private int loadTarget = 0;
	private int loadStep = 0;
	public LoadingScreen loadingScreen;
	public static boolean showLogoImage = true;
	public String logoImagePath = "/logo.png";

	// settings, saved values and sound
	public SaveData saveData;
	public SoundManager soundManager;
	public boolean soundEnabled;
	public int level1Grade, level2Grade, level3Grade;

	// texts; the CSV files hold one column a language
	public BitmapFont font;
	private BitmapFont bigFont;
	public int languageIndex = 0;
	public int csvColumnCount = 2;
	public int csvTextColumn = 0;
	public String[] promptTexts = new String[11];
	public String[] scoreLabels = { "Level complete", "Time", "Combat", "Enemies killed",
			"Shots fired", "Grenades", "Health", "Damage taken", "Grade" };
	public String[] levelNames = { "Level 1", "Level 2", "Level 3" };

	// cut scenes
	private CutScene cutScene;
	public String firstSceneImagePath = "/scene1.png";
	public String secondSceneImagePath = "/scene2.png";

	// the level being played
	private int level;
	private float endZ;
	// Z past which each Tech Team tab starts; 0 for a tab with no trigger
	private float[] tabZ;
	private boolean levelEnding;
	public ScoreScreen scoreScreen;
	private FrameCounter frameCounter;
	public TechTeam techTeam;
	public boolean levelStarting, fullRepaint, popupOpen;
	public int popupTimer;

	public Group world;
	public ObjectManager objects;
	public int objectCount;
	// the player's shots first, then one for each object
	public Hazard[] hazards = new Hazard[0];

	public float playerX, playerY, playerZ, playerDepth;
	public int playerTile, tileProgress, playerLife;
	public long playerLastHit;

	// 12 ints (type at 0, subtype at 4) and 5 floats (Z1, Y1, Z2, Y2) a floor segment
	public int floorSegmentCount;
	public int[] floorSegments;
	public float[] floorSegmentFloats;
	// 3 ints (type at 0) and 4 floats (X1, X2, Z1, Z2) a slope
	public int slopeCount;
	public int[] slopeInts;
	public float[] slopeFloats;

	/**
	 * First and last frame of each animation tile, 2 ints a tile. Tiles 22 (crouching down) and 23
	 * (standing up) run through frames 0 to 3, the rest have the one frame 0.
	 */
	public static int[] tileRange = new int[2 * 84];
	static {
		tileRange[22 * 2 + 1] = 3;
		tileRange[23 * 2 + 1] = 3;
	}

	// the Graphics of the paint in progress, for drawBackground and hidePrompt
	private Graphics graphics;

	public GameCanvas(TRL midlet, int fps) {
		this.midlet = midlet;
		this.fps = fps;
		setFullScreenMode(true);
		promptTexts[5] = "FIRE: skip";
		promptTexts[10] = "Press FIRE";
		// the first load shows the logo
		loadingScreen = new LoadingScreen(this);
		loadingScreen.loadMemory();
		loadingScreen.setRange(0, 100);
	}

	public void startLoop() {
		midlet.bRunning = true;
	}

	public void run() {
		while (midlet.bRunning) {
			long now = System.currentTimeMillis();
			checkPause();
			// -1 holds the game idle while paused
			if (gameState != -1) {
				update(now);
				repaint();
				serviceRepaints();
			}
			if (frameCounter != null) {
				frameCounter.tick(now);
			}
			long wait = 1000 / fps - (System.currentTimeMillis() - now);
			try {
				if (wait > 0) {
					Thread.sleep(wait);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Acts once when paused changes: the level time stops on the pause, and on the resume the
	 * shots move their clocks past it and the music starts again in a level.
	 */
	private void checkPause() {
		// before the score screen is loaded no level time runs
		if (scoreScreen == null) {
			return;
		}
		if (paused && !wasPaused) {
			wasPaused = true;
			scoreScreen.pause();
		} else if (!paused && wasPaused && gameState != -1) {
			wasPaused = false;
			scoreScreen.resume();
			for (int i = 0; i < hazards.length; i++) {
				hazards[i].shiftTime(scoreScreen.pauseEndTime - scoreScreen.pauseStartTime);
			}
			if (gameState == 2) {
				soundManager.startPlayer(soundManager.musicPlayer);
			}
		}
	}

	public synchronized void update(long now) {
		if (gameState == 0) {
			load();
		} else if (gameState == 2) {
			updateLevel(now);
		}
	}

	/**
	 * Begins a load in state 0; later loads draw the background behind the bar.
	 */
	private void startLoading(int target) {
		loadTarget = target;
		loadStep = 0;
		loadingScreen.setRange(0, 100);
		gameState = 0;
	}

	// one step of the load a frame, so the bar is painted between the steps
	private void load() {
		if (loadTarget == 0) {
			loadGame();
		} else if (loadStep++ == 0) {
			// a level or the ending scene loads in one step, after a frame that shows the bar
			loadingScreen.setPercent(10);
		} else if (loadTarget <= 3) {
			loadLevel(loadTarget);
		} else {
			cutScene.loadScene(cutScene.secondScene);
			gameState = 1;
		}
	}

	private void loadGame() {
		switch (loadStep++) {
		case 0:
			GameConfig.init();
			GameConfig.loadGlobals("/globals.txt");
			loadingScreen.setPercent(10);
			break;
		case 1:
			saveData = new SaveData(this);
			readGrades();
			loadingScreen.setPercent(20);
			break;
		case 2:
			soundManager = new SoundManager(this, saveData.getValue(1) == 1);
			loadingScreen.setPercent(40);
			break;
		case 3:
			font = new BitmapFont(1);
			bigFont = new BitmapFont(2);
			loadingScreen.setPercent(60);
			break;
		case 4:
			scoreScreen = new ScoreScreen(this);
			frameCounter = new FrameCounter();
			loadingScreen.setPercent(70);
			break;
		case 5:
			// the cut scene's own steps fill the rest of the bar
			loadingScreen.setRange(70, 100);
			cutScene = new CutScene(this, bigFont);
			cutScene.loadScene(cutScene.firstScene);
			break;
		default:
			loadingScreen.releaseMemory();
			showLogoImage = false;
			gameState = 1;
		}
	}

	private void readGrades() {
		level1Grade = saveData.getValue(5);
		level2Grade = saveData.getValue(6);
		level3Grade = saveData.getValue(7);
	}

	/**
	 * Reads /levelN.txt into the floors, slopes and objects, builds their shots and the Tech Team,
	 * and starts the level with full life.
	 */
	private void loadLevel(int n) {
		try {
			level = n;
			ConfigParser file = new ConfigParser();
			InputStream is = getClass().getResourceAsStream("/level" + n + ".txt");
			file.load(is);
			is.close();
			playerZ = number(file, "PlayerZ");
			endZ = number(file, "EndZ");

			world = new Group();
			objectCount = (int) number(file, "Objects");
			objects = new ObjectManager(this, objectCount);
			for (int i = 0; i < objectCount; i++) {
				String key = "Object" + (i + 1);
				LevelObject o = new LevelObject(this);
				o.kind = (int) number(file, key + "Kind");
				o.typeId = (int) number(file, key + "Type");
				o.frame = (int) number(file, key + "Frame");
				o.side = (int) number(file, key + "Side");
				o.x = number(file, key + "X");
				o.y = number(file, key + "Y");
				o.z = number(file, key + "Z");
				o.depth = number(file, key + "Depth");
				objects.list[i] = o;
			}

			floorSegmentCount = (int) number(file, "Floors");
			floorSegments = new int[floorSegmentCount * 12];
			floorSegmentFloats = new float[floorSegmentCount * 5];
			for (int j = 0; j < floorSegmentCount; j++) {
				String key = "Floor" + (j + 1);
				floorSegments[j * 12] = (int) number(file, key + "Type");
				floorSegments[j * 12 + 4] = (int) number(file, key + "Subtype");
				floorSegmentFloats[j * 5] = number(file, key + "Z1");
				floorSegmentFloats[j * 5 + 1] = number(file, key + "Y1");
				floorSegmentFloats[j * 5 + 2] = number(file, key + "Z2");
				floorSegmentFloats[j * 5 + 3] = number(file, key + "Y2");
			}

			slopeCount = (int) number(file, "Slopes");
			slopeInts = new int[slopeCount * 3];
			slopeFloats = new float[slopeCount * 4];
			for (int k = 0; k < slopeCount; k++) {
				String key = "Slope" + (k + 1);
				slopeInts[k * 3] = (int) number(file, key + "Type");
				slopeFloats[k * 4] = number(file, key + "X1");
				slopeFloats[k * 4 + 1] = number(file, key + "X2");
				slopeFloats[k * 4 + 2] = number(file, key + "Z1");
				slopeFloats[k * 4 + 3] = number(file, key + "Z2");
			}
			loadingScreen.setPercent(40);

			Mesh shot = new Mesh();
			hazards = new Hazard[GameConfig.bulletCount + objectCount];
			for (int i = 0; i < hazards.length; i++) {
				if (i < GameConfig.bulletCount) {
					hazards[i] = new Hazard(shot, this, true, null, 0);
				} else {
					hazards[i] = new Hazard(shot, this, false, objects.list[i - GameConfig.bulletCount], 0);
				}
			}
			loadingScreen.setPercent(60);

			// the level's start tab slides in at once
			levelStarting = true;
			techTeam = new TechTeam(this, font, "/techteam.png", "/alister.png", n);
			levelStarting = false;
			tabZ = new float[techTeam.tabShown.length];
			for (int i = 0; i < tabZ.length; i++) {
				tabZ[i] = number(file, "Tab" + (i + 1) + "Z");
			}
			loadingScreen.setPercent(90);

			playerLife = GameConfig.laraMaxLife;
			playerTile = 0;
			tileProgress = 0;
			playerLastHit = 0;
			levelEnding = false;
			scoreScreen.start(System.currentTimeMillis(), n);
			soundManager.startPlayer(soundManager.musicPlayer);
			fullRepaint = true;
			loadingScreen.setPercent(100);
			gameState = 2;
		} catch (Exception e) {
			if (debug) {
				lastError = "Level error";
				lastErrorDetail = e.toString();
				gameState = 4;
			}
			System.out.println("Error in loadLevel " + e.getMessage());
			e.printStackTrace();
		}
	}

	// a number of the level file; absent keys are 0
	private float number(ConfigParser file, String key) {
		return Float.parseFloat(file.getProperty(key, "0"));
	}

	private void updateLevel(long now) {
		// play waits while the Tech Team panel shows
		if (techTeam.isActive()) {
			return;
		}
		if (levelEnding) {
			scoreScreen.setEndTime(now);
			scoreScreen.computeGrade();
			readGrades();
			soundManager.stopPlayer(soundManager.musicPlayer);
			gameState = 3;
			return;
		}

		// crouching down and standing up run through their tiles' frames
		if (playerTile == 22 || playerTile == 23) {
			tileProgress++;
			if (tileProgress > tileRange[playerTile * 2 + 1]) {
				playerTile = (playerTile == 22) ? 32 : 0;
				tileProgress = tileRange[playerTile * 2];
			}
		}

		objects.fire(now);
		for (int i = 0; i < hazards.length; i++) {
			if (hazards[i].isActive()) {
				hazards[i].update();
			}
			hazards[i].hideMarker();
		}
		// a shot may have ended the player's life, and the level is loading again
		if (gameState != 2) {
			return;
		}

		for (int i = 0; i < tabZ.length; i++) {
			if (tabZ[i] != 0 && playerZ >= tabZ[i] && !techTeam.tabShown[i]) {
				techTeam.startTab(i);
				return;
			}
		}
		// at the end the closing tab shows, and the score screen follows once it has gone
		if (playerZ >= endZ) {
			levelEnding = true;
			techTeam.startFinalTab();
		}
	}

	/**
	 * Takes damage off the player's life and counts it; at no life left the level starts again.
	 */
	public void damagePlayer(int damage) {
		playerLife -= damage;
		scoreScreen.addDamage(damage);
		playerLastHit = System.currentTimeMillis();
		if (playerLife <= 0) {
			startLoading(level);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		// sound and language switch in any state
		if (keyCode == KEY_STAR) {
			switchSound();
			return;
		}
		if (keyCode == KEY_NUM0) {
			switchLanguage();
			return;
		}
		int action = getGameAction(keyCode);
		switch (gameState) {
		case 1:
			if (action == FIRE) {
				if (cutScene.mode == cutScene.firstScene) {
					cutScene.release();
					startLoading(1);
				} else {
					midlet.bRunning = false;
					try {
						midlet.destroyApp(true);
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 2:
			if (techTeam.isActive()) {
				if (action == FIRE) {
					techTeam.advance();
				} else if (keyCode == KEY_POUND) {
					techTeam.skipToEnd();
				}
			} else if (action == FIRE) {
				shoot();
			} else if (action == DOWN && (playerTile == 0 || playerTile == 23)) {
				playerTile = 22;
				tileProgress = tileRange[22 * 2];
			} else {
				walk(action);
			}
			break;
		case 3:
			// after level 3 comes the ending scene
			if (action == FIRE) {
				startLoading(level + 1);
			}
			break;
		}
	}

	protected synchronized void keyRepeated(int keyCode) {
		if (gameState == 2 && !techTeam.isActive()) {
			walk(getGameAction(keyCode));
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		if (gameState == 2 && getGameAction(keyCode) == DOWN && (playerTile == 22 || playerTile == 32)) {
			playerTile = 23;
			tileProgress = tileRange[23 * 2];
		}
	}

	// LEFT and RIGHT turn the player and step along Z
	private void walk(int action) {
		if (action == LEFT || action == RIGHT) {
			objects.playerDirection = (action == RIGHT) ? 1 : -1;
			playerZ += objects.playerDirection * 0.5f;
		}
	}

	// a free shot of the player's leaves the way he faces, lower when he crouches
	private void shoot() {
		for (int i = 0; i < GameConfig.bulletCount; i++) {
			if (!hazards[i].isActive()) {
				float height = (playerTile == 32) ? GameConfig.yakuzaShootingHeightCrouch
						: GameConfig.yakuzaShootingHeight;
				hazards[i].spawn(playerX, playerY + height, playerZ, objects.playerDirection);
				scoreScreen.addShots(1);
				soundManager.startPlayer(soundManager.gunPlayer);
				return;
			}
		}
	}

	// the choice is kept in save slot 1 for the next start
	private void switchSound() {
		if (soundManager == null) {
			return;
		}
		if (soundManager.soundOn) {
			soundManager.setSoundOff();
		} else {
			soundManager.setSoundOn();
			if (gameState == 2) {
				soundManager.startPlayer(soundManager.musicPlayer);
			}
		}
		saveData.setValue(1, soundManager.soundOn ? 1 : 0);
	}

	private void switchLanguage() {
		languageIndex = (languageIndex + 1) % csvColumnCount;
		csvTextColumn = languageIndex;
		if (gameState == 2) {
			techTeam.switchLanguage();
		}
	}

	protected synchronized void paint(Graphics g) {
		graphics = g;
		try {
			switch (gameState) {
			case 0:
				loadingScreen.draw(g);
				break;
			case 1:
				cutScene.draw(g);
				break;
			case 2:
				paintLevel(g);
				break;
			case 3:
				drawBackground();
				scoreScreen.drawScoreScreen(g);
				break;
			case 4:
				// the error may come before the fonts are loaded
				if (font == null) {
					font = new BitmapFont(1);
				}
				drawBackground();
				font.drawString(g, lastError, 2, 2, 0);
				font.drawString(g, lastErrorDetail, 2, 4 + font.getCharHeight(), 0);
				break;
			}
		} catch (Exception e) {
			System.out.println("Error in paint " + e.toString());
			e.printStackTrace();
		}
	}

	private void paintLevel(Graphics g) {
		if (fullRepaint) {
			drawBackground();
			fullRepaint = false;
		}
		techTeam.paint(g);
		if (debug) {
			// the frame rate in a small box at the top right
			String text = String.valueOf(frameCounter.getFps());
			int width = font.getStringWidth(text) + 4;
			g.setColor(0, 0, 0);
			g.fillRect(getWidth() - width, 0, width, font.getCharHeight() + 4);
			font.drawString(g, text, getWidth() - 2, 2, Graphics.RIGHT | Graphics.TOP);
		}
	}

	public void drawBackground() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}

	public void drawPrompt(Graphics g, String text) {
		font.drawString(g, text, getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	// blanks the prompt's strip at the bottom
	public void hidePrompt() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, getHeight() - font.getCharHeight() - 2, getWidth(), font.getCharHeight() + 2);
	}

	public void requestRepaint() {
		repaint();
	}
}
