package unnamed;

/**
 * Per-type update routines over the shared entities array. Each record is addressed by its start
 * index. Offset 0 is the type, and writing 0 there frees the record. Offsets 1 and 2 are x and y
 * in 16.16 fixed point, 5 and 6 are their speeds, 9 and 15 are countdown timers, and 14 is the
 * state. Record 0 is the reference point the other types chase and fire at.
 */
final class Battle {
    public static int activeCount;
    public static int[] entities;
    public static int baseOffset;
    private static int phase;
    public static int timer;
    private static boolean active2;
    public static int dead;
    public static int energy;
    public static int colorPhase;
    public static int count;
    public static int kills;
    public static int bonus2;
    public static int comboCount;
    public static boolean soundOn;
    public static int bonus3;
    public static int cameraZoom;
    public static boolean bonusRequired;

    private static short[] baseSprites;
    private static byte[] gunComponent;
    private static short[] fireTimers;

    private static void spawnWave2() {
        // The formation appears 512 units (33554432 = 512 << 16) ahead of record 0 along x, at y
        // 33 units.
        int spawnX = entities[1] + 33554432;
        int spawnY = 2162688;

        // Part 0 is the head of the formation, parts 1..7 follow it
        for (int part = 0; part < 8; ++part) {
            int slot;
            // A part with no free slot is skipped and the rest still spawn, so a formation can be
            // incomplete.
            if ((slot = findFreeSlot(false)) != -1) {
                clearRecord(slot);
                if (part == 0) {
                    entities[slot] = 29;
                    short sprite = baseSprites[LevelData.stageParams[6]];
                    entities[slot + 20] = sprite;
                    entities[slot + 12] = sprite;
                    entities[slot + 5] = 186175;
                    entities[slot + 22] = 256;
                    entities[slot + 21] = 5242880;
                } else {
                    entities[slot] = 28;
                    // Only the gun part gets a fire timer. Stage 3 also arms the part two places
                    // behind it.
                    if (part == gunComponent[LevelData.stageParams[6]] || LevelData.stageParams[6] == 3 && part == gunComponent[LevelData.stageParams[6]] + 2) {
                        entities[slot + 15] = fireTimers[LevelData.stageParams[6]];
                    }
                }

                entities[slot + 1] = spawnX;
                entities[slot + 2] = spawnY;
                entities[slot + 18] = 26;
                entities[slot + 25] = 2;
                entities[slot + 10] = part;
            }
        }
    }

    private static void spawnPickup() {
        // At most one pickup (type 36) exists at a time. A new one appears at record 0's position.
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

    private static void updateProjectile(int index) {
        int heightLimit = Renderer.sizeY(7) << 16;
        int distanceX = angleDiff(entities[index + 1] >> 16, entities[1] >> 16) << 16;

        int field;
        if (entities[index + 14] == 6) {
            entities[index + 1] += entities[index + 5];
            entities[index + 1] = wrapWorldX(entities[index + 1]);
            entities[index + 2] += entities[index + 6];
            entities[index + 2] = wrapX(entities[index + 2], heightLimit);
            field = index + 9;
            // Timers in this class count down by 50 per update and expire at 0 or below.
            entities[field] = (int)((long)entities[field] - 50L);
            if (entities[index + 9] <= 0) {
                entities[index + 9] = 0;
                entities[index + 14] = 0;
                entities[index + 22] = 128;
                entities[index + 21] = entities[index + 2];
                entities[index + 7] = 1024;
                // On leaving state 6, distanceX >= 0 takes the negative speed, so a zero distance
                // counts with the positives.
                if (distanceX >= 0) {
                    entities[index + 5] = -401240;
                }

                if (distanceX < 0) {
                    entities[index + 5] = 401240;
                }
            }
        } else {
            // Past 128 units (8388608 = 128 << 16) either side, the projectile reverses. In
            // between, it keeps its heading.
            if (distanceX > 8388608) {
                entities[index + 5] = -401240;
            }

            if (distanceX < -8388608) {
                entities[index + 5] = 401240;
            }

            int oldOffset = scaleCoord(entities[index + 1], entities[index + 22], entities[index + 7]);
            entities[index + 1] += entities[index + 5];
            entities[index + 1] = wrapWorldX(entities[index + 1]);
            int newOffset = scaleCoord(entities[index + 1], entities[index + 22], entities[index + 7]);
            entities[index + 2] = entities[index + 21] + newOffset;
            entities[index + 21] += entities[index + 6];
            entities[index + 2] = wrapX(entities[index + 2], heightLimit);
            entities[index + 21] = wrapX(entities[index + 21], heightLimit);
            int distanceY;
            // The vertical gap is taken the short way round. Beyond 120.5 units (7897088 >> 16)
            // its sign is flipped, so the projectile steers through the wrap instead of across the
            // whole field.
            if (((distanceY = entities[2] - entities[index + 21]) >= 0 ? distanceY : -distanceY) > 7897088) {
                distanceY = -distanceY;
            }

            // A dead zone of 15 units (983040 = 15 << 16) keeps the base line still when it is
            // already level with record 0.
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
                // Amplitude grows with the gap at 1024 per 75 units (4915200 = 75 << 16). A
                // 20-unit gap gives (1310720 << 10) / 4915200 = 273, which is inside the 128..512
                // clamp.
                entities[index + 22] = (absDistanceY << 10) / 4915200;
                if (entities[index + 22] < 128) {
                    entities[index + 22] = 128;
                }

                if (entities[index + 22] > 512) {
                    entities[index + 22] = 512;
                }
            }
        }

        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            field = index + 15;
            entities[field] = (int)((long)entities[field] - 50L);
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                int dx;
                // dx is not wrapped like distanceX. The 128-unit range and the heading test apply
                // to raw positions, and a shot fires only while moving toward record 0.
                if (((dx = entities[index + 1] - entities[1] >> 16) >= 0 ? dx : -dx) < 128 && (dx < 0 && entities[index + 5] > 0 || dx > 0 && entities[index + 5] < 0)) {
                    spawnUnitAt(entities[index + 1], entities[index + 2], 50, 200, false, false);
                    EffectPlayer.play(18);
                }
            }
        }
    }

    private static void updateDrift(int index) {
        // Drifters move and draw only while on screen.
        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            if (entities[index + 1] + (Renderer.sizeX(17) << 16) < entities[1]) {
                entities[index + 5] = 128397;
            } else if (entities[index + 1] - (Renderer.sizeX(17) << 16) > entities[1]) {
                entities[index + 5] = -128397;
            } else {
                // Inside the margin, speed decays by 8% per update. Dividing first truncates, so
                // 128397 becomes 1283 * 92 = 118036, and any speed below 100 drops straight to 0.
                entities[index + 5] = entities[index + 5] / 100 * 92;
            }

            if (entities[index + 2] + (Renderer.sizeY(17) << 16) < entities[2]) {
                entities[index + 6] = 207982;
            } else if (entities[index + 2] - (Renderer.sizeY(17) << 16) > entities[2]) {
                entities[index + 6] = -207982;
            } else {
                entities[index + 6] = entities[index + 6] / 100 * 92;
            }

            entities[index + 1] += entities[index + 5];
            entities[index + 2] += entities[index + 6];
            entities[index + 1] = wrapWorldX(entities[index + 1]);
            entities[index + 2] = clampX(entities[index + 2], Renderer.sizeY(17) << 16);
            Renderer.drawSprite(index, 0, false);
        }
    }

    private static void updateChaser(int index) {
        int field;
        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            field = index + 15;
            entities[field] = (int)((long)entities[field] - 50L);
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                spawnUnitAt(entities[index + 1], entities[index + 2], 0, 100, false, false);
            }
        }

        int width = Renderer.sizeX(18) << 16;
        int height = Renderer.sizeY(18) << 16;
        int targetWidth = Renderer.sizeX(51) << 16;
        int target = entities[index + 13];
        int targetX = entities[target + 1];
        int targetY = entities[target + 2];
        // A target of 0 means none, so a pickup never starts without one.
        if (target != 0 && entities[index + 14] == 0 && entities[index + 1] + width >= targetX && entities[index + 1] < targetX + targetWidth) {
            entities[index + 14] = 4;
        }

        if (target != 0 && entities[index + 14] == 1) {
            field = index + 2;
            entities[field] -= 97491;
            // y at or below 0 means the carried pair has reached the top edge.
            if (entities[index + 2] <= 0) {
                int x = entities[index + 1];
                int amplitude = entities[index + 22];
                int direction = entities[index + 11];
                int slot;
                if ((slot = findFreeSlot(true)) != -1) {
                    clearRecord(slot);
                    entities[slot] = 50;
                    entities[slot + 1] = x;
                    entities[slot + 22] = amplitude;
                    entities[slot + 2] = 0;
                    entities[slot + 21] = 0 - amplitude;
                    entities[slot + 11] = direction;
                    entities[slot + 5] = 481488 * entities[slot + 11];
                    entities[slot + 12] = 1;
                    entities[slot + 10] = 0;
                    entities[slot + 9] = 100;
                    entities[slot + 18] = 35;
                    entities[slot + 25] = 1;
                    steerEntity(slot);
                }

                // The chaser and its target are both freed once the carry reaches the top, even
                // when no slot was found for the type-50 entity.
                entities[index] = 0;
                entities[target] = 0;
            }
        } else if (entities[index + 14] == 4) {
            // While descending, the chaser stays centred over the target. At contact, both switch
            // to state 1 together.
            entities[index + 1] = targetX + (targetWidth >> 1) - (width >> 1);
            if (entities[index + 2] + height >= targetY) {
                entities[target + 14] = 1;
                entities[index + 14] = 1;
                EffectPlayer.play(7);
            }

            entities[index + 6] = 97491;
            field = index + 2;
            entities[field] += entities[index + 6];
        } else {
            int distanceY;
            if ((distanceY = entities[2] - entities[index + 21]) < -983040) {
                entities[index + 6] = -48746;
            } else if (distanceY > 983040) {
                entities[index + 6] = 48745;
            } else {
                entities[index + 6] = 0;
            }

            int speedY = entities[index + 6];
            int offset = scaleCoord(entities[index + 1], entities[index + 22], 1024);
            entities[index + 21] += speedY;
            entities[index + 21] = clampX(entities[index + 21], height);
            entities[index + 2] = entities[index + 21] + offset;
            field = index + 1;
            if (entities[index + 14] != 1) {
                entities[field] += entities[index + 5];
            }
        }

        entities[index + 1] = wrapWorldX(entities[index + 1]);
        Renderer.drawSprite(index, 0, false);
    }

    private static void updateWanderer(int index) {
        int heightLimit = Renderer.sizeY(50) << 16;
        if (isOnScreen(entities[index + 1], entities[index + 2])) {
            int field = index + 15;
            entities[field] = (int)((long)entities[field] - 50L);
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                spawnUnitAt(entities[index + 1], entities[index + 2], 0, 100, false, false);
                EffectPlayer.play(13);
            }
        }

        // The re-steer timer runs only while positive, so a wanderer whose field 9 is 0 never
        // re-steers.
        if (entities[index + 9] > 0) {
            int field = index + 9;
            entities[field] = (int)((long)entities[field] - 50L);
            if (entities[index + 9] <= 0) {
                entities[index + 9] = 100 + MathUtil.nextInt(100);
                steerEntity(index);
            }
        }

        int field = index + 1;
        entities[field] += entities[index + 5];
        entities[index + 2] += entities[index + 6];
        // Jitter across the direction of travel
        if (entities[index + 5] != 0) {
            entities[index + 2] += 129988 * randomSign();
        } else {
            entities[index + 1] += 120372 * randomSign();
        }

        entities[index + 1] = wrapWorldX(entities[index + 1]);
        entities[index + 2] = clampX(entities[index + 2], heightLimit);
        Renderer.drawSprite(index, 0, false);
    }

    private static void updateEnemy(int index) {
        int width = Renderer.sizeX(51);
        int height = Renderer.sizeY(51);
        int carrierHeight = Renderer.sizeY(50) << 16;
        if (entities[index + 14] == 1) {
            entities[index + 5] = 0;
            entities[index + 6] = 0;
        } else if (entities[index + 14] == 3) {
            entities[index + 5] = 0;
            entities[index + 6] = 0;
            // State 3 places the enemy centred on screen horizontally and one screen height below
            // record 0. The check below then settles it at minY.
            entities[index + 1] = entities[1] + (Renderer.screenWidth - width >> 1 << 16);
            entities[index + 2] = entities[2] + (Renderer.screenHeight << 16);
        } else if (entities[index + 9] > 0 && entities[index + 14] == 0) {
            int field = index + 9;
            entities[field] = (int)((long)entities[field] - 50L);
            if (entities[index + 9] <= 0) {
                entities[index + 9] = 3000 + MathUtil.nextInt(15000);
                entities[index + 11] = randomSign();
                entities[index + 5] = 11234 * entities[index + 11];
                entities[index + 6] = 11234 * (MathUtil.nextInt(3) - 1);
            }
        }

        // The ground height is sampled one sprite width ahead in the travel direction, wrapped, so
        // the enemy meets a rise before overlapping it.
        int column = wrapWorldX(entities[index + 1] + entities[index + 11] * (width << 16)) >> 16;
        int minY = Renderer.skyline[column] + 159 - height;
        entities[index + 2] += entities[index + 6];
        if (entities[index + 14] == 1) {
            int carrier = entities[index + 13];
            // A carried enemy hangs half the carrier's height below the carrier's y.
            entities[index + 2] = entities[carrier + 2] + (carrierHeight >> 1);
        } else {
            int y = entities[index + 2] >> 16;
            // minY is clamped first and maxY second, so if the skyline pushes minY past maxY, the
            // maxY clamp wins.
            int maxY = 234 - height;
            if (entities[index + 14] == 2) {
                if (y >= minY) {
                    entities[index + 2] = minY << 16;
                    entities[index + 14] = 0;
                }
            } else if (entities[index + 14] == 5) {
                if (y >= minY) {
                    // A state-5 enemy that reaches the ground is handed to updateEntity with 999
                    // and returns before it is drawn.
                    updateEntity(index, 999, false);
                    return;
                }
            } else if (entities[index + 14] == 3) {
                if (y >= minY) {
                    entities[index + 2] = minY << 16;
                    entities[index + 14] = 0;
                }
            } else {
                // With bonusRequired set, an enemy whose next x would fall inside the zone turns
                // back before moving.
                if (bonusRequired && isNearTarget(index, true)) {
                    entities[index + 5] = -entities[index + 5];
                    entities[index + 11] = -entities[index + 11];
                }

                int field = index + 1;
                entities[field] += entities[index + 5];
                entities[index + 1] = wrapWorldX(entities[index + 1]);
                if (y < minY) {
                    entities[index + 2] = minY << 16;
                }

                if (y > maxY) {
                    entities[index + 2] = maxY << 16;
                }
            }
        }

        // Only state 0 is drawn. Every other state clears field 10.
        if (entities[index + 14] == 0) {
            Renderer.drawSprite(index, 0, true);
        } else {
            entities[index + 10] = 0;
        }
    }

    private static boolean isNearTarget(int index, boolean includeSpeed) {
        int x = entities[index + 1];
        if (includeSpeed) {
            x += entities[index + 5];
        }

        // Both bounds are exclusive, and x is compared without wrapping.
        if (x > Renderer.centerX - Renderer.zoneHalf && x < Renderer.centerX + Renderer.zoneHalf) {
            return true;
        } else {
            return false;
        }
    }

    private static void updateScripted(int index) {
        int field = index + 9;
        entities[field] = (int)((long)entities[field] - 50L);
        if (entities[index + 9] <= 0) {
            int stateField;
            // States 1..8 fire one trap each in a circle, state 9 relocates the entity
            switch (entities[index + 14]) {
                case 0:
                    stateField = index + 14;
                    ++entities[stateField];
                    break;
                case 1:
                    spawnTrap(entities[index + 1], entities[index + 2], 0, -649943);
                    stateField = index + 14;
                    ++entities[stateField];
                    entities[index + 9] = 200;
                    break;
                case 2:
                    spawnTrap(entities[index + 1], entities[index + 2], 200620, -324972);
                    stateField = index + 14;
                    ++entities[stateField];
                    entities[index + 9] = 200;
                    break;
                case 3:
                    spawnTrap(entities[index + 1], entities[index + 2], 401240, 0);
                    stateField = index + 14;
                    ++entities[stateField];
                    entities[index + 9] = 200;
                    break;
                case 4:
                    spawnTrap(entities[index + 1], entities[index + 2], 200620, 324971);
                    stateField = index + 14;
                    ++entities[stateField];
                    entities[index + 9] = 200;
                    break;
                case 5:
                    spawnTrap(entities[index + 1], entities[index + 2], 0, 649943);
                    stateField = index + 14;
                    ++entities[stateField];
                    entities[index + 9] = 200;
                    break;
                case 6:
                    spawnTrap(entities[index + 1], entities[index + 2], -200620, 324971);
                    stateField = index + 14;
                    ++entities[stateField];
                    entities[index + 9] = 200;
                    break;
                case 7:
                    spawnTrap(entities[index + 1], entities[index + 2], -401240, 0);
                    stateField = index + 14;
                    ++entities[stateField];
                    entities[index + 9] = 200;
                    break;
                case 8:
                    spawnTrap(entities[index + 1], entities[index + 2], -200620, -324972);
                    stateField = index + 14;
                    ++entities[stateField];
                    // The last shot is followed by a 2400 pause instead of 200 before relocation.
                    entities[index + 9] = 2400;
                    break;
                case 9:
                    entities[index + 14] = 0;
                    entities[index + 9] = 1200;
                    entities[index + 1] = MathUtil.nextInt(134217728);
                    // The + binds before <<, so y is (6 + nextInt(165)) << 16 in whole units. x
                    // lies below 134217728 (2048 << 16).
                    entities[index + 2] = 6 + MathUtil.nextInt(165) << 16;
                    entities[index + 16] = -800;
                    int speedX = 4194304 * (MathUtil.nextInt(3) - 1);
                    Renderer.spawnSprite(17, entities[index + 1], entities[index + 2], speedX, 0, 16, false, 0);
                    break;
                // Any other state does nothing, and the timer keeps decreasing.
                default:
                    break;
            }
        }

        Renderer.drawSprite(index, 0, false);
    }

    private static void updateShooter(int index) {
        int field = index + 15;
        entities[field] = (int)((long)entities[field] - 50L);
        if (entities[index + 15] <= 0) {
            initTypeTimer(index);
            // Field 13 is a single-use charge spent on a glow 52 units ahead (3407872 = 52 << 16).
            // That branch does not need the shooter on screen.
            if (entities[index + 13] == 1 && MathUtil.nextInt(4) == 0) {
                entities[index + 13] = 0;
                spawnGlow(entities[index + 1] + entities[index + 11] * 3407872, entities[index + 2] + (MathUtil.nextInt(3) - 1) * 1703936, entities[index + 11]);
            } else if (isOnScreen(entities[index + 1], entities[index + 2])) {
                spawnUnitAt(entities[index + 1], entities[index + 2], 0, 100, false, false);
                EffectPlayer.play(18);
            }
        }

        Renderer.drawSprite(index, 0, false);
    }

    private static void updateBouncer(int index) {
        int field;
        // Firing stops for good once field 13 is non-zero, but movement continues.
        if (entities[index + 13] == 0 && isOnScreen(entities[index + 1], entities[index + 2])) {
            field = index + 15;
            entities[field] = (int)((long)entities[field] - 50L);
            if (entities[index + 15] <= 0) {
                initTypeTimer(index);
                spawnUnitAt(entities[index + 1], entities[index + 2], 0, 100, false, false);
                EffectPlayer.play(18);
            }
        }

        field = index + 1;
        entities[field] += entities[index + 5];
        entities[index + 1] = wrapWorldX(entities[index + 1]);
        // x is doubled before scaling, so the wave runs as if the bouncer had moved twice as far.
        int offset = scaleCoord(entities[index + 1] << 1, entities[index + 22], 1024);
        entities[index + 2] = entities[index + 21] + offset;
        Renderer.drawSprite(index, 0, false);
    }
}
