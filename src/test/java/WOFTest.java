/*
 * Starts the MIDlet once in a headless emulator, with an in-memory record store and the system
 * class loader, and checks its behaviour against that running instance. The sound tests read the
 * private static fields of MidiPlayer by reflection and poll until the loop has acted, so every
 * test sees the sound state the one before it left. The drawing tests render into off-screen
 * images and compare the ARGB pixels.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.Consumer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class WOFTest {
	static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	static WOF wof;

	@BeforeClass
	public static void start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "WOF" });
		wof = (WOF) MIDletBridge.getCurrentMIDlet();
	}

	static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Passing null works only because the fields read here are static.
		return f.get(null);
	}

	static Player player() throws Exception {
		return (Player) field(MidiPlayer.class, "player");
	}

	static boolean playing(int sound) throws Exception {
		// Unboxes the Integer before comparing, so this throws if currentSound were null.
		return (Integer) field(MidiPlayer.class, "currentSound") == sound && player() != null
				&& player().getState() == Player.STARTED;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void await(Check c) throws Exception {
		// Polls up to 300 times, 10 ms apart, about 3 seconds in all, then checks once more, so a
		// condition that comes true during the last sleep still passes.
		for (int i = 0; i < 300 && !c.ok(); i++)
			Thread.sleep(10);
		assertTrue(c.ok());
	}

	/**
	 * Looks for a GameCanvas.run frame in every live thread's stack; one such frame anywhere is
	 * enough.
	 */
	static boolean loopRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	@Test
	public void startShowsTheCanvasRunsItsLoopAndSetsTheState() throws Exception {
		await(() -> WOF.display.getCurrent() == wof.canvas);
		assertTrue(loopRuns());
		assertEquals(0, GameCanvas.screenState);
		assertEquals(1, GameCanvas.subState);
		assertEquals(2, GameCanvas.loadStep);
	}

	@Test
	public void queuedSoundsAreStartedByTheLoopAndOnlyLowOnesOtherThan7And11Loop() throws Exception {
		// After one second sound 12 is expected still started, while 7 and 13 are expected closed.
		for (int sound : new int[] { 12, 7, 13 }) {
			MidiPlayer.setPendingSound(sound);
			await(() -> playing(sound));
			Player p = player();
			Thread.sleep(1000);
			assertEquals(sound == 12 ? Player.STARTED : Player.CLOSED, p.getState());
		}
	}

	@Test
	public void aLockedOrPlaying31SoundIsNotReplaced() throws Exception {
		Field locked = GameCanvas.class.getDeclaredField("soundLocked");
		locked.setAccessible(true);
		for (int sound : new int[] { 12, 31 }) {
			MidiPlayer.setPendingSound(sound);
			await(() -> playing(sound));
			// Only sound 12 gets the lock; 31 stays unlocked and still must not be replaced by the
			// pending 5.
			locked.set(null, sound == 12);
			MidiPlayer.setPendingSound(5);
			// 150 ms covers several 40 ms loop passes, so the loop has had the chance to switch
			// sounds.
			Thread.sleep(150);
			assertTrue(playing(sound));
			locked.set(null, false);
			await(() -> playing(5));
		}
	}

	@Test
	public void stopSoundClosesThePlayerAndPendingMinusOneOrAMissingSoundPlaysNothing() throws Exception {
		MidiPlayer.setPendingSound(12);
		await(() -> playing(12));
		Player p = player();
		MidiPlayer.stopSound();
		assertEquals(Player.CLOSED, p.getState());
		// Neither -1 nor the unknown sound 99 may create a player.
		MidiPlayer.setPendingSound(-1);
		Thread.sleep(200);
		assertNull(player());
		MidiPlayer.setPendingSound(99);
		Thread.sleep(200);
		assertNull(player());
		MidiPlayer.setPendingSound(12);
		await(() -> playing(12));
	}

	/**
	 * Draws through a fresh ScreenGraphics onto a new mutable image and returns its w*h pixels row
	 * by row.
	 */
	static int[] pixels(int w, int h, Consumer<ScreenGraphics> draw) {
		Image img = Image.createImage(w, h);
		ScreenGraphics screen = new ScreenGraphics();
		screen.graphics = img.getGraphics();
		draw.accept(screen);
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	@Test
	public void paintClearsTheScreenAndTextIsDrawnTwoPixelsHigh() {
		GameCanvas canvas = new GameCanvas(wof);
		int w = canvas.getWidth(), h = canvas.getHeight();
		// paint is called directly with the image's Graphics; every pixel must come out opaque
		// black.
		for (int pixel : pixels(w, h, s -> canvas.paint(s.graphics)))
			assertEquals(0xFF000000, pixel);
		int[] text = pixels(20, 40, s -> s.drawText("W", 2, 20, TOP_LEFT));
		// drawText at y 20 must match drawString at y 18, so text lands two pixels higher; the
		// next assertion makes sure an unshifted draw differs.
		assertArrayEquals(pixels(20, 40, s -> s.graphics.drawString("W", 2, 18, TOP_LEFT)), text);
		assertFalse(java.util.Arrays.equals(pixels(20, 40, s -> s.graphics.drawString("W", 2, 20, TOP_LEFT)), text));
	}

	@Test
	public void transform0DrawsTheWholeImageOthersOnlyTheRegion() {
		// The 4x1 source is red in its left two pixels and blue in its right two.
		Image src = Image.createImage(4, 1);
		Graphics g = src.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 2, 1);
		g.setColor(0x0000FF);
		g.fillRect(2, 0, 2, 1);
		// Although the region asks for x 2 and width 2, transform 0 is expected to draw all four
		// pixels: red, red, blue, blue.
		int[] whole = pixels(4, 1, s -> s.drawImageRegion(src, 2, 0, 2, 1, 0, 0, 0, TOP_LEFT));
		assertArrayEquals(new int[] { 0xFFFF0000, 0xFFFF0000, 0xFF0000FF, 0xFF0000FF }, whole);
		int[] region = pixels(4, 1, s -> s.drawImageRegion(src, 2, 0, 2, 1, 2, 0, 0, TOP_LEFT));
		// With a nonzero transform only the two blue region pixels appear; the rest stays -1, the
		// white of a new mutable image.
		assertArrayEquals(new int[] { 0xFF0000FF, 0xFF0000FF, -1, -1 }, region);
	}
}
