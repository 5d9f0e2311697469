/*
 * A computer-driven traffic car. think moves it back near the view when it strays out, picks
 * Controls every fourth frame to hold a target speed and its start row or column, and then calls
 * step. Kinds 0 and 1 run the base physics forward or in reverse. Kind 2 runs its own step with
 * the axes swapped: drift carries it down the screen and speed carries it sideways. Rivals skip
 * the road limits and the wall checks.
 */
package Escape;

import javax.microedition.lcdui.Graphics;

public class RivalCar extends Car
{
    /**
     * Reused every frame; think clears it before deciding.
     */
    Controls controls;
    
    /**
     * These fields hide Car's startX and startY; reset and think read these copies.
     */
    int startX,startY,kind,lane,targetSpeed;
    
    public RivalCar(int startX, int startY, int kind)
    {
        this.startX = startX;
        this.startY = startY;
        // With no road clamping and no collision checks, the car passes through walls and ignores
        // surfaces.
        clampToRoad = false;
        collides = false;
        this.kind = kind;
        
        switch(this.kind)
        {
           case 0:
           case 1:
               width = 30;
               height = 15; break;
           // Kinds other than 0 to 2 leave width and height at 0.
           case 2: width = 16; height = 30;
        }
        controls = new Controls();
    }
    
    public void reset(Stage stage)
    {
        setPosition(startX,startY);
        speed = 0;
        drift = 0;
        impulseX = 0;
        impulseY = 0;
        // lane picks the sprite row, and lane 2 starts the car moving vertically; e.g. startX 50
        // gives lane 2.
        lane = startX%4;
        // nextInt()%10000 lies in -9999..9999, so the target is maxSpeed/2 plus or minus under
        // 10000, e.g. 40000-3000 = 37000.
        targetSpeed = maxSpeed/2-Stage.random.nextInt()%10000;
        if (lane==2)
            drift = targetSpeed;
        else
            speed = targetSpeed;
        updateSegment(stage);
    }
    
    public void draw(Stage stage, Graphics g)
    {
        int sx = 0, sy = 0;
        int ox = x-stage.scrollX-(width>>1);
        int oy = y-stage.scrollY-(height>>1);
        
        // Don't draw cars outside the screen
        if (Math.abs(stage.scrollX + 80 - x) > 100) return;
        
        switch(kind)
        {
            case 0: sx = 30; sy = 99; break;
            case 1: sx = 0; sy = 113; break;
            case 2: sx = 91; sy = 129; break;
        }
        g.setClip(ox, oy, width, height);
        // Kind 2 sprites form a 2 by 2 grid, where lane/2 picks the column and lane%2 picks the
        // row.
        if (kind!=2) g.drawImage(spriteSheet, ox - sx,oy-sy-height*lane, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(spriteSheet, ox - sx-width*(lane/2), oy-sy-height*(lane%2), Graphics.TOP | Graphics.LEFT);
        drawSkid(stage,g);
    }
    
    public void step(Controls controls, Stage stage)
    {
        // For kinds 0 and 1, super.step counts frameCount again, so it rises by 2 per call while
        // the car is within 250 pixels of the player.
        frameCount++;
        lastX = worldX;
        lastY = worldY;
        
        // Kind 2 drives along y: steerUp and steerDown act as throttle and reverse on drift, and
        // accelerate and reverse steer sideways through speed.
        if (kind==2) 
        {
            steerTorque = 0;
            if (controls.steerUp) steerTorque = 1500;
            if (controls.steerDown) steerTorque = -3000;
            drift += steerTorque;
            
            // Clamp steering to maxSpeed
            if (clampToRoad)
            {
                if (drift > maxSpeed) drift = maxSpeed;
                if (drift < -maxSpeed/4) drift = -maxSpeed/4;
            }
            
            // Breaking
            if (controls.brake) drift = drift * 8 / 10;
            
            // Minimum forward speed
            if (clampToRoad && worldY < minX) worldY = minX;

            // Accelerate
            accel = 0;
            // Sideways movement is only possible while drift is nonzero.
            if (drift!=0)
            {
                if (controls.accelerate) accel = 9000;
                else if (controls.reverse) accel = -9000;
            }
            speed += accel;            

            // Clamp speed to maxSteer
            if (clampToRoad && speed > maxSteer) speed = maxSteer;
            // This lower limit applies even without clampToRoad.
            if (speed < -maxSteer) speed = -maxSteer;
            
            // Reduce speed if not accelerating
            if (accel == 0)
            {
                // With no input, speed decays by 1500 per step toward zero.
                if (speed > 0) speed -= 1500;
                else if (speed < 0) speed += 1500;
            }
            
            moveTo(stage,(speed+impulseX)/100,(drift+impulseY)/100);
            
            if (impulseY!=0) impulseY -= (impulseY/4);
            if (impulseX!=0) impulseX -= (impulseX/4);
        }
        else
        {
            super.step(controls,stage);
        }
    }
    
    /**
     * Recycles first, then decides controls, then steps, so a recycled car moves from its new
     * place in the same call.
     */
    public void think(PlayerCar player, Stage stage)
    {               
        // Recycle the car once it leaves the view
        switch(kind)
        {
            case 0:
            case 1:
                // More than 150 pixels ahead of scrollX or 50 behind it, the car jumps 200 pixels
                // toward the view (e.g. x = scrollX+160 becomes scrollX-40), takes the next lane
                // and draws a new target speed.
                if (x>stage.scrollX+150 || x < stage.scrollX-50) 
                {
                    lane = ((lane+1)%4);
                    if (x>stage.scrollX+150) worldX -= 20000;
                    else worldX +=20000;
                    x = worldX/100;
                    targetSpeed = maxSpeed/2 - Stage.random.nextInt()%10000;
                    updateSegment(stage);                    
                }
                break;
            case 2:
                // Past maxY plus 30 pixels, i.e. 11000 world units, the car moves back up 100
                // pixels.
                if (worldY > maxY + 3000)
                {
                    lane = ((lane+1)%4);
                    worldY -= 10000;
                    y = worldY/100;
                    targetSpeed = maxSpeed/2 - Stage.random.nextInt()%10000;
                    updateSegment(stage);                    
                }
                break;
        }
        // Decide on the controls every four frames
        controls.clear();
        // On other frames step runs with the cleared controls, i.e. with no input.
        if (frameCount % 4 == 0)
        {
            switch(kind)
            {
                case 0: // Drives forward
                    if (speed < targetSpeed) controls.accelerate = true;
                    if (speed>targetSpeed) controls.reverse = true;
                    // Holds the start row to within 5 pixels either way.
                    if (y < startY-5) controls.steerDown = true;
                    if (y > startY+5) controls.steerUp = true;
                    break;
                case 1: // Drives in reverse
                    // Aims for the negated target, so the car drives leftward.
                    if (speed < -targetSpeed) controls.accelerate = true;
                    if (speed>-targetSpeed) controls.reverse = true;
                    if (y < startY-5) controls.steerDown = true;
                    if (y > startY+5) controls.steerUp = true;
                    break;
                case 2: // Drift
                    // Kind 2 holds its start column with the sideways throttle and keeps drift at
                    // its target.
                    if (x < startX-5) controls.accelerate = true;
                    if (x > startX+5) controls.reverse = true;
                    if (drift < targetSpeed) controls.steerUp = true;
                    if (drift > targetSpeed) controls.steerDown = true;
                    break;
            }
        }
        step(controls,stage);
    }
}
