import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game: loads a level, runs one tick every 80 ms (keys, hero, tiles, scrolling, spawns,
 * counters) and paints it. Everything in a level lives in screen coordinates; scrolling shifts the
 * hero, the enemies and the elements by the same amount and moves viewX, the view's place in the
 * map.
 */
public class GameCanvas extends Canvas implements Runnable {

	public static int level = 1;
	// 1 on foot, 2 mounted, 4 boss
	public static int levelType = 1;
	public static int screenWidth;
	public static Image spriteSheet;
	public static Image effectSheet;
	public static boolean onGround;
	public static boolean nearHangPoint;
	public static boolean canBash;

	/**
	 * Enemy frames, x, y, w, h in the enemy's sheet. Sets: 0 dying (3), 1 sword (8; frame 5 is the
	 * swing that reaches the hero), 2 archer standing (4), 3 rider (3 rider, 4 horse), 4 archer
	 * from above (6), 5 cannon crew (1), 6 grabbed (6).
	 */
	public static short[] frameRects = { 0, 0, 48, 58, 48, 0, 48, 58, 96, 0, 48, 58,
			0, 0, 56, 58, 56, 0, 56, 58, 112, 0, 56, 58, 168, 0, 56, 58, 224, 0, 56, 58, 280, 0, 80, 58, 336, 0, 56, 58,
			392, 0, 56, 58,
			0, 0, 48, 58, 48, 0, 48, 58, 96, 0, 48, 58, 144, 0, 48, 58,
			0, 0, 40, 40, 40, 0, 40, 40, 80, 0, 40, 40, 0, 40, 64, 40, 64, 40, 64, 40, 128, 40, 64, 40, 192, 40, 64, 40,
			0, 0, 40, 48, 40, 0, 40, 48, 80, 0, 40, 48, 120, 0, 40, 48, 160, 0, 40, 48, 200, 0, 40, 48,
			0, 48, 32, 32,
			0, 0, 48, 58, 48, 0, 48, 58, 96, 0, 48, 58, 144, 0, 48, 58, 192, 0, 48, 58, 240, 0, 48, 58 };
	// draw offsets per frame when facing right; the art faces left and is mirrored
	public static byte[] offsetsRight = { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			12, 4, 12, 4, 12, 4, 0, 38, 0, 38, 0, 38, 0, 38,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			20, -8,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	// draw offsets per frame when facing left
	public static byte[] offsetsLeft = { -8, 0, -8, 0, -8, 0,
			-16, 0, -16, 0, -16, 0, -16, 0, -16, 0, -40, 0, -16, 0, -16, 0,
			-8, 0, -8, 0, -8, 0, -8, 0,
			12, 4, 12, 4, 12, 4, 0, 38, 0, 38, 0, 38, 0, 38,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			20, -8,
			-8, 0, -8, 0, -8, 0, -8, 0, -8, 0, -8, 0 };
	// first frame of each enemy animation set
	public static byte[] animBase = { 0, 3, 11, 15, 22, 28, 29 };

	// per enemy type 0 to 4: width, height, health, image, animation set
	private static final byte[] enemyInfo = { 40, 58, 3, 1, 1, 40, 58, 2, 2, 2, 64, 78, 1, 3, 3, 40, 48, 1, 4, 4, 40,
			24, 1, 4, 5 };

	public static final int TILE = 24;
	private static final int GAME_OVER = 10;
	private static final int GAME_WON = 20;
	private static final int TILE_COLOUR = 0x7A4A1E;

	private static int keysDown;
	private static int latchedPressed;
	private static int latchedReleased;
	private static int keysPressed;
	private static int keysReleased;
	private static int keysHeld;
	/**
	 * Tests call setSeed on this to repeat a run.
	 */
	static Random random = new Random();

	public Hero hero;
	public Enemy[] enemies;
	public Boss boss;
	public char[][] levelMap;
	// x, y, w, h of each sprite in spriteSheet
	public short[] spriteRects = { 0, 0, 24, 24, 24, 0, 24, 24, 48, 0, 24, 24, 72, 0, 24, 24, 96, 0, 24, 24, 120, 0,
			24, 24, 144, 0, 24, 24, 168, 0, 24, 24, 0, 24, 24, 24, 24, 24, 24, 24, 48, 24, 24, 24, 72, 24, 24, 24, 96, 24,
			24, 24, 120, 24, 24, 24, 144, 24, 24, 24, 168, 24, 24, 24, 0, 48, 24, 24, 24, 48, 24, 24, 48, 48, 24, 24, 72,
			48, 24, 24, 96, 48, 24, 24, 120, 48, 24, 24, 144, 48, 24, 24, 168, 48, 24, 24, 0, 72, 24, 24, 24, 72, 24, 24,
			48, 72, 24, 24, 72, 72, 32, 20, 96, 72, 12, 12, 120, 72, 12, 3, 144, 72, 12, 3, 168, 72, 24, 24, 0, 96, 24,
			24, 24, 96, 24, 24, 48, 96, 24, 24, 72, 96, 24, 24, 96, 96, 24, 24, 120, 96, 24, 24 };
	// x, y, w, h, draw offset and a spare of each entry in effectSheet
	public short[] effectRects = { 0, 0, 24, 24, 0, 0, 28, 0, 24, 24, 0, 0, 56, 0, 24, 24, 0, 0, 84, 0, 24, 24, 0, 0,
			0, 28, 24, 24, 0, 0, 28, 28, 12, 12, 0, 0, 56, 28, 12, 12, 0, 0, 84, 28, 16, 16, 0, 0, 0, 56, 16, 16, 0, 0,
			28, 56, 16, 16, 0, 0, 56, 56, 16, 16, -8, 0, 84, 56, 16, 16, -8, 0, 0, 84, 16, 16, -8, 0 };
	public int score;
	public int health;
	public int arrows;
	public int scoreMultiplier = 1;
	public int hangX;
	public int hangY;
	public int cameraOffsetX;
	public int gameState;
	public int stateCounter;
	public int stateDelay;

	private int screenHeight;
	/**
	 * World x of the screen's left edge: world x = screen x + viewX.
	 */
	int viewX;
	private int mapWidth;
	private boolean onSlope;
	private int bashCol;
	private int bashRow;
	Vector elements = new Vector();
	private Image tileImage;
	private Image buffer;
	private Player[] sounds = new Player[7];

	public GameCanvas() {
		// the key statics outlive a canvas when the MIDlet is started again
		keysDown = 0;
		latchedPressed = 0;
		latchedReleased = 0;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		try {
			buffer = Image.createImage(screenWidth, screenHeight);
			tileImage = Image.createImage("/tiles.png");
			spriteSheet = Image.createImage("/sprites.png");
			effectSheet = Image.createImage("/effects.png");
		} catch (Exception e) {
			System.out.println("err in GameCanvas images " + e);
		}
		newGame();
	}

	public void newGame() {
		score = 0;
		level = 1;
		loadLevel();
	}

	/**
	 * Reads /levelN.txt, one text row a tile row, and places the hero on its P cell.
	 */
	public void loadLevel() {
		// Level 2 is mounted, level 4 the boss, and every other level is on foot.
		levelType = (level == 2) ? 2 : ((level == 4) ? 4 : 1);
		health = 100;
		arrows = 10;
		scoreMultiplier = 1;
		gameState = 0;
		stateCounter = 0;
		viewX = 0;
		elements.removeAllElements();
		enemies = new Enemy[8];
		boss = null;
		try {
			InputStream in = getClass().getResourceAsStream("/level" + level + ".txt");
			Vector rows = new Vector();
			StringBuffer row = new StringBuffer();
			int ch;
			// Each byte is taken as one char, so the map is single-byte text. Dropping \r makes
			// either line ending work.
			while ((ch = in.read()) != -1) {
				if (ch == '\n') {
					rows.addElement(row.toString());
					row.setLength(0);
				} else if (ch != '\r') {
					row.append((char) ch);
				}
			}
			in.close();
			// A last row without a newline is kept.
			if (row.length() > 0) {
				rows.addElement(row.toString());
			}
			mapWidth = 0;
			for (int r = 0; r < rows.size(); r++) {
				mapWidth = Math.max(mapWidth, ((String) rows.elementAt(r)).length());
			}
			// Short rows are padded with spaces, so every row is mapWidth long.
			levelMap = new char[rows.size()][mapWidth];
			for (int r = 0; r < rows.size(); r++) {
				String text = (String) rows.elementAt(r);
				for (int c = 0; c < mapWidth; c++) {
					levelMap[r][c] = (c < text.length()) ? text.charAt(c) : ' ';
				}
			}
		} catch (Exception e) {
			System.out.println("err in loadLevel " + level + " " + e);
		}
		Hero.loadImages();
		Enemy.loadImages();
		// Feet go on the bottom of the P cell: row 10 puts them at 264 and, on foot, posY at 206.
		int height = (levelType == 2) ? 78 : 58;
		for (int r = 0; r < levelMap.length; r++) {
			for (int c = 0; c < mapWidth; c++) {
				// With more than one P, the last in reading order wins.
				if (levelMap[r][c] == 'P') {
					levelMap[r][c] = ' ';
					hero = new Hero(c * TILE, (r + 1) * TILE - height, 14, height, 1, this);
				}
			}
		}
		if (levelType == 4) {
			// The boss's bottom meets the hero's feet. This needs the hero placed first.
			boss = new Boss(screenWidth - 56, hero.posY + hero.height - 80, 48, 80, this);
		}
	}

	public void run() {
		// destroyApp clears TheLastWarrior.gameCanvas, which ends the loop
		while (TheLastWarrior.gameCanvas == this) {
			long start = System.currentTimeMillis();
			tick(buffer.getGraphics());
			repaint();
			serviceRepaints();
			// One tick every 80 ms; a tick that ran long still gets a 10 ms sleep.
			long wait = 80 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep((wait > 10) ? wait : 10);
			} catch (Exception e) {
				System.out.println("err in run " + e);
			}
		}
	}

	protected void paint(Graphics g) {
		// This only copies the buffer; tick did all the drawing.
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * One tick: the game advances, then it is drawn into g. Drawing advances the elements, enemies
	 * and boss, so it runs once a tick.
	 */
	public void tick(Graphics g) {
		latchKeys();
		try {
			if (gameState == GAME_OVER || gameState == GAME_WON) {
				// On the end screens only fire (256) does anything.
				if (isKeyPressed(256)) {
					newGame();
				}
			} else {
				update();
			}
		} catch (Exception e) {
			System.out.println("err in tick " + e);
		}
		draw(g);
	}

	private void update() {
		// In state 9 nothing moves; only the counter below runs.
		if (gameState != 9) {
			senseHero();
			enterStates();
			int oldX = hero.posX;
			int oldY = hero.posY;
			hero.update();
			// hanging and lowering into the hang, he is held at hangX, hangY
			if (hero.state != 3 && hero.state != 17) {
				keepOutOfTiles(oldX, oldY);
			}
			if (levelType != 4) {
				scroll();
			}
			spawn();
			// The level ends only from state 0, when the boss is dead or the hero's right edge is
			// past the start of the last column (2376 on a 100-column map).
			if (gameState == 0 && ((boss != null && boss.health <= 0)
					|| (levelType != 4 && hero.posX + viewX + (hero.halfWidth << 1) > (mapWidth - 1) * TILE))) {
				gameState = 18;
				stateCounter = 0;
				// 24 ticks, about 1.9 s at 80 ms a tick.
				stateDelay = 24;
			}
		}
		if (gameState == 9 || gameState == 18) {
			stateCounter++;
			if (stateCounter >= stateDelay) {
				if (gameState == 9) {
					gameState = GAME_OVER;
				} else if (level >= 5) {
					gameState = GAME_WON;
				} else {
					level++;
					loadLevel();
					// the new level takes its first step before it is drawn: on level 2 that step mounts the hero
					update();
				}
			}
		}
	}

	/**
	 * Works out onGround, the slope, the ledge in front of the hero's hands and the chest in front
	 * of him.
	 */
	private void senseHero() {
		// World coordinates. right is the last pixel inside him: a 28 px hero at 48 spans 48 to
		// 75.
		int left = hero.posX + viewX;
		int right = left + (hero.halfWidth << 1) - 1;
		int footY = hero.posY + hero.height;
		int centre = left + hero.halfWidth;
		onSlope = false;
		// Two rows are checked only when the feet sit on a tile boundary; otherwise it is one row.
		for (int r = (footY - 1) / TILE; r <= footY / TILE; r++) {
			if (isSlope(cell(centre, r)) && footY == surfaceY(cell(centre, r), centre, r)) {
				onSlope = true;
			}
		}
		// Flat ground needs the feet exactly on a tile top (264, not 263) with a block under
		// either edge.
		onGround = onSlope || footY >= levelMap.length * TILE
				|| (footY % TILE == 0 && (isBlock(cell(left, footY / TILE)) || isBlock(cell(right, footY / TILE))));
		int front = (hero.facing > 0) ? right + 3 : left - 3;
		int row = (hero.posY + 12) / TILE;
		// A ledge to hang from is a block 3 px ahead, 12 px below his top, with no block or slope
		// above it.
		nearHangPoint = isBlock(cell(front, row)) && !isBlock(cell(front, row - 1)) && !isSlope(cell(front, row - 1));
		// Facing right, his right edge meets the tile's left side; facing left, his left edge
		// meets its right side.
		hangX = ((hero.facing > 0) ? (front / TILE) * TILE - (hero.halfWidth << 1) : (front / TILE + 1) * TILE) - viewX;
		hangY = row * TILE;
		front = (hero.facing > 0) ? right + 4 : left - 4;
		bashCol = front / TILE;
		bashRow = (footY - 1) / TILE;
		// A chest char only comes back from cell inside the map, so bashRow and bashCol are valid
		// whenever canBash is true.
		canBash = front >= 0 && (cell(front, bashRow) == 'A' || cell(front, bashRow) == 'H');
	}

	/**
	 * The states that nothing in Hero enters.
	 */
	private void enterStates() {
		// The dying states are set once. Frames reset only on entry, and pinned keeps an airborne
		// death from being entered again.
		if (health <= 0) {
			if (levelType == 2) {
				if (hero.state != 12) {
					hero.state = 12;
					hero.subFrame = 0;
				}
			} else if (hero.state != 5 && !hero.pinned) {
				if (onGround) {
					hero.state = 5;
					hero.frame = 0;
					hero.subFrame = 0;
				} else {
					hero.pinned = true;
					hero.state = 6;
				}
			}
			return;
		}
		if (levelType == 4) {
			return;
		}
		int s = hero.state;
		int left = hero.posX + viewX;
		int centre = left + hero.halfWidth;
		int footY = hero.posY + hero.height;
		if (onSlope) {
			// Standing, walking and states 6, 8 and 11 start the slide facing downhill; '/' runs
			// down to the left.
			if (s == 0 || s == 1 || s == 6 || s == 8 || s == 11) {
				hero.state = 9;
				hero.facing = (byte) ((cell(centre, (footY - 1) / TILE) == '/' || cell(centre, footY / TILE) == '/') ? -1
						: 1);
			}
		} else if ((s == 9 || s == 13) && onGround) {
			hero.state = 0;
			hero.frame = 0;
		} else if (s == 8 && onGround) {
			// at a ledge edge the tile under his back foot is solid and the next one he faces is a drop
			int col = ((hero.facing > 0) ? left : left + (hero.halfWidth << 1) - 1) / TILE;
			int row = footY / TILE;
			int ahead = col + hero.facing;
			if (isBlock(cell(col * TILE, row)) && ahead >= 0 && !isBlock(cell(ahead * TILE, row))
					&& !isSlope(cell(ahead * TILE, row)) && !isBlock(cell(ahead * TILE, row - 1))) {
				hangX = ((hero.facing > 0) ? (col + 1) * TILE : col * TILE - (hero.halfWidth << 1)) - viewX;
				hangY = row * TILE;
				// He is placed in the drop beside the tile and turned back toward it.
				hero.facing = (byte) -hero.facing;
				hero.state = 17;
				hero.frame = 8;
			}
		}
	}

	/**
	 * Walls and the map's ends stop the hero, landing puts his feet on the tile top, a
	 * slope carries him on its surface, and falling below the map takes all health.
	 */
	private void keepOutOfTiles(int oldX, int oldY) {
		int w = hero.halfWidth << 1;
		int h = hero.height;
		// On a slope his feet follow the surface under his centre, a step of up to 12 px up or down,
		// and the solid tiles beside it may reach 16 px into his box.
		int sloped = 0;
		// This runs only while he is not rising, so a jump up past a slope is not pulled onto it.
		// A '\' at world x 30 in row 10 has its surface at 246.
		if (hero.posY >= oldY) {
			int centre = hero.posX + viewX + hero.halfWidth;
			int footY = hero.posY + h;
			for (int r = (footY - 12) / TILE; r <= (footY + 12) / TILE; r++) {
				char c = cell(centre, r);
				if (isSlope(c) && Math.abs(footY - surfaceY(c, centre, r)) <= 12) {
					hero.posY = surfaceY(c, centre, r) - h;
					sloped = 16;
					break;
				}
			}
		}
		// The vertical move is settled first, tested at the old x; the horizontal step after it
		// uses the settled y.
		if (sloped == 0 && hero.posY != oldY && hitsBlock(oldX, hero.posY, w, h)) {
			if (hero.posY > oldY) {
				// Falling, the feet go to the top of the tile they entered: posY 213 with height
				// 58 gives 206. Rising, the head goes under the tile: posY 100 gives 120.
				hero.posY = ((hero.posY + h - 1) / TILE) * TILE - h;
			} else {
				hero.posY = (hero.posY / TILE + 1) * TILE;
			}
			// If he is still inside a block after the snap, the move is undone.
			if (hitsBlock(oldX, hero.posY, w, h)) {
				hero.posY = oldY;
			}
		}
		if (hero.posX != oldX && hitsBlock(hero.posX, hero.posY, w, h - sloped)) {
			if (hero.posX > oldX) {
				// The snap works in world x and takes viewX back off.
				hero.posX = ((hero.posX + viewX + w - 1) / TILE) * TILE - w - viewX;
			} else {
				hero.posX = ((hero.posX + viewX) / TILE + 1) * TILE - viewX;
			}
			if (hitsBlock(hero.posX, hero.posY, w, h - sloped)) {
				hero.posX = oldX;
			}
		}
		if (hero.posX + viewX < 0) {
			hero.posX = -viewX;
		}
		if (hero.posX + viewX + w > mapWidth * TILE) {
			hero.posX = mapWidth * TILE - w - viewX;
		}
		// Feet at the map's bottom, even exactly on it, take all health; 12 rows put that at 288.
		if (hero.posY + h >= levelMap.length * TILE) {
			hero.posY = levelMap.length * TILE - h;
			health = 0;
		}
	}

	/**
	 * Moves the view so the hero stands at cameraOffsetX, within the map's ends.
	 */
	private void scroll() {
		// Only screen positions change, never world ones. last is 0 when the map is narrower than
		// the screen, which keeps viewX at 0.
		int shift = hero.posX - cameraOffsetX;
		int last = Math.max(0, mapWidth * TILE - screenWidth);
		if (viewX + shift < 0) {
			shift = -viewX;
		}
		if (viewX + shift > last) {
			shift = last - viewX;
		}
		if (shift == 0) {
			return;
		}
		viewX += shift;
		hero.posX -= shift;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].x -= shift;
			}
		}
		for (int i = 0; i < elements.size(); i++) {
			((Element) elements.elementAt(i)).posX -= shift;
		}
	}

	/**
	 * What comes on screen, the rock over the hero, the crumbling floor under him and the
	 * chest he bashes.
	 */
	private void spawn() {
		int heroLeft = hero.posX + viewX;
		int heroRight = heroLeft + (hero.halfWidth << 1);
		int footY = hero.posY + hero.height;
		for (int c = Math.max(0, viewX / TILE - 1); c < mapWidth && c * TILE < viewX + screenWidth; c++) {
			int x = c * TILE - viewX;
			for (int r = 0; r < levelMap.length; r++) {
				char ch = levelMap[r][c];
				int y = r * TILE;
				if (ch == 'S' || ch == 'T' || ch == 'F') {
					if (isOnScreen(x, y, TILE, TILE)) {
						// Adding 32 makes the letter lower case, which nothing here matches again.
						// Each one spawns once and is then neither solid nor drawn.
						levelMap[r][c] += 32;
						if (ch == 'S') {
							addElement(new Element(x, y, TILE, 0, 0, 6, false, 8, c, r, this));
						} else {
							addElement(new Element(x, y - 12, TILE, 12, 0, 0, false, (ch == 'T') ? 9 : 10, c, r, this));
						}
					}
				} else if (ch == 'R') {
					// The rock drops once the hero's span overlaps its column and his top is at or
					// below its bottom. The cell is cleared, so it drops once.
					if (heroRight > c * TILE && heroLeft < (c + 1) * TILE && hero.posY >= y + TILE) {
						levelMap[r][c] = ' ';
						addElement(new Element(x, y, TILE, TILE, 0, 12, false, 2, c, r, this));
					}
				} else if (ch == '~') {
					// findElement keeps this to one live element per cell.
					if (onGround && footY == y && heroRight > c * TILE && heroLeft < (c + 1) * TILE
							&& findElement(11, c, r) == null) {
						addElement(new Element(x, y, TILE, TILE, 0, 6, false, 11, c, r, this));
					}
				} else if (ch >= '0' && ch <= '4') {
					int t = ch - '0';
					int w = enemyInfo[t * 5];
					int h = enemyInfo[t * 5 + 1];
					// An enemy appears only when it is wholly on screen and one of the 8 slots is
					// free; otherwise the cell stays and is tried again next tick. Type 2 reads
					// 64, 78, 1, 3, 3.
					if (x >= 0 && x + w <= screenWidth) {
						for (int i = 0; i < enemies.length; i++) {
							if (enemies[i] == null) {
								// Feet go on the bottom of the cell, facing left.
								enemies[i] = new Enemy(x, (r + 1) * TILE - h, w, h, -1, enemyInfo[t * 5 + 2], t,
										enemyInfo[t * 5 + 3], enemyInfo[t * 5 + 4], this, c, r, ch);
								levelMap[r][c] = ' ';
								break;
							}
						}
					}
				}
			}
		}
		// a falling rock breaks on the first solid tile under it
		for (int i = 0; i < elements.size(); i++) {
			Element e = (Element) elements.elementAt(i);
			if (e.kind == 2 && !e.collected && isBlock(cell(e.posX + viewX + (TILE >> 1), (e.posY + e.height) / TILE))) {
				e.collected = true;
			}
		}
		// canBash is cleared, so one chest opens per tick. Health from a chest stops at 100.
		if (hero.state == 7 && canBash) {
			char chest = levelMap[bashRow][bashCol];
			levelMap[bashRow][bashCol] = ' ';
			if (chest == 'A') {
				arrows += 5;
			} else {
				health = Math.min(100, health + 30);
			}
			// The chest's element starts one row above the chest.
			addElement(new Element(bashCol * TILE - viewX, (bashRow - 1) * TILE, TILE, TILE, 0, 0, false,
					(chest == 'A') ? 3 : 4, bashCol, bashRow, this));
			addElement(new Element(hero.posX, hero.posY, (chest == 'A') ? 1 : 2, 0, 0, 0, false, 12, 0, 0, this));
			canBash = false;
		}
	}

	private Element findElement(int kind, int column, int row) {
		for (int i = 0; i < elements.size(); i++) {
			Element e = (Element) elements.elementAt(i);
			if (e.kind == kind && e.column == column && e.row == row && !e.finished) {
				return e;
			}
		}
		return null;
	}

	private void draw(Graphics g) {
		try {
			g.setClip(0, 0, screenWidth, screenHeight);
			if (gameState == GAME_OVER || gameState == GAME_WON) {
				g.setColor(0x000000);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xFFFFFF);
				g.drawString((gameState == GAME_WON) ? "YOU WIN" : "GAME OVER", screenWidth >> 1, screenHeight / 3,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString("SCORE " + score, screenWidth >> 1, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
				g.drawString("FIRE: NEW GAME", screenWidth >> 1, screenHeight * 2 / 3, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			g.setColor(0x6E9CD2);
			g.fillRect(0, 0, screenWidth, screenHeight);
			for (int r = 0; r < levelMap.length; r++) {
				for (int c = viewX / TILE; c < mapWidth && c * TILE < viewX + screenWidth; c++) {
					drawTile(g, levelMap[r][c], c * TILE - viewX, r * TILE);
				}
			}
			for (int i = 0; i < elements.size(); i++) {
				((Element) elements.elementAt(i)).draw(g);
			}
			// Removal runs backwards so no element is skipped, and only after its last draw.
			for (int i = elements.size() - 1; i >= 0; i--) {
				if (((Element) elements.elementAt(i)).finished) {
					elements.removeElementAt(i);
				}
			}
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i] != null) {
					enemies[i].paint(g);
					// A dead enemy gets this last paint, then its slot is freed.
					if (enemies[i].dead) {
						enemies[i] = null;
					}
				}
			}
			if (boss != null) {
				boss.paint(g);
			}
			hero.draw(g);
			// HUD: health bar, score, arrows, and the boss's health on its level
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, 16);
			g.drawRegion(effectSheet, 134, 87, 12, 12, 0, 2, 2, 0);
			g.setColor(0xD02020);
			// Full health is 60 px: 50 health gives 30 px, and negative health draws no bar.
			g.fillRect(16, 4, Math.max(0, health) * 60 / 100, 8);
			g.drawRegion(effectSheet, 112, 87, 12, 12, 0, 82, 2, 0);
			g.setColor(0xFFFFFF);
			g.drawString("" + arrows, 96, 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + score, screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
			if (boss != null) {
				g.setColor(0xD0D020);
				// 2 px a point: the boss's 20 give 40.
				g.fillRect(124, 4, Math.max(0, boss.health) * 2, 8);
			}
		} catch (Exception e) {
			System.out.println("err in draw " + e);
		}
	}

	private void drawTile(Graphics g, char c, int x, int y) {
		switch (c) {
		case '#':
			g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
			break;
		case '/':
			g.setColor(TILE_COLOUR);
			g.fillTriangle(x, y + TILE, x + TILE, y, x + TILE, y + TILE);
			break;
		case '\\':
			g.setColor(TILE_COLOUR);
			g.fillTriangle(x, y, x, y + TILE, x + TILE, y + TILE);
			break;
		case '~':
		case 'R':
			// spriteRects holds 4 shorts an entry, so the entry number is multiplied by 4.
			int s = ((c == 'R') ? 5 : ((level == 5) ? 5 : 33)) * 4;
			g.drawRegion(spriteSheet, spriteRects[s], spriteRects[s + 1], spriteRects[s + 2], spriteRects[s + 3], 0, x,
					y, 0);
			break;
		case 'A':
		case 'H':
			// effectRects holds 6 shorts an entry, so 18 starts entry 3.
			g.drawRegion(effectSheet, effectRects[18], effectRects[19], effectRects[20], effectRects[21], 0, x, y, 0);
			break;
		}
	}

	private char cell(int worldX, int row) {
		// Off the map is open space. worldX is in world pixels.
		if (worldX < 0 || row < 0 || row >= levelMap.length || worldX / TILE >= mapWidth) {
			return ' ';
		}
		return levelMap[row][worldX / TILE];
	}

	// solid tiles with a flat top; the slopes are solid only under their surface
	private static boolean isBlock(char c) {
		return c == '#' || c == '~' || c == 'A' || c == 'H' || c == 'R';
	}

	private static boolean isSlope(char c) {
		return c == '/' || c == '\\';
	}

	// '\' runs downhill to the right, '/' downhill to the left
	private static int surfaceY(char c, int worldX, int row) {
		// In row 10 at world x 30, '\' gives 246 and '/' gives 257.
		return row * TILE + ((c == '\\') ? worldX % TILE : TILE - 1 - worldX % TILE);
	}

	private boolean hitsBlock(int x, int y, int w, int h) {
		for (int r = y / TILE; r <= (y + h - 1) / TILE; r++) {
			// Every tile column the box spans is sampled, and the last sample is clamped to the
			// right edge: x 20, w 28 samples 20, 44 and 47.
			for (int wx = x + viewX; wx < x + viewX + w + TILE - 1; wx += TILE) {
				if (isBlock(cell(Math.min(wx, x + viewX + w - 1), r))) {
					return true;
				}
			}
		}
		return false;
	}

	public void addElement(Element e) {
		elements.addElement(e);
	}

	public boolean isOnScreen(int x, int y, int w, int h) {
		// Edges are inclusive, so a box touching the screen counts.
		return x + w >= 0 && x <= screenWidth && y + h >= 0 && y <= screenHeight;
	}

	// note the order: height before width
	public boolean isClear(int x, int y, int h, int w) {
		return isOnScreen(x, y, w, h) && !hitsBlock(x, y, w, h);
	}

	public void playSound(int id) {
		try {
			if (sounds[id] == null) {
				// Each Player is made once and rewound on every play; id runs 0 to 6.
				sounds[id] = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
				sounds[id].realize();
			}
			sounds[id].stop();
			sounds[id].setMediaTime(0);
			sounds[id].start();
		} catch (Exception e) {
			System.out.println("err in playSound " + id + " " + e);
		}
	}

	public static int randomRange(int min, int max) {
		// Both ends are inclusive: for randomRange(2, 5), the remainder of 4 lies in -3 to 3, so
		// the result is 2 to 5.
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}

	// scaled by 512
	public static int cos(int deg) {
		// Truncated toward zero: cos(0) is 512.
		return (int) (Math.cos(Math.toRadians(deg)) * 512);
	}

	public static int sin(int deg) {
		return (int) (Math.sin(Math.toRadians(deg)) * 512);
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Touching edges do not count as overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean isKeyPressed(int bit) {
		return (keysPressed & bit) != 0;
	}

	public static boolean isKeyDown(int bit) {
		return (keysHeld & bit) != 0;
	}

	public static boolean isKeyReleased(int bit) {
		return (keysReleased & bit) != 0;
	}

	/**
	 * Hands this tick the keys latched since the last one. A key pressed and let go between two
	 * ticks is seen pressed on this tick and released on the next.
	 */
	private static void latchKeys() {
		keysPressed = latchedPressed;
		latchedPressed = 0;
		// A release latched on the same tick as a press is held back one tick, so the press is
		// seen first.
		keysReleased = latchedReleased & ~keysPressed;
		latchedReleased &= keysPressed;
		// A tap shorter than a tick still counts as held on its tick.
		keysHeld = keysDown | keysPressed;
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -7) {
			TheLastWarrior.instance.destroyApp(true);
			return;
		}
		int bit = keyBit(keyCode);
		latchedPressed |= bit;
		keysDown |= bit;
	}

	protected void keyReleased(int keyCode) {
		int bit = keyBit(keyCode);
		keysDown &= ~bit;
		latchedReleased |= bit;
	}

	// bits clockwise from up: 1 up, 2 up-right, 4 right, 8 down-right, 16 down, 64 left, 128 up-left,
	// 256 fire, 2048 bow
	private int keyBit(int keyCode) {
		// Number keys are tried first; a key that is neither a number key nor a game action gives
		// 0.
		switch (keyCode) {
		case KEY_NUM2:
			return 1;
		case KEY_NUM3:
			return 2;
		case KEY_NUM6:
			return 4;
		case KEY_NUM9:
			return 8;
		case KEY_NUM8:
			return 16;
		case KEY_NUM4:
			return 64;
		case KEY_NUM1:
			return 128;
		case KEY_NUM5:
			return 256;
		case KEY_NUM0:
			return 2048;
		}
		try {
			switch (getGameAction(keyCode)) {
			case UP:
				return 1;
			case RIGHT:
				return 4;
			case DOWN:
				return 16;
			case LEFT:
				return 64;
			case FIRE:
				return 256;
			}
		} catch (Exception e) {
			System.out.println("err in keyBit " + keyCode + " " + e);
		}
		return 0;
	}
}
