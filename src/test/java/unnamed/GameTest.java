package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Game started by MicroEmulator's Headless, its loop stopped so that each frame is a step. */
public class GameTest {
	/**
	 * One game, with its loop stopped, serves every test; setUp resets what the tests change.
	 */
	private static Game game;
	private long now;

	@BeforeClass
	public static void startHost() throws Exception {
		game = Host.startHeadless();
	}

	@Before
	public void setUp() {
		// This runs before Menu.main, so the menu is built on an empty record store;
		// continueIsOfferedOnlyWithASave relies on that.
		Host.install();
		// Tests set config 6 and 23, so they are zeroed here to keep one test's setting out of the
		// next.
		Campaign.config[6] = 0;
		Campaign.config[23] = 0;
		Game.errorState = 0;
		Menu.main();
	}

	private void choose(String label) {
		Host.choose(label);
	}

	private void step() {
		// Each step is 50 ms of game time, so five steps are 250 ms.
		game.step(now += 50);
	}

	@Test
	public void menuStartsNormalAndEasyGames() {
		assertEquals(3, Game.screen);
		choose("Normal");
		assertEquals(1, Game.screen);
		assertEquals(0, Campaign.config[5]);
		assertEquals(2, Battle.lives);
		Menu.main();
		choose("Easy");
		assertEquals(1, Campaign.config[5]);
		assertEquals(5, Battle.lives);
		assertEquals(5, Battle.smartBombs);
	}

	@Test
	public void continueIsOfferedOnlyWithASave() {
		assertFalse(Menu.items[0].equals("Continue"));
		choose("Normal");
		Battle.score = 1234;
		Battle.saveState();
		Game.showScreen(3);
		choose("Continue");
		assertEquals(1, Game.screen);
		assertEquals(1234, Battle.score);
	}

	@Test
	public void togglesAutofireAndSound() {
		boolean muted = Sound.muted;
		choose("Autofire");
		assertEquals(1, Campaign.config[23]);
		choose("Sound");
		assertEquals(!muted, Sound.muted);
		choose("Normal");
		int lasers = Host.count(10);
		// autofire shoots without a key
		for (int i = 0; i < 5; i++) step();
		assertTrue(Host.count(10) > lasers);
	}

	@Test
	public void loadingFailureIsShown() {
		Campaign.config[6] = 99;
		choose("Normal");
		assertEquals(1, Game.errorState);
		assertEquals(3, Game.screen);
	}

	@Test
	public void chosenDifficultyIsPlayed() {
		choose("Difficulty");
		choose("Difficulty");
		choose("Campaign");
		choose("1-1");
		assertEquals(4, Battle.carryLimit);
	}

	@Test
	public void keysFlyFireBombAndJump() {
		choose("Normal");
		int x = Battle.entities[1];
		game.press(2);
		for (int i = 0; i < 5; i++) step();
		assertTrue(Battle.entities[1] != x);
		game.press(16);
		step();
		assertTrue(Host.count(10) > 0);
		int bombs = Battle.smartBombs;
		game.press(128);
		step();
		assertEquals(bombs - 1, Battle.smartBombs);
		for (int i = 0; i < 10; i++) step();
		game.press(256);
		step();
		assertTrue(Battle.entities[16] < 0);
	}

	@Test
	public void gameOverReturnsToMenuWithoutSave() {
		choose("Normal");
		// The game is saved first, so a header of 0 later shows that the save was removed, not
		// that none was made.
		Battle.saveState();
		Battle.lives = -1;
		Battle.setMode(3);
		// This allows at most 60 steps, 3 s of game time, for mode 3 to end.
		for (int i = 0; i < 60 && Battle.mode == 3; i++) step();
		assertEquals(2, Battle.mode);
		assertEquals(5, Game.screen);
		game.press(64);
		step();
		assertEquals(3, Game.screen);
		assertEquals(0, Battle.readHeaderValue());
	}

	@Test
	public void pauseContinuesOrLeaves() {
		choose("Normal");
		game.press(32);
		step();
		assertEquals(7, Game.screen);
		choose("Continue");
		assertEquals(1, Game.screen);
		game.press(512);
		step();
		choose("Main menu");
		assertEquals(3, Game.screen);
	}

	@Test
	public void messageBoxWaitsForKey() {
		choose("Normal");
		int[] code = {262144, 65536, 32768, 256};
		for (int i = 0; i < code.length; i++) game.press(code[i]);
		// press acts at once, with no step, so the flag can be checked straight after the keys.
		assertTrue(Scene.messageShown);
		game.press(1);
		assertFalse(Scene.messageShown);
	}
}
