package Escape;

/**
 * The keys a car is driven with, held by the player or set by a car's own brain.
 */
public class Controls
{
    public boolean char_; // Accelerate
    public boolean if_;   // Reverse
    public boolean new_;  // Brake
    public boolean case_; // Steer down the screen
    public boolean try_;  // Steer up the screen
    
    public void clear()
    {
        char_ = false;
        if_ = false;
        new_ = false;
        case_ = false;
        try_ = false;
    }
}
