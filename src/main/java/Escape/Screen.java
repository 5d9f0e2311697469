package Escape;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The game canvas: runs the stages one after another, and shows the high-score table before the
 * first game and after every game.
 */
public class Screen extends Canvas implements Runnable, CommandListener
{
    // Canvas size, and the top of the 96 pixel high track on screen
    public static int width;
    public static int height;
    public static int hudTop;
    
    Display display;
    // The keys held by the player
    Controls controls = new Controls();
    HighScores highScores;
    TextBox nameBox;
    Command okCommand = new Command("OK", Command.OK, 1);
    
    // The stage being played; null while the table shows
    Stage stage;
    int level;
    int score;
    // Seconds left on the clock
    int time;
    int frameCount;
    boolean running = true;
    
    public Screen(Display display)
    {
        this.display = display;
        // Full-screen mode is set before reading the size, so width and height cover the whole
        // canvas.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // Short screens scroll the track instead of centring it.
        if (height < 96) hudTop = 0;
        else hudTop = (height-96)/2;
        
        // Made before any stage exists; tests replace it afterwards with a seeded one.
        Stage.random = new Random();
        Stage.loadImages();
        Car.loadSprites();
        highScores = new HighScores("scores");
    }
    
    public void run()
    {
        while (running)
        {
            frame();
            try
            {
                // 40 ms a frame gives the 25 frames a second the clock counts on.
                Thread.sleep(40);
            }
            catch(InterruptedException e) {}
        }
    }
    
    /**
     * One frame of the game: 25 frames make a second on the clock.
     */
    public synchronized void frame()
    {
        // Nothing moves while the table shows.
        if (stage == null) return;
        
        stage.update(controls);
        
        // The clock stops at the finish line.
        if (stage.player.x < stage.finishX)
        {
            frameCount++;
            if (frameCount % 25 == 0) time--;
        }
        
        // The stage ends at the nearer of furthestX and the start of the last segment.
        if (stage.player.x >= Math.min(stage.furthestX, stage.segmentStarts[stage.layoutLength-1]))
        {
            // Stage cleared: the seconds left are scored. The next stage is drawn once its first
            // frame has placed the camera.
            score += time;
            startLevel(level+1);
            return;
        }
        // Checked after the stage end, so clearing a stage on its last second still scores.
        if (time <= 0 || stage.player.fuel <= 0) gameOver();
        repaint();
    }
    
    void newGame()
    {
        score = 0;
        startLevel(0);
    }
    
    void startLevel(int n)
    {
        level = n;
        // RandomStage's fixed arrays overflow past difficulty 1.
        int difficulty = Math.min(level/3, 1);
        // Levels cycle Track, RandomStage, BossStage; level 3 is a Track again.
        switch (level % 3)
        {
            case 0: stage = new Track(difficulty); break;
            case 1: stage = new RandomStage(difficulty); break;
            default: stage = new BossStage(difficulty);
        }
        time = stage.getStageLength();
        frameCount = 0;
    }
    
    void gameOver()
    {
        stage = null;
        controls.clear();
        // A score that does not qualify leaves the canvas on the table.
        if (highScores.qualifies(score))
        {
            // Ask for the name, 3 letters as the stored ones
            nameBox = new TextBox("Name", "", 3, TextField.ANY);
            nameBox.addCommand(okCommand);
            nameBox.setCommandListener(this);
            display.setCurrent(nameBox);
        }
    }
    
    public synchronized void commandAction(Command c, Displayable d)
    {
        // OK is the only command, so any command stores the name as typed, up to 3 characters.
        highScores.addScore(score, nameBox.getString());
        display.setCurrent(this);
        repaint();
    }
    
    protected synchronized void keyPressed(int keyCode)
    {
        // Vibration toggles at any time, on the table too.
        if (keyCode == KEY_POUND)
        {
            Car.vibrationEnabled = !Car.vibrationEnabled;
            return;
        }
        int action = getGameAction(keyCode);
        if (stage == null)
        {
            // FIRE on the table starts a new game
            if (action == FIRE) newGame();
            return;
        }
        setKey(action, true);
    }
    
    protected synchronized void keyReleased(int keyCode)
    {
        setKey(getGameAction(keyCode), false);
    }
    
    private void setKey(int action, boolean held)
    {
        switch (action)
        {
            case RIGHT: controls.accelerate = held; break;
            case LEFT: controls.reverse = held; break;
            case FIRE: controls.brake = held; break;
            case DOWN: controls.steerDown = held; break;
            case UP: controls.steerUp = held; break;
        }
    }
    
    protected synchronized void paint(Graphics g)
    {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        
        if (stage != null)
        {
            stage.paint(g);
            int gear = 0;
            // For example, speed 40000 shows gear 2; reversing shows 0.
            if (stage.player.speed > 0) gear = stage.player.speed/16000;
            stage.drawHud(g, gear, stage.player.fuel, time);
        }
        else
        {
            // The high-score table
            char[] digits = new char[4];
            g.setColor(0xffffff);
            for (int i=0; i<highScores.names.length; i++)
            {
                HighScores.formatScore(highScores.scores[i], digits);
                // Rows are 24 pixels apart, starting at hudTop.
                g.drawString(highScores.names[i] + " " + new String(digits), width/2, hudTop + 24*i, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
