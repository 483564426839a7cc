package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The campaign (mode 2) through Game and Menu, on the real data files. */
public class CampaignTest {
	private static Game game;
	private long now;

	@Before
	public void setUp() throws Exception {
		game = Host.startHeadless();
		Host.install();
		Campaign.config[5] = 0;
		Campaign.config[23] = 0;
		Menu.main();
		Host.choose("Campaign");
	}

	private void step() {
		game.step(now += 50);
	}

	private void startObjective(int objective) {
		Host.choose("1-1");
		Battle.objective = objective;
		Battle.loadPhase(3);
	}

	@Test
	public void objectivesReachEveryGoalWaveAndPickup() {
		short[] records = Resources.loadShorts("/objectives.i16", false);
		// 4 × 5 × 3 = 60 objectives of 102 shorts each, 6120 in all.
		assertEquals(Campaign.CHAPTERS * Campaign.LEVELS * 3 * 102, records.length);
		int waves = 0, pickups = 0, goals = 0;
		for (int at = 0; at < records.length; at += 102) {
			for (int i = 0; i < 6; i++) {
				// Six pickup types at offsets 6, 8, ..., 16; a negative one is none.
				if (records[at + 6 + 2 * i] >= 0) pickups |= 1 << records[at + 6 + 2 * i];
			}
			// Eight waves, 5 shorts each, from offset 62.
			for (int i = 0; i < 8; i++) waves |= 1 << records[at + 62 + 5 * i];
			// clear all, goalA, goalB, humanoids to keep, a base, a time limit
			int[] goal = {records[at + 61], records[at + 50], records[at + 51], records[at + 53], records[at + 56], records[at + 59] + 1};
			for (int g = 0; g < goal.length; g++) {
				if (goal[g] > 0) goals |= 1 << g;
			}
		}
		// Every wave type 1..13 but 9 is used; bit 0 is not checked.
		assertEquals(0x3ffe & ~(1 << 9), waves & ~1);
		// Pickup types 0..8 are all used.
		assertEquals(0x1ff, pickups);
		assertEquals(0x3f, goals);
	}

	@Test
	public void levelMenuOffersOpenLevels() {
		assertEquals(8, Game.screen);
		// With fresh progress, only 1-1 is listed.
		assertEquals(1, Menu.items.length);
		assertTrue(Campaign.isLevelOpen(0, 0, 0));
		assertFalse(Campaign.isLevelOpen(0, 0, 1));
		assertFalse(Campaign.isLevelOpen(0, 1, 0));
	}

	@Test
	public void wonObjectiveGoesOnFailedOneIsRetried() {
		Host.choose("1-1");
		assertTrue(Battle.campaign);
		assertEquals(1, Game.screen);
		step();
		Battle.setMode(5);
		// This tick records the win and saves; the next one waits for a key.
		step();
		step();
		assertTrue(Campaign.isLevelOpen(0, 0, 1));
		// the result stays until a key
		step();
		assertEquals(5, Battle.mode);
		game.press(64);
		step();
		assertEquals(1, Battle.objective);
		assertEquals(0, Battle.mode);
		// A loss retried with fire keeps objective 1 and opens nothing.
		Battle.setMode(4);
		step();
		step();
		game.press(16);
		step();
		assertEquals(1, Battle.objective);
		assertEquals(0, Battle.mode);
		assertFalse(Campaign.isLevelOpen(0, 0, 2));
	}

	@Test
	public void savedBetweenObjectivesContinues() {
		Host.choose("1-1");
		Battle.setMode(5);
		step();
		step();
		game.press(64);
		step();
		// The main menu is rebuilt, now with Continue.
		Game.showScreen(3);
		Host.choose("Continue");
		assertEquals(0, Game.errorState);
		assertTrue(Battle.campaign);
		assertEquals(1, Battle.objective);
		assertEquals(1, Game.screen);
	}

	@Test
	public void mothershipWinCompletesLevel() {
		startObjective(2);
		Battle.score = 4321;
		Battle.setMode(5);
		step();
		step();
		assertEquals(9, Game.screen);
		Host.choose("Mothership");
		assertTrue(Battle.mothershipStage);
		assertEquals(1, Host.count(29));
		assertEquals(60, Battle.entities[12]);
		// Clearing its type removes the boss.
		Battle.entities[Battle.findSlotOf(29)] = 0;
		for (int i = 0; i < 60 && Game.screen != 8; i++) step();
		assertEquals(8, Game.screen);
		// 1-1 and the newly opened 1-2.
		assertEquals(2, Menu.items.length);
		assertTrue(Campaign.isLevelOpen(0, 1, 0));
		assertEquals(4321, Campaign.levelScore(0, 0));
		// Record 4 is progress; bytes 1..3 are level 1-1's score.
		assertEquals(4321, Campaign.readNumber(Storage.read(4), 1, 3));
		// the save made with the boss defeated resumes into the stage, which it completes
		Game.showScreen(3);
		Host.choose("Continue");
		assertTrue(Battle.mothershipStage);
		step();
		step();
		assertEquals(8, Game.screen);
	}

	@Test
	public void retryAfterLostFightFightsAgain() {
		startObjective(2);
		Battle.setMode(5);
		step();
		step();
		Host.choose("Mothership");
		Battle.setMode(4);
		step();
		step();
		Host.choose("Retry");
		assertTrue(Battle.mothershipStage);
		assertEquals(1, Host.count(29));
	}

	@Test
	public void missileFallsAndFlies() {
		startObjective(0);
		int missiles = Battle.missiles;
		game.press(128);
		step();
		assertEquals(missiles - 1, Battle.missiles);
		int missile = Battle.findSlotOf(42);
		int vy = Battle.entities[missile + 6];
		step();
		assertEquals(42, Battle.entities[missile]);
		assertTrue(Battle.entities[missile + 6] > vy);
	}

	@Test
	public void humanoidsAreCarriedToTheBase() {
		startObjective(2);
		assertTrue(Battle.hasBase);
		int humanoid = Battle.findSlotOf(51);
		Battle.entities[1] = Battle.entities[humanoid + 1];
		Battle.entities[2] = Battle.entities[humanoid + 2];
		step();
		assertEquals(1, Battle.humanoidsCarried);
		int base = Battle.findSlotOf(52);
		Battle.entities[1] = Battle.entities[base + 1];
		Battle.entities[2] = Battle.entities[base + 2];
		step();
		assertEquals(0, Battle.humanoidsCarried);
		assertEquals(1, Battle.humanoidsDelivered);
	}

	@Test
	public void pickupChangesWeaponFor20Seconds() {
		startObjective(0);
		// the first pickup of level 1-1 comes after 10 s
		for (int i = 0; i < 220 && Battle.findSlotOf(54) < 0; i++) {
			Battle.entities[12] = 30;
			step();
		}
		int pickup = Battle.findSlotOf(54);
		assertTrue(pickup > 0);
		Battle.entities[1] = Battle.entities[pickup + 1];
		Battle.entities[2] = Battle.entities[pickup + 2];
		step();
		// weapon 1 shoots type 33; after 20 s the level's weapon 0 (type 32) is back
		game.press(16);
		step();
		assertTrue(Host.count(33) > 0);
		// 400 ticks of 50 ms is 20 s.
		for (int i = 0; i < 400; i++) {
			Battle.entities[12] = 30;
			step();
		}
		game.press(16);
		step();
		assertTrue(Host.count(32) > 0);
	}
}
