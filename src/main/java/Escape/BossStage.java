/*
 * Builds a boss track from seven tile kinds, then places pickups, checkpoints, enemies and three
 * sentry cars along it, and each frame keeps kind-2 sentries parked at the checkpoint near the
 * camera. The constructor must run in order: segment widths before loadStage (which sizes tile
 * data from them and creates the player), generateLayout before the addSegment loop (which turns
 * tiles into pixel offsets), then setup. update runs the camera and all car collisions; paint
 * draws the strip, cars and the nearest pickup.
 */
package Escape;

import javax.microedition.lcdui.Graphics;

public class BossStage extends Stage{
    
    byte layoutPattern []={
        1, 2, 3, 4, 
        5, 6, 
        7
    };
    RivalCar []sentries;
    /**
     * Pickup and checkpoint x positions are appended in layout order, so both arrays ascend; the
     * counts say how many entries are valid.
     */
    int[]pickupXs;
    int pickupCount;

    int[]checkpointXs;
    int checkpointCount;

    static int sentryCount=3;

    public BossStage(int diff)
    {
        tileKinds=7;

        layoutLength=7;
        layout= new byte[300];
        segmentStarts= new int[100];

        segmentWidths=new int[tileKinds];
        for(int i=0; i<layoutLength;i++)
        {
            layout[i]=layoutPattern[i];
        }

        segmentWidths[0]=25;
        segmentWidths[1]=25;
        segmentWidths[2]=25;
        segmentWidths[3]=25;
        segmentWidths[4]=25;
        segmentWidths[5]=25;
        segmentWidths[6]=30;
        
        loadStage(0,121);

        pickupXs= new int[30];
        pickupCount=0;

        checkpointXs= new int[20];
        checkpointCount=0;
        
        // generateLayout resets layoutLength to 0 and rewrites layout from the start.
        generateLayout(diff);

                

        //create enemies etc...
        enemies= new Enemy[30];
        enemyCount=0;

        for(int i=0; i<layoutLength;i++)
        {
            // Pickup and checkpoint x are taken before addSegment, so they are measured from the
            // start of segment i; a tile 2 segment starting at column 50 gives a checkpoint at
            // 50*8+120 = 520.
            if(layout[i]==7 && (i%2)==0)
            {
                //pick up here
                pickupXs[pickupCount]=lengthInTiles*8+30;
                pickupCount++;
            }
            if(layout[i]==2)
            {
                //flip sentry here?
                checkpointXs[checkpointCount]=lengthInTiles*8+120;
                checkpointCount++;
            }
            if(layout[i]==4)
            {
                //flip sentry here?
                checkpointXs[checkpointCount]=lengthInTiles*8+120;
                checkpointCount++;
            }
            addSegment(layout[i]);
            if((layout[i]==1||layout[i]==3) )
            {
                // Enemies are placed after addSegment, 40 pixels before the end of the segment
                // just added; at i=0 the 25-column start tile gives x = 200-40 = 160.
                if((i%7==0))
                {
                    
                    enemies[enemyCount]=new Enemy(lengthInTiles*8-40,80,2);
                    enemyCount++;
                }
            }
            if(layout[i]==5 && (i%5)==0)
            {
                //create enemy here
                
                enemies[enemyCount]=new Enemy(lengthInTiles*8-40,20+Math.abs(random.nextInt()%2)*40,2);
                enemyCount++;
            }
            
        }

        //add sentries
        sentries= new RivalCar[sentryCount];
        sentries[0]=new RivalCar(0,70,0);
        sentries[1]=new RivalCar(150,35,1);
        // The third sentry starts at the first checkpoint; update later moves sentries of kind 2
        // between checkpoints.
        sentries[2]=new RivalCar(checkpointXs[0],40,2);

        setup(); 
    }

    private void generateLayout(int d)
    {
        int section=0;
        layoutLength=0;
        addTile(1);//start / finish line

        // Adds 4*(d+1) random sections: a tile 2, tile 3 then tile 4, or for values 0 and 3 a run
        // of 8-2d tile 1s (8 when d = 0).
        for(int i=0; i<4*(d+1);i++)
        {
            section=Math.abs(random.nextInt())%4;
            switch(section)
            {
                case 1: addTile(2);
                break;
                case 2: addTile(3);addTile(4); 
                break;
                default: for(int c=0;c<8-2*d;c++)
                        {
                          addTile(1);
                        }
            }
        }
            
        // The track closes with tiles 5 and 6, then 6*(d+1) tile 7s, where pickups go at even
        // indices.
        addTile(5);
        addTile(6);
        for(int i=0; i<6*(d+1);i++)
        {
            addTile(7);
        }
        
    }

    public void setup()
    {
        
        currentSegment=0;
        
        renderTiles();
        
        player.reset(this);
        for(int i=0; i<enemyCount;i++)
        {
            enemies[i].reset(this);
        }
        for(int i=0; i<sentryCount;i++)
        {
            sentries[i].reset(this);
        }
    }

    public void update(Controls c)
    {
        updateCamera(c);
        
        for(int i=0; i<sentryCount;i++)
        {
            sentries[i].think(player,this);
            player.collideWith(this,sentries[i]);
        }
        // Each pair of sentries is tested once (i<j), and only when within 150 pixels.
        for(int i=0; i<sentryCount;i++)
        {
            for(int j=0; j<sentryCount;j++)
            {
                if(i<j&&Math.abs(sentries[i].x-sentries[j].x)<150)
                    sentries[i].collideWith(this,sentries[j]);
            }
        }

        for(int i=0; i<sentryCount;i++)
        {
            for(int j=0; j<enemyCount;j++)
            {
                if(Math.abs(sentries[i].x-enemies[j].x)<150)
                    enemies[j].collideWith(this,sentries[i]);
            }

        }
        //flip sentry if necessary
        int cpi=0;
        while(cpi<checkpointCount &&Math.abs(scrollX+50-checkpointXs[cpi])>100)cpi++;
        // The scan above stops at the first checkpoint within 100 pixels of scrollX+50; this step
        // takes the next checkpoint instead when it is closer.
        if(Math.abs(scrollX+50-checkpointXs[cpi+1])<Math.abs(scrollX+50-checkpointXs[cpi])&& cpi<checkpointCount-1)cpi++;

        // Sentries move only when that checkpoint lies from 120 pixels left to 101 pixels right of
        // scrollX; worldX holds the same position scaled by 100.
        if(cpi<checkpointCount && checkpointXs[cpi]-scrollX>-120 && checkpointXs[cpi]-scrollX<101)
        {
            for(int s=0;s<sentryCount;s++)
            {
                if(sentries[s].kind==2)
                {
                    sentries[s].startX=checkpointXs[cpi];
                    sentries[s].x=sentries[s].startX;
                    sentries[s].worldX=sentries[s].startX*100;
                    sentries[s].updateSegment(this);
                }
            }
        }

    }
    public void paint(Graphics g)
    {
        drawView(g);
        
        for(int i=0; i<enemyCount;i++)
        {
            enemies[i].draw(this, g);
        } 
        for(int i=0; i<sentryCount;i++)
        {
            sentries[i].draw(this, g);
        }
        player.draw(this, g);
        // Finds the pickup nearest scrollX+50 the same way as checkpoints, with a 221-pixel
        // window, and draws only that one.
        int  pickupIndex=0;
        while(pickupIndex<pickupCount -1 && Math.abs(scrollX+50-pickupXs[pickupIndex])>221)pickupIndex++;
        if(Math.abs(scrollX+50-pickupXs[pickupIndex+1])<Math.abs(scrollX+50-pickupXs[pickupIndex])&& pickupIndex<pickupCount -1)pickupIndex++;
        if(pickupIndex<pickupCount&& pickupXs[pickupIndex]-scrollX>-120 && pickupXs[pickupIndex]-scrollX<Screen.width) 
        {
            g.setClip(0,0,Screen.width,Screen.width);
            g.drawImage(spriteImage,pickupXs[pickupIndex]-scrollX-1,-scrollY-96,Graphics.TOP | Graphics.LEFT);
        }
        
    }

    public int getStageLength()
    {
        return lengthInTiles/16;
    }

    public void buildCollisionMap(){
        // Maps each tile number to the value collisionAtTile returns; unlisted tiles keep 0.
        collisionMap=new byte[128];
        for(int i=0; i<128;i++)
        {
            collisionMap[i]=0;
        }
        for(int i=7;i<=22; i++){collisionMap[i]=2;}
        for(int i=28;i<=30; i++){collisionMap[i]=2;}
        for(int i=38;i<=53; i++){collisionMap[i]=2;}
        for(int i=55;i<=57; i++){collisionMap[i]=2;}
        for(int i=59;i<=61; i++){collisionMap[i]=2;}
        collisionMap[72]=2;
        for(int i=80;i<=82; i++){collisionMap[i]=2;}

        collisionMap[85]=2;
        collisionMap[86]=2;
        for(int i=90;i<=91; i++){collisionMap[i]=2;}
        collisionMap[98]=2;

    }

    
   
}
