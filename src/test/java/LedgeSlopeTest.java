import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Ledges and slopes of level 1: the three-tile wall at columns 12 to 16 (top at y 192) and the
 * slope down from the platform at columns 36 to 40.
 */
public class LedgeSlopeTest extends GameTestBase {

	@Before
	public void setUp() {
		start(1);
	}

	private int worldX() {
		return game.hero.posX + game.viewX;
	}

	/** Runs to the wall, jumps and falls past its ledge while holding toward it. */
	private void clingToTheWall() {
		press(54);
		// 30 ticks reach the wall, as in FootLevelTest.stopsAtWalls.
		tick(30);
		// Pressed and released before the next tick, so up is seen for a single tick: the short
		// jump.
		press(50);
		release(50);
		for (int i = 0; i < 12 && game.hero.state != 3; i++) {
			tick(1);
		}
		release(54);
		tick(1);
	}

	@Test
	public void fallingPastALedgeWhileHoldingTowardItClings() {
		clingToTheWall();
		assertEquals(3, game.hero.state);
		// The wall's top is three tiles above the ground: 264 - 3 * 24 = 192.
		assertEquals(192, game.hero.posY);
		assertEquals(12 * 24, worldX() + 28);
		tick(5);
		assertEquals(3, game.hero.state);
	}

	@Test
	public void upClimbsOverAndHeStandsOnTop() {
		clingToTheWall();
		tap(50);
		assertEquals(16, game.hero.state);
		tick(10);
		assertEquals(0, game.hero.state);
		assertEquals(192, game.hero.posY + game.hero.height);
		assertTrue(GameCanvas.onGround);
	}

	@Test
	public void downDropsHim() {
		clingToTheWall();
		tap(56);
		assertEquals(6, game.hero.state);
		tick(10);
		assertEquals(0, game.hero.state);
		assertEquals(264, game.hero.posY + game.hero.height);
	}

	@Test
	public void pressingAwaySpringsHimOff() {
		clingToTheWall();
		int x = worldX();
		tap(52);
		assertEquals(2, game.hero.state);
		assertEquals(-1, game.hero.facing);
		tick(12);
		// Springing off carries him more than 36 px away from the wall before he lands.
		assertTrue(worldX() < x - 36);
		assertEquals(264, game.hero.posY + game.hero.height);
	}

	@Test
	public void crouchingAtALedgeEdgeLowersHimIntoTheHang() {
		// on the wall's top, facing the drop past its right end (column 16)
		game.hero.posX = 16 * 24 + 2 - game.viewX;
		// 192 - 58 stands him on the wall's top.
		game.hero.posY = 192 - 58;
		tick(1);
		press(56);
		tick(2);
		assertEquals(17, game.hero.state);
		assertEquals(-1, game.hero.facing);
		tick(3);
		release(56);
		tick(1);
		assertEquals(3, game.hero.state);
		assertEquals(192, game.hero.posY);
		// He hangs just past the edge, with his left edge at 17 * 24 = 408.
		assertEquals(17 * 24, worldX());
		tap(50);
		tick(10);
		assertEquals(0, game.hero.state);
		assertEquals(192, game.hero.posY + game.hero.height);
	}

	/** Puts the hero on the platform's top, just before the slope at column 41, and steps on it. */
	private void stepOntoTheSlope() {
		game.viewX = 30 * 24;
		// Column 40 is 960 in the world and the view starts at 720, so he stands at screen x 240.
		game.hero.posX = 40 * 24 - game.viewX;
		game.hero.posY = 192 - 58;
		tick(1);
		press(54);
		tick(1);
		release(54);
		for (int i = 0; i < 4 && game.hero.state != 9; i++) {
			tick(1);
		}
	}

	@Test
	public void theSlopeSlidesHimDownToFlatGround() {
		stepOntoTheSlope();
		assertEquals(9, game.hero.state);
		assertEquals(1, game.hero.facing);
		int y = game.hero.posY;
		tick(2);
		assertTrue(game.hero.posY > y);
		for (int i = 0; i < 30 && game.hero.state != 0; i++) {
			tick(1);
		}
		assertEquals(0, game.hero.state);
		assertEquals(264, game.hero.posY + game.hero.height);
		// His middle (14 px in) has passed column 44, 1056 in the world.
		assertTrue(worldX() + 14 >= 44 * 24);
	}

	@Test
	public void downCrouchesTheSlideAndUpJumpsOffIt() {
		stepOntoTheSlope();
		press(56);
		tick(1);
		// Down while sliding crouches the slide (13), and letting go returns it to 9.
		assertEquals(13, game.hero.state);
		release(56);
		tick(1);
		assertEquals(9, game.hero.state);
		int y = game.hero.posY;
		tap(50);
		assertEquals(2, game.hero.state);
		tick(2);
		assertTrue(game.hero.posY < y);
	}
}
