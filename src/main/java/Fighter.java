import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fighter on the map. It keeps a state machine with this object as its listener, and onAction
 * picks the dog animation for a given state. It also handles weapons, ammo and aiming, and draws
 * itself.
 */
public class Fighter implements Movable, SelectionListener
{
    // state machine states
    public static final State stateIdle = new State();
    public static final State stateRecoil = new State();
    public static final State stateMoving = new State();
    public static final State stateWalk = new State();
    public static final State stateAim = new State();
    public static final State statePowerCharge = new State();
    public static final State stateStunned = new State();
    public static final State stateAimMove = new State();
    public static final State stateSwing = new State();
    public static final State stateFall = new State();
    public static final State stateDead = new State();

    // state transitions via signals
    public static final Object signalFire = new Object();
    public static final Object signalTurn = new Object();
    public static final Object signalRest = new Object();
    public static final Object signalCharge = new Object();
    public static final Object signalHit = new Object();
    public static final Object signalStrike = new Object();
    public static final Object signalRelease = new Object();
    public static final Object signalLand = new Object();
    public static final Object signalStop = new Object();
    public static final Object signalDone = new Object();
    public static final Object signalDeath = new Object();

    // image paths for the dog sprite sheets of each side
    private static final String[] dogImagePaths = new String[] { "/dog.png", "/dogenemy.png" };

    public static final int spriteSize = 20;
    public static final int hitboxSize = 20;
    private static final int handOffsetX = -3;
    private static final int handOffsetY = -7;
    private static final int armOffsetX = -3;
    private static final int armOffsetY = -5;
    public static final int unlimited = -1;
    public static final int dirForward = 1;
    public static final int maxAngleSteps = 8;

    public static final int attackFrameCount = 5;
    public static final int maxLevel = 10;

    private static final int fullHealth = 100;
    private static final int spawnRows = 2;
    private static final int reloadFrames = 25;
    private static final int chargeFrames = 40;
    private static final int defaultFrameDelay = 80;
    public static final int invalidIndex = unlimited;
    public static final int rangeMax = 150;
    public static final int aimFrameCount = 12;
    private static final String weaponsImagePath = "/weapons.png";
    public static final int hitRadius = spriteSize;
    public static final int attackRadius = hitboxSize;

    // weapon types
    public static final int weaponTinCan = 0;
    public static final int weaponCatapult = 1;
    public static final int weaponDesertDog = 2;
    public static final int weaponTurd = 3;
    public static final int weaponStinkBomb = 4;
    public static final int weaponTntBone = 5;
    public static final int weaponDogBiscuit = 6;
    public static final int weaponDogBuilder = 7;
    public static final int weaponCyberShades = 8;
    public static final int weaponTelePotter = 9;
    public static final int weaponBark = 10;
    public static final int weaponHowl = 11;
    public static final int weaponKind12 = 12;
    public static final int weaponKind13 = 13;
    public static final int weaponKind14 = 14;
    public static final int weaponTntFragment = 15;

    // frame indexes of each of the different weapon images. these weapon images are
    // stored in a big row, so we store the frame indexes in a table and manually
    // translate along the image when sampling it
    private static final int[] itemFrameIndexes = new int[] { 0, 1, 5, 8, 9, 10, 11, 12, 13, 14, 17, 19, 21, 22, 23, 24 };

    // frame indexes of the projectile image of each weapon
    public static final int[] projectileFrameIndexes = new int[] { 0, 4, 5, 8, 9, 10, 11, 12, 13, 14, 17, 19, 21, 22, 23, 24 };

    // number of frames in each projectile animation
    public static final int[] frameCounts = new int[] { 4, 4, 0, 1, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4 };

    // frame delay of each projectile animation
    public static final int[] frameDelays = { 15, 15, 0, 25, 15, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15 };

    // launch speed of the projectiles and reach of the instant hit weapons
    public static final int[] speedBase = { 11, 14, 60, 6, 12, 12, 0, 0, 0, 0, 30, 0, 0, 0, 0, 12 };

    /**
     * chargeLimit and ammoCap both alias attackFrameCount (5). invalidIndex aliases unlimited (-1).
     */
    public static final int chargeLimit = attackFrameCount;

    // fuse of each projectile: ms of flight, 0 to explode on terrain, -1 on contact
    public static final int[] fuseBase = { 30, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    // damage dealt by each of the weapons
    public static final int[] damageBase = { 30, 20, 50, 40, 20, 40, 0, 0, 0, 0, 15, 0, 0, 0, 0, 20 };

    // blast radius of the projectiles and hit radius of the instant hit weapons
    public static final int[] radiusBase = { 20, 15, 10, 30, 40, 20, 10, 10, 10, 10, 20, 10, 0, 0, 0, 10 };

    // damage lost per unit of distance beyond the blast radius
    public static final int[] falloffBase = { 1, 1, 10, 1, 1, 10, 1, 1, 1, 1, 30, 1, 0, 0, 0, 1 };
    public static final int ammoCap = attackFrameCount;

    public static final int[][] levelPriceTable = new int[][] { { 0, 0, 100, 50, 400, 600, 100, 150, 250, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 100, 150, 0, 0, 0, 0 },
            { 0, 0, 100, 0, 0, 0, 100, 150, 0, 0, 0, 0 },
            { 0, 0, 100, 50, 0, 0, 100, 150, 0, 0, 0, 0 },
            { 0, 0, 100, 50, 0, 0, 0, 150, 250, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 0, 100, 150, 0, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 0, 0, 150, 250, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 0, 100, 150, 0, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 600, 0, 150, 250, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 600, 0, 150, 250, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 600, 100, 150, 250, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 600, 100, 150, 250, 0, 0, 0 },
            { 0, 0, 100, 50, 400, 600, 100, 150, 250, 0, 0, 0 } };

    public static final int speedLimit = 10;

    public static final int defaultCount = 3;

    public static final int firstSlot = 0;
    public static final int secondSlot = 1;

    // hand frames cut from the dog sheet of each side
    private static Image[] dogFrames;

    // image shown above the fighter while it is poisoned
    private static Image poisonImage;

    public int maxHealth;
    public int level;
    public int chargeAmount;
    public int aimAngle;
    public int side;
    public int percentageDamage;
    public int weaponType;
    public int armor;
    public int facing;
    public int poisonDamage;

    // fighter points, exchanged for skills
    public int bonusPoints = 100;

    // stun timer
    public int stunTimer;

    public int[] ammoCounts;

    // state machine to keep track of the player state
    private StateMachine stateMachine;

    // animation to sample frames for updating the canvas view
    private Animation animation;
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    private int aimInput;
    private int moveInput;
    private int chargeRate;
    private int comboCount;
    private int health;
    private int shield;
    private boolean shielded;
    private int flashFrames;

    // optional image which is present while aiming
    private Image weaponImage;
    private Animation effectAnim;

    // projectile metadata
    private Animation projectileAnim;
    private boolean settled;
    private int projX;
    private int projY;
    private int projVelX;
    private int projVelY;

    // create a new fighter at the given coordinates for the given team
    public Fighter(int x, int y, int teamId)
    {
        // fill in general fighter metadata
        setPosX(x);
        setPosY(y);
        setVelX(0);
        setVelY(0);
        setProjX(0);
        setProjY(0);
        setProjVelX(0);
        setProjVelY(0);
        aimAngle = 0;
        aimInput = 0;
        moveInput = 0;
        facing = dirForward;
        chargeRate = 0;
        chargeAmount = 0;
        health = fullHealth;
        maxHealth = fullHealth;
        shield = 0;
        armor = 0;
        shielded = false;
        comboCount = 0;
        stunTimer = 0;
        poisonDamage = 0;
        side = teamId;
        level = 0;
        effectAnim = null;
        // One entry per weapon type 0..11, and unlimited (-1) marks infinite ammo. It must be
        // filled before setWeapon below reads it. Any weaponType used with this array, or with the
        // arrays in render, must stay below 12.
        ammoCounts = new int[]
        { unlimited, unlimited, 10, 10, unlimited, unlimited, unlimited, unlimited, unlimited, unlimited, 10, unlimited };
        projectileAnim = null;
        weaponImage = null;
        flashFrames = 0;
        setWeapon(weaponTinCan);

        // setup the state machine and enter the idle state
        stateMachine = new StateMachine();
        stateMachine.setListener(this);
        stateMachine.setState(stateIdle);
        settled = true;
    }

    // put the fighter directly into the aiming state
    public void startAim()
    {
        stateMachine.setState(stateAim);
    }

    // build an animation from the given frames of the dog sheet of a side, optionally
    // overlaying the armor mark on the frames that have an offset for it
    private static Animation buildDogAnimation(int startIndex, int count, int side, boolean reinforced)
    {
        Image[] dogImageArray;
        long[] animationDelays;
        Image specificImage;
        Graphics imageGraphics;
        Image dogSheetImage;
        Image dogSheetImage2;
        Graphics frameGraphics;
        int firstIndex;
        int i;
        int frameDelay = defaultFrameDelay;

        // offsets of the overlaid mark image for each frame index
        int[][] markOffsets = new int[][]
        { { -2, -1 }, { -3, 0 }, { 2, -1 }, { 3, 0 }, { 4, 2 }, { 4, 3 }, { 1, -2 } };

        try
        {
            // side selects the sheet and must be 0 or 1.
            dogSheetImage = Image.createImage(dogImagePaths[side]);
            specificImage = DirectUtils.createImage(spriteSize * (count), spriteSize, 0);
            dogImageArray = new Image[count];
            animationDelays = new long[count];
            imageGraphics = specificImage.getGraphics();
            imageGraphics.drawImage(dogSheetImage, -spriteSize * startIndex, spriteSize, Graphics.TOP | Graphics.LEFT);

            for (i = 0; i < count; i += 1)
            {
                // grab the current relative frame for the current dog
                firstIndex = startIndex + i;
                dogImageArray[i] = DirectUtils.createImage(spriteSize, spriteSize, 0);
                frameGraphics = dogImageArray[i].getGraphics();
                // Shift left by the frame index so that frame lands at the origin. Frame 2, for
                // example, needs -40. Shifting back afterwards keeps markOffsets relative to the
                // frame corner.
                frameGraphics.translate(-spriteSize * firstIndex, 0);
                frameGraphics.drawImage(dogSheetImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                animationDelays[i] = frameDelay;
                frameGraphics.translate(spriteSize * firstIndex, 0);

                // draw the mark image over the frame if the fighter is reinforced
                if (reinforced && firstIndex < markOffsets.length)
                {
                    // itemFrameIndexes[weaponCyberShades] is item frame 13.
                    dogSheetImage2 = loadItemImage(itemFrameIndexes[weaponCyberShades]);
                    frameGraphics.translate(markOffsets[firstIndex][0], markOffsets[firstIndex][1]);
                    frameGraphics.drawImage(dogSheetImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
                    frameGraphics.translate(-markOffsets[firstIndex][0], -markOffsets[firstIndex][1]);
                }
            }

            return new Animation(dogImageArray, animationDelays);
        }
        catch (IOException e)
        {
        }

        // base case, return null to indicate we could not build the animation
        System.out.println("unable to load dog image");
        return null;
    }

    // cut the item with the given index out of the weapons sheet
    public static Image loadItemImage(int itemIndex)
    {
        try
        {
            // load the spritesheet and sample from it to draw the item provided
            Image weaponImageSheet;
            Image weaponImage;
            Graphics weaponGraphics;
            weaponImageSheet = Image.createImage(weaponsImagePath);
            weaponImage = DirectUtils.createImage(spriteSize, spriteSize, 0);
            weaponGraphics = weaponImage.getGraphics();
            // Item 13, for example, is sampled from x = 260 of the sheet.
            weaponGraphics.translate(-itemIndex * spriteSize, 0);
            weaponGraphics.drawImage(weaponImageSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
            return weaponImage;
        }
        catch (IOException e)
        {
        }

        // base case, return null if we could not load the image
        System.out.println("unable to load item image");
        return null;
    }

    // base state getter
    public boolean isIdle()
    {
        return stateMachine.getState() == stateIdle;
    }

    // apply damage to the fighter, reduced by the shield and armor percentages
    public void takeDamage(int damage)
    {
        // shield and armor are percentages that add together. For example, damage 30 with shield 0
        // and armor 20 gives 30 * 80 / 100 = 24. If their sum exceeds 100 the result goes
        // negative, and setHealth then raises health, capped at maxHealth.
        int appliedDamage = (damage * (100 - shield - armor)) / 100;

        // apply the final damage value
        setHealth(health - appliedDamage);
    }

    // level up the given fighter, incrementing certain stats
    public void levelUp()
    {
        // increment the level, up to maxLevel so that it stays a valid index into
        // GameText.dogRanks, and apply the basic stat buffs
        if (level < maxLevel) level += 1;
        maxHealth += 10;
        bonusPoints += level * 50;
    }

    // health getter
    public int getHealth()
    {
        return health;
    }

    // health setter
    public void setHealth(int value)
    {
        // set the given health value, respecting limitatons
        health = value;

        // fighter has died if they have zero health
        if (health <= 0)
        {
            health = 0;
            // Every state registers signalDeath except stateDead itself.
            stateMachine.transition(signalDeath);
        }

        // if we exceeded the max hp, cap the value
        else if (health > maxHealth)
        {
            health = maxHealth;
        }
    }

    // total defense which is applied to incoming damage
    public int getTotalDefense()
    {
        return shield + armor;
    }

    // shield setter
    public void setShield(int shieldValue)
    {
        shield = shieldValue;
    }

    // power scale in percent applied to projectile damage, raised while shielded
    public int getPowerScale()
    {
        int powerScale = 100;
        if (shielded)
        {
            powerScale = 120;
        }
        return powerScale;
    }

    // current combo count
    public int getCombo()
    {
        return comboCount;
    }

    // combo count setter, a full combo grants an item of weapon type 11
    public void setCombo(int comboValue)
    {
        // update the current combo
        comboCount = comboValue;

        // The combo triggers on the 11th hit, then resets to 0. The item count is capped at
        // defaultCount (3), and an unlimited supply stays unlimited.
        if (comboCount > 10)
        {
            // reset the combo counter and increment the item counts
            comboCount = 0;
            if (ammoCounts[weaponHowl] != unlimited) ammoCounts[weaponHowl] += 1;

            // cap the resource value
            if (ammoCounts[weaponHowl] > defaultCount)
            {
                ammoCounts[weaponHowl] = defaultCount;
            }
        }
    }

    // applies the given input to the aim angle
    public void setAimInput(int input)
    {
        // check if the user is currently aiming
        if (stateMachine.getState() == stateAim)
        {
            aimInput = input;
        }
    }

    // stop aiming entirely
    public void stopAiming()
    {
        aimInput = 0;
    }

    // starts charging up the current weapon for taking a shot, only available for
    // certain weapon types
    public void startCharge(int value)
    {
        // check if we have enough ammo to use the weapon or if the weapon has infinite
        // ammo
        if (ammoCounts[weaponType] > 0 || ammoCounts[weaponType] == unlimited)
        {
            // check if the player is still aiming
            State currentState = stateMachine.getState();
            switch (weaponType)
            {
            // these weapon types all fire projectiles, meaning only those use the charge
            // bar currently
            case weaponTinCan:
            case weaponCatapult:
            case weaponTurd:
            case weaponStinkBomb:
            case weaponTntBone:
                if (currentState == stateAim)
                {
                    // reset the charge state to the initial level
                    chargeAmount = 0;
                    chargeRate = value;
                    stateMachine.transition(signalCharge);
                }
                break;
            default:
                break;
            }
        }
    }

    // fire the current weapon at the aim angle
    public void fireWeapon()
    {
        // check if we have enough ammo to use the weapon or if the weapon has infinite
        // ammo
        if (ammoCounts[weaponType] > 0 || ammoCounts[weaponType] == unlimited)
        {
            switch (weaponType)
            {
            case weaponTinCan:
            case weaponCatapult:
            case weaponTurd:
            case weaponStinkBomb:
            case weaponTntBone:
                // projectile weapons only fire once they have been charged
                int type = weaponType;
                if (stateMachine.getState() == statePowerCharge)
                {
                    // build the rotating projectile animation from the projectile image
                    Image cannonBallImageSheet;
                    DirectGraphics pulseGraphics;
                    Image[] projectileImageArray;
                    long[] animationDelays;
                    int imageCount;
                    imageCount = Fighter.frameCounts[type];
                    cannonBallImageSheet = loadItemImage(Fighter.projectileFrameIndexes[type]);
                    projectileImageArray = new Image[imageCount];
                    animationDelays = new long[imageCount];

                    for (int i = 0; i < imageCount; i += 1)
                    {
                        projectileImageArray[i] = DirectUtils.createImage(spriteSize, spriteSize, 0);
                        pulseGraphics = DirectUtils.getDirectGraphics(projectileImageArray[i].getGraphics());
                        pulseGraphics.drawImage(cannonBallImageSheet, 0, 0, Graphics.TOP | Graphics.LEFT, 90 * i);
                        animationDelays[i] = Fighter.frameDelays[type];
                    }

                    Animation pulseAnimation;
                    int xmag, ymag, xmag2, ymag2, x, y;
                    pulseAnimation = new Animation(projectileImageArray, animationDelays);

                    // launch the projectile from in front of the fighter, with a speed scaled by
                    // the charge amount
                    if (aimAngle < 0)
                    {
                        // Trig table entries are fixed point scaled by 10000. Screen y grows
                        // downward, so a negative angle adds the sine term to aim below the
                        // fighter. The muzzle sits 15 units out from a point 10 above posY.
                        x = (15 * TrigTables.COS_TABLE[Math.abs(aimAngle)] / 10000) * facing + posX;
                        y = (15 * TrigTables.SIN_TABLE[Math.abs(aimAngle)] / 10000) + posY - 10;

                        // The launch speed is scaled by chargeAmount in percent. Integer division
                        // runs before the cosine factor is applied. For
                        // example, weapon 0 at full charge gives 11 * 100 / 100 = 11, and at
                        // charge 50 gives 5.
                        xmag = (Fighter.speedBase[type] * chargeAmount / 100) * facing
                                * TrigTables.COS_TABLE[Math.abs(aimAngle)] / 10000;
                        ymag = (Fighter.speedBase[type] * Math.abs(chargeAmount)) / 100
                                * TrigTables.SIN_TABLE[Math.abs(aimAngle)] / 10000;

                        new Missile(x, y, xmag, ymag, attackFrameCount,
                                Fighter.radiusBase[type], Fighter.falloffBase[type], Fighter.fuseBase[type],
                                Fighter.damageBase[type] * getPowerScale() / 100, 5,
                                pulseAnimation, type);
                    }
                    else
                    {
                        x = (15 * TrigTables.COS_TABLE[aimAngle] / 10000) * facing + posX;
                        // A positive angle subtracts the sine term, so it aims upward on screen.
                        y = -(15 * TrigTables.SIN_TABLE[aimAngle] / 10000) + posY - 10;
                        xmag2 = (Fighter.speedBase[type] * chargeAmount / 100) * facing
                                * TrigTables.COS_TABLE[aimAngle] / 10000;
                        ymag2 = -(Fighter.speedBase[type] * Math.abs(chargeAmount)) / 100
                                * TrigTables.SIN_TABLE[aimAngle] / 10000;

                        new Missile(x, y, xmag2, ymag2, attackFrameCount,
                                Fighter.radiusBase[type], Fighter.falloffBase[type], Fighter.fuseBase[type],
                                Fighter.damageBase[type] * getPowerScale() / 100, 5,
                                pulseAnimation, type);
                    }

                    // weapon 3 lets the fighter keep moving after the shot
                    if (weaponType == weaponTurd)
                    {
                        stateMachine.transition(signalRelease);
                        stateMachine.schedule(50L, signalDone);
                    }
                    else
                    {
                        stateMachine.transition(signalStrike);
                        stateMachine.transition(signalDone);
                    }

                    // consume a single ammo unless the weapon has infinite ammo
                    if (ammoCounts[type] != unlimited)
                    {
                        ammoCounts[type] -= 1;
                    }

                    // Reloading here clears weaponImage once the last round is spent, so render
                    // stops drawing the held weapon.
                    setWeapon(type);
                }
                break;

            // instant hit weapons, strike the nearest fighter along the aim line
            case weaponDesertDog:
            case weaponBark:
            {
                int aimX0, aimY0, aimX1, aimY1;
                Fighter target;
                if (aimAngle < 0)
                {
                    aimX0 = (15 * TrigTables.COS_TABLE[Math.abs(aimAngle)] / 10000) * facing + posX;
                    aimY0 = (15 * TrigTables.SIN_TABLE[Math.abs(aimAngle)] / 10000) + posY - 10;
                    // The aim line runs from 15 to 15 + speedBase units out. That is 75 units for
                    // weapon 2 and 45 for weapon 10.
                    aimX1 = ((15 + speedBase[weaponType]) * TrigTables.COS_TABLE[Math.abs(aimAngle)] / 10000) * facing
                            + posX;
                    aimY1 = ((15 + speedBase[weaponType]) * TrigTables.SIN_TABLE[Math.abs(aimAngle)] / 10000)
                            + posY - 10;
                }
                else
                {
                    aimX0 = (15 * TrigTables.COS_TABLE[aimAngle] / 10000) * facing + posX;
                    aimY0 = -(15 * TrigTables.SIN_TABLE[aimAngle] / 10000) + posY - 10;
                    aimX1 = ((15 + speedBase[weaponType]) * TrigTables.COS_TABLE[aimAngle] / 10000) * facing
                            + posX;
                    aimY1 = -((15 + speedBase[weaponType]) * TrigTables.SIN_TABLE[aimAngle] / 10000) + posY
                            - 10;
                }

                // check if there is a target along the line, otherwise just explode at the
                // end point
                target = findTarget(aimX0, aimY0, aimX1, aimY1, radiusBase[weaponType]);
                if (target != null)
                {
                    // push the target away from the fighter
                    if (target.getPosX() > this.getPosX())
                        target.setVelX(2);
                    else if (target.getPosX() < this.getPosX())
                        target.setVelX(-2);

                    // give them an upward shove based on the damage of the weapon
                    target.setVelY(-damageBase[weaponType] / 5);

                    target.takeDamage(damageBase[weaponType]);
                    new Explosion(target.getPosX(), target.getPosY() - 10);

                    // trigger a collision response with no collision partner
                    target.onCollide(null, target.getPosX(), target.getPosY());
                }
                else
                {
                    // build an explosion at the end of the aim line
                    new Explosion(aimX1, aimY1);
                }

                // consume a single round unless the weapon has infinite ammo
                if (ammoCounts[weaponType] != unlimited) ammoCounts[weaponType] -= 1;

                stateMachine.transition(signalStrike);
                stateMachine.transition(signalDone);
                break;
            }
            default:
                break;
            }
        }
    }

    // jump in the given direction
    public void startMove(int direction)
    {
        if (stateMachine.getState() == stateAim || stateMachine.getState() == stateAimMove)
        {
            stateMachine.transition(signalTurn);

            facing = direction;
            // That is 4 units sideways in the facing direction and 10 upward. signalTurn leads to
            // stateRecoil from aim, or stateFall from aim-move.
            velX = 8 * facing / 2;
            velY = -10;

            // isSettled returns this flag, so clearing it marks the fighter as in motion.
            settled = false;
        }
    }

    // applies the given input value to the walking state
    public void setMoveInput(int input)
    {
        if (stateMachine.getState() == stateAim || stateMachine.getState() == stateAimMove
                || stateMachine.getState() == stateMoving)
        {
            // signalFire goes from stateAim to stateMoving, or from stateAimMove to stateSwing.
            // stateMoving registers no signalFire, so it stays put.
            stateMachine.transition(signalFire);
            // An input of 0 keeps the previous facing.
            if (input < 0)
            {
                facing = -1;
            }
            else if (input > 0)
            {
                facing = dirForward;
            }
            moveInput = input;

            settled = false;
        }
    }

    // load the aiming animation that fits the current weapon type
    public void refreshAnimation(int newWeaponType)
    {
        int runStart;
        int runCount;
        int specialStart;
        int specialCount;
        int tough_guyStart;
        int tough_guyCount;

        runStart = 6;
        runCount = 1;
        specialStart = 9;
        specialCount = 2;
        tough_guyStart = 11;
        tough_guyCount = 2;
        // The switch reads the weaponType field. setWeapon assigns that field before calling here.
        switch (weaponType)
        {
        case weaponTinCan:
        case weaponTurd:
        case weaponStinkBomb:
        case weaponTntBone:
        case weaponDogBiscuit:
        case weaponDogBuilder:
        case weaponCyberShades:
        case weaponTelePotter:
            animation = buildDogAnimation(runStart, runCount, side, shielded);
            break;
        case weaponCatapult:
        case weaponDesertDog:
            animation = buildDogAnimation(runStart, runCount, side, shielded);
            break;
        case weaponBark:
            animation = buildDogAnimation(specialStart, specialCount, side, shielded);
            break;
        case weaponHowl:
            animation = buildDogAnimation(tough_guyStart, tough_guyCount, side, shielded);
            break;
        // Types 12 and above keep whatever animation is loaded.
        default:
            break;
        }
    }

    public void setWeapon(int value)
    {
        weaponType = value;
        weaponImage = null;

        // update the animation to be the one corresponding to the current item
        refreshAnimation(weaponType);

        // load the held weapon image, if we have ammo or that weapon type has infinite
        // ammo
        if (ammoCounts[weaponType] > 0 || ammoCounts[weaponType] == unlimited)
        {
            switch (weaponType)
            {
            case weaponTinCan:
            case weaponTurd:
            case weaponStinkBomb:
            case weaponTntBone:
            case weaponDogBiscuit:
            case weaponDogBuilder:
            case weaponCyberShades:
            case weaponTelePotter:
                weaponImage = loadItemImage(itemFrameIndexes[value]);
                break;
            case weaponCatapult:
            case weaponDesertDog:
                // these weapons have a different image for each aiming angle range
                int angleImageOffset = 0;
                if (aimAngle > 45)
                {
                    // up
                    angleImageOffset = 0;
                }
                else if (aimAngle < -45)
                {
                    angleImageOffset = 2;
                }
                else
                {
                    // horizontal
                    angleImageOffset = 1;
                }
                weaponImage = loadItemImage(itemFrameIndexes[weaponType] + angleImageOffset);
                break;
            default:
                break;
            }
        }
    }

    public void useSkill()
    {
        // check if we have enough ammo to use the weapon or if the weapon has infinite
        // ammo
        if (ammoCounts[weaponType] > 0 || ammoCounts[weaponType] == unlimited)
        {
            switch (weaponType)
            {
            case weaponTinCan:
            case weaponCatapult:
            case weaponDesertDog:
            case weaponTurd:
            case weaponStinkBomb:
            case weaponTntBone:
                fireWeapon();
                break;
            case weaponDogBiscuit:
            {
                // restore 60 health
                int moreHealth = getHealth() + 60;
                setHealth(moreHealth);
                if (ammoCounts[weaponType] != unlimited) ammoCounts[weaponType] -= 1;
                setWeapon(weaponType);

                stateMachine.transition(signalStrike);
                stateMachine.schedule(50L, signalDone);

                // show the item image rising above the fighter
                flashFrames = 0;
                Image[] pickupImages = new Image[] { loadItemImage(itemFrameIndexes[12]), };
                effectAnim = new Animation(pickupImages, new long[] { 40 });
                break;
            }
            case weaponDogBuilder:
                // grant 20 armor if the fighter has none
                if (armor <= 0)
                {
                    armor = 20;
                    if (ammoCounts[weaponType] != unlimited) ammoCounts[weaponType] -= 1;
                    setWeapon(weaponType);
                    stateMachine.transition(signalStrike);
                    stateMachine.schedule(50L, signalDone);

                    // show the item image rising above the fighter
                    flashFrames = 0;
                    Image[] pickupImages = new Image[] { loadItemImage(itemFrameIndexes[13]), };
                    effectAnim = new Animation(pickupImages, new long[] { 40 });
                }
                break;
            case weaponCyberShades:
                // raises the power scale and marks the dog frames
                shielded = true;
                if (ammoCounts[weaponType] != unlimited) ammoCounts[weaponType] -= 1;
                setWeapon(weaponType);
                break;
            case weaponTelePotter:
            {
                // start the projectile animation at the fighter position
                Image[] item9Images = new Image[] { loadItemImage(itemFrameIndexes[weaponTelePotter] + 1),
                        loadItemImage(itemFrameIndexes[weaponTelePotter] + 2), };
                projectileAnim = new Animation(item9Images, new long[] { 80, 80 });
                // Only the position is set here. teleportToProjectile later moves the fighter to
                // wherever projX and projY end up.
                projX = posX;
                projY = posY;
                break;
            }
            case weaponBark:
            {
                setWeapon(weaponType);
                flashFrames = 0;
                Image[] item10Images = new Image[] { loadItemImage(itemFrameIndexes[weaponBark]),
                        loadItemImage(itemFrameIndexes[weaponBark] + 1), };
                effectAnim = new Animation(item10Images, new long[] { 40, 40 });
                fireWeapon();
                break;
            }
            case weaponHowl:
            {
                if (ammoCounts[weaponType] != unlimited) ammoCounts[weaponType] -= 1;
                setWeapon(weaponType);

                flashFrames = 0;
                Image[] images = new Image[] { loadItemImage(itemFrameIndexes[weaponHowl]),
                        loadItemImage(itemFrameIndexes[weaponHowl] + 1), };
                effectAnim = new Animation(images, new long[] { 40, 40 });

                // stun each fighter of the other side
                for (Enumeration fighters = World.fighters.elements(); fighters.hasMoreElements();)
                {
                    Fighter currentFighter = (Fighter) fighters.nextElement();
                    if (side != currentFighter.side)
                    {
                        currentFighter.stunTimer = 3;
                    }
                }

                // The turn ends only once the stun is set, since the game loop may hand it on at
                // once.
                stateMachine.transition(signalStrike);
                stateMachine.transition(signalDone);
                break;
            }
            default:
                break;
            }
        }
    }

    // stop moving while on the ground
    public void stopMoving()
    {
        State currentState = stateMachine.getState();
        if (currentState == stateMoving || currentState == stateSwing)
        {
            stateMachine.transition(signalStop);
            moveInput = 0;
            settled = true;
        }
    }

    // draws the fighter, its held weapon, the aim cursor and any effects
    public void render(Graphics g)
    {
        int aimRadius = 20;
        int aimLight = 2;

        // transforms of the hand image for each weapon, -1 if no hand is drawn
        int[] angleTransformArray = new int[] { 0, DirectGraphics.FLIP_VERTICAL,
                DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL, 0, 0, 0, 0, 0, 0, 0, invalidIndex, invalidIndex };
        boolean[] aimGlowArray = new boolean[] { true, true, true, true, true, true, false, false, false, false, true,
                false };

        // offsets to apply for each of the weapons in the relative item array
        int[][] itemDrawOffsets = new int[][]
        { { -6, -12 }, { 0, -10 }, { 0, -5 }, { -6, -12 }, { -6, -12 }, { -6, -12 }, { -6, -12 }, { -6, -12 },
                { -4, -7 }, { -6, -12 }, { -6, -12 }, { -6, -12 } };

        // background color of the health box
        int healthBoxColor = 0xff1f54b2;

        Image fishImage;
        DirectGraphics handGraphics;
        int tempx, tempy;
        State currentState;

        currentState = stateMachine.getState();
        fishImage = animation.getFrame();

        // flip the dog horizontally based on the current facing direction
        if (fishImage != null)
        {
            if (facing == dirForward)
            {
                g.drawImage(fishImage, posX, posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else
            {
                handGraphics = DirectUtils.getDirectGraphics(g);
                handGraphics.drawImage(fishImage, posX, posY, Graphics.BOTTOM | Graphics.HCENTER,
                        DirectGraphics.FLIP_HORIZONTAL);
            }
        }

        // draw the held weapon and the aim cursor while aiming or charging
        if (currentState == stateAim || currentState == statePowerCharge)
        {
            if (weaponImage != null)
            {
                if (facing == dirForward)
                {
                    g.drawImage(weaponImage, posX + itemDrawOffsets[weaponType][0],
                            posY + itemDrawOffsets[weaponType][1], Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                {
                    // When facing backward, the x offset is mirrored together with the image.
                    DirectUtils.getDirectGraphics(g).drawImage(weaponImage, posX - itemDrawOffsets[weaponType][0],
                            posY + itemDrawOffsets[weaponType][1], Graphics.HCENTER | Graphics.VCENTER,
                            DirectGraphics.FLIP_HORIZONTAL);
                }
            }

            // draw the crosshair at the position where the fighter is aiming
            if (aimGlowArray[weaponType])
            {
                tempx = posX + facing * (aimRadius * TrigTables.COS_TABLE[Math.abs(aimAngle)] / 10000);
                if (aimAngle < 0)
                {
                    tempy = (posY - 7 + TrigTables.SIN_TABLE[Math.abs(aimAngle)] * aimRadius / 10000);
                }
                else
                {
                    tempy = (posY - 7 + -TrigTables.SIN_TABLE[aimAngle] * aimRadius / 10000);
                }
                g.setColor(0xffff0000);
                g.drawArc(tempx - aimLight, tempy - aimLight, aimLight * 2, aimLight * 2, 0, 360);
                g.drawArc(tempx - aimLight - 2, tempy - aimLight - 2, aimLight * 2 + 4, aimLight * 2 + 4, 0, 360);
                g.drawLine(tempx - aimLight - 3, tempy, tempx + aimLight + 3, tempy);
                g.drawLine(tempx, tempy - aimLight - 3, tempx, tempy + aimLight + 3);
            }
        }

        // An invalidIndex entry means this weapon draws no hand frame.
        if (angleTransformArray[weaponType] == invalidIndex)
        {
            // this weapon has no hand image
        }
        else
        {
            if (currentState == stateStunned)
            {
                handGraphics = DirectUtils.getDirectGraphics(g);

                if (facing == dirForward)
                {
                    // While stunned, the hand flips opposite to the aiming pose: XOR toggles
                    // FLIP_HORIZONTAL on top of the weapon transform.
                    handGraphics.drawImage(dogFrames[side], posX + handOffsetX, posY + handOffsetY,
                            Graphics.HCENTER | Graphics.VCENTER,
                            DirectGraphics.FLIP_HORIZONTAL ^ angleTransformArray[weaponType]);
                }
                else
                {
                    handGraphics.drawImage(dogFrames[side], posX - handOffsetX, posY + handOffsetY,
                            Graphics.HCENTER | Graphics.VCENTER, 0);
                }
            }
            else if (currentState == statePowerCharge || currentState == stateAim || currentState == stateAimMove)
            {
                handGraphics = DirectUtils.getDirectGraphics(g);

                if (facing == dirForward)
                {
                    handGraphics.drawImage(dogFrames[side], posX + handOffsetX, posY + handOffsetY,
                            Graphics.HCENTER | Graphics.VCENTER, angleTransformArray[weaponType]);
                }
                else
                {
                    handGraphics.drawImage(dogFrames[side], posX - handOffsetX, posY + handOffsetY,
                            Graphics.HCENTER | Graphics.VCENTER,
                            DirectGraphics.FLIP_HORIZONTAL ^ angleTransformArray[weaponType]);
                }
            }
        }

        // draw the charge bar while charging
        if (currentState == statePowerCharge)
        {
            // draw the charge bar with 4px height and a length of 20px
            int chargeTotalHeight = 4;
            int chargeTotalWidth = 20;
            // The bar grows 1 pixel per 5 percent: 50 gives 10 pixels and 100 fills all 20.
            int chargeWidth = (chargeTotalWidth * chargeAmount) / 100;
            g.setColor(0xffff0044);
            g.fillRect(posX - 10, posY, chargeWidth, chargeTotalHeight);
            g.setColor(0xff000000);
            g.drawRect(posX - 10, posY, chargeTotalWidth, chargeTotalHeight);
        }

        // show the poison image as an effect while poisoned
        if (poisonDamage != 0 && effectAnim == null)
        {
            flashFrames = 20;
            Image[] pickupImages = new Image[] { poisonImage, };
            effectAnim = new Animation(pickupImages, new long[] { 40 });
        }

        // draw the effect animation above the fighter
        if (effectAnim != null)
        {
            // posY - flashFrames makes the effect climb as tick raises flashFrames.
            g.drawImage(effectAnim.getFrame(), posX, posY - flashFrames, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // draw the projectile animation at its own position
        if (projectileAnim != null)
        {
            g.drawImage(projectileAnim.getFrame(), projX, projY, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // show the health value above fighters of side 1
        if (side == 1 && health > 0)
        {
            Font marioFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            String spriteCharStr = String.valueOf(health);
            g.setFont(marioFont);
            g.setColor(healthBoxColor);
            // The box is 1 pixel wider than the text on each side, centred on posX and placed
            // above the sprite.
            g.fillRect(posX - marioFont.stringWidth(spriteCharStr) / 2 - 1,
                    posY - spriteSize - marioFont.getHeight() - 1,
                    marioFont.stringWidth(spriteCharStr) + 2, marioFont.getHeight() + 2);
            g.setColor(0xffffffff);
            g.drawRect(posX - marioFont.stringWidth(spriteCharStr) / 2 - 1,
                    posY - spriteSize - marioFont.getHeight() - 1,
                    marioFont.stringWidth(spriteCharStr) + 2, marioFont.getHeight() + 2);
            g.setColor(0xffffffff);
            g.drawString(spriteCharStr, posX + 1, posY - spriteSize, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // x getters and setters
    public int getPosX()
    {
        return posX;
    }

    public void setPosX(int posX)
    {
        this.posX = posX;
    }

    // y getters and setters
    public int getPosY()
    {
        return posY;
    }

    public void setPosY(int posY)
    {
        this.posY = posY;
    }

    // xv getters and setters
    public int getVelX()
    {
        return velX;
    }

    public void setVelX(int velX)
    {
        this.velX = velX;
        settled = false;
    }

    // yv getters and setters
    public int getVelY()
    {
        return velY;
    }

    public void setVelY(int velY)
    {
        this.velY = velY;
        settled = false;
    }

    // projectile x getters and setters
    public int getProjX()
    {
        return projX;
    }

    public void setProjX(int projX)
    {
        this.projX = projX;
    }

    // projectile y getters and setters
    public int getProjY()
    {
        return projY;
    }

    public void setProjY(int projY)
    {
        this.projY = projY;
    }

    // projectile xv getters and setters
    public int getProjVelX()
    {
        return projVelX;
    }

    public void setProjVelX(int projXv)
    {
        this.projVelX = projXv;
    }

    // projectile yv getters and setters
    public int getProjVelY()
    {
        return projVelY;
    }

    public void setProjVelY(int projYv)
    {
        this.projVelY = projYv;
    }

    // move to the new position based on the velocity and the gravity
    public void move(long delta)
    {
        // Compound assignment narrows the long product back to int. With velY starting at -10 and
        // delta 1, gravity brings upward motion to zero after 5 ticks.
        posX += velX * delta;
        posY += velY * delta;

        // gravity of 2 units per tick
        velY += 2L * delta;
    }

    // advance the state machine, the animations and the movement
    public void tick(long delta)
    {
        int[] collisionData;
        int[] collisionX;
        int[] collisionY;
        JaggedPath path;
        int currentDistance;
        int deltaMetersMoved;
        int oldAngleIndex;
        int currentAngleIndex;

        collisionX = new int[World.sprites.size()];
        collisionY = new int[World.sprites.size()];
        collisionData = new int[] { 0, 0 };
        stateMachine.advance(delta);
        State currentState = stateMachine.getState();

        // the effect animation rises and disappears after a while
        if (effectAnim != null)
        {
            // The effect rises 2 units per delta and is dropped above 25. Starting at 0 with delta
            // 1, it lasts 13 ticks. The poison image starts at 20 and lasts only 3.
            flashFrames += 2L * delta;
            if (flashFrames > 25)
            {
                effectAnim = null;
                flashFrames = 0;
            }
            else
            {
                effectAnim.advance(delta);
            }
        }

        if (projectileAnim != null)
        {
            // advance the projectile position by its velocity
            int oldProjX = projX;
            int oldProjY = projY;
            projX += projVelX * delta;
            projY += projVelY * delta;

            // stop the projectile at the first collision along its motion
            Movable collision = findTarget(oldProjX, oldProjY, projX, projY, collisionData);
            if (collision != null)
            {
                projX = collisionData[0];
                projY = collisionData[1];
            }

            // keep the projectile inside the map bounds
            if (projY < 10)
            {
                projY = 10;
            }
            if (projY >= (World.getTileHeight() + 10))
            {
                projY = (World.getTileHeight() + 10) - 1;
            }
            if (projX >= World.getTileWidth())
            {
                projX = World.getTileWidth() - 1;
            }
            if (projX <= 0)
            {
                projX = 0;
            }

            projectileAnim.advance(delta);
        }

        // walk along the paths while moving
        if (currentState == stateMoving || currentState == stateSwing)
        {
            animation.advance(delta);

            // A zero step returns at once, which ends this tick.
            int xDist = (moveInput * (int) delta);

            if (xDist == 0)
            {
                return;
            }
            else
            {
                int maxTotalDistance = 0;
                int relativeIndex = 0;

                for (Enumeration paths = World.sprites.elements(); paths.hasMoreElements();)
                {
                    // advance along every path the fighter stands on
                    path = (JaggedPath) paths.nextElement();
                    currentDistance = path.distanceOf(posX, posY);

                    // NO_VALUE is treated as "the fighter is not on this path", and such paths are
                    // skipped. Only matching paths fill collisionX and collisionY, so
                    // relativeIndex never exceeds the path count the arrays were sized to.
                    if (currentDistance != JaggedPath.NO_VALUE)
                    {
                        path.pointAtDistance(currentDistance + xDist, collisionData);
                        collisionX[relativeIndex] = collisionData[0];
                        collisionY[relativeIndex] = collisionData[1];
                        relativeIndex += 1;
                    }
                }

                // pick the destination among the traced points
                for (int i = 0; i < relativeIndex; i++)
                {
                    deltaMetersMoved = Math.abs(posX - collisionX[i]) + Math.abs(posY - collisionY[i]);
                    // The first traced point is always taken. posX and posY change inside this
                    // loop, so each later point is measured from the position already chosen
                    // rather than from where the fighter started.
                    if (i == 0 || maxTotalDistance > deltaMetersMoved)
                    {
                        posX = collisionX[i];
                        posY = collisionY[i];
                        maxTotalDistance = Math.abs(posX - collisionX[i]) + Math.abs(posY - collisionY[i]);
                    }
                }
            }
        }

        // adjust the aim angle while aiming
        else if (currentState == stateAim || currentState == stateAimMove)
        {
            if (aimInput == 0)
            {
                return;
            }
            else
            {
                if (aimAngle > 45)
                {
                    // up
                    oldAngleIndex = 0;
                }
                else if (aimAngle < -45)
                {
                    oldAngleIndex = 2;
                }
                else
                {
                    // horizontal
                    oldAngleIndex = 1;
                }

                // aimInput is degrees per unit of delta, for example 3 * 2 moves the aim 6
                // degrees. The clamp below keeps Math.abs(aimAngle) within 0..90, which is the
                // range used to index the trig tables.
                aimAngle = (int) (aimAngle + aimInput * delta);

                // respect the clamp bounds
                if (aimAngle < -90)
                {
                    aimAngle = -90;
                }
                if (aimAngle > 90)
                {
                    aimAngle = 90;
                }

                // update the weapon image when the angle crosses a 45 degree boundary
                if (aimAngle > 45)
                {
                    // up
                    currentAngleIndex = 0;
                }
                else if (aimAngle < -45)
                {
                    currentAngleIndex = 2;
                }
                else
                {
                    // horizontal
                    currentAngleIndex = 1;
                }
                // The weapon image is reloaded only when the angle crosses from one band into
                // another. The bands must match the ones in setWeapon: above 45 is 0, below -45 is
                // 2, and everything else is 1.
                if (oldAngleIndex == currentAngleIndex)
                {
                    return;
                }
                switch (weaponType)
                {
                case weaponCatapult:
                case weaponDesertDog:
                    weaponImage = loadItemImage(itemFrameIndexes[weaponType] + currentAngleIndex);
                    break;
                default:
                    break;
                }
            }
        }

        // charge up the weapon
        else if (currentState == statePowerCharge)
        {
            // Charge is a percentage capped at 100. For example, a chargeRate of 5 fills it in 20
            // ticks at delta 1.
            chargeAmount += (chargeRate * delta);

            if (chargeAmount > 100)
            {
                chargeAmount = 100;
            }
        }

        // the idle animation only runs while the fighter is not stunned
        else if (currentState == stateIdle)
        {
            if (stunTimer == 0)
            {
                animation.advance(delta);
            }
        }
    }

    // find the nearest other fighter within the given range of the segment, or null if
    // a path blocks the segment
    public Fighter findTarget(int aimStartX, int aimStartY, int aimEndX, int aimEndY, int targetRange)
    {
        int[] collisionData = { 0, 0 };
        for (Enumeration paths = World.sprites.elements(); paths.hasMoreElements();)
        {
            // Any path crossing the segment cancels the hit, even if a fighter stands in front of
            // the wall.
            if (((JaggedPath) paths.nextElement()).intersectSegment(aimStartX, aimStartY, aimEndX, aimEndY, collisionData))
            {
                // we hit a wall, abort the blast
                return null;
            }
        }

        Fighter nearestFighter = null;
        // -1 means that no candidate has been found yet.
        int nearestDistance = -1;
        for (Enumeration fighters = World.fighters.elements(); fighters.hasMoreElements();)
        {
            Fighter currentFighter = (Fighter) fighters.nextElement();
            if (currentFighter != this)
            {
                // compare the fighter to the line segment we traced
                int currentDistance = TrigTables.pointSegmentDistance(aimStartX, aimStartY, aimEndX, aimEndY,
                        currentFighter.getPosX(), currentFighter.getPosY() - 10);

                if (currentDistance <= targetRange + 10)
                {
                    // grab the distance from the aim position to the fighter
                    currentDistance = Math.abs(aimStartX - currentFighter.getPosX())
                            + Math.abs(aimStartY - (currentFighter.getPosY() - 10));

                    if (nearestDistance < 0 || nearestDistance > currentDistance)
                    {
                        nearestFighter = currentFighter;
                        nearestDistance = currentDistance;
                    }
                }
            }
        }

        // found the nearest or null if no matching fighters were found
        return nearestFighter;
    }

    // find the first projectile near the segment or the first path crossing it, writing
    // the contact point into collisionData
    public Movable findTarget(int aimStartX, int aimStartY, int aimEndX, int aimEndY, int[] collisionData)
    {
        // Projectiles take priority over paths. The first one within 15 units in enumeration order
        // is returned, not the nearest. The contact point is the projectile position.
        for (Enumeration projectiles = Missile.projectiles.elements(); projectiles.hasMoreElements();)
        {
            Missile projectile = (Missile) projectiles.nextElement();

            int currentDistance = TrigTables.pointSegmentDistance(aimStartX, aimStartY, aimEndX, aimEndY,
                    projectile.getPosX(), projectile.getPosY());

            if (currentDistance <= 15)
            {
                collisionData[0] = projectile.getPosX();
                collisionData[1] = projectile.getPosY();
                return projectile;
            }
        }

        Movable collision = null;
        for (Enumeration paths = World.sprites.elements(); paths.hasMoreElements();)
        {
            JaggedPath nextPath = (JaggedPath) paths.nextElement();
            // Only the first path in enumeration order that crosses the segment counts.
            // intersectSegment writes the contact point into collisionData.
            if (nextPath.intersectSegment(aimStartX, aimStartY, aimEndX, aimEndY, collisionData))
            {
                collision = nextPath;
                break;
            }
        }
        return collision;
    }

    // kills the fighter once it has fallen below the ground
    public void remove()
    {
        // Falling more than 10 units below the ground kills the fighter through setHealth.
        if (posY > World.getTileHeight() + 10)
        {
            setHealth(0);
            settled = true;
        }
    }

    // respond to an incoming collision with another object on the map
    public void onCollide(Movable other, int collisionX, int collisionY)
    {
        // enter the hit state and schedule a transition back to the idle state
        stateMachine.transition(signalHit);
        stateMachine.schedule(50L, signalDone);
    }

    // bounce off the collision point with a damped velocity
    public void bounce(Movable other, int collisionX, int collisionY)
    {
        // Bounce damping uses integer division, which truncates toward zero. An incoming velY of 4
        // to 7 becomes -1, and the next check turns that into 0, so small bounces stop instead of
        // jittering forever.
        posX = collisionX;
        posY = collisionY;
        velX = -velX / 4;
        velY = -velY / 4;
        if (velY == -1)
        {
            velY = 0;
        }

        // land once the fighter has come to rest on one of the paths
        if (velX == 0 && velY == 0 && moveInput == 0)
        {
            for (Enumeration paths = World.sprites.elements(); paths.hasMoreElements();)
            {
                if (((JaggedPath) paths.nextElement()) == other)
                {
                    stateMachine.transition(signalLand);
                    settled = true;
                    break;
                }
            }
        }
    }

    // load the animation for the state that was entered
    public void onAction(State newState)
    {
        int idleIndex;
        int idleFrameCount;
        int fallIndex;
        int fallFrameCount;
        int walkIndex;
        int walkCount;
        int deadIndex;
        int deadCount;

        idleIndex = 0;
        idleFrameCount = 2;
        fallIndex = 2;
        fallFrameCount = 4;
        walkIndex = 7;
        walkCount = 1;
        deadIndex = 8;
        deadCount = 1;

        // Dog sheet frames: idle 0-1, fall 2-5, run 6, walk 7, dead 8, special 9-10, tough guy
        // 11-12, and the hand at 13. Moving and swing reuse the fall frames.
        if (newState == stateIdle)
        {
            animation = buildDogAnimation(idleIndex, idleFrameCount, side, shielded);
            settled = true;
        }
        else if (newState == stateRecoil || newState == stateFall)
        {
            animation = buildDogAnimation(fallIndex, fallFrameCount, side, shielded);
        }
        else if (newState == stateMoving || newState == stateSwing)
        {
            animation = buildDogAnimation(fallIndex, fallFrameCount, side, shielded);
        }
        else if (newState == stateWalk)
        {
            animation = buildDogAnimation(walkIndex, walkCount, side, shielded);
        }
        else if (newState == stateAim || newState == stateAimMove)
        {
            // the aiming animation depends on the weapon type
            refreshAnimation(weaponType);
        }
        else if (newState == stateDead)
        {
            animation = buildDogAnimation(deadIndex, deadCount, side, shielded);
            settled = true;
        }

        // the stunned and charge states keep the current animation
        else if (newState == stateStunned)
        {
        }
        else if (newState == statePowerCharge)
        {
        }
    }

    public void onCancel(State lastState)
    {
    }

    // move the fighter to the projectile position and end the action
    public void teleportToProjectile()
    {
        posX = projX;
        posY = projY;
        projectileAnim = null;
        settled = false;

        stateMachine.transition(signalStrike);
        stateMachine.transition(signalDone);
    }

    /**
     * This returns settled. It is true after entering idle or dead, stopping, landing or
     * falling below the map, and false after jumps, walking or velocity changes.
     */
    public boolean isSettled()
    {
        return settled;
    }

    public boolean isDead()
    {
        return stateMachine.getState() == stateDead;
    }

    // static block which sets up the state machine and loads the hand and poison images
    static
    {
        // The transition table. Aim is the hub: it leads to moving, recoil, charge, stunned,
        // aim-move, or back to idle. signalDone returns every state except idle to stateIdle.
        stateIdle.addTransition(signalHit, stateWalk);
        stateIdle.addTransition(signalRest, stateAim);
        stateIdle.addTransition(signalDeath, stateDead);

        stateRecoil.addTransition(signalLand, stateAim);
        stateRecoil.addTransition(signalDeath, stateDead);
        stateRecoil.addTransition(signalDone, stateIdle);

        stateMoving.addTransition(signalHit, stateWalk);
        stateMoving.addTransition(signalStop, stateAim);
        stateMoving.addTransition(signalDeath, stateDead);
        stateMoving.addTransition(signalDone, stateIdle);

        stateWalk.addTransition(signalLand, stateIdle);
        stateWalk.addTransition(signalRest, stateAim);
        stateWalk.addTransition(signalDeath, stateDead);
        stateWalk.addTransition(signalDone, stateIdle);

        stateAim.addTransition(signalFire, stateMoving);
        stateAim.addTransition(signalTurn, stateRecoil);
        stateAim.addTransition(signalCharge, statePowerCharge);
        stateAim.addTransition(signalStrike, stateStunned);
        stateAim.addTransition(signalDeath, stateDead);
        stateAim.addTransition(signalRelease, stateAimMove);
        stateAim.addTransition(signalDone, stateIdle);

        statePowerCharge.addTransition(signalStrike, stateStunned);
        statePowerCharge.addTransition(signalRelease, stateAimMove);
        statePowerCharge.addTransition(signalDeath, stateDead);
        statePowerCharge.addTransition(signalDone, stateIdle);

        stateStunned.addTransition(signalHit, stateWalk);
        stateStunned.addTransition(signalDeath, stateDead);
        stateStunned.addTransition(signalDone, stateIdle);

        stateAimMove.addTransition(signalFire, stateSwing);
        stateAimMove.addTransition(signalTurn, stateFall);
        stateAimMove.addTransition(signalDeath, stateDead);
        stateAimMove.addTransition(signalDone, stateIdle);

        stateSwing.addTransition(signalStop, stateAimMove);
        stateSwing.addTransition(signalHit, stateWalk);
        stateSwing.addTransition(signalDeath, stateDead);
        stateSwing.addTransition(signalDone, stateIdle);

        stateFall.addTransition(signalLand, stateAimMove);
        stateFall.addTransition(signalDeath, stateDead);
        stateFall.addTransition(signalDone, stateIdle);

        try
        {
            // cut the hand frame out of the dog sheet of each side
            int moveIndex = 13;
            dogFrames = new Image[2];
            for (int i = 0; i < 2; i++)
            {
                Image dogSheetImage = Image.createImage(dogImagePaths[i]);
                dogFrames[i] = DirectUtils.createImage(spriteSize, spriteSize, 0);
                Graphics handGraphics = dogFrames[i].getGraphics();
                handGraphics.translate(-moveIndex * spriteSize, 0);
                handGraphics.drawImage(dogSheetImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            // load the poison image from the item image offset
            poisonImage = loadItemImage(itemFrameIndexes[weaponStinkBomb]);
        }
        catch (IOException e)
        {
            System.out.println("unable to load hand image");
        }
    }
}
