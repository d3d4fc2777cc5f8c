/*
 * Defines a three-frame sumo fighter with shared images, a frame chooser and an idle-time AI.
 */
import javax.microedition.lcdui.Image;

public class VihreeSumo extends Character {
	public static Image anim[]=new Image[3];
	public static boolean anim_loaded=false;
	public static int centers[]={-1,-1,-1};
	public VihreeSumo() {menu_xpos=93;charInit(); size=7680;flip=false;} 
	
    public void loadgfx() {
    	if (!anim_loaded){ anim_loaded=true;
    		for (int i=0;i<3;i++) {
    			anim[i]=Runko2.loadImage(new StringBuffer().append("r").append(i).toString());
    		}
    }
    // Runs on every call, even when the shared images are already loaded.
    loadStats('v');
  }
  public void uninit() {
     anim_loaded=false;
     for (int i=0;i<3;i++) anim[i]=null;
     System.gc();
  }
  public void setFrame(int action,int t) {
  	// Frame 0 is the default; only action 5 before phase 2 and action 9 before phase 3 pick
  	// another frame.
  	frame=0;
switch (action) {
case 0 : case 11 : if (currentAction.phase==0) ypos=0; break; // tylsa
case 5 : if (currentAction.phase!=2) frame=2; break; // pieraa
case 9 : if (currentAction.phase<3) frame=1; else ypos=0; break; // hyppyy
}
    thisframe=anim[frame]; 
    d_ypos+=-(ypos>>8)-(thisframe.getHeight());
    if (!flip) d_xpos+=(xpos>>8)-centers[frame]; else d_xpos=-d_xpos+(xpos>>8)+centers[frame]; // kuvan oikaisua 
    }
    
		public void runAI(int t,Character target) {
			// Acts only when the current action ID is 0, and then only in two of every six t>>2
			// slots: 4 attacks unless the weapon is disabled, and 5 jumps.
			if (currentAction.actionID==0) {stopAction(t);
				switch ((t>>2)%6) {
			
				
					case 4 :if (!disableweapon) doAction(a_sumo_pier,t,1);break;
					case 5 : doAction(a_sumo_jump,t,1);break;
				
				}
			}
			
		}
		
           public Image getMenuImg() { return anim[1];}

}
