/*
 * Runs one minigame level from loading to its end. update() is called repeatedly while loading; in
 * a fixed order it loads the level tables, the animation and images, and the mode and view, then
 * calls startLevel. After that, handleInput drives runFrame once per frame and paint draws each
 * frame. The mode, view and ScoreEffect list share the target, bonus-mode and speed state kept
 * here. The static instance lets other classes, such as LevelData.getStarRating, reach the current
 * controller.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController {
   /**
    * Static index of the current game, 0 to 4. It picks the animation file, the scenery, the mode
    * and view pair, and the entry read from each bonus value row.
    */
   public static int levelIndex;
   public boolean pauseMenuOpen;
   public GameMode mode;
   public BaseScreen view;
   public LevelData levelData;
   /**
    * Set by the constructor to the newest controller.
    */
   public static GameController instance;
   public boolean finished;
   /**
    * Loading step counter advanced by update(). It only moves in steps of 2, so the even cases 0,
    * 10, 30, 50 and 70 are each reached once.
    */
   public int phase;
   public int lastInput;
   public AnimationData animation;
   public String[] animationFiles;
   public Image rt1Image;
   public Image rt2Image;
   public Image cloudImage;
   public Image groundImage;
   public Image gateImage;
   /**
    * Bonus target recorded by recordTarget. While it is set, isSelectable refuses every other
    * bonus target.
    */
   public Actor pendingTarget;
   /**
    * Bonus mode id, or -1 for none. setMode sets it and finishMode clears it when modeTimer runs
    * out.
    */
   private int activeMode;
   /**
    * One entry per target index, matching the 20 flags in LevelData; reset() clears them.
    */
   public boolean[] targetsHit;
   public Countdown modeTimer;
   public Vector effects;
   /**
    * 2, 3 or 5 while bonus mode 0, 1 or 2 is active, and 1 otherwise.
    */
   public int speed;
   public int[] counters;
   /**
    * addEffect adds points to scores[0], while paint shows scores[1].
    */
   public int[] scores;
   public int starRating;
   public Countdown levelTimer;
   public int endDelay;

   public GameController() {
      this.lastInput = -1;
      this.animationFiles = new String[]{"/egg_toss.ani", "/ring_toss.ani", "/balloon_pop.ani", "/bb_gun.ani", "/shoot_disks.ani"};
      this.activeMode = -1;
      this.targetsHit = new boolean[20];
      this.modeTimer = new Countdown();
      this.effects = new Vector();
      this.speed = 1;
      this.counters = ScoreEffect.createValue();
      this.scores = ScoreEffect.createValue();
      this.levelTimer = new Countdown();
      instance = this;
      this.levelData = new LevelData();
   }

   // Runs one step of the loading sequence; returns true once all steps are done.
   public final boolean update() {
      int level = levelIndex;
      switch(this.phase) {
      case 0:
         // The sound index is offset by levelIndex, so each game starts its own sound at step 0.
         GameCanvas.engine.playSound(0 + levelIndex, 1, 1);
         break;
      case 10:
         // Once finished is true, the three loading steps are skipped and only startLevel runs
         // again at step 70, so a restarted level reuses what is already loaded.
         if(!this.finished) {
            this.levelData.loadLevel(level);
         }
         break;
      case 30:
         if(!this.finished) {
            this.loadImages(level);
         }
         break;
      case 50:
         if(!this.finished) {
            this.loadMode(level);
         }
         break;
      case 70:
         this.finished = true;
         this.startLevel();
         break;
      default:
         break;
      }

      // Starting from 0, the method returns true on its 52nd call, when phase reaches 104.
      // startLevel has already run on the 36th call, at phase 70.
      this.phase += 2;
      return this.phase >= 104;
   }

   public final void loadMode(int level) {
      // Every game starts at level 0, and counters is reset before the mode is built.
      this.levelData.currentLevel = 0;
      ScoreEffect.setValue(this.counters, 0);
      switch(level) {
      case 0:
         this.view = new StageScreen();
         this.mode = new EggTossMode(this.view);
         break;
      case 1:
         this.view = new StageScreen();
         this.mode = new RingTossMode(this.view);
         break;
      case 2:
         this.view = new StageScreen();
         this.mode = new BalloonPopMode(this.view);
         break;
      case 3:
         this.view = new StageScreen();
         this.mode = new BbGunMode(this.view);
         break;
      // Only game 4 uses its own screen class. Any other value leaves view and mode as they were.
      case 4:
         this.view = new ShootDisksScreen();
         this.mode = new GunMode(this.view);
      }

   }

   public final void dispose() {
      // The view and animation are released only when present, so dispose can run twice. Clearing
      // finished makes the next update() pass reload everything.
      if(this.view != null) {
         this.view.release();
         this.view = null;
         BaseScreen.instance = null;
      }

      this.mode = null;
      if(this.animation != null) {
         this.animation.release();
         this.animation = null;
         GameMIDlet.collectGarbage();
      }

      this.finished = false;
   }

   public final void startLevel() {
      this.pauseMenuOpen = false;
      // Needs loadLevel and loadMode to have run, since the shot count and time limit come from
      // the tables at currentLevel and both mode and view must exist.
      this.view.reset();
      this.view.initItems();
      this.clearEffects();
      this.mode.shotCount = this.levelData.shotCounts[this.levelData.currentLevel];
      this.mode.start();
      this.levelTimer.start(this.levelData.timeLimits[this.levelData.currentLevel]);
      // endDelay counts the frames shown after the round is over; runFrame decrements it then
      // and isEndDelayOver reports when it reaches 0.
      this.endDelay = GameCanvas.toTicks(1);
      // reset() comes last, so the round begins with no targets hit, no bonus mode and speed 1.
      this.reset();
   }

   public final void handleInput() {
      // Debug keys: jump straight to the level goal.
      if(GameCanvas.debugMode) {
         // Both keys give the same result apart from lastInput (0 or 1): the raw score is set to
         // the goal, the view is completed and the level timer is restarted at zero.
         if(GameCanvas.isKeyDown(4096)) {
            this.lastInput = 0;
            this.scores[0] = this.levelData.goalScores[this.levelData.currentLevel];
            this.view.completeAll();
            this.levelTimer.start(0);
         } else if(GameCanvas.isKeyDown(8192)) {
            this.lastInput = 1;
            this.scores[0] = this.levelData.goalScores[this.levelData.currentLevel];
            this.view.completeAll();
            this.levelTimer.start(0);
         }
      }

      this.runFrame();
   }

   /**
    * Once the round is over nothing but the countdown and the score step run, so mode, view and
    * effects freeze in place.
    */
   public final void runFrame() {
      if(this.isRoundOver()) {
         --this.endDelay;
      } else {
         this.mode.update();
         this.view.update();
         this.updateEffects();
         // The level timer is paused while bonus mode 3 or 4 is active, so those modes stop the
         // clock.
         if(!this.isMode(3) && !this.isMode(4)) {
            this.levelTimer.tick();
         } else {
            this.levelTimer.pause();
         }

         // finishMode runs after the mode, view and effects updates, so an expiring bonus mode is
         // cleared only once those updates have run this frame.
         this.finishMode();
      }

      // The score is stepped every frame, over or not.
      ScoreEffect.stepCounter(this.scores);
   }

   private void drawScenery(Graphics graphics) {
      switch(levelIndex) {
      case 3:
         // Centres a 320-pixel-wide layout: with screenWidth 240, offsetX is -40; with 400, it is
         // 40.
         int offsetX = GameCanvas.screenWidth - 320 >> 1;
         // Each layer is drawn once and again mirrored on the right side.
         graphics.drawImage(this.cloudImage, offsetX, 0, 0);
         // Transform 2 is Sprite.TRANS_MIRROR. The mirrored copy ends Math.abs(offsetX) past the
         // right edge; for example, a 200-wide cloud on a 240-wide screen starts at 240 - 200 + 40
         // = 80.
         graphics.drawRegion(this.cloudImage, 0, 0, this.cloudImage.getWidth(), this.cloudImage.getHeight(), 2, GameCanvas.screenWidth - this.cloudImage.getWidth() + Math.abs(offsetX), 0, 0);
         graphics.drawImage(this.groundImage, offsetX, 40, 0);
         graphics.drawRegion(this.groundImage, 0, 0, this.groundImage.getWidth(), this.groundImage.getHeight(), 2, GameCanvas.screenWidth - this.groundImage.getWidth() + Math.abs(offsetX), 40, 0);
         graphics.drawImage(this.groundImage, offsetX, 125, 0);
         graphics.drawRegion(this.groundImage, 0, 0, this.groundImage.getWidth(), this.groundImage.getHeight(), 2, GameCanvas.screenWidth - this.groundImage.getWidth() + Math.abs(offsetX), 125, 0);
         return;
      default:
      }
   }

   public final void paint(Graphics graphics) {
      // This drawing order puts the scenery and effects over the view, and the score, timer and
      // messages over all of them.
      this.view.paint(graphics);
      this.drawScenery(graphics);
      this.paintEffects(graphics);
      GameMIDlet.drawText(0, "" + this.scores[1], 10, 10 - Font.getHeight(0) / 2, (short)0);
      Image digits;
      // With under 30 seconds left, the timer switches to the low-time digit strip.
      if(this.levelTimer.getTotalSeconds() < 30) {
         digits = GameMIDlet.lowTimeDigits;
      } else {
         digits = GameMIDlet.timerDigits;
      }

      // The digit strip holds 11 equal glyphs: the digits 0-9 and the separator.
      int digitWidth = digits.getWidth() / 11;
      // Minutes, separator and seconds are placed 3, 2 and 0 digit widths in from screenWidth -
      // 10.
      GameMIDlet.drawNumber(digits, this.levelTimer.getMinutes(), 2, GameCanvas.screenWidth - 10 - digitWidth * 3, 10 - digits.getHeight() / 2, 0, 11, true);
      // -1 draws the separator glyph between minutes and seconds.
      GameMIDlet.drawNumber(digits, -1, 1, GameCanvas.screenWidth - 10 - digitWidth * 2, 10 - digits.getHeight() / 2, 0, 11, false);
      GameMIDlet.drawNumber(digits, this.levelTimer.getSeconds(), 2, GameCanvas.screenWidth - 10, 10 - digits.getHeight() / 2, 0, 11, true);
      String[] lines;
      // The bonus hint blinks, showing on 10 of every 16 frames, and only while a bonus mode is
      // active and the round is still running.
      if(!this.isRoundOver() && this.activeMode != -1 && GameCanvas.frameCount % 16 < 10 && (lines = this.levelData.getBonusLines(this.activeMode)) != null) {
         for(int line = 0; line < lines.length; ++line) {
            GameMIDlet.drawCentered(0, lines[line], 10 + line * Font.getHeight(0) - Font.getHeight(0) / 2, (short)0);
         }
      }

      if(this.isRoundOver()) {
         // Text 83 when the time ran out, 84 when the round ended by finishing.
         GameMIDlet.drawCentered(0, Strings.get(this.levelTimer.isExpired()?83:84), GameCanvas.screenHeight / 2, (short)0);
      }

   }

   public final void loadImages(int level) {
      // level must be 0 to 4 to index animationFiles. Only games 1 and 3 load extra images, and
      // game 3's cloud and ground images are the ones drawScenery uses.
      this.animation = GameCanvas.loadAnimation(this.animationFiles[level]);
      switch(level) {
      case 1:
         this.rt1Image = GameCanvas.loadImage("/rt1_landscape.png");
         this.rt2Image = GameCanvas.loadImage("/rt2_landscape.png");
         return;
      case 2:
      default:
         return;
      case 3:
         this.cloudImage = GameCanvas.loadImage("/cloud_landscape.png");
         this.groundImage = GameCanvas.loadImage("/ground_landscape.png");
         this.gateImage = GameCanvas.loadImage("/gate_landscape.png");
      }
   }

   public final Sprite createSprite(int frame) {
      // Requires loadImages to have set animation first.
      return new Sprite(this.animation, frame);
   }

   public final void reset() {
      for(int target = 0; target < this.targetsHit.length; ++target) {
         this.targetsHit[target] = false;
      }

      this.pendingTarget = null;
      this.activeMode = -1;
      this.speed = 1;
   }

   public final boolean isSelectable(int target) {
      // A target qualifies if it is the level's required target or its flag is 2. A bonus target
      // must also be unhit, with no bonus mode active or pending; for example, a bonus target with
      // flag 2 is refused while activeMode is 0.
      if(target == this.levelData.getRequiredTarget() || this.levelData.getFlag(target) == 2) {
         if(Constants.isBonusTarget(target)) {
            if(this.targetsHit[target]) {
               return false;
            }

            if(this.activeMode != -1 || this.pendingTarget != null) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public final boolean isCurrentTarget(int target) {
      // True only for the required target, until recordTarget marks it hit.
      return target == this.levelData.getRequiredTarget() && !this.targetsHit[target];
   }

   public final void recordTarget(Actor actor) {
      // The target index comes from the actor's current frame.
      int target = Constants.targetIndex(actor.getCurrentFrame());
      this.targetsHit[target] = true;
      if(Constants.isBonusTarget(target)) {
         this.pendingTarget = actor;
      }

   }

   public final boolean isMode(int modeId) {
      if(this.activeMode == modeId) {
         return true;
      } else {
         return false;
      }
   }

   public final void setMode(int modeId) {
      // Ids 6 and 8 are ignored entirely: there is no mode change and no timer restart.
      if(modeId != 6 && modeId != 8) {
         this.activeMode = modeId;
         switch(modeId) {
         case 0:
            this.speed = 2;
            break;
         case 1:
            this.speed = 3;
            break;
         case 2:
            this.speed = 5;
            break;
         case 9:
            ShootDisksScreen.instance.startBonus();
         }

         // Mode 4 gets a start value of 25, every other mode 15.
         this.modeTimer.start(modeId == 4?25:15);
      }
   }

   /**
    * The mode timer ticks every frame before the round is over, even with no mode active.
    */
   public final void finishMode() {
      this.modeTimer.tick();
      // Modes other than 0, 1, 2 and 9 need no undo and are simply cleared.
      if(this.activeMode != -1 && this.modeTimer.isExpired()) {
         switch(this.activeMode) {
         case 0:
         case 1:
         case 2:
            this.speed = 1;
            break;
         case 9:
            ShootDisksScreen.instance.endBonus();
         }

         this.activeMode = -1;
      }

   }

   public final void clearEffects() {
      this.effects.removeAllElements();
      // The raw score is cleared along with the effects, so startLevel begins each round at zero.
      ScoreEffect.setValue(this.scores, 0);
   }

   public final int getScore() {
      // Integer division: a raw score of 12345 gives 12.
      return this.scores[0] / 1000;
   }

   public final void addEffect(int type, int x, int y) {
      ScoreEffect effect = new ScoreEffect(type, x, y);
      this.effects.addElement(effect);
      int points = ScoreEffect.pointsFor(type);
      // Pickups without points switch on a bonus mode instead.
      if(points == 0) {
         this.setMode(Constants.bonusModeFor(type));
      } else {
         this.scores[0] += ScoreEffect.pointsFor(effect.type);
      }
   }

   public final void updateEffects() {
      // A removed effect lets the next one slide into index i, so that one is not updated until
      // the following frame.
      for(int i = 0; i < this.effects.size(); ++i) {
         ScoreEffect effect = (ScoreEffect)this.effects.elementAt(i);
         if(effect.active) {
            effect.update();
         } else {
            this.effects.removeElement(effect);
         }
      }

   }

   public final void paintEffects(Graphics graphics) {
      GameCanvas.resetClip(graphics);

      for(int i = 0; i < this.effects.size(); ++i) {
         ScoreEffect effect = (ScoreEffect)this.effects.elementAt(i);
         effect.paint(graphics);
      }

   }

   public final void pauseTimers() {
      this.levelTimer.pause();
      this.modeTimer.pause();
   }

   /**
    * Over when the level time is up, or when mode and view are both done and no stage unit is
    * still moving.
    */
   public final boolean isRoundOver() {
      // A null StageScreen.instance counts as no unit moving.
      return this.levelTimer.isExpired() || this.isReady() && (StageScreen.instance == null || !StageScreen.instance.hasActiveUnit());
   }

   public final boolean isReady() {
      return this.mode.isFinished() && this.view.isIdle();
   }

   public final boolean isGoalMet() {
      // Both parts must hold: with goal 5000 and minAccuracy 60, a score of 6000 at 55 percent
      // fails.
      return this.scores[0] >= this.levelData.goalScores[this.levelData.currentLevel] && this.view.getPercent() >= this.levelData.minAccuracy[this.levelData.currentLevel];
   }

   public final boolean isEndDelayOver() {
      return this.endDelay == 0;
   }

   public static final boolean rectsIntersect(int[] rect, int[] other) {
      // Rectangles are {x, y, width, height} with inclusive edges, so {0,0,10,10} and {10,5,4,4},
      // which only touch, count as intersecting.
      return rect[0] <= other[0] + other[2] && rect[0] + rect[2] >= other[0] && rect[1] <= other[1] + other[3] && rect[1] + rect[3] >= other[1];
   }

   public static final boolean isInRange(int[] point, int radius, int[] other, int otherRadius) {
      // The radii are whole units, turned into fixed point by MathUtil.toFixed before comparing
      // with the distance. The test is strict, so circles that only touch are out of range.
      return Vec2.length(point[0] - other[0], point[1] - other[1]) < MathUtil.toFixed(radius + otherRadius);
   }
}
