import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements Runnable {
	private static Player player;
	private static int pendingSound = -1;
	private static int currentSound = -1;
	private static int volume = -1;
	private static GameCanvas canvas = null;

	MidiPlayer(GameCanvas c) {
		canvas = c;
	}

	/**
	 * Plays the sound queued with setPendingSound; -1 means nothing is queued.
	 */
	public final void run() {
		if (pendingSound != -1)
			playSound(pendingSound);
	}

	public static void setPendingSound(int sound) {
		pendingSound = sound;
	}

	public static int getVolume() {
		return volume;
	}

	public static void setVolume(int vol) {
		volume = vol;
	}

	private void loadSound(int sound) {
		try {
			player = Manager.createPlayer(
					getClass().getResourceAsStream("/snd/" + sound + ".mid"), "audio/midi");
			player.realize();
			// Wait briefly for the player to reach the REALIZED state.
			for (int i = 0; i < 10; i++) {
				// Ten polls of 5 ms cap the wait at about 50 ms.
				if (player.getState() == Player.REALIZED) {
					break;
				}
				Thread.sleep(5L);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized so overlapping runs cannot interleave stopping, loading and starting the shared
	 * static player.
	 */
	private synchronized void playSound(int sound) {
		// Sound 31 is never interrupted while it is still playing.
		if (currentSound == 31 && player != null && player.getState() == Player.STARTED)
			return;
		// While sound is locked, a playing sound is never replaced.
		if (GameCanvas.isSoundLocked() && player != null && player.getState() == Player.STARTED)
			return;
		// stopSound also clears pendingSound and closes the previous player.
		stopSound();
		loadSound(sound);
		// Only a realized player is set up and started; otherwise (also when none was created)
		// currentSound keeps its old value.
		if (player == null || player.getState() != Player.REALIZED)
			return;
		currentSound = sound;
		try {
			// Sounds below 13, except 7 and 11, loop forever.
			if (sound < 13 && sound != 7 && sound != 11) {
				player.setLoopCount(-1);
			}
			VolumeControl vol = (VolumeControl) player.getControl("VolumeControl");
			// Example: setting 3 gives 80, sound 10 adds 8, level 88; the sum is capped at 100.
			vol.setLevel(Math.min(volumeLevels[GameCanvas.settings[1]] + volumeOffsets[sound], 100));
			player.start();
		} catch (MediaException e) {
		}
		pendingSound = -1;
	}

	public static void stopSound() {
		pendingSound = -1;
		if (player != null) {
			if (player.getState() == Player.STARTED)
				try {
					player.stop();
				} catch (Exception e) {
				}
			player.close();
		}
		player = null;
	}

	// Per-sound volume adjustment.
	private static final byte volumeOffsets[] = {
            -20, -20, -25, -20, -15, -1, -20, -20, 0, -15,
			8, 10, -11, 0, 0, 8, 0, 0, 0, 0, 
            8, 4, 0, 0, 0, 0, 0, 0, 15, 0,
			20, 0 };

	// Base volume for each volume setting.
	private static final byte volumeLevels[] = { 0, 30, 50, 80, 90, 100 };
}
