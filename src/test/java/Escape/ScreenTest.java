/*
 * Drives the game canvas from the test thread. Each test gets a fresh canvas with a game already
 * started on a seeded random, then calls frame, paint and the key handlers directly and checks the
 * stage, clock, score, player and enemy state. The game-over tests go on to the name box and the
 * stored high-score table.
 */
package Escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs, played through the game canvas as the MIDlet creates it.
 */
public class ScreenTest
{
    Screen screen;
    
    @Before
    public void startGame()
    {
        screen = Emulator.start();
        // Seeded after the canvas is built, because its constructor installs an unseeded Random;
        // this makes the generated stages repeat from run to run.
        Stage.random = new Random(1);
        press(Canvas.FIRE);
        // Pressing FIRE on the table starts the game but sets no key, and its release keeps the
        // brake off.
        screen.keyReleased(screen.getKeyCode(Canvas.FIRE));
    }
    
    void press(int action)
    {
        screen.keyPressed(screen.getKeyCode(action));
    }
    
    // The display shows a new screen once its event queue gets to it.
    void assertShown(Displayable shown) throws InterruptedException
    {
        Display display = Display.getDisplay(Emulator.midlet);
        // Polls every 10 ms for up to 200 tries, about two seconds, before asserting.
        for (int i=0; i<200 && display.getCurrent() != shown; i++) Thread.sleep(10);
        assertSame(shown, display.getCurrent());
    }
    
    @Test
    public void stagesFollowEachOtherAndScoreTheSecondsLeft()
    {
        // An off-screen image gives paint a Graphics, so each stage's drawing and the HUD run
        // without a visible display.
        Graphics g = Image.createImage(Screen.width, Screen.height).getGraphics();
        Class[] kinds = { Track.class, RandomStage.class, BossStage.class, Track.class };
        press(Canvas.RIGHT);
        for (int level=0; level<kinds.length; level++)
        {
            Stage stage = screen.stage;
            assertEquals(level, screen.level);
            assertSame(kinds[level], stage.getClass());
            assertEquals(stage.getStageLength(), screen.time);
            
            int startX = stage.player.x;
            // The 25th frame takes exactly one second off the clock: frameCount runs 1 to 25, and
            // only 25 % 25 is 0.
            for (int f=0; f<25; f++)
            {
                screen.frame();
                screen.paint(g);
            }
            assertTrue(stage.player.x > startX + 100);
            assertEquals(stage.getStageLength() - 1, screen.time);
            
            // One more step reaches the end of the stage
            int score = screen.score;
            int end = Math.min(stage.furthestX, stage.segmentStarts[stage.layoutLength-1]);
            // Four pixels short of the end, the speed built up over 25 frames is expected to carry
            // the car across in the next frame.
            stage.player.setPosition(end - 4, stage.player.y);
            stage.player.updateSegment(stage);
            screen.frame();
            assertEquals(level + 1, screen.level);
            // That frame is the 26th, so the clock does not drop again and the seconds left, stage
            // length minus one, are added.
            assertEquals(score + stage.getStageLength() - 1, screen.score);
        }
        // The second round is longer
        assertTrue(screen.stage.getStageLength() > new Track(0).getStageLength());
    }
    
    @Test
    public void keysDriveThePlayer()
    {
        PlayerCar player = screen.stage.player;
        
        press(Canvas.LEFT);
        for (int f=0; f<20; f++) screen.frame();
        assertEquals(-Car.maxSpeed/4, player.speed);
        screen.keyReleased(screen.getKeyCode(Canvas.LEFT));
        
        press(Canvas.FIRE);
        screen.frame();
        // Computed left to right in integers: -maxSpeed/4 first, then times 8, then divided by 10.
        assertEquals(-Car.maxSpeed/4*8/10, player.speed);
        screen.keyReleased(screen.getKeyCode(Canvas.FIRE));
        
        int y = player.y;
        press(Canvas.DOWN);
        screen.frame();
        screen.frame();
        assertTrue(player.y > y);
        
        boolean vibration = Car.vibrationEnabled;
        // KEY_POUND goes in as the raw key code, since keyPressed checks it before mapping a game
        // action.
        screen.keyPressed(Canvas.KEY_POUND);
        assertTrue(Car.vibrationEnabled != vibration);
        screen.keyPressed(Canvas.KEY_POUND);
        assertTrue(Car.vibrationEnabled == vibration);
    }
    
    @Test
    public void gameEndsWhenFuelOrClockRunsOut()
    {
        screen.stage.player.fuel = 0;
        screen.frame();
        assertNull(screen.stage);
        // A score of 0 goes straight to the table
        assertNull(screen.nameBox);
        
        press(Canvas.FIRE);
        assertEquals(0, screen.level);
        screen.time = 1;
        // With one second left, the 25th frame drops time to 0, and that same frame calls
        // gameOver.
        for (int f=0; f<25; f++) screen.frame();
        assertNull(screen.stage);
    }
    
    @Test
    public void enemiesChaseThePlayer()
    {
        Stage stage = screen.stage;
        Enemy enemy = stage.enemies[0];
        PlayerCar player = stage.player;
        
        // A player ahead is followed
        player.setPosition(enemy.x + 100, enemy.y);
        int x = enemy.x;
        for (int f=0; f<5; f++) enemy.chasePlayer(player, stage);
        assertTrue(enemy.speed > 0);
        assertTrue(enemy.x > x);
        
        // A player level with it and lower on the screen is steered toward
        player.setPosition(enemy.x, enemy.y + 20);
        enemy.chasePlayer(player, stage);
        assertTrue(enemy.drift > 0);
        
        // An enemy running into the player from behind passes on its speed, not its drift
        player.setPosition(enemy.x + 20, enemy.y);
        player.updateBounds();
        enemy.speed = 40000;
        player.collideWith(stage, enemy);
        // Speed 40000 is expected to arrive as impulseX 20000, half of it.
        assertEquals(20000, player.impulseX);
        
        // A rival that outruns the view wraps round to behind it, once
        RivalCar rival = ((Track) stage).opponents[0];
        rival.setPosition(stage.scrollX + 160, rival.y);
        int lane = rival.lane;
        rival.think(player, stage);
        // The second think checks that the wrapped rival, now behind the view, does not wrap
        // again, so lane moves on by exactly one.
        rival.think(player, stage);
        assertTrue(rival.x < stage.scrollX);
        assertEquals((lane + 1) % 4, rival.lane);
    }
    
    @Test
    public void qualifyingScoreIsEnteredByName() throws InterruptedException
    {
        // 120 ranks between the default 150 and 100 entries, so the table becomes AAA, ZED, BBB
        // and the lowest entry drops.
        screen.score = 120;
        screen.stage.player.fuel = 0;
        screen.frame();
        assertShown(screen.nameBox);
        
        screen.nameBox.setString("ZED");
        screen.commandAction(screen.okCommand, screen.nameBox);
        assertShown(screen);
        HighScores stored = new HighScores("scores");
        for (HighScores table : new HighScores[] { screen.highScores, stored })
        {
            assertEquals("AAA", table.names[0]);
            assertEquals("ZED", table.names[1]);
            assertEquals(120, table.scores[1]);
            assertEquals("BBB", table.names[2]);
        }
    }
}
