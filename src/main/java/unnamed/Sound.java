package unnamed;

import javax.microedition.media.Manager;

/**
 * Sound effects. The game ships no sound files, so each effect id is a short tone played on a
 * worker thread, keeping the game loop from waiting for the tone; nothing plays while muted.
 */
final class Sound implements Runnable {
	public static boolean muted;
	private static int pending = -1;
	private static Thread worker;

	public static void play(int id) {
		if (muted) return;
		synchronized (Sound.class) {
			// Only the latest id is kept; one not yet played is replaced.
			pending = id;
			// At most one worker runs. It sets worker to null under the lock once nothing is
			// pending, so the next play starts a new one.
			if (worker == null) {
				worker = new Thread(new Sound());
				worker.start();
			}
		}
	}

	// A jingle is a tone of its own, one id past the effects.
	public static void playJingle() {
		play(20);
	}

	public static void stopMusic() {
		stopEffects();
	}

	public static void stopEffects() {
		synchronized (Sound.class) {
			pending = -1;
		}
	}

	public void run() {
		while (true) {
			int id;
			synchronized (Sound.class) {
				id = pending;
				pending = -1;
				if (id < 0) {
					worker = null;
					return;
				}
			}
			try {
				// Effect ids 0..20 climb a semitone each from middle C.
				Manager.playTone(60 + id, 60, 60);
			} catch (Throwable noAudio) {
				// No audio device: the effect stays silent.
			}
		}
	}
}
