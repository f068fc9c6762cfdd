/*
 * Acts as the MIDlet entry point: the constructor initialises the canvas, makes it the current
 * display and runs it on its own thread, while startApp sets the canvas's starting state once.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class WOF extends MIDlet {
	static Display display;
	private static boolean started = false;
	GameCanvas canvas = new GameCanvas(this);

	public WOF() {
		canvas.init();
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
		Thread canvasThread = new Thread(canvas);
		canvasThread.start();
	}

	protected final void startApp() {
		// One-time setup on the first start only.
		if (!started) {
			started = true;
			GameCanvas.initStatics();
			GameCanvas.screenState = 0;
			GameCanvas.subState = 1;
			GameCanvas.loadStep = 2;
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		canvas.cleanup();
	}

	/**
	 * destroyApp runs before notifyDestroyed so canvas cleanup happens first; if it throws
	 * MIDletStateChangeException, notifyDestroyed is skipped.
	 */
	final void exit() {
		try {
			System.gc();
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException sce) {
		}
	}
}
