import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Level 3's hazards and chests: chests A and H at columns 8 and 11, the shaft S at column 16, the
 * trap T at 21, crumbling floor at 25 to 28, the rock R at 33 and fire F at 45.
 */
public class HazardTest extends GameTestBase {

	@Before
	public void setUp() {
		start(3);
	}

	/** Puts the hero's left edge at worldX on the ground, the view as the camera leaves it. */
	private void moveTo(int worldX) {
		// 106 is where the camera keeps him on screen, e.g. worldX 380 gives viewX 274.
		game.viewX = worldX - 106;
		game.hero.posX = 106;
		tick(1);
	}

	@Test
	public void theShaftGoesDownAndUpAndItsTipHurtsAndPushes() {
		// His left edge is 4 px short of the shaft's column: 16 * 24 - 4 = 380.
		moveTo(16 * 24 - 4);
		Element shaft = find(8);
		assertNotNull(shaft);
		// Once the cell has spawned its element it is lowered to 's', so it won't spawn again.
		assertEquals('s', game.levelMap[4][16]);
		int x = game.hero.posX;
		int deepest = 0;
		for (int i = 0; i < 20 && !game.hero.hurt; i++) {
			tick(1);
			deepest = Math.max(deepest, shaft.height);
		}
		assertTrue(game.hero.hurt);
		assertTrue(deepest > 86);
		// The tip pushes him back until his left edge is 14 px left of the shaft.
		assertEquals(shaft.posX - 14, game.hero.posX);
		assertTrue(game.hero.posX < x);
		tick(1);
		// The hit costs 12 health, counted on the tick after the hurt flag.
		assertEquals(88, game.health);
		for (int i = 0; i < 40 && shaft.height > 0; i++) {
			tick(1);
		}
		assertTrue(shaft.height <= 0);
	}

	@Test
	public void theTrapHurtsOnlyWhenShut() {
		moveTo(21 * 24);
		assertNotNull(find(9));
		int ticks = 0;
		while (ticks < 20 && !game.hero.hurt) {
			tick(1);
			ticks++;
		}
		assertTrue(game.hero.hurt);
		// it opens on its first tick and shuts again after its pause
		assertTrue(ticks > 10);
	}

	@Test
	public void touchingFireTakesAllHealth() {
		// He starts 40 px short of the fire's column, and three ticks right reach it.
		moveTo(45 * 24 - 40);
		press(54);
		tick(3);
		release(54);
		assertEquals(0, game.health);
		tick(1);
		assertEquals(5, game.hero.state);
	}

	@Test
	public void theCrumblingFloorFallsSpreadsAndHeDropsThrough() {
		moveTo(26 * 24);
		assertNotNull(find(11));
		tick(12);
		for (int c = 25; c <= 28; c++) {
			assertEquals('@', game.levelMap[11][c]);
		}
		// He drops one row through the crumbled floor onto 12 * 24 = 288.
		assertEquals(288, game.hero.posY + game.hero.height);
	}

	@Test
	public void aRockFallsOnHimAndBreaksOnTheGround() {
		moveTo(33 * 24 - 4);
		Element rock = find(2);
		assertNotNull(rock);
		// The rock's cell is emptied once it spawns.
		assertEquals(' ', game.levelMap[3][33]);
		for (int i = 0; i < 15 && !game.hero.hurt; i++) {
			tick(1);
		}
		assertTrue(game.hero.hurt);
		for (int i = 0; i < 15 && !rock.collected; i++) {
			tick(1);
		}
		assertTrue(rock.collected);
		// It breaks resting on the ground top at 264.
		assertEquals(264, rock.posY + rock.height);
		tick(5);
		assertFalse(game.elements.contains(rock));
	}

	@Test
	public void fireBashesAChestOpen() {
		press(54);
		tick(12);
		release(54);
		tick(1);
		assertTrue(GameCanvas.canBash);
		tap(53);
		assertEquals(7, game.hero.state);
		assertEquals(' ', game.levelMap[10][8]);
		// Chest A at column 8 gives 5 arrows: 10 becomes 15.
		assertEquals(15, game.arrows);
		Element item = find(3);
		assertNotNull(item);
		assertNotNull(find(12));
		tick(4);
		assertTrue(item.frame > 0);

		// Health is lowered so chest H's gain of 30 (50 to 80) can be seen.
		game.health = 50;
		press(54);
		tick(15);
		release(54);
		tick(3);
		// with the bow out, the bash takes no arrow
		tap(48);
		assertEquals(11, game.hero.state);
		tap(53);
		assertEquals(80, game.health);
		assertEquals(15, game.arrows);
		assertNotNull(find(4));
	}
}
