/*
 * Runs the battle logic as shared static state. A flat int table of 160 records, 26 ints each,
 * holds the player in record 0 and every other object, and every routine reads and writes those
 * records by offset. tick is the per-frame entry: it settles end-of-stage modes, moves the player,
 * updates each record by its type, then runs checkCollisions, which routes contacts through
 * applyInteraction and damageEntity. The campaign flag chooses between a wave mode and objective
 * levels from loadObjective, which tickSlots, tickPickups and checkWinState then drive. loadPhase
 * phase 0 loads timer tables that phase 1 needs, and saveState and loadPhase exchange one 177-byte
 * record.
 */
package unnamed;

import multime.MultiME;

final class Battle {
	/**
	 * Written as save byte 15 and returned by readHeaderValue. loadPhase phase 1 sets it to 1,
	 * then overwrites it from the stored record when a resume succeeds.
	 */
	public static int saveMarker;
	// Records of 26 ints each, record 0 is the player; positions and speeds are 16.16 fixed point.
	public static int[] entities;
	/**
	 * Toggled by the first key sequence in onKeyPressed. While it is set, player contacts in
	 * applyInteraction neither damage the player nor start mode 3, in both rule sets.
	 */
	private static boolean invulnerable;
	/**
	 * Each row is a four-step sequence of key values. onKeyPressed compares every press against
	 * the next expected value of all 25 rows, and the row index picks the effect when a row
	 * completes.
	 */
	private static int[][] cheatCodes;
	/**
	 * For each cheatCodes row, how many steps have matched so far. It returns to 0 on a mismatch
	 * and after a completed sequence.
	 */
	private static int[] cheatProgress;
	public static short[] heightMap;
	/**
	 * Eases toward targetOffset by at most 320992 per tick at the end of the player update. The
	 * relocation on controls bit 256, layoutLevel and a resume copy targetOffset into it in one
	 * step instead.
	 */
	public static int baseOffset;
	/**
	 * Written only by setFacing: 3145728 for facing 1 and 12582912 for facing -1.
	 */
	private static int targetOffset;
	/**
	 * Counts calls to tick and wraps to 0 past 1 << 30. resetTimer and resetCounters zero it.
	 */
	public static int tickCount;
	/**
	 * When false, tick fires on every tick that input bit 16 is set. When true, fireWeapon runs
	 * each time autofireTimer goes negative. resetBattle and a resume read it from
	 * Campaign.config[23].
	 */
	private static boolean autofire;
	/**
	 * Counts down in ms while autofire is on. It is reloaded from autoFireDelays, indexed by
	 * currentWeapon in the campaign and by 0 outside it.
	 */
	private static int autofireTimer;
	/**
	 * Loaded in loadPhase phase 0. resetBattle reads index 0, so phase 0 has to run before any
	 * battle is set up.
	 */
	private static short[] autoFireDelays;
	/**
	 * Battle state, changed through setMode. 0 is set by layoutLevel and resetBattle, 1 and 2 are
	 * the end-of-stage states handled at the top of tick, 3 follows a player contact, and 4 and 5
	 * end a campaign level as failure and success.
	 */
	public static int mode;
	/**
	 * Countdown in ms for modes 1 and 3. setMode(1) sets it to 100 and setMode(3) sets it to 2500.
	 */
	public static int stateTimer;
	/**
	 * Changed only through addSmartBombs, which leaves it alone in the campaign and keeps it
	 * within 0..255.
	 */
	public static int smartBombs;
	/**
	 * Positive during a bomb's active window, negative during the cooldown, and exactly 0 when a
	 * new bomb may start.
	 */
	public static int smartBombTimer;
	/**
	 * Cycles 0..3 on each tick while smartBombTimer is positive, and is reset to 0 when a bomb
	 * starts.
	 */
	public static int smartBombFrame;
	/**
	 * Kept in 0..999999 by addScore, which wraps larger values to 0. saveState stores it as three
	 * bytes from offset 6.
	 */
	public static int score;
	/**
	 * Copy of tick's held argument. Bit 2 is forced on under autoRun in the campaign before
	 * movement reads it.
	 */
	public static int heldKeys;
	/**
	 * Kept in 0..254 by tick's mode 1 handling. computeBonus and resetBattle's humanoid, bomber
	 * and spark counts depend on it.
	 */
	public static int wave;
	/**
	 * Lander waves still to come beyond the first. resetBattle sets it to 3, and each extra
	 * spawnWave call from tick or scatterEntities uses one.
	 */
	private static int landerWaves;
	/**
	 * Ms until the next lander wave outside the campaign. It is reset to 30000 on expiry, and also
	 * whenever hasThreat finds nothing.
	 */
	private static int landerWaveTimer;
	/**
	 * Starts at 2, or 5 when config[5] is 1. When mode 3 runs out with lives below 0, setMode(2)
	 * ends the game.
	 */
	public static int lives;
	/**
	 * Number of type 8 records outside the campaign. It drops when a lander lifts one off or one
	 * is destroyed, and the humanoid whose loss brings it to 0 or below starts the background
	 * flash and scatterEntities.
	 */
	private static int humanoids;
	/**
	 * Copy of humanoids made by setMode(1). Mode 1 pays it out as computeBonus() per unit, either
	 * one unit at a time or all at once on a control press.
	 */
	public static int bonusHumanoids;
	/**
	 * Ms until the next type 4 spawn attempt outside the campaign. It is reloaded from
	 * getSpawnDelay after each attempt.
	 */
	private static int flyerTimer;
	/**
	 * Flyers spawned this stage. getSpawnDelay shortens the delay as it grows, and saveState
	 * stores it as byte 9.
	 */
	private static int flyersSpawned;
	/**
	 * Remaining ms of the background flicker that damageEntity starts at 1800. -1 means finished,
	 * and the flicker block in tick runs only while the value is positive.
	 */
	public static int flashTime;
	/**
	 * Public background colour value. The flicker switches it between 0xff000000 and the first 12
	 * entries of Scene.palette.
	 */
	public static int bgColor;
	/**
	 * Sub-timer of the flicker. It goes negative to owe effect spawns, and each spawn pays back 30
	 * ms.
	 */
	private static int flashDuration;
	/**
	 * 0..2 selects the movement table row, carryLimit and the scaledHealth factor. Any other value
	 * leaves all of the player's speeds at 0 in tick.
	 */
	public static int difficulty;
	/**
	 * Most humanoids the player can hold at once in the campaign. resetBattle sets it from
	 * difficulty.
	 */
	public static int carryLimit;
	/**
	 * Weapon named by the objective record. currentWeapon falls back to it when a pickup's
	 * weaponTimer runs out.
	 */
	public static int weapon;
	/**
	 * Weapon that fireWeapon uses in the campaign. A value of 10 also makes damageEntity skip
	 * damage to the player record, and -1 fires nothing.
	 */
	private static int currentWeapon;
	/**
	 * Ms left on a weapon from setWeapon, which sets 20000. tickWeaponTimer counts it down only in
	 * the campaign.
	 */
	private static int weaponTimer;
	/**
	 * Campaign missiles, set from objective record field 1 and raised by 10 per type 55 pickup.
	 * Each launch on controls bit 128 uses one.
	 */
	public static int missiles;
	/**
	 * Humanoids held by the player. Without hasBase they are set down near the ground by tick, and
	 * with hasBase they are banked by touching the type 52 record.
	 */
	public static int humanoidsCarried;
	/**
	 * Humanoids banked at the base, counted toward humanoidsToKeep and toward deliveredMet in
	 * checkWinState.
	 */
	public static int humanoidsDelivered;
	/**
	 * Set when objective record field 59 is zero or more. timeLimit then holds that value times
	 * 1000 ms, and checkWinState treats time as up 1000 ms after it.
	 */
	public static boolean timeLimited;
	public static int timeLimit;
	/**
	 * When set, a time-limited level cannot be won before time runs out.
	 */
	private static boolean fullTimeRequired;
	/**
	 * When set, a win needs hasThreat false and no slot with repeats left.
	 */
	private static boolean clearRequired;
	/**
	 * Number of type 44..46 records that must be destroyed, from objective record field 50. 0
	 * means no such goal.
	 */
	private static int buildingsToDestroy;
	/**
	 * Number of type 44..46 records placed by loadObjective. It is the baseline for counting how
	 * many have been destroyed.
	 */
	private static int buildingCount;
	/**
	 * Number of type 47..49 records that must survive. Any check with fewer left fails the level,
	 * and a positive value also makes type 15 and type 16 shots homing.
	 */
	private static int buildingsToKeep;
	/**
	 * Humanoids that must remain on the ground, held or banked, from objective record field 53.
	 */
	public static int humanoidsToKeep;
	/**
	 * Set when the objective places a type 52 record. Humanoids then turn back at it, and carried
	 * ones are banked there instead of being dropped.
	 */
	public static boolean hasBase;
	/**
	 * Health from the objective record scaled by 0.9 for difficulty 1 and 1.1 for difficulty 2.
	 */
	private static int scaledHealth;
	/**
	 * Six scheduled pickups from the objective record. -1 marks an entry already placed or never
	 * set, and kinds 0..8 map to record types 54..62.
	 */
	public static int[] pickupKinds;
	/**
	 * Ms before each pickupKinds entry is placed, from the record value times 1000.
	 */
	private static int[] pickupDelays;
	/**
	 * Eight wave slots from the objective record. Kind 0 is an empty slot, and the other values
	 * choose a spawn pattern in tickSlots.
	 */
	public static int[] slotKinds;
	/**
	 * Repeat counts as loaded. repeats starts as a copy and is the one that tickSlots spends.
	 */
	private static int[] initialRepeats;
	/**
	 * Spawns left for each slot. A slot stops once this reaches 0.
	 */
	private static int[] repeats;
	/**
	 * Records per spawn for each slot, read by the pattern code in tickSlots.
	 */
	private static int[] counts;
	/**
	 * Ms between spawns of each slot, from the record value times 1000.
	 */
	private static int[] periods;
	/**
	 * Ms until each slot's next spawn. It starts at 0 when the record's start flag is 1, so that
	 * slot spawns on the first tick.
	 */
	private static int[] countdowns;
	/**
	 * Last nowMs passed to tick. The step itself does not use it.
	 */
	public static long lastTime;
	/**
	 * Step used by every ms timer in tick and the routines it calls.
	 */
	public static long frameDelta;
	/**
	 * Ms of play since resetBattle. checkWinState reads it for its 2000 ms start delay and for the
	 * time limit.
	 */
	public static long totalTime;
	/**
	 * Buffer that saveState fills: a 17-byte header and then the low byte of every record's type.
	 */
	private static byte[] saveData;
	/**
	 * When set before loadPhase phase 1, the battle is rebuilt from the stored record instead of
	 * being started fresh.
	 */
	public static boolean resumeGame;
	/**
	 * True when Campaign.config[5] is 2, set in loadPhase phase 0. Most routines branch on it to
	 * choose between the two rule sets.
	 */
	public static boolean campaign;
	/**
	 * Index inside a level, part of the record offset in loadObjective. setupBattle uses 2 for the
	 * mothership stage after bossDefeated.
	 */
	public static int objective;
	/**
	 * Start of the current objective's 102-value record within the loaded table.
	 */
	private static int recordOffset;
	/**
	 * From objective record field 2. In the campaign it holds the right-direction bit, and
	 * startMothership clears it.
	 */
	private static boolean autoRun;
	/**
	 * From objective record field 3. In the campaign it selects the slower movement table.
	 */
	private static boolean slowMovement;
	/**
	 * Set when the objective record places humanoids, which happens when field 52 is positive.
	 */
	public static boolean hasHumanoids;
	/**
	 * row * 3 + column for each of the eight building entries, or 0 for an empty entry.
	 */
	public static int[] buildingKinds;
	/**
	 * Filled from Campaign.hitpointsFor and saved as byte 13.
	 */
	public static int bossHealth;
	/**
	 * Filled from Campaign.flagFor and saved as byte 14.
	 */
	public static boolean levelCompleted;
	/**
	 * Campaign tables indexed by Campaign.config[6] and loaded in phase 0: boss hit points, the
	 * part that fires, its fire timer, the part that spawns chasers, and its timer.
	 */
	private static short[] bossHitpoints;
	private static byte[] gunComponent;
	private static short[] fireTimers;
	private static byte[] spawnComponent;
	private static short[] spawnTimers;
	/**
	 * Set by startMothership. It halts tickSlots, lets types 25 and 26 die, and switches
	 * checkWinState to counting type 29.
	 */
	public static boolean mothershipStage;
	/**
	 * Restored from save byte 16, which saveState fills from mothershipStage. When set,
	 * setupBattle goes straight to objective 2 and startMothership, and checkWinState ends with
	 * mode 5 and clears it.
	 */
	public static boolean bossDefeated;
	/**
	 * Eight entries of four ints for the building records, used by homing shots in fireShot to
	 * find the nearest target.
	 */
	private static int[] buildingEntries;

    static {
        // Runs the same setup as staticClinitSuperClone, which rebuilds this state after
        // staticSuperCleaningRoutine has nulled it.
        MultiME.classLoaded("z");
        saveMarker = 0;
        // 160 records × 26 ints = 4160.
        entities = new int[4160];
        invulnerable = false;
        // Every row starts with the same two values, so those two presses advance all 25 rows
        // together, and the last two values pick the row.
        cheatCodes = new int[][]{{262144, 65536, 65536, 256}, {262144, 65536, 65536, 512}, {262144, 65536, 65536, 1024},
                {262144, 65536, 65536, 2048}, {262144, 65536, 65536, 4096}, {262144, 65536, 65536, 8192},
                {262144, 65536, 65536, 16384}, {262144, 65536, 65536, 32768}, {262144, 65536, 65536, 65536},
                {262144, 65536, 32768, 256}, {262144, 65536, 32768, 512}, {262144, 65536, 32768, 1024},
                {262144, 65536, 32768, 2048}, {262144, 65536, 16384, 128}, {262144, 65536, 16384, 256},
                {262144, 65536, 16384, 512}, {262144, 65536, 16384, 1024}, {262144, 65536, 16384, 2048},
                {262144, 65536, 16384, 4096}, {262144, 65536, 16384, 8192}, {262144, 65536, 16384, 16384},
                {262144, 65536, 16384, 32768}, {262144, 65536, 16384, 65536}, {262144, 65536, 512, 512},
                {262144, 65536, 256, 256}};
        cheatProgress = new int[25];
        pickupKinds = new int[6];
        pickupDelays = new int[6];
        slotKinds = new int[8];
        initialRepeats = new int[8];
        repeats = new int[8];
        counts = new int[8];
        periods = new int[8];
        countdowns = new int[8];
        // 17 header bytes plus one type byte for each of the 160 records.
        saveData = new byte[177];
        buildingKinds = new int[8];
        // Eight building entries of four ints each.
        buildingEntries = new int[32];
    }

    /**
     * Advances the battle by one frame. frameDelta is always 50 ms here; nowMs is only stored in
     * lastTime. The early return below skips the player, the entity slots and the pickups.
     */
    public static void tick(long nowMs, int held, int input, int controls) {
        // Update routines that subtract a literal 50 rely on this same step, so a different
        // frameDelta would put their timers out of step with those that subtract frameDelta.
        frameDelta = 50L;
        lastTime = nowMs;
        if (frameDelta > 1000) frameDelta = 1000;
        if (frameDelta < 0) frameDelta = 0;
        // totalTime restarts only in resetBattle, so a resumed stage counts from there.
        tickCount++;
        totalTime += frameDelta;
        // Keeps the counter from reaching int overflow. Nothing here depends on its value.
        if (tickCount > (1<<30)) tickCount = 0;
        heldKeys = held;
        // Set by both mode switches below. When false, tick returns before any movement, entity
        // update or collision.
        boolean doEntities;
        // Input bits 32 or 512 switch to screen 7, except in modes 1 and 2, which read their
        // own controls.
        if (((input & 32) != 0 || (input & 512) != 0) && mode != 1 && mode != 2) {
        	// Input bits 32 and 512 in modes 1 and 2 are left to those modes.
        	Game.showScreen(7);
        }
        if (!campaign) {
        	// Outside the campaign, modes 1 to 3 are end-of-stage states that freeze the
        	// entities.
        	switch(mode) {
        	case 1:
        		// With 50 ms steps the timer goes 100, 50, 0, -50, so a single payout lands on
        		// every third tick.
        		stateTimer -= frameDelta;
        		if ((controls & 80) != 0) {
        			if (campaign) {
        				Campaign.proceed();
        			} else {
        				// A control in mask 80 pays out all remaining bonusHumanoids at once and starts the
        				// next stage; otherwise one unit is paid every 100 ms. Example: bonusHumanoids of 4
        				// adds computeBonus() * 4 in one go.
        				addScore(computeBonus() * bonusHumanoids);
        				wave++;
        				// Keeps wave within 0..254.
        				if (wave >= 255) wave = 0;
        				// resetBattle clears the table, lays out the next wave and returns to mode
        				// 0.
        				resetBattle();
        			}
        			// Runs after the stage change, so the stored record already holds the new
        			// wave.
        			saveState();
        		} else {
        			// Payouts stop once bonusHumanoids reaches 0, and the stage then waits for a
        			// control press.
        			if (bonusHumanoids > 0 && stateTimer < 0) {
        				addScore(computeBonus());
        				bonusHumanoids--;
        				stateTimer = 100;
        			}
        		}
        		doEntities = false;
        		break;
        	case 2:
        		// Controls in mask 592 leave mode 2, which setMode(2) enters when lives ran out or
        		// through key sequence 2.
        		if ((controls & 592) != 0) {
        			Campaign.nextScreen = 3;
        			Game.showScreen(3);
        		}
        		doEntities = false;
        		break;
        	case 3:
        		// Calls startFade only on the tick stateTimer crosses from above 2000 ms to 2000 or
        		// below.
        		if (stateTimer > 2000 && stateTimer - frameDelta <= 2000) {
        			Scene.startFade();
        		}
        		if (stateTimer <= 0) {
        			// Holds the timer at 0 so the mode 3 exit runs only once before the mode
        			// changes.
        			stateTimer = 0;
        			// A negative lives ends the stage through setMode(2); otherwise
        			// campaign mode 3 fails and every other mode lays out the level again.
        			if (lives >= 0) {
        				if (Campaign.config[5] == 3) {
        					Campaign.fail();
        				} else {
        					// layoutLevel keeps the record types already in the table and places
        					// them again, ending in mode 0, so the stage goes on with the
        					// survivors.
        					layoutLevel();
        				}
        			} else {
        				// Mode 2 also erases the stored record through setMode.
        				setMode(2);
        			}
        		} else {
        			stateTimer -= frameDelta;
        		}
        		doEntities = false;
        		break;
        	default:
        		doEntities = true;
        	}
        } else if (Scene.transitioning || Scene.messageShown) {
        	// While either flag is set in the campaign nothing updates, including the mode 4 and
        	// mode 5 reports.
        	doEntities = false;
        } else {
        	switch(mode) {
        	case 4:
        		// Runs on every tick that mode stays 4 or 5 in the campaign; objective below 2
        		// saves, higher values open the menu instead.
        		if (objective < 2) {
        			saveState();
        		} else {
        			Menu.open();
        		}
        		// Status 0 is reported for mode 4, status 2 for mode 5 below.
        		Campaign.record(objective, 0);
        		Campaign.refresh();
        		doEntities = false;
        		break;
        	case 5:
        		// Mode 5 submits config[6], config[7] and objective to Campaign before the save or
        		// menu step.
        		Campaign.submit(Campaign.config[6], Campaign.config[7], objective);
        		if (objective < 2) {
        			saveState();
        		} else {
        			Menu.open();
        		}
        		Campaign.update();
        		Campaign.record(objective, 2);
        		Campaign.refresh();
        		doEntities = false;
        		break;
        	default:
        		doEntities = true;
        	}
        }
        // Returning here also skips checkCollisions and the campaign slot, win, weapon and pickup
        // ticks at the end.
        if (!doEntities) return;
        
        if (!campaign) {
        	// Controls bit 256 relocates the player outside the campaign. It is ignored while the
        	// player is already waiting with field 16 negative.
        	if ((controls & 256) != 0) {
        		if (entities[16] >= 0) {
        			if (Campaign.config[5] != 3 || Campaign.missionType != 3) {
        				int image = 41;
        				// Random x over the 2048-unit ring, in 16.16.
        				entities[1] = MathUtil.random(2048) << 16;
        				// Random y chosen so the whole hero height stays below 15794176 (241 <<
        				// 16).
        				entities[2] = MathUtil.random(15794176-Scene.heroHeight);
        				// Speeds (fields 5, 6) and pushes (fields 7, 8) are cleared so the player
        				// arrives at rest.
        				entities[5] = 0;
        				entities[6] = 0;
        				entities[7] = 0;
        				entities[8] = 0;
        				setFacing(randomSign());
					    // Applies the new facing's offset at once instead of easing it over
					    // several ticks.
					    baseOffset = targetOffset;
					    Scene.updateView();
        				// heroX and heroY are the player's centre, where the effect starts. dx
        				// starts as 4194304 (64 << 16).
        				int heroX = entities[1] + (Scene.heroWidth >> 1);
        				int heroY = entities[2] + (Scene.heroHeight >> 1);
        				int dx = 4194304;
        				// Sends the player into the wait branch further down for 800 ms, 16 ticks.
        				// checkCollisions skips it as an actor during that time.
        				entities[16] = -800;
        				// A negative facing sign mirrors the effect: image 47 and a negated dx
        				// instead of 41.
        				if (entities[11] < 0) {
        					image = 47;
        					dx = -dx;
        				}
        				Scene.spawnEffect(image, wrapPosition(heroX), heroY, dx, 7897088, 16, false, 0);
        				Sound.play(19);
        			}
    			}
    		}
        	// flashTime is set to 1800 by damageEntity when the last humanoid is lost, so the
        	// flicker runs for 36 ticks.
        	if (flashTime > 0) {
        		flashTime -= frameDelta;
        		if (flashTime <= 0) {
        			// -1 marks the flash as finished, keeping this block off until flashTime is set
        			// positive again.
        			flashTime = -1;
        		} else {
        			// boundary is flashDuration rounded down to a multiple of 25, so the background
        			// toggles when the countdown crosses a 25 ms boundary; with a 50 ms step every
        			// tick crosses one. Example: 60 gives boundary 50, and 60 - 50 = 10 is below it.
        			int boundary = flashDuration - (flashDuration % 25);
        			flashDuration -= frameDelta;
        			int budget = 50;
        			if (flashDuration < boundary) {
        				// One chance in five, when the background is black, picks a random entry
        				// of the first 12 palette colours. Otherwise it goes back to black, so a
        				// colour lasts a single crossing.
        				if (MathUtil.random(5) == 0 && bgColor == 0xff000000) {
        					bgColor = Scene.palette[MathUtil.random(12)];
        				} else {
        					bgColor = 0xff000000;
        				}
        			}
        			// Spawns one effect per 30 ms owed, at most two per tick since budget starts at
        			// 50 (50, 20, then stop); any remaining debt stays negative in flashDuration
        			// and carries to the next tick.
        			while (budget > 0 && flashDuration < 0) {
        				// x is 0..127 and y 155..229 in whole units, each shifted to 16.16.
        				Scene.spawnEffect(89, MathUtil.random(128) << 16, (155 + MathUtil.random(75)) << 16, 0, 0, 32, true, 3);
        				flashDuration += 30;
        				budget -= 30;
        			}
        		}
        	}
        	// smartBombTimer runs as a 200 ms active window, then a -200 ms cooldown counting back up to 0;
        	// a new trigger on controls bit 128 is accepted only at exactly 0 and costs one
        	// smart bomb. At 50 ms per tick each phase lasts 4 ticks.
        	if (smartBombTimer > 0) {
        		smartBombTimer -= frameDelta;
        		// smartBombFrame cycles while the window lasts, 0, 1, 2, 3, 0.
        		smartBombFrame++;
        		if (smartBombFrame >= 4) {
        			smartBombFrame = 0;
        		}
        		if (smartBombTimer <= 0) {
        			// The cooldown starts on the same tick that the damage passes below run.
        			smartBombTimer = -200;
        			// Both counts are taken before any record is destroyed, so the type 6 chance
        			// below is not changed by this bomb's own kills.
        			int onScreenCount = 0;
	        		int type6Count = 0;
        			// Counts are taken in a separate pass before any entity goes through
        			// damageEntity. onScreenCount covers on-screen spawn types; type6Count covers every type 6
        			// in the table, on screen or not.
        			for (int i=1;i<160;i++) {
    					int slot = i * 26;
    					int slotType = entities[slot];
    					if (slotType != 0) {
    						if (isSpawnType(slotType)) {
    							if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
    								onScreenCount++;
    							}
    						}
    						if (entities[slot] == 6) {
    							type6Count++;
    						}
    					}
    				}
        			// Types 8 and 6 are skipped here. Type 6 is handled in the next pass with a
        			// chance, and type 8 is never hit by the bomb.
        			for (int i=1;i<160;i++) {
        				int slot = i * 26;
    					int slotType = entities[slot];
    					
    					if (entities[slot] != 0) {
    						if (isSpawnType(slotType) && slotType != 8 && slotType != 6) {
        						if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
        							damageEntity(slot, 999, false);
        						}
        					}
    					}
    				}
        			for (int i=1;i<160;i++) {
        				int slot = i * 26;
    					if (entities[slot] == 6) {
    						if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
    							// Example: a single type 6 and 3 other on-screen spawn types give
    							// 75 - 45 = 30. Two type 6 anywhere and 2 others give 25 - 30 =
    							// -5, which is raised to the floor of 5.
    							int chance = 75;
    	        				if (type6Count > 1) chance = 25;
    	        				chance -= onScreenCount * 15;
    	        				if (chance < 5) chance = 5;
        						// When random(100) is above chance, damageEntity destroys the type
        						// 7 records spawned from this type 6 at once, so a higher chance
        						// lets more of them live.
        						damageEntity(slot, 999, MathUtil.random(100) > chance);
        					}
    					}
    				}
        		}
        	} else if (smartBombTimer < 0) {
        		// Counts back up to 0 over 4 ticks, after which a new bomb can be triggered.
        		smartBombTimer += frameDelta;
        		if (smartBombTimer >= 0) {
        			smartBombTimer = 0;
        		}
        	}
        	// A press during the window or the cooldown does nothing and is not remembered.
        	if ((controls & 128) != 0 && smartBombTimer == 0) {
        		if (smartBombs > 0) {
	        		smartBombTimer = 200;
	        		smartBombFrame = 0;
	        		// This block is outside the campaign, so addSmartBombs(-1) does take effect.
	        		addSmartBombs(-1);
	        		Sound.play(16);
        		}
        	}
        	// Outside mode 3 a 30000 ms timer, 600 ticks, paces lander waves; running out of threats
        	// also resets it. The level finishes with 1 only when no lander waves remain and hasThreat is
        	// false.
        	if (Campaign.config[5] != 3) {
        		if (!campaign) {
	        		landerWaveTimer -= frameDelta;
	        		// gate is true while any record counted by hasThreat remains.
	        		boolean gate = hasThreat();
	        		if (landerWaveTimer < 0 || !gate) {
	        			landerWaveTimer = 30000;
	        			// Each expiry or clearance spawns one more wave of five landers while
	        			// landerWaves lasts. With none left and nothing counted as a threat,
	        			// setMode(1) ends the stage.
	        			if (landerWaves >= 1) {
	        				spawnWave();
	        				landerWaves--;
	        			} else if (!gate) {
	        				setMode(1);
	        			}
	        		}
	        	}
	        	if (!campaign) {
		        	flyerTimer -= frameDelta;
		        	if (flyerTimer <= 0) {
		        		// With six type 4 records present the attempt is skipped and flyersSpawned
		        		// is not raised, but the timer is still reloaded.
		        		if (countSlotsOfType(4) < 6) {
		        			spawnFlyer();
		        			flyersSpawned++;
		        		}
		        		flyerTimer = getSpawnDelay();
		        	}
	        	}
        	}
        	// stepDone stays true only if no entity holding the current mission step is found; then
        	// the step advances by one on this tick. Mission 5 also fails as soon as no type 8 is
        	// left.
        	boolean stepDone = true;
        	// missionType 3 waits for every type 43 to reach field 13 value 2, type 4 for no type
        	// 2 to be left, and type 5 for no type 2 or 3 while at least one type 8 remains.
        	if (Campaign.config[5] == 3) {
        		int humanoidsLeft = 0;
	        	// missionType 0 has nothing to count and asks Campaign to begin step 1 on each
	        	// such tick.
	        	if (Campaign.missionType == 0) {
	        		Campaign.begin(1);
	        	} else {
	        		for (int i=1;i<160;i++) {
	    				int slot = i * 26;
		        		if (Campaign.missionType == 3) {
		        			if (entities[slot] == 43) {
		        				// A ring's field 13 goes from 0 to 1 on contact in
		        				// applyInteraction, then from 1 to 2 in its own update once the
		        				// player no longer overlaps it.
		        				if (entities[slot + 13] < 2) {
				        			stepDone = false;
				        		}
		        			}
		        		} else if (Campaign.missionType == 4) {
		        			if (entities[slot] == 2) {
		        				stepDone = false;
		        			}
		        		} else if (Campaign.missionType == 5) {
			        		if (entities[slot] == 2 || entities[slot] == 3) {
			        			stepDone = false;
			        		}
			        		// Only counted for missionType 5, where losing every type 8 fails the
			        		// mission.
			        		if (entities[slot] == 8) humanoidsLeft++;
			        	}
	        		}
	        		if (Campaign.missionType == 5) {
	        			if (humanoidsLeft < 1) {
	        				stepDone = false;
	        				Campaign.fail();
	        			}
	        		}
	        		if (stepDone) {
	        			// Runs on every tick the condition holds, so the step advances once per
	        			// such tick.
	        			Campaign.setStep(Campaign.step + 1);
	        		}
	        	}
        	}
        }
        // maxSpeedX caps horizontal speed and maxSpeedY vertical speed; pushX and pushY are the
        // push accelerations, brakeX and brakeY the brakes. A difficulty outside 0..2 leaves
        // all six at 0, so the player cannot move.
        int maxSpeedX = 0;
        int maxSpeedY = 0;
        int brakeX = 0;
        int pushY = 0;
        int pushX = 0;
        int brakeY = 0;
        // slowMovement from the objective record picks the lower table. In both tables difficulty
        // 1 is the fastest row and 2 the slowest.
        if (campaign && slowMovement) {
        	switch(difficulty) {
        	case 0:
        		 // Values are 16.16 per tick: maxSpeedX 433340 is about 6.6 units per tick.
        		 maxSpeedX = 433340;
        		 maxSpeedY = 233979;
        		 pushX = 8333;
        		 brakeX = 10415;
        		 pushY = 28077;
        		 brakeY = 140385;
        		 break;
	        case 1:
	        	 maxSpeedX = 519044;
	    		 maxSpeedY = 280255;
	    		 pushX = 9981;
	    		 brakeX = 12475;
	    		 pushY = 33630;
	    		 brakeY = 168150;
	    		 break;
	        case 2:
	        	 maxSpeedX = 355338;
	    		 maxSpeedY = 191863;
	    		 pushX = 6833;
	    		 brakeX = 8540;
	    		 pushY = 23023;
	    		 brakeY = 115115;
	    		 break;
	        }
        } else {
        	switch(difficulty) {
	        case 0:
	        	 // 962978 is about 14.7 units per tick. pushX 18518 alone would take 52 ticks to
	        	 // reach it, which the boost below shortens.
	        	 maxSpeedX = 962978;
	    		 maxSpeedY = 519955;
	    		 pushX = 18518;
	    		 brakeX = 23147;
	    		 pushY = 62394;
	    		 brakeY = 311970;
	    		 break;
	        case 1:
	        	maxSpeedX = 1059275;
    			maxSpeedY = 571950;
    			pushX = 20370;
    			brakeX = 30555;
    			pushY = 68634;
    			brakeY = 457560;
    			break;
	        case 2:
	        	maxSpeedX = 866680;
    			maxSpeedY = 467959;
    			pushX = 16666;
    			brakeX = 16666;
    			pushY = 56155;
    			brakeY = 249577;
    			 break;
        	}
        }
	    // autoRun holds the right-direction bit in the campaign.
	    if (campaign && autoRun) {
	    	heldKeys |= 2;
	    }
	    // While the wait is pending the player neither moves nor reads direction input; on
	    // reaching 0 there is a one-in-four roll for applyInteraction(0, 0).
	    if (entities[16] < 0) {
	    	// Field 16 counts up from -800 in 50 ms steps, so the wait lasts 16 ticks.
	    	entities[16] += frameDelta;
	    	if (entities[16] >= 0) {
	    		entities[16] = 0;
	    		if (MathUtil.random(4) == 0) {
	    			// Outside the campaign, applyInteraction with record 0 as both actor and
	    			// target takes the kindB == 1 path: unless invulnerable is set, the player is
	    			// hit, loses a life when config[5] isn't 3, and mode 3 starts. In the campaign
	    			// the same call matches no branch.
	    			applyInteraction(0, 0);
	    		}
	    	}
	    } else {
	    	// Fields 3 and 4 keep the position from before this tick's move. checkCollisions
	    	// builds its boxes from them.
	    	entities[3] = entities[1];
	        entities[4] = entities[2];
	        // Bits 4096 and 16384 count as left together with a vertical direction, and 2048 and
	        // 8192 as right together with one, going by the checks below.
	        if ((heldKeys & 1) != 0 || (heldKeys & 4096) != 0 || (heldKeys & 16384) != 0) {
	        	setFacing(-1);
	        	// Field 7 is this tick's horizontal push. With no horizontal key held it is reused
	        	// as the brake.
	        	entities[7] = -pushX;
	        }
	        // When both directions are held, this later block wins, leaving facing 1 and a
	        // positive push.
	        if ((heldKeys & 2) != 0 || (heldKeys & 2048) != 0 || (heldKeys & 8192) != 0) {
	        	setFacing(1);
	        	entities[7] = pushX;
	        }
	        // Bits 4, 4096 and 2048 push toward negative y, and bits 8, 16384 and 8192 below push
	        // toward positive y.
	        if ((heldKeys & 4) != 0 || (heldKeys & 4096) != 0 || (heldKeys & 2048) != 0) {
	        	// Pushing against the current vertical motion does not brake gradually: speed
	        	// jumps to half the cap in the new direction. With maxSpeedY 233979, -233979 >> 1 is
	        	// -116990 because the shift rounds toward negative infinity.
	        	if (entities[6] > 0) {
	        		entities[6] = -maxSpeedY;
	        		entities[6] >>= 1;
	        	}
	        	// Field 8 is the vertical push, added to field 6 after the horizontal update.
	        	entities[8] = -pushY;
	        }
	        if ((heldKeys & 8) != 0 || (heldKeys & 16384) != 0 || (heldKeys & 8192) != 0) {
	        	if (entities[6] < 0) {
	        		entities[6] = maxSpeedY;
	        		entities[6] >>= 1;
	        	}
	        	entities[8] = pushY;
	        }
	        // Braking opposes the sign of the speed from before this tick's push. A horizontal
	        // speed of exactly 0 leaves field 7 as earlier ticks left it.
	        if ((heldKeys & 1) == 0 && (heldKeys & 4096) == 0 && (heldKeys & 16384) == 0) {
	        	if ((heldKeys & 2) == 0 && (heldKeys & 2048) == 0 && (heldKeys & 8192) == 0) {
		        	if (entities[5] > 0) {
		        		entities[7] = -brakeX;
		        	}
		        	if (entities[5] < 0) {
		        		entities[7] = brakeX;
		        	}
	        	}
	        }
	        // Vertical braking works the same way on fields 6 and 8.
	        if ((heldKeys & 4) == 0 && (heldKeys & 4096) == 0 && (heldKeys & 2048) == 0) {
	        	if ((heldKeys & 8) == 0 && (heldKeys & 16384) == 0 && (heldKeys & 8192) == 0) {
		        	if (entities[6] > 0) {
		        		entities[8] = -brakeY;
		        	}
		        	if (entities[6] < 0) {
		        		entities[8] = brakeY;
		        	}
	        	}
	        }
	        int dv = entities[7];
	        int absSpeedX = entities[5];
	        if (absSpeedX < 0) {
	        	absSpeedX = -absSpeedX;
	        }
	        // faster acceleration while the current speed is still low
	        if ((heldKeys & 1) != 0 || (heldKeys & 4096) != 0 || (heldKeys & 16384) != 0 || (heldKeys & 2) != 0 || (heldKeys & 2048) != 0 || (heldKeys & 8192) != 0) {
	        	// The boost uses the speed from before this tick's change and applies only while a
	        	// horizontal direction is held, so braking is never scaled. Example, difficulty 0
	        	// without slowMovement: maxSpeedX 962978, an eighth is 120372; from rest dv is 18518 * 16 =
	        	// 296288.
	        	if (absSpeedX < (maxSpeedX >> 3)) {
	        		dv <<= 4;
	        	} else if (absSpeedX < (maxSpeedX >> 2)) {
	        		dv <<= 2;
	        	} else if (absSpeedX < (maxSpeedX >> 1)) {
	        		dv <<= 1;
	        	}
	        }
	        // The boosted push or the plain brake is added once, before the caps below.
	        entities[5] += dv;
	        // In the campaign, the horizontal cap drops to three quarters of maxSpeedX, taken as (maxSpeedX
	        // >> 2) * 3: 962978 gives 722232. The boost thresholds above still use the full value.
	        if (campaign) {
	        	maxSpeedX = (maxSpeedX >> 2) * 3;
	        }
	        // The caps are applied after the add, so a boosted push can reach maxSpeedX in a
	        // single tick.
	        if (entities[5] > maxSpeedX) {
	        	entities[5] = maxSpeedX;
	        }
	        if (entities[5] < -maxSpeedX) {
	        	entities[5] = -maxSpeedX;
	        }
	        // Vertical speed has no boost: the push or brake is added directly and then clamped to
	        // maxSpeedY.
	        entities[6] += entities[8];
	        if (entities[6] > maxSpeedY) {
	        	entities[6] = maxSpeedY;
	        }
	        if (entities[6] < -maxSpeedY) {
	        	entities[6] = -maxSpeedY;
	        }
	        // A horizontal brake that carries the speed past zero by less than one brake step
	        // stops it dead instead of reversing. Example: 9585 - 10415 = -830, which is above
	        // -10415, so fields 5 and 7 both become 0.
	        if ((heldKeys & 1) == 0 && (heldKeys & 4096) == 0 && (heldKeys & 16384) == 0) {
	        	if ((heldKeys & 2) == 0 && (heldKeys & 2048) == 0 && (heldKeys & 8192) == 0) {
		        	if (entities[7] > 0) {
		        		if (entities[5] > 0) {
		        			if (entities[5] < entities[7]) {
		        				entities[5] = 0;
		        				entities[7] = 0;
		        			}
		        		}
		        	}
		        	if (entities[7] < 0) {
		        		if (entities[5] < 0) {
		        			if (entities[5] > entities[7]) {
		        				entities[5] = 0;
		        				entities[7] = 0;
		        			}
		        		}
		        	}
	        	}
	        }
	        // The vertical stop is stricter: as soon as the brake has pushed field 6 to its own
	        // sign, both fields 6 and 8 are cleared.
	        if ((heldKeys & 4) == 0 && (heldKeys & 4096) == 0 && (heldKeys & 2048) == 0) {
	        	if ((heldKeys & 8) == 0 && (heldKeys & 16384) == 0 && (heldKeys & 8192) == 0) {
		        	if (entities[8] > 0) {
		        		if (entities[6] > 0) {
		        			entities[6] = 0;
		        			entities[8] = 0;
		        		}
		        	}
		        	if (entities[8] < 0) {
		        		if (entities[6] < 0) {
		        			entities[6] = 0;
		        			entities[8] = 0;
		        		}
		        	}
	        	}
	        }
	        // The player moves only after its velocity is settled. Fields 3 and 4 still hold the
	        // position saved above.
	        entities[1] += entities[5];
	        entities[2] += entities[6];
	        // x wraps around the 2048-unit ring, while y is clamped below instead of wrapped.
	        entities[1] = wrapPosition(entities[1]);
	        if (!campaign) {
	        	// The y bound is Scene.heroHeight outside the campaign and Scene.playerSize[1] in 16.16
	        	// in the campaign.
	        	entities[2] = clampY(entities[2], Scene.heroHeight);
	        } else {
	        	entities[2] = clampY(entities[2], Scene.playerSize[1] << 16);
	        }
	        // baseOffset follows targetOffset by at most 320992 per tick and never overshoots it.
	        if (baseOffset > targetOffset) {
	        	// 320992 is about 4.9 units. Going from 3145728 to 12582912 takes 30 ticks, the
	        	// last step cut short.
	        	baseOffset -= 320992;
	        	if (baseOffset < targetOffset) {
	        		baseOffset = targetOffset;
	        	}
	        } else if (baseOffset < targetOffset) {
	        	baseOffset += 320992;
	        	if (baseOffset > targetOffset) {
	        		baseOffset = targetOffset;
	        	}
	        }
	    }
        if (campaign) {
        	// Field 24 divides the tick rate by four for the player's frame changes.
        	entities[24]++;
		    if (entities[24] >= 4) {
		    	entities[24] = 0;
		    	// Mask 6148 is bits 4, 2048 and 4096 (negative y) and steps the frame down. Mask
		    	// 24584 is bits 8, 8192 and 16384 (positive y) and steps it up, so the frame leans
		    	// with vertical input.
		    	if ((heldKeys & 6148) != 0) {
		    		if (entities[10] > 0) {
		    			entities[10]--;
		    		}
	            } else if ((heldKeys & 24584) != 0) {
	            	// Example with 16 frames: the upper limit is 7, and with no vertical key the
	            	// frame settles at 5.
	            	if (entities[10] < (Scene.animations[0].frameCount() >> 1) - 1) {
		    			entities[10]++;
		    		}
	            } else {
	            	if (entities[10] < (Scene.animations[0].frameCount() >> 2) + 1) {
		    			entities[10]++;
		    		} else if (entities[10] > (Scene.animations[0].frameCount() >> 2) + 1) {
		    			entities[10]--;
		    		}
	            }
	        }
        } else {
        	// Outside the campaign the frame just cycles 0, 1, 2.
        	entities[10]++;
		    // Field 10 is the player's animation frame in both rule sets.
		    if (entities[10] >= 3) {
		    	entities[10] = 0;
		    }
        }
        // Without autofire, each tick with input bit 16 set calls fireWeapon and clears the timer.
        if (!autofire && (input & 16) != 0) {
        	autofireTimer = 0;
        	fireWeapon();
        } else if (autofire && (Campaign.config[5] != 3 || Campaign.missionType != 3)) {
        	// Autofire is off during ring missions, where mode config[5] is 3 and missionType is
        	// 3.
        	autofireTimer -= frameDelta;
	        if (autofireTimer < 0) {
	        	// With currentWeapon -1 the timer is not reloaded, and fireWeapon returns at once
	        	// for -1.
	        	if (campaign && currentWeapon != -1) {
	        		autofireTimer = autoFireDelays[currentWeapon];
	        	} else if (!campaign) {
	        		autofireTimer = autoFireDelays[0];
	        	}
	        	
	        	fireWeapon();
	        }	
        }
        if (!hasBase) {
        	if (humanoidsCarried != 0) {
        		// Whole-unit x, used to index Scene.groundHeight.
        		int worldAtX = wrapPosition(entities[1]) >> 16;
	        	// 241 - 18 - 33 - 60 is 130, so carried humanoids are set down only once the player's
	        	// whole-pixel y is more than 130 past the ground height at its x.
	        	int dropY = Scene.groundHeight[worldAtX] + 241 - 18 - 33 - 60;
	        	// y grows away from the top, so this passes when the player is low enough over the
	        	// ground.
	        	if ((entities[2] >> 16) > dropY) {
	        		// range is one screen width in 16.16, so each humanoid lands 0..range past the
	        		// player and is then wrapped.
	        		int range = Scene.viewWidth << 16;
	        		// All carried humanoids land on the same tick, each at a random x within one screen
	        		// width of the player, with a single sound; humanoidsCarried then returns to 0.
	        		for (int i=0;i<humanoidsCarried;i++) {
			    		int x = wrapPosition(entities[1] + MathUtil.random(range));
			    		// (ground + 155) << 16, the same placement rule as other humanoids.
			    		int y = Scene.groundHeight[x >> 16] + 155 << 16;
			    		// findFreeSlot(false) may use records 140..159. When none is free,
			    		// spawnCampaignHumanoid returns and only the flash is attempted.
			    		spawnCampaignHumanoid(findFreeSlot(false), x, y);
			    		spawnFlash(x, y);
		    		}
			    	
		    		Sound.play(9);
		    		// Cleared even if some humanoids found no free record.
		    		humanoidsCarried = 0;
		    	}
	    	}
	    }
	    Scene.updateView();
	    if (campaign) {
	    	// Controls bit 128 in the campaign launches a type 42 from the player's position; missiles
	    	// is spent whether or not a free slot was found.
	    	if ((controls & 128) != 0) {
		    	if (missiles > 0) {
			    	// Missiles use the unlimited search, so they can take records 140..159.
			    	int slot = findFreeSlot(false);
			    	if (slot != -1) {
				    	clearRecord(slot);
				    	entities[slot] = 42;
				    	entities[slot + 2] = entities[2];
				    	entities[slot + 1] = entities[1];
				    	if (entities[11] == 1) {
				    		// The missile starts at 320992, about 4.9 units per tick, along the
				    		// facing. Any facing other than 1 sends it left.
				    		entities[slot + 5] = 320992;
				    	} else {
				    		entities[slot + 5] = -320992;
				    	}
				    	// updateMissile multiplies the vertical speed by 1.2 each tick: 48148,
				    	// 57777, 69332, and so on.
				    	entities[slot + 6] = 48148;
				        // Field 12 is the missile's health, which applyInteraction also uses as
				        // the damage it deals.
				        entities[slot + 12] = 25;
				        entities[slot + 18] = 11;
				        entities[slot + 25] = 1;
			    	}
			    	missiles--;
			    	Sound.play(16);
	    		}
	    	}
	    }
	    int kind;
	    // Records 1..159 each save their position in fields 3 and 4 first so checkCollisions can
	    // sweep from it. A negative field 16 then counts up and blocks the type update, and when
	    // it reaches 0 initTypeTimer arms field 15.
	    for (int i=1;i<160;i++) {
	    	int index = i * 26;
	    	if ((kind = entities[index]) != 0) {
	    		entities[index + 3] = entities[index + 1];
	        	entities[index + 4] = entities[index + 2];
	            if (entities[index + 16] < 0) {
	            	// Landers, flyers, type 6 and formation ships start at -800, so they wait 16
	            	// ticks before acting.
	            	entities[index + 16] += frameDelta;
	    	    	if (entities[index + 16] >= 0) {
	    	    		entities[index + 16] = 0;
	    	    		initTypeTimer(index);
	    	    	}
	    	    } else {
	            switch (kind) {
	            // Type 12 is the score popup. It lives for field 9, which spawnScorePopup sets to
	            // 1000 ms (20 ticks), while field 10 cycles 0..11.
	            case 12:
        	        entities[index + 9] -= frameDelta;
        	        if (entities[index + 9] <= 0) {
        	        	entities[index] = 0;
        	        }
        	        entities[index + 10]++;
                	if (entities[index + 10] >= 12) entities[index + 10] = 0;
        	        break;
        	    // Type 11 is the bomb dropped by type 5. It does not move, cycles 16 frames and
        	    // lives for the 500..2999 ms given at spawn.
        	    case 11:
	            	entities[index + 10]++;
                	if (entities[index + 10] >= 16) entities[index + 10] = 0;
	            	entities[index + 9] -= frameDelta;
	            	if (entities[index + 9] < 0) {
	            		entities[index] = 0;
	            	}
	            	break;
            	case 27:
	            	Scene.animate(index, 0, false);
	                break;
        	    case 32:
        	    case 33:
        	    case 35:
        	    case 36:
        	    case 37:
        	    case 39:
        	    case 41:
        	    	updatePlayerShot(index);
        	    	break;
        	    case 42:
        	    	updateMissile(index);
        	        break;
        	    // Types 25 and 26 come from spawnRow and fall until moveAndCull removes them below
        	    // y 320.
        	    case 25:
        	    	moveAndCull(index);
        	    	break;
        	    case 26:
        	    	moveAndCull(index);
        	    	break;
        	    case 30:
        	    case 31:
        	    	updateEnemyShot(index);
        	    	break;
        	    case 28:
        	    case 29:
        	    	updateMothership(index);
        	    	break;
        	    case 40:
        	    	updateMoveAndCheck(index);
        	    	break;
        		case 38:
        			updateTargetSeek(index);
        	    	break;
        		case 50:
        			updateWanderer(index);
        	    	break;
        		case 22:
            		updateHunter(index);
        	        break;
        	    case 21:
        	    	updateBouncer(index);
                    break;
        	    case 7:
        	    	updateEmitter(index);
                	break;
        	    case 17:
        	    	updateDrift(index);
                	break;
        	    case 18:
        	    	updateChaser(index);
        	    	break;
        	    case 19:
        	    	updateScripted(index);
                	break;
        	    case 20:
        	    	updateShooter(index);
        	    	break;
        	    case 51:
        	    	updateCampaignHumanoid(index);
        	    	break;
        		// Type 24 fires only while on screen and keeps its timer frozen while off screen.
        		case 24:
        			if (isOnScreen(entities[index + 1], entities[index + 2])) {
        				entities[index + 15] -= frameDelta;
                		if (entities[index + 15] <= 0) {
                			initTypeTimer(index);
                			fireShot(entities[index + 1], entities[index + 2], 0, 100, false, false);
        		    		Sound.play(18);
        		    	}
        			}
                	Scene.animate(index, 0, false);
		    	    break;
        		// Type 15 fires on half of its 3000 ms expiries. With buildingsToKeep positive the
        		// shot is homing and is fired even from off screen.
        		case 15:
        			entities[index + 15] -= frameDelta;
        		    if (entities[index + 15] <= 0) {
        		    	initTypeTimer(index);
        		    	if (MathUtil.random(2) == 0) {
        		    		boolean homing = buildingsToKeep > 0;
            				if (isOnScreen(entities[index + 1], entities[index + 2]) || homing) {
	                    		fireShot(entities[index + 1], entities[index + 2], 0, 100, homing, false);
	                    	}
        		    	}
                    }
        		    entities[index + 1] += entities[index + 5];
                	entities[index + 2] += entities[index + 6];
                	entities[index + 1] = wrapPosition(entities[index + 1]);
                	Scene.animate(index, 0, true);
        			break;
        		// Type 8 humanoid outside the campaign. Field 14 is the state: 0 on the ground, 1
        		// held by the lander in field 13, 2 or 5 falling after release, and 3 held under
        		// the player.
        		case 8: {
	            	int width = Scene.spriteWidth(8);
	                int height = Scene.spriteHeight(8);
	                if (entities[index + 14] == 1) {
		            	entities[index + 5] = 0;
		                entities[index + 6] = 0;
		        	} else if (entities[index + 14] == 3) {
		            	entities[index + 5] = 0;
		                entities[index + 6] = 0;
		                // Held under the player: centred across the player's width and one player
		                // height below its y.
		                entities[index + 1] = entities[1] + (((Scene.heroPixelWidth - width) >> 1) << 16);
		                entities[index + 2] = entities[2] + (Scene.heroPixelHeight << 16);
		        	} else {
		        		// Wandering needs field 9 positive. It then picks a new random direction
		        		// and speed every 3000..17999 ms.
		        		if (entities[index + 9] > 0 && entities[index + 14] == 0) {
			        		entities[index + 9] -= frameDelta;
		                    if (entities[index + 9] <= 0) {
		                    	entities[index + 9] = 3000 + MathUtil.random(15000);
		                    	entities[index + 11] = randomSign();
		                    	entities[index + 5] = 11234 * entities[index + 11];
		                        // Vertical wander speed is -11234, 0 or 11234.
		                        entities[index + 6] = 11234 * (MathUtil.random(3) - 1);
		                    }
			        	}
		        	}
	                // Probe one sprite width ahead in the facing direction, in 16.16.
	                int offsetX = entities[index + 11] * (width << 16);
	                int probeX = wrapPosition(entities[index + 1] + offsetX);
	                // minY is the smallest allowed y: 155 minus the sprite height plus the ground
	                // height one sprite width ahead in the facing direction; maxY, 230 minus the
	                // height, is the largest and wins when the two cross.
	                int minY = 155 - height;
	                minY += Scene.groundHeight[probeX >> 16];
	                // Falling states move by field 6, which unlinkSlot sets to 160496.
	                entities[index + 2] += entities[index + 6];
	                if (entities[index + 14] == 1) {
	                	int slot2 = entities[index + 13];
	                	// A held humanoid hangs one lander height below the lander's y and keeps
	                	// its x.
	                	entities[index + 2] = entities[slot2 + 2];
	                	entities[index + 2] += Scene.spriteHeight(2) << 16;
	                } else {
		                entities[index + 1] += entities[index + 5];
		    	        entities[index + 1] = wrapPosition(entities[index + 1]);
		    	        int y = (entities[index + 2] >> 16);
		        		int maxY = 230 - height;
		        		// Landing in state 2 is worth 250 and in state 3 500. Both return to state
		        		// 0 at minY.
		        		if (entities[index + 14] == 2) {
		        			if (y >= minY) {
		            			entities[index + 2] = (minY << 16);
		            			entities[index + 14] = 0;
		            			addScore(250);
		            			spawnScorePopup(index, 250);
		            		}
		            	} else if (entities[index + 14] == 5) {
		            		if (y >= minY) {
		            			damageEntity(index, 999, false);
		            			// This break leaves the switch right after damageEntity, so the
		            			// animation does not advance.
		            			break;
		            		}
		            	} else if (entities[index + 14] == 3) {
		            		if (y >= minY) {
		            			entities[index + 2] = (minY << 16);
		            			entities[index + 14] = 0;
		            			addScore(500);
		            			spawnScorePopup(index, 500);
		            		}
		            	} else {
		            		// On the ground the y is held between minY and maxY.
		            		if (y < minY) {
		                    	entities[index + 2] = (minY << 16);
		                    }
		                    if (y > maxY) {
		                    	entities[index + 2] = (maxY << 16);
		                    }
		            	}
	                }
	                // Only a humanoid in state 0 advances its 32-frame cycle.
	                if (entities[index + 14] == 0) {
	                	entities[index + 10]++;
	                	if (entities[index + 10] >= 32) entities[index + 10] = 0;
	                }
        		} break;
	    		// Type 16 acts every 1000 ms: it either takes a new random heading or fires.
	    		case 16: {
	            	int height = Scene.spriteHeight(16) << 16;
	                entities[index + 15] -= frameDelta;
	                if (entities[index + 15] <= 0) {
	                	initTypeTimer(index);
	                	boolean homing = buildingsToKeep > 0;
	                	// When the timer expires it changes course instead of firing three times
	                	// in four, and always when off screen with buildingsToKeep at 0.
	                	if ((!isOnScreen(entities[index + 1], entities[index + 2]) && !homing) || MathUtil.random(4) != 0) {
	                		// randomRange bounds are about 4.1..12.2 units per tick.
	                		int speedX = MathUtil.randomRange(267493,802481);
		                    if (MathUtil.random(2) == 0) {
		                    	speedX = -speedX;
		                    }
		                    int speedY = MathUtil.randomRange(346636,1039910);
		                    // 7897088 is 120.5 << 16. Below that line the new vertical speed
		                    // points back toward smaller y.
		                    if (entities[index + 2] > 7897088) {
		                    	speedY = -speedY;
		                    }
		                    entities[index + 5] = speedX;
		                    entities[index + 6] = speedY;
	                	} else {
	                		fireShot(entities[index + 1], entities[index + 2], 0, 100, homing, false);
		    			
			    			if (isOnScreen(entities[index + 1], entities[index + 2])) {
			    				Sound.play(18);
			    			}
	                	}
	                }
	                entities[index + 1] += entities[index + 5];
	                entities[index + 2] += entities[index + 6];
	                // Both speeds shrink to 90% every tick, dividing first, so values under 100
	                // become 0. Example: 802481 / 100 = 8024, and 8024 * 90 = 722160.
	                entities[index + 5] /= 100;
	                entities[index + 5] *= 90;
	                entities[index + 6] /= 100;
	                entities[index + 6] *= 90;
                    entities[index + 1] = wrapPosition(entities[index + 1]);
                    entities[index + 2] = clampY(entities[index + 2], height);
                    Scene.animate(index, 4, false);
	    		} break;
	            // Type 6 drifts at its spawn speeds with no steering and wraps at every edge.
	            case 6: {
	            	int height = Scene.imageSizes[107] << 16;
	            	entities[index + 1] += entities[index + 5];
	                entities[index + 2] += entities[index + 6];
	                entities[index + 1] = wrapPosition(entities[index + 1]);
	                // wrapY makes vertical motion re-enter at the other edge instead of stopping.
	                entities[index + 2] = wrapY(entities[index + 2], height);
	                entities[index + 10]++;
	                if (entities[index + 10] >= 48) {
	                	entities[index + 10] = 0;
	                }
	            } break;
	            // Type 9 is the enemy shot outside the campaign. It moves on both axes and is
	            // removed once off screen.
	            case 9:
	            	entities[index + 1] += entities[index + 5];
	                entities[index + 2] += entities[index + 6];
	                if (!isOnScreen(entities[index + 1], entities[index + 2])) {
	                	entities[index] = 0;
	                }
	            	break;
	            // Type 10 is the player's shot outside the campaign. It moves only along x and
	            // lives for the 600 ms (12 ticks) set by fireWeapon.
	            case 10:
	            	entities[index + 1] += entities[index + 5];
	            	entities[index + 9] -= frameDelta;
	            	if (entities[index + 9] <= 0) {
	            		entities[index] = 0;
	            	}
	            	entities[index + 1] = wrapPosition(entities[index + 1]);
	            	break;
	            case 13:
	            case 53:
	            	Scene.animate(index, 1, false);
	            	break;
	            // Type 43 ring: state 1 waits here until the player's box no longer overlaps the
	            // ring, then becomes 2.
	            case 43: {
            		if (entities[index + 13] == 1) {
            			int playerX = entities[1];
            			int playerY = entities[2];
            			int playerW = Scene.spriteWidth(entities[0]) << 16;
            			int playerH = Scene.spriteHeight(entities[0]) << 16;
            			int ringX = entities[index + 1];
            			int ringY = entities[index + 2];
            			int ringW = Scene.spriteWidth(entities[index]) << 16;
            			int ringH = Scene.spriteHeight(entities[index]) << 16;
            			// Standard box overlap in 16.16, using each record's position as the box
            			// corner. Touching edges count as overlap.
            			if (!(playerX + playerW < ringX || playerX > ringX + ringW || playerY > ringY + ringH || playerY + playerH < ringY)) {
        	        		break;
            			}
        	    		entities[index + 13] = 2;
            		}
	            } break;
	            case 63:
	            	updateCountdown(index);
	            	break;
	            // Type 2 lander. Field 13 is the humanoid offset from attachSlot, 0 when none.
	            // Field 14 is the state: 0 hovering, 4 descending onto the humanoid, 1 lifting it.
	            case 2: {
		            int width = Scene.spriteWidth(2) << 16;
		            int targetWidth = Scene.spriteWidth(8) << 16;
		            int height = Scene.spriteHeight(2) << 16;

		            // In every mode except mission type 4 of config[5] 3, an on-screen lander
		            // fires at the player every 2000 ms.
		            if (isOnScreen(entities[index + 1], entities[index + 2])) {
		            	if (Campaign.config[5] != 3 || Campaign.missionType != 4) {
			            	entities[index + 15] -= frameDelta;
		            		if (entities[index + 15] <= 0) {
		            			initTypeTimer(index);
		            			fireShot(entities[index + 1], entities[index + 2], 0, 100, false, false);
		            		}
		            	}
		    		}
		            int target = entities[index + 13];
		            int startX = entities[index + 1];
		            int targetX = entities[target + 1];
		            // A lifting lander keeps its x.
		            if (entities[index + 14] != 1) {
		            	entities[index + 1] += entities[index + 5];
		            }
		            // The descent starts when the lander's span overlaps the humanoid's, using
		            // startX from before this tick's move.
		            if (target != 0 && entities[index + 14] == 0) {
		                if ((startX + width) >= targetX
		                		&& startX < (targetX + targetWidth)) {
		                	entities[index + 14] = 4;
		                }
		            }
		            if (target != 0 && entities[index + 14] == 1) {
		            	// Lifting rises about 2 units per tick (129988).
		            	entities[index + 2] -= 129988;
		    	        // Reaching the top frees both slots and drops humanoids by one, whether
		    	        // or not a slot was found for the new type 3.
		    	        if (entities[index + 2] <= 0) {
		    	        	Scene.spawnEffect(0, entities[index + 1], entities[index + 2], 0, 0, 16, true, 0);
		    	        	int x = entities[index + 1];
		    	    		int y = entities[index + 2];
		    	    		// The new type 3 starts with health 1 and field 9 at 100, so its
		    	    		// second update steers it again.
		    	    		int mutant = findFreeSlot(true);
		    	    		if (mutant != -1) {
		    	    			clearRecord(mutant);
		    	    			entities[mutant] = 3;
		    	    			entities[mutant + 1] = x;
		    	    			entities[mutant + 2] = y;
		    	    			entities[mutant + 12] = 1;
		    	    			entities[mutant + 9] = 100;
		    	    			steerEntity(mutant);
		    	    			// Game.alert runs only when the type 3 was placed.
		    	    			Game.alert();
		    	    		}
	    	    			entities[index] = 0;
			    			entities[target] = 0;
	        	        
		    	            --humanoids;
		    	         }
		            } else if (entities[index + 14] == 4) {
		            	// Centres the lander over the humanoid on each descending tick.
		            	entities[index + 1] = targetX + (targetWidth >> 1) - (width >> 1);
			            // When the lander's bottom reaches the humanoid's y, both switch to state
			            // 1 and the lift begins.
			            if (entities[index + 2] + height >= entities[target + 2]) {
			            	entities[target + 14] = 1;
			            	entities[index + 14] = 1;
			            	Sound.play(7);
			            }
			            entities[index + 6] = 129988;
			            entities[index + 2] += entities[index + 6];
		            } else {
		            	int ownH = Scene.spriteHeight(2);
			            int groundX = wrapPosition(entities[index + 1] + ((Scene.spriteWidth(2) >> 1) << 16)) >> 16;
			            // 241 - 18 - 33 - 60 is 130, so the hover line is 130 units past the
			            // ground height minus the lander's height, and never beyond 181.
			            int targetY = Scene.groundHeight[groundX] + 241 - 18 - ownH - 33 - 60;
			            if (targetY > 181) {
			            	targetY = 181;
			            }
			            int dir = 0;
			            int curY = (entities[index + 2] >> 16);
			            if (curY < targetY) {
			            	dir = 129988;
			            } else if (curY > targetY) {
			            	dir = -129988;
			            }
			            // Steps toward the hover line by 129988, then snaps to it if the step
			            // passed it, so it never oscillates.
			            entities[index + 2] += dir;
			            curY = (entities[index + 2] >> 16);
			            if (dir < 0) {
			            	if (curY < targetY) {
			                    entities[index + 2] = (targetY << 16);
			            	}
			            }
			            if (dir > 0) {
			            	if (curY > targetY) {
			                   entities[index + 2] = (targetY << 16);
			            	}
			            }
		            }
		            entities[index + 1] = wrapPosition(entities[index + 1]);
		            // Every lander advances its 16-frame cycle, whatever its state.
		            entities[index + 10]++;
		            if (entities[index + 10] >= 16) {
		            	entities[index + 10] = 0;
		            }
	            } break;
	            // Type 3 fires every 500 ms on screen, steers with steerEntity every 100..199 ms,
	            // and jitters across its line of travel.
	            case 3: {
	            	int height = Scene.spriteHeight(3) << 16;
	            	if (isOnScreen(entities[index + 1], entities[index + 2])) {
	            		entities[index + 15] -= frameDelta;
		            	if (entities[index + 15] <= 0) {
		            		initTypeTimer(index);
		            		fireShot(entities[index + 1], entities[index + 2], 0, 100, false, false);
		    		    	Sound.play(13);
		    		    }
		            }
		            if (entities[index + 9] > 0) {
		            	entities[index + 9] -= frameDelta;
		            	if (entities[index + 9] <= 0) {
		            		entities[index + 9] = 100 + MathUtil.random(100);
		            		steerEntity(index);
		            	}
		            }
		            entities[index + 1] += entities[index + 5];
		            entities[index + 2] += entities[index + 6];
		            if (entities[index + 5] != 0) {
		            	// While moving sideways it shakes about 2 units up or down at random, and
		            	// while moving vertically about 1.8 units sideways.
		            	entities[index + 2] += 129988 * randomSign();
		            } else {
		            	entities[index + 1] += 120372 * randomSign();
		            }
		            entities[index + 1] = wrapPosition(entities[index + 1]);
		            // clampY keeps the whole sprite inside the play height.
		            entities[index + 2] = clampY(entities[index + 2], height);
		            entities[index + 10]++;
		            if (entities[index + 10] >= 36) {
		            	entities[index + 10] = 0;
		            }
			    } break;
	            // Type 4 flyer. Every 600..899 ms it heads toward the player's x, sometimes turns
	            // away when close, and picks a vertical direction toward the player's centre.
	            case 4: {
	            	int x = entities[index + 1];
		            int y = entities[index + 2];
		            int width = Scene.imageSizes[76] << 16;
		            int height = Scene.imageSizes[77] << 16;
		            int playerX = entities[1];
		            int playerY = entities[2];
		            // 8666100 is about 132 units.
		            int turnRange = 8666100;
		            // offsetX compares the flyer's centre with the player's centre. A negative
		            // value means the player is further right, so the flyer heads +1.
		            int offsetX = x + (width >> 1) - (playerX + (Scene.heroWidth >> 1));
		            entities[index + 9] -= frameDelta;
		            if (entities[index + 9] < 0) {
		            	entities[index + 9] = 600 + MathUtil.random(300);
		            	if (offsetX < 0) {
		            		entities[index + 11] = 1;
		            	} else {
		            		entities[index + 11] = -1;
		            	}
		            	int distance = offsetX;
			            if (distance < 0) {
			            	distance = -distance;
			            }
		            	if (distance < turnRange && MathUtil.random(5) == 0) {
		            		entities[index + 11] = -entities[index + 11];
		            	}
		            	// 481488 is about 7.3 units per tick.
		            	entities[index + 5] = 481488 * entities[index + 11];
		            	if (y + (height >> 1) < playerY + (Scene.heroHeight >> 1)) {
		            		entities[index + 6] = 259977;
		            	} else {
		            		entities[index + 6] = -259977;
		            	}
		            }
		            // Adding the player's x speed (field 5 of record 0) makes the flyer's speed
		            // relative to the player's motion.
		            entities[index + 1] += entities[5] + entities[index + 5];
		            entities[index + 2] += entities[index + 6];
		            entities[index + 1] = wrapPosition(entities[index + 1]);
		            // Vertical motion wraps like type 6.
		            entities[index + 2] = wrapY(entities[index + 2], height);
		            entities[index + 15] -= frameDelta;
		            if (entities[index + 15] <= 0) {
		            	initTypeTimer(index);
		            	// Spread 200 scales each axis of the aim by a random factor, so flyer
		            	// shots scatter widely. See fireShot.
		            	fireShot(entities[index + 1], entities[index + 2], 200, 100, false, false);
		            }
		            entities[index + 10]++;
		            if (entities[index + 10] >= 12) {
		            	entities[index + 10] = 0;
		            }
			    } break;
	            case 5: {
	            	int height = Scene.imageSizes[45] << 16;
		            // Offsets before and after the move are compared below to spot a zero
		            // crossing.
		            int oldOffset = waveOffset(entities[index + 1], entities[index + 22], 1024);
		            entities[index + 1] += entities[index + 5];
		            entities[index + 1] = wrapPosition(entities[index + 1]);
		            // Field 6 drifts the base y in field 21, not y itself.
		            entities[index + 21] += entities[index + 6];
		            int newOffset = waveOffset(entities[index + 1], entities[index + 22], 1024);
		            // A sign change of the wave offset across the move picks a new field 22 and a new
		            // vertical drift in field 6; field 21 is the base y the offset is added to.
		            if ((oldOffset < 0 && newOffset >= 0) || (oldOffset > 0 && newOffset <= 0)) {
					    entities[index + 22] = MathUtil.random(512) + 256;
					    // New drift in -96296..96297, about ±1.5 units per tick.
					    entities[index + 6] = 96297 - MathUtil.random(192594);
					    newOffset = waveOffset(entities[index + 1], entities[index + 22], 1024);
		            }
		            entities[index + 2] = entities[index + 21] + newOffset;
		            entities[index + 2] = wrapY(entities[index + 2], height);
		            // initTypeTimer gives type 5 a random 0..1999 ms, so bombs drop at irregular
		            // gaps.
		            entities[index + 15] -= frameDelta;
		            if (entities[index + 15] <= 0) {
		            	initTypeTimer(index);
		            	int x = entities[index + 1];
			            int y = entities[index + 2];

			            // The bomb uses the limited search. With records 1..139 full, no bomb is
			            // dropped and the timer is still rearmed.
			            int bomb = findFreeSlot(true);
				    	if (bomb != -1) {
				    		clearRecord(bomb);
				    		entities[bomb] = 11;
				    		entities[bomb + 1] = x;
				    		entities[bomb + 2] = y;
				    		entities[bomb + 12] = 1;
			        		// A bomb lives 500..2999 ms, counted in its own update.
			        		entities[bomb + 9] = 500 + MathUtil.random(2500);
				    	}
		            }
		            entities[index + 10]++;
		            if (entities[index + 10] >= 9) {
		            	entities[index + 10] = 0;
		            }
	            }   break;
	            default:
	            	break;
	        	}
	            }
	    	}
	    }
        // checkCollisions runs on every tick that gets this far; the slot, win-state, weapon-timer and
        // pickup ticks run only in the campaign.
        checkCollisions();
        // Runs in both rule sets unless Campaign.suspended is set.
        if (!Campaign.suspended) {
        	Campaign.refresh();
        }
        // These four run only in the campaign and only on ticks that reach this point.
        if (campaign) {
        	tickSlots();
        	checkWinState();
        	tickWeaponTimer();
        	tickPickups();
        }
    }

    /**
     * Runs the objective's eight wave slots. A slot with repeats left fires when its countdown
     * runs out or when hasThreat finds nothing, spawns counts[slot] records in the pattern of
     * slotKinds[slot], then reloads its countdown and uses one repeat.
     */
    private static void tickSlots() {
        // In mothershipStage, the slots spawn no waves.
        if (mothershipStage) {
            return;
        }
        for (int slot = 0; slot < 8; slot++) {
            if (slotKinds[slot] == 0) {
                continue;
            }
            // The countdown keeps falling even after repeats reaches 0, but such a slot never
            // fires again.
            countdowns[slot] -= frameDelta;
            // !hasThreat lets a slot fire early once the field is clear, and it is tested again
            // for each slot.
            if (repeats[slot] > 0 && (countdowns[slot] <= 0 || !hasThreat())) {
                switch (slotKinds[slot]) {
                    // Kind 1 builds a formation of type 15: a lead ship, then pairs above and
                    // below it, each pair one and a half widths further back against the direction
                    // of travel.
                    case 1: {
                        int count = counts[slot];
                        int width = Scene.spriteWidth(15) << 16;
                        int height = Scene.spriteHeight(15) << 16;
                        int index = 0;
                        int dir = randomSign();
                        // span bounds the formation's height. Example: count 5 gives ((5 + 2) / 2
                        // + 2) = 5 heights.
                        int span = ((count + 2) / 2 + 2) * height;
                        int startX;
                        // pick a start position that is off screen
                        while (isOnScreen(startX = MathUtil.random(134217728), 0)) {
                        }
                        // startY leaves a quarter span above and three quarters below inside 241
                        // units.
                        final int startY = MathUtil.random(15794176 - span) + (span >> 2);
                        int posX = startX;
                        int stepX = width + (width >> 1);
                        spawnFormationShip(startX, startY, dir);
                        while (index < count - 1) {
                            // Pairs open out with the index: indexes 0 and 1 sit half a height
                            // either side, 2 and 3 a full height.
                            int spread = (index + 2) / 2 * height;
                            posX += stepX * -dir;
                            spawnFormationShip(posX, startY - (spread >> 1), dir);
                            index++;
                            if (index < count - 1) {
                                spawnFormationShip(posX, startY + (spread >> 1), dir);
                                index++;
                            }
                        }
                        break;
                    }
                    // Kind 2 scatters type 16, one per equal band of the ring, with health 2.
                    case 2: {
                        final int count = counts[slot];
                        // A count of 0 would divide by zero here, so kinds 2, 3 and 13 need a
                        // positive count.
                        final int spacing = 134217728 / count;
                        for (int n = 0; n < count; n++) {
                            final int x = spacing * n + MathUtil.random(spacing);
                            // y is 19..189 whole units.
                            final int y = (19 + MathUtil.random(171)) << 16;
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 16;
                                // The pre-increments walk the offset: fields 1 and 2 get x and y,
                                // then 12 health, 18, 19 and 25 in that order.
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                freeSlot += 10;
                                entities[freeSlot] = 2;
                                freeSlot += 6;
                                entities[freeSlot] = 14;
                                entities[++freeSlot] = 1;
                                freeSlot += 6;
                                entities[freeSlot] = 1;
                            }
                        }
                        break;
                    }
                    // Kind 3 scatters type 17 one per band with health 10, writing fields 1, 2,
                    // 12, 18 and 25.
                    case 3: {
                        final int count = counts[slot];
                        final int spacing = 134217728 / count;
                        for (int n = 0; n < count; n++) {
                            final int x = spacing * n + MathUtil.random(spacing);
                            final int y = MathUtil.randomRange(6, 171) << 16;
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 17;
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                freeSlot += 10;
                                entities[freeSlot] = 10;
                                freeSlot += 6;
                                entities[freeSlot] = 15;
                                freeSlot += 7;
                                entities[freeSlot] = 1;
                            }
                        }
                        break;
                    }
                    // Kind 4 places type 18 chasers evenly across the ring at one shared height,
                    // each with a spawn wait.
                    case 4: {
                        final int count = counts[slot];
                        final int y = MathUtil.randomRange(33, 165) << 16;
                        int step;
                        // Example: count 3 gives a step of 512 units, starting at 256.
                        int x = (step = 134217728 / (count + 1)) >> 1;
                        for (int n = 0; n < count; n++) {
                            spawnChaser(x + MathUtil.random(step >> 1), y, true);
                            x = wrapPosition(x + step);
                        }
                        break;
                    }
                    // Kind 5 places type 19 at increasing x, each 128..255 units past the previous
                    // one.
                    case 5: {
                        final int count = counts[slot];
                        int prevX = 0;
                        for (int n = 0; n < count; n++) {
                            final int y = MathUtil.randomRange(6, 171) << 16;
                            final int x = prevX + (MathUtil.random(8388608) + 8388608);
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 19;
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                freeSlot += 10;
                                entities[freeSlot] = 6;
                                freeSlot += 6;
                                entities[freeSlot] = 17;
                                freeSlot += 7;
                                entities[freeSlot] = 1;
                                // After field 25 the offset goes back 16 to field 9, a random
                                // 0..2399 ms first timer, then to field 14, set to 9, so the first
                                // expiry in updateScripted relocates the record.
                                freeSlot -= 16;
                                entities[freeSlot] = MathUtil.random(2400);
                                freeSlot += 5;
                                entities[freeSlot] = 9;
                            }
                            prevX = x;
                        }
                        break;
                    }
                    // Kind 6 places shooters at random x with a random facing. y is clamped in
                    // spawnShooter.
                    case 6: {
                        final int count = counts[slot];
                        for (int n = 0; n < count; n++) {
                            final int x = MathUtil.random(134217728);
                            final int y = MathUtil.randomRange(19, 138) << 16;
                            int dir;
                            if (MathUtil.random(2) == 0) {
                                dir = -1;
                            } else {
                                dir = 1;
                            }
                            spawnShooter(x, y, dir);
                        }
                        break;
                    }
                    // Kind 7 builds chains of type 21 whose followers copy the leader's facing and
                    // base y.
                    case 7: {
                        final int count = counts[slot];
                        for (int n = 0; n < count; n++) {
                            final int startX = MathUtil.random(134217728);
                            final int y = MathUtil.randomRange(19, 157) << 16;
                            final int x = startX;
                            int first = 0;
                            int freeSlot;
                            // a chain of up to seven linked records; the first one leads
                            for (int k = 0; k < 7 && (freeSlot = findFreeSlot(true)) != -1; k++) {
                                clearRecord(freeSlot);
                                if (k == 0) {
                                    entities[freeSlot + 13] = 0;
                                    first = freeSlot;
                                    if (MathUtil.random(2) == 0) {
                                        entities[freeSlot + 11] = -1;
                                    } else {
                                        entities[freeSlot + 11] = 1;
                                    }
                                    // The leader has health 8. Followers keep the 0 left by
                                    // clearRecord, and damageEntity keeps them at 1 until the
                                    // leader dies.
                                    entities[freeSlot + 12] = 8;
                                    // Base y between 3932160 and 7864320, which is 60..120 units.
                                    entities[freeSlot + 21] = MathUtil.randomRange(3932160, 7864320);
                                    entities[freeSlot + 18] = 19;
                                } else {
                                    // Followers store the leader's offset in field 13.
                                    // damageEntity uses it to remove them with the leader, and
                                    // updateBouncer fires only from the leader.
                                    entities[freeSlot + 13] = first;
                                    entities[freeSlot + 11] = (entities[first + 11]);
                                    entities[freeSlot + 21] = (entities[first + 21]);
                                    entities[freeSlot + 10] = 1;
                                    entities[freeSlot + 18] = 20;
                                }
                                entities[freeSlot + 25] = 1;
                                entities[freeSlot] = 21;
                                // Followers line up 18 units apart along the facing, so the chain
                                // trails from the leader.
                                entities[freeSlot + 1] = (x + (k * 18 * entities[freeSlot + 11] << 16));
                                entities[freeSlot + 2] = y;
                                // Speed 320992 against the facing, so the chain moves toward its
                                // head.
                                entities[freeSlot + 5] = 320992 * -entities[freeSlot + 11];
                                entities[freeSlot + 15] = 2000;
                                // Amplitude 340 in waveOffset gives 340 * 120 / 1024 = 39 units of
                                // swing.
                                entities[freeSlot + 22] = 340;
                            }
                        }
                        break;
                    }
                    // Kind 8 places type 22 hunters at increasing x, each with a random target row
                    // and a spawn wait.
                    case 8: {
                        final int count = counts[slot];
                        int prevX = 0;
                        for (int n = 0; n < count; n++) {
                            final int y = MathUtil.randomRange(52, 184) << 16;
                            final int x = prevX + (MathUtil.random(6710886) + 6710886);
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 22;
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                // The offset goes to field 11 (facing), field 13 (random state 0
                                // or 1), back to field 12 (health 3), then 18 and 25, and finally
                                // back to field 16 for the -800 wait.
                                freeSlot += 9;
                                entities[freeSlot] = randomSign();
                                freeSlot += 2;
                                entities[freeSlot] = MathUtil.random(2);
                                freeSlot -= 1;
                                entities[freeSlot] = 3;
                                freeSlot += 6;
                                entities[freeSlot] = 21;
                                freeSlot += 7;
                                entities[freeSlot] = 1;
                                freeSlot -= 9;
                                entities[freeSlot] = -800;
                                // The effect's dx is 64 units left, none or right.
                                Scene.spawnEffect(21, x, y, 4194304 * (MathUtil.random(3) - 1), 0, 16, false, 0);
                            }
                            prevX = x;
                        }
                        break;
                    }
                    // Kind 10 places type 24 low in the field, y 211..224 units, each about 68
                    // units or more past the last.
                    case 10: {
                        final int count = counts[slot];
                        int prevX = 0;
                        for (int n = 0; n < count; n++) {
                            final int y = MathUtil.randomRange(211, 224) << 16;
                            final int x = prevX + (MathUtil.random(4473924) + 4473924);
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 24;
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                // Fields 12 (health 1), 18 and 25, then back to field 15 for a
                                // 2000 ms first timer.
                                freeSlot += 10;
                                entities[freeSlot] = 1;
                                freeSlot += 6;
                                entities[freeSlot] = 22;
                                freeSlot += 7;
                                entities[freeSlot] = 1;
                                freeSlot -= 10;
                                entities[freeSlot] = 2000;
                            }
                            prevX = x;
                        }
                        break;
                    }
                    case 11:
                        spawnRow(counts[slot], 25);
                        break;
                    case 12:
                        spawnRow(counts[slot], 26);
                        break;
                    // Kind 13 places type 27 one per band, skipping any within three sprite widths
                    // of the player.
                    case 13: {
                        final int count = counts[slot];
                        final int spacing = 134217728 / count;
                        for (int n = 0; n < count; n++) {
                            final int x = spacing * n + MathUtil.random(spacing);
                            final int y = (19 + MathUtil.random(171)) << 16;
                            if (ringDistance(x, entities[1]) > (Scene.spriteWidth(27) << 16) * 3) {
                                int freeSlot;
                                if ((freeSlot = findFreeSlot(true)) != -1) {
                                    clearRecord(freeSlot);
                                    entities[freeSlot] = 27;
                                    entities[++freeSlot] = x;
                                    entities[++freeSlot] = y;
                                    // Fields 12 (health 6) and 18, back to 10 for a random start
                                    // frame, then on to 25.
                                    freeSlot += 10;
                                    entities[freeSlot] = 6;
                                    freeSlot += 6;
                                    entities[freeSlot] = 25;
                                    freeSlot -= 8;
                                    entities[freeSlot] = MathUtil.random(2);
                                    freeSlot += 15;
                                    entities[freeSlot] = 1;
                                }
                            }
                        }
                        break;
                    }
                }
                // Reloaded from periods. Both a timed spawn and an early one restart the full
                // period.
                countdowns[slot] = periods[slot];
                repeats[slot]--;
            }
        }
    }

    /**
     * Judges the campaign level each tick, then sets mode 4 on failure or mode 5 on success.
     */
    private static void checkWinState() {
        boolean timeUp = false;
        boolean clearedNoThreat = false;
        boolean destroyedMet = false;
        boolean keptMet = false;
        boolean humanoidsMet = false;
        boolean deliveredMet = false;
        boolean allMet = false;
        boolean goalsOk = false;
        boolean hasGoal = false;
        boolean fail = false;
        boolean win = false;
        boolean wavesPending = false;
        // For the first 2000 ms of totalTime nothing is judged unless bossDefeated is set.
        if (totalTime <= 2000L && !bossDefeated) {
            return;
        }
        // A slot with repeats left counts as waves still to come.
        for (int slot = 0; slot < 8; slot++) {
            if (slotKinds[slot] != 0 && repeats[slot] > 0) {
                wavesPending = true;
                break;
            }
        }
        // Time counts as up 1000 ms after timeLimit.
        if (timeLimited && totalTime > timeLimit + 1000) {
            timeUp = true;
        }
        if (clearRequired && !hasThreat() && !wavesPending) {
            clearedNoThreat = true;
        }
        if (buildingsToDestroy > 0) {
            int standing = countSlotsOfType(44) + countSlotsOfType(45) + countSlotsOfType(46);
            // buildingsToDestroy is met once buildingCount, minus the type 44–46 records still present, reaches it.
            if (buildingCount - standing >= buildingsToDestroy) {
                destroyedMet = true;
            }
        }
        if (buildingsToKeep > 0) {
            // buildingsToKeep and humanoidsToKeep count as failed on any check where they are not yet reached,
            // not only when time is up.
            if (countSlotsOfType(47) + countSlotsOfType(48) + countSlotsOfType(49) >= buildingsToKeep) {
                keptMet = true;
            } else {
                fail = true;
            }
        }
        if (humanoidsToKeep > 0) {
            // Humanoids on the ground (type 51), held and banked all count toward the goal.
            if (countSlotsOfType(51) + humanoidsCarried + humanoidsDelivered >= humanoidsToKeep) {
                humanoidsMet = true;
                // With a base, deliveredMet needs the whole goal banked, not only alive.
                if (hasBase && humanoidsDelivered >= humanoidsToKeep) {
                    deliveredMet = true;
                }
            } else {
                fail = true;
            }
        }
        // allMet combines the clear, destroy and deliver goals, and each one passes when it is not
        // set.
        if ((clearRequired && clearedNoThreat || !clearRequired) && (buildingsToDestroy > 0 && destroyedMet || buildingsToDestroy <= 0)
                && (hasBase && deliveredMet || !hasBase)) {
            allMet = true;
        }
        // hasGoal marks a level with something to protect.
        if (buildingsToKeep > 0 || humanoidsToKeep > 0) {
            hasGoal = true;
        }
        // goalsOk passes when every protect goal that is set is met.
        if ((buildingsToKeep > 0 && keptMet || buildingsToKeep <= 0) && (humanoidsToKeep > 0 && humanoidsMet || humanoidsToKeep <= 0)) {
            goalsOk = true;
        }
        // Every winning branch needs allMet. With timeLimited, the level can also end before time is
        // up once nothing remains and fullTimeRequired is not set.
        if (!timeLimited && allMet && goalsOk
                || timeLimited && timeUp && goalsOk && allMet
                || timeLimited && !timeUp && !hasGoal && allMet && !fullTimeRequired
                || timeLimited && !timeUp && !wavesPending && !hasThreat() && goalsOk && allMet && !fullTimeRequired) {
            win = true;
        } else if (timeLimited && timeUp && !allMet) {
            fail = true;
        }
        // On a special level in mothershipStage, the result depends only on whether any type-29 record
        // remains, overriding every check above.
        if (mothershipStage && Campaign.isSpecialLevel(Campaign.config[6], Campaign.config[7], objective)) {
            if (countSlotsOfType(29) == 0) {
                fail = false;
                win = true;
            } else {
                fail = false;
                win = false;
            }
        }
        // fail is checked first, so a protect goal lost on the same tick as a win ends in mode 4.
        if (fail) {
            setMode(4);
        } else if (win) {
            setMode(5);
        } else if (bossDefeated) {
            setMode(5);
            bossDefeated = false;
        }
    }

    /**
     * Runs only in the campaign from tick.
     */
    private static void tickWeaponTimer() {
        if (weaponTimer > 0) {
            weaponTimer -= frameDelta;
            // A pickup's weapon ends: currentWeapon returns to weapon on the tick weaponTimer crosses zero.
            if (weaponTimer <= 0) {
                currentWeapon = weapon;
            }
        }
    }

    /**
     * Each of six entries waits its delay, then places a type 54..62 record at a random x and a y
     * of 26..130 units.
     */
    private static void tickPickups() {
        for (int idx = 0; idx < 6; idx++) {
            if (pickupKinds[idx] == -1) {
                continue;
            }
            pickupDelays[idx] -= frameDelta;
            if (pickupDelays[idx] < 0) {
                int kind = pickupKinds[idx];
                int freeSlot;
                // Uses the unlimited search, so pickups can take records 140–159, which wave
                // spawns cannot.
                if ((freeSlot = findFreeSlot(false)) != -1) {
                    clearRecord(freeSlot);
                    switch (kind) {
                        case 0:
                            entities[freeSlot] = 54;
                            break;
                        case 1:
                            entities[freeSlot] = 55;
                            break;
                        case 2:
                            entities[freeSlot] = 56;
                            break;
                        case 3:
                            entities[freeSlot] = 57;
                            break;
                        case 4:
                            entities[freeSlot] = 58;
                            break;
                        case 5:
                            entities[freeSlot] = 59;
                            break;
                        case 6:
                            entities[freeSlot] = 60;
                            break;
                        case 7:
                            entities[freeSlot] = 61;
                            break;
                        case 8:
                            entities[freeSlot] = 62;
                            break;
                    }
                    // Fields 18 and 25 are the same for every pickup type.
                    entities[freeSlot + 18] = 39;
                    entities[freeSlot + 25] = 2;
                    // Field 10 keeps the kind.
                    entities[freeSlot + 10] = kind;
                    entities[freeSlot + 1] = MathUtil.random(134217728);
                    entities[freeSlot + 2] = 26 + MathUtil.random(105) << 16;
                }
                // The entry is consumed even when no free record was found, so that pickup is
                // dropped.
                pickupKinds[idx] = -1;
            }
        }
    }

    /**
     * Called when a lander or chaser dies. It clears the linked humanoid's back-link and, if the
     * humanoid was held, releases it.
     */
    private static void unlinkSlot(int slot) {
        int linked;
        if ((linked = entities[slot + 13]) != 0) {
            entities[linked + 13] = 0;
            // A held humanoid falls: state 2 at 160496 per tick, or state 5 when released above y
            // 120, which its update later destroys on landing.
            if (entities[linked + 14] == 1) {
                entities[linked + 14] = 2;
                entities[linked + 6] = 160496;
                if ((entities[linked + 2] >> 16) < 120) {
                    entities[linked + 14] = 5;
                }
                Sound.play(8);
            }
        }
    }

    public static void resetTimer() {
        tickCount = 0;
    }

    private static void setFacing(int dir) {
        // Sets 48 units for dir 1 and 192 for −1. Any other dir leaves both targetOffset and direction
        // unchanged.
        if (dir == 1) {
            targetOffset = 3145728;
        } else if (dir == -1) {
            targetOffset = 12582912;
        }
        setDirection(0, dir);
    }

    /**
     * Writes the facing field of any record. Values other than 1 and -1 are ignored.
     */
    private static void setDirection(int slot, int dir) {
        if (dir == 1) {
            entities[slot + 11] = 1;
            return;
        }
        if (dir == -1) {
            entities[slot + 11] = -1;
        }
    }

    // Entities are records of 26 ints; returns the offset of the first empty one after record 0.
    private static int findFreeSlot(boolean limited) {
        // With limited true only records 1..139 are searched. Callers passing false (player shots,
        // markers, flashes, pickups, boss parts) can also take 140..159.
        for (int i = 1; i < (limited ? 140 : 160); i++) {
            int offset = i * 26;
            if (entities[offset] == 0) {
                return offset;
            }
        }
        return -1;
    }

    /**
     * Maps a 16.16 world position to a halved screen offset and tests it against the view box.
     */
    public static boolean isOnScreen(int x, int y) {
        int tileX = (x >> 16) + Scene.scrollX;
        int tileY = y >> 16;
        // (toScreenX - viewX) << 7 >> 8 halves the pixel offset, so sx must fall in -marginX..127.
        int sx = Scene.toScreenX(tileX) - Scene.viewX << 7 >> 8;
        // y is scaled by 104/256. Example: y 241 gives 97, inside the bound of 99.
        int sy = tileY * 104 >> 8;
        if (sx < 128 && sx >= -Scene.marginX && sy >= -Scene.marginY && sy < 99) {
            return true;
        }
        return false;
    }

    /**
     * Also counts record 0, so countSlotsOfType(1) includes the player.
     */
    public static int countSlotsOfType(int type) {
        int found = 0;
        for (int i = 0; i < 160; i++) {
            if (entities[i * 26] == type) {
                found++;
            }
        }
        return found;
    }

    private static boolean hasThreat() {
        // Record 0 never counts as a threat. Outside the campaign, kinds 4 and 8 don't count; with
        // in the campaign, types 44–49 and 51 don't.
        for (int slot = 1; slot < 160; slot++) {
            int kind;
            if (isSpawnType(kind = entities[slot * 26])) {
                if (!campaign && kind != 8 && kind != 4) {
                    return true;
                }
                if (campaign && (kind != 44 && kind != 45 && kind != 46 && kind != 47 && kind != 48 && kind != 49 && kind != 51)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getSpawnDelay() {
        int spawnDelay = 60000;
        // Gives 60000 with no flyer spawned yet, 15000 for 1 to 3, and 5000 from 4 up.
        if (flyersSpawned > 0) {
            if (flyersSpawned < 4) {
                spawnDelay = 15000;
            } else {
                spawnDelay = 5000;
            }
        }
        return spawnDelay;
    }

    /**
     * Returns 1 or -1 with equal weight, never 0.
     */
    private static int randomSign() {
        if (MathUtil.random(2) == 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns the offset (a multiple of 26) of the lowest record of that type, including record 0,
     * or -1.
     */
    public static int findSlotOf(int type) {
        for (int offset = 0; offset < 4160; offset += 26) {
            if (entities[offset] == type) {
                return offset;
            }
        }
        return -1;
    }

    public static void setAutofire(boolean on) {
        autofire = on;
    }

    /**
     * Maps x onto the 2048-unit ring. Example: -65536 becomes 134152192, and 134217729 becomes 1.
     */
    private static int wrapPosition(int pos) {
        if (pos > 134217728) {
            pos %= 134217728;
        }
        if (pos < 0) {
            pos = (pos + 134217728) % 134217728;
        }
        return pos;
    }

    /**
     * Signed difference on a ring of 2048, folded into -1024..1024. Example: 10 - 2000 = -1990,
     * which becomes 58.
     */
    private static int angleDiff(int from, int to) {
        int diff;
        if ((diff = from - to) < -1024) {
            diff += 2048;
        } else if (diff > 1024) {
            diff = -(2048 - diff);
        }
        return diff;
    }

    /**
     * Despite its name, x here is a y value. A negative y comes back in from limit. Example with
     * width 10 << 16: limit is 231 << 16, and -2 << 16 becomes 229 << 16.
     */
    private static int wrapY(int x, int width) {
        int limit = 15794176 - width;
        if (x < 0) {
            x = limit + x % 15794176;
        }
        if (x > limit) {
            x %= 15794176;
        }
        return x;
    }

    /**
     * Keeps y at least half the size from 0 and from 15794176. Example: size 16 << 16 keeps y
     * within 8..233 units.
     */
    private static int clampY(int x, int size) {
        int half = size >> 1;
        int max = 15794176 - half;
        if (x < half) {
            x = half;
        }
        if (x > max) {
            x = max;
        }
        return x;
    }

    public static void saveState() {
        // Byte 0 is written as 0. readHeaderValue and loadPhase refuse a record whose byte 0 is
        // not 0.
        saveData[0] = 0;
        // Counters go through MathUtil.toByte and are read back with MathUtil.unsigned, so each
        // round-trips only within 0..255.
        saveData[1] = MathUtil.toByte(wave);
        saveData[2] = MathUtil.toByte(mode);
        saveData[3] = MathUtil.toByte(landerWaves);
        saveData[4] = MathUtil.toByte(lives);
        saveData[5] = MathUtil.toByte(smartBombs);
        saveData[9] = MathUtil.toByte(flyersSpawned);
        // score goes in at offset 6 with a length of 3, filling the gap between byte 5 and byte 9.
        Campaign.writeInt(saveData, 6, 3, score);
        saveData[10] = MathUtil.toByte(Campaign.config[6]);
        saveData[11] = MathUtil.toByte(Campaign.config[7]);
        saveData[12] = MathUtil.toByte(objective);
        saveData[13] = MathUtil.toByte(bossHealth);
        // Flags are stored as 0 or 1.
        saveData[14] = MathUtil.toByte(levelCompleted ? 1 : 0);
        saveData[15] = MathUtil.toByte(saveMarker);
        saveData[16] = MathUtil.toByte(mothershipStage ? 1 : 0);
        // Bytes 17–176 hold only the low byte of each record's type, so saveData needs at least
        // 177 bytes.
        for (int i = 0; i < 160; i++) {
            saveData[i + 17] = (byte) entities[i * 26];
        }
        int record;
        // Nothing is written when no save slot matches config[5].
        if ((record = Campaign.recordFor(Campaign.config[5])) != -1) {
            Storage.write(record, saveData);
        }

    }

    /**
     * Returns 0 when there is no record id for config[5], when the record can't be read, or when
     * its first byte is nonzero. Otherwise it returns byte 15 as 0..255.
     */
    public static int readHeaderValue() {
        // The saveData field is reused for the read result, so it no longer holds the buffer made
        // at class setup.
        saveData = null;
        int record;
        if((record = Campaign.recordFor(Campaign.config[5])) != -1) {
            saveData = Storage.read(record);
        }
        if(saveData == null) {
            return 0;
        }
        if(saveData[0] != 0) {
            return 0;
        }
        return MathUtil.unsigned(saveData[15]);
    }

    /**
     * Runs spawnWave once per pending lander wave, leaving landerWaves at 0. It then re-places every spawn-type
     * record off screen.
     */
    private static void scatterEntities() {
        // One height, taken from type 2's sprite, bounds the y of every scattered type.
        int limit = Scene.spriteHeight(2) << 16;
        while(landerWaves > 0) {
            spawnWave();
            landerWaves--;
        }
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            // Landers become type 3 here, before they are placed.
            if(entities[base] == 2) {
                entities[base] = 3;
            }
            if(isSpawnType(entities[base])) {
                // Picks random positions until one is off screen, so nothing reappears in view.
                do {
                    entities[base + 1] = MathUtil.random(134217728);
                    entities[base + 2] = clampY(MathUtil.random(15794176), limit);
                } while(isOnScreen(entities[base + 1], entities[base + 2]));
            }
        }
    }

    /**
     * Places again whatever record types the table holds. It clears effects, drops types 9, 11 and
     * 4, resets the player, lays out humanoids, landers, type 6, bombers and type 7 batches,
     * pushes anything near the view 128 units on, and gives each spawn-type record an 800 ms wait
     * and an appearance effect.
     */
    private static void layoutLevel() {
        int runningX = 0;
        // Shots, bombs and flyers are dropped instead of being placed again.
        Scene.clear();
        removeType(9);
        removeType(11);
        removeType(4);
        // The player starts facing right with the view offset already matching.
        setFacing(1);
        baseOffset = targetOffset;
        entities[0] = 1;
        entities[1] = 0;
        // 7864320 is 120 << 16.
        entities[2] = 7864320;
        if(campaign) {
            // Campaign only: fields 18 and 25 of the player record.
            entities[18] = 0;
            entities[25] = 2;
        }
        // The terrain is rebuilt before any humanoid is placed on Scene.groundHeight.
        Scene.buildTerrain();
        // One random start on the ring, then each humanoid follows the one before.
        int humanoidX = MathUtil.random(134217728);
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] != 8) {
                continue;
            }
            // Addition binds tighter than the shift, so the y is (groundHeight + 155) << 16.
            spawnHumanoid(base, humanoidX, Scene.groundHeight[(humanoidX >> 16)] + 155 << 16);
            // Consecutive humanoids sit 64..319 units apart, wrapped.
            humanoidX = wrapPosition(humanoidX + MathUtil.random(16777216) + 4194304);
        }
        // 2162688 is 33 << 16. Every lander starts on this row.
        int rowY = 2162688;
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            int type;
            if((type = entities[base]) != 2 && type != 3) {
                continue;
            }
            // Each lander is 204.8..409.6 units past the previous one (13421772 is 0.2 << 26). The
            // x is cumulative and is not wrapped here.
            int spawnX = runningX + (MathUtil.random(13421772) + 13421772);
            spawnLander(base, spawnX, rowY);
            runningX = spawnX;
        }
        // Type 6 records follow each other 32..63 units apart from a random start. Their x is not
        // wrapped here.
        int sparkX = MathUtil.random(134217728);
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] != 6) {
                continue;
            }
            spawnSpark(base, sparkX);
            sparkX += 2097152 + MathUtil.random(2097152);
        }
        int countFive = countSlotsOfType(5);
        // Since bomberBudget equals the bomber count whenever there are three or more, the new row
        // holds only the last bomber.
        int bomberBudget = 3;
        if(3 < countFive) {
            bomberBudget = countFive;
        }
        // The first row starts at x 134217728, and each bomber is three widths after the previous
        // one.
        int bomberX = 134217728;
        int bomberStep = Scene.spriteWidth(5) << 16;
        int dir = randomSign();
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] != 5) {
                continue;
            }
            // The pre-decrement reaches zero only once, on the budget-th bomber. That bomber and all
            // after it move to a new row with a new direction. With fewer than three bombers the
            // branch never runs, so they all share one row.
            if(bomberBudget > 0 && --bomberBudget <= 0) {
                // Precedence gives (bomberX + 2048 units) >> 1, the midpoint between bomberX and 2048
                // units.
                bomberX = wrapPosition(bomberX + 134217728 >> 1);
                dir = randomSign();
            }
            spawnBomber(base, bomberX, dir);
            bomberX = wrapPosition(bomberX + bomberStep * 3);
        }
        int sevenLeft = countSlotsOfType(7);
        int sevenSlot = 1;
        while(sevenLeft > 0) {
            int batch;
            // Batches are 4..6 type 7 records sharing one random point, and the last batch takes
            // whatever is left.
            if((batch = 4 + MathUtil.random(3)) > sevenLeft) {
                batch = sevenLeft;
            }
            sevenLeft -= batch;
            int emitX = wrapPosition(MathUtil.random(134217728));
            int emitY = MathUtil.random(15794176);
            // The batch takes the next type-7 records after the previous batch's.
            for(int placed = 0; placed < batch && sevenSlot < 160; sevenSlot++) {
                int base = sevenSlot * 26;
                if(entities[base] != 7) {
                    continue;
                }
                initEmitter(base, emitX, emitY);
                placed++;
            }
        }
        // Anything whose x lies within four view widths of Scene.viewX is pushed 128 units on, so
        // the player does not start among enemies.
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] == 0) {
                continue;
            }
            int col = entities[base + 1] >> 16;
            int dist;
            if(((dist = angleDiff(Scene.viewX, col)) >= 0 ? dist : -dist) < Scene.viewWidth << 2) {
                entities[base + 1] += 8388608;
                entities[base + 1] = wrapPosition(entities[base + 1]);
            }
        }
        // Record 0 is type 1, which isSpawnType never accepts, so the player gets no wait.
        for(int slot = 0; slot < 160; slot++) {
            int base = slot * 26;
            if(isSpawnType(entities[base])) {
                // Every spawn-type record waits 800 ms before acting, and the effect marks where
                // it will appear.
                entities[base + 16] = -800;
                int type = entities[base];
                int px = entities[base + 1];
                int py = entities[base + 2];
                int sprite;
                switch(type) {
                    case 2: {
                        sprite = 0;
                        break;
                    }
                    case 3: {
                        sprite = 34;
                        break;
                    }
                    case 4: {
                        sprite = 38;
                        break;
                    }
                    case 5: {
                        sprite = 22;
                        break;
                    }
                    case 6: {
                        sprite = 53;
                        break;
                    }
                    case 7: {
                        sprite = 69;
                        break;
                    }
                    default: {
                        sprite = -1;
                        break;
                    }
                }
                if(sprite >= 0) {
                    Scene.spawnEffect(sprite, px, py, -4194304, 0, 16, false, 0);
                }
            }
        }
        // The player and layout are ready, so play resumes in mode 0.
        setMode(0);
    }

    /**
     * Rearms field 15, each type's fire or action timer, in ms. Types not listed keep their value.
     */
    private static void initTypeTimer(int slot) {
        switch(entities[slot]) {
            case 2: {
                entities[slot + 15] = 2000;
                return;
            }
            case 3: {
                entities[slot + 15] = 500;
                return;
            }
            case 4: {
                entities[slot + 15] = 500 + MathUtil.random(500);
                return;
            }
            case 5: {
                // Random 0..1999, so a fresh bomber can drop its first bomb almost at once.
                entities[slot + 15] = MathUtil.random(2000);
                return;
            }
            case 7: {
                entities[slot + 15] = 800 + MathUtil.random(800);
                return;
            }
            case 15: {
                entities[slot + 15] = 3000;
                return;
            }
            case 16: {
                entities[slot + 15] = 1000;
                return;
            }
            case 18: {
                entities[slot + 15] = 2000;
                return;
            }
            case 20: {
                entities[slot + 15] = 4000;
                return;
            }
            case 21: {
                entities[slot + 15] = 2000;
                return;
            }
            case 22: {
                entities[slot + 15] = 4000;
                return;
            }
            case 24: {
                entities[slot + 15] = 2000;
                return;
            }
            case 28: {
                // config[6] must be a valid index into fireTimers.
                entities[slot + 15] = fireTimers[Campaign.config[6]];
                return;
            }
            case 50: {
                entities[slot + 15] = 2000;
                return;
            }
        }
    }

    /**
     * Links slot to the first record of the given type whose field 13 is 0, writing the offset on
     * both sides. Offset 0 means no link, so with no match the slot's field 13 becomes 0.
     */
    private static void attachSlot(int slot, int type) {
        for(int index = 0; index < 160; index++) {
            int base = index * 26;
            if(entities[base] == type && entities[base + 13] == 0) {
                entities[base + 13] = slot;
                entities[slot + 13] = base;
                return;
            }
        }
        entities[slot + 13] = 0;
    }

    /**
     * Clears velocity and picks one axis. If the entity overlaps the span from the player's x to
     * one screen width right of it, it moves vertically toward that band's middle at 519955.
     * Otherwise it moves horizontally toward it at 481488 and faces that way.
     */
    private static void steerEntity(int slot) {
        int type = entities[slot];
        int playerX = entities[1];
        int playerY = entities[2];
        int ex = entities[slot + 1];
        int ey = entities[slot + 2];
        int screenW = Scene.viewWidth << 16;
        int screenH = Scene.viewHeight << 16;
        int w = Scene.spriteWidth(type) << 16;
        int h = Scene.spriteHeight(type) << 16;
        entities[slot + 5] = 0;
        entities[slot + 6] = 0;
        int sideStep = 481488;
        int forwardStep = 519955;
        if(ex + w >= playerX && ex <= playerX + screenW) {
            if(playerY + (screenH >> 1) < ey + (h >> 1)) {
                entities[slot + 6] = -forwardStep;
                return;
            }
            entities[slot + 6] = forwardStep;
            return;
        }
        if(playerX + (screenW >> 1) < ex + (w >> 1)) {
            entities[slot + 11] = -1;
            entities[slot + 5] = -sideStep;
            return;
        }
        entities[slot + 11] = 1;
        entities[slot + 5] = sideStep;
    }

    /**
     * Example: wave 0 gives 100 and wave 4 gives 500, and every later wave stays at 500.
     */
    public static int computeBonus() {
        if(wave <= 4) {
            return 100 * (wave + 1);
        }
        return 500;
    }

    private static boolean isSpawnType(int type) {
        // The accepted set of types depends on whether campaign is set.
        if(!campaign && (type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 43) || campaign
                && (type == 15 || type == 16 || type == 17 || type == 18 || type == 50 || type == 51 || type == 19 || type == 20
                        || type == 21 || type == 22 || type == 24 || type == 29 || type == 28 || type == 44 || type == 45 || type == 46
                        || type == 47 || type == 48 || type == 49 || type == 26 || type == 25 || type == 27)) {
            return true;
        }
        return false;
    }

    /**
     * mode is assigned before the switch, so the case 4/5 test sees the new mode. Only mode 5 can
     * unlock the level.
     */
    public static void setMode(int next) {
        mode = next;
        switch(next) {
            case 0: {
                // Screens 6 and 7 are kept as they are. Any other screen is switched to 6.
                if(Game.screen != 6 && Game.screen != 7) {
                    Game.setScreen(6, 178);
                }
                return;
            }
            case 1: {
                // Takes the humanoid count at this moment for the mode 1 payout.
                bonusHumanoids = humanoids;
                stateTimer = 100;
                Game.setScreen(5, 6);
                return;
            }
            case 2: {
                // Discards the stored record for config[5] before leaving.
                Storage.erase(Campaign.recordFor(Campaign.config[5]));
                Game.setScreen(5, 6);
                return;
            }
            case 3: {
                // Mode 3 lasts 2500 ms. tick calls Scene.startFade when 2000 ms remain.
                stateTimer = 2500;
                return;
            }
            case 4:
            case 5: {
                Sound.stopMusic();
                Sound.stopEffects();
                // checkWinState's bossDefeated path reaches here with the flag still set, so that
                // success does not unlock the level.
                if(mode == 5 && !bossDefeated) {
                    Campaign.unlockLevel(Campaign.config[6], Campaign.config[7], objective);
                }
                return;
            }
            default:
        }
    }

    public static boolean hasPendingExit() {
        // True when the level for config[6], config[7] and objective is open, the mothership stage
        // is not running, and the level has a positive score.
        if(Campaign.isLevelOpen(Campaign.config[6], Campaign.config[7], objective) && !mothershipStage && Campaign.levelScore(Campaign.config[6], Campaign.config[7]) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts the mothership stage in place: it damages every spawn-type record by 255, spawns the
     * boss, and resets the player's weapons, missiles and movement flags.
     */
    public static void startMothership() {
        setMode(0);
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            int type;
            if((type = entities[base]) != 0 && isSpawnType(type)) {
                // Types 25, 26 (before mothershipStage is set), 28 and linked type 21 followers
                // survive at health 1, and off-screen type 29 takes nothing.
                damageEntity(base, 255, false);
            }
        }
        spawnMothership();
        mothershipStage = true;
        // The player's health is set to 60 for this stage.
        entities[12] = 60;
        autoRun = false;
        slowMovement = false;
        weapon = 0;
        currentWeapon = 0;
        weaponTimer = 0;
        missiles = 0;
        // Status 3 reports the mothership stage to Campaign.
        Campaign.record(objective, 3);
        Scene.effectActive = false;
        Scene.overlayActive = false;
    }

    /**
     * Gives a vertical offset in 16.16 from x: the sine of (whole x mod 512) * phase / 1024,
     * scaled by scale * 120 / 1024 and by sine / 65536.
     */
    private static int waveOffset(int coord, int scale, int phase) {
        int sine = MathUtil.sine((coord >> 16) % 512 * phase / 1024);
        // Division happens before the shift, in whole units. Example: scale 512 gives the factor
        // 60, so the result is (60 * sine / 65536) << 16.
        return scale * 120 / 1024 * sine / 65536 << 16;
    }

    /**
     * Subtracts amount from field 12. In the campaign a survivor spawns debris sized by type. At 0
     * or below the type's effects run and the record is cleared, unless its case returns early to
     * keep it alive.
     */
    private static void damageEntity(int slot, int amount, boolean allowSpawn) {
        // Damage is skipped only for the player record in the campaign with currentWeapon at 10.
        // Every other case falls through.
        if(!campaign || entities[slot] != 1 || currentWeapon != 10) {
            // An off-screen type 29 in the campaign takes no damage and triggers no effects.
            if(campaign && entities[slot] == 29 && !isOnScreen(entities[slot + 1], entities[slot + 2])) {
                return;
            }
            entities[slot + 12] -= amount;
        }
        // Debris counts are 18 for the player, large objects and chain leaders, and 3 for ordinary
        // enemies.
        if(campaign && entities[slot + 12] > 0) {
            switch(entities[slot]) {
                case 1: {
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 18);
                    break;
                }
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 22:
                case 24:
                case 50:
                case 51: {
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 3);
                    break;
                }
                case 21: {
                    if(entities[slot + 13] == 0) {
                        Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 18);
                    }
                    break;
                }
                case 29:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49: {
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 18);
                    break;
                }
                default:
            }
        }
        // A result of exactly 0 counts as destroyed.
        if(entities[slot + 12] <= 0) {
            // Effect drift is -64, 0 or +64 units horizontally and -120.5, 0 or +120.5 units
            // vertically.
            int dx = 4194304 * (MathUtil.random(3) - 1);
            int dy = 7897088 * (MathUtil.random(3) - 1);
            switch(entities[slot]) {
                case 2: {
                    unlinkSlot(slot);
                    Scene.spawnEffect(34, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(150);
                    Sound.play(11);
                    break;
                }
                case 3: {
                    Scene.spawnEffect(0, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(150);
                    break;
                }
                case 4: {
                    Scene.spawnEffect(38, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(200);
                    Sound.play(3);
                    break;
                }
                case 5: {
                    Scene.spawnEffect(28, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(250);
                    Sound.play(4);
                    break;
                }
                // Type 6 is worth 1000 and releases 4..6 type 7 records at its position, but no
                // more while 20 or more exist.
                case 6: {
                    addScore(1000);
                    int x = entities[slot + 1];
                    int y = entities[slot + 2];
                    int spawnCount = 4 + MathUtil.random(3);
                    int liveCount = 0;
                    for(int s = 1; s < 160; s++) {
                        if(entities[s * 26] == 7) {
                            liveCount++;
                        }
                    }
                    int k = 0;
                    // liveCount rises for each attempt even when no record was free, so the 20 cap
                    // counts attempts too.
                    for(; k < spawnCount && liveCount < 20; liveCount++, k++) {
                        int newSlot;
                        // With allowSpawn set, each emitter just placed is destroyed at once.
                        if((newSlot = initEmitter(findFreeSlot(true), x, y)) >= 0 && allowSpawn) {
                            damageEntity(newSlot, 999, false);
                        }
                    }
                    Sound.play(19);
                    Scene.spawnEffect(53, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    Sound.play(14);
                    break;
                }
                // The player record is never cleared here. In the campaign this sets mode 4, and
                // outside it returns with type 1 kept.
                case 1: {
                    addScore(25);
                    Sound.play(15);
                    Sound.stopMusic();
                    if(campaign) {
                        Scene.flash(1);
                        Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 144);
                        spawnMarker(entities[slot + 1], entities[slot + 2]);
                        setMode(4);
                    }
                    return;
                }
                // The head's death also removes every type 28 part, each with debris and a marker.
                case 29: {
                    Sound.play(4);
                    Scene.flash(1);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    // findSlotOf(28) runs again after each removal until none is left.
                    while(findSlotOf(28) != -1) {
                        int next = findSlotOf(28);
                        Scene.spawnDebris(entities[next + 1], entities[next + 2], 36);
                        spawnMarker(entities[next + 1], entities[next + 2]);
                        entities[next] = 0;
                    }
                    break;
                }
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49: {
                    Sound.play(4);
                    Scene.flash(1);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 72);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 15: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 16: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 17: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 18: {
                    unlinkSlot(slot);
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 19: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 20: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 22: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 24: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 50: {
                    Sound.play(11);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                // A dead type 51 frees its chaser: the chaser goes back to state 0 and attachSlot
                // looks for another type 51.
                case 51: {
                    int linked = entities[slot + 13];
                    entities[linked + 14] = 0;
                    attachSlot(linked, 51);
                    Sound.play(8);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 7: {
                    Scene.spawnEffect(71, entities[slot + 1], entities[slot + 2], 0, 0, 32, true, 0);
                    Scene.spawnEffect(71, entities[slot + 1], entities[slot + 2], 0, 0, 32, true, 0);
                    addScore(150);
                    Sound.play(17);
                    break;
                }
                // A dead type 8 frees its lander the same way. The lander goes back to state 0 and
                // tries another humanoid.
                case 8: {
                    int linked = entities[slot + 13];
                    entities[linked + 14] = 0;
                    attachSlot(linked, 8);
                    // Only the humanoid that brings humanoids to 0 or below triggers the scatter and
                    // burst.
                    if(--humanoids <= 0) {
                        flashTime = 1800;
                        flashDuration = 30;
                        bgColor = 0xff000000;
                        scatterEntities();
                        int burst = MathUtil.random(3) + 1;
                        for(int b = 0; b < burst; b++) {
                            Scene.spawnEffect(89, MathUtil.random(128) << 16, MathUtil.random(75) + 155 + 29 << 16, 0, 0, 16, true, 3);
                        }
                        Sound.play(5);
                    }
                    break;
                }
                case 25:
                case 26: {
                    // Types 25 and 26 survive at 1 health unless mothershipStage is set.
                    if(!mothershipStage) {
                        entities[slot + 12] = 1;
                        return;
                    }
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 72);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                case 27: {
                    Sound.play(17);
                    Scene.flash(0);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 72);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    break;
                }
                // Boss parts stay at health 1 and are cleared only through the head's death.
                case 28: {
                    entities[slot + 12] = 1;
                    return;
                }
                // A chain leader (field 13 is 0) takes every record whose field 13 points at it. A
                // follower stays at health 1.
                case 21: {
                    if(entities[slot + 13] == 0) {
                        spawnMarker(entities[slot + 1], entities[slot + 2]);
                        Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 18);
                        for(int k = 0; k < 160; k++) {
                            int base = k * 26;
                            if(entities[base + 13] == slot) {
                                spawnMarker(entities[base + 1], entities[base + 2]);
                                Scene.spawnDebris(entities[base + 1], entities[base + 2], 18);
                                entities[base] = 0;
                            }
                        }
                        Sound.play(4);
                        Scene.flash(0);
                        break;
                    } else {
                        entities[slot + 12] = 1;
                        return;
                    }
                }
                default:
            }
            // Reached by every case that does not return, which frees the record.
            entities[slot] = 0;
        }
    }

    // Distance on a wrapping axis of length 134217728
    private static int ringDistance(int a, int b) {
        int dist = b - a;
        if (dist < 0) {
            dist = -dist;
        }
        // Example: 10 and 2040 units are 2030 apart directly and 18 apart round the ring, so 18 <<
        // 16 is returned.
        int capped = 134217728 - dist;
        return dist <= capped ? dist : capped;
    }

    // Advances every cheat code sequence; a completed sequence triggers its effect
    public static void onKeyPressed(int key) {
        for (int code = 0; code < 25; ++code) {
            // Every row is tested against each key, so one press can advance several rows at once.
            if (cheatCodes[code][cheatProgress[code]] == key) {
                ++cheatProgress[code];
                if (cheatProgress[code] == cheatCodes[code].length) {
                    cheatProgress[code] = 0;
                    switch (code) {
                        case 0: {
                            invulnerable ^= true;
                            break;
                        }
                        case 1: {
                            // Row 1 ends the level: Menu.nextLevel in the campaign, setMode(1)
                            // outside it.
                            if (campaign) Menu.nextLevel();
                            else setMode(1);
                            break;
                        }
                        case 2: {
                            setMode(2);
                            break;
                        }
                        case 3: {
                            spawnFlyer();
                            break;
                        }
                        case 4: {
                            // Places a type 5 at x 1024 units moving with direction 1. A full
                            // table leaves findFreeSlot at -1 and nothing is placed.
                            spawnBomber(findFreeSlot(true), 67108864, 1);
                            break;
                        }
                        case 5: {
                            spawnSpark(findFreeSlot(true), 67108864);
                            break;
                        }
                        case 6: {
                            // Places a type 7 64 units right of the player.
                            initEmitter(findFreeSlot(true), entities[1] + 4194304, entities[2]);
                            break;
                        }
                        case 7: {
                            // Destroys every type 8, which ends in the flash and scatter once
                            // humanoids reaches 0.
                            for (int k = 1; k < 160; ++k) {
                                int off = k * 26;
                                if (entities[off] == 8) {
                                    damageEntity(off, 999, false);
                                }
                            }
                            break;
                        }
                        case 8: {
                            Scene.spawnEffect(89, MathUtil.random(128) << 16, 155 + MathUtil.random(75) << 16, 0, 0, 16, true, 3);
                            break;
                        }
                        case 9: {
                            Menu.showText(186, 0);
                            break;
                        }
                        case 10: {
                            // In the mothership stage row 10 removes the head without its death
                            // effects. Otherwise it sets mode 5.
                            if (mothershipStage) {
                                if (findSlotOf(29) != -1) {
                                    entities[findSlotOf(29)] = 0;
                                }
                                break;
                            }
                            setMode(5);
                            break;
                        }
                        case 11: {
                            setMode(4);
                            break;
                        }
                        case 12: {
                            spawnMothership();
                            break;
                        }
                        case 13: {
                            setWeapon(0);
                            break;
                        }
                        case 14: {
                            setWeapon(1);
                            break;
                        }
                        case 15: {
                            setWeapon(2);
                            break;
                        }
                        case 16: {
                            setWeapon(3);
                            break;
                        }
                        case 17: {
                            setWeapon(4);
                            break;
                        }
                        case 18: {
                            setWeapon(5);
                            break;
                        }
                        case 19: {
                            setWeapon(6);
                            break;
                        }
                        case 20: {
                            setWeapon(7);
                            break;
                        }
                        case 21: {
                            setWeapon(8);
                            break;
                        }
                        case 22: {
                            addScore(5000);
                            break;
                        }
                        case 23: {
                            if (campaign) {
                                // 2621440 is 40 << 16, so the chaser starts 64 units ahead and 40
                                // units lower.
                                spawnChaser(entities[1] + 4194304, entities[2] + 2621440, true);
                                break;
                            }
                            spawnLander(findFreeSlot(true), entities[1] + 4194304, entities[2]);
                            break;
                        }
                        case 24: {
                            // Flips Sound.muted.
                            Sound.muted ^= true;
                        }
                    }
                }
                continue;
            }
            cheatProgress[code] = 0;
        }
    }

    /**
     * The chosen weapon lasts 20000 ms, 400 ticks, before tickWeaponTimer restores weapon.
     */
    private static void setWeapon(int id) {
        currentWeapon = id;
        weaponTimer = 20000;
    }

    // Swept box test: steps both entities along their last movement and handles the first overlap
    private static void checkCollisions() {
        for (int slotA = 0; slotA < 160; ++slotA) {
            int offA = slotA * 26;
            int typeA = entities[offA];
            // Only the player, shots, seekers, countdown copies, types 47..49 and types 19 and 20
            // act. Every other type is only ever a target.
            if (typeA != 1 && typeA != 10 && typeA != 32 && typeA != 33 && typeA != 35 && typeA != 36
                    && typeA != 37 && typeA != 38 && typeA != 39 && typeA != 40 && typeA != 63 
                    && typeA != 41 && typeA != 42 
                    && typeA != 47 && typeA != 48 && typeA != 49 
                    && typeA != 19 && typeA != 20) continue;
            // A negative field 16 keeps an entity from acting. Landers and flyers start at -800.
            if (entities[offA + 16] >= 0) {
                // Each actor is tested against every record, and a pair of two actor types can be
                // handled once from each side.
                for (int slotB = 1; slotB < 160; ++slotB) {
                    int offB = slotB * 26;
                    int typeB;
                    // Skipped pairs are: an empty slot, same-type pairs (except types 19 and 20),
                    // self, the player against its own projectile types in the campaign, and anything
                    // 128 or more pixels away horizontally. slotB starts at 1, so slot 0 is never
                    // a target.
                    if ((typeB = entities[offB]) == 0 || typeA == typeB && typeA != 19 && typeA != 20 || offA == offB || campaign && offA == 0 && (typeB == 10 || typeB == 32 || typeB == 33 || typeB == 35 || typeB == 37 || typeB == 38 || typeB == 39 || typeB == 40 || typeB == 42 || typeB == 63) || Math.abs(angleDiff(entities[offA + 1] >> 16, entities[offB + 1] >> 16)) >= 128) continue;
                    int ax;
                    // Boxes start from the pre-move position in fields 3 and 4, shifted by half
                    // the sprite size.
                    if ((ax = (entities[offA + 3] - (Scene.spriteWidth(typeA) >> 1 << 16)) % 134217728) > 134217728) {
                        ax %= 134217728;
                    }
                    int ay = entities[offA + 4] - (Scene.spriteHeight(typeA) >> 1 << 16);
                    int wA = Scene.spriteWidth(typeA) << 16;
                    int hA = Scene.spriteHeight(typeA) << 16;
                    // In the campaign, the player uses Scene.playerSize instead of its sprite box
                    // when tested against pickup types 54 to 62.
                    if (campaign && offA == 0 && (typeB == 55 || typeB == 60 || typeB == 56 || typeB == 58 || typeB == 54 || typeB == 57 || typeB == 61 || typeB == 62 || typeB == 59)) {
                        if ((ax = (entities[offA + 3] - (Scene.playerSize[0] >> 1 << 16)) % 134217728) > 134217728) {
                            ax %= 134217728;
                        }
                        ay = entities[offA + 4] - (Scene.playerSize[1] >> 1 << 16);
                        wA = Scene.playerSize[0] << 16;
                        hA = Scene.playerSize[1] << 16;
                    }
                    int bx;
                    if ((bx = (entities[offB + 3] - (Scene.spriteWidth(typeB) >> 1 << 16)) % 134217728) > 134217728) {
                        bx %= 134217728;
                    }
                    int by = entities[offB + 4] - (Scene.spriteHeight(typeB) >> 1 << 16);
                    int wB = Scene.spriteWidth(typeB) << 16;
                    int hB = Scene.spriteHeight(typeB) << 16;
                    // Each sub-step adds a third of the difference between fields 3 and 1, and 4
                    // and 2, to both boxes.
                    int vxA = (entities[offA + 3] - entities[offA + 1]) / 3;
                    int vyA = (entities[offA + 4] - entities[offA + 2]) / 3;
                    int vxB = (entities[offB + 3] - entities[offB + 1]) / 3;
                    int vyB = (entities[offB + 4] - entities[offB + 2]) / 3;
                    // step takes 0, 15, 30 and 45, so there are four sub-steps per pair.
                    for (int step = 0; step < 50; step += 15) {
                        ax += vxA;
                        ay += vyA;
                        bx += vxB;
                        by += vyB;
                        // Only the first overlapping sub-step calls applyInteraction, once per
                        // pair per tick.
                        if (ax + wA < bx || ax > bx + wB || ay > by + hB || ay + hA < by) continue;
                        applyInteraction(offA, offB);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Decides what one contact from checkCollisions does. The outside-campaign and campaign rules
     * are separate blocks.
     */
    private static void applyInteraction(int actor, int target) {
        if (!campaign) {
            int kindA = entities[actor];
            int kindB = entities[target];
            switch (kindA) {
                case 1: {
                    // A ring becomes touched (field 13 set to 1) only once, and updates do the
                    // rest.
                    if (kindB == 43) {
                        if (entities[target + 13] != 0) break;
                        entities[target + 13] = 1;
                        break;
                    }
                    // Types 9 (enemy shot), 11 (bomb) and 1 count as deadly along with the spawn
                    // types.
                    if (isSpawnType(kindB) || kindB == 9 || kindB == 11 || kindB == 1) {
                        if (kindB == 8) {
                            // A falling humanoid in state 2 or 5 is caught instead: it earns 500
                            // and switches to state 3, held under the player.
                            if (entities[target + 14] != 2 && entities[target + 14] != 5) break;
                            addScore(500);
                            spawnScorePopup(target, 500);
                            entities[target + 14] = 3;
                            Sound.play(9);
                            break;
                        }
                        // While invulnerable is set, contact neither calls damageEntity nor setMode(3).
                        if (!invulnerable) {
                            // In mission mode (config[5] 3) the target is not damaged and no life
                            // is lost, but mode 3 still starts.
                            if (Campaign.config[5] != 3) {
                                damageEntity(target, 1, false);
                                addLives(-1);
                            }
                            Sound.playJingle();
                            setMode(3);
                        }
                    }
                    // Being hit by a type 9 shot also shows a burst at the shot.
                    if (kindB != 9) break;
                    Scene.showBurst(entities[target + 1] + (Scene.burstWidth >> 1), entities[target + 2] + (Scene.burstHeight >> 1));
                    Sound.play(10);
                    break;
                }
                case 10: {
                    // A shot damages by 1 only targets that are not waiting. The shot itself stays
                    // in place.
                    if (!isSpawnType(kindB) || entities[target + 16] < 0) break;
                    damageEntity(target, 1, false);
                }
            }
            return;
        }
        int kindA = entities[actor];
        int kindB = entities[target];
        switch (kindA) {
            case 1: {
                // The type 41 shot is picked up by the player once it has turned back, when field
                // 13 is 0.
                if (kindB == 41 && entities[target + 13] == 0) {
                    entities[target] = 0;
                }
                if (kindB == 51) {
                    // Collecting needs hasBase or target state 2 or 5, and stops once humanoidsCarried
                    // reaches carryLimit.
                    if ((hasBase || entities[target + 14] == 2 || entities[target + 14] == 5) && humanoidsCarried < carryLimit) {
                        ++humanoidsCarried;
                        spawnFlash(entities[target + 1], entities[target + 2]);
                        entities[target] = 0;
                        Sound.play(9);
                        break;
                    }
                    break;
                }
                // Touching the type 52 base banks everything held.
                if (hasBase && kindB == 52) {
                    // All collected items are banked into humanoidsDelivered at once.
                    humanoidsDelivered += humanoidsCarried;
                    humanoidsCarried = 0;
                    break;
                }
                if (kindB == 17) {
                    // Contact with type 17 hits only one time in five, and never while invulnerable.
                    if (invulnerable || MathUtil.random(5) != 0) break;
                    damageEntity(actor, 1, false);
                    Scene.dirty = true;
                    break;
                }
                // Spawn-type contact trades health. Example: player health 60 against a target
                // with 3 leaves the player at 57.
                if (isSpawnType(kindB)) {
                    if (invulnerable) break;
                    int healthA = entities[actor + 12];
                    int healthB = entities[target + 12];
                    // Each damages the other by its own health (field 12). A type 29 target keeps
                    // its health.
                    if (kindB != 29) {
                        damageEntity(target, healthA, false);
                    }
                    damageEntity(actor, healthB, false);
                    Scene.dirty = true;
                    break;
                }
                if (kindB == 30) {
                    if (invulnerable) break;
                    damageEntity(actor, 1, false);
                    damageEntity(target, 255, false);
                    Scene.dirty = true;
                    break;
                }
                if (kindB == 31) {
                    if (invulnerable) break;
                    damageEntity(actor, 5, false);
                    damageEntity(target, 255, false);
                    Scene.dirty = true;
                    break;
                }
                // Types 54..62 are pickups. Anything else left over does nothing.
                if (kindB < 54 || kindB > 62) break;
                switch (kindB) {
                    case 54: {
                        setWeapon(1);
                        break;
                    }
                    case 55: {
                        // Type 55 adds 10 missiles and does not change the weapon.
                        missiles += 10;
                        break;
                    }
                    case 56: {
                        setWeapon(3);
                        break;
                    }
                    case 57: {
                        setWeapon(4);
                        break;
                    }
                    case 58: {
                        setWeapon(5);
                        break;
                    }
                    case 59: {
                        setWeapon(6);
                        break;
                    }
                    case 60: {
                        setWeapon(7);
                        break;
                    }
                    case 61: {
                        setWeapon(8);
                        break;
                    }
                    case 62: {
                        // Type 62 sets weapon 10 with its 20000 ms timer and places a shield.
                        setWeapon(10);
                        spawnShield();
                    }
                }
                // Every pickup type in 54..62 is removed once collected.
                entities[target] = 0;
                break;
            }
            case 19: 
            case 20: {
                // Two records of type 19 or two of type 20 touching push the actor 512 units
                // right, without wrapping here.
                if (kindA != kindB) break;
                entities[actor + 1] = entities[actor + 1] + 33554432;
                break;
            }
            case 32: 
            case 33: 
            case 35: 
            case 36: 
            case 37: 
            case 38: 
            case 39: 
            case 40: 
            case 41: {
                // Player shots hitting a type 51 are destroyed and take 1 from the humanoid.
                if (kindB == 51) {
                    damageEntity(actor, 255, false);
                    damageEntity(target, 1, false);
                    break;
                }
                // Type 27 is not damaged by player shots.
                if (!isSpawnType(kindB) || kindB == 27) break;
                int healthA = entities[actor + 12];
                int healthB = entities[target + 12];
                damageEntity(target, healthA, false);
                damageEntity(actor, healthB, false);
                // Type 40 leaves a type 63 copy and is removed.
                if (kindA == 40) {
                    int freeSlot;
                    if ((freeSlot = findFreeSlot(false)) != -1) {
                        for (int k = 0; k < 26; ++k) {
                            entities[freeSlot + k] = entities[actor + k];
                        }
                        // The copy keeps every field of the actor but becomes type 63 with zero
                        // velocity, health 5 and field 13 = 2. Type 63 with field 13 = 2 never
                        // passes its health on.
                        entities[freeSlot] = 63;
                        entities[freeSlot + 5] = 0;
                        entities[freeSlot + 6] = 0;
                        entities[freeSlot + 12] = 5;
                        entities[freeSlot + 13] = 2;
                    }
                    damageEntity(actor, 255, false);
                }
                break;
            }
            case 42: {
                if (!isSpawnType(kindB)) break;
                // A missile deals its own health as damage, then is destroyed.
                damageEntity(target, entities[actor + 12], false);
                damageEntity(actor, 255, false);
                break;
            }
            case 47: 
            case 48: 
            case 49: {
                // Buildings 47..49 lose 1 per enemy shot, which is destroyed, and a marker appears
                // while they still stand.
                if (kindB != 30) break;
                damageEntity(actor, 1, false);
                damageEntity(target, 255, false);
                if (entities[actor + 12] <= 0) break;
                spawnMarker(entities[actor + 1], entities[actor + 2]);
                break;
            }
            case 63: {
                // A type 63 made from a type 40 has field 13 = 2 and skips the damage.
                if (!isSpawnType(kindB) || kindB == 27) break;
                int healthA = entities[actor + 12];
                if (entities[actor + 13] == 2) break;
                damageEntity(target, healthA, false);
                break;
            }
        }
    }

    /**
     * Types that updateTargetSeek may lock onto.
     */
    private static boolean isCastable(int type) {
        switch (type) {
            case 15: 
            case 16: 
            case 17: 
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 22: 
            case 24: 
            case 25: 
            case 26: 
            case 27: 
            case 50: {
                return true;
            }
        }
        return false;
    }

    private static void addLives(int delta) {
        // When Campaign.config[5] is 1, gains are ignored but losses still apply.
        if (!(Campaign.config[5] != 1 || delta <= 0)) return;
        lives += delta;
        // Values above 255 wrap to 0. Negative values are not clamped here, unlike addSmartBombs.
        if (lives > 255) {
            lives = 0;
        }
        Scene.dirty = true;
    }

    // Every 10000 points grants one extra of each counter
    private static void addScore(int delta) {
        int oldScore = score;
        score += delta;
        if (score > 999999) {
            score = 0;
        }
        Scene.dirty = true;
        // The next multiple of 10000 above oldScore. Example: 9900 + 250 gives a milestone of
        // 10000, reached, so one smart bomb and one life.
        int milestone = oldScore - oldScore % 10000 + 10000;
        if (score >= milestone && oldScore < milestone) {
            addSmartBombs(1);
            addLives(1);
        }
    }

    private static void addSmartBombs(int delta) {
        if (campaign) return;
        // Same rule as addLives. Smart bombs also never change in the campaign.
        if (!(Campaign.config[5] != 1 || delta <= 0)) return;
        smartBombs += delta;
        if (smartBombs > 255) {
            smartBombs = 0;
        }
        if (smartBombs < 0) {
            smartBombs = 0;
        }
        Scene.dirty = true;
    }

    // Fires a projectile at the player, or when homing at the nearest tracked target
    private static void fireShot(int x, int y, int spread, int speed, boolean homing, boolean alt) {
        // Jitter stays 0 unless spread is set.
        int jitterX = 0;
        int jitterY = 0;
        // A shot that is neither on screen nor homing is dropped before taking a record.
        if (!isOnScreen(x, y) && !homing) return;
        int slot;
        // Shots use the limited search, so a full table drops them.
        if ((slot = findFreeSlot(true)) == -1) return;
        clearRecord(slot);
        int targetX;
        int targetY;
        if (campaign) {
            // alt selects type 31, which deals 5 to the player in applyInteraction instead of 1.
            if (alt) {
                entities[slot] = 31;
                entities[slot + 18] = 27;
            } else {
                entities[slot] = 30;
                entities[slot + 18] = 2;
            }
            entities[slot + 25] = 2;
            entities[slot + 19] = 1;
            if (homing) {
                int bestIndex = 0;
                int bestDist = 134217728;
                // Entries of buildingEntries are groups of four: index 1 holds an x and index 3 holds an
                // entity offset. Any ring distance is at most half of 134217728, so some entry is
                // always chosen.
                for (int k = 0; k < 8; ++k) {
                    int distance = ringDistance(x, buildingEntries[(k << 2) + 1]);
                    if (distance < bestDist) {
                        bestDist = distance;
                        bestIndex = k;
                    }
                }
                int building = buildingEntries[(bestIndex << 2) + 3];
                targetX = entities[building + 1];
                targetY = entities[building + 2];
                // Homing shots are removed after 1600 ms by updateEnemyShot, even on screen.
                entities[slot + 13] = 1;
                entities[slot + 9] = 1600;
            } else {
                targetX = entities[1];
                targetY = entities[2];
            }
        } else {
            entities[slot] = 9;
            targetX = entities[1];
            targetY = entities[2];
        }
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        // Whole-unit deltas from the shot to the target, not wrapped.
        int dx = targetX - x >> 16;
        int dy = targetY - y >> 16;
        if (spread != 0) {
            // spread - random(2 * spread): with 200 this is -199..200, scaling each axis by
            // -0.99..3 below.
            jitterX = spread - MathUtil.random(spread << 1);
            jitterY = spread - MathUtil.random(spread << 1);
        }
        // Each axis is scaled by (100 + jitter) / 100 in integer steps.
        int vx = dx + dx * jitterX / 100;
        int vy = dy + dy * jitterY / 100;
        // Speed 100 gives 641985, about 9.8 units per tick, split between the axes below.
        int speedScaled = speed * 641985 / 100;
        int absX = vx >= 0 ? vx : -vx;
        int absY = vy >= 0 ? vy : -vy;
        // ratio is the horizontal share of |dx| + |dy| in 1/256ths. Example: dx 30, dy 10 gives
        // 192, so speed splits into 481488 and 160496.
        int ratio = vy == 0 ? 256 : (absX << 8) / (absY + absX);
        entities[slot + 5] = speedScaled * ratio >> 8;
        entities[slot + 6] = speedScaled * (256 - ratio) >> 8;
        if (vx < 0) {
            entities[slot + 5] = -entities[slot + 5];
        }
        if (vy < 0) {
            entities[slot + 6] = -entities[slot + 6];
        }
    }

    /**
     * Fixed-velocity type 30 shot, used by updateScripted's ring of eight.
     */
    private static void spawnShot(int x, int y, int vx, int vy) {
        int slot;
        if ((slot = findFreeSlot(true)) == -1) return;
        clearRecord(slot);
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot] = 30;
        entities[slot + 18] = 2;
        entities[slot + 25] = 2;
        entities[slot + 19] = 1;
        entities[slot + 5] = vx;
        entities[slot + 6] = vy;
    }

    /**
     * Type 2 with health 1 moving at 93087 in a random direction. It waits 800 ms and links to a
     * free type 8 if one exists.
     */
    private static void spawnLander(int slot, int x, int y) {
        if (slot == -1) return;
        clearRecord(slot);
        entities[slot] = 2;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 11] = randomSign();
        entities[slot + 5] = 93087 * entities[slot + 11];
        entities[slot + 12] = 1;
        entities[slot + 16] = -800;
        // Picks the first type 8 whose field 13 is 0.
        attachSlot(slot, 8);
        Scene.spawnEffect(34, x, y, 4194304 * (MathUtil.random(3) - 1), 0, 16, false, 0);
    }

    public static void spawnWave() {
        // Every lander in a wave starts on the 33-unit row.
        int laneY = 2162688;
        int spacing = 22369621;
        // spacing is about a sixth of the 134217728 ring. The five x values start at 11184810 and
        // step by spacing, each plus MathUtil.random(spacing / 2).
        int x = 22369621 >> 1;
        for (int n = 0; n < 5; ++n) {
            spawnLander(findFreeSlot(true), x + MathUtil.random(spacing >> 1), laneY);
            x += spacing;
        }
    }

    private static void spawnFlyer() {
        int slot = findFreeSlot(true);
        int offset = 8388608;
        byte height = Scene.imageSizes[77];
        if (slot == -1) return;
        clearRecord(slot);
        // The flyer appears ahead of the player: 64 pixels (8388608 >> 1) minus MathUtil.random(32 <<
        // 16).
        int x = entities[1] + (offset >> 1) - MathUtil.random(offset >> 2);
        // y is the player's y, 0..29 units higher, plus twice image 77's size in whole units.
        int y = entities[2] - (MathUtil.random(30) << 16) + (height << 1);
        entities[slot] = 4;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 11] = randomSign();
        // 481488 is about 7.3 units per tick, along the random facing.
        entities[slot + 5] = 481488 * entities[slot + 11];
        entities[slot + 12] = 1;
        entities[slot + 16] = -800;
        Scene.spawnEffect(38, x, y, 4194304 * (MathUtil.random(3) - 1), 0, 16, false, 0);
        Sound.playJingle();
    }

    /**
     * Type 5 bomber with random wave amplitude 256..767 and a vertical base y of 0..240 units.
     */
    private static void spawnBomber(int slot, int x, int dir) {
        int height = Scene.imageSizes[45] << 16;
        if (slot == -1) return;
        clearRecord(slot);
        int amplitude = MathUtil.random(512) + 256;
        entities[slot] = 5;
        entities[slot + 1] = x;
        // The first y is the wave offset alone. The type 5 update then uses field 21 as the base,
        // so the bomber shifts on its first move.
        entities[slot + 2] = wrapY(waveOffset(x, amplitude, 1024), height);
        entities[slot + 11] = dir;
        // 186175 is about 2.8 units per tick along dir.
        entities[slot + 5] = 186175 * entities[slot + 11];
        entities[slot + 6] = 96297 - MathUtil.random(192594);
        entities[slot + 12] = 1;
        entities[slot + 22] = amplitude;
        entities[slot + 21] = MathUtil.random(241) << 16;
        int dx = 4194304 * (MathUtil.random(3) - 1);
        Scene.spawnEffect(22, entities[slot + 1], entities[slot + 2], dx, 0, 16, false, 0);
    }

    private static void spawnSpark(int slot, int x) {
        byte heightOffset = Scene.imageSizes[107];
        if (slot == -1) {
            return;
        }

        clearRecord(slot);
        entities[slot] = 6;
        entities[slot + 1] = x;
        // Scene.imageSizes[107] narrows the random range. The whole-unit result is then shifted to
        // 16.16.
        entities[slot + 2] = MathUtil.random(241 - heightOffset) << 16;
        // Horizontal speed 40124..200619 in 16.16, with a random sign below.
        entities[slot + 5] = 40124 + MathUtil.random(160496);
        entities[slot + 6] = 40124;
        entities[slot + 16] = -800;
        if (MathUtil.random(2) == 0) {
            entities[slot + 5] = -entities[slot + 5];
        }

        if (MathUtil.random(2) == 0) {
            entities[slot + 6] = -entities[slot + 6];
        }

        // random(3) - 1 gives -1, 0 or 1, so spread is -64, 0 or +64 units (4194304 is 64 << 16).
        // spawnFormationShip and spawnChaser use the same rule.
        int spread = 4194304 * (MathUtil.random(3) - 1);

        Scene.spawnEffect(53, entities[slot + 1], entities[slot + 2], spread, 0, 16, false, 0);
    }

    /**
     * Places a type 7 in launch state 6 for 300 ms, moving in a random direction, and returns its
     * offset or -1.
     */
    private static int initEmitter(int slot, int x, int y) {
        if (slot == -1) {
            return -1;
        }
        clearRecord(slot);
        entities[slot] = 7;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        // State 6 is the launch. updateEmitter switches to chasing when field 9 reaches 0.
        entities[slot + 14] = 6;
        entities[slot + 9] = 300;
        int angle = MathUtil.random(512);
        int dirX = MathUtil.cosine(angle);
        int dirY = MathUtil.sine(angle);
        // The angle's cosine and sine are each shifted down 8 bits, multiplied by 401240, then
        // shifted down again.
        entities[slot + 5] = (401240 * (dirX >> 8)) >> 8;
        entities[slot + 6] = (401240 * (dirY >> 8)) >> 8;

        // Starts two ticks of travel ahead of x.
        entities[slot + 1] += entities[slot + 5] << 1;
        return slot;
    }

    /**
     * spawnHumanoid writes type 8, so the recount after the loop includes the new records. During the
     * loop humanoids still holds the earlier count.
     */
    public static void spawnHumanoids(int count) {

        humanoids = countSlotsOfType(8);
        int posX = MathUtil.random(2048) << 16;

        for (int i = 0; i < count; i++) {
            int slot = findFreeSlot(true);
            // Addition binds tighter than <<, so this is (height + 155) << 16. posX >> 16 indexes
            // groundHeight, so wrapPosition must keep posX inside that array's range.
            int y = Scene.groundHeight[posX >> 16] + 155 << 16;

            spawnHumanoid(slot, posX, y);
            posX = wrapPosition(posX + MathUtil.random(16777216) + 4194304);
        }

        humanoids = countSlotsOfType(8);
    }

    /**
     * Type 8 humanoid with health 10 and a random facing and slow drift.
     */
    private static void spawnHumanoid(int slot, int x, int y) {
        if (slot == -1) {
            return;
        }

        clearRecord(slot);
        entities[slot] = 8;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 11] = randomSign();
        // Field 9 starts at -800. The type 8 update changes direction only while field 9 is
        // positive.
        entities[slot + 9] = -800;
        entities[slot + 5] = 11234 * entities[slot + 11];
        entities[slot + 6] = 11234 * (MathUtil.random(3) - 1);
        entities[slot + 12] = 10;
    }

    /**
     * Spawns from the record at slot 0, reading its position (+1, +2), x speed (+5) and facing
     * (+11). Outside the campaign a type-10 record is always attempted. Otherwise currentWeapon picks
     * the pattern, and -1 or any unlisted value spawns nothing.
     */
    private static void fireWeapon() {
        if (!campaign) {
            int slot = findFreeSlot(false);

            if (slot == -1) {
                return;
            }

            clearRecord(slot);
            entities[slot] = 10;
            // The shot starts one unit below the player and 11 units to the left of its x.
            entities[slot + 2] = entities[2] + 65536;
            entities[slot + 1] = entities[1] - 720896;
            // A shot adds the spawner's x speed only when the spawner already moves the way it
            // faces. Otherwise the shot starts at the fixed speed; every case below repeats this
            // rule. In this branch a facing other than 1 or -1 leaves +5 as clearRecord left
            // it. The cases below treat anything but 1 as -1.
            if (entities[11] == 1) {
                if (entities[5] > 0) {
                    entities[slot + 5] = entities[5] + 1283970;
                } else {
                    entities[slot + 5] = 1283970;
                }
            }
            if (entities[11] == -1) {
                if (entities[5] > 0) {
                    entities[slot + 5] = -1283970;
                } else {
                    entities[slot + 5] = entities[5] - 1283970;
                }
            }
            // Lives 600 ms, 12 ticks, in the type 10 update.
            entities[slot + 9] = 600;
            entities[slot + 11] = entities[11];

            Sound.play(2);
            return;
        }

        // Each case gives its shot type, speed, health in field 12 and fields 18, 19 and 25.
        switch (currentWeapon) {
            case -1:
                return;
            case 0: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 32;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + 1283970;
                        } else {
                            entities[slot + 5] = 1283970;
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -1283970;
                        } else {
                            entities[slot + 5] = entities[5] - 1283970;
                        }
                    }
                    entities[slot + 12] = 1;
                    // Type 32 lives 600 ms and is exempt from the off-screen removal in
                    // updatePlayerShot.
                    entities[slot + 9] = 600;
                    entities[slot + 11] = entities[11];
                    entities[slot + 19] = 1;
                    entities[slot + 18] = 3;
                    entities[slot + 25] = 0;
                    Sound.play(2);
                }
            }
            break;
            case 1: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 33;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + 802481;
                        } else {
                            entities[slot + 5] = 802481;
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -802481;
                        } else {
                            entities[slot + 5] = entities[5] - 802481;
                        }
                    }
                    entities[slot + 12] = 3;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 4;
                    entities[slot + 25] = 0;
                    Sound.play(2);
                }
            }
            break;
            case 3: {
                // Five shots fan out, faster in the middle. Vertical speeds come from a matching
                // five-entry array.
                int[] speedsX = new int[]{1027176, 1155573, 1283970, 1155573, 1027176};
                int slot;
                byte shotIndex = 0;

                // Stops at the first full table. Shots already placed stay, and the sound is then
                // not played.
                while (true) {
                    if (shotIndex >= 5) {
                        Sound.play(2);
                        return;
                    }

                    if ((slot = findFreeSlot(false)) == -1) {
                        return;
                    }

                    clearRecord(slot);
                    entities[slot] = 35;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + speedsX[shotIndex];
                        } else {
                            entities[slot + 5] = speedsX[shotIndex];
                        }
                    } else if (entities[5] > 0) {
                        entities[slot + 5] = -speedsX[shotIndex];
                    } else {
                        entities[slot + 5] = entities[5] - speedsX[shotIndex];
                    }

                    entities[slot + 6] = new int[]{-205435, -102717, 0, 102717, 205435}[shotIndex];
                    entities[slot + 12] = 1;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 5;
                    entities[slot + 25] = 0;
                    shotIndex++;
                }
            }

            case 4: {
                // Three shots with the middle one twice as fast.
                int[] speedsX = new int[]{802481, 1604963, 802481};
                int slot;
                byte shotIndex = 0;

                while (true) {
                    if (shotIndex >= 3) {
                        Sound.play(2);
                        return;
                    }

                    if ((slot = findFreeSlot(false)) == -1) {
                        return;
                    }

                    clearRecord(slot);
                    entities[slot] = 37;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + speedsX[shotIndex];
                        } else {
                            entities[slot + 5] = speedsX[shotIndex];
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -speedsX[shotIndex];
                        } else {
                            entities[slot + 5] = entities[5] - speedsX[shotIndex];
                        }
                    }

                    entities[slot + 6] = new int[]{-417290, 0, 417290}[shotIndex];
                    entities[slot + 12] = 1;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 6;
                    entities[slot + 25] = 0;
                    // Field 10 keeps the shot's index as its frame.
                    entities[slot + 10] = shotIndex;

                    if (entities[11] == -1) {
                        // Facing left moves the frame into the second half of the animation.
                        entities[slot + 10] += Scene.animations[entities[slot + 18]].frameCount() >> 1;
                    }

                    shotIndex++;
                }
            }
            case 5: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    clearRecord(slot);
                    // Type 38 is a seeker. Field 13 -1 makes updateTargetSeek pick a target on its
                    // next update.
                    entities[slot] = 38;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + 802481;
                        } else {
                            entities[slot + 5] = 802481;
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -802481;
                        } else {
                            entities[slot + 5] = entities[5] - 802481;
                        }
                    }

                    entities[slot + 6] = 0;
                    entities[slot + 12] = 3;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 7;
                    entities[slot + 25] = 0;
                    entities[slot + 10] = 0;
                    if (entities[11] == -1) {
                        entities[slot + 10] += Scene.animations[entities[slot + 18]].frameCount() >> 1;
                        // Field 23 is the seeker's heading, 384 facing left and 128 facing right.
                        entities[slot + 23] = 384;
                    } else {
                        entities[slot + 23] = 128;
                    }
                    entities[slot + 13] = -1;
                }
            }
            break;
            case 6: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 39;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + 641985;
                        } else {
                            entities[slot + 5] = 641985;
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -641985;
                        } else {
                            entities[slot + 5] = entities[5] - 641985;
                        }
                    }

                    entities[slot + 6] = 0;
                    // Type 39 has health 8 and keeps a vertical speed of 0.
                    entities[slot + 12] = 8;
                    entities[slot + 18] = 8;
                    entities[slot + 25] = 0;
                }
                break;
            }
            case 7: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 40;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + 481488;
                        } else {
                            entities[slot + 5] = 481488;
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -481488;
                        } else {
                            entities[slot + 5] = entities[5] - 481488;
                        }
                    }

                    entities[slot + 6] = 0;
                    entities[slot + 11] = entities[11];
                    entities[slot + 19] = 1;
                    // Type 40 has health 5. A hit leaves a type 63 copy in applyInteraction.
                    entities[slot + 12] = 5;
                    entities[slot + 18] = 9;
                    entities[slot + 25] = 0;
                    if (entities[11] == -1) {
                        entities[slot + 10] = 1;
                    }
                }
            }
            break;
            case 8: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 41;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + 641985;
                        } else {
                            entities[slot + 5] = 641985;
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -641985;
                        } else {
                            entities[slot + 5] = entities[5] - 641985;
                        }
                    }

                    // Type 41 has health 100, so it passes through weaker targets.
                    entities[slot + 12] = 100;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 10;
                    entities[slot + 25] = 0;
                    // After 850 ms updatePlayerShot reverses it once and clears field 13.
                    entities[slot + 15] = 850;
                    entities[slot + 13] = 1;
                    Sound.play(2);
                }
            }
            break;
            // Case 10 hands off entirely to spawnShield.
            case 10: {
                spawnShield();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Places up to ten type-43 records. Field 1 gets a stepped value starting at 12201611, plus a
     * random extra under half a step, so each record has its own band. bandX advances even when
     * no slot is free, so later records keep their bands. Field 2 is random, bounded by 15794176
     * (241 << 16) minus three times sprite 43's height.
     */
    public static void spawnRings() {
        int i = 0;
        int spacing = 12201611;
        int height = Scene.spriteHeight(43) << 16;
        int bandX = spacing;

        while (true) {
            if (i >= 10) {
                return;
            }

            int y = MathUtil.random(15794176 - height * 3);
            int x = bandX + MathUtil.random(spacing >> 1);
            int slot;

            if ((slot = findFreeSlot(false)) != -1) {
                clearRecord(slot);
                entities[slot] = 43;
                entities[slot + 1] = x;
                entities[slot + 2] = y;
                entities[slot + 12] = 1;
            }

            bandX += spacing;
            i++;
        }
    }

    private static void spawnScorePopup(int parent, int points) {
        int slot;

        if ((slot = findFreeSlot(true)) == -1) {
            return;
        }
        clearRecord(slot);
        byte offsetStart = Scene.imageSizes[36];
        byte offsetEnd = Scene.imageSizes[150];

        entities[slot] = 12;
        // Field 13 holds the points shown.
        entities[slot + 13] = points;
        entities[slot + 1] = entities[parent + 1] + (offsetStart - offsetEnd >> 1);
        // Two tiles above the parent.
        entities[slot + 2] = entities[parent + 2] - (Scene.tileSize << 1 << 16);
        // Lives 1000 ms, 20 ticks.
        entities[slot + 9] = 1000;
    }

    /**
     * Type 13 marker at the given point. It uses the unlimited search.
     */
    private static void spawnMarker(int x, int y) {
        int slot;

        if ((slot = findFreeSlot(false)) == -1) {
            return;
        }
        clearRecord(slot);
        entities[slot] = 13;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 18] = 1;
        entities[slot + 25] = 0;
    }

    /**
     * Type 53 flash at the given point, also using the unlimited search.
     */
    private static void spawnFlash(int x, int y) {
        int slot;

        slot = findFreeSlot(false);
        if (slot == -1) {
            return;
        }
        clearRecord(slot);
        entities[slot] = 53;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 18] = 37;
        entities[slot + 25] = 1;
    }

    /**
     * Type 15 with health 1 moving at 320992 along direction, waiting 800 ms with an appearance
     * effect.
     */
    private static void spawnFormationShip(int x, int y, int direction) {
        int slot;
        int spread;

        if ((slot = findFreeSlot(true)) == -1) {
            return;
        }
        clearRecord(slot);
        entities[slot] = 15;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        setDirection(slot, direction);
        entities[slot + 5] = direction * 320992;
        entities[slot + 12] = 1;
        entities[slot + 10] = 0;
        entities[slot + 18] = 13;
        entities[slot + 25] = 1;
        entities[slot + 16] = -800;
        spread = 4194304 * (MathUtil.random(3) - 1);
        Scene.spawnEffect(13, entities[slot + 1], entities[slot + 2], spread, 0, 16, false, 0);
    }

    /**
     * Type 18 chaser with a wave amplitude of 128..255, linked to a free type 51 when one exists.
     */
    private static void spawnChaser(int x, int y, boolean withEffect) {
        int waveScale;
        int slot = findFreeSlot(true);
        int spriteHeight = Scene.spriteHeight(18) << 16;
        waveScale = MathUtil.random(128) + 128;

        if (slot == -1) {
            return;
        }
        clearRecord(slot);

        entities[slot] = 18;
        entities[slot + 1] = x;
        entities[slot + 22] = waveScale;
        // +21 keeps the clamped base and +22 the scale. +2 is that base plus waveOffset(x, scale,
        // 1024), wrapped against the sprite height.
        entities[slot + 21] = clampY(y, spriteHeight);
        entities[slot + 2] = wrapY(entities[slot + 21] + waveOffset(x, waveScale, 1024), spriteHeight);
        entities[slot + 11] = randomSign();

        // 93087 is about 1.4 units per tick along a random facing.
        entities[slot + 5] = 93087 * entities[slot + 11];
        entities[slot + 12] = 1;
        entities[slot + 10] = 0;
        entities[slot + 18] = 16;
        entities[slot + 25] = 1;
        attachSlot(slot, 51);
        // Chasers from the boss pass false and act at once, without the wait or effect.
        if (withEffect) {
            int spread;
            (entities[slot + 16]) = -800;
            spread = 4194304 * (MathUtil.random(3) - 1);
            Scene.spawnEffect(16, x, y, spread, 0, 16, false, 0);
        }
    }

    /**
     * Type 51 with health 10, slow drift along a random facing, and field 9 at -800.
     */
    private static void spawnCampaignHumanoid(int slot, int x, int y) {
        if (slot == -1) {
            return;
        }
        clearRecord(slot);
        entities[slot] = 51;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 11] = randomSign();
        entities[slot + 9] = -800;
        // 32099 is about 0.5 units per tick.
        entities[slot + 5] = 32099 * entities[slot + 11];

        entities[slot + 6] = 0;
        entities[slot + 12] = 10;
        entities[slot + 18] = 36;
        entities[slot + 25] = 1;
    }

    /**
     * Type 20 with health 3, a 4000 ms first timer and one spawn charge in field 13.
     */
    private static void spawnShooter(int x, int y, int direction) {
        int slot;

        if ((slot = findFreeSlot(true)) == -1) {
            return;
        }
        clearRecord(slot);
        entities[slot] = 20;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 2] = clampY(entities[slot + 2], Scene.spriteHeight(20) << 16);
        entities[slot + 13] = 1;
        entities[slot + 11] = direction;
        entities[slot + 15] = 4000;
        entities[slot + 12] = 3;
        entities[slot + 18] = 18;
        entities[slot + 25] = 1;
    }

    /**
     * A count of zero divides by zero and throws. The span 134217728 (2048 << 16) is cut
     * into equal steps, and each item lands at a random point past the start of its own step. With
     * 4 items the step is 512 << 16, so item 2 starts from 1024 units.
     */
    private static void spawnRow(int count, int type) {
        int step = 134217728 / count;
        for (int i = 0; i < count; i++) {
            int posX = step * i + MathUtil.random(step);
            // y starts 26..64 units above the top, shifted to 16.16.
            int posY = -26 - MathUtil.random(39) << 16;
            // A slight drift to smaller x, up to 80247 per tick.
            int velocityX = -MathUtil.random(80248);
            // Falls at 129988..519955, about 2..7.9 units per tick.
            int velocityY = MathUtil.randomRange(129988, 519955);

            int slot;
            if ((slot = findFreeSlot(true)) != -1) {
                clearRecord(slot);
                entities[slot] = type;
                entities[slot + 1] = posX;
                entities[slot + 2] = posY;
                entities[slot + 5] = velocityX;
                entities[slot + 6] = velocityY;
                if (MathUtil.random(2) == 0) {
                    entities[slot + 11] = -1;
                } else {
                    entities[slot + 11] = 1;
                }

                if (type == 25) {
                    entities[slot + 18] = 23;
                } else {
                    entities[slot + 18] = 24;
                }

                entities[slot + 25] = 1;
            }
        }
    }

    /**
     * Places one type 29 head and seven type 28 parts, all 512 units ahead of the player on the
     * 33-unit row. Parts that find no free record are skipped.
     */
    private static void spawnMothership() {
        int spawnX = entities[1] + 33554432;
        int spawnY = 2162688;

        // Part 0 is the head of the formation, parts 1..7 follow it
        for (int part = 0; part < 8; ++part) {
            int slot;
            if ((slot = findFreeSlot(false)) != -1) {
                clearRecord(slot);
                if (part == 0) {
                    entities[slot] = 29;
                    // Hit points come from the table by config[6] and are copied into fields 20
                    // and 12.
                    short hitpoints = bossHitpoints[Campaign.config[6]];
                    entities[slot + 20] = hitpoints;
                    entities[slot + 12] = hitpoints;
                    entities[slot + 5] = 186175;
                    entities[slot + 22] = 256;
                    entities[slot + 21] = 5242880;
                } else {
                    entities[slot] = 28;
                    // The firing part is the one named by gunComponent. For config[6] 3 the part
                    // two further on also fires.
                    if (part == gunComponent[Campaign.config[6]] || Campaign.config[6] == 3 && part == gunComponent[Campaign.config[6]] + 2) {
                        entities[slot + 15] = fireTimers[Campaign.config[6]];
                    }
                }

                entities[slot + 1] = spawnX;
                entities[slot + 2] = spawnY;
                entities[slot + 18] = 26;
                entities[slot + 25] = 2;
                // Field 10 holds the part number, which updateMothership uses to pick its offsets.
                entities[slot + 10] = part;
            }
        }
    }

    private static void spawnShield() {
        // At most one shield (type 36) exists at a time. A new one appears at record 0's position.
        if (findSlotOf(36) != -1) {
            return;
        } else {
            int slot;
            if ((slot = findFreeSlot(false)) == -1) {
                return;
            } else {
                clearRecord(slot);
                entities[slot] = 36;
                entities[slot + 2] = entities[2];
                entities[slot + 1] = entities[1];
                entities[slot + 12] = 255;
                entities[slot + 18] = 12;
                entities[slot + 25] = 2;
            }
        }
    }

    /**
     * Type 7: launches first, then weaves on a wave while keeping within 128 units of the player
     * horizontally and drifting toward its y.
     */
    private static void updateEmitter(int index) {
        int heightLimit = Scene.spriteHeight(7) << 16;
        // Wrapped horizontal gap from the player in 16.16, positive when the emitter is to the
        // right.
        int distanceX = angleDiff(entities[index + 1] >> 16, entities[1] >> 16) << 16;

        if (entities[index + 14] == 6) {
            entities[index + 1] += entities[index + 5];
            entities[index + 1] = wrapPosition(entities[index + 1]);
            entities[index + 2] += entities[index + 6];
            entities[index + 2] = wrapY(entities[index + 2], heightLimit);
            // In the launch state the timer is reduced by a fixed 50 each update.
            entities[index + 9] -= 50;
            if (entities[index + 9] <= 0) {
                entities[index + 9] = 0;
                entities[index + 14] = 0;
                entities[index + 22] = 128;
                entities[index + 21] = entities[index + 2];
                // Field 7 becomes 1024, the phase passed to waveOffset in the chasing state.
                entities[index + 7] = 1024;
                if (distanceX >= 0) {
                    entities[index + 5] = -401240;
                }

                if (distanceX < 0) {
                    entities[index + 5] = 401240;
                }
            }
        } else {
            // Past 128 units (8388608 = 128 << 16) either side, the emitter reverses. In
            // between, it keeps its heading.
            if (distanceX > 8388608) {
                entities[index + 5] = -401240;
            }

            if (distanceX < -8388608) {
                entities[index + 5] = 401240;
            }

            // The offset is taken before and after the move to spot a zero crossing.
            int oldOffset = waveOffset(entities[index + 1], entities[index + 22], entities[index + 7]);
            entities[index + 1] += entities[index + 5];
            entities[index + 1] = wrapPosition(entities[index + 1]);
            int newOffset = waveOffset(entities[index + 1], entities[index + 22], entities[index + 7]);
            entities[index + 2] = entities[index + 21] + newOffset;
            // Field 21 is the base y, and field 6 moves it.
            entities[index + 21] += entities[index + 6];
            entities[index + 2] = wrapY(entities[index + 2], heightLimit);
            entities[index + 21] = wrapY(entities[index + 21], heightLimit);
            int distanceY;
            // The vertical gap is taken the short way round. Beyond 120.5 units (7897088 >> 16)
            // its sign is flipped, so the emitter steers through the wrap instead of across the
            // whole field.
            if (((distanceY = entities[2] - entities[index + 21]) >= 0 ? distanceY : -distanceY) > 7897088) {
                distanceY = -distanceY;
            }

            // 983040 is 15 << 16. Inside that band the base stops moving vertically.
            if (distanceY < -983040) {
                entities[index + 6] = -160496;
            } else if (distanceY > 983040) {
                entities[index + 6] = 160496;
            } else {
                entities[index + 6] = 0;
            }

            // The amplitude is recalculated each time the offset crosses zero
            if (oldOffset < 0 && newOffset >= 0 || oldOffset > 0 && newOffset <= 0) {
                int absDistanceY = distanceY >= 0 ? distanceY : -distanceY;
                // |distanceY| << 10 / 4915200 (75 << 16). Example: 20 units gives 273, 5 units
                // gives 68 raised to 128, and 40 units gives 546 capped at 512.
                entities[index + 22] = (int)(((long)absDistanceY << 10) / 4915200);
                if (entities[index + 22] < 128) {
                    entities[index + 22] = 128;
                }

                if (entities[index + 22] > 512) {
                    entities[index + 22] = 512;
                }
            }
        }

        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index + 15] -= 50;
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                int dx;
                // Fires only within 128 units and while moving toward the player.
                if (((dx = entities[index + 1] - entities[1] >> 16) >= 0 ? dx : -dx) < 128 && (dx < 0 && entities[index + 5] > 0 || dx > 0 && entities[index + 5] < 0)) {
                    fireShot(entities[index + 1], entities[index + 2], 50, 200, false, false);
                    Sound.play(18);
                }
            }
        }
    }

    /**
     * Type 17 moves only while on screen, heading toward the player outside a dead zone of one
     * sprite size and slowing by 8% inside it.
     */
    private static void updateDrift(int index) {
        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            if (entities[index + 1] + (Scene.spriteWidth(17) << 16) < entities[1]) {
                entities[index + 5] = 128397;
            } else if (entities[index + 1] - (Scene.spriteWidth(17) << 16) > entities[1]) {
                entities[index + 5] = -128397;
            } else {
                // Divides before multiplying, so speeds under 100 drop to 0.
                entities[index + 5] = entities[index + 5] / 100 * 92;
            }

            if (entities[index + 2] + (Scene.spriteHeight(17) << 16) < entities[2]) {
                entities[index + 6] = 207982;
            } else if (entities[index + 2] - (Scene.spriteHeight(17) << 16) > entities[2]) {
                entities[index + 6] = -207982;
            } else {
                entities[index + 6] = entities[index + 6] / 100 * 92;
            }

            entities[index + 1] += entities[index + 5];
            entities[index + 2] += entities[index + 6];
            entities[index + 1] = wrapPosition(entities[index + 1]);
            entities[index + 2] = clampY(entities[index + 2], Scene.spriteHeight(17) << 16);
            Scene.animate(index, 0, false);
        }
    }

    /**
     * Type 18 works like the lander but carries type 51, and a carried humanoid that reaches the
     * top becomes a type 50.
     */
    private static void updateChaser(int index) {
        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index + 15] -= 50;
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                fireShot(entities[index + 1], entities[index + 2], 0, 100, false, false);
            }
        }

        int width = Scene.spriteWidth(18) << 16;
        int height = Scene.spriteHeight(18) << 16;
        int targetWidth = Scene.spriteWidth(51) << 16;
        int target = entities[index + 13];
        int targetX = entities[target + 1];
        int targetY = entities[target + 2];
        // A target of 0 means none, so a lift never starts without one.
        if (target != 0 && entities[index + 14] == 0 && entities[index + 1] + width >= targetX && entities[index + 1] < targetX + targetWidth) {
            entities[index + 14] = 4;
        }

        if (target != 0 && entities[index + 14] == 1) {
            // Rises about 1.5 units per tick (97491).
            entities[index + 2] -= 97491;
            if (entities[index + 2] <= 0) {
                int x = entities[index + 1];
                int amplitude = entities[index + 22];
                int direction = entities[index + 11];
                int slot;
                // The type 50 keeps the chaser's amplitude and facing. A full table drops it, and
                // both originals are still removed.
                if ((slot = findFreeSlot(true)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 50;
                    entities[slot + 1] = x;
                    entities[slot + 22] = amplitude;
                    entities[slot + 2] = 0;
                    // Field 21 at -amplitude with y 0 places the new record at the top.
                    entities[slot + 21] = -amplitude;
                    entities[slot + 11] = direction;
                    entities[slot + 5] = 481488 * entities[slot + 11];
                    entities[slot + 12] = 1;
                    entities[slot + 10] = 0;
                    entities[slot + 9] = 100;
                    entities[slot + 18] = 35;
                    entities[slot + 25] = 1;
                    steerEntity(slot);
                }

                entities[index] = 0;
                entities[target] = 0;
            }
        } else if (entities[index + 14] == 4) {
            // Centres the chaser over the humanoid on each descending tick.
            entities[index + 1] = targetX + (targetWidth >> 1) - (width >> 1);
            if (entities[index + 2] + height >= targetY) {
                entities[target + 14] = 1;
                entities[index + 14] = 1;
                Sound.play(7);
            }

            entities[index + 6] = 97491;
            entities[index + 2] += entities[index + 6];
        } else {
            int distanceY;
            // Base y follows the player's y, moving only when more than 15 units away.
            if ((distanceY = entities[2] - entities[index + 21]) < -983040) {
                entities[index + 6] = -48746;
            } else if (distanceY > 983040) {
                entities[index + 6] = 48745;
            } else {
                entities[index + 6] = 0;
            }

            int offset = waveOffset(entities[index + 1], entities[index + 22], 1024);
            entities[index + 21] += entities[index + 6];
            entities[index + 21] = clampY(entities[index + 21], height);
            // y is the base plus the wave offset taken before this tick's x move.
            entities[index + 2] = entities[index + 21] + offset;
            if (entities[index + 14] != 1) {
                entities[index + 1] += entities[index + 5];
            }
        }

        entities[index + 1] = wrapPosition(entities[index + 1]);
        Scene.animate(index, 0, false);
    }

    /**
     * Type 50 repeats the type 3 pattern: fire every 2000 ms on screen, steer every 100..199 ms,
     * and jitter.
     */
    private static void updateWanderer(int index) {
        int heightLimit = Scene.spriteHeight(50) << 16;
        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index + 15] -= 50;
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                fireShot(entities[index + 1], entities[index + 2], 0, 100, false, false);
                Sound.play(13);
            }
        }

        if (entities[index + 9] > 0) {
            entities[index + 9] -= 50;
            if (entities[index + 9] <= 0) {
                entities[index + 9] = 100 + MathUtil.random(100);
                steerEntity(index);
            }
        }

        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];
        // Jitter across the direction of travel
        if (entities[index + 5] != 0) {
            entities[index + 2] += 129988 * randomSign();
        } else {
            entities[index + 1] += 120372 * randomSign();
        }

        entities[index + 1] = wrapPosition(entities[index + 1]);
        entities[index + 2] = clampY(entities[index + 2], heightLimit);
        Scene.animate(index, 0, false);
    }

    /**
     * Type 51 follows the type 8 states, with ground rules of its own and turning back at the
     * base.
     */
    private static void updateCampaignHumanoid(int index) {
        int width = Scene.spriteWidth(51);
        int height = Scene.spriteHeight(51);
        int carrierHeight = Scene.spriteHeight(50) << 16;
        // Field 14 state: 1 carried by a chaser, 3 held under the player, 2 and 5 falling, and 0
        // on the ground and able to wander.
        if (entities[index + 14] == 1) {
            entities[index + 5] = 0;
            entities[index + 6] = 0;
        } else if (entities[index + 14] == 3) {
            entities[index + 5] = 0;
            entities[index + 6] = 0;
            // State 3 places the humanoid centred on screen horizontally and one screen height below
            // record 0. The check below then settles it at minY.
            entities[index + 1] = entities[1] + (Scene.heroPixelWidth - width >> 1 << 16);
            entities[index + 2] = entities[2] + (Scene.heroPixelHeight << 16);
        } else if (entities[index + 9] > 0 && entities[index + 14] == 0) {
            // Fixed 50 ms steps, like the other campaign updates.
            entities[index + 9] -= 50;
            if (entities[index + 9] <= 0) {
                entities[index + 9] = 3000 + MathUtil.random(15000);
                entities[index + 11] = randomSign();
                entities[index + 5] = 11234 * entities[index + 11];
                entities[index + 6] = 11234 * (MathUtil.random(3) - 1);
            }
        }

        // The ground height is sampled one sprite width ahead in the travel direction, wrapped, so
        // the humanoid meets a rise before overlapping it.
        int column = wrapPosition(entities[index + 1] + entities[index + 11] * (width << 16)) >> 16;
        // minY is 159 minus the sprite height plus the ground height ahead.
        int minY = Scene.groundHeight[column] + 159 - height;
        entities[index + 2] += entities[index + 6];
        if (entities[index + 14] == 1) {
            int carrier = entities[index + 13];
            // A carried humanoid hangs half the carrier's height below the carrier's y.
            entities[index + 2] = entities[carrier + 2] + (carrierHeight >> 1);
        } else {
            int y = entities[index + 2] >> 16;
            // maxY is 234 minus the height, the deepest a grounded humanoid may sit.
            int maxY = 234 - height;
            if (entities[index + 14] == 2) {
                if (y >= minY) {
                    entities[index + 2] = minY << 16;
                    entities[index + 14] = 0;
                }
            } else if (entities[index + 14] == 5) {
                if (y >= minY) {
                    // A state-5 humanoid that reaches the ground is handed to damageEntity with 999
                    // and returns before it is drawn.
                    damageEntity(index, 999, false);
                    return;
                }
            } else if (entities[index + 14] == 3) {
                if (y >= minY) {
                    entities[index + 2] = minY << 16;
                    entities[index + 14] = 0;
                }
            } else {
                // With hasBase set, a humanoid whose next x would fall inside the zone turns
                // back before moving.
                if (hasBase && isNearBase(index, true)) {
                    entities[index + 5] = -entities[index + 5];
                    entities[index + 11] = -entities[index + 11];
                }

                entities[index + 1] += entities[index + 5];
                entities[index + 1] = wrapPosition(entities[index + 1]);
                if (y < minY) {
                    entities[index + 2] = minY << 16;
                }

                if (y > maxY) {
                    entities[index + 2] = maxY << 16;
                }
            }
        }

        // Only a grounded humanoid animates, and any other state resets its frame to 0.
        if (entities[index + 14] == 0) {
            Scene.animate(index, 0, true);
        } else {
            entities[index + 10] = 0;
        }
    }

    /**
     * True when x, optionally plus this tick's speed, lies strictly within trackedHalfWidth of
     * Scene.trackedX.
     */
    private static boolean isNearBase(int index, boolean includeSpeed) {
        int x = entities[index + 1];
        if (includeSpeed) {
            x += entities[index + 5];
        }

        if (x > Scene.trackedX - Scene.trackedHalfWidth && x < Scene.trackedX + Scene.trackedHalfWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 19 counts field 9 down. Each expiry runs the state in field 14, then advances it or
     * sets a new wait.
     */
    private static void updateScripted(int index) {
        entities[index + 9] -= 50;
        if (entities[index + 9] <= 0) {
            // States 1..8 fire one shot each in a circle, state 9 relocates the entity
            switch (entities[index + 14]) {
                case 0:
                    entities[index + 14]++;
                    break;
                case 1:
                    spawnShot(entities[index + 1], entities[index + 2], 0, -649943);
                    entities[index + 14]++;
                    // Shots 1..7 come 200 ms apart. After the eighth there is a 2400 ms wait, and
                    // the relocation is followed by 1200 ms.
                    entities[index + 9] = 200;
                    break;
                case 2:
                    spawnShot(entities[index + 1], entities[index + 2], 200620, -324972);
                    entities[index + 14]++;
                    entities[index + 9] = 200;
                    break;
                case 3:
                    spawnShot(entities[index + 1], entities[index + 2], 401240, 0);
                    entities[index + 14]++;
                    entities[index + 9] = 200;
                    break;
                case 4:
                    spawnShot(entities[index + 1], entities[index + 2], 200620, 324971);
                    entities[index + 14]++;
                    entities[index + 9] = 200;
                    break;
                case 5:
                    spawnShot(entities[index + 1], entities[index + 2], 0, 649943);
                    entities[index + 14]++;
                    entities[index + 9] = 200;
                    break;
                case 6:
                    spawnShot(entities[index + 1], entities[index + 2], -200620, 324971);
                    entities[index + 14]++;
                    entities[index + 9] = 200;
                    break;
                case 7:
                    spawnShot(entities[index + 1], entities[index + 2], -401240, 0);
                    entities[index + 14]++;
                    entities[index + 9] = 200;
                    break;
                case 8:
                    spawnShot(entities[index + 1], entities[index + 2], -200620, -324972);
                    entities[index + 14]++;
                    entities[index + 9] = 2400;
                    break;
                case 9:
                    entities[index + 14] = 0;
                    // Relocation restarts at state 0, whose next expiry just moves on to state 1.
                    entities[index + 9] = 1200;
                    entities[index + 1] = MathUtil.random(134217728);
                    // The + binds before <<, so y is (6 + random(165)) << 16 in whole units. x
                    // lies below 134217728 (2048 << 16).
                    entities[index + 2] = 6 + MathUtil.random(165) << 16;
                    // The relocated record waits 800 ms, so the main loop skips it and
                    // checkCollisions ignores it as an actor.
                    entities[index + 16] = -800;
                    int speedX = 4194304 * (MathUtil.random(3) - 1);
                    Scene.spawnEffect(17, entities[index + 1], entities[index + 2], speedX, 0, 16, false, 0);
                    break;
                default:
                    break;
            }
        }

        Scene.animate(index, 0, false);
    }

    /**
     * Type 20 acts every 4000 ms. It spends its one charge or fires when on screen.
     */
    private static void updateShooter(int index) {
        entities[index + 15] -= 50;
        if (entities[index + 15] <= 0) {
            initTypeTimer(index);
            // Field 13 is a single-use charge spent on a new shooter 52 units ahead (3407872 = 52 << 16).
            // That branch does not need the shooter on screen.
            if (entities[index + 13] == 1 && MathUtil.random(4) == 0) {
                entities[index + 13] = 0;
                spawnShooter(entities[index + 1] + entities[index + 11] * 3407872, entities[index + 2] + (MathUtil.random(3) - 1) * 1703936, entities[index + 11]);
            } else if (isOnScreen(entities[index + 1], entities[index + 2])) {
                fireShot(entities[index + 1], entities[index + 2], 0, 100, false, false);
                Sound.play(18);
            }
        }

        Scene.animate(index, 0, false);
    }

    /**
     * Type 21 chain: only the leader fires, and every link rides a wave keyed to twice its x.
     */
    private static void updateBouncer(int index) {
        if (entities[index + 13] == 0 && isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index + 15] -= 50;
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                fireShot(entities[index + 1], entities[index + 2], 0, 100, false, false);
                Sound.play(18);
            }
        }

        entities[index + 1] += entities[index + 5];
        entities[index + 1] = wrapPosition(entities[index + 1]);
        // Doubling x doubles how fast the wave cycles along the ring.
        int offset = waveOffset(entities[index + 1] << 1, entities[index + 22], 1024);
        entities[index + 2] = entities[index + 21] + offset;
        Scene.animate(index, 0, false);
    }

    private static void updateHunter(int index) {
        // State -1 coasts with decaying vertical speed until timer 15 runs out. It then re-arms
        // the timer and takes a new state from random(2).
        if (entities[index + 13] == -1) {
            entities[index + 15] -= 50;
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                entities[index + 13] = MathUtil.random(2);
            }
            // Vertical speed keeps 97% per tick while coasting.
            entities[index + 6] = entities[index + 6] / 100 * 97;
        } else {
            // Aims at a point 163 units ahead of the player's facing.
            int targetX = wrapPosition(entities[1] + 10682368 * entities[11]);
            // Inside a dead zone of spriteWidth(22) pixels on either side of the target, horizontal
            // speed decays by 8% instead of being set.
            if (entities[index + 1] + (Scene.spriteWidth(22) << 16) < targetX) {
                entities[index + 5] = 481488;
            } else if (entities[index + 1] - (Scene.spriteWidth(22) << 16) > targetX) {
                entities[index + 5] = -481488;
            } else {
                entities[index + 5] = entities[index + 5] / 100 * 92;
            }
            int targetY;
            // State 0 heads for y 52 and state 1 for y 145.
            if (entities[index + 13] == 0) {
                targetY = 52 << 16;
            } else {
                targetY = 145 << 16;
            }
            if (entities[index + 2] + (Scene.spriteHeight(22) << 16) < targetY) {
                entities[index + 6] = 311973;
            } else if (entities[index + 2] - (Scene.spriteHeight(22) << 16) > targetY) {
                entities[index + 6] = -311973;
            } else {
                entities[index + 6] = entities[index + 6] / 100 * 92;
            }
            if (isOnScreen(entities[index + 1], entities[index + 2])) {
                entities[index + 15] -= 50;
                if (entities[index + 15] <= 0) {
                    // On a fire expiry there is one chance in seven of a dash toward the player
                    // instead. It lasts 2000 ms in state -1.
                    if (MathUtil.random(7) == 0) {
                        if (entities[1] < entities[index + 1]) {
                            entities[index + 5] = -353091;
                        } else {
                            entities[index + 5] = 353091;
                        }
                        if (entities[index + 2] < 7897088) {
                            entities[index + 6] = 467959;
                        } else {
                            entities[index + 6] = -467959;
                        }
                        entities[index + 15] = 2000;
                        entities[index + 13] = -1;
                    } else {
                        initTypeTimer(index);
                        // Fires from half type 16's sprite height lower.
                        fireShot(entities[index + 1], entities[index + 2] + (Scene.spriteHeight(16) << 16 >> 1), 0, 100, false, false);
                        Sound.play(18);
                    }
                }
            }
        }
        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];

        entities[index + 1] = wrapPosition(entities[index + 1]);
        entities[index + 2] = clampY(entities[index + 2], (Scene.spriteHeight(22) << 16));

        Scene.animate(index, 0, true);
    }

    /**
     * Types 25 and 26 fall until y reaches 320 units, below the field, and are then removed. They
     * are not wrapped.
     */
    private static void moveAndCull(int index) {
        if (entities[index + 2] >> 16 >= 320) {
            entities[index] = 0;
            return;
        }
        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];
        Scene.animate(index, 0, true);
    }

    /**
     * Boss parts: the firing and spawning parts run their timers on screen, the head travels, and
     * every other part is re-pinned to the head.
     */
    private static void updateMothership(int index) {
        int part;
        // part is assigned in the leftmost operand, so it is set on every call before any
        // short-circuit. The chaser test and the part == 0 branch below both read it.
        if (((part = entities[index + 10]) == gunComponent[Campaign.config[6]] || Campaign.config[6] == 3 && part == gunComponent[Campaign.config[6]] + 2) && isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index + 15] -= 50;
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                fireShot(entities[index + 1], entities[index + 2], 0, 100, false, true);
            }
        }

        // Fire and chaser spawns share timer 15, so a frame matching both tests drains it twice per
        // update.
        if ((part == spawnComponent[Campaign.config[6]] || Campaign.config[6] == 3 && part == spawnComponent[Campaign.config[6]] - 4) && isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index + 15] -= 50;
            if (entities[index + 15] <= 0) {
                entities[index + 15] = spawnTimers[Campaign.config[6]];
                spawnChaser(entities[index + 1], entities[index + 2], false);
            }
        }

        // For part 0, x advances and wraps, and y is rebuilt from field 21 plus a curve of x, so
        // field 6 has no effect.
        if (part == 0) {
            // 186175 per tick from spawnMothership, wrapped round the ring.
            entities[index + 1] += entities[index + 5];
            entities[index + 1] = wrapPosition(entities[index + 1]);
            int curve = waveOffset(entities[index + 1], entities[index + 22], 1024);

            entities[index + 2] = entities[index + 21] + curve;
            return;
        } else {
            // attach to the head found by findSlotOf(29) using the per-chapter offset table
            byte offsetByteX = Scene.attachOffsets[(Campaign.config[6] << 3 << 1) + (part << 1)];
            byte offsetByteY = Scene.attachOffsets[(Campaign.config[6] << 3 << 1) + (part << 1) + 1];
            // Offsets are signed byte pairs, 8 parts per config[6] value, doubled into
            // pixels. For example, config[6] = 2 and part = 3 read indices 38 and 39.
            int offsetX = offsetByteX << 1;
            int offsetY = offsetByteY << 1;
            // While part is nonzero the slot's own velocity is ignored and its position is rebuilt
            // from the located slot each update.
            entities[index + 1] = entities[findSlotOf(29) + 1] + (offsetX << 16);
            entities[index + 2] = entities[findSlotOf(29) + 2] + (offsetY << 16);
        }
    }

    /**
     * Enemy shots (types 30, 31) move at a fixed velocity. Homing ones expire by time, and others
     * leave when off screen.
     */
    private static void updateEnemyShot(int index) {
        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];

        // Field 13 = 1 marks a homing shot, which fireShot gives a 1600 ms life.
        if (entities[index + 13] == 1) {
            entities[index + 9] -= 50;
            if (entities[index + 9] <= 0) {
                entities[index] = 0;
                return;
            }
        } else {
            if (!isOnScreen(entities[index + 1], entities[index + 2])) {
                entities[index] = 0;
            }
        }

        Scene.animate(index, 4, false);
    }

    /**
     * Player shots move by their velocity. Most are removed off screen, then a few types get their
     * own rules.
     */
    private static void updatePlayerShot(int index) {
        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];

        // Type 32 is exempt and relies on its 600 ms lifetime.
        if (entities[index] != 32 && !isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index] = 0;
            return;
        }
        switch (entities[index]) {
            case 41: {
                // Type 41 rides along at the player's y.
                entities[index + 2] = entities[2];

                entities[index + 15] -= 50;
                if (entities[index + 15] <= 0) {
                    if (entities[index + 13] == 1) {
                        initTypeTimer(index);
                        entities[index + 13] = 0;
                        // Turns back once. Field 13 at 0 lets the player collect it.
                        entities[index + 5] *= -1;
                    }
                }
                break;
            }
            case 36: {
                entities[index + 2] = entities[2];
                entities[index + 1] = entities[1];
                entities[index + 12] = 255;

                // Type 36 exists only while currentWeapon is 10. Meanwhile it stays pinned to slot 0 with
                // field 12 at 255.
                if (currentWeapon != 10) {
                    entities[index] = 0;
                }
                break;
            }
            case 32: {
                // Counts the 600 ms from fireWeapon.
                entities[index + 9] -= 50;
                if (entities[index + 9] < 0) {

                    entities[index] = 0;
                }
                break;
            }
        }

        switch (entities[index]) {
            case 41:
            case 36:
            case 33:
            case 35: {
                Scene.animate(index, 0, false);
                break;
            }

            case 39: {
                Scene.animate(index, 3, false);
                break;
            }

            case 32: {
                Scene.animate(index, 4, true);
                break;
            }
        }
    }

    private static void updateMissile(int index) {

        // Each tick keeps 95% of the horizontal speed and adds 20% to the vertical. Example:
        // 320992 becomes 304942.
        entities[index + 5] = (1000 - 50) * entities[index + 5] / 1000;
        entities[index + 6] = (1000 + 200) * entities[index + 6] / 1000;

        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];
        if (!isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index] = 0;
            return;
        }

        // pick one of four frames from the flight angle, mirrored when moving left
        int frame = 3 - ((MathUtil.angle(entities[index + 5] >= 0 ? entities[index + 5] : -entities[index + 5], entities[index + 6]) + 16) & 511) / 32;
        if (frame < 0) {
            frame = 0;
        }
        if (frame > 3) {
            frame = 3;
        }
        entities[index + 10] = frame;
        // Frames 4..7 are used when moving left.
        if (entities[index + 5] < 0) {
            entities[index + 10] += 4;
        }

    }

    /**
     * Type 40 moves in a straight line and is removed off screen.
     */
    private static void updateMoveAndCheck(int index) {

        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];
        if (!isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index] = 0;
            return;
        }
        Scene.animate(index, 4, true);
    }

    /**
     * Field 13 counts ticks, not ms. A type 63 made with 2 lasts two updates.
     */
    private static void updateCountdown(int index) {
        entities[index + 13] -= 1;
        if (entities[index + 13] <= 0) {
            entities[index] = 0;
        }
    }

    /**
     * Type 38 seeker: it locks onto the nearest free target, turns toward it at a limited rate and
     * flies on.
     */
    private static void updateTargetSeek(int index) {
        if (entities[index + 13] == -1) {
            // pick the nearest target that no other seeker (type 38) is locked onto
            entities[index + 13] = -1;
            // With no eligible target, field 13 stays -1 and the seeker keeps its velocity.
            int bestDistance = 999999999;
            for (int i = 1; i < 160; i++) {
                int iBase = i * 26;
                if (!isCastable(entities[iBase])) continue;

                boolean locked = false;
                for (int ii = 1; ii < 160; ++ii) {
                    if (entities[ii * 26] == 38 && entities[ii * 26 + 13] == i) {
                        locked = true;
                        break;
                    }
                }

                if (locked) continue;

                // Manhattan distance between the two positions.
                int dx = entities[index + 1] - entities[iBase + 1];
                int dy = entities[index + 2] - entities[iBase + 2];
                if (dx < 0) dx = -dx;
                if (dy < 0) dy = -dy;
                // horizontal distance wraps around the world
                if (dx > 67108864) dx = 134217728 - dx;
                int distance;
                // Ties go to the later record because of <=.
                if ((distance = dx + dy) <= bestDistance) {
                    bestDistance = distance;
                    entities[index + 13] = i;
                }
            }

        } else {
            // Field 13 is a record index here, multiplied by 26. A target that died or changed
            // type sends the seeker back to searching.
            if (!isCastable(entities[entities[index + 13] * 26])) {
                entities[index + 13] = -1;
            } else {
                int targetBase = entities[index + 13] * 26;
                int selfX = entities[index + 1] >> 16;
                int selfY = entities[index + 2] >> 16;
                int targetX = entities[targetBase + 1] >> 16;
                int targetY = entities[targetBase + 2] >> 16;
                // Headings are compared modulo 512.
                int heading = MathUtil.angle(targetX - selfX, selfY - targetY);
                int turn;
                // The difference is folded into -256..256, so the seeker turns the short way.
                if ((turn = (heading & 511) - (entities[index + 23] & 511)) >= 0) {
                    if (turn > 256) turn -= 512;
                } else if (turn < -256) turn += 512;

                // turn by at most 20 units per update
                if (!(turn < 0 && -turn <= 20 || turn >= 0 && turn <= 20)) {
                    if (turn < 0) {
                        entities[index + 23] -= 20;
                        if (entities[index + 23] < 0) entities[index + 23] += 512;
                    } else {
                        entities[index + 23] += 20;
                        if (entities[index + 23] >= 512) entities[index + 23] -= 512;
                    }
                } else entities[index + 23] = heading;

                // The velocity uses the heading rotated by 384, wrapped to 0..511.
                int cos = MathUtil.cosine(entities[index + 23] + 384 & 511);
                int sin = MathUtil.sine(entities[index + 23] + 384 & 511);

                // 802481 is about 12.2 units per tick.
                entities[index + 5] = 802481 * (cos >> 8) >> 8;
                entities[index + 6] = 802481 * (sin >> 8) >> 8;
            }
        }

        entities[index + 1] += entities[index + 5];
        entities[index + 2] += entities[index + 6];

        if (!isOnScreen(entities[index + 1], entities[index + 2])) {
            entities[index] = 0;
            return;
        }

        // 16 frames, each covering 32 heading steps, centred by the +16.
        entities[index + 10] = (entities[index + 23] + 16 & 511) / 32;
    }

    /**
     * Rebuilds the table, key sequences and fixed-size arrays. Loaded tables stay null until
     * loadPhase phase 0 runs again.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("z");
        saveMarker = 0;
        entities = new int[4160];

        invulnerable = false;
        cheatCodes = new int[][]{{262144, 65536, 65536, 256}, {262144, 65536, 65536, 512}, {262144, 65536, 65536, 1024},
                {262144, 65536, 65536, 2048}, {262144, 65536, 65536, 4096}, {262144, 65536, 65536, 8192},
                {262144, 65536, 65536, 16384}, {262144, 65536, 65536, 32768}, {262144, 65536, 65536, 65536},
                {262144, 65536, 32768, 256}, {262144, 65536, 32768, 512}, {262144, 65536, 32768, 1024},
                {262144, 65536, 32768, 2048}, {262144, 65536, 16384, 128}, {262144, 65536, 16384, 256},
                {262144, 65536, 16384, 512}, {262144, 65536, 16384, 1024}, {262144, 65536, 16384, 2048},
                {262144, 65536, 16384, 4096}, {262144, 65536, 16384, 8192}, {262144, 65536, 16384, 16384},
                {262144, 65536, 16384, 32768}, {262144, 65536, 16384, 65536}, {262144, 65536, 512, 512},
                {262144, 65536, 256, 256}};
        // There is one counter for each of the 25 cheatCodes rows.
        cheatProgress = new int[25];
        pickupKinds = new int[6];
        pickupDelays = new int[6];
        slotKinds = new int[8];
        initialRepeats = new int[8];
        repeats = new int[8];
        counts = new int[8];
        periods = new int[8];
        countdowns = new int[8];
        saveData = new byte[177];
        buildingKinds = new int[8];
        buildingEntries = new int[32];
    }

    /**
     * Nulls every array, including the loaded tables, and zeroes the counters. The class needs
     * staticClinitSuperClone and then loadPhase phase 0 before it is used again.
     */
    public static void staticSuperCleaningRoutine() {
        saveMarker = 0;
        entities = null;
        invulnerable = false;
        cheatProgress = null;
        heightMap = null;
        baseOffset = 0;
        targetOffset = 0;
        tickCount = 0;
        autofire = false;
        autofireTimer = 0;
        autoFireDelays = null;
        mode = 0;
        stateTimer = 0;
        smartBombs = 0;
        smartBombTimer = 0;
        smartBombFrame = 0;
        score = 0;
        heldKeys = 0;
        wave = 0;
        landerWaves = 0;
        landerWaveTimer = 0;
        lives = 0;
        humanoids = 0;
        bonusHumanoids = 0;
        flyerTimer = 0;
        flyersSpawned = 0;
        flashTime = 0;
        bgColor = 0;
        flashDuration = 0;
        difficulty = 0;
        carryLimit = 0;
        weapon = 0;
        currentWeapon = 0;
        weaponTimer = 0;
        missiles = 0;
        humanoidsCarried = 0;
        humanoidsDelivered = 0;
        timeLimited = false;
        timeLimit = 0;
        fullTimeRequired = false;
        clearRequired = false;
        buildingsToDestroy = 0;
        buildingCount = 0;
        buildingsToKeep = 0;
        humanoidsToKeep = 0;
        hasBase = false;
        scaledHealth = 0;
        pickupKinds = null;
        pickupDelays = null;
        slotKinds = null;
        initialRepeats = null;
        repeats = null;
        counts = null;
        periods = null;
        countdowns = null;
        lastTime = 0L;
        frameDelta = 0L;
        totalTime = 0L;
        saveData = null;
        resumeGame = false;
        campaign = false;
        objective = 0;
        recordOffset = 0;
        autoRun = false;
        slowMovement = false;
        hasHumanoids = false;
        buildingKinds = null;
        bossHealth = 0;
        levelCompleted = false;
        bossHitpoints = null;
        gunComponent = null;
        fireTimers = null;
        spawnComponent = null;
        spawnTimers = null;
        mothershipStage = false;
        bossDefeated = false;
        buildingEntries = null;
    }

    public static void resetCounters() {
        tickCount = 0;
        lastTime = 0L;
    }

    /**
     * Phase 0 loads tables, phase 1 sets up or resumes a battle, and phase 3 finishes campaign
     * setup and shows screens. Any throwable sets Game.errorState to 1.
     */
    public static void loadPhase(int phase) {
        boolean loadFailed = false;
        try {
            switch (phase) {
                case 0:
                    // Campaign mode is config[5] == 2, and every later phase depends on this.
                    campaign = Campaign.config[5] == 2;
                    // The campaign-only tables below are indexed by config[6].
                    autoFireDelays = Resources.loadShorts("/autofiredelay.i16", false);
                    if (campaign) {
                        bossHitpoints = Resources.loadShorts("/mbhitpoints.i16", false);
                        gunComponent = Resources.loadBytes("/mbguncomponent.i08");
                        fireTimers = Resources.loadShorts("/mbfiretimer.i16", false);
                        spawnComponent = Resources.loadBytes("/mbspawncomponent.i08");
                        spawnTimers = Resources.loadShorts("/mbspawntimer.i16", false);
                    }
                    return;
                case 1:
                    {
                        wave = 0;
                        saveMarker = 1;
                        // Level data for config[6] and config[7], later overwritten by a
                        // successful resume.
                        bossHealth = Campaign.hitpointsFor(Campaign.config[6], Campaign.config[7]);
                        levelCompleted = Campaign.flagFor(Campaign.config[6], Campaign.config[7]);
                        // Outside the campaign the battle is built now. The campaign builds it in
                        // phase 3.
                        if (!campaign) {
                            setupBattle();
                        }
                        if (resumeGame) {
                            // A resume starts from an empty table, so only saved types come back.
                            clearEntities();
                            try {
                                saveData = null;
                                int record;
                                if ((record = Campaign.recordFor(Campaign.config[5])) != -1) {
                                    saveData = Storage.read(record);
                                }
                                boolean loaded;
                                if (saveData == null) {
                                    loaded = false;
                                } else if (saveData[0] != 0) {
                                    loaded = false;
                                } else {
                                    // Scene.beginUpdate and endUpdate bracket the restore.
                                    Scene.beginUpdate();
                                    stateTimer = 0;
                                    // Timers restart instead of being saved.
                                    autofire = Campaign.config[23] == 1;
                                    autofireTimer = autoFireDelays[0];
                                    landerWaveTimer = 30000;
                                    smartBombTimer = 0;
                                    // Bytes 1..5 and 9 mirror saveState, read as unsigned.
                                    wave = MathUtil.unsigned(saveData[1]);
                                    mode = MathUtil.unsigned(saveData[2]);
                                    landerWaves = MathUtil.unsigned(saveData[3]);
                                    lives = MathUtil.unsigned(saveData[4]);
                                    smartBombs = MathUtil.unsigned(saveData[5]);
                                    flyersSpawned = MathUtil.unsigned(saveData[9]);
                                    flyerTimer = getSpawnDelay();
                                    humanoids = countSlotsOfType(8);
                                    // baseOffset is restored before Scene.restore runs.
                                    baseOffset = targetOffset;
                                    Scene.restore();
                                    // Score is read from the same three bytes saveState writes.
                                    score = Campaign.readNumber(saveData, 6, 3);
                                    // Level and objective are restored before the records.
                                    Campaign.config[6] = MathUtil.unsigned(saveData[10]);
                                    Campaign.config[7] = MathUtil.unsigned(saveData[11]);
                                    objective = MathUtil.unsigned(saveData[12]);
                                    bossHealth = MathUtil.unsigned(saveData[13]);
                                    levelCompleted = MathUtil.unsigned(saveData[14]) != 0;
                                    saveMarker = MathUtil.unsigned(saveData[15]);
                                    bossDefeated = MathUtil.unsigned(saveData[16]) != 0;
                                    // one saved type byte per slot follows the header
                                    for (int i = 0; i < 160; i++) {
                                        int slot;
                                        clearRecord(slot = i * 26);
                                        // Each record gets back only its type, and layoutLevel
                                        // then places it again.
                                        entities[slot] = saveData[i + 17];
                                    }
                                    // layoutLevel positions the restored types and sets mode 0.
                                    layoutLevel();
                                    // No humanoid left means no flicker to run.
                                    if ((humanoids = countSlotsOfType(8)) == 0) {
                                        flashTime = -1;
                                    }
                                    setMode(mode);
                                    Scene.endUpdate();
                                    loaded = true;
                                }
                                // A missing record or a nonzero byte 0 counts as a failed load.
                                loadFailed = !loaded;
                            } catch (Exception exception) {
                                loadFailed = true;
                            }
                        }
                        // A successful resume skips the erase below.
                        if (resumeGame && !loadFailed) {
                            break;
                        }
                        // Reached when starting fresh or when the resume failed. Either way the
                        // stored record is erased and objective restarts at 0; a failed resume
                        // builds a new battle and save buffer in place of the cleared ones.
                        if (resumeGame) {
                            saveData = new byte[177];
                            if (!campaign) {
                                setupBattle();
                            }
                        }
                        int record;
                        if ((record = Campaign.recordFor(Campaign.config[5])) != -1) {
                            Storage.erase(record);
                        }
                        objective = 0;
                        return;
                    }
                // Phase 3 builds the campaign battle from objective (or the mothership stage),
                // then shows screens 6 and 1.
                case 3:
                    Scene.redraw = true;
                    if (campaign) {
                        setupBattle();
                    }
                    Game.showScreen(6);
                    Game.showScreen(1);
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            Game.errorState = 1;
        } catch (OutOfMemoryError error) {
            Game.errorState = 1;
        } catch (Error error) {
            Game.errorState = 1;
        }
    }

    /**
     * Zeroes all 4160 ints, so every record becomes empty.
     */
    private static void clearEntities() {
        for (int i = 0; i < 4160; i++) {
            entities[i] = 0;
        }
    }

    /**
     * Zeroes the 26 ints of one record. Spawners call it before writing their fields.
     */
    private static void clearRecord(int slot) {
        for (int i = 0; i < 26; i++) {
            entities[slot + i] = 0;
        }
    }

    /**
     * Clears the type of each matching record from record 1 on, so the player is never removed.
     */
    private static void removeType(int type) {
        for (int i = 1; i < 160; i++) {
            int slot = i * 26;
            if (entities[slot] == type) {
                entities[slot] = 0;
            }
        }
    }

    /**
     * Outside the campaign it starts a new wave game. In the campaign it loads the current
     * objective or, after bossDefeated, the mothership stage.
     */
    private static void setupBattle() {
        Scene.clear();
        if (!campaign) {
            resetBattle();
            score = 0;
            lives = 2;
            // Outside the campaign, smartBombs is 3 unless config[5] is 3. Mode 1 overrides both values
            // with 5.
            if (Campaign.config[5] != 3) {
                smartBombs = 3;
            } else {
                smartBombs = 0;
            }
            if (Campaign.config[5] == 1) {
                lives = 5;
                smartBombs = 5;
            }
            return;
        }
        // bossDefeated skips straight to objective 2 and the boss.
        if (bossDefeated) {
            objective = 2;
            loadObjective(2);
            startMothership();
            return;
        }
        loadObjective(objective);
    }

    /**
     * Clears all state and rebuilds the stage. Outside the campaign, and not in mission mode, it
     * also spawns humanoids, landers, bombers and sparks for the current wave.
     */
    public static void resetBattle() {
        mode = 0;
        stateTimer = 0;
        totalTime = 0L;
        autofire = Campaign.config[23] == 1;
        autofireTimer = autoFireDelays[0];
        // Clearing first leaves layoutLevel only the player to place.
        clearEntities();
        // Ends in mode 0 through setMode.
        layoutLevel();
        Scene.clear();
        if (!campaign) {
            if (Campaign.config[5] != 3) {
                Scene.beginUpdate();
                Scene.endUpdate();
                // Three more lander waves come after the first one below.
                landerWaves = 3;
                landerWaveTimer = 30000;
                flyersSpawned = 0;
                flyerTimer = getSpawnDelay();
                // Wave 0 and every fifth wave spawn 10. Other waves reuse humanoids.
                if (wave % 5 == 0) {
                    spawnHumanoids(10);
                } else {
                    spawnHumanoids(humanoids);
                }
                // Without humanoids the stage starts with the flicker off, and scatterEntities
                // moves what exists off screen.
                if (humanoids == 0) {
                    flashTime = -1;
                    scatterEntities();
                } else {
                    flashTime = 0;
                }
                // The first wave of five landers.
                spawnWave();
                if (wave != 0) {
                    int extraCount;
                    // Wave 1 gets no extra bombers, wave 2 one, and later waves two.
                    if (wave == 1) {
                        extraCount = 0;
                    } else if (wave == 2) {
                        extraCount = 1;
                    } else {
                        extraCount = 2;
                    }
                    // 134217728 is 2048 << 16. Bombers sit three widths of type 5 apart, with
                    // each x wrapped.
                    int bomberX = 134217728;
                    int spacing = Scene.spriteWidth(5) << 16;
                    int type = randomSign();
                    // Three bombers share one row when wave is not 0.
                    for (int i = 0; i < 3; i++) {
                        spawnBomber(findFreeSlot(true), bomberX, type);
                        bomberX = wrapPosition(bomberX + spacing * 3);
                    }
                    // The extras start 1024 << 16 past the last bomber.
                    int extraX = wrapPosition(bomberX + 67108864);
                    int extraType = randomSign();
                    for (int i = 0; i < extraCount; i++) {
                        spawnBomber(findFreeSlot(true), extraX, extraType);
                        extraX = wrapPosition(extraX + spacing * 3);
                    }
                }
                int decorationCount;
                // Type 6 count: 0 on wave 0, 1 on wave 1, and 4 from wave 2.
                if (wave == 0) {
                    decorationCount = 0;
                } else if (wave == 1) {
                    decorationCount = 1;
                } else {
                    decorationCount = 4;
                }
                int decorationX = MathUtil.random(134217728);
                for (int i = 0; i < decorationCount; i++) {
                    spawnSpark(findFreeSlot(true), decorationX);
                    decorationX += 2097152 + MathUtil.random(2097152);
                }
                Scene.beginUpdate();
                Scene.endUpdate();
                return;
            }
        } else {
            // Difficulties 0 and 1 give 3 lives and difficulty 2 gives 4. Any other value leaves
            // carryLimit unchanged.
            switch (difficulty) {
                case 0:
                    carryLimit = 3;
                    break;
                case 1:
                    carryLimit = 3;
                    break;
                case 2:
                    carryLimit = 4;
                    break;
                default:
                    break;
            }
            // Held and banked humanoids restart at 0 on each campaign reset.
            humanoidsCarried = 0;
            humanoidsDelivered = 0;
            mothershipStage = false;
            setMode(0);
        }
    }

    /**
     * Rebuilds the campaign battle and fills it from one 102-value record of objectives.i16:
     * health, missiles, movement flags, start x, weapon, pickups, buildings, humanoids, time and
     * clear rules, and eight wave slots.
     */
    public static void loadObjective(int objectiveIndex) {
        hasHumanoids = false;
        // resetBattle clears the table first, so the records placed below are the only ones.
        resetBattle();
        objective = objectiveIndex;
        // Loaded again on every call.
        short[] objectives = Resources.loadShorts("/objectives.i16", false);

        // each objective record holds 102 values
        recordOffset = objective + 3 * Campaign.config[7] + 15 * Campaign.config[6];
        // Example: objective 1, config[7] 2 and config[6] 1 give (1 + 6 + 15) * 102 = 2244.
        // Combinations map to distinct records only while objective stays below 3 and config[7]
        // below 5.
        recordOffset *= 102;

        // Field 12 of slot 0 keeps the unscaled value. Only scaledHealth gets the difficulty
        // factor below.
        scaledHealth = entities[12] = objectives[recordOffset];

        switch (difficulty) {
            case 1:
                scaledHealth = scaledHealth * 900 / 1000;
                break;
            case 2:
                scaledHealth = scaledHealth * 1100 / 1000;
                break;
            default:
                break;
        }

        // Field 1 is the missile count.
        missiles = objectives[recordOffset + 1];
        if (objectives[recordOffset + 2] == 1) {
            autoRun = true;
        } else {
            autoRun = false;
        }

        if (objectives[recordOffset + 3] == 1) {
            slowMovement = true;
        } else {
            slowMovement = false;
        }

        // 1342177 is about 20.48 units in 16.16, so 100 record units span the 2048-unit ring.
        entities[1] = 1342177 * objectives[recordOffset + 4];
        // Both the base weapon and the current one start from field 5.
        weapon = currentWeapon = objectives[recordOffset + 5];

        for (int i = 0; i < 6; i++) {
            pickupKinds[i] = objectives[recordOffset + ((i << 1) + 6)];
            // Delays are stored in seconds.
            pickupDelays[i] = objectives[recordOffset + ((i << 1) + 7)] * 1000;
        }

        // Record fields 18 to 49 hold eight 4-value entries: row, column, health and x. A row of 0
        // marks an empty entry.
        for (int i = 0; i < 8; i++) {
            int entry = recordOffset + ((i << 2) + 18);
            if (objectives[entry] != 0) {
                short row = objectives[entry];
                short column = objectives[entry + 1];
                short health = objectives[entry + 2];
                short targetX = objectives[entry + 3];
                int slot;
                int spawned;
                if ((slot = findFreeSlot(false)) == -1) {
                    spawned = -1;
                } else {
                    clearRecord(slot);
                    // With row 1 and columns 0 to 2, kind is 0 to 2, so types 44 to 46 are the
                    // ones counted into buildingCount below.
                    int kind = (row - 1) * 3 + column;
                    entities[slot] = kind + 44;
                    // Field 18 is kind + 28 for each building.
                    entities[slot + 18] = kind + 28;
                    entities[slot + 25] = 1;
                    entities[slot + 20] = health;
                    entities[slot + 12] = health;
                    // The same x scale as the player's start.
                    entities[slot + 1] = targetX * 1342177;
                    // 13828096 is 211 << 16, the row of every building.
                    entities[slot + 2] = 13828096;
                    spawned = slot;
                }
                // buildingEntries keeps four ints per entry: row, 16.16 x, 16.16 y and the slot used, or
                // -1 when no slot was free.
                buildingEntries[(i << 2) + 3] = spawned;
                buildingEntries[i << 2] = objectives[entry];
                buildingEntries[(i << 2) + 1] = 1342177 * objectives[entry + 3];
                buildingEntries[(i << 2) + 2] = 13828096;
                buildingKinds[i] = objectives[entry] * 3 + objectives[entry + 1];
            } else {
                buildingEntries[i << 2] = 0;
                buildingKinds[i] = 0;
            }
        }

        // Goals are read after the buildings exist, so buildingCount matches what was placed.
        buildingsToDestroy = objectives[recordOffset + 50];
        buildingCount = countSlotsOfType(44) + countSlotsOfType(45) + countSlotsOfType(46);
        buildingsToKeep = objectives[recordOffset + 51];
        humanoidsToKeep = 0;
        hasBase = false;

        // Record fields 52 to 58 describe the humanoids. Field 56 equal to 1 also places a
        // type-52 object at field 58's x.
        if (objectives[recordOffset + 52] > 0) {
            if (objectives[recordOffset + 56] == 1) {
                short baseX = objectives[recordOffset + 58];
                int slot;
                if ((slot = findFreeSlot(false)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 52;
                    entities[slot + 18] = 34;
                    entities[slot + 25] = 1;
                    entities[slot + 1] = baseX * 1342177;
                    // 12451840 is 190 << 16.
                    entities[slot + 2] = 12451840;
                    // The base becomes Scene's tracked record, which isNearBase tests against.
                    Scene.trackedSlot = slot;
                    Scene.trackedX = entities[slot + 1];
                    Scene.trackedHalfWidth = Scene.spriteWidth(52) >> 1 << 16;
                }
                hasBase = true;
            }

            hasHumanoids = true;
            short humanoidCount = objectives[recordOffset + 52];
            short center = objectives[recordOffset + 54];
            short spread = objectives[recordOffset + 55];

            if (humanoidCount > 0) {
                // Humanoids are spread evenly over the span centred on center, and each one is
                // jittered by up to half a step. Example: spread 10 and 5 humanoids give a step of
                // 2684354.
                int width = spread * 1342177;
                int dx = width / humanoidCount;
                int humanoidX = center * 1342177 - (width >> 1);

                for (int i = 0; i < humanoidCount; i++) {
                    int slot = findFreeSlot(false);
                    int x = wrapPosition(humanoidX + MathUtil.random(dx >> 1));
                    int column = x >> 16;
                    // Each humanoid is placed on the ground at (ground + 155) << 16.
                    spawnCampaignHumanoid(slot, x, (Scene.groundHeight[column] + 155) << 16);

                    if (isNearBase(slot, false)) {
                        // Humanoids landing near the base are moved right by twice the type-52
                        // width plus jitter.
                        entities[slot + 1] += (Scene.spriteWidth(52) << 16 << 1) + MathUtil.random(dx >> 1);
                    }

                    humanoidX = wrapPosition(humanoidX + dx);
                }

                // Counts type 8, while these campaign humanoids are type 51.
                humanoids = countSlotsOfType(8);
            }
            // Read only when humanoids are placed, otherwise left at 0.
            humanoidsToKeep = objectives[recordOffset + 53];
        }

        // A negative record value means no time limit. Otherwise the value is scaled by 1000.
        if ((timeLimit = objectives[recordOffset + 59] * 1000) < 0) {
            timeLimited = false;
        } else {
            timeLimited = true;
        }

        if (objectives[recordOffset + 60] == 1) {
            fullTimeRequired = true;
        } else {
            fullTimeRequired = false;
        }

        if (objectives[recordOffset + 61] == 1) {
            clearRequired = true;
        } else {
            clearRequired = false;
        }

        // Record fields 62 to 101 hold eight 5-value entries: kind, repeats, count, start flag and
        // period. This fills the 102-value record.
        for (int i = 0; i < 8; i++) {
            slotKinds[i] = objectives[recordOffset + (i * 5 + 62)];
            initialRepeats[i] = objectives[recordOffset + (i * 5 + 63)];
            repeats[i] = initialRepeats[i];
            counts[i] = objectives[recordOffset + (i * 5 + 64)];
            periods[i] = objectives[recordOffset + (i * 5 + 66)] * 1000;
            if (objectives[recordOffset + (i * 5 + 65)] == 1) {
                // Start flag 1 makes the slot spawn on the first campaign tick.
                countdowns[i] = 0;
            } else {
                countdowns[i] = periods[i];
            }
        }

        // Refreshes Campaign once the record is applied.
        Campaign.refresh();
        // Status 1 reports the objective start, skipped for the boss stage.
        if (!bossDefeated) {
            Campaign.record(objective, 1);
        }
    }
}
