/*
 * Base for a side-scrolling track of tile segments: subclasses fill layout with tile kinds,
 * addSegment turns them into pixel start offsets, and loadStage reads each kind's tile grid and
 * builds the collision table. Drawing uses an off-screen buffer one column wider than the screen
 * as a ring: renderTiles fills it once, and drawView each frame redraws only the two columns at
 * the edge the car heads to, then blits the buffer twice to wrap it. updateCamera steps the
 * player, places the view and runs enemy chasing and collisions; collisionAtTile maps a world tile
 * to its collision value.
 */
package Escape;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class Stage{
       /**
        * The playfield is 12 rows of 8-pixel tiles, 96 pixels tall.
        */
       public static int rowCount=12;
       static Image spriteImage;
       
       public Image buffer;
       public Image tileImage;
       byte [][]tileData; 
       
       byte []layout;
       byte []collisionMap;
       int []segmentWidths;
       /**
        * segmentStarts[k] is the pixel x where segment k begins, so segmentStarts[k+1] is where it
        * ends; index 0 stays 0.
        */
       public int []segmentStarts;
       public int layoutLength;

       public PlayerCar player;
       Enemy [] enemies;

       protected int tileKinds;
       protected int segmentCount=0;
       
       protected int enemyCount;

       public int scrollX;
       public int scrollY;

       /**
        * Negative: the camera sits this many pixels behind the player's x.
        */
       public int cameraOffset=-36; 
       public int finishX=1000000;

       public int furthestX=1000000;
       public int currentSegment;

       public static Random random;

        Graphics tileGraphics;

       public int lengthInTiles=0;
       public int tilesPerRow;

       public int viewColumns;
       public int viewRows;

       abstract void setup();

       abstract void paint(Graphics g);
       abstract void update(Controls c);

       abstract int getStageLength();

       public static void loadImages()
        {
        try {
            spriteImage = Image.createImage("/Misc.png");
        } catch (IOException ex) {
            
        }
    }

       protected void addTile(int t)
        {
            layout[layoutLength]=(byte)t;
            layoutLength++;
        }

       protected void renderTiles()
       {
        int seg=0;
        int tn=0;
        
        scrollX=0;
        currentSegment=0;
            //draw tiles
            int tileSt=(scrollX-segmentStarts[seg])/8;
            
            for(int x=0;x<viewColumns;x++)
            {
                for(int y=0;y<viewRows;y++)
                {
                    // Rows are stored one after another, so column c of row y is at width*y+c; tn
                    // picks an 8x8 cell in tileImage, e.g. tn 35 at 32 per row is column 3, row 1.
                    tn=tileData[layout[seg]-1][segmentWidths[layout[seg]-1]*y+tileSt];
                    tileGraphics.setClip(x<<3,y<<3,8,8);
                    tileGraphics.drawImage(tileImage, (x<<3)-(tn%tilesPerRow)*8,(y<<3)-(tn/tilesPerRow)*8 ,Graphics.TOP | Graphics.LEFT);
                }
                tileSt++;
                if(tileSt>=segmentWidths[layout[seg]-1])
                {
                    seg++;
                    tileSt=0;
                }
                if(seg>=layoutLength)  seg=layoutLength-1;
            }
       }

       protected void loadStage(int n, int w){

        try {
            tileImage = Image.createImage("/Stage"+Integer.toString(n)+"Tiles.png");
        } catch (IOException ex) {
            
        }
           
           
            tileData= new byte [tileKinds][];
            
            for(int part=0;part<tileKinds;part++)
            {
                // Each grid holds rowCount rows of that kind's width, so segmentWidths must
                // already be set.
                tileData[part]= new byte [rowCount*segmentWidths[part]];

                StreamUtils.readFully(this.getClass().getResourceAsStream("/st"+Integer.toString(n)+"_"+String.valueOf(part+1)+".bin"),tileData[part], rowCount*segmentWidths[part]);
            }
            if(n==0)
                tilesPerRow=31;
            else
                tilesPerRow=32;
            // One column more than the screen covers a partly scrolled column; a 128-pixel screen
            // gives 17 columns.
            viewColumns=Screen.width/8+1;
            viewRows=rowCount;
            createBuffer();
            buildCollisionMap();
            // The player is created here, so loadStage must run before setup resets it.
            player= new PlayerCar();
        }
   
       public void drawHud(Graphics g, int gear,int fuel,int time)
        {
            int top=Screen.hudTop;
            //fuel gauge
            g.setClip(0,top+0,9,9);
            g.drawImage(Car.spriteSheet,-125,top+0-96,Graphics.TOP | Graphics.LEFT);

            //gear
            g.setClip(0,top+5,9,9);
            g.drawImage(Car.spriteSheet,-125,top+5-88,Graphics.TOP | Graphics.LEFT);
            g.setClip(0,top+10,9,9);
            // Numbers are 8 pixels apart down one sprite column, so an offset of 8*value selects
            // the image.
            g.drawImage(Car.spriteSheet,-125,top+10-8*gear,Graphics.TOP | Graphics.LEFT);

            //fuel
            g.setClip(2,top+15,5,33);
            g.drawImage(Car.spriteSheet,-127,top+15-105,Graphics.TOP | Graphics.LEFT);
            g.setClip(2,top+17,4,1+fuel/20);
            g.drawImage(Car.spriteSheet,-123,top+15-105,Graphics.TOP | Graphics.LEFT);//fuel
            
            //time
            g.setClip(0,top+46,9,9);
            // Time shows minutes, tens of seconds and seconds: 135 gives 2, 1 and 5.
            g.drawImage(Car.spriteSheet,-125,top+46-time/60*8,Graphics.TOP | Graphics.LEFT);

            g.setClip(0,top+49,9,9);
            g.drawImage(Car.spriteSheet,-125,top+49-80,Graphics.TOP | Graphics.LEFT);
            g.setClip(0,top+54,9,9);
            g.drawImage(Car.spriteSheet,-125,top+54-time%60/10*8,Graphics.TOP | Graphics.LEFT);
            g.setClip(0,top+59,9,9);
            g.drawImage(Car.spriteSheet,-125,top+59-time%10*8,Graphics.TOP | Graphics.LEFT);
        }

       protected  void addSegment(int wv)
        {
            segmentCount++;
            lengthInTiles+=segmentWidths[wv-1];
            // segmentCount is incremented first, so the new entry records where the following
            // segment starts; a first segment 25 columns wide sets segmentStarts[1] to 200.
            segmentStarts[segmentCount]=segmentStarts[segmentCount-1]+segmentWidths[wv-1]*8;
        }

       protected void updateCamera(Controls c)
        {
            player.step(c,this);

        // cameraOffset slides the camera between 36 and 76 pixels behind the car, 2 pixels a frame,
        // to show more road ahead when reversing.
        if(player.speed>=0 && cameraOffset<-36) cameraOffset+=2; 
        if(player.speed<0 &&cameraOffset>-76) cameraOffset-=2;

        // On screens shorter than the 96-pixel field the view follows the car, clamped to 0..31;
        // taller screens centre the field with a negative scrollY.
        if(Screen.height<96)
        {
            scrollY=player.y-21-11;
            if(scrollY<0)scrollY=0;
            if(scrollY>31)scrollY=31;
        }
        else
        {
            scrollY=-(Screen.height-96)/2;
        }
        
        scrollX=player.x+cameraOffset;
        if(scrollX<0)scrollX=0;
        // Clamped so the view never runs past either end of the track.
        if(scrollX>lengthInTiles*8-Screen.width)scrollX=lengthInTiles*8-Screen.width;

        //do collision detection etc.
        
        for(int i=0; i<enemyCount;i++)
        {
            enemies[i].chasePlayer(player,this);
            player.collideWith(this,enemies[i]);
        }
        for(int i=0; i<enemyCount;i++)
        {
            for(int j=0; j<enemyCount;j++)
            {
                // i<j tests each pair once, and only cars within 150 pixels.
                if(i<j&&Math.abs(enemies[i].x-enemies[j].x)<150)
                    enemies[i].collideWith(this,enemies[j]);
            }

        }

    }
protected void createBuffer()
    {
        buffer=Image.createImage(viewColumns*8,viewRows*8);
        tileGraphics=buffer.getGraphics();
    }


       protected void drawView(Graphics g)
        {
            
            int n=0;
            int x=0;
            int y=0;
            int lookAhead;
            int tileSt=0;
            int tn;

            //render the column entering view on the side the car is heading
            if(player.speed+player.impulseX>=0) lookAhead=(viewColumns-2)*8; else lookAhead=0;

            // currentSegment moves by at most one segment per frame, following the segment under
            // scrollX+lookAhead.
            if(scrollX+lookAhead>=segmentStarts[currentSegment+1] && currentSegment<layoutLength-1)
            {
                currentSegment++;
            }
            
            if(scrollX+lookAhead<segmentStarts[currentSegment] && currentSegment>0) 
            {
                currentSegment--;
                
            }

            
            //draw tiles
            int seg=currentSegment;
            // x is the buffer column for the look-ahead world column; the loop draws it and the
            // next one, wrapping with % viewColumns.
            x=(scrollX+lookAhead)/8%viewColumns;
            tileSt=(scrollX-segmentStarts[seg]+lookAhead)/8;
            if(tileSt>=segmentWidths[layout[seg]-1])
            {
                    seg++;
                    tileSt=0;
            } 
            if(seg>=layoutLength)  seg=layoutLength-1;
            for(;x<=(scrollX+lookAhead)/8%viewColumns+1; x++)
            {
                for(y=0;y<viewRows;y++)
                {
                    n=segmentWidths[layout[seg]-1]*y+tileSt;
                    if(n<0)n=0;
                    tn=tileData[layout[seg]-1][n];
                    tileGraphics.setClip((x%viewColumns)<<3,y<<3,8,8);
                    tileGraphics.drawImage(tileImage, ((x%viewColumns)<<3)-(tn%tilesPerRow)*8,(y<<3)-(tn/tilesPerRow)*8 ,Graphics.TOP | Graphics.LEFT);
                }
                tileSt++;
                if(tileSt>=segmentWidths[layout[seg]-1])
                {
                    seg++;
                    tileSt=0;
                } 
                if(seg>=layoutLength)  seg=layoutLength-1;
            }
            g.setClip(0,0,Screen.width,Screen.height);
            
            // The buffer is drawn twice, one buffer width apart, to cover the ring's wrap point;
            // with 136 pixels and scrollX 300 the copies land at -28 and 108. Anchor 20 is
            // TOP|LEFT.
            g.drawImage(buffer, -(scrollX%(viewColumns<<3)), -scrollY, 20);
            g.drawImage(buffer, -(scrollX%(viewColumns<<3))+(viewColumns<<3), -scrollY, 20);
        
       }
       abstract void buildCollisionMap();


    public byte collisionAtPixel(int px, int py, int segStart)
    {
        // Pixels become tiles by dividing by 8.
        return collisionAtTile(px>>3,py>>3,segStart); 
        
    }

    public byte collisionAtTile(int tx, int ty, int segStart)
    {
        int seg=0; 
        if(ty<0) ty=0;
        if(ty>=rowCount) ty=rowCount-1;
        if(tx<0) tx=0;
        if(tx>=lengthInTiles) tx=lengthInTiles-1;

            //find the relevant segment
            seg=segStart;

            //correct if necessary
            if(tx<<3<segmentStarts[seg] && seg>0) seg--;
            // segStart is a hint, corrected by at most one segment either way.
            if(tx<<3>=segmentStarts[seg+1] && seg<layoutLength-1) seg++;

            //lookup the tile contents and return the collision value
            int kind=layout[seg]-1;

            // The row offset uses the segment's own width, and tx is made relative to the
            // segment's first column.
            int tile=tileData[kind][ty*segmentWidths[kind]+tx-(segmentStarts[seg]>>3)];
            return collisionMap[tile];

    }

}
