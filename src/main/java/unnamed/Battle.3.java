package unnamed;

/**
 * All state is static and shared. An entity is addressed by its record's base offset (slot * 26),
 * not by its slot number. Field 0 holds the type, and 0 marks a free record. Fields 1 and 2 hold x
 * and y in 16.16 fixed point.
 */
final class Battle {
    public static int activeCount;
    // Entity table: 160 records of 26 ints each.
    public static int[] entities;
    private static boolean paused;
    private static int[][] codes;
    private static int[] codeProgress;
    public static short[] heightMap;
    public static int baseOffset;
    private static int startOffset;
    public static int timer;
    private static boolean active2;
    public static int dead;
    public static int delay2;
    public static int energy;
    public static int bonus;
    public static int animFrame;
    public static int colorPhase;
    private static int bombs;
    private static int enemyCount;
    public static int ammo2;
    public static int energy2;
    public static int bgColor;
    private static int flashDuration;
    public static int count;
    private static int cooldownStart;
    private static int cooldown;
    public static int kills;
    public static boolean soundOn;
    public static boolean bonusRequired;
    public static int[] levelValues;
    public static long lastTime;
    public static long frameDelta;
    public static long totalTime;
    private static byte[] headerData;
    public static boolean active;
    public static int difficulty2;
    private static boolean bonusEnabled;
    private static boolean flagF;
    public static int[] paletteIndex;
    private static short[] fireTimers;
    public static boolean autoPlay;
    public static boolean bossDefeated;

    /**
     * Returns 0 when there is no record id for settings[5], when the record can't be read, or when
     * its first byte is nonzero. Otherwise it returns byte 15 as 0..255.
     */
    public static int readHeaderValue() {
        headerData = null;
        int headerSlot;
        if((headerSlot = Game.recordIdFor(Game.settings[5])) != -1) {
            headerData = Storage.readRecord(headerSlot);
        }
        if(headerData == null) {
            return 0;
        }
        if(headerData[0] != 0) {
            return 0;
        }
        return Maths.toUnsigned(headerData[15]);
    }

    /**
     * Runs spawnWave once per pending bomb, leaving bombs at 0. It then re-places every spawn-type
     * record off screen.
     */
    private static void scatterEntities() {
        int limit = Scene.spriteHeight(2) << 16;
        while(bombs > 0) {
            spawnWave();
            bombs--;
        }
        // Slot 0 is skipped. Type 2 is turned into type 3 before the spawn-type test, so those
        // records are re-placed as type 3.
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] == 2) {
                entities[base] = 3;
            }
            if(isSpawnType(entities[base])) {
                // Retries until the point is off screen. x spans 0..2047 units (134217728 = 2048
                // << 16), and y spans 0..240 units before clamping.
                do {
                    entities[base + 1] = Maths.rand(134217728);
                    entities[base + 2] = clampX(Maths.rand(15794176), limit);
                } while(isOnScreen(entities[base + 1], entities[base + 2]));
            }
        }
    }

    /**
     * Clears the scene and the player-linked slots, then places each type in its own pass. It ends
     * in mode 0.
     */
    private static void layoutLevel() {
        int runningX = 0;
        Scene.clear();
        releaseSlotsOf(9);
        releaseSlotsOf(11);
        releaseSlotsOf(4);
        setShield(1);
        baseOffset = startOffset;
        entities[0] = 1;
        entities[2] = 0;
        entities[2] = 7864320;
        if(active) {
            entities[18] = 0;
            entities[25] = 2;
        }
        Scene.buildTerrain();
        int shellX = Maths.rand(134217728);
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] != 8) {
                continue;
            }
            // Addition binds tighter than the shift, so the y is (terrain + 155) << 16.
            spawnShell(base, shellX, Scene.terrain[(shellX >> 16)] + 155 << 16);
            // Consecutive shells sit 64..319 units apart, wrapped.
            shellX = wrapPosition(shellX + Maths.rand(16777216) + 4194304);
        }
        int rowY = 2162688;
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            int type;
            if((type = entities[base]) != 2 && type != 3) {
                continue;
            }
            // Each creep is 204.8..409.6 units past the previous one (13421772 is 0.2 << 26). The
            // x is cumulative and is not wrapped here.
            int spawnX = runningX + (Maths.rand(13421772) + 13421772);
            spawnCreep(base, spawnX, rowY);
            runningX = spawnX;
        }
        int sparkX = Maths.rand(134217728);
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] != 6) {
                continue;
            }
            spawnSpark(base, sparkX);
            // Sparks sit 32..63 units apart and are not wrapped here.
            sparkX += 2097152 + Maths.rand(2097152);
        }
        int countFive = countSlotsOfType(5);
        // The budget is at least 3, or the number of type-5 records if that is larger.
        int bombBudget = 3;
        if(3 < countFive) {
            bombBudget = countFive;
        }
        int bombX = 134217728;
        int bombStep = Scene.spriteWidth(5) << 16;
        int dir = randomSign();
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] != 5) {
                continue;
            }
            // The pre-decrement reaches zero only once, on the budget-th bomb. That bomb and all
            // after it move to a new row with a new direction. With fewer than three bombs the
            // branch never runs, so they all share one row.
            if(bombBudget > 0 && --bombBudget <= 0) {
                // Precedence gives (bombX + 2048 units) >> 1, the midpoint between bombX and 2048
                // units.
                bombX = wrapPosition(bombX + 134217728 >> 1);
                dir = randomSign();
            }
            spawnBomb(base, bombX, dir);
            bombX = wrapPosition(bombX + bombStep * 3);
        }
        int sevenLeft = countSlotsOfType(7);
        while(sevenLeft > 0) {
            int batch;
            // Each batch is 4..6, capped at the remaining count. Every pass removes at least one,
            // so the loop ends.
            if((batch = 4 + Maths.rand(3)) > sevenLeft) {
                batch = sevenLeft;
            }
            sevenLeft -= batch;
            int emitX = wrapPosition(Maths.rand(134217728));
            int emitY = Maths.rand(15794176);
            for(int slot = 1; slot < 160; slot++) {
                int base = slot * 26;
                if(entities[base] != 7) {
                    continue;
                }
                initEmitter(base, emitX, emitY);
            }
        }
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            if(entities[base] == 0) {
                continue;
            }
            int col = entities[base + 1] >> 16;
            int dist;
            // A live record whose column lies within four view widths of viewX is pushed 128 units
            // (8388608 = 128 << 16) and wrapped. This happens once, with no recheck.
            if(((dist = angleDiff(Scene.viewX, col)) >= 0 ? dist : -dist) < Scene.viewWidth << 2) {
                entities[base + 1] += 8388608;
                entities[base + 1] = wrapPosition(entities[base + 1]);
            }
        }
        // This pass includes slot 0. A spawn type with no sprite listed gets -1 and emits no
        // particle.
        for(int slot = 0; slot < 160; slot++) {
            int base = slot * 26;
            if(isSpawnType(entities[base])) {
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
                    Scene.spawnParticle(sprite, px, py, -4194304, 0, 16, false, 0);
                }
            }
        }
        // The mode is set only after the whole layout is done.
        setMode(0);
    }

    /**
     * slot is a base offset. Types not listed keep their current field 15.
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
                entities[slot + 15] = 500 + Maths.rand(500);
                return;
            }
            case 5: {
                entities[slot + 15] = Maths.rand(2000);
                return;
            }
            case 7: {
                entities[slot + 15] = 800 + Maths.rand(800);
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
                // settings[6] must be a valid index into fireTimers.
                entities[slot + 15] = fireTimers[Game.settings[6]];
                return;
            }
            case 50: {
                entities[slot + 15] = 2000;
                return;
            }
        }
        return;
    }

    /**
     * Links slot with the first record of the given type whose field 13 is 0. Both sides store
     * base offsets.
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
        // With no free partner the slot becomes unlinked. A link value of 0 cannot tell "none"
        // apart from the record at offset 0.
        entities[slot + 13] = 0;
        return;
    }

    /**
     * Moves on one axis per call. Vertically it heads toward the centre of the view while
     * overlapping the view horizontally. Otherwise it moves horizontally and sets facing in field
     * 11.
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
        // Horizontal overlap of the sprite with the span from entities[1] to one view width past
        // it.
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
     * Phases 0..4 give 100..500, and anything higher gives 500. A negative phase gives 0 or less,
     * for example -1 gives 0.
     */
    public static int computeBonus() {
        if(colorPhase <= 4) {
            return 100 * (colorPhase + 1);
        }
        return 500;
    }

    private static boolean isSpawnType(int type) {
        // The accepted set of types depends on whether active is set.
        if(!active && (type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 43) || active
                && (type == 15 || type == 16 || type == 17 || type == 18 || type == 50 || type == 51 || type == 19 || type == 20
                        || type == 21 || type == 22 || type == 24 || type == 29 || type == 28 || type == 44 || type == 45 || type == 46
                        || type == 47 || type == 48 || type == 49 || type == 26 || type == 25 || type == 27)) {
            return true;
        }
        return false;
    }

    /**
     * dead is assigned before the switch, so the case 4/5 test sees the new mode. Only mode 5 can
     * unlock the level.
     */
    public static void setMode(int mode) {
        dead = mode;
        switch(mode) {
            case 0: {
                if(Game.screen != 6 && Game.screen != 7) {
                    Game.setScreen(6, 178);
                }
                return;
            }
            case 1: {
                // Snapshots the remaining enemy count before switching screens.
                ammo2 = enemyCount;
                delay2 = 100;
                Game.setScreen(5, 6);
                return;
            }
            case 2: {
                // Discards the stored record for settings[5] before leaving.
                Storage.clearRecord(Game.recordIdFor(Game.settings[5]));
                Game.setScreen(5, 6);
                return;
            }
            case 3: {
                delay2 = 2500;
                return;
            }
            case 4:
            case 5: {
                Sound.stopMusic();
                Sound.stopEffects();
                if(dead == 5 && !bossDefeated) {
                    Game.unlockLevel(Game.settings[6], Game.settings[7], difficulty2);
                }
                return;
            }
            default:
        }
    }

    public static boolean hasPendingExit() {
        if(Game.isLevelOpen(Game.settings[6], Game.settings[7], difficulty2) && !autoPlay && Game.levelScore(Game.settings[6], Game.settings[7]) > 0) {
            return true;
        }
        return false;
    }

    public static void resetState() {
        setMode(0);
        for(int slot = 1; slot < 160; slot++) {
            int base = slot * 26;
            int type;
            if((type = entities[base]) != 0 && isSpawnType(type)) {
                // 255 damage with allowSpawn false. A type-6 death here spawns its emitters
                // without destroying them.
                updateEntity(base, 255, false);
            }
        }
        spawnWave2();
        autoPlay = true;
        // Player health is reset only after the other records have been cleared.
        entities[12] = 60;
        bonusEnabled = false;
        flagF = false;
        count = 0;
        cooldownStart = 0;
        cooldown = 0;
        kills = 0;
        Game.setProgress(difficulty2, 3);
        Scene.effectActive = false;
        Scene.overlayActive = false;
    }

    /**
     * Integer order matters: scale * 120 / 1024 truncates first. Scale 1024 gives 120, while any
     * scale below 9 gives 0. The final << 16 applies to the whole product.
     */
    private static int scaleCoord(int coord, int scale, int phase) {
        int sine = Maths.sin((coord >> 16) % 512 * phase / 1024);
        return scale * 120 / 1024 * sine / 65536 << 16;
    }

    private static void updateEntity(int slot, int amount, boolean allowSpawn) {
        // Damage is skipped only for the player record while active with cooldownStart at 10.
        // Every other case falls through.
        if(!active || !active || entities[slot] != 1 || cooldownStart != 10) {
            // An off-screen type 29 in active play takes no damage and triggers no effects.
            if(active && entities[slot] == 29 && !isOnScreen(entities[slot + 1], entities[slot + 2])) {
                return;
            }
            entities[slot + 12] -= amount;
        }
        // Debris for a hit that did not kill. Type 21 shows it only when unlinked.
        if(active && entities[slot + 12] > 0) {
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
        if(entities[slot + 12] <= 0) {
            // Each of dx and dy is -1, 0 or +1 times its step. dx steps by 64 units and dy by
            // 120.5 units (7897088 / 65536).
            int dx = 4194304 * (Maths.rand(3) - 1);
            int dy = 7897088 * (Maths.rand(3) - 1);
            switch(entities[slot]) {
                case 2: {
                    unlinkSlot(slot);
                    Scene.spawnParticle(34, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(150);
                    Sound.play(11);
                    break;
                }
                case 3: {
                    Scene.spawnParticle(0, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(150);
                    break;
                }
                case 4: {
                    Scene.spawnParticle(38, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(200);
                    Sound.play(3);
                    break;
                }
                case 5: {
                    Scene.spawnParticle(28, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    addScore(250);
                    Sound.play(4);
                    break;
                }
                case 6: {
                    addScore(1000);
                    int ox = entities[slot + 1];
                    int oy = entities[slot + 2];
                    boolean allow = allowSpawn;
                    int cy = oy;
                    int cx = ox;
                    int spawnCount = 4 + Maths.rand(3);
                    int liveCount = 0;
                    for(int s = 1; s < 160; s++) {
                        if(entities[s * 26] == 7) {
                            liveCount++;
                        }
                    }
                    int k = 0;
                    // Spawns 4..6 emitters but stops once 20 type-7 records exist. A negative
                    // result from initEmitter is skipped.
                    for(; k < spawnCount && liveCount < 20; liveCount++, k++) {
                        int newSlot;
                        if((newSlot = initEmitter(findFreeSlot(true), cx, cy)) >= 0 && allow) {
                            // The recursive call passes allowSpawn false, and a type-7 death
                            // spawns nothing, so the chain ends here.
                            updateEntity(newSlot, 999, false);
                        }
                    }
                    Sound.play(19);
                    Scene.spawnParticle(53, entities[slot + 1], entities[slot + 2], dx, dy, 16, true, 0);
                    Sound.play(14);
                    break;
                }
                // The player record is never freed here; it returns before the clear at the end.
                case 1: {
                    addScore(25);
                    Sound.play(15);
                    Sound.stopMusic();
                    if(active) {
                        Scene.flash(1);
                        Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 144);
                        spawnMarker(entities[slot + 1], entities[slot + 2]);
                        setMode(4);
                    }
                    return;
                }
                case 29: {
                    Sound.play(4);
                    Scene.flash(1);
                    Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 36);
                    spawnMarker(entities[slot + 1], entities[slot + 2]);
                    // Each pass zeroes one type-28 record, so the loop ends.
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
                case 51: {
                    // Frees the partner's field 14 and relinks the partner to another free type-51
                    // record, or leaves it unlinked.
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
                    Scene.spawnParticle(71, entities[slot + 1], entities[slot + 2], 0, 0, 32, true, 0);
                    Scene.spawnParticle(71, entities[slot + 1], entities[slot + 2], 0, 0, 32, true, 0);
                    addScore(150);
                    Sound.play(17);
                    break;
                }
                case 8: {
                    int linked = entities[slot + 13];
                    entities[linked + 14] = 0;
                    attachSlot(linked, 8);
                    // Only the shell that brings enemyCount to 0 or below triggers the scatter and
                    // burst.
                    if(--enemyCount <= 0) {
                        energy2 = 1800;
                        flashDuration = 30;
                        // Opaque black in ARGB.
                        bgColor = -16777216;
                        scatterEntities();
                        int burst = Maths.rand(3) + 1;
                        for(int b = 0; b < burst; b++) {
                            // One to three particles with x 0..127 and y 184..258 units.
                            Scene.spawnParticle(89, Maths.rand(128) << 16, Maths.rand(75) + 155 + 29 << 16, 0, 0, 16, true, 3);
                        }
                        Sound.play(5);
                    }
                    break;
                }
                case 25:
                case 26: {
                    // Types 25 and 26 survive at 1 health unless autoPlay is set.
                    if(!autoPlay) {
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
                case 28: {
                    // Type 28 never dies this way; its health is pinned at 1.
                    entities[slot + 12] = 1;
                    return;
                }
                case 21: {
                    // Dies only once unlinked, and then also clears every record whose link points
                    // at it.
                    if(entities[slot + 13] == 0) {
                        spawnMarker(entities[slot + 1], entities[slot + 2]);
                        Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 18);
                        for(int k = 0; k < 160; k++) {
                            int base = k * 26;
                            if(entities[base + 13] == slot) {
                                spawnMarker(entities[base + 1], entities[base + 2]);
                                Scene.spawnDebris(entities[slot + 1], entities[slot + 2], 18);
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
            // Reached by every death case that did not return early, freeing the record.
            entities[slot] = 0;
        }
    }

}
