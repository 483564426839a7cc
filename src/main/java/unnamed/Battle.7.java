package unnamed;

import multime.MultiME;

final class Battle {
    public static int activeCount;
    // 160 entity slots of 26 ints each; slot index * 26 is the base offset
    public static int[] entities;
    private static boolean paused;
    private static int[][] spawnParams;
    private static int[] spawnCounters;
    public static short[] layoutData;
    public static int score;
    private static int scoreDisplay;
    public static int lives;
    private static boolean bossActive;
    private static int bossTimer;
    private static short[] bossPattern;
    public static int level;
    public static int wave;
    public static int playerX;
    public static int playerY;
    public static int playerSpeed;
    public static int playerState;
    public static int playerTimer;
    public static int shield;
    private static int shieldTimer;
    private static int fireTimer;
    public static int weapon;
    private static int weaponTimer;
    public static int bombs;
    private static int bombTimer;
    private static int scrollSpeed;
    public static int scrollOffset;
    public static int cameraX;
    private static int cameraShake;
    public static int kills;
    public static int hits;
    public static int combo;
    private static int phase;
    private static int phaseTimer;
    public static int bonus;
    public static int multiplier;
    public static int humansLeft;
    public static boolean gameOver;
    public static int gameOverTimer;
    private static boolean warpActive;
    private static boolean smartBombUsed;
    private static int warpTimer;
    private static int flashTimer;
    private static int flashColor;
    public static int highScore;
    public static boolean newHighScore;
    private static int messageTimer;
    public static int[] digits;
    private static int[] digitOffsets;
    public static int[] radarX;
    private static int[] radarY;
    private static int[] radarType;
    private static int[] radarColor;
    private static int[] starX;
    private static int[] starY;
    public static long startTime;
    public static long lastTime;
    public static long elapsedTime;
    private static byte[] saveBuffer;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static int difficulty;
    private static int menuIndex;
    private static boolean menuOpen;
    private static boolean confirmOpen;
    public static boolean demoMode;
    public static int[] enemyQuota;
    public static int enemiesLeft;
    public static boolean levelComplete;
    private static short[] turretSpeeds;
    private static byte[] fireFrames;
    private static short[] turretDelays;
    private static byte[] trailFrames;
    private static short[] trailDelays;
    public static boolean hudVisible;
    public static boolean radarVisible;
    private static int[] particlePool;

    private static void updateHunter(int t) {
        int si = t;
        // State -1 coasts with decaying vertical speed until timer 15 runs out. It then re-arms
        // the timer and takes a new state from randomInt(2).
        if (entities[t + 13] == -1) {
            entities[t + 15] = (int) (entities[t + 15] - 50L);
            if (entities[si + 15] <= 0) {
                initTypeTimer(si);
                entities[t + 13] = MathUtil.randomInt(2);
            }
            // Dividing before multiplying keeps 97% of the speed per update but truncates to a
            // multiple of 97, so any magnitude below 100 becomes 0.
            entities[t + 6] = entities[t + 6] / 100 * 97;
        } else {
            // The target is slot 0's x plus 163 pixels (10682368 = 163 << 16) times slot 0's field
            // 11, wrapped.
            int targetX = wrapPosition(entities[1] + 10682368 * entities[11]);
            // Inside a dead zone of jitterX(22) pixels on either side of the target, horizontal
            // speed decays by 8% instead of being set.
            if (entities[t + 1] + (Renderer.jitterX(22) << 16) < targetX) {
                entities[t + 5] = 481488;
            } else if (entities[t + 1] - (Renderer.jitterX(22) << 16) > targetX) {
                entities[t + 5] = -481488;
            } else {
                entities[t + 5] = entities[t + 5] / 100 * 92;
            }
            int targetY;
            // State 0 holds at y = 52 px; any other state holds at 145 px.
            if (entities[t + 13] == 0) {
                targetY = 52 << 16;
            } else {
                targetY = 145 << 16;
            }
            if (entities[t + 2] + (Renderer.jitterY(22) << 16) < targetY) {
                entities[t + 6] = 311973;
            } else if (entities[t + 2] - (Renderer.jitterY(22) << 16) > targetY) {
                entities[t + 6] = -311973;
            } else {
                entities[t + 6] = entities[t + 6] / 100 * 92;
            }
            if (isOnScreen(entities[t + 1], entities[t + 2])) {
                entities[t + 15] = (int) (entities[t + 15] - 50L);
                if (entities[t + 15] <= 0) {
                    // One time in seven the unit breaks off instead of firing. It heads toward
                    // slot 0 horizontally and toward y = 120.5 px (7897088) vertically. It then
                    // stays in state -1 for 2000, i.e. 40 updates at 50 each.
                    if (MathUtil.randomInt(7) == 0) {
                        if (entities[1] < entities[t + 1]) {
                            entities[t + 5] = -353091;
                        } else {
                            entities[t + 5] = 353091;
                        }
                        if (entities[t + 2] < 7897088) {
                            entities[t + 6] = 467959;
                        } else {
                            entities[t + 6] = -467959;
                        }
                        entities[t + 15] = 2000;
                        entities[t + 13] = -1;
                    } else {
                        initTypeTimer(si);
                        spawnUnitAt(entities[t + 1], entities[t + 2] + (Renderer.jitterY(16) << 16 >> 1), 0, 100, false, false);
                        Hud.playSound(18);
                    }
                }
            }
        }
        entities[t + 1] += entities[t + 5];
        entities[t + 2] += entities[t + 6];

        // x wraps around the world, while y is only bounded.
        entities[t + 1] = wrapPosition(entities[t + 1]);
        entities[t + 2] = clampX(entities[t + 2], (Renderer.jitterY(22) << 16));

        Renderer.animate(t, 0, true);
    }

    private static void moveAndCull(int t) {
        // The test uses the position from before this update's move, so the entity is freed one
        // update after it passes y = 320 px.
        if (entities[t + 2] >> 16 >= 320) {
            entities[t] = 0;
            return;
        }
        entities[t + 1] += entities[t + 5];
        entities[t + 2] += entities[t + 6];
        Renderer.animate(t, 0, true);
    }

    private static void updateTrackBound(int t) {
        int dir;
        // dir is assigned in the leftmost operand, so it is set on every call before any
        // short-circuit. The trail test and the dir == 0 branch below both read it.
        if (((dir = entities[t + 10]) == fireFrames[Level.settings[6]] || Level.settings[6] == 3 && dir == fireFrames[Level.settings[6]] + 2) && isOnScreen(entities[t + 1], entities[t + 2])) {
            entities[t + 15] = (int) (entities[t + 15] - 50L);
            if (entities[t + 15] <= 0) {
                initTypeTimer(t);
                spawnUnitAt(entities[t + 1], entities[t + 2], 0, 100, false, true);
            }
        }

        // Fire and trail share timer 15, so a frame matching both tests drains it twice per
        // update.
        if ((dir == trailFrames[Level.settings[6]] || Level.settings[6] == 3 && dir == trailFrames[Level.settings[6]] - 4) && isOnScreen(entities[t + 1], entities[t + 2])) {
            entities[t + 15] = (int) (entities[t + 15] - 50L);
            if (entities[t + 15] <= 0) {
                entities[t + 15] = trailDelays[Level.settings[6]];
                spawnTrail(entities[t + 1], entities[t + 2], false);
            }
        }

        // With dir 0, x advances and wraps, and y is rebuilt from field 21 plus a curve of x, so
        // field 6 has no effect.
        if (dir == 0) {
            entities[t + 1] += entities[t + 5];
            entities[t + 1] = wrapPosition(entities[t + 1]);
            int curve = scaleCoord(entities[t + 1], entities[t + 22], 1024);

            entities[t + 2] = entities[t + 21] + curve;
            return;
        } else {
            // attach to the entity found by findSlotOf(29) using the per-level offset table
            byte offsetByteX = Renderer.attachOffsets[(Level.settings[6] << 3 << 1) + (dir << 1)];
            byte offsetByteY = Renderer.attachOffsets[(Level.settings[6] << 3 << 1) + (dir << 1) + 1];
            // Offsets are signed byte pairs, 8 directions per settings[6] value, doubled into
            // pixels. For example, settings[6] = 2 and dir = 3 read indices 38 and 39.
            int offsetX = offsetByteX << 1;
            int offsetY = offsetByteY << 1;
            // While dir is nonzero the slot's own velocity is ignored and its position is rebuilt
            // from the located slot each update.
            entities[t + 1] = entities[findSlotOf(29) + 1] + (offsetX << 16);
            entities[t + 2] = entities[findSlotOf(29) + 2] + (offsetY << 16);
        }
    }

    private static void updateTimedEntity(int t) {
        int si = t;
        entities[t + 1] += entities[t + 5];
        entities[t + 2] += entities[t + 6];

        if (entities[t + 13] == 1) {
            entities[t + 9] = (int) (entities[t + 9] - 50L);
            // State 1 lives by timer 9 and returns before animating; other states are freed once
            // off screen.
            if (entities[t + 9] <= 0) {
                entities[si] = 0;
                return;
            }
        } else {
            if (!isOnScreen(entities[t + 1], entities[t + 2])) {
                entities[si] = 0;
            }
        }

        Renderer.animate(t, 4, false);
    }

    private static void updateSwitchState(int t) {
        entities[t + 1] += entities[t + 5];
        entities[t + 2] += entities[t + 6];

        // Type 32 is exempt from the off-screen cull and lives only by timer 9.
        if (entities[t] != 32 && isOnScreen(entities[t + 1], entities[t + 2]) != true) {
            entities[t] = 0;
            return;
        }
        switch (entities[t]) {
            case 41: {
                entities[t + 2] = entities[2];

                entities[t + 15] = (int) (entities[t + 15] - 50L);
                if (entities[t + 15] <= 0) {
                    // Only state 1 flips the horizontal velocity, and it then drops to state 0, so
                    // the flip happens once.
                    if (entities[t + 13] == 1) {
                        initTypeTimer(t);
                        entities[t + 13] = 0;
                        entities[t + 5] *= -1;
                    }
                }
                break;
            }
            case 36: {
                entities[t + 2] = entities[2];
                entities[t + 1] = entities[1];
                entities[t + 12] = 255;

                // Type 36 exists only while phase is 10. Meanwhile it stays pinned to slot 0 with
                // field 12 at 255.
                if (phase == 10) {
                } else {
                    entities[t] = 0;
                }
                break;
            }
            case 32: {
                entities[t + 9] = (int) (entities[t + 9] - 50L);
                // This timer frees on < 0 rather than <= 0, so a value reaching exactly 0 survives
                // one more update.
                if (entities[t + 9] < 0) {

                    entities[t] = 0;
                }
                break;
            }
        }

        // The type is read again, so slots freed by the switch above are not animated.
        switch (entities[t]) {
            case 41:
            case 36:
            case 33:
            case 35: {
                Renderer.animate(t, 0, false);
                break;
            }

            case 39: {
                Renderer.animate(t, 3, false);
                break;
            }

            case 32: {
                Renderer.animate(t, 4, true);
                break;
            }
        }
    }

    private static void updateSteering(int t) {

        // Each update vx keeps 95% and vy grows by 20%; for example, vy 100000 becomes 120000,
        // then 144000.
        entities[t + 5] = (1000 - 50) * entities[t + 5] / 1000;
        entities[t + 6] = (1000 + 200) * entities[t + 6] / 1000;

        entities[t + 1] += entities[t + 5];
        entities[t + 2] += entities[t + 6];
        if (isOnScreen(entities[t + 1], entities[t + 2]) != true) {
            entities[t] = 0;
            return;
        }

        // pick one of four frames from the flight angle, mirrored when moving left
        int frame = 3 - ((MathUtil.angle(entities[t + 5] >= 0 ? entities[t + 5] : -entities[t + 5], entities[t + 6]) + 16) & 511) / 32;
        // The angle runs on a 512-unit circle. Adding 16 rounds to a 32-unit step, and 3 minus the
        // step is clamped to 0..3. For example, angle 40 gives 56 / 32 = 1, so frame 2. Leftward
        // motion then adds 4, giving frames 4..7.
        int clampedLow;
        if (frame <= 0) {
            clampedLow = 0;
        } else {
            clampedLow = frame;
        }
        int clamped;
        if (3 <= clampedLow) {
            clamped = 3;
        } else {
            clamped = clampedLow;
        }
        entities[t + 10] = clamped;
        if (entities[t + 5] < 0) {
            entities[t + 10] += 4;
        }

    }

    private static void updateMoveAndCheck(int t) {
        int slot = t;

        entities[t + 1] += entities[t + 5];
        entities[t + 2] += entities[t + 6];
        if (isOnScreen(entities[t + 1], entities[t + 2]) != true) {
            entities[slot] = 0;
            return;
        }
        Renderer.animate(t, 4, true);
    }

    private static void updateCountdown(int t) {
        // This timer counts down by 1 per update, not 50 like the others, and frees the slot at 0.
        entities[t + 13] = (int) (entities[t + 13] - 1L);
        if (entities[t + 13] <= 0) {
            entities[t] = 0;
        }
    }

    private static void updateTargetSeek(int t) {
        int base = t;
        if (entities[base + 13] == -1) {
            // pick the nearest target that no other seeker (type 38) is locked onto
            entities[base + 13] = -1;
            int bestDistance = 999999999;
            // The scan starts at 1, so slot 0 is never chosen. If no candidate qualifies, field 13
            // stays -1 and the scan repeats on the next update.
            for (int i = 1; i < 160; i++) {
                int iBase = i * 26;
                if (!isCastable(entities[iBase])) continue;

                int target = i;
                boolean locked = false;
                for (int ii = 1; ii < 160; ++ii) {
                    if (entities[ii * 26] == 38 && entities[ii * 26 + 13] == target) {
                        locked = true;
                        break;
                    }
                }

                if (locked) continue;

                int dx = entities[base + 1] - entities[iBase + 1];
                int dy = entities[base + 2] - entities[iBase + 2];
                if (dx < 0) dx = -dx;
                if (dy < 0) dy = -dy;
                // horizontal distance wraps around the world
                if (dx > 67108864) dx = 134217728 - dx;
                int distance;
                // Because the test is <=, the higher slot wins on equal distance. The stored value
                // is the slot index, not its base offset.
                if ((distance = dx + dy) <= bestDistance) {
                    bestDistance = distance;
                    entities[base + 13] = i * 26 / 26;
                }
            }

        } else {
            // A lost target only clears the lock. Velocity is left unchanged, so the seeker keeps
            // drifting this update.
            if (!isCastable(entities[entities[base + 13] * 26])) {
                entities[base + 13] = -1;
            } else {
                int targetBase = entities[base + 13] * 26;
                int selfX = entities[base + 1] >> 16;
                int selfY = entities[base + 2] >> 16;
                int targetX = entities[targetBase + 1] >> 16;
                int targetY = entities[targetBase + 2] >> 16;
                // y is passed as selfY - targetY, so the angle counts y upward.
                int heading = MathUtil.angle(targetX - selfX, selfY - targetY);
                int turn;
                // The difference is brought into -256..256 on the 512-unit circle so the turn goes
                // the short way. For example, heading 500 against a current 10 gives 490, then
                // -22.
                if ((turn = (heading & 511) - (entities[base + 23] & 511)) >= 0) {
                    if (turn > 256) turn -= 512;
                } else if (turn < -256) turn += 512;

                // turn by at most 20 units per update
                if (!(turn < 0 && -turn <= 20 || turn >= 0 && turn <= 20)) {
                    if (turn < 0) {
                        entities[base + 23] -= 20;
                        if (entities[base + 23] < 0) entities[base + 23] += 512;
                    } else {
                        entities[base + 23] += 20;
                        if (entities[base + 23] >= 512) entities[base + 23] -= 512;
                    }
                } else entities[base + 23] = heading;

                int cos = MathUtil.cosine(entities[base + 23] + 384 & 511);
                int sin = MathUtil.sine(entities[base + 23] + 384 & 511);

                entities[base + 5] = 802481 * (cos >> 8) >> 8;
                entities[base + 6] = 802481 * (sin >> 8) >> 8;
            }
        }

        entities[base + 1] += entities[base + 5];
        entities[base + 2] += entities[base + 6];

        if (isOnScreen(entities[base + 1], entities[base + 2]) != true) {
            entities[base] = 0;
            return;
        }

        // This rounds the heading to the nearest of 16 frames, each 32 units wide.
        entities[base + 10] = (entities[base + 23] + 16 & 511) / 32;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("z");
        activeCount = 0;
        // Each slot's field 0 is its type, and type 0 marks the slot free.
        entities = new int[4160];

        paused = false;
        spawnParams = new int[][]{{262144, 65536, 65536, 256}, {262144, 65536, 65536, 512}, {262144, 65536, 65536, 1024},
                {262144, 65536, 65536, 2048}, {262144, 65536, 65536, 4096}, {262144, 65536, 65536, 8192},
                {262144, 65536, 65536, 16384}, {262144, 65536, 65536, 32768}, {262144, 65536, 65536, 65536},
                {262144, 65536, 32768, 256}, {262144, 65536, 32768, 512}, {262144, 65536, 32768, 1024},
                {262144, 65536, 32768, 2048}, {262144, 65536, 16384, 128}, {262144, 65536, 16384, 256},
                {262144, 65536, 16384, 512}, {262144, 65536, 16384, 1024}, {262144, 65536, 16384, 2048},
                {262144, 65536, 16384, 4096}, {262144, 65536, 16384, 8192}, {262144, 65536, 16384, 16384},
                {262144, 65536, 16384, 32768}, {262144, 65536, 16384, 65536}, {262144, 65536, 512, 512},
                {262144, 65536, 256, 256}};
        // There is one counter for each of the 25 spawnParams rows.
        spawnCounters = new int[25];
        digits = new int[6];
        digitOffsets = new int[6];
        radarX = new int[8];
        radarY = new int[8];
        radarType = new int[8];
        radarColor = new int[8];
        starX = new int[8];
        starY = new int[8];
        saveBuffer = new byte[177];
        enemyQuota = new int[8];
        particlePool = new int[32];
    }

    /**
     * Every array is dropped here, so no update may run until staticClinitSuperClone allocates
     * them again.
     */
    public static void staticSuperCleaningRoutine() {
        activeCount = 0;
        entities = null;
        paused = false;
        spawnCounters = null;
        layoutData = null;
        score = 0;
        scoreDisplay = 0;
        lives = 0;
        bossActive = false;
        bossTimer = 0;
        bossPattern = null;
        level = 0;
        wave = 0;
        playerX = 0;
        playerY = 0;
        playerSpeed = 0;
        playerState = 0;
        playerTimer = 0;
        shield = 0;
        shieldTimer = 0;
        fireTimer = 0;
        weapon = 0;
        weaponTimer = 0;
        bombs = 0;
        bombTimer = 0;
        scrollSpeed = 0;
        scrollOffset = 0;
        cameraX = 0;
        cameraShake = 0;
        kills = 0;
        hits = 0;
        combo = 0;
        phase = 0;
        phaseTimer = 0;
        bonus = 0;
        multiplier = 0;
        humansLeft = 0;
        gameOver = false;
        gameOverTimer = 0;
        warpActive = false;
        smartBombUsed = false;
        warpTimer = 0;
        flashTimer = 0;
        flashColor = 0;
        highScore = 0;
        newHighScore = false;
        messageTimer = 0;
        digits = null;
        digitOffsets = null;
        radarX = null;
        radarY = null;
        radarType = null;
        radarColor = null;
        starX = null;
        starY = null;
        startTime = 0L;
        lastTime = 0L;
        elapsedTime = 0L;
        saveBuffer = null;
        soundOn = false;
        vibrationOn = false;
        difficulty = 0;
        menuIndex = 0;
        menuOpen = false;
        confirmOpen = false;
        demoMode = false;
        enemyQuota = null;
        enemiesLeft = 0;
        levelComplete = false;
        turretSpeeds = null;
        fireFrames = null;
        turretDelays = null;
        trailFrames = null;
        trailDelays = null;
        hudVisible = false;
        radarVisible = false;
        particlePool = null;
    }
}
