/*
 * MIDlet entry point. It builds the single GameCanvas on the first start, shows it and runs it on
 * its own thread; later starts reuse it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TheLastWarrior extends MIDlet {

	public static TheLastWarrior instance;
	public static GameCanvas gameCanvas;

	public TheLastWarrior() {
		instance = this;
	}

	public void startApp() {
		// The null check stops resumes from creating a second canvas and thread.
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(gameCanvas);
			new Thread(gameCanvas).start();
		}
	}

	public void pauseApp() {
		notifyPaused(); // call MIDlet's notifyPaused
	}

	public void destroyApp(boolean flag) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		gameCanvas = null;
	}
}
