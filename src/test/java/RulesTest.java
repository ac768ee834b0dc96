/*
 * Checks single game rules on a fresh level 1, mostly by editing the level map or the canvas's
 * fields and running a tick or two. Map cells are indexed [row][column] with 24-pixel tiles, and a
 * spawned hazard cell is marked by lowering its letter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that play rests on: key latching, the random range, removal by isClear, the cells that
 * spawn their elements once, and the game won after level 5.
 */
public class RulesTest extends GameTestBase {

	@Before
	public void setUp() {
		start(1);
	}

	@Test
	public void aTapBetweenTwoTicksIsPressedOnOneTickAndReleasedOnTheNext() {
		press(56);
		release(56);
		tick(1);
		// Key code 56 is tracked under bit 16. The tap counts as pressed and down on the first
		// tick, as released on the second, and clears on the third.
		assertTrue(GameCanvas.isKeyPressed(16));
		assertTrue(GameCanvas.isKeyDown(16));
		assertFalse(GameCanvas.isKeyReleased(16));
		tick(1);
		assertFalse(GameCanvas.isKeyPressed(16));
		assertFalse(GameCanvas.isKeyDown(16));
		assertTrue(GameCanvas.isKeyReleased(16));
		tick(1);
		assertFalse(GameCanvas.isKeyReleased(16));
	}

	@Test
	public void randomRangeIncludesBothEnds() {
		boolean[] seen = new boolean[3];
		// 300 draws make missing one of three values very unlikely, so each of 25, 26 and 27 must
		// appear.
		for (int i = 0; i < 300; i++) {
			int r = GameCanvas.randomRange(25, 27);
			assertTrue(r >= 25 && r <= 27);
			seen[r - 25] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
	}

	@Test
	public void isClearFailsOffScreenAndInSolidTiles() {
		// y 206 is 264 − 58, a 58-tall box standing on the ground. At y 220 the box sinks into the
		// ground row, and a negative x leaves the screen.
		assertTrue(game.isClear(100, 206, 58, 40));
		assertFalse(game.isClear(-60, 206, 58, 40));
		assertFalse(game.isClear(100, 220, 58, 40));
		// on level 1 the wall at columns 12 to 16 starts at y 192
		assertFalse(game.isClear(12 * 24 - 30, 150, 58, 40));
	}

	@Test
	public void aHazardCellSpawnsOnceAndIsLoweredWhenItLeaves() {
		// Row 10, column 5 sits just above the ground row.
		game.levelMap[10][5] = 'F';
		tick(1);
		assertEquals('f', game.levelMap[10][5]);
		tick(1);
		assertEquals(1, game.elements.size());
		// as if the view had scrolled it away
		((Element) game.elements.elementAt(0)).posX = -100;
		tick(1);
		// Once its element is off screen, the element is removed and the cell goes back to 'F', so
		// it can spawn again.
		assertEquals('F', game.levelMap[10][5]);
		assertEquals(0, game.elements.size());
	}

	@Test
	public void theCrumblingFloorSpawnsOneElementWhileItLives() {
		game.levelMap[11][2] = '~';
		game.levelMap[11][3] = '~';
		tick(1);
		// Each '~' cell gives one element, and the next tick adds none while they live.
		assertEquals(2, game.elements.size());
		tick(1);
		assertEquals(2, game.elements.size());
	}

	@Test
	public void theEndOfLevelFiveWinsTheGameAndFireStartsAgain() {
		GameCanvas.level = 5;
		game.loadLevel();
		game.score = 700;
		game.viewX = game.levelMap[0].length * 24 - 240;
		// Places him 30 from the screen's right edge at the map's last view, so within 30 ticks he
		// reaches the end and state 20, the won game.
		game.hero.posX = 240 - 30;
		tick(30);
		assertEquals(20, game.gameState);
		assertEquals(700, game.score);
		tap(53);
		assertEquals(1, GameCanvas.level);
		assertEquals(0, game.score);
		assertEquals(0, game.gameState);
	}
}
