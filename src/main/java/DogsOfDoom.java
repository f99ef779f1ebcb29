import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Game flow is a state machine; entering a state runs onAction and leaving the game state runs
 * onCancel, which starts and stops the game thread.
 */
public class DogsOfDoom extends MIDlet implements Runnable, SelectionListener,
                                                  CommandListener {

	/* The states of this game and the events
	 * that move between them are set up in the
	 * static block below. */

	private static final State menuState     = new State();
	private static final State shopState     = new State();
	private static final State gameState     = new State();
	private static final State gameOverState = new State();
	private static final State winState      = new State();
	
	// navigation events
	public static final Object startEvent = new Object();
	public static final Object backEvent  = new Object();

	// GAME state events
	public static final Object gameOverEvent = new Object();
	public static final Object winEvent   = new Object();

	// current ai
	private AiController currentAi;
		
	private Thread gameThread;
	private static StateMachine stateMachine;
	private GameCanvas gameCanvas;
	private SplashCanvas menuCanvas;
	private volatile boolean running;
	private Sound[] sounds;
	
	static {
		// Flow is menu -> shop -> game. The game state ends in game over, win or back to the menu,
		// and the two end screens only lead back to the menu.
		menuState.addTransition(backEvent, shopState);
		shopState.addTransition(startEvent, gameState);
		gameState.addTransition(gameOverEvent, gameOverState);
		gameState.addTransition(winEvent, winState);
		gameState.addTransition(backEvent, menuState);
		gameOverState.addTransition(backEvent, menuState);
		winState.addTransition(backEvent, menuState);
		// Static and shared, so postEvent and getCurrentState work without a reference to the
		// MIDlet.
		stateMachine = new StateMachine();
	}
	
	public DogsOfDoom () {
		// set the lights to maximum brightness
		DeviceControl.setLights(0, 100);
		currentAi = null;
		menuCanvas = new SplashCanvas();
		gameCanvas = new GameCanvas();
		running = false;
		// The machine opens on the menu state. The game thread is not started until the game state
		// is entered.
		stateMachine.setListener(this);
		stateMachine.setState(menuState);
	}
	
	public static void postEvent(Object event) {
		stateMachine.transition(event);
	}
	
	public static State getCurrentState() {
		return stateMachine.getState();
	}
	
	public void startApp() {
		byte sampleSnd0[] = {
			(byte)0x02,(byte)0x4A,(byte)0x3A, (byte)0x40,(byte)0x04,(byte)0x01,(byte)0xFF, (byte)0x1A,(byte)0x83,(byte)0x88, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0x83,(byte)0x0C, (byte)0x2A,(byte)0x92,(byte)0xAC, (byte)0x2E,(byte)0xC3,(byte)0x08, (byte)0x38,(byte)0x83,(byte)0x08, (byte)0x2A,(byte)0x83,(byte)0x80, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0x83,(byte)0x0C, (byte)0x2A,(byte)0x93,(byte)0x88, (byte)0x34,(byte)0x53,(byte)0x88, (byte)0x34,(byte)0x52,(byte)0x08, (byte)0x49,(byte)0x16,(byte)0xA0, (byte)0xE4,(byte)0x12,(byte)0x45, (byte)0xA8,(byte)0x39,(byte)0x04, (byte)0x91,(byte)0x6A,(byte)0x0E, (byte)0x41,(byte)0x24,(byte)0x5A, (byte)0x83,(byte)0x90,(byte)0x49, (byte)0x14,(byte)0x20,(byte)0xD2, (byte)0x0A,(byte)0xA0,(byte)0xBA, (byte)0x0C,(byte)0x10,(byte)0x83, (byte)0x08,(byte)0x40,(byte)0x9C, (byte)0x0C,(byte)0x34,(byte)0xE4, (byte)0x12,(byte)0x4C,(byte)0x08, (byte)0x34,(byte)0xD3,(byte)0x90, (byte)0x49,(byte)0x26,(byte)0xA0, (byte)0xD4,(byte)0x0E,(byte)0x10, (byte)0xD3,(byte)0x4E,(byte)0x41, (byte)0x24,(byte)0x9A,(byte)0x83, (byte)0x50,(byte)0x38,(byte)0x43, (byte)0x8D,(byte)0x37,(byte)0x03, (byte)0x8D,(byte)0x49,(byte)0x18, (byte)0x12,(byte)0x69,(byte)0x18, (byte)0x12,(byte)0x6A,(byte)0x0D, (byte)0x41,(byte)0x24,(byte)0xCA, (byte)0x83,(byte)0x88,(byte)0x49, (byte)0x12,(byte)0x20,(byte)0xE1, (byte)0x12,(byte)0x55,(byte)0x04, (byte)0xD0,(byte)0x83,(byte)0x28, (byte)0x2A,(byte)0x82,(byte)0x44, (byte)0x20,(byte)0xC2,(byte)0x10, (byte)0x23,(byte)0x02,(byte)0x4D, (byte)0x39,(byte)0x03,(byte)0x45, (byte)0x20,(byte)0x83,(byte)0x85, (byte)0x34,(byte)0x83,(byte)0x88, (byte)0x34,(byte)0xC4,(byte)0x93, (byte)0x42,(byte)0x0E,(byte)0x30, (byte)0xD2,(byte)0x0C,(byte)0x34, (byte)0xAC,(byte)0x08,(byte)0x30, (byte)0xC3,(byte)0x4A,(byte)0xC0, (byte)0x9B,(byte)0x4A,(byte)0xC0, (byte)0xC3,(byte)0x4A,(byte)0xC0, (byte)0x9B,(byte)0x4C,(byte)0x20, (byte)0x82,(byte)0x08,(byte)0x41, (byte)0x24,(byte)0x48,(byte)0x83, (byte)0x84,(byte)0x49,(byte)0x14, (byte)0x20,(byte)0xE2,(byte)0x0C, (byte)0xA0,(byte)0xAA,(byte)0x09, (byte)0x10,(byte)0x83,(byte)0x08, (byte)0x40,(byte)0x8C,(byte)0x09, (byte)0x34,(byte)0xE4,(byte)0x0D, (byte)0x14,(byte)0xD2,(byte)0x0E, (byte)0x10,(byte)0xD1,(byte)0x0E, (byte)0x24,(byte)0xD3,(byte)0x12, (byte)0x4D,(byte)0x08,(byte)0x38, (byte)0x83,(byte)0x09,(byte)0x26, (byte)0xC2,(byte)0xAC,(byte)0x26, (byte)0xC2,(byte)0xA8,(byte)0x30, (byte)0x52,(byte)0x00,(byte)0x20, (byte)0x02,(byte)0x00,(byte)0x20, (byte)0x03,(byte)0x88,(byte)0x38, (byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0x83,(byte)0x0C, (byte)0x2A,(byte)0x92,(byte)0xAC, (byte)0x2E,(byte)0xC3,(byte)0x08, (byte)0x38,(byte)0x83,(byte)0x08, (byte)0x2A,(byte)0x83,(byte)0x80, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0xD3,(byte)0x70, (byte)0x38,(byte)0x83,(byte)0x0C, (byte)0x2A,(byte)0x93,(byte)0x88, (byte)0x34,(byte)0x53,(byte)0x88, (byte)0x34,(byte)0x52,(byte)0x08, (byte)0x49,(byte)0x16,(byte)0xA0, (byte)0xE4,(byte)0x12,(byte)0x45, (byte)0xA8,(byte)0x39,(byte)0x04, (byte)0x91,(byte)0x6A,(byte)0x0E, (byte)0x41,(byte)0x24,(byte)0x5A, (byte)0x83,(byte)0x90,(byte)0x49, (byte)0x14,(byte)0x20,(byte)0xD2, (byte)0x0A,(byte)0xA0,(byte)0xBA, (byte)0x0C,(byte)0x10,(byte)0x83, (byte)0x08,(byte)0x40,(byte)0x9C, (byte)0x0C,(byte)0x34,(byte)0xE4, (byte)0x12,(byte)0x4C,(byte)0x08, (byte)0x34,(byte)0xD3,(byte)0x90, (byte)0x49,(byte)0x26,(byte)0xA0, (byte)0xD4,(byte)0x0E,(byte)0x10, (byte)0xD3,(byte)0x4E,(byte)0x41, (byte)0x24,(byte)0x9A,(byte)0x83, (byte)0x50,(byte)0x38,(byte)0x43, (byte)0x8D,(byte)0x37,(byte)0x03, (byte)0x8D,(byte)0x00
		};

		// all sound samples
		byte sampleSnd[][] = {
			sampleSnd0
		};

		// One Sound per sample array, at the same index.
		sounds = new Sound[sampleSnd.length];

		for (int i = 0; i < sampleSnd.length; i++) {
			sounds[i] = new Sound(sampleSnd[i], Sound.FORMAT_TONE);
			sounds[i].play(0);
		}
		
		World.reset();		
	}
	
	public void pauseApp() { }
	
	public void destroyApp(boolean unconditional) { }

	/**
	 * This is the actual game loop thread.
	 */
	public void run () {
		int millisPerFrame = 25; // msecs in one game tick
		int sleepMillis = 50;    // pause after each frame
		long timeDelta;
		long lastTime;
		int prevTotalHealth;
		int prevExpCount;
		Fighter currentFighter;
		int totalExplosions;
		int comboLength;
		int totalHealth;
		int smartKillMultiplier;
		int[] prevHealths = World.getFighterHealths();
		Fighter player;
		Fighter nextFighter; // fighter chosen for next turn
        int rankUpDamage = 150;
 
		comboLength = 0;
		lastTime = System.currentTimeMillis();
		prevTotalHealth = -1;
		prevExpCount = 0;
		player = World.player;
		while (running) {
			try {
				// restart any sound that has stopped
				for (int i = 0; i < sounds.length; i++) {
					// Any sound that reports SOUND_STOPPED is started again, so music keeps going
					// for as long as the loop runs.
					if (sounds[i].getState() == Sound.SOUND_STOPPED) {
						sounds[i].play(0);
					}
				}
				
				State gameState = stateMachine.getState();
				currentFighter = World.currentTarget;
				if (gameState == DogsOfDoom.gameState) {
					// calculate number of ticks past
					// since the last frame was drawn
						
					timeDelta = System.currentTimeMillis()-lastTime;
					// Elapsed time is turned into whole 25 ms ticks. With 60 ms elapsed this gives
					// 2 ticks, and the 10 ms remainder is lost because lastTime is reset to now
					// instead of being advanced.
					timeDelta /= millisPerFrame;
						
					// update all game logic
					if (currentFighter.weaponType == Fighter.weaponTntBone && Explosion.count() > 0) {
						Explosion.updateAll(timeDelta);
					}
					else {
						gameCanvas.tick(timeDelta);
						World.updateWorld(timeDelta);
						ActorRegistry.updateActors(timeDelta);
						Explosion.updateAll(timeDelta);
					}

					// Hit bonuses and combos count only on the player's turn.
					if (currentFighter == player) {
						// big explosions
						totalExplosions = Explosion.count();
						// Healths are checked only on frames where the explosion count grew since
						// the last player frame.
						if (totalExplosions > prevExpCount) {
							totalHealth = 0;
							int[] healths = World.getFighterHealths();
							if (healths != null) {
								smartKillMultiplier = 0;
								for (int i = 0; i < healths.length; i++) {
									totalHealth += healths[i];
									// Every health that differs from the saved snapshot
									// counts once. The snapshot is updated at once, so later
									// frames do not count it again.
									if (prevHealths[i] != healths[i]) {
										prevHealths[i] = healths[i];
										smartKillMultiplier++;
									}
								}

								// Bonus by changed entries: more than 4 gives 40, 4 gives 30, 3
								// gives 20, 2 gives 10, and 0 or 1 give nothing.
								if (smartKillMultiplier > 4)
								{
									showMessage(GameText.multiMadnessText);
									player.bonusPoints += 40;
								}
								else if (smartKillMultiplier == 4)
								{
									showMessage(GameText.quadFuryText);
									player.bonusPoints += 30;
								}
								else if (smartKillMultiplier == 3)
								{
									showMessage(GameText.tripleTerrorText);
									player.bonusPoints += 20;
								}
								else if (smartKillMultiplier == 2)
								{
									showMessage(GameText.doubleWhammyText);
									player.bonusPoints += 10;
								}
							}
							
							// prevTotalHealth stays -1 until the first turn end stores a
							// baseline, so no combo is counted before then.
							if (prevTotalHealth != totalHealth && prevTotalHealth >= 0) {
								comboLength+= totalExplosions;
								prevTotalHealth = totalHealth;
							}

						}

						// Updated on every player frame, so a bonus check runs only when the count
						// grows.
						prevExpCount = totalExplosions;
					}

						
					// update the map
					gameCanvas.repaint();
					
					// update the ai
					
					if (currentAi != null)
						currentAi.update();

					// store current time
					lastTime = System.currentTimeMillis();
						
					// lastTime is stored before the sleep, so the 50 ms pause counts toward the
					// next frame's tick count.
					Thread.sleep(sleepMillis);

					// check if everything is over
					if (ActorRegistry.allActorsFinished() && Explosion.count() == 0) {
						// increase level, set up new ai

						smartKillMultiplier = 0;
						// smartKillMultiplier is reused here as the total health. The
						// snapshot is also rebuilt, which gives the next player turn its
						// comparison baseline.
						int[] healths = World.getFighterHealths();
						if (healths != null) {
							prevHealths = new int[healths.length];
							for (int i = 0; i < healths.length; i++) {
								smartKillMultiplier += healths[i];
								prevHealths[i] = healths[i];
							}
						}

						// The player ranks up when their turn removed at least 150 health since
						// the last turn end. For example, going from 1200 to 1040 removes 160,
						// which is enough.
						if (currentFighter == player && prevTotalHealth >= 0 && (prevTotalHealth-smartKillMultiplier) >= rankUpDamage)
						{
							// level player up for the damage dealt
							player.levelUp();
							showMessage(GameText.rankUpPrefix + GameText.dogRanks[player.level] + "!");
						}
						prevTotalHealth = smartKillMultiplier;

						if (player.isDead()) {
							showMessage(GameText.mournText);
							// player loses
							stateMachine.transition(DogsOfDoom.gameOverEvent);
							// continue skips the level and turn handling. The state has already
							// left gameState, so later passes do nothing.
							continue;
						}

						if (World.allFightersDefeated()) {
							// Clearing an odd level ranks the player up; an even level only shows
							// the cleared text. For example, level 3 gives (3+1)%2 == 0, so the
							// player ranks up.
							if ((World.currentLevel+1)%2 == 0) {
								player.levelUp();
								showMessage(GameText.rankUpPrefix + GameText.dogRanks[player.level] + "!");
							}
							else {
								showMessage(GameText.levelClearedText);
							}
							// Checked before the increment, so clearing level 13 or above wins the
							// game.
							if (World.currentLevel >= World.LEVEL_COUNT) {
								showMessage(GameText.topDogText);
								stateMachine.transition(DogsOfDoom.winEvent);
								continue;
							}
							// The level is raised before the back event, so the next game session
							// starts on the new level.
							++World.currentLevel;
							stateMachine.transition(DogsOfDoom.backEvent);
							continue;
						}

						// the current fighter's turn is over
						if (currentFighter.isIdle() || currentFighter.isDead()) {
							if (currentFighter == player) {
								// insane combo awards
								if (comboLength > 3)
								{
									showMessage(GameText.dogDaySunriseText);
									player.bonusPoints += 100;
								}
								else if (comboLength == 3)
								{
									showMessage(GameText.doglikeText);
									player.bonusPoints += 75;
								}
								else if (comboLength == 2)
								{
									showMessage(GameText.deluxeComboText);
									player.bonusPoints += 50;
								}
								comboLength = 0;
							}
							// set the chosen fighter to be the next
							// current fighter
							nextFighter = World.nextFighter();
							
							// A stunned fighter does not start aiming. Focus and the current AI
							// are left unchanged for that turn.
							if (nextFighter.stunTimer == 0) {
								nextFighter.startAim();
								GameCanvas.setFocusActor(nextFighter);
								if (nextFighter == player) {
									currentAi = null;
								}
								else {
									currentAi = new AiController(nextFighter);
								}
							}

							// After every turn end, each fighter's combo goes up by one and any
							// stun counts down. Any poisonDamage is applied.
							for(Enumeration e = World.fighters.elements(); e.hasMoreElements();) {
								Fighter f = (Fighter)e.nextElement();
								f.setCombo(f.getCombo()+1);
								// decrement stun timer
								if(f.stunTimer > 0) --f.stunTimer;
								
								if (f.poisonDamage > 0) f.takeDamage(f.poisonDamage);
							}
						
						}	
					}
				}
			}
			catch (InterruptedException ex) {
				// game was interrupted.
				System.out.println("Game loop was interrupted. Exiting game.");
			}
		}
	}
	
	// selection listener interface
	
	public void onAction(State state) {
		if (state == menuState) {
			menuCanvas.topText = null;
			menuCanvas.bottomText = GameText.pressAnyKeyText;
			Display.getDisplay(this).setCurrent(menuCanvas);
			menuCanvas.repaint();
			menuCanvas.serviceRepaints();
		}
		else if (state == shopState) {
			WeaponShop shop = new WeaponShop();
			Display.getDisplay(this).setCurrent(shop);
		}
		else if (state == gameState) {
			Display.getDisplay(this).setCurrent(gameCanvas);
			gameCanvas.setMenuListener(this);
			World.player.startAim();
			// running must be true before start, or the loop would exit at once. A new thread is
			// created every time the game state is entered.
			running = true;
			gameThread = new Thread(this);
			gameThread.start();
		}
		else if (state == gameOverState) {
			menuCanvas.topText = GameText.lossText;
			menuCanvas.bottomText = null;
			menuCanvas.repaint();
		}
		else if (state == winState) {
			menuCanvas.topText = GameText.rankPrefix + GameText.dogRanks[World.player.level] + "!";
			menuCanvas.bottomText = GameText.unstoppableText;
			menuCanvas.repaint();
		}
	}
	
	public void onCancel(State state) {
		if (state == gameState) {
			// Clearing running and then joining lets the loop finish its current pass before
			// World.clearWorld runs. The loop itself posts the events that end the game state, and
			// then it ends by itself once running is false.
			running = false;
			try {
				if (Thread.currentThread() != gameThread) gameThread.join();
				gameThread = null; // for gc
			}
			catch (InterruptedException ex) {
				System.out.println("Thread interrupted");
			}
			// set menu screen
			Display.getDisplay(this).setCurrent(menuCanvas);
			menuCanvas.repaint();
			menuCanvas.serviceRepaints();
			World.clearWorld();
			currentAi = null;
		}
		else if (state == gameOverState) {
			// Leaving either end screen sets up a fresh game for the next round.
			World.reset();
		}
		else if (state == winState) {
			World.reset();
		}
	}
	
	/**
	 * Spins until the canvas leaves its message state. The calling thread, normally the game loop,
	 * stalls for as long as the message is shown.
	 */
	public void showMessage(String msg) {
		gameCanvas.setMessage(msg);	
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();		
		while (gameCanvas.isMessageState()) { }
	}
	
	public void showHelp() {
		Form helpForm = new Form("Help");
		helpForm.append(GameText.introText);
		helpForm.addCommand(new Command("Exit", Command.EXIT, 1));
		helpForm.setCommandListener(this);
		Display.getDisplay(this).setCurrent(helpForm);
	}
	
	public void onHelpRequest(String pageTitle) {
		this.showHelp();
	}
	
	/**
	 * Only EXIT is handled. It returns to the game canvas and does not quit the MIDlet.
	 */
	public void commandAction(Command c, Displayable d) {
		int cmdType = c.getCommandType();
		if (cmdType == Command.EXIT) {
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}
	
}
