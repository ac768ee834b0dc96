import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level 4 boss. It answers the hero's attacks through setState, and paint advances its state
 * one tick before drawing it.
 */
public final class Boss {

	private GameCanvas game;
	public int x;
	public int y;
	public int width;
	public int height;
	// three charges of 5 bring it under 10; the finisher ends it
	public int health = 20;
	public byte state;
	public int timer;
	public byte animFrame;

	public static Image image;

	// first frame and frame count of each state: 0 guard, 1 attack, 2, 3 and 4 the answers to the
	// hero's attacks, 5 hit, 6 held; frame 17 is the dead boss
	private static final byte[] stateBase = { 0, 2, 6, 10, 13, 9, 16 };
	private static final byte[] stateFrames = { 2, 4, 3, 3, 3, 1, 1 };
	// x, y, w, h of each frame in /boss.png, 6 frames a row
	private static final short[] frameRects = { 0, 0, 64, 80, 64, 0, 64, 80, 128, 0, 64, 80, 192, 0, 64, 80, 256, 0,
			64, 80, 320, 0, 64, 80, 0, 80, 64, 80, 64, 80, 64, 80, 128, 80, 64, 80, 192, 80, 64, 80, 256, 80, 64, 80, 320,
			80, 64, 80, 0, 160, 64, 80, 64, 160, 64, 80, 128, 160, 64, 80, 192, 160, 64, 80, 256, 160, 64, 80, 320, 160,
			64, 80 };

	public Boss(int x, int y, int w, int h, GameCanvas game) {
		this.game = game;
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		try {
			image = Image.createImage("/boss.png");
		} catch (Exception ex) {
			System.out.println("Error in Boss Image Creation :" + ex.toString());
		}
	}

	/**
	 * s must be 0 to 6, the length of stateBase; the timer restarts with each new state.
	 */
	public void setState(byte s) {
		state = s;
		timer = 0;
		animFrame = stateBase[s];
	}

	private void update() {
		try {
			timer++;
			// Once health is gone, the dead frame shows on every tick and no state runs again.
			if (health <= 0) {
				animFrame = 17;
				return;
			}
			// one frame every 3 ticks
			int step = timer / 3;
			switch (state) {
			case 0:
				animFrame = (byte) (stateBase[0] + step % stateFrames[0]);
				break;
			case 1:
				// The frame holds on the last one: timer 9 gives step 3, so frame 2 + 3 = 5.
				animFrame = (byte) (stateBase[1] + Math.min(step, stateFrames[1] - 1));
				// The strike lands on the last frame and reaches two boss widths in front of it.
				if (timer == 9 && game.hero.posX + (game.hero.halfWidth << 1) >= x - width * 2) {
					game.hero.hurt = true;
				}
				// The attack lasts 12 ticks, then the guard comes back.
				if (timer >= 12) {
					setState((byte) 0);
				}
				break;
			case 2:
			case 3:
			case 4:
				// The last frame is held while the hero holds attack 19 or 21.
				if (step < stateFrames[state]) {
					animFrame = (byte) (stateBase[state] + step);
				} else if (game.hero.state != 19 && game.hero.state != 21) {
					setState((byte) 0);
				}
				break;
			case 5:
				// The hit frame shows for 7 ticks.
				if (timer > 6) {
					setState((byte) 0);
				}
				break;
			case 6:
				if (game.hero.state == 0) {
					setState((byte) 0);
				}
				break;
			}
		} catch (Exception ex) {
			System.out.println("err in Boss update in " + state + " state>>" + ex);
		}
	}

	public final void paint(Graphics g) {
		try {
			update();
			// update runs first, so painting twice in a tick would advance the boss twice.
			// frameRects holds frames 0 to 17.
			g.drawRegion(image, frameRects[animFrame * 4], frameRects[animFrame * 4 + 1], frameRects[animFrame * 4 + 2],
					frameRects[animFrame * 4 + 3], 0, x - 16, y, 0);
		} catch (Exception ex) {
			System.out.println("err in Boss draw>>" + ex);
		}
	}
}
