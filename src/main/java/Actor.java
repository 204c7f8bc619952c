/*
 * Represents one pooled game object whose position is kept in sixteenths of a pixel, measured from
 * the centre of the view. update() runs a fixed order each tick: the slot's script runs, the
 * animation advances, goto groups may spawn new actors, the parent offset is removed, the actor
 * moves and collides with the tile map, and then camera drift and the parent's current position
 * are added back. Spawned actors come from GameState.world.allocSprite and are set up by
 * initialize, which also arms the type's gotos and fires group 5. The static fields are scratch
 * shared by all instances, so values left in them should not be relied on across a call that may
 * initialize another actor.
 */
import javax.microedition.lcdui.Graphics;

class Actor {

	/**
	 * 1 while live; set to 0 when the actor dies, is culled off-screen, loses its parent or ends a
	 * play-once animation.
	 */
	byte active;
	/**
	 * Index into GameState.world.types; every per-type lookup of states, gotos, flags and shape
	 * goes through it.
	 */
	byte typeId;
	/**
	 * Serial taken from the GameState.cameraX counter at initialize, so children can tell whether
	 * a parent slot has been reused.
	 */
	int spawnOrder;
	/**
	 * Set from initialize's depthIn; spawns made here pass world.getLastSlot() for it.
	 */
	byte depth;
	/**
	 * Fixed point with 16 units per pixel, measured from the view centre: initialize multiplies
	 * pixel input by 16 and draw divides by 16 and adds half the view size.
	 */
	int[] position = new int[2];
	/**
	 * Movement heading, an index into AngleTable's 128 directions of two entries each; negative
	 * bytes are folded into 0..127 by adding 128.
	 */
	byte direction;
	/**
	 * Facing used by animation kind 5 and goto flag 8; folded into 0..127 like direction.
	 */
	byte rotation;
	/**
	 * Each step adds angleTable entry * speed / 16 to the fixed-point position.
	 */
	int speed;
	byte stateIndex;
	/**
	 * Index into the type's frame set, kept between stateMins and stateMaxs of the current state
	 * by advanceFrame.
	 */
	byte frame;
	byte frameTick;
	/**
	 * Set by isFrameDone; advanceFrame then plays the state backwards to its first frame. setState
	 * and initialize clear it.
	 */
	boolean frozen = false;
	/**
	 * Per goto entry, 1 when armed; flag 32 entries start disarmed and group 6 entries disarm
	 * after firing.
	 */
	byte[] triggered = new byte[GameState.gotoCount];
	/**
	 * Per goto tick count toward its gotoTimer, reset to 0 on each firing; only groups 1 and 2
	 * wait on it.
	 */
	byte[] timers = new byte[GameState.gotoCount];
	/**
	 * Copied from the type at spawn; below 10 enables the group 2 gotos in update.
	 */
	byte hitPoints;
	/**
	 * 1 when the type is attachable; the actor then moves relative to
	 * sprites[parentRow][parentCol].
	 */
	byte attached;
	byte parentRow;
	byte parentCol;
	/**
	 * Parent's spawnOrder recorded at initialize; a mismatch means the parent slot now holds
	 * another actor.
	 */
	int parentSerial;
	/**
	 * Parent position added by the last followParent, or captured at spawn; undoParentOffset
	 * subtracts it before moving.
	 */
	int[] parentOffset = new int[2];
	byte extra;
	/**
	 * 1 when type flag 4 is set; only solid actors run the tile tests in stepMovement.
	 */
	byte solid;
	/**
	 * With type flag 2, cameraOrigin holds the renderer origin seen last tick and the actor shifts
	 * by its change.
	 */
	byte followsCamera;
	int[] cameraOrigin = new int[2];
	
	/**
	 * Index into GameState.hud.objects of the script run at the start of update.
	 */
	int slot;
	Animator animator = new Animator();
	
	// az itt kovetkezo adatok csak adatatvitelre, computation-reuse-ra fognak szolni
	static int	collisionMask = 0;
	/**
	 * Probe results of stepMovement for X and Y: 0 free, 1 deadly, 2 blocked.
	 */
	static int	hitResult,hitResultY;
	/**
	 * Position before the current step, restored after each single-axis probe.
	 */
	static int	savedPosition[] = new int[2];
	static int	i,j;
	
	/**
	 * Scratch for spawning: goto index, target type, its spriteId, the allocated actor and the
	 * values handed to its initialize.
	 */
	static int	gotoIndex,spriteIndex;
	static int	flagBits;
	static int	frameRef;
	static int	angle;
	static Actor drawable;
	static byte 	paletteId;
	static byte	 drawOffset;
	static int	 mirror;
	/**
	 * tileAtPosition scratch, plus the animation kind read by advanceFrame and isFrameDone and the
	 * goto wait computed by triggerGotos.
	 */
	static int moveType,originCol,originRow,tileX,tileY,subX,subY,threshold;
	
	/**
	 * From initialize's mirrorIn: 1 negates X movement, 2 negates Y, 3 both, other values neither.
	 */
	int moveMode;
	
	/**
	 * Parent row and column handed to spawned children, normally this type's spriteId and depth.
	 */
	byte	drawLayer,drawMode;
	
	/**
	 * Pixel size of frame 0 of the type's frame set, used only for off-screen culling.
	 */
	short			width;
	short			height;
	
	/**
	 * Spawn offset in pixels filled by triggerGotos, either the goto's offsets or a vector from
	 * computeVelocity.
	 */
	int offset[] = new int[2]; // <- used as direct offset !!
	
	/**
	 * Pool entries start inactive until initialize brings one to life.
	 */
	public Actor () {
		super ();
		this.active = (byte) 0;
	}
	
	public int tileAtPosition() {
		// ez a func nagyobb valoszinuseggel csak width/height 2 hatvanyanal mukodik jol
		originCol = GameState.renderer.motion.position[0] / 16;
		originRow = GameState.renderer.motion.position[1] / 16;
		collisionMask = 0;
		if (originCol < 0) {
			originCol = 0;
		}
		if (originRow < 0) {
			originRow = 0;
		}
		// rows * 8 is half the view height in sixteenths, so this shifts the centre-relative
		// position to the top edge; the scroll is added as originRow * 16 and the sum divided by
		// 16.
		tileY = ((position[1] + (GameState.renderer.rows * 8)) + (originRow * 16)) / 16;
		tileX = ((position[0] + (GameState.renderer.cols * 8)) + (originCol * 16)) / 16;
		// the quarter of the block the point lies in selects one collision bit
		subX = ((tileX) & (GameState.renderer.tileSize -1)) / (GameState.renderer.tileSize / 2);
		subY = ((tileY) & (GameState.renderer.tileSize -1)) / (GameState.renderer.tileSize / 2);
		// Example with tileSize 16: tileX 37 gives (37 & 15) / 8 = 0, tileY 24 gives (24 & 15) / 8
		// = 1, index 0 + 2 = 2, mapped below to bit 4.
		collisionMask = subX + (subY * 2);
		// Index 0..3 becomes the single bit 1, 2, 4 or 8 tested against the tile's flags.
		if (collisionMask == 0) {
			collisionMask = 1;
		}else if (collisionMask == 1) {
			collisionMask = 2;
		}else if (collisionMask == 2) {
			collisionMask = 4;
		}else if (collisionMask == 3) {
			collisionMask = 8;
		}
		// Returns the tile id and leaves collisionMask set for checkCollision to use.
		return GameState.renderer.tileMap[tileY / GameState.renderer.tileSize][tileX / GameState.renderer.tileSize];
	}
	
	static int tileId,tileFlags,temp;
	/**
	 * Returns 0 when the actor is outside the view or its quadrant bit is clear in the tile's
	 * flags, 1 when the bit is set and the flags are below 0x10, and 2 when set with flags of 0x10
	 * or above.
	 */
	public int checkCollision() {
		// Bounds are half the view each way in sixteenths, ±cols * 8 and ±rows * 8; outside them
		// no tile lookup happens.
		if (!((position[0] < ((-GameState.renderer.cols) * 8)) | (position[0] >= ( GameState.renderer.cols * 8)))) {
			if (!((position[1] < ((-GameState.renderer.rows) * 8)) | (position[1] >= ( GameState.renderer.rows * 8)))) {
				tileId = tileAtPosition();
				tileFlags = GameState.renderer.tileFlags[tileId];
				temp = tileFlags & collisionMask;
				if (temp == 0) {
					return 0;
				} else {
					if ((temp != 0) & (tileFlags < 0x10)) {
						return 1;
					} else {
						return 2;
					}
				}
			}else{
				return 0;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Only solid actors are tested. Each axis is moved and probed alone and then put back, so a
	 * blocked X step can still let the Y step through. Result 1 ends the actor, except the player,
	 * which instead loses a life when lastY is nonzero and flagB is false. Result 2 cancels the
	 * move on that axis.
	 */
	public void stepMovement() {
		// Saved before probing; each axis probe below moves from here and is put back.
		savedPosition[0] = position[0];
		savedPosition[1] = position[1];
		if (solid == 1) {
		hitResult = checkCollision();
		// The first probe is at the unmoved position.
		if (hitResult == 1) {
			if (GameState.world.types[typeId].spriteId == 0) {
				// player
				if (!(GameState.lastY == 0)) {
					if (!(GameState.flagB)) {
						triggerGotos(3);
						GameState.textScreen.clearGrid(-1);
						GameState.menuScreen.resetOrLoseLife(true);
					}
				}
			}else{
				// nem player actor
				triggerGotos(3);
				active = (byte) 0;
			}
			return;
		}
		// Blocked where it stands: the restore point is moved by the renderer's motion delta, so
		// the later axis restores carry the actor along with it.
		if (hitResult == 2) {
			savedPosition[0] = savedPosition[0] + GameState.renderer.motion.delta[0];
			savedPosition[1] = savedPosition[1] + GameState.renderer.motion.delta[1];
		}
		// Probe X alone: moveAxis(1) changes only position[0], and types with spriteId 0 also get
		// GameState.vectorA[0]; culling may still deactivate the actor here.
		moveAxis(1);
		if (GameState.world.types[typeId].spriteId == 0) {
			position[0] = position[0] + GameState.vectorA[0];
		}
		hitResult = checkCollision();
		position[0] = savedPosition[0];
		// Same for Y with the X move already undone, so each probe sees one axis only.
		moveAxis(2);
		if (GameState.world.types[typeId].spriteId == 0) {
			position[1] = position[1] + GameState.vectorA[1];
		}
				
		hitResultY = checkCollision();
		position[1] = savedPosition[1];
		// Real move on both axes; the probe results below decide which axis to take back.
		moveAxis(0);
		if (GameState.world.types[typeId].spriteId == 0) {
			// !!
			position[0] = position[0] + GameState.vectorA[0];
		}
		if (GameState.world.types[typeId].spriteId == 0) {
			// !!
			position[1] = position[1] + GameState.vectorA[1];
		}
		// A deadly probe on either axis ends the actor as in the first check, and here the player
		// is also deactivated before its life is handled.
		if ((hitResult == 1) | (hitResultY == 1)) {
			if (GameState.world.types[typeId].spriteId == 0) {
				// player
				if (!(GameState.lastY == 0)) {
					if (!(GameState.flagB)) {
						triggerGotos(3);
						active = (byte) 0;
						GameState.textScreen.clearGrid(-1);
						GameState.menuScreen.resetOrLoseLife(true);
					}
				}
			}else{
				// nem player actor
				triggerGotos(3);
				active = (byte) 0;
			}
			return;
		}
		// Only a blocked axis returns to savedPosition while the other keeps its move, so a
		// diagonal move into a wall still slides along it.
		if (hitResult == 2) {
			position[0] = savedPosition[0];
		}
		if (hitResultY == 2) {
			position[1] = savedPosition[1];
		}
		}else{
			// Non-solid actors move on both axes with no tile test.
			moveAxis(0);
			if (GameState.world.types[typeId].spriteId == 0) {
				// !!
				position[0] = position[0] + GameState.vectorA[0];
			}
			if (GameState.world.types[typeId].spriteId == 0) {
				// !!
				position[1] = position[1] + GameState.vectorA[1];
			}
		}
	}

	/**
	 * Axis 0 moves both components and culls by the type's shape; axis 1 or 2 moves only
	 * position[axis - 1] and culls only on that axis, and only for shapes 1 and 2.
	 */
	public void moveAxis(int axis) {
		// Bytes go negative past 127; adding 128 keeps the angleTable index in 0..127, e.g. -3
		// becomes 125.
		if (direction < 0) {
			direction = (byte) (direction + 128);
		}
		if (rotation < 0) {
			rotation = (byte) (rotation + 128);
		}
		if (axis == 0) {
			// teljes vectorra vonatkozik!
			if (!((moveMode == 1) | (moveMode == 3))) {
				// Step is angleTable value * speed / 16 sixteenths; moveMode 1 or 3 subtracts it
				// instead, mirroring X.
				position[0] = position[0] + (((((AngleTable.angleTable[(direction * 2)]) * speed) / 16)));
			}else{
				position[0] = position[0] - (((((AngleTable.angleTable[(direction * 2)]) * speed) / 16)));
			}
			if (!((moveMode == 2) | (moveMode == 3))) {
				position[1] = position[1] + (((((AngleTable.angleTable[(direction * 2) +1]) * speed) / 16)));
			}else{
				position[1] = position[1] - (((((AngleTable.angleTable[(direction * 2) +1]) * speed) / 16)));
			}
			// Culling compares pixel position plus or minus size and margin (8 for shapes 1, 3, 5;
			// 12 for 2, 4, 6) with half the view; shapes 1 and 2 test both axes, 5 and 6 only X, 3
			// and 4 only Y, others are never culled. Example: cols 176, width 10, shape 1
			// deactivates once x / 16 + 18 < -88.
			if (GameState.world.types[typeId].shape == 1) {
				if (((position[0] / 16) + (width + 8)) < (-GameState.renderer.cols / 2)) {
					active = (byte) 0;
				}else{
					if (((position[0] / 16) - (width + 8)) > (GameState.renderer.cols / 2)) {
						active = (byte) 0;
					}else{
						if (((position[1] / 16) + (height + 8)) < (-GameState.renderer.rows / 2)) {
							active = (byte) 0;
						}else{
							if (((position[1] / 16) - (height + 8)) > (GameState.renderer.rows / 2)) {
								active = (byte) 0;
							}
						}
					}
				}
			}else{
				if (GameState.world.types[typeId].shape == 2) {
					if (((position[0] / 16) + (width + 12)) < (-GameState.renderer.cols / 2)) {
						active = (byte) 0;
					}else{
						if (((position[0] / 16) - (width + 12)) > (GameState.renderer.cols / 2)) {
							active = (byte) 0;
						}else{
							if (((position[1] / 16) + (height + 12)) < (-GameState.renderer.rows / 2)) {
								active = (byte) 0;
							}else{
								if (((position[1] / 16) - (height + 12)) > (GameState.renderer.rows / 2)) {
									active = (byte) 0;
								}
							}
						}
					}
				}else{
					if (GameState.world.types[typeId].shape == 5) {
						if (((position[0] / 16) + (width + 8)) < (-GameState.renderer.cols / 2)) {
							active = (byte) 0;
						}else{
							if (((position[0] / 16) - (width + 8)) > (GameState.renderer.cols / 2)) {
								active = (byte) 0;
							}
						}
					}else{
						if (GameState.world.types[typeId].shape == 6) {
							if (((position[0] / 16) + (width + 12)) < (-GameState.renderer.cols / 2)) {
								active = (byte) 0;
							}else{
								if (((position[0] / 16) - (width + 12)) > (GameState.renderer.cols / 2)) {
									active = (byte) 0;
								}
							}
						}else{
							if (GameState.world.types[typeId].shape == 3) {
								if (((position[1] / 16) + (height + 8)) < (-GameState.renderer.rows / 2)) {
									active = (byte) 0;
								}else{
									if (((position[1] / 16) - (height + 8)) > (GameState.renderer.rows / 2)) {
										active = (byte) 0;
									}
								}
							}else{
								if (GameState.world.types[typeId].shape == 4) {
									if (((position[1] / 16) + (height + 12)) < (-GameState.renderer.rows / 2)) {
										active = (byte) 0;
									}else{
										if (((position[1] / 16) - (height + 12)) > (GameState.renderer.rows / 2)) {
											active = (byte) 0;
										}
									}
								}
							}
						}
					}
				}
			}
		}else{
			// moveMode equal to the axis number, or 3, reverses the step, matching axis 0.
			if (!((moveMode == axis) | (moveMode == 3))) {
				position[(axis - 1)] = (position[(axis - 1)] + (((((AngleTable.angleTable[(direction * 2) + (axis - 1)]) * speed) / 16))));
			}else{
				position[(axis - 1)] = (position[(axis - 1)] - (((((AngleTable.angleTable[(direction * 2) + (axis - 1)]) * speed) / 16))));
			}
			// X is culled by the width against the view's columns, Y by the height against its rows.
			int extent = (axis == 1) ? width : height;
			int view = (axis == 1) ? GameState.renderer.cols : GameState.renderer.rows;
			if (GameState.world.types[typeId].shape == 1) {
				if (((position[(axis - 1)] / 16) + (extent + 8)) < (-view / 2)) {
					active = (byte) 0;
				}else{
					if (((position[(axis - 1)] / 16) - (extent + 8)) > (view / 2)) {
						active = (byte) 0;
					}
				}
			}else{
				if (GameState.world.types[typeId].shape == 2) {
					if (((position[(axis - 1)] / 16) + (extent + 12)) < (-view / 2)) {
						active = (byte) 0;
					}else{
						if (((position[(axis - 1)] / 16) - (extent + 12)) > (view / 2)) {
							active = (byte) 0;
						}
					}
				}
			}
		}
	}

	static int temp2;
	/**
	 * Spawns the actor of goto entry index at once, with no group, armed or timer check, using the
	 * same setup as a firing goto in triggerGotos but always with the goto's plain offsets.
	 */
	public void emitEffect(int index) {
		gotoIndex = index;
		spriteIndex = GameState.world.types[typeId].gotos[gotoIndex].target;
		frameRef = GameState.world.types[spriteIndex].spriteId;
		// allocSprite is asked for the target type's spriteId; when it returns null nothing is
		// spawned.
		drawable = GameState.world.allocSprite(frameRef);
		if (drawable != null) {
			// The slot just allocated is passed as the child's depth.
			paletteId = (byte) GameState.world.getLastSlot();
			drawOffset = (byte) GameState.world.types[typeId].gotos[gotoIndex].drawAngle;
			flagBits = GameState.world.types[typeId].gotos[gotoIndex].gotoFlags;
			// Flag 8 bases the child's heading on rotation, otherwise on direction; the byte sum
			// may wrap negative and the child folds it back into 0..127.
			temp2 = flagBits & 8;
			if (temp2 == 8) {
				drawOffset = (byte) (drawOffset + rotation);
			}else{
				drawOffset = (byte) (drawOffset + direction);
			}
			temp2 = flagBits & 16;
			// Flag 16 replaces it with the direction from this actor toward sprites[0][0] plus the
			// goto's angle.
			if (temp2 == 16) {
				angle = AngleTable.directionIndex(GameState.world.sprites[0][0].position[0], GameState.world.sprites[0][0].position[1], position[0], position[1]);
				drawOffset = (byte) angle;
				drawOffset = (byte) (drawOffset + GameState.world.types[typeId].gotos[gotoIndex].drawAngle);
			}
			mirror = 0;
			temp2 = flagBits & 64;
			// Flag 64 becomes the child's moveMode 1, mirroring its X movement.
			if (temp2 == 64) {
				mirror = 1;
			}
			// The child's parent is this type's spriteId and this depth; flag 4 passes this
			// actor's own parent instead.
			drawLayer = (byte) GameState.world.types[typeId].spriteId;
			drawMode = depth;
			temp2 = flagBits & 4;
			if (temp2 == 4) {
				drawLayer = parentRow;
				drawMode = parentCol;
			}
			// Positions go in as pixels, fixed point / 16 plus the goto offset, and initialize
			// multiplies them back by 16; heading and rotation both get drawOffset.
			drawable.initialize(((position[0] / 16)) + (GameState.world.types[typeId].gotos[gotoIndex].offsets[0]), (((position[1] / 16)) + GameState.world.types[typeId].gotos[gotoIndex].offsets[1]), drawOffset, (drawOffset), (byte) GameState.world.types[typeId].gotos[gotoIndex].speed, GameState.world.types[typeId].gotos[gotoIndex].target, GameState.world.types[typeId].gotos[gotoIndex].slotIndex, mirror, drawLayer, drawMode, paletteId);
		}
	}

	/**
	 * Fires every armed goto of the type whose group matches. Groups 1 and 2 wait for their timer
	 * to reach the possibly adjusted gotoTimer, so a timer of 10 fires on every tenth call; any
	 * other group fires on each call, and group 6 disarms itself, making it one-shot.
	 */
	public void triggerGotos(int group) {
		for (int i = 0; i < GameState.gotoCount; i++) {
			if (GameState.world.types[typeId].gotos[i] != null) {
				temp = GameState.world.types[typeId].gotos[i].gotoGroup;
				if ((temp == group) & (triggered[i] == 1)) {
					threshold = GameState.world.types[typeId].gotos[i].gotoTimer;
					flagBits = GameState.world.types[typeId].gotos[i].gotoFlags & 2;
					// With goto flag 2 the wait is halved when difficulty is 1 and doubled when
					// it is 2; a timer of 10 becomes 5 or 20.
					if (flagBits == 2) {
						if (GameState.difficulty == 1) {
							threshold = GameState.world.types[typeId].gotos[i].gotoTimer / 2;
						}else{
							if (GameState.difficulty == 2) {
								threshold = GameState.world.types[typeId].gotos[i].gotoTimer * 2;
							}
						}
					}
					timers[i]++;
					if ((timers[i] >= threshold) | ((!(group == 1)) & (!(group == 2)))) {
						timers[i] = (byte) 0;
						
						if (temp == 6) {
							triggered[i] = (byte) 0;
						}
						spriteIndex = GameState.world.types[typeId].gotos[i].target;
						frameRef = GameState.world.types[spriteIndex].spriteId;
						// With a null from allocSprite the spawn is skipped, but the timer has
						// already been reset.
						drawable = GameState.world.allocSprite(frameRef);
						if (drawable != null) {
							// Default spawn offset is the goto's offsets in pixels.
							offset[0] = GameState.world.types[typeId].gotos[i].offsets[0];
							offset[1] = GameState.world.types[typeId].gotos[i].offsets[1];
							paletteId = (byte) GameState.world.getLastSlot();
							drawOffset = (byte) GameState.world.types[typeId].gotos[i].drawAngle;
							flagBits = GameState.world.types[typeId].gotos[i].gotoFlags;
							temp2 = flagBits & 8;
							if (temp2 == 8) {
								// For a rotation-driven state (kind 5) the angle is rebuilt from
								// the shown frame as stateOffsets + stateSteps * (frame -
								// stateMins); computeVelocity then gets offsets[1] and that angle
								// plus offsets[0], and its outVec becomes the offset.
								if (GameState.world.types[typeId].stateKinds[stateIndex] == 5) {
									drawOffset = (byte) (drawOffset + ( ( (GameState.world.types[typeId].stateOffsets[stateIndex]) + (GameState.world.types[typeId].stateSteps[stateIndex] * (frame - (GameState.world.types[typeId].stateMins[stateIndex]))))));
									AngleTable.computeVelocity(GameState.world.types[typeId].gotos[i].offsets[1],   (drawOffset) + GameState.world.types[typeId].gotos[i].offsets[0] );
									offset[0] = AngleTable.outVec[0];
									offset[1] = AngleTable.outVec[1];
								}else{
									drawOffset = (byte) (drawOffset + rotation);
								}
							}else{
								drawOffset = (byte) (drawOffset + direction);
							}
							temp2 = flagBits & 16;
							// Flag 16 aims from this actor toward sprites[0][0], then adds the
							// goto's own angle.
							if (temp2 == 16) {
								angle = AngleTable.directionIndex(GameState.world.sprites[0][0].position[0], GameState.world.sprites[0][0].position[1], position[0], position[1]);
								drawOffset = (byte) angle;
								drawOffset = (byte) (drawOffset + GameState.world.types[typeId].gotos[i].drawAngle);
							}
							mirror = 0;
							temp2 = flagBits & 64;
							if (temp2 == 64) {
								mirror = 1;
							}
							drawLayer = (byte) GameState.world.types[typeId].spriteId;
							drawMode = depth;
							temp2 = flagBits & 4;
							if (temp2 == 4) {
								drawLayer = parentRow;
								drawMode = parentCol;
							}
							
							// The child's initialize runs its own triggerGotos(5) and overwrites
							// the shared statics; nothing here reads them after this call, and the
							// next iteration reloads them.
							drawable.initialize(((position[0] / 16)) + (offset[0]), (((position[1] / 16)) + offset[1]), drawOffset, (drawOffset), (byte) GameState.world.types[typeId].gotos[i].speed, GameState.world.types[typeId].gotos[i].target, GameState.world.types[typeId].gotos[i].slotIndex, mirror, drawLayer, drawMode, paletteId);
						}
					}
				}
			}
		}
	}

	public void advanceFrame() {
		moveType = GameState.world.types[typeId].stateKinds[stateIndex];
		if (!frozen) {
			// Kinds 1 to 3 step forward once every stateDelays ticks; past stateMaxs kind 1
			// restarts at stateMins, kind 3 deactivates the actor and kind 2 holds the last frame.
			if ((moveType == 1) | (moveType == 2) | (moveType == 3)) {
				frameTick++;
				if (frameTick >= GameState.world.types[typeId].stateDelays[stateIndex]) {
					frameTick = (byte) 0;
					frame++;
					if (frame > GameState.world.types[typeId].stateMaxs[stateIndex]) {
						frame = (byte) GameState.world.types[typeId].stateMins[stateIndex];
						if (moveType == 3) {
							active = (byte) 0;
						} else {
							if (moveType == 2) {
								frame = (byte) GameState.world.types[typeId].stateMaxs[stateIndex];
							}
						}
					}
				}
			}else{
				// Kind 5 derives the frame from rotation; any other kind leaves the frame as it
				// is.
				if (moveType == 5) {
					// frame follows the rotation
					byte offset = (byte) GameState.world.types[typeId].stateOffsets[stateIndex];
					byte divisor = (byte) GameState.world.types[typeId].stateSteps[stateIndex];
					frame = (byte) GameState.world.types[typeId].stateMins[stateIndex];
					// Example: offset 0, steps 16, mins 0, rotation 40 gives frame 40 / 16 = 2,
					// then clamped to the state's range; steps must be nonzero.
					int delta = rotation - offset;
					if (delta < 0) {
						delta += 128;
					}
					if (delta >= 128) {
						delta -= 128;
					}
					frame += (delta / divisor);
					if (frame > GameState.world.types[typeId].stateMaxs[stateIndex]) {
						frame = (byte) GameState.world.types[typeId].stateMaxs[stateIndex];
					}
					if (frame < GameState.world.types[typeId].stateMins[stateIndex]) {
						frame = (byte) GameState.world.types[typeId].stateMins[stateIndex];
					}
				}
			}
		}else{
			// Frozen: the same delay runs backwards and stops on stateMins, so isFrameDone
			// eventually reports true.
			frameTick++;
			if (frameTick >= GameState.world.types[typeId].stateDelays[stateIndex]) {
				frameTick = (byte) 0;
				frame--;
				if (frame <= GameState.world.types[typeId].stateMins[stateIndex]) {
					frame = (byte) GameState.world.types[typeId].stateMins[stateIndex];
				}
			}
		}
	}

	/**
	 * Also freezes the actor, so later advanceFrame calls rewind it; returns true once the first
	 * frame is reached, and at once for kind 1.
	 */
	public boolean isFrameDone() {
		frozen = true;
		moveType = GameState.world.types[typeId].stateKinds[stateIndex];
		if (frame == GameState.world.types[typeId].stateMins[stateIndex]) {
			return true;
		} else {
			if (moveType == 1) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Starts the state at its first frame and resumes forward play; state must index the type's
	 * state arrays.
	 */
	public void setState(byte state) {
		frozen = false;
		this.stateIndex = state;
		this.frameTick = (byte) 0;
		this.frame = (byte) GameState.world.types[typeId].stateMins[state];
	}

	/**
	 * Removes the parent position added last tick so stepMovement works in parent-relative
	 * coordinates; if the parent slot is inactive or holds an actor with another spawnOrder, group
	 * 3 gotos fire and the actor ends.
	 */
	public void undoParentOffset() {
		if (attached == 1) {
			if (!((GameState.world.sprites[parentRow][parentCol].spawnOrder != parentSerial) | (GameState.world.sprites[parentRow][parentCol].active == 0))) {
				position[0] = position[0] - parentOffset[0];
				position[1] = position[1] - parentOffset[1];
			}else{
				// destroy
				triggerGotos(3);
				attached = (byte) 0;
				active = (byte) 0;
			}
		}
	}

	/**
	 * Re-adds the parent's current position and keeps it for the next undo; e.g. parent 160,
	 * offset 32, parent moves to 176, child ends at 208.
	 */
	public void followParent() {
		if (attached == 1) {
			parentOffset[0] = GameState.world.sprites[parentRow][parentCol].position[0];
			parentOffset[1] = GameState.world.sprites[parentRow][parentCol].position[1];
			position[0] = position[0] + parentOffset[0];
			position[1] = position[1] + parentOffset[1];
		}
	}
	
	/**
	 * Adds how far the renderer origin moved since the last call, e.g. stored 100 and now 96 gives
	 * dx 4.
	 */
	public void applyCameraShift() {
		if (this.followsCamera == 1) {
			int dx = this.cameraOrigin[0] - GameState.renderer.originX;
			cameraOrigin[0] = GameState.renderer.originX;
			int dy = this.cameraOrigin[1] - GameState.renderer.originY;
			cameraOrigin[1] = GameState.renderer.originY;
			position[0] = position[0] + dx;
			position[1] = position[1] + dy;
		}
	}

	/**
	 * Gotos fire before undoParentOffset so children spawn at absolute positions; movement runs
	 * relative to the parent, and the camera shift and parent position come last so draw sees
	 * absolute coordinates.
	 */
	public void update() {
		GameState.hud.objects[slot].runOnActor(this);
		// Folded before advanceFrame and the gotos read them.
		if (direction < 0) {
			direction = (byte) (direction + 128);
		}
		if (rotation < 0) {
			rotation = (byte) (rotation + 128);
		}
		advanceFrame();
		triggerGotos(1);
		if (hitPoints < 10) {
			triggerGotos(2);
		}
		triggerGotos(6);
		undoParentOffset();
		stepMovement();
		applyCameraShift();
		followParent();
	}

	/**
	 * posX and posY are pixels, mirrorIn becomes moveMode, parentRowIn -1 means no parent, depthIn
	 * becomes depth.
	 */
	public void initialize(int posX, int posY, byte dir, byte rot, byte speedIn, byte typeIn, int slotIn, int mirrorIn, byte parentRowIn, byte parentColIn, byte depthIn) {
		this.depth = depthIn;
		this.slot = slotIn;
		this.moveMode = mirrorIn;
		animator.reset();
		this.typeId = typeIn;
		this.position[0] = posX * 16;
		this.position[1] = posY * 16;
		this.direction = dir;
		this.rotation = rot;
		this.speed = speedIn;
		this.stateIndex = (byte) 0;
		this.frame = (byte) GameState.world.types[typeIn].stateMins[stateIndex];
		this.frameTick = (byte) 0;
		this.frozen = false; // !
		this.hitPoints = (byte) GameState.world.types[typeIn].hitPoints;
		this.attached = (byte) GameState.world.types[typeIn].attachable;
		this.followsCamera = 0;
		this.solid = 0;
		// Flag 4 makes the actor solid; flag 2 makes it track the camera, and then no parent is
		// recorded.
		if ((GameState.world.types[typeIn].flags & 4) == 4) {
			this.solid = 1;
		}
		if ((GameState.world.types[typeIn].flags & 2) == 2) {
			this.cameraOrigin[0] = GameState.renderer.originX;
			this.cameraOrigin[1] = GameState.renderer.originY;
			this.followsCamera = 1;
		}else{
			if (this.attached == (byte) 1) {
				if (parentRowIn != -1) {
					this.parentRow = parentRowIn;
					this.parentCol = parentColIn;
					this.parentOffset[0] = GameState.world.sprites[parentRowIn][parentColIn].position[0];
					this.parentOffset[1] = GameState.world.sprites[parentRowIn][parentColIn].position[1];
					// Captured now so the first update's undoParentOffset turns the spawn position
					// into an offset from the parent.
					this.parentSerial = GameState.world.sprites[parentRowIn][parentColIn].spawnOrder;
				}
			
			}
		}
		this.active = (byte) 1;
		// The shared counter gives each spawn a new serial.
		spawnOrder = GameState.cameraX;
		GameState.cameraX++;
		// Culling size comes from frame 0 of the set, whatever frame is shown.
		width = (short) GameState.world.cache.frames[GameState.world.types[typeIn].frameSet][0].width;
		height = (short) GameState.world.cache.frames[GameState.world.types[typeIn].frameSet][0].height;
		for (int i = 0; i < GameState.gotoCount; i++) {
			if (GameState.world.types[typeId].gotos[i] != null) {
				timers[i] = (byte) 0;
				// Flag 32 leaves a goto disarmed at spawn; the rest start armed. Group 5 entries
				// fire once each when all are armed.
				if ((GameState.world.types[typeId].gotos[i].gotoFlags & 32) == 32) {
					triggered[i] = (byte) 0;
				}else{
					triggered[i] = (byte) 1;
				}
			}
		}
		// Runs last, once position and spawnOrder are set, since a child attached here reads them
		// from its parent.
		triggerGotos(5);
	}
	
	/**
	 * Switches the script run by update and restarts its animator.
	 */
	public void setSlot(int slot) {
		this.slot = slot;
		animator.reset();
	}

	/**
	 * Type flag 8 skips the frame image while drawItem still runs; adding half the view turns the
	 * centre-relative pixel position into screen coordinates.
	 */
	public void draw(Graphics graphics) {
		temp2 = GameState.world.types[typeId].flags & 8;
		if (!(temp2 == 8)) {
			graphics.drawImage(GameState.world.cache.frames[GameState.world.types[typeId].frameSet][this.frame].image, (position[0]/16) + (GameState.renderer.cols / 2), (position[1]/16) + (GameState.renderer.rows / 2), Graphics.HCENTER | Graphics.VCENTER);
		}
		GameState.textScreen.drawItem(graphics, this, (position[0] >> 4) + (GameState.renderer.cols >> 1), (position[1] >> 4) + (GameState.renderer.rows >> 1));
	}

}
