/*
 * Runs the player character's per-tick behaviour and drawing. The hero is driven by the byte
 * `state`. Each `update` call first reads keys through `GameCanvas`: `updateHero` handles ordinary
 * levels and `updateHeroForBoss` handles levelType 4. A second switch in `update` then moves the
 * hero, advances `frame` within an animation group and derives `spriteIndex` from
 * `groupBaseFrame`. `draw` uses that index to cut regions out of the static `heroImages` sheets,
 * so `loadImages` must have filled the sheets for the current level type first. The hero shares
 * arrows, health, camera offset, boss, enemies, score multiplier and spawned elements with the
 * owning `GameCanvas`.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero {
  /**
   * The owning canvas; update, draw and `grabNearbyEnemy` read and write its counters, boss,
   * enemies and element list.
   */
  private GameCanvas game;
  /**
   * `posX`/`posY` are the draw anchor; the per-frame offsets are added to them. `halfWidth` and
   * `height` place boss-fight effects, the charge bar and the climb at the end of state 16.
   */
  public int posX, posY, halfWidth, height;
  /**
   * Either 1 or -1. It multiplies every horizontal move, chooses between `rightOffsets` and
   * `leftOffsets`, and sets `transform`.
   */
  public byte facing = 1;
  /**
   * Offset inside the current animation group, added to `groupBaseFrame[animGroup]`. Many
   * transitions set it to -1 so the first increment in `update` lands on 0.
   */
  public byte frame;
  /**
   * Kept between 1 and 3 by keys 1 and 16 in states 10 and 11. Those states copy it into `frame`,
   * which then picks the shot's angle and spawn offset.
   */
  public byte attackLevel = 1;
  /**
   * Cycles 0..3 while in states 10 and 15; the mounted `draw` path uses it both as a frame and as
   * a small vertical bob.
   */
  private byte bobPhase;
  /**
   * `subFrame` counts ticks so that some animations advance `frame` slower than once per tick.
   * `dashSpeed` is the horizontal pixels per tick while dashing or falling. `overlayFrame` picks
   * the second layer drawn on levelType 2 and counts the state 12 sequence.
   */
  public byte subFrame, spriteIndex, dashSpeed, overlayFrame;
  /**
   * `dashStep` counts the 12-pixel lifts already applied in states 2 and 23; `dashSteps` is how
   * many lifts the jump gets (2, or 3 when held or jumping off a hang).
   */
  public int dashStep, dashSteps;
  public boolean dashDone;
  public byte animGroup = 0;
  public boolean hurt = false;
  /**
   * Counts up while `hurt` is set; odd values make `draw` skip the hero, which gives the flicker.
   */
  private byte hurtTimer = 0;
  /**
   * Boss-fight input after the charge block is ignored while this is false; the boss attack states
   * clear it while they wind up and set it while holding their last frame.
   */
  public boolean engaged = false;
  /**
   * Set by boss states 18 and 21. While true, `updateHeroForBoss` does nothing but run the charge
   * meter, and `draw` shows the meter bar.
   */
  public boolean charging = false;
  /**
   * Nonzero while the bow stance is active; landing, bashing and climbing then return to state 11
   * instead of idle 0.
   */
  public byte armed = 0;
  public boolean fired;
  /**
   * In boss attacks it counts ticks spent on the held last frame, and more than 5 ends the attack.
   * In state 14 it instead steps through the grab sequence's phases.
   */
  private byte specialTimer;
  /**
   * When set, a fall in state 6 uses the dying image and turns into state 5 on touching the
   * ground.
   */
  public boolean pinned;
  // current behaviour state, drives both input handling and animation
  public byte state = 0;
  /**
   * Index into `heroImages` of the sheet the current `spriteIndex` is cut from.
   */
  public byte imageIndex;
  /**
   * Passed to `drawRegion`: 0 when facing right, 2 otherwise, which in MIDP is the horizontal
   * mirror.
   */
  private byte transform;
  // frames of each boss attack (states 18-22); the last one is held
  private byte []attackFrames={  8, 3, 3 ,3 ,4};
  /**
   * Eleven slots shared by all heroes; `loadImages` fills only the slots its level type needs and
   * leaves the rest null.
   */
  public static Image []heroImages;
  /**
   * Charge meter. It starts at 10, drops by 1 each tick and rises by 6 per press of key 256.
   * Reaching 25 wins the charge and going below 0 loses it; the value is also the filled width of
   * the bar.
   */
  public byte chargeLeft = 10;

  /**
   * Only stores its arguments; the animation state starts at idle 0 with `attackLevel` 1.
   */
  public Hero(int posX, int posY, int halfWidth, int height, int facing, GameCanvas game){
	this.game = game;  
    this.posX = posX;
    this.posY = posY;
    this.halfWidth = halfWidth;
    this.height = height;
    this.facing = (byte)facing;
  }
  
  /**
   * Builds a fresh array on every call, so sheets from an earlier level are dropped.
   */
  public static void loadImages(){
    try{
      heroImages = new Image[11];
      // levelType 2 needs only the bow and the two mounted sheets (slots 2, 6 and 10).
      if(GameCanvas.levelType==2){
    	  heroImages[2] = Image.createImage("/h_bow_arrow.png");
    	  heroImages[6] = Image.createImage("/h_horse.png");
    	  heroImages[10] = Image.createImage("/h_horse_jump.png");
    	  return;
      }
      heroImages[0] = Image.createImage("/h_st_run.png");
      heroImages[5] = Image.createImage("/h_die.png");
      heroImages[7] = Image.createImage("/h_seq1.png");
      heroImages[8] = Image.createImage("/h_seq2.png");
      // levelType 4 keeps just run, die and the two boss-fight sheets (slots 0, 5, 7, 8).
      if(GameCanvas.levelType==4){
    	 return;
      }
      heroImages[1] = Image.createImage("/h_jump.png");
      heroImages[2] = Image.createImage("/h_bow_arrow.png");
      heroImages[3] = Image.createImage("/h_eg_hang.png");
      heroImages[4] = Image.createImage("/h_sword.png");
      heroImages[9] = Image.createImage("/h_handfight.png");
    }catch(Exception e){
      System.out.println("Error in Hero Image Creation :"+e.toString());
    }
  }
  
  /**
   * Input half of the state machine for levels other than 4. It only chooses `state` and sets up
   * counters; the matching movement happens afterwards in `update`'s second switch. States without
   * a case here ignore input until `update` moves them on.
   */
  private void updateHero(){
	  try {
		  switch(this.state) {
		  case 0:
			  /*
			   * idle
			   */
			  if(GameCanvas.levelType==2)
			   {
				  // On levelType 2 the hero never stays idle: it goes straight to the mounted bow
				  // stance with aim frame 1 and overlay frame 5.
				  this.state = 10;
				  frame = 1;
				  subFrame = 0;	  
				  overlayFrame=5;
                  break;
			   }
			  // Testing both pressed and down starts the run on the first tick of a press and
			  // keeps it while the key is held.
			  if( GameCanvas.isKeyPressed(4)||  GameCanvas.isKeyDown(4))
			  {
				  this.state = 1;
				  facing=1;
			  }
			  else if(  GameCanvas.isKeyPressed(64) ||  GameCanvas.isKeyDown(64))
			  {
				  state = 1;
				  facing=-1;
			  }
			  else if( GameCanvas.isKeyPressed(16))
			  	  state=8;
			  // Deliberately a separate `if`, so key 1 overrides a run or state 8 chosen above in
			  // the same tick. Starting with frame -1 means the first dash tick only raises
			  // `frame` to 0 and applies no lift.
			  if( GameCanvas.isKeyPressed(1))
			  {
				  this.state=2;
				  this.frame=-1;
				  dashSteps = 2;
				  dashStep = 0;
				  dashSpeed = 12;
				  dashDone = false;
			  }
			  else if( GameCanvas.isKeyPressed(256)){
				  if( GameCanvas.canBash){
					  this.state = 7;
					  frame = 0;
					  subFrame = 0;
				   }
				  else {
					  if(grabNearbyEnemy()){
						  this.state = 14;
						  game.playSound(6);
						  frame = -1;
					  }else {
						  this.state = (byte)GameCanvas.randomRange(25,27);
						  game.playSound(4);
						  frame = -1;
						  subFrame = 0;
					  }  
				  }				
			  }
			  else if( GameCanvas.isKeyPressed(2048) && game.arrows>0){
				  this.state = 11;
				  frame = 1;
				  subFrame = 0;
				  armed = 1;
			  }
			  else if( GameCanvas.isKeyPressed(128)){
				  this.state = 2;
				  frame = -1;
				  dashSteps = 2;
				  dashStep = 0;
				  dashDone = false;
				  facing=-1;
				  dashSpeed = 12;
			  }
               else if( GameCanvas.isKeyPressed(2)){
				  this.state = 2;
				  frame = -1;
				  dashSteps = 2;
				  dashStep = 0;
				  dashDone = false;
				  facing=1;
				  dashSpeed = 12;
			  }
			  
			 break;
		  case 1:
			  /*
			   * running
			   */
			  if(  GameCanvas.isKeyReleased(4)||  GameCanvas.isKeyReleased(64)){
				  if(this.armed == 0){
					  this.state = 0;
					  this.frame = 0;
				  }
				  else{
					  this.state = 11;
					  this.frame = 1;                   
				  }
				  subFrame = 0;
			  }
			  
			  // A held direction overrides the release handling above, so switching directions
			  // never passes through idle.
			  if(GameCanvas.isKeyDown(4)){
				  this.state = 1;
				  facing = 1;
			  }else if(GameCanvas.isKeyDown(64)){
				  this.state = 1;
				  facing = -1;
			  }
			  else if(GameCanvas.isKeyPressed(16))
				  this.state=8;
			  else if( GameCanvas.isKeyPressed(256)){
				  this.state = (byte)GameCanvas.randomRange(25,27);
				  game.playSound(4);
				  frame = -1;
			  }
			  
			  if( GameCanvas.isKeyPressed(1)){
				  this.state = 2;
				  frame = -1;
				  dashSteps = 2;
				  dashStep = 0;
				  dashDone = false;
				  dashSpeed = 12;
			  }
			  break;
		  // Holding key 1 during a dash adds one extra lift, raising `dashSteps` from 2 to at most
		  // 3.
		  case 2:
			  /*
			   * dashing
			   */ 
			  if(GameCanvas.isKeyDown(1)  && dashSteps<3)
				  dashSteps++;
			  break;
		  // Hanging. Key 1 either climbs via state 16 (snapping to the canvas hang point) or
		  // starts climb animation 4. Key 16 drops into the fall. Pressing away from the wall
		  // jumps off with a 3-lift dash.
		  case 3:
			  if( GameCanvas.isKeyPressed(1)){
				  if( GameCanvas.nearHangPoint){
					  this.state = 16;
					  this.posX = game.hangX;
					  this.posY = game.hangY;
				  }else{
					  this.state = 4;
					  frame = 0;
				  }
			  }
			  else if( GameCanvas.isKeyPressed(16)){
				  this.state = 6;
				  this.posY += 6;
			  }
			  
			  else if(facing > 0 && (  GameCanvas.isKeyPressed(64) ||  GameCanvas.isKeyPressed(128))){
				  this.state = 2;
				  facing = -1;
				  frame = -1;
				  dashSteps = 3;
				  dashStep = 0;
				  dashSpeed = 12;
				  dashDone = false;
			  }
			  else if(facing < 0 && (  GameCanvas.isKeyPressed(4) ||  GameCanvas.isKeyPressed(2))){
				  this.state = 2;
				  facing = 1;
				  frame = -1;
				  dashSteps = 3;
				  dashStep = 0;
				  dashSpeed = 12;
				  dashDone = false;
			  }   
			  break;
		  case 6:
			  // Air control while falling: the speed is zeroed each tick and set to 6 only while a
			  // direction is held, so `update` drifts the hero 6 pixels per tick at most. Holding
			  // toward a hang point snaps onto it.
			  dashSpeed = 0;
			  if(GameCanvas.isKeyDown(4) || GameCanvas.isKeyDown(2)) {
				  if( GameCanvas.nearHangPoint){
					  this.state = 3;
					  this.posX = game.hangX;
					  this.posY = game.hangY;
					  this.frame = -1;
				  }
				  facing = 1;
				  dashSpeed = 6;
			  }else if(GameCanvas.isKeyDown(64) || GameCanvas.isKeyDown(128)) {
				  if( GameCanvas.nearHangPoint){
					  this.state = 3;
					  this.posX = game.hangX;
					  this.posY = game.hangY;
					  this.frame = -1;
				  }
				  facing = -1;
				  dashSpeed = 6;
			  }
			  break;
		  // Leaves state 8 the same way running stops: to idle, or to the bow stance when armed.
		  case 8:   
			  if( GameCanvas.isKeyReleased(16)|| GameCanvas.isKeyPressed(1)){
				  if(this.armed == 0){
					  this.state = 0;
					  this.frame = 0;
				  }
				  else{
					  this.state = 11;
					  this.frame = 1;
				  }
				  subFrame = 0;
			  }
			  break;
		  // Key 1 jumps out of state 9, while key 16 moves to the companion state 13, which
		  // returns here on release.
		  case 9:
			  if( GameCanvas.isKeyPressed(1)){
				  this.state = 2;
				  frame = -1;
				  dashSteps = 2;
				  dashStep = 0;
				  dashSpeed = 12;
				  dashDone = false;
			  }else if( GameCanvas.isKeyPressed(16)){
				  this.state = 13;
			  }
			  break;
		  case 10:
			  // `fired` is cleared at the start of every tick, so the `!fired` test below always
			  // passes and `fired` only marks the tick a shot was made for `draw`.
			  fired = false;
			  if( GameCanvas.isKeyPressed(1)){
				  if(attackLevel < 3)
					  attackLevel++;

			  }
			  else if( GameCanvas.isKeyPressed(16)){
				  if(attackLevel > 1)
					  attackLevel--;
			  }
			  else if(!fired && GameCanvas.isKeyPressed(256)){
				  // Mounted levels (type 2) do not spend arrows.
				  if(GameCanvas.levelType!=2)
				  game.arrows--;
				  
				  fired = true;
				  // `frame` equals `attackLevel` here. Each level spawns the shot from its own
				  // offset with angle 0, 25 or 60, its speed of 24 scaled down by `>>9`. The
				  // vertical part is negated, so a positive sine moves it upward. The x offset is
				  // mirrored for left-facing.
				  switch(frame){
				  case 1:
					  game.addElement(new Element(posX+(facing>0?39:-12),posY+12,3,3,(facing*(24*GameCanvas.cos(0)>>9) ),-(24*GameCanvas.sin(0)>>9),false,0,0,0, game) );
					  break;
				  case 2:
					  game.addElement(new Element(posX+(facing>0?36:-9),posY-1,3,3,(facing*(24*GameCanvas.cos(25)>>9) ),-(24*GameCanvas.sin(25)>>9),false,0,0,0, game) );
					  break;
				  case 3:
					  game.addElement(new Element(posX+(facing>0?24:3),posY-10,3,3,(facing*(24*GameCanvas.cos(60)>>9) ),-(24*GameCanvas.sin(60)>>9),false,0,0,0, game) );
					  break;    
				  }
				  game.playSound(5);
				  
			  } 
			  // Key 8 enters state 15, left on release of key 8 or a press of key 2. Key 4 starts
			  // the mounted jump (state 23) with two lifts.
			  if( GameCanvas.isKeyPressed(8)){
				  this.state = 15;
			  }
			  else if( GameCanvas.isKeyPressed(4)){
				  this.state = 23;
				  frame = -1;
				  dashSteps = 2;
				  dashStep = 0;
				  dashSpeed = 12;
				  dashDone = false;
			  }
			  break;
		  case 11:
			  this.fired = false;
			  // Outside levelType 2, key 2048 toggles the bow stance off again.
			  if(GameCanvas.levelType!=2 &&  GameCanvas.isKeyPressed(2048)){
				  this.state = 0;
				  this.armed = 0;
			  }
			  else if( GameCanvas.isKeyPressed(1)){
				  if(attackLevel < 3)
					  attackLevel++;
			  }
			  else if( GameCanvas.isKeyPressed(16)){
				  if(attackLevel > 1)
					  attackLevel--;
			  }
			  else if( !fired &&  GameCanvas.isKeyPressed(256)){
				  // A bash takes priority over shooting whenever the canvas allows it.
				  if( GameCanvas.canBash){ 
					  this.state = 7;
					  frame = 0;
					  subFrame = 0;
				  }
				  else {
					  fired = true;
					  if(GameCanvas.levelType!=2)
					  game.arrows--;
					  switch(frame){
					  case 1:
						  game.addElement(new Element(posX+(facing>0?39:-12),posY+12,3,3,(facing*(24*GameCanvas.cos(0)>>9) ),-(24*GameCanvas.sin(0)>>9),false,0,0,0, game) );
						  break;
					  case 2:
						  game.addElement(new Element(posX+(facing>0?36:-9),posY-1,3,3,(facing*(24*GameCanvas.cos(25)>>9) ),-(24*GameCanvas.sin(25)>>9),false,0,0,0, game) );
						  break;
					  case 3:
						  game.addElement(new Element(posX+(facing>0?24:3),posY-10,3,3,(facing*(24*GameCanvas.cos(60)>>9) ),-(24*GameCanvas.sin(60)>>9),false,0,0,0, game) );
						  break;    
					  }
					  game.playSound(5);
				  }
				   
			  }
			  // On levelType 2 a right key simply returns to the mounted stance facing right.
			  if(GameCanvas.levelType==2 && ( GameCanvas.isKeyPressed(4) || GameCanvas.isKeyDown(4))){
				  this.state = 10;
				  facing = 1;
			  }
			  else if(GameCanvas.levelType!=2){
				  // A direction key first only turns the hero when it points the other way; it
				  // starts a run only when already facing that direction.
				  if( GameCanvas.isKeyPressed(4)|| GameCanvas.isKeyDown(4)){
					  if(facing == 1){
						  this.state = 1;
						  facing = 1;
					  }else {
						  facing = 1;
					  }
				  } else if( GameCanvas.isKeyPressed(64)|| GameCanvas.isKeyDown(64)){
					  if(facing == -1){
						  this.state = 1;
						  facing = -1;
					  }else{
						  facing = -1;
					  }
				  }
			  }
			  else if( GameCanvas.isKeyPressed(8)){
				  this.state = 15;
			  }
			  else if( GameCanvas.isKeyPressed(4)){
				  this.state = 23;
				  frame = -1;
				  dashSteps = 2;
				  dashStep = 0;
				  dashSpeed = 12;
				  dashDone = false;
			  }
			break;  
		  case 13:
			  // State 13 falls back to state 9 when key 16 is released or key 1 pressed.
			  if( GameCanvas.isKeyReleased(16)|| GameCanvas.isKeyPressed(1)){
				  this.state = 9;
			  }
			  break;
		  case 15:
			  // Releasing key 8 or pressing key 2 returns to the mounted aim state with aim frame
			  // 1.
			  if( GameCanvas.isKeyReleased(8)|| GameCanvas.isKeyPressed(2) ){
				  this.state = 10;
				  this.frame = 1;
				  subFrame = 0;
			  }
			  break;
		  }
	  } catch(Exception e) {
		  System.out.println("err in updateHero>>"+e);
	  }
  }
  
  /**
   * Input for the boss level. While a charge is running it only updates the meter. Otherwise it
   * handles attack, step and crouch keys while `engaged`, and can randomly disengage. It changes
   * `game.boss` state alongside the hero's own so both animations stay paired.
   */
  private void updateHeroForBoss(){
	   try {
		   if(charging){ 
			   // Pressing key 256 on every tick nets +5 per tick: 10 becomes 15, 20, then 25,
			   // which wins on the third press. With no presses, 11 ticks take the meter from 10
			   // to -1 and lose.
			   this.chargeLeft--;
			   if( GameCanvas.isKeyPressed(256)){
				  game.addElement(new Element( 
						  posX+(facing==1?halfWidth<<1:-halfWidth) ,
						  posY+(height>>1), 
						  0, 0, 0,0,false,5,0,0, game) 
						  );  
				  this.chargeLeft += 6;
			   } 
			   if(this.chargeLeft >= 25){
				   this.frame = 0;
				   this.subFrame = 0;
				   this.specialTimer = 0;
				   charging = false;
				   // A boss below 10 health is finished with state 22 (which zeroes its health
				   // once the hold frame is reached). Otherwise the boss loses 5 health and the
				   // hero plays state 20.
				   if(game.boss.health < 10){
					   this.state = 22;
					   game.playSound(5);
					   game.boss.setState((byte)6);
					   this.engaged = false;
					   return;
				   }
				   this.chargeLeft = 10;
				   this.state = 20;
				   game.boss.health -= 5;
				   game.boss.setState((byte)5);
				   return;
			   }
			   // A lost charge resets the meter and both hero and boss, with the boss sent back to
			   // its state 1.
			   if(chargeLeft < 0){
				   this.charging = false;
				   chargeLeft = 10;
				   this.state = 0;
				   this.frame = 0;
				   this.animGroup = 0;
				   this.imageIndex = 0;
				   this.specialTimer = 0;
				   game.boss.setState((byte)1);
			   }
			   return;
		   }
		   if(this.state == 8 && ( GameCanvas.isKeyReleased(16)|| GameCanvas.isKeyPressed(1) )){
                 this.state = 0;					
		   }
		   // No attack or movement input when the boss is defeated, the hero is not engaged, or
		   // the boss is in its state 1.
		   if(game.boss != null && game.boss.health <= 0 || !engaged || game.boss.state == 1){
			   return;
		   }
		   if( GameCanvas.isKeyPressed(256)) {
			   // The attack is picked at random but forced to 19 when the boss is below 10 health,
			   // since state 19 can lead into the charge of state 18. Each choice puts the boss
			   // into a matching state.
			   this.state = (byte) GameCanvas.randomRange(19,21);
			   if(game.boss.health<10)
			   {
				   this.state = 19;
			   }    
			   if( this.state == 21) {
				   game.playSound(4);
				   game.boss.setState((byte) GameCanvas.randomRange( 2, 3));
			   } else if(this.state == 20) {
				   game.boss.setState((byte)5);
			   } else if(this.state == 19) {
				   game.boss.setState((byte)4);
			   }
			   this.subFrame = 0;
			   this.frame = 0;
			   this.specialTimer = 0;
			   return; 
		   }
		   if(this.state==0 && GameCanvas.isKeyDown(4)) {
			   // Moving right is capped at three boss widths short of the screen's right edge;
			   // moving left has no cap. Either way state 24 plays one step pose.
			   if(this.posX<  GameCanvas.screenWidth - game.boss.width*3){
				   this.posX+=4;
			   }
			   state = 24;
			   return;
		   } 
		   if(this.state==0 && GameCanvas.isKeyDown(64)) {
			   this.posX-=4;
			   state = 24;
			   return;
		   }    
		   if(this.state==0 && GameCanvas.isKeyDown(16)) {
			   state = 8;
			   return;
		   }    
		   // On a random draw below 2 the boss returns to its state 1 and the hero disengages,
		   // except while `gameState` is 18.
		   if(game.boss.state != 1 && GameCanvas.randomRange(0, 10)<2)
		   {
			   if(game.gameState != 18)
			   {
				   game.boss.setState((byte)1);
				   engaged = false;
				   game.boss.timer = 0;
			   }
		   }
	   } catch(Exception e) {
		   System.out.println("err in updateHeroForBoss>>"+e);
	   }
  }
 
  /**
   * Called once per tick. During `gameState` 18 input is skipped but animation still runs. On the
   * boss level, input stops once the hero is dying (state 5).
   */
  public final void update(){
	  try {
		  if( game.gameState != 18)
		  {
			  if(GameCanvas.levelType == 4  &&   state != 5)
				  updateHeroForBoss();
			  else if(GameCanvas.levelType != 4)
				  updateHero();
		  }
		  if(facing == 1){
			  transform = 0;
			   // Centres the view on the hero: for example a screen width of 240 and `halfWidth`
			   // 14 gives 120 - 14 = 106 facing right. On levelType 2 it gives 120 - 42 = 78,
			   // since the wider mounted sprite uses three half-widths. Facing left the offset is
			   // just 120.
			   game.cameraOffsetX =  (  (   GameCanvas.screenWidth)>>1) - halfWidth*(GameCanvas.levelType==2?3:1);
		  }else{
			  transform = 2;
			   game.cameraOffsetX =    (  (   GameCanvas.screenWidth)>>1) ;
		   }
        // Movement and animation for the state chosen above; several cases also change state
        // themselves, mostly to fall (6) when ground is lost.
        switch(state){
	  	  case 0:
	  		// Idle re-engages the hero and clears dash speed and the bow stance. `frame` toggles
	  		// between 0 and 1 every four ticks, counted by `subFrame`.
	  		this.engaged = true; 
	        dashSpeed = 0;
	        armed = 0;
	        animGroup = 0;
	        subFrame++;
	        if(subFrame>3){
	          frame++;
	          subFrame = 0;
	        }
	        imageIndex = 0;
	        if(frame>1){
	          frame=0;
	        }
	        if( !    GameCanvas.onGround){
	          imageIndex = 1;
	          frame = 2;
	          state = 6;
	          animGroup = 2;
	        }
	        break;
	  	  case 1:
	        animGroup = 1;
	        frame++;
	        imageIndex = 0;
	        if(frame>6){
	          frame=0;
	        }
	        // Running moves 10 pixels per tick and loops frames 0..6.
	        posX += 10*facing;
	        if( !    GameCanvas.onGround){
	          imageIndex = 1;
	          frame = 2;
	          state = 6;
	          animGroup = 2;                                              
	        }
	        break;
	  	  case 2:
		        animGroup = 2;
		        imageIndex = 1;
		        posX += dashSpeed*facing; 
		        if(dashDone && !  GameCanvas.onGround){
			          frame = 2;
			          state = 6;
			          posY += 6;          
		        }else if(dashDone &&   GameCanvas.onGround){
		          frame = 2; 
		          state = 6;
		          posY += 6;    
		        }
		        else if(dashStep < dashSteps){
					if(frame < 1)
						frame++;
					if(frame != 0){
						posY -= 12;   
						dashStep++;
					}         
					if(dashStep >= dashSteps)
						dashDone = true;
				}                 
				break;
	  	  case 3:
	        animGroup = 4;
	        imageIndex = 3;
	        break;
	  	  case 4:
	        animGroup = 4;
	        imageIndex = 3;
	        frame++;
	        // After the climb frames reach 5 the hero is lifted 48 pixels and drops into the fall
	        // state.
	        if(frame == 5){
	          state = 6;
	          posY -= 48;
	        }
	        break;
	  	  case 5:
	        imageIndex = 5;
	        animGroup = 6;
	        // Dying advances a frame every nine ticks. Once it passes frame 2 it stays there and
	        // sets the canvas to `gameState` 9 with a delay of 48, reapplied every later tick.
	        if(subFrame<8){
	          subFrame++;
	        }else{
	          frame++;
	          subFrame=0;
	        }
	        if(frame>2){
	          frame=2;
	           game.gameState = 9;
	           game.stateCounter=0;
	           game.stateDelay = 48;
	        }
	        break;
	  	  case 6:
	        if(pinned){
	          imageIndex = 5;
	          animGroup = 6;
	          frame = 0;
	          posY += 12;
	          if( GameCanvas.onGround){
	            state = 5;
	          }
	        }else{
	          animGroup = 2;
	          if(   GameCanvas.onGround){
	            subFrame++; 
	            // Landing takes three ground ticks. The first sets frame 3 with `subFrame` 1, the
	            // second reaches `subFrame` 2, and the third ends the fall into idle or the bow
	            // stance.
	            if(frame == 3 && subFrame >= 3){
	              dashDone = false;
	              dashSpeed = 0;
	              if(armed == 0){
	                state = 0;
	                frame = 0;
	                animGroup = 0;
	                imageIndex = 0;
	              }else{
	                state = 11;
	                frame = 1;
	                animGroup = 3;
	                imageIndex = 2;
	              } 
	              subFrame = 0;
	            }else{
	              imageIndex = 0;
	              animGroup = 1;
	              frame = 3;
	            }
	          }else{
	            // Airborne: drift by `dashSpeed`, drop 12 pixels per tick and hold frame 2.
	            posX += dashSpeed*facing;  
	            subFrame = 0;
	            animGroup = 2;
	            imageIndex = 1;
	            if(frame<2){
	              frame++;
	            }else{
	              frame=2;
	            }
	            posY += 12;
	          }
	        }
	        break;
	  	  case 7:
	        imageIndex = 5;
	        animGroup = 7;
	        // The bash advances a frame every second tick and ends after frame 2, returning to
	        // idle or the bow stance.
	        if(subFrame<1){  
	          subFrame++;
	        }else{ 
	          frame++;
	          subFrame=0;
	        }
	        if(frame>2){ 
	          frame=2;
	          if(armed == 0){
	            state = 0;
	            frame = 0;
	          }
	          else{
	            state = 11;
	            frame = 1;
	            animGroup = 3;
	            imageIndex = 2;
	          }
	          subFrame = 0;
	        }
	        break;
	  	  case 8:
	        imageIndex = 0;
	        animGroup = 15;
	        frame = 0;
	        break;
	  	  case 9:
	        animGroup = 9;
	        imageIndex = 1;
	        frame = 0;
	        // States 9 and 13 both move 6 pixels forward and 3 down each tick until the ground is
	        // lost.
	        posX += 6*facing;  
	        posY += 3;
	        if( !  GameCanvas.onGround){
	          imageIndex = 1;
	          frame = 2;
	          state = 6;
	          animGroup = 2;
	        }
	        break;
	  	  case 10:
	        animGroup = 3;
	        imageIndex = 2;
	        // The aim frame follows `attackLevel` and the mount moves 4 pixels forward every tick.
	        // Losing ground on levelType 2 starts the mounted jump already done, so it only
	        // descends.
	        frame = attackLevel;
	        bobPhase++;
	        if(bobPhase > 3){
	          bobPhase = 0;
	        }  
	        posX += 4*facing;
	        if(GameCanvas.levelType==2 && !GameCanvas.onGround){
	          state = 23;
	          dashSpeed = 12;
	          dashDone = true;
	        }
	        break;
	  	  case 11:   
		        animGroup = 3;
		        imageIndex = 2;
		        frame = attackLevel;
		        if(GameCanvas.levelType!=2 && !GameCanvas.onGround){
		          imageIndex = 1;
		          frame = 2;
		          state = 6;
		          animGroup = 2;
		        }
		        else if(GameCanvas.levelType==2 && !GameCanvas.onGround){
		          state = 23;
		          dashSpeed = 12;
		          dashDone = true;
		        }
		        // The bow stance ends by itself once no arrows are left (not on levelType 2).
		        if(GameCanvas.levelType!=2 && game.arrows < 1){
		          state = 0;
		          armed = 0;
		        }
		        break;
	  	  case 12: 
		        animGroup = 8;
		        frame = 0;
		        imageIndex = 6;
		        // `overlayFrame` advances every nine ticks; once past 6 the canvas is switched to
		        // `gameState` 9, as in the dying state.
		        if(subFrame<8){
		          subFrame++;
		        }else{
		          overlayFrame++;
		          subFrame=0;
		        }
		        if(overlayFrame>6){
		          overlayFrame=6;
		           game.gameState = 9;
		           game.stateCounter=0;
		           game.stateDelay = 48;
		        }
		        break;
	  	  case  13:
	        animGroup = 20;
	        imageIndex = 1;
	        frame = 0;
	        posX += 6*facing;  
	        posY += 3;
	        if( !  GameCanvas.onGround){
	          imageIndex = 1;
	          frame = 2;
	          state = 6;
	          animGroup = 2;          
	        }
	        break;
	  	  case 14:
	        imageIndex = 9;
	        animGroup = 16;
	        // Grab sequence, starting from frame -1, over eleven ticks. Frames 0, 1, 2 are
	        // followed by resets to 0 and 0, then 3, 4, 5, 6, 3, and the eleventh tick returns to
	        // idle. `specialTimer` moves through 0 to 4 to mark the phases.
	        frame++;
	        if(frame > 2 && specialTimer == 0){
		  		 frame = 0;
		  		 specialTimer = 1;
		  	 }
		     else if(specialTimer == 1){
		  		 frame = 0;
		  		 specialTimer = 2;
		  	 }
		     else if(specialTimer == 2){
		  		 frame = 3;
		  		 specialTimer = 3;
		  	 }
		     else if(frame > 6 && specialTimer > 2){
		  		 frame = 3;
		  		 specialTimer = 4;
		  	 }
		     else if(specialTimer == 4){
		  		 state = 0;
		  		 imageIndex = 0;
		  		 animGroup = 0;
		  		 frame = 0;
		  		 specialTimer = 0;
		  		  // Undoes the doubling applied by grabNearbyEnemy when the grab began.
		  		  game.scoreMultiplier>>=1;
		  	 } 
	        break;
	  	  case 15:
		        animGroup = 8;                       
		        frame = 1;
		        imageIndex = 6;
		        bobPhase++;
		        if(bobPhase > 3){
		          bobPhase = 0;
		        }   
		        posX += 4*facing;
		        break;
	  	  // Climb from a hang point. After frame passes 7 the hero is placed `height` pixels
	  	  // higher and 24 pixels forward, then stands idle or in the bow stance.
	  	  case 16:
		        animGroup = 4;
		        imageIndex = 3;
		        frame++;
		        if(frame > 7){
		          if(armed == 0){
		            state = 0;
		            frame = 0;
		            animGroup = 0;
		            imageIndex = 0;
		          }
		          else{
		            state = 11;
		            frame = 1;
		            animGroup = 3;
		            imageIndex = 2;
		          }
		          subFrame = 0;
		          posY -= height;
		          posX += 24*facing;
		        }
		        break;
	  	  case 17:
	        animGroup = 4;
	        imageIndex = 3;
	        // Pinned to the hang point while `frame` counts down; below 6 it becomes the static
	        // hang, state 3.
	        this.posX = game.hangX;
	        this.posY = game.hangY;
	        frame--;
	        if(frame < 6){
	          state = 3;
	        }
	        break;
	  	  case   18:
	        imageIndex = 7;
	        animGroup = 10;
	        // Hold frame is attackFrames[state-18]-1: frame 7 for state 18, frame 2 for 19 to 21,
	        // frame 3 for 22. State 18 never advances specialTimer, so it ends only when
	        // updateHeroForBoss resolves the charge.
	        if(attackFrames[this.state - 18] - 1 == frame){
	          // The effect Element is added only on the first hold tick, because `charging` is
	          // already true on later ones.
	          if( !charging){
	            game.addElement(new Element( 
	                    posX+(facing==1?halfWidth<<1:-halfWidth) ,
	                    posY+(height>>1) ,
	                      0, 0, 0,0,false,5,0,0, game));
	          }
	          // Set here and resolved each tick in updateHeroForBoss.
	          charging = true;
	          // The boss is held in its state 6 for the whole charge.
	          game.boss.setState((byte)6);
	        }else{
	          this.engaged = false;
	          // `subFrame` is above 0 right after its increment, so this wind-up advances one
	          // frame every tick.
	          this.subFrame++;
	          if(this.subFrame > 0){
	            this.frame++;
	            this.subFrame = 0;
	          }
	        }
	        if(specialTimer > 5){
	          state = 0;
	          frame = 0;
	          animGroup = 0;
	          imageIndex = 0;
	          specialTimer = 0;
	        }
	        break;
	  	  case   19:
	        imageIndex = 7;
	        animGroup = 11;
	        // With state 19 on its hold frame (2), the boss at animation frame 15, and key 256
	        // pressed or the boss below 10 health, the attack turns into the state 18 charge.
	        if(attackFrames[this.state - 18] - 1 == frame && game.boss.animFrame == 15 && ( GameCanvas.isKeyPressed(256) || game.boss.health < 10)){
	          state = 18;
	          game.playSound(4);
	          this.subFrame = 0;
	          this.frame = 0;
	          specialTimer = 0;
	          imageIndex = 7;
	          animGroup = 10;
	          game.boss.setState((byte)6);
	        }
	        // On the hold frame the hero is engaged and `specialTimer` counts; the sixth hold tick
	        // returns to idle. Before that a frame advances every third tick.
	        if(attackFrames[this.state - 18] - 1 == frame){
	          this.engaged = true;
	          specialTimer++;
	        }else{
	          this.engaged = false;
	          this.subFrame++;
	          if(this.subFrame > 2){
	            this.frame++;
	            this.subFrame = 0;
	          }
	        }
	        if(specialTimer > 5){
	          state = 0;
	          frame = 0;
	          animGroup = 0;
	          imageIndex = 0;
	          specialTimer = 0;
	        }
	        break;
	  	  case   20:    
	        imageIndex = 7;
	        animGroup = 12;
	        if(attackFrames[this.state - 18] - 1 == frame){
	          this.engaged = true;
	          specialTimer++;
	        }else{
	          this.engaged = false;
	          this.subFrame++;
	          if(this.subFrame > 2){
	            this.frame++;
	            this.subFrame = 0;
	            // Frame 2 is this attack's hold frame, so the effect Element appears once, at the
	            // moment the hold begins.
	            if(this.frame == 2)
	            {
	            	game.addElement(new Element( 
		                    posX+(facing==1?halfWidth<<1:-halfWidth) ,
		                    posY+(height>>1) ,
		                      0, 0, 0,0,false,5,0,0, game));
	            }
	          }
	        }
	        if(specialTimer > 5){
	          state = 0;
	          frame = 0;
	          animGroup = 0;
	          imageIndex = 0;
	          specialTimer = 0;
	        }
	        break;
	  	  case   21: 
	        imageIndex = 8;
	        animGroup = 13;
	        // While charging nothing here advances; the charge ends through updateHeroForBoss.
	        if( !charging){
	          // The charge starts only if the hold frame coincides with boss animation frame 8 or
	          // 12; otherwise the hold just times out after six ticks.
	          if(frame == attackFrames[this.state -   18] - 1){
	            if( game.boss.animFrame == 8 ||  game.boss.animFrame == 12){
		            if( !charging){
			            game.addElement(new Element( 
			                    posX+(facing==1?halfWidth<<1:-halfWidth) ,
			                    posY+(height>>1) ,
			                      0, 0, 0,0,false,5,0,0, game));
			          }
			          charging = true;
	            }   
	          }
	          if(attackFrames[this.state - 18] - 1 == frame){
	            this.specialTimer++;
	          }else{
	            this.engaged = false;
	            this.subFrame++;
	            if(this.subFrame > 2){
	              this.frame++;
	              this.subFrame = 0;
	            }
	          }
	          if(specialTimer > 5){
	            state = 0;
	            frame = 0;
	            animGroup = 0;
	            imageIndex = 0;
	            specialTimer = 0;
	          }
	        }
	        break;
	  	  case   22:
	        imageIndex = 8;
	        animGroup = 14;
	        // The hold frame is 3, reached at one frame per four ticks. During the six hold ticks
	        // `specialTimer` runs 0..5, so an Element is added at 0 and 3. The boss's health is
	        // set to 0 on every hold tick.
	        if(attackFrames[this.state - 18] - 1 == frame){
	          if((specialTimer%3) == 0){
	            game.addElement(new Element( 
	                    posX+(facing==1?halfWidth<<1:-halfWidth) ,
	                    posY+(height>>1) ,
	                      0, 0, 0,0,false,5,0,0, game));
	          }
	            game.boss.health = 0;
	            this.specialTimer++;
	          }else{
	            this.engaged = false;
	            this.subFrame++;
	            if(this.subFrame > 3){
	              this.frame++;
	              this.subFrame = 0;
	          }
	        }
	        if(specialTimer > 5){
	          state = 0;
	          frame = 0;
	          animGroup = 0;
	          imageIndex = 0;
	          specialTimer = 0;
	        }
	        break;
	  	  case  23:
	        animGroup = 18;
	        imageIndex = 10;
		        // Mounted jump: the same lift sequence as state 2. Once the lifts are done it
		        // drops 6 pixels per tick while airborne, and on landing returns to the mounted
		        // stance.
		        posX += dashSpeed*facing; 
		        if(dashDone &&    GameCanvas.onGround){
		          state = 10;
		          animGroup = 3;                   
		          imageIndex = 2;
		          frame = 1;
		          subFrame = 0;
		        }else if(dashDone && !  GameCanvas.onGround){
		          frame = 2;
		          posY += 6;          
		        }
		        else if(dashStep < dashSteps){
					if(frame < 1)
						frame++;
					if(frame != 0){
						posY -= 12;   
						dashStep++;
					}         
					if(dashStep >= dashSteps)
						dashDone = true;
				}
			    break;
	      
	  	  case 24:
		        imageIndex = 0;
		        // alternates between the step pose and idle, returning to idle afterwards
		        this.animGroup = (byte)(animGroup!=0?0:19);
		        this.frame = 0;
		        if(animGroup==0)
		        {
		          // The tick that swaps `animGroup` back to 0 also ends the step, so one
		          // boss-level step lasts two ticks.
		          this.state = 0;
		        } 
		        break;
	  	  case  25:
		        imageIndex = 4;    
		        animGroup = 5;   
		        // States 25 to 27 start from frame -1 and end in idle. States 25 and 27 show
		        // frames 0..3 over four ticks; state 26 shows frames 0..7 over eight.
		        frame++;
		        if(frame > 3){
		          state = 0;
		          imageIndex = 0;
		          animGroup = 0;
		          frame = 0;
		        }
		        break;
	  	  case  26:
	        imageIndex = 7;
	        animGroup = 10; 
	        frame++;
	        if(frame > 7){
	          state = 0;
	          imageIndex = 0;
	          animGroup = 0;
	          frame = 0;
	        }
	        break;
	  	  case 27:
	        imageIndex = 8;
	        animGroup = 14;
	        frame++;
	        if(frame > 3){
	          state = 0;
	          imageIndex = 0;
	          animGroup = 0;
	          frame = 0;
	        }
	        break;
        }
        // For example running frame 6 in group 1 gives 2 + 6 = 8, the last region before group 2
        // starts at 9.
        spriteIndex = (byte) ( groupBaseFrame[animGroup] + frame);
        if(hurt){
          // Damage of 7 is taken only on the first hurt tick. `hurtTimer` then runs to 16 before
          // `hurt` clears, so one hit lasts sixteen ticks.
          if(hurtTimer == 0){
        	  game.health -= 7;
          }
          hurtTimer++;
          if(hurtTimer > 15){
            hurt = false;
            hurtTimer = 0;
          }
        } 
	  } catch (Exception e) {
		  System.out.println("err in hero update>>"+state+" "+e);
	  }
  }

  /**
   * Draws the current `spriteIndex`, with `spriteRegions` giving four shorts per frame and each
   * offset table two bytes per frame. On levelType 2 it builds the mounted hero from up to three
   * stacked layers. Any exception, such as a null sheet, is printed and the frame skipped.
   */
  public final void   draw(Graphics g){
	  try { 
		  if(GameCanvas.levelType==2){
			  // mounted levels draw the sprite in layers
			  if(hurtTimer%2 != 0 && state!=5){
				  return;
			  }
			  if(state!=11 && state != 10 && state!=15){
				  if(state != 23){
					  // Outside the jump, the first layer's frame comes from `bobPhase`, replacing
					  // the index `update` computed.
					  spriteIndex = (byte) ( groupBaseFrame[animGroup] + bobPhase);
				  }
				  g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
						  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
						  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
						  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1]),          
						  0);
				  if(state == 23){
					  return;
				  }
				  // Second layer: group 17's first frame for state 15, otherwise the overlay frame
				  // of the current group.
				  if(state==15){
					  spriteIndex = groupBaseFrame[17];
				  }else{
					  spriteIndex = (byte) ( groupBaseFrame[animGroup] + overlayFrame);
				  }
				  g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
						  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
						  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
						  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1])+(bobPhase==3?1:bobPhase),          
						  0);
				  return;
			  }
			  // Aiming states 10, 11 and 15 draw the body from `update`'s index, then (except in
			  // 15) the bow layer, then the mount layer.
			  if(state==15){
				  spriteIndex = groupBaseFrame[17];
			  }
			  g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
					  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
					  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
					  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1])+(bobPhase==3?1:bobPhase),          
					  0);
			  if(state!=15)
			  {
				  // The bow layer is base + 3 + 2 * `attackLevel`, or base + 2 on the tick a shot
				  // is fired. For group 3 (base 13) at level 2 that is 20, or 19 when fired.
				  spriteIndex = (byte) ( groupBaseFrame[animGroup] +(fired?2:3) + attackLevel*2);
				  g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
						  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
						  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
						  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1])+(bobPhase==3?1:bobPhase),          
						  0);
			  }
			  // These writes only pick the mount layer; `update` states 10, 11 and 15 set
			  // `animGroup` and `imageIndex` again on the next tick.
			  animGroup = 8;  
			  imageIndex = 6; 
			  spriteIndex = (byte) ( groupBaseFrame[animGroup] + bobPhase);
			  g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
					  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
					  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
					  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1]),         
					  0);
	          return;  
		  }
	        // The hurt flicker is skipped for dying and the grab sequence. In the bow stance two
	        // extra layers are drawn over the body: the group's base frame and the aim frame
	        // chosen as on the mounted path.
	        if(hurtTimer%2 == 0 || state == 5 || state==14){
	          g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
	        		  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
	        		  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
	        		  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1]),          
	        		  0);
	          if(state == 11){
	              spriteIndex = groupBaseFrame[animGroup];
	              g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
	            		  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
	            		  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
	            		  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1]),          
	            		  0);
	          }
	          if(state == 11){
	              spriteIndex = (byte) ( groupBaseFrame[animGroup] +(fired?2:3) + attackLevel*2);
	              g.drawRegion(heroImages[imageIndex], spriteRegions[spriteIndex*4],spriteRegions[spriteIndex*4+1],
	            		  spriteRegions[spriteIndex*4+2],spriteRegions[spriteIndex*4+3],transform,
	            		  posX + (facing==1?rightOffsets[spriteIndex*2]:leftOffsets[spriteIndex*2]),
	            		  posY + (facing==1?rightOffsets[spriteIndex*2+1]:leftOffsets[spriteIndex*2+1]),          
	            		  0);
	          }
	        }
	        if(charging){
	          // The outline is 25 pixels wide, the meter's winning value, and the filled part is
	          // `chargeLeft` pixels, so the bar fills up toward a win.
	          g.setColor(0xFF0000);
	          g.drawRect(posX + (halfWidth<<1), posY, 25, 4);
	          g.fillRect(posX + (halfWidth<<1), posY, chargeLeft, 4);
	        }
	  } catch (Exception e) {
		  System.out.println("err in hero draw>>"+e);
	  }
  }
  
  /**
   * Only enemy types 0 and 1 that are not dying qualify. They must be within one enemy width
   * horizontally and half an enemy height vertically, and on the side the hero faces. The first
   * match is turned into type 5, set beside the hero facing it, and the score multiplier is
   * doubled; the grab state later halves it back. Returns false when none qualify.
   */
  private boolean grabNearbyEnemy(){
    for(int i =0; i < game.enemies.length; i++){
      if(game.enemies[i] != null && game.enemies[i].type <= 1){
        if(game.enemies[i].dying == false){
          if(     Math.abs(game.enemies[i].distX) < game.enemies[i].width &&
            Math.abs(game.enemies[i].distY) < (game.enemies[i].height>>1)){
            if(facing>0 && game.enemies[i].distX > 0){
              game.enemies[i].stateTimer = 0;
              game.enemies[i].type=5;
              game.enemies[i].frame = -1;
              game.enemies[i].direction = -1;
              // Facing right places the enemy 31 pixels right of `posX`; facing left places its
              // right edge 3 pixels left of `posX`.
              game.enemies[i].x = this.posX+28+3;
              game.scoreMultiplier<<=1;
              return true;
            }else if(facing<0 && game.enemies[i].distX < 0){
              game.enemies[i].stateTimer = 0;
              game.enemies[i].type=5;
              game.enemies[i].frame = -1;
              game.enemies[i].direction = 1;
              game.enemies[i].x = this.posX-game.enemies[i].width-3;
              game.scoreMultiplier<<=1;
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  // x, y, width, height of each frame in the sprite sheets
  public short	[] spriteRegions={ 0,0,28,58,  28,1,28,57,  56,0,28,58,  84,1,32,57,
          116,3,20,55,  136,2,27,56,  163,0,40,58,  203,2,32,56,
          235,2,19,56,  0,9,26,46,    26,8,26,47,   52,0,25,55,
          77,2,22,53,   0,6,28,30,    28,8,39,28,   67,7,36,29,
          103,0,26,36,  0,36,9,30,    9,36,26,30,   35,36,15,29,
          50,36,26,28,  76,36,29,14,  76,50,29,20,  9,66,26,5,
          50,64,26,13,  105,50,12,20, 0,0,20,69,    20,18,24,51,
          44,8,28,61,   72,16,33,53,  105,18,31,51, 136,12,25,57,
          161,24,29,45, 190,35,27,34, 0,9,38,60,    38,0,50,69,
          88,10,72,59,  160,19,72,50, 0,0,36,57,    36,10,34,47,
          70,38,64,19,  134,7,30,50,  164,9,43,48,  207,7,42,50,
          26,7,76,56,   102,0,82,63,  0,63,77,61,   77,63,79,61,
          156,67,36,33, 0,35,26,28,   156,100,30,24, 99,8,32,47,
          0,2,51,51,    52,1,65,52,   117,1,47,52,  164,0,57,53,
          0,60,63,54,   63,53,65,61,  128,74,53,40, 181,74,61,40,
          0,117,30,50,  30,118,51,49, 0,117,30,50,  81,114,50,53,
          131,114,52,53, 183,114,70,53, 0,10,38,58, 38,0,35,68,
          73,9,40,59,   113,19,49,49, 164,19,49,49, 213,22,45,46,
          258,22,38,46, 254,21,29,37, 0,23,33,58,   33,30,51,51,
          84,15,48,66,  132,44,29,37, 132,0,40,44,  172,0,41,44,
          163,46,45,35, 184,47,30,28, 0,0,71,87,    71,7,100,80,
          171,1,82,86,  283,2,26,56,  131,17,34,38
          								};

    // draw offsets per frame when facing right
    private byte rightOffsets[]=  
    {
       0,0,  0,1,  -1,0,  -6,1,  2,3,  0,2,  -10,0,  -7,2,
       3,2,  -2,1,  4,1,  4,0,  8,5,  0,28,  -2,0,  -2,-1,
       -2,-8,  27,-3,  16,-3,  20,-10,  12,-10,  6,-8,  6,-8,  14,10,
       11,-1,  13,-10,  0,0,  -8,1,  -20,-43,  -25,-44,  -12,-56,  -3,0,
       15,-21,  23,-31,  -4,-2,  0,-11,  0,-1,  0,8,  -2,1,  -1,11,
       -1,39,  1,8,  -6,10,  1,8,  -25,19,  -32,16,  -28,17,  -28,17,
       -5,0,  0,0,  8,21,  -3,14,  -5,7,  -5,6,  -5,6,  -24,5,
       -24,4,  -3,-3,  -5,18,  -5,18,  6,8,  5,9,  6,8,  -8,5,
       -1,5,  2,5,  -10,0,  -4,-10,  -4,-1,  -19,-3,  -19,-3,  2,12,
       2,12,  0,22,  0,-1,  -20,6,  0,-9,  2,20,  -9,13,  -10,13,
       4,22,  7,11,  -23,-10,  -41,0,  -34,0,  0,1,  1,26
		};
    // draw offsets per frame when facing left
    private byte leftOffsets[]=	    {
       0,0,  0,1,  1,0,  2,1,  6,3,  1,2,  -2,0,  3,2,
       6,2,  4,1,  -2,1,  -1,0,  -2,5,  0,28,  -9,0,  -6,-1,
       4,-8,  -8,-3,  -8,-3,  -7,-10,  -7,-10,  -7,-8,  -7,-8,  -12,10,
       -9,-1,  3,-10,  -4,0,  4,1,  12,-43,  12,-44,  1,-56,  -2,0,
       -16,-21,  -26,-31,  -6,-2,  -22,-11,  -44,-1,  -44,8,  -6,1,  -5,11,
       -35,39,  -3,8,  -9,10,  -15,8,  -25,19,  -32,16,  -28,17,  -28,17,
       -5,0,  0,0,  8,21,  -1,14,  -19,9,  -36,8,  -17,8,  -9,7,
       -14,6,  -37,-1,  -28,19,  -25,19,  3,11,  -17,12,  3,11,  -13,8,
       -20,8,  -39,8,  -4,1,  -7,-9,  -12,0,  -5,-5,  -5,-5,  -18,14,
       -12,14,  -1,22,  -5,-1,  -3,6,  -25,-9,  -3,20,  -3,13,  -3,13,
       -24,22,  7,11,  -23,-10,  -41,0,  -34,0,  0,1,  -7,26
	   };

  // first sprite frame of each animation group
  private byte[]groupBaseFrame={  0,2,9,13,  26, 34, 38, 41,
          								           44,51,52,60,  63, 66,  69, 73,
          								           74,81,82, 
          								           85,
          								           86
          								           };
}
