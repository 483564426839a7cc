package unnamed;

final class Battle {

    public static int activeCount;
    /**
     * 160 records of 26 ints. Field 0 is the type, with 0 meaning free; fields 1 and 2 hold x and
     * y in 16.16 fixed point.
     */
    public static int[] entities;
    private static boolean paused;
    private static int[][] codes;
    public static short[] heightMap;
    public static int baseOffset;
    private static int cursor;
    public static int timer;
    private static boolean active2;
    private static short[] autoFireDelays;
    public static int dead;
    public static int energy;
    public static int animFrame;
    public static int ammo;
    public static int colorPhase;
    private static int bombs;
    public static int fireRate;
    private static int bonusChance;
    public static int count;
    private static int cooldownStart;
    private static int cooldown;
    public static int bonus2;
    public static int comboCount;
    public static boolean soundOn;
    public static int bonus3;
    private static boolean dirty2;
    private static boolean flagC;
    private static int goalA;
    private static int available;
    private static int goalB;
    public static int cameraZoom;
    public static boolean bonusRequired;
    public static int[] levelValues;
    private static int[] eventDelays;
    public static int[] slotKinds;
    private static int[] repeats;
    private static int[] counts;
    private static int[] periods;
    private static int[] countdowns;
    public static long frameDelta;
    public static long totalTime;
    private static byte[] headerData;
    public static boolean active;
    public static int difficulty2;
    public static int bossHealth;
    public static boolean fullscreen;
    public static boolean autoPlay;
    public static boolean bossDefeated;

    private static void tickSlots() {
        // In autoPlay, the slots spawn no waves.
        if (autoPlay) {
            return;
        }
        for (int slot = 0; slot < 8; slot++) {
            if (slotKinds[slot] == 0) {
                continue;
            }
            countdowns[slot] = (int) (countdowns[slot] - frameDelta);
            // A slot fires when its countdown runs out or as soon as no threat is left, so a
            // cleared field brings the next wave early. Each firing spends one repeat, even for
            // kinds with no case below.
            if (repeats[slot] > 0 && (countdowns[slot] <= 0 || !hasThreat())) {
                switch (slotKinds[slot]) {
                    case 1: {
                        int count = counts[slot];
                        int baseX = Screen.spriteWidth(15) << 16;
                        int baseY = Screen.spriteHeight(15) << 16;
                        int index = 0;
                        int dir = randomSign();
                        // Height of the formation in 16.16 units. Count 5 gives (7/2 + 2) = 5
                        // sprite heights, and startY keeps that whole span inside the 241-unit
                        // field.
                        int span = ((count + 2) / 2 + 2) * baseY;
                        int startX;
                        // pick a start position that is off screen
                        while (isOnScreen(startX = MathUtil.random(134217728), 0)) {
                        }
                        final int startY = MathUtil.random(15794176 - span) + (span >> 2);
                        int posX = startX;
                        int stepX = baseX + (baseX >> 1);
                        spawnDebris(startX, startY, dir);
                        // The leader is followed by columns, each 1.5 sprite widths further
                        // behind, with one record above and one below. Column k sits k/2 sprite
                        // heights off the leader's y, so count 5 gives the leader plus two columns
                        // of two.
                        while (index < count - 1) {
                            // spread uses index before it is bumped, so both records of a column
                            // share it.
                            int spread = (index + 2) / 2 * baseY;
                            posX += stepX * -dir;
                            spawnDebris(posX, startY - (spread >> 1), dir);
                            index++;
                            if (index < count - 1) {
                                spawnDebris(posX, startY + (spread >> 1), dir);
                                index++;
                            }
                        }
                        break;
                    }
                    case 2: {
                        final int count = counts[slot];
                        // Each record gets its own band of width 2048/count units, so count 4 puts
                        // one record at random in each quarter of the width. count must be
                        // positive.
                        final int spacing = 134217728 / count;
                        for (int n = 0; n < count; n++) {
                            final int rowX = spacing * n + MathUtil.random(spacing);
                            final int y = (19 + MathUtil.random(171)) << 16;
                            final int x = rowX;
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 16;
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                // Offsets run from the record start: after the two increments this
                                // writes field 12, then fields 18, 19 and 25.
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
                    case 3: {
                        final int count = counts[slot];
                        final int spacing = 134217728 / count;
                        for (int n = 0; n < count; n++) {
                            final int rowX = spacing * n + MathUtil.random(spacing);
                            final int y = MathUtil.randomRange(6, 171) << 16;
                            final int x = rowX;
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
                    case 4: {
                        final int count = counts[slot];
                        final int y = MathUtil.randomRange(33, 165) << 16;
                        int step;
                        // Even spacing with jitter. Count 3 gives a step of 512 units, so x starts
                        // near 256, 768 and 1280, plus up to 256 more, wrapped into the width.
                        int x = (step = 134217728 / (count + 1)) >> 1;
                        for (int n = 0; n < count; n++) {
                            spawnTrail(x + MathUtil.random(step >> 1), y, true);
                            x = wrapPosition(x + step);
                        }
                        break;
                    }
                    case 5: {
                        final int count = counts[slot];
                        int prevX = 0;
                        for (int n = 0; n < count; n++) {
                            final int y = MathUtil.randomRange(6, 171) << 16;
                            final int next;
                            // Each x is the previous one plus a gap of 128 to 256 units, so
                            // records run rightward from 0 and are not wrapped here.
                            final int x = next = prevX + (MathUtil.random(8388608) + 8388608);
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
                                // Steps back from field 25 to field 9, then forward to field 14.
                                freeSlot -= 16;
                                entities[freeSlot] = MathUtil.random(2400);
                                freeSlot += 5;
                                entities[freeSlot] = 9;
                            }
                            prevX = next;
                        }
                        break;
                    }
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
                            spawnGlow(x, y, dir);
                        }
                        break;
                    }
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
                                    entities[freeSlot + 12] = 8;
                                    // Between 60 and 120 units in 16.16 form; followers copy the
                                    // leader's value.
                                    entities[freeSlot + 21] = MathUtil.randomRange(3932160, 7864320);
                                    entities[freeSlot + 18] = 19;
                                } else {
                                    // Field 13 holds the leader's offset. The leader keeps 0,
                                    // which unlinkSlot reads as no link.
                                    entities[freeSlot + 13] = first;
                                    entities[freeSlot + 11] = (entities[first + 11]);
                                    entities[freeSlot + 21] = (entities[first + 21]);
                                    entities[freeSlot + 10] = 1;
                                    entities[freeSlot + 18] = 20;
                                }
                                entities[freeSlot + 25] = 1;
                                entities[freeSlot] = 21;
                                // Followers sit 18 units apart on the side given by field 11 and
                                // move the other way at field 5's speed, so they trail the leader.
                                entities[freeSlot + 1] = (x + (k * 18 * entities[freeSlot + 11] << 16));
                                entities[freeSlot + 2] = y;
                                entities[freeSlot + 5] = 320992 * -entities[freeSlot + 11];
                                entities[freeSlot + 15] = 2000;
                                entities[freeSlot + 22] = 340;
                            }
                        }
                        break;
                    }
                    case 8: {
                        final int count = counts[slot];
                        int prevX = 0;
                        for (int n = 0; n < count; n++) {
                            final int y = MathUtil.randomRange(52, 184) << 16;
                            final int next;
                            final int x = next = prevX + (MathUtil.random(6710886) + 6710886);
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 22;
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                // freeSlot moves back and forth to write fields 11, 13, 12, 18, 25
                                // and 16, in that order.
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
                                Screen.addEffect(21, x, y, 4194304 * (MathUtil.random(3) - 1), 0, 16, false, 0);
                            }
                            prevX = next;
                        }
                        break;
                    }
                    case 10: {
                        final int count = counts[slot];
                        int prevX = 0;
                        for (int n = 0; n < count; n++) {
                            final int y = MathUtil.randomRange(211, 224) << 16;
                            final int next;
                            final int x = next = prevX + (MathUtil.random(4473924) + 4473924);
                            int freeSlot;
                            if ((freeSlot = findFreeSlot(true)) != -1) {
                                clearRecord(freeSlot);
                                entities[freeSlot] = 24;
                                entities[++freeSlot] = x;
                                entities[++freeSlot] = y;
                                freeSlot += 10;
                                entities[freeSlot] = 1;
                                freeSlot += 6;
                                entities[freeSlot] = 22;
                                freeSlot += 7;
                                entities[freeSlot] = 1;
                                freeSlot -= 10;
                                entities[freeSlot] = 2000;
                            }
                            prevX = next;
                        }
                        break;
                    }
                    case 11:
                        spawnRow(counts[slot], 25);
                        break;
                    case 12:
                        spawnRow(counts[slot], 26);
                        break;
                    case 13: {
                        final int count = counts[slot];
                        final int spacing = 134217728 / count;
                        for (int n = 0; n < count; n++) {
                            final int rowX = spacing * n + MathUtil.random(spacing);
                            final int y = (19 + MathUtil.random(171)) << 16;
                            // Skips any position within three sprite widths of record 0's x.
                            if (clampedDistance(rowX, entities[1]) > (Screen.spriteWidth(27) << 16) * 3) {
                                final int x = rowX;
                                int freeSlot;
                                if ((freeSlot = findFreeSlot(true)) != -1) {
                                    clearRecord(freeSlot);
                                    entities[freeSlot] = 27;
                                    entities[++freeSlot] = x;
                                    entities[++freeSlot] = y;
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
                // The countdown restarts from the full period, and any overshoot is not carried
                // over. The repeat is spent even if no free record was found for the wave.
                countdowns[slot] = periods[slot];
                repeats[slot]--;
            }
        }
    }

    private static void checkWinState() {
        boolean timeUp = false;
        boolean clearedNoThreat = false;
        boolean goalAMet = false;
        boolean goalBMet = false;
        boolean bonusMet = false;
        boolean bonusRequiredMet = false;
        boolean allMet = false;
        boolean goalsOk = false;
        boolean hasGoal = false;
        boolean fail = false;
        boolean win = false;
        boolean enemiesActive = false;
        // Nothing is decided in the first 2000 of totalTime unless the boss is down.
        if (totalTime <= 2000L && !bossDefeated) {
            return;
        }
        for (int slot = 0; slot < 8; slot++) {
            if (slotKinds[slot] != 0 && repeats[slot] > 0) {
                enemiesActive = true;
                break;
            }
        }
        if (soundOn && totalTime > bonus3 + 1000) {
            timeUp = true;
        }
        if (flagC && !hasThreat() && !enemiesActive) {
            clearedNoThreat = true;
        }
        if (goalA > 0) {
            int countA = countSlotsOfType(44) + countSlotsOfType(45) + countSlotsOfType(46);
            // goalA is met once available, minus the type 44–46 records still present, reaches it.
            if (available - countA >= goalA) {
                goalAMet = true;
            }
        }
        if (goalB > 0) {
            // goalB and cameraZoom count as failed on any check where they are not yet reached,
            // not only when time is up.
            if (countSlotsOfType(47) + countSlotsOfType(48) + countSlotsOfType(49) >= goalB) {
                goalBMet = true;
            } else {
                fail = true;
            }
        }
        if (cameraZoom > 0) {
            if (countSlotsOfType(51) + bonus2 + comboCount >= cameraZoom) {
                bonusMet = true;
                if (bonusRequired && comboCount >= cameraZoom) {
                    bonusRequiredMet = true;
                }
            } else {
                fail = true;
            }
        }
        if ((flagC && clearedNoThreat || !flagC) && (goalA > 0 && goalAMet || goalA <= 0)
                && (bonusRequired && bonusRequiredMet || !bonusRequired)) {
            allMet = true;
        }
        if (goalB > 0 || cameraZoom > 0) {
            hasGoal = true;
        }
        if ((goalB > 0 && goalBMet || goalB <= 0) && (cameraZoom > 0 && bonusMet || cameraZoom <= 0)) {
            goalsOk = true;
        }
        // Every winning branch needs allMet. With soundOn, the level can also end before time is
        // up once nothing remains and dirty2 is not set.
        if (!soundOn && allMet && goalsOk
                || soundOn && timeUp && goalsOk && allMet
                || soundOn && !timeUp && !hasGoal && allMet && !dirty2
                || soundOn && !timeUp && !enemiesActive && !hasThreat() && goalsOk && allMet && !dirty2) {
            win = true;
        } else if (soundOn && timeUp && !allMet) {
            fail = true;
        }
        // On a special level in autoPlay, the result depends only on whether any type-29 record
        // remains, overriding every check above.
        if (autoPlay && GameState.isSpecialLevel(GameState.progress[6], GameState.progress[7], difficulty2)) {
            if (countSlotsOfType(29) == 0) {
                fail = false;
                win = true;
            } else {
                fail = false;
                win = false;
            }
        }
        // Failure takes precedence over a win. bossDefeated alone only wins when neither applies,
        // and it is cleared then.
        if (fail) {
            changeState(4);
        } else if (win) {
            changeState(5);
        } else if (bossDefeated) {
            changeState(5);
            bossDefeated = false;
        }
    }

    private static void tickCooldown() {
        if (cooldown > 0) {
            cooldown = (int) (cooldown - frameDelta);
            // cooldownStart takes a snapshot of count once, on the tick the cooldown crosses zero.
            if (cooldown <= 0) {
                cooldownStart = count;
            }
        }
    }

    private static void tickQueuedEvents() {
        for (int idx = 0; idx < 6; idx++) {
            if (levelValues[idx] == -1) {
                continue;
            }
            eventDelays[idx] = (int) (eventDelays[idx] - frameDelta);
            if (eventDelays[idx] < 0) {
                int kind = levelValues[idx];
                int freeSlot;
                // Uses the unlimited search, so queued events can take records 140–159, which wave
                // spawns cannot.
                if ((freeSlot = findFreeSlot(false)) != -1) {
                    clearRecord(freeSlot);
                    // A kind outside 0–8 leaves the type at 0, so the record stays free even
                    // though its other fields are written.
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
                    entities[freeSlot + 18] = 39;
                    entities[freeSlot + 25] = 2;
                    entities[freeSlot + 10] = kind;
                    entities[freeSlot + 1] = MathUtil.random(134217728);
                    // Addition binds before the shift, so y is 26 to 130 units.
                    entities[freeSlot + 2] = 26 + MathUtil.random(105) << 16;
                }
                // The entry is consumed even when no free record was found, so that event is
                // dropped.
                levelValues[idx] = -1;
            }
        }
    }

    private static void unlinkSlot(int slot) {
        int linked;
        // Offset 0 is record 0 itself, so 0 can double as no link.
        if ((linked = entities[slot + 13]) != 0) {
            entities[linked + 13] = 0;
            if (entities[linked + 14] == 1) {
                entities[linked + 14] = 2;
                entities[linked + 6] = 160496;
                if ((entities[linked + 2] << 16) < 120) {
                    entities[linked + 14] = 5;
                }
                Hud.trigger(8);
            }
        }
    }

    public static void resetTimer() {
        timer = 0;
    }

    private static void setShield(int dir) {
        // Sets 48 units for dir 1 and 192 for −1. Any other dir leaves both cursor and direction
        // unchanged.
        if (dir == 1) {
            cursor = 3145728;
        } else if (dir == -1) {
            cursor = 12582912;
        }
        setDirection(0, dir);
    }

    private static void setDirection(int slot, int dir) {
        // Only ±1 is ever stored in field 11.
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
        // Limited callers stop at record 139, leaving records 140–159 to unlimited ones. The
        // result is an offset (index × 26), and is never 0.
        for (int i = 1; i < (limited ? 140 : 160); i++) {
            int offset = i * 26;
            if (entities[offset] == 0) {
                return offset;
            }
        }
        return -1;
    }

    public static boolean isOnScreen(int x, int y) {
        int tileX = (x >> 16) + Screen.scrollX;
        int tileY = y >> 16;
        // Screen x is halved and y is scaled by 104/256, so 241 units map to 97. A point is
        // visible when -marginX ≤ sx < 128 and -marginY ≤ sy < 99.
        int sx = Screen.toScreenX(tileX) - Screen.viewX << 7 >> 8;
        int sy = tileY * 104 >> 8;
        if (sx < 128 && sx >= -Screen.marginX && sy >= -Screen.marginY && sy < 99) {
            return true;
        }
        return false;
    }

    public static int countSlotsOfType(int type) {
        int found = 0;
        // Counts record 0 too, unlike hasThreat.
        for (int i = 0; i < 160; i++) {
            if (entities[i * 26] == type) {
                found++;
            }
        }
        return found;
    }

    private static boolean hasThreat() {
        // Record 0 never counts as a threat. With active off, kinds 4 and 8 don't count; with
        // active on, types 44–49 and 51 don't.
        for (int slot = 1; slot < 160; slot++) {
            int kind;
            if (isSpawnType(kind = entities[slot * 26])) {
                if (!active && kind != 8 && kind != 4) {
                    return true;
                }
                if (active && (kind != 44 && kind != 45 && kind != 46 && kind != 47 && kind != 48 && kind != 49 && kind != 51)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getSpawnDelay() {
        int delay = 60000;
        // Gives 60000 with no bonus chance, 15000 for 1 to 3, and 5000 from 4 up.
        if (bonusChance > 0) {
            if (bonusChance < 4) {
                delay = 15000;
            } else {
                delay = 5000;
            }
        }
        return delay;
    }

    private static int randomSign() {
        if (MathUtil.random(2) == 0) {
            return 1;
        }
        return -1;
    }

    public static int findSlotOf(int type) {
        // 4160 is 160 records of 26 ints. Returns an offset, and record 0 is included.
        for (int offset = 0; offset < 4160; offset += 26) {
            if (entities[offset] == type) {
                return offset;
            }
        }
        return -1;
    }

    public static void setMuted(boolean muted) {
        active2 = muted;
    }

    private static int wrapPosition(int pos) {
        // The width is 2048 units in 16.16 form. A value of exactly 134217728 is kept, not mapped
        // to 0.
        if (pos > 134217728) {
            pos %= 134217728;
        }
        if (pos < 0) {
            pos = (pos + 134217728) % 134217728;
        }
        return pos;
    }

    private static int angleDiff(int from, int to) {
        int diff;
        // A full turn is 2048 steps. For example, 1900 − 100 = 1800 folds to −248.
        if ((diff = from - to) < -1024) {
            diff = -(diff + 2048);
        } else if (diff > 1024) {
            diff = -(2048 - diff);
        }
        return diff;
    }

    private static int wrapX(int x, int width) {
        // 15794176 is 241 units, the field extent used throughout. A negative x re-enters at limit
        // + x.
        int limit = 15794176 - width;
        if (x < 0) {
            x = limit + x % 15794176;
        }
        if (x > limit) {
            x %= 15794176;
        }
        return x;
    }

    private static int clampX(int x, int size) {
        // Keeps an object of the given size fully inside 0 to 241 units by its centre; size 20
        // units bounds x to 10–231.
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
        headerData[0] = 0;
        headerData[1] = MathUtil.toByte(colorPhase);
        headerData[2] = MathUtil.toByte(dead);
        headerData[3] = MathUtil.toByte(bombs);
        headerData[4] = MathUtil.toByte(fireRate);
        headerData[5] = MathUtil.toByte(energy);
        headerData[9] = MathUtil.toByte(bonusChance);
        // ammo goes in at offset 6 with a length of 3, filling the gap between byte 5 and byte 9.
        GameState.writeInt(headerData, 6, 3, ammo);
        headerData[10] = MathUtil.toByte(GameState.progress[6]);
        headerData[11] = MathUtil.toByte(GameState.progress[7]);
        headerData[12] = MathUtil.toByte(difficulty2);
        headerData[13] = MathUtil.toByte(bossHealth);
        headerData[14] = MathUtil.toByte(fullscreen ? 1 : 0);
        headerData[15] = MathUtil.toByte(activeCount);
        headerData[16] = MathUtil.toByte(autoPlay ? 1 : 0);
        // Bytes 17–176 hold only the low byte of each record's type, so headerData needs at least
        // 177 bytes.
        for (int i = 0; i < 160; i++) {
            headerData[i + 17] = (byte) (entities[i * 26]);
        }
        int saveSlot;
        // Nothing is written when no save slot matches progress[5].
        if ((saveSlot = GameState.findSaveSlot(GameState.progress[5])) != -1) {
            Network.write(saveSlot, headerData);
        }

    }

}
