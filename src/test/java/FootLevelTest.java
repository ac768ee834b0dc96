/*
 * Checks movement on foot on the first level by pressing and releasing key codes, advancing the
 * game one tick at a time through the base class, then reading the hero's state and position and
 * the canvas's static level fields. Each test starts from a fresh level 1 built in setUp.
 * Positions are compared in world units, the hero's screen x plus the view's scroll, since the
 * view moves under him. The key codes 48 to 57 are those of the keys 0 to 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Play on foot on level 1, through the real GameCanvas and Hero. Keys: 2 up, 1 up-left, 3
 * up-right, 4 left, 6 right, 8 down, 5 fire, 0 bow.
 */
public class FootLevelTest extends GameTestBase {

	@Before
	public void setUp() {
		start(1);
	}

	/**
	 * Screen x plus scroll. Unlike posX alone, it keeps growing once the camera holds the hero at
	 * cameraOffsetX.
	 */
	private int worldX() {
		return game.hero.posX + game.viewX;
	}

	@Test
	public void opensOnLevelOneWithItsHud() {
		Image image = Image.createImage(240, 320);
		game.tick(image.getGraphics());
		assertEquals(1, GameCanvas.level);
		assertEquals(1, GameCanvas.levelType);
		assertEquals(100, game.health);
		assertEquals(10, game.arrows);
		assertEquals(0, game.hero.state);
		assertTrue(GameCanvas.onGround);
		int[] pixel = new int[1];
		// Reads one pixel at (20, 6) of the painted HUD. The mask drops the alpha byte so that
		// only the red colour is compared.
		image.getRGB(pixel, 0, 1, 20, 6, 1, 1);
		assertEquals(0xD02020, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void runsRightAndLeftWhileTheViewScrolls() {
		press(54);
		tick(8);
		assertEquals(1, game.hero.state);
		assertTrue(game.viewX > 0);
		assertEquals(game.cameraOffsetX, game.hero.posX);
		int x = worldX();
		release(54);
		tick(1);
		assertEquals(0, game.hero.state);
		press(52);
		tick(3);
		release(52);
		tick(1);
		assertEquals(-1, game.hero.facing);
		// Between the two readings the left-held ticks carry him a net 30 units left, 10 per tick.
		assertEquals(x - 30, worldX());
	}

	@Test
	public void jumpsHigherWhileUpIsHeld() {
		int ground = game.hero.posY;
		tap(50);
		int top = ground;
		for (int i = 0; i < 12; i++) {
			tick(1);
			top = Math.min(top, game.hero.posY);
		}
		// A tapped jump peaks 24 above the ground and is back down within 12 ticks. Holding up
		// (below) takes the peak to 36.
		assertEquals(ground - 24, top);
		assertEquals(ground, game.hero.posY);
		press(50);
		top = ground;
		for (int i = 0; i < 12; i++) {
			tick(1);
			top = Math.min(top, game.hero.posY);
		}
		release(50);
		assertEquals(ground - 36, top);
	}

	@Test
	public void jumpsUpLeftAndUpRight() {
		int x = worldX();
		tap(51);
		tick(12);
		assertEquals(1, game.hero.facing);
		assertTrue(worldX() > x);
		assertEquals(0, game.hero.state);
		x = worldX();
		tap(49);
		tick(12);
		assertEquals(-1, game.hero.facing);
		assertTrue(worldX() < x);
	}

	@Test
	public void steersWhileFallingAndLandsOnTheTileTop() {
		// Lifting him 60 above the ground makes the next tick find no floor, so he enters the
		// falling state 6.
		game.hero.posY -= 60;
		tick(1);
		assertEquals(6, game.hero.state);
		int x = worldX();
		press(54);
		tick(2);
		// Two ticks with right held steer him 12 units, 6 per tick.
		assertEquals(x + 12, worldX());
		release(54);
		tick(10);
		// 264 is the top of row 11 (11 × 24), the ground his feet land on.
		assertEquals(264, game.hero.posY + game.hero.height);
		assertEquals(0, game.hero.state);
	}

	@Test
	public void stopsAtWalls() {
		press(54);
		tick(30);
		// the three-tile wall starts at column 12
		assertEquals(12 * 24, worldX() + 28);
		assertEquals(1, game.hero.state);
	}

	@Test
	public void crouchesWhileDownIsHeld() {
		press(56);
		tick(3);
		assertEquals(8, game.hero.state);
		release(56);
		tick(1);
		assertEquals(0, game.hero.state);
	}

	@Test
	public void fireStrikesWithTheSwordOrFists() {
		tap(53);
		// Fire picks one of three strike states, 25 to 27, so only the range is checked.
		assertTrue(game.hero.state >= 25 && game.hero.state <= 27);
		tick(10);
		assertEquals(0, game.hero.state);
	}

	@Test
	public void theBowAimsShootsAndIsPutAway() {
		tap(48);
		assertEquals(11, game.hero.state);
		tap(50);
		assertEquals(2, game.hero.attackLevel);
		tap(56);
		assertEquals(1, game.hero.attackLevel);
		int before = game.elements.size();
		tap(53);
		assertEquals(9, game.arrows);
		assertEquals(before + 1, game.elements.size());
		// Kind 0 is the hero's arrow, appended at the end of elements.
		assertEquals(0, ((Element) game.elements.lastElement()).kind);
		tap(48);
		assertEquals(0, game.hero.state);
		assertEquals(0, game.hero.armed);
	}

	@Test
	public void fallingBelowTheMapKillsAndFireStartsAgain() {
		game.score = 300;
		// Clearing rows 11 and 12 of columns 2 and 3 removes the floor under his start, so he
		// falls below the map.
		game.levelMap[11][2] = ' ';
		game.levelMap[12][2] = ' ';
		game.levelMap[11][3] = ' ';
		game.levelMap[12][3] = ' ';
		tick(10);
		assertEquals(0, game.health);
		assertEquals(5, game.hero.state);
		tick(40);
		assertEquals(9, game.gameState);
		tick(60);
		assertEquals(10, game.gameState);
		// The score survives into the game-over state 10 and is reset only when fire restarts at
		// level 1.
		assertEquals(300, game.score);
		tap(53);
		assertEquals(0, game.gameState);
		assertEquals(0, game.score);
		assertEquals(1, GameCanvas.level);
	}

	@Test
	public void theMapsEndLeadsToLevelTwo() {
		// The view's last scroll position: the map's width in pixels less the 240-pixel screen.
		int last = game.levelMap[0].length * 24 - 240;
		game.viewX = last;
		game.hero.posX = 240 - 70;
		game.hero.posY = 264 - 58;
		// Emptying rows 0 to 10 from column 50 on leaves only the ground row, so nothing blocks
		// his run to the end.
		for (int c = 50; c < game.levelMap[0].length; c++) {
			for (int r = 0; r < 11; r++) {
				game.levelMap[r][c] = ' ';
			}
		}
		// he runs on while the level ends, and stops at the map's end
		press(54);
		tick(6);
		assertEquals(18, game.gameState);
		tick(15);
		assertEquals(100, game.health);
		assertEquals(game.levelMap[0].length * 24, worldX() + 28);
		tick(15);
		release(54);
		assertEquals(2, GameCanvas.level);
		assertEquals(2, GameCanvas.levelType);
		assertEquals(0, game.gameState);
	}
}
