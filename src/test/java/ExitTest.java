/*
 * Presses the Exit command through the emulator while a sound plays, then waits until the loop has
 * stopped, the player is closed and cleared, and the MIDlet is no longer current.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void theExitCommandEndsTheLoopStopsTheSoundAndDestroysTheMIDlet() throws Exception {
		WOFTest.start();
		MidiPlayer.setPendingSound(12);
		WOFTest.await(() -> WOFTest.playing(12));
		// The player is kept here so that its state can still be checked after the static field is
		// cleared.
		Player sound = WOFTest.player();
		// getCommands is not public, so it is reached by reflection; the first command is taken as
		// Exit.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Command exit = (Command) ((java.util.Vector<?>) commands.invoke(WOFTest.wof.canvas)).get(0);
		assertEquals(Command.EXIT, exit.getCommandType());
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(exit, WOFTest.wof.canvas);
		WOFTest.await(() -> !WOFTest.loopRuns() && sound.getState() == Player.CLOSED
				&& WOFTest.player() == null && MIDletBridge.getCurrentMIDlet() != WOFTest.wof);
	}
}
