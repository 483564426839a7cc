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
		Battle.tick(now, held, pressed, pressed);
	}

	// Plays waves out: each tick clears the field, so the next lander wave comes at once.
	private void clearWaves() {
		for (int i = 0; i < 20 && Battle.dead != 1; i++) {
			Host.clearEnemies();
			tick(0, 0);
		}
	}

	@Test
	public void freshClassicGame() {
		assertEquals(0, Game.errorState);
		assertEquals(1, Game.screen);
		assertEquals(1, Battle.entities[0]);
		assertEquals(2, Battle.fireRate);
		assertEquals(3, Battle.energy);
		assertEquals(5, Host.count(2));
		assertEquals(10, Host.count(8));
	}

	@Test
	public void laserKillsLanderForScore() {
		int lander = Battle.findSlotOf(2);
		Host.clearEnemies();
		Battle.entities[lander] = 2;
		Battle.entities[lander + 1] = Battle.entities[1] + (60 << 16);
		// level with the player, at the lander's hover height over the ground there
		int hover = Math.min(Scene.groundHeight[65] + 130 - Scene.spriteHeight(2), 181);
		Battle.entities[lander + 2] = Battle.entities[2] = hover << 16;
		Battle.entities[lander + 15] = 2000;
		Battle.entities[lander + 16] = 0;
		tick(0, 0);
		int score = Battle.ammo;
		tick(0, 16);
		for (int i = 0; i < 10 && Battle.entities[lander] == 2; i++) tick(0, 0);
		assertEquals(0, Battle.entities[lander]);
		assertEquals(score + 150, Battle.ammo);
	}

	@Test
	public void lastWaveClearedPaysBonus() {
		clearWaves();
		assertEquals(1, Battle.dead);
		assertEquals(5, Game.screen);
		int humanoids = Battle.ammo2;
		assertEquals(10, humanoids);
		int score = Battle.ammo;
		tick(0, 64);
		// wave 0 pays 100 a humanoid; the next wave starts
		assertEquals(score + 100 * humanoids, Battle.ammo);
		assertEquals(1, Battle.colorPhase);
		assertEquals(0, Battle.dead);
		assertEquals(6, Game.screen);
	}

	@Test
	public void savedGameResumes() {
		clearWaves();
		tick(0, 64);
		int score = Battle.ammo;
		assertNotNull(Storage.read(Campaign.recordFor(0)));
		Battle.fireRate = 1;
		Battle.saveState();
		Menu.start(0, true);
		assertEquals(0, Game.errorState);
		assertEquals(score, Battle.ammo);
		assertEquals(1, Battle.fireRate);
		assertEquals(3, Battle.energy);
		assertEquals(1, Battle.colorPhase);
		assertTrue(Battle.readHeaderValue() != 0);
	}

	@Test
	public void cheatCodeAddsScore() {
		int score = Battle.ammo;
		int[] code = {262144, 65536, 16384, 65536};
		for (int i = 0; i < code.length; i++) Battle.onKeyPressed(code[i]);
		assertEquals(score + 5000, Battle.ammo);
		// a wrong key starts the sequence over
		Battle.onKeyPressed(262144);
		Battle.onKeyPressed(1);
		Battle.onKeyPressed(65536);
		Battle.onKeyPressed(16384);
		Battle.onKeyPressed(65536);
		assertEquals(score + 5000, Battle.ammo);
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
		assertEquals(0, Battle.dead);
	}
}
