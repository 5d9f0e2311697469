package Escape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the jobs rest on: driving into walls and slowing tiles, and the high-score table.
 */
public class RulesTest
{
    Track track()
    {
        // Emulator.start builds a Screen, which loads the images and sprites Track needs.
        Emulator.start();
        Track track = new Track(0);
        track.player.setPosition(100, 40);
        // Keeps the segment in step with the new position.
        track.player.updateSegment(track);
        return track;
    }
    
    @Test
    public void wallStopsTheCarAndCostsFuel()
    {
        Track track = track();
        // A wall column just ahead of the player's front
        byte[] part = track.tileData[track.layout[track.player.segment]-1];
        // Rows 3 to 7 of column 14, in a part 18 tiles wide.
        for (int row=3; row<=7; row++) part[row*18+14] = 6;
        
        track.player.step(new Controls(), track);
        assertEquals(100, track.player.x);
        assertEquals(0, track.player.speed);
        assertTrue(track.player.fuel < Car.maxFuel);
    }
    
    @Test
    public void slowingTileSlowsTheCar()
    {
        Track track = track();
        track.player.setPosition(100, 80);
        track.player.step(new Controls(), track);
        assertEquals(Car.maxSpeed/2 - 3000, track.player.speed);
    }
    
    @Test
    public void columnPastTheStageReadsTheLastColumn()
    {
        Track track = track();
        int last = track.layoutLength-1;
        int kind = track.layout[last]-1;
        int width = track.segmentWidths[kind];
        // The last column is drivable on the top and bottom rows, which are walls elsewhere
        track.tileData[kind][width-1] = 0;
        track.tileData[kind][11*width+width-1] = 0;
        
        // Columns past the end read the last column, while earlier columns keep their own tiles.
        assertEquals(0, track.collisionAtTile(track.lengthInTiles+5, 0, last));
        assertEquals(0, track.collisionAtTile(track.lengthInTiles+5, 11, last));
        assertEquals(2, track.collisionAtTile(track.lengthInTiles-2, 11, last));
    }
    
    @Test
    public void highScoresRankAndStore()
    {
        Emulator.start();
        // A store of its own, apart from the game's "scores"; it starts with 150, 100 and 50.
        HighScores scores = new HighScores("rules");
        
        // A score below all three changes neither the table nor the store
        scores.addScore(49, "LOW");
        // A fresh table reads the store, so this checks what was saved.
        assertArrayEquals(new int[] { 150, 100, 50 }, new HighScores("rules").scores);
        assertArrayEquals(new int[] { 150, 100, 50 }, scores.scores);
        
        // A tie ranks above the older equal score
        scores.addScore(100, "TIE");
        assertArrayEquals(new String[] { "AAA", "TIE", "BBB" }, scores.names);
        assertArrayEquals(new String[] { "AAA", "TIE", "BBB" }, new HighScores("rules").names);
        
        char[] digits = new char[4];
        HighScores.formatScore(7, digits);
        // Scores are padded to 4 digits with leading zeros.
        assertEquals("0007", new String(digits));
        HighScores.formatScore(1234, digits);
        assertEquals("1234", new String(digits));
    }
}
