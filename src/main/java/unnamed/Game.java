package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows the menus, loads a game through Battle.loadPhase and then calls Battle.tick
 * every 50 ms on its canvas, which Scene paints. Screens: 3 main menu, 5 interlude (wave bonus,
 * game over), 6 and 1 the game, 7 pause, 8 campaign levels, 9 campaign stage menu.
 */
public final class Game extends MIDlet implements Runnable, CommandListener {
	public static int screen;
	public static int errorState;
	// The text id that goes with the screen; the game's texts are not in these files.
	public static int textId = -1;
	static Game instance;
	private final Command pause = new Command("Pause", Command.BACK, 1);
	private final Command go = new Command("OK", Command.OK, 1);
	private final Board board = new Board();
	private boolean running;
	// Key bits held now, and pressed since the last tick.
	private int held;
	private int pressed;
	// A campaign result has been through one tick, which records and saves it.
	private boolean recorded;

	/**
	 * Key bits by key: arrows 1, 2, 4, 8; SELECT 16 (fire); 1, 3, 7, 9 the diagonals; # 32 (pause);
	 * left soft key 512 (pause); right soft key 64 (continue); 0 128 (smart bomb); * 256
	 * (hyperspace); 2, 4, 5, 6, 8 the cheat bits 1024, 32768, 65536, 131072, 262144.
	 */
	static int bitFor(int keyCode, int gameAction) {
		// Number keys are matched before game actions, so a number key that is also an arrow's
		// game action gives its own bit, not the arrow.
		switch (keyCode) {
			case Canvas.KEY_NUM0: return 128;
			case Canvas.KEY_NUM1: return 4096;
			case Canvas.KEY_NUM2: return 1024;
			case Canvas.KEY_NUM3: return 2048;
			case Canvas.KEY_NUM4: return 32768;
			case Canvas.KEY_NUM5: return 65536;
			case Canvas.KEY_NUM6: return 131072;
			case Canvas.KEY_NUM7: return 16384;
			case Canvas.KEY_NUM8: return 262144;
			case Canvas.KEY_NUM9: return 8192;
			case Canvas.KEY_STAR: return 256;
			case Canvas.KEY_POUND: return 32;
		}
		switch (gameAction) {
			case Canvas.LEFT: return 1;
			case Canvas.RIGHT: return 2;
			case Canvas.UP: return 4;
			case Canvas.DOWN: return 8;
			case Canvas.FIRE: return 16;
		}
		return 0;
	}

	final class Board extends Canvas {
		Board() {
			addCommand(pause);
			addCommand(go);
			setCommandListener(Game.this);
		}

		protected void keyPressed(int keyCode) {
			press(bitFor(keyCode, getGameAction(keyCode)));
		}

		protected void keyReleased(int keyCode) {
			// Only held is cleared; a press stays in pressed until a tick takes it.
			held &= ~bitFor(keyCode, getGameAction(keyCode));
		}

		protected void paint(Graphics g) {
			Game.this.paint(g, getWidth(), getHeight());
		}
	}

	public Game() {
		instance = this;
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(board);
		// startApp runs again after a pause; the flag keeps it to one loop thread and leaves the
		// menu as it was.
		if (!running) {
			running = true;
			Menu.main();
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void commandAction(Command c, Displayable d) {
		// Soft keys: Pause gives 512, OK gives 64.
		press(c == pause ? 512 : 64);
	}

	// A press goes to the battle's cheat codes while a game runs, and to the menus otherwise.
	synchronized void press(int bit) {
		// Keys with no bit do nothing.
		if (bit == 0) return;
		if (isPlaying() || screen == 5) {
			Menu.closeText();
			held |= bit;
			pressed |= bit;
			Battle.onKeyPressed(bit);
		} else {
			Menu.key(bit);
		}
	}

	static boolean isPlaying() {
		return screen == 6 || screen == 1;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			step(start);
			board.repaint();
			// Example: a 20 ms frame sleeps 30 ms. A frame over 50 ms still sleeps 1 ms, so other
			// threads get to run.
			long wait = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// One frame: the battle runs in the game and under the interlude; a campaign result waits for a key.
	synchronized void step(long now) {
		if (isPlaying() || screen == 5) {
			// Presses are cleared each frame, so each one reaches only one tick.
			int keys = pressed;
			pressed = 0;
			// Won (5) or lost (4) campaign objective 0 or 1.
			boolean result = Battle.campaign && (Battle.mode == 4 || Battle.mode == 5) && Battle.objective < 2;
			// The battle halts only after the result's first tick has run. It then waits for fire
			// (16) or the right soft key (64), 16 | 64 = 80.
			if (result && recorded) {
				if ((keys & 80) != 0) Menu.nextObjective();
				return;
			}
			Battle.tick(now, held, keys, keys);
			recorded = result;
		}
	}

	void paint(Graphics g, int w, int h) {
		// Menus paint the whole screen; other screens paint the scene, then the overlay.
		if (screen == 3 || screen == 8 || screen == 9 || screen == 7) {
			Menu.paint(g, w, h);
			return;
		}
		Scene.paint(g, w, h);
		Menu.paintOverlay(g, w, h);
	}

	// The menus fill in their items: the main menu (3) and pause (7).
	public static void showScreen(int n) {
		if (n == 3) {
			Menu.main();
		} else if (n == 7) {
			Menu.pause();
		} else {
			setScreen(n, -1);
		}
	}

	public static void setScreen(int n, int text) {
		screen = n;
		textId = text;
		Scene.redraw = true;
	}

	// Vibrates: a humanoid was carried off.
	public static void alert() {
		if (instance != null) {
			Display.getDisplay(instance).vibrate(300);
		}
	}
}
