import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Level 4: one screen, the hero at the left and the boss at the right. Attacks and the boss's
 * breaking off are random: the seed is fixed, and each test repeats a try until the case it needs
 * comes up.
 */
public class BossTest extends GameTestBase {

	@Before
	public void setUp() {
		// The fixed seed makes the random attacks and break-offs repeat from run to run.
		GameCanvas.random.setSeed(4);
		start(4);
		tick(1);
	}

	/** Waits for the hero's guard, then fires until the wanted attack comes up. */
	private void attack(int wanted) {
		for (int i = 0; i < 200 && game.hero.state != wanted; i++) {
			// Fire only with both in guard and no charge running; 53 is the 5 key, fire.
			if (game.hero.state == 0 && game.boss.state == 0 && !game.hero.charging) {
				tap(53);
			} else {
				tick(1);
			}
		}
		assertEquals(wanted, game.hero.state);
	}

	/** Attack 19 and the second fire on its hold, with the boss on frame 15. */
	private void startCharge() {
		for (int i = 0; i < 20 && !game.hero.charging; i++) {
			attack(19);
			tick(5);
			// 15 is the last frame of the answer to 19, held while he holds it.
			if (game.hero.state == 19 && game.boss.animFrame == 15) {
				tap(53);
				for (int j = 0; j < 10 && game.hero.state == 18 && !game.hero.charging; j++) {
					tick(1);
				}
			}
		}
		assertTrue(game.hero.charging);
		assertEquals(6, game.boss.state);
	}

	@Test
	public void theBossStandsAtTheRightAndTheHeroWalksToItAndBack() {
		assertNotNull(game.boss);
		// The test screen is 240 wide.
		assertEquals(240 - 56, game.boss.x);
		assertEquals(game.hero.posY + game.hero.height, game.boss.y + game.boss.height);
		// the boss's breaking off holds him up now and then
		press(54);
		tick(300);
		release(54);
		// He stops three boss widths from the right edge: 240 - 144 = 96.
		assertEquals(240 - 3 * game.boss.width, game.hero.posX);
		int x = game.hero.posX;
		press(52);
		for (int i = 0; i < 100 && game.hero.posX >= x; i++) {
			tick(1);
		}
		release(52);
		assertTrue(game.hero.posX < x);
	}

	@Test
	public void eachAttackHasItsAnswer() {
		attack(19);
		assertEquals(4, game.boss.state);
		attack(20);
		assertEquals(5, game.boss.state);
		attack(21);
		assertTrue(game.boss.state == 2 || game.boss.state == 3);
		tick(5);
		// 8 and 12 are the held last frames of states 2 and 3.
		assertTrue(game.boss.animFrame == 8 || game.boss.animFrame == 12);
	}

	@Test
	public void attack21sHoldStartsTheCharge() {
		attack(21);
		tick(6);
		assertTrue(game.hero.charging);
		assertEquals(21, game.hero.state);
	}

	@Test
	public void fastFireWinsTheChargeAndTheBossLosesFive() {
		startCharge();
		int health = game.boss.health;
		for (int i = 0; i < 5 && game.hero.charging; i++) {
			tap(53);
		}
		assertFalse(game.hero.charging);
		assertEquals(20, game.hero.state);
		assertEquals(health - 5, game.boss.health);
		assertEquals(5, game.boss.state);
	}

	@Test
	public void aSlowChargeRunsOutAndTheBossStrikesBack() {
		startCharge();
		tick(12);
		assertFalse(game.hero.charging);
		assertEquals(0, game.hero.state);
		assertEquals(1, game.boss.state);
	}

	@Test
	public void theBossBreaksOffAndStrikesWithinReach() {
		// At 96 he is within the strike's reach of two boss widths.
		game.hero.posX = 96;
		for (int i = 0; i < 200 && game.boss.state != 1; i++) {
			tick(1);
		}
		assertEquals(1, game.boss.state);
		for (int i = 0; i < 12 && !game.hero.hurt; i++) {
			tick(1);
		}
		assertTrue(game.hero.hurt);
	}

	@Test
	public void underTenAWonChargeFinishesItAndLevelFiveFollows() {
		// Under 10, a won charge is the finisher, state 22.
		game.boss.health = 5;
		attack(19);
		for (int i = 0; i < 20 && !game.hero.charging; i++) {
			tick(1);
		}
		for (int i = 0; i < 5 && game.hero.charging; i++) {
			tap(53);
		}
		assertEquals(22, game.hero.state);
		for (int i = 0; i < 30 && game.gameState != 18; i++) {
			tick(1);
		}
		assertEquals(0, game.boss.health);
		assertEquals(18, game.gameState);
		// This runs past the 24-tick delay.
		tick(30);
		assertEquals(5, GameCanvas.level);
		assertEquals(1, GameCanvas.levelType);
	}

	@Test
	public void losingAllHealthToTheBossEndsTheGame() {
		game.hero.posX = 96;
		game.health = 5;
		for (int i = 0; i < 300 && game.gameState != 10; i++) {
			tick(1);
		}
		assertEquals(5, game.hero.state);
		assertEquals(10, game.gameState);
	}
}
