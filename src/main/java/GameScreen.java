/*
 * Runs the game's top-level screen as a numbered state machine. setState enters a state and does
 * its one-time setup, tick advances the current state once per frame from keys and popup results,
 * and render draws it and then the popup, the ticket count and the soft-key labels. Startup goes
 * from splash 13 to staged loading 1, then to language choice 20 or the first dialog 2, the title
 * 3 and the main menu 4. Play goes from the map 5 to the level intro 6, level loading 15, play 7
 * and results 9, whose substeps are driven by setSubState and updateSubState. Shared values live
 * in static fields of MenuScreen, GameCanvas and GameMIDlet, and player progress is reached
 * through getPlayer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    
    /**
     * Assigned in the constructor, so it holds the most recently constructed screen.
     */
    public static GameScreen instance;
    /**
     * Change this only through setState, so that previousState, frameCounter and the overlay flag
     * stay in step with it.
     */
    public int state;
    /**
     * Holds the state before the last setState, except that moves into or out of state 16 leave it
     * unchanged. State 5 reads it to pick a hint, and the back key in state 11 returns to it.
     */
    public int previousState = -1;
    /**
     * Stays null until advancePhase reaches phase 12, and getPlayer returns null until then.
     */
    public GameController game; //Player data included
    public Image splash;
    /**
     * Loading step for state 1. It starts at 0 and advancePhase adds 4 per call, and render passes
     * it to drawProgressBar as the bar value.
     */
    public int phase = 0;
    
    /**
     * Results substep in state 9, from 0 to 6. Values 0 to 3 animate shown numbers, 4 waits for
     * fire, 5 shows the result box and 6 waits for the next action.
     */
    public int subState;
    /**
     * Accuracy percent shown on the results screen. It is zeroed on entering state 9 and counts up
     * to game.view.getPercent().
     */
    public int shownAccuracy;
    /**
     * Tickets shown on the results screen. It stays 0 until the bonus counter finishes or fire
     * skips the animation, and then takes game.getScore().
     */
    public int ticketsWon;
    /**
     * Set to the stored high score before state 9 entry may raise that score, so substate 3
     * animates from the old record to the new one.
     */
    public int shownHighScore;
    /**
     * Reward name returned by claimReward on a rated result, or null. It picks text 87 or 88 for
     * bonus levels and adds the line built with text 68.
     */
    public String bonusName;
    /**
     * Frames since the last setState. State 13 leaves after 40 frames, state 3 starts blinking
     * after 5, and the title slide in state 4 starts after 2.
     */
    public int frameCounter;
    
    /**
     * Progress of the state 16 loading screen, stepped by 2 from 0 until it passes 100.
     */
    public int loadingProgress = 0;
    /**
     * State that state 16 enters once loadingProgress passes 100. setState stores the requested
     * state 5 here.
     */
    public int pendingState = 0;

    /**
     * Registers the instance and enters splash state 13, which loads the splash image. Since state
     * starts at 0, previousState becomes 0 here.
     */
    public GameScreen() {
        instance = this;
        this.setState(13);
    }

    /**
     * Does one loading step per call and returns true once all steps are done. The phase goes 0,
     * 4, 8 and so on. Work is done only when it equals 12, 28, 40, 60, 72 or 92, all multiples of
     * 4, so each runs exactly once. The call made at phase 100 raises it to 104 and returns true,
     * which makes 26 calls in total. Phase 12 creates the controller, so it must come before phase
     * 92, which reads the player through getPlayer.
     */
    public final boolean advancePhase() {
        switch (phase) {
            case 12:
                GameMIDlet.instance.initLanguages();
                // The controller is created before loadProgress because getPlayer reads
                // game.levelData and returns null while game is null.
                this.game = new GameController();
                this.getPlayer().loadProgress(true);
                GameMIDlet.instance.loadLocalizedText();
                
                //If there is only one language supported, it´s already loaded
                if (GameMIDlet.validLanguageCount == 1) {
                    GameMIDlet.loaded = true;
                }
                
                break;

            case 28:
                Font.load(this.getClass());
                MenuScreen.computeLayout();
                break;
                
            case 40:
                MenuScreen.loadImages();
                break;
                
            case 60:
                MenuScreen.loadUiSprites();
                break;
                
            case 72:
                // The info box is built here, and states 5, 7 and 9 clear and fill it, so it must
                // exist before any of them is entered.
                MenuScreen.infoBox = new InfoBox(1, 146, 74);
                GameMIDlet.setFlag(3, 0);
                GameMIDlet.loadSounds();
                // Chooses the panel image by extendedMenu, the same choice that state 4 makes when
                // it finds the image missing.
                MenuScreen.panelImage = GameCanvas.loadImage(GameCanvas.extendedMenu ? "/main_menu2.png" : "/main_menu1.png");
                break;
                
            case 92:
                this.getPlayer().loadProgress(false);
                break;
        }
        
        // Any case value that is not a multiple of 4 would be skipped, because the phase only ever
        // lands on multiples of 4.
        this.phase += 4;
        if (this.phase >= 104) {
            return true;
        }
        return false;
    }

    /**
     * Acts on the dialog that just closed, using MenuScreen.dialogId, MenuScreen.confirmed and the
     * current state. It returns true on every path.
     */
    public final boolean onDialogClosed() {
        switch (MenuScreen.dialogId) {
            // Dialog 0, opened on entering state 2: the answer sets sound on or off, and the title
            // state 3 is entered either way.
            case 0:
                if (MenuScreen.pressedMessageButton == -1) {
                    GameCanvas.setSoundEnabled(MenuScreen.confirmed);
                    this.setState(3);
                } else {
                    GameCanvas.setSoundEnabled(MenuScreen.confirmed);
                    this.setState(3);
                }
                break;

            // Dialog 1 asks whether to quit. Declining while still in state 2 reopens dialog 0,
            // because the startup question has not been answered yet.
            case 1:
                if (MenuScreen.confirmed) {
                    this.quitGame();
                } else if (this.state == 2) {
                    MenuScreen.openDialog(0);
                }
                break;

            // Dialog 2 resets progress. After a reset, list item 0 is rewritten from
            // soundLabelId(), because item 0 of the options list built in state 14 is the sound
            // entry.
            case 2:
                if (MenuScreen.confirmed) {
                    this.game.levelData.resetProgress();
                    MenuScreen.listItems[0] = Strings.get(Strings.soundLabelId());
                }
                break;

            // Dialog 3 comes from pause item 3 or from back in results substate 6. Confirming goes
            // to the level map 5, which can detour through loading state 16.
            case 3:
                if (MenuScreen.confirmed) {
                    this.setState(5);
                }
                break;

            // Dialog 5 is opened from state 12 only when tickets are at least the price of the
            // shown item. For example, 20 tickets and a price of 15 leave 5. The item's flag then
            // goes from 1, the only value that offers a purchase, to 2.
            case 5:
                if (MenuScreen.confirmed) {
                    this.getPlayer().tickets -= this.getPlayer().bonusPrices[MenuScreen.carouselIndex];
                    this.getPlayer().setFlag(MenuScreen.carouselIndex, (byte) 2);
                }
                break;

            // Dialog 6 follows a failed non-bonus level. Confirming reloads a level through state
            // 15, and declining goes back to the map.
            case 6:
                if (MenuScreen.confirmed) {
                    this.setState(15);
                } else {
                    this.setState(5);
                }
                break;

            // Dialog 7 comes from pause item 4. Confirming enters the main menu 4, whose entry
            // disposes the controller's level.
            case 7:
                if (MenuScreen.confirmed) {
                    this.setState(4);
                }
                break;

            case 9:
                this.quitGame();
                break;

            // Dialog 10 comes from the map in demo mode for a locked level. With a buy link,
            // confirming opens the buy page. When not confirmed, the state is set to 5 only if the
            // current state is not already 5.
            case 10:
                if (GameMIDlet.hasDemoUrl) {
                    if (MenuScreen.confirmed) {
                        GameCanvas.engine.openBuyPage();
                        MenuScreen.resetButtons(false);
                        break;
                    } else if (this.state != 5) {
                        this.setState(5);
                        break;
                    }
                    break;
                } else {
                    if (this.state != 5 && !MenuScreen.confirmed) {
                        this.setState(5);
                        break;
                    }
                    break;
                }

            case 11:
                if (MenuScreen.confirmed) {
                    GameCanvas.engine.openMoreGames();
                    MenuScreen.resetButtons(false);
                }
                break;
        }
        return true;
    }

    /**
     * Returns false only when the box closes in results substate 5, where closing moves on to
     * substate 6. The result is true in every other case.
     */
    public final boolean onInfoBoxClosed() {
        switch (this.state) {
            case 5:
                if (MenuScreen.infoBox.lastHint == 0 || MenuScreen.infoBox.lastHint == 3) {
                    // With no tickets left after hint 0 or 3, the player receives 15 so they can
                    // still afford a level; state 6 charges 1 per level.
                    if (this.getPlayer().tickets == 0) {
                        this.getPlayer().tickets += 15;
                        break;
                    }
                }
                break;
            // Closing the result box triggers the substate 6 entry: a retry dialog after a
            // failure, the map on the last level, or waiting for fire.
            case 9:
                if (this.subState == 5) {
                    this.advanceSubState();
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * true opens the in-game pause menu (music stops, timers pause). false resumes play and
     * restarts the music. The overlay flag always follows game.pauseMenuOpen.
     */
    public final void setMenuActive(boolean open) {
        if (open) {
            GameCanvas.engine.stopMusic();
            this.game.pauseTimers();
            // The pause menu item order must match the listSelected cases in tick() state 7. Item
            // 1 is the sound label, which the code rewrites in place.
            MenuScreen.setListItems(Strings.getAll(new int[]{24, Strings.soundLabelId(), 49, 45, 23}),
                    20, 0);
        } else {
            // Resuming plays sound 5 before music starts again. Opening the menu only stops the
            // music and pauses timers.
            GameCanvas.engine.playSound(5, 0, -1);
            GameCanvas.engine.startMusic();
        }
        this.game.pauseMenuOpen = open;
        MenuScreen.overlayActive = this.game.pauseMenuOpen;
    }

    /**
     * Pre-increments and then goes through setSubState, so the entry work for the new value runs.
     * For example, 4 becomes 5 and the result box is built.
     */
    public final void advanceSubState() {
        this.setSubState(++this.subState);
    }

    /**
     * Stores the substep. Only values 5 and 6 have entry work here; the others are handled frame
     * by frame in updateSubState.
     */
    public final void setSubState(int subState) {
        this.subState = subState;
        switch (this.subState) {
            case 5:
                MenuScreen.infoBox.clear();
                // The wording depends on whether this is a bonus level and on game.starRating.
                // game.starRating is set on entering state 9; 0 means the level was
                // failed.
                if (this.getPlayer().isBonusLevel()) {
                    // On a bonus level, text 89 is used for a zero rating, 87 when a reward was
                    // claimed and 88 otherwise. Other levels get 67 or 66 plus a hint chosen from
                    // the level index and rating.
                    if (this.game.starRating == 0) {
                        MenuScreen.infoBox.addText(Strings.get(89));
                    } else if (this.bonusName != null) {
                        MenuScreen.infoBox.addText(Strings.get(87));
                    } else {
                        MenuScreen.infoBox.addText(Strings.get(88));
                    }
                } else if (this.game.starRating == 0) {
                    MenuScreen.infoBox.addText(Strings.get(67));
                    MenuScreen.infoBox.addHint(InfoBox.resultHint(GameController.levelIndex, this.game.starRating));
                } else {
                    MenuScreen.infoBox.addText(Strings.get(66));
                    MenuScreen.infoBox.addHint(InfoBox.resultHint(GameController.levelIndex, this.game.starRating));
                }
                if (this.bonusName != null) {
                    // The reward line joins text 68 and the reward name with '|', the same
                    // separator used in the level info built in state 7.
                    MenuScreen.infoBox.addText(new StringBuffer().append(Strings.get(68)).append('|').append(this.bonusName).toString());
                }
                // A final hint for the level index is added after the other texts when the player
                // is on the last level.
                if (this.getPlayer().isLastLevel()) {
                    MenuScreen.infoBox.addHint(InfoBox.finalHint(GameController.levelIndex));
                }
                MenuScreen.openInfoBox();
                GameCanvas.engine.startMusic();
                break;

            case 6:
                // A failed non-bonus level opens retry dialog 6, and the last level returns to the
                // map. In every other case nothing happens here, and updateSubState waits for fire
                // to go to the next round.
                if (!this.getPlayer().isBonusLevel() && this.game.starRating == 0) {
                    MenuScreen.openDialog(6);
                    break;
                } else if (this.getPlayer().isLastLevel()) {
                    this.setState(5);
                    break;
                }
                break;
        }
    }

    /**
     * Called once per frame from tick in state 9. Each animated substep moves its shown value
     * toward the real one and calls advanceSubState itself once they match. Substeps 4 and 5 do
     * nothing here.
     */
    public final void updateSubState() {
        switch (this.subState) {
            case 0:
                // scores[1] is the shown score. It is zeroed on entering state 9 and drawn by
                // render, and this step repeats each frame until it equals scores[0].
                ScoreEffect.stepCounter(this.game.scores);
                if (this.game.scores[0] == this.game.scores[1]) {
                    this.advanceSubState();
                    break;
                }
                break;

            case 1:
                // Moves at most 1 percent per frame. A result of 87 percent therefore takes 87
                // frames from 0 before substate 2 starts.
                this.shownAccuracy = ScoreEffect.approachBy(this.shownAccuracy, this.game.view.getPercent(), 1);
                if (this.shownAccuracy == this.game.view.getPercent()) {
                    this.advanceSubState();
                    break;
                }
                break;

            case 2:
                ScoreEffect.stepCounter(this.game.counters);
                
                //Show bonus count
                if (this.game.counters[0] == this.game.counters[1]) {
                    // ticketsWon is set only when counters[1] reaches counters[0], so the ticket
                    // label reads 0 until the counter finishes.
                    this.ticketsWon = this.game.getScore();
                    this.advanceSubState();
                }
                break;

            case 3:
                // The step waits for both the high score count and the flash started on entering
                // state 9 (flash 0, or flash 5 on a new record) to finish.
                MenuScreen.updateFlash();
                this.shownHighScore = ScoreEffect.approach(this.shownHighScore,
                        this.getPlayer().highScores[GameController.levelIndex]);
                if (this.shownHighScore == this.getPlayer().highScores[GameController.levelIndex]
                        && MenuScreen.isFlashDone()) {
                    this.advanceSubState();
                }
                break;

            case 4:
                break;

            case 6:
                // Fire moves on only after a success or on a bonus level, and never on the last
                // level. setSubState 6 has already sent those other cases to dialog 6 or to the
                // map.
                if (GameCanvas.firePressed() && (this.getPlayer().isBonusLevel() || this.game.starRating != 0)
                        && !this.getPlayer().isLastLevel()) {
                    // With debug input, lastInput 0 moves levelData.currentLevel down and any
                    // other value moves it up, wrapping over 0 to 11. For example, 0 goes to 11
                    // and 11 goes to 0. Without it the round simply increases by one.
                    if (GameCanvas.debugMode && GameController.instance.lastInput != -1) {
                        if (GameController.instance.lastInput == 0) {
                            GameController.instance.levelData.currentLevel--;
                            if (GameController.instance.levelData.currentLevel < 0) {
                                GameController.instance.levelData.currentLevel = 11;
                            }
                            GameMIDlet.setCounter(GameController.levelIndex, this.getPlayer().currentLevel);
                        } else {
                            GameController.instance.levelData.currentLevel++;
                            if (GameController.instance.levelData.currentLevel > 11) {
                                GameController.instance.levelData.currentLevel = 0;
                            }
                            GameMIDlet.setCounter(GameController.levelIndex, this.getPlayer().currentLevel);
                        }
                    } else {
                        this.getPlayer().currentLevel++;
                    }
                    
                    // Stores the round under the level index before state 15 loads it.
                    GameMIDlet.setCounter(GameController.levelIndex, this.getPlayer().currentLevel);
                    
                    this.setState(15);
                }
                // Key 2048 acts as back or exit in every state of this class. Here it opens dialog
                // 3 to leave for the map.
                if (GameCanvas.isKeyDown(2048)) {
                    GameCanvas.clearKeys();
                    MenuScreen.openDialog(3);
                    break;
                }
                break;
        }
    }

    /**
     * Enters a state and does its setup. previousState and frameCounter are updated first, then
     * the per-state work runs, then the overlay flag is set from the new state.
     */
    public final void setState(int state) {
        // Example of the rule: going from 4 to 5 without sprites first sets previousState to 4.
        // The detour 5 to 16 and the return 16 to 5 both keep it, so the map still sees 4 and
        // shows hint 1.
        this.previousState = this.state == 16 || state == 16 ? this.previousState : this.state;
        this.state = state;
        this.frameCounter = 0;
        
        if (this.state == 5 && !this.menuSpritesLoaded()) {
            // The recursive call keeps previousState for the map hint and resets frameCounter.
            // pendingState is assigned after the call because the recursive call does not touch
            // it.
            this.setState(16);
            this.pendingState = state;
            return;
        }
        
        switch (this.state) {
            case 1:
                this.splash = null;
                break;

            // Builds the language list and language images only while no language is loaded. The
            // first list uses ids 0 up to validLanguageCount - 1, and each image is loaded from
            // "/lp__" followed by the language code. Once loaded, the missing break lets control
            // fall into case 2 and open dialog 0.
            case 20:
                if (!GameMIDlet.loaded) {
                    int[] ids = new int[GameMIDlet.validLanguageCount];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = i;
                    }
                    MenuScreen.setListItems(Strings.getAll(ids), 0, 0);
                    
                    GameMIDlet.languageImages = new Image[GameMIDlet.validLanguageCount];
                    for (int i = 0; i < GameMIDlet.languageImages.length; i++) {
                        GameMIDlet.languageImages[i] = GameCanvas.loadImage(new StringBuffer().append("/lp__").append(GameMIDlet.languageCodes[i]).toString());
                    }
                    GameMIDlet.okImage = GameCanvas.loadImage("/lpok");
                    
                    break;
                }
            case 2:
                MenuScreen.openDialog(0);
                break;

            case 3:
                // Addition binds tighter than >>, so this is (screen height + title height) / 2.
                // For example, 320 and 80 give 200.
                MenuScreen.setTitleTarget(this.getHeight()
                        + MenuScreen.titleImage.getHeight() >> 1);
                System.out.println("MAIN MODE");
                GameCanvas.engine.playSound(5, 0, -1);
                GameCanvas.engine.startMusic();
                break;

            case 4:
                // Entering the main menu disposes the controller's level and releases the menu
                // sprites. It reloads the panel image if state 15 or 16 cleared it.
                this.game.dispose();
                this.releaseMenuSprites();
                if (MenuScreen.panelImage == null) {
                    MenuScreen.panelImage = GameCanvas.loadImage(GameCanvas.extendedMenu ? "/main_menu2.png" : "/main_menu1.png");
                }
                MenuScreen.panelRaised = true;
                MenuScreen.resetButtons(false);
                GameCanvas.engine.playSound(5, 0, -1);
                GameCanvas.engine.startMusic();
                break;

            case 5:
                MenuScreen.selectLevel(GameController.levelIndex);
                MenuScreen.infoBox.clear();
                // The hint is picked in order: hint 0 until it has been shown, hint 3 when no
                // tickets are left, hint 1 when coming from the main menu, and hint 2 otherwise.
                if (!MenuScreen.infoBox.wasHintShown(0)) {
                    MenuScreen.infoBox.addHint(0);
                } else if (this.getPlayer().tickets == 0) {
                    MenuScreen.infoBox.addHint(3);
                } else if (this.previousState == 4) {
                    MenuScreen.infoBox.addHint(1);
                } else {
                    MenuScreen.infoBox.addHint(2);
                }
                MenuScreen.openInfoBox();
                GameCanvas.engine.playSound(5, 0, -1);
                GameCanvas.engine.startMusic();
                break;

            case 6:
                // The intro list holds the single item 41; tick state 6 acts on any confirm.
                MenuScreen.setListItems(Strings.getAll(new int[]{41}), 20, 0);
                GameCanvas.engine.stopMusic();
                break;

            case 7:
                // Re-entering state 7 with the pause menu still open, as the back key in state 11
                // does, skips the music restart and the info box.
                if (!this.game.pauseMenuOpen) {
                    GameCanvas.engine.stopMusic();
                    GameCanvas.engine.playSound(5, 0, -1);
                    GameCanvas.engine.startMusic();
                    MenuScreen.infoBox.clear();
                    
                    //The level is new if is the first attempt
                    if (this.getPlayer().currentLevel == 0) {
                        if (!MenuScreen.infoBox.wasHintShown(InfoBox.introHint(GameController.levelIndex))) {
                            MenuScreen.infoBox.addHint(InfoBox.introHint(GameController.levelIndex));
                        } else {
                            MenuScreen.infoBox.addHint(InfoBox.retryHint(GameController.levelIndex));
                        }
                    }
                    
                    if (this.getPlayer().isBonusLevel()) {
                        MenuScreen.infoBox.addText(Strings.get(86));
                    }
                    
                    StringBuffer info = new StringBuffer();
                    if (this.getPlayer().isBonusLevel()) {
                        info.append(Strings.get(75));
                    } else {                 
                        info.append(new StringBuffer().append(Strings.get(76)).append(" ").append(this.getPlayer().getRoundNumber()).append(" ").append(Strings.get(77)).append(Strings.get(70)).toString());
                    }
                    
                    // This separator and the leading '|' of the next part put two separators in a
                    // row after the round line.
                    info.append('|');
                    
                    info.append(new StringBuffer().append('|').append(Strings.get(71)).append(" ").append(this.getPlayer().getGoalScore()).toString());
                    info.append(new StringBuffer().append('|').append(Strings.get(72)).append(" ").append(this.getPlayer().getMinAccuracy()).append(Strings.get(69)).toString());
                    
                    // The shot limit is shown as a number when hasLimitedShots() is true, and text
                    // 95 is used otherwise.
                    String shots = this.getPlayer().hasLimitedShots() ? new StringBuffer().append(this.getPlayer().getShotCount()).append("").toString() : Strings.get(95);
                    info.append(new StringBuffer().append('|').append(Strings.get(73)).append(" ").append(shots).toString());
                    info.append(new StringBuffer().append('|').append(Strings.get(74)).append(" ").append(Countdown.formatValue(this.getPlayer().getTimeLimit())).toString());
                    
                    MenuScreen.infoBox.addText(info.toString());
                    MenuScreen.openInfoBox();
                }
                break;

            case 9:
                // Order matters here. shownHighScore is read before the record can change, and
                // starRating is computed from scores[0] before the sound and the ticket and reward
                // steps use it.
                this.bonusName = null;
                MenuScreen.startFlash(0);
                this.shownHighScore = this.getPlayer().highScores[GameController.levelIndex];
                this.game.starRating = this.getPlayer().getStarRating(this.game.scores[0]);
                
                // Sound 6 plays for a nonzero rating and sound 7 for a zero rating.
                GameCanvas.engine.playSound((this.game.starRating != 0) ? 6 : 7, 0, 1);
                
                if (this.getPlayer().isBonusLevel() || this.game.starRating != 0) {
                    
                    // The level score is added to counters[0], and that total is compared to the
                    // stored record. For example, 100 + 250 = 350 against a record of 300 raises
                    // the record to 350 and starts flash 5.
                    this.game.counters[0] += this.game.scores[0];
                    if (this.game.counters[0] > this.getPlayer().highScores[GameController.levelIndex]) {
                        this.getPlayer().highScores[GameController.levelIndex] = this.game.counters[0];
                        MenuScreen.startFlash(5);
                    }
                    
                    // Tickets are credited in full here, at once, while the results screen only
                    // animates the shown amount.
                    this.getPlayer().tickets += this.game.getScore();
                    if (this.game.starRating != 0) {
                        this.bonusName = this.getPlayer().claimReward();
                    }
                }
                
                // subState is set directly, not through setSubState, because value 0 has no entry
                // work. The shown values are zeroed so the substeps count up from 0.
                this.subState = 0;
                this.game.scores[1] = 0;
                this.shownAccuracy = 0;
                this.ticketsWon = 0;
                break;

            case 10:
                String prefix = "DEMO";
                // Outside demo mode the prefix is empty, but the following " " is still appended.
                if (!GameMIDlet.demoMode) {
                    prefix = "";
                }
                MenuScreen.setListText(new StringBuffer().append(prefix).append(" ").append(Strings.get(99)).append(" ").append(GameCanvas.appVersion).append(Strings.get(100)).toString());
                break;

            case 11:
                MenuScreen.setListText(Strings.get(101));
                break;

            case 12:
                MenuScreen.neonY = GameCanvas.screenHeight;
                MenuScreen.neonScroll = 0;
                break;

            case 13:
                this.splash = GameCanvas.loadImage("/disney.png");
                break;

            case 14:
                // When no language is loaded, the list gets an extra item 0 in the middle, so item
                // indices differ between the two lists. tick state 14 and drawSoftKeys both branch
                // on GameMIDlet.loaded for this reason.
                if (GameMIDlet.loaded) {
                    MenuScreen.setListItems(Strings.getAll(new int[]{Strings.soundLabelId(), 48}),
                            0, 0);
                } else {
                    MenuScreen.setListItems(Strings.getAll(new int[]{Strings.soundLabelId(), 0, 48}),
                            0, 0);
                }
                break;

            case 15:
                // Entering level loading releases the panel image and the menu sprites. It sets
                // game.phase to 0, which render draws as the progress bar while game.update()
                // runs.
                MenuScreen.panelImage = null;
                this.releaseMenuSprites();
                this.game.phase = 0;
                break;
                
            case 16:
                this.loadingProgress = 0;
                break;
        }
        // Runs after the switch, so it decides the overlay for every state: on for 6, 8, 9, 15 and
        // 16 and off for the rest. setMenuActive can set it again later.
        if (this.state != 6 && this.state != 15 && this.state != 8 && this.state != 9
                && this.state != 16) {
            MenuScreen.overlayActive = false;
        } else {
            MenuScreen.overlayActive = true;
        }
    }

    /**
     * One frame of logic. frameCounter and the curtain always advance. When
     * MenuScreen.updateState() returns true, the state's own handling is skipped for this frame.
     */
    public final void tick() {
        this.frameCounter++;
        
        MenuScreen.updateCurtain();
        if (MenuScreen.updateState()) {
            return;
        }
        switch (this.state) {
            case 1:
                if (this.advancePhase()) {
                    // After loading, the first dialog comes next if a language is already loaded
                    // or chosen; otherwise the language list comes next.
                    if (GameMIDlet.loaded || GameMIDlet.started) {
                        this.setState(2);
                    } else {
                        this.setState(20);
                    }
                    return;
                }
                break;

            case 20:
                // Key 1024 or a button confirms the highlighted language. The layout, font and
                // texts are then reloaded in that language before state 2 opens dialog 0. Once a
                // language is loaded, control falls into case 2.
                if (!GameMIDlet.loaded) {
                    MenuScreen.updateListItems();
                    MenuScreen.updateListSelection();
                    if (MenuScreen.updateButtons() || GameCanvas.isKeyDown(1024)) {
                        GameMIDlet.languageIndex = MenuScreen.listSelected;
                        GameMIDlet.started = true;
                        MenuScreen.computeLayout();
                        
                        Font.load(this.getClass());
                        GameMIDlet.instance.loadLocalizedText();
                        
                        this.setState(2);
                        GameCanvas.clearKeys();
                        return;
                    }
                    
                    break;
                }
                // Once a language is loaded this state behaves like state 2
            case 2:
                if (GameCanvas.isKeyDown(2048)) {
                    MenuScreen.openDialog(1);
                    GameCanvas.clearKeys();
                    return;
                }
                break;
                
            case 3:
                MenuScreen.updateTitle();
                if (GameCanvas.anyKeyPressed()) {
                    this.setState(4);
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 4:
                MenuScreen.updateMenu();
                // After 2 frames the title rises by a per-frame share of fixed-point 40. Once it
                // passes above 0 the image is set to null, which ends the slide because the check
                // needs it non-null.
                if (MenuScreen.titleImage != null && this.frameCounter > 2) {
                    MenuScreen.titleY -= GameCanvas.perFrame(MathUtil.toFixed(40));
                    if (MenuScreen.titleY < 0) {
                        MenuScreen.titleImage = null;
                    }
                }

                if (GameCanvas.isKeyDown(2048)) {
                    MenuScreen.openDialog(1);
                    GameCanvas.clearKeys();
                }

                if (MenuScreen.updateButtons()) {
                    // Menu items map to these targets: 0 the map, 1 options 14, 2 text screen 11,
                    // 3 text screen 10. Item 4 opens quit dialog 1 when the menu has 5 items and
                    // dialog 11 otherwise, and item 5 opens quit.
                    switch (MenuScreen.selectedItem) {
                        case 0:
                            this.setState(5);
                            break;

                        case 1:
                            this.setState(14);
                            break;

                        case 2:
                            this.setState(11);
                            break;

                        case 3:
                            this.setState(10);
                            break;

                        case 4:
                            if (MenuScreen.getMenuItemCount() == 5) {
                                MenuScreen.openDialog(1);
                                break;
                            } else {
                                MenuScreen.openDialog(11);
                                break;
                            }
                            
                        case 5:
                            MenuScreen.openDialog(1);
                            break;
                    }
                    return;
                }
                break;

            case 5:
                // Map spots 0 to 5 are linked by one table for each of keys 1, 2, 4 and 8, indexed
                // by the current spot. From spot 0, key 1 goes to 1, keys 2 and 4 stay on 0 and
                // key 8 goes to 5.
                if (GameCanvas.isKeyDown(1)) {
                    MenuScreen.selectLevel(new int[]{1, 2, 2, 3, 3, 4}[MenuScreen.selectedLevel]);
                    GameCanvas.clearKeys();
                } else if (GameCanvas.isKeyDown(2)) {
                    MenuScreen.selectLevel(new int[]{0, 0, 1, 4, 5, 5}[MenuScreen.selectedLevel]);
                    GameCanvas.clearKeys();
                } else if (GameCanvas.isKeyDown(4)) {
                    MenuScreen.selectLevel(new int[]{0, 1, 2, 2, 1, 0}[MenuScreen.selectedLevel]);
                    GameCanvas.clearKeys();
                } else if (GameCanvas.isKeyDown(8)) {
                    MenuScreen.selectLevel(new int[]{5, 4, 3, 3, 4, 5}[MenuScreen.selectedLevel]);
                    GameCanvas.clearKeys();
                } else if (GameCanvas.firePressed()) {
                    GameController.levelIndex = MenuScreen.selectedLevel;
                    // Spot 5 opens the bonus carousel 12. In demo mode only spot 0 reaches the
                    // intro, and the other spots open dialog 10.
                    if (MenuScreen.selectedLevel == 5) {
                        this.setState(12);
                    } else if (GameMIDlet.demoMode && MenuScreen.selectedLevel != 0) {
                        MenuScreen.openDialog(10);
                    } else {
                        this.setState(6);
                    }
                }
                
                // Back is checked after fire, so both can act in the same frame.
                if (GameCanvas.isKeyDown(2048)) {
                    this.setState(4);
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 6:
                MenuScreen.updateListItems();
                MenuScreen.updateListSelection();
                if (MenuScreen.updateButtons()) {
                    // Only level indices below 5 are charged and started; the map sends spot 5 to
                    // state 12 instead.
                    if (GameController.levelIndex < 5) {
                        // Starting a level costs 1 point from the total. That is why
                        // onInfoBoxClosed gives points back when the total is 0.
                        this.getPlayer().tickets--;
                        this.setState(15);
                    }
                }
                if (GameCanvas.isKeyDown(2048)) {
                    this.setState(5);
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 8:
                break;

            case 15:
                // game.update() returns true once the level has loaded, and the play state 7
                // starts.
                if (this.game.update()) {
                    this.setState(7);
                    return;
                }
                break;

            case 7:
                if (!this.game.pauseMenuOpen) {
                    // When the end delay is over, timers are paused before the results are
                    // entered. Otherwise back opens the pause menu, and any other input goes to
                    // the controller.
                    if (this.game.isEndDelayOver()) {
                        this.game.pauseTimers();
                        this.setState(9);
                        return;
                    }
                    if (GameCanvas.isKeyDown(2048)) {
                        this.setMenuActive(true);
                        GameCanvas.clearKeys();
                        return;
                    }
                    this.game.handleInput();
                    return;
                }
                MenuScreen.updateListItems();
                MenuScreen.updateListSelection();
                if (MenuScreen.updateButtons()) {
                    // The cases match the pause list built in setMenuActive: resume, sound, text
                    // screen 11, leave for the map through dialog 3, and the main menu through
                    // dialog 7.
                    switch (MenuScreen.listSelected) {
                        case 0:
                            this.setMenuActive(false);
                            break;

                        case 1:
                            GameCanvas.engine.toggleSound();
                            MenuScreen.listItems[1] = Strings.get(Strings.soundLabelId());
                            MenuScreen.resetButtons(false);
                            break;

                        case 2:
                            this.setState(11);
                            break;

                        case 3:
                            MenuScreen.openDialog(3);
                            break;

                        case 4:
                            MenuScreen.openDialog(7);
                            break;
                    }
                }
                if (GameCanvas.isKeyDown(2048)) {
                    this.setMenuActive(false);
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 9:
                this.updateSubState();
                if (GameCanvas.firePressed()) {
                    // Fire below substep 4 sets every shown value to its final value and jumps to
                    // 4. Fire at 4 opens the result box. updateSubState runs first, so in substep
                    // 6 fire has already been read there before clearKeys.
                    if (this.subState < 4) {
                        this.game.scores[1] = this.game.scores[0];
                        this.shownAccuracy = this.game.view.getPercent();
                        this.game.counters[1] = this.game.counters[0];
                        this.ticketsWon = this.game.getScore();
                        this.shownHighScore = this.getPlayer().highScores[GameController.levelIndex];
                        this.setSubState(4);
                    } else if (this.subState == 4) {
                        this.advanceSubState();
                    }
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 10:
                MenuScreen.scrollList();
                if (GameCanvas.isKeyDown(2048)) {
                    this.setState(4);
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 11:
                MenuScreen.scrollList();
                if (GameCanvas.isKeyDown(2048)) {
                    // Returning to play: setState(7) leaves pauseMenuOpen true, so it skips the
                    // intro and turns the overlay off. setMenuActive(true) then rebuilds the pause
                    // list and turns the overlay back on.
                    if (this.previousState == 7) {
                        this.setState(7);
                        this.setMenuActive(true);
                    } else {
                        this.setState(this.previousState);
                    }
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 12:
                MenuScreen.updateCarousel();
                // Fire acts only on items whose flag is 1. Dialog 5 offers the purchase when the
                // player can afford the item, and dialog 4 is opened otherwise.
                if (GameCanvas.firePressed() && this.getPlayer().getFlag(MenuScreen.carouselIndex) == 1) {
                    if (this.getPlayer().tickets >= this.getPlayer().bonusPrices[MenuScreen.carouselIndex]) {
                        MenuScreen.openDialog(5);
                    } else {
                        MenuScreen.openDialog(4);
                    }
                    GameCanvas.clearKeys();
                }
                if (GameCanvas.isKeyDown(2048)) {
                    this.setState(5);
                    GameCanvas.clearKeys();
                }
                
                //SYSTEM HOT KEYS
                if (GameCanvas.debugMode) {
                    // In debug mode, key 4096 sets every item flag to 1 and key 8192 sets every
                    // flag to 2.
                    if (GameCanvas.isKeyDown(4096)) {
                        for (int i = 0; i < this.getPlayer().getFlagCount(); i++) {
                            this.getPlayer().setFlag(i, (byte) 1);
                        }
                        GameCanvas.clearKeys();
                        return;
                    } else if (GameCanvas.isKeyDown(8192)) {
                        for (int i = 0; i < this.getPlayer().getFlagCount(); i++) {
                            this.getPlayer().setFlag(i, (byte) 2);
                        }
                        GameCanvas.clearKeys();
                        return;
                    }
                }
                break;

            case 13:
                // The splash lasts up to 40 frames or until any key. State 1 then drops the splash
                // image.
                if (this.frameCounter > 40 || GameCanvas.anyKeyPressed()) {
                    this.setState(1);
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            case 14:
                MenuScreen.updateListItems();
                MenuScreen.updateListSelection();
                if (MenuScreen.updateButtons()) {
                    // In the list without a language, item 1 moves to the next of languageCodes
                    // and reloads the font and texts, then relabels all three items in the new
                    // language. In the other list, item 1 is entry 48 and opens reset dialog 2,
                    // like item 2.
                    switch (MenuScreen.listSelected) {
                        case 0:
                            GameCanvas.engine.toggleSound();
                            MenuScreen.listItems[0] = Strings.get(Strings.soundLabelId());
                            MenuScreen.resetButtons(false);
                            break;

                        case 1:
                            if (!GameMIDlet.loaded) {
                                GameMIDlet.languageIndex = GameMIDlet.nextIndex(GameMIDlet.languageIndex, GameMIDlet.languageCodes.length);
                                Font.load(this.getClass());
                                
                                GameMIDlet.instance.loadLocalizedText();

                                MenuScreen.listItems[0] = Strings.get(Strings.soundLabelId());
                                MenuScreen.listItems[1] = Strings.get(0);
                                MenuScreen.listItems[2] = Strings.get(48);
                                MenuScreen.resetButtons(false);
                            } else {
                                MenuScreen.openDialog(2);
                            }
                            break;

                        case 2:
                            MenuScreen.openDialog(2);
                            break;
                    }
                }
                if (GameCanvas.isKeyDown(2048)) {
                    this.setState(4);
                    GameCanvas.clearKeys();
                    return;
                }
                break;

            // loadingProgress goes from 0 to past 100 in steps of 2, so both 30 and 60 are hit exactly
            // once. The game is freed first and the menu sprites reloaded after, and then the
            // pending state is entered.
            case 16:
                if (this.loadingProgress == 30) {
                    this.game.dispose();
                    MenuScreen.panelImage = null;
                } else if (this.loadingProgress == 60) {
                    this.loadMenuSprites();
                }
                
                // The first value above 100 is 102, reached after 51 frames, and then the pending
                // state is entered.
                this.loadingProgress += 2;
                if (this.loadingProgress > 100) {
                    this.setState(this.pendingState);
                }
                break;
        }
    }

    /**
     * Draws the current state. The checker background is skipped for 13, 1, 5 and 7, which fill or
     * cover the screen themselves. x and y are the screen center.
     */
    public final void render(Graphics g) {
        int x = this.getWidth() >> 1;
        int y = this.getHeight() >> 1;
        if (this.state != 13 && this.state != 1 && this.state != 5 && this.state != 7) {
            MenuScreen.drawCheckerBackground(g);
        }
        switch (this.state) {
            case 1:
                g.setColor(16777215);
                MenuScreen.drawProgressBar(g, this.phase, y);
                break;

            case 3:
                MenuScreen.drawTitle(g);
                // The prompt is drawn when frameCount % 16 is 11 to 15, which is 5 frames out of
                // every 16.
                if (this.frameCounter > 5 && GameCanvas.frameCount % 16 > 10) {
                    String pressKeyText = Strings.get(27);
                    GameMIDlet.drawCentered(0, pressKeyText, this.getHeight() - Font.getHeight(0) - 20, (short) 0);
                }
                break;

            case 4:
                MenuScreen.drawTitle(g);
                MenuScreen.drawMenu(g);
                break;

            case 5:
                // The landscape is centered, 2 pixels lower. The translate by half the extra width
                // and height shifts everything drawn after it in this frame.
                g.drawImage(MenuScreen.landscapeImage, GameCanvas.screenWidth - MenuScreen.landscapeImage.getWidth() >> 1, (GameCanvas.screenHeight - MenuScreen.landscapeImage.getHeight() >> 1) + 2, 0);
                g.translate(GameMIDlet.getExtraWidth() >> 1, GameMIDlet.getExtraHeight() >> 1);
                MenuScreen.paintMenu(g);
                MenuScreen.drawCurtain(g);
                MenuScreen.drawRoof(g);
                break;

            case 6:
                if (!MenuScreen.isCurtainClosed()) {
                    g.translate(GameMIDlet.getExtraWidth() >> 1, GameMIDlet.getExtraHeight() >> 1);
                    MenuScreen.paintMenu(g);
                }
                MenuScreen.drawCurtain(g);
                MenuScreen.drawRoof(g);
                
                String levelName = Strings.levelName(GameController.levelIndex);
                // A level name wider than the screen is split at spaces. Only the first two parts
                // are drawn; a name without a space is drawn whole.
                if (Font.stringWidth(0, levelName) > GameCanvas.screenWidth && levelName.indexOf(' ') != -1) {
                    String[] parts = GameMIDlet.split(levelName, ' ');
                    GameMIDlet.drawCentered(0, parts[0], 0 + MenuScreen.listTop - (Font.getHeight(0) >> 1) - 4, (short) 0);
                    GameMIDlet.drawCentered(0, parts[1], 0 + MenuScreen.listTop + (Font.getHeight(0) >> 1) - 0, (short) 0);
                } else {
                    GameMIDlet.drawCentered(0, Strings.levelName(GameController.levelIndex), 0 + MenuScreen.listTop, (short) 0);
                }
                
                // Text 85 and the stored high score for the level go two rows below the name,
                // spaced by font height plus 15.
                GameMIDlet.drawCentered(0, Strings.get(85), 0 + MenuScreen.listTop + Font.getHeight(0) + 15, (short) 0);
                GameMIDlet.drawCentered(0, new StringBuffer().append(this.getPlayer().highScores[GameController.levelIndex]).append("").toString(), 0 + MenuScreen.listTop + (Font.getHeight(0) + 15) * 2, (short) 0);
                MenuScreen.drawListItems(g);
                break;

            case 7:
                // While the curtain is closed, only the curtain and roof are drawn over the level.
                if (!MenuScreen.isCurtainClosed()) {
                    this.game.paint(g);
                }
                MenuScreen.drawCurtain(g);
                MenuScreen.drawRoof(g);
                if (this.game.pauseMenuOpen) {
                    GameMIDlet.drawCentered(0, Strings.get(38), 0 + MenuScreen.roofImage.getHeight()
                            + 10, (short) 0);
                    MenuScreen.drawListItems(g);
                    break;
                }
                break;

            case 8:
                this.game.paint(g);
                break;

            case 9:
                MenuScreen.drawCurtain(g);
                MenuScreen.drawRoof(g);
                
                // lineY goes down the results layout, adding the font height plus gaps of 7, 15 or
                // 6 pixels for each row.
                int lineY = MenuScreen.listTop;
                GameMIDlet.drawCentered(0, Strings.get(85), 0 + MenuScreen.listTop, (short) 0);
                lineY += Font.getHeight(0) + 7;
                GameMIDlet.drawCentered(0, new StringBuffer().append(this.shownHighScore).append("").toString(), 0 + lineY, (short) 0);
                if (this.subState == 3) {
                    // The flash is drawn at the high score line only in substate 3, while that
                    // number counts.
                    MenuScreen.drawFlash(g, x, lineY);
                }
                
                lineY += Font.getHeight(0) + 15;
                String levelText = (this.getPlayer().isBonusLevel() ? Strings.get(78) : new StringBuffer().append(Strings.get(79)).append(" ").append(this.getPlayer().getRoundNumber()).toString());
                GameMIDlet.drawCentered(0, levelText, 0 + lineY, (short) 0);
                
                // Labels start 1/8 of the width from the left, and values end 1/8 from the right
                // by subtracting their width. On a 240-pixel screen that is 30 and 210.
                int left = 0 + (GameCanvas.screenWidth / 8);
                int right = GameCanvas.screenWidth - (GameCanvas.screenWidth / 8);
                
                lineY += 15 + Font.getHeight(0);
                GameMIDlet.drawText(0, Strings.get(80), left, 0 + lineY, (short) 0);
                String scoreText = new StringBuffer().append(this.game.scores[1]).append("").toString();
                GameMIDlet.drawText(0, scoreText, right - Font.stringWidth(0, scoreText), 0 + lineY, (short) 0);
                
                lineY += 6 + Font.getHeight(0);
                GameMIDlet.drawText(0, Strings.get(81), left, 0 + lineY, (short) 0);
                String percentText = new StringBuffer().append(this.shownAccuracy).append(Strings.get(69)).toString();
                GameMIDlet.drawText(0, percentText, right - Font.stringWidth(0, percentText), 0 + lineY, (short) 0);
                
                lineY += 6 + Font.getHeight(0);
                // Uses the same condition as state 9 entry, so the counter row appears only when
                // the counters were updated.
                if (this.getPlayer().isBonusLevel() || this.game.starRating != 0) {
                    GameMIDlet.drawText(0, Strings.get(82), left, 0 + lineY, (short) 0);
                    String counterText = new StringBuffer().append(this.game.counters[1]).append("").toString();
                    GameMIDlet.drawText(0, counterText, right - Font.stringWidth(0, counterText), 0 + lineY, (short) 0);
                }
                
                lineY += 15 + Font.getHeight(0);
                // The results ticket label starts one ticket-image width left of the screen
                // center.
                MenuScreen.drawTicketLabel(g, (GameCanvas.screenWidth / 2) - MenuScreen.ticketImage.getWidth(), 0 + lineY, 0, new StringBuffer().append(" ").append(this.ticketsWon).toString());
                break;

            case 10:
                MenuScreen.drawTitle(g);
                MenuScreen.drawList(g);
                break;

            case 11:
                MenuScreen.drawTitle(g);
                MenuScreen.drawList(g);
                MenuScreen.drawCurtain(g);
                MenuScreen.drawRoof(g);
                break;

            case 12:
                MenuScreen.drawCarousel(g);
                break;

            case 13:
                GameCanvas.resetClip(g);
                g.setColor(2377373);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                // The >> makes this (width − image width) / 2, which centers the splash. The splash
                // is set in state 13, and state 1 releases it.
                g.drawImage(this.splash, this.getWidth() - this.splash.getWidth() >> 1, this.getHeight() - this.splash.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                break;

            case 14:
                MenuScreen.drawListItems(g);
                break;

            case 15:
                MenuScreen.drawCurtain(g);
                MenuScreen.drawRoof(g);
                // The title sits above a bar fed by game.phase, the level loading step reset on
                // entering state 15.
                GameMIDlet.drawCentered(0, Strings.get(98), (GameCanvas.screenHeight >> 1) - Font.getHeight(0) - 15, (short) 0);
                MenuScreen.drawProgressBar(g, this.game.phase, GameCanvas.screenHeight >> 1);
                break;
                
            case 16:
                MenuScreen.drawCurtain(g);
                MenuScreen.drawRoof(g);
                MenuScreen.drawProgressBar(g, this.loadingProgress, GameCanvas.screenHeight >> 1);
                GameMIDlet.drawCentered(0, Strings.get(98), 0 + MenuScreen.listTop + Font.getHeight(0) + 15, (short) 0);
                break;
                
            case 20:
                // The language list is drawn only before any language is loaded or chosen.
                if (!GameMIDlet.loaded && !GameMIDlet.started) {
                    MenuScreen.drawListContent(g, true);
                }
                break;
        }
        // Drawn after the state content, so the popup covers it.
        MenuScreen.drawPopup(g);

        // The player's ticket total is drawn in the top-left corner on the map, intro, carousel
        // and results.
        if (this.state == 5 || this.state == 6 || this.state == 12 || this.state == 9) {
            MenuScreen.drawTicketLabel(g, 2, 2, 1, new StringBuffer().append(this.getPlayer().tickets).append("").toString());
        }
        // No soft keys are drawn on the splash or the loading screen.
        if (this.state != 13 && this.state != 1) {
            this.drawSoftKeys(g);
        }
    }

    /**
     * Picks the two soft-key labels. When MenuScreen.state is 1 or 2, labels follow the open
     * dialog, and MenuScreen.state 0 leaves both empty. Otherwise they follow the screen state.
     * State 20 draws the OK image instead of text.
     */
    public final void drawSoftKeys(Graphics g) {
        String leftLabel = "";
        String rightLabel = "";
        if (MenuScreen.state == 1 || MenuScreen.state == 2) {
            leftLabel = Strings.get(17);
            if (MenuScreen.messageDismissable) {
                if (MenuScreen.dialogId == 0) {
                    leftLabel = Strings.get(29);
                    rightLabel = Strings.get(30);
                } else if (MenuScreen.dialogId == 11) {
                    leftLabel = Strings.get(7).toUpperCase();
                    rightLabel = Strings.get(16);
                } else if (MenuScreen.dialogId == 10) {
                    // Without a buy link, dialog 10 has no left label, matching onDialogClosed,
                    // where confirming does nothing in that case.
                    if (GameMIDlet.hasDemoUrl) {
                        leftLabel = Strings.get(7).toUpperCase();
                    } else {
                        leftLabel = "";
                    }
                    rightLabel = Strings.get(16);
                } else {
                    leftLabel = Strings.get(25);
                    rightLabel = Strings.get(26);
                }
            }
        } else if (MenuScreen.state != 0) {
            switch (this.state) {
                case 4:
                    leftLabel = Strings.get(17);
                    rightLabel = Strings.get(18);
                    break;

                case 5:
                    leftLabel = Strings.get(17);
                    rightLabel = Strings.get(16);
                    break;

                case 6:
                    if (MenuScreen.listSelected == 1) {
                        leftLabel = Strings.get(6);
                    } else {
                        leftLabel = Strings.get(17);
                    }
                    rightLabel = Strings.get(19);
                    break;

                case 7:
                    if (!this.game.pauseMenuOpen) {
                        rightLabel = Strings.get(20);
                        break;
                    } else {
                        // Pause item 1 is the sound entry, so it gets label 6 instead of 17.
                        if (MenuScreen.listSelected == 1) {
                            leftLabel = Strings.get(6);
                        } else {
                            leftLabel = Strings.get(17);
                        }
                        rightLabel = Strings.get(16);
                        break;
                    }
                case 9:
                    leftLabel = Strings.get(21);
                    if (this.subState == 6) {
                        rightLabel = Strings.get(19);
                    }
                    break;

                case 10:
                case 11:
                    rightLabel = Strings.get(16);
                    break;

                case 12:
                    if (this.getPlayer().getFlag(MenuScreen.carouselIndex) == 1) {
                        leftLabel = Strings.get(22);
                    }
                    rightLabel = Strings.get(19);
                    break;

                case 14:
                    // The options list differs by GameMIDlet.loaded, as built in setState 14.
                    // Label 6 marks the sound entry and, without a language, the language entry.
                    if (GameMIDlet.loaded) {
                        switch (MenuScreen.listSelected) {
                            case 0:
                                leftLabel = Strings.get(6);
                                break;

                            case 1:
                                leftLabel = Strings.get(17);
                                break;
                        }
                    } else {
                        switch (MenuScreen.listSelected) {
                            case 0:
                            case 1:
                                leftLabel = Strings.get(6);
                                break;

                            case 2:
                                leftLabel = Strings.get(17);
                                break;
                        }
                    }
                    rightLabel = Strings.get(16);
                    break;
            }
        }

        if (this.state == 20) {
            // The language screen shows only the OK image at the bottom left, with no text labels.
            g.drawImage(GameMIDlet.okImage, 1, GameCanvas.screenHeight - GameMIDlet.okImage.getHeight() - 1, 0);
            return;
        }
        GameCanvas.resetClip(g);
        // Both labels sit one pixel above the bottom edge, and the right label is right-aligned by
        // its width.
        GameMIDlet.drawText(1, leftLabel, 1, GameCanvas.screenHeight - Font.getHeight(1) - 1, (short) 0);
        GameMIDlet.drawText(1, rightLabel, GameCanvas.screenWidth - Font.stringWidth(1, rightLabel) - 1, GameCanvas.screenHeight - Font.getHeight(1) - 1, (short) 0);
    }

    public final void quitGame() {
        GameCanvas.engine.quit();
    }

    /**
     * Returns game.levelData, or null while game is still null, before advancePhase reaches phase
     * 12.
     */
    public final LevelData getPlayer() {
        if (this.game != null) {
            return this.game.levelData;
        }
        return null;
    }

    public final int getWidth() {
        return GameCanvas.screenWidth;
    }

    public final int getHeight() {
        return GameCanvas.screenHeight;
    }

    /**
     * Called by state 16 when loadingProgress reaches 60, after the controller was disposed at 30.
     */
    public final void loadMenuSprites() {
        MenuScreen.loadMenuSprites();
    }

    public final void releaseMenuSprites() {
        // GameMIDlet.collectGarbage is called right after the sprites are released.
        MenuScreen.releaseMenuSprites();
        GameMIDlet.collectGarbage();
    }

    /**
     * Menu sprites are counted as loaded while MenuScreen.menuSprites is not null;
     * releaseMenuSprites() releases them.
     */
    public final boolean menuSpritesLoaded() {
        return MenuScreen.menuSprites != null;
    }
}
