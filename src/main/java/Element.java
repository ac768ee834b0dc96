/*
 * Animates, moves and resolves collisions for one short-lived game object, such as a shot, a
 * falling object, a hazard or a visual effect. The kind value picks both the drawing branch and
 * the collision rule. Each call to draw is a full update: it advances position and animation,
 * draws the frame, marks the element finished once it leaves the screen, then runs checkCollision.
 * The element shares mutable state with its GameCanvas (levelMap, health, score, hero, enemies).
 * It adds new elements through addElement, and finished is the only signal that this element is
 * done.
 */
import javax.microedition.lcdui.Graphics;

public final class Element {
    /**
     * Owning canvas; the source of sprite rectangles, the map, the hero, enemies, health and
     * score, all read and changed in place.
     */
    private GameCanvas world;
    public int posX;
    public int posY;
    public int width;
    public int height;
    /**
     * Velocities are stored as bytes, so the constructor's int arguments wrap if they fall outside
     * -128..127.
     */
    public byte velX;
    public byte velY;
    /**
     * Per-kind step counter: the collected animation for kind 2, a rise offset for kinds 3 and 4,
     * a delay for kind 11 and a blink counter for kind 12.
     */
    public byte frame;
    public byte kind;
    /**
     * Set by draw or checkCollision when the element should stop; nothing in this class clears it
     * once set.
     */
    public boolean finished;
    public boolean collected;
    /**
     * A pause countdown for kinds 8 and 9, but the accumulated fall offset for kind 11.
     */
    private int timer;
    /**
     * Scratch index into spriteRects (4 ints per entry) or effectRects (6 ints per entry),
     * recomputed before each drawRegion.
     */
    private int spriteIndex;
    /**
     * Direction flag for the back-and-forth cycles of kinds 8 and 9.
     */
    private boolean reversing;
    /**
     * Map cell this element belongs to; kinds 8 to 11 read or write world.levelMap at
     * [row][column].
     */
    public int column;
    public int row;
    /**
     * Animation sub-step; kind 12 overwrites it with width on every call.
     */
    private byte subFrame= 0;

    /**
     * Stores the arguments as given. velX, velY and kind are narrowed to byte here.
     */
    public Element(int posX, int posY, int width, int height, int velX, int velY, boolean finished, int kind, int column, int row, GameCanvas world) {
        this.world = world;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.velX = (byte)velX;
        this.velY = (byte)velY;
        this.finished = finished;
        this.column = column;
        this.row = row;
        this.kind = (byte)kind;
    }

    /**
     * Runs one frame for this element: motion, drawing and animation happen here, and
     * checkCollision is called at the end. Callers therefore get both update and collision from
     * this single method.
     */
    public final void draw(Graphics graphics) {
        // Any exception in a branch is printed and swallowed, so the screen check and collision
        // still run for that frame.
        try {
            switch (kind) {
                case 0: { // shot that damages enemies
                    // Moves before drawing, so the first frame is already one velocity step from
                    // the spawn point.
                    this.posX += velX;
                    this.posY += velY;
                    graphics.setColor(0xADADAD);
                    graphics.fillRect(this.posX, this.posY, this.width, this.height);
                    graphics.setColor(0xB8A300);
                    // The trail runs back two velocity steps; with velX 4 and velY 0 it spans from
                    // posX to posX - 8.
                    graphics.drawLine(this.posX, this.posY, this.posX - 2 * velX, this.posY - 2 * velY);
                    graphics.setColor(0x4E1A00);
                    graphics.drawLine(this.posX + 1, this.posY + 1, this.posX - 2 * velX + 1, this.posY - 2 * velY + 1);
                    break;
                }
                case 1: { // shot that hurts the player
                    this.posX += velX;
                    this.posY += velY;
                    graphics.setColor(0xADADAD);
                    graphics.fillRect(this.posX, this.posY, this.width, this.height);
                    graphics.setColor(0xB8A300);
                    graphics.drawLine(this.posX, this.posY, this.posX - 2 * velX, this.posY - 2 * velY);
                    graphics.setColor(0x4E1A00);
                    graphics.drawLine(this.posX + 1, this.posY + 1, this.posX - 2 * velX + 1, this.posY - 2 * velY + 1);
                    break;
                }
                case 2: { // falling object; once collected it plays a short animation
                    if (!this.collected) {
                        // While falling, sprite entry 5 is drawn and the object then drops by velY
                        // after drawing.
                        this.spriteIndex = 5;
                        graphics.drawRegion(
                            GameCanvas.spriteSheet,
                            world.spriteRects[this.spriteIndex << 2],
                            world.spriteRects[(this.spriteIndex << 2) + 1],
                            world.spriteRects[(this.spriteIndex << 2) + 2],
                            world.spriteRects[(this.spriteIndex << 2) + 3],
                            0, this.posX, this.posY, 0);
                        this.posY += velY;
                    } else {
                        // The collected animation uses entries 6 to 9, one per call, drawn twice
                        // at posX and posX + 24. After frame reaches 4 the element is finished.
                        this.spriteIndex = 6 + frame;
                        graphics.drawRegion(
                            GameCanvas.spriteSheet,
                            world.spriteRects[this.spriteIndex << 2],
                            world.spriteRects[(this.spriteIndex << 2) + 1],
                            world.spriteRects[(this.spriteIndex << 2) + 2],
                            world.spriteRects[(this.spriteIndex << 2) + 3],
                            0, this.posX + 24, this.posY, 0);
                        graphics.drawRegion(
                            GameCanvas.spriteSheet,
                            world.spriteRects[this.spriteIndex << 2],
                            world.spriteRects[(this.spriteIndex << 2) + 1],
                            world.spriteRects[(this.spriteIndex << 2) + 2],
                            world.spriteRects[(this.spriteIndex << 2) + 3],
                            0, this.posX, this.posY, 0);
                        frame++;
                        if (frame > 3) this.finished = true;
                    }
                    break;
                }
                case 3: {
                    // Entry 3 is drawn fixed 24 px below posY, and entry 5 rises above it as frame
                    // grows.
                    this.spriteIndex = 3;
                    graphics.drawRegion(
                        GameCanvas.effectSheet, world.effectRects[spriteIndex * 6 + 0],
                        world.effectRects[spriteIndex * 6 + 1],
                        world.effectRects[spriteIndex * 6 + 2],
                        world.effectRects[spriteIndex * 6 + 3],
                        0, this.posX, this.posY + 24, 0);
                    this.spriteIndex = 5;
                    graphics.drawRegion(
                        GameCanvas.effectSheet, world.effectRects[spriteIndex * 6 + 0],
                        world.effectRects[spriteIndex * 6 + 1],
                        world.effectRects[spriteIndex * 6 + 2],
                        world.effectRects[spriteIndex * 6 + 3],
                        0, this.posX + (24 - world.effectRects[spriteIndex * 6 + 2] >> 1), this.posY - this.frame + 12, 0);
                    this.frame += 2;
                    // frame grows by 2 per call, so the effect lasts 13 calls, ending when frame
                    // reaches 26.
                    if (this.frame > 24) this.finished = true;
                    break;
                }
                case 4: {
                    // Same rise-and-centre behaviour as kind 3, but the rising sprite is effect
                    // entry 6.
                    this.spriteIndex = 3;
                    graphics.drawRegion(
                        GameCanvas.effectSheet, world.effectRects[spriteIndex * 6 + 0],
                        world.effectRects[spriteIndex * 6 + 1],
                        world.effectRects[spriteIndex * 6 + 2],
                        world.effectRects[spriteIndex * 6 + 3],
                        0, this.posX, this.posY + 24, 0);
                    this.spriteIndex = 6;
                    graphics.drawRegion(
                        GameCanvas.effectSheet, world.effectRects[spriteIndex * 6 + 0],
                        world.effectRects[spriteIndex * 6 + 1],
                        world.effectRects[spriteIndex * 6 + 2],
                        world.effectRects[spriteIndex * 6 + 3],
                        0, this.posX + (24 - world.effectRects[spriteIndex * 6 + 2] >> 1), this.posY - this.frame + 12, 0);
                    this.frame += 2;
                    if (this.frame > 24) this.finished = true;
                    break;
                }
                case 5: { // velX selects the side(s) drawn: 1 left, -1 right (mirrored), 0 both
                    // Effect entries 7, 8 and 9 are shown on three successive calls, and the
                    // element finishes on the third.
                    this.spriteIndex = (7 + this.subFrame) * 6;
                    // The left copy is drawn so its right edge sits at posX. Both copies are
                    // vertically centred on posY.
                    if (velX == 0 || velX == 1)
                        graphics.drawRegion(
                            GameCanvas.effectSheet, world.effectRects[spriteIndex + 0],
                            world.effectRects[spriteIndex + 1],
                            world.effectRects[spriteIndex + 2],
                            world.effectRects[spriteIndex + 3],
                            0, this.posX - world.effectRects[spriteIndex + 2],
                            this.posY - (world.effectRects[spriteIndex + 3] >> 1), 0);
                    if (velX == 0 || velX == -1)
                        graphics.drawRegion(
                            GameCanvas.effectSheet, world.effectRects[spriteIndex + 0],
                            world.effectRects[spriteIndex + 1],
                            world.effectRects[spriteIndex + 2],
                            world.effectRects[spriteIndex + 3],
                            2, this.posX, this.posY - (world.effectRects[spriteIndex + 3] >> 1), 0);
                    subFrame++;
                    if (subFrame > 2) this.finished = true;
                    break;
                }
                case 6: { // horizontally moving object that hurts the player
                    this.spriteIndex = (29 + this.subFrame) * 4;
                    graphics.drawRegion(
                        GameCanvas.spriteSheet, world.spriteRects[spriteIndex],
                        world.spriteRects[spriteIndex + 1],
                        world.spriteRects[spriteIndex + 2],
                        world.spriteRects[spriteIndex + 3],
                        0, this.posX, this.posY, 0);
                    this.posX += velX;
                    break;
                }
                case 7: { // hit effect
                    // Entries 10 to 12 over three calls, each shifted by the entry's fifth value
                    // on both axes.
                    this.spriteIndex = (10 + this.subFrame) * 6;
                    graphics.drawRegion(
                        GameCanvas.effectSheet, world.effectRects[spriteIndex + 0],
                        world.effectRects[spriteIndex + 1],
                        world.effectRects[spriteIndex + 2],
                        world.effectRects[spriteIndex + 3],
                        0, this.posX + world.effectRects[spriteIndex + 4],
                        this.posY + world.effectRects[spriteIndex + 4], 0);
                    subFrame++;
                    if (subFrame > 2) this.finished = true;
                    break;
                }
                case 8: { // extends down to 96 px and retracts, pausing at each end
                    // When timer is 0 the shaft moves; reaching an end sets timer to 1. The else
                    // branch then counts 2..10 and resets to 0, a pause of 10 calls.
                    if (this.timer == 0) {
                        if (this.reversing) {
                            this.height -= velY;
                            if (this.height <= 0) {
                                this.reversing = false;
                                this.timer++;
                            }
                        } else {
                            this.height += velY;
                            if (this.height >= 96) {
                                this.reversing = true;
                                this.timer++;
                            }
                        }
                    } else {
                        this.timer = (this.timer < 10) ? this.timer + 1 : 0;
                    }
                    this.spriteIndex = (31 + this.subFrame) * 4;
                    // Tiles the shaft with strips velY rows tall taken from the top of entry 31;
                    // height 12 with velY 4 draws at offsets 0, 4 and 8.
                    for (int i = 0; i < this.height; i += velY) {
                        graphics.drawRegion(
                            GameCanvas.spriteSheet, world.spriteRects[spriteIndex],
                            world.spriteRects[spriteIndex + 1],
                            world.spriteRects[spriteIndex + 2],
                            velY, 0, this.posX, this.posY + i, 0);
                    }
                    // The tip sprite (entry 32) is drawn just below the shaft's current end.
                    this.spriteIndex = (32 + this.subFrame) * 4;
                    graphics.drawRegion(
                        GameCanvas.spriteSheet, world.spriteRects[spriteIndex],
                        world.spriteRects[spriteIndex + 1],
                        world.spriteRects[spriteIndex + 2],
                        world.spriteRects[spriteIndex + 3],
                        0, this.posX, this.posY + this.height, 0);
                    break;
                }
                case 9: { // cycles frames 0..2 and back, pausing at each end; harmful only on frame 0
                    // subFrame steps 0→1→2 and back, and each end starts an 8-call pause because
                    // timer counts 1..8 before resetting.
                    if (this.timer == 0) {
                        if (this.reversing) {
                            this.subFrame--;
                            if (this.subFrame <= 0) {
                                this.reversing = false;
                                this.timer++;
                            }
                        } else {
                            this.subFrame++;
                            if (this.subFrame >= 2) {
                                this.reversing = true;
                                this.timer++;
                            }
                        }
                    } else {
                        this.timer = (this.timer < 8) ? this.timer + 1 : 0;
                    }
                    this.spriteIndex = 104;
                    graphics.drawRegion(
                        GameCanvas.spriteSheet,
                        world.spriteRects[spriteIndex] + world.spriteRects[spriteIndex + 2] * this.subFrame,
                        world.spriteRects[spriteIndex + 1],
                        world.spriteRects[spriteIndex + 2],
                        world.spriteRects[spriteIndex + 3],
                        0, this.posX, this.posY + this.height, 0);
                    break;
                }
                case 10: { // static hazard, sprite depends on the level
                    // subFrame is never changed for this kind, so the x offset below is always
                    // zero.
                    this.spriteIndex = (GameCanvas.level == 5 ? 14 : 26) * 4;
                    graphics.drawRegion(
                        GameCanvas.spriteSheet,
                        world.spriteRects[spriteIndex] + world.spriteRects[spriteIndex + 2] * this.subFrame,
                        world.spriteRects[spriteIndex + 1],
                        world.spriteRects[spriteIndex + 2],
                        world.spriteRects[spriteIndex + 3],
                        0, this.posX, this.posY + this.height, 0);
                    break;
                }
                case 11: { // falling map tile that spreads to neighbouring '~' tiles
                    this.spriteIndex = ((GameCanvas.level == 5 ? 5 : 33) + this.subFrame) * 4;
                    // The first two calls draw nothing. From the third call on, the tile is drawn
                    // lower by timer, which grows by velY each time.
                    frame++;
                    if (frame >= 3) {
                        // Converting '~' to '@' stops neighbouring kind-11 elements from spawning
                        // another element for this cell.
                        if (world.levelMap[row][column] == '~') {
                            world.levelMap[row][column] = '@';
                        }
                        graphics.drawRegion(
                            GameCanvas.spriteSheet, world.spriteRects[spriteIndex],
                            world.spriteRects[spriteIndex + 1],
                            world.spriteRects[spriteIndex + 2],
                            world.spriteRects[spriteIndex + 3],
                            0, this.posX, this.posY + this.timer, 0);
                        this.timer += velY;
                        this.subFrame++;
                    }
                    // Neighbours spawn exactly once, on the fourth call. The right-hand lookup stops
                    // at the row's end; a left lookup from column 0 throws into the method's catch.
                    if (frame == 4) {
                        if (column + 1 < world.levelMap[row].length && world.levelMap[row][column + 1] == '~') {
                            world.addElement(new Element(this.posX + 24, this.posY, 24, 24, 0, 6, false, 11, column + 1, row, world));
                        }
                        if (world.levelMap[row][column - 1] == '~') {
                            world.addElement(new Element(this.posX - 24, this.posY, 24, 24, 0, 6, false, 11, column - 1, row, world));
                        }
                    } else if (subFrame > 4) {
                        frame = 0;
                        finished = true;
                    }
                    break;
                }
                case 12: { // blinking icon above the player
                    // width is reused as an icon selector: odd values take source x 112, even 134,
                    // and values below 3 take source y 87, otherwise 109.
                    this.subFrame = (byte) this.width;
                    // The icon is hidden whenever frame is a multiple of 4, which makes it blink.
                    // It ends after 11 calls.
                    if (this.frame % 4 != 0) {
                        graphics.drawRegion(
                            GameCanvas.effectSheet,
                            112 + (this.subFrame % 2 == 1 ? 0 : 22),
                            87 + (this.subFrame < 3 ? 0 : 22),
                            22, 22, 0,
                            world.hero.posX,
                            world.hero.posY - 24,
                            0);
                    }
                    this.frame++;
                    if (this.frame > 10) this.finished = true;
                    break;
                }
            }
        } catch (Exception ex) {
            System.out.println(subFrame + "err in Elements draw " + kind + " type>>" + ex);
        }

        // Kind 11 is exempt from the screen check, so falling tiles always run their full seven
        // calls.
        if(!world.isOnScreen(posX,posY,width,height) && kind!=11){
            this.finished = true;
            if(kind == 8 || kind == 9 || kind == 10){
                // For the hazard kinds the map cell's character is lowered by 32 as the element is
                // removed.
                world.levelMap[row][column]-=32;
            }
        }

        // Collision runs even on the frame the element was marked finished; several branches test
        // finished first.
        checkCollision();
    }

    /**
     * Applies the effect of touching this element for its kind. Failures are printed and swallowed
     * like in draw.
     */
    private void checkCollision() {
        try {
            switch(kind) {
                case 0: // damages the first enemy hit
                    for(int i=0; i<world.enemies.length; i++) {
                        // Dying enemies are skipped, so a shot never lands on an enemy that is
                        // already dying.
                        if(world.enemies[i] == null || world.enemies[i].dying) continue;
                        if(GameCanvas.intersects(this.posX, this.posY, this.width, this.height,
                                world.enemies[i].x, world.enemies[i].y,
                                world.enemies[i].width, world.enemies[i].height)) {
                            // Each hit adds 10 damage, so an enemy whose health is 30 dies on the
                            // third hit, adding 100 to score.
                            world.enemies[i].damage += 10;
                            if(world.enemies[i].damage >= world.enemies[i].health) {
                                world.enemies[i].dying = true;
                                world.score += 100;
                                // The death animation frame is reset only for types below 2 and
                                // type 3; other types keep their current frame.
                                if(world.enemies[i].type < 2) {
                                    world.enemies[i].frame = 0;
                                } else if(world.enemies[i].type == 3) {
                                    world.enemies[i].frame = 4;
                                }
                                world.enemies[i].frameTimer = 0;
                            }
                            world.addElement(new Element(this.posX, this.posY, 0, 0, 0, 0, false, 7, 0, 0, world));
                            this.finished = true;
                            // Returning here limits each shot to one enemy and skips further
                            // checks.
                            return;
                        }
                    }
                    break;

                case 1:
                case 6: // destroyed by the player's attack, otherwise hurts the player
                    // A kind 7 hit effect is spawned and the object is removed without hurting the
                    // player.
                    if(!this.finished && playerCollides()) {
                        finished = true;
                        world.addElement(new Element(this.posX, this.posY, 0, 0, 0, 0, false, 7, 0, 0, world));
                        return;
                    }
                    // hero.hurt is the hurt flag; while it is set, no further hits
                    // register. In states 8, 13 and 15 only the lower half of the player counts.
                    if(!world.hero.hurt && !finished && !collected &&
                            GameCanvas.intersects(this.posX, this.posY, this.width, this.height,
                                    world.hero.posX,
                                    world.hero.posY + ((world.hero.state == 8 || world.hero.state == 15 || world.hero.state == 13) ? world.hero.height / 2 : 0),
                                    world.hero.halfWidth,
                                    world.hero.height / ((world.hero.state == 8 || world.hero.state == 15 || world.hero.state == 13) ? 2 : 1))) {
                        world.hero.hurt = true;
                        this.finished = true;
                        world.addElement(new Element(this.posX, this.posY, 0, 0, 0, 0, false, 7, 0, 0, world));
                    }
                    break;

                case 2:
                    // Unlike the shots, a falling object is not finished on contact; the hurt flag
                    // alone prevents repeat damage.
                    if(!world.hero.hurt && !finished && !collected &&
                            GameCanvas.intersects(this.posX, this.posY, this.width, this.height,
                                    world.hero.posX, world.hero.posY,
                                    world.hero.halfWidth, world.hero.height)) {
                        world.hero.hurt = true;
                        world.health -= 5;
                    }
                    break;

                case 8: // the tip hurts; the shaft pushes the player aside
                    if(!world.hero.hurt && !finished && !collected &&
                            GameCanvas.intersects(this.posX, this.posY + this.height, this.width, 24,
                                    world.hero.posX,
                                    world.hero.posY + ((world.hero.state == 8) ? world.hero.height / 2 : 0),
                                    world.hero.halfWidth,
                                    world.hero.height / ((world.hero.state == 8) ? 4 : 2))) {
                        world.hero.hurt = true;
                        world.health -= 5;
                    }
                    // Overlap with the shaft plus tip snaps the player to the nearer side: right
                    // edge at posX, or left edge at posX + width.
                    if(GameCanvas.intersects(world.hero.posX, world.hero.posY, world.hero.halfWidth, world.hero.height,
                            this.posX, this.posY, this.width, this.height + 24)) {
                        if(world.hero.posX < this.posX) {
                            world.hero.posX = this.posX - world.hero.halfWidth;
                        } else {
                            world.hero.posX = this.posX + this.width;
                        }
                    }
                    break;

                case 9:
                    // Harmful only when subFrame is 0; the test box starts 12 px below posY.
                    if(!world.hero.hurt && !finished && this.subFrame == 0 &&
                            GameCanvas.intersects(this.posX, this.posY + 12, this.width, this.height,
                                    world.hero.posX,
                                    world.hero.posY + ((world.hero.state == 8) ? world.hero.height / 2 : 0),
                                    world.hero.halfWidth,
                                    world.hero.height / ((world.hero.state == 8) ? 2 : 1))) {
                        world.hero.hurt = true;
                        world.health -= 5;
                    }
                    break;

                case 10: // touching it drains all health
                    // Nothing happens while the hurt flag is set or once this element is finished.
                    if(world.hero.hurt || finished) return;
                    if(GameCanvas.intersects(this.posX, this.posY + 12, this.width, this.height,
                            world.hero.posX,
                            world.hero.posY + ((world.hero.state == 8) ? world.hero.height / 2 : 0),
                            world.hero.halfWidth,
                            world.hero.height / ((world.hero.state == 8) ? 2 : 1))) {
                        world.health = 0;
                    }
                    break;
            }
        } catch(Exception e) {
            System.out.println("err in elements type " + kind + " checkCollison>>" + e);
        }
    }

    // true when the player's attack area in front of them overlaps this element
    private boolean playerCollides() {
        // The attack box is twice the player's width, placed in front of the player according to
        // the sign of facing and raised 12 px. frame selects the active frame: 2 for states 25 and
        // 27, and 5 for state 26.
        switch(world.hero.state) {
            // With posX 100 and halfWidth 12, facing right tests x 112..136; facing left tests
            // 76..100.
            case 25:
                if(world.hero.frame == 2 &&
                        GameCanvas.intersects(
                                world.hero.facing > 0 ? world.hero.posX + world.hero.halfWidth : world.hero.posX - (world.hero.halfWidth << 1),
                                world.hero.posY - 12,
                                world.hero.halfWidth << 1,
                                world.hero.height,
                                this.posX, this.posY, this.width, this.height)) {
                    return true;
                }
                break;
            case 26:
                if(world.hero.frame == 5 &&
                        GameCanvas.intersects(
                                world.hero.facing > 0 ? world.hero.posX + world.hero.halfWidth : world.hero.posX - (world.hero.halfWidth << 1),
                                world.hero.posY - 12,
                                world.hero.halfWidth << 1,
                                world.hero.height,
                                this.posX, this.posY, this.width, this.height)) {
                    return true;
                }
                break;
            case 27:
                if(world.hero.frame == 2 &&
                        GameCanvas.intersects(
                                world.hero.facing > 0 ? world.hero.posX + world.hero.halfWidth : world.hero.posX - (world.hero.halfWidth << 1),
                                world.hero.posY - 12,
                                world.hero.halfWidth << 1,
                                world.hero.height,
                                this.posX, this.posY, this.width, this.height)) {
                    return true;
                }
                break;
        }
        // Any other state, or a non-active frame, counts as no attack.
        return false;
    }
}
