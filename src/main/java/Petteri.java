/*
 * An enemy whose setFrame picks a body frame for each action. During the head attack (action 6),
 * setFrame also computes petteriHeadPos from the phase timings, and doEffects uses that value to
 * draw the head sprite moved left by the stretch. The six images are shared static state: loadgfx
 * loads them once, and uninit clears them. runAI walks toward the target. Once in reach, it stops
 * and starts the head attack, but only if the target's current action lets this enemy's reaction
 * pass.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy type 0. Its only attack is the head: it squats, stretches the head toward the target,
 * hits and pulls it back.
 */
public class Petteri extends Character {
	public static Image anim[]=new Image[6];
	public static boolean anim_loaded=false;
	/**
	 * How far the head stretches, in pixels past its rest position 40.
	 */
	private static final int headreach=24;

	public Petteri() {menu_xpos=93;charInit(); size=20<<8;}

	public void loadgfx() {
		if (!anim_loaded){ anim_loaded=true;
			for (int i=0;i<6;i++) {
				anim[i]=Runko2.loadImage(new StringBuffer().append("e").append(i).toString());
			}
		}
		loadStats('e');
	}
	public void uninit() {
		// Clearing the flag makes the next loadgfx load all six images again.
		anim_loaded=false;
		for (int i=0;i<6;i++) anim[i]=null;
		System.gc();
	}
	public void setFrame(int action,int t) {
		frame=0;
		clipPetteriHead=false;
		switch (action) {
		case 0 : ypos=0; break; // seisoo
		// (t>>7)&1 flips every 128 units of t, alternating frames 0 and 1.
		case 2 : if (((t>>7)&1)==1) frame=1; ypos=0; break; // kavelee
		case 6 : clipPetteriHead=true; petteriHeadPos=40;
			switch (currentAction.phase) {
			case 0 : frame=2; break; // kyykkaa
			// Linear stretch over phase 1. For example, phasetime 50 of times[1] = 100 gives 40 +
			// 50*24/100 = 52.
			case 1 : petteriHeadPos=40+currentAction.phasetime*headreach/currentAction.times[1]; break; // ojentaa
			case 2 : petteriHeadPos=40+headreach; break; // osuu
			// Mirror of phase 1: the head pulls back from 64 to 40 over times[3].
			case 3 : petteriHeadPos=40+headreach-currentAction.phasetime*headreach/currentAction.times[3]; break;
			}
			break;
		case 7 : frame=3; break; // sattuu
		case 11 : if (currentAction.phase==0) {frame=3;ypos=0;} else frame=4; break; // kuolee
		}
		thisframe=anim[frame];
		// Moves the draw point up by ypos in whole pixels (>>8 drops the 8 fraction bits) and by
		// the frame's height, so the image hangs above the base point.
		d_ypos+=-(ypos>>8)-(thisframe.getHeight());
		d_xpos+=(xpos>>8);
	}

	/**
	 * The head, drawn over the body's hidden top while it is out.
	 */
	public void doEffects(Graphics g,int xp,int yp,int t,boolean side) {
		if (clipPetteriHead) g.drawImage(anim[5],xp-(petteriHeadPos-40),yp,0);
	}

	public void runAI(int t,Character target) {
		// Decides only while standing or walking.
		if (currentAction.actionID!=0&&currentAction.actionID!=2) return;
		int opdis=xpos-target.xpos; if (opdis<0) opdis=-opdis;
		// In reach when the stretched head would land within half of the target's size.
		if (opdis-size<(headreach<<8)+(target.size>>1)) {
			// The walk is ended before the attack is started.
			if (currentAction.actionID==2) stopAction(t);
			if (target.currentAction.testReaction(reaction,t)) doAction(a_petteri_head,t,1);
		} else if (currentAction.actionID==0) doAction(a_move,t,1);
	}

	public Image getMenuImg() { return anim[0];}
}
