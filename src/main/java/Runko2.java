/*
 * Runs the menus, turns pointer and key input into menu actions, and saves options for a
 * GameScreen, as a Canvas whose own thread runs the outer loop. run() loads options and shows a
 * loading screen while gameScreen.init() runs. It then loops: while state is above 10 it polls
 * keys forwarded from commandAction() and repaints, and once a menu choice sets state 5 to 9 it
 * hands control to gameScreen.run(). Menu state lives in static fields that keyPressed() changes
 * and paint_x() reads. Options persist as eight ints in record store "ropt".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class Runko2 extends Canvas implements Runnable,CommandListener {
    /**
     * Set by the constructor; its exit() is called when quitting is confirmed.
     */
    public static Start start;
    private static GameScreen gameScreen;
    
    /**
     * Background drawn under the menus by paint_x(), tiled or centred; run() clears it before a
     * game starts.
     */
    private static Image dispImage;
    /**
     * Drawn centred under the loading text while showLoadingText is set.
     */
    private static Image mrgImage;
    private static final Font font1=Font.getDefaultFont();	
	
    private static Thread thread;
    
    /**
     * Set when a new menu box starts growing in. While it is true, paint_x() draws only the box
     * frame and the run() loop keeps repainting. paint_x() clears it at the start of the first
     * paint after menu_redraw reaches 0.
     */
    private static boolean forceRepaint = false;
    /**
     * Pixels of box height still to grow in; paint_x() lowers it by 8 per frame (24 in states 27
     * and 30).
     */
    private static int menu_redraw = 0;
    /**
     * Menu array whose grow-in has started, compared by identity; setting it to null makes the
     * next menu box animate again.
     */
    private static String[] lastMenu_redraw = null;
    
    /**
     * width and height are fixed at 240x255 by the constructor; aboutCounter advances by 4 on each
     * paint of the about screen.
     */
    private static int width, height, aboutCounter;

    /**
     * 1 while loading, 2 during play, 5 to 9 for a chosen game mode, 20 to 31 for menu screens;
     * run() treats any value above 10 as "stay in the menu loop".
     */
    private static int state;
    
    private static String[] currentMenu;
    private static int currentSelection;
    private static int scrollOffset;

    private static String[] text;

    private static boolean showSelect, showBack;
    	
    /**
     * When true, the next key goes back to the main menu, and paint_x() highlights row
     * GameScreen.highscorePosition.
     */
    private static boolean highscoreKikka=false;
    /**
     * True while gameScreen.run() is executing; it changes how the background is drawn and what
     * Back does in the options and pause menus.
     */
    private static boolean inGame=false;
    /**
     * When true, paint() and keyPressed() pass everything to gameScreen.
     */
    private static boolean gameDisplay=false;
            
    /**
     * Also the monitor that getName() waits on and commandAction() notifies.
     */
    private static Command   cOK = new Command("确定", Command.OK, 0);
    private static Command   cSoftkey1 = new Command("选择", Command.SCREEN, 0);
    private static Command   cSoftkey2 = new Command("返回", Command.BACK, 0);
    /**
     * commandAction() ignores this command, so it never wakes getName().
     */
    private static Command   cSoftNull = new Command("", Command.SCREEN, 0);
    // Key passed from commandAction() to the run() loop
    private static int newKey = 0;
    private static final Object newKeyLock = new Object();
    /**
     * Is true only while a confirmed key is being replayed, which lets the quit and exit branches
     * act instead of asking again.
     */
    private static boolean confirmed = false;
    
    /**
     * Snapshot of the screen taken by confirm() and restored when the dialog is answered.
     */
    private static int lastState;
    private static String[] lastMenu;
    private static boolean lastShowSelect, lastShowBack;
    
    private static String confirmText;
    /**
     * Integer.MAX_VALUE in either field means "do not replay" or "do not restore" when the dialog
     * is answered.
     */
    private static int confirmKeyCode;
    private static int confirmSelection;
   
    /**
     * Visible item count: currentMenu.length, or one less for menu6 while options[3] is 0.
     */
    private static int currentMenu_length;

    /**
     * Set by any menu key to end the wait in showImage().
     */
    private static boolean showImageWaitKey=false;
    private static boolean draw_effect=false;
    public static boolean showLoadingText=false;
    
    // Options
    // 0 Sound
    // 1 Vibration
    // 2 Lights
    public static int[] options={1,0,0,0,0,3,0,0};
	
    /**
     * 1 or 2; picks the title menu5[highscoremode-1] on the score screen.
     */
    private static int highscoremode=1;

    /**
     * keyPressed() matches these entries by reference, so only these exact String instances
     * trigger their actions.
     */
    private static final String[] menu1={"开始","高分","帮助","关于","退出游戏"};
    private static final String[] menu2={"声音"};
    /**
     * Reuses the menu1[4] instance, so choosing it from the pause menu takes the same quit branch.
     */
    private static final String[] menu3={"退出到主菜单",menu1[4]};

    private static final String[] menu5={"冒险模式","竞技模式","清除"};
    /**
     * An entry's index plus 5 gives the state it selects; for example "竞技5级" at index 3 gives
     * state 8.
     */
    private static final String[] menu6={"训练","冒险","竞技1级","竞技5级","加载"};
    private static final String[] helpMenu = {"冒险模式中必须击","倒敌人.竞技模式","为快速打斗设计的","你可以跳、打、踢","以及防守.玩训练","模式学习如何操作",};
  	
    /**
     * Shown two lines at a time on the about screen.
     */
    private static String[] aboutText;

    public Runko2(Start start) {
		Runko2.start=start;
		aboutText=new String[]{"正邪双胞胎","版权所有 2003.","Sample Studio","有限责任公司","客服电话:","5550100","客服邮件:help","@studio.example","",""};
    	// If the image cannot be loaded, bd stays null.
    	try{bd = Image.createImage("/bd.png");}catch(IOException e){}
		
		width=240;
		height=255;
		
		// The new thread runs run() for the rest of the application's life.
		thread = new Thread(this);
		thread.start();
    }
    
   public void checkNewKey() {
		// This unlocked check only skips the lock when nothing is queued; the read and the clear
		// happen together under the lock.
		if (newKey!=0) {
			int key;
			// commandAction() writes newKey under the same lock, so no key is cleared unread.
			synchronized(newKeyLock) { key=newKey; newKey=0; }
			keyPressed(key);
		};
   }    

    public void repaint_x() {
        repaint();
        // Blocks until paint() has drawn the current state, so the caller continues only after the
        // frame is on screen.
        serviceRepaints();
    }

    public void run() {	    
        try{
		
			// Runs first so that stored sound and other options apply before anything plays or
			// draws.
			loadOptions();

			state=1;

 			mrgImage=loadImage("mrg");
 			gameScreen=new GameScreen(this);

 			draw_effect=false;
			dispImage=gameScreen.logo;
 			
 			// The loading overlay is drawn and flushed before init() takes over this thread, so it
 			// stays visible while init() runs.
 			showLoadingText=true;
 			repaint_x();

            gameScreen.init();
            
            showLoadingText=false;	
            
            mainMenu();
            currentSelection=0;
            
			// Ends only when quitting sets thread to null; each pass shows the main menu, waits
			// for a mode choice, then plays one game.
			while (thread!=null) {

                // Reloaded on every pass because it is cleared before each game.
                dispImage=loadImage("logo");
                gameDisplay=false;
                repaint_x();
                
                GameScreen.stopAll();
                GameScreen.play(5);

                // keyPressed() leaves this loop by setting a state from 5 to 9.
                while (state>10) {
                        
                    gameDisplay=false;
                    
                    // Each branch runs once per entry into its state, because it clears every flag
                    // and then sets its own. State 20 removes the Back command; each other menu
                    // state removes and re-adds cSoftkey2, so it is never added twice.
                    if (state==20&&!bAdded20)
                    {
                          removeCommand(cSoftkey2);
                          removeCommand(cSoftNull);
                          setCommandListener(this);
                          bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                          bAdded25=false;
                          bAdded26=false;
                          bAdded27=false;
                          bAdded30=false;
                          bAdded31=false;
                          bAdded20=true;
                          System.out.println("state==20");
                    }
                    else if (state==21&&!bAdded21)
                    {                         
                      removeCommand(cSoftkey2);
                      removeCommand(cSoftNull);
                      addCommand(cSoftkey2);
                          setCommandListener(this);
                          bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                          bAdded25=false;
                          bAdded26=false;
                          bAdded27=false;
                          bAdded30=false;
                          bAdded31=false;
                          bAdded21=true;
                    }
                    else if (state==22&&!bAdded22)
                    {
                          removeCommand(cSoftkey2);
                          removeCommand(cSoftNull); 
                          addCommand(cSoftkey2);
                          setCommandListener(this);
                          bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                          bAdded25=false;
                          bAdded26=false;
                          bAdded27=false;
                          bAdded30=false;
                          bAdded31=false;
                          bAdded22=true;
                    }
                    else if (state==24&&!bAdded24)
                    {
                      removeCommand(cSoftkey2);
                      removeCommand(cSoftNull);
                      addCommand(cSoftkey2);
                        setCommandListener(this);
                        bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                          bAdded25=false;
                          bAdded26=false;
                          bAdded27=false;
                          bAdded30=false;
                          bAdded31=false;
                        bAdded24=true;
                    }
                    else if (state==25&&!bAdded25)
                    {
                      removeCommand(cSoftkey2);
                      removeCommand(cSoftNull);
                      addCommand(cSoftkey2);
                        setCommandListener(this);
                        bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                          bAdded25=false;
                          bAdded26=false;
                          bAdded27=false;
                          bAdded30=false;
                          bAdded31=false;
                        bAdded25=true;
                    }
                    else if (state==26&&!bAdded26)
                    {
                      removeCommand(cSoftkey2);
                      removeCommand(cSoftNull);
                      addCommand(cSoftkey2);
                        setCommandListener(this);
                        bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                         bAdded25=false;
                         bAdded26=false;
                         bAdded27=false;
                         bAdded30=false;
                         bAdded31=false;
                        bAdded26=true;
                    }
                    else if (state==27&&!bAdded27)
                    {
                      removeCommand(cSoftkey2);
                      removeCommand(cSoftNull);
                      addCommand(cSoftkey2);
                        setCommandListener(this);
                        bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                         bAdded25=false;
                         bAdded26=false;
                         bAdded27=false;
                         bAdded30=false;
                         bAdded31=false;
                        bAdded27=true;
                    }
                    else if (state==30&&!bAdded30)
                    { 
                      removeCommand(cSoftkey2);
                      removeCommand(cSoftNull);
                      addCommand(cSoftkey2);
                        setCommandListener(this);
                        bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                         bAdded25=false;
                         bAdded26=false;
                         bAdded27=false;
                         bAdded30=false;
                         bAdded31=false;
                        bAdded30=true;
                    }
                    else if (state==31&&!bAdded31)
                    {
                      removeCommand(cSoftkey2);
                      removeCommand(cSoftNull);
                      addCommand(cSoftkey2);                 
                        setCommandListener(this);                     
                        
                        bAdded20=false;
                          bAdded21=false;
                          bAdded22=false;
                          bAdded24=false;
                         bAdded25=false;
                         bAdded26=false;
                         bAdded27=false;
                         bAdded30=false;
                         bAdded31=true;
						System.out.println("state==31");
                    } 
                   
                    // State 31 is repainted on every pass to animate the about text; forceRepaint
                    // keeps a menu box growing.
                    if (state==31||forceRepaint) repaint_x();//用于关于的画面中。
                    // Keys queued by commandAction() are handled only here, so they wait while a
                    // game is running.
                    checkNewKey();	// Polls for key input forwarded by commandAction()
                    // Gives the event thread time to deliver input, since the loop has no sleep.
                    Thread.yield();
		}

			// Saved before state becomes 2, because the game mode is derived from it.
			int chosenState=state;
			state=2;
			
			// Drops the menu data and background image before the game starts.
			text=null;
			dispImage=null;//清空里面存放的图片
			System.gc();
            
            inGame=true;
            gameDisplay=true;
            
			// States 5 to 9 come from the menu6 entries, so the game mode passed is 1 to 5; for
			// example "竞技1级" sets state 7 and runs mode 3. A result of zero returns to the main
			// menu. Any other result is taken as the highscore mode to display, and highscoreKikka
			// makes the next key go back to the main menu.
			int r=gameScreen.run(chosenState-4);
            if (r==0){
                mainMenu();
                currentSelection=0;
            } else {
				setHighscoreMode(r);
				showBack=false;
				highscoreKikka=true;//显示高分的那个状态
            }

			inGame=false;	
		}
	} catch (Exception e){
		}
	}
	
 	/**
 	 * Last pointer-down position, stored by pointerPressed().
 	 */
 	int xx,yy;//定义一个鼠标按下的坐标
	private Image bd;
	private TextField textfield;
	/**
	 * One flag per menu state, used by run() to set up the commands only once after each state
	 * change.
	 */
	boolean bAdded20=false;
	boolean bAdded21=false;
	boolean bAdded22=false;
	boolean bAdded24=false;
	boolean bAdded25=false;
	boolean bAdded26=false;
	boolean bAdded27=false;
	boolean bAdded30=false;
	boolean bAdded31=false;	
	
    public void paint(Graphics g) {
    	
    	paint_x(g);
    	// Drawn over the menu frame while gameScreen.init() is loading.
    	if (showLoadingText) {
    		g.setClip(0,0,240,255);
    		g.drawImage(mrgImage, 120, 120, g.HCENTER | g.VCENTER);
    		drawShadowText(g, "请等待", 120, 239, g.HCENTER | g.BOTTOM);
    	}
    }
    
    public void paint_x(Graphics g) {
        // Clears the grow-in flag one paint after the animation finished, so the menu items appear
        // on this frame.
        if (menu_redraw==0) forceRepaint=false;
        
        // Recomputed on every paint, because options[3] decides whether the last menu6 entry
        // shows.
        if (currentMenu!=null) {
        	currentMenu_length=currentMenu.length;
        	
        	// Hides the last item of menu6 unless options[3] is set
        	if ((currentMenu==menu6)&&(options[3]==0)) currentMenu_length--;
        }
    	
        if (gameDisplay) {
			gameScreen.paint(g);
			return;
		}
        
        g.setColor(0xFFB01616);//设置背景颜色
        
        g.setClip(0, 0, width, height);
        
        // Without the effect, any effect state is released and the screen is filled with a flat
        // colour.
        if (!draw_effect) {
            GameScreen.uninit_effect();
            g.fillRect(0, 0, width, height);
         } else
            GameScreen.d_effect(g);
        
        if (dispImage!=null) {
			// During a game, an image smaller than the screen in either dimension is tiled. A
			// 100x100 image gives 255/100+1=3 rows and 240/100+1=3 columns, so it covers 300x300
			// and the clip trims the rest.
			if (inGame&&(dispImage.getWidth()<width||dispImage.getHeight()<height)) {
            	// Draw a lot of background pics
            	
            	for (int j=0; j<height/dispImage.getHeight()+1;j++) {
           			for (int i=0; i<width/dispImage.getWidth() +1; i++)
                    g.drawImage(dispImage,i*dispImage.getWidth(),j*dispImage.getHeight(),g.TOP | g.LEFT);
            	}
        	}
        	else {
        		// The pic fits fine, so we just draw it at the center
		  		g.drawImage(dispImage,(width>>1),(height>>1), g.HCENTER | g.VCENTER);
            }
            
            if (!draw_effect) {
                
                if (menu_redraw==0) {
                }
            }
        }
        
        int x,y,w,h;
        switch(state) {
            default:
	    case 1:
                break;
        case 2:
                break;

	    case 20:case 21:case 22: case 24:case 25: case 26: case 27: case 30:
            // In state 22 the widths include ": 关", because each row there gets an on/off suffix
            // further down.
            w=getMaxStringWidth(currentMenu,state==22?": 关":"", font1);
            // Centres a box that is w+10 wide, which leaves 5 pixels of padding on each side.
            x=(width>>1)-(w>>1)-5;//定义了框框的对称中心，w为菜单文字的最大值 
			// Rows are 24 pixels high; menu1 with 5 items gives h=130 and y=255-130-15=110.
			h=24*currentMenu_length+10;//框框的高度和菜单选项长度有关
			y=height-h-15;
			
			//用来使框框出现的画面流畅
			if(currentMenu != lastMenu_redraw){
				menu_redraw=h;
				lastMenu_redraw=currentMenu;
				forceRepaint=true;
			}
			
			// With h=130 the frames have heights 0, 8, 16 and so on. Once menu_redraw drops below
			// zero it is reset to 0 here, and forceRepaint clears on the paint after that.
			if (menu_redraw>0) {
				h-=menu_redraw;
				y+=menu_redraw>>1;
				menu_redraw-=8;
				if ((state==30)||(state==27)) menu_redraw-=16;
			}
			else {
				menu_redraw=0;
			}
			
             // These screens get a box 20 pixels wider, still centred.
             if (state==21||state==25||state==26) {
            	x-=10;
            	w+=20;
            }
        	g.setColor(0x90000000);
            g.fillRect(x,y,w+10,h);
            
            g.setColor(0x000000);
            g.drawRect(x,y,w+10,h);
            
			// Menu items are drawn only after the grow-in ends.
			if (forceRepaint) return;
			
			g.setFont(font1);
			
			for (int i=0; i<currentMenu_length; i++) {
                if ((highscoreKikka&&i==GameScreen.highscorePosition)||(i == currentSelection&&showSelect)) g.setColor(0xFFFFFFFF);
                else g.setColor(0x0AC3AA82);
				String s=currentMenu[i];
				// Row i shows the state of options[i], so menu2 row 0 reflects options[0].
				if ((state==22)&&(!s.equals(""))) s+=": "+(options[i]==1?"开":"关");
				// Row i starts 24*i+4 pixels below the top of the box, matching the height
				// computed above.
				g.drawString(s, width>>1, y+4+i*24, g.HCENTER | g.TOP);
			}
            	x=(width>>1);
				y=20;
				int anchor=g.HCENTER | g.BOTTOM;
				if (state==20) drawShadowText(g, "主菜单", x, y, anchor);
				
				if (state==21) drawShadowText(g, "高分", x, y, anchor);
				if (state==27) drawShadowText(g, menu5[highscoremode-1], x, y, anchor);
				                     
				if (state==22) {}
				if (state==25) drawShadowText(g, "游戏模式", x, y, anchor);
				if (state==26) {
					// The question from confirm() is drawn at mid-height, and the heading at the
					// top.
					drawShadowText(g, confirmText, x, height>>1, anchor);
					drawShadowText(g, "确定?", x, y, anchor);
				}
				if (state==24) drawShadowText(g, "暂停", x, y, anchor);
				
				if (state==30) drawShadowText(g, menu1[2], x, y, anchor);
                
            break;

	    case 31://这里是关于模式
				// A 230x130 box; with height 255 it starts at y=110.
				int boxWidth=width-10;
				int boxHeight=130;
				int boxX=(width>>1)-(boxWidth>>1);
				int boxY=height-boxHeight-15;
				
				g.setColor(0x90000000);
				g.fillRect(boxX, boxY, boxWidth, boxHeight);
				g.setColor(0x000000);
				g.drawRect(boxX, boxY, boxWidth, boxHeight);
				g.setClip(boxX, boxY, boxWidth, boxHeight);
				g.setFont(font1);
				g.setColor(0xffffff);
				// state is always 31 in this case.
				if (state==31) {
					
					aboutCounter+=4;
					// Clip reset so the title and lines are not cut to the box.
					g.setClip(0, 0, width, height);
					drawShadowText(g, menu1[3], width>>1, 24, g.HCENTER | g.BOTTOM);
					if (aboutCounter%100<50)
					{
						drawShadowText(g, aboutText[(aboutCounter/50)%aboutText.length], width>>1, boxY+(boxHeight>>1), g.HCENTER | g.BOTTOM);
						drawShadowText(g, aboutText[((aboutCounter/50)+1)%aboutText.length], width>>1, (boxY+(boxHeight>>1)+2), g.HCENTER | g.TOP);
					}
				}
            break;
        }
        if (state>10) {}
    }
    
    /**
     * Busy-waits for up to delay milliseconds or until a key is pressed. With the effect on, it
     * repaints on each pass and drops the background after 5500 ms.
     */
    private void showImage(int delay) {
        long startTime=System.currentTimeMillis();
        long now;

        repaint_x();
        showImageWaitKey=false;
        long lastEffect=0;		
        
        while ((now=System.currentTimeMillis()-startTime)<delay&&!showImageWaitKey) {
            try {
            	if (draw_effect) {
            		if (now>5500) dispImage = null;
                        repaint_x();
            	}
        	Thread.yield();
            } catch (Exception e) {

            }
        }
    }
    
    /**
     * Replaces the menu with the score list that GameScreen returns for mode m and shows it with
     * no selection highlight.
     */
    public static void setHighscoreMode(int m) {
        highscoremode=m;
        currentMenu=GameScreen.getHighScore(m);
	state=27;
        showBack=true;
        showSelect=false;
    }
    
     
    /**
     * During play, the screen is split into fixed touch zones that stand for number keys. Checks
     * run in order and the first match wins. For example, (100,170) hits key 4 before the larger
     * zone for key 9, and (100,200) falls in the middle band and gives key 9.
     */
    public void pointerPressed(int x,int y) {
		System.out.println("x"+x+"y"+y);
		xx=x;
		yy=y;
		if (state==2) {

		if (x>0&&x<50&&y>155&&y<182)
		keyPressed(KEY_NUM1);
		else if (x>0&&x<50&&y>182&&y<209)
		keyPressed(KEY_NUM2);
		else if (x>0&&x<50&&y>209&&y<236)
		keyPressed(KEY_NUM3);
		else if (x>190&&x<240&&y>155&&y<182)
		keyPressed(KEY_NUM7);
		else if (x>190&&x<240&&y>182&&y<209)
		keyPressed(KEY_NUM5);
		else if (x>190&&x<240&&y>209&&y<236)
		keyPressed(KEY_NUM8);
		else if (x>50&&x<120&&y>155&&y<182)
		keyPressed(KEY_NUM4);
		else if (x>120&&x<190&&y>155&&y<182)
		keyPressed(KEY_NUM6);
		else if ( (x>0&&x<240&&y>0&&y<155)||(x>50&&x<190&&y>177&&y<240))
		keyPressed(KEY_NUM9);
                else {
                    keyPressed(KEY_NUM6);
                    System.out.println("click to continue");
                }
		}
		else if (state==20) {
			if (x>89&&x<153&&y>109&&y<132)
			currentSelection=0;
			if (x>89&&x<153&&y>132&&y<156)
			currentSelection=1;
			if (x>89&&x<153&&y>156&&y<180)
			currentSelection=2;
			if (x>89&&x<153&&y>180&&y<204)
			currentSelection=3;
			if (x>89&&x<153&&y>204&&y<227)
			currentSelection=4;
		}
		else if (state==25&&currentMenu==menu6&&currentMenu_length==4) {
			if (x>81&&x<162&&y>133&&y<155)
			currentSelection=0;
			if (x>81&&x<162&&y>155&&y<180)
			currentSelection=1;
			if (x>81&&x<162&&y>180&&y<204)
			currentSelection=2;
			if (x>81&&x<162&&y>204&&y<229)
			currentSelection=3;
		}
		else if (state==25&&currentMenu==menu6&&currentMenu_length==5) {
			if (x>81&&x<162&&y>108&&y<130)
			currentSelection=0;
			if (x>81&&x<162&&y>133&&y<155)
			currentSelection=1;
			if (x>81&&x<162&&y>155&&y<180)
			currentSelection=2;
			if (x>81&&x<162&&y>180&&y<204)
			currentSelection=3;
			if (x>81&&x<162&&y>204&&y<229)
			currentSelection=4;
		}
		else if (state==21) {
			if (x>77&&x<163&&y>157&&y<181)
			currentSelection=0;
			if (x>77&&x<163&&y>181&&y<205)
			currentSelection=1;
			if (x>77&&x<163&&y>205&&y<228)
			currentSelection=2;
		}
		else if (state==26) {
			if (x>97&&x<141&&y>181&&y<204)
			currentSelection=0;
			if (x>97&&x<141&&y>204&&y<234)
			currentSelection=1;
		}
		else if (state==24) {
			if (x>51&&x<190&&y>177&&y<205)
			currentSelection=0;
			if (x>51&&x<190&&y>205&&y<240)
			currentSelection=1;
		}
		
		
		// Redraws to show the new selection.
		repaint();
    }

    
    /**
     * During play, a release mirrors the touch zones of pointerPressed() as key releases. On
     * menus, a release inside a row activates the current selection by sending -6, which
     * isSelectKey() accepts, then a KEY_NUM0 press and release.
     */
    public void pointerReleased(int x,int y) {
		if (state==2) {
		if (gameDisplay) {
		if (x>0&&x<50&&y>155&&y<182)
		keyReleased(KEY_NUM1);
		else if (x>0&&x<50&&y>182&&y<209)
		keyReleased(KEY_NUM2);
		else if (x>0&&x<50&&y>209&&y<236)
		keyReleased(KEY_NUM3);
		else if (x>190&&x<240&&y>155&&y<182)
		keyReleased(KEY_NUM7);
		else if (x>190&&x<240&&y>182&&y<209)
		keyReleased(KEY_NUM5);
		else if (x>190&&x<240&&y>209&&y<236)
		keyReleased(KEY_NUM8);
		else if (x>50&&x<120&&y>155&&y<182)
		keyReleased(KEY_NUM4);
		else if (x>120&&x<190&&y>155&&y<182)
		keyReleased(KEY_NUM6);
		else if ( (x>0&&x<240&&y>0&&y<155)||(x>50&&x<190&&y>177&&y<240))
		keyReleased(KEY_NUM9);
                else {
                    keyReleased(KEY_NUM6);
                    System.out.println("click to continue");
                }
		}
		
		}
		else if (state==20) {
			if (x>89&&x<153&&y>109&&y<132) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>89&&x<153&&y>132&&y<156) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>89&&x<153&&y>156&&y<180) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>89&&x<153&&y>180&&y<204) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>89&&x<153&&y>204&&y<227) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
		}
		else if (state==25&&currentMenu==menu6&&currentMenu_length==4) {
			if (x>81&&x<162&&y>133&&y<155) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>81&&x<162&&y>155&&y<180) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>81&&x<162&&y>180&&y<204) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>81&&x<162&&y>204&&y<229) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
		}
		else if (state==25&&currentMenu==menu6&&currentMenu_length==5) {
			if (x>81&&x<162&&y>108&&y<130) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>81&&x<162&&y>133&&y<155) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>81&&x<162&&y>155&&y<180) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>81&&x<162&&y>180&&y<204) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>81&&x<162&&y>204&&y<229) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
		}
		else if (state==21) {
			if (x>77&&x<163&&y>157&&y<181) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>77&&x<163&&y>181&&y<205) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>77&&x<163&&y>205&&y<228) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
		}
		else if (state==26) {
			// In the confirm dialog, only the select code is sent.
			if (x>97&&x<141&&y>181&&y<204)
			keyPressed(-6);
			if (x>97&&x<141&&y>204&&y<234)
			keyPressed(-6);
		}
		else if (state==24) {
			if (x>51&&x<190&&y>177&&y<205) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
			if (x>51&&x<190&&y>205&&y<240) {
			keyPressed(-6);
			keyPressed(KEY_NUM0);
			gameScreen.keyReleased(KEY_NUM0);
			}
		}
    }
    
    /**
     * Order of handling: during play, every key goes to gameScreen. Otherwise a pending score
     * display is dismissed, then Back is handled, then moves and selection in the menu states.
     */
    public void keyPressed(int keyCode) {
        if (gameDisplay) { 
            gameScreen.keyPressed(keyCode);
            return;
        }
		
		if (highscoreKikka){
			mainMenu();
			currentSelection=0;
			highscoreKikka=false;
			return;
		};
        
        showImageWaitKey=true;	// Ends Picshowing

		// Back is either code -7 or the LEFT game action, and only counts when the screen offers
		// Back.
		if (showBack&&(keyCode==-7||getGameAction(keyCode)==LEFT)) {
				if (state==22){//options的返回键位置
					if (!inGame){
    					mainMenu();
    					currentSelection=2;
    					System.out.println("state:22. mainMenu()");
    				} else {
    					gameMenu(dispImage);
    					currentSelection=0;
    					System.out.println("state:22. gameMenu(dispImage)"+"keyCode"+keyCode+"GameAction:"+getGameAction(keyCode));
    				}
				}
				else if (state==24){//暂停的那里。
					dispImage=null;
					if (inGame) {
						if(GameScreen.introtext!=4){
						gameDisplay=true;
						state=2;
						System.out.println("kk");
						lastMenu_redraw=null;
						repaint_x();
						return;
						}
					}
					if (inGame){
						if(GameScreen.introtext==4){
							state=20;
							System.out.println("kkk");
						}
					}
				}
				else if (state==26){//确定。
				currentSelection=1;
				keyPressed(-6);
				}
				
				else if (state==30){ 
				mainMenu();
					currentSelection=2;
				}
				else if (state==31){
				mainMenu();
					currentSelection=3;
				}
				else if (state==21){
				mainMenu();
					currentSelection=1;
				}
				else if (state==25){
				mainMenu();
					currentSelection=0;
				}
				else if (state==27){

                                state=21;
								currentMenu=menu5;
								showSelect=true;
								currentSelection=highscoremode-1;
				}
		}
        else if (state==20||state==21||state==22||state==24||state==25||state==26) {

			// Recomputed here because paint_x() may not have run since the menu changed.
			currentMenu_length=currentMenu.length;

            // Hides the last item of menu6 unless options[3] is set
            if ((currentMenu==menu6)&&(options[3]==0)) {
            	currentMenu_length--;
            }
			if (getGameAction(keyCode)==DOWN){
				
                                // Wraps around; with 4 visible items, DOWN from 3 goes to 0.
                                currentSelection++;   
                                if (currentSelection>=currentMenu_length) {
                                    currentSelection=0;
                                }
                                // An entry equal to the empty literal is skipped by repeating the
                                // same move.
                                if (currentMenu[currentSelection]=="") keyPressed(keyCode);
                                
                        }
			else if (getGameAction(keyCode)==UP){
				
                currentSelection--;
				if (currentSelection<0){ 
				
                	currentSelection=currentMenu_length-1;
					
				}  
                                if (currentMenu[currentSelection]=="") keyPressed(keyCode);
                                
			}
			else if (isSelectKey(keyCode)){
                                // Matches by reference against the menu constants; the dialog
                                // answers are matched with equals() instead.
                                String s=currentMenu[currentSelection];
				if (s==menu1[0]){
                    currentMenu=menu6;
                                        state=25;
                                        currentSelection=0;//接着进入选择游戏模式的画面
                                        showBack=true;
				}
				else if (s==menu1[1]){
                                        currentMenu=menu5;
                                        state=21;
                    currentSelection=0;
                    showBack=true;
				}
				else if (s==menu1[2]){
                                        currentMenu=helpMenu;
                                        showBack=true;
					showSelect=false;
					state=30;
				}
				else if (s==menu1[3]){//如果点了关于。
					showBack=true;
					showSelect=false;
					state=31;//跳入关于画面
					aboutCounter=0;
				}
				else if (s==menu1[4]){
					// The first select opens the dialog. After "是" the key is replayed with
					// confirmed set, which saves options, nulls thread so run() stops looping, and
					// exits.
					if (!confirmed) confirm(s, keyCode, currentSelection);
					else {
						saveOptions();
						thread=null;
						start.exit();
					}
					
					return;
				}

				else if (s==menu2[0]) {//如果选择了音效
					// Toggles between 0 and 1, then stops all playing sound.
					options[0]=1-options[0];
					GameScreen.stopAll();
				}
                                else if (s==menu3[0]) {
                                    if (!confirmed) confirm(s, keyCode, currentSelection);
                                    else {
                                        gameScreen.exit(0);
                                        
                                        dispImage=null;
                                    }
                                    return;
                                }
				else if ((s.equals("是"))||(s.equals("否"))){// answer of the confirm dialog
					state=lastState;
					currentMenu=lastMenu;
					if (confirmSelection!=Integer.MAX_VALUE)currentSelection=confirmSelection;
					showSelect=lastShowSelect;
					showBack=lastShowBack;
					if (s.equals("是")){
						confirmed=true;
						if (confirmKeyCode!=Integer.MAX_VALUE) keyPressed(confirmKeyCode);
						if (inGame) gameDisplay=true;
					}
					confirmed=false;
                                }
				else if (s==menu5[0]) {//进入高分模式的画面
					setHighscoreMode(1);
				}
				else if (s==menu5[1]) {//进入高分模式的画面
					setHighscoreMode(2);
				}
				else if (s==menu5[2]) {
					GameScreen.clearHighScores(1);
					GameScreen.clearHighScores(2);
					lastMenu_redraw=null;
				}
				else if (s==menu6[0]) {
				state=5;
				}
				else if (s==menu6[1]) {
				state=6;
				}
				else if (s==menu6[2]) {
				state=7;
				}
				else if (s==menu6[3]) {
				state=8;
				}
				else if (s==menu6[4]){
				// The hidden last entry only starts a game when options[3] is set.
				if (options[3]!=0)state=9;
		        }
			}
		
		}
        repaint_x();
    }
    
    public void keyReleased(int keyCode) {
        System.out.println("keyPressed:"+keyCode+" State:"+state);
    	// A release of -6 becomes a KEY_NUM0 press, and its release goes to gameScreen. During
    	// play, other releases except -7 are passed to gameScreen.
    	if (keyCode==-6){
        keyPressed(KEY_NUM0);
	gameScreen.keyReleased(KEY_NUM0);	
		}	
    	else {
    		if ((keyCode!=-7)&&(gameDisplay))
        this.gameScreen.keyReleased(keyCode);
    	}
    }

    
    public static void mainMenu() {
    
         state=20;
         currentMenu=menu1;
         showSelect=true;
         showBack=false;
    }

	public void hideNotify() {
		// Leaving the display during play opens the pause menu with no background image.
		if (gameDisplay) gameMenu(null);
	}
    /**
     * Switches from play to the pause menu; run() keeps waiting in gameScreen.run() meanwhile.
     */
    public static void gameMenu(Image i) {
        // Displays InGame-Menu
	dispImage=i;
        currentSelection=0;
        
	state=24;
        currentMenu=menu3;
        showBack=true;
        showSelect=true;
	gameDisplay=false;
    }
    
    /**
     * Saves the current screen, shows a yes/no dialog about s, and stores the key and selection to
     * replay if the answer is yes.
     */
    private void confirm(String s, int kc, int cs) {
    	confirmed=false;
    	gameDisplay=false;
    	
    	lastState=state;
        lastMenu=currentMenu;
        lastShowSelect=showSelect;
        lastShowBack=showBack;
        
        state=26;
        
		// A new array on each call; its entries are matched by equals() in keyPressed().
		currentMenu=new String[]{"是","否"};
        currentSelection=0;
        confirmText=s;
        confirmKeyCode=kc;
        confirmSelection=cs;
		
        showBack=true;
        showSelect=true;
        
        repaint_x();
    }
    
    /**
     * FIRE, RIGHT and code -6 all count as select.
     */
    public boolean isSelectKey(int keyCode) {
    	return getGameAction(keyCode)==FIRE
    			||getGameAction(keyCode)==RIGHT||keyCode==-6;
    }


    // Gets the maximal width in pixels of a string-
    //menu. Needed to place and size the menue-box.
    private static int getMaxStringWidth(String[] menu, String suffix, Font font) {
		// Widest entry after appending suffix; 0 for an empty menu.
		int max=0;
		for (int i=0; i<menu.length; i++) {
		    int w=font.stringWidth(menu[i]+suffix);
		    	if (w>max) max=w;
		}
		return max;
	}
    
    public static void drawShadowText(Graphics g, String text, int xd, int yd, int attribut) {
    		// Black copy one pixel down and to the right, then white text on top.
    		g.setColor(0x000000);
    		g.drawString(text, xd+1, yd+1,attribut);
    		g.setColor(0xffffff);
    		g.drawString(text, xd, yd,attribut);
    }
    
    public static Image loadImage(String filename) {
    	try {
            // Loads "/name.png" from the resources; any failure returns null, and paint_x() then
            // draws no image.
            return Image.createImage("/"+filename+".png");
        }
        catch (Exception e) {
        }
        return null;
    }
    
    
	public static byte[] loadData(String name) throws Exception {
		RecordStore rs;
		byte[] data;

		// false means the store must already exist; otherwise an exception is thrown. Only record
		// 1 is read, and the store is closed even if that read fails.
		rs=RecordStore.openRecordStore(name,false);
		try {
			data=rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
		
		return data;
	}

	public static void saveData(String name, byte[] data) throws Exception {
		RecordStore rs;

		// Creates the store if needed. With exactly one record, record 1 is overwritten; otherwise
		// a record is added. In a new store that record gets id 1, so later saves overwrite it.
		rs=RecordStore.openRecordStore(name,true);

		try {
			if (rs.getNumRecords()==1) rs.setRecord(1,data,0,data.length);
			else rs.addRecord(data,0,data.length);
		} finally {
			rs.closeRecordStore();
		}
	}
        private static void loadOptions() {
	try{	
			
		byte[] data;
		DataInputStream dis;

		// Expects 32 bytes (eight ints). Any failure, such as a missing store or short data, is
		// ignored; values read before the failure replace defaults, and the rest keep them.
		data=loadData("ropt");
		dis=new DataInputStream(new ByteArrayInputStream(data));
		for (int i=0; i<8; i++) 
			options[i]=dis.readInt();
            
        }catch(Exception e) {}
    }

	public static void saveOptions() {
	try{
		ByteArrayOutputStream baos;
		DataOutputStream dos;

		baos=new ByteArrayOutputStream();
		dos=new DataOutputStream(baos);

		// Same order and count as loadOptions(), so a saved store reads back unchanged.
		for (int i=0; i<8; i++) 
			dos.writeInt(options[i]);
		saveData("ropt",baos.toByteArray());
	}catch(Exception e) {}
    }
       
    /**
     * Shows a name entry form and blocks until commandAction() notifies cOK, then returns the
     * typed text. It must run on a thread other than the one delivering commands, since that
     * thread has to wake it.
     */
    public String getName(String defaultName) {
                
    	textfield = new TextField("输入名字",null,10,TextField.ANY);
        Form s = new Form("输入名字");
        
        s.addCommand(cOK);
        s.setCommandListener(this);
        s.append(textfield);
        Start.display.setCurrent(s);
        
        synchronized (cOK) {
        	try {
        		cOK.wait();
		} catch (InterruptedException e) {
			// If interrupted, an empty name is returned and the form stays current.
			return "";
		}
	}
	
        String str = textfield.getString();
        s.removeCommand(cOK);
        return str;
	}
    
    public void commandAction(Command c, Displayable d) {
    	System.out.println("Command:"+c);
    	if (c==cSoftkey1) {
            // Queued for the run() loop instead of handled here; a second command before the next
            // poll replaces it.
            synchronized(newKeyLock) { newKey=-6; }
            
        } else if (c==cSoftkey2) {
        	System.out.println("Command:"+"cSoftkey2"+"State:"+state);
			// In this case Back is handled at once instead of being queued.
			if(state==2&&GameScreen.introtext==4){
			System.out.println("me");
					showBack=true;
			
			keyPressed(-7);
			repaint();
			return;
			}
        	synchronized(newKeyLock) { newKey=-7; }
                // On the score screen after a game, this key goes back to the main menu through
                // highscoreKikka.
                if (state==27) keyPressed(KEY_NUM0);
					System.out.println("still run me");
        } else if (c!=cSoftNull) {
        	// Any other command except cSoftNull, such as cOK, wakes getName() and puts the canvas
        	// back on screen.
        	synchronized(cOK) {
        		cOK.notifyAll();
	        }
	        Start.display.setCurrent(this);
        }
    	repaint(); 
    }
    
    public static void triggerVibra(int i) {
        // Returns at once unless options[1] is 1; nothing else happens.
        if (options[1]!=1) return;
    }
	
    public static void lightsOn() {
        // Returns at once unless options[2] is 1; nothing else happens.
        if (options[2]!=1) return;
    }
}
