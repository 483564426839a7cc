package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The menus of Game: the main menu (screen 3), pause (7), the campaign's levels (8) and the
 * stage menu after its last objective (9), and the message box over the game. Up and down pick
 * an item, fire or the right soft key takes it.
 */
final class Menu {
	static String[] items = new String[0];
	private static int[] actions = new int[0];
	private static int selected;
	// The open message box: its text id and argument, -1 when none.
	private static int text = -1;
	private static int textArg;
	// The difficulty chosen on the main menu, 0..2; Battle.difficulty at each start.
	static int difficulty;

	/**
	 * A level's action is LEVEL plus its index, 100..119, above the other actions.
	 */
	private static final int NORMAL = 0, EASY = 1, CONTINUE = 2, CAMPAIGN = 3, TRAINING = 4, AUTOFIRE = 5,
			SOUND = 6, EXIT = 7, RESUME = 8, LEAVE = 9, MOTHERSHIP = 10, RETRY = 11, LEVELS = 12, DIFFICULTY = 13, LEVEL = 100;

	private static void show(int screen, String[] labels, int[] acts) {
		items = labels;
		actions = acts;
		selected = 0;
		Game.setScreen(screen, -1);
	}

	// Continue is offered for the first mode that has a save, the last one played first.
	static void main() {
		// Each probe sets config[5] to the mode before reading its header. The mode found is kept
		// for Continue; with no save found, the old mode is put back. Training is not probed.
		int played = Campaign.config[5];
		boolean saved = Battle.readHeaderValue() != 0;
		for (int mode = 0; mode < 3 && !saved; mode++) {
			Campaign.config[5] = mode;
			saved = Battle.readHeaderValue() != 0;
		}
		if (!saved) Campaign.config[5] = played;
		String autofire = "Autofire " + (Campaign.config[23] == 1 ? "on" : "off");
		String sound = "Sound " + (Sound.muted ? "off" : "on");
		String level = "Difficulty " + (difficulty + 1);
		if (saved) {
			show(3, new String[] {"Continue", "Normal", "Easy", "Campaign", "Training", level, autofire, sound, "Exit"},
					new int[] {CONTINUE, NORMAL, EASY, CAMPAIGN, TRAINING, DIFFICULTY, AUTOFIRE, SOUND, EXIT});
		} else {
			show(3, new String[] {"Normal", "Easy", "Campaign", "Training", level, autofire, sound, "Exit"},
					new int[] {NORMAL, EASY, CAMPAIGN, TRAINING, DIFFICULTY, AUTOFIRE, SOUND, EXIT});
		}
	}

	// The campaign's open levels with their best scores.
	private static void levels() {
		int open = 0;
		// A level opens only after the one before it, so the open ones start at 1-1 with no gaps
		// and the loop stops at the first closed one.
		while (open < Campaign.CHAPTERS * Campaign.LEVELS
				&& Campaign.isLevelOpen(open / Campaign.LEVELS, open % Campaign.LEVELS, 0)) {
			open++;
		}
		String[] labels = new String[open];
		int[] acts = new int[open];
		for (int i = 0; i < open; i++) {
			int chapter = i / Campaign.LEVELS, level = i % Campaign.LEVELS;
			labels[i] = (chapter + 1) + "-" + (level + 1) + "  " + Campaign.levelScore(chapter, level);
			acts[i] = LEVEL + i;
		}
		show(8, labels, acts);
		// The cursor starts on the last open level.
		selected = open - 1;
	}

	/**
	 * Resets the battle's state and loads a game of the mode: a new one, or the saved one when
	 * resuming. A failed load is shown on the main menu.
	 */
	static void start(int mode, boolean resume) {
		Battle.staticSuperCleaningRoutine();
		Battle.staticClinitSuperClone();
		Battle.difficulty = difficulty;
		Campaign.config[5] = mode;
		Campaign.missionType = 0;
		Battle.resumeGame = resume;
		Game.errorState = 0;
		// Loading stops at the first phase that fails. The error then shows on the main menu.
		for (int phase = 0; phase < 4 && Game.errorState == 0; phase++) {
			Battle.loadPhase(phase);
		}
		if (Game.errorState != 0) {
			main();
		}
	}

	static void key(int bit) {
		// Up and down stop at the ends of the list; they do not wrap.
		if ((bit & 4) != 0 && selected > 0) selected--;
		if ((bit & 8) != 0 && selected < items.length - 1) selected++;
		// Fire (16) or the right soft key (64) takes the item.
		if ((bit & 80) == 0 || items.length == 0) return;
		int action = actions[selected];
		switch (action) {
			case NORMAL: case EASY: case TRAINING:
				// NORMAL and EASY equal modes 0 and 1; training is mode 3.
				start(action == TRAINING ? 3 : action, false);
				break;
			case CONTINUE:
				start(Campaign.config[5], true);
				break;
			case CAMPAIGN:
				levels();
				break;
			case AUTOFIRE:
				// Flips autofire between 0 and 1.
				Campaign.config[23] ^= 1;
				Battle.setAutofire(Campaign.config[23] == 1);
				main();
				break;
			case DIFFICULTY:
				difficulty = (difficulty + 1) % 3;
				main();
				break;
			case SOUND:
				Sound.muted ^= true;
				main();
				break;
			case EXIT:
				Game.instance.notifyDestroyed();
				break;
			case RESUME:
				Game.showScreen(1);
				break;
			case LEAVE:
				main();
				break;
			case MOTHERSHIP:
				Battle.startMothership();
				break;
			case RETRY:
				// Read before reloading, so a lost fight in the stage is fought again.
				boolean fight = Battle.mothershipStage;
				Battle.loadPhase(3);
				if (fight) Battle.startMothership();
				break;
			case LEVELS:
				levels();
				break;
			default:
				// Example: action 107 is index 7, chapter 1, level 2.
				Campaign.config[6] = (action - LEVEL) / Campaign.LEVELS;
				Campaign.config[7] = (action - LEVEL) % Campaign.LEVELS;
				start(2, false);
		}
	}

	// Pause: back to the game, or to the main menu.
	static void pause() {
		show(7, new String[] {"Continue", "Main menu"}, new int[] {RESUME, LEAVE});
	}

	/**
	 * Campaign, after objective 2: a won objective offers the mothership stage, a failure is tried
	 * again. A won mothership stage is saved with the boss defeated (save byte 16), and the levels
	 * follow.
	 */
	public static void open() {
		if (Battle.mode == 4) {
			show(9, new String[] {"Retry", "Levels"}, new int[] {RETRY, LEVELS});
		} else if (Battle.mothershipStage) {
			Battle.saveState();
			levels();
		} else {
			show(9, new String[] {"Mothership", "Levels"}, new int[] {MOTHERSHIP, LEVELS});
		}
	}

	// Campaign, objectives 0 and 1: a won one goes on to the next, a failed one is tried again.
	static void nextObjective() {
		if (Battle.mode == 5) {
			// Only a won objective (5) moves on; a lost one (4) reloads the same objective.
			Battle.objective++;
		}
		Battle.loadPhase(3);
		Battle.saveState();
	}

	// The cheat's skip: the next level of the campaign starts.
	public static void nextLevel() {
		int next = Campaign.config[6] * Campaign.LEVELS + Campaign.config[7] + 1;
		// At the last level, the same level starts again.
		if (next < Campaign.CHAPTERS * Campaign.LEVELS) {
			Campaign.config[6] = next / Campaign.LEVELS;
			Campaign.config[7] = next % Campaign.LEVELS;
		}
		Battle.objective = 0;
		Battle.mothershipStage = false;
		Battle.loadPhase(3);
	}

	// A message box over the game until a key; its text is shown by id.
	public static void showText(int id, int arg) {
		text = id;
		textArg = arg;
		Scene.messageShown = true;
	}

	static void closeText() {
		text = -1;
		Scene.messageShown = false;
	}

	static void paint(Graphics g, int w, int h) {
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		int y = 20;
		if (Game.errorState != 0) {
			g.setColor(0xff4040);
			g.drawString("Error " + Game.errorState, 10, 4, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < items.length; i++) {
			g.setColor(i == selected ? 0xffff00 : 0xc0c0c0);
			g.drawString(items[i], 10, y, Graphics.TOP | Graphics.LEFT);
			y += 18;
		}
	}

	// Over the game: the interlude's and the message box's text ids, and a campaign result.
	static void paintOverlay(Graphics g, int w, int h) {
		String line = null;
		if (Game.screen == 5) {
			line = "#" + Game.textId + "  " + Battle.bonusHumanoids;
		} else if (Battle.campaign && (Battle.mode == 4 || Battle.mode == 5)) {
			line = (Battle.objective + 1) + (Battle.mode == 5 ? " +" : " -");
		}
		// The message box wins over the interlude and result lines.
		if (text >= 0) {
			line = "#" + text + " " + textArg;
		}
		if (line == null) return;
		g.setColor(0x000080);
		g.fillRect(10, h / 2 - 12, w - 20, 24);
		g.setColor(0xffffff);
		g.drawString(line, w / 2, h / 2 - 8, Graphics.TOP | Graphics.HCENTER);
	}
}
