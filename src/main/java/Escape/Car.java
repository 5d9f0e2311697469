/*
 * Simulates a top-down car in fixed-point world coordinates, which are pixel positions times 100.
 * step turns Controls into speed (horizontal) and drift (vertical) and applies tile effects from
 * the Stage. It then hands the combined motion to moveTo, which tests wall tiles with hitsWall,
 * commits the position, refreshes the bounding box and moves the current segment by at most one.
 * collideWith uses those bounding boxes to push two cars apart and hand each half of the other's
 * velocity as an impulse. Subclasses supply reset and draw, and loadSprites must run before any
 * drawing because every car shares spriteSheet.
 */
package Escape;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class Car
{
    /**
     * All limits are in world units, pixels times 100; for example maxSpeed = 80000 is 800 pixels
     * per step scaled by 100.
     */
    protected static int minX = 20*100;
    /**
     * Only the left edge and the vertical band are clamped; there is no right-hand limit on
     * worldX.
     */
    protected static int minY = 16*100;
    protected static int maxY = 80*100;
    protected static int maxSpeed = 800*100;
    /**
     * Caps drift, the vertical velocity, at 21000 in either direction.
     */
    protected static int maxSteer = 210 * 100;
    /**
     * Shared by every car; it stays null if the image cannot be loaded, because the IOException is
     * swallowed.
     */
    public static Image spriteSheet;
    
    public static void loadSprites()
    {
        try
        {
            spriteSheet = Image.createImage("/Cars.png");
        }
        catch(IOException e) {}
    }
    
    /**
     * addFuel keeps fuel between 0 and this value.
     */
    public static final int maxFuel = 619;
    public int fuel;
    
    // Position
    public int x;
    public int y;    
    
    /**
     * World position in hundredths of a pixel; x and y are set to these divided by 100 after every
     * committed move.
     */
    public int worldX;
    public int worldY;
    
    // Original position
    public int startX;
    public int startY;    
    
    // Movement
    public int speed = 0;
    public int drift = 0;
    /**
     * Pushes from walls and other cars, added on top of speed and drift and cut by a quarter each
     * step, e.g. 40000, 30000, 22500.
     */
    public int impulseX = 0;
    public int impulseY = 0;
    public int accel = 0;
    
    // Steering
    public int steerTorque = 0;
    public int steerState = 0;
    
    // Car size
    public int width;
    public int height;
    
    // Previous world position
    public int lastX;
    public int lastY;
        
    // Frame number
    public int frameCount;
    
    /**
     * Collision box in world units, inset 2 pixels on each side; only updateBounds sets it, and
     * moveTo calls that after each committed move.
     */
    public int boundLeft;
    public int boundRight;
    public int boundTop;
    public int boundBottom;
    
    // Current segment
    public int segment = 0;
    
    /**
     * clampToRoad enables the speed, drift and position limits and the impact penalties; collides
     * enables surface and wall checks; vibrates lets impacts buzz when vibrationEnabled is also
     * set.
     */
    protected boolean clampToRoad = true;
    protected boolean collides = true;
    protected boolean vibrates = false;
    
    /**
     * Scans from segment 0 for the last segment whose start is at or left of x, e.g. starts 0,
     * 150, 350 and x = 200 give segment 1; it reads segmentStarts[segment+1] before the bound
     * test, so the array needs an entry past the last segment.
     */
    public void updateSegment(Stage stage)
    {
        segment = 0;
        while (x >= stage.segmentStarts[segment+1] && segment < stage.layoutLength - 1) segment++;
    }
    
    abstract void reset(Stage stage);
    abstract void draw(Stage stage, Graphics g);
        
    public static boolean vibrationEnabled = false;
    
    /**
     * Takes pixels and sets both coordinate pairs, but leaves the bounds and the segment
     * unchanged.
     */
    public void setPosition(int x, int y)
    {
        this.worldX = x*100; this.worldY = y*100; this.x = x; this.y = y;
    }
    
    /**
     * Example: width 30 gives a half-width of 15, so boundLeft = worldX + 200 - 1500, which is 13
     * pixels left of centre.
     */
    public void updateBounds()
    {
        boundLeft = worldX + 200 - 100*(width>>1);
        boundTop = worldY + 200 - 100*(height>>1);
        boundRight = worldX - 200 + 100*(width>>1);
        boundBottom = worldY - 200 + 100*(height>>1);
    }
    
    /**
     * The order matters: throttle, clamp, brake, surface slowdown, steering, drift decay, move,
     * impulse decay, then steerState from the final drift.
     */
    public void step(Controls controls, Stage stage)
    {
        // Skip steps if too far away from the player.
        if (Math.abs(x-stage.player.x)>250) return;
        
        // Counted only while the car is within 250 pixels of the player; drawSkid uses it to
        // animate.
        frameCount++;
        
        accel = 0;
        // If both pedals are held, reverse wins because it is assigned last.
        if (controls.accelerate) accel = 1500;
        if (controls.reverse) accel = -3000;
        speed += accel;
        
        // Clamp speed to maxSpeed
        if (clampToRoad) 
        {
            if (speed > maxSpeed) speed = maxSpeed;
            // Shift binds more loosely than unary minus: (-maxSpeed)>>2 = -20000, a quarter of the
            // top speed backwards.
            if (speed < -maxSpeed>>2) speed = -maxSpeed>>2;
        }
        
        // Breaking
        if (controls.brake) speed = speed * 8 / 10;
        
        // Stays 0 when collision checks are off, so no surface effect applies.
        byte surface = 0; // Collision value of the tile under the car
        if (collides) surface = stage.collisionAtPixel(x,y,segment);
        
        // On slowing tiles reduce speed
        if (surface == 1 || surface == 3)
            if (speed >= maxSpeed >> 2) speed -= 3000;
        
        // Tiles of kind 3 also drain fuel
        if (surface == 3) addFuel(-30);
        
        steerTorque = 0;
        // (only turn the wheel if we're not stopped)
        if (speed!=0)
        {
            // At 9000 per step with no decay while steering, drift reaches the limit in three
            // steps: 9000, 18000, then 27000 clamped to 21000.
            if (controls.steerDown) steerTorque = 9000;
            else if (controls.steerUp) steerTorque = -9000;
        }
        drift += steerTorque;
        // Without clampToRoad only the negative limit is kept, and positive drift is left
        // unbounded.
        if (clampToRoad)
        {
            if (drift > maxSteer) drift = maxSteer;
            if (drift < -maxSteer) drift = -maxSteer;
        }
        else
        {
            if (drift < -maxSteer) drift = -maxSteer;
        }
        
        // On slowing tiles ease a strong drift
        if (surface == 1 && drift <= -maxSpeed >> 2) drift += 3000;
        // Both checks use maxSpeed>>2, which is 20000, as the threshold for a strong drift.
        if (surface == 1 && drift >= maxSpeed >> 2) drift -= 3000;
        
        // Reduce steering if not steering
        if (steerTorque==0)
        {
            // Decays by 1500 per step toward zero when no steering is held.
            if (drift > 0) drift -= 1500;
            else if (drift < 0) drift += 1500;
        }
        
        // Velocities are in hundredths of world units per step, so a speed of 80000 moves the car
        // 800 world units, which is 8 pixels.
        moveTo(stage,(speed+impulseX)/100,(drift+impulseY)/100);
        
        // Reduce impulses with each step
        if (impulseY!=0) impulseY -= (impulseY/4);
        if (impulseX!=0) impulseX -= (impulseX/4);
        
        // Calculate steering state
        if (drift == -maxSteer) steerState = -2;
        else if (drift < -maxSteer>>1) steerState = -1;
        else if (drift == maxSteer) steerState = 2;
        else if (drift > maxSteer>>1) steerState = 1;
        else steerState = 0;
        
        // Adjust for driving in reverse
        if (speed < 0) steerState = -steerState;
    }
    
    /**
     * Takes a delta in world units. It returns false and leaves the car in place only when a wall
     * is hit under clampToRoad; otherwise it commits the move, even after a hit.
     */
    protected boolean moveTo(Stage stage, int newWorldX, int newWorldY)
    {
        // 0 means no hit, 1 a hit on a single axis and 2 a hit on the diagonal only; the value
        // divides the fuel loss.
        int impact = 0;
        
        newWorldX += worldX;
        newWorldY += worldY;
        
        // Clamp position        
        if (clampToRoad)
        {
            if (newWorldX < minX) newWorldX = minX;
            if (newWorldY < minY) newWorldY = minY;
            if (newWorldY > maxY) newWorldY = maxY;  
        }
        // Tries horizontal-only, then vertical-only, then diagonal motion and stops at the first
        // wall; the blocked velocity is turned back as an impulse and then zeroed.
        if (collides)
        {
            // Wall sliding
            if (hitsWall(stage,newWorldX/100,y))
            {
                // Slide along the wall
                impact = 1;
                impulseX = -speed;
                speed = 0;
            }
            else if (hitsWall(stage,x,newWorldY/100))
            {
                // Slide along the wall
                impact = 1;
                impulseY = -drift;
                drift = 0;
            }
            else if (hitsWall(stage,newWorldX/100,newWorldY/100))
            {
                // Slide along the wall
                impact = 2;
                impulseX = -speed;
                speed = 0;
                impulseY = -drift;
                drift = 0;
            }
        }    
        // When clamped, a hit cancels the whole move, vibrates if allowed and costs fuel, e.g.
        // impulseX 40000 with impact 1 costs 40000/1000 = 40 fuel.
        if (impact!=0 && clampToRoad)
        {
            // Vibrate
            try
            {
                if (vibrates && vibrationEnabled)
                    DeviceControl.startVibra(30,20L);                
            }
            catch(Exception e) {}

            // Lose fuel in proportion to the impact
            addFuel(-(Math.abs(impulseX)+Math.abs(impulseY))/(impact*1000));
            return false;
        }
        else
        {
            worldX = newWorldX;
            worldY = newWorldY;
            
            x = worldX/100;
            y = worldY/100;    
            
            // The bounds must follow the new position before collideWith uses them.
            updateBounds();

            // Adjust segment for map loading
            if (x<stage.segmentStarts[segment] && segment>0) segment--;
            // Steps at most one segment per call; updateSegment is the call that does a full
            // rescan.
            if (x>=stage.segmentStarts[segment+1] && segment < stage.layoutLength-1) segment++;

            return true;
        }
    }
    
    /**
     * Pairs more than 50 pixels apart are skipped before the box test.
     */
    public void collideWith(Stage stage, Car otherCar)
    {
        int impactX = 0;
        int impactY = 0;
        
        // Don't collide so far away from each other
        if (Math.abs(x-otherCar.x)>50) return;
        
        // Do nothing if no overlap
        if (overlaps(otherCar))
        {
            // Find impact direction
            if (Math.abs(worldX-otherCar.worldX) > Math.abs(worldY-otherCar.worldY))
            {
                // Penetration depth along the axis with the larger centre gap, positive when this
                // car is left of or above the other.
                if (worldX < otherCar.worldX) impactX = boundRight - otherCar.boundLeft;
                else impactX = -(otherCar.boundRight - boundLeft);
            }
            else
            {
                if (worldY < otherCar.worldY) impactY = boundBottom - otherCar.boundTop;
                else impactY = -(otherCar.boundBottom - boundTop);
            }
            
            // Perform impulse transfer
            if (Math.abs(impactX) > Math.abs(impactY))
            {
                // Each car takes half of the other's velocity on the hit axis as its own impulse.
                impulseX = otherCar.speed>>1;
                otherCar.impulseX = speed>>1;                
            }
            else if (Math.abs(impactX) < Math.abs(impactY))
            {
                impulseY = otherCar.drift>>1;
                otherCar.impulseY = drift>>1; 
            }
            else
            {
                impulseX = otherCar.speed>>1;
                otherCar.impulseX = speed>>1;                
                
                impulseY = otherCar.drift>>1;
                otherCar.impulseY = drift>>1;                 
            }

            // Interleave the cars to avoid overlap
            moveTo(stage,-impactX>>1,0);
            // Each car moves half the depth away, one axis at a time; -impactX>>1 negates before
            // it shifts, so impactX 900 gives -450 and 450.
            otherCar.moveTo(stage,impactX>>1,0);

            moveTo(stage,0,-impactY>>1);
            otherCar.moveTo(stage,0,impactY>>1);
            
            // Every contact costs both cars 5 fuel, on top of any wall-hit fuel from the moves
            // above.
            addFuel(-5);
            otherCar.addFuel(-5);
                            
            // Vibrate
            try
            {
                if (vibrates && vibrationEnabled)
                    DeviceControl.startVibra(30,20L);                
            }
            catch(Exception e) {}
        }
    }
    
    /**
     * The comparisons are strict, so boxes that only touch do not overlap.
     */
    private boolean overlaps(Car otherCar)
    {
        if (boundLeft < otherCar.boundRight && boundRight > otherCar.boundLeft && 
                boundTop < otherCar.boundBottom && boundBottom > otherCar.boundTop) return true;
        else return false;
    }
        
    /**
     * Checks every 8-pixel tile under a box inset 4 pixels horizontally and 6 vertically, e.g.
     * width 30 at pixelX 100 spans 89 to 111, which is tile columns 11 to 13; any tile with
     * collision value 2 counts as a wall.
     */
    public boolean hitsWall(Stage stage, int pixelX, int pixelY)
    {          
        int left = pixelX - ((width>>1) - 4);
        int right = pixelX + ((width>>1) - 4);
        int top = pixelY - ((height>>1) - 6);
        int bottom = pixelY + ((height>>1) - 6);
        
        int tx1 = left>>3;
        int tx2 = right>>3;
        int ty1 = top>>3;
        int ty2 = bottom>>3;
        
        for (int y=ty1; y<=ty2; y++) for (int x=tx1; x<=tx2; x++)
        {
            if (stage.collisionAtTile(x,y,segment)==2) return true;
        }
        return false;
    }
    
    /**
     * Clamps the result to 0..maxFuel, so a large loss stops at empty.
     */
    protected void addFuel(int fuelAmount)
    {
        fuel += fuelAmount;
        if (fuel > maxFuel) fuel = maxFuel;        
        if (fuel < 0) fuel = 0;
    }
    
    /**
     * Skid marks sit behind the car, 25 pixels left when moving forward or 10 pixels right in
     * reverse, and show only on surface 1 while the car is moving.
     */
    protected void drawSkid(Stage stage, Graphics g)
    {              
        int skidX;
        int skidY;
        
        if (speed>=0)
        {
            skidX = x-25-stage.scrollX;
            skidY = y-5-stage.scrollY;            
        }
        else
        {
            skidX = x+10-stage.scrollX;
            skidY = y-5-stage.scrollY;
        }

        // Cycles 0, 1, 2 to pick one of three 10-pixel frames stacked in the sheet.
        int frame = frameCount % 3;

        // Draw skid marks
        if (stage.collisionAtPixel(x,y,segment)==1 && (speed!=0 || drift!=0))
        {
            g.setClip(skidX, skidY, 10, 10);
            g.drawImage(spriteSheet, skidX-125 ,skidY-154-10*frame, Graphics.TOP | Graphics.LEFT);
        }
    }
}
