/*
 * Keeps one shared, static list of movable actors that every method walks. updateActors advances
 * the unsettled actors in bounded sub-steps. For each move it asks the actor for a hit along its
 * path, lets both sides react, and removes actors that went past the right or bottom edge.
 * applyBlast pushes and hurts actors by Manhattan distance from a centre, and allActorsFinished
 * tells whether every actor has come to rest.
 */
import java.util.Enumeration;
import java.util.Vector;

public class ActorRegistry
{
    public static final int TIME_STEP_UNUSED = 2;
    private static final int TIME_STEP = 10;         // length of one update sub-step
    
    /**
     * Static, so there is one registry per program; add, remove, clear and all loops share this
     * list.
     */
    private static Vector actors = new Vector();
    
    public static void addActor(Movable act)
    {
        actors.addElement(act);
    }
    
    public static void removeActor(Movable act)
    {
        actors.removeElement(act);
    }
    
    public static void clearActors()
    {
        actors.removeAllElements();
    }
    
    /**
     * Updates all active actors by the elapsed time, in sub-steps of at
     * most TIME_STEP, checking collisions along the path of each step.
     */
    public static void updateActors(long iElapsedTime)
    {
        // reusable output array for line-segment collision
        int[] hit = new int[2];
        
        // Elapsed time is split into steps of at most TIME_STEP; for example 25 becomes 10, 10 and
        // 5, so a fast actor cannot jump over a target in one large move.
        long remaining = iElapsedTime;
        while (remaining > 0)
        {
            long dt = (remaining > TIME_STEP) ? TIME_STEP : remaining;
            
            Enumeration actEnum = actors.elements();
            while (actEnum.hasMoreElements())
            {
                Movable cur = (Movable)actEnum.nextElement();
                // Settled actors are skipped entirely: they do not move and do not search for
                // targets in this sub-step.
                if (cur.isSettled()) continue;
                
                // The position before the move is kept so findTarget gets the whole segment
                // travelled in this sub-step, not just the end point.
                int oldX = cur.getPosX();
                int oldY = cur.getPosY();
                
                cur.move(dt);
                
                // check collision along the swept path (oldX,oldY -> newX,newY)
                Movable target = cur.findTarget(
                    oldX, oldY,
                    cur.getPosX(), cur.getPosY(),
                    hit
                );
                
                // When a target is returned, findTarget has written the contact point into hit[0],
                // hit[1]; the mover bounces first and then the target is told it was struck at
                // that same point.
                if (target != null)
                {
                    cur.bounce(target, hit[0], hit[1]);
                    target.onCollide(cur, hit[0], hit[1]);
                }
                
                // out of bounds check
                int wx = cur.getPosX();
                int wy = cur.getPosY();
                // Only positions past the world's tile width or height count as out of bounds
                // here.
                if (wx > World.getTileWidth() || wy > World.getTileHeight())
                {
                    cur.remove();
                }
            }
            
            // Every actor has had one sub-step of dt before the next one starts, so all actors
            // advance together.
            remaining -= dt;
        }
    }
    
    /**
     * iDmgDiv divides every push and damage value and must not be zero.
     */
    public static void applyBlast(int iCenterX, int iCenterY, int iRadius, int iPower, int iAttenuation, int iDmgDiv)
    {
        Enumeration eActList = actors.elements();
        while(eActList.hasMoreElements())
        {
            Movable cur = (Movable)eActList.nextElement();
            
            int cX = cur.getPosX();
            int cY = cur.getPosY();
            
            int dist = (Math.abs(cX - iCenterX) + Math.abs(cY - iCenterY));  // manhattan distance
            
            // Inside the radius the full power applies; for example power 40 with iDmgDiv 4 sets
            // the vertical velocity to -10.
            if (dist <= iRadius)
            {
                // The horizontal push is a fixed speed of 2 away from the centre; an actor exactly
                // level with the centre keeps its horizontal velocity.
                if (cX > iCenterX)
                {
                    cur.setVelX(2);
                }
                else if (cX < iCenterX)
                {
                    cur.setVelX(-2);
                }
                
                cur.setVelY(-iPower / iDmgDiv);
                // A null collider marks the hit as coming from the blast rather than from another
                // actor.
                cur.onCollide(null, cX, cY);
            }
            else
            {
                // attenuated damage outside the blast radius
                int dmg = (iPower - ((dist - iRadius) * iAttenuation)) / iDmgDiv;
                
                // Power falls off linearly past the radius; for example power 40, radius 10,
                // attenuation 5, divisor 4: at distance 14 dmg = (40 - 20) / 4 = 5, and at
                // distance 18 dmg = 0, so that actor is left alone.
                if (dmg > 0)
                {
                    if (cX > iCenterX)
                    {
                        cur.setVelX(2);
                    }
                    else if (cX < iCenterX)
                    {
                        cur.setVelX(-2);
                    }
                    
                    cur.setVelY(-dmg);
                    cur.onCollide(null, cX, cY);
                }
            }
        }
    }
    
    /**
     * Returns true for an empty registry as well.
     */
    public static boolean allActorsFinished()
    {
        Enumeration eActEnum = actors.elements();
        while (eActEnum.hasMoreElements())
        {
            Movable cur = (Movable)eActEnum.nextElement();
            
            if (!cur.isSettled())
            {
                return false;
            }
        }
        return true;
    }
}
