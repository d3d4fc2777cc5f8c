/*
 * Paints the logo centred on a solid red background and, when run on a thread of its own, keeps it
 * up for about two seconds before passing control to start.startAfterLogo. An interrupted sleep
 * only shortens the wait. When logo is null, only the red fill is painted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo screen, shown for about two seconds before the game canvas.
 */
public class LogoCanvas extends Canvas implements Runnable {
	private Start start;
	private Image logo;

	public LogoCanvas(Start start) {
		this.start = start;
		logo = Runko2.loadImage("logo");
	}

	public void run() {
		repaint();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {}
		start.startAfterLogo();
	}

	protected void paint(Graphics g) {
		g.setColor(0xB01616);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (logo != null)
			g.drawImage(logo, getWidth()>>1, getHeight()>>1, Graphics.HCENTER | Graphics.VCENTER);
	}
}
