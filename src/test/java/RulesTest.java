/*
 * Checks the rules of play directly on the game's own objects while the MIDlet idles on the title
 * screen. It covers direction lookups, attack outcomes between sprite groups, animation kinds, map
 * drawing and collision, script blocks, sprite loading by level, spawn gotos and off-view culling.
 * The tests write into shared state: sprite slots, world.types[39], the map, and flags such as
 * lastY. Some of them put back what they borrowed.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the play rests on, run on the MIDlet's own objects while it waits on the title screen.
public class RulesTest {

    static GameScreen world;

    @BeforeClass
    public static void start() {
        Phone.startAtTitle();
        world = GameState.world;
    }

    static Actor spawn(int group, int slot, int type, int x, int y) {
        // Reuses the actor already in that group's slot, so a test overwrites whatever the slot
        // held.
        Actor actor = world.sprites[group][slot];
        actor.initialize(x, y, (byte) 0, (byte) 0, (byte) 0, (byte) type, 0, 0, (byte) -1, (byte) -1, (byte) slot);
        return actor;
    }

    @Test
    public void directionIndexPointsTheRotationTableTowardThePlayer() {
        int[][] playerOffsets = {{10, 0}, {-10, 0}, {0, 10}, {0, -10}, {7, 7}, {-7, 7}, {7, -7}, {-7, -7}, {10, 5}, {-3, 9}, {6, -11}};
        for (int[] offset : playerOffsets) {
            // The heading is an index into angleTable, which holds an x and a y component for each
            // heading.
            int heading = AngleTable.directionIndex(offset[0], offset[1], 0, 0);
            assertTrue(heading >= 0 && heading < 128);
            // Each component's sign matches the offset's and their dot product is positive, so the
            // heading points toward the offset.
            assertTrue(AngleTable.angleTable[heading * 2] * offset[0] >= 0);
            assertTrue(AngleTable.angleTable[heading * 2 + 1] * offset[1] >= 0);
            assertTrue(AngleTable.angleTable[heading * 2] * offset[0] + AngleTable.angleTable[heading * 2 + 1] * offset[1] > 0);
        }
        // An offset straight down, (0, 10), is heading 0.
        assertEquals(0, AngleTable.directionIndex(0, 10, 0, 0));
    }

    @Test
    public void attacksFollowTheRolesOfBothTypes() {
        // lastY 1 means the player is not blinking, so contact with enemies counts.
        GameState.lastY = 1;
        GameState.scoreUnit = 0;
        Actor player = spawn(0, 0, 0, 0, 0);
        // A player shot costs an enemy its damage, goes, and the last one scores and explodes it.
        Actor enemy = spawn(1, 0, 2, 40, 0);
        for (int hit = 1; hit <= 3; hit++) {
            // A fresh player shot (type 1) overlaps the type 2 enemy each time. After hit k, the
            // enemy has 3 - k points left.
            Actor shot = spawn(2, 0, 1, 42, 2);
            world.checkAttackBoxes(1, 0, 2, 0);
            assertEquals(0, shot.active);
            assertEquals(3 - hit, enemy.hitPoints);
        }
        assertEquals(0, enemy.active);
        // The kill scores 10 and puts a type 3 explosion in group 4, slot 0.
        assertEquals(10, GameState.scoreUnit);
        assertEquals(3, world.sprites[4][0].typeId);
        assertEquals(1, world.sprites[4][0].active);
        // Boxes apart: nothing happens.
        Actor apart = spawn(2, 0, 1, 60, 0);
        enemy = spawn(1, 0, 2, 40, 0);
        world.checkAttackBoxes(1, 0, 2, 0);
        assertEquals(1, apart.active);
        assertEquals(3, enemy.hitPoints);
        // Player against enemy: one point each.
        enemy = spawn(1, 0, 2, 3, 3);
        world.checkAttackBoxes(0, 0, 1, 0);
        assertEquals(4, player.hitPoints);
        assertEquals(2, enemy.hitPoints);
        // A pick-up goes and scores.
        Actor pickUp = spawn(3, 0, 5, 0, 2);
        world.checkAttackBoxes(0, 0, 3, 0);
        assertEquals(0, pickUp.active);
        // 25 for the pick-up, on top of the 10 from the kill.
        assertEquals(35, GameState.scoreUnit);
        // While the player blinks only enemy shots hit it.
        GameState.lastY = 0;
        world.checkAttackBoxes(0, 0, 1, 0);
        // While blinking, the player ignores the enemy it touches, but it loses one point to the
        // type 4 shot in group 5, which then goes.
        assertEquals(4, player.hitPoints);
        Actor enemyShot = spawn(5, 0, 4, 1, 0);
        world.checkAttackBoxes(0, 0, 5, 0);
        assertEquals(3, player.hitPoints);
        assertEquals(0, enemyShot.active);
    }

    @Test
    public void animationKindsLoopStopVanishOrFollowTheRotation() {
        LevelData type = new LevelData();
        // A made-up type in spare slot 39. States 0 to 2 have kinds 1, 2 and 3 with frames 0 to 1.
        // State 3 has kind 5, eight frames, rotation offset 16 and step 8.
        type.stateKinds = new byte[] {1, 2, 3, 5, 1};
        type.stateMaxs = new byte[] {1, 1, 1, 7, 0};
        type.stateDelays = new byte[] {1, 1, 1, 1, 1};
        type.stateOffsets[3] = 16;
        type.stateSteps[3] = 8;
        type.levelMask = 3;
        world.types[39] = type;
        Actor actor = new Actor();
        actor.typeId = 39;
        actor.active = 1;
        // Kind 1 loops 1, 0, 1. Kind 2 stops at its last frame. Kind 3 shows 1, 0, 1 and by the
        // end has taken the actor out of play.
        int[][] frames = {{1, 0, 1}, {1, 1, 1}, {1, 0, 1}};
        for (int state = 0; state < 3; state++) {
            actor.setState((byte) state);
            for (int tick = 0; tick < 3; tick++) {
                actor.advanceFrame();
                assertEquals(frames[state][tick], actor.frame);
            }
        }
        assertEquals(0, actor.active);
        actor.setState((byte) 3);
        actor.rotation = 40;
        // With kind 5 the frame follows the rotation: 40 gives frame 3, and 8 gives frame 7.
        actor.advanceFrame();
        assertEquals(3, actor.frame);
        actor.rotation = 8;
        actor.advanceFrame();
        assertEquals(7, actor.frame);
        // Frozen, the frames step back to the first.
        actor.setState((byte) 1);
        actor.frame = 1;
        assertFalse(actor.isFrameDone());
        actor.advanceFrame();
        assertEquals(0, actor.frame);
        assertTrue(actor.isFrameDone());
        // Slot 39 is emptied again, so the made-up type does not stay in the game's table.
        world.types[39] = null;
    }

    @Test
    public void theMapIsDrawnUnderTheCameraAndCollisionsReadItsFlags() {
        Level map = GameState.renderer;
        // In level0.map, 48 columns of 16 pixels in a 128-pixel view give width (768 - 128) * 16 =
        // 10240. Start row 1 gives y = 1 * 16 * 16 = 256.
        map.loadMap("level0.map");
        assertEquals((48 * 16 - 128) * 16, map.width);
        assertEquals(16 * 16, map.motion.position[1]);
        // The camera is at column 14, row 1. Two pixels of the rendered view are compared with the
        // tile art expected there.
        Level.originX = 14 * 16 * 16;
        Level.originY = 16 * 16;
        Image view = Image.createImage(128, 128);
        map.render(view.getGraphics());
        int[] pixels = new int[128 * 128];
        view.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        assertEquals(0x787882, pixels[5 * 128 + 5] & 0xffffff);
        assertEquals(0x1e1e32, pixels[5 * 128 + 50] & 0xffffff);

        map.motion.position[0] = 0;
        map.motion.position[1] = 0;
        // Made-up flags for cell ids 0 to 3. With the actor at position 0 and the camera at 0, the
        // probe tests cell (4, 4).
        map.tileFlags = new int[] {0, 0x1f, 0x0f, 0x12};
        Actor actor = new Actor();
        int[] cells = {0, 1, 2, 3, 3};
        // Ids 0 to 3 give 0, 2, 1 and 0. Id 3 gives 2 once the actor is 8 pixels right, so where
        // in the cell the probe lands matters.
        int[] results = {0, 2, 1, 0, 2};
        for (int i = 0; i < cells.length; i++) {
            map.tileMap[4][4] = cells[i];
            actor.position[0] = i == 4 ? 8 * 16 : 0;
            assertEquals(results[i], actor.checkCollision());
        }
        // At 64 pixels right, the probe is off cell (4, 4) and meets nothing.
        actor.position[0] = 64 * 16;
        assertEquals(0, actor.checkCollision());
    }

    @Test
    public void scriptBlocksCountWaitRepeatAndEnd() {
        BytecodeScript script = new BytecodeScript();
        Animator animator = new Animator();
        Motion camera = new Motion();
        // Count block of 3 passes adding 1 to the speed, then speed 0 and the end.
        script.setCode(new byte[] {2, 3, 9, 1, 99, 0, 10, 0, 0, 0}, 10);
        // There is one assertion per pass: two count passes, then the end. After the end, the
        // script leaves speed alone, so 5 stays.
        int[] speeds = {1, 2, 0};
        for (int speed : speeds) {
            script.runOnTarget(animator, camera);
            assertEquals(speed, camera.speed);
        }
        camera.speed = 5;
        script.runOnTarget(animator, camera);
        assertEquals(5, camera.speed);
        // Wait block: its body runs every pass until the flag is set.
        animator.reset();
        GameState.moveDone = false;
        script.setCode(new byte[] {1, 5, 7, 4, 99, 0, 8, 1, 0, 0}, 10);
        // Two passes with the flag clear leave angleIndex at 8. Once moveDone is set, the script
        // moves on and angleIndex becomes 1. The flag is then cleared again for the game.
        script.runOnTarget(animator, camera);
        script.runOnTarget(animator, camera);
        assertEquals(8, camera.angleIndex);
        GameState.moveDone = true;
        script.runOnTarget(animator, camera);
        assertEquals(1, camera.angleIndex);
        GameState.moveDone = false;
        // An actor's repeat block runs its body three times in one pass.
        Actor actor = new Actor();
        script.setCode(new byte[] {26, 3, 16, 1, 99, 0, 0, 0}, 8);
        script.runOnActor(actor);
        script.runOnActor(actor);
        // After two passes x is still 3, so the second pass does not add three more.
        assertEquals(3, actor.position[0]);
    }

    @Test
    public void spriteGroupsLoadForTheLevelsTheirTypesAreUsedIn() {
        SpriteCache cache = new SpriteCache();
        // Level 0 loads sprite sets 0 to 5 but not 6. Level 1 loads 6, drops 2 and frees its
        // images. Level 8 needs nothing from set 0.
        cache.updateFrames(0);
        for (int set = 0; set < 6; set++) {
            assertTrue(cache.loadedFlags[set]);
        }
        assertFalse(cache.loadedFlags[6]);
        assertNotNull(cache.frames[2][1].image);
        cache.updateFrames(1);
        assertTrue(cache.loadedFlags[6]);
        assertFalse(cache.loadedFlags[2]);
        assertNull(cache.frames[2][1].image);
        cache.updateFrames(8);
        assertFalse(cache.loadedFlags[0]);
        // Mode 7 is level 7, the first bit of laterLevelMask.
        world.types[6].laterLevelMask = 1;
        cache.updateFrames(7);
        world.types[6].laterLevelMask = 0;
        assertTrue(cache.loadedFlags[6]);
        assertFalse(cache.loadedFlags[0]);
    }

    @Test
    public void eachSpawnSlotOfTheSpawnGroupFiresOnceAtSpawn() {
        LevelData type = new LevelData();
        type.levelMask = 1;
        // Two gotos in spawn group 5, with target types 3 and 5.
        type.gotos[0].target = 3;
        type.gotos[0].gotoGroup = 5;
        type.gotos[1].target = 5;
        type.gotos[1].gotoGroup = 5;
        world.types[39] = type;
        world.resetAll();
        spawn(1, 0, 39, 0, 0);
        world.types[39] = null;
        // Spawning the type fires each goto once: one explosion in group 4, with slot 1 left
        // empty, and one pick-up in group 3.
        assertEquals(1, world.sprites[4][0].active);
        assertEquals(0, world.sprites[4][1].active);
        assertEquals(1, world.sprites[3][0].active);
    }

    @Test
    public void solidProbesCullXByWidthAndYByHeight() {
        // A shot 6 wide and 4 high; its shape 1 leaves an 8-pixel margin past the 128-pixel view.
        Actor shot = spawn(2, 0, 1, -77, -77);
        shot.width = 6;
        shot.height = 4;
        // moveAxis(1) moves and culls along x, and moveAxis(2) along y. With the edge at 64 + 8 =
        // 72 pixels from the centre, x = -77 + 6 = -71 is inside but y = -77 + 4 = -73 is past it.
        // So only the y step takes the shot out.
        shot.moveAxis(1);
        assertEquals(1, shot.active);
        shot.moveAxis(2);
        assertEquals(0, shot.active);
    }
}
