package unnamed;

import multime.MultiME;

/**
 * Static game state. Entity slots are 26 ints each, with the type in field 0 and 16.16 positions
 * in fields 1 and 2.
 */
final class z {
    public static int activeCount;
    // 160 slots of 26 ints each; slot values are 16.16 fixed point where positions are stored
    public static int[] entities;
    private static boolean paused;
    private static int[][] codes;
    private static int[] codeProgress;
    public static short[] tableData;
    public static int position;
    private static int savedPosition;
    public static int counter;
    private static boolean settingEnabled;
    private static int autoFireDelay;
    private static short[] autoFireDelays;
    public static int stage;
    public static int stageProgress;
    public static int ammo2;
    public static int tickCount;
    public static int displayValue;
    public static int baseCounter;
    public static int auxCounter;
    public static int wave;
    private static int lives;
    private static int respawnDelay;
    public static int fireRate;
    private static int enemyCount;
    public static int extraCounter;
    private static int spawnPosition;
    private static int bonusLevel;
    public static int targetIndex;
    public static int offset;
    private static int spareCounter;
    public static int difficulty;
    public static int startLives;
    public static int effectTimer;
    private static int effectTimerInit;
    private static int spareTimer;
    public static int cooldown;
    public static int kills;
    public static int losses;
    public static boolean soundOn;
    public static int bossHealth;
    private static boolean dirty2;
    private static boolean flagC;
    private static int goalA;
    private static int available;
    private static int goalB;
    public static int yByRecord;
    public static boolean bonusRequired;
    private static int currentRecord;
    public static int[] levelValues;
    private static int[] eventDelays;
    public static int[] slotKinds;
    private static int[] slotDelays;
    private static int[] repeats;
    private static int[] counts;
    private static int[] periods;
    private static int[] countdowns;
    public static long totalTime;
    public static long startTime;
    public static long stageTime;
    private static byte[] headerData;
    public static boolean resumeGame;
    public static boolean active;
    public static int objective;
    private static int recordOffset;
    private static boolean bonusEnabled;
    private static boolean flagF;
    public static boolean dirty;
    public static int[] paletteIndex;
    public static int mbHitpoints;
    public static boolean fullscreen2;
    private static short[] baseSprites;
    private static byte[] gunComponent;
    private static short[] fireTimers;
    private static byte[] imageData;
    private static short[] resetTimers;
    public static boolean objectiveDone;
    public static boolean bossDefeated;
    private static int[] bitBuffer;

    static {
        MultiME.classLoaded("z");
        activeCount = 0;
        entities = new int[4160];
        paused = false;
        codes = new int[][]{{262144, 65536, 65536, 256}, {262144, 65536, 65536, 512}, {262144, 65536, 65536, 1024},
                {262144, 65536, 65536, 2048}, {262144, 65536, 65536, 4096}, {262144, 65536, 65536, 8192},
                {262144, 65536, 65536, 16384}, {262144, 65536, 65536, 32768}, {262144, 65536, 65536, 65536},
                {262144, 65536, 32768, 256}, {262144, 65536, 32768, 512}, {262144, 65536, 32768, 1024},
                {262144, 65536, 32768, 2048}, {262144, 65536, 16384, 128}, {262144, 65536, 16384, 256},
                {262144, 65536, 16384, 512}, {262144, 65536, 16384, 1024}, {262144, 65536, 16384, 2048},
                {262144, 65536, 16384, 4096}, {262144, 65536, 16384, 8192}, {262144, 65536, 16384, 16384},
                {262144, 65536, 16384, 32768}, {262144, 65536, 16384, 65536}, {262144, 65536, 512, 512},
                {262144, 65536, 256, 256}};
        codeProgress = new int[25];
        levelValues = new int[6];
        eventDelays = new int[6];
        slotKinds = new int[8];
        slotDelays = new int[8];
        repeats = new int[8];
        counts = new int[8];
        periods = new int[8];
        countdowns = new int[8];
        headerData = new byte[177];
        paletteIndex = new int[8];
        bitBuffer = new int[32];
    }

    public static void resetCounters() {
        counter = 0;
        totalTime = 0L;
    }

    public static void loadPhase(int phase) {
        boolean loadFailed = false;
        try {
            switch (phase) {
                case 0:
                    active = Level.data1[5] == 2;
                    // Phase 0 must run before the others. resetBattle reads autoFireDelays[0].
                    autoFireDelays = Resources.loadShorts("/autofiredelay.i16", false);
                    if (active) {
                        baseSprites = Resources.loadShorts("/mbhitpoints.i16", false);
                        gunComponent = Resources.loadBytes("/mbguncomponent.i08");
                        fireTimers = Resources.loadShorts("/mbfiretimer.i16", false);
                        imageData = Resources.loadBytes("/mbspawncomponent.i08");
                        resetTimers = Resources.loadShorts("/mbspawntimer.i16", false);
                    }
                    return;
                case 1:
                    {
                        wave = 0;
                        activeCount = 1;
                        mbHitpoints = Level.hitpointsFor(Level.data1[6], Level.data1[7]);
                        fullscreen2 = Level.flagFor(Level.data1[6], Level.data1[7]);
                        if (!active) {
                            setupBattle();
                        }
                        if (resumeGame) {
                            clearEntities();
                            try {
                                headerData = null;
                                int record;
                                if ((record = Level.recordFor(Level.data1[5])) != -1) {
                                    headerData = Storage.read(record);
                                }
                                boolean loaded;
                                if (headerData == null) {
                                    loaded = false;
                                } else if (headerData[0] != 0) {
                                    loaded = false;
                                } else {
                                    World.beginUpdate();
                                    stageProgress = 0;
                                    settingEnabled = Level.data1[23] == 1;
                                    autoFireDelay = autoFireDelays[0];
                                    respawnDelay = 30000;
                                    tickCount = 0;
                                    wave = MathUtil.unsigned(headerData[1]);
                                    stage = MathUtil.unsigned(headerData[2]);
                                    lives = MathUtil.unsigned(headerData[3]);
                                    fireRate = MathUtil.unsigned(headerData[4]);
                                    ammo2 = MathUtil.unsigned(headerData[5]);
                                    bonusLevel = MathUtil.unsigned(headerData[9]);
                                    spawnPosition = pickSpawnPosition();
                                    enemyCount = countSlotsOfType(8);
                                    // position is restored before World.restore runs.
                                    position = savedPosition;
                                    World.restore();
                                    // Reads 3 bytes starting at offset 6.
                                    baseCounter = Level.readNumber(headerData, 6, 3);
                                    Level.data1[6] = MathUtil.unsigned(headerData[10]);
                                    Level.data1[7] = MathUtil.unsigned(headerData[11]);
                                    objective = MathUtil.unsigned(headerData[12]);
                                    mbHitpoints = MathUtil.unsigned(headerData[13]);
                                    fullscreen2 = MathUtil.unsigned(headerData[14]) != 0;
                                    activeCount = MathUtil.unsigned(headerData[15]);
                                    bossDefeated = MathUtil.unsigned(headerData[16]) != 0;
                                    // one saved type byte per slot follows the header
                                    for (int i = 0; i < 160; i++) {
                                        int slot;
                                        layoutRecord(slot = i * 26);
                                        entities[slot] = headerData[i + 17];
                                    }
                                    setupPlayer();
                                    if ((enemyCount = countSlotsOfType(8)) == 0) {
                                        targetIndex = -1;
                                    }
                                    startStage(stage);
                                    World.endUpdate();
                                    loaded = true;
                                }
                                // A missing or rejected record, or any exception during loading,
                                // counts as a failed resume.
                                loadFailed = !loaded;
                            } catch (Exception exception) {
                                loadFailed = true;
                            }
                        }
                        if (resumeGame && !loadFailed) {
                            break;
                        }
                        // Reached when starting fresh or when the resume failed. Either way the
                        // stored record is erased and objective restarts at 0.
                        int record;
                        if ((record = Level.recordFor(Level.data1[5])) != -1) {
                            Storage.erase(record);
                        }
                        objective = 0;
                        return;
                    }
                case 3:
                    World.redraw = true;
                    if (active) {
                        setupBattle();
                    }
                    Engine.setState(6);
                    // State 6 is set first and then state 1, in this order.
                    Engine.setState(1);
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception exception) {
            Engine.errorState = 1;
            return;
        } catch (OutOfMemoryError error) {
            Engine.errorState = 1;
            return;
        } catch (Error error) {
            Engine.errorState = 1;
            return;
        }
    }

    private static void clearEntities() {
        for (int i = 0; i < 4160; i++) {
            entities[i] = 0;
        }
    }

    private static void layoutRecord(int slot) {
        for (int i = 0; i < 26; i++) {
            entities[slot + i] = 0;
        }
    }

    /**
     * Starts at slot 1, so slot 0 is never cleared by type.
     */
    private static void removeType(int type) {
        for (int i = 1; i < 160; i++) {
            int slot = i * 26;
            if (entities[slot] == type) {
                entities[slot] = 0;
            }
        }
    }

    private static void setupBattle() {
        Engine.clearEffects();
        if (!active) {
            resetBattle();
            baseCounter = 0;
            fireRate = 2;
            // Outside active mode, ammo2 is 3 unless data1[5] is 3. Mode 1 overrides both values
            // with 5.
            if (Level.data1[5] != 3) {
                ammo2 = 3;
            } else {
                ammo2 = 0;
            }
            if (Level.data1[5] == 1) {
                fireRate = 5;
                ammo2 = 5;
            }
            return;
        }
        // A defeated boss always sends play to objective 2 and its final stage.
        if (bossDefeated) {
            objective = 2;
            loadObjective(2);
            startFinalStage();
            return;
        }
        loadObjective(objective);
    }

    public static void resetBattle() {
        stage = 0;
        stageProgress = 0;
        stageTime = 0L;
        settingEnabled = Level.data1[23] == 1;
        autoFireDelay = autoFireDelays[0];
        clearEntities();
        setupPlayer();
        Engine.resetEffects();
        if (!active) {
            if (Level.data1[5] != 3) {
                World.beginUpdate();
                World.endUpdate();
                lives = 3;
                respawnDelay = 30000;
                bonusLevel = 0;
                spawnPosition = pickSpawnPosition();
                // Wave 0 and every fifth wave spawn 10. Other waves reuse enemyCount.
                if (wave % 5 == 0) {
                    spawnWave(10);
                } else {
                    spawnWave(enemyCount);
                }
                if (enemyCount == 0) {
                    targetIndex = -1;
                    handleNoEnemies();
                } else {
                    targetIndex = 0;
                }
                populate();
                if (wave != 0) {
                    int extraCount;
                    // Wave 1 gets no extra structures, wave 2 one, and later waves two.
                    if (wave == 1) {
                        extraCount = 0;
                    } else if (wave == 2) {
                        extraCount = 1;
                    } else {
                        extraCount = 2;
                    }
                    // 134217728 is 2048 << 16. Structures sit three widths of type 5 apart, with
                    // each x wrapped.
                    int structureX = 134217728;
                    int spacing = World.widthOf(5) << 16;
                    int type = pickStructureType();
                    for (int i = 0; i < 3; i++) {
                        spawnStructure(findFreeSlot(true), structureX, type);
                        structureX = wrapPosition(structureX + spacing * 3);
                    }
                    // The extras start 1024 << 16 past the last structure.
                    int extraX = wrapPosition(structureX + 67108864);
                    int extraType = pickStructureType();
                    for (int i = 0; i < extraCount; i++) {
                        spawnStructure(findFreeSlot(true), extraX, extraType);
                        extraX = wrapPosition(extraX + spacing * 3);
                    }
                }
                int decorationCount;
                if (wave == 0) {
                    decorationCount = 0;
                } else if (wave == 1) {
                    decorationCount = 1;
                } else {
                    decorationCount = 4;
                }
                // Decorations start at a random x below 2048 << 16. Each next one is 32 << 16 plus
                // MathUtil.random(32 << 16) further on.
                int decorationX = MathUtil.random(134217728);
                for (int i = 0; i < decorationCount; i++) {
                    spawnDecoration(findFreeSlot(true), decorationX);
                    decorationX += 2097152 + MathUtil.random(2097152);
                }
                World.beginUpdate();
                World.endUpdate();
                return;
            }
        } else {
            // Difficulties 0 and 1 give 3 lives and difficulty 2 gives 4. Any other value leaves
            // startLives unchanged.
            switch (difficulty) {
                case 0:
                    startLives = 3;
                    break;
                case 1:
                    startLives = 3;
                    break;
                case 2:
                    startLives = 4;
                    break;
                default:
                    break;
            }
            kills = 0;
            losses = 0;
            objectiveDone = false;
            startStage(0);
        }
    }

    public static void loadObjective(int objectiveIndex) {
        dirty = false;
        // resetBattle clears every slot, so every spawn below starts from an empty table. It also
        // restarts stage 0 before objective is set.
        resetBattle();
        objective = objectiveIndex;
        short[] objectives = Resources.loadShorts("/objectives.i16", false);

        // each objective record holds 102 values
        recordOffset = objective + 3 * Level.data1[7] + 15 * Level.data1[6];
        // Example: objective 1, data1[7] 2 and data1[6] 1 give (1 + 6 + 15) * 102 = 2244.
        // Combinations map to distinct records only while objective stays below 3 and data1[7]
        // below 5.
        recordOffset *= 102;

        // Field 12 of slot 0 keeps the unscaled value. Only currentRecord gets the difficulty
        // factor below.
        currentRecord = entities[12] = objectives[recordOffset];

        switch (difficulty) {
            case 1:
                // Multiplying before dividing keeps precision, and the result truncates. Example:
                // 250 becomes 225 here and 275 at difficulty 2.
                currentRecord = currentRecord * 900 / 1000;
                break;
            case 2:
                currentRecord = currentRecord * 1100 / 1000;
                break;
            default:
                break;
        }

        cooldown = objectives[recordOffset + 1];
        if (objectives[recordOffset + 2] == 1) {
            bonusEnabled = true;
        } else {
            bonusEnabled = false;
        }

        if (objectives[recordOffset + 3] == 1) {
            flagF = true;
        } else {
            flagF = false;
        }

        // Scales the record value by 1342177 into 16.16. Example: 10 gives 13421770, a little
        // under 205 << 16.
        entities[1] = 1342177 * objectives[recordOffset + 4];
        effectTimer = effectTimerInit = objectives[recordOffset + 5];

        for (int i = 0; i < 6; i++) {
            levelValues[i] = objectives[recordOffset + ((i << 1) + 6)];
            eventDelays[i] = objectives[recordOffset + ((i << 1) + 7)] * 1000;
        }

        // Record fields 18 to 49 hold eight 4-value entries: row, column, energy and x. A row of 0
        // marks an empty entry.
        for (int i = 0; i < 8; i++) {
            int entry = recordOffset + ((i << 2) + 18);
            if (objectives[entry] != 0) {
                short row = objectives[entry];
                short column = objectives[entry + 1];
                short energy = objectives[entry + 2];
                short targetX = objectives[entry + 3];
                int slot;
                int spawned;
                if ((slot = findFreeSlot(false)) == -1) {
                    spawned = -1;
                } else {
                    layoutRecord(slot);
                    // With row 1 and columns 0 to 2, kind is 0 to 2, so types 44 to 46 are the
                    // ones counted into available below.
                    int kind = (row - 1) * 3 + column;
                    entities[slot] = kind + 44;
                    entities[slot + 18] = kind + 28;
                    entities[slot + 25] = 1;
                    entities[slot + 20] = energy;
                    entities[slot + 12] = energy;
                    entities[slot + 1] = targetX * 1342177;
                    // 13828096 is 211 << 16, so every spawned entry starts at the same y.
                    entities[slot + 2] = 13828096;
                    spawned = slot;
                }
                // bitBuffer keeps four ints per entry: row, 16.16 x, 16.16 y and the slot used, or
                // -1 when no slot was free.
                bitBuffer[(i << 2) + 3] = spawned;
                bitBuffer[i << 2] = objectives[entry];
                bitBuffer[(i << 2) + 1] = 1342177 * objectives[entry + 3];
                bitBuffer[(i << 2) + 2] = 13828096;
                // Uses row * 3 + column, which equals kind + 3.
                paletteIndex[i] = objectives[entry] * 3 + objectives[entry + 1];
            } else {
                bitBuffer[i << 2] = 0;
                paletteIndex[i] = 0;
            }
        }

        goalA = objectives[recordOffset + 50];
        available = countSlotsOfType(44) + countSlotsOfType(45) + countSlotsOfType(46);
        goalB = objectives[recordOffset + 51];
        yByRecord = 0;
        bonusRequired = false;

        // Record fields 52 to 58 describe the dust group. Field 56 equal to 1 also places a
        // type-52 object at field 58's x.
        if (objectives[recordOffset + 52] > 0) {
            if (objectives[recordOffset + 56] == 1) {
                short bonusX = objectives[recordOffset + 58];
                int slot;
                if ((slot = findFreeSlot(false)) != -1) {
                    layoutRecord(slot);
                    entities[slot] = 52;
                    entities[slot + 18] = 34;
                    entities[slot + 25] = 1;
                    entities[slot + 1] = bonusX * 1342177;
                    entities[slot + 2] = 12451840;
                    World.trackedSlot = slot;
                    World.trackedX = entities[slot + 1];
                    // Shifts right first and then into 16.16. Example: a width of 40 gives 20 <<
                    // 16 = 1310720.
                    World.trackedHalfWidth = World.widthOf(52) >> 1 << 16;
                }
                bonusRequired = true;
            }

            dirty = true;
            short dustCount = objectives[recordOffset + 52];
            short center = objectives[recordOffset + 54];
            short spread = objectives[recordOffset + 55];

            if (dustCount > 0) {
                // Dust is spread evenly over the span centred on center, and each piece is
                // jittered by up to half a step. Example: spread 10 and 5 pieces give a step of
                // 2684354.
                int width = spread * 1342177;
                int dx = width / dustCount;
                int dustX = center * 1342177 - (width >> 1);

                for (int i = 0; i < dustCount; i++) {
                    int slot = findFreeSlot(false);
                    int x = wrapPosition(dustX + MathUtil.random(dx >> 1));
                    int column = x >> 16;
                    // The column index is the integer part of the wrapped 16.16 x.
                    spawnDust(slot, x, (World.groundHeights[column] + 155) << 16);

                    if (isNearTarget(slot, false)) {
                        // Pieces landing near the target are moved right by twice the type-52
                        // width plus jitter.
                        entities[slot + 1] += (World.widthOf(52) << 16 << 1) + MathUtil.random(dx >> 1);
                    }

                    dustX = wrapPosition(dustX + dx);
                }

                enemyCount = countSlotsOfType(8);
            }
            yByRecord = objectives[recordOffset + 53];
        }

        // A negative record value turns sound off. Otherwise the value is scaled by 1000.
        if ((bossHealth = objectives[recordOffset + 59] * 1000) < 0) {
            soundOn = false;
        } else {
            soundOn = true;
        }

        if (objectives[recordOffset + 60] == 1) {
            dirty2 = true;
        } else {
            dirty2 = false;
        }

        if (objectives[recordOffset + 61] == 1) {
            flagC = true;
        } else {
            flagC = false;
        }

        // Record fields 62 to 101 hold eight 5-value entries: kind, delay, count, start flag and
        // period. This fills the 102-value record.
        for (int i = 0; i < 8; i++) {
            slotKinds[i] = objectives[recordOffset + (i * 5 + 62)];
            slotDelays[i] = objectives[recordOffset + (i * 5 + 63)];
            repeats[i] = slotDelays[i];
            counts[i] = objectives[recordOffset + (i * 5 + 64)];
            periods[i] = objectives[recordOffset + (i * 5 + 66)] * 1000;
            if (objectives[recordOffset + (i * 5 + 65)] == 1) {
                // A start flag of 1 begins the countdown at 0. Any other value begins it at the
                // full period.
                countdowns[i] = 0;
            } else {
                countdowns[i] = periods[i];
            }
        }

        refreshObjectives();
        // The strike is recorded only while the boss is still undefeated.
        if (!bossDefeated) {
            Level.strike(objective, 1);
        }
    }
}
