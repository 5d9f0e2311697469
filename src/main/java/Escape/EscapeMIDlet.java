/*
 * Creates the game canvas on first start, runs its frame loop on a new thread and shows it;
 * destroying the MIDlet stops that loop.
 */
package Escape;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EscapeMIDlet extends MIDlet
{
    Screen screen;
    
    protected void startApp()
    {
        // A resumed MIDlet keeps its game canvas and frame thread.
        if (screen == null)
        {
            screen = new Screen(Display.getDisplay(this));
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }
    
    protected void pauseApp() {}
    
    protected void destroyApp(boolean unconditional)
    {
        // Clearing the flag ends the loop in Screen.run the next time it checks it.
        if (screen != null) screen.running = false;
    }
}
