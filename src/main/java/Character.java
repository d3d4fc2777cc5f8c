import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fighter with fixed-point position (256 units per pixel), a set of actions, and stats loaded
 * per level.
 */
public abstract class Character {
	public Action a_jump;
	public Action a_jump_hit;
	public Action a_jump_kick;
	public Action a_stand;
	public Action a_move;
	public Action a_defend;
	public Action a_down;
	public Action a_hit1;
	public Action a_kick1;
	public Action a_damage1;
	public Action a_die;
	public Action a_die_falling;
	public Action a_sumo_jump;
	public Action a_sumo_pier;
	public Action a_petteri_head;
	
	public int xpos, ypos; // position in world coordinates, 256 = 1px
	public int xdir; // direction of horizontal movement
	public int frame = -1;   // animation frame
	public int d_xpos, d_ypos; // drawn position offset
	public boolean flip;
	public boolean clipPetteriHead = false;
	public int petteriHeadPos;

	public int power;      // damage and possibilities
	public int speed;      // movement speed
	public int weight;     // weight
	public int reaction;   // reaction speed
	public int size;       // effective size for colision detection
	public int maxenergy;  // energy
	public int energy;
	public boolean disableweapon;
	public int level;
	
	public int lastwalktime;
	
	public Action currentAction;
	protected Image thisframe; // the current frame to be drawn

	public int[] effectID = {-1,-1}; // which effect
	public int[] effectTime = {-1,-1}; // when it started
	
	public int menu_xpos;
	
	public void charInit() {
		a_stand = new Action(1, true, null, 0);
			a_stand.times[0] = -1; // time in this phase, or -1 to
												// continue forever
		a_die_falling = new Action(3, false, null, 11);
			a_die_falling.times[0] = 300;
			a_die_falling.times[1] = 300;
			a_die_falling.times[2] = -1;
			a_die_falling.yspeeds[2] = -40;
			a_die_falling.actionmodes[0] = 7;
			a_die_falling.actionmodes[1] = 7;
			a_die_falling.no_speed = true;
		
		a_die = new Action(2, false, null, 11);
		a_die.times[0] = 500;
		a_die.actionmodes[0] = 7;
			a_die.times[1] = -1;
			a_die.actionmodes[0] = 7;
			a_die.yspeeds[1] = 30;
			a_die.no_speed = true;

		// The rise and fall use equal speed and time (180 for 300, then -180 for 300), so ypos
		// returns to about 0.
		a_jump = new Action(4, false, a_stand, 1);
			a_jump.times[0] = 300;//givestarttime, wait for xmove
			a_jump.times[1] = 200;//setmode, pause
			a_jump.times[2] = 200;//clearmode, xmove, pause
			a_jump.times[3] = 300;//pause, translate z down
			a_jump.yspeeds[0] = 180;
			a_jump.yspeeds[3] = -180;
			a_jump.xspeeds[0] = 96;
			a_jump.xspeeds[1] = 96;
			a_jump.xspeeds[2] = 96;
			a_jump.xspeeds[3] = 96;
			a_jump.actionmodes[0] = 3;
			a_jump.actionmodes[1] = 3;
			a_jump.actionmodes[2] = 3;
			a_jump.actionmodes[3] = 3;
			
		a_petteri_head = new Action(4, false, a_stand, 6); // petteri only
		a_petteri_head.times[0] = 300;//backward squat
		a_petteri_head.times[1] = 500;//frontward stretch
		a_petteri_head.times[2] = 500;//hit
		a_petteri_head.times[3] = 300;//ytimes down
		a_petteri_head.actionmodes[2] = 2;

		a_sumo_pier = new Action(3, false, a_stand, 5); // sumo only
			a_sumo_pier.times[0] = 300;//gosquat
			a_sumo_pier.times[1] = 300;
			a_sumo_pier.times[2] = 500;
			a_sumo_pier.actionmodes[1] = 8;

		a_sumo_jump = new Action(5, false, a_stand, 9); // sumo only
			a_sumo_jump.times[0] = 300;//squat down and givestarttime
			a_sumo_jump.times[1] = 100;//move up
			a_sumo_jump.times[2] = 300;//move down
			a_sumo_jump.times[3] =250;//xmove and non-actionmode pause
			a_sumo_jump.times[4] =350;//ypos=0, xmove=0, end with pause
			a_sumo_jump.yspeeds[0] = 120;
			a_sumo_jump.yspeeds[2] = -120;
			a_sumo_jump.actionmodes[0] = 3;
			a_sumo_jump.actionmodes[1] = 3;
			a_sumo_jump.actionmodes[2] = 3;
			a_sumo_jump.actionmodes[3] = 2;

		a_jump_hit = new Action(5, false, a_stand, 9);
			a_jump_hit.times[0] = 300;//givestarttime, wait for xmove
			a_jump_hit.times[1] = 200;//setmode, pause
			a_jump_hit.times[2] = 200;//clearmode, xmove, pause
			a_jump_hit.times[3] = 300;//pause, translate z down
			a_jump_hit.times[4] =150;//set no actionmode
			a_jump_hit.xspeeds[0] = 96;
			a_jump_hit.xspeeds[1] = 96;
			a_jump_hit.xspeeds[2] = 96;
			a_jump_hit.xspeeds[3] = 96;
			a_jump_hit.yspeeds[0] = 180;
			a_jump_hit.yspeeds[3] = -180;
			a_jump_hit.actionmodes[0] = 3;
			a_jump_hit.actionmodes[1] = 3;
			a_jump_hit.actionmodes[2] = 3;
			// Mode 1 in phase 3 starts the hit test when the landing phase begins, not during the
			// rise.
			a_jump_hit.actionmodes[3] = 1;
			
		a_jump_kick = new Action(5, false, a_stand, 10);
			a_jump_kick.times[0] = 300;//givestarttime, wait for xmove
			a_jump_kick.times[1] = 200;//setmode, pause
			a_jump_kick.times[2] = 200;//clearmode, xmove, pause
			a_jump_kick.times[3] = 300;//pause, translate z down
			a_jump_kick.times[4] = 150;//set no actionmode
			a_jump_kick.xspeeds[0] = 96;
			a_jump_kick.xspeeds[1] = 96;
			a_jump_kick.xspeeds[2] = 96;
			a_jump_kick.xspeeds[3] = 96;
			a_jump_kick.yspeeds[0] = 180;
			a_jump_kick.yspeeds[3] = -180;
			a_jump_kick.actionmodes[0] = 3;
			a_jump_kick.actionmodes[1] = 3;
			a_jump_kick.actionmodes[2] = 3;
			a_jump_kick.actionmodes[3] = 1;
			
		a_move = new Action(1, true, a_stand, 2);
			a_move.xspeeds[0] = 128;

		a_defend = new Action(1, true, a_stand, 3);
			a_defend.actionmodes[0] = 5; // hit test: use this action if not too difficult
			
		a_down = new Action(1, true, a_stand, 4);
			a_down.actionmodes[0] = 4; // hit test: use this action if not too difficult

		a_hit1 = new Action(3, false, a_stand, 5);
			a_hit1.xspeeds[0] = 64;//move and test
			a_hit1.times[0] = 420;
			a_hit1.times[1] = 250;//pause
			a_hit1.actionmodes[1] = 6; // hit test in the middle phase
			a_hit1.times[2] = 150;

		a_kick1 = new Action(3, false, a_stand, 6);
			a_kick1.xspeeds[0] = 24;//move and test only....
			a_kick1.times[0] = 330;
			a_kick1.xspeeds[1] = 128;//show actionmode = 2
			a_kick1.actionmodes[1] = 2; // test, except if target is down or jumping
			a_kick1.times[1] = 230;
			a_kick1.times[2] = 120;

		a_damage1 = new Action(2, false, a_stand, 7);
			a_damage1.xspeeds[0] = -128;
			a_damage1.xspeeds[1] = -64;
			a_damage1.yspeeds[0] = -256;
			a_damage1.yspeeds[1] = -256;
			a_damage1.times[0] = 250;//force back and pause
			a_damage1.times[1] = 300;//slow down and pause
			// overwrite lets damage interrupt actions that are not stoppable. no_speed makes its
			// timing ignore the speed stat.
			a_damage1.overwrite = true;
			a_damage1.no_speed = true;
			
	}
	
	
	public abstract void loadgfx();
	
	public void init(int x, int y, int level) {
		this.level = level;
		for (int i = 0; i < 2; i++)
			effectID[i] = -1;
		// Pixels to fixed point: x=10 gives xpos 2560.
		xpos = x<<8;
		ypos = y<<8;
		flip = false;
		lastwalktime = 0;
		currentAction = a_stand;
		currentAction.init(0, 0);
		loadgfx();
	}
	
	
	public abstract void uninit();


	public boolean stopAction(int timeA) {
		// when action reaches its end
		
		if (currentAction.nextAction_keynum == -1
				|| !GameScreen.key_status[currentAction.nextAction_keynum]) {
			currentAction.setDefaultNextAction();
		}
		boolean result = doAction(currentAction.nextaction, timeA, currentAction.nextXdir);
		if (result) {
			// to prevent flying again when jumped in above ground for example
			ypos = 0;
		}
		return result;
	}

	public void runAI(int timeA, Character target) {
		// the realm of sub-classes
	}
	
	public abstract Image getMenuImg();

	
	public void d_menu(Graphics g, int y) {
		g.setClip(0, y, 240, 28);
		if (menu_xpos < 60) {
			g.drawImage(getMenuImg(), menu_xpos, y+14, 0);
		} else {
			g.drawImage(getMenuImg(), menu_xpos+124, y+14, 0);
		}
		g.setClip(0, 0, 240, 255);
	}
	
	
	public int getSpeed(int timeA) {
		if (currentAction.no_speed)
			return timeA >> 1;
		return timeA * speed >> 8;
	}
	
	
	public void calculateMovement(int timeA, int time_delta, Character target) {
		int adjustedTime = getSpeed(timeA);
		
		runAI(timeA, target);
		// Remembers the phase before this frame, so the hit test below runs once per phase change,
		// not every frame.
		int lastPhase = currentAction.phase;
		if (currentAction.doFrame(adjustedTime) == -1) {
			// If doAction refused the successor, switch to it directly and restart it.
			if (!stopAction(timeA)) {
				xdir = currentAction.nextXdir;
				currentAction = currentAction.nextaction;
				ypos = 0;
				// restart from beginning
				adjustedTime = getSpeed(timeA);
				currentAction.init(adjustedTime, timeA);
			}
			currentAction.doFrame(adjustedTime);
		}

		if (lastPhase != currentAction.phase && target != null) {
			Action targetAction = target.currentAction;
			int sign = 1;
			if (xdir < 0)
				sign = -1;
			// Contact point at the front edge in the facing direction.
			int this_cpos = xpos + sign * size;
			if (clipPetteriHead)
				this_cpos += (petteriHeadPos - 40) * 256 * xdir;
			int distance = this_cpos - target.xpos;
			if (distance < 0)
				distance = -distance;
			switch (currentAction.actionMode) {
			case 1: // jump kick, jump hit
				if (distance < target.size) {
					if (!target.isDamage()) {
						if (targetAction.actionMode == 5) {
							// evaded
							GameScreen.play(9);
						} else {
							target.doDamage(1, timeA, power*15);
							effectID[1] = 2; // kick
							effectTime[1] = timeA;
						}
					}
				}
				break;
			case 2: // kick
				// Only a fighter with exactly this size takes this branch. It hits any grounded
				// target within range, with no evade or isDamage check.
				if (size == 10*3*256) {
					// sumo pier
					Runko2.triggerVibra(600);
					if (distance < 20*3*256 && target.ypos <= 0) {
						target.doDamage(2, timeA, power*5);
						effectID[1] = 3; // punch
						effectTime[1] = timeA;
					} else {
						GameScreen.play(17);
					}
				} else {
					if (distance < target.size) {
						if (!target.isDamage()) {
							// A kick misses a ducking target (mode 4), and misses a jumping one
							// (mode 3) unless clipPetteriHead is set.
							if (targetAction.actionMode == 4
									|| (targetAction.actionMode == 3 && !clipPetteriHead)) {
								// evaded
								GameScreen.play(9);
							} else {
								target.doDamage(2, timeA, power*5);
								effectID[1] = 3; // punch
								effectTime[1] = timeA;
							}
						}
					}
				}
				break;
			case 6: // hit
				if (distance < target.size) {
					if (!target.isDamage()) {
						if (targetAction.actionMode == 5) {
							// evaded
							GameScreen.play(9);
						} else {
							target.doDamage(6, timeA, power*10);
							effectID[1] = 2; // kick
							effectTime[1] = timeA;
						}
					}
				}
				break;

				// miscellaneous effects can go here
			case 8:
				GameScreen.generate_tahti((xpos>>8));
				GameScreen.play(10);
				break;
			}
		}
		
		int speed_adj;
		{
			speed_adj = this.speed;
			if (currentAction.no_speed)
				speed_adj = 128;
		}
		
		// Fixed-point step. Example: yspeed 180, speed_adj 128, time_delta 16: 180*128*16 >> 11 =
		// 180 units, about 0.7 px.
		ypos += (currentAction.yspeeds[currentAction.phase]
		         *speed_adj*time_delta) >> 11;
		// Dying characters (ID 11) may go below the floor.
		if (ypos < 0 && currentAction.actionID != 11)
			ypos = 0;
		
		int tmpxpos = xpos + ((currentAction.xspeeds[currentAction.phase]
				*speed_adj*time_delta*xdir) >> 11);
		if (target != null && target.currentAction.actionID != 11) {
			// don't walk through other player
			int before_dist = xpos - target.xpos;
			if (before_dist < 0)
				before_dist = -before_dist;
			int after_dist = tmpxpos - target.xpos;
			if (after_dist < 0)
				after_dist = -after_dist;

			// The move is allowed if it increases the distance or the two are still farther apart
			// than their sizes minus 10 px. This stops fighters from walking through each other.
			if (after_dist > before_dist || before_dist > size+target.size-10*256) {
				xpos = tmpxpos;
			}
		} else {
			xpos = tmpxpos;
		}
		d_xpos = 0;
		d_ypos = 0;

		setFrame(currentAction.actionID, timeA);
	}
	
	
	public boolean isDamage() {
		// True during damage and the first phase of dying. draw uses it for flashing, and hits are
		// skipped while it holds.
		return currentAction.actionID == 7 || (currentAction.actionID == 11 && currentAction.phase == 0);
	}
	
	
	public abstract void setFrame(int actionID, int timeA);
	
	
	public boolean doAction(Action action, int timeA, int xdir) {
		// xdir is given relative to facing, so it is negated, and negated again when flipped.
		int direction = -xdir;
		if (flip) {
			direction = -direction;
		}
		if (action == null)
			return false;
		if (currentAction.actionID == 11)
			return false; // fainted

		// replace normal dying action with falling dying action
		if (action == a_die) {
			GameScreen.play(1);
			currentAction = a_die_falling;
			currentAction.init(getSpeed(timeA), timeA);
		} else {
		
			if (!currentAction.stoppable && !action.overwrite)
				return false;   // this isn't stoppable so don't change action before end
			
			this.xdir = direction;
			currentAction = action;
			currentAction.init(getSpeed(timeA), timeA);
		}
		return true;
	}

	
	public void doDamage(int actionID, int timeA, int damage) {
		energy -= damage;
		// Energy of 0 or below goes to the death action instead of a damage reaction.
		if (energy <= 0) {
			doAction(a_die, timeA, 1);
			Runko2.triggerVibra(200);
		} else {
			switch (actionID) {
			case 1: // jump kick
				GameScreen.play(20);
				Runko2.triggerVibra(100);
				doAction(a_damage1, timeA, 1);
				break;
			case 2: // punch
				GameScreen.play(15);
				Runko2.triggerVibra(30);
				doAction(a_damage1, timeA, 1);
				break;
			case 6: // sword hit
				GameScreen.play(13);
				Runko2.triggerVibra(60);
				doAction(a_damage1, timeA, 1);
				break;
			}
		}
	}
	
	
	public void doEffects(Graphics g, int x, int y, int effect, boolean left) {
	}

	
	public void draw(Graphics g, int gx, int gy, Map map) {
			// gx, gy = global position
		if (thisframe == null)
			return;
			
		// specific check for skipping this frame if flashing
		int frameParity = GameScreen.framenum%2;
		// Skips drawing on even frames while damaged, which makes the sprite blink.
		if (isDamage() && frameParity != 1)
			return;
		
		int shadow = map.isShadow(xpos);
		
		int y_z = d_ypos+135;
		// clipping if head in front of helmet
		int clipstart = 42;
		if (clipPetteriHead) {
			clipstart = y_z+gy+11;
		}
		int clh = 93+gy;
		// Keeps the clip bottom at or above row 147.
		if (clh+clipstart > 147) {
			clh = 147 - clipstart;
		}
		g.setClip(0,clipstart,240,clh);
			g.drawImage(thisframe,d_xpos+gx,y_z+gy,0);
			if (shadow > 0) {
				// blend character with floor
				int c = GameScreen.smoothtime / 73;
				int h = thisframe.getHeight();
				int py = 135-(y_z+h)+gy+2;
				if (shadow == 1)
					py += 4;
				if (py<0)
					py = -py*2;
				int zstart = y_z+h+py;
				
				int sy = y_z+8;
				int y2 = 147 - (zstart) - 1;
				
				// draw the reflection one scanline at a time with a wavy offset
				int z = zstart;
				// Each pass draws one screen row. sy moves 4 while z moves 1, so each row samples
				// 3 image rows higher, which mirrors and squashes the sprite. zz, from 0 to 3,
				// gives a wavy sideways offset.
				for (int ii=0;ii<y2;ii++) {
					g.setClip(0,z,240,1);
					int zz = (z*3+c)%7-3;
					if (zz < 0) zz = -zz;
					g.drawImage(thisframe,d_xpos+zz-1+gx,sy,0);
					z++;
					sy+=4;
				}
			}
			// Restores the clip that was changed to one-row strips by the reflection loop.
			g.setClip(0,clipstart,240,clh);

	}
	
	
	public void loadStats(char name) {
		InputStream in = getClass().getResourceAsStream("/"+name);
		try {
			// Each level has a 6-byte record. Bytes up to level-1's record are skipped, so level 1
			// skips none and level 2 skips 6.
			for (int i=6; i<level*6; i++) {
				in.read();
			}
			power = in.read()<<3;       // damage and possibilities
			speed = in.read()<<2;       // movement speed
			weight = in.read()<<3;      // weight
			reaction = in.read()<<6;    // reaction speed
			maxenergy = in.read()<<10;  // energy
			if (in.read() == 0)
				disableweapon = false;
			else
				disableweapon = true;
			in.close();
		} catch (Exception e) {}
		energy = maxenergy;
	}
	
}
