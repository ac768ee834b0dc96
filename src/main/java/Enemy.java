/*
 * Drives one on-screen enemy each frame. The canvas calls paint, which first runs update to step
 * the behaviour chosen by type and then draws the frame selected by animSet and frame. The sprite
 * rectangles and anchor offsets come from the shared GameCanvas tables. update reads and changes
 * the hero, score, health, element list and level map through game. It also spawns Element objects
 * for shots and hit effects. loadImages must fill the static images before any enemy paints, and
 * the slots it loads depend on the level.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy {

	/**
	 * Owning canvas: every read and write of hero, score, health, elements and levelMap goes
	 * through it.
	 */
	private GameCanvas game;
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Horizontal gap between the enemy's centre and a point a quarter of the hero's width in;
	 * positive when the enemy is to the right.
	 */
	public int distX;
	public int distY;
	/**
	 * +1 faces right and -1 faces left; it picks offsetsRight or offsetsLeft and the draw
	 * transform.
	 */
	public byte direction;
	public byte type;
	public boolean dead;
	public boolean dying;
	public boolean movingBack;

	/**
	 * Pixels walked by the type 0 patrol; walking stops once its magnitude reaches 48.
	 */
	private int offset;
	/**
	 * Type 0 idle counter; it blocks walking while nonzero and turns the enemy round when it wraps
	 * back to 0.
	 */
	private int waitCounter;
	/**
	 * Type 2 bob step, cycling 1, 2, 3, 0.
	 */
	private int bobPhase;

	public byte health = 1;
	public byte damage;
	private byte imageIndex;
	private byte flip;
	public byte frame;
	public byte frameTimer;
	private byte animFrame;
	public byte stateTimer;
	public byte animSet;
	/**
	 * Amount set by hitsPlayer for the hero's current strike and added to damage.
	 */
	private byte damageAmount;
	/**
	 * Counts ticks spent in the final death frame; paint skips drawing on odd values, so the dying
	 * enemy blinks.
	 */
	private byte deathTimer;
	/**
	 * Map cell and character written back into levelMap when the enemy is removed for overlapping
	 * a blocked area.
	 */
	public int gridX;
	public int gridY;
	public char tileChar;

	/**
	 * Indexed by imageIndex; any slot loadImages did not fill stays null.
	 */
	public static Image[] images;

	public Enemy(int x, int y, int w, int h, int d, int health, int t, int img, int anim, GameCanvas game, int col,
			int row, char ch) {
		this.game = game;
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		direction = (byte) d;
		type = (byte) t;
		imageIndex = (byte) img;
		animSet = (byte) anim;
		this.health = (byte) health;
		gridX = col;
		gridY = row;
		tileChar = ch;
	}

	/**
	 * Level 2 fills slots 3 and 4 only, and other levels fill 0, 1, 2, 4 and 5. A failing load is
	 * printed, and every slot after it stays unloaded.
	 */
	public static void loadImages() {
		try {
			images = new Image[6];
			if (GameCanvas.level == 2) {
				images[3] = Image.createImage("/e_C_horse.png");
			} else {
				images[0] = Image.createImage("/e_die.png");
				images[1] = Image.createImage("/e_A_sword.png");
				images[2] = Image.createImage("/e_B_bowStand.png");
				images[5] = Image.createImage("/e_punchDie.png");
			}
			images[4] = Image.createImage("/e_D_bowHalf.png");
		} catch (Exception ex) {
			System.out.println("Error in Enemy Image Creation :" + ex.toString());
		}
	}

	/**
	 * Called only from paint, once per frame. For types 2 and 4 it also draws.
	 */
	private void update(Graphics g) {
		try {
			switch (type) {
			case 0:
				distX = (x + (width >> 1)) - (game.hero.posX + (game.hero.halfWidth >> 1));
				distY = y - game.hero.posY;
				// The death animation steps every 4 ticks up to frame 2 and holds there.
				// deathTimer rises by one per tick at frame 2, and the enemy is marked dead once
				// it passes 10.
				if (dying) {
					if (deathTimer > 10) {
						dead = true;
					} else if (frame == 2) {
						deathTimer++;
					}
					imageIndex = 0;
					animSet = 0;
					frameTimer++;
					if (frameTimer > 3) {
						frameTimer = 0;
						frame++;
						if (frame >= 3) {
							frame = 2;
						}
					}
				} else {
					pushPlayerAway();
					// Attack range: vertically within half the enemy's height, and horizontally
					// within the hero's halfWidth plus 1.5 enemy widths. For example, halfWidth 12
					// and width 40 give 72 px.
					if (Math.abs(distY) < height >> 1 && Math.abs(distX) < game.hero.halfWidth + width * 3 / 2) {
						direction = (byte) ((distX > 0) ? -1 : 1);
						// Frames 2 to 5 form the swing. After reaching 5 it holds while stateTimer
						// counts past 10, then restarts at 2.
						if (frame == 5 || stateTimer != 0) {
							++stateTimer;
							if (stateTimer > 10) {
								stateTimer = 0;
								frame = 2;
							}
						} else {
							frame = (byte) ((frame > 5) ? 2 : (frame + 1));
							frame = (byte) ((frame < 2) ? 2 : frame);
						}
						// Only frame 5 can land. The blade box is that frame's rectangle placed
						// with the facing offsets, and the hero's hurt flag stops a repeat hit.
						if (frame == 5) {
							if (!game.hero.hurt)
								if (GameCanvas.intersects(game.hero.posX, game.hero.posY, game.hero.halfWidth << 1,
										game.hero.height,
										x + ((direction == 1) ? GameCanvas.offsetsRight[animFrame * 2]
												: GameCanvas.offsetsLeft[animFrame * 2]),
										y + ((direction == 1) ? GameCanvas.offsetsRight[animFrame * 2 + 1]
												: GameCanvas.offsetsLeft[animFrame * 2 + 1]),
										GameCanvas.frameRects[animFrame * 4 + 2],
										GameCanvas.frameRects[animFrame * 4 + 3])) {
									++stateTimer;
									game.hero.hurt = true;
								}
						}
					} else if (Math.abs(offset) < 48 && waitCounter == 0) {
						// The walk frames ping-pong through 0, 6, 7, 6, 0: the remaps push any
						// value from 1 to 5 to 6 going forward, or to 0 going back.
						offset += 3 * direction;
						x += 3 * direction;
						if (movingBack) {
							frame = (byte) ((frame > 0) ? (frame - 1) : 7);
							frame = (byte) ((frame < 1 || frame > 5) ? frame : 0);
							if (frame <= 0) {
								movingBack = false;
							}
						} else {
							frame = (byte) ((frame < 7) ? (frame + 1) : 0);
							frame = (byte) ((frame < 1 || frame > 5) ? frame : 6);
							if (frame >= 7)
								movingBack = true;
						}
					} else {
						// Idle: frames 0 and 1 alternate every 3 ticks. waitCounter climbs 1 to 6
						// and then wraps to 0. On the wrap the enemy turns round and steps 6 px
						// back inside the patrol range, which lets walking resume.
						++frameTimer;
						if (frameTimer > 2) {
							frameTimer = 0;
							frame = (byte) ((frame == 1) ? 0 : 1);
							waitCounter = (waitCounter > 5) ? 0 : ++waitCounter;
							if (waitCounter == 0) {
								direction *= -1;
								offset += 6 * direction;
								x += 6 * direction;
							}
						}
					}
					// A hero strike adds damageAmount. When damage reaches health, the enemy
					// switches to dying, scores 100 and restarts its animation. Every hit spawns a
					// kind 5 Element at the hero's mid-height, on the side it faces.
					if (hitsPlayer()) {
						damage += damageAmount;
						if (damage >= health) {
							dying = true;
							game.score += 100;
							frame = 0;
							frameTimer = 0;
						}
						game.addElement(new Element((game.hero.posX
								+ ((game.hero.facing == 1) ? (game.hero.halfWidth << 1) : -game.hero.halfWidth)),
								(game.hero.posY + (game.hero.height >> 1)), 0, 0, 0, 0, false, 5, 0, 0, game));
					}
				}
				break;
			case 1:
				distX = (x + (width >> 1)) - (game.hero.posX + (game.hero.halfWidth >> 1));
				distY = y - game.hero.posY;
				if (dying) {
					if (deathTimer > 10) {
						dead = true;
					} else if (frame == 2) {
						deathTimer++;
					}
					imageIndex = 0;
					animSet = 0;
					frameTimer++;
					if (frameTimer > 3) {
						frameTimer = 0;
						frame++;
						if (frame >= 3) {
							frame = 2;
						}
					}
				} else {
					pushPlayerAway();
					// This type always turns toward the hero, unlike type 0, which turns only in
					// range.
					direction = (byte) ((distX > 0) ? -1 : 1);
					// Shoots only when in range and stateTimer is 0, meaning no cooldown is
					// running.
					if (Math.abs(distY) < height >> 1 && Math.abs(distX) < game.hero.halfWidth + width * 3
							&& stateTimer == 0) {
						frameTimer++;
						if (frameTimer > 4) {
							frameTimer = 0;
							// Frames 2 and 3 alternate every 5 ticks. Entering 3 starts the
							// cooldown and spawns a shot 54 px right or 16 px left of x, with its
							// horizontal velocity signed by direction.
							frame = (byte) ((frame == 3) ? 2 : 3);
							if (frame == 3) {
								++stateTimer;
								frameTimer = 0;
								game.addElement(new Element((x + ((direction > 0) ? 54 : -16)), (y + 16), 3, 3,
										((24 * GameCanvas.cos(0) >> 9) * direction),
										(24 * GameCanvas.sin(0) >> 9), false, 1, 0, 0, game));
							}
						}
					} else {
						++frameTimer;
						if (frameTimer > 2) {
							frameTimer = 0;
							frame = (byte) ((frame == 0) ? 1 : 0);
							// Cooldown: stateTimer rises once per 3-tick step after a shot. Past 5
							// it resets and sets frame 3, so the next toggle in range gives 2 and
							// then fires on 3 again.
							if (stateTimer != 0) {
								++stateTimer;
							}
							if (stateTimer > 5) {
								stateTimer = 0;
								frame = 3;
							}
						}
					}
					if (hitsPlayer()) {
						damage += damageAmount;
						if (damage >= health) {
							dying = true;
							game.score += 100;
							frame = 0;
							frameTimer = 0;
						}
						game.addElement(new Element((game.hero.posX
								+ ((game.hero.facing == 1) ? (game.hero.halfWidth << 1) : -game.hero.halfWidth)),
								(game.hero.posY + (game.hero.height >> 1)), 0, 0, 0, 0, false, 5, 0, 0, game));
					}
				}
				break;
			case 2:
				if (dying) {
					frame = 2;
				} else {
					distX = (x + (width >> 1)) - (game.hero.posX + (game.hero.halfWidth >> 1));
					// Fires only while the enemy is right of the hero by more than halfWidth plus
					// half its width. stateTimer runs 1 to 9: frame 0 for 1 and 2, frame 1 for 3
					// to 5 with a shot at 5, then frame 0 until it resets after 9.
					if (distX > game.hero.halfWidth + (width >> 1)) {
						stateTimer++;
						if (stateTimer < 3) {
							frame = 0;
						} else if (stateTimer < 6) {
							frame = 1;
							if (stateTimer == 5) {
								game.addElement(new Element((x + ((direction > 0) ? 54 : -16)), (y + 16), 3, 3,
										((24 * GameCanvas.cos(0) >> 9) * direction),
										(24 * GameCanvas.sin(0) >> 9), false, 1, 0, 0, game));
							}
						} else {
							frame = 0;
							if (stateTimer > 8) {
								stateTimer = 0;
							}
						}
					} else {
						frame = 0;
						stateTimer = 0;

					}
					// Contact is tested with only a 5 px strip at the enemy's left edge. It costs
					// the game 5 health, gated by the hero's hurt flag.
					if (!game.hero.hurt && GameCanvas.intersects(x, y, 5, height, game.hero.posX, game.hero.posY,
							game.hero.halfWidth, game.hero.height)) {
						game.hero.hurt = true;
						game.health -= 5;
					}
				}
				// bobPhase cycles 1, 2, 3, 0. The y steps +1, +1, -1, -1 cancel out, so the
				// ride bobs without drifting.
				bobPhase = (bobPhase > 2) ? 0 : ++bobPhase;
				// frameTimer is reused here as a frame index: bobPhase picks one of four
				// consecutive frames starting 3 past animBase[animSet].
				frameTimer = (byte) (GameCanvas.animBase[animSet] + bobPhase + 3);
				x -= 3;
				y += (bobPhase == 2) ? 1 : ((bobPhase == 1) ? 1 : -1);

				if (images[imageIndex] == null) {
					System.out.println(imageIndex + " image[imageNo] is null");
				}
				// Drawn here from frameTimer, lifted by 0, 1, 2, 1 px for phases 0 to 3. paint
				// later draws the animFrame sprite as well.
				g.drawRegion(images[imageIndex], GameCanvas.frameRects[frameTimer * 4],
						GameCanvas.frameRects[frameTimer * 4 + 1], GameCanvas.frameRects[frameTimer * 4 + 2],
						GameCanvas.frameRects[frameTimer * 4 + 3], flip,
						(x + ((direction == 1) ? GameCanvas.offsetsRight[frameTimer * 2]
								: GameCanvas.offsetsLeft[frameTimer * 2])),
						(y - (bobPhase == 3 ? 1 : bobPhase)
								+ ((direction == 1) ? GameCanvas.offsetsRight[frameTimer * 2 + 1]
										: GameCanvas.offsetsLeft[frameTimer * 2 + 1])),
						0);
				// Removed once more than three widths off the left edge; width 40 means x below
				// -120.
				if (x < -width * 3) {
					dead = true;
					System.out.println("in here....");
				}
				break;
			case 3:
				if (dying) {
					// The death animation starts at frame 4 or later, steps every 7 ticks to 5 and
					// holds. deathTimer counts there until it passes 10.
					frame = (byte) ((frame < 4) ? 4 : frame);
					if (deathTimer > 10) {
						dead = true;
					} else if (frame >= 5) {
						deathTimer++;
					}
					frameTimer++;
					if (frameTimer > 6) {
						frameTimer = 0;
						frame++;
						if (frame >= 5) {
							frame = 5;
						}
					}
				} else {
					distX = (x + (width >> 1)) - (game.hero.posX + (game.hero.halfWidth >> 1));
					distY = y - game.hero.posY;
					direction = (byte) ((distX > 0) ? -1 : 1);
					if (GameCanvas.level == 2) {
						// On level 2 the cycle is 14 ticks; otherwise it is 22. The
						// range bands are wider on level 2.
						stateTimer = (byte) ((stateTimer > 12) ? 0 : (stateTimer + 1));
						if (stateTimer < 10 && Math.abs(distX) < (game.hero.halfWidth << 1) + (width << 1)) {
							frame = 2;
						} else if (stateTimer < 10 && Math.abs(distX) < (game.hero.halfWidth << 2) + (width << 2)) {
							frame = 1;
						} else if (stateTimer < 10) {
							frame = 0;
						} else {
							// Aiming pose 3 is taken only when distY is negative, meaning the
							// enemy's y is smaller than the hero's.
							if (distY < 0) {
								frame = 3;
							}
						}
					} else {
						stateTimer = (byte) ((stateTimer > 20) ? 0 : (stateTimer + 1));
						if (stateTimer < 10 && Math.abs(distX) < (game.hero.halfWidth >> 1) + (width >> 1)) {
							frame = 2;
						} else if (stateTimer < 10 && Math.abs(distX) < (game.hero.halfWidth << 1) + (width << 1)) {
							frame = 1;
						} else if (stateTimer < 10) {
							frame = 0;
						} else {
							if (distY < 0) {
								frame = 3;
							}
						}

					}
					// One shot per cycle at tick 9, only when distY is negative. Frames 0, 1 and 2
					// use angles 155, 145 and 120, each with its own muzzle point. Frame 3 fires
					// nothing.
					if (stateTimer == 9 && distY < 0) {
						switch (frame) {
						case 0:
							game.addElement(new Element((x + ((direction > 0) ? 40 : 0)), (y + 26), 3, 3,
									-((24 * GameCanvas.cos(155) >> 9) * direction),
									(24 * GameCanvas.sin(155) >> 9), false, 1, 0, 0, game));
							break;
						case 1:
							game.addElement(new Element((x + ((direction > 0) ? 34 : 6)), (y + 31), 3, 3,
									-((24 * GameCanvas.cos(145) >> 9) * direction),
									(24 * GameCanvas.sin(145) >> 9), false, 1, 0, 0, game));
							break;
						case 2:
							game.addElement(new Element((x + ((direction > 0) ? 22 : 18)), (y + 34), 3, 3,
									-((24 * GameCanvas.cos(120) >> 9) * direction),
									(24 * GameCanvas.sin(120) >> 9), false, 1, 0, 0, game));
							break;
						}
					}
					if (GameCanvas.level == 2 && (x + width) <= -24) {
						dead = true;
					}
				}
				break;
			case 4:
				// Draws sprite-sheet region 27+frame as a base. Region 28+frame is added during
				// ticks 16 to 21. At tick 22 it spawns a kind 6 Element 6 px left and restarts the
				// 22-tick cycle.
				int spriteIndex = (27 + frame) * 4;
				g.drawRegion(GameCanvas.spriteSheet, game.spriteRects[spriteIndex],
						game.spriteRects[spriteIndex + 1], game.spriteRects[spriteIndex + 2],
						game.spriteRects[spriteIndex + 3], 0, x + 9, y - 2, 0);
				stateTimer++;
				if ((stateTimer > 15) && (stateTimer < 22)) {
					spriteIndex = (28 + frame) * 4;
					g.drawRegion(GameCanvas.spriteSheet, game.spriteRects[spriteIndex],
							game.spriteRects[spriteIndex + 1], game.spriteRects[spriteIndex + 2],
							game.spriteRects[spriteIndex + 3], 0, x, y, 0);
				}
				if (stateTimer == 22) {

					game.addElement(new Element((x - 6), y, 12, 3, -12, 0, false, 6, 0, 0, game));
					stateTimer = 0;
				}
				break;
			case 5:
				imageIndex = 5;
				animSet = 6;
				stateTimer++;
				// Frame rises by one for ticks 1 to 3, then is 3 at tick 4, then 4, except 5 at
				// tick 8. After tick 10, deathTimer counts, and the 100 points are added on the
				// tick dead turns true.
				if (stateTimer < 4) {
					frame++;
				} else if (stateTimer == 4) {
					frame = 3;
				} else if (stateTimer > 4 && stateTimer != 8) {
					frame = 4;
				} else if (stateTimer == 8) {
					frame = 5;
				}
				if (stateTimer > 10) {
					deathTimer++;
					dead = (deathTimer > 10);
				}
				if (dead) {
					game.score += 100;
				}
				break;
			}
			// Transform 2 is Sprite.TRANS_MIRROR, so the unmirrored art faces left.
			if (direction == 1) {
				flip = 2;
			} else {
				flip = 0;
			}
			// Index into frameRects (4 values per frame) and into the offset tables (2 per frame).
			animFrame = (byte) (GameCanvas.animBase[animSet] + frame);
		} catch (Exception ex) {
			System.out.println("err in Enemy update in " + type + " type>>" + ex);
		}
		// Outside level 2, an enemy that isClear reports as overlapping is removed, and its tile
		// character is written back into its map cell.
		if (!dead && !this.game.isClear(this.x, this.y, this.height, this.width)
				&& GameCanvas.level != 2) {
			dead = true;
			this.game.levelMap[this.gridY][this.gridX] = this.tileChar;
		}
	}

	public final void paint(Graphics g) {
		try {
			update(g);
			// Odd deathTimer values skip the draw, making dying enemies blink.
			if (deathTimer % 2 == 0) {
				g.drawRegion(images[imageIndex], GameCanvas.frameRects[animFrame * 4],
						GameCanvas.frameRects[animFrame * 4 + 1], GameCanvas.frameRects[animFrame * 4 + 2],
						GameCanvas.frameRects[animFrame * 4 + 3], flip,
						(x + ((direction == 1) ? GameCanvas.offsetsRight[animFrame * 2]
								: GameCanvas.offsetsLeft[animFrame * 2])),
						(y + ((direction == 1) ? GameCanvas.offsetsRight[animFrame * 2 + 1]
								: GameCanvas.offsetsLeft[animFrame * 2 + 1])),
						0);
			}
		} catch (Exception ex) {
			System.out.println("err in Enemy in type>>" + type + " frame>>" + frame + " draw>>" + ex);
		}
	}

	private boolean hitsPlayer() {
		// States 25, 26 and 27 are hero strikes, active only on frames 2, 5 and 2. The hit box is
		// two halfWidths wide on the facing side, raised 12 px.
		switch (game.hero.state) {
		case 25:
			if (game.hero.frame == 2) {
				if (GameCanvas.intersects((game.hero.facing > 0) ? (game.hero.posX + game.hero.halfWidth)
						: (game.hero.posX - (game.hero.halfWidth << 1)), game.hero.posY - 12, game.hero.halfWidth << 1,
						game.hero.height, x, y, width, height)) {
					damageAmount = 1;
					return true;
				}
			}
			break;
		case 26:
			if (game.hero.frame == 5) {
				if (GameCanvas.intersects((game.hero.facing > 0) ? (game.hero.posX + game.hero.halfWidth)
						: (game.hero.posX - (game.hero.halfWidth << 1)), game.hero.posY - 12, game.hero.halfWidth << 1,
						game.hero.height, x, y, width, height)) {
					damageAmount = 1;
					return true;
				}
			}
			break;
		case 27:
			if (game.hero.frame == 2) {
				if (GameCanvas.intersects((game.hero.facing > 0) ? (game.hero.posX + game.hero.halfWidth)
						: (game.hero.posX - (game.hero.halfWidth << 1)), game.hero.posY - 12, game.hero.halfWidth << 1,
						game.hero.height, x, y, width, height)) {
					damageAmount = 1;
					return true;
				}
			}
			break;
		}
		return false;
	}

	private void pushPlayerAway() {
		// An overlapping hero is snapped to the side it is on, so that it just touches the enemy's
		// left or right edge.
		if (GameCanvas.intersects(game.hero.posX, game.hero.posY, game.hero.halfWidth, game.hero.height, x, y, width,
				height)) {
			if (game.hero.posX < x) {
				game.hero.posX = (x - game.hero.halfWidth);
			} else {
				game.hero.posX = (x + width);
			}
		}
	}

}
