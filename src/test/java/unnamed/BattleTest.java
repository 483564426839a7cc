package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** A classic game as Menu starts it: Battle.loadPhase(0..3), then tick. */
public class BattleTest {
	private long now;

	@Before
	public void setUp() {
		Host.install();
		Host.startGame(0);
	}

	private void tick(int held, int pressed) {
		now += 50;
		// pressed is passed twice, as Game.step does.
		Battle.tick(now, held, pressed, pressed);
	}

	// Plays waves out: each tick clears the field, so the next lander wave comes at once.
	private void clearWaves() {
		// Stops at the interlude (mode 1); 20 ticks at most.
		for (int i = 0; i < 20 && Battle.mode != 1; i++) {
			Host.clearEnemies();
			tick(0, 0);
		}
	}

	@Test
	public void freshClassicGame() {
		assertEquals(0, Game.errorState);
		assertEquals(1, Game.screen);
		assertEquals(1, Battle.entities[0]);
		assertEquals(2, Battle.lives);
		assertEquals(3, Battle.smartBombs);
		assertEquals(5, Host.count(2));
		assertEquals(10, Host.count(8));
	}

	@Test
	public void laserKillsLanderForScore() {
		int lander = Battle.findSlotOf(2);
		Host.clearEnemies();
		Battle.entities[lander] = 2;
		// 60 units ahead of the player, in 16.16.
		Battle.entities[lander + 1] = Battle.entities[1] + (60 << 16);
		// level with the player, at the lander's hover height over the ground there
		int hover = Math.min(Scene.groundHeight[65] + 130 - Scene.spriteHeight(2), 181);
		Battle.entities[lander + 2] = Battle.entities[2] = hover << 16;
		Battle.entities[lander + 15] = 2000;
		Battle.entities[lander + 16] = 0;
		tick(0, 0);
		int score = Battle.score;
		// 16 is fire.
		tick(0, 16);
		for (int i = 0; i < 10 && Battle.entities[lander] == 2; i++) tick(0, 0);
		assertEquals(0, Battle.entities[lander]);
		assertEquals(score + 150, Battle.score);
	}

	@Test
	public void lastWaveClearedPaysBonus() {
		clearWaves();
		assertEquals(1, Battle.mode);
		assertEquals(5, Game.screen);
		int humanoids = Battle.bonusHumanoids;
		assertEquals(10, humanoids);
		int score = Battle.score;
		// 64, the right soft key, leaves the interlude.
		tick(0, 64);
		// wave 0 pays 100 a humanoid; the next wave starts
		assertEquals(score + 100 * humanoids, Battle.score);
		assertEquals(1, Battle.wave);
		assertEquals(0, Battle.mode);
		assertEquals(6, Game.screen);
	}

	@Test
	public void savedGameResumes() {
		clearWaves();
		tick(0, 64);
		int score = Battle.score;
		assertNotNull(Storage.read(Campaign.recordFor(0)));
		// Lives are changed and saved, so the resume must come from this save.
		Battle.lives = 1;
		Battle.saveState();
		Menu.start(0, true);
		assertEquals(0, Game.errorState);
		assertEquals(score, Battle.score);
		assertEquals(1, Battle.lives);
		assertEquals(3, Battle.smartBombs);
		assertEquals(1, Battle.wave);
		assertTrue(Battle.readHeaderValue() != 0);
	}

	@Test
	public void cheatCodeAddsScore() {
		int score = Battle.score;
		// Bits of keys 8, 5, 7, 5.
		int[] code = {262144, 65536, 16384, 65536};
		for (int i = 0; i < code.length; i++) Battle.onKeyPressed(code[i]);
		assertEquals(score + 5000, Battle.score);
		// a wrong key starts the sequence over
		Battle.onKeyPressed(262144);
		// Bit 1 is the left arrow.
		Battle.onKeyPressed(1);
		Battle.onKeyPressed(65536);
		Battle.onKeyPressed(16384);
		Battle.onKeyPressed(65536);
		assertEquals(score + 5000, Battle.score);
	}

	@Test
	public void cleanedClassStartsNewGame() {
		Battle.staticSuperCleaningRoutine();
		assertEquals(null, Battle.entities);
		Battle.staticClinitSuperClone();
		Campaign.config[5] = 0;
		for (int phase = 0; phase < 4; phase++) Battle.loadPhase(phase);
		assertEquals(0, Game.errorState);
		assertEquals(1, Battle.entities[0]);
		assertEquals(5, Host.count(2));
		tick(0, 0);
		assertEquals(0, Battle.mode);
	}

	// A save that can't be loaded starts a new game, which saves again after its first wave.
	@Test
	public void brokenSaveStartsNewGame() {
		// 20 bytes, too short to load.
		byte[] record = new byte[20];
		record[15] = 1;
		Storage.write(Campaign.recordFor(0), record);
		Menu.start(0, true);
		assertEquals(0, Game.errorState);
		assertEquals(1, Battle.entities[0]);
		assertEquals(5, Host.count(2));
		clearWaves();
		tick(0, 64);
		assertEquals(0, Game.errorState);
		assertTrue(Battle.readHeaderValue() != 0);
	}

	// The emitters of a resumed save are laid out in batches of 4..6, each batch at its own place.
	@Test
	public void resumedEmittersSpreadInBatches() {
		byte[] record = new byte[177];
		record[15] = 1;
		record[17] = 1;
		for (int i = 1; i <= 12; i++) record[17 + i] = 7;
		Storage.write(Campaign.recordFor(0), record);
		Menu.start(0, true);
		assertEquals(12, Host.count(7));
		int sameY = 0;
		// Entity slots are 26 ints apart; offset 2 is y.
		for (int i = 1; i <= 12; i++) if (Battle.entities[i * 26 + 2] == Battle.entities[26 + 2]) sameY++;
		assertTrue(sameY >= 4 && sameY <= 6);
	}

	private static int emitter(int x, int baseY) {
		Host.clearEnemies();
		int slot = Battle.findSlotOf(8);
		Battle.entities[slot] = 7;
		Battle.entities[slot + 1] = x;
		Battle.entities[slot + 2] = Battle.entities[slot + 21] = baseY;
		Battle.entities[slot + 5] = 401240;
		Battle.entities[slot + 6] = 0;
		Battle.entities[slot + 7] = 1024;
		Battle.entities[slot + 14] = 0;
		Battle.entities[slot + 22] = 128;
		return slot;
	}

	@Test
	public void emitterFollowsPlayer() {
		// 248 units ahead of the player the short way round, across the wrap: it turns back
		int slot = emitter(100 << 16, 50 << 16);
		Battle.entities[1] = 1900 << 16;
		tick(0, 0);
		// Its velocity flips sign.
		assertEquals(-401240, Battle.entities[slot + 5]);
		// its offset crosses zero 100 units below the player: the widest swing
		slot = emitter(506 << 16, 50 << 16);
		Battle.entities[1] = 540 << 16;
		Battle.entities[2] = 150 << 16;
		tick(0, 0);
		assertEquals(512, Battle.entities[slot + 22]);
	}
}
