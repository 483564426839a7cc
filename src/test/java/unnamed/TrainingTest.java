package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Training (mode 3) as Menu starts it: tick begins step 1 and judges each mission. */
public class TrainingTest {
	/**
	 * JUnit makes a new instance per test, so time restarts at 0, and Battle.tick runs here
	 * without the game loop.
	 */
	private long now;

	@Before
	public void setUp() {
		Host.install();
		Host.startGame(3);
		tick();
	}

	private void tick() {
		now += 50;
		Battle.tick(now, 0, 0, 0);
	}

	private void clearType(int type) {
		for (int i = 1; i < 160; i++) {
			if (Battle.entities[i * 26] == type) Battle.entities[i * 26] = 0;
		}
	}

	@Test
	public void ringsFlownThroughCompleteTheStep() {
		assertEquals(1, Campaign.step);
		assertEquals(3, Campaign.missionType);
		assertEquals(10, Host.count(43));
		assertEquals(0, Battle.smartBombs);
		for (int i = 1; i < 160; i++) {
			if (Battle.entities[i * 26] == 43) Battle.entities[i * 26 + 13] = 2;
		}
		tick();
		assertEquals(2, Campaign.step);
		assertEquals(4, Campaign.missionType);
		assertEquals(5, Host.count(2));
	}

	@Test
	public void deathRestartsTheStepWithoutCostingALife() {
		Campaign.setStep(2);
		clearType(2);
		// This is the last record, set after clearType(2) so that it is not cleared; it takes the
		// player's fields 1 and 2.
		int lander = Battle.entities.length - 26;
		Battle.entities[lander] = 2;
		Battle.entities[lander + 12] = 1;
		int lives = Battle.lives;
		Battle.entities[lander + 1] = Battle.entities[1];
		Battle.entities[lander + 2] = Battle.entities[2];
		tick();
		assertEquals(3, Battle.mode);
		assertEquals(lives, Battle.lives);
		for (int i = 0; i < 60 && Battle.mode == 3; i++) tick();
		assertEquals(0, Battle.mode);
		assertEquals(2, Campaign.step);
		assertEquals(5, Host.count(2));
	}

	@Test
	public void lastHumanoidLostFailsMissionFive() {
		Campaign.setStep(3);
		assertEquals(5, Campaign.missionType);
		assertEquals(3, Host.count(8));
		clearType(8);
		tick();
		// Step 3 again, with three type-8 records back, means the step restarted instead of
		// advancing.
		assertEquals(3, Campaign.step);
		assertEquals(3, Host.count(8));
	}

	@Test
	public void lastStepEndsTraining() {
		// setUp starts the game without the menu, so screen is set to 1 to show the change to 3.
		Game.screen = 1;
		Campaign.setStep(3);
		clearType(2);
		clearType(3);
		tick();
		assertEquals(3, Game.screen);
		assertTrue(Campaign.suspended);
	}
}
