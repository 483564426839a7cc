package unnamed;

/**
 * Holds one battle as static state, with tick as the per-frame entry point. Entity slot i starts
 * at i * 26; kind 0 marks a free slot, slots 1..159 are scanned, fields 3 and 4 keep the previous
 * position, 5 and 6 the speed, 10 the animation frame, 11 a facing sign, and a negative field 16
 * is a wait in ms counted up to 0.
 */
final class Battle {
	public static int count;
	public static boolean bonusRequired;
	public static boolean active;
	private static boolean bonusEnabled;
	public static boolean soundOn;
	private static boolean active2;
	public static boolean gameOver;
	public static int kills;
	public static int dead;
	public static int bonus2;
	public static int bonus3;
	public static int difficulty;
	public static int difficulty2;
	private static int goalB;
	public static int combo;
	private static byte[] imageData;
	private static byte[] headerData;
	public static int[] slotKinds;
	public static short[] heightMap;
	public static int baseOffset;
	public static int energy;
	public static int ammo2;
	private static short[] fireTimers;
	private static int cursor;
	public static int timer;
	private static int chanceRoll;
	private static short[] baseSprites;
	private static byte[] gunComponent;
	private static int bonusChance;
	private static boolean autoRun;
	private static int[][] codes;
	private static int[] codeProgress;
	private static int bombs;
	private static int cooldownStart;
	private static boolean flagF;
	public static long totalTime;
	private static int delayB;
	private static int flashDuration;
	public static int delay2;
	private static int delay;
	private static short[] autoFireDelays;
	public static int comboCount;
	public static int fireRate;
	private static int enemyCount;
	public static int bossHealth;
	public static int colorPhase;
	public static int energy2;
	public static int bonus;
	public static int bgColor;
	public static long frameDelta;
	public static int stateFlags;
	public static int animFrame;
	public static int cameraZoom;
	public static long lastTime;
	// Records of 26 ints each, record 0 is the player; positions and speeds are 16.16 fixed point.
	public static int[] entities;

    /**
     * Advances the battle by one frame. frameDelta is always 50 ms here; nowMs is only stored in
     * lastTime. The early return below skips the player, the entity slots and the queued events.
     */
    public static void tick(long nowMs, int state, int input, int controls) {
        frameDelta = 50L;
        lastTime = nowMs;
        if (frameDelta > 1000) frameDelta = 1000;
        if (frameDelta < 0) frameDelta = 0;
        combo++;
        totalTime += frameDelta;
        // Resets before the counter can reach Integer.MAX_VALUE, so it never goes negative.
        if (combo > (1<<30)) combo = 0;
        stateFlags = state;
        boolean doEntities;
        // Input bits 32 or 512 switch to screen 7, except in dead states 1 and 2, which read their
        // own controls.
        if (((input & 32) != 0 || (input & 512) != 0) && dead != 1 && dead != 2) {
        	Game.showScreen(7);
        }
        if (!active) {
        	// While not active, dead values 1 to 3 are end-of-stage states that freeze the
        	// entities.
        	switch(dead) {
        	case 1:
        		delay2 -= frameDelta;
        		if ((controls & 80) != 0) {
        			if (active) {
        				Campaign.proceed();
        			} else {
        				// A control in mask 80 pays out all remaining ammo2 at once and starts the
        				// next stage; otherwise one unit is paid every 100 ms. Example: ammo2 of 4
        				// adds computeBonus() * 4 in one go.
        				addScore(computeBonus() * ammo2);
        				colorPhase++;
        				// Keeps colorPhase within 0..254.
        				if (colorPhase >= 255) colorPhase = 0;
        				initStage();
        			}
        			saveState();
        		} else {
        			if (ammo2 > 0 && delay2 < 0) {
        				addScore(computeBonus());
        				ammo2--;
        				delay2 = 100;
        			}
        		}
        		doEntities = false;
        		break;
        	case 2:
        		if ((controls & 592) != 0) {
        			Campaign.nextScreen = 3;
        			Game.showScreen(3);
        		}
        		doEntities = false;
        		break;
        	case 3:
        		// Calls startFade only on the tick delay2 crosses from above 2000 ms to 2000 or
        		// below.
        		if (delay2 > 2000 && delay2 - frameDelta <= 2000) {
        			Scene.startFade();
        		}
        		if (delay2 <= 0) {
        			delay2 = 0;
        			// A negative fireRate ends the stage through finishLevel(2); otherwise
        			// campaign mode 3 fails and every other mode lays out the level again.
        			if (fireRate >= 0) {
        				if (Campaign.config[5] == 3) {
        					Campaign.fail();
        				} else {
        					layoutLevel();
        				}
        			} else {
        				finishLevel(2);
        			}
        		} else {
        			delay2 -= frameDelta;
        		}
        		doEntities = false;
        		break;
        	default:
        		doEntities = true;
        	}
        } else if (Scene.transitioning || Scene.messageShown) {
        	doEntities = false;
        } else {
        	switch(dead) {
        	case 4:
        		// Runs on every tick that dead stays 4 or 5 while active; difficulty2 below 2
        		// saves, higher values open the menu instead.
        		if (difficulty2 < 2) {
        			saveState();
        		} else {
        			Menu.open();
        		}
        		Campaign.record(difficulty2, 0);
        		Campaign.refresh();
        		doEntities = false;
        		break;
        	case 5:
        		// State 5 also submits config[6] and config[7] before saving or opening the menu.
        		Campaign.submit(Campaign.config[6], Campaign.config[7], difficulty2);
        		if (difficulty2 < 2) {
        			saveState();
        		} else {
        			Menu.open();
        		}
        		Campaign.update();
        		Campaign.record(difficulty2, 2);
        		Campaign.refresh();
        		doEntities = false;
        		break;
        	default:
        		doEntities = true;
        	}
        }
        if (!doEntities) return;
        
        if (!active && !active) {
        	// Controls bit 256 relocates the player, only when no wait is pending in field 16 and
        	// not in mission type 3 of mode 3. Speed and acceleration are cleared and a -800 ms
        	// wait starts, 16 ticks at 50 ms, before control returns.
        	if ((controls & 256) != 0) {
        		if (entities[16] >= 0) {
        			if (Campaign.config[5] != 3 || Campaign.missionType != 3) {
        				int newSlot = 41;
        				entities[1] = (Randoms.nextInt(2048) << 16);
        				entities[2] = Randoms.nextInt(15794176-Scene.heroHeight);
        				entities[5] = 0;
        				entities[6] = 0;
        				entities[7] = 0;
        				entities[8] = 0;
        				setFacing(randomSign());
					    baseOffset = cursor;
					    Scene.updateView();
        				int heroX = entities[1] + (Scene.heroWidth >> 1);
        				int heroY = entities[2] + (Scene.heroHeight >> 1);
        				int speed = 4194304;
        				int limitY = 7897088;
        				entities[16] = -800;
        				// A negative facing sign mirrors the effect: slot 47 and a negated speed
        				// instead of 41.
        				if (entities[11] < 0) {
        					newSlot = 47;
        					speed = -speed;
        				}
        				Scene.spawnEffect(newSlot, clampX(heroX), heroY, speed, limitY, 16, false, 0);
        				Game.playSound(19);
        			}
    			}
    		}
        	if (energy2 > 0) {
        		energy2 -= frameDelta;
        		if (energy2 <= 0) {
        			// -1 marks the flash as finished, keeping this block off until energy2 is set
        			// positive again.
        			energy2 = -1;
        		} else {
        			// calc is flashDuration rounded down to a multiple of 25, so the background
        			// toggles when the countdown crosses a 25 ms boundary; with a 50 ms step every
        			// tick crosses one. Example: 60 gives calc 50, and 60 - 50 = 10 is below it.
        			int calc = flashDuration - (flashDuration % 25);
        			flashDuration -= frameDelta;
        			int temp = 50;
        			if (flashDuration < calc) {
        				// From black, one roll in five picks one of the first 12 palette colors;
        				// in any other case, including a color already showing, it returns to
        				// opaque black.
        				if (Randoms.nextInt(5) == 0 && bgColor == 0xff000000) {
        					bgColor = Scene.palette[Randoms.nextInt(12)];
        				} else {
        					bgColor = 0xff000000;
        				}
        			}
        			// Spawns one effect per 30 ms owed, at most two per tick since temp starts at
        			// 50 (50, 20, then stop); any remaining debt stays negative in flashDuration
        			// and carries to the next tick.
        			while (temp > 0 && flashDuration < 0) {
        				int newSlot = 89;
        				int heroX = Randoms.nextInt(128) << 16;
        				int heroY = (155 + Randoms.nextInt(75)) << 16;
        				int speed = 0;
        				int limitY = 0;
        				Scene.spawnEffect(newSlot, heroX, heroY, speed, limitY, 32, true, 3);
        				flashDuration += 30;
        				temp -= 30;
        			}
        		}
        	}
        	// bonus runs as a 200 ms active window, then a -200 ms cooldown counting back up to 0;
        	// a new trigger on controls bit 128 is accepted only at exactly 0 and costs one
        	// energy. At 50 ms per tick each phase lasts 4 ticks.
        	if (bonus > 0) {
        		bonus -= frameDelta;
        		animFrame++;
        		if (animFrame >= 4) {
        			animFrame = 0;
        		}
        		if (bonus <= 0) {
        			bonus = -200;
        			int count = 0;
	        		int count2 = 0;
        			// Counts are taken in a separate pass before any entity goes through
        			// updateEntity. count covers on-screen spawn types; count2 covers every type 6
        			// in the table, on screen or not.
        			for (int i=1;i<160;i++) {
    					int slot = i * 26;
    					int slotType = entities[slot];
    					if (slotType != 0) {
    						if (isSpawnType(slotType)) {
    							if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
    								count++;
    							}
    						}
    						if (entities[slot] == 6) {
    							count2++;
    						}
    					}
    				}
        			for (int i=1;i<160;i++) {
        				int slot = i * 26;
    					int slotType = entities[slot];
    					
    					if (entities[slot] != 0) {
    						if (isSpawnType(slotType) && slotType != 8 && slotType != 6) {
        						if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
        							updateEntity(slot, 999, false);
        						}
        					}
    					}
    				}
        			for (int i=1;i<160;i++) {
        				int slot = i * 26;
    					if (entities[slot] == 6) {
    						if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
    							// chance starts at 75, or 25 when more than one type 6 exists,
    							// loses 15 per counted entity and never drops below 5. Example:
    							// one type 6 and three counted gives 75 - 45 = 30, and the third
    							// argument is true when the roll exceeds 30.
    							int chance = 75;
    	        				if (count2 > 1) chance = 25;
    	        				chance -= count * 15;
    	        				if (chance < 5) chance = 5;
        						updateEntity(slot, 999, Randoms.nextInt(100) > chance);
        					}
    					}
    				}
        		}
        	} else if (bonus < 0) {
        		bonus += frameDelta;
        		if (bonus >= 0) {
        			bonus = 0;
        		}
        	}
        	if ((controls & 128) != 0 && bonus == 0) {
        		if (energy > 0) {
	        		bonus = 200;
	        		animFrame = 0;
	        		changeEnergy(-1);
	        		Game.playSound(16);
        		}
        	}
        	// Outside mode 3 a 30000 ms timer, 600 ticks, paces bombers; running out of threats
        	// also resets it. The level finishes with 1 only when no bombs remain and hasThreat is
        	// false.
        	if (Campaign.config[5] != 3) {
        		if (!active) {
	        		delayB -= (int)frameDelta;
	        		boolean gate = hasThreat();
	        		if (delayB < 0 || !gate) {
	        			delayB = 30000;
	        			if (bombs >= 1) {
	        				launchBomber();
	        				bombs--;
	        			} else if (!gate) {
	        				finishLevel(1);
	        			}
	        		}
	        	}
	        	if (!active) {
		        	chanceRoll -= frameDelta;
		        	if (chanceRoll <= 0) {
		        		// At most six type 4 entities live at once; the next delay is rerolled
		        		// whether or not one spawned.
		        		if (countSlotsOfType(4) < 6) {
		        			spawnFlyer();
		        			bonusChance++;
		        		}
		        		chanceRoll = nextSpawnDelay();
		        	}
	        	}
        	}
        	// block stays true only if no entity holding the current mission step is found; then
        	// the step advances by one on this tick. Mission 5 also fails as soon as no type 8 is
        	// left.
        	boolean block = true;
        	if (Campaign.config[5] == 3) {
        		int count = 0;
	        	if (Campaign.missionType == 0) {
	        		Campaign.begin(1);
	        	} else {
	        		for (int i=1;i<160;i++) {
	    				int slot = i * 26;
		        		if (Campaign.missionType == 3) {
		        			if (entities[slot] == 43) {
		        				if (entities[slot + 13] < 2) {
				        			block = false;
				        		}
		        			}
		        		} else if (Campaign.missionType == 4) {
		        			if (entities[slot] == 2) {
		        				block = false;
		        			}
		        		} else if (Campaign.missionType == 5) {
			        		if (entities[slot] == 2 || entities[slot] == 3) {
			        			block = false;
			        		}
			        		if (entities[slot] == 8) count++;
			        	}
	        		}
	        		if (Campaign.missionType == 5) {
	        			if (count < 1) {
	        				block = false;
	        				Campaign.fail();
	        			}
	        		}
	        		if (block) {
	        			Campaign.setStep(Campaign.step + 1);
	        		}
	        	}
        	}
        }
        // limitD caps horizontal speed and limitU vertical speed; controlX and controlD are the
        // push accelerations, controlY and controlU the brakes. A difficulty outside 0..2 leaves
        // all six at 0, so the player cannot move.
        int buttons = input;
        int limitD = 0;
        int limitU = 0;
        int controlY = 0;
        int controlD = 0;
        int controlX = 0;
        int controlU = 0;
        if (active && (!active || flagF)) {
        	switch(difficulty) {
        	case 0:
        		 limitD = 433340;
        		 limitU = 233979;
        		 controlX = 8333;
        		 controlY = 10415;
        		 controlD = 28077;
        		 controlU = 140385;
        		 break;
	        case 1:
	        	 limitD = 519044;
	    		 limitU = 280255;
	    		 controlX = 9981;
	    		 controlY = 12475;
	    		 controlD = 33630;
	    		 controlU = 168150;
	    		 break;
	        case 2:
	        	 limitD = 355338;
	    		 limitU = 191863;
	    		 controlX = 6833;
	    		 controlY = 8540;
	    		 controlD = 23023;
	    		 controlU = 115115;
	    		 break;
	        }
        } else {
        	switch(difficulty) {
	        case 0:
	        	 limitD = 962978;
	    		 limitU = 519955;
	    		 controlX = 18518;
	    		 controlY = 23147;
	    		 controlD = 62394;
	    		 controlU = 311970;
	    		 break;
	        case 1:
	        	limitD = 1059275;
    			limitU = 571950;
    			controlX = 20370;
    			controlY = 30555;
    			controlD = 68634;
    			controlU = 457560;
    			break;
	        case 2:
	        	limitD = 866680;
    			limitU = 467959;
    			controlX = 16666;
    			controlY = 16666;
    			controlD = 56155;
    			controlU = 249577;
    			 break;
        	}
        }
	    // autoRun holds the right-direction bit while active.
	    if (active && autoRun) {
	    	stateFlags |= 2;
	    }
	    // While the wait is pending the player neither moves nor reads direction input; on
	    // reaching 0 there is a one-in-four roll for spawnSupport.
	    if (entities[16] < 0) {
	    	entities[16] += (int)frameDelta;
	    	if (entities[16] >= 0) {
	    		entities[16] = 0;
	    		if (Randoms.nextInt(4) == 0) {
	    			spawnSupport(0, 0);
	    		}
	    	}
	    } else {
	    	entities[3] = entities[1];
	        entities[4] = entities[2];
	        // Direction masks: left is 1|4096|16384, right 2|2048|8192, up 4|4096|2048, down
	        // 8|16384|8192. 2048, 4096, 8192 and 16384 each set one horizontal and one vertical
	        // direction. When left and right are both held, right is applied last and wins.
	        if ((stateFlags & 1) != 0 || (stateFlags & 4096) != 0 || (stateFlags & 16384) != 0) {
	        	setFacing(-1);
	        	entities[7] = -controlX;
	        }
	        if ((stateFlags & 2) != 0 || (stateFlags & 2048) != 0 || (stateFlags & 8192) != 0) {
	        	setFacing(1);
	        	entities[7] = controlX;
	        }
	        if ((stateFlags & 4) != 0 || (stateFlags & 4096) != 0 || (stateFlags & 2048) != 0) {
	        	// Pushing against the current vertical motion does not brake gradually: speed
	        	// jumps to half the cap in the new direction. With limitU 233979, -233979 >> 1 is
	        	// -116990 because the shift rounds toward negative infinity.
	        	if (entities[6] > 0) {
	        		entities[6] = -limitU;
	        		entities[6] >>= 1;
	        	}
	        	entities[8] = -controlD;
	        }
	        if ((stateFlags & 8) != 0 || (stateFlags & 16384) != 0 || (stateFlags & 8192) != 0) {
	        	if (entities[6] < 0) {
	        		entities[6] = limitU;
	        		entities[6] >>= 1;
	        	}
	        	entities[8] = controlD;
	        }
	        if ((stateFlags & 1) == 0 && (stateFlags & 4096) == 0 && (stateFlags & 16384) == 0) {
	        	if ((stateFlags & 2) == 0 && (stateFlags & 2048) == 0 && (stateFlags & 8192) == 0) {
		        	if (entities[5] > 0) {
		        		entities[7] = -controlY;
		        	}
		        	if (entities[5] < 0) {
		        		entities[7] = controlY;
		        	}
	        	}
	        }
	        if ((stateFlags & 4) == 0 && (stateFlags & 4096) == 0 && (stateFlags & 2048) == 0) {
	        	if ((stateFlags & 8) == 0 && (stateFlags & 16384) == 0 && (stateFlags & 8192) == 0) {
		        	if (entities[6] > 0) {
		        		entities[8] = -controlU;
		        	}
		        	if (entities[6] < 0) {
		        		entities[8] = controlU;
		        	}
	        	}
	        }
	        int dv = entities[7];
	        int temp = entities[5];
	        if (temp < 0) {
	        	temp = -temp;
	        }
	        // faster acceleration while the current speed is still low
	        if ((stateFlags & 1) != 0 || (stateFlags & 4096) != 0 || (stateFlags & 16384) != 0 || (stateFlags & 2) != 0 || (stateFlags & 2048) != 0 || (stateFlags & 8192) != 0) {
	        	// The boost uses the speed from before this tick's change and applies only while a
	        	// horizontal direction is held, so braking is never scaled. Example, difficulty 0
	        	// without flagF: limitD 962978, an eighth is 120372; from rest dv is 18518 * 16 =
	        	// 296288.
	        	if (temp < (limitD >> 3)) {
	        		dv <<= 4;
	        	} else if (temp < (limitD >> 2)) {
	        		dv <<= 2;
	        	} else if (temp < (limitD >> 1)) {
	        		dv <<= 1;
	        	}
	        }
	        entities[5] += dv;
	        // While active, the horizontal cap drops to three quarters of limitD, taken as (limitD
	        // >> 2) * 3: 962978 gives 722232. The boost thresholds above still use the full value.
	        int limitXd2 = limitD >> 2;
	        if (active) {
	        	limitD = limitXd2 * 3;
	        }
	        if (entities[5] > limitD) {
	        	entities[5] = (limitD);
	        }
	        if (entities[5] < -limitD) {
	        	entities[5] = (-limitD);
	        }
	        entities[6] += entities[8];
	        if (entities[6] > (limitU)) {
	        	entities[6] = (limitU);
	        }
	        if (entities[6] < (-limitU)) {
	        	entities[6] = (-limitU);
	        }
	        // With no horizontal input, a brake step that has just carried the speed across zero
	        // by less than one step zeroes speed and brake, so braking never reverses the
	        // direction of travel.
	        if ((stateFlags & 1) == 0 && (stateFlags & 4096) == 0 && (stateFlags & 16384) == 0) {
	        	if ((stateFlags & 2) == 0 && (stateFlags & 2048) == 0 && (stateFlags & 8192) == 0) {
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
	        if ((stateFlags & 4) == 0 && (stateFlags & 4096) == 0 && (stateFlags & 2048) == 0) {
	        	if ((stateFlags & 8) == 0 && (stateFlags & 16384) == 0 && (stateFlags & 8192) == 0) {
		        	// The vertical check is stricter: any sign change against the brake zeroes
		        	// speed and brake at once.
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
	        entities[1] += entities[5];
	        entities[2] += entities[6];
	        entities[1] = clampX(entities[1]);
	        if (!active) {
	        	// The y bound is Scene.heroHeight while not active and Scene.limits[1] in 16.16
	        	// while active.
	        	entities[2] = clampY(entities[2], Scene.heroHeight);
	        } else {
	        	entities[2] = clampY(entities[2], Scene.limits[1] << 16);
	        }
	        // baseOffset follows cursor by at most 320992 per tick and never overshoots it.
	        if (baseOffset > cursor) {
	        	baseOffset -= 320992;
	        	if (baseOffset < cursor) {
	        		baseOffset = cursor;
	        	}
	        } else if (baseOffset < cursor) {
	        	baseOffset += 320992;
	        	if (baseOffset > cursor) {
	        		baseOffset = cursor;
	        	}
	        }
	    }
        if (active) {
        	int stepFrame = 0;
        	entities[24]++;
		    if (entities[24] >= 4) {
		    	stepFrame = 1;
		    }
		    if (stepFrame != 0) {
		    	entities[24] = 0;
		    	// 6148 is the up mask 4|2048|4096 and 24584 the down mask 8|8192|16384. The frame
		    	// steps once every 4 ticks toward 0 going up, toward frameCount/2 - 1 going down,
		    	// and otherwise toward frameCount/4 + 1; with 16 frames those targets are 0, 7 and
		    	// 5.
		    	if (((stateFlags & 6148) != 0)) {
		    		if (entities[10] > 0) {
		    			entities[10]--;
		    		}
	            } else if (((stateFlags & 24584) != 0)) {
	            	if (entities[10] < (Scene.heroFrames[0].getFrameCount() >> 1) - 1) {
		    			entities[10]++;
		    		}
	            } else {
	            	if (entities[10] < (Scene.heroFrames[0].getFrameCount() >> 2) + 1) {
		    			entities[10]++;
		    		} else if (entities[10] > (Scene.heroFrames[0].getFrameCount() >> 2) + 1) {
		    			entities[10]--;
		    		}
	            }
	        }
        } else {
        	// When not active the frame just cycles 0, 1, 2.
        	entities[10]++;
		    if (entities[10] >= 3) {
		    	entities[10] = 0;
		    }
        }
        if (!active2 && (buttons & 16) != 0) {
        	delay = 0;
        	resetTimers2();
        } else if (active2 && (Campaign.config[5] != 3 || Campaign.missionType != 3)) {
        	delay -= frameDelta;
	        if (delay < 0) {
	        	if (active && cooldownStart != -1) {
	        		delay = autoFireDelays[cooldownStart];
	        	} else if (!active) {
	        		delay = autoFireDelays[0];
	        	}
	        	
	        	resetTimers2();
	        }	
        }
        if (!bonusRequired) {
        	if (bonus2 != 0) {
        		int worldAtX = clampX(entities[1]) >> 16;
	        	// 241 - 18 - 33 - 60 is 130, so queued hits are released only once the player's
	        	// whole-pixel y is more than 130 past the ground height at its x.
	        	int varA = Scene.groundHeight[worldAtX] + 241 - 18 - 33 - 60;
	        	if ((entities[2] >> 16) > varA) {
	        		int range = Scene.screenWidth() << 16;
	        		// All queued hits fire on the same tick, each at a random x within one screen
	        		// width of the player, with a single sound; bonus2 then returns to 0.
	        		for (int i=0;i<bonus2;i++) {
			    		int hitX = clampX(entities[1] + Randoms.nextInt(range));
			    		// Addition binds tighter than the shift, so this is (groundHeight + 155)
			    		// << 16, a 16.16 y.
			    		int hitY = Scene.groundHeight[hitX >> 16] + 155 << 16;
			    		spawnParticles2(findFreeSlot(false), hitX, hitY);
			    		spawnFlash(hitX, hitY);
		    		}
			    	
		    		Game.playSound(9);
		    		bonus2 = 0;
		    	}
	    	}
	    }
	    Scene.updateView();
	    if (active) {
	    	// Controls bit 128 while active launches a type 42 from the player's position; bonus3
	    	// is spent whether or not a free slot was found.
	    	if ((controls & 128) != 0) {
		    	if (bonus3 > 0) {
			    	int slot = findFreeSlot(false);
			    	if (slot != -1) {
				    	clearRecord(slot);
				    	entities[slot] = 42;
				    	entities[slot + 2] = entities[2];
				    	entities[slot + 1] = entities[1];
				    	if (entities[11] == 1) {
				    		if (entities[5] > 0) {
				    			entities[slot + 5] = 320992;
				    		} else {
				    			entities[slot + 5] = 320992;
				    		}
				    	} else {
				    		entities[slot + 5] = -320992;
				    	}
				    	entities[slot + 6] = 48148;
				        entities[slot + 12] = 25;
				        entities[slot + 18] = 11;
				        entities[slot + 25] = 1;
			    	}
			    	bonus3--;
			    	Game.playSound(16);
	    		}
	    	}
	    }
	    int kind;
	    for (int i=1;i<160;i++) {
	    	// Slot 0 is the player and is skipped. The previous position is saved first so each
	    	// entity keeps its last-frame spot even if it does not move.
	    	int index = i * 26;
	    	if ((kind = entities[index]) != 0) {
	    		entities[index + 3] = entities[index + 1];
	        	entities[index + 4] = entities[index + 2];
	            // A waiting entity only counts up; initTypeTimer runs once as it reaches 0, and
	            // the type update starts on the next tick.
	            if (entities[index + 16] < 0) {
	            	entities[index + 16] += (int)frameDelta;
	    	    	if (entities[index + 16] >= 0) {
	    	    		entities[index + 16] = 0;
	    	    		initTypeTimer(index);
	    	    	}
	    	    } else {
	            switch (kind) {
	            case 12:
            		int slot = index;
        	        // Field 9 is a lifetime in ms; type 12 is removed at 0, type 11 only once it
        	        // goes below 0.
        	        entities[slot + 9] -= frameDelta;
        	        if (entities[slot + 9] <= 0) {
        	        	entities[slot] = 0;
        	        }
        	        entities[slot + 10]++;
                	if (entities[slot + 10] >= 12) entities[slot + 10] = 0;
        	        break;
        	    case 11:
	            	slot = index;
	            	entities[slot + 10]++;
                	if (entities[slot + 10] >= 16) entities[slot + 10] = 0;
	            	entities[slot + 9] -= frameDelta;
	            	if (entities[slot + 9] < 0) {
	            		entities[slot] = 0;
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
        	    	updateSwitchState(index);
        	    	break;
        	    case 42:
        	    	updateCountdown(index);
        	        break;
        	    case 25:
        	    	moveAndCull(index);
        	    	break;
        	    case 26:
        	    	moveAndCull(index);
        	    	break;
        	    case 30:
        	    case 31:
        	    	updateTimedEntity(index);
        	    	break;
        	    case 28:
        	    case 29:
        	    	updateTrackBound(index);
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
        	    	updateProjectile(index);
                	break;
        	    case 17:
        	    	spawnWave2(index);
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
        	    	updateEnemy(index);
        	    	break;
        		case 24:
        			slot = index;
        			
        			if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
        				entities[slot + 15] -= frameDelta;
                		if (entities[slot + 15] <= 0) {
                			initTypeTimer(slot);
                			updateEntity2(entities[slot + 1], entities[slot + 2], 0, 100, false, false);
        		    		Game.playSound(18);
        		    	}
        			}
                	Scene.animate(slot, 0, false);
		    	    break;
        		case 15:
        			slot = index;
        			
        			entities[slot + 15] -= frameDelta;
        		    if (entities[slot + 15] <= 0) {
        		    	initTypeTimer(slot);
        		    	if (Randoms.nextInt(2) == 0) {
        		    		boolean goal = false;
            				if (goalB > 0) goal = true;
            				if (isOnScreen(entities[slot + 1], entities[slot + 2]) || goal) {
	                    		updateEntity2(entities[slot + 1], entities[slot + 2], 0, 100, goal, false);
	                    	}
        		    	}
                    }
        		    entities[slot + 1] += entities[slot + 5];
                	entities[slot + 1] += entities[slot + 6];
                	entities[slot + 1] = clampX(entities[slot + 1]);
                	Scene.animate(slot, 0, true);
        			break;
        		// Field 14 is the state: 0 roams, 1 is carried by the slot in field 13, 2 and 3
        		// fall and land for 250 or 500 points, 3 starts just below the player, 5 is
        		// destroyed on landing. Only state 0 advances the animation.
        		case 8: {
        			slot = index;
	            	int sprite = Scene.spriteWidth(8);
	                int field = Scene.spriteHeight(8);
	                if (entities[slot + 14] == 1) {
		            	entities[slot + 5] = 0;
		                entities[slot + 6] = 0;
		        	} else if (entities[slot + 14] == 3) {
		            	entities[slot + 5] = 0;
		                entities[slot + 6] = 0;
		                entities[slot + 1] = entities[1] + (((Scene.heroPixelWidth - sprite) >> 1) << 16);
		                entities[slot + 2] = entities[2] + (Scene.heroPixelHeight << 16);
		        	} else {
		        		if (entities[slot + 9] > 0 && entities[slot + 14] == 0) {
			        		entities[slot + 9] -= frameDelta;
		                    if (entities[slot + 9] <= 0) {
		                    	entities[slot + 9] = 3000 + Randoms.nextInt(15000);
		                    	entities[slot + 11] = randomSign();
		                    	entities[slot + 5] = 11234 * entities[slot + 11];
		                        entities[slot + 6] = 11234 * (Randoms.nextInt(3) - 1);
		                    }
			        	}
		        	}
	                int offsetX = entities[slot + 11] * (sprite << 16);
	                int probeX = clampX(entities[slot + 1] + offsetX);
	                // dy is the smallest allowed y: 155 minus the sprite height plus the ground
	                // height one sprite width ahead in the facing direction; tx, 230 minus the
	                // height, is the largest and wins when the two cross.
	                int dy = 155 - field;
	                dy += Scene.groundHeight[probeX >> 16];
	                entities[slot + 2] += entities[slot + 6];
	                if (entities[slot + 14] == 1) {
	                	int slot2 = entities[slot + 13];
	                	entities[slot + 2] = entities[slot2 + 2];
	                	entities[slot + 2] += Scene.spriteHeight(2) << 16;
	                } else {
		                entities[slot + 1] += entities[slot + 5];
		    	        entities[slot + 1] = clampX(entities[slot + 1]);
		    	        int ty = (entities[slot + 2] >> 16);
		        		int tx = 230 - field;
		        		if (entities[slot + 14] == 2) {
		        			if (ty >= dy) {
		            			entities[slot + 2] = (dy << 16);
		            			entities[slot + 14] = 0;
		            			addScore(250);
		            			spawnChild(slot, 250);
		            		}
		            	} else if (entities[slot + 14] == 5) {
		            		if (ty >= dy) {
		            			updateEntity(slot, 999, false);
		            			// This break leaves the switch right after updateEntity, so the
		            			// animation does not advance.
		            			break;
		            		}
		            	} else if (entities[slot + 14] == 3) {
		            		if (ty >= dy) {
		            			entities[slot + 2] = (dy << 16);
		            			entities[slot + 14] = 0;
		            			addScore(500);
		            			spawnChild(slot, 500);
		            		}
		            	} else {
		            		if (ty < dy) {
		                    	entities[slot + 2] = (dy << 16);
		                    }
		                    if (ty > tx) {
		                    	entities[slot + 2] = (tx << 16);
		                    }
		            	}
	                }
	                if (entities[slot + 14] == 0) {
	                	entities[slot + 10]++;
	                	if (entities[slot + 10] >= 32) entities[slot + 10] = 0;
	                }
        		} break;
	    		case 16: {
	    			slot = index;
	            	int field = Scene.spriteHeight(16) << 16;
	                entities[slot + 15] -= frameDelta;
	                if (entities[slot + 15] <= 0) {
	                	initTypeTimer(slot);
	                	boolean goal = false;
	                	if (goalB > 0) {
	        				goal = true;
	        			}
	                	// When the timer expires it changes course instead of firing three times
	                	// in four, and always when off screen with goalB at 0.
	                	if ((!isOnScreen(entities[slot + 1], entities[slot + 2]) && !goal) || Randoms.nextInt(4) != 0) {
	                		int speedX = Randoms.between(267493,802481);
		                    if (Randoms.nextInt(2) == 0) {
		                    	speedX = -speedX;
		                    }
		                    int speedY = Randoms.between(346636,1039910);
		                    // Past y 7897088 the vertical speed is negated, turning it back toward
		                    // smaller y.
		                    if (entities[slot + 2] > 7897088) {
		                    	speedY = -speedY;
		                    }
		                    entities[slot + 5] = speedX;
		                    entities[slot + 6] = speedY;
	                	} else {
	                		updateEntity2(entities[slot + 1], entities[slot + 2], 0, 100, goal, false);
		    			
			    			if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
			    				Game.playSound(18);
			    			}
	                	}
	                }
	                entities[slot + 1] += entities[slot + 5];
	                entities[slot + 2] += entities[slot + 6];
	                // Dividing before multiplying truncates: 267493 becomes 2674 * 90 = 240660,
	                // and any speed under 100 in magnitude drops to exactly 0, so the drift always
	                // comes to rest.
	                entities[slot + 5] /= 100;
	                entities[slot + 5] *= 90;
	                entities[slot + 6] /= 100;
	                entities[slot + 6] *= 90;
                    entities[slot + 1] = clampX(entities[slot + 1]);
                    entities[slot + 2] = clampY(entities[slot + 2], field);
                    Scene.animate(slot, 4, false);
	    		} break;
	            case 6: {
	            	slot = index;
	            	int field = Scene.imageSizes[107] << 16;
	            	entities[slot + 1] += entities[slot + 5];
	                entities[slot + 2] += entities[slot + 6];
	                entities[slot + 1] = clampX(entities[slot + 1]);
	                entities[slot + 2] = wrapX(entities[slot + 2], field);
	                entities[slot + 10]++;
	                if (entities[slot + 10] >= 48) {
	                	entities[slot + 10] = 0;
	                }
	            } break;
	            case 9:
	            	slot = index;
	            	entities[slot + 1] += entities[slot + 5];
	                entities[slot + 2] += entities[slot + 6];
	                if (!isOnScreen(entities[slot + 1], entities[slot + 2])) {
	                	entities[index] = 0;
	                }
	            	break;
	            case 10:
	            	slot = index;
	            	entities[slot + 1] += entities[slot + 5];
	            	entities[slot + 9] -= frameDelta;
	            	if (entities[slot + 9] <= 0) {
	            		entities[slot] = 0;
	            	}
	            	entities[slot + 1] = clampX(entities[slot + 1]);
	            	break;
	            case 13:
	            case 53:
	            	Scene.animate(index, 1, false);
	            	break;
	            case 43: {
            		slot = index;
            		// State 1 lasts only while the player's box overlaps this one, touching edges
            		// included; the first tick without overlap moves it to 2.
            		if (entities[slot + 13] == 1) {
            			int pSlot = 0;
            			int pActual = entities[pSlot];
            			int pX1 = entities[pSlot + 1];
            			int pY1 = entities[pSlot + 2];
            			int pW = Scene.spriteWidth(pActual) << 16;
            			int pH = Scene.spriteHeight(pActual) << 16;
            			int dActual = entities[slot];
            			int pX2 = entities[slot + 1];
            			int pY2 = entities[slot + 2];
            			int dW = Scene.spriteWidth(dActual) << 16;
            			int dH = Scene.spriteHeight(dActual) << 16;
            			if (!(pX1 + pW < pX2 || pX1 > pX2 + dW || pY1 > pY2 + dH || pY1 + pH < pY2)) {
        	        		break;
            			}
        	    		entities[slot + 13] = 2;
            		}
	            } break;
	            case 63:
	            	updateSpecial(index);
	            	break;
	            case 2: {
	            	// Field 13 holds the slot index of its target, 0 for none. Field 14: 0 hovers
	            	// over the ground, 4 drops onto the target once their x ranges overlap, 1
	            	// lifts both by 129988 per tick.
	            	slot = index;
		            int dW = Scene.spriteWidth(2) << 16;
		            int targetW = Scene.spriteWidth(8) << 16;
		            int dY = Scene.spriteHeight(2) << 16;

		            if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
		            	if (Campaign.config[5] != 3 || Campaign.missionType != 4) {
			            	entities[slot + 15] -= frameDelta;
		            		if (entities[slot + 15] <= 0) {
		            			initTypeTimer(slot);
		            			updateEntity2(entities[slot + 1], entities[slot + 2], 0, 100, false, false);
		            		}
		            	}
		    		}
		            int pSlot = entities[slot + 13];
		            int dX = entities[slot + 1];
		            int pXX = entities[pSlot + 1];
		            if (entities[slot + 14] != 1) {
		            	entities[slot + 1] += entities[slot + 5];
		            }
		            if (pSlot != 0 && entities[slot + 14] == 0) {
		                if ((dX + dW) >= pXX
		                		&& dX < (pXX + targetW)) {
		                	entities[slot + 14] = 4;
		                }
		            }
		            if (pSlot != 0 && entities[slot + 14] == 1) {
		            	entities[slot + 2] -= 129988;
		    	        // Reaching the top frees both slots and drops enemyCount by one, whether
		    	        // or not a slot was found for the new type 3.
		    	        if (entities[slot + 2] <= 0) {
		    	        	Scene.spawnEffect(0, entities[slot + 1], entities[slot + 2], 0, 0, 16, true, 0);
		    	        	int x = entities[slot + 1];
		    	    		int y = entities[slot + 2];
		    	    		int rescued = findFreeSlot(true);
		    	    		if (rescued != -1) {
		    	    			clearRecord(rescued);
		    	    			entities[rescued] = 3;
		    	    			entities[rescued + 1] = x;
		    	    			entities[rescued + 2] = y;
		    	    			entities[rescued + 12] = 1;
		    	    			entities[rescued + 9] = 100;
		    	    			entities[rescued + 12] = 1;
		    	    			steerEntity(rescued);
		    	    			Game.alert();
		    	    		}
	    	    			entities[slot] = 0;
			    			entities[pSlot] = 0;
	        	        
		    	            --enemyCount;
		    	         }
		            } else if (entities[slot + 14] == 4) {
		            	entities[slot + 1] = pXX + (targetW >> 1) - (dW >> 1);
			            if (entities[slot + 2] + dY >= entities[pSlot + 2]) {
			            	entities[pSlot + 14] = 1;
			            	entities[slot + 14] = 1;
			            	Game.playSound(7);
			            }
			            entities[slot + 6] = 129988;
			            entities[slot + 2] += entities[slot + 6];
		            } else {
		            	int ownH = Scene.spriteHeight(2);
			            int groundX = clampX(entities[slot + 1] + ((Scene.spriteWidth(2) >> 1) << 16)) >> 16;
			            // Hover height is groundHeight + 130 minus the own height in pixels, never
			            // more than 181.
			            int targetY = Scene.groundHeight[groundX] + 241 - 18 - ownH - 33 - 60;
			            if (targetY > 181) {
			            	targetY = 181;
			            }
			            int dir = 0;
			            int curY = (entities[slot + 2] >> 16);
			            if (curY < targetY) {
			            	dir = 129988;
			            } else if (curY > targetY) {
			            	dir = -129988;
			            }
			            entities[slot + 2] += dir;
			            curY = (entities[slot + 2] >> 16);
			            // These checks keep the hover step from overshooting targetY.
			            if (dir < 0) {
			            	if (curY < targetY) {
			                    entities[slot + 2] = (targetY << 16);
			            	}
			            }
			            if (dir > 0) {
			            	if (curY > targetY) {
			                   entities[slot + 2] = (targetY << 16);
			            	}
			            }
		            }
		            entities[slot + 1] = clampX(entities[slot + 1]);
		            entities[slot + 10]++;
		            if (entities[slot + 10] >= 16) {
		            	entities[slot + 10] = 0;
		            }
	            } break;
	            case 3: {
	            	slot = index;
	            	int field = Scene.spriteHeight(3) << 16;
	            	if (isOnScreen(entities[slot + 1], entities[slot + 2])) {
	            		entities[slot + 15] -= frameDelta;
		            	if (entities[slot + 15] <= 0) {
		            		initTypeTimer(slot);
		            		updateEntity2(entities[slot + 1], entities[slot + 2], 0, 100, false, false);
		    		    	Game.playSound(13);
		    		    }
		            }
		            if (entities[slot + 9] > 0) {
		            	entities[slot + 9] -= frameDelta;
		            	if (entities[slot + 9] <= 0) {
		            		entities[slot + 9] = 100 + Randoms.nextInt(100);
		            		steerEntity(slot);
		            	}
		            }
		            entities[slot + 1] += entities[slot + 5];
		            entities[slot + 2] += entities[slot + 6];
		            // Jitter runs across the motion: vertical when moving sideways, horizontal
		            // otherwise.
		            if (entities[slot + 5] != 0) {
		            	entities[slot + 2] += 129988 * randomSign();
		            } else {
		            	entities[slot + 1] += 120372 * randomSign();
		            }
		            entities[slot + 1] = clampX(entities[slot + 1]);
		            entities[slot + 2] = clampY(entities[slot + 2], field);
		            entities[slot + 10]++;
		            if (entities[slot + 10] >= 36) {
		            	entities[slot + 10] = 0;
		            }
			    } break;
	            case 4: {
	            	slot = index;
	            	int dx = entities[slot + 1];
		            int dy = entities[slot + 2];
		            int dW = Scene.imageSizes[76] << 16;
		            int dH = Scene.imageSizes[77] << 16;
		            int pX = entities[1];
		            int pY = entities[2];
		            // When the field 9 timer runs out it turns toward the player; within turnRange
		            // of the player's centre one roll in five sends it away instead. Vertical
		            // speed points toward the player's centre.
		            int turnRange = 8666100;
		            int xx = dx + (dW >> 1) - (pX + (Scene.heroWidth >> 1));
		            entities[slot + 9] -= frameDelta;
		            if (entities[slot + 9] < 0) {
		            	entities[slot + 9] = 600 + Randoms.nextInt(300);
		            	if (xx < 0) {
		            		entities[slot + 11] = 1;
		            	} else {
		            		entities[slot + 11] = -1;
		            	}
		            	int abs = xx;
			            if (abs < 0) {
			            	abs = -abs;
			            }
		            	if (abs < turnRange && Randoms.nextInt(5) == 0) {
		            		entities[slot + 11] = -entities[slot + 11];
		            	}
		            	entities[slot + 5] = 481488 * entities[slot + 11];
		            	if (dy + (dH >> 1) < pY + (Scene.heroHeight >> 1)) {
		            		entities[slot + 6] = 259977;
		            	} else {
		            		entities[slot + 6] = -259977;
		            	}
		            }
		            // Adding the player's own horizontal speed keeps this motion relative to the
		            // player.
		            int moveX = entities[5];
		            moveX += entities[slot + 5];
		            entities[slot + 1] += moveX;
		            entities[slot + 2] += entities[slot + 6];
		            entities[slot + 1] = clampX(entities[slot + 1]);
		            entities[slot + 2] = wrapX(entities[slot + 2], dH);
		            entities[slot + 15] -= frameDelta;
		            if (entities[slot + 15] <= 0) {
		            	initTypeTimer(slot);
		            	updateEntity2(entities[slot + 1], entities[slot + 2], 200, 100, false, false);
		            }
		            entities[slot + 10]++;
		            if (entities[slot + 10] >= 12) {
		            	entities[slot + 10] = 0;
		            }
			    } break;
	            case 5: {
	            	slot = index;
	            	int dW = Scene.imageSizes[45] << 16;
		            int firstAngle = angleDiff(entities[slot + 1], entities[slot + 22], 1024);
		            entities[slot + 1] += entities[slot + 5];
		            entities[slot + 1] = clampX(entities[slot + 1]);
		            entities[slot + 21] += entities[slot + 6];
		            int secondAngle = angleDiff(entities[slot + 1], entities[slot + 22], 1024);
		            // A sign change of angleDiff across the move picks a new field 22 and a new
		            // vertical drift in field 6; field 21 is the base y the offset is added to.
		            if ((firstAngle < 0 && secondAngle >= 0) || (firstAngle > 0 && secondAngle <= 0)) {
		            	int ranDir = Randoms.nextInt(512) + 256;
					    entities[slot + 22] = ranDir;
					    entities[slot + 6] = 96297 - Randoms.nextInt(192594);
					    secondAngle = angleDiff(entities[slot + 1], entities[slot + 22], 1024);
		            }
		            entities[slot + 2] = entities[slot + 21] + secondAngle;
		            entities[slot + 2] = wrapX(entities[slot + 2], dW);
		            entities[slot + 15] -= frameDelta;
		            if (entities[slot + 15] <= 0) {
		            	initTypeTimer(slot);
		            	int sx = entities[slot + 1];
			            int sy = entities[slot + 2];

			            int slot2 = findFreeSlot(true);
				    	if (slot2 != -1) {
				    		clearRecord(slot2);
				    		entities[slot2] = 11;
				    		entities[slot2 + 1] = sx;
				    		entities[slot2 + 2] = sy;
				    		entities[slot2 + 12] = 1;
			        		entities[slot2 + 9] = 500 + Randoms.nextInt(2500);
				    	}
		            }
		            entities[slot + 10]++;
		            if (entities[slot + 10] >= 9) {
		            	entities[slot + 10] = 0;
		            }
	            }   break;
	            default:
	            	break;
	        	}
	            }
	    	}
	    }
        // tickQueuedEvents runs on every tick that gets this far; the slot, win-state and cooldown
        // ticks run only while active.
        tickQueuedEvents();
        if (!Campaign.suspended) {
        	Campaign.refresh();
        }
        if (active) {
        	tickSlots();
        	checkWinState();
        	tickCooldown();
        	tickQueuedEvents2();
        }
    }

}
