/*
 * Defines an AI-driven fighter with sixteen shared animation frames and its own move, frame and
 * effect rules on top of Character. runAI reads the opponent's current action and distance each
 * tick, then calls doAction, which starts, refuses or converts a requested action depending on
 * what is running. setFrame maps the running action and its phase to a frame and screen offsets,
 * and it arms or clears entries in effectID and effectTime. doEffects later reads those entries to
 * draw a swipe trail or hit sparks over the frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerEnemy extends Character {
    public static Image anim[]=new Image[16];
    public static boolean anim_loaded=false;
    /**
     * Horizontal anchor offsets per frame, indexed like anim; setFrame subtracts them, or adds
     * them when mirrored, so each frame lines up on xpos.
     */
    public static int centers[]={6,8,-4,2,12,7,-1,-21,20,11,0,-2,6,6,0,4};
    /**
     * x,y pixel offsets of the spark from the frame origin; case 2 of doEffects uses these instead
     * of kickpos.
     */
    private static final int hitpos[]={45,14};
    private static final int kickpos[]={52,22};
    /**
     * Ten x,y point pairs drawn as a nine-segment polyline by effect 1.
     */
    private static final int viuhahdusviiva[]={47,30,47,18,43,8,39,0,31,-8,19,-14,8,-15,-3,-14,-13,-10,-17,-3};
    public PlayerEnemy() { charInit();
          power=256;  speed=128; weight=256;
          // Values look 8-bit fixed point: size 20<<8 is 5120 and maxenergy 100<<8 is 25600.
          reaction=1;  size=20<<8; maxenergy=100<<8;
          energy=maxenergy;
          flip=false;
          menu_xpos=76; }
    
    public void init(int xpos,int ypos,int level) {
        size=20<<8;
        super.init(xpos,ypos,level);
        // Runs after super.init, so the stats it loads are applied last.
        loadStats('p');
        flip=true;
        menu_xpos=76; 
    }
    
    public void loadgfx() {
      // Images are static and shared, so the flag makes later instances skip reloading; uninit
      // clears it so the next loadgfx reloads.
      if (!anim_loaded){ anim_loaded=true;
            for (int i=0;i<16;i++) {
                anim[i]=Runko2.loadImage(new StringBuffer().append("y").append(i).toString());
                
            }
      }
    }
    public void uninit() {
        anim_loaded=false;
        for (int i=0;i<16;i++) anim[i]=null;
        System.gc();
    }
    
     public void doEffects(Graphics g,int xp,int yp,int t,boolean side) {
        int tsizex=anim[frame].getWidth();
        int realpos[]=kickpos;
        yp-=10;
        int dir=-1;
        // Facing right, x offsets go leftward from the frame's right edge; otherwise they go
        // rightward from xp.
        if (!side) {dir=1;tsizex=0;}
        for (int effno=0;effno<2;effno++) { switch (effectID[effno]) {
            case 1 : //shoruuri
                g.setColor(0x93c9ff);
                // One segment fewer per 40 time units: after 100 units, 9-2 leaves 7 segments, and
                // none remain after 360.
                for (int i=0;i<(viuhahdusviiva.length>>1)-1-((t-effectTime[effno])/40);i++) {
                    g.drawLine(xp+tsizex+dir*viuhahdusviiva[(i<<1)],yp+viuhahdusviiva[(i<<1)+1],
                    xp+tsizex+dir*viuhahdusviiva[(i<<1)+2],yp+viuhahdusviiva[(i<<1)+3]);
                }
                break;
            // Falls through so the spark drawing in case 3 runs with hitpos instead of kickpos.
            case 2 : realpos=hitpos; // huti
             
            // The spark lasts 300 time units after the effect starts, or 1000 in scoreplusmode2.
            case 3 : int timespent=300-(t-effectTime[effno]); // gyuudi
                    if (GameScreen.scoreplusmode2) timespent=1000-(t-effectTime[effno]);
                
                if (timespent>=0) {
                int posx=xp+realpos[0];
                    int posy=yp+realpos[1];
                if (side) posx=xp+tsizex-realpos[0]; 
                    g.drawImage(anim[14],posx,posy ,0);
                    // dir is reused as a loop counter; with 800 units left this draws 8 jittered
                    // copies, each shifted down by 16 pixels.
                    if (GameScreen.scoreplusmode2)for (dir=0;dir<timespent/100;dir++)
                    g.drawImage(anim[14],posx-5+GameScreen.random.nextInt()%20,posy-5+GameScreen.random.nextInt()%20+timespent/50,0);
           
                } 
                break;
           
            default:
                break;
          }}}    
        public void runAI(int t,Character target) {
            // Absolute horizontal distance in the same units as xpos.
            int opdis=xpos-target.xpos; if (opdis<0) opdis=-opdis;
            // Later tests use opmoves, so the bot only reacts to an opponent move it has noticed
            // under its reaction setting.
            boolean opmoves=target.currentAction.testReaction(reaction,t);
            if (opmoves && (target.currentAction.hasAction(1))){// lafkim c1
                doAction(a_defend,t,1);
            } else if (opmoves && (target.currentAction.hasAction(6))){// burni 
                doAction(a_defend,t,1);
            } else if (opmoves && (target.currentAction.hasAction(2))){// hyppyy
                if (currentAction!=a_down) {
                if (opdis-5120<target.size) {
                        // t>>2 modulo 4 picks by time: two of four slots duck, the others jump-hit
                        // or jump-kick.
                        switch ((t>>2)%4) { // hyppyy
                        case 0 : case 1 : doAction(a_down,t,1);break;
                        case 2 : if (!disableweapon) doAction(a_jump_hit,t,1);break;
                        case 3 : if (!disableweapon) doAction(a_jump_kick,t,1);break;
                        
                        }
                }}
            
            } else if (opdis<50<<10) { // etaisyys antaa mahdollisuuden
                    if (opdis-5120<target.size) { // tarpeeksi lahella
                            stopAction(t);
                            switch ((t>>2)%2) {
                            case 0 : doAction(a_hit1,t,1);break;
                            case 1 : if (!disableweapon) doAction(a_kick1,t,1);break;
                        
                            }
                         } else {
                             // Walk decisions happen at most once per 500 time units.
                             if (t-lastwalktime>500) {
                                lastwalktime=t;
                                stopAction(t);
                                // nextInt()%5 ranges from -4 to 4; only 0 and 2 step forward and 1
                                // steps back, so other values leave it standing.
                                switch (GameScreen.random.nextInt()%5) {
                                case 0 : case 2 : doAction(a_move,t,1);break;
                                case 1 : doAction(a_move,t,-1);break;
                        
                           }}}}
             
        }
        
    public boolean doAction(Action Act,int t,int dir,int keynum) {
        // If the action cannot start and the fighter is not in action 11, it is stored on the
        // current action as the follow-up with its key and direction, and false is returned.
        if (!doAction(Act,t,dir)) {
          if (currentAction.actionID!=11) {
            currentAction.nextAction_keynum=keynum;
             currentAction.nextaction=Act;
             currentAction.nextXdir=dir;
             return false;
        }}
        return true;
    }
    
        public boolean doAction(Action Act,int t,int dir) { 
            // Direction is negated first, so a mirrored fighter gets the same relative moves.
            if (flip) dir=-dir;
            if (Act==null) return false; // osoittimen tsektaus
            if (currentAction.actionID==11) return false;// kuolema
         // A new action replaces the current one only for death, a stoppable current action, or an
         // action marked overwrite.
         if (Act==a_die||currentAction.stoppable||Act.overwrite) {
          if (Act==a_die)if (flip) GameScreen.play(7); else GameScreen.play(1); // kuoleman aani
          xdir=dir; currentAction=Act; currentAction.init(getSpeed(t),t);    
          return true;
         } // kaikki paitsi perusliikkumiset ovat niin paakila, ettei muita murneta
        else {  if (currentAction.actionID==1 && currentAction.phase<3) {
                 // During action 1 before phase 3, a request for action 5 or 6 turns into the jump
                 // hit or kick, continuing from the current action; with speed 128, t=1000 gives
                 // 500.
                 if (Act.actionID==5) {a_jump_hit.init(currentAction,t*speed>>8,t);currentAction=a_jump_hit;return true;}
                 if (Act.actionID==6) {a_jump_kick.init(currentAction,t*speed>>8,t);currentAction=a_jump_kick;return true;}
                }
               return false;  
        }}
    
    
     public void setFrame(int action,int t) {
         
            switch (action) {
                case 0 : frame=5;ypos=0; break; // tylsa
                case 2 : int dis=((t*5)*xdir)>>10; 
                // Adding 10,000,000 keeps the dividend positive so %3 gives 0 to 2; t=1024 with
                // xdir=-1 gives dis=-5, then 9999995%3=2, so frame 0.
                dis=(10000000+dis)%3; frame=5; // etee (%=>+10milj.)
                if (dis==1) frame=9;
                if (dis==2) frame=0;
                ypos=0; break;
                case 1 : frame=4; break; // sutka
                case 5 : switch (currentAction.phase) { // gyuudi
                    case 0 :frame=6;ypos=0;
                            break;
                    case 1 : frame=7;
                             // The check arms the swipe only once, so its start time is not reset
                             // on every frame.
                             if (effectID[0]!=1) {effectID[0]=1;effectTime[0]=t;};
                            break;
                    case 2 : frame=0;d_xpos=15;
                             // -1 matches no case in doEffects, so both effects stop drawing.
                             effectID[1]=effectID[0]=-1;
                              // poistoidaan efektit
                            break;
                }
                break;
                case 7 : frame=12;break; // kuolema
                case 6 : frame=10; // suoje
                                      if (currentAction.phase==1) frame=11; // pakertaa
                                      break;
                case 3 : frame=13;ypos=0; break; // tylsa
                case 4 : frame=1;ypos=0; break; // tylsa
                case 9 : switch (currentAction.phase) {
                    case 0 : frame=4;break;
                    case 1 : 
                    frame=8;break;// suutarvaus
                    case 2 : frame=6;
                             d_xpos=-10;
                            break;
                    case 3 : 
                    frame=7;
                    d_xpos=-10;
                    if (effectID[0]!=1) {effectID[0]=1;effectTime[0]=t;};
                    
                    break;// suutarvaus
                    case 4 : frame=0;ypos=0;d_xpos=10;
                            effectID[1]=effectID[0]=-1;
                            // poistoidaan efektit
                        
                            break;
                } break; // hyppy yla
                case 10 : switch (currentAction.phase) {
                        case 0 : 
                  
                             frame=4;break;
                        case 1 : frame=3;d_ypos=-7;break;
                        case 2 : frame=2;d_xpos=-3;break;
                        case 3 : frame=2;break;
                        case 4 : frame=0;ypos=0;d_xpos=10;break;
                    } break; // hyppy kyykka
                
                case 11 : if (currentAction.phase==0) {frame=12;ypos=0;} // kuole makaa
                else frame=15; break;
                
            }
            thisframe=anim[frame]; 
              // Moves the frame up by its own height and the height above ground, so its bottom
              // sits at the fighter's level.
              d_ypos+=-(ypos>>8)-(thisframe.getHeight()); 
            if (frame==2) d_ypos-=15;
            // Unmirrored frames shift right by xpos in pixels minus the center; mirrored frames
            // negate the phase offset and add the center instead.
            if (!flip) d_xpos+=(xpos>>8)-centers[frame]; else d_xpos= -d_xpos+(xpos>>8)+centers[frame]; // kuvan oikaisua 
        }
        
        public Image getMenuImg() { 
            return anim[5]; }
       
            
    }
