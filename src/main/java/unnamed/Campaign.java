package unnamed;

/**
 * The settings of the game being played and the player's progress. config[5] is the mode (0
 * normal, 1 easy, 2 campaign, 3 training), config[6] the chapter, config[7] the level in the
 * chapter and config[23] autofire (1 on). The campaign has 4 chapters of 5 levels, each level
 * three objectives and a mothership stage; progress keeps, a level each, how far it was won and
 * its best score.
 */
final class Campaign {
	/**
	 * Progress takes 4 bytes for each of the 4 × 5 = 20 levels, so 80 bytes in all.
	 */
	public static final int CHAPTERS = 4;
	public static final int LEVELS = 5;
	// Save record ids by mode; training keeps none. The progress has a record of its own.
	private static final int[] SAVE_RECORDS = {1, 2, 3, -1};
	private static final int PROGRESS_RECORD = 4;
	// Training steps and the mission each one sets.
	private static final int[] MISSIONS = {3, 4, 5};

	public static int[] config = new int[24];
	public static int missionType;
	public static int step;
	public static boolean suspended;
	public static int nextScreen = 3;
	// The states of the current level's objectives: 1 started, 0 failed, 2 won, 3 mothership reached.
	private static final int[] states = new int[3];
	// A level each: objectives won (0..3, 4 with the mothership), then a 3-byte best score.
	static byte[] progress;

	/**
	 * Modes outside 0..3 give -1, as training (3) does, so these modes have no save record.
	 */
	public static int recordFor(int mode) {
		return mode >= 0 && mode < SAVE_RECORDS.length ? SAVE_RECORDS[mode] : -1;
	}

	// One big-endian number in len bytes.
	public static int readNumber(byte[] bytes, int off, int len) {
		// Example: bytes 01 02 03 with len 3 read as 0x010203 = 66051.
		int value = 0;
		for (int i = 0; i < len; i++) {
			value = value << 8 | (bytes[off + i] & 0xff);
		}
		return value;
	}

	public static void writeInt(byte[] bytes, int off, int len, int value) {
		// Lowest byte goes last, so readNumber reads the value back; bits above len bytes are
		// dropped, and 3 bytes hold up to 16777215.
		for (int i = len - 1; i >= 0; i--) {
			bytes[off + i] = (byte) value;
			value >>= 8;
		}
	}

	public static void record(int objective, int state) {
		states[objective] = state;
	}

	private static int index(int chapter, int level) {
		if (progress == null) {
			progress = Storage.read(PROGRESS_RECORD);
			// A missing record, or one of any other length, gives zeroed progress: only level 1-1
			// is open.
			if (progress == null || progress.length != CHAPTERS * LEVELS * 4) {
				progress = new byte[CHAPTERS * LEVELS * 4];
			}
		}
		// Example: chapter 1, level 2 is at (5 + 2) * 4 = 28; byte 28 holds the objectives won and
		// bytes 29..31 the score.
		return (chapter * LEVELS + level) * 4;
	}

	private static int won(int chapter, int level) {
		int at = index(chapter, level);
		return progress[at];
	}

	// A level is open when it is the first or the one before it was completed; its objectives open in turn.
	public static boolean isLevelOpen(int chapter, int level, int objective) {
		int at = chapter * LEVELS + level;
		// Levels past the last (at >= 20) are never open; (at - 1) wraps to the previous chapter's
		// last level, so 2-1 needs 1-5.
		boolean open = at == 0 || at < CHAPTERS * LEVELS && won((at - 1) / LEVELS, (at - 1) % LEVELS) == 4;
		// Objective k opens once k objectives are won, so objective 0 of an open level always is.
		return open && objective <= won(chapter, level);
	}

	// Marks the objective won; the mothership stage completes the level, which opens the next one.
	public static void unlockLevel(int chapter, int level, int objective) {
		int at = index(chapter, level);
		int reached = isSpecialLevel(chapter, level, objective) ? 4 : objective + 1;
		// Progress only rises: replaying a won objective never lowers it.
		if (progress[at] < reached) {
			progress[at] = (byte) reached;
		}
	}

	public static int levelScore(int chapter, int level) {
		return readNumber(progress, index(chapter, level) + 1, 3);
	}

	public static void submit(int chapter, int level, int objective) {
		// A tie keeps the stored score.
		if (Battle.score > levelScore(chapter, level)) {
			writeInt(progress, index(chapter, level) + 1, 3, Battle.score);
		}
	}

	public static void update() {
		// index reads the progress from RMS when nothing has read it yet
		index(0, 0);
		Storage.write(PROGRESS_RECORD, progress);
	}

	// The mothership stage follows objective 2 of the level being played.
	public static boolean isSpecialLevel(int chapter, int level, int objective) {
		// True only for the level in play, with objective 2 at state 3.
		return objective == 2 && chapter == config[6] && level == config[7] && states[2] == 3;
	}

	public static int hitpointsFor(int chapter, int level) {
		// The value is looked up by chapter alone, so all levels of a chapter share it.
		return Resources.loadShorts("/mbhitpoints.i16", false)[chapter];
	}

	// Whether the level was completed before.
	public static boolean flagFor(int chapter, int level) {
		return won(chapter, level) == 4;
	}

	public static void begin(int first) {
		suspended = false;
		setStep(first);
	}

	/**
	 * Sets up step n of the training on a cleared field: its rings, landers or humanoids. Past the
	 * last step the training ends and the main menu returns.
	 */
	public static void setStep(int n) {
		step = n;
		// Steps run 1..3 (MISSIONS[n - 1]); step 4 ends the training.
		if (n > MISSIONS.length) {
			suspended = true;
			nextScreen = 3;
			proceed();
			return;
		}
		missionType = MISSIONS[n - 1];
		// Reset before spawning, so nothing from the last step stays on the field.
		Battle.resetBattle();
		if (missionType == 3) {
			Battle.spawnRings();
		} else if (missionType == 4) {
			Battle.spawnWave();
		} else {
			Battle.spawnHumanoids(3);
			Battle.spawnWave();
		}
	}

	// The step failed: it starts again.
	public static void fail() {
		setStep(step);
	}

	public static void proceed() {
		Game.showScreen(nextScreen);
	}

	// The objective display lives in the HUD, which repaints when dirty.
	public static void refresh() {
		Scene.dirty = true;
	}
}
