package unnamed;

import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: MicroEmulator's bridge with an in-memory RMS, and a game started the way Menu
 * starts one.
 */
final class Host implements MicroEmulator {
	private final RecordStoreManager rms = new MemoryRecordStoreManager();

	// A fresh RMS, and a program that has read nothing from it yet, for each test.
	static void install() {
		MIDletBridge.setMicroEmulator(new Host());
		Campaign.progress = null;
		Sound.muted = true;
		Game.screen = 0;
		Menu.difficulty = 0;
	}

	// Game started by MicroEmulator's Headless on the test's class loader, once; its loop stopped.
	static Game startHeadless() throws InterruptedException {
		// Game.instance outlives a test class, so later calls reuse the first game.
		if (Game.instance == null) {
			Headless.main(new String[] {"--usesystemclassloader", "unnamed.Game"});
			// This waits at most 100 × 100 ms = 10 s for the game to start.
			for (int i = 0; i < 100 && Game.instance == null; i++) Thread.sleep(100);
			// The loop is stopped so that frames run only when a test steps.
			Game.instance.destroyApp(true);
			Thread.sleep(200);
		}
		return Game.instance;
	}

	// Picks the menu item that starts with label, with the keys a user presses.
	static void choose(String label) {
		for (int i = 0; i < Menu.items.length; i++) Game.instance.press(4);
		// If no item starts with label, i runs past Menu.items and the call throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; !Menu.items[i].startsWith(label); i++) Game.instance.press(8);
		Game.instance.press(16);
	}

	static void startGame(int mode) {
		Menu.start(mode, false);
	}

	// Clears every record but the player and the humanoids.
	static void clearEnemies() {
		for (int i = 1; i < 160; i++) {
			int type = Battle.entities[i * 26];
			// Only the type field is zeroed; the other 25 fields keep their values.
			if (type != 8) Battle.entities[i * 26] = 0;
		}
	}

	static int count(int type) {
		return Battle.countSlotsOfType(type);
	}

	public RecordStoreManager getRecordStoreManager() { return rms; }
	public Launcher getLauncher() { return null; }
	public String getAppProperty(String key) { return null; }
	/**
	 * A name without a leading slash resolves inside package unnamed.
	 */
	public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
	public void notifyDestroyed(MIDletContext context) { }
	public void destroyMIDletContext(MIDletContext context) { }
	/**
	 * 1 grants every permission, as MIDlet.checkPermission reports it.
	 */
	public int checkPermission(String permission) { return 1; }
	public boolean platformRequest(String url) { return false; }
}
