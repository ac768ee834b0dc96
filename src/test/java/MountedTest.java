/*
 * Checks the mounted level 2, where the hero rides on by himself and the keys aim, shoot, jump and
 * duck instead of walking. setUp loads level 2 and runs one tick, so he is already in the riding
 * state 10 when each test begins. Tests watch the elements list for shots, where kind 0 is his
 * arrow and kind 1 an enemy's, and the enemies array for riders and archers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The ride of level 2: ground with gaps at columns 20, 44 and 66, riders from the right and
 * archers above on platforms.
 */
public class MountedTest extends GameTestBase {

	@Before
	public void setUp() {
		start(2);
		tick(1);
	}

	private int worldX() {
		return game.hero.posX + game.viewX;
	}

	/**
	 * New shots are appended, so the last element is the latest one.
	 */
	private Element lastShot() {
		return (Element) game.elements.lastElement();
	}

	/**
	 * The enemies array can hold null slots. This returns the first filled one, or null if there
	 * is none.
	 */
	private Enemy firstEnemy() {
		for (int i = 0; i < game.enemies.length; i++) {
			if (game.enemies[i] != null) {
				return game.enemies[i];
			}
		}
		return null;
	}

	@Test
	public void heRidesRightWithHisBowOut() {
		assertEquals(10, game.hero.state);
		int x = worldX();
		tick(30);
		// 30 ticks with no key move him 120 units, 4 per tick, while the camera holds him at
		// cameraOffsetX.
		assertEquals(x + 120, worldX());
		assertEquals(game.cameraOffsetX, game.hero.posX);
		assertTrue(game.viewX > 0);
	}

	@Test
	public void upAndDownAimAndFireShootsWithNoCount() {
		// He starts at aim level 1, which fires flat (velY 0). Each up tap raises the level by one
		// and each down tap lowers it.
		tap(53);
		assertEquals(0, lastShot().kind);
		assertEquals(0, lastShot().velY);
		tap(50);
		tap(50);
		assertEquals(3, game.hero.attackLevel);
		tap(53);
		assertTrue(lastShot().velY < -10);
		tap(56);
		assertEquals(2, game.hero.attackLevel);
		tap(53);
		assertTrue(lastShot().velY < 0 && lastShot().velY > -20);
		// Ten arrows remain after three shots, since mounted shooting does not spend them.
		assertEquals(10, game.arrows);
	}

	@Test
	public void rightJumpsAndClearsAGap() {
		// Puts him at world x 470, just short of the gap at column 20 (x 480).
		game.viewX = 470 - game.hero.posX;
		tap(54);
		assertEquals(23, game.hero.state);
		for (int i = 0; i < 12 && game.hero.state != 10; i++) {
			tick(1);
		}
		assertEquals(10, game.hero.state);
		// He lands past column 22, on the ground top at 264.
		assertTrue(worldX() > 22 * 24);
		assertEquals(264, game.hero.posY + game.hero.height);
	}

	@Test
	public void downRightDucksAndUpRightRidesOn() {
		// 57 is the 9 key (down-right) and 51 the 3 key (up-right). The duck lasts only while 9 is
		// held.
		tap(57);
		assertEquals(15, game.hero.state);
		tap(51);
		assertEquals(10, game.hero.state);
		press(57);
		tick(3);
		assertEquals(15, game.hero.state);
		release(57);
		tick(1);
		assertEquals(10, game.hero.state);
	}

	@Test
	public void aRiderComesShootsAndRidesOffAndAnArrowKillsOne() {
		for (int i = 0; i < 60 && firstEnemy() == null; i++) {
			tick(1);
		}
		Enemy rider = firstEnemy();
		assertNotNull(rider);
		assertEquals(2, rider.type);
		int y = rider.y;
		boolean shot = false;
		boolean bobbed = false;
		// Runs until the rider leaves the array or 60 ticks pass, noting any enemy shot and any
		// change in the rider's height.
		for (int i = 0; i < 60 && firstEnemy() == rider; i++) {
			game.hero.hurt = true;
			tick(1);
			shot |= game.elements.size() > 0 && lastShot().kind == 1;
			bobbed |= rider.y != y;
		}
		assertTrue(shot);
		assertTrue(bobbed);
		assertTrue(rider.dead);
		// Gone by riding off the left side, more than three widths beyond x 0.
		assertTrue(rider.x < -rider.width * 3);

		// A fresh level for the second part, where one arrow at the rider starts its death and
		// scores 100.
		start(2);
		for (int i = 0; i < 60 && firstEnemy() == null; i++) {
			tick(1);
		}
		rider = firstEnemy();
		tap(53);
		for (int i = 0; i < 8 && !rider.dying; i++) {
			tick(1);
		}
		assertTrue(rider.dying);
		assertEquals(100, game.score);
	}

	@Test
	public void anArcherAboveShootsDownAtHim() {
		// At world x 540 an enemy of type 3 fires a shot with positive velY, downward toward him.
		game.viewX = 540 - game.hero.posX;
		Element shot = null;
		for (int i = 0; i < 20 && shot == null; i++) {
			tick(1);
			if (game.elements.size() > 0 && lastShot().kind == 1) {
				shot = lastShot();
			}
		}
		assertNotNull(shot);
		assertEquals(3, firstEnemy().type);
		assertTrue(shot.velY > 0);
	}

	@Test
	public void losingAllHealthPlaysTheHorsesFallAndEndsTheGame() {
		// Zero health while mounted starts the horse's fall, state 12, then game over (state 9)
		// and later state 10.
		game.health = 0;
		tick(1);
		assertEquals(12, game.hero.state);
		for (int i = 0; i < 30 && game.gameState != 9; i++) {
			tick(1);
		}
		assertEquals(9, game.gameState);
		tick(50);
		assertEquals(10, game.gameState);
	}

	@Test
	public void theMapsEndLeadsToLevelThree() {
		game.viewX = game.levelMap[0].length * 24 - 240;
		game.hero.posX = 180;
		tick(3);
		assertEquals(18, game.gameState);
		tick(30);
		assertEquals(3, GameCanvas.level);
		assertEquals(1, GameCanvas.levelType);
	}
}
