/*
 * Each test writes an enemy digit into levelMap, and one tick of spawn turns it into an Enemy in
 * the first free slot of game.enemies and blanks the cell. The test then drives ticks and keys and
 * checks the enemy, the hero's hurt flag, health, score and the kinds of elements in the list. Key
 * codes are MIDP's: 53 is KEY_NUM5 (fire), 48 is KEY_NUM0 (bow), 54 is KEY_NUM6 (right) and 52 is
 * KEY_NUM4 (left).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Enemies on foot and the shots they and the hero trade, on level 1 with the enemy's cell written
 * beside the hero (he stands at x 48 to 76, feet on y 264).
 */
public class EnemyTest extends GameTestBase {

	@Before
	public void setUp() {
		start(1);
	}

	/** Writes an enemy cell on the ground row and lets it spawn. */
	private Enemy spawn(char type, int col, int row) {
		// Row 10 is the ground row, so a '0' there gets y = (10 + 1) * 24 - 58 = 206, which puts
		// its feet on 264, level with the hero's.
		game.levelMap[row][col] = type;
		tick(1);
		for (int i = 0; i < game.enemies.length; i++) {
			if (game.enemies[i] != null) {
				return game.enemies[i];
			}
		}
		// Null means no slot was filled, for example when the cell lies partly off screen.
		return null;
	}

	private int countShots(int kind) {
		int n = 0;
		for (int i = 0; i < game.elements.size(); i++) {
			if (((Element) game.elements.elementAt(i)).kind == kind) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aSwordsmanPatrolsAndTurns() {
		Enemy e = spawn('0', 8, 10);
		// The cell is blanked so that the same digit cannot spawn a second enemy on a later tick.
		assertEquals(' ', game.levelMap[10][8]);
		assertEquals('0', e.tileChar);
		int x = e.x;
		tick(10);
		assertTrue(e.x < x);
		tick(30);
		assertEquals(1, e.direction);
	}

	@Test
	public void aSwordsmanSwingsAndHurtsTheHero() {
		Enemy e = spawn('0', 6, 10);
		for (int i = 0; i < 30 && !game.hero.hurt; i++) {
			tick(1);
		}
		assertTrue(game.hero.hurt);
		assertEquals(5, e.frame);
		tick(1);
		// 93 means one swing took 7 of the 100 health that loadLevel sets.
		assertEquals(93, game.health);
	}

	@Test
	public void aSwordsmanDiesToSwordHits() {
		// within the sword's reach, but too far for a grab
		Enemy e = spawn('0', 5, 10);
		tick(6);
		// The hero is 28 wide, so his right edge ends 6 px short of the enemy.
		game.hero.posX = e.x - 34;
		for (int i = 0; i < 40 && !e.dying; i++) {
			game.hero.hurt = true;
			if (game.hero.state == 0) {
				tap(53);
			} else {
				tick(1);
			}
		}
		assertTrue(e.dying);
		// This is 100 points with the scoreMultiplier of 1 that loadLevel sets.
		assertEquals(100, game.score);
		tick(30);
		// draw nulls a slot once its enemy is dead.
		assertNull(game.enemies[0]);
	}

	@Test
	public void aSwordsmanWaitingAtTheEndOfItsPatrolTakesEveryStrike() {
		// a step above the hero keeps the swordsman patrolling, out of his own reach
		for (int c = 4; c <= 6; c++) {
			// The swordsman spawned on row 8 stands on these blocks with its feet at y 216, 48 px
			// above the hero's.
			game.levelMap[9][c] = '#';
		}
		Enemy e = spawn('0', 6, 8);
		tick(17);
		game.hero.posX = e.x - 28;
		for (int i = 0; i < 3; i++) {
			// Forcing strike frame 4 on each of three ticks gives three hits, matching type 0's
			// health of 3 in enemyInfo.
			game.hero.state = 26;
			game.hero.frame = 4;
			tick(1);
		}
		assertTrue(e.dying);
	}

	@Test
	public void anArchersArrowHurtsUnlessAStrikeDestroysIt() {
		Enemy e = spawn('1', 6, 10);
		for (int i = 0; i < 20 && countShots(1) == 0; i++) {
			tick(1);
		}
		// spawn always creates enemies facing -1, towards the hero at the left.
		assertEquals(-1, e.direction);
		assertEquals(1, countShots(1));
		for (int i = 0; i < 6 && !game.hero.hurt; i++) {
			tick(1);
		}
		assertTrue(game.hero.hurt);
		assertEquals(0, countShots(1));

		start(1);
		spawn('1', 6, 10);
		for (int i = 0; i < 20 && countShots(1) == 0; i++) {
			tick(1);
		}
		// the first strike frame lands as the arrow comes in
		game.hero.state = 26;
		game.hero.frame = 4;
		for (int i = 0; i < 6 && countShots(1) > 0 && !game.hero.hurt; i++) {
			game.hero.state = 26;
			game.hero.frame = 4;
			tick(1);
		}
		assertEquals(0, countShots(1));
		assertFalse(game.hero.hurt);
		assertEquals(1, countShots(7));
	}

	@Test
	public void anArcherAboveShootsDownAtAnAngle() {
		game.levelMap[9][7] = '#';
		spawn('3', 7, 8);
		Element shot = null;
		for (int i = 0; i < 12 && shot == null; i++) {
			tick(1);
			shot = find(1);
		}
		assertNotNull(shot);
		// The y axis grows downward, so a shot from above moving left and down has velX < 0 and
		// velY > 0.
		assertTrue(shot.velX < 0);
		assertTrue(shot.velY > 0);
	}

	@Test
	public void theCannonFiresEveryTwentyTwoTicksAndAStrikeDestroysTheBall() {
		spawn('4', 7, 10);
		int first = -1;
		int second = -1;
		boolean destroyed = false;
		// i counts ticks from 1, so the two ticks on which the ball count rose give the firing
		// period.
		for (int i = 1; i <= 44; i++) {
			int before = countShots(6);
			tick(1);
			if (countShots(6) > before) {
				if (first < 0) {
					first = i;
				} else {
					second = i;
				}
			}
			destroyed |= countShots(7) > 0;
			game.hero.state = 26;
			game.hero.frame = 4;
		}
		assertEquals(22, second - first);
		assertTrue(destroyed);
		assertFalse(game.hero.hurt);
	}

	@Test
	public void theHerosArrowKillsWhatItHits() {
		Enemy e = spawn('1', 8, 10);
		// Bit 2048 readies the bow, and the fire tap looses the arrow.
		tap(48);
		tap(53);
		for (int i = 0; i < 8 && !e.dying; i++) {
			tick(1);
		}
		assertTrue(e.dying);
		assertEquals(100, game.score);
		assertEquals(1, countShots(7));
	}

	@Test
	public void fireBesideASwordsmanGrabsIt() {
		Enemy e = spawn('0', 3, 10);
		tick(1);
		tap(53);
		assertEquals(14, game.hero.state);
		// The grab turns the swordsman into type 5 and doubles the score multiplier until it ends.
		assertEquals(5, e.type);
		assertEquals(2, game.scoreMultiplier);
		for (int i = 0; i < 30 && game.enemies[0] != null; i++) {
			tick(1);
		}
		assertNull(game.enemies[0]);
		assertEquals(100, game.score);
		assertEquals(0, game.hero.state);
		assertEquals(1, game.scoreMultiplier);
	}

	@Test
	public void anEnemyOffScreenIsRemovedAndSpawnsAgain() {
		// These cells are emptied so nothing from the map there blocks the walk or spawns.
		for (int r = 8; r <= 10; r++) {
			for (int c = 12; c <= 16; c++) {
				game.levelMap[r][c] = ' ';
			}
		}
		spawn('4', 3, 10);
		// Walking right scrolls the view, which carries the cannon off the left edge.
		press(54);
		tick(25);
		release(54);
		assertNull(game.enemies[0]);
		assertEquals('4', game.levelMap[10][3]);
		// Walking back brings column 3 to x >= 0 again, so the restored digit can spawn.
		press(52);
		for (int i = 0; i < 30 && game.enemies[0] == null; i++) {
			tick(1);
		}
		release(52);
		assertNotNull(game.enemies[0]);
		assertEquals(' ', game.levelMap[10][3]);
	}
}
