/*
 * Builds and runs a race stage on top of Stage. The constructor sets segment widths, loads the
 * stage data, lays out the tile sequence with buildTrack and then walks it, adding segments,
 * random roadside items and enemies. It then marks the finish, creates the rivals and calls setup
 * to reset everything. Each frame, update moves the camera and resolves rival, player and enemy
 * contacts, and paint draws the view, the cars and the nearest item.
 */
package Escape;

import javax.microedition.lcdui.Graphics;

public class Track extends Stage
{
    // The rivals
    RivalCar[] opponents;
    
    // Items
    int[] itemX; int itemCount; int[] itemSide;
    
    static int carCount = 3;
    
    public Track(int stageNumber)
    {   
        tileKinds = 10;
        layoutLength = 10;
        // Room for 300 layout entries; buildTrack has to stay within that.
        layout = new byte[300];
        segmentStarts = new int[300];
        segmentWidths = new int[tileKinds];
        // Initialize the segment widths
        segmentWidths[0] = 18;
        segmentWidths[1] = 25;
        segmentWidths[2] = 25;
        segmentWidths[3] = 25;
        segmentWidths[4] = 25;
        segmentWidths[5] = 23;
        segmentWidths[6] = 25;
        segmentWidths[7] = 25;
        segmentWidths[8] = 22;
        segmentWidths[9] = 18;
        
        // Load the stage
        loadStage(1,51);

        itemX = new int[30];
        itemSide = new int[30];
        itemCount = 0;
        
        // Build the track
        buildTrack(stageNumber);
        
        // Add the enemies
        enemies = new Enemy[30];
        enemyCount = 0;
        
        // Items read lengthInTiles before addSegment and enemies read it after, using 8 pixels per
        // tile.
        for (int i=0; i<layoutLength; i++)
        {
            // Add enemies and items
            if (i % 2 == 0 && Math.abs(random.nextInt()) % 3 == 0)
            {
                // Only even-indexed tiles of kind 1 can get an item, and only on a one-in-three
                // draw; side 0 or 1 picks how the item is drawn.
                if (layout[i] == 1)
                {
                    itemX[itemCount] = lengthInTiles * 8 + 1;
                    itemSide[itemCount] = Math.abs(random.nextInt()) % 2;
                    itemCount++;
                }
            }                        
            addSegment(layout[i]);
            if (layout[i] == 1 && i % 7 == 0)
            {
                // Enemy rows are drawn at random from 20 to 75.
                enemies[enemyCount] = new Enemy(lengthInTiles * 8 - 30, 20+Math.abs(random.nextInt())%56,2);
                enemyCount++;
            }
            if ((layout[i] == 10) && i % 4 == 0)
            {
                enemies[enemyCount] = new Enemy(lengthInTiles * 8 - 30, 40,2);
                enemyCount++;
            }
        }
        
        // Set the finish line and the end of the run-off after it
        finishX = segmentStarts[layoutLength-8-stageNumber];        
        // For stageNumber s the layout ends with 2, 3, 4, 5 and then 5+s tiles of 10, so
        // subtracting 8+s lands on the tile-3 segment and subtracting 5+s on the first tile 10;
        // e.g. s = 0 gives 36 tiles, with the finish at index 28 and furthestX at index 31.
        furthestX = segmentStarts[layoutLength-5-stageNumber];
        
        // Add the opponents
        opponents = new RivalCar[carCount];
        // Rivals start at (0,20), (50,30) and (100,40); the middle one gets lane 2, so it starts
        // with drift rather than speed.
        for (int i=0; i<carCount; i++)
            opponents[i] = new RivalCar(50*i,20+10*i,0);
        
        setup();
    }
    
    /**
     * Each of the s+1 blocks has 10+4(s+1) tiles of kind 1 closed by 7, 8, 9; they are followed by
     * 10 more of kind 1, then 2 to 5, then 5+s tiles of kind 10.
     */
    private void buildTrack(int stageNumber)
    {
        layoutLength = 0;        
        for (int i=0; i<stageNumber+1; i++)
        {
            for (int j=0; j<10+4*(stageNumber+1); j++) addTile(1);
            addTile(7);
            addTile(8);
            addTile(9);
        }
        for (int j=0; j<10; j++) addTile(1);
        addTile(2);
        addTile(3);
        addTile(4);
        addTile(5);
        for (int j=0; j<5+stageNumber; j++) addTile(10);                
    }
        
    public void setup()
    {   
        // Rewinds to segment 0 and redraws the tiles before resetting the player, the enemies and
        // the rivals to their starts.
        currentSegment = 0;
        renderTiles();
        
        player.reset(this);
        for (int i=0; i<enemyCount; i++) enemies[i].reset(this);
        for (int i=0; i<carCount; i++) opponents[i].reset(this);
    }
    
    public void update(Controls controls)
    {
        updateCamera(controls);   
        
        // Opponents
        for (int i=0; i<carCount; i++)
        {
            // Each rival moves before it is tested against the player, so the contact uses this
            // frame's positions.
            opponents[i].think(player,this);
            player.collideWith(this,opponents[i]);
        }
        // Opponent vs opponent
        for (int i=0; i<carCount; i++) for (int j=0; j<carCount; j++)
        {
            // The i < j test checks each pair only once.
            if (i < j && Math.abs(opponents[i].x - opponents[j].x)<150) opponents[i].collideWith(this,opponents[j]);
        }
        // Enemies
        for (int i=0; i<carCount; i++) for (int j=0; j<enemyCount; j++)
        {
            // Enemies are tested only against rivals within 150 pixels.
            if (Math.abs(opponents[i].x - enemies[j].x)<150) enemies[j].collideWith(this,opponents[i]);
        }
    }
    
    public void paint(Graphics g)
    {
        // Draw the screen
        drawView(g);
        
        for (int i=0; i<enemyCount; i++) enemies[i].draw(this,g);
        for (int i=0; i<carCount; i++) opponents[i].draw(this,g);
        player.draw(this,g); 
        
        int itemIndex = 0;
        
        // Search for next item
        for (itemIndex=0; itemIndex<itemCount-1; itemIndex++)
        {
            // Stops at the first item within 100 pixels of scrollX+50, or else at the last but
            // one; the next item is then taken if it is closer.
            if (Math.abs(scrollX + 50 - itemX[itemIndex]) <= 100) break;
        }
        if (Math.abs(scrollX + 50 - itemX[itemIndex+1]) < Math.abs(scrollX + 50 - itemX[itemIndex]) && itemIndex < itemCount-1) itemIndex++;
                
        // Draw item
        if (itemIndex < itemCount && itemX[itemIndex]-scrollX > -64 && itemX[itemIndex]-scrollX < Screen.width)
        {
            // Both sides clip the same 56-pixel column; side 1 shifts spriteImage 56 pixels left
            // so a different part of it shows.
            if (itemSide[itemIndex] == 0)
            {
                g.setClip(itemX[itemIndex] - scrollX, 0, 56, Screen.height);
                g.drawImage(spriteImage, itemX[itemIndex] - scrollX, -scrollY+1, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.setClip(itemX[itemIndex] - scrollX, 0, 56, Screen.height);
                g.drawImage(spriteImage, itemX[itemIndex] - scrollX-56, -scrollY+1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    public int getStageLength()
    {
        // Length in whole blocks of 16 tiles, rounded down.
        return lengthInTiles / 16;
    }
    
    /**
     * Values per tile index: 0 is open; 1 slows cars, eases drift and shows skid marks in Car; 2
     * is a wall for hitsWall.
     */
    public void buildCollisionMap()
    {
        // Collision map
        collisionMap = new byte[128];
        for (int i=0; i<128; i++) collisionMap[i] = 0;
        
        // Tiles that slow cars down
        collisionMap[5] = 1;
        for (int i=48; i<=51; i++) collisionMap[i] = 1;

        // Solid tiles
        for (int i=6; i<=9; i++) collisionMap[i] = 2;
        collisionMap[10] = 2;
        collisionMap[13] = 2;
        collisionMap[16] = 2;
        for (int i=36; i<=39; i++) collisionMap[i] = 2;
        for (int i=44; i<=47; i++) collisionMap[i] = 2;
        collisionMap[52] = 2;
    }
        
}
