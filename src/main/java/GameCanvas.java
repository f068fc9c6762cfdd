/*
 * Keeps a canvas repainting in a loop of about 40 ms steps, clearing the screen to black each
 * frame and giving the MIDI player a turn after each paint. The Exit command hands control back to
 * the MIDlet, and cleanup clears the running flag so the loop ends and stops any sound. init must
 * come before run, because run uses the player that init creates.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	static int screenState, subState, loadStep;
	static int[] settings;
	private static boolean soundLocked;
	private final WOF midlet;
	private final ScreenGraphics screen = new ScreenGraphics();
	private MidiPlayer midiPlayer;
	/**
	 * Written by cleanup and read by the loop, which can run on another thread.
	 */
	private volatile boolean running = true;

	GameCanvas(WOF midlet) {
		this.midlet = midlet;
	}

	final void init() {
		midiPlayer = new MidiPlayer(this);
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
	}

	static void initStatics() {
		// settings[1] is the volume setting, an index into MidiPlayer's volume levels.
		settings = new int[] { 0, 3 };
		soundLocked = false;
	}

	static boolean isSoundLocked() {
		return soundLocked;
	}

	public final void run() {
		while (running) {
			repaint();
			// Blocks until paint has finished, so drawing and the sound step never overlap within
			// one pass.
			serviceRepaints();
			midiPlayer.run();
			try {
				Thread.sleep(40L);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		// The wrapper draws through whatever Graphics the current paint call supplied.
		screen.graphics = g;
		screen.setColor(0);
		screen.fillRect(0, 0, getWidth(), getHeight());
	}

	public final void commandAction(Command c, Displayable d) {
		midlet.exit();
	}

	final void cleanup() {
		running = false;
		MidiPlayer.stopSound();
	}
}
