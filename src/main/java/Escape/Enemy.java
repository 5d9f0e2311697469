/*
 * A chasing car: it keeps a start position and a hitbox size per variant, resets to that start,
 * draws its sprite cell by variant and steering, and each frame turns the player's position into
 * Controls inputs before stepping.
 */
package Escape;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Car{
Controls brain;
int variant;



public Enemy(int x, int y, int v)
{
	startX=x;
	startY=y;
	frameCount=0;
	variant=v;
	switch(variant)
	{
		case 0: 
		width=30;
		height=18;
		break;
		case 1:
		width=30;
		height=24;
		break;
		case 2:
		width=28;
		height=18;
		break;
	}

 
	brain= new Controls();
}



public void reset(Stage st)
{

	setPosition(startX, startY);
	speed=0; drift=0;
	impulseX=0; impulseY=0;
	//update segment
	updateSegment(st);
}

public void draw(Stage st,Graphics g)
{
	// px,py is the sprite's top-left, since x,y is the car centre.
	int px=x-st.scrollX-(width/2);
	int py=y-st.scrollY-(height/2);
	int cellY=0;
	int cellX=0;

	//don't bother drawing if offscreen
	if(Math.abs(st.scrollX+80-x)>100){return;}

	//offset sprite image on spritesheet according to car model and steering state
	if(variant!=2)
	{
		switch(steerState)
		{
			case -2: cellY=3;
			break;
			case -1: cellY=4;
			break;
			case 0: cellY=0;
			break;
			case 1: cellY=1;
			break;
			case 2: cellY=2;
			break;
		}
		
	}
	else
	{
		switch(steerState)
		{
			case -2: cellY=1;
			break;
			case -1: cellY=2;
			break;
			case 0: cellY=0;
			break;
			case 1: cellY=3;
			break;
			case 2: cellY=4;
			break;
		}

	}
	switch(variant)
	{
		case 0:
		cellX=31;
		break;
		case 1: cellX=93;
		break;
		case 2: cellX=62;
		break;


	}
		//animate single object - alternate 2 images
		if((frameCount%8)>=4 &&variant==2) cellY+=5;
	
	
	g.setClip(px,py,width, height);
	// The sheet is shifted so the chosen cell lands at px,py; variant 0 with steerState 1 gives
	// cellX 31, cellY 1, so the sheet is drawn at px-31, py-18.
	g.drawImage(spriteSheet,px-cellX,py-cellY*height,Graphics.TOP | Graphics.LEFT);

	drawSkid(st,g);
}

public void chasePlayer(Car pl, Stage st)
{
	if(Math.abs(startX-pl.x)>1250){return;}
	brain.clear();
	// It pursues only while the player's speed plus drift exceeds 7500; otherwise brain stays
	// cleared and step runs with no input.
	if(Math.abs(pl.speed)+Math.abs(pl.drift)>15*500)
	{
		if(pl.x>x)brain.accelerate=true;
		if(pl.x<x-20)
		{
			if(pl.speed>0)
				brain.reverse=true;
			else
				brain.brake=true;
		}
		if(Math.abs(pl.x-x)<20&&pl.impulseY<10)
		{
		if(pl.y>y)
		brain.steerDown=true;
		else
		if(pl.y<y)
		brain.steerUp=true;
		}


	}
step(brain,st);
}

}
