package unnamed;

/**
 * Spawners here fill fixed-layout records in entities. Positions at +1 and +2 are 16.16 fixed
 * point, where 65536 is one unit. +5 and +6 hold per-axis speeds in most records, +11 is a facing
 * sign of 1 or -1, and +18 indexes Scene.animations. When findFreeSlot returns -1 no record is
 * free, and every spawner then writes nothing.
 */
final class Battle {

    public static int activeCount;
    // Entity records; entities[slot] holds the record's type, the following cells its state.
    public static int[] entities;

    private static int[][] codes;
    private static int[] codeProgress;

    public static int baseOffset;
    private static int cursor;
    public static int timer;
    public static int dead;
    public static int energy;
    public static int bonus;
    public static int animFrame;
    private static int enemyCount;
    public static int count;
    private static int cooldownStart;
    public static int bonus2;
    public static int[] levelValues;
    public static boolean active;

    public static int[] paletteIndex;

    private static void spawnSpark(int slot, int x) {
        byte heightOffset;

        heightOffset = Scene.metrics[107];
        int slotIndex;
        if ((slotIndex = slot) == -1) {
            return;
        }

        p_clear_record(slotIndex);
        entities[slotIndex] = 6;
        entities[slotIndex + 1] = x;
        // Scene.metrics[107] narrows the random range. The whole-unit result is then shifted to
        // 16.16.
        entities[slotIndex + 2] = GameMath.random(241 - heightOffset) << 16;
        entities[slotIndex + 5] = 40_124 + GameMath.random(160_496);
        entities[slotIndex + 6] = 40_124;
        entities[slotIndex + 16] = -800;
        int scaleX;
        // Each axis flips sign on its own with even odds, so the magnitudes stay the same while
        // the direction varies.
        if (GameMath.random(2) == 0) {
            scaleX = -entities[slotIndex + 5];
            entities[slotIndex + 5] = scaleX;
        }

        int scaleY;
        if (GameMath.random(2) == 0) {
            scaleY = -entities[slotIndex + 6];
            entities[slotIndex + 6] = scaleY;
        }

        int spread;
        // random(3) - 1 gives -1, 0 or 1, so spread is -64, 0 or +64 units (0x400000 is 64 << 16).
        // spawnDebris and spawnTrail use the same rule.
        spread = 0x400000 * (GameMath.random(3) - 1);

        Scene.spawnEffect(0x35, entities[slotIndex + 1], entities[slotIndex + 2], spread, 0, 16, false, 0);
    }

    /**
     * Returns the slot so the caller can keep working on the record, or -1 when none was given.
     */
    private static int initEmitter(int slot, int x, int y) {
        int slotIndex;
        if ((slotIndex = slot) == -1) {
            return -1;
        }
        p_clear_record(slotIndex);
        entities[slotIndex] = 7;
        entities[slotIndex + 1] = x;
        entities[slotIndex + 2] = y;
        entities[slotIndex + 14] = 6;
        entities[slotIndex + 9] = 300;
        int angle = GameMath.random(0x200);
        int dirX = GameMath.cos(angle);
        int dirY = GameMath.sin(angle);
        // Shifting the direction down by 8 before multiplying keeps the product inside int. For a
        // direction of 65536, 401240 * 65536 would overflow, while (401240 * 256) >> 8 gives
        // 401240 safely.
        entities[slotIndex + 5] = (401240 * (dirX >> 8)) >> 8;
        entities[slotIndex + 6] = (401240 * (dirY >> 8)) >> 8;

        // The start point is pushed two x-steps along the new speed, so the record begins ahead of
        // x.
        entities[slotIndex + 1] += entities[slotIndex + 5] << 1;
        return slotIndex;
    }

    /**
     * spawnShell writes type 8, so the recount after the loop includes the new records. During the
     * loop enemyCount still holds the earlier count.
     */
    public static void spawnParticles(int numParticles) {

        enemyCount = countSlotsOfType(8);
        int posX = GameMath.random(2048) << 16;

        for (int i = 0; i < numParticles; i++) {
            int slot = findFreeSlot(true);
            // Addition binds tighter than <<, so this is (height + 155) << 16. posX >> 16 indexes
            // groundHeights, so wrapPosition must keep posX inside that array's range.
            int val = Scene.groundHeights[posX >> 16] + 155 << 16;

            spawnShell(slot, posX, val);
            // Each step advances 64 units (4194304 is 64 << 16) plus a random part below 256 <<
            // 16, then wraps.
            posX = wrapPosition(posX + GameMath.random(16777216) + 4194304);
        }

        enemyCount = countSlotsOfType(8);
    }

    /**
     * +11 gets a random sign that also sets the x direction. The y speed is -11234, 0 or 11234.
     */
    private static void spawnShell(int slot, int p2, int p3) {
        int slotIndex;

        if ((slotIndex = slot) == -1) {
            return;
        }

        p_clear_record(slotIndex);
        entities[slotIndex] = 8;
        entities[slotIndex + 1] = p2;
        entities[slotIndex + 2] = p3;
        entities[slotIndex + 11] = randomSign();
        entities[slotIndex + 9] = -800;
        entities[slotIndex + 5] = 11234 * entities[slotIndex + 11];
        entities[slotIndex + 6] = 11234 * (GameMath.random(3) - 1);
        entities[slotIndex + 12] = 10;
    }

    /**
     * Spawns from the record at slot 0, reading its position (+1, +2), x speed (+5) and facing
     * (+11). With active false a type-10 record is always attempted. Otherwise cooldownStart picks
     * the pattern, and -1 or any unlisted value spawns nothing.
     */
    private static void updateStage() {
        if (!active) {
            int slot = findFreeSlot(false);

            if (slot == -1) {
                return;
            }

            p_clear_record(slot);
            entities[slot] = 0xA;
            entities[slot + 1] = entities[1];
            entities[slot + 2] = entities[2] + 65536;
            entities[slot + 1] = entities[1] - 720896;
            // A shot adds the spawner's x speed only when the spawner already moves the way it
            // faces. Otherwise the shot starts at the fixed speed; every case below repeats this
            // rule. In this branch a facing other than 1 or -1 leaves +5 as p_clear_record left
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
            entities[slot + 9] = 600;
            entities[slot + 11] = entities[11];

            Sound.play(2);
            return;
        }

        switch (cooldownStart) {
            case -1:
                return;
            case 0: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    p_clear_record(slot);
                    entities[slot] = 0x20;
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
                    p_clear_record(slot);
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
                int[] arr = new int[]{1027176, 1155573, 1283970, 1155573, 1027176};
                int slot;
                byte shotIndex = 0;
                int speedIndex = 0;

                // If no slot is free partway through, the shots already made stay and no sound
                // plays. The sound follows only a complete spread of five. The middle shot is
                // fastest and has no y speed.
                while (true) {
                    if (shotIndex >= 5) {
                        Sound.play(2);
                        return;
                    }

                    if ((slot = findFreeSlot(false)) == -1) {
                        return;
                    }

                    p_clear_record(slot);
                    entities[slot] = 0x23;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + arr[speedIndex];
                        } else {
                            entities[slot + 5] = arr[speedIndex];
                        }
                    } else if (entities[5] > 0) {
                        entities[slot + 5] = -arr[speedIndex];
                    } else {
                        entities[slot + 5] = entities[5] - arr[speedIndex];
                    }

                    entities[slot + 6] = new int[]{-205435, -102717, 0, 102717, 205435}[shotIndex];
                    entities[slot + 12] = 1;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 5;
                    entities[slot + 25] = 0;
                    shotIndex++;
                    speedIndex++;
                }
            }

            // This case fires three shots, with the same partial-spread rule as case 3. The middle
            // one has about twice the x speed of the outer two (1604963 against 802481).
            case 4: {
                int[] arr = new int[]{802481, 1604963, 802481
                };
                int slot;
                byte shotIndex = 0;
                int speedIndex = 0;

                while (true) {
                    if (shotIndex >= 3) {
                        Sound.play(2);
                        return;
                    }

                    if ((slot = findFreeSlot(false)) == -1) {
                        return;
                    }

                    p_clear_record(slot);
                    entities[slot] = 37;
                    entities[slot + 2] = entities[2];
                    entities[slot + 1] = entities[1];
                    if (entities[11] == 1) {
                        if (entities[5] > 0) {
                            entities[slot + 5] = entities[5] + arr[speedIndex];
                        } else {
                            entities[slot + 5] = arr[speedIndex];
                        }
                    } else {
                        if (entities[5] > 0) {
                            entities[slot + 5] = -arr[speedIndex];
                        } else {
                            entities[slot + 5] = entities[5] - arr[speedIndex];
                        }
                    }

                    int[] arrY = new int[]{-417290, 0, 417290
                    };
                    int ofsY = arrY[shotIndex];
                    entities[slot + 6] = ofsY;
                    entities[slot + 12] = 1;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 6;
                    entities[slot + 25] = 0;
                    entities[slot + 10] = shotIndex;

                    // Facing -1 moves each shot's +10 on by half the animation's frame count. With
                    // 8 frames, shot 1 gets 1 + 4 = 5.
                    if (entities[11] == -1) {
                        entities[slot + 10] += Scene.animations[entities[slot + 18]].frameCount() >> 1;
                    }

                    shotIndex++;
                    speedIndex++;
                }
            }
            case 5: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    p_clear_record(slot);
                    entities[slot] = 0x26;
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
                    p_clear_record(slot);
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
                    entities[slot + 12] = 8;
                    entities[slot + 18] = 8;
                    entities[slot + 25] = 0;
                }
                break;
            }
            case 7: {
                int slot;

                if ((slot = findFreeSlot(false)) != -1) {
                    p_clear_record(slot);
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
                    p_clear_record(slot);
                    entities[slot] = 0x29;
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

                    entities[slot + 12] = 100;
                    entities[slot + 11] = entities[11];
                    entities[slot + 18] = 10;
                    entities[slot + 25] = 0;
                    entities[slot + 15] = 850;
                    entities[slot + 13] = 1;
                    Sound.play(2);
                }
            }
            break;
            // Case 10 hands off entirely to fireSpecialWeapon.
            case 10: {
                fireSpecialWeapon();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Places up to ten type-43 records. Field 1 gets a stepped value starting at 12201611, plus a
     * random extra under half a step, so each record has its own band. startY advances even when
     * no slot is free, so later records keep their bands. Field 2 is random, bounded by 15794176
     * (241 << 16) minus three times sprite 43's height.
     */
    public static void initBarrier() {
        int startX;
        int startY;
        int i = 0;
        int spacing = 12201611;
        int margin = Scene.spriteHeight(43) << 16;
        int endX = 12201611;
        int endY = 15794176;

        startX = margin;
        startY = endX;

        while (true) {
            if (i >= 10) {
                return;
            }

            int x = GameMath.random(endY - startX * 3);
            int y = startY + GameMath.random(spacing >> 1);
            int px = x;
            int py = y;
            int slot;

            if ((slot = findFreeSlot(false)) != -1) {
                p_clear_record(slot);
                entities[slot] = 0x2B;
                entities[slot + 1] = py;
                entities[slot + 2] = px;
                entities[slot + 12] = 1;
            }

            startY += spacing;
            i++;
        }
    }

    private static void spawnChild(int parent, int hp) {
        int slot;

        if ((slot = findFreeSlot(true)) == -1) {
            return;
        }
        p_clear_record(slot);
        byte offsetStart = Scene.metrics[36];
        byte offsetEnd = Scene.metrics[150];

        entities[slot] = 0xC;
        entities[slot + 13] = hp;
        // Subtraction binds tighter than >>, so this adds (start - end) >> 1. The shift rounds
        // toward negative infinity.
        entities[slot + 1] = entities[parent + 1] + (offsetStart - offsetEnd >> 1);
        // tileSize << 1 << 16 is two tiles in 16.16.
        entities[slot + 2] = entities[parent + 2] - (Scene.tileSize << 1 << 16);
        entities[slot + 9] = 1000;
    }

    private static void spawnMarker(int x, int y) {
        int slot;

        if ((slot = findFreeSlot(false)) == -1) {
            return;
        }
        p_clear_record(slot);
        entities[slot] = 13;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 18] = 1;
        entities[slot + 25] = 0;
    }

    private static void spawnFlash(int x, int y) {
        int slot;

        slot = findFreeSlot(false);
        if (slot == -1) {
            return;
        }
        p_clear_record(slot);
        entities[slot] = 0x35;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 18] = 0x25;
        entities[slot + 25] = 1;
    }

    private static void spawnDebris(int x, int y, int direction) {
        int slot;
        int spread;

        if ((slot = findFreeSlot(true)) == -1) {
            return;
        }
        p_clear_record(slot);
        entities[slot] = 0xF;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        setDirection(slot, direction);
        entities[slot + 5] = direction * 320992;
        entities[slot + 12] = 1;
        entities[slot + 10] = 0;
        entities[slot + 18] = 13;
        entities[slot + 25] = 1;
        entities[slot + 16] = -800;
        spread = 0x400000 * (GameMath.random(3) - 1);
        Scene.spawnEffect(13, entities[slot + 1], entities[slot + 2], spread, 0, 16, false, 0);
    }

    /**
     * findFreeSlot and the random scale run before the -1 check, so the random draw happens even
     * when nothing spawns. Moving the check would change the random sequence.
     */
    private static void spawnTrail(int x, int y, boolean withEffect) {
        int waveScale;
        int slot = findFreeSlot(true);
        int spriteHeight = Scene.spriteHeight(18) << 0x10;
        waveScale = GameMath.random(128) + 128;

        if (slot == -1) {
            return;
        }
        p_clear_record(slot);

        entities[slot] = 18;
        entities[slot + 1] = x;
        entities[slot + 22] = waveScale;
        // +21 keeps the clamped base and +22 the scale. +2 is that base plus scaleCoord(x, scale,
        // 1024), wrapped against the sprite height.
        entities[slot + 21] = clampX(y, spriteHeight);
        entities[slot + 2] = wrapX(entities[slot + 21] + scaleCoord(x, waveScale, 1024), spriteHeight);
        entities[slot + 11] = randomSign();

        entities[slot + 5] = 93087 * entities[slot + 11];
        entities[slot + 12] = 1;
        entities[slot + 10] = 0;
        entities[slot + 18] = 16;
        entities[slot + 25] = 1;
        attachSlot(slot, 51);
        if (withEffect) {
            int spread;
            (entities[slot + 16]) = -800;
            spread = 0x400000 * (GameMath.random(3) - 1);
            Scene.spawnEffect(16, x, y, spread, 0, 16, false, 0);
        }
    }

    /**
     * The caller supplies the slot; -1 is ignored.
     */
    private static void spawnDust(int slot, int x, int y) {
        if (slot == -1) {
            return;
        }
        p_clear_record(slot);
        entities[slot] = 51;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        entities[slot + 11] = randomSign();
        entities[slot + 9] = -800;
        entities[slot + 5] = 32099 * entities[slot + 11];

        entities[slot + 6] = 0;
        entities[slot + 12] = 10;
        entities[slot + 18] = 36;
        entities[slot + 25] = 1;
    }

    private static void spawnGlow(int x, int y, int direction) {
        int slot;

        if ((slot = findFreeSlot(true)) == -1) {
            return;
        }
        p_clear_record(slot);
        entities[slot] = 0x14;
        entities[slot + 1] = x;
        entities[slot + 2] = y;
        // The raw y is replaced by its value clamped against sprite 20's height in 16.16.
        entities[slot + 2] = clampX(entities[slot + 2], Scene.spriteHeight(20) << 16);
        entities[slot + 13] = 1;
        entities[slot + 11] = direction;
        entities[slot + 15] = 4000;
        entities[slot + 12] = 3;
        entities[slot + 18] = 18;
        entities[slot + 25] = 1;
    }

    /**
     * An item_count of zero divides by zero and throws. The span 134217728 (2048 << 16) is cut
     * into equal steps, and each item lands at a random point past the start of its own step. With
     * 4 items the step is 512 << 16, so item 2 starts from 1024 units.
     */
    private static void spawnRow(int item_count, int type) {
        int step = 134217728 / item_count;
        for (int i = 0; i < item_count; i++) {
            int posX = step * i + GameMath.random(step);
            // Subtraction binds before <<, giving (-26 - random(39)) << 16. That is always at
            // least 26 units below zero.
            int posY = -26 - GameMath.random(39) << 16;
            // The x speed is never positive.
            int velocityX = -GameMath.random(80248);
            int velocityY = GameMath.randomRange(129988, 519955);

            int slot;
            if ((slot = findFreeSlot(true)) != -1) {
                p_clear_record(slot);
                entities[slot] = type;
                entities[slot + 1] = posX;
                entities[slot + 2] = posY;
                entities[slot + 5] = velocityX;
                entities[slot + 6] = velocityY;
                if (GameMath.random(2) == 0) {
                    entities[slot + 11] = -1;
                } else {
                    entities[slot + 11] = 1;
                }

                if (type == 25) {
                    entities[slot + 18] = 0x17;
                } else {
                    entities[slot + 18] = 0x18;
                }

                entities[slot + 25] = 1;
            }
        }
    }
}
