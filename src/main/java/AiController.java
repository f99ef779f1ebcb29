import java.util.Enumeration;

/**
 * This class implements the A.I. Behavior
 */
 
public class AiController implements SelectionListener {
	// Ai states
	private static State analyzeState = new State(); // for analyzing best strategy
	private static State moveState = new State();    // for moving in best position
	private static State aimState = new State();     // for aiming at target
	private static State storeState = new State();   // for loading gun
	private static State fireState = new State();    // for firing gun at the target
	
	// transitions between states
	
	private static Object analyzeDoneEvent = new Object();
	private static Object moveDoneEvent = new Object();
	private static Object aimDoneEvent = new Object();
	private static Object storeDoneEvent = new Object();
	private static Object fireDoneEvent = new Object();

	static {
		analyzeState.addTransition(AiController.analyzeDoneEvent, moveState);
		moveState.addTransition(AiController.moveDoneEvent, aimState);
		moveState.addTransition(AiController.storeDoneEvent, fireState);
		aimState.addTransition(AiController.aimDoneEvent, storeState);
		aimState.addTransition(AiController.storeDoneEvent, fireState);
		storeState.addTransition(AiController.storeDoneEvent, fireState);
		fireState.addTransition(AiController.fireDoneEvent, analyzeState);
	}

	private StateMachine stateMachine;
	private int targetX;
	private int targetY;
	private int aimAngle;
	private int power;
	private Fighter owner;
	private int plan;

	public AiController (Fighter actor) {
		owner = actor;
		// The states are static and shared, but each controller has its own machine and position
		// within it.
		stateMachine = new StateMachine();
		stateMachine.setListener(this);
		stateMachine.setState(analyzeState);
	}
	
	public void update () {
		int[] intersectPtr = { 0, 0 };
		State gameState = stateMachine.getState();
		Fighter player = World.player;
		if (gameState == analyzeState) {
			// analyze the best spot to move
			System.out.println("analyze state");
			targetX = owner.getPosX();
			targetY = owner.getPosY();
			// Only the first path holding the owner is used, because of the break. If no path
			// holds it, the target stays at the owner's own spot.
			for (Enumeration e = World.sprites.elements(); e.hasMoreElements(); ) {
				JaggedPath path = (JaggedPath)e.nextElement();
				// NO_VALUE means the point is not on this path
				if (path.distanceOf(owner.getPosX(), owner.getPosY()) == JaggedPath.NO_VALUE)
					continue;
				if (path.distanceOf(player.getPosX(), player.getPosY()) != JaggedPath.NO_VALUE) {
					// same terrain
					System.out.println("same terrain");
					// On the player's path, the owner heads for the path's midpoint. Otherwise it
					// goes 20 units in from the start or the end, clamped to the path length.
					path.pointAtDistance(path.totalLength()/2, intersectPtr);
					targetX = intersectPtr[0];
					targetY = intersectPtr[1];
				}
				else {
					// not same path
					System.out.println("different terrain");
					int len = path.totalLength();
					if (owner.getPosX() > player.getPosX()) {
						System.out.println("move more left");
						// same path, but on the left
						int dist = 20;
						if (dist > len) dist = len;
						path.pointAtDistance(dist, intersectPtr);
						targetX = intersectPtr[0];
						targetY = intersectPtr[1];
					}
					else {
						System.out.println("move more right");
						int dist = len-20;
						if (dist < 0) dist = 0;
						path.pointAtDistance(dist, intersectPtr);
						targetX = intersectPtr[0];
						targetY = intersectPtr[1];						
					}
				}
				
				break;
			}

			// check if it will use one of its skills
			plan = Fighter.weaponCatapult;
			if (owner.getHealth() <= 30 && owner.ammoCounts[Fighter.weaponDogBiscuit]>0) {
				System.out.println("biscuit");
				plan = Fighter.weaponDogBiscuit;
			}
			else if (owner.ammoCounts[Fighter.weaponDogBuilder] > 0 && owner.armor == 0) {
				System.out.println("builder");
				plan = Fighter.weaponDogBuilder;
			}
			else if (owner.ammoCounts[Fighter.weaponCyberShades] > 0) {
				System.out.println("cybershades");
				plan = Fighter.weaponCyberShades;
			}
			else  {
				System.out.println("weapons");
				// check whether the target will be able to
				// get hit with the Desert Dog using a straight
				// line or a curve
				Fighter target = null;
				int dx = Math.abs(targetX - player.getPosX());
				int dy = Math.abs(targetY - player.getPosY());
				// Manhattan distance. Fighter.speedBase for the weapon is used as its range limit
				// here.
				int distance = dx + dy;
				System.out.println("range : " + distance);
				if (distance <= Fighter.speedBase[Fighter.weaponDesertDog] && (owner.ammoCounts[Fighter.weaponDesertDog]>0 || owner.ammoCounts[Fighter.weaponDesertDog]==Fighter.unlimited)) {
					target = owner.findTarget(targetX, targetY-10,
							player.getPosX(), player.getPosY()-10,
							Fighter.radiusBase[Fighter.weaponDesertDog]/2);
				}
				// if not hitting with the Desert Dog, then try the Bark
				else if (distance <= Fighter.speedBase[Fighter.weaponBark]) {
					target = owner.findTarget(targetX, targetY-10,
							player.getPosX(), player.getPosY()-10,
							Fighter.radiusBase[Fighter.weaponBark]/2);
				}
				
				
				if (target == player) {
					System.out.println("straight line");
					// straight line, thrown at full charge
					power = Fighter.speedBase[plan];
					if (targetX == player.getPosX()) {
						aimAngle = 0;
					}
					else {
						// Tangent of the line to the player, scaled by 10000. It is negative when
						// the player is lower on screen, and the angle's sign follows it.
						int tangent = (targetY - player.getPosY())*10000 / Math.abs(targetX - player.getPosX());
						aimAngle = 0;
						// Picks the smallest table angle whose tangent is at least the target's.
						while (Math.abs(tangent) > TrigTables.TAN_TABLE[aimAngle]) {
							aimAngle++;
						}
						if (tangent < 0) aimAngle *= -1;
					}
				}
				else {
					System.out.println("trajectory");
					// projectile motion
					int sx = player.getPosX();
					int sy = player.getPosY();
					dx = Math.abs(sx - targetX);
					// Height of the shooting spot above the player.
					dy = -(sy - targetY);
					aimAngle = 44;
					long numerator, denominator;
					do {
						aimAngle++;
						// This is v² = g·dx² / (2·cos²θ·(dx·tanθ − dy)) with g = 2. Angles from 46
						// up are tried until the result is positive. Each table product is
						// truncated by /10000.
						numerator = 2*dx*dx;
						denominator = 2*dx*(TrigTables.SIN_TABLE[aimAngle])/10000*(TrigTables.COS_TABLE[aimAngle])/10000 -
								2*dy*(TrigTables.COS_TABLE[aimAngle])/10000*(TrigTables.COS_TABLE[aimAngle])/10000;
					} while (aimAngle != 90 && (denominator == 0 || numerator/denominator <= 0));
					// No angle below 90 gives a speed when the spot is straight above or below the
					// player; the cosine of 90 is 0, so that throw is made at full charge.
					power = denominator == 0 ? Fighter.speedBase[plan] : TrigTables.isqrt((int)(numerator/denominator));
				}
			}
		}
		else if (gameState == moveState) {
			// move to targetX, targetY up to farClip
			System.out.println("move state");
			// A dead zone of 10 units on each side keeps the fighter from oscillating around the
			// target.
			int farClip = 10;
			if (owner.getPosX() < targetX-farClip) {
				// move right
				owner.setMoveInput(8);
			}
			else if (owner.getPosX() > targetX+farClip) {
				// move left
				owner.setMoveInput(-8);
			}
			else {
				owner.stopMoving();
				owner.setWeapon(plan);
				// Any plan other than these six leaves the machine in moveState.
				switch (plan) {
					case Fighter.weaponTinCan:
					case Fighter.weaponCatapult:
					case Fighter.weaponBark: {
						// prep for ranged attack
						stateMachine.transition(AiController.moveDoneEvent);
						break;
					}
					
					case Fighter.weaponDogBiscuit:
					case Fighter.weaponDogBuilder:
					case Fighter.weaponCyberShades: // skills do no movement
						stateMachine.transition(AiController.storeDoneEvent); 
						break;
				}
			}
		}
		else if (gameState == aimState) {
			// aim state
			System.out.println("aim state");
			// Aiming stops once the angle is within 10 of the goal.
			if (owner.aimAngle < aimAngle-10)
				owner.setAimInput(10);
			else if (owner.aimAngle > aimAngle+10)
				owner.setAimInput(-10);
			else {
				// face the player
				player = World.player;
				// Facing must be set before stopAiming so the shot goes toward the player.
				if (owner.getPosX() > player.getPosX())
					owner.facing = -1;
				else
					owner.facing = 1;
					
				owner.stopAiming();
				// Only plans 0 and 1 charge in storeState; other plans fire straight away.
				switch (plan) {
					case Fighter.weaponTinCan:
					case Fighter.weaponCatapult:
						// prep for ranged attack
						stateMachine.transition(AiController.aimDoneEvent);
						break;
						
					default:
						stateMachine.transition(AiController.storeDoneEvent); 
						break;
				}
			}
		}
		else if (gameState == storeState) {
			System.out.println("store state");
			// Charging ends when the charge-scaled damage reaches power, or when the charge hits
			// 100. For example, speedBase 40 at charge 50 gives 20.
			if (owner.chargeAmount*Fighter.speedBase[owner.weaponType]/100 >= power || owner.chargeAmount >= 100) {
				stateMachine.transition(AiController.storeDoneEvent);
			}
		}
		else if (gameState == fireState) {
		}

		// Runs after every step. analyzeDoneEvent is wired only from analyzeState, so this is what
		// moves a finished analysis on to moveState.
		if (owner.ammoCounts[plan] == Fighter.unlimited || owner.ammoCounts[plan] > 0) {		
			// the plan can still be used: analyze again
			stateMachine.transition(analyzeDoneEvent);
		}
	}
	
	// selection listener interface
	
	public void onAction(State state) {
		if (state == analyzeState || state == moveState || state == aimState) {
			// do nothing here
		}
		else if (state == storeState) {
			owner.startCharge(5);
		}
		else if (state == fireState) {
			owner.useSkill();
			
			// Only plan 8 leaves fireState here. For other plans the machine stays in fireState,
			// whose update step does nothing.
			if (plan == Fighter.weaponCyberShades) {
				stateMachine.transition(fireDoneEvent);
			}
		}
	}
	
	public void onCancel(State state) {
	}
}
