/*
 * Keeps the table of object types read from /sets/objects.ame and six fixed groups of Actor slots,
 * and runs the per-frame update, collision and draw passes over them. Spawning takes the first
 * slot whose active flag is 0, with the group taken from the type's spriteId or fixed to group 2.
 * updateAll updates each active actor and then tests it against opposing groups: the player in
 * group 0 against groups 1, 3 and 5, and group 1 against group 2. A hit goes through
 * resolveAttack, which uses the two types' roles to change hit points, score and active flags, and
 * reports to Globals.textScreen and Globals.menuScreen.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class GameScreen {

    
    /**
     * Indexed by an actor's typeId. Entries for unused types are null after loadObjects, so only
     * type ids that the level data actually spawns may be looked up.
     */
    LevelData types [];
    /**
     * Indexed as [group][slot]. The constructor fills only slot 0 of group 0 and leaves its other
     * entries null, so every loop over all groups skips group 0 slots above 0.
     */
    Actor sprites[][];
    SpriteCache cache;
    
    /**
     * Scratch buffer holding one raw object record of recordSize bytes.
     */
    byte buffer[];
    /**
     * Index of the slot most recently returned by allocSprite, read back through getLastSlot. It
     * keeps its old value when allocSprite returns null.
     */
    byte freeSlot;
    
    /**
     * Loop counters are fields shared by several methods rather than locals. allocSprite,
     * loadObjects, spawnAtPlayer and spawnUnit all reuse i, so calling one of them inside
     * another's loop over i would move that loop's position.
     */
    int i;
    int j;
    int k;
    int l;
    int m;
    /**
     * Interval ends and half extents of the box that rectsOverlap is testing; each call overwrites
     * them.
     */
    int left;
    int right;
    int top;
    int bottom;
    int halfWidth;
    int halfHeight;
    
    boolean overlapping = false;
    
    /**
     * Type ids of the pair that checkAttackBoxes is testing. resolveAttack declares byte locals
     * with the same names, and those locals hide these fields.
     */
    int typeA;
    int typeB;
    
    /**
     * Centre and half extent of the current box of A and of B, in position units, filled by
     * checkAttackBoxes.
     */
    int boxAx;
    int boxAy;
    int boxAw;
    int boxAh;
    
    int boxBx;
    int boxBy;
    int boxBw;
    int boxBh;
    
    int slot;
    int tempValue;
    int tempCount;
    
    public GameScreen() {
        
        // Filled by loadObjects; until then every entry is null.
        types = new LevelData[Globals.maxSprites];
        
        sprites = new Actor[6][Globals.tileUnit];
        
        cache = new SpriteCache();
        
        // Registers this instance so that PlayerController and other code reach the actors through
        // Globals.world.
        Globals.world = this;
        
        // Allocated once at recordSize, which must cover the full record layout that loadObjects
        // reads.
        buffer = new byte[Globals.recordSize];
        
        for(i = 0; i < Globals.tileUnit; i++) {
            // Only slot 0 of group 0 is created, which leaves room for exactly one player actor.
            if(i == 0) {
                sprites[0][i] = new Actor();
            }
            sprites[1][i] = new Actor();
            sprites[2][i] = new Actor();
            sprites[3][i] = new Actor();
            sprites[4][i] = new Actor();
            sprites[5][i] = new Actor();
        }
    }
    
    /**
     * Reads maxSprites fixed-size records from /sets/objects.ame into types. On any exception,
     * loading stops and the remaining entries stay as they are.
     */
    public void loadObjects() {
        
        // Cached so the offset formulas below stay short. The loops index stateCount state entries
        // and gotoCount gotos per record.
        k = Globals.gotoCount;
        l = Globals.stateCount;
        
        try {
            
            // getResourceAsStream returns null when the resource is missing. The first read then
            // throws, and the catch below ends loading.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/sets/objects.ame"));
            
            // Records are read strictly in sequence, so a type's id is its record's position in
            // the file.
            for(i = 0; i < Globals.maxSprites; i++) {
                
                // The LevelData is created before its record is read, so a failed read leaves this
                // entry as a default LevelData rather than null.
                types[i] = new LevelData();
                
                // Each read fills a whole record, however few bytes the stream hands over at a time.
                stream.readFully(buffer, 0, Globals.recordSize);
            
                types[i].spriteId = buffer[0];
                types[i].frameSet = buffer[1];
                
                // Record layout with l = stateCount and k = gotoCount: 2 header bytes, then four
                // arrays of l bytes each, then k gotos of 9 bytes, then the fixed fields. For
                // example, with l=4 and k=2 the gotos start at 18 and shape is at 36.
                for(j = 0; j < l; j++) {
                
                    types[i].stateKinds[j] = buffer[2 + j];
                    types[i].stateMins[j] = buffer[2 + l + j];
                    types[i].stateMaxs[j] = buffer[2 + l * 2 + j];
                    types[i].stateDelays[j] = buffer[2 + l * 3 + j];
                } 
                
                // Goto j occupies 9 bytes starting at 2 + 4l + 9j: target, gotoGroup, slotIndex, two
                // offset bytes, gotoFlags, drawAngle, speed and gotoTimer.
                for(j = 0; j < k; j++) {
                    
                    types[i].gotos[j].target = buffer[2 + l * 4 + j * 9];
                    types[i].gotos[j].gotoGroup = buffer[3 + l * 4 + j * 9];
                    types[i].gotos[j].slotIndex = buffer[4 + l * 4 + j * 9];
                    types[i].gotos[j].offsets[0] = buffer[5 + l * 4 + j * 9];
                    types[i].gotos[j].offsets[1] = buffer[6 + l * 4 + j * 9];
                    types[i].gotos[j].gotoFlags = buffer[7 + l * 4 + j * 9];
                    types[i].gotos[j].drawAngle = buffer[8 + l * 4 + j * 9];
                    types[i].gotos[j].speed = buffer[9 + l * 4 + j * 9];
                    types[i].gotos[j].gotoTimer = buffer[10 + l * 4 + j * 9];
                }
                
                types[i].shape = buffer[2 + l * 4 + k * 9];
                types[i].attachable = buffer[3 + l * 4 + k * 9];
                types[i].flags = buffer[4 + l * 4 + k * 9];
                types[i].role = buffer[5 + l * 4 + k * 9];
                
                types[i].boxEnabled[0] = buffer[6 + l * 4 + k * 9];
                types[i].boxEnabled[1] = buffer[7 + l * 4 + k * 9];
                types[i].boxEnabled[2] = buffer[8 + l * 4 + k * 9];
                
                for(j = 0; j < 3; j++) {
                
                    types[i].boxOffsets[j][0] = buffer[9 + l * 4 + k * 9 + j * 2];
                    types[i].boxOffsets[j][1] = buffer[10 + l * 4 + k * 9 + j * 2];
                    
                    types[i].boxSizes[j][0] = buffer[15 + l * 4 + k * 9 + j * 2];
                    types[i].boxSizes[j][1] = buffer[16 + l * 4 + k * 9 + j * 2];
                }
                    
                types[i].points = buffer[21 + l * 4 + k * 9];
                types[i].hitPoints = buffer[22 + l * 4 + k * 9];
                types[i].levelMask = buffer[23 + l * 4 + k * 9];
                types[i].laterLevelMask = buffer[24 + l * 4 + k * 9];
                
                // stateOffsets then stateSteps, l bytes each, end the record at base + 23 + 2l.
                // recordSize must be at least that large.
                for(j = 0; j < Globals.stateCount; j++) {
                
                    types[i].stateOffsets[j] = buffer[25 + l * 4 + k * 9 + j];
                    types[i].stateSteps[j] = buffer[25 + l * 4 + k * 9 + l + j];
                }
                
                // A type with both level masks zero is treated as unused and its entry is
                // nulled, so lookups of that type must not happen.
                if(types[i].levelMask == 0 && types[i].laterLevelMask == 0) {
                    
                    // System.gc() only asks the runtime to collect the dropped object; it does not
                    // change the table.
                    types[i] = null;
                    System.gc();
                    
                } else {
                
                    // Gotos with gotoGroup 0 are dropped, so gotos may hold nulls after loading.
                    for(m = 0; m < Globals.gotoCount; m++) {
            
                        if(types[i].gotos[m].gotoGroup == 0) {
                            types[i].gotos[m] = null;
                            System.gc();
                            
                        } 
                    }
                }
            }
            
            stream.close();
        
        } catch (Exception e) {
        
            // Errors are only printed. Callers see no failure and must cope with a partly filled
            // table.
            System.out.println("Error!");
        }
    }
    
    /**
     * Returns the first inactive slot of a group and records its index for getLastSlot. Group 0
     * always gives null because its slots above 0 are null; a full group also gives null.
     */
    public Actor allocSprite(int group) {
    
        for(i = 0; i < Globals.tileUnit; i++) {
        
            if(group == 0) return null;
            
            if(sprites[group][i].active == 0) {
            
                freeSlot = (byte)i;
                return sprites[group][i];
            }
        }
        return null;
    }
    
    /**
     * Returns the index stored by the latest allocSprite call that found a slot.
     */
    public byte getLastSlot() {
            
        return freeSlot;
    }
    
    /**
     * The role of each type decides the outcome: 2 hits 1, 1 against 1 costs one hit point each,
     * and 1 touching 3 only removes the 3.
     */
    public void resolveAttack(int groupA, int idxA, int groupB, int idxB) {
        
        // Hits on the player from any group other than 5 are ignored while flagB is set, or while
        // lastY is 0. resetOrLoseLife sets lastY to 0 on respawn, and slide sets it to 1 when the
        // entry run ends.
        if(groupA == 0 && groupB != 5) {
            if(Globals.lastY == 0 || Globals.flagB) {
                return;
            }
        }
    
        // These locals index types, so both actors must carry ids of non-null entries.
        byte typeA = sprites[groupA][idxA].typeId;
        byte typeB = sprites[groupB][idxB].typeId;
        
        // Both hit point values are taken before any change, so in the role 2 against role 1 case
        // the attacker's own hit points are the damage it deals. For example, an attacker with 3
        // against a target with 5 leaves the target at 2 and alive, while the attacker is
        // deactivated either way.
        byte damageA = sprites[groupA][idxA].hitPoints;
        byte damageB = sprites[groupB][idxB].hitPoints;
        
        if(types[typeA].role == 2 && types[typeB].role == 1) {
            
            sprites[groupA][idxA].triggerGotos(3);
            sprites[groupB][idxB].hitPoints -= damageA;
            
            if(sprites[groupB][idxB].hitPoints <= 0) {
                
                sprites[groupB][idxB].triggerGotos(3);
                sprites[groupB][idxB].active = 0;
                
                Globals.scoreUnit += types[typeB].points;
                Globals.textScreen.onEvent(typeB, groupB, idxB);
            }
            
            sprites[groupA][idxA].active = 0;
            
        } else if(types[typeA].role == 1 && types[typeB].role == 2) {
        
            sprites[groupB][idxB].triggerGotos(3);
            sprites[groupA][idxA].hitPoints -= damageB;
            
            if(sprites[groupA][idxA].hitPoints <= 0) {
                
                sprites[groupA][idxA].triggerGotos(3);
                
                if(groupA == 0) {
                    Globals.textScreen.clearGrid(typeB);
                } else {
                    sprites[groupA][idxA].active = 0;
                }
                
                Globals.scoreUnit += types[typeA].points;
                Globals.textScreen.onEvent(typeA, groupA, idxA);
            }
            
            sprites[groupB][idxB].active = 0;
            
        } else if(types[typeA].role == 1 && types[typeB].role == 1) {
        
            // Two role 1 actors each lose exactly one hit point, whatever their current values, so
            // both can be destroyed in the same call.
            sprites[groupA][idxA].hitPoints--;
            
            if(sprites[groupA][idxA].hitPoints <= 0) {
                
                sprites[groupA][idxA].triggerGotos(3);

                if(groupA == 0) {
                    Globals.textScreen.clearGrid(typeB);
                } else {
                    sprites[groupA][idxA].active = 0;
                }
                
                Globals.scoreUnit += types[typeA].points;
                Globals.textScreen.onEvent(typeA, groupA, idxA);
            }
            
            sprites[groupB][idxB].hitPoints--;
            
            if(sprites[groupB][idxB].hitPoints <= 0) {
            
                sprites[groupB][idxB].triggerGotos(3);
                
                Globals.scoreUnit += types[typeB].points;
                Globals.textScreen.onEvent(typeB, groupB, idxB);
                sprites[groupB][idxB].active = 0;
            }
            
        } else if(types[typeA].role == 1 && types[typeB].role == 3) {
        
            // A role 3 actor is removed without its hit points being checked. Its frame goes to
            // onPointer instead of through onEvent.
            sprites[groupB][idxB].triggerGotos(3);
            sprites[groupB][idxB].active = 0;
            
            Globals.scoreUnit += types[typeB].points;
            Globals.textScreen.onPointer(typeB, sprites[groupB][idxB].frame);
        }
        
        // If the player's slot is inactive after the exchange, a life is lost. resetOrLoseLife
        // then either respawns the player or resets the game.
        if(groupA == 0 && sprites[groupA][idxA].active == 0) {
            Globals.menuScreen.resetOrLoseLife(true);
        }
    }
    
    // Tests overlap one axis at a time; each box is given by its centre and half extent.
    public boolean rectsOverlap(int ax, int bx, int aw, int bw, int ay, int by, int ah, int bh) {
    
        overlapping = false;

        // All four end checks together catch partial overlap as well as one interval lying inside
        // the other, and touching ends count because the comparisons are inclusive. Example: 100 ±
        // 32 gives 68..132 and 150 ± 16 gives 134..166. No end of either interval lies inside the
        // other, so the first pass fails and the call returns false.
        halfWidth = aw;
        halfHeight = ah;
        left = ax - halfWidth;
        top = ay - halfHeight;
        right = ax + halfWidth;
        bottom = ay + halfHeight;

        // With checkAttackBoxes' argument order the first pass compares the X intervals of the
        // two boxes and the second their Y intervals; the second runs only if the first passes.
        if (left >= top && left <= bottom) {
            overlapping = true;
        } else if (right >= top && right <= bottom) {
            overlapping = true;
        } else if (top >= left && top <= right) {
            overlapping = true;
        } else if (bottom >= left && bottom <= right) {
            overlapping = true;
        }

        if (overlapping == false) {
            return false;
        }

        // The second axis reuses the same fields, so the first pass's values are gone after this
        // point.
        halfWidth = bw;
        halfHeight = bh;
        left = bx - halfWidth;
        top = by - halfHeight;
        right = bx + halfWidth;
        bottom = by + halfHeight;
        
        overlapping = false;

        if (left >= top && left <= bottom) {
            overlapping = true;
        } else if (right >= top && right <= bottom) {
            overlapping = true;
        } else if (top >= left && top <= right) {
            overlapping = true;
        } else if (bottom >= left && bottom <= right) {
            overlapping = true;
        }

        if (overlapping == false) {
            return false;
        }
        
        // Reached only when both axes overlap.
        return true;
    }
    
    /**
     * Tries each enabled box of A (boxEnabled[i] != 0) against each enabled box of B. Offsets and
     * extents are stored in units of 16 position steps. At most one hit is resolved per call.
     */
    public void checkAttackBoxes(int groupA, int idxA, int groupB, int idxB) {
        
        // Box geometry comes from the types table, so both actors' type ids must refer to loaded
        // entries.
        typeA = sprites[groupA][idxA].typeId;
        typeB = sprites[groupB][idxB].typeId;
        
        for(int i = 0; i < 3; i++) {
        
            if(types[typeA].boxEnabled[i] == 0) {
                continue;
            }
        
            // Example: position x 320 with box offset 2 gives a centre of 352. A box size of 1
            // gives a half extent of 16.
            boxAx = sprites[groupA][idxA].position[0] + types[typeA].boxOffsets[i][0] * 16;
            boxAy = sprites[groupA][idxA].position[1] + types[typeA].boxOffsets[i][1] * 16;
                        
            boxAw = types[typeA].boxSizes[i][0] * 16;
            boxAh = types[typeA].boxSizes[i][1] * 16;
            
            for(int j = 0; j < 3; j++) {
            
                if(types[typeB].boxEnabled[j] == 0) {
                    continue;
                }
            
                boxBx = sprites[groupB][idxB].position[0] + types[typeB].boxOffsets[j][0] * 16;
                boxBy = sprites[groupB][idxB].position[1] + types[typeB].boxOffsets[j][1] * 16;
            
                boxBw = types[typeB].boxSizes[j][0] * 16;
                boxBh = types[typeB].boxSizes[j][1] * 16;
            
                // rectsOverlap's parameters are ax, bx, aw, bw, ay, by, ah, bh. The A box's x, y,
                // width and height therefore fill ax, bx, aw and bw, and the B box's values fill
                // ay, by, ah and bh.
                if(rectsOverlap(boxAx, boxAy, boxAw, boxAh, boxBx, boxBy, boxBw, boxBh) == true) {
                    
                    resolveAttack(groupA, idxA, groupB, idxB);
                    return;
                }
            }
        }
    }
    
    /**
     * Tests one actor against every active slot of groupB in slot order. It stops as soon as the
     * attacker is inactive, so a destroyed or spent attacker hits nothing more in this pass.
     */
    public void attackWithTeam(int groupA, int idxA, int groupB) {
    
        for(slot = 0; slot < Globals.tileUnit; slot++) {
            
            if(sprites[groupB][slot].active != 0) {
                checkAttackBoxes(groupA, idxA, groupB, slot);
            }
            
            if(sprites[groupA][idxA].active == 0) {
                return;
            }
        }
    }
    
    /**
     * Only the player (group 0, slot 0) and group 1 start attack checks. Groups 2 to 5 are only
     * ever targets, so each pairing is resolved from one side only.
     */
    public void triggerTeamAttacks(int groupA, int idxA) {
    
        if(groupA == 0) {
            
            // Keeps the checks off the null group 0 slots beyond the player.
            if(idxA > 0) {
                return;
            }
            
            attackWithTeam(groupA, idxA, 1);
            attackWithTeam(groupA, idxA, 3);
            attackWithTeam(groupA, idxA, 5);
            
        } else if(groupA == 1) {
        
            attackWithTeam(groupA, idxA, 2);
        }
    }
    
    /**
     * Places a new group 2 actor relative to the player's current position. Nothing is spawned
     * when group 2 is full.
     */
    public void spawnAtPlayer(int type, int state, int offsetX, int offsetY, int width, int size) {
    
        int group = 2;
        
        for(i = 0; i < Globals.tileUnit; i++) {
            if(sprites[group][i].active == 0) {
                // The player position is shifted right by 4 before the offset is added, so x 320
                // becomes 20. width is passed for both size arguments.
                sprites[group][i].initialize((sprites[0][0].position[0] >> 4) + offsetX, (sprites[0][0].position[1] >> 4) + offsetY, (byte) width, (byte) width, (byte) size, (byte)type, state, 0, (byte)-1, (byte)-1, (byte)i);
                return;
            }
        }
    }
    
    public void spawnUnit(int type, int state, int variant, int x, int y, int width) {
    
        // Types from 40 up are not sprites and go to the text screen.
        if(type >= 40) {
        
            // Example: type 43 reaches onKey as 3.
            Globals.textScreen.onKey(type - 40);
            return;
        }
        
        // spriteId of the object type picks the sprite group, so it must lie in 0..5. Group 0 has
        // one slot, and that slot is not free while the player is alive.
        byte group = types[type].spriteId;

        // A full group drops the spawn without any signal to the caller.
        for(i = 0; i < Globals.tileUnit; i++) {
            if(sprites[group][i].active == 0) {
                
                // Unlike spawnAtPlayer, the size argument here is always 16 and the variant is
                // passed through.
                sprites[group][i].initialize(x, y, (byte) width, (byte) width, (byte) 16, (byte)type, state, (byte)variant, (byte)-1, (byte)-1, (byte)i);
                return;
            }
        }
    }
    
    /**
     * Switches off every actor, including the player, and resets its animator. The types table and
     * the score are left as they are.
     */
    public void resetAll() {
    
        for(int i = 0; i < 6; i++) {
            for(int j = 0; j < Globals.tileUnit; j++) {
                if(i == 0 && j > 0) {
                    continue;
                }
                sprites[i][j].active = 0;
                sprites[i][j].animator.reset();
            }
        }
    }
    
    /**
     * Each active actor is updated and then tested straight away. An actor switched off by an
     * earlier one in the same pass is therefore skipped when its turn comes. Groups are visited in
     * index order 0 to 5.
     */
    public void updateAll() {
    
        for(int i = 0; i < 6; i++) {
            for(int j = 0; j < Globals.tileUnit; j++) {
                if(i == 0 && j > 0) {
                    continue;
                }
                if(sprites[i][j].active == 0) {
                    continue;
                }
                sprites[i][j].update();
                triggerTeamAttacks(i, j);
            }
        }
    }
    
    public void render(Graphics g) {
    
        // s runs from 0 to 5 and r maps it to groups 5, 1, 2, 4, 3, 0, so each group is painted
        // over the ones drawn before it.
        for(int s = 0; s < 6; s++) {
            
            // Draw order of the groups; the player group comes last.
            int r = 5;
            
            if(s == 1) r = 1;
            if(s == 2) r = 2;
            if(s == 3) r = 4;
            if(s == 4) r = 3;
            if(s == 5) r = 0;
            
            for(int j = 0; j < Globals.tileUnit; j++) {
                if(r == 0 && j > 0) {
                    continue;
                }
                if(sprites[r][j].active == 0) {
                    continue;
                }
                
                if(r == 0 && j == 0) {
                
                    // While lastY is 0 the player is drawn only when offset is 0 or 1. tick cycles
                    // offset through 0..3, so after a respawn the player shows on two frames out
                    // of four and blinks.
                    if(Globals.lastY == 0) {
                        
                        if(Globals.offset < 2) {
                            sprites[r][j].draw(g);
                        }
                        
                    } else {
                        sprites[r][j].draw(g);
                    }
                    
                } else {
                    
                    sprites[r][j].draw(g);
                }
            }
        }
    }
}
