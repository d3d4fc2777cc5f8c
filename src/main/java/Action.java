/**
 * A move split into timed phases. Each phase has its own x and y speed and an action mode that
 * drives hit tests. A time of -1 in the last phase keeps that phase running forever.
 */
public class Action {
	public int[] times;
	public int[] xspeeds;
	public int[] yspeeds;
	public int[] actionmodes;
	
	public int numphases;
	public boolean stoppable;
	public Action nextaction;
	public int startTime;
	public int actionID;
	public int actionMode;
	public int nextXdir;
	public int nextAction_keynum;
	public int phase;
	public int phasetime = 0;
	public boolean overwrite = false;
	public int realStartTime;
	private int initRandom;
	
	private Action realNextAction;
	
	public boolean no_speed;
	
	public Action(int numphases, boolean stoppable, Action nextaction, int actionID) {
		this.actionID = actionID;
		this.numphases = numphases;
		this.stoppable = stoppable;
		this.realNextAction = nextaction;
		no_speed = false;
		
		times = new int[numphases];
		xspeeds = new int[numphases];
		yspeeds = new int[numphases];
		actionmodes = new int[numphases];
		
		// Single-phase actions default to running forever, so they never reach their end unless
		// the caller changes times[0].
		if (numphases == 1) {
			// if only one stage, continue forever
			times[0] = -1;
		} else {
			for (int i = 0; i < numphases; i++) {
				times[i] = 0;
				xspeeds[i] = 0;
				yspeeds[i] = 0;
				actionmodes[i] = 0;
			}
		}
	}
	
	public boolean testReaction(int reaction, int timeA) {
		// is it time yet for this motion to happen?
		// timeA is the real physical time
		if (timeA > realStartTime + (reaction/2) + (initRandom % reaction))
			return true;
		return false;
	}
	
	public void init(int timeA, int realStartTimeA) {
		// timeA is the speed-adjusted time
		// realStartTimeA is the real physical time
		
		// initialize at start of action
		startTime = timeA;
		realStartTime = realStartTimeA;
		setDefaultNextAction();
		initRandom = Math.abs(GameScreen.random.nextInt() % 65536);

		doFrame(timeA);
	}
	
	public void init(Action parentAction, int timeA, int realStartTimeA) {
		// timeA is the speed-adjusted time
		// realStartTimeA is the real physical time
		
		// initialize at start of action
		startTime = parentAction.startTime;
		realStartTime = realStartTimeA;

		setDefaultNextAction();
		initRandom = Math.abs(GameScreen.random.nextInt() % 65536);

		doFrame(timeA);
	}
	
	public boolean hasAction(int modeNum) {
		// returns true if modeNum exists in current or future sequence
		for (int i = phase; i >= 0 && i < numphases; i++) {
			if (actionmodes[i] == modeNum)
				return true;
		}
		return false;
	}

	public void setDefaultNextAction() {
		nextAction_keynum = -1;
		nextaction = realNextAction;
		nextXdir = 0;
	}
	
	public int doFrame(int currentTime) {
		// finds the phase for the given time, sets actionMode and phasetime
		// returns current phase if any or -1
		int thisTime = 0;
		int startTime = this.startTime;
		phase = -1;
		
		if (numphases < 1)
			return -1;

		// Walks the phases, adding up their lengths. Example: times {300,200,200,300}, start 0,
		// time 450: phase 0 ends at 300, so it moves on to phase 1, phasetime 150, which ends at
		// 500. It returns 1.
		while (true) {
			phase++;
			if (phase >= numphases) {
				// didn't find phase... we're done
				if (thisTime == -1) {
					phase--;
					// if last time is -1, do it forever
					actionMode = actionmodes[phase];
					return phase;
				}
				phase = -1;
				actionMode = 0;
				return -1;
			}
			
			thisTime = times[phase];
			phasetime = currentTime - startTime;
			startTime += thisTime;

			// check if this is the current phase, else skip ahead
			if (currentTime > startTime)
				continue;
			
			actionMode = actionmodes[phase];
			return phase;
		}
	}
}
