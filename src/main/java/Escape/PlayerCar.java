/*
 * A player-driven car of 30 by 22 pixels that starts 30 pixels left of the origin at half top
 * speed, vibrates on impacts and gets a full tank on every reset.
 */
package Escape;

import javax.microedition.lcdui.Graphics;

public class PlayerCar extends Car
{
    public PlayerCar()
    {
        // Initialize car size
        width = 30;
        height = 22;
        
        // Initial position
        startX = -30;
        startY = 40;
        speed = maxSpeed/2;
        
        vibrates = true;
    }
    
    public void reset(Stage stage)
    {
        setPosition(startX,startY);
        speed = Car.maxSpeed/2;
        drift = 0;
        impulseX = 0;
        impulseY = 0;
        fuel = Car.maxFuel;
        updateSegment(stage);
    }
        
    public void draw(Stage stage, Graphics g)
    {
        int row=0;
        
        int ox = x-stage.scrollX-(width>>1);
        int oy = y-stage.scrollY-(height>>1);    
        
        // Car culling
        if (Math.abs(stage.scrollX + 50 - x) > 70) return;
        
        // Sprite rows: 0 is straight, 1 and 2 are mild and full positive steer, and 4 and 3 are
        // mild and full negative steer, each row one car height up the sheet.
        switch(steerState)
        {
            case -2: row=3; break;
            case -1: row=4; break;
            case 0: row=0; break;
            case 1: row=1; break;
            case 2: row=2; break;
        }
          
        g.setClip(ox, oy, width, height);
        g.drawImage(spriteSheet, ox ,oy+2-height*row, Graphics.TOP | Graphics.LEFT);
        drawSkid(stage,g);
    }
}
