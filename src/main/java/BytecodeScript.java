/*
 * Interprets a compiled script of two-byte instructions, each an opcode followed by a signed
 * operand, against either a Motion (runOnTarget) or an Actor (runOnActor). Both run methods return
 * at once until setCode or loadResource has stored code. Each pass resumes at the offset held in
 * the top frame of an Animator stack. Block opcodes push frames and opcode 99 closes them, so a
 * pass ends whenever a block end's condition or count says to wait, and the next pass re-enters
 * that block body. The check methods test the actor, the target or the shared GameState flags that
 * opcodes 12 and 13 set and clear.
 */
import java.io.DataInputStream;

class BytecodeScript {
    /**
     * Consecutive opcode/operand byte pairs, replaced as a whole by setCode.
     */
    byte[] code;
    /**
     * Count of valid bytes. A pass ends only when the offset lands exactly on this value, so the
     * code must consist of whole pairs.
     */
    int endOffset;
    /**
     * Set only by setCode; both run methods do nothing while it is false.
     */
    boolean loaded = false;

    // Fetch/dispatch temporaries.
    byte opcode;
    byte operand;

    /**
     * Actor of the current runOnActor pass. checkActorCondition reads it, so it holds meaning only
     * once runOnActor has set it.
     */
    Actor actor;
    /**
     * Motion of the current runOnTarget pass, read by checkTargetFlag for operand 2.
     */
    Motion target;

    // Angle-turn delta scratch values.
    static int angleDelta;
    static byte wrappedDelta;
    /**
     * Counter used only by the operand 4 scan in checkActorCondition.
     */
    int loopIndex;
    boolean stopped = false;

    /**
     * A new script stays unloaded, so runs are no-ops until code is stored.
     */
    public BytecodeScript() {
        code = null;
        loaded = false;
    }

    // Store the compiled code for this script.
    public void setCode(byte[] newCode, int updateSize) {
        // newCode must hold at least updateSize bytes; only that prefix is copied into a fresh
        // array.
        endOffset = updateSize;
        code = new byte[endOffset];
        for (int index = 0; index < endOffset; index++) {
            code[index] = newCode[index];
        }
        loaded = true;
    }

    public boolean isLoaded() {
        if (loaded) {
            return true;
        }
        return false;
    }

    // Runs the script for a motion, resuming at the animator's current position.
    public void runOnTarget(Animator animator, Motion actionBtn) {
        // A top frame already at endOffset means the script has run to its end, so there is
        // nothing left to do.
        if (!loaded || animator.positions[animator.depth] == endOffset) {
            return;
        }
        // Stored so that checkTargetFlag can test this motion's speed.
        target = actionBtn;
        // Frame positions are written only when a block is pushed, so each pass restarts at the
        // first instruction of the innermost open block body.
        int offset = animator.positions[animator.depth];
        while (offset != endOffset) {
            opcode = code[offset];
            operand = code[offset + 1];
            // Block opcodes: push a new frame onto the animator stack.
            if (opcode == 0 || opcode == 1 || opcode == 2 || opcode == 3 || opcode == 4) {
                // The frame records the kind, the operand as its condition or count, and the body
                // start. Example: the pair (2,3) at offset 10 pushes kind 2, count 3, position 12.
                offset += 2;
                animator.depth++;
                animator.kinds[animator.depth] = opcode;
                animator.counts[animator.depth] = operand;
                animator.positions[animator.depth] = offset;
            } else if (opcode == 99) {
                // Block end: continue on success, stop this pass on failure.
                if (animator.kinds[animator.depth] == 0) {
                    // A kind 0 frame never closes, so its body re-runs from the top on every pass.
                    return;
                } else {
                    // Kind 22 frames close at once; no opcode here pushes that kind.
                    if (animator.kinds[animator.depth] == 22) {
                        offset += 2;
                        animator.depth--;
                    } else {
                        if (animator.kinds[animator.depth] == 1) {
                            // Kind 1 waits on checkTargetFlag with the stored operand. While it is
                            // false the pass ends, and the next pass repeats the body.
                            if (checkTargetFlag(animator.counts[animator.depth])) {
                                offset += 2;
                                animator.depth--;
                            } else {
                                return;
                            }
                        } else {
                            if (animator.kinds[animator.depth] == 4) {
                                // Kind 4 waits in the same way, on checkGameFlag.
                                if (checkGameFlag(animator.counts[animator.depth])) {
                                    offset += 2;
                                    animator.depth--;
                                } else {
                                    return;
                                }
                            } else {
                                if ((animator.kinds[animator.depth] == 2) || (animator.kinds[animator.depth] == 3)) {
                                    // Kinds 2 and 3 count passes. A count of 3 runs the body on
                                    // three passes and leaves after the third; a count of 0 or
                                    // below pops after the first.
                                    animator.counts[animator.depth]--;
                                    if (animator.counts[animator.depth] > 0) {
                                        return;
                                    }
                                    offset += 2;
                                    animator.depth--;
                                }
                            }
                        }
                    }
                }
            } else {
                // Bytecode 0x07: rotate movement cursor by amount.
                if (opcode == 7) {
                    // Operands are signed bytes, so a stored 254 adds -2.
                    actionBtn.angleIndex += operand;
                } else if (opcode == 8) {
                    actionBtn.angleIndex = operand;
                    // Bytecode 0x09: accelerate movement directly.
                } else if (opcode == 9) {
                    actionBtn.speed += operand;
                } else if (opcode == 10) {
                    actionBtn.speed = operand;
                } else if (opcode == 11) {
                    if (operand == 11) {
                        // Only operand 11 has an effect here: it shows the text screen.
                        GameState.textScreen.onShow();
                    }
                } else if (opcode == 12) {
                    // Operands 5, 6 and 7 set the same moveDone, ended and won flags that
                    // checkTargetFlag and checkGameFlag test.
                    if (operand == 5) {
                        GameState.moveDone = true;
                    }
                    if (operand == 6) {
                        GameState.ended = true;
                    }
                    if (operand == 7) {
                        GameState.won = true;
                    }
                    if (operand == 20) {
                        GameState.soundEnabled = true;
                    }
                    if (operand == 21) {
                        // Operand 21 works the other way round: opcode 12 clears flagB and opcode
                        // 13 sets it.
                        GameState.flagB = false;
                    }
                    if (operand == 22) {
                        GameState.soundOn = true;
                    }
                } else if (opcode == 13) {
                    if (operand == 5) {
                        GameState.moveDone = false;
                    }
                    if (operand == 6) {
                        GameState.ended = false;
                    }
                    if (operand == 7) {
                        GameState.won = false;
                    }
                    if (operand == 20) {
                        GameState.soundEnabled = false;
                    }
                    if (operand == 21) {
                        GameState.flagB = true;
                    }
                    if (operand == 22) {
                        GameState.soundOn = false;
                    }
                } else if (opcode == 14) {
                    // Absolute placement scaled by the renderer tile size and 16; operand 3 with
                    // tileSize 2 gives 96.
                    actionBtn.position[0] = operand * GameState.renderer.tileSize * 16;
                } else if (opcode == 15) {
                    actionBtn.position[1] = operand * GameState.renderer.tileSize * 16;
                } else if (opcode == 16) {
                    // Relative moves leave out the tileSize factor: operand -2 moves 32 back.
                    actionBtn.position[0] += operand * 16;
                } else if (opcode == 17) {
                    actionBtn.position[1] += operand * 16;
                } else if (opcode == 28) {
                    // Moves sprites[0][0] one 16-unit step toward operand*16 per instruction. With
                    // operand 5, an x of 112 becomes 96, and an x of 80 stays put.
                    if (GameState.world.sprites[0][0].position[0] > operand * 16) {
                        GameState.world.sprites[0][0].position[0] -= 16;
                    } else if (GameState.world.sprites[0][0].position[0] < operand * 16) {
                        GameState.world.sprites[0][0].position[0] += 16;
                    }
                } else if (opcode == 29) {
                    if (GameState.world.sprites[0][0].position[1] > operand * 16) {
                        GameState.world.sprites[0][0].position[1] -= 16;
                    } else if (GameState.world.sprites[0][0].position[1] < operand * 16) {
                        GameState.world.sprites[0][0].position[1] += 16;
                    }
                }
                // Every non-block instruction, unknown opcodes included, advances by one pair.
                offset += 2;
            }
        }// end while
    } // end runOnTarget

    /**
     * Operand 2 tests the target's speed, and 5, 6 and 7 read GameState flags. Any other operand
     * fails, so a kind 1 block using it never closes.
     */
    public boolean checkTargetFlag(int operand) {
        if (operand == 2) {
            if (target.speed == 0) {
                return true;
            }
            return false;
        } else if (operand == 5) {
            if (GameState.moveDone) {
                return true;
            }
            return false;
        } else if (operand == 6) {
            if (GameState.ended) {
                return true;
            }
            return false;
        } else if (operand == 7) {
            if (GameState.won) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Supplies the conditions for runOnActor's kind 1 blocks, using the actor field set there.
     * Operands 0 and 1 pass when the actor lies strictly within 40 units of sprites[0][0] on x or
     * y: with that sprite at x 100, actor x 139 passes and 140 fails.
     */
    public boolean checkActorCondition(int operand) {
        if (operand == 0) {
            if (actor.position[0] > GameState.world.sprites[0][0].position[0] - 40
                    && actor.position[0] < GameState.world.sprites[0][0].position[0] + 40) {
                return true;
            }
            return false;
        } else if (operand == 1) {
            if (actor.position[1] > GameState.world.sprites[0][0].position[1] - 40
                    && actor.position[1] < GameState.world.sprites[0][0].position[1] + 40) {
                return true;
            }
            return false;
        } else if (operand == 2) {
            if (actor.speed == 0) {
                return true;
            }
            return false;
        } else if (operand == 4) {
            // Passes only when none of the first tileUnit sprites in the actor type's row is
            // active with parentCol equal to actor.depth and parentSerial equal to
            // actor.spawnOrder.
            for (loopIndex = 0; loopIndex < GameState.tileUnit; loopIndex++) {
                if (GameState.world.sprites[GameState.world.types[actor.typeId].spriteId][loopIndex].active != 0
                        && GameState.world.sprites[GameState.world.types[actor.typeId].spriteId][loopIndex]
                                .parentCol == actor.depth
                        && GameState.world.sprites[GameState.world.types[actor.typeId].spriteId][loopIndex]
                                .parentSerial == actor.spawnOrder) {
                    return false;
                }
            }
            return true;
        } else if (operand == 5) {
            if (GameState.moveDone) {
                return true;
            }
            return false;
        } else if (operand == 6) {
            if (GameState.ended) {
                return true;
            }
            return false;
        } else if (operand == 7) {
            if (GameState.won) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Supplies the tests for runOnTarget's kind 4 blocks; any operand other than 5, 6 or 7 fails.
     */
    public boolean checkGameFlag(int operand) {
        if (operand == 5) {
            if (GameState.moveDone) {
                return true;
            }
            return false;
        } else if (operand == 6) {
            if (GameState.ended) {
                return true;
            }
            return false;
        } else if (operand == 7) {
            if (GameState.won) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Applies the same tests as checkGameFlag; runOnActor uses this one for its kind 4 frames.
     */
    public boolean checkStateFlag(int operand) {
        if (operand == 5) {
            if (GameState.moveDone) {
                return true;
            }
            return false;
        } else if (operand == 6) {
            if (GameState.ended) {
                return true;
            }
            return false;
        } else if (operand == 7) {
            if (GameState.won) {
                return true;
            }
            return false;
        }
        return false;
    }

    // Pick the shorter signed delta across the quantized turn space.
    public byte wrapAngleDelta(int storedA, byte storedB) {
        // The difference is taken on a 128-step circle. With storedA 10 and storedB 100, -90
        // becomes 38 and the method returns 1; with 100 and 10, 90 returns -1; exactly 64 returns
        // 1.
        angleDelta = storedA - storedB;
        // byteValue keeps the low 8 bits. Since 256 is a multiple of 128, this truncation leaves
        // the value mod 128 unchanged.
        wrappedDelta = new Integer(angleDelta).byteValue();
        if (wrappedDelta < 0) {
            wrappedDelta = (byte) (wrappedDelta + 128);
        }
        if (wrappedDelta > 127) {
            wrappedDelta = (byte) (wrappedDelta - 128);
        }
        if (wrappedDelta > 64) {
            return -1;
        } else {
            return 1;
        }

    }

    // Script body for an actor.
    public void runOnActor(Actor actor) {
        // Uses the same entry rule as runOnTarget.
        if (!loaded || actor.animator.positions[actor.animator.depth] == endOffset) {
            return;
        }
        // Clear the yield latch before a new dispatch pass.
        stopped = false;

        int offset = actor.animator.positions[actor.animator.depth];
        // Set before the loop because checkActorCondition reads the field rather than a parameter.
        this.actor = actor;
        while (offset != endOffset) {
            opcode = code[offset];
            operand = code[offset + 1];
            // Block opcodes (including the repeat block 26): push a new frame onto the animator stack.
            if (opcode == 0 || opcode == 1 || opcode == 2 || opcode == 3 || opcode == 4 || opcode == 26) {
                // Kind 26 is the only block that loops within a single pass, as its block end
                // jumps back to the body start.
                offset += 2;
                actor.animator.depth++;
                actor.animator.kinds[actor.animator.depth] = opcode;
                actor.animator.counts[actor.animator.depth] = operand;
                actor.animator.positions[actor.animator.depth] = offset;
                // End this pass once a block is pushed after a counted block has finished.
                if (stopped)
                    return;
            } else if (opcode == 99) {
                // Block end: continue on success, stop this pass on failure.
                if (actor.animator.kinds[actor.animator.depth] == 0) {
                    return;
                } else {
                    if (actor.animator.kinds[actor.animator.depth] == 26) {
                        // A repeat count of 3 runs the body three times in one pass (the count
                        // goes to 2 and 1 with jumps back, then to 0 and pops); a count of 0 or
                        // below runs it once.
                        actor.animator.counts[actor.animator.depth]--;
                        if (actor.animator.counts[actor.animator.depth] > 0) {
                            offset = actor.animator.positions[actor.animator.depth];
                        } else {
                            offset += 2;
                            actor.animator.depth--;
                        }
                    } else {
                        if (actor.animator.kinds[actor.animator.depth] == 22) {
                            offset += 2;
                            actor.animator.depth--;
                        } else if (actor.animator.kinds[actor.animator.depth] == 1) {
                            if (checkActorCondition(actor.animator.counts[actor.animator.depth])) {
                                offset += 2;
                                actor.animator.depth--;
                            } else {
                                return;
                            }
                        } else if (actor.animator.kinds[actor.animator.depth] == 4) {
                            if (checkStateFlag(actor.animator.counts[actor.animator.depth])) {
                                offset += 2;
                                actor.animator.depth--;
                            } else {
                                return;
                            }
                        } else if ((actor.animator.kinds[actor.animator.depth] == 2)
                                || (actor.animator.kinds[actor.animator.depth] == 3)) {
                            // Counted the same way as in runOnTarget, with one body run per pass.
                            actor.animator.counts[actor.animator.depth]--;
                            if (actor.animator.counts[actor.animator.depth] <= 0) {
                                offset += 2;
                                actor.animator.depth--;
                                // The next block push ends this pass.
                                stopped = true;
                            } else {
                                return;
                            }
                        }
                    }
                }
            } else {
                // rotate the actor by operand.
                if (opcode == 5) {
                    actor.rotation += operand;
                } else if (opcode == 6) {
                    actor.rotation = operand;
                } else if (opcode == 7) {
                    // direction is separate from rotation; opcodes 5 and 6 change rotation, and 7
                    // and 8 change direction.
                    actor.direction += operand;
                } else if (opcode == 8) {
                    actor.direction = operand;
                } else if (opcode == 9) {
                    actor.speed += operand;
                } else if (opcode == 10) {
                    actor.speed = operand;
                } else if (opcode == 11) {
                    if (operand == 8) {
                        // Operand 8 deactivates the actor; operand 9 calls triggerGotos(3) before
                        // deactivating it.
                        actor.active = 0;
                    } else if (operand == 9) {
                        actor.triggerGotos(3);
                        actor.active = 0;
                    } else if (operand == 10) {
                    } else if (operand == 4) {
                    } else if (operand == 11) {
                    }
                } else if (opcode == 12) {
                    // Operands 5 to 7 set GameState flags. Operands 12 to 16 set this actor's
                    // triggered slots 0 to 4, so operand 14 sets triggered[2]; opcode 13 clears
                    // the same slots.
                    if (operand == 5) {
                        GameState.moveDone = true;
                    } else if (operand == 6) {
                        GameState.ended = true;
                    } else if (operand == 7) {
                        GameState.won = true;
                    } else if (operand == 12) {
                        actor.triggered[0] = 1;
                    } else if (operand == 13) {
                        actor.triggered[1] = 1;
                    } else if (operand == 14) {
                        actor.triggered[2] = 1;
                    } else if (operand == 15) {
                        actor.triggered[3] = 1;
                    } else if (operand == 16) {
                        actor.triggered[4] = 1;
                    }
                } else if (opcode == 13) {
                    if (operand == 5) {
                        GameState.moveDone = false;
                    } else if (operand == 6) {
                        GameState.ended = false;
                    } else if (operand == 7) {
                        GameState.won = false;
                    } else if (operand == 12) {
                        actor.triggered[0] = 0;
                    } else if (operand == 13) {
                        actor.triggered[1] = 0;
                    } else if (operand == 14) {
                        actor.triggered[2] = 0;
                    } else if (operand == 15) {
                        actor.triggered[3] = 0;
                    } else if (operand == 16) {
                        actor.triggered[4] = 0;
                    }
                } else if (opcode == 14) {
                    // Actor placement uses the raw operand, without the 16 scale that the Motion
                    // opcodes apply.
                    actor.position[0] = operand;
                } else if (opcode == 15) {
                    actor.position[1] = operand;
                } else if (opcode == 16) {
                    actor.position[0] += operand;
                } else if (opcode == 17) {
                    actor.position[1] += operand;
                } else if (opcode == 18) {
                    if (operand == 17) {
                        actor.followsCamera = 0;
                    } else if (operand == 4) {
                        actor.attached = 0;
                    }
                } else if (opcode == 19) {
                    if (operand == 17) {
                        // Records the renderer origin at the moment following starts.
                        actor.cameraOrigin[0] = GameState.renderer.originX;
                        actor.cameraOrigin[1] = GameState.renderer.originY;
                        actor.followsCamera = 1;
                    }
                } else if (opcode == 20) {
                    // Takes one 16-unit step toward operand*16, like opcode 28, but on the actor.
                    if (actor.position[0] > operand * 16) {
                        actor.position[0] -= 16;
                    } else if (actor.position[0] < operand * 16) {
                        actor.position[0] += 16;
                    }
                } else if (opcode == 21) {
                    if (actor.position[1] > operand * 16) {
                        actor.position[1] -= 16;
                    } else if (actor.position[1] < operand * 16) {
                        actor.position[1] += 16;
                    }
                } else if (opcode == 23) {
                    actor.setSlot(operand);
                } else if (opcode == 24) {
                    // GameState.angles computes the heading index from the position of
                    // sprites[0][0] and the actor's position.
                    int targetRot = GameState.angles.directionIndex(GameState.world.sprites[0][0].position[0],
                            GameState.world.sprites[0][0].position[1], actor.position[0], actor.position[1]);
                    if (operand == 19) {
                        actor.rotation = new Integer(targetRot).byteValue();
                    } else {
                        // Turns the rotation by operand steps in the direction wrapAngleDelta
                        // picks. With target 10 and rotation 100, operand 4 adds 4.
                        byte turnDirection = wrapAngleDelta(targetRot, actor.rotation);
                        actor.rotation = (byte) (actor.rotation + turnDirection * operand);
                    }
                } else if (opcode == 25) {
                    // Clear latched turn-mode bits before resolving the new heading result.
                    if (actor.moveMode == 1) {
                        // Mode 1 negates the direction on the 128-step circle, so 20 becomes 108.
                        // Each mode resets moveMode to 0, so it applies only once.
                        actor.moveMode = 0;
                        actor.direction = new Integer(-actor.direction).byteValue();
                        if (actor.direction < 0) {
                            actor.direction = (byte) (actor.direction + 128);
                        }
                    } else if (actor.moveMode == 2) {
                        // Mode 2 subtracts 64 and then negates: 20 becomes 84 and then 44.
                        actor.moveMode = 0;
                        actor.direction = (byte) (actor.direction - 64);
                        if (actor.direction < 0) {
                            actor.direction = (byte) (actor.direction + 128);
                        }
                        actor.direction = new Integer(-actor.direction).byteValue();
                        if (actor.direction < 0) {
                            actor.direction = (byte) (actor.direction + 128);
                        }
                    } else if (actor.moveMode == 3) {
                        actor.moveMode = 0;
                        // Mode 3 only subtracts 64 with wrap: 20 becomes 84.
                        actor.direction = (byte) (actor.direction - 64);
                        if (actor.direction < 0) {
                            actor.direction = (byte) (actor.direction + 128);
                        }
                    }
                    int targetRot = GameState.angles.directionIndex(GameState.world.sprites[0][0].position[0],
                            GameState.world.sprites[0][0].position[1], actor.position[0], actor.position[1]);

                    // Operand 19 snaps straight to the target heading; otherwise turn toward it.
                    if (operand == 19) {
                        actor.direction = new Integer(targetRot).byteValue();
                    } else {
                        // Steps the adjusted direction the same way opcode 24 steps rotation.
                        byte turnDirection = wrapAngleDelta(targetRot, actor.direction);
                        actor.direction = (byte) (actor.direction + turnDirection * operand);
                    }
                } else if (opcode == 27) {
                    // Operands from 12 upward map to effect indices from 0, so operand 14 emits
                    // effect 2.
                    actor.emitEffect(operand - 12);
                }
                offset += 2;
            }
        }// end while
    } // end runOnActor

    /**
     * Two header bytes give the code length as their product; a header of 4 and 10 reads 40 bytes.
     */
    public void loadResource(String path) {
        byte[] size = new byte[2];
        try {
            // A missing resource, a short stream or a header byte above 127 (read as negative)
            // throws here. The catch below swallows it, so setCode is skipped and the script keeps
            // its previous code and loaded flag.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            in.readFully(size, 0, 2);
            byte[] code = new byte[size[0] * size[1]];
            // readFully waits for the whole code, however few bytes each read hands over.
            in.readFully(code, 0, size[0] * size[1]);
            in.close();
            setCode(code, size[0] * size[1]);
        } catch (Exception ex) {
        }
    }
}// end BytecodeScript
