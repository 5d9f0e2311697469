package Escape;

/**
 * The keys a car is driven with, held by the player or set by a car's own brain.
 */
public class Controls
{
    public boolean accelerate;
    public boolean reverse;
    public boolean brake;
    public boolean steerDown; // Down the screen
    public boolean steerUp;   // Up the screen
    
    /**
     * Releases every key, so nothing stays held after a game ends.
     */
    public void clear()
    {
        accelerate = false;
        reverse = false;
        brake = false;
        steerDown = false;
        steerUp = false;
    }
}
