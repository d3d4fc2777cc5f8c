/*
 * Runs a logo canvas on its own thread, then the main Runko2 canvas, and keeps the display, canvas
 * and MIDlet in statics for other classes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Start extends MIDlet {
    public static Display display;
    protected static Canvas canvas;
    protected static MIDlet midlet;
    private boolean bAfterLogo;
    public Start() { 
        try {
            LogoCanvas logoc = new LogoCanvas(this);
            Display.getDisplay(this).setCurrent(logoc);
            Thread t = new Thread(logoc);
            t.start();
        } catch(Exception e) {}
    }
    /**
     * Sets bAfterLogo only after the main canvas is shown, so startApp does nothing while the logo
     * is still running.
     */
    public void startAfterLogo() {
        try {
            midlet = this;
            display = Display.getDisplay(this);
            canvas = new Runko2(this);
            display.setCurrent(canvas);
            bAfterLogo = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On resume, puts the main canvas back on screen.
     */
    public void startApp() { if( bAfterLogo ) display.setCurrent( canvas ); }	// nice restore point
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) { Display.getDisplay(this).setCurrent(null); }
    
    public void exit() {
      destroyApp(false);
      notifyDestroyed();
    }
}
