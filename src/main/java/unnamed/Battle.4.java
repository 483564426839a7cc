package unnamed;

final class Battle {
    public static int baseOffset;
    private static int cooldownStart;
    private static int cooldown;
    // Cheat code key sequences and how far each one has been typed
    private static int[][] codes;
    private static int[] codeProgress;
    // Entity records: 160 slots of 26 ints each
    public static int[] entities;
    private static boolean paused;
    public static int level;
    private static int frame;
    public static int phase;
    public static int energy;
    public static int timer;
    public static int ammo;
    public static int fireRate;
    public static int scrollX;
    public static int scrollY;
    public static int maxTurns;
    public static int kills;
    public static int bonus2;
    public static int comboCount;
    public static boolean gameOver;
    public static boolean bonusRequired;
    public static int[] slotTable;
    public static long startTime;
    private static byte[] levelData;
    public static boolean soundOn;
    public static boolean active;
    public static int[] spawnTable;
    private static byte[] mapData;
    public static boolean autoPlay;
    private static int[] bitBuffer;

    // Distance on a wrapping axis of length 134217728
    private static int clampedDistance(int a, int b) {
        // On a ring of 134217728 (2048 << 16) the shorter way round is returned. For a = 0 and b =
        // 134000000, the result is 217728.
        int dist = b - a;
        if (dist < 0) {
            dist = -dist;
        }
        int capped = 134217728 - dist;
        return dist <= capped ? dist : capped;
    }

    // Advances every cheat code sequence; a completed sequence triggers its effect
    public static void onKeyPressed(int key) {
        for (int slot = 0; slot < 25; ++slot) {
            // A wrong key resets progress to 0. That key is not tested again as the first key of
            // the sequence.
            if (codes[slot][codeProgress[slot]] == key) {
                ++codeProgress[slot];
                if (codeProgress[slot] == codes[slot].length) {
                    codeProgress[slot] = 0;
                    switch (slot) {
                        case 0: {
                            paused ^= true;
                            break;
                        }
                        case 1: {
                            if (active) Menu.nextLevel();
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
                            spawnBomb(findFreeSlot(true), 67108864, 1);
                            break;
                        }
                        case 5: {
                            spawnSpark(findFreeSlot(true), 67108864);
                            break;
                        }
                        case 6: {
                            initEmitter(findFreeSlot(true), entities[1] + 4194304, entities[2]);
                            break;
                        }
                        case 7: {
                            // Starting at 1 leaves slot 0 untouched.
                            for (int k = 1; k < 160; ++k) {
                                int off = k * 26;
                                if (entities[off] == 8) {
                                    updateEntity(off, 999, false);
                                }
                            }
                            break;
                        }
                        case 8: {
                            Renderer.addParticle(89, Rng.nextInt(128) << 16, 155 + Rng.nextInt(75) << 16, 0, 0, 16, true, 3);
                            break;
                        }
                        case 9: {
                            Menu.showText(186, 0);
                            break;
                        }
                        case 10: {
                            if (autoPlay) {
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
                            spawnWave2();
                            break;
                        }
                        case 13: {
                            setMessage(0);
                            break;
                        }
                        case 14: {
                            setMessage(1);
                            break;
                        }
                        case 16: {
                            setMessage(3);
                            break;
                        }
                        case 17: {
                            setMessage(4);
                            break;
                        }
                        case 18: {
                            setMessage(5);
                            break;
                        }
                        case 19: {
                            setMessage(6);
                            break;
                        }
                        case 20: {
                            setMessage(7);
                            break;
                        }
                        case 21: {
                            setMessage(8);
                            break;
                        }
                        case 22: {
                            addScore(5000);
                            break;
                        }
                        case 23: {
                            if (active) {
                                spawnTrail(entities[1] + 4194304, entities[2] + 2621440, true);
                                break;
                            }
                            spawnCreep(findFreeSlot(true), entities[1] + 4194304, entities[2]);
                            break;
                        }
                        case 24: {
                            // The last case, so there is no fall-through.
                            Sound.muted ^= true;
                        }
                    }
                }
                continue;
            }
            codeProgress[slot] = 0;
        }
    }

    private static void setMessage(int id) {
        cooldownStart = id;
        cooldown = 20000;
    }

    // Swept box test: steps both entities along their last movement and handles the first overlap
    private static void checkCollisions() {
        for (int slotA = 0; slotA < 160; ++slotA) {
            int offA = slotA * 26;
            int typeA = entities[offA];
            if (typeA != 1 && typeA != 10 && typeA != 32 && typeA != 33 && typeA != 35 && typeA != 36
                    && typeA != 37 && typeA != 38 && typeA != 39 && typeA != 40 && typeA != 63 
                    && typeA != 41 && typeA != 42 
                    && typeA != 47 && typeA != 48 && typeA != 49 
                    && typeA != 19 && typeA != 20) continue;
            // A negative field 16 keeps an entity from acting. Creeps and flyers start at -800.
            if (entities[offA + 16] >= 0) {
                int kindA = entities[offA];
                for (int slotB = 1; slotB < 160; ++slotB) {
                    int offB = slotB * 26;
                    int typeB;
                    // Skipped pairs are: an empty slot, same-type pairs (except types 19 and 20),
                    // self, the player against its own projectile types while active, and anything
                    // 128 or more pixels away horizontally. slotB starts at 1, so slot 0 is never
                    // a target.
                    if ((typeB = entities[offB]) == 0 || kindA == typeB && kindA != 19 && kindA != 20 || offA == offB || active && offA == 0 && (typeB == 10 || typeB == 32 || typeB == 33 || typeB == 35 || typeB == 37 || typeB == 38 || typeB == 39 || typeB == 40 || typeB == 42 || typeB == 63) || Math.abs(horizontalDelta(entities[offA + 1] >> 16, entities[offB + 1] >> 16)) >= 128) continue;
                    int relX;
                    // Positions are 16.16 fixed point. Half the sprite size in whole pixels is
                    // shifted up by 16, so each box starts at the centre minus half its size. A
                    // 20-pixel sprite gives an offset of 10 << 16.
                    if ((relX = (entities[offA + 3] - (Renderer.spriteWidth(kindA) >> 1 << 16)) % 134217728) > 134217728) {
                        relX %= 134217728;
                    }
                    int relY = entities[offA + 4] - (Renderer.spriteHeight(kindA) >> 1 << 16);
                    int wA = Renderer.spriteWidth(kindA) << 16;
                    int hA = Renderer.spriteHeight(kindA) << 16;
                    // While active, the player uses Renderer.playerSize instead of its sprite box
                    // when tested against pickup types 54 to 62.
                    if (active && offA == 0 && (typeB == 55 || typeB == 60 || typeB == 56 || typeB == 58 || typeB == 54 || typeB == 57 || typeB == 61 || typeB == 62 || typeB == 59)) {
                        if ((relX = (entities[offA + 3] - (Renderer.playerSize[0] >> 1 << 16)) % 134217728) > 134217728) {
                            relX %= 134217728;
                        }
                        relY = entities[offA + 4] - (Renderer.playerSize[1] >> 1 << 16);
                        wA = Renderer.playerSize[0] << 16;
                        hA = Renderer.playerSize[1] << 16;
                    }
                    int bx;
                    if ((bx = (entities[offB + 3] - (Renderer.spriteWidth(typeB) >> 1 << 16)) % 134217728) > 134217728) {
                        bx %= 134217728;
                    }
                    int by = entities[offB + 4] - (Renderer.spriteHeight(typeB) >> 1 << 16);
                    int wB = Renderer.spriteWidth(typeB) << 16;
                    int hB = Renderer.spriteHeight(typeB) << 16;
                    // Movement is the difference between fields 3/4 and fields 1/2. Integer
                    // division by 3 drops any remainder below three units.
                    int vxA = (entities[offA + 3] - entities[offA + 1]) / 3;
                    int vyA = (entities[offA + 4] - entities[offA + 2]) / 3;
                    int vxB = (entities[offB + 3] - entities[offB + 1]) / 3;
                    int vyB = (entities[offB + 4] - entities[offB + 2]) / 3;
                    // Four samples are taken (step 0, 15, 30, 45), and each moves both boxes by a
                    // third of their last movement. The boxes are therefore tested at 1/3, 2/3,
                    // 3/3 and 4/3 of that movement. The loop breaks at the first overlap, so a
                    // pair interacts at most once per call in this order. The reversed pair is
                    // still visited when B's type is also in the actor list.
                    for (int step = 0; step < 50L; step += 15) {
                        relX += vxA;
                        relY += vyA;
                        bx += vxB;
                        by += vyB;
                        if (relX + wA < bx || relX > bx + wB || relY > by + hB || relY + hA < by) continue;
                        applyInteraction(offA, offB);
                        break;
                    }
                }
            }
        }
    }

    private static void applyInteraction(int actor, int target) {
        if (!active) {
            int kindA = entities[actor];
            int kindB = entities[target];
            switch (kindA) {
                case 1: {
                    if (kindB == 43) {
                        if (entities[target + 13] != 0) break;
                        entities[target + 13] = 1;
                        break;
                    }
                    if (isSpawnType(kindB) || kindB == 9 || kindB == 11 || kindB == 1) {
                        // Type 8 is handled here only if isSpawnType includes it. Field 14 moves
                        // from 2 or 5 to 3, so the bonus is paid once per state.
                        if (kindB == 8) {
                            if (entities[target + 14] != 2 && entities[target + 14] != 5) break;
                            addScore(500);
                            spawnFlash(target, 500);
                            entities[target + 14] = 3;
                            Sound.play(9);
                            break;
                        }
                        // While paused is set, contact neither calls updateEntity nor setMode(3).
                        if (!paused) {
                            if (Menu.options[5] != 3) {
                                updateEntity(target, 1, false);
                                addPopulation(-1);
                            }
                            Sound.playJingle();
                            setMode(3);
                        }
                    }
                    // A type 9 target reaches this point after the block above, so it can trigger
                    // both that outcome and the burst.
                    if (kindB != 9) break;
                    Renderer.showBurst(entities[target + 1] + (Renderer.burstWidth >> 1), entities[target + 2] + (Renderer.burstHeight >> 1));
                    Sound.play(10);
                    break;
                }
                case 10: {
                    if (!isSpawnType(kindB) || entities[target + 16] < 0) break;
                    updateEntity(target, 1, false);
                }
            }
            return;
        }
        int kindA = entities[actor];
        int kindB = entities[target];
        switch (kindA) {
            case 1: {
                if (kindB == 41 && entities[target + 13] == 0) {
                    entities[target] = 0;
                }
                if (kindB == 51) {
                    // Collecting needs bonusRequired or target state 2 or 5, and stops once bonus2
                    // reaches maxTurns.
                    if ((bonusRequired || entities[target + 14] == 2 || entities[target + 14] == 5) && bonus2 < maxTurns) {
                        ++bonus2;
                        spawnCollectEffect(entities[target + 1], entities[target + 2]);
                        entities[target] = 0;
                        Sound.play(9);
                        break;
                    }
                    break;
                }
                if (bonusRequired && kindB == 52) {
                    // All collected items are banked into comboCount at once.
                    comboCount += bonus2;
                    bonus2 = 0;
                    break;
                }
                if (kindB == 17) {
                    // Contact with type 17 hits only one time in five, and never while paused.
                    if (paused || Rng.nextInt(5) != 0) break;
                    updateEntity(actor, 1, false);
                    Renderer.dirty = true;
                    break;
                }
                if (isSpawnType(kindB)) {
                    if (paused) break;
                    int dirA = entities[actor + 12];
                    int dirB = entities[target + 12];
                    // The two entities swap direction values (field 12). A type 29 target keeps
                    // its own.
                    if (kindB != 29) {
                        updateEntity(target, dirA, false);
                    }
                    updateEntity(actor, dirB, false);
                    Renderer.dirty = true;
                    break;
                }
                if (kindB == 30) {
                    if (paused) break;
                    updateEntity(actor, 1, false);
                    updateEntity(target, 255, false);
                    Renderer.dirty = true;
                    break;
                }
                if (kindB == 31) {
                    if (paused) break;
                    updateEntity(actor, 5, false);
                    updateEntity(target, 255, false);
                    Renderer.dirty = true;
                    break;
                }
                // Only pickup types 54 to 62 get past this check. Each is cleared after its
                // effect.
                if (kindB < 54 || kindB > 62) break;
                switch (kindB) {
                    case 54: {
                        setMessage(1);
                        break;
                    }
                    case 55: {
                        kills += 10;
                        break;
                    }
                    case 56: {
                        setMessage(3);
                        break;
                    }
                    case 57: {
                        setMessage(4);
                        break;
                    }
                    case 58: {
                        setMessage(5);
                        break;
                    }
                    case 59: {
                        setMessage(6);
                        break;
                    }
                    case 60: {
                        setMessage(7);
                        break;
                    }
                    case 61: {
                        setMessage(8);
                        break;
                    }
                    case 62: {
                        setMessage(10);
                        spawnPickup();
                    }
                }
                entities[target] = 0;
                break;
            }
            case 19: 
            case 20: {
                if (kindA != kindB) break;
                // A same-type touch pushes the actor 512 pixels (33554432 = 512 << 16) along x.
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
                if (kindB == 51) {
                    updateEntity(actor, 255, false);
                    updateEntity(target, 1, false);
                    break;
                }
                if (!isSpawnType(kindB) || kindB == 27) break;
                int dirA = entities[actor + 12];
                int dirB = entities[target + 12];
                updateEntity(target, dirA, false);
                updateEntity(actor, dirB, false);
                if (kindA == 40) {
                    int freeSlot;
                    if ((freeSlot = findFreeSlot(false)) != -1) {
                        for (int k = 0; k < 26; ++k) {
                            entities[freeSlot + k] = entities[actor + k];
                        }
                        // The copy keeps every field of the actor but becomes type 63 with zero
                        // velocity, direction 5 and field 13 = 2. Type 63 with field 13 = 2 never
                        // passes its direction on.
                        entities[freeSlot] = 63;
                        entities[freeSlot + 5] = 0;
                        entities[freeSlot + 6] = 0;
                        entities[freeSlot + 12] = 5;
                        entities[freeSlot + 13] = 2;
                    }
                    updateEntity(actor, 255, false);
                }
                break;
            }
            case 42: {
                if (!isSpawnType(kindB)) break;
                updateEntity(target, entities[actor + 12], false);
                updateEntity(actor, 255, false);
                break;
            }
            case 47: 
            case 48: 
            case 49: {
                if (kindB != 30) break;
                updateEntity(actor, 1, false);
                updateEntity(target, 255, false);
                if (entities[actor + 12] <= 0) break;
                spawnDebris(entities[actor + 1], entities[actor + 2]);
                break;
            }
            case 63: {
                if (!isSpawnType(kindB) || kindB == 27) break;
                int dirA = entities[actor + 12];
                // Copies made from type 40 carry field 13 = 2 and stop here.
                if (entities[actor + 13] == 2) break;
                updateEntity(target, dirA, false);
                break;
            }
        }
    }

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

    private static void addPopulation(int delta) {
        // When Menu.options[5] is 1, gains are ignored but losses still apply.
        if (!(Menu.options[5] != 1 || delta <= 0)) return;
        fireRate += delta;
        // Values above 255 wrap to 0. Negative values are not clamped here, unlike addFood.
        if (fireRate > 255) {
            fireRate = 0;
        }
        Renderer.dirty = true;
    }

    // Every 10000 points grants one extra of each counter
    private static void addScore(int delta) {
        int oldScore = ammo;
        ammo += delta;
        // Scores above 999999 wrap to 0.
        if (ammo > 999999) {
            ammo = 0;
        }
        Renderer.dirty = true;
        // The next multiple of 10000 above the old score. Going from 9800 to 14800 crosses 10000
        // and grants once. A jump over several multiples still grants only once. A wrap to 0
        // grants nothing.
        int milestone = oldScore - oldScore % 10000 + 10000;
        if (ammo >= milestone && oldScore < milestone) {
            addFood(1);
            addPopulation(1);
        }
    }

    private static void addFood(int delta) {
        if (active) return;
        // Same rule as addPopulation. Food also never changes while active.
        if (!(Menu.options[5] != 1 || delta <= 0)) return;
        energy += delta;
        if (energy > 255) {
            energy = 0;
        }
        if (energy < 0) {
            energy = 0;
        }
        Renderer.dirty = true;
    }

    // Fires a projectile at the player, or when homing at the nearest tracked target
    private static void spawnUnitAt(int x, int y, int spread, int speed, boolean homing, boolean alt) {
        int jitterX = 0;
        int jitterY = 0;
        // Non-homing shots are fired only from on-screen positions.
        if (!isOnScreen(x, y) && !homing) return;
        int slot;
        if ((slot = findFreeSlot(true)) == -1) return;
        clearRecord(slot);
        int targetX;
        int targetY;
        if (active) {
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
                // Entries of bitBuffer are groups of four: index 1 holds an x and index 3 holds an
                // entity offset. Any ring distance is at most half of 134217728, so some entry is
                // always chosen.
                for (int k = 0; k < 8; ++k) {
                    int d1 = clampedDistance(x, bitBuffer[(k << 2) + 1]);
                    if (d1 < bestDist) {
                        bestDist = d1;
                        bestIndex = k;
                    }
                }
                int slotBase = bitBuffer[(bestIndex << 2) + 3];
                targetX = entities[slotBase + 1];
                targetY = entities[slotBase + 2];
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
        // The subtraction binds before >> 16, so dx and dy are whole pixels.
        int dx = targetX - x >> 16;
        int dy = targetY - y >> 16;
        if (spread != 0) {
            jitterX = spread - Rng.nextInt(spread << 1);
            jitterY = spread - Rng.nextInt(spread << 1);
        }
        // jitterX and jitterY act as a percentage change of each axis.
        int vx = dx + dx * jitterX / 100;
        int vy = dy + dy * jitterY / 100;
        // speed * 641985 overflows int above a speed of 3345.
        int speedScaled = speed * 641985 / 100;
        int absX = vx >= 0 ? vx : -vx;
        int absY = vy >= 0 ? vy : -vy;
        // Speed is split between the axes by |vx| / (|vx| + |vy|) in 1/256 steps. For vx = 30 and
        // vy = 10, ratio = 7680 / 40 = 192, giving x 3/4 and y 1/4 of the speed. The two
        // components always add up to speedScaled. When vy is 0 the whole speed goes to x.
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

    private static void spawnTrap(int x, int y, int vx, int vy) {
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

    private static void spawnCreep(int slot, int x, int y) {
        // Slot values are offsets into entities, not indices. Callers can pass findFreeSlot(...)
        // directly, because -1 is checked here.
        if (slot == -1) return;
        clearRecord(slot);
        entities[slot] = 2;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 11] = randomSign();
        entities[slot + 5] = 93087 * entities[slot + 11];
        entities[slot + 12] = 1;
        entities[slot + 16] = -800;
        attachSlot(slot, 8);
        Renderer.addParticle(34, x, y, 4194304 * (Rng.nextInt(3) - 1), 0, 16, false, 0);
    }

    public static void spawnWave() {
        int laneY = 2162688;
        int spacing = 22369621;
        // spacing is about a sixth of the 134217728 ring. The five x values start at 11184810 and
        // step by spacing, each plus Rng.nextInt(spacing / 2).
        int x = 22369621 >> 1;
        for (int n = 0; n < 5; ++n) {
            spawnCreep(findFreeSlot(true), x + Rng.nextInt(spacing >> 1), laneY);
            x += spacing;
        }
    }

    private static void spawnFlyer() {
        int slot = findFreeSlot(true);
        int offset = 8388608;
        byte bobbing = Renderer.layout[77];
        if (slot == -1) return;
        clearRecord(slot);
        // The flyer appears ahead of the player: 64 pixels (8388608 >> 1) minus Rng.nextInt(32 <<
        // 16).
        int x = entities[1] + (offset >> 1) - Rng.nextInt(offset >> 2);
        int y = entities[2] - (Rng.nextInt(30) << 16) + (bobbing << 1);
        entities[slot] = 4;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 11] = randomSign();
        entities[slot + 5] = 481488 * entities[slot + 11];
        entities[slot + 12] = 1;
        entities[slot + 16] = -800;
        Renderer.addParticle(38, x, y, 4194304 * (Rng.nextInt(3) - 1), 0, 16, false, 0);
        Sound.playJingle();
    }

    private static void spawnBomb(int slot, int x, int power) {
        int baseTarget = Renderer.layout[45] << 16;
        if (slot == -1) return;
        clearRecord(slot);
        int life = Rng.nextInt(512) + 256;
        entities[slot] = 5;
        entities[slot + 1] = x;
        entities[slot + 2] = wrapX(scaleCoord(x, life, 1024), baseTarget);
        entities[slot + 11] = power;
        entities[slot + 5] = 186175 * entities[slot + 11];
        // The vertical speed is 96297 minus a random part of up to twice that, centred on zero.
        entities[slot + 6] = 96297 - Rng.nextInt(192594);
        entities[slot + 12] = 1;
        entities[slot + 22] = life;
        entities[slot + 21] = Rng.nextInt(241) << 16;
        int speedVar = 4194304 * (Rng.nextInt(3) - 1);
        Renderer.addParticle(22, entities[slot + 1], entities[slot + 2], speedVar, 0, 16, false, 0);
    }
}
