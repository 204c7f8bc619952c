/**
 * Drives the player actor held in Globals.world.sprites[0][0]: it respawns the player, plays an
 * entry run, reads the held directions and keeps the player inside the view. resetOrLoseLife
 * either resets the game or respawns at the stored start point, sets lastEvent and clears
 * timeBase, lastX and lastY. In playerMode 1, slide then moves the player for 20 steps, sets
 * timeBase and lastX from step 20 on, and at step 60 clears lastEvent and sets lastY. handleInput
 * acts only once timeBase is set and flagB is clear, and tick spawns monsters only while lastX is
 * 1.
 */
class PlayerController {

    int position[];
    
    int phase;
    int speed;
    int frameTick;
    
    int centerX;
    int centerY;
    
    boolean moving = false;
    
    int dirX;
    int dirY;
    
    boolean handled = false;
    
    public PlayerController() {

        position = new int[2];
        
        phase = 0;
        speed = 96;
        frameTick = 0;
        
        // The clamp half-range in position units. For example, viewWidth 176 gives (88 - 8) * 16
        // = 1280.
        centerX = ((Globals.viewWidth / 2) - 8) * 16;
        centerY = ((Globals.viewHeight / 2) - 8) * 16;
        moving = false;
    
        dirX = 0;
        dirY = 0;
        
        Globals.menuScreen = this;
        
        // The start point depends on playerMode: below the centre in mode 0, left of the view in
        // mode 1. For example, viewWidth 176 in mode 1 gives x = -136. Other modes leave 0, 0.
        if(Globals.playerMode == 0) {
            position[0] = 0;
            position[1] = (Globals.viewHeight / 2) + 48;
        } else if(Globals.playerMode == 1) {
            position[0] = -((Globals.viewWidth / 2) + 48);
            position[1] = 0;
        }
            
            
        init();
    }
    
    public void init() {
    }
    
    /**
     * When lives reaches 0, the game resets and nothing is respawned. Otherwise the player
     * respawns and the entry slide restarts.
     */
    public void resetOrLoseLife(boolean lose) {
        
        if(lose == true) {
        
            Globals.lives--;
        }
        
        // Any lives count at or below 0 ends the game, whether it was just decremented or was
        // already there, so a call with lose false also resets in that case.
        if(Globals.lives <= 0) {
            
            Globals.textScreen.resetGame();
            
            Globals.timeBase = 0;
            Globals.lastX = 0;
            Globals.lastY = 0;
            
            return;
        }
        
        // Respawns at the start point set in the constructor, with state 1, in the slot that
        // GameScreen reserves for the player.
        Globals.world.sprites[0][0].initialize(position[0], position[1], (byte)64, (byte)64, (byte)0, (byte)0, 1, 0, (byte)-1, (byte)-1, (byte)0);
        
        phase = 0;
        // Starting speed for slide, which drops by 6 on each of 20 steps. 120 + 114 + ... + 6 adds
        // 1260 to x, and the speed ends at 0.
        speed = 120;
        Globals.lastEvent = 1;
        
        Globals.timeBase = 0;
        Globals.lastX = 0;
        
        Globals.lastY = 0;
        
        Globals.textScreen.setFlag(Globals.levelIndex, lose); 
    }
    
    public void slide() {
    
        // Runs only after a respawn has set lastEvent. In playerMode 0 it does nothing, and
        // lastEvent stays set.
        if(Globals.lastEvent == 0) return;
    
        if(Globals.playerMode == 1) {
        
            if(phase < 60) {
            
                if(phase < 20) {
                    
                    Globals.world.sprites[0][0].position[0] += speed;
                    speed -= 6;
                    
                } else {
                
                    // Steps 20 to 59 hold the player still while turning on input (timeBase) and
                    // monster spawning (lastX).
                    Globals.timeBase = 1;
                    Globals.lastX = 1;
                }
                
                phase++;
                
            } else {
            
                Globals.lastEvent = 0;
                // lastY 1 ends the respawn blink in render and lets hits from groups other than 5
                // reach the player.
                Globals.lastY = 1;
            }
            
        }
    }
    
    public void tick() {
    
        // offset cycles 0..3 and drives the player blink in GameScreen.render.
        Globals.offset++;
        if(Globals.offset >= 4) {
            Globals.offset = 0;
        }
        
        frameTick++;
        
        // frameTick resets only when a spawn happens. While lastX is 0 it keeps counting, so if
        // nextScreen has already been passed, the first tick after lastX becomes 1 spawns at once.
        if(frameTick >= Globals.nextScreen && Globals.lastX == 1) {
            
            Globals.textScreen.spawnMonsters(Globals.fadeLevel, Globals.selectedItem);
            
            frameTick = 0;
        }
    }
    
    public void handleInput() {
    
        // vectorA is cleared first so the player gets no movement whenever input is blocked.
        Globals.vectorA[0] = 0;
        Globals.vectorA[1] = 0;
    
        if(Globals.timeBase == 0 || Globals.flagB) {
            return;
        }
    
        dirX = 0;
        dirY = 0;

        // Up wins over down, and left wins over right, when both are held.
        if(Globals.upHeld) {
            dirY = 1;
            Globals.vectorA[1] = -Globals.playerStep;
        } else if(Globals.downHeld) {
            dirY = 2;
            Globals.vectorA[1] = Globals.playerStep;
        }
        
        if(Globals.leftHeld) {
            dirX = 1;
            Globals.vectorA[0] = -Globals.playerStep;
        } else if(Globals.rightHeld) {
            dirX = 2;
            Globals.vectorA[0] = Globals.playerStep;
        }
        
        // Each axis is held within plus or minus centerX and centerY. For example, x 1400 with
        // centerX 1280 becomes 1280.
        if(Globals.world.sprites[0][0].position[0] < -centerX) {
            Globals.world.sprites[0][0].position[0] = -centerX;  
        }
        
        if(Globals.world.sprites[0][0].position[0] > centerX) {
            Globals.world.sprites[0][0].position[0] = centerX;
        }
        
        if(Globals.world.sprites[0][0].position[1] < -centerY) {
            Globals.world.sprites[0][0].position[1] = -centerY;  
        }
        
        if(Globals.world.sprites[0][0].position[1] > centerY) {
            Globals.world.sprites[0][0].position[1] = centerY;
        }
        
        handled = false;
        
        if(Globals.playerMode == 1) {
        
            // A horizontal direction takes precedence over a vertical one when choosing the state.
            if(dirX == 1) {
                
                if(Globals.world.sprites[0][0].stateIndex == Globals.idleState) {
                    Globals.world.sprites[0][0].setState(Globals.leftState);
                }
                
            } else if(dirX == 2) {
                
                if(Globals.world.sprites[0][0].stateIndex == Globals.idleState) {
                    Globals.world.sprites[0][0].setState(Globals.rightState);
                }
                
            } else if(dirY == 1) {
            
                if(Globals.world.sprites[0][0].stateIndex == Globals.idleState) {
                    Globals.world.sprites[0][0].setState(Globals.upState);
                }
                
            } else if(dirY == 2) {
            
                if(Globals.world.sprites[0][0].stateIndex == Globals.idleState) {
                    Globals.world.sprites[0][0].setState(Globals.downState);
                }
            }
            
            // With no direction held, the player returns to idleState. A direction
            // changes state only from that idle state.
            if(dirX == 0 && dirY == 0) {
            
                if(Globals.world.sprites[0][0].stateIndex != Globals.idleState) {
                    
                    Globals.world.sprites[0][0].setState(Globals.idleState);
                }
            }
        }
    }
}
