/*
 * Drives the full-screen game view and interprets key presses and releases according to the
 * current input state. Keys are routed to World.player, and state changes go through StateMachine
 * using the event tokens and the transition table built in the static block. A single static focus
 * actor, shared with other code through its getter and setter, decides where paint centres the
 * viewport. tick moves the viewport by the scroll speeds, and paint then snaps it to the focus or
 * the projectile, clamps it to the world and draws the world, stats bar and state overlays.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose input mode is a state machine: game, weapon select, map view (free
 * scroll), target and message.
 */
public class GameCanvas extends FullCanvas
{
    /**
     * States are static and shared by every canvas, so the transition table is built once for all
     * of them.
     */
    private final static State stateGame = new State();
	private final static State stateWeaponSelect = new State();
	private final static State stateMapView = new State();
	private final static State stateTarget = new State();
	private final static State stateMessage = new State();
	
	/**
	 * Events carry no data; the state machine matches them by identity only.
	 */
	private final static Object evtSelect = new Object();
	private final static Object evtMapView = new Object();
	private final static Object evtTarget = new Object();
	private final static Object evtMessage = new Object();
	
	/**
	 * When set, paint recentres the view on this actor every frame; null leaves viewX and viewY to
	 * keyboard scrolling.
	 */
	private static Movable focusActor = null;
	
	public static Movable getFocusActor()
	{
	    return focusActor;
	}
	
	public static void setFocusActor(Movable iFocusActor)
	{
	    GameCanvas.focusActor = iFocusActor;
	}
	
	// graphics and state stuff 
	private Image statsBarImage;	
	private Image weaponIconsImage;
	
	// viewport
	private int viewX, viewY;
	/**
	 * Scroll speeds are multiplied by the elapsed time in tick; key presses in map view set them
	 * and releases reset them to zero.
	 */
	private int scrollSpeedX;
	private int scrollSpeedY;
	
	// state machine 
	private StateMachine stateMachine;
	
	/**
	 * Index into a 2-by-6 weapon grid, 0..11, row = index / 6 and column = index % 6.
	 */
	private int selectedWeapon;
	
	// info message
	private String message;
	
	/**
	 * May be null, in which case the options key falls through to the normal key handling.
	 */
	private DogsOfDoom menuListener;
	
	/**
	 * Select and map view each toggle with game and can switch between each other; target and message
	 * only lead back to game.
	 */
	static
	{
        stateGame.addTransition(evtSelect, stateWeaponSelect);
		stateGame.addTransition(evtMapView, stateMapView);
		stateGame.addTransition(evtTarget, stateTarget);
		stateGame.addTransition(evtMessage, stateMessage);

        stateWeaponSelect.addTransition(evtSelect, stateGame);
		stateWeaponSelect.addTransition(evtMapView, stateMapView);

		stateMapView.addTransition(evtMapView, stateGame);
        stateMapView.addTransition(evtSelect, stateWeaponSelect);
		
		stateTarget.addTransition(evtTarget, stateGame);
		
		stateMessage.addTransition(evtMessage, stateGame);
	}

	/**
	 * Starts in the game state with the view at the origin, no scrolling and weapon 0 selected.
	 */
	public GameCanvas()
	{
		String statsBarImageFn = "/statsbar.png";
		String weaponIconsImageFn = "/weaponicons.png";
		
		try
		{
		    statsBarImage = Image.createImage(statsBarImageFn);
			
			weaponIconsImage = Image.createImage(weaponIconsImageFn);
		}
		catch(IOException e)
		{
			System.out.println("unable to load stats, arrow or weapon icon image");
		}
		
		viewX = 0;
		viewY = 0;
		
		scrollSpeedX = 0;
		scrollSpeedY = 0;
		
		selectedWeapon = 0;
		
		stateMachine = new StateMachine();
		
		stateMachine.setState(stateGame);
	}
	
	/**
	 * For example a scroll speed of -20 over an elapsed time of 3 moves viewX by -60; paint clamps
	 * the result and overwrites it whenever a focus actor is set.
	 */
	public void tick(long iElapsedTime)
	{
		// scroll the viewport

    	viewX += (scrollSpeedX * iElapsedTime);
    	viewY += (scrollSpeedY * iElapsedTime);
	}
	
	protected void keyPressed(int iKeyCode)
	{
		// scrollSpeed drives map view scrolling and arrowSpeed sets the projectile velocity in
		// target state.
		int scrollSpeed = 20;
		int arrowSpeed = 10;
		
		Fighter player = World.player;
		
		State curState = stateMachine.getState();
		
		// no input if the player isn't up
		if (World.currentTarget != player) return;
		
		// The options key opens the help on its press, since its release may come after the
		// help's Exit has shown this canvas again.
		if (iKeyCode == -6 && menuListener != null)
		{
		    menuListener.onHelpRequest("Options");
		    return;
		}
		
		switch(getGameAction(iKeyCode))
		{
		    case UP:
			    if (curState == stateGame)
			    {
				    player.setAimInput(10);
					
					setFocusActor(player);
			    }
				else if (curState == stateWeaponSelect)
				{
				    // Moving up a row wraps in the 2-row grid: 8 becomes 2, and 2 becomes -4 + 12
				    // = 8.
				    selectedWeapon -= 6;
				    
				    if (selectedWeapon < 0) selectedWeapon += 12;
					
					// The choice is applied to the player at once, so the weapon changes while the
					// player is still browsing.
					player.setWeapon(selectedWeapon);
				}
				else if (curState == stateMapView)
				{
				    scrollSpeedY = -scrollSpeed;
				}
				else if(curState == stateTarget)
				{
    				player.setProjVelY(-arrowSpeed);
				}
			    break;
				
			case LEFT:
			    if (curState == stateGame)
			    {
		    	    player.setMoveInput(-8);
					
					setFocusActor(player);
			    }
				else if (curState == stateWeaponSelect)
				{
				    // Left wraps within its row: 7 becomes 6, while 6 becomes 11 and 0 becomes 5.
				    if (selectedWeapon % 6 == 0)
				    {
				        selectedWeapon += 5;
				    }
					else
					{
					    selectedWeapon--;
					}
					
					player.setWeapon(selectedWeapon);
				}
				else if(curState == stateMapView)
				{
				    scrollSpeedX = -scrollSpeed;
				}
				else if(curState == stateTarget)
				{
    				player.setProjVelX(-arrowSpeed);
				}
			    break;
				
			case RIGHT:
			    if (curState == stateGame)
			    {
	        	    player.setMoveInput(8);
					
					setFocusActor(player);
			    }
				else if (curState == stateWeaponSelect)
				{
				    selectedWeapon++;
					
				    // Right wraps within its row: 5 becomes 6 and then 0, and 11 becomes 12 and
				    // then 6.
				    if (selectedWeapon % 6 == 0) selectedWeapon -= 6;
					
					player.setWeapon(selectedWeapon);
				}
				else if(curState == stateMapView)
				{
				    scrollSpeedX = scrollSpeed;
				}
				else if(curState == stateTarget)
				{
    				player.setProjVelX(arrowSpeed);
				}
			    break;
				
			case DOWN:
			    if (curState == stateGame)
			    {
		    	    player.setAimInput(-10);
					
					setFocusActor(player);
			    }
				else if (curState == stateWeaponSelect)
				{
				    selectedWeapon += 6;
				    
				    // Moving down a row wraps: 3 becomes 9, and 9 becomes 15 % 12 = 3.
				    if (selectedWeapon >= 12) selectedWeapon %= 12;
					
					player.setWeapon(selectedWeapon);
				}
				else if(curState == stateMapView)
				{
				    scrollSpeedY = scrollSpeed;
				}
				else if(curState == stateTarget)
				{
    				player.setProjVelY(arrowSpeed);
				}
			    break;
				
			case Canvas.FIRE:
			    if (curState == stateGame)
				{
				    // Pressing fire only starts the charge; the shot itself is fired by useSkill
				    // when the key is released.
				    player.startCharge(5);
					
					setFocusActor(player);
				}
				
			    break;
				
			default:
			    break;
		}
		
		
	}
	
	protected void keyReleased(int iKeyCode)
	{
		Fighter player = World.player;
		
		State curState = stateMachine.getState();
		
		// Any key release closes a message, and this check runs before the turn check, so a
		// message can be closed even when it is not the player's turn.
		if (curState == stateMessage)
		{
		    stateMachine.transition(evtMessage);
			
			return;
		}
		
		// no input if the player isn't up
		if (World.currentTarget != player) return;
		
	    switch(iKeyCode)
		{
			case KEY_STAR:
			    
				// Syncs the highlight with the weapon the player actually holds before the grid
				// opens; the same key closes the grid again from the select state.
				selectedWeapon = World.player.weaponType;
				
				stateMachine.transition(evtSelect);
				
				setFocusActor(player);
				
				break;
				
			case KEY_POUND:
			    stateMachine.transition(evtMapView);
				
				// Focus follows the new state: the map view's null focus lets the arrow keys scroll
				// the view freely, and leaving it follows the player again.
				if (stateMachine.getState() != stateMapView)
				{
				    setFocusActor(player);
				}
				else
				{
				    setFocusActor(null);
				}
				
				break;
				
			// Keys 1 and 3 start a move left or right on release and only work in the game state.
			case KEY_NUM1:
			    if (curState == stateGame)
				{
				    player.startMove(-1);
				    
				    setFocusActor(player);
				}
				
			    break;
				
			case KEY_NUM3:
			    if (curState == stateGame)
				{
    			    player.startMove(1);
    				
    				setFocusActor(player);
				}
				
			    break;
				
			case KEY_NUM0:
			    // sets the health of every other fighter to zero
			    if (curState == stateGame)
				{
				    Enumeration fE = World.fighters.elements();
					
					while (fE.hasMoreElements())
					{
					    Fighter cur = (Fighter)fE.nextElement();
						
						if (cur != player)
						{
					        cur.setHealth(0);
						}
					}
				}
				
			    break;
			
			default:
				// Direction and fire releases are matched by game action only for keys that none
				// of the cases above matched.
				switch (getGameAction(iKeyCode))
				{
				    case UP:
					    if (curState == stateGame)
					    {
				    	    player.stopAiming();
					    }
						else if (curState == stateWeaponSelect)
						{
						    // nothing in select state
						}
						else if (curState == stateMapView)
						{
						    scrollSpeedY = 0;
						}
						else if (curState == stateTarget)
						{
						    player.setProjVelY(0);
						}
					    break;
						
					case LEFT:
					    if (curState == stateGame)
					    {
				    	    player.stopMoving();
					    }
						else if (curState == stateWeaponSelect)
						{
						    // nothing in select state
						}
						else if (curState == stateMapView)
						{
						    scrollSpeedX = 0;
						}
						else if (curState == stateTarget)
						{
						    player.setProjVelX(0);
						}
					    break;
						
					case RIGHT:
					    if (curState == stateGame)
					    {
				    	    player.stopMoving();
					    }
						else if (curState == stateWeaponSelect)
						{
						    // nothing in select state
						}
						else if (curState == stateMapView)
						{
						    scrollSpeedX = 0;
						}
						else if (curState == stateTarget)
						{
						    player.setProjVelX(0);
						}
					    break;
						
					case DOWN:
					    if (curState == stateGame)
					    {
				        	player.stopAiming();
					    }
						else if (curState == stateWeaponSelect)
						{
						    // nothing in select state
						}
						else if (curState == stateMapView)
						{
						    scrollSpeedY = 0;
						}
						else if (curState == stateTarget)
						{
						    player.setProjVelY(0);
						}
					    break;
						
					case Canvas.FIRE:
					    if (curState == stateGame)
					    {
				    	    player.useSkill();
							
							// If the teleport weapon was used, the canvas enters the target state
							// with a null focus, so paint follows the projectile instead of the
							// player.
							if (player.weaponType == Fighter.weaponTelePotter)
							{
							    stateMachine.transition(evtTarget);
							    setFocusActor(null);
							}
					    }
						else if (curState == stateTarget)
						{
						    // The state is left before teleporting, and focus then returns to the
						    // player at the new position.
						    stateMachine.transition(evtTarget);
							
							player.teleportToProjectile();
							
							setFocusActor(player);
						}
						else if (curState == stateWeaponSelect)
						{
						    // Fire confirms the selection: selectedWeapon is synced to the
						    // player's weapon and the grid closes back to game.
						    selectedWeapon = World.player.weaponType;
							
						    stateMachine.transition(evtSelect);
							
							setFocusActor(player);
						}
					    break;
						
					default:
					    break;
				}
				break;
		}
	}

	/**
	 * Colours are 0xAARRGGBB values.
	 */
	public void paint(Graphics g)
	{
		int colorBlack = 0xff0e1b51;
		int colorBlue = 0xff1f54b2;
		int colorBlue2 = 0xff8696d0;
		
		int black = 0;
		int white = 0xffffffff;
		int yellow = 0xffffff00;
		int red = 0xffff0000;
		
		// mid text x positions
		int xAttack = 2;
		int xHealth = 23;
		int xDefense = 55;
		int xComboCircle = 101;
		int xCash = 115;
		
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		g.setFont(f);

		int textHeight = f.getHeight();
		
		State curState = stateMachine.getState();

	    Fighter player = World.player;
		
		Movable focus = getFocusActor();
		
		// The focus actor overrides any scrolled position, and in the target state the projectile
		// overrides both.
		if (focus != null)
		{
		    viewX = focus.getPosX();
			viewY = focus.getPosY();
		}
		
		if (curState == stateTarget)
		{
		    viewX = player.getProjX();
			viewY = player.getProjY();
		}
		
		// check bounds for the viewport
		
		if (viewY < (getHeight() / 2)) viewY = getHeight() / 2;
		
		if (viewY > World.getTileHeight() + statsBarImage.getHeight() - (getHeight() / 2)) viewY = World.getTileHeight() + statsBarImage.getHeight() - (getHeight() / 2);
		
		if (viewX > World.getTileWidth() - (getWidth() / 2)) viewX = World.getTileWidth() - (getWidth() / 2);
		
		if (viewX < (getWidth() / 2)) viewX = getWidth() / 2;
		
		if (player != null)
		{
    		// render the world around the viewport
			g.translate(-viewX + (getWidth() / 2), -viewY + (getHeight() / 2));
			
            World.drawWorld(g);
			
			g.translate(viewX - (getWidth() / 2), viewY - (getHeight() / 2));
			
			if (statsBarImage != null)
			{
			    // draw stats
			    g.drawImage(statsBarImage, 0, getHeight() - statsBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				
				g.setColor(white);
				
				// The three values are centred on their columns and centred vertically within the
				// bar.
				g.drawString(String.valueOf(player.getHealth()), xHealth, getHeight() - (statsBarImage.getHeight() / 2) - (textHeight / 2), Graphics.TOP | Graphics.HCENTER);
			
				g.drawString(String.valueOf(player.getTotalDefense()), xDefense, getHeight() - (statsBarImage.getHeight() / 2) - (textHeight / 2), Graphics.TOP | Graphics.HCENTER);
				
				g.drawString(String.valueOf(player.bonusPoints), xCash, getHeight() - (statsBarImage.getHeight() / 2) - (textHeight / 2), Graphics.TOP | Graphics.HCENTER);
				
				// combo circle
				g.setColor(yellow);
				
				int comboRadius = statsBarImage.getHeight() - 6;
				
				g.fillArc(xComboCircle - statsBarImage.getHeight() - 6, getHeight() - (statsBarImage.getHeight() - 3), comboRadius, comboRadius, 0, 360);
				
				g.setColor(red);
				
				// The red sector covers combo tenths of the circle; combo 5 gives 180 degrees and
				// combo 10 fills it.
				g.fillArc(xComboCircle - statsBarImage.getHeight() - 6, getHeight() - (statsBarImage.getHeight() - 3), comboRadius, comboRadius, 0, (player.getCombo() * 360) / 10);
				
				g.setColor(black);
				
				g.drawArc(xComboCircle - statsBarImage.getHeight() - 6, getHeight() - (statsBarImage.getHeight() - 3), comboRadius, comboRadius, 0, 360);
			}			

			// weapon select stuff
			
			if (curState == stateWeaponSelect)
			{
			    // The grid is drawn one text line higher to make room for the weapon label, and
			    // the shift is undone after the grid lines.
			    int yTextOffset = textHeight + 2;
				
			    g.translate(0, -yTextOffset);
			    
				// The icon image is a strip of 13 equal cells, with icon i at x = i * iconWidth.
				int iconWidth = weaponIconsImage.getWidth() / 13;
				int iconHeight = weaponIconsImage.getHeight();
		        
				// draw a background under the selection area
				g.setColor(colorBlack);
				
				g.fillRect(0, getHeight() - statsBarImage.getHeight() - (iconHeight * 2), iconWidth * 6, iconHeight * 2);
				
				// The clip is saved because each cell narrows it, and it is restored once the grid
				// is drawn.
				int oldClipX = g.getClipX();
				int oldClipY = g.getClipY();
				int oldClipWidth = g.getClipWidth();
				int oldClipHeight = g.getClipHeight();
				
				// For example i = 8 sits in row 1, column 2.
				for (int i = 0;i < player.ammoCounts.length;i++)
				{
				    int y = i / 6;
					
    				int x = i % 6;
					
					// highlight the selected weapon, dim the ones without ammo
					if (i == selectedWeapon)
					{
    				    g.setColor(colorBlue2);
					}
					else
					{
					    // An unlimited supply is never dimmed and, in the label below, is shown without a count.
					    if (player.ammoCounts[i] <= 0 && player.ammoCounts[i] != Fighter.unlimited)
						{
						    g.setColor(colorBlack);	
						}
						else
						{
						    g.setColor(colorBlue);
						}
					}
					
					// Clipping to the cell and shifting left by iconWidth * i puts the strip's
					// origin at x * iconWidth - i * iconWidth, so only icon i shows, inside its
					// own cell.
					g.setClip(x * iconWidth, getHeight() - statsBarImage.getHeight() - (iconHeight * 2) + (y * iconHeight), iconWidth, iconHeight);
					
					g.fillRect(x * iconWidth, getHeight() - statsBarImage.getHeight() - (iconHeight * 2) + (y * iconHeight), iconWidth, iconHeight);
					
					g.translate(-iconWidth * i, 0);
					
					g.drawImage(weaponIconsImage, x * iconWidth, getHeight() - statsBarImage.getHeight() - (iconHeight * 2) + (y * iconHeight), Graphics.TOP | Graphics.LEFT);
				
					g.translate(iconWidth * i, 0);
				}
				
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
				
				g.setColor(black);
				
				g.drawRect(0, getHeight() - statsBarImage.getHeight() - (iconHeight * 2), iconWidth * 6, iconHeight * 2);
			
				// Draws the divider between the two rows, then the five column dividers in the
				// loop.
				g.drawLine(0, getHeight() - statsBarImage.getHeight() - iconHeight, iconWidth * 6, getHeight() - statsBarImage.getHeight() - iconHeight);
				
				for (int j = 0;j < 5;j++)
				{
				    g.drawLine((j + 1) * iconWidth, getHeight() - statsBarImage.getHeight() - (iconHeight * 2), (j + 1) * iconWidth, getHeight() - statsBarImage.getHeight());
				}
			
				g.translate(0, yTextOffset);
			
				String weaponLabel;
			            
				// An unlimited weapon shows only its name; any other weapon also shows its ammo
				// count.
				if (player.ammoCounts[player.weaponType] == Fighter.unlimited)
				{
					weaponLabel = GameText.weaponNames[player.weaponType];
				}
				else
				{
					weaponLabel = GameText.weaponNames[player.weaponType] + " x" + player.ammoCounts[player.weaponType];
				}
			
			    g.setColor(black);
			    
				g.fillRect(0, getHeight() - statsBarImage.getHeight() - textHeight - 2, iconWidth * 6 + 1, textHeight + 2);
			
				g.setColor(white);
				
				g.drawString(weaponLabel, xAttack, getHeight() - statsBarImage.getHeight() - 3, Graphics.BASELINE | Graphics.LEFT);
				
				// player.level indexes GameText.dogRanks directly.
				String rankLabel = GameText.rankLabel + " : " + GameText.dogRanks[player.level];
			            
				// draw the rank label above the weapon grid
				g.setColor(black);
			    
				g.fillRect(0, getHeight() - statsBarImage.getHeight() - (textHeight * 2) - 4 - (iconHeight * 2), (iconWidth * 6) + 1, textHeight + 2);
			    
				g.setColor(white);
			    
				g.drawString(rankLabel, xAttack, getHeight() - statsBarImage.getHeight() - 5 - textHeight - (iconHeight * 2), Graphics.BASELINE | Graphics.LEFT);
			}
		}

		// Four triangles mark the top, bottom, left and right edges; the bottom one sits above the
		// stats bar, and the side ones are centred on the area above the bar.
		if (curState == stateMapView)
		{
			// draw a little arrow on each screen edge
			
			int[][] xPoints = new int[][] { {getWidth() / 2 - 5, getWidth() / 2, getWidth() / 2 + 5},  {getWidth() / 2 - 5, getWidth() / 2, getWidth() / 2 + 5}, {10, 5, 10}, {getWidth() - 10, getWidth() - 5, getWidth() - 10}};
			
			int[][] yPoints = new int[][] { {10, 5, 10}, {getHeight() - 10 - statsBarImage.getHeight(), getHeight() - 5 - statsBarImage.getHeight(), getHeight() - 10 - statsBarImage.getHeight() }, {getHeight() / 2 + 5 - statsBarImage.getHeight() / 2, getHeight() / 2 - statsBarImage.getHeight() / 2, getHeight() /2 - 5 - statsBarImage.getHeight() / 2}, {getHeight() / 2 + 5 - statsBarImage.getHeight() / 2, getHeight() / 2 - statsBarImage.getHeight() / 2, getHeight() /2 - 5 - statsBarImage.getHeight() / 2}};
			
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			
			for(int i = 0;i < xPoints.length;i++)
			{
				// DirectGraphics takes an ARGB colour for each call, so each triangle is filled
				// white and then outlined in black.
				dg.fillPolygon(xPoints[i], 0, yPoints[i], 0, xPoints[i].length, white);
			
	    		dg.drawPolygon(xPoints[i], 0, yPoints[i], 0, xPoints[i].length, 0xff000000);
			}
		}
		
		// draw informative message over the screen
		if (curState == stateMessage)
		{
		    // The message is centred horizontally and vertically centred in the area above the
		    // stats bar, on a blue box with a white frame.
		    int messageX = (getWidth() - f.stringWidth(message)) / 2;
			int messageY = (getHeight() - statsBarImage.getHeight() - textHeight) / 2;
			
			int messageLength = f.stringWidth(message);
		    
			g.setColor(colorBlue);
			
			g.fillRect(messageX - 2, messageY - 2, messageLength + 4, textHeight + 4);
			
			g.setColor(white);
			
			g.drawRect(messageX - 2, messageY - 2, messageLength + 4, textHeight + 4);
			
			g.setColor(white);
			
			g.drawString(message, messageX, messageY, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * Stores the text and fires evtMessage; in the static table the message state is entered only
	 * from the game state.
	 */
	public void setMessage(String iMessage)
	{
	    message = iMessage;
		
		stateMachine.transition(evtMessage);
	}
	
	public boolean isMessageState()
	{
	    return (stateMachine.getState() == stateMessage);
	}
	
    public void setMenuListener(DogsOfDoom iMenuListener)
	{
	    this.menuListener = iMenuListener;
	}
}
