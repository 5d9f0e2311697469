/*
 * Builds a random track of road and bridge sections from ten tile kinds, adds enemies at chosen
 * segments, and leaves per-frame work to the shared Stage camera and drawing code. The constructor
 * keeps the Stage order: widths, loadStage, generateLayout, one addSegment per tile, then setup.
 */
package Escape;

import javax.microedition.lcdui.Graphics;

public class RandomStage extends Stage {

    public RandomStage(int diff)
    {
        tileKinds=10;

        

        layoutLength=10;
        layout= new byte[300];
        segmentStarts= new int[300];

        segmentWidths=new int[tileKinds];
        segmentWidths[0]=20;
        segmentWidths[1]=30;
        segmentWidths[2]=30;
        segmentWidths[3]=30; 
        segmentWidths[4]=30; 
        segmentWidths[5]=30; 
        
        segmentWidths[6]=15;
        segmentWidths[7]=30;
        segmentWidths[8]=10;
        
        segmentWidths[9]=20;
        
        loadStage(2,75);
        generateLayout(diff);

        enemyCount=0;
        enemies= new Enemy[30];
        

        //set up segment offsets array and create enemies etc...
        for(int i=0; i<layoutLength;i++)
        {
            addSegment(layout[i]);
            // Enemies sit near the end of the segment just added: 40 pixels back for tile 1 at
            // even indices, 20 pixels back for tiles 9 and 7 at indices divisible by 4.
            if(layout[i]==1 && (i%2)==0)
            {
                enemies[enemyCount]=new Enemy(lengthInTiles*8-40,20,0);
                enemyCount++;
            }
            if(layout[i]==9 && (i%4)==0)
            {
                enemies[enemyCount]=new Enemy(lengthInTiles*8-20,10,1);
                enemyCount++;
            }
            if(layout[i]==7 && (i%4)==0)
            {
                enemies[enemyCount]=new Enemy(lengthInTiles*8-20,80,1);
                enemyCount++;
            }
        }

        setup(); 
    }

    private void generateLayout(int d)
    {
        int split=0;
        layoutLength=0;
        addTile(1);//start
        // Adds 3+2(d+1) sections after the start tile; d = 0 gives 5 and d = 1 gives 7.
        for(int i=0; i<3+(d+1)*2;i++)
        {
            //road or bridge
            if(Math.abs(random.nextInt())%2==0)
            {
                //road
                addTile(1);
                addTile(2);
                addTile(3);
                addTile(4);
            }
            else
            {
                // split divides a bridge between tile 9 and tile 7 runs; 4*(d+1)-split can be
                // negative for large split, and then no tile 9 is added.
                split=Math.abs(random.nextInt())%(5*(d+1));
                // A bridge is tile 5, the tile 9 run, tile 6, split tile 7s, then tile 8; with d =
                // 0 and split 3 that is one tile 9 and three tile 7s.
                addTile(5);
                for(int c=0;c<(4*(d+1)-split);c++)
                {
                    
                    addTile(9);
                }
                addTile(6);
                for(int c=0;c<split;c++)
                {
                    addTile(7);
                }
                addTile(8);
            }
        }
        addTile(10);//end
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
    }

    /**
     * Enemy chasing and collisions already run inside updateCamera, so this stage adds nothing to
     * it.
     */
    public void update(Controls c)
    {
        updateCamera(c);
    }
    public void paint(Graphics g)
    {
        drawView(g);
        for(int i=0; i<enemyCount;i++)
        {
            enemies[i].draw(this, g);
        }    
        player.draw(this, g);
    }

    public int getStageLength()
    {
        return lengthInTiles/12;
    }

    public void buildCollisionMap(){
        // Every tile number defaults to 1; the listed numbers are then set to 2, 0 or 3.
        collisionMap=new byte[128];
        for(int i=0; i<128;i++)
        {
            collisionMap[i]=1;
        }
        collisionMap[3]=2;
        collisionMap[22]=2;collisionMap[23]=2;
        for(int i=32;i<=35; i++)collisionMap[i]=2;
        for(int i=70;i<=73; i++)collisionMap[i]=2;
        
        for(int i=9;i<=21; i++)collisionMap[i]=0;
        for(int i=24;i<=31; i++)collisionMap[i]=0;
        for(int i=41;i<=63; i++)collisionMap[i]=0;
        for(int i=65;i<=67; i++)collisionMap[i]=3;
        collisionMap[69]=3;
        
    }
    
    
    
    
}
